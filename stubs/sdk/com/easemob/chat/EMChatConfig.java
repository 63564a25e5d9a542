/*
 * Stand-in for the Easemob SDK's EMChatConfig. getStorageUrl() is the base that
 * HttpFileManager puts before a relative remote path; the Easemob file store can't be had, so
 * it is empty and only absolute URLs (the app's own file addresses) are downloaded.
 */
package com.easemob.chat;

public class EMChatConfig {
	private static final EMChatConfig instance = new EMChatConfig();

	public static EMChatConfig getInstance() {
		return instance;
	}

	public String getStorageUrl() {
		return "";
	}
}
