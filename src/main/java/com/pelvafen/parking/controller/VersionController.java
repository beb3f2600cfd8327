/*
 * Posts a version string as a background task and returns a CheckVersion entity. The two methods
 * build the same one-field "version" map and differ only in the request class that carries it:
 * OkHttpRequestRemote or OkHttpRequestProxy. Each starts from a new CheckVersion and returns
 * getData's result.
 */
package com.pelvafen.parking.controller;

import com.pelvafen.parking.entity.CheckVersion;
import com.pelvafen.parking.exception.IException;
import com.pelvafen.parking.http.OkHttpRequestProxy;
import com.pelvafen.parking.http.OkHttpRequestRemote;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class VersionController extends BaseController {
    public void checkVersion(UpdateViewAsyncCallback<CheckVersion> callback, String version) {
        doAsyncTask("checkVersion", callback, new DoAsyncTaskCallback<String, CheckVersion>() {
            @Override
            public CheckVersion doAsyncTask(String... param) throws IException, IOException {
                OkHttpRequestRemote<CheckVersion> remote = new OkHttpRequestRemote<CheckVersion>(new CheckVersion());
                Map<String, String> map = new LinkedHashMap<String, String>();
                map.put("version", param[0]);
                return remote.getData(map, "POST");
            }
        }, version);
    }
    /**
     * Same payload and result type as checkVersion. Only the request class and the task name
     * "checkVersionProxy" differ, so the caller picks the route by choosing which method to call.
     */
    public void checkVersionProxy(UpdateViewAsyncCallback<CheckVersion> callback, String version) {
        doAsyncTask("checkVersionProxy", callback, new DoAsyncTaskCallback<String, CheckVersion>() {
            @Override
            public CheckVersion doAsyncTask(String... param) throws IException, IOException {
                OkHttpRequestProxy<CheckVersion> proxy = new OkHttpRequestProxy<CheckVersion>(new CheckVersion());
                Map<String, String> map = new LinkedHashMap<String, String>();
                map.put("version", param[0]);
                return proxy.getData(map, "POST");
            }
        }, version);
    }
}
