package com.caldadex.soo8.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts. Some callers are worker threads, so the toast is posted to the main thread.
 */
public class ToastUtil {

	public static void toast(final Context context, final CharSequence text) {
		// On the main thread the toast shows at once. From any other thread it is posted to the
		// main looper, because a Toast needs a looper thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public static void toast(Context context, int resId) {
		// The string is looked up on the calling thread before the text overload runs.
		toast(context, context.getText(resId));
	}
}
