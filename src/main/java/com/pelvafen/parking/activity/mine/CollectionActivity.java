/*
 * Shows the user's favourites in five tabs backed by a ViewPager of ItemCollectionFragment pages.
 * onCreate starts location, and the tabs and pager are built only after the first location fix,
 * which also stops location. Each fragment gets that fix's latitude and longitude and a type
 * string from its position. Fragments are cached in a SparseArray keyed by position. The title's
 * right button toggles an edit mode that is passed only to the fragment on the current page.
 */
package com.pelvafen.parking.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseFragmentActivity;
import com.pelvafen.parking.activity.mine.fragment.ItemCollectionFragment;
import com.pelvafen.parking.manager.LocationService;
import com.pelvafen.parking.view.PublicTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 * Tabs+ViewPager+Fragments
 */
public class CollectionActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * onRequestPermissionsResult matches this code and calls activate(false) whatever the grant
     * results are.
     */
    private final int REQUEST_LOCATION_PERMISSION = 210;

    private TabLayout tl_tabs;
    private PublicTitleView ptv_title;
    private ViewPager mViewPager;

    private List<String> titleLists;

    //SparseArray可以理解为更加高效的HashMap
    private SparseArray<Fragment> mFragmentArray;
    /**
     * Shared between the title button text and the current fragment's edit state.
     */
    private boolean isEditing = false;
    /**
     * Zero until the first fix arrives; each fragment gets the values current when getItem first
     * creates it.
     */
    private double mLat, mLon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_pl);
        init();
        activate(true);
    }

    /**
     * Sets the right title text to "完成" or "编辑" by isEditing when count is positive; a count of
     * zero or less clears it.
     */
    public void setItemCount(int count) {
        if (count > 0) {
            ptv_title.setRightTxt(isEditing ? "完成" : "编辑");
        } else {
            ptv_title.setRightTxt(null);
        }
    }


    /**
     * isRequest is passed through to LocationService: true from onCreate, false after the
     * permission result.
     */
    private void activate(boolean isRequest) {
        LocationService.getInstance().activateLocation(this, REQUEST_LOCATION_PERMISSION, mBDLocationListener, isRequest);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION:
                activate(false);
                break;
        }
    }

    private BDLocationListener mBDLocationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            //定位一次后即停止
            LocationService.getInstance().disActivateLocation(this);
            // These are the coordinates handed to every fragment created afterwards.
            mLat = bdLocation.getLatitude();
            mLon = bdLocation.getLongitude();
            // The pager, adapter and fragment cache exist only after this call.
            showTitleTab();
        }
    };

    public void init() {
        ptv_title = (PublicTitleView) findViewById(R.id.ptv_collection_pl);
        tl_tabs = (TabLayout) findViewById(R.id.tl_tabs);
        ptv_title.setLeftOnClickListener(this);
        ptv_title.setRightOnClickListener(this);
        titleLists = new ArrayList<>();
        mViewPager = (ViewPager) findViewById(R.id.vp_content);
    }

    /**
     * Leaves edit mode, clears the right title text and tells the current page's fragment.
     */
    public void resetEditState() {
        isEditing = false;
        ptv_title.setRightTxt(null);
        ((ItemCollectionFragment) mFragmentArray.get(mViewPager.getCurrentItem())).setEditing(isEditing);
    }

    private void showTitleTab() {
        // The list is rebuilt in a fixed order, and that order sets each page's position and type
        // string.
        titleLists.clear();
        titleLists.add("全部");
        titleLists.add("停车场");
        titleLists.add("洗车店");
        titleLists.add("餐饮");
        titleLists.add("电影院");
        tl_tabs.setTabMode(TabLayout.MODE_FIXED);
        // A new cache replaces any earlier one, so fragments are looked up again from position 0.
        mFragmentArray = new SparseArray<Fragment>(titleLists.size());
        //设置标题
        for (int i = 0; i < titleLists.size(); i++) {
            tl_tabs.addTab(tl_tabs.newTab().setText(titleLists.get(i)));
        }
        MyFragmentPagerAdapter mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        //TabLayout与ViewPager整合
        tl_tabs.setupWithViewPager(mViewPager);
        tl_tabs.setTabsFromPagerAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_fl:
                finish();
                break;
            case R.id.right_fl:
                // Flips edit mode and swaps the button text; only the fragment on the visible page
                // is told.
                if (isEditing) {
                    isEditing = false;
                    ptv_title.setRightTxt("编辑");
                    ((ItemCollectionFragment) mFragmentArray.get(mViewPager.getCurrentItem())).setEditing(isEditing);
                } else {
                    isEditing = true;
                    ptv_title.setRightTxt("完成");
                    ((ItemCollectionFragment) mFragmentArray.get(mViewPager.getCurrentItem())).setEditing(isEditing);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listener so it gets no more location callbacks after destroy.
        LocationService.getInstance().unregisterListener(mBDLocationListener);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titleLists.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Reuses a cached fragment; otherwise builds one with type "0" plus the position, e.g.
            // position 2 ("洗车店") gets "02".
            Fragment fragment = mFragmentArray.get(position);
            if (fragment == null) {
                String type = "0" + position;
                fragment = ItemCollectionFragment.newInstance(mLat, mLon, type);
                mFragmentArray.put(position, fragment);
            }
            return fragment;
        }

        /**
         * Also caches a fragment the pager takes back from the fragment manager after a
         * recreation, where getItem is not called.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragmentArray.put(position, fragment);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab text comes from titleLists at the same position, "全部" for page 0.
            return titleLists.get(position);
        }
    }

}
