// Stand-in for the Weibo SDK's access token, read from a sign-in result Bundle ("uid", "access_token").
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
	private String uid;
	private String token;

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken accessToken = new Oauth2AccessToken();
		accessToken.uid = values.getString("uid");
		accessToken.token = values.getString("access_token");
		return accessToken;
	}

	/**
	 * Expiry is not checked here; the Weibo SDK's token also carries an expiry time.
	 */
	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token);
	}

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}
}
