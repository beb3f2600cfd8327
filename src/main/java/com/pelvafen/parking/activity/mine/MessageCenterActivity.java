/*
 * Shows the latest system message and event broadcast summaries, plus unread counts, for the
 * signed-in user. onCreate binds the views and calls getData, which opens LoginActivity for result
 * when AppConfig holds no user. A RESULT_OK reply reruns getData, and any other result closes this
 * screen. Unread counts are read from shared preferences in onResume, so they refresh each time
 * the screen comes back to the foreground.
 */
package com.pelvafen.parking.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseActivity;
import com.pelvafen.parking.activity.base.BaseApplication;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.MessageController;
import com.pelvafen.parking.entity.GetMessageCenter;
import com.pelvafen.parking.entity.Login;
import com.pelvafen.parking.util.SharePrefsHelper;
import com.pelvafen.parking.view.PublicTitleView;

public class MessageCenterActivity extends BaseActivity implements View.OnClickListener {

	private MessageController controller;
	private PublicTitleView ptv_title;
	private TextView broadcastCotent, messageContent, messageTime, broadcastUnread, messageUnread;
	private SharePrefsHelper mSharePrefsHelper;
	/**
	 * Request code for LoginActivity; onActivityResult uses it to either reload data or close this
	 * screen.
	 */
	private final int REQUEST_TO_LOGIN = 20100;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);
		init();
		getData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The helper is created on the first resume only. Missing keys read as 0, which hides that
		// badge.
		if (mSharePrefsHelper == null)
			mSharePrefsHelper = new SharePrefsHelper(BaseApplication.getContext(), "temp_file");
		int broadcastCount = mSharePrefsHelper.getInt("temp_key_unread_broadcast", 0);
		int messageCount= mSharePrefsHelper.getInt("temp_key_unread_message", 0);
		broadcastUnread.setText(String.valueOf(broadcastCount));
		messageUnread.setText(String.valueOf(messageCount));
		// A badge shows only a positive count: for example, 3 shows "3", and 0 hides it.
		broadcastUnread.setVisibility(broadcastCount > 0 ? View.VISIBLE : View.GONE);
		messageUnread.setVisibility(messageCount > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onDestroy() {
		// Pending message requests, if any were started, are cancelled before the base class tears
		// the activity down.
		if (controller != null) {
			controller.cancelAllTasks();
		}
		super.onDestroy();
	}

	private void init() {
		ptv_title = (PublicTitleView) findViewById(R.id.ptv_title);
		ptv_title.setLeftOnClickListener(this);
		broadcastCotent = (TextView) findViewById(R.id.tv_broadcast_content);
		messageContent = (TextView) findViewById(R.id.tv_message_content);
		messageTime = (TextView) findViewById(R.id.tv_message_time);
		messageUnread = (TextView) findViewById(R.id.tv_unread_message);
		broadcastUnread = (TextView) findViewById(R.id.tv_unread_broadcast);
		findViewById(R.id.ll_activt_bd).setOnClickListener(this);
		findViewById(R.id.ll_system_msg).setOnClickListener(this);
	}

	private void getData() {
		if (controller == null)
			controller = new MessageController();
		Login login = AppConfig.readUser();

		// With no stored user, no request is sent; login runs first, and onActivityResult
		// continues from there.
		if(login==null)
		{
			startOtherActivityForResult(LoginActivity.class,null,REQUEST_TO_LOGIN);
		}else {
			// The request is authorised with the stored token. Success fills the three summary
			// fields, while an error only shows a toast and leaves the previous text in place.
			controller.getMessageCenter(new BaseController.CommonUpdateViewAsyncCallback<GetMessageCenter>() {

				@Override
				public void onPostExecute(GetMessageCenter getMessageCenter) {
					messageTime.setText(getMessageCenter.getLatestSMTime());
					messageContent.setText(getMessageCenter.getLatestSMBrief());
					broadcastCotent.setText(getMessageCenter.getLatsestEBBrief());
				}

				@Override
				public void onException(Exception ie) {
					ie.printStackTrace();
					showErrorToast(ie);
				}
			}, login.getToken());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_activt_bd:
				Intent intent = new Intent(this, ActiveBDActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_system_msg:
				Intent systemMessage = new Intent(this, SystemMessageActivity.class);
				startActivity(systemMessage);
				break;
			case R.id.left_fl:
				finish();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only REQUEST_TO_LOGIN is handled: success reloads with the newly stored user, and any
		// other result closes the screen because there is no user to fetch data for.
		if(resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case REQUEST_TO_LOGIN:
					getData();
					break;
			}
		}else
		{
			switch (requestCode)
			{
				case REQUEST_TO_LOGIN:
					finish();
					break;
			}
		}
	}
}
