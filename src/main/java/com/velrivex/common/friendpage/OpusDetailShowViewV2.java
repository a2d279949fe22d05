/*
 * Builds, entirely in code, the top section of an opus detail screen: an author header with a
 * follow button, a media area that switches between an image pager, a single image, a video player
 * and a GIF, then text, a topic or activity tag, a location row and an action bar with like,
 * comment, share and template buttons. setData fills the views from a PageDataInfo.OpusInfo and
 * picks the media layout from displayMode, the image URL and the shares/collects ratio. Taps start
 * network calls on plain threads, and those threads report back through the handler, whose
 * numbered messages update zanCount, canZan and clickability on the thread that built the view. An
 * Event listener registered during construction tracks follow state, and release() must be the
 * last call because it unregisters that listener and drops the video view.
 */
package com.velrivex.common.friendpage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.communitylib.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.velrivex.common.friendbytag.ShareMorePage;
import com.velrivex.common.friendpage.photoview.ImageBroser;
import com.velrivex.common.linktextview1.ClickSpanBuilder;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.permission.PermissionUtil;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.share.ShareCore;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.MasterImageView;
import com.velrivex.ctrls.TopicContainerView;
import com.velrivex.ctrls.listvideocontrol.ListVideoView;
import com.velrivex.ctrls.wrapheightgallery.WHRect;
import com.velrivex.ctrls.wrapheightgallery.WrapHeightViewPager;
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
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 秀详情页面顶部View
 */
public class OpusDetailShowViewV2 extends RelativeLayout
{
	/** 默认页面的类型 */
	public static final int TYPE_DEFAULT = 100;
	/**从遇见页进入的页面 */
	public static final int TYPE_ENCOUNTER = 101;
	public static final int TYPE_CIRCLE = 102;
	public static final int TYPE_FRIENDS = 103;
	/**
	 * Outer vertical column. Its id is set so likeAnimIcon can align to its bottom, and
	 * setViewPadding removes its 20dp bottom padding.
	 */
	private LinearLayout contentLayout;
	/**
	 * White column that stacks the header row, media area, content, activity, topics, location,
	 * action bar, divider and count row in that order.
	 */
	private LinearLayout innerLayout;
	private LinearLayout headerLayout;
	/** 头像 */
	private MasterImageView avatarView;
	/** 关注按钮*/
	RelativeLayout followLayout;
	/** 头像右边的nameLayout*/
	private LinearLayout nameLayout;
	/** nameLayout下的第一组 : 昵称 性别 等级*/
	private LinearLayout nameRow;
	/** {@link #nameRow}的第1个：用户昵称 */
	private TextView nicknameText;
	/** {@link #nameRow}的第2个：性别 */
	private ImageView genderIcon;
	/** {@link #nameRow}的第3个：等级 */
	private ImageView levelIcon;
	/**
	 * Second row under the nickname row: city text, extra text and the only-me label.
	 */
	private LinearLayout metaLayout;
	/** {@link #metaLayout}的第1个：地区信息*/
	private TextView cityText;
	/** {@link #metaLayout}的第2个：地区后面的附加信息*/
	private TextView extraText;
	/** {@link #metaLayout}的第3个:"只有自己可见" */
	private TextView secretText;
	/**
	 * Stacks the pager, single image, video view, play icon and GIF area in one place; setData
	 * chooses which of them are visible for each opus.
	 */
	private RelativeLayout imageLayout;
	/** 显示图片,多张 */
	public WrapHeightViewPager imagePager;
	/** 单张图片,视频时加载第一帧 */
	private ImageView singleImage;
	public ImageView placeholderImage;
	/** 显示视频,播放按钮 */
	private ImageView playIcon;
	/** gif显示区域 */
	RelativeLayout videoLayout;
	/** 显示gif */
	ImageView videoImage;
	/** 视频播放区域  */
	ListVideoView videoView;
	/** 点赞的动画图片*/
	public ImageView likeAnimIcon;
	/**
	 * Shows the dark icon, the static zan_anim_22 frame or the opus_zan_anim animation, depending
	 * on setData and handler messages 1 and 2.
	 */
	private ImageView zanIcon;
	/**
	 * Bold line under the divider reading zanCount followed by the opus_details_zan string; it is
	 * hidden when the count is zero or less.
	 */
	TextView zanCountText;
	TextView locationText;
	/**
	 * Row shown only when opusInfo.createTime is non-empty; a tap on it goes through openLocation.
	 */
	LinearLayout locationLayout;
	/** 底部的按钮组，第一项"赞" */
	private LinearLayout zanLayout;
	/** 底部的按钮组，第二项"评论" */
	public LinearLayout cmtLayout;
	public ImageView cmtIcon;
	public TextView countText;
	/** 底部的按钮组，第三项"分享" */
	private LinearLayout shareLayout;
	private ImageView shareIcon;
	/** 底部按钮栏中“使用此模板”的按钮 */
	private LinearLayout templateLayout;
	private ImageView templateIcon;
	private TextView templateText;
	private TextView contentText;
	TopicContainerView topicContainer;
	private TextView timeText;
	TextView activityText;
	/** 底部按钮栏 */
	private LinearLayout actionLayout;
	/**
	 * Told of each successful toggle, from the worker thread, with 1 after an add and 0 after a
	 * remove.
	 */
	private OnZanClickListener zanClickListener;
	/**
	 * Loader passed in by setData; shareOpus needs it and does nothing while it is null.
	 */
	ListViewImgLoader imgLoader;
	/**
	 * Receives the parsed comment count from handler message 6.
	 */
	OnRefreshCommentCount refreshCommentListener;
	private int matchParent = LayoutParams.MATCH_PARENT;
	private int wrapContent = LayoutParams.WRAP_CONTENT;
	/**
	 * Target size for tagLine loads; init sets 640 when the screen's short side exceeds 720, and
	 * 440 otherwise.
	 */
	private int imageWidth = 440;
	private ShieldMaskView shieldMask;
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs the view. Worker threads in bindListeners send it numbered messages so that
	 * views, canZan and zanCount are changed on that thread rather than on the network thread.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Message 1 applies an add: it raises the count, shows it and plays the animation list
			// once. canZan becomes false, so the next tap removes.
			if(msg.what == 1) { //点赞
				zanCount++;
				setZanLayoutstate(true);
				// The static frame goes in before the animation list. The drawable is then cast,
				// which needs opus_zan_anim to inflate to an AnimationDrawable. setOneShot keeps
				// the animation on its final frame instead of looping.
				zanIcon.setImageResource(R.drawable.zan_anim_22);
				zanIcon.setImageResource(R.drawable.opus_zan_anim);
				zanAnimation = (AnimationDrawable) zanIcon.getDrawable();
				zanAnimation.setOneShot(true);
				zanAnimation.start();
				canZan = false;
			}else if(msg.what == 2) { //取消赞
				// Message 2 undoes message 1: at a count of 0 or below the count row hides, and
				// canZan becomes true so the next tap adds.
				zanCount--;
				if(zanCount > 0) {
					setZanLayoutstate(true);
				}else {
					setZanLayoutstate(false);
				}
				zanIcon.setImageResource(R.drawable.opus_zan_dark);
				// Pulse about the icon centre: 300 ms up to 1.2x, then one reversed repeat back to
				// 1.0x, 600 ms in total.
				ScaleAnimation scaleanim = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
				scaleanim.setDuration(300);
				scaleanim.setRepeatCount(1);
				scaleanim.setRepeatMode(Animation.REVERSE);
				scaleanim.setInterpolator(new LinearInterpolator());
				zanIcon.startAnimation(scaleanim);
				canZan = true;
			}else if(msg.what == 3) { // 已经点赞
				// Messages 3 and 4 set only canZan, following setData's likeCount of 1 or 0,
				// without touching the count or the icon.
				canZan = false;
			}else if(msg.what == 4) { // 没有点赞
				canZan = true;
			}else if(msg.what == 5) {
				headerLayout.setVisibility(View.GONE);
			}else if(msg.what == 6) {
				// Message 6 follows updateCommentCount; opusInfo.ext must parse as an int here, or
				// parseInt throws on the handler thread.
				if(refreshCommentListener != null) {
					refreshCommentListener.onCountChanged(Integer.parseInt(opusInfo.ext));
				}

			}else if(msg.what == 7) {
				setZanLayoutstate(false);
			}else if(msg.what == 8) {
				Bundle bundle = msg.getData();
				String content = (String) bundle.get("message");
				Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
				IPage page = (IPage)msg.obj;
				CommunityLayout.instance.hidePopup(page);
			}else if(msg.what == 9) {
				Bundle bundle = msg.getData();
				String content = (String) bundle.get("message");
				Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
				IPage page = (IPage)msg.obj;
				CommunityLayout.instance.hidePopup(page);
			}else if(msg.what == 10) { //举报失败
				Toast.makeText(getContext(), "举报失败，请检查网络", Toast.LENGTH_SHORT).show();
				IPage page = (IPage)msg.obj;
				CommunityLayout.instance.hidePopup(page);
			}else if(msg.what == 11) { //不能删除别人的作品
				Toast.makeText(getContext(), "不能删除别人的作品", Toast.LENGTH_SHORT).show();
			}else if(msg.what == 13) { //点赞不成功
				Toast.makeText(getContext(), "点赞失败，请检查网络", Toast.LENGTH_SHORT).show();
			}else if(msg.what == 14) { //请求中，禁止点击
				// Messages 14 and 15 bracket a like request so the button ignores taps while it
				// runs.
				zanLayout.setClickable(false);
			}else if(msg.what == 15) { //恢复可点击
				zanLayout.setClickable(true);
			}
		};
	};
	/**
	 * Opus currently shown. setData replaces it, and the image-load callbacks compare their path
	 * against it so that late results for an earlier opus are dropped.
	 */
	private PageDataInfo.OpusInfo opusInfo;
	/**
	 * Chooses the permission gate for nickname taps and the TongJi ids recorded for share taps.
	 */
	private int pageType = TYPE_DEFAULT;
	/**
	 * Optional hook run before the image browser opens on image taps; it is not called when a tap
	 * opens a video.
	 */
	private View.OnClickListener imageClickListener;
	private Bitmap cachedBitmap;
	private OnSomethingClickListener opusBtnClickListener;
	/**
	 * True means the next tap adds and false means it removes. It is written only by handler
	 * messages on the view's thread and read by the worker thread in the zanLayout listener.
	 */
	private boolean canZan = true;
	/**
	 * Count behind zanCountText, seeded from opusInfo.city in setData and moved by messages 1 and
	 * 2.
	 */
	private int zanCount = 0;
	private int spareCount = 0;
	private PageDataInfo.CmtInfo emptyComment;
	private List<PageDataInfo.CmtInfo> comments = new ArrayList<PageDataInfo.CmtInfo>();
	private AnimationDrawable zanAnimation;
	private int imagePosition = 0;
	/**
	 * Created once by shareOpus and reused; it is shown while the share image loads.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Set by the share button before any share callback can run; shareOpus, shareBitmap and the QQ
	 * callbacks rely on it being set.
	 */
	private ShareCore shareCore;
	private LocationFloatView locationFloatView;
	private View.OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			getParent().requestDisallowInterceptTouchEvent(true);
			return false;
		}
	};

	/**
	 * Each of the three constructors ends in init, so the views, the listeners and the Event
	 * registration exist whichever constructor is used.
	 */
	public OpusDetailShowViewV2(Context context)
	{
		super(context);
		init(context);
	}

	public OpusDetailShowViewV2(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public OpusDetailShowViewV2(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Picks imageWidth from the screen's short side, sets the grey background, seeds comments with
	 * one empty entry, and then builds the views and their listeners.
	 */
	private void init(Context context)
	{
		if(Utils.getShortSide() > 720) {
			imageWidth = 640;
		} else {
			imageWidth = 440;
		}
		setBackgroundColor(0xfff5f5f5);

		emptyComment = new PageDataInfo.CmtInfo();
		comments.add(emptyComment);

		createViews(context);
	}

	/**
	 * Shows zanCount followed by the opus_details_zan string, so a count of 3 reads "3" plus that
	 * string, or hides the row. Callers decide which case applies from the count.
	 */
	private void setZanLayoutstate(boolean showCount) {
		if(showCount) {
			zanCountText.setVisibility(View.VISIBLE);
			zanCountText.setText(zanCount + Utils.formatString(getContext(), R.string.opus_details_zan));
		}else {
			zanCountText.setVisibility(View.GONE);
		}
	}

	/**
	 * Receives the comment count after updateCommentCount changes it, delivered on the handler's
	 * thread.
	 */
	public interface OnRefreshCommentCount {
		void onCountChanged(int currentCount);
	}

	public void setOnZanClickListener(OnZanClickListener listener) {
		zanClickListener = listener;
	}

	/**
	 * Builds the whole tree in code, with contentLayout holding innerLayout and likeAnimIcon
	 * sitting on the root above both. Listeners are wired through bindListeners only after every
	 * view they touch exists.
	 */
	private void createViews(Context context)
	{
		RelativeLayout.LayoutParams baseParams = new RelativeLayout.LayoutParams(matchParent, wrapContent);

		contentLayout = new LinearLayout(context);
		// The id is needed by the ALIGN_BOTTOM rule that places likeAnimIcon.
		contentLayout.setId(cn.garmevio.communitylib.R.id.opusdetailshowview_alayout_id);
		contentLayout.setPadding(0, 0, 0, Utils.scaleDp(20));
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setLayoutParams(baseParams);
		addView(contentLayout);

		baseParams = new RelativeLayout.LayoutParams(matchParent, wrapContent);
		innerLayout = new LinearLayout(context);
		innerLayout.setBackgroundColor(Color.WHITE);
		innerLayout.setOrientation(LinearLayout.VERTICAL);
		innerLayout.setLayoutParams(baseParams);
		contentLayout.addView(innerLayout);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		headerLayout = new LinearLayout(context);
		headerLayout.setOrientation(LinearLayout.HORIZONTAL);
		lp.topMargin = Utils.scaleDp(20);
		lp.bottomMargin =Utils.scaleDp(20);
		headerLayout.setGravity(Gravity.CENTER_VERTICAL);
		headerLayout.setLayoutParams(lp);
		innerLayout.addView(headerLayout);

		//头像
		avatarView = new MasterImageView(context);
		// 71dp avatar with a 28dp left margin and a 16dp right margin.
		lp = new LinearLayout.LayoutParams(Utils.scaleDp(71), Utils.scaleDp(71));
		lp.leftMargin = Utils.scaleDp(28);
		lp.rightMargin = Utils.scaleDp(16);
		avatarView.setFocusable(false);
		headerLayout.addView(avatarView, lp);

		// Zero width with weight 1 lets the name column take whatever space the avatar and the
		// follow button leave.
		lp = new LinearLayout.LayoutParams(0, wrapContent);
		lp.weight = 1;
		nameLayout = new LinearLayout(context);
		nameLayout.setOrientation(LinearLayout.VERTICAL);
		nameLayout.setLayoutParams(lp);
		headerLayout.addView(nameLayout);

		//昵称、性别、等级的布局
		nameRow = new LinearLayout(context);
		// The nickname row and the city row both use zero height with weight 1, so they split the
		// column's height equally.
		lp = new LinearLayout.LayoutParams(wrapContent, 0);
		lp.weight = 1;
		nameRow.setOrientation(LinearLayout.HORIZONTAL);
		nameRow.setLayoutParams(lp);
		nameLayout.addView(nameRow);

		//昵称
		nicknameText = new TextView(context);
		lp = new LinearLayout.LayoutParams(wrapContent, wrapContent);
		nicknameText.setText("");
		lp.rightMargin = Utils.scaleDp(10);
		nicknameText.getPaint().setFakeBoldText(true); //字体加粗
		nicknameText.setTextColor(0xff333333);
		// The maximum width from the dimen, together with one line and an end ellipsis, keeps long
		// nicknames from pushing the follow button.
		nicknameText.setMaxWidth((int) getResources().getDimension(cn.garmevio.communitylib.R.dimen.custom_nickname_width));
		nicknameText.setMaxLines(1);
		nicknameText.setEllipsize(TruncateAt.END);
		nicknameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(cn.garmevio.communitylib.R.dimen.name_size));
		nameRow.addView(nicknameText, lp);

		//性别标记
		genderIcon = new ImageView(context);
		// Hidden until setData, which makes it visible for every opus it applies. The male icon
		// stays when the gender matches neither of the two values setData checks.
		genderIcon.setVisibility(View.GONE);
		lp = new LinearLayout.LayoutParams(wrapContent, wrapContent);
		lp.rightMargin = Utils.scaleDp(10);
		lp.topMargin = Utils.scaleDp(2);
		genderIcon.setImageResource(cn.garmevio.communitylib.R.drawable.user_male_icon);
		lp.gravity = Gravity.CENTER_VERTICAL;
		nameRow.addView(genderIcon, lp);

		//等级
		levelIcon = new ImageView(context);
		levelIcon.setVisibility(View.GONE);
		lp = new LinearLayout.LayoutParams(wrapContent, wrapContent);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.topMargin = Utils.scaleDp(2);
		nameRow.addView(levelIcon, lp);

		//地区等信息的布局
		metaLayout = new LinearLayout(context);
		lp = new LinearLayout.LayoutParams(wrapContent, 0);
		lp.weight = 1;
		lp.topMargin = Utils.scaleDp(6);
		metaLayout.setOrientation(LinearLayout.HORIZONTAL);
		metaLayout.setLayoutParams(lp);
		metaLayout.setGravity(Gravity.CENTER_VERTICAL);
		nameLayout.addView(metaLayout);

		RelativeLayout cityBlock = new RelativeLayout(getContext());
		lp = new LinearLayout.LayoutParams(matchParent, wrapContent);
		lp.rightMargin = Utils.scaleDp(10);
		metaLayout.addView(cityBlock, lp);

		//地区信息
		cityText = new TextView(context);
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
		cityText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
		cityText.setText("");
		cityText.setTextColor(0xFF898989);
		cityBlock.addView(cityText, rp);

		//地区后面的附加信息
		extraText = new TextView(context);
		lp = new LinearLayout.LayoutParams(wrapContent, wrapContent);
		lp.rightMargin = Utils.scaleDp(18);
		extraText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
		extraText.setText("");
		extraText.setTextColor(0xFF898989);
		metaLayout.addView(extraText, lp);

		//仅自己可见
		secretText = new TextView(context);
		secretText.setText(cn.garmevio.communitylib.R.string.secret_only_me);
		secretText.setTextColor(0xFF898989);
		secretText.setVisibility(View.GONE);
		secretText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);

		Drawable drawable = context.getResources().getDrawable(cn.garmevio.communitylib.R.drawable.opus_mysecret_icon);
		// Bounds are set from the drawable's minimum size because setCompoundDrawables draws with
		// whatever bounds the drawable already has.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		secretText.setCompoundDrawables(drawable, null, null, null);
		secretText.setCompoundDrawablePadding(Utils.scaleDp(4));
		lp = new LinearLayout.LayoutParams(wrapContent, wrapContent);
		metaLayout.addView(secretText, lp);

		//关注
		followLayout = new RelativeLayout(context);
		lp = new LinearLayout.LayoutParams(Utils.scaleDp(102), wrapContent);
		lp.rightMargin = Utils.scaleDp(28);
		followLayout.setBackgroundResource(cn.garmevio.communitylib.R.drawable.care_btn_bgk);
		Utils.applyThemeBackground(followLayout);
		followLayout.setOnTouchListener(Utils.createPressAlphaTouchListener());
		headerLayout.addView(followLayout, lp);

		TextView care = new TextView(context);
		care.setText("关注");
		care.setTextColor(0xFF96A8D0);
		// A non-zero theme colour overrides the default text colour.
		if(Utils.getThemeColor() != 0) {
			care.setTextColor(Utils.getThemeColor());
		}
		care.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		care.getPaint().setFakeBoldText(true); //字体加粗
		rp = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
		rp.addRule(RelativeLayout.CENTER_IN_PARENT);
		followLayout.addView(care, rp);

		imageLayout = new RelativeLayout(context);
		lp = new LinearLayout.LayoutParams(matchParent, wrapContent);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		imageLayout.setId(cn.garmevio.communitylib.R.id.opusdetailshowview_imglayout_id);
		imageLayout.setLayoutParams(lp);
		innerLayout.addView(imageLayout);

		//viewpage图片预览
		imagePager = new WrapHeightViewPager(context);
		imagePager.setId(cn.garmevio.communitylib.R.id.opusdetailshowview_ish_id);
		rp = new RelativeLayout.LayoutParams(matchParent, wrapContent);
		imageLayout.addView(imagePager, rp);

		singleImage = new ImageView(context);
		singleImage.setId(cn.garmevio.communitylib.R.id.opusdetailshowview_imagecontent_id);
		// Starts square, as tall as the screen's short side; setData and layoutImage later replace
		// these params.
		rp = new RelativeLayout.LayoutParams(matchParent, Utils.getShortSide());
		singleImage.setVisibility(View.GONE);
		singleImage.setFocusable(false);
		singleImage.setScaleType(ScaleType.FIT_CENTER);
		rp.addRule(RelativeLayout.CENTER_IN_PARENT);
		imageLayout.addView(singleImage, rp);

		// Starts with the same square size as singleImage; in video mode layoutImage gives both
		// views the same params.
		videoView = new ListVideoView(context);
		videoView.setVisibility(View.GONE);
		rp = new RelativeLayout.LayoutParams(matchParent, Utils.getShortSide());
		imageLayout.addView(videoView, rp);

		playIcon = new ImageView(context);
		rp = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
		playIcon.setVisibility(View.GONE);
		playIcon.setScaleType(ScaleType.FIT_CENTER);
		playIcon.setImageResource(cn.garmevio.communitylib.R.drawable.preview_video_icon);
		rp.addRule(RelativeLayout.CENTER_IN_PARENT);
		imageLayout.addView(playIcon, rp);

		//gif背景
		videoLayout = new RelativeLayout(context);
		videoLayout.setVisibility(View.GONE);
		rp = new RelativeLayout.LayoutParams(matchParent, Utils.scaleDp(362));
		imageLayout.addView(videoLayout, rp);

		//gif图
		videoImage = new ImageView(context);
		videoImage.setScaleType(ScaleType.FIT_XY);
		rp = new RelativeLayout.LayoutParams(wrapContent, matchParent);
		rp.addRule(RelativeLayout.CENTER_IN_PARENT);
		videoLayout.addView(videoImage,rp);

		locationFloatView=new LocationFloatView(getContext());

		contentText = new TextView(context);
		lp = new LinearLayout.LayoutParams(matchParent, wrapContent);
		contentText.setText("");
		contentText.setLineSpacing(Utils.scaleDp(10), 1);
		lp.leftMargin = Utils.scaleDp(26);
		lp.rightMargin = Utils.scaleDp(26);
		lp.topMargin = Utils.scaleDp(25);
		contentText.setTextColor(Color.BLACK);
		contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		// Clickable so the plain listener below can record a stat; setData also hands this view to
		// ClickSpanBuilder for links.
		contentText.setClickable(true);
		contentText.setFocusable(true);
		contentText.setFocusableInTouchMode(true);
		innerLayout.addView(contentText, lp);

		activityText = new TextView(getContext());
		activityText.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 13);

		activityText = new TextView(context);
		activityText.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 13);
		activityText.setVisibility(GONE);
		activityText.setGravity(Gravity.CENTER);
		lp = new LinearLayout.LayoutParams(wrapContent, wrapContent);
		lp.leftMargin = Utils.scaleDp(28);
		lp.bottomMargin = Utils.scaleDp(8);
		lp.topMargin = Utils.scaleDp(30);
		activityText.setTextColor(0xFF999999);
		innerLayout.addView(activityText, lp);

		Drawable activityDrawable = context.getResources().getDrawable(cn.garmevio.communitylib.R.drawable.opus_active_icon);
		activityDrawable.setBounds(0, 0, activityDrawable.getMinimumWidth(), activityDrawable.getMinimumHeight());
		activityText.setCompoundDrawables(activityDrawable, null, null, null);
		activityText.setCompoundDrawablePadding(Utils.scaleDp(10));

		topicContainer = new TopicContainerView(getContext());
		topicContainer.setVisibility(View.GONE);
		lp = new LinearLayout.LayoutParams(matchParent, wrapContent);
		lp.topMargin = Utils.scaleDp(21);
		lp.bottomMargin = Utils.scaleDp(8);
		innerLayout.addView(topicContainer, lp);

		// 位置信息
		locationLayout = new LinearLayout(context);
		locationLayout.setVisibility(View.GONE);
		locationLayout.setOrientation(LinearLayout.HORIZONTAL);
		lp = new LinearLayout.LayoutParams(wrapContent, wrapContent);
		lp.topMargin = Utils.scaleDp(12);
		lp.leftMargin = Utils.scaleDp(28);
		innerLayout.addView(locationLayout, lp);

		ImageView locationImg = new ImageView(context);
		locationImg.setImageResource(cn.garmevio.communitylib.R.drawable.opus_location_icon_new);
		lp = new LinearLayout.LayoutParams(wrapContent, wrapContent);
		locationLayout.addView(locationImg, lp);

		locationText = new TextView(context);
		lp = new LinearLayout.LayoutParams(wrapContent, wrapContent);
		locationText.setMaxWidth(Utils.scaleDp(430));
		locationText.setBackgroundResource(cn.garmevio.communitylib.R.drawable.opus_location_bgk);
		locationText.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 11);
		locationText.setText("");
		locationText.setGravity(Gravity.CENTER_VERTICAL);
		locationText.setPadding(Utils.scaleDp(16), 0, Utils.scaleDp(16), 0);
		locationText.setTextColor(0xFF737373);
		locationText.setSingleLine();
		locationText.setEllipsize(TruncateAt.END);
		locationLayout.addView(locationText, lp);

		// Action bar. setData lowers its top margin from 20dp to 13dp when there is no activity,
		// no status and no topic.
		actionLayout = new LinearLayout(context);
		actionLayout.setGravity(Gravity.CENTER_VERTICAL);
		actionLayout.setOrientation(LinearLayout.HORIZONTAL);
		lp = new LinearLayout.LayoutParams(matchParent, wrapContent);
		lp.setMargins(Utils.scaleDp(9), Utils.scaleDp(20), 0, 0);
		innerLayout.addView(actionLayout, lp);

		zanLayout = new LinearLayout(context);
		lp = new LinearLayout.LayoutParams(wrapContent, wrapContent);
		lp.rightMargin = Utils.scaleDp(31);
		lp.gravity = Gravity.CENTER;
		zanLayout.setOrientation(LinearLayout.HORIZONTAL);
		zanLayout.setLayoutParams(lp);
		actionLayout.addView(zanLayout);

		zanIcon = new ImageView(context);
		zanIcon.setImageResource(cn.garmevio.communitylib.R.drawable.opus_zan_dark);
		lp = new LinearLayout.LayoutParams(wrapContent, wrapContent);
		lp.rightMargin = Utils.scaleDp(2);
		zanLayout.addView(zanIcon, lp);

		cmtLayout = new LinearLayout(context);

		lp = new LinearLayout.LayoutParams(wrapContent, wrapContent);
		lp.rightMargin = Utils.scaleDp(37);
		lp.gravity = Gravity.CENTER;
		cmtLayout.setGravity(Gravity.CENTER);
		cmtLayout.setOrientation(LinearLayout.HORIZONTAL);
		cmtLayout.setLayoutParams(lp);
		actionLayout.addView(cmtLayout);
		//评论
		cmtIcon = new ImageView(context);
		lp = new LinearLayout.LayoutParams(wrapContent, wrapContent);
		lp.rightMargin = Utils.scaleDp(2);
		lp.gravity = Gravity.CENTER;
		cmtIcon.setImageResource(cn.garmevio.communitylib.R.drawable.opus_cmtlist_selector);
		cmtLayout.addView(cmtIcon, lp);

		//操作栏图标分享
		shareLayout = new LinearLayout(context);

		lp = new LinearLayout.LayoutParams(wrapContent, wrapContent);
		lp.rightMargin = Utils.scaleDp(38);
		lp.gravity = Gravity.CENTER;
		shareLayout.setGravity(Gravity.CENTER);
		shareLayout.setOrientation(LinearLayout.HORIZONTAL);
		shareLayout.setLayoutParams(lp);
		actionLayout.addView(shareLayout);

		shareIcon = new ImageView(context);

		lp = new LinearLayout.LayoutParams(wrapContent, wrapContent);
		lp.rightMargin = Utils.scaleDp(12);
		lp.gravity = Gravity.CENTER;
		shareIcon.setImageResource(cn.garmevio.communitylib.R.drawable.opus_share_icon_selector);
		shareLayout.addView(shareIcon, lp);

		//空的占位符
		LinearLayout emptyLayout = new LinearLayout(context);
		lp = new LinearLayout.LayoutParams(0, matchParent);
		lp.weight = 1;
		actionLayout.addView(emptyLayout, lp);

		// Template button, shown only when opusInfo.videoUrl is non-empty.
		templateLayout = new LinearLayout(context);
		lp = new LinearLayout.LayoutParams(wrapContent, wrapContent);
		lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		lp.rightMargin = Utils.scaleDp(18);
		templateLayout.setOrientation(LinearLayout.HORIZONTAL);
		templateLayout.setGravity(Gravity.CENTER);
		templateLayout.setVisibility(View.GONE);
		templateLayout.setBackgroundResource(cn.garmevio.communitylib.R.drawable.opus_template_bg_selector);
		actionLayout.addView(templateLayout, lp);
		//模版图标
		templateIcon = new ImageView(context);
		lp = new LinearLayout.LayoutParams(wrapContent, wrapContent);
		lp.rightMargin = Utils.scaleDp(6);
		templateIcon.setImageResource(cn.garmevio.communitylib.R.drawable.opus_template_icon_selector);
		templateLayout.addView(templateIcon, lp);
		//使用此模版的文字
		templateText = new TextView(context);
		lp = new LinearLayout.LayoutParams(wrapContent, wrapContent);
		templateText.setTextColor(0xFFF5808E);
		templateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		templateText.getPaint().setFakeBoldText(true);  //设置字体的样式为粗体;
		templateText.setText(Utils.formatString(context, R.string.opus_template_text));
		templateLayout.addView(templateText, lp);

		ImageView line = new ImageView(context);
		line.setBackgroundColor(0xfff0f0f0);
		lp = new LinearLayout.LayoutParams(matchParent, 1);
		lp.leftMargin = Utils.scaleDp(22);
		lp.rightMargin = Utils.scaleDp(22);
		lp.topMargin = Utils.scaleDp(13);
		innerLayout.addView(line, lp);

		zanCountText = new TextView(context);
		lp = new LinearLayout.LayoutParams(wrapContent, wrapContent);
		lp.topMargin = Utils.scaleDp(21);
		lp.leftMargin = Utils.scaleDp(28);
		lp.bottomMargin = Utils.scaleDp(10);
		zanCountText.setTextColor(Color.BLACK);
		zanCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		zanCountText.setVisibility(View.GONE);
		zanCountText.getPaint().setFakeBoldText(true); //字体加粗
		innerLayout.addView(zanCountText, lp);

		// Listeners are bound only after all the views above exist, since bindListeners attaches
		// to them.
		bindListeners(context);

		likeAnimIcon = new ImageView(context);
		rp = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
		rp.leftMargin = Utils.scaleDp(10);
		rp.bottomMargin = Utils.scaleDp(10);
		// Aligned with contentLayout's bottom, so the icon starts 10dp above the section's bottom
		// edge before playLikeAnimation lifts it.
		rp.addRule(RelativeLayout.ALIGN_BOTTOM, contentLayout.getId());
		likeAnimIcon.setVisibility(GONE);
		likeAnimIcon.setImageResource(R.drawable.opus_like_animation_icon);
		addView(likeAnimIcon, rp);
	}

	private float portraitScale(Rect bounds) {
		float result;
		if(bounds == null)
		{
			result = 0;
		}
		else
		{
			int screenWidth = Utils.getShortSide();
			int width = bounds.width();
			int height = bounds.height();
			if(width < height)
			{
				result = screenWidth;
			}
			else
			{
				result = (float)screenWidth * height / width;
			}
		}
		return result;
	}

	private float landscapeScale(Rect bounds) {
		float result;
		if(bounds == null)
		{
			result = 0;
		}
		else
		{
			int screenWidth = Utils.getShortSide();
			int width = bounds.width();
			int height = bounds.height();
			if(width > height)
			{
				result = screenWidth;
			}
			else
			{
				result = (float)screenWidth * width / height;
			}
		}
		return result;
	}

	/**
	 * Asks for the LOCATION permission on each tap. When it is granted, the method records two
	 * stats and opens the map with location, circleName, createTime and updateTime; a denial does
	 * nothing.
	 */
	private void openLocation() {
		PermissionUtil.requestPermission(getContext(), Permission.LOCATION, new PermissionListener() {
			@Override
			public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
				TongJi.trackEventById(R.integer.秀详情_点击地理位置);
				CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击地理位置,R.string.页面_秀_秀详情页面);
				Utils.openMap(opusInfo.location, opusInfo.circleName, opusInfo.createTime, opusInfo.updateTime);
			}

			@Override
			public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {

			}
		});
	}

	/**
	 * 将控件的监听器同一写在这里
	 */
	private void bindListeners(final Context context)
	{
		// Registered once per construction; release() removes it, and until then the listener
		// keeps reacting to follow events.
		Event.addListener(eventListener);

		// Needs the permission check to pass, an outside callback to exist and an opus to be set;
		// it then passes opusInfo.videoUrl to outsideCallback.onError.
		templateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ViewOnClickAction.checkPermission(R.integer.遇见页_用户秀_点击发布人的头像) && CommunityLayout.instance.outsideCallback != null && opusInfo != null) {
					if(CommunityLayout.instance.outsideCallback != null) {
						CommunityLayout.instance.outsideCallback.onError(opusInfo.videoUrl);
					}
				}
			}
		});

		// Tapping the player hands musicUrl and tagLine to Utils.openVideo rather than playing
		// inline.
		videoView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v)
			{
				Utils.openVideo(opusInfo.musicUrl, opusInfo.tagLine);
			}
		});

		// The follow request runs on a new thread, and only a null result is handled here. The
		// button itself changes only when EventListener receives ADD_FOLLOW.
		followLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if( ViewOnClickAction.checkPermission(R.integer.被别人访问的主页_关注) )
				{
					new Thread(new Runnable() {
						@Override
						public void run() {
							if(ReqData.followUser(Configure.getUid(), opusInfo.userId) == null)
							{
								// The tip is posted to the handler's thread because dialogs must
								// not be shown from the worker thread.
								handler.post(new Runnable() {
									@Override
									public void run() {
										DialogUtils.showTipsDuration(getContext(),"网络不给力，请稍后再试",0);
									}
								});
							}
						}
					}).start();
				}
			}
		});

		topicContainer.setOnItemClickListener(new TopicContainerView.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击话题标签,R.string.页面_秀_秀详情页面);
			}
		});

		// opusInfo.summary must parse as an int; the result becomes the argument of the page's
		// getActivityID call.
		activityText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				TongJi.trackEventById(R.integer.秀详情_点击活动标签);
				CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击活动标签,R.string.页面_秀_秀详情页面);
				IPage page = PageLoader.createPage(1280336, getContext());
				page.callMethod("getActivityID", Integer.parseInt(opusInfo.summary));
				CommunityLayout.instance.showPopupAnimated(page, true);
			}
		});

		// GIF taps open the browser at the first image.
		videoLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TongJi.trackEventById(R.integer.秀详情_点击图片_视频);
				showImageBrowser(opusInfo.images, 0);
			}
		});

		// Page taps pass the tapped index, so the browser opens on the same picture.
		imagePager.setOnPageClickListener(new WrapHeightViewPager.OnPageClickListener() {
			@Override
			public void onPageClick(int position) {
				TongJi.trackEventById(R.integer.秀详情_点击图片_视频);
				showImageBrowser(opusInfo.images, position);
			}
		});
		// Plain clicks need an opus with images; they run imageClickListener first and then open
		// the browser at imagePosition.
		imagePager.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if( opusInfo!=null&&opusInfo.images != null ) {
					TongJi.trackEventById(R.integer.秀详情_点击图片_视频);
					if (imageClickListener != null) {
						imageClickListener.onClick(v);
					}
					showImageBrowser(opusInfo.images, imagePosition);
				}
			}
		});

		singleImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v)
			{
				if( opusInfo!=null&&opusInfo.images != null ) {
					TongJi.trackEventById(R.integer.秀详情_点击图片_视频);
					CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击秀图片_视频,R.string.页面_秀_秀详情页面);
					// displayMode "2" means setData took the video branch, so a tap opens the
					// video instead of the browser.
					if ("2".equals(opusInfo.displayMode)) {
						Utils.openVideo(opusInfo.musicUrl, opusInfo.tagLine);
					} else {
						if (imageClickListener != null) {
							imageClickListener.onClick(v);
						}
						int[] startPoints = new int[2];
						singleImage.getLocationOnScreen(startPoints);
						int left = startPoints[0];
						int top = startPoints[1] - Utils.getStatusBarHeight(context);
						int right = left + singleImage.getWidth();
						int bottom = top + singleImage.getHeight();
						showImageBrowser(opusInfo.images, imagePosition);
					}
				}
			}
		});

		locationLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openLocation();
			}
		});

		contentText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击秀文本内容,R.string.页面_秀_秀详情页面);
			}
		});

		nicknameText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				boolean onClick = false;
				// TYPE_ENCOUNTER and the remaining types check different permission ids, while
				// TYPE_FRIENDS skips the check. The profile page is shown before setData is called
				// on it, and without an opus it receives no user id.
				if(pageType == TYPE_ENCOUNTER)
				{
					onClick = ViewOnClickAction.checkPermission(R.integer.遇见页_用户秀_点击发布人的头像);
				}
				else if(pageType == TYPE_FRIENDS)
				{
					onClick = true;
				}
				else
				{
					onClick = ViewOnClickAction.checkPermission(R.integer.好朋友_详情页_点击发布人的头像);
				}
				if(onClick)
				{
					CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击发布用户头像_昵称,R.string.页面_秀_秀详情页面);
					IPage page = PageLoader.createPage(1280175, getContext());
					CommunityLayout.instance.showPopupWithAnimId(page, 1);
					if(opusInfo != null)
						page.callMethod("setData", opusInfo.userId);
				}
			}

		});

		zanLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Builds an empty article object on the main thread and disables the button before
				// the thread starts; the thread then reads canZan to choose between add and
				// remove.
				if( ViewOnClickAction.checkPermission(R.integer.秀详情_点赞) && opusInfo != null)
				{
					CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点赞,R.string.页面_秀_秀详情页面);
					final PageDataInfo.OpusArticleInfo articleInfo = new PageDataInfo.OpusArticleInfo();
					articleInfo.commentsInfo = new PageDataInfo.OpusWorksCmtInfo();
					articleInfo.stats = new PageDataInfo.StatsInfo();
					articleInfo.actions = new PageDataInfo.ActionsInfo();
					zanLayout.setClickable(false);
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The tap already disabled the button on the main thread, so a second
							// tap cannot start a parallel request while canZan still holds its old
							// value. Message 14 keeps it disabled until 15.
							handler.sendEmptyMessage(14);
							if (canZan) {
								// Add path. Message 1 changes the UI before the request is sent,
								// and message 15 re-enables the button after the reply. A null
								// reply or a non-zero errorCode shows a toast, using
								// message.requestId when there is a reply, and message 2 rolls
								// back the count and canZan. These messages queue in order, so the
								// rollback always runs after the change it undoes.
								handler.sendEmptyMessage(1);
								final PageDataInfo.ResultMessage message = ReqData.fetchArticleState(Configure.getUid(), opusInfo.opusId);
								handler.sendEmptyMessage(15);
								if (message == null || message.errorCode != 0) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											if (message == null) {
												Toast.makeText(getContext(), "当前网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
											} else {
												Toast.makeText(getContext(), message.requestId, Toast.LENGTH_SHORT).show();
											}
										}
									});
									handler.sendEmptyMessage(2);

								} else {
									// On success, the listener and Event.dispatch run on this
									// worker thread rather than the view's thread. The event
									// carries opusId, opusInfo.city parsed as an int, ext,
									// likeCount and comments.
									if(zanClickListener != null) {
										zanClickListener.onZanChanged(opusInfo, 1);
									}
									articleInfo.articleTitle = opusInfo.opusId;
									articleInfo.stats.count = Integer.parseInt(opusInfo.city);
									articleInfo.stats.statsLabel = opusInfo.ext;
									articleInfo.actions.likeAction = opusInfo.likeCount;
									articleInfo.commentsInfo.comments = opusInfo.comments;
									Event.dispatch(EventId.REFRESH_AFTER_LIKE, articleInfo);
								}
							} else {
								// Remove path mirrors the add path: message 2 first, then
								// removeArticle, then message 1 to restore the state on failure.
								// On success the listener receives 0.
								handler.sendEmptyMessage(2);
								final PageDataInfo.ResultMessage message = ReqData.removeArticle(Configure.getUid(), opusInfo.opusId);
								handler.sendEmptyMessage(15);
								if (message == null || message.errorCode != 0) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											if (message == null) {
												Toast.makeText(getContext(), "当前网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
											} else {
												Toast.makeText(getContext(), message.requestId, Toast.LENGTH_SHORT).show();
											}
										}
									});
									handler.sendEmptyMessage(1);

								} else {
									if(zanClickListener != null) {
										zanClickListener.onZanChanged(opusInfo, 0);
									}
									articleInfo.articleTitle = opusInfo.opusId;
									articleInfo.stats.count = Integer.parseInt(opusInfo.city);
									articleInfo.stats.statsLabel = opusInfo.ext;
									articleInfo.actions.likeAction = opusInfo.likeCount;
									articleInfo.commentsInfo.comments = opusInfo.comments;
									Event.dispatch(EventId.REFRESH_AFTER_LIKE, articleInfo);
								}
							}
						}
					}).start();
				}
			}
		});

		avatarView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Uses the friends-detail permission id whatever pageType is, then opens the same
				// profile page as a nickname tap.
				if( ViewOnClickAction.checkPermission(R.integer.好朋友_详情页_点击发布人的头像) )
				{
					CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击发布用户头像_昵称,R.string.页面_秀_秀详情页面);
					IPage page = PageLoader.createPage(1280175, getContext());
					CommunityLayout.instance.showPopupWithAnimId(page, 1);
					if(opusInfo != null)
						page.callMethod("setData", opusInfo.userId);
				}
			}
		});

		shareLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// With no opus the tap does nothing. Otherwise it sets the shared ShareCore's
				// source to 7 and opens the share page. WeChat friend, friend circle and Weibo go
				// through shareOpus with targets 1, 2 and 3, which first load the share image.
				// Qzone and QQ go straight to shareCore with the text fields and the image URL.
				if(opusInfo == null) {
					return;
				}

				shareCore = ShareCore.getInstance(getContext());
				shareCore.setShareSource(7);
				IPage page = PageLoader.createPage(1280187, getContext());
				page.callMethod("setInfo", opusInfo.shareInfo);
				CommunityLayout.instance.showPopupWith(page, false, false);
				page.callMethod("ToShareAndBack", new ShareMorePage.ShareToListener() {
					@Override
					public void shareToWeixinFriend() {
						// pageType only selects which TongJi id is recorded; the share itself is
						// the same for every type.
						if(pageType == TYPE_ENCOUNTER)
							TongJi.trackEventById(R.integer.遇见页_用户秀_点分享_微信好友);
						else
							TongJi.trackEventById(R.integer.好朋友_详情页_点分享_微信好友);
						shareOpus(opusInfo.shareInfo.shareImage, 1);
					}

					@Override
					public void shareToWeibo() {
						if(pageType == TYPE_ENCOUNTER)
							TongJi.trackEventById(R.integer.遇见页_用户秀_点分享_微博);
						else
							TongJi.trackEventById(R.integer.好朋友_详情页_点分享_微博);
						shareOpus(opusInfo.shareInfo.shareImage, 3);
					}

					@Override
					public void shareToQzone() {
						if(pageType == TYPE_ENCOUNTER)
							TongJi.trackEventById(R.integer.遇见页_用户秀_点分享_qq空间);
						else
							TongJi.trackEventById(R.integer.好朋友_详情页_点分享_qq空间);
						shareCore.shareToQzone(opusInfo.shareInfo.shareDesc, opusInfo.shareInfo.shareTitle, opusInfo.shareInfo.shareImage, opusInfo.shareInfo.shareUrl);
					}

					@Override
					public void shareToQqFriend() {
						if(pageType == TYPE_ENCOUNTER)
							TongJi.trackEventById(R.integer.遇见页_用户秀_点分享_qq好友);
						else
							TongJi.trackEventById(R.integer.好朋友_详情页_点分享_qq好友);
						shareCore.shareWebpageToQQ(opusInfo.shareInfo.shareDesc, opusInfo.shareInfo.shareTitle, opusInfo.shareInfo.shareImage, opusInfo.shareInfo.shareUrl);
					}

					@Override
					public void shareToFriendCircle() {
						if(pageType == TYPE_ENCOUNTER)
							TongJi.trackEventById(R.integer.遇见页_用户秀_点分享_微信朋友圈);
						else
							TongJi.trackEventById(R.integer.好朋友_详情页_点分享_微信朋友圈);
						shareOpus(opusInfo.shareInfo.shareImage, 2);
					}

					@Override
					public void onDismiss() {

					}
				});
			}
		});
	}

	EventListener eventListener = new EventListener();
	/**
	 * Keeps the follow button in step with follow events dispatched through Event.
	 */
	private class EventListener implements Event.OnEventListener {

		@Override
		public void onEvent(EventId eventId, Object[] params) {
			// No params are read for ADD_FOLLOW, so any such event shows the tip and hides the
			// button.
			if(eventId == EventId.ADD_FOLLOW) {
				DialogUtils.showTipsDuration(getContext(), "已关注", 0);

				AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
				animation.setDuration(500);
				// fillAfter keeps the button at alpha 0 after the fade, so it stays invisible
				// while still taking its space. Disabling it stops taps on the hidden button.
				animation.setFillAfter(true);
				followLayout.startAnimation(animation);
				followLayout.setEnabled(false);
			} else if(eventId == EventId.CANCEL_FOLLOW) {
				String oldId = (String) params[0];
				// params[1] is compared with the shown author, and only a match restores the
				// button. clearAnimation drops the kept alpha 0; without it, setVisibility alone
				// would leave the button invisible.
				String curId = (String) params[1];
				if(opusInfo != null && curId.equals(opusInfo.userId)) {
					followLayout.clearAnimation();
					followLayout.setEnabled(true);
					followLayout.setVisibility(VISIBLE);
				}
			}
		}
	}

	/**
	 * Each entry pairs the URL with "_m165" appended and the plain URL, so "a.jpg" gives
	 * {"a.jpg_m165", "a.jpg"}. imagePosition is an index into images, and a null array throws
	 * before the browser opens.
	 */
	private void showImageBrowser(String[]	images,int imagePosition)
	{
		ImageBroser page = new ImageBroser(getContext());
		
		ArrayList ls = new ArrayList();
		for(int i=0;i<images.length;i++) {
			String[] ob=new String[]{images[i]+"_m165",images[i]};
			ls.add(ob);
		}
		page.setImages(ls , imagePosition);
		CommunityLayout.instance.showPopupWithAnimType(page, 5 , false);
	}

	/**
	 * 设置秀详情的数据
	 */
	public void setData(PageDataInfo.OpusInfo opusInfo, ListViewImgLoader imgLoader) {
		// The like icon is reset even when a null opus or the current opus is passed, and then
		// such calls stop; equals decides sameness.
		likeAnimIcon.clearAnimation();
		likeAnimIcon.setVisibility(View.GONE);
		if(opusInfo == null || opusInfo.equals(this.opusInfo))
			return;
		this.imgLoader = imgLoader;
		this.opusInfo = opusInfo;
		// null or the text "null" becomes "0" for city, ext and remark, because city and ext are
		// parsed as ints below and in the like and comment paths. Any other non-numeric value
		// still makes parseInt throw.
		if("null".equals(opusInfo.city) || opusInfo.city == null) {
			opusInfo.city = "0";
		}
		if("null".equals(opusInfo.ext) || opusInfo.ext == null) {
			opusInfo.ext = "0";
		}
		if("null".equals(opusInfo.remark) || opusInfo.remark == null) {
			opusInfo.remark = "0";
		}

		if(!TextUtils.isEmpty(opusInfo.city)) {
			zanCount = Integer.parseInt(opusInfo.city);
		}
		// likeCount 1 shows the static frame and queues message 3, so the next tap removes; 0
		// shows the dark icon and queues message 4, so the next tap adds. Other values leave the
		// icon and canZan unchanged, and canZan changes only when the queued message runs.
		if(opusInfo.likeCount == 1) {
			zanIcon.setImageResource(R.drawable.zan_anim_22);
			handler.sendEmptyMessage(3);
		}else if(opusInfo.likeCount == 0){
			zanIcon.setImageResource(R.drawable.opus_zan_dark);
			handler.sendEmptyMessage(4);
		}

		if(opusInfo.author != null && "男".equals(opusInfo.author.gender)) {
			genderIcon.setImageResource(R.drawable.user_male_icon);
		}else if(opusInfo.author != null && "女".equals(opusInfo.author.gender)){
			genderIcon.setImageResource(R.drawable.user_female_icon);
		}
		genderIcon.setVisibility(VISIBLE);

		if(!TextUtils.isEmpty(opusInfo.videoUrl)) {
			templateLayout.setVisibility(VISIBLE);
		}else {
			templateLayout.setVisibility(View.GONE);
		}

		// author.level must be a numeric string; its drawable id comes from
		// BitmapUtil.getLevelDrawableId.
		if(opusInfo.author != null && !TextUtils.isEmpty(opusInfo.author.level)) {
			int level = Integer.parseInt(opusInfo.author.level);
			levelIcon.setImageResource(BitmapUtil.getLevelDrawableId(level));
		}

		if(!TextUtils.isEmpty(opusInfo.actionType)) {
			// The follow button shows only for actionType "none" or "fans" on someone else's opus.
			// An empty actionType leaves the button as it was, and userId must be non-null here.
			boolean isShow = (opusInfo.actionType.equals("none") || opusInfo.actionType.equals("fans")) && !opusInfo.userId.equals(Configure.getUid());
			if(isShow) {
				followLayout.setVisibility(VISIBLE);
			}else {
				followLayout.setVisibility(View.GONE);
			}
		}
		
		if("1".equals(opusInfo.layout))
		{
			secretText.setVisibility(VISIBLE);
		}
		else
		{
			secretText.setVisibility(GONE);
		}

		nicknameText.setText(opusInfo.content);
		
		// The nickname row shows content and cityText shows subtitle. extraText shows lang only
		// when viewCount is not 1 and lang is neither empty, null nor "null".
		if (opusInfo.viewCount == 1 || "null".equals(opusInfo.lang) || opusInfo.lang == null || "".equals(opusInfo.lang)) {
			cityText.setText(opusInfo.subtitle);
			extraText.setVisibility(View.GONE);
			extraText.setText("");
		} else {
			cityText.setText(opusInfo.subtitle);
			extraText.setVisibility(VISIBLE);
			extraText.setText(opusInfo.lang);
		}

		/* 话题集合 */
		if(opusInfo.topics != null && opusInfo.topics.size() > 0) {
			// Topics show unless there is an activity: the activity block runs second and hides
			// the container again, so an opus with both ends with only activityText visible.
			topicContainer.setVisibility(View.VISIBLE);
			topicContainer.setData(opusInfo.topics);
			activityText.setVisibility(GONE);
		}

		/* 活动 */
		if(opusInfo.activity != null && opusInfo.activity.length() > 0) {
			topicContainer.setVisibility(GONE);
			activityText.setText(""+ opusInfo.activity);
			activityText.setVisibility(VISIBLE);
		}
		
		boolean actionBarHide = TextUtils.isEmpty(opusInfo.activity) && 
				TextUtils.isEmpty(opusInfo.status) && 
				(opusInfo.topics == null || opusInfo.topics.size() == 0);
		// Only the case with no activity, no status and no topics tightens the action bar's top
		// margin to 13dp.
		if (actionBarHide) {
			LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) actionLayout.getLayoutParams();
			lp1.topMargin = Utils.scaleDp(13);
			actionLayout.setLayoutParams(lp1);
		}

		// Reads opusInfo.city directly, the value that seeded zanCount, so this text matches
		// setZanLayoutstate's format; "0" or a negative value hides the row.
		if(Integer.parseInt(opusInfo.city) > 0){
			zanCountText.setText(opusInfo.city + Utils.formatString(getContext(), R.string.opus_details_zan));
			zanCountText.setVisibility(VISIBLE);
		}else
		{
			zanCountText.setVisibility(GONE);
		}

		if(opusInfo.author != null && opusInfo.author.isMaster == 1) {
			avatarView.setMasterIconVisible(true);
		}else {
			avatarView.setMasterIconVisible(false);
		}

		// Cleared first so the previous opus's avatar doesn't show while the new one loads. The
		// callback checks the path against the current cover, ignores late results for an earlier
		// opus, and cuts the bitmap to a circle.
		avatarView.setImageBitmap(null);
		imgLoader.loadImage(avatarView.getHashCode(), opusInfo.cover, Utils.scaleDp(76), new DnImg.OnDnImgListener() {
			@Override
			public void onProgress(String path, int current, int total) {

			}

			@Override
			public void onLoaded(String path, String cachePath, Bitmap bitmap) {
				if(bitmap != null && path.equals(OpusDetailShowViewV2.this.opusInfo.cover)) {
					bitmap = BitmapUtil.toCircle(bitmap);
					avatarView.setImageBitmap(bitmap);
				}
			}
		});

		if (!TextUtils.isEmpty(opusInfo.status))
		{
			// A non-empty status is shown and linked through ClickSpanBuilder; link taps reach
			// topicClickListener.
			contentText.setVisibility(VISIBLE);
			contentText.setText(opusInfo.status);
			ClickSpanBuilder.create().linkify(contentText).setonClickListener(topicClickListener);
		}
		else
		{
			contentText.setVisibility(GONE);
			contentText.setText("");
		}
		/*分多种情况*/
		// 视频
		if("2".equals(opusInfo.displayMode)) {
			// Video branch: the stills and the pager hide, and layoutImage sizes singleImage and
			// videoView from shares/collects. The player gets musicUrl as its path and tagLine as
			// its first frame, and tagLine is also loaded into the hidden singleImage at
			// imageWidth.
			imagePager.setVisibility(View.GONE);
			singleImage.setVisibility(View.GONE);
			playIcon.setVisibility(View.GONE);
			layoutImage(opusInfo.shares, opusInfo.collects);
			videoView.setVisibility(VISIBLE);
			videoView.setPath(opusInfo.musicUrl);

			videoView.setFirstFrame(opusInfo.tagLine);
			imgLoader.loadImage(singleImage.hashCode(), opusInfo.tagLine, Bitmap.Config.ARGB_8888, imageWidth, new DnImg.OnDnImgListener() {
				@Override
				public void onProgress(String path, int current, int total) {

				}

				@Override
				public void onLoaded(String path, String cachePath, Bitmap bitmap) {
					if(bitmap != null && path.equals(OpusDetailShowViewV2.this.opusInfo.tagLine)) {
						singleImage.setImageBitmap(bitmap);
					}
				}
			});
		}
		// 图片
		else {
			videoView.setVisibility(GONE);
			playIcon.setVisibility(View.GONE);
			//如果是GIF动图
			if(Utils.isGifUrl(opusInfo.tagLine)) {
				// GIF branch, chosen by URL: videoImage is shares/collects times 362dp wide at
				// full height. For example, 480/640 gives 0.75 × 362dp ≈ 271dp, so the GIF keeps
				// its ratio inside the fixed area.
				videoLayout.setVisibility(VISIBLE);
				singleImage.setVisibility(GONE);
				imagePager.setVisibility(GONE);
				float scale = (float)opusInfo.shares * 1f / opusInfo.collects;
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)(scale * Utils.scaleDp(362)), matchParent);
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				videoImage.setLayoutParams(layoutParams);
				loadGif(opusInfo.tagLine);
			}
			// 图片按比例还是拉伸
			else {
				float scale = (float)opusInfo.shares * 1f / opusInfo.collects;
				// scale is width over height, and 0.5625 is 9/16. At or above it the pager is
				// used; it is filled only when tagNames is non-empty and gets one WHRect per
				// imgInfos entry, copying width and height.
				if(scale >= 0.5625f)
				{
					singleImage.setVisibility(GONE);
					imagePager.setVisibility(View.VISIBLE);
					if(opusInfo.tagNames != null && opusInfo.tagNames.length > 0) {
						WHRect[] heights = new WHRect[opusInfo.imgInfos.length];
						for(int i = 0; i < heights.length ; i++) {
							heights[i] = new WHRect();
							heights[i].height = opusInfo.imgInfos[i].height;
							heights[i].width = opusInfo.imgInfos[i].width;
						}
						imagePager.setImages(opusInfo.tagNames, heights);
					}

				}else
				{
					// Narrower than 9:16: singleImage becomes a 9:16 box, 720×1280 for a short
					// side of 720. Glide center-crops the picture to exactly that size before
					// FIT_XY shows it.
					singleImage.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)singleImage.getLayoutParams();
					params.width = Utils.getShortSide();
					params.height = (int) (Utils.getShortSide() / 0.5625f);
					singleImage.setLayoutParams(params);

					imagePager.setVisibility(View.GONE);
					Glide.with(getContext()).load(opusInfo.tagLine).asBitmap().override(params.width, params.height)
							.animate(R.anim.anim_alpha_in).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {

						@Override
						public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
							setBitmap(resource, glideAnimation);
						}

						public void setBitmap(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
							singleImage.setScaleType(ImageView.ScaleType.FIT_XY);
							singleImage.setImageBitmap(resource);
						}
						});
				}
			}
		}
		if(!TextUtils.isEmpty(opusInfo.createTime)) {
			RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(matchParent, wrapContent);
			if(imagePager.getVisibility() == VISIBLE) {
				rp.addRule(RelativeLayout.BELOW, imagePager.getId());
			}else {
				rp.addRule(RelativeLayout.BELOW, singleImage.getId());
			}
			rp.leftMargin = Utils.scaleDp(20);
			rp.topMargin = - Utils.scaleDp(86);
			
			// The row shows createTime as its text.
			locationLayout.setVisibility(View.VISIBLE);
			locationText.setText(opusInfo.createTime);
		}
		else
		{
			locationLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns null once release() has run.
	 */
	public ListVideoView getVideoView(){
		return videoView;
	}

	/**
	 * Starts the GIF, shows it in videoImage and sets videoLayout's background from
	 * BitmapUtil.applyFakeGlass applied to the first frame. Glide caches the GIF on disk like the
	 * other loads.
	 */
	private void loadGif(String url) {
		Glide.with(getContext()).load(url).asGif().diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<GifDrawable>() {
			@Override
			public void onResourceReady(GifDrawable resource, GlideAnimation<? super GifDrawable> glideAnimation) {
				showGif(resource, glideAnimation);
			}

			public void showGif(final GifDrawable drawable, GlideAnimation<? super GifDrawable> glideAnimation) {
				drawable.start();
				videoImage.setImageDrawable(drawable);
				videoLayout.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.applyFakeGlass(drawable.getFirstFrame(),10,0x64000000)));
			}
		});
	}

	private void loadImage(ListViewImgLoader imgLoader,final PageDataInfo.OpusInfo opusInfo,final ImageView imageView) {
		imgLoader.loadImage(imageView.hashCode(), opusInfo.tagLine, Bitmap.Config.ARGB_8888,imageWidth,  new DnImg.OnDnImgListener() {
			@Override
			public void onProgress(String path, int current, int total) {

			}

			@Override
			public void onLoaded(String path, String cachePath, Bitmap bitmap) {
				if(bitmap != null && path.equals(OpusDetailShowViewV2.this.opusInfo.tagLine)) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
	}

	public void setOnImageClickListener(View.OnClickListener listener) {
		this.imageClickListener = listener;
	}

	/**
	 * objects[0] must be non-null; when its string form is non-empty and the permission check
	 * passes, it goes to CommunityLayout.handleUrl.
	 */
	private OnSomethingClickListener topicClickListener = new OnSomethingClickListener() {
		@Override
		public void onItemClick(View view, Object... objects) {
			if(!TextUtils.isEmpty(objects[0].toString()) && ViewOnClickAction.checkPermission(R.integer.好朋友_话题页) ) {
				CommunityLayout.instance.handleUrl(objects[0].toString());
			}
		}
	};

	/**
	 * A non-null bitmap is scaled by Utils.scaleBitmap with 150 before the WeChat call, and a null
	 * one is passed on as is. friend is true for shareOpus target 1 and false for target 2.
	 */
	private void shareBitmap(Bitmap bitmap, String url, String desc, String title, boolean friend) {

	    if(bitmap != null) {
            bitmap = Utils.scaleBitmap(bitmap, 150);
        }

		shareCore.shareWebpageToWeiXin(bitmap, url, desc, title, friend);
	}

	/**
	 * Returns a square centre-crop copy, or null for a null input. In video mode it also draws the
	 * play icon scaled about the centre to 1.7/3 of each side. For a 300×300 crop and a 100×100
	 * icon: translate by (100,100), then scale 1.7 about (150,150), so the icon spans 65 to 235,
	 * 170px. The decoded icon is recycled after drawing.
	 */
	private Bitmap addPlayIcon(Bitmap bitmap) {
		Bitmap resultBitmap = null;
		if(bitmap != null) {
			resultBitmap = Utils.cropCenterRatioCopy(bitmap, 1.0);
			if("2".equals(opusInfo.displayMode)) {
				Canvas canvas = new Canvas(resultBitmap);
				canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG| Paint.FILTER_BITMAP_FLAG));
				Paint paint = new Paint();

				paint.setAntiAlias(true);
				Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.video_play_icon_normal);

				Matrix matrix = new Matrix();
				matrix.postTranslate((resultBitmap.getWidth() - src.getWidth()) / 2, (resultBitmap.getHeight() - src.getHeight()) / 2);
				matrix.postScale((resultBitmap.getWidth() * 1.0f * 1.7f / 3 )/ (src.getWidth()), (resultBitmap.getHeight() * 1.0f * 1.7f / 3 )/(src.getHeight()), resultBitmap.getWidth() / 2, resultBitmap.getHeight() / 2);
				canvas.drawBitmap(src, matrix, paint);
				src.recycle();
			}
		}
		return resultBitmap;
	}

	/**
	 * opusId here is the share image URL. When it is empty or imgLoader is null, nothing happens
	 * and no dialog shows. Otherwise the dialog shows until the load at size 150 returns. Any
	 * target other than 1 and 2 writes slot 2 of ShareCore's static topic arrays, with the tag as
	 * "#tag#text", and shares through Weibo with the play-icon bitmap.
	 */
	private void shareOpus(final String opusId, final int shareTo/*1:Wxfriend, 2:Wxfriendcircle*/) {
		if(progressDialog == null) {
			progressDialog = new ProgressDialog(getContext());
			progressDialog.setMessage("请稍后...");
		}
		if(!TextUtils.isEmpty(opusId) && imgLoader != null) {
			progressDialog.show();
			imgLoader.loadImage(0, opusId, 150, new DnImg.OnDnImgListener() {
				@Override
				public void onProgress(String path, int current, int total) {

				}

				@Override
				public void onLoaded(String path, String cachePath, Bitmap bitmap) {
					// The dialog is dismissed first for every target, including when the bitmap is
					// null.
					progressDialog.dismiss();
					if(shareTo == 2) {
						shareBitmap(bitmap, opusInfo.shareInfo.shareUrl, opusInfo.shareInfo.shareDesc, opusInfo.shareInfo.shareTitle, false);
					}
					else if(shareTo == 1) {
						shareBitmap(bitmap, opusInfo.shareInfo.shareUrl, opusInfo.shareInfo.shareDesc, opusInfo.shareInfo.shareTitle, true);
					}
					else {
						ShareCore.TOPIC_TITLES[2] = opusInfo.shareInfo.shareTitle;
						ShareCore.TOPIC_DESCRIPTIONS[2] = opusInfo.shareInfo.shareDesc;
						ShareCore.TOPIC_TAGLINES[2] = "#" + opusInfo.shareInfo.shareTag + "#" + opusInfo.shareInfo.shareText;
						bitmap = addPlayIcon(bitmap);
						shareCore.startWeiboShare(opusInfo.shareInfo.shareUrl, "",2, bitmap);
					}
				}
			});
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return super.onTouchEvent(event);
	}

	private void resizeImage(int width, int height) {

		int shortSide = Utils.getShortSide();
		int showHeight = (int) (shortSide / ((float) width / height));
		if(showHeight > Utils.getLongSide()) {
		    showHeight = Utils.getLongSide();
        }
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(shortSide, showHeight);
		singleImage.setLayoutParams(layoutParams);

	}

	/**
	 * Sizes singleImage and videoView from the width-to-height ratio, using the screen's short
	 * side as the base width. For 1920×1080 on a 720 short side, scale is about 1.78 and the
	 * height is 405. A collects of 0 makes the ratio infinite or NaN, and the int height becomes
	 * 0.
	 */
	private void layoutImage(int shares, int collects) {
		int shortSide = Utils.getShortSide();
		float scale = shares * 1f / collects;
		ScaleType scaleType = ScaleType.FIT_XY;
		int width = shortSide;
		int height;
		if(shares >= collects) {
			height = (int) (shortSide / scale);
		}else if(scale < 3/4f && scale >= 9/16f) {
			height = (int) (shortSide / scale);
			width = (int) (height * scale);
		}else {
			height = (int) (shortSide / scale);
		}

		RelativeLayout.LayoutParams formerLayoutParams = new RelativeLayout.LayoutParams(width, height);
		formerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		singleImage.setScaleType(scaleType);
		singleImage.setLayoutParams(formerLayoutParams);
		videoView.setLayoutParams(formerLayoutParams);
	}

	/**
	 * Drops contentLayout's 20dp bottom padding; likeAnimIcon, aligned to its bottom, moves down
	 * with it.
	 */
	public void setViewPadding() {
		contentLayout.setPadding(0, 0, 0, 0);
	}
	
	public void setOnOpusBtnClick(OnSomethingClickListener listener) {
		this.opusBtnClickListener = listener;
	}

	/**
	 * Changes opusInfo.ext by one and reports it via message 6; with no opus the call does
	 * nothing. Only the text "null" is turned into "0" here, so ext must otherwise be numeric, and
	 * a decrement from "0" gives "-1".
	 */
	public void updateCommentCount(boolean add) {
		if(opusInfo != null) {
			if("null".equals(opusInfo.ext)) {
				opusInfo.ext = "0";
			}
			if(add) {
				opusInfo.ext = String.valueOf(Integer.parseInt(opusInfo.ext) + 1);
			}else {
				opusInfo.ext = String.valueOf(Integer.parseInt(opusInfo.ext) - 1);
			}
			handler.sendEmptyMessage(6);
		}
	}

	public void playLikeAnimation() {
		likeAnimIcon.setVisibility(VISIBLE);
		ObjectAnimator translation = ObjectAnimator.ofFloat(likeAnimIcon, "translationY", 0, - Utils.scaleDp(120));
		translation.setDuration(500);
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(likeAnimIcon, "scaleX", 0, 1);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(likeAnimIcon, "scaleY", 0, 1);
		ObjectAnimator alpha = ObjectAnimator.ofFloat(likeAnimIcon, "alpha", 0.1f, 1);
		// setDuration(700) on the set overrides the 500 ms given to the translation, so all four
		// animators run together for 700 ms. The icon rises 120dp while growing from 0 to full
		// size and fading in from 0.1.
		AnimatorSet set = new AnimatorSet();
		set.play(translation).with(alpha).with(scaleX).with(scaleY);
		set.setDuration(700);
		set.start();
		// The listener is added after start(), but onAnimationEnd still fires and hides the icon;
		// setData also hides it.
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
			}

			@Override
			public void onAnimationPause(Animator animation) {
				super.onAnimationPause(animation);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				likeAnimIcon.setVisibility(GONE);
			}
		});
	}

	public void setOnRefreshCommentCount(OnRefreshCommentCount listener) {
		this.refreshCommentListener = listener;
	}

	/**
	 * Must be the last call on this view. It releases the pager, pauses and then drops videoView,
	 * so getVideoView returns null afterwards and setData's video branch can no longer run. It
	 * also unregisters eventListener and clears the memory cache of the Glide instance for this
	 * context.
	 */
	public void release() {
		if(imagePager != null) {
			imagePager.release();
		}
		if(cachedBitmap != null) {
			cachedBitmap.recycle();
			cachedBitmap = null;
		}
		if(videoView != null) {
			videoView.pause();
			videoView = null;
		}
		Event.removeListener(eventListener);
		Glide.get(getContext()).clearMemory();
	}
}
