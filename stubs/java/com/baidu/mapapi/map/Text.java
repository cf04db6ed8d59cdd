package com.baidu.mapapi.map;

import android.graphics.Typeface;

/**
 * Stand-in for the Baidu map SDK's text label: a text on a coloured box at a map point.
 */
public class Text extends Overlay {
	String text = "";
	int fontSize = 12;
	int fontColor;
	int bgColor;
	Typeface typeface;
}
