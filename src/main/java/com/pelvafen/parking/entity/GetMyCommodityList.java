/*
 * Represents one page of the commodity list reply. Gson reads the int paging values pageCurrent
 * and totalPage and turns the "CommdityList" array into CommoidtyTicket objects. None of the
 * nested class's fields are annotated, so it takes them straight from matching JSON keys. The two
 * overrides supply a fixed endpoint address and a cache time of 0.
 */
package com.pelvafen.parking.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetMyCommodityList extends BaseJsonEntity<GetMyCommodityList> {

    /**
     * The paging values are ints here, so a reply without either key leaves it at 0.
     */
    @SerializedName("pageCurrent")
    private int pageCurrent;
    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    @SerializedName("totalPage")
    private int totalPage;


    public int getPageCurrent() {
        return pageCurrent;
    }

    public void setPageCurrent(int pageCurrent) {
        this.pageCurrent = pageCurrent;
    }
    /**
     * The JSON key "CommdityList" differs in spelling and case from the field name list, so only
     * the annotation links them. The endpoint path uses the same getMyCommdityList spelling.
     */
    @SerializedName("CommdityList")
    private List<CommoidtyTicket> list;

    public List<CommoidtyTicket> getList() {
        return list;
    }

    public void setList(List<CommoidtyTicket> list) {
        this.list = list;
    }

    @Override
    public String getUrl() {
        return "http://app.example:8080/ctict/services/AppService/getMyCommdityList";
    }

    @Override
    public int getCacheTime() {
        return 0;
    }


    public class CommoidtyTicket {

        private String jzsj;
        private String sptp;
        private String sfyh;
        private String sdmc;


        public String getYhspbh() {
            return yhspbh;
        }

        public void setYhspbh(String yhspbh) {
            this.yhspbh = yhspbh;
        }

        /**
         * yhspbh and sdbh are declared after the methods that read them, which Java allows.
         */
        private String yhspbh;

        public String getSdbh() {
            return sdbh;
        }

        public void setSdbh(String sdbh) {
            this.sdbh = sdbh;
        }

        private String sdbh;
        private String spbh;
        private String sdlx;

        public String getSpbh() {
            return spbh;
        }

        public void setSpbh(String spbh) {
            this.spbh = spbh;
        }

        public String getSdlx() {
            return sdlx;
        }

        public void setSdlx(String sdlx) {
            this.sdlx = sdlx;
        }

        public String getSdmc() {
            return sdmc;
        }

        public void setSdmc(String sdmc) {
            this.sdmc = sdmc;
        }

        public double getSdwd() {
            return sdwd;
        }

        public void setSdwd(double sdwd) {
            this.sdwd = sdwd;
        }

        public double getSdjd() {
            return sdjd;
        }

        public void setSdjd(double sdjd) {
            this.sdjd = sdjd;
        }

        /**
         * sdwd and sdjd are doubles, so Gson parses numeric JSON values into them and leaves 0.0
         * when a key is absent.
         */
        private double sdwd;

        public String getSpmc() {
            return spmc;
        }

        public void setSpmc(String spmc) {
            this.spmc = spmc;
        }

        private String spmc;
        private double sdjd;

        public double getZfzj() {
            return zfzj;
        }

        public void setZfzj(double zfzj) {
            this.zfzj = zfzj;
        }

        /**
         * zfzj is also a double, so values stored here carry binary floating-point rounding; for
         * example, 0.1 + 0.2 evaluates to 0.30000000000000004.
         */
        private double zfzj;

        public String getSptp() {
            return sptp;
        }

        public void setSptp(String sptp) {
            this.sptp = sptp;
        }

        public int getSycs() {
            return sycs;
        }

        public void setSycs(int sycs) {
            this.sycs = sycs;
        }

        /**
         * sycs is the only int in this class, and a missing key leaves it at 0.
         */
        private int sycs;

        public String getJzsj() {
            return jzsj;
        }

        public void setJzsj(String jzsj) {
            this.jzsj = jzsj;
        }

        public String getSfyh() {
            return sfyh;
        }

        public void setSfyh(String sfyh) {
            this.sfyh = sfyh;
        }
    }
}
