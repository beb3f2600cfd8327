/*
 * Maps the detail reply for one commodity entry. Gson fills the scalar fields from their short
 * JSON keys and builds a list of nested VouCodes objects from the "VouCodes" array. Numeric keys
 * land in int or double fields and the rest in strings. The two overrides give a fixed endpoint
 * address and a cache time of 0.
 */
package com.pelvafen.parking.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetMyCommdityDetail extends BaseJsonEntity<GetMyCommdityDetail> {

    @SerializedName("spms")
    private String spms;

    /**
     * Primitive fields stay 0 or 0.0 when their key is missing, so a zero here does not show
     * whether the server sent the value.
     */
    @SerializedName("sycs")
    private int sycs;
    @SerializedName("jzsj")
    private String jzsj;
    @SerializedName("sdmc")
    private String sdmc;
    @SerializedName("sdwd")
    private double sdwd;
    @SerializedName("sdbh")
    private String sdbh;
    @SerializedName("spjg")
    private String spjg;
    @SerializedName("sdlx")
    private String sdlx;
    @SerializedName("spbh")
    private String spbh;

    public String getSpmc() {
        return spmc;
    }

    public void setSpmc(String spmc) {
        this.spmc = spmc;
    }

    /**
     * spmc and sdjd are declared away from the other fields, after their accessors. This order has
     * no effect on Gson or on the accessors.
     */
    @SerializedName("spmc")
    private String spmc;
    /**
     * The field shares its name with the nested VouCodes class, and Java keeps the two apart. The
     * accessors below write the type out in full as GetMyCommdityDetail.VouCodes.
     */
    @SerializedName("VouCodes")
    private  List<VouCodes> VouCodes;

    @Override
    public String getUrl() {
        return "http://app.example:8080/ctict/services/AppService/getMyCommdityDetail";
    }

    @Override
    public int getCacheTime() {
        return 0;
    }

    public String getSpjg() {
        return spjg;
    }

    public void setSpjg(String spjg) {
        this.spjg = spjg;
    }

    public int getSycs() {
        return sycs;
    }

    public void setSycs(int sycs) {
        this.sycs = sycs;
    }

    public double getSdjd() {
        return sdjd;
    }

    public void setSdjd(double sdjd) {
        this.sdjd = sdjd;
    }

    @SerializedName("sdjd")
    private double sdjd;
    public String getJzsj() {
        return jzsj;
    }

    public void setJzsj(String jzsj) {
        this.jzsj = jzsj;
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

    public String getSdbh() {
        return sdbh;
    }

    public void setSdbh(String sdbh) {
        this.sdbh = sdbh;
    }

    public String getSpms() {
        return spms;
    }

    public void setSpms(String spms) {
        this.spms = spms;
    }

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

    public List<GetMyCommdityDetail.VouCodes> getVouCodes() {
        return VouCodes;
    }

    /**
     * The parameter is lower-case, so the bare name on the left is the field. The list reference
     * is stored as given, not copied.
     */
    public void setVouCodes(List<GetMyCommdityDetail.VouCodes> vouCodes) {
        VouCodes = vouCodes;
    }

    /**
     * Each element of the VouCodes array. Its fields carry no annotations, so Gson matches the
     * JSON keys dhqbh and yzzt to the field names directly.
     */
    public class VouCodes {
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
