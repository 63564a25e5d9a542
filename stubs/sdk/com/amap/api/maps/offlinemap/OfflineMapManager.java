// Stand-in for the AMap SDK's OfflineMapManager: there are no offline map packages to fetch, so every list is empty,
// no download is accepted and the listener never hears anything.
package com.amap.api.maps.offlinemap;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

public final class OfflineMapManager {
	public interface OfflineMapDownloadListener {
		void onDownload(int status, int completeCode, String name);
	}

	public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
	}

	public List<OfflineMapProvince> getDownloadingProvinceList() {
		return new ArrayList<OfflineMapProvince>();
	}

	public List<OfflineMapCity> getDownloadingCityList() {
		return new ArrayList<OfflineMapCity>();
	}

	public List<OfflineMapProvince> getDownloadOfflineMapProvinceList() {
		return new ArrayList<OfflineMapProvince>();
	}

	public List<OfflineMapCity> getDownloadOfflineMapCityList() {
		return new ArrayList<OfflineMapCity>();
	}

	public boolean downloadByProvinceName(String name) {
		return false;
	}

	public boolean downloadByCityName(String name) {
		return false;
	}

	public boolean updateOfflineMapProvinceByName(String name) {
		return false;
	}

	public boolean updateOfflineCityByName(String name) {
		return false;
	}

	public void pause() {
	}

	public void remove(String name) {
	}
}
