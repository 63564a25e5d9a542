/*
 * Keeps two Time values: mSelected, the chosen day, and mShown, which is always day 1 of the month
 * on screen. Every change ends in refresh(), which repaints the title and the 42 day cells from
 * those two values. onCreateView builds every view in code, and refresh() returns early while
 * mTitle is null. The arrow buttons move mShown one month at a time, and a tap on a day moves
 * mSelected to that day of mShown's month.
 */
package com.caldadex.soo8.month;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A month calendar: a title with the previous/next month arrows, the week-day names and a 6 x 7 grid
 * of days. Tapping a day selects it and reports it to the OnDateSelectedListener (month counted from
 * 0, as in Time). setSelectedTime and goTo may be called before the view exists; the view shows their
 * state when it is created.
 */
public class MonthFragment extends Fragment {

	public interface OnDateSelectedListener {
		void onDateSelected(int year, int month, int day);
	}

	/**
	 * Columns start on Sunday to match Time.weekDay, where 0 is Sunday; refresh() uses that number
	 * as the column of day 1.
	 */
	private static final String[] WEEK_DAYS = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int SELECTED_COLOR = Color.rgb(0x33, 0x99, 0xff);

	private OnDateSelectedListener mListener;
	/** The selected day. */
	private final Time mSelected = new Time();
	/** The first day of the month shown. */
	private final Time mShown = new Time();
	private TextView mTitle;
	/**
	 * The 6 x 7 grid in row order: cell index is row * 7 + col.
	 */
	private final TextView[] mDays = new TextView[42];

	/**
	 * Starts on today and shows today's month.
	 */
	public MonthFragment() {
		mSelected.setToNow();
		showMonth(mSelected);
	}

	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		mListener = listener;
	}

	/**
	 * Changes only the selected day, not the month shown; a day in another month shows no
	 * highlight until that month is shown.
	 */
	public void setSelectedTime(long millis) {
		mSelected.set(millis);
		refresh();
	}

	/** Shows the month of time; with setSelected the day of time also becomes the selected day. */
	public void goTo(Time time, boolean animate, boolean setSelected) {
		if (setSelected) {
			mSelected.set(time);
		}
		showMonth(time);
	}

	private void showMonth(Time time) {
		// Time.set takes (monthDay, month, year), so this is day 1. normalize fills in weekDay and
		// carries an out-of-range month into the year, e.g. month -1 of 2024 becomes month 11 of
		// 2023.
		mShown.set(1, time.month, time.year);
		mShown.normalize(true);
		refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		float density = getResources().getDisplayMetrics().density;
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);

		LinearLayout header = new LinearLayout(getActivity());
		TextView prev = cell(header, "<");
		mTitle = cell(header, "");
		((LinearLayout.LayoutParams) mTitle.getLayoutParams()).weight = 5;
		TextView next = cell(header, ">");
		prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The month may reach -1 or 12 here; showMonth normalizes it and adjusts the year.
				mShown.month--;
				showMonth(mShown);
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mShown.month++;
				showMonth(mShown);
			}
		});
		// Heights are given in dp and multiplied by the screen density to get pixels.
		root.addView(header, LinearLayout.LayoutParams.MATCH_PARENT, (int) (40 * density));

		LinearLayout week = new LinearLayout(getActivity());
		for (String name : WEEK_DAYS) {
			cell(week, name);
		}
		root.addView(week, LinearLayout.LayoutParams.MATCH_PARENT, (int) (30 * density));

		View.OnClickListener dayClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// refresh() disables cells outside the month, so the tag here is a day that exists
				// in mShown's month.
				int day = (Integer) v.getTag();
				mSelected.set(day, mShown.month, mShown.year);
				mSelected.normalize(true);
				refresh();
				if (mListener != null) {
					mListener.onDateSelected(mSelected.year, mSelected.month, mSelected.monthDay);
				}
			}
		};
		for (int row = 0; row < 6; row++) {
			LinearLayout line = new LinearLayout(getActivity());
			for (int col = 0; col < 7; col++) {
				TextView day = cell(line, "");
				day.setOnClickListener(dayClick);
				mDays[row * 7 + col] = day;
			}
			root.addView(line, LinearLayout.LayoutParams.MATCH_PARENT, (int) (40 * density));
		}
		refresh();
		return root;
	}

	/**
	 * Each cell gets width 0 and weight 1, so a row's width is split evenly; only the title is
	 * later raised to weight 5.
	 */
	private TextView cell(LinearLayout parent, String text) {
		TextView view = new TextView(getActivity());
		view.setGravity(Gravity.CENTER);
		view.setText(text);
		parent.addView(view, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		return view;
	}

	private void refresh() {
		if (mTitle == null) {
			return;
		}
		mTitle.setText(mShown.year + "年" + (mShown.month + 1) + "月");
		// Number of days in the shown month, e.g. 29 for February 2024.
		int days = mShown.getActualMaximum(Time.MONTH_DAY);
		for (int i = 0; i < mDays.length; i++) {
			// mShown is day 1, so its weekDay is the column of day 1 and cell i holds day i -
			// weekDay + 1. If day 1 is a Wednesday (3), cells 0 to 2 get days -2 to 0 and cell 3
			// gets day 1.
			int day = i - mShown.weekDay + 1;
			TextView view = mDays[i];
			boolean inMonth = day >= 1 && day <= days;
			// Year, month and day must all match, so the highlight only appears on the selected
			// day's own month.
			boolean selected = inMonth && day == mSelected.monthDay && mShown.month == mSelected.month
					&& mShown.year == mSelected.year;
			view.setText(inMonth ? String.valueOf(day) : "");
			// Out-of-range days are tagged too, but they are disabled below.
			view.setTag(day);
			view.setEnabled(inMonth);
			view.setTextColor(selected ? Color.WHITE : Color.BLACK);
			view.setBackgroundColor(selected ? SELECTED_COLOR : Color.TRANSPARENT);
		}
	}
}
