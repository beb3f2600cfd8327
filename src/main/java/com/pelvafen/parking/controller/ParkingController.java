/*
 * Issues four parking queries, each by passing a task name, the caller's view callback and an
 * anonymous task to doAsyncTask from BaseController, together with the query values as String
 * arguments. Each task copies those values by position into a form map. It then returns what an
 * OkHttpRequestRemote, built around a fresh entity of the expected type, gives for a POST.
 */
package com.pelvafen.parking.controller;

import com.pelvafen.parking.entity.GetNearbyList;
import com.pelvafen.parking.entity.GetParkingDetail;
import com.pelvafen.parking.entity.GetParkingList;
import com.pelvafen.parking.entity.SearchMerchantList;
import com.pelvafen.parking.exception.IException;
import com.pelvafen.parking.http.OkHttpRequestRemote;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class ParkingController extends BaseController {
    /**
     * 获取附近列表
     */
    public void getNearbyList(UpdateViewAsyncCallback<GetNearbyList> callback, String lat, String lon, String type, int toPage) {
        // The key "getNearbyList" and the callback are passed through unchanged, and the four
        // trailing arguments arrive as params, so their order must match the indexes read below.
        doAsyncTask("getNearbyList", callback, new DoAsyncTaskCallback<String, GetNearbyList>() {
            @Override
            public GetNearbyList doAsyncTask(String... params) throws IException, IOException {
                // A new entity is created on each call, so no response object is shared between
                // requests; getData(map, "POST") supplies the result, and any IException or
                // IOException leaves this method uncaught.
                OkHttpRequestRemote<GetNearbyList> remote = new OkHttpRequestRemote<>(new GetNearbyList());
                // LinkedHashMap keeps the fields in insertion order: lat, lon, type, toPage.
                Map<String, String> map = new LinkedHashMap<>();
                map.put("lat", params[0]);
                map.put("lon", params[1]);
                map.put("type", params[2]);
                // toPage arrives as text because the int was converted with String.valueOf at the
                // call, so page 2 is sent as "2".
                map.put("toPage", params[3]);
                return remote.getData(map, "POST");
            }
        }, lat, lon, type, String.valueOf(toPage));
    }

    /**
     * 获取停车场列表
     */
    public void getParkingList(UpdateViewAsyncCallback<GetParkingList> callback, String lat, String lon, String status,
                               String type, String area, String toPage) {
        // Six trailing arguments are read as params[0] to params[5]; unlike getNearbyList, toPage
        // is already a String and is forwarded as given.
        doAsyncTask("getParkingList", callback, new DoAsyncTaskCallback<String, GetParkingList>() {
            @Override
            public GetParkingList doAsyncTask(String... params) throws IException, IOException {
                OkHttpRequestRemote<GetParkingList> remote = new OkHttpRequestRemote<>(new GetParkingList());
                Map<String, String> map = new LinkedHashMap<>();
                map.put("lat", params[0]);
                map.put("lon", params[1]);
                map.put("status", params[2]);
                map.put("type", params[3]);
                map.put("area", params[4]);
                map.put("toPage", params[5]);
                return remote.getData(map, "POST");
            }
        }, lat, lon, status, type, area, toPage);
    }

    /**
     * 加载车位详情
     */
    public void getParkingDetail(UpdateViewAsyncCallback<GetParkingDetail> callback, String lat, String lon, String token, String id) {
        doAsyncTask("getParkingDetail", callback, new DoAsyncTaskCallback<String, GetParkingDetail>() {
            @Override
            public GetParkingDetail doAsyncTask(String... params) throws IException, IOException {
                OkHttpRequestRemote<GetParkingDetail> remote = new OkHttpRequestRemote<>(new GetParkingDetail());
                Map<String, String> map = new LinkedHashMap<>();
                map.put("lat", params[0]);
                map.put("lon", params[1]);
                map.put("token", params[2]);
                // The id argument is sent under the field name parking_id, not id.
                map.put("parking_id", params[3]);
                return remote.getData(map, "POST");
            }
        }, lat, lon, token, id);
    }

    /**
     * 根据keyword搜索停车场列表
     */
    public void searchParkingList(UpdateViewAsyncCallback<SearchMerchantList> callback, String lat, String lon, String key, String area, String toPage) {
        doAsyncTask("searchParkingList", callback, new DoAsyncTaskCallback<String, SearchMerchantList>() {
            @Override
            public SearchMerchantList doAsyncTask(String... params) throws IException, IOException {
                OkHttpRequestRemote<SearchMerchantList> remote = new OkHttpRequestRemote<>(new SearchMerchantList());
                Map<String, String> map = new LinkedHashMap<>();
                map.put("lat", params[0]);
                map.put("lon", params[1]);
                // The search text goes out under the field name key, with area and toPage
                // following from params[3] and params[4].
                map.put("key", params[2]);
                map.put("area", params[3]);
                map.put("toPage", params[4]);
                return remote.getData(map, "POST");
            }
        }, lat, lon, key, area, toPage);
    }
}
