/*
 * Feeds each touch event to a ScaleGestureDetector and, only while no pinch is in progress, to a
 * GestureDetector. The callbacks of both are turned into plain coordinates and ratios for the
 * Listener. onDown is reported before the detectors see the down event, and onUp after they see up
 * or cancel, so the listener can bracket each gesture between the two. onTouchEvent returns true
 * for every event, so the owning view keeps getting the whole event stream.
 */
package com.caldadex.soo8.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Turns the touch events handed to onTouchEvent into the calls of a Listener: down/up, taps, double
 * taps, drags (onScroll with the step and the total distance, both as start minus current, so
 * subtracting them moves a thing with the finger), flings and pinches (onScale with the overall and
 * the per-axis span ratio).
 */
public class GestureRecognizer {

	public interface Listener {
		boolean onScroll(float dx, float dy, float totalX, float totalY);

		boolean onSingleTapUp(float x, float y);

		boolean onFling(float velocityX, float velocityY);

		boolean onDoubleTap(float x, float y);

		boolean onScaleBegin(float focusX, float focusY);

		boolean onScale(float focusX, float focusY, float scale, float scaleX, float scaleY);

		void onScaleEnd();

		void onDown(float x, float y);

		void onUp();
	}

	private final Listener mListener;
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;

	public GestureRecognizer(Context context, Listener listener) {
		mListener = listener;
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return mListener.onSingleTapUp(e.getX(), e.getY());
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				return mListener.onDoubleTap(e.getX(), e.getY());
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// e1 is the drag's down event, so the totals are start minus current, the same
				// sign as the step. For example, a start x of 100 and a current x of 70 give
				// totalX 30.
				return mListener.onScroll(dx, dy, e1.getX() - e2.getX(), e1.getY() - e2.getY());
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return mListener.onFling(velocityX, velocityY);
			}
		});
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				return mListener.onScaleBegin(detector.getFocusX(), detector.getFocusY());
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Per-axis ratio of the current span to the previous one; for example, an x span
				// going from 200 to 240 gives 1.2. A previous span of 0, as when both fingers
				// share an x, gives 1 instead of dividing by zero.
				float scaleX = detector.getPreviousSpanX() == 0 ? 1 : detector.getCurrentSpanX() / detector.getPreviousSpanX();
				float scaleY = detector.getPreviousSpanY() == 0 ? 1 : detector.getCurrentSpanY() / detector.getPreviousSpanY();
				return mListener.onScale(detector.getFocusX(), detector.getFocusY(), detector.getScaleFactor(), scaleX, scaleY);
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				mListener.onScaleEnd();
			}
		});
	}

	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		// Reported before the detectors run, so the listener can reset its own state before any
		// tap or scroll callback of this gesture.
		if (action == MotionEvent.ACTION_DOWN) {
			mListener.onDown(event.getX(), event.getY());
		}
		// The scale detector runs first so that isInProgress reflects this event. While a pinch
		// lasts, the gesture detector gets nothing, so two-finger moves yield no scrolls or taps.
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mListener.onUp();
		}
		return true;
	}
}
