// Stand-in for the AMap location SDK's LocationManagerProxy, a location device: it reports to each listener, on the
// main looper, the position given by the system properties soo8.location.lat and soo8.location.lng (read at each
// report; default 39.908823, 116.397470): once for a minTime of -1, else every minTime ms until removeUpdates/destroy.
package com.amap.api.location;

import java.util.HashMap;
import java.util.Map;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationManagerProxy {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, Runnable> requests = new HashMap<AMapLocationListener, Runnable>();

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	public void setGpsEnable(boolean enable) {
	}

	public synchronized void requestLocationData(final String provider, final long minTime, float minDistance,
			final AMapLocationListener listener) {
		removeUpdates(listener);
		Runnable report = new Runnable() {
			public void run() {
				synchronized (LocationManagerProxy.this) {
					if (requests.get(listener) != this) {
						return;
					}
					if (minTime > 0) {
						handler.postDelayed(this, minTime);
					} else {
						requests.remove(listener);
					}
				}
				listener.onLocationChanged(new AMapLocation(provider,
						Double.parseDouble(System.getProperty("soo8.location.lat", "39.908823")),
						Double.parseDouble(System.getProperty("soo8.location.lng", "116.397470"))));
			}
		};
		requests.put(listener, report);
		handler.post(report);
	}

	public synchronized void removeUpdates(AMapLocationListener listener) {
		Runnable report = requests.remove(listener);
		if (report != null) {
			handler.removeCallbacks(report);
		}
	}

	public void removeGeoFenceAlert(PendingIntent intent) {
	}

	public synchronized void destroy() {
		for (Runnable report : requests.values()) {
			handler.removeCallbacks(report);
		}
		requests.clear();
	}
}
