/*
 * Response type for editCarNo that adds no fields and uses a cache time of 0.
 */
package com.pelvafen.parking.entity;

public class EditCarNo extends BaseJsonEntity<EditCarNo> {
    @Override
    public String getUrl() {
        return "http://parking-api.example:8080/ctict/services/AppService/editCarNo";
    }

    @Override
    public int getCacheTime() {
        return 0;
    }
}
