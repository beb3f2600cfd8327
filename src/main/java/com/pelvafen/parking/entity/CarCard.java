/*
 * Holds a car number and type with a default flag. It extends BaseJsonEntity but gives no
 * endpoint, so it is used only as a data holder.
 */
package com.pelvafen.parking.entity;

import com.google.gson.annotations.SerializedName;

public class CarCard extends BaseJsonEntity<CarCard> {

	@SerializedName("carNum")
	private String carNum;

	@SerializedName("carType")
	private String carType;

	/**
	 * The JSON key is default, which is a Java keyword, so the field is named isDefault and stays
	 * a string.
	 */
	@SerializedName("default")
	private String isDefault;

	/**
	 * Sets only the number and type. isDefault, code and message keep their defaults until set.
	 */
	public CarCard(String carNum, String carType) {
		super();
		this.carNum = carNum;
		this.carType = carType;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}

	public String getCarNum() {
		return carNum;
	}

	public void setCarNum(String carNum) {
		this.carNum = carNum;
	}

	public String getCarType() {
		return carType;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	/**
	 * It returns no endpoint, unlike its sibling response types.
	 */
	@Override
	public String getUrl() {
		return null;
	}

	@Override
	public int getCacheTime() {
		return 0;
	}

}
