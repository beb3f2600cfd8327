/*
 * Maps the order detail reply by reading the object under the "orderdetail" key into an
 * OrdersDetailEntity, which stays null if the key is missing. The overrides give a fixed endpoint
 * address and a cache time of 0.
 */
package com.pelvafen.parking.entity;

import com.google.gson.annotations.SerializedName;

public class GetOrderDetail extends BaseJsonEntity<GetOrderDetail> {

    @SerializedName("orderdetail")
    private OrdersDetailEntity orderdetail;

    public OrdersDetailEntity getOrderdetail() {
        return orderdetail;
    }
    public void setOrderdetail(OrdersDetailEntity orderdetail) {
        this.orderdetail = orderdetail;
    }

    @Override
    public String getUrl() {
        return "http://app.example:8080/ctict/services/AppService/getOrderDetail";
    }

    @Override
    public int getCacheTime() {
        return 0;
    }
}
