/*
 * Shows the replies to a circle post as list rows and lets the user like or unlike each reply.
 * getView reuses or builds a ReplayCircleNoteItem, rebinds its like, click and long-click
 * listeners, then calls setData with the reply at that position. A tap on a row's like area starts
 * a worker thread that calls the like or unlike service. The result comes back through the row's
 * Handler, which updates the icon and count, and a callback posted after it adjusts likeCount and
 * likeState in the shared reply list so later binds agree. Avatars load through the adapter's
 * image loader, which recycleImages releases.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.friendpage.OnZanClickListener;
import com.velrivex.common.serverapi.PageDataInfo.ResultMessage;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;

import java.util.List;

import org.json.JSONObject;

public class ReplayCircleNoteAdapter extends BaseAdapter {

	/**
	 * Each adapter owns its loader, so recycleImages acts only on this adapter's loader.
	 */
	private ListViewImgLoader imageLoader;
	private Context context;
	/**
	 * Held by reference, not copied. getView reads it by position, and both onZanChanged and
	 * setData write likeCount and likeState back into its entries.
	 */
	private List<CircleInfo.ReplayNoteInfo> replies;
	private ReplayCircleNoteAdapter.OnReplyDelListener replyDelListener;

	public ReplayCircleNoteAdapter(Context context,
			List<CircleInfo.ReplayNoteInfo> replies) {
		super();
		this.context = context;
		this.replies = replies;
		imageLoader = new ListViewImgLoader();
		// The cache limit is 1024 * 1024 = 1048576 in the loader's own units, and at most 6 loads
		// run at once.
		imageLoader.setMaxCacheSize(1024 * 1024);
		imageLoader.setMaxLoadCount(6);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// The row count follows the list's current size, so entries the caller adds or removes
		// show up on the next layout pass.
		return replies.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		// Callers get null rather than the reply; the row handlers read replies directly by
		// position instead.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row is only cast, never rebuilt, so everything it shows must be reset by
		// setData below.
		if (convertView == null) {
			convertView = new ReplayCircleNoteItem(context);
		}
		final ReplayCircleNoteItem item = (ReplayCircleNoteItem) convertView;
		
		// Set again on every bind, so a recycled row reports to this adapter's list. The like
		// worker calls this listener without a null check.
		item.setOnZanClickListener(new OnZanClickListener() {
			
			@Override
			public void onZanChanged(Object obj, int state) {
				// This callback is posted to the UI thread by the worker started in
				// bindListeners. It changes the shared list, so the next bind of this row
				// shows the updated count. It adds or subtracts 1 from the stored likeCount and
				// sets likeState to match.
				CircleInfo.ReplayNoteInfo replayNoteInfo = (CircleInfo.ReplayNoteInfo)obj;
				// The loop does not stop at the first match, so every entry equal to the changed
				// reply is adjusted. Example: likeCount "null" becomes "0", then state 1 turns it
				// into "1" with likeState 1.
				int i=0;
				for (; i < replies.size(); i++) {
					if (replies.get(i).equals(replayNoteInfo)) {
						if ("null".equals(replies.get(i).likeCount)) {
							replies.get(i).likeCount = "0";
						}
						if(state ==1 ){
							replies.get(i).likeCount = String.valueOf(Integer.parseInt(replies.get(i).likeCount) + 1);
							
							replies.get(i).likeState = 1;
							}else if(state == 0 ){
								replies.get(i).likeCount = String.valueOf(Integer.parseInt(replies.get(i).likeCount) - 1);
								
								replies.get(i).likeState = 0;
							}
					}
				}
			}
		});

		// Taps on the name and time column reach the content listener without the long-press check
		// used below.
		item.textColumn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (contentClickListener != null) {
					contentClickListener.onContentClick(item, replies.get(position));

				}
			}
		});

		item.contentText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A long press sets the flag first, so the click that follows it is swallowed here
				// and the flag is reset for the next tap.
				if (!longPressed) {
					if (contentClickListener != null) {
						contentClickListener.onContentClick(item,
								replies.get(position));
					}
				}
				longPressed = false;
			}
		});

		item.contentText.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				longPressed = true;
				if (contentLongClickListener != null) {
					contentLongClickListener.onContentLongClick(item, replies.get(position));
				}
				// Returning false lets the following click through, which skips the callback and
				// clears the flag.
				return false;
			}
		});

		// Binding runs after the listeners are in place, so the row's data and handlers always
		// refer to the same position.
		item.setData(replies.get(position));

		return convertView;
	}
	/**
	 * One flag for the adapter, not one per row, so a long press on any row suppresses the next
	 * content click on whichever row gets it.
	 */
	private boolean longPressed = false;

	/**
	 * Does nothing for a null row; otherwise the colour change is queued on the row's handler (see
	 * setHighlighted).
	 */
	public void highlightItem(ReplayCircleNoteItem item, boolean highlight) {
		if (item != null) {
			item.setHighlighted(highlight);
		}
	}

	/**
	 * Only stored here; the shown code does not call this listener.
	 */
	public void setOnReplyDelListener(OnReplyDelListener l) {
		this.replyDelListener = l;
	}
	
	public static interface OnReplyDelListener {
		public void onReplyDelete(CircleInfo.ReplayNoteInfo replayNoteInfo);
	}
	
	private OnContentLongClickListener contentLongClickListener;
	
	/**
	 * Receives the row view together with the reply that was long-pressed on its content text.
	 */
	public static interface OnContentLongClickListener {
		public void onContentLongClick(View animView, CircleInfo.ReplayNoteInfo replayNoteInfo);
	}
	
	public void setOnContentLongClickListener(OnContentLongClickListener l) {
		this.contentLongClickListener = l;
	}
	
	private OnContentClickListener contentClickListener;
	
	/**
	 * Receives the row view and its reply when the content text or the name column is tapped.
	 */
	public static interface OnContentClickListener {
		public void onContentClick(View animView, CircleInfo.ReplayNoteInfo replayNoteInfo);
	}
	
	public void setOnContentClickListener(OnContentClickListener l) {
		this.contentClickListener = l;
	}

	/**
	 * Releases the images of this adapter's loader; rows bound afterwards reload their avatars.
	 */
	public void recycleImages() {
		imageLoader.recycle();
	}

	/**
	 * Inner rather than static, so each row uses the enclosing adapter's image loader for its
	 * avatar.
	 */
	public class ReplayCircleNoteItem extends LinearLayout {
		private OnZanClickListener zanClickListener;
		public void setOnZanClickListener(OnZanClickListener zanClickListener) {
			this.zanClickListener = zanClickListener;
		}
	
		public LinearLayout content, textColumn , likeColumn;
		private LinearLayout headerRow, nameRow, timeRow;

		private ImageView avatar, likeIcon, masterIcon;

		public TextView contentText , likeCount;

		private TextView nameText, timeText, replyToName;
		private TextView replyLabel;
		private static final int WRAP_CONTENT = LayoutParams.WRAP_CONTENT,
				MATCH_PARENT = LayoutParams.MATCH_PARENT;
		/**
		 * The reply this row currently shows. It is replaced on each setData and compared by
		 * identity in the handler to drop results meant for an earlier reply.
		 */
		private CircleInfo.ReplayNoteInfo noteInfo;
		/**
		 * Created with the no-argument constructor, so it runs on the looper of the thread that
		 * builds the row, which is the thread calling getView.
		 */
		private Handler uiHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// Identity, not equals: if the row was rebound to another reply while the request
				// ran, the icon and count are left alone, while the posted callback still updates
				// the list.
				if(msg.what == 10 && msg.obj == noteInfo){
					// 点赞成功的处理方法
					canLike = false;
					// Example: a count of 3 becomes 4 and canLike goes false, so the next tap
					// sends an unlike.
					likeNum ++ ;
					likeCount.setText(likeNum + "");
					Utils.applyThemeFilter(getContext(), likeIcon);
					likeIcon.setImageResource(R.drawable.comment_like_icon_right);
					likeCount.setVisibility(View.VISIBLE);
				}else if(msg.what == 11 && msg.obj == noteInfo){
					// 取消点赞成功的处理方法
					canLike = true;
					likeNum -- ;
					// A count of zero shows a single space rather than "0", matching what setData
					// shows for "0".
					if(likeNum == 0 ){
						likeCount.setText(" ");
					}else{
						likeCount.setText(likeNum + "");
					}
					
					likeIcon.clearColorFilter();
					likeIcon.setImageResource(R.drawable.comment_like_icon_normal);
					likeCount.setVisibility(View.VISIBLE);
				}else if(msg.what == 15){
				}else if(msg.what == 16){
					// 请求没有得到数据的情况的表现形式
					likeCount.setVisibility(View.VISIBLE);
					DialogUtils.showTips(getContext(), "失败", 0, 0);
				}else if(msg.what == 17){
					// 回复项背景加深表现
					contentText.setBackgroundColor(0xffe5e5e5);
				}else if(msg.what == 18){
					// 回复项背景恢复
					contentText.setBackgroundColor(-1);
				}else if(msg.what == 19){
					// 网络错误
					DialogUtils.showTips(getContext(), "网络错误", 0, 0);
				}
			}
			
		};
		/**
		 * Chooses between like and unlike on the next tap; setData sets it from likeState and the
		 * handler flips it after a successful request.
		 */
		private boolean canLike = true;
		/**
		 * Written from both the worker and the UI thread.
		 */
		private boolean requesting = false;
		/**
		 * Numeric copy of the bound reply's likeCount, kept so the handler can step it by one
		 * without parsing text again.
		 */
		private int likeNum = 0;

		public ReplayCircleNoteItem(Context context) {
			super(context);
			buildLayout(context);
		}

		public ReplayCircleNoteItem(Context context, AttributeSet attrs) {
			super(context, attrs);
			buildLayout(context);
		}

		public ReplayCircleNoteItem(Context context, AttributeSet attrs,
				int defStyle) {
			super(context, attrs, defStyle);
			buildLayout(context);
		}

		/**
		 * Builds the row in code: a vertical content holding headerRow and contentText. headerRow
		 * holds, left to right, the avatar frame with masterIcon pinned bottom-right, the weighted
		 * text column with name and time rows, and the like column.
		 */
		private void buildLayout(final Context context) {
			LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(
					MATCH_PARENT, WRAP_CONTENT);
			content = new LinearLayout(context);
			content.setOrientation(LinearLayout.VERTICAL);
			content.setLayoutParams(contentLp);

			/************************** headerRow ********************************/
			headerRow = new LinearLayout(context);
			LinearLayout.LayoutParams headerRowLp = new LinearLayout.LayoutParams(
					MATCH_PARENT, WRAP_CONTENT);
			headerRowLp.topMargin = Utils.scaleWidthPx(20);
			headerRowLp.leftMargin = Utils.scaleWidthPx(20);
			headerRow.setOrientation(LinearLayout.HORIZONTAL);
			headerRow.setLayoutParams(headerRowLp);
			/************************** /headerRow ********************************/

			/************************** header_avatar ********************************/
			LinearLayout.LayoutParams avatarContainerLp = new LinearLayout.LayoutParams(
					Utils.scaleWidthPx(78), Utils.scaleWidthPx(78));
			avatarContainerLp.leftMargin = Utils.scaleWidthPx(10);
			avatarContainerLp.rightMargin = Utils.scaleWidthPx(16);
			FrameLayout avatarContainer = new FrameLayout(context);
			headerRow.addView(avatarContainer, avatarContainerLp);

			FrameLayout.LayoutParams avatarLp = new FrameLayout.LayoutParams(
					Utils.scaleWidthPx(76), Utils.scaleWidthPx(76));
			avatar = new ImageView(context);
			avatar.setImageResource(R.drawable.ic_launcher);
			avatar.setFocusable(false);
			avatarContainer.addView(avatar, avatarLp);

			FrameLayout.LayoutParams masterIconLp = new FrameLayout.LayoutParams(
					WRAP_CONTENT, WRAP_CONTENT);
			masterIconLp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			masterIcon = new ImageView(context);
			masterIcon.setImageResource(R.drawable.master_round_icon);
			avatarContainer.addView(masterIcon, masterIconLp);

			/************************** /header_avatar ********************************/

			/************************** textColumn ********************************/
			LinearLayout.LayoutParams textColLp = new LinearLayout.LayoutParams(
					0, WRAP_CONTENT);
			// Width 0 with weight 1 gives the text column all width the avatar and like column
			// leave, which keeps the like column at the right edge.
			textColLp.weight = 1.0f;
			textColumn = new LinearLayout(context);
			textColumn.setOrientation(LinearLayout.VERTICAL);
			textColumn.setLayoutParams(textColLp);

			/************************** nameRow ********************************/
			nameRow = new LinearLayout(context);
			LinearLayout.LayoutParams nameRowLp = new LinearLayout.LayoutParams(
					WRAP_CONTENT, 0);
			// Height 0 with weight 1 on both nameRow and timeRow lets them share the text column's
			// height equally.
			nameRowLp.weight = 1;
			nameRow.setOrientation(LinearLayout.HORIZONTAL);
			nameRow.setLayoutParams(nameRowLp);

			/*************************** nameText ********************************/
			nameText = new TextView(context);
			LinearLayout.LayoutParams nameLp = new LinearLayout.LayoutParams(
					WRAP_CONTENT, WRAP_CONTENT);
			nameText.setText("");
			nameLp.rightMargin = Utils.scaleWidthPx(12);
			nameText.setTextColor(0xff333333);
			nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources()
					.getDimension(R.dimen.name_size));
			nameText.getPaint().setFakeBoldText(true);
			nameRow.addView(nameText, nameLp);
			/*************************** /nameText ********************************/

			/*************************** replyLabel ********************************/
			replyLabel = new TextView(context);
			LinearLayout.LayoutParams replyLabelLp = new LinearLayout.LayoutParams(
					WRAP_CONTENT, WRAP_CONTENT);
			replyLabelLp.rightMargin = Utils.scaleWidthPx(12);
			replyLabel.setText("回复");
			replyLabel.setTextColor(0xff808080);
			replyLabel.setVisibility(View.GONE);
			// 45 / 3f is 15 dip.
			replyLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 45 / 3f);
			nameRow.addView(replyLabel, replyLabelLp);
			/*************************** /replyLabel ********************************/

			/*************************** replyToName ********************************/
			replyToName = new TextView(context);
			LinearLayout.LayoutParams rtNameLp = new LinearLayout.LayoutParams(
					WRAP_CONTENT, WRAP_CONTENT);

			replyToName.setText("");
			replyToName.setTextColor(0xff333333);
			replyToName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources()
					.getDimension(R.dimen.name_size));
			nameText.setSingleLine();
			nameText.setEllipsize(TruncateAt.END);
			replyToName.getPaint().setFakeBoldText(true);
			replyToName.setVisibility(View.GONE);
			replyToName.setSingleLine();
			replyToName.setEllipsize(TruncateAt.END);
			nameRow.addView(replyToName, rtNameLp);
			/*************************** /replyToName ********************************/
			textColumn.addView(nameRow);
			/************************** /nameRow ********************************/

			/************************** timeRow ********************************/
			timeRow = new LinearLayout(context);
			LinearLayout.LayoutParams timeRowLp = new LinearLayout.LayoutParams(
					WRAP_CONTENT, 0);
			timeRowLp.weight = 1;
			timeRow.setOrientation(LinearLayout.HORIZONTAL);
			timeRow.setLayoutParams(timeRowLp);

			timeText = new TextView(context);
			LinearLayout.LayoutParams timeLp = new LinearLayout.LayoutParams(
					WRAP_CONTENT, WRAP_CONTENT);
			// The one-argument setTextSize reads the value in scaled pixels, unlike the other
			// texts here, which pass an explicit dip unit.
			timeText.setTextSize(getResources().getDimension(
					R.dimen.time_size));
			timeText.setText("");
			timeText.setTextColor(0xffbbbbbb);
			timeRow.addView(timeText, timeLp);
			textColumn.addView(timeRow);
			/************************** /timeRow ********************************/

			headerRow.addView(textColumn);
			/************************** /textColumn ********************************/

			/************************** likeColumn ********************************/
			
			likeColumn =new LinearLayout(context);
			// Full header height and no orientation set, so icon and count sit side by side in the
			// default horizontal layout and the whole column is the tap target.
			LinearLayout.LayoutParams likeLinearLayoutLp = new LinearLayout.LayoutParams(WRAP_CONTENT,MATCH_PARENT);
			
			likeLinearLayoutLp.rightMargin = Utils.scaleWidthPx(30);
			likeColumn.setLayoutParams(likeLinearLayoutLp);
			
			likeIcon  = new ImageView(context);
			LinearLayout.LayoutParams likeIconLp = new LinearLayout.LayoutParams(
					WRAP_CONTENT, WRAP_CONTENT);
			likeIconLp.gravity =  Gravity.RIGHT;
			// Padding on the left, top and bottom enlarges the touch area around the icon without
			// moving its image.
			likeIcon.setPadding(Utils.scaleDp(26), Utils.scaleDp(13), 0, Utils.scaleDp(13));
			likeColumn.addView(likeIcon, likeIconLp);
			
			likeCount = new TextView(context);
			LinearLayout.LayoutParams likeCountLp = new LinearLayout.LayoutParams(
					WRAP_CONTENT, WRAP_CONTENT);
			
			likeCount.setText("赞");
			likeCount.setFocusable(false);
			likeCountLp.gravity = Gravity.CENTER;
			likeCount.setTextColor(0xff666666);
			likeCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			likeColumn.addView(likeCount, likeCountLp);
			
			
			headerRow.addView(likeColumn);
		     
			 
			/************************** /likeColumn ********************************/
			content.addView(headerRow);
			/************************** /headerRow ********************************/

			/************************** contentText ********************************/
			
			contentText = new TextView(context);
			LinearLayout.LayoutParams contentTextLp = new LinearLayout.LayoutParams(
					MATCH_PARENT, WRAP_CONTENT);
			// The 120 left margin roughly lines the reply text up under the name: the header's 20
			// margin, the avatar's 10 + 78 + 16 make 124 scaled pixels.
			contentTextLp.leftMargin = Utils.scaleWidthPx(120);
			contentTextLp.topMargin = Utils.scaleWidthPx(9);
			contentTextLp.rightMargin = Utils.scaleWidthPx(25);
			contentTextLp.bottomMargin = Utils.scaleWidthPx(40);

			contentText.setGravity(Gravity.START);
			contentText.setTextColor(0xff4c4c4c);
			contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			// Adds a fixed 15 scaled pixels between lines, with a multiplier of 1.
			contentText.setLineSpacing(Utils.scaleWidthPx(15), 1);
			content.addView(contentText, contentTextLp);

			/************************** /contentText ********************************/
			addView(content);

			
			// Called last because the listeners are attached to likeColumn and avatar, which exist
			// only once the layout is built.
			bindListeners(context);
		}

		private void bindListeners(final Context context) {
			likeColumn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				
					// Ignores taps while a request is in flight or before any reply has been
					// bound.
					if (requesting||noteInfo==null) {
						return;
					}
					if (!Configure.isLoggedIn()) {
						// Without a login no request is made and requesting stays false.
						CommunityLayout.instance.showLoginRequired(getContext(),null);
					} else {
						// The flag is raised on the UI thread before the worker starts, so further
						// taps are ignored until the request finishes. Failure paths clear it before
						// posting to the handler; success paths clear it on the UI thread afterwards.
						requesting = true;
						// The reply is captured now, so the worker and its messages refer to it
						// even if the row is rebound before the service answers.
						final CircleInfo.ReplayNoteInfo info = noteInfo;
						new Thread(new Runnable() {
							@Override
							public void run() {
								// canLike is read on the worker, after the tap; the choice between
								// like and unlike is made here.
								if (canLike) {
									//点赞逻辑
									ResultMessage resultMessage = likeReply(info.postId);
									// Null comes from likeReply when building the request or the
									// call throws, or when the service itself returns null.
									if (resultMessage == null ) {
										requesting = false;
										uiHandler.sendEmptyMessage(19);
									} else {
										if (resultMessage.errorCode == 0) {
											// The UI message is queued before the list callback is
											// posted, and the handler runs them in that order, so
											// the row updates before the list and requesting is
											// cleared last.
											uiHandler.obtainMessage(10, info).sendToTarget();
											// zanClickListener must already be set, and getView
											// always sets it before binding. The list is updated
											// on the UI thread after the UI message is handled.
											uiHandler.post(new Runnable() {
												@Override
												public void run() {
													zanClickListener.onZanChanged(info , 1);
													requesting = false;
												}
											});
											
										} else {
											requesting = false;
											uiHandler.sendEmptyMessage(16);
										}
								
									}
								} else {
									//取消点赞逻辑
									ResultMessage resultMessage = unlikeReply(info.postId);
									if (resultMessage == null ) {
										requesting = false;
										uiHandler.sendEmptyMessage(19);
									} else {
										if (resultMessage.errorCode == 0) {
											uiHandler.obtainMessage(11, info).sendToTarget();
											uiHandler.post(new Runnable() {
												@Override
												public void run() {
													zanClickListener.onZanChanged(info , 0);
													requesting = false;
												}
											});

										} else {
											requesting = false;
											uiHandler.sendEmptyMessage(16);
										}
								
									}
								}
							}
						}).start();
					}

				}
			});

		
			
			avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The page is opened first and given the user id afterwards; with no bound
					// reply it opens without data.
					IPage page = PageLoader.createPage(1280175, getContext());
					CommunityLayout.instance.openPage(page , 1);
					if(noteInfo!=null){
						
						page.callMethod("setData", noteInfo.userId);
					}
				}
			});

		}
		
		/**
		 * Resets every part of a possibly recycled row from the reply, and also writes "0" back
		 * into a reply whose likeCount is the text "null".
		 */
		private void setData(final CircleInfo.ReplayNoteInfo replayNoteInfo) {
			if (replayNoteInfo != null) {
				noteInfo = replayNoteInfo;
				// Only likeState 1 and 0 are handled; any other value keeps the icon and canLike
				// left by the previous reply bound to this row.
				if(replayNoteInfo.likeState ==  1){
					// 请求成功后，点赞按钮显示的图片
					canLike = false;
					likeIcon.setImageResource(R.drawable.comment_like_icon_right);
					Utils.applyThemeFilter(context, likeIcon);
				}else if (replayNoteInfo.likeState ==  0){
					likeIcon.clearColorFilter();
					// 请求成功后，点赞按钮显示的图片
					canLike = true;
					likeIcon.clearColorFilter();
					likeIcon.setImageResource(R.drawable.comment_like_icon_normal);
				}
				
				if (replayNoteInfo.replyTo!=null) {
					replyLabel.setVisibility(View.VISIBLE);
					replyToName.setVisibility(View.VISIBLE);
					replyToName.setText(replayNoteInfo.replyTo.nickname);
					// Limits the name to 8 ems so the reply label and target name still fit on the
					// row; the limit is applied only in this branch.
					nameText.setMaxEms(8);
				}else{
					replyLabel.setVisibility(View.GONE);
					replyToName.setVisibility(View.GONE);
				}

				// Empty nickname or time values clear the text left from the previous row.
				if (!TextUtils.isEmpty(replayNoteInfo.nickname))
					nameText.setText(replayNoteInfo.nickname);
				else
					nameText.setText("");
				if (!TextUtils.isEmpty(replayNoteInfo.time))
					timeText.setText(replayNoteInfo.time);
				else
					timeText.setText("");
				if("null".equals(replayNoteInfo.likeCount)){
					// 点赞数为"null"的情况
					replayNoteInfo.likeCount = "0";
				}
				// Expects a decimal string once "null" has been replaced; the same text drives
				// both likeNum and the label below.
				likeNum = Integer.parseInt(replayNoteInfo.likeCount);
		//得到点赞的数量		
		if(!"0".equals(replayNoteInfo.likeCount)){
				// Non-zero counts are shown as stored; "0" is shown as a single space so the label
				// keeps its height.
				likeCount.setText(""+replayNoteInfo.likeCount );
				}else if("0".equals(replayNoteInfo.likeCount)){
					likeCount.setText(" " );
				}
				
			// INVISIBLE rather than GONE keeps the badge's space in the avatar frame; other flag
			// values leave the previous visibility.
			if (replayNoteInfo.masterFlag == 0) {
				masterIcon.setVisibility(View.INVISIBLE);
			} else if (replayNoteInfo.masterFlag == 1) {
				masterIcon.setVisibility(View.VISIBLE);
			}
				
				
				// A parser is created on every bind; the argument 32 is passed through as given.
				SmileyParser parser = new SmileyParser(context);
				contentText.setText(parser.parse(replayNoteInfo.content, 32));

				// The avatar reloads only when the URL differs from the last one bound here.
				// Example: rebinding a row from URL a to a keeps the current bitmap, while a to b
				// clears it and loads b.
				if (!TextUtils.isEmpty(avatarUrl)) {
					if (!avatarUrl.equals(replayNoteInfo.userIcon)) {
						loadAvatar(avatar, replayNoteInfo.userIcon);
					}
				} else {
					loadAvatar(avatar, replayNoteInfo.userIcon);
				}

				avatarUrl = replayNoteInfo.userIcon;

			}
		}

		/**
		 * URL of the last avatar requested for this row, compared in setData to skip reloading the
		 * same image.
		 */
		private String avatarUrl;
		
		
		/**
		 * The avatar parameter and the field are the same view here, so clearing the field also
		 * clears the view the callback fills.
		 */
		private void loadAvatar(final ImageView avatar, final String url) {
			if (!TextUtils.isEmpty(url)) {
				// Cleared first so a recycled row shows the placeholder background instead of the
				// previous user's face while loading.
				this.avatar.setImageBitmap(null);
				this.avatar.setBackgroundResource(R.drawable.notice_user_img_bg);
				// The loader is keyed by the view's hash code, and images are requested at 150
				// scaled pixels.
				imageLoader.loadImage(avatar.hashCode(), url , Utils.scaleWidthPx(150), new DnImg.OnDnImgListener() {
					
					@Override
					public void onProgress(String url, int progress, int total) {
						
					}
					
					@Override
					public void onLoaded(String rawUrl, String localPath, Bitmap b) {
						// Drops a result whose URL differs from the one asked for, and turns the
						// bitmap into a circle before showing it.
						if (b != null && rawUrl.equals(url)) {
							b = BitmapUtil.toCircle(b); 
							avatar.setImageBitmap(b);
						}
					}
				});
			} else {
				this.avatar.setImageBitmap(null);
				this.avatar.setBackgroundResource(R.drawable.notice_user_img_bg);
			}
		}
		/**
		 * The colour change goes through the row's handler, so it takes effect on that thread's
		 * next pass rather than at once.
		 */
		public void setHighlighted(boolean highlight) {
			if (highlight) {
				uiHandler.sendEmptyMessage(17);
			} else {
				uiHandler.sendEmptyMessage(18);
			}
		
		}
		/**
		 * Runs on the worker thread; any exception leads to null, which the caller reports as a
		 * network error.
		 */
		public ResultMessage likeReply(String id){
			ResultMessage resultMessage = null;
			JSONObject tmpJsonObject = new JSONObject();
			try {
				
				tmpJsonObject.put("post_id", id);
				Log.i("lgh" , " u:" + Configure.getUid() + " " + id);
				// Sends the reply's post id under the key post_id; an errorCode of 0 in the result
				// counts as success.
				resultMessage = ServiceUtils.incrPostLike(tmpJsonObject);
			
				} catch (Exception e) {
				e.printStackTrace();
			}
				
			return resultMessage;
		}
		
		/**
		 * Mirror of likeReply using the decrement service, with the same post_id body and the same
		 * null result on any exception.
		 */
		public ResultMessage unlikeReply(String id){
			ResultMessage resultMessage = null;
			JSONObject tmpJsonObject = new JSONObject();
			
			try {
				tmpJsonObject.put("post_id", id);
			
				
				resultMessage = ServiceUtils.decrPostLike(tmpJsonObject);
			
				} catch (Exception e) {
				e.printStackTrace();
			}
				
			return resultMessage;
		}

	}
}
