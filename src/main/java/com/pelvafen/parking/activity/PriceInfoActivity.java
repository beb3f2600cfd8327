/*
 * Shows a fee-detail text received in the intent under "price_info". It keeps that text across
 * recreation through saved state, and the title's left button closes the screen.
 */
package com.pelvafen.parking.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseActivity;
import com.pelvafen.parking.view.PublicTitleView;

/**
 * 描述：费用详情
 * 
 */
public class PriceInfoActivity extends BaseActivity {

	public static final String ARGUMENT_PRICE_INFO = "price_info";

	private PublicTitleView plv_title;

	private TextView tv_price_info;
	private String priceInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_price_info);
		
		// A fresh launch reads the intent, and a recreated screen reads the value stored in
		// onSaveInstanceState.
		if (savedInstanceState == null) {
			if (getIntent() != null) {
				priceInfo = getIntent().getStringExtra(ARGUMENT_PRICE_INFO);
			}
		}else {
			priceInfo = savedInstanceState.getString(ARGUMENT_PRICE_INFO);
		}
		tv_price_info = (TextView) findViewById(R.id.tv_price_info);
		plv_title = (PublicTitleView) findViewById(R.id.plv_title);

		tv_price_info.setText(priceInfo);
		
		plv_title.setLeftOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The value is stored under the same key as the intent extra, so onCreate reads both
		// sources the same way.
		outState.putString(ARGUMENT_PRICE_INFO, priceInfo);
	}
}
