/*
 * Renders a dropdown of CategoryItem rows inside a scroll area that sits over a tappable
 * background, for sort or filter menus. setData rebuilds the rows: each item gets a TextView
 * inflated from the normal or selected layout, with separator views in between. A row click
 * reports its item to the IOnClickListener and then runs hide. Hiding only notifies
 * IOnDismissListener and never changes this view's visibility, so the owner must act on that
 * callback. onMeasure caps the scroll area at 70 percent of this view's measured height.
 */
package com.pelvafen.parking.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvafen.parking.R;

import java.util.List;

/**
 * 分类弹出下拉菜单（可用于排序分类筛选）
 */
@SuppressWarnings("deprecation")
public class PopupCategory extends FrameLayout implements View.OnClickListener {
    /**
     * Background area; a tap on it calls hide through onClick.
     */
    View popup_menu_bg = null;
    /**
     * Container that setData makes visible.
     */
    LinearLayout ll_content_parent = null;
    LinearLayout content = null;
    ScrollView scroll = null;

    /**
     * One LayoutParams object, reused for every row: full width, height wrapped.
     */
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Separator height of one_dp; getContext already works here because field initializers run
     * after the FrameLayout constructor returns.
     */
    LinearLayout.LayoutParams line_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getContext().getResources().getDimensionPixelSize(R.dimen.one_dp));
    private IOnClickListener mOnClickListener = null;
    private IOnDismissListener mOnDismissListener = null;

    public PopupCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PopupCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PopupCategory(Context context) {
        super(context);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Re-measures the scroll at min(its natural height, 70% of this view), e.g. 1000 px tall
        // with a 900 px list gives 700, with a 400 px list gives 400; multiplying before dividing
        // keeps integer precision.
        int height = MeasureSpec.makeMeasureSpec(
                Math.min(scroll.getMeasuredHeight(), (getMeasuredHeight() * 70 / 100)),
                MeasureSpec.EXACTLY);
        // Only the scroll view's measured size changes; this view's own measured size stays as
        // super.onMeasure set it.
        scroll.measure(widthMeasureSpec, height);
    }

    private void init() {
        // Sets default params for this view; a parent that adds it with its own params replaces
        // them.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Inflates with this as parent and attaches the children, so the findViewById calls below
        // can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.popup_category_layout, this);
        popup_menu_bg = findViewById(R.id.popup_bg);
        popup_menu_bg.setOnClickListener(this);
        scroll = (ScrollView) findViewById(R.id.scroll);
        content = (LinearLayout) findViewById(R.id.content);
        ll_content_parent = (LinearLayout) findViewById(R.id.ll_content_parent);
    }

    public void setMenuBackageColor(int color) {
        popup_menu_bg.setBackgroundColor(color);
    }

    public void setContentBackageResource(int drawable) {
        scroll.setBackgroundResource(drawable);
    }

    public void setData(View v, final List<? extends CategoryItem> list) {
        // Uses the default text layout for rows; the shorter overloads fill in defaults down to
        // the five-argument version.
        setData(v, list, R.layout.popup_category_txt);
    }

    public void setData(View v, final List<? extends CategoryItem> list, int layout) {
        setData(v, list, layout, R.layout.popup_category_line);
    }

    public void setData(View v, final List<? extends CategoryItem> list, int layout, int line) {
        // Passing layout as the selected layout too means isSelect changes nothing visible through
        // this overload.
        setData(v, list, layout, layout, line);
    }

    public void setData(View v, final List<? extends CategoryItem> list, int layout, int select, int line) {
        ll_content_parent.setVisibility(VISIBLE);
        // Clearing first makes repeat calls replace the rows rather than append; an empty list
        // leaves the container visible but empty.
        content.removeAllViews();
        final int size = list.size();
        for (int i = 0; i < size; i++) {
            final CategoryItem itemBean = list.get(i);
            // The chosen layout's root must be a TextView for this cast to succeed; selected items
            // use the select layout.
            final TextView txt = (TextView) LayoutInflater.from(getContext()).inflate(itemBean.isSelect ? select : layout, null);
            // icon defaults to -1, so only a positive drawable resource id sets the left drawable;
            // the existing top, right and bottom drawables are kept.
            if (itemBean.getIcon() > 0) {
                Drawable[] drawables = txt.getCompoundDrawables();
                if(drawables == null) {
                    drawables = new Drawable[4];
                }
                drawables[0] = getResources().getDrawable(itemBean.getIcon());
                txt.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
            }
            txt.setText(itemBean.getValue());
            // color holds a color resource id, not an ARGB value; the default -1 leaves the
            // layout's text color.
            if (itemBean.getColor() > 0) {
                txt.setTextColor(getResources().getColor(itemBean.getColor()));
            }
            txt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(v, itemBean);
                    }
                    // hide runs even with no click listener set, and always after the item
                    // callback.
                    hide();
                }
            });
            content.addView(txt, params);
            // Separators go only between rows: three items give three rows and two lines.
            if (i < size - 1) {
                View view = LayoutInflater.from(getContext()).inflate(line, null);
                content.addView(view, line_params);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the background id is handled; row clicks have their own listeners.
        switch (v.getId()) {
            case R.id.popup_bg:
                hide();
                break;
        }
    }

    /**
     * Only notifies the listener; with none set, nothing visible happens.
     */
    private void hide() {
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
    }


    public void setIOnClickListener(IOnClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }

    public void setIOnDismissListener(IOnDismissListener mOnDismissListener) {
        this.mOnDismissListener = mOnDismissListener;
    }

    public interface IOnClickListener {
        public void onClick(View v, CategoryItem itemBean);
    }


    public interface IOnDismissListener {
        public void onDismiss();
    }

    /**
     * Holds one menu row's data; color and icon are resource ids with -1 meaning none, and
     * isSelect picks the selected layout in setData.
     */
    public static class CategoryItem {
        private String key;
        private String value;
        private int id;
        private int color = -1;
        private int icon = -1;
        private boolean isSelect = false;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean isSelect) {
            this.isSelect = isSelect;
        }
    }
}
