/*
 * Shows a static help layout; the title's left area is wired to onClick, which finishes the
 * activity when left_fl is clicked and ignores every other id.
 */
package com.pelvafen.parking.activity.mine;

import android.os.Bundle;
import android.view.View;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseActivity;
import com.pelvafen.parking.view.PublicTitleView;

public class UseHelpActivity extends BaseActivity implements View.OnClickListener {

    private PublicTitleView ptv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_help);
        ptv_title = (PublicTitleView) findViewById(R.id.ptv_title);
        ptv_title.setLeftOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_fl:// 返回
                finish();
                break;
            default:
                break;
        }
    }
}
