/*
 * Lets the user pick an installed app that handles geo: URIs and opens it on a destination given
 * as BD-09 coordinates, then closes. Start and end points arrive as intent extras and are kept
 * across recreation through the saved-instance bundle. init fills a DialogView with the matching
 * activities. On a tap, the chosen package name decides which GpsPositionUtil conversion is
 * applied and how the app is launched.
 */
package com.pelvafen.parking.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseActivity;
import com.pelvafen.parking.activity.base.BaseApplication;
import com.pelvafen.parking.util.GpsPositionUtil;
import com.pelvafen.parking.util.GpsPositionUtil.Gps;
import com.pelvafen.parking.util.MapNaviUtils;
import com.pelvafen.parking.view.DialogView;

import java.util.List;

public class SelectNaviActivity extends BaseActivity {
	private DialogView mDialogView;
	/**
	 * Start point. Missing extras leave NaN, and only the first package branch in init reads these
	 * values.
	 */
	private double sLat;
	private double sLon;
	private String sName;
	/**
	 * End point. Every launch branch converts it from these raw values.
	 */
	private double eLat;
	private double eLon;
	private String eName;
	/**
	 * Keys shared by the intent extras and the saved state, so a caller puts the coordinates as
	 * doubles under these names.
	 */
	public static final String ARGUMENT_S_LAT = "s_lat";
	public static final String ARGUMENT_S_LON = "s_lon";
	public static final String ARGUMENT_S_NAME= "s_name";
	public static final String ARGUMENT_E_LAT = "e_lat";
	public static final String ARGUMENT_E_LON = "e_lon";
	public static final String ARGUMENT_E_NAME = "e_name";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDialogView = new DialogView(this);
		setContentView(mDialogView);
		// A fresh launch reads the intent, while recreation reads what onSaveInstanceState stored,
		// so a recreated dialog keeps both points.
		if (savedInstanceState == null) {
			if (getIntent() != null) {
				sLat = getIntent().getDoubleExtra(ARGUMENT_S_LAT, Double.NaN);
				sLon = getIntent().getDoubleExtra(ARGUMENT_S_LON, Double.NaN);
				sName = getIntent().getStringExtra(ARGUMENT_S_NAME);
				eLat = getIntent().getDoubleExtra(ARGUMENT_E_LAT, Double.NaN);
				eLon = getIntent().getDoubleExtra(ARGUMENT_E_LON, Double.NaN);
				eName = getIntent().getStringExtra(ARGUMENT_E_NAME);
			}
		} else {
			sLat = savedInstanceState.getDouble(ARGUMENT_S_LAT, Double.NaN);
			sLon = savedInstanceState.getDouble(ARGUMENT_S_LON, Double.NaN);
			sName = savedInstanceState.getString(ARGUMENT_S_NAME);
			eLat = savedInstanceState.getDouble(ARGUMENT_E_LAT, Double.NaN);
			eLon = savedInstanceState.getDouble(ARGUMENT_E_LON, Double.NaN);
			eName = savedInstanceState.getString(ARGUMENT_E_NAME);
		}
		init();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores all six values so onCreate can restore them without the intent.
		super.onSaveInstanceState(outState);
		outState.putDouble(ARGUMENT_S_LAT, sLat);
		outState.putDouble(ARGUMENT_S_LON, sLon);
		outState.putString(ARGUMENT_S_NAME, sName);
		outState.putDouble(ARGUMENT_E_LAT, eLat);
		outState.putDouble(ARGUMENT_E_LON, eLon);
		outState.putString(ARGUMENT_E_NAME, eName);
	}
	
	private void init() {
		// Destination coordinates go in unconverted here. This URI only finds the apps that can
		// handle geo:, and MATCH_DEFAULT_ONLY keeps those that an implicit intent can start.
		Uri uri = Uri.parse("geo:" + eLat + "," + eLon);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        // These resolved activities are the dialog's rows; if none match, the dialog shows no
        // entries.
        final List<ResolveInfo> list = BaseApplication.getContext()
        		.getPackageManager().queryIntentActivities(it, PackageManager.MATCH_DEFAULT_ONLY);
		// Resource 0 is never inflated, because getView is overridden and inflates item_navi_map
		// itself.
		final ArrayAdapter<ResolveInfo> adapter = new ArrayAdapter<ResolveInfo>(
				BaseApplication.getContext(), 0, list) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled rows are reused and only their icon and label are rebound.
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(
							R.layout.item_navi_map, null);
				}
				ResolveInfo info = getItem(position);
				ImageView iv_icon = (ImageView) convertView
						.findViewById(R.id.iv_icon);
				iv_icon.setImageDrawable(info.activityInfo
						.loadIcon(BaseApplication.getContext()
								.getPackageManager()));
				TextView tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				tv_name.setText(info.activityInfo
						.loadLabel(BaseApplication.getContext()
								.getPackageManager()));
				return convertView;
			}
		};
		mDialogView.setAdapter(adapter);
		mDialogView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ResolveInfo info = adapter.getItem(position);
				// The first branch passes the converted end point and the unconverted start point
				// and names to MapNaviUtils.openAmap.
				if ("com.autonavi.minimap".equals(info.activityInfo.packageName)) {// 高德地图
					Gps latLng = GpsPositionUtil.bd09_To_Gcj02(eLat, eLon);
					MapNaviUtils.openAmap(SelectNaviActivity.this,
							sLat, sLon, sName,
							latLng.getWgLat(), latLng.getWgLon(), eName);
				} else if ("com.baidu.BaiduMap".equals(info.activityInfo.packageName)) {// 百度地图
					// Converted with bd09_To_Gps84 and sent as a geo: URI, pinned to the chosen
					// package by setPackage so no chooser appears.
					Gps latLng = GpsPositionUtil.bd09_To_Gps84(
							eLat, eLon);
					Uri uri = Uri.parse("geo:" + latLng.getWgLat() + ","
							+ latLng.getWgLon());
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					it.setPackage(info.activityInfo.packageName);
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(it);
				} else if ("com.tencent.map".equals(info.activityInfo.packageName)) {// 腾讯地图
					// Same conversion and launch as the branch above.
					Gps latLng = GpsPositionUtil.bd09_To_Gps84(
							eLat, eLon);
			        Uri uri = Uri.parse("geo:" + latLng.getWgLat() + "," + latLng.getWgLon());
			        Intent it = new Intent(Intent.ACTION_VIEW, uri);
					it.setPackage(info.activityInfo.packageName);
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(it);
				} else {// 未知地图app
					// Any other package gets the bd09_To_Gcj02 result in a geo: URI, also pinned
					// to that package.
					Gps latLng = GpsPositionUtil.bd09_To_Gcj02(
							eLat, eLon);
					Uri uri = Uri.parse("geo:" + latLng.getWgLat() + ","
							+ latLng.getWgLon());
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					it.setPackage(info.activityInfo.packageName);
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(it);
				}
				// Runs after every branch, so the picker closes once an app is chosen.
				finish();
			}
		});
	}
}
