/*
 * Shows the signed-in user's favourite places as a paged list with pull-to-refresh, and lets the
 * user remove entries while editing is switched on through setEditing. The latitude, longitude and
 * type passed to newInstance are sent with every page request. mCurrentPage holds the next page to
 * fetch: page 1 replaces the list, and later pages are appended to it. A load starts once the
 * activity is created and the page is visible, and again each time the page becomes visible. Rows
 * open detail screens for a result, and an OK result reloads from page 1.
 */
package com.pelvafen.parking.activity.mine.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.ParkingInfoActivity;
import com.pelvafen.parking.activity.base.BaseFragment;
import com.pelvafen.parking.activity.business.BusinessDetailsActivity;
import com.pelvafen.parking.activity.mine.CollectionActivity;
import com.pelvafen.parking.activity.mine.LoginActivity;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.config.Constants;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.MerchantController;
import com.pelvafen.parking.controller.UserController;
import com.pelvafen.parking.entity.CancelFavoriteMerchant;
import com.pelvafen.parking.entity.GetFavouriteParkingList;
import com.pelvafen.parking.entity.Login;
import com.pelvafen.parking.entity.ParkingEntity;
import com.pelvafen.parking.exception.IException;
import com.pelvafen.parking.util.DialogUtil;
import com.pelvafen.parking.util.FormatDataUtils;
import com.pelvafen.parking.util.ImageUtils;
import com.pelvafen.parking.util.TextUtil;
import com.pelvafen.parking.view.PromptView;
import com.pelvafen.parking.view.xlistview.XListView;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

/**
 * 收藏页
 */
public class ItemCollectionFragment extends BaseFragment {

    /**
     * Handled in onActivityResult by only resetting the page to 1, with no reload.
     */
    private static final int REQUEST_ORDER_DETAIL = 20100;//订单详情页
    /**
     * Request code for the login screen that opens when a delete is tapped with no stored login.
     */
    private static final int REQUEST_LOGIN_FAVORITE_CANCEL = 20101;
    /**
     * Used for the parking and merchant detail screens; an OK result reloads the list from page 1.
     */
    private static final int REQUEST_TO_UPDATE = 20102;

    /**
     * Argument keys that newInstance writes and onActivityCreated reads back.
     */
    private static final String ARGUMENT_LAT = "lat";
    private static final String ARGUMENT_LON = "lon";
    private static final String ARGUMENT_TYPE = "type";

    /**
     * Set in onAttach by casting the context, so any other host activity throws ClassCastException
     * at attach time.
     */
    private CollectionActivity mCollectionActivity;
    /**
     * Created on the first delete and reused after that.
     */
    private MerchantController mMerchantController;
    //布局控件
    private PromptView pv_prompt; //提示页

    //ListView控件，列表
    private XListView mListView;//列表
    private ParkingAdapter mParkingAdapter;

    /**
     * The adapter is built on this same list instance, so changes made here appear after
     * notifyDataSetChanged.
     */
    private List<ParkingEntity> mParkingList;
    /**
     * 1 means the next response replaces the list instead of being appended to it.
     */
    private int mCurrentPage = 1;
    /**
     * Set in onActivityCreated; it stops setUserVisibleHint, which can run before the view and
     * host exist, from loading too early.
     */
    private boolean isCreated = false;
    /**
     * Created on the first load and reused after that.
     */
    private UserController controller;
    private double mLat;
    private double mLon;
    /**
     * Type filter sent with each request; onActivityCreated replaces it with the argument value.
     */
    private String mType = "";
    /**
     * Read by the adapter on every getView to show or hide each row's delete button.
     */
    private boolean isEditing = false;

    /**
     * The values go into the arguments bundle, so a fragment that the system recreates gets the
     * same values back.
     */
    public static ItemCollectionFragment newInstance(double lat, double lon, String type) {
        ItemCollectionFragment fragment = new ItemCollectionFragment();
        Bundle bundle = new Bundle();
        bundle.putDouble(ARGUMENT_LAT, lat);
        bundle.putDouble(ARGUMENT_LON, lon);
        bundle.putString(ARGUMENT_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCollectionActivity = (CollectionActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragment_order_list, null);
        init(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments, the page reset and isCreated are all set before the visibility check, so
        // the first load happens here if the page is already visible, and otherwise in
        // setUserVisibleHint.
        if (getArguments() != null) {
            mType = getArguments().getString(ARGUMENT_TYPE);
            mLat = getArguments().getDouble(ARGUMENT_LAT);
            mLon = getArguments().getDouble(ARGUMENT_LON);
        }
        mCurrentPage = 1;
        isCreated = true;
        if (getUserVisibleHint()) {
            getFravoriteList();
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible after creation, the host's edit state is reset and
        // the list is reloaded from page 1.
        if (isCreated && isVisibleToUser) {
            mCollectionActivity.resetEditState();
            mCurrentPage = 1;
            getFravoriteList();
        }
    }

    private void init(View view) {
        pv_prompt = (PromptView) view.findViewById(R.id.pv_all_orders);
        mListView = (XListView) view.findViewById(R.id.xlv_all_orders);
        mParkingList = new ArrayList<>();
        mParkingAdapter = new ParkingAdapter(getActivity(), mParkingList);
        mListView.setAdapter(mParkingAdapter);
        // Load-more stays off until a response reports more pages than the current one.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(true);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count header rows, so the header count is subtracted to get the
                // adapter index.
                ParkingEntity entity = mParkingAdapter.getItem(position - mListView.getHeaderViewsCount());
                // Parking entries open ParkingInfoActivity with "parking_id"; wash and every other
                // type open BusinessDetailsActivity with "merchant_id".
                if (Constants.MERCHANT_TYPE_PARKING.equals(entity.getSdlx())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("parking_id", entity.getId());
                    startOtherActivityForResult(ParkingInfoActivity.class, bundle, REQUEST_TO_UPDATE);
                } else if (Constants.MERCHANT_TYPE_WASH.equals(entity.getSdlx())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("merchant_id", entity.getId());
                    startOtherActivityForResult(BusinessDetailsActivity.class, bundle, REQUEST_TO_UPDATE);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("merchant_id", entity.getId());
                    startOtherActivityForResult(BusinessDetailsActivity.class, bundle, REQUEST_TO_UPDATE);
                }
            }
        });
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Hides any earlier empty or network prompt so it does not cover the list while it
                // refreshes.
                pv_prompt.setVisibility(View.GONE);
                mCurrentPage = 1;
                getFravoriteList();
            }

            @Override
            public void onLoadMore() {
                // Uses mCurrentPage as the previous response already advanced it.
                getFravoriteList();
            }
        });
    }

    /**
     * Stops both loading indicators and stamps the refresh time in MM-dd HH:mm form.
     */
    public void refreshSuccessCallback() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(FormatDataUtils.timeLongToString("MM-dd HH:mm", System.currentTimeMillis()));
    }

    /**
     * Turns load-more off after a failure, so only a pull-to-refresh from page 1 can load again.
     */
    public void refreshFailCallback() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setPullLoadEnable(false);
    }

    /**
     * mCurrentPage holds the page to request next. With no stored login, nothing is requested and
     * a refresh or load-more ends.
     */
    private void getFravoriteList() {
        if (controller == null) {
            controller = new UserController();
        }
        Login login = AppConfig.readUser();
        if (login != null) {
            // Arguments after the callback are latitude and longitude as strings, the token, the
            // type filter and the page number.
            controller.getFavouriteParkingList(new BaseController.CommonUpdateViewAsyncCallback<GetFavouriteParkingList>() {
                @Override
                public void onPostExecute(GetFavouriteParkingList getFavoriteParkingList) {
                    // Only a page-1 response clears the list first; later pages are appended to
                    // the rows already loaded.
                    if (mCurrentPage == 1) {
                        mParkingList.clear();
                    }
                    mParkingList.addAll(getFavoriteParkingList.getCollectionList());
                    mParkingAdapter.notifyDataSetChanged();
                    refreshSuccessCallback();

                    // Example: with totalPage "3" and page 1, 3 > 1, so the page becomes 2 and
                    // load-more is on. After page 3, 3 > 3 is false and load-more turns off.
                    if (Integer.valueOf(getFavoriteParkingList.getTotalPage()) > mCurrentPage) {
                        mCurrentPage++;
                        mListView.setPullLoadEnable(true);
                    } else {
                        mListView.setPullLoadEnable(false);
                    }
                    if (mParkingList.isEmpty()) {
                        pv_prompt.setType(PromptView.TYPE_FAVORITE_LIST_NULL);
                        pv_prompt.setVisibility(View.VISIBLE);
                    } else {
                        pv_prompt.setVisibility(View.GONE);
                    }
                    // Only the visible page reports its count to the host.
                    if (getUserVisibleHint()) {
                        mCollectionActivity.setItemCount(mParkingList.size());
                    }
                }

                @Override
                public void onException(Exception ie) {
                    refreshFailCallback();
                    // The rows already loaded are kept. A ConnectException shows the network
                    // prompt; any other error shows its message in a dialog.
                    if (ie instanceof ConnectException) {
                        pv_prompt.setType(PromptView.TYPE_NETWORK_ERROR);
                        pv_prompt.setVisibility(View.VISIBLE);
                    } else {
                        DialogUtil.showFailDialog(ie.getMessage());
                    }
                }
            }, String.valueOf(mLat), String.valueOf(mLon), login.getToken(), mType, String.valueOf(mCurrentPage));
        } else {
            refreshFailCallback();
        }
    }

    /**
     * Removes one favourite on the server, then from the local list. With no stored login, it
     * opens the login screen instead and sends no request.
     */
    private void cancelFavoriteMerchant(final ParkingEntity entity) {
        if (mMerchantController == null) {
            mMerchantController = new MerchantController();
        }
        Login login = AppConfig.readUser();
        if (login == null) {
            startOtherActivityForResult(LoginActivity.class, null, REQUEST_LOGIN_FAVORITE_CANCEL);
            return;
        } else {
            mMerchantController.cancelFavoriteMerchant(new BaseController.CommonUpdateViewAsyncCallback<CancelFavoriteMerchant>() {
                @Override
                public void onPostExecute(CancelFavoriteMerchant favoriteCancel) {
                    DialogUtil.showToastCenter(R.mipmap.icon_smile, "取消收藏成功", Toast.LENGTH_SHORT);
                    // The entity came from this list, so remove(Object) drops that same row.
                    mParkingList.remove(entity);
                    mParkingAdapter.notifyDataSetChanged();
                    // As after a load: the title button and the empty prompt follow what is left.
                    mCollectionActivity.setItemCount(mParkingList.size());
                    if (mParkingList.isEmpty()) {
                        pv_prompt.setType(PromptView.TYPE_FAVORITE_LIST_NULL);
                        pv_prompt.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onException(Exception ie) {
                    // IException messages are shown as they are; any other failure shows a fixed
                    // failure text, and the list is left unchanged.
                    if (ie instanceof IException) {
                        DialogUtil.showToastCenter(R.mipmap.icon_cry, ie.getMessage(), Toast.LENGTH_SHORT);
                    } else {
                        DialogUtil.showToastCenter(R.mipmap.icon_cry, "取消收藏失败", Toast.LENGTH_SHORT);
                    }
                }
            }, login.getToken(), entity.getId());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK, such as backing out of a detail screen, leaves the list as it
        // is.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Only resets paging; the list itself is refreshed by the next load.
            case REQUEST_ORDER_DETAIL:
                mCurrentPage = 1;
                break;
            case REQUEST_TO_UPDATE:
                mCurrentPage = 1;
                getFravoriteList();
                break;
        }
    }

    /**
     * Can be called before the view exists, so the adapter may still be null; redrawing shows or
     * hides every row's delete button.
     */
    public void setEditing(boolean editing) {
        isEditing = editing;
        if (mParkingAdapter != null) {
            mParkingAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds each favourite to a recycled row view; resource 0 is passed because getView inflates
     * its own layout.
     */
    public class ParkingAdapter extends ArrayAdapter<ParkingEntity> {

        public ParkingAdapter(Context context, List<ParkingEntity> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewItem viewItem;
            // A new row is inflated only when there is no view to recycle; its child views are
            // looked up once and kept in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_parking_list, null);
                viewItem = new ViewItem();
                viewItem.iv_parking = (ImageView) convertView.findViewById(R.id.iv_parking);
                viewItem.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewItem.tv_price_status = (TextView) convertView.findViewById(R.id.tv_price_status);
                viewItem.tv_prompt = (TextView) convertView.findViewById(R.id.tv_prompt);
                viewItem.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
                viewItem.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
                viewItem.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
                convertView.setTag(viewItem);
            } else {
                viewItem = (ViewItem) convertView.getTag();
            }
            // The position here is already an adapter index, so no header offset applies.
            final ParkingEntity entity = getItem(position);
            ImageUtils.showImage(entity.getThum(), viewItem.iv_parking);
            viewItem.tv_name.setText(entity.getName());
            viewItem.tv_price_status.setText(entity.getPriceStatus());
            // The badge is matched by exact text; any other value hides it. Visibility is set on
            // every bind because recycled rows keep the old state.
            if ("免费".equals(entity.getPriceStatus())) {
                viewItem.tv_price_status.setBackgroundResource(R.drawable.bg_price_status_free);
                viewItem.tv_price_status.setVisibility(View.VISIBLE);
            } else if ("收费".equals(entity.getPriceStatus())) {
                viewItem.tv_price_status.setBackgroundResource(R.drawable.bg_price_status);
                viewItem.tv_price_status.setVisibility(View.VISIBLE);
            } else {
                viewItem.tv_price_status.setVisibility(View.GONE);
            }
            // Parking rows show the formatted remaining spaces and clear any dial listener left by
            // a recycled non-parking row. Other rows show the phone number, which opens the dialer
            // with it filled in.
            if (Constants.MERCHANT_TYPE_PARKING.equals(entity.getSdlx())) {
                viewItem.tv_prompt.setText(TextUtil.formatSurplus(entity));
                viewItem.tv_prompt.setOnClickListener(null);
                viewItem.tv_prompt.setClickable(false);
            } else {
                viewItem.tv_prompt.setText(getContext().getString(R.string.tel, entity.getTel()));
                viewItem.tv_prompt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + entity.getTel()));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
            }
            viewItem.tv_address.setText(entity.getAddress());
            viewItem.tv_distance.setText(FormatDataUtils.formatDistance(entity.getDistance()));
            // The listener is reset on every bind so that a recycled row deletes its current
            // entity and not the one it showed before.
            viewItem.tv_delete.setVisibility(isEditing ? View.VISIBLE : View.GONE);
            viewItem.tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelFavoriteMerchant(entity);
                }
            });
            return convertView;
        }

        /**
         * Colours the last occurrence of the surplus count within str by free percentage: below 10
         * red, below 40 yellow, otherwise green. Example: surplus "5" of "60" gives 500/60 = 8, so
         * red; "30" of "60" gives 50, so green. An empty total leaves the percentage at 0, so red.
         */
        private SpannableStringBuilder text(String str, ParkingEntity entity) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(str);
            if (entity == null) {
                return ssb;
            }
            String surplus = entity.getSurplus();
            if (TextUtils.isEmpty(surplus)) {
                return ssb;
            }
            int start = str.lastIndexOf(surplus);
            // A count found at index 0, or not found at all, leaves the text unstyled.
            if (start <= 0) {
                return ssb;
            }
            int freePercent = 0;
            int intSurplus = TextUtils.isEmpty(surplus) ? 0 : Integer.valueOf(surplus);
            int total = TextUtils.isEmpty(entity.getTotalParking()) ? 0 : Integer.valueOf(entity.getTotalParking());
            if (total > 0) {
                freePercent = intSurplus * 100 / total;
            }
            if (freePercent < 10) {
                ssb.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.font_red)), start, start + surplus.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else if (freePercent < 40) {
                ssb.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.font_yellow)), start, start + surplus.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                ssb.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.font_green)), start, start + surplus.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            return ssb;
        }

        /**
         * Holds the row's child views so a recycled row is not searched again.
         */
        private class ViewItem {

            ImageView iv_parking;
            TextView tv_name;
            TextView tv_price_status;
            TextView tv_prompt;
            TextView tv_address;
            TextView tv_distance;
            TextView tv_delete;
        }
    }
}
