/*
 * Holds the personal totals reply: four int counts and one string value. None of the fields carry
 * @SerializedName, so Gson fills them from JSON keys equal to the field names. The overrides give
 * a fixed endpoint address and a cache time of 0.
 */
package com.pelvafen.parking.entity;

public class GetPersonalTotal extends BaseJsonEntity<GetPersonalTotal> {

    public int getDhqsl() {
        return dhqsl;
    }

    public void setDhqsl(int dhqsl) {
        this.dhqsl = dhqsl;
    }

    public int getYhqsl() {
        return yhqsl;
    }

    public void setYhqsl(int yhqsl) {
        this.yhqsl = yhqsl;
    }

    public String getKyye() {
        return kyye;
    }

    public void setKyye(String kyye) {
        this.kyye = kyye;
    }

    /**
     * kyye is the only String here. The other four fields are ints that stay 0 when their key is
     * missing.
     */
    private int dhqsl;
    private String kyye;
    private int ddsl;

    public int getDdsl() {
        return ddsl;
    }

    public void setDdsl(int ddsl) {
        this.ddsl = ddsl;
    }

    public int getScsl() {
        return scsl;
    }

    public void setScsl(int scsl) {
        this.scsl = scsl;
    }

    private int scsl;
    private int yhqsl;

    @Override
    public String getUrl() {
        return "http://app.example:8080/ctict/services/AppService/getPersonalTotal";
    }

    @Override
    public int getCacheTime() {
        return 0;
    }
}
