/*
 * Shows a merchant's commodities in a pull-to-refresh list that is fetched page by page and can be
 * re-sorted from a popup menu. The merchant id comes from the launching intent, or from saved
 * state after recreation. onCreate builds the list, wires the title views and requests the first
 * page. Every request goes through one lazily created controller. Its callback replaces or appends
 * rows according to the shared page counter, then toggles load-more and the empty prompt. Picking
 * a sort option resets the page to 1 and refetches, and tapping a row opens the detail screen with
 * that commodity's id.
 */
package com.pelvafen.parking.activity.business;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseActivity;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.MerchantController;
import com.pelvafen.parking.entity.GetCommdityList;
import com.pelvafen.parking.util.FormatDataUtils;
import com.pelvafen.parking.util.ImageUtils;
import com.pelvafen.parking.util.TextUtil;
import com.pelvafen.parking.view.PopupCategory;
import com.pelvafen.parking.view.PromptView;
import com.pelvafen.parking.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Class name: GoodsListActivity
 * Description:商品列表信息
 */
public class GoodsListActivity extends BaseActivity {
    /**
     * Index of the sort option drawn as selected in the popup. It starts at 0, so the first option
     * is highlighted before the user picks anything.
     */
    private int mCurrentType = 0;
    /**
     * Page number sent with the next request. A value of 1 makes the response replace the list,
     * while higher values append. It is reset to 1 on refresh and on a new sort, and advanced by
     * the success callback.
     */
    private int mCurrentPage = 1;
    private XListView xListView;

    private GoodsAdapter mGoodsAdapter;
    /**
     * Backing list shared with the adapter, so changing it and calling notifyDataSetChanged
     * updates the rows.
     */
    private List<GetCommdityList.Commodity> mArrayList;

    /**
     * Kept so that a showing popup can be dismissed before a new one is built, and from the menu's
     * dismiss callback.
     */
    private PopupWindow mPopupWindow;

    private ImageView ivBack;
    private LinearLayout llGoodsType;
    private FrameLayout flGoodsList;
    private PromptView pv_prompt;

    private MerchantController mMerchantController;

    /**
     * Sort key sent with each request. It stays null until the user picks an option, so the first
     * load sends null.
     */
    private String mSortKey;

    /**
     * Serves both as the intent extra name and as the saved-state key for the merchant id.
     */
    public static final String ARGUMENT_MERCHANT_ID = "merchant_id";
    private String mMerchantId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the id is read from the intent. After recreation it is read from the
        // bundle written in onSaveInstanceState.
        if (savedInstanceState == null) {
            if (getIntent() != null) {
                mMerchantId = getIntent().getStringExtra(ARGUMENT_MERCHANT_ID);
            }
        } else {
            mMerchantId = savedInstanceState.getString(ARGUMENT_MERCHANT_ID);
        }
        setContentView(R.layout.activity_goods_list);
        // initGridView and init must run before the fetch, because the fetch callback uses
        // xListView, mArrayList, mGoodsAdapter and pv_prompt.
        initGridView();
        init();
        getCommodityList(mMerchantId, mSortKey);

    }

    @Override
    protected void onDestroy() {
        // Cancels the controller's outstanding tasks before the activity is torn down.
        if (mMerchantController != null) {
            mMerchantController.cancelAllTasks();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARGUMENT_MERCHANT_ID, mMerchantId);
    }

    private void init() {
        flGoodsList = (FrameLayout) findViewById(R.id.fl_goods_list);
        llGoodsType = (LinearLayout) findViewById(R.id.ll_goods_type);
        pv_prompt = (PromptView) findViewById(R.id.pv_prompt);
        llGoodsType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current index so the matching option is drawn selected. The title bar
                // is the anchor that positions the popup.
                showPopupType(findViewById(R.id.rl_goods_list_title), getResources().getStringArray(R.array.commodity_sort_value), getResources().getStringArray(R.array.commodity_sort_key), getResources().getStringArray(R.array.commodity_sort_icon), mCurrentType);
            }
        });
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initGridView() {
        xListView = (XListView) findViewById(R.id.xlv_goods_list);
        mArrayList = new ArrayList<>();
        mGoodsAdapter = new GoodsAdapter(this, mArrayList);
        xListView.setAdapter(mGoodsAdapter);

        // Load-more starts disabled and is enabled only after a response reports more pages.
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(true);

        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The click position counts XListView header views, so they are subtracted. With
                // one header, tapping the first commodity gives position 1 and adapter index 0.
                GetCommdityList.Commodity entity = mGoodsAdapter.getItem(position - xListView.getHeaderViewsCount());
                Bundle bundle = new Bundle();
                bundle.putString("commodity_id", entity.getSpbh());
                startOtherActivity(GoodsDetailActivity.class, bundle);

            }
        });
        xListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1 so the callback clears the list. Load-more keeps
                // the page number set by the last success.
                mCurrentPage = 1;
                getCommodityList(mMerchantId, mSortKey);
            }

            @Override
            public void onLoadMore() {
                getCommodityList(mMerchantId, mSortKey);
            }
        });
    }

    private void showPopupType(View parent, String[] category, String[] keys, String[] icon, int current) {
        // The label, key and icon arrays are matched by index. If the label and key counts differ,
        // a toast is shown and no popup opens.
        if (category.length != keys.length) {
            Toast.makeText(this, "请核对数据", Toast.LENGTH_SHORT).show();
        } else {
            ArrayList<PopupCategory.CategoryItem> list = new ArrayList<>();
            PopupCategory.CategoryItem item;
            int size = category.length;
            for (int i = 0; i < size; i++) {
                item = new PopupCategory.CategoryItem();
                item.setValue(category[i]);
                item.setKey(keys[i]);
                item.setId(i);

                int id;
                // The icon name is a base name plus a suffix chosen by selection state. For
                // example, base "x" at the current index becomes "x_select", and at any other
                // index "x_unselect".
                String ic = icon[i];

                if (i == current) {
                    item.setSelect(true);
                    ic += "_select";
                } else {
                    ic += "_unselect";
                }

                // Icon resource is looked up by name from the configured icon prefix
                try {
                    // Reflection reads the static int field of that name on R.mipmap. A missing
                    // name throws NoSuchFieldException, which is logged, and the item is added
                    // without an icon.
                    id = (Integer) R.mipmap.class.getDeclaredField(ic).get(null);
                    if (id > 0) {
                        item.setIcon(id);
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                list.add(item);
            }

            // The anchor's top position in the window and its measured height place the popup. The
            // window opens at the anchor's top, and the menu's top margin pushes it down by the
            // anchor's height.
            int[] location = new int[2];
            parent.getLocationInWindow(location);
            int p_h = parent.getMeasuredHeight();
            int p_w = parent.getMeasuredWidth();

            View contentView = LayoutInflater.from(this).inflate(R.layout.popup_category, null);

            PopupCategory popupMenu = (PopupCategory) contentView.findViewById(R.id.pc_category);
            popupMenu.setVisibility(View.VISIBLE);
            popupMenu.setData(parent, list, R.layout.popup_category_txt, R.layout.popup_category_select_txt, R.layout.popup_search_line);
            popupMenu.setIOnClickListener(new PopupCategory.IOnClickListener() {
                @Override
                public void onClick(View view, PopupCategory.CategoryItem selectedItem) {
                    // Records the chosen index and key, then reloads from page 1 so the new order
                    // replaces the old rows.
                    mCurrentType = selectedItem.getId();
                    mSortKey = selectedItem.getKey();
                    mCurrentPage = 1;
                    getCommodityList(mMerchantId, mSortKey);
                }
            });
            popupMenu.setIOnDismissListener(new PopupCategory.IOnDismissListener() {
                @Override
                public void onDismiss() {
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = p_h;
            popupMenu.setLayoutParams(params);

            // Dismisses any popup that is still showing before the field is overwritten by a new
            // window.
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            // The height is the display height minus the anchor's top. With a 1920 px display and
            // the anchor at y=200, the popup is 1720 px tall and reaches the bottom of the screen.
            // Passing true makes the window focusable.
            mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, getWindowManager().getDefaultDisplay().getHeight() - location[1], true);
            // A non-null background lets the PopupWindow close on an outside touch or back press
            // on older platform versions.
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setAnimationStyle(R.style.popup_parking_anim);
            mPopupWindow.update();
            mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, location[1]);
        }
    }

    private void getCommodityList(String merchantId, String orderType) {
        // Created once and reused, so onDestroy can cancel the tasks it started.
        if (mMerchantController == null) {
            mMerchantController = new MerchantController();
        }
        mMerchantController.getCommdityList(new BaseController.CommonUpdateViewAsyncCallback<GetCommdityList>() {
            @Override
            public void onPostExecute(GetCommdityList getCommdityList) {
                // Results for page 1 replace the list, and later pages are appended.
                if (mCurrentPage == 1) {
                    mArrayList.clear();
                }
                mArrayList.addAll(getCommdityList.getList());
                mGoodsAdapter.notifyDataSetChanged();
                refreshSuccessCallback();
                // When pageCurrent is below totalPage, load-more is enabled and the next page is
                // set. For example, page 2 of 5 makes the next request ask for page 3. On the last
                // page, load-more is disabled and mCurrentPage keeps its value.
                if (getCommdityList.getPageCurrent() < getCommdityList.getTotalPage()) {
                    xListView.setPullLoadEnable(true);
                    mCurrentPage = getCommdityList.getPageCurrent() + 1;
                } else {
                    xListView.setPullLoadEnable(false);
                }
                // The empty prompt shows whenever the list is empty after either a success or a
                // failure.
                if (mArrayList.isEmpty()) {
                    pv_prompt.setVisibility(View.VISIBLE);
                } else {
                    pv_prompt.setVisibility(View.GONE);
                }
            }

            @Override
            public void onException(Exception ie) {
                // A failure leaves the rows and mCurrentPage unchanged, so a later refresh or
                // load-more requests the same page again.
                refreshFailCallback();
                ie.printStackTrace();
                showErrorToast(ie);
                if (mArrayList.isEmpty()) {
                    pv_prompt.setVisibility(View.VISIBLE);
                } else {
                    pv_prompt.setVisibility(View.GONE);
                }
            }
        }, merchantId, orderType, String.valueOf(mCurrentPage));
    }

    public void refreshSuccessCallback() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
        // Stamps the header with the local time of the last successful load, in month-day
        // hour:minute form.
        xListView.setRefreshTime(FormatDataUtils.timeLongToString("MM-dd HH:mm", System.currentTimeMillis()));
    }

    public void refreshFailCallback() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
        // After a failure, load-more stays disabled until a later success turns it back on.
        xListView.setPullLoadEnable(false);
    }

    /**
     * 数据适配器
     *
     */
    class GoodsAdapter extends ArrayAdapter<GetCommdityList.Commodity> {

        public GoodsAdapter(Context context, List<GetCommdityList.Commodity> objects) {
            // Resource id 0 is passed because getView inflates its own row layout rather than
            // using ArrayAdapter's default.
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses recycled row views. The ViewHolder stored in the tag avoids repeating
            // findViewById for every row.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_selling_goods, null);
                holder = new ViewHolder();
                holder.ivGoods = (ImageView) convertView.findViewById(R.id.iv_selling_goods);
                holder.iv_coupon = (ImageView) convertView.findViewById(R.id.iv_coupon);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvGoodsDescribe = (TextView) convertView.findViewById(R.id.tv_goods_describe);
                holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
                holder.tv_already_sell = (TextView) convertView.findViewById(R.id.tv_already_sell);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            GetCommdityList.Commodity entity = getItem(position);
            ImageUtils.showImage(entity.getSptp(), holder.ivGoods);

            // Only the exact string "1" shows the coupon badge. Any other value, including null,
            // hides it, which also resets recycled rows.
            if ("1".equals(entity.getSfyh())) {
                holder.iv_coupon.setVisibility(View.VISIBLE);
            } else {
                holder.iv_coupon.setVisibility(View.GONE);
            }

            // The price string is parsed with Float.valueOf and passed as the format argument of
            // the price resource.
            holder.tvPrice.setText(getResources().getString(R.string.price, Float.valueOf(entity.getSpjg())));
            holder.tv_name.setText(entity.getSpmc());
            holder.tvGoodsDescribe.setText(TextUtil.formatXFLX(entity.getXflx()));
            holder.tv_already_sell.setText(getString(R.string.order_already_sell, entity.getXsl()));

            return convertView;
        }

        class ViewHolder {
            ImageView ivGoods;
            ImageView iv_coupon;
            TextView tv_name;
            TextView tvGoodsDescribe;
            TextView tvPrice;
            TextView tv_already_sell;
        }
    }

}
