/*
 * Fetches a user's message data: the message center summary, and paged lists of system messages
 * and activity notices. Each method passes its token, and for the lists a page value, to
 * doAsyncTask as String varargs. The anonymous callback reads them back as strings[0] and
 * strings[1] and posts them in a LinkedHashMap through OkHttpRequestRemote. It returns the entity
 * type set by the instance it constructs.
 */
package com.pelvafen.parking.controller;

import com.pelvafen.parking.entity.GetActiveBroadcast;
import com.pelvafen.parking.entity.GetMessageCenter;
import com.pelvafen.parking.entity.GetSystemMessage;
import com.pelvafen.parking.exception.IException;
import com.pelvafen.parking.http.OkHttpRequestRemote;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 消息中心访问类
 */
public class MessageController extends BaseController {

    /**
     * 消息中心
     *
     * @param callback 回调函数
     * @param token    用户标识
     */
    public void getMessageCenter(UpdateViewAsyncCallback<GetMessageCenter> callback, final String token) {
        // Only the token is passed, so the strings array inside the callback has a single element.
        doAsyncTask("getMessageCenter", callback, new DoAsyncTaskCallback<String, GetMessageCenter>() {

            @Override
            public GetMessageCenter doAsyncTask(String... strings) throws IException, IOException {
                OkHttpRequestRemote<GetMessageCenter> httpRequestRemote = new OkHttpRequestRemote<>(
                        new GetMessageCenter()
                );
                Map<String, String> map = new LinkedHashMap<>();
                // The token is the only field posted for the message center.
                map.put("token", strings[0]);
                return httpRequestRemote.getData(map, "POST");
            }
        }, token);
    }

    /**
     * 获取系统消息列表
     *
     * @param callback 回调函数
     * @param token    用户标识
     * @param toPage   第几页
     */
    public void getSystemMessage(UpdateViewAsyncCallback<GetSystemMessage> callback, final String token, final String toPage) {
        // toPage is already a String and is forwarded as given, with no numeric check here.
        doAsyncTask("getSystemMessage", callback, new DoAsyncTaskCallback<String, GetSystemMessage>() {
            @Override
            public GetSystemMessage doAsyncTask(String... strings) throws IException, IOException {
                OkHttpRequestRemote<GetSystemMessage> httpRequestRemote = new OkHttpRequestRemote<>(
                        new GetSystemMessage()
                );
                Map<String, String> map = new LinkedHashMap<>();
                map.put("token", strings[0]);
                // The fields go out in the order token then toPage, matching the varargs order.
                map.put("toPage", strings[1]);
                return httpRequestRemote.getData(map, "POST");
            }
        }, token, toPage);
    }

    /**
     * 获取活动通知列表
     *
     * @param callback 回调函数
     * @param token    用户标识
     * @param toPage   第几页
     */
    public void getActiveBroadcast(UpdateViewAsyncCallback<GetActiveBroadcast> callback, final String token,
                                   final String toPage) {
        // This sends the same fields in the same order as getSystemMessage. Only the task name and
        // the GetActiveBroadcast entity make it a different request.
        doAsyncTask("getActiveBroadcast", callback, new DoAsyncTaskCallback<String, GetActiveBroadcast>() {
            @Override
            public GetActiveBroadcast doAsyncTask(String... strings) throws IException, IOException {
                OkHttpRequestRemote<GetActiveBroadcast> httpRequestRemote = new OkHttpRequestRemote<>(
                        new GetActiveBroadcast()
                );
                Map<String, String> map = new LinkedHashMap<>();
                map.put("token", strings[0]);
                map.put("toPage", strings[1]);
                return httpRequestRemote.getData(map, "POST");
            }
        }, token, toPage);
    }
}
