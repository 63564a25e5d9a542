/*
 * A text field that shows a clear icon at its right end. updateDelete runs after every text change
 * and every focus change, and it shows the icon only while the field is focused and not empty.
 * onTouchEvent clears the text when a tap is released over that icon.
 */
package com.caldadex.soo8;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a delete icon at its right end while it is focused and holds text; tapping the icon
 * clears the text.
 */
public class EditTextWithDel extends EditText {

	private Drawable mDelete;

	public EditTextWithDel(Context context) {
		this(context, null);
	}

	public EditTextWithDel(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDelete = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel, null);
		// Square bounds of 1.5 times the text size, with the cast applied first: 33.5 px gives
		// 33*3/2 = 49. Bounds must be set here because setCompoundDrawables does not size the
		// drawable.
		mDelete.setBounds(0, 0, (int) getTextSize() * 3 / 2, (int) getTextSize() * 3 / 2);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateDelete();
			}
		});
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateDelete();
	}

	private void updateDelete() {
		Drawable[] d = getCompoundDrawables();
		// The left, top and bottom drawables are kept; only the right slot is switched.
		setCompoundDrawables(d[0], d[1], isFocused() && length() > 0 ? mDelete : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a release inside the icon's strip counts. For example, width 600, right padding 20
		// and an icon 48 wide clear the text for x > 532.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getPaddingRight() - mDelete.getBounds().width()) {
			// Clearing fires afterTextChanged, which hides the icon again; the event still goes on
			// to super.
			setText("");
		}
		return super.onTouchEvent(event);
	}
}
