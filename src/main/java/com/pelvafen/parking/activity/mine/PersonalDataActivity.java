/*
 * Profile screen that shows the user name, a masked phone number and the default plate from the
 * locally stored user, with rows that open edit screens and a sign-out button. getUserData runs on
 * every resume, so changes made on those screens appear on return, and it refreshes the token, tel
 * and username values that onClick passes along as extras. Sign-out deletes the stored user file,
 * unregisters push, and returns to the main tab screen.
 */
package com.pelvafen.parking.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.MainTabActivity;
import com.pelvafen.parking.activity.ParkingApplication;
import com.pelvafen.parking.activity.base.BaseActivity;
import com.pelvafen.parking.activity.base.BaseApplication;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.entity.Login;
import com.pelvafen.parking.util.DialogUtil;
import com.pelvafen.parking.util.FileManager;
import com.pelvafen.parking.view.PublicTitleView;

public class PersonalDataActivity extends BaseActivity implements View.OnClickListener{
	private PublicTitleView ptvPersonalData;
	private LinearLayout llModifyUsername,llModifyPassword,llModifyCarNum,llModifyPhoneNum;
	private Button btnCancellation;
	private TextView tvUsername,tvPhoneNum,tvCarNum;
	private String token,username,tel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_data);
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getUserData();
	}

	/**
	 * 初始化控件
	 */
	private void init(){
		llModifyPassword = (LinearLayout) findViewById(R.id.ll_modify_password);
		llModifyPassword.setOnClickListener(this);

		llModifyPhoneNum = (LinearLayout) findViewById(R.id.ll_modify_phonenum);
		llModifyPhoneNum.setOnClickListener(this);

		llModifyUsername = (LinearLayout) findViewById(R.id.ll_modify_username);
		llModifyUsername.setOnClickListener(this);

		llModifyCarNum = (LinearLayout) findViewById(R.id.ll_modify_carnum);
		llModifyCarNum.setOnClickListener(this);
		
		tvUsername = (TextView) findViewById(R.id.tv_username);
		tvPhoneNum = (TextView) findViewById(R.id.tv_phone_num);
		tvCarNum = (TextView) findViewById(R.id.tv_car_num);
		
		btnCancellation = (Button) findViewById(R.id.btn_cancellation);
		btnCancellation.setOnClickListener(this);
		
		ptvPersonalData = (PublicTitleView) findViewById(R.id.ptv_personal_data);
		ptvPersonalData.setLeftOnClickListener(this);
	}
	
 
   /**
    * 从本地获取用户名、电话号码、默认车牌号，并显示到文本框
    */
	private void getUserData() {
		Login login = AppConfig.readUser();
		// With no stored user the text fields and the extras keep their previous values.
		if (login != null) {
			tvUsername.setText(login.getUserName());
			String phone = login.getPhoneNum();
			// Keeps the first seven characters and appends four asterisks, so 12345678901 shows as
			// 1234567****.
			phone = phone.substring(0, 7) + "****";
			tvPhoneNum.setText(phone);
			tvCarNum.setText(login.getDefaultCarNum());
			token = login.getToken();
			// tel keeps the unmasked number for the verification screens.
			tel = login.getPhoneNum();
			username = login.getUserName();
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent ;
		switch (v.getId()) {
		case R.id.ll_modify_username:
			intent = new Intent(this,ModifyUsernameActivity.class);
			intent.putExtra("username", username);
			intent.putExtra("token", token);
			startActivity(intent);
			break;
		case R.id.ll_modify_carnum:
			intent = new Intent(this,MyBoundCarnumActivity.class);
			intent.putExtra("token", token);
			startActivity(intent);
			break;
		case R.id.ll_modify_password:
			intent = new Intent(this,SecurityVerificationActivity.class);
			intent.putExtra("token", token);
			// Both rows open the same verification screen; the toActivity extra, password here and
			// phonenum below, is what tells the two flows apart.
			intent.putExtra("toActivity", "password");
			intent.putExtra("tel", tel);
			startActivity(intent);
			break;
		case R.id.ll_modify_phonenum:
			intent = new Intent(this,SecurityVerificationActivity.class);
			intent.putExtra("token", token);
			intent.putExtra("tel", tel);
			intent.putExtra("toActivity", "phonenum");
			startActivity(intent);
			break;
		case R.id.btn_cancellation:
			// Sign-out consists of deleting the stored userData file, after which readUser
			// elsewhere finds no user. If the delete fails, nothing is shown and the user stays
			// signed in.
			boolean isSuccess = FileManager.getInstance().deleteFile(BaseApplication.getContext().getFilesDir(), "userData");
			if(isSuccess){
				DialogUtil.showToastCenter("注销成功");
				((ParkingApplication) BaseApplication.getContext()).unRegJPush();
				intent = new Intent(this, MainTabActivity.class);
				// With CLEAR_TOP, if the main tab screen is already in the task, every activity
				// above it is finished, this one included.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			break;
		case R.id.left_fl:
			finish();
			break;
		default:
			break;
		}
	}
	
	
}
