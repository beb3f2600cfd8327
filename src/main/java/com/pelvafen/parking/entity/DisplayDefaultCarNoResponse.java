/*
 * Response type for displayDefaultCarNoResponse that adds no fields, so only code and message are
 * read.
 */
package com.pelvafen.parking.entity;

public class DisplayDefaultCarNoResponse extends BaseJsonEntity<DisplayDefaultCarNoResponse> {
    @Override
    public String getUrl() {
        return "http://parking-api.example:8080/ctict/services/AppService/displayDefaultCarNoResponse";
    }

    @Override
    public int getCacheTime() {
        return 0;
    }
}
