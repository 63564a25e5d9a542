package com.caldadex.soo8.utils;

import android.graphics.Bitmap;

/**
 * Helpers for the WeChat share messages.
 */
public class Util {

	/** PNG bytes of the share thumbnail; the same as BitmapUtils.bmpToByteArray. */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		// Passes both arguments through unchanged, needRecycle included.
		return BitmapUtils.bmpToByteArray(bmp, needRecycle);
	}
}
