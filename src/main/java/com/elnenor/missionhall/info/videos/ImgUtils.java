/*
 * Resizes an ImageView to the full screen width and keeps an aspect ratio taken either from a
 * bitmap or from the view's current size. Each method sets the new size through the view's
 * existing layout params.
 */
package com.elnenor.missionhall.info.videos;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnenor.missionhall.utils.common.Logger;

public class ImgUtils {
    private static final String TAG = "ImgUtils";

    public static void fitWidthToBitmap(Bitmap bmp, ImageView imageView) {
        if (bmp == null || imageView == null) {
            return;
        }
        // Example: a 1280 by 720 bitmap gives a ratio of about 1.78, so on a 1080 px wide screen
        // the view becomes 1080 by 607 px.
        float ratio = bmp.getWidth() * 1.0f / bmp.getHeight();
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        DisplayMetrics dm = imageView.getContext().getResources().getDisplayMetrics();
        params.width = dm.widthPixels;
        params.height = (int) (dm.widthPixels / ratio);
        imageView.setLayoutParams(params);
    }

    public static void resizeImageView(ImageView imageView, boolean isHorizontal) {
        if (!isHorizontal) {
            return;
        }
        // Uses the view's laid-out size, so it must be called after layout. Example: a 600 by 400
        // view on a 1080 px wide screen becomes 1080 by 720 px.
        int width = imageView.getWidth();
        int height = imageView.getHeight();
        Context c=imageView.getContext();
        DisplayMetrics dm=c.getResources().getDisplayMetrics();
        int widthPixels=dm.widthPixels;
        Logger.e(TAG, "resizeImageView2: " + widthPixels + " ;  width = " + width + " ; height = " + height);
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.width = widthPixels;
        lp.height = (int) (widthPixels / (width * 1.0f / height));
        imageView.setLayoutParams(lp);
    }

}
