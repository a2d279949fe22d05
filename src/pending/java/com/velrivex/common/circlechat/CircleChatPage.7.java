package com.velrivex.common.circlechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;
import com.velrivex.common.chatpage.ChatConsultLayout;
import com.velrivex.common.chatpage.FileLoader;
import com.velrivex.common.chatpage.MemoryCache;
import com.velrivex.common.chatpage.PullToRefreshListView;
import com.velrivex.ctrls.BottomDialogPage;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.ctrls.RecordView;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.taltabex.mqtt.entity.MQTTChatMsg;
import com.taltabex.mqtt.entity.MQTTChatUser;
import com.garnefen.circle.CommunityLayout;
import com.yueus.audio.SpeexPlayer;

public class CircleChatPage extends BasePage {
    private static final String TAG = "CircleChatPage";

    private final int chatType;

    private String avatarUrl;

    boolean isBlockedByMe;

    private PullToRefreshListView listView;
    private boolean isInited;
    private boolean isNoMoreHistory;
    private boolean allowSend;

    private String blockLabel = "拉黑";

    private DnImg imageLoader = new DnImg();
    private MemoryCache memoryCache;
    private ListViewImgLoader listImgLoader = new ListViewImgLoader();

    private FileLoader fileLoader;
    private SpeexPlayer speexPlayer;
    private String currentPath;

    private boolean hasMore;
    private boolean hasMore2;

    private RelativeLayout bottomBar;
    private RelativeLayout bottomLayout2;
    private RelativeLayout extraLayout;
    private RelativeLayout menuLayout;
    private RecordView recordView;
    private TextView titleView2;

    private boolean initialized2 = false;

    CustomGenericDialog dialog;

    /**
     * This pairs a chat user with a selection flag that starts unchecked.
     */
    private class GroupChatUser {
        MQTTChatUser user;
        boolean checked = false;
    }

    private class NameView extends RelativeLayout {

        private String userId;

        private TextView nameText;

        public NameView(Context context) {
            super(context);
            initView(context);
        }

        private void initView(Context context) {
            nameText = new TextView(context);

            nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            nameText.setTextColor(0xff6B6B6B);
            nameText.setSingleLine();
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, Utils.scaleSize(10));
            addView(nameText, params);

            setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Rows without a user id ignore taps on the name.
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
            // The user id is the fallback for an empty name, so setUserId should come first. If it
            // was never set, the label shows nothing.
            nameText.setText(TextUtils.isEmpty(name) ? userId : name);
        }
    }

    /**
     * This is the contract every chat row view implements so the page can bind a message, user,
     * name, avatar and state to it. Clicks on the row's content arrive through onClick.
     */
    public interface BaseAction extends View.OnClickListener {
        public void setName(String name);

        public void setAvatar(Bitmap bitmap);

        public void setUser(GroupChatUser user);

        public GroupChatUser getUser();

        public void setTimeVisible(boolean visible);

        public void setMessageState(MessageState state);

        public void setMessage(MQTTChatMsg msg);

        public MQTTChatMsg getMessage();
    }

    /**
     * These are the delivery and loading states a row can be asked to display.
     */
    public enum MessageState {
        NORMAL,
        SEND_FAIL,
        LOAD_FAIL,
        SENDING,
        LOADING,
    }

    /**
     * This is an outgoing consult row: time on top, avatar at the right edge, and a fixed-width
     * balloon to the avatar's left.
     */
    private class TypeRightConsult extends RelativeLayout implements BaseAction {

        private TimeView timeView;
        private IconView iconView;
        private NameView nameView;
        private ChatConsultLayout consultLayout;

        private MQTTChatMsg message;
        private GroupChatUser groupUser;

        public TypeRightConsult(Context context) {
            super(context);
            initViews(context);
        }

        private void initViews(Context context) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_HORIZONTAL);
            params.addRule(ALIGN_PARENT_TOP);
            params.topMargin = Utils.scaleSize(50);
            timeView = new TimeView(context);
            // Every row type reuses the same ids. That works because RelativeLayout rules resolve
            // only among siblings within one row's hierarchy.
            timeView.setId(R.id.chatpage_timeview);
            timeView.setVisibility(View.GONE);
            addView(timeView, params);

            params = new LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = Utils.scaleSize(26);
            params.addRule(BELOW, timeView.getId());
            RelativeLayout contentLayout = new RelativeLayout(context);
            contentLayout.setId(R.id.chatpage_content);
            addView(contentLayout, params);

            params = new LayoutParams(Utils.scaleSize(80), Utils.scaleSize(80));
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            params.rightMargin = Utils.scaleSize(20);
            iconView = new IconView(context);
            iconView.setId(R.id.chatpage_icon);
            contentLayout.addView(iconView, params);

            // the name view is created for the balloon's BELOW rule but not added
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(LEFT_OF, iconView.getId());
            params.rightMargin = Utils.scaleSize(30);
            nameView = new NameView(context);
            nameView.setId(R.id.chatpage_nickname);

            // The nickname view is never a child of contentLayout, and RelativeLayout ignores
            // rules that point at views outside the same parent. So BELOW has no effect, and the
            // balloon sits at the top of contentLayout, left of the icon.
            params = new LayoutParams(Utils.scaleSize(475), LayoutParams.WRAP_CONTENT);
            params.addRule(LEFT_OF, iconView.getId());
            params.addRule(BELOW, nameView.getId());
            params.rightMargin = Utils.scaleSize(20);
            consultLayout = new ChatConsultLayout(context);
            consultLayout.setBackgroundResource(R.drawable.chat_r_balloom_other);
            consultLayout.setOnClickListener(this);

            contentLayout.addView(consultLayout, params);
        }

        @Override
        public void setName(String name) {
            nameView.setName(name);
        }

        @Override
        public void setAvatar(Bitmap bitmap) {
            // Call this only after setMessage with a non-null message, because message.status is
            // read without a null check. Status 2 takes the badge state from isNoMoreHistory,
            // every other status from allowSend.
            if (message.status == 2) {
                iconView.setBadgeVisibility(isNoMoreHistory ? View.VISIBLE : View.GONE);
            } else {
                iconView.setBadgeVisibility(allowSend ? View.VISIBLE : View.GONE);
            }
            iconView.setAvatar(bitmap);
        }

        @Override
        public void setUser(GroupChatUser user) {
            groupUser = user;
        }

        @Override
        public GroupChatUser getUser() {
            return groupUser;
        }

        @Override
        public void setTimeVisible(boolean isVisible) {
            timeView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }

        @Override
        public void setMessage(MQTTChatMsg chatMsg) {
            message = chatMsg;
            if (message != null) {
                iconView.setUserId(avatarUrl);
                timeView.setTime(chatMsg.receiveTime);
                consultLayout.setConsultInfo(message, imageLoader, memoryCache);
            }
        }

        @Override
        public MQTTChatMsg getMessage() {
            return message;
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public void setMessageState(MessageState messageState) {

        }
    }

    /**
     * This is an incoming consult row: avatar at the left, nickname beside it, and the balloon
     * below the nickname.
     */
    private class TypeLeftConsult extends RelativeLayout implements BaseAction {

        private TimeView timeView;
        private IconView iconView;
        private NameView nameView;
        private ChatConsultLayout consultLayout;

        private MQTTChatMsg message;
        private GroupChatUser groupUser;

        public TypeLeftConsult(Context context) {
            super(context);
            initViews(context);
        }

        private void initViews(Context context) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_HORIZONTAL);
            params.addRule(ALIGN_PARENT_TOP);
            params.topMargin = Utils.scaleSize(50);
            timeView = new TimeView(context);
            timeView.setId(R.id.chatpage_timeview);
            timeView.setVisibility(View.GONE);
            addView(timeView, params);

            params = new LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = Utils.scaleSize(26);
            params.addRule(BELOW, timeView.getId());
            RelativeLayout contentLayout = new RelativeLayout(context);
            contentLayout.setId(R.id.chatpage_content);
            addView(contentLayout, params);

            // left icon
            params = new LayoutParams(Utils.scaleSize(80), Utils.scaleSize(80));
            params.leftMargin = Utils.scaleSize(20);
            iconView = new IconView(context);
            iconView.setId(R.id.chatpage_icon);
            contentLayout.addView(iconView, params);

            // left name
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RIGHT_OF, iconView.getId());
            params.leftMargin = Utils.scaleSize(30);
            nameView = new NameView(context);
            nameView.setId(R.id.chatpage_nickname);
            contentLayout.addView(nameView, params);

            // balloon
            params = new LayoutParams(Utils.scaleSize(475), LayoutParams.WRAP_CONTENT);
            params.addRule(RIGHT_OF, iconView.getId());
            params.addRule(BELOW, nameView.getId());
            params.leftMargin = Utils.scaleSize(20);
            consultLayout = new ChatConsultLayout(context);
            consultLayout.setOnClickListener(this);
            consultLayout.setBackgroundResource(R.drawable.chat_l_balloom_other);
            contentLayout.addView(consultLayout, params);
        }

        @Override
        public void setName(String name) {
            nameView.setName(name);
        }

        @Override
        public void setAvatar(Bitmap bitmap) {
            // Same precondition as the right row: a non-null message must already be bound.
            if (message.status == 2) {
                iconView.setBadgeVisibility(isNoMoreHistory ? View.VISIBLE : View.GONE);
            } else {
                iconView.setBadgeVisibility(allowSend ? View.VISIBLE : View.GONE);
            }
            iconView.setAvatar(bitmap);
        }

        @Override
        public void setUser(GroupChatUser user) {
            groupUser = user;
        }

        @Override
        public GroupChatUser getUser() {
            return groupUser;
        }

        @Override
        public void setTimeVisible(boolean isVisible) {
            timeView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }

        @Override
        public void setMessage(MQTTChatMsg chatMsg) {
            message = chatMsg;
            if (message != null) {
                // Left rows show the sender's own avatar id from chatMsg.extra, while right rows
                // use the page's avatarUrl. The badge is also set here, so it is right even before
                // setAvatar runs.
                iconView.setUserId(chatMsg.extra);
                if (message.status == 2) {
                    iconView.setBadgeVisibility(isNoMoreHistory ? View.VISIBLE : View.GONE);
                } else {
                    iconView.setBadgeVisibility(allowSend ? View.VISIBLE : View.GONE);
                }
                timeView.setTime(chatMsg.receiveTime);
                consultLayout.setConsultInfo(message, imageLoader, memoryCache);
            }
        }

        @Override
        public MQTTChatMsg getMessage() {
            return message;
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public void setMessageState(MessageState messageState) {

        }

    }

    /**
     * Sound rows implement this so the page can drive the playing animation and duration label
     * independently of binding.
     */
    public interface SoundAction {
        void startPlaying();

        void stopPlaying();

        void setDuration(int duration);
    }

    /**
     * This is an outgoing voice row. Tapping it toggles playback, a long press offers delete, and
     * a failed send offers resend or delete.
     */
    private class TypeRightSound extends RelativeLayout implements BaseAction, SoundAction {

        private TimeView timeView;
        private IconView iconView;
        private NameView nameView;

        private MessageProgress progressView;
        private ImageView unreadIcon;
        private TextView soundText;
        private ImageView playingIcon;
        private ImageView soundIcon;
        private RelativeLayout balloonLayout;

        private MQTTChatMsg message;
        private GroupChatUser groupUser;

        public TypeRightSound(Context context) {
            super(context);
            initViews(context);
        }

        private void initViews(Context context) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_HORIZONTAL);
            params.addRule(ALIGN_PARENT_TOP);
            params.topMargin = Utils.scaleSize(50);
            timeView = new TimeView(context);
            timeView.setId(R.id.chatpage_timeview);
            timeView.setVisibility(View.GONE);
            addView(timeView, params);

            params = new LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = Utils.scaleSize(26);
            params.addRule(BELOW, timeView.getId());
            RelativeLayout contentLayout = new RelativeLayout(context);
            contentLayout.setId(R.id.chatpage_content);
            addView(contentLayout, params);

            params = new LayoutParams(Utils.scaleSize(80), Utils.scaleSize(80));
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            params.rightMargin = Utils.scaleSize(20);
            iconView = new IconView(context);
            iconView.setId(R.id.chatpage_icon);
            contentLayout.addView(iconView, params);


            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(LEFT_OF, iconView.getId());
            params.rightMargin = Utils.scaleSize(30);
            nameView = new NameView(context);
            nameView.setId(R.id.chatpage_nickname);
            contentLayout.addView(nameView, params);


            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(LEFT_OF, iconView.getId());
            params.addRule(BELOW, nameView.getId());
            params.rightMargin = Utils.scaleSize(20);
            RelativeLayout chatSoundContentLayout = new RelativeLayout(context);
            // The minimum width keeps very short clips tappable.
            chatSoundContentLayout.setMinimumWidth(Utils.scaleSize(100));
            chatSoundContentLayout.setId(R.id.chatpage_chatsoundcontent);
            contentLayout.addView(chatSoundContentLayout, params);

            // balloom
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.scaleSize(80));
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            balloonLayout = new RelativeLayout(context);
            balloonLayout.setOnClickListener(this);
            balloonLayout.setBackgroundResource(R.drawable.chat_r_balloom);
            Utils.addClickEffect(balloonLayout);
            balloonLayout.setId(R.id.chatpage_balloon);
            chatSoundContentLayout.addView(balloonLayout, params);

            // sound play
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            soundIcon = new ImageView(context);
            soundIcon.setImageResource(R.drawable.chat_sound_ptt_action_r_3);
            soundIcon.setId(R.id.chatpage_soundicon);
            balloonLayout.addView(soundIcon, params);

            // sound anim
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            playingIcon = new ImageView(context);
            playingIcon.setImageResource(R.drawable.chat_sound_anim_r);
            playingIcon.setVisibility(View.GONE);
            balloonLayout.addView(playingIcon, params);

            // seconds
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            params.leftMargin = Utils.scaleSize(10);
            soundText = new TextView(context);
            soundText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            soundText.setId(R.id.chatpage_soundmsg);
            soundText.setTextColor(0xFFFFFFFF);
            balloonLayout.addView(soundText, params);

            // From right to left, the row reads avatar, balloon, progress/fail marker, then the
            // unread dot.
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.LEFT_OF, balloonLayout.getId());
            params.rightMargin = Utils.scaleSize(10);
            progressView = new MessageProgress(context);
            progressView.setId(R.id.chatpage_progress);
            chatSoundContentLayout.addView(progressView, params);


            params = new LayoutParams(Utils.scaleSize(20), Utils.scaleSize(20));
            params.rightMargin = Utils.scaleSize(10);
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.LEFT_OF, progressView.getId());
            unreadIcon = new ImageView(context);
            unreadIcon.setImageResource(R.drawable.chat_list_page_unreaded_bg);
            unreadIcon.setVisibility(View.GONE);
            chatSoundContentLayout.addView(unreadIcon, params);

            // These listeners read the field message when clicked, not a value captured at build
            // time. After a row is rebound they act on whatever message it holds at that moment.
            progressView.setOnFailClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final BottomDialogPage dialog = new BottomDialogPage(getContext());
                    dialog.addCustomBtn("重发", false, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog closes first. On resend, the progress spinner is shown
                            // before resendMessage so the fail mark does not linger while the
                            // retry runs.
                            dialog.onBack();
                            progressView.showProgress();
                            resendMessage(message);
                        }
                    });
                    dialog.addCustomBtn("删除", true, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.onBack();
                            deleteChatMsg(message);
                        }
                    });
                    CommunityLayout.mainLayout.popupPage(dialog, false, false);
                }
            });

            // Returning true consumes the long press, so the balloon's click listener does not
            // also start playback.
            balloonLayout.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final BottomDialogPage dialog = new BottomDialogPage(getContext());

                    dialog.addCustomBtn("删除", true, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.onBack();
                            deleteChatMsg(message);
                        }
                    });

                    CommunityLayout.mainLayout.popupPage(dialog, false, false);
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

            // Unlike the consult rows, this guards against a null message and falls back to the
            // allowSend branch.
            if (message != null && message.status == 2) {
                iconView.setBadgeVisibility(isNoMoreHistory ? View.VISIBLE : View.GONE);
            } else {
                iconView.setBadgeVisibility(allowSend ? View.VISIBLE : View.GONE);
            }

            iconView.setAvatar(bitmap);

        }

        @Override
        public void setUser(GroupChatUser user) {
            groupUser = user;
        }

        @Override
        public GroupChatUser getUser() {
            return groupUser;
        }

        @Override
        public void setTimeVisible(boolean isVisible) {
            timeView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }

        @Override
        public void setMessage(MQTTChatMsg chatMsg) {
            // A null message leaves the previous message and all views unchanged. The consult rows
            // instead clear their message field.
            if (chatMsg != null) {
                message = chatMsg;
                iconView.setUserId(avatarUrl);
                timeView.setTime(chatMsg.receiveTime);
                // The nickname shown on sound rows comes from chatMsg.customType.
                setName(chatMsg.customType);

                // show the playing animation only if this message is the one being played
                if (speexPlayer != null && speexPlayer.getPlayingPath() != null && speexPlayer.isPlaying()) {
                    if (speexPlayer.getPlayingPath().equals(chatMsg.cardAvatar)
                            || speexPlayer.getPlayingPath().equals(fileLoader.getLocalPath(chatMsg.cardAvatar))) {
                        startPlaying();
                    } else {
                        stopPlaying();
                    }
                } else {
                    stopPlaying();
                }
            }
        }

        @Override
        public void setMessageState(MessageState messageState) {
            // LOADING and LOAD_FAIL fall through to hide, the same as NORMAL. Only SENDING and
            // SEND_FAIL show anything.
            if (messageState == MessageState.NORMAL) {

                progressView.hide();
            } else if (messageState == MessageState.SENDING) {

                progressView.showProgress();
            } else if (messageState == MessageState.SEND_FAIL) {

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
        public void startPlaying() {
            // The unread dot is hidden as soon as playback shows, independent of setSoundReaded.
            unreadIcon.setVisibility(View.GONE);
            soundIcon.setVisibility(View.GONE);
            playingIcon.setVisibility(View.VISIBLE);
            ((AnimationDrawable) playingIcon.getDrawable()).start();
        }

        @Override
        public void stopPlaying() {
            // The cast has the same requirement. If the drawable is null, the icons are left as
            // they are.
            AnimationDrawable drawable = (AnimationDrawable) playingIcon.getDrawable();
            if (drawable != null) {
                drawable.stop();
                soundIcon.setVisibility(View.VISIBLE);
                playingIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public void setDuration(int dur) {

            // The layout params exist because the balloon was added with them in initViews. Only
            // the width changes with the duration.
            LayoutParams params = (LayoutParams) balloonLayout.getLayoutParams();
            params.width = calcImageWidth(dur);
            balloonLayout.setLayoutParams(params);

            // %02d pads to at least two digits: 5 gives 05", 75 gives 75", and 125 gives 125".
            soundText.setText(String.format("%02d", dur) + "\"");
        }

        @Override
        public void onClick(View view) {

            if (message != null) {

                // The tap toggles playback. If the player is already playing this message, given
                // either as its cardExtra path or as that file's local cached copy, it stops.
                // Otherwise it switches playback to this message. Only the isPlaying() result
                // guards getPlayingPath() from being null here.
                if (speexPlayer.isPlaying() && (speexPlayer.getPlayingPath().equals(message.cardExtra) || speexPlayer.getPlayingPath().equals(fileLoader.getLocalPath(message.cardExtra)))) {
                    speexPlayer.stop();
                    stopPlaying();
                } else {
                    speexPlayer.stop();
                    stopPlayingItems();
                    // A status 2 message plays from its local cached copy when FileLoader has one.
                    // Every other case plays cardExtra directly.
                    if (message.status == 2 && fileLoader.getLocalPath(message.cardExtra) != null) {
                        speexPlayer.setAudioPath(fileLoader.getLocalPath(message.cardExtra));
                    } else {
                        // This path returns after the current playback was already stopped, so
                        // tapping such a message leaves nothing playing. Both message.cardExtra
                        // and currentPath must be non-null here, or startsWith throws.
                        if (message.cardExtra.startsWith(currentPath)) {
                            return;
                        }
                        speexPlayer.setAudioPath(message.cardExtra);
                    }
                    // The animation starts before speexPlayer.start(), and a status 2 message is
                    // marked as heard first, so the row reflects playback even if starting is
                    // slow.
                    startPlaying();
                    if (message.status == 2) {
                        setSoundReaded(message);
                    }
                    speexPlayer.start();
                }
            }
        }



    }

}
