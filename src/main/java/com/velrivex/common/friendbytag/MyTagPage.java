/*
 * Shows a user's tags as a paged grid, either the "我是" list or the "我喜欢" list, chosen by pageType.
 * The constructor inflates the layout, wires the listeners and starts GetUserTags. That task
 * fetches the tag list off the main thread, keeps it in tagList and copies newTags or hotTags into
 * userTags. The fetch callback and refreshPages both derive pageCount and lastPageSize from
 * userTags, then send message 0x123 to loadHandler. The handler rebuilds one grid page per 16
 * tags, the ViewPager, the indicator dots and the grid adapters. Framework events edit or replace
 * the tags and trigger the same rebuild, and onClose stops the loaders and drops views and pending
 * messages.
 */
package com.velrivex.common.friendbytag;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.intropage.AutoScrollViewPager;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.TongJi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// 我的标签类
public class MyTagPage extends BasePage
{
	/**
	 * pageType is compared against these two values: 2 selects the self list (newTags) and 1 the
	 * like list (hotTags).
	 */
	final int typeSelf = 2;
	final int typeLike = 1;

	Context context;

	LayoutInflater inflater;
	LinearLayout rootLayout;
	ImageView backButton;

	/**
	 * onClose clears this flag so that a 0x123 message still in flight does not rebuild the pages
	 * afterwards.
	 */
	boolean active = true;
	ViewPager viewPager;
	RelativeLayout titleBar;
	LinearLayout manageButton;
	TextView bottomText;

	TextView titleText;
	Handler loadHandler;

	/**
	 * Index of the dot currently drawn as checked; buildDots resets it to 0 and onPageSelected
	 * moves it.
	 */
	int currentPage = 0;
	int selectedPage;
	int pageType = typeSelf;

	/**
	 * Tags per grid page. pageCount and lastPageSize are derived from it; for example, 35 tags
	 * give 35 % 16 = 3, so pageCount = 2 + 1 = 3 and lastPageSize = 35 - 2 * 16 = 3.
	 */
	int pageSize = 16;
	int pageCount;
	int lastPageSize;
	/**
	 * These arrays run parallel to imageLoaders and gridViews, are indexed by page and have
	 * pageCount entries. Each rebuild replaces them.
	 */
	private RelativeLayout[] pageLayouts;
	private ListViewImgLoader[] imageLoaders;

	private GridView[] gridViews;
	private ArrayList<ImageView> dotImages;

	private LinearLayout dotGroup;

	private ArrayList<RelativeLayout> pageViews;

	Handler mainHandler = new Handler();

	boolean shouldRefresh = true;

	private List<PageDataInfo.UserTag> userTags;

	private RelativeLayout defaultPage;

	ProgressDialog loadingDialog;

	/**
	 * Starts as an empty list so the event and click handlers can use it before the fetch ends;
	 * showTags replaces it only with a non-null result.
	 */
	private PageDataInfo.TagList tagList = new PageDataInfo.TagList();

	/**
	 * Set in initViews from Utils.isTallScreen, and read by Myadapter.getView to pick the item
	 * layout and its sizes.
	 */
	boolean useCompactLayout = true;


	public MyTagPage(Context context,AttributeSet attrs,int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;

		initViews();
	}

	public MyTagPage(Context context,AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;

		initViews();
	}

	public MyTagPage(Context context)
	{
		super(context);
		this.context = context;

		initViews();
	}

	/**
	 * Order matters here: manageButton must be looked up before animateIn animates it, and
	 * backButton and titleText must be found before setupListeners and applyTheme use them.
	 */
	private void initViews()
	{
		inflater = LayoutInflater.from(this.context);

		rootLayout = (LinearLayout) inflater.inflate(R.layout.my_tag, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(rootLayout, params);

		titleBar = (RelativeLayout) rootLayout.findViewById(R.id.titleBar);

		useCompactLayout = Utils.isTallScreen();

		manageButton = (LinearLayout) rootLayout.findViewById(R.id.goto_manage_tag);
		// The layout's own background is kept unless the theme color is nonzero.
		if(Utils.getThemeColor()!=0){
			manageButton.setBackgroundColor(Utils.getThemeColor());
		}
		bottomText = (TextView) rootLayout.findViewById(R.id.bottomButton);

		titleText = (TextView) rootLayout.findViewById(R.id.pageTitle);

		backButton = (ImageView) rootLayout.findViewById(R.id.back);

		animateIn();
		setupListeners();
		applyTheme();

	}
	private void applyTheme(){
		Utils.applyThemeFilter(getContext(), backButton);

		// When community color E is present, it replaces the title bar background and color F
		// styles the title text. The F filter on the back icon runs after the generic theme filter
		// above.
		if(Utils.hasCommunityColorE()){
			titleBar.setBackgroundColor(Utils.getCommunityColorE());
			titleText.setTextColor(Utils.getCommunityColorF());

			Utils.applyColorFilterF(getContext(), backButton);
		}
	}

	/**
	 * Only the page type is applied here; the tags themselves come from GetUserTags.
	 */
	public void setData(PageDataInfo.TagList data, int fromPageType){
		setPageType(fromPageType);
	}

	/**
	 * Any value other than typeSelf gets the "我喜欢" texts.
	 */
	public void setPageType(int type){
		pageType = type;
		if(pageType == typeSelf)
		{
			bottomText.setText("编辑“我是”");
			titleText.setText("我是");
		}
		else
		{
			bottomText.setText("编辑“我喜欢”");
			titleText.setText("我喜欢");
		}
	}


	void setupListeners()
	{
		defaultPage = (RelativeLayout) rootLayout.findViewById(R.id.default_page);

		// Opens the tag editor (1280240 for the self list, 1280241 otherwise), passing it the
		// current pageType and the whole tagList.
		manageButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (tagList != null) {
					TongJi.trackEventById(R.integer.我的_我的标签_管理我的兴趣tag);
					IPage page = PageLoader.createPage(pageType == typeSelf ? 1280240 : 1280241, context);
					page.callMethod("setPageType", pageType);
					page.callMethod("GetTag", tagList, pageType);
					CommunityLayout.instance.openPage(page, true);
					shouldRefresh = false;

				}
			}
		});
		// Handles three events: a full replacement of the tag list after editing, removal of one
		// tag by id, and adding a tag to tagList for the manage page.
		Event.addListener(new Event.OnEventListener() {
			@Override
			public void onEvent(EventId eventId, Object[] objects) {
				// objects[0] holds the edited list. A non-empty list replaces userTags and hides
				// the default page. An empty list becomes a fresh empty list and shows the default
				// page. On the like page with two or fewer tags, the tag-tips flag is set to "1"
				// and saved.
				if(eventId== EventId.REFRESH_AFTER_EDIT_TAG){
					if(((List<PageDataInfo.UserTag>)objects[0]).size() > 0){
						userTags = (List<PageDataInfo.UserTag>)objects[0];
						if(userTags.size() <= 2&&pageType == typeLike){

							Configure.setShowTagTips("1");
							Configure.saveConfig(getContext());

						}
						defaultPage.setVisibility(INVISIBLE);
					}else{
						userTags = new ArrayList<PageDataInfo.UserTag>();
						defaultPage.setVisibility(VISIBLE);
						if(pageType == typeLike){
							Configure.setShowTagTips("1");
							Configure.saveConfig(getContext());
						}

					}

					// With an empty list this yields pageCount 0 (0 % 16 == 0 and 0 / 16 == 0), so
					// the pager is rebuilt with no pages.
					refreshPages();
				}

				// objects[0] is an Integer tag id, while tagId is a string that Integer.valueOf
				// parses. Only the first match is removed in each list, and the loop breaks right
				// away because removal shifts the later indices. If the matching tagList list is
				// null, the method returns before refreshPages, so the removal from userTags is
				// not shown yet.
				if(eventId== EventId.SEND_TO_MYTAG){
					int tid = (Integer) objects[0];
					for (int i = 0; i < (userTags != null ? userTags.size() : 0); i++) {
						if(tid == Integer.valueOf(userTags.get(i).tagId)){
							userTags.remove(userTags.get(i));
							break;
						}
					}
					if(pageType == typeSelf){
						if(tagList.newTags == null){
							return;
						}
						for (int i = 0; i < tagList.newTags.size(); i++) {
							if(tid == Integer.valueOf(tagList.newTags.get(i).tagId)){
								tagList.newTags.remove(tagList.newTags.get(i));
								break;
							}
						}
					}else{
						if(tagList.hotTags == null){
							return;
						}
						for (int i = 0; i < tagList.hotTags.size(); i++) {
							if(tid == Integer.valueOf(tagList.hotTags.get(i).tagId)){
								tagList.hotTags.remove(tagList.hotTags.get(i));
								break;
							}
						}
					}

					refreshPages();
				}
				// The first second-level tag is added to myTags when its tagColor parses to 2 and
				// to recommendTags otherwise. The grid itself is not refreshed.
				if(eventId==EventId.REFRESH_MANAGE_TAG){

					PageDataInfo.UserTag ustag = (PageDataInfo.UserTag) objects[0];
					if(Integer.valueOf(ustag.secondTags.get(0).tagColor)==2){
						tagList.myTags.add(ustag.secondTags.get(0));
					}else{
						tagList.recommendTags.add(ustag.secondTags.get(0));
					}

				}

			}
		});

		//fetch user's tags to populate page list
		new GetUserTags().execute();


		// A no-argument Handler binds to the looper of the thread running the constructor. The
		// fetch result is delivered on the main thread, so on a main-thread construction it
		// arrives after this field has been assigned.
		loadHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				// The loaders from the previous build are closed first; every per-page array and
				// list is then recreated at the current pageCount.
				case 0x123:
					if (active)
					{
						if (imageLoaders != null)
						{
							for (int i = 0; i < imageLoaders.length; i++)
							{
								imageLoaders[i].close();
							}
						}
						gridViews = new GridView[pageCount];
						pageLayouts = new RelativeLayout[pageCount];
						imageLoaders = new ListViewImgLoader[pageCount];
						pageViews = new ArrayList<RelativeLayout>();
						dotImages = new ArrayList<ImageView>();

						for (int i = 0; i < pageCount; i++)
						{
							gridViews[i] = new GridView(context);
							pageLayouts[i] = new RelativeLayout(context);
							pageLayouts[i] = (RelativeLayout) inflater.inflate(R.layout.mytag_viewpager, null);
							imageLoaders[i] = new ListViewImgLoader();
							// Each page has its own loader, with a 1 MB cache and at most 20 loads
							// at once. setimagedata picks the loader by page index.
							imageLoaders[i].setCacheSize(1024 * 1024);
							imageLoaders[i].setMaxLoadingCount(20);
							// The grid used for the page is the one found inside the inflated page
							// layout.
							gridViews[i] = (GridView) pageLayouts[i].findViewById(R.id.mygrid);
							gridViews[i].setGravity(Gravity.CENTER);
							pageViews.add(pageLayouts[i]);
						}

						dotGroup = (LinearLayout) rootLayout.findViewById(R.id.dotgroup);
						viewPager = (ViewPager) rootLayout.findViewById(R.id.myviewpager);

						viewPager.setAdapter(new ViewPageradapter(pageViews));
						viewPager.setPageTransformer(true, new AutoScrollViewPager.ZoomOutPageTransformer());

						viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
						{
							// Unchecks the previous dot and clears its tint, then checks and tints
							// the newly selected dot.
							@Override
							public void onPageSelected(int arg0)
							{
								dotImages.get(currentPage).setImageResource(R.drawable.uncheck);
								dotImages.get(currentPage).clearColorFilter();
								dotImages.get(arg0).setImageResource(R.drawable.check);
								Utils.applyThemeFilter(getContext(), dotImages.get(arg0));
								currentPage = arg0;
								selectedPage = arg0;
							}

							@Override
							public void onPageScrolled(int arg0, float arg1,
									int arg2)
							{

							}

							@Override
							public void onPageScrollStateChanged(int arg0)
							{

							}
						});
						// The dots are built after the pager is set up, and the adapters are bound
						// last, once every grid exists.
						buildDots();
						bindGridAdapters();

					}
					break;
				}
			}
		};

		Mylistener mylistener = new Mylistener();

		backButton.setOnClickListener(mylistener);

	}
	/**
	 * Posts to the main thread and then starts a worker thread that computes the page split and
	 * sends 0x123 back to loadHandler. For example, 32 tags give pageCount 2 and lastPageSize 16.
	 */
	private void refreshPages(){
		mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				new Thread(new Runnable()
				{

					@Override
					public void run()
					{
						if (userTags != null)
						{
							if (userTags.size() % pageSize == 0)
							{
								pageCount = userTags.size() / pageSize;

								lastPageSize = pageSize;

							}
							else
							{
								pageCount = (userTags.size() / pageSize) + 1;
								lastPageSize = userTags.size() - (pageCount - 1) * pageSize;
							}
							loadHandler.sendEmptyMessage(0x123);
						}
						else
						{
							defaultPage.setVisibility(View.VISIBLE);
						}

					}
				}).start();
			}
		});
	}

	private void animateIn(){
		// Slides the manage button up into place from 98 scaled pixels below, over 500 ms, with no
		// fill after.
		TranslateAnimation ta = new TranslateAnimation(0,0, Utils.scaleWidthPx(98), 0);
		ta.setDuration(500);
		ta.setFillAfter(false);

		manageButton.startAnimation(ta);

	}

	/**
	 * Adds one 12 by 12 scaled-pixel dot per page, with an 8-pixel left gap after the first. Only
	 * the first dot is checked and tinted, which matches the reset of currentPage to 0. Dots are
	 * appended to the dotImages list that the handler has just recreated.
	 */
	protected void buildDots()
	{

		dotGroup.removeAllViews();

		currentPage = 0;

		for (int i = 0; i < pageCount; i++)
		{

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.scaleWidthPx(12), Utils.scaleWidthPx(12));

			if (i > 0)
			{
				params.leftMargin = Utils.scaleWidthPx(8);
			}

			ImageView v = new ImageView(context);

			if (i == 0)
			{
				v.setImageResource(R.drawable.check);
				Utils.applyThemeFilter(getContext(), v);
			}
			else
			{
				v.setImageResource(R.drawable.uncheck);
			}
			// A lone page keeps no background on its dot.
			if (pageCount == 1)
			{
				v.setBackgroundDrawable(null);
			}

			dotGroup.addView(v, params);
			dotImages.add(v);
		}
	}

	/**
	 * The pages are built in advance by loadHandler. instantiateItem returns the page view itself,
	 * so isViewFromObject can compare by identity.
	 */
	class ViewPageradapter extends PagerAdapter
	{


		private ArrayList<RelativeLayout> pages;

		public ViewPageradapter(ArrayList<RelativeLayout> pages)
		{
			this.pages = pages;

		}

		@Override
		public int getCount()
		{
			return pages != null ? pages.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			View layout = pages.get(position);

			container.addView(layout);

			return layout;


		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView(pages.get(position));
		}

	}


	/**
	 * Page i covers userTags indexes [16*i, 16*i+16), except that the last page ends at
	 * 16*i+lastPageSize. With 35 tags the ranges are 0-15, 16-31 and 32-34, and each adapter gets
	 * a page number that starts at 1.
	 */
	private void bindGridAdapters()
	{
		if (lastPageSize == pageSize)
		{

			for (int i = 0; i < pageCount; i++)
			{
				gridViews[i].setAdapter(new Myadapter(pageSize * i, pageSize
						+ pageSize * i, i + 1));
			}
		}
		else
		{
			for (int i = 0; i < pageCount; i++)
			{
				if (i < pageCount - 1)
				{
					gridViews[i].setAdapter(new Myadapter(pageSize * i, pageSize
							+ pageSize * i, i + 1));
				}
				else
				{
					gridViews[i].setAdapter(new Myadapter(pageSize * i, lastPageSize
							+ pageSize * i, i + 1));
				}
			}
		}
	}

	/**
	 * Presents the window [startIndex, endIndex) of userTags. pageNumber starts at 1, and getView
	 * subtracts 1 to pick the page's image loader.
	 */
	class Myadapter extends BaseAdapter
	{
		int startIndex;
		int endIndex;
		int pageNumber;

		Myadapter(int startIndex, int endIndex, int page)
		{
			this.startIndex = startIndex;
			this.endIndex = endIndex;
			pageNumber = page;
		}

		@Override
		public int getCount()
		{

			return endIndex - startIndex;
		}

		@Override
		public Object getItem(int arg0)
		{

			return userTags.get(startIndex + arg0);
		}

		@Override
		public long getItemId(int arg0)
		{

			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{

			ViewHolder hold = null;

			// Each row that is bound updates the default page: it is hidden when tags exist and
			// shown when userTags is null or empty.
			if (userTags != null && userTags.size() > 0)
			{
				if (convertView == null)
				{
					hold = new ViewHolder();

					// The compact layout uses a 126-pixel icon with a 45-pixel top margin and a
					// 28-pixel text margin. The other layout uses 120, 36 and 18.
					if(useCompactLayout)
					{
						LinearLayout itemView = (LinearLayout) inflater
								.inflate(R.layout.tag_img_text_combo_nobottombar, null);

						hold.tagImage = (ImageView) itemView.findViewById(R.id.tagimg);
						hold.tagText = (TextView) itemView.findViewById(R.id.tagtxt);

						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								Utils.scaleWidthPx(126), Utils.scaleWidthPx(126));
						params.topMargin = Utils.scaleWidthPx(45);
						hold.tagImage.setLayoutParams(params);

						params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						params.topMargin = Utils.scaleWidthPx(28);
						hold.tagText.setLayoutParams(params);

						convertView = itemView;
					}
					else
					{
						LinearLayout itemView = (LinearLayout) inflater
								.inflate(R.layout.tag_img_text_combo, null);

						hold.tagImage = (ImageView) itemView.findViewById(R.id.tagimg);
						hold.tagText = (TextView) itemView.findViewById(R.id.tagtxt);

						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								Utils.scaleWidthPx(120), Utils.scaleWidthPx(120));
						params.topMargin = Utils.scaleWidthPx(36);
						hold.tagImage.setLayoutParams(params);

						params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						params.topMargin = Utils.scaleWidthPx(18);
						hold.tagText.setLayoutParams(params);

						convertView = itemView;
					}
					convertView.setTag(hold);

				}
				else
				{
					hold = (ViewHolder) convertView.getTag();
				}

				// A position outside userTags is left unbound, since events can shrink the list
				// before the adapters are rebuilt.
				if (startIndex + position < userTags.size()
						&& startIndex + position >= 0)
				{
					setimagedata(userTags.get(startIndex + position).tagIcon, hold.tagImage,
							pageNumber - 1);
					hold.tagText.setText(userTags.get(startIndex + position).tagName);
				}

				if (convertView != null)
				{
					convertView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// clickEnabled blocks further taps until onResume resets it. The icon
							// (child 0) grows to 110% around its center over 70 ms, and the detail
							// page opens when the animation ends.
							if(clickEnabled)
							{
								clickEnabled = false;
								ScaleAnimation scale = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
										Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
								scale.setDuration(70);
								scale.setFillAfter(false);
								scale.setInterpolator(new DecelerateInterpolator());

								((LinearLayout) v).getChildAt(0).startAnimation(scale);
								scale.setAnimationListener(new Animation.AnimationListener()
								{
									@Override
									public void onAnimationStart(Animation animation)
									{

									}

									@Override
									public void onAnimationEnd(Animation animation)
									{
										// Opens page 1280053 and passes it a map of tagid and
										// tagname, then pageType and tagDesc. The tag is read from
										// userTags only when the animation ends.
										IPage page = PageLoader.createPage(1280053, context);
										CommunityLayout.instance.openPage(page, true);

										HashMap<String,String> map = new HashMap<>();
										map.put("tagid",userTags.get(startIndex + position).tagId);
										map.put("tagname",userTags.get(startIndex + position).tagName);
										page.callMethod("setParams",map);
										page.callMethod("setData",pageType,
												userTags.get(startIndex + position).tagDesc);
										Log.i("dev"," mUserTags.get(mStartpos + position).isPrivate->"+userTags.get(startIndex + position).tagDesc);
									}

									@Override
									public void onAnimationRepeat(Animation animation)
									{

									}
								});
							}
						}
					});
				}

				defaultPage.setVisibility(View.INVISIBLE);
			}

			else
			{
				defaultPage.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

	}

	/**
	 * A null url leaves the image view unchanged. The bitmap is cropped to a circle and set only
	 * when cacheCode equals this request's url; the pager background is set on every load.
	 */
	public void setimagedata(final String url, final ImageView imageView, final int page) {
		if(url!=null) {
			imageLoaders[page].loadImage(imageView.hashCode(), url, Utils.scaleWidthPx(100), new DnImg.OnDnImgListener() {
				@Override
				public void onProgress(String cache_file, int p_down_size, int p_total_size) {

				}

				@Override
				public void onLoaded(String cacheCode, String file_path, Bitmap mp) {

					if (url.equals(cacheCode)) {
						Bitmap bitmap = BitmapUtil.toCircle(mp);
						imageView.setImageBitmap(bitmap);
					}
					viewPager.setBackgroundColor(0xfff0f0f0);
				}
			});
		}
	}



	/**
	 * Cleared by a tile tap and restored in onResume, so only one detail page opens per visit.
	 */
	boolean clickEnabled = true;
	@Override
	public void onResume()
	{
		if(!clickEnabled)
			clickEnabled = true;

		super.onResume();
	}

	@Override
	public boolean onBack()
	{
		return super.onBack();
	}

	/**
	 * Closes this page when the back button is tapped; any other id is ignored.
	 */
	class Mylistener implements OnClickListener
	{

		@Override
		public void onClick(View v)
		{

			if (v.getId() == R.id.back)
			{
				CommunityLayout.instance.closePage(MyTagPage.this);
			}

		}

	}

	static class ViewHolder
	{
		ImageView tagImage;
		TextView tagText;
	}

	 /**
	  * Shows a cancelable progress dialog, fetches the tag list for Configure.getUid() in the
	  * background, and hands the result to showTags on the main thread.
	  */
	 class GetUserTags extends AsyncTask<Void,Void,PageDataInfo.TagList> {
		@Override
		protected void onPreExecute(){
			loadingDialog = new ProgressDialog(context);
			loadingDialog.setMessage("正在努力加载...");
			loadingDialog.setCancelable(true);
			loadingDialog.show();

			super.onPreExecute();
		}
		@Override
		protected PageDataInfo.TagList doInBackground(Void... params) {
			return loadTags(params);
		}
		@Override
		protected void onPostExecute(PageDataInfo.TagList result) {
			showTags(result);
		}

		protected PageDataInfo.TagList loadTags(Void... params) {
			return ReqData.fetchTagList(Configure.getUid());
		}

		/**
		 * A null result or a null selected list shows the default page. A non-empty list becomes
		 * userTags and goes through the same page-split path as refreshPages. The dialog is
		 * dismissed before either branch.
		 */
		protected void showTags(PageDataInfo.TagList result) {
			List<PageDataInfo.UserTag> tags = null;

			if(result != null) {
				tagList = result;
				if(pageType == typeLike)
					tags = result.hotTags;
				else
					tags = result.newTags;
			}

			if(loadingDialog != null)
				loadingDialog.dismiss();

			if(tags == null) {
				defaultPage.setVisibility(View.VISIBLE);
				return;
			} else {
				if(tags != null && tags.size() > 0) {

					userTags = tags;
					mainHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							new Thread(new Runnable()
							{
								@Override
								public void run()
								{
									if (userTags != null)
									{
										if (userTags.size() % pageSize == 0)
										{
											pageCount = userTags.size() / pageSize;

											lastPageSize = pageSize;

										}
										else
										{
											pageCount = (userTags.size() / pageSize) + 1;
											lastPageSize = userTags.size() - (pageCount - 1) * pageSize;
										}
										loadHandler.sendEmptyMessage(0x123);
									}
									else
									{
										defaultPage.setVisibility(View.VISIBLE);
									}

								}
							}).start();

						}
					});
				} else {
					defaultPage.setVisibility(View.VISIBLE);
				}
				super.onPostExecute(result);
				return;
			}
		}
	}

	/**
	 * active is cleared first so a queued rebuild is skipped. Then the loaders are closed, the
	 * view arrays are dropped, the pending work on both handlers is removed and the context
	 * reference is released.
	 */
	@Override
	public void onClose()
	{
		active = false;

		if(imageLoaders != null){
			for(int i = 0;i<imageLoaders.length;i++){
				imageLoaders[i].close();
			}
		}

		releaseViews();

		if(mainHandler != null)
			mainHandler.removeCallbacksAndMessages(null);
		if(loadHandler != null)
			loadHandler.removeCallbacksAndMessages(null);
		context = null;
		super.onClose();
	}

	void releaseViews(){
		dotImages = null;
		pageLayouts = null;
		gridViews = null;
		pageViews  = null;
	}
}
