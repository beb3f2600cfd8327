/*
 * Loads images into ImageViews with Glide, center-cropped, showing a placeholder while loading.
 * The URL is stored as a view tag before each load. The bitmap is applied only if the tag still
 * equals that URL, so a reused view later asked for another image doesn't show the older one.
 */
package com.pelvafen.parking.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseApplication;

/**
 * 图片加载工具
 */
public class ImageUtils {
    public static void showImage(final String imageUrl, final ImageView imageView) {
        // Without an explicit placeholder, item_pic_default is used.
        showImage(imageUrl, imageView, R.mipmap.item_pic_default);
    }
    public static void showImage(final String imageUrl, final ImageView imageView, final int defImage) {
        imageView.setTag(R.id.img_tag_url, imageUrl);

        Glide.with(BaseApplication.getContext())
                .load(imageUrl)
                .asBitmap()
                .centerCrop()
                .placeholder(defImage)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        String tag = imageView.getTag(R.id.img_tag_url).toString();
                        // A result arriving after the view was retagged with a different URL is
                        // dropped.
                        if(!TextUtils.isEmpty(tag)&&tag.equals(imageUrl)){
                            imageView.setImageBitmap(resource);
                        }
                    }
                });
    }
}
