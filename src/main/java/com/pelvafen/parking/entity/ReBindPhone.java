/*
 * Declares no fields of its own, only the reBindPhone endpoint and a cache time of 0.
 */
package com.pelvafen.parking.entity;

public class ReBindPhone extends BaseJsonEntity<ReBindPhone> {
	
	@Override
	public String getUrl() {
		return "http://parking-api.example:8080/ctict/services/AppService/reBindPhone";
	}
	
	@Override
	public int getCacheTime() {
		return 0;
	}

}
