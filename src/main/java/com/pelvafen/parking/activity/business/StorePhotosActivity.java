/*
 * Shows a grid of store photo URLs passed in the intent, with a prompt view when the list is
 * empty. The list is restored from saved state on recreation and defaults to empty, so the adapter
 * and the size check never see null. Tapping a cell opens ShowImageActivity with the whole list
 * and the tapped index, so the pager starts on that photo.
 */
package com.pelvafen.parking.activity.business;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseActivity;
import com.pelvafen.parking.util.ImageUtils;
import com.pelvafen.parking.view.PromptView;
import com.pelvafen.parking.view.PublicTitleView;

import java.util.ArrayList;

/**
 * 停车场相册
 * 
 */
public class StorePhotosActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Key for the serializable ArrayList of image URLs in both the intent and the saved state.
     */
    public static final String ARGUMENT_LIST_IMAGE = "image_list";

    private PublicTitleView ptv_title;
    private PromptView pv_prompt;
    private GridView gvStorePhoto;
    private ArrayList<String> netImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_photos);
        if (savedInstanceState == null) {
            if (getIntent() != null) {
                netImages = (ArrayList<String>) getIntent().getSerializableExtra(ARGUMENT_LIST_IMAGE);
            }
        } else {
            netImages = (ArrayList<String>) savedInstanceState.getSerializable(ARGUMENT_LIST_IMAGE);
        }
        // A missing extra or bundle entry leaves an empty list, which shows the prompt and an
        // empty grid.
        if (netImages == null)
            netImages = new ArrayList<>();
        initGridView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(ARGUMENT_LIST_IMAGE, netImages);
    }

    private void initGridView() {
        ptv_title = (PublicTitleView) findViewById(R.id.ptv_title);
        pv_prompt = (PromptView) findViewById(R.id.pv_prompt);
        // The prompt shows only when there are no photos; this is decided once here, since nothing
        // in this class changes the list afterward.
        pv_prompt.setVisibility(netImages.size() > 0 ? View.GONE : View.VISIBLE);
        ptv_title.setLeftOnClickListener(this);
        gvStorePhoto = (GridView) findViewById(R.id.gv_store_photos);
        gvStorePhoto.setAdapter(new StorePhotosAdapter());
        gvStorePhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(StorePhotosActivity.this, ShowImageActivity.class);
                // Passes the same list and the zero-based position, which ShowImageActivity reads
                // as imageLists and currentPage.
                intent.putStringArrayListExtra("imageLists",netImages);
                intent.putExtra("currentPage",position);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_fl:
                finish();
                break;
        }
    }

    class StorePhotosAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return netImages.size();
        }

        @Override
        public Object getItem(int position) {
            return netImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row's ImageView is stored as the view's tag when the row is inflated, so
            // recycled rows skip findViewById.
            ImageView ivStorePhoto = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_store_photos, null);
                ivStorePhoto = (ImageView) convertView.findViewById(R.id.iv_store_photo);
                convertView.setTag(ivStorePhoto);
            } else {
                ivStorePhoto = (ImageView) convertView.getTag();
            }
            // Every call, for new and recycled rows alike, hands this position's URL to
            // ImageUtils, so reused rows get the right photo.
            ImageUtils.showImage(netImages.get(position), ivStorePhoto);
            return convertView;
        }
    }
}
