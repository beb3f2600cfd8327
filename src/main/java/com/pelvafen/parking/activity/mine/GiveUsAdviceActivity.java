/*
 * Collects feedback text and submits it with the saved user's token through SettingsController.
 * The public giveUsAdvice(View) forwards to a private method, and onActivityResult calls the same
 * method to retry after login. If no user is saved, it opens LoginActivity for a result. Success
 * shows a thank-you dialog and closes the screen; failure shows a network or message dialog.
 */
package com.pelvafen.parking.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseActivity;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.SettingsController;
import com.pelvafen.parking.entity.GiveAdvice;
import com.pelvafen.parking.entity.Login;
import com.pelvafen.parking.exception.NoNetworkException;
import com.pelvafen.parking.util.DialogUtil;
import com.pelvafen.parking.view.PublicTitleView;

/**
 * 意见反馈
 */
public class GiveUsAdviceActivity extends BaseActivity implements View.OnClickListener {

    private PublicTitleView ptv_title;

    private EditText etGiveUsAdvice;

    /**
     * Created on the first submit and reused; onDestroy cancels its pending tasks.
     */
    private SettingsController controller;

    /**
     * Matched in onActivityResult to resubmit once login returns RESULT_OK.
     */
    private final int REQUEST_TO_LOGIN = 20100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_give_us_advice);
        etGiveUsAdvice = (EditText) findViewById(R.id.et_advice);
        ptv_title = (PublicTitleView) findViewById(R.id.ptv_title);
        ptv_title.setLeftOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        if (controller != null) {
            controller.cancelAllTasks();
        }
        super.onDestroy();
    }

    /**
     * 点击给我们意见按钮
     */
    public void giveUsAdvice(View view) {
        // Kept as a separate method so the login result can rerun the same submit path.
        giveUsAdvice();
    }


    private void giveUsAdvice() {
        // Only empty text is rejected; whitespace-only feedback is submitted.
        if (TextUtils.isEmpty(etGiveUsAdvice.getText())) {
            DialogUtil.showToastUpper("意见不能为空", Toast.LENGTH_SHORT);
        } else {
            if (controller == null) {
                controller = new SettingsController();
            }
            Login login = AppConfig.readUser();
            if (login == null) {
                // Opens login for a result; on RESULT_OK the submit reads the field again and
                // resends.
                startOtherActivityForResult(LoginActivity.class, null, REQUEST_TO_LOGIN);
            } else {
                controller.giveUsAdvice(new BaseController.CommonUpdateViewAsyncCallback<GiveAdvice>() {

                    @Override
                    public void onPostExecute(GiveAdvice o) {
                        DialogUtil.showSuccessDialog("意见已提交，谢谢");
                        finish();
                    }

                    @Override
                    public void onException(Exception ie) {
                        if (ie instanceof NoNetworkException) {
                            DialogUtil.showNetWorkFailDialog();
                        } else {
                            DialogUtil.showFailDialog(ie.getMessage());
                        }
                    }
                }, login.getToken(), etGiveUsAdvice.getText().toString());
            }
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
        // Cancelled login does not resubmit; the text stays in the field.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_TO_LOGIN:
                    giveUsAdvice();
                    break;

                default:
                    break;
            }
        }
    }
}
