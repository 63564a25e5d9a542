// Stand-in for the QQ SDK's QQAuth. login answers as QQ does on success: on the main looper the listener's
// onComplete gets a JSONObject {"openid": system property soo8.qq.openid, default "qqopenid"}, and the token holds
// that openid.
package com.tencent.connect.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.tencent.tauth.IUiListener;
import org.json.JSONException;
import org.json.JSONObject;

public class QQAuth {
	private final QQToken token = new QQToken();

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}

	public QQToken getQQToken() {
		return token;
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				token.openId = System.getProperty("soo8.qq.openid", "qqopenid");
				try {
					listener.onComplete(new JSONObject().put("openid", token.openId));
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		});
		return 0;
	}

	public void logout(Context context) {
		token.openId = null;
	}
}
