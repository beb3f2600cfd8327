/*
 * Takes an order passed in by the caller, shows its price, count and validity text, and lets the
 * user pay it by WeChat, Alipay or account balance. On creation it reads the order and fills the
 * views, then asks the server for the user's balance; the balance option stays disabled until that
 * reply shows the balance covers getZje(). The confirm button dispatches on the checked radio
 * button to one of three pay methods. Each of them first requires a stored login, then calls
 * OrdersController with the login token and order id. Each finished payment path sets RESULT_OK
 * and opens PayResultActivity with the order id, a method type code and a paid or unpaid state,
 * except WeChat success, which hands off to PayWechat and finishes.
 */
package com.pelvafen.parking.activity.business;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.PayResultActivity;
import com.pelvafen.parking.activity.base.BaseActivity;
import com.pelvafen.parking.activity.mine.LoginActivity;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.OrdersController;
import com.pelvafen.parking.controller.UserController;
import com.pelvafen.parking.entity.GetUserBalance;
import com.pelvafen.parking.entity.Login;
import com.pelvafen.parking.entity.OrdersEntity;
import com.pelvafen.parking.entity.PayByAlipay;
import com.pelvafen.parking.entity.PayByBalance;
import com.pelvafen.parking.entity.PayByChat;
import com.pelvafen.parking.pay.PayAlipay;
import com.pelvafen.parking.pay.PayWechat;
import com.pelvafen.parking.util.DialogUtil;
import com.pelvafen.parking.view.PublicTitleView;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 支付
 *
 */
public class GoodsPayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent and saved-state key for the serialized OrdersEntity to pay.
     */
    public static final String ARGUMENT_ORDER_ENTITY = "order_entity";

    /**
     * Key for which screen opened this one, holding one of the ORDER_FROM_ values below; it is
     * stored and restored across recreation.
     */
    public static final String ARGUMENT_ORDER_FROM = "order_form";

    public static final int ORDER_FROM_COMMODITY = 0;

    public static final int ORDER_FROM_ORDER_LIST = 1;

    /**
     * Request code used when WeChat pay sends a user with no stored login to LoginActivity for a
     * result.
     */
    public static final int REQUEST_ORDER_TO_LOGIN = 20100;
    /**
     * 订单
     */
    private OrdersEntity mOrderEntity;
    /**
     * 从哪个页面到达此页面
     */
    private int mOrderFrom = ORDER_FROM_COMMODITY;

    /**
     * Created lazily by whichever pay method runs first, then reused.
     */
    private OrdersController mOrdersController;

    private UserController mUserController;

    //ui--------------------------------------------
    private PublicTitleView ptv_title;

    private TextView tv_total_price;
    private TextView tv_count;
    private TextView tv_userful_time;

    /**
     * The checked button's id decides which pay method onClick calls.
     */
    private RadioGroup rg_pay;
    /**
     * showYuE toggles whether this balance option can be tapped and which icons it shows.
     */
    private RadioButton rb_yu_e_pay;
    /**
     * Visible while balance pay is unavailable and hidden when it is enabled, always the inverse
     * of the button's clickability.
     */
    private TextView tv_yu_e_prompt;

    //---------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_pay);
        // A fresh start reads the order from the launching intent; a recreation reads it from the
        // bundle written in onSaveInstanceState, so the order survives rotation or process death.
        if (savedInstanceState == null) {
            if (getIntent() != null) {
                mOrderEntity = (OrdersEntity) getIntent().getSerializableExtra(ARGUMENT_ORDER_ENTITY);
                // A missing extra falls back to ORDER_FROM_COMMODITY.
                mOrderFrom = getIntent().getIntExtra(ARGUMENT_ORDER_FROM,ORDER_FROM_COMMODITY);
            }
        } else {
            mOrderEntity = (OrdersEntity) savedInstanceState.getSerializable(ARGUMENT_ORDER_ENTITY);
            // On restore, a missing value falls back to ORDER_FROM_ORDER_LIST instead of the
            // commodity default used for the intent.
            mOrderFrom = savedInstanceState.getInt(ARGUMENT_ORDER_FROM,ORDER_FROM_ORDER_LIST);
        }
        // Order matters: init binds the views that showInfo and the balance callback write to.
        init();
        showInfo();
        // Runs the balance request after showInfo has disabled the balance option, so only a reply
        // can enable it.
        getUserBalance();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(ARGUMENT_ORDER_ENTITY, mOrderEntity);
        outState.putInt(ARGUMENT_ORDER_FROM,mOrderFrom);
    }

    private void init() {
        ptv_title = (PublicTitleView) findViewById(R.id.ptv_title);
        tv_total_price = (TextView) findViewById(R.id.tv_total_price);
        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_userful_time = (TextView) findViewById(R.id.tv_userful_time);

        rg_pay = (RadioGroup) findViewById(R.id.rg_pay);
        rb_yu_e_pay = (RadioButton) findViewById(R.id.rb_yu_e_pay);
        tv_yu_e_prompt = (TextView) findViewById(R.id.tv_yu_e_prompt);

        ptv_title.setLeftOnClickListener(this);
        findViewById(R.id.btn_confirm_pay).setOnClickListener(this);
    }

    private void showInfo() {
        if (mOrderEntity != null) {
            // The price is formatted through the order_price_pattern string resource with getZje()
            // as its argument.
            tv_total_price.setText(getString(R.string.order_price_pattern, mOrderEntity.getZje()));
            tv_count.setText(String.valueOf(mOrderEntity.getSpsl()));
            tv_userful_time.setText(mOrderEntity.getSpyxq());
        }
        // Every screen starts with balance pay disabled; getUserBalance may enable it later.
        showYuE(false);
    }

    /**
     * 是否显示余额支付
     *
     * @param isShow
     */
    private void showYuE(boolean isShow) {
        // setClickable(false) keeps taps from checking the button while balance pay is
        // unavailable.
        rb_yu_e_pay.setClickable(isShow);
        tv_yu_e_prompt.setVisibility(isShow ? View.GONE : View.VISIBLE);
        if (isShow) {
            //设置icon
            Drawable[] drawables = rb_yu_e_pay.getCompoundDrawables();
            drawables[0] = getResources().getDrawable(R.mipmap.icon_ye_pay);
            // setCompoundDrawables draws each drawable with the bounds already set on it, so each
            // one is first given its intrinsic size; with empty bounds it would not show.
            drawables[0].setBounds(0, 0, drawables[0].getIntrinsicWidth(),
                    drawables[0].getIntrinsicHeight());
            drawables[2] = getResources().getDrawable(R.drawable.rb_pay);
            drawables[2].setBounds(0, 0, drawables[2].getIntrinsicWidth(),
                    drawables[2].getIntrinsicHeight());
            rb_yu_e_pay.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        } else {
            // The disabled state removes every compound drawable, icon and indicator alike.
            rb_yu_e_pay.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * 获取用户余额
     */
    private void getUserBalance() {
        if (mUserController == null)
            mUserController = new UserController();
        // A null user means no stored login, so the user is sent to LoginActivity and the balance
        // option stays disabled.
        Login login = AppConfig.readUser();
        if (login == null) {
            startOtherActivity(LoginActivity.class);
        } else {
            mUserController.getUserBalance(new BaseController.CommonUpdateViewAsyncCallback<GetUserBalance>() {
                @Override
                public void onPostExecute(GetUserBalance getUserBalance) {
                    double balance = getUserBalance.getBalance();
                    if (mOrderEntity != null) {
                        // Balance pay is enabled when the balance equals or exceeds the total:
                        // with getZje() at 12.5, a balance of 12.5 or 20 enables it and a balance
                        // of 10 does not.
                        if (mOrderEntity.getZje() <= balance) {
                            showYuE(true);
                        } else {
                            showYuE(false);
                        }
                    } else {
                        // Without an order there is nothing to compare against, so balance pay
                        // stays off.
                        showYuE(false);
                    }
                }

                @Override
                public void onException(Exception ie) {
                    // A failed lookup only shows an error toast; the option keeps the disabled
                    // state set by showInfo.
                    showErrorToast(ie);
                }
            }, login.getToken());
        }
    }


    /**
     * 微信支付
     */
    private void payByChat(final String orderId) {
        if (mOrdersController == null)
            mOrdersController = new OrdersController();
        Login login = AppConfig.readUser();
        // Unlike the other two pay methods, this one opens login for a result, carrying the order
        // id under order_id and tagged with REQUEST_ORDER_TO_LOGIN.
        if (login == null) {
            Bundle bundle = new Bundle();
            bundle.putString("order_id", orderId);
            startOtherActivityForResult(LoginActivity.class, bundle, REQUEST_ORDER_TO_LOGIN);
        } else {
            // The non-cancelable progress dialog blocks further taps until the server replies.
            showProgressDialogUnCancel(getString(R.string.progress_promtp_paying));
            mOrdersController.payByWeChat(new BaseController.CommonUpdateViewAsyncCallback<PayByChat>() {
                @Override
                public void onPostExecute(PayByChat entity) {
                    //注册微信并支付
                    PayWechat payWechat = new PayWechat();
                    // The server reply supplies the prepay id, nonce, timestamp and signature. The
                    // order id goes to PayWechat with a DD_ prefix, and the screen then closes
                    // without opening PayResultActivity.
                    payWechat.pay(GoodsPayActivity.this, "DD_" + orderId, entity.getPrePayId(), entity.getNonceStr(), entity.getTimeStamp(), entity.getSign());
                    dismissProgressDialog();
                    finish();
                }

                @Override
                public void onException(Exception ie) {
                    // If the prepay data cannot be fetched, the result page opens with type 0 for
                    // WeChat and the unpaid state, using the order's getDdbh() rather than the
                    // orderId argument.
                    dismissProgressDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("order_id", mOrderEntity.getDdbh());
                    bundle.putInt("type", 0);
                    bundle.putString("state", "未支付");
                    // RESULT_OK is set on every result path, paid or not, so a caller that started
                    // this screen for a result cannot tell the outcome from the result code.
                    setResult(RESULT_OK);
                    startOtherActivity(PayResultActivity.class, bundle,true);
                }
            }, login.getToken(), orderId);
        }
    }

    /**
     * 支付宝支付
     *
     * @param orderId
     */
    private void payByAlipay(final String orderId) {
        if (mOrdersController == null)
            mOrdersController = new OrdersController();
        Login login = AppConfig.readUser();
        if (login == null) {
            startOtherActivity(LoginActivity.class);
        } else {
            showProgressDialogUnCancel(getString(R.string.progress_promtp_paying));
            mOrdersController.payByAlipay(new BaseController.CommonUpdateViewAsyncCallback<PayByAlipay>() {
                @Override
                public void onPostExecute(final PayByAlipay pay) {
                    final PayAlipay payAlipay = new PayAlipay();
                    // Passes the order total getZje() as the amount, along with the server's
                    // seller id, subject, body, notify URL and signature.
                    payAlipay.pay(GoodsPayActivity.this, orderId, pay.getSeller_id(), pay.getSubject(), pay.getBody(), pay.getNotify_url(), pay.getSign(), mOrderEntity.getZje());
                    // The callback is registered after pay() has been called. Success and failure
                    // both open the result page with type 1 and differ only in the state string.
                    payAlipay.setIPayCallback(new PayAlipay.IPayCallback() {
                        @Override
                        public void success() {
                            Bundle bundle = new Bundle();
                            bundle.putString("order_id", mOrderEntity.getDdbh());
                            bundle.putInt("type", 1);
                            bundle.putString("state", "已支付");
                            setResult(RESULT_OK);
                            startOtherActivity(PayResultActivity.class, bundle,true);
                        }

                        @Override
                        public void failed() {
                            Bundle bundle = new Bundle();
                            bundle.putString("order_id", mOrderEntity.getDdbh());
                            bundle.putInt("type", 1);
                            bundle.putString("state", "未支付");
                            setResult(RESULT_OK);
                            startOtherActivity(PayResultActivity.class, bundle,true);
                        }
                    });
                    // The dialog closes once the Alipay flow has been started, not when it reports
                    // back.
                    dismissProgressDialog();
                }

                @Override
                public void onException(Exception ie) {
                    // A server failure before Alipay starts is shown as an unpaid Alipay result.
                    dismissProgressDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("order_id", mOrderEntity.getDdbh());
                    bundle.putInt("type", 1);
                    bundle.putString("state", "未支付");
                    setResult(RESULT_OK);
                    startOtherActivity(PayResultActivity.class, bundle,true);
                }
            }, login.getToken(), orderId);
        }
    }

    /**
     * 余额支付
     *
     * @param orderId
     */
    private void payByBalance(final String orderId) {
        if (mOrdersController == null)
            mOrdersController = new OrdersController();
        Login login = AppConfig.readUser();
        if (login == null) {
            startOtherActivity(LoginActivity.class);
        } else {
            showProgressDialogUnCancel(getString(R.string.progress_promtp_paying));
            mOrdersController.payByBalance(new BaseController.CommonUpdateViewAsyncCallback<PayByBalance>() {
                @Override
                public void onPostExecute(PayByBalance pay) {
                    dismissProgressDialog();
                    // On success a centered toast is shown, then the result page opens with type 2
                    // and the PayByBalance reply serialized under balance.
                    DialogUtil.showToastCenter(R.mipmap.icon_smile, getString(R.string.prompt_pay_success));
                    Bundle bundle = new Bundle();
                    bundle.putString("order_id", mOrderEntity.getDdbh());
                    bundle.putInt("type", 2);
                    bundle.putString("state", "已支付");
                    bundle.putSerializable("balance", pay);
                    setResult(RESULT_OK);
                    startOtherActivity(PayResultActivity.class, bundle,true);
                }

                @Override
                public void onException(Exception ie) {
                    // The error is printed to the log, then shown as an unpaid balance result.
                    ie.printStackTrace();
                    dismissProgressDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("order_id", mOrderEntity.getDdbh());
                    bundle.putInt("type", 2);
                    bundle.putString("state", "未支付");
                    setResult(RESULT_OK);
                    startOtherActivity(PayResultActivity.class, bundle,true);
                }
            }, login.getToken(), orderId);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm_pay:
                // With no button checked this returns -1, which matches no case, so the tap does
                // nothing.
                int id = rg_pay.getCheckedRadioButtonId();//获得被选中的单选按钮的id
                switch (id) {
                    case R.id.rb_weixin_pay:
                        // WeChat pay starts only when UMShareAPI reports the WeChat app as
                        // installed; otherwise the tap is ignored with no message.
                        boolean isInstallWeixn = UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN);
                        if (isInstallWeixn) {
                            if (mOrderEntity != null)
                                payByChat(mOrderEntity.getDdbh());
                        }
                        break;
                    case R.id.rb_zfb_pay:
                        if (mOrderEntity != null) {// 支付宝支付
                            payByAlipay(mOrderEntity.getDdbh());
                        }
                        break;
                    case R.id.rb_yu_e_pay:
                        // The balance button can only be tapped after showYuE(true), which the
                        // balance reply triggers when the balance covers the total.
                        if (mOrderEntity != null) {// 余额支付
                            payByBalance(mOrderEntity.getDdbh());
                        }
                        break;
                }
                break;
            // The title bar's left tap arrives here with id left_fl and closes the screen.
            case R.id.left_fl:
                finish();
                break;
        }
    }

}
