// Stand-in for the QQ SDK's UserInfo: getUserInfo answers on the main looper with a JSONObject holding "nickname"
// (system property soo8.qq.nickname, default "QQuser") and "figureurl_qq_2" (soo8.qq.figureurl, default "").
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	public UserInfo(Context context, QQToken token) {
	}

	public void getUserInfo(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					listener.onComplete(new JSONObject()
							.put("nickname", System.getProperty("soo8.qq.nickname", "QQuser"))
							.put("figureurl_qq_2", System.getProperty("soo8.qq.figureurl", "")));
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}
}
