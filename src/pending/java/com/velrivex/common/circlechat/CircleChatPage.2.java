package com.velrivex.common.circlechat;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;
import com.velrivex.common.chatpage.ChooseMoreList;
import com.velrivex.common.chatpage.EmotIconPage;
import com.velrivex.common.chatpage.FileLoader;
import com.velrivex.common.chatpage.HandlerHelper;
import com.velrivex.common.chatpage.MemoryCache;
import com.velrivex.common.chatpage.MessageManager;
import com.velrivex.common.chatpage.PullToRefreshListView;
import com.velrivex.common.chatpage.UserInfoLoader;
import com.velrivex.common.emoji.EmojiInfo;
import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.friendpage.OnSmileyItemChooseListener;
import com.velrivex.common.friendpage.OnSomethingClickListener;
import com.velrivex.common.gifview.GifLoader;
import com.velrivex.common.permission.PermissionUtil;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.ctrls.CustomImageButton;
import com.velrivex.ctrls.RecordView;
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
import com.taltabex.mqtt.MQTTConnection;
import com.taltabex.mqtt.entity.MQTTChatMsg;
import com.taltabex.mqtt.entity.MQTTChatUser;
import com.garnefen.circle.Community;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.Constant;
import com.garnefen.circle.GroupChatDBManager;
import com.garnefen.circle.NotificationShowManager;
import com.garnefen.circle.PLog;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.yueus.audio.AudioRecordHandler;
import com.yueus.audio.SpeexPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleChatPage extends BasePage
{
    private static final int MSG_RECORD_TIME = 1;
    private static final String TAG = "CircleChatPage";
    boolean initialized = true;
    private final int headerHeight = 282;
    private final int footerHeight = 100;
    private final int chatType = 282;
    private final int pageSize = 100;
    private ArrayList<MQTTChatMsg> chatMsgs = new ArrayList<MQTTChatMsg>();
    CustomGenericDialog dialog;
    private HashMap<String, GroupChatUser> groupUsers = new HashMap<String, GroupChatUser>();
    private SpeexPlayer speexPlayer = new SpeexPlayer();
    private FileLoader fileLoader;
    private String currentPath = "http";
    private String blockLabel = "拉黑";
    private MemoryCache memoryCache = new MemoryCache();
    private boolean isMuted = false;
    private boolean pageActive;

    private class GroupChatUser {

        MQTTChatUser user;
        boolean checked = false;

    }

    private class ImageProgressData
    {
        int progress;
        int total;
    }


    public interface ImageAction
    {
        void updateProgress(MQTTChatMsg msg, int progress, int total);
        void setImage(MQTTChatMsg msg, Bitmap bmp);
        void hideLoading(MQTTChatMsg msg);
    }

    public interface SoundAction
    {
        void startPlaying();
        void stopPlaying();
        void setDuration(int duration);
    }

    public interface BaseAction extends View.OnClickListener
    {
        void setAvatar(Bitmap bmp);
        void setName(String name);
        void setMessage(MQTTChatMsg msg);
        void setGroupUser(GroupChatUser user);
        void setMessageState(MessageState state);
        void setTimeVisible(boolean visible);
        MQTTChatMsg getMessage();
        GroupChatUser getUser();
    }
    public enum  MessageState
    {
        NORMAL,
        SEND_FAIL,
        LOAD_FAIL,
        SENDING,
        LOADING,
    }
    public CircleChatPage(Context context) {
        super(context);
        loadPids(context);
    }

    private DnImg dnImg = new DnImg();
    private ListViewImgLoader listImgLoader = new ListViewImgLoader();
    private ArrayList<MQTTChatMsg> pendingMsgList = new ArrayList<MQTTChatMsg>();
    private boolean isNoMoreHistory = false;
    private boolean allowSend = false;
    private boolean isAtBottom = false;
    private boolean firstLoad = false;
    /**
     * 60 * 4 = 240.
     */
    private long lastMsgTime = 60*4L;
    private ArrayList<String> imagePathList = new ArrayList<String>();

    private boolean hasMore2 = false;
    private Bitmap avatar = BitmapFactory.decodeResource(getResources(), R.drawable.defaultpic);
    private String groupId;
    private String groupKey;
    private String chatId;
    private boolean isBlockedByMe;
    private View.OnTouchListener buttonTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked())
            {
                case MotionEvent.ACTION_DOWN:
                    // Dims the view while it is pressed. Returning false lets the normal click
                    // handling still run.
                    v.setAlpha(0.5f);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_OUTSIDE:
                    v.setAlpha(1f);
                    break;
            }
            return false;
        }
    };

    private Event.OnEventListener eventListener = new Event.OnEventListener() {
        @Override
        public void onEvent(EventId id, Object[] params) {
            if(id == EventId.GROUP_CHAT_CHANGED){
                // When the group no longer exists in the local database, the user is shown the
                // leave dialog.
                if(!GroupChatDBManager.getInstance().containsGroup(groupId)){
                    showLeaveDialog();
                }
            }else if (id == EventId.REQ_QUIT_CIRCLE_CHAT || id == EventId.REQ_REMOVE_CIRCLE_CHAT){
                // Either quit or remove request closes this page.
                CommunityLayout.instance.hidePopup(CircleChatPage.this);
            }
        }
    };


    private ImageView emojiChosenIcon;

    /**
     * A single delete-key event is reused for every emoji-panel delete.
     */
    private final KeyEvent backKeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
    private OnSmileyItemChooseListener emojiChooseListener = new OnSmileyItemChooseListener() {
        @Override
        public void onEmojiChosen(EmojiInfo emoji) {
            int selIndex = inputEdit.getSelectionEnd();
            Editable editableStr = inputEdit.getText();
            // Inserts the emoji at the cursor when the cursor is inside the text, and appends it
            // otherwise. setText replaces the whole text, so the cursor is placed again after the
            // inserted emoji text.
            if(selIndex < editableStr.length()) {
                String finalStr = editableStr.subSequence(0, selIndex) + emoji.text + editableStr.subSequence(selIndex, editableStr.length());
                inputEdit.setText(new SmileyParser(getContext()).parse(finalStr, 50));
                inputEdit.setSelection(selIndex + emoji.text.length());
            }
            else {
                inputEdit.setText(new SmileyParser(getContext()).parse(inputEdit.getText() + emoji.text, 50));
                inputEdit.setSelection(inputEdit.getText().length());
            }
        }

        @Override
        public void onDeleteClick() {
            String str = inputEdit.getText().toString();
            if(str != null && str.length() > 0) {
                // Deletes one character the same way the hardware delete key does, reusing
                // backKeyEvent. Nothing is sent when the field is empty.
                inputEdit.onKeyDown(KeyEvent.KEYCODE_DEL, backKeyEvent);
            }
        }
    };

    private OnSmileyItemChooseListener gifItemChooseListener = new OnSmileyItemChooseListener() {
        @Override
        public void onEmojiChosen(EmojiInfo gif) {
            if(ViewOnClickAction.checkPermission(R.integer.聊天页_聊天窗口_表情_发形象物表情)) {
                MQTTChatMsg msg = new MQTTChatMsg();
                // The message time is stored in seconds, not milliseconds.
                msg.receiveTime = System.currentTimeMillis() / 1000;
                msg.token = Configure.getUid();
                msg.userId = "group";
                msg.content = groupId;
                msg.username = chatId;
                msg.name = "client";
                msg.soundUrl = gif.text;
                msg.msgType = "text";
                JSONObject jb = new JSONObject();
                try {
                    jb.put("nickname", Configure.getNick());
                    jb.put("avatar", Configure.getIcon());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // image_url carries the sender's nickname and avatar as JSON, with Java escape
                // sequences undone. If a put fails, the message is still sent with whatever the
                // JSON holds.
                msg.image_url = StringEscapeUtils.unescapeJava(jb.toString());

                // The message is shown and the input is cleared before saveMessage runs.
                appendMsg(msg, true);
                inputEdit.setText("");
                saveMessage(msg);
            }
        }

        @Override
        public void onDeleteClick() {

        }
    };

    private boolean enterSend = false;

    private MessageManager.SendMsgListener sendMsgListener = new MessageManager.SendMsgListener() {
        @Override
        public void onProgress(final MQTTChatMsg sentMsg, final int total, final int progress) {
            // Posts progress only while the upload is incomplete. The final call, where progress
            // equals total, is skipped, and onSent removes the stored entry.
            if(total > progress) {
                handlerHelper.postIfAlive(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0, size = listView.getChildCount();
                             i < size;
                             i++) {
                            View view = listView.getChildAt(i);
                            if (view instanceof BaseAction &&
                                    view instanceof ImageAction) {
                                {
                                    // Keeps the latest progress per msgKey in imageProgressMap, so
                                    // a row bound later can find it. onSent removes it whether or
                                    // not the send succeeded.
                                    ImageProgressData pd = new ImageProgressData();
                                    pd.progress = progress;
                                    pd.total = total;
                                    imageProgressMap.put(sentMsg.msgKey, pd);
                                }
                                MQTTChatMsg msg = ((BaseAction) view).getMessage();
                                // Image progress is matched by msgKey, while onSent matches rows
                                // by msgId.
                                if (sentMsg != null && sentMsg.msgType.equals("image") && sentMsg.msgKey.equals(msg.msgKey)) {

                                    if (view instanceof ImageAction) {
                                        ((ImageAction) view).updateProgress(sentMsg, progress, total);
                                    }
                                    // Stops at the first row showing this message.
                                    return;
                                }
                            }
                        }
                    }
                });
            }


        }


        @Override
        public void onStatusChanged(MQTTChatMsg msg, int oldSt, int newSt) {}

        @Override
        public void onSent(final MQTTChatMsg sentMsg, final boolean success) {
            // Removes the progress entry before the UI update is posted, on success and on failure
            // alike.
            imageProgressMap.remove(sentMsg.msgKey);
            handlerHelper.postIfAlive(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0, size = listView.getChildCount();
                         i < size;
                         i++) {
                        View view = listView.getChildAt(i);
                        if (view instanceof BaseAction) {
                            MQTTChatMsg msg = ((BaseAction) view).getMessage();
                            if (msg != null && sentMsg != null && sentMsg.msgId == msg.msgId) {
                                BaseAction iv = ((BaseAction) view);
                                if(!success)
                                {
                                    // Status 0 records a failed send and status 1 records a
                                    // successful one, so a failed message can show its retry state
                                    // again.
                                    updateMsgStatus(sentMsg.msgId, 0);
                                    PLog.debug(TAG, "发送失败 :");
                                    iv.setMessageState(MessageState.SEND_FAIL);
                                }
                                else
                                {
                                    updateMsgStatus(sentMsg.msgId, 1);
                                    PLog.debug(TAG, "发送成功:");
                                    iv.setMessageState(MessageState.NORMAL);
                                }
                            }
                        }
                    }
                }
            });
        }
    };

    private UserInfoLoader.NetAccessListener userInfoListener = new UserInfoLoader.NetAccessListener() {
        @Override
        public void onUserLoaded(final MQTTChatUser user) {
            // A loaded user whose id equals groupId is used for the title. Every other user is
            // stored as a group member.
            if(user.userId.equals(groupId)){
                handlerHelper.postIfAlive(new Runnable() {
                    @Override
                    public void run() {
                        // The literal text "null" and an empty name are treated as missing, so the
                        // title falls back to the userId.
                        if(user != null && user.userId.equals(chatId)
                                && user.username != null
                                && !"null".equals(user.username)
                                && titleView2 != null
                                && user.username.length() > 0) {

                            titleView2.setText(user.username);
                        }else if (user != null && user.userId.equals(chatId) && titleView2 != null) {
                            titleView2.setText(user.userId);
                        }
                    }
                });
            }

            else {
                GroupChatUser u = new GroupChatUser();
                u.user = user;
                u.checked = true;
                // Members are keyed by userId, so loading the same user again replaces the earlier
                // entry.
                groupUsers.put(user.userId, u);
                handlerHelper.postIfAlive(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public void onIconLoaded(String userId, String iconPath) {

        }


    };

    private int pageSize2 = 20;

    private boolean isFirstLoad = false;
    private MQTTChat.OnReceiveListener receiveListener = new MQTTChat.OnReceiveListener() {
        @Override
        public void onMessage(MQTTChatMsg msg) {
            Log.d("cgfstag", "onReceivedMsg");
            if(isShowableMsg(msg))
            {
                // While hasMore is set, notifications are turned off before the message is added.
                if(hasMore)
                {
                    NotificationShowManager.getInstance().setEnabled(false);
                }
                addReceivedMsg(msg);
            }
        }

        @Override
        public void onMessages(MQTTChatMsg[] msgs) {
            Log.d("cgfstag", "onReceivedHistoryMsg");
            // A null or empty batch is ignored and nothing is written to the database.
            if(msgs == null || msgs.length <= 0) {
                return;
            }

            for (int i = 0; i < msgs.length; i++)
            {
                if(isShowableMsg(msgs[i]))
                {
                    // History messages are marked read before they are shown or saved.
                    msgs[i].readstatus = 1;

                    // messages carrying a sound file are added once the file is loaded
                    if (TextUtils.isEmpty(msgs[i].description))
                    {
                        addReceivedMsg(msgs[i]);
                    }
                    else
                    {
                        fileLoader.loadDelaySound(msgs[i], MQTTChat.getInstance().getDbPath());
                    }
                }
            }
            // Saves the whole batch, including messages that isShowableMsg rejected.
            saveMsgsToDb(msgs);
        }

        @Override
        public void onKicked() {}
    };
    private MQTTConnection.ConnectListener connectListener = new MQTTConnection.ConnectListener() {
        @Override
        public void onConnectionChanged(boolean connected) {

        }

        @Override
        public void onReconnectStart() {

        }

        @Override
        public void onReconnectResult(boolean succ) {

        }

        @Override
        public void onConnectStart() {

        }

        @Override
        public void onConnectFinished(boolean succ) {

        }
    };

    private PopupWindow popupWindow;
    private int listPosition;
    private CharSequence inputText;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismisses the popup first. Position 1 copies inputText and position 2 appends the
            // clipboard text at the end of the input.
            popupWindow.dismiss();
            ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (listPosition == 1) {
                if(inputText != null) {
                    clip.setText(inputText);
                }
            } else if(listPosition == 2) {
                if(inputEdit != null) {
                    StringBuffer str = new StringBuffer();
                    str.append(inputEdit.getText()).append(clip.getText());
                    inputEdit.setText(new SmileyParser(getContext()).parse(str, 50));
                    inputEdit.setSelection(inputEdit.getText().length());
                }
            }
        }
    };

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The send button's enabled state follows whether the input is empty or not.
            if(s.toString().length() > 0)
            {
                if(emotIconPage != null)
                {
                    emotIconPage.setSendBtnSendable(true);
                }

            }
            else
            {
                if(emotIconPage != null)
                {
                    emotIconPage.setSendBtnSendable(false);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private PullToRefreshListView.ScrollListener scrollListener = new PullToRefreshListView.ScrollListener() {
        @Override
        public void onStateChanged(AbsListView absListView, int scrollState) {

        }

        @Override
        public void onScrolled(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Counts as at the bottom when the last visible row is within two rows of the end. For
            // example, first 10, visible 8 and total 20 gives 20 >= 20, which is true. Incoming
            // messages use this flag to decide whether to scroll.
            if(firstVisibleItem + visibleItemCount + 2 >= totalItemCount) {
                isAtBottom = true;
            } else {
                isAtBottom = false;
            }
        }
    };

    private PullToRefreshListView.PullToRefreshListener pullRefreshListener = new PullToRefreshListView.PullToRefreshListener() {
        @Override
        public void onRefresh() {
            // Uses loadMoreHistory while hasMore2 is set and falls back to local history
            // otherwise.
            if (hasMore2) {
                loadMoreHistory(false);
            } else {
                getHistoryFromLocal();
            }
        }
    };


    private int pageIndex = 1;
    private long lastRecordTime = 0;
    private String cameraFilePath = null;

    private ChooseMoreList.OnItemChooseListener moreItemChooseListener = new ChooseMoreList.OnItemChooseListener() {
        @Override
        public void onItemChoose(int id) {
            switch (id) {
                case 2:
                    if(ViewOnClickAction.checkPermission(R.integer.聊天页_聊天窗口_相机)){
                        PermissionUtil.requestPermission(getContext(), Permission.CAMERA, new PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
                                CircleShenCeStat.trackEventRes(R.string.聊天_聊天窗口_聊天_聊天窗口页面_点击相机);
                                setMorePanelShown(false);
                                // Only app types 1, 3 and 5 start the system camera. All other
                                // types hand the request to outsideCallback instead.
                                if (Community.appType == 1 || Community.appType == 3 || Community.appType == 5){
                                    File bulk = new File(Utils.getExternalStoragePath() + Constant.cameraImageCacheDir);
                                    // Creates the cache directory first so the camera has
                                    // somewhere to write the file.
                                    if (!bulk.exists()) {
                                        bulk.mkdirs();
                                    }
                                    String fileName = System.currentTimeMillis() + ".img";
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile(new File(Utils.getExternalStoragePath() + Constant.cameraImageCacheDir, fileName)));
                                    ((Activity) getContext()).startActivityForResult(intent, 99);
                                    // The result for request code 99 must be read from this path.
                                    // It is built from the same directory and file name given to
                                    // the camera.
                                    cameraFilePath = Utils.getExternalStoragePath() + Constant.cameraImageCacheDir + File.separator + fileName;
                                }else {
                                    if (CommunityLayout.instance.outsideCallback != null){
                                        HashMap<String, Object> params = new HashMap<String, Object>();
                                        params.put("type", "image");
                                        CommunityLayout.instance.outsideCallback.onAction(null);
                                    }
                                }
                            }

                            @Override
                            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                Log.v("permissiontag", "requestCode--->" + requestCode);
                            }
                        });
                    }

                    break;

                case 1:
                    if(ViewOnClickAction.checkPermission(R.integer.聊天页_聊天窗口_相册)) {
                        CircleShenCeStat.trackEventRes(R.string.聊天_聊天窗口_聊天_聊天窗口页面_点击相册);
                        setMorePanelShown(false);
                        // Opens the picker in mode 1 and allows at most 9 images.
                        photoPicker = (MPhotoPickerPage) PageLoader.createPage(1280021111, getContext());
                        photoPicker.setMode(1);
                        photoPicker.setChooseMaxNumber(9);
                        photoPicker.setQuitWithoutDialog(false);
                        photoPicker.setOnChooseListener(chooseImageListener);
                        CommunityLayout.instance.showPopupAnimated(photoPicker, true);
                    }
                    break;
            }
        }
    };
    private MPhotoPickerPage photoPicker;


    private ArrayList<MQTTChatMsg> cachedMsgList = new ArrayList<MQTTChatMsg>();
    private boolean historyLoaded = false;
    // moves cached messages into the list once a second until none are left
    private Runnable flushRunnable = new Runnable() {
        @Override
        public void run() {
            while(cachedMsgList.size() > 0) {
                handlerHelper.postIfAlive(new Runnable() {
                    @Override
                    public void run() {
                        // Copying into chatMsgs and clearing the cache happen under the same lock.
                        // A message added to cachedMsgList under that lock therefore cannot fall
                        // between addAll and clear.
                        synchronized (cachedMsgList) {
                            chatMsgs.addAll(cachedMsgList);
                            cachedMsgList.clear();
                        }
                        adapter.notifyDataSetChanged();
                        // Scrolls only if the user was already near the bottom, so reading older
                        // messages is not interrupted.
                        if (isAtBottom) {
                            scrollToBottom(200);
                        }
                    }
                });
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            historyLoaded = false;
        }
    };
    private boolean isVoiceEnabled = false;

    private boolean isSoundPlaying = false;

    private boolean isRecordStarted = false;

    private MQTTChatMsg currentRecordMsg;

    private AudioRecordHandler.OnRecordListener recordListener = new AudioRecordHandler.OnRecordListener() {
        @Override
        public void onTimeUpdate(final float amplitude) {
            handlerHelper.postIfAlive(new Runnable() {
                @Override
                public void run() {
                    int size = listView.getChildCount();
                    for (int i = 0; i < size; i++) {
                        View view = listView.getChildAt(i);
                        if(view instanceof SoundAction
                                && view instanceof BaseAction) {
                            MQTTChatMsg msg = ((BaseAction) view).getMessage();
                            // Finds the row of the message being recorded by matching its extra
                            // value. The amplitude, truncated to int, is shown as that row's
                            // duration.
                            if (msg != null && !TextUtils.isEmpty(msg.extra)
                                    && msg.extra.equals(currentRecordMsg.extra)) {
                                msg.duration = (int) amplitude;
                                ((SoundAction) view).setDuration(msg.duration);
                                // The popup appears only when muted, when the amplitude is above
                                // 50, and when it is not already shown, so the fade-in does not
                                // restart.
                                if(isMuted && amplitude > 50 && popupLayout.getVisibility() == GONE) {
                                    popupLayout.setVisibility(VISIBLE);
                                    popupLayout.clearAnimation();
                                    popupLayout.startAnimation(AnimationUtils.loadAnimation
                                            (getContext(), R.anim.anim_alpha_in));
                                }
                                break;
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onRecordLength(int arg) {
            Message msg = new Message();
            msg.what = 1;
            // Converts the reported record length with integer division: 16000 gives 60, 800 gives
            // 3 and 2933 gives 10. The handler acts only when the result is from 3 to 10, so only
            // arg values from 800 to 2933 change the record view.
            msg.arg1 = arg * 60 / 16000;
            handlerHelper.sendMessage(msg);
        }

        @Override
        public void onRecordEnd() {
            // onRecordEnd can arrive off the UI thread, so stopRecording is posted to the handler.
            isRecordStarted = true;
            handlerHelper.postIfAlive(new Runnable() {
                @Override
                public void run() {
                    stopRecording();
                }
            });
        }
    };
    private HandlerHelper handlerHelper = new HandlerHelper(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The record view is updated only while recording has not been cancelled and
                    // only for values 3 to 10. Values of 2 or less and values above 10 are dropped
                    // silently.
                    if(!recordCancelled && recordView != null && msg.arg1 > 2 && msg.arg1 <= 10) {
                        recordView.isRecording(true, msg.arg1);
                    }
                    break;
            }
        }
    };
    private EmotIconPage emotIconPage;
    private FrameLayout contentFrame;
    private EditText inputEdit;
    private ImageView emojiButton;
    private ChooseMoreList moreList;
    private ImageView moreButton;
    private ImageView closeMoreBtn;
    private ImageView emojiButton2;
    private ImageView iconView;
    private LinearLayout popupLayout;
    private RecordView recordView;
    private RelativeLayout bottomLayout;
    private RelativeLayout bottomBar;
    private RelativeLayout bottomLayout2;
    private ImageView backButton;
    private ImageView manageButton;
    private TextView titleView2;
    private PullToRefreshListView listView;
    private ChatAdapter adapter;
    private CustomImageButton sendButton;
    private boolean recordCancelled;
    private boolean hasMore;
    private boolean initialized2 = false;
    private View.OnClickListener clickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // While initialized2 is true, every click on these views is ignored.
            if (initialized2){
                return;
            }
            if(v == iconView){
                PermissionUtil.requestPermission(getContext(), Permission.MICROPHONE, new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
                        CircleShenCeStat.trackEventRes(R.string.聊天_聊天窗口_聊天_聊天窗口页面_点击发语音);
                        // The record panel only opens when the other call feature is not blocked.
                        // The record view is created on first use.
                        if (!CommunityLayout.instance.isQavBlocked()) {
                            if (recordView == null) {
                                initRecordView();
                            }

                            // Toggles the panel: it shows when hidden and hides when shown.
                            setRecordPanelShown(recordView.getVisibility() != View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        Log.v("permissiontag", "requestCode--->" + requestCode);
                    }
                });
            }
            else if(v == emojiButton2){
                setRecordPanelShown(false);
                hidePanels();
            }else if(v == moreButton){
                setMorePanelShown(moreList.getVisibility() != View.VISIBLE);
            }else if(v == closeMoreBtn){
                setMorePanelShown(false);
                hidePanels();
            }
            else if(v == sendButton){
                CircleShenCeStat.trackEventRes(R.string.聊天_聊天窗口_聊天_聊天窗口页面_点击发送信息);
                String text = inputEdit.getText().toString();
                // The length limit is 1000 characters. TextUtils.isEmpty only rejects length 0, so
                // text made only of spaces is still sent. Empty input just clears the field.
                if(!TextUtils.isEmpty(text)&&text.length()>1000) {
                    DialogUtils.showTips(getContext(), "字数超过限制", 0, 0);
                }
                else if(!TextUtils.isEmpty(text)) {
                    MQTTChatMsg msg = new MQTTChatMsg();
                    msg.receiveTime = System.currentTimeMillis() / 1000;
                    msg.token = Configure.getUid();
                    msg.userId = "group";
                    msg.content = groupId;
                    msg.username = chatId;
                    msg.name = "client";
                    msg.soundUrl = text;
                    msg.msgType = "text";
                    JSONObject jb = new JSONObject();
                    try {
                        jb.put("nickname", Configure.getNick());
                        jb.put("avatar", Configure.getIcon());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    msg.image_url = StringEscapeUtils.unescapeJava(jb.toString());

                    appendMsg(msg, true);
                    inputEdit.setText("");
                    saveMessage(msg);
                }else{
                    inputEdit.setText("");
                }
            }else if(v == emojiButton){
                if(emotIconPage == null) {
                    initEmotionPage();
                }
                setEmotPanelShown(emotIconPage.getVisibility() != View.VISIBLE);
            }else if(v == emojiChosenIcon){
                setEmotPanelShown(false);
                hidePanels();
            }else if(v == backButton){
                CircleShenCeStat.trackEventRes(R.string.聊天_聊天窗口_聊天_聊天窗口页面_点击返回);
                UserInfoLoader.removeListener(userInfoListener);
                CommunityLayout.instance.hidePopup(CircleChatPage.this);
            }else if(v == bottomLayout2) {
                // Tapping the bottom bar while this chat is blocked by me explains why sending is
                // unavailable.
                if(isBlockedByMe) {
                    AlertDialog.Builder builder = DialogUtils.createDialogBuilder(getContext(), false);
                    String content = "\n你已屏蔽"+titleView2.getText()+"的消息,消息无法发送\n";
                    builder.setMessage(content);
                    builder.setPositiveButton(getContext().getString(R.string.ensure),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                }
            }
            else if(v == manageButton){
                CircleShenCeStat.trackEventRes(R.string.聊天_聊天窗口_聊天_聊天窗口页面_点击更多);
                String para = "";
                // Looks up the groupKey for this groupId. The manage page opens only if a
                // non-empty key is found.
                for (GroupChatDBManager.GroupChatInfo info : GroupChatDBManager.getInstance().getGroupList()) {
                    if (groupId != null && groupId.equals(info.groupId)) {
                        para = info.groupKey;
                        break;
                    }
                }

                if (!TextUtils.isEmpty(para)){
                    IPage chatMsgManage = PageLoader.createPage(1280000010, getContext());
                    chatMsgManage.callMethod("getPara", para);
                    CommunityLayout.instance.showPopupAnimated(chatMsgManage, true);
                }
            }
        }
    };
    private MPhotoPickerPage.OnChooseImageListener chooseImageListener = new MPhotoPickerPage.OnChooseImageListener() {
        @Override
        public void onImagesChosen(String[] files) {
            // The picker is closed even when nothing was chosen. A null or empty selection sends
            // nothing.
            if(photoPicker != null) {
                CommunityLayout.instance.hidePopup(photoPicker);
            }
            if(files != null && files.length > 0) {
                TongJi.trackEventById(R.integer.聊天页_聊天窗口_相册);
                sendImages(files);
            }
        }
    };


    private HashMap<String, ImageProgressData> imageProgressMap = new HashMap<String, ImageProgressData>();
    private MessageManager.LoadFileListener loadFileListener = new MessageManager.LoadFileListener() {

        @Override
        public String onFileLoaded(String url, String localPath, MQTTChat.OnDownloadListener listener) {

            // Returns localPath unchanged.
            return localPath;
        }
    };
    private Event.OnEventListener chatEventListener = new Event.OnEventListener() {
        @Override
        public void onEvent(EventId id, Object[] params) {
            if(id == EventId.CHAT_UI_ADD_MSG) {
                if(params != null && params.length > 0 && params[0] instanceof MQTTChatMsg) {
                    appendMsg((MQTTChatMsg) params[0], true);
                }
            } else if(id == EventId.AFTER_BLACK_CHANGED) {
                // AFTER_BLACK_CHANGED expects params[0] to be a Boolean and params[1] to be the
                // userId. It only affects this chat when the userId equals chatId.
                if(params != null && params.length >= 2 && params[1] instanceof String) {
                    String userId = (String)params[1];
                    if(chatId.equals(userId)) {
                        if(params[0] != null && params[0] instanceof Boolean) {
                            enterSend = (Boolean) params[0];
                        }
                    }
                }
            }
        }
    };

    /**
     * Sound messages from history reach the list through onDelaySoundLoaded instead of being added
     * directly.
     */
    private FileLoader.LoadSoundFinishListener soundFinishListener = new FileLoader.LoadSoundFinishListener() {
        @Override
        public void onDelaySoundLoaded(MQTTChatMsg msg, boolean isSuccess) {
            // A sound loaded late is appended, and the list scrolls only if the user is at the
            // bottom.
            appendMsg(msg, isAtBottom);

        }

        @Override
        public void onCurrentSoundLoaded(final MQTTChatMsg sound, final boolean b) {
            handlerHelper.postIfAlive(new Runnable() {
                @Override
                public void run() {
                    // Only visible rows are checked. A row that is off screen picks up its state
                    // when it is bound again.
                    int size = listView.getChildCount();
                    for (int i = 0; i < size; i++) {
                        View view = listView.getChildAt(i);
                        if(view instanceof SoundAction
                                && view instanceof BaseAction) {
                            BaseAction ba = (BaseAction) view;
                            MQTTChatMsg msg = ba.getMessage();
                            // A row matches when its description equals the sound's description or
                            // the local path of that description. A row may hold either form.
                            if (msg != null && msg.description != null && msg.description.length() > 0
                                    && (msg.description.equals(sound.description)
                                    || msg.description.equals(fileLoader.getLocalPath(sound.description)))) {
                                ba.setMessageState(MessageState.NORMAL);
                                ((SoundAction) view).setDuration(msg.duration);
                                break;
                            }
                        }
                    }
                }
            });
        }
    };
    private OnSomethingClickListener clickListener3 = new OnSomethingClickListener() {
        @Override
        public void onItemClick(View v, Object... params) {
            // Only a non-empty first parameter is passed on as a URL. Its toString() is used, so
            // params[0] must not be null.
            if (!TextUtils.isEmpty(params[0].toString()) && ViewOnClickAction.checkPermission(R.integer.好朋友_话题页)) {
                CommunityLayout.instance.handleUrl(params[0].toString());
            }
        }
    };
    private GifLoader gifLoader = new GifLoader();
}
