package com.caldadex.soo8.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a whole stream as text.
 */
public class StreamTool {

	/** All of the stream as UTF-8 text. */
	public static String readInputStreamBufferReader(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[4096];
		int n;
		// Reads in 4096-char chunks until end of stream, so an empty stream gives "". The stream
		// is left open for the caller to close.
		while ((n = reader.read(buf)) != -1) {
			sb.append(buf, 0, n);
		}
		return sb.toString();
	}
}
