/*
 * Shows a full-screen popup holding a picture-source menu with three entries, all forwarding
 * clicks to one listener the caller supplies. Releasing a touch above the pop_layout panel closes
 * it. Each dismissal also hides the FrameLayout the caller passed in, tying that view's visibility
 * to the popup's lifetime.
 */
package com.pelvafen.parking.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pelvafen.parking.R;

/**
 * 选择图片来源popwindow
 */
public class SelectPicPopWindow extends PopupWindow {

    private View mMenuView;
    private LinearLayout takePhoto;
    private LinearLayout fromAlbum;
    private LinearLayout cancle;
    private LayoutInflater inflater;
    private FrameLayout flBg;

    /**
     * The same listener receives all three entries, so it must tell them apart by view id. None of
     * the entries dismisses the popup by itself.
     */
    public SelectPicPopWindow(Activity context, View.OnClickListener itemsOnClick, FrameLayout flBg) {
        this.flBg = flBg;
        inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.alert_dialog_select_pic, null);
        takePhoto = (LinearLayout) mMenuView.findViewById(R.id.lv_take_photo);
        fromAlbum = (LinearLayout) mMenuView.findViewById(R.id.lv_from_album);
        cancle = (LinearLayout) mMenuView.findViewById(R.id.lv_cancle);

        // 取消按钮
        cancle.setOnClickListener(itemsOnClick);
        // 拍照
        takePhoto.setOnClickListener(itemsOnClick);
        // 相册选择图片
        fromAlbum.setOnClickListener(itemsOnClick);
        // 设置SelectPicPopupWindow的View
        this.setContentView(mMenuView);
        // 设置SelectPicPopupWindow弹出窗体的宽
        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        // 设置SelectPicPopupWindow弹出窗体的高
        this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        // 设置SelectPicPopupWindow弹出窗体可点击
        this.setFocusable(true);
        // 设置SelectPicPopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);

        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // The panel's top edge is the boundary: a release at any Y above it counts as
                // outside the menu.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true for every event keeps touches on the root from reaching views
                // beneath it.
                return true;
            }
        });

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after super.dismiss on every close path, including outside touches and the window's
        // own back handling.
        flBg.setVisibility(View.GONE);
    }
}
