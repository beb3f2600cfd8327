/*
 * Parking lot list item with name, address, distance, coordinates, images, price and price status,
 * phone, time, total and free spaces, and sdlx. It is serializable, and there are no setters, so
 * fields are only read.
 */
package com.pelvafen.parking.entity;

import java.io.Serializable;

/**
 * 停车场/商户列表项
 */
public class ParkingEntity implements Serializable {

	private String id;
	private String name;
	private String address;
	private String distance;
	private double lat;
	private double lon;
	private String thum;
	private String pic;
	private String price;
	private String priceStatus;
	private String tel;
	private String time;
	/**
	 * totalParking and surplus are strings, so comparing or subtracting them needs parsing.
	 */
	private String totalParking;
	private String surplus;
	private String sdlx;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getDistance() {
		return distance;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public String getThum() {
		return thum;
	}

	public String getPic() {
		return pic;
	}

	public String getPrice() {
		return price;
	}

	public String getPriceStatus() {
		return priceStatus;
	}

	public String getTel() {
		return tel;
	}

	public String getTime() {
		return time;
	}

	public String getTotalParking() {
		return totalParking;
	}

	public String getSurplus() {
		return surplus;
	}

	public String getSdlx() {
		return sdlx;
	}

}
