package com.caldadex.soo8.utils;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtils {

	/** Size of the file in bytes; 0 if there is none. */
	public static long getFileSize(String path) {
		// An empty file also gives 0, so 0 does not prove the file is missing.
		return new File(path).length();
	}
}
