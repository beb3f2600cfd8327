/*
 * Names the queryAlipayResult endpoint with a cache time of 0. It carries the order record that
 * Gson reads from the reply, which stays null when the reply has no orderRecord key.
 */
package com.pelvafen.parking.entity;

import com.google.gson.annotations.SerializedName;

public class QueryAlipayResult extends BaseJsonEntity<QueryAlipayResult> {

	@SerializedName("orderRecord")
	private OrdersEntity orderRecord;//订单记录

	public OrdersEntity getOrderRecord() {
		return orderRecord;
	}

	public void setOrderRecord(OrdersEntity orderRecord) {
		this.orderRecord = orderRecord;
	}

	@Override
	public String getUrl() {
		return "http://parking-api.example:8080/ctict/services/AppService/queryAlipayResult";
	}

	@Override
	public int getCacheTime() {
		return 0;
	}

}
