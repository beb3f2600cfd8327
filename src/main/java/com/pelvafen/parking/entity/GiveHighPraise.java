/*
 * Declares no response fields; its only members return a fixed endpoint address and a cache time
 * of 0.
 */
package com.pelvafen.parking.entity;

public class GiveHighPraise extends BaseJsonEntity<GiveHighPraise> {
    @Override
    public String getUrl() {
        return "http://app.example:8080/ctict/services/AppService/giveHighPraise";
    }

    @Override
    public int getCacheTime() {
        return 0;
    }
}
