/*
 * Declares requesting a verification code for a phone and type, starting and resetting a TextView
 * timer, and teardown.
 */
package com.pelvafen.parking.adapter;

import android.content.Context;
import android.widget.TextView;

public interface IVerifyCode {

    void getVerifyCode(Context context,String phone,String type);

    void startTimer(Context context,TextView textView);

    void resetTimer(Context context,TextView textView);

    void destory();

}
