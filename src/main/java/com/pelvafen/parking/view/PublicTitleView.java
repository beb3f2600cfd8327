/*
 * Draws a full-width title bar 50dp high, with a title and left and right slots; each slot shows
 * an image or text with an optional drawable. Constructors inflate the layout, read XML attributes
 * when present, then call show to apply them, and show prefers an image over text on each side.
 * The setters store the value and update the views at once. Click listeners attach to the whole
 * left or right FrameLayout, so the tap area covers image and text alike.
 */
package com.pelvafen.parking.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvafen.parking.R;

/**      
 *       
 * 类描述：头部标题样式      
 *
 */
public class PublicTitleView extends RelativeLayout {

    private TextView mTitle;
    private FrameLayout mRightFl, mLeftFl;
    private TextView mRightTV, mLeftTV;
    private ImageView mRightImg, mLeftImg;
    private String mLeftTxt, mRightTxt, mTitleTxt;
    /**
     * Color resource applied once in init; no setter changes it.
     */
    private int mBgId = R.color.title_bg_color;
    /**
     * Resource ids where 0 means none; the image setters act only on positive values.
     */
    private int mLeftImgId = 0, mRightImgId = 0, mLeftTxtImgId = 0, mRightTxtImgId = 0;

    public PublicTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        initAttrs(attrs);
        // show must come last because it needs both the views from init and the values from
        // initAttrs.
        show();
    }

    public PublicTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        initAttrs(attrs);
        show();
    }

    public PublicTitleView(Context context) {
        super(context);
        init();
        show();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.public_title_view, this, true);
        setBackgroundColor(getResources().getColor(mBgId));
        // 50dp becomes pixels through display density, e.g. density 3.0 gives 150 px; a parent
        // adding this view with its own params replaces these.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));
        setLayoutParams(params);
        mLeftFl = (FrameLayout) findViewById(R.id.left_fl);
        mLeftImg = (ImageView) findViewById(R.id.left_img);
        mLeftTV = (TextView) findViewById(R.id.left_btn);
        mRightFl = (FrameLayout) findViewById(R.id.right_fl);
        mRightImg = (ImageView) findViewById(R.id.right_img);
        mRightTV = (TextView) findViewById(R.id.right_btn);
        mTitle = (TextView) findViewById(R.id.title);
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.PublicTitleView);
        // Indices 0 to 6 follow the PublicTitleView styleable's attribute order; reordering it
        // changes which value each call reads.
        mLeftImgId = ta.getResourceId(0, 0);
        mRightImgId = ta.getResourceId(1, 0);
        mLeftTxtImgId = ta.getResourceId(2, 0);
        mRightTxtImgId = ta.getResourceId(3, 0);
        mLeftTxt = ta.getString(4);
        mRightTxt = ta.getString(5);
        mTitleTxt = ta.getString(6);
        ta.recycle();
    }

    private void show() {
        // A missing title only logs a warning, so the title view keeps whatever text the layout
        // gives it.
        if (!TextUtils.isEmpty(mTitleTxt)) {
            mTitle.setText(mTitleTxt);
        } else {
            Log.w("Warning", "没有设置标题");
        }
        // The image wins: when both a left image and left text are given, the text is never
        // applied.
        if (mLeftImgId > 0) {
            setLeftImgId(mLeftImgId);
        } else if (!TextUtils.isEmpty(mLeftTxt)) {
            setLeftTxt(mLeftTxt, mLeftTxtImgId);
        }
        if (mRightImgId > 0) {
            setRightImgId(mRightImgId);
        } else if (!TextUtils.isEmpty(mRightTxt)) {
            setRightTxt(mRightTxt, mRightTxtImgId);
        }

    }

    // 设置标题
    public void setTitleTxt(String titleTxt) {
        this.mTitleTxt = titleTxt;
        // An empty or null title is stored but leaves the old text on screen.
        if (!TextUtils.isEmpty(mTitleTxt)) {
            mTitle.setText(mTitleTxt);
        }
    }

    //设置标题图标
    public void setTitleDrawablesBounds(int left, int top, int right, int bottom) {
        mTitle.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    /**
     * 设置左边的ImgId
     *
     * @param leftImgId
     */
    public void setLeftImgId(int leftImgId) {
        this.mLeftImgId = leftImgId;
        // A positive id shows the image and hides the text; 0 or less hides only the image and
        // leaves the text's visibility unchanged.
        if (mLeftImgId > 0) {
            mLeftImg.setImageResource(mLeftImgId);
            mLeftImg.setVisibility(View.VISIBLE);
            mLeftTV.setVisibility(View.GONE);
        } else {
            mLeftImg.setVisibility(View.GONE);
        }

    }


    /**
     * 设置右边ImgId
     *
     * @param rightImgId
     */
    public void setRightImgId(int rightImgId) {
        this.mRightImgId = rightImgId;
        if (mRightImgId > 0) {
            mRightImg.setImageResource(mRightImgId);
            mRightImg.setVisibility(View.VISIBLE);
            mRightTV.setVisibility(View.GONE);
        } else {
            mRightImg.setVisibility(View.GONE);
        }

    }

    /**
     * 设置左边Txt
     *
     */
    public void setLeftTxt(String leftTxt) {
        // 0 means the text gets no drawable.
        setLeftTxt(leftTxt, 0);
    }


    /**
     * 设置右边Txt
     */
    public void setRightTxt(String rightTxt) {
        setRightTxt(rightTxt, 0);
    }

    /**
     * 设置左边Txt
     *
     */
    public void setLeftTxt(String leftTxt, int leftTxtImgId) {
        this.mLeftTxt = leftTxt;
        // Showing text does not hide a visible left image, so image and text can both be visible
        // unless setLeftImgId is called with 0.
        if (!TextUtils.isEmpty(mLeftTxt)) {
            mLeftTV.setText(mLeftTxt);
            mLeftTV.setVisibility(View.VISIBLE);
            mLeftTV.setCompoundDrawablesWithIntrinsicBounds(leftTxtImgId, 0, 0, 0);
        } else {
            mLeftTV.setVisibility(View.GONE);
        }

    }


    /**
     * 设置右边Txt
     */
    public void setRightTxt(String rightTxt, int rightTxtImgId) {
        this.mRightTxt = rightTxt;
        if (!TextUtils.isEmpty(mRightTxt)) {
            mRightTV.setText(mRightTxt);
            mRightTV.setVisibility(View.VISIBLE);
            // The drawable goes on the text's right side, mirroring the left slot's left-side
            // drawable.
            mRightTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightTxtImgId, 0);
        } else {
            mRightTV.setVisibility(View.GONE);
        }

    }

    public void setLeftOnClickListener(OnClickListener onClickListener) {
        // Set on the frame rather than on the image or text, so the slot answers taps in either
        // mode.
        mLeftFl.setOnClickListener(onClickListener);
    }

    public void setRightOnClickListener(OnClickListener onClickListener) {
        mRightFl.setOnClickListener(onClickListener);
    }

    public void setTitleOnClickListener(OnClickListener onClickListener) {
        mTitle.setOnClickListener(onClickListener);
    }
}
