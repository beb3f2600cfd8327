/*
 * Shows a pull-to-refresh, paged list of car-wash merchants for one area and pair of coordinates,
 * with each merchant's commodities listed inline under it. The area and coordinates come from the
 * arguments or the saved state, and setArea can replace them. Each refresh resets the page to 1
 * and calls getCarWashList, whose callback fills mArrayList, the list that CarWashAdapter renders,
 * and advances mCurrentPage for load-more. Row taps open merchant, photo and commodity screens.
 * The merchant and commodity screens are started with REQUEST_UPDATE, so an OK result from them
 * reloads the list.
 */
package com.pelvafen.parking.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.CarWashActivity;
import com.pelvafen.parking.activity.base.BaseFragment;
import com.pelvafen.parking.activity.business.BusinessDetailsActivity;
import com.pelvafen.parking.activity.business.GoodsDetailActivity;
import com.pelvafen.parking.activity.business.StorePhotosActivity;
import com.pelvafen.parking.activity.business.SubmitOrderActivity;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.MerchantController;
import com.pelvafen.parking.controller.OrdersController;
import com.pelvafen.parking.entity.CommodityEntity;
import com.pelvafen.parking.entity.GetCarWashList;
import com.pelvafen.parking.entity.MerchantEntity;
import com.pelvafen.parking.util.FormatDataUtils;
import com.pelvafen.parking.util.ImageUtils;
import com.pelvafen.parking.util.TextUtil;
import com.pelvafen.parking.view.PromptView;
import com.pelvafen.parking.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 洗车列表
 */

public class CarWashItemFragment extends BaseFragment {
    /**
     * Request codes handled in onActivityResult; REQUEST_UPDATE is 20101. An OK result for
     * REQUEST_LOGIN that carries data leads to createOrders.
     */
    private static final int REQUEST_LOGIN = 20100;
    private static final int REQUEST_UPDATE = REQUEST_LOGIN + 1;

    /**
     * 切换区域
     */
    private static final String ARGUMENT_AREA = "area";
    /**
     * The same keys are used in the arguments bundle, in the saved instance state and by setArea,
     * so the three stay interchangeable.
     */
    private static final String ARGUMENT_LAT = "lat";
    private static final String ARGUMENT_LON = "lon";

    /**
     * mArea may stay null when no arguments were given; getCarWashList then sends a fixed default
     * area string instead. mLat and mLon stay 0.0 in that case.
     */
    private String mArea;
    private double mLat;
    private double mLon;

    private XListView xListView;
    private PromptView pv_prompt;
    private ArrayList<MerchantEntity> mArrayList;
    private CarWashAdapter mCarWashAdapter;
    private MerchantController merchantController;
    private OrdersController orderController;

    /**
     * The next page to request, starting at 1. Only a successful response that reports more pages
     * moves it forward.
     */
    private int mCurrentPage = 1;

    public CarWashItemFragment() {
    }

    /**
     * setArea calls getArguments() without a null check, so instances are expected to come from
     * here, where the arguments bundle is always set.
     */
    public static CarWashItemFragment newInstance(String area, double lat, double lon) {
        CarWashItemFragment fragment = new CarWashItemFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT_AREA, area);
        bundle.putDouble(ARGUMENT_LAT, lat);
        bundle.putDouble(ARGUMENT_LON, lon);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root layout's XML layout params are not applied against the
        // container.
        return inflater.inflate(R.layout.fragment_carwash_item, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A saved state is read in preference to the arguments. setArea writes the same values to
        // both, so after a re-creation either source holds the latest area.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                mArea = getArguments().getString(ARGUMENT_AREA);
                mLat = getArguments().getDouble(ARGUMENT_LAT);
                mLon = getArguments().getDouble(ARGUMENT_LON);
            }
        } else {
            mArea = savedInstanceState.getString(ARGUMENT_AREA);
            mLat = savedInstanceState.getDouble(ARGUMENT_LAT);
            mLon = savedInstanceState.getDouble(ARGUMENT_LON);
        }

        // init must run before the first load, because the response callbacks use xListView,
        // pv_prompt and the adapter that it binds.
        init(getView());

        mCurrentPage = 1;
        getCarWashList();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the keys onActivityCreated reads back on re-creation.
        outState.putString(ARGUMENT_AREA, mArea);
        outState.putDouble(ARGUMENT_LAT, mLat);
        outState.putDouble(ARGUMENT_LON, mLon);
    }

    private void init(View view) {
        xListView = (XListView) view.findViewById(R.id.list);
        pv_prompt = (PromptView) view.findViewById(R.id.pv_prompt);

        mArrayList = new ArrayList<MerchantEntity>();
        mCarWashAdapter = new CarWashAdapter(getActivity(), mArrayList);

        // Load-more stays off until a response shows there is a page beyond the current one.
        xListView.setPullLoadEnable(false);
        xListView.setAdapter(mCarWashAdapter);
        xListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refresh();
            }

            @Override
            public void onLoadMore() {
                // No reset happens here; mCurrentPage was already advanced by the previous
                // successful response.
                getCarWashList();
            }
        });
    }

    /**
     * 下拉刷新
     */
    public void refresh() {
        mCurrentPage = 1;
        getCarWashList();
    }

    /**
     * A later fix: the page lists this area from these coordinates again, from page 1. The
     * arguments keep them for a page whose view is built anew.
     */
    public void setArea(String area, double lat, double lon) {
        // Assumes the arguments bundle exists, which newInstance guarantees.
        getArguments().putString(ARGUMENT_AREA, area);
        getArguments().putDouble(ARGUMENT_LAT, lat);
        getArguments().putDouble(ARGUMENT_LON, lon);
        mArea = area;
        mLat = lat;
        mLon = lon;
        // Without a view, init has not bound the list yet, so the load is left to
        // onActivityCreated, which reads the updated values.
        if (getView() != null) {
            refresh();
        }
    }

    /**
     * 拉到数据
     */
    public void refreshSuccessCallback() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
        // Stamps the pull header with the current time, formatted as month-day hour:minute.
        xListView.setRefreshTime(FormatDataUtils.timeLongToString("MM-dd HH:mm", System.currentTimeMillis()));
    }

    /**
     * 没有拉到数据
     */
    public void refreshFailCallback() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
        // After a failure load-more is switched off and mCurrentPage is left unchanged, so only a
        // pull-to-refresh or setArea starts loading again.
        xListView.setPullLoadEnable(false);
    }

    private void getCarWashList() {
        // The controller is created lazily on the first load and reused for every later page.
        if (merchantController == null) {
            merchantController = new MerchantController();
        }

        BaseController.CommonUpdateViewAsyncCallback<GetCarWashList> callback = new BaseController.CommonUpdateViewAsyncCallback<GetCarWashList>() {
            @Override
            public void onPostExecute(GetCarWashList carWashList) {
                // Page 1 means a fresh load from newInstance arguments, a new fix, a
                // pull-to-refresh or a REQUEST_UPDATE return, so earlier rows are dropped before
                // the first page is appended. Later pages append to what is already listed.
                if (mCurrentPage == 1) {
                    mArrayList.clear();
                }
                mArrayList.addAll(carWashList.getMerchantEntityList());
                mCarWashAdapter.notifyDataSetChanged();

                refreshSuccessCallback();
                // For example, pageCurrent 2 of totalPage 3 turns load-more on and sets
                // mCurrentPage to 3. A response with pageCurrent 3 of 3 turns it off and leaves
                // mCurrentPage at 3 until a refresh resets it to 1.
                if (carWashList.getPageCurrent() < carWashList.getTotalPage()) {
                    xListView.setPullLoadEnable(true);
                    mCurrentPage = carWashList.getPageCurrent() + 1;
                } else {
                    xListView.setPullLoadEnable(false);
                }

                // The empty-state prompt is shown only when no rows are listed at all, so a later
                // page that adds nothing keeps the earlier rows visible.
                if (mArrayList.isEmpty()) {
                    pv_prompt.setVisibility(View.VISIBLE);
                } else {
                    pv_prompt.setVisibility(View.GONE);
                }
            }

            @Override
            public void onException(Exception e) {
                e.printStackTrace();

                // Rows already listed are kept on failure. The prompt then only depends on whether
                // anything was listed before.
                refreshFailCallback();
                xListView.setPullLoadEnable(false);

                if (mArrayList.isEmpty()) {
                    pv_prompt.setVisibility(View.VISIBLE);
                } else {
                    pv_prompt.setVisibility(View.GONE);
                }
            }
        };
        // The coordinates are sent as decimal strings, so 31.5 becomes "31.5". Every occurrence of
        // the "全部" token is removed from the area before it is sent.
        merchantController.getCarWashList(callback, String.valueOf(mLat), String.valueOf(mLon)
                , mArea == null ? "无锡市" : mArea.replace("全部", ""), mCurrentPage);
    }

    /**
     * The commodity travels to SubmitOrderActivity under the key "commodity".
     */
    private void createOrders(MerchantEntity merchantEntity, CommodityEntity commodity, int spsl) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("commodity", commodity);
        startOtherActivity(SubmitOrderActivity.class, bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_LOGIN:
                    if (data != null) {
                        CommodityEntity entity = (CommodityEntity) data.getSerializableExtra("entity");
                        MerchantEntity merchantEntity = (MerchantEntity) data.getSerializableExtra("carwash");
                        // The quantity defaults to 1 when the result carries no "spsl" extra.
                        int spsl = data.getIntExtra("spsl", 1);
                        createOrders(merchantEntity, entity, spsl);
                    }
                    break;
                case REQUEST_UPDATE:
                    refresh();
                    break;
            }
        }
    }

    private class CarWashAdapter extends ArrayAdapter<MerchantEntity> {

        public CarWashAdapter(Context context, List<MerchantEntity> objects) {
            // The resource id 0 is never used, because getView inflates its own layout. The
            // adapter holds mArrayList itself, so clearing or adding to it and then calling
            // notifyDataSetChanged updates the rows.
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            ViewItem viewItem;
            // View-holder pattern: the child views are looked up once per inflated row and kept in
            // the tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_wash_list, null);
                viewItem = new ViewItem();
                viewItem.ll_shop = (LinearLayout) convertView.findViewById(R.id.ll_shop);
                viewItem.iv_parking = (ImageView) convertView.findViewById(R.id.iv_parking);
                viewItem.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewItem.tv_prompt = (TextView) convertView.findViewById(R.id.tv_prompt);
                viewItem.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
                viewItem.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
                viewItem.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                viewItem.tv_to_wash = (TextView) convertView.findViewById(R.id.tv_to_wash);
                viewItem.ll_item_contents = (LinearLayout) convertView.findViewById(R.id.ll_item_contents);
                convertView.setTag(viewItem);
            } else {
                viewItem = (ViewItem) convertView.getTag();
            }

            final MerchantEntity entity = getItem(position);
            ImageUtils.showImage(entity.getThum(), viewItem.iv_parking);
            viewItem.tv_name.setText(entity.getName());
            viewItem.tv_prompt.setText(entity.getName());
            viewItem.tv_address.setText(entity.getAddress());
            viewItem.tv_distance.setText(FormatDataUtils.formatDistance(entity.getDistance()));
            viewItem.tv_time.setText(entity.getTime());

            viewItem.ll_shop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startOtherActivity(CarWashActivity.class);
                }
            });

            // Opens the merchant details for this row's id. The REQUEST_UPDATE result brings the
            // list back to page 1.
            viewItem.ll_shop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("merchant_id", entity.getId());
                    startOtherActivityForResult(BusinessDetailsActivity.class, bundle, REQUEST_UPDATE);
                }
            });

            viewItem.tv_to_wash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // pic holds image addresses separated by commas, so "a.jpg,b.jpg" yields two
                    // entries. A null pic opens the photo screen with an empty list.
                    String pic = entity.getPic();
                    String[] imgs;
                    if (pic == null) {
                        imgs = new String[0];
                    } else {
                        imgs = pic.split(",");
                    }
                    if (imgs != null) {
                        ArrayList<String> list = new ArrayList<>();
                        for (String s : imgs) {
                            list.add(s);
                        }

                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("image_list", list);
                        startOtherActivity(StorePhotosActivity.class, bundle);
                    }
                }
            });

            // Recycled rows still hold the previous merchant's commodity views, so they are
            // cleared before this merchant's commodities are added. A null commodity list leaves
            // the area empty.
            viewItem.ll_item_contents.removeAllViews();
            List<CommodityEntity> list = entity.getCommodityList();
            if (list != null) {
                for (CommodityEntity c : list) {
                    viewItem.ll_item_contents.addView(getItem(entity, c));
                }
            }

            return convertView;
        }

        private View getItem(MerchantEntity merchantEntity, final CommodityEntity entity) {
            // Builds one commodity row with its name, its price through the order_price_pattern
            // string, its formatted type and its sold count.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_wash_type_v2, null);
            ((TextView) view.findViewById(R.id.tv_commodity_name)).setText(entity.getSpmc());
            ((TextView) view.findViewById(R.id.tv_commodity_price)).setText(getString(R.string.order_price_pattern, entity.getSpjg()));
            ((TextView) view.findViewById(R.id.tv_commodity_prompt)).setText(TextUtil.formatXFLX(entity.getXflx()));
            ((TextView) view.findViewById(R.id.tv_already_sell)).setText(getString(R.string.order_already_sell, entity.getXsl()));

            // Tapping a commodity opens its details by id; an OK return reloads the list from page
            // 1.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("commodity_id", entity.getSpbh());
                    startOtherActivityForResult(GoodsDetailActivity.class, bundle, REQUEST_UPDATE);
                }
            });
            return view;
        }

        /**
         * Holds the child views of one inflated merchant row; it is stored as that row's tag.
         */
        private class ViewItem {
            LinearLayout ll_shop;
            ImageView iv_parking;
            TextView tv_name;
            TextView tv_prompt;
            TextView tv_address;
            TextView tv_distance;
            TextView tv_time;
            TextView tv_to_wash;
            LinearLayout ll_item_contents;
        }
    }
}
