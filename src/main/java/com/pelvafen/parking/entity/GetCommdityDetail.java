/*
 * Response type for getCommdityDetail. Gson fills the nested CommodityDetailEntity from the
 * commdity key, and that entity in turn holds a list of CommodityEntity. The inner type is
 * Serializable, so the detail can be passed on whole.
 */
package com.pelvafen.parking.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GetCommdityDetail extends BaseJsonEntity<GetCommdityDetail> {

	/**
	 * The key is spelled commdity. A missing key or a "" value leaves this null.
	 */
	@SerializedName("commdity")
	private CommodityDetailEntity commodityDetailEntity;

	public CommodityDetailEntity getCommodityDetailEntity() {
		return commodityDetailEntity;
	}

	public void setCommodityDetailEntity(
			CommodityDetailEntity commodityDetailEntity) {
		this.commodityDetailEntity = commodityDetailEntity;
	}

	@Override
	public String getUrl() {
		return "http://parking-api.example:8080/ctict/services/AppService/getCommdityDetail";
	}

	@Override
	public int getCacheTime() {
		return 0;
	}

	/**
	 * This is a non-static inner class. Its plain fields have no SerializedName, so Gson matches
	 * JSON keys to the Java field names exactly, and renaming a field changes the key it reads.
	 */
	public class CommodityDetailEntity implements Serializable {

		private String sdbh;

		private String sdmc;

		private String sdlx;

		private String spbh;

		private String xflx;

		private String spmc;

		/**
		 * Unlike CommodityEntity, where sycs is an int, sycs is a string here, so "3" and 3 both
		 * arrive as text.
		 */
		private String sycs;

		private String syqx;

		private String spms;

		/**
		 * The price is held as a double. When the value has been turned into null, it stays 0.
		 */
		private double spjg;

		private String sptp;

		private String sysj;

		private String sygz;

		/**
		 * xsl is an int here. A non-numeric value makes the whole response fail as
		 * JsonServerException.
		 */
		private int xsl;

		private String jzsj;

		private String cwsj;

		private String yhxx;

		/**
		 * This is the only annotated field in this class, and each element is a CommodityEntity.
		 */
		@SerializedName("commodityList")
		private List<CommodityEntity> commodityList;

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

		public String getSdlx() {
			return sdlx;
		}

		public void setSdlx(String sdlx) {
			this.sdlx = sdlx;
		}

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

		public String getSysj() {
			return sysj;
		}

		public void setSysj(String sysj) {
			this.sysj = sysj;
		}

		public int getXsl() {
			return xsl;
		}

		public void setXsl(int xsl) {
			this.xsl = xsl;
		}

		public String getJzsj() {
			return jzsj;
		}

		public void setJzsj(String jzsj) {
			this.jzsj = jzsj;
		}

		public String getCwsj() {
			return cwsj;
		}

		public void setCwsj(String cwsj) {
			this.cwsj = cwsj;
		}

		public String getYhxx() {
			return yhxx;
		}

		public void setYhxx(String yhxx) {
			this.yhxx = yhxx;
		}

		public String getSygz() {
			return sygz;
		}

		public void setSygz(String sygz) {
			this.sygz = sygz;
		}

		/**
		 * This list may be null when the reply has no commodityList key.
		 */
		public List<CommodityEntity> getCommodityList() {
			return commodityList;
		}

		public void setCommodityList(List<CommodityEntity> commodityList) {
			this.commodityList = commodityList;
		}

	}

}
