/*
 * Downloads an APK through the system DownloadManager and installs it once the download finishes.
 * Enqueued download ids go into a static list. The receiver must be registered before the download
 * completes; on a completion broadcast whose id is in that list, it calls installAPK. The file
 * name comes from the installed app's version name, so download and install resolve the same file.
 * Before installing, the file is checked for the same package name and signatures as the running
 * app, and a file that fails the check is deleted.
 */
package com.pelvafen.parking.util;

import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.widget.Toast;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class DownloadUtil {

	/**
	 * Static, so every instance shares it, and a receiver recognises downloads enqueued through
	 * any instance.
	 */
	private static ArrayList<Long> ids = new ArrayList<Long>();
	/**
	 * The same receiver object is used by both registerReceiver and unregisterReceiver.
	 */
	private DownloadReceiver receiver = new DownloadReceiver(BaseApplication.getContext());

	/**
	 * 下载apk
	 * @param url
	 */
	public void downloadApk(String url) {

		DownloadManager dm = (DownloadManager) BaseApplication.getContext()
				.getSystemService(Context.DOWNLOAD_SERVICE);

		Request down = new Request(Uri.parse(url));
		// Both mobile data and Wi-Fi are allowed for the transfer.
		down.setAllowedNetworkTypes(Request.NETWORK_MOBILE | Request.NETWORK_WIFI);

		String subPath = null;
		try {
			// If the version name lookup throws, subPath stays null.
			subPath = getSubpath();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		down.setTitle(BaseApplication.getContext().getString(R.string.app_name));
		// The destination directory and name here match the File built next and the one installAPK
		// builds. For version "1.2", both point to apk/APP_1.2.apk under the external files
		// directory.
		down.setDestinationInExternalFilesDir(BaseApplication.getContext(), "apk",subPath);

		File desFile = new File(BaseApplication.getContext().getExternalFilesDir("apk"), subPath);
		// A leftover file from an earlier download is deleted before enqueueing, so the new
		// download is written to that same name.
		if (desFile.exists()) {
			desFile.delete();
		}

		// The id returned by enqueue is what the completion broadcast carries back in
		// EXTRA_DOWNLOAD_ID.
		Long id = dm.enqueue(down);
		ids.add(id);

		Toast.makeText(BaseApplication.getContext(), "正在下载,请稍候...", Toast.LENGTH_SHORT).show();

	}

	/**
	 * 获取子路径
	 * @return
	 * @throws NameNotFoundException
	 */
	public String getSubpath() throws NameNotFoundException {
		String versionName = PhoneStateUtil.getAppVersionName();
		// The name uses the currently installed version, not the version being downloaded; version
		// "2.0" gives "APP_2.0.apk".
		return "APP_" + versionName + ".apk";
	}

	/**
	 * 安装apk
	 */
	public void installAPK() {

		Intent installIntent = new Intent(Intent.ACTION_VIEW);

		File desFile = null;
		try {
			desFile = new File(BaseApplication.getContext().getExternalFilesDir("apk"), getSubpath());
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// A missing path or a failed signature check deletes any file present and returns without
		// installing.
		if (desFile == null || !hasSameSignature(desFile)) {
			if (desFile != null && desFile.exists()) {
				desFile.delete();
			}
			return;
		}
		// NEW_TASK is needed because the activity is started from the application context rather
		// than an activity.
		installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		installIntent.setDataAndType(Uri.fromFile(desFile),"application/vnd.android.package-archive");

		BaseApplication.getContext().startActivity(installIntent);
		android.os.Process.killProcess(android.os.Process.myPid());
		unregisterReceiver();

	}

	/**
	 * Returns false if the archive can't be parsed, carries no signatures, or declares a different
	 * package. Otherwise it compares its signature array with the installed app's, and any lookup
	 * failure also counts as a mismatch.
	 */
	private boolean hasSameSignature(File apk) {
		Context context = BaseApplication.getContext();
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals requires the same number of signatures, in the same order, each equal.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 注册广播接收器
	 */
	public void registerReceiver() {

		IntentFilter filter = new IntentFilter();
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// Notification clicks are delivered too, but onReceive acts only on completed downloads.
		filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);

		BaseApplication.getContext().registerReceiver(receiver, filter);
	}

	/**
	 * 取消广播接收器
	 */
	public void unregisterReceiver() {
		BaseApplication.getContext().unregisterReceiver(receiver);
	}

	private class DownloadReceiver extends BroadcastReceiver {
		public DownloadReceiver(Context context) {
		}

		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
				// The id is -1 when the extra is missing.
				long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

				// Completions for downloads not in ids are ignored.
				if (ids.contains(downloadId)) {
					installAPK();
				}
			}
		}
	}
}
