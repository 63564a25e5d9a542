// Stand-in for Umeng Push's pushed message: the fields the app's handlers read.
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {
	public String title;
	public String text;
	public String custom;
	public Map<String, String> extra;
	public int builder_id;
}
