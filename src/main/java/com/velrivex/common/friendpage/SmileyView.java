/*
 * Shows smiley sets from a PageDataInfo.SmileyInfo as pages of a ChildViewPager inflated from
 * view_smiley, with a SmileyBottomBar of set images kept in step with it. setData adds one
 * SmileyViewItem per set but fills only the first. The other sets get their emojis when first
 * selected, tracked by each set's selected flag. Selecting a page updates the bar, and tapping a
 * bar image moves the pager. Emoji and delete taps from every page go to the listener given to
 * setOnItemChooseListener, which is read at tap time.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.garmevio.communitylib.R;

import com.velrivex.common.emoji.EmojiInfo;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.utils.ListViewImgLoader;

import java.util.ArrayList;
import java.util.List;

public class SmileyView extends FrameLayout {

	public SmileyView(Context context) {
		this(context, null);
	}
	
	public SmileyView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public SmileyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * A null info is ignored entirely; otherwise the pages are built first and then the bottom bar
	 * gets the same data.
	 */
	public void setData(PageDataInfo.SmileyInfo info, ListViewImgLoader loader) {
		if (info != null) {
			this.info = info;
			bindInfo(info);
			bottomBar.setData(info, loader);
		}
	}

	private void init(Context context) {
		inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.view_smiley, null);
		this.addView(view);
		bottomBar = (SmileyBottomBar) view.findViewById(R.id.smiley_bottom_bar);
		
		viewPager = (ChildViewPager) view.findViewById(R.id.viewpager_smiley_view);
		// The adapter keeps a reference to pageViews itself, so pages added to that list show up
		// after notifyDataSetChanged.
		pagerAdapter = new ViewPagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Uses currentInfo, the info last passed to bindInfo.
				loadPage(currentInfo, position);
				bottomBar.setItemSelect(position);
			}
		});
		
		bottomBar.setOnImageClickListener(new SmileyBottomBar.OnImageClickListener() {
			
			@Override
			public void onImageClick(View img, int position) {
				viewPager.setCurrentItem(position);
			}
		});
	}
	
	private void bindInfo(PageDataInfo.SmileyInfo info) {
		if (info != null) {
			currentInfo = info;
			int length = info.smileys.size();
			// Pages are added in the same order as info.smileys, so page position i maps to
			// smileys index i, which loadPage relies on.
			for (int i = 0; i < length; i++) {
				SmileyViewItem smileyViewItem = new SmileyViewItem(getContext());
				if (i == 0) {
					smileyViewItem.setData(info.smileys.get(0).emojis);
					// Marking set 0 as selected keeps loadPage from binding it again when page 0
					// is selected.
					info.smileys.get(0).selected = true;
				}
				pageViews.add(smileyViewItem);
				// Each page forwards to itemChooseListener at the moment it is called, so a
				// listener set after setData still receives taps.
				smileyViewItem.setOnItemChooseListener(new OnSmileyItemChooseListener() {
					
					@Override
					public void onEmojiChosen(EmojiInfo emojiInfo) {
						if (itemChooseListener != null) {
							itemChooseListener.onEmojiChosen(emojiInfo);
						}
					}
					
					@Override
					public void onDeleteClick() {
						if (itemChooseListener != null) {
							itemChooseListener.onDeleteClick();
						}
					}
				});
			}
			pagerAdapter.notifyDataSetChanged();
		}
	}

	public void loadPage(PageDataInfo.SmileyInfo info, int position) {
		// A position past the last set is ignored. The selected flag makes each set's items bind
		// only once, and page positions must match smileys indexes.
		if (info.smileys.size() > position) {
			if (info.smileys.get(position).selected == false) {
				info.smileys.get(position).selected = true;
				((SmileyViewItem) pageViews.get(position)).setData(info.smileys.get(position).emojis);
			}
			pagerAdapter.notifyDataSetChanged();
		}
	}
	
	public void setOnItemChooseListener(OnSmileyItemChooseListener listener) {
		itemChooseListener = listener;
	}

	class ViewPagerAdapter extends PagerAdapter {
		
		private List<View> views;

		public ViewPagerAdapter(List<View> views){
			this.views = views;
		}

		@Override
		public int getCount() {
			// A null list counts as zero pages.
			return views != null ? views.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View v, Object object) {
			return v == object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the object passed in, which is the same view that instantiateItem returned.
			container.removeView((View)object);
		}
	}

	private ViewPagerAdapter pagerAdapter;
	private LayoutInflater inflater;
	private ChildViewPager viewPager;
	private PageDataInfo.SmileyInfo info = new PageDataInfo.SmileyInfo();
	private List<View> pageViews = new ArrayList<View>();
	private PageDataInfo.SmileyInfo currentInfo;
	private SmileyBottomBar bottomBar;
	private OnSmileyItemChooseListener itemChooseListener;
}
