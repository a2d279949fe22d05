/*
 * Shows the screen that follows a saved photo or video. setEffect or setEffectVideo measures the
 * room left by the top bar, the share panel and an optional ad bar, decodes a fitted preview (the
 * photo itself, or a frame pulled from the video), and only then calls initViews, which lays out
 * the page from those fields. Taps on the page's own buttons and preview go to the debounced
 * clickListener. It branches on the tapped view and on shareMode to start third-party shares
 * through a lazily created ShareManager, a circle share, community posting, login, image browsing
 * or video playback. A share click leaves its target and reward flags in fields that shareCallback
 * later reads to log statistics, grant points and reset pendingShareTarget. The preview bitmap is
 * recycled in releaseBitmaps, which the back button and the photo-mode home confirmation call
 * before leaving.
 */
package cn.garmevio.savepage;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.ImageBrowserPage.ImageBrowserPage;
import cn.garmevio.adsense.entity.MainAdInformation;
import cn.garmevio.adsense.mainad.MainAdSingleton;
import cn.garmevio.api.jane.login.LoginBiz;
import cn.garmevio.api.jane.login.entity.BeautyIdToPocoIdInfo;
import cn.garmevio.api.jane.v1.APIConfig;
import cn.garmevio.api.jane.v1.RequestCallback;
import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.config.Configure;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.userinfo.login.LoginRouter;
import cn.garmevio.jane.R;
import cn.garmevio.imagecore.ImageUtils2Java;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.common.util.AssertManagerUtils;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jane.common.widget.EffectiveImageButton;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.common.widget.UIAlertViewDialog;
import cn.garmevio.jane.page.community.JaneCommunityGlobalHub;
import cn.garmevio.jane.page.community.JaneCommunityPostPage;
import cn.garmevio.jane.share.CircleManager;
import cn.garmevio.jane.share.ShareManager;
import cn.garmevio.jane.util.BitmapFactoryUtils;
import cn.garmevio.jane.util.SaveType;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.SystemUI;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.pagePublishAct.ActTopicData;
import cn.garmevio.pagePublishAct.PublishActPage;
import cn.garmevio.pageframework.simplepage.SimpleRelativeLayoutPage;
import cn.garmevio.puzzle.PuzzleConstant;
import cn.garmevio.puzzle.label.DrawLabelHelper;
import cn.garmevio.puzzleVideo.utils.VideoPuzzleUtils;
import cn.garmevio.statistics.TJCode;
import cn.garmevio.statistics.TemplateStatisticsHelper;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.userinfo.UserIntegralManager;
import cn.garmevio.userinfo.login.HomeLoginPage;
import cn.garmevio.userinfo.login.OnLoginListener;
import cn.garmevio.userinfo.login.SimpleLoginListener;
import cn.garmevio.video.NativeUtils;
import cn.garmevio.widget.AlertDialog;
import cn.garmevio.widget.CustomDialog;

import com.velrivex.ctrls.SharedTipsView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存完成的页面
 */
public class SavePage extends SimpleRelativeLayoutPage
{
	/**
	 * Log tag for the path messages written by saveShareImage.
	 */
	private static final String TAG = "SavePage";
	/**
	 * The two values shareMode can hold; setEffect switches to MODE_PHOTO and setEffectVideo to
	 * MODE_VIDEO, and most click branches test for them.
	 */
	private static final int MODE_PHOTO = 2;
	private static final int MODE_VIDEO = 1;
	/**
	 * Only stored and returned through getType and setType; nothing else in this class reads it.
	 */
	private SaveType.Signal saveType;
	/**
	 * Path of the saved file that the preview, playback, community posting and every share in this
	 * page work on.
	 */
	private String filePath;
	private RelativeLayout topBar;
	private TextView savedLabel;
	private LinearLayout savedContainer;
	private ImageView savedFlag;
	private EffectiveImageButton backButton;
	private EffectiveImageButton homeButton;
	private ImageView previewImage;
	private ImageView playButton;
	/**
	 * Built in initViews only when hasAdBar is true, otherwise it stays null.
	 */
	private SaveAdvBar adBar;
	private ItemView joinActivityItem;
	private ItemView uploadItem;
	/**
	 * Passed unchanged to JoinImgBroeswePage when a long image is opened.
	 */
	private float scale;
	/**
	 * Box the preview must fit in, computed by the setters from the screen size minus the reserved
	 * bars.
	 */
	private int maxImageWidth;
	private int maxImageHeight;
	/**
	 * Pixel size of the scaled preview bitmap; initViews uses it as the preview view's exact
	 * layout size and the setters use it for the long-image ratio.
	 */
	private int imageWidth;
	private int imageHeight;
	/**
	 * Owned by this page: the setters replace it with a scaled copy and releaseBitmaps recycles
	 * it.
	 */
	private Bitmap previewBitmap = null;
	/**
	 * Recycled by releaseBitmaps when it holds a live bitmap.
	 */
	private Bitmap cachedBitmap = null;
	/**
	 * Stays MODE_VIDEO until a setter runs, so initViews called directly would take the video
	 * layout branch.
	 */
	private int shareMode = MODE_VIDEO;
	/**
	 * Height reserved above the preview for the top bar, set to 74 scaled pixels by both setters.
	 */
	private int topOffset = 0;
	/**
	 * Height reserved for the bottom share panel, 404 scaled pixels, subtracted from the preview's
	 * room and added to its bottom margin.
	 */
	private int panelHeight;
	/**
	 * True when the preview is proportionally taller than the screen; openImageBrowser then opens
	 * the long-image viewer instead of the plain browser.
	 */
	private boolean longImage = false;
	private UIAlertViewDialog alertDialog;
	/**
	 * Decides in initViews whether the ad bar is created; set true only when the share ad's
	 * picture file exists.
	 */
	private boolean hasAdBar = false;
	private Context context = null;
	private MainAdInformation adInfo = null;
	/**
	 * Set true by shareToPlatform whenever the share goes through the extra-flag path, and cleared
	 * in shareCallback's success for video shares.
	 */
	private boolean waitingShareReturn = false;
	/**
	 * Photo template used by reportPhotoTemplate and by saveShareImage; only setEffect assigns it.
	 */
	private StyleBean style;
	/**
	 * Template reported by reportVideoTemplate; only setEffectVideo assigns it.
	 */
	private StyleBean videoStyle;
	/**
	 * A click on this view shares the photo with target 1006 through sharePhotoTo.
	 */
	private EffectiveImageButton extraShareButton = null;
	private EffectiveImageButton wechatButton = null;
	private EffectiveImageButton weiboButton = null;
	private EffectiveImageButton wechatMomentsButton = null;
	private EffectiveImageButton qzoneButton = null;
	private EffectiveImageButton togetherButton = null;
	/**
	 * 83 scaled pixels when room is kept for an ad bar, otherwise 0; it shrinks maxImageHeight and
	 * enlarges the preview's bottom margin by the same amount.
	 */
	private int adBarHeight;

	/**
	 * 1 after adCallback has shown the ad bar, 0 after it hid it.
	 */
	public int adBarState = 0;

	/**
	 * 处理广告事件回调
	 */
	public SaveAdvBar.AdViewCallBack adCallback = new SaveAdvBar.AdViewCallBack()
	{
		@Override
		public void onAdStateChanged(boolean show)
		{
			// adBar is null when no ad bar was built, and state reports are then ignored.
			if(adBar != null)
			{
				if(show)
				{
					PLog.debug("devlog", "显示广告条");
					adBar.setVisibility(VISIBLE);
					adBarState = 1;
				}
				else
				{
					PLog.debug("devlog", "影藏广告条");
					adBar.setVisibility(GONE);
					adBarState = 0;
				}
			}
		}
	};

	public SaveType.Signal getType()
	{
		return saveType;
	}

	/**
	 * Only stores the value; no layout or share step reads it.
	 */
	public void setType(SaveType.Signal type)
	{
		saveType = type;
	}

	/**
	 * The page stays empty until setEffect or setEffectVideo decodes a preview and calls
	 * initViews.
	 */
	public SavePage(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Handler() binds to the Looper of the constructing thread; the worker thread in
	 * publishToActivity, the login callbacks and the delayed tasks all use it to get back to that
	 * thread.
	 */
	private Handler handler = new Handler();

	/**
	 * 初始化控件
	 */
	public void initViews()
	{
		TongJi.trackEvent("保存界面");
		// When the activity carries a source label, a second event joins it with a save suffix so
		// saves can be counted per source.
		String str = MainActivity.instance.sourceLabel;
		if(str!=null && !str.isEmpty()){
			TongJi.trackEvent(str+"/"+"保存");
			PLog.debug("startby",str+"/"+"保存");
		}

		Utils.setLayerType(this, "LAYER_TYPE_SOFTWARE");
		setBackgroundResource(R.drawable.puzzle_bg);

		topBar = new RelativeLayout(getContext());
		// Repeating the bitmap along X lets a narrow background image cover the full bar width.
		BitmapDrawable drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.main_topbar_bg_fill));
		drawable.setTileModeX(Shader.TileMode.REPEAT);
		topBar.setBackgroundDrawable(drawable);
		RelativeLayout.LayoutParams topBarParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.scaleSize(90));
		topBarParam.addRule(ALIGN_PARENT_TOP);
		topBar.setId(1);
		topBar.setLayoutParams(topBarParam);
		addView(topBar);

		backButton = new EffectiveImageButton(getContext());
		backButton.setButtonImage(R.drawable.main_topbar_back_out, R.drawable.main_topbar_back_over);
		RelativeLayout.LayoutParams backButtonParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		backButtonParam.addRule(ALIGN_PARENT_LEFT);
		backButtonParam.topMargin = ShareData.scalePx(3);
		backButton.setLayoutParams(backButtonParam);
		topBar.addView(backButton);
		// Back and home share clickListener with the other views; it tells them apart by identity,
		// not by id.
		backButton.setOnClickListener(clickListener);

		// Fills the top bar and centres the saved flag and label horizontally between the back and
		// home buttons.
		savedContainer = new LinearLayout(getContext());
		savedContainer.setGravity(Gravity.CENTER);
		savedContainer.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams containerParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		savedContainer.setLayoutParams(containerParam);
		topBar.addView(savedContainer);

		savedFlag = new ImageView(getContext());
		savedFlag.setId(1);
		savedFlag.setImageResource(R.drawable.save_page_flag_saved);
		RelativeLayout.LayoutParams savedFlagParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		savedFlagParam.addRule(ALIGN_PARENT_LEFT);
		savedFlagParam.rightMargin = Utils.scaleSize(20);
		savedFlag.setLayoutParams(savedFlagParam);
		savedContainer.addView(savedFlag);

		savedLabel = new TextView(getContext());
		savedLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		savedLabel.setTextColor(Color.WHITE);
		savedLabel.setText(R.string.savevideopage_saved);
		RelativeLayout.LayoutParams savedParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		savedLabel.setLayoutParams(savedParam);
		savedContainer.addView(savedLabel);


		homeButton = new EffectiveImageButton(getContext());
		homeButton.setButtonImage(R.drawable.save_page_back_home_normal, R.drawable.save_page_back_home_hover);
		RelativeLayout.LayoutParams homeButtonParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		homeButtonParam.addRule(ALIGN_PARENT_RIGHT);
		homeButtonParam.topMargin = ShareData.scalePx(3);
		homeButton.setLayoutParams(homeButtonParam);
		topBar.addView(homeButton);
		homeButton.setOnClickListener(clickListener);


		// 预览图像
		int panelSpace = Utils.scaleSize(40);
		int panelMargin = Utils.scaleSize(20);

		// With both scale helpers returning their input, topOffset 74 and panelMargin 20 put the
		// preview area 94 px from the top; with an 83 px ad bar and a 404 px panel the bottom
		// margin is 83 + 404 + 20 = 507 px.
		int y = topOffset + panelMargin;
		int bottomMargin = adBarHeight + panelHeight + panelMargin;

		RelativeLayout.LayoutParams previewLayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		previewLayoutParam.topMargin = y;
		previewLayoutParam.bottomMargin = bottomMargin;

		// Fills the space between those margins; the preview and play button are centred inside
		// it, so a smaller bitmap sits in the middle of the free area.
		RelativeLayout previewWarpper = new RelativeLayout(getContext());
		addView(previewWarpper, previewLayoutParam);

		// In photo mode the preview is clickable and opens the image browser through
		// clickListener.
		if(shareMode == MODE_PHOTO) {
			RelativeLayout.LayoutParams previewImageParam = new RelativeLayout.LayoutParams(imageWidth, imageHeight);

			previewImage = new ImageView(getContext());
			previewImageParam.addRule(CENTER_IN_PARENT);
			previewImage.setImageBitmap(previewBitmap);
			previewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
			previewImage.setOnClickListener(clickListener);
			previewWarpper.addView(previewImage, previewImageParam);

		}else if(shareMode == MODE_VIDEO){

			RelativeLayout.LayoutParams previewImageParam = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
			previewImage = new ImageView(getContext());
			previewImageParam.addRule(CENTER_IN_PARENT);
			previewImage.setImageBitmap(previewBitmap);
			previewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
			previewWarpper.addView(previewImage, previewImageParam);


			RelativeLayout.LayoutParams playButtonParam = new RelativeLayout.LayoutParams(Utils.scaleSize(124), Utils.scaleSize(124));
			playButtonParam.addRule(CENTER_HORIZONTAL, TRUE);
			playButtonParam.addRule(CENTER_VERTICAL, TRUE);
			playButton = new ImageView(getContext());
			playButton.setImageResource(R.drawable.video_clip_start_selector);
			playButton.setOnClickListener(clickListener);
			previewWarpper.addView(playButton, playButtonParam);
		}


		// 分享面板
		RelativeLayout.LayoutParams containeParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Anchored to the parent's bottom and stacked vertically: upload row, divider row, share
		// row and, when present, the ad bar.
		LinearLayout panelContainer = new LinearLayout(getContext());
		panelContainer.setOrientation(LinearLayout.VERTICAL);
		panelContainer.setId(3);
		containeParam.addRule(ALIGN_PARENT_BOTTOM);
		addView(panelContainer, containeParam);



		// Row height is 83 scaled pixels plus panelSpace, with another panelSpace below it.
		LinearLayout.LayoutParams panelLayoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleSize(83) + panelSpace);
		panelLayoutParam.bottomMargin = panelSpace;


		LinearLayout uploadContainer = new LinearLayout(getContext());
		uploadContainer.setPadding(Utils.scaleSize(40), 0, Utils.scaleSize(40), 0);
		uploadContainer.setOrientation(LinearLayout.HORIZONTAL);
		uploadContainer.setGravity(Gravity.CENTER_VERTICAL);
		uploadContainer.setId(4);
		panelContainer.addView(uploadContainer, panelLayoutParam);

		// Weight 1 gives itemContainer all width left inside the padded row, so its CENTER gravity
		// centres the items.
		LinearLayout.LayoutParams fill = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);

		LinearLayout itemContainer = new LinearLayout(getContext());
		itemContainer.setOrientation(LinearLayout.HORIZONTAL);
		itemContainer.setGravity(Gravity.CENTER);
		uploadContainer.addView(itemContainer, fill);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// The join item is built with an icon; uploadItem below passes false, so its ItemView has
		// no button and is hidden with GONE.
		joinActivityItem = new ItemView(getContext(), true);
		joinActivityItem.button.setButtonImage(R.drawable.save_upload_myshow, R.drawable.save_upload_myshow_hover);
		joinActivityItem.label.setText(R.string.savepage_join_activity);
		joinActivityItem.setOnClickListener(clickListener);
		itemContainer.addView(joinActivityItem, params);


		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		uploadItem = new ItemView(getContext(), false);
		uploadItem.label.setText("上传至作品集");
		uploadItem.setOnClickListener(clickListener);
		uploadItem.setVisibility(GONE);
		itemContainer.addView(uploadItem, params);

		// Divider row: a hint text, a down arrow, then a line that takes the rest of the width.
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout middleDescripContainer = new LinearLayout(getContext());
		params.leftMargin = Utils.scaleSize(40);
		params.rightMargin = Utils.scaleSize(40);
		params.bottomMargin = panelSpace;
		middleDescripContainer.setOrientation(LinearLayout.HORIZONTAL);
		middleDescripContainer.setGravity(Gravity.CENTER_VERTICAL);
		panelContainer.addView(middleDescripContainer, params);

		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		TextView fromthisTextView = new TextView(getContext());
		fromthisTextView.setText(R.string.savevideopage_from_this);
		fromthisTextView.setTextColor(0xffd1c6c9);
		fromthisTextView.setTextSize(12);
		middleDescripContainer.addView(fromthisTextView, params);

		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = Utils.scaleSize(5);
		params.rightMargin = Utils.scaleSize(5);
		params.gravity = Gravity.CENTER_VERTICAL;
		ImageView arrowImg = new ImageView(getContext());
		arrowImg.setImageResource(R.drawable.save_page_arrow_down);
		arrowImg.setScaleType(ImageView.ScaleType.FIT_XY);
		middleDescripContainer.addView(arrowImg, params);

		params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ImageView lineImg = new ImageView(getContext());
		lineImg.setImageResource(R.drawable.setting_line);
		// Alpha 0x33 is 51 of 255, roughly 20% opacity.
		lineImg.setAlpha(0x33);
		lineImg.setScaleType(ImageView.ScaleType.FIT_XY);
		middleDescripContainer.addView(lineImg, params);

		params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout sharecontainer = new LinearLayout(getContext());
		params.leftMargin = Utils.scaleSize(20);
		params.rightMargin = Utils.scaleSize(20);
		params.bottomMargin = panelSpace;
		sharecontainer.setOrientation(LinearLayout.HORIZONTAL);
		sharecontainer.setGravity(Gravity.CENTER_VERTICAL);
		panelContainer.addView(sharecontainer, params);

		params = new LinearLayout.LayoutParams(Utils.scaleSize(92), Utils.scaleSize(92));
		params.leftMargin = Utils.scaleSize(14);
		params.rightMargin = Utils.scaleSize(14);
		params.weight = 1;
		// togetherButton starts the circle share branch of clickListener.
		togetherButton = new EffectiveImageButton(context);
		togetherButton.setOnClickListener(clickListener);
		togetherButton.setButtonImage(R.drawable.save_page_toger_normal, R.drawable.save_page_toger_hover);

		// Each share button gets weight 1 and 14 scaled pixels on both sides, so the four buttons
		// added to sharecontainer split the row evenly.
		params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.leftMargin = Utils.scaleSize(14);
		params.rightMargin = Utils.scaleSize(14);
		params.weight = 1;
		wechatMomentsButton = new EffectiveImageButton(context);
		wechatMomentsButton.setOnClickListener(clickListener);
		wechatMomentsButton.setButtonImage(R.drawable.save_page_weixin_friend_normal, R.drawable.save_page_weixin_friend_hover);
		sharecontainer.addView(wechatMomentsButton, params);

		params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.leftMargin = Utils.scaleSize(14);
		params.rightMargin = Utils.scaleSize(14);
		params.weight = 1;
		wechatButton = new EffectiveImageButton(context);
		wechatButton.setOnClickListener(clickListener);
		wechatButton.setButtonImage(R.drawable.save_page_weixin_normal, R.drawable.save_page_weixin_hover);
		sharecontainer.addView(wechatButton, params);

		params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.leftMargin = Utils.scaleSize(14);
		params.rightMargin = Utils.scaleSize(14);
		params.weight = 1;
		weiboButton = new EffectiveImageButton(context);
		weiboButton.setOnClickListener(clickListener);
		// Weibo and qzone buttons also receive long presses, which go to handleLongClick.
		weiboButton.setOnLongClickListener(longClickListener);
		weiboButton.setButtonImage(R.drawable.save_page_sina_normal, R.drawable.save_page_sina_hover);
		sharecontainer.addView(weiboButton, params);

		params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		params.leftMargin = Utils.scaleSize(14);
		params.rightMargin = Utils.scaleSize(14);
		qzoneButton = new EffectiveImageButton(context);
		qzoneButton.setOnClickListener(clickListener);
		qzoneButton.setOnLongClickListener(longClickListener);
		qzoneButton.setButtonImage(R.drawable.save_page_qzone_normal, R.drawable.save_page_qzone_hover);
		sharecontainer.addView(qzoneButton, params);

		// The ad bar is the last child of the panel, so hiding it with GONE only shortens the
		// panel from the bottom.
		if(hasAdBar)
		{
			params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			adBar = new SaveAdvBar(getContext());
			adBar.setId(555);
			adBar.setOnCallBackListener(adCallback);
			adBar.initViews();


			panelContainer.addView(adBar, params);
		}



		// The global flag is cleared before the tips dialog opens, so a later build of this page
		// does not show it again.
		if(JaneCommunityGlobalHub.getEnabled()) {
			JaneCommunityGlobalHub.setEnabled(false);
			showSharedTips();
		}

	}



	/**
	 * Opens a dialog holding SharedTipsView: its jump button dismisses, sets the hub page type to
	 * 2 and opens page 41 through MainActivity; its stay button only dismisses.
	 */
	private void showSharedTips(){
		SharedTipsView view = new SharedTipsView(getContext());
		final Dialog dialog = new Dialog(getContext(), R.style.AlertDialogStyle);

		view.setJump2AppClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				JaneCommunityGlobalHub.setPageType(2);
				MainActivity.getInstance().openPage(41, true);
			}
		});
		view.setStayClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
		dialog.setContentView(view);
	}

	/**
	 * Photo entry point: stores path, scale and template, computes the reserved heights and
	 * preview box, decodes and fits the preview, decides longImage, then builds the views.
	 * Decoding and the view build happen only when the file at path exists.
	 */
	public void setEffect(String path, float scale, StyleBean style)
	{
		this.filePath = path;
		this.scale = scale;
		this.style = style;
		shareMode = MODE_PHOTO;
		// ShareData is initialised from the hosting activity before its scalePx is used just
		// below.
		ShareData.init((Context) (Activity) getContext());
		topOffset = ShareData.scalePx(74);

		panelHeight = Utils.scaleSize(404);

		// Room for the ad bar is reserved when the share ad's picture exists on disk; in debug
		// mode without such an ad the 83 px are still reserved although no bar is built, leaving
		// that space empty above the panel.
		adInfo = MainAdSingleton.getInstance().getShareAd();
		if(adInfo != null && !TextUtils.isEmpty(adInfo.getPicturePath()))
		{
			File adFile = new File(adInfo.getPicturePath());
			if(adFile.exists())
			{
				adBarHeight = ShareData.scalePx(83);
				hasAdBar = true;
			}
			else
			{
				adBarHeight = 0;
				hasAdBar = false;
			}
		}
		else
		{
			if(Configure.isDebugMode())
			{
				adBarHeight = ShareData.scalePx(83);
				hasAdBar = false;
			}else
			{
				adBarHeight = 0;
				hasAdBar = false;
			}
		}

		//预览图区域
		maxImageWidth = (int) (Utils.getScreenWidth()*0.85);
		maxImageHeight = Utils.getScreenHeight() - panelHeight - topOffset - adBarHeight - Utils.scaleSize(40);

		//解析预览图
		if(new File(path).exists())
		{
			// Two-pass decode: the first pass reads only the dimensions, the second decodes with a
			// sample size equal to the longest side divided by the larger box edge. A 4000x3000
			// photo against a 918x1402 box gives 4000 / 1402 = 2.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			int destVal = maxImageWidth > maxImageHeight ? maxImageWidth : maxImageHeight;
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			BitmapFactory.decodeFile(path, opts);
			int rawWidth = opts.outWidth;
			int rawHeight = opts.outHeight;
			int size = (rawWidth > rawHeight) ? rawWidth : rawHeight;
			opts.inSampleSize = size / destVal;
			opts.inJustDecodeBounds = false;

			previewBitmap = BitmapFactory.decodeFile(path, opts);
			if(previewBitmap != null && !previewBitmap.isRecycled())
			{
				int bmWidth = previewBitmap.getWidth();
				int bmHeight = previewBitmap.getHeight();
				// Takes the smaller of the two fit ratios so both edges fit: a 2000x1500 bitmap in
				// a 918x1402 box gives min(0.459, 0.935) = 0.459, about 918x688.
				float bmScale = (float)maxImageWidth / (float)bmWidth < (float)maxImageHeight / (float)bmHeight ? (float)maxImageWidth / (float)bmWidth : (float)maxImageHeight / (float)bmHeight;

				Matrix matrix = new Matrix();
				matrix.setScale(bmScale, bmScale);
				// The sampled bitmap is kept as src so it can be recycled once scaleBitmap has
				// returned the scaled copy that replaces it.
				Bitmap src = previewBitmap;
				previewBitmap = BitmapFactoryUtils.scaleBitmap(previewBitmap, bmScale, matrix, Bitmap.Config.RGB_565);
				imageWidth = previewBitmap.getWidth();
				imageHeight = previewBitmap.getHeight();

				if(src != null && !src.isRecycled())
				{
					src.recycle();
				}
			}

			// Page-time statistics start here and end in onClose with the same page name.
			ThirdStatistics.onPageStart(context,"保存成功后");

			//判断是否为长短图
			float screenRatio = (float) Utils.getScreenHeight() / (float) Utils.getScreenWidth();
			float imageRatio = (float) imageHeight / (float) imageWidth;
			if(screenRatio < imageRatio)
			{
				longImage = true;
			}
			else
			{
				longImage = false;
			}
			// Runs last so the layout sees the final preview size and reserved heights.
			initViews();
		}
	}

	/**
	 * Video entry point: same measuring as setEffect, but the preview is a frame extracted at time
	 * 0. An empty path is replaced by a file under the external storage root. Decoding and the
	 * view build happen only when a frame path is returned and that file exists.
	 */
	public   void setEffectVideo(String path, StyleBean style){
		this.videoStyle = style;
		shareMode = MODE_VIDEO;
		if(TextUtils.isEmpty(path)){
			path = Environment.getExternalStorageDirectory() + File.separator + "test2.mp4";
		}
		this.filePath = path;
		ShareData.init((Context) (Activity) getContext());
		topOffset = ShareData.scalePx(74);

		panelHeight = Utils.scaleSize(404);

		adInfo = MainAdSingleton.getInstance().getShareAd();
		if(adInfo != null && !TextUtils.isEmpty(adInfo.getPicturePath()))
		{
			File adFile = new File(adInfo.getPicturePath());
			if(adFile.exists())
			{
				adBarHeight = ShareData.scalePx(83);
				hasAdBar = true;
			}
			else
			{
				adBarHeight = 0;
				hasAdBar = false;
			}
		}
		else
		{
			if(Configure.isDebugMode())
			{
				adBarHeight = ShareData.scalePx(83);
				hasAdBar = false;
			}else
			{
				adBarHeight = 0;
				hasAdBar = false;
			}
		}

		//预览图区域
		maxImageWidth = (int) (Utils.getScreenWidth()*0.85);
		maxImageHeight = Utils.getScreenHeight() - panelHeight - topOffset - adBarHeight - Utils.scaleSize(40);

		// Kept for the size check in the wechatButton branch and as the thumb URL in
		// shareToPlatform.
		videoPath = path;
		NativeUtils.endDecodeFrameBySeekTime();


		// A null result skips the preview decode and the view build.
		String coverPath = VideoPuzzleUtils.extractFrame(path, 0);


		if(coverPath != null){
			// The extracted frame's path becomes the share image in shareToPlatform.
			videoCoverPath = coverPath;
			if(new File(coverPath).exists())
			{
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				int destVal = maxImageWidth > maxImageHeight ? maxImageWidth : maxImageHeight;
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				BitmapFactory.decodeFile(coverPath, opts);
				int rawWidth = opts.outWidth;
				int rawHeight = opts.outHeight;
				int size = (rawWidth > rawHeight) ? rawWidth : rawHeight;
				opts.inSampleSize = size / destVal;
				opts.inJustDecodeBounds = false;

				previewBitmap = BitmapFactory.decodeFile(coverPath, opts);

				if(previewBitmap != null && !previewBitmap.isRecycled())
				{
					int bmWidth = previewBitmap.getWidth();
					int bmHeight = previewBitmap.getHeight();
					float bmScale = (float)maxImageWidth / (float)bmWidth < (float)maxImageHeight / (float)bmHeight ? (float)maxImageWidth / (float)bmWidth : (float)maxImageHeight / (float)bmHeight;

					Matrix matrix = new Matrix();
					matrix.setScale(bmScale, bmScale);
					Bitmap src = previewBitmap;
					previewBitmap = BitmapFactoryUtils.scaleBitmap(previewBitmap, bmScale, matrix, Bitmap.Config.RGB_565);
					imageWidth = previewBitmap.getWidth();
					imageHeight = previewBitmap.getHeight();
					// Width over height of the fitted frame, handed to PlayVideoPage; a 918x516
					// frame gives about 1.78.
					videoRatio = (float) imageWidth/(float)imageHeight;
					if(src != null && !src.isRecycled())
					{
						src.recycle();
					}
				}

				ThirdStatistics.onPageStart(context,"保存成功后");

				//判断是否为长短图
				float screenRatio = (float) Utils.getScreenHeight() / (float) Utils.getScreenWidth();
				float imageRatio = (float) imageHeight / (float) imageWidth;
				if(screenRatio < imageRatio)
				{
					longImage = true;
				}
				else
				{
					longImage = false;
				}
				initViews();
			}
		}
	}

	/**
	 * 上传到社区，跳转发布页
	 */
	private void postToSquare()
	{
		String tmp = filePath;
		int type = shareMode == MODE_PHOTO ? 1 : 2;
		JaneCommunityPostPage.launch(MainActivity.instance, tmp, type,JaneCommunityGlobalHub.getSourcePath(),JaneCommunityGlobalHub.getTempPath());
	}

	/**
	 * 播放视频，转到播放页面播放
	 * @param path 视频路径
	 */
	private void playVideo(String path)
	{
		if(!FileUtils.isFileExists(path))
		{
			ToastUtils.showToast(getContext(), ChangeLanguageHelper.getString(cn.garmevio.jane.R.string.savevideopage_video_deleted));
		}
		else
		{
			TongJi.trackEvent("点击中间播放视频按钮");
			PlayVideoPage playVideoPage = new PlayVideoPage(getContext());
			playVideoPage.setEffect(path, videoRatio);
			MainActivity.instance.showOverlay(playVideoPage);
		}
	}
	/**
	 * Does nothing while style is null; only setEffect sets it, so the calls to this method from
	 * video-mode branches report only if setEffect also ran on this page.
	 */
	private void reportPhotoTemplate(){
		if(style != null){
			TemplateStatisticsHelper.trackTemplatePreview(context, style.templatePreview,"分享模板");
		}
	}
	/**
	 * Does nothing while videoStyle is null; only setEffectVideo sets it.
	 */
	private void reportVideoTemplate(){
		if(videoStyle != null){
			TemplateStatisticsHelper.trackTemplatePreview(context, videoStyle.templatePreview,"分享模板");
		}
	}

	private String videoCoverPath = null;
	private String videoPath = null;
	private float videoRatio = 0;

	/***
	 * 分享视频
	 * @param target 平台
	 * @param shareVideo 为false且平台为微信时直接分享视频文件
	 */
	private void shareToPlatform(int target, boolean shareVideo){
		reportVideoTemplate();
		if(shareManager == null)
		{
			shareManager = new ShareManager(context);
		}

		// 4354 matches no case in prepareShareImage, so its default branch leaves the share image
		// alone.
		shareType = 4354;
		shareContent = "";
		shareTarget = target;
		// Reset on every share so an earlier qzone share cannot change the reward path in
		// shareCallback; qzone clicks set it back to true after this call returns.
		qzoneShared = false;

		shareManager.setSilentMode(true).setPlatform(shareTarget);
		if(shareTarget == 10000 && !shareVideo){
			shareManager.setTitle(getContext().getResources().getString(R.string.video_share_to_weixin)).setThumbUrl(videoPath).setImagePath(videoCoverPath).setCallback(shareCallback);
		}else {
			shareManager.setExtraFlag();
			waitingShareReturn = true;
		}
		shareManager.share();
	}

	/**
	 * 登录后获取活动标签，进入活动发布页
	 */
	private void publishToActivity()
	{
		final Bitmap bg = Utils.applyFilterDarken(ScreenCutUtils.captureThumbnailEighth((Activity) context));
		OnLoginListener listener = new OnLoginListener()
		{
			@Override
			public void onLoginSuccess()
			{
				// Checked again because the first login may not include the square login;
				// loginSquare(this) then reuses this listener, so success re-enters here.
				if(Configure.isSquareLoggedIn())
				{
					// Network fetch and image writing run on a worker thread; only the page
					// creation is posted back through handler.
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							String result = null;
							// The topic list is fetched only with a network and a login; when no
							// result comes back, the locally stored topic data is loaded instead.
							if(NetWorkUtils.isNetworkAvailable(context) && Configure.isLoggedIn())
							{
								JSONObject params = new JSONObject();
								try
								{
									params.put("user_id", Configure.getPocoUid());
									params.put("pwh_hash", Configure.getPocoSquarePwdHash());
								}
								catch(JSONException e)
								{
									e.printStackTrace();
								}
								result = ServiceUtils.sendRequest("https://api.example/jane/api/get_activity_tag_list_api.php", APIConfig.getInstance().getVersion(), APIConfig.getInstance().getAppKey(), params);
								ActTopicData.saveTopicData(context, result, true);
							}
							if(result == null)
							{
								ActTopicData.loadLocalTopicData(context);
							}
							// Writes the resized share copy before the publish page opens.
							saveShareImage(filePath);
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									reportPhotoTemplate();
									PublishActPage publishActPage = new PublishActPage(context);
									publishActPage.setPageData(bg, ActTopicData.getTopicList(context), filePath);
									MainActivity.instance.showOverlay(publishActPage);
								}
							});
						}
					}).start();
				}
				else
				{
					loginSquare(this);
				}
			}

			@Override
			public void onLoginFailed()
			{
				// Failure is reported on the handler thread, and the background capture is
				// recycled there because no page will use it.
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						Toast.makeText(context, ChangeLanguageHelper.getString(R.string.toast_login_failed), Toast.LENGTH_SHORT).show();
						if(bg != null && !bg.isRecycled())
						{
							bg.recycle();
						}
					}
				});
			}

			@Override
			public void onCancel()
			{
			}
		};
		if(!Configure.isLoggedIn())
		{
			// The login page gets its own mutable copy, so recycling bg in onLoginFailed does not
			// touch the bitmap the login page shows.
			HomeLoginPage loginPage = new HomeLoginPage((Activity) context, bg != null ? bg.copy(Bitmap.Config.ARGB_8888, true) : null);
			loginPage.setOnLoginListener(listener);
			MainActivity.instance.showOverlay(loginPage);
		}
		else if(!Configure.isSquareLoggedIn())
		{
			loginSquare(listener);
		}
		else
		{
			listener.onLoginSuccess();
		}
	}

	/**
	 * Replaces any progress dialog still open, then exchanges the stored uid and access token; the
	 * reply arrives through handler. Code 0 saves the square login and continues with listener,
	 * anything else shows a toast. The dialog is dismissed in both cases.
	 */
	private void loginSquare(final OnLoginListener listener)
	{
		if(progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(ChangeLanguageHelper.getString(R.string.dialog_login_square));
		progressDialog.show();
		LoginBiz.changeToPocoID(Configure.getPocoUid(), Configure.getPocoAccessToken(), handler, new RequestCallback()
		{
			@Override
			public void callback(Object o)
			{
				onResult((BeautyIdToPocoIdInfo) o);
			}

			public void onResult(BeautyIdToPocoIdInfo info)
			{
				if(progressDialog != null)
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
				if(info != null && info.mCode == 0)
				{
					Configure.saveSquareLoginInfo(info, context);
					listener.onLoginSuccess();
				}
				else
				{
					ToastUtils.showToast(context, ChangeLanguageHelper.getString(R.string.browseworkspage_sorry_cannot_post));
				}
			}
		});
	}

	public void handleLongClick(View v)
	{
		AlertDialog alert = new AlertDialog(getContext());
		alert.addButton("否", null);
		if(v == wechatMomentsButton)
		{

		}
		else if(v == wechatButton)
		{

		}
		else if(v == weiboButton)
		{

		}
		else if(v == qzoneButton)
		{

		}
		else if(v == extraShareButton)
		{

		}
	}

	/**
	 * 根据模板缩放图片并保存到分享目录
	 * @param imgPath
	 */
	private void saveShareImage(String imgPath){
		// Default board is 1080x1920; templates override it below.
		int boardWlwz = 1080;
		int boardHlwz = 1920;
		StyleBean style = this.style;
		int boardWidth = boardWlwz;
		int boardHeight = boardHlwz;
		TemplatePreview tp = null;
		String ratio = null;
		int theme = 0;
		// The proportion comes from the first entry of the template's resource list.
		if(style.templatePreview != null){
			tp = style.templatePreview;
			theme = tp.getTheme();
			ratio = tp.res_arrList.get(0).getProportion();
		}
		if(!new File(imgPath).exists()){
			return;
		}
		// 9999999 works as "no limit": a board that large never passes the size test below, so the
		// image is kept as decoded. For themes 0, 1, 2 and 4 a vertical3_4 template gives
		// 1080x1440.
		if(tp != null && ratio != null){
			switch (theme){
				case 0:
				case 1:
				case 2:
				case 4:
					if("square".equals(ratio)){
						boardWidth = boardWlwz;
						boardHeight = boardWlwz;
					}else if("vertical".equals(ratio)){
						boardWidth = boardWlwz;
						boardHeight = boardHlwz;
					}else if("vertical3_4".equals(ratio)){
						boardWidth = boardWlwz;
						boardHeight = 1440;
					}else{
						boardWidth = 9999999;
						boardHeight = 9999999;
					}
					break;
				// Theme 3 limits the width to 768 only; its height is replaced by the decoded
				// height below.
				case 3:
					boardWidth = 768;
					boardHeight = 9999999;
					break;
				case 5:
					if("Horizontal".equals(ratio)){
						boardWidth = boardWlwz;
						boardHeight = 725;
					}else if("vertical".equals(ratio)){
						boardWidth = boardWlwz;
						boardHeight = 1609;
					}else{
						boardWidth = 9999999;
						boardHeight = 9999999;
					}
					break;
				default:
					boardWidth = boardWlwz;
					boardHeight = boardHlwz;
					break;
			}
		}else{
			boardWidth = 9999999;
			boardHeight = 9999999;
		}
		// A full decode also fills outWidth and outHeight, which the size test below reads.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = false;
		Bitmap curBitmap = BitmapFactory.decodeFile(imgPath,opts);
		if(3 == theme){//主题3时以原图高度为限
			boardHeight = opts.outHeight;
		}

		// Shrinks only when the width exceeds the board and the height reaches it. Theme 3 with a
		// 1536x4000 image: board 768x4000, scale min(0.5, 1.0) = 0.5, result 768x2000. A 1080x1920
		// image on a 1080x1080 board fails the width test and is kept.
		if(opts.outWidth > boardWidth && opts.outHeight >= boardHeight && curBitmap != null && !curBitmap.isRecycled())
		{
			int bmWidth = curBitmap.getWidth();
			int bmHeight = curBitmap.getHeight();
			float bmScale = (float)boardWidth / (float)bmWidth < (float)boardHeight / (float)bmHeight ? (float)boardWidth / (float)bmWidth : (float)boardHeight / (float)bmHeight;
			Matrix matrix = new Matrix();
			matrix.setScale(bmScale, bmScale);
			Bitmap src = curBitmap;
			curBitmap = BitmapFactoryUtils.scaleBitmap(curBitmap, bmScale, matrix, Bitmap.Config.ARGB_8888);

			if(src != null && !curBitmap.isRecycled())
			{
				src.recycle();
			}
		}

		// The output path is the sdcard path plus the fixed share folder, created if needed, plus
		// the source file name.
		String filePath = FileUtils.getSdcardPath();
		String folderPath = "PocoJane/appdata/Resource/ShareImg/";
		FileUtils.makeDirs(filePath + folderPath);

		if(imgPath != null){
			PLog.debug(TAG,"相册imgPath --> "+imgPath);
		}

		// Everything after the last '/' is the file name; a path with no slash gives -1 + 1 = 0
		// and keeps the whole string.
		int firstIndex = imgPath.lastIndexOf("/");
		String photoName = imgPath.substring(firstIndex+1,imgPath.length());

		imgPath = filePath + folderPath+photoName;

		if(imgPath != null){
			PLog.debug(TAG,"保存图片的路径imgPath --> "+imgPath);
		}
		//wifi下高质量保存
		if(NetWorkUtils.isWifi(getContext())){
			PLog.debug(TAG,"使用wifi -- ");
			ImageUtils2Java.saveBitmap(curBitmap, 100, imgPath);
		}else{//数据网络下普通质量保存
			PLog.debug(TAG,"使用   数据网络-- ");
			ImageUtils2Java.saveBitmap(curBitmap, 80, imgPath);
		}
	}

	/**
	 * Photo share: resets the shared share state, takes the saved file as the share image, adds a
	 * title and link for target 1005, and shares silently with shareCallback registered.
	 */
	private void sharePhotoTo(int target){
		reportPhotoTemplate();
		if(shareManager == null)
		{
			shareManager = new ShareManager(context);
		}

		shareTag = shareManager.getShareUrl();
		shareType = 4354;
		shareContent = "";
		shareTarget = target;
		qzoneShared = false;
		// With shareType 4354, prepareShareImage keeps this path, so the saved photo itself is
		// shared.
		sharePicPath = filePath;
		prepareShareImage();
		//新浪微博
		if (shareTarget == 1005)
		{
			shareManager.setTitle("我用#简拼#拼照片，还能拼视频哦！~#简拼# - ").setLink(shareManager.getShareUrl());
		}

		if(!TextUtils.isEmpty(sharePicPath))
		{
			shareManager.setImagePath(sharePicPath);
		}

		shareManager.setSilentMode(true).setPlatform(shareTarget).setCallback(shareCallback).share();
	}

	/**
	 * 准备分享数据
	 */
	private void prepareShareImage()
	{
		switch(shareType)
		{
			case 4355:
				shareContent = "";
				sharePicPath = FileUtils.getSdcardPath() + "PocoJane/appdata/ShareAboutPic/about_share_pic.img";
				shareTitle = "【限时推荐】简拼APP-提升照片格调、极简风格的拼图";
				File file = new File(sharePicPath);
				if((file != null) && !file.exists()){
					AssertManagerUtils.copyAsset(context, "PocoJane/appdata/ShareAboutPic/about_share_pic.img","resource/share_about_pic/about_share_pic.img");
				}
				break;
			case 4356:
				shareContent = "";
				if((sharePicPath == null) || (new File(sharePicPath) == null) || !new File(sharePicPath).exists()){
					sharePicPath = FileUtils.getSdcardPath() + "PocoJane/appdata/ShareAboutPic/about_share_pic.img";
					AssertManagerUtils.copyAsset(context, "PocoJane/appdata/ShareAboutPic/about_share_pic.img","resource/share_about_pic/about_share_pic.img");
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 打开大图预览
	 * @param filePath 路径
	 */
	private void openImageBrowser(String filePath)
	{
		if(longImage){
			JoinImgBroeswePage page = new JoinImgBroeswePage(getContext(), filePath, scale);
			MainActivity.instance.showOverlay(page);
		}else{
			ImageBrowserPage imageBrowserPage = new ImageBrowserPage(getContext());
			imageBrowserPage.setImage(filePath);
			MainActivity.instance.showOverlay(imageBrowserPage);
		}
	}

	/**
	 * 释放位图资源
	 */
	private void releaseBitmaps()
	{
		previewImage.setImageDrawable(null);
		if(previewBitmap != null && !previewBitmap.isRecycled())
		{
			previewBitmap.recycle();
			previewBitmap = null;
		}
		if(cachedBitmap != null && !cachedBitmap.isRecycled())
		{
			cachedBitmap.recycle();
			cachedBitmap = null;
		}
	}

	@Override
	public boolean handleBack()
	{
		// Restores immersive mode before the page is left and logs the back-to-edit click.
		SystemUI.enterImmersiveMode((Object) getContext());
		TongJi.godpolicy.trackClickById(R.string.保存_保存页_保存至本地分享页_保存至本地_返回编辑页,context);
		return false;
	}

	private ProgressDialog progressDialog = null;


	/**
	 * 处理按钮点击
	 */
	private OnClickListener clickListener = new NoDoubleClickListener()
	{
		@Override
		public void onDebouncedClick(View v)
		{
			// Circle share of the photo or video; its own success callback grants points for the
			// platform, separate from shareCallback.
			if(v == togetherButton){
				if(shareMode == MODE_PHOTO){
					reportPhotoTemplate();
					TongJi.trackEvent("分享到在一起(保存页)");
					CircleManager.getInstance(context).setImagePath(filePath).setText("我用#简拼#拼照片，还能拼视频哦！").setMaterialId("" + PuzzleConstant.defaultTextPath).setStatId(TJCode.pageCodes.get("分享到在一起(保存页)")).setCallBack(new CircleManager.ShareCallBack() {
						@Override
						public void onError(int error){

						}

						@Override
						public void onSuccess() {
							TongJi.trackEvent("分享到在一起成功(保存页)");
							UserIntegralManager.getInstance(context).addIntegral(UserIntegralManager.IncomeActionId.SharePhotoToZhaiYiQi);
							TongJi.godpolicy.trackShare(PuzzleConstant.defaultFontPath, PuzzleConstant.defaultWatermarkPath,"在一起","保存至本地分享页",context);

						}
					}).share();

					shareRewardPending = true;
				}else if(shareMode == MODE_VIDEO){
					TongJi.trackEvent("分享到在一起(保存页)");
					reportVideoTemplate();

					CircleManager.getInstance(context).setVideoPath(filePath).setMaterialId("" + PuzzleConstant.defaultTextPath).setText("我用#简拼#拼照片，还能拼视频哦！~#简拼# - ").setStatId(TJCode.pageCodes.get("分享到在一起(保存页)")).setCallBack(new CircleManager.ShareCallBack() {
						@Override
						public void onError(int error) {

						}

						@Override
						public void onSuccess() {
							TongJi.trackEvent("分享到在一起成功(保存页)");
							UserIntegralManager.getInstance(context).addIntegral(UserIntegralManager.IncomeActionId.ShareVideoToZhaiYiQi);
							TongJi.godpolicy.trackShare(PuzzleConstant.defaultFontPath, PuzzleConstant.defaultWatermarkPath,"在一起","保存至本地分享页",context);
						}
					}).share();
					shareRewardPending = true;
				}
			}
			else if(v == wechatMomentsButton)
			{
				// Photo mode shares at once; video mode first shows a dialog over a screen
				// capture, and the share runs from its onCancel callback while onConfirm does
				// nothing.
				if(shareMode == MODE_PHOTO){
					sharePhotoTo(10001);
					pendingShareTarget = 10001;
					TongJi.trackEvent("保存界面/底部分享按钮/分享到朋友圈");
					shareRewardPending = true;
				}else if(shareMode == MODE_VIDEO){
					reportVideoTemplate();

					Bitmap bg = ScreenCutUtils.captureThumbnailEighth((Activity) getContext());
					CustomDialog dialog = new CustomDialog(context, bg,   ChangeLanguageHelper.getString(R.string.browseworkspage_after_open_wechat)+ChangeLanguageHelper.getString(R.string.browseworkspage_choose_video_share),

							null,
							ChangeLanguageHelper.getString(R.string.browseworkspage_open_wechat),
							new CustomDialog.Listener() {
								@Override
								public void onConfirm() {
								}

								@Override
								public void onCancel() {
									shareToPlatform(10001,true);
									pendingShareTarget = 10001;
									TongJi.trackEvent("保存界面/底部分享按钮/分享到朋友圈");
									shareRewardPending = true;
								}
							});
					dialog.setClickOutSideHide(true);
					MainActivity.instance.showOverlay(dialog);
				}
			}
			else if(v == wechatButton)
			{
				if(shareMode == MODE_PHOTO){
					sharePhotoTo(10000);
					pendingShareTarget = 10000;
					TongJi.trackEvent("保存界面/底部分享按钮/分享到微信");
					shareRewardPending = true;
				}else if(shareMode == MODE_VIDEO){

					// Size in megabytes is bytes / 1024 / 1024: an 8,388,608-byte file is 8.0 and
					// is shared directly with shareVideo false; a 15 MB file goes through the
					// dialog and then shareToPlatform(10000, true).
					float videoSize = FileUtils.getFileSize(videoPath)*1.0f/1024f/1024f;
					if(videoSize < 10){
						shareToPlatform(10000, false);
						pendingShareTarget = 10000;
						TongJi.trackEvent("保存界面/底部分享按钮/分享到微信");
						shareRewardPending = true;
					}else{
						reportPhotoTemplate();

						Bitmap bg = ScreenCutUtils.captureThumbnailEighth((Activity) getContext());
						CustomDialog dialog = new CustomDialog(context, bg, ChangeLanguageHelper.getString(R.string.browseworkspage_after_open_wechat)+ChangeLanguageHelper.getString(R.string.browseworkspage_choose_video_share),

								null,
								ChangeLanguageHelper.getString(R.string.browseworkspage_open_wechat),
								new CustomDialog.Listener() {
									@Override
									public void onConfirm() {
									}

									@Override
									public void onCancel() {
										shareToPlatform(10000, true);
										pendingShareTarget = 10000;
										TongJi.trackEvent("保存界面/底部分享按钮/分享到微信");
										shareRewardPending = true;
									}
								});
						dialog.setClickOutSideHide(true);
						MainActivity.instance.showOverlay(dialog);
					}

				}
			}
			else if(v == weiboButton)
			{
				if(shareMode == MODE_PHOTO){
					sharePhotoTo(1005);
					pendingShareTarget = 1005;
					TongJi.trackEvent("保存界面/底部分享按钮/分享到新浪");
					shareRewardPending = true;
				}else if(shareMode == MODE_VIDEO){
					reportPhotoTemplate();

					Bitmap bg = ScreenCutUtils.captureThumbnailEighth((Activity) getContext());
					CustomDialog dialog = new CustomDialog(context, bg, ChangeLanguageHelper.getString(R.string.browseworkspage_after_open_sinaweibo)+ChangeLanguageHelper.getString(R.string.browseworkspage_choose_video_share),

							null,
							ChangeLanguageHelper.getString(R.string.browseworkspage_open_sinaweibo),
							new CustomDialog.Listener() {
								@Override
								public void onConfirm() {
								}

								@Override
								public void onCancel() {
									shareToPlatform(1005,true);
									pendingShareTarget = 1005;
									TongJi.trackEvent("保存界面/底部分享按钮/分享到新浪");
									shareRewardPending = true;
								}
							});
					dialog.setClickOutSideHide(true);
					MainActivity.instance.showOverlay(dialog);
				}

			}
			else if(v == qzoneButton)
			{
				if(shareMode == MODE_PHOTO){
					sharePhotoTo(10004);
					pendingShareTarget = 10004;
					TongJi.trackEvent("保存界面/底部分享按钮/分享到qq空间");
					shareRewardPending = true;
					// Set after sharePhotoTo, which resets it, so shareCallback schedules the
					// photo points instead of granting them at once.
					qzoneShared = true;
				}else if(shareMode == MODE_VIDEO){

					Bitmap bg = ScreenCutUtils.captureThumbnailEighth((Activity) getContext());
					CustomDialog dialog = new CustomDialog(context, bg, ChangeLanguageHelper.getString(R.string.browseworkspage_after_open_qqzone)+ChangeLanguageHelper.getString(R.string.browseworkspage_choose_video_share),

							null,
							ChangeLanguageHelper.getString(R.string.browseworkspage_open_qqzone),
							new CustomDialog.Listener() {
								@Override
								public void onConfirm() {
								}

								@Override
								public void onCancel() {
									shareToPlatform(10004,true);
									pendingShareTarget = 10004;
									TongJi.trackEvent("保存界面/底部分享按钮/分享到qq空间");
									reportVideoTemplate();
									shareRewardPending = true;
									qzoneShared = true;
								}
							});
					dialog.setClickOutSideHide(true);
					MainActivity.instance.showOverlay(dialog);
				}

			}
			else if(v == extraShareButton)
			{
				// Unlike the other targets it sets no tracking event and no reward flag, and
				// shareCallback maps 1006 to an empty label.
				sharePhotoTo(1006);
				pendingShareTarget = 1006;
			}

			if(v == backButton)
			{
				// The preview bitmap is recycled before leaving, since the page will not draw
				// again.
				releaseBitmaps();
				MainActivity.instance.onBackPressed();
			}
			else if(v == homeButton)
			{
				// Asks for confirmation; in photo mode it clears drawn labels and releases bitmaps
				// before popping, in video mode it clears the activity's video data before
				// popping.
				if(shareMode == MODE_PHOTO) {
					TongJi.godpolicy.trackClickById(R.string.保存_保存页_保存至本地分享页_保存至本地_返回主页,context);
					AlertDialog alertDialog = new AlertDialog(getContext());
					alertDialog.setTitleText(ChangeLanguageHelper.getString(R.string.savevideopage_back_homepage));
					alertDialog.addButton(ChangeLanguageHelper.getString(R.string.registerloginpage_cancel), null);
					alertDialog.setTitleGravity(Gravity.CENTER);
					alertDialog.addButton(ChangeLanguageHelper.getString(R.string.homeloginpage_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DrawLabelHelper.getInstance().clearLabels();

							dialog.dismiss();
							releaseBitmaps();
							MainActivity.instance.popPage();
						}
					});
					alertDialog.show();
				}else if(shareMode == MODE_VIDEO){
					AlertDialog alertDialog = new AlertDialog(getContext());
					alertDialog.setTitleText(ChangeLanguageHelper.getString(R.string.savevideopage_back_homepage));
					alertDialog.addButton(ChangeLanguageHelper.getString(R.string.registerloginpage_cancel), null);
					alertDialog.setTitleGravity(Gravity.CENTER);
					alertDialog.addButton(ChangeLanguageHelper.getString(R.string.homeloginpage_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							TongJi.trackEvent("右上角返回主页入口");
							MainActivity.getInstance().clearVideoData();
							MainActivity.instance.popPage();
						}
					});
					alertDialog.show();
				}
			}
			else if(v == previewImage)
			{
				TongJi.godpolicy.trackClickById(R.string.保存_保存页_保存至本地分享页_保存至本地_预览,context);
				openImageBrowser(filePath);
			}
			else if(v == playButton)
			{
				playVideo(filePath);
			}
			else if(v == joinActivityItem)
			{
				// Without a login, a darkened capture of the bottom area backs the login page;
				// after login the user info is refreshed and posting waits 800 ms on the handler.
				TongJi.godpolicy.trackClickById(R.string.保存_保存页_保存至本地分享页_保存至本地_上传至我的秀,context);
				if (!Configure.isLoggedIn()){
					Bitmap bitmap = Utils.applyFilterDarken(ScreenCutUtils.captureBottomArea(context));
					HomeLoginPage.show(context, bitmap, new SimpleLoginListener() {
						@Override
						public void onLoginSuccess() {
							LoginRouter.refreshUserInfo(context);
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									postToSquare();
								}
							}, 800);
						}
					});
				} else{
					postToSquare();
				}
			}
			else if(v == uploadItem)
			{
				uploadToWorks();
			}

		}
	};

	/**
	 * When not logged in, shows the login page over a darkened capture with a copy of the bitmap;
	 * nothing else happens in this method.
	 */
	private void uploadToWorks()
	{
		Bitmap bg = Utils.applyFilterDarken(ScreenCutUtils.captureThumbnailEighth((Activity) context));
		if(!Configure.isLoggedIn())
		{
			HomeLoginPage loginPage = new HomeLoginPage((Activity) context, bg != null ? bg.copy(Bitmap.Config.ARGB_8888, true) : null);
			loginPage.setOnLoginListener(new OnLoginListener()
			{
				@Override
				public void onLoginSuccess()
				{
					if(!TextUtils.isEmpty(sharePicPath))
					{
					}
				}

				@Override
				public void onLoginFailed()
				{
				}

				@Override
				public void onCancel()
				{
				}
			});
			MainActivity.instance.showOverlay(loginPage);
		}
		else if(!TextUtils.isEmpty(filePath))
		{
		}
	}

	private View.OnLongClickListener longClickListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			handleLongClick(v);
			// Returning false leaves the long press unconsumed, so the platform still delivers the
			// normal click when the finger lifts.
			return false;
		}
	};

	@Override
	public boolean onActivityResumed()
	{
		// Hiding the keyboard is delayed 50 ms on the handler after the activity resumes.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Utils.hideSoftInput(context,getApplicationWindowToken());
			}
		},50);

		return false;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{

		// Forwards activity results to the manager's qzone blog object when one exists, since that
		// share returns through onActivityResult.
		if(shareManager != null && shareManager.getQzoneBlog() != null)
		{
			shareManager.getQzoneBlog().onActivityResult(requestCode, resultCode, data);
		}
		return false;
	}

	/**
	 * ************************************************  以下是第三方的事件回调与相关工具 *************************************************************
	 */

	private boolean shareFlag = false;
	/**
	 * Share state shared between the click handlers, sharePhotoTo, shareToPlatform and
	 * shareCallback; pendingShareTarget is -1 when no share is awaiting a result.
	 */
	private String sharePicPath = null;
	private int shareType = 4354;
	private String shareContent;
	private String shareTitle = "";
	private String shareTag;
	private int shareTarget = -1;
	private ShareManager shareManager;
	private int pendingShareTarget = -1;
	private boolean shareRewardPending = false;
	private boolean qzoneShared = false;

	/**
	 * Result of shares started through ShareManager. Both outcomes clear the static
	 * ShareManager.shareCallback and reset pendingShareTarget to -1.
	 */
	private ShareManager.ShareCallback shareCallback = new ShareManager.ShareCallback()
	{
		@Override
		public void success() {
			ToastUtils.showToast(context, ChangeLanguageHelper.getString(R.string.share_success));
			ShareManager.shareCallback = null;

			String shareTypeStr = "";
			// Picks the event and the label for trackShare from the pending target; any other
			// target, such as 1006, logs with an empty label.
			switch (pendingShareTarget){
				case 10000:
					TongJi.trackEvent("保存界面/底部分享按钮/分享到微信-成功");
					shareTypeStr = "微信好友";
					break;
				case 10001:
					TongJi.trackEvent("保存界面/底部分享按钮/分享到朋友圈-成功");
					shareTypeStr = "朋友圈";
					break;
				case 1005:
					TongJi.trackEvent("保存界面/底部分享按钮/分享到新浪-成功");
					shareTypeStr = "微博";
					break;
				case 10004:
					TongJi.trackEvent("保存界面/底部分享按钮/分享到qq空间-成功");
					shareTypeStr = "QQ空间";
					break;
			}
			TongJi.godpolicy.trackShare(PuzzleConstant.defaultFontPath,PuzzleConstant.defaultWatermarkPath,shareTypeStr,"保存至本地分享页",context);

			// A pending reward after a qzone share schedules the photo points; the flag is then
			// cleared.
			if(shareRewardPending){
				if(qzoneShared){
					UserIntegralManager.getInstance(context).scheduleSharePhotoIntegral();
				}
				shareRewardPending = false;
			}

			// Video shares grant points 1 s later on the handler and clear waitingShareReturn;
			// photo shares grant points at once unless they went to qzone, which was handled
			// above.
			if(shareMode == MODE_VIDEO){
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						UserIntegralManager.getInstance(context).addIntegral(UserIntegralManager.IncomeActionId.ShareVideoToThirdPart);
						PLog.debugf("saveVideo comeback", new Object[0]);
					}
				},1000);
				waitingShareReturn = false;
			}else if(!qzoneShared){
				UserIntegralManager.getInstance(context).addIntegral(UserIntegralManager.IncomeActionId.SharePhotoToThirdPart);
			}

			pendingShareTarget = -1;
		}

		@Override
		public void fail() {
			ToastUtils.showToast(context, ChangeLanguageHelper.getString(R.string.share_fail));
			ShareManager.shareCallback = null;
			pendingShareTarget = -1;
		}
	};

	/**
	 * Dismisses a login progress dialog that may still be open and closes the page-time statistics
	 * started by the setters.
	 */
	@Override
	public void onClose()
	{
		if(progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		ThirdStatistics.onPageEnd(context,"保存成功后");
	}





	/**
	 * Clickable panel entry with a background, an optional icon button and a label that dims while
	 * pressed.
	 */
	class ItemView extends LinearLayout
	{
		public EffectiveImageButton button;
		public TextView label;
		private boolean showIcon = true;

		public ItemView(Context context, boolean show)
		{
			super(context);
			this.showIcon = show;
			initViews(context);
		}

		/**
		 * 初始化控件
		 */
		private void initViews(Context context)
		{
			setBackgroundResource(R.drawable.savepage_btn_bg);
			setPadding(Utils.scaleSize(40), Utils.scaleSize(20), Utils.scaleSize(40), Utils.scaleSize(20));
			setGravity(Gravity.CENTER);
			setClickable(true);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.scaleSize(42), Utils.scaleSize(42));
			// The icon exists only when showIcon is true; otherwise button stays null, so every
			// use of it checks showIcon first.
			if(showIcon)
			{
				button = new EffectiveImageButton(context);
				addView(button, params);
			}

			LinearLayout.LayoutParams textparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			if(showIcon)
			{
				textparams.leftMargin = Utils.scaleSize(18);
			}
			label = new TextView(context);
			label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			label.setTextColor(0xffffffff);
			addView(label, textparams);


		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				if(showIcon)
				{
					this.button.setAlpha(102);
				}
				// Color.WHITE & 0x66FFFFFF is 0x66FFFFFF, white at 102 of 255 alpha, matching the
				// icon's 40% press alpha.
				label.setTextColor(Color.WHITE & 0x66FFFFFF);
			}
			else if(event.getAction() == MotionEvent.ACTION_UP)
			{
				if(showIcon)
				{
					this.button.setAlpha(255);
				}
				label.setTextColor(Color.WHITE);
			}
			// super handles the event, so the click listener still fires after the press feedback.
			return super.onTouchEvent(event);
		}
	}


}
