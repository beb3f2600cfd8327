/*
 * Response type for cancelFavoriteMerchant that adds no fields and has a cache time of 0.
 */
package com.pelvafen.parking.entity;

public class CancelFavoriteMerchant extends BaseJsonEntity<CancelFavoriteMerchant>{
    @Override
    public String getUrl() {
        return "http://parking-api.example:8080/ctict/services/AppService/cancelFavoriteMerchant";
    }

    @Override
    public int getCacheTime() {
        return 0;
    }
}
