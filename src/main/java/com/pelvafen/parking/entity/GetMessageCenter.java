/*
 * Carries the message-center summary: the newest brief and time for two message kinds keyed SM and
 * EB, plus an unread count. Gson fills each field from the key in its annotation. The overrides
 * supply a fixed endpoint address and a cache time of 0.
 */
package com.pelvafen.parking.entity;

import com.google.gson.annotations.SerializedName;

public class GetMessageCenter extends BaseJsonEntity<GetMessageCenter> {

    @SerializedName("latestSMBrief")
    private String latestSMBrief;

    @SerializedName("latestSMTime")
    private String latestSMTime;

    public String getLatestSMTime() {
        return latestSMTime;
    }

    public void setLatestSMTime(String latestSMTime) {
        this.latestSMTime = latestSMTime;
    }

    public String getLatestEBTime() {
        return latestEBTime;
    }

    public void setLatestEBTime(String latestEBTime) {
        this.latestEBTime = latestEBTime;
    }

    /**
     * These fields are declared below the accessors that use them, which Java permits. Gson maps
     * by annotation, not by position.
     */
    @SerializedName("latestEBTime")
    private String latestEBTime;
    /**
     * Gson matches the server key exactly as spelled in this annotation. Changing the annotation
     * value without changing the server key leaves this field null.
     */
    @SerializedName("latsestEBBrief")
    private String latsestEBBrief;
    /**
     * This is an int, so a reply without this key leaves it at 0 rather than null.
     */
    @SerializedName("unReadCount")
    private int unReadCount;

    public String getLatestSMBrief() {
        return latestSMBrief;
    }

    public void setLatestSMBrief(String latestSMBrief) {
        this.latestSMBrief = latestSMBrief;
    }

    public String getLatsestEBBrief() {
        return latsestEBBrief;
    }

    public void setLatsestEBBrief(String latsestEBBrief) {
        this.latsestEBBrief = latsestEBBrief;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    @Override
    public String getUrl() {
        return "http://app.example:8080/ctict/services/AppService/getMessageCenter";
    }

    @Override
    public int getCacheTime() {
        return 0;
    }
}
