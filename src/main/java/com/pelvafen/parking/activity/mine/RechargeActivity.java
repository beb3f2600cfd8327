/*
 * Reads a recharge amount, asks the user to confirm it in a bottom popup where WeChat or Alipay is
 * picked, then requests a payment order from the server and passes it to PayWechat or PayAlipay.
 * The amount is parsed into mMoney on the first button, and the radio listener writes type. Both
 * are read later, when the popup's confirm click arrives, so they are the state shared between the
 * two clicks. An Alipay outcome opens RechargeSuccessActivity with the order id, amount and a paid
 * or unpaid state. A WeChat order finishes this screen once the pay call is made.
 */
package com.pelvafen.parking.activity.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseActivity;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.config.Constants;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.OrdersController;
import com.pelvafen.parking.entity.CreateZfbRecharge;
import com.pelvafen.parking.entity.Login;
import com.pelvafen.parking.entity.RechargeByWeChat;
import com.pelvafen.parking.pay.PayAlipay;
import com.pelvafen.parking.pay.PayWechat;
import com.pelvafen.parking.util.CloseInputUtil;
import com.pelvafen.parking.view.ConfirmPayPopWindow;
import com.pelvafen.parking.view.MyRadioGroup;
import com.pelvafen.parking.view.PublicTitleView;

/**
 * 充值界面
 */
public class RechargeActivity extends BaseActivity implements
		View.OnClickListener {
	private PublicTitleView ptv_title;
	private Button btnRecharge;
	private EditText etMoney;
	private OrdersController mOrderController;

	/**
	 * 微信
	 */
	private final int TYPE_WECHAT = 0;

	/**
	 * 支付宝
	 */
	private final int TYPE_ALIPAY = 1;
	/**
	 * Amount parsed on the last btn_confirm click; it only reaches payment through the popup,
	 * which is opened only when the amount is above zero.
	 */
	private double mMoney = 0;

	/**
	 * Current confirm popup; kept so the title-bar back press can close it first, and set to null
	 * once closed that way.
	 */
	private ConfirmPayPopWindow menuWindow;

	/**
	 * Payment channel, starting at WeChat; only the rb1 and rb2 choices in the popup change it.
	 */
	private int type = TYPE_WECHAT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the amount field regains focus and the soft
		// keyboard is requested again.
		etMoney.setFocusable(true);
		etMoney.setFocusableInTouchMode(true);
		etMoney.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(etMoney, 0);
	}

	private void init() {
		ptv_title = (PublicTitleView) findViewById(R.id.ptv_title);
		ptv_title.setLeftOnClickListener(this);
		btnRecharge = (Button) findViewById(R.id.btn_confirm);
		btnRecharge.setOnClickListener(this);

		etMoney = (EditText) findViewById(R.id.et_money);
		flBg = (FrameLayout) findViewById(R.id.fl_bg);
	}

	private FrameLayout flBg;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_fl:
			// Back while the popup shows only closes it; a later back with no popup finishes the
			// activity.
			if (menuWindow != null && menuWindow.isShowing()) {
				menuWindow.dismiss();
				menuWindow = null;
				break;
			}
			finish();
			break;
		case R.id.btn_confirm:
			String strMoney = etMoney.getText().toString().trim();
			if (TextUtils.isEmpty(strMoney)) {
				Toast.makeText(this, "请输入正确的金额", Toast.LENGTH_SHORT).show();
			} else {

				try {
					// Text that Double.valueOf cannot parse is rejected, and so below is an amount
					// not above zero. Surrounding spaces were trimmed above, so " 12.5 " becomes 12.5.
					mMoney = Double.valueOf(strMoney);
				} catch (NumberFormatException e) {
					Toast.makeText(this, "请输入正确的金额", Toast.LENGTH_SHORT).show();
					break;
				}
				// Written as a negated comparison so NaN is rejected too: Double.valueOf("NaN")
				// parses, and NaN > 0 is false, just as it is for 0 and -3.
				if (!(mMoney > 0)) {
					Toast.makeText(this, "请输入正确的金额", Toast.LENGTH_SHORT).show();
					break;
				}
				// The activity is handed to the popup as a click listener next to the radio
				// listener, and the popup also receives the amount and the flBg layer.
				menuWindow = new ConfirmPayPopWindow(this, this,
						new OnCheckedChangeListener(), mMoney, flBg);
				// The keyboard is closed and flBg made visible before the popup is placed at the
				// bottom of the recharge layout.
				CloseInputUtil.closeInput(this);
				flBg.setVisibility(View.VISIBLE);
				menuWindow.showAtLocation((View) findViewById(R.id.recharge),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.btn_confirm_recharge:
			if (menuWindow != null && menuWindow.isShowing()) {
				menuWindow.dismiss();
			}
			// Payment uses mMoney from the earlier btn_confirm click and the type chosen in the
			// popup; any other type sends nothing.
			switch (type) {
			case TYPE_WECHAT:
				rechargeByWechat(mMoney);
				break;
			case TYPE_ALIPAY:
				rechargeByAlipay(mMoney);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Maps the popup's radio choice to type: rb1 is WeChat and rb2 is Alipay, while rb3 only shows
	 * a toast and leaves type as it was.
	 */
	class OnCheckedChangeListener implements MyRadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(MyRadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.rb1:
				type = TYPE_WECHAT;
				break;
			case R.id.rb2:
				type = TYPE_ALIPAY;
				break;
			case R.id.rb3:
				Toast.makeText(RechargeActivity.this, "rb3", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * With no stored user the login screen opens and nothing is sent. Otherwise a non-cancelable
	 * progress dialog covers the request, the controller is created once and reused, and the
	 * amount goes as text, e.g. 12.5 as "12.5" and 10 as "10.0".
	 */
	private void rechargeByWechat(final double money) {
		Login login = AppConfig.readUser();
		if (login == null) {
			startOtherActivity(LoginActivity.class);
		} else {
			showProgressDialogUnCancel(getString(R.string.progress_promtp_paying));
			if (mOrderController == null) {
				mOrderController = new OrdersController();
			}
			mOrderController.rechargeByWeChat(
					new BaseController.CommonUpdateViewAsyncCallback<RechargeByWeChat>() {

						@Override
						public void onPostExecute(RechargeByWeChat pay) {
							// The server's recharge id is sent with Constants.PREFIX_CH in front,
							// together with the prepay id, nonce, timestamp and sign from the same
							// response; the screen then closes without opening the result page.
							PayWechat wechat = new PayWechat();
							wechat.pay(RechargeActivity.this, Constants.PREFIX_CH+pay.getRechargeId(),
									pay.getPrePayId(), pay.getNonceStr(),
									pay.getTimeStamp(), pay.getSign());
							dismissProgressDialog();
							finish();
						}

						@Override
						public void onException(Exception ie) {
							dismissProgressDialog();
							ie.printStackTrace();
							showErrorToast(ie);
						}
					}, login.getToken(), String.valueOf(money));
		}
	}

	/**
	 * Same login and progress handling as rechargeByWechat, but the server returns an Alipay order
	 * whose fields, plus the local amount, go to PayAlipay.
	 */
	private void rechargeByAlipay(final double money) {
		Login login = AppConfig.readUser();
		if (login == null) {
			startOtherActivity(LoginActivity.class);
		} else {
			showProgressDialogUnCancel(getString(R.string.progress_promtp_paying));
			if (mOrderController == null) {
				mOrderController = new OrdersController();
			}
			mOrderController.createZfbRecharge(
					new BaseController.CommonUpdateViewAsyncCallback<CreateZfbRecharge>() {

						@Override
						public void onPostExecute(final CreateZfbRecharge pay) {
							PayAlipay alipay = new PayAlipay();
							alipay.pay(RechargeActivity.this,
									pay.getOrderId(), 
									pay.getSeller_id(), pay.getSubject(),
									pay.getBody(),
									pay.getNotify_url(), pay.getSign(),money);
							// Both outcomes open the result page with the same order id, channel
							// and amount, and only the state differs; RechargeSuccessActivity
							// shows any state other than 已支付 as a failed recharge.
							alipay.setIPayCallback(new PayAlipay.IPayCallback() {
								
								@Override
								public void success() {
									Bundle bundle = new Bundle();
									bundle.putString(RechargeSuccessActivity.ARGUMENT_ID,
											pay.getOrderId()); 
									bundle.putInt(RechargeSuccessActivity.ARGUMENT_TYPE,
											RechargeSuccessActivity.TYPE_ALIPAY); 
									bundle.putDouble(RechargeSuccessActivity.ARGUMENT_PRICE,
											money);
									bundle.putString(RechargeSuccessActivity.ARGUMENT_STATE,
											"已支付");
									startOtherActivity(RechargeSuccessActivity.class,bundle, true);
								}
								
								@Override
								public void failed() {
									Bundle bundle = new Bundle();
									bundle.putString(RechargeSuccessActivity.ARGUMENT_ID,
											pay.getOrderId()); 
									bundle.putInt(RechargeSuccessActivity.ARGUMENT_TYPE,
											RechargeSuccessActivity.TYPE_ALIPAY); 
									bundle.putDouble(RechargeSuccessActivity.ARGUMENT_PRICE,
											money);
									bundle.putString(RechargeSuccessActivity.ARGUMENT_STATE,
											"未支付");
									startOtherActivity(RechargeSuccessActivity.class,bundle, true);
								}
							});
							// The dialog is closed as soon as the pay call returns, without
							// waiting for either outcome callback.
							dismissProgressDialog();
						}

						@Override
						public void onException(Exception ie) {
							dismissProgressDialog();
							ie.printStackTrace();
							showErrorToast(ie);
						}
					}, login.getToken(), String.valueOf(money));
		}
	}
}
