/*
 * Shows the details and verification codes of one purchased commodity, loaded by an id that comes
 * from the launching intent or from saved state. getMyCommodityDetail asks UserController for the
 * detail using the stored user's token. showInfo and showVoupon then fill the views from the
 * result. A broadcast receiver for the ticket-update action sets RESULT_OK and reloads, and it
 * stays registered except while the check screen opened from a code row is in front; mRegistered
 * tracks this so unregistering happens at most once per registration. A RESULT_OK from that check
 * screen also reloads and passes RESULT_OK back to this screen's caller.
 */
package com.pelvafen.parking.activity.orders;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.ParkingInfoActivity;
import com.pelvafen.parking.activity.base.BaseActivity;
import com.pelvafen.parking.activity.business.BusinessDetailsActivity;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.config.Constants;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.UserController;
import com.pelvafen.parking.entity.GetMyCommdityDetail;
import com.pelvafen.parking.entity.Login;
import com.pelvafen.parking.sdk.UpdateTicketReceiver;
import com.pelvafen.parking.view.PublicTitleView;

import java.util.List;

public class GiftCertificatesSeeVerficationCode extends BaseActivity implements View.OnClickListener {

	/**
	 * Key read from the launching intent and also used to store the id in the saved-instance
	 * bundle.
	 */
	public static final String  ARGUMENT_COMMODITY_ID = "commodity_id";

	private PublicTitleView     ptv_title;
	private LinearLayout        ll_to_shop;
	private TextView            tv_shop_name;
	private TextView            tv_commodity_name;
	private TextView            tv_commodity_des;
	private TextView            tv_userful_time;
	private TextView            tv_count;
	private TextView            tv_total_price;
	private LinearLayout        ll_verify_list;

	private UserController mUserController;
	private String         mCommodityId;
	/**
	 * True while mUpdateTicketReceiver is registered; onDestroy and the code-row click check it
	 * before unregistering, because unregistering a receiver that is not registered throws
	 * IllegalArgumentException.
	 */
	private boolean        mRegistered;

	/**
	 * Request code for CheckVerficationCodeUnuse; onActivityResult only acts on a RESULT_OK
	 * carrying this code.
	 */
	public static final int REQUEST_TO_CHECK = 20100;
	/**
	 * On a ticket-update broadcast, marks this screen's result as OK so the caller can see
	 * something changed, then fetches the detail again.
	 */
	private UpdateTicketReceiver mUpdateTicketReceiver = new UpdateTicketReceiver() {
		@Override
		public void update() {
			GiftCertificatesSeeVerficationCode.this.setResult(Activity.RESULT_OK);
			getMyCommodityDetail();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_certificates_see_verfication_code);
		// On first creation the id comes from the intent; after recreation it comes from the
		// bundle written in onSaveInstanceState. If the intent lacks the extra, mCommodityId stays
		// null and is sent as is.
		if (savedInstanceState == null) {
			if (getIntent() != null) mCommodityId = getIntent().getStringExtra(ARGUMENT_COMMODITY_ID);
		} else {
			mCommodityId = savedInstanceState.getString(ARGUMENT_COMMODITY_ID);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pelvafen.parking.sdk.UpdateTicketReceiver.ACTION_UPDATE_TICKET");
		// Registered before the first load, so an update broadcast that arrives while that request
		// runs triggers another reload.
		registerReceiver(mUpdateTicketReceiver, filter);
		mRegistered = true;
		init();
		getMyCommodityDetail();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(ARGUMENT_COMMODITY_ID, mCommodityId);
	}

	@Override
	protected void onDestroy() {
		if (mUpdateTicketReceiver != null && mRegistered) unregisterReceiver(mUpdateTicketReceiver);
		super.onDestroy();
	}

	/**
	 * Binds the views that showInfo writes to, so it must run before any detail is shown; the shop
	 * row's listener is set later in showInfo because it needs the loaded entity.
	 */
	private void init() {
		ptv_title = (PublicTitleView) findViewById(R.id.ptv_title);
		tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
		ll_to_shop = (LinearLayout) findViewById(R.id.ll_to_shop);
		tv_commodity_name = (TextView) findViewById(R.id.tv_commodity_name);
		tv_commodity_des = (TextView) findViewById(R.id.tv_commodity_des);
		tv_userful_time = (TextView) findViewById(R.id.tv_userful_time);
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_total_price = (TextView) findViewById(R.id.tv_total_price);
		ll_verify_list = (LinearLayout) findViewById(R.id.ll_verify_list);
		ptv_title.setLeftOnClickListener(this);
	}

	/**
	 * A null entity leaves every view as it was.
	 */
	private void showInfo(final GetMyCommdityDetail entity) {
		if (entity != null) {
			tv_shop_name.setText(entity.getSdmc());
			ll_to_shop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The shop row opens the parking page when getSdlx equals
					// Constants.MERCHANT_TYPE_PARKING and the business page otherwise, passing
					// getSdbh under the key each page reads.
					if (Constants.MERCHANT_TYPE_PARKING.equals(entity.getSdlx())) {
						Bundle bundle = new Bundle();
						bundle.putString("parking_id", entity.getSdbh());
						startOtherActivity(ParkingInfoActivity.class, bundle);
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("merchant_id", entity.getSdbh());
						startOtherActivity(BusinessDetailsActivity.class, bundle);
					}
				}
			});
			tv_commodity_name.setText(entity.getSpmc());
			tv_commodity_des.setText(entity.getSpms());
			tv_userful_time.setText(entity.getJzsj());
			// A count of -1 shows "不限次数"; any other value is shown as the number, e.g. 3 becomes
			// "3".
			tv_count.setText(entity.getSycs() == -1 ? "不限次数" : String.valueOf(entity.getSycs()));
			tv_total_price.setText("");
			showVoupon(entity.getVouCodes());
		}
	}

	/**
	 * Clears the container first so a reload replaces the rows instead of appending. Each row is
	 * labelled with a 1-based index, e.g. the third code reads "验证码3".
	 */
	private void showVoupon(List<GetMyCommdityDetail.VouCodes> list) {
		ll_verify_list.removeAllViews();
		final int size = list.size();
		for (int i = 0; i < size; i++) {
			View vop = LayoutInflater.from(this).inflate(R.layout.item_vercation_code, null);
			((TextView) vop.findViewById(R.id.tv_vercation_name)).setText("验证码" + (i + 1));
			final GetMyCommdityDetail.VouCodes codes = list.get(i);
			((TextView) vop.findViewById(R.id.tv_vercation_code)).setText(codes.getDhqbh());
			// Only states "0" and "2" set a status text; any other state keeps the layout's
			// default text.
			if ("0".equals(codes.getYzzt())) {
				((TextView) vop.findViewById(R.id.tv_use_state)).setText("未使用");
			} else if ("2".equals(codes.getYzzt())) {
				((TextView) vop.findViewById(R.id.tv_use_state)).setText("验证中");
			}
			vop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The receiver is dropped while the check screen is in front and re-registered
					// in onActivityResult; clearing the flag stops onDestroy from unregistering a
					// second time.
					if (mUpdateTicketReceiver != null && mRegistered)
					unregisterReceiver(mUpdateTicketReceiver);
					mRegistered = false;
					Bundle bundle = new Bundle();
					// The check screen receives the code, the fixed type "commodity" and the
					// code's current state.
					bundle.putString("code_id", codes.getDhqbh());
					bundle.putString("type", "commodity");
					bundle.putString("state", codes.getYzzt());
					startOtherActivityForResult(CheckVerficationCodeUnuse.class, bundle, REQUEST_TO_CHECK);
				}
			});
			// A one-dp separator goes before every row except the first, so n codes get n-1 lines.
			if (i != 0) {
				View line = LayoutInflater.from(this).inflate(R.layout.popup_search_line, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.one_dp));
				ll_verify_list.addView(line, params);
			}
			ll_verify_list.addView(vop);
		}
	}

	private void getMyCommodityDetail() {
		// The controller is created on the first load and reused on every reload.
		if (mUserController == null) mUserController = new UserController();
		Login login = AppConfig.readUser();
		// With no stored login no request is sent, and the views keep their previous content.
		if (login != null) {
			mUserController.getMyCommodityDetail(new BaseController.CommonUpdateViewAsyncCallback<GetMyCommdityDetail>() {
				@Override
				public void onPostExecute(GetMyCommdityDetail getMyCommdityDetail) {
					showInfo(getMyCommdityDetail);
				}

				@Override
				public void onException(Exception ie) {
					// On failure the error is logged and shown as a toast; the views are not
					// changed.
					ie.printStackTrace();
					showErrorToast(ie);
				}
			}, login.getToken(), mCommodityId);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_fl:
				finish();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pelvafen.parking.sdk.UpdateTicketReceiver.ACTION_UPDATE_TICKET");
		registerReceiver(mUpdateTicketReceiver, filter);
		mRegistered = true;
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQUEST_TO_CHECK:
					setResult(Activity.RESULT_OK);
					getMyCommodityDetail();
					break;
			}
		}
	}
}
