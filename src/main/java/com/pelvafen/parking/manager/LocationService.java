/*
 * Singleton that owns one location client, passes each fix to the listeners that screens register
 * and remembers the latest fix. activateLocation first checks the coarse-location permission, and
 * without it either requests permission or reports failure through a handler. disActivateLocation
 * stops the client once no listeners remain, while unregisterListener only detaches. Each search
 * helper creates a fresh search object and sends its result to the caller's handler under the
 * caller's message code.
 */
package com.pelvafen.parking.manager;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位与地图搜索：一个百度定位客户端分发给各页面的监听，另有建议搜索和（反）地理编码。
 * 结果都在主线程送达。
 */
public class LocationService {

	/**
	 * Sent as the message object when no location is available: for a missing permission and for
	 * an empty reverse-geocode address.
	 */
	private static final String NO_LOCATION = "无法获取位置";
	/**
	 * Created lazily by getInstance and never cleared.
	 */
	private static LocationService instance;

	/**
	 * Built on the first permitted activation from the application context, so the long-lived
	 * client does not keep an activity alive.
	 */
	private LocationClient mClient;
	/**
	 * Kept in registration order; a listener appears at most once because activateLocation checks
	 * before adding.
	 */
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private BDLocation mLastLocation;

	/**
	 * The only listener registered with the client; it stores each fix and then passes it to each
	 * current listener.
	 */
	private final BDLocationListener mDispatcher = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			mLastLocation = location;
			// A listener may remove itself or another one while being called.
			for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners)) {
				// Skips listeners removed earlier in this round; one added during the round waits
				// for the next fix, since the copy was taken first.
				if (mListeners.contains(l)) {
					l.onReceiveLocation(location);
				}
			}
		}
	};

	/**
	 * Synchronized so two threads calling at once cannot create two instances.
	 */
	public static synchronized LocationService getInstance() {
		if (instance == null) {
			instance = new LocationService();
		}
		return instance;
	}

	public void activateLocation(Activity activity, int requestCode, BDLocationListener listener, boolean isRequest) {
		// Passes no handler, so with no permission and isRequest false nothing is reported.
		activateLocation(activity, requestCode, listener, null, 0, isRequest);
	}

	/**
	 * Without the location permission, isRequest asks for it (the answer reaches activity's
	 * onRequestPermissionsResult with requestCode, whose retry passes false); otherwise handler gets
	 * the "no location" text as what.
	 */
	public void activateLocation(Activity activity, int requestCode, BDLocationListener listener, Handler handler,
			int what, boolean isRequest) {
		// The coarse permission alone gates activation; the request below asks for both coarse and
		// fine.
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			if (isRequest) {
				ActivityCompat.requestPermissions(activity, new String[] {
						Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.ACCESS_FINE_LOCATION }, requestCode);
			} else if (handler != null) {
				handler.sendMessage(handler.obtainMessage(what, NO_LOCATION));
			}
			// Returns with the listener not registered, so after a grant activateLocation must be
			// called again.
			return;
		}
		// The client is made once and reused; the dispatcher is registered with it only at that
		// time.
		if (mClient == null) {
			mClient = new LocationClient(activity.getApplicationContext());
			mClient.registerLocationListener(mDispatcher);
		}
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
		// Called on every activation, including when the client is already running.
		mClient.start();
	}

	/** Detaches listener; the last location is kept. */
	public void unregisterListener(BDLocationListener listener) {
		// The client keeps running even if this was the last listener.
		mListeners.remove(listener);
	}

	/** Detaches listener and stops locating when nobody else waits for a fix. */
	public void disActivateLocation(BDLocationListener listener) {
		mListeners.remove(listener);
		// With listeners left, or when no activation ever built the client, nothing is stopped.
		if (mListeners.isEmpty() && mClient != null) {
			mClient.stop();
		}
	}

	/**
	 * Null until the first fix arrives.
	 */
	public BDLocation getLastLoaction() {
		return mLastLocation;
	}

	/** Reverse geocoding: handler gets the address text (never null) as what. */
	public void getAddress(LatLng point, final Handler handler, final int what) {
		// A new coder is made per call.
		GeoCoder coder = GeoCoder.newInstance();
		coder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// A null or empty address becomes the no-location text.
				String address = result.getAddress();
				handler.sendMessage(handler.obtainMessage(what, TextUtils.isEmpty(address) ? NO_LOCATION : address));
			}
		});
		coder.reverseGeoCode(new ReverseGeoCodeOption().location(point));
	}

	/** Suggestion search: handler gets a List of SuggestionResult.SuggestionInfo, or null, as what. */
	public void searchByKey(String city, String keyword, final Handler handler, final int what) {
		SuggestionSearch search = SuggestionSearch.newInstance();
		search.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {
			@Override
			public void onGetSuggestionResult(SuggestionResult result) {
				// The suggestion list is sent unchanged, null included.
				handler.sendMessage(handler.obtainMessage(what, result.getAllSuggestions()));
			}
		});
		search.requestSuggestion(new SuggestionSearchOption().city(city).keyword(keyword));
	}

	/** Geocoding: handler gets the LatLng, or null, as what. */
	public void getLatlng(String city, String address, final Handler handler, final int what) {
		GeoCoder coder = GeoCoder.newInstance();
		coder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				// Unlike getAddress, a null location is sent as is, with no fallback text.
				handler.sendMessage(handler.obtainMessage(what, result.getLocation()));
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			}
		});
		// The city narrows the lookup together with the address string.
		coder.geocode(new GeoCodeOption().city(city).address(address));
	}
}
