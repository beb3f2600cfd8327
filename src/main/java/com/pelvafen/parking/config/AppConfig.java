/*
 * Holds app-wide settings: a debug-log switch and the AppService base address. writeUser and
 * readUser save and load the current user as one Login object through FileManager, under the key
 * "userData" with the application context.
 */
package com.pelvafen.parking.config;

import com.pelvafen.parking.activity.base.BaseApplication;
import com.pelvafen.parking.entity.Login;
import com.pelvafen.parking.util.FileManager;

/**
 * app配置类
 */
public class AppConfig {
    /**
     * 是否开启日志输出
     */
    public static final boolean DEBUG = true;

    /**post请求URL
     *
     */
    public static final String BASE_URL = "http://api.example:8080/ctict/services/AppService";


    public static void writeUser(Login login) {
        FileManager.getInstance().writeObject(BaseApplication.getContext(), "userData", login);
    }

    public static Login readUser() {
        // Casts back to Login, matching what writeUser stores under the same key.
        return (Login) FileManager.getInstance().readObject(BaseApplication.getContext(), "userData");
    }

}
