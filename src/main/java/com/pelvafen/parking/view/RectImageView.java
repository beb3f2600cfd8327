/*
 * Measures as a square whose side is one fifth of the screen width less two paddings, with that
 * padding on all sides. The parent's measure specs are ignored.
 */
package com.pelvafen.parking.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelvafen.parking.R;

/**      
 *       
 * 类描述：正方形的ImageView    
 *
 */
public class RectImageView extends ImageView {
    /**
     * Replaced in init from the display metrics before any measure pass.
     */
    private int width = 800;
    private int itemWidth = (width / 5);
    private int padding = getResources().getDimensionPixelSize(R.dimen.padding_5);

    public RectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public RectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RectImageView(Context context) {
        super(context);
        init();
    }

    private void init() {
        width = getResources().getDisplayMetrics().widthPixels;
        // E.g. a 1080 px screen with padding_5 at 10 px gives (1080 - 20) / 5 = 212 px.
        itemWidth = (width - padding * 2) / 5;
        setPadding(padding, padding, padding, padding);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both dimensions are forced EXACTLY to itemWidth, so wrap_content or match_parent in XML
        // has no effect on the size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY));
    }
}
