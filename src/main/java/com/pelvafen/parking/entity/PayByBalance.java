/*
 * Describes the payByBalance call for BaseJsonEntity and holds what Gson reads back: the yhspbh
 * code and a list of VouCodes entries. getUrl names the endpoint, and getCacheTime returns 0.
 */
package com.pelvafen.parking.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PayByBalance extends BaseJsonEntity<PayByBalance> {

	@SerializedName("yhspbh")
	private String yhspbh;//商品编号
	
	@SerializedName("VouCodes")
	private List<VouCodes> vouCodes;

	public String getYhspbh() {
		return yhspbh;
	}

	public void setYhspbh(String yhspbh) {
		this.yhspbh = yhspbh;
	}

	public List<VouCodes> getVouCodes() {
		return vouCodes;
	}

	public void setVouCodes(List<VouCodes> vouCodes) {
		this.vouCodes = vouCodes;
	}

	@Override
	public String getUrl() {
		return "http://parking-api.example:8080/ctict/services/AppService/payByBalance";
	}

	@Override
	public int getCacheTime() {
		return 0;
	}
	
	/**
	 * Has no SerializedName tags, so Gson matches JSON keys to the field names dhqbh and yzzt
	 * exactly. Its two fields are the same as those of SpyzmEntity.
	 */
	public class VouCodes implements Serializable {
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
	
}
