/*
 * Serves a request from the on-disk cache while it is fresh, otherwise fetches it through
 * OkHttpRequestRemote and stores any non-null result under the timestamp-free cache key.
 */
package com.pelvafen.parking.http;

import com.pelvafen.parking.entity.BaseJsonEntity;
import com.pelvafen.parking.exception.NetworkException;
import com.pelvafen.parking.exception.ServerException;
import com.pelvafen.parking.exception.TimeoutException;
import com.pelvafen.parking.util.LogUtils;

import java.io.IOException;
import java.util.Map;

/**
 * 代理或叫 中介 ，即先判断 本地是否有缓存，如果有缓存（并判断是否在有效期内） 有：取缓存；否则 没有：从远程服务器获取
 * @param <T>
 */
public class OkHttpRequestProxy<T extends BaseJsonEntity<T>> extends OkHttpRequest<T> {


    public OkHttpRequestProxy(BaseJsonEntity<T> jsonEntity) {
        super(jsonEntity);
    }

    @Override
    public T getData(Map<String, String> map, String mothed) throws TimeoutException,NetworkException, IOException , ServerException{

        buildUrl(map);
        T t = null;
        if (CacheHttpUtil.isTimeOut(this.mUrlCache,this.mCacheTime)) { // 缓存过期
            OkHttpRequestRemote<T> okHttpRequestRemote = new OkHttpRequestRemote<T>(this.jsonEntity);
            try {
                t = okHttpRequestRemote.getData(map,mothed);
            } catch (TimeoutException e) {
                throw new TimeoutException();
            }

            // A null result is not written, so the stale file stays and the next call fetches
            // again.
            if(t!=null){
                CacheHttpUtil.setCacheByUrl(this.mUrlCache, t); // cache
            }
        } else { // 缓存没有过期
            LogUtils.e("Proxy",this.mUrlCache);
            // A missing or unreadable cache file returns null here rather than falling back to the
            // network.
            t = (T) CacheHttpUtil.getCacheByUrl(this.mUrlCache);
        }

        return t;
    }
}
