/*
 * Maps the nearby parking reply. Gson reads the "list" array into parkingList as ParkingEntity
 * objects, with no paging fields. The overrides give a fixed endpoint address and a cache time of
 * 0.
 */
package com.pelvafen.parking.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetNearbyList extends BaseJsonEntity<GetNearbyList> {

    @SerializedName("list")
    private List<ParkingEntity> parkingList;

    public List<ParkingEntity> getParkingList() {
        return parkingList;
    }

    public void setParkingList(List<ParkingEntity> parkingList) {
        this.parkingList = parkingList;
    }

    @Override
    public String getUrl() {
        return "http://app.example:8080/ctict/services/AppService/getParkingLotNearby";
    }

    @Override
    public int getCacheTime() {
        return 0;
    }
}
