/*
 * Lets a user sign in with a phone number and password, or through QQ, WeChat or Weibo
 * authorization. On success it stores the resulting Login with AppConfig.writeUser, registers push
 * through the application, returns RESULT_OK and closes. On the phone path, the text watchers
 * enable the login button only when both fields match their patterns, and onClick then calls
 * UserController.login. The third-party path chains two listeners: umAuthListener collects the ids
 * and token and requests profile info, and umPlatformInfo maps that info into a umengLogin call.
 * Every finish() also reopens MainTabActivity when the launching intent carried error_code
 * "10008".
 */
package com.pelvafen.parking.activity.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.MainTabActivity;
import com.pelvafen.parking.activity.ParkingApplication;
import com.pelvafen.parking.activity.base.BaseActivity;
import com.pelvafen.parking.activity.base.BaseApplication;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.UserController;
import com.pelvafen.parking.entity.Login;
import com.pelvafen.parking.entity.UmengLogin;
import com.pelvafen.parking.exception.NoNetworkException;
import com.pelvafen.parking.util.DialogUtil;
import com.pelvafen.parking.util.LogUtils;
import com.pelvafen.parking.view.MyToast;
import com.pelvafen.parking.view.PublicTitleView;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Iterator;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes checked in onActivityResult; any other request code is forwarded to UMShareAPI
	 * so the SDK can complete its authorization flow.
	 */
	private static final int REQUEST_TO_REGISTER = 20100;
	private static final int REQUEST_TO_THIRDPARTY = 20101;
	private PublicTitleView ptvLogin;
	private EditText edTel, edPasswrod;
	private Button btnLogin;
	private UserController controller;
	private LinearLayout llLogin;
	private MyToast toast;
	private LinearLayout llForgetPassword;
	/**
	 * Set only by the watchers in canLogin; the login button is enabled only at the moment one
	 * field becomes valid while the other flag is already true.
	 */
	private boolean isTelRight = false;
	private boolean isPassRight = false;
	/**
	 * Comes from the launching intent or from saved state, and is read by finish() to decide
	 * whether to reopen the main tab screen.
	 */
	private String mErrorCode = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// A fresh start reads the intent, while a recreated activity reads the bundle written in
		// onSaveInstanceState, so the finish behaviour survives rotation or process restore.
		if (savedInstanceState == null) {
			if (getIntent() != null) {
				mErrorCode = getIntent().getStringExtra("error_code");
			}
		} else {
			mErrorCode = savedInstanceState.getString("error_code");
		}
		init();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("error_code", mErrorCode);
	}

	private void init() {
		ptvLogin = (PublicTitleView) findViewById(R.id.ptv_login);
		ptvLogin.setRightOnClickListener(this);
		ptvLogin.setLeftOnClickListener(this);

		llForgetPassword = (LinearLayout) findViewById(R.id.ll_forget_password);
		llForgetPassword.setOnClickListener(this);

		edTel = (EditText) findViewById(R.id.ed_tel);
		edPasswrod = (EditText) findViewById(R.id.ed_password);
		btnLogin = (Button) findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(this);
		llLogin = (LinearLayout) findViewById(R.id.ll_login);

		toast = new MyToast(this);

		findViewById(R.id.weixin).setOnClickListener(this);
		findViewById(R.id.qq).setOnClickListener(this);
		findViewById(R.id.weibo).setOnClickListener(this);

		// Only attaches the watchers; no field is checked until its text first changes.
		canLogin();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Passed to MyToast.showToast and dismisses the toast when it receives MESSAGE_DISMISS.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MyToast.MESSAGE_DISMISS) {
				toast.dismiss();
			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_login:
				// Kept in a field so onDestroy can cancel the "login" task if the screen closes
				// before the reply arrives.
				controller = new UserController();
				showProgressDialog("正在登录");
				controller.login(new BaseController.CommonUpdateViewAsyncCallback<Login>() {

					@Override
					public void onPreExecute() {
					}

					@Override
					public void onPostExecute(Login login) {
						dismissProgressDialog();
						// The user is persisted before finish(), so a caller that receives
						// RESULT_OK can read it through AppConfig.readUser.
						AppConfig.writeUser(login);
						dismissProgressDialog();
						DialogUtil.showSuccessDialog("登录成功");
						setResult(RESULT_OK, getIntent());
						((ParkingApplication)BaseApplication.getContext()).regJPush(login);
						finish();
					}

					@Override
					public void onException(Exception ie) {
						if (ie instanceof NoNetworkException) {
							DialogUtil.showNetWorkFailDialog();
						} else {
							// The server message is compared literally: a missing-user reply
							// offers registration, and any other error is shown as a toast
							// anchored on ll_login.
							if ("不存在用户".equals(ie.getMessage())) {
								showRegisterDialog();
							} else {
								toast.showToast(findViewById(R.id.ll_login), ie.getMessage(), handler);
							}
						}
						dismissProgressDialog();
					}

					@Override
					public void onCancelled() {
					}
				}, edTel.getText().toString(), edPasswrod.getText().toString());
				break;
			case R.id.ll_forget_password:
				Intent intent = new Intent(LoginActivity.this, SecurityVerificationActivity.class);
				intent.putExtra("toActivity", "forgetpassword");
				startActivity(intent);
				break;
			case R.id.weixin:
				startWechatLogin();
				break;
			case R.id.qq:
				startQQLogin();
				break;
			case R.id.weibo:
				startSinaLogin();
				break;
			case R.id.left_fl:
				finish();
				break;
			case R.id.right_fl:
				// Registration is started for result, so a successful sign-up also closes this
				// screen with RESULT_OK.
				startOtherActivityForResult(RegisterActivity.class, null, REQUEST_TO_REGISTER);
				break;
			default:
				break;
		}
	}


	private  void startQQLogin()
	{
		SHARE_MEDIA plat = SHARE_MEDIA.QQ;
		// Only the QQ path checks that the client app is installed before starting authorization.
		if (!UMShareAPI.get(this).isInstall(this, plat)){
			Toast.makeText(this,"请先安装QQ",Toast.LENGTH_SHORT).show();
		}else {
			UMShareAPI.get(this).doOauthVerify(this, plat, umAuthListener);
		}
	}

	private  void startWechatLogin()
	{
		SHARE_MEDIA plat = SHARE_MEDIA.WEIXIN;
		UMShareAPI.get(this).doOauthVerify(this,plat,umAuthListener);
	}
	private  void startSinaLogin()
	{
		SHARE_MEDIA plat = SHARE_MEDIA.SINA;
		UMShareAPI.get(this).doOauthVerify(this,plat,umAuthListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that are not OK, and unknown request codes, go to UMShareAPI, which delivers the
		// authorization outcome to umAuthListener.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_TO_REGISTER:
					setResult(RESULT_OK, getIntent());
					finish();
					break;

				// The bind screen returned OK, so this screen reports success to its caller as a
				// normal login does.
				case REQUEST_TO_THIRDPARTY:
					setResult(RESULT_OK, getIntent());
					finish();
					break;
				default:
					UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
					LogUtils.e("TAG", data==null ? "data = null" : data.toString());
					break;
			}
		} else {
			UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		}
	}

	private void canLogin() {
		edTel.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Accepts exactly 11 digits starting with 13, 14, 15, 17 or 18, because matches()
				// needs the whole string to match. For example, 13812345678 passes, while
				// 1381234567 and 12812345678 fail.
				String regTel = "13\\d{9}|14\\d{9}|15\\d{9}|18\\d{9}|17\\d{9}";
				if (s.toString().matches(regTel)) {
					isTelRight = true;
					if (isPassRight) {
						btnLogin.setEnabled(true);
					}

				} else {
					isTelRight = false;
					// Any invalid edit disables the button at once, whatever state the password
					// field is in.
					btnLogin.setEnabled(false);
				}
			}

		});
		edPasswrod.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Requires 6 to 16 ASCII letters or digits, with at least one letter and one
				// digit. For example, abc123 passes, while abcdef, 12345678 and "abc 123" fail.
				String regEx = "(?=^.*?\\d)(?=^.*?[a-zA-Z])^[0-9a-zA-Z]{6,16}$";
				if (s.toString().matches(regEx)) {
					isPassRight = true;
					if (isTelRight) {
						btnLogin.setEnabled(true);
					}
				} else {
					isPassRight = false;
					btnLogin.setEnabled(false);
				}
			}

		});
	}

	private void showRegisterDialog() {
		// Choosing yes starts registration as a plain activity rather than for result, and closes
		// this screen without setting a result.
		DialogUtil.showSysDialog(this, 0, false, "用户未注册", "该手机号未注册，是否立即注册？", "是", "否", null,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
						startActivity(intent);
						finish();
					}
				}, null, null, null);
	}

	@Override
	public void finish() {
		super.finish();
		// Runs on every close path, including back, registration and success.
		// FLAG_ACTIVITY_CLEAR_TOP drops any activities above an existing MainTabActivity in the
		// task.
		if ("10008".equals(mErrorCode)) {
			Intent intent = new Intent(this, MainTabActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (controller != null) {
			controller.cancel("login");
		}
	}

	/**
	 * Written by umAuthListener and read by umPlatformInfo when it builds the umengLogin request.
	 */
	private String uid;
	private String openId;
	private String accessToken;

	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

			Iterator<String> ite  = data.keySet().iterator();
			while (ite.hasNext()) {
				String key = ite.next();
				// values hold tokens, so only the keys are logged
				LogUtils.e("TAG", key);
			}
			// uid is preferred, and unionid is used only when the platform returns no uid key.
			if(data.containsKey("uid"))
			{
				uid  = data.get("uid");
			}else if(data.containsKey("unionid"))
			{
				uid  = data.get("unionid");
			}
			openId  = data.get("openid");
			accessToken = data.get("access_token");
			showProgressDialogUnCancel("正在获取信息...");
			// Second SDK call: it fetches profile info for the same platform, and the result goes
			// to umPlatformInfo, which dismisses this dialog.
			UMShareAPI.get(LoginActivity.this).getPlatformInfo(LoginActivity.this,platform,umPlatformInfo);
		}
		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			dismissProgressDialog();
			Toast.makeText(getApplicationContext(),"Authorize fail",Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			dismissProgressDialog();
			Toast.makeText(getApplicationContext(),"Authorize cancel",Toast.LENGTH_SHORT).show();
		}
	};
	private UMAuthListener umPlatformInfo = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {

			Iterator<String> ite  = map.keySet().iterator();
			String nickName = "";
			String gender = "";
			String iconURL = "";
			// These defaults apply to any platform not matched below. Each branch sets the account
			// type sent to the server: "01" for QQ, "02" for WeChat and "03" for Weibo.
			String accountType = "1";
			nickName  = map.get("screen_name");
			gender  = map.get("gender");
			iconURL = map.get("profile_image_url");
			while (ite.hasNext()) {
				String key = ite.next();
				// values may hold tokens, so only the keys are logged
				LogUtils.e("TAG", ">> "+ key);
			}
			if(share_media == SHARE_MEDIA.QQ)
			{
				accountType = "01";
				// QQ reports gender as text: 男 maps to "0", and anything else, including null,
				// maps to "1".
				if("男".equals(gender))
				{
					gender = "0";
				}else
				{
					gender = "1";
				}
			}else if(share_media == SHARE_MEDIA.WEIXIN)
			{
				nickName  = map.get("nickname");
				// WeChat uses its own keys: sex "1" maps to "0" and any other value to "1", while
				// the name and avatar come from nickname and headimgurl.
				if("1".equals(map.get("sex")))
				{
					gender = "0";
				}else
				{
					gender = "1";
				}
				iconURL = map.get("headimgurl");
				accountType = "02";
			}else if(share_media == SHARE_MEDIA.SINA)
			{
				accountType = "03";
			}
			dismissProgressDialog();
			final UserController controller = new UserController();
			showProgressDialogUnCancel("正在登录...");
			controller.umengLogin(new BaseController.CommonUpdateViewAsyncCallback<UmengLogin>() {
						@Override
						public void onException(Exception ie) {
							dismissProgressDialog();
							showErrorToast(ie);
						}

						@Override
						public void onPostExecute(UmengLogin umengLogin) {
							// A non-empty third-party id sends that id to
							// BindOwnerInformationActivity, whose RESULT_OK ends this screen
							// through onActivityResult. Otherwise the reply is copied into a Login
							// and handled like a phone login.
							if(!TextUtils.isEmpty(umengLogin.getThirdPartyId()))
							{
								Bundle bundle = new Bundle();
								bundle.putString("id",umengLogin.getThirdPartyId());
								startOtherActivityForResult(BindOwnerInformationActivity.class,bundle,REQUEST_TO_THIRDPARTY);
							}
							else {
								Login login = new Login();
								login.setUserName(umengLogin.getUserName());
								login.setPhoneNum(umengLogin.getPhoneNum());
								login.setToken(umengLogin.getToken());
								login.setIdentityId(umengLogin.getIdentityId());
								login.setIconUrl(umengLogin.getIconUrl());
								login.setDefaultCarNum(umengLogin.getDefaultCarNum());
								login.setCarType(umengLogin.getCarType());
								login.setCarList(umengLogin.getCarList());
								login.setBalance(umengLogin.getBalance());
								AppConfig.writeUser(login);
								DialogUtil.showSuccessDialog("登录成功");
								setResult(RESULT_OK, getIntent());
								((ParkingApplication)BaseApplication.getContext()).regJPush(login);
								finish();
							}
							// Runs in both branches; on the direct-login branch finish() has
							// already been called, so the dialog is dismissed while the activity
							// is closing.
							dismissProgressDialog();

						}
					},
					accountType,uid,openId,nickName,gender,accessToken,iconURL);

		}

		@Override
		public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
			dismissProgressDialog();
			Toast.makeText(getApplicationContext(),"getPlatformInfo fail",Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onCancel(SHARE_MEDIA share_media, int action) {
			dismissProgressDialog();
			Toast.makeText(getApplicationContext(),"getPlatformInfo cancel",Toast.LENGTH_SHORT).show();

		}
	};

}
