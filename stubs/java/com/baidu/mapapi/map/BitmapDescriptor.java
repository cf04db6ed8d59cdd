package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's marker image: it keeps the drawable id, which the MapView
 * draws.
 */
public class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
