/*
 * Response type for editUserName that adds no fields and uses a cache time of 0.
 */
package com.pelvafen.parking.entity;

public class EditUsername extends BaseJsonEntity<EditUsername> {
    @Override
    public String getUrl() {
        return "http://parking-api.example:8080/ctict/services/AppService/editUserName";
    }

    @Override
    public int getCacheTime() {
        return 0;
    }
}
