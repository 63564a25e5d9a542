// Stand-in for the AMap SDK's AMap: the map controller of a MapView. It draws nothing: markers, polylines, camera,
// info window, UI settings and listeners are plain objects, and the app's listeners are called as the map would call
// them (map loaded, marker/map click and touch from the MapView, camera change after moveCamera/animateCamera,
// the info-window adapter on showInfoWindow).
package com.amap.api.maps;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

public final class AMap {
	public static final int LOCATION_TYPE_LOCATE = 1;
	static final float MIN_ZOOM = 3, MAX_ZOOM = 20;
	/** How far (pixels) from a marker's point a tap still hits the marker. */
	private static final int HIT_RADIUS = 48;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final MapView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition(new LatLng(39.908823, 116.397470), 10, 0, 0);
	private Marker infoWindowMarker;
	private View infoWindowView;
	MyLocationStyle myLocationStyle;
	boolean myLocationEnabled, trafficEnabled;
	int myLocationType = LOCATION_TYPE_LOCATE;

	private OnMarkerClickListener markerClickListener;
	private OnMapLoadedListener mapLoadedListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private OnCameraChangeListener cameraChangeListener;
	private OnMapClickListener mapClickListener;
	private OnMapTouchListener mapTouchListener;

	AMap(MapView view) {
		this.view = view;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener l) {
		markerClickListener = l;
	}

	public void setOnMapLoadedListener(OnMapLoadedListener l) {
		mapLoadedListener = l;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener l) {
		infoWindowClickListener = l;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener l) {
		cameraChangeListener = l;
	}

	public void setOnMapClickListener(OnMapClickListener l) {
		mapClickListener = l;
	}

	public void setOnMapTouchListener(OnMapTouchListener l) {
		mapTouchListener = l;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationType(int type) {
		myLocationType = type;
	}

	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Projection getProjection() {
		return new Projection(camera, viewWidth(), viewHeight());
	}

	/** Metres per screen pixel at the camera target's latitude and zoom. */
	public float getScalePerPixel() {
		return (float) (2 * Math.PI * AMapUtils.EARTH_RADIUS * Math.cos(Math.toRadians(camera.target.latitude))
				/ (256 * Math.pow(2, camera.zoom)));
	}

	public void moveCamera(CameraUpdate update) {
		animateCamera(update, 0, null);
	}

	public void animateCamera(CameraUpdate update) {
		animateCamera(update, 0, null);
	}

	/** The camera takes its new place at once; the listeners hear of it on the main looper. */
	public void animateCamera(CameraUpdate update, long durationMs, final CancelableCallback callback) {
		CameraPosition c = update.apply(camera, this);
		final CameraPosition moved = new CameraPosition(c.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, c.zoom)), c.tilt, c.bearing);
		camera = moved;
		handler.post(new Runnable() {
			public void run() {
				if (cameraChangeListener != null) {
					cameraChangeListener.onCameraChange(moved);
					cameraChangeListener.onCameraChangeFinish(moved);
				}
				if (callback != null) {
					callback.onFinish();
				}
			}
		});
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, markers, options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline line = new Polyline(polylines, options);
		polylines.add(line);
		return line;
	}

	/** The markers on the map, in drawing order (topmost last). */
	public List<Marker> getMapScreenMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public void clear() {
		showInfoWindow(null);
		markers.clear();
		polylines.clear();
	}

	/**
	 * Not SDK API: used by the stand-in's Marker. Shows the info window of marker (null hides it), built by the
	 * adapter's getInfoWindow, else getInfoContents, else a text of title and snippet; a marker with neither title
	 * nor snippet shows none.
	 */
	public void showInfoWindow(final Marker marker) {
		if (infoWindowView != null) {
			view.removeView(infoWindowView);
		}
		infoWindowMarker = null;
		infoWindowView = null;
		if (marker == null || (marker.getTitle() == null && marker.getSnippet() == null)) {
			return;
		}
		infoWindowMarker = marker;
		View v = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
		if (v == null && infoWindowAdapter != null) {
			v = infoWindowAdapter.getInfoContents(marker);
		}
		if (v == null) {
			TextView text = new TextView(view.getContext());
			text.setText(marker.getSnippet() == null ? marker.getTitle()
					: marker.getTitle() == null ? marker.getSnippet() : marker.getTitle() + "\n" + marker.getSnippet());
			v = text;
		}
		if (v.getParent() instanceof ViewGroup) {
			((ViewGroup) v.getParent()).removeView(v);
		}
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clicked) {
				if (infoWindowClickListener != null) {
					infoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		// placed above the marker's point
		v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		Point p = getProjection().toScreenLocation(marker.getPosition());
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = Math.max(0, p.x - v.getMeasuredWidth() / 2);
		lp.topMargin = Math.max(0, p.y - v.getMeasuredHeight() - HIT_RADIUS);
		infoWindowView = v;
		view.addView(v, lp);
	}

	/** Not SDK API: used by the stand-in's Marker. */
	public Marker getInfoWindowMarker() {
		return infoWindowMarker;
	}

	void loaded() {
		if (mapLoadedListener != null) {
			mapLoadedListener.onMapLoaded();
		}
	}

	void touched(MotionEvent event) {
		if (mapTouchListener != null) {
			mapTouchListener.onTouch(event);
		}
	}

	/** A tap at (x, y): the topmost visible marker near it is clicked (its info window shows unless the listener
	 * handles the click), otherwise the map is clicked there. */
	void tapped(int x, int y) {
		Projection projection = getProjection();
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker m = markers.get(i);
			Point p = projection.toScreenLocation(m.getPosition());
			if (m.isVisible() && Math.hypot(p.x - x, p.y - y) <= HIT_RADIUS) {
				if (markerClickListener == null || !markerClickListener.onMarkerClick(m)) {
					m.showInfoWindow();
				}
				return;
			}
		}
		if (mapClickListener != null) {
			mapClickListener.onMapClick(projection.fromScreenLocation(new Point(x, y)));
		}
	}

	/** The map's size in pixels; before layout, the screen's. */
	int viewWidth() {
		return view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
	}

	int viewHeight() {
		return view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
	}
}
