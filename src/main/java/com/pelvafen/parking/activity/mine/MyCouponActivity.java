/*
 * Coupon screen with one tab per merchant type. A pager adapter builds one fragment per tab from a
 * type code derived from its position. The tab strip is bound to the pager so titles and swipes
 * stay in step. Subclasses override newPage to swap the list fragment and keep the tabs and title
 * bar.
 */
package com.pelvafen.parking.activity.mine;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseFragmentActivity;
import com.pelvafen.parking.activity.mine.fragment.MyCouponFragment;
import com.pelvafen.parking.view.PublicTitleView;

/**
 * 我的优惠券
 * Tabs+ViewPager+Fragments，每个商户类型一页
 */
public class MyCouponActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * The array length sets the page count, and each index also picks the type code, so entries
     * must stay in code order.
     */
    private final String[] titles = {"全部", "停车场", "洗车店", "餐饮", "电影院"};
    /**
     * Protected so subclasses can change the title after onCreate assigns it.
     */
    protected PublicTitleView ptv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon);
        ptv_title = (PublicTitleView) findViewById(R.id.ptv_my_coupon);
        ptv_title.setLeftOnClickListener(this);
        TabLayout tl_tabs = (TabLayout) findViewById(R.id.tl_tabs);
        ViewPager vp_content = (ViewPager) findViewById(R.id.vp_content);
        vp_content.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return titles.length;
            }

            // The type is "0" plus the position, so position 2 gives "02"; this yields two digits
            // only while there are at most ten tabs.
            @Override
            public Fragment getItem(int position) {
                // 类型与CollectionActivity相同：位置0为"00"(全部)，4为"04"
                return newPage("0" + position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // Binding after the adapter is set lets the tab layout create one tab per page, captioned
        // by getPageTitle.
        tl_tabs.setupWithViewPager(vp_content);
    }

    /** 一页的列表 */
    protected Fragment newPage(String type) {
        // The default page is a coupon list for the given type code.
        return MyCouponFragment.newInstance(type);
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's left area is handled here; it closes the screen.
        switch (v.getId()) {
            case R.id.left_fl:
                finish();
                break;
        }
    }
}
