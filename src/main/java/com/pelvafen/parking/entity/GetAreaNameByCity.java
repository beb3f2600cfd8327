/*
 * Response type for getAreaNamesByCity holding an ArrayList of AreaEntity, with a cache time of
 * 60.
 */
package com.pelvafen.parking.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetAreaNameByCity extends BaseJsonEntity<GetAreaNameByCity> {
	/**
	 * This gives the class its own serialization version, apart from the base class's value of 1.
	 */
	static final long serialVersionUID = 6855188966547620969L;

	@SerializedName("areaList")
	private ArrayList<AreaEntity> areaList;

	public ArrayList<AreaEntity> getAreaList() {
		return areaList;
	}

	public void setAreaList(ArrayList<AreaEntity> areaList) {
		this.areaList = areaList;
	}

	@Override
	public String getUrl() {
		return "http://parking-api.example:8080/ctict/services/AppService/getAreaNamesByCity";
	}

	@Override
	public int getCacheTime() {
		// This is the only non-zero cache time among these response types.
		return 60;
	}

}
