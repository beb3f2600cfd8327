/*
 * Binds a new phone number to the account: the user enters a number and a six-digit SMS code, and
 * the confirm button is enabled only while both pass their regex checks. Tapping the SMS button
 * validates the number, requests a code and starts a countdown on that button. Confirm sends the
 * token from the launching intent, the code and the number to UserController.reBindPhone. On
 * success it stores the new number in the saved user. If no user is saved, it opens LoginActivity
 * and runs confirm again when login returns RESULT_OK.
 */
package com.pelvafen.parking.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseActivity;
import com.pelvafen.parking.adapter.impl.VerifyCodeImpt;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.UserController;
import com.pelvafen.parking.entity.Login;
import com.pelvafen.parking.exception.NoNetworkException;
import com.pelvafen.parking.util.DialogUtil;
import com.pelvafen.parking.util.StringUtils;
import com.pelvafen.parking.view.PublicTitleView;

public class BoundNewTelActivity extends BaseActivity implements View.OnClickListener {
    private PublicTitleView ptvBoundNewTel;
    private EditText edTel;
    private EditText edCode;
    private TextView btnSmsCode;
    private Button btnConfirm;
    private VerifyCodeImpt mverifyCodeImpt;
    /**
     * Request code for LoginActivity; onActivityResult matches it to run confirm() again.
     */
    private final int REQUEST_TO_LOGIN = 20100;
    /**
     * Read from the intent extra "token" in init() and sent with every rebind request.
     */
    private String token;
    private UserController controller;
    private String tel;
    private String smscode;
    /**
     * Both flags are kept by the two TextWatchers; the confirm button is enabled only when both
     * are true.
     */
    private boolean isMobileRight = false;
    private boolean isSmsCodeRight = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bound_new_tel);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so focus and the soft keyboard return to the phone field each time
        // the screen comes back.
        edTel.setFocusable(true);
        edTel.setFocusableInTouchMode(true);
        edTel.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edTel, 0);
    }

    private void init() {
        ptvBoundNewTel = (PublicTitleView) findViewById(R.id.ptv_bound_new_tel);
        token = getIntent().getStringExtra("token");
        edTel = (EditText) findViewById(R.id.ed_tel);
        edCode = (EditText) findViewById(R.id.ed_code);
        btnSmsCode = (TextView) findViewById(R.id.btn_smscode);
        btnSmsCode.setOnClickListener(this);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);
        ptvBoundNewTel.setLeftOnClickListener(this);
        addEditTextListener();
    }

    /**
     * 改绑新手机号
     */
    private void confirm() {
        // Created lazily and reused by later confirms; onDestroy cancels its tasks.
        if (controller == null) {
            controller = new UserController();
        }
        // Kept in a field so the success callback saves the number that was sent, even if the
        // field is edited while the request runs.
        tel = edTel.getText().toString();
        // Arguments after the callback are token, SMS code and new number, in that order.
        controller.reBindPhone(new BaseController.CommonUpdateViewAsyncCallback() {
            @Override
            public void onPostExecute(Object o) {
                Login login = AppConfig.readUser();
                // If no user is saved, login is opened; on RESULT_OK, onActivityResult calls
                // confirm() and sends the request again.
                if (login == null) {
                    startOtherActivityForResult(LoginActivity.class, null, REQUEST_TO_LOGIN);
                } else {
                    Log.e("data", login.getUserName());
                    // Only the phone number of the stored user changes; writeUser persists it.
                    login.setPhoneNum(tel);
                    AppConfig.writeUser(login);
                    DialogUtil.showSuccessDialog("修改手机号成功");
                    finish();
                }
            }

            @Override
            public void onException(Exception ie) {
                // A network failure gets its own dialog; any other exception shows its message.
                if (ie instanceof NoNetworkException) {
                    DialogUtil.showNetWorkFailDialog();
                } else {
                    DialogUtil.showFailDialog(ie.getMessage());
                }
            }
        }, token, edCode.getText().toString(), tel);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_smscode:
                // isPhoneNumRight shows a toast and returns false for an empty or badly formed
                // number, so no code is requested then.
                if (isPhoneNumRight() && isPhoneNumRight()) {
                    if (mverifyCodeImpt == null) {
                        mverifyCodeImpt = new VerifyCodeImpt();
                    }
                    mverifyCodeImpt.getVerifyCode(BoundNewTelActivity.this, edTel.getText().toString(), "1");
                    // The countdown is drawn on btnSmsCode itself; onDestroy releases the helper.
                    mverifyCodeImpt.startTimer(BoundNewTelActivity.this, btnSmsCode);
                }
                break;
            case R.id.btn_confirm:
                confirm();
                break;
            case R.id.left_fl:
                finish();
                break;
            default:
                break;
        }
    }

    private void addEditTextListener() {
        edTel.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Accepts exactly 11 digits starting 13, 14, 15, 17 or 18: "13812345678" passes,
                // while "12812345678" or a 10-digit number fails and disables confirm at once.
                if (s.toString().matches("13\\d{9}|14\\d{9}|15\\d{9}|18\\d{9}|17\\d{9}")) {
                    isMobileRight = true;
                    if (isSmsCodeRight) {
                        btnConfirm.setEnabled(true);
                    }
                } else {
                    isMobileRight = false;
                    btnConfirm.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        edCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 验证码为6位数字
                String regEx = "^\\d{6}$";
                // For example "12345" disables confirm; typing a sixth digit enables it only if
                // the phone number is already valid.
                if (s.toString().matches(regEx)) {
                    isSmsCodeRight = true;
                    if (isMobileRight) {
                        btnConfirm.setEnabled(true);
                    }
                } else {
                    isSmsCodeRight = false;
                    btnConfirm.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    /**
     * 判断手机号是否正确
     */
    private boolean isPhoneNumRight() {
        boolean isRight = false;
        // Besides validating, this stores the field text in tel; confirm() reads the field again.
        tel = edTel.getText().toString();
        // The empty case gets its own toast; any other text must match the same regex the phone
        // TextWatcher uses.
        if (StringUtils.isEmpty(tel)) {
            DialogUtil.showToastUpper("请输入手机号", Toast.LENGTH_SHORT);
        } else if (!tel.matches("13\\d{9}|14\\d{9}|15\\d{9}|18\\d{9}|17\\d{9}")) {
            DialogUtil.showToastUpper("请输入正确的手机号", Toast.LENGTH_SHORT);
        } else {
            isRight = true;
        }
        return isRight;
    }

    @Override
    protected void onDestroy() {
        // Pending rebind tasks and the code helper are both released before the activity is
        // destroyed.
        if (controller != null) {
            controller.cancelAllTasks();
        }
        if (mverifyCodeImpt != null) {
            mverifyCodeImpt.destory();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Login that ends without RESULT_OK does not retry the rebind.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_TO_LOGIN:
                    confirm();
                    break;
                default:
                    break;
            }
        }
    }
}
