// Stand-in for the AMap SDK's Marker: a point on the map kept as a plain object; its info window is shown through the AMap.
package com.amap.api.maps.model;

import java.util.List;

import com.amap.api.maps.AMap;

public final class Marker {
	private final AMap map;
	private final List<Marker> layer;
	private LatLng position;
	private String title, snippet;
	private boolean visible;
	private Object object;

	/** Made by AMap.addMarker; layer is the map's marker list, topmost last. */
	public Marker(AMap map, List<Marker> layer, MarkerOptions options) {
		this.map = map;
		this.layer = layer;
		position = options.position;
		title = options.title;
		visible = options.visible;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	/**
	 * This stub ignores the icon, unlike the AMap SDK, which redraws the marker with it.
	 */
	public void setIcon(BitmapDescriptor icon) {
	}

	public void setPeriod(int period) {
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		if (!visible) {
			hideInfoWindow();
		}
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public void setToTop() {
		if (layer.remove(this)) {
			layer.add(this);
		}
	}

	public void showInfoWindow() {
		map.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		if (isInfoWindowShown()) {
			map.showInfoWindow(null);
		}
	}

	public boolean isInfoWindowShown() {
		return map.getInfoWindowMarker() == this;
	}

	public void remove() {
		hideInfoWindow();
		layer.remove(this);
	}
}
