/*
 * Lazily created singleton that opens the Umeng share flow on the chosen platform with the item's
 * title, text and target address. Only a successful result does more: it reads the saved user and,
 * if one is logged in, records the item on the server with that user's token. Errors and
 * cancellations are dropped silently.
 */
package com.pelvafen.parking.sdk;

import android.app.Activity;

import com.pelvafen.parking.activity.base.BaseApplication;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.controller.ShareController;
import com.pelvafen.parking.entity.Login;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享: shares through Umeng (platform keys are set in ParkingApplication), then records a successful share of a
 * logged-in user on the server.
 */
public class ShareManager {

	private static ShareManager sInstance;

	/**
	 * Synchronized so concurrent first calls create one instance.
	 */
	public static synchronized ShareManager getInitialize() {
		if (sInstance == null) {
			sInstance = new ShareManager();
		}
		return sInstance;
	}

	/**
	 * Calls UMShareAPI.get with the application context and does not keep the result.
	 */
	public void init() {
		UMShareAPI.get(BaseApplication.getContext());
	}

	/** The callers pass no listener of their own. */
	public void share(Activity activity, SHARE_MEDIA platform, final ShareItem item, UMShareListener listener) {
		// fxbt becomes the title, fxnr the text and fxdz the target url; fxlx and fxfs reach only
		// the server record.
		new ShareAction(activity).setPlatform(platform).withTitle(item.getFxbt()).withText(item.getFxnr())
				.withTargetUrl(item.getFxdz()).setCallback(new UMShareListener() {
					@Override
					public void onResult(SHARE_MEDIA platform) {
						// The user is read when the result arrives, so a login or logout during
						// sharing decides whether anything is recorded.
						Login login = AppConfig.readUser();
						if (login != null) {
							// item is final so this later callback records the same object that
							// was shared.
							new ShareController().saveShare(login.getToken(), item);
						}
					}

					@Override
					public void onError(SHARE_MEDIA platform, Throwable t) {
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
					}
				}).share();
	}

	/**
	 * 分享内容: fxlx 分享类型, fxfs 分享方式 (Constants.SHARE_TYPE_*), fxbt 标题, fxnr 内容, fxdz 地址
	 */
	public static class ShareItem {
		/**
		 * Plain mutable holder; each field stays null until its setter is called.
		 */
		private String fxlx;
		private String fxfs;
		private String fxbt;
		private String fxnr;
		private String fxdz;

		public String getFxlx() {
			return fxlx;
		}

		public void setFxlx(String fxlx) {
			this.fxlx = fxlx;
		}

		public String getFxfs() {
			return fxfs;
		}

		public void setFxfs(String fxfs) {
			this.fxfs = fxfs;
		}

		public String getFxbt() {
			return fxbt;
		}

		public void setFxbt(String fxbt) {
			this.fxbt = fxbt;
		}

		public String getFxnr() {
			return fxnr;
		}

		public void setFxnr(String fxnr) {
			this.fxnr = fxnr;
		}

		public String getFxdz() {
			return fxdz;
		}

		public void setFxdz(String fxdz) {
			this.fxdz = fxdz;
		}
	}
}
