/*
 * Shows one place on a Baidu map, taking the name, address and coordinates from the starting
 * intent, or from saved state after recreation. It places a marker at that point with an info
 * window holding the name, address and a navigation button, and centres the map there at zoom 18.
 * Missing coordinates close the screen. The MapView's lifecycle calls are forwarded from the
 * activity's own.
 */
package com.pelvafen.parking.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseActivity;
import com.pelvafen.parking.manager.LocationService;
import com.pelvafen.parking.util.MapNaviUtils;
import com.pelvafen.parking.view.PublicTitleView;

/**
 * 查看地图
 *
 */
public class MapViewActivity extends BaseActivity {

	/**
	 * Keys shared by the intent extras and the saved instance state.
	 */
	public static final String ARGUMENT_ADDRESS = "address";
	public static final String ARGUMENT_NAME = "name";
	public static final String ARGUMENT_LAT = "lat";
	public static final String ARGUMENT_LON = "lon";
	private String mAddress;
	private String mName;
	/**
	 * NaN marks a coordinate that was not supplied; getDoubleExtra and getDouble fall back to it
	 * too.
	 */
	private double mLat = Double.NaN;
	private double mLon = Double.NaN;

	private PublicTitleView ptv_title;
	private MapView mMapView;
	private BaiduMap mBaiduMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mapview);

		if (savedInstanceState == null) {
			if (getIntent() != null) {
				mAddress = getIntent().getStringExtra(ARGUMENT_ADDRESS);
				mName = getIntent().getStringExtra(ARGUMENT_NAME);
				mLat = getIntent().getDoubleExtra(ARGUMENT_LAT, Double.NaN);
				mLon = getIntent().getDoubleExtra(ARGUMENT_LON, Double.NaN);
			}
		} else {
			mAddress = savedInstanceState.getString(ARGUMENT_ADDRESS);
			mName = savedInstanceState.getString(ARGUMENT_NAME);
			mLat = savedInstanceState.getDouble(ARGUMENT_LAT, Double.NaN);
			mLon = savedInstanceState.getDouble(ARGUMENT_LON, Double.NaN);
		}

		// Both coordinates must be present; otherwise an error toast is shown and the screen
		// closes.
		if (Double.isNaN(mLat)|| Double.isNaN(mLon)) {
			Toast.makeText(this, "没有传入必要参数", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			mMapView = (MapView) findViewById(R.id.mv_map);
			if (mBaiduMap == null) {
				mBaiduMap = mMapView.getMap();
			}

			ptv_title = (PublicTitleView) findViewById(R.id.ptv_title);
			// An empty or missing name leaves the title as the layout sets it.
			if (!TextUtils.isEmpty(mName)) {
				ptv_title.setTitleTxt(mName);
			}
			ptv_title.setLeftOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			showMarkerOptions(mLat, mLon);
		}
	}

	private void showMarkerOptions(final double lat, final double lon) {
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(new LatLng(lat, lon));
		// Anchor 0.5, 0.5 puts the icon's centre on the point.
		markerOption.anchor(0.5f, 0.5f);
		markerOption.draggable(false);
		markerOption.title("");
		markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_status_kong)));
		// 生成完整的Option并将它加入到地图中
		mBaiduMap.addOverlay(markerOption);

		// 标记上方弹出的信息窗口
		View text_view = LayoutInflater.from(this).inflate(R.layout.item_map_view_marker, null);

		//名称
		TextView tv_name = (TextView) text_view.findViewById(R.id.tv_name);
		tv_name.setText(mName);

		// 地址
		TextView tv_address = (TextView) text_view.findViewById(R.id.tv_address);
		tv_address.setText(mAddress);

		text_view.findViewById(R.id.tv_navi).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 打开地图导航
				BDLocation nowLocation = LocationService.getInstance().getLastLoaction();
				// With no last known location the navigation button does nothing.
				if (nowLocation!= null){
					MapNaviUtils.toMap(MapViewActivity.this,
							nowLocation.getLatitude(), nowLocation.getLongitude(),nowLocation.getAddrStr(),lat, lon,mAddress);
				}
			}
		});

		LatLng pt = new LatLng(lat, lon);
		// The info window sits at the same point, using -41 as the library's y offset.
		InfoWindow infoWindow = new InfoWindow(text_view, pt, -41);
		mBaiduMap.showInfoWindow(infoWindow);

		// 如果有多个覆盖物需要显示，可以添加到列表一起显示
		// 定义地图状态
		LatLngBounds bounds = new LatLngBounds.Builder().include(pt).include(pt).build();
		MapStatus.Builder builder = new MapStatus.Builder();
		builder.target(bounds.getCenter()).zoom(18.0f);

		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(builder.build());
		mBaiduMap.setMapStatus(mapStatusUpdate);

	}

	@Override
	public void onResume() {
		super.onResume();
		// The MapView needs the activity's resume and pause forwarded to it.
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(ARGUMENT_ADDRESS, mAddress);
		outState.putString(ARGUMENT_NAME, mName);
		outState.putDouble(ARGUMENT_LAT, mLat);
		outState.putDouble(ARGUMENT_LON, mLon);
		// The map view stores its own state in the same bundle.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		mBaiduMap = null;
		// After finish() inside onCreate, Android skips onStart, onResume and onPause and calls
		// onDestroy directly, so the map view can be null only on that path.
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		super.onDestroy();
	}
}
