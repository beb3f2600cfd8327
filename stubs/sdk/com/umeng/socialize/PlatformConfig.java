// Stand-in for the Umeng social SDK (share and third-party sign-in): keeps the platform keys the app sets.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {

	/** key and secret of each platform; a platform without them can neither sign in nor share */
	static final Map<SHARE_MEDIA, String[]> configs = new HashMap<>();

	public static void setWeixin(String appId, String appSecret) {
		put(appId, appSecret, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
	}

	public static void setSinaWeibo(String appKey, String appSecret) {
		put(appKey, appSecret, SHARE_MEDIA.SINA);
	}

	public static void setQQZone(String appId, String appKey) {
		put(appId, appKey, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
	}

	private static void put(String key, String secret, SHARE_MEDIA... platforms) {
		for (SHARE_MEDIA platform : platforms) {
			configs.put(platform, new String[]{key, secret});
		}
	}
}
