/*
 * Builds, in code, a feed card for an activity item: a cover image with an arc progress overlay,
 * then a vertical column with a title, an activity tag row and a stats row holding two counts.
 * setData copies fields of an OpusAcitiveInfo into those views. It also stores the info and the
 * author id that the click listeners read later. The constructor must run initViews before
 * bindClickListeners, because the listeners attach to views that initViews creates, besides the
 * inherited contentLayout and avatarContainer. Glide loads the cover through a progress-reporting
 * loader, and its callbacks are posted to handler to show and update the progress bar.
 */
package com.velrivex.common.meetpage;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velrivex.common.progress.ProgressListener;
import com.velrivex.common.progress.ProgressModelLoader;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.ArcProgressBar;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;

/**
 * 活动作品
 */
public class OpusActiveView extends OpusDetailShowViewV172
{

	private FrameLayout imageContainer;
	private ImageView coverImage;
	private ArcProgressBar progressBar;
	/**
	 * Vertical column under the image for the title, tag row and stats row; it has its own click
	 * listener, so taps over its area are handled here and never reach contentLayout's listener.
	 */
	private LinearLayout contentLayout2;
	private RelativeLayout activeTagLayout;
	private TextView titleText; //活动标题
	private TextView activeNameText;
	private TextView zanCountText; //话题的点赞
	private TextView articleCountText; //话题的文章;
	/**
	 * Row holding zanIcon with zanCountText and the articles icon with articleCountText; its -3dp
	 * left margin shifts it slightly left of the column edge.
	 */
	private RelativeLayout statsLayout;

	public OpusActiveView(Context context)
	{
		this(context, null);
	}

	public OpusActiveView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public OpusActiveView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		// initViews must come first, because bindClickListeners dereferences contentLayout2 and
		// activeTagLayout, which stay null until initViews creates them.
		initViews();
		bindClickListeners();
	}

	/**
	 * Attaches four click listeners, and each one first checks a permission by resource id and
	 * does nothing if that check fails. contentLayout2 and activeTagLayout sit inside
	 * contentLayout and are clickable, so a tap on them runs only the innermost listener. Taps on
	 * the cover area fall through to contentLayout's listener.
	 */
	private void bindClickListeners()
	{
		contentLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (ViewOnClickAction.checkPermission(R.integer.遇见_活动_点击活动))
				{
					// Only pageType 105, 101, 103 and 104 send a click stat, each with a different
					// page resource; any other value sends none but still opens the activity page.
					if (pageType == 105)
					{
						CircleShenCeStat.trackClick(R.string.活动_活动所在页面_活动_点击活动, R.string.页面_遇见_遇见_更多页面);
					} else if (pageType == 101)
					{
						CircleShenCeStat.trackClick(R.string.活动_活动所在页面_活动_点击活动, R.string.页面_遇见_遇见页面);
					} else if (pageType == 103)
					{
						CircleShenCeStat.trackClick(R.string.活动_活动所在页面_活动_点击活动, R.string.页面_话题主页_话题主页页面);
					} else if (pageType == 104)
					{
						CircleShenCeStat.trackClick(R.string.活动_活动所在页面_活动_点击活动, R.string.页面_活动详情页面_活动详情页面);
					}

					// activeTime is what gets passed as the id to open; a null activeInfo or null
					// activeTime opens nothing.
					if (activeInfo != null) {
						openActivityPage(activeInfo.activeTime);
					}
				}
			}
		});
		avatarContainer.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// pageType 101 checks a different permission id from every other page type.
				if (pageType == 101 ? ViewOnClickAction.checkPermission(R.integer.遇见页_用户秀_点击发布人的头像) : ViewOnClickAction.checkPermission(R.integer.好朋友_详情页_点击发布人的头像))
				{

					// Only pageType 101 also reports a TongJi event id before its click stat.
					if (pageType == 101)
					{
						if (pageType == 101)
						{
							TongJi.trackEventById(R.integer.遇见_活动_点击发布用户头像_昵称);
						}
						CircleShenCeStat.trackClick(R.string.活动_活动所在页面_活动_点击发布用户头像_昵称, R.string.页面_遇见_遇见页面);
					} else if (pageType == 103)
					{
						CircleShenCeStat.trackClick(R.string.活动_活动所在页面_活动_点击发布用户头像_昵称, R.string.页面_话题主页_话题主页页面);
					} else if (pageType == 105)
					{
						CircleShenCeStat.trackClick(R.string.活动_活动所在页面_活动_点击发布用户头像_昵称, R.string.页面_遇见_遇见_更多页面);
					} else if (pageType == 100)
					{
						CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击发布用户头像_昵称, R.string.页面_关心_关心_秀页面);
					} else if (pageType == 102)
					{
						CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击发布用户头像_昵称, R.string.页面_我的_Ta的作品or我的作品页面);
					} else if (pageType == 104)
					{
						CircleShenCeStat.trackClick(R.string.活动_活动所在页面_活动_点击发布用户头像_昵称, R.string.页面_活动详情页面_活动详情页面);
					}

					// authorId comes from info.activeTag in setData; while it is empty the tap
					// only records stats.
					if (!TextUtils.isEmpty(authorId)) {
						openPage(authorId);
					}
				}
			}
		});
		contentLayout2.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (ViewOnClickAction.checkPermission(R.integer.遇见_活动_点击活动))
				{

					if (activeInfo != null) {
						openActivityPage(activeInfo.activeTime);
					}
					// Unlike contentLayout's listener this one opens the page before recording the
					// stat; the stat chosen for each pageType is the same.
					if (pageType == 105)
					{
						CircleShenCeStat.trackClick(R.string.活动_活动所在页面_活动_点击活动, R.string.页面_遇见_遇见_更多页面);
					} else if (pageType == 101)
					{
						CircleShenCeStat.trackClick(R.string.活动_活动所在页面_活动_点击活动, R.string.页面_遇见_遇见页面);
					} else if (pageType == 103)
					{
						CircleShenCeStat.trackClick(R.string.活动_活动所在页面_活动_点击活动, R.string.页面_话题主页_话题主页页面);
					} else if (pageType == 104)
					{
						CircleShenCeStat.trackClick(R.string.活动_活动所在页面_活动_点击活动, R.string.页面_活动详情页面_活动详情页面);
					}

				}
			}
		});
		activeTagLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if (ViewOnClickAction.checkPermission(R.integer.遇见_活动_点击活动标签))
				{
					//跳转分享的活动
					if (activeInfo != null) {
						openActivityPage(activeInfo.activeTime);
					}

					// For 101, 105, 103 and 104 the click stat needs a non-null activeInfo, while
					// 100 and 102 report regardless; 104 also sends trackEventRes unconditionally.
					if (pageType == 101)
					{
						if(activeInfo != null){
							CircleShenCeStat.trackClick(R.string.活动_活动所在页面_活动_点击活动标签, R.string.页面_遇见_遇见页面);
						}
					} else if (pageType == 105)
					{
						if(activeInfo != null){
							CircleShenCeStat.trackClick(R.string.活动_活动所在页面_活动_点击活动标签, R.string.页面_遇见_遇见_更多页面);
						}
					} else if (pageType == 103)
					{
						if(activeInfo != null){
							CircleShenCeStat.trackClick(R.string.活动_活动所在页面_活动_点击活动标签, R.string.页面_话题主页_话题主页页面);
						}
					} else if (pageType == 100)
					{
						CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击活动标签, R.string.页面_关心_关心_秀页面);
					} else if (pageType == 102)
					{
						CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击活动标签, R.string.页面_我的_Ta的作品or我的作品页面);
					} else if (pageType == 104)
					{
						CircleShenCeStat.trackEventRes(R.string.活动_活动所在页面_活动_点击活动标签);
						if(activeInfo != null){
							CircleShenCeStat.trackClick(R.string.活动_活动所在页面_活动_点击活动标签, R.string.页面_活动详情页面_活动详情页面);
						}
					}

				}
			}
		});
	}

	@Override
	public String getUserId(){
		return authorId;
	}
	/**打开活动详情页**/
	private void openActivityPage(String activeId){
		if (activeId == null) {
			return;
		}
		// The page is created by id and receives the parsed activity id through callMethod, and
		// only then is it shown as an animated popup on CommunityLayout.instance.
		IPage page = PageLoader.createPage(1280336, context);
		page.callMethod("getActivityID2", Integer.parseInt(activeId));
		CommunityLayout.instance.showPopupAnimated(page, true);
		// The listener is told about the click after the popup is shown, and only when both the
		// listener and activeInfo are set.
		if (openDetailPageListener!=null&&activeInfo!=null) {
			openDetailPageListener.onActiveClick(activeInfo);
		}
	}

	/**
	 * Builds the view tree top down: imageContainer and then contentLayout2 go into the inherited
	 * contentLayout, and the column receives the title, tag row and stats row in that order. The
	 * ids set on activeIcon, zanIcon, zanCountText and articles are needed because later RIGHT_OF
	 * rules anchor on them; articleCountText is anchored last and needs none.
	 */
	private void initViews()
	{
		imageContainer = new FrameLayout(context);
		LinearLayout.LayoutParams contentLP = new LinearLayout.LayoutParams(fillWidth, Utils.getShortSide());
		contentLayout.addView(imageContainer, contentLP);

		coverImage = new ImageView(context);
		FrameLayout.LayoutParams imageLP = new FrameLayout.LayoutParams(fillWidth, Utils.getShortSide());
		imageLP.gravity = Gravity.CENTER;
		coverImage.setFocusable(false);
		coverImage.setId(R.id.opusdetailshowview_image_content_id);
		coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageContainer.addView(coverImage, imageLP);

		progressBar = new ArcProgressBar(context);
		FrameLayout.LayoutParams progressLP = new FrameLayout.LayoutParams(wrapSize, wrapSize);
		progressLP.gravity = Gravity.CENTER;
		progressBar.setArcBackgroudColor(0x33809FD8);
		progressBar.setStrokeWidth(Utils.scaleDp(3));
		progressBar.setArcColor(0xFF809FD8);
		progressBar.setRadius(Utils.scaleDp(40));
		// Stays hidden until loadImage reports progress for a download that has not finished.
		progressBar.setVisibility(View.GONE);
		imageContainer.addView(progressBar, progressLP);

		contentLayout2 = new LinearLayout(context);
		LinearLayout.LayoutParams contentLP2 = new LinearLayout.LayoutParams(wrapSize, wrapSize);
		contentLP2.leftMargin = Utils.scaleDp(28);
		contentLayout2.setOrientation(LinearLayout.VERTICAL);
		contentLayout.addView(contentLayout2, contentLP2);

		titleText = new TextView(context);
		titleText.setTextColor(Color.BLACK);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		titleText.getPaint().setFakeBoldText(true);
		// Stays hidden until setData receives a non-empty activeUrl.
		titleText.setVisibility(View.GONE);
		LinearLayout.LayoutParams titleLP =new LinearLayout.LayoutParams(wrapSize, wrapSize);
		titleLP.setMargins(0, Utils.scaleDp(28), 0, 0);
		contentLayout2.addView(titleText, titleLP);

		activeTagLayout = new RelativeLayout(context);
		LinearLayout.LayoutParams activeLP3 = new LinearLayout.LayoutParams(wrapSize, wrapSize);
		activeLP3.topMargin = Utils.scaleDp(18);
		activeLP3.bottomMargin = Utils.scaleDp(8);
		contentLayout2.addView(activeTagLayout, activeLP3);

		//活动的小图标;
		ImageView activeIcon = new ImageView(context);
		activeIcon.setId(R.id.opus_active_icon);
		RelativeLayout.LayoutParams iconActive = new RelativeLayout.LayoutParams(wrapSize, wrapSize);
		iconActive.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		activeIcon.setImageResource(R.drawable.opus_active_icon);
		activeTagLayout.addView(activeIcon, iconActive);

		activeNameText = new TextView(context);
		activeNameText.setGravity(RelativeLayout.CENTER_VERTICAL);
		RelativeLayout.LayoutParams activeLP = new RelativeLayout.LayoutParams(wrapSize, wrapSize);
		activeLP.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		activeLP.leftMargin = Utils.scaleDp(10);
		activeNameText.setTextColor(context.getResources().getColor(R.color.opus_active_text));
		activeLP.addRule(RelativeLayout.RIGHT_OF, activeIcon.getId());
		activeTagLayout.addView(activeNameText, activeLP);

		statsLayout = new RelativeLayout(context);
		LinearLayout.LayoutParams articleLP = new LinearLayout.LayoutParams(wrapSize, wrapSize);
		articleLP.setMargins(-Utils.scaleDp(3), Utils.scaleDp(19), 0, Utils.scaleDp(19));
		contentLayout2.addView(statsLayout, articleLP);

		//活动标签的点赞;
		ImageView zanIcon = new ImageView(context);
		zanIcon.setId(R.id.opus_active_browse_zan_icon);
		zanIcon.setImageResource(R.drawable.opus_active_zan_count);
		RelativeLayout.LayoutParams browseZanIconLP = new RelativeLayout.LayoutParams(wrapSize, wrapSize);
		browseZanIconLP.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		statsLayout.addView(zanIcon, browseZanIconLP);

		//点赞数量;
		zanCountText = new TextView(context);
		zanCountText.setId(R.id.active_browse_zan_count);
		zanCountText.setGravity(RelativeLayout.CENTER_VERTICAL);
		zanCountText.setTextColor(context.getResources().getColor(R.color.opus_active_browse_text));
		RelativeLayout.LayoutParams browseZanCountLP = new RelativeLayout.LayoutParams(wrapSize, wrapSize);
		browseZanCountLP.leftMargin = Utils.scaleDp(4);
		browseZanCountLP.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		browseZanCountLP.addRule(RelativeLayout.RIGHT_OF, zanIcon.getId());
		statsLayout.addView(zanCountText, browseZanCountLP);

		//文章数量的一个小图标
		ImageView articles = new ImageView(context);
		articles.setId(R.id.active_browse_articles_icon);
		articles.setImageResource(R.drawable.opus_active_articles_count);
		RelativeLayout.LayoutParams articlesLP = new RelativeLayout.LayoutParams(wrapSize, wrapSize);
		articlesLP.leftMargin = Utils.scaleDp(46);
		articlesLP.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		articlesLP.addRule(RelativeLayout.RIGHT_OF, zanCountText.getId());
		statsLayout.addView(articles, articlesLP);

		//文章数量
		articleCountText = new TextView(context);
		articleCountText.setTextColor(context.getResources().getColor(R.color.opus_active_browse_text));
		articleCountText.setGravity(RelativeLayout.CENTER_VERTICAL);
		RelativeLayout.LayoutParams articlesCountLP = new RelativeLayout.LayoutParams(wrapSize, wrapSize);
		articlesCountLP.leftMargin = Utils.scaleDp(4);
		articlesCountLP.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		articlesCountLP.addRule(RelativeLayout.RIGHT_OF, articles.getId());
		statsLayout.addView(articleCountText, articlesCountLP);

		// Runs last because it recolors progressBar, which must already exist.
		applyArcColor();
	}

	/**
	 * A theme color of 0 is treated as no theme color, which keeps the default arc color set in
	 * initViews.
	 */
	private void applyArcColor(){
		int color = Utils.getThemeColor();
		if(color != 0){
			progressBar.setArcColor(color);
		}
	}


	private String authorId;
	private PageDataInfo.OpusAcitiveInfo activeInfo;

	/**
	 * Hides the progress bar and tagRow on every call, even for null info. For null info nothing
	 * else changes, so the card keeps the previous item's content and activeInfo.
	 */
	public void setData(PageDataInfo.OpusAcitiveInfo info) {
		progressBar.setVisibility(View.GONE);
		tagRow.setVisibility(View.GONE);
		if (info != null) {
			this.activeInfo = info;
			// authorId is read by the avatar click and by getUserId; it is the same value compared
			// with Configure.getUid() below.
			authorId = info.activeTag;
			if (info.author != null) {
				setUserInfo(info.author);
			}
			if (!TextUtils.isEmpty(info.activeUrl)) {
				titleText.setVisibility(View.VISIBLE);
				titleText.setText(info.activeUrl);
			}else {
				titleText.setVisibility(View.GONE);
			}
			// An empty or "0" value hides zanCountText instead of showing zero; for example "12"
			// shows 12, while "0" hides the text.
			if (TextUtils.isEmpty(info.activeCover)|| "0".equals(info.activeCover)) {
				zanCountText.setVisibility(View.GONE);
			} else {
				zanCountText.setVisibility(View.VISIBLE);


				zanCountText.setText(info.activeCover);
			}
			// followLayout is hidden when activeText is "follow" or "both", or when the logged-in
			// uid equals activeTag. Otherwise it is shown only for a non-empty activeText; an
			// empty activeText leaves whatever visibility the previous item bound here set.
			if ("follow".equals(info.activeText)||"both".equals(info.activeText)||
					(!TextUtils.isEmpty(Configure.getUid()) && Configure.getUid().equals(info.activeTag))){
				followLayout.setVisibility(View.GONE);
			}else{
				if (!TextUtils.isEmpty(info.activeText)) {
					followLayout.setVisibility(View.VISIBLE);
				}
			}

			// Same rule as the zan count: an empty or "0" activeId hides articleCountText.
			if (TextUtils.isEmpty(info.activeId) || "0".equals(info.activeId)) {
				articleCountText.setVisibility(View.GONE);
			} else {
				articleCountText.setVisibility(View.VISIBLE);
				articleCountText.setText(info.activeId);
			}
			//活动标签是否要显示
			if (TextUtils.isEmpty(info.activeDesc) || "".equals(info.activeDesc)) {
				activeNameText.setVisibility(View.GONE);
			} else {
				// Sets the 8dp bottom margin again on the tag row's existing LayoutParams object.
				LinearLayout.LayoutParams articleLP = (LinearLayout.LayoutParams) activeTagLayout.getLayoutParams();
				articleLP.bottomMargin = Utils.scaleDp(8);
				activeNameText.setVisibility(View.VISIBLE);
				activeNameText.setText(info.activeDesc);
			}

			// The cover reloads only when activeTitle differs from the last loaded URL, so
			// rebinding the same item does not restart the download; an empty activeTitle still
			// reaches loadImage.
			if (!TextUtils.isEmpty(imageUrl) && imageUrl.equals(info.activeTitle)) {

			} else {
				imageUrl = info.activeTitle;
				loadImage(info.activeTitle);
			}
		}
	}



	/**
	 * URL given to the latest loadImage call; setData compares against it to skip reloading.
	 */
	private String imageUrl;
	/**
	 * Path reported by the latest progress callback, set back to an empty string once a download
	 * finishes.
	 */
	private String loadingPath;
	/**
	 * Written inside handler-posted work and read in onProgress, so it is volatile to make writes
	 * visible across threads. When set, the next progress callback is dropped and the flag is
	 * cleared.
	 */
	private volatile boolean skipNextProgress;


	/**
	 * Loads url into coverImage with Glide, center-cropped at a 700 by 700 size, with ALL disk
	 * caching, which keeps both the source and the resized result. The ProgressModelLoader reports
	 * download progress to the listener below.
	 */
	private void loadImage(String url) {

		Glide.with(context)
				.using(new ProgressModelLoader(new ProgressListener() {
					@Override
					public void onProgress(final long current, final long total, final boolean isDone, final String path) {

						if (skipNextProgress) {
							skipNextProgress = false;
							return;
						}

						// Fraction done as a float: 350 of 1400 bytes gives 0.25, and a total of 0
						// gives NaN or Infinity under float division.
						final float progress = (float) current / total;

						// View changes go through handler.post so that they run on handler's
						// thread instead of inside the loader callback.
						handler.post(new Runnable() {
							public void run() {
								loadingPath = path;
								// When the download finishes the bar hides and the flag is set, so
								// the next callback is ignored instead of showing the bar again.
								if (isDone) {
									progressBar.setVisibility(View.GONE);
									loadingPath = "";
									skipNextProgress = true;
								} else {
									progressBar.setVisibility(View.VISIBLE);
									progressBar.setProgress(progress);
								}
							}
						});
					}
				}))
				.load(url).centerCrop().override(700, 700)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(coverImage);
	}

}
