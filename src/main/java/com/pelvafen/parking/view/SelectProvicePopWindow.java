/*
 * Presents a full-screen popup keyboard of 32 province abbreviation buttons for choosing a licence
 * plate prefix. The constructor builds the buttons into four weighted rows and sends each button
 * click to a listener the caller supplies. Each button's tag carries its abbreviation. On each
 * showAtLocation, the button whose tag equals the text of the caller's TextView gets the unpressed
 * background and the rest get the normal one. The popup closes on a release above the panel or on
 * the title bar's left control, and dismiss also hides the caller's FrameLayout.
 */
package com.pelvafen.parking.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvafen.parking.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择车牌，省PopWindow
 */
public class SelectProvicePopWindow extends PopupWindow {

    /**
     * Holds every created button in creation order, so showAtLocation can restyle them all.
     */
    private List<Button> btnlists = new ArrayList<Button>();
    /**
     * Array order sets button placement: indices 0–8, 9–17 and 18–26 fill the first three rows of
     * nine, and 27–31 form the last row.
     */
    private String[] provinces = {"京", "津", "沪", "渝", "冀", "豫", "云", "辽", "黑", "湘", "皖", "鲁", "新", "苏", "青", "浙",
            "赣", "鄂", "贵", "甘", "晋", "蒙", "陕", "吉", "闽", "粤", "桂", "琼", "川", "滇", "藏", "宁"};
    private LinearLayout llProvince1;
    private LinearLayout llProvince2;
    private LinearLayout llProvince3;
    private LinearLayout llProvince4;
    private PublicTitleView ptvSelectProvince;
    private View mMenuView;
    private LayoutInflater inflater;
    private FrameLayout flBg;
    private TextView tv;

    /**
     * tv is only read, in showAtLocation, to pick which button to highlight.
     */
    public SelectProvicePopWindow(Context context, View.OnClickListener itemsOnClick, TextView tv, FrameLayout flBg) {
        this.tv = tv;

        this.flBg = flBg;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.alert_dialog_select_province, null);

        llProvince1 = (LinearLayout) mMenuView.findViewById(R.id.ll_province_1);
        llProvince2 = (LinearLayout) mMenuView.findViewById(R.id.ll_province_2);
        llProvince3 = (LinearLayout) mMenuView.findViewById(R.id.ll_province_3);
        llProvince4 = (LinearLayout) mMenuView.findViewById(R.id.ll_province_4);
        ptvSelectProvince = (PublicTitleView) mMenuView.findViewById(R.id.ptv_select_province);

        // 初始化button
        for (int i = 0; i < provinces.length; i++) {
            Button btnProvince = new Button(context);
            btnProvince.setText(provinces[i]);
            // The tag repeats the text so click handlers and showAtLocation can read the
            // abbreviation straight from the button.
            btnProvince.setTag(provinces[i]);
            btnlists.add(btnProvince);

            if (i < 9) {
                // Zero width with weight 1 splits each row evenly among its buttons.
                btnProvince.setLayoutParams(new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                btnProvince.setBackgroundResource(R.drawable.btn_card_bg);
                btnProvince.setOnClickListener(itemsOnClick);
                llProvince1.addView(btnProvince);
            } else if (i < 18) {
                btnProvince.setLayoutParams(new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                btnProvince.setBackgroundResource(R.drawable.btn_card_bg);
                btnProvince.setBackgroundResource(R.drawable.btn_card_bg);
                // Index 13 starts with the unpressed background. showAtLocation reassigns every
                // button's background on each call, which replaces this.
                if (i == 13) {
                    btnProvince.setBackgroundResource(R.drawable.btn_card_bg_unpressed);
                }
                btnProvince.setOnClickListener(itemsOnClick);
                llProvince2.addView(btnProvince);
            } else if (i < 27) {
                btnProvince.setLayoutParams(new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                btnProvince.setBackgroundResource(R.drawable.btn_card_bg);
                btnProvince.setBackgroundResource(R.drawable.btn_card_bg);
                btnProvince.setOnClickListener(itemsOnClick);
                llProvince3.addView(btnProvince);
            } else {
                btnProvince.setLayoutParams(new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                btnProvince.setBackgroundResource(R.drawable.btn_card_bg);
                btnProvince.setBackgroundResource(R.drawable.btn_card_bg);
                btnProvince.setOnClickListener(itemsOnClick);
                llProvince4.addView(btnProvince);
            }
        }

        // A spacer of weight 3 after the five last-row buttons brings that row to a total weight
        // of 8. Each of those buttons then gets 1/8 of the width, against 1/9 in the full rows;
        // without the spacer they would stretch to 1/5 each.
        LinearLayout ll = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 3);
        ll.setLayoutParams(params);
        llProvince4.addView(ll);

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

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A release above the panel's top edge closes the popup, and every event is
                // consumed here.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        ptvSelectProvince.setLeftOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only a view whose id is left_fl closes the popup; any other id reaching this
                // listener is ignored.
                switch (v.getId()) {
                    case R.id.left_fl:
                        dismiss();
                        break;

                }

            }
        });
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // super shows the window first. The highlight loop then runs on every show, so it reflects
        // tv's current text rather than its text at construction.
        super.showAtLocation(parent, gravity, x, y);
        for (int i = 0; i < btnlists.size(); i++) {
            if (btnlists.get(i).getTag().toString().equals(tv.getText())) {
                btnlists.get(i).setBackgroundResource(R.drawable.btn_card_bg_unpressed);
            } else {
                btnlists.get(i).setBackgroundResource(R.drawable.btn_card_bg);
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Hides the caller's FrameLayout on every close path, including the title-bar button and
        // outside touches.
        flBg.setVisibility(View.GONE);
    }
}
