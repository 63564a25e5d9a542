package com.caldadex.easemob.chatuidemo.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/** Decoded chat pictures by local path, in an LRU cache of at most 1/8 of the heap. */
public class ImageCache {
	private static final ImageCache instance = new ImageCache();
	/**
	 * The budget is in bytes, the same unit sizeOf returns. For example, a 64 MB heap allows 8 MB
	 * of bitmaps.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};

	public static ImageCache getInstance() {
		return instance;
	}

	public Bitmap put(String key, Bitmap bitmap) {
		// This returns the bitmap the key held before, or null if it held none.
		return cache.put(key, bitmap);
	}
}
