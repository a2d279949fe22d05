package com.velrivex.common.circlechat;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;
import com.velrivex.common.chatpage.FileLoader;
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
import com.velrivex.framework.BasePage;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.taltabex.mqtt.MQTTChat;
import com.taltabex.mqtt.entity.MQTTChatMsg;
import com.taltabex.mqtt.entity.MQTTChatUser;
import com.garnefen.circle.CommunityLayout;
import com.yueus.audio.SpeexPlayer;
import java.util.HashMap;

public class CircleChatPage extends BasePage
{
	private static final String TAG = "CircleChatPage";
	
	private final int chatType;
	private HashMap<String, GroupChatUser> groupUsers;
	
	private TextView titleView2;
	private PullToRefreshListView listView;
	private ChatAdapter adapter;
	private RecordView recordView;
	private RelativeLayout bottomBar;
	private RelativeLayout bottomLayout2;
	
	CustomGenericDialog dialog;

	boolean active;
	
	private boolean started = false;
	private boolean hasMore2;
	private String blockLabel = "拉黑";
	private FileLoader fileLoader;
	private String currentPath;
	private SpeexPlayer speexPlayer;
	private String avatarUrl;
	private DnImg imageLoader = new DnImg();
	private ListViewImgLoader listImgLoader = new ListViewImgLoader();
	private OnSomethingClickListener clickListener3;
	private boolean isAtBottom;
	private boolean isLoadingMore;
	private boolean allowSend;
	private boolean isNoMoreHistory;
	
	/**
	 * Wraps a chat user with a selection flag that starts unchecked.
	 */
	private class GroupChatUser
	{
		MQTTChatUser user;
		
		boolean checked = false;
	}
	
	private class NameView extends RelativeLayout {
		private TextView nameText;
		private String userId;

		public NameView(Context context) {
			super(context);
			initView(context);
		}

		private void initView(Context context)
		{
			nameText = new TextView(context);
			nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			nameText.setTextColor(0xff6b6b6b);
			nameText.setSingleLine();
			RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params9.setMargins(0, 0, 0, Utils.scaleWidthPx(10));
			addView(nameText, params9);

			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps before a user id is set do nothing.
					if (userId != null) {
						openUserZone(userId);
					}
				}
			});

		}

		public void setUserId(String userId)
		{
			this.userId = userId;
		}

		public void setName(String nick)
		{
			// An empty nickname falls back to the user id, so setUserId must be called first for
			// the fallback to show.
			nameText.setText(TextUtils.isEmpty(nick) ? userId : nick);
		}
	}
	
	private class GifItem extends GifView {
		private int gifResId;
		private GifResource gifResource3;

		public GifItem(Context context) {
			super(context);
			// -1 is never a resource id, so the first setImageResource call always loads.
			gifResId = -1;
		}

		@Override
		public void setImageResource(final int resId) {
			// Rebinding the same id keeps the current resource and skips a reload. Only a change
			// of id releases the old resource and clears the view until the new one arrives.
			if (gifResId != resId) {
				gifResId = resId;
				if (gifResource3 != null) {
					gifLoader.release(gifResource3);
				}
				setGifResource(null);

				final Resources r = getResources();
				gifResource3 = gifLoader.load(r, resId, 2, new GifLoader.GifLoaderListener() {
					@Override
					public void onLoaded(GifResource gifResource) {
						// The load is asynchronous and the row may have been given another smiley
						// in the meantime. A result whose resId no longer matches gifResId is
						// dropped, so a late load never overwrites the newer image.
						if (gifResource != null && gifResource.resId == gifResId) {
							setGifResource(gifResource);
						}
					}

					@Override
					public void onLoadFailed(GifResource gifResource) {
					}
				});
			}
		}
	}
	
	/**
	 * Sound rows react to LOADING and LOAD_FAIL, text rows to SENDING and SEND_FAIL; NORMAL hides
	 * the indicator in both.
	 */
	public static enum MessageState {
		NORMAL, SEND_FAIL, LOAD_FAIL, SENDING, LOADING
	}
	
	/**
	 * Every row type implements this so any message can be bound through one interface. Each row
	 * also registers itself as the click handler of its tappable area.
	 */
	public interface BaseAction extends View.OnClickListener {
		void setName(String name);

		void setAvatar(Bitmap bitmap);

		public void setUser(GroupChatUser user);

		public GroupChatUser getUser();

		void setTimeVisible(boolean visible);

		void setMessage(MQTTChatMsg msg);

		void setMessageState(MessageState state);

		MQTTChatMsg getMessage();
	}
	
	public interface SoundAction {
		void startPlaying();

		void stopPlaying();

		void setDuration(int duration);
	}
	
	private class TypeLeftSound extends RelativeLayout implements BaseAction,SoundAction
    {
        private NameView nameView;
        private IconView iconView;
        private RelativeLayout balloonLayout;
        private ImageView soundIconView;
        private ImageView soundAnimView;

        private ImageView unreadDot;
        private TextView soundDurationText;
        private MQTTChatMsg message;
        private MessageProgress progressView;
        private GroupChatUser groupUser;
        private TimeView timeView;

        public TypeLeftSound(Context context)
        {
            super(context);
            initView(context);
        }

        private void initView(Context context)
        {
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params1.topMargin = Utils.scaleWidthPx(50);
            timeView = new TimeView(context);
            timeView.setId(R.id.chatpage_timeview);
            // GONE rather than INVISIBLE, so a hidden time label takes no space above the content.
            timeView.setVisibility(View.GONE);
            addView(timeView, params1);
            
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params2.topMargin = Utils.scaleWidthPx(26);
			params2.addRule(RelativeLayout.BELOW, timeView.getId());
			RelativeLayout relativeLayout = new RelativeLayout(context);
			relativeLayout.setId(R.id.chatpage_content);
			addView(relativeLayout, params2);

            RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(Utils.scaleWidthPx(80), Utils.scaleWidthPx(80));
            params5.leftMargin = Utils.scaleWidthPx(20);
            iconView = new IconView(context);
            iconView.setId(R.id.chatpage_icon);
            relativeLayout.addView(iconView, params5);

            RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params6.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
            params6.leftMargin = Utils.scaleWidthPx(30);
            nameView = new NameView(context);
            nameView.setId(R.id.chatpage_nickname);
            relativeLayout.addView(nameView, params6);

            RelativeLayout balloonContainer = new RelativeLayout(context);
            balloonContainer.setId(R.id.chatpage_chatsoundcontent);
            RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params4.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
            params4.addRule(RelativeLayout.BELOW, nameView.getId());
            params4.leftMargin = Utils.scaleWidthPx(20);
            relativeLayout.addView(balloonContainer, params4);

            balloonContainer.setMinimumWidth(Utils.scaleWidthPx(100));
            balloonLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    Utils.scaleWidthPx(80));
            params3.addRule(RelativeLayout.CENTER_VERTICAL);
            params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            balloonLayout.setBackgroundResource(R.drawable.chat_l_balloom);
            balloonLayout.setId(R.id.chatpage_balloon);
            balloonLayout.setOnClickListener(this);
            balloonContainer.addView(balloonLayout, params3);

            RelativeLayout.LayoutParams paramsIcon = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsIcon.addRule(RelativeLayout.CENTER_VERTICAL);
            paramsIcon.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            soundIconView = new ImageView(context);
            soundIconView.setImageResource(R.drawable.chat_sound_ptt_action_l_3);
            soundIconView.setId(R.id.chatpage_soundicon);
            balloonLayout.addView(soundIconView, paramsIcon);

            RelativeLayout.LayoutParams sparams2 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            sparams2.addRule(RelativeLayout.CENTER_VERTICAL);
            sparams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            soundAnimView = new ImageView(context);
            soundAnimView.setImageResource(R.drawable.chat_sound_anim_l);
            soundAnimView.setVisibility(View.GONE);
            Utils.applyThemeFilter(context, soundAnimView);
            balloonLayout.addView(soundAnimView, sparams2);

            RelativeLayout.LayoutParams paramsText = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            paramsText.addRule(RelativeLayout.CENTER_VERTICAL);
            paramsText.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            paramsText.rightMargin = Utils.scaleWidthPx(10);
            soundDurationText = new TextView(context);
            soundDurationText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            soundDurationText.setId(R.id.chatpage_soundmsg);
            soundDurationText.setTextColor(0xff000000);
            balloonLayout.addView(soundDurationText, paramsText);

            RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams(Utils.scaleWidthPx(20), Utils.scaleWidthPx(20));
            params9.leftMargin = Utils.scaleWidthPx(10);
            params9.addRule(RelativeLayout.CENTER_VERTICAL);
            // The id given to balloonLayout above is what this RIGHT_OF rule resolves. The
            // progress view chains off unreadDot the same way.
            params9.addRule(RelativeLayout.RIGHT_OF, balloonLayout.getId());
            unreadDot = new ImageView(context);
            unreadDot.setVisibility(View.GONE);
            unreadDot.setId(R.id.chatpage_soundunread);
            unreadDot.setImageResource(R.drawable.notification_red_spot);
            balloonContainer.addView(unreadDot, params9);
            
            RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            params7.addRule(RelativeLayout.CENTER_VERTICAL);
            params7.addRule(RelativeLayout.RIGHT_OF, unreadDot.getId());
            progressView = new MessageProgress(context);
            balloonContainer.addView(progressView, params7);

            balloonLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(final View v) {
					com.velrivex.ctrls.BottomDialogPage menu = new com.velrivex.ctrls.BottomDialogPage(getContext());
					// The action reads the row's message field when tapped, so it deletes whatever
					// message the row holds at that moment.
					menu.addCustomBtn("删除", true, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							menu.onBack();
							deleteChatMsg(message);
						}
					});
					CommunityLayout.instance.showPopupWith(menu, false, false);
					// Returning true consumes the long press, so the balloon's click handler,
					// which starts playback, does not fire as well.
					return true;
				}
			});
        }

        @Override
        public void setName(String name) {
            nameView.setName(name);
        }

        @Override
        public void setAvatar(Bitmap bitmap) {
        	// Status 2 messages take the badge from isNoMoreHistory, all others from allowSend.
        	if (message != null && message.status == 2) {
				iconView.setBadgeVisibility(isNoMoreHistory ? View.VISIBLE : View.GONE);
			} else {
				iconView.setBadgeVisibility(allowSend ? View.VISIBLE : View.GONE);
			}
            iconView.setAvatar(bitmap);
        }

        @Override
        public void setUser(GroupChatUser user) {
            this.groupUser = user;
        }

        @Override
        public GroupChatUser getUser() {
            return groupUser;
        }

        @Override
        public void setTimeVisible(boolean visible)
        {
            timeView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        @Override
        public void setMessage(MQTTChatMsg msg)
        {
            message = msg;
            if (message != null) {
                iconView.setUserId(msg.extra);
                timeView.setTime(msg.receiveTime);
                setTimeVisible(msg.customType);
                // flags == 1 marks the clip as heard; any other value shows the red dot.
                unreadDot.setVisibility(msg.flags == 1 ? View.GONE : View.VISIBLE);

                // Rows are reused while a clip plays, so the animation state is worked out again
                // on every bind. It runs only if the player's path equals this message's remote
                // path or its local copy; otherwise it is stopped.
                if (speexPlayer != null && speexPlayer.getPath() != null && speexPlayer.isPlaying()) {
                    if (speexPlayer.getPath().equals(msg.cardAvatar)
                            || speexPlayer.getPath().equals(fileLoader.getLocalPath(msg.cardAvatar))) {
                        startPlaying();
                    } else {
                        stopPlaying();
                    }
                } else {
                    stopPlaying();
                }

				// A sound path under currentPath is fetched through fileLoader. The row shows the
				// loading spinner until that load reports back.
				if (fileLoader != null && !TextUtils.isEmpty(msg.cardAvatar) && msg.cardAvatar.startsWith(currentPath)) {
					setMessageState(MessageState.LOADING);
					fileLoader.loadCurrentSound(msg, msg.cardAvatar, false, MQTTChat.getInstance().getDbPath());
				}
            }


        }

        @Override
        public void setMessageState(MessageState state)
        {
            // Sound rows report only download progress: LOADING spins, LOAD_FAIL shows the failure
            // view, and every other state hides the indicator.
            if (state == MessageState.NORMAL) {
                progressView.hide();
            } else if (state == MessageState.LOADING) {
                progressView.showProgress();
            } else if (state == MessageState.LOAD_FAIL) {
            	progressView.showFail();
            } else {
                progressView.hide();
            }
        }

        @Override
        public MQTTChatMsg getMessage() {
            return message;
        }

        @Override
        public void startPlaying()
        {
            unreadDot.setVisibility(View.GONE);
            soundIconView.setVisibility(View.GONE);
            soundAnimView.setVisibility(View.VISIBLE);
            // The cast relies on soundAnimView holding the animation drawable set in initView;
            // start() runs its frames each time the row begins playing.
            AnimationDrawable drawable = (AnimationDrawable) soundAnimView.getDrawable();
            drawable.start();
        }

        @Override
        public void stopPlaying()
        {
            AnimationDrawable drawable = (AnimationDrawable) soundAnimView.getDrawable();
            // The icon swap only happens when there is an animation drawable to stop.
            if (drawable != null) {
                drawable.stop();
                soundIconView.setVisibility(View.VISIBLE);
                soundAnimView.setVisibility(View.GONE);
            }
        }

        @Override
        public void setDuration(int duration)
        {
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) balloonLayout.getLayoutParams();
            // calcImageWidth turns the duration into the balloon width. The label is zero-padded
            // to two digits and followed by a double quote, e.g. 5 becomes 05".
            params1.width = calcImageWidth(duration);
            balloonLayout.setLayoutParams(params1);

            soundDurationText.setText(String.format("%02d", duration) + "\"");
        }

        @Override
        public void onClick(View v) {
            if (message != null) {
            	String url = speexPlayer.getPath();
                // Tapping the row that is already playing stops it. Any other tap stops the player
                // and every playing row before switching to this clip.
                if (speexPlayer.isPlaying() && url != null && (url.equals(message.cardAvatar)
                        || url.equals(fileLoader.getLocalPath(message.cardAvatar)))) {
                    speexPlayer.stop();
                    stopPlaying();
                } else {
                	speexPlayer.stop();
                    stopPlayingItems();
                    
                    // Status 2 messages play from the local copy when fileLoader has one;
                    // otherwise the stored path is given to the player as is.
                    if (message.status == 2 && fileLoader.getLocalPath(message.cardAvatar) != null) {
                    	speexPlayer.setPath(fileLoader.getLocalPath(message.cardAvatar));
                    } else {
                    	// A path under currentPath with no local copy is not handed to the player,
                    	// so the tap ends with everything stopped.
                    	if (message.cardAvatar.startsWith(currentPath)) {
                    		return;
                    	}
                    	speexPlayer.setPath(message.cardAvatar);
                    }
                    
                    startPlaying();
                    
                    // Setting flags to 1 is what hides the unread dot on later binds. It is done
                    // before start, so the dot is already gone as playback begins.
                    if (message.status == 2) {
                    	message.flags = 1;
                    	setSoundReaded(message);
                    }
                    
                    speexPlayer.start();
                }
            }
        }
    }
	
	private class TypeRightText extends RelativeLayout implements BaseAction {
		float touchX;
		float touchY;
		private NameView nameView;
		private IconView iconView;
		private RelativeLayout contentLayout;

		private TextView contentText;
		private MQTTChatMsg message;
		private MessageProgress progressView;
		private GroupChatUser groupUser;
		private TimeView timeView;
		private GifItem gifItem;

		public TypeRightText(Context context) {
			super(context);
			initView(context);
		}

		private void initView(Context context)
		{
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params1.topMargin = Utils.scaleWidthPx(50);
			timeView = new TimeView(context);
			timeView.setId(R.id.chatpage_timeview);
			timeView.setVisibility(GONE);
			addView(timeView, params1);

			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params2.topMargin = Utils.scaleWidthPx(26);
			params2.addRule(RelativeLayout.BELOW, timeView.getId());
			contentLayout = new RelativeLayout(context);
			contentLayout.setId(R.id.chatpage_content);
			addView(contentLayout, params2);

			RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(
					Utils.scaleWidthPx(80), Utils.scaleWidthPx(80));
			params5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params5.rightMargin = Utils.scaleWidthPx(20);
			iconView = new IconView(context);
			iconView.setId(R.id.chatpage_icon);
			contentLayout.addView(iconView, params5);
			RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params6.addRule(RelativeLayout.LEFT_OF, iconView.getId());
			params6.rightMargin = Utils.scaleWidthPx(30);
			nameView = new NameView(context);
			nameView.setId(R.id.chatpage_nickname);
			contentLayout.addView(nameView, params6);

			FrameLayout frameLayout = new FrameLayout(context);
			frameLayout.setId(R.id.chatpage_contantcontainer);
			RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params4.addRule(RelativeLayout.LEFT_OF, iconView.getId());
			params4.addRule(RelativeLayout.BELOW, nameView.getId());
			params4.rightMargin = Utils.scaleWidthPx(20);
			contentLayout.addView(frameLayout, params4);

			gifItem = new GifItem(context);
			gifItem.setVisibility(View.GONE);
			FrameLayout.LayoutParams params9 = new FrameLayout.LayoutParams(
					Utils.scaleDp(250), Utils.scaleDp(250));

			params9.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			frameLayout.addView(gifItem, params9);

			// contentText and gifItem share one right-aligned frame; setMessage makes exactly one
			// of them visible.
			FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params3.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

			contentText = new TextView(context);
			contentText.setTextColor(0xffffffff);
			contentText.setMaxWidth(Utils.scaleDp(470));
			contentText.setGravity(Gravity.CENTER_VERTICAL);
			contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			contentText.setBackgroundResource(R.drawable.chat_r_balloom);
			Utils.applyThemeBackgroundIfNoOther(contentText);
			frameLayout.addView(contentText, params3);

			contentText.setOnClickListener(this);

			RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params7.addRule(RelativeLayout.LEFT_OF, frameLayout.getId());
			params7.addRule(RelativeLayout.CENTER_VERTICAL);
			params7.rightMargin = Utils.scaleWidthPx(10);
			progressView = new MessageProgress(context);
			contentLayout.addView(progressView, params7);
			progressView.setOnFailClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BottomDialogPage menu = new com.velrivex.ctrls.BottomDialogPage(getContext());
                    menu.addCustomBtn("重发", false, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            menu.onBack();
                            // The spinner is shown before resendMessage so the row leaves the
                            // failure state at once. The message sent is the row's current one,
                            // read at tap time rather than when the menu was built.
                            progressView.showProgress();
                            resendMessage(message);
                        }
                    });
                    menu.addCustomBtn("删除", true, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            menu.onBack();
                            deleteChatMsg(message);
                        }
                    });
                    CommunityLayout.instance.showPopupWith(menu, false, false);

                }
            });

			gifItem.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					com.velrivex.ctrls.BottomDialogPage menu = new com.velrivex.ctrls.BottomDialogPage(getContext());
					menu.addCustomBtn("删除", true, new OnClickListener() {
						@Override
						public void onClick(View v) {
							menu.onBack();
							deleteChatMsg(message);
						}
					});
					CommunityLayout.instance.showPopupWith(menu, false, false);
					return true;
				}
			});

			contentText.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					com.velrivex.ctrls.BottomDialogPage menu = new com.velrivex.ctrls.BottomDialogPage(getContext());
					menu.addCustomBtn("复制", false, new OnClickListener() {
						@Override
						public void onClick(View v) {
							menu.onBack();
							ClipboardManager clipboardManager = (ClipboardManager) getContext()
									.getSystemService(Context.CLIPBOARD_SERVICE);
							// Copies the text as it is displayed in the balloon.
							clipboardManager.setText(contentText.getText());

						}
					});
					menu.addCustomBtn("删除", true, new OnClickListener() {
						@Override
						public void onClick(View v) {
							menu.onBack();
							deleteChatMsg(message);

						}
					});


					CommunityLayout.instance.showPopupWith(menu, false, false);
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
			if (message != null && message.status == 2) {
				iconView.setBadgeVisibility(isNoMoreHistory ? View.VISIBLE : View.GONE);
			} else {
				iconView.setBadgeVisibility(allowSend ? View.VISIBLE : View.GONE);
			}
			iconView.setAvatar(bitmap);
		}

		@Override
		public void setUser(GroupChatUser user)
		{
			this.groupUser = user;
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
		public void setMessage(MQTTChatMsg msg) {
			message = msg;
			if (message != null) {
				// Outgoing rows always show the page-wide avatarUrl, not a per-message sender.
				iconView.setUserId(avatarUrl);

				SmileyParser parser = new SmileyParser(getContext());
				int smileyId = parser.getSmileyResId(msg.soundUrl);
				// 0 means the text is not a single known smiley, so it is shown as linkified text
				// and the GIF is hidden. Otherwise only the animated smiley is shown.
				if (smileyId == 0) {
					contentText.setVisibility(VISIBLE);
					contentText.setText(msg.soundUrl);
					ClickSpanBuilder.create().setSmileysEnabled(true).setLinkColor(0xffffffff)
							.setHighlightColor(0x00ffffff).linkify(contentText)
							.setonClickListener(clickListener3);

					gifItem.setVisibility(GONE);

				} else {
					contentText.setVisibility(GONE);

					gifItem.setImageResource(smileyId);
					gifItem.setVisibility(VISIBLE);
				}

				// Only the time text is set here; whether it shows is left to setTimeVisible.
				timeView.setTime(message.receiveTime);
			}
		}

		@Override
		public void setMessageState(MessageState state) {
			// Text rows report only sending: SENDING spins and SEND_FAIL shows the failure view,
			// whose tap opens the resend menu. The loading states hide it.
			if (state == MessageState.NORMAL) {
				progressView.hide();
			} else if (state == MessageState.SEND_FAIL) {
				progressView.showFail();
			} else if (state == MessageState.SENDING) {
				progressView.showProgress();
			} else {
				progressView.hide();
			}
		}

		@Override
		public MQTTChatMsg getMessage() {
			return message;
		}

		@Override
		public void onClick(View v) {
		}
	}
}
