/*
 * Stand-in for the Easemob SDK's EMLog: writes to the Android log.
 */
package com.easemob.util;

import android.util.Log;

public class EMLog {
	public static void d(String tag, String message) {
		Log.d(tag, message);
	}
}
