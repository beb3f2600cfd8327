/*
 * Issues the order, payment, recharge and QR-code requests, each as one POST through
 * OkHttpRequestRemote. Every public method passes doAsyncTask a task name, the caller's callback,
 * an anonymous DoAsyncTaskCallback and its arguments as String varargs. Inside the callback the
 * varargs are read back by index, put into a LinkedHashMap under the server's field names, and
 * sent with getData(map, "POST"); the parsed entity is the result. Most requests send the token
 * plus one other field, while the order list and order creation send four. Starting a payment and
 * querying its result are separate methods that both take token and orderId.
 */
package com.pelvafen.parking.controller;

import com.pelvafen.parking.entity.CancleOrder;
import com.pelvafen.parking.entity.CreateOrder;
import com.pelvafen.parking.entity.CreateZfbRecharge;
import com.pelvafen.parking.entity.GetCommdityQRCode;
import com.pelvafen.parking.entity.GetCouponQRCode;
import com.pelvafen.parking.entity.GetOrderDetail;
import com.pelvafen.parking.entity.GetOrderList;
import com.pelvafen.parking.entity.PayByAlipay;
import com.pelvafen.parking.entity.PayByBalance;
import com.pelvafen.parking.entity.PayByChat;
import com.pelvafen.parking.entity.QueryAlipayResult;
import com.pelvafen.parking.entity.QueryWePayResult;
import com.pelvafen.parking.entity.RechargeByWeChat;
import com.pelvafen.parking.exception.IException;
import com.pelvafen.parking.http.OkHttpRequestRemote;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 订单访问类
 */
public class OrdersController extends BaseController {

    /**
     * 获取订单列表
     *
     * @param callback  回调函数
     * @param token     用户标识
     * @param orderType 订单类型
     * @param toPage    当前页
     */
    public void getOrderList(UpdateViewAsyncCallback callback, final String token, final String sdlx,
                             final String orderType, final int toPage) {
        // The task name includes the order type, so orderType "2" gives "getOrderList2" and each
        // type gets its own name. The callback parameter has no type argument, so the compiler
        // does not tie it to GetOrderList.
        doAsyncTask("getOrderList" + orderType, callback, new DoAsyncTaskCallback<String, GetOrderList>() {
            @Override
            public GetOrderList doAsyncTask(String... params) throws IException, IOException {
                OkHttpRequestRemote<GetOrderList> httpRequest = new OkHttpRequestRemote<>(new GetOrderList());
                Map<String, String> map = new LinkedHashMap<>();
                // The fields go out as token, sdlx, orderType, toPage, matching the varargs order
                // token, sdlx, orderType, String.valueOf(toPage). Page 1 is therefore sent as "1".
                map.put("token", params[0]);
                map.put("sdlx", params[1]);
                map.put("orderType", params[2]);
                map.put("toPage", params[3]);
                return httpRequest.getData(map, "POST");
            }
        }, token, sdlx, orderType, String.valueOf(toPage));
    }

    /**
     * 获取订单详情
     *
     * @param callback 回调函数
     * @param token    用户标识
     * @param orderId  订单编号
     */
    public void getOrderDetail(UpdateViewAsyncCallback<GetOrderDetail> callback, final String token,
                               final String orderId) {
        doAsyncTask("getOrderDetail", callback, new DoAsyncTaskCallback<String, GetOrderDetail>() {
            @Override
            public GetOrderDetail doAsyncTask(String... params) throws IException, IOException {
                // A new GetOrderDetail is built for each call and sets the type parsed from the
                // reply.
                OkHttpRequestRemote<GetOrderDetail> httpRequest = new OkHttpRequestRemote<>(new GetOrderDetail());
                Map<String, String> map = new LinkedHashMap<>();
                map.put("token", params[0]);
                map.put("orderId", params[1]);
                return httpRequest.getData(map, "POST");
            }
        }, token, orderId);
    }

    /**
     * 取消订单
     *
     * @param callback 回调函数
     * @param token    用户标识
     * @param orderId  订单编号
     */
    public void cancleOrder(UpdateViewAsyncCallback callback, final String token,
                            final String orderId) {
        // As in getOrderList, the callback here has no type argument; the value built and returned
        // is a CancleOrder.
        doAsyncTask("cancleOrder", callback, new DoAsyncTaskCallback<String, CancleOrder>() {
            @Override
            public CancleOrder doAsyncTask(String... params) throws IException, IOException {
                OkHttpRequestRemote<CancleOrder> httpRequest = new OkHttpRequestRemote<>(new CancleOrder());
                Map<String, String> map = new LinkedHashMap<>();
                map.put("token", params[0]);
                map.put("orderId", params[1]);
                return httpRequest.getData(map, "POST");
            }
        }, token, orderId);
    }

    /**
     * 创建订单
     *
     * @param callback 回调函数
     * @param token    用户标识
     * @param spbh     商品编号
     * @param spsl     商品数量
     * @param jye      单价
     */
    public void createOrder(UpdateViewAsyncCallback<CreateOrder> callback, final String token, final String spbh,
                            final String spsl, final String jye) {
        // All four values are Strings and are passed on exactly as the caller formats them. spsl
        // and jye are not parsed or checked in this method.
        doAsyncTask("createOrder", callback, new DoAsyncTaskCallback<String, CreateOrder>() {
            @Override
            public CreateOrder doAsyncTask(String... params) throws IException, IOException {
                OkHttpRequestRemote<CreateOrder> httpRequest = new OkHttpRequestRemote<>(new CreateOrder());
                Map<String, String> map = new LinkedHashMap<>();
                // The put order token, spbh, spsl, jye follows the varargs order, so params[1] to
                // params[3] must stay aligned with it.
                map.put("token", params[0]);
                map.put("spbh", params[1]);
                map.put("spsl", params[2]);
                map.put("jye", params[3]);
                return httpRequest.getData(map, "POST");
            }
        }, token, spbh, spsl, jye);
    }

    /**
     * 发起微信支付
     *
     * @param callback 回调函数
     * @param token    用户标识
     * @param orderId  订单编号
     */
    public void payByWeChat(UpdateViewAsyncCallback<PayByChat> callback, final String token, final String orderId) {
        // Starts a WeChat payment for an existing order, identified only by orderId together with
        // the user's token.
        doAsyncTask("payByWeChat", callback, new DoAsyncTaskCallback<String, PayByChat>() {
            @Override
            public PayByChat doAsyncTask(String... params) throws IException, IOException {
                OkHttpRequestRemote<PayByChat> httpRequest = new OkHttpRequestRemote<>(new PayByChat());
                Map<String, String> map = new LinkedHashMap<>();
                map.put("token", params[0]);
                map.put("orderId", params[1]);
                return httpRequest.getData(map, "POST");
            }
        }, token, orderId);
    }

    /**
     * 查询微信支付结果
     *
     * @param callback 回调函数
     * @param token    用户标识
     * @param orderId  订单编号
     */
    public void queryWePayResult(UpdateViewAsyncCallback<QueryWePayResult> callback, final String token,
                                 final String orderId) {
        // The result query sends the same token and orderId as payByWeChat, so it is called with
        // the orderId used to start that payment.
        doAsyncTask("queryWePayResult", callback, new DoAsyncTaskCallback<String, QueryWePayResult>() {
            @Override
            public QueryWePayResult doAsyncTask(String... params) throws IException, IOException {
                OkHttpRequestRemote<QueryWePayResult> httpRequest = new OkHttpRequestRemote<>(new QueryWePayResult());
                Map<String, String> map = new LinkedHashMap<>();
                map.put("token", params[0]);
                map.put("orderId", params[1]);
                return httpRequest.getData(map, "POST");
            }
        }, token, orderId);
    }

    /**
     * 查询支付宝支付结果
     *
     * @param callback 回调函数
     * @param token    用户标识
     * @param orderId  订单编号
     */
    public void queryAlipayResult(UpdateViewAsyncCallback<QueryAlipayResult> callback, final String token,
                                  final String orderId) {
        // This is the Alipay counterpart of queryWePayResult, with the same two fields, and its
        // reply is parsed into QueryAlipayResult.
        doAsyncTask("queryAlipayResult", callback, new DoAsyncTaskCallback<String, QueryAlipayResult>() {
            @Override
            public QueryAlipayResult doAsyncTask(String... params) throws IException, IOException {
                OkHttpRequestRemote<QueryAlipayResult> httpRequest = new OkHttpRequestRemote<>(new QueryAlipayResult());
                Map<String, String> map = new LinkedHashMap<>();
                map.put("token", params[0]);
                map.put("orderId", params[1]);
                return httpRequest.getData(map, "POST");
            }
        }, token, orderId);
    }

    /**
     * 发起支付宝支付
     *
     * @param callback 回调函数
     * @param token    用户标识
     * @param orderId  订单编号
     */
    public void payByAlipay(UpdateViewAsyncCallback<PayByAlipay> callback, final String token, final String orderId) {
        // This sends the same two fields as payByWeChat. The PayByAlipay entity decides how the
        // reply is parsed.
        doAsyncTask("payByWeAlipay", callback, new DoAsyncTaskCallback<String, PayByAlipay>() {
            @Override
            public PayByAlipay doAsyncTask(String... params) throws IException, IOException {
                OkHttpRequestRemote<PayByAlipay> httpRequest = new OkHttpRequestRemote<>(new PayByAlipay());
                Map<String, String> map = new LinkedHashMap<>();
                map.put("token", params[0]);
                map.put("orderId", params[1]);
                return httpRequest.getData(map, "POST");
            }
        }, token, orderId);
    }

    /**
     * 发起余额支付
     *
     * @param callback 回调函数
     * @param token    用户标识
     * @param orderId  订单编号
     */
    public void payByBalance(UpdateViewAsyncCallback<PayByBalance> callback, final String token, final String orderId) {
        // Balance payment sends only token and orderId; no amount field is sent with it.
        doAsyncTask("payByBalance", callback, new DoAsyncTaskCallback<String, PayByBalance>() {
            @Override
            public PayByBalance doAsyncTask(String... params) throws IException, IOException {
                OkHttpRequestRemote<PayByBalance> httpRequest = new OkHttpRequestRemote<>(new PayByBalance());
                Map<String, String> map = new LinkedHashMap<>();
                map.put("token", params[0]);
                map.put("orderId", params[1]);
                return httpRequest.getData(map, "POST");
            }
        }, token, orderId);
    }

    /**
     * 微信充值
     *
     * @param callback 回调函数
     * @param token    用户标识
     * @param money    充值金额
     */
    public void rechargeByWeChat(UpdateViewAsyncCallback<RechargeByWeChat> callback, final String token,
                                 final String money) {
        // Recharge sends the money String under the key "money" and takes no orderId, unlike the
        // pay methods.
        doAsyncTask("rechargeByWeChat", callback, new DoAsyncTaskCallback<String, RechargeByWeChat>() {
            @Override
            public RechargeByWeChat doAsyncTask(String... strings) throws IException, IOException {
                OkHttpRequestRemote<RechargeByWeChat> httpRequestRemote = new OkHttpRequestRemote<>(
                        new RechargeByWeChat()
                );
                Map<String, String> map = new LinkedHashMap<>();
                map.put("token", strings[0]);
                map.put("money", strings[1]);
                return httpRequestRemote.getData(map, "POST");
            }
        }, token, money);
    }

    /**
     * 支付宝充值
     *
     * @param callback 回调函数
     * @param token    用户标识
     * @param money    充值金额
     */
    public void createZfbRecharge(UpdateViewAsyncCallback<CreateZfbRecharge> callback, final String token,
                                  final String money) {
        // This mirrors rechargeByWeChat field for field. Apart from the task name, only the
        // CreateZfbRecharge entity differs.
        doAsyncTask("createZfbRecharge", callback, new DoAsyncTaskCallback<String, CreateZfbRecharge>() {
            @Override
            public CreateZfbRecharge doAsyncTask(String... strings) throws IException, IOException {
                OkHttpRequestRemote<CreateZfbRecharge> httpRequestRemote = new OkHttpRequestRemote<>(
                        new CreateZfbRecharge()
                );
                Map<String, String> map = new LinkedHashMap<>();
                map.put("token", strings[0]);
                map.put("money", strings[1]);
                return httpRequestRemote.getData(map, "POST");
            }
        }, token, money);
    }

    /**
     * 获取商品二维码
     *
     * @param callback  回调函数
     * @param token     用户标识
     * @param voucherId 优惠编号
     */
    public void getCommdityQRCode(UpdateViewAsyncCallback<GetCommdityQRCode> callback, final String token,
                                  final String voucherId) {
        // Despite the method name, the id sent here goes under the key "voucherId".
        doAsyncTask("getCommdityQRCode", callback, new DoAsyncTaskCallback<String, GetCommdityQRCode>() {
            @Override
            public GetCommdityQRCode doAsyncTask(String... strings) throws IException, IOException {
                OkHttpRequestRemote<GetCommdityQRCode> httpRequestRemote = new OkHttpRequestRemote<>(
                        new GetCommdityQRCode()
                );
                Map<String, String> map = new LinkedHashMap<>();
                map.put("token", strings[0]);
                map.put("voucherId", strings[1]);
                return httpRequestRemote.getData(map, "POST");
            }
        }, token, voucherId);
    }

    /**
     * 获取优惠券二维码
     *
     * @param callback 回调函数
     * @param token    用户标识
     * @param couponId 优惠券编号
     */
    public void getCouponQRCode(UpdateViewAsyncCallback<GetCouponQRCode> callback, final String token,
                                final String couponId) {
        // This is built like getCommdityQRCode, except that the id goes under "couponId" and the
        // reply is parsed as GetCouponQRCode.
        doAsyncTask("getCouponQRCode", callback, new DoAsyncTaskCallback<String, GetCouponQRCode>() {
            @Override
            public GetCouponQRCode doAsyncTask(String... strings) throws IException, IOException {
                OkHttpRequestRemote<GetCouponQRCode> httpRequestRemote = new OkHttpRequestRemote<>(
                        new GetCouponQRCode()
                );
                Map<String, String> map = new LinkedHashMap<>();
                map.put("token", strings[0]);
                map.put("couponId", strings[1]);
                // The parsed GetCouponQRCode is returned to doAsyncTask. An exception from getData
                // is not caught inside the callback.
                return httpRequestRemote.getData(map, "POST");
            }
        }, token, couponId);
    }
}
