/*
 * Sends a positive review: giveHighPraise takes a View it does not use, checks that the text box
 * is not empty and that a user is saved, then posts the text with the user's token through
 * SettingsController. On success it shows a success dialog and closes; on failure it shows a
 * network or message dialog.
 */
package com.pelvafen.parking.activity.mine;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvafen.parking.R;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.SettingsController;
import com.pelvafen.parking.entity.GiveHighPraise;
import com.pelvafen.parking.entity.Login;
import com.pelvafen.parking.exception.NoNetworkException;
import com.pelvafen.parking.util.DialogUtil;
import com.pelvafen.parking.view.PublicTitleView;

/**
 * Extends plain Activity, so there is no login redirect; an unsigned user only gets a toast.
 */
public class GiveHighPraiseActivity extends Activity{
    private PublicTitleView ptvGiveHighPraise;
    private EditText etHighPraise;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_give_high_praise);
        etHighPraise = (EditText) findViewById(R.id.et_high_praise);
        ptvGiveHighPraise = (PublicTitleView) findViewById(R.id.ptv_give_high_praise);
        ptvGiveHighPraise.setLeftOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    /**
     * 给我们好评
     */
    public void giveHighPraise(View view) {
        // Only an empty field is rejected; whitespace-only text is sent as it is.
        if (TextUtils.isEmpty(etHighPraise.getText())) {
            DialogUtil.showToastUpper("请输入好评内容", Toast.LENGTH_SHORT);
        } else {
            // A new controller is made on each tap and kept nowhere, so this activity never
            // cancels its tasks.
            SettingsController controller = new SettingsController();
            Login login = AppConfig.readUser();
            // Unlike the feedback screen, no login screen opens here; the user must sign in and
            // come back.
            if (login == null) {
                DialogUtil.showToastUpper("请您先登录", Toast.LENGTH_SHORT);
            } else{
                String token = login.getToken();
                controller.giveHighPraise(new BaseController.CommonUpdateViewAsyncCallback<GiveHighPraise>() {

                    @Override
                    public void onPostExecute(GiveHighPraise o) {
                        // The dialog is shown before finish(), so the message is shown as the
                        // screen closes.
                        DialogUtil.showSuccessDialog("评价成功");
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

                }, token, etHighPraise.getText().toString());
            }
        }
    }
}
