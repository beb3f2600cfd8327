/*
 * Last registration step: the user picks a plate province from a popup, types the rest of the
 * plate and chooses the blue or yellow plate type. The register button stays enabled only while
 * the joined plate matches the pattern. The mobile number, SMS code and password arrive as intent
 * extras. Pressing register sends all of these to UserController.register. On success the same
 * controller logs in with the mobile number and password, stores the login, opens MainTabActivity
 * and finishes this screen.
 */
package com.pelvafen.parking.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.MainTabActivity;
import com.pelvafen.parking.activity.base.BaseActivity;
import com.pelvafen.parking.activity.base.BaseApplication;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.UserController;
import com.pelvafen.parking.entity.Login;
import com.pelvafen.parking.entity.Register;
import com.pelvafen.parking.exception.NoNetworkException;
import com.pelvafen.parking.util.CloseInputUtil;
import com.pelvafen.parking.util.DialogUtil;
import com.pelvafen.parking.view.MyRadioGroup;
import com.pelvafen.parking.view.MyToast;
import com.pelvafen.parking.view.PublicTitleView;
import com.pelvafen.parking.view.SelectProvicePopWindow;

/**
 * 绑定车牌页
 * 
 */
public class RegBoundCarNumActivity extends BaseActivity implements
		View.OnClickListener {
	private MyRadioGroup mrgRegister;
	private Button btnRegister;
	private TextView tvChooseProvince;
	private EditText edCarnum;
	private PublicTitleView ptv_register;

	SelectProvicePopWindow carNumWindow;
	private LinearLayout llBlue, llYellow;
	private ImageView ivBlue, ivYellow;
	private TextView tvBlue, tvYellow;
	private RadioButton rbBlue, rbYellow;
	private LinearLayout llRegBound;
	/**
	 * Province label plus typed text; rebuilt on every edit and again on the register click.
	 */
	private String carnum;
	/**
	 * Plate type text sent to the server, taken from the register_carnum_blue or
	 * register_carnum_yellow resource; it starts as blue.
	 */
	private String cartype;
	private FrameLayout flBg;
	/**
	 * Values carried in the launching intent; each is null if its extra is absent.
	 */
	String mobile;
	String smscode;
	String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_bound_car_num);
		init();
	}
	@Override
	protected void onResume() {
		super.onResume();
		edCarnum.setFocusable(true);
		edCarnum.setFocusableInTouchMode(true);
		edCarnum.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(edCarnum, 0);
		addCarnumWatcher();
	}

	private void init() {
		cartype = getResources().getString(R.string.register_carnum_blue);
		ptv_register = (PublicTitleView) findViewById(R.id.ptv_register);
		tvChooseProvince = (TextView) findViewById(R.id.tv_choose_province);
		tvChooseProvince.setOnClickListener(this);
		btnRegister = (Button) findViewById(R.id.btn_register);
		btnRegister.setOnClickListener(this);

		edCarnum = (EditText) findViewById(R.id.ed_carnum);
		mrgRegister = (MyRadioGroup) findViewById(R.id.mrg_register);
		mrgRegister.setOnCheckedChangeListener(listener);

		llBlue = (LinearLayout) findViewById(R.id.ll_blue);
		llBlue.setOnClickListener(this);

		llYellow = (LinearLayout) findViewById(R.id.ll_yellow);
		llYellow.setOnClickListener(this);

		rbBlue = (RadioButton) findViewById(R.id.rb_blue);
		rbYellow = (RadioButton) findViewById(R.id.rb_yellow);

		tvBlue = (TextView) findViewById(R.id.tv_blue);
		tvYellow = (TextView) findViewById(R.id.tv_yellow);
		ivBlue = (ImageView) findViewById(R.id.iv_blue);
		ivYellow = (ImageView) findViewById(R.id.iv_yellow);

		flBg = (FrameLayout) findViewById(R.id.fl_bg);
		llRegBound = (LinearLayout) findViewById(R.id.reg_bound_carnum);
		myToast = new MyToast(this);
		// The province popup gets the item listener, the province label and flBg, which onClick
		// makes visible before opening the popup.
		carNumWindow = new SelectProvicePopWindow(this, itemsClickListener,
				tvChooseProvince, flBg);
		Intent intent = getIntent();
		mobile = intent.getStringExtra("mobile");
		smscode = intent.getStringExtra("smscode");
		password = intent.getStringExtra("password");
		ptv_register.setLeftOnClickListener(this);
	}

	private View.OnClickListener itemsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each province item carries its text as the view tag, which replaces the province
			// label before the popup closes.
			tvChooseProvince.setText((String) v.getTag());
			carNumWindow.dismiss();
		}
	};

	private MyRadioGroup.OnCheckedChangeListener listener = new MyRadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(MyRadioGroup group, int checkedId) {
			// Any id other than rb_blue counts as yellow; each branch sets cartype and swaps the
			// highlight colour and icon between the two rows.
			if (checkedId == R.id.rb_blue) {
				cartype = getResources().getString(
						R.string.register_carnum_blue);
				tvYellow.setTextColor(getResources().getColor(R.color.tv_bound_car_num_gray));
				ivYellow.setImageResource(R.mipmap.icon_small_gray_truck);
				tvBlue.setTextColor(getResources().getColor(R.color.tab_selected_color));
				ivBlue.setImageResource(R.mipmap.icon_small_blue_car);
			} else {
				cartype = getResources().getString(
						R.string.register_carnum_yellow);
				tvBlue.setTextColor(getResources().getColor(R.color.tv_bound_car_num_gray));
				ivBlue.setImageResource(R.mipmap.icon_small_gray_car);
				tvYellow.setTextColor(getResources().getColor(R.color.tab_selected_color));
				ivYellow.setImageResource(R.mipmap.icon_small_blue_truck);
			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_fl:
			finish();
			break;
		case R.id.tv_choose_province:
			CloseInputUtil.closeInput(this);
			flBg.setVisibility(View.VISIBLE);
			carNumWindow.showAtLocation((View) findViewById(R.id.reg_bound_carnum),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		// Tapping the whole row checks its radio button, so the row is a larger target for the
		// same choice.
		case R.id.ll_blue:
			rbBlue.setChecked(true);
			break;
		case R.id.ll_yellow:
			rbYellow.setChecked(true);
			break;
		case R.id.btn_register:

			// 点击注册后提交手机号、验证码、密码及车牌信息进行注册
			controller = new UserController();
			showProgressDialog("正在注册");
			// The plate is rebuilt from the current label and field at click time, because the
			// watcher only runs on text edits and would miss a province picked after the last
			// edit.
			carnum = tvChooseProvince.getText().toString() + edCarnum.getText().toString();
			// Registration sends mobile number, SMS code, password, plate and type; login is only
			// attempted after it succeeds.
			controller.register(
					new BaseController.CommonUpdateViewAsyncCallback<Register>() {
						@Override
						public void onPostExecute(Register register) {
							// 注册成功后立即登录
							controller
									.login(new BaseController.CommonUpdateViewAsyncCallback<Login>() {
										@Override
										public void onPostExecute(Login login) {
											// The login is saved before MainTabActivity starts,
											// then setResult returns the launching intent with
											// RESULT_OK and this screen finishes.
											dismissProgressDialog();
											DialogUtil.showSuccessDialog("注册成功");
											// 保存登录信息
											AppConfig.writeUser(login);
											Intent intent = new Intent(RegBoundCarNumActivity.this,MainTabActivity.class);
											startActivity(intent);
											BaseApplication.getContext().popAllActivityExceptionOne(null);
											setResult(RESULT_OK, getIntent());
											finish();
										}

										// Login failure after a successful registration: no
										// network shows the network dialog, and other errors close
										// progress and show the message in myToast.
										@Override
										public void onException(Exception ie) {
											// 注意网络情况
											if (ie instanceof NoNetworkException) {
												DialogUtil
														.showNetWorkFailDialog();
											} else {
												dismissProgressDialog();
												// The handler below closes this toast when it
												// receives MESSAGE_DISMISS.
												myToast.showToast(
														findViewById(R.id.reg_bound_carnum),
														ie.getMessage(), handler);
											}
										}
									}, mobile, password);
						}

						@Override
						public void onException(Exception ie) {
							// Registration failure: no network shows the network dialog, and other
							// errors close progress and show the message in a fail dialog.
							if (ie instanceof NoNetworkException) {
								DialogUtil.showNetWorkFailDialog();
							} else {
								dismissProgressDialog();
								DialogUtil.showFailDialog(ie.getMessage());
							}
						}

					}, mobile, smscode, password, carnum, cartype);
			break;
		default:
			break;
		}
	}

	private void addCarnumWatcher() {
		// 动态监听EditText的输入情况
		edCarnum.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// 输入过程中，判断是否输入正确，来使注册按钮响应状态的改变
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String province = tvChooseProvince.getText().toString();
				carnum = province + s.toString();

				// Seven characters are needed: one CJK ideograph from U+4E00 to U+9FA5 as the
				// province, one uppercase letter, then five uppercase letters, digits or
				// underscores. A province label followed by "A12345" passes, while "a12345" or
				// "A1234" leaves the button disabled.
				if (carnum.matches("[\\u4e00-\\u9fa5]{1}[A-Z]{1}[A-Z_0-9]{5}")) {
					btnRegister.setEnabled(true);
				} else {
					btnRegister.setEnabled(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	private MyToast myToast;
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Only MESSAGE_DISMISS is handled, and it closes myToast.
			if (msg.what == MyToast.MESSAGE_DISMISS) {
				myToast.dismiss();
			}
		}
	};
	private UserController controller;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The controller exists only after register was pressed; its "register" request is
		// cancelled when the screen is destroyed.
		if (controller != null) {
			controller.cancel("register");
		}
	}
}
