/*
 * Feeds the picker's ViewPager: each position gets a new FrameViewPage bound to the image at that
 * index and to the shared select listener. The page itself serves as the key object, hence the
 * identity check in isViewFromObject. destroyItem clears the page's preview before detaching it.
 * Until setData runs, getCount returns 0, so no page is built.
 */
package cn.garmevio.pagePhotoPicker;

import com.velrivex.common.photopicker.ImageStore;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class MyViewPagerAdapter extends PagerAdapter {

	private String tag = getClass().getName();

	private Context context;
	private List<ImageStore.ImageInfo> images;
	private FrameViewPage.Listener listener;


	public MyViewPagerAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return images == null ? 0 : images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageStore.ImageInfo imageInfo = images.get(position);

		FrameViewPage view = new FrameViewPage(context);
		view.bindImage(imageInfo, listener);

		container.addView(view, 0);

		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object obj) {
		FrameViewPage view = (FrameViewPage) obj;
		view.recycle();
		container.removeView(view);
	}

	public void setData(List<ImageStore.ImageInfo> images, FrameViewPage.Listener listener, boolean isSelect) {
		this.images = images;
		this.listener = listener;
	}

}
