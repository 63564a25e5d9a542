// Stand-in for the AMap SDK's PoiOverlay: puts one marker per POI on the map and moves the camera to show them all.
package com.amap.api.maps.overlay;

import java.util.ArrayList;
import java.util.List;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;

public class PoiOverlay {
	private final AMap map;
	private final List<PoiItem> pois;
	private final List<Marker> markers = new ArrayList<Marker>();

	public PoiOverlay(AMap map, List<PoiItem> pois) {
		this.map = map;
		this.pois = pois;
	}

	public void addToMap() {
		for (PoiItem poi : pois) {
			// Each marker gets only the POI's title here, while the SDK's overlay also gives it
			// the POI's snippet.
			markers.add(map.addMarker(new MarkerOptions().position(latLng(poi)).title(poi.getTitle())));
		}
	}

	public void removeFromMap() {
		for (Marker m : markers) {
			m.remove();
		}
		markers.clear();
	}

	public void zoomToSpan() {
		if (pois.isEmpty()) {
			return;
		}
		LatLngBounds.Builder b = new LatLngBounds.Builder();
		for (PoiItem poi : pois) {
			b.include(latLng(poi));
		}
		map.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 5));
	}

	private static LatLng latLng(PoiItem poi) {
		return new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude());
	}
}
