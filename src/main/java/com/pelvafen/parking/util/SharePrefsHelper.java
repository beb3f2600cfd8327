/*
 * Wraps one private SharedPreferences file, chosen by name, with int and long getters and setters.
 */
package com.pelvafen.parking.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写
 */
public class SharePrefsHelper {

	private final SharedPreferences mPrefs;

	public SharePrefsHelper(Context context, String name) {
		mPrefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public int getInt(String key, int defValue) {
		return mPrefs.getInt(key, defValue);
	}

	public void setInt(String key, int value) {
		// apply() updates memory at once and writes to disk in the background, so a get right
		// after sees the new value.
		mPrefs.edit().putInt(key, value).apply();
	}

	public long getLong(String key, long defValue) {
		return mPrefs.getLong(key, defValue);
	}

	public void setLong(String key, long value) {
		mPrefs.edit().putLong(key, value).apply();
	}

}
