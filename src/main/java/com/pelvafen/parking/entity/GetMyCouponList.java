/*
 * Holds one page of the coupon list reply. Gson fills the int paging fields and builds
 * CouponEntity objects from the "couponList" array. CouponEntity has no annotations, so its keys
 * must equal its field names. The overrides give a fixed endpoint address and a cache time of 0.
 */
package com.pelvafen.parking.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetMyCouponList extends BaseJsonEntity<GetMyCouponList> {

    /**
     * The field is called list but the JSON key is "couponList", so the annotation is the only
     * link between them. A reply without that key leaves list null.
     */
    @SerializedName("couponList")
    private List<CouponEntity> list;

    @SerializedName("pageCurrent")
    private int pageCurrent;
    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    /**
     * Declared after the accessors that read it. A missing key leaves it at 0.
     */
    @SerializedName("totalPage")
    private int totalPage;


    public int getPageCurrent() {
        return pageCurrent;
    }

    public void setPageCurrent(int pageCurrent) {
        this.pageCurrent = pageCurrent;
    }

    public List<CouponEntity> getList() {
        return list;
    }

    public void setList(List<CouponEntity> list) {
        this.list = list;
    }

    @Override
    public String getUrl() {
        return "http://app.example:8080/ctict/services/AppService/getMyCouponList";
    }

    @Override
    public int getCacheTime() {
        return 0;
    }

    /**
     * Holds seven string fields, fewer than CouponDetailEntity in GetMyCouponDetail. Gson drops
     * any keys the server sends beyond these.
     */
    public class CouponEntity {

        private String sxsj;
        private String yhqmc;
        private String sdmc;

        public String getYhqsybh() {
            return yhqsybh;
        }

        public void setYhqsybh(String yhqsybh) {
            this.yhqsybh = yhqsybh;
        }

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

        public String getYzzt() {
            return yzzt;
        }

        public void setYzzt(String yzzt) {
            this.yzzt = yzzt;
        }

        private String yzzt;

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

        /**
         * jzsj and yhqms are declared between accessors, and that placement does not change how
         * Gson maps them.
         */
        private String jzsj;
        private String yhqms;

        public String getYhqms() {
            return yhqms;
        }

        public void setYhqms(String yhqms) {
            this.yhqms = yhqms;
        }

    }
}
