/*
 * Shows images full screen: it takes a list of image URLs and a start index from its intent, shows
 * one ShowImageFragmet per URL in a ViewPager, and keeps a 1-based page counter and the total
 * count in step as the user swipes.
 */
package com.pelvafen.parking.activity.business;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseFragmentActivity;

import java.util.List;

public class ShowImageActivity extends BaseFragmentActivity {
    private ViewPager vpShowImage;
    private List<String> imageLists;
    private int currentPage;
    private TextView tvCurrentPage;
    private TextView tvTotalPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        imageLists = getIntent().getStringArrayListExtra("imageLists");
        // A zero-based start index; StorePhotosActivity sends the tapped grid position, and -1 is
        // used when the extra is missing.
        currentPage = getIntent().getIntExtra("currentPage", -1);
        init();
    }

    private void init() {
        vpShowImage = (ViewPager) findViewById(R.id.vp_show_image);
        vpShowImage.setAdapter(new MyFragmentAdapter(getSupportFragmentManager(), imageLists));
        vpShowImage.setCurrentItem(currentPage);

        tvCurrentPage = (TextView) findViewById(R.id.tv_current_page);
        // The counter is 1-based: index 0 shows 1, so with 5 images the last page shows 5 against
        // a total of 5.
        tvCurrentPage.setText(String.valueOf(currentPage + 1));

        tvTotalPage = (TextView) findViewById(R.id.tv_total_page);
        tvTotalPage.setText(String.valueOf(imageLists.size()));
        // Only onPageSelected does any work; it rewrites the counter for each newly selected page.
        vpShowImage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tvCurrentPage.setText(String.valueOf(position + 1));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Builds one ShowImageFragmet per URL; FragmentPagerAdapter keeps the page fragments it
     * creates in the fragment manager and reuses them.
     */
    class MyFragmentAdapter extends FragmentPagerAdapter {
        private List<String> imageLists;

        public MyFragmentAdapter(FragmentManager fm, List<String> imageLists) {
            super(fm);
            this.imageLists = imageLists;
        }

        @Override
        public Fragment getItem(int position) {
            return ShowImageFragmet.newInstance(imageLists.get(position));
        }

        @Override
        public int getCount() {
            return imageLists.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Delegates to the default, which reports every page as unchanged, so the pager does
            // not recreate pages when notified.
            return super.getItemPosition(object);
        }

    }
}
