/*
 * Models the JSON reply that holds the favourite parking list. Gson fills a list of ParkingEntity
 * items and two paging values from the keys named in the annotations. The two overrides supply a
 * fixed endpoint address and a cache time of 0.
 */
package com.pelvafen.parking.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 获取收藏的停车场列表
 */
public class GetFavouriteParkingList extends BaseJsonEntity<GetFavouriteParkingList> {
    @Override
    public String getUrl() {
        return "http://app.example:8080/ctict/services/AppService/getFavoriteParkingList";
    }

    @Override
    public int getCacheTime() {
        return 0;
    }

    @SerializedName("collectionList")
    private List<ParkingEntity> collectionList;

    /**
     * Both paging values are kept as strings, unlike the int paging fields in GetParkingList, so a
     * caller must parse them before comparing pages.
     */
    @SerializedName("pageCurrent")
    private String currentPage;

    @SerializedName("totalPage")
    private String totalPage;

    public List<ParkingEntity> getCollectionList() {
        return collectionList;
    }

    public void setCollectionList(List<ParkingEntity> collectionList) {
        this.collectionList = collectionList;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    public String getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(String totalPage) {
        this.totalPage = totalPage;
    }
}
