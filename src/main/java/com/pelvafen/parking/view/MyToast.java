/*
 * Shows a short message as a full-width popup with the AnimUpper animation, placed at the anchor
 * view's position in its window. showToast sets the text, shows the popup, then starts a
 * background thread that posts MESSAGE_DISMISS to the caller's Handler about one second later. The
 * popup does not close itself, so whoever owns that Handler must react to the message.
 */
package com.pelvafen.parking.view;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvafen.parking.R;

public class MyToast extends PopupWindow {
    private TextView tvToast;
    /**
     * The what value the caller's Handler receives once the delay ends.
     */
    public static final int MESSAGE_DISMISS = 100;

    public MyToast(Context context) {
        super();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mToastView = inflater.inflate(R.layout.toast_from_top_view, null);
        tvToast = (TextView) mToastView.findViewById(R.id.tv_toast);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimUpper);
        // 设置弹出窗体的View
        this.setContentView(mToastView);
        // 设置弹出窗体的宽
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void showToast(View parent, String toastStr, final Handler handler) {
        // 提示语
        tvToast.setText(toastStr);
        int[] location = new int[2];
        // Window coordinates of the anchor become the show offsets, e.g. an anchor at (0,150)
        // places the popup 150 px below the window's top.
        parent.getLocationInWindow(location);

        showAtLocation(parent, Gravity.TOP, location[0], location[1]);
        // 开启线程隐藏
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sleeps on a worker thread so the UI thread is not blocked; an interrupt only
                    // prints the trace, and the message is still sent, just sooner.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // A Handler handles messages on its Looper's thread, so the caller decides where
                // the dismiss message is processed.
                handler.sendEmptyMessage(MESSAGE_DISMISS);
            }
        }).start();
    }
}
