/*
 * Shows the logged-in user's coupons of one type as a paged list with pull-to-refresh. Every load
 * goes through getMyCouponList, which opens login when no user is stored or asks UserController
 * for page mCurrentPage with a fixed "0" and the type. The success callback clears the list on
 * page 1 or appends to it, advances mCurrentPage while pages remain, and toggles load-more and the
 * empty prompt. Refresh, resume, update and an OK return from the verification screen reset to
 * page 1. Each row's check button opens a coupon verification-code screen for a result.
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
import android.widget.TextView;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseFragment;
import com.pelvafen.parking.activity.mine.LoginActivity;
import com.pelvafen.parking.activity.orders.CouponSeeVerficationCode;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.UserController;
import com.pelvafen.parking.entity.GetMyCouponList;
import com.pelvafen.parking.entity.Login;
import com.pelvafen.parking.util.FormatDataUtils;
import com.pelvafen.parking.util.ImageUtils;
import com.pelvafen.parking.view.PromptView;
import com.pelvafen.parking.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class MyCouponFragment extends BaseFragment {

    /**
     * Key written by newInstance and read back into mType in onActivityCreated.
     */
    public static final String ARGUMENT_TYPE = "type";

    private static final int REQUEST_TO_LOGIN = 20100;
    /**
     * Request code for the verification-code screen; an OK result reloads from page 1.
     */
    private static final int REQUEST_TO_COUPON = 20101;
    private XListView xListView;
    /**
     * Shared with the adapter by reference; it is only cleared or appended to and never replaced.
     */
    private List<GetMyCouponList.CouponEntity> mArrayList;
    private MyCouponAdapter mCouponAdapter;
    private UserController mUserController;
    /**
     * Next page to request, counted from 1; load-more sends it as last set by a success.
     */
    private int mCurrentPage = 1;
    private String mType = "";
    private PromptView pv_prompt;

    /**
     * Stores the type in the arguments bundle, which Android keeps when it recreates the fragment.
     */
    public static MyCouponFragment newInstance(String type) {

        MyCouponFragment couponFragment = new MyCouponFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT_TYPE, type);
        couponFragment.setArguments(bundle);
        return couponFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_coupon, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(getArguments() != null) {
            // If the bundle lacks the key, getString returns null and mType becomes null instead
            // of "".
            mType = getArguments().getString(ARGUMENT_TYPE);
        }
        init(getView());
        // A fragment not marked visible waits for resume, update or a refresh before its first
        // load.
        if(getUserVisibleHint()) {
            getMyCouponList();
        }

    }

    @Override
    public void resume() {
        // Reloads from the first page so the callback replaces the list rather than appending to
        // it.
        mCurrentPage = 1;
        getMyCouponList();
    }

    /**
     * Public reload from the first page, the same as resume.
     */
    public void update() {

        mCurrentPage = 1;
        getMyCouponList();
    }

    private void init(View view) {
        xListView = (XListView) view.findViewById(R.id.xlv_my_coupon);
        // No prompt type is set here, so the PromptView keeps whatever type it has by default.
        pv_prompt = (PromptView) view.findViewById(R.id.pv_prompt);
        mArrayList = new ArrayList<>();
        mCouponAdapter = new MyCouponAdapter(getActivity(), mArrayList);
        xListView.setAdapter(mCouponAdapter);
        // Load-more stays off until a response reports more pages.
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(true);

        // No-op; the only row action is the check button's listener set in getView.
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        xListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                mCurrentPage = 1;
                getMyCouponList();
            }

            @Override
            public void onLoadMore() {
                // Uses mCurrentPage as advanced by the last success.
                getMyCouponList();
            }
        });
    }

    /**
     * 成功刷新
     */
    public void refreshSuccessCallback() {

        xListView.stopRefresh();
        xListView.stopLoadMore();
        xListView.setRefreshTime(FormatDataUtils.timeLongToString("MM-dd HH:mm", System.currentTimeMillis()));
    }

    /**
     * 刷新失败
     */
    public void refreshFailCallback() {

        xListView.stopRefresh();
        xListView.stopLoadMore();
        // Load-more stays off after a failure until a refresh succeeds.
        xListView.setPullLoadEnable(false);
    }

    private void getMyCouponList() {
        // The controller is created on the first fetch and reused after that.
        if (mUserController == null) {
            mUserController = new UserController();
        }
        Login login = AppConfig.readUser();
        // Without a stored user, opens login for a result; an OK result retries, and any other
        // result closes the host activity.
        if (login == null) {
            startOtherActivityForResult(LoginActivity.class, null, REQUEST_TO_LOGIN);
        } else {
            // Arguments after the callback are token, page as text, the fixed "0", then the type.
            mUserController.getMyCouponList(new BaseController.CommonUpdateViewAsyncCallback<GetMyCouponList>() {
                @Override
                public void onPostExecute(GetMyCouponList getMyCouponList) {
                    // Page 1 clears first. Example: with totalPage 2, pageCurrent 1 sets
                    // mCurrentPage to 2 and enables load-more; pageCurrent 2 disables load-more.
                    if (mCurrentPage == 1) {
                        mArrayList.clear();
                    }
                    mArrayList.addAll(getMyCouponList.getList());

                    mCouponAdapter.notifyDataSetChanged();
                    refreshSuccessCallback();
                    if (getMyCouponList.getPageCurrent() < getMyCouponList.getTotalPage()) {
                        xListView.setPullLoadEnable(true);
                        mCurrentPage = getMyCouponList.getPageCurrent() + 1;
                    } else {
                        xListView.setPullLoadEnable(false);
                    }
                    // The prompt is visible exactly when the list is empty.
                    pv_prompt.setVisibility(mArrayList.size() > 0 ? View.GONE : View.VISIBLE);
                }

                @Override
                public void onException(Exception ie) {
                    ie.printStackTrace();
                    showErrorToast(ie);
                    refreshFailCallback();
                    // On failure the items already shown are kept, so the prompt appears only if
                    // none were loaded.
                    pv_prompt.setVisibility(mArrayList.size() > 0 ? View.GONE : View.VISIBLE);
                }
            }, login.getToken(), String.valueOf(mCurrentPage), "0",mType);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_TO_LOGIN:
                    getMyCouponList();
                    break;
                // The verification screen returned OK, so the list is reloaded from page 1.
                case REQUEST_TO_COUPON:

                    mCurrentPage = 1;
                    getMyCouponList();
                default:
                    break;
            }

        } else {
            switch (requestCode) {
                case REQUEST_TO_LOGIN:
                    // Login was cancelled; the host activity is closed because the list needs a
                    // user.
                    getActivity().finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Resource id 0 is never used, because getView inflates item_my_coupon_ticket itself.
     */
    private class MyCouponAdapter extends ArrayAdapter<GetMyCouponList.CouponEntity> {
        public MyCouponAdapter(Context context, List<GetMyCouponList.CouponEntity> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ItemView itemView;
            // Holder pattern: child views are looked up once per new row and cached in its tag.
            if (convertView == null) {
                itemView = new ItemView();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_my_coupon_ticket, null);
                itemView.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
                itemView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                itemView.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
                itemView.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                itemView.iv_to_check = (ImageView) convertView.findViewById(R.id.iv_to_check);
                convertView.setTag(itemView);
            } else {
                itemView = (ItemView) convertView.getTag();
            }

            final GetMyCouponList.CouponEntity entity = getItem(position);
            // Every row gets the same constant image source, not a value taken from the entity.
            ImageUtils.showImage("", itemView.iv_pic);
            itemView.tv_name.setText(entity.getSdmc());
            itemView.tv_des.setText(entity.getYhqmc());
            itemView.tv_date.setText(entity.getJzsj());
            // The listener is set again on each bind so a recycled row opens the coupon now at
            // this position.
            itemView.iv_to_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The screen receives getYhqsybh under "coupon_id" and is opened for a result
                    // so that an OK return reloads the list.
                    bundle.putString("coupon_id",entity.getYhqsybh());
                    startOtherActivityForResult(CouponSeeVerficationCode.class,bundle,REQUEST_TO_COUPON);
                }
            });
            return convertView;
        }

        /**
         * Holder for one row's child views, kept in the row's tag.
         */
        private class ItemView {
            public ImageView iv_pic;
            public TextView tv_name;
            public TextView tv_des;
            public TextView tv_date;
            private ImageView iv_to_check;
        }
    }
}
