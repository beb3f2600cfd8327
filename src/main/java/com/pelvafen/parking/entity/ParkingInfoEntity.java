/*
 * Adds to ParkingEntity the hasFavorite value that Gson reads from the reply. It is an int, so an
 * absent key leaves it at 0.
 */
package com.pelvafen.parking.entity;

import com.google.gson.annotations.SerializedName;

public class ParkingInfoEntity extends ParkingEntity {

	@SerializedName("hasFavorite")
	private int hasFavorite;
	
	/**
	 * 是否是收藏商家 1 ：已收藏
	 */
	public int getHasFavorite() {
		return hasFavorite;
	}

	/**
	 * 设置收藏标志
	 */
	public void setHasFavorite(int hasFavorite) {
		this.hasFavorite = hasFavorite;
	}
	
}
