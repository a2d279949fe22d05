package com.velrivex.common.circlechat;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.common.friendpage.OnSmileyItemChooseListener;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.ctrls.CustomImageButton;
import com.velrivex.ctrls.RecordView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.taltabex.mqtt.entity.MQTTChatMsg;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.TongJi;
import com.yueus.audio.SpeexPlayer;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleChatPage extends BasePage {
	private static final String TAG = "CircleChatPage";
	private HandlerHelper handlerHelper;

	private LinearLayout bottomLayout3;
	private EditText inputEdit;
	private RecordView recordView;

	private ImageView iconView;
	private ImageView emojiButton2;
	private CustomImageButton sendButton;
	private ImageView emojiButton;
	private ImageView moreButton;
	private ImageView closeMoreBtn;
	private ImageView emojiChosenIcon;
	private ChooseMoreList moreList;

	private ImageView backButton;
	private ImageView manageButton;
	private TextView titleView2;
	private RelativeLayout bottomBar;
	private RelativeLayout bottomLayout;

    private String chatId;
    private String groupId;
	private DnImg imageLoader = new DnImg();
	private ListViewImgLoader listImgLoader = new ListViewImgLoader();
	private MemoryCache memoryCache;
	CustomGenericDialog dialog;

	private FileLoader fileLoader;
	private PullToRefreshListView listView;
	private String currentUserAvatarUrl;
	private String currentLeftAvatarUrl;

	private SpeexPlayer speexPlayer;
	private RelativeLayout bottomLayout2;
	private Bitmap bgBitmap;
	private Bitmap userAvatarBitmap;
	private ChatAdapter adapter;
	private boolean isNoMoreHistory;
	private boolean allowSend;
	private boolean isAtBottom;
	private View.OnClickListener clickListener2;

	private MessageManager.LoadFileListener loadFileListener;

	private FileLoader.LoadSoundFinishListener soundFinishListener;
	private EmotIconPage emotIconPage;
	private InputMethodManager inputMethodManager;
	private boolean keyboardShown;

    private RelativeLayout bottomContent;
    private View.OnTouchListener buttonTouchListener;
    private ChooseMoreList.OnItemChooseListener moreItemChooseListener;

	private LinearLayout popupLayout;
	boolean initialized;

	// While true, touches on the page and the message list are swallowed
	private boolean initialized2 = false;

	private PullToRefreshListView.PullToRefreshListener pullRefreshListener;

    private OnSmileyItemChooseListener emojiChooseListener;
    private OnSmileyItemChooseListener gifItemChooseListener;

    private String blacklabel = "拉黑";
    private Event.OnEventListener chatEventListener;
    private Event.OnEventListener eventListener;

	private TextWatcher inputWatcher;
	private PullToRefreshListView.ScrollListener scrollListener;

	private void loadPids(Context context) {
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch that reaches the page itself while
				// initialized2 is set. Returning false lets it pass through.
				return initialized2;
			}
		});
		setBackgroundColor(0xfff0f0f0);
		LayoutInflater inflater = LayoutInflater.from(context);

		fileLoader = new FileLoader();
		// These pass whatever the listener fields hold right now. Assigning a field later does not
		// register the new listener.
		MessageManager.setLoadFileListener(loadFileListener);
		fileLoader.setLoadSoundFinishListener(soundFinishListener);
		Event.addListener(chatEventListener);
		inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		this.setBackgroundColor(getResources().getColor(R.color.app_bg_color));
		// Both start as the default member icon. setUserIcon later replaces userAvatarBitmap only
		// when the loaded URL still matches currentUserAvatarUrl.
		bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.circle_member_default_icon);
		userAvatarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.circle_member_default_icon);

		RelativeLayout.LayoutParams lp5;
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, here and in the layout params below.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -2);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Despite the name, this is the top bar: it is aligned to the parent top and the list view
		// is placed BELOW its id.
		bottomLayout = new RelativeLayout(context);
		// RelativeLayout rules refer to siblings by id, so the list view's BELOW rule needs this
		// id set.
		bottomLayout.setId(R.id.chatpage_topbar);
		bottomLayout.setBackgroundResource(R.drawable.framework_top_bar_bg);
		this.addView(bottomLayout, lp);

		lp5 = new RelativeLayout.LayoutParams(-2, -2);
		lp5.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleView2 = new TextView(this.getContext());
		titleView2.setGravity(Gravity.CENTER);
		titleView2.setTextColor(0xff666666);
		titleView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		titleView2.setMaxWidth(Utils.scaleDp(400));
		titleView2.setSingleLine();
		titleView2.setEllipsize(TextUtils.TruncateAt.END);
		titleView2.getPaint().setFakeBoldText(true);
		bottomLayout.addView(titleView2, lp5);

		lp5 = new RelativeLayout.LayoutParams(-2, -2);
		lp5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp5.addRule(RelativeLayout.CENTER_VERTICAL);
		backButton = new ImageView(context);
		backButton.setImageResource(R.drawable.framework_back_normal);
		Utils.applyThemeFilter(context, backButton);
		backButton.setOnClickListener(clickListener2);
		bottomLayout.addView(backButton, lp5);

		lp5 = new RelativeLayout.LayoutParams(-2, -2);
		lp5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp5.addRule(RelativeLayout.CENTER_VERTICAL);
		manageButton = new ImageView(context);
		manageButton.setImageResource(R.drawable.group_chat_manage_btn);
		Utils.applyThemeFilter(context, manageButton);
		manageButton.setOnClickListener(clickListener2);
		bottomLayout.addView(manageButton, lp5);

		RelativeLayout.LayoutParams lp7 = new RelativeLayout.LayoutParams(-1, -2);
		lp7.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomContent = new RelativeLayout(context);
		// The list view and the recorder toast are both placed ABOVE this id. Any panel that grows
		// bottomContent pushes them up.
		bottomContent.setId(R.id.chatpage_btmcontent);
		this.addView(bottomContent, lp7);
		RelativeLayout.LayoutParams lp8 = new RelativeLayout.LayoutParams(-1, -2);
		lp8.bottomMargin = Utils.scaleDp(2);
		bottomBar = new RelativeLayout(context);
		// moreList and emotIconPage are placed BELOW this id, so the two panels start under the
		// input bar.
		bottomBar.setId(R.id.chatpage_btmbar);
		bottomBar.setBackgroundColor(0xffffffff);
		bottomContent.addView(bottomBar, lp8);

		lp5 = new RelativeLayout.LayoutParams(-1, -2);
		lp5.addRule(RelativeLayout.CENTER_VERTICAL);
		bottomLayout3 = new LinearLayout(context);
		bottomLayout3.setGravity(Gravity.BOTTOM);
		bottomBar.addView(bottomLayout3, lp5);

		View line = new View(context);
		line.setBackgroundColor(0xfff0f0f0);
		lp = new RelativeLayout.LayoutParams(-1, bottomLayout.getId());
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		LinearLayout.LayoutParams lp9 = new LinearLayout.LayoutParams(-2, -2);
		RelativeLayout recordButtonLayout = new RelativeLayout(context);
		bottomLayout3.addView(recordButtonLayout, lp9);
		RelativeLayout.LayoutParams layoutParams2;
		layoutParams2 = new RelativeLayout.LayoutParams(Utils.scaleWidthPx(98), Utils.scaleWidthPx(98));
		layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
		iconView = new ImageView(context);
		iconView.setScaleType(ImageView.ScaleType.CENTER);
		iconView.setImageResource(R.drawable.chat_page_record_normal);
		iconView.setOnClickListener(clickListener2);
		iconView.setOnTouchListener(buttonTouchListener);
		recordButtonLayout.addView(iconView, layoutParams2);
		// emojiButton2 sits in the same cell as iconView and starts GONE. Only one of the two
		// should be visible at a time.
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
		// Paste is intercepted so the whole text can be passed through SmileyParser after the
		// framework inserts the clipboard.
		inputEdit = new EditText(context) {
			@Override
			public boolean onTextContextMenuItem(int id) {
				inputEdit.getSelectionEnd();
				boolean isConsume = super.onTextContextMenuItem(id);
				// The cursor position is read after super pastes, so it points to the end of the
				// pasted text.
				int end = inputEdit.getSelectionEnd();
				if (id == android.R.id.paste) {
					if (inputEdit != null) {
						// Re-render pasted text so emoji codes show as images
						SmileyParser smileyParser = new SmileyParser(getContext());
						inputEdit.setText(smileyParser.parse(inputEdit.getText(), 50));
						// setText resets the selection, so the cursor is put back where the paste
						// ended.
						inputEdit.setSelection(end);
					}
				}
				return isConsume;
			}
		};
		Utils.tintCursor(inputEdit);
		inputEdit.setBackgroundDrawable(null);
		inputEdit.setPadding(0, Utils.scaleDp(20), 0, Utils.scaleDp(20));
		inputEdit.setMaxLines(4);
		inputEdit.setFocusable(true);
		inputEdit.setGravity(Gravity.CENTER_VERTICAL);
		inputEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		inputEdit.setHintTextColor(0xffb2b2b2);
		inputEdit.setHint("输入新信息");
		bottomLayout3.addView(inputEdit, llp0);
		inputEdit.addTextChangedListener(inputWatcher);

		// The input closes all bottom panels on touch but returns false, so the EditText still
		// gets focus and cursor handling.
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
                if (inputEdit != null) {
					// Trimmed, so input made only of spaces or newlines keeps the more button
					// instead of send.
					String content = inputEdit.getText().toString().trim().trim();
					if (!TextUtils.isEmpty(content)) {
						// sendButton and moreButton share one cell and are swapped. Once toggled
						// here, sendButton becomes INVISIBLE rather than GONE, so it keeps its
						// space in that cell.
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

		LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(-2, -2);
		LinearLayout rightMenuLayout = new LinearLayout(context);
		rightMenuLayout.setGravity(Gravity.CENTER_VERTICAL);
		bottomLayout3.addView(rightMenuLayout, llp1);

		LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(-2, -1);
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
		// emojiChosenIcon overlays emojiButton and starts GONE. onSizeChanged swaps it back when
		// the keyboard opens.
		emojiChosenIcon = new ImageView(context);
		emojiChosenIcon.setScaleType(ImageView.ScaleType.CENTER);
		emojiChosenIcon.setImageResource(R.drawable.selector_framework_emoji_icon_choosed);
		emojiChosenIcon.setOnClickListener(clickListener2);
		emojiChosenIcon.setVisibility(View.GONE);
		emojiChosenIcon.setOnTouchListener(buttonTouchListener);
		Utils.applyThemeFilter(context, emojiChosenIcon);
		emojiIconLayout.addView(emojiChosenIcon, rlp5);

		LinearLayout.LayoutParams llp3 = new LinearLayout.LayoutParams(-2, -2);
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

		RelativeLayout.LayoutParams rlp11 = new RelativeLayout.LayoutParams(-2, -2);
		rlp11.addRule(RelativeLayout.CENTER_IN_PARENT);
		sendButton = new CustomImageButton(this.getContext());
		sendButton.setBackgroundResource(R.drawable.chatpage_send_btn_bg);
		sendButton.setGravity(Gravity.CENTER);
		sendButton.setTextColor(0xffffffff);
		sendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		sendButton.setText("发送");
		sendButton.setVisibility(View.GONE);
		sendButton.setOnClickListener(clickListener2);
		moreButtonOrSendLayout.addView(sendButton, rlp11);

		// The panel is 502dp tall and sits under bottomBar inside the wrap-height bottomContent.
		// Showing it raises the bar and shrinks the list.
		lp8 = new RelativeLayout.LayoutParams(-1, Utils.scaleDp(502));
		lp8.addRule(RelativeLayout.BELOW, bottomBar.getId());
		moreList = new ChooseMoreList(context);
		moreList.setOnItemChooseListener(moreItemChooseListener);
		bottomContent.addView(moreList, lp8);
		moreList.setVisibility(View.GONE);


		// bottomLayout2 has no position rules, so when visible it sits at the top of
		// bottomContent, drawn over bottomBar.
		RelativeLayout.LayoutParams lp20 = new RelativeLayout.LayoutParams(-1, Utils.scaleWidthPx(100));
		bottomLayout2 = new RelativeLayout(context);
		bottomLayout2.setVisibility(View.GONE);
		bottomLayout2.setOnClickListener(clickListener2);
		bottomContent.addView(bottomLayout2, lp20);
		adapter = new ChatAdapter(context);

		lp7 = new RelativeLayout.LayoutParams(-1, -1);
		lp7.addRule(RelativeLayout.BELOW, bottomLayout.getId());
		lp7.addRule(RelativeLayout.ABOVE, bottomContent.getId());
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
		// A fully transparent selector removes the pressed highlight on rows. A cache colour hint
		// of 0 keeps the scrolling background from being filled with a solid colour.
		ColorDrawable selector = new ColorDrawable();
		selector.setAlpha(0);
		listView.setSelector(selector);
		listView.setCacheColorHint(0);
		this.addView(listView, lp7);
		listView.setOnScrollListener(scrollListener);
		// If the keyboard is up, the first touch only hides it and is consumed, so the list does
		// not scroll. Otherwise the panels close and the list handles the touch.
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
		speexPlayer.setOnStopListener(new Runnable() {
			@Override
			public void run() {
				stopPlayingItems();
			}
		});
		// Inflated with a null root, so the XML root's layout params are dropped. lp11 supplies
		// the real ones.
		popupLayout = (LinearLayout)inflater.inflate(R.layout.chatpage_recorder_timeout_toast, null);
		popupLayout.setVisibility(View.GONE);
		RelativeLayout.LayoutParams lp11 = new RelativeLayout.LayoutParams(-2, -2);
		lp11.addRule(RelativeLayout.ABOVE, bottomContent.getId());
		lp11.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// This bottom margin lifts the toast clear of the input bar it sits above.
		lp11.setMargins(0, 0, 0, Utils.scaleWidthPx(140));
		addView(popupLayout, lp11);

		listImgLoader.setCacheSize(1024);
		listImgLoader.setMaxTaskCount(10);

		Event.addListener(eventListener);
	}

	private void showLeaveDialog() {
		// Only the first call creates and shows the dialog. Later calls do nothing, even after it
		// has been dismissed.
		if(dialog == null) {
			dialog = new CustomGenericDialog(getContext());
			// Outside touches do not dismiss it. Both dismissal and the confirm button close the
			// page.
			dialog.setTouchOutsideCancelable(false);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					CommunityLayout.instance.closePage(CircleChatPage.this);
					dialog.close();
				}
			});

			dialog.setTitleAndMessage("", "你已不在该圈聊");
			dialog.setConfirmButton("关闭", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommunityLayout.instance.closePage(CircleChatPage.this);
					dialog.close();
				}
			});
			dialog.showDialog();
		}
	}

	private void setUserIcon(final String iconUrl) {
		imageLoader.loadImage(iconUrl, Utils.scaleWidthPx(100), new DnImg.OnDnImgCacheListener() {
			@Override
			public void onProgress(String url, int bytesRead, int bytesTotal) {
			}

			@Override
			public void onLoaded(final String url, String localPath, final Bitmap bitmap) {
				// The bitmap and the list are only updated inside the runnable handed to
				// handlerHelper, not in the loader callback.
				if(url != null && bitmap != null) {
					handlerHelper.postIfAlive(new Runnable() {
						@Override
						public void run() {
							if(bitmap != null) {
								// A load that finishes for an older avatar URL does not replace
								// the current bitmap. The rows are still refreshed with whichever
								// bitmap is current.
								if(url.equals(currentUserAvatarUrl))
									userAvatarBitmap = bitmap;
								refreshOwnMessageIcons();
							}
						}
					});
				}
			}

			@Override
			public void onCached(String url, String localPath, Bitmap bitmap) {
				if(bitmap != null && url != null && url.equals(currentUserAvatarUrl)) {
					userAvatarBitmap = bitmap;
				}
				// This runs even when the cached bitmap was null or for another URL, reapplying
				// the current userAvatarBitmap.
				refreshOwnMessageIcons();
			}
		});
	}

	/**
	 * Only rows currently attached to the list are walked, which are the visible ones. Rows
	 * scrolled off screen are not touched here.
	 */
	private void refreshOwnMessageIcons() {
		int childrenCount = listView.getChildCount();
		for(int i = 0; i < childrenCount; i++) {
			View view = listView.getChildAt(i);
			if(view instanceof BaseAction) {
				BaseAction action = (BaseAction) view;
				MQTTChatMsg message = ((BaseAction) view).getMessage();
				// Only rows whose message status is 1 get the user avatar. Rows without a message
				// are skipped.
				if(message != null && message.status == 1) {
					action.setAvatar(userAvatarBitmap);
				}
			}
		}
	}

	private void initEmotionPage() {
		emotIconPage = new EmotIconPage(getContext());
		emotIconPage.setEmojiOnItemChooseListener(emojiChooseListener);
		emotIconPage.setGifOnItemChooseListener(gifItemChooseListener);
		emotIconPage.setMyOnClickListener(new EmotIconPage.MyOnClickListener() {
			@Override
			public void onSendClick() {
				// Unlike the text watcher, this check does not trim, so whitespace-only text is
				// sent.
				if(inputEdit.getText().toString().length() > 0) {
					TongJi.trackEventById(R.integer.聊天页_聊天窗口_表情_发emoji表情);
                    String text = inputEdit.getText().toString();
                    MQTTChatMsg chatMsg = new MQTTChatMsg();
					// Seconds, not milliseconds: 12345678 ms becomes 12345.
					chatMsg.receiveTime = System.currentTimeMillis()/1000;
					chatMsg.extra = Configure.getUid();
					chatMsg.latitude = "group";
					// The field names do not match what they carry here: soundUrl holds the typed
					// text, content the group id, nickname the chat id.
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
					// poiName carries the sender's nickname and avatar as JSON text, with
					// backslash escapes from toString undone.
					chatMsg.poiName = StringEscapeUtils.unescapeJava(userInfo.toString());
                    // The text was copied into the message before the input is cleared, so
                    // clearing it does not change what is sent.
                    appendMsg(chatMsg, true);
                    inputEdit.setText("");
                    saveMessage(chatMsg);
                }
			}
		});
		emotIconPage.setVisibility(GONE);
		// This panel takes the same 502dp slot below bottomBar as moreList, so the two overlap and
		// are shown one at a time.
		RelativeLayout.LayoutParams lp8 = new RelativeLayout.LayoutParams(-1, Utils.scaleDp(502));
		lp8.addRule(RelativeLayout.BELOW, bottomBar.getId());
		bottomContent.addView(emotIconPage, lp8);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// A shrinking height means the soft keyboard has been shown
		if (oldh > h) {
		    scrollToBottom(200);
        }

		if (oldh > h) {
			keyboardShown = true;
			// When the keyboard opens, the emoji icon reverts from its chosen state to the plain
			// button.
			if (emojiChosenIcon != null && emojiButton != null) {
				if (emojiChosenIcon.getVisibility() == View.VISIBLE) {
					emojiButton.setVisibility(View.VISIBLE);
					emojiChosenIcon.setVisibility(View.GONE);
				}
			}
		} else
			keyboardShown = false;
	}

	/**
	 * refreshOwnMessageIcons finds list rows through this interface with an instanceof check. A
	 * row type that does not implement it never gets its avatar refreshed.
	 */
	public interface BaseAction extends View.OnClickListener {
		void setMessage(MQTTChatMsg mqttChatMsg);

		MQTTChatMsg getMessage();
		void setAvatar(Bitmap bitmap);
		void setName(String name);
		void setTimeVisible(boolean isVisible);
		void setMessageState(MessageState state);
        void setUser(GroupChatUser user);
        GroupChatUser getUser();
	}

}
