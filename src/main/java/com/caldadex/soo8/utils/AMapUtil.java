package com.caldadex.soo8.utils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/**
 * Converts between the AMap search and map coordinate types.
 */
public class AMapUtil {

	/**
	 * Copies the same latitude and longitude values. point must not be null.
	 */
	public static LatLng convertToLatLng(LatLonPoint point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}
}
