// Stand-in for the AMap location SDK's CoordinateConvert. The stand-in location device and map share one frame, so a
// GPS point converts to the same point (no datum shift).
package com.amap.api.location.core;

public class CoordinateConvert {
	public static GeoPoint fromGpsToAMap(double latitude, double longitude) {
		return new GeoPoint(Math.round(latitude * 1e6), Math.round(longitude * 1e6));
	}
}
