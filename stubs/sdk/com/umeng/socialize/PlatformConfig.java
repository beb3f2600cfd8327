// Stand-in for the Umeng social SDK (share and third-party sign-in): records which platforms the app gave keys to.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public class PlatformConfig {

	/** the platforms given keys; a platform without them can neither sign in nor share */
	static final Set<SHARE_MEDIA> configured = EnumSet.noneOf(SHARE_MEDIA.class);

	public static void setWeixin(String appId, String appSecret) {
		Collections.addAll(configured, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
	}

	public static void setSinaWeibo(String appKey, String appSecret) {
		configured.add(SHARE_MEDIA.SINA);
	}

	public static void setQQZone(String appId, String appKey) {
		Collections.addAll(configured, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
	}
}
