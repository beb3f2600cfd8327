// Stand-in for the Baidu search SDK (no map server here): geocodes both ways against the places of places.txt.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Place;

public class GeoCoder {

	/** A point farther than this from every known place has no address. */
	private static final double MAX_DISTANCE = 5000;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener mListener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	/** The first place of the city whose name is in the address or holds it; answered on the main thread. */
	public void geocode(GeoCodeOption option) {
		Place found = null;
		for (Place p : Place.all()) {
			if (found == null && p.inCity(option.city)
					&& (option.address.contains(p.name) || p.name.contains(option.address))) {
				found = p;
			}
		}
		final GeoCodeResult result = new GeoCodeResult(found == null ? null : found.pt);
		final OnGetGeoCoderResultListener listener = mListener;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetGeoCodeResult(result);
			}
		});
	}

	/** The address of the nearest place; answered on the main thread. */
	public void reverseGeoCode(ReverseGeoCodeOption option) {
		Place nearest = null;
		for (Place p : Place.all()) {
			if (nearest == null || p.distanceTo(option.location) < nearest.distanceTo(option.location)) {
				nearest = p;
			}
		}
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(
				nearest == null || nearest.distanceTo(option.location) > MAX_DISTANCE ? null
						: nearest.city + nearest.district + nearest.street);
		final OnGetGeoCoderResultListener listener = mListener;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetReverseGeoCodeResult(result);
			}
		});
	}
}
