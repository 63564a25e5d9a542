/*
 * Lays out every adapter item as a child, side by side starting at x = -mOffsetX, each measured at
 * its natural width and at most the view's height. A GestureDetector, fed from dispatchTouchEvent,
 * adds each horizontal drag step to mOffsetX and requests a layout. onLayout clamps the offset so
 * the row stops at both ends, then rebuilds the children, handing each old child back to the
 * adapter as the convert view for the same position. Adapter changes reach layout through the
 * DataSetObserver. There is no selection: getSelectedView returns null and setSelection does
 * nothing.
 */
package com.caldadex.soo8.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list laid out left to right: every adapter item sits in one row, a horizontal drag scrolls the
 * row and a tap on an item calls the OnItemClickListener with its adapter position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Pixels scrolled from the row's start; onLayout clamps it to the range 0 to total width minus
	 * view width.
	 */
	private int mOffsetX;
	private final GestureDetector mGesture;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true for the down event lets the detector go on to report scrolls and
				// taps for the gesture.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is previous x minus current x, so dragging left adds to the offset and
				// moves the items left.
				mOffsetX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// Hits are tested on x only. Child index i equals the adapter position,
					// because onLayout adds the children in adapter order.
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Detaching from the old adapter stops its changes from triggering layouts here.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// A new adapter starts at the left end, and its views are built afresh on the next layout.
		mOffsetX = 0;
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		List<View> old = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			old.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		if (mAdapter == null) {
			return;
		}
		int height = bottom - top;
		int count = mAdapter.getCount();
		View[] children = new View[count];
		int total = 0;
		for (int i = 0; i < count; i++) {
			// Child i of the previous pass is offered to the adapter for reuse at position i, or
			// null when there was no such child.
			View child = mAdapter.getView(i, i < old.size() ? old.get(i) : null, this);
			LayoutParams lp = child.getLayoutParams();
			addViewInLayout(child, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
			children[i] = child;
			total += child.getMeasuredWidth();
		}
		// For example, a total of 1000 px in a 400 px view allows offsets from 0 to 600. If the
		// items are narrower than the view, the upper bound is negative and max makes it 0, so the
		// row sits at the left.
		mOffsetX = Math.max(0, Math.min(mOffsetX, total - (right - left)));
		int x = -mOffsetX;
		for (View child : children) {
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// Children get the event first. The detector still sees every event, even ones a child
		// handled, so drags that start on an item still scroll the row.
		return mGesture.onTouchEvent(ev) || handled;
	}
}
