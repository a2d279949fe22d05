/*
 * Shows one tag's detail page: a header with the tag picture, member count and an add/remove
 * control, above a paged list of users who carry the tag. initialize inflates and wires the views,
 * starts ReqTagListTask to learn whether the current user already holds the tag, and posts
 * ReqTagInfoTask. The tag info result loads the picture through setimagedata, whose load callback
 * installs the load-more listener that runs GetDataTask. MergeAdapter puts the header at list
 * position 0 and Mybaseadapter's rows after it, so list position p maps to dataList index p - 1.
 * Add/remove requests run on plain threads and post UI updates through handler, and onClose
 * reports the net tag change through Event before releasing bitmaps.
 */
package com.velrivex.common.friendbytag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.chatpage.SayHelloPageSimple;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.meetpage.foodieData;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.pulluptorefresh.PullRefreshLayout;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.PullupRefreshListview;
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
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOneTagPage extends BasePage
{
	private String tagNameStr;
	private PullupRefreshListview listView;
	PullRefreshLayout refreshLayout;
	ImageView background, gaussianCover, backButton,topBackground, addIcon, tagPicture;
	TextView tagName, addTagText, careNum, tagNameScroll, addTagBottomText;
	LinearLayout addTagBottomLayout;
	RelativeLayout rootView;
	LinearLayout addBtnLayout, topView;
	Context context;
	MergeAdapter mergeAdapter;
	/**
	 * Parsed in applyTagInfo; each successful add or remove moves it by one and rewrites careNum
	 * from it.
	 */
	int memberCount = 0;
	/**
	 * Set from the "tagid" param; stays 0 until setParams runs, and every request task reads it.
	 */
	private int tagId = 0;
	private ListViewImgLoader imgLoader;
	/**
	 * Rows for Mybaseadapter; list position p shows dataList.get(p - 1) because the header sits at
	 * position 0.
	 */
	ArrayList<foodieData> dataList = new ArrayList<foodieData>();
	/**
	 * Tap times on gaussianCover; the click handler keeps at most two entries.
	 */
	ArrayList<Long> clickTimes = new ArrayList<Long>();
	private String UserId = Configure.getUid();	
	LayoutInflater inflater;
	public Handler handler = new Handler();
	/**
	 * Next page to request; starts at 1, grows only after a non-empty page and is set back to 1 by
	 * resetList.
	 */
	private int page = 1;
	private int pageSize = 10;
	/**
	 * Allows one GetDataTask at a time: cleared when a task starts and set again in its
	 * onPostExecute.
	 */
	boolean canLoad = true;
	/**
	 * True only after ReqTagListTask got a non-empty list; onClose sends SEND_TO_MYTAG only then.
	 */
	boolean tagListLoaded = false;
	boolean firstScroll = true;
	/**
	 * Set by any successful add or remove; onClose dispatches TAG_ADD_DEL only when it is true.
	 */
	private boolean tagChanged = false;
	/**
	 * True while the pull-to-refresh stretch is positive; onScroll then leaves topBackground as
	 * onPull set it.
	 */
	private boolean pulledDown = false;
	/**
	 * Set by resetList so that the next GetDataTask result replaces the list instead of appending
	 * to it.
	 */
	private boolean needRefresh = false;
	/**
	 * paused keeps onScroll from starting the first row's carousel; addedAtStart comes from
	 * add_state "-" and is compared in onClose.
	 */
	boolean paused = false,
    		addedAtStart = false;
	int addState = 0;
	/**
	 * Blocks overlapping add/remove threads; it is cleared by a post queued after each thread's
	 * own UI posts.
	 */
	boolean tagRequestRunning = false;
    Bitmap blurBitmap = null;
    /**
     * Shared by all getView calls and holds the last bound row, so deferred work must capture its
     * own copy.
     */
    ViewHolder holder;
    /**
     * Child count seen on the first scroll plus one; onScroll compares the visible count with it
     * to pick carousel thresholds.
     */
    int itemCount;
    int firstVisible = 0;
    GetDataTask dataTask = null;
    Mybaseadapter adapter;
    /**
     * Static, so shared by every instance; when true the next non-empty page replaces the list,
     * then it is reset to false.
     */
    static boolean clearOnLoad = false;
    int type = 1;//1: 我喜欢, 2: 我是
    /**
     * Sent as "private" in requests; setData maps null or empty input to "yes".
     */
    String privateFlag = "no";
    boolean isPrivate = false;
    /**
     * Becomes false in onClose; async callbacks check it before touching views.
     */
    boolean active = true;
    /**
     * Cleared while the header is visible so the bottom add bar stays hidden; onResume and
     * onScroll read it.
     */
    boolean showBottom = true;
    /**
     * Text on the add control while the tag is not held; its presence decides add versus remove
     * and whether the bottom bar may show.
     */
    String addLabel = "添加到“我喜欢”";
    /**
     * Fallback picture when the tag image load returns no bitmap; recycled in onClose.
     */
    Bitmap  defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_icon_default_bg);
    
	public GetOneTagPage(Context context)
	{
		super(context);
		initialize(context);
	}

	public GetOneTagPage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize(context);
	}

	public GetOneTagPage(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initialize(context);
	}
	
	/**
	 * Example: setData(2, null) gives privateFlag "yes" and isPrivate true, and switches both add
	 * labels to the type 2 text. The views already exist, and since ReqTagInfoTask starts from a
	 * posted runnable it sees values set here.
	 */
	public void setData(int type, String isPrivate){
		this.type = type;
		this.privateFlag = isPrivate == null || isPrivate.length() <= 0 ? "yes" : isPrivate;
		if("yes".equals(this.privateFlag))
			this.isPrivate = true;
		else
			this.isPrivate = false;
		if(this.type == 2){
			addLabel = "添加到“我是”";
			addTagText.setText(addLabel);
			addTagBottomText.setText(addLabel);
		}
	}
	
	@Override
	public void setParams(HashMap<String, String> params){
		super.setParams(params);
		// Integer.valueOf throws NumberFormatException when "tagid" is missing or not numeric.
		tagId = Integer.valueOf(params.get("tagid")).intValue();
		tagNameStr = params.get("tagname");
		tagName.setText(tagNameStr);
		tagNameScroll.setText(tagNameStr);
		// When add_state is absent, addedAtStart keeps its earlier value, false by default.
		if(params.containsKey("add_state")){
			if("-".equals(params.get("add_state")))
				this.addedAtStart = true;
			else
				this.addedAtStart = false;
		}
		Log.i("tagpage", "setParams");
	}

	public void initialize(Context context)
	{
		// The page is fully wired before setParams or setData runs. ReqTagInfoTask reads tagId,
		// type and privateFlag on its worker thread, so it is posted to start after those setters.
		TongJi.trackEventById(R.integer.遇见_趣友页_tag详情页);
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		mergeAdapter = new MergeAdapter();
		LayoutInflater inflater = LayoutInflater.from(this.context);
		rootView = (RelativeLayout) inflater.inflate(R.layout.get_one_tag, null);
		topView = (LinearLayout) inflater.inflate(R.layout.get_one_tag_top, null);
		topView.setBackgroundColor(0xff707070);
		imgLoader = new ListViewImgLoader();
		// The loader gets a cache size of 1048576 (1024 × 1024) and 8 threads, used for the tag
		// picture.
		imgLoader.setCacheSize(1048576);
		imgLoader.setThreadCount(8);
		background = (ImageView) rootView.findViewById(R.id.bgk);
		tagPicture = (ImageView) topView.findViewById(R.id.tag_picture);
		careNum = (TextView) topView.findViewById(R.id.care_num);
		topBackground = (ImageView) topView.findViewById(R.id.top_bgk);
		gaussianCover = (ImageView) rootView.findViewById(R.id.top_bgk_gaosi);
		// double tap on the cover scrolls the list back to the top
		gaussianCover.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Example: taps at 1000 and 1300 ms differ by 300 < 500, so the list scrolls up
				// and the times are cleared; taps at 1000 and 1700 ms differ by 700, so the first
				// is dropped and 1700 becomes the start of the next pair.
				clickTimes.add(SystemClock.uptimeMillis());
				if(clickTimes.size() == 2)
				{
					long dif = clickTimes.get(clickTimes.size() - 1) - clickTimes.get(0);
					if(dif < 500l)
					{
						clickTimes.clear();
						// Jumping to row 5 first keeps the smooth scroll to the top from
						// travelling over many rows.
						if(firstVisible > 5)
							listView.setSelection(5);
						listView.smoothScrollToPosition(0);
					}else{
						clickTimes.remove(0);
					}
				}
			}
		});
		gaussianCover.setVisibility(View.INVISIBLE);
		addIcon = (ImageView) topView.findViewById(R.id.add_icon);
		refreshLayout = (PullRefreshLayout) rootView.findViewById(R.id.refreshview);
		// Stays disabled until GetDataTask receives its first non-empty page.
		refreshLayout.setEnabled(false);
		refreshLayout.setLoadColor(0xffffffff);
		refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onPull(float hight)
			{
				Log.i("tagpage", "hight:" + hight);
				if(active){
					ViewGroup.LayoutParams params = background.getLayoutParams();
					// The stretch distance is added to the 424dp base height, so the blurred
					// background grows with the pull; a positive pull hides topBackground so the
					// stretched background shows through.
					params.height = (int) (Utils.scaleDp(424) + hight);
					background.setLayoutParams(params);
					if(hight > 0){
						pulledDown = true;
						topBackground.setVisibility(View.GONE);
						topBackground.setImageBitmap(null);
						listView.setBackgroundColor(0x00000000);
					}else{
						pulledDown = false;
					}
				}
			}
			
			@Override
			public void onRefresh()
			{
				// resetList runs first, so if a load is already in flight (canLoad false) no new
				// task starts and that task's result replaces the list because needRefresh is set.
				refreshLayout.setRefreshing(true);
				resetList();
				if(canLoad){
					canLoad = false;
					new GetDataTask().execute();
				}
			}
		});
	
		android.widget.RelativeLayout.LayoutParams mb_lp = new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(rootView, mb_lp);
		listView = (PullupRefreshListview) rootView.findViewById(R.id.chihuo_list);
		listView.setBackgroundColor(0x00000000);
		Mylistener mylistener = new Mylistener();
		
		backButton = (ImageView) rootView.findViewById(R.id.back);
		addTagText = (TextView) topView.findViewById(R.id.addtag);
		addBtnLayout = (LinearLayout) topView.findViewById(R.id.add_btn);
		addTagBottomLayout = (LinearLayout) rootView.findViewById(R.id.addtag_bottom);
		Utils.applyThemeBackground(addTagBottomLayout);
		addTagBottomLayout.setVisibility(View.INVISIBLE);
		
		addTagBottomText = (TextView) rootView.findViewById(R.id.add_tag_bottom);
		tagName = (TextView) topView.findViewById(R.id.tagname);
		tagNameScroll = (TextView) rootView.findViewById(R.id.tagname_scroll);
		tagNameScroll.setVisibility(View.INVISIBLE);
		tagNameScroll.getPaint().setFakeBoldText(true);
		backButton.setOnClickListener(mylistener);
		addBtnLayout.setOnClickListener(mylistener);
		// Enabled when GetDataTask gets a non-null result, in both its non-empty and empty
		// branches.
		addBtnLayout.setEnabled(false);
		addTagBottomLayout.setOnClickListener(mylistener);
		ReqTagListTask tagListTask = new ReqTagListTask();
		tagListTask.execute();
		
    	adapter = new Mybaseadapter();
    	// The header is added before the row adapter so it always holds list position 0.
    	mergeAdapter.addView(topView);
    	mergeAdapter.addAdapter(adapter);
    	listView.setAdapter(mergeAdapter);
    	listView.setCustomOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1)
			{
				int i, n;
				ImgScrollerHolder box;
				switch(arg1)
				{
					// On idle, carousels restart for rows with more than one image; the header
					// child maps to index -1, throws, and the catch skips it.
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						for(i=0; i<arg0.getChildCount();i++)
						{
							try {
								box = (ImgScrollerHolder) ((LinearLayout) arg0.getChildAt(i)).findViewById(R.id.myimgscroll);
								if(dataList.get(firstVisible + i - 1).images.length > 1)
									box.start();
								else
									box.stop();
							} catch (Exception e) {
							}
						}
						break;
					// Every carousel is stopped while the list flings or is dragged.
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						int k;
						for(k=0; k<arg0.getChildCount();k++){
							try{
								ImgScrollerHolder t = (ImgScrollerHolder) ((LinearLayout) arg0.getChildAt(k)).findViewById(R.id.myimgscroll);
								t.stop();
							}catch (Exception e) {
							}
						}
						
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						for(n = 0; n < arg0.getChildCount(); n++){
							try {
								ImgScrollerHolder m = (ImgScrollerHolder) ((LinearLayout) arg0.getChildAt(n)).findViewById(R.id.myimgscroll);
								m.stop();
							} catch (Exception e) {
							}
						}
						break;
				}
			}
			
			@Override
			public void onScroll(AbsListView v, int fVisi, int vCount, int totalItems)
			{
				if(!active)
					return;
				firstVisible = fVisi;
				// With a non-empty list or not, the blurred top background shows unless a pull is
				// active; an empty list also gets a light grey list background.
				if(dataList.size() > 0 && !pulledDown)
				{
					topBackground.setVisibility(View.VISIBLE);
					topBackground.setImageBitmap(blurBitmap);
				}else if(!pulledDown)
				{
					topBackground.setVisibility(View.VISIBLE);
					topBackground.setImageBitmap(blurBitmap);
					listView.setBackgroundColor(0xfff0f0f0);
				}
				
				try
				{
					if(firstScroll)
					{
						itemCount = v.getChildCount() + 1;
						firstScroll = false;
					}
					
					// Header scrolled off: cover and title are fully opaque. The bottom bar shows
					// only if the control still reads addLabel and showBottom survived the
					// previous pass, so it appears from the second scroll event after the header
					// leaves.
					if(fVisi > 0)
					{
						tagNameScroll.setVisibility(View.VISIBLE);
						if(addLabel.equals(addTagText.getText()) && showBottom)
							addTagBottomLayout.setVisibility(View.VISIBLE);
						else
							addTagBottomLayout.setVisibility(View.INVISIBLE);
						showBottom = true;
						gaussianCover.setVisibility(View.VISIBLE);
						gaussianCover.setAlpha(1.0f);
						tagNameScroll.setAlpha(1.0f);
					}else{
						// Header partly visible: opacity is the scrolled distance over header
						// height, e.g. top -150 with height 600 gives 0.25. The title fades in
						// only once the header's tagName has scrolled past the top.
						gaussianCover.setVisibility(View.VISIBLE);
						LinearLayout fChild = (LinearLayout) v.getChildAt(fVisi);
						if(-fChild.getTop() <= fChild.getHeight()){
							gaussianCover.setAlpha(-fChild.getTop() * 1.0f / (fChild.getHeight() * 1.0f));
							if(-fChild.getTop() > tagName.getTop() + tagName.getHeight()){
								tagNameScroll.setAlpha(-fChild.getTop() * 1.0f / (fChild.getHeight() * 1.0f));
							}else{
								tagNameScroll.setAlpha(0f);
							}
						}else{
							gaussianCover.setAlpha(1.0f);
							tagNameScroll.setAlpha(1.0f);
						}
						tagNameScroll.setVisibility(View.VISIBLE);
						showBottom = false;
						addTagBottomLayout.setVisibility(View.INVISIBLE);
					}
					
					// Missing children or casts throw inside this block and are swallowed by the
					// catch below.
					if(paused)
						return;
					if(fVisi == 0)
					{
						// Child 1 is the first user row when the header is child 0.
						ImgScrollerHolder box = (ImgScrollerHolder) ((LinearLayout) v.getChildAt(1)).findViewById(R.id.myimgscroll);
						box.start();
					}
				} catch (Exception e)
				{
				}
				
				// Example with row height 400: a carousel starts when its top is between -40 and
				// 0, or between 0 and 299 (400/4*3 = 300 in integer math); && binds tighter than
				// ||.
				if(vCount == itemCount - 1)
				{
					int i;
					for(i = 0; i < itemCount; i++)
					{
						try
						{
							LinearLayout child = (LinearLayout) v.getChildAt(i);
							ImgScrollerHolder box = (ImgScrollerHolder) child.findViewById(R.id.myimgscroll);
							
							if(dataList.get(fVisi + i - 1).images.length > 1)
							{
								if(child.getTop() <= 0 && child.getTop() >= -child.getHeight()/10 || child.getTop() < child.getHeight()/4 * 3 && child.getTop() >= 0)
									box.start();
								else
									box.stop();
								
							}else{
								box.stop();
							}
						} catch (Exception e)
						{
						}
					}
				}
				
				// Example with row height 400: a carousel starts only when its top is between 0
				// and 200.
				if(vCount == itemCount)
				{
					for(int i = 0; i < itemCount; i++)
					{
						try
						{
							LinearLayout child = (LinearLayout) v.getChildAt(i);
							ImgScrollerHolder box = (ImgScrollerHolder) child.findViewById(R.id.myimgscroll);
							
							if(dataList.get(fVisi + i - 1).images.length > 1)
							{
								if(child.getTop() >= 0 && child.getTop() <= child.getHeight() / 2)
									box.start();
								else
									box.stop();
								
							}else{
								box.stop();
							}
						} catch (Exception e)
						{
						}
					}
				}
			}
		});
		
    	handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				new ReqTagInfoTask().execute();
			}
		});
	}
	
	/**
	 * Prepares a reload from page 1; the list is cleared when the next result arrives, not here.
	 */
	protected void resetList(){
		page = 1;
		needRefresh = true;
		listView.setHasMore(true);
		pulledDown = false;
	}
	
	/**
	 * Animates from 0.1 to full opacity over 1800 ms; fillAfter keeps the last frame, and the end
	 * callback also sets the view alpha to 1.
	 */
	void fadeIn(final ImageView image) {
		AlphaAnimation fade = new AlphaAnimation(0.1f, 1.0f);
		fade.setDuration(1800);
		fade.setFillAfter(true);
		image.startAnimation(fade);
		fade.setAnimationListener(new Animation.AnimationListener() {			
			@Override
			public void onAnimationStart(Animation animation) {				
			}			
			@Override
			public void onAnimationRepeat(Animation animation) {				
			}			
			@Override
			public void onAnimationEnd(Animation animation) {
				image.setAlpha(1.0f);
			}
		});	
	}
	
	/**
	 * One ClickListener per row serves all four clickable views; the buttons are disabled on the
	 * current user's own row.
	 */
	void bindItemListeners(ViewHolder hol, int pos)
	{
		ClickListener listener = new ClickListener(dataList.get(pos), pos);
		
		hol.sayHelloButton.setOnClickListener(listener);
		hol.addAttentionButton.setOnClickListener(listener);
		hol.gotoZoneButton.setOnClickListener(listener);
		hol.username.setOnClickListener(listener);

		if(UserId.equals(dataList.get(pos).userId))
		{
			hol.sayHelloButton.setEnabled(false);
			hol.addAttentionButton.setEnabled(false);
			hol.gotoZoneButton.setEnabled(false);
		}else{
			hol.sayHelloButton.setEnabled(true);
			hol.addAttentionButton.setEnabled(true);
			hol.gotoZoneButton.setEnabled(true);
		}
	}

	public final class ViewHolder
	{
		public ImgScrollerHolder imgScroller;
		public TextView username;
		public ImageView sexIcon;
		public TextView city;
		public TextView sign;
		public TextView sayHelloButton;
		public TextView addAttentionButton;
		public TextView gotoZoneButton;
		public TextView level;
		public LinearLayout tagsLayout;
		public HorizontalScrollView scrollBar;
		public LinearLayout tagArea;
		public ImageView masterSign;
		public int position = -1;
	}
	
	class Mybaseadapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return dataList.size();
		}

		@Override
		public Object getItem(int arg0)
		{
			return dataList.get(arg0);
		}

		@Override
		public long getItemId(int arg0)
		{
			return arg0;
		}

		@Override
		public View getView(final int position2, View layout, ViewGroup arg2)
		{
			if(layout == null)
			{
				layout = inflater.inflate(R.layout.get_one_tag_item, null);
				holder = new ViewHolder();
				holder.imgScroller = (ImgScrollerHolder) layout.findViewById(R.id.myimgscroll);
				holder.username = (TextView) layout.findViewById(R.id.username);
				holder.sexIcon = (ImageView) layout.findViewById(R.id.sex);
				holder.city = (TextView) layout.findViewById(R.id.city);
				holder.sign = (TextView) layout.findViewById(R.id.sign);
				holder.sayHelloButton = (TextView) layout.findViewById(R.id.say_hello);
				holder.addAttentionButton = (TextView) layout.findViewById(R.id.add_attention);
				holder.gotoZoneButton = (TextView) layout.findViewById(R.id.goto_zone);
				holder.level = (TextView) layout.findViewById(R.id.level);
				holder.masterSign = (ImageView) layout.findViewById(R.id.master_sign);
				holder.tagsLayout = (LinearLayout) layout.findViewById(R.id.tags_layout);
				holder.scrollBar = (HorizontalScrollView) layout.findViewById(R.id.scbar);
				holder.tagArea = (LinearLayout) layout.findViewById(R.id.tag_area);

				layout.setTag(holder);
			}else {
			holder = (ViewHolder) layout.getTag();
			}
            // A recycled row can hold another user's images, so the carousel is given the new
            // images and reset on every bind.
            holder.imgScroller.setImages(dataList.get(position2).images);
            holder.imgScroller.setRoundCover(false);
            holder.imgScroller.reset();

	        holder.username.getPaint().setFakeBoldText(true);
			holder.username.setText((dataList.get(position2).nickname != null ? dataList.get(position2).nickname.trim().toString() : "").toString());
			// The level string is parsed with Integer.parseInt to choose the level badge.
			holder.level.setBackgroundResource(BitmapUtil.getLevelDrawableId(Integer.parseInt(dataList.get(position2).level)));
			// Any sex value other than the male one gets the female icon.
			if("男".equals(dataList.get(position2).sex.trim()))
				holder.sexIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_male_icon));
			else
				holder.sexIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_female_icon));
            if("1".equals(dataList.get(position2).master))
                    {
            	holder.masterSign.setVisibility(View.VISIBLE);
                    }else{
            	holder.masterSign.setVisibility(View.GONE);
                    }
			
			if(holder.city != null)
				if(dataList.get(position2).city != null)
					holder.city.setText(dataList.get(position2).city.toString());
            // A blank signature after trimming gets the fallback text.
            if(dataList.get(position2).signature.trim().toString().length() > 0)
               	 holder.sign.setText(dataList.get(position2).signature.trim().toString());
                else
               	 holder.sign.setText("Ta没有态度宣言");
            
            // State "2" shows the chat label and icon; every other state shows the say-hello
            // label.
            if("2".equals(dataList.get(position2).sayHelloState))
    		{
    			holder.sayHelloButton.setText("聊天");
    			Drawable dra = getResources().getDrawable(R.drawable.chat_nearby_icon_selector);
    			dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
    			holder.sayHelloButton.setCompoundDrawables(dra, null, null, null);
    		}else{
    			holder.sayHelloButton.setText("打招呼");
    			Drawable dra = getResources().getDrawable(R.drawable.func_btn_img_selector);
    			dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
    			holder.sayHelloButton.setCompoundDrawables(dra, null, null, null);
    		}
            // Recycled rows may be scrolled sideways, so the tag strip returns to its start.
            holder.scrollBar.scrollTo(0, 0);
            
            final int position = position2;
            if(dataList.get(position).tags.size() > 0)
            {
            	// Row 0 builds its tag views at once. Other rows defer the build to the next
            	// handler pass, and their click listeners are bound only when that post runs.
            	if(position == 0)
    			{
    				holder.tagsLayout.removeAllViews();
    				for(int c = 0; c < dataList.get(position).tags.size(); c++)
					{
						if(c < dataList.get(position).tags.size())
						{
							TextView tv = new TextView(GetOneTagPage.this.context);
							tv.setGravity(Gravity.CENTER);
							tv.setTextColor(0xffffffff);
							tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
							tv.setBackgroundResource(R.drawable.near_tag_bgk);
							Utils.applyThemeBackground(tv);
							tv.setLines(1);
							
							LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							// Example with three tags: the first gets no margin, the middle 10dp
							// left, the last 10dp left and 20dp right. With one tag, the c == 0
							// case wins, so no right margin is added.
							if(c == 0)
								lp3.setMargins(0, 0, 0, 0);
							else if(c == dataList.get(position).tags.size()-1)
				            	lp3.setMargins(Utils.scaleDp(10), 0, Utils.scaleDp(20), 0);
							else
				            	lp3.setMargins(Utils.scaleDp(10), 0, 0, 0);
							tv.setPadding(Utils.scaleDp(12), 0, Utils.scaleDp(12), 0);
							tv.setText(dataList.get(position).tags.get(c).tagName.toString());
							holder.tagsLayout.addView(tv, lp3);
						}
					}
            		bindItemListeners(holder, position);
    			}else{
    				// Captures this row's holder, because the shared holder field will point at
    				// another row by the time the post runs.
    				final ViewHolder boundHolder = holder;
    				handler.post(new Runnable() {
    					
    					@Override
    					public void run()
    					{
    						// Skips the build after close, or when the list has shrunk below this
    						// position through a refresh.
    						if(active && position < dataList.size()){
    							final ViewHolder hh = boundHolder;
    							final int pos = position;
			    				hh.tagsLayout.removeAllViews();
			    				for(int c = 0; c < dataList.get(pos).tags.size(); c++)
			    				{
			    					if(c < dataList.get(pos).tags.size())
			    					{
			    						TextView tt = new TextView(GetOneTagPage.this.context);
			    						tt.setGravity(Gravity.CENTER);
			    						tt.setTextColor(0xffffffff);
			    						tt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			    						tt.setBackgroundResource(R.drawable.near_tag_bgk);
			    						Utils.applyThemeBackground(tt);
			    						tt.setLines(1);
			    						
			    						LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			    						if(c == 0)
			    							lp5.setMargins(0, 0, 0, 0);
			    						else if(c == dataList.get(position).tags.size()-1)
			    			            	lp5.setMargins(Utils.scaleDp(10), 0, Utils.scaleDp(20), 0);
			    						else
			    			            	lp5.setMargins(Utils.scaleDp(10), 0, 0, 0);
			    						tt.setPadding(Utils.scaleDp(12), 0, Utils.scaleDp(12), 0);
			    						tt.setText(dataList.get(pos).tags.get(c).tagName.toString());
			    						hh.tagsLayout.addView(tt, lp5);
			    					}
			    				}
			    				bindItemListeners(hh, pos);
    						}
    					}
    				});
    			}
            	holder.tagArea.setVisibility(View.VISIBLE);
            }else{
            	holder.tagArea.setVisibility(View.GONE);
            	// Rows without tags hide the tag area and bind their listeners right away.
            	bindItemListeners(holder, position);
            }
            
            return layout;
		}
	}
	
	/**
	 * Load-more starts only when canLoad allows it; the task is kept in dataTask so onClose can
	 * cancel it.
	 */
	public void initListener(Context context)
	{
		listView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener(){
			@Override
			public void onLoadMore()
			{
				if(canLoad)
				{
					canLoad = false;
					dataTask = new GetDataTask();
					dataTask.execute();
					listView.startLoading();
				}
			}
		});
	}
	
	/**
	 * Captures the row's data object and position at bind time; onClick changes that same object.
	 */
	class ClickListener implements View.OnClickListener
	{
		private foodieData data;
		int position = -1;
		public ClickListener(foodieData data, int position)
		{
			this.data = data;
			this.position = position;
		}
		
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			if(id == R.id.say_hello)
			{
				// Needs permission and a different user. States "2" and "4" open a chat page, "1"
				// opens the say-hello popup, and "3" shows the three-greetings limit tip.
				if(ViewOnClickAction.checkPermission(R.integer.遇见_趣友页_tag详情页_打招呼) && !UserId.equals(data.userId)){
					if("2".equals(data.sayHelloState) || "4".equals(data.sayHelloState))
					{
						IPage p = PageLoader.createPage(1280127, context);
						String my = Configure.getUid();
						String nick = Configure.getNick();
						if(TextUtils.isEmpty(nick))
							nick = "本机昵称";
						// An empty local nickname is replaced with a fallback before both user ids
						// and nicknames are passed to the page.
						p.callMethod("setUserId", data.userId, my, data.nickname, nick);
						CommunityLayout.instance.showPopup(p);
					}else if("1".equals(data.sayHelloState))
					{
						SayHelloPageSimple s = new SayHelloPageSimple(getContext());
						s.setSayHelloSateListener(new SayHelloPageSimple.SayHelloSateListener() {
							
							@Override
							public void onResult(int state) {
								// Writing the returned state back to the row data makes the next
								// tap take the matching branch.
								data.sayHelloState = String.valueOf(state);
								data.saidHello = true;
							}
						});
						s.setData(UserId, data.userId);
						CommunityLayout.instance.showPopupWith(s, true, false);
					}else if("3".equals(data.sayHelloState)){
						DialogUtils.showTipsDuration(getContext(), "只能打3次招呼哦", 0);
					}
				}
			}else if(id == R.id.add_attention)
			{
				if(ViewOnClickAction.checkPermission(R.integer.遇见_趣友页_tag详情页_关注)){
					IPage add = PageLoader.createPage(1280206, getContext());
					CommunityLayout.instance.showPopupWith(add, false, false);
					// The follow page receives the row data, its position and the current followed
					// flag.
					add.callMethod("getdatafromitem", data, position, data.followed);
				}
			}else if(id == R.id.username || id == R.id.goto_zone)
			{
				if(ViewOnClickAction.checkPermission(R.integer.遇见_趣友页_tag详情页_去Ta空间)){
					IPage page = PageLoader.createPage(1280175, getContext());
					CommunityLayout.instance.showPopupWithAnimId(page, 1);
			        page.callMethod("setData", data.userId);
			        // Each tap registers another listener. On REFRESH_NEAR_PERSON, "follow" or
			        // "both" marks the row as followed, any other value as not followed, and the
			        // list redraws.
			        Event.addListener(new Event.OnEventListener(){
						@Override
						public void onEvent(EventId id, Object[] params) {
							if(id == EventId.REFRESH_NEAR_PERSON){
								String result = params[0].toString();
								if("follow".equals(result) || "both".equals(result)){
									data.followed = true;
									data.followText = "取消关注";
									dataList.get(position).followed = true;
								}else{
									data.followed = false;
									data.followText = "关注";
									dataList.get(position).followed = false;
								}
								adapter.notifyDataSetChanged();
							}
						}
			        });
				}
			}
		}
	}
	
	/**
	 * Reads tagId, page, type, privateFlag and pageSize on the worker thread, so setParams and
	 * setData must have run before a load starts.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, PageDataInfo.NearUserDatas>
	{
		@Override
		protected PageDataInfo.NearUserDatas doInBackground(Void... arg0)
		{
			JSONObject j = new JSONObject();
			try {
				j.put("tag_id", tagId);
				j.put("page", page);
				j.put("type", type);
				j.put("private", privateFlag);
				j.put("page_size", pageSize);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return ServiceUtils.getNearUsers2(j);
		}
		
		@Override
		protected void onPostExecute(PageDataInfo.NearUserDatas result)
		{
			// After close it returns early, so canLoad is not restored.
			if(!active)
				return;
			// canLoad is restored before the result is checked, so a failed load can be retried.
			canLoad = true;
			listView.finishLoading();
			refreshLayout.setRefreshing(false);
			// A pending refresh clears the old rows before the new page is added.
			if(needRefresh){
				dataList.clear();
				needRefresh = false;
				mergeAdapter.notifyDataSetChanged();
			}
			if(result != null)
			{
				ArrayList<foodieData> d = result.users;
				if(d != null && d.size() > 0)
				{
					if(clearOnLoad)
						dataList.clear();
					
					dataList.addAll(d);
					refreshLayout.setEnabled(true);
					addBtnLayout.setEnabled(true);
					// page advances only here, so an empty or failed page is requested again on
					// the next load.
					page++;
					adapter.notifyDataSetChanged();
					background.setVisibility(View.VISIBLE);
					topView.setBackgroundColor(0x00000000);
					clearOnLoad = false;
					super.onPostExecute(result);
				}else{
					// A null user list shows a network tip; an empty list only stops paging. Both
					// make the background visible and enable the add control.
					if(d == null)
						DialogUtils.showTips(context, "当前网络不给力，请稍后再试", 0, 0);
					listView.setHasMore(false);
					background.setVisibility(View.VISIBLE);
					addBtnLayout.setEnabled(true);
				}
			}
		}
	}
	
	/**
	 * Handles back, the bottom add bar and the header add/remove control.
	 */
	class Mylistener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			if(id == R.id.back)
			{
				CommunityLayout.instance.hidePopup(GetOneTagPage.this);
			}else if(id == R.id.addtag_bottom)
			{
				// The bottom bar only adds and never checks the control's text. tagRequestRunning
				// drops taps while a request runs.
				if(ViewOnClickAction.checkPermission(R.integer.遇见_趣友页_tag详情页_添加tag))
				{
					if(tagRequestRunning)
						return;
					tagRequestRunning = true;
					addTagBottomLayout.setAlpha(1.0f);
					addState = 0;
					new Thread(new Runnable()
					{
						
						@Override
						public void run()
						{
							boolean add = false;
							// When isPrivate is set, deleteTag is called, otherwise updateUserTag;
							// a true result counts as added.
							if(isPrivate)
								add = ReqData.deleteTag(String.valueOf(tagId), String.valueOf(type));
							else
								add = ReqData.updateUserTag(UserId, String.valueOf(tagId), String.valueOf(type));
							if(add){
								tagChanged = true;
								handler.post(new Runnable()
								{
									
									@Override
									public void run()
									{
										if(active){
											addTagText.setText("已添加");
											addTagBottomLayout.setVisibility(View.INVISIBLE);
											addIcon.setVisibility(View.GONE);
											LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) addTagText.getLayoutParams();
											params.leftMargin = 0;
											addTagText.setLayoutParams(params);
											DialogUtils.showTips(context, "添加成功", 0, 1);
											// Example: memberCount 12 shows "共 13 个成员" and then
											// becomes 13.
											careNum.setText("共 " + String.valueOf(memberCount + 1) + " 个成员");
											memberCount += 1;
										}
									}
								});
							}
							// Queued after the success post, so the UI update runs before another
							// request is accepted.
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									tagRequestRunning = false;
								}
							});
						}
					}).start();
				}
			}else if(id == R.id.add_btn)
			{
				if(ViewOnClickAction.checkPermission(R.integer.遇见_趣友页_tag详情页_添加tag))
				{
					if(tagRequestRunning)
						return;
					tagRequestRunning = true;
					new Thread(new Runnable()
					{
						
						@Override
						public void run()
						{
							// The control's text decides the action: addLabel means add, anything
							// else means remove. It is read on the worker thread.
							if(addLabel.equals(addTagText.getText().toString().trim()))
							{
								boolean add = false;
								if(isPrivate)
									add = ReqData.deleteTag(String.valueOf(tagId), String.valueOf(type));
								else
									add = ReqData.updateUserTag(UserId, String.valueOf(tagId), String.valueOf(type));
								if(add){
									tagChanged = true;
									handler.post(new Runnable()
									{
										
										@Override
										public void run()
										{
											if(active){
												addTagText.setText("已添加");
												addTagBottomLayout.setVisibility(View.INVISIBLE);
												addIcon.setVisibility(View.GONE);
												LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) addTagText.getLayoutParams();
												params.leftMargin = 0;
												addTagText.setLayoutParams(params);
												DialogUtils.showTips(context, "添加成功", 0, 1);
												careNum.setText("共 " + String.valueOf(memberCount + 1) + " 个成员");
												memberCount += 1;
											}
										}
									});
								}
							}else{
								// Removal uses verifyTag when isPrivate is set, otherwise
								// fetchEditTagInfo's changed flag; a null info counts as failure.
								if(isPrivate){
									boolean delete = ReqData.verifyTag(String.valueOf(tagId), String.valueOf(type));
									if(delete){
										tagChanged = true;
										handler.post(new Runnable()
										{
											@Override
											public void run()
											{
													addTagText.setText(addLabel);
													addTagBottomLayout.setVisibility(View.VISIBLE);
													addIcon.setVisibility(View.VISIBLE);
													LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) addTagText.getLayoutParams();
													params.leftMargin = Utils.scaleDp(12);
													addTagText.setLayoutParams(params);
													careNum.setText("共 " + String.valueOf(memberCount - 1) + " 个成员");
													memberCount -= 1;
											}
										});
									}
								}else{
									final PageDataInfo.EditTagInfo info = ReqData.fetchEditTagInfo(String.valueOf(tagId), String.valueOf(type));
									boolean delete = info == null ? false : info.changed;
									if(delete){
										tagChanged = true;
										handler.post(new Runnable()
										{
											
											@Override
											public void run()
											{
												addTagText.setText(addLabel);
												addTagBottomLayout.setVisibility(View.VISIBLE);
												addIcon.setVisibility(View.VISIBLE);
												LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) addTagText.getLayoutParams();
												params.leftMargin = Utils.scaleDp(12);
												addTagText.setLayoutParams(params);
												careNum.setText("共 " + String.valueOf(memberCount - 1) + " 个成员");
												memberCount -= 1;
											}
										});
									}else{
										// On failure the server's tips are shown only if the page
										// is still active and info is not null.
										handler.post(new Runnable()
										{
											
											@Override
											public void run()
											{
												if(active && info != null)
													DialogUtils.showTips(context, info.tips + "", 0, 0);
											}
										});
									}
								}
							}
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									tagRequestRunning = false;
								}
							});
						}
					}).start();
				}
			}
		}
	}
	
	/**
	 * Loads the tag picture. The request is keyed by the view's hashCode and passes 300 to the
	 * loader, and nothing happens for a null uri.
	 */
	public void setimagedata(String uri, ImageView imageView) //-----加载显示图片
    {
    	final ImageView image = imageView;
    	final String url = uri;
    	if(uri != null)
    	{
    		imgLoader.loadImage(imageView.hashCode(), uri, 300, new DnImg.OnDnImgListener()
			{
				@Override
				public void onProgress(String loadedUrl, int progress, int reason)
				{}
				
				@Override
				public void onLoaded(String loadedUrl, String savePath, Bitmap bmp)
				{
					if(!active)
						return;
					// Only a load for the requested url updates the views. A null bitmap falls
					// back to defaultBitmap for both the round picture and the blur, and onScroll
					// reuses blurBitmap.
					if(url.equals(loadedUrl))
					{
						Bitmap circle = BitmapUtil.toCircle(bmp == null ? defaultBitmap : bmp);
						image.setImageBitmap(circle);
						blurBitmap = BitmapUtil.applyFakeGlass(bmp == null ? defaultBitmap : bmp, 10 , 0x64000000);
						topBackground.setImageBitmap(blurBitmap);
						topBackground.setVisibility(View.VISIBLE);
						gaussianCover.setImageBitmap(blurBitmap);
						background.setImageBitmap(blurBitmap);
					}
					// After every load callback the adapter is refreshed and the load-more
					// listener is installed.
					if(mergeAdapter != null)
					{
						mergeAdapter.notifyDataSetChanged();
						initListener(context);
					}
				}
			});
    	}
    }
	
	@Override
	public void onPause()
	{
		// Stops every carousel, hides the bottom bar and sets paused so onScroll does not restart
		// the first row.
		int i;
		for(i=0; i<listView.getChildCount();i++)
		{
			try
			{
				ImgScrollerHolder m = (ImgScrollerHolder) ((LinearLayout) listView.getChildAt(i)).findViewById(R.id.myimgscroll);
				m.stop();
			} catch (Exception e)
			{
			}
		}
		addTagBottomLayout.setVisibility(View.INVISIBLE);
		paused = true;
		super.onPause();
	}
	
	@Override
	public void onResume() {
		int i;
		ImgScrollerHolder box;
		for(i=0; i<listView.getChildCount();i++)
		{
			try {
				box = (ImgScrollerHolder) ((LinearLayout) listView.getChildAt(i)).findViewById(R.id.myimgscroll);
				// Rows are mapped with the same -1 header offset as onScroll; the header child
				// throws and is skipped.
				if(dataList.get(firstVisible + i - 1).images.length > 1)
					box.start();
				else
					box.stop();
			} catch (Exception e) {
			}
		}
		
		// The bottom bar returns only if the tag is not yet added and the header was not showing
		// at the last scroll.
		if(!"已添加".equals(addTagText.getText()) && showBottom)
			addTagBottomLayout.setVisibility(View.VISIBLE);
		paused = false;
		super.onResume();
	}
	
	@Override
	public void onClose()
	{
		// Cleared first so pending task and image callbacks return without touching views or
		// recycled bitmaps.
		active = false;
		if(dataTask != null){
			dataTask.cancel(true);
		}
		if(blurBitmap != null){
			blurBitmap.recycle();
			blurBitmap = null;
		}
		if(defaultBitmap != null){
			defaultBitmap.recycle();
			defaultBitmap = null;
		}
		// Example: added now but not at start dispatches 1; added at start but not now dispatches
		// 0; the same state as at start dispatches nothing.
		if(tagChanged)
    	{
    		if("已添加".equals(addTagText.getText()))
    		{
    			if(!addedAtStart)
    				Event.dispatch(com.velrivex.framework.EventId.TAG_ADD_DEL, 1);
    		}else{
    			if(addedAtStart)
    				Event.dispatch(com.velrivex.framework.EventId.TAG_ADD_DEL, 0);
    		}
    	}
    	// Sent whenever the tag ends up not added and the tag list was loaded, whether or not it
    	// changed here.
    	if(!"已添加".equals(addTagText.getText()) && tagListLoaded)
        	Event.dispatch(com.velrivex.framework.EventId.SEND_TO_MYTAG, tagId);
		
    	int i;
		for(i=0; i<listView.getChildCount();i++)
		{
			try
			{
				// Each visible carousel is closed, not just stopped.
				ImgScrollerHolder m = (ImgScrollerHolder) ((LinearLayout) listView.getChildAt(i)).findViewById(R.id.myimgscroll);
				m.close();
			} catch (Exception e)
			{
			}
		}
    	
		mergeAdapter = null;
		listView = null;
		// Drops queued posts, such as deferred tag builds and request results, so none run after
		// close.
		if(handler != null)
			handler.removeCallbacksAndMessages(null);
		context = null;
		super.onClose();
	}
	
  /**
   * Finds out whether the current user already holds the tag and sets the add control to match.
   */
  class ReqTagListTask extends AsyncTask<Void, Void, PageDataInfo.TagList>
  {
      @Override
      protected PageDataInfo.TagList doInBackground(Void... params)
      {
          return ReqData.fetchTagList(UserId);
      }

      @Override
      protected void onPostExecute(PageDataInfo.TagList result)
      {
          applyTagList(result);
      }

      
      protected void applyTagList(PageDataInfo.TagList result){
    	  if(!active)
    		  return;
          ArrayList<PageDataInfo.UserTag> tags = null;
          if(result != null)
          {
              // Type 1 checks hotTags and any other type checks newTags.
              if(type == 1)
                  tags = (ArrayList<PageDataInfo.UserTag>) result.hotTags;
              else
                  tags = (ArrayList<PageDataInfo.UserTag>) result.newTags;
          }
          if(tags != null && tags.size() > 0)
          {
              for(PageDataInfo.UserTag tag : tags){
                  // The match is by tag name, not by id; a null or empty tagNameStr never matches.
                  if(tagNameStr != null && tagNameStr.length() > 0 && tagNameStr.equals(tag.tagName)){
                  	addTagText.setText("已添加");
    				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) addTagText.getLayoutParams();
    				params.leftMargin = 0;
    				addTagText.setLayoutParams(params);
    				addIcon.setVisibility(View.GONE);
    			mergeAdapter.notifyDataSetChanged();
    			tagListLoaded = true;
                      return;
                  }
              }
              addTagText.setText(addLabel);
              addIcon.setVisibility(View.VISIBLE);
              LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) addTagText.getLayoutParams();
              params.leftMargin = Utils.scaleDp(12);
              addTagText.setLayoutParams(params);
			mergeAdapter.notifyDataSetChanged();
			tagListLoaded = true;
			super.onPostExecute(result);
		}else if(tags == null)
		    DialogUtils.showTips(context, "当前网络不给力，请稍后再试", 0, 0);
      }
  }
	
  /**
   * Loads the member count and picture for the tag, using tagId, type and privateFlag.
   */
  class ReqTagInfoTask extends AsyncTask<Void, Void, PageDataInfo.TagInfo>
  {
	      @Override
	      protected PageDataInfo.TagInfo doInBackground(Void... params)
	      {
	    	  JSONObject j = new JSONObject();
	  		try {
	  			j.put("tag_id", tagId);
	  			j.put("type", type);
	  			j.put("private", privateFlag);
	  		} catch (JSONException e) {
	  			e.printStackTrace();
	  		}
	          return ReqData.fetchTagInfo(j);
	      }
	      @Override
	      protected void onPostExecute(PageDataInfo.TagInfo result)
	      {
	          applyTagInfo(result);
	      }
	      
	      protected void applyTagInfo(PageDataInfo.TagInfo result){
		    	  if(result != null){
	     	  // The member count is parsed from the result's tagName field; null or empty text
	     	  // gives 999, and careNum shows the raw text.
	     	  String memberCountStr = result.tagName;
	     	  memberCount = Integer.parseInt(memberCountStr != null && memberCountStr.length() > 0 ? memberCountStr : "999");
	     	  careNum.setText("共 " + result.tagName + " 个成员");
				// The result's tagId field is passed to setimagedata as the picture url.
				setimagedata(result.tagId, tagPicture);
				super.onPostExecute(result);
			  }
	      }
  }
}
