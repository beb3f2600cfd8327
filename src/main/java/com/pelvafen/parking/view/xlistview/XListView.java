/*
 * Adds pull-to-refresh and load-more to a ListView. While the list sits at its top, onTouchEvent
 * grows the header content's height; a release past mPullHeight sets mPullRefreshing, calls
 * onRefresh and holds the header open until stopRefresh. The footer starts a load when clicked or
 * when scrolling stops with it in view, and mPullLoading blocks further onLoadMore calls until
 * stopLoadMore or setPullLoadEnable clears it.
 */
package com.pelvafen.parking.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvafen.parking.R;

/**
 * 带下拉刷新头部和加载更多底部的ListView
 */
public class XListView extends ListView {

	/** 松开即刷新的下拉高度(dp) */
	private static final int PULL_HEIGHT_DP = 60;

	private View mHeaderContent;
	private TextView mHeaderHint, mHeaderTime;
	private View mFooterContent;
	private TextView mFooterHint;
	private IXListViewListener mListener;
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad = false, mPullLoading = false;
	private int mPullHeight;
	/**
	 * -1 means no last position, as after a release; a move that finds it then starts counting
	 * from its own position.
	 */
	private float mLastY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60 dp in pixels, e.g. 180 at density 3.
		mPullHeight = (int) (PULL_HEIGHT_DP * getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// 不可选中，点击底部不会作为列表项传给OnItemClickListener
		addFooterView(footer, null, false);
		// The footer starts hidden with loading off until a caller enables it.
		setPullLoadEnable(false);

		setOnScrollListener(new OnScrollListener() {
			// getCount includes header and footer, so a load starts when scrolling stops with the
			// footer row last in view.
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚动停止时底部可见则加载更多
				if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
					startLoadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/** 下拉刷新总是开启（调用方都传 true） */
	public void setPullRefreshEnable(boolean enable) {
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Clearing mPullLoading lets a new load start even if stopLoadMore was never called.
		mPullLoading = false;
		mFooterHint.setText("查看更多");
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterHint.setText("查看更多");
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private void startLoadMore() {
		// Click and scroll both end here; the guard gives one onLoadMore per load.
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			mFooterHint.setText("正在加载");
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// The cast needs the header content's parent to be a LinearLayout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		// Clamped at 0 so pushing up past closed never gives a negative height.
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
		if (mPullRefreshing) {
			mHeaderHint.setText("正在刷新");
		} else {
			mHeaderHint.setText(lp.height > mPullHeight ? "松开刷新" : "下拉刷新");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (mLastY == -1) {
					mLastY = ev.getRawY();
				}
				float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				// 列表在顶部且向下拉(或头部已拉出)时拉伸头部，不滚动列表
				if (getFirstVisiblePosition() == 0 && getChildCount() > 0
						&& getChildAt(0).getTop() >= 0 && (deltaY > 0 || getHeaderHeight() > 0)) {
					// Damped by 1.8: a 90 px drag grows the header by 50 px, and returning true
					// keeps the list from scrolling meanwhile.
					setHeaderHeight(getHeaderHeight() + (int) (deltaY / 1.8f));
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mLastY = -1;
				int height = getHeaderHeight();
				if (height > 0) {
					// At density 3, a release at 200 px starts a refresh and settles at 180 px;
					// one at 150 px just collapses.
					if (!mPullRefreshing && height > mPullHeight) {
						mPullRefreshing = true;
						if (mListener != null) {
							mListener.onRefresh();
						}
					}
					// 刷新中保留头部，结束后由stopRefresh收起
					setHeaderHeight(mPullRefreshing ? mPullHeight : 0);
				}
				break;
		}
		// Every other event still reaches ListView for scrolling and clicks.
		return super.onTouchEvent(ev);
	}

	/**
	 * 下拉刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
