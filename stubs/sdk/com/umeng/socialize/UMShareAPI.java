// Stand-in for the Umeng social SDK (sign-in): all platforms installed; profiles made from the platform name.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UMShareAPI {

	private static final int ACTION_AUTHORIZE = 0;
	private static final int ACTION_GET_PROFILE = 2;

	public static UMShareAPI get(Context context) {
		return new UMShareAPI();
	}

	public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
		return true;
	}

	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		answer(platform, ACTION_AUTHORIZE, listener);
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		answer(platform, ACTION_GET_PROFILE, listener);
	}

	/** the platforms' own screens are not shown, so nothing comes back through here */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private void answer(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!PlatformConfig.configured.contains(platform)) {
					listener.onError(platform, action, new IllegalStateException(platform + " has no keys"));
				} else {
					listener.onComplete(platform, action, profile(platform));
				}
			}
		});
	}

	/** the account of the platform's name, under the keys of both profile styles (QQ/Sina and WeChat) */
	private static Map<String, String> profile(SHARE_MEDIA platform) {
		String name = platform.name().toLowerCase(Locale.US);
		String icon = "http://img.example/avatar/" + name + ".png";
		Map<String, String> map = new HashMap<>();
		map.put("uid", name + "_uid");
		map.put("openid", name + "_openid");
		map.put("access_token", name + "_token");
		map.put("screen_name", name + "_user");
		map.put("nickname", name + "_user");
		map.put("gender", "男");
		map.put("sex", "1");
		map.put("profile_image_url", icon);
		map.put("headimgurl", icon);
		return map;
	}
}
