/*
 * Declares no fields, only the verificateSecurity endpoint and a cache time of 0.
 */
package com.pelvafen.parking.entity;

public class VerificateSecurity extends BaseJsonEntity<VerificateSecurity> {
	
	@Override
	public String getUrl() {
		return "http://parking-api.example:8080/ctict/services/AppService/verificateSecurity";
	}
	
	@Override
	public int getCacheTime() {
		return 0;
	}

}
