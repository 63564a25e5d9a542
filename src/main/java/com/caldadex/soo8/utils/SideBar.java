/*
 * Draws a column of 27 index labels, each in an equal slice of the view's height, and maps a
 * touch's y position to one of those slices. onTouchEvent keeps the touched slice in mChoose,
 * tells the listener only when the finger enters a different slice, and clears the choice on up or
 * cancel. onDraw highlights the chosen label.
 */
package com.caldadex.soo8.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A-Z (and #) index down the side of a sorted list. Touching or sliding over it reports each
 * letter the finger reaches to the OnTouchingLetterChangedListener, which moves the list there.
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener mListener;
	/**
	 * Index into LETTERS of the label under the finger, or -1 when none is touched; only
	 * onTouchEvent changes it.
	 */
	private int mChoose = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context) {
		this(context, null);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Twelve scaled pixels, so the labels follow the user's font scale setting.
		mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? Color.rgb(0x33, 0x99, 0xff) : Color.GRAY);
			// The baseline sits half a text size below the slice centre. For example, a height of
			// 540 gives 20-pixel slices, and with a text size of 12 label i has its baseline at
			// 20i + 16.
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + (cell + mPaint.getTextSize()) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mChoose = -1;
			break;
		default:
			// Staying inside the same slice reports nothing, so the listener hears each letter
			// once per visit.
			if (index != mChoose && index >= 0 && index < LETTERS.length) {
				mChoose = index;
				if (mListener != null) {
					mListener.onTouchingLetterChanged(LETTERS[index]);
				}
			}
			break;
		}
		invalidate();
		// Returning true for the down event keeps the moves and the up of the same gesture coming
		// to this view.
		return true;
	}
}
