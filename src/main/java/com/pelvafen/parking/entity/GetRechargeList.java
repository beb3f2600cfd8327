/*
 * Models one page of the recharge list reply. Gson fills the int paging values and reads the
 * "rechargelist" array into BalaceDetailEntity items. The overrides give a fixed endpoint address
 * and a cache time of 0.
 */
package com.pelvafen.parking.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetRechargeList extends BaseJsonEntity<GetRechargeList> {

@SerializedName("pageCurrent")
    private int pageCurrent;
    /**
     * The blank line between this annotation and the field does not matter; the annotation still
     * applies to totalPage.
     */
    @SerializedName("totalPage")

    private int totalPage;

    /**
     * The key is all lower case, "rechargelist", and must match the server exactly. A mismatch
     * leaves the list null.
     */
    @SerializedName("rechargelist")
    private List<BalaceDetailEntity> balaceDetailEntityList;

    @Override
    public String getUrl() {
        return "http://app.example:8080/ctict/services/AppService/getRechargeList";
    }

    @Override
    public int getCacheTime() {
        return 0;
    }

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

    public List<BalaceDetailEntity> getBalaceDetailEntityList() {
        return balaceDetailEntityList;
    }

    public void setBalaceDetailEntityList(List<BalaceDetailEntity> balaceDetailEntityList) {
        this.balaceDetailEntityList = balaceDetailEntityList;
    }
}
