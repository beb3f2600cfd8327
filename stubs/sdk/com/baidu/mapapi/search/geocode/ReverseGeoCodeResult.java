// Stand-in for the Baidu search SDK (no map server here): the address a reverse geocoding found.
package com.baidu.mapapi.search.geocode;

public class ReverseGeoCodeResult {

	private final String address;

	ReverseGeoCodeResult(String address) {
		this.address = address;
	}

	/** city + district + street, or null when no known place is near. */
	public String getAddress() {
		return address;
	}
}
