/*
 * A row of like, reply, share and "more" buttons sits under a thread or a reply. The constructor
 * builds the views. setData, setThreadType and setBottomMoreListener then supply the state that
 * one shared click listener acts on. Like, unlike and delete requests each run on a new background
 * thread and post their result back through handler, which then updates likeCount, canLike or the
 * list through BottomMoreListener. threadType decides whether sharing and deletion treat the item
 * as a topic (0) or a reply. Share bitmaps are downloaded in the background and released by
 * recycleBitmaps.
 */
package com.velrivex.common.circle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.friendbytag.ShareMorePage;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.share.ShareCore;
import com.velrivex.ctrls.BottomPopuWindow;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.UserPermissionManager;
import com.garnefen.circle.ViewOnClickAction;

import org.json.JSONObject;

public class ThreadBottom extends LinearLayout {

	/**
	 * These public static ints are not final. Any other displayMode leaves the defaults from
	 * initViews: count visible, reply and more hidden, and no left margin on share.
	 */
	public static int MODE_NORMAL = 1;
	public static int MODE_DETAIL = 2;
	/**
	 * The constructor must set this before initDialog, because initDialog leads into initViews,
	 * which reads it to choose visibility and margins.
	 */
	private int displayMode = 0;

	/**
	 * This handler is bound to the looper of the thread that builds the view. The worker threads
	 * in deleteThread, requestLike and requestUnlike post through it so that UI updates happen on
	 * that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * When true, the next tap on the like button sends a like request; when false, it sends an
	 * unlike request. It starts false, so a tap before setData supplies "liked" takes the unlike
	 * path.
	 */
	private boolean canLike = false;
	/**
	 * Only setData and a successful like or unlike response change this value, by exactly one in
	 * the second case.
	 */
	private int likeCount = 0;

	private String threadId = null;
	private boolean canDelete = false;
	private CircleInfo.ReplyListInfo postInfo = null;
	private CircleInfo.CircleTopicInfo topicInfo = null;
	/**
	 * A value of 0 means a topic and 1 means a reply. For sharing, any other value does nothing.
	 * For deletion, any non-zero value is treated as a reply. Only setThreadType writes this
	 * field.
	 */
	private int threadType = 0;

	private ShareCore shareCore;
	/**
	 * These bitmaps are filled asynchronously by loadShareImage and stay null until a download
	 * finishes. While null, the WeChat channels fall back to the circle_share_icon resource.
	 */
	private Bitmap topicShareBitmap = null;
	private Bitmap replyShareBitmap = null;
	private DnImg imageDownloader = new DnImg();
	private IPage sharePage;

	private ProgressDialog progressDialog;

	private LinearLayout zanLayout;
	private TextView zanCountText;
	private ImageView zanIcon;
	private LinearLayout replyLayout;
	private LinearLayout shareLayout;
	private RelativeLayout moreLayout;
	private BottomMoreListener moreListener;
	private View anchorView;
	/**
	 * anchorView is the view the "more" popup is shown against; if it is null, tapping "more" does
	 * nothing beyond hiding the keyboard.
	 */
	ThreadBottom(final Context context, View anchorView, int displayMode){
		super(context);
		this.anchorView = anchorView;
		this.displayMode = displayMode;
		initDialog(context);
	}
	/**
	 * The progress dialog is created before the views and is reused for every delete request.
	 */
	private void initDialog(Context context) {
		
		progressDialog = new ProgressDialog(context);
		progressDialog.setIcon(R.drawable.progressbar_anim_dark);
		progressDialog.setCancelable(true);
		progressDialog.setMessage("");
		initViews(context);
	}
	/**
	 * An outer vertical layout holds one horizontal white row, Utils.getRealPixel(110) high, with
	 * children in this order: like, reply, share and more.
	 */
	private void initViews(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		LayoutParams params = null;
		
		params = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(110));
		params.gravity = Gravity.CENTER_VERTICAL;
		LinearLayout layout = new LinearLayout(context);
		layout.setBackgroundColor(0xFFFFFFFF);
		layout.setPadding(Utils.getRealPixel(8), 0, Utils.getRealPixel(15), 0);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		addView(layout, params);
		
		zanLayout = new LinearLayout(context);
		zanLayout.setOnClickListener(clickListener);
		zanLayout.setOrientation(LinearLayout.HORIZONTAL);
		zanLayout.setGravity(Gravity.CENTER_VERTICAL);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		layout.addView(zanLayout , params);
		
		// These params are used by the like icon in the block below and are then replaced before
		// the count text.
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		
		{
			zanIcon = new ImageView(context);
			zanIcon.setImageResource(R.drawable.opus_zan_dark);
			zanLayout.addView(zanIcon , params);
		}
		
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.leftMargin = Utils.getRealPixel(6);
		
		zanCountText = new TextView(context);
		zanCountText.setTextColor(getResources().getColorStateList(R.color.func_btn_txt_selector));
		zanCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		zanCountText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
		zanLayout.addView(zanCountText , params);
		
		// In detail mode the like count text is hidden, so only the icon shows.
		if(displayMode == MODE_NORMAL) {
			zanCountText.setVisibility(View.VISIBLE);
		} else if(displayMode == MODE_DETAIL) {
			zanCountText.setVisibility(View.GONE);
		}
		
		replyLayout = new LinearLayout(context);
		replyLayout.setOnClickListener(clickListener);
		replyLayout.setOrientation(LinearLayout.HORIZONTAL);
		replyLayout.setVisibility(View.GONE);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		
		// The reply button appears only in detail mode, where it gets the wider margin.
		// setReplayVisiable can still show it in normal mode.
		if(displayMode == MODE_NORMAL) {
			params.leftMargin = Utils.getRealPixel(32);
			replyLayout.setVisibility(View.GONE);
		} else if(displayMode == MODE_DETAIL) {
			params.leftMargin = Utils.getRealPixel(38);
			replyLayout.setVisibility(View.VISIBLE);
		}
		layout.addView(replyLayout , params);
		
		{
			ImageView img = new ImageView(context);
			img.setImageResource(R.drawable.opus_cmtlist_selector);
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL;
			replyLayout.addView(img , params);
		}
		
		shareLayout = new LinearLayout(context);
		shareLayout.setOrientation(LinearLayout.HORIZONTAL);
		shareLayout.setOnClickListener(clickListener);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		if(displayMode == MODE_NORMAL) {
			params.leftMargin = Utils.getRealPixel(32);
		} else if(displayMode == MODE_DETAIL) {
			params.leftMargin = Utils.getRealPixel(38);
		}
	
		layout.addView(shareLayout , params);
		
		{
			ImageView img = new ImageView(context);
			img.setImageResource(R.drawable.opus_share_icon_selector);
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL;
			shareLayout.addView(img , params);
		}
		
		moreLayout = new RelativeLayout(context);
		moreLayout.setOnClickListener(clickListener);
		moreLayout.setVisibility(View.GONE);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A weight of 1 lets the "more" container take all the remaining width, and its icon is
		// aligned to the right edge, so it sits at the end of the row.
		params.weight = 1;
		params.gravity = Gravity.CENTER_VERTICAL;
		layout.addView(moreLayout , params);
		
		{
			ImageView img = new ImageView(context);
			img.setImageResource(R.drawable.func_btn_img_selector2);
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params1.addRule(RelativeLayout.CENTER_VERTICAL);
			moreLayout.addView(img , params1);
		}
		
		if(displayMode == MODE_NORMAL) {
			moreLayout.setVisibility(View.GONE);
		} else if(displayMode == MODE_DETAIL) {
			moreLayout.setVisibility(View.VISIBLE);
		}
	}
	

	/**
	 * This shows the reply button whatever displayMode was.
	 */
	public void setReplayVisiable(){
		replyLayout.setVisibility(View.VISIBLE);
	}
	
	public void setMoreVisiable(){
		moreLayout.setVisibility(View.VISIBLE);
	}
	
	public void setThreadType(int type){
		this.threadType = type;
	}
	
	/**
	 * likeCount is parsed with Integer.valueOf, so non-numeric text throws NumberFormatException.
	 * A count of zero or less shows empty text; for example, "0" shows "". liked "1" sets the
	 * liked icon and canLike false, and any other non-empty value sets canLike true. A null or
	 * empty argument leaves the previous count or like state unchanged.
	 */
	public void setData(final String id , CircleInfo.CircleTopicInfo topicInfo, CircleInfo.ReplyListInfo postInfo,
						String likeCount , String liked , boolean canDelete , String threadType) {
		this.threadId = id;
		this.topicInfo = topicInfo;
		this.postInfo = postInfo;
		if(!TextUtils.isEmpty(likeCount)) {
			this.likeCount = Integer.valueOf(likeCount);
			if(this.likeCount <= 0) {
				zanCountText.setText("");
			} else {
				zanCountText.setText(likeCount);
			}
		}
		if(!TextUtils.isEmpty(liked)) {
			if("1".equals(liked)) {
				zanIcon.setImageResource(R.drawable.zan_anim_22);
				this.canLike = false;
			} else {
				zanIcon.setImageResource(R.drawable.opus_zan_dark);
				this.canLike = true;
			}
		}
		
		this.canDelete = canDelete;
		if(!TextUtils.isEmpty(threadType)) {
			int t = Integer.valueOf(threadType);
		}
	}
	/**
	 * The code casts CommunityLayout.appContext to Activity to hide the keyboard. The popup is
	 * built only when anchorView is non-null and the permission passes. Its first button opens the
	 * report page after a second permission check at tap time. The delete button is added only
	 * when canDelete is set and asks for confirmation before calling deleteThread.
	 */
	private void showMorePopup(final String id) {
		Utils.hideKeyboard((Activity)CommunityLayout.appContext);
		if(anchorView != null){
			if(UserPermissionManager.checkPermission(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_举报内容)) {
				final BottomPopuWindow popup = new BottomPopuWindow(getContext());
				popup.addButton("" , true , new OnClickListener() {

					@Override
					public void onClick(View v) {
						popup.dismiss();
						if(ViewOnClickAction.checkPermission(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_举报内容)) {
							CirclePageModel.openReportPage(id, "thread_complain", getContext());
						}
					}
				});
				if(canDelete) {
					popup.addButton("" , false , new OnClickListener() {

						@Override
						public void onClick(View v) {
							popup.dismiss();
			
							DialogUtils.showManageMemberDialog(getContext(), "" , "确定要删除该帖子吗？" ,  new OnClickListener() {
								@Override
								public void onClick(View v) {
									deleteThread(id);
								}
							});
						}
					});
				}
				popup.show(anchorView);
			}
		}
	}
	/**
	 * The progress dialog is shown on the calling thread. The JSON body and the
	 * ServiceUtils.deleteNote call then run on a new thread, and the handler dismisses the dialog
	 * and hands the result to onDeleteResult. If a put fails, the error is printed and the request
	 * is still sent with the keys added so far.
	 */
	private void deleteThread(final String threadId){
		progressDialog.show();
		new Thread(new Runnable() {
			public void run() {
				JSONObject json = new JSONObject();
				try {
					json.put("thread_id", threadId);
	    			json.put("user_id", Configure.getUid());
					json.put("access_token", Configure.getToken());
				}catch(Exception e) {
					e.printStackTrace();
				}
				final CircleInfo.YONSuccessInfo info = ServiceUtils.deleteNote(json);
				handler.post(new Runnable() {
					public void run() {
						progressDialog.dismiss();
						onDeleteResult(info, threadId);
					}
				});
			}
		}).start();
	}
	/**
	 * A null info is treated as a failed request, and a non-zero code shows the server's msg. On
	 * success with threadType 0, the event tells thread lists to drop the id and the listener
	 * hears onThreadDeleted. Any other threadType calls onItemDeleted with the same id.
	 */
	private void onDeleteResult(CircleInfo.YONSuccessInfo info , String id) {
		if(info != null) {
			if(info.code == 0) {
				DialogUtils.showTips(getContext(),  "" , 0, 1);
				if(this.threadType == 0) {
					// 通知帖子列表移除该帖
					Event.dispatch(EventId.DELETE_NOTE_REFRESH_NOTE_LIST, id);
					if(this.moreListener != null){
						this.moreListener.onThreadDeleted();
					}
				} else {
					// 删除回复 , 通知界面移除对应的item
					if(this.moreListener != null){
						this.moreListener.onItemDeleted(id);
					}
				}
			} else {
				DialogUtils.showTips(getContext(),  info.msg , 0, 0);
			}
		} else {
			DialogUtils.showTips(getContext(),  "" , 0, 0);
		}
	}
	/**
	 * The page that PageLoader builds for 1280113 receives postInfo only when it is non-null, and
	 * is then shown through CommunityLayout.instance.
	 */
	private void openReply() {
		Utils.hideKeyboardContext(CommunityLayout.appContext);
		if(ViewOnClickAction.checkPermission(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点评论)) {
			IPage page = PageLoader.createPage(1280113, getContext());
			if(postInfo != null) {
				page.callMethod("setPostInfo", postInfo);
			}
			CommunityLayout.instance.showPopupAnimated(page , true);
		}
	}
	/**
	 * The branch follows canLike: liking needs the permission check, while unliking does not. The
	 * listener's click callbacks fire at once, before the server replies. canLike flips only when
	 * a successful response arrives, so a second tap before then takes the same branch again.
	 */
	private void toggleZan(final String threadId){
		Utils.hideKeyboardContext(CommunityLayout.appContext);
		if(canLike) {
			if(ViewOnClickAction.checkPermission(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点赞)) {
				requestLike(threadId);
				if(this.moreListener != null){
					this.moreListener.onLikeClick(zanIcon);
				}
			}
		}else {
			requestUnlike(threadId);
			if(this.moreListener != null) {
                this.moreListener.onUnlikeClick(zanIcon);
            }
		}
	}
	/**
	 * The thread id, uid and token are sent to ServiceUtils.likeThread on a worker thread. The
	 * response is handled on the handler's thread by setIncrThreadData.
	 */
	private void requestLike(final String threadId){
		new Thread(new Runnable(){
			@Override
			public void run() {
				JSONObject json = new JSONObject();
				try {
					json.put("thread_id", threadId);
	    			json.put("user_id", Configure.getUid());
					json.put("access_token", Configure.getToken());
				}catch(Exception e) {
					e.printStackTrace();
				}
				final CircleInfo.YONSuccessInfo info = ServiceUtils.likeThread(json);
				handler.post(new Runnable() {
					public void run() {
						setIncrThreadData(info);
					}
				});
			}
		}).start();
	}
	/**
	 * On code 0, canLike becomes false and the count rises by one and is always shown; for
	 * example, 0 becomes "1". Failures show the server msg, or an empty tip when info is null.
	 */
	private void setIncrThreadData(CircleInfo.YONSuccessInfo info) {
		if(info != null) {
			if(info.code == 0) {
				this.canLike = false;
				this.likeCount ++ ;
				zanCountText.setText(""+this.likeCount);
				if (this.moreListener != null) {
					this.moreListener.onLikeSuccess(zanIcon);
				}
			} else {
				DialogUtils.showTips(getContext(),  info.msg , 0, 0);
			}
		} else {
			DialogUtils.showTips(getContext(),  "" , 0, 0);
		}
	}
	
	/**
	 * This mirrors requestLike but calls ServiceUtils.unlikeThread and hands the response to
	 * setDecrThreadData.
	 */
	private void requestUnlike(final String threadId){
		new Thread(new Runnable(){
			@Override
			public void run() {
				JSONObject json = new JSONObject();
				try {
					json.put("thread_id", threadId);
	    			json.put("user_id", Configure.getUid());
					json.put("access_token", Configure.getToken());
				}catch(Exception e) {
					e.printStackTrace();
				}
				final CircleInfo.YONSuccessInfo info = ServiceUtils.unlikeThread(json);
				handler.post(new Runnable() {
					public void run() {
						setDecrThreadData(info);
					}
				});
			}
		}).start();
	}
	
	/**
	 * On success the count falls by one and the text is blanked at zero or below; for example, 1
	 * becomes 0 and shows "". A count that was already 0 becomes -1 and also shows "".
	 */
	private void setDecrThreadData(CircleInfo.YONSuccessInfo info) {
		if(info != null) {
			if(info.code == 0) {
				this.canLike = true;
				this.likeCount -- ;
				if(this.likeCount <= 0) {
					zanCountText.setText("");
				} else {
					zanCountText.setText(""+this.likeCount);
				}
				if(this.moreListener != null) {
					this.moreListener.onUnlikeSuccess();
				}
			} else {
				DialogUtils.showTips(getContext(),  info.msg , 0, 0);
			}
		} else {
			DialogUtils.showTips(getContext(),  "" , 0, 0);
		}
	}
	
	/**
	 * The share entry point dispatches on threadType; values other than 0 and 1 share nothing.
	 */
	private void onShareClick() {
		Utils.hideKeyboardContext(CommunityLayout.appContext);
		switch(this.threadType) {
			case 0:// 发布帖子类型
				shareTopic();
				break;
			case 1:
				shareReply();
				break;
		}
	}
	/**
	 * This holds the path of a temporary JPEG of the default share icon. It is created once on
	 * first share and reused by both share flows as the QQ and Qzone fallback when shareDesc is
	 * empty.
	 */
	String shareThumb="";
	/**
	 * Any previous reply bitmap is released first so that the new download replaces it. shareDesc
	 * is loaded as the thumbnail image with target 3, which stores it in replyShareBitmap. The
	 * page built for 1280187 then receives postInfo.shareInfo and a listener with one callback per
	 * channel. Channels tapped before the download finishes get the resource icon for WeChat, or a
	 * null bitmap for Weibo.
	 */
	private void shareReply() {
		if(ViewOnClickAction.checkPermission(R.integer.好朋友_详情页_点分享)) {
			if(postInfo != null) {
				if(replyShareBitmap != null) {
					replyShareBitmap.recycle();
					replyShareBitmap = null;
				}
				if(shareThumb == null || TextUtils.isEmpty(shareThumb)){
					Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.circle_share_icon);
					shareThumb = Utils.saveShareTempJpg(icon);
				}
				loadShareImage(postInfo.shareInfo.shareDesc, 3);
				 shareCore = ShareCore.getInstance(getContext());
				 shareCore.setShareSource(9);
				sharePage = PageLoader.createPage(1280187, getContext());
				sharePage.callMethod("setInfo", postInfo.shareInfo);
				sharePage.callMethod("ToShareAndBack", new ShareMorePage.ShareToListener() {
					@Override
					public void shareToWeixinFriend() {
						// 点击微信好友分享回调函数
						TongJi.trackEventById(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_微信好友);
						Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.circle_share_icon);
						sendShare(replyShareBitmap != null ?  replyShareBitmap : icon, postInfo.shareInfo.shareImage, postInfo.shareInfo.shareText, postInfo.shareInfo.shareFooter , true);
					}

					@Override
					public void shareToWeibo() {
						// 点击新浪微博分享回调函数
						TongJi.trackEventById(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_微博);
						// Slot 2 of ShareCore's static arrays must be filled before
						// startWeiboShare is called with index 2, which is the slot it receives.
						ShareCore.TOPIC_TITLES[2] = postInfo.shareInfo.shareFooter;
						ShareCore.TOPIC_DESCRIPTIONS[2] = postInfo.shareInfo.shareText;
						ShareCore.TOPIC_TAGLINES[2] =  "#" + postInfo.shareInfo.shareFooter+ "#"	+ postInfo.shareInfo.shareExtra;

						shareCore.startWeiboShare(postInfo.shareInfo.shareImage, "", 2, replyShareBitmap);
					}

					@Override
					public void shareToQzone() {
						// 点击QQ空间分享回调函数
						TongJi.trackEventById(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_qq空间);
						// When shareDesc is non-empty it is passed as the url; otherwise the local
						// thumbnail path is used. A null shareDesc would throw here.
						String url = postInfo.shareInfo.shareDesc.length() > 0 ? postInfo.shareInfo.shareDesc : shareThumb;
						shareCore.shareToQzone(postInfo.shareInfo.shareText, postInfo.shareInfo.shareFooter, url,	postInfo.shareInfo.shareImage);
					}

					@Override
					public void shareToQqFriend() {
						// 点击QQ好友分享回调函数
						TongJi.trackEventById(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_qq好友);
						String url = postInfo.shareInfo.shareDesc.length() > 0 ? postInfo.shareInfo.shareDesc : shareThumb;
						shareCore.shareWebpageToQQ(postInfo.shareInfo.shareText, postInfo.shareInfo.shareFooter,url, postInfo.shareInfo.shareImage);
					}

					@Override
					public void shareToFriendCircle() {
						// 点击微信朋友圈分享回调函数
						TongJi.trackEventById(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_朋友圈);
						Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.circle_share_icon);
						sendShare(replyShareBitmap != null ?  replyShareBitmap : icon, postInfo.shareInfo.shareImage, postInfo.shareInfo.shareText, postInfo.shareInfo.shareFooter,false);
					}
					
					public void onShareToOther() {
					}

					@Override
					public void onDismiss() {
					}
	});
				CommunityLayout.instance.showPopupWith(sharePage, false, false);
			}
		}
	}
	/**
	 * This follows the same flow as shareReply, but uses topicInfo and target 2, which stores into
	 * topicShareBitmap, and passes a copy from buildShareInfo to the page.
	 */
	private void shareTopic() {
		if(ViewOnClickAction.checkPermission(R.integer.好朋友_详情页_点分享)) {
			if(topicInfo != null) {
                if (shareThumb == null || TextUtils.isEmpty(shareThumb)) {
                    Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.circle_share_icon);
                    shareThumb = Utils.saveShareTempJpg(icon);
                }
				loadShareImage(topicInfo.shareInfo.shareDesc,2);
                shareCore = ShareCore.getInstance(getContext());
                shareCore.setShareSource(9);

				sharePage = PageLoader.createPage(1280187, getContext());
				sharePage.callMethod("setInfo", buildShareInfo());
				sharePage.callMethod("ToShareAndBack", new ShareMorePage.ShareToListener() {
					@Override
					public void shareToWeixinFriend() {
						// 点击微信好友分享回调函数
						TongJi.trackEventById(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_微信好友);
						Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.circle_share_icon);
						sendShare(topicShareBitmap != null ? topicShareBitmap : icon,
								topicInfo.shareInfo.shareImage, topicInfo.shareInfo.shareText, topicInfo.shareInfo.shareFooter , true);
					}

					@Override
					public void shareToWeibo() {
						// 点击新浪微博分享回调函数
						TongJi.trackEventById(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_微博);
						if(topicInfo != null) {
							ShareCore.TOPIC_TITLES[2] = topicInfo.shareInfo.shareFooter;
							ShareCore.TOPIC_DESCRIPTIONS[2] = topicInfo.shareInfo.shareText;
							// The topic tagline uses shareTag, while the reply flow builds it from
							// shareFooter.
							ShareCore.TOPIC_TAGLINES[2] = "#" +topicInfo.shareInfo.shareTag+ "#" + topicInfo.shareInfo.shareExtra;
						}
						shareCore.startWeiboShare(topicInfo.shareInfo.shareImage, "", 2, topicShareBitmap);
					}

					@Override
					public void shareToQzone() {
						// 点击QQ空间分享回调函数
						TongJi.trackEventById(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_qq空间);
						String url = topicInfo.shareInfo.shareDesc.length() > 0 ? topicInfo.shareInfo.shareDesc : shareThumb;
						shareCore.shareToQzone(topicInfo.shareInfo.shareText, topicInfo.shareInfo.shareFooter, url, topicInfo.shareInfo.shareImage);
					}

					@Override
					public void shareToQqFriend() {
						// 点击QQ好友分享回调函数
						TongJi.trackEventById(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_qq好友);
						String url = topicInfo.shareInfo.shareDesc.length() > 0 ? topicInfo.shareInfo.shareDesc : shareThumb;
						shareCore.shareWebpageToQQ(topicInfo.shareInfo.shareText, topicInfo.shareInfo.shareFooter, url, topicInfo.shareInfo.shareImage);
					}

					@Override
					public void shareToFriendCircle() {
						// 点击微信朋友圈分享回调函数
						TongJi.trackEventById(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_朋友圈);
						Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.circle_share_icon);
						sendShare(topicShareBitmap != null ? topicShareBitmap : icon,
								topicInfo.shareInfo.shareImage, topicInfo.shareInfo.shareText, topicInfo.shareInfo.shareFooter ,false);
					}
					
					public void onShareToOther() {
					}

					@Override
					public void onDismiss() {
					}
	});
				CommunityLayout.instance.showPopupWith(sharePage,false,false);
			}
		}
	}

	/**
	 * Seven fields are copied from topicInfo.shareInfo into a new ShareInfo2. topicInfo must be
	 * non-null, which shareTopic checks before calling this.
	 */
	private PageDataInfo.ShareInfo2 buildShareInfo() {
		PageDataInfo.ShareInfo2 info = new PageDataInfo.ShareInfo2();
		info.shareTitle = topicInfo.shareInfo.shareTitle;
		info.shareFooter = topicInfo.shareInfo.shareFooter;
		info.shareText = topicInfo.shareInfo.shareText;
		info.shareImage = topicInfo.shareInfo.shareImage;
		info.shareDesc = topicInfo.shareInfo.shareDesc;
		info.shareExtra = topicInfo.shareInfo.shareExtra;
		info.shareTag = topicInfo.shareInfo.shareTag;
		return info;
	}

	/**
	 * An empty or null url skips the download, leaving the current bitmap unchanged. Progress
	 * callbacks are ignored. On load, target 2 stores the result for the topic and any other value
	 * stores it for the reply, whenever the download completes.
	 */
	private void loadShareImage(String url ,final int shareTarget) {
		if(!TextUtils.isEmpty(url)) {
			imageDownloader.load(url, 150, new DnImg.OnDnImgListener() {
				@Override
				public void onProgress(String url, int progress, int total) {

				}

				@Override
				public void onLoaded(String url, String path, Bitmap bmp) {
					if (shareTarget == 2) {
						topicShareBitmap = bmp;
					} else {
						replyShareBitmap = bmp;
					}
				}
			});
		}
	}

	/** 发送分享*/
	private void sendShare(Bitmap bmp , String shareUrl , String desc , String title , boolean isToFriend){
		// A non-null bitmap is reduced with Utils.scaleBitmap(bmp, 150) before the WeChat call,
		// and null is passed through as is. isToFriend is true for the friend callback and false
		// for the moments callback.
		Bitmap thumb = null;
		if(bmp != null){
			thumb = Utils.scaleBitmap(bmp, 150);
		}else{
			thumb = bmp;
		}
		shareCore.shareWebpageToWeiXin(thumb ,shareUrl , desc, title, isToFriend);
	}
	
	/**
	 * The click callbacks fire when the like button is tapped, and the success callbacks fire only
	 * after a code-0 response. The deletion callbacks are chosen by threadType in onDeleteResult.
	 */
	public interface BottomMoreListener {
		void onLikeClick(ImageView view);
		void onLikeSuccess(ImageView view);
		void onUnlikeClick(ImageView view);
		void onUnlikeSuccess();
		void onThreadDeleted();
		void onItemDeleted(String replyId);
	}
	

	/**
	 * The listener is optional; every call site checks it for null.
	 */
	public void setBottomMoreListener(BottomMoreListener listener) {
		this.moreListener = listener;
	}

	/**
	 * Both share bitmaps are released here, and later shares fall back to the icon until a new
	 * download completes. A download still in flight can store a fresh bitmap afterwards.
	 */
	public void recycleBitmaps(){
		if(topicShareBitmap != null){
			topicShareBitmap.recycle();
			topicShareBitmap = null;
		}
		if(replyShareBitmap != null){
			replyShareBitmap.recycle();
			replyShareBitmap = null;
		}
	}
	/**
	 * Instance field initializers run before the constructor body, so this listener already exists
	 * when initViews attaches it. Clicks are matched by view identity against the four containers.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == zanLayout) {
				toggleZan(threadId);
				
			}else if(v == replyLayout) {
				openReply();
			} else if(v == shareLayout) {
				onShareClick();
			} else if(v == moreLayout) {
				showMorePopup(threadId);
			}
		}
	};
}
