/*
 * Lets the user change one saved licence plate: the old plate number and type arrive as intent
 * extras, and the number is split into a clickable province text and an input hint for the rest.
 * The province is picked through a popup whose item listener writes the chosen tag back into that
 * text, and a radio group picks the plate type and restyles the blue and yellow icons. The title
 * bar's right button validates and assembles the new plate, then sends the old and new number and
 * type with the stored login token. On success the matching entry in the stored Login car list is
 * replaced and written back.
 */
package com.pelvafen.parking.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseActivity;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.UserController;
import com.pelvafen.parking.entity.CarCard;
import com.pelvafen.parking.entity.EditCarNo;
import com.pelvafen.parking.entity.Login;
import com.pelvafen.parking.exception.NoNetworkException;
import com.pelvafen.parking.util.CloseInputUtil;
import com.pelvafen.parking.util.DialogUtil;
import com.pelvafen.parking.view.MyRadioGroup;
import com.pelvafen.parking.view.MyToast;
import com.pelvafen.parking.view.PublicTitleView;
import com.pelvafen.parking.view.SelectProvicePopWindow;

/**
 * 修改车牌号界面
 *
 */
public class ModifyCarnumActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout llModifyCarnum;
	private EditText edCarnum;
	private PublicTitleView ptvModifyCarnum;
	/**
	 * Province picker popup; created in init with the province text and the flBg overlay, and
	 * closed by itemsOnClick after a choice.
	 */
	private SelectProvicePopWindow window;
	/**
	 * Background overlay made visible when the province popup opens.
	 */
	private FrameLayout flBg;
	/**
	 * 车牌号类型
	 */
	private String newhpzl;
	/**
	 * 车牌号
	 */
	private String newhphm;
	/**
	 * 选择车牌省份的文本
	 */
	private TextView tvChooseProvince;
	private ImageView ivBlue;
	private ImageView ivYellow;
	private TextView tvBlue;
	private TextView tvYellow;
	private MyRadioGroup mrgModifyCarnum;
	private RadioButton rbBlue;
	private RadioButton rbYellow;
	/**
	 * 传过来的原来的车牌号码
	 */
	private String oldhphm;
	/**
	 * 传过来的原来的车牌类型
	 */
	private String oldhpzl;
	/**
	 * Created anew for each confirm tap that passes validation.
	 */
	private UserController controller;
	private MyToast myToast;
	
	/**
	 * Dismisses the current MyToast when the toast posts MESSAGE_DISMISS; the null and isShowing
	 * checks make a late message harmless once the toast was replaced or already closed.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MyToast.MESSAGE_DISMISS:
				if (myToast!=null&&myToast.isShowing()) {
					myToast.dismiss();
				}
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_carnum);
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the number field regains focus and the soft keyboard is
		// requested each time the screen comes back.
		edCarnum.setFocusable(true); 
		edCarnum.setFocusableInTouchMode(true); 
		edCarnum.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
		imm.showSoftInput(edCarnum, 0);  
	}
	
	private void init() {
		tvChooseProvince = (TextView) findViewById(R.id.tv_choose_province);
		tvChooseProvince.setOnClickListener(this);
		ptvModifyCarnum = (PublicTitleView) findViewById(R.id.ptv_modify_carnum);
		ptvModifyCarnum.setRightOnClickListener(this);
		ptvModifyCarnum.setLeftOnClickListener(this);
		edCarnum = (EditText) findViewById(R.id.ed_carnum);
		ivBlue = (ImageView) findViewById(R.id.iv_blue);
		ivYellow = (ImageView) findViewById(R.id.iv_yellow);
		tvBlue = (TextView) findViewById(R.id.tv_blue);
		tvYellow = (TextView) findViewById(R.id.tv_yellow);
		rbBlue = (RadioButton) findViewById(R.id.rb_blue);
		rbYellow = (RadioButton) findViewById(R.id.rb_yellow);
		mrgModifyCarnum = (MyRadioGroup)findViewById(R.id.mrg_modify_carnum);
		mrgModifyCarnum.setOnCheckedChangeListener(listener);
		
		// The intent must carry "carnum" with at least one character: the first character becomes
		// the province text and the rest only the hint, e.g. "京A12345" gives province "京" and hint
		// "A12345", so the input itself starts empty.
		oldhphm = getIntent().getStringExtra("carnum");
		String province = oldhphm.substring(0, 1);
		String number = oldhphm.substring(1);
		tvChooseProvince.setText(province);
		edCarnum.setHint(number);
		oldhpzl = getIntent().getStringExtra("carType");
		
		// Default plate type until the radio group listener reports a change.
		newhpzl = getResources().getString(R.string.register_carnum_blue);
		initCarType(oldhpzl);
		
		flBg = (FrameLayout)findViewById(R.id.fl_bg);
		window = new SelectProvicePopWindow(ModifyCarnumActivity.this, itemsOnClick,tvChooseProvince,flBg);
		
		llModifyCarnum = (LinearLayout)findViewById(R.id.ll_modify_username);
	}

	/**
	 * 初始化车牌颜色的类型
	 * @param carType 车牌号颜色类型  可以是黄色和蓝色
	 */
	private void initCarType(String carType) {
		// Any type string other than the blue resource is treated as yellow; besides checking the
		// button, the colours and icons are applied directly through rbBlueChecked or
		// rbYellowChecked.
		if (carType.equals(getResources().getString(R.string.register_carnum_blue))) {
			rbBlue.setChecked(true);
			rbBlueChecked();
		} else {
			rbYellow.setChecked(true);
			rbYellowChecked();
		} 
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_choose_province:
			// Shows the overlay and hides the keyboard before the popup appears at the bottom,
			// anchored to the ll_modify_carnum view.
			flBg.setVisibility(View.VISIBLE);
			CloseInputUtil.closeInput(ModifyCarnumActivity.this);
			window.showAtLocation((View) findViewById(R.id.ll_modify_carnum), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.left_fl:
			finish();
			break;
		case R.id.right_fl:
			// isCarnumRight must run first: it builds newhphm, which both the request and the
			// success handler use.
			if (isCarnumRight()) {
				
				// Without a stored login there is no token to send, so the user is sent to
				// LoginActivity and no request is made.
				Login login = AppConfig.readUser();
				
				if (login == null) {
					Intent intent = new Intent(this,LoginActivity.class);
					startActivity(intent);
					return;
				}
				
				controller = new UserController();
				showProgressDialog("正在修改");
				// Arguments after the callback: the token, the old number and type that identify
				// the plate, then the new number and type.
				controller.editCarNo(new BaseController.CommonUpdateViewAsyncCallback<EditCarNo>() {
					
					@Override
					public void onPostExecute(EditCarNo editCarNo) {
						dismissProgressDialog();
						DialogUtil.showSuccessDialog("修改成功");
						// Finds the first car whose number and type both equal the old values; the
						// default-plate check below compares the number alone.
						int location = -1;
						for (int i = 0; i < login.getCarList().size(); i++) {
							if (login.getCarList().get(i).getCarNum().equals(oldhphm)&&login.getCarList().get(i).getCarType().equals(oldhpzl)) {
								location = i;
								break;
							}
						}
						// The new card is put at the same index, so the order of the car list is
						// kept.
						CarCard newcard = new CarCard(newhphm, newhpzl);
						//如果改的是默认车牌号，将新车牌号设为默认车牌号
						if (oldhphm.equals(login.getDefaultCarNum())) {
							login.setDefaultCarNum(newhphm);
						}
						//将修改的车牌号在carList中修改
						login.getCarList().set(location, newcard);
						//写入最新的Login对象信息
						AppConfig.writeUser(login);
						
					}
					
					// NoNetworkException shows the network dialog; any other error closes a toast
					// still on screen and shows the message in a fresh MyToast anchored to the
					// right title button, passing handler so the toast can ask for its own
					// dismissal.
					@Override
					public void onException(Exception ie) {
						dismissProgressDialog();
						if (ie instanceof NoNetworkException) {
							DialogUtil.showNetWorkFailDialog();
						} else {
							if (myToast!=null&&myToast.isShowing()) {
								myToast.dismiss();
							}
							myToast = new MyToast(ModifyCarnumActivity.this);
							myToast.showToast(findViewById(R.id.right_fl), ie.getMessage(), handler);
						}
					}
				},login.getToken(),oldhphm,oldhpzl,newhphm,newhpzl);
			}
			break;
		}
	}

	/**
	 * 将选择的省份与输入的号码拼接成新车牌号，并校验格式：
	 * 一个汉字、一个大写字母，再加五位大写字母、数字或下划线
	 * 
	 * @return 车牌号是否合法
	 */
	private boolean isCarnumRight() {
		// Also stores the joined province and number in newhphm, even when validation fails.
		boolean isRight = false;
		
		String province = tvChooseProvince.getText().toString();
		String num = edCarnum.getText().toString();
		
		// E.g. province "京" plus typed "A12345" gives "京A12345", which matches; typed "a12345"
		// fails on case and "A1234" fails with only six characters in total.
		newhphm = province + num;
		// Checks the typed part only, so an empty field is reported before the format check.
		if (TextUtils.isEmpty(edCarnum.getText())) {
			Toast.makeText(this, "请输入车牌号", Toast.LENGTH_SHORT).show();
		} else if (!newhphm.matches("[\\u4e00-\\u9fa5]{1}[A-Z]{1}[A-Z_0-9]{5}")) {
			Toast.makeText(this, "请输入正确的车牌号", Toast.LENGTH_SHORT).show();
		} else {
			isRight = true;
		}
		
		return isRight;
	}
	
	/**
	 * Each popup item's tag holds a province string, which replaces the province text before the
	 * popup closes.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			tvChooseProvince.setText((String)v.getTag());
			window.dismiss();
		}
		
	};
	
	/**
	 * Keeps newhpzl in step with the checked button and applies the same styling as rbBlueChecked
	 * and rbYellowChecked; any id other than rb_blue counts as yellow.
	 */
	private MyRadioGroup.OnCheckedChangeListener listener=new MyRadioGroup.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(MyRadioGroup group, int checkedId) {
			
			if (checkedId==R.id.rb_blue) {
				newhpzl = getResources().getString(R.string.register_carnum_blue);
				tvYellow.setTextColor(getResources().getColor(R.color.tv_bound_car_num_gray));
				ivYellow.setImageResource(R.mipmap.icon_small_gray_truck);
				tvBlue.setTextColor(getResources().getColor(R.color.tab_selected_color));
				ivBlue.setImageResource(R.mipmap.icon_small_blue_car);
			} else {
				newhpzl = getResources().getString(R.string.register_carnum_yellow);
				tvBlue.setTextColor(getResources().getColor(R.color.tv_bound_car_num_gray));
				ivBlue.setImageResource(R.mipmap.icon_small_gray_car);
				tvYellow.setTextColor(getResources().getColor(R.color.tab_selected_color));
				ivYellow.setImageResource(R.mipmap.icon_small_blue_truck);
			}
			
		}
		
	};
	
	/**
	 * Styling only: blue text and icon highlighted, yellow ones grayed; newhpzl is not touched.
	 */
	private void rbBlueChecked() {
		tvYellow.setTextColor(getResources().getColor(R.color.tv_bound_car_num_gray));
		ivYellow.setImageResource(R.mipmap.icon_small_gray_truck);
		tvBlue.setTextColor(getResources().getColor(R.color.tab_selected_color));
		ivBlue.setImageResource(R.mipmap.icon_small_blue_car);
	}
	
	private void rbYellowChecked() {
		tvBlue.setTextColor(getResources().getColor(R.color.tv_bound_car_num_gray));
		ivBlue.setImageResource(R.mipmap.icon_small_gray_car);
		tvYellow.setTextColor(getResources().getColor(R.color.tab_selected_color));
		ivYellow.setImageResource(R.mipmap.icon_small_blue_truck);
	}
	
}
