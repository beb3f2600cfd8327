// Stand-in for the Baidu map SDK (no map engine here): keeps what the app puts on the map and calls its listeners as a map would.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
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
	private InfoWindow mInfoWindow;
	private OnMapStatusChangeListener mStatusListener;
	private OnMarkerClickListener mMarkerListener;

	BaiduMap(MapView view) {
		mView = view;
	}

	public void addOverlay(OverlayOptions options) {
		mOverlays.add(options.build());
	}

	public void addOverlays(List<OverlayOptions> options) {
		for (OverlayOptions o : options) {
			addOverlay(o);
		}
	}

	/** For a host or test: what the map now shows. */
	public List<Overlay> getOverlays() {
		return mOverlays;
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

	/** The own-position layer belongs to a renderer; nothing draws it here. */
	public void setMyLocationData(MyLocationData data) {
	}

	public MapStatus getMapStatus() {
		return mStatus;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	/** A real change (centre or zoom) reaches the listener afterwards on the main thread, start to finish. */
	public void setMapStatus(MapStatusUpdate update) {
		final MapStatus from = mStatus;
		final MapStatus to = update.applyTo(from);
		mStatus = to;
		if (from.target != null && from.target.latitude == to.target.latitude
				&& from.target.longitude == to.target.longitude && from.zoom == to.zoom) {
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
		return mMarkerListener.onMarkerClick(marker);
	}
}
