/*
 * Draws a square, circular avatar ringed by a two-colour progress arc. Colours, stroke width,
 * inner padding, start angle and progress come from XML attributes or the setters. onMeasure
 * forces a square, and onLayout derives the arc rectangle from the bounds. draw paints the two
 * arcs, then a filled background disc, then the ImageView content masked to an inner circle.
 * Progress is converted to an arc sweep in degrees by multiplying by 3.6.
 */
package com.pelvafen.parking.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelvafen.parking.R;

public class RoundImageView extends ImageView {
    private final int SIDE_PROGRESS_COLOR = Color.BLACK;
    private final int SIDE_UNDO_COLOR = Color.GRAY;
    private final int BG_COLOR = Color.WHITE;
    private final int PROGRESS = 0;
    private final int START_RADIAN = 0;
    private final int LINE_WIDTH = 4;
    private final int RECT_PADDING = 4;

    private final RectF mBgRectf = new RectF();
    private final RectF mProgressRectf = new RectF();

    private final Paint maskPaint = new Paint();//裁剪头像部分
    private final Paint zonePaint = new Paint();//画背景图

    private float mLineWidth = LINE_WIDTH;
    private float mRectPadding = RECT_PADDING;
    private int mStartRadian = START_RADIAN;
    private int mProgress = PROGRESS;
    /**
     * Sweep in degrees: a progress of 25 gives (int)(25 * 3.6) = 90, a quarter ring.
     */
    private int mProgressRadian = (int)(mProgress * 3.6);//角度等于0.01 * 360
    private int mSideProgressColor = SIDE_PROGRESS_COLOR;
    private int mSideUndoColor = SIDE_UNDO_COLOR;
    private int mBgColor = BG_COLOR;

    /**
     * Without an AttributeSet the default constants above stay in effect.
     */
    public RoundImageView(Context context) {
        super(context);
        init();
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttrs(context, attrs);
        init();
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initAttrs(context, attrs);
        init();
    }

    private void init() {
        // CENTER_CROP scales the image to cover the whole square, so no gap shows inside the
        // circular mask.
        setScaleType(ScaleType.CENTER_CROP);

        // 这个mask就是头像图标的路径
        maskPaint.setAntiAlias(true);
        // draw uses this paint for the layer that holds the image, so that layer is blended in
        // only where the inner circle was painted.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));// 取两层绘制交集。显示上层。

        zonePaint.setAntiAlias(true);
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        // For non-negative input the modulo keeps the stored value below 100, e.g. 130 is stored
        // as 30.
        this.mProgress = progress % 100;
        this.mProgressRadian = (int)(progress * 3.6);
        invalidate();
    }

    public int getStartRadian() {
        return mStartRadian;
    }

    public void setStartRadian(int startRadian) {
        this.mStartRadian = startRadian;
        invalidate();
    }

    // 将自定义的属性设置给该View
    private void initAttrs(Context context, AttributeSet attrs) {
        // The getters below address this styleable's attributes by position 0–6, so reordering its
        // declaration would change which value lands in which field. Each one falls back to the
        // matching constant when the attribute is unset.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.pl_round_image);

        mSideProgressColor = typedArray.getColor(0, SIDE_PROGRESS_COLOR);
        mSideUndoColor = typedArray.getColor(1, SIDE_UNDO_COLOR);
        mBgColor = typedArray.getColor(2, BG_COLOR);
        mProgress = typedArray.getInteger(4, PROGRESS);
        // Progress must be read before this line; the sweep is recomputed because the field
        // initializer ran with the default progress.
        mProgressRadian = (int)(mProgress * 3.6);
        mStartRadian = typedArray.getInteger(3, START_RADIAN);
        mLineWidth = typedArray.getDimensionPixelSize(5, LINE_WIDTH);
        mRectPadding = typedArray.getDimensionPixelSize(6, RECT_PADDING);
        // recycle hands the TypedArray back to the framework, so it must not be read after this.
        typedArray.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int w = getWidth();
        int h = getHeight();

        mBgRectf.set(0, 0, w, h);
        // The arc path is inset by the stroke width on every side, e.g. a 100px view with a 4px
        // line gives (4, 4, 96, 96).
        mProgressRectf.set(mBgRectf.left + mLineWidth,
                mBgRectf.top + mLineWidth,
                mBgRectf.right - mLineWidth,
                mBgRectf.bottom - mLineWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the spec's size for AT_MOST or EXACTLY, and the passed 0 for
        // UNSPECIFIED.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

        int childWidthSize = getMeasuredWidth();
        int childHeightSize = getMeasuredHeight();

        // If one side measured 0, the other side is used for both. Otherwise the smaller side
        // wins, so 200×120 becomes an exact 120×120, which draw relies on when it uses right / 2
        // as both centre and radius.
        if (childWidthSize == 0 || childHeightSize == 0) {
            int childSize = Math.max(childWidthSize, childHeightSize);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY);
            heightMeasureSpec = widthMeasureSpec;
        } else {
            int childSize = Math.min(childWidthSize, childHeightSize);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY);
            heightMeasureSpec = widthMeasureSpec;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        invalidate();
        super.setImageDrawable(drawable);
    }

    @Override
    public void draw(Canvas canvas) {
        // 边框内进度部分
        zonePaint.setColor(mSideProgressColor);
        zonePaint.setStyle(Paint.Style.STROKE);
        zonePaint.setStrokeWidth(mLineWidth);
        // Angles are in degrees, measured clockwise from three o'clock. The second arc starts
        // where this one ends, so together they cover 360°.
        canvas.drawArc(mProgressRectf, mStartRadian, mProgressRadian, false, zonePaint);

        // 边框内未进度部分
        zonePaint.setColor(mSideUndoColor);
        canvas.drawArc(mProgressRectf, mStartRadian + mProgressRadian, 360 - mProgressRadian, false, zonePaint);

        // 画头像部分
        canvas.saveLayer(mBgRectf, zonePaint, Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        // 底层背景边框
        zonePaint.setStyle(Paint.Style.FILL);
        zonePaint.setColor(mBgColor);//设置背景颜色
        // Filled disc of radius w/2 minus the line width, e.g. 46 for a 100px view with a 4px
        // line.
        canvas.drawCircle(mBgRectf.right / 2, mBgRectf.bottom / 2, mBgRectf.right / 2 - mLineWidth, zonePaint);

        // 头像
        canvas.saveLayer(mBgRectf, zonePaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawCircle(mBgRectf.right / 2, mBgRectf.bottom / 2, mBgRectf.right / 2 - mLineWidth - mRectPadding, zonePaint);
        // super.draw paints the image into a further layer. Restoring that layer blends it through
        // maskPaint's SRC_IN, keeping only the pixels that overlap the inner circle.
        canvas.saveLayer(mBgRectf, maskPaint, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        canvas.restore();

        // Pops the mask-shape layer, blending the clipped avatar onto the ring and background
        // already on the canvas.
        canvas.restore();
    }
}
