/*
 * Merchant record, such as a car wash, holding contact and address fields, map coordinates, coupon
 * texts and a commodity list. Every field is read-only except hasFavorite, which a screen can
 * change on a record it holds.
 */
package com.pelvafen.parking.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 商户(洗车店等)
 */
public class MerchantEntity implements Serializable {

	private String id;
	private String name;
	private String address;
	private String distance;
	private String time;
	private String tel;
	private String thum;
	private String pic;
	/**
	 * lat and lon are doubles, unlike the string distance, so they can serve directly as map
	 * coordinates.
	 */
	private double lat;
	private double lon;
	private String spzs;
	private List<String> coupon;
	private int hasFavorite;
	private List<CommodityEntity> commodityList;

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

	public String getTime() {
		return time;
	}

	public String getTel() {
		return tel;
	}

	public String getThum() {
		return thum;
	}

	public String getPic() {
		return pic;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public String getSpzs() {
		return spzs;
	}

	public List<String> getCoupon() {
		return coupon;
	}

	public int getHasFavorite() {
		return hasFavorite;
	}

	public void setHasFavorite(int hasFavorite) {
		this.hasFavorite = hasFavorite;
	}

	public List<CommodityEntity> getCommodityList() {
		return commodityList;
	}

}
