// Stand-in for the Weibo SDK's handler interfaces: Response receives share results.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
	interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
