package com.caldadex.soo8.wxapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Weibo user as the users/show answer gives it (WBAuthActivity reads the screen name).
 */
public class User {
	public String id;
	public String screen_name;

	/** Parses the users/show JSON; null when it is not a user. */
	public static User parse(String json) {
		try {
			JSONObject object = new JSONObject(json);
			User user = new User();
			// optString yields "" for a missing key, so any JSON object gives a User, even one
			// without id or screen_name. Only text that is not a JSON object gives null.
			user.id = object.optString("id");
			user.screen_name = object.optString("screen_name");
			return user;
		} catch (JSONException e) {
			return null;
		}
	}
}
