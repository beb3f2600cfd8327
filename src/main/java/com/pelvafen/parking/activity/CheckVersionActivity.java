/*
 * Dialog-styled screen that offers an app update described by a CheckVersion entity. onCreate
 * takes the entity from the starting intent, or from saved state after recreation. It closes at
 * once if none is present; otherwise it registers a download receiver and fills the dialog. The ok
 * button starts the APK download from getXzlj(). Cancel either hands off to the application when
 * isQzgx() is true, or records the dismissal time that MainTabActivity uses to pause further
 * checks.
 */
package com.pelvafen.parking.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseActivity;
import com.pelvafen.parking.activity.base.BaseApplication;
import com.pelvafen.parking.entity.CheckVersion;
import com.pelvafen.parking.util.DownloadUtil;
import com.pelvafen.parking.util.SharePrefsHelper;

public class CheckVersionActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Key shared by the intent extra and the saved instance state; MainTabActivity uses it when
	 * starting this screen.
	 */
	public static final String ARGUMENT_CHECK_VERSION_ENTITY = "check_version_entity";

	ImageView icon;
	TextView title;
	TextView msg;

	Button ok;
	Button cancel;
	Button ignore;
	LinearLayout cancel_;
	LinearLayout ignore_;

	private CheckVersion mCheckVersion;

	private String mUrl = null;
	private DownloadUtil mDownloadUtil;

	private static long mDownloadId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_prompt);
		if (savedInstanceState == null) {
			if (getIntent() != null) {
				mCheckVersion = (CheckVersion) getIntent().getSerializableExtra(ARGUMENT_CHECK_VERSION_ENTITY);
			}
		} else {
			mCheckVersion = (CheckVersion) savedInstanceState.getSerializable(ARGUMENT_CHECK_VERSION_ENTITY);
		}
		if (mCheckVersion == null) {
			finish();
		} else {
			mDownloadUtil = new DownloadUtil();
			mDownloadUtil.registerReceiver();
			init();
			showInfo();
		}
	}

	@Override
	protected void onDestroy() {
		// The DownloadUtil exists only when onCreate found an entity, so the early-finish path
		// reaches here with null.
		if (mDownloadUtil != null) {
			mDownloadUtil.unregisterReceiver();
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(ARGUMENT_CHECK_VERSION_ENTITY, mCheckVersion);
	}

	private void init() {
		icon = (ImageView) findViewById(R.id.dialog_prompt_icon);
		title = (TextView) findViewById(R.id.dialog_prompt_title);
		msg = (TextView) findViewById(R.id.dialog_content);
		ok = (Button) findViewById(R.id.dialog_id_ok);
		cancel = (Button) findViewById(R.id.dialog_id_cancel);
		ignore = (Button) findViewById(R.id.dialog_id_ignore);
		cancel_ = (LinearLayout) findViewById(R.id.dialog_id_cancel_);
		ignore_ = (LinearLayout) findViewById(R.id.dialog_id_ignore_);
		// The layout's cancel row is shown and its ignore row hidden, so only ok and cancel are
		// usable.
		cancel_.setVisibility(View.VISIBLE);
		ignore_.setVisibility(View.GONE);

	}

	private void showInfo() {
		msg.setText(mCheckVersion.getXzms());
		if (mCheckVersion.isQzgx()) {
			// When isQzgx() is true the cancel button is labelled 退出 (exit) instead of 取消
			// (cancel).
			cancel.setText("退出");
		} else {
			cancel.setText("取消");
		}
		ok.setText("下载");
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	private SharePrefsHelper mSharePrefsHelper;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_id_cancel:
			if (mCheckVersion.isQzgx()) {
				// In the isQzgx() case cancel calls the application's
				// popAllActivityExceptionOne(null) instead of finishing only this screen.
				BaseApplication.getContext().popAllActivityExceptionOne(null);
			} else {
				if (mSharePrefsHelper == null) {
					mSharePrefsHelper = new SharePrefsHelper(this, "temp_file");
				}
				// MainTabActivity reads this key from the same temp_file store and skips version
				// checks for four hours after this time.
				mSharePrefsHelper.setLong("temp_last_check_version", System.currentTimeMillis());
				finish();
			}
			break;
		case R.id.dialog_id_ok:
			if (mDownloadUtil != null) {
				mDownloadUtil.downloadApk(mCheckVersion.getXzlj());
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while isQzgx() is true, so the dialog can only be left through its
		// buttons.
		if (!mCheckVersion.isQzgx()) {
			super.onBackPressed();
		}
	}
}
