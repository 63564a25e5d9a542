package com.caldadex.easemob.chatuidemo.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The chat input box of the album comment bar: the screens use it as a plain EditText.
 */
public class PasteEditText extends EditText {

	/**
	 * Only the two standard constructors exist, which are the ones layout inflation and code use.
	 */
	public PasteEditText(Context context) {
		super(context);
	}

	public PasteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
