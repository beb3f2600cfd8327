/*
 * Shows a map of parking lots near the user's location fix or a chosen spot, and lets the user
 * search places, filter lots and open a lot's details. A one-shot location fix, a map pan or a
 * picked search suggestion sets the search centre, and every such event calls getNearby, whose
 * async result is drawn as coloured markers by showParkingList. Location text and geocoding
 * results come back as messages on the base fragment's handler and are applied in handlerMessage.
 * The search, filter and lot-info popups share the single mPopup slot, so opening one first
 * dismisses whichever is showing, and backPressed closes it.
 */
package com.pelvafen.parking.activity.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.ParkingInfoActivity;
import com.pelvafen.parking.activity.base.BaseFragment;
import com.pelvafen.parking.config.Constants;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.controller.ParkingController;
import com.pelvafen.parking.entity.GetNearbyList;
import com.pelvafen.parking.entity.ParkingEntity;
import com.pelvafen.parking.manager.LocationService;
import com.pelvafen.parking.util.FormatDataUtils;
import com.pelvafen.parking.util.MapNaviUtils;
import com.pelvafen.parking.util.TextUtil;
import com.pelvafen.parking.view.PopupCategory;

import java.util.ArrayList;
import java.util.List;

public class NearbyFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Message codes: WHAT_UPDATE_LOCATION carries address text for the location field,
     * WHAT_GET_LATLNG carries a geocoded LatLng, and WHAT_SEARCH carries suggestion lists to the
     * search popup's own handler.
     */
    private final int WHAT_GET_NEAR = 100100;
    private final int WHAT_UPDATE_LOCATION = 100101;
    private final int WHAT_GET_LATLNG = 100102;
    private final int WHAT_SEARCH = 100103;

    private final int REQUEST_OPEN_GPS = 20100;
    /**
     * Request code passed to LocationService when it asks for the location permission;
     * onRequestPermissionsResult matches on it.
     */
    private final int REQUEST_LOCATION_PERMISSION = 210;

    private MapView mMapView;
    private RelativeLayout mLocationPrompt;
    private EditText mCurrentLocation;
    private TextView tv_focused;
    private ImageView iv_clear;
    private BaiduMap mBaiduMap;
    /**
     * Holds whichever popup is open (search, filter or lot info); each show method dismisses the
     * old one before replacing it.
     */
    private PopupWindow mPopup = null;
    private ParkingController controller;
    /**
     * Zoom captured when a map gesture starts, compared at its end to tell a pure pan from a zoom.
     */
    private float mCurrentStatusZoom = 0f;

    /**
     * Only the first fix animates the camera to the user, so later fixes do not pull the map away
     * from where the user panned.
     */
    private boolean isFirstLoc = true;
    /**
     * Cleared just before the search field's text is set by code after a suggestion is picked, so
     * that setText does not start a new search.
     */
    private boolean isInput = true;
    private String mCity;// 当前城市
    private String mAddress;// 当前位置

    public NearbyFragment() {
    }

    /**
     * Builds the fragment with an empty arguments bundle; nothing is read back from it in this
     * class.
     */
    public static NearbyFragment newInstance() {
        NearbyFragment fragment = new NearbyFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Passing a null root means the layout's root layout params are not applied against a
        // container.
        return inflater.inflate(R.layout.fragment_nearby, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // init needs getView(), which only returns the layout after onCreateView has run.
        init();
    }

    private void init() {
        View parent = getView();

        mMapView = (MapView) parent.findViewById(R.id.mv_map);
        mLocationPrompt = (RelativeLayout) parent.findViewById(R.id.ll_location_prompt);
        mLocationPrompt.setOnClickListener(this);
        mCurrentLocation = (EditText) parent.findViewById(R.id.edt_current_location);
        tv_focused = (TextView) parent.findViewById(R.id.tv_focused);
        iv_clear = (ImageView) parent.findViewById(R.id.iv_clear);
        iv_clear.setOnClickListener(this);
        parent.findViewById(R.id.re_location).setOnClickListener(this);
        // Gaining focus opens the search popup; because that popup's dismiss moves focus to
        // tv_focused, the next tap on the field regains focus and opens the search again.
        mCurrentLocation.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showSearch(mCurrentLocation);
                } else {
                    iv_clear.setVisibility(View.GONE);
                }
            }
        });

        mMapView.showZoomControls(false);
        mMapView.showScaleControl(false);
        // The map and its listeners are set up only once per fragment instance, even if init runs
        // again.
        if (mBaiduMap == null) {
            mBaiduMap = mMapView.getMap();
            mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
                @Override
                public void onMapStatusChangeStart(MapStatus mapStatus) {
                    mCurrentStatusZoom = mapStatus.zoom;
                }

                @Override
                public void onMapStatusChange(MapStatus mapStatus) {
                }

                @Override
                public void onMapStatusChangeFinish(MapStatus mapStatus) {
                    // Equal zoom at start and finish means the user only dragged, so the new
                    // centre is reverse-geocoded into the field and the list reloads at page 1; a
                    // zoom change leaves the list as it is.
                    if (mCurrentStatusZoom == mapStatus.zoom) {
                        // 缩放结束，状态不变（只移动）
                        LocationService.getInstance().getAddress(mapStatus.target, getHandler(),
                                WHAT_UPDATE_LOCATION);
                        mLat = mapStatus.target.latitude;
                        mLon = mapStatus.target.longitude;
                        mToPage = 1;
                        getNearby();
                    }
                }
            });
            mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Only lot markers carry a "parking" entry in their extra bundle; the
                    // user-location marker has none and is ignored. Returning true consumes the
                    // click.
                    if (marker.getExtraInfo() != null) {
                        ParkingEntity entity = (ParkingEntity) marker.getExtraInfo()
                                .get("parking");
                        if (entity != null) {
                            showPopupInfo(getView(), entity);
                        }
                    }
                    return true;
                }
            });
        }

        parent.findViewById(R.id.iv_location_refresh).setOnClickListener(this);
        parent.findViewById(R.id.iv_nearby_filtrate).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fix is requested on resume only while no fix has been received yet (both GPS values
        // start as NaN) and the fragment is visible to the user.
        if ((Double.isNaN(mGpsLat) || Double.isNaN(mGpsLon)) && getUserVisibleHint()) {
            activateLocation(true);
        }
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        // Stops location updates while paused, so fixes are not delivered to a paused map.
        LocationService.getInstance().disActivateLocation(mBDLocationListener);
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void resume() {
        mMapView.onResume();
        activateLocation(true);
    }

    @Override
    public void pause() {
        mMapView.onPause();
        LocationService.getInstance().unregisterListener(mBDLocationListener);
    }

    /**
     * isRequest is forwarded to LocationService; clicks and resume pass true, while the permission
     * callback passes false.
     */
    private void activateLocation(boolean isRequest) {
        LocationService.getInstance().activateLocation(getActivity(),
                REQUEST_LOCATION_PERMISSION, mBDLocationListener, getHandler(), WHAT_UPDATE_LOCATION,
                isRequest);
    }

    /**
     * Receives each fix, turns it off at once so each activation yields a single fix, then updates
     * the map, the location field and the lot list.
     */
    private BDLocationListener mBDLocationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // 接收到定位之后立刻停止定位
            LocationService.getInstance().disActivateLocation(this);

            mCity = bdLocation.getCity();

            // The map's my-location dot uses the fix accuracy as its radius and a fixed direction
            // of 100.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(bdLocation.getRadius())
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng latLng = new LatLng(bdLocation.getLatitude(),
                        bdLocation.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(latLng).zoom(15.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                        .newMapStatus(builder.build()));
            }
            Address address = bdLocation.getAddress();
            StringBuilder sb = new StringBuilder();
            // If any of city, district or street is empty the field shows the fixed fallback text
            // instead of a partial address.
            if (TextUtils.isEmpty(address.city) || TextUtils.isEmpty(address.district)
                    || TextUtils.isEmpty(address.street)) {
                sb.append("无法获取位置");
            } else {
                sb.append(address.city).append(address.district).append(address.street);
            }
            mAddress = sb.toString();
            getHandler().sendMessage(getHandler().obtainMessage(WHAT_UPDATE_LOCATION, mAddress));

            // The fix becomes both the search centre (mLat/mLon) and the stored GPS position used
            // for the location marker and as the navigation start.
            mLat = bdLocation.getLatitude();
            mLon = bdLocation.getLongitude();
            mGpsLat = bdLocation.getLatitude();
            mGpsLon = bdLocation.getLongitude();
            getNearby();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Re-runs activation whatever the grant result, passing false for isRequest.
            case REQUEST_LOCATION_PERMISSION:
                activateLocation(false);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        mMapView.onDestroy();
        // Clears all overlays, then cancels list requests still pending from getNearby.
        mBaiduMap.clear();
        if (controller != null) {
            controller.cancelAllTasks();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The entity was stored as this button's tag in showPopupInfo; navigation runs from the
        // last GPS fix and its address to the lot, not from the map centre.
        case R.id.btn_navi:
            ParkingEntity entity = (ParkingEntity) v.getTag();
            if (entity != null) {
                MapNaviUtils.toMap(getActivity(), mGpsLat, mGpsLon, mAddress, entity.getLat(),
                                   entity.getLon(), entity.getAddress());
            }
            break;
        case R.id.ll_location_prompt:
            // The location prompt and the re-locate button both request a fresh fix with isRequest
            // true.
            activateLocation(true);
            break;
        case R.id.iv_clear:
            mCurrentLocation.setText("");
            break;
        case R.id.iv_nearby_filtrate:
            showPopupOperate(v);
            break;
        case R.id.re_location:
            activateLocation(true);
            break;
        // The filter codes (Constants.NEARBY_TYPE_*) are sent as mType, and each filter restarts at page 1.
        case R.id.tv_all:
            mType = Constants.NEARBY_TYPE_ALL;
            mToPage = 1;
            if (mPopup != null && mPopup.isShowing()) {
                mPopup.dismiss();
            }
            getNearby();
            break;
        case R.id.tv_more_empty:
            mType = Constants.NEARBY_TYPE_MORE_EMPTY;
            mToPage = 1;
            if (mPopup != null && mPopup.isShowing()) {
                mPopup.dismiss();
            }
            getNearby();
            break;
        case R.id.tv_has_wash_shop:
            if (mPopup != null && mPopup.isShowing()) {
                mPopup.dismiss();
            }
            mType = Constants.NEARBY_TYPE_HAS_CAR_WASH;
            mToPage = 1;
            getNearby();
            break;
        }
    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case WHAT_UPDATE_LOCATION:
                // This field has no text watcher, so isInput stays as it is.
                mCurrentLocation.setText(getString(R.string.park_current_location,
                                                   msg.obj.toString()));
                break;
            case WHAT_GET_LATLNG:
                // A null object means the picked suggestion could not be geocoded; the field shows
                // an error text and no list is fetched.
                if (msg.obj != null) {
                    LatLng latLng = (LatLng) msg.obj;
                    mLat = latLng.latitude;
                    mLon = latLng.longitude;
                    mToPage = 1;
                    getNearby();
                } else {
                    mCurrentLocation.setText(getString(R.string.park_current_location, "ERROR"));
                }
                break;
        }
    }

    /**
     * Popup row that keeps the suggestion it was built from; the placeholder row for an empty
     * search has no info, which the click listener checks for.
     */
    private class SearchItem extends PopupCategory.CategoryItem {
        SuggestionResult.SuggestionInfo info;

        public SuggestionResult.SuggestionInfo getInfo() {
            return info;
        }

        public void setInfo(SuggestionResult.SuggestionInfo info) {
            this.info = info;
        }
    }

    /**
     * Opens a full-width popup over the location field with its own editable copy of the text.
     * Typing sends key searches, the results fill a PopupCategory list, and picking a row moves
     * the search centre. When the popup closes, its text is copied back into the main field.
     */
    private void showSearch(final View parent) {
        View contentView = View.inflate(getActivity(), R.layout.popup_search_with_edt, null);
        final EditText location = (EditText) contentView.findViewById(R.id.edt_current_location);
        final ImageView iv_clear = (ImageView) contentView.findViewById(R.id.iv_clear);
        // The popup's field starts with the main field's text, cursor at the end.
        String txt = mCurrentLocation.getText().toString().trim();
        location.setText(txt);
        if (txt != null) {
            location.setSelection(txt.length());
        }
        final PopupCategory popupMenu = (PopupCategory) contentView.findViewById(R.id.pc_category);
        // Handler bound to this popup's list; the dismiss listener removes its pending WHAT_SEARCH
        // messages so late results are not shown after it closes.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case WHAT_SEARCH:
                    // Each suggestion becomes a row whose id is its index and whose label is
                    // district plus key; a null or empty list leaves one placeholder row with id 0
                    // and no info.
                    List<SearchItem> list = new ArrayList<SearchItem>();
                    if (msg.obj != null) {
                        List<SuggestionResult.SuggestionInfo> suggestionInfoList =
                                (List<SuggestionResult.SuggestionInfo>) msg.obj;
                        if (suggestionInfoList != null && !suggestionInfoList.isEmpty()) {
                            int size = suggestionInfoList.size();
                            for (int i = 0; i < size; i++) {
                                SuggestionResult.SuggestionInfo info = suggestionInfoList.get(i);
                                SearchItem item = new SearchItem();
                                item.setId(i);
                                item.setColor(getResources().getColor(R.color.font_deepgray));
                                item.setInfo(info);
                                item.setValue(info.district + info.key);
                                list.add(item);
                            }
                        }
                    }
                    if (list.isEmpty()) {
                        SearchItem item = new SearchItem();
                        item.setId(0);
                        item.setColor(getResources().getColor(R.color.font_deepgray));
                        item.setValue("未搜索到结果");
                        list.add(item);
                    }
                    if (popupMenu.getVisibility() != View.VISIBLE) {
                        popupMenu.setVisibility(View.VISIBLE);
                    }
                    popupMenu.setData(parent, list, R.layout.popup_search_txt, R.layout.popup_search_line);
                    break;
                }
            }
        };
        // Searches on every edit while isInput is true, using the located city or a fixed default
        // city when none is known; an empty key sends no search. For example, typing "park" calls
        // searchByKey(city, "park", handler, WHAT_SEARCH).
        final TextWatcher txtWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isInput) {
                    String key = s.toString();
                    if (!TextUtils.isEmpty(key)) {
                        LocationService.getInstance().searchByKey(
                                TextUtils.isEmpty(mCity) ? "无锡市" : mCity, key, handler, WHAT_SEARCH);
                    }
                } else {
                    // After a programmatic set from a picked row, focus moves away instead of
                    // searching.
                    tv_focused.requestFocus();
                }
                // Reset after every change, so only the one setText that follows a pick skips the
                // search.
                isInput = true;
            }
        };

        location.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    iv_clear.setVisibility(View.VISIBLE);
                } else {
                    iv_clear.setVisibility(View.GONE);
                }
            }
        });
        location.addTextChangedListener(txtWatcher);

        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                location.setText("");
            }
        });

        popupMenu.setVisibility(View.VISIBLE);
        popupMenu.setMenuBackageColor(getResources().getColor(R.color.transparent));
        popupMenu.setContentBackageResource(R.drawable.nearby_search_bg);

        popupMenu.setIOnClickListener(new PopupCategory.IOnClickListener() {
            @Override
            public void onClick(View v, PopupCategory.CategoryItem selectedItem) {
                SuggestionResult.SuggestionInfo info = ((SearchItem) selectedItem).getInfo();
                // Picking the placeholder detaches the watcher from this popup's field for good
                // and puts the main field's text back, so that restore does not search.
                if (info == null) { // 未搜索到结果
                    location.removeTextChangedListener(txtWatcher);
                    location.setText(mCurrentLocation.getText().toString());
                } else {
                    // Must be set before setText below, since setText runs afterTextChanged at
                    // once.
                    isInput = false;
                    location.setText(getString(R.string.park_current_location,
                            info.district + info.key));
                    // A suggestion with a point reloads at once; one without is geocoded by key
                    // within mCity and reloads later via WHAT_GET_LATLNG.
                    if (info.pt != null) {
                        mLat = info.pt.latitude;
                        mLon = info.pt.longitude;
                        mToPage = 1;
                        getNearby();
                    } else {
                        LocationService.getInstance().getLatlng(mCity, info.key, getHandler(),
                                WHAT_GET_LATLNG);
                    }
                }
            }
        });
        // When the list closes itself, the enclosing popup is closed too, which runs its dismiss
        // listener below.
        popupMenu.setIOnDismissListener(new PopupCategory.IOnDismissListener() {
            @Override
            public void onDismiss() {
                if (mPopup != null && mPopup.isShowing()) {
                    mPopup.dismiss();
                }
            }
        });

        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
        int[] loc = new int[2];
        parent.getLocationInWindow(loc);
        // Height runs from the field's top to the bottom of the display. For example, a display
        // 1920 px high with the field at y 300 gives 1620.
        mPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, getActivity().getWindowManager()
                .getDefaultDisplay().getHeight() - loc[1], true);
        mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                handler.removeMessages(WHAT_SEARCH);
                // Copies the trimmed popup text back, then moves focus off the main field so its
                // listener hides the clear icon.
                mCurrentLocation.setText(location.getText().toString().trim());
                tv_focused.requestFocus();
            }
        });
        // Giving the popup a background drawable lets it close on outside touches and the back
        // key.
        mPopup.setBackgroundDrawable(new BitmapDrawable());
        mPopup.update();
        // Drawn at the field's own window position, so it covers the field and runs down to the
        // bottom of the display.
        mPopup.showAtLocation(parent, Gravity.NO_GRAVITY, loc[0], loc[1]);
    }

    /**
     * Centre of the current search, moved by fixes, pans and picked suggestions.
     */
    private double mLat;
    private double mLon;
    /**
     * Last location fix; NaN until the first one arrives, which onResume uses to tell that no fix
     * exists yet.
     */
    private double mGpsLat = Double.NaN;
    private double mGpsLon = Double.NaN;
    /**
     * Filter code and page sent with each request; every caller in this class restarts at page 1.
     */
    private String mType = Constants.NEARBY_TYPE_ALL;
    private int mToPage = 1;

    /**
     * 获取停车场列表
     */
    private void getNearby() {
        // The controller is made on first use and kept so onDestroy can cancel its tasks.
        if (controller == null) {
            controller = new ParkingController();
        }
        // The loading dialog is dismissed on both success and error.
        showProgressDialog(getString(R.string.progress_promtp_loading), true);
        controller.getNearbyList(new BaseController.CommonUpdateViewAsyncCallback<GetNearbyList>() {
            @Override
            public void onPostExecute(GetNearbyList getNearbyList) {
                dismissProgressDialog();
                showParkingList(getNearbyList.getParkingList());
            }

            @Override
            public void onException(Exception ie) {
                dismissProgressDialog();
                showErrorToast(ie);
            }
        }, String.valueOf(mLat), String.valueOf(mLon), mType, mToPage);
    }

    private void showParkingList(List<ParkingEntity> list) {
        // A null list leaves the current markers in place; a non-null list, even an empty one,
        // replaces them all.
        if (list != null) {
            final int size = list.size();

            // Clears every overlay first, since addOverlays below only adds and would otherwise
            // stack markers from earlier requests.
            mBaiduMap.clear();

            List<OverlayOptions> listOptions = new ArrayList<OverlayOptions>();
            for (int i = 0; i < size; i++) {
                ParkingEntity parking = list.get(i);

                MarkerOptions markerOption = new MarkerOptions();
                LatLng latLng = new LatLng(parking.getLat(), parking.getLon());
                markerOption.position(latLng);
                markerOption.perspective(true);

                // 计算剩余空位百分比
                int surplus = TextUtils.isEmpty(parking.getSurplus()) ? 0 : Integer.valueOf(parking
                        .getSurplus());
                int total = TextUtils.isEmpty(parking.getTotalParking()) ? 0 : Integer
                        .valueOf(parking.getTotalParking());
                // Free share is computed with integer division and picks the icon. For example, 3
                // free of 40 gives 300 / 40 = 7, the full icon; 8 of 40 gives 20, the busy icon;
                // 16 of 40 gives exactly 40, the empty icon. A missing or zero total leaves 0, the
                // full icon.
                int percent = 0;
                if (total > 0) {
                    percent = surplus * 100 / total;
                }
                if (percent < 10) { // 满(0~10%)
                    markerOption
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_status_man));
                } else if (percent < 40) { // 堵(10~40%)
                    markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_status_du));
                } else { // 空(40~100%)
                    markerOption
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_status_kong));
                }

                // The entity rides in the marker's extra bundle under "parking", the key the
                // marker click listener reads back.
                Bundle bundle = new Bundle();
                bundle.putSerializable("parking", parking);
                markerOption.extraInfo(bundle);

                markerOption.draggable(false);
                listOptions.add(markerOption);
            }

            // add location marker
            MarkerOptions markerOption = new MarkerOptions();
            // The user's car marker sits at the last GPS fix, not the search centre, and has no
            // extra bundle so clicking it does nothing.
            LatLng latLng = new LatLng(mGpsLat, mGpsLon);
            markerOption.position(latLng);
            markerOption
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.car_current_location));
            markerOption.perspective(true);
            markerOption.draggable(false);
            listOptions.add(markerOption);

            mBaiduMap.addOverlays(listOptions);
            // Recentres on the search centre without animation and without changing zoom.
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(mLat, mLon)));
        }
    }

    /**
     * 筛选
     *
     * @param v
     */
    private void showPopupOperate(View v) {
        // Filter popup whose three rows call back into onClick, where each sets mType and reloads.
        View contentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.popup_nearby_filtrate, null);
        contentView.findViewById(R.id.tv_all).setOnClickListener(this);
        contentView.findViewById(R.id.tv_more_empty).setOnClickListener(this);
        contentView.findViewById(R.id.tv_has_wash_shop).setOnClickListener(this);
        int[] location = new int[2];
        v.getLocationInWindow(location);

        int v_w = v.getMeasuredWidth();
        // Measured unconstrained to learn the content's natural width before the window is sized.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int contentWidth = contentView.getMeasuredWidth();

        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
        // The popup starts at the button's horizontal centre and is half the button plus the
        // content wide. For example, a button at x 900 and 100 wide with content 300 wide gives a
        // popup at x 950, 350 wide.
        mPopup = new PopupWindow(contentView, v_w / 2 + contentWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        mPopup.setBackgroundDrawable(new BitmapDrawable());
        mPopup.setAnimationStyle(R.style.popup_nearby_option_anim);
        mPopup.update();
        mPopup.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v_w / 2, location[1]);
    }

    /**
     * Card for a clicked marker: lot name, price tag, hours, address, distance and free-space
     * text, with navigate and call actions, and a tap on the card opens the lot's detail screen.
     */
    private void showPopupInfo(View v, final ParkingEntity entity) {
        View contentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.popup_nearby_parking_item, null);
        ((TextView) contentView.findViewById(R.id.tv_name)).setText(entity.getName());

        TextView priceStatus = (TextView) contentView.findViewById(R.id.tv_price_status);
        priceStatus.setText(entity.getPriceStatus());
        ((TextView) contentView.findViewById(R.id.tv_time)).setText(entity.getTime());
        // Only the two known price texts get a coloured tag; any other value hides the tag.
        if ("免费".equals(entity.getPriceStatus())) {
            priceStatus.setBackgroundResource(R.drawable.bg_price_status_free);
            priceStatus.setVisibility(View.VISIBLE);
        } else if ("收费".equals(entity.getPriceStatus())) {
            priceStatus.setBackgroundResource(R.drawable.bg_price_status);
            priceStatus.setVisibility(View.VISIBLE);
        } else {
            priceStatus.setVisibility(View.GONE);
        }

        ((TextView) contentView.findViewById(R.id.tv_address)).setText(entity.getAddress());
        ((TextView) contentView.findViewById(R.id.tv_distance)).setText(FormatDataUtils.formatDistance(entity.getDistance()));
        ((TextView) contentView.findViewById(R.id.tv_prompt)).setText(TextUtil.formatSurplus(entity));

        // The navigate button is handled by this fragment's onClick, which reads the entity from
        // the tag set below.
        contentView.findViewById(R.id.btn_navi).setOnClickListener(this);
        contentView.findViewById(R.id.iv_tel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + entity.getTel()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The detail screen receives only the lot id under "parking_id".
                bundle.putString("parking_id", entity.getId());
                startOtherActivity(ParkingInfoActivity.class, bundle);
            }
        });

        contentView.findViewById(R.id.btn_navi).setTag(entity);
        int[] location = new int[2];
        v.getLocationInWindow(location);

        // Height is measured up front so the card can sit at the bottom edge.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int cv_h = contentView.getMeasuredHeight();
        int screen_h = getResources().getDisplayMetrics().heightPixels;
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
        // Not focusable but touchable outside, so the map stays usable while the card is shown.
        mPopup = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, false);
        mPopup.setBackgroundDrawable(new BitmapDrawable());
        mPopup.setAnimationStyle(R.style.popup_nearby_parking_anim);
        mPopup.setOutsideTouchable(true);
        mPopup.update();
        // Top is the screen height minus the card height, placing its bottom at the screen bottom;
        // for example, a 1920 px screen and a 400 px card give y 1520.
        mPopup.showAtLocation(v, Gravity.NO_GRAVITY, location[0], screen_h - cv_h);
    }

    /**
     * @return 返回false代表不处理返回事件
     */
    public boolean backPressed() {
        // Returns true only when it closed an open popup, letting the caller handle back
        // otherwise.
        boolean handled = false;
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
            handled = true;
        }
        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
