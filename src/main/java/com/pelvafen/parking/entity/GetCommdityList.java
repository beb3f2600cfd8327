/*
 * Response type for getCommdityList. It carries one page of Commodity items plus the current and
 * total page numbers. The inner Commodity keeps most values as strings and the price as a float,
 * unlike CommodityEntity. This type does not implement Serializable, so only the outer response is
 * Serializable.
 */
package com.pelvafen.parking.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetCommdityList extends BaseJsonEntity<GetCommdityList> {
	/**
	 * Both page numbers are ints, so absent keys leave 0.
	 */
	@SerializedName("pageCurrent")
	private int pageCurrent;

	@SerializedName("totalPage")
	private int totalPage;

	/**
	 * The key CommdityList begins with an uppercase C, unlike commodityList in the detail
	 * response.
	 */
	@SerializedName("CommdityList")
	private List<Commodity> list;

	public int getPageCurrent() {
		return pageCurrent;
	}

	public void setPageCurrent(int pageCurrent) {
		this.pageCurrent = pageCurrent;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public List<Commodity> getList() {
		return list;
	}

	public void setList(List<Commodity> list) {
		this.list = list;
	}

	@Override
	public String getUrl() {
		return "http://parking-api.example:8080/ctict/services/AppService/getCommdityList";
	}

	@Override
	public int getCacheTime() {
		return 0;
	}

	/**
	 * A non-static inner class that does not implement Serializable, unlike CommodityEntity.
	 */
	public class Commodity {
		@SerializedName("spbh")
		private String spbh;

		@SerializedName("sfyh")
		private String sfyh;

		@SerializedName("xflx")
		private String xflx;

		@SerializedName("spmc")
		private String spmc;

		/**
		 * sycs and xsl are strings here, while CommodityEntity reads the same keys as ints.
		 */
		@SerializedName("sycs")
		private String sycs;

		@SerializedName("syqx")
		private String syqx;

		@SerializedName("spms")
		private String spms;

		/**
		 * The price is a float. For example, 0.1 is stored as the nearest float value, and a null
		 * value leaves 0.
		 */
		@SerializedName("spjg")
		private float spjg;

		@SerializedName("sptp")
		private String sptp;

		@SerializedName("xsl")
		private String xsl;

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

		public String getSycs() {
			return sycs;
		}

		public void setSycs(String sycs) {
			this.sycs = sycs;
		}

		public String getSyqx() {
			return syqx;
		}

		public void setSyqx(String syqx) {
			this.syqx = syqx;
		}

		public String getXsl() {
			return xsl;
		}

		public void setXsl(String xsl) {
			this.xsl = xsl;
		}

		public String getSfyh() {
			return sfyh;
		}

		public void setSfyh(String sfyh) {
			this.sfyh = sfyh;
		}

		public String getSpmc() {
			return spmc;
		}

		public void setSpmc(String spmc) {
			this.spmc = spmc;
		}

		public String getSptp() {
			return sptp;
		}

		public void setSptp(String sptp) {
			this.sptp = sptp;
		}

		public float getSpjg() {
			return spjg;
		}

		public void setSpjg(float spjg) {
			this.spjg = spjg;
		}

		public String getSpms() {
			return spms;
		}

		public void setSpms(String spms) {
			this.spms = spms;
		}

	}

}
