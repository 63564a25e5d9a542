// Stand-in for the QQ SDK's session token: the signed-in user's openid (null until signed in).
package com.tencent.connect.auth;

public class QQToken {
	String openId;

	public String getOpenId() {
		return openId;
	}
}
