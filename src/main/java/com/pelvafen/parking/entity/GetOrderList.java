/*
 * Paged order list reply with an unpaid count. Unlike the car-wash list, the counts arrive as
 * strings.
 */
package com.pelvafen.parking.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetOrderList extends BaseJsonEntity<GetOrderList> {

	private String unpaidCount;
	private String totalPage;
	/**
	 * Gson fills this field from the JSON key "orderList".
	 */
	@SerializedName("orderList")
	private List<OrdersEntity> ordersEntityList;

	public String getUnpaidCount() {
		return unpaidCount;
	}

	public String getTotalPage() {
		return totalPage;
	}

	public List<OrdersEntity> getOrdersEntityList() {
		return ordersEntityList;
	}

	@Override
	public String getUrl() {
		return "http://api.example:8080/ctict/services/AppService/getOrderList";
	}

	@Override
	public int getCacheTime() {
		return 0;
	}

}
