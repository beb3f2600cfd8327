/*
 * Runs the phone-number registration screen: the user enters a phone number, an SMS code and a
 * password, and can request that code from here. Each field's watcher updates its own flag, and
 * the next-step button is enabled only while all three flags are true. Tapping that button has
 * UserController check the phone and code with the server. On success it opens
 * RegBoundCarNumActivity for a result, carrying all three values. A RESULT_OK from that screen or
 * from LoginActivity is passed back to this screen's caller, and this screen closes.
 */
package com.pelvafen.parking.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseActivity;
import com.pelvafen.parking.adapter.impl.VerifyCodeImpt;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.UserController;
import com.pelvafen.parking.entity.CheckSmsCode;
import com.pelvafen.parking.exception.NoNetworkException;
import com.pelvafen.parking.util.DialogUtil;
import com.pelvafen.parking.util.StringUtils;
import com.pelvafen.parking.view.MyToast;
import com.pelvafen.parking.view.PublicTitleView;

/**
 * 注册界面
 * 
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private PublicTitleView ptvRegister;
	private TextView btnVerifyCode;
	private TextView btnBoundCarnum;
	private EditText edTel;
	private EditText edCode;
	private EditText edPassword;
	/**
	 * Set to the phone field's text each time isPhoneNumRight runs.
	 */
	private String mobile;
	private String smscode;
	private String password;
	private LinearLayout llRegister;
	/**
	 * These two request codes let onActivityResult tell whether the car-binding screen or the
	 * login screen has returned.
	 */
	private static final int REQUEST_BIND_CAR = 20100;
	private static final int REQUEST_LOGIN = 20101;
	/**
	 * Each flag holds the latest check result of one field's watcher in canNext. The button is
	 * enabled only when all three are true, and any failed check disables it.
	 */
	private boolean isMobileRight = false;
	private boolean isSmsCodeRight = false;
	private boolean isPasswordRight = false;
	/**
	 * Created on the first valid code request and reused on later taps; released in onDestroy.
	 */
	VerifyCodeImpt mverifyCodeImpt;
	private UserController controller;
	private MyToast myToast;
	/**
	 * 收到消息100时关闭提示框
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// This handler is passed to every myToast.showToast call, so a dismiss message comes
			// back here and closes the toast on the thread that created the handler.
			if (msg.what == MyToast.MESSAGE_DISMISS) {
				myToast.dismiss();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		init();
	}
	
	/**
	 * 弹出软键盘
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		// The phone field is made focusable again before requesting focus, so it takes focus and
		// the soft keyboard each time the screen returns to the front.
		edTel.setFocusable(true);
		edTel.setFocusableInTouchMode(true);
		edTel.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(edTel, 0);
	}

	private void init()
	{
		ptvRegister = (PublicTitleView) findViewById(R.id.ptv_register);
		ptvRegister.setLeftOnClickListener(this);
		ptvRegister.setRightOnClickListener(this);
		btnVerifyCode = (TextView) findViewById(R.id.btn_verify_code);
		btnVerifyCode.setOnClickListener(this);
		btnBoundCarnum = (Button) findViewById(R.id.btn_bound_carnum);
		btnBoundCarnum.setOnClickListener(this);
		edTel = (EditText) findViewById(R.id.ed_tel);
		edCode = (EditText) findViewById(R.id.ed_code);
		edPassword = (EditText) findViewById(R.id.ed_password);
		llRegister = (LinearLayout) findViewById(R.id.ll_register);
		myToast = new MyToast(this);
		// Must run after the findViewById calls above, because it attaches watchers to the three
		// EditTexts and changes btnBoundCarnum.
		canNext();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_verify_code:
				// A code is requested only if isPhoneNumRight accepts the number. That method has
				// already shown the matching toast when it fails.
				if(isPhoneNumRight()){
					if(mverifyCodeImpt == null){
						mverifyCodeImpt = new VerifyCodeImpt();
					}
					mverifyCodeImpt.getVerifyCode(this, edTel.getText().toString(), "2");
					mverifyCodeImpt.startTimer(this, btnVerifyCode);
				}
				break;
			case R.id.btn_bound_carnum:
				// The phone and code are read from the fields at tap time and sent to the server,
				// so the next screen opens only after the server accepts them.
				showProgressDialog("请稍候");
				controller = new UserController();
				controller.checkSmsCode(new BaseController.CommonUpdateViewAsyncCallback<CheckSmsCode>() {

					@Override
					public void onPostExecute(CheckSmsCode checkSmsCode)
					{
						dismissProgressDialog();
						Intent intent = new Intent(RegisterActivity.this, RegBoundCarNumActivity.class);
						intent.putExtra("mobile", edTel.getText().toString());
						intent.putExtra("smscode", edCode.getText().toString());
						intent.putExtra("password", edPassword.getText().toString());
						dismissProgressDialog();
						// Started for a result, so onActivityResult can close this screen once
						// binding reports RESULT_OK.
						startActivityForResult(intent, REQUEST_BIND_CAR);
					}
					@Override
					public void onException(Exception ie)
					{
						dismissProgressDialog();
						// Network failures get the shared network dialog. Any other error shows
						// its message in a toast anchored to ll_register.
						if(ie instanceof NoNetworkException){
							DialogUtil.showNetWorkFailDialog();
						}else {
							myToast.showToast(findViewById(R.id.ll_register), ie.getMessage(),handler);
						}
					}
				}, edTel.getText().toString(), edCode.getText().toString());
				break;
			case R.id.left_fl:
				finish();
				break;
			case R.id.right_fl:
				// Opens login for a result, so a successful login also closes this screen through
				// onActivityResult.
				startOtherActivityForResult(LoginActivity.class, null, REQUEST_LOGIN);
				break;
			default:
				break;
		}
	}
	
	public void canNext()
	{
		edTel.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				// matches() needs the whole text to fit: 11 digits starting 13, 14, 15, 17 or 18.
				// "13812345678" passes, while "1381234567" (10 digits) and "16812345678" fail.
				String telRegex = "13\\d{9}|14\\d{9}|15\\d{9}|18\\d{9}|17\\d{9}";
				if (s.toString().matches(telRegex))
				{
					isMobileRight = true;
					// The button is enabled only if the code and password flags are already true.
					// This lets fields be completed in any order, because whichever watcher passes
					// last turns the button on.
					if (isSmsCodeRight && isPasswordRight)
					{
						btnBoundCarnum.setEnabled(true);
					}
				}
				else
				{
					isMobileRight = false;
					btnBoundCarnum.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});

		edPassword.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				// The two lookaheads require at least one digit and one letter within 6 to 16
				// letters or digits. "abc123" passes, while "abcdef", "12345a" (too short) and
				// "abc_123" fail.
				String regEx = "(?=^.*?\\d)(?=^.*?[a-zA-Z])^[0-9a-zA-Z]{6,16}$";
				if (s.toString().matches(regEx))
				{
					isPasswordRight = true;
					if (isMobileRight && isSmsCodeRight)
					{
						btnBoundCarnum.setEnabled(true);
					}
				}
				else
				{
					isPasswordRight = false;
					btnBoundCarnum.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});

		edCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				// The SMS code must be exactly six digits: "123456" passes, while "12345" and
				// "12345a" fail.
				String regEx = "^\\d{6}$";
				if (s.toString().matches(regEx))
				{
					isSmsCodeRight = true;
					if (isPasswordRight && isMobileRight)
					{
						btnBoundCarnum.setEnabled(true);
					}
				}
				else
				{
					isSmsCodeRight = false;
					btnBoundCarnum.setEnabled(false);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
	}

	/**
	 * 手机号码检测是否正确
	 * @return
	 */
	private boolean isPhoneNumRight()
	{
		// Returns true only for a non-empty number matching the same 11-digit rule as the phone
		// watcher. An empty field and a malformed number each get their own toast.
		boolean isRight = false;
		mobile = edTel.getText().toString();
		if (StringUtils.isEmpty(mobile))
		{
			myToast.showToast(findViewById(R.id.ll_register), "请输入手机号码",handler);
		}
		else
		{
			if (mobile.matches("13\\d{9}|14\\d{9}|15\\d{9}|18\\d{9}|17\\d{9}"))
			{
				isRight = true;
			}
			else
			{
				myToast.showToast(findViewById(R.id.ll_register), "请输入正确的手机号码",handler);

			}
		}
		return isRight;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; a cancelled child screen leaves this screen open.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case REQUEST_BIND_CAR:
					// Hands this screen's own starting intent back with RESULT_OK, so the caller
					// learns the flow succeeded. Login success is handled the same way.
					setResult(RESULT_OK, getIntent());
					finish();
					break;
				case REQUEST_LOGIN:
					setResult(RESULT_OK, getIntent());
					finish();
					break;
				default:
					break;
			}
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Either object may still be null if the user never requested a code or never pressed the
		// button.
		if(mverifyCodeImpt != null){
			mverifyCodeImpt.destory();
		}
		if(controller != null){
			controller.cancelAllTasks();
		}
	}
	

}
