/*
 * Lets a user who signed in through a third party attach a phone number and a licence plate to
 * that account's id. The id comes from the intent extra ARGUMENT_ID and survives recreation
 * through onSaveInstanceState. The user picks a province prefix in SelectProvicePopWindow and a
 * plate colour in the radio group, requests an SMS code through VerifyCodeImpt, then presses bind.
 * bindThird checks the inputs and sends them to UserController. A successful bind saves the
 * returned user, returns RESULT_OK and finishes, and so does a successful login reached from the
 * right title button.
 */
package com.pelvafen.parking.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.ParkingApplication;
import com.pelvafen.parking.activity.base.BaseActivity;
import com.pelvafen.parking.activity.base.BaseApplication;
import com.pelvafen.parking.adapter.impl.VerifyCodeImpt;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.UserController;
import com.pelvafen.parking.entity.BindThirdPartyForNewUser;
import com.pelvafen.parking.entity.Login;
import com.pelvafen.parking.util.CloseInputUtil;
import com.pelvafen.parking.util.DialogUtil;
import com.pelvafen.parking.util.StringUtils;
import com.pelvafen.parking.view.MyRadioGroup;
import com.pelvafen.parking.view.MyToast;
import com.pelvafen.parking.view.PublicTitleView;
import com.pelvafen.parking.view.SelectProvicePopWindow;

/**
 * 项目名称 : Parking
 * 类名称 : BindOwnerInformationActivity
 * 类描述 :  第三方登录的新用户绑定手机号和车牌信息
 */
public class BindOwnerInformationActivity extends BaseActivity implements View.OnClickListener {

    private PublicTitleView ptv_title;
    private EditText edt_phone_num;
    private EditText edt_verify_code;
    private EditText edt_car_num;
    private FrameLayout fl_bg;
    private LinearLayout llBlue;
    private LinearLayout llYellow;
    private TextView btn_get_verify;
    private TextView tv_choose_province;
    private ImageView ivBlue;
    private ImageView ivYellow;
    private TextView tvBlue;
    private TextView tvYellow;
    private MyRadioGroup mrgRegister;
    private RadioButton rbBlue;
    private RadioButton rbYellow;

    /**
     * Province picker whose item click copies the clicked view's tag into tv_choose_province and
     * closes the popup.
     */
    SelectProvicePopWindow carNumWindow;

    /**
     * Inline message view used for every input error here; it is dismissed through handler.
     */
    private MyToast myToast;
    private UserController controller;
    /**
     * Phone number captured when a code is requested, so that bindThird sends the number the code
     * was sent to.
     */
    private String mMobile;

    private String mCarType;//车牌颜色
    /**
     * Third-party account id sent with the bind request.
     */
    private String mThirdPartyId;

    public static final String ARGUMENT_ID = "id";

    VerifyCodeImpt mverifyCodeImpt;


    /**
     * Receives MyToast.MESSAGE_DISMISS messages and dismisses myToast; it is passed to every
     * showToast call in this screen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MyToast.MESSAGE_DISMISS) {
                myToast.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_bind_owner_information);

        // A first launch reads the id from the intent, while a recreated activity reads it from
        // the bundle written in onSaveInstanceState.
        if (savedInstanceState == null) {
            if (getIntent() != null) {
                mThirdPartyId = getIntent().getStringExtra(ARGUMENT_ID);
            }
        } else {
            // restore state
            mThirdPartyId = savedInstanceState.getString(ARGUMENT_ID);
        }

        init();
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, a recreated activity would start with a null id and send the bind request
        // without it.
        outState.putString(ARGUMENT_ID, mThirdPartyId);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper exists only if a code was ever requested, so it is released with the screen
        // only in that case.
        if (mverifyCodeImpt!=null){
            mverifyCodeImpt.destory();
        }
    }

    private void init() {
        ptv_title = (PublicTitleView) findViewById(R.id.ptv_title);
        ptv_title.setLeftOnClickListener(this);

        edt_phone_num = (EditText) findViewById(R.id.edt_phone_num);
        edt_verify_code = (EditText) findViewById(R.id.edt_verify_code);
        edt_car_num = (EditText) findViewById(R.id.edt_car_num);
        fl_bg = (FrameLayout) findViewById(R.id.fl_bg);
        tv_choose_province = (TextView) findViewById(R.id.tv_choose_province);
        btn_get_verify = (TextView) findViewById(R.id.btn_get_verify);

        mrgRegister = (MyRadioGroup) findViewById(R.id.mrg_register);
        mrgRegister.setOnCheckedChangeListener(listener);
        llBlue = (LinearLayout) findViewById(R.id.ll_blue);
        llBlue.setOnClickListener(this);
        llYellow = (LinearLayout) findViewById(R.id.ll_yellow);
        llYellow.setOnClickListener(this);

        rbBlue = (RadioButton) findViewById(R.id.rb_blue);
        rbYellow = (RadioButton) findViewById(R.id.rb_yellow);
        tvBlue = (TextView) findViewById(R.id.tv_blue);
        tvYellow = (TextView) findViewById(R.id.tv_yellow);
        ivBlue = (ImageView) findViewById(R.id.iv_blue);
        ivYellow = (ImageView) findViewById(R.id.iv_yellow);

        //车牌弹出窗
        carNumWindow = new SelectProvicePopWindow(this, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Province items carry their text as a String tag, which becomes the plate prefix.
                tv_choose_province.setText((String) v.getTag());
                carNumWindow.dismiss();
            }
        }, tv_choose_province, fl_bg);

        findViewById(R.id.btn_bound).setOnClickListener(this);
        tv_choose_province.setOnClickListener(this);
        btn_get_verify.setOnClickListener(this);

        // Blue is the starting choice. The listener attached above to mrgRegister is the only
        // place mCarType is set.
        rbBlue.setChecked(true);
        myToast = new MyToast(this);
    }

    //判断手机号是否正确
    private boolean isPhoneNumRight(String mobile) {
        boolean isRight = true;

        if (StringUtils.isEmpty(mobile)) {
            myToast.showToast(findViewById(R.id.ll_bind), "请输入手机号码", handler);
            isRight = false;
        } else if (!mobile.matches("13\\d{9}|14\\d{9}|15\\d{9}|18\\d{9}|17\\d{9}")) {
            myToast.showToast(findViewById(R.id.ll_bind), "请输入正确的手机号码", handler);
            isRight = false;
        }
        return isRight;
    }


    private void bindThird() {

        String smscode = edt_verify_code.getText().toString().trim();
        // The plate is the province prefix followed by the typed number, each trimmed; only the
        // typed part is checked for emptiness below.
        String hphm = tv_choose_province.getText().toString().trim()
                + edt_car_num.getText().toString().trim();

        // A number captured by a code request wins over later edits of the phone field. The field
        // is read here only if no code was requested, and it is not validated again.
        if (TextUtils.isEmpty(mMobile)) {
            mMobile = edt_phone_num.getText().toString().trim();
        }

        // An empty code is reported before an empty plate, and only one message shows per press.
        if (TextUtils.isEmpty(smscode)) {
            myToast.showToast(findViewById(R.id.ll_bind), "短信验证码不能为空", handler);
        } else if (TextUtils.isEmpty(edt_car_num.getText().toString().trim())) {
            myToast.showToast(findViewById(R.id.ll_bind), "车牌号码不能为空", handler);
        } else {
            if (controller == null) {
                controller = new UserController();
            }

            // After the callback the arguments are, in order: phone, SMS code, plate, car type and
            // third-party id.
            controller.bindThirdPartyForNewUser(new BaseController.CommonUpdateViewAsyncCallback<BindThirdPartyForNewUser>() {
                @Override
                public void onPostExecute(BindThirdPartyForNewUser umengLogin) {

                    // Copies each field the rest of the app reads from the stored user, including
                    // the car list and the balance, because other screens get them from
                    // AppConfig.readUser.
                    Login login = new Login();
                    login.setUserName(umengLogin.getUserName());
                    login.setPhoneNum(umengLogin.getPhoneNum());
                    login.setToken(umengLogin.getToken());
                    login.setIdentityId(umengLogin.getIdentityId());
                    login.setIconUrl(umengLogin.getIconUrl());
                    login.setDefaultCarNum(umengLogin.getDefaultCarNum());
                    login.setCarType(umengLogin.getCarType());
                    login.setCarList(umengLogin.getCarList());//车辆列表
                    login.setBalance(umengLogin.getBalance());//初始化设置账户余额字段

                    AppConfig.writeUser(login);

                    DialogUtil.showSuccessDialog("登录成功");
                    //这句话关闭掉上一个activity，Login
                    setResult(RESULT_OK);

                    ((ParkingApplication) BaseApplication.getContext()).regJPush(login);
                    finish();
                }

                @Override
                public void onException(Exception ie) {
                    showErrorToast(ie);
                }

            }, mMobile, smscode, hphm, mCarType, mThirdPartyId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 选择汽车车牌号码省份的简称
            case R.id.tv_choose_province:
                // Hides the soft keyboard and shows the fl_bg layer before the province popup
                // opens from the bottom.
                CloseInputUtil.closeInput(this);
                fl_bg.setVisibility(View.VISIBLE);
                carNumWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;

            case R.id.ll_blue:
                // Tapping anywhere in a colour row checks that row's radio button.
                rbBlue.setChecked(true);
                break;

            case R.id.ll_yellow:
                rbYellow.setChecked(true);
                break;

            // 获取验证码
            case R.id.btn_get_verify:
                // Stored before validation, so even a rejected number replaces the earlier mMobile
                // that bindThird would use.
                mMobile = edt_phone_num.getText().toString().trim();
                if (isPhoneNumRight(mMobile)) {
                    if (mverifyCodeImpt==null){
                        mverifyCodeImpt = new VerifyCodeImpt();
                    }
                    // Sends the code request for this number with the argument "2" and starts the
                    // countdown on the button; both happen only after the number passes the check.
                    mverifyCodeImpt.getVerifyCode(this, mMobile, "2");
                    mverifyCodeImpt.startTimer(this,btn_get_verify);
                }
                break;

            case R.id.btn_bound:
                bindThird();
                break;
            case R.id.left_fl:
                finish();

                break;
            case R.id.right_fl:
                //跳转到登录界面
                startOtherActivityForResult(LoginActivity.class, null,REQUEST_LOGIN);
                break;


        }
    }


    /**
     * The only place mCarType is assigned. It also swaps the highlighted text colour and icon
     * between the blue car and yellow truck options.
     */
    MyRadioGroup.OnCheckedChangeListener listener = new MyRadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(MyRadioGroup group, int checkedId) {
            if (checkedId == R.id.rb_blue) {
                mCarType = getResources().getString(R.string.register_carnum_blue);
                tvYellow.setTextColor(getResources().getColor(R.color.tv_bound_car_num_gray));
                ivYellow.setImageResource(R.mipmap.icon_small_gray_truck);
                tvBlue.setTextColor(getResources().getColor(R.color.tab_selected_color));
                ivBlue.setImageResource(R.mipmap.icon_small_blue_car);
            } else {
                mCarType = getResources().getString(R.string.register_carnum_yellow);
                tvBlue.setTextColor(getResources().getColor(R.color.tv_bound_car_num_gray));
                ivBlue.setImageResource(R.mipmap.icon_small_gray_car);
                tvYellow.setTextColor(getResources().getColor(R.color.tab_selected_color));
                ivYellow.setImageResource(R.mipmap.icon_small_blue_truck);
            }
        }
    };

    /**
     * Request code matched in onActivityResult for the login screen.
     */
    private final int REQUEST_LOGIN = 20100;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results other than RESULT_OK, and unknown request codes, leave this screen open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_LOGIN:
                    // Passes success on to the caller in the same way a completed bind does.
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }
}
