/*
 * Holds one item of the paged list in GetActiveBroadcast, which Gson fills from the EBList array
 * of that response. It has plain string fields with getters and setters and no logic of its own.
 */
package com.pelvafen.parking.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ActiveBDEntity implements Serializable {
	/**
	 * The JSON keys use an EB prefix while the Java names use BD, so a key can change only by
	 * editing these annotations.
	 */
	@SerializedName("EBId")
	private String BDId;

	@SerializedName("EBTitle")
	private String BDTitle;

	@SerializedName("EBUrl")
	private String BDUrl;

	/**
	 * This field keeps the JSON spelling of its key.
	 */
	@SerializedName("EBImageUrl")
	private String EBImageUrl;

	/**
	 * The EBOutline key lands here and is read through getBDSummary.
	 */
	@SerializedName("EBOutline")
	private String BDSummary;

	@SerializedName("EBTime")
	private String BDTime;

	public String getBDId() {
		return BDId;
	}

	public void setBDId(String BDId) {
		this.BDId = BDId;
	}

	public String getBDTitle() {
		return BDTitle;
	}

	public void setBDTitle(String BDTitle) {
		this.BDTitle = BDTitle;
	}

	public String getBDUrl() {
		return BDUrl;
	}

	public void setBDUrl(String BDUrl) {
		this.BDUrl = BDUrl;
	}

	public String getEBImageUrl() {
		return EBImageUrl;
	}

	public void setEBImageUrl(String EBImageUrl) {
		this.EBImageUrl = EBImageUrl;
	}

	public String getBDSummary() {
		return BDSummary;
	}

	public void setBDSummary(String BDSummary) {
		this.BDSummary = BDSummary;
	}

	public String getBDTime() {
		return BDTime;
	}

	public void setBDTime(String BDTime) {
		this.BDTime = BDTime;
	}

}
