/*
 * Stand-in for the Easemob SDK's EMCallBack: the result of a chat operation (send, logout).
 * Called members only.
 */
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
