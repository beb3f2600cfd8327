/*
 * Base for requests described by a BaseJsonEntity: the constructor takes the endpoint URL and the
 * cache time, which the entity gives in minutes and is stored in milliseconds (e.g. 5 becomes
 * 300000). Subclasses call buildUrl before using mUrlWithParams or mUrlCache. It turns the
 * parameter map into a URL-encoded query string for the request and a second key without the
 * timestamp parameter for caching, so requests differing only in timestamp share one cache entry.
 */
package com.pelvafen.parking.http;

import android.text.TextUtils;

import com.pelvafen.parking.entity.BaseJsonEntity;
import com.pelvafen.parking.exception.NetworkException;
import com.pelvafen.parking.exception.TimeoutException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class OkHttpRequest<T extends BaseJsonEntity<T>> {

    public final static String MOTHED_POST = "POST";
    public final static String MOTHED_GET = "GET";

    protected String mBaseUrl = "";
    protected String mUrlWithParams = "";
    protected String mUrlCache = "";
    protected long mCacheTime = 0;
    protected BaseJsonEntity<T> jsonEntity;

    public OkHttpRequest(BaseJsonEntity<T> jsonEntity){
        this.jsonEntity = jsonEntity;
        this.mBaseUrl = jsonEntity.getUrl();
        this.mCacheTime = jsonEntity.getCacheTime() * 60000L;
    }

    /**
     * Both strings always contain a '?', even for an empty or null map, e.g. base becomes base?.
     */
    public void buildUrl(Map<String, String> map) throws UnsupportedEncodingException {
        String params = map2String(map);
        mUrlWithParams = mBaseUrl +"?"+ params;
        mUrlCache = getString4CacheKey(mBaseUrl,map);
    }

    protected String getString4CacheKey(String urlWithoutParam, Map<String, String> paramsMap) throws UnsupportedEncodingException {
        HashMap<String, String> paramsMap_ = new HashMap<>();
        paramsMap_.putAll(paramsMap);
        paramsMap_.remove("timestamp");
        return urlWithoutParam +"?"+ map2String(paramsMap_);
    }

    /**
     * Joins entries as key=value with & in the map's iteration order, encoding values as UTF-8 and
     * writing null values as empty; an entry with an empty key is skipped but its separator is
     * still added. A result of one character or less becomes empty.
     */
    private String map2String(Map<String, String> map) throws UnsupportedEncodingException {
        if (map != null && !map.isEmpty()) {

            StringBuffer sb = new StringBuffer();
            List<Map.Entry<String, String>> list = new ArrayList<>(map.entrySet());
            boolean isFrist = true;
            for (Map.Entry<String, String> entry : list) {
                if(isFrist){
                    isFrist = false;
                }else{
                    sb.append("&");
                }
                if (!TextUtils.isEmpty(entry.getKey())) {
                    sb.append(entry.getKey()).append("=")
                            .append(entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
            String result = sb.toString();
            if (result != null && result.length() <=1) {
                result = "";
            }
            return result;
        }

        return  "";
    }

    public abstract T getData(Map<String, String> map,String mothed) throws TimeoutException , NetworkException, IOException;

}
