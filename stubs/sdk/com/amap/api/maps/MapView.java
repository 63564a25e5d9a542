// Stand-in for the AMap SDK's MapView: a FrameLayout that holds an AMap (it draws no map). It reports the map
// loaded on the main looper after onCreate, passes touches to the map's touch listener and taps to marker/map click.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final AMap map = new AMap(this);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable loaded = new Runnable() {
		public void run() {
			map.loaded();
		}
	};
	private float downX, downY;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
		handler.post(loaded);
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		handler.removeCallbacks(loaded);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		map.touched(event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP
				&& Math.hypot(event.getX() - downX, event.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			map.tapped((int) event.getX(), (int) event.getY());
		}
		return true;
	}
}
