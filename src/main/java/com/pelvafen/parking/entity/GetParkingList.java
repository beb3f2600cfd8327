/*
 * Represents one page of parking search results. Gson fills the int paging values pageCurrent and
 * totalPage and reads the "list" array into ParkingEntity objects. The overrides give a fixed
 * endpoint address and a cache time of 0.
 */
package com.pelvafen.parking.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetParkingList extends BaseJsonEntity<GetParkingList> {


    @SerializedName("pageCurrent")
    private int pageCurrent;

    @SerializedName("totalPage")
    private int totalPage;

    /**
     * Uses the same key and element type as GetNearbyList, but this reply adds the two paging
     * fields above. If keys are missing, the paging fields stay at 0 and the list stays null.
     */
    @SerializedName("list")
    private List<ParkingEntity> parkingList;

    public int getPageCurrent() {
        return pageCurrent;
    }

    public void setPageCurrent(int pageCurrent) {
        this.pageCurrent = pageCurrent;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public List<ParkingEntity> getParkingList() {
        return parkingList;
    }

    public void setParkingList(List<ParkingEntity> parkingList) {
        this.parkingList = parkingList;
    }

    @Override
    public String getUrl() {
        return "http://app.example:8080/ctict/services/AppService/getParkingLotBySearch";
    }

    @Override
    public int getCacheTime() {
        return 0;
    }

}
