package com.velrivex.common.circlechat;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;
import com.velrivex.common.chatpage.FileLoader;
import com.velrivex.common.chatpage.ImageMessageProgressBar;
import com.velrivex.common.chatpage.MemoryCache;
import com.velrivex.common.chatpage.PullToRefreshListView;
import com.velrivex.common.chatpage.UserDBTools;
import com.velrivex.common.chatpage.UserInfoLoader;
import com.velrivex.ctrls.BottomDialogPage;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.ctrls.RecordView;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.taltabex.mqtt.entity.MQTTChatMsg;
import com.taltabex.mqtt.entity.MQTTChatUser;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat page that lists MQTTChatMsg rows. The adapter picks each row's view from the message's
 * address and status.
 */
public class CircleChatPage extends BasePage {
    private static final String TAG = "CircleChatPage";
    private FileLoader fileLoader;
    CustomGenericDialog genericDialog;
    private Bitmap bgBitmap;
    private String currentUserId;
    private Bitmap leftAvatarBitmap;
    private boolean busy;
    private PullToRefreshListView listView;
    private ChatAdapter chatAdapter;
    private RelativeLayout contentLayout;
    private LinearLayout bottomLayout;
    private RecordView recordView;
    private TextView titleView;
    private boolean closed = false;
    private DnImg dnImg = new DnImg();
    private ListViewImgLoader listImgLoader = new ListViewImgLoader();
    private String blacklistText = "\u62c9\u9ed1";
    private final int pageSize;
    private final int maxMsgCount;
    private ArrayList<MQTTChatMsg> chatMsgs;
    private HashMap<String, GroupChatUser> groupUsers;
    private MemoryCache memoryCache;
    private ArrayList<MQTTChatMsg> pendingMsgs;
    private boolean isNoMoreHistory;
    private boolean allowSend;
    private ArrayList<String> imagePathList;
    private Bitmap avatar;
    private HashMap<String, ImageProgressData> imageProgressMap;
    boolean active;

	/**
	 * Drives each row's loading mask and progress bar. In TypeLeftImage, only LOADING shows them.
	 */
	public enum MessageState {
        NORMAL,
		SEND_FAIL,
        LOAD_FAIL,
        SENDING,
		LOADING
    }

	/**
	 * Sender entry cached in groupUsers under the sender's user id, so every row from that sender
	 * shares one instance.
	 */
	private class GroupChatUser {
		MQTTChatUser user;
		boolean checked = false;
	}


    /**
     * Sender name label. A click opens the user zone only after setUserId has given it a non-null
     * id.
     */
    private class NameView extends RelativeLayout {
        private TextView nameText;
        private String userId;

        public NameView(Context context) {
            super(context);
            initView(context);
        }

        private void initView(Context context) {
            nameText = new TextView(context);
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            nameText.setTextColor(0xff6b6b6b);
            nameText.setSingleLine();
			LayoutParams lp1 = new LayoutParams(LayoutParams
					.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // This bottom margin keeps the name clear of the bubble placed below it.
            lp1.setMargins(0, 0, 0, Utils.scaleWidthPx(10));
            addView(nameText, lp1);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userId != null) {
                        openUserZone(userId);
                    }
                }
			});
		}

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setName(String name) {
            // An empty name falls back to userId, so setUserId must run before setName for the
            // fallback to show.
            nameText.setText(TextUtils.isEmpty(name) ? userId : name);
        }
    }

    /**
     * Last reported progress for one image, kept in imageProgressMap under the message groupId. A
     * recycled row uses it to restore the bar while a load is still running.
     */
    private class ImageProgressData {
        int progress;
        int total;
    }

    /**
     * Image row for messages from other users. The time sits on top. The avatar sits below it,
     * with the name to its right and the image under the name.
     */
    private class TypeLeftImage extends RelativeLayout implements BaseAction,
            ImageAction {
        private IconView iconView;
        private NameView nameView;
        private TimeView timeView;
        private RoundedImageView chatImageView;
        private RoundedImageView loadingMaskView;
        private ImageMessageProgressBar progressBar;
        private MQTTChatMsg msg;
        private GroupChatUser user;
        public TypeLeftImage(Context context) {
            super(context);
            initView(context);
        }

        private void initView(Context context) {
            LayoutParams lp;
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.topMargin = Utils.scaleWidthPx(50);

            timeView = new TimeView(context);
			// The id is needed because the BELOW rules below refer to it. Without an id those
			// rules do not resolve.
			timeView.setId(R.id.chatpage_timeview);
			timeView.setVisibility(View.GONE);
            addView(timeView, lp);

            lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
            lp.topMargin = Utils.scaleWidthPx(26);
			lp.addRule(RelativeLayout.BELOW, timeView.getId());
			RelativeLayout chatContent = new RelativeLayout(context);
			addView(chatContent, lp);

            // 80 scaled px matches the size the avatar is requested at in setupCommonFields.
            lp = new LayoutParams(Utils.scaleWidthPx(80), Utils
					.scaleWidthPx(80));
            lp.leftMargin = Utils.scaleWidthPx(20);
            iconView = new IconView(context);
            iconView.setId(R.id.chatpage_icon);
			chatContent.addView(iconView, lp);

            lp = new LayoutParams(LayoutParams
                    .WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.leftMargin = Utils.scaleWidthPx(30);
            lp.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
            nameView = new NameView(context);
            nameView.setId(R.id.chatpage_nickname);
            chatContent.addView(nameView, lp);

            lp = new LayoutParams(LayoutParams
                    .WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
			lp.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
			lp.addRule(RelativeLayout.BELOW, nameView.getId());
            lp.leftMargin = Utils.scaleWidthPx(20);
			RelativeLayout imageContent = new RelativeLayout(context);
			// Taps on the image area are routed to this row's onClick.
			imageContent.setOnClickListener(this);
			imageContent.setId(R.id.chatpage_chatimagecontent);
			chatContent.addView(imageContent, lp);

            // The 100dp square is the default size. setMessage resizes it from the message's size
            // data.
            lp = new LayoutParams(Utils.scaleDp(100), Utils.scaleDp(100));
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
			chatImageView = new RoundedImageView(context);
            chatImageView.setId(R.id.chatpage_chatimg);
            chatImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The avatar serves as a placeholder until the real image arrives.
            chatImageView.setImageBitmap(avatar);
            chatImageView.setCornerRadius(Utils.scaleDp(35));
            chatImageView.setBorderWidth(1.0F);
            chatImageView.setBorderColor(Color.TRANSPARENT);
			chatImageView.setMutateBackground(true);
			imageContent.addView(chatImageView, lp);

			// The mask must cover the image exactly, so setMessage gives both the same size.
			lp = new LayoutParams(Utils.scaleDp(100), Utils.scaleDp(100));
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
			loadingMaskView = new RoundedImageView(context);
            loadingMaskView.setCornerRadius(Utils.scaleDp(35));
            loadingMaskView.setBackgroundResource(R.drawable
                    .shape_chatpage_image_loading_mask);
			loadingMaskView.setVisibility(View.GONE);
			imageContent.addView(loadingMaskView, lp);

			lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            progressBar = new ImageMessageProgressBar(context);
			progressBar.setVisibility(View.GONE);
			imageContent.addView(progressBar, lp);

            // A long press offers deletion. The dialog is closed first, then the row's currently
            // bound msg is deleted.
            chatImageView.setOnLongClickListener(new OnLongClickListener() {
                @Override
				public boolean onLongClick(View v) {
                    final BottomDialogPage dialog = new
                            BottomDialogPage(getContext());
                    dialog.addCustomBtn("删除", true, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.onBack();
                            deleteChatMsg(msg);
                        }
                    });
                    CommunityLayout.instance.showPopupWith(dialog, false,
                            false);
                    return true;
                }
            });

            // With a local file at cardName, nothing cached for groupId and the loader still
            // reporting that key as loading, the image is loaded again with true. The browser
            // opens whenever msg is non-null.
            chatImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (msg != null) {
                        File file = null;
                        if (!TextUtils.isEmpty(msg.cardName)) {
							file = new File(msg.cardName);
						}
                        String key = msg.groupId;
                        if (file != null && file.exists()) {
                            if (memoryCache.getBitmap(key) == null &&
                                    fileLoader.isLoading(key)) {
                                loadImage(true, msg);
                            }
						}
                        showImageBrowser(msg);
					}
				}
			});
		}

        @Override
        public void setName(String name) {
            nameView.setName(name);
        }

        @Override
        public void setAvatar(Bitmap bitmap) {
            // messages with status 2 come from other users
            if (msg != null && msg.status == 2) {
                // This picks only the badge; the avatar is set after it either way.
                iconView.setBadgeVisibility(isNoMoreHistory ? View.VISIBLE :
                        View.GONE);
            } else {
                iconView.setBadgeVisibility(allowSend ? View.VISIBLE : View
                        .GONE);
            }
            iconView.setAvatar(bitmap);
        }

        @Override
		public void setTimeVisible(boolean visible) {
            timeView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        @Override
        public void setUser(GroupChatUser user) {
            this.user = user;
        }

        @Override
        public GroupChatUser getUser() {
            return user;
        }

        /**
         * A null msg keeps the row's views as they are. The image box is 100dp square unless
         * calcImageSize yields both dimensions above zero.
         */
        @Override
        public void setMessage(MQTTChatMsg msg) {
            this.msg = msg;
            if (msg == null) {
                return;
            }
            iconView.setUserId(msg.extra);
            timeView.setTime(msg.receiveTime);

            String poiStr = msg.poiName;
            int chatImgW = Utils.scaleDp(100);
            int chatImgH = Utils.scaleDp(100);
            if (!TextUtils.isEmpty(poiStr)) {
                int[] outSize = new int[2];
                calcImageSize(outSize, poiStr);
                if (outSize[0] > 0 && outSize[1] > 0) {
                    chatImgW = outSize[0];
                    chatImgH = outSize[1];
                }
            }

            // The layout params are changed in place on the objects given to addView.
            ViewGroup.LayoutParams lp = chatImageView.getLayoutParams();
            lp.width = chatImgW;
            lp.height = chatImgH;

            lp = loadingMaskView.getLayoutParams();
            lp.width = chatImgW;
            lp.height = chatImgH;

            // The bitmap cache is keyed by videoCover, while load state and progress are keyed by
            // groupId.
            Bitmap bitmap = memoryCache.getBitmap(msg.videoCover);
            // A reused row shows the mask and the last known progress if this image is still
            // downloading.
            if (fileLoader.isLoading(msg.groupId)) {
                loadingMaskView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                if (imageProgressMap.containsKey(msg.groupId)) {
                    progressBar.setProgress(imageProgressMap.get(msg.groupId)
                            .progress,
                            imageProgressMap.get(msg.groupId).total);
                }
            }

            // On a cache miss the row shows LOADING and starts a load with false; on a hit the
            // bitmap is shown at once. setupCommonFields calls setMessageState right after this,
            // so the state chosen there replaces LOADING.
            if (bitmap == null) {
                setMessageState(MessageState.LOADING);
                loadImage(false, msg);
            } else {
                chatImageView.setImageBitmap(bitmap);
            }
        }

        /**
         * Only LOADING shows the mask and progress bar. Every other state hides both.
         */
        @Override
        public void setMessageState(MessageState state) {
            if (state == MessageState.NORMAL) {
                loadingMaskView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
            else if (state == MessageState.LOAD_FAIL) {
                loadingMaskView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
            else if (state == MessageState.LOADING) {
                loadingMaskView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            }
            else {
                loadingMaskView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public MQTTChatMsg getMessage() {
            return msg;
        }

        @Override
		public void onClick(View v) {
			if (msg != null) {
                File file = null;
                if (!TextUtils.isEmpty(msg.cardName)) {
                    file = new File(msg.cardName);
                }
                String key = msg.groupId;
                if (file != null && file.exists()) {
                    if (memoryCache.getBitmap(key) == null &&
                            fileLoader.isLoading(key)) {
                        loadImage(true, msg);
                    }
                }
                showImageBrowser(msg);
			}
		}

        /**
         * Callbacks for other messages are ignored, because the row may have been rebound since
         * the load began. This needs this.msg and msg.groupId to be non-null, or equals throws. A
         * null bitmap leaves the avatar placeholder in place.
         */
        @Override
        public void setImage(MQTTChatMsg msg, Bitmap bitmap) {
            if (msg != null && msg.groupId.equals(this.msg.groupId)) {
                // The result is cached under the bound message's videoCover, the key that
                // setMessage reads.
                memoryCache.putBitmap(this.msg.videoCover, bitmap);
                loadingMaskView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                if (bitmap != null) {
                    chatImageView.setImageBitmap(avatar);
                    chatImageView.setImageBitmap(bitmap);
				} else {
                    chatImageView.setImageBitmap(avatar);
                }
			}
		}

        @Override
        public void updateProgress(MQTTChatMsg msg, int progress,
                                   int total) {
            // The same groupId check applies as in setImage, so progress never lands on a rebound
            // row.
            if (msg != null && msg.groupId.equals(this.msg.groupId)) {
                loadingMaskView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress, total);
            }
        }

        @Override
        public void hideLoading(MQTTChatMsg msg) {
            if (msg != null && msg.groupId.equals(this.msg.groupId)) {
                loadingMaskView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

	/**
	 * Builds one row view per message, reusing convertView when its class matches the message's
	 * type.
	 */
	public class ChatAdapter extends BaseAdapter {
		private Context context;
        public static final int VIEW_TYPE_LEFT_TEXT = 1;
        public static final int VIEW_TYPE_RIGHT_TEXT = 2;
        public static final int VIEW_TYPE_LEFT_SOUND = 3;
        public static final int VIEW_TYPE_RIGHT_SOUND = 4;
        public static final int VIEW_TYPE_LEFT_IMAGE = 5;
        public static final int VIEW_TYPE_RIGHT_IMAGE = 6;
        /**
         * Types 7 to 10, 13 and 15 have no branch in createView or getItemView.
         */
        public static final int VIEW_TYPE_7 = 7;
        public static final int VIEW_TYPE_8 = 8;
        public static final int VIEW_TYPE_9 = 9;
        public static final int VIEW_TYPE_10 = 10;
        public static final int VIEW_TYPE_LEFT_CONSULT = 11;
        public static final int VIEW_TYPE_RIGHT_CONSULT = 12;
        public static final int VIEW_TYPE_13 = 13;
        public static final int VIEW_TYPE_TIPS = 14;
        public static final int VIEW_TYPE_15 = 15;
		public ChatAdapter(Context context) {
			this.context = context;
		}

        /**
         * Must stay above every type value used; 15 covers types 1 to 14.
         */
        @Override
        public int getViewTypeCount() {
            return 15;
        }

		@Override
		public int getCount() {
            return chatMsgs.size();
		}

		/**
		 * Rows are found only by position in chatMsgs, so item and id are unused.
		 */
		@Override
        public Object getItem(int position) {
			return null;
		}

		@Override
        public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            View view = getItemView(chatMsgs.get(position), convertView);
			if (view != null) {
                // The last row gets 60 scaled px of bottom padding. Other rows are reset to 0,
                // because a recycled view may still carry that padding.
                if (position == chatMsgs.size() - 1) {
                    view.setPadding(0, 0, 0, Utils.scaleWidthPx(60));
				} else {
					view.setPadding(0, 0, 0, 0);
				}
			}
			return view;
		}

		private View getItemView(MQTTChatMsg msg, View view) {
            int type = getViewType(msg);
            Bitmap bitmap;
            if (msg.status == 2) {
                // Rows from others get bgBitmap as their starting avatar; own rows get
                // leftAvatarBitmap.
                bitmap = bgBitmap;
            } else {
                bitmap = leftAvatarBitmap;
            }
            // The time header shows only for messages whose groupId is in imagePathList.
            boolean showTime = imagePathList.contains(msg.groupId);
            if (view == null) {
                view = createView(msg, type, showTime, bitmap);
            } else {
                // A reused view of the wrong class is replaced with a new one. A type with no case
                // here returns the old view unchanged.
                switch (type) {
                    case VIEW_TYPE_LEFT_TEXT:
                        if (view instanceof TypeLeftText) {
                            setupCommonFields(((TypeLeftText) view), showTime,
                                    msg, bitmap);
                        } else {
                            view = createView(msg, type, showTime, bitmap);
                        }
                        break;
                    case VIEW_TYPE_RIGHT_TEXT:
                        if (view instanceof TypeRightText) {
                            setupCommonFields(((TypeRightText) view), showTime,
                                    msg, bitmap);
                        } else {
                            view = createView(msg, type, showTime, bitmap);
                        }
                        break;
                    case VIEW_TYPE_LEFT_SOUND:
                        if (view instanceof TypeLeftSound) {
                            setupCommonFields(((TypeLeftSound) view), showTime,
                                    msg, bitmap);
						} else {
                            view = createView(msg, type, showTime, bitmap);
						}
						break;
                    case VIEW_TYPE_RIGHT_SOUND:
                        if (view instanceof TypeRightSound) {
                            setupCommonFields(((TypeRightSound) view),
                                    showTime, msg, bitmap);
                        } else {
                            view = createView(msg, type, showTime, bitmap);
						}
						break;
                    case VIEW_TYPE_LEFT_IMAGE:
                        if (view instanceof TypeLeftImage) {
                            setupCommonFields(((TypeLeftImage) view), showTime,
                                    msg, bitmap);
						} else {
                            view = createView(msg, type, showTime, bitmap);
                        }
                        break;
                    case VIEW_TYPE_RIGHT_IMAGE:
                        if (view instanceof TypeRightImage) {
                            setupCommonFields(((TypeRightImage) view),
                                    showTime, msg, bitmap);
                        } else {
                            view = createView(msg, type, showTime, bitmap);
						}
						break;
                    case VIEW_TYPE_LEFT_CONSULT:
                        if (view instanceof TypeLeftConsult) {
                            setupCommonFields(((TypeLeftConsult) view),
                                    showTime, msg, bitmap);
						} else {
                            view = createView(msg, type, showTime, bitmap);
                        }
                        break;
                    case VIEW_TYPE_RIGHT_CONSULT:
                        if (view instanceof TypeRightConsult) {
                            setupCommonFields(((TypeRightConsult) view),
                                    showTime, msg, bitmap);
                        } else {
                            view = createView(msg, type, showTime, bitmap);
						}
						break;
                    case VIEW_TYPE_TIPS:
                        // A reused tips row goes through setupCommonFields. A new one from
                        // createView only gets its time and message set.
                        if (view instanceof TypeTipsMessage) {
                            setupCommonFields(((TypeTipsMessage) view),
                                    showTime, msg, bitmap);
                        } else {
                            view = createView(msg, type, showTime, bitmap);
						}
						break;
				}
			}
			return view;
		}

        private View createView(MQTTChatMsg msg, int type, boolean showTime,
                                Bitmap bitmap) {
			// Returns null for any type without a case. getView then skips the padding and returns
			// null.
			View view = null;
            switch (type) {
                case VIEW_TYPE_LEFT_TEXT:
                    view = new TypeLeftText(context);
                    setupCommonFields(((TypeLeftText) view), showTime, msg,
                            bitmap);
                    break;
                case VIEW_TYPE_RIGHT_TEXT:
                    view = new TypeRightText(context);
                    setupCommonFields(((TypeRightText) view), showTime, msg,
                            bitmap);
                    break;
                case VIEW_TYPE_LEFT_SOUND:
                    view = new TypeLeftSound(context);
                    setupCommonFields(((TypeLeftSound) view), showTime, msg,
                            bitmap);
                    break;
                case VIEW_TYPE_RIGHT_SOUND:
                    view = new TypeRightSound(context);
                    setupCommonFields(((TypeRightSound) view), showTime, msg,
                            bitmap);
                    break;
                case VIEW_TYPE_LEFT_IMAGE:
                    view = new TypeLeftImage(context);
                    setupCommonFields(((TypeLeftImage) view), showTime, msg,
                            bitmap);
                    break;
                case VIEW_TYPE_RIGHT_IMAGE:
                    view = new TypeRightImage(context);
                    setupCommonFields(((TypeRightImage) view), showTime, msg,
                            bitmap);
                    break;
                case VIEW_TYPE_LEFT_CONSULT:
                    view = new TypeLeftConsult(context);
                    setupCommonFields(((TypeLeftConsult) view), showTime, msg,
                            bitmap);
                    break;
                case VIEW_TYPE_RIGHT_CONSULT:
                    view = new TypeRightConsult(context);
                    setupCommonFields(((TypeRightConsult) view), showTime, msg,
                            bitmap);
                    break;
                case VIEW_TYPE_TIPS:
                    view = new TypeTipsMessage(context);
                    ((TypeTipsMessage) view).setTimeVisible(showTime);
                    ((TypeTipsMessage) view).setMessage(msg);
                    break;
			}
			if (view != null) {
                // The tag records the view type of the row.
                view.setTag(type);
			}
			return view;
		}

        /**
         * Fills a row's name, avatar, time and state, then binds msg. The row's state is set last,
         * after setMessage.
         */
        private void setupCommonFields(BaseAction action, boolean showTime,
                                       MQTTChatMsg msg, Bitmap bitmap) {
            if (msg.status == 2) {
                // A sender seen for the first time is filled from the local DB and cached before
                // the remote load, so later rows from that sender reuse the same entry.
                GroupChatUser chatUser = groupUsers.get(msg.extra);
                if (chatUser == null) {
                    chatUser = new GroupChatUser();
                    chatUser.user = new MQTTChatUser();
                    chatUser.user.userId = msg.extra;
                    UserDBTools.loadUserInfo(chatUser.user);
                    groupUsers.put(chatUser.user.userId, chatUser);
                    UserInfoLoader.loadUserInfo(chatUser.user);
                }
                // The name comes from username first, then a non-empty nickname in the poiName
                // JSON, then the raw user id.
                String name = chatUser.user.userId;
                if (!TextUtils.isEmpty(chatUser.user.username)) {
                    name = chatUser.user.username;
				} else {
                    if (!TextUtils.isEmpty(msg.poiName)) {
                        try {
                            JSONObject object = new JSONObject(msg.poiName);
                            if (object.has("nickname")) {
                                if (!TextUtils.isEmpty(object.getString
                                        ("nickname"))) {
                                    name = object.getString("nickname");
                                }
                            }
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
                action.setName(name);
                action.setUser(chatUser);
                action.setAvatar(bitmap);
                if (!TextUtils.isEmpty(chatUser.user.avatarUrl)) {
                    // Requests are keyed by the row's hashCode. A result is applied only if its
                    // url still matches the row's current sender, since the row may have been
                    // rebound meanwhile. A null bitmap keeps the current avatar.
                    listImgLoader.loadBitmap(action.hashCode(), chatUser.user.avatarUrl,
                            Bitmap.Config.RGB_565, Utils.scaleWidthPx(80),
                            new DnImg.OnDnImgListener() {
                                @Override
                                public void onProgress(String url, int
                                        progress, int total) {}
								@Override
								public void onLoaded(String url, String path,
													 Bitmap bitmap) {
									GroupChatUser user = action.getUser();
									if (user != null) {
										if (url.equals(user.user.avatarUrl)) {
											if (bitmap != null) {
												action.setAvatar(bitmap);
											}
										}
									}
								}
							});
				}
			} else {
                // Own messages always show the local nickname.
                action.setName(Configure.getNick());
                action.setAvatar(bitmap);
			}
            action.setTimeVisible(showTime);
            action.setMessage(msg);
            MessageState state = MessageState.NORMAL;
            // direction 0 means sending failed, 2 means still sending
            switch (msg.direction) {
                // Any direction other than 0 or 2 leaves the state NORMAL.
                case 0:
                    state = MessageState.SEND_FAIL;
                    break;
                case 2:
                    state = MessageState.SENDING;
                    break;
            }
            action.setMessageState(state);
        }

        /**
         * The type comes from the address string; status 2 selects the left-hand variant. Tips
         * ignore status, and any other address yields 0. address must be non-null, or equals
         * throws.
         */
        private int getViewType(MQTTChatMsg msg) {
            int type = 0;
            if (msg.address.equals("text")) {
                if (msg.status == 2) {
                    type = VIEW_TYPE_LEFT_TEXT;
                } else {
                    type = VIEW_TYPE_RIGHT_TEXT;
                }
            } else if (msg.address.equals("sound")) {
                if (msg.status == 2) {
                    type = VIEW_TYPE_LEFT_SOUND;
                } else {
                    type = VIEW_TYPE_RIGHT_SOUND;
                }
            } else if (msg.address.equals("image")) {
                if (msg.status == 2) {
                    type = VIEW_TYPE_LEFT_IMAGE;
                } else {
                    type = VIEW_TYPE_RIGHT_IMAGE;
                }
            } else if (msg.address.equals("tips")) {
                type = VIEW_TYPE_TIPS;
            }
            return type;
        }
    }

    /**
     * Callbacks from image loading. Each passes the message so the row can ignore results meant
     * for another message.
     */
    public interface ImageAction {
        void setImage(MQTTChatMsg msg, Bitmap bitmap);
        void updateProgress(MQTTChatMsg msg, int progress, int total);
        void hideLoading(MQTTChatMsg msg);
    }

    public interface SoundAction {
        void startPlaying();
        void stopPlaying();
        void setDuration(int length);
    }

	/**
	 * Extends OnClickListener so a row can register itself as the click listener of its own child
	 * views.
	 */
	public interface BaseAction extends View.OnClickListener {
        void setName(String name);

        void setAvatar(Bitmap bitmap);

        void setTimeVisible(boolean visible);

		void setUser(GroupChatUser user);

		GroupChatUser getUser();

        void setMessage(MQTTChatMsg msg);

        void setMessageState(MessageState state);

        MQTTChatMsg getMessage();
    }
}
