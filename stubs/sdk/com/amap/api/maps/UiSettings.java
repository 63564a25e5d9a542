// Stand-in for the AMap SDK's UiSettings: which on-map controls are shown; the map draws none, so nothing is kept.
package com.amap.api.maps;

public final class UiSettings {
	UiSettings() {
	}

	public void setCompassEnabled(boolean enabled) {
	}

	public void setScaleControlsEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
