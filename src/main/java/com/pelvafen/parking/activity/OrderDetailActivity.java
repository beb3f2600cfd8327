/*
 * Shows one order's details, first from an OrdersEntity handed in through the intent or restored
 * state, then refreshed from the server through OrdersController. showInfo fills the views; for an
 * OrdersDetailEntity it also builds one row per verification code, and tapping a row opens
 * CheckVerficationCodeUnuse. Cancel asks for confirmation, calls cancleOrder, broadcasts a
 * list-update action and finishes with RESULT_OK. Pay opens GoodsPayActivity. mOrderEntity and
 * mOrderId are the shared state: both survive recreation, and each server reply replaces
 * mOrderEntity.
 */
package com.pelvafen.parking.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseActivity;
import com.pelvafen.parking.activity.business.GoodsPayActivity;
import com.pelvafen.parking.activity.orders.CheckVerficationCodeUnuse;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.OrdersController;
import com.pelvafen.parking.entity.CancleOrder;
import com.pelvafen.parking.entity.GetOrderDetail;
import com.pelvafen.parking.entity.Login;
import com.pelvafen.parking.entity.OrdersDetailEntity;
import com.pelvafen.parking.entity.OrdersEntity;
import com.pelvafen.parking.entity.SpyzmEntity;
import com.pelvafen.parking.exception.NoNetworkException;
import com.pelvafen.parking.util.DialogUtil;
import com.pelvafen.parking.view.PublicTitleView;

import java.util.List;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
	// 订单的具体数据
	private OrdersEntity mOrderEntity;

	/**
	 * Created lazily by whichever of getOrderInfo or the cancel confirmation runs first, then
	 * reused.
	 */
	private OrdersController mOrderController;

	private ImageView iv_state;
	private PublicTitleView ptv_title;
	private TextView tv_state;
	private TextView tv_shop_name;
	private TextView tv_name;
	private TextView tv_des;
	private TextView tv_total_price;
	private TextView tv_userful_time;
	private TextView tv_count;
	private TextView tv_order_id;
	private TextView tv_order_time;
	private LinearLayout ll_yzm;
	/**
	 * May be null when the caller passed only an entity; lookups then fall back to the entity's
	 * getDdbh().
	 */
	private String mOrderId;

	/**
	 * Serves as both intent extra key and saved-state key; it is also the key under which toPay
	 * hands the entity to GoodsPayActivity.
	 */
	public static final String ARGUMENT_ORDER_ENTITY = "order_entity";
	public static final String ARGUMENT_ORDER_ENTITY_ID = "order_entity_id";
	/**
	 * onActivityResult tells the two child screens apart by these request codes.
	 */
	public static final int REQUEST_TO_CHECK = 20101;
	public static final int REQUEST_TO_PAY = 20100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		// A fresh launch reads the intent extras; a recreated activity reads back what
		// onSaveInstanceState stored.
		if (savedInstanceState == null) {
			if (getIntent() != null) {
				mOrderEntity = (OrdersEntity) getIntent().getSerializableExtra(
						ARGUMENT_ORDER_ENTITY);
				mOrderId = getIntent().getStringExtra(ARGUMENT_ORDER_ENTITY_ID);
			}
		} else {
			mOrderEntity = (OrdersEntity) savedInstanceState
					.getSerializable(ARGUMENT_ORDER_ENTITY);
			mOrderId = savedInstanceState.getString(ARGUMENT_ORDER_ENTITY_ID);
		}
		init();
		// The passed entity is drawn right away (showInfo ignores null), and the fetch below
		// redraws when the server answers. mOrderId wins when both are present; with only an
		// entity, its getDdbh() is fetched.
		showInfo(mOrderEntity);
		if (!TextUtils.isEmpty(mOrderId)) {
			getOrderInfo(mOrderId);
		} else if (mOrderEntity != null) {
			getOrderInfo(mOrderEntity.getDdbh());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// By this point mOrderEntity may already hold the server's detail object, so a restore
		// shows the refreshed data.
		outState.putSerializable(ARGUMENT_ORDER_ENTITY, mOrderEntity);
		outState.putString(ARGUMENT_ORDER_ENTITY_ID, mOrderId);
	}

	private void init() {
		ptv_title = (PublicTitleView) findViewById(R.id.ptv_title);

		iv_state = (ImageView) findViewById(R.id.iv_state);
		tv_state = (TextView) findViewById(R.id.tv_order_state);
		tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_des = (TextView) findViewById(R.id.tv_des);
		tv_total_price = (TextView) findViewById(R.id.tv_total_price);
		tv_userful_time = (TextView) findViewById(R.id.tv_userful_time);
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_order_id = (TextView) findViewById(R.id.tv_order_id);
		tv_order_time = (TextView) findViewById(R.id.tv_order_time);
		ll_yzm = (LinearLayout) findViewById(R.id.ll_yzm);
		ptv_title.setLeftOnClickListener(this);
		findViewById(R.id.tv_to_cancel_order).setOnClickListener(this);
		findViewById(R.id.tv_to_pay).setOnClickListener(this);
		findViewById(R.id.ll_to_detail).setOnClickListener(this);
	}

	private void showInfo(OrdersEntity entity) {
		if (entity != null) {
			tv_state.setText(entity.getDdzt());
			// Only the exact state "未支付" shows the ll_operate block (cancel/pay) and the red
			// unpaid icon; every other state hides that block.
			if ("未支付".equals(entity.getDdzt())) {
				iv_state.setImageResource(R.mipmap.icon_order_unpay);
				tv_state.setTextColor(getResources().getColor(
						R.color.font_red_failed));
				findViewById(R.id.ll_operate).setVisibility(View.VISIBLE);
			} else {
				iv_state.setImageResource(R.mipmap.icon_order_pay);
				tv_state.setTextColor(getResources().getColor(
						R.color.font_deepgray));
				findViewById(R.id.ll_operate).setVisibility(View.GONE);
			}
			tv_shop_name.setText(entity.getSdmc());
			tv_name.setText(entity.getSpmc());
			tv_des.setText(entity.getSpmc());
			tv_total_price.setText(getString(R.string.orders_detail_total_price,
					entity.getZje()));
			tv_userful_time.setText(getString(
					R.string.orders_detail_youxiaoqi, entity.getSpyxq()));
			tv_count.setText(getString(R.string.orders_detail_count,
					entity.getSpsl()));
			tv_order_id.setText(getString(R.string.order_id, entity.getDdbh()));
			tv_order_time.setText(getString(R.string.order_time,
					entity.getTjsj()));
			// Only an OrdersDetailEntity carries the code list; a plain OrdersEntity leaves ll_yzm
			// as it was.
			if (entity instanceof OrdersDetailEntity) {
				OrdersDetailEntity detailEntity = ((OrdersDetailEntity) entity);
				final List<SpyzmEntity> list = detailEntity.getSpyzm();
				if (list != null && !list.isEmpty()) {
					int size = list.size();
					// Cleared before rebuilding so a refresh doesn't duplicate rows. This runs
					// only for a non-empty list, so an empty reply keeps the earlier rows.
					ll_yzm.removeAllViews();
					for (int i = 0; i < size; i++) {
						View codeView = LayoutInflater.from(this).inflate(
								R.layout.item_vercation_code, null);
						((TextView) codeView.findViewById(R.id.tv_vercation_name))
								.setText("验证码" + (i + 1));
						// Final so the click listener below can capture this row's code.
						final SpyzmEntity codes = list.get(i);
						((TextView) codeView.findViewById(R.id.tv_vercation_code))
								.setText(codes.getDhqbh());
						// For any getYzzt() other than "0" or "2", tv_use_state keeps its layout
						// text.
						if ("0".equals(codes.getYzzt())) {// 未使用
							((TextView) codeView.findViewById(R.id.tv_use_state))
									.setText("未使用");
						} else if ("2".equals(codes.getYzzt())) {// 验证中
							((TextView) codeView.findViewById(R.id.tv_use_state))
									.setText("验证中");
						}
						// Passes the code, a fixed type "commodity" and its state. An OK result
						// from that screen makes onActivityResult fetch the order again.
						codeView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Bundle bundle = new Bundle();
								bundle.putString("code_id", codes.getDhqbh());
								bundle.putString("type", "commodity");
								bundle.putString("state", codes.getYzzt());
								startOtherActivityForResult(
										CheckVerficationCodeUnuse.class,
										bundle, REQUEST_TO_CHECK);
							}
						});
						// Dividers come out as one top line (15-padding margin) before the first
						// row, then one line after every row. Three codes give 7 children: line,
						// code, line, code, line, code, line.
						if (i == 0) {
							View line = LayoutInflater.from(this).inflate(
									R.layout.popup_search_line, null);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									getResources().getDimensionPixelOffset(
											R.dimen.one_dp));
							params.topMargin = getResources()
									.getDimensionPixelSize(R.dimen.padding_15);
							ll_yzm.addView(line, params);
						}
						ll_yzm.addView(codeView);
						View line = LayoutInflater.from(this).inflate(
								R.layout.popup_search_line, null);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, getResources()
										.getDimensionPixelOffset(
												R.dimen.one_dp));
						ll_yzm.addView(line, params);
					}
				}
			}
		}
	}

	/**
	 * 通过订单号获取对应的订单信息
	 * 
	 * @param orderId
	 */
	private void getOrderInfo(String orderId) {
		if (mOrderController == null) {
			mOrderController = new OrdersController();
		}
		Login login = AppConfig.readUser();
		String token = login.getToken();
		// On success the reply becomes mOrderEntity, so later cancel, pay and state saving use the
		// server's version.
		mOrderController.getOrderDetail(
				new BaseController.CommonUpdateViewAsyncCallback<GetOrderDetail>() {

					@Override
					public void onPostExecute(GetOrderDetail orderDetail) {
						mOrderEntity = orderDetail.getOrderdetail();
						showInfo(orderDetail.getOrderdetail());
					}

					@Override
					public void onException(Exception ie) {
						// A NoNetworkException gets the dedicated network dialog; any other
						// failure shows its message.
						if (ie instanceof NoNetworkException) {
							DialogUtil.showNetWorkFailDialog();
						} else {
							DialogUtil.showFailDialog(ie.getMessage());
						}
					}
				}, token, orderId);
	}

	/**
	 * 取消订单
	 */
	private void cancelOrder() {
		// With neither an entity nor an id there is nothing to cancel, so the tap does nothing.
		if (mOrderEntity != null || !TextUtils.isEmpty(mOrderId)) {
			DialogUtil.showSysDialog(this, 0, false, "取消订单", "确认取消订单吗",
					"确认", "取消", null, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Login login = AppConfig.readUser();
							String token = login.getToken();
							if (mOrderController == null) {
								mOrderController = new OrdersController();
							}

							// Unlike onCreate, this prefers the entity's getDdbh() and uses
							// mOrderId only when there is no entity.
							mOrderController
									.cancleOrder(
											new BaseController.CommonUpdateViewAsyncCallback<CancleOrder>() {

												@Override
												public void onPostExecute(
														CancleOrder cancleOrder) {
													// The operation block is hidden at once so it can't
													// be tapped again before the screen closes.
													findViewById(
															R.id.ll_operate)
															.setVisibility(
																	View.GONE);
													DialogUtil
															.showToastCenter("取消成功");
													Intent intent = new Intent();
													// Broadcast so an order list elsewhere can reload.
													intent.setAction("com.pelvafen.parking.activity.mine.UPDATE_ORDER_LIST_ACTION");
													sendBroadcast(intent);
													// Tells the caller the order changed, so it can
													// refresh too.
													setResult(RESULT_OK);
													finish();
												}

												@Override
												public void onException(
														Exception ie) {
													if (ie instanceof NoNetworkException) {
														DialogUtil
																.showNetWorkFailDialog();
													} else {
														DialogUtil
																.showFailDialog(ie
																		.getMessage());
													}
												}
											},
											token,
											mOrderEntity == null ? mOrderId
													: mOrderEntity.getDdbh());
						}
					}, null, null, null);

		}
	}

	/**
	 * 支付
	 */
	private void toPay() {
		Bundle bundle = new Bundle();
		bundle.putSerializable(ARGUMENT_ORDER_ENTITY, mOrderEntity);
		// An OK result from payment closes this screen too.
		startOtherActivityForResult(GoodsPayActivity.class, bundle,
				REQUEST_TO_PAY);
	}

	@Override
	public void onClick(View v) {
		// Only these three ids are handled; any other registered view that reaches this method
		// does nothing.
		switch (v.getId()) {
		case R.id.tv_to_cancel_order:// 取消订单
			cancelOrder();
			break;
		case R.id.tv_to_pay:// 支付
			toPay();
			break;
		case R.id.left_fl:
			finish();
			break;
		}
	}

	/**
	 * Results other than RESULT_OK are ignored. A finished payment closes this screen and passes
	 * OK up; a finished code check passes OK up but keeps the screen open and refetches, with the
	 * same id precedence as onCreate.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_TO_PAY:
				setResult(RESULT_OK);
				finish();
				break;
			case REQUEST_TO_CHECK:
				setResult(RESULT_OK);
				if (!TextUtils.isEmpty(mOrderId)) {
					getOrderInfo(mOrderId);
				} else if (mOrderEntity != null) {
					getOrderInfo(mOrderEntity.getDdbh());
				}
				break;
			}
		}
	}
}
