/*
 * Lets the user write and publish a thread in a circle: a title, body text with emoji, and up to
 * 20 photos. A sequence of views holds the title, the body, a photo grid whose last child is
 * always the '+' button, and an emoji panel. Drafts live in DraftsDatabaseHelper. On open, the
 * newest unpublished draft for the circle is restored. Leaving saves or deletes it, and onStop
 * saves silently unless a photo page or other flow set suppressDraftSave first. Publishing stores
 * the draft with state "1", deletes the unpublished ones, closes the page and hands the draft plus
 * the photo list to CirclePageModel.publishDraft.
 */
package com.velrivex.common.circle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.aliyun.AliyunUploadManager;
import com.velrivex.common.emoji.EmojiInfo;
import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.ctrls.CustomAlertDialog;
import com.velrivex.ctrls.EmojiPage;
import com.velrivex.ctrls.PublishEntryPageV2;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.Constant;
import com.garnefen.circle.TongJi;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Every photo count here is photoGrid.getChildCount() - 1, because the '+' FrameLayout stays in
 * the grid as its last child even when it is hidden.
 */
public class ThreadReleasePage extends BasePage {
    private TextView publishButton;
    private TextView titleText;
    private ImageView backButton;
    private EditText titleEdit;
    private EditText contentEdit;
    private CustomTextWatcher titleWatcher = new CustomTextWatcher();
    private CustomTextWatcher contentWatcher = new CustomTextWatcher();
    private GridLayout photoGrid;
    private FrameLayout addPhotoButton;
    private ImageView addPhotoIcon;

    /**
     * Compared against the grid's child count, which includes the '+' button, so 20 photos plus
     * the button (21 children) is what hides the button.
     */
    private final int maxPhotoCount = 20;
    private String photoPath;
    /**
     * Stays -1 until setCircleId is called; draft queries and saved drafts use it as a string, for
     * example "-1".
     */
    private int circleId = -1;
    private ProgressDialog progressDialog;
    private DnImg imageLoader = new DnImg();
    /**
     * Set by the emoji toggle button; while the keyboard is down, the global layout listener uses
     * it to decide whether the emoji panel shows.
     */
    private boolean emojiShown = false;
    /**
     * Flipped, not set, by each leave path; onBack skips the save prompt while it is true.
     */
    private boolean skipDraftSave = false;
    private Handler mainHandler = new Handler();
    /**
     * Recomputed by updatePublishButton; the publish click does nothing while it is false.
     */
    private boolean canPublish = false;
    /**
     * Blurred snapshot of this page, made once for the publish entry page and reused until it is
     * recycled in onClose.
     */
    private Bitmap backgroundBitmap = null;
    /**
     * Starts false; the global layout listener and the body's focus listener do nothing until it
     * becomes true.
     */
    private boolean layoutListening = false;

    public ThreadReleasePage(Context context) {
        super(context);
        loadPids(context);
    }

    public ThreadReleasePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadPids(context);
    }

    public ThreadReleasePage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadPids(context);
    }

    /**
     * Shared setup for all three constructors. initView must run before bindListeners, because
     * bindListeners attaches to views initView creates. The event listener is registered here and
     * removed in onClose. Loading drafts comes last, so the views it fills already exist.
     */
    private void loadPids(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setIcon(R.drawable.progressbar_anim_dark);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("");

        TongJi.trackEventById(R.integer.圈子首页_圈子主页_发帖子页);

        this.initView(context);
        this.bindListeners(context);
        Event.addListener(this.refreshListener);

        this.loadDrafts();
    }

    /**
     * Tag of the restored draft, copied from the database row; deleteDrafts uses it when
     * tagDraftsId is not -1.
     */
    public String tagId;
    /**
     * The query runs on a worker thread after a 200 ms wait and reads circleId at that moment, so
     * a setCircleId call made in that window decides which circle's drafts load. Results are
     * applied on the main thread through mainHandler. Only the last entry of the list is restored.
     */
    private void loadDrafts() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
                // State "0" marks unpublished drafts; saveDraft("1") marks a published one.
                final ArrayList<CircleInfo.DraftsInfo> drafts = DraftsDatabaseHelper.getDraftsByCircleAndState(DraftsDatabaseHelper.DEFAULT_DB_DIR, "" + circleId, "0");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (drafts == null || drafts.size() <= 0) return;
                        CircleInfo.DraftsInfo draft = drafts.get(drafts.size() - 1);
                        titleEdit.setText(draft.title);
                        contentEdit.setText(draft.content);
                        tagDraftsId = draft.id;
                        tagId = draft.tagId;

                        // Image paths are stored joined by ';', for example "a.jpg;b.jpg" splits
                        // into two photos; a value with no ';' is a single photo.
                        if(!TextUtils.isEmpty(draft.imagePaths)) {
                            if(draft.imagePaths.contains(";")) {
                                String[] uris = draft.imagePaths.split(";");
                                String[] filenames = copyArray(uris);
                                addPhotos(uris.length, uris, filenames);
                            } else {
                                String[] uris = new String[]{draft.imagePaths};
                                String[] filenames = copyArray(uris);
                                addPhotos(1, uris, filenames);
                            }
                        }

                        // A restored row has an id above -1, so the restore prompt appears only
                        // after the form has already been filled from the draft.
                        if (draft.id > -1) {
                            askRestoreDraft(draft);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Asks whether to keep editing the restored draft. The confirm button only closes the dialog,
     * leaving the restored content in place. The cancel button empties the form, sets
     * draftRestorable to false and deletes the draft rows by the draft's tag on a worker thread.
     */
    private void askRestoreDraft(final CircleInfo.DraftsInfo draft) {
        final CustomAlertDialog dialog = new CustomAlertDialog(getContext(), null);
        dialog.setBoldMessage(false);
        dialog.setConfirmMode(true);
        dialog.setMessage("", "是否编辑上次未发布的内容");
        dialog.setCancelButton("", new OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog.dismiss();
                // While this is false, a pending addPhotos call clears the grid and stops instead
                // of adding more restored photos.
                draftRestorable = false;
                titleEdit.setText("");
                contentEdit.setText("");
                clearPhotos();   // delete photos
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DraftsDatabaseHelper.deleteDraftsByTag(draft.tagId, DraftsDatabaseHelper.DEFAULT_DB_DIR);
                        // Resets the id on the worker thread after the delete, so a later save
                        // inserts a new row instead of updating the deleted one.
                        tagDraftsId = -1;
                    }
                }).start();
            }
        });
        dialog.setEnsureButton("", new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Collects the PhotoItems first and removes them afterwards. Removing inside the first loop
     * would shift the child indices and skip items. The '+' button is never collected, so it
     * stays.
     */
    private void clearPhotos() {
        int photoCount = photoGrid.getChildCount();
        ArrayList<PhotoItem> photoItems = new ArrayList<PhotoItem>();
        for(int i = 0; i < photoCount; i++) {
            View v = photoGrid.getChildAt(i);
            if(v != null && v instanceof PhotoItem) {
                photoItems.add((PhotoItem)v);
            }
        }
        for(int i = 0; i < photoItems.size(); i++) {
            // false skips updatePublishButton for each item; it runs once after the loop.
            photoItems.get(i).removeSelf(false);
        }
        updatePublishButton();
    }

    private FrameLayout actionBar;
    private FrameLayout toolbarFrame;
    private Button emojiToggleButton;
    private EmojiPage emojiPage;
    private LinearLayout emojiContainer;

    /**
     * Builds the whole view tree in code and by inflation. The column order is action bar,
     * separator, title, separator, body, photo grid, then the emoji container holding the toolbar
     * and EmojiPage. The layout listener guesses whether the soft keyboard is up.
     */
    public void initView(final Context context) {
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(!layoutListening) return;

                // The root view's height minus this page's height; a difference above 100 px is
                // taken as the keyboard being shown.
                int heightDiff = ThreadReleasePage.this.getRootView().getHeight() - ThreadReleasePage.this.getHeight();
                if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
                    // When the keyboard appears it hides the emoji page and clears emojiShown, so
                    // the two never show at once. The toolbar still shows if the body has focus.
                    emojiShown = false;
                    emojiPage.setVisibility(GONE);

                    if(contentEdit.isFocused()) {
                        emojiContainer.setVisibility(VISIBLE);
                    }
                } else {
                    // With no keyboard, the emoji panel shows only if the toggle button was the
                    // last thing pressed (emojiShown).
                    if(!emojiShown) {
                        emojiContainer.setVisibility(GONE);
                        emojiPage.setVisibility(GONE);
                    } else {
                        emojiContainer.setVisibility(VISIBLE);
                        emojiPage.setVisibility(VISIBLE);
                    }
                }
            }
        });

        this.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams pageParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        LinearLayout frame = new LinearLayout(context);
        frame.setLayoutParams(pageParams);
        frame.setOrientation(LinearLayout.VERTICAL);

        actionBar = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.action_bar, null);
        frame.addView(actionBar);

        titleText = (TextView) actionBar.findViewById(R.id.action_bar_title);
        titleText.setText(R.string.circle_establish_topic);

        publishButton = (TextView) actionBar.findViewById(R.id.action_bar_btn);
        // The same dim colour that updatePublishButton uses for the disabled state, so the button
        // starts out looking disabled.
        publishButton.setTextColor(0x3396a8d0);
        publishButton.setVisibility(View.VISIBLE);
        publishButton.setPadding(0,0, Utils.scaleWidthPx(20),0);
        publishButton.setText(R.string.circle_release_mytopic);
        publishButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        publishButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        backButton = (ImageView) actionBar.findViewById(R.id.action_bar_back);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackButtonClick();
            }
        });

        // seperator
        LinearLayout.LayoutParams seperatorParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleWidthPx(1));
        View seperator = new View(context);
        seperator.setBackgroundColor(0xfff0f0f0);
        frame.addView(seperator, seperatorParams);

        // title edit
        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        editParams.gravity = Gravity.CENTER_HORIZONTAL;
        titleEdit = (EditText) LayoutInflater.from(context).inflate(R.layout.custom_edittext, null);
        titleEdit.setPadding(Utils.scaleWidthPx(26), Utils.scaleWidthPx(26), Utils.scaleWidthPx(26), Utils.scaleWidthPx(26));
        titleEdit.setSingleLine();
        titleEdit.setHint("");
        titleEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleEdit.setTextColor(Color.BLACK);
        // Hard cap of 30 characters; the title watcher shows a tip when the trimmed text reaches
        // that length.
        titleEdit.setFilters(new InputFilter[]{
            new InputFilter.LengthFilter(30)
        });
        titleEdit.addTextChangedListener(titleWatcher);
        frame.addView(titleEdit, editParams);

        // seperator
        LinearLayout.LayoutParams seperatorParams2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleWidthPx(1));
        seperatorParams2.leftMargin = Utils.scaleWidthPx(26);
        View seperator2 = new View(context);
        seperator2.setBackgroundColor(0xfff0f0f0);
        frame.addView(seperator2, seperatorParams2);

        // content edit
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentParams.gravity = Gravity.CENTER_HORIZONTAL;
        contentEdit = new EditText(context);
        contentEdit.setPadding(Utils.scaleWidthPx(26), Utils.scaleWidthPx(30), Utils.scaleWidthPx(26), Utils.scaleWidthPx(26));
        contentEdit.setHint("");
        contentEdit.setTextColor(Color.BLACK);
        contentEdit.setEnabled(true);
        contentEdit.setVerticalScrollBarEnabled(true);
        contentEdit.setMinLines(6);
        contentEdit.setMaxLines(6);
        contentEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        contentEdit.setGravity(Gravity.TOP);
        contentEdit.setHintTextColor(0xffb2b2b2);
        contentEdit.setBackgroundColor(Color.WHITE);
        contentEdit.addTextChangedListener(contentWatcher);
        frame.addView(contentEdit, contentParams);

        // photo grid
        LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        gridParams.setMargins(Utils.scaleWidthPx(26), Utils.scaleWidthPx(10), Utils.scaleWidthPx(26), 0);
        photoGrid = new GridLayout(context);
        // A 7 by 7 grid leaves 49 cells, more than the 20 photos plus the '+' button that
        // refreshAddButton allows.
        photoGrid.setColumnCount(7);
        photoGrid.setRowCount(7);
        frame.addView(photoGrid, gridParams);

        // The '+' cell is added before any photo, and addPhotoItem always inserts in front of it,
        // so it stays the last child.
        addPhotoButton = new FrameLayout(context);
        addPhotoButton.setBackgroundColor(Color.WHITE);
        GridLayout.LayoutParams addBtnGridParams = new GridLayout.LayoutParams();
        addPhotoButton.setLayoutParams(addBtnGridParams);
        photoGrid.addView(addPhotoButton);

        addPhotoIcon = new ImageView(context);
        addPhotoIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        FrameLayout.LayoutParams addIconParams = new FrameLayout.LayoutParams(Utils.scaleWidthPx(92), Utils.scaleWidthPx(92));
        addPhotoIcon.setImageResource(R.drawable.create_post_page_add_photo_icon);
        addPhotoButton.addView(addPhotoIcon, addIconParams);

        // emoji page
        LinearLayout.LayoutParams emojiContainerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Starts hidden; the layout and focus listeners show it only while layoutListening is
        // true.
        emojiContainer = new LinearLayout(context);
        emojiContainer.setOrientation(LinearLayout.VERTICAL);
        emojiContainer.setVisibility(GONE);
        frame.addView(emojiContainer, emojiContainerParams);

        LinearLayout.LayoutParams toolbarParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        toolbarFrame = new FrameLayout(context);
        toolbarFrame.setBackgroundColor(0xffcdcdcd);
        emojiContainer.addView(toolbarFrame, toolbarParams);

        FrameLayout.LayoutParams toolbarButtonParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        toolbarButtonParams.gravity = Gravity.LEFT;
        toolbarButtonParams.leftMargin = Utils.scaleWidthPx(10);
        emojiToggleButton = new Button(context);
        emojiToggleButton.setText("");
        emojiToggleButton.setOnClickListener(clickListener);
        toolbarFrame.addView(emojiToggleButton, toolbarButtonParams);

        LinearLayout.LayoutParams emojiPageParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        emojiPage = new EmojiPage(context);
        emojiPage.setVisibility(GONE);
        emojiContainer.addView(emojiPage, emojiPageParams);

        this.addView(frame);
    }

    /**
     * Publishing needs a non-empty title plus body text or at least one photo. For example, title
     * "Hi", empty body and 2 grid children (one photo plus '+') gives photoCount 1 and enables the
     * button. Because the title is not trimmed here, a title of only spaces still enables it, and
     * the publish click then rejects it after trimming.
     */
    private void updatePublishButton() {
        int photoCount = photoGrid != null ? (photoGrid.getChildCount() - 1) : 0;
        if(TextUtils.isEmpty(titleEdit.getText()) || (TextUtils.isEmpty(contentEdit.getText().toString()) && photoCount <= 0)) {
            publishButton.setTextColor(0x3396a8d0);
            canPublish = false;
        } else {
            publishButton.setTextColor(0xff96a8d0);
            canPublish = true;
        }
    }

    /**
     * The same clickListener serves the '+' button, the publish button and the emoji toggle, told
     * apart by comparing the view.
     */
    private void bindListeners(Context context) {
        addPhotoButton.setOnClickListener(clickListener);
        publishButton.setOnClickListener(clickListener);

        emojiPage.setOnItemChooseListener(new EmojiPage.OnItemChooseListener() {
            @Override
            public void onEmojiChoose(EmojiInfo info) {
                SmileyParser parser = new SmileyParser(getContext());
                // Appends the emoji code to the end of the whole body, whatever the cursor
                // position, then re-parses the full text so every code is shown as its smiley.
                String text = contentEdit.getText() + info.code;
                contentEdit.setText(parser.parse(text));
                contentEdit.requestFocus();
            }

            @Override
            public void onDelete() {
                // The delete entry takes one character off, as the delete key does.
                contentEdit.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DEL));
            }

            public void onDismiss() {
                emojiPage.setVisibility(GONE);
                contentEdit.requestFocus();
            }
        });

        // Both watchers call updatePublishButton on every edit, so canPublish follows the text.
        titleWatcher.setListener(new CustomTextWatcher.TextWatcherListener() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // The LengthFilter already caps input at 30, so this tip fires when the limit is
                // reached.
                if(text.toString().trim().length() >= 30) {
                    DialogUtils.showTips(getContext(), "标题不可以超过30个字!", 0, 0);
                }
                updatePublishButton();
            }
        });

        contentWatcher.setListener(new CustomTextWatcher.TextWatcherListener() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                updatePublishButton();
            }
        });

        // Shows the emoji toolbar only while the body has focus; losing focus hides both the
        // toolbar and the emoji page.
        contentEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(layoutListening) {
                    if(contentEdit.isFocused()) {
                        emojiContainer.setVisibility(VISIBLE);
                    } else {
                        emojiPage.setVisibility(GONE);
                        emojiContainer.setVisibility(GONE);
                    }
                }
            }
        });
    }

    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The emoji toggle only hides the keyboard and sets emojiShown; the panel appears
            // through the global layout listener once the layout changes.
            if(view == emojiToggleButton) {
                Utils.hideKeyboard((Activity)getContext());
                emojiShown = true;
            }

            if(view == addPhotoButton) {
                showPublishEntry();
            } else if(view == publishButton)  {
                // The checks below run again on trimmed text, because canPublish comes from
                // untrimmed fields.
                if(!canPublish) return;

                final String title = titleEdit.getText().toString().trim();
                final String content = contentEdit.getText().toString().trim();
                int photoCount = photoGrid.getChildCount() - 1; // exclude the '+' button
                final AliyunUploadManager.MultiUploadData uploadData = new AliyunUploadManager.MultiUploadData();
                uploadData.photos = new ArrayList<>();

                // Each photo entry carries the PhotoItem's local path as photoUrl and its stored
                // filename as response.
                for(int i = 0; i < photoCount; i++) {
                    View v = photoGrid.getChildAt(i);
                    if(v != null && v instanceof PhotoItem) {
                        PageDataInfo.AliyunUploadPhotoResultInfo uploadPhoto = new PageDataInfo.AliyunUploadPhotoResultInfo();
                        uploadPhoto.photoUrl = ((PhotoItem) v).localPath;
                        uploadPhoto.response = ((PhotoItem) v).photoUrl;
                        uploadData.photos.add(uploadPhoto);
                    }
                }

                // Trimmed title checks: empty shows a tip and stops; more than 30 characters shows
                // the length tip and stops.
                if(TextUtils.isEmpty(title)) {
                    DialogUtils.showTips(getContext(), "", 0, 0);
                    return;
                }

                if(title.length() > 30) {
                    DialogUtils.showTips(getContext(), "标题不可以超过30个字!", 0, 0);
                    return;
                }

                // With neither body text nor photos, publishing stops without any tip.
                if(TextUtils.isEmpty(content) && photoCount <= 0) {
                    return;
                }

                Utils.hideKeyboardContext(getContext());

                // The order here matters. suppressDraftSave keeps onStop from writing a second
                // copy. saveDraft("1") sets draftInfo on this thread before its worker starts, so
                // publishDraft below gets the new draft. deleteDrafts then removes the stored
                // drafts on its own thread.
                suppressDraftSave = true;
                saveDraft("1");
                deleteDrafts();
                CommunityLayout.instance.closePopupPage(ThreadReleasePage.this);
                CirclePageModel.publishDraft(getContext(), draftInfo, uploadData);
            }
        }
    };

    /**
     * Must be set before the delayed draft query and before any save, since both read circleId.
     */
    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    /**
     * Adds nothing; every call goes to BasePage.
     */
    @Override
    public Object callMethod(String name, Object... argv){
        return super.callMethod(name, argv);
    }

    /**
     * Opens the publish entry popup over a blurred copy of this page. The blur is made only when
     * there is no bitmap or the cached one was recycled. The popup either opens the gallery picker
     * or returns one captured photo path.
     */
    private void showPublishEntry() {
        Utils.hideKeyboardContext(getContext());

        final PublishEntryPageV2 entryPage = (PublishEntryPageV2) PageLoader.createPage(1280010004,
                getContext());

        if (backgroundBitmap == null || backgroundBitmap.isRecycled()) {
            backgroundBitmap = Utils.getViewBlurBitmap(this, -603979777);
        }
        entryPage.setGaoSiBgk(backgroundBitmap);

        entryPage.setPublishType(2);

        entryPage.setOnClickBtnListener(new PublishEntryPageV2.OnClickBtnListener() {
            @Override
            public void onPhotosClick() {
                // Set before the popup closes, so the page's onStop does not save a draft while
                // the picker is open.
                suppressDraftSave = true;
                openGalleryPicker();
                CommunityLayout.instance.closePopupPage(entryPage);
            }
        });

        entryPage.setOnResultListener(new PublishEntryPageV2.OnResultListener() {
            @Override
            public void onResult(String photoPath) {
                suppressDraftSave = true;

                ThreadReleasePage.this.photoPath = photoPath;
                File photoFile = new File(ThreadReleasePage.this.photoPath);
                Utils.scanMediaFile(getContext(), ThreadReleasePage.this.photoPath);
                // A path whose file does not exist is ignored after the media scan; an existing
                // one is appended in front of the '+' cell.
                if (photoFile.exists()) {
                    String filename = resolvePath(ThreadReleasePage.this.photoPath);
                    addPhotoItem(ThreadReleasePage.this.photoPath, -1, filename);
                    refreshAddButton();
                }
            }
        });

        CommunityLayout.instance.openPage(entryPage, 5);
    }

    /**
     * Request code shared by openCamera's startActivityForResult and onActivityResult_2.
     */
    private static final int REQUEST_CAPTURE_PHOTO = 1;
    /**
     * Handles the camera result from openCamera. The media scan runs whatever the result code. The
     * photo is added, and true returned, only when the result is RESULT_OK and the file exists;
     * otherwise the result goes to BasePage.
     */
    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CAPTURE_PHOTO) {
            File photoFile = new File(photoPath);
            Utils.scanMediaFile(getContext(), photoPath);
            if (resultCode == Activity.RESULT_OK && photoFile.exists()) {
                String filename = resolvePath(photoPath);
                addPhotoItem(photoPath, -1, filename);
                refreshAddButton();
                return true;
            }
        }
        return super.onActivityResult_2(requestCode, resultCode, data);
    }

    /**
     * The grid's stored filenames are passed to the picker as the current selection. A non-empty
     * pick replaces the whole grid, not just adds to it.
     */
    private void openGalleryPicker() {
        final ArrayList<String> selPhotoList = new ArrayList<>();
        int photoCount = photoGrid.getChildCount() - 1;
        for(int i = 0; i < photoCount; i++) {
            View child = photoGrid.getChildAt(i);
            if(child != null && child instanceof PhotoItem) {
                selPhotoList.add(((PhotoItem) child).photoUrl);
            }
        }

        final MPhotoPickerPage photoPickerPage = (MPhotoPickerPage) PageLoader.createPage(1280021111, getContext());
        // Matches maxPhotoCount, so a full pick still fits within the '+' button hiding rule.
        photoPickerPage.setChooseMaxNumber(20);
        photoPickerPage.setQuitWithoutDialog(true);
        photoPickerPage.setMode(1, false);

        photoPickerPage.setDoBackListener(selPhotoList, true, null);
        photoPickerPage.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {
            @Override
            public void onCancelClick(View v) {
            }
        });

        photoPickerPage.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {
            @Override
            public void onImagesChosen(String[] arr) {
                CommunityLayout.instance.closePopupPage(photoPickerPage);
                // An empty or null result shows a tip and leaves the grid as it was.
                if (arr == null || arr.length == 0) {
                    DialogUtils.showTips(getContext(), "", 0, 0);
                    return;
                }

                // Only the first chosen file is checked for existence and non-zero size; one bad
                // first file rejects the whole pick.
                final File photoFile = new File(arr[0]);
                if (!photoFile.exists() || photoFile.length() == 0) {
                    DialogUtils.showTips(getContext(), "无法加载此图！", 0, 0);
                    return;
                }

                clearPhotos();
                int length = arr.length;
                // Set to true before addPhotos so its loop does not stop at once after an earlier
                // restore was declined.
                draftRestorable = true;
                String[] filenames = copyArray(arr);
                addPhotos(length, arr, filenames);
            }
        });

        CommunityLayout.instance.openPage(photoPickerPage, 3);
    }

    /**
     * Returns a new array of the same strings, so the paths and filenames passed to addPhotos are
     * separate arrays with equal contents.
     */
    private String[] copyArray(String[] arr) {
        String[] copied = new String[arr.length];
        for(int i = 0; i < arr.length; i++) {
            copied[i] = arr[i];
        }
        return copied;
    }

    /**
     * Returns its argument as it is, so a photo's filename equals its local path.
     */
    private String resolvePath(String path) {
        String s = new String();

        return path;
    }

    /**
     * Adds photos in order. If draftRestorable is false when a step runs, it clears the grid, sets
     * the flag back to true and returns without calling refreshAddButton. refreshAddButton runs
     * only after a full loop.
     */
    private void addPhotos(int length, String[] paths, String[] filenames) {
        for(int i = 0; i < length; i++) {
            if(!draftRestorable) {
                clearPhotos();
                draftRestorable = true;
                return;
            }
            addPhotoItem(paths[i], i, filenames[i]);
        }
        refreshAddButton();
    }

    /**
     * index -1 means use the insertion slot as the item's index; other values pass through to
     * bindPhoto as they are.
     */
    private void addPhotoItem(String localPath, int index, String filename) {
        final PhotoItem item = new PhotoItem(getContext());
        GridLayout.LayoutParams addBtnGridParams = new GridLayout.LayoutParams();
        // The '+' button gets fresh default GridLayout params on each add.
        addPhotoButton.setLayoutParams(addBtnGridParams);
        int index1 = photoGrid.getChildCount() - 1; // add item just before the '+' button
        if(index == -1) {
            item.bindPhoto(localPath, index1, filename);
        } else {
            item.bindPhoto(localPath, index, filename);
        }
        photoGrid.addView(item, index1);
    }

    /**
     * Hides '+' when the grid holds more than maxPhotoCount children. For example, 20 photos plus
     * '+' is 21 children, so it hides; at 19 photos it shows. The icon switches to the added-photo
     * image once any photo is present.
     */
    private void refreshAddButton() {
        if(photoGrid.getChildCount() > maxPhotoCount) {
            addPhotoButton.setVisibility(GONE);
        } else {
            addPhotoButton.setVisibility(VISIBLE);
            if (photoGrid.getChildCount() > 1) {
                addPhotoIcon.setImageResource(R.drawable.create_post_page_added_photo_icon);
            } else {
                addPhotoIcon.setImageResource(R.drawable.create_post_page_add_photo_icon);
            }
        }
        updatePublishButton();
    }

    /**
     * Sets suppressDraftSave so onStop skips the draft save while the camera app is in front. The
     * capture is handled in onActivityResult_2 through photoPath.
     */
    private void openCamera() {
        suppressDraftSave = true;
        File dir = new File(Utils.getExternalStoragePath() + Constant.cameraImageCacheDir);
        if(!dir.exists()) dir.mkdirs();
        SimpleDateFormat df = new SimpleDateFormat("", Locale.CHINA);
        String filename = df.format(new Date());
        photoPath = dir + File.separator + filename + ".jpg";

        File f = new File(photoPath);
        // Deletes any old file at the same path, so the existence check after capture reflects the
        // new shot.
        if(f.exists()) f.delete();

        Uri uri = Uri.fromFile(f);
        //create camera intent
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        ((Activity)getContext()).startActivityForResult(intent,REQUEST_CAPTURE_PHOTO);
    }

    /**
     * An empty form deletes stored drafts and leaves at once. Otherwise it asks whether to save:
     * confirm saves as state "0" and leaves, and cancel deletes the drafts and leaves (see
     * showSaveDraftDialog).
     */
    private void onBackButtonClick() {
        String titleText = titleEdit.getText().toString().trim();
        String contentText = contentEdit.getText().toString().trim();
        int photoCount = photoGrid.getChildCount() - 1;
        if(TextUtils.isEmpty(titleText) && TextUtils.isEmpty(contentText) && photoCount <= 0) {
            deleteDrafts();
            // leftPage, saveDraftOnStop and the skipDraftSave flip are set before navigating, so
            // onBack and onStop treat this leave as already handled.
            leftPage = true;
            saveDraftOnStop = false;
            skipDraftSave = !skipDraftSave;
            CommunityLayout.instance.onBack();
        } else {
            showSaveDraftDialog(getContext(), "", "是否保存草稿", new OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveDraft("0");
                }
            });
        }
    }

    /**
     * Returns true to keep the page while the save dialog is up. It goes through BasePage's back
     * handling only when skipDraftSave is true or the form is empty.
     */
    @Override
    public boolean onBack() {
        Log.i("", "onBack()");
        String titleText = titleEdit.getText().toString().trim();
        String contentText = contentEdit.getText().toString().trim();
        int photoCount = photoGrid.getChildCount() - 1;

        Utils.hideKeyboardContext(getContext());
        if(skipDraftSave || (TextUtils.isEmpty(titleText) && TextUtils.isEmpty(contentText) && photoCount <= 0)) {
            // Deletes stored drafts here only if no leave path has set leftPage; the leave paths
            // already called deleteDrafts or saveDraft themselves.
            if(!leftPage) {
                leftPage = false;
                deleteDrafts();
            }
            saveDraftOnStop = false;
            return super.onBack();
        }

        showSaveDraftDialog(getContext(), "", "是否保存草稿", new OnClickListener() {
            @Override
            public void onClick(View view) {
                saveDraft("0");
            }
        });

        return true;
    }

    /**
     * Saves a snapshot of the form under the given state, then on the main thread sets the leave
     * flags and goes back. State "1" also sends RELEASE_ADD_THREAD_LIST, so listeners can refresh
     * their thread lists.
     */
    private void saveDraft(final String state) {
        final CircleInfo.DraftsInfo draft = getPerserveInfo();
        draft.state = state;
        // Assigned on the calling thread before the worker starts; the publish click reads it
        // right after this call.
        this.draftInfo = draft;
        new Thread(new Runnable() {
            @Override
            public void run() {
                setPerserveInfo(draft);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if("1".equals(state)) {
                            Event.dispatch(EventId.RELEASE_ADD_THREAD_LIST);
                        }
                        leftPage = true;
                        saveDraftOnStop = false;
                        skipDraftSave = !skipDraftSave;
                        CommunityLayout.instance.onBack();
                    }
                });
            }
        }).start();
    }

    private boolean leftPage = false;
    /**
     * tagDraftsId -1 means no stored row is linked to this page, so the draft is inserted; any
     * other value updates that row.
     */
    private void setPerserveInfo(CircleInfo.DraftsInfo draft) {
        if(tagDraftsId != -1) {
            DraftsDatabaseHelper.updateDraft(draft, DraftsDatabaseHelper.DEFAULT_DB_DIR);
        } else {
            DraftsDatabaseHelper.insertDraft(DraftsDatabaseHelper.DEFAULT_DB_DIR, draft);
        }
    }

    /**
     * Copies the current form into a new DraftsInfo. The ';'-joined image list uses each
     * PhotoItem's stored filename. The id comes from tagDraftsId, so a restored draft keeps its
     * row id.
     */
    private CircleInfo.DraftsInfo getPerserveInfo() {
        String title = titleEdit.getText().toString().trim();
        String contents = contentEdit.getText().toString().trim();
        String imageUris = "";
        int totalPhotos = photoGrid.getChildCount() - 1;
        if(totalPhotos > 0) {
            for(int i = 0; i < totalPhotos; i++) {
                View v = photoGrid.getChildAt(i);
                if(v != null && v instanceof PhotoItem) {
                    imageUris = imageUris + ((PhotoItem) v).photoUrl + ";";
                }
            }
            // Drops the trailing ';', for example "a.jpg;b.jpg;" becomes "a.jpg;b.jpg".
            if(imageUris.endsWith(";")) imageUris = imageUris.substring(0, imageUris.length() - 1);
        }

        // A new tag is made for each snapshot: the current millisecond count with the text of a
        // random double appended.
        String tagId = "" + System.currentTimeMillis();
        tagId = tagId + Math.random();

        CircleInfo.DraftsInfo draft = new CircleInfo.DraftsInfo();
        draft.imagePaths = imageUris;
        draft.circleId = "" + circleId;
        draft.userId = Configure.getUid();
        draft.content = contents;
        draft.title = title;
        draft.id = tagDraftsId;
        draft.tagId = tagId;
        draft.extra = "";
        draft.flag = 0;
        draft.remark = "";
        draft.note = "";
        draft.memo = "";

        return draft;
    }

    /**
     * Runs on a worker thread. With a linked row it deletes by the tagId field restored from that
     * draft. Otherwise it deletes every unpublished (state "0") draft stored for this circle.
     */
    private void deleteDrafts() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(tagDraftsId != -1) {
                    DraftsDatabaseHelper.deleteDraftsByTag(tagId, DraftsDatabaseHelper.DEFAULT_DB_DIR);
                } else {
                    ArrayList<CircleInfo.DraftsInfo> drafts = DraftsDatabaseHelper.getDraftsByCircleAndState(DraftsDatabaseHelper.DEFAULT_DB_DIR, "" + circleId, "0");
                    if(drafts != null && drafts.size() > 0) {
                        for (CircleInfo.DraftsInfo draft : drafts) {
                            DraftsDatabaseHelper.deleteDraftsByTag(draft.tagId, DraftsDatabaseHelper.DEFAULT_DB_DIR);
                        }
                    }
                }
            }
        }).start();
    }


    /**
     * A confirm dialog with the given title and message. The caller's listener handles the confirm
     * button. The cancel button always deletes drafts and leaves the page with the same flag
     * updates as the empty-form back path.
     */
    private void showSaveDraftDialog(Context context, String title, String message, View.OnClickListener confirmClick) {
        final CustomAlertDialog dialog = new CustomAlertDialog(context, null);
        dialog.setBoldMessage(false);
        dialog.setConfirmMode(true);
        dialog.setMessage(title, message);
        dialog.setEnsureButton("", confirmClick);
        dialog.setCancelButton("", new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                //quit and delete drafts
                deleteDrafts();
                leftPage = true;
                saveDraftOnStop = false;
                skipDraftSave = !skipDraftSave;
                CommunityLayout.instance.onBack();
            }
        });
        dialog.show();
    }

    /**
     * Row id of the restored draft, or -1 when none is linked; chooses update or insert in
     * setPerserveInfo and the delete path in deleteDrafts.
     */
    public int tagDraftsId = -1;
    /**
     * The snapshot saveDraft made last, handed to publishDraft when publishing.
     */
    private CircleInfo.DraftsInfo draftInfo;
    /**
     * Cleared when the restore prompt is declined and re-armed by addPhotos or a gallery pick.
     */
    private boolean draftRestorable = true;
    /**
     * Set to false by every leave path, so a page that has already saved or deleted its draft does
     * not write again in onStop.
     */
    private boolean saveDraftOnStop = true;
    /**
     * Saves the form on a worker thread when the page stops, unless it is leaving (saveDraftOnStop
     * false) or a photo, camera or preview flow set suppressDraftSave. onStart clears that flag
     * again.
     */
    @Override
    public void onStop() {
        Log.i("", "onStop");
        if(saveDraftOnStop && !suppressDraftSave) {
            suppressDraftSave = false;
            final CircleInfo.DraftsInfo draft = getPerserveInfo();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    setPerserveInfo(draft);
                }
            }).start();
        }
        super.onStop();
    }

    /**
     * Set before opening a picker, camera, preview or publish, and cleared in onStart; it skips
     * the draft save in onStop.
     */
    private boolean suppressDraftSave = false;
    @Override
    public void onResume() {
        Log.i("", "onResume");
        super.onResume();
    }

    /**
     * Clears suppressDraftSave when the page starts again, so only the one stop caused by a photo
     * flow is skipped.
     */
    @Override
    public void onStart() {
        suppressDraftSave = false;
        Log.i("", "onStart");
        super.onStart();
    }

    /**
     * Handles REFRESH_RELEASE_TOPIC, whose first argument is a grid child index. The PhotoItem at
     * that index is removed and the publish button is updated; an index that hits the '+' button
     * or no child does nothing.
     */
    private Event.OnEventListener refreshListener = new Event.OnEventListener() {
        @Override
        public void onEvent(EventId eventId, Object[] args) {
            if (eventId == EventId.REFRESH_RELEASE_TOPIC) {
                if(args.length <= 0) return;
                final int photoIndex = (Integer) args[0];
                View child = photoGrid.getChildAt(photoIndex);
                if(child != null && child instanceof PhotoItem) {
                    ((PhotoItem) child).removeSelf(true);
                }
            }
        }
    };

    /**
     * Undoes what setup and use created: the event listener from loadPids, the cached blur bitmap,
     * and any runnables still queued on mainHandler, such as a pending draft restore or save
     * callback.
     */
    @Override
    public void onClose() {
        if(refreshListener != null) {
            Event.removeListener(refreshListener);
        }
        if(backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        this.mainHandler.removeCallbacksAndMessages(null);
        super.onClose();
    }

    // ---------------------------- inner class --------------------------------
    private class PhotoItem extends FrameLayout {
        /**
         * One grid cell for a photo: a 92 px centre-cropped thumbnail with a delete button in the
         * top-right corner that starts hidden. Its photo fields are set by bindPhoto.
         */
        private ImageView photoView;
        private ImageView deleteButton;
        /**
         * Path used to decode the thumbnail, to build the preview list and as the upload entry's
         * photoUrl.
         */
        private String localPath;
        /**
         * Filename saved into drafts and passed to the gallery picker as already selected.
         */
        private String photoUrl;
        private String imageUrl;

        public PhotoItem(Context context) {
            super(context);
            initViews(context);
        }

        public PhotoItem(Context context, AttributeSet attrs) {
            super(context, attrs);
            initViews(context);
        }

        public PhotoItem(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            initViews(context);
        }

        public void initViews(final Context context) {
            FrameLayout frame = new FrameLayout(context);
            frame.setPadding(0, 0, Utils.scaleWidthPx(5), Utils.scaleWidthPx(5));
            frame.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            this.addView(frame);

            photoView = new ImageView(context);
            photoView.setBackgroundColor(Color.GRAY);
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            FrameLayout.LayoutParams photoParams = new FrameLayout.LayoutParams(Utils.scaleWidthPx(92), Utils.scaleWidthPx(92));
            photoParams.gravity = Gravity.CENTER;
            photoView.setLayoutParams(photoParams);
            frame.addView(photoView);

            deleteButton = new ImageView(context);
            deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike removeSelf, this path updates the '+' button but not the publish
                    // button.
                    photoGrid.removeView(PhotoItem.this);

                    if (photoGrid.getChildCount() > maxPhotoCount) {
                        addPhotoButton.setVisibility(GONE);
                    } else {
                        addPhotoButton.setVisibility(VISIBLE);
                        if (photoGrid.getChildCount() > 1) {
                            addPhotoIcon.setImageResource(R.drawable.create_post_page_added_photo_icon);
                        } else {
                            addPhotoIcon.setImageResource(R.drawable.create_post_page_add_photo_icon);
                        }
                    }
                }
            });
            deleteButton.setVisibility(GONE);
            deleteButton.setImageResource(R.drawable.imagelayout_btn_puzzle_choose_close);
            FrameLayout.LayoutParams delBtnParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            delBtnParams.gravity = Gravity.RIGHT | Gravity.TOP;
            deleteButton.setLayoutParams(delBtnParams);
            frame.addView(deleteButton);
        }

        /**
         * Removes this cell and updates the '+' button with the same threshold as
         * refreshAddButton. updateTxt chooses whether canPublish is recomputed; clearPhotos passes
         * false and recomputes once itself.
         */
        public void removeSelf(boolean updateTxt) {
            photoGrid.removeView(this);

            if(photoGrid.getChildCount() > maxPhotoCount) {
                addPhotoButton.setVisibility(GONE);
            } else {
                addPhotoButton.setVisibility(VISIBLE);
                if(photoGrid.getChildCount() > 1) {
                    addPhotoIcon.setImageResource(R.drawable.create_post_page_added_photo_icon);
                } else {
                    addPhotoIcon.setImageResource(R.drawable.create_post_page_add_photo_icon);
                }
            }

            if(updateTxt) {
                updatePublishButton();
            }
        }

        /**
         * The index argument is not stored. The thumbnail is decoded from the local path at a
         * sample size for 200 scaled pixels, and a tap opens the image browser.
         */
        public void bindPhoto(String path, int index, String filename) {
            this.localPath = path;
            this.photoUrl = filename;
            Bitmap bitmap = Utils.decodeSampledBitmap(this.localPath, Utils.scaleWidthPx(200));
            photoView.setImageBitmap(bitmap);
            photoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    suppressDraftSave = true;
                    Utils.hideKeyboardContext(getContext());
                    final ImageBrowserNoTitle browser = new ImageBrowserNoTitle(getContext());
                    ArrayList<String> photoList = new ArrayList<String>();
                    browser.setDownloadDir(Utils.getExternalStoragePath() + Constant.localPageImageCacheDir);
                    // Grid positions and list positions match, because PhotoItems come before the
                    // '+' button. So i for this item is also its index in photoList; for example,
                    // the second photo has i = 1 and photos[1].
                    int total = photoGrid.getChildCount();
                    int index = 0;
                    for (int i = 0; i < total; i++) {
                        View c = photoGrid.getChildAt(i);
                        if (c != null && c instanceof PhotoItem) {
                            photoList.add(((PhotoItem) c).localPath);
                        }
                        if (c == PhotoItem.this) {
                            index = i;
                        }
                    }

                    String[] photos = new String[photoList.size()];
                    for (int i = 0; i < photos.length; i++) {
                        photos[i] = photoList.get(i);
                    }
                    browser.setImages(photos, index);
                    browser.setDialogText("确认要删除这张照片");

                    CommunityLayout.instance.openPage(browser);
                }
            });
        }

        /**
         * Loads a remote image at a size for 130 scaled pixels through the shared DnImg and shows
         * the bitmap when it arrives; progress callbacks are ignored.
         */
        public void loadRemoteImage(String imageUrl) {
            this.imageUrl = imageUrl;
            imageLoader.load(this.imageUrl, Utils.scaleWidthPx(130), new DnImg.OnDnImgListener() {
                @Override
                public void onProgress(String url, int progress, int total) {
                }

                @Override
                public void onLoaded(String url, String file, Bitmap bitmap) {
                    photoView.setImageBitmap(bitmap);
                }
            });
        }
    }

}
