/*
 * Shows a paged list of nearby parking lots for the device's current position, with a header row
 * that shows the address and three filter popups for type, status and area. Activation starts a
 * location fix with a spinning refresh icon, and the listener stops after the first fix and sends
 * the address text to the handler. The listener then stores the coordinates and city, reloads the
 * area names for that city and fetches page 1. getParkingList sends the shared state (coordinates,
 * filter indices, city plus area label, mCurrentPage) and its callback either replaces or appends
 * rows and moves the page counter forward. A filter choice, a pull-to-refresh or a new fix resets
 * mCurrentPage to 1 before fetching, so the next result replaces the list.
 */
package com.pelvafen.parking.activity.fragment;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.ParkingInfoActivity;
import com.pelvafen.parking.activity.SearchActivity;
import com.pelvafen.parking.activity.base.BaseApplication;
import com.pelvafen.parking.activity.base.BaseFragment;
import com.pelvafen.parking.adapter.ParkingAdapter;
import com.pelvafen.parking.controller.AreaController;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.ParkingController;
import com.pelvafen.parking.entity.AreaEntity;
import com.pelvafen.parking.entity.GetAreaNameByCity;
import com.pelvafen.parking.entity.GetParkingList;
import com.pelvafen.parking.entity.ParkingEntity;
import com.pelvafen.parking.manager.LocationService;
import com.pelvafen.parking.util.FormatDataUtils;
import com.pelvafen.parking.util.LogUtils;
import com.pelvafen.parking.view.PopupCategory;
import com.pelvafen.parking.view.PromptView;
import com.pelvafen.parking.view.PublicTitleView;
import com.pelvafen.parking.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 停车
 */
public class ParkingFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Pull-to-refresh list whose first row is the address header; item positions include that
     * header.
     */
    private XListView mListView;
    private View title_address;
    private TextView tv_address;
    private PublicTitleView ptv_title;
    private ImageView iv_location_refresh;

    private LinearLayout ll_operate;
    private TextView tv_type_txt;
    private TextView tv_status_txt;
    private TextView tv_area_txt;

    private ImageView iv_type;
    private ImageView iv_state;
    private ImageView iv_area;

    private PopupWindow mPopupWindow;
    private ArrayList<ParkingEntity> mParkingList;
    private ParkingAdapter mParkingAdaper;
    private PromptView pv_prompt;

    private ParkingController controller;
    private AreaController mAreaController;

    /**
     * Message code for the address update that the location listener posts and handlerMessage
     * consumes.
     */
    private final int WHAT_GET_PATKING_LIST = 100100;
    private final int WHAT_UPDATE_LOCATION = 100101;
    /**
     * Request code matched in onRequestPermissionsResult to resume location activation after the
     * permission dialog.
     */
    private final int REQUEST_LOCATION_PERMISSION = 210;

    /**
     * Values for mCurrentShowType; TYPE_DEFAULT means no filter popup is open, the others name the
     * popup currently shown.
     */
    private final int TYPE_DEFAULT = -1;
    private final int TYPE_TYPE = 1;
    private final int TYPE_STATUS = 2;
    private final int TYPE_AREA = 3;

    /**
     * Page to request next; getParkingList's callback sets it to the server's current page plus
     * one while more pages remain.
     */
    private int mCurrentPage = 1;
    /**
     * mType, mStatus and mArea hold the index of the selected popup item, because showPopupType
     * uses each array index as the item id.
     */
    private int mType = 0;
    private int mStatus = 0;
    private int mArea = 0;//区域：0全部
    /**
     * Area names for the area popup, with index 0 as the "all" entry; the constructor fills it
     * from resources and getAreaNameByCity replaces it per city.
     */
    private String[] mAreaList;

    private int mCurrentShowType = TYPE_DEFAULT;

    /**
     * Coordinates sent with each list request; a request made before the first fix carries 0 for
     * both.
     */
    private double mLat = 0;
    private double mLon = 0;
    private String mCity;

    /**
     * Returns a fragment with an empty argument bundle; all state is built later in init and by
     * the location callback.
     */
    public static ParkingFragment newInstance() {
        ParkingFragment fragment = new ParkingFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Loads the default area names so the area popup has entries before the per-city list arrives.
     */
    public ParkingFragment() {
        mAreaList = BaseApplication.getContext().getResources().getStringArray(R.array.park_category_area);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_parking, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // init must run before activate, because activate starts an animation on
        // iv_location_refresh, which init looks up.
        super.onActivityCreated(savedInstanceState);
        init(getView());
        if (getUserVisibleHint()) {
            activate(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Restarts location whenever the base fragment signals a resume, so each return shows a fresh
     * position and list.
     */
    @Override
    public void resume() {
        activate(true);
    }

    @Override
    public void pause() {
        // Only stops listening; the list and coordinates stay as they were.
        LocationService.getInstance().unregisterListener(mBDLocationListener);
    }

    @Override
    public void onDestroy() {
        // Stops location callbacks and cancels pending list requests so no callback touches views
        // after the fragment is destroyed.
        deactivate();
        if (controller != null) {
            controller.cancelAllTasks();
        }
        super.onDestroy();
    }

    /**
     * Fetches area names for the city and, on success, rebuilds mAreaList as "全部" followed by the
     * server areas; a null reply or null list leaves the current array untouched.
     */
    private void getAreaNameByCity(String city) {
        if (mAreaController == null) {
            mAreaController = new AreaController();
        }
        mAreaController.getAreaNameByCity(new BaseController.UpdateViewAsyncCallback<GetAreaNameByCity>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(GetAreaNameByCity getAreaNameByCity) {
                if (getAreaNameByCity != null && getAreaNameByCity.getAreaList() != null) {
                    List<AreaEntity> list = getAreaNameByCity.getAreaList();
                    int size = list.size();
                    // One extra slot for the "all" entry, e.g. 3 server areas give a 4-element
                    // array whose ids 1 to 3 map to list items 0 to 2.
                    mAreaList = new String[size + 1];
                    mAreaList[0] = "全部";
                    for (int i=0; i<size; i++) {
                        AreaEntity entity = list.get(i);
                        mAreaList[i+1] = entity.getArea();
                    }
                }
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onException(Exception ie) {
                ie.printStackTrace();
            }
        }, city);
    }

    /**
     * Starts a location request through LocationService with mBDLocationListener and spins the
     * refresh icon; handlerMessage stops the spin once an address arrives.
     */
    private void activate(boolean isRequest) {
        LocationService.getInstance().activateLocation(getActivity(), REQUEST_LOCATION_PERMISSION, mBDLocationListener, isRequest);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.location_refresh);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        iv_location_refresh.startAnimation(animation);
    }

    private void deactivate() {
        LocationService.getInstance().unregisterListener(mBDLocationListener);
    }

    /**
     * Handles one location fix: stops further updates, publishes the address, records position and
     * city, then loads that city's areas and the first list page.
     */
    private BDLocationListener mBDLocationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Deactivates right away so each activation gives a single fix and a single list
            // reload.
            LocationService.getInstance().disActivateLocation(this);
            Address address = bdLocation.getAddress();
            StringBuilder sb = new StringBuilder();
            // The address is shown only if city, district and street are all present; otherwise a
            // fixed "cannot get location" text is shown.
            if (!TextUtils.isEmpty(address.city) && !TextUtils.isEmpty(address.district) && !TextUtils.isEmpty(address.street)) {
                sb.append(address.city)
                        .append(address.district)
                        .append(address.street);
            } else {
                sb.append("无法获取位置");
            }
            LogUtils.e("TAG", sb.toString());
            // The address goes through the handler so the header text is set inside handlerMessage
            // instead of inside this callback.
            getHandler().sendMessage(getHandler().obtainMessage(WHAT_UPDATE_LOCATION, sb.toString()));
            mLat = bdLocation.getLatitude();
            mLon = bdLocation.getLongitude();
            mCity = bdLocation.getCity();
            // The progress dialog is closed by getParkingList's callback, on success or on error.
            showProgressDialog(getString(R.string.progress_promtp_loading), true);
            getAreaNameByCity(mCity);
            // A new position restarts the list at page 1.
            mCurrentPage = 1;
            getParkingList();
        }
    };

    @Override
    public void onPause() {
        // Unregisters here as well as in pause, so no fix arrives while the fragment is paused,
        // whichever path runs.
        LocationService.getInstance().unregisterListener(mBDLocationListener);
        super.onPause();
    }

    private void init(View view) {
        ptv_title = (PublicTitleView) view.findViewById(R.id.ptv_title);
        pv_prompt = (PromptView) view.findViewById(R.id.pv_prompt);
        ll_operate = (LinearLayout) view.findViewById(R.id.ll_operate);
        tv_type_txt = (TextView) view.findViewById(R.id.tv_park_type_txt);
        tv_status_txt = (TextView) view.findViewById(R.id.tv_park_state_txt);
        tv_area_txt = (TextView) view.findViewById(R.id.tv_park_area_txt);
        iv_type= (ImageView) view.findViewById(R.id.iv_park_type);
        iv_state = (ImageView) view.findViewById(R.id.iv_park_state);
        iv_area = (ImageView) view.findViewById(R.id.iv_park_area);

        mListView = (XListView) view.findViewById(R.id.list);

        // The address row is inflated separately and added as a list header so that it scrolls
        // with the results.
        title_address = LayoutInflater.from(getActivity()).inflate(R.layout.title_parking_addrss, null);
        title_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activate(true);
            }
        });
        tv_address = (TextView) title_address.findViewById(R.id.tv_address);
        iv_location_refresh = (ImageView) title_address.findViewById(R.id.iv_location_refresh);

        mParkingList = new ArrayList<ParkingEntity>();
        mParkingAdaper = new ParkingAdapter(getActivity(), mParkingList);
        // Load-more stays off until a response reports more pages than the current one.
        mListView.setPullLoadEnable(false);
        // The header cannot be selected, so item clicks only come from parking rows.
        mListView.addHeaderView(title_address, null, false);
        mListView.setAdapter(mParkingAdaper);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts the header count to map the list position to the adapter index, e.g.
                // position 1 with one header gives item 0.
                ParkingEntity parking = mParkingAdaper.getItem(position - mListView.getHeaderViewsCount());
                Bundle bundle = new Bundle();
                bundle.putString("parking_id", parking.getId());
                startOtherActivity(ParkingInfoActivity.class, bundle);
            }
        });
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 1, so the response replaces the list instead of
                // appending to it.
                mCurrentPage = 1;
                getParkingList();
            }

            @Override
            public void onLoadMore() {
                // Uses the page that the last successful response stored, so the rows are
                // appended.
                getParkingList();
            }
        });

        view.findViewById(R.id.ll_park_type).setOnClickListener(this);
        view.findViewById(R.id.ll_park_state).setOnClickListener(this);
        view.findViewById(R.id.ll_park_area).setOnClickListener(this);
        ptv_title.setRightOnClickListener(this);
        tv_address.setOnClickListener(this);
    }

    public void refreshSuccessCallback() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        // Stamps the refresh header with the current month, day, hour and minute.
        mListView.setRefreshTime(FormatDataUtils.timeLongToString("MM-dd HH:mm", System.currentTimeMillis()));
    }

    public void refreshFailCallback() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        // After a failure load-more is switched off until a later success turns it on again.
        mListView.setPullLoadEnable(false);
    }

    /**
     * Opens the filter popup for the given type and marks the current index as selected; it does
     * nothing if that same type is already shown, so a second tap on the open filter keeps the
     * popup.
     */
    private void showPopupType(View parent, String[] category, int current, final int type) {
        if (mCurrentShowType != type) {
            mCurrentShowType = type;
            final ArrayList<PopupCategory.CategoryItem> list = new ArrayList<PopupCategory.CategoryItem>();
            int size = category.length;
            for (int i=0; i<size; i++) {
                PopupCategory.CategoryItem item = new PopupCategory.CategoryItem();
                item.setValue(category[i]);
                // The item id is its array index; selectData copies this id into mType, mStatus or
                // mArea.
                item.setId(i);
                if (i == current) {
                    item.setSelect(true);
                }
                list.add(item);
            }

            int[] location = new int[2];
            parent .getLocationInWindow(location);
            int p_h = parent.getMeasuredHeight();
            int p_w = parent.getMeasuredWidth();

            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_category, null);
            PopupCategory popupMenu = (PopupCategory) contentView.findViewById(R.id.pc_category);

            popupMenu.setVisibility(View.VISIBLE);
            // The clicked filter view is passed as the popup's anchor along with layouts for
            // normal, selected and divider rows.
            popupMenu.setData(parent, list,
                    R.layout.popup_category_txt,
                    R.layout.popup_category_select_txt,
                    R.layout.popup_search_line);
            popupMenu.setIOnClickListener(new PopupCategory.IOnClickListener() {
                @Override
                public void onClick(View v, PopupCategory.CategoryItem selectedItem) {
                    // A new filter choice resets to page 1 so the filtered result replaces the
                    // list.
                    mCurrentPage = 1;
                    selectData(type, selectedItem);
                    showProgressDialog(getString(R.string.progress_promtp_loading), true);
                    getParkingList();
                }
            });

            popupMenu.setIOnDismissListener(new PopupCategory.IOnDismissListener() {
                @Override
                public void onDismiss() {
                    if (null != mPopupWindow && mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                }
            });

            // Window rectangles of the three filter headers, taken here so that the touch
            // interceptor can hit-test raw screen touches on the filter bar.
            final int[] v_l = new int[2];
            final View type_view = getView().findViewById(R.id.ll_park_type);
            type_view.getLocationInWindow(v_l);
            final Rect type_rect = new Rect(v_l[0], v_l[1], v_l[0] + type_view.getMeasuredWidth(), v_l[1] + type_view.getMeasuredHeight());

            final View status_view = getView().findViewById(R.id.ll_park_state);
            status_view.getLocationInWindow(v_l);
            final Rect status_rect = new Rect(v_l[0], v_l[1], v_l[0] + status_view.getMeasuredWidth(), v_l[1] + status_view.getMeasuredHeight());

            final View area_view = getView().findViewById(R.id.ll_park_area);
            area_view.getLocationInWindow(v_l);
            final Rect area_rect = new Rect(v_l[0], v_l[1], v_l[0] + area_view.getMeasuredWidth(), v_l[1] + area_view.getMeasuredHeight());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The popup window starts at the top of the filter bar, so the menu is pushed down by
            // the bar's height to appear just under it.
            params.topMargin = p_h;
            popupMenu.setLayoutParams(params);

            // Only one popup exists at a time; any one still showing is closed first, which also
            // resets its state through the dismiss listener.
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            // Height runs from the bar's top to the bottom of the display, so the popup covers
            // everything below it, including the bar itself.
            mPopupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT,
                    getActivity().getWindowManager().getDefaultDisplay().getHeight() - location[1],
                    true);
            // Touches on the filter bar switch to the touched filter instead of just closing the popup
            mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Touches on a filter header are consumed, so the popup does not close on
                    // them; a tap on the header of a different filter dismisses first, which
                    // clears the arrows and state, then clicks that header to open its popup with
                    // its own arrow animation.
                    if (type_rect.contains((int)event.getRawX(), (int)event.getRawY())) {
                        if (mCurrentShowType != TYPE_TYPE) {
                            if (null != mPopupWindow && mPopupWindow.isShowing()) {
                                mPopupWindow.dismiss();
                            }
                            type_view.performClick();
                        }
                        return true;
                    } else if (status_rect.contains((int)event.getRawX(), (int)event.getRawY())) {
                        if (mCurrentShowType != TYPE_STATUS) {
                            if (null != mPopupWindow && mPopupWindow.isShowing()) {
                                mPopupWindow.dismiss();
                            }
                            status_view.performClick();
                        }
                        return true;
                    } else if (area_rect.contains((int)event.getRawX(), (int)event.getRawY())) {
                        if (mCurrentShowType != TYPE_AREA) {
                            if (null != mPopupWindow && mPopupWindow.isShowing()) {
                                mPopupWindow.dismiss();
                            }
                            area_view.performClick();
                        }
                        return true;
                    }
                    // Other touches reach the popup normally, so it handles them and outside taps
                    // close it.
                    return false;
                }
            });
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Resets the state so the next header tap can open any popup, and returns all
                    // three arrows to rest.
                    mCurrentShowType = TYPE_DEFAULT;
                    iv_type.clearAnimation();
                    iv_area.clearAnimation();
                    iv_state.clearAnimation();
                }
            });
            // A non-null background lets the popup close on outside touches and the back key.
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setAnimationStyle(R.style.popup_parking_anim);
            mPopupWindow.update();
            // Shows at the anchor's window y with no gravity, so the popup's top lines up with the
            // filter bar.
            mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, location[1]);
        }
    }

    /**
     * Copies the chosen label to the matching header text and stores the item id as the filter
     * index; unknown types change nothing.
     */
    private void selectData(int type, PopupCategory.CategoryItem item) {
        switch (type) {
            case TYPE_TYPE:
                tv_type_txt.setText(item.getValue());
                mType = item.getId();
                break;
            case TYPE_STATUS:
                tv_status_txt.setText(item.getValue());
                mStatus = item.getId();
                break;
            case TYPE_AREA:
                tv_area_txt.setText(item.getValue());
                mArea = item.getId();
                break;
        }
    }

    /**
     * Requests mCurrentPage for the current position and filters; the callback replaces the list
     * on page 1 and appends on later pages, then updates load-more and the empty prompt.
     */
    private void getParkingList() {
        if (controller == null) {
            controller = new ParkingController();
        }
        // Pull-to-refresh is switched on with each request, so it becomes available once the first
        // fetch has been made.
        mListView.setPullRefreshEnable(true);
        controller.getParkingList(new BaseController.CommonUpdateViewAsyncCallback<GetParkingList>() {

            @Override
            public void onPostExecute(GetParkingList getParkingList) {
                dismissProgressDialog();
                // Page 1 replaces the old rows, while later pages add to them.
                if (mCurrentPage == 1) {
                    mParkingList.clear();
                }
                mParkingList.addAll(getParkingList.getParkingList());

                mParkingAdaper.notifyDataSetChanged();
                refreshSuccessCallback();

                // Advances the page only while more remain, e.g. current page 2 of 5 sets
                // mCurrentPage to 3; on the last page the counter is left as it is and load-more
                // is switched off.
                if (getParkingList.getPageCurrent() < getParkingList.getTotalPage()) {
                    mListView.setPullLoadEnable(true);
                    mCurrentPage = getParkingList.getPageCurrent() + 1;
                } else {
                    mListView.setPullLoadEnable(false);
                }

                // The empty prompt is based on the whole accumulated list, not on this page alone.
                if (mParkingList.size() == 0) {
                    pv_prompt.setVisibility(View.VISIBLE);
                    pv_prompt.setType(PromptView.TYPE_PARKING_LIST_NULL);
                } else {
                    pv_prompt.setVisibility(View.GONE);
                }
            }

            @Override
            public void onException(Exception ie) {
                dismissProgressDialog();
                ie.printStackTrace();

                // A failed page-1 request clears the list, but a failed later page keeps the rows
                // already loaded.
                if (mCurrentPage == 1) {
                    mParkingList.clear();
                }
                mParkingAdaper.notifyDataSetChanged();

                if (mParkingList.size() == 0) {
                    pv_prompt.setVisibility(View.VISIBLE);
                    pv_prompt.setType(PromptView.TYPE_PARKING_LIST_NULL);
                } else {
                    pv_prompt.setVisibility(View.GONE);
                }

                refreshFailCallback();
                mListView.setPullLoadEnable(false);
            }
        }, String.valueOf(mLat), String.valueOf(mLon), String.valueOf(mStatus), String.valueOf(mType),
                ((mCity == null ? "" : mCity) + tv_area_txt.getText().toString().trim()).replace("区域", "").replace("全部", ""),
                String.valueOf(mCurrentPage));
    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case WHAT_UPDATE_LOCATION:
                iv_location_refresh.clearAnimation();
                tv_address.setText(getString(R.string.park_current_location, msg.obj.toString()));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each filter header rotates its arrow with fill-after so it stays turned until the
        // popup's dismiss listener clears the animation.
        Animation anim;
        switch (v.getId()) {
            case R.id.tv_address:
            case R.id.iv_location_refresh:
                activate(true);
                break;
            case R.id.ll_park_type:
                anim = AnimationUtils.loadAnimation(getActivity(), R.anim.arrow_rotate);
                anim.setInterpolator(new LinearInterpolator());
                anim.setFillAfter(true);
                iv_type.startAnimation(anim);
                showPopupType(v, getResources().getStringArray(R.array.park_category_type), mType, TYPE_TYPE);
                break;
            case R.id.ll_park_state:
                anim = AnimationUtils.loadAnimation(getActivity(), R.anim.arrow_rotate);
                anim.setInterpolator(new LinearInterpolator());
                anim.setFillAfter(true);
                iv_state.startAnimation(anim);
                showPopupType(v, getResources().getStringArray(R.array.park_category_status), mStatus, TYPE_STATUS);
                break;
            case R.id.ll_park_area:
                anim = AnimationUtils.loadAnimation(getActivity(), R.anim.arrow_rotate);
                anim.setInterpolator(new LinearInterpolator());
                anim.setFillAfter(true);
                iv_area.startAnimation(anim);
                // The area popup uses mAreaList, which may already hold the names loaded for the
                // located city.
                showPopupType(v, mAreaList, mArea, TYPE_AREA);
                break;
            // The title's right button opens the search screen.
            case R.id.right_fl:
                startOtherActivity(SearchActivity.class);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION:
                // After the permission dialog, location is activated again with the request flag
                // set to false, unlike the user-triggered calls.
                activate(false);
                break;
        }
    }
}
