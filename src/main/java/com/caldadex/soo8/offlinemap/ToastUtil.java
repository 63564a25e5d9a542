package com.caldadex.soo8.offlinemap;

import android.content.Context;

/**
 * Toasts of the offline map screens; the same as utils.ToastUtil.
 */
public class ToastUtil {

	/**
	 * Forwards to utils.ToastUtil.toast, so both classes toast the same way.
	 */
	public static void show(Context context, String text) {
		com.caldadex.soo8.utils.ToastUtil.toast(context, text);
	}
}
