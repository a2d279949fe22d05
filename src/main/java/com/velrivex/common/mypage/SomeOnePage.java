/*
 * Builds, entirely in code, a profile screen for viewing another user, then fills it from the
 * server once setData or setParams supplies a user id. MyInfoDataTask loads the profile and binds
 * it into a header card, a stats block and a list of shared-interest tags, all stacked in one
 * MergeAdapter-backed ListView above a bottom bar with greet and follow buttons. Follow, unfollow,
 * block, unblock and remove-fan requests run on plain threads and report back to the main thread
 * through messageHandler; most successes start CheckFollowStateTask, which redraws both bottom
 * buttons. Flags such as followChanged, blackChanged, fansRemoved and infoChanged accumulate
 * during the visit, and onClose turns them into framework events. The constructors build views and
 * listeners first, so userInfo and followState stay null until a load succeeds, and the handlers
 * check for that.
 */
package com.velrivex.common.mypage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.communitylib.R;

import com.velrivex.common.chatpage.SayHelloPageSimple;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.BottomDialogPage;
import com.velrivex.ctrls.BottomPopuWindow;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.ctrls.ImgScrollerHolder;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.taltabex.mqtt.MQTTChat;
import com.taltabex.mqtt.entity.MQTTChatMsg;
import com.garnefen.circle.Community;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.TongJi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能：被别人访问的主页
 */
public class SomeOnePage extends BasePage{

	/**
	 * Same values as the platform's ViewGroup.LayoutParams.MATCH_PARENT (-1) and WRAP_CONTENT
	 * (-2); the layout code below passes these shorthands where it builds LayoutParams.
	 */
	public static final int MP = -1;
	public static final int WC = -2;

	private RelativeLayout titleBar;
	private ImageView backButton;
	private ImageView moreButton;
	private ImageView homeButton;
	private LinearLayout rootLayout;

	private ListView mainList;
	private TagListItemAdapter tagAdapter;

	private LinearLayout bottomBar;
	private LinearLayout helloLayout;
	private ImageView helloIcon;
	private TextView helloText;
	private LinearLayout followLayout;
	private ImageView followIcon;
	private TextView followText;

	private ProgressDialog loadingDialog;

	/**
	 * Id of the profile being viewed; set by setData or setParams and passed to the follow,
	 * unfollow, remove-fan and follow-state requests.
	 */
	private String userId;
	/**
	 * Captured once when the page object is created; the follow requests and CheckFollowStateTask
	 * send it as the viewer id, while other places call Configure.getUid() again.
	 */
	private String selfId = Configure.getUid();

	/**
	 * Stays null until MyInfoDataTask returns a result with errorCode 0 and a non-null userInfo;
	 * its signature field is shown as the fan count and its visitCount decides what the greet
	 * button does.
	 */
	private MyInfo userInfo;
	/**
	 * Null until the first profile load, and replaced by each CheckFollowStateTask result; while
	 * it is null, a follow click on someone else's profile does nothing.
	 */
	private PageDataInfo.FollowStateInfo followState;
	// 列表中的"共同喜欢"
	private List2Item commonLikeItem;
	private List0Item headerItem;
	private List1Item statItem;


	/**
	 * Set as soon as a follow or unfollow request is started and cleared when the unfollow
	 * confirmation is cancelled; onClose dispatches REFRESH_AFTER_EDIT_FOLLOW when it is true.
	 */
	private boolean followChanged = false;
	/**
	 * Set true by a successful unfollow and false by a successful follow.
	 */
	private boolean unfollowed = false;

	private ImageView divider;

	private Handler handler = new Handler();
	//打招呼的返回码
	int helloState;
	// 处理关注、举报等请求结果的消息
	Handler messageHandler = new Handler(){
		// Runs on the looper of the thread that constructed the page, because the Handler is
		// created with no arguments; worker threads send codes here instead of touching views.
		// Codes 10 and 11 follow a successful unfollow and follow, 12 and 15 reject acting on
		// yourself, 13 and 16 show fixed error tips, and 14 and 17 carry a String in msg.obj.
		public void handleMessage(Message msg) {
			if(msg.what ==10){
                // userInfo.signature holds this user's fan count as a decimal string, for example
                // "25" becomes "24". As in the block path, "null" or an empty string is left as it
                // is, since parseInt would throw. The follow state is then re-queried so the
                // button matches the server.
                if (!"null".equals(userInfo.signature) && !TextUtils.isEmpty(userInfo.signature)) {
                    userInfo.signature = (""+(Integer.parseInt(userInfo.signature)-1));
                    headerItem.fansCount.setText(userInfo.signature);
                }
				new CheckFollowStateTask().execute(selfId, userId);
			}else if(msg.what == 11){
				// Mirror of the unfollow branch for a successful follow: a count of "24" becomes
				// "25", and the follow state is then re-queried.
				if (!"null".equals(userInfo.signature) && !TextUtils.isEmpty(userInfo.signature)) {
					userInfo.signature = (""+(Integer.parseInt(userInfo.signature)+1));
					headerItem.fansCount.setText(userInfo.signature);
				}
				new CheckFollowStateTask().execute(selfId, userId);
			}else if(msg.what == 12){
				DialogUtils.showTips(getContext(), "自己不能关注自己", 0, 0);
			}else if(msg.what == 13){
				DialogUtils.showTips(getContext(), "举报失败，网络错误!", 0, 0);
			}else if(msg.what == 14){
				Toast.makeText(getContext(), (String)msg.obj, Toast.LENGTH_SHORT).show();
			}else if(msg.what == 15){
				DialogUtils.showTips(getContext(), "不能举报自己", 0, 0);
			}else if(msg.what == 16){
				DialogUtils.showTips(getContext(), "网络错误", 0, 0);
			}else if(msg.what == 17){
				DialogUtils.showTips(getContext(), (String)msg.obj, 0, 0);
			}
		}
	};

	/**
	 * Set after a successful follow or unfollow; the back button and onClose then dispatch
	 * REFRESH_FOLLOW_STATE with the current followState to event listeners.
	 */
	private boolean infoChanged = false;
	/**
	 * Set after a successful block or unblock; onClose dispatches AFTER_BLACK_CHANGED with the
	 * resulting isVip value and the user id.
	 */
	private boolean blackChanged;
	/**
	 * Set when the profile load fails with errorCode 10003, the case that shows a modal dialog and
	 * closes the page when it is dismissed.
	 */
	private boolean accessDenied = false;

	/**
	 * Callbacks for liking or unliking a tag row; the implementation installed in setupListeners
	 * sends the change to the server and keeps addedTags in step.
	 */
	public interface OnAddFollowListener{
		public void onAddFollow(PageDataInfo.UserTag tag, View itemView);
		public void onRemoveFollow(PageDataInfo.UserTag tag, View itemView);
	}

	/**
	 * Each constructor calls loadPids, so the views, adapters and click listeners exist before
	 * setData or setParams can be called.
	 */
	public SomeOnePage(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		loadPids(context);
	}

	public SomeOnePage(Context context, AttributeSet attrs){
		super(context, attrs);
		loadPids(context);
	}

	public SomeOnePage(Context context){
		super(context);
		loadPids(context);
	}

	/**
	 * 设置数据时调用
	 * @param id
	 */
	public void setData(String id) {
		// id must not be null because equals is called on it. The profile loads asynchronously,
		// while hiding the bottom bar and the more button for your own profile happens at once,
		// before any data arrives.
		userId = id;
		new MyInfoDataTask().execute(id);
		if (id.equals( Configure.getUid())) {
			bottomBar.setVisibility(GONE);
			moreButton.setVisibility(GONE);
		}
	}

	/**
	 * Shared loader for the stats block images; onClose shuts down its executors.
	 */
	private DnImg imageLoader = new DnImg();

	@Override
	public void setParams(HashMap<String, String> params) {
    	// Expects a "user_id" entry; without it userId is null and the equals call below throws.
    	// The page's own setup runs before the superclass receives the same map.
    	userId = params.get("user_id");
    	new MyInfoDataTask().execute(userId);
		if (userId.equals( Configure.getUid()))
		{
			bottomBar.setVisibility(GONE);
			moreButton.setVisibility(GONE);
		}
        super.setParams(params);
    }

	/**
	 * 用户标签适配器
	 */
	class TagListItemAdapter extends BaseAdapter{

		/**
		 * Adapter for the shared-interest tag rows appended after the fixed header rows. Its tags
		 * list is the page's userTags, so filling that list and calling notifyDataSetChanged is
		 * how new rows appear; items carry no object or id, and getView reads the list by
		 * position.
		 */
		private Context context;
		private List<PageDataInfo.UserTag> tags;
		private ListViewImgLoader imgLoader = null;
		private OnAddFollowListener followListener;

		public TagListItemAdapter(Context context, List<PageDataInfo.UserTag> tags) {
			this.context = context;
			this.tags = tags;
			// A cache size of 1024 * 1024 and a limit of 10 tasks are set on the row image loader;
			// releaseImages frees it when the page closes.
			imgLoader = new ListViewImgLoader();
			imgLoader.setCacheSize(1024 * 1024);
			imgLoader.setMaxTasks(10);
		}
		@Override
		public int getCount() {
			return tags.size();
		}

		@Override
		public Object getItem(int p) {
			return null;
		}

		@Override
		public long getItemId(int p) {
			return 0;
		}

		@Override
		public View getView(final int p, View convertView, ViewGroup parent) {
			View view = null;
			// A recycled convertView is cast to ListTagItem, so the list must only hand this
			// adapter views that it created itself.
			if (convertView == null) {
				view = new ListTagItem(context);
			}else{
				view = convertView;
			}
			final ListTagItem item = (ListTagItem) view;
			// bind skips work when the row already shows the same tag; the like mark is then reset
			// for the row on every bind.
			item.bind(tags.get(p), imgLoader);
			item.setLiked(false);

			return view;
		}

		public void releaseImages() {
			imgLoader.release();
		}

		/**
		 * Stores the listener; setupListeners installs the one that talks to the server.
		 */
		public void setOnAddFollowListener(OnAddFollowListener listener) {
			followListener = listener;
		}

	}

	/**
	 * The home button gets a click handler only when Community.appType is not 1. When a community
	 * colour E is configured, the title bar takes it as background and the back, more and home
	 * icons get the matching filter.
	 */
	private void setupTitleBar() {

		if(Community.appType!=1){
			homeButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clears CommunityLayout's popups before asking it to go back.
					CircleShenCeStat.trackEventRes(R.string.个人空间_个人空间页面_点击回到APP首页);
					CommunityLayout.instance.clearPopups();
					CommunityLayout.instance.onBack();
				}
			});
		}


		if (Utils.hasCommunityColorE()) {
			titleBar.setBackgroundColor(Utils.getCommunityColorE());
			Utils.applyColorFilterF(getContext(), backButton);
			Utils.applyColorFilterF(getContext(), moreButton);
			Utils.applyColorFilterF(getContext(), homeButton);
		}
	}

	/**
	 * Set after a successful remove-fan request; onClose then dispatches AFTER_REMOVE_FANS with
	 * the user id.
	 */
	private boolean fansRemoved = false;
	/**
	 * Registered in setupListeners and removed in onClose; follow changes reported elsewhere
	 * through ADD_FOLLOW or CANCEL_FOLLOW make the page re-query the follow state for this user.
	 */
	Event.OnEventListener eventListener = new Event.OnEventListener() {
		@Override
		public void onEvent(EventId eventId, Object[] argv) {
			if (eventId == EventId.ADD_FOLLOW) {
				//关注状态变化后刷新本页
				new CheckFollowStateTask().execute(selfId, userId);
			}else if(eventId == EventId.CANCEL_FOLLOW) {
				//关注状态变化后刷新本页
				new CheckFollowStateTask().execute(selfId, userId);
			}
		}
	};
	// 执行异步操作中
	private boolean actionPending = false;

	/**
	 * Registers eventListener first, which onClose must remove, then wires the title bar, bottom
	 * bar and tag callbacks; it reads the views and tagAdapter, so buildViews has to run before
	 * it.
	 */
	private void setupListeners(final Context context) {
		Event.addListener(eventListener);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CircleShenCeStat.trackEventRes(R.string.个人空间_个人空间页面_点击返回);
				// When a follow or unfollow succeeded, listeners get the new state before the page
				// is hidden.
				if(infoChanged){
					Event.dispatch(EventId.REFRESH_FOLLOW_STATE, userId, followState);
				}
				setTag(true);
				CommunityLayout.instance.hidePopup(SomeOnePage.this);
			}
		});

		// Does nothing until the profile is loaded, and nothing on your own profile. The popup is
		// shown first and its buttons are added afterwards: report, then unblock or block
		// depending on isVip, then remove-fan when followIcon is neither "none" nor "follow".
		moreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(userInfo == null || userInfo.userInfo == null){
					return;
				}
				if(userInfo.userInfo.userId.equals(Configure.getUid()))
				{
					return;
				}
				final BottomDialogPage page = new BottomDialogPage(context);
				CommunityLayout.instance.showPopupWith(page, false, false);
				page.addCustomBtn("举报此人", false,
						new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								CommunityLayout.instance.hidePopup(page);
								// userInfo is checked again because the click can come later than
								// the menu was built. The report page is loaded with a web address
								// from ReqData.buildWebUrl for this user; reporting yourself goes
								// to message 15.
								if(userInfo == null || userInfo.userInfo == null){
									return;
								}
								CircleShenCeStat.trackEventRes(R.string.个人空间_个人空间页面_点击举报此人);
								if(!Configure.getUid().equals(userInfo.userInfo.userId)){
									IPage stencilPage = PageLoader.loadPage(1280188, getContext());
									CommunityLayout.instance.showPopupAnimated(stencilPage, true);
									stencilPage.callMethod("loadUrl",ReqData.buildWebUrl("user_complain",userInfo.userInfo.userId),"举报");
								}else{
									messageHandler.sendEmptyMessage(15);
								}
							}
						}
				);
				// When isVip is true the menu offers unblock, otherwise block; a successful block
				// sets it to true and a successful unblock sets it to false, and both set
				// blackChanged.
				if(userInfo != null && userInfo.isVip)
				{
					page.addCustomBtn("解除拉黑",false,
							new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									CommunityLayout.instance.hidePopup(page);
									// The request runs on a new thread and its result is posted
									// back through messageHandler so the tip shows on the main
									// thread; a null result means no response, errorCode 0 means
									// success, and requestId is shown as the server's message
									// text.
									new Thread(new Runnable() {
										@Override
										public void run() {
									final PageDataInfo.ResultMessage msg = ReqData.unblockUser(userInfo.userInfo.userId);
									messageHandler.post(new Runnable() {
										@Override
										public void run() {
											if(msg == null){
												DialogUtils.showTips(getContext(), "网络错误", 0, 0);
											}else if(msg.errorCode == 0){
												blackChanged = true;
												userInfo.isVip = false;
												DialogUtils.showTips(getContext(), msg.requestId, 0, 1);
											}else{
												DialogUtils.showTips(getContext(), msg.requestId, 0, 0);
											}
										}
									});
										}
									}).start();
								}
							}
					);
				}else if(userInfo != null && !userInfo.isVip){
					page.addCustomBtn("拉黑",false,
							new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									CircleShenCeStat.trackEventRes(R.string.个人空间_个人空间页面_点击拉黑);
									CommunityLayout.instance.hidePopup(page);
									showBlockDialog();
								}
							}
					);
				}
				// Offered for any followIcon other than "none" and "follow", for example "fans" or
				// "both". The tracking event below fires when the menu is built, before any click.
				if(followState != null && !followState.followIcon.equals("none") && !followState.followIcon.equals("follow")){
					CircleShenCeStat.trackEventRes(R.string.个人空间_个人空间页面_点击移除粉丝);
					page.addCustomBtn("移除粉丝", true,
							new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									CommunityLayout.instance.hidePopup(page);
									new Thread(new Runnable() {
										@Override
										public void run() {
									final PageDataInfo.ResultMessage msg = ReqData.removeFan(userId);
									messageHandler.post(new Runnable() {
										@Override
										public void run() {
											if(msg == null){
												DialogUtils.showTips(getContext(), "网络错误", 0, 0);
											}else if(msg.errorCode == 0){
												fansRemoved = true;
												DialogUtils.showTips(getContext(), msg.requestId, 0, 1);
												// The follow-state re-query redraws the bottom
												// buttons after the fan link is gone.
												new CheckFollowStateTask().execute(selfId, userId);
											}else{
												DialogUtils.showTips(getContext(), msg.requestId, 0, 0);
											}
										}
									});
										}
									}).start();
								}
							}
					);
				}

			}
		});
		/**
		 * 关注
		 */
		followLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The branch is chosen by followState.userId: "follow" or "both" asks for
				// confirmation and unfollows, "unfollow", "none" or "fans" follows at once, and
				// any other value does nothing. Your own profile is rejected with message 12.
				if(selfId!= null && selfId.equals(userId)){
					//自己不能关注自己
					messageHandler.sendEmptyMessage(12);
				}else if(followState != null){
					if("follow".equals(followState.userId) || "both".equals( followState.userId) ){
						//取消关注
						CircleShenCeStat.trackEventRes(R.string.个人空间_个人空间页面_点击取消关注);
						DialogUtils.showConfirmCancelDialog(getContext(), "", "是否取消关注",
								new OnClickListener() {
							@Override
							public void onClick(View v) {
								// actionPending is checked inside the confirm handler, so a second
								// confirmation while the first request is still running is
								// ignored.
								if(actionPending){
									return;
								}
								followChanged = true;
								actionPending = true;
								try{
									new Thread(new Runnable() {
										@Override
										public void run() {
											// On success message 10 adjusts the fan count and
											// starts the follow-state re-query, then the server
											// message is shown as a tip; on failure actionPending
											// is cleared so the button works again.
											final PageDataInfo.ResultMessage msg = ReqData.unfollowUser(selfId,userId);
											if(msg == null) {
												actionPending = false;
												messageHandler.sendEmptyMessage(16);
											}else if(msg.errorCode != 0) {
												actionPending = false;
												Message msg1= new Message();
												msg1.what = 17;
												msg1.obj = msg.requestId;
												messageHandler.sendMessage(msg1);
											}else{
												unfollowed = true;
												infoChanged = true;
												messageHandler.sendEmptyMessage(10);
												messageHandler.post(new Runnable() {
													@Override
													public void run() {
														DialogUtils.showTips(getContext(), msg.requestId, 0, 0);
													}
												});
												TongJi.trackEventById(R.integer.被别人访问的主页_关注);
											}
										}
									}).start();
								}catch(Exception e)
								{
								}
							}
						}, new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Cancelling clears followChanged, so onClose does not dispatch
								// REFRESH_AFTER_EDIT_FOLLOW for this attempt unless another follow
								// action sets it again.
								followChanged = false;
								actionPending = false;
							}
						});
					}else if("unfollow".equals(followState.userId) || "none".equals(followState.userId) || "fans".equals(followState.userId)){
						// Following needs no confirmation, so the guard sits here; message 11 on
						// success raises the fan count and re-queries the follow state.
						if(actionPending){
							return;							
						}
						CircleShenCeStat.trackEventRes(R.string.个人空间_个人空间页面_点击关注);
						followChanged = true;
						actionPending = true;
						new Thread(new Runnable() {
							@Override
							public void run() {
								final PageDataInfo.ResultMessage msg = ReqData.followUser(selfId,userId);
								if(msg == null) {
									actionPending = false;
									messageHandler.sendEmptyMessage(16);
								}else if(msg.errorCode != 0) {
									actionPending = false;
									Message msg1= new Message();
									msg1.what = 17;
									msg1.obj = msg.requestId;
									messageHandler.sendMessage(msg1);
								}else{
									unfollowed = false;
									infoChanged = true;
									messageHandler.sendEmptyMessage(11);
									messageHandler.post(new Runnable() {
										@Override
										public void run() {
											DialogUtils.showTips(getContext(), msg.requestId, 0, 0);
										}
									});
									TongJi.trackEventById(R.integer.被别人访问的主页_取消关注);
								}
							}
						}).start();
					}
				}
			}
		});
		followLayout.setOnTouchListener(Utils.createGroupAlphaTouchListener(followLayout));
		/**
		 * 打招呼
		 */
		helloLayout.setOnClickListener(new OnClickListener() {
			// visitCount decides the action: 0 or 1 opens the greet page, 2 or 4 calls
			// CommunityLayout.openUserProfile with both ids and nicknames, 3 shows the
			// three-greeting limit, and other values do nothing. The first tracking call fires
			// even before the profile has loaded.
			@Override
			public void onClick(View v) {
				TongJi.trackEventById(R.integer.被别人访问的主页_打招呼);
				if(userInfo == null || userInfo.userInfo == null){
					return;
				}
				TongJi.trackEventById(R.integer.被别人访问的主页_打招呼_发布打招呼);
				if(userInfo.visitCount ==1||userInfo.visitCount==0)
				{
					CircleShenCeStat.trackEventRes(R.string.个人空间_个人空间页面_点击打招呼);
					final SayHelloPageSimple page = new SayHelloPageSimple(context);
					page.setData(Configure.getUid(),userInfo.userInfo.userId);
					// The greet page reports a result code that is stored both as visitCount and
					// helloState and sets helloChanged, which listenChatReply checks before
					// reacting to a reply.
					page.setSayHelloSateListener(new SayHelloPageSimple.SayHelloSateListener() {
						public void onResult(int resultId) {
							userInfo.visitCount = resultId;
							helloState = resultId;
							helloChanged =true;
						}
					});
					CommunityLayout.instance.showPopupWith(page, false, false);
				}
				else if(userInfo.visitCount==2||userInfo.visitCount==4)
				{
					CircleShenCeStat.trackEventRes(R.string.个人空间_个人空间页面_点击聊天);
					CommunityLayout.instance.openUserProfile(Configure.getUid(), userInfo.userInfo.userId,Configure.getNick(), userInfo.userInfo.nickname);
				}
				else if(userInfo.visitCount ==3)
				{
					DialogUtils.showTipsDuration(context, "只能打3次招呼哦", 0);
				}
			}
		});
		// Both callbacks run their request on a new thread. Liking sends the value "1" for the tag
		// and, on success, marks the row and records the tag in addedTags; unliking asks
		// fetchEditTagInfo and changes the row only when the response reports changed.
		tagAdapter.setOnAddFollowListener(new OnAddFollowListener() {
			public void onAddFollow(final PageDataInfo.UserTag tag, final View itemView) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						boolean result = ReqData.updateUserTag(Configure.getUid(), tag.tagId, String.valueOf(1));
						if (result) {
							TongJi.trackEventById(R.integer.被别人访问的主页_Ta喜欢_加tag);
                            ((ListTagItem)itemView).setLiked(true);
							addedTags.add(tag);
						}
					}
				}).start();
			}
			public void onRemoveFollow(final PageDataInfo.UserTag tag, final View itemView) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						final PageDataInfo.EditTagInfo info = ReqData.fetchEditTagInfo(tag.tagId,String.valueOf(1));
						// delay is true only when a response came back with changed set; otherwise
						// a null response shows "网络错误" and a non-null one shows its requestId.
						boolean delay = info != null ? info.changed : false;
						if (delay) {
							((ListTagItem) itemView).setLiked(false);
							// Removes only the first entry with the same tagId, so one unlike
							// undoes one recorded like.
							for (int i = 0; i < addedTags.size(); ++i) {
								if (addedTags.get(i).tagId.equals(tag.tagId)) {
									addedTags.remove(i);
									break;
								}
							}
						} else {
							messageHandler.post(new Runnable() {
								@Override
								public void run() {
									DialogUtils.showTips(getContext(), info == null ? "网络错误" : "" + info.requestId, 0, 0);
								}
							});
						}
					}
				}).start();
			}
        });
	}

	/**
	 * Backing list of tagAdapter, filled in showInfo when the viewed user has interest tags.
	 */
	private List<PageDataInfo.UserTag> userTags = new ArrayList<PageDataInfo.UserTag>();
	/**
	 * Tags liked during this visit, added and removed by the tag callbacks.
	 */
	private List<PageDataInfo.UserTag> addedTags = new ArrayList<PageDataInfo.UserTag>();

	/**
	 * The order matters: views must exist before setupListeners and setupTitleBar attach handlers
	 * and colour filters to them.
	 */
	private void loadPids(final Context context) {
		TongJi.trackEventById(R.integer.被别人访问的主页);
		buildViews(context);
		setupListeners(context);
		setupTitleBar();
	}

	/**
	 * Builds a vertical root: a fixed-height title bar, the main list stretched over the remaining
	 * height, and a bottom bar of Utils.scaleDp(100) with the greet and follow halves split by a
	 * divider.
	 */
	private void buildViews(Context context) {
		this.setBackgroundColor(0xfff5f5f5);

		// Shown by MyInfoDataTask before the request and dismissed when the result arrives; the
		// user can cancel it with back.
		loadingDialog = new ProgressDialog(context);
		loadingDialog.setMessage("加载中.....");
		loadingDialog.setCancelable(true);
		
		LinearLayout.LayoutParams lparams;
		//the root layout
		rootLayout = new LinearLayout(context);
		RelativeLayout.LayoutParams rparams;
		rparams = new RelativeLayout.LayoutParams(MP, MP);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setLayoutParams(rparams);
		this.addView(rootLayout);
		//1.the top bar
		titleBar = new RelativeLayout(context);
		lparams = new LinearLayout.LayoutParams(MP, (int)getResources().getDimension(R.dimen.custom_titlebar_height));
		titleBar.setBackgroundColor(0xffffffff);
		rootLayout.addView(titleBar, lparams);
		//the back button
		backButton = new ImageView(context);
		rparams = new RelativeLayout.LayoutParams(WC, WC);
		backButton.setImageResource(R.drawable.framework_back_normal);
		Utils.applyThemeFilter(context, backButton);
		rparams.addRule(RelativeLayout.CENTER_VERTICAL);
		rparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backButton.setBackgroundColor(0x00ffffff);
		titleBar.addView(backButton, rparams);
		// another layout on top right corner for contain moreButton and homeButton
		LinearLayout wrapperL = new LinearLayout(context);
		wrapperL.setOrientation(LinearLayout.HORIZONTAL);
		rparams = new RelativeLayout.LayoutParams(WC, WC);
		rparams.addRule(RelativeLayout.CENTER_VERTICAL);
		rparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		wrapperL.setGravity(Gravity.CENTER_VERTICAL);
		titleBar.addView(wrapperL,rparams);

		//more btn
		moreButton = new ImageView(context);
		rparams = new RelativeLayout.LayoutParams(WC, WC);
		moreButton.setImageResource(R.drawable.framework_top_bar_more_btn_nromal);
		Utils.applyThemeFilter(context, moreButton);
		wrapperL.addView(moreButton, rparams);

		//the goto home button
		homeButton = new ImageView(context);
		rparams = new RelativeLayout.LayoutParams(WC, WC);
		homeButton.setImageResource(R.drawable.framework_home_icon);
		Utils.applyThemeFilter(context, homeButton);
		homeButton.setVisibility(GONE);
		wrapperL.addView(homeButton, rparams);

		//2.the content view
		lparams = new LinearLayout.LayoutParams(MP, 0);
		lparams.weight = 1;
		
		// Row order is header card, stats block, the "共同喜欢" title, then the tag rows, so the first
		// tag row sits at position 3 of the merged list.
		MergeAdapter adapter = new MergeAdapter(); 
		tagAdapter = new TagListItemAdapter(context, userTags);
		tagList = new ListView(context);
		tagList.setFocusable(false);
		tagList.setDivider(null);
		tagList.setAdapter(tagAdapter);
		headerItem = new List0Item(context);
		adapter.addView(headerItem);
		statItem = new List1Item(context);
		adapter.addView(statItem);

		commonLikeItem = new List2Item(context);
		adapter.addView(commonLikeItem);
		adapter.addAdapter(tagAdapter);

		mainList = new ListView(context);
		mainList.setDivider(null);
		mainList.setAdapter(adapter);
		rootLayout.addView(mainList, lparams);
		//3.the bottom bar
		bottomBar = new LinearLayout(context);
		lparams = new LinearLayout.LayoutParams(MP, Utils.scaleDp(100));
		bottomBar.setOrientation(LinearLayout.HORIZONTAL);
		bottomBar.setBackgroundColor(0xfffafafa);
		bottomBar.setLayoutParams(lparams);
		rootLayout.addView(bottomBar);
		
		helloLayout = new LinearLayout(context);
		// Width 0 with weight 1 on both the greet and follow layouts splits the bar into equal
		// halves around the divider.
		lparams = new LinearLayout.LayoutParams(0, WC);
		lparams.weight = 1;
		lparams.gravity = Gravity.CENTER_VERTICAL;
		
		helloLayout.setOrientation(LinearLayout.HORIZONTAL);
		helloLayout.setGravity(Gravity.CENTER);
		helloLayout.setLayoutParams(lparams);
		bottomBar.addView(helloLayout);
		helloIcon = new ImageView(context);
		lparams = new LinearLayout.LayoutParams(WC, WC);
		lparams.gravity = Gravity.CENTER;
		helloIcon.setImageResource(R.drawable.someone_sayholle_icon_selector);
		helloLayout.addView(helloIcon,lparams);
		helloText = new TextView(context);
		lparams = new LinearLayout.LayoutParams(WC, WC);
		lparams.gravity = Gravity.CENTER;
		lparams.leftMargin = Utils.scaleDp(13);
		helloText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		helloText.setTextColor(0xff96a8d0);
		helloText.setText("打招呼");
		helloText.setTextColor(getResources().getColorStateList(R.color.someone_textcolor_selector2));
		helloLayout.addView(helloText,lparams);
		
		divider = new ImageView(context);
		lparams = new LinearLayout.LayoutParams(WC, WC);
		lparams.gravity = Gravity.CENTER_VERTICAL;
		divider.setImageResource(R.drawable.someone_buttom_line);
		Utils.setImageColorFilter(context, divider, 0xffe1e1e1);
		bottomBar.addView(divider,lparams);
		
		followLayout = new LinearLayout(context);
		lparams = new LinearLayout.LayoutParams(0, WC);
		lparams.weight = 1;
		lparams.gravity = Gravity.CENTER_VERTICAL;
		
		followLayout.setOrientation(LinearLayout.HORIZONTAL);
		followLayout.setGravity(Gravity.CENTER);
		followLayout.setLayoutParams(lparams);
		bottomBar.addView(followLayout);
		followIcon = new ImageView(context);
		lparams = new LinearLayout.LayoutParams(WC, WC);
		lparams.gravity = Gravity.CENTER;
		followIcon.setImageResource(R.drawable.someone_fans_normal);
		followLayout.addView(followIcon,lparams);
		followText = new TextView(context);
		lparams = new LinearLayout.LayoutParams(WC, WC);
		lparams.gravity = Gravity.CENTER;
		followText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		followText.setTextColor(0xff96a8d0);
		// A non-zero theme colour replaces the default follow text colour.
		if(Utils.getThemeColor()!=0)
		{
			followText.setTextColor(Utils.getThemeColor());
		}
		followText.setText("关注");
		if(Utils.getThemeColor()!=0)
		{
			followText.setTextColor(Utils.getThemeColor());
		}
		followLayout.addView(followText,lparams);
	}
	/**
	 * Set when the greet page reports a result; listenChatReply reacts to incoming messages only
	 * once it is true.
	 */
	private boolean helloChanged = false;
	/**
	 * Shows a bottom popup with the block warning and a confirm button. Confirming sends blockUser
	 * on a new thread; null or errorCode -1 shows a network error, errorCode 0 sets blackChanged
	 * and isVip and re-queries the follow state, and other codes show the server's message.
	 */
	private void showBlockDialog() {
		final BottomPopuWindow popup = new BottomPopuWindow(getContext());
		popup.addTextView("拖入小黑屋后，你们将自动解除关注、且不能再相互关注、评论、聊天、你们的聊天记录也将会被删除", 14,
				168);
		popup.addButton(getContext().getString(R.string.ensure),
				true, new OnClickListener() {
					@Override
					public void onClick(View v) {
						popup.dismiss();
						new Thread(new Runnable() {
							@Override
							public void run() {
								final PageDataInfo.ResultMessage msg = ReqData.blockUser(userInfo.userInfo.userId);
								messageHandler.post(new Runnable() {
									@Override
									public void run() {
										if(msg == null ||msg.errorCode == -1){
											DialogUtils.showTips(getContext(), "网络错误", 0,0);
										}else{
											if(msg.errorCode == 0){
												blackChanged = true;
												userInfo.isVip = true;
												// If the viewer was following this user ("both" or
												// "follow"), the shown fan count drops by one, e.g.
												// "12" becomes "11". This reads
												// userInfo.followState, which applyFollowState keeps
												// equal to the latest followState.
												if(("both".equals(userInfo.followState.followIcon) || "follow".equals(userInfo.followState.followIcon))
														&& !"null".equals(userInfo.signature)
														&& !TextUtils.isEmpty(userInfo.signature)){
													
														userInfo.signature = (""+(Integer.parseInt(userInfo.signature)-1));
														headerItem.fansCount.setText(userInfo.signature);
												}
												new CheckFollowStateTask().execute(selfId, userId);
												DialogUtils.showTips(getContext(), msg.requestId, 0, 1);
											}else{
												DialogUtils.showTips(getContext(), msg.requestId, 0, 0);
											}
										}
									}
								});
							}
						}).start();
					}
				});
		popup.show(this);
	}
	/**
	 * Builds a 300 ms fade from transparent to opaque that swaps the back and more icons to their
	 * alternate drawables when it starts.
	 */
	private AlphaAnimation createFadeIn() {
		AlphaAnimation anim0 = new AlphaAnimation(0.0f, 1.0f);
		anim0.setDuration(300);
		anim0.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation p1) {
				backButton.setImageResource(R.drawable.framework_back_btn);
				moreButton.setImageResource(R.drawable.framework_top_bar_more_btn);
			}
			@Override
			public void onAnimationEnd(Animation p1) {
			}
			@Override
			public void onAnimationRepeat(Animation p1) {
			}
		});
		return anim0;
	}
	private ListView tagList;
	/**
	 * Registers a chat listener for this user, keyed by the trimmed user id, so userInfo must
	 * already be loaded when it is called. A message from this user after a greeting result calls
	 * removeFriend on a new thread and then switches the greet button to chat with visitCount 2.
	 */
	private void listenChatReply() {
		MQTTChat.getInstance().addReceiveListener(new MQTTChat.OnReceiveListener() {
			@Override
			public void onMessages(MQTTChatMsg[] mqttMsgs) {
			}
			@Override
			public void onKicked() {
			}
			@Override
			public void onMessage(MQTTChatMsg msg) {
				if(userInfo == null ||msg == null){
					return;
					}
				if(userInfo.userInfo.userId.trim().equals(msg.senderId.trim()) && helloChanged){
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								ReqData.removeFriend(userInfo.userInfo.userId);
								messageHandler.post(new Runnable() {
									@Override
									public void run() {
										userInfo.visitCount = 2;
										helloText.setText("聊天");
										helloIcon.setImageResource(R.drawable.someone_chat_icon_selector);
									}
								});
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
		}, userInfo.userInfo.userId.trim());
	}
	@Override
	public boolean onBack() {
		return super.onBack();
	}
	/**
	 * Stops the follower banner while the page is paused; onResume restarts it.
	 */
	@Override
	public void onPause() {
		headerItem.banner.stopScroll();
		super.onPause();
	}
	@Override
	public void onResume() {
		// Restarts the banner only when there is more than one follower image, the same rule
		// bindInfo uses; before the profile loads there is nothing to restart.
		if(userInfo != null){
			if (userInfo.followerIds.size() > 1) {
				headerItem.banner.startScroll();
			}
		}
		super.onResume();
	}
	
	/**
	 * Dispatches the events matching the change flags, then releases the banner, shuts down the
	 * shared image loader, releases the tag row images and unregisters eventListener.
	 * REFRESH_NEAR_PERSON is sent whenever a follow state was loaded, even if nothing changed.
	 */
	@Override
	public void onClose() {
		if (followChanged) {
			Event.dispatch(EventId.REFRESH_AFTER_EDIT_FOLLOW);
		}
		if(blackChanged){
			Event.dispatch(EventId.AFTER_BLACK_CHANGED, userInfo.isVip, userId);
		}
		if(fansRemoved){
			Event.dispatch(EventId.AFTER_REMOVE_FANS, userId);
		}
		if(followState != null){
			Event.dispatch(EventId.REFRESH_NEAR_PERSON,followState.userId);
		}

		if(followState != null &&infoChanged){
			Event.dispatch(EventId.REFRESH_FOLLOW_STATE, userId, followState);
		}
		headerItem.banner.releaseScroll();
		imageLoader.shutdownExecutors();
		if (tagAdapter != null) {
			tagAdapter.releaseImages();
		}
        Event.removeListener(eventListener);
		super.onClose();
	}

	/**
	 * One shared-interest tag row: a 96 dp avatar, the tag name and a divider line; tapping the
	 * row opens the tag page for its tag.
	 */
	private class ListTagItem extends LinearLayout {
		private TextView dividerLine;
		private TextView nameText;
		private ImageView avatar;
		private LinearLayout contentLayout;

		public ListTagItem(Context context, AttributeSet attrs, int defStyleAttr) {
			super(context, attrs, defStyleAttr);
			initView(context);
		}

		public ListTagItem(Context context, AttributeSet attrs) {
			super(context, attrs);
			initView(context);
		}

		public ListTagItem(Context context) {
			super(context);
			initView(context);
		}

		private PageDataInfo.UserTag tag;
		/**
		 * Receives what 1 from setLiked(true) and what 2 from setLiked(false).
		 */
		private Handler likeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
			}
		};

		private void initView(Context context) {
			setOrientation(VERTICAL);
			setBackgroundColor(Color.WHITE);
			LayoutParams lps = new LayoutParams(MP, WC);

			contentLayout = new LinearLayout(context);
			lps = new LayoutParams(MP, Utils.scaleSize(130));
			contentLayout.setOrientation(HORIZONTAL);
			contentLayout.setBackgroundColor(Color.WHITE);
			lps.gravity = Gravity.CENTER_VERTICAL;
			contentLayout.setLayoutParams(lps);

			avatar = new ImageView(context);
			lps = new LayoutParams(Utils.scaleDp(96), Utils.scaleDp(96));
			lps.gravity = Gravity.CENTER_VERTICAL;
			lps.leftMargin = Utils.scaleDp(30);
			avatar.setImageResource(R.drawable.avatar_icon_default_bg);
			contentLayout.addView(avatar, lps);

			nameText = new TextView(context);
			lps = new LayoutParams(0, WC);
			lps.weight = 1;
			lps.gravity = Gravity.CENTER_VERTICAL;
			lps.leftMargin = Utils.scaleDp(30);
			nameText.setGravity(Gravity.START);
			nameText.setText("TAG名");
			nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			nameText.setTextColor(0xff333333);
			contentLayout.addView(nameText, lps);

			addView(contentLayout);
			dividerLine = new TextView(context);
			lps = new LayoutParams(MP, Utils.scaleDp(1));
			// Left margin 156 = 30 avatar margin + 96 avatar width + 30 name margin, so the
			// divider starts under the tag name.
			lps.leftMargin = Utils.scaleDp(156);
			dividerLine.setBackgroundColor(0xffe8e8e8);
			addView(dividerLine, lps);
			bindClick(context);
		}

		private void bindClick(final Context context) {
			contentLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CircleShenCeStat.trackEventRes(R.string.个人空间_个人空间页面_点击共同喜欢标签);
					// The tag page is loaded and shown before the null check, so a row with no tag
					// still opens it, just without parameters.
					IPage page  = PageLoader.loadPage(1280053, getContext());
					CommunityLayout.instance.showPopupAnimated(page, true);
					if (tag == null) {
						return;
					}
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("tagid", tag.tagId);
					params.put("tagname", tag.tagName);
					page.callMethod("setParams", params);
				}
			});
		}

		/**
		 * A null tag leaves the row as it is, and the same tag again returns early so recycled
		 * rows don't reload. The avatar is reset to the default before the asynchronous load, so a
		 * recycled row does not keep the previous tag's image; the loaded bitmap is cropped to a
		 * circle.
		 */
		public void bind(PageDataInfo.UserTag data, ListViewImgLoader imgLoader) {

			if (data != null) {
				if (data.equals(tag)) {
					return;
				}
				this.tag = data;
				nameText.setText(data.tagName);
				avatar.setImageResource(R.drawable.avatar_icon_default_bg);
				imgLoader.loadImage(avatar.hashCode(), data.tagIcon, Utils.scaleDp(96), new DnImg.OnDnImgListener() {
					@Override
					public void onProgress(String url, int progress, int total) {
					}
					@Override
					public void onLoaded(String url, String saveUrl, Bitmap bmp) {
						if (bmp != null) {
							Bitmap bmp2 = BitmapUtil.toCircle(bmp);
							avatar.setImageBitmap(bmp2);
						}
					}
				});
			}
		}

		public void setLiked(boolean liked) {
			if (liked) {
				likeHandler.sendEmptyMessage(1);
			}  else {
				likeHandler.sendEmptyMessage(2);
			}
		}
	}

	/**
	 * Profile header card: a follower-image banner of cover height, then name, gender icon, hidden
	 * level icon, certification icon, intro, certification line, signature text, and the fan count
	 * on the right.
	 */
	private class List0Item extends RelativeLayout {
		private LinearLayout cardLayout;
		private LinearLayout contentLayout;
		/**
		 * Public so the page can stop, start and release the banner scrolling from onPause,
		 * onResume and onClose.
		 */
		public ImgScrollerHolder banner;	
		
		private TextView introText;
		private ImageView topLine;
		/**
		 * Public so the follow, unfollow and block handlers can show the adjusted count.
		 */
		public TextView fansCount;
		private TextView nameText;
		private TextView certTitleLabel;
		
		private TextView certText;
		private ImageView certIcon;
		
		private TextView signatureText;//签名
		private TextView fansLabel;
		
		private LinearLayout infoLayout;
		private LinearLayout fansLayout;
		private LinearLayout certTitleLayout;
		private LinearLayout nameLayout;

		private ImageView levelIcon;
		private ImageView genderIcon;

		public List0Item(Context context, AttributeSet attrs, int defStyleAttr) {
			super(context, attrs, defStyleAttr);
			initView(context);
		}

		public List0Item(Context context, AttributeSet attrs) {
			super(context, attrs);
			initView(context);
		}

		public List0Item(Context context) {
			super(context);
			initView(context);
		}

		private void initView(Context context) {
			RelativeLayout.LayoutParams rlps = new RelativeLayout.LayoutParams(MP, WC);
			cardLayout = new LinearLayout(context);
			cardLayout.setOrientation(LinearLayout.VERTICAL);
			cardLayout.setBackgroundColor(Color.WHITE);
			cardLayout.setLayoutParams(rlps);
			//1.CircleCover
			banner = new ImgScrollerHolder(context);
			rlps = new RelativeLayout.LayoutParams(MP, Utils.getCoverHeight());
			banner.setRoundCover(false);
			cardLayout.addView(banner,rlps);
			//2.content layout
			contentLayout = new LinearLayout(context);
			rlps = new RelativeLayout.LayoutParams(MP, WC);
			contentLayout.setPadding(Utils.scaleDp(30), Utils.scaleDp(17), 0, Utils.scaleDp(20));
			contentLayout.setOrientation(LinearLayout.HORIZONTAL);
			contentLayout.setLayoutParams(rlps);
			cardLayout.addView(contentLayout);

			//the text part on the left
			infoLayout = new LinearLayout(context);
			LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(0, WC);
			lps.weight = 1;
			infoLayout.setOrientation(LinearLayout.VERTICAL);
			infoLayout.setLayoutParams(lps);
			contentLayout.addView(infoLayout);
			nameLayout = new LinearLayout(context);
			lps = new LinearLayout.LayoutParams(MP, WC);
			nameLayout.setOrientation(LinearLayout.HORIZONTAL);
			nameLayout.setLayoutParams(lps);
			infoLayout.addView(nameLayout);

			nameText = new TextView(getContext());
			nameText.setText("用户名");
			nameText.setMaxLines(1);
			// The name stays on one line, limited to 9 ems and Utils.scaleDp(400), and ends with
			// an ellipsis when longer.
			nameText.setMaxEms(9);
			nameText.setEllipsize(TextUtils.TruncateAt.END);
			nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			nameText.setTextColor(Color.BLACK);
			nameText.setSingleLine();
			nameText.setEllipsize(TextUtils.TruncateAt.END);
			nameText.setMaxWidth(Utils.scaleDp(400));
			TextPaint tp = nameText.getPaint();
			tp.setFakeBoldText(true);
			rlps = new RelativeLayout.LayoutParams(WC, WC);
			nameLayout.addView(nameText, rlps);
			genderIcon= new ImageView(getContext());
			lps = new LinearLayout.LayoutParams(WC, WC);
			lps.gravity = Gravity.CENTER_VERTICAL;
			lps.leftMargin = Utils.scaleDp(10);
			lps.rightMargin = Utils.scaleDp(10);
			genderIcon.setImageResource(R.drawable.user_female_icon);
			nameLayout.addView(genderIcon, lps);
			levelIcon = new ImageView(getContext());
			levelIcon.setVisibility(GONE);

			lps = new LinearLayout.LayoutParams(WC, WC);
			lps.gravity = Gravity.CENTER_VERTICAL;
			nameLayout.addView(levelIcon, lps);
			//vip
			certIcon = new ImageView(getContext());
			lps = new LinearLayout.LayoutParams(WC, WC);
			lps.rightMargin = Utils.scaleDp(15);
			lps.gravity = Gravity.CENTER_VERTICAL;
			certIcon.setVisibility(GONE);
			certIcon.setImageResource(R.drawable.master_square_icon);
			nameLayout.addView(certIcon, lps);

			//介绍文本
			introText = new TextView(getContext());
			introText.setText("");
			introText.setTextColor(0xff333333);
			introText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			introText.setSingleLine();
			introText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			lps = new LinearLayout.LayoutParams(WC, WC);
			lps.gravity = Gravity.CENTER_VERTICAL;
			lps.topMargin = Utils.scaleDp(15);
			infoLayout.addView(introText,lps);

			certTitleLayout = new LinearLayout(context);
			lps = new LinearLayout.LayoutParams(WC, WC);
			lps.topMargin = Utils.scaleDp(8);
			certTitleLayout.setId(R.id.mypage_kolremarklayout_id);
			certTitleLayout.setOrientation(LinearLayout.HORIZONTAL);
			certTitleLayout.setGravity(Gravity.CENTER_VERTICAL);
			certTitleLayout.setVisibility(View.GONE);
			certTitleLayout.setBackgroundColor(0xffffffff);
			infoLayout.addView(certTitleLayout,lps);

			certText = new TextView(getContext());
			certText.setText("在一起认证:");
			lps = new LinearLayout.LayoutParams(WC, WC);
			certText.setTextColor(0xff6c6c6c);
			certText.setSingleLine(true);
			certText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			certTitleLayout.addView(certText, lps);


			//Signature
			signatureText = new TextView(getContext());
			signatureText.setText("Ta还没有态度宣言");
			signatureText.setTextColor(0xff666666);
			signatureText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			signatureText.setMaxLines(2);
			signatureText.setLineSpacing(Utils.scaleDp(4), 1);
			signatureText.setMaxWidth(Utils.scaleDp(460));
			lps = new LinearLayout.LayoutParams(WC, WC);
			lps.topMargin = Utils.scaleDp(7);
			lps.rightMargin = Utils.scaleDp(10);
			infoLayout.addView(signatureText, lps);

			topLine = new ImageView(getContext());
			lps = new LinearLayout.LayoutParams(WC, Utils.scaleDp(36));
			lps.gravity = Gravity.CENTER_VERTICAL;
			topLine.setImageResource(R.drawable.someone_top_line);
			contentLayout.addView(topLine, lps);

			//fans
			fansLayout = new LinearLayout(getContext());
			lps = new LinearLayout.LayoutParams(Utils.scaleDp(154), WC);
			lps.gravity = Gravity.CENTER_VERTICAL;
			fansLayout.setOrientation(LinearLayout.VERTICAL);
			fansLayout.setLayoutParams(lps);
			fansCount = new TextView(getContext());
			lps = new LinearLayout.LayoutParams(WC, WC);
			lps.gravity = Gravity.CENTER_HORIZONTAL;
			fansCount.setText("");
			fansCount.setTextColor(0xff333333);
			fansCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			fansLayout.addView(fansCount,lps);
			fansLabel = new TextView(getContext());
			lps = new LinearLayout.LayoutParams(WC, WC);
			lps.gravity = Gravity.CENTER_HORIZONTAL;
			lps.topMargin = Utils.scaleDp(4);
			fansLabel.setText("粉丝");
			fansLabel.setTextColor(0xff999999);
			fansLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			fansLayout.addView(fansLabel,lps);

			contentLayout.addView(fansLayout);
			
			addView(cardLayout);
		}

		/**
		 * An empty intro hides the intro line; a level that fails to parse is logged and the icon
		 * left unchanged; a sex other than "男" or "女" keeps the current icon; an empty motto keeps
		 * the placeholder text.
		 */
		public void bindInfo(MyInfo info) {
			if(info == null || info.userInfo == null){
				return;
			}
			if (TextUtils.isEmpty(info.userInfo.intro)) {
				introText.setVisibility(GONE);
			}else{
				introText.setText(info.userInfo.intro);
			}
			try {
				levelIcon.setImageResource(BitmapUtil.getLevelIcon(Integer.parseInt(info.userInfo.level)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			nameText.setText(info.userInfo.nickname);//用户名
			if ("男".equals(info.userInfo.sex)) {
				genderIcon.setImageResource(R.drawable.user_male_icon);
			}else if("女".equals(info.userInfo.sex)){
				genderIcon.setImageResource(R.drawable.user_female_icon);
			}
			if (!TextUtils.isEmpty(info.userInfo.motto)) {//态度宣言不为空内容时
				signatureText.setText(info.userInfo.motto);
			}

			// Reads the page's userInfo instead of info; showInfo assigns userInfo = info just
			// before calling bindInfo, so both refer to the same object and that order has to
			// stay.
			if(userInfo.userInfo.certified == 1){//在一起认证
				certIcon.setVisibility(VISIBLE);
				if (!TextUtils.isEmpty(info.userInfo.certInfo)) {//在一起认证不空时设置当前的
					certTitleLayout.setVisibility(VISIBLE);
					certText.setText("在一起认证:  "+info.userInfo.certInfo);
				}else{
					certTitleLayout.setVisibility(GONE);
				}
			}else{
				certTitleLayout.setVisibility(GONE);
			}

			// The fan count comes from info.signature. Follower image URLs are copied into an
			// array for the banner, and scrolling is on only with two or more, e.g. three URLs
			// scroll while one stays still.
			fansCount.setText(info.signature);
			String[] urls = new String[info.followerIds.size()];
			for (int i  = 0; i < info.followerIds.size(); i++){
				urls[i] = info.followerIds.get(i);
			}
			banner.setImages(urls);
			banner.setRoundCover(false);
			if (urls.length <= 1) {
				banner.setIsScoll(false);
				banner.stopScroll();
			}else{
				banner.setIsScoll(true);
				banner.startScroll();
			}
		}
	}

	/**
	 * Stats block with two white rows: a posts row with a count and up to four thumbnails, and a
	 * circles row with a count and up to four circle items, hidden unless Community.appType is 1.
	 * The page builds it with the one-argument constructor, the one that calls initView.
	 */
	private class List1Item extends LinearLayout {
		private LinearLayout statsRow;
		private LinearLayout talentColumn;
		private LinearLayout talentImages;
		private ImageView talentArrow;
		private TextView talentLabel;
		private TextView talentCount;

		private LinearLayout circleRow;
		private LinearLayout circleColumn;
		private LinearLayout circleImages;
		private ImageView circleArrow;
		private TextView circleLabel;
		private TextView circleCount;

		public List1Item(Context context, AttributeSet attrs, int defStyleAttr) {
			super(context, attrs, defStyleAttr);
		}

		public List1Item(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public List1Item(Context context) {
			super(context);
			initView(context);
		}

		private void initView(Context context) {
			setOrientation(LinearLayout.VERTICAL);
			statsRow = new LinearLayout(context);
			// Row of Utils.scaleDp(140) height with a Utils.scaleDp(20) gap above it.
			LayoutParams lps = new LayoutParams(LayoutParams.MATCH_PARENT,Utils.scaleDp(140));
			lps.topMargin = Utils.scaleDp(20);
			statsRow.setBackgroundColor(0xffffffff);
			statsRow.setOrientation(LinearLayout.HORIZONTAL);
			statsRow.setLayoutParams(lps);
			addView(statsRow);
			//1.1
			talentColumn = new LinearLayout(context);
			lps = new LayoutParams(WC,WC);
			lps.gravity = Gravity.CENTER_VERTICAL;
			lps.rightMargin = Utils.scaleDp(50);
			lps.leftMargin = Utils.scaleDp(30);
			talentColumn.setOrientation(LinearLayout.VERTICAL);
			talentColumn.setLayoutParams(lps);
			statsRow.addView(talentColumn);
			talentLabel = new TextView(context);
			lps = new LayoutParams(WC,WC);
			lps.gravity = Gravity.CENTER_VERTICAL;
			lps.rightMargin = 10;
			talentLabel.setText("TA的秀");
			talentLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			talentLabel.setTextColor(0xd9333333);
			talentColumn.addView(talentLabel, lps);
			talentCount = new TextView(context);
			lps = new LayoutParams(WC,WC);
			talentCount.setTextSize(Utils.scaleSize(12));
			talentCount.setText("0");
			talentCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
			talentCount.setTextColor(0xffb2b2b2);
			talentColumn.addView(talentCount, lps);
			//1.2
			talentImages = new LinearLayout(context);
			lps = new LayoutParams(0,MP);
			lps.weight = 1;
			talentImages.setOrientation(HORIZONTAL);
			talentImages.setGravity(Gravity.RIGHT);
			talentImages.setLayoutParams(lps);
			statsRow.addView(talentImages);
			talentArrow = new ImageView(context);
			lps = new LayoutParams(WC,MP);
			lps.gravity = Gravity.CENTER_VERTICAL;
			lps.leftMargin = Utils.scaleDp(10);
			lps.rightMargin = Utils.scaleDp(30);
			talentArrow.setImageResource(R.drawable.mypage_right_icon);
			statsRow.addView(talentArrow, lps);
			//2.圈子
			circleRow= new LinearLayout(context);
			lps = new LayoutParams(LayoutParams.MATCH_PARENT,Utils.scaleDp(185));
			lps.topMargin = Utils.scaleDp(20);
			circleRow.setBackgroundColor(0xffffffff);
			circleRow.setOrientation(LinearLayout.HORIZONTAL);
			addView(circleRow,lps);
			//2.1
			circleColumn = new LinearLayout(context);
			lps = new LayoutParams(WC,WC);
			lps.gravity = Gravity.CENTER_VERTICAL;
			lps.leftMargin = Utils.scaleDp(30);
			circleColumn.setOrientation(LinearLayout.VERTICAL);
			circleColumn.setLayoutParams(lps);
			circleRow.addView(circleColumn, lps);
			circleLabel = new TextView(context);
			lps = new LayoutParams(WC,WC);
			lps.gravity = Gravity.CENTER_VERTICAL;
			lps.rightMargin = 10;
			circleLabel.setText("已加入圈子");
			circleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			circleLabel.setTextColor(0xff333333);
			circleColumn.addView(circleLabel, lps);
			circleCount = new TextView(context);
			lps = new LayoutParams(WC,WC);
			circleCount.setTextSize(Utils.scaleSize(12));
			circleCount.setText("0");
			circleCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
			circleCount.setTextColor(0xffb2b2b2);
			circleColumn.addView(circleCount, lps);
			//2.2
			circleImages = new LinearLayout(context);
			lps = new LayoutParams(0,MP);
			lps.weight = 1;
			circleImages.setOrientation(HORIZONTAL);
			circleImages.setGravity(Gravity.RIGHT);
			circleRow.addView(circleImages,lps);
			circleArrow = new ImageView(context);
			lps = new LayoutParams(WC,MP);
			lps.leftMargin = Utils.scaleDp(10);
			lps.rightMargin = Utils.scaleDp(30);
			lps.bottomMargin = Utils.scaleDp(45);
			circleArrow.setImageResource(R.drawable.mypage_right_icon);
			circleRow.addView(circleArrow, lps);

			bindClicks(context);

			if(Community.appType!=1){
				circleRow.setVisibility(GONE);
			}
		}

		/**
		 * The posts row shows its page and then calls setUserId; the circles row calls setData
		 * before showing its page. Both leave out the id when userId is empty.
		 */
		private void bindClicks(Context context) {
			statsRow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CircleShenCeStat.trackEventRes(R.string.个人空间_个人空间页面_点击Ta的秀);
					TongJi.trackEventById(R.integer.被别人访问的主页_兴趣秀);
					IPage page = PageLoader.loadPage(1280065, getContext());
					CommunityLayout.instance.showPopupAnimated(page, true);
					if (!TextUtils.isEmpty(userId)) {
						page.callMethod("setUserId", userId);
					}
				}
			});
			
			circleRow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CircleShenCeStat.trackEventRes(R.string.个人空间_个人空间页面_点击Ta的圈子);
					TongJi.trackEventById(R.integer.个人空间_Ta已加入的圈子);
					IPage page = PageLoader.loadPage(1280274, getContext());
					if (!TextUtils.isEmpty(userId)) {
						page.callMethod("setData",userId);
					}
					CommunityLayout.instance.showPopupAnimated(page, true);
				}
			});
		}

		public void setTalentCount(String count) {
			talentCount.setText(count);
		}

		public void setCircleCount(String count) {
			circleCount.setText(count);
		}

		/**
		 * The label reads "我的秀" for your own id and "TA的秀" otherwise. Thumbnails are appended, not
		 * replaced, and the loop stops at index 4, so six URLs give four views for indexes 0 to 3.
		 */
		public void setTalentImages(List<String> imgUrls) {
			if(Configure.getUid().equals(userId)){
				talentLabel.setText("我的秀");
			}else{
				talentLabel.setText("TA的秀");
			}
			
			if (imgUrls == null || imgUrls.size() <= 0) {

			}else{
				LayoutParams lps;
				for (int i = 0; i < imgUrls.size(); i++) {
					if (i == 4) {
						break;
					}
					final RoundedImageView iv = new RoundedImageView(getContext());
					lps = new LayoutParams(Utils.scaleDp(100), Utils.scaleDp(100));
					iv.setCornerRadius(Utils.scaleDp(12));
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					lps.gravity = Gravity.CENTER_VERTICAL;
					lps.rightMargin = Utils.scaleDp(12);
					talentImages.addView(iv, lps);
					// Each image loads through the page's shared imageLoader and is set on its
					// view when a bitmap arrives; a null bitmap leaves the view empty.
					imageLoader.load(imgUrls.get(i), Utils.scaleDp(50), new DnImg.OnDnImgListener() {
						@Override
						public void onProgress(String url, int progress, int total) {
						}
						@Override
						public void onLoaded(String url, String saveUrl, Bitmap bmp) {
							if (bmp != null) {
								iv.setImageBitmap(bmp);
							}
						}
					});
				}
			}
		}
		
		

		//2.2
		public void setCircleImages(List<PageDataInfo.CircleImagesInfo> imgUrls) {
			// Returns at once for null or empty input. Each of up to four items is a 100 dp column
			// with a rounded image and a one-line title; the title text comes from thumbUrl and
			// the image from imageDesc.
			if (imgUrls == null || imgUrls.size() <= 0) {
				return;
			}
			LayoutParams lps;
			for (int i = 0; i < imgUrls.size(); i++) {
				if (i == 4) {
					break;
				}
				LinearLayout llItem = new LinearLayout(getContext());
				lps = new LayoutParams(Utils.scaleDp(100),WC);
				llItem.setOrientation(LinearLayout.VERTICAL);
				llItem.setGravity(Gravity.CENTER);
				lps.gravity = Gravity.CENTER_VERTICAL;
				lps.rightMargin = Utils.scaleDp(12);
				circleImages.addView(llItem,lps);

				final RoundedImageView iv = new RoundedImageView(getContext());
				lps = new LayoutParams(Utils.scaleDp(100),Utils.scaleDp(100));
				iv.setCornerRadius(Utils.scaleDp(8));
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				lps.gravity = Gravity.CENTER_VERTICAL;
				lps.rightMargin = Utils.scaleDp(12);
				llItem.addView(iv,lps);
				TextView tvItemTitle = new TextView(getContext());
				lps = new LayoutParams(WC, WC);
				tvItemTitle.setTextColor(0xff333333);
				tvItemTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
				lps.topMargin = Utils.scaleDp(16);
				tvItemTitle.setSingleLine();
				tvItemTitle.setEllipsize(TextUtils.TruncateAt.END);
				llItem.addView(tvItemTitle,lps);

				tvItemTitle.setText(imgUrls.get(i).thumbUrl);
				imageLoader.load(imgUrls.get(i).imageDesc, Utils.scaleDp(50), new DnImg.OnDnImgListener() {
					@Override
					public void onProgress(String url, int progress, int total) {
					}
					@Override
					public void onLoaded(String url, String saveUrl, Bitmap bmp) {
						if (bmp != null) {
							iv.setImageBitmap(bmp);
						}
					}
				});
			}
		}
	}


	/**
	 * Title row "共同喜欢" shown above the tag rows; showInfo hides it when no tag rows are shown.
	 */
	private class List2Item extends LinearLayout {
		private LinearLayout row;
		private TextView titleText;
		private ImageButton arrowButton;

		public List2Item(Context context, AttributeSet attrs, int defStyleAttr) {
			super(context, attrs, defStyleAttr);
			initView(context);
		}

		public List2Item(Context context, AttributeSet attrs) {
			super(context, attrs);
			initView(context);
		}

		public List2Item(Context context) {
			super(context);
			initView(context);
		}

		private void initView(Context context) {
			setOrientation(LinearLayout.VERTICAL);

			row = new LinearLayout(context);
			LayoutParams lps = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setLayoutParams(lps);
			titleText = new TextView(context);
			lps = new LayoutParams(0,WC);
			lps.weight = 1;
			lps.topMargin = Utils.scaleDp(40);
			lps.bottomMargin = Utils.scaleDp(18);
			lps.leftMargin = Utils.scaleDp(30);
			titleText.setText("共同喜欢");
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			titleText.setTextColor(0xff999999);
			row.addView(titleText,lps);
			addView(row);
		}
	}
	
	/**
	 * Fetches opus articles with fetchOpusArticles(params[0], params[1]), so it must be started
	 * with two strings; a null or empty result stops in onOpusLoaded.
	 */
	private class GetOpusDataTask extends AsyncTask<String, Integer, List<PageDataInfo.OpusArticleInfo>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected List<PageDataInfo.OpusArticleInfo> doInBackground(String... params) {
			return loadOpus(params);
		}
		@Override
		protected void onPostExecute(List<PageDataInfo.OpusArticleInfo> result) {
			onOpusLoaded(result);
		}

		protected List<PageDataInfo.OpusArticleInfo> loadOpus(String... params) {
			return ReqData.fetchOpusArticles(params[0], params[1]);
		}

		protected void onOpusLoaded(List<PageDataInfo.OpusArticleInfo> info) {
			if (info == null || info.size() <= 0) {
				return;
			}
			super.onPostExecute(info);
		}
	}
	
	/**
	 * Loads the viewed user's profile: the loading dialog appears before the request,
	 * fetchTargetUserInfo(params[0]) runs in the background, and showInfo binds the result on the
	 * main thread.
	 */
	private class MyInfoDataTask extends AsyncTask<String, Integer, MyInfo> {
        @Override
        protected void onPreExecute() {
        	loadingDialog.show();
            super.onPreExecute();
        }
        
        @Override
        protected MyInfo doInBackground(String... params) {
            return loadInfo(params);
        }
        
        @Override
        protected void onPostExecute(MyInfo result) {
            showInfo(result);
        }

        
        protected MyInfo loadInfo(String... params) {
            return ReqData.fetchTargetUserInfo(params[0]);
        }
        
        /**
         * The dialog is dismissed whatever the result, and a null result leaves the page unbound.
         * A non-zero errorCode shows requestId as a message; for 10003 it is a modal dialog that
         * closes the page when dismissed. Only a success with userInfo present stores the profile
         * and fills the page.
         */
        protected void showInfo(final MyInfo info) {
        	loadingDialog.dismiss();
			if(info != null)
			{
				if(info.errorCode != 0){
					if (info.errorCode == 10003) {
						accessDenied = true;
						final CustomGenericDialog dialog = new CustomGenericDialog(getContext());
						dialog.setCanceledOnTouchOutside(false);
						dialog.setTitleAndMessage("", info.requestId);
						dialog.setConfirmButton(getContext().getString(R.string.ensure), new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								CommunityLayout.instance.hidePopup(SomeOnePage.this);
							}
						});
						dialog.show();
					}else{
						DialogUtils.showTips(SomeOnePage.this.getContext(),info.requestId, 0, 0);
					}
				}else {
					if(info.userInfo != null)
					{
						userInfo = info;
						headerItem.bindInfo(info);

						// The posts count comes from postCount and the circles count from
						// fansCount; badges fill the thumbnails and circleImages the circle items.
						statItem.setTalentCount(String.valueOf((userInfo.postCount)));
						statItem.setCircleCount(String.valueOf((userInfo.fansCount)));
						statItem.setTalentImages(info.badges);
						statItem.setCircleImages(info.circleImages);
						// Tag rows appear only when the viewed user is not you and has at least
						// one interest tag; otherwise the "共同喜欢" title is hidden too.
						if(!userInfo.userInfo.userId.equals(Configure.getUid()) && info.interestTags != null && info.interestTags.size() > 0){
							if (info.interestTags != null && info.interestTags.size() > 0) {
								userTags.addAll(info.interestTags);
							}
							tagAdapter.notifyDataSetChanged();
						}else{
							commonLikeItem.setVisibility(GONE);
						}
						
						// The filter is cleared first because only the "none" and "fans" styles
						// reapply the theme filter; "follow" and "both" show their drawables
						// unfiltered, and any other value keeps the current icon without a filter.
						followIcon.clearColorFilter();
						followState = info.followState;
						if("none".equals(info.followState.followIcon))
						{
							followText.setTextColor(0xff96a8d0);
							if(Utils.getThemeColor()!=0)
							{
								followText.setTextColor(Utils.getThemeColor());
							}
							followIcon.setImageResource(R.drawable.someone_follow_normal);
							Utils.applyThemeFilter(getContext(), followIcon);
						}
						else if("follow".equals(info.followState.followIcon)){
							followText.setTextColor(getResources().getColorStateList(R.color.someone_textcolor_selector2));
							followIcon.setImageResource(R.drawable.someone_myfollow_normal);
						}
						else if("fans".equals(info.followState.followIcon))
						{
							followText.setTextColor(0xff96a8d0);
							if(Utils.getThemeColor()!=0)
							{
								followText.setTextColor(Utils.getThemeColor());
							}
							followIcon.setImageResource(R.drawable.someone_fans_normal);
							Utils.applyThemeFilter(getContext(), followIcon);
						}
						else if("both".equals(info.followState.followIcon))
						{
							followText.setTextColor(getResources().getColorStateList(R.color.someone_textcolor_selector2));
							followIcon.setImageResource(R.drawable.someone_follow_eachother_selector);
						}
						followText.setText(info.followState.fansText);
						// A freshly loaded profile ends any pending follow action.
						actionPending = false;

						// visitCount 1 or 3 shows the greet button, 2 or 4 shows chat, and 0 keeps
						// the initial greet label; helloState keeps the value for
						// applyFollowState.
						if(info.visitCount ==1)
						{
							helloText.setText("打招呼");
							helloIcon.setImageResource(R.drawable.someone_sayholle_icon_selector);
						}
						else if(info.visitCount==2||info.visitCount==4)
						{
							helloText.setText("聊天");
							helloIcon.setImageResource(R.drawable.someone_chat_icon_selector);
						}
						else if(info.visitCount ==3)
						{
							helloText.setText("打招呼");
							helloIcon.setImageResource(R.drawable.someone_sayholle_icon_selector);
						}
						helloState = info.visitCount;
						super.onPostExecute(info);
					}
				}
			}
        	
        }
    }

	/**
	 * Re-queries the follow relation between selfId (params[0]) and userId (params[1]) in the
	 * background, then applies it to the bottom bar.
	 */
	class CheckFollowStateTask extends AsyncTask<String, Integer, PageDataInfo.FollowStateInfo> {
		@Override
		protected PageDataInfo.FollowStateInfo doInBackground(String... params) {
			return loadFollowState(params);
		}
		@Override
		protected void onPostExecute(PageDataInfo.FollowStateInfo result) {
			applyFollowState(result);
		}

		protected PageDataInfo.FollowStateInfo loadFollowState(String... params) {
			return ReqData.fetchFollowState(params[0], params[1]);
		}



		/**
		 * A null result only clears actionPending. Otherwise the update runs 100 ms later through
		 * messageHandler and dereferences userInfo, so it needs a loaded profile. The greet button
		 * is reset to greet unless visitCount is 2 or 4, visitCount is then restored from
		 * helloState, and "both" switches to chat with visitCount 2. The follow label comes from
		 * info.nickName, and userInfo.followState is synced so the block path sees the latest
		 * state.
		 */
		@SuppressWarnings("deprecation")
		protected void applyFollowState(final PageDataInfo.FollowStateInfo info) {
			if(info == null){
				actionPending = false;
				return;
			}
			messageHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					followState = info;
					if(userInfo.visitCount ==2||userInfo.visitCount==4)
					{
					}
					else
					{
						helloText.setText("打招呼");
						helloIcon.setImageResource(R.drawable.someone_sayholle_icon_selector);
					}

					followIcon.clearColorFilter();
					userInfo.visitCount = helloState;
					if("none".equals(info.followIcon))
					{
						followText.setTextColor(0xff96a8d0);
						if(Utils.getThemeColor()!=0)
						{
							followText.setTextColor(Utils.getThemeColor());
						}
						followIcon.setImageResource(R.drawable.someone_follow_normal);
						Utils.applyThemeFilter(getContext(), followIcon);
					}
					else if("follow".equals(info.followIcon)){
						followText.setTextColor(getResources().getColorStateList(R.color.someone_textcolor_selector2));
						followIcon.setImageResource(R.drawable.someone_myfollow_normal);
					}
					else if("fans".equals(info.followIcon))
					{
						followText.setTextColor(0xff96a8d0);
						if(Utils.getThemeColor()!=0)
						{
							followText.setTextColor(Utils.getThemeColor());
						}
						followIcon.setImageResource(R.drawable.someone_fans_normal);
						Utils.applyThemeFilter(getContext(), followIcon);
					}
					else if("both".equals(info.followIcon))
					{
						followText.setTextColor(getResources().getColorStateList(R.color.someone_textcolor_selector2));
						followIcon.setImageResource(R.drawable.someone_follow_eachother_normal);

						helloText.setText("聊天");
						helloIcon.setImageResource(R.drawable.someone_chat_icon_selector);
						userInfo.visitCount =2;
					}
					followText.setText(info.nickName);
					actionPending = false;
					userInfo.followState = followState;
				}
			}, 100);
			super.onPostExecute(info);
		}
	}
}
