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

/**
 * Chat page state on top of BasePage. Fields without an initializer start at Java defaults (null,
 * false or 0), so every list, map, listener and bitmap below is null until it is assigned.
 */
public class CircleChatPage extends BasePage {

    /**
     * Non-static inner class, so each instance holds a reference to the enclosing page. The
     * selection flag starts cleared for every user.
     */
    private class GroupChatUser {
        MQTTChatUser user;
        boolean selected = false;
    }

    /**
     * Both counters start at 0, so an integer ratio of progress to total would throw until total
     * is set.
     */
    private class ImageProgressData {
        int total;
        int progress;
    }

    private static final int ACTION_DEFAULT = 1;

    private static final int MAX_LENGTH = 99;

    /**
     * The two message view types must stay distinct from each other.
     */
    private static final int VIEW_TYPE_LEFT = 1;

    private static final int VIEW_TYPE_RIGHT = 2;

    /**
     * Unicode escapes keep the source file ASCII-only while the label text stays non-ASCII.
     */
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

    private boolean isVoiceEnabled;
    private String chatId;
    /**
     * Package-private, unlike its neighbours, so other classes in this package can reach it.
     */
    CustomGenericDialog dialog;

    private PopupWindow popupWindow;
    private CharSequence clipText;

    private int listPosition;
    private boolean isSoundPlaying;
    private boolean isRecordStarted;
    private int duration;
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
    private Recorder recorder;
    private String recordFileName;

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
    /**
     * Inline initializers run only after the BasePage constructor returns, so these loaders are
     * still null during that constructor.
     */
    private DnImg dnImg = new DnImg();
    private ListViewImgLoader imgLoader = new ListViewImgLoader();
    /**
     * Not final, unlike the labels above, so each page may replace its own value.
     */
    private String blockLabel = "\u62c9\u9ed1";
    private boolean isBlocked = false;
    private boolean isRefreshing = false;
    /**
     * Blank finals must be assigned exactly once in every constructor, or the class does not
     * compile.
     */
    private final int itemPadding;
    private final int iconSize;
    private final int imageMaxWidth;
    private final int imageMaxHeight;
    private ArrayList<MQTTChatMsg> messages;
    private HashMap<String, GroupChatUser> groupUsers;
    private SpeexPlayer speexPlayer;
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
     * Also a blank final, under the same once-per-constructor rule as the sizes above.
     */
    private final KeyEvent backKeyEvent;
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
    private HashMap<String, ImageProgressData> imageProgressMap;
    private MessageManager.LoadFileListener loadFileListener;
    private Event.OnEventListener refreshEventListener;
    private FileLoader.LoadSoundFinishListener loadSoundFinishListener;
    private OnSomethingClickListener somethingClickListener;
    private GifLoader gifLoader;
    /**
     * Package-private with no initializer, so it reads false until set.
     */
    boolean isActive;

}
