// Stand-in for the Umeng social SDK (share and third-party sign-in): a share that succeeds on any configured platform.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareAction {

	private SHARE_MEDIA mPlatform;
	private String mTitle;
	private String mText;
	private String mTargetUrl;
	private UMShareListener mListener;

	public ShareAction(Activity activity) {
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		mPlatform = platform;
		return this;
	}

	public ShareAction withTitle(String title) {
		mTitle = title;
		return this;
	}

	public ShareAction withText(String text) {
		mText = text;
		return this;
	}

	public ShareAction withTargetUrl(String targetUrl) {
		mTargetUrl = targetUrl;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		mListener = listener;
		return this;
	}

	/** reports on the main thread: an error for an unconfigured platform or for nothing to share, else success */
	public void share() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!PlatformConfig.configured.contains(mPlatform)) {
					mListener.onError(mPlatform, new IllegalStateException(mPlatform + " has no keys"));
				} else if (mTitle == null && mText == null && mTargetUrl == null) {
					mListener.onError(mPlatform, new IllegalArgumentException("nothing to share"));
				} else {
					mListener.onResult(mPlatform);
				}
			}
		});
	}
}
