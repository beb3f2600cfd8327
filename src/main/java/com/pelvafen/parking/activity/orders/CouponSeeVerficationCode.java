/*
 * Shows the details of one coupon fetched by its id and opens the QR and validation screen for it.
 * The id comes from the extra or the saved bundle; onCreate registers a ticket-update receiver,
 * finds the views, then requests the details. Each successful response fills the text views and
 * binds two click handlers to the returned entity. The receiver is unregistered while
 * CheckVerficationCodeUnuse is open and registered again in onActivityResult. Either the broadcast
 * or a RESULT_OK from that screen sets RESULT_OK here too and reloads the details.
 */
package com.pelvafen.parking.activity.orders;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseActivity;
import com.pelvafen.parking.activity.business.BusinessDetailsActivity;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.UserController;
import com.pelvafen.parking.entity.GetMyCouponDetail;
import com.pelvafen.parking.entity.Login;
import com.pelvafen.parking.sdk.UpdateTicketReceiver;
import com.pelvafen.parking.view.PublicTitleView;

/**
 * 优惠券查看核销码
 */
public class CouponSeeVerficationCode extends BaseActivity implements View.OnClickListener {
    /**
     * Extra and saved-state key for the coupon id sent with the detail request.
     */
    public static final String ARGUMENT_COUPON_ID = "coupon_id";
    public static final int REQUEST_TO_CHECK = 20100;
    private PublicTitleView ptv_title;

    private TextView tv_shop_name;
    private TextView tv_des;
    private TextView tv_userful_time;
    private TextView tv_vercation_code;
    private LinearLayout ll_verify_list;
    private String mCouponId;
    private UserController mUserController;
    /**
     * True while mUpdateTicketReceiver is registered; unregisterReceiver checks it, so a second
     * call, such as from onDestroy after the click handler already unregistered, does nothing.
     */
    private boolean mRegistered;

    /**
     * On the update broadcast, flags RESULT_OK for this screen's caller and requests the details
     * again so the views show the reloaded data.
     */
    private UpdateTicketReceiver mUpdateTicketReceiver = new UpdateTicketReceiver() {
        @Override
        public void update() {
            CouponSeeVerficationCode.this.setResult(RESULT_OK);
            getMyCouponDetail();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_see_verfication_code);
        if (savedInstanceState == null) {
            if (getIntent() != null) {
                mCouponId = getIntent().getStringExtra(ARGUMENT_COUPON_ID);
            }
        } else {
            mCouponId = savedInstanceState.getString(ARGUMENT_COUPON_ID);
        }
        registerReceiver();
        init();
        getMyCouponDetail();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver();
        super.onDestroy();
    }

    /**
     * Called from onCreate and again from every onActivityResult, whatever the result code, to
     * undo the unregister done before opening the check screen.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelvafen.parking.sdk.UpdateTicketReceiver.ACTION_UPDATE_TICKET");
        registerReceiver(mUpdateTicketReceiver, intentFilter);
        mRegistered = true;
    }

    private void unregisterReceiver() {
        if (mUpdateTicketReceiver != null && mRegistered) {
            unregisterReceiver(mUpdateTicketReceiver);
            mRegistered = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARGUMENT_COUPON_ID, mCouponId);
    }

    private void init() {
        ptv_title = (PublicTitleView) findViewById(R.id.ptv_title);
        tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
        tv_des = (TextView) findViewById(R.id.tv_des);
        tv_userful_time = (TextView) findViewById(R.id.tv_userful_time);
        tv_vercation_code = (TextView) findViewById(R.id.tv_vercation_code);
        ll_verify_list = (LinearLayout) findViewById(R.id.ll_verify_list);
        ptv_title.setLeftOnClickListener(this);
    }

    /**
     * Rebinds the views to the latest entity; both click listeners are replaced on each reload, so
     * they use the newest entity. A null entity leaves the previous text and listeners in place.
     */
    private void showInfo(final GetMyCouponDetail.CouponDetailEntity entity) {
        if (entity != null) {
            findViewById(R.id.ll_to_commodity).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // Passes the entity's getSdbh value under "merchant_id" to
                    // BusinessDetailsActivity.
                    bundle.putString("merchant_id", entity.getSdbh());
                    startOtherActivity(BusinessDetailsActivity.class, bundle);


                }
            });
            tv_shop_name.setText(entity.getSdmc());
            tv_des.setText(entity.getYhqms());
            tv_userful_time.setText(entity.getJzsj());
            tv_vercation_code.setText(entity.getYhqsybh());
            ll_verify_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dropping the receiver here means a broadcast while the check screen is open
                    // does not reload this screen; onActivityResult registers it again and reloads
                    // on RESULT_OK.
                    unregisterReceiver();
                    Bundle bundle = new Bundle();
                    // Hands over the entity's code string as the code id, TYPE_COUPON as the type
                    // and getYzzt as the state; on that screen only "0" keeps the confirm button.
                    bundle.putString(CheckVerficationCodeUnuse.ARGUMENT_CODE_ID, entity.getYhqsybh());
                    bundle.putString(CheckVerficationCodeUnuse.ARGUMENT_TYPE, CheckVerficationCodeUnuse.TYPE_COUPON);
                    bundle.putString(CheckVerficationCodeUnuse.ARGUMENT_STATE, entity.getYzzt());
                    startOtherActivityForResult(CheckVerficationCodeUnuse.class, bundle, REQUEST_TO_CHECK);
                }
            });

        }
    }


    /**
     * Requests the coupon details for mCouponId. With no stored user nothing is requested and the
     * views stay as they are, whereas the check screen opens login in that case.
     */
    private void getMyCouponDetail() {
        if (mUserController == null) {
            mUserController = new UserController();
        }
        Login login = AppConfig.readUser();
        if (login != null) {
            mUserController.getMyCouponDetail(new BaseController.CommonUpdateViewAsyncCallback<GetMyCouponDetail>() {
                @Override
                public void onPostExecute(GetMyCouponDetail getMyCouponDetail) {
                    showInfo(getMyCouponDetail.getCouponDetailEntity());
                }

                @Override
                public void onException(Exception ie) {
                    ie.printStackTrace();
                    showErrorToast(ie);
                }
            }, mCouponId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_fl:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Registers again before looking at the result, so the broadcast is heard even when the
        // check screen was closed without RESULT_OK.
        registerReceiver();
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_TO_CHECK:
                    // Passes the check screen's RESULT_OK on to this screen's caller before
                    // reloading.
                    setResult(RESULT_OK);
                    getMyCouponDetail();
                    break;
                default:
                    break;
            }
        }
    }
}
