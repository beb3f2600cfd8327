/*
 * Shows an empty-state or error panel: an icon, a message and a refresh control, centered in a
 * vertical LinearLayout. A type code decides the content: each known code selects a fixed icon and
 * string, while TYPE_UNKNOW (0) falls back to the icon id and text from XML attributes or the
 * setters. The setters for type, icon and text all call updateData, so the panel matches the
 * stored fields after each change. Taps on the refresh text go to the listener set with
 * setRefreshOnClickListener, when there is one.
 */
package com.pelvafen.parking.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvafen.parking.R;

/**      
 *       
 * 类描述：数据查询后的提示    
 *
 */
public class PromptView extends LinearLayout {
    //未知类型
    public static final int TYPE_UNKNOW = 0;

    //订单列表为空
    public static final int TYPE_ORDER_LIST_NULL = 1000;

    //活动列表为空
    public static final int TYPE_ACTIVITY_LIST_NULL = 1001;

    //收藏列表为空
    public static final int TYPE_FAVORITE_LIST_NULL = 1002;

    //停车场列表为空
    public static final int TYPE_PARKING_LIST_NULL = 1003;

    //洗车卡列表为空
    public static final int TYPE_WASH_CARD_LIST_NULL = 1004;

    //洗车店列表为空
    public static final int TYPE_WASH_SHOP_LIST_NULL = 1005;

    //通知列表为空
    public static final int TYPE_NOTICE_LIST_NULL = 1006;

    //余额明细为空
    public static final int TYPE_BALANCE_DETAIL_NULL = 1007;

    //卡券订单列表为空
    public static final int TYPE_COMMODITY_TICKET_NULL = 1008;

    //优惠券订单列表为空
    public static final int TYPE_COUPON_TICKET_NULL = 1009;

    //图片为空
    public static final int TYPE_PIC_NULL = 1010;

    //商品为空
    public static final int TYPE_COMMODITY_NULL = 1011;

    //网络错误
    public static final int TYPE_NETWORK_ERROR = 9000;
    /**
     * Starts at TYPE_UNKNOW, so a view with no type attribute runs in custom icon and text mode.
     */
    private int mType = 0;
    /**
     * Drawable resource id used only in custom mode; 0 when the attribute is missing.
     */
    private int mIconId;
    private String mTxtPrompt;
    /**
     * May be null, in which case refresh taps are ignored.
     */
    private View.OnClickListener mRefreshOnClickListener;
    private ImageView iv_icon_prompt;
    private TextView tv_txt_prompt, tv_refresh;

    public PromptView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are read before init because init ends with updateData, which needs them.
        initAttrs(attrs);
        init();
    }

    public PromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
        init();
    }

    public PromptView(Context context) {
        super(context);
        // Without attributes the view starts in custom mode with icon id 0 and null text until the
        // setters change them.
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_prompt, this);
        setBackgroundResource(R.color.content_bg);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        iv_icon_prompt = (ImageView) findViewById(R.id.iv_icon_prompt);
        tv_txt_prompt = (TextView) findViewById(R.id.tv_txt_prompt);
        tv_refresh = (TextView) findViewById(R.id.tv_refresh);
        // The field is read at click time, so a listener set after construction still takes
        // effect.
        tv_refresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mRefreshOnClickListener != null) {
                    mRefreshOnClickListener.onClick(v);
                }

            }
        });
        // Applies the starting type or custom values to the freshly found views.
        updateData();
    }

    private void initAttrs(AttributeSet attrs) {
        // Indices 0, 1 and 2 follow the attribute order of the PromptView styleable, so reordering
        // those attributes changes what each call reads.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.PromptView);
        mIconId = ta.getResourceId(0, 0);
        mTxtPrompt = ta.getString(1);
        // Default 0 keeps custom mode when no type is given.
        mType = ta.getInteger(2, 0);
        // A TypedArray must be recycled once read.
        ta.recycle();
    }

    /**
     * 根据参数更新控件
     */
    public void updateData() {
        // A known code replaces icon and text; a nonzero code matching no case, e.g. 1234, hits
        // default and leaves the previous icon and text on screen.
        if (mType != TYPE_UNKNOW) {
            switch (mType) {
                case TYPE_NETWORK_ERROR:
                    iv_icon_prompt.setImageResource(R.mipmap.icon_network_error);
                    tv_txt_prompt.setText(getResources().getString(R.string.prompt_network_error));
                    break;
                case TYPE_ORDER_LIST_NULL:
                    iv_icon_prompt.setImageResource(R.mipmap.icon_prompt_order);
                    tv_txt_prompt.setText(getResources().getString(R.string.prompt_order));
                    break;
                case TYPE_ACTIVITY_LIST_NULL:
                    iv_icon_prompt.setImageResource(R.mipmap.icon_prompt_activity);
                    tv_txt_prompt.setText(getResources().getString(R.string.prompt_activity));
                    break;
                case TYPE_FAVORITE_LIST_NULL:
                    iv_icon_prompt.setImageResource(R.mipmap.icon_prompt_favorite);
                    tv_txt_prompt.setText(getResources().getString(R.string.prompt_favorite));
                    break;
                case TYPE_PARKING_LIST_NULL:
                    iv_icon_prompt.setImageResource(R.mipmap.icon_prompt_parking);
                    tv_txt_prompt.setText(getResources().getString(R.string.prompt_parking));
                    break;
                case TYPE_WASH_CARD_LIST_NULL:
                    iv_icon_prompt.setImageResource(R.mipmap.icon_prompt_wash_card);
                    tv_txt_prompt.setText(getResources().getString(R.string.prompt_wash_card));
                    break;
                case TYPE_WASH_SHOP_LIST_NULL:
                    iv_icon_prompt.setImageResource(R.mipmap.icon_prompt_wash_shop);
                    tv_txt_prompt.setText(getResources().getString(R.string.prompt_wash_shop));
                    break;
                case TYPE_NOTICE_LIST_NULL:
                    iv_icon_prompt.setImageResource(R.mipmap.icon_prompt_notice);
                    tv_txt_prompt.setText(getResources().getString(R.string.prompt_notice));
                    break;
                case TYPE_BALANCE_DETAIL_NULL:
                    iv_icon_prompt.setImageResource(R.mipmap.icon_balance_detail);
                    tv_txt_prompt.setText(getResources().getString(R.string.prompt_balance_detail));
                    break;
                case TYPE_COMMODITY_TICKET_NULL:
                    iv_icon_prompt.setImageResource(R.mipmap.icon_prompt_commodity_ticket);
                    tv_txt_prompt.setText(getResources().getString(R.string.prompt_commodity_ticket_empty));
                    break;
                case TYPE_COUPON_TICKET_NULL:
                    iv_icon_prompt.setImageResource(R.mipmap.icon_prompt_coupon_ticket);
                    tv_txt_prompt.setText(getResources().getString(R.string.prompt_coupon_ticket_empty));
                    break;
                case TYPE_PIC_NULL:
                    iv_icon_prompt.setImageResource(R.mipmap.icon_prompt_pic);
                    tv_txt_prompt.setText(getResources().getString(R.string.prompt_pic_empty));
                    break;
                case TYPE_COMMODITY_NULL:
                    iv_icon_prompt.setImageResource(R.mipmap.icon_prompt_commodity);
                    tv_txt_prompt.setText(getResources().getString(R.string.prompt_commodity_empty));
                    break;
                default:
                    break;
            }
        } else {
            // Custom mode: shows exactly the stored id and text, whatever they are.
            iv_icon_prompt.setImageResource(mIconId);
            tv_txt_prompt.setText(mTxtPrompt);
        }
    }

    /**
     * 获取数据类型id
     * @return
     */
    public int getType() {
        return mType;
    }

    /**
     * 设置数据类型id
     * @param mType
     */
    public void setType(int mType) {
        // Setting 0 switches back to custom mode and redraws from mIconId and mTxtPrompt.
        this.mType = mType;
        updateData();
    }

    /**
     * 获取图标id
     * @return
     */
    public int getIconId() {
        return mIconId;
    }

    /**
     * 设置图标id
     * @param mIconId
     */
    public void setIconId(int mIconId) {
        // Shows only while the type is TYPE_UNKNOW; under a known type, updateData redraws that
        // type's own icon.
        this.mIconId = mIconId;
        updateData();
    }

    /**
     * 获取提示语
     * @return
     */
    public String getTxtPrompt() {
        return mTxtPrompt;
    }

    /**
     * 设置提示语
     * @param mTxtPrompt
     */
    public void setTxtPrompt(String mTxtPrompt) {
        this.mTxtPrompt = mTxtPrompt;
        // As with the icon, the stored text is displayed only in custom mode.
        updateData();
    }

    /**
     * 刷新按钮点击事件
     * @return
     */
    public OnClickListener getRefreshOnClickListener() {
        return mRefreshOnClickListener;
    }

    /**
     * 设置刷新按钮点击事件
     */
    public void setRefreshOnClickListener(OnClickListener mRefreshOnClickListener) {
        // No redraw is needed, because the inner listener reads this field on each click.
        this.mRefreshOnClickListener = mRefreshOnClickListener;
    }
}
