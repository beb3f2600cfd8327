/*
 * Response type for getActiveBroadcast. It carries one page of ActiveBDEntity items plus the
 * current and total page numbers.
 */
package com.pelvafen.parking.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetActiveBroadcast extends BaseJsonEntity<GetActiveBroadcast> {
	/**
	 * pageCurrent and totalPage are ints, so a missing key leaves 0.
	 */
	@SerializedName("pageCurrent")
	private int currentPage;

	@SerializedName("totalPage")
	private int totalPage;

	/**
	 * The EBList key has an uppercase prefix that must match exactly. The list is null when the
	 * key is absent.
	 */
	@SerializedName("EBList")
	private List<ActiveBDEntity> activeBDEntityList;

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public List<ActiveBDEntity> getActiveBDEntityList() {
		return activeBDEntityList;
	}

	public void setActiveBDEntityList(List<ActiveBDEntity> activeBDEntityList) {
		this.activeBDEntityList = activeBDEntityList;
	}

	@Override
	public String getUrl() {

		return "http://parking-api.example:8080/ctict/services/AppService/getActiveBroadcast";
	}

	@Override
	public int getCacheTime() {
		return 0;
	}

}
