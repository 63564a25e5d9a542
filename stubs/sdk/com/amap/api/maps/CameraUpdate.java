// Stand-in for the AMap SDK's CameraUpdate: a change of camera, applied by AMap.moveCamera/animateCamera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {
	CameraUpdate() {
	}

	/** The camera after this update, from the current one on the given map. */
	abstract CameraPosition apply(CameraPosition current, AMap map);
}
