/*
 * Shows one commodity taken from the launching intent (or from saved state), lets the user choose
 * a quantity and submits an order for it. The quantity lives in mNum, and every add or reduce
 * click updates the count text, the total price and, through checkBtn, which of the two buttons is
 * enabled. Submitting first checks for a stored user. With no user it opens the login screen and
 * retries in onActivityResult with the entity and quantity sent back. With a user it sends a
 * create-order request through OrdersController and, on success, reports RESULT_OK and opens
 * GoodsPayActivity with the returned order.
 */
package com.pelvafen.parking.activity.business;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseActivity;
import com.pelvafen.parking.activity.mine.LoginActivity;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.config.Constants;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.OrdersController;
import com.pelvafen.parking.entity.CreateOrder;
import com.pelvafen.parking.entity.GetCommdityDetail;
import com.pelvafen.parking.entity.Login;
import com.pelvafen.parking.util.ImageUtils;
import com.pelvafen.parking.view.PublicTitleView;

/**
 * 提交订单
 */
public class SubmitOrderActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Key used both to read the commodity from the launching intent and to write it to and restore
     * it from the saved instance state.
     */
    public static final String ARGUMENT_COMMODITY = "commodity";

    /**
     * Request code for the login screen; onActivityResult matches it to carry on with order
     * creation.
     */
    public static final int REQUEST_LOGIN = 20101;
    private PublicTitleView ptv_title;
    private ImageView iv_selling_goods;
    private TextView tv_name;
    private TextView tv_des;
    private TextView tv_price;
    private TextView tv_userful_time;
    private LinearLayout ll_other_coupon;
    private TextView tv_other_coupon;
    private TextView tv_total_price;
    private TextView tv_num;
    /**
     * May stay null if the intent carried no commodity; showInfos then fills nothing and
     * submitting does nothing.
     */
    private GetCommdityDetail.CommodityDetailEntity mCommodityEntity;

    /**
     * Starts at 1 and is not written to the saved state, so a recreated activity starts again at
     * 1.
     */
    private int mNum = 1;
    /**
     * Created lazily on the first submit and reused afterwards.
     */
    private OrdersController mOrdersController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_order);
        // A null bundle means a fresh launch, so the commodity comes from the intent; otherwise it
        // is restored from what onSaveInstanceState wrote.
        if ( savedInstanceState == null ) {
            if ( getIntent() != null ) {
                mCommodityEntity = (GetCommdityDetail.CommodityDetailEntity) getIntent().getSerializableExtra(ARGUMENT_COMMODITY);
            }
        } else {
            mCommodityEntity = (GetCommdityDetail.CommodityDetailEntity) savedInstanceState.getSerializable(ARGUMENT_COMMODITY);
        }

        // Views must be looked up before showInfos and checkBtn touch them.
        init();
        showInfos(mCommodityEntity);
        // With mNum at 1 this disables the reduce button from the start.
        checkBtn(mNum);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(ARGUMENT_COMMODITY, mCommodityEntity);
    }

    private void init() {
        ptv_title = (PublicTitleView) findViewById(R.id.ptv_title);
        iv_selling_goods = (ImageView) findViewById(R.id.iv_selling_goods);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_des = (TextView) findViewById(R.id.tv_des);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_userful_time = (TextView) findViewById(R.id.tv_userful_time);
        ll_other_coupon = (LinearLayout) findViewById(R.id.ll_other_coupon);
        tv_other_coupon = (TextView) findViewById(R.id.tv_other_coupon);
        tv_total_price = (TextView) findViewById(R.id.tv_total_price);
        tv_num = (TextView) findViewById(R.id.tv_num);

        // Every clickable view here routes to onClick, which dispatches on the view id.
        ptv_title.setLeftOnClickListener(this);
        findViewById(R.id.iv_add).setOnClickListener(this);
        findViewById(R.id.iv_reduce).setOnClickListener(this);
        findViewById(R.id.btn_submit_order).setOnClickListener(this);
    }

    private void showInfos(GetCommdityDetail.CommodityDetailEntity commodity) {
        if ( commodity != null ) {
            ImageUtils.showImage(commodity.getSptp(), iv_selling_goods);
            tv_name.setText(commodity.getSpmc());
            tv_des.setText(commodity.getSpms());
            tv_price.setText(getString(R.string.price,commodity.getSpjg()));
            tv_userful_time.setText(commodity.getJzsj());
            tv_num.setText(String.valueOf(mNum));

            // The coupon row is shown only when the commodity carries non-empty yhxx text.
            if ( TextUtils.isEmpty(commodity.getYhxx()) ) {
                ll_other_coupon.setVisibility(View.GONE);
            } else {
                ll_other_coupon.setVisibility(View.VISIBLE);
                tv_other_coupon.setText(commodity.getYhxx());
            }

            // Total is unit price times quantity, e.g. 12.5 × 1 = 12.5 on first display.
            tv_total_price.setText(getString(R.string.price,commodity.getSpjg()*mNum));
        }
    }

    /**
     * Does nothing unless an entity is present and the quantity is positive.
     */
    private void createOrders(GetCommdityDetail.CommodityDetailEntity entity, int spsl) {
        if ( entity != null && spsl > 0 ) {
            // A null result means no user is logged in.
            Login login = AppConfig.readUser();
            if ( login == null ) {
                // 提示登录
                Bundle bundle = new Bundle();
                // Entity and quantity go into the login request under "entity" and "spsl";
                // onActivityResult reads them back from the result intent, so if they are not
                // returned the entity comes back null and no order is created.
                bundle.putSerializable("entity",entity);
                bundle.putInt("spsl",spsl);
                startOtherActivityForResult(LoginActivity.class,bundle,REQUEST_LOGIN);
            } else {
                // 提交创建订单请求
                String spbh = entity.getSpbh();
                // Amount is computed here, e.g. 12.5 × 3 = 37.5, and sent as the string "37.5".
                double jye = entity.getSpjg()*spsl;
                if ( mOrdersController == null ) {
                    mOrdersController = new OrdersController();
                }

                // The dialog is dismissed in both the success and the failure callback.
                showProgressDialog(getString(R.string.progress_create_order), true);
                // After the callback come the user token, the commodity number, and the quantity
                // and amount as strings.
                mOrdersController.createOrder(new BaseController.CommonUpdateViewAsyncCallback<CreateOrder>() {
                    @Override
                    public void onPostExecute(CreateOrder result) {
                        dismissProgressDialog();
                        // 跳转到支付界面
                        Bundle bundle = new Bundle();
                        // The order from the response is handed to the payment screen under
                        // "order_entity".
                        bundle.putSerializable("order_entity",result.getOrder());
                        // RESULT_OK goes to the caller of this screen before the payment screen is
                        // opened.
                        setResult(RESULT_OK);
                        startOtherActivity(GoodsPayActivity.class,bundle,true);
                    }

                    @Override
                    public void onException(Exception ie) {
                        dismissProgressDialog();
                        showErrorToast(ie);
                    }
                },login.getToken(),spbh,String.valueOf(spsl),String.valueOf(jye));
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch ( v.getId() ) {
            case R.id.iv_reduce:
                // The quantity cannot drop below 1 from the screen, because checkBtn disables this
                // button once it reaches 1.
                mNum--;
                tv_num.setText(String.valueOf(mNum));
                // Total is recomputed the same way as in showInfos.
                if ( mCommodityEntity != null )
                    tv_total_price.setText(getString(R.string.price,mCommodityEntity.getSpjg() * mNum));
                checkBtn(mNum);
                break;

            case R.id.iv_add:
                // Only reachable when checkBtn has enabled the add button, which needs consumption
                // type XFLX_01; otherwise the quantity stays at 1.
                mNum++;
                tv_num.setText(String.valueOf(mNum));
                if ( mCommodityEntity != null )
                    tv_total_price.setText(getString(R.string.price,mCommodityEntity.getSpjg() * mNum));
                checkBtn(mNum);
                break;

            case R.id.btn_submit_order:
                createOrders(mCommodityEntity,mNum);
                break;

            // left_fl is the title bar's left area, wired in init.
            case R.id.left_fl:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Reduce is disabled exactly when num is 1. Add is enabled only when a commodity is present
     * and its xflx equals Constants.XFLX_01. E.g. num 2 with another type gives reduce enabled and
     * add disabled.
     */
    private void checkBtn(int num) {
        if ( num == 1 ) {
            findViewById(R.id.iv_reduce).setEnabled(false);
        } else {
            findViewById(R.id.iv_reduce).setEnabled(true);
        }

        if ( mCommodityEntity != null && Constants.XFLX_01.equals(mCommodityEntity.getXflx()) ) {
            findViewById(R.id.iv_add).setEnabled(true);
        } else {
            findViewById(R.id.iv_add).setEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so cancelling the login leaves this screen unchanged.
        if ( resultCode == RESULT_OK ) {
            switch ( requestCode ) {
                case REQUEST_LOGIN:
                    // 登录返回 立即创建订单
                    if ( data != null ) {
                        GetCommdityDetail.CommodityDetailEntity entity = (GetCommdityDetail.CommodityDetailEntity) data.getSerializableExtra("entity");
                        // Falls back to a quantity of 1 when the extra is missing.
                        int spsl = data.getIntExtra("spsl",1);

                        // 去创建订单
                        createOrders(entity,spsl);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
