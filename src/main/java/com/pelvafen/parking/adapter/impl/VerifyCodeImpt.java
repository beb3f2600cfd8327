/*
 * Asks the server for an SMS code through a lazily created UserController. When the request
 * succeeds, it locks a stored TextView and counts down 60 seconds on it, then unlocks it. The
 * button must first be stored with startTimer(Context, TextView); until then the private
 * startTimer does nothing. destory cancels the running timer and re-enables the button. The
 * private startTimer calls it first, so each new countdown replaces the previous one.
 */
package com.pelvafen.parking.adapter.impl;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.TextView;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseApplication;
import com.pelvafen.parking.activity.base.ExceptionHelper;
import com.pelvafen.parking.adapter.IVerifyCode;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.UserController;
import com.pelvafen.parking.entity.GetSmsCode;
import com.pelvafen.parking.util.DialogUtil;

public class VerifyCodeImpt implements IVerifyCode {

    /** 最大获取时间 */
    private final int RETRY_TIME = 60 * 1000;
    private CountDownTimer mCountDownTimer = null;
    private TextView btn;
    private UserController controller;
    private ExceptionHelper mExceptionHelper;

    @Override
    public void getVerifyCode(final Context context, String phone, String type) {
        if (controller == null) {
            controller = new UserController();

        }
        controller.getSmsCode(new BaseController.CommonUpdateViewAsyncCallback<GetSmsCode>() {
            @Override
            public void onPostExecute(GetSmsCode getSmsCode) {
                int resCode = getSmsCode.getCode();
                // Only code 0 counts as sent; any other code returns with no dialog and no
                // countdown.
                if (resCode == 0) {
					DialogUtil.showSuccessDialog("验证码获取成功");
                     startTimer();
                }
            }

            @Override
            public void onException(Exception ie) {
                ie.printStackTrace();
                if (mExceptionHelper == null) mExceptionHelper = new ExceptionHelper(context);
                String[] values = mExceptionHelper.getErrorInfo(ie);
                // If the helper's second slot is "1", the countdown starts without a message;
                // otherwise a non-empty first slot is shown as the failure text.
                if ("1".equals(values[1])) {
                    startTimer();
                } else if(!TextUtils.isEmpty(values[0])) {
                    DialogUtil.showFailDialog(values[0]);
                }
            }
        }, phone, type);
    }

    @Override
    public void startTimer(Context context, TextView btn) {
        // Only stores the button for later countdowns; the countdown itself starts from the
        // request callbacks.
        this.btn=btn;
    }

    /**
     * 开启倒计时
     */
    private void startTimer() {
        if (btn != null) {
        // Cancels any earlier timer first; it also re-enables the button, which the next line then
        // disables again.
        destory();
        btn.setClickable(false);
            mCountDownTimer = new CountDownTimer(RETRY_TIME,
                    1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (btn != null) {
                        btn.setText(BaseApplication.getContext().getString(R.string.register_SMS_code_retry_replace,
                                millisUntilFinished / 1000));
                    }
                }

                @Override
                public void onFinish() {
                    if (btn != null) {
                        btn.setClickable(true);
                        btn.setEnabled(true);
                        btn.setText(BaseApplication.getContext().getString(R.string.register_SMS_code_retry));

                    }
                }
            };
            mCountDownTimer.start();
        }
    }

    @Override
    public void resetTimer(Context context, TextView btn) {
        destory();
        // The text and clickability are set on the passed button, while destory above acts on the
        // stored one; they are the same button only if both calls were given it.
        btn.setText(context.getString(R.string.register_SMS_code_retry));
        btn.setClickable(true);
    }
    @Override
    public void destory(){
        if (btn != null) {
            btn.setClickable(true);
            btn.setEnabled(true);
        }
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // Cleared so later calls find no timer to cancel.
        mCountDownTimer = null;
    }
}
