/*
 * Shows the coupon selection layout and wires only the title bar's left button, which closes the
 * screen; nothing else in the layout is bound here.
 */
package com.pelvafen.parking.activity.business;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.pelvafen.parking.R;
import com.pelvafen.parking.view.PublicTitleView;

public class SelectCouponActivity extends Activity implements View.OnClickListener {
    private PublicTitleView ptvSelectCoupon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_coupon);
        init();
    }

    private void init() {
        ptvSelectCoupon = (PublicTitleView) findViewById(R.id.ptv_select_coupon);
        ptvSelectCoupon.setLeftOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Only the left_fl id from the title bar is handled.
        switch (v.getId()) {
            case R.id.left_fl:
                finish();
                break;
        }
    }
}
