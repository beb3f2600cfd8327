/*
 * Shows the logged-in user's commodity tickets of one type as a paged list with pull-to-refresh.
 * Every load goes through getMyCommodityList, which either opens the login screen or asks
 * UserController for page mCurrentPage. The callback clears the list on page 1 or appends to it,
 * then moves mCurrentPage forward and turns load-more on or off. mCurrentPage is shared by all
 * callers: refresh, resume, update and an OK return from the verification screen set it to 1,
 * while load-more sends whatever the last success left. Each row opens either the goods detail or
 * a verification-code screen, and an OK result from the verification screen reloads the list.
 */
package com.pelvafen.parking.activity.mine.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseFragment;
import com.pelvafen.parking.activity.business.GoodsDetailActivity;
import com.pelvafen.parking.activity.mine.LoginActivity;
import com.pelvafen.parking.activity.orders.GiftCertificatesSeeVerficationCode;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.UserController;
import com.pelvafen.parking.entity.GetMyCommodityList;
import com.pelvafen.parking.entity.Login;
import com.pelvafen.parking.util.FormatDataUtils;
import com.pelvafen.parking.util.ImageUtils;
import com.pelvafen.parking.view.PromptView;
import com.pelvafen.parking.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class MyCommodityFragment extends BaseFragment {

    /**
     * Key under which newInstance stores the type and onActivityCreated reads it back into mType.
     */
    public static final String ARGUMENT_TYPE = "type";

    /**
     * Request code for the login screen, handled in onActivityResult.
     */
    private static final int REQUEST_TO_LOGIN = 20100;
    /**
     * Request code for the verification-code screen opened from a row; an OK result reloads from
     * page 1.
     */
    private static final int REQUEST_TO_COMMODITY = 20101;
    private XListView xListView;
    /**
     * Backing list that the adapter holds by reference; callbacks change it in place and then
     * notify, so it is created once in init and never reassigned.
     */
    private List<GetMyCommodityList.CommoidtyTicket> mArrayList;
    private MyCouponAdapter mCouponAdapter;
    private UserController mUserController;
    private PromptView pv_prompt;
    private String mType = "";
    /**
     * Next page to request, counted from 1. It is reset to 1 before a full reload and set to
     * pageCurrent + 1 after a success that reports more pages.
     */
    private int mCurrentPage = 1;

    /**
     * Passes the type through the arguments bundle, which Android keeps when it recreates the
     * fragment.
     */
    public static MyCommodityFragment newInstance(String type) {

        MyCommodityFragment fragment = new MyCommodityFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_coupon, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mType stays "" without arguments; if the bundle lacks the key, getString returns null
        // and that null is sent as the type.
        if(getArguments() != null) {
            mType = getArguments().getString(ARGUMENT_TYPE);
        }
        init(getView());
        // Only a fragment marked visible fetches here; otherwise the list stays empty until
        // resume, update or a pull-to-refresh starts a load.
        if(getUserVisibleHint()) {
            getMyCommodityList();
        }

    }


    @Override
    public void resume() {
        // Starting from page 1 makes the callback clear the list instead of appending to it.
        mCurrentPage = 1;
        getMyCommodityList();
    }

    private void init(View view) {
        xListView = (XListView) view.findViewById(R.id.xlv_my_coupon);
        pv_prompt = (PromptView) view.findViewById(R.id.pv_prompt);
        // Sets the empty-state prompt to the commodity-ticket variant.
        pv_prompt.setType(PromptView.TYPE_COMMODITY_TICKET_NULL);
        mArrayList = new ArrayList<>();
        mCouponAdapter = new MyCouponAdapter(getActivity(), mArrayList);
        xListView.setAdapter(mCouponAdapter);
        // Load-more stays off until a response reports that more pages exist.
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(true);

        // No-op; row taps are handled by the click listeners set in getView.
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        xListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                mCurrentPage = 1;
                getMyCommodityList();
            }

            @Override
            public void onLoadMore() {
                // Sends mCurrentPage unchanged, which the last success already advanced to the
                // next page.
                getMyCommodityList();
            }
        });
    }

    /**
     * Public entry point that reloads from the first page, like resume.
     */
    public void update() {

        mCurrentPage = 1;
        getMyCommodityList();
    }

    private void getMyCommodityList() {
        // The controller is created on the first fetch and reused after that.
        if (mUserController == null) {
            mUserController = new UserController();
        }

        Login login = AppConfig.readUser();

        // With no stored user, opens login for a result; onActivityResult retries on OK and closes
        // the host activity on any other result.
        if (login == null) {
            startOtherActivityForResult(LoginActivity.class, null, REQUEST_TO_LOGIN);
        } else {
            mUserController.getMyCommodityList(new BaseController.CommonUpdateViewAsyncCallback<GetMyCommodityList>() {
                @Override
                public void onPostExecute(GetMyCommodityList getMyCommodityList) {
                    // Page 1 replaces the list and later pages append. Example: totalPage 3 and a
                    // response with pageCurrent 1 clears the list, enables load-more and sets
                    // mCurrentPage to 2; a response with pageCurrent 3 disables load-more and
                    // leaves mCurrentPage at 3.
                    if (mCurrentPage == 1) {
                        mArrayList.clear();
                    }
                    mArrayList.addAll(getMyCommodityList.getList());

                    mCouponAdapter.notifyDataSetChanged();
                    refreshSuccessCallback();
                    if (getMyCommodityList.getPageCurrent() < getMyCommodityList.getTotalPage()) {
                        xListView.setPullLoadEnable(true);
                        mCurrentPage = getMyCommodityList.getPageCurrent() + 1;
                    } else {
                        xListView.setPullLoadEnable(false);
                    }
                    // The empty prompt appears only when no items are held after the update.
                    pv_prompt.setVisibility(mArrayList.size() > 0 ? View.GONE : View.VISIBLE);
                }

                @Override
                public void onException(Exception ie) {
                    ie.printStackTrace();
                    showErrorToast(ie);
                    refreshFailCallback();
                    // A failure keeps the items already loaded, so the prompt shows only if
                    // nothing was loaded before.
                    pv_prompt.setVisibility(mArrayList.size() > 0 ? View.GONE : View.VISIBLE);
                }
            }, login.getToken(), String.valueOf(mCurrentPage),mType);
        }
    }

    /**
     * 成功刷新
     */
    public void refreshSuccessCallback() {

        // Both indicators are stopped because one response may end either a refresh or a
        // load-more.
        xListView.stopRefresh();
        xListView.stopLoadMore();
        // Stamps the refresh header with the current time as month-day hour:minute.
        xListView.setRefreshTime(FormatDataUtils.timeLongToString("MM-dd HH:mm", System.currentTimeMillis()));
    }

    /**
     * 刷新失败
     */
    public void refreshFailCallback() {

        xListView.stopRefresh();
        xListView.stopLoadMore();
        // Turns load-more off after a failure; a pull-to-refresh restarts from page 1.
        xListView.setPullLoadEnable(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_TO_LOGIN:
                    getMyCommodityList();
                    break;
                // The verification screen returned OK, so the list is reloaded from the first
                // page.
                case REQUEST_TO_COMMODITY:

                    mCurrentPage = 1;
                    getMyCommodityList();
                default:
                    break;
            }

        } else {
            switch (requestCode) {
                case REQUEST_TO_LOGIN:
                    // Login was cancelled; the list cannot load without a user, so the host
                    // activity is closed.
                    getActivity().finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Resource id 0 is passed to the superclass; getView inflates its own row layout, so that id
     * is never used.
     */
    private class MyCouponAdapter extends ArrayAdapter<GetMyCommodityList.CommoidtyTicket> {
        public MyCouponAdapter(Context context, List<GetMyCommodityList.CommoidtyTicket> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ItemView itemView;
            // Standard holder pattern: a new row caches its child views in an ItemView tag, and a
            // recycled row reads them back.
            if (convertView == null) {
                itemView = new ItemView();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_my_commodity_ticket, null);
                itemView.ll_to_commodity = (LinearLayout) convertView.findViewById(R.id.ll_to_commodity);
                itemView.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
                itemView.iv_coupon = (ImageView) convertView.findViewById(R.id.iv_coupon);
                itemView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                itemView.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                itemView.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
                itemView.tv_useful_data = (TextView) convertView.findViewById(R.id.tv_useful_data);
                itemView.iv_to_check = (ImageView) convertView.findViewById(R.id.iv_to_check);
                convertView.setTag(itemView);
            } else {
                itemView = (ItemView) convertView.getTag();
            }

            final GetMyCommodityList.CommoidtyTicket entity = getItem(position);
            ImageUtils.showImage(entity.getSptp(), itemView.iv_pic);
            // The coupon badge shows only when getSfyh is exactly "1"; any other value, including
            // null, hides it.
            if("1".equals(entity.getSfyh())) {
                itemView.iv_coupon.setVisibility(View.VISIBLE);
            } else {
                itemView.iv_coupon.setVisibility(View.GONE);
            }
            itemView.tv_name.setText(entity.getSpmc());
            itemView.tv_price.setText(getString(R.string.price,entity.getZfzj()));
            itemView.tv_useful_data.setText(entity.getJzsj());
            // A getSycs of -1 shows the fixed no-limit label; any other value is shown as a
            // number.
            itemView.tv_count.setText(entity.getSycs() == -1 ? "不限次数" : String.valueOf(entity.getSycs()));
            // Listeners are set again on every bind, so a recycled row acts on its current entity
            // and not an earlier one.
            itemView.ll_to_commodity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle  = new Bundle();
                    // The detail screen gets getSpbh under "commodity_id"; the verification screen
                    // below gets getYhspbh under the same key.
                    bundle.putString("commodity_id",entity.getSpbh());
                    startOtherActivity(GoodsDetailActivity.class,bundle);

                }
            });
            itemView.iv_to_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("commodity_id",entity.getYhspbh());
                    startOtherActivityForResult(GiftCertificatesSeeVerficationCode.class,bundle,REQUEST_TO_COMMODITY);

                }
            });
            return convertView;
        }

        /**
         * Holder for one row's child views, kept in the row's tag.
         */
        private class ItemView {
            public LinearLayout ll_to_commodity;
            public ImageView iv_pic;
            public ImageView iv_coupon;
            public TextView tv_name;
            public TextView tv_price;
            public TextView tv_count;
            public TextView tv_useful_data;
            private ImageView iv_to_check;
        }
    }
}
