package com.baidu.mapapi.map;

import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's map controller, a map renderer: it keeps the map status, the
 * overlays, the info window and the own location, and its MapView draws them.
 */
public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView view;
	private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
	final List<Overlay> overlays = new ArrayList<Overlay>();
	InfoWindow infoWindow;
	private MyLocationData locationData;
	private OnMapStatusChangeListener statusListener;
	OnMapTouchListener touchListener;
	OnMarkerClickListener markerListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (statusListener != null)
			statusListener.onMapStatusChangeStart(status);
		status = update.applyTo(status);
		if (statusListener != null) {
			statusListener.onMapStatusChange(status);
			statusListener.onMapStatusChangeFinish(status);
		}
		view.requestLayout();
		view.invalidate();
	}

	public void animateMapStatus(MapStatusUpdate update) {
		// Applies at once with no animation, unlike the Baidu SDK, which animates the change.
		setMapStatus(update);
	}

	public Projection getProjection() {
		return new Projection(status, view.getWidth(), view.getHeight());
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.create();
		overlays.add(overlay);
		view.invalidate();
		return overlay;
	}

	public void clear() {
		overlays.clear();
		hideInfoWindow();
		view.invalidate();
	}

	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		infoWindow = window;
		view.addView(window.view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void hideInfoWindow() {
		if (infoWindow != null) {
			view.removeView(infoWindow.view);
			infoWindow = null;
		}
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
	}

	/**
	 * Ignored here. In the Baidu SDK this turns the own-location layer on or off.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	/**
	 * Ignored here, unlike the Baidu SDK, where it switches the map type.
	 */
	public void setMapType(int type) {
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		touchListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerListener = listener;
	}
}
