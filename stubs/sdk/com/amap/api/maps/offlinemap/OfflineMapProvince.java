// Stand-in for the AMap SDK's OfflineMapProvince: one province's offline map package (the stand-in never holds any).
package com.amap.api.maps.offlinemap;

public class OfflineMapProvince {
	private String provinceName;
	private long size;
	private int completeCode, state;

	public String getProvinceName() {
		return provinceName;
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
