/*
 * Holds one commodity record and is Serializable, so it can be passed whole between components.
 * GetCommdityDetail fills a list of these from its commodityList key. It has no logic beyond the
 * accessors.
 */
package com.pelvafen.parking.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommodityEntity implements Serializable{
	@SerializedName("spbh")
	private String spbh;

	@SerializedName("sfyh")
	private String sfyh;

	@SerializedName("xflx")
	private String xflx;

	@SerializedName("spmc")
	private String spmc;

	/**
	 * This count is an int here, while GetCommdityList.Commodity and the detail type keep sycs as
	 * a string. A non-numeric value makes Gson throw, and json2Entity reports that as
	 * JsonServerException.
	 */
	@SerializedName("sycs")
	private int sycs;

	@SerializedName("syqx")
	private String syqx;

	@SerializedName("spms")
	private String spms;

	/**
	 * The price is held as a double, so a value such as 12.5 is kept exactly. An empty value,
	 * after json2Entity turns it into null, leaves this at 0.
	 */
	@SerializedName("spjg")
	private double spjg;

	@SerializedName("sptp")
	private String sptp;

	/**
	 * xsl is an int here, while GetCommdityList.Commodity reads the same key as a string.
	 */
	@SerializedName("xsl")
	private int xsl;

	public String getSpbh() {
		return spbh;
	}

	public void setSpbh(String spbh) {
		this.spbh = spbh;
	}

	public String getXflx() {
		return xflx;
	}

	public void setXflx(String xflx) {
		this.xflx = xflx;
	}

	public String getSpmc() {
		return spmc;
	}

	public void setSpmc(String spmc) {
		this.spmc = spmc;
	}

	public int getSycs() {
		return sycs;
	}

	public void setSycs(int sycs) {
		this.sycs = sycs;
	}

	public String getSyqx() {
		return syqx;
	}

	public void setSyqx(String syqx) {
		this.syqx = syqx;
	}

	public String getSpms() {
		return spms;
	}

	public void setSpms(String spms) {
		this.spms = spms;
	}

	public double getSpjg() {
		return spjg;
	}

	public void setSpjg(double spjg) {
		this.spjg = spjg;
	}

	public String getSptp() {
		return sptp;
	}

	public void setSptp(String sptp) {
		this.sptp = sptp;
	}

	public int getXsl() {
		return xsl;
	}

	public void setXsl(int xsl) {
		this.xsl = xsl;
	}

	public String getSfyh() {
		return sfyh;
	}

	public void setSfyh(String sfyh) {
		this.sfyh = sfyh;
	}

}
