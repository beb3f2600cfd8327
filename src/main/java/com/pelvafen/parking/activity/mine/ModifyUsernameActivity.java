/*
 * Sets the user's nickname: the current name from the "username" extra is shown as the input hint,
 * and the "token" extra authorises the request. One ModifyUsernameListener class serves both title
 * bar buttons, the left closing the screen and the right validating the input and sending it. On
 * success the stored Login gets the new name, or LoginActivity is opened if none is stored, and
 * the screen closes either way. onDestroy cancels the "editUsername" request if one was started.
 */
package com.pelvafen.parking.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseActivity;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.UserController;
import com.pelvafen.parking.entity.EditUsername;
import com.pelvafen.parking.entity.Login;
import com.pelvafen.parking.exception.NoNetworkException;
import com.pelvafen.parking.util.DialogUtil;
import com.pelvafen.parking.view.MyToast;
import com.pelvafen.parking.view.PublicTitleView;

/**
 * 该Activity是设置昵称界面
 *
 */
public class ModifyUsernameActivity extends BaseActivity {
	
	private LinearLayout llModifyUserName;
	private String username;
	private PublicTitleView ptvModifyUsername;
	private String token;
	private EditText edUsername;
	private UserController controller;
	private MyToast myToast;
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case MyToast.MESSAGE_DISMISS:
				myToast.dismiss();
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_username);
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume; the field starts empty, with the current name only as a hint.
		edUsername.setHint(getIntent().getStringExtra("username"));
		edUsername.setFocusable(true); 
		edUsername.setFocusableInTouchMode(true); 
		edUsername.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
		imm.showSoftInput(edUsername, 0);  
	}
	
	private void init() {
		token = getIntent().getStringExtra("token");
		
		ptvModifyUsername = (PublicTitleView)findViewById(R.id.ptv_modify_username);
		ptvModifyUsername.setRightOnClickListener(new ModifyUsernameListener());
		ptvModifyUsername.setLeftOnClickListener(new ModifyUsernameListener());
		edUsername = (EditText)findViewById(R.id.ed_username);
		
		llModifyUserName = (LinearLayout)findViewById(R.id.ll_modify_username);
		myToast = new MyToast(this);
	}
	

	/**
	 * 
	 * @return 该用户名是否符合要求
	 */
	private boolean isUsernameRight() {
		boolean isRight = false;
		
		// 2 to 16 characters, each from the CJK range or an ASCII letter, underscore or digit;
		// e.g. "ab_1" passes, "a" is too short and "a b" fails on the space.
		final String regEx = "^[\\u4e00-\\u9fa5a-zA-Z_0-9]{2,16}$";
		// Kept in a field because the success callback writes this same value into the stored
		// Login.
		username = edUsername.getText().toString();
		
		// An empty field gets its own message before the format check.
		if (TextUtils.isEmpty(username)) {
			DialogUtil.showToastUpper("请输入要修改的用户名", Toast.LENGTH_SHORT);
		} else if (!username.matches(regEx)) {
			DialogUtil.showToastUpper("输入的昵称不符合要求（用户名长度为2-16位包含中英文、下划线、数字）", Toast.LENGTH_SHORT);
		} else {
 			isRight = true;
		}
		
		return isRight;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (controller != null) {
			// Cancels the request under the key "editUsername"; controller is still null if no
			// valid submit happened.
			controller.cancel("editUsername");
		}
	}
	/**
	 * 首先检测输入的用户名是否合法，如果合法，发送网络请求，如果修改成功，将本地保存的用户信息中的用户名更改
	 */
	class ModifyUsernameListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Dispatches by view id, since a separate instance of this class is set on each title
			// bar button.
			if (v.getId()==R.id.right_fl) {
				if (isUsernameRight()) {
					controller = new UserController();
					showProgressDialog("正在修改");
					controller.editUsername(new BaseController.CommonUpdateViewAsyncCallback<EditUsername>() {
						
						@Override
						public void onPostExecute(EditUsername editUsername) {
							

							// Without a stored login the new name is not saved locally and
							// LoginActivity starts, yet the success dialog still shows and the
							// screen finishes.
							Login login = AppConfig.readUser();
							if (login == null) {
								Intent intent = new Intent(ModifyUsernameActivity.this,LoginActivity.class);
								startActivity(intent);
							} else {
								login.setUserName(username);
								AppConfig.writeUser(login);
							}
							dismissProgressDialog();
							DialogUtil.showSuccessDialog("用户名修改成功");
							finish();
						}
						
						@Override
						public void onException(Exception ie) {
							dismissProgressDialog();
							if (ie instanceof NoNetworkException) {
								DialogUtil.showNetWorkFailDialog();
							} else {
								// Other errors show their message in myToast; handler closes it
								// when the toast posts MESSAGE_DISMISS.
								myToast.showToast(findViewById(R.id.ll_modify_username),ie.getMessage(),handler);
							}
						}
					},token,username);
				}
			} else if (v.getId()==R.id.left_fl) {
				finish();
			}
		}
	}
}
