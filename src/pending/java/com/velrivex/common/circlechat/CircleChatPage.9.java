package com.velrivex.common.circlechat;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;
import com.velrivex.common.chatpage.FileLoader;
import com.velrivex.common.chatpage.ImageMessageProgressBar;
import com.velrivex.common.chatpage.MemoryCache;
import com.velrivex.common.chatpage.MessageManager;
import com.velrivex.common.chatpage.PullToRefreshListView;
import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.common.friendpage.OnSomethingClickListener;
import com.velrivex.common.gifview.GifLoader;
import com.velrivex.common.gifview.GifResource;
import com.velrivex.common.gifview.GifView;
import com.velrivex.common.linktextview1.ClickSpanBuilder;
import com.velrivex.ctrls.BottomDialogPage;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.ctrls.RecordView;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.taltabex.mqtt.entity.MQTTChatMsg;
import com.taltabex.mqtt.entity.MQTTChatUser;
import com.garnefen.circle.CommunityLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Page that hosts the chat rows. The inner row classes read this page's state directly (avatar,
 * allowSend, isNoMoreHistory, memoryCache, fileLoader, imageProgressMap), so changing those fields
 * changes how every row looks the next time it is bound.
 */
public class CircleChatPage extends BasePage
{
	private ArrayList<MQTTChatMsg> pendingMsgList;
	private DnImg imageLoader = new DnImg();
	/**
	 * Upload progress keyed by message groupId. A row rebound to a message reads this to restore
	 * its progress bar, so an entry should stay until that image is done.
	 */
	private HashMap<String, ImageProgressData> imageProgressMap;
	private MemoryCache memoryCache;
	private FileLoader fileLoader;
	private ArrayList<String> imagePathList;
	private PullToRefreshListView listView;
	private final int chatType;
	private boolean allowSend;
	private boolean isNoMoreHistory;
	private boolean isAtBottom;
	private String avatarUrl;
	private static final int ACTION_DEFAULT = 1;
	private TextView titleView2;
	private boolean recordCancelled;
	private String blockLabel = "拉黑";
	private Bitmap avatar;
	boolean initialized;
	CustomGenericDialog genericDialog;
	private OnSomethingClickListener onSomethingClickListener;
	private RelativeLayout bottomLayout;
	private RelativeLayout bottomBar;
	private RelativeLayout bottomContent;
	private RecordView recordView;
	/**
	 * TypeRightImage only reacts to NORMAL, SEND_FAIL and SENDING. LOAD_FAIL and LOADING leave its
	 * overlay and resend icon exactly as they were.
	 */
	public enum MessageState {
		NORMAL,
		SEND_FAIL,
		LOAD_FAIL,
		SENDING,
		LOADING
	}

	/**
	 * Progress out of total, passed as-is to ImageMessageProgressBar.setProgress.
	 */
	private class ImageProgressData
	{
		int progress;
		int total;
	}

	/**
	 * Name label above a message. A click opens the user zone only after setUserId has been given
	 * a non-null id.
	 */
	private class NameView extends RelativeLayout
	{
		private TextView nameText;
		private String userId;

		public NameView(Context context)
		{
			super(context);

			initView(context);
		}

		private void initView(Context context)
		{
			nameText = new TextView(context);
			nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			nameText.setTextColor(0xff6b6b6b);
			nameText.setSingleLine();

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, 0, Utils.scaleWidthPx(10));
			addView(nameText, layoutParams);

			setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if(userId != null){
						openUserZone(userId);
					}
				}
			});
		}

		public void setUserId(String userId)
		{
			this.userId = userId;
		}

		/**
		 * An empty or null name falls back to userId, so call setUserId first. Otherwise the
		 * previously bound id, or nothing, is shown.
		 */
		public void setName(String name)
		{
			nameText.setText(TextUtils.isEmpty(name) ? userId : name);
		}
	}

	/**
	 * Common contract for every row type, so one binding path can fill any row whatever its
	 * layout.
	 */
	public interface BaseAction extends View.OnClickListener
    {
		void setName(String name);
		void setAvatar(Bitmap bitmap);
		void setUser(GroupChatUser user);
		GroupChatUser getUser();
		void setTimeVisible(boolean visible);
		void setMessage(MQTTChatMsg message);
		void setMessageState(MessageState state);
		MQTTChatMsg getMessage();
    }

	/**
	 * Load callbacks carry the message they belong to. Implementations ignore callbacks whose
	 * groupId differs from the bound message, because a recycled row may already show another
	 * message.
	 */
	public interface ImageAction
	{
		void setImage(MQTTChatMsg message, Bitmap bitmap);
		void updateProgress(MQTTChatMsg message, int progress, int total);
		void hideLoading(MQTTChatMsg message);
	}

	//gif
	private class GifItem extends GifView
	{
		private GifResource currentGifResource;
		/**
		 * -1 means nothing loaded yet, so the first setImageResource always loads. Rebinding the
		 * same id skips the reload.
		 */
		private int gifResId = -1;

		public GifItem(Context context)
		{
			super(context);
		}

		@Override
		public void setImageResource(int resId)
		{
			if(gifResId != resId)
			{
				gifResId = resId;

				// Release the old resource before loading a new one so a recycled row never holds
				// two GIFs.
				if(currentGifResource != null)
				{
					gifLoader.release(currentGifResource);
				}

				// Clear the old frames at once; otherwise the previous GIF keeps playing until the
				// new load finishes.
				setGifResource(null);

				currentGifResource = gifLoader.load(getResources(), resId, 2, new GifLoader.GifLoaderListener()
				{
					@Override
					public void onLoaded(GifResource gifResource)
					{
						// ignore results for a resource this view no longer shows
						if(gifResource != null && gifResource.resId == gifResId)
						{
							setGifResource(gifResource);
						}
					}

					@Override
					public void onLoadFailed(GifResource gifResource)
					{
					}
				});
			}
		}
	}

	/**
	 * Incoming text row. It shows either the text bubble or a GIF, never both.
	 */
	private class TypeLeftText extends RelativeLayout implements BaseAction
    {
		float touchX;
		float touchY;
		private IconView iconView;
		private NameView nameView;
		private TextView contentText;
		private RelativeLayout contentLayout;
		private TimeView timeView;
		private MQTTChatMsg message;
		private GroupChatUser groupUser;
		private GifItem gifItem;

		public TypeLeftText(Context context)
		{
			super(context);

			initView(context);
		}

		private void initView(Context context)
		{
			RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams1.topMargin = Utils.scaleWidthPx(50);
			timeView = new TimeView(context);
			// Ids must be set before getId() is used in the BELOW and RIGHT_OF rules below. Every
			// row reuses the same ids, which is fine because RelativeLayout resolves rules only
			// among siblings.
			timeView.setId(R.id.chatpage_timeview);
			timeView.setVisibility(View.GONE);
			addView(timeView, layoutParams1);

			RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams2.topMargin = Utils.scaleWidthPx(26);
			layoutParams2.addRule(RelativeLayout.BELOW, timeView.getId());
			contentLayout = new RelativeLayout(context);
			contentLayout.setId(R.id.chatpage_content);
			addView(contentLayout, layoutParams2);

			RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(Utils.scaleWidthPx(80), Utils.scaleWidthPx(80));
			layoutParams3.leftMargin = Utils.scaleWidthPx(20);
			iconView = new IconView(context);
			iconView.setId(R.id.chatpage_icon);
			contentLayout.addView(iconView, layoutParams3);

			RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams4.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
			layoutParams4.leftMargin = Utils.scaleWidthPx(30);
			nameView = new NameView(context);
			nameView.setId(R.id.chatpage_nickname);
			contentLayout.addView(nameView, layoutParams4);

			RelativeLayout contentContainer = new RelativeLayout(context);
			contentContainer.setId(R.id.chatpage_contantcontainer);
			RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams5.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams5.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
			layoutParams5.addRule(RelativeLayout.BELOW, nameView.getId());
			layoutParams5.leftMargin = Utils.scaleWidthPx(20);
			contentLayout.addView(contentContainer, layoutParams5);

			gifItem = new GifItem(context);
			gifItem.setVisibility(View.GONE);
			RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams(Utils.scaleDp(250), Utils.scaleDp(250));
			layoutParams6.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams6.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			contentContainer.addView(gifItem, layoutParams6);

			RelativeLayout.LayoutParams layoutParams7 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams7.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams7.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			contentText = new TextView(context);
			contentText.setTextColor(Color.BLACK);
			contentText.setMaxWidth(Utils.scaleDp(470));
			contentText.setGravity(Gravity.CENTER_VERTICAL);
			contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			contentText.setBackgroundResource(R.drawable.chat_l_balloom);
			contentText.setOnClickListener(this);
			contentContainer.addView(contentText, layoutParams7);

			gifItem.setOnLongClickListener(new OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					// Final so the button callback can close this same dialog before acting.
					final BottomDialogPage dialog = new BottomDialogPage(getContext());

					dialog.addCustomBtn("删除", true, new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							dialog.onBack();
							// Reads the message field at click time, so it deletes whatever
							// message the row is bound to when the button is pressed.
							deleteChatMsg(message);
						}
					});

					CommunityLayout.instance.showPopupWith(dialog, false, false);

					return true;
				}
			});

			contentText.setOnLongClickListener(new OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					final BottomDialogPage dialog = new BottomDialogPage(getContext());

					dialog.addCustomBtn("复制", false, new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							dialog.onBack();
							ClipboardManager clipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);

							// Copies the text as currently displayed in the bubble.
							clipboard.setText(contentText.getText());
						}
					});

					dialog.addCustomBtn("删除", true, new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							dialog.onBack();
							deleteChatMsg(message);
						}
					});

					CommunityLayout.instance.showPopupWith(dialog, false, false);

					return true;
				}
			});
		}

		@Override
		public void setName(String name)
		{
			nameView.setName(name);
		}

		@Override
		public void setAvatar(Bitmap bitmap)
		{
			// status 2 messages use a different flag for the badge
			if (message != null && message.status == 2) {
				iconView.setBadgeVisibility(isNoMoreHistory ? View.VISIBLE : View.GONE);
			} else
				iconView.setBadgeVisibility(allowSend ? View.VISIBLE : View.GONE);


			iconView.setAvatar(bitmap);
		}

		@Override
		public void setUser(GroupChatUser user)
		{
			groupUser = user;
		}

		@Override
		public GroupChatUser getUser()
		{
			return groupUser;
		}

		@Override
		public void setTimeVisible(boolean visible)
		{
			timeView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}

		@Override
		public void setMessage(MQTTChatMsg message)
		{
			// Stored even when null so getMessage matches, but on null the views keep showing the
			// previous content.
			this.message = message;

			if(message != null)
			{
				iconView.setUserId(message.extra);

				SmileyParser parser = new SmileyParser(getContext());

				// 0 means the text matches no GIF smiley. For example, plain text gives 0 and goes
				// to the bubble, while a matching smiley code gives a resource id and shows the
				// GIF.
				int resId = parser.getGifResId(message.soundUrl);

				if(resId == 0){
					contentText.setVisibility(View.VISIBLE);
					contentText.setText(message.soundUrl);

					// Runs after setText because it works on the text already in the view.
					ClickSpanBuilder.create().setSmileysEnabled(true).linkify(contentText).setonClickListener(onSomethingClickListener);

					gifItem.setVisibility(View.GONE);
				}else{
					contentText.setVisibility(View.GONE);

					gifItem.setImageResource(resId);

					gifItem.setVisibility(View.VISIBLE);
				}

				// Time is always set. Whether it shows is decided separately by setTimeVisible.
				timeView.setTime(message.receiveTime);
			}
		}

		@Override
		public void setMessageState(MessageState state)
		{
		}

		@Override
		public MQTTChatMsg getMessage()
		{
			return message;
		}

		@Override
		public void onClick(View v)
		{

		}
	}

	/**
	 * Outgoing image row, with a loading mask, a progress bar and a resend icon for failed sends.
	 */
	private class TypeRightImage extends RelativeLayout implements BaseAction, ImageAction
    {
		private IconView iconView;
		private NameView nameView;
		private TimeView timeView;
		private RoundedImageView chatImageView;
		private RoundedImageView loadingMaskView;
		private ImageMessageProgressBar progressBar;
		private ImageView resendIcon;
		private MQTTChatMsg msg;
		private GroupChatUser user;

		public TypeRightImage(Context context)
		{
			super(context);

			initView(context);
		}

		private void initView(Context context)
		{
			RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams1.topMargin = Utils.scaleWidthPx(50);
			timeView = new TimeView(context);
			timeView.setId(R.id.chatpage_timeview);
			timeView.setVisibility(View.GONE);
			addView(timeView, layoutParams1);

			RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams2.topMargin = Utils.scaleWidthPx(26);
			layoutParams2.addRule(RelativeLayout.BELOW, timeView.getId());
			RelativeLayout contentLayout = new RelativeLayout(context);
			addView(contentLayout, layoutParams2);

			RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(Utils.scaleWidthPx(80), Utils.scaleWidthPx(80));
			layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams3.rightMargin = Utils.scaleWidthPx(20);
			iconView = new IconView(context);
			iconView.setId(R.id.chatpage_icon);
			contentLayout.addView(iconView, layoutParams3);

			RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams4.addRule(RelativeLayout.LEFT_OF, iconView.getId());
			layoutParams4.rightMargin = Utils.scaleWidthPx(30);
			nameView = new NameView(context);
			nameView.setId(R.id.chatpage_nickname);
			contentLayout.addView(nameView, layoutParams4);

			RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams5.addRule(RelativeLayout.LEFT_OF, iconView.getId());
			layoutParams5.addRule(RelativeLayout.BELOW, nameView.getId());
			layoutParams5.rightMargin = Utils.scaleWidthPx(20);
			RelativeLayout container = new RelativeLayout(context);
			container.setOnClickListener(this);
			container.setId(R.id.chatpage_chatimagecontent);
			contentLayout.addView(container, layoutParams5);

			RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams(Utils.scaleDp(100), Utils.scaleDp(100));
			layoutParams6.addRule(RelativeLayout.CENTER_VERTICAL);
			chatImageView = new RoundedImageView(context);
			chatImageView.setId(R.id.chatpage_chatimg);
			chatImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Placeholder shown until the real image is in memoryCache.
			chatImageView.setImageBitmap(avatar);
			chatImageView.setCornerRadius(Utils.scaleDp(35));
			chatImageView.setBorderWidth(1.0F);
			chatImageView.setBorderColor(Color.TRANSPARENT);
			chatImageView.setMutateBackground(true);
			container.addView(chatImageView, layoutParams6);

			RelativeLayout.LayoutParams layoutParams7 = new RelativeLayout.LayoutParams(Utils.scaleDp(100), Utils.scaleDp(100));
			layoutParams7.addRule(RelativeLayout.CENTER_VERTICAL);
			loadingMaskView = new RoundedImageView(context);
			loadingMaskView.setCornerRadius(Utils.scaleDp(35));
			loadingMaskView.setBackgroundResource(R.drawable.shape_chatpage_image_loading_mask);
			loadingMaskView.setVisibility(View.GONE);
			container.addView(loadingMaskView, layoutParams7);

			RelativeLayout.LayoutParams layoutParams8 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams8.addRule(RelativeLayout.CENTER_IN_PARENT);
			progressBar = new ImageMessageProgressBar(context);
			progressBar.setVisibility(View.GONE);
			container.addView(progressBar, layoutParams8);

			RelativeLayout.LayoutParams layoutParams9 = new RelativeLayout.LayoutParams(Utils.scaleWidthPx(64), Utils.scaleWidthPx(64));
			// Relies on the container id set above; without it the LEFT_OF rule has nothing to
			// anchor to.
			layoutParams9.addRule(RelativeLayout.LEFT_OF, container.getId());
			layoutParams9.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams9.rightMargin = Utils.scaleWidthPx(10);
			resendIcon = new ImageView(context);
			resendIcon.setBackgroundDrawable(Utils.createStateDrawable(context, R.drawable.resend_icon_failed_default, R.drawable.resend_icon_failed_default));
			resendIcon.setVisibility(View.GONE);
			contentLayout.addView(resendIcon, layoutParams9);

			resendIcon.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					final BottomDialogPage dialog = new BottomDialogPage(getContext());

					dialog.addCustomBtn("重发", false, new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							dialog.onBack();
							deleteMessage(msg);
						}
					});

					dialog.addCustomBtn("删除", true, new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							dialog.onBack();
							deleteChatMsg(msg);
						}
					});

					CommunityLayout.instance.showPopupWith(dialog, false, false);
				}
			});

			chatImageView.setOnLongClickListener(new OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					final BottomDialogPage dialog = new BottomDialogPage(getContext());
					dialog.addCustomBtn("删除", true, new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							dialog.onBack();
							deleteChatMsg(msg);
						}
					});

					CommunityLayout.instance.showPopupWith(dialog, false, false);

					return true;
				}
			});

			chatImageView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(msg != null)
					{
						File file = null;

						// Tapping only restarts a load when a local file exists, the image is not
						// cached and the loader reports this groupId. The browser opens in every
						// case.
						if(!TextUtils.isEmpty(msg.cardName))
						{
							file = new File(msg.cardName);
						}

						if(file != null && file.exists() && memoryCache.getBitmap(msg.groupId) == null)
						{
							if(fileLoader.isLoading(msg.groupId))
							{
								loadImage(true, msg);
							}
						}

						showImageBrowser(msg);
					}
				}
			});
		}

		@Override
		public void setName(String name)
		{
			nameView.setName(name);
		}

		@Override
		public void setAvatar(Bitmap bitmap)
		{
			if (msg != null && msg.status == 2) {
				iconView.setBadgeVisibility(isNoMoreHistory ? View.VISIBLE : View.GONE);
			} else
				iconView.setBadgeVisibility(allowSend ? View.VISIBLE : View.GONE);

			iconView.setAvatar(bitmap);
		}

		@Override
		public void setUser(GroupChatUser user)
		{
			this.user = user;
		}

		@Override
		public GroupChatUser getUser()
		{
			return user;
		}

		@Override
		public void setTimeVisible(boolean visible)
		{
			timeView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}

		@Override
		public void setMessage(MQTTChatMsg message)
		{
			msg = message;

			if(message != null)
			{
				iconView.setUserId(avatarUrl);

				timeView.setTime(message.receiveTime);

				// The overlay is restored only while MessageManager still holds this timestamp and
				// a progress entry exists. Otherwise its visibility is left to setMessageState.
				if(MessageManager.containsMessage(message.timestamp) && imageProgressMap.containsKey(message.groupId))
				{
					loadingMaskView.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.VISIBLE);

					if(imageProgressMap.containsKey(message.groupId)){
						progressBar.setProgress(imageProgressMap.get(message.groupId).progress, imageProgressMap.get(message.groupId).total);
					}
				}

				// Default 100dp square. calcImageSize may replace it with a size derived from
				// poiName; a zero or negative dimension keeps the default.
				int viewWidth = Utils.scaleDp(100);
				int viewHeight = Utils.scaleDp(100);

				String poiName = message.poiName;

				if(!TextUtils.isEmpty(poiName))
				{
					int[] size = new int[2];

					calcImageSize(size, poiName);

					if(size[0] > 0 && size[1] > 0)
					{
						viewWidth = size[0];
						viewHeight = size[1];
					}
				}

				ViewGroup.LayoutParams imgLayoutParams = chatImageView.getLayoutParams();
				imgLayoutParams.width = viewWidth;
				imgLayoutParams.height = viewHeight;

				// The mask gets the same size as the image so the overlay covers it exactly.
				imgLayoutParams = loadingMaskView.getLayoutParams();
				imgLayoutParams.width = viewWidth;
				imgLayoutParams.height = viewHeight;

				// Cache lookups use videoCover as the key, the same key setImage writes. On a miss
				// the placeholder shows and a background load starts.
				Bitmap bitmap = memoryCache.getBitmap(message.videoCover);

				if(bitmap == null){
					//显示默认头像
					chatImageView.setImageBitmap(avatar);
					loadImage(false, msg);
				}else{
					//显示指定头像(已加载的)
					chatImageView.setImageBitmap(bitmap);
				}
			}
		}

		@Override
		public void setMessageState(MessageState state)
		{
			if(state == MessageState.NORMAL){
				loadingMaskView.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				resendIcon.setVisibility(View.GONE);
			}else if(state == MessageState.SEND_FAIL){
				loadingMaskView.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				resendIcon.setVisibility(View.VISIBLE);
			}else if(state == MessageState.SENDING){
				loadingMaskView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				resendIcon.setVisibility(View.GONE);
			}
		}

		@Override
		public MQTTChatMsg getMessage()
		{
			return msg;
		}

		@Override
		public void onClick(View v)
		{
			if(msg != null){
				File file = null;

				if(!TextUtils.isEmpty(msg.cardName)){
					file = new File(msg.cardName);
				}

				if(file != null && file.exists() && memoryCache.getBitmap(msg.videoCover) == null){
					if(fileLoader.isLoading(msg.groupId)) {
						loadImage(true, msg);
					}
				}
				showImageBrowser(msg);
			}
		}

		@Override
		public void setImage(MQTTChatMsg message, Bitmap bitmap)
		{
			// Only the bound message is updated, so a late result for a message this row no longer
			// shows is dropped.
			if(message != null && message.groupId.equals(msg.groupId)){
				memoryCache.putBitmap(msg.videoCover, bitmap);

				// The overlay stays while MessageManager still holds the message; only then does a
				// finished image hide it.
				if(!MessageManager.containsMessage(msg.timestamp)){
					progressBar.setVisibility(View.GONE);
					loadingMaskView.setVisibility(View.GONE);
				}

				// A null result falls back to the placeholder so the old picture of a recycled row
				// does not linger.
				if(bitmap != null) {
					chatImageView.setImageBitmap(bitmap);
				}else{
					chatImageView.setImageBitmap(avatar);
				}
			}
		}

		@Override
		public void updateProgress(MQTTChatMsg message, int progress,
								   int total)
		{
			// Any progress update for the bound message forces the overlay visible, even if
			// setMessageState hid it earlier.
			if(message != null && message.groupId.equals(msg.groupId))
			{
				loadingMaskView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(progress, total);
			}
		}

		@Override
		public void hideLoading(MQTTChatMsg message)
		{
			if(message != null && message.groupId.equals(msg.groupId))
			{
				loadingMaskView.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Pairs a chat user with a selection flag that starts unchecked.
	 */
	private class GroupChatUser
	{
		boolean checked = false;
		MQTTChatUser user;
	}
}
