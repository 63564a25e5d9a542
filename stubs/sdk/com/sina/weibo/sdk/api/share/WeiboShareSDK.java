// Stand-in for the Weibo SDK's WeiboShareSDK. Weibo is taken as installed. sendRequest answers as the Weibo app
// does on success: it starts the calling activity again (FLAG_ACTIVITY_SINGLE_TOP, so it arrives through
// onNewIntent) with the result in its extras, and handleWeiboResponse hands it to onResponse (errCode 0).
// Nothing is shared anywhere.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			public boolean registerApp() {
				return true;
			}

			public boolean isWeiboAppInstalled() {
				return true;
			}

			public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
				activity.startActivity(new Intent(activity, activity.getClass())
						.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
						.putExtra("weibo_resp_errcode", 0)
						.putExtra("weibo_resp_transaction", request.transaction));
				return true;
			}

			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || !intent.hasExtra("weibo_resp_errcode")) {
					return false;
				}
				BaseResponse response = new BaseResponse();
				response.errCode = intent.getIntExtra("weibo_resp_errcode", 0);
				response.transaction = intent.getStringExtra("weibo_resp_transaction");
				handler.onResponse(response);
				return true;
			}
		};
	}
}
