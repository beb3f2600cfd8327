/*
 * Hosts three order-list tabs (all, unpaid, finished) in a ViewPager joined to a TabLayout, plus a
 * title-bar popup for choosing the sort order. The adapter creates each tab's fragment on first
 * request and caches it in fragmentLists by page position; update and resetSortType walk that
 * cache to refresh or re-sort every created fragment. An UPDATE_ORDER_LIST_ACTION broadcast and a
 * successful cancellation both end in update. mSortKey holds the chosen sort key and the adapter
 * applies it to fragments created later, so new tabs match the tabs already shown.
 */
package com.pelvafen.parking.activity.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseFragmentActivity;
import com.pelvafen.parking.activity.mine.fragment.ItemOrderListFragment;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.config.Constants;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.OrdersController;
import com.pelvafen.parking.entity.CancleOrder;
import com.pelvafen.parking.entity.Login;
import com.pelvafen.parking.view.PopupCategory;
import com.pelvafen.parking.view.PublicTitleView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class OrdersActivity extends BaseFragmentActivity implements View.OnClickListener {
	public static final String UPDATE_ORDER_LIST_ACTION = "com.pelvafen.parking.activity.mine.UPDATE_ORDER_LIST_ACTION";
	/**
	 * The order of these titles fixes the page positions that getItem maps to order types, and its
	 * size is the page count.
	 */
	private List<String> titleLists = new ArrayList<>();//Tab Title
	/**
	 * Keys are page positions 0 to 2, filled only by the adapter's getItem.
	 */
	private SparseArray<Fragment> fragmentLists;//Fragments
	private FrameLayout flUnpay;
	private TextView tvUnpayNum;
	private TabLayout mTabLayout;
	private ViewPager mViewPager;
	private MyFragmentPagerAdapter mAdapter;
	private PublicTitleView ptvOrders;

	/**
	 * Index of the chosen sort row; it becomes the popup's highlighted row the next time it opens.
	 */
	private int mCurrentType = 0;//当前选中的排序类型的下标
	/**
	 * Empty until the user picks a sort row; the fragments receive it as is.
	 */
	private String mSortKey = "";
	private PopupWindow mPopupWindow;
	private OrdersController controller;
	private String token;
	private Login login;

	private BroadcastReceiver updateOrderList = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(UPDATE_ORDER_LIST_ACTION.equals(intent.getAction())){
				update();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orders);
		//注册广播，监听订单列表更新消息
		IntentFilter filter = new IntentFilter();
		filter.addAction(UPDATE_ORDER_LIST_ACTION);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(updateOrderList, filter);

		// The user is read once, so cancleOrder uses the token present at creation.
		login = AppConfig.readUser();
		init();
	}

	public void update(){
		// get(i) looks up key i, not the i-th stored entry; keys are page positions, and the null
		// check skips positions whose fragment has not been created.
		int n = fragmentLists.size();
		for (int i = 0; i < n; i++) {
			if (fragmentLists.get(i) != null) {
				ItemOrderListFragment fragment = (ItemOrderListFragment) fragmentLists.get(i);
				if (fragment != null) {
					fragment.refresh();
				}
			}
		}
	}
	
	
	/**
	 * 更换排序类型
	 */
	public void resetSortType(){
		int n = fragmentLists.size();
		for (int i = 0; i < n; i++) {
			if (fragmentLists.get(i) != null) {
				ItemOrderListFragment fragment = (ItemOrderListFragment) fragmentLists.get(i);
				// A detached fragment keeps the key too, and loads with it when it is shown again.
				if (fragment != null) {
					// The key is pushed to each created fragment; fragments created afterwards get
					// it from getItem instead.
					fragment.setSortType(mSortKey);
				}
			}
		}
	}
	
	/**
	 * 初始化控件
	 */
	public void init(){
		flUnpay = (FrameLayout) findViewById(R.id.fl_unpay);
		tvUnpayNum = (TextView) findViewById(R.id.tv_unpay_num);
		ptvOrders = (PublicTitleView) findViewById(R.id.ptv_orders);
		ptvOrders.setTitleDrawablesBounds(0, 0, R.mipmap.icon_down_triangle, 0);
		ptvOrders.setTitleOnClickListener(this);
		ptvOrders.setLeftOnClickListener(this);
		initViewPager();
	}

	private void initViewPager() {
		titleLists.add("全部");
		titleLists.add("未付款");
		titleLists.add("已完成");

		//Fragments and ViewPager
		fragmentLists = new SparseArray<Fragment>(titleLists.size());//ViewPager存储的内容和初始化
		mTabLayout = (TabLayout) findViewById(R.id.tl_orders);
		mViewPager = (ViewPager) findViewById(R.id.vp_orders);

		//bind固定模式滑动
		mTabLayout.setTabMode(TabLayout.MODE_FIXED);//居中显示
		// setupWithViewPager below rebuilds the tabs from the adapter's page titles, which come
		// from the same titleLists.
		mTabLayout.addTab(mTabLayout.newTab().setText(titleLists.get(0)));
		mTabLayout.addTab(mTabLayout.newTab().setText(titleLists.get(1)));
		mTabLayout.addTab(mTabLayout.newTab().setText(titleLists.get(2)));

		//viewpager加载adapter
		mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);

		//bind
		mTabLayout.setupWithViewPager(mViewPager);
		mTabLayout.setTabsFromPagerAdapter(mAdapter);//给Tabs加上适配器
	}

	/**
	 * 显示弹出框
	 * @param strValueArr  分类显示内容
	 * @param strKeyArr    key
	 * @param iconNameArr  icon名字
	 * @param iCurrentPos  当前位置
	 */
	private void showPopupType(final View parent,
							   String[] strValueArr,
							   String[] strKeyArr,
							   String[] iconNameArr,
							   int iCurrentPos) {
		// All three arrays describe the same rows by index, so unequal lengths show a toast and no
		// popup.
		if(strValueArr.length!= strKeyArr.length ||
				strValueArr.length!= iconNameArr.length){
			Toast.makeText(this, "请核对数据", Toast.LENGTH_SHORT).show();
			return;
		}
		final ArrayList<PopupCategory.CategoryItem> list = new ArrayList<>();
		for (int i = 0, N = strValueArr.length; i < N; i++) {
			PopupCategory.CategoryItem categoryItem = new PopupCategory.CategoryItem();
			categoryItem.setValue(strValueArr[i]);
			categoryItem.setKey(strKeyArr[i]);
			// The row id is its index, which becomes mCurrentType when the row is chosen.
			categoryItem.setId(i);

			int iResId = 0;
			String strIconName = iconNameArr[i];
			if (i == iCurrentPos) {
				categoryItem.setSelect(true);
				// For an icon name N, the current row uses N_select and every other row uses
				// N_unselect.
				strIconName += "_select";
			}else{
				strIconName += "_unselect";
			}
			try {
				// The resource id is found by reflecting on the generated mipmap class; if the
				// name is missing, the trace is printed and the row is still added, only without
				// an icon.
				Field field = R.mipmap.class.getDeclaredField(strIconName);
				iResId = field.getInt(null);
				if(iResId >0){
					categoryItem.setIcon(iResId);
				}
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			list.add(categoryItem);
		}

		int[] location = new int[2];
		// Only the y coordinate is used: it sets both the popup's height and its top.
		parent.getLocationInWindow(location);// 控件显示的起始点, x y
		// 控件的偏移
		int parent_y = parent.getMeasuredHeight();
		int parent_x = parent.getMeasuredWidth();

		View contentView = LayoutInflater.from(this).inflate(R.layout.popup_category, null);
		PopupCategory popupMenu = (PopupCategory) contentView.findViewById(R.id.pc_category);
		popupMenu.setVisibility(View.VISIBLE);

		popupMenu.setData(parent, list, R.layout.popup_category_txt, R.layout.popup_category_select_txt, R.layout.popup_search_line);
		popupMenu.setIOnClickListener(new PopupCategory.IOnClickListener() {
			@Override
			public void onClick(View v, PopupCategory.CategoryItem item) {
				// Choosing a row records its index and key, shows its text as the title, and
				// re-sorts every created tab.
				mCurrentType = item.getId();
				mSortKey = item.getKey();
				ptvOrders.setTitleTxt(item.getValue());
				resetSortType();
			}
		});

		popupMenu.setIOnDismissListener(new PopupCategory.IOnDismissListener() {
			@Override
			public void onDismiss() {
				// The menu's own dismiss request closes the window that holds it.
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
			}
		});

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = parent_y;// 不覆盖parent
		popupMenu.setLayoutParams(params);

		// The window that is showing is closed before a new one is built, so one popup at most is
		// visible.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}

		// The last argument makes the window focusable, so it takes touch and key input while
		// shown.
		mPopupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, getWindowManager().getDefaultDisplay().getHeight() - location[1], true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setAnimationStyle(R.style.popup_parking_anim);
		mPopupWindow.update();

		mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, location[1]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.title:
				showPopupType(ptvOrders
						, this.getResources().getStringArray(R.array.order_sort_value)
						, this.getResources().getStringArray(R.array.order_sort_key)
						, this.getResources().getStringArray(R.array.order_sort_icon)
						, mCurrentType);
				break;
			case R.id.left_fl:
				finish();
				break;
		}
	}
	
	/**
	 * Nothing happens without a stored user; on success every created tab reloads, and failures go
	 * to the base class's error toast.
	 */
	public void cancleOrder(String orderId){
		if(login != null){
			token = login.getToken();
			if(controller == null){
				controller = new OrdersController();
			}
			controller.cancleOrder(new BaseController.CommonUpdateViewAsyncCallback<CancleOrder>() {
				@Override
				public void onPostExecute(CancleOrder cancleOrder) {
					update();
				}

				@Override
				public void onException(Exception ie) {
					showErrorToast(ie);
				}
			}, token, orderId);
		}
	}
	
	
	public void setUnpayNum(String unpayNum){
		tvUnpayNum.setText(unpayNum);
		// Only the exact text "0" hides the badge; any other value, an empty string included,
		// shows it.
		flUnpay.setVisibility("0".equals(unpayNum) ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		if(updateOrderList != null){
			unregisterReceiver(updateOrderList);
		}
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
		super.onDestroy();
		// Removes the app-private file named ordersList; this happens on every destroy of the
		// screen.
		deleteFile("ordersList");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	//ViewPager适配器
	class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public int getCount() {
			return titleLists.size(); //返回Count数量
		}
		@Override
		public Fragment getItem(int position) {
			// A cached fragment is returned as is; otherwise one is made for the order type of
			// that position, given the current sort key, and cached so update and resetSortType
			// can reach it.
			Fragment fragment = fragmentLists.get(position);
			if (fragment == null) {
				switch (position) {
					case 0:
						fragment = ItemOrderListFragment.newInstance(Constants.ORDER_TYPE_ALL);
						break;
					case 1:
						fragment = ItemOrderListFragment.newInstance(Constants.ORDER_TYPE_UNPAY);
						break;
					case 2:
						fragment = ItemOrderListFragment.newInstance(Constants.ORDER_TYPE_FINISHED);
						break;
				}
				((ItemOrderListFragment) fragment).setSortType(mSortKey);
				fragmentLists.put(position, fragment);
			}
			return fragment;
		}
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return titleLists.get(position); //返回Title
		}
	}
}
