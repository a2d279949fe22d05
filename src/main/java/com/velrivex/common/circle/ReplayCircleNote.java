/*
 * Shows all comments on a community thread, lets the user post a comment or reply to one, and
 * offers copy, delete and report on long press. The view tree is built in code by loadPids, and
 * bindListeners then wires the list, input bar, emoji panel and adapter callbacks. setParams,
 * setPostInfo or setPara supplies the thread and starts the first fetch. Three AsyncTask
 * subclasses call ServiceUtils off the main thread and return to the page on it:
 * getThreeReplayInfo pages replies ten at a time into the shared replies list, CreateReplyTask
 * posts and then reloads from page 1, and DeleteReplyTask removes the deleted entry locally. Flags
 * such as replying, commentMode, emojiShown, reloadReplies and shouldSetReplyTarget carry state
 * between these callbacks, and a Handler turns numeric message codes into hint and highlight
 * updates.
 */
package com.velrivex.common.circle;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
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

import com.velrivex.common.emoji.EmojiInfo;
import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.friendpage.OnSmileyItemChooseListener;
import com.velrivex.common.friendpage.SmileyView1;
import com.velrivex.common.mypage.TitleBarView;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.BottomDialogPage;
import com.velrivex.ctrls.CustomImageButton;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.Community;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.TongJi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * A BasePage holding the comment list and the input bar; it is shown as a popup through
 * CommunityLayout and removes itself with hidePopup when the title bar's back button is pressed.
 */
public class ReplayCircleNote extends BasePage {

    /**
     * Shorthands for the Android layout sizes MATCH_PARENT (-1) and WRAP_CONTENT (-2), used by the
     * LayoutParams built below.
     */
    public static final int MP = -1;
    public static final int WC = -2;

    private LinearLayout rootLayout, inputBar, smileyPanel, avatarLayout, listContainer, btnLayout;
    private ReplayCircleNoteAdapter adapter;
    private PullupRefreshListview listView;
    private TitleBarView titleBar;
    private EditText inputEdit;
    private TextView inputDivider, smileyDivider;
    private SmileyView1 smileyView;
    private CustomImageButton sendBtn;
    private ImageView emojiBtn;
    private DnImg avatarLoader;

    /**
     * True while a send should go to replyTarget as a reply rather than as a top-level comment.
     * Tapping a comment sets it, and so does the first load in comment mode. It is cleared when
     * the list container grows back to full height while the emoji panel is not flagged as shown.
     */
    private boolean replying = false;
    private ReplayCircleNoteAdapter.ReplayCircleNoteItem selectedItem;
    private CircleInfo.ReplayNoteInfo replyTarget;
    /**
     * Height of the list container at its first size change; later size changes are compared
     * against it to tell when the input area has closed again.
     */
    private int fullHeight = 0;
    private boolean emojiShown = false;
    /**
     * userId is read once, when the page is created, so the self-reply check uses the uid from
     * that moment. copyContent holds the text of the long-pressed comment for the copy action.
     */
    private String userId = Configure.getUid(), copyContent;
    /**
     * Next page number to request when loading more. It starts at 1, advances only when a fetch
     * returns at least one item, and is reset to 1 after a successful post.
     */
    private int page = 1;
    /**
     * shouldSetReplyTarget delays entering reply mode until the first list has arrived.
     * reloadReplies makes the next non-empty result replace the list instead of appending to it.
     */
    private boolean shouldSetReplyTarget = false, reloadReplies = false;
    /**
     * Backing list shared with the adapter. It is changed on the main thread in setResult and
     * handleDeleteResult, and each change is followed by notifyDataSetChanged.
     */
    private List<CircleInfo.ReplayNoteInfo> replies = new ArrayList<>();
    /**
     * pendingDeleteNote is stored before a delete request starts, so the result handler knows
     * which entry to drop. selectedNote is the comment chosen by the last long press.
     */
    private CircleInfo.ReplayNoteInfo pendingDeleteNote, selectedNote;
	private CircleInfo.PostBaseInfo postInfo;

    /**
     * Set when the page is opened from a specific comment. While it is true, pull-up loading does
     * not fetch; handleReplies clears it when the first response arrives.
     */
    private boolean commentMode = false; //评论模式
    /**
     * A single reusable delete-key event. The emoji panel's delete button sends it to the edit
     * text to remove the character before the cursor.
     */
    private final KeyEvent deleteKeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
	/**
	 * Runs on the main thread and maps message codes to UI changes. 1 shows a reply hint naming
	 * replyTarget, and 2 restores the default hint. 8 clears the highlight and opens a page from
	 * PageLoader. 9 clears the highlight and shows msg.obj as a tip. 10 only clears the highlight.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				// A name longer than 8 characters is cut to its first 9 characters followed by an
				// ellipsis, so a 12-character name shows 9 characters and "…". A shorter name is
				// followed by a colon instead.
				if(replyTarget.nickname.length()>8){  //回复过长的用户名显示省略号
					String str = replyTarget.nickname.substring(0,9);
					inputEdit.setHint("回复" + str + "…");
				}else{
					inputEdit.setHint("回复" + replyTarget.nickname + ":");
				}
			}
			if(msg.what == 2){
				inputEdit.setHint("请输入评论内容");
			}
			if (msg.what == 8) {
				adapter.highlightItem(selectedItem, false);
				IPage subPage = PageLoader.loadPage(1280188, getContext());
				CommunityLayout.instance.showPopupAnimated(subPage, true);
			}
			if (msg.what == 9) {
				adapter.highlightItem(selectedItem, false);
				DialogUtils.showTips(getContext(), (String) msg.obj, 0, 0);
			}
            if (msg.what == 10) {
                adapter.highlightItem(selectedItem, false);
            }
		}
	};
    /**
     * Image loader handed to the smiley view; onClose clears it.
     */
    private ListViewImgLoader imageLoader= new ListViewImgLoader();


	//评论回复
	public ReplayCircleNote(Context context) {
		super(context);
		initialize(getContext());
	}
    //评论回复
    public ReplayCircleNote(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(getContext());
    }

    public ReplayCircleNote(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(getContext());
    }

    /**
     * Builds the views first and binds listeners only afterwards, because bindListeners attaches
     * to the views and adapter that loadPids creates. When appType is 2, the title bar also gets a
     * home button that clears all popups and goes back.
     */
    public void initialize(Context context){
    	setBackgroundColor(0xffffffff);
        loadPids(context);
        bindListeners(context);
        if (Community.appType == 2) {
            titleBar.setMoreBtnVisibility(true);
            titleBar.setBtnMoreIcon(R.drawable.framework_home_icon);
            titleBar.setOnMoreBtnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommunityLayout.instance.clearPopups();
                    CommunityLayout.instance.onBack();
                }
            });
        }
        initSmileyView();
    }

    /**
     * Builds the whole view tree in code. A vertical root holds the title bar, a weighted list
     * container, a hidden divider, the input bar (avatar, edit text, emoji and send buttons) and a
     * hidden smiley panel. The adapter is then attached over the shared replies list.
     */
    private void loadPids(Context context) {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout.LayoutParams layoutParams;

        /*root*/
        rootLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(MP, MP);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setLayoutParams(rootParams);

        titleBar = new TitleBarView(context);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(MP, WC);
        titleBar.setTitle("全部评论");
        rootLayout.addView(titleBar, titleParams);

        // Height 0 with weight 1 makes the list container take all the space left by the title
        // bar, the input bar and the smiley panel.
        layoutParams = new LinearLayout.LayoutParams(MP, 0);
        layoutParams.weight = 1.0f;
        // Watches its own height. The first size it sees becomes fullHeight. A later growth back
        // to exactly that height, while emojiShown is false, ends reply mode and restores the
        // default hint through message 2.
        listContainer = new LinearLayout(context) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                if (fullHeight == 0){
                    fullHeight = h;
                }
                if (h > oldh && h == fullHeight) {
                    if (!emojiShown) {
                        replying = false;
						handler.sendEmptyMessage(2);
                    }
                }
            }
        };
        listContainer.setOrientation(LinearLayout.VERTICAL);
        listContainer.setLayoutParams(layoutParams);

        layoutParams = new LinearLayout.LayoutParams(MP, MP);
        listView = new PullupRefreshListview(context);
        listView.setCacheColorHint(0);
        ColorDrawable cd = new ColorDrawable();
        cd.setAlpha(0);
        listView.setSelector(cd);
        listView.setDividerHeight(0);
        listContainer.addView(listView, layoutParams);
        rootLayout.addView(listContainer);

        layoutParams = new LinearLayout.LayoutParams(MP, 1);
        inputDivider = new TextView(context);
        inputDivider.setVisibility(View.GONE);
        inputDivider.setBackgroundColor(0xffcccccc);
        rootLayout.addView(inputDivider, layoutParams);

        layoutParams = new LinearLayout.LayoutParams(MP, WC);
        inputBar = new LinearLayout(context);
        inputBar.setGravity(Gravity.CENTER);
        inputBar.setBackgroundColor(0xfffafafa);
        inputBar.setOrientation(LinearLayout.HORIZONTAL);
        rootLayout.addView(inputBar, layoutParams);

        /*头像*/
        layoutParams = new LinearLayout.LayoutParams(WC, Utils.dpToPx(99));
        avatarLayout = new LinearLayout(context);
        avatarLayout.setGravity(Gravity.BOTTOM);
        layoutParams.gravity = Gravity.BOTTOM;
        avatarLayout.setOrientation(LinearLayout.HORIZONTAL);
        inputBar.addView(avatarLayout,layoutParams);

        // Avatar image 76 scaled pixels square, loaded from Configure.getIcon(). The background
        // resource stays visible until a bitmap arrives; the bitmap is then cropped to a circle,
        // and a null bitmap leaves the image unchanged.
        final LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(Utils.scalePx(76), Utils.scalePx(76));
        avatarParams.leftMargin = Utils.scalePx(30);
        avatarParams.bottomMargin = Utils.scalePx(10);
        final ImageView avatarImage = new ImageView(context);
        avatarImage.setBackgroundResource(R.drawable.notice_user_img_bg);
        avatarLayout.addView(avatarImage, avatarParams);
        avatarLoader = new DnImg();
        avatarLoader.load(Configure.getIcon(), Utils.scalePx(76), new DnImg.OnDnImgListener() {
            @Override
            public void onProgress(String s, int i, int i1) {

            }

            @Override
            public void onLoaded(String s, String s1, Bitmap bitmap) {
                if (bitmap != null) {
                    Bitmap b = BitmapUtil.toCircle(bitmap);
                    avatarImage.setImageBitmap(b);
                }
            }
        });

        layoutParams = new LinearLayout.LayoutParams(0, WC);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.weight = 1.0f;
        // The edit text is inflated from a layout resource, which supplies its styling. It grows
        // to at most 4 lines, takes focus, and toggles the soft keyboard as soon as the page is
        // built.
        inputEdit = (EditText) inflater.inflate(R.layout.custom_edittext, null);
        inputEdit.setPadding(Utils.scalePx(25), Utils.scalePx(30), 0, Utils.scalePx(30));
        inputEdit.setHint("请输入评论内容");
        inputEdit.setMaxLines(4);
        inputEdit.setFocusable(true);
        inputEdit.requestFocus();
        ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        inputBar.addView(inputEdit, layoutParams);
        Utils.setupEditText(inputEdit);

        layoutParams = new LinearLayout.LayoutParams(WC, Utils.dpToPx(99));
        btnLayout = new LinearLayout(context);
        layoutParams.gravity = Gravity.BOTTOM;
        btnLayout.setOrientation(LinearLayout.HORIZONTAL);
        inputBar.addView(btnLayout, layoutParams);

        layoutParams = new LinearLayout.LayoutParams(WC, WC);
        layoutParams.gravity = Gravity.CENTER;
        emojiBtn = new ImageView(context);
        emojiBtn.setImageResource(R.drawable.framework_emoji_icon_normal);
        emojiBtn.setOnTouchListener(Utils.getAlphaTouchListener());
        btnLayout.addView(emojiBtn, layoutParams);

        layoutParams = new LinearLayout.LayoutParams(WC, WC);
        layoutParams.leftMargin = Utils.dpToPx(10);
        layoutParams.rightMargin = Utils.dpToPx(20);
        sendBtn = new CustomImageButton(context);
        // The send button starts half transparent; the text watcher below makes it opaque once the
        // edit text holds any character.
        sendBtn.setAlpha(0.5f);
        sendBtn.setGravity(Gravity.CENTER);
        sendBtn.setText("发送");
        sendBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        sendBtn.setTextColor(0xffffffff);
        sendBtn.setBackgroundResource(R.drawable.chatpage_send_btn_normal);
        sendBtn.setOnTouchListener(Utils.getAlphaTouchListener());
        btnLayout.addView(sendBtn, layoutParams);

        // The smiley panel starts hidden and is toggled by the emoji button; a 1-dp divider sits
        // above the smiley grid.
        RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(MP, WC);
        panelParams.topMargin = 5;
        smileyPanel = new LinearLayout(context);
        smileyPanel.setVisibility(GONE);
        smileyPanel.setOrientation(LinearLayout.VERTICAL);
        smileyPanel.setLayoutParams(panelParams);
        rootLayout.addView(smileyPanel);

        layoutParams = new LinearLayout.LayoutParams(MP, Utils.dpToPx(1));
        smileyDivider = new TextView(context);
        smileyDivider.setBackgroundColor(0xffe5e5e5);
        smileyPanel.addView(smileyDivider, layoutParams);

        layoutParams = new LinearLayout.LayoutParams(MP, MP);
        smileyView = new SmileyView1(context);
        smileyPanel.addView(smileyView, layoutParams);
        
        addView(rootLayout);

        // The adapter wraps the same replies list that the page fills, so each change only needs
        // notifyDataSetChanged.
        adapter = new ReplayCircleNoteAdapter(context, replies);
        listView.setAdapter(adapter);
    }

    private void bindListeners(final Context context) {
        rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideInput((Activity) getContext());
            }
        });
        // Pull-up fetches the page number held in page, but only when at least one reply is
        // already listed and the page is not in comment mode. The loading indicator starts
        // whenever the list is non-empty.
        listView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
            @Override
            public void onLoadMore() {
                if (replies.size() > 0 ) {
					if(!commentMode){
						new getThreeReplayInfo().execute(postInfo.threadId, String.valueOf(page));
					}
                    listView.startLoading();
                }
            }
        });
        inputEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击输入框隐藏表情
                smileyPanel.setVisibility(View.GONE);
                emojiBtn.setImageResource(R.drawable.framework_emoji_icon_selector);
            }
        });
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks the raw length, so text made only of spaces also makes the button opaque,
                // even though the send handler refuses it.
                if (inputEdit.getText().length() > 0) {
                    sendBtn.setAlpha(1.0f);
                }else {
                    sendBtn.setAlpha(0.5f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Sending needs postInfo. The content is the trimmed text, so an entry made only of spaces
        // counts as empty. Content over 1000 characters after trimming is refused before anything
        // else happens.
        sendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {				
                if(postInfo != null){
                    String content = inputEdit.getText().toString().trim();
                    if(TextUtils.isEmpty(content)){
                        DialogUtils.showTips(context, "请输入评论内容",0,0);
                        return;
                    }else if(content.length() > 1000){  //加入字数限制，目前限制字数为1000字
                    	DialogUtils.showTips(getContext(), "字数超过限制", 0, 0);
                		return;
                	}therePorgram:{
                        if(inputEdit.getText().length() > 1000){  //加入字数限制，目前限制字数为1000字
                        	DialogUtils.showTips(getContext(), "字数超过限制", 0, 0);
                    		break therePorgram;
                    	}
                        // In reply mode the request carries replyTarget.postId, and a reply to
                        // one's own comment is refused by comparing uids. Otherwise the fourth
                        // argument is null, and requestCreate then leaves the target out.
                        if(replying) {
                            if (userId.equals(replyTarget.userId)) {
                                DialogUtils.showTips(getContext(), "不能回复自己", 0, 0);
                                return;
                            }
                            new CreateReplyTask().execute(userId, postInfo.threadId, content, replyTarget.postId);
                        }else {
                            new CreateReplyTask().execute(userId, postInfo.threadId, content, null);
                        }

                        // The smiley panel, the text and the keyboard are reset as soon as the
                        // request starts, without waiting for its result.
                        if (smileyPanel.getVisibility() == VISIBLE) {
                            emojiShown = false;
                            smileyPanel.setVisibility(View.GONE);
                            emojiBtn.clearColorFilter();
                            emojiBtn.setImageResource(R.drawable.framework_emoji_icon_normal);
                        }
                        inputEdit.setText("");
                        Utils.hideInput((Activity) getContext());
                    }
                }
            }
        });
        // Tapping a comment clears any long-press highlight, makes that comment the reply target,
        // switches the hint through message 1 and brings up the keyboard.
        adapter.setOnContentClickListener(new ReplayCircleNoteAdapter.OnContentClickListener() {
			@Override
			public void onContentClick(View v, CircleInfo.ReplayNoteInfo replyInfo) {
				adapter.highlightItem(selectedItem, false);
				replyTarget = replyInfo;
				 
			     replying = true;
				 handler.sendEmptyMessage(1);
			     
				((InputMethodManager)inputEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		        inputEdit.requestFocus();
			}
		});
        // Deleting from the adapter needs a login. After confirmation the note is stored in
        // pendingDeleteNote so that handleDeleteResult can find it in the list.
        adapter.setOnReplyDelListener(new ReplayCircleNoteAdapter.OnReplyDelListener() {
			@Override
			public void onReplyDelete(final CircleInfo.ReplayNoteInfo replyInfo) {
                if (!Configure.isLoggedIn()) {
                    CommunityLayout.instance.showLoginRequired(getContext(), null);
                    return;
                }
				DialogUtils.showEnsureDialog(getContext(), "", "确定要删除此内容？", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pendingDeleteNote = replyInfo;
						new DeleteReplyTask().execute(replyInfo.postId);
					}
				});
			}
		});
        // Long press highlights the pressed row and builds a bottom sheet. Copy is always offered;
        // delete only when canDelete is "1"; report only for comments by other users. Each button,
        // and the sheet's cancel listener, clears the highlight, either directly or through
        // message 10.
        adapter.setOnContentLongClickListener(new ReplayCircleNoteAdapter.OnContentLongClickListener() {
			@Override
			public void onContentLongClick(View v, CircleInfo.ReplayNoteInfo replyInfo) {
                Utils.hideInput((Activity) getContext());
				selectedItem = (ReplayCircleNoteAdapter.ReplayCircleNoteItem) v;
				adapter.highlightItem(selectedItem, true);
				copyContent = replyInfo.content;
                selectedNote = replyInfo;
				Utils.hideInput((Activity) getContext());
				final BottomDialogPage page = new BottomDialogPage(getContext());
				page.addCustomBtn("复制内容", false, new OnClickListener() {
					@Override
					public void onClick(View v) {
						CommunityLayout.instance.hidePopup(page);
						ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE); 
						if(!TextUtils.isEmpty(copyContent)){
							cmb.setText(copyContent);
						}
                        handler.sendEmptyMessage(10);
					}
				});
                if("1".equals(replyInfo.canDelete)){
                    page.addCustomBtn("删除内容", false, new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            CommunityLayout.instance.hidePopup(page);
                            adapter.highlightItem(selectedItem, false);
                            DialogUtils.showEnsureDialog(getContext(), "", "确定要删除此内容？", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // selectedNote is copied into pendingDeleteNote before being
                                    // nulled, because the result handler matches entries on
                                    // pendingDeleteNote.
                                    pendingDeleteNote = selectedNote;
                                    new DeleteReplyTask().execute(selectedNote.postId);
                                    selectedNote = null;
                                }
                            });
                        }
                    });
                }
                //如果是避免自己举报自己
                if (!selectedNote.userId.equals(Configure.getUid())) {
                    page.addCustomBtn("举报内容", false, new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            CommunityLayout.instance.hidePopup(page);
                            adapter.highlightItem(selectedItem, false);
                            CirclePageModel.openReportPage(selectedNote.postId,"thread_comm_complain", getContext());
                        }
                    });
                }

                // Registers a cancel callback through the sheet's string-keyed callMethod, so
                // dismissing the sheet without choosing also removes the highlight.
                page.callMethod("setReplayNoteGBlistener", new BottomDialogPage.ReplayCIrecleNoteBGListener() {
                    @Override
                    public void onCancel() {
                        adapter.highlightItem(selectedItem, false);
                    }
                });
				CommunityLayout.instance.showPopupWith(page,false,false);
                
			}
		});
        // Toggles between the smiley panel and the keyboard, with delays so that one hides before
        // the other shows: 150 ms before showing the keyboard, 200 ms before showing the panel. On
        // the hide path emojiShown stays true; the page's onSizeChanged clears it when the height
        // next shrinks.
        emojiBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //表情
                if (emojiShown) {
                    smileyPanel.setVisibility(View.GONE);
                    emojiBtn.clearColorFilter();
                    emojiBtn.setImageResource(R.drawable.framework_emoji_icon_normal);
                    handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Utils.showInput(inputEdit);
						}
					}, 150);
                } else {
                    Utils.hideInput((Activity)CommunityLayout.appContext);
                    inputEdit.requestFocus();
                    emojiShown = true;
                    handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Utils.applyThemeFilter(getContext(), emojiBtn);
	                    	emojiBtn.setImageResource(R.drawable.chat_page_emoji_selected_btn_normal);
	                        smileyPanel.setVisibility(View.VISIBLE);
						}
					}, 200);
                }
            }
        });
        // A chosen emoji is parsed into styled text by SmileyParser, with 34 passed as the second
        // argument, and inserted at the selection start rather than appended.
        smileyView.setOnEmojiChooseListener(new OnSmileyItemChooseListener() {
            @Override
            public void onEmojiChosen(EmojiInfo emoji) {
                emojiShown = true;
                int cursor = inputEdit.getSelectionStart();
                SmileyParser p = new SmileyParser(getContext());
                Editable editable = inputEdit.getText();
                editable.insert(cursor, p.parse(emoji.text, 34));
            }

            // Delete does nothing on empty text; otherwise the stored delete-key event is replayed
            // on the edit text.
            @Override
            public void onDeleteClick() {
                String str = inputEdit.getText().toString();
                if (str == null || str.length() <= 0)
                    return;
                inputEdit.onKeyDown(KeyEvent.KEYCODE_DEL, deleteKeyEvent);
            }
        });
        titleBar.setOnBackBtnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                Utils.hideKeyboard(getContext());
                CommunityLayout.instance.hidePopup(ReplayCircleNote.this);
			}
		});
        // Touching the list hides the keyboard. If the smiley panel was open, it is closed and the
        // touch is consumed, so that first touch neither scrolls nor clicks the list.
        listView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
                Utils.hideInput((Activity) getContext());
                if (smileyPanel.getVisibility() == VISIBLE) {
                    emojiShown = false;
                    emojiBtn.clearColorFilter();
                    emojiBtn.setImageResource(R.drawable.framework_emoji_icon_normal);
                    smileyPanel.setVisibility(View.GONE);
                    return true;
                }
				return false;
			}
		});
    }

    /**
     * Gives the smiley view one group, whose smileyType is the emoji chooser drawable, together
     * with the page's image loader.
     */
    private void initSmileyView() {
        PageDataInfo.SmileyInfo smileyInfo = new PageDataInfo.SmileyInfo();
        smileyInfo.smileys = new ArrayList<>();
        PageDataInfo.SmileyDatas smiley = new PageDataInfo.SmileyDatas();
        smiley.smileyType = R.drawable.chat_page_emoji_choose_btn;
        smileyInfo.smileys.add(smiley);
        smileyView.setData(smileyInfo, imageLoader);
    }

    /**
     * Entry point for opening a whole thread: a null argument is ignored; otherwise the post is
     * stored and page 1 of its replies is requested.
     */
    public void setPostInfo(CircleInfo.PostBaseInfo postInfo){
    	if(postInfo!=null){
    		this.postInfo = postInfo;
	        new getThreeReplayInfo().execute(postInfo.threadId, "1");
    	}
    }
    
    @Override
    public void setParams(HashMap<String, String> params) {
        super.setParams(params);
        postInfo = new CircleInfo.PostBaseInfo();
        String id = params.get("thread_id");
		if (params.containsKey("send_user_id")) {//点评论进入到这里
			commentMode = true;
			shouldSetReplyTarget = true;
			String uid = params.get("send_user_id");
			String name = params.get("user_name");
			String pid = params.get("post_id");
			postInfo.threadId = id;
			postInfo.postId = pid;
			postInfo.parentId = "0";
			postInfo.userName = name;
			postInfo.userId = uid;
			setPara(postInfo);
		}else{
			postInfo.threadId = id;
			postInfo.postId = "0";
			postInfo.parentId = "0";
			if("0".equals(postInfo.postId)){
				postInfo.postId = postInfo.threadId;
			}
			setPostInfo(postInfo);
		}

    }

	//从评论进来
	public void setPara(CircleInfo.PostBaseInfo tmp){
		if(tmp!=null){
			commentMode = true; //评论模式开启
			postInfo = tmp;
			shouldSetReplyTarget = true;
			replyTarget = new CircleInfo.ReplayNoteInfo();
			replyTarget.userId = postInfo.userId;  // 回复用户id
			replyTarget.nickname = postInfo.userName;  //回复用户名称
			replyTarget.postId = postInfo.postId;
			replyTarget.threadId = postInfo.threadId;
			inputEdit.requestFocus();
			Utils.showInput(inputEdit);
			new getThreeReplayInfo().execute(postInfo.threadId, "1");		
		}
	}

    /**
     * Applies one fetch result on the main thread. Code 10001 overlays a DefaultReplayPage on the
     * whole page. A non-empty list is appended and advances page, and a list under 10 items or an
     * empty one turns off loading more. With 23 replies: page 1 adds 10 and page becomes 2, page 2
     * adds 10 and page becomes 3, then page 3 adds 3 and loading stops.
     */
    private void setResult(CircleInfo.ReplayNoteInfos result){
        if (result.code == 10001) {
        	Utils.hideInput((Activity)CommunityLayout.appContext);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MP, MP);
            DefaultReplayPage errorPage = new DefaultReplayPage(getContext());
            addView(errorPage, params);
		}
		listView.finishLoading();
		if(result.list!=null && result.list.size()>0){
			// After a successful post, this replaces the old list with the fresh first page and
			// re-enables loading more.
			if (reloadReplies ) {
				listView.setHasMore(true);
				reloadReplies = false;
				replies.clear();
			}
			page ++;
			for(CircleInfo.ReplayNoteInfo comment : result.list){
                replies.add(comment);
			}
			adapter.notifyDataSetChanged();
			// In comment mode the reply hint is set only after the first list is shown.
			if (shouldSetReplyTarget) {
                shouldSetReplyTarget = false;
                replying = true;
                handler.sendEmptyMessage(1);
			}
			// 10 matches the page_size sent by requestReplies, so a shorter page is taken to be
			// the last one.
			if(result.list.size()<10){
				listView.setHasMore(false);
			}
		}else{
			listView.setHasMore(false);
		}
    }

    @Override
    public Object callMethod(String name, Object... objects) {
        return super.callMethod(name, objects);
    }
    
    /**
     * While the emoji panel is flagged as shown, any shrink in the page's height clears the flag;
     * the list container's growth check can then end reply mode.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	if (emojiShown && h < oldh) {
    		emojiShown = false;
		}
    	super.onSizeChanged(w, h, oldw, oldh);
    }
    
    @Override
    public void onPause() {
        Utils.hideInput((Activity) getContext());
        super.onPause();
    }
    
    /**
     * Back first closes an open smiley panel and consumes the event; BasePage handles it only when
     * the panel is hidden.
     */
    @Override
    public boolean onBack() {
	    if (smileyPanel.getVisibility() == VISIBLE) {
			emojiShown = false;
			emojiBtn.clearColorFilter();
			emojiBtn.setImageResource(R.drawable.framework_emoji_icon_normal);
			smileyPanel.setVisibility(View.GONE);
			return true;
		}
    	return super.onBack();
    }

    /**
     * Releases the adapter's images on stop; onClose does the same and also hides the keyboard and
     * clears the smiley image loader.
     */
    @Override
    public void onStop() {
        adapter.recycleImages();
        super.onStop();
    }

    @Override
    public void onClose() {
        Utils.hideInput((Activity) getContext());
        if (adapter != null) adapter.recycleImages();
        if(imageLoader != null) {
            imageLoader.clear();
        }
        super.onClose();
    }

    /*获取*/
	public class getThreeReplayInfo extends AsyncTask<String, Void, CircleInfo.ReplayNoteInfos>{

		/**
		 * Fetches one page of replies. The params are the thread id and the page number as
		 * strings. The request runs off the main thread, and the result is handled on the main
		 * thread in onPostExecute.
		 */
		@Override
		protected CircleInfo.ReplayNoteInfos doInBackground(String... params) {
			return requestReplies(params);
		}

		@Override
		protected void onPostExecute(CircleInfo.ReplayNoteInfos result) {
			handleReplies(result);
		}

		/**
		 * Builds the request body with page_size fixed at 10. A JSON error is only printed, and
		 * the request is still sent.
		 */
		protected CircleInfo.ReplayNoteInfos requestReplies(String... params){
			JSONObject rb = new JSONObject();
			try {
				rb.put("thread_id", params[0]);
				rb.put("page", params[1]);
				rb.put("page_size", 10);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ServiceUtils.getThreadReplies(rb);
		}

		/**
		 * In comment mode the first result is applied 200 ms later and commentMode is cleared,
		 * which lets pull-up loading fetch again; later results are applied at once.
		 */
		protected void handleReplies(final CircleInfo.ReplayNoteInfos result){
			if (commentMode) {
				Log.i("replyTag","result--->comment");
				commentMode = false;
				//解决点击评论有顿挫问题
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						setResult(result);
					}
				}, 200);

			}else {
				Log.i("replyTag","result--->CommentFalse");
				setResult(result);
			}

			super.onPostExecute(result);
		}
	}
    /*发表回复*/
	public class CreateReplyTask extends AsyncTask<String, Void, PageDataInfo.ResultMessage>{

		/**
		 * Posts a comment or a reply. The params are userId, thread id, content and an optional
		 * target post id; only the last three go into the request body.
		 */
		@Override
		protected PageDataInfo.ResultMessage doInBackground(String... params) {
			return requestCreate(params);
		}

		@Override
		protected void onPostExecute(PageDataInfo.ResultMessage result) {
			handleCreateResult(result);
		}

		protected PageDataInfo.ResultMessage requestCreate(String... params) {
			JSONObject rb = new JSONObject();
			try {
				rb.put("thread_id", params[1]);
				rb.put("content", params[2]);
				// An empty or null target leaves to_post_id out of the body.
				if (!TextUtils.isEmpty(params[3])) rb.put("to_post_id", params[3]);//回复别人的ID
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ServiceUtils.createReply(rb);
		}

		/**
		 * A null result is reported as a network failure, and a non-zero errorCode shows requestId
		 * as the tip text. On success the event is tracked, page resets to 1 and replies reload
		 * with reloadReplies set, so the new first page replaces the old list.
		 */
		protected void handleCreateResult(PageDataInfo.ResultMessage result){
			if(result == null){
				DialogUtils.showTips(getContext(), "操作失败,请检查网络！", 0, 0);
				return;
			}else if(result.errorCode != 0){
				DialogUtils.showTips(getContext(), result.requestId, 0, 0);
				return;
			}
			TongJi.trackEventById(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点评论_发表评论);
			DialogUtils.showTips(getContext(), result.requestId, 0, 1);
			reloadReplies = true;
			inputEdit.setText("");
			smileyPanel.setVisibility(View.GONE);
			page = 1;
			new getThreeReplayInfo().execute(postInfo.threadId, page + "");
			super.onPostExecute(result);
		}
	}

    /**
     * Deletes one post by id through ServiceUtils.stopPost, then removes the matching entry from
     * the local list instead of fetching again.
     */
    public class DeleteReplyTask extends AsyncTask<String, Void, PageDataInfo.ResultMessage>{

        @Override
        protected PageDataInfo.ResultMessage doInBackground(String... strings) {
            return requestDelete(strings);
        }

        @Override
        protected void onPostExecute(PageDataInfo.ResultMessage result) {
            handleDeleteResult(result);
        }

        protected PageDataInfo.ResultMessage requestDelete(String... strings){
            JSONObject json = new JSONObject();
            try {
                json.put("post_id", strings[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ServiceUtils.stopPost(json);
        }

        /**
         * Handles errors the same way as handleCreateResult. On success, entries whose postId
         * equals pendingDeleteNote's are removed, so pendingDeleteNote must be set before the task
         * runs.
         */
        protected void handleDeleteResult(PageDataInfo.ResultMessage result){
            if (result == null) {
            	DialogUtils.showTips(getContext(), "操作失败,请检查网络！", 0, 0);
                return ;
            } else if (result.errorCode != 0){
            	DialogUtils.showTips(getContext(), result.requestId, 0, 0);
                return ;
            }
            DialogUtils.showTips(getContext(), result.requestId, 0, 1);

            for (int i = 0; i < replies.size(); i++) {
                if (replies.get(i).postId.equals(pendingDeleteNote.postId)) {
                    replies.remove(replies.get(i));
                }
            }
            adapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }
    }
}
