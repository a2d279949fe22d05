/*
 * Shows one group chat. A top bar holds the title, back and manage buttons. A bottom bar holds
 * voice, emoji, more and send controls above panels that are built on first use. A pull-to-refresh
 * list in between uses ChatAdapter to turn each MQTTChatMsg in chatMsgs into a row view chosen by
 * its address (text, sound, image, tips) and its status (2 puts the row on the left). setParams or
 * setGroupId must run first: it sets groupId and chatId, then 100 ms later loads user info,
 * restores a draft and fills chatMsgs from the local store, asking the server for history when the
 * local page is short. Own messages go through appendMsg and then saveMessage to MessageManager,
 * while pull-down reads older pages through getHistoryFromLocal or loadMoreHistory, which put new
 * messages before the shown ones and skip duplicates by groupId. onClose saves or clears the
 * draft, stops loaders and playback, recycles bitmaps and removes the listeners.
 */
package com.velrivex.common.circlechat;
import android.graphics.Bitmap;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.velrivex.common.chatpage.ChooseMoreList;
import com.velrivex.common.chatpage.EmotIconPage;
import com.velrivex.common.chatpage.FileLoader;
import com.velrivex.common.chatpage.HandlerHelper;
import com.velrivex.common.chatpage.MemoryCache;
import com.velrivex.common.chatpage.MessageManager;
import com.velrivex.common.chatpage.PullToRefreshListView;
import com.velrivex.common.chatpage.UserInfoLoader;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.friendpage.OnSmileyItemChooseListener;
import com.velrivex.common.friendpage.OnSomethingClickListener;
import com.velrivex.common.gifview.GifLoader;
import com.velrivex.common.photopicker.ImageStore;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.ctrls.CustomImageButton;
import com.velrivex.ctrls.RecordView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.dn.DnImg;
import com.taltabex.mqtt.MQTTChat;
import com.taltabex.mqtt.MQTTConnection;
import com.taltabex.mqtt.entity.MQTTChatMsg;
import com.taltabex.mqtt.entity.MQTTChatUser;
import com.taltabex.mqtt.utils.Recorder;
import com.yueus.audio.AudioRecordHandler;
import com.yueus.audio.SpeexPlayer;
import java.util.ArrayList;
import java.util.HashMap;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import cn.garmevio.communitylib.R;
import com.velrivex.common.emoji.EmojiInfo;
import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.common.permission.PermissionUtil;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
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
import java.io.File;
import java.util.List;
import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import com.velrivex.common.chatpage.UserDBTools;
import com.taltabex.mqtt.MQTTChatMsgDb;
import java.util.Collections;
import java.util.Comparator;
import cn.garmevio.utils.MyBitmapFactoryV2;
import com.velrivex.common.photopicker.ImageBrowserNoTitle;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import android.annotation.SuppressLint;
import android.os.IBinder;
import android.os.Parcelable;
import com.velrivex.common.chatlist.NotificationDataUtils;
import com.velrivex.common.chatpage.MessageProgressBar;
import com.velrivex.common.gifview.GifResource;
import com.velrivex.common.gifview.GifView;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.utils.JSONQuery;
import android.graphics.drawable.AnimationDrawable;
import com.velrivex.common.chatpage.ChatConsultLayout;
import com.velrivex.ctrls.BottomDialogPage;
import android.content.res.Resources;
import android.view.ViewGroup;
import com.velrivex.common.linktextview1.ClickSpanBuilder;
import android.graphics.Color;
import com.velrivex.common.chatpage.ImageMessageProgressBar;
import android.widget.BaseAdapter;

/**
 * Extends BasePage, so the host drives it through the overridden onStart, onResume, onStop,
 * onBack, onClose, setParams and result hooks below. The constructor builds the whole view tree
 * through loadPids, and worker threads in this class hand their results to handlerHelper before
 * they touch chatMsgs or the adapter.
 */
public class CircleChatPage extends BasePage {

    /**
     * Pairs a user record with a flag. setupCommonFields creates an entry when a row's sender
     * (msg.extra) is not yet cached, and userInfoListener replaces it with selected set to true
     * when the network copy arrives.
     */
    private class GroupChatUser {
        MQTTChatUser user;
        boolean selected = false;
    }

    /**
     * Last partial progress and total reported for an image load. It is kept in imageProgressMap
     * under the message groupId, so a recycled image row can restore its progress bar when it is
     * bound again.
     */
    private class ImageProgressData {
        int progress;
        int total;
    }

    private static final int ACTION_DEFAULT = 1;

    private static final int MAX_LENGTH = 99;

    private static final int VIEW_TYPE_LEFT = 1;

    private static final int VIEW_TYPE_RIGHT = 2;

    private final static String COPY_LABEL = "\u590d\u5236";
    private final static String PASTE_LABEL = "\u7c98\u8d34";

    private static final String TAG = "CircleChatPage";

    private EmotIconPage emotIconPage;

    private ImageView closeMoreBtn;

    private ImageView emojiChosenIcon;

    private ImageView backIcon;

    private ImageView titleIcon;

    private CustomImageButton sendButton;

    private FileLoader fileLoader;

    private InputMethodManager inputMethodManager;

    /**
     * Set false when a recording starts and true after one that was too short. The recorder's fail
     * callback shows the permission tip only while this is false and the record was not cancelled.
     */
    private boolean isVoiceEnabled;
    private String chatId;
    /**
     * Leave dialog, created once by showLeaveDialog; while it is non-null, later calls show
     * nothing new.
     */
    CustomGenericDialog dialog;

    private PopupWindow popupWindow;
    private CharSequence clipText;

    private int listPosition;
    /**
     * Set true by the recorder's fail callback after it shows its tip, so stopRecording then skips
     * the too-short tip. onRecordStart resets it for each new recording.
     */
    private boolean isSoundPlaying;
    /**
     * Reset to false in onRecordStart. onRecordFinish, onRecordCancel and onStop stop or cancel
     * the recorder only while this is false.
     */
    private boolean isRecordStarted;
    private int duration;
    /**
     * The signed-in user's icon URL from Configure.getIcon(). loadUserInfo copies it into
     * currentUserAvatarUrl, which setUserIcon uses to tell the user's own avatar from other loads.
     */
    private String currentIconUrl;
    private Bitmap avatarBitmap;
    private String peerName;
    private Bitmap peerAvatarBitmap;
    private float touchDownY;
    private boolean isKeyboardShown;
    private boolean isEmojiShown;
    private boolean isMoreShown;
    private String audioPath;
    private String recordPath;
    private String soundPath;
    /**
     * A new Recorder is made on each startRecording. stopRecording, cancelRecording and
     * setRecordPanelShown act on the most recent one.
     */
    private Recorder recorder;
    private String recordFileName;

    /**
     * Placeholder sound message appended when recording starts. stopRecording sends it with the
     * final duration; cancelRecording removes it from chatMsgs if it is still there.
     */
    private MQTTChatMsg currentRecordMsg;

    private MPhotoPickerPage photoPicker;
    private ImageStore.ImageInfo[] chosenImages;
    private PullToRefreshListView listView;
    private ChatAdapter adapter;
    private RelativeLayout topBar;
    private RelativeLayout bottomBar;
    private RelativeLayout inputBar;
    private RelativeLayout contentLayout;
    private ChooseMoreList chooseMoreList;
    private FrameLayout emojiContainer;
    private TextView titleText;
    private LinearLayout inputLayout;

    private EditText chatInput;

    private RecordView recordView;

    private ImageView emojiButton;

    private ImageView moreButton;

    private LinearLayout moreLayout;
    private ImageView inputModeIcon;
    private ImageView inputSwitchIcon;
    private TextView tipText;
    private boolean isLoading = false;
    private DnImg dnImg = new DnImg();
    private ListViewImgLoader imgLoader = new ListViewImgLoader();
    private String blockLabel = "\u62c9\u9ed1";
    private boolean isBlocked = false;
    private boolean isRefreshing = false;
    private int itemPadding;
    private int iconSize;
    private int imageMaxWidth;
    private int imageMaxHeight;
    private ArrayList<MQTTChatMsg> messages;
    /**
     * Sender cache keyed by user id (msg.extra). setupCommonFields fills it from the local user
     * table, and userInfoListener overwrites entries when the network result arrives, then redraws
     * the list so rows pick up names and avatar URLs.
     */
    private HashMap<String, GroupChatUser> groupUsers = new HashMap<String, GroupChatUser>();
    /**
     * One player shared by all sound rows. Starting a clip first stops whatever is playing, and
     * the stop listener set in loadPids resets the row animations through stopPlayingItems.
     */
    private SpeexPlayer speexPlayer = new SpeexPlayer();
    private String groupId;
    private MemoryCache memoryCache;
    private ArrayList<MQTTChatMsg> pendingMessages;
    private boolean hasMoreHistory;
    private boolean isFirstLoad;
    private boolean isPaused;
    private boolean isClosed;
    private long lastClickTime;
    private ArrayList<String> imagePaths;
    private boolean isScrolling;
    private Bitmap tempBitmap;
    private View.OnTouchListener touchListener;
    private Event.OnEventListener eventListener;
    /**
     * Reused delete key-down event. The emoji panel's delete button feeds it to inputEdit so text
     * is removed exactly as the keyboard's delete key would remove it.
     */
    private final KeyEvent backKeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
    private OnSmileyItemChooseListener smileyChooseListener;
    private OnSmileyItemChooseListener inputSmileyChooseListener;
    private boolean isSending;
    private MessageManager.SendMsgListener sendMsgListener;
    private UserInfoLoader.NetAccessListener netAccessListener;
    private int unreadCount;
    private boolean isConnected;
    private MQTTChat.OnReceiveListener receiveListener;
    private MQTTConnection.ConnectListener connectListener;
    private View.OnClickListener clickListener;
    private TextWatcher textWatcher;
    private PullToRefreshListView.ScrollListener scrollListener;
    private PullToRefreshListView.PullToRefreshListener pullToRefreshListener;
    private int scrollState;
    private long recordStartTime;
    private String lastMsgId;
    private ChooseMoreList.OnItemChooseListener moreItemChooseListener;
    private ArrayList<MQTTChatMsg> historyMessages;
    private boolean isAtBottom;
    private Runnable scrollRunnable;
    private boolean isRecording;
    private boolean isCancelled;
    private boolean needScroll;
    private AudioRecordHandler.OnRecordListener recordListener;
    private HandlerHelper handlerHelper;
    private View.OnClickListener popupClickListener;
    private MPhotoPickerPage.OnChooseImageListener chooseImageListener;
    /**
     * Keyed by message groupId. loadImage's listener puts an entry on each partial progress report
     * and removes it when a load starts or finishes; image rows read it in setMessage to restore
     * the bar.
     */
    private HashMap<String, ImageProgressData> imageProgressMap = new HashMap<String, ImageProgressData>();
    private MessageManager.LoadFileListener loadFileListener;
    private Event.OnEventListener refreshEventListener;
    private FileLoader.LoadSoundFinishListener loadSoundFinishListener;
    private OnSomethingClickListener somethingClickListener;
    private GifLoader gifLoader;
    boolean isActive;
    private static final int MSG_RECORD_TIME = 1;
    boolean initialized = true;
    private final int headerHeight = 282;
    private final int footerHeight = 100;
    private final int chatType = 282;
    private final int pageSize = 100;
    /**
     * The list the adapter shows, oldest first. getCount and getView read this field on each call.
     * getHistoryFromLocal replaces the list object, while the other loaders refill or append to
     * the same list, and each change is followed by notifyDataSetChanged.
     */
    private ArrayList<MQTTChatMsg> chatMsgs = new ArrayList<MQTTChatMsg>();
    /**
     * Prefix that marks a remote address. A sound row whose cardAvatar starts with it is fetched
     * through fileLoader instead of being played directly, and findImageIndex tests videoCover
     * against it.
     */
    private String currentPath = "http";
    /**
     * True from onRecordStart until the record finishes or is cancelled. While it holds, hiding
     * the record panel or stopping the page cancels the recording and removes its placeholder row.
     */
    private boolean isMuted = false;
    private boolean pageActive;

	public interface ImageAction
	{
		void setImage(MQTTChatMsg message, Bitmap bitmap);
		void updateProgress(MQTTChatMsg message, int progress, int total);
		void hideLoading(MQTTChatMsg message);
	}

    public interface SoundAction {
        void startPlaying();

        void stopPlaying();

        void setDuration(int duration);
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
	public enum MessageState {
		NORMAL,
		SEND_FAIL,
		LOAD_FAIL,
		SENDING,
		LOADING
	}
    public CircleChatPage(Context context) {
        super(context);
        loadPids(context);
    }
    /**
     * Loads sender avatars for rows. Each request uses the row's hashCode as its key, and loadPids
     * sets a cache size of 1024 and at most 10 tasks.
     */
    private ListViewImgLoader listImgLoader = new ListViewImgLoader();
    /**
     * Image messages used to build the image browser's list. collectImageMessages rebuilds it from
     * a whole page, and appendMsg and addReceivedMsg add single messages to it.
     */
    private ArrayList<MQTTChatMsg> pendingMsgList = new ArrayList<MQTTChatMsg>();
    /**
     * Decides the badge on the avatar of others' rows (status 2). allowSend decides the badge on
     * the user's own rows.
     */
    private boolean isNoMoreHistory = false;
    /**
     * Set in loadUserInfo to whether Configure.getKol() equals "1". Despite the name, it only
     * controls the avatar badge on own rows, not whether sending is possible.
     */
    private boolean allowSend = false;
    private boolean firstLoad = false;
    /**
     * Gap in seconds (4 × 60 = 240) beyond which a message gets a time label. For example, receive
     * times 1000 and 1241 differ by 241, which is more than 240, so the second message's groupId
     * goes into imagePathList.
     */
    private long lastMsgTime = 60*4L;
    /**
     * GroupIds of messages whose row shows a time label; getItemView tests contains(msg.groupId).
     * The code here only ever adds to it, from every loader and from trackTimeTip.
     */
    private ArrayList<String> imagePathList = new ArrayList<String>();

    /**
     * Chooses what a pull-down does. When true it fetches server history through loadMoreHistory;
     * when false it reads older local messages through getHistoryFromLocal. It is set true when a
     * local page comes back short or empty.
     */
    private boolean hasMore2 = false;
    /**
     * Default picture decoded from resources. Image rows show it until their bitmap arrives, and
     * onClose recycles it.
     */
    private Bitmap avatar = BitmapFactory.decodeResource(getResources(), R.drawable.defaultpic);
    private String groupKey;
    /**
     * When true, tapping bottomLayout2 opens a dialog saying that messages in this chat are
     * blocked and cannot be sent.
     */
    private boolean isBlockedByMe;
    /**
     * Dims a button to half opacity on down and restores it on up, cancel or outside. It returns
     * false so the view's click listener still fires.
     */
    private View.OnTouchListener buttonTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked())
            {
                case MotionEvent.ACTION_DOWN:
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
    /**
     * Inserts the chosen emoji code at the cursor, then re-parses the whole text so emoji codes
     * render as images. The 50 passed to SmileyParser.parse is used by every parse call in this
     * class.
     */
    private OnSmileyItemChooseListener emojiChooseListener = new OnSmileyItemChooseListener() {
        @Override
        public void onEmojiChosen(EmojiInfo emoji) {
            // Cursor position before the insert. It is used both to split the text and to place
            // the cursor right after the inserted code.
            int selIndex = inputEdit.getSelectionEnd();
            Editable editableStr = inputEdit.getText();
            // Cursor inside the text: the code is spliced in. For "ab|cd" and the code "[x]" at
            // index 2, the text becomes "ab[x]cd" and the cursor moves to 2 + 3 = 5.
            if(selIndex < editableStr.length()) {
                String finalStr = editableStr.subSequence(0, selIndex) + emoji.text + editableStr.subSequence(selIndex, editableStr.length());
                inputEdit.setText(new SmileyParser(getContext()).parse(finalStr, 50));
                inputEdit.setSelection(selIndex + emoji.text.length());
            }
            else {
                // Cursor at the end: the code is appended and the cursor is put at the new end of
                // the text.
                inputEdit.setText(new SmileyParser(getContext()).parse(inputEdit.getText() + emoji.text, 50));
                inputEdit.setSelection(inputEdit.getText().length());
            }
        }

        @Override
        public void onDeleteClick() {
            // Only sends the delete event when there is text, so the key event removes the
            // character or smiley span before the cursor.
            String str = inputEdit.getText().toString();
            if(str != null && str.length() > 0) {
                inputEdit.onKeyDown(KeyEvent.KEYCODE_DEL, backKeyEvent);
            }
        }
    };

    /**
     * Sends a GIF emoji at once as a text message whose body is the emoji code. The rows show a
     * GifItem instead of text when SmileyParser maps that body to a resource.
     */
    private OnSmileyItemChooseListener gifItemChooseListener = new OnSmileyItemChooseListener() {
        @Override
        public void onEmojiChosen(EmojiInfo gif) {
            // The permission check runs first; nothing is sent and the input is left alone when it
            // fails.
            if(ViewOnClickAction.checkPermission(R.integer.聊天页_聊天窗口_表情_发形象物表情)) {
                // MQTTChatMsg fields carry other meanings on the send paths here: latitude is the
                // chat kind "group", content the group id, nickname the chat id, soundUrl the
                // body, address the type, senderName "client" and extra the sender's user id.
                MQTTChatMsg msg = new MQTTChatMsg();
                msg.receiveTime = System.currentTimeMillis() / 1000;
                msg.extra = Configure.getUid();
                msg.latitude = "group";
                msg.content = groupId;
                msg.nickname = chatId;
                msg.senderName = "client";
                msg.soundUrl = gif.text;
                msg.address = "text";
                // poiName carries the sender's nickname and avatar as JSON. setupCommonFields
                // reads "nickname" from it when the user table has no name for the sender.
                JSONObject jb = new JSONObject();
                try {
                    jb.put("nickname", Configure.getNick());
                    jb.put("avatar", Configure.getIcon());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // unescapeJava removes Java-style backslash escapes from the JSON text before it
                // is stored in poiName.
                msg.poiName = StringEscapeUtils.unescapeJava(jb.toString());

                // The row is shown before the message is handed to MessageManager, so it appears
                // at once; the input is cleared between the two steps.
                appendMsg(msg, true);
                inputEdit.setText("");
                saveMessage(msg);
            }
        }

        @Override
        public void onDeleteClick() {

        }
    };

    /**
     * Holds this chat's block flag. loadUserInfo sets it from shield == 1, and AFTER_BLACK_CHANGED
     * events for this chat id overwrite it.
     */
    private boolean enterSend = false;

    /**
     * Called when UserInfoLoader finishes a user. The group's own record updates the title; any
     * other user is stored in groupUsers and the list is redrawn so the rows show the new name and
     * avatar.
     */
    private UserInfoLoader.NetAccessListener userInfoListener = new UserInfoLoader.NetAccessListener() {
        @Override
        public void onUserLoaded(final MQTTChatUser user) {
            // groupId and chatId hold the same id after setGroupId, so the chatId checks inside
            // the posted block match the same user.
            if(user.userId.equals(groupId)){
                handlerHelper.postIfAlive(new Runnable() {
                    @Override
                    public void run() {
                        // The title uses the username unless it is empty or the literal text
                        // "null"; in those cases it falls back to the user id.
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
                // Replaces any earlier entry for this id. The redraw is posted through
                // handlerHelper so the adapter is told on the handler's thread.
                GroupChatUser u = new GroupChatUser();
                u.user = user;
                u.selected = true;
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

    /**
     * Page size for history. Local queries fetch twice this many (40) and keep the newest 20;
     * server queries ask for 20.
     */
    private int pageSize2 = 20;
    private CharSequence inputText;

    /**
     * Enables the emoji panel's send button while the input holds at least one character, spaces
     * included, and disables it when the input is empty.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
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

    private PullToRefreshListView.PullToRefreshListener pullRefreshListener = new PullToRefreshListView.PullToRefreshListener() {
        @Override
        public void onRefresh() {
            // Server history while hasMore2 is set, otherwise the next older local page.
            if (hasMore2) {
                loadMoreHistory(false);
            } else {
                getHistoryFromLocal();
            }
        }
    };


    private int pageIndex = 1;
    /**
     * Time anchor in seconds for server history. The first loadMoreHistory call sets it once, to
     * the oldest shown message's receive time or to now for an empty list; after that, only
     * historyOffset moves between pages.
     */
    private long lastRecordTime = 0;
    /**
     * Path the camera capture writes to. onActivityResult_2 sends the file on request code 99 if
     * it exists.
     */
    private String cameraFilePath = null;


    /**
     * Received messages waiting to be shown. queueForSave adds to it, and flushRunnable moves its
     * contents into chatMsgs in batches.
     */
    private ArrayList<MQTTChatMsg> cachedMsgList = new ArrayList<MQTTChatMsg>();
    /**
     * True while a flush thread is running, so scheduleSave starts a new thread only when it is
     * false; flushRunnable clears it when the queue is empty.
     */
    private boolean historyLoaded = false;
    // moves cached messages into the list once a second until none are left
    private Runnable flushRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on its own thread. Each pass posts one merge to the handler and sleeps a
            // second, and the loop ends once a merge has emptied the queue, so messages arriving
            // within that second join the next batch.
            while(cachedMsgList.size() > 0) {
                handlerHelper.postIfAlive(new Runnable() {
                    @Override
                    public void run() {
                        // The copy and clear happen inside one synchronized block on the queue, so
                        // a message is moved into chatMsgs once.
                        synchronized (cachedMsgList) {
                            chatMsgs.addAll(cachedMsgList);
                            cachedMsgList.clear();
                        }
                        adapter.notifyDataSetChanged();
                        // Scrolls only when isAtBottom is set, so a user reading older messages
                        // keeps their place.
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
            // Cleared after the loop so the next queueForSave starts a fresh flush thread.
            historyLoaded = false;
        }
    };
    /**
     * onBack hides this frame when it is visible and none of the panels is open.
     */
    private FrameLayout contentFrame;
    private EditText inputEdit;
    private ChooseMoreList moreList;
    private ImageView emojiButton2;
    private ImageView iconView;
    private LinearLayout popupLayout;
    private RelativeLayout bottomLayout;
    private RelativeLayout bottomLayout2;
    private ImageView backButton;
    private ImageView manageButton;
    private TextView titleView2;
    private boolean recordCancelled;
    private boolean hasMore;
    private boolean initialized2 = false;
    /**
     * Single click handler for every bar button. It compares v with each field, so a button must
     * be both stored in its field and given this listener to be handled.
     */
    private View.OnClickListener clickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // initialized2 is true while a voice recording runs (set in onRecordStart), so every
            // button click is ignored then; the root view and the list also swallow touches while
            // it holds.
            if (initialized2){
                return;
            }
            if(v == iconView){
                // The microphone permission is requested on each tap. The record panel toggles
                // only after it is granted and while CommunityLayout's isQavBlocked() returns
                // false; a denial is only logged.
                PermissionUtil.requestPermission(getContext(), Permission.MICROPHONE, new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
                        CircleShenCeStat.trackEventRes(R.string.聊天_聊天窗口_聊天_聊天窗口页面_点击发语音);
                        if (!CommunityLayout.instance.isQavBlocked()) {
                            if (recordView == null) {
                                initRecordView();
                            }

                            // Toggles the panel: shows it if hidden and hides it if shown.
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
                // emojiButton2 replaces iconView while the record panel is open. Tapping it closes
                // the panel and calls hidePanels, which toggles the soft keyboard when
                // keyboardShown is false.
                setRecordPanelShown(false);
                hidePanels();
            }else if(v == moreButton){
                // Toggles the more panel by its current visibility.
                setMorePanelShown(moreList.getVisibility() != View.VISIBLE);
            }else if(v == closeMoreBtn){
                setMorePanelShown(false);
                hidePanels();
            }
            else if(v == sendButton){
                CircleShenCeStat.trackEventRes(R.string.聊天_聊天窗口_聊天_聊天窗口页面_点击发送信息);
                String text = inputEdit.getText().toString();
                // Text over 1000 characters is refused with a tip and kept in the box for editing;
                // shorter non-empty text is built into a message the same way as the GIF path.
                if(!TextUtils.isEmpty(text)&&text.length()>1000) {
                    DialogUtils.showTips(getContext(), "字数超过限制", 0, 0);
                }
                else if(!TextUtils.isEmpty(text)) {
                    MQTTChatMsg msg = new MQTTChatMsg();
                    msg.receiveTime = System.currentTimeMillis() / 1000;
                    msg.extra = Configure.getUid();
                    msg.latitude = "group";
                    msg.content = groupId;
                    msg.nickname = chatId;
                    msg.senderName = "client";
                    msg.soundUrl = text;
                    msg.address = "text";
                    JSONObject jb = new JSONObject();
                    try {
                        jb.put("nickname", Configure.getNick());
                        jb.put("avatar", Configure.getIcon());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    msg.poiName = StringEscapeUtils.unescapeJava(jb.toString());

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
                // The user-info listener is removed before the popup is hidden, so no title update
                // lands on a hidden page.
                UserInfoLoader.removeListener(userInfoListener);
                CommunityLayout.instance.hidePopup(CircleChatPage.this);
            }else if(v == bottomLayout2) {
                // bottomLayout2 is created hidden in loadPids as a full-width strip inside
                // bottomContent; a tap only matters when isBlockedByMe is set.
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
                // Finds the group's key by matching groupId against the stored group chats. The
                // management page opens only when a key is found.
                for (GroupChatDBManager.GroupChatInfo info : GroupChatDBManager.getInstance().getGroupChats()) {
                    if (groupId != null && groupId.equals(info.groupId)) {
                        para = info.groupKey;
                        break;
                    }
                }

                if (!TextUtils.isEmpty(para)){
                    // The page is created by numeric id through PageLoader and receives the key
                    // through callMethod("getPara").
                    IPage chatMsgManage = PageLoader.createPage(1280000010, getContext());
                    chatMsgManage.callMethod("getPara", para);
                    CommunityLayout.instance.showPopupAnimated(chatMsgManage, true);
                }
            }
        }
    };
    /**
     * Registered in loadPids and removed in onClose. CHAT_UI_ADD_MSG appends the message and
     * scrolls to the bottom; AFTER_BLACK_CHANGED for this chat id stores the new flag in
     * enterSend.
     */
    private Event.OnEventListener chatEventListener = new Event.OnEventListener() {
        @Override
        public void onEvent(EventId id, Object[] params) {
            if(id == EventId.CHAT_UI_ADD_MSG) {
                // Checks that params exist and have the right type before casting, so a malformed
                // event is ignored.
                if(params != null && params.length > 0 && params[0] instanceof MQTTChatMsg) {
                    appendMsg((MQTTChatMsg) params[0], true);
                }
            } else if(id == EventId.AFTER_BLACK_CHANGED) {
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

    private FileLoader.LoadSoundFinishListener soundFinishListener = new FileLoader.LoadSoundFinishListener() {
        @Override
        public void onDelaySoundLoaded(MQTTChatMsg msg, boolean isSuccess) {
            // A delayed sound that finished loading is appended as a new row; it scrolls only if
            // isAtBottom is set.
            appendMsg(msg, isAtBottom);

        }

        @Override
        public void onCurrentSoundLoaded(final MQTTChatMsg sound, final boolean b) {
            // Marks the visible row for the loaded clip as NORMAL and refreshes its duration. A
            // row matches when its cardAvatar equals the clip's address or the local path
            // FileLoader maps that address to; only the first match is updated.
            handlerHelper.postIfAlive(new Runnable() {
                @Override
                public void run() {
                    int size = listView.getChildCount();
                    for (int i = 0; i < size; i++) {
                        View view = listView.getChildAt(i);
                        if(view instanceof SoundAction
                                && view instanceof BaseAction) {
                            BaseAction ba = (BaseAction) view;
                            MQTTChatMsg msg = ba.getMessage();
                            if (msg != null && msg.cardAvatar != null && msg.cardAvatar.length() > 0
                                    && (msg.cardAvatar.equals(sound.cardAvatar)
                                    || msg.cardAvatar.equals(fileLoader.getLocalPath(sound.cardAvatar)))) {
                                ba.setMessageState(MessageState.NORMAL);
                                ((SoundAction) view).setDuration(msg.customType);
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
            // Link handler for own text rows. params[0] is the clicked link, which opens through
            // CommunityLayout.handleUrl after a permission check.
            if (!TextUtils.isEmpty(params[0].toString()) && ViewOnClickAction.checkPermission(R.integer.好朋友_话题页)) {
                CommunityLayout.instance.handleUrl(params[0].toString());
            }
        }
    };

	private LinearLayout bottomLayout3;
	private DnImg imageLoader = new DnImg();
	private String currentUserAvatarUrl;
	private String currentLeftAvatarUrl;
	private Bitmap bgBitmap;
	private Bitmap userAvatarBitmap;
	private boolean keyboardShown;

    private RelativeLayout bottomContent;

    private String blacklabel = "拉黑";

	private void loadPids(Context context) {
		// The root consumes touches only while initialized2 (recording) is true, so nothing behind
		// the page reacts during a recording.
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return initialized2;
			}
		});
		setBackgroundColor(0xfff0f0f0);
		LayoutInflater inflater = LayoutInflater.from(context);

		fileLoader = new FileLoader();
		MessageManager.setLoadFileListener(loadFileListener);
		fileLoader.setSoundListener(soundFinishListener);
		Event.addListener(chatEventListener);
		inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// This call replaces the colour set a few lines above with app_bg_color.
		this.setBackgroundColor(getResources().getColor(R.color.app_bg_color));
		// Both start as the default member icon. bgBitmap is the starting avatar on others' rows;
		// userAvatarBitmap is used on own rows until setUserIcon loads the real one.
		bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.circle_member_default_icon);
		userAvatarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.circle_member_default_icon);

		RelativeLayout.LayoutParams lp5;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Despite its name this is the top bar, aligned to the parent top with id chatpage_topbar;
		// the list is laid out below it.
		bottomLayout = new RelativeLayout(context);
		bottomLayout.setId(R.id.chatpage_topbar);
		bottomLayout.setBackgroundResource(R.drawable.framework_top_bar_bg);
		this.addView(bottomLayout, lp);

		lp5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp5.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Title text, set from the chat name or the user info. It stays on one line at most 400
		// scaled dp wide and is ellipsized at the end.
		titleView2 = new TextView(this.getContext());
		titleView2.setGravity(Gravity.CENTER);
		titleView2.setTextColor(0xff666666);
		titleView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		titleView2.setMaxWidth(Utils.scaleDp(400));
		titleView2.setSingleLine();
		titleView2.setEllipsize(TextUtils.TruncateAt.END);
		titleView2.getPaint().setFakeBoldText(true);
		bottomLayout.addView(titleView2, lp5);

		lp5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp5.addRule(RelativeLayout.CENTER_VERTICAL);
		backButton = new ImageView(context);
		backButton.setImageResource(R.drawable.framework_back_normal);
		Utils.applyThemeFilter(context, backButton);
		backButton.setOnClickListener(clickListener2);
		bottomLayout.addView(backButton, lp5);

		lp5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp5.addRule(RelativeLayout.CENTER_VERTICAL);
		manageButton = new ImageView(context);
		manageButton.setImageResource(R.drawable.group_chat_manage_btn);
		Utils.applyThemeFilter(context, manageButton);
		manageButton.setOnClickListener(clickListener2);
		bottomLayout.addView(manageButton, lp5);

		// Bottom-aligned container. It holds the input bar first; the more, emoji and record
		// panels are each placed BELOW the bar at 502 scaled dp tall and shown one at a time.
		RelativeLayout.LayoutParams lp7 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp7.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomContent = new RelativeLayout(context);
		bottomContent.setId(R.id.chatpage_btmcontent);
		this.addView(bottomContent, lp7);
		RelativeLayout.LayoutParams lp8 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp8.bottomMargin = Utils.scaleDp(2);
		// Input bar with a 2 dp bottom margin; its id anchors the BELOW rules of the three panels.
		bottomBar = new RelativeLayout(context);
		bottomBar.setId(R.id.chatpage_btmbar);
		bottomBar.setBackgroundColor(0xffffffff);
		bottomContent.addView(bottomBar, lp8);

		lp5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp5.addRule(RelativeLayout.CENTER_VERTICAL);
		bottomLayout3 = new LinearLayout(context);
		bottomLayout3.setGravity(Gravity.BOTTOM);
		bottomBar.addView(bottomLayout3, lp5);

		View line = new View(context);
		line.setBackgroundColor(0xfff0f0f0);
		lp = new RelativeLayout.LayoutParams(-1, bottomLayout.getId());
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		LinearLayout.LayoutParams lp9 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout recordButtonLayout = new RelativeLayout(context);
		bottomLayout3.addView(recordButtonLayout, lp9);
		RelativeLayout.LayoutParams layoutParams2;
		// iconView is the voice button. emojiButton2 sits in the same spot, hidden, and
		// setRecordPanelShown swaps the two.
		layoutParams2 = new RelativeLayout.LayoutParams(Utils.scaleWidthPx(98), Utils.scaleWidthPx(98));
		layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
		iconView = new ImageView(context);
		iconView.setScaleType(ImageView.ScaleType.CENTER);
		iconView.setImageResource(R.drawable.chat_page_record_normal);
		iconView.setOnClickListener(clickListener2);
		iconView.setOnTouchListener(buttonTouchListener);
		recordButtonLayout.addView(iconView, layoutParams2);
		layoutParams2 = new RelativeLayout.LayoutParams(Utils.scaleWidthPx(98), Utils.scaleWidthPx(98));
		layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
		emojiButton2 = new ImageView(context);
		emojiButton2.setScaleType(ImageView.ScaleType.CENTER);
		emojiButton2.setVisibility(View.GONE);
		emojiButton2.setImageResource(R.drawable.chat_page_record_selected_normal);
		emojiButton2.setOnClickListener(clickListener2);
		emojiButton2.setOnTouchListener(buttonTouchListener);
		Utils.applyThemeFilter(context, emojiButton2);
		recordButtonLayout.addView(emojiButton2, layoutParams2);


		LinearLayout.LayoutParams llp0 = new LinearLayout.LayoutParams(0, -2);
		llp0.gravity = Gravity.CENTER_VERTICAL;
		llp0.weight = 1f;
		// Overrides paste handling so pasted text is re-parsed into smiley images and the cursor
		// returns to where the paste left it.
		inputEdit = new EditText(context) {
			@Override
			public boolean onTextContextMenuItem(int id) {
				inputEdit.getSelectionEnd();
				boolean isConsume = super.onTextContextMenuItem(id);
				// Cursor end after the paste. It is reapplied after setText, which would otherwise
				// move the cursor.
				int end = inputEdit.getSelectionEnd();
				if (id == android.R.id.paste) {
					if (inputEdit != null) {
						// Re-render pasted text so emoji codes show as images
						SmileyParser smileyParser = new SmileyParser(getContext());
						inputEdit.setText(smileyParser.parse(inputEdit.getText(), 50));
						inputEdit.setSelection(end);
					}
				}
				return isConsume;
			}
		};
		Utils.tintCursor(inputEdit);
		inputEdit.setBackgroundDrawable(null);
		inputEdit.setPadding(0, Utils.scaleDp(20), 0, Utils.scaleDp(20));
		// The input grows up to four lines before it scrolls.
		inputEdit.setMaxLines(4);
		inputEdit.setFocusable(true);
		inputEdit.setGravity(Gravity.CENTER_VERTICAL);
		inputEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		inputEdit.setHintTextColor(0xffb2b2b2);
		inputEdit.setHint("输入新信息");
		bottomLayout3.addView(inputEdit, llp0);
		// inputWatcher toggles the emoji panel's send button; the second watcher below swaps
		// moreButton and sendButton.
		inputEdit.addTextChangedListener(inputWatcher);

		// Touching the input closes all three panels so the keyboard can take their place. It
		// returns false so the EditText still receives the touch.
		inputEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setMorePanelShown(false);
				setEmotPanelShown(false);
				setRecordPanelShown(false);
				return false;
			}
		});

		inputEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
                // Shows the send button only when the trimmed text is non-empty, and the more
                // button otherwise; the two share one slot in the bar.
                if (inputEdit != null) {
					String content = inputEdit.getText().toString().trim().trim();
					if (!TextUtils.isEmpty(content)) {
						sendButton.setVisibility(View.VISIBLE);
						moreButton.setVisibility(View.INVISIBLE);
						moreButton.setVisibility(View.INVISIBLE);
					} else {
						sendButton.setVisibility(View.INVISIBLE);
						moreButton.setVisibility(View.VISIBLE);
						moreButton.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout rightMenuLayout = new LinearLayout(context);
		rightMenuLayout.setGravity(Gravity.CENTER_VERTICAL);
		bottomLayout3.addView(rightMenuLayout, llp1);

		LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout emojiIconLayout = new RelativeLayout(context);
		rightMenuLayout.addView(emojiIconLayout, llp2);

		RelativeLayout.LayoutParams rlp4 = new RelativeLayout.LayoutParams(-2, Utils.scaleWidthPx(98));
		rlp4.addRule(RelativeLayout.CENTER_VERTICAL);
		emojiButton = new ImageView(context);
		emojiButton.setScaleType(ImageView.ScaleType.CENTER);
		emojiButton.setImageResource(R.drawable.framework_emoji_icon_selector);
		emojiButton.setOnClickListener(clickListener2);
		emojiButton.setOnTouchListener(buttonTouchListener);
		emojiIconLayout.addView(emojiButton, rlp4);

		RelativeLayout.LayoutParams rlp5 = new RelativeLayout.LayoutParams(-2, Utils.scaleWidthPx(98));
		rlp5.addRule(RelativeLayout.CENTER_VERTICAL);
		emojiChosenIcon = new ImageView(context);
		emojiChosenIcon.setScaleType(ImageView.ScaleType.CENTER);
		emojiChosenIcon.setImageResource(R.drawable.selector_framework_emoji_icon_choosed);
		emojiChosenIcon.setOnClickListener(clickListener2);
		emojiChosenIcon.setVisibility(View.GONE);
		emojiChosenIcon.setOnTouchListener(buttonTouchListener);
		Utils.applyThemeFilter(context, emojiChosenIcon);
		emojiIconLayout.addView(emojiChosenIcon, rlp5);

		LinearLayout.LayoutParams llp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout moreButtonOrSendLayout = new RelativeLayout(context);
		rightMenuLayout.addView(moreButtonOrSendLayout, llp3);
		RelativeLayout.LayoutParams rlp9 = new RelativeLayout.LayoutParams(Utils.scaleWidthPx(98), Utils.scaleWidthPx(98));
		rlp9.addRule(RelativeLayout.CENTER_IN_PARENT);
		moreButton = new ImageView(context);
		moreButton.setScaleType(ImageView.ScaleType.CENTER);
		moreButton.setImageResource(R.drawable.chat_page_more_btn_out);
		moreButton.setOnClickListener(clickListener2);
		moreButton.setOnTouchListener(buttonTouchListener);
		moreButtonOrSendLayout.addView(moreButton, rlp9);
		RelativeLayout.LayoutParams rlp10 = new RelativeLayout.LayoutParams(Utils.scaleWidthPx(98), Utils.scaleWidthPx(98));
		rlp10.addRule(RelativeLayout.CENTER_IN_PARENT);
		closeMoreBtn = new ImageView(context);
		closeMoreBtn.setScaleType(ImageView.ScaleType.CENTER);
		closeMoreBtn.setImageResource(R.drawable.chat_page_more_cancel_brn_normal);
		closeMoreBtn.setOnClickListener(clickListener2);
		closeMoreBtn.setVisibility(View.GONE);
		closeMoreBtn.setOnTouchListener(buttonTouchListener);
		Utils.applyThemeFilter(context, closeMoreBtn);
		moreButtonOrSendLayout.addView(closeMoreBtn, rlp10);

		RelativeLayout.LayoutParams rlp11 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp11.addRule(RelativeLayout.CENTER_IN_PARENT);
		sendButton = new CustomImageButton(this.getContext());
		sendButton.setBackgroundResource(R.drawable.chatpage_send_btn_bg);
		sendButton.setGravity(Gravity.CENTER);
		sendButton.setTextColor(0xffffffff);
		sendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		sendButton.setText("发送");
		// Starts hidden; the watcher above reveals it once non-blank text is typed.
		sendButton.setVisibility(View.GONE);
		sendButton.setOnClickListener(clickListener2);
		moreButtonOrSendLayout.addView(sendButton, rlp11);
		// Aliases used by the panel methods. iconCancel and iconCancel2 are the more and
		// close-more buttons, chosenIcon and ivEmotion the emoji and close-emoji buttons, ivRecord
		// and key the voice button and its replacement, and mInputEdit the input.
		iconCancel = moreButton;
		iconCancel2 = closeMoreBtn;
		chosenIcon = emojiButton;
		ivEmotion = emojiChosenIcon;
		ivRecord = iconView;
		key = emojiButton2;
		mInputEdit = inputEdit;

		// More panel, 502 scaled dp tall, hidden until setMorePanelShown(true).
		lp8 = new RelativeLayout.LayoutParams(-1, Utils.scaleDp(502));
		lp8.addRule(RelativeLayout.BELOW, bottomBar.getId());
		moreList = new ChooseMoreList(context);
		moreList.setOnItemChooseListener(moreItemChooseListener);
		bottomContent.addView(moreList, lp8);
		moreList.setVisibility(View.GONE);


		RelativeLayout.LayoutParams lp20 = new RelativeLayout.LayoutParams(-1, Utils.scaleWidthPx(100));
		// Hidden strip across the bottom content; its click explains the block when isBlockedByMe
		// is set.
		bottomLayout2 = new RelativeLayout(context);
		bottomLayout2.setVisibility(View.GONE);
		bottomLayout2.setOnClickListener(clickListener2);
		bottomContent.addView(bottomLayout2, lp20);
		adapter = new ChatAdapter(context);

		lp7 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp7.addRule(RelativeLayout.BELOW, bottomLayout.getId());
		lp7.addRule(RelativeLayout.ABOVE, bottomContent.getId());
		// The list swallows every touch while initialized2 is true, so it cannot scroll or be
		// tapped during a recording.
		listView = new PullToRefreshListView(context, true, true) {
			@Override
			public boolean dispatchTouchEvent(MotionEvent ev) {
				if (initialized2)
					return true;
				return super.dispatchTouchEvent(ev);
			}
		};
		listView.setBackgroundColor(getResources().getColor(R.color.app_bg_color));
		listView.setId(R.id.chatpage_listview);
		listView.setAdapter(adapter);
		listView.setDividerHeight(0);
		listView.setPullToRefreshEnable(true);
		listView.setHeadandTailViewViewBackgroundColor(getResources().getColor(R.color.app_bg_color));
		listView.setPullToRefreshListener(pullRefreshListener);
		listView.setFadingEdgeLength(0);
		ColorDrawable selector = new ColorDrawable();
		selector.setAlpha(0);
		listView.setSelector(selector);
		listView.setCacheColorHint(0);
		this.addView(listView, lp7);
		listView.setOnScrollListener(scrollListener);
		// A touch on the list hides the keyboard and consumes the touch when the keyboard is up.
		// Otherwise it closes the panels and lets the touch through so the list still scrolls.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean b = false;
				if (keyboardShown) {
					hideKeyboard();
					b = true;
				} else {
					setMorePanelShown(false);
					setRecordPanelShown(false);
					setEmotPanelShown(false);
				}
				return b;
			}
		});
		// When playback stops, the visible sound rows stop their animation.
		speexPlayer.setOnStopListener(new Runnable() {
			@Override
			public void run() {
				stopPlayingItems();
			}
		});
		// Toast inflated from a layout and placed above the bottom content, 140 scaled px up.
		// stopRecording and cancelRecording hide it with a fade when it is visible.
		popupLayout = (LinearLayout)inflater.inflate(R.layout.chatpage_recorder_timeout_toast, null);
		popupLayout.setVisibility(View.GONE);
		RelativeLayout.LayoutParams lp11 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp11.addRule(RelativeLayout.ABOVE, bottomContent.getId());
		lp11.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp11.setMargins(0, 0, 0, Utils.scaleWidthPx(140));
		addView(popupLayout, lp11);
		chatPopLayout = popupLayout;

		// Cache size and parallel task limit for loading row avatars.
		listImgLoader.setCacheSize(1024);
		listImgLoader.setMaxTaskCount(10);

		Event.addListener(eventListener);
	}

	/**
	 * The dialog is built and shown only while the field is null, so repeated calls do nothing.
	 * Both the confirm button and any dismissal close the page.
	 */
	private void showLeaveDialog() {
		if(dialog == null) {
			dialog = new CustomGenericDialog(getContext());
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					CommunityLayout.instance.closePage(CircleChatPage.this);
					dialog.dismiss();
				}
			});

			dialog.setTitleAndMessage("", "你已不在该圈聊");
			dialog.setConfirmButton("关闭", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommunityLayout.instance.closePage(CircleChatPage.this);
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	/**
	 * Loads an avatar at 100 scaled px. When the URL matches currentUserAvatarUrl the bitmap
	 * becomes userAvatarBitmap, and in every case the visible own rows are refreshed. loadUserInfo
	 * also calls it with the group's avatar URL, whose result only triggers that refresh.
	 */
	private void setUserIcon(final String iconUrl) {
		imageLoader.loadImage(iconUrl, Utils.scaleWidthPx(100), new DnImg.OnDnImgCacheListener() {
			@Override
			public void onProgress(String url, int bytesRead, int bytesTotal) {
			}

			@Override
			public void onFinish(final String url, String localPath, final Bitmap bitmap) {
				// Network results are posted to the handler; the cache-hit callback below updates
				// the bitmap directly.
				if(url != null && bitmap != null) {
					handlerHelper.postIfAlive(new Runnable() {
						@Override
						public void run() {
							if(bitmap != null) {
								if(url.equals(currentUserAvatarUrl))
									userAvatarBitmap = bitmap;
								refreshOwnMessageIcons();
							}
						}
					});
				}
			}

			@Override
			public void onCacheFinish(String url, String localPath, Bitmap bitmap) {
				if(bitmap != null && url != null && url.equals(currentUserAvatarUrl)) {
					userAvatarBitmap = bitmap;
				}
				refreshOwnMessageIcons();
			}
		});
	}

	/**
	 * Walks only the rows on screen. Rows whose message has status 1 get userAvatarBitmap here;
	 * other rows take it from getItemView when they are bound again.
	 */
	private void refreshOwnMessageIcons() {
		int childrenCount = listView.getChildCount();
		for(int i = 0; i < childrenCount; i++) {
			View view = listView.getChildAt(i);
			if(view instanceof BaseAction) {
				BaseAction action = (BaseAction) view;
				MQTTChatMsg message = ((BaseAction) view).getMessage();
				if(message != null && message.status == 1) {
					action.setAvatar(userAvatarBitmap);
				}
			}
		}
	}

	/**
	 * Created on first use and added below the input bar. Its send callback posts the input text
	 * as a text message, built like the send button's message.
	 */
	private void initEmotionPage() {
		emotIconPage = new EmotIconPage(getContext());
		emotIconPage.setEmojiOnItemChooseListener(emojiChooseListener);
		emotIconPage.setGifOnItemChooseListener(gifItemChooseListener);
		emotIconPage.setMyOnClickListener(new EmotIconPage.MyOnClickListener() {
			@Override
			public void onSend() {
				// Sends only when the input is non-empty, then clears it.
				if(inputEdit.getText().toString().length() > 0) {
					TongJi.trackEventById(R.integer.聊天页_聊天窗口_表情_发emoji表情);
                    String text = inputEdit.getText().toString();
                    MQTTChatMsg chatMsg = new MQTTChatMsg();
					chatMsg.receiveTime = System.currentTimeMillis()/1000;
					chatMsg.extra = Configure.getUid();
					chatMsg.latitude = "group";
					chatMsg.soundUrl = text;
					chatMsg.content = groupId;
					chatMsg.nickname = chatId;
					chatMsg.senderName = "client";
					chatMsg.address  = "text";
					JSONObject userInfo = new JSONObject();
					try {
						userInfo.put("nickname" , Configure.getNick());
						userInfo.put("avatar" , Configure.getIcon());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					chatMsg.poiName = StringEscapeUtils.unescapeJava(userInfo.toString());
                    appendMsg(chatMsg, true);
                    inputEdit.setText("");
                    saveMessage(chatMsg);
                }
			}
		});
		emotIconPage.setVisibility(GONE);
		RelativeLayout.LayoutParams lp8 = new RelativeLayout.LayoutParams(-1, Utils.scaleDp(502));
		lp8.addRule(RelativeLayout.BELOW, bottomBar.getId());
		bottomContent.addView(emotIconPage, lp8);
	}

	/**
	 * Fires on every height change: a shrink marks the keyboard as shown and any other change
	 * marks it as hidden.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// A shrinking height means the soft keyboard has been shown
		if (oldh > h) {
		    // Scrolls after 200 ms so the last message stays visible above the keyboard.
		    scrollToBottom(200);
        }

		// When the keyboard opens while the close-emoji icon is showing, the two icons are swapped
		// back; the emoji panel view itself is not hidden here.
		if (oldh > h) {
			keyboardShown = true;
			if (emojiChosenIcon != null && emojiButton != null) {
				if (emojiChosenIcon.getVisibility() == View.VISIBLE) {
					emojiButton.setVisibility(View.VISIBLE);
					emojiChosenIcon.setVisibility(View.GONE);
				}
			}
		} else
			keyboardShown = false;
	}
	CustomGenericDialog genericDialog;
	/**
	 * Set once the server returns an empty page. After that, loadMoreHistory only shows the
	 * all-loaded tip and stops the spinner.
	 */
	private boolean loadingMore;
	/**
	 * True while a server history request runs; a second loadMoreHistory call does nothing until
	 * it is cleared.
	 */
	private boolean autoScroll;
	/**
	 * Number of new messages received from server history so far. It is passed as the offset of
	 * the next request.
	 */
	private int historyOffset;
	private String avatarUrl;
	private String cameraPath; //聊天页标题
	/**
	 * The group's avatar URL taken from the user table in loadUserInfo.
	 */
	private String outputDir;
	private TextView titleView;

	/**
	 * Entry point. It sets groupId and chatId to the same id, hides the keyboard, and 100 ms later
	 * registers the listeners and loads user info and messages, so any code that reads chatId must
	 * run after this.
	 */
	public void setGroupId(final String id, final String chatName)
	{
		groupId = id;
		chatId = groupId;
		// avatarUrl holds the signed-in user's id, not a URL. Own rows pass it to
		// IconView.setUserId, so tapping an own avatar opens that user's zone.
		avatarUrl = Configure.getUid();
		Utils.hideInput(getContext());

		handlerHelper.postDelayedIfAlive(new Runnable() {
			@Override
			public void run()
			{
				UserInfoLoader.addListener(userInfoListener);
				loadUserInfo(chatName);
				MessageManager.setSendMsgListener(sendMsgListener);
			}
		}, 100);
	}

	/**
	 * The title takes chatName when given, else the stored username, else the chat id. For
	 * example, setParams passes "", so the stored name is shown, or the id if there is none.
	 */
	private void loadUserInfo(String chatName)
	{
		MQTTChatUser userObj = new MQTTChatUser();
		userObj.userId = chatId;
		UserDBTools.loadUserInfo(userObj);
		if(userObj != null)
		{
			if(TextUtils.isEmpty(chatName))
			{
				if(!TextUtils.isEmpty(userObj.username))
					cameraPath = userObj.username;
				else
					cameraPath = chatId;
			}else
			{
				cameraPath = chatName;
			}

			titleView2.setText(cameraPath);
			if(!TextUtils.isEmpty(userObj.avatarUrl))
			{
				outputDir = userObj.avatarUrl;
				setUserIcon(userObj.avatarUrl);
			}
			// shield == 1 marks this chat as blocked; enterSend keeps that flag until an
			// AFTER_BLACK_CHANGED event changes it.
			enterSend = userObj.shield == 1;
		}

		// Requests a fresh copy from the network; userInfoListener updates the title when it
		// arrives.
		UserInfoLoader.loadUserInfo(userObj);
		currentIconUrl = Configure.getIcon();
		currentUserAvatarUrl = currentIconUrl;

		setUserIcon(currentIconUrl);

		// Kol "1" turns on the badge on own avatars through allowSend.
		if(Configure.getKol().equals("1"))
		{
			allowSend = true;
		}else
		{
			allowSend = false;
		}
		// initChat runs last because it needs chatId, the input and the adapter to be ready.
		firstLoad = true;
		initChat();
	}

	/**
	 * Sets direction on every message with this timestamp (the argument named listener). Direction
	 * drives the row state in setupCommonFields (0 failed, 2 sending), and the list is not redrawn
	 * here.
	 */
	private void updateMsgStatus(long listener, int direction)
	{
		//更新聊天状态
		for(int i = 0; i < chatMsgs.size(); i++)
		{
			if(chatMsgs.get(i).timestamp == listener)
			{
				chatMsgs.get(i).direction = direction;
			}
		}
	}

	/**
	 * Restores a draft into the input, loads the last local page and shows it. If fewer than
	 * pageSize2 (20) messages came back, it also fetches server history silently. Finally it calls
	 * removeChat for this chat and registers receiveListener for it.
	 */
	private void initChat()
	{
		getDraftMsg();
		ArrayList<MQTTChatMsg> list = loadRecentMsgs(chatId);
		initChatMsg(list);
		// For example, 12 local messages is fewer than 20, so a silent server load starts. An
		// empty store returns null, which also starts one.
		if(list == null || list != null && list.size() < pageSize2)
		{
			hasMore2 = true;
			loadMoreHistory(true);
		}

		MQTTChat.getInstance().removeChat(chatId, "client");
		MQTTChat.getInstance().addReceiveListener(receiveListener, chatId);
	}

	/**
	 * Keeps group messages of type tips, text, image, sound or file, and rejects null.
	 */
	private boolean isShowableMsg(MQTTChatMsg msg)
	{
		return (msg == null) ? false : ("group".equals(msg.latitude) && ((msg.address.equals("tips")) || (msg.address.equals("text")) || (msg.address.equals("image")) || (msg.address.equals("sound")) || (msg.address.equals("file"))));
	}

	/**
	 * Fetches up to 40 (pageSize2 × 2) messages before a time anchor and drops those already in
	 * chatMsgs by groupId. It keeps the showable ones, sorts them by receive time and returns the
	 * newest 20, or null when nothing is left.
	 */
	private ArrayList<MQTTChatMsg> loadRecentMsgs(String chatId)
	{
		// The anchor is the receive time of the first text, image, sound or file message in
		// chatMsgs, which is the oldest shown one; with none it is now.
		long lastTime = System.currentTimeMillis() / 1000;
		for(MQTTChatMsg msg : chatMsgs)
		{
			if("text".equals(msg.address) || "image".equals(msg.address) || ("sound".equals(msg.address)) || "file".equals(msg.address))
			{
				lastTime = msg.receiveTime;
				break;
			}
		}
		ArrayList<MQTTChatMsg> list = MQTTChat.getInstance().getMessagesBetween(chatId, "group", lastTime,
				pageSize2 * 2);

		ArrayList<MQTTChatMsg> resultList = null;
		if(list != null && list.size() > 0)
		{
			ArrayList<MQTTChatMsg> list2 = new ArrayList<MQTTChatMsg>();
			for(MQTTChatMsg msg : list)
			{
				boolean isRepeat = false;
				// Each fetched message is compared by groupId with every shown message, so the
				// work grows with the product of the two list sizes.
				for(MQTTChatMsg msg2 : chatMsgs)
				{
					if(msg.groupId.equals(msg2.groupId))
					{
						isRepeat = true;
					}
				}
				if(isRepeat == false)
				{
					list2.add(msg);
				}
			}
			ArrayList<MQTTChatMsg> list3 = new ArrayList<MQTTChatMsg>();
			int t2 = list2.size();
			for(int t1 = 0; t1 < t2; t1++)
			{
				MQTTChatMsg msg = list2.get(t1);

				if(isShowableMsg(msg))
				{
					list3.add(msg);
				}
			}

			// Sorts by receiveTime in seconds, oldest first; the long difference is cast to int
			// for the comparator.
			Collections.sort(list3, new Comparator() {
				public int compare(Object o1, Object o2)
				{
					MQTTChatMsg p1 = (MQTTChatMsg) o1;
					MQTTChatMsg p2 = (MQTTChatMsg) o2;
					return compareByTime(p1, p2);
				}

				public int compareByTime(MQTTChatMsg p1, MQTTChatMsg p2)
				{
					return (int) (p1.receiveTime - p2.receiveTime);
				}
			});

			resultList = new ArrayList<>();
			int t3 = list3.size();
			// Keeps the newest pageSize2. With 35 sorted messages the loop starts at 35 − 20 = 15
			// and copies indexes 15 to 34; with 12 it starts at 0 and copies all of them.
			for(int t4 = (list3.size() < pageSize2 ? 0 : (list3.size() - pageSize2)); t4 < t3; t4++)
			{
				MQTTChatMsg msg = list3.get(t4);
				resultList.add(msg);
			}
			if(resultList != null && resultList.size() > 0)
			{
				int t5 = resultList.size();
				for(int i = 0; i < t5; i++)
				{
					// The first message of the page always shows its time; a later one shows it
					// when it is more than lastMsgTime seconds after the one before.
					if(i == 0)
					{
						imagePathList.add(resultList.get(i).groupId);
					} else if(i < t5)
					{
						long time1 = resultList.get(i).receiveTime;
						long time2 = resultList.get(i - 1).receiveTime;
						if(Math.abs(time1 - time2) > lastMsgTime)
						{
							imagePathList.add(resultList.get(i).groupId);
						}
					}
				}

				// Rebuilds pendingMsgList from this page for the image browser.
				collectImageMessages(resultList);
			} else
			{
				resultList = null;
			}
		} else
		{
			resultList = null;
		}
		return resultList;
	}

	/**
	 * Writes on a new thread. The chat and kind are taken from msgs[0], so the array must be
	 * non-empty and hold messages of one chat.
	 */
	private void saveMsgsToDb(final MQTTChatMsg[] msgs)
	{
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				MQTTChatMsgDb.updateMsgs(msgs, MQTTChat.getInstance().getDbPath(), msgs[0].nickname, msgs[0].latitude);
			}
		}).start();
	}

	/**
	 * Marks a sound message read in the store on a new thread, off the UI thread.
	 */
	private void setSoundReaded(final MQTTChatMsg msg)
	{
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				MQTTChat.getInstance().updateMsgStatus(msg);
			}
		}).start();
	}

	/**
	 * Stores the text and position for the popup's click handler, then shows a 92 × 80 scaled px
	 * popup near the anchor.
	 */
	private void showPopup(View anchor, CharSequence text, String path, int positionPopp, int x, int y)
	{
		inputText = text;
		listPosition = positionPopp;
		View popupView = createPopupView(getContext(), path);
		popupWindow = new PopupWindow(popupView, Utils.scaleWidthPx(92), Utils.scaleWidthPx(80));
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popupwindow_bg));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Position 2 places the popup above the anchor, 10 px in from its left. Other values
		// center it on x and lift it above y by the popup and anchor heights.
		if(listPosition == 2)
		{
			popupWindow.showAsDropDown(anchor, 10, -anchor.getHeight() - popupWindow.getHeight() - 10);
			return;
		}
		popupWindow.showAsDropDown(anchor, x - popupWindow.getWidth() / 2, y - popupWindow.getHeight() - anchor.getHeight());
	}

	/**
	 * Single-label popup; both the layout and the label send clicks to clickListener.
	 */
	private View createPopupView(Context context, String path)
	{
		RelativeLayout layout = new RelativeLayout(context);
		layout.setMinimumWidth(Utils.scaleWidthPx(92));
		layout.setMinimumHeight(Utils.scaleWidthPx(80));
		layout.setOnClickListener(clickListener);
		RelativeLayout.LayoutParams paraLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		paraLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView tv = new TextView(context);
		tv.setText(path);
		tv.setGravity(Gravity.CENTER);
		tv.setSingleLine();
		tv.setTextColor(0xffffffff);
		tv.setTextSize(14);
		layout.addView(tv, paraLayout);
		tv.setOnClickListener(clickListener);
		return layout;
	}

	/**
	 * Reads a page of server history on a worker thread and puts it before the shown messages.
	 * loadingMore means the server already returned an empty page, so the call only shows the
	 * all-loaded tip (unless silent) and stops the spinner. autoScroll blocks a second request
	 * while one runs.
	 */
	private void loadMoreHistory(final boolean silent)
	{
		if(loadingMore)
		{
			if(!silent)
			{
				DialogUtils.showTips(getContext(), "已加载全部记录", 0, 1);
			}
			listView.hideProgress();
		} else if(!autoScroll)
		{
			autoScroll = true;
			// Snapshot taken on the calling thread, so the worker compares against a stable copy
			// of chatMsgs.
			final ArrayList<MQTTChatMsg> snapshot = new ArrayList<MQTTChatMsg>(chatMsgs);
			new Thread(new Runnable() {
				@Override
				public void run()
				{
					// lastRecordTime is fixed on the first call only; later pages move forward
					// through historyOffset instead.
					if(lastRecordTime == 0)
					{
						lastRecordTime = System.currentTimeMillis() / 1000;
						if(snapshot.size() > 0)
						{
							lastRecordTime = snapshot.get(0).receiveTime;
						}
					}
					// Asks for pageSize2 (20) messages before lastRecordTime, starting at
					// historyOffset.
					final ArrayList<MQTTChatMsg> chatList = MQTTChat.getInstance().getGroupHistory("group_history",
							lastRecordTime, groupId, historyOffset, pageSize2);
					if(chatList != null && chatList.size() > 0)
					{
						final ArrayList<MQTTChatMsg> list = new ArrayList<>();
						// isRepeat is reset after each message, so one duplicate does not hide the
						// messages after it.
						boolean isRepeat = false;

						for(MQTTChatMsg msg : chatList)
						{
							for(MQTTChatMsg msg2 : snapshot)
							{
								if(msg.groupId.equals(msg2.groupId))
								{
									isRepeat = true;
								}
							}
							if(isRepeat == false)
							{
								// Messages from server history are stored with readState 1.
								msg.readState = 1;
								list.add(msg);
							}

							isRepeat = false;
						}
						// The offset grows by the new messages only, counted before type
						// filtering. For example, 20 fetched with 3 already shown adds 17.
						historyOffset = historyOffset + list.size();
						// Only the types the list has rows for are shown.
						for(int i = list.size() - 1; i >= 0; i--)
						{
							if(!isDisplayType(list.get(i).address))
							{
								list.remove(i);
							}
						}
						// Time labels are worked out over the whole fetched page, in the server's
						// order, including duplicates and filtered types.
						for(int i = 0; i < chatList.size(); i++)
						{
							if(i == 0)
							{
								imagePathList.add(chatList.get(i).groupId);
							} else
							{
								long time1 = chatList.get(i).receiveTime;
								long time2 = chatList.get(i - 1).receiveTime;
								if(Math.abs(time1 - time2) > lastMsgTime)
								{
									imagePathList.add(chatList.get(i).groupId);
								}
							}

						}
						// The history is read on the worker thread, but it is merged with
						// chatMsgs and chatMsgs is replaced only on the handler thread.
						handlerHelper.postIfAlive(new Runnable() {
							@Override
							public void run()
							{
								// New history first, then the current messages; the result refills
								// chatMsgs in place.
								list.addAll(chatMsgs);
								chatMsgs.clear();
								chatMsgs.addAll(list);
								adapter.notifyDataSetChanged();
								// Selects the row at the fetched page's size so the view stays
								// near the message that was on top; it then stops the pull
								// spinner.
								listView.setSelection(chatList.size());
								listView.hideProgress();
							}
						});
					}
					else
					{
						handlerHelper.postIfAlive(new Runnable() {
							@Override
							public void run()
							{
								// An empty page sets loadingMore, so later pulls stop asking the
								// server.
								loadingMore = true;
								if(!silent)
								{
									DialogUtils.showTips(getContext(), "已加载全部记录", 0, 1);
								}
								listView.hideProgress();
							}
						});
					}
					// Cleared on the worker when it is done, whatever the result, so the next pull
					// can request again.
					autoScroll = false;
				}
			}).start();
		}
	}

	private void getHistoryFromLocal()
	{
		// Runs on the handler 500 ms later. It follows the same steps as loadRecentMsgs, also
		// filters by isDisplayType, and puts the result before chatMsgs while keeping the view on
		// the same message.
		handlerHelper.postDelayedIfAlive(new Runnable() {
			@Override
			public void run()
			{
				long lastTime = System.currentTimeMillis() / 1000;
				for(MQTTChatMsg msg : chatMsgs)
				{
					if("text".equals(msg.address) || "image".equals(msg.address) || ("sound".equals(msg.address)) || "file".equals(msg.address))
					{
						lastTime = msg.receiveTime;
						break;
					}
				}
				ArrayList<MQTTChatMsg> list = null;
				list = MQTTChat.getInstance().getMessagesBetween(chatId, "group", lastTime,
						pageSize2 * 2);

				ArrayList<MQTTChatMsg> list2 = new ArrayList<>();
				if(list != null && list.size() > 0)
				{
					for(MQTTChatMsg msg : list)
					{
						boolean isRepeat = false;
						for(MQTTChatMsg msg2 : chatMsgs)
						{
							if(msg.groupId.equals(msg2.groupId))
							{
								isRepeat = true;
							}
						}
						if(isRepeat == false)
						{
							list2.add(msg);
						}
					}
				}

				if(list2 != null && list2.size() > 0)
				{
					// A short local page switches the next pull to server history.
					if(list2.size() < pageSize2)
					{
						hasMore2 = true;
					}

					ArrayList<MQTTChatMsg> list3 = new ArrayList<MQTTChatMsg>();
					int t2 = list2.size();
					for(int t1 = 0; t1 < t2; t1++)
					{
						MQTTChatMsg msg = list2.get(t1);

						if(isShowableMsg(msg) && isDisplayType(msg.address))
						{
							list3.add(msg);
						}
					}

					Collections.sort(list3, new Comparator() {
						public int compare(Object o1, Object o2)
						{
							MQTTChatMsg p1 = (MQTTChatMsg) o1;
							MQTTChatMsg p2 = (MQTTChatMsg) o2;
							return compareByTime(p1, p2);
						}

						public int compareByTime(MQTTChatMsg p1, MQTTChatMsg p2)
						{
							return (int) (p1.receiveTime - p2.receiveTime);
						}
					});

					ArrayList<MQTTChatMsg> resultList = new ArrayList<>();
					int t3 = list3.size();
					for(int t4 = (list3.size() < pageSize2 ? 0 : (list3.size() - pageSize2)); t4 < t3; t4++)
					{
						MQTTChatMsg msg = list3.get(t4);
						resultList.add(msg);
					}

					int t5 = resultList.size();
					for(int i = 0; i < t5; i++)
					{
						if(i == 0)
						{
							imagePathList.add(resultList.get(i).groupId);
						} else if(i < t5)
						{
							long time1 = resultList.get(i).receiveTime;
							long time2 = resultList.get(i - 1).receiveTime;
							if(Math.abs(time1 - time2) > lastMsgTime)
							{
								imagePathList.add(resultList.get(i).groupId);
							}
						}
					}
					int size = chatMsgs.size();
					resultList.addAll(chatMsgs);
					// The field is reassigned to the merged list here, unlike loadMoreHistory,
					// which refills the same list object.
					chatMsgs = resultList;
					collectImageMessages(chatMsgs);

					listView.hideProgress();
					adapter.notifyDataSetChanged();
					// Selects the first old message. With 15 old and 20 new, size is 15 and the
					// merged count 35, so position 35 − 15 = 20 is the previous top row.
					listView.setSelection(chatMsgs.size() - size);//找到定位的位置
				} else
				{
					// No new local messages, so the next pull asks the server.
					hasMore2 = true;
					listView.hideProgress();
				}
			}
		}, 500);
	}

	/**
	 * Types that have row views: text, image, sound and tips. "file" passes isShowableMsg but
	 * fails this check, so file messages are not listed.
	 */
	private boolean isDisplayType(String sendType)
	{
		return ("text".equals(sendType) || "image".equals(sendType) || ("sound".equals(sendType)) || "tips".equals(sendType));
	}

	/**
	 * Replaces chatMsgs only when the list has items, skipping types without rows; a null or empty
	 * list keeps what is shown. It still redraws and scrolls to the bottom.
	 */
	public void initChatMsg(ArrayList<MQTTChatMsg> list)
	{
		if(list != null && list.size() > 0)
		{
			chatMsgs.clear();
			for(MQTTChatMsg msg : list)
			{
				if(!isDisplayType(msg.address))
				{
					continue;
				}
				chatMsgs.add(msg);
			}
		}
		adapter.notifyDataSetChanged();
		scrollToBottom(200);
	}

	/**
	 * Queues a received message for display through flushRunnable; nothing is written to storage
	 * here.
	 */
	private void queueForSave(MQTTChatMsg msg)
	{
		long t1 = System.currentTimeMillis();
		cachedMsgList.add(msg);
		scheduleSave();
	}

	private void scheduleSave()
	{
		if(!historyLoaded)
		{
			new Thread(flushRunnable).start();
			historyLoaded = true;
		}
	}

	/**
	 * Path for incoming messages: time label first, then the image list, then the display queue,
	 * so they appear in batches rather than at once.
	 */
	private void addReceivedMsg(MQTTChatMsg msg)
	{
		trackTimeTip(msg);
		{
			if((!TextUtils.isEmpty(msg.videoUrl) || !TextUtils.isEmpty(msg.cardId)) && msg.address.equals("image"))
			{
				pendingMsgList.add(msg);
			}
		}

		queueForSave(msg);

	}

	/**
	 * Path for own and event messages, shown at once. trackTimeTip must run before the add, since
	 * it compares with the last message already in chatMsgs.
	 */
	private void appendMsg(MQTTChatMsg msg, boolean isScrollBottom)
	{
		trackTimeTip(msg);
		chatMsgs.add(msg);
		// Images with a remote address (videoUrl) or a local one (cardId) join the image browser's
		// list.
		if((!TextUtils.isEmpty(msg.videoUrl) || !TextUtils.isEmpty(msg.cardId)) && msg.address.equals("image"))
		{
			pendingMsgList.add(msg);
		}
		adapter.notifyDataSetChanged();

		if(isScrollBottom)
		{
			scrollToBottom(200);
		}
	}

	/**
	 * Stores unsent input as a message with address "draft" for this chat; whitespace-only input
	 * is not saved. getDraftMsg restores it the next time the chat opens.
	 */
	private void saveDraft()
	{
		if(inputEdit != null)
		{
			String draft = inputEdit.getText().toString();
			if(!TextUtils.isEmpty(draft.trim()))
			{
				MQTTChatMsg draftMsg = new MQTTChatMsg();
				draftMsg.receiveTime = System.currentTimeMillis() / 1000;
				draftMsg.extra = Configure.getUid();
				draftMsg.latitude = "group";
				draftMsg.soundUrl = draft;
				draftMsg.content = groupId;//群属性
				draftMsg.nickname = chatId;
				draftMsg.senderName = "client";
				draftMsg.address = "draft";

				MQTTChat.getInstance().insertMsgWithPeer(draftMsg, chatId);
			}
		}
	}

	/**
	 * Puts the first stored draft into the input on the handler thread, then clearDrafts deletes
	 * every draft for the chat, so a draft is restored once.
	 */
	private void getDraftMsg()
	{
		MQTTChatMsg[] list = MQTTChat.getInstance().getMessages(chatId, "group");
		if(list != null)
		{
			for(final MQTTChatMsg msg : list)
			{
				if(msg.address.equals("draft"))
				{
					if(inputEdit != null)
					{
						handlerHelper.postIfAlive(new Runnable() {
							@Override
							public void run()
							{
								inputEdit.setText(new SmileyParser(getContext()).parse(msg.soundUrl, 50));
								inputEdit.setSelection(inputEdit.getText().length());
							}
						});
						break;
					}
				}

			}
		}

		clearDrafts();

	}

	private void clearDrafts()
	{
		MQTTChatMsg[] list = MQTTChat.getInstance().getMessages(chatId, "group");
		if(list != null)
		{
			for(final MQTTChatMsg msg : list)
			{
				if(msg.address.equals("draft"))
				{
					MQTTChat.getInstance().deleteMsgById(msg);
				}

			}
		}
	}

	/**
	 * Adds msg.groupId to imagePathList when either list is empty, or when msg is more than
	 * lastMsgTime seconds from the last shown message. For example, last at 1000 and msg at 1300
	 * differ by 300, which is more than 240, so the label shows.
	 */
	private void trackTimeTip(MQTTChatMsg msg)
	{
		if(imagePathList.size() > 0 && chatMsgs.size() > 0)
		{
			long time = chatMsgs.get(chatMsgs.size() - 1).receiveTime;
			if(!imagePathList.contains(msg.groupId))
			{
				if(Math.abs(msg.receiveTime - time) > lastMsgTime)
				{
					imagePathList.add(msg.groupId);
				}
			}
		} else
		{
			imagePathList.add(msg.groupId);
		}
	}

	/**
	 * 底部工具栏
	 */
	private ImageView chosenIcon;
	private ImageView ivEmotion;
	private ImageView iconCancel;
	private ImageView iconCancel2;

	/**
	 * 语音
	 */
	private float lastY;

	/**
	 * Built by findImageIndex for the image browser, with one slot per pendingMsgList entry.
	 */
	private ImageStore.ImageInfo[] imageInfos;

	private RelativeLayout popLayout;
	private EditText mInputEdit;
	private ImageView ivRecord;
	private ImageView key;
	private LinearLayout chatPopLayout;
	private TextView tvSend;

	/**
	 * Creates a new Recorder and appends a placeholder sound message with direction 2 (sending)
	 * for the output path. It then starts recording on a new thread so the UI thread does not
	 * wait.
	 */
	private void startRecording() {
		recorder = new Recorder();

		recorder.setOnRecordListener(recordListener);
		recordPath = getSoundFileName();
		recorder.setFailCallBack(new Recorder.FailCallBack() {
			@Override
			public void onFail() {
				handlerHelper.post(new Runnable() {
					@Override
					public void run() {
						// The tip shows only if the recording was neither cancelled nor already
						// found too short; isSoundPlaying then records that it was shown.
						if (!isVoiceEnabled && !recordCancelled) {
							isSoundPlaying = true;
							DialogUtils.showTips(getContext(), "请先前往设置，开启语音权限！", 1, 0);
						}
					}
				});

			}
		});
		// 语音消息
		MQTTChatMsg duplicate = new MQTTChatMsg();
		duplicate.receiveTime = System.currentTimeMillis() / 1000;
		duplicate.content = groupId;
		duplicate.extra = Configure.getUid();
		duplicate.nickname = chatId;
		duplicate.latitude = "group";
		duplicate.senderName = "client";
		// Read from a Recorder that has just been created; stopRecording writes the final duration
		// before sending.
		duplicate.customType = recorder.getDuration();
		duplicate.address = "sound";
		// cardExtra holds the local file; own sound rows play it when cardAvatar is empty.
		duplicate.cardExtra = recordPath;
		duplicate.direction = 2;
		JSONObject location = new JSONObject();
		try {
			location.put("nickname", Configure.getNick());
			location.put("avatar", Configure.getIcon());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		duplicate.poiName = StringEscapeUtils.unescapeJava(location.toString());
		currentRecordMsg = duplicate;
		appendMsg(duplicate, true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				recorder.startRecording(recordPath);
			}
		}).start();
	}

	/**
	 * The file name is a 14-digit time stamp, an underscore, a random number below 100000 and
	 * ".spx", placed in the voice folder, which is created if missing.
	 */
	private String getSoundFileName() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String dirpath = Utils.getExternalStoragePath() + Constant.voiceDir;
		File dirfp = new File(dirpath);
		if (!dirfp.exists()) {
			dirfp.mkdirs();
		}
		String exactname = sdf.format(new Date()) + "_" + (int) (Math.random() * 100000);
		exactname = exactname.replaceAll(" ", "_");
		exactname = exactname.replaceAll(":", "_");
		String aftername = new File(exactname).getName();
		return dirpath + "/" + aftername + ".spx";
	}

	/**
	 * Sends the placeholder only if the record was not cancelled and its duration is at least 1. A
	 * shorter one is removed through cancelRecording and a too-short tip is shown unless the fail
	 * tip already was.
	 */
	private void stopRecording() {
		if (recorder != null) {
			recorder.stop();
		}
		Log.d("cgfstag", "mRecordPath--->" + recordPath);
		// For example, duration 3 sets customType 3 and sends the message; duration 0 cancels it
		// and shows the tip.
		if (!recorder.isCancelled() && recorder.getDuration() >= 1) {
			TongJi.trackEventById(R.integer.聊天页_聊天窗口_发语音);
			if (currentRecordMsg != null) {
				currentRecordMsg.customType = recorder.getDuration();
				saveMessage(currentRecordMsg);
			}
		} else if (recorder.getDuration() < 1) {
			recordCancelled = true;
			cancelRecording();
			isVoiceEnabled = true;
			if (!isSoundPlaying) {
				DialogUtils.showTips(getContext(), "录音太短，请重新录音", 0, 0);
			}
		}

		// Fades out the recorder toast if it is showing.
		if (this.chatPopLayout.getVisibility() == View.VISIBLE) {
			this.chatPopLayout.setVisibility(View.GONE);
			this.chatPopLayout.clearAnimation();
			this.chatPopLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_alpha_out));
		}
	}

	/**
	 * Cancels the recorder, removes the placeholder row if it is still listed, and fades out the
	 * recorder toast.
	 */
	private void cancelRecording() {
		recorder.cancel();
		if (currentRecordMsg != null && chatMsgs.contains(currentRecordMsg)) {
			chatMsgs.remove(currentRecordMsg);
			adapter.notifyDataSetChanged();
		}
		if (this.chatPopLayout.getVisibility() == View.VISIBLE) {
			this.chatPopLayout.setVisibility(View.GONE);
			this.chatPopLayout.clearAnimation();
			this.chatPopLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_alpha_out));
		}
	}

	/**
	 * Showing hides the keyboard and shows the panel 200 ms later, after the keyboard has had time
	 * to close, then hides the other two panels. Hiding first cancels an active recording
	 * (isMuted) and swaps the voice button back.
	 */
	private void setRecordPanelShown(boolean shown) {
		if (shown) {
			if (null == recordView) {
				initRecordView();
			}
			hideKeyboard();
			// The other panels are closed inside the delayed step. Their hide branches post
			// nothing, so these calls do not loop back into each other.
			handlerHelper.postDelayedIfAlive(new Runnable() {

				@Override
				public void run() {
					recordView.setVisibility(View.VISIBLE);
					recordView.initRecordview();
					setMorePanelShown(false);
					setEmotPanelShown(false);
					key.setVisibility(View.VISIBLE);
					ivRecord.setVisibility(View.GONE);
				}
			}, 200);
			// Scrolls after the panel has appeared.
			scrollToBottom(400);
		} else {
			if (recorder != null && isMuted) {
				recordCancelled = true;
				isMuted = false;
				cancelRecording();
			}
			if (null != recordView) {
				recordView.setVisibility(View.GONE);
			}
			ivRecord.setVisibility(View.VISIBLE);
			key.setVisibility(View.GONE);

		}
	}

	/**
	 * Made on first use and placed below the input bar. Its callbacks drive the recording and set
	 * initialized2 so touches are locked while recording.
	 */
	private void initRecordView() {
		recordView = new RecordView(getContext());
		recordView.setVisibility(View.GONE);
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.scaleDp(502));
		lp2.addRule(RelativeLayout.BELOW, bottomBar.getId());
		bottomContent.addView(recordView, lp2);
		recordView.setOnEventListener(new RecordView.OnEventListener() {
			@Override
			public void onRecordFinish() {
				// Finish stops and sends the recording unless the user chose to cancel, then
				// resets the record flags and unlocks touches.
				if (!recordCancelled) {
					if (!isRecordStarted) {
						stopRecording();
					}
				} else {
					if (!isRecordStarted) {
						cancelRecording();
					}
				}
				isMuted = false;
				recordCancelled = false;
				initialized2 = false;
			}

			@Override
			public void onRecordStart() {
				// Clears the tip flags and marks the recording as live before starting, then locks
				// touches.
				isVoiceEnabled = false;
				isSoundPlaying = false;
				isRecordStarted = false;
				recordCancelled = false;
				isMuted = true;
				startRecording();
				initialized2 = true;
			}

			@Override
			public void onRecordCancel() {
				// Cancel drops the recording and its placeholder row, then unlocks touches.
				recordCancelled = true;
				isMuted = false;
				if (!isRecordStarted) {
					cancelRecording();
				}
				initialized2 = false;
			}
		});
	}

	/**
	 * Posted to the list after millis, so it runs after layout changes such as the keyboard or a
	 * panel opening.
	 */
	private void scrollToBottom(int millis) {
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (listView != null) {
					listView.setSelection(listView.getCount() - 1);
				}
			}
		}, millis);
	}

	/**
	 * Same pattern as the record panel: showing hides the keyboard, then after 200 ms shows the
	 * emoji panel and closes the other two; hiding swaps the icons back.
	 */
	private void setEmotPanelShown(boolean shown) {
		if (shown) {
			if (emotIconPage == null) {
				initEmotionPage();
			}

			hideKeyboard();
			handlerHelper.postDelayedIfAlive(new Runnable() {
				@Override
				public void run() {
					// The panel's send button is enabled when it opens if the input already has
					// text.
					if (mInputEdit.getText().toString().length() > 0)
						emotIconPage.setSendBtnSendable(true);

					emotIconPage.setVisibility(View.VISIBLE);
					setMorePanelShown(false);
					setRecordPanelShown(false);
					ivEmotion.setVisibility(View.VISIBLE);
					chosenIcon.setVisibility(View.GONE);
				}
			}, 200);
			scrollToBottom(400);
		} else {
			if (emotIconPage != null) {
				emotIconPage.setVisibility(View.GONE);

			}
			chosenIcon.setVisibility(View.VISIBLE);
			ivEmotion.setVisibility(View.GONE);
		}
	}

	/**
	 * Showing hides the keyboard, then after 200 ms swaps in the close icon, shows the list and
	 * closes the other panels; hiding restores the more icon.
	 */
	private void setMorePanelShown(boolean shown) {
		if (shown) {
			hideKeyboard();
			handlerHelper.postDelayedIfAlive(new Runnable() {

				@Override
				public void run() {
					iconCancel.setVisibility(View.GONE);
					iconCancel2.setVisibility(View.VISIBLE);
					moreList.setVisibility(View.VISIBLE);
					setEmotPanelShown(false);
					setRecordPanelShown(false);
				}
			}, 200);
			scrollToBottom(400);

		} else {
			iconCancel.setVisibility(View.VISIBLE);
			iconCancel2.setVisibility(View.GONE);
			if (moreList != null) {
				moreList.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Opens the image browser at the tapped image. findImageIndex rebuilds imageInfos first, and
	 * an index beyond the array falls back to the first image.
	 */
	private void showImageBrowser(MQTTChatMsg msg) {
		ImageBrowserNoTitle browser = new ImageBrowserNoTitle(getContext());
		browser.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.menu_animation_alpha_in));
		int index = findImageIndex(msg.timestamp);
		browser.setDownloadDir(Utils.getExternalStoragePath() + Constant.imageDir);
		if (index >= imageInfos.length) {
			index = 0;
		}
		if (imageInfos != null) {
			browser.setImages(imageInfos, index);
		}
		CommunityLayout.instance.popupPage(browser);
	}

	/**
	 * 提取图片消息
	 */
	private void collectImageMessages(ArrayList<MQTTChatMsg> msgList) {
		// Rebuilt from scratch. Only image messages with a remote videoUrl are kept here, while
		// appendMsg also admits ones that have only a local cardId.
		pendingMsgList.clear();
		if (msgList != null) {
			for (MQTTChatMsg msg : msgList) {
				if (!TextUtils.isEmpty(msg.videoUrl) && msg.address.equals("image")) {
					pendingMsgList.add(msg);
				}
			}
		}
	}

	/**
	 * Builds one ImageInfo per pendingMsgList entry and returns the index of the entry with this
	 * timestamp, or 0. Entries with neither address leave their slot null.
	 */
	private int findImageIndex(long timestamp) {
		imageInfos = new ImageStore.ImageInfo[pendingMsgList.size()];
		int position = 0;
		for (int i = 0; i < pendingMsgList.size(); i++) {
			MQTTChatMsg msg = pendingMsgList.get(i);
			if (TextUtils.isEmpty(msg.videoUrl) && TextUtils.isEmpty(msg.cardId)) {
				continue;
			}

			ImageStore.ImageInfo imageInfo = new ImageStore.ImageInfo();
			File imageFile = null;
			if (!TextUtils.isEmpty(msg.cardName)) {
				imageFile = new File(msg.cardName);
			}

			// Uses the local original (cardId) if present, else videoUrl, when the thumbnail file
			// exists or videoCover is a remote address; otherwise the path is the storage root.
			if ((imageFile != null && imageFile.exists()) || (!TextUtils.isEmpty(msg.videoCover) && msg.videoCover.startsWith(currentPath))) {
				imageInfo.path = TextUtils.isEmpty(msg.cardId) ? msg.videoUrl : msg.cardId;
			} else {
				imageInfo.path = Utils.getExternalStoragePath();
			}
			imageInfos[i] = imageInfo;
			if (timestamp == pendingMsgList.get(i).timestamp) {
				position = i;
			}
		}
		return position;
	}

	/**
	 * Hands the message to this chat's MessageManager to send; the row state follows its
	 * direction.
	 */
	private void saveMessage(MQTTChatMsg msg) {
		MessageManager.getManager(chatId).sendMessage(msg);
	}

	/**
	 * Sends a failed message again through the same manager; the failure menus call it.
	 */
	private void resendMessage(MQTTChatMsg msg) {
		MessageManager.getManager(chatId).sendMessage(msg);
	}

	/**
	 * Starts a FileLoader photo load. Its callbacks walk the list's children and forward to the
	 * ImageAction row bound to the same message. needLoad is passed through to FileLoader
	 * unchanged.
	 */
	private void loadImage(boolean needLoad, MQTTChatMsg msg) {
		fileLoader.loadPhoto(needLoad, msg, new FileLoader.ImageLoadListener() {
			@Override
			public void onPhotoStart(MQTTChatMsg msg) {
				imageProgressMap.remove(msg.groupId);
				// getChildAt returns null past the visible children, and null fails both
				// instanceof tests, so looping to getCount only acts on rows on screen.
				int cnt = listView.getCount();
				for (int i = 0; i < cnt; i++) {
					View child = listView.getChildAt(i);
					if (child instanceof BaseAction && child instanceof ImageAction) {
						if (msg.groupId.equals(((BaseAction) child).getMessage().groupId)) {
							((ImageAction) child).hideLoading(msg);
							break;
						}
					}
				}
			}

			@Override
			public void onPhotoProgress(MQTTChatMsg msg, int progress, int total) {
				// Records partial progress only. When progress reaches total no entry is stored,
				// and onPhotoLoaded removes any earlier one.
				if (total > progress) {
					ImageProgressData progressData = new ImageProgressData();
					progressData.progress = progress;
					progressData.total = total;
					float val = (float) progress / total;
					String percent = String.valueOf((int) (val * 10000f / 100)) + "%";
					imageProgressMap.put(msg.groupId, progressData);
					int cnt = listView.getCount();
					for (int i = 0; i < cnt; i++) {
						View child = listView.getChildAt(i);
						if (child instanceof BaseAction && child instanceof ImageAction) {
							// Progress updates match rows by timestamp; the start and loaded
							// callbacks match by groupId.
							if (msg.timestamp == ((BaseAction) child).getMessage().timestamp) {
								((ImageAction) child).updateProgress(msg, progress, total);
								break;
							}
						}
					}
				}
			}

			@Override
			public void onPhotoLoaded(MQTTChatMsg msg, Bitmap bmp) {
				imageProgressMap.remove(msg.groupId);
				int cnt = listView.getCount();
				for (int i = 0; i < cnt; i++) {
					View child = listView.getChildAt(i);
					if (child instanceof BaseAction && child instanceof ImageAction) {
						if (msg.groupId.equals(((BaseAction) child).getMessage().groupId)) {
							((ImageAction) child).setImage(msg, bmp);
							break;
						}
					}
				}
			}
		});

	}

	// width grows with the length from a fifth up to a third of the screen
	private int calcBubbleWidth(int length) {
		int width = Utils.getRealPixel2(Utils.screenWidth) / 5;
		int maxWidth = Utils.getRealPixel2(Utils.screenWidth) / 3;
		// With base b = screen / 5 and max m = screen / 3: length 1 gives b, 4 gives b + (m − b) ×
		// 3 / 10, 10 gives b + (m − b) × 9 / 10, and 11 or more gives m.
		if (length >= 2) {
			if (length >= 2 && length <= 10) {
				width += (maxWidth - width) * (length - 1) / 10;
			} else {
				width = maxWidth;
			}
		}
		return width;
	}

	/**
	 * Runs on one worker thread. For each file that exists it compresses non-GIFs to at most 2048
	 * px, makes a thumbnail, moves the thumbnail into the image folder, sends the message and
	 * posts it to the list; missing files are skipped.
	 */
	private void sendImages(String[] paths) {
		if (paths != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					for (String path : paths) {
						if (new File(path).exists()) {
							String tempDir = Utils.getExternalStoragePath() + Constant.tempDir;
							File tempDirFile = new File(tempDir);
							if (!tempDirFile.exists()) {
								tempDirFile.mkdirs();
							}
							String imageDir = Utils.getExternalStoragePath() + Constant.imageDir;
							File imageDirFile = new File(imageDir);
							if (!imageDirFile.exists()) {
								imageDirFile.mkdirs();
							}
							// GIFs keep their original file so the animation survives; other
							// images are re-encoded by compressImage.
							if (!path.toLowerCase().endsWith("gif")) {
								path = compressImage(path, 2048);
							}
							ImageStore.ImageInfo imageInfo = new ImageStore.ImageInfo();
							imageInfo.path = path;
							// fileSize is read after compression, so it is the size of the file
							// actually sent.
							imageInfo.fileSize = new File(imageInfo.path).length();
							Bitmap thumbBmp = ImageStore.loadThumbnail(getContext(), imageInfo);
							String thumbPath = ImageStore.getThumbPath(imageInfo);
							if (thumbBmp != null) {
								Log.v("thumb", "thumbBmp.getWidth()--->" + thumbBmp.getWidth());
								Log.v("thumb", "thumbBmp.getHeight--->" + thumbBmp.getHeight());
								Log.v("thumb", "thumb path--->" + thumbPath);
							}
							SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
							File thumbFile = new File(thumbPath);
							// The moved thumbnail gets the current 14-digit time stamp in front of
							// its old name.
							String newThumbPath = imageDir + File.separator + sdf.format(new Date()) + thumbFile.getName();
							int retry = 0;
							boolean renamed = false;
							// move the thumbnail into the image dir, trying a few times
							while (true) {
								if (!renamed) {
									renamed = thumbFile.renameTo(new File(newThumbPath));
									if (renamed) {
										PLog.println("reName cacheThumb success");
									} else {
										PLog.println("reName cacheThumb fail");
									}
									// Up to four rename attempts: the first plus three retries.
									// Once one succeeds the loop keeps the new path; after a
									// fourth failure it keeps the old path.
									if (++retry <= 3) {
										continue;
									}
									if (!renamed) {
										PLog.println("reName cacheThumb fail:跳出");
										break;
									}
								}
								thumbPath = newThumbPath;
								break;
							}
							MQTTChatMsg msg = new MQTTChatMsg();
							msg.receiveTime = System.currentTimeMillis() / 1000;
							msg.content = groupId;
							msg.extra = Configure.getUid();
							msg.nickname = chatId;
							msg.latitude = "group";
							msg.senderName = "client";
							msg.address = "image";
							msg.cardId = path;
							msg.cardName = thumbPath;
							// A fresh unique id is made for each image message here.
							msg.groupId = MQTTChat.getInstance().createUniqueId();
							msg.direction = 2;
							int width;
							int height;
							if (thumbBmp != null) {
								width = thumbBmp.getWidth();
								height = thumbBmp.getHeight();
							} else {
								height = 0;
								width = 0;
							}
							// The thumbnail size goes into poiName so rows can size the image
							// before it loads (see calcImageSize). It is 0 × 0 when no thumbnail
							// was made, which keeps the 100 dp default.
							JSONObject j = new JSONObject();
							try {
								j.put("nickname", Configure.getNick());
								j.put("avatar", Configure.getIcon());
								j.put("height", height);
								j.put("width", width);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							msg.poiName = StringEscapeUtils.unescapeJava(j.toString());
							// Sent from the worker; appendMsg is posted because it touches
							// chatMsgs and the adapter.
							saveMessage(msg);
							handlerHelper.post(new Runnable() {
								@Override
								public void run() {
									appendMsg(msg, true);
								}
							});
							PLog.println("compressPath == " + path);
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Returns null for a null path or a size below 1; otherwise it returns doCompressImage's
	 * result.
	 */
	private String compressImage(String path, int maxSize) {
		return path != null && maxSize >= 1 ? doCompressImage(path, maxSize) : null;
	}

	/**
	 * Decodes within maxSize × maxSize and writes a JPEG at quality 90 into the temp folder. If
	 * decoding returns null or the write fails, the original path is returned.
	 */
	private String doCompressImage(String path, int maxSize) {
		Bitmap bitmap = MyBitmapFactoryV2.decodeFile(getContext(), path, maxSize, maxSize);
		if (bitmap != null) {
			String dirpath = Utils.getExternalStoragePath() + Constant.tempDir;
			File dirfp = new File(dirpath);
			if (!dirfp.exists()) {
				dirfp.mkdirs();
			}
			// The name is the original base name, a time stamp and a random number below 10000,
			// which gets an ".img" suffix below.
			String fileName = getFileNameWithoutExt(path) + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date())
					+ String.format(Locale.CHINA, "%d", Integer.valueOf((int) (Math.random() * 10000.0)));
			String outPath = Utils.getExternalStoragePath() + Constant.tempDir + File.separatorChar + fileName + ".img";
			try {
				FileOutputStream stream = new FileOutputStream(outPath);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
				stream.close();
				path = outPath;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return path;
	}

	/**
	 * For example, /a/b/photo.jpg gives photo and /a/b.c/photo gives photo. A path with no slash
	 * or no dot is returned unchanged.
	 */
	private String getFileNameWithoutExt(String path) {
		int slashIndex = path.lastIndexOf('/');
		int dotIndex = path.lastIndexOf('.');
		if (slashIndex != -1 && dotIndex != -1) {
			slashIndex++;
			// a dot in a folder name is no extension
			path = dotIndex >= slashIndex ? path.substring(slashIndex, dotIndex) : path.substring(slashIndex);
		}
		return path;
	}

    /**
     * Status area beside a bubble with two exclusive states, spinner or failure icon; hide() hides
     * both by hiding the container. It starts hidden.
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

        /**
         * Shows the spinner and hides the failure icon.
         */
        public void showProgress() {
            setVisibility(View.VISIBLE);
            failIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Shows the failure icon, whose click listener the row sets, and hides the spinner.
         */
        public void showFail() {
            setVisibility(View.VISIBLE);
            failIcon.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        public void hide() {
            setVisibility(View.GONE);
        }

        public void setOnFailClickListener(View.OnClickListener l) {
            failIcon.setOnClickListener(l);
        }
    }


    /**
     * Sender name that opens the sender's zone on tap. An empty name falls back to userId, which
     * only setUserId sets.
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

        /**
         * Falls back to userId when the name is empty.
         */
        public void setName(String name) {
            nameText.setText(TextUtils.isEmpty(name) ? userId : name);
        }
    }

    /**
     * Round avatar with an optional badge at the bottom right. A tap opens the zone of the id
     * given to setUserId and does nothing if none was set.
     */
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
            avatarView.mutateBackground(true);
            avatarView.setOval(true);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            addView(avatarView, params);

            badgeView = new ImageView(context);
            badgeView.setImageResource(R.drawable.master_round_icon);
            badgeView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            addView(badgeView, params1);

            // Opens the user zone only once setUserId has given an id.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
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


    /**
     * Centered, single-line grey time label, at most half the short side of the screen wide.
     */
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

        /**
         * Takes seconds and converts them to milliseconds for formatting.
         */
        public void setTime(long time) {
            setText(formatTime(time * 1000L));
        }

        /**
         * Shows HH:mm for today and yyyy-MM-dd HH:mm for other days, comparing formatted dates in
         * the default time zone.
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
     * System tip row: centered text with an optional time label above it. The name, avatar, state,
     * user and click methods do nothing, and getUser returns null.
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

            RelativeLayout.LayoutParams Tipslayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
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
                // The tip text is read from soundDuration.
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

    /**
     * Plays an emoji GIF from a resource id through the shared gifLoader. A new id releases the
     * previous resource, and a result that arrives for an older id is dropped.
     */
    private class GifItem extends GifView {
        private GifResource gifResource3;

        public GifItem(Context context) {
            super(context);
        }

        private int gifResId = -1;

        @Override
        public void setImageResource(int resId) {
            // The same id again reloads nothing, so binding a row again to the same emoji keeps
            // the playing GIF.
            if (gifResId != resId) {
                gifResId = resId;

                if (gifResource3 != null) {
                    gifLoader.release(gifResource3);
                }
                // Clears the old frame at once, so a recycled row does not show the previous GIF
                // while the new one loads.
                this.setGifResource(null);

                gifResource3 = gifLoader.load(getResources(),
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
     * With nothing playing, every visible sound row stops its animation. Otherwise only rows whose
     * cardAvatar, or its local path, is the playing path are stopped.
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
                // A row matches the playing clip by its remote address or by the local path
                // FileLoader maps that address to.
                if (path == null || msg.cardAvatar.equals(path)
                        || msg.cardAvatar.equals(fileLoader.getLocalPath(path))) {
                    item.stopPlaying();
                }
            }
        }
    }

    /**
     * Under 60 seconds the result is the number followed by a double quote, for example 45 gives
     * 45".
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
            ts = String.valueOf(duration) + "\"";
        }
        return ts;
    }

    /**
     * Clears keyboardShown first, then asks the input method to hide the keyboard for the input's
     * window. The request is skipped while the input has no window token.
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
     * Hides the emoji and more panels. When keyboardShown is false it toggles the soft keyboard,
     * which brings it up, so closing a panel from its close icon returns to typing.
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
     * Removes this chat's group entry and both MQTT listeners, then clears firstLoad; onClose
     * calls it.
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
     * The long side becomes 282 dp and the short side scales by the aspect ratio. If the short
     * side would fall below 100 dp it is set to 282 dp as well. For example, 800 × 400 gives 282 ×
     * 141, 1000 × 200 gives 282 × 282 (56 is below 100), and 400 × 800 gives 141 × 282.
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

        // Missing or non-positive sizes leave size untouched, so callers keep their 100 dp
        // default.
        if (width <= 0 || height <= 0)
            return;

        int width1 = 0;
        int height1 = 0;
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
     * Deletes from the store and from the list only when the message is currently shown.
     */
    public void deleteChatMsg(MQTTChatMsg msg) {
        if (msg != null && chatMsgs.contains(msg)) {
            MQTTChat.getInstance().deleteMsgById(msg);
            chatMsgs.remove(msg);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * After a permission check, opens a user page created by numeric id through PageLoader and
     * passes the id through setData.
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
        // Closes the topmost open panel, checked in the order more, emoji, record, contentFrame.
        // It returns false when none is open so the host handles the back press.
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
     * Hides the keyboard and calls removeChat for this group. If the record panel is open it also
     * cancels an active recording and closes the panel, so no recording runs while the page is
     * stopped.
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

    /**
     * Clears hasMore and calls removeChat for this group each time the page starts.
     */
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

    /**
     * Request code 99 with RESULT_OK sends the camera photo at cameraFilePath if the file exists.
     * Any other result returns false so the host handles it.
     */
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
     * Request code 1 sends the picked image paths when the first one exists; sendImages skips any
     * other path whose file is missing.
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
     * Reads "chat_id" and starts the chat with an empty name, so the title comes from the stored
     * user info.
     */
    @Override
    public void setParams(HashMap<String, String> params) {
        super.setParams(params);
        setGroupId(params.get("chat_id"), "");
    }

    /**
     * Keeps the draft only while the group is still in the local group list and clears drafts
     * otherwise. It then stops loaders and playback, recycles bitmaps, cancels handler work and
     * unregisters the listeners.
     */
    @Override
    public void onClose() {
        super.onClose();
        GroupChatDBManager db = GroupChatDBManager.getInstance();
        // A group no longer in the local list has its drafts deleted rather than saved.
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

        // The event listener is removed before pending handler work is cancelled and the chat is
        // left.
        Event.removeListener(chatEventListener);
        handlerHelper.cancelMessages(null);

        leaveGroupChat();
        hideKeyboard();
        UserInfoLoader.removeListener(userInfoListener);
        MessageManager.clearSendMsgListener(sendMsgListener);
        MessageManager.clearLoadFileListener(loadFileListener);
        NotificationDataUtils.getInstance().refreshChatListUnread();
    }
    private boolean isInited;
    private RelativeLayout extraLayout;
    private RelativeLayout menuLayout;

    /**
     * Own consult row: time label, avatar at the right edge and a consult card to its left whose
     * content comes from ChatConsultLayout.setConsultInfo.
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
            // Badge rule shared by every row type: others' messages (status 2) follow
            // isNoMoreHistory, own messages follow allowSend.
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
                // Own rows pass avatarUrl, which holds the signed-in user's id.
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
     * Consult row for others' messages, mirrored to the left with a name label above the card.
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
                // Others' rows pass the sender id from msg.extra, and the badge is set here as
                // well as in setAvatar.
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
     * Own voice row. The bubble width and label come from the clip length, a progress or failure
     * indicator sits to its left with resend and delete on failure, and a long press offers
     * delete.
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

            // Failure menu: resend shows the spinner and sends the same message again; delete
            // removes it from the store and the list.
            progressView.setOnFailClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final BottomDialogPage dialog = new BottomDialogPage(getContext());
                    dialog.addCustomBtn("重发", false, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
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
                    CommunityLayout.mainLayout.showPopupWith(dialog, false, false);
                }
            });

            // A long press offers only delete.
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

                    CommunityLayout.mainLayout.showPopupWith(dialog, false, false);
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
            if (chatMsg != null) {
                message = chatMsg;
                iconView.setUserId(avatarUrl);
                timeView.setTime(chatMsg.receiveTime);
                // The clip length shown on sound rows comes from chatMsg.customType.
                setDuration(chatMsg.customType);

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
            // Own rows react to send states only: SENDING shows the spinner, SEND_FAIL the failure
            // icon, and anything else hides both.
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
            unreadIcon.setVisibility(View.GONE);
            soundIcon.setVisibility(View.GONE);
            // The playing icon's drawable is an AnimationDrawable, started here and stopped in
            // stopPlaying.
            playingIcon.setVisibility(View.VISIBLE);
            ((AnimationDrawable) playingIcon.getDrawable()).start();
        }

        @Override
        public void stopPlaying() {
            // The unread icon is hidden when playback starts and is not shown again here.
            AnimationDrawable drawable = (AnimationDrawable) playingIcon.getDrawable();
            if (drawable != null) {
                drawable.stop();
                soundIcon.setVisibility(View.VISIBLE);
                playingIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public void setDuration(int dur) {

            // The bubble width comes from calcBubbleWidth for this duration.
            LayoutParams params = (LayoutParams) balloonLayout.getLayoutParams();
            params.width = calcBubbleWidth(dur);
            balloonLayout.setLayoutParams(params);

            soundText.setText(String.format("%02d", dur) + "\"");
        }

        @Override
        public void onClick(View view) {

            if (message != null) {

                // Tapping the clip that is playing stops it. Tapping any other clip stops all
                // playback and row animations before choosing the source below.
                if (speexPlayer.isPlaying() && (speexPlayer.getPlayingPath().equals(message.cardAvatar) || speexPlayer.getPlayingPath().equals(fileLoader.getLocalPath(message.cardAvatar)))) {
                    speexPlayer.stop();
                    stopPlaying();
                } else {
                    speexPlayer.stop();
                    stopPlayingItems();
                    // A status 2 message plays from its local cached copy when FileLoader has one.
                    // A message with no cardAvatar, such as one just recorded, plays cardExtra.
                    if (message.status == 2 && fileLoader.getLocalPath(message.cardAvatar) != null) {
                        speexPlayer.setFilePath(fileLoader.getLocalPath(message.cardAvatar));
                    } else if (TextUtils.isEmpty(message.cardAvatar)) {
                        speexPlayer.setFilePath(message.cardExtra);
                    } else {
                        // This path returns after the current playback was already stopped, so
                        // tapping such a message leaves nothing playing. Both message.cardAvatar
                        // and currentPath must be non-null here, or startsWith throws.
                        if (message.cardAvatar.startsWith(currentPath)) {
                            return;
                        }
                        speexPlayer.setFilePath(message.cardAvatar);
                    }
                    startPlaying();
                    // Playing a received clip marks it read in the store.
                    if (message.status == 2) {
                        setSoundReaded(message);
                    }
                    speexPlayer.start();
                }
            }
        }



    }

	boolean active;
	
	private boolean started = false;
	private boolean isLoadingMore;
	
	/**
	 * Received voice row: mirrored from the own row, with a red unread dot until played and a
	 * LOADING state while a remote clip downloads.
	 */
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
					menu.addCustomBtn("删除", true, new View.OnClickListener() {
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
        public void setName(String name) {
            nameView.setName(name);
        }

        @Override
        public void setAvatar(Bitmap bitmap) {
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
                setDuration(msg.customType);
                // flags 1 means already played; any other value shows the unread dot.
                unreadDot.setVisibility(msg.flags == 1 ? View.GONE : View.VISIBLE);

                if (speexPlayer != null && speexPlayer.getPlayingPath() != null && speexPlayer.isPlaying()) {
                    if (speexPlayer.getPlayingPath().equals(msg.cardAvatar)
                            || speexPlayer.getPlayingPath().equals(fileLoader.getLocalPath(msg.cardAvatar))) {
                        startPlaying();
                    } else {
                        stopPlaying();
                    }
                } else {
                    stopPlaying();
                }

				// A remote clip, whose address starts with currentPath, is fetched when the row is
				// bound. soundFinishListener sets the row back to NORMAL when the download ends.
				if (fileLoader != null && !TextUtils.isEmpty(msg.cardAvatar) && msg.cardAvatar.startsWith(currentPath)) {
					setMessageState(MessageState.LOADING);
					fileLoader.loadCurrentSound(msg, msg.cardAvatar, false, MQTTChat.getInstance().getDbPath());
				}
            }


        }

        @Override
        public void setMessageState(MessageState state)
        {
            // Received rows react to load states: LOADING shows the spinner, LOAD_FAIL the failure
            // icon, and anything else hides both.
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
            AnimationDrawable drawable = (AnimationDrawable) soundAnimView.getDrawable();
            drawable.start();
        }

        @Override
        public void stopPlaying()
        {
            AnimationDrawable drawable = (AnimationDrawable) soundAnimView.getDrawable();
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
            // calcBubbleWidth turns the duration into the balloon width. The label is zero-padded
            // to two digits and followed by a double quote, e.g. 5 becomes 05".
            params1.width = calcBubbleWidth(duration);
            balloonLayout.setLayoutParams(params1);

            soundDurationText.setText(String.format("%02d", duration) + "\"");
        }

        @Override
        public void onClick(View v) {
            if (message != null) {
            	String url = speexPlayer.getPlayingPath();
                if (speexPlayer.isPlaying() && url != null && (url.equals(message.cardAvatar)
                        || url.equals(fileLoader.getLocalPath(message.cardAvatar)))) {
                    speexPlayer.stop();
                    stopPlaying();
                } else {
                	speexPlayer.stop();
                    stopPlayingItems();
                    
                    // A cached local copy is played first. Otherwise a remote address returns
                    // without playing, leaving playback stopped; any other address is played
                    // directly.
                    if (message.status == 2 && fileLoader.getLocalPath(message.cardAvatar) != null) {
                    	speexPlayer.setFilePath(fileLoader.getLocalPath(message.cardAvatar));
                    } else {
                    	if (message.cardAvatar.startsWith(currentPath)) {
                    		return;
                    	}
                    	speexPlayer.setFilePath(message.cardAvatar);
                    }
                    
                    startPlaying();
                    
                    if (message.status == 2) {
                    	// flags is set to 1 in memory as well as in the store, so the unread dot
                    	// stays hidden when the row is bound again.
                    	message.flags = 1;
                    	setSoundReaded(message);
                    }
                    
                    speexPlayer.start();
                }
            }
        }
    }
	
	/**
	 * Own text row: plain text with links, or a GIF when the whole body maps to a smiley resource.
	 * A long press offers copy and delete, and the failure icon offers resend and delete.
	 */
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
			// Failure menu: resend shows the spinner and sends the same message again; delete
			// removes it.
			progressView.setOnFailClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BottomDialogPage menu = new com.velrivex.ctrls.BottomDialogPage(getContext());
                    menu.addCustomBtn("重发", false, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            menu.onBack();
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

			// The long-press menu copies the shown text to the clipboard or deletes the message.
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
				iconView.setUserId(avatarUrl);

				SmileyParser parser = new SmileyParser(getContext());
				// A result of 0 means the body has no matching smiley resource, so it is shown as
				// text.
				int smileyId = parser.getSmileyResId(msg.soundUrl);
				if (smileyId == 0) {
					contentText.setVisibility(VISIBLE);
					contentText.setText(msg.soundUrl);
					// Links are white on the own bubble, and link clicks go to clickListener3.
					ClickSpanBuilder.create().setSmileysEnabled(true).setLinkColor(0xffffffff)
							.setHighlightColor(0x00ffffff).linkify(contentText)
							.setonClickListener(clickListener3);

					gifItem.setVisibility(GONE);

				} else {
					contentText.setVisibility(GONE);

					gifItem.setImageResource(smileyId);
					gifItem.setVisibility(VISIBLE);
				}

				timeView.setTime(message.receiveTime);
			}
		}

		@Override
		public void setMessageState(MessageState state) {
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
	private OnSomethingClickListener onSomethingClickListener;

	/**
	 * Received text row. It checks for a GIF with getGifResId and passes onSomethingClickListener
	 * to the links.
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
					final BottomDialogPage dialog = new BottomDialogPage(getContext());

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
			this.message = message;

			if(message != null)
			{
				iconView.setUserId(message.extra);

				SmileyParser parser = new SmileyParser(getContext());

				// A result of 0 means no GIF resource matches the body, so the text view is shown
				// instead.
				int resId = parser.getGifResId(message.soundUrl);

				if(resId == 0){
					contentText.setVisibility(View.VISIBLE);
					contentText.setText(message.soundUrl);

					ClickSpanBuilder.create().setSmileysEnabled(true).linkify(contentText).setonClickListener(onSomethingClickListener);

					gifItem.setVisibility(View.GONE);
				}else{
					contentText.setVisibility(View.GONE);

					gifItem.setImageResource(resId);

					gifItem.setVisibility(View.VISIBLE);
				}

				timeView.setTime(message.receiveTime);
			}
		}

		/**
		 * Received text has no send or load state, so state updates are ignored.
		 */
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
	 * Own image row. Its size comes from the thumbnail dimensions in poiName; a mask and progress
	 * bar show while sending or loading, a resend icon on failure, and a tap opens the image
	 * browser.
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
			chatImageView.setImageBitmap(avatar);
			chatImageView.setCornerRadius(Utils.scaleDp(35));
			chatImageView.setBorderWidth(1.0F);
			chatImageView.setBorderColor(Color.TRANSPARENT);
			chatImageView.mutateBackground(true);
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
			layoutParams9.addRule(RelativeLayout.LEFT_OF, container.getId());
			layoutParams9.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams9.rightMargin = Utils.scaleWidthPx(10);
			resendIcon = new ImageView(context);
			resendIcon.setBackgroundDrawable(Utils.createStateDrawable(context, R.drawable.resend_icon_failed_default, R.drawable.resend_icon_failed_default));
			resendIcon.setVisibility(View.GONE);
			contentLayout.addView(resendIcon, layoutParams9);

			// Resend menu: resend sends the same message again, and delete removes it from the
			// store and the list.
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
							resendMessage(msg);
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

			// Same steps as onClick below; the container and the image both open the browser.
			chatImageView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(msg != null)
					{
						File file = null;

						if(!TextUtils.isEmpty(msg.cardName))
						{
							file = new File(msg.cardName);
						}

						// Reloads through loadImage only when the thumbnail file exists, no bitmap
						// is cached under groupId and FileLoader reports a load for this message.
						// The browser opens whether or not a reload starts.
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

				// Progress is restored on rebind only while MessageManager still holds the message
				// and a partial progress was recorded for it.
				if(MessageManager.containsMessage(message.timestamp) && imageProgressMap.containsKey(message.groupId))
				{
					loadingMaskView.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.VISIBLE);

					if(imageProgressMap.containsKey(message.groupId)){
						progressBar.setProgress(imageProgressMap.get(message.groupId).progress, imageProgressMap.get(message.groupId).total);
					}
				}

				// Default size of 100 dp, replaced by calcImageSize when poiName holds a valid
				// width and height.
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

				imgLayoutParams = loadingMaskView.getLayoutParams();
				imgLayoutParams.width = viewWidth;
				imgLayoutParams.height = viewHeight;

				// Cached bitmap keyed by videoCover. On a miss the default picture shows and a
				// load starts.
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
			// LOADING and LOAD_FAIL change nothing on this row.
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
			// Stores the bitmap under videoCover so the next setMessage finds it. The mask stays
			// while MessageManager still holds the message as sending.
			if(message != null && message.groupId.equals(msg.groupId)){
				memoryCache.putBitmap(msg.videoCover, bitmap);

				if(!MessageManager.containsMessage(msg.timestamp)){
					progressBar.setVisibility(View.GONE);
					loadingMaskView.setVisibility(View.GONE);
				}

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
    private String currentUserId;
    private Bitmap leftAvatarBitmap;
    private boolean busy;
    private ChatAdapter chatAdapter;
    private boolean closed = false;
    private String blacklistText = "\u62c9\u9ed1";
    private int maxMsgCount;
    private ArrayList<MQTTChatMsg> pendingMsgs;

    /**
     * Image row for others' messages: sized like the own row, with a mask and progress while the
     * image loads and no resend icon.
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
			timeView.setId(R.id.chatpage_timeview);
			timeView.setVisibility(View.GONE);
            addView(timeView, lp);

            lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
            lp.topMargin = Utils.scaleWidthPx(26);
			lp.addRule(RelativeLayout.BELOW, timeView.getId());
			RelativeLayout chatContent = new RelativeLayout(context);
			addView(chatContent, lp);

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
			imageContent.setOnClickListener(this);
			imageContent.setId(R.id.chatpage_chatimagecontent);
			chatContent.addView(imageContent, lp);

            lp = new LayoutParams(Utils.scaleDp(100), Utils.scaleDp(100));
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
			chatImageView = new RoundedImageView(context);
            chatImageView.setId(R.id.chatpage_chatimg);
            chatImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            chatImageView.setImageBitmap(avatar);
            chatImageView.setCornerRadius(Utils.scaleDp(35));
            chatImageView.setBorderWidth(1.0F);
            chatImageView.setBorderColor(Color.TRANSPARENT);
			chatImageView.mutateBackground(true);
			imageContent.addView(chatImageView, lp);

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

            ViewGroup.LayoutParams lp = chatImageView.getLayoutParams();
            lp.width = chatImgW;
            lp.height = chatImgH;

            lp = loadingMaskView.getLayoutParams();
            lp.width = chatImgW;
            lp.height = chatImgH;

            Bitmap bitmap = memoryCache.getBitmap(msg.videoCover);
            // A load already running for this message brings back the mask and any recorded
            // progress.
            if (fileLoader.isLoading(msg.groupId)) {
                loadingMaskView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                if (imageProgressMap.containsKey(msg.groupId)) {
                    progressBar.setProgress(imageProgressMap.get(msg.groupId)
                            .progress,
                            imageProgressMap.get(msg.groupId).total);
                }
            }

            // With no cached bitmap the row shows LOADING and starts a load; setImage or
            // hideLoading clears the mask.
            if (bitmap == null) {
                setMessageState(MessageState.LOADING);
                loadImage(false, msg);
            } else {
                chatImageView.setImageBitmap(bitmap);
            }
        }

        /**
         * LOADING shows the mask and progress bar; every other state hides them.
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

        @Override
        public void setImage(MQTTChatMsg msg, Bitmap bitmap) {
            // Ignores results for a message this row no longer shows.
            if (msg != null && msg.groupId.equals(this.msg.groupId)) {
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
	 * Rows are reused by class. getItemView reuses convertView when its class matches the
	 * message's type and builds a new row otherwise.
	 */
	public class ChatAdapter extends BaseAdapter {
		private Context context;
        public static final int VIEW_TYPE_LEFT_TEXT = 1;
        public static final int VIEW_TYPE_RIGHT_TEXT = 2;
        public static final int VIEW_TYPE_LEFT_SOUND = 3;
        public static final int VIEW_TYPE_RIGHT_SOUND = 4;
        public static final int VIEW_TYPE_LEFT_IMAGE = 5;
        public static final int VIEW_TYPE_RIGHT_IMAGE = 6;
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
         * getItemViewType is not overridden, so the list may pass any recycled row; getItemView
         * checks the row's class itself.
         */
        @Override
        public int getViewTypeCount() {
            return 15;
        }

		/**
		 * Read on every call, since getHistoryFromLocal can replace the chatMsgs list object.
		 */
		@Override
		public int getCount() {
            return chatMsgs.size();
		}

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
                // The last row gets 60 scaled px of bottom padding so it clears the input bar;
                // other rows get none, which also resets recycled rows.
                if (position == chatMsgs.size() - 1) {
                    view.setPadding(0, 0, 0, Utils.scaleWidthPx(60));
				} else {
					view.setPadding(0, 0, 0, 0);
				}
			}
			return view;
		}

		/**
		 * Picks the starting avatar and the time flag, then either builds a row or binds the
		 * recycled one when its class fits the type.
		 */
		private View getItemView(MQTTChatMsg msg, View view) {
            int type = getViewType(msg);
            Bitmap bitmap;
            if (msg.status == 2) {
                // Rows from others get bgBitmap as their starting avatar; own rows get
                // userAvatarBitmap.
                bitmap = bgBitmap;
            } else {
                bitmap = userAvatarBitmap;
            }
            // The time label shows when the message's groupId is in imagePathList.
            boolean showTime = imagePathList.contains(msg.groupId);
            if (view == null) {
                view = createView(msg, type, showTime, bitmap);
            } else {
                // Reuse only when convertView is the right class for the type. A type with no case
                // here, such as 0, returns the recycled view unchanged.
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

        /**
         * Builds a row for the type and binds it. Type 0, an address with no row type, returns
         * null.
         */
        private View createView(MQTTChatMsg msg, int type, boolean showTime,
                                Bitmap bitmap) {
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
                    // A new tips row gets only its time flag and message; a recycled one goes
                    // through setupCommonFields.
                    view = new TypeTipsMessage(context);
                    ((TypeTipsMessage) view).setTimeVisible(showTime);
                    ((TypeTipsMessage) view).setMessage(msg);
                    break;
			}
			if (view != null) {
                view.setTag(type);
			}
			return view;
		}

        /**
         * Binds the sender, then the message, then the state. For others' messages the name comes
         * from the cached user, then from poiName's nickname, then from the user id. The avatar
         * starts as the given default and is replaced when listImgLoader delivers the user's
         * avatarUrl.
         */
        private void setupCommonFields(BaseAction action, boolean showTime,
                                       MQTTChatMsg msg, Bitmap bitmap) {
            if (msg.status == 2) {
                GroupChatUser chatUser = groupUsers.get(msg.extra);
                // A new sender is read from the local table at once and requested from the
                // network; the result arrives in userInfoListener.
                if (chatUser == null) {
                    chatUser = new GroupChatUser();
                    chatUser.user = new MQTTChatUser();
                    chatUser.user.userId = msg.extra;
                    UserDBTools.loadUserInfo(chatUser.user);
                    groupUsers.put(chatUser.user.userId, chatUser);
                    UserInfoLoader.loadUserInfo(chatUser.user);
                }
                // Name fallback order: username, then the "nickname" in poiName, then the user id.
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
                // A load starts only when the cached user has an avatar URL.
                if (!TextUtils.isEmpty(chatUser.user.avatarUrl)) {
                    listImgLoader.loadImage(action.hashCode(), chatUser.user.avatarUrl,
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
										// Checks that the row still shows a user with this avatar
										// URL, since the row may have been bound again while the
										// avatar loaded.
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
                // Own messages take the signed-in user's nickname.
                action.setName(Configure.getNick());
                action.setAvatar(bitmap);
			}
            action.setTimeVisible(showTime);
            action.setMessage(msg);
            MessageState state = MessageState.NORMAL;
            // direction 0 means sending failed, 2 means still sending
            switch (msg.direction) {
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
         * Status 2 selects the left layout and anything else the right. Addresses other than text,
         * sound, image and tips give 0, which has no row.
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
}
