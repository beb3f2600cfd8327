/*
 * Declares no fields of its own, only the validateCoupon endpoint and a cache time of 0.
 */
package com.pelvafen.parking.entity;

//通过线下商户扫顾客生成的二维码，然后验证顾客购买的商品(判断代金劵是否有效)
public class ValidateCoupon extends BaseJsonEntity<ValidateCoupon> {
	
	@Override
	public String getUrl() {
		return "http://parking-api.example:8080/ctict/services/AppService/validateCoupon";
	}
	
	@Override
	public int getCacheTime() {
		return 0;
	}

}
