// Stand-in for the AMap SDK's OfflineMapProvince: a province of OfflineMapManager's table as one package, made from
// its cities (size their sum, progress their mean, state the lowest of theirs).
package com.amap.api.maps.offlinemap;

import java.util.List;

public class OfflineMapProvince {
	private String provinceName;
	private long size;
	private int completeCode, state = 7;

	OfflineMapProvince(String provinceName, List<OfflineMapCity> cities) {
		this.provinceName = provinceName;
		for (OfflineMapCity c : cities) {
			size += c.getSize();
			completeCode += c.completeCode;
			state = Math.min(state, c.state);
		}
		completeCode /= cities.size();
	}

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
