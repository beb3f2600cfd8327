/*
 * Reuses the coupon screen's tabs and pager, changing only the title and the page fragment, so
 * each merchant-type tab lists commodity tickets.
 */
package com.pelvafen.parking.activity.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelvafen.parking.activity.mine.fragment.MyCommodityFragment;

/**
 * 我的商品券
 * 与我的优惠券同样按商户类型分页，每页是商品券列表
 */
public class MyCommodityActivity extends MyCouponActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come after super.onCreate, which assigns ptv_title.
        ptv_title.setTitleTxt("我的商品券");
    }

    @Override
    protected Fragment newPage(String type) {
        return MyCommodityFragment.newInstance(type);
    }
}
