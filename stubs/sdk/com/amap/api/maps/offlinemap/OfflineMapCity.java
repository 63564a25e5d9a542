// Stand-in for the AMap SDK's OfflineMapCity: one city's offline map package in OfflineMapManager's table, with its
// size in bytes, download progress (0..100) and state (the OfflineMapStatus codes; 7 while it is not downloaded).
package com.amap.api.maps.offlinemap;

public class OfflineMapCity {
	private String city;
	private long size;
	int completeCode, state = 7;
	final String province;

	OfflineMapCity(String province, String city, long size) {
		this.province = province;
		this.city = city;
		this.size = size;
	}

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
