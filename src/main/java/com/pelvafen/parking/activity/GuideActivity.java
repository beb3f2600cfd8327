/*
 * Guide screen for the first launch. It inflates its layout, then waits for the start button,
 * which clears the first-run flag and moves on to the main tab screen.
 */
package com.pelvafen.parking.activity;

import android.os.Bundle;
import android.view.View;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseActivity;

/**
 * 首次启动的引导页
 */
public class GuideActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		// apply() writes in the background, so the flag is queued before the next screen opens.
		findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 写入IndexActivity读取的标记，以后启动直接进入主页
				getSharedPreferences("first_pref", MODE_PRIVATE).edit().putBoolean("isFirstIn", false).apply();
				startOtherActivity(MainTabActivity.class, null, true);
			}
		});
	}
}
