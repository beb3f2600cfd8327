package com.pelvafen.parking.entity;

/**
 * Response type for checkSmsCode that adds no fields, so only the base status is parsed.
 */
public class CheckSmsCode extends BaseJsonEntity<CheckSmsCode> {
    @Override
    public String getUrl() {
        return "http://parking-api.example:8080/ctict/services/AppService/checkSmsCode";
    }

    @Override
    public int getCacheTime() {
        return 0;
    }
}
