/*
 * Response type for checkVersion that holds two boolean flags and two strings from the reply, with
 * a cache time of 0.
 */
package com.pelvafen.parking.entity;

import com.google.gson.annotations.SerializedName;

public class CheckVersion extends BaseJsonEntity<CheckVersion> {
	
	/**
	 * The field sfgx is read from the JSON key sfzx and exposed as getSfgx, so the key and the
	 * Java name differ.
	 */
	@SerializedName("sfzx")
	private boolean sfgx;
	
	/**
	 * When the key is absent or "" has been turned into null, this boolean stays false.
	 */
	@SerializedName("qzgx")
	private boolean qzgx;
	
	@SerializedName("xzlj")
	private String xzlj;

	@SerializedName("xzms")
	private String xzms;

	public boolean getSfgx() {
		return sfgx;
	}

	public void setSfgx(boolean sfgx) {
		this.sfgx = sfgx;
	}

	public boolean isQzgx() {
		return qzgx;
	}

	public void setQzgx(boolean qzgx) {
		this.qzgx = qzgx;
	}

	public String getXzlj() {
		return xzlj;
	}

	public void setXzlj(String xzlj) {
		this.xzlj = xzlj;
	}

	public String getXzms() {
		return xzms;
	}

	public void setXzms(String xzms) {
		this.xzms = xzms;
	}

	@Override
	public String getUrl() {
		return "http://parking-api.example:8080/ctict/services/AppService/checkVersion";
	}

	@Override
	public int getCacheTime() {
		return 0;
	}

}
