/*
 * Response type for createOrder whose payload is one nested object under the order key.
 */
package com.pelvafen.parking.entity;

import com.google.gson.annotations.SerializedName;

public class CreateOrder extends BaseJsonEntity<CreateOrder> {
	
	/**
	 * Gson builds this from the nested order object. It stays null if the key is missing or its
	 * value was "".
	 */
	@SerializedName("order")
	private OrdersEntity order;

	public OrdersEntity getOrder() {
		return order;
	}

	public void setOrder(OrdersEntity order) {
		this.order = order;
	}
	
	@Override
	public String getUrl() {
		return "http://parking-api.example:8080/ctict/services/AppService/createOrder";
	}

	@Override
	public int getCacheTime() {
		return 0;
	}
}
