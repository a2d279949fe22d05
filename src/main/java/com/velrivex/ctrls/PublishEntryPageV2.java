/*
 * A popup page that offers the ways to start a post: take or pick photos, record video or launch
 * helper apps. One shared click listener routes each tap. A tap can close the page, pass a type
 * map to the host's outsideCallback, or ask for camera permission and start a capture activity
 * with startActivityForResult. Results return through onActivityResult_2 or onPageResult, which
 * pass an image path to OnResultListener or open a CutVideoPage for video, then close this page.
 * The launch methods and the result handlers share the imagePath and videoPath fields, and
 * setPublishType must follow construction because it reshapes views that initViews looks up.
 */
package com.velrivex.ctrls;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.communitylib.R;

import com.velrivex.common.circle.CirclePageModel;
import com.velrivex.common.friendbytag.CutVideoPage;
import com.velrivex.common.permission.PermissionUtil;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.listvideocontrol.ListVideoHelper;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Community;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.Constant;
import com.garnefen.circle.TongJi;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class PublishEntryPageV2 extends BasePage {

    /**
     * THREAD, ARTICLE and AVATAR are the values accepted by setPublishType and compared against
     * publishType.
     */
    public static final int THREAD = 2;
    public static final int ARTICLE = 1;
    public static final int AVATAR = 3;
    /**
     * These numbers match the literal request codes used with startActivityForResult: 0 for image
     * capture, 1 for video capture, 2 for the puzzle action.
     */
    public static final int CAMERA = 0;
    public static final int VIDEO = 1;
    public static final int JANE_PUZZLE = 2;
    public static final int FromMeet = 0;
    public static final int FrromFriend = 1;

    Context context;

    LayoutInflater inflater;

    RelativeLayout rootLayout;
    RelativeLayout.LayoutParams layoutParams;

    LinearLayout cancelBtn;

    RelativeLayout bgLayout;


    ImageView videoGuide;

    RelativeLayout baseContainer;

    LinearLayout cameraBtn;
    ImageView cameraIcon;
    TextView cameraName;

    LinearLayout photosBtn;
    ImageView photoIcon;
    TextView photoName;

    LinearLayout beautyBtn;

    LinearLayout janeBtn;

    LinearLayout interphotoBtn;

    LinearLayout dynamicBigItem;

    OnCloseListener closeListener;

    /**
     * Written by setLayoutExpanded; only the collapsed state changes any layout.
     */
    boolean listExpanded = false;
    /**
     * Set true only when appType is 1 and publishType is ARTICLE; openInterphoto then offers a
     * choice between image and video capture instead of going straight to image capture.
     */
    boolean allowMultiPick = false;

    TextView foundBtn;

    LinearLayout titleBar;

    LinearLayout baseItemContainer;
    LinearLayout dynamicSmallItemContainer;
    LinearLayout dynamicBigItemContainer;

    View titleLine;

    TextView janeTips;

    ImageView janeImageBtn;

    ImageView beautyShadow;
    ImageView beautyImageBtn;
    TextView beautyName;
    TextView beautyTips;

    TextView dynamicBigItemName;

    ImageView dynamicBigItemImage;

    OnClickBtnListener clickBtnListener;

    OnResultListener resultListener;

    /**
     * Read once from Configure in initViews; it picks the janeBtn icon and decides whether a
     * janeBtn tap does anything.
     */
    boolean janeEnabled = false;

    String topic;
    PageDataInfo.ActivityInfo activityInfo;

    /**
     * All buttons share this listener, and it tells them apart by comparing the clicked view with
     * the stored fields, so every button must be assigned before it is clicked.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == cancelBtn)         //关闭按钮
            {
                CommunityLayout.main.closePopupPage(PublishEntryPageV2.this);
            } else if (v == bgLayout) //背景区域
            {
                CommunityLayout.main.closePopupPage(PublishEntryPageV2.this);
            } else if (v == videoGuide) //开启关闭Tips按钮
            {
                // Recording the help flag and saving the config makes Configure.isHelpNeeded
                // report false, so showVideoGuide will not show the guide again.
                videoGuide.setVisibility(View.INVISIBLE);
                Configure.addHelpFlag("video_guide");
                Configure.saveConfig(getContext());
            } else if (v == interphotoBtn) {
                CircleShenCeStat.trackEventRes(R.string.秀发布_相册_相机选择页面_点击印象);
                openInterphoto();
            } else if (v == janeBtn) {
                if (janeEnabled) {
                    CircleShenCeStat.trackEventRes(R.string.秀发布_相册_相机选择页面_点击简拼);
                    openJane();
                }
            } else if (v == beautyBtn || v == dynamicBigItem) {
                // The same two views launch the beauty camera when appType is 1 and hand off to
                // the host's video picker in every other app type.
                TongJi.trackEventById(R.integer.关心_发布_美人相机);
                if (Community.appType == 1) {
                    CircleShenCeStat.trackEventRes(R.string.秀发布_相册_相机选择页面_点击美人相机);
                    openBeautyCamera();
                } else {
                    openVideoGallery(getContext());
                }
            } else if (v == photosBtn)           //打开相册
            {
                CircleShenCeStat.trackEventRes(R.string.秀发布_相册_相机选择页面_点击相册);
                // The statistic is recorded even with no listener set, but nothing else happens;
                // this page does not close itself on this path.
                if (clickBtnListener != null) {

                    TongJi.trackEventById(R.integer.遇见_相机页_点击相册);
                    clickBtnListener.onPhotosClick();
                }
            } else if (v == cameraBtn)          //打开相机
            {
                TongJi.trackEventById(R.integer.遇见_相机页_点击相机);
                // With appType 1 the system camera opens after permission (openWay 1). With
                // appType 2 the host picker opens. With appType 3 or 5 the host picker opens only
                // in ARTICLE mode, and the camera opens otherwise. Any other appType only records
                // the tap.
                if (Community.appType == 1) {
                    requestCameraPermission(1);
                } else if (Community.appType == 2) {
                    loadPids(getContext());
                } else if (Community.appType == 3) {
                    if (publishType == ARTICLE) {
                        CircleShenCeStat.trackEventRes(R.string.秀发布_相册_相机选择页面_点击拼图);
                        loadPids(getContext());
                        // Returning here skips the generic camera statistic below, so ARTICLE taps
                        // with appType 3 are counted only as puzzle taps.
                        return;
                    } else {
                        requestCameraPermission(1);
                    }
                } else if (Community.appType == 5) {
                    if (publishType == ARTICLE) {
                        loadPids(getContext());
                        return;
                    } else {
                        requestCameraPermission(1);
                    }
                }
                // Reached by every camera tap except the two ARTICLE branches that return early,
                // including tap paths that opened the host picker rather than the camera.
                CircleShenCeStat.trackEventRes(R.string.秀发布_相册_相机选择页面_点击相机);
            }

        }
    };

    public PublishEntryPageV2(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    public void setOnClickBtnListener(OnClickBtnListener listener) {
        clickBtnListener = listener;
    }

    public void setOnResultListener(OnResultListener listener) {
        resultListener = listener;
    }

    /**
     * Builds the view tree, looks up and wires the controls, hides the item rows and schedules the
     * entrance animation; it runs from the constructor, so every view field is set before any
     * public setter can be called.
     */
    private void initViews() {
        // Stops list video playback so it does not keep running under this popup.
        ListVideoHelper.pause();

        //定参数
        janeEnabled = Configure.isUseJane();

        //设置layout
        inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the match-parent parameters are given explicitly when the
        // view is added to this page.
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.publish_entry_layout, null);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.addView(rootLayout, layoutParams);

        //获取views
        cancelBtn = (LinearLayout) rootLayout.findViewById(R.id.cancelbtn);
        cancelBtn.setOnClickListener(clickListener);

        bgLayout = (RelativeLayout) rootLayout.findViewById(R.id.aniBGK);
        bgLayout.setOnClickListener(clickListener);

        videoGuide = (ImageView) rootLayout.findViewById(R.id.videoGuide);
        videoGuide.setOnClickListener(clickListener);

        //默认隐藏底下的item
        baseItemContainer = (LinearLayout) rootLayout.findViewById(R.id.base_item_container);
        // All three item rows start hidden. playEntranceAnimation shows baseItemContainer, and
        // applyPublishType shows the small or big row when the publish type calls for it.
        baseItemContainer.setVisibility(View.INVISIBLE);

        dynamicSmallItemContainer = (LinearLayout) rootLayout.findViewById(R.id.dynamic_small_item_container);
        dynamicSmallItemContainer.setVisibility(View.INVISIBLE);

        dynamicBigItemContainer = (LinearLayout) rootLayout.findViewById(R.id.dynamic_big_item_container);
        dynamicBigItemContainer.setVisibility(View.INVISIBLE);

        dynamicBigItemName = (TextView) rootLayout.findViewById(R.id.dynamic_big_item_name);
        dynamicBigItemImage = (ImageView) rootLayout.findViewById(R.id.dynamic_big_item_image);

        //美人相机相关
        beautyName = (TextView) rootLayout.findViewById(R.id.beauty_name);
        beautyTips = (TextView) rootLayout.findViewById(R.id.beauty_tips);
        beautyShadow = (ImageView) rootLayout.findViewById(R.id.beautyshadow);
        beautyImageBtn = (ImageView) rootLayout.findViewById(R.id.beautyImageBtn);

        //简拼相关
        janeTips = (TextView) rootLayout.findViewById(R.id.janeTips);
        janeImageBtn = (ImageView) rootLayout.findViewById(R.id.janeImageBtn);

        // Both branches clear the tip text, so only the background differs between the enabled and
        // disabled states.
        if (janeEnabled) {
            janeTips.setText("");
            janeImageBtn.setBackgroundResource(R.drawable.publish_entry_jane_selector);
        } else {
            janeTips.setText("");
            janeImageBtn.setBackgroundResource(R.drawable.jane_close_icon);
        }

        //动画相关的layout
        baseContainer = (RelativeLayout) rootLayout.findViewById(R.id.basecontainer);

        //获取button
        cameraBtn = (LinearLayout) rootLayout.findViewById(R.id.cameraBtn);

        // Each button starts 40dp below its resting place; playEntranceAnimation uses that offset
        // as its start value and ends at 0.
        cameraBtn.setTranslationY(Utils.scaleDp(40));
        cameraBtn.setOnClickListener(clickListener);

        cameraIcon = (ImageView) rootLayout.findViewById(R.id.camera_icon);
        cameraName = (TextView) rootLayout.findViewById(R.id.camera_name);

        photosBtn = (LinearLayout) rootLayout.findViewById(R.id.photosBtn);

        photosBtn.setTranslationY(Utils.scaleDp(40));
        photosBtn.setOnClickListener(clickListener);

        photoIcon = (ImageView) rootLayout.findViewById(R.id.photo_icon);
        photoName = (TextView) rootLayout.findViewById(R.id.photo_name);

        beautyBtn = (LinearLayout) rootLayout.findViewById(R.id.beautyBtn);

        beautyBtn.setTranslationY(Utils.scaleDp(40));
        beautyBtn.setOnClickListener(clickListener);

        janeBtn = (LinearLayout) rootLayout.findViewById(R.id.janeBtn);

        janeBtn.setTranslationY(Utils.scaleDp(40));
        janeBtn.setOnClickListener(clickListener);

        interphotoBtn = (LinearLayout) rootLayout.findViewById(R.id.interphotoBtn);
        interphotoBtn.setTranslationY(Utils.scaleDp(40));
        interphotoBtn.setOnClickListener(clickListener);

        dynamicBigItem = (LinearLayout) rootLayout.findViewById(R.id.dynamic_big_item);
        dynamicBigItem.setOnClickListener(clickListener);
        dynamicBigItem.setTranslationY(Utils.scaleDp(40));

        titleBar = (LinearLayout) rootLayout.findViewById(R.id.title_bar);
        titleLine = rootLayout.findViewById(R.id.line);
        //地步按钮
        ObjectAnimator animator = ObjectAnimator.ofFloat(cancelBtn, "Alpha", 0.0f, 1.0f);
        animator.setDuration(100);
        animator.start();
        //layout形态的修改
        postDelayed(new Runnable() {
            @Override
            public void run() {
                playEntranceAnimation();
            }
        }, 10);
    }

    /**
     * Closes the page first and then sends {"type": "video"} to the host; with no outsideCallback
     * the page simply closes.
     */
    private void openVideoGallery(Context context) {
        CommunityLayout.main.closePopupPage(this);
        if (CommunityLayout.main.outsideCallback != null) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("type", "video");
            CommunityLayout.main.outsideCallback.onExtraData(params);
        }
    }

    /**
     * Closes the page and asks the host to open its picker, restricted to "image" for AVATAR and
     * "all" for any other publish type.
     */
    private void loadPids(Context context) {
        CommunityLayout.main.closePopupPage(this);
        if (CommunityLayout.main.outsideCallback != null) {
            HashMap<String, Object> params = new HashMap<>();
            if (publishType == AVATAR) {
                params.put("type", "image");
            } else {
                params.put("type", "all");

            }
            CommunityLayout.main.outsideCallback.onExtraData(params);
        }
    }

    /**
     * Defaults to ARTICLE, but the views are reshaped only when setPublishType is called.
     */
    int publishType = ARTICLE;

    public void setPublishType(int publishType) {
        this.publishType = publishType;
        applyPublishType();
    }

    /**
     * Lays out the entry per app type. With appType 1, ARTICLE shows the small row and enables
     * multi-pick, THREAD hides the small row, and AVATAR shows the big row; each of these cases
     * sets the expanded flag, and only THREAD collapses the spacing. With appType 2, 3 and 5 the
     * big row is hidden, the spacing is collapsed, ARTICLE relabels the camera button, and the
     * cancel button is rebuilt. Publish types other than the three constants leave appType 1 views
     * unchanged.
     */
    private void applyPublishType() {
        if (Community.appType == 1) {
            //发布相关
            switch (publishType) {
                case ARTICLE:
                    dynamicSmallItemContainer.setVisibility(View.VISIBLE);
                    setLayoutExpanded(true);
                    allowMultiPick = true;
                    break;
                case THREAD:
                    dynamicSmallItemContainer.setVisibility(View.INVISIBLE);
                    setLayoutExpanded(false);
                    break;
                case AVATAR:
                    dynamicSmallItemContainer.setVisibility(View.INVISIBLE);
                    dynamicBigItemContainer.setVisibility(View.VISIBLE);
                    setLayoutExpanded(true);
                    break;
            }
        } else if (Community.appType == 2) {
            switch (publishType) {
                case ARTICLE:
                    cameraName.setText("");
                    dynamicBigItemContainer.setVisibility(View.INVISIBLE);
                    setLayoutExpanded(false);
                    break;
                case THREAD:
                    dynamicBigItemContainer.setVisibility(View.INVISIBLE);
                    setLayoutExpanded(false);
                    break;
                case AVATAR:
                    dynamicBigItemContainer.setVisibility(View.INVISIBLE);
                    setLayoutExpanded(false);
                    break;
            }
            resetCancelButton();
        } else if (Community.appType == 3) {
            dynamicBigItemContainer.setVisibility(View.INVISIBLE);
            setLayoutExpanded(false);
            switch (publishType) {
                case ARTICLE:
                    cameraName.setText(Utils.formatString(getContext(), R.string.publish_entry_jane_name));
                    cameraIcon.setImageResource(R.drawable.publish_entry_jane_puzzle_selector);
                    break;
            }
            resetCancelButton();
        } else if (Community.appType == 5) {
            // The text color is replaced only when Utils reports that a community color E is
            // present.
            if (Utils.hasCommunityColorE()) {
                photoName.setTextColor(Utils.getCommunityColorF());
                cameraName.setTextColor(Utils.getCommunityColorF());
            }
            dynamicBigItemContainer.setVisibility(View.INVISIBLE);
            setLayoutExpanded(false);
            switch (publishType) {
                case ARTICLE:
                    cameraName.setText(Utils.formatString(getContext(), R.string.publish_entry_pmix_name));
                    cameraIcon.setImageResource(R.drawable.publish_entry_complex_icon);
                    break;
            }
            resetCancelButton();
        }
    }

    /**
     * Replaces the cancel button's children with one close icon and enlarges its area to 100dp
     * high with a 14dp bottom margin; the layout params are edited in place rather than set again.
     */
    private void resetCancelButton() {
        cancelBtn.removeAllViews();
        cancelBtn.setVisibility(VISIBLE);
        RelativeLayout.LayoutParams LP = (RelativeLayout.LayoutParams) cancelBtn.getLayoutParams();
        LP.height = Utils.scaleDp(100);
        LP.bottomMargin = Utils.scaleDp(14);

        ImageView btnIcon = new ImageView(getContext());
        btnIcon.setImageResource(R.drawable.publish_entry_close_icon);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cancelBtn.addView(btnIcon, param);
    }

    /**
     * Shows the video tip only while its help flag is unrecorded, positions it at width-scaled
     * offsets of 66 and 240 px and starts a bounce; addTitleBar is the only caller, for appType 1.
     */
    private void showVideoGuide() {
        //图标的显示和闪烁
        if (Configure.isHelpNeeded("video_guide")) {
            layoutParams = (RelativeLayout.LayoutParams) videoGuide.getLayoutParams();
            layoutParams.leftMargin = Utils.scaleWidthPx(66);
            layoutParams.topMargin = Utils.scaleWidthPx(240);
            videoGuide.setLayoutParams(layoutParams);
            videoGuide.setVisibility(View.VISIBLE);
            CirclePageModel.startBounceAnimationReverse(videoGuide);
        }
    }

    String beautyCameraPackage = "my.beautyCamera";
    String beautyCameraActivity = "my.beautyCamera.PocoCamera";
    /**
     * Set to true when the beauty camera capture starts and to false when the system camera
     * starts.
     */
    boolean janeCapture = false;

    /**
     * An installed app with versionCode above 160 goes through camera permission with openWay 2;
     * an older version shows a toast and opens its store page, and a missing app goes straight to
     * the store page.
     */
    private void openBeautyCamera() {
        PackageInfo pi = Utils.getPackageInfoOrNull(getContext(), beautyCameraPackage);
        if (pi != null) {
            if (pi.versionCode > 160) {
                requestCameraPermission(2);
            } else {
                Toast.makeText(getContext(), "\u7f8e\u4eba\u76f8\u673a\u7248\u672c\u8fc7\u4f4e", Toast.LENGTH_SHORT).show();
                openMarket(beautyCameraPackage);
            }
        } else {
            openMarket(beautyCameraPackage);
        }
    }

    String janePackage = "cn.garmevio.jane";
    String janePuzzleActivity = "cn.garmevio.jane.Puzzle";
    /**
     * Set to true just before the puzzle activity starts.
     */
    boolean puzzleLaunched = false;

    private void openJane() {
        PackageInfo pi = Utils.getPackageInfoOrNull(getContext(), janePackage);
        if (pi != null) {
            // Dots are removed before parsing, so versionName "2.6.5" becomes 265 and passes the
            // 265 threshold, while "2.6.4" becomes 264 and takes the store path.
            String ver = pi.versionName.replaceAll("\\.", "").trim();
            if (!TextUtils.isEmpty(ver) && Integer.parseInt(ver) >= 265) {
                startJanePuzzle();
            } else {
                Toast.makeText(getContext(), "\u7b80\u62fc\u7248\u672c\u8fc7\u4f4e", Toast.LENGTH_SHORT).show();
                openMarket(janePackage);
            }
        } else {
            openMarket(janePackage);
        }
    }

    String interphotoPackage = "cn.garmevio.interphoto2";
    String interphotoActivity = "cn.garmevio.interphoto2.PocoCamera";
    /**
     * Set to true when either interphoto capture starts and reset to false by takePhoto.
     */
    boolean interphotoLaunched = false;

    private void openInterphoto() {
        PackageInfo pi = Utils.getPackageInfoOrNull(getContext(), interphotoPackage);
        if (pi != null) {
            // Versions above 11 are accepted. When multi-pick is allowed a bottom popup offers
            // image capture (openWay 3) and video capture (openWay 4), and each button dismisses
            // the popup before asking for permission.
            if (pi.versionCode > 11) {
                if (allowMultiPick) {
                    final BottomPopuWindow popuWindow = new BottomPopuWindow(getContext());
                    popuWindow.addButton("", false, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popuWindow.dismiss();
                            requestCameraPermission(3);
                        }
                    });
                    popuWindow.addButton("", false, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popuWindow.dismiss();
                            requestCameraPermission(4);
                        }
                    });
                    popuWindow.show(this);
                } else {
                    requestCameraPermission(3);
                }
            } else {
                Toast.makeText(getContext(), "\u5370\u8c61\u7248\u672c\u8fc7\u4f4e", Toast.LENGTH_SHORT).show();
                openMarket(interphotoPackage);
            }

        } else {
            openMarket(interphotoPackage);
        }
    }

    //打开市场
    private void openMarket(String packageName) {
        // Opens the store listing for the package through a market URI; if no activity handles it,
        // the exception is caught and a toast is shown instead.
        try {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), "\u6ca1\u6709\u5b89\u88c5\u5e94\u7528\u5e02\u573a", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Only a starting value; each image capture replaces it with a fresh timestamped path, and the
     * result handler reads it to find the captured file.
     */
    private String imagePath = Utils.getExternalStoragePath() + Constant.cacheDir + "/avatartemp.jpg";
    /**
     * Computed once per page instance, so every video capture from this page writes to the same
     * file, and the old file is deleted first.
     */
    private String videoPath = Utils.getExternalStoragePath() + Constant.cacheDir + "/" + System.currentTimeMillis() + "";

    //记得做内存清理
    Bitmap backgroundBitmap = null;

    /**
     * Only has an effect when appType is 1. It hides the cancel button, shows the divider line and
     * inserts the given bar first in titleBar, one pixel shorter than custom_titlebar_height. When
     * found is 0, it wires a found_btn that must exist inside the inserted bar, because the lookup
     * runs after insertion.
     */
    public void addTitleBar(View titlebar, int found) {
        if (Community.appType == 1) {
            titleLine.setVisibility(VISIBLE);
            cancelBtn.setVisibility(GONE);
            titlebar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.custom_titlebar_height) - 1));
            titleBar.addView(titlebar, 0);

            if (found == 0) {
                foundBtn = (TextView) titleBar.findViewById(R.id.found_btn);
                foundBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        TongJi.trackEventById(R.integer.遇见_点击发现);
                        if (closeListener != null) {
                            closeListener.onFoundClick();
                        }
                    }
                });
            }
            showVideoGuide();
        }
    }

    /**
     * A null or recycled bitmap falls back to a solid light gray background, so the page never
     * shows an unset background after this call.
     */
    public void setGaoSiBgk(Bitmap bgk) {
        backgroundBitmap = bgk;
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            BitmapDrawable drawable = new BitmapDrawable(backgroundBitmap);
            bgLayout.setBackgroundDrawable(drawable);
        } else {
            bgLayout.setBackgroundColor(0xfff0f0f0);
        }

    }

    /**
     * Collapsing sets the container's top margin and every child's top margin to 0 and centers the
     * children; expanding only records the flag and keeps the margins from the layout file.
     */
    private void setLayoutExpanded(boolean b) {
        listExpanded = b;

        if (!listExpanded) {
            RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) baseItemContainer.getLayoutParams();
            layout.topMargin = 0;
            baseItemContainer.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams childLayout;
            for (int i = 0; i < baseItemContainer.getChildCount(); i++) {
                childLayout = (LinearLayout.LayoutParams) baseItemContainer.getChildAt(i).getLayoutParams();
                childLayout.topMargin = 0;
            }
        }
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setActivityInfo(PageDataInfo.ActivityInfo activityInfo) {
        this.activityInfo = activityInfo;
    }

    /**
     * Each button moves from its current offset (40dp from initViews) up past its resting place
     * (-20dp, or -25dp for the camera) and back to 0. All six animations start together through
     * with(), and the durations of 480, 520 and 560 ms stagger when they settle. The row is made
     * visible just before the start so the buttons appear already moving.
     */
    private void playEntranceAnimation() {
        ObjectAnimator photosAni = ObjectAnimator.ofFloat(photosBtn, "translationY", photosBtn.getTranslationY(), -Utils.scaleDp(20), 0.0F);
        photosAni.setDuration(480);

        ObjectAnimator cameraAni = ObjectAnimator.ofFloat(cameraBtn, "translationY", cameraBtn.getTranslationY(), -Utils.scaleDp(25), 0.0F);
        cameraAni.setDuration(520);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator anim3 = ObjectAnimator.ofFloat(beautyBtn, "translationY", beautyBtn.getTranslationY(), -Utils.scaleDp(20), 0.0F);
        anim3.setDuration(560);

        ObjectAnimator anim4 = ObjectAnimator.ofFloat(janeBtn, "translationY", janeBtn.getTranslationY(), -Utils.scaleDp(20), 0.0F);
        anim4.setDuration(560);

        ObjectAnimator anim5 = ObjectAnimator.ofFloat(interphotoBtn, "translationY", interphotoBtn.getTranslationY(), -Utils.scaleDp(20), 0.0F);
        anim5.setDuration(560);

        ObjectAnimator anim6 = ObjectAnimator.ofFloat(dynamicBigItem, "translationY", dynamicBigItem.getTranslationY(), -Utils.scaleDp(20), 0.0F);
        anim6.setDuration(560);

        animatorSet.play(photosAni).with(cameraAni).with(anim3).with(anim4).with(anim5).with(anim6);

        baseItemContainer.setVisibility(View.VISIBLE);
        animatorSet.start();
    }

    @Override
    public boolean onBack() {
        return super.onBack();
    }

    /**
     * Maps openWay to a launcher once the camera permission is granted: 1 is the system camera, 2
     * the beauty camera, 3 interphoto image capture and any other value interphoto video. A denial
     * does nothing, and the page stays open.
     */
    private void requestCameraPermission(final int openWay) {
        PermissionUtil.requestPermission(getContext(), Permission.CAMERA, new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
                if (openWay == 1) {
                    takePhoto();
                } else if (openWay == 2) {
                    startBeautyCameraCapture();
                } else if (openWay == 3) {
                    startInterphotoCapture();
                } else {
                    startInterphotoVideo();
                }
            }

            @Override
            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {

            }
        });
    }

    /**
     * Clears both capture flags, picks a new timestamped jpg path under the cache dir, creates the
     * directory and removes any file with that name. It then starts the system camera with request
     * code 0, which the result handler treats as an image capture.
     */
    private void takePhoto() {
        janeCapture = false;
        interphotoLaunched = false;
        imagePath = Utils.getExternalStoragePath() + Constant.cacheDir + "/" + System.currentTimeMillis() + ".jpg";
        File dir = new File(Utils.getExternalStoragePath() + Constant.cacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(imagePath);
        if (file.exists()) {
            Utils.deleteImageFile(getContext(), file);
        }
        Uri uri = Uri.fromFile(file);
        // From API 24 a file URI passed in an intent raises FileUriExposedException, so a
        // FileProvider content URI is used instead.
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context, Utils.getFileProviderAuthority(getContext()), file);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("orientation", 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        ((Activity) getContext()).startActivityForResult(intent, 0);
    }

    private void startBeautyCameraCapture() {
        janeCapture = true;
        captureImageWithComponent(beautyCameraPackage, beautyCameraActivity);
    }

    /**
     * Starts the puzzle screen through an implicit action with request code 2; its result comes
     * back with the custom result code 2 handled in onActivityResult_2.
     */
    private void startJanePuzzle() {
        puzzleLaunched = true;
        Intent intent = new Intent();
        intent.setAction("cn.garmevio.jane.circleapi.puzzle");
        ((Activity) getContext()).startActivityForResult(intent, 2);
    }

    private void startInterphotoCapture() {
        interphotoLaunched = true;
        captureImageWithComponent(interphotoPackage, interphotoActivity);
    }

    private void startInterphotoVideo() {
        interphotoLaunched = true;
        captureVideoWithComponent(interphotoPackage, interphotoActivity);
    }


    /**
     * Does the same file preparation as takePhoto, but the intent names an explicit component, so
     * only that app's activity can answer; request code 0 routes the result to the image branch.
     */
    private void captureImageWithComponent(String packageName, String activityName) {
        imagePath = Utils.getExternalStoragePath() + Constant.cacheDir + "/" + System.currentTimeMillis() + ".jpg";
        File dir = new File(Utils.getExternalStoragePath() + Constant.cacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(imagePath);
        if (file.exists()) {
            Utils.deleteImageFile(getContext(), file);
        }
        Uri uri = Uri.fromFile(file);
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context, Utils.getFileProviderAuthority(getContext()), file);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("orientation", 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.setComponent(new ComponentName(packageName, activityName));
        ((Activity) getContext()).startActivityForResult(intent, 0);
    }

    /**
     * Reuses the fixed videoPath, deleting any earlier recording, and asks the named activity for
     * a high-quality video (EXTRA_VIDEO_QUALITY 1) under request code 1.
     */
    private void captureVideoWithComponent(String packageName, String activityName) {
        File dir = new File(Utils.getExternalStoragePath() + Constant.cacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(videoPath);
        if (file.exists()) {
            file.delete();
        }
        Uri uri = Uri.fromFile(file);
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context, Utils.getFileProviderAuthority(getContext()), file);
        }
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 2000);
        intent.setComponent(new ComponentName(packageName, activityName));
        ((Activity) getContext()).startActivityForResult(intent, 1);
    }

    /**
     * Nothing is handled unless a result listener is set. A result code other than OK or CANCELED
     * is treated as a puzzle reply, and only the pair resultCode 2 and requestCode 2 with data is
     * used. Its "type" extra "image" reports the path, and any other type opens the video page.
     * Otherwise, request code 0 reports the captured image, and request code 1 opens the video
     * page only if the file exists. Both OK and CANCELED reach these checks, so the file check is
     * what separates a capture from a cancel.
     */
    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        if (resultListener != null) {
            if (resultCode != Activity.RESULT_OK && resultCode != Activity.RESULT_CANCELED) {
                //简拼返回的图片或视频
                if (resultCode == 2 && requestCode == 2 && data != null) {
                    String mimeType = data.getStringExtra("type");
                    String filePath = data.getStringExtra("path");
                    if ("image".equals(mimeType)) {
                        imagePath = filePath;
                        // The path is scanned into the media store before it is reported, so
                        // gallery queries can see the new file.
                        Utils.scanMediaFile(getContext(), imagePath);
                        resultListener.onResult(imagePath);
                    } else {
                        videoPath = filePath;
                        // The created page is cast to CutVideoPage and given the same topic and
                        // activity info as this page before it is shown.
                        CutVideoPage page = (CutVideoPage) PageLoader.createPage(1280010003, getContext());
                        page.setVideoUrl(videoPath);
                        page.setTopic(topic);
                        page.setActivityInfo(activityInfo);
                        CommunityLayout.main.popupPage(page);
                    }
                    Log.e("", "type::" + mimeType);
                    Log.e("", "path" + filePath);
                }
            } else if (requestCode == 0) {
                // An image capture that wrote no file closes the page and returns at once,
                // skipping the listener call and the later close.
                if (!new File(imagePath).exists()) {
                    CommunityLayout.main.closePopupPage(this);
                    return super.onActivityResult_2(requestCode, resultCode, data);
                }
                try {
                    Utils.scanMediaFile(getContext(), imagePath);
                    resultListener.onResult(imagePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 1 && new File(videoPath).exists()) {
                CutVideoPage page = (CutVideoPage) PageLoader.createPage(1280010003, getContext());
                page.setVideoUrl(videoPath);
                page.setTopic(topic);
                page.setActivityInfo(activityInfo);
                CommunityLayout.main.popupPage(page);
            }
            CommunityLayout.main.closePopupPage(this);
        }
        return super.onActivityResult_2(requestCode, resultCode, data);
    }

    /**
     * Type 1 reports the first path to the listener; type 2 opens the video page with this page's
     * videoPath field rather than a path from the array, and the page closes in both cases when a
     * listener is set.
     */
    @Override
    public void onPageResult(int resultType, String[] path, HashMap<String, Object> params) {
        Log.i("aaa", "onPageResult111: " + resultType + "   " + path[0]);
        if (resultListener != null) {
            if (resultType == 1) {
                resultListener.onResult(path[0]);

            } else if (resultType == 2) {
                CutVideoPage page = (CutVideoPage) PageLoader.createPage(1280010003, getContext());
                page.setVideoUrl(videoPath);
                page.setTopic(topic);
                CommunityLayout.main.popupPage(page);
            }
            CommunityLayout.main.closePopupPage(this);
        }
    }

    /**
     * Marks the video tip as seen, just as tapping it does, hides the main container and drops
     * both the background drawable and the bitmap reference.
     */
    @Override
    public void onClose() {
        super.onClose();
        videoGuide.setVisibility(View.INVISIBLE);
        Configure.addHelpFlag("video_guide");
        Configure.saveConfig(getContext());
        baseContainer.setVisibility(GONE);
        if (bgLayout != null) {
            bgLayout.setBackgroundDrawable(null);
        }
        //底图的内存清理
        if (backgroundBitmap != null) {
            backgroundBitmap = null;
        }
    }

    /**
     * onFoundClick fires from the found button that addTitleBar wires when found is 0.
     */
    public interface OnCloseListener {
        void onClose();

        void onFoundClick();
    }

    /**
     * Called when the photos button is tapped; the receiver decides whether to close this page.
     */
    public interface OnClickBtnListener {
        void onPhotosClick();
    }

    /**
     * Receives a local file path for a captured or returned image; until one is set, activity and
     * page results are ignored.
     */
    public interface OnResultListener {
        void onResult(String path);
    }
}
