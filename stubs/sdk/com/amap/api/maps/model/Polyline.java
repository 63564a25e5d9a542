// Stand-in for the AMap SDK's Polyline: a line on the map kept as a plain object.
package com.amap.api.maps.model;

import java.util.List;

public final class Polyline {
	private final List<Polyline> layer;
	final PolylineOptions options;

	/** Made by AMap.addPolyline; layer is the map's polyline list. */
	public Polyline(List<Polyline> layer, PolylineOptions options) {
		this.layer = layer;
		this.options = options;
	}

	public void remove() {
		layer.remove(this);
	}
}
