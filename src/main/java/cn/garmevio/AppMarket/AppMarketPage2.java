/*
 * Holds an AppMarketLayout as a white full-size page and stores itself in the static instance,
 * which lets the layout's back button reach goBack. The static AsynImageLoader is created only
 * when none exists, with this page as its callback. Each loaded bitmap is copied, shown in a
 * matching visible row and kept in AppMarketCache.imageItems, which is capped at 30 items. onClose
 * stops the loader and ImageSaveUtils, clears the cache and clears instance. The constructor and
 * onResume both call addIntegralForAction with the installed credit.
 */
package cn.garmevio.AppMarket;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import cn.garmevio.PickImages.AsynImage.ImageLoaderCallback;
import cn.garmevio.PickImages.AsynImageLoader;
import cn.garmevio.PickImages.ImgAndPath;
import cn.garmevio.jane.IPage;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.api.jane.login.LoginBiz;
import cn.garmevio.userinfo.UserIntegralManager;

public class AppMarketPage2 extends FrameLayout implements IPage, ImageLoaderCallback {
	/**
	 * Shared by all pages. It is created, started and given its callback only when it is null, and
	 * onClose sets it back to null.
	 */
	public static AsynImageLoader imageLoader = null;
	private AppMarketLayout marketLayout;
	public static String keyword;
	public static AppMarketPage2 instance = null;

	public AppMarketPage2(Context context) {
		super(context);
		instance = this;
		marketLayout = new AppMarketLayout(context);

		ImageSaveUtils.start2();
		if (imageLoader == null) {
			imageLoader = new AsynImageLoader();
			imageLoader.start();
			imageLoader.setCallback(this);
		}
		this.setBackgroundColor(0xffffffff);
		addView(marketLayout);

		String login = LoginBiz.getInstalledCredit(context, "cn.garmevio.jane");
		UserIntegralManager.getInstance(getContext()).addIntegralForAction(login);
	}

	public void goBack() {
		MainActivity.instance.onBackPressed();
	}

	public void setImage(String imgurl, Bitmap bitmap) {
		marketLayout.setItemImage(imgurl, bitmap);
	}

	@Override
	public void onLoadFailed(String url, Throwable exception) {
	}

	@Override
	public void onImageLoaded(String imgurl, Bitmap bitmap) {
		// Makes a mutable ARGB_8888 copy. The same copy goes to the list row and to the cache.
		Bitmap bmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		setImage(imgurl, bmp);
		if (AppMarketCache.imageItems != null) {
			AppMarketCache.imageItems.add(new ImgAndPath(imgurl, bmp));
			// Keeps only the newest 30 images by removing index 0. For example, the 31st add drops
			// the first one stored.
			if (AppMarketCache.imageItems.size() > 30) {
				AppMarketCache.imageItems.remove(0);
			}
		}
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode,
			Intent data) {
		return false;
	}

	@Override
	public boolean onBack() {
		return false;
	}

	@Override
	public void onClose() {
		if (imageLoader != null) {
			imageLoader.quit();
			// Setting this to null makes the next page's constructor create a new loader.
			imageLoader = null;
		}
		ImageSaveUtils.stop();
		AppMarketCache.clearAll();
		instance = null;
	}

	@Override
	public boolean onDestroy() {
		return false;
	}

	@Override
	public boolean onPause() {
		return false;
	}

	@Override
	public void onRestore() {
	}

	@Override
	public boolean onResume() {
		// Clears the static keyword each time the page resumes.
		keyword = null;
		String login = LoginBiz.getInstalledCredit(getContext(), "cn.garmevio.jane");
		UserIntegralManager.getInstance(getContext()).addIntegralForAction(login);
		return false;
	}

	@Override
	public boolean onStart() {
		return false;
	}

	@Override
	public boolean onStop() {
		return false;
	}
}
