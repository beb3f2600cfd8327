// Stand-in for the Baidu location SDK (no positioning device here): one fix as LocationClient reports it.
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final float radius;
	private final Address address;

	BDLocation(double latitude, double longitude, float radius, Address address) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy in metres. */
	public float getRadius() {
		return radius;
	}

	public String getCity() {
		return address.city;
	}

	public Address getAddress() {
		return address;
	}

	public String getAddrStr() {
		return address.city + address.district + address.street;
	}
}
