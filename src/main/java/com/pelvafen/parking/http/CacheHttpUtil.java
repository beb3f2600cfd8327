/*
 * Persists Java-serialized objects in the app cache directory, one file per URL, named by the MD5
 * digest of the URL's UTF-8 bytes, and judges freshness from the file's modification time. Callers
 * check isTimeOut first, then either read with getCacheByUrl or, after a fresh fetch, store with
 * setCacheByUrl. Both map a URL to the same file, so the key string must match exactly. Read and
 * write failures are printed and swallowed, so a broken cache yields null rather than an
 * exception.
 */
package com.pelvafen.parking.http;

import com.pelvafen.parking.activity.base.BaseApplication;
import com.pelvafen.parking.util.LogUtils;
import com.pelvafen.parking.util.MD5;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;

public class CacheHttpUtil {

    /**
     * Returns true (stale) when the file is missing or older than timeOut milliseconds; e.g. a
     * file written 90000 ms ago is stale with timeOut 60000 but fresh with 120000. Age equal to
     * timeOut still counts as fresh.
     */
    public static boolean isTimeOut(String url, long timeOut){
        boolean result = true;
        try {
            url = MD5.getMessageDigest(url.getBytes("UTF-8"));
            File file = new File(BaseApplication.getContext().getCacheDir().getAbsolutePath(),url);

            if(file.exists()){
                LogUtils.e("Cache",(System.currentTimeMillis() - file.lastModified()) + "  " + timeOut);
                if((System.currentTimeMillis() - file.lastModified()) <= timeOut){
                    result = false;
                }
            }
        } catch (UnsupportedEncodingException e) {
        }
        return result;
    }

    public static Object getCacheByUrl(String url) throws UnsupportedEncodingException{

        url = MD5.getMessageDigest(url.getBytes("UTF-8"));
        File file = new File(BaseApplication.getContext().getCacheDir().getAbsolutePath(),url);
        return readObject(file);
    }

    /**
     * Returns null for a missing file or for any read or deserialization failure, so callers
     * cannot tell an absent entry from an unreadable one.
     */
    public static Object readObject(File file) {
        if(!file.exists()){
            return null;
        }

        // 先从本地获取缓存
        Object data = null;
        FileInputStream fileIn = null;
        ObjectInputStream in = null;
        try {
            fileIn = new FileInputStream(file);
            in = new ObjectInputStream(fileIn);
            data = in.readObject();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (fileIn != null) {
                    fileIn.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    public static void setCacheByUrl(String cacheUrl, Object data) throws UnsupportedEncodingException{
        String fileName = MD5.getMessageDigest(cacheUrl.getBytes("UTF-8"));
        File file = new File(BaseApplication.getContext().getCacheDir().getAbsolutePath(), fileName);
        writeObject(file, data);
    }

    /**
     * Deletes any old file first so the new object replaces it rather than being appended; write
     * errors are only printed, and the file may then hold a partial stream that readObject later
     * turns into null.
     */
    public static void writeObject(File file, Object data) {
        if (file.exists()) {
            file.delete();
        }

        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream fileOut = null;
        ObjectOutputStream out = null;
        try {
            fileOut = new FileOutputStream(file);
            out = new ObjectOutputStream(fileOut);
            try {
                out.writeObject(data);
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (fileOut != null) {
                    fileOut.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
