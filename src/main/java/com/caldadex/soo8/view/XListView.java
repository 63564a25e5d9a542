/*
 * Refresh state lives in the height of the refresh indicator at the top of the header. Moves at
 * the top of the list change that height by the finger distance divided by OFFSET_RATIO. On
 * release, a height above mRefreshHeight starts a refresh and any smaller one collapses the
 * indicator. Load-more starts from an upward drag at the last row, from onScroll reaching the end
 * while the list moves, or from a footer tap. It is refused while loading, while refreshing, or in
 * the no-more state. Callers end either operation with stopRefresh or stopLoadMore, or with
 * setAdapter, which calls both.
 */
package com.caldadex.soo8.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldadex.soo8.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ListView with pull-to-refresh and load-more. Its one header view holds the refresh indicator and the
 * album block (cover, avatar, name, new-message strip) that the album screens fill in through the
 * public fields; the footer shows the load-more state. Pulling the list down from the top past the
 * indicator's height and letting go calls onRefresh; pulling up or scrolling at the bottom (or tapping
 * the footer) calls onLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh(boolean isLoadMore);

		void onLoadMore();

		/** Called when a pull starts to show the refresh indicator. */
		void onInitLastTime();
	}

	public static final int FOOTER_NORMAL = 0;
	public static final int FOOTER_READY = 1;
	public static final int FOOTER_LOADING = 2;
	public static final int FOOTER_NO_MORE = 3;

	/** Finger travel per pixel of indicator height. */
	private static final float OFFSET_RATIO = 1.8f;

	public TextView iv_name;
	public ImageView iv_albumCover;
	public ImageView iv_myPicture;
	public ImageView iv_messge_picture;
	public View rl_message;
	public TextView tv_message;

	private IXListViewListener mListener;
	private LinearLayout mRefreshView;
	private TextView mRefreshText;
	private TextView mFooterText;
	private int mRefreshHeight;
	/**
	 * Raw y of the previous touch event, or -1 between gestures; each move's step is measured from
	 * it.
	 */
	private float mLastY = -1;
	private boolean mPullRefreshEnable = true;
	private boolean mPullLoadEnable = true;
	/**
	 * Set by startRefresh and cleared by stopRefresh. Together with mLoading, it keeps each
	 * listener call from being repeated until the caller stops the operation.
	 */
	private boolean mRefreshing;
	private boolean mLoading;
	private int mFooterState = FOOTER_NORMAL;
	/**
	 * The last state reported by onScrollStateChanged. onScroll loads more only when this is not
	 * idle, so scroll callbacks that come while the list is idle start nothing.
	 */
	private int mScrollState = SCROLL_STATE_IDLE;
	/**
	 * Time of the last finished refresh, shown under the pull text; null until the first
	 * stopRefresh.
	 */
	private String mLastTime;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Sixty dp in pixels; for example, density 3 gives 180 px, the height past which a release
		// starts a refresh.
		mRefreshHeight = (int) (60 * density);

		LinearLayout header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		mRefreshView = new LinearLayout(context);
		mRefreshView.setGravity(Gravity.CENTER);
		mRefreshText = new TextView(context);
		mRefreshText.setGravity(Gravity.CENTER);
		mRefreshView.addView(mRefreshText);
		// The indicator starts at height 0, hidden. Its layout height is the pull state that
		// getHeaderHeight reads back.
		header.addView(mRefreshView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));

		RelativeLayout cover = new RelativeLayout(context);
		iv_albumCover = new ImageView(context);
		iv_albumCover.setId(R.id.iv_albumCover);
		iv_albumCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (220 * density));
		cover.addView(iv_albumCover, lp);
		iv_myPicture = new ImageView(context);
		iv_myPicture.setId(R.id.iv_myPicture);
		iv_myPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
		lp = new RelativeLayout.LayoutParams((int) (70 * density), (int) (70 * density));
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.topMargin = (int) (185 * density);
		lp.rightMargin = (int) (15 * density);
		cover.addView(iv_myPicture, lp);
		iv_name = new TextView(context);
		iv_name.setId(R.id.iv_name);
		iv_name.setTextColor(Color.WHITE);
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.LEFT_OF, R.id.iv_myPicture);
		lp.topMargin = (int) (190 * density);
		lp.rightMargin = (int) (10 * density);
		cover.addView(iv_name, lp);
		header.addView(cover, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (260 * density)));

		LinearLayout message = new LinearLayout(context);
		message.setId(R.id.rl_message);
		message.setGravity(Gravity.CENTER);
		message.setBackgroundColor(Color.DKGRAY);
		iv_messge_picture = new ImageView(context);
		message.addView(iv_messge_picture, new LinearLayout.LayoutParams((int) (32 * density), (int) (32 * density)));
		tv_message = new TextView(context);
		tv_message.setTextColor(Color.WHITE);
		tv_message.setPadding((int) (10 * density), 0, 0, 0);
		message.addView(tv_message);
		message.setVisibility(View.GONE);
		rl_message = message;
		header.addView(message, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (44 * density)));
		((LinearLayout.LayoutParams) message.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
		// The header is added as not selectable, so taps on it are not item clicks. As a header,
		// it takes list position 0.
		addHeaderView(header, null, false);

		mFooterText = new TextView(context);
		mFooterText.setGravity(Gravity.CENTER);
		mFooterText.setMinHeight((int) (48 * density));
		mFooterText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		LinearLayout footer = new LinearLayout(context);
		footer.addView(mFooterText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
		setXListViewFooterState(FOOTER_NORMAL);
		// Registers the list itself for scroll callbacks, which drive the end-of-list check in
		// onScroll.
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
		// An indicator that is showing a refresh stays open; stopRefresh collapses it later.
		if (!enable && !mRefreshing) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		if (enable) {
			setXListViewFooterState(FOOTER_NORMAL);
		} else {
			mFooterText.setVisibility(View.GONE);
		}
	}

	/** 0 normal, 1 release to load, 2 loading, 3 no more data. */
	public void setXListViewFooterState(int state) {
		mFooterState = state;
		// The footer stays visible in the no-more state even with load disabled, so the
		// end-of-data text still shows.
		mFooterText.setVisibility(mPullLoadEnable || state == FOOTER_NO_MORE ? View.VISIBLE : View.GONE);
		switch (state) {
		case FOOTER_READY:
			mFooterText.setText("松开载入更多");
			break;
		case FOOTER_LOADING:
			mFooterText.setText("正在加载...");
			break;
		case FOOTER_NO_MORE:
			mFooterText.setText("没有更多了");
			break;
		default:
			mFooterText.setText("查看更多");
			break;
		}
	}

	/** Shows the refresh indicator and asks the listener for fresh data, as a pull does. */
	public void startRefresh() {
		// A second call during a refresh does nothing, so the listener is asked once per refresh.
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		setHeaderHeight(mRefreshHeight);
		mRefreshText.setText("正在刷新...");
		// Scrolls to the top so the open indicator is on screen.
		setSelection(0);
		if (mListener != null) {
			mListener.onRefresh(false);
		}
	}

	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			mLastTime = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date());
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			setXListViewFooterState(FOOTER_NORMAL);
		}
	}

	/** New data arrived: the screens set the first page with setAdapter, so this ends a refresh or load. */
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Each stop acts only if its operation is running, so setting an adapter at any other time
		// changes no state.
		stopRefresh();
		stopLoadMore();
	}

	private void startLoadMore() {
		// Every blocking case returns before mLoading is set, so the listener is never called
		// while a load, a refresh or the no-more state is in effect.
		if (!mPullLoadEnable || mLoading || mRefreshing || mFooterState == FOOTER_NO_MORE) {
			return;
		}
		mLoading = true;
		setXListViewFooterState(FOOTER_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return mRefreshView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRefreshView.getLayoutParams();
		// Negative heights from an upward drag clamp to 0, which hides the indicator and ends the
		// pull.
		lp.height = Math.max(0, height);
		mRefreshView.setLayoutParams(lp);
		// During a refresh, the text set by startRefresh is kept. Otherwise the prompt switches
		// once the height passes mRefreshHeight.
		if (!mRefreshing) {
			String text = lp.height > mRefreshHeight ? "松开刷新数据" : "下拉刷新";
			mRefreshText.setText(mLastTime == null ? text : text + "\n最近更新: " + mLastTime);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move with no recorded down starts its measuring from this move, with a step of 0.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// A pull applies at the top when the indicator is open or the finger moves down. An
			// upward move therefore shrinks an open indicator before the list itself scrolls.
			if (mPullRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// Called once per pull, when the indicator grows from zero.
				if (getHeaderHeight() == 0 && mListener != null) {
					mListener.onInitLastTime();
				}
				// For example, a 90 px finger move makes the indicator 50 px taller. With
				// mRefreshHeight at 180 px, the finger must travel 324 px to arm a refresh.
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RATIO));
				// Keeps the list pinned at the top while the indicator grows.
				setSelection(0);
			} else if (deltaY < 0 && getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (!mRefreshing && getHeaderHeight() > 0) {
				// Releasing with the indicator past mRefreshHeight starts a refresh; a shorter
				// pull, or a pull made after pull refresh was disabled, just collapses it.
				if (mPullRefreshEnable && getHeaderHeight() > mRefreshHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		// The list still gets every event, so normal scrolling and item clicks keep working
		// alongside the pull handling.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example, first 10 with 6 visible out of 16 total means the last row is on screen.
		if (mScrollState != SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoadMore();
		}
	}
}
