/*
 * Pager adapter that makes a PreViewViewPagerItem for each media record, using the model, listener
 * and background drawable it was given. setData copies the records into the adapter's own list.
 * The ViewPager then creates and destroys pages as they come near or go out of range, and reports
 * the page in front through setPrimaryItem. That front page is kept so the owning view can pause
 * or resume it.
 */
package cn.garmevio.photopicker.previewviewpager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.photopicker.info.CameraInfo;

import java.util.ArrayList;
import java.util.List;

public class PreViewViewPagerAdapter extends PagerAdapter {
	private Context context;
	private Drawable bgDrawable;
	private int model = -1;
	/**
	 * The adapter's own copy of the list, so later changes to the caller's list do not change the
	 * page count behind the ViewPager.
	 */
	private ArrayList<CameraInfo> cameraInfos =new ArrayList<>();
	private OnPreviewPagerBtnClickListener listener;
	private PreViewViewPagerItem currentItem;

	public PreViewViewPagerAdapter(Context context, Drawable bgDrawable){
		this.context = context;
		this.bgDrawable = bgDrawable;
	}

	public void setOnPreviewPagerBtnClickListener(OnPreviewPagerBtnClickListener listener){
		if (listener != null){
			this.listener = listener;
		}
	}

	/**
	 * The model is stored before the records, and -1 leaves any earlier model in place.
	 */
	public void setData(int model,List<CameraInfo> cameraInfos){
		setModel(model);
		setCameraInfos(cameraInfos);
	}

	private void setCameraInfos(List<CameraInfo> cameraInfos){
		// The old entries are replaced by a copy of the new ones. A null list makes addAll throw a
		// NullPointerException.
		this.cameraInfos.clear();
		this.cameraInfos.addAll(cameraInfos);
	}

	private void setModel(int model){
		if (model != -1){
			this.model = model;
		}
	}

	@Override
	public int getCount() {
		return cameraInfos == null ? 0 :cameraInfos.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object is its own view, so the ViewPager can match them by identity.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A new item is built every time a page comes into range, and it is given the record at
		// that position.
		PreViewViewPagerItem item = new PreViewViewPagerItem(context, bgDrawable);
		item.setBackgroundDrawable(null);
		item.setOnPreviewPagerBtnClickListener(listener);
		item.setModelAndImage(model,cameraInfos.get(position));
		container.addView(item);
		return item;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		PreViewViewPagerItem item = (PreViewViewPagerItem)object;
		// The item is recycled before it is detached from the container.
		item.recycle();
		container.removeView(item);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// The ViewPager calls this with the page in front, and pauseCurrentItem and
		// resumeCurrentItem act on that page.
		currentItem = (PreViewViewPagerItem)object;
	}

	public PreViewViewPagerItem getCurrentItem(){
		return currentItem == null ? null : currentItem;
	}
}
