/*
 * Verifies a phone number by SMS code before another account screen opens, with the mode chosen by
 * the "toActivity" extra. In the "phonenum" and "password" modes the number comes from the "tel"
 * extra: it is shown masked, the field is disabled, and its watcher always counts it as valid. In
 * other modes the user types the number, and it must match a stricter pattern before confirm is
 * enabled. On confirm, "forgetpassword" forwards the phone and code to SetNewPasswordActivity
 * without a server call. Other modes have UserController verify phone, token and code, then open
 * the matching screen with the token.
 */
package com.pelvafen.parking.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseActivity;
import com.pelvafen.parking.adapter.impl.VerifyCodeImpt;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.UserController;
import com.pelvafen.parking.entity.VerificateSecurity;
import com.pelvafen.parking.exception.NoNetworkException;
import com.pelvafen.parking.util.DialogUtil;
import com.pelvafen.parking.util.StringUtils;
import com.pelvafen.parking.view.PublicTitleView;

/**
 * 安全验证界面
 * 
 */
public class SecurityVerificationActivity extends BaseActivity implements View.OnClickListener {
	private EditText edTel;
	private EditText edCode;
	private TextView btnConfirm;
	private TextView btnSmsCode;
	private PublicTitleView ptv_title;
	/**
	 * 传递过来表示要进入哪个页面
	 */
	private String toActivity;
	/**
	 * Read from the "token" extra. It is only sent with the verification request and forwarded to
	 * the next screen.
	 */
	private String token;
	private UserController controller;
	/**
	 * Flags set by the two watchers in addEditTextListener. Confirm is enabled only while both are
	 * true.
	 */
	private boolean isTelRight = false;
	private boolean isCodeRight = false;
	private VerifyCodeImpt mverifyCodeImpt;
	/**
	 * The full number from the "tel" extra. It is used wherever the field shows the masked form.
	 */
	private String mTelNum ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_verification);
		init();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// The masked modes are checked here, after init has attached the watchers, so the setText
		// below also runs the phone watcher and sets isTelRight.
		if (toActivity.equals("phonenum") || toActivity.equals("password"))
		{
			mTelNum = getIntent().getStringExtra("tel");
			// This needs an 11-character tel extra, or substring throws. The last three digits
			// are masked, so 13812345678 shows as 13812345****.
			edTel.setText(mTelNum.substring(0, 8) + "****");
			edCode.requestFocus();
			// The field holds display text only, so it is locked and focus goes to the code field
			// instead.
			edTel.setEnabled(false);
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(edCode, 0);
		}
		else
		{
			edTel.setFocusable(true);
			edTel.setFocusableInTouchMode(true);
			edTel.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(edTel, 0);
		}
	}

	private void init()
	{
		token = getIntent().getStringExtra("token");
		toActivity = getIntent().getStringExtra("toActivity");
		edTel = (EditText) findViewById(R.id.ed_tel);
		edCode = (EditText) findViewById(R.id.ed_code);
		btnSmsCode = (TextView) findViewById(R.id.btn_smscode);
		btnSmsCode.setOnClickListener(this);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(this);
		ptv_title = (PublicTitleView) findViewById(R.id.ptv_title);
		ptv_title.setLeftOnClickListener(this);
		addEditTextListener();

	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_smscode:
				String tel = edTel.getText().toString().trim();
				// A '*' after the first character means the field shows the masked form, such as
				// "13812345****". The full number is used instead, so validation and the SMS
				// request get real digits.
				if(tel.indexOf("*")>0){
					tel = mTelNum;
				}
				if(isPhoneNumRight(tel)){
					if(mverifyCodeImpt == null){
						mverifyCodeImpt = new VerifyCodeImpt();
					}
					mverifyCodeImpt.getVerifyCode(this, tel, "0");
					mverifyCodeImpt.startTimer(this, btnSmsCode);
				}
				break;
			case R.id.btn_confirm:
				controller = new UserController();
				// No server call here; the phone and code go to SetNewPasswordActivity, which
				// sends them with the new password.
				if (toActivity.equals("forgetpassword"))
				{
					Intent intent = new Intent(this, SetNewPasswordActivity.class);
					String strTel = edTel.getText().toString().trim();
					if(strTel.indexOf("*")>0){
						strTel = mTelNum;
					}
					intent.putExtra("mobile",strTel);
					intent.putExtra("smscode", edCode.getText().toString());
					startActivity(intent);
					finish();
				}
				else
				{
					String strTel = edTel.getText().toString().trim();
					if(strTel.indexOf("*")>0){
						strTel = mTelNum;
					}
					showProgressDialog("正在验证");
					// The server checks phone, token and code together. On success, "phonenum"
					// opens BoundNewTelActivity and "password" opens ModifyPasswrodActivity, each
					// with the token, and this screen finishes.
					controller.verificateSecurity(new BaseController.CommonUpdateViewAsyncCallback<VerificateSecurity>() {
						@Override
						public void onPostExecute(VerificateSecurity verificateSecurity)
						{
							dismissProgressDialog();
							Intent intent = null;
							if (toActivity.equals("phonenum"))
							{
								intent = new Intent(SecurityVerificationActivity.this,
										BoundNewTelActivity.class);
								intent.putExtra("token", token);
							}
							else if (toActivity.equals("password"))
							{
								intent = new Intent(SecurityVerificationActivity.this,
										ModifyPasswrodActivity.class);
								intent.putExtra("token", token);
							}
							startActivity(intent);
							finish();
						}
						@Override
						public void onException(Exception ie)
						{
							dismissProgressDialog();
							// A network failure shows the shared network dialog, and other errors
							// show their message in a fail dialog.
							if (ie instanceof NoNetworkException)
							{
								DialogUtil.showNetWorkFailDialog();
							}
							else
							{
								DialogUtil.showFailDialog(ie.getMessage());
							}
						}
					}, strTel, token, edCode.getText().toString());
				}
				break;
			case R.id.left_fl:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * 手机号码检测
	 * @param tel
	 * @return
	 */
	private boolean isPhoneNumRight(String tel)
	{
		// Returns true only for a non-empty 11-digit number starting 13, 14, 15, 17 or 18. Each
		// failure shows its own short toast near the top.
		boolean isRight = false;
		if (StringUtils.isEmpty(tel))
		{
			DialogUtil.showToastUpper("请输入手机号", Toast.LENGTH_SHORT);
		}
		else
		{
			if (tel.matches("13\\d{9}|14\\d{9}|15\\d{9}|18\\d{9}|17\\d{9}"))
			{
				isRight = true;
			}
			else
			{
				DialogUtil.showToastUpper("请输入正确的手机号", Toast.LENGTH_SHORT);
			}
		}
		return isRight;
	}

	private void addEditTextListener()
	{
		edTel.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				// In the masked modes, any text counts as valid, because the number comes from the
				// extra rather than from typing.
				if (toActivity.equals("phonenum") || toActivity.equals("password"))
				{
					isTelRight = true;
					if (isCodeRight)
					{
						btnConfirm.setEnabled(true);
					}
				}
				else
				{
					// Narrower than isPhoneNumRight, because the third digit is limited for 14,
					// 15, 17 and 18. "14512345678" passes here, while "14012345678" and
					// "15412345678" fail.
					String telRegex = "13\\d{9}|14[57]\\d{8}|15[012356789]\\d{8}|18[01256789]\\d{8}|17[0678]\\d{8}";
					if (s.toString().matches(telRegex))
					{
						isTelRight = true;
						if (isCodeRight)
						{
							btnConfirm.setEnabled(true);
						}
					}
					else
					{
						isTelRight = false;
						btnConfirm.setEnabled(false);
					}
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
				// The code must be exactly six digits, and any other text disables confirm at
				// once.
				String regEx = "^\\d{6}$";
				if (s.toString().matches(regEx))
				{
					isCodeRight = true;
					if (isTelRight)
					{
						btnConfirm.setEnabled(true);
					}
				}
				else
				{
					isCodeRight = false;
					btnConfirm.setEnabled(false);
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
	
	@Override
	protected void onDestroy()
	{
		// Pending tasks and the code helper are released before the base class's onDestroy runs.
		if(controller != null){
			controller.cancelAllTasks();
		}
		if(mverifyCodeImpt != null){
			mverifyCodeImpt.destory();
		}
		super.onDestroy();
	}
	

}
