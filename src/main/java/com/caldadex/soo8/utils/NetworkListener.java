/*
 * startWatch registers a receiver for connectivity broadcasts, and each broadcast queries the
 * active network. If nothing is connected the listener gets onNetworkDisable; otherwise it gets
 * onNetworkAvailable and then onNetworkWifi or onNetworkMobile. After that comes onNetworkChange
 * if the type differs from lastType. Each stopWatch must follow a startWatch, because
 * unregistering a receiver that is not registered throws IllegalArgumentException.
 */
package com.caldadex.soo8.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Watches connectivity broadcasts and reports the kind of network now in use.
 */
public class NetworkListener {

	public interface OnNetworkChangeListener {
		void onNetworkWifi();

		void onNetworkMobile();

		void onNetworkDisable();

		/** The network type differs from the one seen before. */
		void onNetworkChange();

		void onNetworkAvailable();
	}

	private final Context context;
	private OnNetworkChangeListener listener;
	/** Type of the last network seen; -1 for none. */
	private int lastType = -1;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			// With no listener, lastType is not updated either, so the first broadcast after one
			// is set compares against an older type.
			if (listener == null) {
				return;
			}
			NetworkInfo info = ((ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			// -1 stands for "none" because the real type constants are non-negative. A type that
			// is neither Wi-Fi nor mobile, such as Ethernet, gets only onNetworkAvailable.
			int type = info != null && info.isConnected() ? info.getType() : -1;
			if (type == -1) {
				listener.onNetworkDisable();
			} else {
				listener.onNetworkAvailable();
				if (type == ConnectivityManager.TYPE_WIFI) {
					listener.onNetworkWifi();
				} else if (type == ConnectivityManager.TYPE_MOBILE) {
					listener.onNetworkMobile();
				}
			}
			if (type != lastType) {
				listener.onNetworkChange();
			}
			lastType = type;
		}
	};

	public NetworkListener(Context context) {
		this.context = context;
	}

	public void setOnNetworkChangeListener(OnNetworkChangeListener listener) {
		this.listener = listener;
	}

	public void startWatch() {
		context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public void stopWatch() {
		context.unregisterReceiver(receiver);
	}
}
