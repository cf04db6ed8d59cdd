package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's own-location display settings; the stand-in map keeps the
 * own location without drawing it.
 */
public class MyLocationConfiguration {
	public enum LocationMode {
		NORMAL
	}

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection,
			BitmapDescriptor customMarker) {
	}
}
