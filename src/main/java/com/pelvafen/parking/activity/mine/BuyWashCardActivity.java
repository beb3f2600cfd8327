/*
 * Shows the wash-card purchase choices: tapping a month, season or year row checks that row's
 * radio button. The right title button shows a BuyCardPopWindow centered on the screen. Any item
 * click in that popup just dismisses it. The left title button closes the screen.
 */
package com.pelvafen.parking.activity.mine;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseActivity;
import com.pelvafen.parking.view.BuyCardPopWindow;
import com.pelvafen.parking.view.PublicTitleView;

/**
 * 洗车会员卡购买详情页面
 */
public class BuyWashCardActivity extends BaseActivity implements View.OnClickListener {
    private PublicTitleView ptvBuyWashCard;
    /**
     * Built once in init() with OnItemClickListener as its item handler, then shown again on each
     * right-title click.
     */
    private BuyCardPopWindow menuWindow;
    private RelativeLayout rlMontchcard;
    private RelativeLayout rlSeasoncard;
    private RelativeLayout rlYearcard;
    private RadioButton rbMonthcard;
    private RadioButton rbSeasoncard;
    private RadioButton rbYearcard;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_wash_card);
        init();
    }

    private void init() {
        ptvBuyWashCard = (PublicTitleView) findViewById(R.id.ptv_buy_washcard);
        ptvBuyWashCard.setRightOnClickListener(this);
        ptvBuyWashCard.setLeftOnClickListener(this);
        menuWindow = new BuyCardPopWindow(BuyWashCardActivity.this, new OnItemClickListener());
        rlMontchcard = (RelativeLayout) findViewById(R.id.rl_monthcard);
        rlMontchcard.setOnClickListener(this);
        rlSeasoncard = (RelativeLayout) findViewById(R.id.rl_seasoncard);
        rlSeasoncard.setOnClickListener(this);
        rlYearcard = (RelativeLayout) findViewById(R.id.rl_yearcard);
        rlYearcard.setOnClickListener(this);
        rbMonthcard = (RadioButton) findViewById(R.id.rb_monthcard);
        rbSeasoncard = (RadioButton) findViewById(R.id.rb_seasoncard);
        rbYearcard = (RadioButton) findViewById(R.id.rb_yearcard);
    }

    /**
     * Only dismisses the popup; no card choice or purchase runs from here.
     */
    class OnItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            menuWindow.dismiss();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap anywhere on a row checks that row's radio button, so the button itself need
            // not be hit.
            case R.id.rl_monthcard:
                rbMonthcard.setChecked(true);
                break;
            case R.id.rl_seasoncard:
                rbSeasoncard.setChecked(true);
                break;
            case R.id.rl_yearcard:
                rbYearcard.setChecked(true);
                break;
            case R.id.left_fl:
                finish();
                break;
            case R.id.right_fl:
                // Anchored on the root view R.id.buy_washcard, centered with zero x and y offsets.
                menuWindow.showAtLocation((View) findViewById(R.id.buy_washcard), Gravity.CENTER, 0,
                    0);
                break;
            default:
                break;
        }
    }
}
