// Stand-in for the AMap location SDK's GeoPoint: a point in micro-degrees.
package com.amap.api.location.core;

public class GeoPoint {
	private final long latitudeE6, longitudeE6;

	public GeoPoint(long latitudeE6, long longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public long getLatitudeE6() {
		return latitudeE6;
	}

	public long getLongitudeE6() {
		return longitudeE6;
	}
}
