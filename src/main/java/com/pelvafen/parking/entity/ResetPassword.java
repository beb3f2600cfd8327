/*
 * Declares no fields of its own, only the resetPassword endpoint and a cache time of 0.
 */
package com.pelvafen.parking.entity;

public class ResetPassword extends BaseJsonEntity<ResetPassword> {
	
	@Override
	public String getUrl() {
		return "http://parking-api.example:8080/ctict/services/AppService/resetPassword";
	}
	
	@Override
	public int getCacheTime() {
		return 0;
	}

}
