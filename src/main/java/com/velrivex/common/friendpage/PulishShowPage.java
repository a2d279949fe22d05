/*
 * Builds and runs a publishing page for a single post: one image, or a video with its cover image,
 * plus text with inline #topic# spans, up to six chosen topics and an optional location. Every
 * constructor builds the whole view tree, starts the recommended-topic fetch and wires the
 * listeners before any caller fills the page through setData, setData1, setData2, setData3 or
 * setVideo. Pressing publish runs a chain of checks and then startPublish, which uploads the media
 * on a background thread, maps the returned URLs back by their uploadState tag and hands
 * everything to PostNewOpusTask. The task's result drives the completion listener, the retry
 * dialog or the success path. Flags such as isPosting and isCancelled and the uploaded URLs are
 * written both by UI listeners and by the upload callbacks.
 */
package com.velrivex.common.friendpage;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.garmevio.communitylib.R;
import cn.garmevio.utils.MyBitmapFactoryV2;

import com.velrivex.common.aliyun.AliyunUploadManager;
import com.velrivex.common.circle.CirclePageModel;
import com.velrivex.common.friendbytag.AutoPlayActivity;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.friendbytag.VideoPlayInfo;
import com.velrivex.common.friendpage.photoview.ImageBroser;
import com.velrivex.common.gaode.GetAddressInfoListener;
import com.velrivex.common.linktextview.TopicEntity;
import com.velrivex.common.linktextview1.CirclePatterns;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.permission.PermissionUtil;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.share.ShareData;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.ContinueView;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.ctrls.SharedTipsView;
import com.velrivex.ctrls.TopicContainerRecyclerView;
import com.velrivex.ctrls.dialogview.PublishDialogView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Community;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.Constant;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.UserPermissionManager;
import com.garnefen.circle.ViewOnClickAction;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;

import org.json.JSONObject;

public class PulishShowPage extends BasePage {

    /**
     * Upper limit on '#' characters, checked on the trimmed text at publish time. Each topic
     * written as #name# adds two, so 30 characters is the same as 15 paired topics.
     */
    private static final int MAX_TOPIC_COUNT = 30;

    /**
     * Entry codes. isPageIn is static, so its single value is shared by every instance of the
     * page, and it starts as FRIENDPAGE_IN.
     */
    public static final int USERPAGE_IN = 1;
    public static final int FRIENDPAGE_IN = 2;
    public static final int OPUSTOPIC_IN = 3;
    public static int isPageIn = FRIENDPAGE_IN;

    private LinearLayout rootLayout;
    private RelativeLayout titleBar;
    private RelativeLayout bottomBar;
    private TextView titleText;
    private ScrollView scrollView;
    private LinearLayout contentLayout;
    private FrameLayout imageContainer;
    private RelativeLayout locationLayout;
    private LinearLayout contentContainer;
    private ImageView selectedImageView;
    private EditText contentEdit;
    private TextView recommendTopicLabel;
    private TagFlowLayout recommendTagLayout;
    private TopicContainerRecyclerView selectedTopicsView;
    private TextView dividerView;
    private ImageView addTopicGuide;

    private ImageView backBtn;
    private ContinueView publishBtn;
    private ImageView keyboardToggleBtn;
    /**
     * Keyboard state as inferred from scroll view height changes and from the toggle button. It
     * chooses the toggle icon and what the next toggle tap does.
     */
    private boolean isKeyboardShown;
    private ImageView locationBtn;
    private ImageView topicBtn;
    private ImageView addImageView;
    private ImageView locationIcon;
    private TextView locationText;
    private ImageView deleteLocationBtn;
    private ProgressDialog progressDialog;
    private PublishDialogView publishDialog;
    private Dialog publishingDialog;
    /**
     * Set only by setVideo. It decides whether startPublish adds a second upload entry for the
     * video and whether the post goes out as type 2 or type 1.
     */
    private boolean isVideo;
    private String videoPath;
    private String uploadedVideoUrl;

    /**
     * Cancelled in onBack when it is non-null.
     */
    private TranslateAnimation fadeAnimation;
    OnPublishCompletedListener publishListener;

    /**
     * Fixed camera output file in the app cache directory. takePhoto deletes any earlier copy
     * before capturing, and onActivityResult_2 reads this same path back.
     */
    private String avatarTempPath = Utils.getExternalStoragePath() + Constant.cacheDir + "/avatartemp.img";
    /**
     * The most recent topic text appended by setData1, in #label# form. The click and delete-key
     * handlers give special treatment only to the topic that equals this value.
     */
    private String currentTopic;
    /**
     * Local path of the image to upload. setData may swap it for a downscaled copy from its
     * background thread, and the clip callbacks replace it as well.
     */
    private String imagePath = null;
    /**
     * Pixel size sent with the post. It is taken from the file when readable, not from the
     * caller's arguments.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;
    private String uploadedImageUrl = null;
    /**
     * Snapshot of the trimmed text, taken when publish is pressed. A retry from the failure dialog
     * reuses this snapshot rather than re-reading the text box.
     */
    private String contentText = null;
    /**
     * Stops a second publish while one is running. The click handler sets it, and it is cleared on
     * upload failure, on cancel and when the post task finishes.
     */
    private boolean isPosting = false;
    /**
     * These hold -1 and -2, the same values as MATCH_PARENT and WRAP_CONTENT in
     * ViewGroup.LayoutParams.
     */
    public static final int MP = -1;
    public static final int WC = -2;
    /**
     * Publish type handed to ReqData.publishArticle as the page-level type. It is separate from
     * the per-task type in PostNewOpusTask, where 1 is an image and 2 is a video.
     */
    private int publishType = 1;
    /**
     * Cleared in onClose so that a late upload failure does not open the retry dialog over a page
     * that has already closed.
     */
    private boolean canShowRetry = true;
    private List<PageDataInfo.InterestTagInfo> interestTags = new ArrayList<>();
    /**
     * Backing list of topicAdapter. The fetch task fills this same instance in place, so the
     * adapter only needs notifyDataChanged to show the new items.
     */
    private List<String> recommendTopics;
    /**
     * Topics chosen for the post and sent as an array of names. Taps on recommended tags reject
     * duplicates and stop at six, while the add-topic page replaces the whole list.
     */
    private List<String> selectedTopics = new ArrayList<>();
    /**
     * True when the page was entered through setData3, or through setVideo with publish type 1. It
     * decides whether leaving or succeeding is reported through outsideCallback.
     */
    private boolean fromPublishFlow = false;
    private String pendingLabelUnused;
    /**
     * Created on the thread that builds the page. Background work posts UI updates through it, and
     * onClose removes pending failure posts from it.
     */
    private Handler uiHandler = new Handler();
    ShareData.ShareExtraInfo shareExtraInfo;
    /**
     * When set, publish is blocked with a prompt until neither bindState nor agreementUrl equals
     * "0".
     */
    PageDataInfo.LoginInfo loginInfo = null;
    /**
     * Inline topics inside the text box, in the order they were added. The click and delete-key
     * handlers search the text for their names in this order.
     */
    private List<TopicEntity> topicEntities = new ArrayList<>();
    private TopicAdapter topicAdapter;
    /**
     * Chosen location. The coordinates are kept as strings made from doubles, so requestLocation
     * can parse them back. Deleting the location sets all four fields to empty strings.
     */
    private String locationName, locationAddress;
    private String latitude, longitude;
    /**
     * True only between a location being picked and being deleted. It guards the Double parse when
     * the location page is reopened.
     */
    private boolean hasLocation;
    private boolean isCancelled = false;


    /**
     * All three constructors run loadPids, so contentEdit and the other views exist before any
     * data setter is called.
     */
    public PulishShowPage(Context context) {
        super(context);
        loadPids(context);
    }

    public PulishShowPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadPids(context);
    }

    public PulishShowPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadPids(context);
    }

    /**
     * Returns without any change if either path is empty. The cover image's size on disk becomes
     * the post size, and each call adds another preview view to imageContainer.
     */
    public void setVideo(String videoPath, String imagePath, String content, int publishType, ShareData.ShareExtraInfo shareExtraInfo) {
        if (TextUtils.isEmpty(videoPath) || TextUtils.isEmpty(imagePath)) {
            return;
        }
        // Width and height are read straight from the cover file and become the dimensions sent
        // with the video post.
        PageDataInfo.ImageRect imageSize = BitmapUtil.getImageRect(imagePath);

        PageDataInfo.EditImageInfo editImageInfo = new PageDataInfo.EditImageInfo();
        editImageInfo.rotation = 3;
        this.publishType = publishType;
        contentEdit.setText(content == null ? "" : content);
        this.videoPath = videoPath;
        this.imagePath = imagePath;
        this.imageWidth = imageSize.width;
        this.imageHeight = imageSize.height;
        isVideo = true;

        this.shareExtraInfo = shareExtraInfo;
        // Type 1 marks entry from the publish flow, which routes back and success through
        // outsideCallback.
        if (publishType == 1) {
            fromPublishFlow = true;
        }
        showVideoPreview();
    }

    /**
     * Shows a scaled preview at once, then measures the real image on a background thread. Images
     * no larger than 2500x2500 keep their path and measured size; any larger one is decoded within
     * 2500x2500, saved as a new file whose path replaces imagePath, and given that bitmap's size.
     * For example, a 2400x1800 photo keeps its path, while a 3000x2000 photo is re-decoded. An
     * unreadable size also takes the decode path, and if decoding fails the values passed in are
     * kept.
     */
    public void setData(String imagePath, int imageWidth, int imageHeight) {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        // Each call adds a new placeholder view and a new preview view to imageContainer.
        initImageViews();
        this.imagePath = imagePath;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;

        selectedImageView.setVisibility(View.VISIBLE);
        selectedImageView.setImageBitmap(BitmapUtil.decodeScaledBitmap(imagePath, Utils.scaleDp(200)));  //展示用图

        // The progress dialog was made non-cancelable in buildLayout, so the user waits until the
        // final path and size are settled.
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads the field, not the argument, so the measurement applies to whatever path
                // is current when the thread runs.
                if(!TextUtils.isEmpty(PulishShowPage.this.imagePath)){
                    PageDataInfo.ImageRect imageSize = BitmapUtil.getImageRect(PulishShowPage.this.imagePath);
                    if(imageSize != null && imageSize.width <= 2500 && imageSize.height <= 2500){
                        PulishShowPage.this.imageWidth = imageSize.width;
                        PulishShowPage.this.imageHeight = imageSize.height;
                    }
                    else {
                        Bitmap bitmap = MyBitmapFactoryV2.decodeFile(getContext(), PulishShowPage.this.imagePath, 2500, 2500);
                        if(bitmap != null){
                            PulishShowPage.this.imagePath = Utils.saveShareImage(bitmap);
                            PulishShowPage.this.imageWidth = bitmap.getWidth();
                            PulishShowPage.this.imageHeight = bitmap.getHeight();
                            bitmap.recycle();
                        }
                    }
                }
                // The dismissal is posted to uiHandler because the dialog belongs to the UI
                // thread.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
            }
        }).start();
    }

    /**
     * Measures the image, fills in the text, type and extra info, and then delegates to setData,
     * which measures the file again in the background.
     */
    public void setData2(String imagePath, String content, int publishType, ShareData.ShareExtraInfo shareExtraInfo) {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        PageDataInfo.ImageRect imageSize = BitmapUtil.getImageRect(imagePath);
        int imageWidth = imageSize.width;
        int imageHeight = imageSize.height;

        contentEdit.setText(content == null ? "" : content);
        this.publishType = publishType;
        this.shareExtraInfo = shareExtraInfo;

        setData(imagePath, imageWidth, imageHeight);


        // Only the check's side effect matters here, which is the prompt shown when the permission
        // is missing. The page stays filled either way.
        if (!UserPermissionManager.checkPermissionOrPrompt(R.integer.好朋友_发布照片_右上角icon, "完善个人信息\n才能把内容分享到在一起呦", "前往", getContext().getString(R.string.cancel))) {
        }
    }

    /**
     * 发布入口
     * @param imagePath 图片路径或视频封面图
     * @param videoPath 视频文件路径
     * @param content 文字
     * @param cameraType 2 视频，其他为图片
     * @param type 发布类型
     */
    public void setData3(String imagePath, String videoPath, String content, int cameraType, int type) {

        // Marks publish-flow entry before branching, so both the image path and the video path
        // report through outsideCallback.
        fromPublishFlow = true;

        // For images, zero sizes are passed because setData's background measurement fills them
        // in. publishType is set after setData returns.
        if (cameraType != 2) {
            contentEdit.setText(content);
            setData(imagePath, 0, 0);
            publishType = type;

        }else{
            contentEdit.setText(content);
            // A null extra info is passed, which overwrites any shareExtraInfo set earlier.
            setVideo(videoPath, imagePath, content, type, null);
        }

    }

    public void setExtraInfo(ShareData.ShareExtraInfo extraInfo) {
        this.shareExtraInfo = extraInfo;
    }

    public void setLoginInfo(PageDataInfo.LoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    /**
     * Reuses the image views when they already exist. It then appends #lab# to the end of the text
     * in a colored span and records it as a TopicEntity. For example, with lab "cat" and existing
     * text "hi", "#cat#" is added at offset 2 with a five-character span, and the caret moves to
     * the end.
     */
    public void setData1(String imagePath, int imageWidth, int imageHeight,String lab) {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        if (selectedImageView == null) {
            initImageViews();
        }
        this.imagePath = imagePath;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        selectedImageView.setVisibility(View.VISIBLE);
        selectedImageView.setImageDrawable(Drawable.createFromPath(imagePath));
        //添加话题到话题列表
        int id = new Random().nextInt(100);
        String str = "#"+lab+"#";
        currentTopic = str;
        int start = contentEdit.getText().length();
        contentEdit.append(str);
        Spannable sp = contentEdit.getEditableText();
        sp.setSpan(new ForegroundColorSpan(0xff96a8d0), start,start+str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentEdit.setSelection(contentEdit.getText().toString().length());

        TopicEntity topicEntity = new TopicEntity(str, id);
        topicEntities.add(topicEntity);

        contentEdit.setFocusable(true);
    }

    /**
     * The order matters: buildLayout creates the views, initRecommendTopics creates topicAdapter,
     * and setListeners attaches to both. The guide is shown last, once its view exists.
     */
    private void loadPids(Context context) {
        TongJi.trackEventById(R.integer.发布兴趣秀页);
        buildLayout(context);
        initRecommendTopics(context);
        setListeners(context);
        showAddTopicGuide();
    }

    /**
     * 布局构建
     *
     * @param context 上下文
     */
    private void buildLayout(Context context) {
        // Builds the tree in code. A vertical root holds the title bar, then a weighted scroll
        // view containing the image area, the text box, separators, the selected topics, the
        // location row, and the recommended label and tags, then the bottom bar with the toggle,
        // topic and location buttons. The guide image sits over the page, outside the root.
        setBackgroundColor(context.getResources().getColor(R.color.white));
        LayoutInflater inflater = LayoutInflater.from(context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setIcon(R.drawable.progressbar_anim_dark);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("请稍后.....");

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setLayoutParams(layoutParams);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (context.getResources().getDimension(R.dimen.custom_titlebar_height)));
        titleBar = new RelativeLayout(context);
        titleBar.setBackgroundResource(R.drawable.framework_top_bar_bg);
        titleBar.setLayoutParams(layoutParams);

        titleText = new TextView(context);
        titleText.setText("发布秀");
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextColor(0xff666666);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleBar.addView(titleText, lp);
        backBtn = new ImageView(context);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backBtn.setImageResource(R.drawable.framework_back_btn);
        Utils.applyThemeFilter(context, backBtn);
        titleBar.addView(backBtn, lp);

        publishBtn = new ContinueView(context);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.rightMargin = Utils.scaleDp(24);
        publishBtn.setTextStyle(Color.WHITE, 14);
        publishBtn.setText("发布");
        publishBtn.setImage(R.drawable.publish_continue_btn);
        publishBtn.setOnTouchListener(Utils.createPressAlphaTouchListener());
        CommunityLayout.skinPackageManager.applyDrawable(publishBtn.getImageView(), R.drawable.publish_continue_btn);
        titleBar.addView(publishBtn, lp);

        rootLayout.addView(titleBar);

        // When a community color is configured, it replaces the title bar drawable, the title
        // color and the back icon tint.
        if (Utils.hasCommunityColorE()) {
            titleBar.setBackgroundColor(Utils.getCommunityColorE());
            titleText.setTextColor(Utils.getCommunityColorF());
            Utils.applyColorFilterF(getContext(),backBtn);
        }

        // Infers the keyboard from height changes. A taller view means the keyboard closed and a
        // shorter one means it opened; for example, going from 1600 to 900 pixels counts as
        // opened. This only works when the window resizes for the input method.
        scrollView = new ScrollView(context) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                if (h > oldh) {
                    Log.i("onSizeChanged", "收起键盘");
                    onKeyboardHidden();
                } else if (h < oldh) {
                    Log.i("onSizeChanged", "展开键盘");
                    onKeyboardShown();
                    Event.dispatch(EventId.BACK_TO_FRONT);
                }
            }
        };
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams contentLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(contentLp);
        scrollView.addView(contentLayout);
        // Zero height with weight 1 lets the scroll view take all the space between the title bar
        // and the 88dp bottom bar.
        rootLayout.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        imageContainer = new FrameLayout(context);
        imageContainer.setBackgroundColor(Color.WHITE);
        imageContainer.setPadding(0, Utils.scaleDp(30), 0, 0);
        LinearLayout.LayoutParams lLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lLp.setMargins(Utils.scaleDp(28), 0, Utils.scaleDp(28), 0);
        imageContainer.setLayoutParams(lLp);
        contentLayout.addView(imageContainer);

        contentEdit = (EditText) inflater.inflate(R.layout.custom_edittext, null);
        contentEdit.setGravity(Gravity.TOP);
        // Typing is capped at 500 characters.
        InputFilter [] filters = {new InputFilter.LengthFilter(500)};
        contentEdit.setFilters(filters);
        contentEdit.setLineSpacing(Utils.scaleDp(8),1.0f);
        contentEdit.setPadding(0, Utils.scaleDp(23), 0, Utils.scaleDp(24));
        contentEdit.setTextColor(Color.parseColor("#333333"));
        contentEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
        contentEdit.setMaxHeight(Utils.scaleDp(200));
        contentEdit.setHint("分享这个世界的美好");
        contentEdit.setBackgroundColor(Color.WHITE);
        contentLayout.addView(contentEdit, lLp);
        Utils.tintCursor(contentEdit);

        dividerView = new TextView(context);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        llp.setMargins(Utils.scaleDp(28), 0, Utils.scaleDp(28), 0);
        dividerView.setBackgroundColor(0xebebeb);
        contentLayout.addView(dividerView, llp);

        View line = new View(context);
        line.setBackgroundColor(context.getResources().getColor(R.color.addtopic_line_color));
        LinearLayout.LayoutParams linelp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        linelp.setMargins(Utils.scaleDp(28), 0, Utils.scaleDp(28), 0);
        contentLayout.addView(line, linelp);

        // Hidden until at least one topic is selected. Its visibility, together with the location
        // row's, decides the recommended label's top padding.
        selectedTopicsView = new TopicContainerRecyclerView(context);
        selectedTopicsView.setVisibility(View.GONE);

        LinearLayout.LayoutParams llpTopic = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llpTopic.setMargins(0, Utils.scaleDp(30), 0, 0);
        contentLayout.addView(selectedTopicsView,llpTopic);

        locationLayout = new RelativeLayout(context);
        locationLayout.setGravity(Gravity.CENTER_VERTICAL);
        locationLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.topMargin = Utils.scaleDp(28);
        ll.leftMargin = Utils.scaleDp(28);
        contentLayout.addView(locationLayout, ll);
        // The icon and text ids are what the RIGHT_OF rules below refer to when placing the text
        // and the delete button.
        int lacationImgId = R.id.location_pulish;
        locationIcon = new ImageView(context);
        locationIcon.setId(lacationImgId);
        locationIcon.setImageResource(R.drawable.pulish_location_icon);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, which is how a rule with no anchor is switched on.
        rlp.addRule(RelativeLayout.CENTER_VERTICAL,-1);
        locationLayout.addView(locationIcon, rlp);

        RelativeLayout layout = new RelativeLayout(context);
        layout.setBackgroundResource(R.drawable.pulish_location_bg);
        RelativeLayout.LayoutParams rllP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rllP.addRule(RelativeLayout.RIGHT_OF,lacationImgId);
        rllP.addRule(RelativeLayout.CENTER_VERTICAL,-1);
        locationLayout.addView(layout,rllP);
        locationText = new TextView(context);
        int locationTxtId = R.id.location_text_pulish;
        locationText.setId(locationTxtId);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp1.leftMargin = Utils.scaleDp(16);
        lp1.rightMargin = Utils.scaleDp(5);
        lp1.addRule(RelativeLayout.CENTER_VERTICAL,-1);
        locationText.setSingleLine();
        locationText.setEllipsize(TextUtils.TruncateAt.END);
        locationText.setTextColor(0xff737373);
        locationText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        locationText.setMaxEms(14);
        layout.addView(locationText, lp1);
        deleteLocationBtn = new ImageView(context);
        deleteLocationBtn.setImageResource(R.drawable.circle_delete_member_selector);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.RIGHT_OF,locationTxtId);
        lp2.addRule(RelativeLayout.CENTER_VERTICAL,-1);
        layout.addView(deleteLocationBtn, lp2);


        recommendTopicLabel = new TextView(context);
        recommendTopicLabel.setText(R.string.recommend_topic);
        // A top padding of 26dp applies when neither selected topics nor a location is shown. The
        // handlers raise it to 90dp when either appears and restore 26dp only when both are
        // hidden.
        recommendTopicLabel.setPadding(0,Utils.scaleDp(26),0,0);
        recommendTopicLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        recommendTopicLabel.setTextColor(0xff808080);
        LinearLayout.LayoutParams llrs = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llrs.leftMargin = Utils.scaleDp(28);
        contentLayout.addView(recommendTopicLabel, llrs);

        recommendTagLayout = new TagFlowLayout(context);
        // -1 removes the selection cap in this flow layout. The six-topic limit is enforced in the
        // tag click listener instead.
        recommendTagLayout.setMaxSelectCount(-1);
        LinearLayout.LayoutParams llTag = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llTag.leftMargin = Utils.scaleDp(28);
        llTag.topMargin = Utils.scaleDp(26);
        contentLayout.addView(recommendTagLayout, llTag);

        bottomBar = new RelativeLayout(context);
        bottomBar.setBackgroundColor(0xfffafafa);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams llb = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.scaleDp(88));
        rootLayout.addView(bottomBar, llb);

        keyboardToggleBtn = new ImageView(context);
        RelativeLayout.LayoutParams bottomBtnLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bottomBtnLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,-1);
        bottomBtnLp.addRule(RelativeLayout.CENTER_VERTICAL,-1);
        bottomBtnLp.leftMargin = Utils.scaleDp(24);
        keyboardToggleBtn.setImageResource(R.drawable.fulltext_input_up);
        bottomBar.addView(keyboardToggleBtn, bottomBtnLp);

        locationBtn = new ImageView(context);
        int loactionImgId = R.id.add_topic_location;
        locationBtn.setId(loactionImgId);
        locationBtn.setImageResource(R.drawable.addtopic_location_selector);
        bottomBtnLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bottomBtnLp.addRule(RelativeLayout.CENTER_VERTICAL,-1);
        bottomBtnLp.rightMargin = Utils.scaleDp(15);
        bottomBtnLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);
        bottomBar.addView(locationBtn, bottomBtnLp);

        topicBtn = new ImageView(context);
        topicBtn.setImageResource(R.drawable.fulltext_topic_selector);
        bottomBtnLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bottomBtnLp.rightMargin = Utils.scaleDp(24);
        // Places the topic button to the left of the location button. Of the two rightMargin
        // assignments, the later one of 27dp is the one that applies.
        bottomBtnLp.addRule(RelativeLayout.START_OF,loactionImgId);
        bottomBtnLp.addRule(RelativeLayout.CENTER_VERTICAL,-1);
        bottomBtnLp.rightMargin = Utils.scaleDp(27);
        bottomBar.addView(topicBtn, bottomBtnLp);

        addView(rootLayout);

        // Added to the page itself rather than the root so it floats above the content. Its 88dp
        // bottom margin matches the bottom bar height, which keeps it just above the bar.
        addTopicGuide = new ImageView(context);
        addTopicGuide.setVisibility(View.GONE);
        addTopicGuide.setImageResource(R.drawable.pulish_addtopic_guide);
        RelativeLayout.LayoutParams rlPGuide = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlPGuide.rightMargin = Utils.scaleDp(12);
        rlPGuide.bottomMargin = Utils.scaleDp(88);
        rlPGuide.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);
        rlPGuide.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,-1);
        addView(addTopicGuide, rlPGuide);
    }

    /**
     * The fetch starts before the adapter exists. If the page is built on the UI thread,
     * onPostExecute cannot run until this method returns, so topicAdapter is set by the time the
     * list is filled.
     */
    private void initRecommendTopics(Context context) {
        recommendTopics = new ArrayList<>();
        new GetRecommenedTopicAsyncTask().execute();

        topicAdapter = new TopicAdapter(context, recommendTopics, false);
        recommendTagLayout.setAdapter(topicAdapter);
    }

    private void showAddTopicGuide() {
        // Shown with a bounce animation until the user taps it. The tap stores the help flag, so
        // the guide does not appear again.
        if (Configure.isHelpNeeded("pulish_addtopic_guide")) {
            addTopicGuide.setVisibility(View.VISIBLE);
            CirclePageModel.startBounceAnimation(addTopicGuide);
        }
    }

    /**
     * Adds a 216dp placeholder and a 216dp preview to imageContainer. The preview stays hidden
     * until an image is set, and tapping it opens a full-screen image browser on imagePath.
     */
    private void initImageViews() {
        addImageView = new ImageView(getContext());
        addImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Utils.scaleDp(216), Utils.scaleDp(216));
        addImageView.setImageResource(R.drawable.post_opus_page_add_image);
        addImageView.setBackgroundResource(R.drawable.post_opus_page_add_image_bg);
        imageContainer.addView(addImageView, lp);
        selectedImageView = new ImageView(getContext());
        selectedImageView.setVisibility(View.GONE);
        selectedImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        lp = new FrameLayout.LayoutParams(Utils.scaleDp(216), Utils.scaleDp(216));
        imageContainer.addView(selectedImageView, lp);
        selectedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(imagePath)) {
                    CircleShenCeStat.trackEventRes(R.string.秀发布_发布页面_点击查看图片);
                    Utils.hideKeyboardContext(getContext());
                    ImageBroser imageBroser = new ImageBroser(getContext());
                    imageBroser.setImages(new String[]{imagePath}, 0);
                    // The browser opens only when the shared CommunityLayout instance exists;
                    // otherwise the tap does nothing after hiding the keyboard.
                    if (CommunityLayout.instance != null) {
                        CommunityLayout.instance.showPopupWithAnimType(imageBroser, 5, false);
                    }
                }
            }
        });
    }

    /**
     * Shows the cover image at 216dp with a centered play icon. A tap starts AutoPlayActivity with
     * a VideoPlayInfo serialized under "VIDEOINFO", with sound turned off.
     */
    private void showVideoPreview() {
        RelativeLayout videoContainer = new RelativeLayout(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Utils.scaleDp(216), Utils.scaleDp(216));
        imageContainer.addView(videoContainer, lp);
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(Utils.scaleDp(216), Utils.scaleDp(216));
        videoContainer.addView(imageView, lp2);
        imageView.setImageBitmap(BitmapUtil.decodeScaledBitmap(imagePath, Utils.scaleDp(216)));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TongJi.trackEventById(R.integer.秀发布_发布页_点击查看图片);
                CircleShenCeStat.trackEventRes(R.string.秀发布_发布页面_点击查看视频);
                VideoPlayInfo videoPlayInfo = new VideoPlayInfo();
                videoPlayInfo.Path = videoPath;
                videoPlayInfo.VoiceVisable = false;
                // Launches from CommunityLayout.appContext, which the transition call then casts
                // to Activity, so that context has to be an Activity.
                Intent intent = new Intent(CommunityLayout.appContext, AutoPlayActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("VIDEOINFO", videoPlayInfo);
                intent.putExtras(bundle);
                CommunityLayout.appContext.startActivity(intent);
                ((Activity)CommunityLayout.appContext).overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
            }
        });
        ImageView playImageView = new ImageView(getContext());
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp3.addRule(RelativeLayout.CENTER_IN_PARENT);
        playImageView.setImageResource(R.drawable.video_play_icon_selector);
        videoContainer.addView(playImageView, lp3);
    }

    /**
     * Builds a second layout with 152dp image views. Calling it reassigns contentLayout,
     * contentEdit, imageContainer, addImageView and selectedImageView, so later code reading those
     * fields sees the new views instead of the ones built in buildLayout.
     */
    private View createContentView(Context context) {
        contentContainer = new LinearLayout(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        contentLayout = new LinearLayout(context);
        contentLayout.setFocusable(true);
        contentLayout.setFocusableInTouchMode(true);
        LinearLayout.LayoutParams lLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentContainer.addView(contentLayout, lLp);

        contentEdit = (EditText) inflater.inflate(R.layout.custom_edittext, null);
        contentEdit.setGravity(Gravity.TOP);
        contentEdit.setPadding(Utils.scaleDp(26), Utils.scaleDp(30), Utils.scaleDp(30), Utils.scaleDp(30));
        LinearLayout.LayoutParams lLp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.scaleDp(220));
        lLp1.topMargin = Utils.scaleDp(2);
        contentEdit.setHint("请输入你的内容");
        contentEdit.setBackgroundColor(Color.WHITE);
        contentLayout.addView(contentEdit, lLp1);

        imageContainer = new FrameLayout(context);
        imageContainer.setBackgroundColor(Color.WHITE);
        imageContainer.setPadding(Utils.scaleDp(26), Utils.scaleDp(30), Utils.scaleDp(30), Utils.scaleDp(15));
        LinearLayout.LayoutParams lLp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageContainer.setLayoutParams(lLp2);
        contentLayout.addView(imageContainer);

        addImageView = new ImageView(context);
        addImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Utils.scaleDp(152), Utils.scaleDp(152));
        addImageView.setImageResource(R.drawable.post_opus_page_add_image);
        addImageView.setBackgroundResource(R.drawable.post_opus_page_add_image_bg);
        imageContainer.addView(addImageView, lp);

        selectedImageView = new ImageView(context);
        selectedImageView.setVisibility(View.GONE);
        lp = new FrameLayout.LayoutParams(Utils.scaleDp(152), Utils.scaleDp(152));
        imageContainer.addView(selectedImageView, lp);
        return contentContainer;
    }

    private void setListeners(final Context context) {
        // Every listener is attached to views created in buildLayout, and the tag listener needs
        // the adapter from initRecommendTopics.
        contentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops parents from stealing the gesture so the text box can scroll its own
                // content. Returning false keeps normal touch handling.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        imageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboardContext(getContext());
            }
        });
        // These touch listeners hide the keyboard but return false, so scrolling and clicks still
        // go through.
        scrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.hideKeyboardContext(getContext());
                return false;
            }
        });
        addTopicGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTopicGuide.setVisibility(View.GONE);
                Configure.addHelpFlag("pulish_addtopic_guide");
                Configure.saveConfig(getContext());
            }
        });
        rootLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.hideKeyboardContext(getContext());
                return false;
            }
        });
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Walks the inline topics in order, searching each name from where the previous search
        // left off. If the caret falls inside the current topic (after its first character, up to
        // its end) and within the first name-length characters of the text, the caret jumps to the
        // topic's end. For example, with "#cat# hi" and the caret at 3, it lies in [0,5] and 3 is
        // at most 5, so the caret moves to 5.
        contentEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int curPosition = contentEdit.getSelectionStart();

                int currentIndex = 0;
                for (int i = 0; i < topicEntities.size(); i++) {
                    currentIndex = contentEdit.getText().toString().indexOf(topicEntities.get(i).topicName, currentIndex);
                    if (currentIndex != -1) {
                        if (curPosition > currentIndex && curPosition <= currentIndex + topicEntities.get(i).topicName.length()) {
                            if (topicEntities.get(i).topicName.equals(currentTopic) && curPosition <= topicEntities.get(i).topicName.length()) {
                                contentEdit.setSelection(currentIndex + topicEntities.get(i).topicName.length());
                            }
                        } else {
                            currentIndex = currentIndex + topicEntities.get(i).topicName.length();
                        }

                    } else {
                        currentIndex = currentIndex + topicEntities.get(i).topicName.length();
                    }
                }

            }
        });

        // Consumes a delete key press only when the caret sits inside the current topic near the
        // start of the text, so that topic cannot be partly erased. For example, with "#cat#" and
        // the caret at 5, 5 is greater than 0 and at most 5, so true is returned. At caret 0 the
        // press passes through. Other keys and key-up events always return false.
        contentEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                boolean inTheRange = false;
                if (i == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    final int curPosition = contentEdit.getSelectionStart();

                    int currentIndex = 0;
                    for (int j = 0; j < topicEntities.size(); j++) {
                        currentIndex = contentEdit.getText().toString().indexOf(topicEntities.get(j).topicName, currentIndex);
                        if (currentIndex != -1) {
                            if (curPosition > currentIndex && curPosition <= currentIndex + topicEntities.get(j).topicName.length()) {
                                Editable editText = contentEdit.getText();
                                if (topicEntities.get(j).topicName.equals(currentTopic) && curPosition <= topicEntities.get(j).topicName.length()) {
                                    inTheRange = true;
                                }
                                // The loop stops at the first topic whose range contains the
                                // caret, whether or not that topic is the protected one.
                                break;
                            } else {
                                currentIndex = currentIndex + topicEntities.get(j).topicName.length();
                            }
                        } else {
                            currentIndex = currentIndex + topicEntities.get(j).topicName.length();
                        }

                    }

                }
                return inTheRange;
            }
        });
        // Checks run in this order: permission, network, profile completion, an image present,
        // text length, the '#' count, and a publish already running. Each failed check shows a tip
        // or dialog and returns before isPosting is set.
        publishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(((Activity) getContext()));
                if (!ViewOnClickAction.checkPermission(R.integer.好朋友_发布照片_右上角icon)) {
                    return;
                }
                if (!Utils.isNetworkAvailable(getContext())) {
                    DialogUtils.showTips(getContext(), "请检查网络状态！", 0, 0);
                    return;
                }
                if (loginInfo != null) {
                    final CustomGenericDialog dialog = new CustomGenericDialog(getContext());
                    dialog.setTitleAndMessage("", "完善个人信息\n才能把内容分享到在一起呦");
                    dialog.setConfirmButton("前往", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goToRegisterPage();
                            dialog.dismiss();
                        }
                    });
                    dialog.setCancelButton(context.getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // Either flag equal to "0" means the profile is incomplete. The dialog's
                    // confirm button then opens the matching step in goToRegisterPage.
                    if ("0".equals(loginInfo.bindState) || "0".equals(loginInfo.agreementUrl)) {
                        dialog.show();

                        return;
                    }
                }

                contentText = contentEdit.getText().toString().trim();
                if (TextUtils.isEmpty(imagePath)) {
                    DialogUtils.showTips(getContext(), "未添加图片", 0, 0);
                    return;
                }
                else if (contentEdit.getText().length() > 1000) {
                    DialogUtils.showTips(getContext(), "字数超过限制", 0, 0);
                    return;
                }
                int topicNum = 0;

                // Counts every '#' character in the trimmed text. For example, "#a# #b#" gives 4.
                for (int i = 0; i < contentText.length(); i++) {
                    if ("#".equals(contentText.substring(i, i + 1))) {
                        topicNum++;
                    }
                }

                if (topicNum > MAX_TOPIC_COUNT) {
                    DialogUtils.showTips(getContext(), "话题数不能超过15个", 0, 0);
                    return;
                }

                if (isPosting) {
                    DialogUtils.showTips(getContext(), "正在发布", 0, 0);
                    return;
                }
                // Set before the upload starts, so repeated taps hit the "in progress" check until
                // a failure, a cancel or the post result clears it.
                isPosting = true;
                TongJi.trackEventById(R.integer.好朋友_发布照片页_下一步);
                startPublish();
            }
        });

        locationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLocation();
            }
        });

        // Clears the location to empty strings, so a later post carries blank location values. The
        // label padding drops back only if no topics are shown either.
        deleteLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasLocation = false;
                latitude = "";
                longitude = "";
                locationName = "";
                locationAddress = "";
                locationLayout.setVisibility(View.GONE);
                CircleShenCeStat.trackEventRes(R.string.秀发布_发布页面_点击删除地理位置);
                if (selectedTopicsView.getVisibility() == View.GONE) {
                    recommendTopicLabel.setPadding(0,Utils.scaleDp(26),0,0);
                }
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard((Activity) getContext());
                onBack();
            }
        });

        // Flips the stored state by hand and opens or closes the keyboard to match. A later
        // onSizeChanged call sets the same state again.
        keyboardToggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isKeyboardShown) {
                    onKeyboardHidden();
                    Utils.hideKeyboard((Activity) context);
                } else {
                    onKeyboardShown();
                    Utils.showKeyboard(contentEdit);
                }
            }
        });

        topicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TongJi.trackEventById(R.integer.秀发布_发布页_点击添加话题);
                CircleShenCeStat.trackEventRes(R.string.秀发布_发布页面_点击添加话题标签);

                // Opens the add-topic page by numeric id and passes the current selection so it
                // can show earlier picks. The listener is registered before the list is handed
                // over.
                final IPage addTopicPage = PageLoader.createPage(128248, context);
                addTopicPage.callMethod("setOnAddTopicCompleteListener", new AddTopicpage.OnAddTopicCompleteListener() {
                    @Override
                    public void onTopicsSelected(List<String> topicNames) {
                        // Replaces the selection with whatever the page returns. An empty or null
                        // result hides the topics row and, if no location is shown, restores the
                        // smaller label padding.
                        selectedTopics.clear();
                        if (topicNames == null || topicNames.size() == 0) {
                            selectedTopicsView.setVisibility(View.GONE);
                            if (locationLayout.getVisibility() == View.GONE) {
                                recommendTopicLabel.setPadding(0,Utils.scaleDp(26),0,0);
                            }
                        } else {
                            selectedTopicsView.setVisibility(View.VISIBLE);
                            selectedTopics.addAll(topicNames);

                            selectedTopicsView.setStringData(selectedTopics);
                            recommendTopicLabel.setPadding(0,Utils.scaleDp(90),0,0);
                        }

                        // Keeps the recommended tags' selected look in step with selectedTopics
                        // after every change.
                        topicAdapter.setSelectedTags(selectedTopics);
                        topicAdapter.notifyDataChanged();
                    }
                });
                addTopicPage.callMethod("addCheckTopicsList", selectedTopics);
                CommunityLayout.instance.popupPage(addTopicPage, 3);
                onKeyboardHidden();
            }
        });

        topicAdapter.setOnTagClickListener(new TopicAdapter.OnTagClickListener() {
            @Override
            public void onTagClick(String tagValue) {
                // A duplicate is rejected before the cap is checked, so re-tapping a chosen tag
                // shows the duplicate tip even when six are already selected.
                if (selectedTopics.contains(tagValue)) {
                    DialogUtils.showTipsDuration(context, "同一话题只能添加一次", 0);
                    return;
                }

                // Allows at most six topics from recommended tags. The seventh tap shows a tip and
                // changes nothing.
                if (selectedTopics.size() >= 6) {
                    DialogUtils.showTipsDuration(context, "最多添加6个话题", 0);
                } else {
                    TongJi.trackEventById(R.integer.添加话题_点击添加话题);
                    CircleShenCeStat.trackEventRes(R.string.秀发布_发布页面_添加推荐话题);
                    selectedTopics.add(tagValue);
                    selectedTopicsView.setVisibility(View.VISIBLE);
                    selectedTopicsView.setStringData(selectedTopics);

                    topicAdapter.setSelectedTags(selectedTopics);
                    topicAdapter.notifyDataChanged();
                    recommendTopicLabel.setPadding(0,Utils.scaleDp(90),0,0);
                }
            }
        });

        selectedTopicsView.setOnItemDeleteListener(new TopicContainerRecyclerView.OnItemDeleteListener() {
            @Override
            public void onItemDelete(int pos) {
                // Removes by the position reported by the row. When the list becomes empty, the
                // row is hidden, and the label padding is restored if no location is shown.
                if (selectedTopics == null || selectedTopics.size() <= 0) return;
                CircleShenCeStat.trackEventRes(R.string.秀发布_发布页面_点击删除话题标签);
                TongJi.trackEventById(R.integer.秀发布_发布页_点击删除话题标签);
                selectedTopics.remove(pos);

                topicAdapter.setSelectedTags(selectedTopics);
                topicAdapter.notifyDataChanged();

                if (selectedTopics.size() == 0) {
                    selectedTopicsView.setVisibility(View.GONE);
                    if (locationLayout.getVisibility() == View.GONE) {
                        recommendTopicLabel.setPadding(0,Utils.scaleDp(26),0,0);
                    }
                }
            }
        });
    }

    /**
     * With location permission granted, opens the location page by numeric id and takes back the
     * chosen point. If permission is denied, nothing happens.
     */
    private void requestLocation() {
        PermissionUtil.requestPermission(getContext(), Permission.LOCATION, new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                TongJi.trackEventById(R.integer.秀发布_发布页_点击添加地理位置);
                CircleShenCeStat.trackEventRes(R.string.秀发布_发布页面_点击添加地理位置);
                final IPage locationPage = PageLoader.createPage(1280010001,getContext());
                if (hasLocation) {
                    // The coordinates are stored by String.valueOf on doubles, so Double.valueOf
                    // parses them back. hasLocation is false after a delete, so the empty strings
                    // are never parsed.
                    locationPage.callMethod("setCurPositionInfo",Double.valueOf(longitude),Double.valueOf(latitude),locationName,locationAddress,true);
                }
                locationPage.callMethod("setCallBackListener",new GetAddressInfoListener() {

                    @Override
                    public void onGetAddressInfo(double longitude, double latitude, String name, String address, int type) {
                        // isKeyboardShown is forced to false first, and onKeyboardShown then sets
                        // it to true and switches the toggle icon.
                        hasLocation = true;
                        isKeyboardShown = false;
                        onKeyboardShown();

                        PulishShowPage.this.latitude = String.valueOf(latitude);
                        PulishShowPage.this.longitude = String.valueOf(longitude);
                        locationName = name;
                        locationAddress = address;

                        locationLayout.setVisibility(View.VISIBLE);
                        locationText.setText(name);
                        // A visible location row always gets the 90dp label padding, whatever the
                        // state of the topics row.
                        recommendTopicLabel.setPadding(0,Utils.scaleDp(90),0,0);
                    }
                });
                CommunityLayout.instance.popupPage(locationPage, 3);
                onKeyboardHidden();
            }

            @Override
            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {

            }
        });
    }

    /**
     * These two helpers only change the toggle icon and the flag. They do not open or close the
     * input method.
     */
    private void onKeyboardHidden() {
        keyboardToggleBtn.setImageResource(R.drawable.fulltext_input_up);
        isKeyboardShown = false;
    }

    private void onKeyboardShown() {
        keyboardToggleBtn.setImageResource(R.drawable.fulltext_input_down);
        isKeyboardShown = true;
    }

    /**
     * bindState "0" opens the registration page at step 1 of 3. bindState "1" with agreementUrl
     * "0" opens the service-agreement page at step 2 of 3. Any other combination opens nothing. It
     * is reached only from the prompt, which appears when one of the flags is "0".
     */
    private void goToRegisterPage() {
        if ("0".equals(loginInfo.bindState)) {
            IPage endregisterPage = PageLoader.createPage(1280334, getContext());
            endregisterPage.callMethod("setLoginInfo", loginInfo);
            endregisterPage.callMethod("setRegisterUserId", loginInfo.userId, loginInfo.phone, loginInfo.token, loginInfo.email, loginInfo.loginType, loginInfo.deviceId, loginInfo.platform);
            endregisterPage.callMethod("setStep", 1, 3);
            endregisterPage.callMethod("allowClose", true);
            CommunityLayout.instance.openPage(endregisterPage, true);
        } else if ("1".equals(loginInfo.bindState)) {
            if ("0".equals(loginInfo.agreementUrl)) {
                IPage acceptServicePage = PageLoader.createPage(1280327, getContext());
                acceptServicePage.callMethod("setRegisterUserId", Configure.getUid());
                acceptServicePage.callMethod("setLoginInfo", loginInfo);
                acceptServicePage.callMethod("setStep", 2, 3);
                acceptServicePage.callMethod("setData", 2);
                acceptServicePage.callMethod("allowClose", true);
                CommunityLayout.instance.openPage(acceptServicePage, true);
            }
        }
    }

    private void showPublishFailed() {
        // Returns quietly once the page has closed. Otherwise it shows a failure dialog whose
        // retry button calls startPublish again, which uploads everything again and reuses the
        // contentText snapshot.
        if (!canShowRetry) {
            return;
        }

        SharedTipsView newView = new SharedTipsView(getContext());
        newView.setIsSuccess(false);
        final Dialog dlg = new Dialog(getContext(), R.style.custom_alter_dialog);
        newView.setTitleText("发布失败");
        newView.setJump2AppClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                startPublish();
            }
        });
        newView.setStayClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        dlg.setContentView(newView);
        dlg.show();
    }


    /**
     * Returns true as soon as any match of CirclePatterns.TOPIC in content equals contentPart
     * exactly. It returns false when there are no matches or none of them is equal.
     */
    private boolean containsTopic(String content, String contentPart) {
        boolean flag = false;
        Matcher matcher = CirclePatterns.TOPIC.matcher(content);

        while (matcher.find()) {
            if (contentPart.equals(matcher.group())) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Builds a new non-cancelable dialog on every call. Its cancel button sets isCancelled, which
     * the upload callbacks check, and any dismissal stops the dialog's timer.
     */
    private void showPublishingDialog() {
        publishDialog = new PublishDialogView(getContext());
        publishingDialog = new Dialog(getContext(), R.style.custom_alter_dialog);
        publishingDialog.setCancelable(false);
        publishingDialog.setContentView(publishDialog);

        publishDialog.setOnCancelClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isPosting = false;
                isCancelled = true;
                publishingDialog.dismiss();
            }
        });

        publishingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                publishDialog.cancelTimer();
            }
        });
        publishingDialog.show();
    }

    private void startPublish() {
        // isCancelled is reset first, so a cancel from an earlier attempt does not stop this one.
        isCancelled = false;
        showPublishingDialog();
        // Videos get a longer timer value, 12 against 5, in the units PublishDialogView uses.
        publishDialog.setTimer(isVideo ? 12 : 5);
        final AliyunUploadManager.MultiUploadData uploadData = new AliyunUploadManager.MultiUploadData();
        uploadData.photos = new ArrayList<>();

        // Each upload entry is tagged by uploadState: 1 marks the image and 2 marks the video.
        // onSuccess reads the result back by this tag, so the two values must stay in step. Before
        // the upload, path holds the local file path.
        PageDataInfo.AliyunUploadPhotoResultInfo imageInfo = new PageDataInfo.AliyunUploadPhotoResultInfo();
        imageInfo.path = imagePath;
        imageInfo.uploadState = 1;
        uploadData.photos.add(imageInfo);
        if (isVideo) {
            PageDataInfo.AliyunUploadPhotoResultInfo videoInfo = new PageDataInfo.AliyunUploadPhotoResultInfo();
            videoInfo.path = videoPath;
            videoInfo.uploadState = 2;
            uploadData.photos.add(videoInfo);
        }
        new Thread(new Runnable() {
            public void run() {
                // Runs the batch upload off the UI thread. The listener methods write page fields
                // directly and send anything UI-related through uiHandler.
                AliyunUploadManager.uploadBatchConcurrent(uploadData, new AliyunUploadManager.MutliUploadListener() {
                    @Override
                    public void onProgress(long n, long n1) {
                        // A cancel is only acted on when progress or success is reported. At that
                        // point the upload data is marked cancelled and nothing is posted.
                        if (isCancelled)
                        {
                            isPosting = false;
                            uploadData.setCancelled(true);
                        }
                    }

                    @Override
                    public void onFailure() {
                        // Failure clears isPosting and posts the shared failure task, so onClose
                        // can still remove it if it has not run yet.
                        isPosting = false;
                        if (uiHandler != null) {
                            uiHandler.post(uploadFailedTask);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        if (isCancelled) {
                            isPosting = false;
                            uploadData.setCancelled(true);
                        } else {
                            // The uploaded url of each entry goes to the image or video URL
                            // by its tag. An entry with any other tag counts as a failed upload
                            // and stops the publish before anything is posted.
                            for (int i = 0; i < uploadData.photos.size(); i++) {
                                if (uploadData.photos.get(i).uploadState == 1) {
                                    uploadedImageUrl = uploadData.photos.get(i).url;
                                } else if (uploadData.photos.get(i).uploadState == 2) {

                                    uploadedVideoUrl = uploadData.photos.get(i).url;
                                } else {
                                    isPosting = false;
                                    uiHandler.post(uploadFailedTask);
                                    return;
                                }
                            }

                            // The array is copied from selectedTopics at success time, so topic
                            // edits made during the upload are included. With no topics, an empty
                            // array is sent.
                            String[] topicNames = new String[selectedTopics.size()];
                            if (selectedTopics != null && selectedTopics.size() > 0) {
                                for (int i = 0; i < selectedTopics.size(); i++) {
                                    topicNames[i] = selectedTopics.get(i);
                                }
                            }

                            // Videos post as type 2 with both URLs. Images post as type 1 with an
                            // empty video URL.
                            if (isVideo) {
                                new PostNewOpusTask(topicNames, contentText, uploadedVideoUrl, uploadedImageUrl, imageWidth, imageHeight, latitude, longitude, locationName, locationAddress, 2).execute();
                            } else {
                                new PostNewOpusTask(topicNames, contentText, "", uploadedImageUrl, imageWidth, imageHeight, latitude, longitude, locationName, locationAddress, 1).execute();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Kept as one shared instance so that onClose can pull any pending copy off uiHandler with
     * removeCallbacks. It closes the publishing dialog before opening the retry dialog.
     */
    Runnable uploadFailedTask = new Runnable() {

        @Override
        public void run() {
            DialogUtils.showTips(getContext(), "图片上传失败,请重新上传！", 0, 0);
            publishingDialog.dismiss();
            showPublishFailed();
        }
    };

    /**
     * Shown only after a successful publish-flow post when Community.appType is 5. The jump button
     * closes this page and shows the current page, and the stay button reports false through
     * outsideCallback.
     */
    private void showPublishSuccessDialog() {
        SharedTipsView newView = new SharedTipsView(getContext());
        final Dialog dlg = new Dialog(getContext(), R.style.custom_alter_dialog);
        dlg.setCancelable(false);
        newView.setJump2AppClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The jump path checks that the shared instance is non-null, whereas the stay path
                // below reads it without that check.
                if (CommunityLayout.instance != null) {
                    CommunityLayout.instance.introMode = false;
                    CommunityLayout.instance.closePage(PulishShowPage.this);
                    CommunityLayout.instance.showCurrentPage();
                }
                dlg.dismiss();
            }
        });

        newView.setStayClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommunityLayout.instance.outsideCallback != null) {
                    CommunityLayout.instance.outsideCallback.onArgs(new Object[]{false});
                }
                dlg.dismiss();
            }
        });
        dlg.setContentView(newView);
        dlg.show();
    }

    /**
     * Both callbacks are invoked from PostNewOpusTask.onPostExecute on the UI thread.
     */
    public void setOnPublishCompleted(OnPublishCompletedListener listener) {
        this.publishListener = listener;
    }

    /**
     * Opens a picker by numeric id and checks that the first chosen file exists and is not empty.
     * It then sends the file to a clip page, whose result becomes imagePath and the preview. The
     * size returned by the clip page is not stored.
     */
    private void pickPhoto() {
        final MPhotoPickerPage picker = (MPhotoPickerPage) PageLoader.createPage(1280021111, getContext());
        picker.setMode(0, true);
        picker.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {
            @Override
            public void onCancelClick(View btn) {

            }
        });
        picker.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {
            @Override
            public void onImagesChosen(String[] paths) {
                CommunityLayout.instance.closePage(picker);
                // Exceptions from the path checks or from opening the clip page are printed and
                // otherwise ignored.
                try {
                    if (paths == null || paths.length == 0) {
                        DialogUtils.showTips(getContext(), "选图异常", 0, 0);
                    }

                    String path = paths[0];
                    File file = new File(path);
                    if (!file.exists() || file.length() == 0) {
                        DialogUtils.showTips(getContext(), "无法加载此图", 0, 0);
                    } else {
                        final OpusImageClipPage clipPage = new OpusImageClipPage(getContext());
                        clipPage.callMethod("setData", path);
                        clipPage.setOnClipCompleteListener(new OpusImageClipPage.OnClipCompleteListener() {
                            @Override
                            public void onClipComplete(String path, int imageWidth, int imageHeight) {
                                imagePath = path;
                                selectedImageView.setVisibility(View.VISIBLE);
                                selectedImageView.setImageDrawable(Drawable.createFromPath(path));
                            }
                        });
                        CommunityLayout.instance.openPage(clipPage, true);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        CommunityLayout.instance.openPage(picker, true);
    }

    /**
     * Makes sure the cache directory exists and deletes any old temp file, so a file present
     * afterwards means a new capture. Request code 1 is the value onActivityResult_2 matches on.
     */
    private void takePhoto() {
        File dir = new File(Utils.getExternalStoragePath() + Constant.cacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(avatarTempPath);
        if (file.exists()) {
            file.delete();
        }
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("orientation", 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        ((Activity) getContext()).startActivityForResult(intent, 1);
    }

    /**
     * Always returns true. For request code 1 it sends a fresh capture to the clip page, and the
     * clip result replaces imagePath and the preview.
     */
    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        super.onActivityResult_2(requestCode, resultCode, data);
        getContext().getContentResolver();

        if (requestCode == 1) {
            //照相机
            File file = new File(avatarTempPath);
            // -1 is Activity.RESULT_OK. The file must also exist, because the camera writes to
            // avatarTempPath rather than returning data.
            if (resultCode == -1 && file.exists()) {
                try {

                    OpusImageClipPage clipPage = new OpusImageClipPage(getContext());
                    clipPage.callMethod("setData", avatarTempPath);
                    clipPage.setOnClipCompleteListener(new OpusImageClipPage.OnClipCompleteListener() {
                        @Override
                        public void onClipComplete(String path, int imageWidth, int imageHeight) {
                            imagePath = path;
                            selectedImageView.setVisibility(View.VISIBLE);
                            selectedImageView.setImageDrawable(Drawable.createFromPath(path));

                        }
                    });
                    CommunityLayout.instance.openPage(clipPage, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return true;
    }

    /**
     * Focus is restored before the base resume so that returning to the page puts the caret back
     * in the text box.
     */
    @Override
    public void onResume() {
        contentEdit.setFocusable(true);
        contentEdit.setFocusableInTouchMode(true);
        contentEdit.requestFocus();
        contentEdit.requestFocusFromTouch();
        super.onResume();
    }

    @Override
    public void onPause() {
        contentEdit.setFocusable(false);
        super.onPause();
    }

    /**
     * Always consumes the back press. A logged-in user gets a confirm dialog whose second button
     * gives up the post, either reporting false to outsideCallback in the publish flow or
     * switching to tab 1 and going back. A user who is not logged in is reported out immediately.
     */
    @Override
    public boolean onBack() {
        if (fadeAnimation != null) {
            fadeAnimation.cancel();
        }
        if (Configure.isLoggedIn()) {
            DialogUtils.showOptionalButtonDialog(getContext(), "", "真的要放弃发布秀吗?", "继续发布", null, "放弃发布", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fromPublishFlow) {
                        if (CommunityLayout.instance.outsideCallback != null) {
                            CommunityLayout.instance.outsideCallback.onArgs(new Object[]{false});
                        }
                    } else {
                        CommunityLayout.instance.openTab(1);
                        CommunityLayout.instance.goBack();
                    }
                }
            });
        } else {
            if (CommunityLayout.instance.outsideCallback != null) {
                CommunityLayout.instance.outsideCallback.onArgs(new Object[]{false});
            }
        }
        return true;
    }

    /**
     * Fetches recommended topics with an empty JSON request. The result replaces the shared list
     * in place, and a null result or null icon list leaves the list empty.
     */
    private class GetRecommenedTopicAsyncTask extends AsyncTask<Void,Void,PageDataInfo.RecommendTopic> {
        @Override
        protected PageDataInfo.RecommendTopic doInBackground(Void... params) {
            return doGetRecommendTopic();
        }

        @Override
        protected void onPostExecute(PageDataInfo.RecommendTopic recommendTopic) {
            onRecommendTopicsLoaded(recommendTopic);
        }

        protected PageDataInfo.RecommendTopic doGetRecommendTopic() {
            JSONObject jsonObject = new JSONObject();
            return ServiceUtils.getRecommendTopic(jsonObject);
        }

        protected void onRecommendTopicsLoaded(PageDataInfo.RecommendTopic recommendTopic) {
            if (recommendTopic == null || recommendTopic.topicIcons == null)
                return;

            recommendTopics.clear();
            recommendTopics.addAll(recommendTopic.topicIcons);
            topicAdapter.notifyDataChanged();
            super.onPostExecute(recommendTopic);

        }
    }

    /**
     * Stops the retry dialog from appearing and drops any queued upload-failure task before the
     * base close.
     */
    @Override
    public void onClose() {
        canShowRetry = false;
        if (uiHandler != null && uploadFailedTask != null) {
            uiHandler.removeCallbacks(uploadFailedTask);
        }
        super.onClose();
    }

    /**
     * onPublishCompleted reports a failed post, and onPublishCompletedWithId reports success,
     * passing result.serverTime as the id.
     */
    public interface OnPublishCompletedListener {
        public void onPublishCompleted();

        public void onPublishCompletedWithId(String workId);
    }

    /**
     * Carries a snapshot of the post fields. Two type values reach the request: the page's
     * publishType and this task's own publishType, where 1 is an image and 2 is a video.
     */
    class PostNewOpusTask extends AsyncTask<String, Void, PageDataInfo.ResultMessage> {
        private String[] topicNames;
        private String contentText;
        private String imageUrl;
        private int imageWidth;
        private int imageHeight;
        private String videoUrl;
        private String latitude, longitude, locationName, locationAddress;
        private int publishType = 1;

        public PostNewOpusTask(String[] topicNames, String contentText, String videoUrl, String imageUrl, int imageWidth,
                               int imageHeight, String latitude, String longitude, String locationName, String locationAddress, int publishType) {
            this.topicNames = topicNames;
            this.contentText = contentText;
            this.imageUrl = imageUrl;
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            this.latitude = latitude;
            this.longitude = longitude;
            this.locationName = locationName;
            this.locationAddress = locationAddress;
            this.videoUrl = videoUrl;
            this.publishType = publishType;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected PageDataInfo.ResultMessage doInBackground(String... params) {
            // Held true while the request runs, so the publish button stays blocked.
            isPosting = true;

            return ReqData.publishArticle(topicNames, contentText, videoUrl, imageUrl, imageWidth, imageHeight, PulishShowPage.this.publishType, latitude, longitude, locationName, locationAddress, publishType, shareExtraInfo);
        }

        /**
         * Always clears isPosting and closes the timer and dialog first. A null result or a
         * nonzero errorCode notifies the listener and opens the retry dialog. Success notifies the
         * listener with the id and, in the publish flow only, shows the success dialog when
         * appType is 5 or otherwise reports true through outsideCallback.
         */
        protected void onPostExecute(PageDataInfo.ResultMessage result) {
            isPosting = false;
            if (publishDialog != null) {
                publishDialog.cancelTimer();
            }
            if (publishingDialog != null) {
                publishingDialog.dismiss();
            }
            if (result == null) {
                if (publishListener != null) {
                    publishListener.onPublishCompleted();
                }
                showPublishFailed();
            } else if (result.errorCode != 0) {
                if (publishListener != null) {
                    publishListener.onPublishCompleted();
                }
                TongJi.trackEventById(R.integer.好朋友_发布照片页_下一步_发布失败);
                showPublishFailed();
            } else {
                if (publishListener != null) {
                    publishListener.onPublishCompletedWithId(result.serverTime);
                }

                TongJi.trackEventById(R.integer.好朋友_发布照片页_下一步_发布成功);

                CircleShenCeStat.trackEventRes(R.string.秀发布_发布页面_点击发布);

                if (fromPublishFlow) {
                    if (Community.appType == 5) {
                        showPublishSuccessDialog();
                    } else {
                        if (CommunityLayout.instance != null && CommunityLayout.instance.outsideCallback != null) {
                            CommunityLayout.instance.outsideCallback.onArgs(new Object[]{true});
                        }
                    }
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * Uploads one file with the two parameters it is given. On success, the etag becomes the image
     * URL and the chain continues with the video upload or with an image post that has no topics.
     * On failure, isPosting is cleared and result.fileName is shown as the tip text.
     */
    class UpLoadBitmapTask extends AsyncTask<String, Void, PageDataInfo.AliyunUploadPhotoResultInfo> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected PageDataInfo.AliyunUploadPhotoResultInfo doInBackground(String... params) {
            return ReqData.uploadPhotoToAliyun(params[0], params[1]);
        }

        protected void onPostExecute(PageDataInfo.AliyunUploadPhotoResultInfo result) {

            if (result == null) {
                isPosting = false;
                DialogUtils.showTips(getContext(), "上传失败,请检查网络", 0, 0);
            } else if (result.statusCode != 0) {
                isPosting = false;
                DialogUtils.showTips(getContext(), result.fileName, 0, 0);
            } else {
                uploadedImageUrl = result.etag;
                if (isVideo) {
                    new UpLoadVideoTask().execute();
                } else {
                    new PostNewOpusTask(null, contentText, "", uploadedImageUrl, imageWidth, imageHeight, latitude, longitude, locationName, locationAddress, 1).execute();
                }
                super.onPostExecute(result);
            }
        }
    }

    /**
     * Uploads videoPath under the current user id. On success, the etag becomes the video URL and
     * a type 2 post is made with both URLs and no topics. Failures clear isPosting and show a tip.
     */
    class UpLoadVideoTask extends AsyncTask<String, Void, PageDataInfo.AliyunUploadPhotoResultInfo>{

        @Override
        protected PageDataInfo.AliyunUploadPhotoResultInfo doInBackground(String... params) {
            return ReqData.uploadPhotoToAliyun(Configure.getUid(), videoPath);
        }

        @Override
        protected void onPostExecute(PageDataInfo.AliyunUploadPhotoResultInfo result) {

            if (result == null) {
                isPosting = false;
                DialogUtils.showTips(getContext(), "上传失败,请检查网络", 0, 0);
            } else if (result.statusCode != 0) {
                isPosting = false;
                DialogUtils.showTips(getContext(), result.fileName, 0, 0);
            } else {
                uploadedVideoUrl = result.etag;
                new PostNewOpusTask(null, contentText, uploadedVideoUrl, uploadedImageUrl, imageWidth, imageHeight, latitude, longitude, locationName, locationAddress, 2).execute();
                super.onPostExecute(result);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
