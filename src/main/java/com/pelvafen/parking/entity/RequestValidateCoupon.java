/*
 * Declares no fields of its own, only the requestValidateCoupon endpoint and a cache time of 0.
 */
package com.pelvafen.parking.entity;

//点击线下支付的时候(判断代金劵是否可用)
public class RequestValidateCoupon extends BaseJsonEntity<RequestValidateCoupon> {
	
	@Override
	public String getUrl() {
		return "http://parking-api.example:8080/ctict/services/AppService/requestValidateCoupon";
	}
	
	@Override
	public int getCacheTime() {
		return 0;
	}

}
