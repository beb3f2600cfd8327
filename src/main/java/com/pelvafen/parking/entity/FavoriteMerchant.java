/*
 * Response type for favoriteMerchant that adds no fields and uses a cache time of 0.
 */
package com.pelvafen.parking.entity;

public class FavoriteMerchant extends BaseJsonEntity<FavoriteMerchant>{
    @Override
    public String getUrl() {
        return "http://parking-api.example:8080/ctict/services/AppService/favoriteMerchant";
    }

    @Override
    public int getCacheTime() {
        return 0;
    }
}
