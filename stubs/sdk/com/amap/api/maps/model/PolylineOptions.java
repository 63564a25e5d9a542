// Stand-in for the AMap SDK's PolylineOptions: the points of a line to add to the map; its look is not kept.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
	final List<LatLng> points = new ArrayList<LatLng>();

	public PolylineOptions add(LatLng point) {
		points.add(point);
		return this;
	}

	public PolylineOptions addAll(Iterable<LatLng> list) {
		for (LatLng p : list) {
			points.add(p);
		}
		return this;
	}

	public PolylineOptions width(float width) {
		return this;
	}

	public PolylineOptions color(int color) {
		return this;
	}

	public PolylineOptions geodesic(boolean geodesic) {
		return this;
	}
}
