/*
 * Sends user feedback, either a praise value or an advice text, each posted together with the
 * token through doAsyncTask. The task builds a two-field form map and returns the entity that
 * OkHttpRequestRemote gives for a POST.
 */
package com.pelvafen.parking.controller;

import com.pelvafen.parking.entity.GiveAdvice;
import com.pelvafen.parking.entity.GiveHighPraise;
import com.pelvafen.parking.exception.IException;
import com.pelvafen.parking.http.OkHttpRequestRemote;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 设置模块
 */
public class SettingsController extends BaseController {
    public void giveHighPraise(UpdateViewAsyncCallback callback, String token, String praise) {
        doAsyncTask("giveHighPraise", callback, new DoAsyncTaskCallback<String, GiveHighPraise>() {
            @Override
            public GiveHighPraise doAsyncTask(String... params) throws IException, IOException {
                OkHttpRequestRemote<GiveHighPraise> remote = new OkHttpRequestRemote<>(new GiveHighPraise());
                // A HashMap is used here, so the order in which token and praise are iterated is
                // not fixed, whereas giveUsAdvice uses a LinkedHashMap that keeps token before
                // advice.
                Map<String, String> map = new HashMap<>();
                map.put("token", params[0]);
                map.put("praise", params[1]);
                return remote.getData(map, "POST");
            }
        }, token, praise);
    }

    /**
     * The flow is the same as giveHighPraise: params[0] is the token and params[1] the advice
     * text, in the order they follow the task.
     */
    public void giveUsAdvice(UpdateViewAsyncCallback callback, String token, String advice) {
        doAsyncTask("giveUsAdvice", callback, new DoAsyncTaskCallback<String, GiveAdvice>() {
            @Override
            public GiveAdvice doAsyncTask(String... params) throws IException, IOException {
                OkHttpRequestRemote<GiveAdvice> remote = new OkHttpRequestRemote<>(new GiveAdvice());
                Map<String, String> map = new LinkedHashMap<>();
                map.put("token", params[0]);
                map.put("advice", params[1]);
                return remote.getData(map, "POST");
            }
        }, token, advice);
    }
}
