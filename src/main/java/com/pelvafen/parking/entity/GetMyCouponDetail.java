/*
 * Wraps the coupon detail reply. Gson reads the object under "couponDetail" into a nested
 * CouponDetailEntity, and each of that object's string fields comes from the JSON key named in its
 * annotation. A reply without "couponDetail" leaves couponDetailEntity null. The two overrides
 * give a fixed endpoint address and a cache time of 0.
 */
package com.pelvafen.parking.entity;

import com.google.gson.annotations.SerializedName;

public class GetMyCouponDetail extends BaseJsonEntity<GetMyCouponDetail> {


    /**
     * Check getCouponDetailEntity for null before reading its fields, because the nested object
     * exists only when the key is present.
     */
    @SerializedName("couponDetail")
    private CouponDetailEntity couponDetailEntity;

    public CouponDetailEntity getCouponDetailEntity() {
        return couponDetailEntity;
    }

    public void setCouponDetailEntity(CouponDetailEntity couponDetailEntity) {
        this.couponDetailEntity = couponDetailEntity;
    }

    @Override
    public String getUrl() {
        return "http://app.example:8080/ctict/services/AppService/getMyCouponDetail";
    }

    @Override
    public int getCacheTime() {
        return 0;
    }

    /**
     * Unlike the list entry in GetMyCouponList, every one of these ten fields is annotated. Field
     * names may change without touching the JSON mapping, as long as the annotation values stay
     * the same.
     */
    public class CouponDetailEntity {
        @SerializedName("sxsj")
        private String sxsj;
        @SerializedName("yhqmc")
        private String yhqmc;
        @SerializedName("sdmc")
        private String sdmc;
        @SerializedName("yhlx")
        private String yhlx;
        @SerializedName("jzsj")
        private String jzsj;
        @SerializedName("yzzt")
        private String yzzt;
        @SerializedName("yhqms")
        private String yhqms;
        @SerializedName("sdbh")
        private String sdbh;
        /**
         * yhspsybh and yhqsybh differ by only a few letters and map to separate keys. Swapping
         * their accessors would read the wrong value without any error.
         */
        @SerializedName("yhspsybh")
        private String yhspsybh;

        public String getYhspsybh() {
            return yhspsybh;
        }

        public void setYhspsybh(String yhspsybh) {
            this.yhspsybh = yhspsybh;
        }

        public String getYhqsybh() {
            return yhqsybh;
        }

        public void setYhqsybh(String yhqsybh) {
            this.yhqsybh = yhqsybh;
        }

        /**
         * Declared after its accessors, which Java allows. Like every field here it is a String,
         * so Gson fills it as text.
         */
        @SerializedName("yhqsybh")
        private String yhqsybh;


        public String getYhqmc() {
            return yhqmc;
        }

        public void setYhqmc(String yhqmc) {
            this.yhqmc = yhqmc;
        }

        public String getSdmc() {
            return sdmc;
        }

        public void setSdmc(String sdmc) {
            this.sdmc = sdmc;
        }

        public String getYhlx() {
            return yhlx;
        }

        public void setYhlx(String yhlx) {
            this.yhlx = yhlx;
        }

        public String getSxsj() {
            return sxsj;
        }

        public void setSxsj(String sxsj) {
            this.sxsj = sxsj;
        }

        public String getJzsj() {
            return jzsj;
        }

        public void setJzsj(String jzsj) {
            this.jzsj = jzsj;
        }

        public String getYzzt() {
            return yzzt;
        }

        public void setYzzt(String yzzt) {
            this.yzzt = yzzt;
        }

        public String getYhqms() {
            return yhqms;
        }

        public void setYhqms(String yhqms) {
            this.yhqms = yhqms;
        }

        public String getSdbh() {
            return sdbh;
        }

        public void setSdbh(String sdbh) {
            this.sdbh = sdbh;
        }
    }
}
