/*
 * Shows the outcome of a recharge, then asks the server for the order record to refresh the
 * amount. The order id, channel type, amount and state come from the launching intent on first
 * creation, and from the saved bundle after recreation. onCreate draws the initial text and then
 * runs the query that matches the type. A successful query rewrites the amount and sends a
 * broadcast with a fixed action, while a failed query marks the page as a failed lookup.
 */
package com.pelvafen.parking.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseActivity;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.OrdersController;
import com.pelvafen.parking.entity.Login;
import com.pelvafen.parking.entity.OrdersEntity;
import com.pelvafen.parking.entity.QueryAlipayResult;
import com.pelvafen.parking.entity.QueryWePayResult;
import com.pelvafen.parking.view.PublicTitleView;

/**
 * 充值结果页面
 */
public class RechargeSuccessActivity extends BaseActivity implements
		View.OnClickListener {
	private PublicTitleView ptv_title;
	private ImageView iv_state;
	private TextView tv_price;
	public static final String ARGUMENT_ID = "id";
	public static final String ARGUMENT_TYPE = "type";
	public static final String ARGUMENT_PRICE = "price";
	public static final String ARGUMENT_STATE = "state";
	public static final int TYPE_WECHAT = 0;
	public static final int TYPE_ALIPAY = 1;
	private String mId;
	private int mType;
	private double mPrice;
	private TextView tv_state;
	private String mState;
	private OrdersController mOrderController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_success);
		// On first launch the values come from the intent extras; a missing type reads as
		// TYPE_WECHAT and a missing price as 1.
		if (savedInstanceState == null) {
			if (getIntent() != null) {
				mType = getIntent().getIntExtra(ARGUMENT_TYPE, TYPE_WECHAT);
				mId = getIntent().getStringExtra(ARGUMENT_ID);
				mPrice = getIntent().getDoubleExtra(ARGUMENT_PRICE, 1);
				mState = getIntent().getStringExtra(ARGUMENT_STATE);
			}
		} else {
			// After recreation the bundle written by onSaveInstanceState supplies the same four
			// values, so the query runs again for the same order.
			mType = savedInstanceState.getInt(ARGUMENT_TYPE);
			mId = savedInstanceState.getString(ARGUMENT_ID);
			mPrice = savedInstanceState.getDouble(ARGUMENT_PRICE);
			mState = savedInstanceState.getString(ARGUMENT_STATE);
		}
		init();
		updateInfo();
		// Type picks the query: 0 asks for the WeChat result, 1 for the Alipay one, and any other
		// value queries nothing.
		if (mType == TYPE_WECHAT) {
			queryWePayResult(mId);
		}  else if(mType == TYPE_ALIPAY) {
			queryAlipayResult(mId);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(ARGUMENT_ID, mId);
		outState.putInt(ARGUMENT_TYPE, mType);
		outState.putDouble(ARGUMENT_PRICE, mPrice);
		outState.putString(ARGUMENT_STATE, mState);
	}

	private void init() {
		ptv_title = (PublicTitleView) findViewById(R.id.ptv_title);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_price = (TextView) findViewById(R.id.tv_price);
		ptv_title.setLeftOnClickListener(this);

		findViewById(R.id.btn_recharge).setOnClickListener(this);
	}

	private void updateInfo() {
		// Only the exact state 已支付 keeps the texts set by the layout; any other state, including
		// null when the extra is missing, shows the failure title and state.
		if(!"已支付".equals(mState)) {
			tv_state.setText("充值失败");
			ptv_title.setTitleTxt("充值失败");
		}
		tv_price
				.setText(getString(R.string.recharge_recharte_money, mPrice));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button and the recharge button both just close the page.
		case R.id.left_fl:
			finish();
			break;
		case R.id.btn_recharge:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * With no stored user nothing is queried, so the page keeps the values it was given and no
	 * broadcast is sent.
	 */
	private void queryWePayResult(String orderId) {
		if (mOrderController == null) {
			mOrderController = new OrdersController();
		}
		Login login = AppConfig.readUser();
		if (login != null) {
			showProgressDialogUnCancel("正在查询支付结果...");
			mOrderController.queryWePayResult(
					new BaseController.CommonUpdateViewAsyncCallback<QueryWePayResult>() {

						@Override
						public void onPostExecute(QueryWePayResult queryWePayResult) {
							dismissProgressDialog();
							OrdersEntity ordersEntity = queryWePayResult.getOrderRecord();
							// The displayed amount is replaced by the value from the server's
							// order record, passed through Double.valueOf before formatting.
							tv_price
								.setText(getString(R.string.recharge_recharte_money, Double.valueOf(ordersEntity.getSpjg())));
							sendBroadcast();
						}

						@Override
						public void onException(Exception ie) {
							ie.printStackTrace();
							dismissProgressDialog();
							tv_state.setText("查询失败");
							ptv_title.setTitleTxt("查询失败");
						}
					}, login.getToken(), orderId);
		}
	}
	
	/**
	 * A no-argument overload that wraps the inherited sendBroadcast(Intent) with a fixed action,
	 * so receivers registered for that action can react after a successful query.
	 */
	private void sendBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.pelvafen.parking.activity.mine.RechargeActivity.ACTION_NOTICE_RECHARGE");
		sendBroadcast(intent);
	}
	
	/**
	 * Alipay counterpart of queryWePayResult; only the controller call and the result type differ.
	 */
	private void queryAlipayResult(String orderId) {
		if (mOrderController == null) {
			mOrderController = new OrdersController();
		}
		Login login = AppConfig.readUser();
		if (login != null) {
			showProgressDialogUnCancel("正在查询支付结果...");
			mOrderController.queryAlipayResult(
					new BaseController.CommonUpdateViewAsyncCallback<QueryAlipayResult>() {

						@Override
						public void onPostExecute(QueryAlipayResult queryAlipayResult) {
							dismissProgressDialog();
							OrdersEntity ordersEntity = queryAlipayResult.getOrderRecord();
							tv_price
								.setText(getString(R.string.recharge_recharte_money, Double.valueOf(ordersEntity.getSpjg())));
							sendBroadcast();
						}

						@Override
						public void onException(Exception ie) {
							ie.printStackTrace();
							dismissProgressDialog();
							tv_state.setText("查询失败");
							ptv_title.setTitleTxt("查询失败");
						}
					}, login.getToken(), orderId);
		}
	}

}
