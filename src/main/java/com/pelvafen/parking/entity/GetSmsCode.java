/*
 * Carries no fields of its own and only supplies a fixed endpoint address and a cache time of 0.
 */
package com.pelvafen.parking.entity;

public class GetSmsCode extends BaseJsonEntity<GetSmsCode> {
    @Override
    public String getUrl() {
        return "http://app.example:8080/ctict/services/AppService/getSmsCode";
    }

    @Override
    public int getCacheTime() {
        return 0;
    }
}
