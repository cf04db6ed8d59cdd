package com.baidu.mapapi.map;

import android.graphics.Typeface;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's label description. The label is drawn centred below its point
 * whatever the alignment.
 */
public class TextOptions extends OverlayOptions {
	private final Text label = new Text();

	public TextOptions align(int alignX, int alignY) {
		return this;
	}

	public TextOptions position(LatLng position) {
		label.position = position;
		return this;
	}

	public TextOptions text(String text) {
		label.text = text;
		return this;
	}

	public TextOptions zIndex(int zIndex) {
		label.zIndex = zIndex;
		return this;
	}

	public TextOptions fontSize(int fontSize) {
		label.fontSize = fontSize;
		return this;
	}

	public TextOptions typeface(Typeface typeface) {
		label.typeface = typeface;
		return this;
	}

	public TextOptions fontColor(int color) {
		label.fontColor = color;
		return this;
	}

	public TextOptions bgColor(int color) {
		label.bgColor = color;
		return this;
	}

	@Override
	Overlay create() {
		// Every call returns this one label, so options added twice share one overlay, whereas the
		// Baidu SDK makes a new Text each time.
		return label;
	}
}
