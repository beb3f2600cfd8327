/*
 * Response type for editPassword that adds no fields and uses a cache time of 0.
 */
package com.pelvafen.parking.entity;

public class EditPassword extends BaseJsonEntity<EditPassword> {
    @Override
    public String getUrl() {
        return "http://parking-api.example:8080/ctict/services/AppService/editPassword";
    }

    @Override
    public int getCacheTime() {
        return 0;
    }
}
