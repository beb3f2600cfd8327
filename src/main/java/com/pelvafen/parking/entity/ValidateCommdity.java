/*
 * Declares no fields of its own, only the validateCommdity endpoint and a cache time of 0.
 */
package com.pelvafen.parking.entity;

//通过线下商户扫顾客生成的二维码，然后验证顾客购买的商品(判断商品是否可用)
public class ValidateCommdity extends BaseJsonEntity<ValidateCommdity> {
	
	@Override
	public String getUrl() {
		return "http://parking-api.example:8080/ctict/services/AppService/validateCommdity";
	}
	
	@Override
	public int getCacheTime() {
		return 0;
	}

}
