/*
 * Builds, in code, a scrollable page showing one circle's cover, icon, name, owner, type, creation
 * time, optional store, address and phone rows, and four counts, then fills it from a server
 * reply. getParams sets the circle id and starts a background thread, which posts the reply back
 * through handler to setCircleInfo. setCircleInfo keeps the reply in pageInfo, fills the text
 * views and starts the image loads. Scrolling fades a fixed top bar in over the header, and clicks
 * go back, open the modify page, open the owner's page or open the map for the stored coordinates.
 * Icon and cover changes arrive through Event listeners, registered in loadPids and removed in
 * onClose.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;
import cn.garmevio.utils.MyBitmapFactoryV2;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.gaode.GaoDeMap;
import com.velrivex.common.permission.PermissionUtil;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.Community;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

import org.json.JSONObject;

/**
 * 圈子信息
 */
public class CircleInfomation extends BasePage {
    /**
     * Page built entirely in code. getParams supplies the circle id and which optional rows show,
     * and starts the info request once the id is set. Views are only changed on the thread
     * that created the page, through handler.
     */
    private TextView circleType;
    private TextView createTime;
    private ImageView coverImage;//封面图
    private ImageView circleIcon;//圈标
    private TextView description;
    private RelativeLayout.LayoutParams relativeParams;
    private LinearLayout.LayoutParams linearParams;
    private TextView ownerName;
    private ImageView ownerAvatar;
    private TextView titleText;
    /**
     * These mirror ViewGroup.LayoutParams.MATCH_PARENT (-1) and WRAP_CONTENT (-2), so the many
     * LayoutParams built below can use the short names.
     */
    private static final int MATCH_PARENT = -1;
    private static final int WRAP_CONTENT = -2;
    private ImageView backButton;
    private TextView memberCount;
    private TextView postCount;
    private TextView followCount;
    private TextView commentCount;
    /**
     * Written only by getParams; the request thread reads it when it builds the JSON body.
     */
    private int circleId;//圈子id
    private DnImg imageLoader;
    /**
     * Null until the first non-null reply arrives. The modify click needs it, because it is handed
     * to the modify page, and the owner click reads the owner id from it.
     */
    private CircleInfo.CirclePageInfo pageInfo;//请求到的圈子信息
    private LinearLayout modifyButton;//修改
    private FrameLayout headerLayout;//圈子头部

    private TextView scrollTitle;//标题
    private ImageView telIcon;
    private ImageView homeButton;
    private ImageView addressIcon;
    private TextView address;
    private ImageView blurBackground;
    private TextView phone;
    private ImageView storeNameIcon;
    private TextView storeName;
    /**
     * Created during field initialization, so it posts to the looper of the thread that constructs
     * the page. setCircleInfo relies on that to touch views with results fetched on another
     * thread.
     */
    private Handler handler = new Handler();
    private LinearLayout infoSection;
    private LinearLayout storeSection;
    private LinearLayout addressSection;
    private LinearLayout phoneSection;
    /**
     * Both coordinates stay null until a reply carries a non-blank value, and openMap opens the
     * map only when both are non-null. They are kept as strings and parsed only when the map
     * opens.
     */
    private String longitude = null;
    private String latitude = null;
    private String buildingName = null;
    private String addressText = null;
    private String phoneNumber = null;
    /**
     * For either modify event, params[0] must be a String path, and an empty or null path is
     * ignored. The decoded image replaces the icon or cover at once, without a new server request.
     */
    Event.OnEventListener eventListener = new Event.OnEventListener() {
        @Override
        public void onEvent(EventId id, Object[] params) {
            if (id == EventId.MODIFY_CIRCLE_ICON) {
                String iconPath = (String) params[0];
                if (!TextUtils.isEmpty(iconPath)) {
                    Bitmap bmp = MyBitmapFactoryV2.decodeBitmap(getContext(), iconPath, 0, -1.0F, -1, -1);
                    // The icon bitmap is set as decoded, with no rounding or blurring, unlike the
                    // avatar path in loadImage.
                    circleIcon.setImageBitmap(bmp);
                }
            }
            if (id == EventId.MODIFY_CIRCLE_COVER) {
                String coverPath = (String) params[0];
                if (!TextUtils.isEmpty(coverPath)) {
                    Bitmap bmp = MyBitmapFactoryV2.decodeBitmap(getContext(), coverPath, 0, -1.0F, -1, -1);
                    coverImage.setImageBitmap(bmp);
                    // The blurred copy also becomes the top bar's background, so the bar matches
                    // the new cover, the same way loadImage treats a cover loaded from the server.
                    Bitmap bmp2 = BitmapUtil.blur(bmp, 30, 0x80000000);
                    blurBackground.setImageBitmap(bmp2);
                }
            }
        }
    };
    //点击事件
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // One listener serves backButton, modifyButton, ownerName, ownerAvatar and address,
            // told apart by identity. Any other view is ignored.
            if (v == backButton) {
                CommunityLayout.instance.onBack();
            } else if (v == modifyButton) {
                // The click is tracked before the permission check, so it is counted even when the
                // modify page does not open.
                CircleShenCeStat.trackEventRes(R.string.圈子管理_圈子管理_圈子资料_点击修改);
                // Both conditions must hold: the permission rule and a loaded pageInfo, which
                // becomes the modify page's starting data. Before the reply arrives, the click
                // does nothing beyond tracking.
                if (ViewOnClickAction.checkPermission(R.integer.圈子_圈子内页_圈子管理页_圈子资料页_修改按钮) && pageInfo != null) {
                    // This page's onStop runs before the modify page is shown on top of it.
                    onStop();
                    IPage iPage = PageLoader.loadPage(1280269, getContext());
                    iPage.callMethod("getParams", pageInfo);
                    // The callbacks write edited values straight into this page's views, so the
                    // page shows the edit without a new request. pageInfo itself is not changed
                    // here.
                    iPage.callMethod("setOnCompleModifyListener", new ModifyCircle.OnCompleModifyListener() {
                        @Override
                        public void onNameChanged(String name) {
                            titleText.setText(name);
                        }

                        @Override
                        public void onTypeChanged(String type) {
                            circleType.setText(type);
                        }

                        @Override
                        public void onSummaryChanged(String summary) {
                            // Same rule as in setCircleInfo: a summary that is blank after
                            // trimming shows the fixed placeholder text. For example, "  " becomes
                            // the placeholder and " abc " becomes "abc".
                            String descriptionInfo = summary.trim();
                            if (!TextUtils.isEmpty(descriptionInfo)) {
                                description.setText(descriptionInfo);
                            } else {
                                description.setText("这个圈子居然没有简介");
                            }
                        }
                    });
                    CommunityLayout.instance.showPopupAnimated(iPage, true);
                }
            } else if (v == ownerName || v == ownerAvatar) {//跳转圈主页面
                // The owner page opens even before the reply arrives. Its user id is passed only
                // when pageInfo is loaded and the id is not negative, as a decimal string, so 1024
                // becomes "1024".
                IPage iPage = PageLoader.loadPage(1280175, getContext());
                CommunityLayout.instance.showPopupWithAnimId(iPage, 1);
                if (pageInfo != null && pageInfo.owner.userId >= 0) {
                    iPage.callMethod("setData", String.valueOf(pageInfo.owner.userId));//发送用户id
                }
            } else if (v == address) {
                // Only the address text opens the map; the address icon and label beside it have
                // no listener.
                openMap();
            }
        }
    };

    public CircleInfomation(Context context) {
        super(context);
        // All three constructors end in the same setup, so the page is built the same way however
        // it is created.
        loadPids(context);
    }

    public CircleInfomation(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadPids(context);
    }

    public CircleInfomation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadPids(context);
    }

    /**
     * The order matters here. The layout must exist before setupHomeButton touches its buttons and
     * before any result is shown. imageLoader is assigned here, before getParams starts the
     * request whose result uses it.
     */
    private void loadPids(Context cx) {
        TongJi.trackEventById(R.integer.圈子_圈子内页_圈子管理页_圈子资料页);
        //加载资源
        buildLayout(cx);
        //设置首页按钮
        setupHomeButton();
        //图片加载类
        imageLoader = new DnImg();
        // Pairs with Event.removeListener in onClose.
        Event.addListener(eventListener);
    }

    /**
     * 非社区应用时隐藏修改按钮,显示首页按钮
     */
    private void setupHomeButton() {
        // In any app type other than 1, the modify button is hidden and the home button shown.
        // getParams can also hide the modify button, but nothing in this page shows it again.
        if (Community.appType != 1) {
            modifyButton.setVisibility(GONE);
            homeButton.setVisibility(VISIBLE);
            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // clearPopups runs before onBack, whereas the back button only calls onBack.
                    CommunityLayout.instance.clearPopups();
                    CommunityLayout.instance.onBack();
                }
            });
        }
    }

    /**
     * 圈子信息布局
     */
    private void buildLayout(Context cx) {
        // Returning true consumes every touch that reaches the page itself, so taps on its empty
        // areas are not handed on.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        setBackgroundColor(0xFFEDEDED);
        // fh holds two layers: the scroll view, added first, and the fixed top bar head, added at
        // the very end of this method so FrameLayout draws it over the scrolling content.
        FrameLayout fh = new FrameLayout(cx);
        addView(fh, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        FrameLayout head = new FrameLayout(cx);
        // The bar height uses Utils.scaleWidthPx(100), while most other sizes in this method use
        // Utils.scaleDp.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(MATCH_PARENT, Utils.scaleWidthPx(100));
        blurBackground = new ImageView(cx);
        blurBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
        head.addView(blurBackground, params);
        // The bar's blurred background and its title start fully transparent, and only the scroll
        // listener below raises their alpha. At the top of the page, only the back, home and
        // modify buttons show over the cover.
        blurBackground.setAlpha(0);

        //标题
        FrameLayout.LayoutParams FrmParams = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        FrmParams.gravity = Gravity.CENTER;
        scrollTitle = new TextView(cx);
        scrollTitle.setTextColor(0xFFFFFFFF);
        scrollTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        scrollTitle.getPaint().setFakeBoldText(true);
        // The bar title stays on one line, at most 7 ems wide, and is cut with an ellipsis at the
        // end when longer.
        scrollTitle.setMaxEms(7);
        scrollTitle.setGravity(Gravity.CENTER);
        scrollTitle.setEllipsize(TextUtils.TruncateAt.END);
        scrollTitle.setSingleLine(true);
        head.addView(scrollTitle, FrmParams);
        scrollTitle.setAlpha(0);

        //返回按钮
        FrameLayout.LayoutParams BackButtonParams = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        BackButtonParams.gravity = Gravity.TOP | Gravity.LEFT;
        backButton = new ImageView(cx);
        backButton.setImageResource(R.drawable.back_btn_img_selector);
        backButton.setOnClickListener(clickListener);
        head.addView(backButton, BackButtonParams);
        //首页按钮
        FrameLayout.LayoutParams homeParams = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        homeParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        homeButton = new ImageView(cx);
        homeButton.setImageResource(R.drawable.framework_home_icon_white);
        // Hidden by default; setupHomeButton shows it and gives it its listener when the app type
        // is not 1.
        homeButton.setVisibility(GONE);
        head.addView(homeButton, homeParams);

        //修改圈名子按钮
        FrameLayout.LayoutParams modifyFtmParams = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        modifyFtmParams.gravity = Gravity.TOP | Gravity.RIGHT;
        modifyButton = new LinearLayout(cx);
        modifyButton.setOrientation(LinearLayout.HORIZONTAL);
        modifyButton.setGravity(Gravity.CENTER_VERTICAL);
        modifyButton.setOnClickListener(clickListener);
        // The padding enlarges the area that takes the click around the small text and icon.
        modifyButton.setPadding(Utils.scaleDp(20), Utils.scaleDp(30), Utils.scaleDp(30), Utils.scaleDp(20));
        head.addView(modifyButton, modifyFtmParams);

        //修改按钮文本
        linearParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        TextView retietanhTxt = new TextView(cx);
        retietanhTxt.setText("修改");
        retietanhTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        retietanhTxt.getPaint().setFakeBoldText(true);
        retietanhTxt.setTextColor(getResources().getColorStateList(R.color.circle_infomation_modify));
        modifyButton.addView(retietanhTxt, linearParams);

        //修改按钮图标
        linearParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        linearParams.leftMargin = Utils.scaleDp(10);
        ImageView circleTitlting = new ImageView(cx);
        circleTitlting.setImageResource(R.drawable.circle_manager_update_icon_selector);
        modifyButton.addView(circleTitlting, linearParams);
        //滑动布局
        RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        CustomScrollView scrollView = new CustomScrollView(cx);
        fh.addView(scrollView, scrollViewParams);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        LinearLayout content = new LinearLayout(cx);
        // content is the scroll view's single child, and every block below is stacked vertically
        // in it.
        content.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(content, contentParams);
        // Alpha for both bar layers is 1.5 × scrollY ÷ header height: 0 at or above the top, and 1
        // once scrollY reaches the header height. With a header 600 px tall, y 200 gives 300 / 600
        // = 0.5 and y 400 gives 1.0. headerLayout is read only when a scroll event arrives, after
        // this method has assigned it further down.
        scrollView.setScrollViewListener(new CustomScrollView.ScrollViewListener() {
            @Override
            public void onScrollPositionChanged(CustomScrollView scrollView, int x_pos, int y_pos, int oldx, int oldy) {
                if (y_pos <= 0) {
                    blurBackground.setAlpha(0f);
                    scrollTitle.setAlpha(0f);
                } else if ((y_pos > 0) && (y_pos < headerLayout.getHeight())) {
                    blurBackground.setAlpha(((y_pos * 1f) + ((y_pos * 1f) / 2)) / (headerLayout.getHeight() * 1f));
                    scrollTitle.setAlpha(((y_pos * 1f) + ((y_pos * 1f) / 2)) / (headerLayout.getHeight() * 1f));
                } else if (y_pos >= headerLayout.getHeight()) {
                    blurBackground.setAlpha(1f);
                    scrollTitle.setAlpha(1f);
                }
            }
        });

        //头部布局
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        headerLayout = new FrameLayout(cx);
        // headerLayout's measured height drives the scroll fade set up above.
        content.addView(headerLayout, titleParams);

        //背景图片
        FrameLayout.LayoutParams bgParams = new FrameLayout.LayoutParams(MATCH_PARENT, Utils.scaleDp(384));
        // Cover and overlay share the same 384 scaled height and both sit at the top of
        // headerLayout, so the overlay darkens the whole cover.
        coverImage = new ImageView(cx);
        coverImage.setBackgroundColor(0xFF707070);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headerLayout.addView(coverImage, bgParams);

        //取一个灰色区块盖在图片上
        bgParams = new FrameLayout.LayoutParams(MATCH_PARENT, Utils.scaleDp(384));
        ImageView filter = new ImageView(cx);
        filter.setBackgroundColor(0x80000000);
        headerLayout.addView(filter, bgParams);

        //添加一个白块在灰块上
        FrameLayout.LayoutParams whiteBgParams = new FrameLayout.LayoutParams(MATCH_PARENT, Utils.scaleDp(140));
        // The white block starts where the cover ends (top margin 384) and is 140 tall, so
        // headerLayout is about 524 scaled units tall. The block's bottom 88 holds the centered
        // circle name.
        whiteBgParams.topMargin = Utils.scaleDp(384);
        RelativeLayout whiteTitleLayout = new RelativeLayout(cx);
        whiteTitleLayout.setBackgroundColor(0xFFFFFFFF);
        headerLayout.addView(whiteTitleLayout, whiteBgParams);

        //标题
        relativeParams = new RelativeLayout.LayoutParams(MATCH_PARENT, Utils.scaleDp(88));
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        RelativeLayout titleLayout = new RelativeLayout(cx);
        whiteTitleLayout.addView(titleLayout, relativeParams);

        //标题
        relativeParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleText = new TextView(cx);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        titleText.setTextColor(0xFF000000);
        titleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleLayout.addView(titleText, relativeParams);

        //圈标
        FrameLayout.LayoutParams guanghuan = new FrameLayout.LayoutParams(Utils.scaleDp(142 - 6), Utils.scaleDp(142 - 6));
        guanghuan.gravity = Gravity.CENTER_HORIZONTAL;
        guanghuan.topMargin = Utils.scaleDp(296);
        circleIcon = new ImageView(cx);
        circleIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        circleIcon.setId(R.id.circle_infomation_conver);
        circleIcon.setBackgroundResource(R.drawable.circle_cover_bg);
        // The 4-unit padding on every side leaves circle_cover_bg showing as a border around the
        // image.
        circleIcon.setPadding(Utils.scaleDp(4), Utils.scaleDp(4), Utils.scaleDp(4), Utils.scaleDp(4));
        headerLayout.addView(circleIcon, guanghuan);
        //圈简介
        linearParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        linearParams.topMargin = Utils.scaleDp(20);
        LinearLayout descriptionLayout = new LinearLayout(cx);
        descriptionLayout.setOrientation(LinearLayout.VERTICAL);
        descriptionLayout.setBackgroundColor(0xFFFFFFFF);
        content.addView(descriptionLayout, linearParams);

        //圈简介
        linearParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        LinearLayout description = new LinearLayout(cx);
        description.setOrientation(LinearLayout.HORIZONTAL);
        descriptionLayout.addView(description, linearParams);


        linearParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        linearParams.leftMargin = Utils.scaleDp(27);
        linearParams.topMargin = Utils.scaleDp(19);
        linearParams.bottomMargin = Utils.scaleDp(19);
        linearParams.gravity = Gravity.TOP;
        TextView descriptionTxt = new TextView(cx);
        descriptionTxt.setText("圈子简介");
        descriptionTxt.setTextColor(0xFF333333);
        descriptionTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        description.addView(descriptionTxt, linearParams);

        //简介内容
        linearParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        // The value column takes the row's remaining width (weight 1) and aligns its text to the
        // right edge, so long text wraps onto more lines instead of pushing the label away.
        linearParams.setMargins(Utils.scaleDp(66), Utils.scaleDp(15), Utils.scaleDp(30), Utils.scaleDp(15));
        linearParams.weight = 1;
        RelativeLayout descriptionTxtLayout = new RelativeLayout(cx);
        description.addView(descriptionTxtLayout, linearParams);
        relativeParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // this. is needed here because the local LinearLayout named description shadows the field
        // within this method.
        this.description = new TextView(cx);
        this.description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        this.description.setTextColor(0xFF999999);
        this.description.setLineSpacing(8, 1);
        this.description.setPadding(0, 8, 0, 0);
        descriptionTxtLayout.addView(this.description, relativeParams);
        //添加一条线
        linearParams = new LinearLayout.LayoutParams(MATCH_PARENT, 1);
        linearParams.leftMargin = Utils.scaleDp(30);
        View lineDescriptionLayout = new View(cx);
        lineDescriptionLayout.setBackgroundColor(0xFFE6E6E6);
        descriptionLayout.addView(lineDescriptionLayout, linearParams);

        //用户昵称布局
        linearParams = new LinearLayout.LayoutParams(MATCH_PARENT, Utils.scaleDp(118));
        LinearLayout userLayout = new LinearLayout(cx);
        userLayout.setOrientation(LinearLayout.HORIZONTAL);
        userLayout.setGravity(Gravity.CENTER_VERTICAL);
        descriptionLayout.addView(userLayout, linearParams);

        linearParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        linearParams.leftMargin = Utils.scaleDp(27);
        TextView userTxt = new TextView(cx);
        userTxt.setText("圈主");
        userTxt.setTextColor(0xFF333333);
        userTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        userLayout.addView(userTxt, linearParams);

        //用户昵称
        linearParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        linearParams.weight = 1;
        linearParams.rightMargin = Utils.scaleDp(30);
        RelativeLayout userIconLinear = new RelativeLayout(cx);
        userIconLinear.setGravity(Gravity.CENTER_VERTICAL);
        userLayout.addView(userIconLinear, linearParams);

        RelativeLayout.LayoutParams userNameParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        userNameParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        userNameParams.addRule(RelativeLayout.CENTER_VERTICAL);
        ownerName = new TextView(cx);
        ownerName.setTextColor(0xFF999999);
        ownerName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        // ownerName needs an id so the avatar's LEFT_OF rule below can refer to it; without one
        // the avatar could not be placed beside the name.
        ownerName.setId(R.id.circle_detail_info_circle_name);
        ownerName.setOnClickListener(clickListener);
        userIconLinear.addView(ownerName, userNameParams);


        //用户头像
        RelativeLayout.LayoutParams userImageLayout = new RelativeLayout.LayoutParams(Utils.scaleDp(64), Utils.scaleDp(64));
        // The avatar sits left of the name, and both are right-aligned in the row, so a longer
        // name pushes the avatar further left.
        userImageLayout.addRule(RelativeLayout.LEFT_OF, ownerName.getId());
        userImageLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        userImageLayout.rightMargin = Utils.scaleDp(16);
        ownerAvatar = new ImageView(cx);
        ownerAvatar.setBackgroundResource(R.drawable.notice_user_img_bg);
        ownerAvatar.setOnClickListener(clickListener);
        userIconLinear.addView(ownerAvatar, userImageLayout);

        //添加一条线
        linearParams = new LinearLayout.LayoutParams(MATCH_PARENT, 1);
        linearParams.leftMargin = Utils.scaleDp(30);
        View linerTypeLayout = new View(cx);
        linerTypeLayout.setBackgroundColor(0xFFE6E6E6);
        descriptionLayout.addView(linerTypeLayout, linearParams);
        //圈子类型布局
        linearParams = new LinearLayout.LayoutParams(MATCH_PARENT, Utils.scaleDp(86));
        LinearLayout typeLayout = new LinearLayout(cx);
        typeLayout.setOrientation(LinearLayout.HORIZONTAL);
        typeLayout.setGravity(Gravity.CENTER_VERTICAL);
        descriptionLayout.addView(typeLayout, linearParams);
//圈子类型
        linearParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        linearParams.weight = 1;
        linearParams.leftMargin = Utils.scaleDp(27);
        TextView circleTypeTxt = new TextView(cx);
        circleTypeTxt.setText("圈子类型");
        circleTypeTxt.setTextColor(0xFF333333);
        circleTypeTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        typeLayout.addView(circleTypeTxt, linearParams);
        //圈子内容
        linearParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        linearParams.rightMargin = Utils.scaleDp(30);
        this.circleType = new TextView(cx);
        this.circleType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        this.circleType.setTextColor(0xFF999999);
        typeLayout.addView(this.circleType, linearParams);

        //添加一条线
        linearParams = new LinearLayout.LayoutParams(MATCH_PARENT, 1);
        linearParams.leftMargin = Utils.scaleDp(30);
        View lineLayout = new View(cx);
        lineLayout.setBackgroundColor(0xFFE6E6E6);
        descriptionLayout.addView(lineLayout, linearParams);

        //创建布局
        linearParams = new LinearLayout.LayoutParams(MATCH_PARENT, Utils.scaleDp(86));
        LinearLayout createLayout = new LinearLayout(cx);
        createLayout.setOrientation(LinearLayout.HORIZONTAL);
        createLayout.setGravity(Gravity.CENTER_VERTICAL);
        descriptionLayout.addView(createLayout, linearParams);

        linearParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        linearParams.leftMargin = Utils.scaleDp(27);
        linearParams.weight = 1;
        TextView createText = new TextView(cx);
        createText.setText("创建时间");
        createText.setTextColor(0xFF333333);
        createText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        createLayout.addView(createText, linearParams);

        linearParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        linearParams.rightMargin = Utils.scaleDp(30);
        this.createTime = new TextView(cx);
        this.createTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        this.createTime.setTextColor(0xFF999999);
        createLayout.addView(this.createTime, linearParams);

        //添加一条线
        linearParams = new LinearLayout.LayoutParams(MATCH_PARENT, 1);
        linearParams.leftMargin = Utils.scaleDp(30);
        View line2Layout = new View(cx);
        line2Layout.setBackgroundColor(0xFFE6E6E6);
        descriptionLayout.addView(line2Layout, linearParams);

        //信息布局
        linearParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        linearParams.topMargin = Utils.scaleDp(20);
        infoSection = new LinearLayout(cx);
        infoSection.setOrientation(LinearLayout.VERTICAL);
        infoSection.setBackgroundColor(0xFFFFFFFF);
        content.addView(infoSection, linearParams);
        // The whole store, address and phone block stays hidden until getParams is called with
        // bool true. Each of its three rows also stays hidden until a reply has a non-blank value
        // for it, so a row shows only when both hold.
        infoSection.setVisibility(GONE);


        //产品店名
        //信息布局
        storeSection = new LinearLayout(cx);
        linearParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        storeSection.setOrientation(LinearLayout.VERTICAL);
        infoSection.addView(storeSection, linearParams);
        storeSection.setVisibility(GONE);

        //信息布局
        LinearLayout storeLayout = new LinearLayout(cx);
        storeLayout.setOrientation(LinearLayout.HORIZONTAL);
        storeLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearParams = new LinearLayout.LayoutParams(MATCH_PARENT, Utils.scaleDp(86));
        storeSection.addView(storeLayout, linearParams);

        storeNameIcon = new ImageView(cx);
        linearParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        linearParams.leftMargin = Utils.scaleDp(27);
        storeNameIcon.setBackgroundResource(R.drawable.store_name);
        storeLayout.addView(storeNameIcon, linearParams);

        TextView storeNameText = new TextView(cx);
        linearParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        linearParams.leftMargin = Utils.scaleDp(6);
        storeNameText.setText("店名");
        storeNameText.setTextColor(0xFF333333);
        storeNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        storeLayout.addView(storeNameText, linearParams);

        //产品店名
        linearParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        linearParams.weight = 1;
        linearParams.rightMargin = Utils.scaleDp(30);
        RelativeLayout storeTextLayout = new RelativeLayout(cx);
        storeTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        storeLayout.addView(storeTextLayout, linearParams);

        relativeParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        storeName = new TextView(cx);
        linearParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        storeName.setTextColor(0xFF999999);
        storeName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        storeTextLayout.addView(storeName, relativeParams);
        //添加一条线
        linearParams = new LinearLayout.LayoutParams(MATCH_PARENT, 1);
        linearParams.leftMargin = Utils.scaleDp(30);
        View line = new View(cx);
        line.setBackgroundColor(0xFFE6E6E6);
        storeSection.addView(line, linearParams);

        //地址
        addressSection = new LinearLayout(cx);
        linearParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        addressSection.setOrientation(LinearLayout.VERTICAL);
        addressSection.setVisibility(GONE);
        infoSection.addView(addressSection, linearParams);
        addressSection.setVisibility(GONE);

        //地址
        LinearLayout addressLayout = new LinearLayout(cx);
        addressLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        addressSection.addView(addressLayout, linearParams);

        addressIcon = new ImageView(cx);
        linearParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        linearParams.leftMargin = Utils.scaleDp(27);
        linearParams.topMargin = Utils.scaleDp(25);
        addressIcon.setBackgroundResource(R.drawable.address_icon);
        addressLayout.addView(addressIcon, linearParams);

        TextView addressTxt = new TextView(cx);
        linearParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        linearParams.leftMargin = Utils.scaleDp(6);
        linearParams.topMargin = Utils.scaleDp(21);
        linearParams.bottomMargin = Utils.scaleDp(17);
        linearParams.gravity = Gravity.TOP;
        addressTxt.setText("地址");
        addressTxt.setTextColor(0xFF333333);
        addressTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        addressLayout.addView(addressTxt, linearParams);


        //详细地址
        RelativeLayout addressTxtLayout = new RelativeLayout(cx);
        linearParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        linearParams.weight = 1;
        linearParams.setMargins(Utils.scaleDp(83), Utils.scaleDp(15), Utils.scaleDp(30), Utils.scaleDp(15));
        addressLayout.addView(addressTxtLayout, linearParams);

        this.address = new TextView(cx);
        relativeParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.address.setTextColor(0xFF999999);
        this.address.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        // Tapping this text is what opens the map; see openMap.
        this.address.setOnClickListener(clickListener);
        this.address.setLineSpacing(8, 1);
        this.address.setPadding(0, 8, 0, 0);
        addressTxtLayout.addView(this.address, relativeParams);

        //添加一条线
        linearParams = new LinearLayout.LayoutParams(MATCH_PARENT, 1);
        linearParams.leftMargin = Utils.scaleDp(30);
        View line3Layout = new View(cx);
        line3Layout.setBackgroundColor(0xFFE6E6E6);
        addressSection.addView(line3Layout, linearParams);

        //电话
        phoneSection = new LinearLayout(cx);
        linearParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        phoneSection.setOrientation(LinearLayout.VERTICAL);
        phoneSection.setVisibility(GONE);
        infoSection.addView(phoneSection, linearParams);
        phoneSection.setVisibility(GONE);
        //电话
        LinearLayout phoneLayout = new LinearLayout(cx);
        phoneLayout.setOrientation(LinearLayout.HORIZONTAL);
        phoneLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearParams = new LinearLayout.LayoutParams(MATCH_PARENT, Utils.scaleDp(86));
        phoneSection.addView(phoneLayout, linearParams);

        telIcon = new ImageView(cx);
        linearParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        linearParams.leftMargin = Utils.scaleDp(27);
        phoneLayout.addView(telIcon, linearParams);

        TextView nameText = new TextView(cx);
        linearParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        linearParams.leftMargin = Utils.scaleDp(6);
        nameText.setText("电话");
        nameText.setTextColor(0xFF333333);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        phoneLayout.addView(nameText, linearParams);

        //电话号码
        linearParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        linearParams.weight = 1;
        linearParams.rightMargin = Utils.scaleDp(30);
        RelativeLayout telTxtLayout = new RelativeLayout(cx);
        telTxtLayout.setGravity(Gravity.CENTER_VERTICAL);
        phoneLayout.addView(telTxtLayout, linearParams);

        relativeParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        phone = new TextView(cx);
        linearParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        phone.setTextColor(0xFF999999);
        phone.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        telIcon.setBackgroundResource(R.drawable.tel_icon);
        telTxtLayout.addView(phone, relativeParams);
        //添加一条线
        linearParams = new LinearLayout.LayoutParams(MATCH_PARENT, 1);
        linearParams.leftMargin = Utils.scaleDp(30);
        View line4Layout = new View(cx);
        line4Layout.setBackgroundColor(0xFFE6E6E6);
        phoneSection.addView(line4Layout, linearParams);
        //统计布局
        linearParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        linearParams.topMargin = Utils.scaleDp(20);
        // Each of the four count rows follows one pattern: a weighted label on the left and a
        // value on the right, filled by setCircleInfo.
        LinearLayout statisticsLayout = new LinearLayout(cx);
        statisticsLayout.setOrientation(LinearLayout.VERTICAL);
        statisticsLayout.setBackgroundColor(0xFFFFFFFF);
        content.addView(statisticsLayout, linearParams);

        //成员总数布局
        linearParams = new LinearLayout.LayoutParams(MATCH_PARENT, Utils.scaleDp(86));
        LinearLayout membeLayout = new LinearLayout(cx);
        membeLayout.setOrientation(LinearLayout.HORIZONTAL);
        membeLayout.setGravity(Gravity.CENTER_VERTICAL);
        statisticsLayout.addView(membeLayout, linearParams);

        //成员总数
        linearParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        linearParams.weight = 1;
        linearParams.leftMargin = Utils.scaleDp(27);
        TextView memberTxt = new TextView(cx);
        memberTxt.setText("成员总数");
        memberTxt.setTextColor(0xFF333333);
        memberTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        membeLayout.addView(memberTxt, linearParams);
        //成员总数数量
        linearParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        linearParams.rightMargin = Utils.scaleDp(30);
        memberCount = new TextView(cx);
        memberCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        memberCount.setTextColor(0xFF999999);
        membeLayout.addView(memberCount, linearParams);

        //添加一条线
        linearParams = new LinearLayout.LayoutParams(MATCH_PARENT, 1);
        linearParams.leftMargin = Utils.scaleDp(30);
        View lineLayout2 = new View(cx);
        // Dividers in the counts block use the page background color 0xFFEDEDED rather than the
        // 0xFFE6E6E6 used in the blocks above.
        lineLayout2.setBackgroundColor(0xFFEDEDED);
        statisticsLayout.addView(lineLayout2, linearParams);

        //帖子总总布局
        linearParams = new LinearLayout.LayoutParams(MATCH_PARENT, Utils.scaleDp(86));
        LinearLayout postLayout = new LinearLayout(cx);
        postLayout.setOrientation(LinearLayout.HORIZONTAL);
        postLayout.setGravity(Gravity.CENTER_VERTICAL);
        statisticsLayout.addView(postLayout, linearParams);

        //帖子总数
        linearParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        linearParams.weight = 1;
        linearParams.leftMargin = Utils.scaleDp(27);
        TextView postlTxt = new TextView(cx);
        postlTxt.setText("帖子总数");
        postlTxt.setTextColor(0xFF333333);
        postlTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        postLayout.addView(postlTxt, linearParams);
        //帖子总总数量
        linearParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        linearParams.rightMargin = Utils.scaleDp(30);
        postCount = new TextView(cx);
        postCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        postCount.setTextColor(0xFF999999);
        postLayout.addView(postCount, linearParams);

        //添加一条线
        linearParams = new LinearLayout.LayoutParams(MATCH_PARENT, 1);
        linearParams.leftMargin = Utils.scaleDp(30);
        View lineLayout3 = new View(cx);
        lineLayout3.setBackgroundColor(0xFFEDEDED);
        statisticsLayout.addView(lineLayout3, linearParams);

        //跟帖总数布局
        linearParams = new LinearLayout.LayoutParams(MATCH_PARENT, Utils.scaleDp(86));
        LinearLayout followLayout = new LinearLayout(cx);
        followLayout.setOrientation(LinearLayout.HORIZONTAL);
        followLayout.setGravity(Gravity.CENTER_VERTICAL);
        statisticsLayout.addView(followLayout, linearParams);

        //跟帖总数
        linearParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        linearParams.weight = 1;
        linearParams.leftMargin = Utils.scaleDp(27);
        TextView followTxt = new TextView(cx);
        followTxt.setText("跟帖总数");
        followTxt.setTextColor(0xFF333333);
        followTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        followLayout.addView(followTxt, linearParams);
        //跟帖总数数量
        linearParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        linearParams.rightMargin = Utils.scaleDp(30);
        followCount = new TextView(cx);
        followCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        followCount.setTextColor(0xFF999999);
        followLayout.addView(followCount, linearParams);

        //添加一条线
        linearParams = new LinearLayout.LayoutParams(MATCH_PARENT, 1);
        linearParams.leftMargin = Utils.scaleDp(30);
        View lineLayout4 = new View(cx);
        lineLayout4.setBackgroundColor(0xFFEDEDED);
        statisticsLayout.addView(lineLayout4, linearParams);

        //评论总数布局
        linearParams = new LinearLayout.LayoutParams(MATCH_PARENT, Utils.scaleDp(86));
        LinearLayout commentLayout = new LinearLayout(cx);
        commentLayout.setOrientation(LinearLayout.HORIZONTAL);
        commentLayout.setGravity(Gravity.CENTER_VERTICAL);
        statisticsLayout.addView(commentLayout, linearParams);

        //评论总数
        linearParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        linearParams.weight = 1;
        linearParams.leftMargin = Utils.scaleDp(27);
        TextView commentTxt = new TextView(cx);
        commentTxt.setText("评论总数");
        commentTxt.setTextColor(0xFF333333);
        commentTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        commentLayout.addView(commentTxt, linearParams);
        //评论总数数量
        linearParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        linearParams.rightMargin = Utils.scaleDp(30);
        commentCount = new TextView(cx);
        commentCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        commentCount.setTextColor(0xFF999999);
        commentLayout.addView(commentCount, linearParams);

        //灰色区块
        linearParams = new LinearLayout.LayoutParams(MATCH_PARENT, Utils.scaleDp(30));
        View lineLayout5 = new View(cx);
        lineLayout5.setBackgroundColor(0xFFEDEDED);
        content.addView(lineLayout5, linearParams);


        // Added last so the top bar draws above the scroll view in fh; it must stay fh's final
        // child to keep that order.
        fh.addView(head, new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
    }

    /**
     * 打开地图
     */
    private void openMap() {
        // Location permission is requested each time the address is tapped, and a refusal does
        // nothing. On success the map opens only when both coordinates are non-null and not both
        // blank. Because setCircleInfo stores them only when non-blank, both must have come from a
        // reply.
        PermissionUtil.requestPermission(getContext(), Permission.LOCATION, new PermissionListener() {
            @Override
            public void onSucceed(int permissionCode, @NonNull List<String> list) {
                if ((latitude != null && longitude != null) && !(latitude.trim().equals("") && longitude.trim().equals(""))) {
                    Intent intent2 = new Intent(CommunityLayout.appContext, GaoDeMap.class);
                    // Coordinates are parsed with Double.valueOf, so "39.9" goes in as the Double
                    // 39.9; the extras carry Double values, not strings.
                    intent2.putExtra("getLatitude", Double.valueOf(latitude));//纬度
                    intent2.putExtra("getLongitude", Double.valueOf(longitude));//经度
                    // Name and address come from the views' current text, so the map receives what
                    // is on screen.
                    intent2.putExtra("getBuildingName", storeName.getText());//建筑物名称
                    intent2.putExtra("getAddress", address.getText());//详细地址
                    // The activity is started from CommunityLayout.appContext rather than from
                    // this view's context.
                    CommunityLayout.appContext.startActivity(intent2);
                }
            }

            @Override
            public void onFailed(int permissionCode, @NonNull List<String> list) {
            }
        });


    }

    /**
     * 圈子详情信息
     */
    private void getCircleInfomation() {
        // Each call starts a new thread, and each reply is posted back on its own. If getParams
        // runs twice, the later-arriving reply overwrites whatever fields it carries.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                // If building the JSON throws, the error is printed and the request is still sent
                // with whichever fields were already put.
                try {
                    json.put("quan_id", circleId);
                    json.put("user_id", Configure.getUid());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This call blocks the worker thread until it returns. The result may be null, and
                // setCircleInfo then ignores it.
                final CircleInfo.CirclePageInfo result = ServiceUtils.getCircleMoreData(json);
                // Views may be changed only on handler's thread, so the result is handed over by a
                // posted Runnable instead of being applied here.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setCircleInfo(result);
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * 设置数据
     *
     * @param result 值
     */
    private void setCircleInfo(CircleInfo.CirclePageInfo result) {
        // A null reply leaves every view and pageInfo as they were.
        if (result != null) {
            pageInfo = result;
            //成员数
            if (!TextUtils.isEmpty(result.memberCount)) {
                memberCount.setText(result.memberCount);
            }
            //帖子数
            if (result.postCount >= 0) {
                postCount.setText("" + result.postCount);
            }
            //跟帖数
            if (result.replyCount >= 0) {
                followCount.setText("" + result.replyCount);
            }
            //评论数
            if (result.commentCount >= 0) {
                commentCount.setText("" + result.commentCount);
            }
            //圈子名称
            if (result.circleName != null) {
                // The name goes to both the header title and the fading bar title.
                titleText.setText(result.circleName);
                scrollTitle.setText(result.circleName);
            }
            //圈子类型
            if (result.circleType != null) {
                circleType.setText(result.circleType);
            }
            //创建时间
            if (result.createTime != null) {
                createTime.setText(result.createTime);
            }
            //圈子简介
            String descriptionInfo = result.summary.trim();
            if (!TextUtils.isEmpty(descriptionInfo)) {
                description.setText(descriptionInfo);
            } else {
                description.setText("这个圈子居然没有简介");
            }
            //圈主姓名
            if (result.owner != null) {
                ownerName.setText(result.owner.nickname);
                //圈主头像
                loadImage(ownerAvatar, result.owner.avatar, 200, false, true);
            }
            //圈标
            loadImage(circleIcon, result.iconUrl, 300, false, false);
            // 圈子封面
            loadImage(coverImage, result.coverUrl, 500, true, false);
            //店名
            if (result.storeName != null && !(result.storeName.trim().equals(""))) {
                buildingName = result.storeName;
                storeName.setText(result.storeName);
                storeSection.setVisibility(VISIBLE);
            }
            //地址
            if (result.address != null && !(result.address.trim().equals(""))) {
                addressText = result.address;
                address.setText(result.address);
                addressSection.setVisibility(VISIBLE);
            }
            //电话
            if (result.phone != null && !(result.phone.trim().equals(""))) {
                phoneNumber = result.phone;
                phone.setText(result.phone);
                phoneSection.setVisibility(VISIBLE);
            }
            //经度
            if (result.longitude != null && !(result.longitude.trim().equals(""))) {
                longitude = result.longitude;
            }
            //纬度
            if (result.latitude != null && !(result.latitude.trim().equals(""))) {
                latitude = result.latitude;
            }
        }
    }

    /**
     * 加载图片
     *
     * @param image  ImageView
     * @param url    url
     * @param size   大小
     * @param select 是否同时设置模糊背景
     * @param circle 是否圆形
     */
    private void loadImage(ImageView image, String url, int size, boolean select, boolean circle) {
        // An empty or null url skips the load and leaves the view's current image.
        if (!TextUtils.isEmpty(url)) {
            // The size passes through Utils.scaleDp before reaching the loader, so size 200
            // requests Utils.scaleDp(200).
            imageLoader.load(url, Utils.scaleDp(size), new DnImg.OnDnImgListener() {
                @Override
                public void onProgress(String s, int i, int i1) {
                }

                @Override
                public void onLoaded(String imageName, String s1, Bitmap bitmap) {
                    // The bitmap is applied only when the name reported back equals the requested
                    // url, so a callback for another image does not land in this view.
                    if (bitmap != null && imageName.equals(url)) {
                        // The round branch ignores select, so a round image never updates the
                        // blurred background.
                        if (circle) {
                            bitmap = BitmapUtil.toRoundBitmap(bitmap);//圆形
                            image.setImageBitmap(bitmap);
                        } else {
                            image.setImageBitmap(bitmap);
                            if (select) {
                                Bitmap bmp2 = BitmapUtil.blur(bitmap, 30, 0x80000000);
                                blurBackground.setImageBitmap(bmp2);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 设置页面参数
     *
     * @param circleId 圈子id
     * @param type     为0时隐藏修改按钮
     * @param bool     是否显示店铺信息
     */
    public void getParams(int circleId, int type, boolean bool) {
        // The request starts only after the id is set, so its thread reads this id.
        this.circleId = circleId;
        //请求信息
        getCircleInfomation();
        // type 0 hides the modify button. Any other type leaves the visibility that
        // setupHomeButton set, so an app type other than 1 keeps the button hidden whatever type
        // is passed.
        if (modifyButton != null) {
            if (type == 0) {
                modifyButton.setVisibility(GONE);
            }
        }
        // bool controls only the outer info block; the store, address and phone rows inside it
        // still depend on the reply.
        if (bool) {
            infoSection.setVisibility(VISIBLE);
        } else {
            infoSection.setVisibility(GONE);
        }
    }

    /**
     * 页面停止时
     */
    @Override
    public void onStop() {
        // Only the base behavior runs here. The modify click calls this before covering the page.
        super.onStop();
    }

    @Override
    public void onClose() {
        // Drops any setCircleInfo run still queued on handler, so a reply already waiting in the
        // queue does not touch the views after close.
        this.handler.removeCallbacksAndMessages(null);
        if (eventListener != null) {
            Event.removeListener(eventListener);
        }
        // super.onClose runs last, after this page's queued callbacks and event listener are
        // removed.
        super.onClose();
    }

}
