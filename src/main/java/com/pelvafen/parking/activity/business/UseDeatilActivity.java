/*
 * Shows one detail text passed in the launching intent, keeps it across recreation through the
 * saved state, and closes when the title bar's left area is tapped.
 */
package com.pelvafen.parking.activity.business;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseActivity;
import com.pelvafen.parking.view.PublicTitleView;

/**
 * 使用详情界面
 */
public class UseDeatilActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Key for the detail text, used both in the intent extra and in the saved state.
     */
    public static final String ARGUMENT_DETAIL = "detail";
    private PublicTitleView ptv_title;
    private TextView tv_use_detail;
    private String mDetail;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_deatil);


        // A fresh launch reads the intent; recreation reads the bundle written in
        // onSaveInstanceState.
        if ( savedInstanceState == null ) {
            if ( getIntent() != null ) {
                mDetail = getIntent().getStringExtra(ARGUMENT_DETAIL);
            }
        } else {
            mDetail = savedInstanceState.getString(ARGUMENT_DETAIL);
        }
        // Must run after mDetail is set, since init writes it into the text view.
        init();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARGUMENT_DETAIL,mDetail);
    }

    private void init() {
        ptv_title = (PublicTitleView) findViewById(R.id.ptv_title);
        tv_use_detail = (TextView) findViewById(R.id.tv_use_detail);
        tv_use_detail.setText(mDetail);

        // The left title area routes to onClick, where left_fl finishes the screen.
        ptv_title.setLeftOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch ( v.getId() ) {
            case R.id.left_fl:
                finish();
                break;
            default:
                break;
        }
    }
}
