/*
 * Builds a publish screen entirely in code: a title bar with back and publish buttons, a scrolling
 * column with the media preview, text editor, activity label, chosen topics, location chip and
 * recommended topic tags, and a bottom toolbar. Callers fill it through the setData overloads
 * (pictures), setData1 (one video) and the activity setters, and each of those expects the
 * constructor to have built the views already. The selected topics live in one list that the
 * recommended-tag adapter, the topic container and the add-topic page all read and update.
 * Location fields are filled by a callback from a separate location page. Publishing validates the
 * input, builds a PostOpusInfo with an upload list, hands it to PostOpusManagerV2, dispatches an
 * event chosen from the static isPageIn, and closes the page.
 */
package com.velrivex.common.friendpage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.aliyun.AliyunUploadManager;
import com.velrivex.common.circle.CirclePageModel;
import com.velrivex.common.friendbytag.AutoPlayActivity;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.friendbytag.PageCloseListener;
import com.velrivex.common.friendbytag.VideoPlayInfo;
import com.velrivex.common.gaode.GetAddressInfoListener;
import com.velrivex.common.linktextview.TopicEntity;
import com.velrivex.common.linktextview1.CirclePatterns;
import com.velrivex.common.mypage.OnCompleteListener;
import com.velrivex.common.permission.PermissionUtil;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.share.ShareData;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.BottomDialogPage;
import com.velrivex.ctrls.ContinueView;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.ctrls.TopicContainerRecyclerView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.Constant;
import com.garnefen.circle.TongJi;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;

import org.json.JSONObject;

/**
 * A BasePage with no layout file: every constructor calls init, so all views and listeners exist
 * before a caller reaches any setter.
 */
public class PulishShowPageV2 extends BasePage{

    /**
     * Static, so it is shared by every instance. The publish click reads it to pick which event to
     * dispatch, then sets it back to FRIENDPAGE_IN, so each caller that needs another branch must
     * set it before every publish.
     */
    public static int isPageIn = 2;
    /**
     * Values for isPageIn. Only MEETPAGE_IN, CHAT_PAGE_IN, MY_PAGE_IN and ACTIVITYPAGE_IN change
     * the publish branch; every other value takes the default POST_OPUS path.
     */
    public static final int USERPAGE_IN = 1;
    public static final int FRIENDPAGE_IN = 2;
    public static final int OPUSTOPIC_IN = 3;
    public static final int MEETPAGE_IN = 4;
    public static final int ACTIVITYPAGE_IN = 5;
    public static final int MY_PAGE_IN = 6;
    public static final int CHAT_PAGE_IN = 7;
    public static final int TYPE_PUBLISH_ACTIVITY = 2;
    public static final int TYPE_PUBLISH_OPUS = 1;
    /**
     * The numeric values of LayoutParams MATCH_PARENT (-1) and WRAP_CONTENT (-2). When passed as
     * the second argument of addRule, -1 is also RelativeLayout.TRUE.
     */
    public static final int MP = -1;
    public static final int WC = -2;

    private ContinueView publishButton;
    OnCompleteListener completeListener;
    PageCloseListener closeListener;
    private LinearLayout contentContainer;
    private RelativeLayout dividerLayout;
    private TextView dividerView;
    private MyGridView gridView;
    private List<PageDataInfo.InterestTagInfo> interestTags = new ArrayList<>();
    private String contentText;
    private EditText contentEdit;
    private ImageView addTopicGuide;
    private ImageView shareImage;
    private TextView titleText;
    private ImageView backButton;
    /**
     * Media to publish, in display order. Entry 0 supplies the cover and, in video mode, the video
     * path. Type 1 entries are drawn as pictures, type 2 entries are dropped before upload, and
     * setData1 adds type 3.
     */
    private List<PageDataInfo.EditImageInfo> imageInfos = new ArrayList<>();
    /**
     * Set once publishing starts. The page then closes, so a second tap on the publish button
     * returns early instead of posting twice.
     */
    private boolean submitting;
    private LinearLayout rootLayout;
    private RelativeLayout titleBar;
    private LinearLayout extraLayout;

    /**
     * Set only by setData1; it switches publishing to postType 2 and a two-file upload of cover
     * plus video.
     */
    private boolean videoMode;
    private String defaultTopic;
    private RelativeLayout toolbar;
    private ImageView locationButton;


    private RelativeLayout locationLayout;
    private ImageView locationIcon;
    private ImageView locationDeleteIcon;
    private TextView locationText;
    /**
     * The single list of chosen topic names. It is handed to the adapter, the topic container and
     * the add-topic page, so each change is followed by setSelectedTags and notifyDataChanged to
     * keep the tag highlights in step.
     */
    private List<String> selectedTopics = new ArrayList<>();
    private TextView recommendTopicLabel;
    private TagFlowLayout tagLayout;

    private TopicAdapter topicAdapter;
    /**
     * Filled in place by GetRecommenedTopicAsyncTask, which then notifies the adapter that was
     * built over this list.
     */
    private List<String> recommendTopics;
    private ImageView topicButton;

    private LinearLayout activityLayout;     //活动话题
    private ImageView activityIcon;
    private TextView activityText;
    PageDataInfo.ActivityInfo activityInfo;


    /**
     * True once the location page has returned a place. It decides whether coordinates go into the
     * post and whether the location page is pre-filled on reopening.
     */
    private boolean locationSet;
    /**
     * Coordinates are kept as strings because they go straight into string fields of PostOpusInfo.
     * Double.valueOf turns them back into numbers only while locationSet is true, so the empty
     * strings written by the delete handler are never parsed.
     */
    private String longitude;
    private String latitude;
    private String locationName;
    private String locationAddress;



    //最近插入的话题
    private String lastTopicText;

    //活动
    private String activityId;
    /**
     * activityId and activityName are copied into postOpusInfo.activityInfo; both stay null when
     * no activity was set.
     */
    private String activityName;

    /**
     * Built with a fixed message and not cancellable by the back key.
     */
    private ProgressDialog progressDialog;
    //点击软键盘消失或者弹起
    private ImageView keyboardToggle;
    /**
     * Records only which icon keyboardToggle shows. It is changed by onSizeChanged, focus, clicks
     * and the location callback, and the toggle click uses it to decide between hiding and showing
     * the keyboard.
     */
    private boolean keyboardShown;
    private ScrollView scrollView;
    private ImageView unusedImage;
    private LinearLayout imageContainer;
    private ArrayList<RoundedImageView> roundedImages;
    /**
     * When true, onBack asks for confirmation before closing. It is set only through setIsNoClip
     * and cleared when the user confirms leaving.
     */
    private boolean hasUnsavedContent;                 //返回时是否弹出放弃发布确认框
    private TopicContainerRecyclerView topicContainer;
    /**
     * Compared with the number of '#' characters in the text, not with a count of topics.
     */
    private static final int MAX_TOPICS = 30;
    private ShareData.ShareExtraInfo shareExtraInfo;


    /**
     * Topics inserted by setTopic, as their full "#name#" text. The click and delete-key handlers
     * search the editor text for these in list order.
     */
    private List<TopicEntity> topicEntities = new ArrayList<>();   //话题集合类
    /**
     * Handed to closeListener in onClose. It is set true just before the publish path closes the
     * page and false at the start of onBack.
     */
    Boolean published = false;
    /**
     * Camera output file. openCamera deletes it before each capture, so onActivityResult_2 can
     * treat its existence as proof that the camera wrote a new picture.
     */
    private String avatarTempPath = Utils.getExternalStoragePath() + Constant.PATH_TEMP + "/avatartemp.img";
    private String pendingPath = null;
    private String tempPath = null;
    private String pendingText;
    /**
     * sourceId and sourceType stay 0 in this code; they are copied into extraFlags and extraCount
     * of the post and into getOpusInfo.
     */
    private int sourceId = 0;
    private int sourceType = 0;

    /**
     * Each of the three constructors runs the matching super constructor and then init.
     */
    public PulishShowPageV2(Context context) {
        super(context);
        init(context);
    }

    public PulishShowPageV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PulishShowPageV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);

    }

    /**
     * Adds nothing to the base behaviour.
     */
    @Override
    public void setParams(HashMap<String, String> params) {
        super.setParams(params);
    }

    public void setData(HashMap<String, Object> data) {
        if(data == null || !data.containsKey("type")){
        }
    }

    /**
     * Sets up a single video post. filterName becomes the video path and path the cover image, and
     * the cover's size rectangle is measured from path. The method returns with no change if
     * either string is empty. showVideo and the publish path both read entry 0, so this expects
     * imageInfos to be empty beforehand.
     */
    public void setData1(String filterName,String path,String topic){
        if(TextUtils.isEmpty(filterName) || TextUtils.isEmpty(path)){
            return;
        }
        PageDataInfo.ImageRect rect = BitmapUtil.getImageRect(path);
        PageDataInfo.EditImageInfo editImageInfo = new PageDataInfo.EditImageInfo();
        // Type 3 is not drawn by showImages and is not removed by the publish filter.
        editImageInfo.type = 3;
        editImageInfo.imagePath = path;
        editImageInfo.videoPath = filterName;
        editImageInfo.imageRect = rect;
        videoMode = true;
        imageInfos.add(editImageInfo);
        showVideo();
        // The topic is pre-selected both in the shared list and in the topic container.
        if(!TextUtils.isEmpty(topic)){
            selectedTopics.add(topic);
            topicContainer.setDefaultTopic(topic);
        }
    }

    /**
     * Appends every non-null entry whose type is not 2, then rebuilds the grid from the whole
     * list. A null or empty argument changes nothing and builds no grid.
     */
    public void setData(List<PageDataInfo.EditImageInfo> editImages) {
        if(editImages != null && editImages.size() > 0) {
            for (PageDataInfo.EditImageInfo editImageInfo : editImages) {
                if(editImageInfo != null && editImageInfo.type != 2){
                    imageInfos.add(editImageInfo);   //裁剪过来的图片
                }
            }
            showImages();
        }
    }

    /**
     * Applies pictures and an activity in one call. actInfo is dereferenced and so must not be
     * null. Unlike setActivityInfo, it does not keep the ActivityInfo object. It hides the topic
     * button, the recommended label and the tag layout, so no topics can be chosen while an
     * activity is attached.
     */
    public void setData2(PageDataInfo.ActivityInfo actInfo, List<PageDataInfo.EditImageInfo> editImages){
        setData(editImages);
        activityId = actInfo.activityId;
        activityName = actInfo.activityName;
        activityLayout.setVisibility(VISIBLE);
        activityText.setText(actInfo.activityName);
        topicButton.setVisibility(View.GONE);
        recommendTopicLabel.setVisibility(View.GONE);
        tagLayout.setVisibility(View.GONE);
    }

    /**
     * Stores the topic as defaultTopic, which is later passed to the add-topic page. With a topic,
     * the container is shown and the label padding grows from 26dp to 90dp to leave room for it
     * above the recommended tags. The pictures are then applied through setData.
     */
    public void setData(String topic, List<PageDataInfo.EditImageInfo> editImages) {
        defaultTopic = topic;
        if(!TextUtils.isEmpty(topic)){   //TextUtils.isEmpty(p) == true 当 p==null||p==""
            topicContainer.setVisibility(VISIBLE);      //显示"#话题 X“，TopicContainerRecyclerView显示
            selectedTopics.add(topic);                  //将+话题内容传入到选中标签select中去
            topicContainer.setDefaultTopic(topic);
            recommendTopicLabel.setPadding(0, Utils.scaleDp(90),0,0);
        }else{
            topicContainer.setVisibility(GONE);
            recommendTopicLabel.setPadding(0, Utils.scaleDp(26),0,0);
        }
        setData(editImages);
    }

    /**
     * Appends "#topicText#" at the end of the editor and colours it. It also records the topic
     * with a random id from 0 to 99 and marks it as lastTopicText, which the click and delete-key
     * handlers compare against.
     */
    private void setTopic(String topicText) {
        int start;
        String topic1;
        Random random = new Random();
        int randomId = random.nextInt(100);
        topic1 = "#" + topicText + "#";
        lastTopicText = topic1;
        start = contentEdit.getText().length();
        contentEdit.append(topic1);                                              //把新生成话题追加到末尾
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps characters typed at either edge uncoloured. Example: text
        // "hi" (length 2) plus topic "cat" gives "#cat#", which is coloured over [2, 7).
        contentEdit.getEditableText().setSpan(new ForegroundColorSpan(0xff96a8d0), start, start + (topic1.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  //改变话题文字的颜色
        contentEdit.setSelection(contentEdit.getText().toString().length());
        topicEntities.add(new TopicEntity(topic1,randomId));  //将话题集合topic1添加到话题列表中
        contentEdit.setFocusable(true);
    }


    /**
     * A null argument is ignored. Otherwise it keeps the object, copies its id and name for
     * publishing, shows the activity row and hides every topic-picking control.
     */
    public void setActivityInfo(PageDataInfo.ActivityInfo curActivityInfo){
        if(curActivityInfo != null){
            activityInfo = curActivityInfo;
            activityId = activityInfo.activityId;
            activityName = activityInfo.activityName;
            activityLayout.setVisibility(VISIBLE);
            activityText.setText(activityInfo.activityName);
            topicButton.setVisibility(View.GONE);       //添加话题的ImageView隐藏
            recommendTopicLabel.setVisibility(View.GONE);   //推荐话题标签隐藏
            tagLayout.setVisibility(View.GONE);             //流式布局隐藏
        }
    }

    public void setExtraInfo(ShareData.ShareExtraInfo info){
        this.shareExtraInfo = info;
    }

    /**
     * Changes the back icon and decides whether pressing back shows the give-up confirmation.
     */
    public void setIsNoClip(boolean isnoclip){
        backButton.setImageResource(R.drawable.pick_photo_back_btn);
        this.hasUnsavedContent = isnoclip;
    }

    //==========初始化
    private void init(Context context) {
        // Order matters: initView must create the views before initData attaches the adapter and
        // before initListener wires the listeners, and showTopicGuide needs addTopicGuide to
        // exist.
        TongJi.trackEventById(R.integer.发布兴趣秀页);//统计进入发布页
        initView(context);
        initData(context);
        initListener(context);
        showTopicGuide();
    }

    //==========初始化视图
    private void initView(Context context) {
        // The page holds a vertical rootLayout made of the title bar, a weighted scroll view and
        // an 88dp toolbar. The topic guide image is added to the page after it so that it draws on
        // top.
        setBackgroundColor(context.getResources().getColor(R.color.white));
        LayoutInflater inflate = LayoutInflater.from(context);
        // 初始化进度框
        progressDialog = new ProgressDialog(context);
        progressDialog.setIcon(R.drawable.progressbar_anim_dark);
        progressDialog.setCancelable(false);                        //返回键取消操作设置为无效
        progressDialog.setMessage("请稍后.....");                           //waitDialog显示的文字

        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(MP, MP); //定义一个新的布局，宽matchparent，高matchparent
        rootLayout = new LinearLayout(context);//新建线性布局
        rootLayout.setOrientation(LinearLayout.VERTICAL);  //设置布局方向为垂直方向
        rootLayout.setLayoutParams(lp1);                   //将lp1定义到rootLayout中
        // The title bar height comes from a dimension resource; the other sizes are passed through
        // Utils.scaleDp.
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(MP,(int)context.getResources().getDimension(R.dimen.custom_titlebar_height));  //重新调整宽高
        titleBar = new RelativeLayout(context);                    //重新定义新相对布局
        titleBar.setBackgroundResource(R.drawable.framework_top_bar_bg);  //设置底图
        titleBar.setLayoutParams(lp2);                             //定义布局
        titleText = new TextView(context);                         //新建Textview标题(发布秀)
        titleText.setText("发布秀");
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextColor(0xff666666);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
        RelativeLayout.LayoutParams titleTextLp = new RelativeLayout.LayoutParams(WC,WC);  //改变文字参数
        titleTextLp.addRule(RelativeLayout.CENTER_IN_PARENT);               //在Relativelayout中居中
        titleBar.addView(titleText, titleTextLp);                           //titleBar控件包含titleText，并且titleText布局参数被改变了

        backButton = new ImageView(context);                        //创建返回键
        RelativeLayout.LayoutParams btnLp = new RelativeLayout.LayoutParams(WC,WC); //定义一个新的控件布局
        btnLp.addRule(RelativeLayout.CENTER_VERTICAL);
        btnLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backButton.setImageResource(R.drawable.framework_back_btn);
        Utils.applyThemeFilter(context, backButton);
        titleBar.addView(backButton, btnLp);

        publishButton = new ContinueView(context);
        RelativeLayout.LayoutParams btnLp2 = new RelativeLayout.LayoutParams(WC,WC);
        btnLp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnLp2.addRule(RelativeLayout.CENTER_VERTICAL);
        btnLp2.rightMargin = Utils.scaleDp(24);
        publishButton.setTextStyle(0xFFFFFFFF,14);
        publishButton.setText("发布");
        publishButton.setImage(R.drawable.publish_continue_btn);
        publishButton.setOnTouchListener(Utils.getAlphaTouchListener());
        CommunityLayout.skinPackageManager.applyDrawable(publishButton.getImageView(), R.drawable.publish_continue_btn);
        titleBar.addView(publishButton, btnLp2);
        rootLayout.addView(titleBar);
        // With a theme colour enabled, the bar, title text and back icon are recoloured, replacing
        // the drawable background set above.
        if (Utils.isThemeColorEnabled()) {       //设置标题栏背景与文字颜色
            titleBar.setBackgroundColor(Utils.getThemeColor());
            titleText.setTextColor(Utils.getThemeTitleColor());
            Utils.applyColorFilterF(getContext(), backButton);
        }

        //=======内容行布局
        scrollView = new ScrollView(context){
            // Uses height changes as a sign of the soft keyboard. When the keyboard opens, the
            // weighted scroll view loses height; when it closes, the view gets it back. Only the
            // toggle icon and its flag are updated here, and an opening also dispatches
            // BACK_TO_FRONT.
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);

                if (h > oldh){
                    Log.i("onSizeChanged", "收起键盘");
                    hideKeyboard();
                } else if (h < oldh){
                    Log.i("onSizeChanged", "展开键盘");
                    showKeyboard();
                    Event.dispatch(EventId.BACK_TO_FRONT);
                }
            }
        };
        // The scroll view may hold only one child, so all scrollable content goes into this
        // vertical container.
        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams lp5 = new FrameLayout.LayoutParams(MP,WC);
        contentContainer.setLayoutParams(lp5);
        scrollView.addView(contentContainer);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MP,WC); //定义一个线性布局，高为自适应
        // A weight of 1 lets the scroll view take whatever height the fixed title bar and toolbar
        // leave.
        lp.weight = 1;
        rootLayout.addView(scrollView,lp);

        //==========images布局
        imageContainer = new LinearLayout(context);
        // Its top padding of 30dp keeps the media preview below the title bar edge.
        imageContainer.setBackgroundColor(0xffffffff);
        imageContainer.setOrientation(LinearLayout.VERTICAL);
        imageContainer.setPadding(0,Utils.scaleDp(30),0,0);
        // The same params object is reused for the editor, so both get the same 28dp side margins.
        LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(MP,WC);
        lp6.setMargins(Utils.scaleDp(28),0,Utils.scaleDp(28),0);
        contentContainer.addView(imageContainer,lp6);

        //==========edittext布局
        contentEdit = (EditText)inflate.inflate(R.layout.custom_edittext,null);
        // Text starts at the top of the field instead of its vertical centre.
        contentEdit.setGravity(Gravity.TOP);
        contentEdit.setLineSpacing(Utils.scaleDp(8),1);//同EditText类似，可以通过android:lineSpacingExtra和android:lineSpacingMultiplier分别设置柔性空间和间距倍数
        contentEdit.setPadding(0,Utils.scaleDp(23),0,Utils.scaleDp(24));
        contentEdit.setHint("分享这个世界的美好");
        contentEdit.setBackgroundColor(0xffffffff);
        contentEdit.setTextColor(Color.parseColor("#333333"));
        contentEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        // Text longer than this height scrolls inside the editor. That is why its touch listener
        // stops the outer ScrollView from taking the gesture.
        contentEdit.setMaxHeight(Utils.scaleDp(200)); //最大高度
        contentContainer.addView(contentEdit,lp6);
        Utils.tintCursor(contentEdit);

        dividerLayout = new RelativeLayout(context);
        // A divider one pixel high between the editor and the controls below it.
        LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(MP,1);
        lineParam.setMargins(Utils.scaleDp(28),0,Utils.scaleDp(28),0);
        dividerLayout.setBackgroundColor(0xffebebeb);
        contentContainer.addView(dividerLayout,lineParam);
        dividerView = new TextView(context);
        RelativeLayout.LayoutParams lineLp = new RelativeLayout.LayoutParams(MP,1);
        dividerView.setBackgroundColor(0xffe6e6e6);
        dividerLayout.addView(dividerView,lineLp);

        //==========活动标签布局
        activityLayout = new LinearLayout(context);
        // The activity row stays hidden until setActivityInfo or setData2 fills it.
        activityLayout.setOrientation(LinearLayout.HORIZONTAL);   //水平布局方式
        LinearLayout.LayoutParams lp8 = new LinearLayout.LayoutParams(WC,WC);
        lp8.setMargins(Utils.scaleDp(28),Utils.scaleDp(28),Utils.scaleDp(28),Utils.scaleDp(28));
        activityLayout.setGravity(Gravity.CENTER_VERTICAL);      //竖直居中
        activityLayout.setVisibility(GONE);
        contentContainer.addView(activityLayout,lp8);
        //布局中的参数=======================活动话题图标与文字
        activityIcon = new ImageView(context);
        LinearLayout.LayoutParams lp11 = new LinearLayout.LayoutParams(WC,WC);
        lp11.rightMargin = Utils.scaleDp(8);//图片靠文字的间距
        activityIcon.setImageResource(R.drawable.opus_active_icon);  //设置图片
        activityLayout.addView(activityIcon,lp11);                   //添加带参数图片

        activityText = new TextView(context);
        LinearLayout.LayoutParams lp12 = new LinearLayout.LayoutParams(WC,WC);
        activityText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);          //字体
        activityText.setTextColor(0xffa3a2a2);      //颜色
        activityLayout.addView(activityText,lp12);  //将布局文件添加到线性布局，再显示出来

        //`````````````````````````````动态添加TextView描述
        topicContainer = new TopicContainerRecyclerView(context);
        // Hidden until at least one topic is chosen. The tag click, add-topic and delete handlers
        // toggle it together with the label padding.
        topicContainer.setVisibility(GONE);
        LinearLayout.LayoutParams lp7 = new LinearLayout.LayoutParams(WC,WC);
        lp7.setMargins(0,Utils.scaleDp(30),0,0);
        contentContainer.addView(topicContainer,lp7);

        //===========地理位置根布局
        locationLayout = new RelativeLayout(context);
        // Hidden until the location callback provides an address.
        locationLayout.setGravity(Gravity.CENTER_VERTICAL);
        locationLayout.setVisibility(GONE);      //当locationdelete被点击之后，locationLayout隐藏
        LinearLayout.LayoutParams lp9 = new LinearLayout.LayoutParams(MP,WC);
        lp9.topMargin = Utils.scaleDp(28);       //控件顶部边界的额外间距
        lp9.leftMargin = Utils.scaleDp(28);     //控件左侧边缘的额外间距
        contentContainer.addView(locationLayout,lp9);

        locationIcon = new ImageView(context);
        // Ids are set because the RIGHT_OF rules below refer to these views by id.
        locationIcon.setId(R.id.location_pulish);
        locationIcon.setImageResource(R.drawable.pulish_location_icon);
        RelativeLayout.LayoutParams lp13 = new RelativeLayout.LayoutParams(WC,WC);
        lp13.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        locationLayout.addView(locationIcon,lp13);

        //地理位置文字的底图
        RelativeLayout locationBg = new RelativeLayout(context);
        locationBg.setBackgroundResource(R.drawable.pulish_location_bg);
        RelativeLayout.LayoutParams lp15 = new RelativeLayout.LayoutParams(WC,WC);
        lp15.addRule(RelativeLayout.RIGHT_OF,locationIcon.getId());
        lp15.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        locationLayout.addView(locationBg,lp15);

        //底图中文字
        locationText = new TextView(context);
        locationText.setId(R.id.location_text_pulish);
        RelativeLayout.LayoutParams lp14 = new RelativeLayout.LayoutParams(WC,WC);
        lp14.leftMargin = Utils.scaleDp(16);
        lp14.rightMargin = Utils.scaleDp(5);
        lp14.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        locationText.setSingleLine();   //控件中的内容单行显示
        locationText.setEllipsize(TextUtils.TruncateAt.END);
        locationText.setTextColor(0xff737373);
        locationText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,11);
        // Long place names are cut to one line of about 14 ems, with an ellipsis at the end.
        locationText.setMaxEms(14);
        locationBg.addView(locationText,lp14);

        locationDeleteIcon = new ImageView(context);
        locationDeleteIcon.setImageResource(R.drawable.circle_delete_member_selector);
        RelativeLayout.LayoutParams lp16 = new RelativeLayout.LayoutParams(WC,WC);
        // The delete icon sits right after the text inside the same rounded background.
        lp16.addRule(RelativeLayout.RIGHT_OF,locationText.getId());
        lp16.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE); //垂直居中显示
        locationBg.addView(locationDeleteIcon,lp16);

        //===========推荐话题标签根布局
        recommendTopicLabel = new TextView(context);
        recommendTopicLabel.setText(R.string.recommend_topic);
        // Starts at 26dp of top padding. The handlers switch it to 90dp while topics or a location
        // are shown and back to 26dp only when both are gone.
        recommendTopicLabel.setPadding(0,Utils.scaleDp(26),0,0);
        recommendTopicLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
        recommendTopicLabel.setTextColor(0xff808080);
        LinearLayout.LayoutParams lp10 = new LinearLayout.LayoutParams(WC,WC);
        lp10.leftMargin = Utils.scaleDp(28);
        contentContainer.addView(recommendTopicLabel,lp10);

        //大的布局是线性布局，小布局为流式布局，流式布局中设置
        tagLayout = new TagFlowLayout(context);
        // -1 lifts the layout's own selection cap. The six-topic limit is enforced in the tag
        // click handler instead.
        tagLayout.setMaxSelectCount(-1);
        LinearLayout.LayoutParams lp17 = new LinearLayout.LayoutParams(WC,WC);
        lp17.leftMargin = Utils.scaleDp(28);
        lp17.topMargin = Utils.scaleDp(26);
        contentContainer.addView(tagLayout,lp17);

        //=======底部工具栏布局
        toolbar = new RelativeLayout(context);
        toolbar.setBackgroundColor(0xfffafafa);
        toolbar.setGravity(Gravity.CENTER_VERTICAL);
        // The toolbar has a fixed height. The guide image uses the same 88dp bottom margin so that
        // it sits just above the toolbar.
        LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(MP,Utils.scaleDp(88));
        rootLayout.addView(toolbar,lp4);

        keyboardToggle = new ImageView(context);
        RelativeLayout.LayoutParams lp18 = new RelativeLayout.LayoutParams(WC,WC);
        // MP here is used as RelativeLayout.TRUE, which is also -1.
        lp18.addRule(RelativeLayout.ALIGN_PARENT_LEFT, MP);
        lp18.addRule(RelativeLayout.CENTER_VERTICAL, MP);
        lp18.leftMargin = Utils.scaleDp(24);
        keyboardToggle.setImageResource(R.drawable.fulltext_input_up);
        toolbar.addView(keyboardToggle,lp18);

        //定位按钮直接添加到工具栏
        locationButton = new ImageView(context);
        // The id is required because topicButton is placed START_OF this view.
        locationButton.setId(R.id.add_topic_location);
        locationButton.setImageResource(R.drawable.addtopic_location_selector);
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(WC,WC);
        lp3.addRule(RelativeLayout.CENTER_VERTICAL, MP);
        lp3.rightMargin = Utils.scaleDp(15);
        lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, MP);
        toolbar.addView(locationButton, lp3);

        topicButton = new ImageView(context);
        topicButton.setImageResource(R.drawable.fulltext_topic_selector);
        // The earlier title-bar params variable is reused. rightMargin is assigned twice, and the
        // final 27dp is the value that applies.
        lp2 = new RelativeLayout.LayoutParams(WC,WC);
        lp2.rightMargin = Utils.scaleDp(24);
        lp2.addRule(RelativeLayout.START_OF, locationButton.getId()); //位于定位按钮的左边
        lp2.addRule(RelativeLayout.CENTER_VERTICAL, MP);
        lp2.rightMargin = Utils.scaleDp(27);
        toolbar.addView(topicButton, lp2);

        addView(rootLayout);

        // Added after rootLayout, so it draws above the toolbar.
        addTopicGuide = new ImageView(context);
        addTopicGuide.setVisibility(GONE);
        addTopicGuide.setImageResource(R.drawable.pulish_addtopic_guide);
        RelativeLayout.LayoutParams lp19 = new RelativeLayout.LayoutParams(WC,WC);
        lp19.rightMargin = Utils.scaleDp(12);
        lp19.bottomMargin = Utils.scaleDp(88);
        lp19.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,MP);
        lp19.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, MP);
        addView(addTopicGuide,lp19);


    }

    /**
     * The task is started before topicAdapter is assigned. This works because onPostExecute runs
     * later on the main thread, after this method has returned.
     */
    private void initData(Context context) {
        recommendTopics = new ArrayList<>();
        new GetRecommenedTopicAsyncTask().execute();
        topicAdapter = new TopicAdapter(context, recommendTopics, false);
        tagLayout.setAdapter(topicAdapter);
        // Passing the shared selection means tags that are already chosen show as selected.
        topicAdapter.setSelectedTags(selectedTopics);

    }

    /**
     * Shown with a bounce until the user taps it; the click handler then saves a help flag, so the
     * guide never returns once tapped.
     */
    private void showTopicGuide() {    //#话题提示框弹窗
        if(Configure.isHelpNeeded("pulish_addtopic_guide")){
            addTopicGuide.setVisibility(VISIBLE);
            CirclePageModel.startBounceAnimation(addTopicGuide);
        }
    }

    //===========视频封面布局
    private void showVideo() {
        // Shows a 216dp square cover with a play icon. Tapping it opens AutoPlayActivity with the
        // video path, and both of its reads use entry 0 of imageInfos.
        RelativeLayout videoLayout = new RelativeLayout(getContext());
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(Utils.scaleDp(216),Utils.scaleDp(216));
        lp1.rightMargin = Utils.scaleDp(12);
        imageContainer.addView(videoLayout,lp1);

        final ImageView cover = new ImageView(getContext());
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(Utils.scaleDp(216),Utils.scaleDp(216));
        videoLayout.addView(cover,lp2);
        // The cover bitmap is decoded at the display size, not at full resolution.
        cover.setImageBitmap(BitmapUtil.decodeScaledBitmap(imageInfos.get(0).imagePath, Utils.scaleDp(216)));
        cover.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TongJi.trackEventById(R.integer.秀发布_发布页_点击查看图片);
                CircleShenCeStat.trackEventRes(R.string.秀发布_发布页面_点击查看视频);
                VideoPlayInfo videoInfo = new VideoPlayInfo();
                videoInfo.Path = imageInfos.get(0).videoPath;
                videoInfo.VoiceVisable = false;
                Intent intent = new Intent(CommunityLayout.appContext, AutoPlayActivity.class);
                Bundle b = new Bundle();
                // AutoPlayActivity reads the VideoPlayInfo from the extras under the "VIDEOINFO"
                // key.
                b.putSerializable("VIDEOINFO",videoInfo);
                intent.putExtras(b);
                CommunityLayout.appContext.startActivity(intent);
                ((Activity)CommunityLayout.appContext).overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
            }
        });
        ImageView btnPlay = new ImageView(getContext());
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(WC,WC);
        lp3.addRule(RelativeLayout.CENTER_IN_PARENT);
        btnPlay.setImageResource(R.drawable.video_play_icon_selector);
        videoLayout.addView(btnPlay,lp3);

    }

    //图片选择之后展示集合
    private void showImages() {
        // Builds a grid of 216dp squares, three per row and filled in order. Indices 0-2 go into
        // row 1, 3-5 into row 2, and all the rest into row 3; for example, 7 items give rows of 3,
        // 3 and 1. Each row is created only when its first item arrives, and rows 2 and 3 get an
        // 8dp top gap.
        LinearLayout.LayoutParams lp;
        int perHegith = Utils.scaleDp(216); //每项图片正方形大小(216)
        int space = 8; //九宫格每行图片之间的空隙
        int size = imageInfos.size();    //获得图片选中的数量
        LinearLayout rowLayout1 = null;
        LinearLayout rowLayout2 = null;
        LinearLayout rowLayout3 = null;
        // The array lines up with imageInfos by index, so index i passed to the browser points at
        // the right picture. Entries that are not type 1 stay null.
        String[] picUrls = new String[size];
        for(int i = 0;i < size;i++){
            if(imageInfos.get(i).type == 1){
                picUrls[i] = imageInfos.get(i).imagePath;
            }
        }
        for(int i = 0;i < size;i++){
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            lp = new LinearLayout.LayoutParams(perHegith, perHegith);
            lp.rightMargin = Utils.scaleDp(space);
            if(i<3){
                if (rowLayout1 == null) {
                    rowLayout1 = new LinearLayout(getContext());
                    rowLayout1.setOrientation(LinearLayout.HORIZONTAL);
                    imageContainer.addView(rowLayout1);
                }
                rowLayout1.addView(imageView,lp);
            }else if(i >= 3 && i<6){
                if (rowLayout2 == null) {
                    rowLayout2 = new LinearLayout(getContext());
                    rowLayout2.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams temp = new LinearLayout.LayoutParams(MP,WC);
                    temp.topMargin = Utils.scaleDp(8);
                    imageContainer.addView(rowLayout2,temp);
                }
                rowLayout2.addView(imageView,lp);
            }else{
                if (rowLayout3 == null) {
                    rowLayout3 = new LinearLayout(getContext());
                    rowLayout3.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams temp = new LinearLayout.LayoutParams(MP,WC);
                    temp.topMargin = Utils.scaleDp(8);
                    imageContainer.addView(rowLayout3,temp);
                }
                rowLayout3.addView(imageView,lp);
            }
            // Only type 1 entries get a bitmap; other squares stay blank.
            if(imageInfos.get(i).type == 1){
                imageView.setImageBitmap(BitmapUtil.decodeScaledBitmap(imageInfos.get(i).imagePath, Utils.scaleDp(200)));
            }
            // A final copy of the loop index, so each listener knows its own item.
            final int index = i;
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Tapping a square that is not type 1 does nothing.
                    if(imageInfos.get(index).type != 1){
                        return;
                    }
                    CircleShenCeStat.trackEventRes(R.string.秀发布_发布页面_点击查看图片);
                    Utils.hideKeyboardContext(CommunityLayout.appContext);
                    // The keyboard is hidden first and the browser opens 300ms later.
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ImageBrowserNoTitle1 page = new ImageBrowserNoTitle1(getContext());
                            page.setDownloadDir(Utils.getExternalStoragePath() + Constant.PATH_IMAGE_DOWNLOAD);
                            page.setImages(picUrls, index);
                            page.setCloseAnimEnable(false);
                            CommunityLayout.main.popupPage(page,5);
                        }
                    },300);
                }
            });
        }
    }

    private void requestLocationPermission() {
        // Continues only if location permission is granted; a denial does nothing.
        PermissionUtil.requestPermission(getContext(), Permission.LOCATION, new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
                TongJi.trackEventById(R.integer.秀发布_发布页_点击添加地理位置);
                CircleShenCeStat.trackEventRes(R.string.秀发布_发布页面_点击添加地理位置);
                final IPage locationPage = PageLoader.createPage(1280010001, getContext());
                // Passes the current place back in so the location page opens on it. The values
                // come from strings this class stored, which is why they are parsed with
                // Double.valueOf.
                if(locationSet){
                    locationPage.callMethod("setCurPositionInfo",Double.valueOf(longitude),Double.valueOf(latitude),locationName,locationAddress,true);
                }
                // The callback is registered before the page is shown, so any choice made there
                // reaches this page.
                locationPage.callMethod("setCallBackListener", new GetAddressInfoListener() {
                    @Override
                    public void onGetAddressInfo(double longitude, double latitude,String address,String sprecialName,int seartch) {
                        // Keeps the coordinates and names for publishing, shows the location chip,
                        // resets the keyboard icon and widens the label padding to 90dp.
                        locationSet = true;
                        PulishShowPageV2.this.longitude = String.valueOf(longitude);
                        PulishShowPageV2.this.latitude = String.valueOf(latitude);
                        PulishShowPageV2.this.locationName = address;
                        keyboardShown = false;
                        keyboardToggle.setImageResource(R.drawable.fulltext_input_up);   //还原键盘按钮图标
                        locationAddress = sprecialName;                        //具体地址名字
                        locationLayout.setVisibility(VISIBLE);                   //显示具体的地点,将地理位置展示出来
                        locationText.setText(address);                           //将得到的名称添加到地理布局中
                        recommendTopicLabel.setPadding(0,Utils.scaleDp(90),0,0);
                    }
                });
                // Shows the location page with popupPage and resets the keyboard icon here.
                CommunityLayout.main.popupPage(locationPage, 3);  //切换页面
                hideKeyboard();
            }

            @Override
            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            }
        });

    }

    //=========监听事件
    private void initListener(Context context) {

        // Each of these three touch listeners returns false, so normal touch handling, such as
        // cursor placement and scrolling, still happens afterwards.
        contentEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true); //防止外层滚动布局拦截输入框的滑动
                return false;
            }
        });
        // Touching the media area or the scroll area hides the soft keyboard.
        imageContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.hideKeyboardContext(getContext());//隐藏软键盘
                return false;
            }
        });
        scrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.hideKeyboardContext(getContext());
                 return false;
            }
        });

        // Saving the flag keeps showTopicGuide from showing the guide on later openings.
        addTopicGuide.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addTopicGuide.setVisibility(GONE);
                Configure.addHelpFlag("pulish_addtopic_guide");
                Configure.saveConfig(getContext());
            }
        });


        contentEdit.setOnClickListener(new OnClickListener() {//EditText输入框点击
            @Override
            public void onClick(View v) {
                // Searches for each recorded topic in list order, starting each search at the end
                // of the previous one, so repeated names match successive places in the text. If
                // the caret lands inside the last inserted topic and its position is no more than
                // the topic's length, the caret is moved past the topic. Example: text "#cat# hi",
                // caret at 3: index 0, and 3 lies in (0, 5], so the caret moves to 5.
                showKeyboard();
                int position;
                int index = 0;
                position = contentEdit.getSelectionStart();          //获取当前光标位置
                for(int j = 0;j < topicEntities.size();j++){
                    index = contentEdit.getText().toString().indexOf(topicEntities.get(j).topicName, index);
                    if(index != -1){
                        if(position <= index || position > index + topicEntities.get(j).topicName.length()){
                            index = index + topicEntities.get(j).topicName.length();
                        }else if(position > index && position <= index + topicEntities.get(j).topicName.length()){
                            if(topicEntities.get(j).topicName.equals(lastTopicText)){
                                if(position <= topicEntities.get(j).topicName.length()){
                                    contentEdit.setSelection(index + topicEntities.get(j).topicName.length());
                                }
                            }
                        }
                    }else{
                        index = index + topicEntities.get(j).topicName.length();
                    }
                }
            }
        });


        contentEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // When DEL is pressed down, it returns true, which consumes the key, only if the
                // caret is inside the last inserted topic under the same condition as the click
                // handler. In every other case it returns false, so the deletion goes ahead.
                int position;
                int index = 0;
                boolean issame = false;
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if(event.getAction() == KeyEvent.ACTION_DOWN){ //删除键被按下
                        position = contentEdit.getSelectionStart();//光标位置
                        for(int j = 0;j < topicEntities.size();j++){//topicentities为鉴定为标签话题的集合
                            index = contentEdit.getText().toString().indexOf(topicEntities.get(j).topicName, index);
                            if(index != -1){
                                if(position <= index || position > index + topicEntities.get(j).topicName.length()){
                                    index = index + topicEntities.get(j).topicName.length();
                                }else if(position > index && position <= index + topicEntities.get(j).topicName.length()){
                                    //光标位于话题内时直接返回结果
                                    if(topicEntities.get(j).topicName.equals(lastTopicText)){
                                        if(position <= topicEntities.get(j).topicName.length()){
                                            issame = true;
                                        }
                                    }
                                    // Returns as soon as the caret is found inside any recorded
                                    // topic, so later entities are not checked.
                                    return issame;
                                }
                            }else{
                                index = index + topicEntities.get(j).topicName.length();
                            }
                        }

                        return issame;
                    }

                }
                return false;
            }

        });

        // Checks run in order: at least one media entry with a path, at most 1000 characters in
        // the untrimmed text, at most MAX_TOPICS '#' marks, and only then the submitting guard. A
        // failed check leaves the button usable.
        publishButton.setOnClickListener(new View.OnClickListener() {      //点击发布
            @Override
            public void onClick(View v) {
                int count = 0;
                Utils.hideKeyboard((Activity)getContext());
                contentText = contentEdit.getText().toString().trim();
                // A video post also passes this check, because setData1 puts the cover path into
                // imagePath.
                if(imageInfos == null || imageInfos.size() < 1 || TextUtils.isEmpty(imageInfos.get(0).imagePath)){
                    DialogUtils.showTips(getContext(),"未添加图片",0,0);
                    return;
                }
                if (contentEdit.getText().length() > 1000) {
                    DialogUtils.showTips(getContext(),"字数超过限制",0,0);
                    return;
                }
                // Counts every '#' in the trimmed text. For example, "#a# #b#" gives 4.
                for (int j = 0; j < contentText.length(); j++) {
                    String lastTag = contentText.substring(j, j + 1);
                    if("#".equals(lastTag)){
                        count++;
                    }
                }
                // Thirty marks is the limit the message describes as 15 topics, since each
                // "#name#" uses two marks.
                if(count > MAX_TOPICS){
                    DialogUtils.showTips(getContext(),"话题数不能超过15个",0,0);
                    return;
                }
                if(submitting){
                    return;
                }
                // Disables the button and sets the flag together before any work starts.
                submitting = true;
                publishButton.setClickable(false);
                TongJi.trackEventById(R.integer.好朋友_发布照片页_下一步);
                // Removes entries of type 2 so that they neither upload nor reach editImages.
                for(int i = 0;i < imageInfos.size();i++){
                    if(imageInfos.get(i).type == 2){   //去除发布图片中类型为2的项
                        imageInfos.remove(i);
                    }
                }

                //=============================发布Opus
                PostOpusManagerV2.PostOpusInfo postOpusInfo = new PostOpusManagerV2.PostOpusInfo();
                // The current time in milliseconds serves as the post id.
                postOpusInfo.id = System.currentTimeMillis();
                postOpusInfo.tag = contentText;
                postOpusInfo.content = contentText;
                postOpusInfo.coverPath = imageInfos.get(0).imagePath;
                postOpusInfo.extraFlags = sourceId;
                postOpusInfo.extraCount = sourceType;
                postOpusInfo.editImages = imageInfos;
                postOpusInfo.activityInfo = new PageDataInfo.ActivityInfo();
                postOpusInfo.activityInfo.activityId = activityId;
                postOpusInfo.activityInfo.activityName = activityName;
                // The selected topics are copied into postOpusInfo.imagePaths only when there is
                // at least one; otherwise that field is left unset.
                String[] topicArray = new String[selectedTopics.size()];
                postOpusInfo.shareExtraInfo = shareExtraInfo;
                if(selectedTopics != null && selectedTopics.size() > 0){
                    for(int i = 0;i < selectedTopics.size();i++){
                        topicArray[i] = selectedTopics.get(i);
                    }
                    postOpusInfo.imagePaths = topicArray;
                }
                // Location fields are attached only if a place was chosen and not deleted
                // afterwards.
                if(locationSet){
                    postOpusInfo.address = locationAddress;
                    postOpusInfo.locationName = locationName;
                    postOpusInfo.topicId = longitude;  // 用于保存经度
                    postOpusInfo.topicName = latitude;  // 用于保存纬度
                }
                // In video mode the upload list has two entries from entry 0: the cover with
                // fileType 1 and the video with fileType 2, both using the same rectangle.
                // Otherwise there is one fileType 1 entry per remaining image; for example, 3
                // images give 3 entries.
                AliyunUploadManager.MultiUploadData photos = new AliyunUploadManager.MultiUploadData();
                photos.photos = new ArrayList<PageDataInfo.AliyunUploadPhotoResultInfo>();
                if(videoMode){
                    postOpusInfo.postType = 2;
                    PageDataInfo.AliyunUploadPhotoResultInfo resultInfo = new PageDataInfo.AliyunUploadPhotoResultInfo();
                    resultInfo.path = postOpusInfo.editImages.get(0).imagePath;
                    resultInfo.imageRect = postOpusInfo.editImages.get(0).imageRect;
                    resultInfo.fileType = 1;
                    photos.photos.add(resultInfo);
                    PageDataInfo.AliyunUploadPhotoResultInfo resultInfo2 = new PageDataInfo.AliyunUploadPhotoResultInfo();
                    resultInfo2.path = postOpusInfo.editImages.get(0).videoPath;
                    resultInfo2.imageRect = postOpusInfo.editImages.get(0).imageRect;
                    resultInfo2.fileType = 2;
                    photos.photos.add(resultInfo2);
                } else{
                    postOpusInfo.postType = 1;
                    for(int i = 0;i < postOpusInfo.editImages.size();i++){
                        PageDataInfo.AliyunUploadPhotoResultInfo resultInfo = new PageDataInfo.AliyunUploadPhotoResultInfo();
                        resultInfo.path = postOpusInfo.editImages.get(i).imagePath;
                        resultInfo.imageRect = postOpusInfo.editImages.get(i).imageRect;
                        resultInfo.fileType = 1;
                        photos.photos.add(resultInfo);
                    }
                }
                postOpusInfo.uploadData = photos;
                PostOpusManagerV2.getInstance().postOpus(postOpusInfo);
                // The three in-app entry points clear the popup stack before POST_OPUS, the
                // activity entry sends ACTIVITY_OPUS_POST instead, and every other value falls
                // through to POST_OPUS.
                if (isPageIn == MEETPAGE_IN || isPageIn == CHAT_PAGE_IN || isPageIn == MY_PAGE_IN) {
                    CommunityLayout.main.clearPopups();
                    Event.dispatch(EventId.POST_OPUS, postOpusInfo);
                } else if (isPageIn == ACTIVITYPAGE_IN) {
                    Event.dispatch(EventId.ACTIVITY_OPUS_POST, postOpusInfo);
                } else {
                    Event.dispatch(EventId.POST_OPUS, postOpusInfo);
                }
                if (completeListener != null) {
                    completeListener.onComplete();
                }
                // Set before closing, so onClose reports a successful publish to closeListener.
                published = true;
                CommunityLayout.main.closePopupPage(PulishShowPageV2.this);
                CircleShenCeStat.trackEventRes(R.string.秀发布_发布页面_点击发布);
                // Resets the shared static for the next instance.
                isPageIn = FRIENDPAGE_IN;
            }
        });


        locationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLocationPermission();
            }
        });

        // Clears the place and hides the chip. The label padding goes back to 26dp only if the
        // topic container is hidden too, since either one needs the 90dp gap.
        locationDeleteIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                locationSet = false;
                longitude = "";
                latitude = "";
                locationName = "";
                locationAddress = "";
                locationLayout.setVisibility(GONE);
                CircleShenCeStat.trackEventRes(R.string.秀发布_发布页面_点击删除地理位置);
                if(topicContainer.getVisibility() == GONE){
                    recommendTopicLabel.setPadding(0,Utils.scaleDp(26),0,0);
                }
            }
        });

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });


        contentEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus only updates the icon; the system shows the keyboard.
                if(hasFocus){
                    showKeyboard();
                }
            }
        });

        keyboardToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the icon and the actual keyboard together. Hiding uses the Context
                // passed to initListener, which must be an Activity.
                if(keyboardShown){
                    hideKeyboard();
                    Utils.hideKeyboard((Activity) context);
                }else{
                    showKeyboard();
                    Utils.showKeyboard(contentEdit);
                }

            }
        });

        topicButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the add-topic page after registering its callback, passing the current
                // selection and the default topic. The callback replaces the whole selection
                // instead of adding to it.
                TongJi.trackEventById(R.integer.秀发布_发布页_点击添加话题);
                CircleShenCeStat.trackEventRes(R.string.秀发布_发布页面_点击添加话题标签);
                final IPage addTopicPage = PageLoader.createPage(128248, context);
                addTopicPage.callMethod("setOnAddTopicCompleteListener", new AddTopicpage.OnAddTopicCompleteListener() {
                    @Override
                    public void onTopicsSelected(List<String> selectedtopics) {
                        // Clears the shared list and refills it from the page's result; an empty
                        // or null result hides the container and may restore the 26dp padding.
                        selectedTopics.clear();
                        if(selectedtopics == null || selectedtopics.size() == 0){
                            topicContainer.setVisibility(GONE);
                            if(locationLayout.getVisibility() == GONE){
                                recommendTopicLabel.setPadding(0, Utils.scaleDp(26),0,0);
                            }
                        }else{
                            topicContainer.setVisibility(VISIBLE);
                            selectedTopics.addAll(selectedtopics);
                            topicContainer.setStringData(selectedTopics);
                            recommendTopicLabel.setPadding(0, Utils.scaleDp(90),0,0);
                        }
                        topicAdapter.setSelectedTags(selectedTopics);
                        topicAdapter.notifyDataChanged();
                    }
                });
                addTopicPage.callMethod("addCheckTopicsList",selectedTopics);
                addTopicPage.callMethod("setDefaultTopic", defaultTopic);
                CommunityLayout.main.popupPage(addTopicPage, 3);
                hideKeyboard();
            }
        });

        topicAdapter.setOnTagClickListener(new TopicAdapter.OnTagClickListener() {
            @Override
            public void onTagClick(String str) {
                // Rejects a topic already chosen and refuses new ones once six are selected; for
                // example, with 6 chosen the seventh tap only shows a tip. Otherwise it adds the
                // topic and refreshes both the container and the adapter highlights.
                if(selectedTopics.contains(str)){
                    DialogUtils.showTipsDuration(context,"同一话题只能添加一次",0);
                }else{
                    if(selectedTopics.size() >= 6){
                        DialogUtils.showTipsDuration(context,"最多添加6个话题",0);
                    }else{
                        TongJi.trackEventById(R.integer.添加话题_点击添加话题);
                        CircleShenCeStat.trackEventRes(R.string.秀发布_发布页面_添加推荐话题);
                        selectedTopics.add(str);
                        topicContainer.setVisibility(VISIBLE);
                        topicContainer.setStringData(selectedTopics);
                        topicAdapter.setSelectedTags(selectedTopics);
                        topicAdapter.notifyDataChanged();
                        recommendTopicLabel.setPadding(0,Utils.scaleDp(90),0,0);
                    }
                }

            }
        });

        topicContainer.setOnItemDeleteListener(new TopicContainerRecyclerView.OnItemDeleteListener() {
            @Override
            public void onItemDelete(int position) {
                // position is used directly as an index into selectedTopics, because the container
                // was filled from that list in the same order. When the last topic goes, the
                // container hides and the padding returns to 26dp unless a location is shown.
                if(selectedTopics != null && selectedTopics.size() > 0){
                    CircleShenCeStat.trackEventRes(R.string.秀发布_发布页面_点击删除话题标签);
                    TongJi.trackEventById(R.integer.秀发布_发布页_点击删除话题标签);
                    selectedTopics.remove(position);
                    topicAdapter.setSelectedTags(selectedTopics);
                    topicAdapter.notifyDataChanged();
                    if(selectedTopics.size() == 0){
                        topicContainer.setVisibility(GONE);
                        if(locationLayout.getVisibility() == GONE){
                            recommendTopicLabel.setPadding(0,Utils.scaleDp(26),0,0);
                        }
                    }
                }
            }
        });
    }


    /**
     * hideKeyboard and showKeyboard change only the icon and the flag; they never open or close
     * the IME.
     */
    private void hideKeyboard() {
        keyboardToggle.setImageResource(R.drawable.fulltext_input_up);   //回缩键盘
        keyboardShown = false;
    }

    private void showKeyboard() {
        keyboardToggle.setImageResource(R.drawable.fulltext_input_down);//展开键盘
        keyboardShown = true;
    }

    /**
     * str is a topic's text, poi its start in the editor, position the caret and j its index in
     * topicEntities. The checked character is the one just before the caret, at offset position -
     * poi - 1 within str. If that character is '#', the topic record is removed and its text,
     * minus that character, goes back in as plain text. Otherwise only the stored name is
     * shortened. Example: "#cat#" at poi 0 with the caret at 3 checks 'a' and stores "#ct#".
     */
    private void deleteTopic(String str, int poi, int position, int j) {
        String content = "#";
        String lastIndex = String.valueOf(str.charAt(position - poi - 1));
        Editable editable;
        if (content.equals(lastIndex)) {       //删除的是话题末尾的‘#’时，话题整体失效
            editable = contentEdit.getText();
            String s = removeCharAt(str, position - poi - 1);
            Log.i("aaa", "deleteTopic: " + s);
            editable.delete(poi, position - 1);
            topicEntities.remove(j);
            editable.insert(poi, s, 0, s.length());  //以普通文字重新插入
            if (position - poi == 1) {
                // When the caret was just after the topic's first character, it is moved back to
                // the topic's start.
                contentEdit.setSelection(poi);
            }
        } else {
            String str1 = removeCharAt(str, position - poi - 1);
            topicEntities.get(j).topicName = str1;
        }

    }

    /**
     * Returns s without the character at pos, so removeCharAt("#cat#", 4) gives "#cat". pos must
     * be between 0 and s.length() - 1, or substring throws.
     */
    private String removeCharAt(String s, int pos) {
        return s.substring(0, pos) + s.substring(pos + 1);
    }


    /**
     * Returns true only if some match of CirclePatterns.TOPIC in content is exactly equal to
     * currentText. Content with no matches, or with no exact match, gives false.
     */
    private boolean matchesTopic(String content, String currentText) {
        Matcher matcher2 = CirclePatterns.TOPIC.matcher(content);
        while (matcher2.find()) {
            final String topic = matcher2.group();
            if (currentText.equals(topic)) {
                return true;                     //与匹配到的某个话题相同则返回true
            }
        }
        return false;
    }

    /**
     * Builds an opus entry locally from the stored user profile and the page state, with zero
     * counts and fixed states. It needs imageInfos to be non-empty, and Integer.parseInt throws
     * NumberFormatException if the stored kol value is not numeric.
     */
    private PageDataInfo.OpusInfo getOpusInfo(){
        PageDataInfo.OpusInfo opusInfo;
        opusInfo = new PageDataInfo.OpusInfo();
        opusInfo.userIcon = Configure.getIcon();
        opusInfo.commentCount = 0;
        opusInfo.status = "0";
        opusInfo.shareCount = "0";
        opusInfo.likeCount = 0;
        opusInfo.likeState = "1";
        opusInfo.imageUrl = imageInfos.get(0).imagePath;
        opusInfo.followState = 1;
        opusInfo.addTime = "刚刚";
        opusInfo.isRecommend = sourceType;
        opusInfo.sourceId = sourceId;
        opusInfo.content = contentText;
        opusInfo.opusType = 0;
        opusInfo.userInfo = new PageDataInfo.UserInfo();
        opusInfo.userInfo.sex = "男";
        opusInfo.userInfo.userIcon = Configure.getIcon();
        opusInfo.userInfo.followState = "1";
        opusInfo.userInfo.nickname = Configure.getNick();
        opusInfo.userInfo.kol = Integer.parseInt(Configure.getKol());
        return opusInfo;
    }

    //==================图片按钮点击增加图片
    private void showAddImageDialog() {
        // Each button closes the sheet before acting. The album button allows 10 minus the current
        // count, so 4 items already present leave 6 picks.
        final BottomDialogPage page = new BottomDialogPage(getContext());
        page.addCustomBtn("拍照", false, new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityLayout.main.closePopupPage(page);
                openCamera();
            }
        });
        page.addCustomBtn("相册",false,new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityLayout.main.closePopupPage(page);
                pickImages(10 - imageInfos.size());
            }
        });

        CommunityLayout.main.showPopupWith(page,false,false);
    }

    /**
     * The listener is called after the post has been handed off and before the page closes.
     */
    public void setOnCompleted(OnCompleteListener l){
        this.completeListener = l;
    }

    /**
     * Receives the published flag from onClose.
     */
    public void setOnPageCloseListener(PageCloseListener l){
        this.closeListener = l;
    }








    //==================================照片添加操作
    //读取相册上的图片
    private void pickImages(int max) {
        // Sets the static of the PulishShowPage class, not this class's isPageIn.
        PulishShowPage.isPageIn = 2;
        final MPhotoPickerPage page = (MPhotoPickerPage)PageLoader.createPage(1280021111, getContext());
        page.setChooseMaxNumber(max);
        page.setMode(1,true);
        CommunityLayout.main.openPage(page, true);
        page.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {
            @Override
            public void onCancelClick(View v) {
            }
        });
        page.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {
            @Override
            public void onImagesChosen(String[] paths) {
                // Closes the picker first. It checks only the first path for an existing,
                // non-empty file and then sends all the paths to the clip page together with the
                // remaining slot count.
                CommunityLayout.main.closePopupPage(page);
                try {
                    if (paths == null || paths.length == 0) {
                        DialogUtils.showTips(getContext(),"选图异常",0,0);
                        return;
                    }
                    File file = new File(paths[0]);
                    if(file.exists() && file.length() != 0){
                        IPage clipPage = PageLoader.createPage(1280310,getContext());
                        CommunityLayout.main.openPage(clipPage,true);
                        clipPage.callMethod("setData", Utils.arrayToList(paths), 10 - imageInfos.size());
                        clipPage.callMethod("setOnClipCompleteListener", new OpusImageClipPageNew.OnClipCompleteListener() {
                            @Override
                            public void onClipComplete(String path, int rotation, int degree) {
                            }
                            @Override
                            public void onClipsComplete(List<PageDataInfo.EditImageInfo> editImages) {
                                // The clip result replaces the current last entry with the edited
                                // images, so at that point imageInfos must hold at least one
                                // entry.
                                imageInfos.remove(imageInfos.size()-1);
                                imageInfos.addAll(editImages);
                            }
                        });
                    }else{
                        DialogUtils.showTips(getContext(),"无法加载此图",0,0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //=========打开相机
    private void openCamera() {
        // Creates the temp folder if it is missing and deletes any earlier capture, so a file
        // found later is the new picture. Request code 1 is the one onActivityResult_2 waits for.
        PulishShowPage.isPageIn = 2;
        File parent = new File(Utils.getExternalStoragePath()+Constant.PATH_TEMP);
        if(!parent.exists()){
            parent.mkdirs();
        }
        File file = new File(avatarTempPath);
        if(file.exists()){
            file.delete();
        }
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("orientation", 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        ((Activity)getContext()).startActivityForResult(intent, 1);     //拍照后跳转到裁剪页面
    }

    /**
     * Only request code 1 with RESULT_OK and an existing capture file opens the clip page, with
     * that single path. It returns true for every request code, whether or not it handled it.
     */
    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        if(requestCode == 1){
            File file = new File(avatarTempPath);
            if(resultCode == Activity.RESULT_OK && file.exists()){
                try {
                    IPage page = PageLoader.createPage(1280310, getContext());
                    CommunityLayout.main.openPage(page, true);
                    List<String> temp = new ArrayList<>();
                    temp.add(avatarTempPath);
                    page.callMethod("setData", temp, 10 - imageInfos.size());
                    page.callMethod("setOnClipCompleteListener", new OpusImageClipPageNew.OnClipCompleteListener() {
                        @Override
                        public void onClipComplete(String path, int rotation, int degree) {
                        }
                        @Override
                        public void onClipsComplete(List<PageDataInfo.EditImageInfo> editImages) {
                            // Like the album path, this drops the current last entry before
                            // appending the clipped images.
                            imageInfos.remove(imageInfos.size()-1);
                            imageInfos.addAll(editImages);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * For request id 1, it adds a type 1 entry carrying only sourcePath from results[0], which
     * must exist.
     */
    @Override
    public void onPageResult(final int requestId, final String[] results, final HashMap<String,Object> params) {

        super.onPageResult(requestId, results, params);
        if (requestId == 1) {   //拍照的回复信息
            PageDataInfo.EditImageInfo info = new PageDataInfo.EditImageInfo();
            info.type = 1;
            info.sourcePath = results[0];

            imageInfos.add(info);
        }
    }

    /**
     * Reports whether publishing happened before the base close logic runs.
     */
    @Override
    public void onClose() {
        if(closeListener != null){
            closeListener.onPageClose(published);
        }
        super.onClose();
    }

    /**
     * Resets published first. With unsaved content it shows the confirmation and returns true to
     * consume back; only the give-up button closes the page. Otherwise it closes at once and
     * returns the base result.
     */
    @Override
    public boolean onBack() {
        published = false;
        if(hasUnsavedContent){
            DialogUtils.showOptionalButtonDialog(getContext(),"", "真的要放弃发布秀吗?", "继续发布", null, "放弃发布", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hasUnsavedContent = false;
                    Utils.hideKeyboardContext(getContext());
                    CommunityLayout.main.closePopupPage(PulishShowPageV2.this);
                }
            });
            return true;
        }else{
            Utils.hideKeyboardContext(getContext());
            CommunityLayout.main.closePopupPage(PulishShowPageV2.this);
            return super.onBack();
        }
    }

    private class GetRecommenedTopicAsyncTask extends AsyncTask<Void, Void, PageDataInfo.RecommendTopic> {
        /**
         * The fetch runs on a worker thread, and the list update runs on the main thread in
         * onPostExecute.
         */
        @Override
        protected PageDataInfo.RecommendTopic doInBackground(Void... params) {
            return fetchRecommendTopics(params);
        }

        @Override
        protected void onPostExecute(PageDataInfo.RecommendTopic recommendTopic) {
            super.onPostExecute(recommendTopic);
            loadRecommendTopics(recommendTopic);
        }

        /**
         * Sends an empty JSON object as the request body.
         */
        protected PageDataInfo.RecommendTopic fetchRecommendTopics(Void... params) {
            return ServiceUtils.getRecommendTopic(new JSONObject());
        }               //获取推荐话题

        /**
         * A null result, or one without a topics list, leaves the current list unchanged;
         * otherwise the list is replaced in place and the adapter is refreshed.
         */
        protected void loadRecommendTopics(PageDataInfo.RecommendTopic recommendTopic) {
            if(recommendTopic != null && recommendTopic.topics != null){
                recommendTopics.clear();
                recommendTopics.addAll(recommendTopic.topics);
                topicAdapter.notifyDataChanged();
            }

        }
    }

}
