/*
 * Gives a page a background made from a capture of the current window, optionally filtered, and
 * recycles that bitmap when the page closes. The capture happens in onPreInit, which the base
 * constructor runs before the content view is inflated. setBlurBackground stores the bitmap and
 * installs the drawable, getBlurBackgroundBitmap hands out copies of it, and onClose releases it
 * before the parent close runs.
 */
package cn.garmevio.jane.page.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;

import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.Utils;

/**
 * 背景幕布
 */
public abstract class BaseBlurPage extends BaseButterKnifePage {
    /**
     * This field has no initializer, and that matters: onPreInit assigns it while the superclass
     * constructor runs, and an initializer here would run afterwards and reset it to null.
     */
    protected Bitmap blurBitmap;

    public BaseBlurPage(Context context) {
        super(context, null);
    }

    public BaseBlurPage(Context context, Bundle initParams) {
        super(context, initParams);
    }

    @Override
    protected void onPreInit(Context context) {
        try {
            // The cast fails when the context is not an Activity; that failure, like any capture
            // error, is swallowed and the page keeps its default background.
            setBlurBackground(ScreenCutUtils.captureWindow((Activity) pageContext), true);
        } catch (Exception ignore) {
        }
    }

    /**
     * 设置页面背景
     *
     * @param isBlur     是否做模糊处理
     */
    public void setBlurBackground(Bitmap background, boolean isBlur) {
        // A null or recycled bitmap is ignored, so both the stored bitmap and the current
        // background stay unchanged.
        if (background == null || background.isRecycled()) {
            return;
        }
        blurBitmap = background;
        ViewCompat.setBackground(this,
                isBlur
                        ? Utils.toFilteredDrawableC(blurBitmap)
                        : new BitmapDrawable(pageContext.getResources(), background));
    }

    /**
     * 获取模糊图的副本
     */
    public synchronized Bitmap getBlurBackgroundBitmap() {
        return null == blurBitmap ? null : Bitmap.createBitmap(blurBitmap);
    }

    /**
     * 释放模糊图片
     */
    protected void releaseBlurBackground() {
        // The background is detached first, so a BitmapDrawable built over this bitmap is not left
        // on the view once the bitmap is recycled.
        ViewCompat.setBackground(this, null);
        Bitmap bitmap;
        // The field is taken and cleared under the same lock as getBlurBackgroundBitmap, so a copy
        // is never made from a bitmap that this method is about to recycle.
        synchronized (this) {
            bitmap = blurBitmap;
            blurBitmap = null;
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @Override
    public void onClose() {
        releaseBlurBackground();
        super.onClose();
    }
}
