// Stand-in for the AMap services SDK's PoiSearch: answers a keyword search, on the main looper with rCode 0, with one
// POI named by the keyword at the centre (the stand-in location device's point, system properties soo8.location.lat/lng)
// on the first page (page 0), and no POI for an empty keyword or a later page.
package com.amap.api.services.poisearch;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

public class PoiSearch {
	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	public static class Query {
		private final String keyword, type, city;
		private int pageSize = 20, pageNum;

		public Query(String keyword, String type, String city) {
			this.keyword = keyword;
			this.type = type;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Query query;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		final List<PoiItem> pois = new ArrayList<PoiItem>();
		if (query.keyword != null && query.keyword.length() > 0 && query.pageNum == 0 && query.pageSize > 0) {
			LatLonPoint centre = new LatLonPoint(Double.parseDouble(System.getProperty("soo8.location.lat", "39.908823")),
					Double.parseDouble(System.getProperty("soo8.location.lng", "116.397470")));
			pois.add(new PoiItem("0", centre, query.keyword, query.city));
		}
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onPoiSearched(new PoiResult(query, pois), 0);
				}
			}
		});
	}
}
