// Stand-in for the Weibo SDK's asynchronous open-API caller. The only call the app makes is users/show; it is
// answered as Weibo does, on the main looper: {"id": <uid from the request>, "screen_name": "weibo_<uid>"}.
package com.sina.weibo.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import org.json.JSONObject;

public class AsyncWeiboRunner {

	public AsyncWeiboRunner(Context context) {
	}

	public void requestAsync(String url, WeiboParameters params, String httpMethod, final RequestListener listener) {
		final Object uid = params.get("uid");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete("{\"id\":" + uid + ",\"screen_name\":" + JSONObject.quote("weibo_" + uid) + "}");
			}
		});
	}
}
