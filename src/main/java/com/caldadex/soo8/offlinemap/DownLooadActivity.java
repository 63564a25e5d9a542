/*
 * Static fields keep the live fragment and activity so that the static refresh() can reach them;
 * onCreate sets them and onDestroy clears them. initCities rebuilds the city rows from
 * MyActivityManager.amapManager's offline city list and redraws the list. A tapped row's city name
 * goes back to that same manager to start a download. The local receiver for deleted maps exists
 * only between onCreate and onDestroy.
 */
package com.caldadex.soo8.offlinemap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.caldadex.soo8.R;
import com.caldadex.soo8.utils.MyActivityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Offline maps: hosts DownLoadFragment (maps being downloaded and downloaded) beside the list of cities whose maps
 * can be downloaded (a tap starts one's download). refresh() reloads both when the map manager reports progress;
 * the cities also reload when DownLoadFragment reports a deleted map (DOWNLOAD_RESULT_1/2).
 */
public class DownLooadActivity extends FragmentActivity {

	/**
	 * Read by refresh() to reload the download list; null while no screen exists.
	 */
	private static DownLoadFragment fragment;
	/**
	 * The activity on screen, or null; refresh() reloads its city rows.
	 */
	private static DownLooadActivity shown;
	/**
	 * Rows for the SimpleAdapter, keyed "name", "size" and "state". initCities empties and refills
	 * this same list, so the adapter never needs a new one.
	 */
	private final List<Map<String, String>> cities = new ArrayList<Map<String, String>>();
	private SimpleAdapter cityAdapter;
	private final BroadcastReceiver deleted = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			initCities();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_download);
		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// After a re-creation the fragment manager may already hold the fragment, so a new one is
		// added only when none is found.
		fragment = (DownLoadFragment) getSupportFragmentManager().findFragmentById(R.id.main_download_content);
		if (fragment == null) {
			fragment = new DownLoadFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.main_download_content, fragment).commit();
		}

		ListView cityList = (ListView) findViewById(R.id.main_download_cities);
		cityAdapter = new SimpleAdapter(this, cities, R.layout.item_offlinemap_city, new String[] { "name", "size", "state" },
				new int[] { R.id.offlinemap_city_name, R.id.offlinemap_city_size, R.id.offlinemap_city_state });
		cityList.setAdapter(cityAdapter);
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyActivityManager.amapManager.downloadByCityName(cities.get(position).get("name"));
			}
		});
		IntentFilter filter = new IntentFilter("com.caldadex.soo8.action.DOWNLOAD_RESULT_1");
		filter.addAction("com.caldadex.soo8.action.DOWNLOAD_RESULT_2");
		// Local broadcasts stay inside this app's process.
		LocalBroadcastManager.getInstance(this).registerReceiver(deleted, filter);
		shown = this;
		// Runs after cityAdapter exists, because initCities ends with notifyDataSetChanged on it.
		initCities();
	}

	@Override
	protected void onDestroy() {
		// The statics are cleared here, so later refresh() calls no longer touch this screen.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(deleted);
		fragment = null;
		shown = null;
		super.onDestroy();
	}

	private void initCities() {
		cities.clear();
		for (OfflineMapCity city : MyActivityManager.amapManager.getOfflineMapCityList()) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("name", city.getCity());
			// Whole megabytes, truncated: 5,500,000 bytes / 1048576 = 5.24, shown as "(5M)".
			row.put("size", "(" + (int) (city.getSize() / 1048576F) + "M)");
			// Utils.getLoadStatus gives empty text for an unknown state code.
			row.put("state", Utils.getLoadStatus(city.getState()));
			cities.add(row);
		}
		cityAdapter.notifyDataSetChanged();
	}

	/** Called by MyActivityManager on download progress; does nothing while the screen is not shown. */
	public static void refresh() {
		// The fragment is skipped until its mLoadedAdapter exists; initDate reloads its data
		// before the adapter redraws.
		if (fragment != null && fragment.mLoadedAdapter != null) {
			fragment.initDate();
			fragment.mLoadedAdapter.notifyDataSetChanged();
		}
		if (shown != null) {
			shown.initCities();
		}
	}
}
