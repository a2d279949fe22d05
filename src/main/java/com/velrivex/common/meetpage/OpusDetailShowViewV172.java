/*
 * Builds, in code, the header of a posted work. It shows a round avatar with an optional badge,
 * the nickname and gender icon, a row of time, location and private-only labels, a follow button,
 * and a thin divider. Subclasses supply the user id through getUserId and fill the header through
 * setUserInfo. Clicks on the row or nickname open that user's page after a permission check, and
 * the follow button sends a follow request on a worker thread. The destroyed flag and the handler
 * are shared between the UI thread and that worker, and release clears them so late results are
 * dropped.
 */
package com.velrivex.common.meetpage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.communitylib.R;

import com.bumptech.glide.Glide;
import com.velrivex.common.friendpage.GlideCircleTransform;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.ViewOnClickAction;

public abstract class OpusDetailShowViewV172 extends RelativeLayout {

	protected int fillParent = LayoutParams.MATCH_PARENT;
	protected int wrapContent = LayoutParams.WRAP_CONTENT;

	protected LinearLayout contentLayout;
	protected LinearLayout rowLayout;
	protected RelativeLayout avatarContainer;
	protected RoundedImageView avatarView;
	protected ImageView masterIcon;

	protected RelativeLayout followLayout;
	protected TextView followText;

	protected LinearLayout nameColumn;
	protected LinearLayout nameRow;
	protected TextView nicknameView;
	protected ImageView genderIcon;

	protected LinearLayout tagRow;
	protected TextView timeText;
	protected TextView locationText;
	protected TextView secretText;

	protected OnOpenDetailPageClickListener openDetailPageListener;
	protected int fillWidth = RelativeLayout.LayoutParams.MATCH_PARENT;
	protected int wrapSize = RelativeLayout.LayoutParams.WRAP_CONTENT;

	/**
	 * Page kinds passed to setPageIn. PAGE_MEET picks a different permission for nickname clicks,
	 * and each of the six picks the page key sent with the follow-click statistic.
	 */
	public static final int PAGE_CARE = 100;  //关心
	public static final int PAGE_MEET = 101; //遇见
	public static final int PAGE_MY   = 102; // 我的主页
	public static final int PAGE_TOPIC = 103; // 话题主页
	public static final int PAGE_ACTIVITY = 104; // 活动详情页面
	public static final int PAGE_MEET_MORE = 105; // 更多秀页面

	protected int pageType = PAGE_CARE; //页面区分，取值见 PAGE_* 常量
	/**
	 * Volatile because the follow thread reads it after its network call returns.
	 */
	protected volatile boolean destroyed;  // 页面是否销毁
	/**
	 * Created on the constructing thread, normally the UI thread, so posted runnables run there.
	 * It is volatile because the follow thread reads it and release sets it to null.
	 */
	protected volatile Handler handler = new Handler();
	protected Context context;

	public OpusDetailShowViewV172(Context context) {
		this(context, null);
	}

	public OpusDetailShowViewV172(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public OpusDetailShowViewV172(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// Listeners attach to views made in initViews, so this order is required; binding first
		// would dereference null fields.
		initViews(context);
		bindClickListeners();
	}

	private void initViews(Context context) {
		contentLayout = new LinearLayout(context);
		contentLayout.setBackgroundColor(- 1);
		contentLayout.setId(R.id.opusdetailshowview_alayout_id);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams alayoutParams = new RelativeLayout.LayoutParams(fillWidth,wrapSize);
		alayoutParams.bottomMargin = Utils.scaleDp(20);
		addView(contentLayout, alayoutParams);

		LinearLayout.LayoutParams linearLayoutParams_110 = new LinearLayout.LayoutParams(fillWidth,Utils.scaleDp(110));
		linearLayoutParams_110.gravity = Gravity.CENTER_VERTICAL;
		linearLayoutParams_110.topMargin = Utils.scaleDp(8);
		rowLayout = new LinearLayout(context);
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		rowLayout.setLayoutParams(linearLayoutParams_110);
		rowLayout.setGravity(Gravity.CENTER);
		contentLayout.addView(rowLayout);

		avatarContainer = new RelativeLayout(context);
		// The container is 71dp, one more than the 70dp avatar centred in it, and the badge is
		// pinned to its bottom right corner over the avatar's edge.
		LinearLayout.LayoutParams avatarContainer布局参数 = new LinearLayout.LayoutParams(Utils.scaleDp(71),Utils.scaleDp(71));
		avatarContainer布局参数.leftMargin = Utils.scaleDp(28);
		rowLayout.addView(avatarContainer, avatarContainer布局参数);

		RelativeLayout.LayoutParams avatarLayoutParams = new RelativeLayout.LayoutParams(Utils.scaleDp(70),Utils.scaleDp(70));
		avatarLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		avatarView = new RoundedImageView(context);
		// A radius of 70dp on a 70dp square is at least half the side, so the corners meet and the
		// avatar is drawn as a circle.
		avatarView.setCornerRadius(Utils.scaleDp(70));
		avatarView.setBackgroundResource(R.drawable.avatar_icon_default_bg);
		avatarContainer.addView(avatarView,avatarLayoutParams);

		masterIcon = new ImageView(context);
		RelativeLayout.LayoutParams masterLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		masterLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		masterLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
		masterIcon.setImageResource(R.drawable.master_round_icon);
		// Hidden until setUserInfo sees a vipLevel of exactly 1.
		masterIcon.setVisibility(View.GONE);
		avatarContainer.addView(masterIcon,masterLayoutParams);

		nameColumn = new LinearLayout(context);
		nameColumn.setOrientation(LinearLayout.VERTICAL);
		// Zero width with weight 1 gives this column all the row width left after the avatar
		// container and the 102dp follow button.
		LinearLayout.LayoutParams nameColumnLayoutParams = new LinearLayout.LayoutParams(0,wrapSize);
		nameColumnLayoutParams.weight = 1;
		nameColumnLayoutParams.gravity = Gravity.CENTER;
		nameColumnLayoutParams.leftMargin = Utils.scaleDp(16);
		rowLayout.addView(nameColumn, nameColumnLayoutParams);

		nameRow = new LinearLayout(context);
		nameRow.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams layoutParams8 = new LinearLayout.LayoutParams(fillWidth,wrapSize);
		nameColumn.addView(nameRow,layoutParams8);

		nicknameView = new TextView(context);
		nicknameView.setTextColor(-13421773);
		// A cap on width plus one line with an end ellipsis stops a long nickname from pushing the
		// gender icon out of the row.
		nicknameView.setMaxWidth((int)getResources().getDimension(R.dimen.custom_nickname_width));
		nicknameView.setMaxLines(1);
		nicknameView.setEllipsize(TextUtils.TruncateAt.END);
		nicknameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,getResources().getDimension(R.dimen.name_size));
		LinearLayout.LayoutParams nicknameParams = new LinearLayout.LayoutParams(wrapSize,wrapSize);
		nicknameParams.gravity = Gravity.CENTER_VERTICAL;
		nicknameParams.rightMargin = Utils.scaleDp(10);
		nicknameView.getPaint().setFakeBoldText(true);
		nameRow.addView(nicknameView,nicknameParams);

		genderIcon = new ImageView(context);
		LinearLayout.LayoutParams genderParams = new LinearLayout.LayoutParams(wrapSize,wrapSize);
		genderParams.gravity = Gravity.CENTER_VERTICAL;
		genderParams.rightMargin = Utils.scaleDp(10);
		genderParams.topMargin = Utils.scaleDp(2);
		genderIcon.setImageResource(R.drawable.user_male_icon);
		genderParams.gravity = Gravity.CENTER_VERTICAL;
		nameRow.addView(genderIcon,genderParams);

		tagRow= new LinearLayout(context);
		tagRow.setOrientation(LinearLayout.HORIZONTAL);
		tagRow.setLayoutParams(genderParams);
		LinearLayout.LayoutParams tagRowParams = new LinearLayout.LayoutParams(wrapSize,wrapSize);
		tagRowParams.topMargin = Utils.scaleDp(2);
		nameColumn.addView(tagRow);

		timeText = new TextView(context);
		LinearLayout.LayoutParams timeTextParams = new LinearLayout.LayoutParams(fillWidth, wrapSize);
		timeTextParams.rightMargin = Utils.scaleDp(8);
		timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
		timeText.setTextColor(0xff898989);
		tagRow.addView(timeText, timeTextParams);

		locationText = new TextView(context);
		locationText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
		locationText.setTextColor(0xff999999);
		LinearLayout.LayoutParams locationTextParams = new LinearLayout.LayoutParams(wrapSize,wrapSize);
		locationTextParams.rightMargin = Utils.scaleDp(12);
		locationTextParams.gravity = Gravity.CENTER_VERTICAL;
		tagRow.addView(locationText,locationTextParams);

		secretText = new TextView(context);
		secretText.setText(R.string.secret_only_me);
		secretText.setTextColor(0xff898989);
		secretText.setVisibility(View.GONE);
		secretText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
		Drawable drawable = context.getResources().getDrawable(R.drawable.opus_mysecret_icon);
		// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set here
		// from its minimum size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
		secretText.setCompoundDrawables(drawable,null,null,null);
		secretText.setCompoundDrawablePadding(Utils.scaleDp(4));
		LinearLayout.LayoutParams secretParams = new LinearLayout.LayoutParams(wrapSize,wrapSize);
		tagRow.addView(secretText,secretParams);

		followLayout = new RelativeLayout(context);
		// Starts hidden; after a successful follow it fades out and is hidden again.
		followLayout.setVisibility(View.GONE);
		followLayout.setBackgroundResource(R.drawable.opus_follow_bg);
		// Runs after the default background is set so the theme result is not overwritten by it.
		Utils.applyThemeBackground(followLayout);
		LinearLayout.LayoutParams followLayout参数 = new LinearLayout.LayoutParams(Utils.scaleDp(102),wrapSize);
		followLayout参数.rightMargin = Utils.scaleDp(28);
		rowLayout.addView(followLayout,followLayout参数);

		followText = new TextView(context);
		followText.setText(R.string.follow);
		followText.setTextColor(0xff96a8d0);
		// A theme colour of 0 is treated as no theme, keeping the default blue-grey text.
		if(Utils.getThemeColor() != 0x0){
			followText.setTextColor(Utils.getThemeColor());
		}
		followText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		TextPaint tp = followText.getPaint();
		tp.setFakeBoldText(true);
		RelativeLayout.LayoutParams followParams = new RelativeLayout.LayoutParams(wrapSize,wrapSize);
		followParams.addRule(RelativeLayout.CENTER_IN_PARENT, followText.getId());
		followLayout.addView(followText,followParams);

		// A one-pixel divider closes the bottom of the content column.
		View view = new View(context);
		view.setBackgroundColor(0xfff0f0f0);
		LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(fillWidth,1);
		contentLayout.addView(view,viewParams);
	}

	/**
	 * 方法描述：添加listener
	 * @see OpusDetailShowViewV172
	 */
	private void bindClickListeners() {
		//头像跳转事件
		rowLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The whole row, not just the avatar, is the target, and it always checks the
				// meet-page permission whatever pageType is.
				if(ViewOnClickAction.checkPermission(R.integer.遇见页_用户秀_点击发布人的头像)){
					openPage(getUserId());
				}
			}
		});

		nicknameView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the meet page the nickname uses the same permission as the row; every other
				// page type uses the friend-detail permission.
				if(pageType == PAGE_MEET){
					if(ViewOnClickAction.checkPermission(R.integer.遇见页_用户秀_点击发布人的头像)){
						openPage(getUserId());
					}
				}else if(ViewOnClickAction.checkPermission(R.integer.好朋友_详情页_点击发布人的头像)){
					openPage(getUserId());
				}
			}
		});
		//关注监听
		followLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without this permission no statistic is sent and no request is made.
				if(ViewOnClickAction.checkPermission(R.integer.被别人访问的主页_关注)){

					// Each of the six page kinds sends its own page key with the same event; any
					// other pageType sends nothing.
					if(pageType == PAGE_MEET){
						CircleShenCeStat.trackClick(R.string.秀_秀所在页面_点击关注,R.string.页面_遇见_遇见页面);
					}else if(pageType == PAGE_CARE){
						CircleShenCeStat.trackClick(R.string.秀_秀所在页面_点击关注,R.string.页面_关心_关心_秀页面);
					}else if(pageType == PAGE_TOPIC){
						CircleShenCeStat.trackClick(R.string.秀_秀所在页面_点击关注,R.string.页面_话题主页_话题主页页面);
					}else if(pageType == PAGE_MEET_MORE){
						CircleShenCeStat.trackClick(R.string.秀_秀所在页面_点击关注,R.string.页面_遇见_遇见_更多页面);
					}else if(pageType == PAGE_MY){
						CircleShenCeStat.trackClick(R.string.秀_秀所在页面_点击关注,R.string.页面_我的_Ta的作品or我的作品页面);
					}else if(pageType == PAGE_ACTIVITY){
						CircleShenCeStat.trackClick(R.string.秀_秀所在页面_点击关注,R.string.页面_活动详情页面_活动详情页面);
					}

					// Disabled before the thread starts so repeated taps cannot start a second
					// request. It is enabled again in the failure post or at the end of the fade.
					followLayout.setClickable(false);
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The network call runs off the UI thread, so getUserId is also called
							// from this worker thread.
							final PageDataInfo.ResultMessage result = ReqData.followUser(Configure.getUid(), getUserId());
							// A local copy is taken because release can set the field to null
							// between the check and the post.
							final Handler h = handler;
							// After release nothing is posted, so the button stays unclickable.
							if(!destroyed && h != null){
								// An errorCode of 0 counts as success; a null result is treated as
								// no network response.
								if(result != null && result.errorCode == 0){
									h.post(new Runnable() {
										@Override
										public void run() {
											//动画消失关注按钮
											AlphaAnimation aniAlpha = new AlphaAnimation(1f, 0f);
											aniAlpha.setDuration(500);
											// A 500ms fade from full to zero alpha. Without a
											// fill-after setting the view would reappear at full
											// alpha, so the end callback hides it.
											followLayout.startAnimation(aniAlpha);
											aniAlpha.setAnimationListener(new Animation.AnimationListener() {
												@Override
												public void onAnimationStart(Animation animation) {
												}
												@Override
												public void onAnimationEnd(Animation animation) {
													followLayout.setVisibility(View.GONE);
													followLayout.setClickable(true);
												}
												@Override
												public void onAnimationRepeat(Animation animation) {
												}
											});
											DialogUtils.showTipsDuration(context, context.getString(R.string.follow_success) , Toast.LENGTH_SHORT);
										}
									});
								}else{
									h.post(new Runnable() {
										@Override
										public void run() {
											followLayout.setClickable(true);
											// A null result shows the network message; otherwise
											// the tip text is the result's requestId field.
											if(result == null){
												DialogUtils.showTipsDuration(getContext(), context.getString(R.string.network_dead_try_again), Toast.LENGTH_SHORT);
											}else{
												DialogUtils.showTipsDuration(getContext() , result.requestId,Toast.LENGTH_SHORT);
											}
										}
									});
								}
							}
						}
					}).start();
				}
			}
		});
	}

	/**
	 * 方法描述：跳转到个人主页
	 * @param userid 用户id
	 * @see OpusDetailShowViewV172
	 */
	protected void openPage(String userid){
		// A null id does nothing.
		if(userid != null){
			// The page is shown as an animated popup before setData hands it the user id, so the
			// id arrives after the page is already displayed.
			IPage targetMylikePage = PageLoader.createPage(1280175, getContext());
			CommunityLayout.instance.showPopupAnimated(targetMylikePage, true);
			targetMylikePage.callMethod("setData",userid);
		}
	}

	//获取用户ID,子类实现
	protected abstract String getUserId();

	/**
	 * userInfo must not be null, since nickName is read from it first. Only the two sex values
	 * change the gender icon; any other value keeps the last icon set, which starts as the male
	 * one.
	 */
	protected void setUserInfo(PageDataInfo.UserInfo userInfo) {
		nicknameView.setVisibility(View.VISIBLE);
		nicknameView.setText(userInfo.nickName);

		if (userInfo.vipLevel == 1) {
			masterIcon.setVisibility(View.VISIBLE);
		} else {
			masterIcon.setVisibility(View.GONE);
		}

		if (userInfo != null && "男".equals(userInfo.sex)) {
			genderIcon.setImageResource(R.drawable.user_male_icon);
		}

		if (userInfo != null && "女".equals(userInfo.sex)) {
			genderIcon.setImageResource(R.drawable.user_female_icon);
		}
		// Glide loads the avatar asynchronously and applies the circle transform before placing it
		// in avatarView.
		Glide.with(context).load(userInfo.avatar).transform(new GlideCircleTransform(context)).into(avatarView);
	}

	/**
	 * 方法描述：设置详情打开监听
	 * @param l 事件回调
	 * @see OpusDetailShowViewV172
	 */
	public void setOnOpenDetailPageListener(OnOpenDetailPageClickListener l) {
		// Only stored; this class reads it nowhere.
		openDetailPageListener = l;
	}

	/**
	 * 设置所在页面，取值见 PAGE_* 常量
	 * @param type 页面区分
	 */
	public void setPageIn(int type){
		// Affects only later clicks, choosing the nickname permission and the follow statistic
		// key; nothing on screen changes.
		pageType = type;
	}

	/**
	 * 方法描述：资源销毁
	 * @see OpusDetailShowViewV172
	 */
	public void release(){
		// Set first so a follow thread finishing now sees it before the handler is cleared.
		destroyed = true;
		// Clears Glide's whole memory cache, not only this view's images.
		Glide.get(getContext()).clearMemory();
		if (handler != null) {
			// Drops any follow result already posted. Setting the field to null makes a worker
			// that has not yet posted skip posting.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

}
