// Stand-in for the Baidu map SDK (no map engine here): a thing put on the map, with the app's extra data.
package com.baidu.mapapi.map;

import android.os.Bundle;

public class Overlay {

	private final Bundle extraInfo;

	Overlay(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}
}
