/*
 * Declares no fields of its own, only the saveShare endpoint and a cache time of 0.
 */
package com.pelvafen.parking.entity;

public class SaveShare extends BaseJsonEntity<SaveShare> {
	
	@Override
	public String getUrl() {
		return "http://parking-api.example:8080/ctict/services/AppService/saveShare";
	}
	
	@Override
	public int getCacheTime() {
		return 0;
	}

}
