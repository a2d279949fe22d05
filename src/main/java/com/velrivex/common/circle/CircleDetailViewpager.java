/*
 * Hosts a ViewPager that fills this layout and holds two pages built when the view is constructed:
 * page 0 is a CircleInfoView and page 1 a CircleInfoDescriView. The public setters forward the
 * circle name, member text, description, state and the visibility of the go-to-description control
 * to those two pages. While the pager scrolls, the info page fades with the drag offset. Scroll
 * and selection events are passed on to an optional CircleViewPagerChangerListener.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class CircleDetailViewpager extends RelativeLayout{

	private ViewPager viewPager;
	private ArrayList<View> pages = new ArrayList<View>();
	private CircleInfoDescriView descriView;
	private CircleInfoView infoView;
	private CircleViewPagerChangerListener changerListener;

	public CircleDetailViewpager(Context context) {
		super(context);
		initView(context);
	}

	public CircleDetailViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CircleDetailViewpager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	/**
	 * Returns the pager created in initView, which every constructor runs.
	 */
	public ViewPager getViewpager(){
		if (viewPager!=null) {
			return viewPager;
		}
		return null;
	}
	

	/**
	 * Pages must be added before the adapter is created, because the adapter keeps this same list
	 * and takes its page count from it.
	 */
	private void initView(Context  context){
		// 底层（透明）
		this.setBackgroundColor(0x00ffffff);
		// viewpager整体布局参数
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// viewPager
		viewPager = new ViewPager(context);
		this.addView(viewPager,params);
		
		//为其初始化数据
		setData(context);
		
		CircleDetailAdapter adapter = new CircleDetailAdapter(pages);
		
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new MyVPageChangeListener());
		
	}
	
	/**
	 * Each call builds two new views and appends them to pages. The order here sets the page
	 * indices: info first, description second.
	 */
	public void setData(Context context){
		descriView = new CircleInfoDescriView(context);
		infoView = new CircleInfoView(context);
		pages.add(infoView);
		pages.add(descriView);
	}
	
	public void setCircleChangeLister(CircleViewPagerChangerListener listener){
		this.changerListener = listener;
	}

	/**
	 * Pages are fixed views kept in memory. instantiateItem adds the stored view and returns it as
	 * the page key, and destroyItem only detaches it, so a page keeps its state after being swiped
	 * away.
	 */
	private class CircleDetailAdapter extends PagerAdapter {
		private List<View> views;

		private CircleDetailAdapter(List<View> pageList) {
			this.views = pageList;
		}

		@Override
		public int getCount() {
			return views == null ? 0 : views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key returned by instantiateItem is the view itself, so identity is the test.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}
	}

	private class MyVPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (infoView!=null) {
				Log.i("debugtag", "positionOffset------->" + positionOffset);
				// Fades the info page as it is dragged: alpha = 1 - 4 * offset, so an offset of
				// 0.1 gives 0.6 and 0.25 gives 0.
				infoView.setAlpha(1-4*positionOffset);
			}
			if (changerListener!=null) {
				// The listener is optional and gets the same three values the pager reported.
				changerListener.onPageScrolled2(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			if (changerListener!=null) {
				changerListener.onPageSelected2(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	/**
	 * This setter and the ones below it rely on initView having created both pages.
	 */
	public void setCircleDescri(String str){
		descriView.setContent(str);
	}

	public void setDescriDefaultView() {
		descriView.setDefaultView();
	}

	public void setCircleInfo(String name,String member,String desc){
		infoView.setData(name,member, desc);
	}

	public void setCircleState(String str){
		infoView.setCircleState(str);
	}

	public int getPageSize(){
		if (pages!=null && pages.size() > 0) {
			return pages.size();
		}
		return 0;
	}
	
	public void setGoDescriVisiable(){
		infoView.visiGoDescir();
	}
	
	public void setGoDesicriInvisiable(){
		infoView.invisiGoDesicri();
	}
 	
	public interface CircleViewPagerChangerListener{
		void onPageScrolled2(int position, float positionOffset, int positionOffsetPixels);
		void onPageSelected2(int position);
	}
}
