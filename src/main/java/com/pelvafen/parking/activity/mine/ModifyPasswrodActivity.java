/*
 * Changes the account password: three fields take the old password, the new one and its repeat,
 * and a text watcher on each records whether it is non-empty, enabling the confirm button only
 * when all three are. modifyPasswrod then checks format and consistency in isPasswordRight and, if
 * they hold, sends the old and new password with the token from the intent's "token" extra.
 * Success shows a dialog and closes the screen; errors show a network dialog or a MyToast whose
 * dismissal comes back through handler. onDestroy cancels the "editPassword" request if one was
 * started.
 */
package com.pelvafen.parking.activity.mine;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelvafen.parking.R;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.UserController;
import com.pelvafen.parking.entity.EditPassword;
import com.pelvafen.parking.exception.NoNetworkException;
import com.pelvafen.parking.util.DialogUtil;
import com.pelvafen.parking.view.MyToast;
import com.pelvafen.parking.view.PublicTitleView;

/**
 * 修改密码界面
 *
 */
public class ModifyPasswrodActivity extends Activity {
	
	private EditText edOldPass;
	private EditText edNewPass;
	private EditText edNewPassAgain;
	private Button btnConfirm;
	private LinearLayout llModifyPassword;
	private UserController controller;
	private String oldPass;
	private String newPass;
	private String newPassAgain;
	private PublicTitleView ptvModifyPassword;
	/**
	 * Created once in init and reused for every error message.
	 */
	private MyToast myToast;
	private String token;
	/**
	 * These flags mean only that a field is non-empty; the format rules are checked later in
	 * isPasswordRight.
	 */
	private boolean isOldPassRight;
	private boolean isNewPassRight;
	private boolean isNewPassAgainRight;
	/**
	 * Closes myToast when it posts MESSAGE_DISMISS.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MyToast.MESSAGE_DISMISS:
				myToast.dismiss();
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All three start false so the watchers enable the confirm button only after each field
		// has been filled.
		isOldPassRight = false;
		isNewPassRight = false;
		isNewPassAgainRight = false;
		setContentView(R.layout.activity_modify_passwrod);
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		edOldPass.setFocusable(true); 
		edOldPass.setFocusableInTouchMode(true); 
		edOldPass.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
		imm.showSoftInput(edOldPass, 0); 
		// Attaches the three watchers that drive the confirm button's enabled state.
		addEditTextListener();
	}
	
	private void init() {
		
		// Token for the request, read once from the intent extra "token".
		token = getIntent().getStringExtra("token");
		
		edOldPass = (EditText)findViewById(R.id.ed_old_password);
		edNewPass = (EditText)findViewById(R.id.ed_new_password);
		edNewPassAgain = (EditText)findViewById(R.id.ed_new_password_again);
		btnConfirm = (Button)findViewById(R.id.btn_confirm);
		llModifyPassword = (LinearLayout)findViewById(R.id.ll_modify_password);
		myToast = new MyToast(ModifyPasswrodActivity.this);
		
		ptvModifyPassword = (PublicTitleView)findViewById(R.id.ptv_modify_password);
		ptvModifyPassword.setLeftOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	

	/**
	 * 修改密码
	 * <p>
	 * 先检查输入的密码是否合法，合法则发送修改密码的请求
	 * 
	 * @param view
	 */
	public void modifyPasswrod(View view) {
		// Nothing is sent when validation fails; isPasswordRight has already shown the reason.
		if (isPasswordRight()) {
			controller = new UserController();
			// Arguments after the callback: token, old password, new password.
			controller.editPassword(new BaseController.CommonUpdateViewAsyncCallback<EditPassword>() {
				
				@Override
				public void onPostExecute(EditPassword editPassword) {
					DialogUtil.showSuccessDialog("修改成功");
					finish();
				}

				@Override
				public void onException(Exception ie) {
					if (ie instanceof NoNetworkException) {
						DialogUtil.showNetWorkFailDialog();
					} else {
						myToast.showToast(findViewById(R.id.ll_modify_password),ie.getMessage(),handler);
					}
				}
			}, token, oldPass, newPass);
		}
		
	}
	
	/**
	 * 检查密码输入是否合法
	 * <p>
	 * 两次输入的新密码必须为6-16位且同时包含字母和数字，两次输入必须相同，并且不能和原密码相同
	 * 
	 * @return 输入是否合法
	 */
	private boolean isPasswordRight() {
		boolean isRight = false;
		
		newPass = edNewPass.getText().toString();
		newPassAgain = edNewPassAgain.getText().toString();
		oldPass = edOldPass.getText().toString();
		// Both lookaheads scan from the start, one needing a digit and the other a letter, and the
		// body allows only 6 to 16 ASCII letters or digits; e.g. "abc123" passes, while "abcdef"
		// (no digit), "abc12" (five characters) and "abc_123" (underscore) fail.
		final String regEx = "(?=^.*?\\d)(?=^.*?[a-zA-Z])^[0-9a-zA-Z]{6,16}$";
		
		// Format is checked on both new fields first, then that they are equal, then that the new
		// one differs from the old; only the first failing rule is reported, and the old password
		// itself is not format-checked.
		if (newPass.matches(regEx)&&newPassAgain.matches(regEx)) {
			
			if (!newPass.equals(newPassAgain)) {
				DialogUtil.showToastUpper("两次输入的密码必须相同", Toast.LENGTH_SHORT);
			} else if (newPass.equals(oldPass)) {
				DialogUtil.showToastUpper("新密码不能和原密码相同", Toast.LENGTH_SHORT);
			} else {
				isRight = true;
			}
			
		} else {
			DialogUtil.showToastUpper("密码为6-16位，必须包含数字与字母", Toast.LENGTH_SHORT);
		}
		
		return isRight;
	}
	
	private void addEditTextListener() {
		edOldPass.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Clearing a field disables the button at once; filling it re-enables the button
				// only if the other two flags are already true.
				if (TextUtils.isEmpty(s)) {
					isOldPassRight = false;
					btnConfirm.setEnabled(false);
				} else {
					isOldPassRight = true;
					if (isNewPassAgainRight&&isNewPassRight) {
						btnConfirm.setEnabled(true);
					}
					
				}
			}
		});
		
		edNewPass.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start,int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Same rule as the old-password watcher, applied to the new password.
				if (TextUtils.isEmpty(s)) {
					isNewPassRight = false;
					btnConfirm.setEnabled(false);
				} else {
					isNewPassRight = true;
					if (isOldPassRight&&isNewPassAgainRight) {
						btnConfirm.setEnabled(true);
					}
				}
			}
		});
		
		edNewPassAgain.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start,int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Same rule again, for the repeated new password.
				if (TextUtils.isEmpty(s)) {
					isNewPassAgainRight = false;
					btnConfirm.setEnabled(false);
				} else {
					isNewPassAgainRight = true;
					if (isOldPassRight&&isNewPassRight) {
						btnConfirm.setEnabled(true);
					}
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (controller != null) {
			// Cancels the request under the key "editPassword"; controller is still null if no
			// valid submit happened.
			controller.cancel("editPassword");
		}
	}
}
