// Stand-in for the AMap SDK's Projection: a Web-Mercator projection (256-pixel world at zoom 0) centred on the
// camera target at the camera zoom, for a view of the MapView's size.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class Projection {
	private final double worldSize, centerX, centerY;
	private final int width, height;

	Projection(CameraPosition camera, int width, int height) {
		worldSize = 256 * Math.pow(2, camera.zoom);
		centerX = x(camera.target.longitude) * worldSize;
		centerY = y(camera.target.latitude) * worldSize;
		this.width = width;
		this.height = height;
	}

	/** Mercator x of a longitude, 0..1 across the world. */
	static double x(double longitude) {
		return (longitude + 180) / 360;
	}

	/** Mercator y of a latitude, 0 at the top of the world and 1 at the bottom. */
	static double y(double latitude) {
		double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	public Point toScreenLocation(LatLng p) {
		return new Point((int) Math.round(x(p.longitude) * worldSize - centerX + width / 2.0),
				(int) Math.round(y(p.latitude) * worldSize - centerY + height / 2.0));
	}

	public LatLng fromScreenLocation(Point p) {
		double mx = (p.x - width / 2.0 + centerX) / worldSize;
		double my = (p.y - height / 2.0 + centerY) / worldSize;
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my)))), mx * 360 - 180);
	}
}
