/*
 * Paged car-wash list reply, uncached: the current page number, the page total and the merchants
 * on this page.
 */
package com.pelvafen.parking.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetCarWashList extends BaseJsonEntity<GetCarWashList> {

	private int pageCurrent;
	private int totalPage;
	/**
	 * Gson fills this field from the JSON key "merchantList", so the Java name can differ.
	 */
	@SerializedName("merchantList")
	private List<MerchantEntity> merchantEntityList;

	public int getPageCurrent() {
		return pageCurrent;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public List<MerchantEntity> getMerchantEntityList() {
		return merchantEntityList;
	}

	@Override
	public String getUrl() {
		return "http://api.example:8080/ctict/services/AppService/getCarWashList";
	}

	@Override
	public int getCacheTime() {
		return 0;
	}

}
