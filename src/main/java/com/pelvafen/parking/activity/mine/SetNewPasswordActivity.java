/*
 * Sets a new password for the number and SMS code passed in as extras by the forgot-password path
 * of SecurityVerificationActivity. The two field watchers only check that both fields are
 * non-empty to enable the confirm button. Full checks run when setNewPass is called: format, then
 * equality. If both pass, UserController sends mobile, the new password and the code to reset the
 * password. Success opens LoginActivity, and failures show a dialog.
 */
package com.pelvafen.parking.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseActivity;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.UserController;
import com.pelvafen.parking.entity.ResetPassword;
import com.pelvafen.parking.exception.NoNetworkException;
import com.pelvafen.parking.util.DialogUtil;
import com.pelvafen.parking.view.PublicTitleView;

/**
 * 设置新密码
 * 
 */
public class SetNewPasswordActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Filled only by isPasswordRight, which the reset request then reads, so that check has to run
	 * before the request is built.
	 */
	private String newPass;
	private String newPassAgain;
	private EditText edNewPass;
	private EditText edNewPassAgain;
	private PublicTitleView ptv_title;
	private Button btnConfirm;
	/**
	 * Both come from intent extras in init and are sent unchanged with the reset request.
	 */
	private String mobile;
	private String smscode;
	private UserController controller;
	/**
	 * Non-empty flags from the two watchers; confirm is enabled only when both are true.
	 */
	private boolean isNewPassRight = false;
	private boolean isNewPassAgainRight = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_new_password);
		init();
		// Called after init because the watchers use the EditTexts and button that init finds.
		addEditTextListener();
	}

	private void init()
	{
		ptv_title = (PublicTitleView) findViewById(R.id.ptv_title);
		ptv_title.setLeftOnClickListener(this);
		ptv_title.setRightOnClickListener(this);
		mobile = getIntent().getStringExtra("mobile");
		smscode = getIntent().getStringExtra("smscode");
		edNewPass = (EditText) findViewById(R.id.ed_new_pass);
		edNewPassAgain = (EditText) findViewById(R.id.ed_new_pass_again);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
	}

	public void setNewPass(View view)
	{
		// On failure nothing is sent, because isPasswordRight has already shown the reason.
		if (isPasswordRight()){
		controller = new UserController();
		controller.resetPassword(new BaseController.CommonUpdateViewAsyncCallback<ResetPassword>() {

			@Override
			public void onPostExecute(ResetPassword resetPassword)
			{
				DialogUtil.showSuccessDialog("设置成功");
				// On success a dialog is shown, and the login screen opens with
				// FLAG_ACTIVITY_CLEAR_TOP.
				startOtherActivity(LoginActivity.class, null, true, Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			@Override
			public void onException(Exception ie)
			{
				if(ie instanceof NoNetworkException){
					DialogUtil.showNetWorkFailDialog();
				}else {
					DialogUtil.showFailDialog(ie.getMessage());
				}
			}
		},mobile,newPass,smscode);
		}
	}
	
	public void addEditTextListener()
	{
		edNewPass.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{ }
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Only emptiness is checked while typing, so confirm turns on as soon as both
				// fields hold any text. Format and equality are checked only at submit.
				if (TextUtils.isEmpty(s))
				{
					isNewPassRight = false;
					btnConfirm.setEnabled(false);
				}
				else
				{
					isNewPassRight = true;
					if (isNewPassAgainRight)
					{
						btnConfirm.setEnabled(true);
					}
				}
			}
		});
		
		edNewPassAgain.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{ }
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				if (TextUtils.isEmpty(s))
				{
					isNewPassAgainRight = false;
					btnConfirm.setEnabled(false);
				}
				else
				{
					isNewPassAgainRight = true;
					if (isNewPassRight){
						btnConfirm.setEnabled(true);
					}
				}
			}
		});
	}

	private boolean isPasswordRight()
	{
		boolean isRight = false;
		newPass = edNewPass.getText().toString();
		newPassAgain = edNewPassAgain.getText().toString();
		// Only one toast appears per call. Empty input gets the empty message; "abcdef" in either
		// field gets the format message; "abc123" and "abc124" pass the format but get the
		// mismatch message; only two equal valid entries return true.
		if ((!TextUtils.isEmpty(newPass)) && (!TextUtils.isEmpty(newPassAgain)))
		{
			String regEx = "(?=^.*?\\d)(?=^.*?[a-zA-Z])^[0-9a-zA-Z]{6,16}$";
			if (newPass.matches(regEx) && newPassAgain.matches(regEx))
			{
				if (!newPass.equals(newPassAgain))
				{
					DialogUtil.showToastUpper("两次输入的密码必须相同", Toast.LENGTH_SHORT);
				}
				else
				{
					isRight = true;
				}
			}
			else
			{
				DialogUtil.showToastUpper("密码为6-16位，必须包含数字与字母", Toast.LENGTH_SHORT);
			}
		}
		else
		{
			DialogUtil.showToastUpper("密码不能为空", Toast.LENGTH_SHORT);
		}
		return isRight;
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.left_fl:
				finish();
				break;
			case R.id.right_fl:
				// The right title button goes to login with FLAG_ACTIVITY_CLEAR_TASK, unlike the
				// FLAG_ACTIVITY_CLEAR_TOP used after a successful reset.
				startOtherActivity(LoginActivity.class, null, true, Intent.FLAG_ACTIVITY_CLEAR_TASK);
				break;
			default:
				break;
		}
	}
}
