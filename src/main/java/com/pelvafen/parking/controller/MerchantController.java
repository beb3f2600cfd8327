/*
 * Sends the merchant and commodity requests: merchant and commodity lists and details, plus adding
 * or removing a merchant favorite. Each public method passes doAsyncTask a task name, the view
 * callback, an anonymous DoAsyncTaskCallback, and its arguments as String varargs. Inside the
 * callback the varargs come back as params in the same order. They are copied into a LinkedHashMap
 * under the server's field names, which keeps insertion order, and posted with getData(map,
 * "POST"). The entity given to each OkHttpRequestRemote sets the type returned. No state is kept
 * between calls.
 */
package com.pelvafen.parking.controller;

import com.pelvafen.parking.entity.CancelFavoriteMerchant;
import com.pelvafen.parking.entity.FavoriteMerchant;
import com.pelvafen.parking.entity.GetCarWashList;
import com.pelvafen.parking.entity.GetCommdityDetail;
import com.pelvafen.parking.entity.GetCommdityList;
import com.pelvafen.parking.entity.GetMerchantDetail;
import com.pelvafen.parking.exception.IException;
import com.pelvafen.parking.http.OkHttpRequestRemote;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 商家已接口类
 */
public class MerchantController extends BaseController {

    /**
     * 获取商家列表
     *
     * @param callback 回调函数
     * @param lat      纬度
     * @param lon      经度
     * @param szcs     地区
     * @param toPage   当前页
     */

    public void getCarWashList(UpdateViewAsyncCallback<GetCarWashList> callback, final String lat, final String lon,
                               final String szcs, final int toPage) {
        // The varargs are ordered lat, lon, szcs, toPage, so params[0] to params[3] line up with
        // the puts below. toPage is an int and is turned into text first, so page 3 is sent as
        // "3".
        doAsyncTask("getCarWashList", callback, new DoAsyncTaskCallback<String, GetCarWashList>() {
            @Override
            public GetCarWashList doAsyncTask(String... params) throws IException, IOException {
                OkHttpRequestRemote<GetCarWashList> httpRequest = new OkHttpRequestRemote<>(
                        new GetCarWashList());
                Map<String, String> map = new LinkedHashMap<>();
                // Latitude is sent under the key "wd" and longitude under "jd". Swapping these two
                // puts would swap the coordinates the server receives.
                map.put("wd", params[0]);
                map.put("jd", params[1]);
                // The szcs argument goes out under the key "area".
                map.put("area", params[2]);
                map.put("toPage", params[3]);
                // An IException or IOException from getData is not caught here. It leaves the
                // callback to whatever invoked it.
                return httpRequest.getData(map, "POST");
            }
        }, lat, lon, szcs, String.valueOf(toPage));
    }

    /**
     * 获取商家详细信息
     *
     * @param callback 回调函数
     * @param lat      纬度
     * @param lon      经度
     * @param token    用户标识
     * @param shopId   商家Id
     */
    public void getMerchantDetail(UpdateViewAsyncCallback<GetMerchantDetail> callback, final double lat,
                                  final double lon, final String token,
                                  final String shopId) {
        // Both coordinates are doubles and are converted with String.valueOf before the call, so
        // 31.23 is sent as "31.23". token and shopId are passed through unchanged.
        doAsyncTask("getMerchantDetail", callback, new DoAsyncTaskCallback<String, GetMerchantDetail>() {
            @Override
            public GetMerchantDetail doAsyncTask(String... params) throws IException, IOException {
                OkHttpRequestRemote<GetMerchantDetail> httpRequest = new OkHttpRequestRemote<>(
                        new GetMerchantDetail());
                Map<String, String> map = new LinkedHashMap<>();
                // Unlike getCarWashList, this request sends the coordinates under "lat" and "lon".
                map.put("lat", params[0]);
                map.put("lon", params[1]);
                map.put("token", params[2]);
                map.put("shopId", params[3]);
                return httpRequest.getData(map, "POST");
            }
        }, String.valueOf(lat), String.valueOf(lon), token, shopId);
    }

    /**
     * 获取商品列表
     *
     * @param callback   回调函数
     * @param merchantId 商家编号
     * @param orderType  排序方式
     * @param toPage     当前页
     */
    public void getCommdityList(UpdateViewAsyncCallback<GetCommdityList> callback, final String merchantId,
                                final String orderType, final String toPage) {
        // The varargs are ordered merchantId, toPage, orderType, which is not the order of this
        // method's parameters. The puts below read params[1] as toPage and params[2] as orderType,
        // so both lists must be changed together.
        doAsyncTask("getCommdityList", callback, new DoAsyncTaskCallback<String, GetCommdityList>() {
            @Override
            public GetCommdityList doAsyncTask(String... params) throws IException, IOException {
                OkHttpRequestRemote<GetCommdityList> httpRequest = new OkHttpRequestRemote<>(
                        new GetCommdityList());
                Map<String, String> map = new LinkedHashMap<>();
                map.put("merchantId", params[0]);
                map.put("toPage", params[1]);
                map.put("orderType", params[2]);
                return httpRequest.getData(map, "POST");
            }
        }, merchantId, toPage, orderType);
    }

    /**
     * 获取商品详情
     *
     * @param callback    回调函数
     * @param commdityId 商品编号
     */
    public void getCommdityDetail(UpdateViewAsyncCallback<GetCommdityDetail> callback, final String commdityId) {
        doAsyncTask("getCommdityDetail", callback, new DoAsyncTaskCallback<String, GetCommdityDetail>() {
            @Override
            public GetCommdityDetail doAsyncTask(String... params) throws IException, IOException {
                OkHttpRequestRemote<GetCommdityDetail> httpRequest = new OkHttpRequestRemote<>(
                        new GetCommdityDetail());
                Map<String, String> map = new LinkedHashMap<>();
                // The commodity id is sent under the key "spbh".
                map.put("spbh", params[0]);
                return httpRequest.getData(map, "POST");
            }
        }, commdityId);
    }

    /**
     * 收藏商家
     *
     * @param callback 回调函数
     * @param token    用户标识
     * @param shopId   商家编号
     */
    public void favoriteMerchant(UpdateViewAsyncCallback<FavoriteMerchant> callback, final String token,
                                 final String shopId) {
        // Adding and cancelling a favorite send the same two fields, token then shopId. Apart from
        // the task name, only the entity type differs, and it decides how the reply is parsed.
        doAsyncTask("favoriteMerchant", callback, new DoAsyncTaskCallback<String, FavoriteMerchant>() {
            @Override
            public FavoriteMerchant doAsyncTask(String... params) throws IException, IOException {
                OkHttpRequestRemote<FavoriteMerchant> httpRequest = new OkHttpRequestRemote<>(
                        new FavoriteMerchant());
                Map<String, String> map = new LinkedHashMap<>();
                map.put("token", params[0]);
                map.put("shopId", params[1]);
                return httpRequest.getData(map, "POST");
            }
        }, token, shopId);
    }

    /**
     * 取消收藏商家
     *
     * @param callback 回调函数
     * @param token    用户标识
     * @param shopId   商家编号
     */
    public void cancelFavoriteMerchant(UpdateViewAsyncCallback<CancelFavoriteMerchant> callback, final String token,
                                       final String shopId) {
        // This mirrors favoriteMerchant field for field. It builds a CancelFavoriteMerchant so
        // that the reply is parsed into that type.
        doAsyncTask("cancelFavoriteMerchant", callback, new DoAsyncTaskCallback<String, CancelFavoriteMerchant>() {
            @Override
            public CancelFavoriteMerchant doAsyncTask(String... params) throws IException, IOException {
                OkHttpRequestRemote<CancelFavoriteMerchant> httpRequest = new OkHttpRequestRemote<>(
                        new CancelFavoriteMerchant());
                Map<String, String> map = new LinkedHashMap<>();
                map.put("token", params[0]);
                map.put("shopId", params[1]);
                return httpRequest.getData(map, "POST");
            }
        }, token, shopId);
    }

}
