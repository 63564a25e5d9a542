// Stand-in for the Weibo SDK's single sign-on handler. authorize answers as Weibo does on success: on the main
// looper the listener's onComplete gets a Bundle with "uid" (system property soo8.weibo.uid, default "1000001"),
// "userName" (soo8.weibo.username, default "WeiboUser"; set it empty to make the app look the name up) and
// "access_token" ("token" + uid).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorize(final WeiboAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String uid = System.getProperty("soo8.weibo.uid", "1000001");
				Bundle values = new Bundle();
				values.putString("uid", uid);
				values.putString("userName", System.getProperty("soo8.weibo.username", "WeiboUser"));
				values.putString("access_token", "token" + uid);
				listener.onComplete(values);
			}
		});
	}

	/**
	 * Does nothing here, as authorize answers itself; the Weibo SDK completes sign-in here.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
