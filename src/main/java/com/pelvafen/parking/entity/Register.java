/*
 * Declares no fields, only the register endpoint and a cache time of 0.
 */
package com.pelvafen.parking.entity;

public class Register extends BaseJsonEntity<Register> {
	
	@Override
	public String getUrl() {
		return "http://parking-api.example:8080/ctict/services/AppService/register";
	}
	
	@Override
	public int getCacheTime() {
		return 0;
	}

}
