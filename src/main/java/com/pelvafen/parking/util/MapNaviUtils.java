/*
 * Starts navigation either through the in-app SelectNaviActivity, passing start and end
 * coordinates and names as extras, or by launching an installed external map app. Each open method
 * first confirms the target package with checkApkExist. It then builds a URI in a StringBuffer and
 * starts the activity in a new task. It returns true only when the launch call is reached; a
 * missing app or any exception returns false so the caller can choose another route. toMap simply
 * delegates to showMapDialog.
 */
package com.pelvafen.parking.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.util.Log;

import com.pelvafen.parking.activity.SelectNaviActivity;
import com.pelvafen.parking.activity.base.BaseApplication;

public class MapNaviUtils {

	public static boolean checkApkExist(String packageName) {
		// A null or empty package name counts as not installed.
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			// GET_UNINSTALLED_PACKAGES also matches packages uninstalled with their data kept, and
			// NameNotFoundException means absent.
			BaseApplication.getContext().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
	}
	
	public static void showMapDialog(final Context context,
			                         final double slat,final double slon,final String sname,
			                         final double dlat,final double dlon,final String dname){

		// Started from the application context, which is why NEW_TASK is set. The s_ extras carry
		// the start point and the e_ extras the destination.
		Intent intent = new Intent(BaseApplication.getContext(),SelectNaviActivity.class);
		intent.putExtra("s_lat", slat);
		intent.putExtra("s_lon", slon);
		intent.putExtra("s_name", sname);
		intent.putExtra("e_lat", dlat);
		intent.putExtra("e_lon", dlon);
		intent.putExtra("e_name", dname);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		BaseApplication.getContext().startActivity(intent);
		
	}
	
	/**
	 * 打开地图选择页面
	 */
	public static void toMap(final Context context,
							 final double slat,final double slon,final String sname,
							 final double dlat,final double dlon,final String dname){
	    showMapDialog(context, slat, slon, sname, dlat, dlon, dname);
	}
	
	/**
	 * 调用百度地图客户端驾车导航，未安装时返回false
	 * 
	 * 百度地图程序的包名：com.baidu.BaiduMap
	 * 
	 * @param slat
	 * @param slon
	 * @param dlat
	 * @param dlon
	 * @return
	 */
	public static boolean openBaiduMap(Context context,String slat,String slon,String sname,
			                           String dlat, String dlon,String dname) {
	  
	  try {
		  boolean checkApkExist = checkApkExist("com.baidu.BaiduMap");
		  
		  if(checkApkExist){
		    //百度地图跳转
	      	StringBuffer sb = new StringBuffer();
			// Builds an intent: URI with origin and destination. For slat "31.2", slon "121.4" and
			// sname "A", the origin part reads origin=latlng:31.2,121.4|name:A.
			sb.append("intent://map/direction?");
			sb.append("origin=latlng:").append(slat).append(",").append(slon).append("|name:").append(sname);
			sb.append("&destination=").append(dlat).append(",").append(dlon).append("|name:").append(dname);
			sb.append("&mode=driving");
			sb.append("&region=").append("上海");
			sb.append("&src=").append("示例|com.example.parking");
			sb.append("#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
			// Intent.getIntent turns the #Intent;scheme=...;package=...;end fragment into an
			// intent aimed at that scheme and package.
			Intent intent = Intent.getIntent(sb.toString());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			Log.e("GasStation", "百度地图客户端已经安装");
		    return true;
		    
		  }else{
		    Log.e("GasStation", "没有安装百度地图客户端");
		  }
	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	/**
	 * 桌面网页
	 */
	private static void toBaiduWebMap(Context context,String slat,String slon,String sname,
									  String dlat, String dlon,String dname){
		
	    //百度地图web跳转
		StringBuffer sb = new StringBuffer();
		sb.append("http://api.map.baidu.com/direction?");
		sb.append("origin=latlng:").append(slat).append(",").append(slon).append("|name:").append(sname);
		sb.append("&destination=").append(dlat).append(",").append(dlon).append("|name:").append(dname);
		sb.append("&mode=driving");
		sb.append("&region=").append("上海");
		sb.append("&output=").append("html");
		sb.append("&src=").append("示例|com.example.parking");
		
		Uri uri = Uri.parse(sb.toString());
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);
	}
	
	
	
	private static final double X_PI = 52.35987755982988;
	
	/**
	 * 调用高德地图客户端显示终点，未安装时返回false
	 * @param dlat 终点纬度
	 * @param dlon 终点经度
	 * @param dname 显示名称
	 * @return
	 */
	public static boolean openAmap(Context context,double slat,double slon,String sname, 
								   double dlat, double dlon,String dname) {
		String pac = "com.autonavi.minimap";
		try {
			boolean checkApkExist = checkApkExist(pac);
			if (checkApkExist) {
				
				StringBuffer sb = new StringBuffer();
				// Only the destination latitude, longitude and name go into this URI; the start
				// arguments are never read.
				sb.append("androidamap://viewMap?");
				sb.append("sourceApplication=").append("停车助手");
				sb.append("&lat=").append(dlat).append("&lon=").append(dlon);
				sb.append("&poiname=").append(dname);
				sb.append("&dev=").append("0");

                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(sb.toString()));
                // setPackage limits resolution to the checked app, so nothing else can open the
                // URI.
                intent.setPackage(pac);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	
	
	/**
	 * 腾讯地图，未安装时返回false
	 */
	public static boolean openTencentMap(Context context,double slat,double slon,String sname, 
			   							 double dlat, double dlon,String dname) {
		String pac = "com.tencent.map";
		try {
			boolean checkApkExist = checkApkExist(pac);
			if (checkApkExist) {
				
			    StringBuffer sb = new StringBuffer();
				// An http route-plan URL is used, but setPackage below makes the checked app
				// handle it instead of a browser. As above, only destination values are used.
				sb.append("http://apis.map.qq.com/uri/v1/routeplan?");
				sb.append("type=").append("drive");
				sb.append("&to=").append(dname);
				sb.append("&tocoord=").append(dlat).append(",").append(dlon);
				sb.append("&policy=").append("0");
				sb.append("&coord_type=").append("1");
				sb.append("&referer=").append("停车助手");
				
				Intent intent = new Intent();
	            intent.setPackage(pac);
	            intent.setData(Uri.parse(sb.toString()));	            
	            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            context.startActivity(intent);
	            
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	
	
}
