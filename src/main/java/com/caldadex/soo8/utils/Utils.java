package com.caldadex.soo8.utils;

import android.content.Context;
import android.location.LocationManager;

/**
 * Location and time helpers for the map screens.
 */
public class Utils {

	/** Raw screen point last recorded for the fence centre; nothing in the app records one. */
	private static float raw_x, raw_y;

	public static float getRaw_x() {
		return raw_x;
	}

	public static float getRaw_y() {
		return raw_y;
	}

	/** Whether GPS or network location is switched on. */
	public static boolean isOPenGPS(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Either provider being enabled counts as on.
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/** A duration in milliseconds as "HH:mm:ss". */
	public static String formatTmime(long millis) {
		// Milliseconds are truncated to whole seconds, and hours do not wrap at 24. For example,
		// 3723000 ms gives "01:02:03" and 90000000 ms gives "25:00:00".
		long seconds = millis / 1000;
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
