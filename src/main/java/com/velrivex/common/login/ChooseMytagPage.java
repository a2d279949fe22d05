/*
 * Shows tags from the server as pages of 16 in a ViewPager with dot indicators, lets the user
 * toggle them, and submits the chosen ids. GetUserTags fetches the list and sets the selection
 * quota. A background thread computes the paging and posts UPDATE_GRIDADAPTERS to updateHandler,
 * which builds grids, per-page image loaders and dots, then binds adapters. Taps update
 * selectedTags, remainingSelections and the next button. A successful submit either opens a
 * follow-up tag page with pageTypeLike and step + 1, or, for pageTypeLike, stores login settings
 * and finishes through loginListener or tagCloseListener.
 */
package com.velrivex.common.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ChooseMytagPage extends BasePage
{
	/**
	 * Passed on to the follow-up page, then cleared after a successful pageTypeLike submit.
	 */
	PageDataInfo.LoginInfo loginInfo;
	/**
	 * Together with subStep, shown as "step/subStep" in stepText; the follow-up page receives step
	 * + 1.
	 */
	int step;
	int subStep;
	LayoutInflater inflater;
	Context context;
	ProgressDialog loadingDialog;
	/**
	 * Full tag list from the server; each grid page reads a slice of it through its startIndex.
	 */
	private List<PageDataInfo.RegisterPageTagData> tagList;
	boolean noBottomBar = true;
	/**
	 * One loader per grid page, indexed by page number minus one; created by updateHandler and
	 * released in onClose.
	 */
	ListViewImgLoader[] imageLoaders;
	Handler mainHandler = new Handler();

	LinearLayout rootView;
	String title;

	/**
	 * Comma-joined ids built by getTagsCombo just before each submit.
	 */
	String selectedTagIds = "";

	LinearLayout nextButton;
	ImageView topBackButton;
	TextView bottomText;

	TextView titleText, tipsText, stepText;

	GridView[] grids;
	RelativeLayout[] pageLayouts;

	private ArrayList<RelativeLayout> pageViews;
	private LinearLayout dotGroup;
	int pageCount;
	int lastPageSize;
	boolean ready = true;
	private ArrayList<View> dotViews;
	ViewPager viewPager;
	Handler updateHandler;
	int currentPage;
	/**
	 * Ids in tap order; deselecting removes the first equal entry.
	 */
	private ArrayList<String> selectedTags = new ArrayList<String>();

	/**
	 * Tags per grid page; drives pageCount, lastPageSize and each adapter's slice.
	 */
	int pageSize = 16;
	/**
	 * Index of the dot currently marked "check"; renderDots resets it to 0.
	 */
	int currentIndex = 0;
	ProgressDialog submitDialog;
	private OnLoginListener loginListener;
	
	/**
	 * These values are also sent to the server as the "type" field when fetching and submitting.
	 */
	final int pageTypeIam = 2;							//choose tags
	final int pageTypeLike = 1;
	final int noSelection = -1;
	
	int pageType = pageTypeIam;
	int flag = 1;
	/**
	 * Count of taps still needed before the next button enables; set from the response's pageType
	 * field. If the response is null it stays at -1, so the button enables on the first tap.
	 */
	int remainingSelections = noSelection;

	private RegisterInformationPage.OnCloseListener closeListener;
	boolean closable = true;

	/**
	 * Needs topBackButton, so it is only valid after the constructor's initView call.
	 */
	public void allowClose(boolean closable)
	{
		this.closable = closable;
		topBackButton.setVisibility(this.closable ? VISIBLE : INVISIBLE);
	}

	/**
	 * Cleared in onClose so a late UPDATE_GRIDADAPTERS message builds nothing after the page
	 * closes.
	 */
	boolean active = true;

	public final static int UPDATE_GRIDADAPTERS = 0x123;

	public interface OnTagCloseListener
	{
		public void onTagClosed();
	}

	private OnTagCloseListener tagCloseListener;

	public void setTagCloseListener(OnTagCloseListener listener)
	{
		tagCloseListener = listener;
	}

	public void setLoginInfo(PageDataInfo.LoginInfo info) {
		loginInfo = info;
	}
	
	public void setCloseListener(RegisterInformationPage.OnCloseListener listener)
	{
		this.closeListener = listener;
	}

	@Override
	public void setParams(HashMap<String, String> params)
	{
		// Both keys must hold integers; a missing or non-numeric value makes Integer.valueOf
		// throw.
		int _step = Integer.valueOf(params.get("step"));
		int _substep = Integer.valueOf(params.get("cstep"));
		pageType = _step == 3 ? pageTypeIam : pageTypeLike;
		setPageType(pageType);
		setStep(_step, _substep);
		// Starts the fetch only after pageType is set, because fetchTags sends it.
		new GetUserTags().execute(new Void[0]);
	}

	public void setData(int type) {
		pageType = type;
		setPageType(pageType);
		new GetUserTags().execute(new Void[0]);
	}

	/**
	 * For example, s = 3 and sub = 4 shows "3/4"; if either is 0 or less, the label is blank.
	 */
	public void setStep(int s, int sub) {
		step = s;
		subStep = sub;
		String t = step > 0 && subStep > 0 ? (step + "/" + subStep) : "";
		stepText.setText(t);
	}
	
	/**
	 * Sets the title and button label for the given type; any value other than pageTypeIam gets
	 * the "like" texts.
	 */
	private void setPageType(int t) {
		if(t == pageTypeIam) {
			titleText.setText("我是");
			bottomText.setText("下一步");
		} else {
			titleText.setText("我喜欢");
			bottomText.setText("完成");
		}
	}

	/**
	 * Adapter for one grid page covering tagList indices from startIndex up to but not including
	 * endIndex; pageNumber is 1-based and picks that page's image loader.
	 */
	class Myadapter extends BaseAdapter
	{
		int startIndex, endIndex, pageNumber;

		Myadapter(int start, int end, int number)
		{
			startIndex = start;
			endIndex = end;
			pageNumber = number;
		}

		public int getCount()
		{
			return endIndex - startIndex;
		}

		public Object getItem(int position)
		{
			return tagList.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Positions are local to the page, so every tagList access adds startIndex.
		 */
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			if (tagList != null && tagList.size() > 0)
			{
				ViewHolder holder = null;
				// A new row is inflated only when no recycled view is given; the holder caches its
				// child views in the row's tag.
				if (convertView == null)
				{
					holder = new ViewHolder();
					if (noBottomBar)
					{
						convertView = (LinearLayout) inflater.inflate(R.layout.choose_tag_combo_nobottombar, null);
						holder.tagImage = (ImageView) convertView.findViewById(R.id.tagimg);
						holder.tagText = (TextView) convertView.findViewById(R.id.tagtxt);

					}
					else
					{
						convertView = (LinearLayout) inflater.inflate(R.layout.choose_tag_combo, null);
						holder.tagImage = (ImageView) convertView.findViewById(R.id.tagimg);
						holder.tagText = (TextView) convertView.findViewById(R.id.tagtxt);
					}
					holder.frontArea = (RelativeLayout) convertView.findViewById(R.id.front_area);
					holder.bgImage = (ImageView) convertView.findViewById(R.id.tag_bgk);
					convertView.setTag(holder);
				}
				else
				{
					holder = (ViewHolder) convertView.getTag();
				}
				
				if(pageType == pageTypeIam) {
					holder.bgImage.setBackgroundResource(R.drawable.choose_iam_tag_pink_bgk);
					holder.frontArea.setBackgroundResource(R.drawable.choose_iam_tag_front_pink_color);
				} else {
					holder.bgImage.setBackgroundResource(R.drawable.choose_iam_tag_blue_bgk);
					holder.frontArea.setBackgroundResource(R.drawable.choose_iam_tag_front_blue_color);
				}
				// pageNumber - 1 turns the 1-based page number back into the imageLoaders index.
				setimagedata(tagList.get(startIndex + position).imageUrl, holder.tagImage, pageNumber - 1);
				holder.tagText.setText(tagList.get(startIndex + position).name);

				final ViewHolder viewHolder = holder;
				convertView.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// Toggles by the tag's selected flag, keeping selectedTags, the quota and
						// the overlay in step; for example, a quota of 3 reaches 0 after three
						// selections and goes back to 1 after one deselection.
						if (tagList.get(startIndex + position).selected)
						{
							for (String strTmp : selectedTags)
							{
								if (strTmp.equals(tagList.get(startIndex + position).id))
								{
									selectedTags.remove(strTmp);
									remainingSelections += 1;
									break;
								}
							}
							viewHolder.frontArea.setVisibility(View.INVISIBLE);
							tagList.get(startIndex + position).selected = false;
						}
						else
						{
							selectedTags.add(tagList.get(startIndex + position).id);
							tagList.get(startIndex + position).selected = true;
							remainingSelections -= 1;
							viewHolder.frontArea.setVisibility(View.VISIBLE);
						}
						
						// Any change to the selection forces the next button to submit again
						// instead of reopening the follow-up page.
						submitted = false;
						// Enabled means a blue-grey background with white text; disabled means
						// light grey with faded text.
						if(remainingSelections <= 0){
							nextButton.setEnabled(true);
							nextButton.setBackgroundColor(0xff96a8d0);
							bottomText.setTextColor(Color.WHITE);
						}
						else{
							nextButton.setEnabled(false);
							nextButton.setBackgroundColor(0xfff0f0f0);
							bottomText.setTextColor(0xFFD9D9D9);
						}

					}
				});
			}
			return convertView;
		}
	}

	class Mylistener implements OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			// Marks this view's tag as true before closing the popup.
			if (v.getId() == R.id.back)
			{
				ChooseMytagPage.this.setTag(true);
				CommunityLayout.instance.hidePopup(ChooseMytagPage.this);
			}
		}

	}

	/**
	 * The page views are built once and kept; this adapter only attaches and detaches them.
	 */
	class ViewPageradapter extends PagerAdapter
	{

		/** 绑定数据与视图 */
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
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup arg0, int arg1)
		{
			View view = pages.get(arg1);
			arg0.addView(view);
			return view;

		}

		@Override
		public void destroyItem(ViewGroup arg0, int arg1, Object arg2)
		{
			arg0.removeView(pages.get(arg1));
		}

	}

	/**
	 * Shows a cancelable loading dialog, fetches on a background thread, and hands the result to
	 * handleTagInfo on the main thread.
	 */
	class GetUserTags extends AsyncTask
	{
		protected void onPreExecute()
		{
			loadingDialog = new ProgressDialog(context);
			loadingDialog.setMessage("正在努力加载...");
			loadingDialog.setCancelable(true);
			loadingDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params)
		{
			return fetchTags((Void[]) params);
		}

		protected PageDataInfo.RegisterPageTagInfo fetchTags(Void... params)
		{
			JSONObject json = new JSONObject();

			try
			{
				// A failing put is ignored, so the request is then sent with an empty JSON object.
				json.put("type", String.valueOf(pageType));
				Log.i("wxf", "String.valueOf(PageType)->" + String.valueOf(pageType));
			}
			catch (Exception e)
			{
			}

			return ServiceUtils.fetchRegisterPageTag(json);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleTagInfo((PageDataInfo.RegisterPageTagInfo) result);
		}

		/**
		 * A null response or an empty list only dismisses the dialog; no pages are built.
		 */
		protected void handleTagInfo(PageDataInfo.RegisterPageTagInfo res)
		{
			ArrayList<PageDataInfo.RegisterPageTagData> list = null;
			if(res != null){
				list = res.tags;
				// The response's pageType field is used as the required number of selections.
				remainingSelections = res.pageType;
			}
			if (loadingDialog != null)
			{
				loadingDialog.dismiss();
			}
			if (list != null)
			{
				if (list != null && list.size() > 0)
				{
					tagList = list;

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
									if (tagList != null)
									{
										// Example: 35 tags gives pageCount = 35 / 16 + 1 = 3 and
										// lastPageSize = 35 - 2 * 16 = 3. With 32 tags, pageCount
										// is 2 and lastPageSize is 16.
										if (tagList.size() % pageSize == 0)
										{
											pageCount = tagList.size() / pageSize;
											lastPageSize = pageSize;

										}
										else
										{
											pageCount = tagList.size() / pageSize + 1;
											lastPageSize = tagList.size() - (pageCount - 1) * pageSize;

										}

										// Building views must happen on the handler's thread, so
										// the worker only posts a message.
										updateHandler.sendEmptyMessage(UPDATE_GRIDADAPTERS);
									}
								}
							}).start();
						}
					});
				}
				super.onPostExecute(res);
			}
		}

	}

	/**
	 * position is the image loader index, not a list position.
	 */
	public void setimagedata(final String url, final ImageView view, int position)
	{
		if (url != null)
		{

			// Keyed by the ImageView's hash code and sized to 100 dp.
			imageLoaders[position].loadImage(view.hashCode(), url, Utils.dpToPx(100), new DnImg.OnDnImgListener()
			{
				public void onProgress(String loadedUrl, int now, int all)
				{
				}

				public void onLoaded(String loadedUrl, String file, Bitmap bmp)
				{
					// A recycled ImageView may have been rebound to another URL, so only a
					// matching load is drawn, cropped to a circle.
					if (url.equals(loadedUrl))
					{
						Bitmap bitmap = BitmapUtil.toCircle(bmp);
						view.setImageBitmap(bitmap);

					}
					viewPager.setBackgroundColor(0xfff0f0f0);

				}
			});

		}

	}

	/**
	 * The context must be an Activity, because it is cast when passed to Utils.initActivity.
	 */
	public ChooseMytagPage(Context context)
	{
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		rootView = (LinearLayout) inflater.inflate(R.layout.choose_my_tag, null);
		this.addView(rootView, new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		Utils.initActivity((Activity) getContext());
		// Decides which row layout getView inflates.
		noBottomBar = Utils.isNoBottomBar();
		nextButton = (LinearLayout) rootView.findViewById(R.id.goto_manage_tag);
		// Stays disabled until the selection quota is met.
		nextButton.setEnabled(false);
		bottomText = (TextView) rootView.findViewById(R.id.cyt_bottom_text);

		titleText = (TextView) rootView.findViewById(R.id.pageTitle);
		stepText = (TextView) rootView.findViewById(R.id.register_step);
		tipsText = (TextView) rootView.findViewById(R.id.tipsText);
		// initView must run before setPageType and before any setParams or setData call, because
		// those use the views and handlers it sets up.
		initView();
		setPageType(pageType);
	}

	@Override
	public boolean onBack()
	{
		return true;
	}

	void initView()
	{
		// Replaces the tips text only when the configured text is non-empty.
		String text = Configure.getTipsText();
		if(text != null && text.length() > 0)
			tipsText.setText(text);

		
		nextButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(submitted) {
					if(subStep == 4) {
					}
					// The follow-up page is created by id and configured only through callMethod
					// with method names as strings, so these names must match public methods of
					// that page.
					IPage page = PageLoader.createPage(1280327, context);
					CommunityLayout.instance.showPopupAnimated(page, true);
					
					page.callMethod("setLoginInfo", loginInfo);
					page.callMethod("setData", pageTypeLike);
					page.callMethod("setStep", step + 1, subStep);
					page.callMethod("setOnLoginListener", loginListener);
					page.callMethod("setTagCloseListener", new OnTagCloseListener() {
						@Override
						public void onTagClosed() {
							if(closeListener != null) {
								closeListener.onCloseRequested();
							}
							CommunityLayout.instance.hidePopup(ChooseMytagPage.this);
						}
					});
					page.callMethod("allowClose", closable);
				} else {
					submitTags();
				}
			}
		});
		System.out.println("initialize");

		// Created on the constructing thread, so its messages run there; this is the only place
		// the pager, grids and dots are built.
		updateHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				if (msg.what == UPDATE_GRIDADAPTERS)
				{
					if (active)
					{
						grids = new GridView[pageCount];
						pageLayouts = new RelativeLayout[pageCount];
						imageLoaders = new ListViewImgLoader[pageCount];
						pageViews = new ArrayList<RelativeLayout>();
						dotViews = new ArrayList<View>();

						for (int i = 0; i < pageCount; i++)
						{
							grids[i] = new GridView(context);
							pageLayouts[i] = new RelativeLayout(context);
							pageLayouts[i] = (RelativeLayout) inflater.inflate(R.layout.choose_mytag_viewpager, null);
							imageLoaders[i] = new ListViewImgLoader();
							// Each page's loader gets a 1 MB memory cache and at most 20
							// concurrent loads.
							imageLoaders[i].setMemoryCacheSize(1048576);
							imageLoaders[i].setMaxLoadCount(20);
							grids[i] = (GridView) pageLayouts[i].findViewById(R.id.mygrid);
							grids[i].setGravity(Gravity.CENTER);
							pageViews.add(pageLayouts[i]);
						}
						dotGroup = (LinearLayout) rootView.findViewById(R.id.dotgroup);
						viewPager = (ViewPager) rootView.findViewById(R.id.myviewpager);

						viewPager.setAdapter(new ViewPageradapter(pageViews));

						viewPager.setPageTransformer(true, new AutoScrollViewPager.ZoomOutPageTransformer());

						viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
						{
							// Moves the "check" marker from the previously selected dot to the new
							// one.
							public void onPageSelected(int arg0)
							{
								dotViews.get(currentIndex).setBackgroundResource(R.drawable.uncheck);
								dotViews.get(arg0).setBackgroundResource(R.drawable.check);
								currentIndex = arg0;
								currentPage = arg0;
							}

							public void onPageScrolled(int arg0, float arg1, int arg2)
							{
							}

							public void onPageScrollStateChanged(int arg0)
							{

							}
						});
						// renderDots must fill dotViews before any page change can index into it.
						renderDots();
						bindPageAdapters();
					}
				}
			}

		};

		Mylistener mylistener = new Mylistener();
		topBackButton = (ImageView) rootView.findViewById(R.id.back);
		topBackButton.setOnClickListener(mylistener);
		topBackButton.setVisibility(closable ? VISIBLE : INVISIBLE);

	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	static class ViewHolder
	{
		ImageView tagImage, bgImage;
		TextView tagText;
		RelativeLayout frontArea;
	}

	public void setOnLoginListener(OnLoginListener listener)
	{
		loginListener = listener;
	}
	
	boolean submitted = false;
	/**
	 * Builds the id string on the caller thread, posts the request from a worker thread, and
	 * handles the reply on the main thread through mainHandler.
	 */
	protected void submitTags()
	{
		submitDialog = ProgressDialog.show(getContext(), "", "正在提交数据...");
		submitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		submitDialog.show();
		getTagsCombo();
		System.out.println("tagsId->" + selectedTagIds);

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{

				JSONObject json = new JSONObject();
				try
				{
					json.put("tag_id", selectedTagIds);
					json.put("type", String.valueOf(pageType));
					// Blocking network call, so it stays off the main thread.
					final PageDataInfo.ResultMessage result = ServiceUtils.bulkAddUserTag(json);

				
					mainHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							if (submitDialog != null)
							{
								submitDialog.dismiss();
								submitDialog = null;
							}
							// A null result or a non-zero errorCode shows a failure tip, and all
							// state stays as it was for another try.
							if (result == null || result.errorCode != 0)
							{
								DialogUtils.showTips(context, "添加标签失败", 1, 0);
								return;
							}
							
							// On success, a non-empty errorMsg is stored in the configuration
							// before saving.
							if(pageType == pageTypeIam) {
								if(result.errorMsg != null && result.errorMsg.length() > 0) {
									//save to configure
									Configure.setAttach(result.errorMsg);
								}
								Configure.saveConfig(getContext());
								
								// Set before the follow-up page opens, so returning here and
								// tapping next does not submit again.
								submitted = true;
								
								if(subStep == 4) {
								}
								IPage page = PageLoader.createPage(1280327, context);
								CommunityLayout.instance.showPopupAnimated(page, true);
								
								page.callMethod("setLoginInfo", loginInfo);
								page.callMethod("setData", pageTypeLike);
								page.callMethod("setStep", step + 1, subStep);
								page.callMethod("setOnLoginListener", loginListener);
								page.callMethod("setTagCloseListener", new OnTagCloseListener() {
									@Override
									public void onTagClosed() {
										if(closeListener != null) {
											closeListener.onCloseRequested();
										}
										CommunityLayout.instance.hidePopup(ChooseMytagPage.this);
									}
								});
								page.callMethod("allowClose", closable);
									
								// At sub-step 4, this page also closes once the follow-up page is
								// shown.
								if(subStep == 4) {
									CommunityLayout.instance.hidePopup(ChooseMytagPage.this);
								}
							}
							if(pageType == pageTypeLike) {
								//save to configure
								if (loginInfo != null)
								{
									// Marks loginInfo with "1", then drops this page's reference
									// to it.
									loginInfo.agreementUrl = "1";
									loginInfo = null;
								}
								Configure.setLoginTarget("login");
								Configure.setUserRole("*");
								Configure.saveConfig(getContext());

								if(loginListener != null) {
									loginListener.onLoginSuccess();
								}
								else {
								   CommunityLayout.instance.hidePopup(ChooseMytagPage.this);
								   Event.dispatch(EventId.DO_SHARE_FRIEND_SHOW);
								//关闭标签页
								   if(tagCloseListener != null) {
								   	tagCloseListener.onTagClosed();
								   }   
								}
							}
						}
					});
				}
				catch (Exception e)
				{

				}
			}

		}).start();

	}

	/**
	 * For example, ids "4", "9" and "12" give "4,9,12"; with no selection the result is an empty
	 * string.
	 */
	private void getTagsCombo()
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < selectedTags.size(); i++)
		{
			sb.append(selectedTags.get(i));
			if (i < selectedTags.size() - 1)
			{
				sb.append(",");
			}
		}
		selectedTagIds = sb.toString();
	}


	/**
	 * Slides the button up from 98 dp below its place over 500 ms.
	 */
	private void slideInNextButton()
	{
		TranslateAnimation anim = new TranslateAnimation(0, 0, Utils.dpToPx(98), 0);
		anim.setDuration(500);
		anim.setFillAfter(false);
		nextButton.startAnimation(anim);
	}

	/**
	 * Example with 35 tags: pages 0 and 1 get slices [0,16) and [16,32), and page 2 gets [32,35).
	 * When lastPageSize equals pageSize, every page gets a full slice.
	 */
	private void bindPageAdapters()
	{

		if (lastPageSize == pageSize)
		{
			for (int i = 0; i < pageCount; i++)
			{
				grids[i].setAdapter(new Myadapter(pageSize * i, pageSize + pageSize * i, i + 1));
			}
		}
		else
		{
			for (int i = 0; i < pageCount; i++)
			{
				if (i < pageCount - 1)
				{
					grids[i].setAdapter(new Myadapter(pageSize * i, pageSize + pageSize * i, i + 1));
				}
				else
				{
					grids[i].setAdapter(new Myadapter(pageSize * i, pageSize * i + lastPageSize, i + 1));
				}
			}
		}

	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * Only drops references; the views already attached to the pager are not detached.
	 */
	void clearViews()
	{
		dotViews = null;
		pageLayouts = null;
		grids = null;
		pageViews = null;
	}

	@Override
	public void onClose()
	{
		// Stops a pending UPDATE_GRIDADAPTERS message from building views after close.
		active = false;
		// imageLoaders stays null until the first grid update, so the loop runs only once the
		// loaders exist.
		for (int i = 0; imageLoaders != null && i < imageLoaders.length; i++)
		{
			imageLoaders[i].release();
		}
		// Nulls the context after the loaders are released; later image or dialog work on this
		// page cannot use it.
		context = null;
		clearViews();
		super.onClose();
	}

	/**
	 * Adds one 12 dp dot per page with 8 dp gaps; the first dot starts checked.
	 */
	protected void renderDots()
	{
		dotGroup.removeAllViews();
		currentIndex = 0;
		for (int i = 0; i < pageCount; i++)
		{
			LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(Utils.dpToPx(12), Utils.dpToPx(12));
			if (i > 0)
			{
				dotParams.leftMargin = Utils.dpToPx(8);
			}

			View dot = new View(context);
			if (i == 0)
			{
				dot.setBackgroundDrawable(getResources().getDrawable(R.drawable.check));

			}
			else
			{
				dot.setBackgroundDrawable(getResources().getDrawable(R.drawable.uncheck));
			}
			// With a single page, the dot gets no background, so no indicator shows.
			if(pageCount == 1) {
				dot.setBackgroundDrawable(null);
			}
			dotGroup.addView(dot, dotParams);
			dotViews.add(dot);
		}

	}
}
