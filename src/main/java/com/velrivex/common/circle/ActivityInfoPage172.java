/*
 * Shows one activity's detail screen. The screen has a pull-to-refresh header (cover, counts,
 * title, time range, summary, read-detail link) above two swipeable opus lists, hot at index 0 and
 * newest at index 1, plus a floating join button. setParams or getActivityID sets activityId and
 * calls getActivityInfo, which fetches on a background thread and hands the result to
 * setActivityInfo on mainHandler; that method decides which tabs, banners, tips and buttons show.
 * Joining goes through joinActivity's app-type checks into publishNewOpus, which chains the
 * picker, clip and publish pages, each carrying an ActivityInfo built from activityDetail. Upload
 * progress arrives through postListener and postHandler, global events keep follow state and
 * deletions in sync across both lists, and onClose clears isAlive, which both handlers check
 * before touching views.
 */
package com.velrivex.common.circle;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.communitylib.R;

import com.velrivex.common.friendbytag.CutVideoPage;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.friendbytag.ShareMorePage;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.friendpage.FriendListHead;
import com.velrivex.common.friendpage.OpusImageClipPageNew;
import com.velrivex.common.friendpage.PostOpusManagerV2;
import com.velrivex.common.friendpage.PulishShowPageV2;
import com.velrivex.common.friendpage.SomeoneOpusPage;
import com.velrivex.common.mypage.OnCompleteListener;
import com.velrivex.common.pulluptorefresh.PullRefreshLayout;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.share.ShareCore;
import com.velrivex.common.share.ShareData;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.PlatformGuideDialog;
import com.velrivex.ctrls.PublishEntryPageV2;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.HttpExecutor;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.Community;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.Constant;
import com.garnefen.circle.ViewOnClickAction;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ActivityInfoPage172 extends BasePage
{
	private static final int OPTION_1 = 1;
	private static final int OPTION_2 = 2;
	private static final int OPTION_3 = 3;
	private static final int OPTION_4 = 4;
	private static final int OPTION_5 = 5;
	private FrameLayout actionBarLayout;
	private TextView titleText;
	private ImageView moreButton;
	private ImageView backButton;
	private ImageView homeButton;
	int matchParent = ViewGroup.LayoutParams.MATCH_PARENT;
	int wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT;
	private PullRefreshLayout refreshLayout;
	private LinearLayout contentLayout;
	private AppBarLayout appBarLayout;
	private ImageView coverImage;
	private TextView likeNumText;
	private TextView opusNumText;
	private TextView mainTitleText;

	private LinearLayout activityInfoLayout;

	private LinearLayout timeLayout;
	private TextView timeText;
	private TextView userNameText;
	private TextView abstractText;
	private LinearLayout readDetailLayout;
	private ImageView readDetailIcon;
	private TextView readDetailText;
	private RelativeLayout careLayout;

	private TabLayout tabLayout;
	private FriendListHead friendListHead;
	private RelativeLayout noOpusLayout;
	private View noOpusBanner;
	private ImageView cameraIcon;
	private TextView joinText;

	private ToolBarItemView featuredTab;
	private ToolBarItemView newestTab;

	private RelativeLayout joinLayout;

	/**
	 * Cleared only in onClose. The fetch callback in getActivityInfo, postHandler and
	 * setActivityInfo all check it, so results that arrive after the page closed leave its views
	 * alone.
	 */
	private boolean isAlive = true;

	private boolean needRefresh = false;
	/**
	 * Built on the thread that constructs this view, so getActivityInfo posts network results
	 * through it to apply them there. onClose empties its queue.
	 */
	private Handler mainHandler = new Handler();
	/**
	 * Filled by createPages with hotPage first and newlyPage second. Tab indices, currentTab and
	 * every setCurrentItem(1) call assume this order.
	 */
	private List<View> pages = new ArrayList<View>();

	private ActivityHotPage hotPage;
	private ActivityNewlyPage newlyPage;
	private ActivityViewPagerAdapter viewPagerAdapter;
	private CircleInfo.ActivityDetailInfo activityDetail = null;
	/**
	 * Sent as page and page_size in the detail request. refreshAfterPost resets pageNo to 1 before
	 * refetching.
	 */
	private int pageNo = 1;
	private int pageSize = 5;
	private SinglePageViewPager pageViewPager;
	private RelativeLayout tipLayout;
	private TextView tipText;
	public static final int CAMERA = 0;
	public static final int VIDEO = 1;
	public static final int JANE = 2;
	/**
	 * Shared by the cover and share-image loaders. onClose shuts it down and sets it to null,
	 * after which both loaders return at once without loading.
	 */
	private DnImg imageLoader = new DnImg();

	private boolean hasPosted = false;

	private String activityId;

	/**
	 * Index of the visible list page, kept by onPageSelected. Pull-to-refresh reloads only the
	 * list at this index.
	 */
	private int currentTab = 0;

	/**
	 * Starts as a temp file in the cache dir. launchCamera uses it as the capture output, and
	 * publishLocalImage replaces it with the path being published.
	 */
	private String avatarPath = Utils.getExternalStoragePath() + Constant.cacheDir + "/avatartemp.jpg";

	/**
	 * Replaced wholesale by a CIRCLE_SELECTE_IAMGE event and appended to by pickPhotos after each
	 * successful choice.
	 */
	private ArrayList<String> selectedImages = new ArrayList<String>();

	/**
	 * Set by an ACTIVITY_OPUS_POST event. While it is non-null, progress messages hide the resend
	 * control on friendListHead.
	 */
	private PostOpusManagerV2.PostOpusInfo postOpusInfo;
	/**
	 * Filled asynchronously by loadShareImage when the share button is tapped. Share callbacks
	 * that run before it arrives fall back to the bundled icon.
	 */
	private Bitmap shareBitmap = null;

	/**
	 * 分享相关
	 */
	private ShareCore shareCore;
	/**
	 * Local path of the bundled share icon, saved in loadPids. QQ and Qzone shares use it when the
	 * activity's share imageUrl is empty.
	 */
	private String shareIconUrl;
	private Bitmap shareIconBitmap;

	/**
	 * Blurred snapshot of this page used as the publish entry background. publishNewOpus reuses it
	 * until it is recycled.
	 */
	private Bitmap backgroundBitmap;
	private String activityLink;

	/**
	 * One listener serves back, more, the follow area, read-detail and join, and it picks the
	 * branch by the identity of v. Views without a branch, and join before detail has loaded, do
	 * nothing.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(v == backButton)
			{
				CircleShenCeStat.trackEventRes(R.string.活动_活动详情页面_点击返回);

				// Hides the keyboard before going back so it does not stay open over the previous
				// page.
				Utils.hideKeyboardContext(getContext());
				CommunityLayout.instance.onBack();
			}
			else if(v == moreButton)
			{
				// Sharing needs the loaded detail, so until the first successful fetch the more
				// button does nothing.
				if(activityDetail != null)
				{
					CircleShenCeStat.trackEventRes(R.string.活动_活动详情页面_点击分享活动);

					// Starts loading the share image now. A share target tapped before it arrives
					// gets the bundled circle_share_icon instead.
					loadShareImage(activityDetail.shareInfo.imageUrl, 1);

					shareCore = ShareCore.getInstance(ActivityInfoPage172.this.getContext());
					shareCore.setShareSource(10);

					// The share sheet receives shareInfo and calls back one method per target.
					// Each callback reads activityDetail.shareInfo when tapped, so a refresh in
					// between changes what is shared.
					IPage sharePage = PageLoader.createPage(1280187, getContext());
					sharePage.callMethod("setInfo", activityDetail.shareInfo);
					sharePage.callMethod("ToShareAndBack", new ShareMorePage.ShareToListener()
					{
						@Override
						public void shareToWeixinFriend()
						{
							Log.i("xyzTag", "活动详情／右上角...／微信好友");
							Bitmap shareIcon = BitmapFactory.decodeResource(getResources(), R.drawable.circle_share_icon);
							shareToPlatform(shareBitmap == null ? shareIcon : shareBitmap, activityDetail.shareInfo.url, activityDetail.shareInfo.content, activityDetail.shareInfo.title, true);
						}

						@Override
						public void shareToWeibo()
						{
							if(activityDetail != null)
							{
								// Slot 2 of the static topic arrays is filled here, and the same
								// index 2 goes to startWeiboShare below, so the two must change
								// together.
								ShareCore.TOPIC_TITLES[2] = activityDetail.shareInfo.title;
								ShareCore.TOPIC_DESCRIPTIONS[2] = activityDetail.shareInfo.content;
								// Builds the tagline from the tag and its text, e.g. tag "abc" and
								// tagText "def" give "#abc#def".
								ShareCore.TOPIC_TAGLINES[2] = "#" + activityDetail.shareInfo.tag + "#" + activityDetail.shareInfo.tagText;
							}

							shareCore.startWeiboShare(activityDetail.shareInfo.url, "", 2, shareBitmap);
						}

						@Override
						public void shareToQzone()
						{
							Log.i("xyzTag", "活动详情／右上角...／qq空间");
							// An empty imageUrl falls back to shareIconUrl, the locally saved
							// icon. imageUrl must be non-null because length() is called on it.
							shareCore.shareToQzone(activityDetail.shareInfo.content, activityDetail.shareInfo.title, (activityDetail.shareInfo.imageUrl.length() > 0) ? activityDetail.shareInfo.imageUrl : shareIconUrl, activityDetail.shareInfo.url);
						}

						@Override
						public void shareToQqFriend()
						{
							Log.i("xyzTag", "活动详情／右上角...／qq好友");
							shareCore.shareWebpageToQQ(activityDetail.shareInfo.content, activityDetail.shareInfo.title, (activityDetail.shareInfo.imageUrl.length() > 0) ? activityDetail.shareInfo.imageUrl : shareIconUrl, activityDetail.shareInfo.url);
						}

						@Override
						public void shareToFriendCircle()
						{
							Bitmap shareIcon = BitmapFactory.decodeResource(getResources(), R.drawable.circle_share_icon);
							shareToPlatform(shareBitmap == null ? shareIcon : shareBitmap, activityDetail.shareInfo.url, activityDetail.shareInfo.content, activityDetail.shareInfo.title, false);

						}

						
						public void onExtraShare()
						{

						}

						@Override
						public void onDismiss() {
						}
		});
					CommunityLayout.instance.showPopupWith(sharePage, false, false);
				}

			}
			else if(v == careLayout)
			{
				//不需要关注
			}
			else if(v == readDetailLayout)
			{
				CircleShenCeStat.trackEventRes(R.string.活动_活动详情页面_点击查详情);

				// Kept in detailPage so an ACTIVITY_OPUS_POST event can close this popup once a
				// post starts.
				detailPage = PageLoader.createPage(1280339, getContext());
				detailPage.callMethod("setWebPageData", activityDetail);
				// The join button inside the detail page runs the same joinActivity path as the
				// bottom button, but without the checkPermission gate used below.
				detailPage.callMethod("setOnClickActivityJoinBtn", new ActivityDetailInfoWebPage172.OnClickActivityJoinBtn()
				{
					@Override
					public void onJoinClick()
					{
						joinActivity();
					}
				});
				CommunityLayout.instance.showPopupWithAnimType(detailPage, 3, false);
			}
			else if(v == joinLayout && activityDetail != null)
			{
				// The permission check gates only the bottom join button, and the stat event is
				// tracked only when it passes.
				if(ViewOnClickAction.checkPermission(R.integer.活动详情页_点击立即参与))
				{
					CircleShenCeStat.trackEventRes(R.string.活动_活动详情页面_点击立即参与);
					joinActivity();
				}
			}
		}
	};
	/**
	 * Last detail popup opened from readDetailLayout, or null if none has been opened. The
	 * ACTIVITY_OPUS_POST branch closes it.
	 */
	private IPage detailPage;

	/**
	 * Registered in loadPids and removed in onClose. Branches edit hotPage and newlyPage opusInfos
	 * in place and then call notifyDataSetChanged so the adapters redraw the changed rows.
	 */
	private Event.OnEventListener eventListener = new Event.OnEventListener()
	{
		@Override
		public void onEvent(EventId eventId, Object[] params)
		{
			if(eventId.equals(EventId.ADD_FOLLOW))
			{
				// params[0] is the follow state string and params[1] is a user id; the local named
				// opusId is compared against each item's userId.
				String opusId = (String) params[1];
				String followed = (String) params[0];
				if("follow".equals(followed))
				{
					// Every item by that user is marked, not just the first, and both lists are
					// updated because either may be on screen.
					for(int i = 0; i < hotPage.opusInfos.size(); i++)
					{
						if(opusId.equals(hotPage.opusInfos.get(i).userId))
						{
							hotPage.opusInfos.get(i).followState = "follow";
						}
					}
					hotPage.getRecyleView().getAdapter().notifyDataSetChanged();

					for(int i = 0; i < newlyPage.opusInfos.size(); i++)
					{
						if(opusId.equals(newlyPage.opusInfos.get(i).userId))
						{
							newlyPage.opusInfos.get(i).followState = "follow";
						}
					}
					newlyPage.getRecyleView().getAdapter().notifyDataSetChanged();
				}

			}
			else if(eventId.equals(EventId.CANCEL_FOLLOW))
			{
				String opusId = (String) params[1];
				String followed = (String) params[0];
				// activityDetail may not be loaded yet. Unfollowing the activity's owner
				// brings the follow area back.
				if(activityDetail != null && opusId.equals(activityDetail.userId))
				{
					careLayout.setEnabled(true);
					careLayout.setVisibility(View.VISIBLE);
				}
				// Opus rows are reset only when the event reports "none". The follow area above is
				// restored whatever the state.
				if("none".equals(followed))
				{
					for(int i = 0; i < newlyPage.opusInfos.size(); i++)
					{
						if(opusId.equals(newlyPage.opusInfos.get(i).userId))
						{
							newlyPage.opusInfos.get(i).followState = "none";
						}
					}
					newlyPage.getRecyleView().getAdapter().notifyDataSetChanged();
					for(int i = 0; i < hotPage.opusInfos.size(); i++)
					{
						if(opusId.equals(hotPage.opusInfos.get(i).userId))
						{
							hotPage.opusInfos.get(i).followState = "none";
						}
					}
					hotPage.getRecyleView().getAdapter().notifyDataSetChanged();
				}
			}

			// These event checks are separate ifs rather than else-if, so every event is tested
			// against each later branch too.
			if(eventId == EventId.ACTIVITY_OUTSIDE_CAMERA_RESULT)
			{
				// params must hold, in order, the Integer type, the String[] paths and the extra
				// map that handlePageResult expects; a different shape throws ClassCastException.
				handlePageResult((Integer)params[0], (String[]) params[1], (HashMap<String, Object>) params[2]);
			}
			if(eventId.equals(EventId.CIRCLE_SELECTE_IAMGE))
			{
				try
				{
					// A payload that is not an ArrayList is logged, and the previous selection is
					// kept.
					selectedImages = (ArrayList<String>) params[0];
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			// 监听正在上传的动态
			if(eventId.equals(EventId.ACTIVITY_OPUS_POST))
			{
				// Starting a post from the detail popup closes that popup, so the progress bar on
				// this page becomes visible.
				if(detailPage != null)
				{
					CommunityLayout.instance.closePage(detailPage);
				}
				postOpusInfo = (PostOpusManagerV2.PostOpusInfo) params[0];
				friendListHead.setVisibility(View.VISIBLE);
				friendListHead.setSendData(postOpusInfo);
				friendListHead.postLayout.setVisibility(View.VISIBLE);

				ArrayList<PostOpusManagerV2.PostOpusInfo> list = PostOpusManagerV2.getInstance().getPostOpusList();
				// Scans every pending post, not only this activity's. Items with status 5 get
				// postListener, the resend control and their progress; items with status 3 show
				// the failed state.
				for(int i = 0; i < list.size(); i++)
				{
					if(list.get(i).status == 5)
					{
						friendListHead.setResend();

						list.get(i).addOnPostListener(postListener);
						friendListHead.setCompleteCount((int) list.get(i).progressDone, (int) list.get(i).progressTotal);
					}
					else if(list.get(i).status == 3)
					{
						friendListHead.upFail();
					}
				}
			}

			//删除动态后刷新页面
			if(eventId.equals(EventId.REFRESH_AFTER_DELETE_OPUS))
			{
				// Ids are compared after trimming both sides. Only the first match in each list is
				// removed, and the loop breaks right after because removal shifts later indices.
				String topicId = (String) params[0];

				for(int i = 0; i < hotPage.opusInfos.size(); i++)
				{
					if(hotPage.opusInfos.get(i).articleId.trim().equals(topicId.trim()))
					{
						hotPage.opusInfos.remove(i);
						hotPage.getRecyleView().getAdapter().notifyDataSetChanged();
						break;
					}
				}


				for(int i = 0; i < newlyPage.opusInfos.size(); i++)
				{
					if(newlyPage.opusInfos.get(i).articleId.trim().equals(topicId.trim()))
					{
						newlyPage.opusInfos.remove(i);
						newlyPage.getRecyleView().getAdapter().notifyDataSetChanged();
						break;
					}
				}


				// Only newlyPage decides the empty banner; an empty hotPage alone does not show
				// it.
				if(newlyPage.opusInfos.size() <= 0)
				{
					noOpusBanner.setVisibility(View.VISIBLE);
					noOpusLayout.setVisibility(View.VISIBLE);
				}
				return;
			}
		}
	};

	/**
	 * Called by PostOpusManagerV2 and only packs values into messages, so all view work happens in
	 * postHandler. It sends code 1 for progress, 2 for success and 6 for failure.
	 */
	private PostOpusManagerV2.OnPostListener postListener = new PostOpusManagerV2.OnPostListener()
	{
		@Override
		public void onPostSuccess()
		{
			postHandler.sendEmptyMessage(2);

		}

		@Override
		public void onPostProgress(long current, long all)
		{
			Message msg = new Message();
			// arg1 carries the total and arg2 the amount done, both narrowed from long to int. For
			// example, 3 of 9 becomes arg1 9 and arg2 3, and handler code 1 calls
			// setCompleteCount(3, 9).
			msg.arg1 = (int) all;
			msg.arg2 = (int) current;
			msg.what = 1;
			postHandler.sendMessage(msg);
		}

		@Override
		public void onPostFailed()
		{
			Message msg = new Message();
			msg.what = 6;
			postHandler.sendMessage(msg);
		}
	};

	/**
	 * Uses the no-argument Handler constructor, so it runs on the looper of the thread that built
	 * this page. Codes 1 and 3 show progress, 2 finishes a post and reloads, 4 and 5 show an item
	 * with zero progress, and 6 shows failure.
	 */
	Handler postHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(isAlive)
			{
				if(msg.what == 1)
				{
					friendListHead.setVisibility(View.VISIBLE);
					friendListHead.postLayout.setVisibility(View.VISIBLE);
					// The resend control is hidden only when an upload reported through the
					// ACTIVITY_OPUS_POST event is being tracked.
					if(postOpusInfo != null)
					{
						friendListHead.setResendVisiable(View.GONE);
					}
					friendListHead.setCompleteCount(msg.arg2, msg.arg1);
				}
				else if(msg.what == 2)
				{
					friendListHead.postLayout.setVisibility(View.GONE);
					friendListHead.setVisibility(View.GONE);
					friendListHead.dismissDialog();

					// After success the header is cleared, and the page jumps to the newest tab
					// and reloads so the new opus appears. hasPosted records that a post finished
					// while this page was alive.
					needRefresh = true;
					refreshAfterPost();
					hasPosted = true;
					DialogUtils.showTips(getContext(), getContext().getString(R.string.post_success), 0, 1);
				}
				else if(msg.what == 3)
				{
					friendListHead.setVisibility(View.VISIBLE);
					friendListHead.postLayout.setVisibility(View.VISIBLE);
					friendListHead.setSendData((PostOpusManagerV2.PostOpusInfo) msg.obj);
					friendListHead.setCompleteCount(msg.arg2, msg.arg1);
				}
				else if(msg.what == 4)
				{
					friendListHead.setVisibility(View.VISIBLE);
					friendListHead.postLayout.setVisibility(View.VISIBLE);
					friendListHead.setSendData((PostOpusManagerV2.PostOpusInfo) msg.obj);
					friendListHead.progressBar.setProgress(0.0f);
				}
				else if(msg.what == 5)
				{
					friendListHead.setVisibility(View.VISIBLE);
					friendListHead.postLayout.setVisibility(View.VISIBLE);
					friendListHead.setSendData((PostOpusManagerV2.PostOpusInfo) msg.obj);
					friendListHead.progressBar.setProgress(0.0f);
				}
				else if(msg.what == 6)
				{
					friendListHead.setVisibility(View.VISIBLE);
					friendListHead.upFail();
				}
			}
		}
	};

	public ActivityInfoPage172(Context context)
	{
		super(context);
		loadPids(context);
	}

	public ActivityInfoPage172(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		loadPids(context);
	}

	public ActivityInfoPage172(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		loadPids(context);
	}

	/**
	 * Order matters. initViews must run first because bindListeners, applyTheme and
	 * resumePendingPosts all use the views it creates, and pending posts are replayed only after
	 * eventListener is registered. The cast to Activity means this page must be built with an
	 * Activity context.
	 */
	@SuppressWarnings("deprecation")
	private void loadPids(Context context)
	{
		initViews(context);
		bindListeners();
		applyTheme();
		Event.addListener(eventListener);

		resumePendingPosts();


		Utils.hideKeyboard((Activity) context);

		// Decodes the bundled share icon and saves it as a temp JPEG, so share targets that take
		// an image path have something to use when the activity has no share image.
		shareIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.circle_share_icon);
		shareIconUrl = Utils.saveShareTempJpg(shareIconBitmap);
	}

	private void initViews(Context context)
	{
		setBackgroundColor(0xfff0f0f0);

		RelativeLayout.LayoutParams rlMP = new RelativeLayout.LayoutParams(matchParent, wrapContent);
		LinearLayout.LayoutParams linearlp = new LinearLayout.LayoutParams(matchParent, wrapContent);


		/**标题层*/
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(matchParent,
				(int) context.getResources().getDimension(R.dimen.custom_titlebar_height));
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		// Inflated without a parent, then given an id so the refresh layout can be placed BELOW
		// it.
		actionBarLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.action_bar, null);
		actionBarLayout.setId(R.id.ciecle_replay_actionbar_layout);
		addView(actionBarLayout, titleParams);

		titleText = (TextView) actionBarLayout.findViewById(R.id.action_bar_title);
		titleText.setText("");
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		titleText.setTypeface(Typeface.DEFAULT);
		moreButton = (ImageView) actionBarLayout.findViewById(R.id.action_more);
		moreButton.setVisibility(View.VISIBLE);
		moreButton.setOnClickListener(clickListener);
		Utils.applyThemeFilter(context, moreButton);

		backButton = (ImageView) actionBarLayout.findViewById(R.id.action_bar_back);
		backButton.setOnClickListener(clickListener);
		Utils.applyThemeFilter(context, backButton);

		homeButton = (ImageView) actionBarLayout.findViewById(R.id.action_bar_home);
		homeButton.setVisibility(View.GONE);
		Utils.applyThemeFilter(context, homeButton);

		/**
		 * 刷新控件
		 */
		RelativeLayout.LayoutParams refreshRPs = new RelativeLayout.LayoutParams(matchParent, matchParent);
		refreshLayout = new PullRefreshLayout(context);
		refreshRPs.addRule(RelativeLayout.BELOW, actionBarLayout.getId());
		addView(refreshLayout, refreshRPs);

		/**
		 * 内容布局
		 */
		LinearLayout.LayoutParams contentPs = new LinearLayout.LayoutParams(matchParent, wrapContent);
		// The inflated content holds the header and the view pager. Placing it inside
		// PullRefreshLayout lets a pull on the whole content trigger onRefresh.
		contentLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.activity_info_172, null);
		refreshLayout.addView(contentLayout, contentPs);

		appBarLayout = (AppBarLayout) contentLayout.findViewById(R.id.appbar_layout);


		coverImage = (ImageView) contentLayout.findViewById(R.id.cover_image);
		likeNumText = (TextView) contentLayout.findViewById(R.id.like_num);
		opusNumText = (TextView) contentLayout.findViewById(R.id.opus_num);
		mainTitleText = (TextView) contentLayout.findViewById(R.id.main_title);
		mainTitleText.getPaint().setFakeBoldText(true);

		activityInfoLayout = (LinearLayout) contentLayout.findViewById(R.id.activity_info);
		timeText = (TextView) contentLayout.findViewById(R.id.rang_time);
		timeLayout = (LinearLayout) contentLayout.findViewById(R.id.rang_time_layout);
		userNameText = (TextView) contentLayout.findViewById(R.id.username);
		abstractText = (TextView) contentLayout.findViewById(R.id.abstract_tv);
		readDetailLayout = (LinearLayout) contentLayout.findViewById(R.id.read_detail_layout);
		readDetailLayout.setOnTouchListener(Utils.createPressAlphaTouchListener());
		readDetailLayout.setOnClickListener(clickListener);

		readDetailIcon = (ImageView) contentLayout.findViewById(R.id.read_detail_icon);
		Utils.applyThemeFilter(context, readDetailIcon);
		readDetailText = (TextView) contentLayout.findViewById(R.id.read_detail);

		careLayout = (RelativeLayout) contentLayout.findViewById(R.id.care_layout);
		careLayout.setOnClickListener(clickListener);

		tabLayout = (TabLayout) contentLayout.findViewById(R.id.tab_layout);
		friendListHead = (FriendListHead) contentLayout.findViewById(R.id.action_bar_progress);
		noOpusBanner = contentLayout.findViewById(R.id.without_opus_notice_banner);
		noOpusLayout = (RelativeLayout) contentLayout.findViewById(R.id.without_opus_notice_layout);


		// Swiping starts locked. setActivityInfo unlocks it only when featuredCount is above 0.
		pageViewPager = (SinglePageViewPager) contentLayout.findViewById(R.id.viewpager_hot_newly);
		pageViewPager.setNotToScroll(true);
		// 初始化页面
		createPages(context);

		// pages must already hold both list pages here, because the adapter reads its size for
		// getCount.
		viewPagerAdapter = new ActivityViewPagerAdapter(pages);
		pageViewPager.setAdapter(viewPagerAdapter);
		// setupWithViewPager creates one tab per adapter page, so the tabs exist only after
		// setAdapter. initTabs then reads tabs 0 and 1.
		tabLayout.setupWithViewPager(pageViewPager);
		initTabs(context);

		noOpusLayout.setBackgroundColor(Color.WHITE);
		// Hidden at first. It is shown by setActivityInfo when there are no opus entries, or by
		// the delete event when the newest list empties.
		noOpusLayout.setVisibility(GONE);
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(matchParent, Utils.scaleDp(280));



		TextView tvActivityhint = new TextView(context);
		tvActivityhint.setId(R.id.activity_tv_publish_summary);
		tvActivityhint.setText(R.string.activity_post_opus_firstly);
		tvActivityhint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		tvActivityhint.setTextColor(0xfff5808e);
		// A theme color of 0 means no theme is set, and the fixed default text color stays.
		if (Utils.getThemeColor() != 0)
		{
			tvActivityhint.setTextColor(Utils.getThemeColor());
		}
		RelativeLayout.LayoutParams summaryLayoutParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
		summaryLayoutParams.topMargin = Utils.scaleDp(54);
		summaryLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		noOpusLayout.addView(tvActivityhint, summaryLayoutParams);

		ImageView remindIcon = new ImageView(context);
		remindIcon.setImageResource(R.drawable.arrow_down);
		Utils.applyThemeFilter(context, remindIcon);
		RelativeLayout.LayoutParams mRlLayoutParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
		mRlLayoutParams.topMargin = Utils.scaleDp(18);
		mRlLayoutParams.addRule(RelativeLayout.BELOW, tvActivityhint.getId());
		mRlLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		noOpusLayout.addView(remindIcon, mRlLayoutParams);

		/**
		 * 底部的发布布局
		 */
		joinLayout = new RelativeLayout(context);
		// The join button is 280 scaled px wide, centered 40 scaled px above the bottom over the
		// content, and hidden until a successful detail load.
		RelativeLayout.LayoutParams rpsLayout = new RelativeLayout.LayoutParams(Utils.scaleWidthPx(280), wrapContent);
		rpsLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rpsLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rpsLayout.bottomMargin = Utils.scaleWidthPx(40);

		joinLayout.setOnClickListener(clickListener);
		joinLayout.setClickable(true);
		joinLayout.setVisibility(GONE);
		addView(joinLayout, rpsLayout);

		RelativeLayout.LayoutParams rlps = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
		rlps.addRule(RelativeLayout.CENTER_IN_PARENT);
		ImageView roundLayoutIcon = new ImageView(context);
		roundLayoutIcon.setImageResource(R.drawable.circle_activity_join_selector);
		Utils.applyThemeFilter(context, roundLayoutIcon);
		joinLayout.addView(roundLayoutIcon, rlps);

		RelativeLayout.LayoutParams rlps1 = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
		rlps1.addRule(RelativeLayout.CENTER_IN_PARENT);
		LinearLayout layout1 = new LinearLayout(context);
		layout1.setOrientation(LinearLayout.HORIZONTAL);
		joinLayout.addView(layout1, rlps1);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		cameraIcon = new ImageView(context);
		cameraIcon.setBackgroundResource(R.drawable.circle_activity_camera_selector);
		layout1.addView(cameraIcon, layoutParams);

		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(wrapContent, wrapContent);
		layoutParams1.gravity = Gravity.CENTER_VERTICAL;
		layoutParams1.leftMargin = Utils.scaleWidthPx(10);
		joinText = new TextView(context);
		joinText.setText(context.getString(R.string.activity_immediately_join));
		joinText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		joinText.setTextColor(Color.WHITE);
		layout1.addView(joinText, layoutParams1);

		// Bottom strip for endTip when the activity is closed. It is clickable so taps on it do
		// not reach the content underneath.
		tipLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams rop = new RelativeLayout.LayoutParams(matchParent, Utils.scaleDp(100));
		rop.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tipLayout.setBackgroundColor(0xfff5f5f5);
		tipLayout.setAlpha(0.96f);
		tipLayout.setVisibility(GONE);
		tipLayout.setClickable(true);
		addView(tipLayout, rop);

		tipText = new TextView(context);
		tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		tipText.setTextColor(0xff5a5a5a);
		RelativeLayout.LayoutParams ropd = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
		ropd.addRule(RelativeLayout.CENTER_IN_PARENT);
		tipLayout.addView(tipText, ropd);
	}

	/**
	 * Both list pages share refreshLayout. While either list runs its own refresh the outer pull
	 * refresh is disabled, so the two refreshes never overlap.
	 */
	@SuppressWarnings("deprecation")
	private void createPages(Context context)
	{

		hotPage = (ActivityHotPage) PageLoader.createPage(1280021115, context);
		hotPage.setPullDownRefreshLayout(refreshLayout);
		hotPage.setOnRefreshStateChangeListener(new ActivityHotPage.OnRefreshStateChangeListener()
		{
			@Override
			public void onRefreshStateChanged(boolean isRefresh)
			{
				refreshLayout.setEnabled(!isRefresh);
			}
		});
		// hotPage must be added first, because index 0 means hot and index 1 means newest
		// throughout this class.
		pages.add(hotPage);

		newlyPage = (ActivityNewlyPage) PageLoader.createPage(1280021113, context);
		newlyPage.setPullDownRefreshLayout(refreshLayout);
		newlyPage.setOnRefreshStateChangeListener(new ActivityNewlyPage.OnRefreshStateChangeListener()
		{
			@Override
			public void onRefreshStateChanged(boolean isRefresh)
			{
				refreshLayout.setEnabled(!isRefresh);
			}
		});
		pages.add(newlyPage);
	}

	/**
	 * Colors are set before getTabTextColors is read, so the custom tab views copy the current
	 * normal and selected colors. With appType 1 or no theme color, fixed colors are used and the
	 * indicator color is left unchanged.
	 */
	@SuppressWarnings("deprecation")
	private void initTabs(Context context)
	{

		if(Community.appType == 1 || Utils.getThemeColor() == 0)
		{
			tabLayout.setTabTextColors(0xff808080, 0xff809fd8);
		}
		else
		{
			tabLayout.setTabTextColors(0xff808080, Utils.getThemeColor());
			tabLayout.setSelectedTabIndicatorColor(Utils.getThemeColor());
		}


		ColorStateList tabTextColor = tabLayout.getTabTextColors();
		// getTabAt returns null if the adapter produced fewer tabs, and each missing tab simply
		// gets no custom view.
		TabLayout.Tab tabFirst = tabLayout.getTabAt(0);
		TabLayout.Tab tabSecond = tabLayout.getTabAt(1);

		if(tabFirst != null)
		{
			featuredTab = new ToolBarItemView(context);
			featuredTab.setTitle("精选");
			featuredTab.setTextColors(tabLayout.getTabTextColors());
			tabFirst.setCustomView(featuredTab);
		}
		if(tabSecond != null)
		{
			newestTab = new ToolBarItemView(context);
			newestTab.setTitle("最新");
			newestTab.setTextColors(tabTextColor);
			tabSecond.setCustomView(newestTab);
		}
		// Runs later on the message loop, and any exception from the reflection inside
		// setIndicator is caught and logged here, so it never reaches the caller.
		tabLayout.post(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					setIndicator(tabLayout, 50, 50);

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Reads the private mTabStrip field of the TabLayout by reflection and gives each tab child
	 * equal weight with the given side margins, which narrows each tab. Dips are converted with
	 * system display metrics, so at density 2.0, 50 dip gives 100 px per side.
	 */
	public void setIndicator(TabLayout tabs, int leftDip, int rightDip)
	{
		Class<?> tabLayout = tabs.getClass();
		Field tabStrip = null;
		try
		{
			tabStrip = tabLayout.getDeclaredField("mTabStrip");
		}
		catch (NoSuchFieldException e)
		{
			e.printStackTrace();
		}

		tabStrip.setAccessible(true);
		LinearLayout llTab = null;
		try
		{
			llTab = (LinearLayout) tabStrip.get(tabs);
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}

		int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
		int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

		// Width 0 with weight 1 splits the strip evenly among the tabs after their margins are
		// taken out.
		for (int i = 0; i < llTab.getChildCount(); i++)
		{
			View child = llTab.getChildAt(i);
			child.setPadding(0, 0, 0, 0);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
			params.leftMargin = left;
			params.rightMargin = right;
			child.setLayoutParams(params);
			child.invalidate();
		}
	}

	private void bindListeners()
	{
		refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// Pulling reloads the header detail and the visible list. getActivityInfo also
				// refreshes hotPage when its fetch succeeds.
				needRefresh = true;
				getActivityInfo();

				if(currentTab == 0)
				{
					needRefresh = true;
					hotPage.refreshPage();
				}
				else if(currentTab == 1)
				{
					newlyPage.refreshPage();
				}
			}

			@Override
			public void onPull(float refreshY)
			{

			}
		});

		pageViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			@Override
			public void onPageSelected(int position)
			{
				// newlyPage gets its activity id only here. Any jump to index 1, including the
				// ones in refreshAfterPost and setActivityInfo, passes through here if the page
				// actually changes.
				currentTab = position;
				if(currentTab == 0)
				{
					CircleShenCeStat.trackEventRes(R.string.活动_活动详情页面_点击精选);
					hotPage.onStart();
				}
				else if(currentTab == 1)
				{
					CircleShenCeStat.trackEventRes(R.string.活动_活动详情页面_点击最新);
					newlyPage.onStart();
					newlyPage.setActivityID(activityId);
					newlyPage.refreshPage();
				}
				featuredTab.setTextColors(tabLayout.getTabTextColors());
				newestTab.setTextColors(tabLayout.getTabTextColors());
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}
		});

		// Pull refresh is allowed only while the app bar is fully expanded, at offset 0. Any
		// collapse disables it, so dragging inside a collapsed header does not start a refresh.
		appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener()
		{
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
			{
				if(verticalOffset == 0)
				{
					refreshLayout.setEnabled(true);
				}
				else
				{
					refreshLayout.setEnabled(false);
				}

				// lastOffset keeps the previous offset, so dy is the change since the last
				// callback; moving from -40 to -60 gives a dy of -20.
				int dy = verticalOffset - lastOffset;
				lastOffset = verticalOffset;
			}
		});
	}

	/**
	 * 参与活动
	 */
	private void joinActivity()
	{
		// Three outcomes are exclusive: a privacy dialog on first use, an install guide when the
		// activity needs another app, or the publish flow. A tap that shows the privacy dialog
		// does not go on to publishing.
		if(Configure.isHelpNeededInMode3("show_private_dialog_for_jane"))
		{
			Configure.addHelpFlag("show_private_dialog_for_jane");
			Configure.saveConfig(getContext());

			//提示简拼隐私设置
			SomeoneOpusPage.showPrivateDialogForJane(getContext());
		}
		else if(activityDetail != null && checkCommunityMismatch(activityDetail.appType))
		{
		}
		else
		{
			// appType 1 publishes directly, with no stat request, no update prompt and no
			// outside-link check.
			if(Community.appType == 1)
			{
				publishNewOpus();
			}
			else
			{
				if(Community.appType == 2)
				{
					// Sends the stat request on its own thread and does not wait for it.
					sendStatRequest();

					//美人相机 app 提示更新
					if(!TextUtils.isEmpty(activityDetail.beautyGuide) && "1".equals(activityDetail.beautyGuide))
					{
						// The update dialog is shown in addition to the flow below, so publishing
						// or the outside link still proceeds behind it.
						PlatformGuideDialog dialog1 = new PlatformGuideDialog(getContext());
						dialog1.setContentText(getContext().getString(R.string.platform_guide_text_beauty));
						//设置按钮
						dialog1.setDownloadButton(getContext().getString(R.string.update_beauty_app), new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								openMarket(beautyCameraPackage);

							}
						});
						dialog1.show(ActivityInfoPage172.this);
					}
				}

				if(activityDetail != null && !TextUtils.isEmpty(activityDetail.topicId))
				{
					// Prefers the server's topicId over the stored id, so the restore key built
					// next matches the fetched data.
					activityId = activityDetail.topicId;
				}
				//参与活动的跳转地址
				String topicUrl = Utils.buildSnsUrl(String.valueOf(1280336), "topic_id", activityId);
				// The join URL also serves as the restore key. setParams rebuilds the same URL
				// from topic_id and reuses this detail, without a fetch, when the keys match.
				CommunityLayout.restoreInfo.put(topicUrl, activityDetail);
				if(activityDetail != null && !TextUtils.isEmpty(activityDetail.outsideLink))
				{
					// With an outsideLink, the link is handed to the host through
					// outsideCallback.onError instead of opening the in-app publish flow. With no
					// callback set, nothing happens.
					if(CommunityLayout.instance.outsideCallback != null)
					{
						CommunityLayout.instance.outsideCallback.onError(activityDetail.outsideLink);
					}
				}
				else
				{
					publishNewOpus();
				}
			}
		}
	}

	/**
	 * 活动要求的应用类型与当前应用不符时提示安装并返回 true
	 */
	private boolean checkCommunityMismatch(int type)
	{
		// match ends up true only when an install guide was shown, which stops joinActivity. Type
		// 2 is accepted only under appType 3 and type 3 only under appType 2, while 4 and 5 need
		// the same appType. Type 1 and unknown types never block; for example, type 4 under
		// appType 2 shows the guide and returns true.
		boolean match = false;
		switch (type)
		{
			case 1:
				break;
			case 2:
				if(Community.appType != 3)
				{
					showInstallGuide(type);
					match = true;
				}
				break;
			case 3:
				if(Community.appType != 2)
				{
					showInstallGuide(type);
					match = true;
				}
				break;
			case 4:
				if(Community.appType != 4)
				{
					showInstallGuide(type);
					match = true;
				}
				break;
			case 5:
				if(Community.appType != 5)
				{
					showInstallGuide(type);
					match = true;
				}
				break;
		}
		return match;
	}

	/**
	 * Maps the type to a label, an icon and a package. If that package is installed it is launched
	 * directly; otherwise a dialog offers to open its market page. Unknown types leave every value
	 * empty or 0.
	 */
	private void showInstallGuide(int type)
	{
		String dialogText = "";
		String downloadText = "";
		int iconRes = 0;

		/**
		 * 包名
		 */
		String pkgName = "";
		switch (type)
		{
			case 1:
				dialogText = "在一起";
				iconRes = R.drawable.guide_circle_icon;
				pkgName = "com.garnefen.circle";
				break;
			case 2:
				dialogText = "简拼";
				iconRes = R.drawable.guide_jane_icon;
				pkgName = "cn.garmevio.jane";
				break;
			case 3:
				dialogText = "美人相机";
				iconRes = R.drawable.guide_beauty_icon;
				pkgName = "my.beautyCamera";
				break;
			case 4:
				dialogText = "印象";
				iconRes = R.drawable.guide_interphoto_icon;
				pkgName = "cn.garmevio.interphoto2";
				break;
			case 5:
				dialogText = "图片合成器";
				iconRes = R.drawable.guide_pmix_icon;
				pkgName = "cn.garmevio.pMix";
				break;
		}

		final String packageName = pkgName;
		// getLaunchIntentForPackage returns null when the package is not installed or has no
		// launcher entry.
		Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(packageName);

		//如果应用已经安装，直接启动应用
		if(intent != null)
		{
			getContext().startActivity(intent);
		}
		else
		{
			//没有安装应用，提示下载
			if(!TextUtils.isEmpty(dialogText))
			{
				// With a label, both the content line and the button text include it. Without one,
				// only a generic button text is set and the dialog keeps its own content.
				downloadText = "参加本活动需要下载" + dialogText + ",快去下载安装吧";
				dialogText = "下载" + dialogText;
			}
			else
			{
				dialogText = "下载";
			}
			final PlatformGuideDialog dialog = new PlatformGuideDialog(getContext());
			if(!TextUtils.isEmpty(downloadText))
			{
				dialog.setContentText(downloadText);
			}
			// An iconRes of 0, from an unknown type, leaves the dialog's default icon.
			if(iconRes > 0)
			{
				dialog.setIconResource(iconRes);
			}
			//设置按钮
			dialog.setDownloadButton(dialogText, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					openMarket(packageName);
				}
			});
			dialog.show(ActivityInfoPage172.this);
		}
	}

	/**
	 * 发布动态后切到最新页并刷新数据
	 */
	private void refreshAfterPost()
	{
		// Shows the refresh spinner; setActivityInfo turns it off when the successful detail
		// arrives.
		refreshLayout.setRefreshing(true);
		pageNo = 1;
		needRefresh = true;

		// If this changes the page, onPageSelected also sets newlyPage's id and refreshes it, on
		// top of the refresh below.
		this.pageViewPager.setCurrentItem(1);
		getActivityInfo();
		newlyPage.refreshPage();
		// Scrolls back to the top so the new opus, loaded at the head of the list, is visible.
		newlyPage.getRecyleView().smoothScrollToPosition(0);
	}

	private void applyTheme()
	{
		if(Community.appType != 1)
		{
			homeButton.setVisibility(GONE);
			// For apps other than appType 1 the home button stays hidden but still gets a handler
			// that resets session data before going back.
			homeButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					CircleShenCeStat.trackEventRes(R.string.活动_活动详情页面_点击回到APP首页);

					CommunityLayout.instance.resetSessionData();
					CommunityLayout.instance.onBack();
				}
			});
			if(Utils.getThemeColor() != 0)
			{
				refreshLayout.setLoadColor(Utils.getThemeColor());

			}
		}
		if(Utils.getThemeColor() != 0)
		{
			readDetailText.setTextColor(Utils.getThemeColor());
		}

		// When a community color E is configured, the action bar takes color E, and the icons and
		// title take color F.
		if(Utils.hasCommunityColorE())
		{
			Utils.applyColorFilterF(getContext(), backButton);
			Utils.applyColorFilterF(getContext(), moreButton);
			Utils.applyColorFilterF(getContext(), homeButton);
			actionBarLayout.setBackgroundColor(Utils.getCommunityColorE());
			titleText.setTextColor(Utils.getCommunityColorF());
		}

		if(Community.appType == 3)
		{
			cameraIcon.setBackgroundResource(R.drawable.circle_activity_camera_selector_jane);
		}
	}

	/**
	 * Background GET to activityDetail.statUrl whose response is ignored. activityDetail is read
	 * on that thread when it runs.
	 */
	private void sendStatRequest()
	{

		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				HttpExecutor execute = new HttpExecutor();
				execute.requestWithFiles(activityDetail.statUrl, "GET", null, null, null, null);
			}
		});
		thread.start();
	}

	/**
	 * State for animateNoticeBanner. panelShown says whether noOpusLayout is slid in, and
	 * panelAnimating blocks a second slide until AnimationListener ends the current one.
	 */
	private int lastOffset = 0;
	private boolean slideEnabled = false;
	private boolean panelShown = false;
	private boolean panelAnimating = false;

	/**
	 * A negative dy slides noOpusLayout up from 280 scaled px below into place, and a positive dy
	 * slides it back down. Each direction starts only from the matching rest state and never
	 * mid-animation; nothing happens unless slideEnabled is set.
	 */
	private void animateNoticeBanner(int dy)
	{
		if(!slideEnabled)
		{
			return;
		}

		if(dy < 0)
		{
			if(panelShown || panelAnimating)
			{
				return;
			}

			TranslateAnimation animation = new TranslateAnimation(0, 0, Utils.scaleWidthPx(280), 0);
			animation.setDuration(240);
			// Fill-after holds the end position until onAnimationEnd clears the animation and sets
			// the final visibility.
			animation.setFillAfter(true);
			noOpusLayout.startAnimation(animation);
			animation.setAnimationListener(new AnimationListener());
		}
		else if(dy > 0)
		{
			if(!panelShown || panelAnimating)
			{
				return;
			}

			TranslateAnimation animation = new TranslateAnimation(0, 0, 0, Utils.scaleWidthPx(280));
			animation.setDuration(240);
			animation.setFillAfter(true);
			noOpusLayout.startAnimation(animation);
			animation.setAnimationListener(new AnimationListener());
		}
	}

	/**
	 * One listener serves both directions by flipping panelShown at the end. The layout is made
	 * visible before a slide-in starts and hidden after a slide-out ends.
	 */
	class AnimationListener implements Animation.AnimationListener
	{

		@Override
		public void onAnimationStart(Animation animation)
		{
			panelAnimating = true;
			if(!panelShown)
			{
				noOpusLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onAnimationEnd(Animation animation)
		{
			noOpusLayout.clearAnimation();
			panelShown = !panelShown;
			panelAnimating = false;

			if(!panelShown)
			{
				noOpusLayout.setVisibility(GONE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{

		}
	}

	/**
	 * Fetches the activity detail on a background thread and applies it on the main thread. The
	 * activityDetail field is assigned on the main thread, and only with a non-null result, so a
	 * failed request keeps whatever it held before. A null result shows the network-error tip, and a non-zero
	 * result.code stops both lists from loading more.
	 */
	private void getActivityInfo()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// A one-element array lets the posted Runnable read a result assigned after it was
				// built, since captured locals must be final.
				final CircleInfo.ActivityDetailInfo[] fetched = new CircleInfo.ActivityDetailInfo[1];
				JSONObject jsonObject = new JSONObject();
				try
				{
					jsonObject.put("topic_id", activityId);
					jsonObject.put("page", pageNo);
					jsonObject.put("page_size", pageSize);
					fetched[0] = ServiceUtils.getActivityDetail(jsonObject);
					Thread.currentThread();
					// Pauses 200 ms before posting back. Any exception, from the request or from
					// the sleep, is logged and the post still runs, so a failed request takes the
					// null-result branch.
					Thread.sleep(200);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				mainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if(isAlive)
						{
							if(fetched[0] != null)
							{
								activityDetail = fetched[0];
								// A code of 0 is the only case that fills the header and loads
								// hotPage for this id.
								if(activityDetail.result.code == 0)
								{
									setActivityInfo(activityDetail);
									hotPage.setActivityID(activityId);
									hotPage.refreshPage();

								}
								else
								{
									hotPage.getRecyleView().setHasMore(false);
									newlyPage.getRecyleView().setHasMore(false);
								}
							}
							else
							{
								hotPage.getRecyleView().setHasMore(false);
								newlyPage.getRecyleView().setHasMore(false);
								DialogUtils.showTipsWithType(getContext(), getContext().getString(R.string.network_error), 0, 0);
							}
						}
					}
				});
			}
		}).start();
	}

	/**
	 * The parameter shadows the field, and callers pass the field's value. The spinner stops in
	 * every case, including when the detail is rejected and the header is hidden. A non-empty
	 * header field replaces the old text, while an empty one keeps it.
	 */
	private void setActivityInfo(CircleInfo.ActivityDetailInfo activityDetail)
	{
		refreshLayout.setRefreshing(false);
		refreshLayout.setNotPullDownRefresh(false);

		if(isAlive && activityDetail != null && activityDetail.result.code == 0)
		{
			activityLink = activityDetail.link;
			joinLayout.setVisibility(View.VISIBLE);
			activityInfoLayout.setVisibility(View.VISIBLE);
			readDetailLayout.setVisibility(View.VISIBLE);

			if(!TextUtils.isEmpty(activityDetail.coverUrl))
			{
				loadCoverImage(activityDetail.coverUrl, coverImage, Utils.scaleDp(720), false);
			}
			if(!TextUtils.isEmpty(activityDetail.likeCount))
			{
				likeNumText.setText(activityDetail.likeCount);
			}
			if(!TextUtils.isEmpty(activityDetail.opusCount))
			{
				opusNumText.setText(activityDetail.opusCount);
			}

			if(!TextUtils.isEmpty(activityDetail.title))
			{
				mainTitleText.setText(activityDetail.title);
			}


			if(!TextUtils.isEmpty(activityDetail.timeRange))
			{
				timeText.setText(activityDetail.timeRange);
				timeLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				timeLayout.setVisibility(View.GONE);
			}


			if(!TextUtils.isEmpty(activityDetail.userName))
			{
				userNameText.setText(activityDetail.userName);
			}
			if(!TextUtils.isEmpty(activityDetail.summary))
			{
				abstractText.setText(activityDetail.summary);
			}
			if(!TextUtils.isEmpty(activityDetail.joinText))
			{
				joinText.setText(activityDetail.joinText);
			}

			// With no featured entries, the tabs hide, swiping locks and the pager is forced to
			// the newest page, so only that list shows.
			if(activityDetail.featuredCount > 0)
			{
				pageViewPager.setNotToScroll(false);
				tabLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				pageViewPager.setCurrentItem(1);
				tabLayout.setVisibility(GONE);
				pageViewPager.setNotToScroll(true);
			}
			// opusCount must be a decimal integer string, because Integer.valueOf throws on
			// anything else, including an empty string. The join-state block below may set
			// noOpusLayout again; noOpusBanner is set only here.
			if(Integer.valueOf(activityDetail.opusCount) > 0)
			{
				noOpusBanner.setVisibility(GONE);
				noOpusLayout.setVisibility(View.GONE);
			}
			else
			{
				noOpusBanner.setVisibility(View.VISIBLE);
				noOpusLayout.setVisibility(View.VISIBLE);
			}

			// Open and joinable hides the end tip and shows join, with the empty prompt shown
			// whenever opusData is null. Not joinable and not open hides join and the prompt and
			// shows endTip if there is one. Other combinations keep the earlier settings; for
			// example, joinState 1 with openState 0 leaves join visible.
			if(activityDetail.joinState == 1 && activityDetail.openState == 1)
			{
				tipLayout.setVisibility(View.GONE);
				joinLayout.setVisibility(View.VISIBLE);
				if(activityDetail.opusData != null && Integer.parseInt(activityDetail.opusCount) > 0)
				{
					noOpusLayout.setVisibility(GONE);
				}
				else
				{
					noOpusLayout.setVisibility(View.VISIBLE);
				}

			}
			else if(activityDetail.joinState == 0 && activityDetail.openState != 1)
			{
				joinLayout.setVisibility(GONE);
				noOpusLayout.setVisibility(GONE);

				if(!TextUtils.isEmpty(activityDetail.endTip))
				{
					tipText.setText(activityDetail.endTip);
					tipLayout.setVisibility(VISIBLE);
				}
				// 活动已结束且没有作品
				if(Integer.valueOf(activityDetail.opusCount) <= 0)
				{
					// A closed activity with no opus shows the newest list's empty view instead of
					// the join prompt.
					newlyPage.getRecyleView().showEmpty();
				}
			}
		}
		else
		{
			// INVISIBLE keeps the info block's space, while the other views collapse with GONE.
			joinLayout.setVisibility(GONE);
			activityInfoLayout.setVisibility(View.INVISIBLE);
			readDetailLayout.setVisibility(GONE);
			tabLayout.setVisibility(GONE);
		}
	}

	/**
	 * A non-null image is first scaled with Utils.scaleBitmap(…, 150). isWeChat is true from the
	 * friend callback and false from the friend-circle callback.
	 */
	private void shareToPlatform(Bitmap shareImage, String link, String text, String title, boolean isWeChat)
	{
		if(shareImage != null)
		{
			shareImage = Utils.scaleBitmap(shareImage, 150);
		}
		shareCore.shareWebpageToWeiXin(shareImage, link, text, title, isWeChat);
	}

	/**
	 * 加载图片，isAvatar 为 true 时裁成圆形
	 */
	private void loadCoverImage(String url, final ImageView target, int imageSize, final boolean isAvatar)
	{
		// Clears the target first, so an old image does not show while the new one loads. The
		// callback ignores null bitmaps and any URL other than the one requested. isAvatar crops
		// the result to a circle with BitmapUtil.toCircle.
		target.setImageBitmap(null);
		if(TextUtils.isEmpty(url))
		{
			return;
		}
		if(imageLoader == null)
		{
			return;
		}
		final String imgUrl = url;
		imageLoader.load(url, imageSize, new DnImg.OnDnImgListener()
		{
			@Override
			public void onProgress(String url, int bytesRead, int totalBytes)
			{
			}

			@Override
			public void onLoaded(String url, String path, Bitmap bmp)
			{
				if(bmp != null && url.equals(imgUrl))
				{
					if(isAvatar)
					{
						Bitmap bitmap = BitmapUtil.toCircle(bmp);
						target.setImageBitmap(bitmap);
					}
					else
					{
						target.setImageBitmap(bmp);
					}
				}
			}
		});
	}

	/**
	 * Replays pending uploads that have a non-empty activityId and activityName, from any
	 * activity. Each gets postListener, and its status picks a handler code: 5 gives 1, 3 gives 4
	 * when the title starts with http and 5 otherwise, 8 gives 3, and 1 gives 2. Other statuses
	 * queue nothing.
	 */
	private void resumePendingPosts()
	{
		ArrayList<PostOpusManagerV2.PostOpusInfo> list = PostOpusManagerV2.getInstance().getPostOpusList();
		for(int i = 0; i < list.size(); i++)
		{
			if(list.get(i) != null && list.get(i).activityInfo != null && list.get(i).activityInfo.activityId != null && list.get(i).activityInfo.activityName != null
					&& !TextUtils.isEmpty(list.get(i).activityInfo.activityId) && !TextUtils.isEmpty(list.get(i).activityInfo.activityName))
			{
				list.get(i).addOnPostListener(postListener);
				switch (list.get(i).status)
				{
					case 5:

						friendListHead.setSendData(list.get(i));
						Message msg = new Message();
						msg.what = 1;
						// Same order as onPostProgress: arg1 is the total and arg2 is the amount
						// done.
						msg.arg1 = (int) list.get(i).progressTotal;
						msg.arg2 = (int) list.get(i).progressDone;
						postHandler.sendMessage(msg);
						break;
					case 3:
						if(list.get(i) != null && !TextUtils.isEmpty(list.get(i).title) && list.get(i).title.startsWith("http"))
						{

							Message msg1 = new Message();
							msg1.obj = list.get(i);
							msg1.what = 4;
							msg1.arg1 = (int) list.get(i).progressTotal;
							msg1.arg2 = (int) list.get(i).progressDone;
							postHandler.sendMessage(msg1);
						}
						else
						{
							Message msg1 = new Message();
							msg1.obj = list.get(i);
							msg1.what = 5;
							postHandler.sendMessage(msg1);
						}
						break;
					case 8:
						Message msg2 = new Message();
						msg2.obj = list.get(i);
						msg2.what = 3;
						msg2.arg1 = (int) list.get(i).progressTotal;
						msg2.arg2 = (int) list.get(i).progressDone;
						postHandler.sendMessage(msg2);
						break;
					case 1:
						Message msg3 = new Message();
						msg3.what = 2;
						postHandler.sendMessage(msg3);
						break;
				}
			}
		}
	}

	/**
	 * Loads at size 150. Only source 1 stores the result in shareBitmap; any other source loads
	 * and discards it.
	 */
	private void loadShareImage(String url, final int source)
	{
		if(TextUtils.isEmpty(url))
		{
			return;
		}

		if(imageLoader == null)
		{
			return;
		}

		imageLoader.load(url, 150, new DnImg.OnDnImgListener()
		{
			@Override
			public void onProgress(String url, int bytesRead, int totalBytes)
			{

			}

			@Override
			public void onLoaded(String url, String path, Bitmap bmp)
			{

				if(source == 1)
				{
					shareBitmap = bmp;
				}


			}
		});
	}

	//发布新作品
	private void publishNewOpus()
	{

		// Opens the publish entry page with a blurred background and this activity's id and name.
		// Does nothing until activityDetail has loaded.
		if(activityDetail != null)
		{
			PublishEntryPageV2 entry = (PublishEntryPageV2) PageLoader.createPage(1280010004, getContext());
			// The blurred snapshot is cached and rebuilt only when missing or recycled.
			if(backgroundBitmap == null || backgroundBitmap.isRecycled())
			{
				backgroundBitmap = Utils.getViewBlurBitmap(ActivityInfoPage172.this, 0xdbffffff);
			}
			entry.setGaoSiBgk(backgroundBitmap);
			entry.setPublishType(1);
			// This static flag is set to 5 on every publish path in this page before a
			// publish-related page opens.
			PulishShowPageV2.isPageIn = 5;
			PageDataInfo.ActivityInfo activityInfo = new PageDataInfo.ActivityInfo();
			activityInfo.activityId = activityDetail.topicId;
			activityInfo.activityName = activityDetail.name;
			entry.setActivityInfo(activityInfo);

			// The photos button closes the entry page and then opens the multi-image picker.
			entry.setOnClickBtnListener(new PublishEntryPageV2.OnClickBtnListener()
			{
				@Override
				public void onPhotosClick()
				{
					CommunityLayout.instance.closePage(entry);
					pickPhotos();
				}
			});
			entry.setOnResultListener(new PublishEntryPageV2.OnResultListener()
			{
				@Override
				public void onResult(String path)
				{
					// Compared in lowercase, so "photo.GIF" also takes the single-image route,
					// skipping the clip page.
					if(path.toLowerCase().endsWith("gif"))
					{
						publishSingleImage(path, null);
					}
					else
					{
						publishLocalImage(path, true, null);
					}
				}
			});
			CommunityLayout.instance.openPage(entry, 5);
		}
	}

	/**
	 * Picker allows up to 9 images. An empty result shows an error, a single gif goes straight to
	 * publishing, and anything else goes through the clip page and then the publish page with this
	 * activity attached.
	 */
	private void pickPhotos()
	{
		final PageDataInfo.ActivityInfo activityInfo = new PageDataInfo.ActivityInfo();
		activityInfo.activityId = activityDetail.topicId;
		activityInfo.activityName = activityDetail.name;

		PulishShowPageV2.isPageIn = 5;
		final MPhotoPickerPage picker = (MPhotoPickerPage) PageLoader.createPage(1280021111, getContext());
		picker.setChooseMaxNumber(9);
		picker.setActivityInfo(activityInfo);
		picker.setQuitWithoutDialog(true);
		picker.setMode(1, true, true);
		picker.setOnCancelListener(
				new MPhotoPickerPage.OnCancelListener()
				{
					@Override
					public void onCancelClick(View v)
					{
					}
				});
		picker.setOnChooseListener(
				new MPhotoPickerPage.OnChooseImageListener()
				{
					@Override
					public void onImagesChosen(String[] paths)
					{
						CommunityLayout.instance.closePage(picker);
						if(paths == null || paths.length == 0)
						{
							DialogUtils.showTips(getContext(), getContext().getString(R.string.select_photo_error), 0, 0);
							return;
						}
						final File file = new File(paths[0]);
						// Only paths[0] is checked for existence and non-zero size, and the
						// remaining paths are passed on as they are.
						if(!file.exists() || file.length() == 0)
						{
							DialogUtils.showTips(getContext(), getContext().getString(R.string.can_not_load_the_photo), 0, 0);
						}
						else
						{
							if(paths.length == 1 && paths[0].toLowerCase().endsWith("gif"))
							{
								publishSingleImage(paths[0], null);
							}
							else
							{
								final OpusImageClipPageNew oicpn = (OpusImageClipPageNew) PageLoader.createPage(1280310, getContext());
								CommunityLayout.instance.openPage(oicpn, true);
								oicpn.callMethod("setData", Utils.arrayToList(paths), false);
								oicpn.callMethod("setOnClipFinishListener", new OpusImageClipPageNew.OnClipFinishListener()
								{
									@Override
									public void onFinish(List<PageDataInfo.EditImageInfo> images)
									{
										PulishShowPageV2 pulishPage = (PulishShowPageV2) PageLoader.createPage(1280185, getContext());
										CommunityLayout.instance.openPage(pulishPage, true);
										if(images != null)
										{
											pulishPage.callMethod("setData2", activityInfo, images);
										}
										pulishPage.callMethod("setOnCompleted", new OnCompleteListener()
										{
											@Override
											public void onComplete()
											{
												// The clip page's resources are released only once
												// publishing completes, so they outlive the clip
												// page's own onFinish.
												oicpn.releseRes();
											}
										});
									}
								});
							}
							// Chosen paths are appended on both the gif route and the clip route,
							// but not when the first file fails the check.
							int length = paths.length;
							for(int i = 0; i < length; i++)
							{
								selectedImages.add(paths[i]);
							}
						}

					}
				});
		CommunityLayout.instance.openPage(picker, 3);
	}

	private void publishLocalImage(String path, boolean isOri, ShareData.ShareExtraInfo extra_info)
	{
		// avatarPath now points at the chosen image. A missing file returns silently, before any
		// page opens.
		avatarPath = path;
		if(!new File(avatarPath).exists())
		{
			return;
		}
		try
		{
			PulishShowPageV2.isPageIn = 5;
			final PageDataInfo.ActivityInfo activityInfo = new PageDataInfo.ActivityInfo();
			activityInfo.activityId = activityDetail.topicId;
			activityInfo.activityName = activityDetail.name;
			// Registers the file with the media scanner before clipping. Any exception from here
			// on is logged, and no later page opens.
			Utils.scanMediaFile(getContext(), avatarPath);
			final List<String> list = new ArrayList<String>();
			list.add(avatarPath);
			final OpusImageClipPageNew oicpn = (OpusImageClipPageNew) PageLoader.createPage(1280310, getContext());
			CommunityLayout.instance.openPage(oicpn, true);
			oicpn.callMethod("setData", list, isOri);
			oicpn.callMethod("setOnClipFinishListener", new OpusImageClipPageNew.OnClipFinishListener()
			{
				@Override
				public void onFinish(List<PageDataInfo.EditImageInfo> images)
				{
					PulishShowPageV2 pulishPage = (PulishShowPageV2) PageLoader.createPage(1280185, getContext());
					CommunityLayout.instance.openPage(pulishPage, true);
					if(images != null)
					{
						pulishPage.callMethod("setData2", activityInfo, images);
					}
					if(extra_info != null)
					{
						pulishPage.setExtraInfo(extra_info);
					}
					pulishPage.callMethod("setOnCompleted", new OnCompleteListener()
					{
						@Override
						public void onComplete()
						{
							oicpn.releseRes();
						}
					});
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void publishSingleImage(String path, ShareData.ShareExtraInfo extraInfo)
	{
		PulishShowPageV2.isPageIn = 5;
		PageDataInfo.ActivityInfo activityInfo = new PageDataInfo.ActivityInfo();
		activityInfo.activityId = activityDetail.topicId;
		activityInfo.activityName = activityDetail.name;

		PulishShowPageV2 pulishPage = (PulishShowPageV2) PageLoader.createPage(1280185, getContext());
		if(path != null)
		{
			List<PageDataInfo.EditImageInfo> images = new ArrayList<PageDataInfo.EditImageInfo>();
			PageDataInfo.EditImageInfo editInfo = new PageDataInfo.EditImageInfo();
			editInfo.localPath = path;
			// Skips clipping: one EditImageInfo gets the local path as both localPath and
			// remoteUrl, a rect read from the file, and rotation 1. A null path opens the publish
			// page with no images.
			editInfo.imageRect = BitmapUtil.getImageRect(path);
			editInfo.remoteUrl = path;
			editInfo.rotation = 1;

			images.add(editInfo);
			pulishPage.setData2(activityInfo, images);
		}
		if(extraInfo != null)
		{
			pulishPage.setExtraInfo(extraInfo);
		}
		CommunityLayout.instance.openPage(pulishPage, true);
	}

	/**
	 * Package and activity used by launchBeautyCamera. The package is also what joinActivity's
	 * update dialog opens in the market.
	 */
	String beautyCameraPackage = "my.beautyCamera";
	String beautyCameraActivity = "my.beautyCamera.PocoCamera";
	boolean cameraLaunched = false;

	private void launchBeautyCamera()
	{
		// The flag is set before the camera intent is sent.
		cameraLaunched = true;
		launchCamera(beautyCameraPackage, beautyCameraActivity);
	}

	private void launchCamera(String packageName, String cameraClass)
	{
		File dir = new File(Utils.getExternalStoragePath() + Constant.cacheDir);
		if(!dir.exists())
		{
			dir.mkdirs();
		}
		File tempCir = null;
		tempCir = new File(avatarPath);
		if(tempCir.exists())
		{
			// Any earlier file at avatarPath is deleted first, so the camera writes to a fresh
			// file.
			Utils.deleteImageFile(getContext(), tempCir);
		}
		// Asks the named component for IMAGE_CAPTURE output at a file URI, with request code
		// CAMERA. This needs an Activity context, and the result goes to that Activity rather than
		// to this view.
		Uri tempUri = Uri.fromFile(tempCir);
		Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
		it.putExtra("orientation", 0);
		it.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
		it.setComponent(new ComponentName(packageName, cameraClass));
		((Activity) getContext()).startActivityForResult(it, ActivityInfoPage172.CAMERA);
	}

	private void openMarket(String packageName)
	{
		try
		{
			// Opens the package's page through the market: scheme. With no app to handle it,
			// ActivityNotFoundException shows a toast.
			Uri uri = Uri.parse("market://details?id=" + packageName);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			getContext().startActivity(it);
		}
		catch (ActivityNotFoundException e)
		{
			Toast.makeText(getContext(), getContext().getString(R.string.have_not_installed_app_market), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * topic_id must be a decimal integer string, because Integer.valueOf throws otherwise. When
	 * restoring with detail data saved under this id's join URL, that data is reused without a
	 * network call. In every other case the detail is fetched again.
	 */
	@Override
	public void setParams(HashMap<String, String> params)
	{
		activityId = params.get("topic_id");
		// restoreInfo is cleared once a detail value is used or skipped for a different key. A
		// value of any other type is left in place.
		if(CommunityLayout.restoreInfo != null && CommunityLayout.restoreInfo.hasValue)
		{
			if(CommunityLayout.restoreInfo.value != null && CommunityLayout.restoreInfo.value instanceof CircleInfo.ActivityDetailInfo)
			{
				// A detail saved for a different topic is discarded and the current one is
				// fetched.
				if(!CommunityLayout.restoreInfo.key.equals(Utils.buildSnsUrl(String.valueOf(1280336), "topic_id", activityId)))
				{
					requestActivity(Integer.valueOf(activityId));
					CommunityLayout.restoreInfo.clear();
				}
				else
				{
					activityDetail = (CircleInfo.ActivityDetailInfo) CommunityLayout.restoreInfo.value;
					CommunityLayout.restoreInfo.clear();

					setActivityInfo(activityDetail);
					hotPage.setActivityID(activityId);
					hotPage.refreshPage();
				}

			}
			else
			{
				requestActivity(Integer.valueOf(activityId));
			}
		}
		else
		{
			requestActivity(Integer.valueOf(activityId));
		}
		super.setParams(params);
	}


	/**
	 * All getActivityID variants store the id as a string before fetching, because the request
	 * reads the activityId field. getActivityID(int, String) ignores its link argument.
	 */
	public void getActivityID2(int id)
	{
		activityId = String.valueOf(id);
		requestActivity(id);
	}

	public void getActivityID(int id)
	{
		activityId = String.valueOf(id);
		requestActivity(id);
	}

	public void getActivityID(int id, String link)
	{
		activityId = String.valueOf(id);
		requestActivity(id);
	}

	/**
	 * The int argument does not reach the request; getActivityInfo reads the activityId field, so
	 * callers must set that first.
	 */
	private void requestActivity(int mActivityId)
	{
		getActivityInfo();
	}


	/**
	 * 处理选择图片之后的逻辑
	 */
	private void handlePageResult(int type, String paths[], HashMap<String, Object> params)
	{
		ShareData.ShareExtraInfo extraInfo = null;
		// The extra map entry is converted with toString before parsing. Without it, extraInfo
		// stays null.
		if(params != null && params.containsKey("extra"))
		{
			extraInfo = Utils.parseExtraInfo(params.get("extra").toString());
		}
		// appType 2 and 3 pass every path to the host's sendSharedImages with this activity
		// attached. Otherwise type 1 clips an image, type 2 opens video cutting, type 3 publishes
		// a single image, and any other type is ignored; those three use only paths[0].
		if(Community.appType == 2 || Community.appType == 3)
		{
			PageDataInfo.ActivityInfo newActivtyInfo = new PageDataInfo.ActivityInfo();
			newActivtyInfo.activityId = activityDetail.topicId;
			newActivtyInfo.activityName = activityDetail.name;

			CommunityLayout.instance.sendSharedImages(paths, extraInfo, type, "", newActivtyInfo);
		}
		else
		{
			if(type == 1)
			{
				publishLocalImage(paths[0], true, extraInfo);
			}
			else if(type == 2)
			{
				PulishShowPageV2.isPageIn = 5;

				PageDataInfo.ActivityInfo activityInfo = new PageDataInfo.ActivityInfo();
				activityInfo.activityId = activityDetail.topicId;
				activityInfo.activityName = activityDetail.name;

				CutVideoPage page = (CutVideoPage) PageLoader.createPage(1280010003, getContext());
				page.setVideoUrl(paths[0]);
				page.setActivityInfo(activityInfo);
				page.setVideoExtraInfo(extraInfo);

				CommunityLayout.instance.openPage(page);
			}
			else if(type == 3)
			{
				publishSingleImage(paths[0], extraInfo);
			}
		}
	}

	@Override
	public void onPageResult(int type, String[] paths, HashMap<String, Object> params)
	{
		super.onPageResult(type, paths, params);
		// paths must be non-null. An empty array goes no further than super.
		if(paths.length > 0)
		{
			handlePageResult(type, paths, params);
		}
	}

	@Override
	public void onResume()
	{
		// Only hotPage is resumed here; newlyPage is started when its tab is selected.
		if(hotPage != null)
		{
			hotPage.onResume();
		}
		super.onResume();
	}

	@Override
	public void onPause()
	{
		if(hotPage != null)
		{
			hotPage.onPause();
		}
		if(newlyPage != null)
		{
			newlyPage.onPause();
		}
		clearFocus();
		super.onPause();
	}

	@Override
	public boolean onBack()
	{
		return super.onBack();
	}

	@Override
	public void onClose()
	{
		// isAlive is cleared first, so any queued callback that still runs sees a closed page. The
		// image loader, event listener and both handler queues are then released, and later image
		// loads return early.
		isAlive = false;
		if(imageLoader != null)
		{
			imageLoader.shutdownExecutors();
			imageLoader = null;
		}

		if(eventListener != null)
		{
			Event.removeListener(eventListener);
			eventListener = null;
		}
		mainHandler.removeCallbacksAndMessages(null);
		postHandler.removeCallbacksAndMessages(null);

		if(hotPage != null)
		{
			hotPage.onClose();
		}

		super.onClose();
	}

	/**
	 * Custom tab view that holds an inflated title. The text color is a ColorStateList, so the
	 * normal and selected colors come from the tab's state.
	 */
	class ToolBarItemView extends FrameLayout
	{
		private TextView titleText;
		private LayoutInflater inflater;

		public ToolBarItemView(Context context)
		{
			super(context);
			setupView(context);
		}

		public ToolBarItemView(Context context, AttributeSet attrs)
		{
			super(context, attrs);
			setupView(context);
		}

		public ToolBarItemView(Context context, AttributeSet attrs, int defStyle)
		{
			super(context, attrs, defStyle);
			setupView(context);
		}

		private void setupView(Context context)
		{
			inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.circle_detail_info_tab, null);
			addView(view);
			titleText = (TextView) view.findViewById(R.id.circle_tv_toolbar);
		}

		public void setTextColors(ColorStateList colors)
		{
			titleText.setTextColor(colors);
		}

		/**
		 * The int is passed straight to setTextColor, so it is treated as a color value, not a
		 * resource id.
		 */
		public void setTextColorRes(int colors)
		{
			titleText.setTextColor(colors);
		}

		public void focusTitle()
		{
			titleText.requestFocus();
		}

		public void setTitle(String title)
		{
			titleText.setText(title);
		}
	}

	/**
	 * Adds and removes the same page instances it was given, so each list keeps its state across
	 * swipes. It holds the same list object as pages.
	 */
	class ActivityViewPagerAdapter extends PagerAdapter
	{
		private List<View> pageViews;

		public ActivityViewPagerAdapter(List<View> pageViews)
		{
			this.pageViews = pageViews;
		}

		@Override
		public int getCount()
		{
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// instantiateItem returns the page view itself, so identity is the whole check.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Only detaches the view. The page object stays in the list and is added back when
			// shown again.
			container.removeView(pageViews.get(position));
		}
	}
}
