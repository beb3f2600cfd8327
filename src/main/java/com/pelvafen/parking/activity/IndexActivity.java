/*
 * Splash screen that shows a fullscreen layout and initialises the ShareManager. After 2.9 seconds
 * it opens either the guide or the main tabs, depending on a first-launch flag in the first_pref
 * preferences, and then finishes itself.
 */
package com.pelvafen.parking.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseActivity;
import com.pelvafen.parking.sdk.ShareManager;

/**
 * 启动界面
 */
public class IndexActivity extends BaseActivity {

	private SharedPreferences preferences;
	private boolean isFirstIn = true;
	private static final String First_Start_Sp = "first_pref";
	private static final String KEY_GUIDE_ACTIVITY = "isFirstIn";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_index);

		preferences = getSharedPreferences(First_Start_Sp, MODE_PRIVATE);
		// Defaults to true, so a fresh install goes to the guide; GuideActivity sets it to false.
		isFirstIn = preferences.getBoolean(KEY_GUIDE_ACTIVITY, isFirstIn);

		ShareManager.getInitialize().init();

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent;
				if (isFirstIn) {
					intent = new Intent(IndexActivity.this, GuideActivity.class);
				} else {
					intent = new Intent(IndexActivity.this, MainTabActivity.class);
				}
				startActivity(intent);
				// Finishing removes the splash from the back stack, so Back from the next screen
				// does not return here.
				finish();
			}
		}, 2900L);

	}
}
