/*
 * Declares no fields of its own, only the requestValidateCommdity endpoint and a cache time of 0.
 */
package com.pelvafen.parking.entity;

//点击线下支付的时候(判断商品是否可用)
public class RequestValidateCommdity extends BaseJsonEntity<RequestValidateCommdity> {
	
	@Override
	public String getUrl() {
		return "http://parking-api.example:8080/ctict/services/AppService/requestValidateCommdity";
	}
	
	@Override
	public int getCacheTime() {
		return 0;
	}

}
