/*
 * Car-wash list screen: on creation it sets its layout and, when a stored user is found, requests
 * a commodity list from a lazily created merchant controller. The request carries three fixed
 * string arguments, and the answer comes back through an asynchronous callback.
 */
package com.pelvafen.parking.activity;

import android.os.Bundle;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseActivity;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.MerchantController;
import com.pelvafen.parking.entity.CommodityEntity;
import com.pelvafen.parking.entity.GetCommdityList;
import com.pelvafen.parking.entity.Login;
import com.pelvafen.parking.view.PublicTitleView;
import com.pelvafen.parking.view.xlistview.XListView;

import java.util.List;

public class CarWashActivity extends BaseActivity {
	private MerchantController mMerchantController;
	private List<CommodityEntity> mCommodityEntity;

	private PublicTitleView ptv_title;
	private XListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_wash_list);
		getMerchantDetail();

	}
	/**
	 * Creates the controller only once, so repeated calls reuse it. When readUser() returns null,
	 * no request is sent.
	 */
	private void getMerchantDetail() {
		if (mMerchantController == null) {
			mMerchantController = new MerchantController();
		}

		Login user = AppConfig.readUser();
		if (user != null) {
			mMerchantController.getCommdityList(new BaseController.CommonUpdateViewAsyncCallback<GetCommdityList>() {

						@Override
						public void onPostExecute(GetCommdityList getCommdityList) {

						}

						@Override
						public void onException(Exception ie) {

						}
					},"AE0220160517000022602","1","");
		}

	}

}
