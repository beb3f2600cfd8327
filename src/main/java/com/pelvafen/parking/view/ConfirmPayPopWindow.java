/*
 * Builds a full-screen, focusable popup for picking a payment method and confirming a recharge
 * amount. One click listener from the caller serves both the title bar's left button and the
 * confirm button, and a checked-change listener serves the MyRadioGroup of payment options; both
 * are wired in the constructor. The amount is formatted into a label once, at construction. The
 * popup closes through the title listener or when a touch lifts above pop_layout, and each
 * dismissal also hides the caller's flBg view.
 */
package com.pelvafen.parking.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvafen.parking.R;

/**
 * 充值确定支付方式
 */
public class ConfirmPayPopWindow extends PopupWindow {
    private View mMenuView;
    private LayoutInflater inflater;
    /**
     * Title bar whose left slot receives itemsOnClick.
     */
    private PublicTitleView ptv_title_recharge;
    private TextView tvPayMoney;
    private MyRadioGroup myRadioGroup;
    /**
     * View supplied by the caller; this class only sets it to GONE, in dismiss.
     */
    private FrameLayout flBg;

    @SuppressWarnings("deprecation")
    public ConfirmPayPopWindow(Activity context,
                               View.OnClickListener itemsOnClick,
                               MyRadioGroup.OnCheckedChangeListener checkedChangeListener, double money, FrameLayout flBg) {
        super();
        this.flBg = flBg;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.alert_dialog_pay, null);
        ptv_title_recharge = (PublicTitleView) mMenuView.findViewById(R.id.ptv_title_recharge);
        // The same itemsOnClick also receives confirm-button clicks, so the listener has to use
        // the view id to tell the two apart.
        ptv_title_recharge.setLeftOnClickListener(itemsOnClick);
        // 加载支付方式
        myRadioGroup = (MyRadioGroup) mMenuView.findViewById(R.id.mrg_pay);
        myRadioGroup.setOnCheckedChangeListener(checkedChangeListener);
        // 充值金额
        tvPayMoney = (TextView) mMenuView.findViewById(R.id.tv_pay_money);
        // %1$.2f rounds to two decimals after the fixed label, e.g. money 12.5 shows 12.50 and
        // 3.456 shows 3.46; the default locale decides the decimal separator.
        tvPayMoney.setText(String.format("\u5145\u503c\u91d1\u989d:\u00a5%1$.2f", Double.valueOf(money)));
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 设置弹出窗体可点击，否则无法获取焦点
        this.setFocusable(true);
        // 立即支付
        mMenuView.findViewById(R.id.btn_confirm_recharge).setOnClickListener(itemsOnClick);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则消失
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // Dismisses when the lift point lies above pop_layout's top in root coordinates;
                // with MATCH_PARENT height that is the screen area above the sheet.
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

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after super.dismiss on every close path, the outside-touch branch included, so flBg
        // is hidden however the popup closes.
        flBg.setVisibility(View.GONE);
    }
}
