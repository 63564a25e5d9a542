/*
 * Reads connectivity and airplane mode from the system on each call, with no caching and no
 * listening.
 */
package com.caldadex.soo8.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * Network and airplane-mode state, for the socket service and its receivers.
 */
public class CommonUtil {

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null active network counts the same as one that is not connected.
		return info != null && info.isConnected();
	}

	public static boolean getAirplaneMode(Context context) {
		return Settings.Global.getInt(context.getContentResolver(),
				Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}
}
