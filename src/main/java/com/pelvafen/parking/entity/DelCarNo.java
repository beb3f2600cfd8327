/*
 * Response type for delCarNo that adds no fields and uses a cache time of 0.
 */
package com.pelvafen.parking.entity;

public class DelCarNo extends BaseJsonEntity<DelCarNo>{

    @Override
    public String getUrl() {
        return "http://parking-api.example:8080/ctict/services/AppService/delCarNo";
    }

    @Override
    public int getCacheTime() {
        return 0;
    }
}
