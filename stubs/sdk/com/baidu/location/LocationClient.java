// Stand-in for the Baidu location SDK (no positioning device here): reports the position set by system property parking.location.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;

/**
 * Each start() gives one fix, on the main thread, from system property parking.location as
 * "lat,lon,city,district,street" (BD-09; an empty part stays empty), by default a point in 无锡市.
 */
public class LocationClient {

	private static final String PROPERTY = "parking.location";
	private static final String DEFAULT_LOCATION = "31.49,120.31,无锡市,滨湖区,观山路";
	private static final float ACCURACY = 30f;

	private final Handler mHandler;
	private BDLocationListener mListener;

	public LocationClient(Context context) {
		mHandler = new Handler(context.getMainLooper());
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListener = listener;
	}

	public void start() {
		mHandler.removeCallbacks(mFix);
		mHandler.post(mFix);
	}

	public void stop() {
		mHandler.removeCallbacks(mFix);
	}

	private final Runnable mFix = new Runnable() {
		@Override
		public void run() {
			String[] p = System.getProperty(PROPERTY, DEFAULT_LOCATION).split(",", -1);
			mListener.onReceiveLocation(new BDLocation(Double.parseDouble(p[0]), Double.parseDouble(p[1]), ACCURACY,
					new Address(p[2], p[3], p[4])));
		}
	};
}
