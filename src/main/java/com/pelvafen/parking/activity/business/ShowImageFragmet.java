/*
 * Shows one image from a URL inside a pager page. newInstance stores the URL in the fragment
 * arguments, onCreateView has Glide load it as a bitmap, and the loaded bitmap is rescaled to the
 * screen width before it is set on the ImageView.
 */
package com.pelvafen.parking.activity.business;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.pelvafen.parking.R;
import com.pelvafen.parking.util.DensityUtil;

public class ShowImageFragmet extends Fragment{
    public static ShowImageFragmet newInstance(String imageUrl){
        ShowImageFragmet fragmet = new ShowImageFragmet();
        Bundle bundle = new Bundle();
        // Arguments survive recreation of the fragment by the system, unlike constructor
        // parameters.
        bundle.putString("imageUrl",imageUrl);
        fragmet.setArguments(bundle);
        return fragmet;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String imageUrl = (String) getArguments().get("imageUrl");
        View showImageView = inflater.inflate(R.layout.fragment_show_image,null);
        final ImageView ivShowImage = (ImageView) showImageView.findViewById(R.id.iv_show_image);
        Glide.with(this).load(imageUrl).asBitmap().into(new BitmapImageViewTarget(ivShowImage){
            @Override
            protected void setResource(Bitmap resource) {
                // The super call sets the original bitmap first; it is then replaced by the copy
                // fitted to the screen width.
                super.setResource(resource);
                Bitmap bp = resizeBitmap(resource, DensityUtil.getScreenWidth(getActivity()));
                ivShowImage.setImageBitmap(bp);
            }
        });
        return showImageView;
    }

    /**
     * Scales the bitmap so its width equals screenWidth while the height keeps the aspect ratio; a
     * bitmap already at screen width is returned unchanged.
     */
    public  Bitmap resizeBitmap(Bitmap bitmap, int screenWidth) {
        //1.计算宽高的缩放系数
        Bitmap bp = bitmap;

        int oldWidth = bp.getWidth();
        Log.e("width",oldWidth+"");
        int oldHeight = bp.getHeight();
        Log.e("height",oldHeight+"");
        if(oldWidth != screenWidth) {
            //按照完全匹配屏幕宽高的方案
            int newWidth =screenWidth;
            Log.e("newwidth",newWidth+"");
            // Integer math truncates the height: a 720x1000 image on a 1080-wide screen gives
            // 1080*1000/720 = 1500, while 700x1001 gives 1080*1001/700 = 1544, with the .4
            // dropped.
            int newHeight = newWidth * oldHeight / oldWidth;
            Log.e("newHeight",newHeight+"");
            //计算缩放系数
            float scaleWith = (float) newWidth / oldWidth;
            float scaleHeight = (float) newHeight / oldHeight;
            Matrix matrix = new Matrix();
            //缩放图片
            matrix.postScale(scaleWith, scaleHeight);
            bp = Bitmap.createBitmap(bp, 0, 0, oldWidth, oldHeight, matrix, true);

        }
        return bp;
    }

}
