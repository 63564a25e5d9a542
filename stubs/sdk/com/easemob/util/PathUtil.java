/*
 * Stand-in for the Easemob SDK's PathUtil: the chat's image and video directories, under the
 * app's external files directory (set up by EMChat.init).
 */
package com.easemob.util;

import android.content.Context;

import java.io.File;

public class PathUtil {
	private static final PathUtil instance = new PathUtil();
	private File imagePath;
	private File videoPath;

	public static PathUtil getInstance() {
		return instance;
	}

	public void initDirs(Context context) {
		File base = new File(context.getExternalFilesDir(null), "easemob");
		imagePath = new File(base, "image");
		videoPath = new File(base, "video");
		imagePath.mkdirs();
		videoPath.mkdirs();
	}

	public File getImagePath() {
		return imagePath;
	}

	public File getVideoPath() {
		return videoPath;
	}
}
