package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's map view, a map renderer: a plain background with each
 * marker's icon standing on its point and each label below it, the info window above its point.
 * Every touch goes to the map's touch listener, and a tap on a marker to its click listener.
 */
public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(Color.rgb(0xEA, 0xE6, 0xDC));
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * An empty body here, while the Baidu SDK's MapView needs onResume and onPause passed on from
	 * the host activity to run the map's own lifecycle.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	/**
	 * Only drops the overlays here; in the Baidu SDK, onDestroy also releases the map itself.
	 */
	public void onDestroy() {
		map.clear();
	}

	private List<Overlay> sorted() {
		List<Overlay> list = new ArrayList<Overlay>(map.overlays);
		Collections.sort(list, new Comparator<Overlay>() {
			public int compare(Overlay a, Overlay b) {
				return a.zIndex - b.zIndex;
			}
		});
		return list;
	}

	/** A marker's icon, standing on its point; null for an overlay with none. */
	private Drawable icon(Overlay o) {
		if (!(o instanceof Marker) || ((Marker) o).icon == null)
			return null;
		Drawable icon = getContext().getDrawable(((Marker) o).icon.resourceId);
		Point p = map.getProjection().toScreenLocation(o.position);
		int w = icon.getIntrinsicWidth(), h = icon.getIntrinsicHeight();
		icon.setBounds(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
		return icon;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay o : sorted()) {
			Point p = map.getProjection().toScreenLocation(o.position);
			Drawable icon = icon(o);
			if (icon != null) {
				icon.draw(canvas);
			} else if (o instanceof Text) {
				Text t = (Text) o;
				paint.setTextSize(t.fontSize);
				paint.setTypeface(t.typeface);
				float w = paint.measureText(t.text);
				paint.setColor(t.bgColor);
				canvas.drawRect(p.x - w / 2, p.y, p.x + w / 2, p.y + t.fontSize * 1.3f, paint);
				paint.setColor(t.fontColor);
				canvas.drawText(t.text, p.x - w / 2, p.y + t.fontSize, paint);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		InfoWindow window = map.infoWindow;
		if (window != null) {
			View v = window.view;
			Point p = map.getProjection().toScreenLocation(window.position);
			int x = p.x - v.getMeasuredWidth() / 2, y = p.y - window.yOffset - v.getMeasuredHeight();
			v.layout(x, y, x + v.getMeasuredWidth(), y + v.getMeasuredHeight());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (map.touchListener != null)
			map.touchListener.onTouch(event);
		if (event.getAction() == MotionEvent.ACTION_UP && map.markerListener != null) {
			List<Overlay> list = sorted();
			for (int i = list.size() - 1; i >= 0; i--) {
				Drawable icon = icon(list.get(i));
				if (icon != null && icon.getBounds().contains((int) event.getX(), (int) event.getY())) {
					map.markerListener.onMarkerClick((Marker) list.get(i));
					break;
				}
			}
		}
		return true;
	}
}
