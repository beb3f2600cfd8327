/*
 * Has no response fields and only supplies a fixed endpoint address and a cache time of 0.
 */
package com.pelvafen.parking.entity;

public class GiveAdvice extends BaseJsonEntity<GiveAdvice> {
    @Override
    public String getUrl() {
        return "http://app.example:8080/ctict/services/AppService/giveAdvice";
    }

    @Override
    public int getCacheTime() {
        return 0;
    }
}
