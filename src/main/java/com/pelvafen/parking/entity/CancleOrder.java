/*
 * Response type for cancelOrder that adds one string count to the base code and message.
 */
package com.pelvafen.parking.entity;

import com.google.gson.annotations.SerializedName;

public class CancleOrder extends BaseJsonEntity<CancleOrder> {

	/**
	 * The num key of the reply is stored here, and after json2Entity an empty value arrives as
	 * null.
	 */
	@SerializedName("num")
	private String unpayNum;

	public String getUnpayNum() {
		return unpayNum;
	}

	public void setUnpayNum(String unpayNum) {
		this.unpayNum = unpayNum;
	}

	@Override
	public String getUrl() {
		return "http://parking-api.example:8080/ctict/services/AppService/cancelOrder";
	}

	@Override
	public int getCacheTime() {
		return 0;
	}

}
