/*
 * Maps one page of the system message reply. Gson reads the "SMList" array into SystemMsgEntity
 * items, along with a page number and a page count. The overrides give a fixed endpoint address
 * and a cache time of 0.
 */
package com.pelvafen.parking.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetSystemMessage extends BaseJsonEntity<GetSystemMessage> {

    @SerializedName("SMList")
    private List<SystemMsgEntity> systemMsgEntityList;

    /**
     * pageCurrent is a String while totalPage is an int, so comparing them needs a parse first,
     * for example Integer.parseInt("2") < 3.
     */
    @SerializedName("pageCurrent")
    private String pageCurrent;

    @SerializedName("totalPage")
    private int totalPage;


    public List<SystemMsgEntity> getSystemMsgEntityList() {
        return systemMsgEntityList;
    }

    public void setSystemMsgEntityList(List<SystemMsgEntity> systemMsgEntityList) {
        this.systemMsgEntityList = systemMsgEntityList;
    }

    public String getPageCurrent() {
        return pageCurrent;
    }

    public void setPageCurrent(String pageCurrent) {
        this.pageCurrent = pageCurrent;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    @Override
    public String getUrl() {
        return "http://app.example:8080/ctict/services/AppService/getSystemMessage";
    }

    @Override
    public int getCacheTime() {
        return 0;
    }
}
