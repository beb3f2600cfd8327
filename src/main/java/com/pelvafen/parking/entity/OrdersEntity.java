/*
 * Holds one order record, filled by Gson from JSON keys that match the SerializedName tags. It is
 * Serializable, so a whole record can be passed or stored as one object. OrdersDetailEntity
 * extends it with detail fields, and QueryAlipayResult and QueryWePayResult each carry one as
 * their orderRecord. Every field is a plain value with a getter and setter pair and no checks.
 */
package com.pelvafen.parking.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrdersEntity implements Serializable {
	
	@SerializedName("ddbh")
	private String ddbh;//订单编号
	@SerializedName("spbh")
	private String spbh;//商品编号
	@SerializedName("sdbh")
	private String sdbh;//停车场编号
	@SerializedName("sdmc")
	private String sdmc;//停车场名称
	@SerializedName("spmc")
	private String spmc;//商品名称
	@SerializedName("ddzt")
	private String ddzt;//订单状态
	/**
	 * The price is held as a double, so sums can show binary rounding: 0.1 + 0.2 yields
	 * 0.30000000000000004. Format amounts before showing them.
	 */
	@SerializedName("spjg")
	private double spjg;//商品价钱
	@SerializedName("zffs")
	private String zffs;//支付方式
	/**
	 * The submission time stays as the raw string from the reply, and nothing here parses it.
	 */
	@SerializedName("tjsj")
	private String tjsj;//提交时间
	@SerializedName("sptp")
	private String sptp;
	/**
	 * When the reply omits this key, the total stays at its default of 0.0, as spjg does.
	 */
	@SerializedName("zje")
	private double zje;//总金额
	@SerializedName("spyxq")
	private String spyxq;//商品有效期
	/**
	 * The quantity is an int that stays 0 when the key is absent.
	 */
	@SerializedName("spsl")
	private int spsl;
	
	public String getDdbh() {
		return ddbh;
	}
	public void setDdbh(String ddbh) {
		this.ddbh = ddbh;
	}
	public String getSpbh() {
		return spbh;
	}
	public void setSpbh(String spbh) {
		this.spbh = spbh;
	}
	public String getSdbh() {
		return sdbh;
	}
	public void setSdbh(String sdbh) {
		this.sdbh = sdbh;
	}
	public String getSdmc() {
		return sdmc;
	}
	public void setSdmc(String sdmc) {
		this.sdmc = sdmc;
	}
	public String getSpmc() {
		return spmc;
	}
	public void setSpmc(String spmc) {
		this.spmc = spmc;
	}
	public double getSpjg() {
		return spjg;
	}
	public void setSpjg(double spjg) {
		this.spjg = spjg;
	}
	public String getZffs() {
		return zffs;
	}
	public void setZffs(String zffs) {
		this.zffs = zffs;
	}
	public String getTjsj() {
		return tjsj;
	}
	public void setTjsj(String tjsj) {
		this.tjsj = tjsj;
	}
	public String getSptp() {
		return sptp;
	}
	public void setSptp(String sptp) {
		this.sptp = sptp;
	}
	public String getDdzt() {
		return ddzt;
	}
	public void setDdzt(String ddzt) {
		this.ddzt = ddzt;
	}
	public double getZje() {
		return zje;
	}
	public void setZje(double zje) {
		this.zje = zje;
	}
	public String getSpyxq() {
		return spyxq;
	}
	public void setSpyxq(String spyxq) {
		this.spyxq = spyxq;
	}
	public int getSpsl() {
		return spsl;
	}
	public void setSpsl(int spsl) {
		this.spsl = spsl;
	}

}
