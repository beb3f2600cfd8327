/*
 * Holds one recharge record as strings, either filled by Gson from recharge keys or built by hand
 * through the constructor. It has no logic beyond the accessors.
 */
package com.pelvafen.parking.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BalaceDetailEntity implements Serializable{
	/**
	 * The only constructor. Its arguments follow field order: id, title, time, balance, detail.
	 * Because no no-argument constructor is declared, code that needs one must add it.
	 */
	public BalaceDetailEntity(String balanceDeatilId, String reChargeTitle,
			String reChargeTime, String reChargeBalace, String reChargeDetail) {
		this.balanceDeatilId = balanceDeatilId;
		this.reChargeTitle = reChargeTitle;
		this.reChargeTime = reChargeTime;
		this.reChargeBalace = reChargeBalace;
		this.reChargeDetail = reChargeDetail;
	}

	/**
	 * The rechargeId key is stored under the balanceDeatilId name.
	 */
	@SerializedName("rechargeId")
	private String balanceDeatilId;
	@SerializedName("rechargeTitle")
	private String reChargeTitle;

	@SerializedName("rechargeTime")
	private String reChargeTime;

	/**
	 * The key is spelled rechargeBalace, and the server's key must match that spelling exactly.
	 */
	@SerializedName("rechargeBalace")
	private String reChargeBalace;

	/**
	 * This field holds the rechargeMoney amount, not a free-text detail, despite its name.
	 */
	@SerializedName("rechargeMoney")
	private String reChargeDetail;

	public String getBalanceDeatilId() {
		return balanceDeatilId;
	}

	public void setBalanceDeatilId(String balanceDeatilId) {
		this.balanceDeatilId = balanceDeatilId;
	}

	public String getReChargeTitle() {
		return reChargeTitle;
	}

	public void setReChargeTitle(String reChargeTitle) {
		this.reChargeTitle = reChargeTitle;
	}

	public String getReChargeTime() {
		return reChargeTime;
	}

	public void setReChargeTime(String reChargeTime) {
		this.reChargeTime = reChargeTime;
	}

	public String getReChargeBalace() {
		return reChargeBalace;
	}

	public void setReChargeBalace(String reChargeBalace) {
		this.reChargeBalace = reChargeBalace;
	}

	public String getReChargeDetail() {
		return reChargeDetail;
	}

	public void setReChargeDetail(String reChargeDetail) {
		this.reChargeDetail = reChargeDetail;
	}

}
