/*
 * Records a share on the server by posting the token and five fields of a ShareManager.ShareItem
 * through doAsyncTask. The callback given to it has empty bodies, so the result, a cancellation or
 * any exception has no effect here.
 */
package com.pelvafen.parking.controller;

import com.pelvafen.parking.entity.SaveShare;
import com.pelvafen.parking.exception.IException;
import com.pelvafen.parking.http.OkHttpRequestRemote;
import com.pelvafen.parking.sdk.ShareManager;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 分享模块
 */
public class ShareController extends BaseController{
    /**
     * shareItem must not be null, because its five getters run while the arguments to doAsyncTask
     * are being built, before any task exists.
     */
    public void saveShare(String token, ShareManager.ShareItem shareItem) {
        doAsyncTask("saveShare", new UpdateViewAsyncCallback<SaveShare>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(SaveShare result) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onException(Exception e) {

            }
        }, new DoAsyncTaskCallback<String, SaveShare>() {
            @Override
            public SaveShare doAsyncTask(String... params) throws IException, IOException {
                OkHttpRequestRemote<SaveShare> remote = new OkHttpRequestRemote<>(new SaveShare());
                Map<String, String> map = new LinkedHashMap<>();
                // Each fx field is sent under the short name of its getter, in the same order as
                // the trailing arguments, params[1] through params[5].
                map.put("token", params[0]);
                map.put("fxlx", params[1]);
                map.put("fxfs", params[2]);
                map.put("fxbt", params[3]);
                map.put("fxnr", params[4]);
                map.put("fxdz", params[5]);
                return remote.getData(map, "POST");
            }
        }, token, shareItem.getFxlx(), shareItem.getFxfs(), shareItem.getFxbt(), shareItem.getFxnr(), shareItem.getFxdz());
    }
}
