/*
 * Looks up area names for one city with a single POST request whose only field is "city". The city
 * is passed to doAsyncTask as the one vararg and comes back inside the callback as params[0]. The
 * GetAreaNameByCity returned by getData is the callback's result.
 */
package com.pelvafen.parking.controller;

import com.pelvafen.parking.entity.GetAreaNameByCity;
import com.pelvafen.parking.exception.IException;
import com.pelvafen.parking.http.OkHttpRequestProxy;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 地区Controller类
 */
public class AreaController extends BaseController {


    /**
     * 获取城市列表
     *
     * @param callback 回调函数
     * @param city     城市
     */
    public void getAreaNameByCity(UpdateViewAsyncCallback<GetAreaNameByCity> callback, final String city) {
        doAsyncTask("getAreaNameByCity", callback, new DoAsyncTaskCallback<String, GetAreaNameByCity>() {
            @Override
            public GetAreaNameByCity doAsyncTask(String... params) throws IException, IOException {
                // This controller uses OkHttpRequestProxy, while the other controllers here use
                // OkHttpRequestRemote. A new GetAreaNameByCity is built on every call and fixes
                // the result type.
                OkHttpRequestProxy<GetAreaNameByCity> httpRequestProxy = new OkHttpRequestProxy<>(
                        new GetAreaNameByCity());
                Map<String, String> map = new LinkedHashMap<>();
                map.put("city", params[0]);
                return httpRequestProxy.getData(map, "POST");
            }
        }, city);
    }
}
