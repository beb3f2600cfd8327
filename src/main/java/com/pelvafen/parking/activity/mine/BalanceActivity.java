/*
 * Wallet screen that shows the stored user's avatar, name, first car number and balance, and opens
 * the account-balance, wash-card, recharge and buy-wash-card screens. onCreate binds the views in
 * init, which fills them from the user saved in AppConfig, and then calls getUserBalance to ask
 * UserController for the current balance. The balance callback writes the new value into the
 * shared login field and back to AppConfig before it updates the text. As a result, the stored
 * user, the screen and the balance sent on to AccountBalanceActivity agree. onDestroy cancels the
 * controller's pending tasks before the activity is torn down.
 */
package com.pelvafen.parking.activity.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseActivity;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.UserController;
import com.pelvafen.parking.entity.GetUserBalance;
import com.pelvafen.parking.entity.Login;
import com.pelvafen.parking.util.DialogUtil;

public class BalanceActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llAccountBalance;
    private LinearLayout llWashCard;
    private LinearLayout llRecharge;
    private LinearLayout llBuyWashCard;
    private ImageView ivAvatar;
    private TextView tvCarNum;
    private TextView tvUserName;
    private TextView tvAccountBalance;

    /**
     * Current stored user. initUserData and getUserBalance both reassign it, and onClick reads it.
     */
    private Login login;
    /**
     * Created on the first getUserBalance call and reused afterwards; onDestroy cancels its tasks.
     */
    private UserController mUserController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

        // The cached values appear first, and getUserBalance then replaces the balance text when
        // the server answers.
        init();
        getUserBalance();
    }

    @Override
    protected void onDestroy() {
        if (mUserController != null) {
            mUserController.cancelAllTasks();
        }
        super.onDestroy();
    }

    public void init() {

        llAccountBalance = (LinearLayout) findViewById(R.id.ll_account_balance);
        llAccountBalance.setOnClickListener(this);
        llWashCard = (LinearLayout) findViewById(R.id.ll_washcard);
        llWashCard.setOnClickListener(this);
        llRecharge = (LinearLayout) findViewById(R.id.ll_recharge);
        llRecharge.setOnClickListener(this);
        llBuyWashCard = (LinearLayout) findViewById(R.id.ll_buy_washcard);
        llBuyWashCard.setOnClickListener(this);
        ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
        tvCarNum = (TextView) findViewById(R.id.tv_carnum);
        tvUserName = (TextView) findViewById(R.id.tv_username);
        tvAccountBalance = (TextView) findViewById(R.id.tv_account_balance);

        initUserData();
    }


    private void getUserBalance() {

        if (mUserController == null) {
            mUserController = new UserController();
        }

        // The field is read again, so the callback's new balance is also what onClick passes on.
        login = AppConfig.readUser();

        // Without a stored user the request is skipped and the login screen is opened;
        // initUserData has already shown a toast in this case.
        if (login == null) {
            //没有登录，直接跳转到登录界面
            startOtherActivity(LoginActivity.class);
        } else {
            //更新用户余额数据
            mUserController.getUserBalance(new BaseController.CommonUpdateViewAsyncCallback<GetUserBalance>() {
                @Override
                public void onPostExecute(GetUserBalance getUserBalance) {
                    //更新余额字段
                    double balance = getUserBalance.getBalance();
                    // The double is stored in its String form, for example 12.5 becomes "12.5",
                    // and that string is what gets formatted for display.
                    login.setBalance(String.valueOf(balance));
                    // Saving back means later screens that read AppConfig also see the new
                    // balance.
                    AppConfig.writeUser(login);

                    String accountBalanceFormat = getResources().getString(R.string.wallet_account_balacnce_num);
                    tvAccountBalance.setText(String.format(accountBalanceFormat, login.getBalance()));
                }

                @Override
                public void onException(Exception ie) {
                    // A failure only shows a toast, so the cached balance from initUserData stays
                    // on screen.
                    showErrorToast(ie);
                }
            }, login.getToken());
        }
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        // Each row opens its own screen, and only the account-balance row passes data along.
        switch (v.getId()) {
            case R.id.ll_account_balance:

                Bundle bundle = new Bundle();
                // Passes the balance string held in the login field, updated when the server
                // answers.
                bundle.putString("balance", login.getBalance());
                startOtherActivity(AccountBalanceActivity.class, bundle);

                break;
            case R.id.ll_washcard:
                intent = new Intent(this, WashcardActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_recharge:
                intent = new Intent(this, RechargeActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_buy_washcard:
                intent = new Intent(this, BuyWashCardActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void initUserData() {

        login = AppConfig.readUser();

        if (login == null) {

            DialogUtil.showToastUpper("请您先登录", Toast.LENGTH_SHORT);
        } else {
            String iconUrl = login.getIconUrl();
            // Without an icon URL the image view keeps whatever the layout gives it.
            if (iconUrl != null) {
                Glide.with(this).load(login.getIconUrl())
                        .asBitmap().centerCrop()
                        .placeholder(R.mipmap.icon_default_avatar)
                        .into(new BitmapImageViewTarget(ivAvatar) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                ivAvatar.setImageDrawable(circularBitmapDrawable);
                            }
                        });
            }

            tvUserName.setText(login.getUserName());
            // Takes the first car in the stored list, so this expects the login to carry at least
            // one car.
            tvCarNum.setText(login.getCarList().get(0).getCarNum());

            // Uses the same format resource as the balance callback, so cached and fresh balances
            // look alike.
            String accountBalanceFormat = getResources().getString(R.string.wallet_account_balacnce_num);
            tvAccountBalance.setText(String.format(accountBalanceFormat, login.getBalance()));
        }
    }


}
