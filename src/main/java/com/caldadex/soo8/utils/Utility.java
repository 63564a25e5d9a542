package com.caldadex.soo8.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.FileInputStream;

/**
 * The app's folders on external storage and plain file reads and writes for the caches.
 */
public class Utility {

	private static String appDir(String sub) {
		File dir = new File(Environment.getExternalStorageDirectory(), "soo8/" + sub);
		// Creates soo8/<sub> under external storage if it is missing; the mkdirs result is not
		// checked.
		dir.mkdirs();
		// The trailing "/" lets callers append a file name directly.
		return dir.getPath() + "/";
	}

	/** Folder of cached server replies (JsonNet). */
	public static String getCacheWebDataPath() {
		return appDir("cache/web");
	}

	/** Folder of cached portraits (JsonNet). */
	public static String getCacheWebDataPathPortrait() {
		return appDir("cache/portrait");
	}

	/** Folder the offline map data goes into. */
	public static String getMapDownLoadPath(Context context) {
		return appDir("map");
	}

	/** Folder of the feed's pictures and videos. */
	public static String getTracePatPath(Context context) {
		return appDir("tracepat");
	}

	/** The file's text (UTF-8), or null if it cannot be read. */
	public static String readFile(String path) {
		File file = new File(path);
		// A missing file gives null, the same as a read error, so callers cannot tell the two
		// apart.
		if (!file.exists()) {
			return null;
		}
		try {
			InputStream is = new FileInputStream(file);
			try {
				return StreamTool.readInputStreamBufferReader(is);
			} finally {
				// The stream is closed even when reading throws.
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void saveFile(String path, String content) {
		saveFile(path, content, true);
	}

	/** Writes the text; an existing file is kept unless overwrite is set. */
	public static void saveFile(String path, String content, boolean overwrite) {
		File file = new File(path);
		// With overwrite false, an existing file is left untouched and nothing is written.
		if (file.exists() && !overwrite) {
			return;
		}
		try {
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(content.getBytes("UTF-8"));
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			// A failed write is only logged; callers get no sign of it.
			e.printStackTrace();
		}
	}

	/** The raw reply of a connection test, kept as it is. */
	public static void saveFileFortest_www(String path, String content) {
		saveFile(path, content, true);
	}

	/** Writes the bitmap as PNG; an existing file is kept unless overwrite is set. */
	public static void saveBitmap(String path, Bitmap bitmap, boolean overwrite) {
		File file = new File(path);
		if (file.exists() && !overwrite) {
			return;
		}
		try {
			FileOutputStream fos = new FileOutputStream(file);
			try {
				// PNG is lossless, so the quality value 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			// As with text files, a failure is only logged.
			e.printStackTrace();
		}
	}
}
