package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's marker: an icon at a map point.
 */
public class Marker extends Overlay {
	BitmapDescriptor icon;
}
