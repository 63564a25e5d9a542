// Stand-in for the Weibo SDK's request parameters.
package com.sina.weibo.sdk.net;

import java.util.HashMap;
import java.util.Map;

public class WeiboParameters {
	private final Map<String, Object> values = new HashMap<String, Object>();

	/**
	 * The app key is dropped in this stub, whereas the Weibo SDK keeps it.
	 */
	public WeiboParameters(String appKey) {
	}

	public void put(String key, String value) {
		values.put(key, value);
	}

	public void put(String key, long value) {
		values.put(key, value);
	}

	Object get(String key) {
		return values.get(key);
	}
}
