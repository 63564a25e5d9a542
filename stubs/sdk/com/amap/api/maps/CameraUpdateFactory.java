// Stand-in for the AMap SDK's CameraUpdateFactory: camera changes computed for real (fit-bounds uses Web Mercator).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
	public static CameraUpdate changeLatLng(final LatLng target) {
		return new CameraUpdate() {
			CameraPosition apply(CameraPosition c, AMap map) {
				return new CameraPosition(target, c.zoom, c.tilt, c.bearing);
			}
		};
	}

	public static CameraUpdate newCameraPosition(final CameraPosition position) {
		return new CameraUpdate() {
			CameraPosition apply(CameraPosition c, AMap map) {
				return position;
			}
		};
	}

	public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
		return new CameraUpdate() {
			CameraPosition apply(CameraPosition c, AMap map) {
				return new CameraPosition(target, zoom, c.tilt, c.bearing);
			}
		};
	}

	public static CameraUpdate zoomTo(final float zoom) {
		return new CameraUpdate() {
			CameraPosition apply(CameraPosition c, AMap map) {
				return new CameraPosition(c.target, zoom, c.tilt, c.bearing);
			}
		};
	}

	public static CameraUpdate zoomIn() {
		return zoomBy(1);
	}

	public static CameraUpdate zoomOut() {
		return zoomBy(-1);
	}

	private static CameraUpdate zoomBy(final float amount) {
		return new CameraUpdate() {
			CameraPosition apply(CameraPosition c, AMap map) {
				return new CameraPosition(c.target, c.zoom + amount, c.tilt, c.bearing);
			}
		};
	}

	/** Centre of the bounds, at the largest zoom where the bounds fit in the map view less padding on each side. */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return new CameraUpdate() {
			CameraPosition apply(CameraPosition c, AMap map) {
				LatLng center = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
						(bounds.southwest.longitude + bounds.northeast.longitude) / 2);
				int w = map.viewWidth(), h = map.viewHeight();
				if (w > 2 * padding && h > 2 * padding) {
					w -= 2 * padding;
					h -= 2 * padding;
				}
				// spans in pixels at zoom 0, measured from the centre so the whole box fits around it
				double cy = Projection.y(center.latitude);
				double spanX = 256 * (Projection.x(bounds.northeast.longitude) - Projection.x(bounds.southwest.longitude));
				double spanY = 256 * 2 * Math.max(cy - Projection.y(bounds.northeast.latitude),
						Projection.y(bounds.southwest.latitude) - cy);
				double zoom = AMap.MAX_ZOOM;
				if (spanX > 0) {
					zoom = Math.min(zoom, Math.log(w / spanX) / Math.log(2));
				}
				if (spanY > 0) {
					zoom = Math.min(zoom, Math.log(h / spanY) / Math.log(2));
				}
				return new CameraPosition(center, (float) zoom, c.tilt, c.bearing);
			}
		};
	}
}
