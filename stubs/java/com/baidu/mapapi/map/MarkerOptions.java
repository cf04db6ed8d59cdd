package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's marker description.
 */
public class MarkerOptions extends OverlayOptions {
	private final Marker marker = new Marker();

	public MarkerOptions position(LatLng position) {
		marker.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		marker.icon = icon;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		marker.zIndex = zIndex;
		return this;
	}

	/**
	 * The title is dropped here, unlike the Baidu SDK, whose marker keeps it.
	 */
	public MarkerOptions title(String title) {
		return this;
	}

	@Override
	Overlay create() {
		return marker;
	}
}
