/*
 * Builds the full-screen chooser shown before publishing. It offers the album, the system camera
 * and several external camera or editing apps, then routes whatever they return. The constructor
 * inflates the layout, wires each button and starts the fade-in, and a posted runnable runs the
 * slide-up entry animation after callers have had a chance to call setters such as
 * useBeautyCamera. A button tap does one of three things: it goes to an injected listener, closes
 * the page and hands a type to CommunityLayout's outside callback, or starts an activity for
 * result with request code CAMERA, VIDEO or JANE. onActivityResult_2 and onPageResult match those
 * codes, hand image paths to the OnResultListener or open a CutVideoPage for video, and close this
 * page.
 */
package com.velrivex.ctrls;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.communitylib.R;

import com.velrivex.common.circle.CirclePageModel;
import com.velrivex.common.friendbytag.CutVideoPage;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Community;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.Constant;
import com.garnefen.circle.TongJi;

import java.io.File;
import java.util.HashMap;

public class PublishEntryPage extends BasePage
{
	
	public static final int FromMeet = 0;
	public static final int FrromFriend = 1;
	
	Context context;
	String topic;
	LayoutInflater inflater;
	RelativeLayout rootLayout;
	RelativeLayout.LayoutParams layoutParams;
	RelativeLayout aniBackground;
	LinearLayout titleBar;
	TextView foundBtn;
	LinearLayout cancelBtn;
	ImageView videoGuideImage;
	
	/**
	 * Read by playEntryAnimation to decide whether the second row of buttons is animated and
	 * shown; it is set through useBeautyCamera.
	 */
	boolean beautyCameraEnabled = false;
	/**
	 * 是否启动美人相机
	 */
	boolean beautyCameraLaunched = false;
	/**
	 * 是否激活视频拍摄功能
	 */
	boolean allowVideo = false;
	LinearLayout lineOne;
	LinearLayout lineTwo;
	TextView janeTips;
	TextView cameraText;
	ImageView janeImageBtn;
	ImageView beautyShadow;
	ImageView beautyImageBtn;
	TextView beautyName;
	TextView beautyTips;
	OnCloseListener closeListener;
	OnResultListener resultListener;
	OnClickBtnListener clickBtnListener;
	OnMeetClickBtnListener meetClickBtnListener;
	
	RelativeLayout baseContainer;
	LinearLayout beautyBtn;
	
	LinearLayout photosBtn;
	LinearLayout cameraBtn;
	ImageView cameraIcon;
	LinearLayout janeBtn;
	LinearLayout interphotoBtn;
	public static final int CAMERA = 0;
	public static final int VIDEO = 1;
	public static final int JANE = 2;

	/**
	 * Read only by the camera button: when true, app types 3 and 5 use the system camera instead
	 * of the outside callback.
	 */
	private boolean shortCarmeraFlag;
	
	/**
	 * Loaded from Configure.isUseJane in initViews; when false, the jane button shows a closed
	 * icon and ignores taps.
	 */
	boolean janeEnabled = false;
	/**
	 * 是否启动简拼
	 */
	boolean janeLaunched = false;
	
	/**
	 * Held after setGaoSiBgk and recycled in onClose, so this page owns the bitmap it is given.
	 */
	Bitmap backgroundBitmap = null;
	
	/**
	 * Fixed capture target shared by every photo launch. It is removed before each capture, so its
	 * existence on return means a new picture was written.
	 */
	private String tempImagePath;
	/**
	 * Named from the construction time in milliseconds with no extension, so each page instance
	 * has its own video target; a jane result can replace it.
	 */
	private String tempVideoPath;
	
	/**
	 * Package and activity pairs serve both the installed-version checks and the explicit
	 * component of the capture intents.
	 */
	String beautyCameraPackage = "my.beautyCamera";
	String beautyCameraActivity = "my.beautyCamera.PocoCamera";
	
	String janePackage = "cn.garmevio.jane";
	String janePuzzleActivity = "cn.garmevio.jane.Puzzle";
	
	String interphotoPackage = "cn.garmevio.interphoto2";
	/**
	 * 是否启动印象相机
	 */
	boolean interphotoLaunched = false;
	String interphotoActivity = "cn.garmevio.interphoto2.PocoCamera";

	/**
	 * Forwarded to CutVideoPage after a VIDEO result.
	 */
	PageDataInfo.ActivityInfo activityInfo;
	
	/**
	 * The context is later cast to Activity to start capture activities, so it must be an
	 * Activity.
	 */
	public PublishEntryPage(Context _context)
	{
		super(_context);
		tempImagePath = Utils.getSdcardPath() + Constant.APP_DIR + "/avatartemp.jpg";
		tempVideoPath = Utils.getSdcardPath() + Constant.APP_DIR + "/" + System.currentTimeMillis() + "";
		context = _context;
		initViews();
	}
	
	public void setOnCloseListener(OnCloseListener _listener)
	{
		closeListener = _listener;
	}
	public void setOnClickBtnListener(OnClickBtnListener _list) {
		clickBtnListener = _list;
	}
	public void setOnResultListener(OnResultListener _listener)
	{
		resultListener = _listener;
	}
	
	public void setOnMeetClickBtnListener(OnMeetClickBtnListener _list) {
		meetClickBtnListener = _list;
	}
	public void setAllowVideo(boolean allow) {
		allowVideo = allow;
	}
	private void initViews()
	{
		// Read once here, so later changes to the setting are not seen by an open page.
		janeEnabled = Configure.isUseJane();
		
		inflater = LayoutInflater.from(context);
		
		rootLayout = (RelativeLayout) inflater.inflate(R.layout.publish_show_layout, null);
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		this.addView(rootLayout, layoutParams);
		
		//关闭
		cancelBtn = (LinearLayout) rootLayout.findViewById(R.id.cancelbtn);
		// The close button and a tap on the background run the same fade-out close.
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					doCloseAni();
			}
		});
		
		aniBackground = (RelativeLayout) rootLayout.findViewById(R.id.aniBGK);
		aniBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View layout) {
				doCloseAni();
			}
		});
		
		videoGuideImage = (ImageView) rootLayout.findViewById(R.id.videoGuide);
		// Tapping the guide hides it and stores the "video_guide" help flag, so showVideoGuide
		// will not show it again.
		videoGuideImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				videoGuideImage.setVisibility(View.INVISIBLE);
				Configure.addHelpFlag("video_guide");
				Configure.saveConfig(getContext());
			}
		});
		
		
		//第一行按钮
		lineOne = (LinearLayout) rootLayout.findViewById(R.id.lineone);
		// Both rows start hidden and are made visible by playEntryAnimation, so they do not flash
		// at their final place before sliding in.
		lineOne.setVisibility(View.INVISIBLE);
		//第二行按钮
		lineTwo = (LinearLayout) rootLayout.findViewById(R.id.linetwo);
		lineTwo.setVisibility(View.INVISIBLE);
		
		//美人名
		beautyName = (TextView) rootLayout.findViewById(R.id.beauty_name);
		//美人描述
		beautyTips = (TextView) rootLayout.findViewById(R.id.beauty_tips);
		//美人背景
		beautyShadow = (ImageView) rootLayout.findViewById(R.id.beautyshadow);
		//美人icon按钮
		beautyImageBtn = (ImageView) rootLayout.findViewById(R.id.beautyImageBtn);
		
		//简拼名
		janeTips = (TextView) rootLayout.findViewById(R.id.janeTips);
		//简拼icon按钮
		janeImageBtn = (ImageView) rootLayout.findViewById(R.id.janeImageBtn);
		
		// janeTips gets empty text in both branches; only the icon differs.
		if(janeEnabled)
		{
			janeTips.setText("");
			janeImageBtn.setBackgroundResource(R.drawable.publish_entry_jane_selector);
		}
		else
		{
			janeTips.setText("");
			janeImageBtn.setBackgroundResource(R.drawable.jane_close_icon);
		}
		
		//相机
		baseContainer = (RelativeLayout) rootLayout.findViewById(R.id.basecontainer);
		cameraBtn = (LinearLayout)rootLayout.findViewById(R.id.cameraBtn);
		// Each button starts 40dp below its place, and playEntryAnimation animates from this
		// offset.
		cameraBtn.setTranslationY(Utils.dpToPx(40));
		cameraText = (TextView)rootLayout.findViewById(R.id.camera_text);
		cameraIcon = (ImageView) rootLayout.findViewById(R.id.camera_icon);
		CommunityLayout.skinPackageManager.applyDrawable(cameraIcon, R.drawable.publish_entry_camera_selector);


		cameraBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TongJi.trackEventById(R.integer.遇见_相机页_点击相机);
				CircleShenCeStat.trackEventRes(R.string.秀发布_相册_相机选择页面_点击相机);
				// An OnMeetClickBtnListener wins. Otherwise, app type 1 always uses the system
				// camera, and types 3 and 5 use it only when shortCarmeraFlag is set. Every other
				// case closes this page and sends {"type": "image"} to the outside callback if one
				// is registered.
				if (meetClickBtnListener != null) {
					meetClickBtnListener.onCameraClick();
				} else {
					if (Community.appType == 1) {
						launchCamera();
					} else if (shortCarmeraFlag && (Community.appType == 3 || Community.appType == 5)) {
						launchCamera();
					} else {
						CommunityLayout.instance.closePage(PublishEntryPage.this);
						if (CommunityLayout.instance.outsideCallback != null) {
							HashMap<String, Object> bundle = new HashMap<String, Object>();
							bundle.put("type", "image");
							CommunityLayout.instance.outsideCallback.onExtraData(bundle);
						}
					}

				}
			}
		});
		

		//页面添加照片按钮
		photosBtn = (LinearLayout)rootLayout.findViewById(R.id.photosBtn);
		photosBtn.setTranslationY(Utils.dpToPx(40));
		photosBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				CircleShenCeStat.trackEventRes(R.string.秀发布_相册_相机选择页面_点击相册);
				// The two listeners are checked independently, so when both are set each receives
				// the tap and the TongJi event is recorded twice.
				if (meetClickBtnListener != null) {//遇见
					TongJi.trackEventById(R.integer.遇见_相机页_点击相册);
					meetClickBtnListener.onAlbumClick();
				}
				if (clickBtnListener != null) {
					TongJi.trackEventById(R.integer.遇见_相机页_点击相册);
					clickBtnListener.onPhotoClick();
				}
				
			}
		});

		//美人相机按钮
		beautyBtn = (LinearLayout)rootLayout.findViewById(R.id.beautyBtn);
		beautyBtn.setTranslationY(Utils.dpToPx(40));
		beautyBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				TongJi.trackEventById(R.integer.关心_发布_美人相机);
				// Only app type 1 treats this as the beauty-camera button. For other types the
				// same slot is the video entry (see applyVideoLayout), which closes the page and
				// sends {"type": "video"} to the outside callback.
				if (Community.appType == 1) {
					CircleShenCeStat.trackEventRes(R.string.秀发布_相册_相机选择页面_点击美人相机);
					if (meetClickBtnListener != null) {//遇见
							meetClickBtnListener.onBeautyClick();
					}else {
						launchBeautyCamera();
					}
				}else{
					CommunityLayout.instance.closePage(PublishEntryPage.this);
					if(CommunityLayout.instance.outsideCallback != null)
					{
						HashMap<String, Object> bundle = new HashMap<String, Object>();
						bundle.put("type", "video");
						CommunityLayout.instance.outsideCallback.onExtraData(bundle);
					}
				}
			}
		});
		
		
		//简拼按钮
		janeBtn = (LinearLayout)rootLayout.findViewById(R.id.janeBtn);
		janeBtn.setTranslationY(Utils.dpToPx(40));
		janeBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// With janeEnabled false the tap does nothing, not even the statistics event.
				if(janeEnabled)
				{
					CircleShenCeStat.trackEventRes(R.string.秀发布_相册_相机选择页面_点击简拼);

					if (meetClickBtnListener != null) {//遇见
						meetClickBtnListener.onJaneClick();
					}else {
						launchJane();
					}
				}
			}
		});
		
		//印象相机
		interphotoBtn = (LinearLayout)rootLayout.findViewById(R.id.interphotoBtn);
		interphotoBtn.setTranslationY(Utils.dpToPx(40));
		interphotoBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				CircleShenCeStat.trackEventRes(R.string.秀发布_相册_相机选择页面_点击印象);
				// When set, the listener replaces the version check and the photo-or-video choice
				// in launchInterphoto.
				if (meetClickBtnListener != null) {
					meetClickBtnListener.onInterphotoClick();
				}else {
					launchInterphoto();
				}
			}
		});

		// Runs after all views are looked up, because the per-type layouts touch lineTwo,
		// cameraText and several buttons.
		applyCommunityVisibility();

		titleBar = (LinearLayout) rootLayout.findViewById(R.id.title_bar);
		// The background and close button fade in over 100 ms at once, while the buttons wait for
		// the posted entry animation.
		ObjectAnimator bgAni = ObjectAnimator.ofFloat(aniBackground, "Alpha", 0.0f, 1.0f);
		bgAni.setDuration(100);
		bgAni.start();

		ObjectAnimator closeAni = ObjectAnimator.ofFloat(cancelBtn, "Alpha", 0.0f, 1.0f);
		closeAni.setDuration(100);
		closeAni.start();

		// Posting defers the slide-in until after the constructor returns. A useBeautyCamera call
		// made right after construction is therefore seen when beautyCameraEnabled is read.
		this.postDelayed(new Runnable() {
			@Override
			public void run() {
				playEntryAnimation();
			}
		}, 10);

	}

	//按应用类型调整按钮显示
	private void applyCommunityVisibility() {

		// Type 2 turns the second row into a single video button, and types 3, 4 and 5 drop the
		// second row. Type 1 and any other value keep the inflated layout. Type 3 also clears the
		// camera label.
		if(Community.appType == 2){
			applyVideoLayout();
		}else if (Community.appType == 3) {
			lineTwo.setVisibility(GONE);
			cameraText.setText("");
		}else if(Community.appType == 4){

			lineTwo.setVisibility(View.GONE);
		}
		else if(Community.appType == 5){
			lineTwo.setVisibility(View.GONE);
		}


	}

	private void applyVideoLayout() {
		// Reuses the shared layoutParams field for beautyShadow, overwriting whatever it held.
		layoutParams = (RelativeLayout.LayoutParams) beautyShadow.getLayoutParams();
		layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		layoutParams.bottomMargin = Utils.dpToPx(12);
		beautyShadow.setLayoutParams(layoutParams);

		// The beauty icon and name become the video entry. lineTwo moves to a 392dp top margin
		// because the tips line is gone.
		beautyImageBtn.setBackgroundResource(R.drawable.publish_entry_video_selector);

		beautyName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		beautyName.setText(Utils.getString(getContext(), R.string.publish_entry_page_video_name_id));
		LinearLayout.LayoutParams beautyNameLayout = (LinearLayout.LayoutParams) beautyName.getLayoutParams();
		beautyNameLayout.topMargin = Utils.dpToPx(5);
		beautyName.setLayoutParams(beautyNameLayout);

		beautyTips.setVisibility(View.GONE);

		((RelativeLayout.LayoutParams) lineTwo.getLayoutParams()).topMargin = Utils.dpToPx(392);

		janeBtn.setVisibility(View.GONE);
		interphotoBtn.setVisibility(View.GONE);

		// The cancel button's inflated children are replaced by one close icon, and it is forced
		// visible with a 100dp height and a 14dp bottom margin.
		cancelBtn.removeAllViews();
		cancelBtn.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams cancelLayout = (RelativeLayout.LayoutParams) cancelBtn.getLayoutParams();
		cancelLayout.height = Utils.dpToPx(100);
		cancelLayout.bottomMargin = Utils.dpToPx(14);

		ImageView cancelIcon = new ImageView(getContext());
		cancelIcon.setImageResource(R.drawable.publish_entry_close_icon);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		cancelBtn.addView(cancelIcon,lp);

	}

	private void showVideoGuide() {
		// The bouncing guide shows only while the "video_guide" help flag is unset; tapping it or
		// closing through doCloseAni sets the flag. Its margins use Utils.scalePixel rather than
		// dpToPx.
		if (Configure.isHelpNeeded("video_guide")) {
			layoutParams = (RelativeLayout.LayoutParams) videoGuideImage.getLayoutParams();
			layoutParams.leftMargin = Utils.scalePixel(66);
			layoutParams.topMargin = Utils.scalePixel(240);
			videoGuideImage.setLayoutParams(layoutParams);
			videoGuideImage.setVisibility(View.VISIBLE);
			CirclePageModel.startBounceAnimation(videoGuideImage);
		}
	}
	
	private void launchBeautyCamera()
	{
		// Three outcomes: installed with versionCode above 160 launches the camera activity
		// directly, installed at 160 or lower shows a toast and opens the store page, and not
		// installed opens the store page.
		PackageInfo packageInfo = Utils.getPackageInfo(getContext(), beautyCameraPackage);
		
		if(packageInfo != null)
		{
			if(packageInfo.versionCode > 160)
			{
				launchBeautyCameraComponent();
			}
			else
			{
				Toast.makeText(getContext(), "美人相机版本过低", Toast.LENGTH_SHORT).show();
				openMarket(beautyCameraPackage);
			}
		}
		else
		{
			openMarket(beautyCameraPackage);
		}
	}
	
	private void launchJane()
	{
		PackageInfo packageInfo = Utils.getPackageInfo(getContext(), janePackage);
		
		if(packageInfo != null)
		{
			// The versionName with its dots removed is compared as an integer. "2.6.5" becomes
			// 265, which meets the threshold, while "2.6.4" becomes 264 and gets the too-old
			// toast. If the package is not installed, nothing happens.
			String temp = packageInfo.versionName.replaceAll("\\.", "").trim();
			if(!TextUtils.isEmpty(temp) && Integer.parseInt(temp) >= 265)
			{
				launchJanePuzzle();
			}
			else
			{
				Toast.makeText(getContext(), "简拼版本过低", Toast.LENGTH_SHORT).show();
				openMarket(janePackage);
			}
		}
	}
	
	private void launchInterphoto()
	{
		PackageInfo packageInfo = Utils.getPackageInfo(getContext(), interphotoPackage);
		
		if(packageInfo != null)
		{
			// Version codes above 11 are accepted. When allowVideo is set, the user picks photo or
			// video from a bottom popup, and each choice dismisses the popup before launching.
			if(packageInfo.versionCode > 11)
			{
				if(allowVideo) {
					final BottomPopuWindow window = new BottomPopuWindow(getContext());
					window.addButton("", false, new OnClickListener() {
						@Override
						public void onClick(View v) {
							window.dismiss();
							launchInterphotoCamera();
						}
					});
					window.addButton("", false, new OnClickListener() {
						@Override
						public void onClick(View v) {
							window.dismiss();
							launchInterphotoVideo();
						}
					});
					window.show(this);
				}
				else
				{
					launchInterphotoCamera();
				}
			}
			else
			{
				Toast.makeText(getContext(), "印象版本过低", Toast.LENGTH_SHORT).show();
				openMarket(interphotoPackage);
			}
		}
		else
		{
			openMarket(interphotoPackage);
		}
	}
	
	private void openMarket(String packageName)
	{
		try
		{
			// If no app handles the market URI, ActivityNotFoundException is caught and a toast is
			// shown instead.
			Uri uri = Uri.parse("market://details?id=" + packageName);  
			Intent it = new Intent(Intent.ACTION_VIEW, uri);  
			getContext().startActivity(it);
		}
		catch(ActivityNotFoundException anfe)
		{
			//没有应用市场
			Toast.makeText(getContext(), "没有安装应用市场", Toast.LENGTH_SHORT).show();
			anfe.printStackTrace();
		}
	}
	
	public void addTitleBar(View view, int type)
	{
		// The inserted view gets the standard title bar height minus one pixel and becomes the
		// bar's first child.
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) this.getResources().getDimension(R.dimen.custom_titlebar_height) - 1);
		view.setLayoutParams(layoutParams1);
		titleBar.addView(view, 0);
		// For type 0, found_btn is looked up inside titleBar, so the inserted view must contain
		// it; other types skip this wiring.
		if(type == 0)
		{
			foundBtn = (TextView) titleBar.findViewById(R.id.found_btn);
			foundBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TongJi.trackEventById(R.integer.遇见_点击发现);
					if(closeListener != null) closeListener.onFoundClick();
				}
			});
		}

		// The video guide is only considered here, so it never appears unless addTitleBar is
		// called.
		showVideoGuide();
	}
	
	public void setGaoSiBgk(Bitmap bitmap)
	{
		backgroundBitmap = bitmap;
		// A null or already recycled bitmap falls back to the opaque colour 0xfff0f0f0 instead of
		// a drawable that cannot be drawn.
		if(backgroundBitmap == null ||backgroundBitmap.isRecycled()) {
			aniBackground.setBackgroundColor(0xfff0f0f0);
		}
		else {
			BitmapDrawable bitmapDrawable = new BitmapDrawable(backgroundBitmap);
			aniBackground.setBackgroundDrawable(bitmapDrawable);
		}
	}

	public void useBeautyCamera(boolean beauty) {
		// The row visibility changes at once. The flag only affects which buttons slide in if this
		// is called before the posted entry animation runs.
		beautyCameraEnabled = beauty;
		lineTwo.setVisibility(beauty ? View.VISIBLE : View.GONE);
	}

	public void useJane(boolean jane) {
		// Passing false applies the same single large-button layout as applyVideoLayout, but with
		// the big beauty icon and without rebuilding the cancel button. Passing true leaves the
		// layout unchanged.
		if(!jane) {
			layoutParams = (RelativeLayout.LayoutParams) beautyShadow.getLayoutParams();
			layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			layoutParams.bottomMargin = Utils.dpToPx(12);
			beautyShadow.setLayoutParams(layoutParams);

			beautyImageBtn.setBackgroundResource(R.drawable.publish_entry_beauty_big_selector);

			beautyName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			LinearLayout.LayoutParams beautyNameLayout = (LinearLayout.LayoutParams) beautyName.getLayoutParams();
			beautyNameLayout.topMargin = Utils.dpToPx(5);
			beautyName.setLayoutParams(beautyNameLayout);

			beautyTips.setVisibility(View.GONE);

			((RelativeLayout.LayoutParams) lineTwo.getLayoutParams()).topMargin = Utils.dpToPx(392);

			janeBtn.setVisibility(View.GONE);
			interphotoBtn.setVisibility(View.GONE);
		}
	}

	public void isShowBottomCloseBtn(boolean show) {
		// Shows either the bottom close button or the title bar, never both. With the title bar
		// shown, the rows move to top margins of 113dp and 433dp.
		cancelBtn.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		titleBar.setVisibility(show ? View.INVISIBLE : View.VISIBLE);

		if(!show) {
			((RelativeLayout.LayoutParams) lineOne.getLayoutParams()).topMargin = Utils.dpToPx(113);

			((RelativeLayout.LayoutParams) lineTwo.getLayoutParams()).topMargin = Utils.dpToPx(433);
		}
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public void setActivityInfo(PageDataInfo.ActivityInfo activityInfo) {
		this.activityInfo = activityInfo;
	}

	//开启页面动画
	private void playEntryAnimation()
	{
		//上下的进入动画
		ObjectAnimator imageUpAni = ObjectAnimator.ofFloat(photosBtn, "translationY", photosBtn.getTranslationY(), -Utils.dpToPx(20), 0);
		// Each animator runs from the current offset (40dp from initViews), up past its place by
		// 20 or 25dp, and back to 0. Durations are staggered at 480, 520 and 560 ms under one
		// decelerate interpolator.
		imageUpAni.setDuration(480);

		ObjectAnimator videoUpAni = ObjectAnimator.ofFloat(cameraBtn, "translationY", cameraBtn.getTranslationY(), -Utils.dpToPx(25), 0);
		videoUpAni.setDuration(520);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setInterpolator(new DecelerateInterpolator());

		// When the beauty camera is enabled, all five buttons animate together and lineTwo is
		// shown. Otherwise lineOne is centred with its children's top margins cleared, and only
		// the album and camera buttons animate.
		if(beautyCameraEnabled)
		{
			ObjectAnimator beautyUpAni = ObjectAnimator.ofFloat(beautyBtn, "translationY", beautyBtn.getTranslationY(), -Utils.dpToPx(20), 0);
			beautyUpAni.setDuration(560);

			ObjectAnimator janeUpAni = ObjectAnimator.ofFloat(janeBtn, "translationY", janeBtn.getTranslationY(), -Utils.dpToPx(20), 0);
			janeUpAni.setDuration(560);

			ObjectAnimator interphotoUpAni = ObjectAnimator.ofFloat(interphotoBtn, "translationY", interphotoBtn.getTranslationY(), -Utils.dpToPx(20), 0);
			interphotoUpAni.setDuration(560);

			animatorSet.play(imageUpAni).with(videoUpAni).with(beautyUpAni).with(janeUpAni).with(interphotoUpAni);
			lineTwo.setVisibility(View.VISIBLE);
		}
		else
		{
			((RelativeLayout.LayoutParams) lineOne.getLayoutParams()).topMargin = 0;
			lineOne.setGravity(Gravity.CENTER);

			for(int i = 0;i < lineOne.getChildCount();i++)
			{
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lineOne.getChildAt(i).getLayoutParams();
				params.topMargin = 0;
			}

			animatorSet.play(imageUpAni).with(videoUpAni);
		}

		lineOne.setVisibility(View.VISIBLE);
		animatorSet.start();
	}
	
	public void doCloseAni()
	{
		//页面渐变动画
		ObjectAnimator imgAlphaAni = ObjectAnimator.ofFloat(rootLayout, "Alpha", 1.0f, 0.0f);
		// The whole root fades over 300 ms. Closing happens only in onAnimationEnd, so the page
		// stays attached until the fade finishes.
		imgAlphaAni.setDuration(300);
		imgAlphaAni.start();
		
		imgAlphaAni.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation) {}
			@Override
			public void onAnimationRepeat(Animator animation) {}
			@Override
			public void onAnimationCancel(Animator animation) {}
			
			@Override
			public void onAnimationEnd(Animator animation) 
			{
				// A close listener takes over closing; without one, the page closes itself through
				// CommunityLayout. Either way the video guide is hidden and its help flag saved.
				if (closeListener != null) {
					closeListener.onClosed();
				} else {
					CommunityLayout.instance.closePage(PublishEntryPage.this);
				}

				videoGuideImage.setVisibility(View.INVISIBLE);
				Configure.addHelpFlag("video_guide");
				Configure.saveConfig(getContext());
			}
		});
	}
	@Override
	public boolean onBack() {
		// Back always closes with the fade and reports the event as handled.
		doCloseAni();
		return true;
	}
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		// Nothing is handled without a result listener. OK and cancelled results are treated
		// alike, since for CAMERA only the presence of tempImagePath matters: the launchers remove
		// it beforehand, so an existing file means a new photo.
		if (resultListener != null) {
			if (resultCode == Activity.RESULT_OK || resultCode ==Activity.RESULT_CANCELED ) {
				if (requestCode == CAMERA) {
					File f = new File(tempImagePath);
					if(f.exists())
					{
						try
						{
							Utils.notifyMediaScan(getContext(), tempImagePath);
							resultListener.onResult(tempImagePath);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					else
					{
						// With no photo, the page is closed and the method returns early, skipping
						// the closePage at the end.
						CommunityLayout.instance.closePage(this);
						return super.onActivityResult_2(requestCode, resultCode, data);
					}
				} else if(requestCode == VIDEO){
					// A VIDEO result opens the cutting page on tempVideoPath with the stored topic
					// and activity info; the recorded file is not checked first.
					CutVideoPage cutVideoPage = (CutVideoPage) PageLoader.loadPage(1280010003, getContext());
					cutVideoPage.setVideoUrl(tempVideoPath);
					cutVideoPage.setTopic(topic);
					cutVideoPage.setActivityInfo(activityInfo);
					CommunityLayout.instance.openPage(cutVideoPage);
				}
			}
			else if (resultCode == 2 && requestCode == JANE && data != null) {
				String type = data.getStringExtra("type");
				String path = data.getStringExtra("path");
				if ("image".equals(type)) {
					tempImagePath = path;
					Utils.notifyMediaScan(getContext(), tempImagePath);
					resultListener.onResult(tempImagePath);
				} else {
					tempVideoPath = path;
					CutVideoPage cutVideoPage = (CutVideoPage) PageLoader.loadPage(1280010003, getContext());
					cutVideoPage.setVideoUrl(tempVideoPath);
					CommunityLayout.instance.openPage(cutVideoPage);
				}
				Log.e("", "type::" + type);
				Log.e("", "path" + path);
			}
			// Each case handled here, including a photo already delivered above, ends by closing
			// this page.
			CommunityLayout.instance.closePage(this);
		}
		
		return super.onActivityResult_2(requestCode, resultCode, data);
	}
	@Override
	public void onPageResult(int requestCode, String[] results, HashMap<String, Object> paramHashMap) {
		Log.i("aaa", "onPageResult111: "+requestCode+"   "+results[0]);
		if (resultListener != null) {
			// Request code 1 delivers results[0] as an image path, and code 2 opens CutVideoPage
			// on tempVideoPath with the topic. Other codes only close the page.
			if (requestCode == 1) {
				resultListener.onResult(results[0]);
			} else if(requestCode == 2){
				CutVideoPage cutVideoPage = (CutVideoPage) PageLoader.loadPage(1280010003, getContext());
				cutVideoPage.setVideoUrl(tempVideoPath);
				cutVideoPage.setTopic(topic);
				CommunityLayout.instance.openPage(cutVideoPage);
			}
			CommunityLayout.instance.closePage(this);
		}
	}

	private void launchCamera()
	{
		// Resetting both flags marks the system camera as the source of the next CAMERA result.
		beautyCameraLaunched = false;
		interphotoLaunched = false;
		// Creates the app directory so the camera can write the output file, then removes any
		// earlier capture through Utils.removeMediaFile.
		File f = new File(Utils.getSdcardPath() + Constant.APP_DIR);
		if(!f.exists()) {
			f.mkdirs();
		}

		f = new File(tempImagePath);
		if(f.exists())
		{
			Utils.removeMediaFile(getContext(), f);
		}
		
		Uri imageUri = Uri.fromFile(f);
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		openCameraIntent.putExtra("orientation", 0);
		// The photo is written to tempImagePath through EXTRA_OUTPUT, so onActivityResult_2 reads
		// that file instead of the returned intent.
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		((Activity)getContext()).startActivityForResult(openCameraIntent, CAMERA);

	}
	
	private void launchBeautyCameraComponent()
	{
		beautyCameraLaunched = true;
		launchCameraComponent(beautyCameraPackage, beautyCameraActivity);
	}
	
	private void launchJanePuzzle()
	{
		janeLaunched = true;
		
		Intent intent = new Intent();
		// The puzzle is started by action rather than by component, and its result comes back
		// under JANE.
		intent.setAction("cn.garmevio.jane.circleapi.puzzle");
		((Activity)getContext()).startActivityForResult(intent, JANE);
	}
	
	private void launchInterphotoCamera()
	{
		interphotoLaunched = true;
		
		launchCameraComponent(interphotoPackage, interphotoActivity);
	}
	private void launchInterphotoVideo() {
		interphotoLaunched = true;
		launchVideoComponent(interphotoPackage, interphotoActivity);
	}
	private void launchCameraComponent(String packageName, String activityName)
	{
		// Same preparation and output as launchCamera, but setComponent sends the capture intent
		// only to the named activity. This method leaves the launched flags to its callers.
		File f = new File(Utils.getSdcardPath() + Constant.APP_DIR);
		if(!f.exists()) {
			f.mkdirs();
		}

		f = new File(tempImagePath);
		if(f.exists())
		{
			Utils.removeMediaFile(getContext(), f);
		}
		
		Uri imageUri = Uri.fromFile(f);
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		openCameraIntent.putExtra("orientation", 0);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		openCameraIntent.setComponent(new ComponentName(packageName, activityName));
		((Activity)getContext()).startActivityForResult(openCameraIntent, CAMERA);
	}

	/**
	 * 启动印象视频录制
	 * @param packageName
	 * @param activityName
	 */
	private void launchVideoComponent(String packageName, String activityName){
		// Creates the app directory and deletes any old file at tempVideoPath with File.delete
		// before recording to it.
		File f = new File(Utils.getSdcardPath() + Constant.APP_DIR);
		if(!f.exists()) {
			f.mkdirs();
		}

		f = new File(tempVideoPath);
		if(f.exists()) {
			f.delete();
		}

		Uri videoUri = Uri.fromFile(f);
		Intent openCameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
		// EXTRA_VIDEO_QUALITY 1 requests high quality; the result arrives under VIDEO.
		openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		openCameraIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT,2000);
		openCameraIntent.setComponent(new ComponentName(packageName, activityName));
		((Activity)getContext()).startActivityForResult(openCameraIntent, VIDEO);
	}
	
	/**
	 * Reports closing and the found button's tap. When set, onClosed replaces this page's own
	 * closePage in doCloseAni.
	 */
	public interface OnCloseListener
	{
		void onClosed();
		void onFoundClick();
	}
	public interface OnResultListener
	{
		/**
		 * Receives the local path of a finished image from the camera, jane or page-result flows.
		 */
		void onResult(String path);
	}
	public interface OnClickBtnListener {
		void onPhotoClick();//打开自定义相册;
	}
	//遇见相机回调
	public interface OnMeetClickBtnListener {
		/**
		 * When this listener is set, each method replaces the built-in handling of the matching
		 * button.
		 */
		void onCameraClick();//打开遇见相机相机
		void onAlbumClick();//打开遇见相册
		void onBeautyClick();//启动美人相机;
		void onJaneClick();//启动简拼裁切
		void onInterphotoClick();//打开印象相机or录像
	}
	@Override
	public void onClose()
	{
		super.onClose();
		
		// Clears the background drawable before recycling, so the view no longer refers to the
		// recycled bitmap. The caller of setGaoSiBgk must not use that bitmap after close.
		if(aniBackground != null) aniBackground.setBackgroundDrawable(null);
		
		if(backgroundBitmap != null)
		{
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
	}
}
