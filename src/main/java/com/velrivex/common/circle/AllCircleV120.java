/*
 * Shows circles grouped by type in a scrollable tab strip over a ViewPager that holds one
 * AllCirclePage per type. Construction builds the views and starts a background request for the
 * type list, then posts the result to the main thread. There createPages fills the shared pages
 * list before setupTabs binds the tabs to the pager. A page gets its data the first time it is
 * shown, and the pageStates array tracks which pages have been filled. On each page change, pages
 * more than two positions from the selection are closed and nearby ones are reopened.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.communitylib.R;

import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.ViewOnClickAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AllCircleV120 extends BasePage{

	/**
	 * Holds createState from the server response and is -1 until it arrives; the create button
	 * does nothing unless this is 0 or 1.
	 */
	private int circleType = -1;

	private ViewPager viewPager;
	private TabLayout tabLayout;
	private LinearLayout animationLayout;
	private ImageView loadingImage;

	private AnimationDrawable loadingAnimation;

	/**
	 * Shared by reference with pagerAdapter, so pages added in createPages reach the pager once
	 * notifyDataSetChanged is called.
	 */
	private List<AllCirclePage> pages = new ArrayList<>();

	private static final int PAGE_SIZE = 10;

	private MyViewPagerAdapter pagerAdapter;

	private AllCircleTabItemView firstTabView;
	private String dialogMessage;
	private Handler handler = new Handler();
	/**
	 * Set in onClose so that a result arriving after closing does not touch views that are already
	 * torn down.
	 */
	private boolean closed;
	private ImageView backButton;

	/**
	 * Per-page load marker parallel to pages, where "0" means not yet filled and "1" means filled
	 * by loadPageAt; it is null until the type list arrives.
	 */
	private String[] pageStates;

	private CircleInfo.AllCirclePageInfo pageInfo;

	private LinearLayout createLayout;

	public AllCircleV120(Context context){
		super(context);
		loadPids(context);
	}

	public AllCircleV120(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadPids(context);
	}

	public AllCircleV120(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		loadPids(context);
	}

	/**
	 * Every constructor calls this, and it builds the views first so the loading animation and the
	 * pager exist before the request's result is posted back.
	 */
	private void loadPids(Context context) {
		this.setBackgroundColor(0xfff0f0f0);
		setupViews(context);
		loadAllTypes();
	}

	private void setupViews(Context context) {

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT , RelativeLayout.LayoutParams.MATCH_PARENT);

		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.all_circle_page, null);
		this.addView(layout, layoutParams);
		//关闭这个页面
		backButton = (ImageView) layout.findViewById(R.id.back);
		backButton.setOnClickListener(clickListener);

		createLayout = (LinearLayout) layout.findViewById(R.id.create_layout);
		createLayout.setOnClickListener(clickListener);

		viewPager = (ViewPager) layout.findViewById(R.id.all_circle_viewpager);

		tabLayout = (TabLayout) layout.findViewById(R.id.circle_toolbar_tab);
		tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		// Kept invisible until setupTabs runs, so an empty strip is not shown while loading.
		tabLayout.setVisibility(View.INVISIBLE);

		pagerAdapter = new MyViewPagerAdapter(pages);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(pageChangeListener);

		animationLayout = (LinearLayout) layout.findViewById(R.id.animation_layout);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		loadingImage = new ImageView(context);
		loadingImage.setImageResource(R.drawable.anim_loading_more);
		loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
		animationLayout.addView(loadingImage, params);
		loadingImage.setVisibility(View.VISIBLE);
		loadingAnimation.start();
	}

	private void loadAllTypes() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject paramObj = new JSONObject();
				try {
					paramObj.put("user_id", Configure.getUid());
					paramObj.put("page_size", PAGE_SIZE);
                    // This runs off the main thread. If anything throws, the exception is only
                    // printed and pageInfo stays null, so the main-thread step below just hides
                    // the loading animation.
                    pageInfo = ServiceUtils.getAllCirclePage(paramObj);
					Thread.sleep(200);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Views are touched only on the main thread through handler. onClose removes
				// queued posts, and a result posted after that clearing is stopped by the closed
				// check.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (closed) {
							return;
						}
						loadingAnimation.stop();
						loadingImage.setVisibility(GONE);
						animationLayout.setVisibility(View.GONE);
						if (pageInfo != null) {
                            circleType = pageInfo.createState;
                            if (!TextUtils.isEmpty(pageInfo.createTip)) {
                                dialogMessage = pageInfo.createTip;
                            }
                            // createPages must run before setupTabs, because setupWithViewPager
                            // builds its tabs from the adapter and getTabAt(i) needs those tabs to
                            // exist.
                            createPages(getContext(), pageInfo.typeList);
                            setupTabs(getContext(), pageInfo.typeList);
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
			} else if (v == createLayout) {
				// A createState of 1 opens the create-circle page directly after the permission
				// check. A createState of 0 instead records a statistics event and shows
				// dialogMessage in a confirm dialog.
				if (circleType == 1) {
					if (ViewOnClickAction.checkPermission(R.integer.圈子首页_创建圈子)) {
						IPage createCirclePage = PageLoader.createPage(1280085, getContext());
						CommunityLayout.instance.showPopupAnimated(createCirclePage, true);
					}
				} else if (circleType == 0) {
					CircleShenCeStat.trackEventRes(R.string.全部圈子_全部圈子页面_点击创建圈子);
					if (ViewOnClickAction.checkPermission(R.integer.圈子首页_创建圈子)) {
						DialogUtils.showConfirmDialog(getContext(), dialogMessage, false, false, getContext().getString(R.string.ensure), new OnClickListener() {
							@Override
							public void onClick(View v) {

							}
						});
					}
				}
			}
		}
	};


	private void setupTabs(Context context, List<CircleInfo.NCirclePageInfo> tabs) {
		tabLayout.setVisibility(View.VISIBLE);
		ColorStateList textColors = tabLayout.getTabTextColors();
		if (tabs != null && tabs.size() > 0) {
			tabLayout.setupWithViewPager(viewPager);
			for (int i = 0; i < tabs.size(); ++i) {
                CircleInfo.NCirclePageInfo topic = tabs.get(i);
				TabLayout.Tab tab = tabLayout.getTabAt(i);
				AllCircleTabItemView view = new AllCircleTabItemView(context);
				view.setText(topic.typeName);
				// Only the first tab gets the highlight colour, matching the pager's initial item
				// 0, while the other tabs use the strip's default text colours.
				if (i == 0) {
					firstTabView = view;
					view.setContentTextColor(0xff809fd8);
				} else {
					view.setContentTextColor(textColors);
				}
				tab.setCustomView(view);
			}
		}
	}

	/**
	 * All pages are created here but left empty. Only page 0 is filled now, and each of the others
	 * is filled on its first selection through loadPageAt.
	 */
	private void createPages(Context context, List<CircleInfo.NCirclePageInfo> tabs) {
		if (tabs != null && tabs.size() > 0) {
			pageStates = new String[tabs.size()];
			for (int i = 0;i < tabs.size();++i) {
				AllCirclePage page = new AllCirclePage(context);
				pageStates[i] = "0";
				pages.add(page);
			}
			pagerAdapter.notifyDataSetChanged();
			loadPageAt(0);
		}
	}

	@Override
	public void onClose() {

		// Closes every child page before marking this page closed and clearing pending handler
		// posts.
		if (pages != null && pages.size() > 0) {
			for (int i = 0;i < pages.size();i++) {
				pages.get(i).onClose();
			}
		}
		closed = true;
		handler.removeCallbacksAndMessages(null);
		super.onClose();
	}

	@Override
	public boolean onBack() {
		setTag(true);
		return super.onBack();
	}

	private class MyViewPagerAdapter extends PagerAdapter {

		private List<AllCirclePage> items = null;

		private MyViewPagerAdapter(List<AllCirclePage> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// is enough.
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

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Resets the first tab's highlight to the default colours on every selection,
			// including a reselection of position 0.
			firstTabView.setContentTextColor(tabLayout.getTabTextColors());
            loadPageAt(position);
			if (pages != null ) {
				for (int i = 0; i < pages.size(); i++) {
					Log.i("lwj", "i---->"+i+"---position---------->"+ position);
					// Keeps a window of five positions around the selection. For example, with 10
					// pages and position 7, any of pages 0 to 4 marked "1" get closeView(), while
					// pages 5 to 9 are left alone.
					if (i != position && i != position - 1  && i !=position-2 && i!= position+1 && i !=position+2) {
						if (pages.get(i) != null && pageStates != null && pageStates[i].equals("1")) {
							pages.get(i).closeView();
							Log.i("lwj", "closeView()");
						}
					}
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	private void loadPageAt(int position) {
		// On a first visit (state "0") the page is marked filled and gets the point counts and
		// cached circle list from its typeList entry. loadCircleInfo then receives typeId parsed
		// as an integer, or -1 when typeId is null.
		if (pageStates != null && pageStates[position].equals("0")) {
			pageStates[position] = "1";
			if (pageInfo != null && pageInfo.typeList != null && pageInfo.typeList.size() > 0 && pageInfo.typeList.get(position) != null && pages != null &&pages.size() > 0) {
				Log.i("lwj", "initData");
				if (pageInfo.typeList.get(position) != null) {
					pages.get(position).setPointNum(pageInfo.typeList.get(position).pointNum);
					pages.get(position).setSensorsNum(pageInfo.typeList.get(position).sensorsNum);
					if (pageInfo.typeList.get(position).circleList != null) {
                        pages.get(position).setDataAndNotify(pageInfo.typeList.get(position).circleList);
					}
				}
				if (pageInfo.typeList.get(position).typeId != null) {
					pages.get(position).loadCircleInfo(Integer.valueOf(pageInfo.typeList.get(position).typeId));
				} else {
					pages.get(position).loadCircleInfo(-1);
				}
			}
		} else {
			// For an already-filled page, the page and its neighbours within two positions are
			// reopened if they are closed. With fewer than 4 pages, every page is reopened;
			// otherwise the branches clip the window at the ends. For example, with 6 pages,
			// position 4 (size-2) reopens 2, 3 and 5, and position 5 reopens 3 and 4.
			initPage(pages.get(position));
			if (pages.size() < 4) {
				for (AllCirclePage page : pages) {
					initPage(page);
				}
			} else if (position == 0) {
				initPage(pages.get(position + 1));
				initPage(pages.get(position + 2));
			} else if (position == 1) {
				initPage(pages.get(position - 1));
				initPage(pages.get(position + 1));
				initPage(pages.get(position + 2));
			} else if(position == pages.size() - 2) {
				initPage(pages.get(position - 1));
				initPage(pages.get(position - 2));
				initPage(pages.get(position + 1));
			} else if (position == pages.size() - 1) {
				initPage(pages.get(position - 1));
				initPage(pages.get(position - 2));
			} else {
				initPage(pages.get(position - 1));
				initPage(pages.get(position - 2));
				initPage(pages.get(position + 1));
				initPage(pages.get(position + 2));
			}
		}

	}

	/**
	 * Calls initListView only when getCloseState() returns true, so calling it on an open page
	 * does nothing.
	 */
	private void initPage(AllCirclePage page) {
		if (page.getCloseState()) {
			page.initListView();
		}
	}
	
}
