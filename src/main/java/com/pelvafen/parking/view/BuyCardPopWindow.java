/*
 * Builds a focusable, wrap-content popup from the buy-card layout and animates it with the
 * AnimBuyCard style. Taps on its close icon go to the listener the caller passes in. A touch
 * listener on the root view dismisses the popup when a finger lifts above the top edge of the
 * pop_layout child. Showing the window is left to the caller.
 */
package com.pelvafen.parking.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.pelvafen.parking.R;

/**
 * 购买洗车卡
 */
public class BuyCardPopWindow extends PopupWindow {
    /**
     * Root of the inflated layout; both the close icon lookup and the touch listener work inside
     * it.
     */
    private View mMenuView;
    private ImageView ivClose;
    private LayoutInflater inflater;

    @SuppressWarnings("deprecation")
    public BuyCardPopWindow(Activity context, View.OnClickListener itemsOnClick) {
        super();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the layout root's own size attributes are dropped and
        // the size comes from setWidth and setHeight below.
        mMenuView = inflater.inflate(R.layout.alert_dialog_buy_card, null);
        ivClose = (ImageView) mMenuView.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(itemsOnClick);

        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBuyCard);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // The listener sits on mMenuView, so getTop and event.getY share the root's
                // coordinates: with pop_layout's top at 300, lifting at y=120 dismisses and
                // lifting at y=400 does not.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Consuming every event, ACTION_DOWN included, is what lets the matching ACTION_UP
                // reach this listener.
                return true;
            }
        });

    }
}
