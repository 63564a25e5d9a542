package com.caldadex.soo8.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round dial from 0 to 100: a ring with an arc from the top, clockwise, up to the current value and
 * a knob at its end. Touching or dragging around the ring sets the value from the angle of the finger
 * and reports each new value to the OnRadialViewValueChanged listener.
 */
public class RadialProgressWidget extends View {

	public interface OnRadialViewValueChanged {
		void onValueChanged(int value);
	}

	private static final int MAX_VALUE = 100;

	private int mCurrentValue;
	private OnRadialViewValueChanged mListener;
	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	public RadialProgressWidget(Context context) {
		this(context, null);
	}

	public RadialProgressWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		float stroke = 8 * getResources().getDisplayMetrics().density;
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(stroke);
		mRingPaint.setColor(Color.LTGRAY);
		mArcPaint.setStyle(Paint.Style.STROKE);
		mArcPaint.setStrokeWidth(stroke);
		mArcPaint.setStrokeCap(Paint.Cap.ROUND);
		mArcPaint.setColor(Color.rgb(0x33, 0x99, 0xff));
	}

	public void setOnRadialViewValueChanged(OnRadialViewValueChanged listener) {
		mListener = listener;
	}

	public void setCurrentValue(int value) {
		// Values outside 0..100 are clamped.
		mCurrentValue = Math.max(0, Math.min(MAX_VALUE, value));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = mRingPaint.getStrokeWidth();
		// Leaves one stroke width of room, so the ring and the knob (radius = stroke) stay inside
		// the view.
		float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		canvas.drawOval(mOval, mRingPaint);
		float sweep = 360f * mCurrentValue / MAX_VALUE;
		// -90 starts at 12 o'clock and a positive sweep runs clockwise, so a value of 25 sweeps 90
		// degrees, to 3 o'clock.
		canvas.drawArc(mOval, -90, sweep, false, mArcPaint);
		// The knob's angle in canvas terms (0 at 3 o'clock, y down), so sweep 0 puts it at the
		// top.
		double a = Math.toRadians(sweep - 90);
		// The shared arc paint is switched to fill for the knob and back again, so the next draw
		// strokes the arc.
		mArcPaint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(cx + (float) (radius * Math.cos(a)), cy + (float) (radius * Math.sin(a)), stroke, mArcPaint);
		mArcPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the drag while the dial turns.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		// A down falls through and is handled like a move, so a first touch sets the value
		// directly.
		case MotionEvent.ACTION_MOVE:
			// Angle clockwise from the top, 0..360.
			double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
			if (angle < 0) {
				angle += 360;
			}
			// For example, a finger right of centre gives 90 degrees and value 25. 358.2 degrees
			// gives 99.5, which rounds to 100.
			int value = (int) Math.round(angle * MAX_VALUE / 360);
			// A drag across the top stops at the end it came from instead of jumping to the other.
			if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
				// Only during a move: from above 75, a reading under 25 holds at 100, and from
				// below 25, a reading over 75 holds at 0. A fresh down may jump anywhere.
				if (mCurrentValue > MAX_VALUE * 3 / 4 && value < MAX_VALUE / 4) {
					value = MAX_VALUE;
				} else if (mCurrentValue < MAX_VALUE / 4 && value > MAX_VALUE * 3 / 4) {
					value = 0;
				}
			}
			// The listener fires only on a real change and receives the clamped value.
			if (value != mCurrentValue) {
				setCurrentValue(value);
				if (mListener != null) {
					mListener.onValueChanged(mCurrentValue);
				}
			}
			return true;
		default:
			// All other actions are consumed too.
			return true;
		}
	}
}
