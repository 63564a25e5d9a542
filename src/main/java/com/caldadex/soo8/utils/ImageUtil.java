package com.caldadex.soo8.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Portraits from the local portrait cache (JsonNet.readCachePortrait / writeCachePicture),
 * downloaded into it when missing; and the MD5 names of cache files.
 */
public class ImageUtil {

	/** Lower-case hex MD5 of the text. */
	public static String md5(String text) {
		try {
			// UTF-8 bytes make the hash the same on every device. "%02x" with b & 0xff gives two
			// digits per byte (0x0a gives "0a"), 32 characters in all.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// The platform guarantees both MD5 and UTF-8, so these do not occur in practice.
			throw new RuntimeException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The cached portrait, or null while it is not cached; then it is downloaded into the cache
	 * and, when it arrives, shown in imageView (if given). Every caller passes flag false; it
	 * changes nothing here.
	 */
	public static Bitmap getImageFromLocalFirst(final String url, Context context,
			boolean flag, final ImageView imageView) {
		// A null or empty url returns null and starts no download.
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		File file = new File(JsonNet.readCachePortrait(url));
		if (file.exists()) {
			// A corrupt cache file decodes to null, and no new download is started for it.
			return BitmapFactory.decodeFile(file.getPath());
		}
		// The load is asynchronous. Each call made while the portrait is missing starts another
		// load.
		ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// A failed load leaves the cache empty, so the next call tries again.
				if (loadedImage == null) {
					return;
				}
				// The cache is written before the picture is shown, so the next call finds the
				// file.
				JsonNet.writeCachePicture(loadedImage, url);
				if (imageView != null) {
					imageView.setImageBitmap(loadedImage);
				}
			}
		});
		return null;
	}

	/** As getImageFromLocalFirst, for lists that show the portrait on their next refresh. */
	public static Bitmap getImageFromLocalSecond(String url, Context context, boolean flag) {
		return getImageFromLocalFirst(url, context, flag, null);
	}
}
