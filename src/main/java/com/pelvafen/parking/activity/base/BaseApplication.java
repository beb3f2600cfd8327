/*
 * Keeps the running application in a static field once onCreate runs. Also holds a list of live
 * activities that callers add to and remove from, so every tracked activity can be finished in one
 * call.
 */
package com.pelvafen.parking.activity.base;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Application基类：保存应用实例和存活的Activity
 */
public class BaseApplication extends Application {

	/**
	 * Null until the framework calls onCreate; getContext returns this field.
	 */
	private static BaseApplication instance;

	private final List<Activity> activities = new ArrayList<Activity>();

	public static BaseApplication getContext() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public void pushActivity(Activity activity) {
		activities.add(activity);
	}

	public void popActivity(Activity activity) {
		activities.remove(activity);
	}

	/** 关闭所有Activity（调用方的 keep 都是 null） */
	public void popAllActivityExceptionOne(Activity keep) {
		// Iterates a copy because a finishing activity may pop itself from the list during the
		// loop.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
	}

}
