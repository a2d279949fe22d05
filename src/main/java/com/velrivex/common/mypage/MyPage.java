/*
 * Builds the signed-in user's "my" page entirely in code and keeps it in step with profile data
 * and edit events. Every constructor runs loadPids, which creates the view tree, attaches click
 * handlers, starts a private HandlerThread and asks it for cached user data. The worker-thread
 * handler calls ReqData and posts each MyInfo result to uiHandler, which applies it through
 * setMyInfo. When the cached result arrives, a full reload is requested, so the page shows cached
 * values first and then server values. The event listener patches myInfo and single views after
 * edits elsewhere, and onClose stops the thread, releases loaders and unregisters the listener.
 */
package com.velrivex.common.mypage;

import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.communitylib.R;

import com.velrivex.common.chatlist.NotificationDataUtils;
import com.velrivex.common.friendbytag.CutVideoPage;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.friendpage.OpusImageClipPageNew;
import com.velrivex.common.friendpage.PulishShowPageV2;
import com.velrivex.common.friendpage.SomeoneOpusPage;
import com.velrivex.common.meetpage.HomePageNavigationBar;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.share.ShareCore;
import com.velrivex.common.share.ShareData;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.ImgScrollerHolder;
import com.velrivex.ctrls.PublishButtonView;
import com.velrivex.ctrls.PublishEntryPageV2;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.Community;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.ConfigIni;
import com.garnefen.circle.Configure;
import com.garnefen.circle.Constant;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyPage extends BasePage
{
	/**
	 * These are the ViewGroup.LayoutParams values inherited by RelativeLayout.LayoutParams, so the
	 * same shorthands also work for the LinearLayout params used throughout.
	 */
	public static final int MP = RelativeLayout.LayoutParams.MATCH_PARENT;
	public static final int WC = RelativeLayout.LayoutParams.WRAP_CONTENT;
	
	/**
	 * Read once when the page is constructed, so a later change of uid in Configure is not
	 * reflected in this field.
	 */
	private String userId = Configure.getUid();
	/**
	 * While false, setMyInfo clears userTags before copying in the tags of each load, so repeated
	 * loads replace the list instead of growing it.
	 */
	private boolean appendTags = false;
	
	/**
	 * Bound to infoThread's looper in loadPids, so the ReqData calls it makes run off the thread
	 * that built the page.
	 */
	private Handler infoHandler;
	/**
	 * Request codes handled by infoHandler on the worker thread: 120 asks for cached user data,
	 * 121 for the full account detail.
	 */
	public static final int GET_CACHE_USER_INFO_DATA = 120;
	public static final int GET_USER_INFO_DATA = 121;
	
	/**
	 * Reply codes handled by uiHandler, each carrying the fetched MyInfo in msg.obj: 122 answers
	 * 120 and 123 answers 121.
	 */
	public static final int GET_CACHE_USER_INFO_DATA_1 = 122;
	public static final int GET_USER_INFO_DATA_1 = 123;
	
	/**
	 * Stays null until initEditGuide creates the guide overlay; onBack treats null the same as a
	 * hidden overlay.
	 */
	RelativeLayout headerLayout;
	
	private ScrollViewExtend scrollView;
	private LinearLayout contentLayout;
	
	/**
	 * Photo carousel at the top of the scroll content, fed from followerIds in setMyInfo or from
	 * the URL list of an image-edit event.
	 */
	private ImgScrollerHolder photoScroller;
	private RelativeLayout profileLayout;
	private TextView nameText;
	private ImageView maleIcon;
	private ImageView femaleIcon;
	private ImageView levelIcon;
	private ImageView verifiedIcon;
	
	private TextView cityText;
	private TextView verifiedText;
	private LinearLayout cityLayout;
	private TextView signatureText;
	private RelativeLayout editLayout;
	private TextView editText;
	private ImageView editArrow;
	private ImageView guideArrow;
	private ImageView verticalLine;
	
	private LinearLayout verifiedRow;
	
	private LinearLayout statsRow;
	private LinearLayout publishCell;
	private TextView postCountText;
	private TextView publishLabel;
	private LinearLayout followCell;
	private TextView followCountText;
	private TextView followLabel;
	private RelativeLayout fansCell;
	private TextView fansCountText;
	private TextView fansLabel;
	/**
	 * Shows "+N" next to the fans count when the loaded level field is non-zero; uiHandler message
	 * 1 clears it.
	 */
	private TextView fansDeltaText;
	
	private FrameLayout frameContainer;
	private LinearLayout favoritesSection;
	private LinearLayout favoritesRow;
	private ImageView favoritesIcon;
	private TextView favoritesText;
	private LinearLayout favoritesSpacer;
	private ImageView favoritesArrow;
	
	private LinearLayout speechRow;
	private ImageView speechIcon;
	private TextView speechText;
	private LinearLayout speechSpacer;
	private ImageView speechArrow;
	
	private LinearLayout circleRow;
	private ImageView circleIcon;
	private TextView circleLabel;
	private ImageView circleArrow;
	
	private LinearLayout pointsRow;
	private ImageView pointsIcon;
	private TextView integralText;
	private LinearLayout pointsSpacer;
	/**
	 * Created hidden and placed inside the weighted points spacer, so when shown it sits just
	 * after the points label.
	 */
	private ImageView redDotIcon;
	private LinearLayout pointsValueLayout;
	private TextView pointsText;
	private ImageView pointsArrow;
	
	private LinearLayout settingsSection;
	private LinearLayout settingsRow;
	private ImageView settingsIcon;
	private TextView settingsText;
	private LinearLayout settingsSpacer;
	private ImageView settingsArrow;
	
	private LinearLayout aboutRow;
	private ImageView aboutIcon;
	private TextView aboutText;
	private LinearLayout aboutSpacer;
	private ImageView aboutArrow;
	
	private LinearLayout encourageRow;
	private ImageView encourageIcon;
	private TextView encourageText;
	private LinearLayout encourageSpacer;
	private ImageView encourageArrow;
	
	private LinearLayout recommendRow;
	private ImageView recommendIcon;
	private TextView recommendText;
	private LinearLayout recommendSpacer;
	private ImageView recommendArrow;
	
	private TextView contentSpacer;
	private LinearLayout favoritesDivider;
	private LinearLayout speechDivider;
	private LinearLayout settingsDivider;

	private ImageView publishDivider;
	private ImageView followDivider;
	
	private HomePageNavigationBar navigationBar;
	
	private TextView profileDividerLine;
	private TextView favoritesDividerLine;
	private TextView speechDividerLine;
	private TextView sectionGap;
	
	private TextView textBottom;
	private TextView settingsDividerLine;
	
	/**
	 * Owned by this page: started in loadPids and quit in onClose.
	 */
	private HandlerThread infoThread;
	private ShareCore shareCore;
	/**
	 * Blurred snapshot of the page used as the publish entry page's background; kept and reused
	 * until it is found null or recycled.
	 */
	private Bitmap shareBitmap;


	/**
	 * Most recent loaded profile, null until the first uiHandler reply. setMyInfo replaces it
	 * whole, and the event listener edits its fields in place.
	 */
	private MyInfo myInfo;
	private DnImg dnImg;

	private LinearLayout rootLayout;
	
	private LinearLayout publishBtn;
	private TitleBarView titleBarView;
	
	/**
	 * Registered at the end of loadPids and removed in onClose. Several branches set views
	 * directly, while the sex change is routed through uiHandler and the fans refresh fetches on
	 * its own thread.
	 */
	Event.OnEventListener eventListener = new Event.OnEventListener()
	{
		@Override
		public void onEvent(EventId eventId, Object[] params)
		{
			// Each branch tests its own id. The editing branches write into myInfo only once a load
			// has finished; the views are updated either way.
			if(eventId == EventId.REFRESH_MYPAGE)
			{
				// Only queues a full reload on infoHandler; the views change later, when the reply
				// reaches setMyInfo.
				getMyInfo();
			}
			if(eventId == EventId.AFTER_EDITNICKNAME)
			{
				// params[0] is cast to String here and again for the view, so the sender must pass
				// a String as the first argument.
				if(myInfo != null && myInfo.userInfo != null)
					myInfo.userInfo.nickname = (String) params[0];
				nameText.setText((String)params[0]);
			}
			if(eventId == EventId.AFTER_EDITSEX)
			{
				Log.i("aaa","onEvent: ");
				if(myInfo != null && myInfo.userInfo != null)
					myInfo.userInfo.sex = (String) params[0];
				// Only the male literal selects message 2. Any other value, including an empty or
				// unknown string, selects message 3 and shows the female icon.
				if("男".equals(params[0].toString()))
				{
					// Sent through uiHandler, so the icon swap runs on uiHandler's looper after
					// this listener returns instead of inside it.
					uiHandler.sendEmptyMessage(2);
				}
				else
				{
					uiHandler.sendEmptyMessage(3);
				}
			}
			// 关注或取消关注需刷新关注数量
			if (eventId==EventId.REFRESH_AFTER_EDIT_FOLLOW) {
				// A new task is built for each event because an AsyncTask instance can be executed
				// only once; it is started with no arguments, which requestFollowCount ignores.
				GetMyFollowCount getMyFollowCount=new GetMyFollowCount();
				getMyFollowCount.execute();
			}
			// The points text is updated whether or not a load has finished; the model is written
			// only when creditInfo exists.
			if(eventId == EventId.REFRESH_CCB)
			{
				if(myInfo != null && myInfo.creditInfo != null)
					myInfo.creditInfo.points = (String) params[0];
				pointsText.setText((String)params[0]);
			}
			if(eventId == EventId.AFTER_EDITCITY)
			{
				if(myInfo != null && myInfo.userInfo != null)
					myInfo.userInfo.city = (String) params[0];
				cityText.setText((String)params[0]);
			}
			// Expects four String params in the order year, month, day, constellation. Only the
			// model changes, and the event is skipped entirely until myInfo and userInfo exist.
			if(eventId == EventId.AFTER_EDITBIRTHDAY && myInfo != null && myInfo.userInfo != null)
			{
				myInfo.userInfo.birthYear = (String)params[0];
				myInfo.userInfo.birthMonth = (String)params[1];
				myInfo.userInfo.birthDay = (String)params[2];
				myInfo.userInfo.constellation = (String)params[3];
			}
			// 编辑了图片并成功上传到服务器
			if (eventId==EventId.REFRESH_AFTER_EDIT_IMAGE) {
				// Unchecked cast. The list is copied into an array because setImages takes
				// String[]; an empty list gives a zero-length array.
				List<String> list= (List<String>) params[0];
				String[] urls=new String[list.size()];
				for (int i = 0; i < list.size(); i++) {
					 urls[i]=list.get(i);
				}
				photoScroller.setImages(urls);
			}

			if(eventId==EventId.REFRESH_MYPAGE_SHOWCOUNT){
				// Triggers the same full reload as REFRESH_MYPAGE.
				getMyInfo();
			}
			// 刷新粉丝数
			if(eventId==EventId.REFRESH_MYPAGE_FANSCOUNT){
				// The ReqData call runs on a throwaway thread so the listener returns at once, and
				// the result is posted back through uiHandler to update the text.
				new Thread(new Runnable() {
					@Override
					public void run() {
						final String userText = ReqData.fetchUserText();
						// An empty result or the literal text "null" is ignored, leaving both the
						// model and the fans counter unchanged.
						if (!TextUtils.isEmpty(userText)&&!"null".equals(userText)){
							if (myInfo!=null) {
								myInfo.signature = userText;
							}
							uiHandler.post(new Runnable() {
								@Override
								public void run() {
									fansCountText.setText(userText);
								}
							});
						}
					}
				}).start();

			}

			// The list is cleared first and then refilled. If the cast or the loop throws, the
			// catch swallows it, so userTags may be left empty or only partly filled.
			if (eventId == EventId.REFRESH_AFTER_EDIT_TAG) {
				try{
					userTags.clear();
					for (PageDataInfo.UserTag tags : (List<PageDataInfo.UserTag>)params[0]){
						userTags.add(tags);
					}

			}catch (Exception e){}
			}
			// Assumes a load has already set myInfo.userInfo, since both are read here without a
			// null check. An empty signature shows defaultSignature instead.
			if(eventId == EventId.AFTER_EDITSIGN)
			{
				myInfo.userInfo.signature = (String) params[0];
				if (!TextUtils.isEmpty(myInfo.userInfo.signature)) {
					signatureText.setText(myInfo.userInfo.signature);
				} else {
					signatureText.setText(myInfo.userInfo.defaultSignature);
				}
			}
		}
	};
	
	/**
	 * The no-argument Handler constructor binds to the looper of the thread that constructs the
	 * page. Codes 1 to 3 change only views, and the two reply codes apply loaded data.
	 */
	private Handler uiHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what == 1)
			{
				fansDeltaText.setText("");
			}
			else if(msg.what == 2)
			{
				maleIcon.setVisibility(View.VISIBLE);
				femaleIcon.setVisibility(View.GONE);
			}
			else if(msg.what == 3)
			{
				maleIcon.setVisibility(View.GONE);
				femaleIcon.setVisibility(View.VISIBLE);
			}
			else if(msg.what == GET_CACHE_USER_INFO_DATA_1)
			{
				// The cached result is shown first and then the full load is requested. Trace: 120
				// on the worker, 122 here, setMyInfo, then 121 on the worker, 123 here, setMyInfo
				// again.
				setMyInfo((MyInfo) msg.obj);
				getMyInfo();
			}
			else if(msg.what == GET_USER_INFO_DATA_1)
			{
				// The full-detail result replaces whatever the cached result set, including myInfo
				// itself.
				setMyInfo((MyInfo) msg.obj);
			}
		}
	};

	/**
	 * Holds the user's tags; refilled by setMyInfo on each load and by the tag-edit event.
	 */
	private List<PageDataInfo.UserTag>userTags=new ArrayList<>();
	/**
	 * Configured in loadPids and released in onClose.
	 */
	private ListViewImgLoader imgLoader = new ListViewImgLoader();
	/**
	 * All three constructors call loadPids after super, so every inflation path builds the same
	 * page.
	 */
	public MyPage(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		loadPids(context);
	}
	
	public MyPage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		loadPids(context);
	}
	
	public MyPage(Context context)
	{
		super(context);
		loadPids(context);
	}
	
	/**
	 * Order matters. Views must exist before bindClickListeners references them, infoHandler must
	 * exist before getCacheData posts to it, and the listener is added last, once every view it
	 * touches has been created.
	 */
	private void loadPids(Context context)
	{
		CommunityLayout.instance.sendCallbackMessage(Configure.getUid());
		TongJi.trackEventById(R.integer.我的页面);


		setBackgroundColor(0xffffffff);
		
		dnImg = new DnImg();
		// Receives 1024 * 1024 = 1,048,576 as the cache size and six loader threads.
		imgLoader.setCacheSize(1024 * 1024);
		imgLoader.setThreadCount(6);
		
		buildContentLayout(context);
		bindClickListeners(context);
		
		infoThread = new HandlerThread("Get_MyInfo_Thread");
		infoThread.start();
		// Each request code runs its ReqData call on infoThread and answers with a new Message to
		// uiHandler; codes it does not know are ignored.
		infoHandler = new Handler(infoThread.getLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch(msg.what)
				{
					case GET_CACHE_USER_INFO_DATA:
						// The fetched value may be null; setMyInfo returns early on null, so a
						// failed fetch leaves the current views as they are.
						MyInfo data = ReqData.fetchCurrentUser();
						Message msg1 = new Message();
						msg1.what = GET_CACHE_USER_INFO_DATA_1;
						msg1.obj = data;
						uiHandler.sendMessage(msg1);
						break;
					case GET_USER_INFO_DATA:
						MyInfo data_1 = ReqData.fetchAccountDetail();
						Message msg_1 = new Message();
						msg_1.what = GET_USER_INFO_DATA_1;
						msg_1.obj = data_1;
						uiHandler.sendMessage(msg_1);
						break;
				}
			}
		};
		// Starts the cache-then-server chain that ends in two setMyInfo calls.
		getCacheData();
		
		// Added only after every view field used by the listener has been assigned.
		Event.addListener(eventListener);
	}
	
	/**
	 * Builds rootLayout as a vertical column: a weighted scroll view holding contentLayout, then
	 * the navigation bar. contentLayout stacks the carousel, profile header, 1 px divider,
	 * counters row, the favorites section and the settings section, and the finished tree is added
	 * to the page before applyCommunityMode runs.
	 */
	private void buildContentLayout(Context context)
	{
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(MP, MP);
		rootLayout = new LinearLayout(context);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundColor(0xfff5f5f5);
		rootLayout.setLayoutParams(rp);
		
		// Height 0 with weight 1 makes the scroll view take all height left over above the
		// fixed-height navigation bar.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MP, 0);
		lp.weight = 1.0f;
		
		scrollView = new ScrollViewExtend(context);
		scrollView.setLayoutParams(lp);
		rootLayout.addView(scrollView);
		
		rp = new RelativeLayout.LayoutParams(MP, MP);
		rp.bottomMargin = Utils.scaleDp(20);
		
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setBackgroundColor(0xfff5f5f5);
		contentLayout.setLayoutParams(rp);
		scrollView.addView(contentLayout);
		
		// The carousel spans the full width and takes its height from Utils.getShortSide().
		rp = new RelativeLayout.LayoutParams(MP, Utils.getShortSide());
		photoScroller = new ImgScrollerHolder(context);
		photoScroller.setRoundCover(false);
		photoScroller.setImgSize(Utils.scaleDp(640));
		photoScroller.setDotsBottomMargin(18);
		photoScroller.setProcessBar(false);
		photoScroller.setSwitchDotImage(R.drawable.circle_infomation_check_dot, R.drawable.circle_infomation_uncheck_dot);
		contentLayout.addView(photoScroller, rp);
		
		rp = new RelativeLayout.LayoutParams(MP, WC);
		profileLayout = new RelativeLayout(context);
		profileLayout.setBackgroundColor(0xffffffff);
		contentLayout.addView(profileLayout, rp);
		
		nameText = new TextView(context);
		nameText.setText("用户名");
		// The id is required because RelativeLayout rules refer to it: cityLayout goes below the
		// name, verifiedRow below cityLayout, and the signature below verifiedRow.
		nameText.setId(R.id.mypage_tvname);
		nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
		nameText.setTextColor(0xff000000);
		nameText.setSingleLine();
		nameText.getPaint().setFakeBoldText(true);
		nameText.setSingleLine(true);
		nameText.setEllipsize(TextUtils.TruncateAt.END);  
		nameText.setMaxWidth(Utils.scaleDp(350));
		nameText.setGravity(Gravity.START);
		rp = new RelativeLayout.LayoutParams(MP, WC);
		rp.leftMargin = Utils.scaleDp(25);
		rp.bottomMargin = Utils.scaleDp(7);
		rp.topMargin = Utils.scaleDp(20);
		rp.rightMargin=Utils.scaleDp(25);
		profileLayout.addView(nameText, rp);
		
		//城市
		cityLayout = new LinearLayout(context);
		cityLayout.setOrientation(LinearLayout.HORIZONTAL);
		cityLayout.setId(R.id.mypage_citylayout);
		rp = new RelativeLayout.LayoutParams(MP, WC);
		rp.addRule(RelativeLayout.BELOW, nameText.getId());
		// The 150 dp right margin, also used on verifiedRow and the signature, keeps these texts
		// clear of the 120 dp edit area aligned to the right edge.
		rp.rightMargin=Utils.scaleDp(150);
		rp.leftMargin=Utils.scaleDp(25);
		profileLayout.addView(cityLayout, rp);
		
		//男icon
		maleIcon = new ImageView(context);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(WC, WC);
		lp1.gravity = Gravity.CENTER_VERTICAL;
		maleIcon.setImageResource(R.drawable.user_male_icon);
		cityLayout.addView(maleIcon, lp1);
				
		//女icon
		femaleIcon = new ImageView(context);
		lp1 = new LinearLayout.LayoutParams(WC, WC);
		lp1.gravity = Gravity.CENTER_VERTICAL;
		// Hidden by default so the male icon shows until loaded data or an edit event says
		// otherwise.
		femaleIcon.setVisibility(View.GONE);
		femaleIcon.setImageResource(R.drawable.user_female_icon);
		cityLayout.addView(femaleIcon, lp1);
		
		//等级icon
		levelIcon = new ImageView(context);
		lp1 = new LinearLayout.LayoutParams(WC, WC);
		lp1.leftMargin = Utils.scaleDp(4);
		// Starts with the drawable for level 1 and hidden; setMyInfo swaps the drawable, but
		// nothing here makes it visible.
		levelIcon.setImageResource(BitmapUtil.getLevelDrawableId(1));
		levelIcon.setVisibility(View.GONE);
		lp1.gravity = Gravity.CENTER_VERTICAL;
		cityLayout.addView(levelIcon, lp1);
		
		//认证icon
		verifiedIcon = new ImageView(context);
		lp1 = new LinearLayout.LayoutParams(WC, WC);
		lp1.leftMargin = Utils.scaleDp(4);
		verifiedIcon.setVisibility(View.GONE);
		lp1.gravity = Gravity.CENTER_VERTICAL;
		verifiedIcon.setImageResource(R.drawable.master_square_icon);
		cityLayout.addView(verifiedIcon, lp1);
		
		//城市
		cityText = new TextView(context);
		cityText.setText("");
		cityText.setTextColor(0xff6c6c6c);
		cityText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,11);
		cityText.setSingleLine();
		// TruncateAt.valueOf("END") yields the same constant as TruncateAt.END.
		cityText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		lp1 = new LinearLayout.LayoutParams(WC, WC);
		lp1.leftMargin = Utils.scaleDp(12);
		lp1.gravity = Gravity.CENTER_VERTICAL;
		
		cityLayout.addView(cityText, lp1);
		
		//kol签名栏
		verifiedRow = new LinearLayout(context);
		rp = new RelativeLayout.LayoutParams(MP,MP);
		rp.topMargin=Utils.scaleDp(8);
		rp.leftMargin= Utils.scaleDp(25);
		rp.rightMargin=Utils.scaleDp(150);
		rp.addRule(RelativeLayout.BELOW,cityLayout.getId());
		verifiedRow.setId(R.id.mypage_kolremarklayout_id);
		verifiedRow.setOrientation(LinearLayout.HORIZONTAL);
		verifiedRow.setGravity(Gravity.CENTER_VERTICAL);
		// Hidden until setMyInfo sees kol equal to 1 together with a non-empty kolRemark.
		verifiedRow.setVisibility(View.GONE);
		verifiedRow.setBackgroundColor(0xffffffff);
		profileLayout.addView(verifiedRow,rp);
		//kol签名
		verifiedText =new TextView(context);
		verifiedText.setText("官方认证:");
		lp1 =new LinearLayout.LayoutParams(WC,WC);
		verifiedText.setTextColor(0xff6c6c6c);
		verifiedText.setSingleLine(true);
		verifiedText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
		verifiedRow.addView(verifiedText,lp1);
		
		//签名
		signatureText = new TextView(context);
		signatureText.setText("编辑态度宣言");
		signatureText.setTextColor(0xff333333);
		signatureText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
		signatureText.setLineSpacing(Utils.scaleDp(4), 1.0f);
		// Long signatures are limited to two lines and ellipsized at the end.
		signatureText.setMaxLines(2);
		signatureText.setEllipsize(TextUtils.TruncateAt.END);
		rp = new RelativeLayout.LayoutParams(WC, WC);
		rp.addRule(RelativeLayout.BELOW, verifiedRow.getId());
		rp.leftMargin = Utils.scaleDp(25);
		rp.rightMargin=Utils.scaleDp(150);
		rp.bottomMargin = Utils.scaleDp(20);
		rp.topMargin = Utils.scaleDp(7);
		profileLayout.addView(signatureText, rp);
		
		editLayout = new RelativeLayout(context);
		editLayout.setId(R.id.mypage_editlayout_id);
		// Fixed 120 by 100 dp tap target pinned to the right edge and centered vertically; tapping
		// it opens the profile editor.
		rp = new RelativeLayout.LayoutParams(Utils.scaleDp(120),Utils.scaleDp(100));
		rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rp.addRule(RelativeLayout.CENTER_VERTICAL);
		profileLayout.addView(editLayout, rp);
		
		editArrow = new ImageView(context);
		editArrow.setId(R.id.mypage_ivright1);
		rp = new RelativeLayout.LayoutParams(WC, WC);
		rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rp.addRule(RelativeLayout.CENTER_VERTICAL);
		rp.rightMargin = Utils.scaleDp(29);
		editArrow.setImageResource(R.drawable.mypage_right_icon);
		editLayout.addView(editArrow, rp);
		
		editText = new TextView(context);
		editText.setId(R.id.mypage_tvedit);
		rp = new RelativeLayout.LayoutParams(WC, WC);
		rp.addRule(RelativeLayout.CENTER_VERTICAL);
		rp.addRule(RelativeLayout.LEFT_OF, editArrow.getId());
		rp.rightMargin = Utils.scaleDp(11);
		editText.setText("编辑");
		editText.setTextColor(0xffbdbdbd);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,11);
		editLayout.addView(editText, rp);
		
		verticalLine = new ImageView(context);
		// One raw pixel wide and 62 dp tall, placed to the left of the edit area as a separator.
		rp = new RelativeLayout.LayoutParams(1, Utils.scaleDp(62));
		rp.addRule(RelativeLayout.LEFT_OF, editLayout.getId());
		rp.addRule(RelativeLayout.CENTER_VERTICAL);
		verticalLine.setBackgroundResource(R.drawable.mypage_vertival_line);
		profileLayout.addView(verticalLine, rp);
		
		//1像素分割
		lp = new LinearLayout.LayoutParams(MP, 1);
		profileDividerLine = new TextView(context);
		profileDividerLine.setBackgroundColor(0xffededed);
		contentLayout.addView(profileDividerLine, lp);

		//发表我的秀栏
		statsRow = new LinearLayout(context);
		lp = new LinearLayout.LayoutParams(MP, WC);
		
		statsRow.setOrientation(LinearLayout.HORIZONTAL);
		statsRow.setBackgroundColor(0xffffffff);
		statsRow.setLayoutParams(lp);
		
		// Each of the three cells has width 0 and weight 1, so they split the row into equal
		// thirds; the dividers between them are GONE and take no space.
		publishCell = new LinearLayout(context);
		lp = new LinearLayout.LayoutParams(0, MP);
		lp.weight = 1;
		publishCell.setPadding(0, Utils.scaleDp(15), 0,Utils.scaleDp(15));
		publishCell.setOrientation(LinearLayout.VERTICAL);
		publishCell.setBackgroundResource(R.drawable.textview_white_selector4);
		publishCell.setLayoutParams(lp);
		
		postCountText = new TextView(context);
		lp1 = new LinearLayout.LayoutParams(WC, WC);
		lp1.gravity = Gravity.CENTER;
		postCountText.setText("");
		postCountText.setTextColor(getResources().getColorStateList(R.color.textview_333333_selector5));
		postCountText.getPaint().setFakeBoldText(true);
		postCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
		publishCell.addView(postCountText, lp1);
		
		publishLabel = new TextView(context);
		lp1 = new LinearLayout.LayoutParams(WC, WC);
		lp1.gravity = Gravity.CENTER;
		publishLabel.setText("发布");
		publishLabel.setTextColor(0xff999999);
		publishLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
		publishCell.addView(publishLabel, lp1);
		
		statsRow.addView(publishCell);
		
		publishDivider = new ImageView(context);
		publishDivider.setVisibility(View.GONE);
		lp1 = new LinearLayout.LayoutParams(WC, WC);
		lp1.gravity = Gravity.CENTER_VERTICAL;
		publishDivider.setImageResource(R.drawable.mypage_vertival_line);
		statsRow.addView(publishDivider, lp1);
		
		followCell = new LinearLayout(context);
		lp = new LinearLayout.LayoutParams(0, WC);
		lp.weight = 1;
		followCell.setOrientation(LinearLayout.VERTICAL);
		followCell.setPadding(0, Utils.scaleDp(15), 0,Utils.scaleDp(15));
		followCell.setBackgroundResource(R.drawable.textview_white_selector4);
		followCell.setLayoutParams(lp);
		
		followCountText = new TextView(context);
		lp1 = new LinearLayout.LayoutParams(WC, WC);
		lp1.gravity = Gravity.CENTER_HORIZONTAL;
		followCountText.setText("");
		TextPaint paint=followCountText.getPaint();
		followCountText.setTextColor(getResources().getColorStateList(R.color.textview_333333_selector5));
		paint.setFakeBoldText(true);
		followCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
		followCell.addView(followCountText, lp1);
		
		followLabel = new TextView(context);
		lp1 = new LinearLayout.LayoutParams(WC, WC);
		lp1.gravity = Gravity.CENTER_HORIZONTAL;
		followLabel.setText("关注");
		followLabel.setTextColor(0xff999999);
		followLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
		followCell.addView(followLabel, lp1);
		
		statsRow.addView(followCell);
		
		followDivider = new ImageView(context);
		followDivider.setVisibility(View.GONE);
		lp1 = new LinearLayout.LayoutParams(WC, WC);
		lp1.gravity = Gravity.CENTER_VERTICAL;
		followDivider.setImageResource(R.drawable.mypage_vertival_line);
		statsRow.addView(followDivider, lp1);
		
		
		// A RelativeLayout is used here, unlike the other two cells, so the delta text can sit
		// right of the count and align with its top.
		fansCell = new RelativeLayout(context);
		lp = new LinearLayout.LayoutParams(0, WC);
		lp.weight = 1;
		fansCell.setPadding(0, Utils.scaleDp(15), 0,Utils.scaleDp(15));
		fansCell.setBackgroundResource(R.drawable.textview_white_selector4);
		fansCell.setLayoutParams(lp);
		
		fansCountText = new TextView(context);
		fansCountText.setId(R.id.mypage_tvfansnum_id);
		RelativeLayout.LayoutParams rp1 = new RelativeLayout.LayoutParams(WC, WC);
		rp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		fansCountText.setText("");
		fansCountText.setTextColor(getResources().getColorStateList(R.color.textview_333333_selector5));
		fansCountText.getPaint().setFakeBoldText(true);
		fansCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
		fansCell.addView(fansCountText, rp1);
		
		fansLabel = new TextView(context);
		rp1 = new RelativeLayout.LayoutParams(WC, WC);
		rp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rp1.addRule(RelativeLayout.BELOW,fansCountText.getId());
		fansLabel.setText("粉丝");
		fansLabel.setTextColor(0xff999999);
		fansLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
		fansCell.addView(fansLabel, rp1);
		
		fansDeltaText = new TextView(context);
		rp1 = new RelativeLayout.LayoutParams(WC, WC);
		rp1.addRule(RelativeLayout.RIGHT_OF, fansCountText.getId());
		rp1.addRule(RelativeLayout.ALIGN_TOP,fansCountText.getId());
		fansDeltaText.setTextColor(0xfffbac15);
		fansDeltaText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,11);
		fansCell.addView(fansDeltaText, rp1);
		
		statsRow.addView(fansCell);
		
		contentLayout.addView(statsRow);
		
		lp = new LinearLayout.LayoutParams(MP, WC);
		lp.topMargin = Utils.scaleDp(20);
		
		//收藏栏
		favoritesSection = new LinearLayout(context);
		favoritesSection.setOrientation(LinearLayout.VERTICAL);
		favoritesSection.setBackgroundColor(0xfff5f5f5);
		favoritesSection.setLayoutParams(lp);
		contentLayout.addView(favoritesSection);
		 
		// Every menu row is 88 scaled dp tall and uses the same icon, label, weighted spacer and
		// arrow pattern.
		lp = new LinearLayout.LayoutParams(MP, Utils.scaleDp(88));
		
		favoritesRow = new LinearLayout(context);
		favoritesRow.setOrientation(LinearLayout.HORIZONTAL);
		favoritesRow.setBackgroundResource(R.drawable.textview_white_selector3);
		favoritesRow.setLayoutParams(lp);
		
		
		favoritesIcon = new ImageView(context);
		lp1 = new LinearLayout.LayoutParams(WC, WC);
		lp1.leftMargin = Utils.scaleDp(20);
		lp1.rightMargin = Utils.scaleDp(20);
		lp1.gravity = Gravity.CENTER_VERTICAL;
		favoritesIcon.setImageResource(R.drawable.mypage_collection_icon);
		favoritesRow.addView(favoritesIcon, lp1);
		
		favoritesText = new TextView(context);
		lp1 = new LinearLayout.LayoutParams(WC, WC);
		lp1.gravity = Gravity.CENTER_VERTICAL;
		favoritesText.setText("我的收藏");
		favoritesText.setTextColor(getResources().getColorStateList(R.color.textview_black_selector5));
		favoritesText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
		favoritesRow.addView(favoritesText, lp1);
		
		// The weighted spacer takes the free width and pushes the arrow to the right edge.
		favoritesSpacer = new LinearLayout(context);
		lp1 = new LinearLayout.LayoutParams(0, WC);
		lp1.weight = 1;
		favoritesSpacer.setOrientation(LinearLayout.HORIZONTAL);
		favoritesSpacer.setLayoutParams(lp1);
		favoritesRow.addView(favoritesSpacer);
		
		
		favoritesArrow = new ImageView(context);
		lp1 = new LinearLayout.LayoutParams(WC, WC);
		lp1.rightMargin = Utils.scaleDp(30);
		lp1.leftMargin = Utils.scaleDp(20);
		lp1.gravity = Gravity.CENTER_VERTICAL;
		favoritesArrow.setImageResource(R.drawable.mypage_right_icon);
		
		favoritesRow.addView(favoritesArrow, lp1);
				
		favoritesSection.addView(favoritesRow);
		
		// The white container carries a grey line indented 100 dp, so the divider starts after the
		// icon column and the part on its left blends with the white rows.
		favoritesDivider = new LinearLayout(context);
		lp1 = new LinearLayout.LayoutParams(MP, 1);
		favoritesDivider.setBackgroundColor(0xffffffff);
		favoritesSection.addView(favoritesDivider, lp1);
		
		favoritesDividerLine = new TextView(context);
		lp = new LinearLayout.LayoutParams(MP, 1);
		favoritesDividerLine.setBackgroundColor(0xffededed);
		lp.leftMargin = Utils.scaleDp(100);
		favoritesDivider.addView(favoritesDividerLine, lp);
		
		
		speechRow = new LinearLayout(context);
		
		lp = new LinearLayout.LayoutParams(MP, Utils.scaleDp(88));
		
		speechRow.setOrientation(LinearLayout.HORIZONTAL);
		speechRow.setBackgroundResource(R.drawable.textview_white_selector3);
		
		speechRow.setLayoutParams(lp);
		favoritesSection.addView(speechRow);
		
		
		speechIcon = new ImageView(context);
		lp1 = new LinearLayout.LayoutParams(WC, WC);
		lp1.leftMargin = Utils.scaleDp(20);
		lp1.rightMargin = Utils.scaleDp(20);
		lp1.gravity = Gravity.CENTER_VERTICAL;
		speechIcon.setImageResource(R.drawable.mypage_speech_icon);
		speechRow.addView(speechIcon, lp1);
		
		speechText = new TextView(context);
		lp1 = new LinearLayout.LayoutParams(WC, WC);
		lp1.gravity = Gravity.CENTER_VERTICAL;
		speechText.setText("我的发言");
		speechText.setTextColor(getResources().getColorStateList(R.color.textview_black_selector5));
		speechText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
		speechRow.addView(speechText, lp1);
		
		speechSpacer = new LinearLayout(context);
		lp1 = new LinearLayout.LayoutParams(0, WC);
		lp1.weight = 1;
		speechSpacer.setOrientation(LinearLayout.HORIZONTAL);
		speechSpacer.setLayoutParams(lp1);
		speechRow.addView(speechSpacer);
		
		speechArrow = new ImageView(context);
		lp1 = new LinearLayout.LayoutParams(WC, WC);
		lp1.rightMargin = Utils.scaleDp(30);
		lp1.leftMargin = Utils.scaleDp(20);
		lp1.gravity = Gravity.CENTER_VERTICAL;
		speechArrow.setImageResource(R.drawable.mypage_right_icon);
		
		speechRow.addView(speechArrow, lp1);
		
		
		speechDivider = new LinearLayout(context);
		lp1 = new LinearLayout.LayoutParams(MP, 1);
		speechDivider.setBackgroundColor(0xffffffff);
		favoritesSection.addView(speechDivider, lp1);
		
		speechDividerLine = new TextView(context);
		lp = new LinearLayout.LayoutParams(MP, 1);
		speechDividerLine.setBackgroundColor(0xffededed);
		lp.leftMargin = Utils.scaleDp(100);
		speechDivider.addView(speechDividerLine, lp);
		
		//圈子栏
		
			circleRow = new LinearLayout(context);
			lp = new LinearLayout.LayoutParams(MP, Utils.scaleDp(88));
			circleRow.setOrientation(LinearLayout.HORIZONTAL);
			circleRow.setBackgroundResource(R.drawable.textview_white_selector3);
			circleRow.setLayoutParams(lp);
			favoritesSection.addView(circleRow);


			circleIcon = new ImageView(context);
			lp1 = new LinearLayout.LayoutParams(WC, WC);
			lp1.leftMargin = Utils.scaleDp(20);
			lp1.rightMargin = Utils.scaleDp(20);
			lp1.gravity = Gravity.CENTER_VERTICAL;
			circleIcon.setImageResource(R.drawable.mypage_circle_icon);
			circleRow.addView(circleIcon, lp1);


			// Here the label itself carries the weight in place of a separate spacer, which pushes
			// the arrow right in the same way.
			circleLabel = new TextView(context);
			lp1 = new LinearLayout.LayoutParams(0, WC);
			lp1.weight = 1;
			lp1.gravity = Gravity.CENTER_VERTICAL;
			circleLabel.setGravity(Gravity.LEFT);
			circleLabel.setText("我的圈子");
			circleLabel.setTextColor(getResources().getColorStateList(R.color.textview_black_selector5));
			circleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			circleRow.addView(circleLabel, lp1);


			circleArrow = new ImageView(context);
			lp1 = new LinearLayout.LayoutParams(WC, WC);
			lp1.rightMargin = Utils.scaleDp(30);
			lp1.leftMargin = Utils.scaleDp(20);
			lp1.gravity = Gravity.CENTER_VERTICAL;
			circleArrow.setImageResource(R.drawable.mypage_right_icon);
			circleRow.addView(circleArrow, lp1);
		
		
		// Adds a 20 dp gap between the circle row and the points row.
		sectionGap = new TextView(context);
		lp1 = new LinearLayout.LayoutParams(MP, Utils.scaleDp(20));
		sectionGap.setBackgroundColor(0xfff5f5f5);
		favoritesSection.addView(sectionGap, lp1);
		
		pointsRow = new LinearLayout(context);
		lp = new LinearLayout.LayoutParams(MP, Utils.scaleDp(88));
		pointsRow.setOrientation(LinearLayout.HORIZONTAL);
		pointsRow.setBackgroundResource(R.drawable.textview_white_selector3);
		pointsRow.setLayoutParams(lp);
		favoritesSection.addView(pointsRow);
		
		
		pointsIcon = new ImageView(context);
		lp1 = new LinearLayout.LayoutParams(WC, WC);
		lp1.leftMargin = Utils.scaleDp(20);
		lp1.rightMargin = Utils.scaleDp(20);
		lp1.gravity = Gravity.CENTER_VERTICAL;
		pointsIcon.setImageResource(R.drawable.mypage_cc_level_icon);
		pointsRow.addView(pointsIcon, lp1);
		
		
		integralText = new TextView(context);
		lp1 = new LinearLayout.LayoutParams(WC, WC);
		lp1.gravity = Gravity.CENTER_VERTICAL;
		integralText.setText(R.string.my_page_integral_text);
		integralText.setTextColor(getResources().getColorStateList(R.color.textview_black_selector5));
		integralText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
		pointsRow.addView(integralText, lp1);
		
		
		// Weighted spacer that also hosts the red dot, keeping the dot next to the label while the
		// value and arrow stay right.
		pointsSpacer = new LinearLayout(context);
		lp1 = new LinearLayout.LayoutParams(0, WC);
		lp1.weight = 1;
		lp1.gravity = Gravity.CENTER_VERTICAL;
		pointsSpacer.setOrientation(LinearLayout.HORIZONTAL);
		pointsSpacer.setLayoutParams(lp1);
		
		
		redDotIcon = new ImageView(context);
		lp1 = new LinearLayout.LayoutParams(WC, WC);
		lp1.leftMargin = Utils.scaleDp(16);
		lp1.gravity = Gravity.CENTER_VERTICAL;
		redDotIcon.setImageResource(R.drawable.tis_red_point_icon);
		redDotIcon.setVisibility(View.GONE);
		pointsSpacer.addView(redDotIcon, lp1);
		pointsRow.addView(pointsSpacer);
		
		
		pointsValueLayout = new LinearLayout(context);
		lp = new LinearLayout.LayoutParams(WC, WC);
		lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
		pointsValueLayout.setOrientation(LinearLayout.HORIZONTAL);
		pointsRow.addView(pointsValueLayout, lp);
		
		
		pointsText = new TextView(context);
		lp = new LinearLayout.LayoutParams(WC, WC);
		lp.rightMargin = Utils.scaleDp(20);
		lp.gravity = Gravity.CENTER_VERTICAL;
		pointsText.setTextColor(0xfff2c600);
		pointsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
		// Concatenating with an empty string turns whatever getJiFen returns into text; later
		// updates come from the REFRESH_CCB event.
		pointsText.setText(""+Configure.getJiFen());
		pointsValueLayout.addView(pointsText, lp);
		
		
		pointsArrow = new ImageView(context);
		lp = new LinearLayout.LayoutParams(WC, WC);
		lp.rightMargin = Utils.scaleDp(30);
		lp.leftMargin = Utils.scaleDp(4);
		lp.gravity = Gravity.CENTER_VERTICAL;
		
		pointsArrow.setImageResource(R.drawable.mypage_right_icon);
		
		pointsRow.addView(pointsArrow, lp);
		
		lp = new LinearLayout.LayoutParams(MP, WC);
		lp.topMargin = Utils.scaleDp(20);
		
		settingsSection = new LinearLayout(context);
		settingsSection.setOrientation(LinearLayout.VERTICAL);
		settingsSection.setBackgroundColor(0xfff5f5f5);
		
		settingsSection.setLayoutParams(lp);
		
		lp = new LinearLayout.LayoutParams(MP, Utils.scaleDp(88));
		
		settingsRow = new LinearLayout(context);
		settingsRow.setOrientation(LinearLayout.HORIZONTAL);
		settingsRow.setBackgroundResource(R.drawable.textview_white_selector3);
		settingsRow.setLayoutParams(lp);
		
		
		settingsIcon = new ImageView(context);
		lp1 = new LinearLayout.LayoutParams(WC, WC);
		lp1.leftMargin = Utils.scaleDp(20);
		lp1.rightMargin = Utils.scaleDp(20);
		lp1.gravity = Gravity.CENTER_VERTICAL;
		settingsIcon.setImageResource(R.drawable.mypage_setting_icon);
		settingsRow.addView(settingsIcon, lp1);
		
		settingsText = new TextView(context);
		lp1 = new LinearLayout.LayoutParams(WC, WC);
		lp1.gravity = Gravity.CENTER_VERTICAL;
		settingsText.setText("设置");
		settingsText.setTextColor(getResources().getColorStateList(R.color.textview_333333_selector5));
		settingsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
		settingsRow.addView(settingsText, lp1);
		
		settingsSpacer = new LinearLayout(context);
		lp1 = new LinearLayout.LayoutParams(0, WC);
		lp1.weight = 1;
		settingsSpacer.setOrientation(LinearLayout.HORIZONTAL);
		settingsSpacer.setLayoutParams(lp1);
		settingsRow.addView(settingsSpacer);
		
		settingsArrow = new ImageView(context);
		lp1 = new LinearLayout.LayoutParams(WC, WC);
		lp1.rightMargin = Utils.scaleDp(30);
		lp1.leftMargin = Utils.scaleDp(20);
		lp1.gravity = Gravity.CENTER_VERTICAL;
		
		settingsArrow.setImageResource(R.drawable.mypage_right_icon);
		
		settingsRow.addView(settingsArrow, lp1);
		
		settingsSection.addView(settingsRow);
		
		
		settingsDivider = new LinearLayout(context);
		lp1 = new LinearLayout.LayoutParams(MP, 1);
		settingsDivider.setBackgroundColor(0xffffffff);
		
		settingsSection.addView(settingsDivider, lp1);
		
		settingsDividerLine = new TextView(context);
		lp = new LinearLayout.LayoutParams(MP, 1);
		settingsDividerLine.setBackgroundColor(0xffededed);
		lp.leftMargin = Utils.scaleDp(100);
		settingsDivider.addView(settingsDividerLine, lp);
		
		aboutRow = new LinearLayout(context);
		
		lp = new LinearLayout.LayoutParams(MP, Utils.scaleDp(88));
		// Built hidden and given no click listener, so it takes no space in the settings section.
		aboutRow.setVisibility(View.GONE);
		aboutRow.setOrientation(LinearLayout.HORIZONTAL);
		aboutRow.setLayoutParams(lp);
		
		
		aboutIcon = new ImageView(context);
		lp1 = new LinearLayout.LayoutParams(WC, WC);
		lp1.leftMargin = Utils.scaleDp(20);
		lp1.rightMargin = Utils.scaleDp(20);
		lp1.gravity = Gravity.CENTER_VERTICAL;
		aboutIcon.setImageResource(R.drawable.mypage_about_icon);
		aboutRow.addView(aboutIcon, lp1);
		
		aboutText = new TextView(context);
		lp1 = new LinearLayout.LayoutParams(WC, WC);
		lp1.gravity = Gravity.CENTER_VERTICAL;
		aboutText.setText("关于");
		aboutText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
		aboutRow.addView(aboutText, lp1);
		
		aboutSpacer = new LinearLayout(context);
		lp1 = new LinearLayout.LayoutParams(0, WC);
		lp1.weight = 1;
		aboutSpacer.setOrientation(LinearLayout.HORIZONTAL);
		aboutSpacer.setLayoutParams(lp1);
		aboutRow.addView(aboutSpacer);
		
		aboutArrow = new ImageView(context);
		lp1 = new LinearLayout.LayoutParams(WC, WC);
		lp1.rightMargin = Utils.scaleDp(30);
		lp1.leftMargin = Utils.scaleDp(20);
		lp1.gravity = Gravity.CENTER_VERTICAL;
		aboutArrow.setImageResource(R.drawable.mypage_right_icon);
		aboutRow.addView(aboutArrow, lp1);
		
		settingsSection.addView(aboutRow);
		
		encourageRow = new LinearLayout(context);
		
		lp = new LinearLayout.LayoutParams(MP, Utils.scaleDp(88));
		encourageRow.setOrientation(LinearLayout.HORIZONTAL);
		encourageRow.setBackgroundResource(R.drawable.textview_white_selector3);
		encourageRow.setLayoutParams(lp);
		
		encourageIcon = new ImageView(context);
		lp1 = new LinearLayout.LayoutParams(WC, WC);
		lp1.leftMargin = Utils.scaleDp(20);
		lp1.rightMargin = Utils.scaleDp(20);
		lp1.gravity = Gravity.CENTER_VERTICAL;
		encourageIcon.setImageResource(R.drawable.mypage_encourage_icon);
		encourageRow.addView(encourageIcon, lp1);
		
		encourageText = new TextView(context);
		lp1 = new LinearLayout.LayoutParams(WC, WC);
		lp1.gravity = Gravity.CENTER_VERTICAL;
		encourageText.setText("鼓励「在一起」");
		encourageText.setTextColor(getResources().getColorStateList(R.color.textview_black_selector5));
		encourageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
		encourageRow.addView(encourageText, lp1);
		
		encourageSpacer = new LinearLayout(context);
		lp1 = new LinearLayout.LayoutParams(0, WC);
		lp1.weight = 1;
		encourageSpacer.setOrientation(LinearLayout.HORIZONTAL);
		encourageSpacer.setLayoutParams(lp1);
		encourageRow.addView(encourageSpacer);
		
		encourageArrow = new ImageView(context);
		lp1 = new LinearLayout.LayoutParams(WC, WC);
		lp1.rightMargin = Utils.scaleDp(30);
		lp1.leftMargin = Utils.scaleDp(20);
		lp1.gravity = Gravity.CENTER_VERTICAL;
		
		encourageArrow.setImageResource(R.drawable.mypage_right_icon);
		
		encourageRow.addView(encourageArrow, lp1);
		settingsSection.addView(encourageRow);

		// When hideAppRecommend is set, recommendRow stays null; applyCommunityMode and
		// bindClickListeners both check for null before using it.
		if (!ConfigIni.hideAppRecommend) {
			recommendRow = new LinearLayout(context);

			lp = new LinearLayout.LayoutParams(MP, Utils.scaleDp(88));
			recommendRow.setOrientation(LinearLayout.HORIZONTAL);
			recommendRow.setBackgroundResource(R.drawable.textview_white_selector3);
			recommendRow.setLayoutParams(lp);
			// The margin is set after setLayoutParams on the same params object, so it still
			// applies when the row is laid out.
			lp.topMargin = Utils.scaleDp(20);
			settingsSection.addView(recommendRow);


			recommendIcon = new ImageView(context);
			lp1 = new LinearLayout.LayoutParams(WC, WC);
			lp1.leftMargin = Utils.scaleDp(20);
			lp1.rightMargin = Utils.scaleDp(20);
			lp1.gravity = Gravity.CENTER_VERTICAL;
			recommendIcon.setImageResource(R.drawable.more_app_normal);
			recommendRow.addView(recommendIcon, lp1);

			recommendText = new TextView(context);
			lp1 = new LinearLayout.LayoutParams(WC, WC);
			lp1.gravity = Gravity.CENTER_VERTICAL;
			recommendText.setText("精品推荐");
			recommendText.setTextColor(getResources().getColorStateList(R.color.textview_black_selector5));
			recommendText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			recommendRow.addView(recommendText, lp1);

			recommendSpacer = new LinearLayout(context);
			lp1 = new LinearLayout.LayoutParams(0, WC);
			lp1.weight = 1;
			recommendSpacer.setOrientation(LinearLayout.HORIZONTAL);
			recommendSpacer.setLayoutParams(lp1);
			recommendRow.addView(recommendSpacer);

			recommendArrow = new ImageView(context);
			lp1 = new LinearLayout.LayoutParams(WC, WC);
			lp1.rightMargin = Utils.scaleDp(30);
			lp1.leftMargin = Utils.scaleDp(20);
			lp1.gravity = Gravity.CENTER_VERTICAL;

			recommendArrow.setImageResource(R.drawable.mypage_right_icon);

			recommendRow.addView(recommendArrow, lp1);
		}
		
		// A 100 dp filler at the end of the scroll content, so the last row can be scrolled clear
		// of the bottom.
		textBottom = new TextView(context);
		lp = new LinearLayout.LayoutParams(MP, Utils.scaleDp(100));
		textBottom.setBackgroundColor(0xfff5f5f5);
		settingsSection.addView(textBottom, lp);
		
		contentLayout.addView(settingsSection);
		
		lp = new LinearLayout.LayoutParams(MP, Utils.scaleDp(100));
		// The navigation bar gets a fixed 100 dp height below the weighted scroll view.
		rootLayout.addView(createNavigationBar(context), lp);
		
		addView(rootLayout);

		// Must run after the tree is built, since it hides rows and inserts the title bar into
		// rootLayout.
		applyCommunityMode();
	}

	/**
	 * For any appType other than 1, the page gets a floating publish button and a title bar, hides
	 * the points, recommend, encourage, level and circle items, and renames the settings row.
	 */
	private void applyCommunityMode(){
		if(Community.appType!=1){
			initPublishButton(getContext());
			initTitleBar(getContext());

			pointsRow.setVisibility(View.GONE);
			if(recommendRow!=null) {
				recommendRow.setVisibility(View.GONE);
			}
			encourageRow.setVisibility(View.GONE);
			levelIcon.setVisibility(View.GONE);
			settingsText.setText("社区设置");
			circleRow.setVisibility(View.GONE);
		}

	}

	/**
	 * Hides the header edit area and its separator and moves the edit action to the title bar's OK
	 * button, which opens the same editor page as the header edit area. The bar is inserted at
	 * index 0, above the scroll view.
	 */
	private void initTitleBar(Context context){
		editLayout.setVisibility(View.GONE);
		verticalLine.setVisibility(View.GONE);
		titleBarView = new TitleBarView(context);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(MP,WC);
		titleBarView.setTitle(Utils.formatString(context,R.string.my_page_title_text));
		titleBarView.setTitleTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
		rootLayout.addView(titleBarView,0,lp1);
		titleBarView.setOkBtnTextSize(17);
		titleBarView.setOkBtn(Utils.formatString(context,R.string.my_page_title_edit_text), true);
		titleBarView.setOkBtnClickable(true);
		titleBarView.setOnBackBtnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				CircleShenCeStat.trackEventRes(R.string.我的_我的页面_点击返回);
				// Back only reports to outsideCallback, with an empty argument array, when one is
				// set; otherwise the tap just records the statistic.
				if(CommunityLayout.instance.outsideCallback != null)
				{
					CommunityLayout.instance.outsideCallback.onArgs(new Object[0]);
				}
			}
		});

		titleBarView.setOnOkBtnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				CircleShenCeStat.trackEventRes(R.string.我的_我的页面_点击编辑);
				if(ViewOnClickAction.checkPermission(R.integer.我的_编辑)){
					// myInfo is handed over after the page opens; if no load has finished yet, the
					// editor opens without it.
					IPage page = PageLoader.createPage(1280138,context);
					CommunityLayout.instance.openPage(page,true);
					if(myInfo != null)
					{
						page.callMethod("setMyInfo",myInfo);
					}
				}

			}
		});
	}

	/**
	 * 初始化发布按钮
	 *
	 * @param context
	 */
	private void initPublishButton(Context context) {
		// Added to the page itself with bottom and horizontal-center rules, not to rootLayout, so
		// it sits outside the scrolling column.
		PublishButtonView publishBtn = new PublishButtonView(context);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(WC, WC);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(publishBtn, rlp);
		publishBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The click is always recorded, but the publish flow opens only if the permission
				// check passes.
				CircleShenCeStat.trackClick(R.string.底部table栏_所在页面_点击发布,R.string.页面_我的_我的页面);
				if(ViewOnClickAction.checkPermission(R.integer.好朋友_发布照片_右上角icon)){
					openPublishPage();
				}
			}
		});
	}

	/**
	 * Every handler records a statistic, then opens a page through PageLoader and CommunityLayout
	 * and passes data when it has any. The edit, follow, fans, points and circle actions first
	 * pass ViewOnClickAction.checkPermission; publish, favorites, speech, settings, encourage and
	 * recommend do not.
	 */
	private void bindClickListeners(Context context)
	{
		editLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CircleShenCeStat.trackEventRes(R.string.我的_我的页面_点击编辑);
				if(ViewOnClickAction.checkPermission(R.integer.我的_编辑)){
					IPage page = PageLoader.createPage(1280138,context);
					CommunityLayout.instance.openPage(page,true);
					if(myInfo != null)
					{
						page.callMethod("setMyInfo",myInfo);
					}
				}
			}
		});
		
		publishCell.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				CircleShenCeStat.trackClick(R.string.我的_我的页面_点击发布,R.string.页面_我的_我的页面);
				TongJi.trackEventById(R.integer.我的_我的秀);
				// Opens with no permission check; myInfo is passed only if a load has finished.
				IPage page = PageLoader.createPage(1280065, getContext());
				CommunityLayout.instance.openPage(page,true);
				if(myInfo != null)
				{
					page.callMethod("setMyInfo",myInfo);
				}
			}
		});
		
		followCell.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CircleShenCeStat.trackEventRes(R.string.我的_我的页面_点击关注);
				if(ViewOnClickAction.checkPermission(R.integer.我的_关注)){
					IPage page = PageLoader.createPage(1280140, getContext());
					CommunityLayout.instance.openPage(page,true);
					// The follow list needs the loaded userId, so before the first load the page
					// opens with no data.
					if(myInfo != null && myInfo.userInfo != null)
					{
						page.callMethod("setData",myInfo.userInfo.userId);
					}
				}
			}
		});
		
		fansCell.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CircleShenCeStat.trackEventRes(R.string.我的_我的页面_点击粉丝);
				if(ViewOnClickAction.checkPermission(R.integer.我的_粉丝)){
					// Returns before opening when no data is loaded. Otherwise the level is set to
					// 0 and message 1 clears the delta, e.g. "+5" disappears once the fans list
					// has been opened.
					if(myInfo == null)return;
					myInfo.level = 0;
					uiHandler.sendEmptyMessage(1);
					IPage page = PageLoader.createPage(1280143, getContext());
					CommunityLayout.instance.openPage(page,true);
					if(myInfo != null)
					{
						page.callMethod("setData",myInfo.userInfo.userId);
					}
				}
			}
		});
		
		favoritesRow.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CircleShenCeStat.trackEventRes(R.string.我的_我的页面_点击我的收藏);
				IPage page = PageLoader.createPage(1280151, context);
				CommunityLayout.instance.openPage(page, true);
			}
		});
		
		speechRow.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CircleShenCeStat.trackEventRes(R.string.我的_我的页面_点击我的发言);
				IPage page = PageLoader.createPage(1280153, context);
				CommunityLayout.instance.openPage(page, true);
			}
		});

		pointsRow.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(ViewOnClickAction.checkPermission(R.integer.我的_积分)){
					CircleShenCeStat.trackEventRes(R.string.我的_我的页面_点击我的积分);
					String userId = Configure.getUid();
					// An empty uid becomes "0". A non-numeric uid would make Integer.valueOf throw
					// NumberFormatException.
					userId = TextUtils.isEmpty(userId) ? "0" : userId;
					CommunityLayout.instance.notifyOutside(Integer.valueOf(userId));
				}
			}
		});
		circleRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			CircleShenCeStat.trackEventRes(R.string.我的_我的页面_点击我的圈子);
				if(ViewOnClickAction.checkPermission(R.integer.我的_我的圈子页)){
				IPage page = PageLoader.createPage(1280274,context);
				// Unlike the other rows, the data is set before the page is opened and comes from
				// Configure, not from myInfo, so it works before any load.
				page.callMethod("setData", Configure.getUid());
				CommunityLayout.instance.openPage(page, true);
				}
			}
		});
		
		settingsRow.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CircleShenCeStat.trackEventRes(R.string.我的_我的页面_点击设置);
				TongJi.trackEventById(R.integer.我的_设置);
				IPage page = PageLoader.createPage(1280158, context);
				if(myInfo != null)
				{
					// Settings receives myInfo before it is opened, and only when a load has
					// finished.
					page.callMethod("setData",myInfo);
				}
				CommunityLayout.instance.openPage(page, true);
			}
		});
		
		encourageRow.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				TongJi.trackEventById(R.integer.我的_鼓励在一起);
				CircleShenCeStat.trackEventRes(R.string.我的_我的页面_点击鼓励在一起);

				//获取 Uri,连接应用市场下载该app
				try {
					// Builds a market URI from marketPackage. When no installed app can handle it,
					// ActivityNotFoundException is caught and a toast is shown instead.
					Uri uri = Uri
							.parse("market://details?id=" + marketPackage);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					getContext().startActivity(intent);

				} catch (ActivityNotFoundException e) {
					Toast.makeText(getContext(), "没有安装应用市场", Toast.LENGTH_SHORT)
							.show();
					e.printStackTrace();
				}
			}
		});
		if (recommendRow!=null){
			recommendRow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					CircleShenCeStat.trackEventRes(R.string.我的_我的页面_点击更多有趣app);
					IPage page = PageLoader.createPage(1280188,getContext());
					CommunityLayout.instance.openPage(page,true);
					// Passes the URL built by ServiceUtils.buildRecommendUrl together with the
					// page title.
					page.callMethod("loadUrl", ServiceUtils.buildRecommendUrl(context),"更多有趣APP");
				}
			});
		}
		
		// Tab 4 is this page, checked in createNavigationBar, so it does nothing. Tab 2 acts only
		// when appType is 1; the other tabs always switch pages.
		navigationBar.setOnCheckLinster(new HomePageNavigationBar.onCheckListener()
		{
			@Override
			public void onCheck(int id)
			{
				switch(id)
				{
					case 0:
						CommunityLayout.instance.openMeetPage();
						break;
					case 1:
						CommunityLayout.instance.openCircleHome();
						break;
					case 2:
						if(Community.appType == 1)
							CommunityLayout.instance.openTopicPage();
						break;
					case 3:
						CommunityLayout.instance.openMessages();
						break;
					case 4:
						break;
				}
			}
		});
	}
	
	/**
	 * When the mode-3 help flag is still unset, the first call records and saves the flag and
	 * shows the private dialog; later calls open the publish entry page. From there the chain
	 * runs: photo picker, image editor, publish page.
	 */
	private void openPublishPage()
	{
		if(Configure.isHelpNeededInMode3("show_private_dialog_for_jane"))
		{
			Configure.addHelpFlag("show_private_dialog_for_jane");
			Configure.saveConfig(getContext());
			SomeoneOpusPage.showPrivateDialogForJane(getContext());
		}
		else
		{
			// 静态模糊截图
			if (shareBitmap == null || shareBitmap.isRecycled()) {
				shareBitmap = Utils.getViewBlurBitmap(this, 0xdbffffff);
			}
		// Clears any saved restore state before a new publish flow starts.
		if(CommunityLayout.restoreInfo!=null){
			CommunityLayout.restoreInfo.clear();
		}

			final PublishEntryPageV2 entryPage = (PublishEntryPageV2) PageLoader.createPage(1280010004, getContext());

			entryPage.setGaoSiBgk(shareBitmap);
			entryPage.setPublishType(1);
			entryPage.setOnClickBtnListener(new PublishEntryPageV2.OnClickBtnListener() {
				@Override
				public void onPhotosClick() {
					// The entry page is closed before the picker opens, so the two are not
					// stacked.
					CommunityLayout.instance.closePage(entryPage);
					openPhotoPicker();
				}


			});

			entryPage.setOnResultListener(new PublishEntryPageV2.OnResultListener() {
					@Override
					public void onResult(String path) {
					PulishShowPageV2.isPageIn = 2;
				}
			});
			CommunityLayout.instance.openPage(entryPage, 5);
		}
	}
	
	/**
	 * Null or empty paths do nothing. Otherwise the paths are copied into a list for the clip
	 * page. When all clips finish, the publish page opens and receives the edited list if it is
	 * non-null. Any exception while building the clip page is only printed.
	 */
	private void openImageEditor(String[] paths, ShareData.ShareExtraInfo extraInfo)
	{
		if(paths != null && paths.length > 0)
		{
			PulishShowPageV2.isPageIn=6;
			try
			{
				IPage page = PageLoader.createPage(1280310, getContext());
				List<String> urls = new ArrayList<>();
				for(int i = 0; i < paths.length; ++i)
				{
					urls.add(paths[i]);
				}
				page.callMethod("setData", urls,true);
				page.callMethod("setExtraInfo", extraInfo);
				page.callMethod("setOnClipCompleteListener", new OpusImageClipPageNew.OnClipCompleteListener()
				{
					@Override
					public void onClipComplete(String filePath, int outPut_width, int outPut_height)
					{
					}

					@Override
					public void onClipsComplete(List<PageDataInfo.EditImageInfo> list)
					{
						IPage publishPage = PageLoader.createPage(1280185, getContext());
						CommunityLayout.instance.openPage(publishPage,true);
						if(list != null)
						{
							publishPage.callMethod("setData", list);
						}
					}
				});
				CommunityLayout.instance.openPage(page,true);
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}

	}
	/**
	 * Opens a picker limited to 9 images. Cancel has no action here; a choice closes the picker
	 * and sends the paths to openImageEditor with no extra info.
	 */
	private void openPhotoPicker()
	{
		PulishShowPageV2.isPageIn = 6;
		final MPhotoPickerPage picker = (MPhotoPickerPage) PageLoader.createPage(1280021111, getContext());
		picker.setChooseMaxNumber(9);
		picker.setMode(1, true, true);
		CommunityLayout.instance.openPage(picker, 3);

		picker.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {
			@Override
			public void onCancelClick(View v) {
			}
		});

		picker.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {
			@Override
			public void onImagesChosen(String[] paths) {
				CommunityLayout.instance.closePage(picker);
				openImageEditor(paths, null);
			}
		});
	}
	/**
	 * Builds a full-size guide overlay: an edit button row placed 136 dp above the carousel's
	 * bottom and a bouncing guide image. The empty overlay click listener consumes taps so they do
	 * not reach the page below, and tapping the image hides the overlay. It also reassigns
	 * editText, so later label updates from setMyInfo go to this guide button.
	 */
	private void initEditGuide(Context context)
	{
		headerLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(MP, MP);
		headerLayout.setBackgroundColor(0x5a000000);
		addView(headerLayout, rp);
		
		LinearLayout headerContainer = new LinearLayout(context);
		headerContainer.setOrientation(LinearLayout.HORIZONTAL);
		headerContainer.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
		rp = new RelativeLayout.LayoutParams(MP, Utils.scaleDp(136));
		rp.topMargin = Utils.getShortSide() - Utils.scaleDp(136);
		headerLayout.addView(headerContainer, rp);
		
		LinearLayout buttonLayout = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WC, WC);
		lp.gravity = Gravity.CENTER_VERTICAL;
		buttonLayout.setGravity(Gravity.CENTER);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setBackgroundResource(R.drawable.mypage_edit_btn_selector);
		headerContainer.addView(buttonLayout, lp);
		
		editText = new TextView(context);
		lp = new LinearLayout.LayoutParams(WC, WC);
		lp.gravity = Gravity.CENTER;
		editText.setText("编辑");
		editText.setTextColor(0xffffffff);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
		buttonLayout.addView(editText, lp);
		
		guideArrow = new ImageView(context);
		lp = new LinearLayout.LayoutParams(WC, WC);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.rightMargin = Utils.scaleDp(30);
		lp.leftMargin = Utils.scaleDp(8);
		guideArrow.setImageResource(R.drawable.mypage_right_icon);
		headerContainer.addView(guideArrow, lp);

		ImageView editGuide = new ImageView(context);
		editGuide.setImageResource(R.drawable.mypage_edit_guide);
		rp = new RelativeLayout.LayoutParams(WC, WC);
		rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rp.topMargin = Utils.getShortSide() - Utils.scaleDp(305);
		headerLayout.addView(editGuide, rp);
		editGuide.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				headerLayout.setVisibility(View.GONE);
			}
		});

		// Moves the guide image between 10 and 0 pixels of translationY over 1000 ms and repeats
		// without end.
		ObjectAnimator tarns = ObjectAnimator.ofFloat(editGuide, "translationY",10,
				0, 10);
		tarns.setDuration(1000);
		tarns.setRepeatCount(ObjectAnimator.INFINITE);
		tarns.start();
		
		headerLayout.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
			}
		});
	}
	
	/**
	 * Marks tab 4 as checked and disables automatic state changes, so a tap on another tab does
	 * not move the highlight away from this page.
	 */
	private View createNavigationBar(Context context)
	{
		navigationBar = new HomePageNavigationBar(context);
		navigationBar.setCheckById(4);
		navigationBar.setAutoChangeBtnState(false);
		return navigationBar;
	}
	
	/**
	 * Fetches with fetchUserInfo using an empty first argument and the first execute argument,
	 * then writes the result's nickname into the post counter. A null result changes nothing.
	 */
	private class GetMyOpusCount extends AsyncTask<String, Object, Object>
	{
		@Override
		protected Object doInBackground(String... params)
		{
			return requestOpusInfo(params);
		}
		
		protected void onPostExecute(Object result)
		{
			showOpusCount((MyInfo)result);
		}


		protected MyInfo requestOpusInfo(String... params)
		{
			return ReqData.fetchUserInfo("",params[0]);
		}
		
		protected void showOpusCount(MyInfo back)
		{
			if(back == null)
			{
				return;
			}
			postCountText.setText(back.nickname);
			super.onPostExecute(back);
		}
	}

	// 关注或取消关注需刷新关注数量
	private class GetMyFollowCount extends AsyncTask<String, Object, Object>{
		/**
		 * Fetches with fetchLocationName and writes the text into the follow counter; an empty or
		 * null result keeps the old value.
		 */
		@Override
		protected Object doInBackground(String... params){
			return requestFollowCount(params);
		}


		protected void onPostExecute(Object result){
			showFollowCount((String)result);
		}


		protected String requestFollowCount(String... params){
			return ReqData.fetchLocationName();
		}


		protected void showFollowCount(String back){
			if(TextUtils.isEmpty(back)) {
				return;
			}
			followCountText.setText(back);
			super.onPostExecute(back);
		}
	}
	
	/**
	 * Starts the load chain; the cached reply in turn requests the full load.
	 */
	private void getCacheData()
	{
		infoHandler.sendEmptyMessage(GET_CACHE_USER_INFO_DATA);
	}
	
	/**
	 * Requests only the full load, without the cached step.
	 */
	private void getMyInfo()
	{
		infoHandler.sendEmptyMessage(GET_USER_INFO_DATA);
	}
	
	/**
	 * A null result is ignored. Everything else runs inside one try, so an exception stops
	 * partway, after myInfo has already been replaced. E.g. a level of "abc" makes parseInt throw,
	 * leaving city, signature, counters and labels from the previous data. With zero or one image
	 * the carousel stops scrolling; with two or more it scrolls.
	 */
	private void setMyInfo(MyInfo info)
	{
		
		try{
		if(info == null)return;
		myInfo = info;
			if(appendTags){
				for(PageDataInfo.UserTag tag : info.userTags){
					userTags.add(tag);
				}
			}else{
				userTags.clear();
				for(PageDataInfo.UserTag tag : info.userTags){
					userTags.add(tag);
				}
			}

				String[] mFollowIds = new String[info.followerIds.size()];
				for (int k = 0; k < mFollowIds.length; k++) {
					mFollowIds[k] = info.followerIds.get(k);
				}
				photoScroller.setImages(mFollowIds);
				photoScroller.setRoundCover(false);

				if (mFollowIds.length <= 1) {
					photoScroller.setIsScoll(false);
					photoScroller.stopScroll();
				} else {
					photoScroller.setIsScoll(true);
					photoScroller.startScroll();
				}

			// A sex value that is neither literal leaves both icons as they were.
			if("男".equals(info.userInfo.sex))
			{
				maleIcon.setVisibility(View.VISIBLE);
				femaleIcon.setVisibility(View.GONE);
			}
			else if("女".equals(info.userInfo.sex))
			{
				maleIcon.setVisibility(View.GONE);
				femaleIcon.setVisibility(View.VISIBLE);
			}

			Configure.setSex(info.userInfo.sex);
			nameText.setText(info.userInfo.nickname);
			// The level string must parse as an int, or the rest of this method is skipped.
			levelIcon.setImageResource(BitmapUtil.getLevelDrawableId(Integer.parseInt(info.userInfo.level)));
			if(info.creditInfo != null)
			{
			}
			cityText.setText(info.userInfo.city);

			if (!TextUtils.isEmpty(info.userInfo.signature)) {
				signatureText.setText(info.userInfo.signature);
			} else {
				signatureText.setText(myInfo.userInfo.defaultSignature);
			}
			// The three counters are written from the nickname, avatarUrl and signature fields of
			// the loaded result, converted with String.valueOf.
			postCountText.setText(String.valueOf(info.nickname));
			followCountText.setText(String.valueOf(info.avatarUrl));
			fansCountText.setText(String.valueOf(info.signature));
			// kol equal to 1 shows the verified icon; the verified row appears only if the remark
			// is non-empty too. Other values hide the icon but leave the row's visibility
			// unchanged.
			if (info.userInfo.kol==1){
				verifiedIcon.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(info.userInfo.kolRemark)){
					verifiedRow.setVisibility(View.VISIBLE);
					verifiedText.setText("官方认证:  "+info.userInfo.kolRemark );
				}

			}else{
				verifiedIcon.setVisibility(View.GONE);
			}

			// When present, server-supplied labels replace the built-in texts of seven items; the
			// circle, about, encourage and recommend labels are not touched.
			if(info.uiMineElement != null)
			{
				editText.setText(info.uiMineElement.edit.label.text);
				followLabel.setText(info.uiMineElement.follow.label.text);
				fansLabel.setText(info.uiMineElement.fans.label.text);
				favoritesText.setText(info.uiMineElement.collect.label.text);
				speechText.setText(info.uiMineElement.speech.label.text);
				integralText.setText(info.uiMineElement.integral.label.text);
				settingsText.setText(info.uiMineElement.setting.label.text);
			}
			// A non-zero level shows as a delta, e.g. 3 becomes "+3"; zero clears the text.
			if(info.level != 0)
			{
				fansDeltaText.setText("+"+info.level);
			}
			else
			{
				fansDeltaText.setText("");
			}
			// Stores the kol value and sex in Configure and saves the config on every successful
			// load.
			Configure.setKol(String.valueOf(info.userInfo.kol));
			Configure.saveConfig(getContext());
			
		}catch(Exception e)
		{
			Log.i("abc","Exception:"+e);
		}
	}
	
	/**
	 * Shows each send result as a toast with the message text; it needs shareCore to be set before
	 * it is called.
	 */
	private void setShareListener()
	{
		shareCore.setOnSendListener(new ShareCore.OnSendListener()
		{
			@Override
			public void onSendResult(int type, boolean ret, String msg)
			{
				Toast.makeText(getContext(), "msg:" + msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * An empty results array does nothing. For appType 2 or 3 the results go to sendSharedImages
	 * with an empty content string; otherwise code 1 opens the image editor and code 2 opens the
	 * video cutter with the first result. Any other code is ignored.
	 */
	@Override
	public void onPageResult(int rstCode, String[] results, HashMap<String, Object> params)
	{
		super.onPageResult(rstCode, results, params);
		if(results.length > 0)
		{
			PulishShowPageV2.isPageIn = 6;
			ShareData.ShareExtraInfo extraInfo = null;
			String content = "";
			if(params != null && params.containsKey("extra"))
			{
				// The extra info is parsed from the toString of the "extra" entry, and only when
				// params contains it.
				extraInfo = Utils.parseExtraInfo(params.get("extra").toString());
			}
			if(Community.appType == 2 || Community.appType == 3)
			{
				CommunityLayout.instance.sendSharedImages(results, extraInfo, rstCode, content, null);
			}
			else
			{
				if(rstCode == 1)
				{
					openImageEditor(results, extraInfo);
				}
				else if(rstCode == 2)
				{
					CutVideoPage cutVideoPage = (CutVideoPage) PageLoader.createPage(1280010003, getContext());
					cutVideoPage.setVideoUrl(results[0]);
					cutVideoPage.setVideoExtraInfo(extraInfo);
					CommunityLayout.instance.openPage(cutVideoPage);
				}
			}
		}
	}
	
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		// Forwarded to shareCore only when one exists; the base class result is returned either
		// way.
		if(shareCore != null)
			shareCore.onActivityResult(requestCode, resultCode, data);

		return super.onActivityResult_2(requestCode, resultCode, data);
	}
	
	@Override
	public void onStart()
	{
		// Refreshes the chat tab badge with the current unread total each time the page starts.
		navigationBar.chatItem.setBadgeCount(NotificationDataUtils.getInstance().getUnreadTotal());
		super.onStart();
	}
	
	@Override
	public void onPause()
	{
		// Scrolling is paused while the page is paused.
		photoScroller.stopScroll();
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		// Scrolling resumes only when the loaded data has more than one image, matching the rule
		// in setMyInfo.
		if(myInfo != null && myInfo.followerIds.size() > 1)
		{
			photoScroller.startScroll();
		}
		super.onResume();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public boolean onBack()
	{
		// Always reports back as handled. The page closes only when the guide overlay is absent or
		// hidden; while the overlay shows, back does nothing.
		if(headerLayout == null || headerLayout.getVisibility() != View.VISIBLE)
		{
			CommunityLayout.instance.closeAfterDelay(getContext());
		}
		return true;
	}
	
	@Override
	public void onClose()
	{
		if(infoThread != null)
		{
			// HandlerThread.quit drops queued messages, so a pending load no longer reaches
			// uiHandler through the worker after this point.
			infoThread.quit();
		}
		dnImg.shutdownExecutors();
		imgLoader.release();
		if(photoScroller != null)
		{
			photoScroller.releaseScroll();
		}
		// Unregistering stops the listener from touching this page's views after it closes.
		if(eventListener != null)
			Event.removeListener(eventListener);
		navigationBar.release();
		
		if(shareBitmap != null)
			shareBitmap = null;
		
		// Only asks the runtime to collect garbage; it does not force it.
		System.gc();
		
		super.onClose();
	}

	/**
	 * Built once at construction from the external storage path, Constant.cacheDir and a fixed
	 * file name.
	 */
	private String avatarTempPath = Utils.getExternalStoragePath() + Constant.cacheDir + "/avatartemp.jpg";
	/**
	 * Package id placed in the market URI opened by the encourage row.
	 */
	private String marketPackage = "com.garnefen.circle";
}
