/*
 * Shows the signed-in user's account balance and keeps it current. The balance passed in by the
 * caller, or restored from saved state, is drawn first. getUserBalance then fetches the live value
 * with the stored login token, redraws the text and writes the value back into the stored user.
 * The fetch runs again when a recharge broadcast arrives, or when the login or recharge screen
 * returns RESULT_OK. With no stored user it opens the login screen instead, and a successful login
 * leads back into the fetch.
 */
package com.pelvafen.parking.activity.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseActivity;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.UserController;
import com.pelvafen.parking.entity.GetUserBalance;
import com.pelvafen.parking.entity.Login;
import com.pelvafen.parking.view.PublicTitleView;

/**
 * <p>
 * Description : 账户余额<br>
 */
public class AccountBalanceActivity extends BaseActivity implements View.OnClickListener {

    private PublicTitleView ptvAccountBalance;
    private Button btnRecharge;
    // 充值Broadcast，用刷新账余额
    public static final String ACTION_NOTICE_RECHARGE = "com.pelvafen.parking.activity.mine" +
            ".RechargeActivity.ACTION_NOTICE_RECHARGE";

    private TextView tv_balance;
    // 提示登录的请求码
    public static final int REQUEST_TO_LOGIN = 20100;
    /**
     * Request code for the recharge screen; a RESULT_OK result from it triggers a refetch.
     */
    public static final int REQUEST_NEED_UPDATE = 20101;
    /**
     * Key used both for the intent extra and for the saved-state entry that hold the balance text.
     */
    public static final String ARGUMENT_BALANCE = "balance";

    // 账户余额
    private String mBalance;
    private UserController mUserController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_balance);

        // A fresh start takes the caller's extra; a recreated activity takes the value saved in
        // onSaveInstanceState, so the last fetched balance survives recreation.
        if (savedInstanceState == null) {
            if (getIntent() != null) {
                mBalance = getIntent().getStringExtra(ARGUMENT_BALANCE);
            }
        } else {
            mBalance = savedInstanceState.getString(ARGUMENT_BALANCE);
        }
        // 注册充值广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_NOTICE_RECHARGE);
        // The receiver field is built by its initializer when the object is constructed, so it
        // exists here; it stays registered until onDestroy unregisters it.
        registerReceiver(mNoticeBroadcast, intentFilter);
        init();
        // init must run before the fetch because the fetch callback writes into tv_balance.
        getUserBalance();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARGUMENT_BALANCE, mBalance);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mNoticeBroadcast);
        super.onDestroy();
    }

    private BroadcastReceiver mNoticeBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //充值成功
            if (ACTION_NOTICE_RECHARGE.equals(action)) {
                getUserBalance();
            }
        }
    };

    public void init() {
        ptvAccountBalance = (PublicTitleView) findViewById(R.id.ptv_account_balcane);
        ptvAccountBalance.setRightOnClickListener(this);
        ptvAccountBalance.setLeftOnClickListener(this);
        btnRecharge = (Button) findViewById(R.id.btn_recharge);
        btnRecharge.setOnClickListener(this);

        tv_balance = (TextView) findViewById(R.id.tv_balance);
        String accountBalanceFormat = getResources().getString(R.string.wallet_account_balacnce_num);
        // Shows the cached value at once, before the network reply arrives.
        tv_balance.setText(String.format(accountBalanceFormat, mBalance));
    }

    private void getUserBalance() {
        if (mUserController == null) {
            mUserController = new UserController();
        }
        Login login = AppConfig.readUser();
        if (login == null) {
            // Returns without fetching; onActivityResult calls this method again once login comes
            // back with RESULT_OK.
            startOtherActivityForResult(LoginActivity.class, null, REQUEST_TO_LOGIN);
            return;
        }
        mUserController.getUserBalance(
                new BaseController.CommonUpdateViewAsyncCallback<GetUserBalance>() {
                    @Override
                    public void onPostExecute(GetUserBalance getUserBalance) {
                        double balance = getUserBalance.getBalance();
                        // String.valueOf on a double turns 12.5 into "12.5" and 10 into "10.0";
                        // this same text is displayed and stored.
                        mBalance = String.valueOf(balance);
                        String accountBalanceFormat = getResources()
                                .getString(R.string.wallet_account_balacnce_num);
                        tv_balance.setText(String.format(accountBalanceFormat, mBalance));

                        // Re-reads the stored user and saves the new balance into it, so later
                        // reads of the stored login carry the refreshed value.
                        Login login = AppConfig.readUser();
                        login.setBalance(mBalance);
                        AppConfig.writeUser(login);
                    }

                    @Override
                    public void onException(Exception ie) {
                        showErrorToast(ie);
                    }
                },
                login.getToken()
        );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_fl://返回
                finish();
                break;
            case R.id.right_fl://账单明细
                Intent intent = new Intent(this, BalacneDetailActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_recharge://充值
                intent = new Intent(this, RechargeActivity.class);
                // Started for a result so that a RESULT_OK from the recharge screen refreshes the
                // balance.
                startActivityForResult(intent, REQUEST_NEED_UPDATE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed return from either screen leaves the displayed balance unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_TO_LOGIN:
                getUserBalance();
                break;
            case REQUEST_NEED_UPDATE:
                getUserBalance();
                break;
            default:
                break;
        }
    }
}
