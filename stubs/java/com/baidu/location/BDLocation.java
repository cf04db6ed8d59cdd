package com.baidu.location;

import android.location.Location;

/**
 * Stand-in for the Baidu location SDK's fix: the coordinates of an Android location fix, passed
 * on unchanged, and its accuracy as the radius.
 */
public class BDLocation {
	private final Location location;

	BDLocation(Location location) {
		this.location = location;
	}

	public double getLatitude() {
		// Unlike the Baidu SDK, there is no conversion to the requested coordinate type.
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	public float getRadius() {
		return location.getAccuracy();
	}
}
