/*
 * afterTextChanged rebuilds the whole field from its digits on every edit, putting a space before
 * the 4th and 8th digit.
 */
package com.caldadex.soo8.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Shows a phone number in groups "138 0013 8000" while it is typed; readers strip the spaces.
 */
public class PhoneTextWatcher implements TextWatcher {

	private final EditText editText;

	public PhoneTextWatcher(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String digits = s.toString().replace(" ", "");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digits.length(); i++) {
			if (i == 3 || i == 7) {
				sb.append(' ');
			}
			sb.append(digits.charAt(i));
		}
		// setText fires this watcher again, and that second pass finds the text already grouped,
		// so the recursion ends here. The caret is always moved to the end, even after an edit in
		// the middle.
		if (!sb.toString().equals(s.toString())) {
			editText.setText(sb);
			editText.setSelection(sb.length());
		}
	}
}
