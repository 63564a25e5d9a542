// Stand-in for the WeChat SDK's WXAPIFactory. WeChat is taken as installed. sendReq answers as WeChat does on
// success: it starts <package>.wxapi.WXEntryActivity with the response in its extras, and handleIntent hands that
// response to the handler's onResp (ERR_OK; a sign-in gets the code from the system property soo8.wx.code, default
// "wxcode", and the request's state; a share gets a SendMessageToWX.Resp). Nothing is shared anywhere.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

	/**
	 * appId is ignored here; the SDK keeps it to register with WeChat.
	 */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApi(context);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context);
	}

	private static class WXApi implements IWXAPI {
		private static final String EXTRA_TYPE = "wxapi_resp_type";
		private final Context context;

		WXApi(Context context) {
			this.context = context;
		}

		public boolean registerApp(String appId) {
			return true;
		}

		public boolean isWXAppInstalled() {
			return true;
		}

		/**
		 * Starts nothing, unlike the SDK, which launches WeChat.
		 */
		public boolean openWXApp() {
			return true;
		}

		public boolean sendReq(BaseReq req) {
			Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.putExtra(EXTRA_TYPE, req.getType())
					.putExtra("wxapi_resp_transaction", req.transaction);
			if (req instanceof SendAuth.Req) {
				intent.putExtra("wxapi_resp_code", System.getProperty("soo8.wx.code", "wxcode"))
						.putExtra("wxapi_resp_state", ((SendAuth.Req) req).state);
			}
			context.startActivity(intent);
			return true;
		}

		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
				return false;
			}
			BaseResp resp;
			if (intent.getIntExtra(EXTRA_TYPE, 0) == SendAuth.TYPE) {
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.code = intent.getStringExtra("wxapi_resp_code");
				auth.state = intent.getStringExtra("wxapi_resp_state");
				resp = auth;
			} else {
				resp = new SendMessageToWX.Resp();
			}
			resp.errCode = BaseResp.ErrCode.ERR_OK;
			resp.transaction = intent.getStringExtra("wxapi_resp_transaction");
			handler.onResp(resp);
			return true;
		}
	}
}
