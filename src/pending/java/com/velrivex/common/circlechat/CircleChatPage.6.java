package com.velrivex.common.circlechat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;
import cn.garmevio.utils.DateTime;

import com.velrivex.common.chatlist.NotificationDataUtils;
import com.velrivex.common.chatpage.ChooseMoreList;
import com.velrivex.common.chatpage.EmotIconPage;
import com.velrivex.common.chatpage.FileLoader;
import com.velrivex.common.chatpage.HandlerHelper;
import com.velrivex.common.chatpage.MemoryCache;
import com.velrivex.common.chatpage.MessageManager;
import com.velrivex.common.chatpage.MessageProgressBar;
import com.velrivex.common.chatpage.PullToRefreshListView;
import com.velrivex.common.chatpage.UserInfoLoader;
import com.velrivex.common.gifview.GifLoader;
import com.velrivex.common.gifview.GifResource;
import com.velrivex.common.gifview.GifView;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.ctrls.RecordView;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.JSONQuery;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.taltabex.mqtt.MQTTChat;
import com.taltabex.mqtt.MQTTConnection;
import com.taltabex.mqtt.entity.MQTTChatMsg;
import com.taltabex.mqtt.entity.MQTTChatUser;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.GroupChatDBManager;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;
import com.yueus.audio.SpeexPlayer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 圈子聊天页
 */
public class CircleChatPage extends BasePage {

    private static final String TAG = "CircleChatPage";

    // 聊天会话ID
    private String chatId;
    private boolean firstLoad;

    // 列表控件
    private PullToRefreshListView listView;
    // 消息列表适配器
    private ChatAdapter adapter;
    // 消息列表数据源
    private ArrayList<MQTTChatMsg> chatMsgs;

    private RelativeLayout bottomLayout;
    private RelativeLayout bottomContent;
    private RelativeLayout bottomLayout2;
    // 底部更多列表
    private ChooseMoreList moreList;
    private FrameLayout contentFrame;
    // 表情页
    private EmotIconPage emotIconPage;
    private TextView titleView;
    private TextView titleView2;
    // 输入框
    private EditText inputEdit;
    // 录音控件
    private RecordView recordView;

    boolean initialized;

    private boolean initialized2 = false;

    // 输入管理器
    private InputMethodManager inputMethodManager;

    private DnImg imageLoader = new DnImg();

    private ListViewImgLoader listImgLoader = new ListViewImgLoader();

    // 文件下载器
    private FileLoader fileLoader;

    private MemoryCache memoryCache;

    private Bitmap bgBitmap, leftAvatarBitmap, avatar;

    private boolean isMuted = false;

    // 录音播放器
    private SpeexPlayer speexPlayer;

    private boolean keyboardShown;

    private GifLoader gifLoader;

    private Event.OnEventListener eventListener;

    // 发送消息监听
    private MessageManager.SendMsgListener sendMsgListener;

    // 用户信息监听
    private UserInfoLoader.NetAccessListener userInfoListener;

    // 接收消息监听
    private MQTTChat.OnReceiveListener receiveListener;

    // 连接监听
    private MQTTConnection.ConnectListener connectListener;

    //从相机拍照后，拍照的图片地址
    private String cameraFilePath;

    private HandlerHelper handlerHelper;

    private MessageManager.LoadFileListener loadFileListener;

    private Event.OnEventListener chatEventListener;

    private boolean recordCancelled;

    private boolean hasMore;
    private boolean isRecordStarted;
    private String groupId;

    CustomGenericDialog dialog;

    /**
     * 群聊用户
     */
    private class GroupChatUser {
        MQTTChatUser user;
        boolean checked = false;
    }

    /**
     * 消息UI接口
     */
    public interface BaseAction extends View.OnClickListener {
        /**
         * 设置用户信息
         *
         * @param user GroupChatUser
         */
        void setUser(GroupChatUser user);

        /**
         * 设置用户名称
         *
         * @param name 用户名称
         */
        void setName(String name);

        /**
         * 设置用户头像
         *
         * @param avatar 用户头像
         */
        void setAvatar(Bitmap avatar);

        /**
         * 设置时间可见性
         *
         * @param isVisible
         */
        void setTimeVisible(boolean isVisible);

        /**
         * 设置消息状态
         *
         * @param state MessageState
         */
        void setMessageState(MessageState state);

        /**
         * 设置聊天消息
         *
         * @param chatMsg MQTTChatMsg
         */
        void setMessage(MQTTChatMsg chatMsg);

        /**
         * 获取用户信息
         *
         * @return GroupChatUser
         */
        GroupChatUser getUser();

        /**
         * 获取聊天消息
         *
         * @return MQTTChatMsg
         */
        MQTTChatMsg getMessage();
    }

    /**
     * Rows that play voice implement this together with BaseAction; stopPlayingItems relies on
     * both.
     */
    public interface SoundAction {
        void startPlaying();

        void stopPlaying();

        void setDuration(int duration);
    }

    /**
     * SEND_FAIL and LOAD_FAIL map to the fail icon; SENDING and LOADING map to the spinner.
     */
    public enum MessageState {
        NORMAL, SEND_FAIL, LOAD_FAIL, SENDING, LOADING
    }

    /**
     * Overlay for a message's send or load state. It starts hidden, and the fail icon and spinner
     * are never shown together.
     */
    private class MessageProgress extends RelativeLayout {
        public MessageProgress(Context context) {
            super(context);
            init(context);
            setVisibility(View.GONE);
        }

        private MessageProgressBar progressBar;
        private ImageView failIcon;

        private void init(Context context) {
            RelativeLayout.LayoutParams params;

            params = new RelativeLayout.LayoutParams(Utils.scaleWidthPx(64),
                    Utils.scaleWidthPx(64));
            failIcon = new ImageView(context);
            failIcon.setBackgroundDrawable(Utils.createStateDrawable3(context, R.drawable.resend_icon_failed_default,
                    R.drawable.resend_icon_failed_default));
            failIcon.setVisibility(View.GONE);
            addView(failIcon, params);

            params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            progressBar = new MessageProgressBar(context);
            progressBar.setVisibility(View.GONE);
            progressBar.setProgerssAnimation(R.drawable.progressbar_anim_dark);
            addView(progressBar, params);
        }

        public void showProgress() {
            setVisibility(View.VISIBLE);
            failIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        public void showFail() {
            setVisibility(View.VISIBLE);
            failIcon.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        /**
         * Hides only the container. The children keep their last visibility until showProgress or
         * showFail sets them again.
         */
        public void hide() {
            setVisibility(View.GONE);
        }

        public void setOnFailClickListener(View.OnClickListener l) {
            failIcon.setOnClickListener(l);
        }
    }

    private class NameView extends RelativeLayout {

        public NameView(Context context) {
            super(context);
            initView(context);
        }

        private TextView nameText;
        private String userId;

        private void initView(Context context) {
            nameText = new TextView(context);
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            nameText.setTextColor(0xff6b6b6b);
            nameText.setSingleLine();
            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(-2, -2);
            params3.setMargins(0, 0, 0, Utils.scaleWidthPx(10));
            addView(nameText, params3);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps do nothing until a user id is set.
                    if (userId != null) {
                        openUserZone(userId);
                    }
                }
            });
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        /**
         * An empty name falls back to the user id, so setUserId must be called before setName.
         */
        public void setName(String name) {
            nameText.setText(TextUtils.isEmpty(name) ? userId : name);
        }
    }

    private class IconView extends RelativeLayout {

        public IconView(Context context) {
            super(context);
            init(context);
        }

        private RoundedImageView avatarView;
        private ImageView badgeView;
        private String userId;

        private void init(Context context) {
            avatarView = new RoundedImageView(context);
            avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            avatarView.setCornerRadius(Utils.scaleDp(10));
            avatarView.setMutateBackground(true);
            avatarView.setOval(true);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
            addView(avatarView, params);

            badgeView = new ImageView(context);
            badgeView.setImageResource(R.drawable.master_round_icon);
            badgeView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(-2, -2);
            params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            addView(badgeView, params1);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps do nothing until a user id is set.
                    if (userId != null) {
                        openUserZone(userId);
                    }
                }
            });
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setAvatar(Bitmap avatar) {
            avatarView.setImageBitmap(avatar);
        }

        public void setBadgeVisibility(int v) {
            badgeView.setVisibility(v);
        }
    }


    private class TimeView extends TextView {

        public TimeView(Context context) {
            super(context);
            init(context);
        }

        private void init(Context context) {
            setGravity(Gravity.CENTER);
            setMaxWidth(Utils.getShortSide() / 2);
            setPadding(Utils.scaleWidthPx(10), 0, Utils.scaleWidthPx(10), 0);
            setSingleLine();
            setBackgroundResource(0);
            setTextColor(0xff999999);
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            setEllipsize(TextUtils.TruncateAt.END);
        }

        public void setTime(long time) {
            setText(DateTime.formatTime(Long.valueOf(time)));
        }

        /**
         * Shows only the clock time when the timestamp falls on today's date in the default time
         * zone; otherwise shows date and time.
         */
        @SuppressLint("SimpleDateFormat")
        private String formatTime(long time) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String dateFormat = simpleDateFormat.format(Long.valueOf(time));
            if (dateFormat
                    .equals(simpleDateFormat
                            .format(Long.valueOf(System.currentTimeMillis())))) {
                simpleDateFormat = new SimpleDateFormat("HH:mm");
            } else {
                simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            }
            return simpleDateFormat.format(Long.valueOf(time));
        }
    }

    /**
     * Centered tip row with no sender. The user, name, avatar and state setters are no-ops, and
     * getUser always returns null.
     */
    private class TypeTipsMessage extends RelativeLayout implements BaseAction {

        private TextView tipText;
        private TextView topTextView;
        private TimeView timeView;
        private MQTTChatMsg message;

        public TypeTipsMessage(Context context) {
            super(context);
            init(context);
        }

        private void init(Context context) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams
                    .addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(
                    RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.topMargin = Utils.scaleWidthPx(50);
            topTextView = new TextView(context);
            topTextView.setGravity(Gravity.CENTER);
            // The ids are set before the BELOW rules are added, so the chain from top text to time
            // to tip can resolve.
            topTextView.setId(R.id.chatpage_tips_top_text);
            topTextView
                    .setVisibility(View.GONE);
            addView(topTextView, layoutParams);

            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams1.addRule(RelativeLayout.BELOW, topTextView.getId());
            layoutParams1.topMargin = Utils.scaleWidthPx(50);
            timeView = new TimeView(context);
            timeView.setGravity(Gravity.CENTER);
            timeView.setId(R.id.chatpage_timeview);
            timeView.setVisibility(View.GONE);
            addView(timeView, layoutParams1);

            RelativeLayout.LayoutParams Tipslayout = new RelativeLayout.LayoutParams(-2, -2);
            Tipslayout.topMargin = Utils.scaleWidthPx(26);
            Tipslayout.addRule(RelativeLayout.BELOW, timeView.getId());
            Tipslayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
            tipText = new TextView(context);
            tipText.setGravity(Gravity.CENTER);
            tipText.setBackgroundResource(R.drawable.chat_top_msg_bg);
            tipText.setTextColor(0xffffffff);
            tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            tipText.setLineSpacing(10.0F, 1.0F);
            tipText.setPadding(Utils.scaleWidthPx(10), 0, Utils.scaleWidthPx(10), 0);
            tipText.setMaxWidth(Utils.getShortSide() - Utils.scaleWidthPx(100));
            addView(tipText, Tipslayout);
        }

        @Override public void setName(String name) {

        }

        @Override public void setAvatar(Bitmap avatar) {

        }

        @Override
        public void setTimeVisible(boolean isVisible) {
            timeView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }

        @Override
        public void setUser(CircleChatPage.GroupChatUser mqttUser) {
        }

        @Override public GroupChatUser getUser() {
            return null;
        }

        @Override public void setMessage(MQTTChatMsg chatMsg) {
            this.message = chatMsg;
            if (chatMsg != null) {
                // The tip text comes from the soundDuration field of the message.
                String text = chatMsg.soundDuration;
                tipText.setText(text);
            }
        }

        @Override public void setMessageState(MessageState state) {

        }

        @Override
        public MQTTChatMsg getMessage() {
            return message;
        }

        @Override
        public void onClick(View view) {
        }
    }

    private class GifItem extends GifView {
        private GifResource gifResource3;

        public GifItem(Context context) {
            super(context);
        }

        private int gifResId = -1;

        /**
         * The previous gif is released before a new load starts, and the view is cleared so the
         * old frame is not shown while loading. Asking again for the current id does nothing.
         */
        @Override
        public void setImageResource(int resId) {
            if (gifResId != resId) {
                gifResId = resId;

                if (gifResource3 != null) {
                    gifLoader.releaseGif(gifResource3);
                }
                this.setGifResource(null);

                gifResource3 = gifLoader.loadGif(getResources(),
                        resId, 2, new GifLoader.GifLoaderListener() {
                            @Override
                            public void onLoaded(GifResource gifResource) {
                                // 只显示与当前资源ID对应的结果
                                if (gifResource != null && gifResource.resId == gifResId) {
                                    GifItem.this.setGifResource(gifResource);
                                }
                            }

                            @Override
                            public void onReleased(GifResource gifResource) {
                            }
                        });
            }
        }
    }

    /**
     * Stops voice playback in the visible rows only. A row counts only if it implements both
     * SoundAction and BaseAction. When nothing is playing, every such row is told to stop.
     * Otherwise only rows whose message cardAvatar equals the playing path, or its local file
     * path, are stopped.
     */
    private void stopPlayingItems() {
        String path = null;
        boolean isPlaying = speexPlayer.isPlaying();
        if (isPlaying) {
            path = speexPlayer.getPlayingPath();
        }
        int listChildCount = listView.getChildCount();
        for (int i = 0; i < listChildCount; i++) {
            View childView = listView.getChildAt(i);
            if (childView instanceof SoundAction && childView instanceof BaseAction) {
                MQTTChatMsg msg = ((BaseAction) childView).getMessage();
                SoundAction item = (SoundAction) listView.getChildAt(i);
                if (path == null || msg.cardAvatar.equals(path)
                        || msg.cardAvatar.equals(fileLoader.getLocalPath(path))) {
                    item.stopPlaying();
                }
            }
        }
    }

    /**
     * Duration is in seconds and is split by 3600 and 60, so 3725 gives 1 hour, 2 minutes and 5
     * seconds.
     */
    private String formatVoiceTime(int duration) {
        int minute, hour, second;
        String ts;

        if (duration >= 60) {
            hour = duration / 3600;
            minute = (duration % 3600) / 60;
            second = duration % 60;

            String m = String.valueOf(minute) + ".";
            String s = String.valueOf(second) + "\"";
            if (hour > 0) {
                ts = String.valueOf(hour) + ".";
                ts += m;
                ts += ".";
                ts += s;
                ts += "\"";
            } else
                ts = m + "." + s + "\"";
        } else {
            // Under a minute the text is just the seconds and a double quote, so 45 gives 45".
            ts = String.valueOf(duration) + "\"";
        }
        return ts;
    }

    /**
     * The flag is cleared even when nothing can be hidden. Without a window token, because the
     * input box is not attached, the hide call is skipped.
     */
    private void hideKeyboard() {
        keyboardShown = false;
        if (inputMethodManager != null && inputEdit != null) {
            IBinder token = inputEdit.getWindowToken();
            if (token != null) {
                inputMethodManager.hideSoftInputFromWindow(token,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * toggleSoftInput flips whatever state the keyboard is in, so it is only issued while
     * keyboardShown is false.
     */
    private void hidePanels() {
        if (emotIconPage != null && emotIconPage.getVisibility() == View.VISIBLE)
            emotIconPage.setVisibility(View.GONE);
        if (moreList != null && moreList.getVisibility() == View.VISIBLE)
            moreList.setVisibility(View.GONE);

        if (inputMethodManager != null && inputEdit != null && !keyboardShown) {
            inputMethodManager.toggleSoftInput(0,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * If there is no MQTTChat instance, the listeners stay registered, but firstLoad is still
     * reset.
     */
    private void leaveGroupChat() {
        MQTTChat chat = MQTTChat.getInstance();
        if (chat != null) {
            chat.removeChat(chatId, "group");
            chat.removeConnectListener(connectListener);
            chat.removeReceiveListener(receiveListener);
        }
        firstLoad = false;
    }

    /**
     * Writes the display size into size[0] and size[1] and leaves the array untouched on a null or
     * wrong-length array, empty info, or a non-positive width or height.
     */
    private void calcImageSize(int[] size, String info) {
        if (size == null || size.length != 2 || TextUtils.isEmpty(info))
            return;

        JSONQuery query = new JSONQuery(info);
        int width = query.getInt("width");
        int height = query.getInt("height");
        int minWidth = Utils.scaleDp(282);
        int minHeigh = Utils.scaleDp(282);
        int maxWidth = Utils.scaleDp(100);
        int maxHeight = Utils.scaleDp(100);

        if (width <= 0 || height <= 0)
            return;

        int width1 = 0;
        int height1 = 0;
        // Wider images get the scaleDp(282) width and a proportional height; a height under
        // scaleDp(100) is raised to scaleDp(282). Taking the scaled values as 282 and 100, a
        // 1000x200 image gives 282 x 56, and 56 is then raised to 282. Square and tall images go
        // to the other branch.
        if (width > height) {
            width1 = minWidth;
            height1 = (int) (width1 * 1.0f / width * height);
            if (height1 < maxHeight) {
                height1 = minHeigh;
            }
        } else {
            height1 = minHeigh;
            width1 = (int) (height1 * 1.0f / height * width);
            if (width1 < maxWidth) {
                width1 = minWidth;
            }
        }

        size[0] = width1;
        size[1] = height1;
    }

    /**
     * Null or unknown messages are ignored. The stored copy is deleted before the list entry is
     * removed and the adapter refreshed.
     */
    public void deleteChatMsg(MQTTChatMsg msg) {
        if (msg != null && chatMsgs.contains(msg)) {
            MQTTChat.getInstance().deleteMsgById(msg);
            chatMsgs.remove(msg);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens nothing unless the permission check passes.
     */
    public void openUserZone(String user_id) {
        if (ViewOnClickAction.checkPermission(R.integer.遇见_附近页_去Ta空间)) {
            IPage page = PageLoader.createPage(1280175, getContext());
            page.callMethod("setData", user_id);
            CommunityLayout.instance.openPage(page, 1);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable profile) {
        super.onRestoreInstanceState(profile);
    }

    /**
     * 处理点击返回键事件
     */
    @Override
    public boolean onBack() {
        // Panels close one per back press, in this order: more list, emoji page, record panel,
        // content frame. Returning false lets the host handle back.
        boolean handled = true;
        if (moreList.getVisibility() == View.VISIBLE) {
            setMorePanelShown(false);
        } else if (emotIconPage != null && emotIconPage.getVisibility() == View.VISIBLE) {
            setEmotPanelShown(false);
        } else if (recordView != null && recordView.getVisibility() == View.VISIBLE) {
            setRecordPanelShown(false);
        } else if (contentFrame != null && contentFrame.getVisibility() == View.VISIBLE) {
            contentFrame.setVisibility(View.GONE);
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * A record panel still open on stop is closed. If it was armed, the recording is marked
     * cancelled, and it is cancelled outright only when it had not yet started.
     */
    @Override
    public void onStop() {
        super.onStop();
        hideKeyboard();
        hasMore = true;
        MQTTChat.getInstance().removeChat(chatId, "group");
        if (recordView != null && recordView.getVisibility() == View.VISIBLE) {
            if (isMuted) {
                recordCancelled = true;
                isMuted = false;
                if (!isRecordStarted)
                    cancelRecording();
                initialized2 = false;
            }
            setRecordPanelShown(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        hasMore = false;
        MQTTChat.getInstance().removeChat(chatId, "group");
    }

    @Override
    public void onResume() {
        super.onResume();
        hasMore = false;
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        boolean handled = true;
        if (requestCode == 99
                && resultCode == Activity.RESULT_OK
                && cameraFilePath != null) { // 拍照
            if (new File(cameraFilePath).exists()) {
                TongJi.trackEventById(R.integer.聊天页_聊天窗口_相机);
                sendImages(new String[]{cameraFilePath});
            }
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Only the first path is checked for existence under request 1, but the whole array is sent.
     */
    @Override
    public void onPageResult(int requestCode, String[] strings,
                             HashMap<String, Object> hashMap) {
        super.onPageResult(requestCode, strings, hashMap);

        if (strings.length > 0 && requestCode == 1) {
            if (strings != null && strings.length >= 1 && new File(strings[0]).exists()) {
                TongJi.trackEventById(R.integer.聊天页_聊天窗口_相机);
                sendImages(strings);
            }
        }
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * The chat_id parameter becomes the group id, with an empty second argument.
     */
    @Override
    public void setParams(HashMap<String, String> params) {
        super.setParams(params);
        setGroupId(params.get("chat_id"), "");
    }

    /**
     * The draft is kept only while the group is still in the local database; otherwise drafts are
     * cleared.
     */
    @Override
    public void onClose() {
        super.onClose();
        GroupChatDBManager db = GroupChatDBManager.getInstance();
        if (!db.containsGroupChat(groupId)) {
            clearDrafts();
        } else {
            saveDraft();
        }

        Event.removeListener(eventListener);
        if (imageLoader != null) {
            imageLoader.stopAll();
        }
        if (speexPlayer != null && speexPlayer.isPlaying()) {
            speexPlayer.stop();
        }
        if (fileLoader != null) {
            fileLoader.shutdownExecutors();
        }

        if (memoryCache != null) {
            memoryCache.clearCache();
        }

        // Bitmaps are recycled and nulled so a later close does not recycle them twice.
        if (bgBitmap != null) {
            bgBitmap.recycle();
            bgBitmap = null;
        }
        if (leftAvatarBitmap != null) {
            leftAvatarBitmap.recycle();
            leftAvatarBitmap = null;
        }
        if (gifLoader != null) {
            gifLoader.releaseAll();
        }
        if (avatar != null) {
            avatar.recycle();
            avatar = null;
        }

        Event.removeListener(chatEventListener);
        // A null argument is passed here to cancel the pending handler messages.
        handlerHelper.cancelMessages(null);

        // The chat is left and the network listeners are removed after local resources are
        // released. The unread count is refreshed last, so the chat list sees the closed state.
        leaveGroupChat();
        hideKeyboard();
        UserInfoLoader.removeListener(userInfoListener);
        MessageManager.clearSendMsgListener(sendMsgListener);
        MessageManager.clearLoadFileListener(loadFileListener);
        NotificationDataUtils.getInstance().refreshChatListUnread();
    }
}
