/*
 * Response type for addCarNo that adds no fields, so only the base code and message are parsed.
 */
package com.pelvafen.parking.entity;

public class AddCarNo extends BaseJsonEntity<AddCarNo> {

	@Override
	public String getUrl() {
		return "http://parking-api.example:8080/ctict/services/AppService/addCarNo";
	}

	@Override
	public int getCacheTime() {
		return 0;
	}

}
