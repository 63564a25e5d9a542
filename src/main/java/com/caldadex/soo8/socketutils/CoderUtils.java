package com.caldadex.soo8.socketutils;

/**
 * Text encoding helpers for the socket frames.
 */
public class CoderUtils {

	/** The character codes of the text, e.g. "GP" -> {71, 80} (the frame marker). */
	public static int[] string2ASCII(String s) {
		// Holds UTF-16 code units, which are ASCII codes only for ASCII text.
		int[] codes = new int[s.length()];
		for (int i = 0; i < s.length(); i++) {
			codes[i] = s.charAt(i);
		}
		return codes;
	}
}
