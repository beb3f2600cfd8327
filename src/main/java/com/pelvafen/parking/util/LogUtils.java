/*
 * Error-level logging gated by AppConfig.DEBUG; String.valueOf prints a null message as null.
 */
package com.pelvafen.parking.util;

import android.util.Log;

import com.pelvafen.parking.config.AppConfig;

/**
 * 日志工具：仅在 AppConfig.DEBUG 时输出
 */
public class LogUtils {

	public static void e(String tag, String msg) {
		if (AppConfig.DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}

}
