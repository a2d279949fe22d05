/*
 * Shows hot threads grouped by tag in a scrollable tab strip over a ViewPager that holds one
 * HotThreadPage per tag. Construction builds the views and starts a background request whose qtag
 * comes from hotThreadId. The result is posted to the main thread, where findTabIndex picks the
 * opening tab, createPages fills the shared pages list, and setupTabs binds and highlights the
 * tabs. The pager then jumps to that tab. A page receives its thread list on first selection
 * through a short delayed post in loadPageAt, and pageStates tracks which pages have been filled.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.communitylib.R;

import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AllHotThreadPage extends BasePage {

	private ViewPager viewPager;
	private TabLayout tabLayout;
	private LinearLayout animationLayout;
	private ImageView loadingImage;
	private AnimationDrawable loadingAnimation;

	private List<HotThreadPage> pages = new ArrayList<>();

	/**
	 * Tag groups from the server, index-aligned with pages and pageStates; this stays null if the
	 * request failed.
	 */
	private List<CircleInfo.ContainHotThreadInfo> threadInfos;
	private static final int PAGE_SIZE = 10;
	private static final int FIRST_PAGE = 1;

	private MyViewPagerAdapter pagerAdapter;

	private AllCircleTabItemView firstTabView;

	private Handler handler = new Handler();

	private ImageView backButton;

	private Context context;

	private String[] pageStates;

	/**
	 * Set on the first delayed fill, so the loading footers started in createPages are finished on
	 * all pages only once.
	 */
	private boolean pagesInitialized = false;

	/**
	 * Sent as qtag and matched against tagId to choose the opening tab; it defaults to 0.
	 */
	private int hotThreadId = 0;
	/**
	 * Index of the tab opened at startup, set from findTabIndex once the response arrives.
	 */
	private int currentIndex = 0;

	public AllHotThreadPage(Context context){
		super(context);
		this.context = context;
		loadPids(context);
	}

	public AllHotThreadPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		loadPids(context);
	}

	public AllHotThreadPage(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		loadPids(context);
	}

	private void loadPids(Context context) {
		this.setBackgroundColor(0xfff0f0f0);
		setupViews(context);
		fetchHotThreads();
	}

	private void setupViews(Context context) {

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT , RelativeLayout.LayoutParams.MATCH_PARENT);

		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.hot_thread_page, null);
		this.addView(layout, layoutParams);
		//关闭这个页面
		backButton = (ImageView) layout.findViewById(R.id.back);
		backButton.setOnClickListener(clickListener);

		viewPager = (ViewPager) layout.findViewById(R.id.hot_thread_viewpager);

		tabLayout = (TabLayout) layout.findViewById(R.id.hot_thread_toolbar_tab);
		tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		tabLayout.setVisibility(View.INVISIBLE);

		pagerAdapter = new MyViewPagerAdapter(pages);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(pageChangeListener);

		animationLayout = (LinearLayout) layout.findViewById(R.id.animationLayout);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		loadingImage = new ImageView(context);
		loadingImage.setImageResource(R.drawable.anim_loading_more);
		loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
		animationLayout.addView(loadingImage, params);
		loadingImage.setVisibility(View.VISIBLE);
		loadingAnimation.start();
	}

	private void fetchHotThreads() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject paramObj = new JSONObject();
				try {
					// The 200 ms pause comes before hotThreadId is read, so a value set through
					// getHotThreadId within that pause is the one that gets sent.
					Thread.sleep(200);
					paramObj.put("user_id", Configure.getUid());
					paramObj.put("qtag", hotThreadId);
					paramObj.put("page_size", PAGE_SIZE);
					paramObj.put("page",FIRST_PAGE);
					// On any exception the trace is printed and threadInfos stays null, so the
					// posted step only hides the loading animation.
					threadInfos = ServiceUtils.getHotThreadList(paramObj);

				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						loadingAnimation.stop();
						loadingImage.setVisibility(GONE);
						animationLayout.setVisibility(View.GONE);

						if (threadInfos != null) {
							// For example, with tagIds "5" and "9" and a hotThreadId of 9,
							// currentIndex is 1, and that tab is the one highlighted, loaded and
							// selected.
							currentIndex = findTabIndex(hotThreadId, threadInfos);
							createPages(getContext(), threadInfos, currentIndex);
							setupTabs(getContext(), threadInfos, currentIndex);
							viewPager.setCurrentItem(currentIndex);
						}
					}
				});
			}
		}).start();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == backButton) {
				CommunityLayout.instance.onBack();
			}
		}
	};

	private void setupTabs(Context context, List<CircleInfo.ContainHotThreadInfo> tabs, int position) {
		ColorStateList textColors = tabLayout.getTabTextColors();
		if (tabs != null && tabs.size() > 0) {
			tabLayout.setupWithViewPager(viewPager);
			for (int i = 0; i < tabs.size(); ++i) {
				CircleInfo.ContainHotThreadInfo topic = tabs.get(i);
				TabLayout.Tab tab = tabLayout.getTabAt(i);
				AllCircleTabItemView view = new AllCircleTabItemView(context);
				view.setText(topic.tagName);
				// Highlights the tab at position, which is the tab the pager moves to, and
				// firstTabView then refers to that highlighted tab rather than to tab 0.
				if (i == position) {
					firstTabView = view;
					view.setContentTextColor(0xff809fd8);
				} else {
					view.setContentTextColor(textColors);
				}
				tab.setCustomView(view);
			}
			tabLayout.setVisibility(View.VISIBLE);
		}
	}

	private void createPages(Context context, List<CircleInfo.ContainHotThreadInfo> tabs, int position) {
		if (tabs != null && tabs.size() > 0) {
			pageStates = new String[tabs.size()];
			for (int i = 0;i < tabs.size();++i) {
				HotThreadPage page = new HotThreadPage(context);
				// Each page shows a loading state until the first delayed fill in loadPageAt
				// finishes it on all pages.
				page.mListView.startLoading();
				pageStates[i] = "0";
				pages.add(page);
			}
			pagerAdapter.notifyDataSetChanged();
			loadPageAt(position);
		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Resets the highlighted tab to the default colours on every selection.
			firstTabView.setContentTextColor(tabLayout.getTabTextColors());
			loadPageAt(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	private void loadPageAt(final int position) {

        // Only the first selection of a tab does any work. Later selections of the same tab leave
        // it as it is, and no page is closed here.
        if (pageStates != null && pageStates[position].equals("0")) {
            pageStates[position] = "1";
		if(threadInfos != null && threadInfos.size() > 0 && threadInfos.get(position) != null && pages != null &&pages.size() > 0) {
				// A background thread only waits 200 ms and then posts the fill back to the main
				// thread; onClose drops any such pending post through handler.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (!pagesInitialized) {
									for (int i = 0; i < pages.size(); i++) {
										pages.get(i).mListView.finishLoading();
										pages.get(i).mListView.updateFooterState();
										pagesInitialized = true;
									}
								}
								// Only for the tab opened at startup, and only while its page
								// field is still 1, the field is moved to 2.
								if (currentIndex == position && pages.get(position).page == 1) {
									pages.get(position).page = 2;
								}
								// Passes null to setPointNum and hands the cached thread list for
								// this tag to the page. loadCircleInfo then receives tagId as an
								// integer, or -1 when tagId is null.
								if (threadInfos.get(position).threadList != null) {
									pages.get(position).setPointNum(null);
									pages.get(position).setDataAndNotify(threadInfos.get(position).threadList);
								}
								if (threadInfos.get(position).tagId != null) {
									pages.get(position).loadCircleInfo(Integer.valueOf(threadInfos.get(position).tagId));
								} else {
									pages.get(position).loadCircleInfo(-1);
								}
							}
						});
					}
				}).start();
		}

	  }
  }

	/**
	 * Returns the last index whose tagId equals hotThreadId, or 0 if none matches.
	 * Entries with a null or non-numeric tagId are skipped.
	 */
	private int findTabIndex(int hotThreadId, List<CircleInfo.ContainHotThreadInfo> infoList) {
		int index = 0;
		int i = 0;
		for (CircleInfo.ContainHotThreadInfo info:infoList) {
			try {
				if (info.tagId != null && Integer.parseInt(info.tagId) == hotThreadId) {
					index = i;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// Incremented outside the try, so an entry with a null or unparsable tagId still
			// advances i and keeps it equal to the list position.
			i++;
		}
		return index;
	}



	private class MyViewPagerAdapter extends PagerAdapter {

		private List<HotThreadPage> items = null;

		private MyViewPagerAdapter(List<HotThreadPage> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(items.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(items.get(position));
			return items.get(position);
		}
	}

	/**
	 * Only stores the id, which affects the request if it is set before the fetch thread reads it.
	 */
	public void getHotThreadId(int threadId) {
		this.hotThreadId = threadId;
	}

	/**
	 * 将获取的数据按照设置中标签的顺序排序
	 * @param infoList 被排序的数据源
	 * @return 排完序后的信息集合
	 */
	private List<CircleInfo.ContainHotThreadInfo> sortByTagOrder(List<CircleInfo.ContainHotThreadInfo> infoList) {
		List<CircleInfo.ContainHotThreadInfo> sortedList = new ArrayList<>();
        // Walks the comma-separated tag list in order, and each pass moves the first entry whose
        // tagName equals the current tag from infoList into sortedList. For example, names B, A, C
        // with tags "A,B" give [A, B], and C stays in infoList without being returned. i advances
        // only on a match, so a tag with no matching entry ends all further matching. The input
        // list is modified.
        String strTags = Configure.getChoicenessList();
		String[] tagList = Utils.splitComma(strTags);
		if (infoList != null && infoList.size() > 0) {
			int i = 0 ;

			// The number of passes is fixed from the original size, and each pass matches at most
			// one entry.
			for (int j = infoList.size()-1; j >= 0; j--) {
				for (CircleInfo.ContainHotThreadInfo info:infoList) {
					if (i < tagList.length) {
						if (info.tagName.equals(tagList[i])) {
							sortedList.add(info);
							infoList.remove(info);
							i++;
							break;
						}
					}
				}
			}
		}
		return sortedList;
	}

	@Override
	public void onClose() {

		// Closes all child pages, then drops pending handler posts so no queued fill runs after
		// closing.
		if (pages != null && pages.size() > 0) {
			for (int i = 0;i < pages.size();i++) {
				pages.get(i).onClose();
			}
		}
		handler.removeCallbacksAndMessages(null);
		super.onClose();
	}

	@Override
	public boolean onBack() {
		setTag(true);
		return super.onBack();
	}
}
