/*
 * Treats whichever child is last as the card. onLayout sizes and places it by hand over the right
 * three quarters, and it moves only by translationX: 0 is open and getClosedX() parks it past the
 * right edge. mOpened records the end state the card is in or heading to, and it changes as soon
 * as a slide starts. Touch handling is active only while open. A rightward drag that starts on the
 * card is taken from the list and follows the finger, then either closes or springs back when the
 * finger is lifted.
 */
package com.caldadex.soo8.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * Holds the left list (first child) and a card (last child) that slides in from the right over the
 * list's right three quarters, so the chosen list item stays in sight beside the card.
 * startSildingInAnimation slides the card in, close() or a swipe to the right slides it out; a swipe
 * that is let go early springs back (onSildingCanceled).
 */
public class AnimationSlidingLayout extends FrameLayout {

	public interface OnSlidingListener {
		void onSildingCanceled();

		void onSildingInStart();

		void onSildingInEnd();

		void onSildingOutStart();

		void onSildingOutEnd();
	}

	/**
	 * Length in milliseconds of every slide: in, out, and spring back.
	 */
	private static final int DURATION = 300;

	private OnSlidingListener mListener;
	private ListView mLeftListView;
	/**
	 * True from the start of a slide in until the start of a slide out. It switches touch handling
	 * on and keeps onLayout from moving an open card.
	 */
	private boolean mOpened;
	/**
	 * Set once a drag passes the touch slop; while it is true, the gesture belongs to this layout
	 * instead of its children.
	 */
	private boolean mDragging;
	/**
	 * X of the last ACTION_DOWN in this layout's coordinates; both touch methods measure the
	 * finger against it.
	 */
	private float mDownX;
	/**
	 * How far in pixels a finger must move before it counts as a drag, so taps and small jitters
	 * still reach the children.
	 */
	private final int mTouchSlop;

	public AnimationSlidingLayout(Context context) {
		this(context, null);
	}

	public AnimationSlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Needs at least one child from the layout, since getCard() takes the last one. The card
		// starts hidden and is shown by startSildingInAnimation.
		getCard().setVisibility(View.INVISIBLE);
	}

	public void setOnSlidingListener(OnSlidingListener listener) {
		mListener = listener;
	}

	public void setLeftListView(ListView listView) {
		mLeftListView = listView;
	}

	public boolean isOpened() {
		return mOpened;
	}

	/** Brings list item index (headers not counted) to the top and slides the card in beside it. */
	public void startSildingInAnimation(int index) {
		if (mLeftListView != null) {
			// Adds the header count so index 0 is the first data row; with 1 header, index 2
			// selects list position 3.
			mLeftListView.setSelection(index + mLeftListView.getHeaderViewsCount());
		}
		View card = getCard();
		// A closed card is first parked at the closed offset so the slide starts from the right;
		// an open card slides from wherever it currently is.
		if (!mOpened) {
			card.setTranslationX(getClosedX());
		}
		card.setVisibility(View.VISIBLE);
		mOpened = true;
		if (mListener != null) {
			mListener.onSildingInStart();
		}
		// A withEndAction runnable runs only when the animation ends normally, so starting another
		// animation on the card also drops this onSildingInEnd.
		card.animate().translationX(0).setDuration(DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onSildingInEnd();
				}
			}
		});
	}

	public void close() {
		// Closing an already closed card does nothing and fires no callbacks.
		if (!mOpened) {
			return;
		}
		mOpened = false;
		if (mListener != null) {
			mListener.onSildingOutStart();
		}
		getCard().animate().translationX(getClosedX()).setDuration(DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				// Hiding the card after the slide gives the area under it back to the list.
				getCard().setVisibility(View.INVISIBLE);
				if (mListener != null) {
					mListener.onSildingOutEnd();
				}
			}
		});
	}

	private View getCard() {
		// The card is the last child, so the list has to come before it in the layout.
		return getChildAt(getChildCount() - 1);
	}

	private int getClosedX() {
		// Pushes the card's left edge, at width / 4, out to the right edge: width 1080 gives 1080
		// - 270 = 810, and 270 + 810 = 1080.
		return getWidth() - getWidth() / 4;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = right - left, height = bottom - top;
		View card = getCard();
		// Overrides the FrameLayout's own layout of the card with exactly the right three quarters
		// at full height; e.g. width 1080 gives an 810-pixel card placed from 270 to 1080.
		card.measure(MeasureSpec.makeMeasureSpec(width - width / 4, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		card.layout(width / 4, 0, width, height);
		// A closed card is parked again after every layout, because the width, and so the closed
		// offset, may have changed.
		if (!mOpened) {
			card.setTranslationX(getClosedX());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Never intercepts while closed, so the list behaves normally.
		if (!mOpened) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mDownX >= getCard().getLeft()
				&& ev.getX() - mDownX > mTouchSlop) {
			// A drag starts only when the gesture began on or to the right of the card's left edge
			// and has moved more than the slop to the right; leftward and mostly vertical moves
			// stay with the children.
			mDragging = true;
		}
		// Returning true takes the rest of the gesture from the child, which receives
		// ACTION_CANCEL, and sends later events to onTouchEvent.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mOpened) {
			return false;
		}
		View card = getCard();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDragging = false;
			// Claims the gesture only if it starts on the card; a touch on the list strip to its
			// left is left alone.
			return mDownX >= card.getLeft();
		case MotionEvent.ACTION_MOVE:
			if (ev.getX() - mDownX > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				// Follows the finger to the right only; moving left clamps at 0, so the card never
				// passes its open position.
				card.setTranslationX(Math.max(0, ev.getX() - mDownX));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Letting go past a third of the card's width closes it; for an 810-pixel card, more
			// than 270 pixels closes and less springs back.
			if (mDragging && card.getTranslationX() > card.getWidth() / 3) {
				close();
			} else if (mDragging) {
				// On spring back mOpened stays true, and only onSildingCanceled fires, with no end
				// callback.
				card.animate().translationX(0).setDuration(DURATION);
				if (mListener != null) {
					mListener.onSildingCanceled();
				}
			}
			mDragging = false;
			return true;
		default:
			return true;
		}
	}
}
