// Stand-in for the AMap SDK's UiSettings: which on-map controls are shown, kept as plain flags.
package com.amap.api.maps;

public final class UiSettings {
	boolean compass, scaleControls, zoomControls = true, myLocationButton;

	UiSettings() {
	}

	public void setCompassEnabled(boolean enabled) {
		compass = enabled;
	}

	public void setScaleControlsEnabled(boolean enabled) {
		scaleControls = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButton = enabled;
	}
}
