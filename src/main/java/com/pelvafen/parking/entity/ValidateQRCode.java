/*
 * Declares no fields of its own, only the validateQRCode endpoint and a cache time of 0.
 */
package com.pelvafen.parking.entity;

//通过线下商户扫顾客生成的二维码，然后验证顾客购买的商品(判断该二维码是否有效)
public class ValidateQRCode extends BaseJsonEntity<ValidateQRCode> {
	
	@Override
	public String getUrl() {
		return "http://parking-api.example:8080/ctict/services/AppService/validateQRCode";
	}
	
	@Override
	public int getCacheTime() {
		return 0;
	}
	
}
