/*
 * Pairs a dhqbh code with a yzzt status. With no SerializedName tags, Gson matches these field
 * names to JSON keys directly.
 */
package com.pelvafen.parking.entity;

import java.io.Serializable;

public class SpyzmEntity implements Serializable {
	
	private String dhqbh;
	private String yzzt;
	
	public String getDhqbh() {
		return dhqbh;
	}
	public void setDhqbh(String dhqbh) {
		this.dhqbh = dhqbh;
	}
	public String getYzzt() {
		return yzzt;
	}
	public void setYzzt(String yzzt) {
		this.yzzt = yzzt;
	}
	
}
