/*
 * Extends the order record with the fields Gson fills from a detailed order reply: a text
 * description, a boolean flag, a list of SpyzmEntity items and a list of coupon strings.
 */
package com.pelvafen.parking.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrdersDetailEntity extends OrdersEntity {
	
	@SerializedName("spms")
	private String spms;//商品描述
	@SerializedName("kyzf")
	private boolean kyzf;//是否可以验证支付
	/**
	 * Each entry pairs a dhqbh code with a yzzt status; if the reply omits the key, Gson leaves
	 * the list null.
	 */
	@SerializedName("spyzm")
	private List<SpyzmEntity> spyzm;//商品验证码
	/**
	 * Coupons arrive as bare strings, unlike the structured spyzm entries.
	 */
	@SerializedName("coupon")
	private List<String> coupon;

	public String getSpms() {
		return spms;
	}

	public void setSpms(String spms) {
		this.spms = spms;
	}

	public boolean isKyzf() {
		return kyzf;
	}

	public void setKyzf(boolean kyzf) {
		this.kyzf = kyzf;
	}

	public List<SpyzmEntity> getSpyzm() {
		return spyzm;
	}

	public void setSpyzm(List<SpyzmEntity> spyzm) {
		this.spyzm = spyzm;
	}
	public List<String> getCoupon() {
		return coupon;
	}
	public void setCoupon(List<String> coupon) {
		this.coupon = coupon;
	}
	
}
