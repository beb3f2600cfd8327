/*
 * Runs once at process start: it initializes the Baidu map SDK, registers the WeChat, Weibo and QQ
 * sharing keys, and sets up JPush only when a stored user exists, then installs the exception
 * handler. regJPush binds the user's identity id as alias with tag "develop" when their push state
 * is open; otherwise, and when no user is stored, unRegJPush sets an empty alias and tag set.
 */
package com.pelvafen.parking.activity;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.pelvafen.parking.activity.base.BaseApplication;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.config.Constants;
import com.pelvafen.parking.entity.Login;
import com.pelvafen.parking.util.ExceptionHandler;
import com.umeng.socialize.PlatformConfig;

import java.util.HashSet;
import java.util.Set;

public class ParkingApplication extends BaseApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		init();
	}

	private void init() {
		// 在使用 SDK 各组间之前初始化 context 信息
		SDKInitializer.initialize(getApplicationContext());
		// SDKInitializer must run before any map component is used, so it comes first.
		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID",
				"YOUR_WEIXIN_APP_SECRET");
		PlatformConfig.setSinaWeibo("YOUR_SINA_WEIBO_APP_KEY",
				"YOUR_SINA_WEIBO_APP_SECRET");
		PlatformConfig.setQQZone("YOUR_QQ_APP_ID",
				"YOUR_QQ_APP_KEY");
		// 设置是否开启极光
		Login login = AppConfig.readUser();
		if (login != null) {
			JPushInterface.setDebugMode(true);
			JPushInterface.init(this);
			JPushInterface.requestPermission(this);
			// 注册JPush
			regJPush(login);
		} else {
			// 取消JPush
			unRegJPush();
		}

		// 初始化异常处理器
		ExceptionHandler.getInstance().init();
	}

	/**
	 * 注册Jpush
	 * 
	 * @param login
	 */
	public void regJPush(Login login) {
		// Any push state other than Constants.PUSH_STATE_OPEN, including null, falls through to
		// unRegJPush.
		if (Constants.PUSH_STATE_OPEN.equals(login.getPushState())) {
			Set<String> set = new HashSet<String>();
			set.add("develop");
			JPushInterface.setAliasAndTags(this, login.getIdentityId(), set);
		} else {
			unRegJPush();
		}
	}

	/**
	 * 取消JPush
	 */
	public void unRegJPush() {
		JPushInterface.setAliasAndTags(this, "", new HashSet<String>());
	}
}
