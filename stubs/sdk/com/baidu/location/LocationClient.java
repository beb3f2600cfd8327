// Stand-in for the Baidu location SDK (no positioning device here): reports the position set by system property parking.location.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Each start() gives one fix, on the main thread, from system property parking.location as
 * "lat,lon,city,district,street" (BD-09; an empty part stays empty), by default a point in 无锡市.
 */
public class LocationClient {

	private static final String PROPERTY = "parking.location";
	private static final String DEFAULT_LOCATION = "31.49,120.31,无锡市,滨湖区,观山路";
	private static final float ACCURACY = 30f;

	private final Handler mHandler;
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();

	public LocationClient(Context context) {
		mHandler = new Handler(context.getMainLooper());
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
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
			BDLocation location = new BDLocation(Double.parseDouble(p[0].trim()),
					Double.parseDouble(p[1].trim()), ACCURACY,
					new Address(part(p, 2), part(p, 3), part(p, 4)));
			for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners)) {
				l.onReceiveLocation(location);
			}
		}
	};

	private static String part(String[] parts, int i) {
		return i < parts.length ? parts[i].trim() : "";
	}
}
