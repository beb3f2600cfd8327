// Stand-in for the Baidu search SDK (no map server here): the point a geocoding found.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class GeoCodeResult {

	private final LatLng location;

	GeoCodeResult(LatLng location) {
		this.location = location;
	}

	/** null when nothing matched. */
	public LatLng getLocation() {
		return location;
	}
}
