package com.caldadex.soo8.wxapi;

import android.app.Activity;

import com.caldadex.soo8.utils.ToastUtil;

/**
 * Messages for the QQ login callbacks.
 */
public class QQLoginUtil {

	public static void toastMessage(Activity activity, String message) {
		// Goes through ToastUtil, so it may be called from any thread.
		ToastUtil.toast(activity, message);
	}

	/** The QQ login shows no dialog of its own in this app, so there is nothing to close. */
	public static void dismissDialog() {
	}
}
