/*
 * Only the zoom and the centre go into the result; the Baidu SDK's projection also follows map
 * rotation and tilt, which this stub ignores.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's projection: Web Mercator, 256 * 2^zoom pixels round the
 * world, with the map's centre at the middle of the view.
 */
public class Projection {
	private final MapStatus status;
	private final int width, height;

	Projection(MapStatus status, int width, int height) {
		this.status = status;
		this.width = width;
		this.height = height;
	}

	private double world() {
		return 256 * Math.pow(2, status.zoom);
	}

	private double x(double longitude) {
		return (longitude + 180) / 360 * world();
	}

	private double y(double latitude) {
		double r = Math.toRadians(latitude);
		return (1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * world();
	}

	public Point toScreenLocation(LatLng ll) {
		return new Point((int) Math.round(x(ll.longitude) - x(status.target.longitude) + width / 2.0),
				(int) Math.round(y(ll.latitude) - y(status.target.latitude) + height / 2.0));
	}

	public LatLng fromScreenLocation(Point p) {
		double px = p.x - width / 2.0 + x(status.target.longitude);
		double py = p.y - height / 2.0 + y(status.target.latitude);
		double longitude = px / world() * 360 - 180;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * py / world()))));
		return new LatLng(latitude, longitude);
	}
}
