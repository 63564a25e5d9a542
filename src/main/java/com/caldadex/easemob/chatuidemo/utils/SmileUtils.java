package com.caldadex.easemob.chatuidemo.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

public class SmileUtils {

	/**
	 * The message text as a Spannable for display. Emoticon codes (e.g. "[):]") would be shown as
	 * pictures, but the app ships no emoticon images, so they stay as text.
	 */
	public static Spannable getSmiledText(Context context, String text) {
		// Each call builds a new SpannableString, so spans a caller adds do not carry over to
		// other messages.
		return new SpannableString(text);
	}
}
