// Stand-in for the Baidu map SDK (no map engine here): keeps what the app puts on the map and calls its listeners as a map would.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView mView;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private MapStatus mStatus = new MapStatus(null, 12f);
	private MyLocationData mLocationData;
	private InfoWindow mInfoWindow;
	private OnMapStatusChangeListener mStatusListener;
	private OnMarkerClickListener mMarkerListener;

	BaiduMap(MapView view) {
		mView = view;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.build();
		mOverlays.add(overlay);
		return overlay;
	}

	public List<Overlay> addOverlays(List<OverlayOptions> options) {
		List<Overlay> overlays = new ArrayList<Overlay>();
		for (OverlayOptions o : options) {
			overlays.add(addOverlay(o));
		}
		return overlays;
	}

	/** For a host or test: what the map now shows. */
	public List<Overlay> getOverlays() {
		return Collections.unmodifiableList(new ArrayList<Overlay>(mOverlays));
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		mOverlays.clear();
		showInfoWindow(null);
	}

	public void showInfoWindow(InfoWindow window) {
		if (mInfoWindow != null) {
			mView.removeView(mInfoWindow.view);
		}
		mInfoWindow = window;
		if (window != null) {
			window.view.setTranslationY(window.yOffset);
			mView.addView(window.view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
	}

	public void setMyLocationData(MyLocationData data) {
		mLocationData = data;
	}

	public MyLocationData getLocationData() {
		return mLocationData;
	}

	public MapStatus getMapStatus() {
		return mStatus;
	}

	public void setMapStatus(MapStatusUpdate update) {
		changeStatus(update);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		changeStatus(update);
	}

	/** A real change (centre or zoom) reaches the listener afterwards on the main thread, start to finish. */
	private void changeStatus(MapStatusUpdate update) {
		final MapStatus from = mStatus;
		final MapStatus to = update.applyTo(from);
		mStatus = to;
		boolean sameTarget = from.target == null ? to.target == null : to.target != null
				&& from.target.latitude == to.target.latitude && from.target.longitude == to.target.longitude;
		if (sameTarget && from.zoom == to.zoom) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mStatusListener != null) {
					mStatusListener.onMapStatusChangeStart(from);
					mStatusListener.onMapStatusChange(to);
					mStatusListener.onMapStatusChangeFinish(to);
				}
			}
		});
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		mStatusListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerListener = listener;
	}

	/** A user's tap on a marker: the host or test calls this, the listener answers whether it handled it. */
	public boolean performMarkerClick(Marker marker) {
		return mMarkerListener != null && mMarkerListener.onMarkerClick(marker);
	}
}
