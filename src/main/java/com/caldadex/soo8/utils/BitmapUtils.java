package com.caldadex.soo8.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers: scale a picked photo, save it, round portraits, bytes for uploads.
 */
public class BitmapUtils {

	/** Decodes the file so that its longer side is at most maxSize pixels; null if unreadable. */
	public static Bitmap scaleBitmap(String path, int maxSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the size and allocates no pixels, so even a very large photo
		// costs little here.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int longer = Math.max(opts.outWidth, opts.outHeight);
		// The size stays unset (-1) when the file is missing or is not an image, and that case
		// returns null.
		if (longer <= 0) {
			return null;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		// Doubles the sample size while the halved side still reaches maxSize, so the decoded side
		// never drops below maxSize; maxSize must be above 0. Example: 3000 with maxSize 1000
		// gives 2, decoding 1500.
		while (longer / (opts.inSampleSize * 2) >= maxSize) {
			opts.inSampleSize *= 2;
		}
		Bitmap bm = BitmapFactory.decodeFile(path, opts);
		if (bm == null || Math.max(bm.getWidth(), bm.getHeight()) <= maxSize) {
			return bm;
		}
		// Exact scale for the rest. Example: 1500x1000 with maxSize 1000 gives 0.667, so the
		// result is 1000x667.
		float scale = (float) maxSize / Math.max(bm.getWidth(), bm.getHeight());
		Bitmap scaled = Bitmap.createScaledBitmap(bm, Math.round(bm.getWidth() * scale),
				Math.round(bm.getHeight() * scale), true);
		// createScaledBitmap can hand back the same object; recycling it then would destroy the
		// result.
		if (scaled != bm) {
			bm.recycle();
		}
		return scaled;
	}

	/** Writes the bitmap to the file as JPEG. */
	public static void saveBitmap(String path, Bitmap bm) {
		try {
			FileOutputStream fos = new FileOutputStream(path);
			try {
				bm.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			// Failures are only logged: the caller gets no signal, and the file may be left partly
			// written.
			e.printStackTrace();
		}
	}

	/** The bitmap cut to a circle (diameter = its shorter side), for portraits on the map. */
	public static Bitmap getCircleBitmap(Bitmap src) {
		int size = Math.min(src.getWidth(), src.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The circle is drawn first as the mask. SRC_IN then keeps source pixels only where the
		// circle has alpha, so the two steps cannot swap.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Takes the centre square of the source. Example: 300x200 gives size 200, left 50, top 0.
		int left = (src.getWidth() - size) / 2;
		int top = (src.getHeight() - size) / 2;
		canvas.drawBitmap(src, new Rect(left, top, left + size, top + size),
				new Rect(0, 0, size, size), paint);
		return out;
	}

	/** PNG bytes of the bitmap (uploads, share thumbnails); recycles it if asked. */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value has no effect.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// Recycling comes after compress, when the bytes are already in the stream.
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
