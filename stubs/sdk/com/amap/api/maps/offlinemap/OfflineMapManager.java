// Stand-in for the AMap SDK's OfflineMapManager: the map data service can't be had, so the packages are a small table
// (province 北京: city 北京; province 广东: cities 广州, 深圳) and a download fetches nothing. A download of a known city or
// province name queues its cities (state 2); one city at a time loads (state 0), its progress rising by 10 every
// 200 ms on the main looper, until at 100 it moves to the downloaded list (state 4) and the next one starts. pause()
// pauses every queued city (state 3), a download of it resumes it; an update of a downloaded map loads it anew. Each of
// these changes is reported to the listener on the main looper. remove drops a city or province from both lists
// (state 7, not downloaded) and reports nothing. A province is in a list when all of its cities are.
package com.amap.api.maps.offlinemap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class OfflineMapManager {
	public interface OfflineMapDownloadListener {
		void onDownload(int status, int completeCode, String name);
	}

	private static final String[][] TABLE = { { "北京", "北京", "83886080" }, { "广东", "广州", "47185920" },
			{ "广东", "深圳", "36700160" } };

	private final List<OfflineMapCity> cities = new ArrayList<OfflineMapCity>();
	private final List<OfflineMapCity> downloading = new ArrayList<OfflineMapCity>();
	private final List<OfflineMapCity> downloaded = new ArrayList<OfflineMapCity>();
	private final OfflineMapDownloadListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OfflineMapCity loading;
	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			OfflineMapCity c = loading;
			c.completeCode += 10;
			if (c.completeCode < 100) {
				set(c, 0);
				handler.postDelayed(step, 200);
				return;
			}
			loading = null;
			downloading.remove(c);
			downloaded.add(c);
			set(c, 4);
			next();
		}
	};

	public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
		this.listener = listener;
		for (String[] row : TABLE) {
			cities.add(new OfflineMapCity(row[0], row[1], Long.parseLong(row[2])));
		}
	}

	public ArrayList<OfflineMapCity> getOfflineMapCityList() {
		return new ArrayList<OfflineMapCity>(cities);
	}

	public List<OfflineMapProvince> getDownloadingProvinceList() {
		return provinces(downloading);
	}

	public List<OfflineMapCity> getDownloadingCityList() {
		return new ArrayList<OfflineMapCity>(downloading);
	}

	public List<OfflineMapProvince> getDownloadOfflineMapProvinceList() {
		return provinces(downloaded);
	}

	public List<OfflineMapCity> getDownloadOfflineMapCityList() {
		return new ArrayList<OfflineMapCity>(downloaded);
	}

	public boolean downloadByProvinceName(String name) {
		return download(name, false);
	}

	public boolean downloadByCityName(String name) {
		return download(name, false);
	}

	public boolean updateOfflineMapProvinceByName(String name) {
		return download(name, true);
	}

	public boolean updateOfflineCityByName(String name) {
		return download(name, true);
	}

	public void pause() {
		handler.removeCallbacks(step);
		loading = null;
		for (OfflineMapCity c : downloading) {
			set(c, 3);
		}
	}

	public void remove(String name) {
		for (OfflineMapCity c : cities) {
			if (named(c, name) && (downloading.remove(c) | downloaded.remove(c))) {
				if (c == loading) {
					handler.removeCallbacks(step);
					loading = null;
				}
				c.completeCode = 0;
				c.state = 7;
			}
		}
		next();
	}

	private static boolean named(OfflineMapCity c, String name) {
		return c.getCity().equals(name) || c.province.equals(name);
	}

	/** Queues the named cities: not yet downloaded ones (paused ones go on from their progress), or for an update downloaded ones anew. */
	private boolean download(String name, boolean update) {
		boolean queued = false;
		for (OfflineMapCity c : cities) {
			if (!named(c, name) || downloaded.contains(c) != update || c.state == 0 || c.state == 2) {
				continue;
			}
			if (update) {
				downloaded.remove(c);
				c.completeCode = 0;
			}
			if (!downloading.contains(c)) {
				downloading.add(c);
			}
			set(c, 2);
			queued = true;
		}
		next();
		return queued;
	}

	/** Starts loading the first waiting city unless one is loading. */
	private void next() {
		for (OfflineMapCity c : downloading) {
			if (loading == null && c.state == 2) {
				loading = c;
				set(c, 0);
				handler.postDelayed(step, 200);
			}
		}
	}

	private void set(OfflineMapCity c, final int state) {
		c.state = state;
		final int completeCode = c.completeCode;
		final String name = c.getCity();
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onDownload(state, completeCode, name);
			}
		});
	}

	private List<OfflineMapProvince> provinces(List<OfflineMapCity> list) {
		Map<String, List<OfflineMapCity>> byProvince = new LinkedHashMap<String, List<OfflineMapCity>>();
		for (OfflineMapCity c : cities) {
			if (!byProvince.containsKey(c.province)) {
				byProvince.put(c.province, new ArrayList<OfflineMapCity>());
			}
			byProvince.get(c.province).add(c);
		}
		List<OfflineMapProvince> provinces = new ArrayList<OfflineMapProvince>();
		for (Map.Entry<String, List<OfflineMapCity>> e : byProvince.entrySet()) {
			if (list.containsAll(e.getValue())) {
				provinces.add(new OfflineMapProvince(e.getKey(), e.getValue()));
			}
		}
		return provinces;
	}
}
