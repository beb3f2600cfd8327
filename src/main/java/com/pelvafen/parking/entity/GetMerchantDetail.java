/*
 * Holds the merchant detail reply. Gson puts the object under "shop" into shop and the array under
 * "merchantList" into merchantEntities. The overrides give a fixed endpoint address and a cache
 * time of 0.
 */
package com.pelvafen.parking.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetMerchantDetail extends BaseJsonEntity<GetMerchantDetail> {
    @SerializedName("shop")
    private MerchantEntity shop;
    /**
     * The Java name differs from the JSON key, so the field can be renamed freely, but the
     * annotation value must keep matching the server key.
     */
    @SerializedName("merchantList")
    private List<MerchantEntity> merchantEntities;

    public MerchantEntity getShop() {
        return shop;
    }

    public void setShop(MerchantEntity shop) {
        this.shop = shop;
    }

    public List<MerchantEntity> getMerchantEntities() {
        return merchantEntities;
    }

    public void setMerchantEntities(List<MerchantEntity> merchantEntities) {
        this.merchantEntities = merchantEntities;
    }

    @Override
    public String getUrl() {
        return "http://app.example:8080/ctict/services/AppService/getMerchantDetail";
    }

    @Override
    public int getCacheTime() {
        return 0;
    }
}
