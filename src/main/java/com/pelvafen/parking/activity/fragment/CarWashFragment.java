/*
 * Shows a tab strip and pager of car wash pages, one page per area of the user's current city.
 * When a location fix arrives, the listener stops location, stores the city and coordinates, and
 * asks AreaController for that city's areas. The reply builds the titles with "全部" first, updates
 * any pages already built and refreshes the adapter. Each page is a CarWashItemFragment created
 * from city plus area and the coordinates, and cached by position. resume requests location again
 * and refreshes the visible page, while pause unregisters the listener.
 */
package com.pelvafen.parking.activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseFragment;
import com.pelvafen.parking.controller.AreaController;
import com.pelvafen.parking.controller.BaseController;
import com.pelvafen.parking.entity.AreaEntity;
import com.pelvafen.parking.entity.GetAreaNameByCity;
import com.pelvafen.parking.manager.LocationService;

import java.util.List;

public class CarWashFragment extends BaseFragment {

    /**
     * Passed to LocationService and matched in onRequestPermissionsResult.
     */
    private final int REQUEST_LOCATION_PERMISSION = 210;
    private ViewPager vp_content;
    private TabLayout tl_tabs;
    private ItemFragmentAdapter mAdapter;
    /**
     * Empty until the first area list arrives, so the pager shows no pages before that.
     */
    private String[] titles = {};
    /**
     * Pages cached by pager position and filled in getItem, so later fixes can reach pages already
     * built.
     */
    private SparseArray<Fragment> fragmentSparseArray;
    /**
     * City and coordinates from the latest fix; the city is prefixed to each area title to form a
     * page's area string.
     */
    private String mCity;
    private double mLat;
    private double mLon;
    private AreaController mAreaController;

    public static CarWashFragment newInstance() {
        CarWashFragment fragment = new CarWashFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_carwash, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView is available here because onCreateView has already returned the inflated layout.
        init(getView());

        // Location is only requested at startup when the fragment is visible to the user.
        if ( getUserVisibleHint() ) {
            activateLocation(true);
        }
    }

    private void init(View view) {
        tl_tabs = (TabLayout) view.findViewById(R.id.tl_tabs);
        vp_content = (ViewPager) view.findViewById(R.id.vp_content);
        fragmentSparseArray = new SparseArray(titles.length);
        vp_content.setOffscreenPageLimit(1);
        mAdapter = new ItemFragmentAdapter(getChildFragmentManager());
        vp_content.setAdapter(mAdapter);

        tl_tabs.setupWithViewPager(vp_content);
    }

    @Override
    public void resume() {
        activateLocation(true);
        // The cast holds because getItem only stores CarWashItemFragment instances; pages not yet
        // built are skipped.
        CarWashItemFragment fragment = (CarWashItemFragment) fragmentSparseArray.get(vp_content.getCurrentItem());
        if ( fragment != null ) {
            fragment.refresh();
        }
    }

    @Override
    public void pause() {
        LocationService.getInstance().unregisterListener(mBDLocationListener);
    }

    private void activateLocation(boolean isRequest) {
        // isRequest is true from startup and resume, and false when re-activating after a
        // permission result.
        LocationService.getInstance().activateLocation(getActivity(),REQUEST_LOCATION_PERMISSION,mBDLocationListener,isRequest);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch ( requestCode ) {
            case REQUEST_LOCATION_PERMISSION:
                // Whatever was granted, location is activated again, this time with isRequest
                // false.
                activateLocation(false);
                break;
            default:
                break;
        }
    }

    private BDLocationListener mBDLocationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Deactivated on the first fix, so each activation leads to one area lookup.
            LocationService.getInstance().disActivateLocation(this);
            mCity = bdLocation.getCity();
            mLat = bdLocation.getLatitude();
            mLon = bdLocation.getLongitude();

            getAreaNameByCity(mCity);
        }
    };

    private void getAreaNameByCity(String city) {
        if ( mAreaController == null ) {
            mAreaController = new AreaController();
        }
        // A new callback object is made for each lookup.
        mAreaController.getAreaNameByCity(new UpdateViewCallback(),city);
    }

    private class UpdateViewCallback extends BaseController.CommonUpdateViewAsyncCallback<GetAreaNameByCity> {

        @Override
        public void onPostExecute(GetAreaNameByCity getAreaNameByCity) {
            // A null reply or area list leaves the titles and pages unchanged.
            if ( getAreaNameByCity != null && getAreaNameByCity.getAreaList() != null ) {
                List<AreaEntity> list = getAreaNameByCity.getAreaList();
                AreaEntity all = new AreaEntity();
                all.setArea("全部");
                // The "全部" entry is inserted at index 0 of the returned list, so server areas
                // shift by one, e.g. [A, B] becomes titles ["全部", "A", "B"].
                list.add(0,all);
                int size = list.size();
                titles = new String[size];
                for ( int i = 0 ;i < size ; i++ ) {
                    AreaEntity entity = list.get(i);
                     titles[i] = entity.getArea();
                    // A page already built for an earlier fix is kept by the pager, so it gets
                    // the new area and fix.
                    if ( fragmentSparseArray.get(i) != null ) {
                        ((CarWashItemFragment) fragmentSparseArray.get(i)).setArea(mCity+titles[i],mLat,mLon);
                    }
                }
                // The page count follows the new titles length.
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onException(Exception ie) {
            ie.printStackTrace();
            showErrorToast(ie);
        }
    }

    private class ItemFragmentAdapter extends FragmentPagerAdapter {

        public ItemFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Reuses the cached page or builds one from city plus title, e.g. city "X" and title
            // "全部" give "X全部".
            Fragment fragment = fragmentSparseArray.get(position);
            if ( fragment == null ) {
                fragment = CarWashItemFragment.newInstance(mCity+titles[position],mLat,mLon);
                fragmentSparseArray.put(position,fragment);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Zero until the first area reply.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

    }
}
