/*
 * Returns the current display width in pixels, read from the resources' display metrics.
 */
package com.pelvafen.parking.util;

import android.content.Context;

public class DensityUtil {

	/** 屏幕宽度(px) */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

}
