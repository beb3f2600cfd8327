/*
 * Maps the parking lot detail reply. Gson reads the "parking" object into a ParkingInfoEntity and
 * the "merchantList" array into MerchantEntity items. The overrides give a fixed endpoint address
 * and a cache time of 0.
 */
package com.pelvafen.parking.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetParkingDetail extends BaseJsonEntity<GetParkingDetail> {

    //停车场实体

    @SerializedName("parking")
    private ParkingInfoEntity parking;

    /**
     * Uses the same JSON key and element type as merchantEntities in GetMerchantDetail, so both
     * replies deserialize merchants the same way.
     */
    @SerializedName("merchantList")
    private List<MerchantEntity> merchantList;

    public ParkingInfoEntity getParking() {
        return parking;
    }

    public void setParking(ParkingInfoEntity parking) {
        this.parking = parking;
    }

    public List<MerchantEntity> getMerchantList() {
        return merchantList;
    }

    public void setMerchantList(List<MerchantEntity> merchantList) {
        this.merchantList = merchantList;
    }

    @Override
    public String getUrl() {
        return "http://app.example:8080/ctict/services/AppService/getParkingLotDetail";
    }

    @Override
    public int getCacheTime() {
        return 0;
    }
}
