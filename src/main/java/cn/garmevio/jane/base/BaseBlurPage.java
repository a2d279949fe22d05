/*
 * Gives a page a background made from a capture of the hosting activity's window, either blurred
 * or drawn as it is, and recycles that bitmap when the page closes. The capture happens in
 * preInit, which BasePage's constructor calls before it inflates the layout.
 */
package cn.garmevio.jane.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;

import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.Utils;

/**
 * 背景为当前view截屏进行的模糊处理的页面，管理背景变量
 */

public abstract class BaseBlurPage extends BasePage {
	/**
	 * Has no initializer; one would run after the super constructor and overwrite the value that
	 * preInit stored.
	 */
	protected Bitmap blurBitmap;//背景原始bitmap

	public BaseBlurPage(Context context) {
		super(context);
	}

	public BaseBlurPage(Context context, Bundle bundle) {
		super(context, bundle);
	}

	@Override
	protected void preInit() {
		super.preInit();
		// The context must be an Activity, or this cast throws.
		setBlurBackground(ScreenCutUtils.captureWindow((Activity) context), true);
	}

	/**
	 * 设置页面背景, 可选择进行模糊处理
	 * @param org_bmp 原始bitmap
	 * @param blur 是否进行模糊处理
	 */
	public void setBlurBackground(Bitmap org_bmp, boolean blur) {
		Drawable background_drawable = null;
		blurBitmap = org_bmp;
		if (blur) {
			if(blurBitmap != null)
			{
				background_drawable = Utils.createBlurDrawable(blurBitmap);
			}
		}
		else{
			if(blurBitmap != null)
			{
				background_drawable  = new BitmapDrawable(context.getResources(), blurBitmap);
			}
		}
		// With a null bitmap the drawable stays null, which clears the background.
		ViewCompat.setBackground(this, background_drawable);
	}

	/**
	 * 获得当前bitmap背景
	 */
	public synchronized Bitmap getBlurBackgroundBitmap() {
		return blurBitmap != null ? Bitmap.createBitmap(blurBitmap) : null;
	}

	protected void releaseBlurBackground() {
		Bitmap old_bmp = blurBitmap;
		// The background is detached before the old bitmap is recycled, so the view no longer
		// holds a drawable that uses it.
		setBlurBackground(null, false);
		if(old_bmp != null && ! old_bmp.isRecycled()){
			old_bmp.recycle();
		}
	}

	@Override
	public void onClose() {
		releaseBlurBackground();
		super.onClose();
	}

}
