/*
 * Reply that gives a commodity ticket's QR code as one string from its endpoint, with a cache time
 * of 0.
 */
package com.pelvafen.parking.entity;

public class GetCommdityQRCode extends BaseJsonEntity<GetCommdityQRCode> {

	private String qrCode;

	public String getQrCode() {
		return qrCode;
	}

	@Override
	public String getUrl() {
		return "http://api.example:8080/ctict/services/AppService/getCommdityQRCode";
	}

	@Override
	public int getCacheTime() {
		return 0;
	}

}
