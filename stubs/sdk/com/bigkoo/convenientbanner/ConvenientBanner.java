// Replacement for the ConvenientBanner library (paging picture banner): ViewPager of holder pages plus dots.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.List;

/**
 * A ViewPager fills the layout and a row of dots sits at its bottom. setPages builds each page
 * from a fresh holder, and every page change redraws the dots from the item list and the current
 * page. Pages do not wrap around here, whereas the library loops them by default.
 */
public class ConvenientBanner<T> extends RelativeLayout {

	public enum PageIndicatorAlign {
		CENTER_HORIZONTAL
	}

	private final ViewPager mPager;
	private final LinearLayout mIndicator;
	private List<T> mDatas;
	private int[] mIndicatorIds;
	private OnItemClickListener mOnItemClickListener;

	public ConvenientBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPager = new ViewPager(context);
		addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mIndicator = new LinearLayout(context);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_BOTTOM);
		int margin = (int) (10 * getResources().getDisplayMetrics().density);
		params.setMargins(margin, margin, margin, margin);
		addView(mIndicator, params);
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateIndicator();
			}
		});
	}

	/** one page per item: createView from a new holder, then UpdateUI with the page's position and item */
	public ConvenientBanner setPages(final CBViewHolderCreator holderCreator, List<T> datas) {
		mDatas = datas;
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mDatas.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			@SuppressWarnings("unchecked")
			public Object instantiateItem(ViewGroup container, final int position) {
				Holder<T> holder = (Holder<T>) holderCreator.createHolder();
				View view = holder.createView(getContext());
				holder.UpdateUI(getContext(), position, mDatas.get(position));
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnItemClickListener != null) {
							mOnItemClickListener.onItemClick(position);
						}
					}
				});
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		updateIndicator();
		return this;
	}

	/** the dot images: [0] for the other pages, [1] for the current one */
	public ConvenientBanner setPageIndicator(int[] pageIndicatorId) {
		mIndicatorIds = pageIndicatorId;
		updateIndicator();
		return this;
	}

	public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
		LayoutParams params = (LayoutParams) mIndicator.getLayoutParams();
		params.addRule(CENTER_HORIZONTAL);
		mIndicator.setLayoutParams(params);
		return this;
	}

	public ConvenientBanner setOnItemClickListener(OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
		return this;
	}

	private void updateIndicator() {
		mIndicator.removeAllViews();
		if (mIndicatorIds == null) {
			return;
		}
		for (int i = 0; i < mDatas.size(); i++) {
			ImageView dot = new ImageView(getContext());
			dot.setImageResource(mIndicatorIds[i == mPager.getCurrentItem() ? 1 : 0]);
			dot.setPadding(5, 0, 5, 0);
			mIndicator.addView(dot);
		}
	}
}
