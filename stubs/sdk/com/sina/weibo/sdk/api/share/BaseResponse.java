// Stand-in for the Weibo SDK's share response (errCode 0 = shared).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
	public String transaction;
}
