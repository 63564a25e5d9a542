// Stand-in for the AMap SDK's OfflineMapCity: one city's offline map package (the stand-in never holds any).
package com.amap.api.maps.offlinemap;

public class OfflineMapCity {
	private String city;
	private long size;
	private int completeCode, state;

	public String getCity() {
		return city;
	}

	public long getSize() {
		return size;
	}

	public int getcompleteCode() {
		return completeCode;
	}

	public int getState() {
		return state;
	}
}
