/*
 * Names the giveUserSzts service endpoint for BaseJsonEntity and gives a cache time of 0.
 */
package com.pelvafen.parking.entity;

public class GiveUserSzts extends BaseJsonEntity<GiveUserSzts> {
	
	@Override
	public String getUrl() {
		return "http://parking-api.example:8080/ctict/services/AppService/giveUserSzts";
	}
	
	@Override
	public int getCacheTime() {
		return 0;
	}

}
