/*
 * Search screen for parking lots and merchants. A keyword, typed or tapped from history, goes to
 * ParkingController.searchParkingList along with the last location fix and city. Results page into
 * an XListView. Keywords are kept in a list saved through FileManager under KEY_HISTORY_FILE and
 * shown as tappable rows, and each new search adds to that list. The location listener fills mLat,
 * mLon and mCity, so searches made before a fix arrives send the default field values.
 * mCurrentPage is shared by every caller: resets set it to 1, each successful response moves it to
 * the next page, and pull-to-load-more then requests that page.
 */
package com.pelvafen.parking.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseActivity;
import com.pelvafen.parking.activity.base.BaseApplication;
import com.pelvafen.parking.activity.business.BusinessDetailsActivity;
import com.pelvafen.parking.adapter.ParkingAdapter;
import com.pelvafen.parking.config.Constants;
import com.pelvafen.parking.controller.BaseController.CommonUpdateViewAsyncCallback;
import com.pelvafen.parking.controller.ParkingController;
import com.pelvafen.parking.entity.ParkingEntity;
import com.pelvafen.parking.entity.SearchMerchantList;
import com.pelvafen.parking.manager.LocationService;
import com.pelvafen.parking.util.FileManager;
import com.pelvafen.parking.util.FormatDataUtils;
import com.pelvafen.parking.util.ImageUtils;
import com.pelvafen.parking.util.TextUtil;
import com.pelvafen.parking.view.PromptView;
import com.pelvafen.parking.view.xlistview.XListView;
import com.pelvafen.parking.view.xlistview.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页面
 */
public class SearchActivity extends BaseActivity implements OnClickListener {
    /**
     * 搜索记录存储的文件名
     */
    private final String KEY_HISTORY_FILE = "key_history";
    /**
     * 显示搜索原文的查询结果
     */
    private XListView ll_parking;
    /**
     * 搜索历史列表
     */
    private LinearLayout ll_history;
    /**
     * 显示搜索历史的父布局
     */
    private LinearLayout ll_history_parent;
    /**
     * 当前页
     */
    private int mCurrentPage = 1;

    /**
     * Written only by mBDLocationListener; until a fix arrives these stay 0.0 and search sends
     * them as "0.0".
     */
    private double mLat;
    private double mLon;
    /**
     * Null until the first fix, and passed to the search request as is.
     */
    private String mCity;
    /**
     * Last keyword searched; refresh and load-more reuse it so paging stays on the same query.
     */
    private String mKey;

    private PromptView pv_prompt;
    private ParkingController parkingController;
    /**
     * Backing list shared with mParkingAdapter, changed in place and followed by
     * notifyDataSetChanged.
     */
    private List<ParkingEntity> mArrayList;
    private ParkingAdapter mParkingAdapter;
    private EditText ed_key;
    /**
     * In-memory copy of the saved history in insertion order, holding no duplicates and no empty
     * keys.
     */
    private List<String> mKeyHistory;
    private LayoutParams line_params;
    /**
     * Request code passed to LocationService and matched again in onRequestPermissionsResult.
     */
    private final int REQUEST_LOCATION_PERMISSION = 210;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Location is requested first so a fix can arrive while the user types; the listener turns
        // itself off after its first result.
        LocationService.getInstance().activateLocation(SearchActivity.this, REQUEST_LOCATION_PERMISSION, mBDLocationListener, true);
        init();
        // Must run after init, because showHistory uses ll_history, ll_history_parent and
        // ll_parking, which init looks up.
        getKeyHistory();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any result for this request code starts location again, whether or not permission was
        // granted; the last argument is false here, where onCreate passes true.
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION:
                LocationService.getInstance().activateLocation(SearchActivity.this, REQUEST_LOCATION_PERMISSION, mBDLocationListener, false);
                break;
        }
    }

    private BDLocationListener mBDLocationListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Turning location off on the first callback keeps a single fix, which every later
            // search reuses.
            LocationService.getInstance().disActivateLocation(this);
            mCity = location.getCity();
            mLat = location.getLatitude();
            mLon = location.getLongitude();
        }
    };

    @Override
    protected void onDestroy() {
        // Also unregisters when no fix ever arrived, so the listener does not outlive the
        // activity.
        LocationService.getInstance().unregisterListener(mBDLocationListener);
        super.onDestroy();
    }

    /**
     * 初始化
     */
    private void init() {
        ll_history = (LinearLayout) findViewById(R.id.ll_history);
        ll_history_parent = (LinearLayout) findViewById(R.id.ll_history_parent);
        ll_parking = (XListView) findViewById(R.id.ll_parking);
        pv_prompt = (PromptView) findViewById(R.id.pv_prompt);

        mArrayList = new ArrayList<>();
        mParkingAdapter = new ParkingAdapter(this, mArrayList);
        ll_parking.setAdapter(mParkingAdapter);
        ll_parking.setXListViewListener(new IXListViewListener() {
            @Override
            public void onRefresh() {
                // Pull-down restarts at page 1, so onPostExecute replaces the list instead of
                // appending to it.
                mCurrentPage = 1;
                search(mKey);
            }

            @Override
            public void onLoadMore() {
                // mCurrentPage already holds the next page, set by the last successful response.
                search(mKey);
            }
        });
        ll_parking.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count XListView header rows, so the header count is subtracted to
                // index the adapter.
                ParkingEntity entity = mParkingAdapter.getItem(position - ll_parking.getHeaderViewsCount());
                // Parking lots open ParkingInfoActivity; every other sdlx value opens
                // BusinessDetailsActivity, each keyed by the entity id.
                if (Constants.MERCHANT_TYPE_PARKING.equals(entity.getSdlx())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("parking_id", entity.getId());
                    startOtherActivity(ParkingInfoActivity.class, bundle);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("merchant_id", entity.getId());
                    startOtherActivity(BusinessDetailsActivity.class, bundle);
                }
            }
        });
        ed_key = (EditText) findViewById(R.id.ed_key);
        ed_key.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mCurrentPage = 1;
                    // The trimmed text is searched even when empty, but addToKeyHistory does not
                    // store an empty key.
                    mKey = v.getText().toString().trim();
                    search(mKey);
                }
                // Returns true for every action id, so the editor's default handling is consumed
                // even for non-search actions.
                return true;
            }
        });

        findViewById(R.id.btn_search).setOnClickListener(this);
        findViewById(R.id.tv_clear).setOnClickListener(this);
    }

    private void search(String key) {
        // Runs before the request. For a new key, showHistory hides ll_parking, and onPostExecute
        // shows it again only when there are items.
        addToKeyHistory(key);
        // The controller is created lazily and reused for every later page and query.
        if (parkingController == null) {
            parkingController = new ParkingController();
        }
        parkingController.searchParkingList(new CommonUpdateViewAsyncCallback<SearchMerchantList>() {

            @Override
            public void onPostExecute(SearchMerchantList search) {
                // On page 1 the old results are dropped; later pages are appended.
                if (mCurrentPage == 1) {
                    mArrayList.clear();
                }
                mArrayList.addAll(search.getParkingList());
                mParkingAdapter.notifyDataSetChanged();
                refreshSuccessCallback();
                // Example: pageCurrent 1 of totalPage 3 turns load-more on and sets mCurrentPage
                // to 2. At 3 of 3, load-more is turned off and mCurrentPage is left unchanged.
                if (search.getPageCurrent() < search.getTotalPage()) {
                    ll_parking.setPullLoadEnable(true);
                    mCurrentPage = search.getPageCurrent() + 1;
                } else {
                    ll_parking.setPullLoadEnable(false);
                }
                // With no items only the prompt is shown. The list's visibility is left as it was.
                // Shown results hide the history.
                if (mArrayList.size() == 0) {
                    pv_prompt.setVisibility(View.VISIBLE);
                } else {
                    ll_parking.setVisibility(View.VISIBLE);
                    ll_history_parent.setVisibility(View.GONE);
                    pv_prompt.setVisibility(View.GONE);
                }
            }

            @Override
            public void onException(Exception ie) {
                // On failure the list keeps its earlier rows and mCurrentPage is not changed;
                // refreshFailCallback turns load-more off until a later success turns it on again.
                if (mArrayList.size() == 0) {
                    pv_prompt.setVisibility(View.VISIBLE);
                } else {
                    ll_parking.setVisibility(View.VISIBLE);
                    pv_prompt.setVisibility(View.GONE);
                }
                ie.printStackTrace();
                refreshFailCallback();
                showErrorToast(ie);
            }
        }, String.valueOf(mLat), String.valueOf(mLon), key, mCity, String.valueOf(mCurrentPage));
    }

    public void refreshSuccessCallback() {
        ll_parking.stopRefresh();
        ll_parking.stopLoadMore();
        // Stamps the list header with the time of this successful load.
        ll_parking.setRefreshTime(FormatDataUtils
                .timeLongToString("MM-dd HH:mm",
                        System.currentTimeMillis()));
    }

    public void refreshFailCallback() {
        ll_parking.stopRefresh();
        ll_parking.stopLoadMore();
        ll_parking.setPullLoadEnable(false);
    }

    /**
     * 获取搜索的历史记录
     */
    @SuppressWarnings("unchecked")
    private void getKeyHistory() {
        // The cast expects the ArrayList that addToKeyHistory writes; a null result, as after
        // clearHistory writes null, is replaced by an empty list.
        mKeyHistory = (ArrayList<String>) FileManager.getInstance().readObject(BaseApplication.getContext(),
                KEY_HISTORY_FILE);
        if (mKeyHistory == null) {
            mKeyHistory = new ArrayList<String>();
        }
        showHistory();
    }

    /**
     * 显示历史
     */
    private void showHistory() {
        // Rows are rebuilt from scratch each time, so the layout matches mKeyHistory exactly.
        ll_history.removeAllViews();
        int size = mKeyHistory.size();
        if (size == 0) {
            ll_history_parent.setVisibility(View.GONE);
        } else {
            ll_history_parent.setVisibility(View.VISIBLE);
            // Non-empty history hides the result list; results with items hide the history again
            // in onPostExecute.
            ll_parking.setVisibility(View.GONE);
            for (int i = 0; i < size; i++) {
                View view = LayoutInflater.from(BaseApplication.getContext()).inflate(R.layout.item_search_content,
                        null);
                // Captured per row, so each click replays that row's own keyword.
                final String key = mKeyHistory.get(i);
                TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
                tv_content.setText(key);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (key != null) {
                            // Sets the page and mKey as the editor action does, and puts the key
                            // in the box with the cursor at its end.
                            mCurrentPage = 1;
                            mKey = key;
                            ed_key.setText(key);
                            ed_key.setSelection(key.length());
                            search(key);
                        }
                    }
                });
                ll_history.addView(view);
            }
        }
    }

    /**
     * 显示搜索结果
     */
    private void showResult(List<ParkingEntity> list) {
        if (list == null || list.isEmpty()) {
            ll_parking.setVisibility(View.GONE);
            ll_history_parent.setVisibility(View.VISIBLE);
            Toast.makeText(this, "没有对应的搜索结果", Toast.LENGTH_SHORT).show();
            showHistory();
        } else {
            if (line_params == null) {
                line_params = new LayoutParams(LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.one_dp));
            }
            ll_parking.setVisibility(View.VISIBLE);
            ll_history_parent.setVisibility(View.GONE);
            ll_parking.removeAllViews();
            View line = LayoutInflater.from(BaseApplication.getContext()).inflate(R.layout.popup_search_line, null);
            ll_parking.addView(line, line_params);
            int size = list.size();
            for (int i = 0; i < size; i++) {
                View convertView = LayoutInflater.from(this).inflate(R.layout.item_parking_list, null);
                ImageView iv_parking = (ImageView) convertView.findViewById(R.id.iv_parking);
                TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                TextView tv_price_status = (TextView) convertView.findViewById(R.id.tv_price_status);
                TextView tv_prompt = (TextView) convertView.findViewById(R.id.tv_prompt);
                TextView tv_address = (TextView) convertView.findViewById(R.id.tv_address);
                TextView tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
                final ParkingEntity entity = list.get(i);
                ImageUtils.showImage(entity.getThum(), iv_parking);
                tv_name.setText(entity.getName());
                tv_price_status.setText(entity.getPriceStatus());
                if ("免费".equals(entity.getPriceStatus())) {
                    tv_price_status.setBackgroundResource(R.drawable.bg_price_status_free);
                    tv_price_status.setVisibility(View.VISIBLE);
                } else if ("收费".equals(entity.getPriceStatus())) {
                    tv_price_status.setBackgroundResource(R.drawable.bg_price_status);
                    tv_price_status.setVisibility(View.VISIBLE);
                } else {
                    tv_price_status.setVisibility(View.GONE);
                }

                if (Constants.MERCHANT_TYPE_PARKING.equals(entity.getSdlx())) {
                    tv_prompt.setText(TextUtil.formatSurplus(entity));
                    tv_prompt.setOnClickListener(null);
                    tv_prompt.setClickable(false);
                } else {
                    tv_prompt.setText(getString(R.string.tel, entity.getTel()));
                    tv_prompt.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + entity.getTel()));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });
                }

                tv_address.setText(entity.getAddress());
                tv_distance.setText(FormatDataUtils.formatDistance(entity.getDistance()));
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Constants.MERCHANT_TYPE_PARKING.equals(entity.getSdlx())) {
                            Bundle bundle = new Bundle();
                            bundle.putString("parking_id", entity.getId());
                            startOtherActivity(ParkingInfoActivity.class, bundle);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("merchant_id", entity.getId());
                            startOtherActivity(BusinessDetailsActivity.class, bundle);
                        }
                    }
                });
                ll_parking.addView(convertView);
                View line1 = LayoutInflater.from(BaseApplication.getContext()).inflate(R.layout.popup_search_line,
                        null);
                ll_parking.addView(line1, line_params);
            }
        }
    }

    /**
     * 添加到搜索记录历史中
     */
    private void addToKeyHistory(String key) {
        if (mKeyHistory == null) {
            mKeyHistory = new ArrayList<String>();
        }
        // Duplicates and empty or null keys are skipped, so repeat searches and paging calls
        // neither rewrite the file nor rebuild the rows; each addition saves the whole list.
        if (!mKeyHistory.contains(key) && !TextUtils.isEmpty(key)) {
            mKeyHistory.add(key);
            FileManager.getInstance().writeObject(BaseApplication.getContext(), KEY_HISTORY_FILE, mKeyHistory);
            showHistory();
        }
    }

    /**
     * 清空搜索历史
     */
    private void clearHistory() {
        mKeyHistory.clear();
        // Null is written rather than the empty list, and getKeyHistory turns that back into an
        // empty list.
        FileManager.getInstance().writeObject(BaseApplication.getContext(), KEY_HISTORY_FILE, null);
        // With the history now empty, showHistory hides the history block.
        showHistory();
    }

    @Override
    public void onClick(View v) {
        // btn_search finishes the activity; searches start from the keyboard search action, a
        // history row, or a list refresh or load-more.
        switch (v.getId()) {
            case R.id.btn_search:
                finish();
                break;
            case R.id.tv_clear:
                clearHistory();
                break;
            default:
                break;
        }
    }
}
