/*
 * Same shape as the commodity QR entity, but it fetches a coupon's qrCode from its own endpoint.
 */
package com.pelvafen.parking.entity;

public class GetCouponQRCode extends BaseJsonEntity<GetCouponQRCode> {

	private String qrCode;

	public String getQrCode() {
		return qrCode;
	}

	@Override
	public String getUrl() {
		return "http://api.example:8080/ctict/services/AppService/getCouponQRCode";
	}

	@Override
	public int getCacheTime() {
		return 0;
	}

}
