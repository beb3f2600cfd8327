// Stand-in for the Baidu map SDK (no map engine here): a view shown over the map, offset vertically.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	final View view;
	final int yOffset;

	/** Without a renderer the window is placed at the map's centre; the point is not projected. */
	public InfoWindow(View view, LatLng position, int yOffset) {
		this.view = view;
		this.yOffset = yOffset;
	}
}
