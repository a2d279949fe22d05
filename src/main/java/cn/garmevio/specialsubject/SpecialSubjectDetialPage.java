/*
 * Shows one subject's detail page, built entirely in code: a cover image, a title, a description
 * and a two-column grid of template previews, with a top bar for back and share and a bottom bar
 * for downloading every template. setPageData must run after construction: it builds the views,
 * binds listeners, then creates the presenter with this page as its view and asks it to load the
 * subject, and showDetail later fills the views from the result. The downloaded flag is shared by
 * the touch feedback, the click handler, the adapter's download callbacks and showTemplateList,
 * and it stops further download taps once set. Network availability is checked while building, and
 * it decides between the scrolling content and a no-network panel. Template taps arrive as
 * EventBus events while the page is attached and hand off to the photo picker.
 */
package cn.garmevio.specialsubject;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.wrapper.TemplatePreviewUtils;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jane.share.ShareManager;
import cn.garmevio.jane.util.SystemUI;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.simplepage.SimpleRelativeLayoutPage;
import cn.garmevio.specialsubject.adpter.SpecialSubjectAdapter;
import cn.garmevio.specialsubject.adpter.decoration.SpecialSubjectItemDecoration;
import cn.garmevio.specialsubject.assist.SspConstant;
import cn.garmevio.specialsubject.entity.DetailTranformation;
import cn.garmevio.specialsubject.mvp.present.SpecialSubjectPresent;
import cn.garmevio.specialsubject.mvp.viewi.SpecialSubjectViewI;
import cn.garmevio.specialsubject.widget.SspShareLayout;
import cn.garmevio.statistics.TongJi;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Page view that also acts as the presenter's view interface and as the shared click listener for
 * its own buttons.
 */
public class SpecialSubjectDetialPage extends SimpleRelativeLayoutPage implements View.OnClickListener,
        SpecialSubjectViewI {
    /**
     * Root frame for the whole page; children are drawn in the order added, so the scroll content
     * sits at the bottom, the bar overlay above it, and the no-network and share panels on top.
     */
    private FrameLayout contentLayout;
    /**
     * Created only when the network is available at build time; without network it stays null, and
     * so do the cover, title, description and grid views that initContent would create.
     */
    private NestedScrollView scrollView;
    /**
     * Spinning placeholder centred in the cover area; loadCover hides it and stops its animation
     * once the cover drawable is ready.
     */
    private ImageView loadingIcon;
    private ImageView coverImage;
    private TextView titleView;
    private TextView contentView;
    private LinearLayout contentColumn;


    private RelativeLayout overlayLayout;
    private FrameLayout coverContainer;

    private ImageButton backButton;
    private ImageView shareButton;
    private RelativeLayout downloadBar;
    private RelativeLayout noNetLayout;


    private Context context;
    private Drawable background;
    /**
     * Becomes true when the adapter reports all templates downloaded, or when showTemplateList
     * sees state 777 or 666; after that, download-bar taps start nothing and the bar no longer
     * dims on touch.
     */
    private boolean downloaded = false;


    private RelativeLayout downloadContainer;
    private ImageView downloadAllIcon;
    private TextView downloadText;


    private RecyclerView recyclerList;
    private SpecialSubjectAdapter adapter;
    private ShareManager shareManager;

    private SspShareLayout shareLayout;

    /**
     * Last detail delivered by the presenter; the share handler reads its share info from it and
     * showTemplateList binds it to each new adapter.
     */
    private DetailTranformation detailTransformation;

    /**
     * 推荐专题布局
     */
    private LinearLayout moreRecommendLayout;
    private RelativeLayout recommendLayout;
    private ImageView recommendOne;
    private ImageView recommendTwo;
    private ImageView recommendThree;

    /**
     * Created in setPageData and also used by onClick to load other subjects; release() clears it.
     */
    private SpecialSubjectPresent present;

    /**
     * Only resets the system UI and keeps the context; no views exist until setPageData is called.
     */
    public SpecialSubjectDetialPage(Context context) {
        super(context);
        SystemUI.resetSystemUi(getContext());
        this.context = context;
    }

    /**
     * The order matters: views must exist before bindListeners attaches to them, and the presenter
     * is created last so any detail it delivers finds the views already in place. The drawable
     * becomes the root background in initLayout.
     */
    public void setPageData(String specialSubjectId, Drawable bitmap) {
        background = bitmap;
        Utils.hideSoftInput(context, getApplicationWindowToken());
        initLayout();
        bindListeners();
        present = new SpecialSubjectPresent(this);
        present.loadDetail(specialSubjectId);
        TongJi.godpolicy.trackScreenView(R.string.首页_模板专题页_主页面, context);
    }

    /**
     * Press feedback only: the view dims to 40% on down and is restored on up or cancel. Returning false
     * lets the click listener still receive the tap. Once downloaded is true, the download bar no
     * longer dims.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            // Only down, up and cancel are handled; move and other actions leave the current dim
            // state as it is.
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (v == downloadBar && !downloaded) {
                        downloadAllIcon.setAlpha(0.4f);
                        // 0x66 of 0xff is 40% alpha, so the label dims by the same amount as the
                        // icon.
                        downloadText.setTextColor(0x66ffffff);
                    }
                    if (v == shareButton) {
                        shareButton.setAlpha(0.4f);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (v == downloadBar && !downloaded) {
                        downloadAllIcon.setAlpha(1f);
                        downloadText.setTextColor(0xffffffff);
                    }
                    if (v == shareButton) {
                        shareButton.setAlpha(1f);
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * 实现接口-全部下载点击监听
     */
    SpecialSubjectAdapter.AllDownloadListenr downloadListener = new SpecialSubjectAdapter.AllDownloadListenr() {
        @Override
        public void onDownloadStart() {
            if (null != downloadAllIcon) {
                downloadAllIcon.setImageResource(R.drawable.special_subject_page_downloading_all_icon);
                downloadAllIcon.startAnimation(AnimationUtils.loadAnimation(context, R.anim.cloudalbum_rotating));
                downloadText.setText(R.string.specialsubjectpage_bottombar_downling);
            }
        }

        @Override
        public void onAllDownloaded() {
            if (null != downloadAllIcon && null != downloadBar) {
                downloaded = true;
                downloadAllIcon.setImageResource(R.drawable.special_subject_page_download_success_icon);
                clearIconAnimation(downloadAllIcon);
                downloadText.setText(R.string.specialsubjectpage_bottombar_downloaded);
                downloadBar.setBackgroundColor(0xff826c6d);
            }
        }

        // Clears the animation only when one is set and has started, so an idle icon is left
        // untouched.
        private void clearIconAnimation(ImageView iconView) {
            if (null != iconView) {
                Animation anim = iconView.getAnimation();
                if (anim != null && anim.hasStarted()) {
                    iconView.clearAnimation();
                }
            }
        }
    };

    /**
     * Reports the share result with a localized toast; the failure path also hides the soft
     * keyboard.
     */
    ShareManager.ShareCallback shareCallback = new ShareManager.ShareCallback() {
        @Override
        public void success() {
            ToastUtils.showToast(context, ChangeLanguageHelper.getString(R.string.share_success));
        }

        @Override
        public void fail() {
            Utils.hideSoftInput(context, getApplicationWindowToken());
            ToastUtils.showToast(context, ChangeLanguageHelper.getString(R.string.share_fail));
        }
    };

    /**
     * Receives taps from the share panel.
     */
    SspShareLayout.ShareClickListener shareClickListener = new SspShareLayout.ShareClickListener() {
        @Override
        public void onShareClick(int shareId) {
            // Only these four ids start a share; any other id closes the panel if it is showing.
            if (10001 == shareId || 10000 == shareId || 1005 == shareId || 10004 == shareId) {
                shareManager.setPlatform(shareId);
                // Network is checked against the main activity rather than this page's context;
                // with no detail loaded yet or no network, the user gets the no-network toast
                // instead.
                if (null != detailTransformation && NetWorkUtils.isNetworkAvailable(MainActivity.instance)) {
                    DetailTranformation.UnlockOrShareInfoBean param = detailTransformation.getUnlockOrShareInfoBean();
                    //分享图片下载到本地后才去分享
                    try {
                        // The share image must already be saved under the camera directory, named
                        // by the presenter from the share image URL; if that file does not exist,
                        // nothing is shared and no toast is shown.
                        String filePath = SspConstant.cameraDirectory + present.extractFileName(param.getShareImageUrl());
                        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                            // Id 10001 uses the share text as the title and sets no separate text;
                            // the other three ids get the share title as title and the share text
                            // as text. Both include the link and the result callback.
                            if (shareId == 10001) {
                                shareManager.setImagePath(filePath)
                                        .setTitle(param.getShareText())
                                        .setLink(param.getSharelink())
                                        .setCallback(shareCallback).share();
                            } else {
                                shareManager.setImagePath(filePath)
                                        .setTitle(param.getShareTitle())
                                        .setText(param.getShareText())
                                        .setLink(param.getSharelink())
                                        .setCallback(shareCallback).share();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast(context, ChangeLanguageHelper.getString(R.string.share_fail));
                    }
                } else {
                    ToastUtils.showToast(MainActivity.instance, ChangeLanguageHelper.getString(R.string.specialsubjectpage_without_net));
                }
            } else if (null != shareLayout && shareLayout.isShown()) {
                contentLayout.removeView(shareLayout);
                shareLayout = null;
            }
        }
    };

    /**
     * Builds the page layers in drawing order: content (only with network), then the bar overlay,
     * then the no-network panel (only without network) on top.
     */
    private void initLayout() {
        contentLayout = new FrameLayout(context);
        contentLayout.setBackground(background);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(contentLayout, params);

        if (NetWorkUtils.isNetworkAvailable(context)) {
            scrollView = new NestedScrollView(context);
            FrameLayout.LayoutParams scrollParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // The 90dp top margin equals the top bar's height, so the scrolling content starts
            // just below the bar.
            scrollParams.topMargin = Utils.dp(90);
            contentLayout.addView(scrollView, scrollParams);
            initContent();
        }

        overlayLayout = new RelativeLayout(context);
        FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.addView(overlayLayout, overlayParams);
        initTopBar();
        initBottomBar();

        // The no-network panel also starts 90dp down so the top bar, and its back button, stays
        // visible above it.
        if (!NetWorkUtils.isNetworkAvailable(context)) {
            noNetLayout = new RelativeLayout(context);
            noNetLayout.setBackgroundColor(0xfffefefe);
            FrameLayout.LayoutParams noNetParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            noNetParams.topMargin = Utils.dp(90);
            contentLayout.addView(noNetLayout, noNetParams);
            initNoNet();
            // Keeps the download bar hidden, since there is no template grid to download from.
            downloadBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stacks the cover and then the detail section in one vertical column inside the scroll view.
     */
    private void initContent() {
        contentColumn = new LinearLayout(context);
        contentColumn.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams columnParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        scrollView.addView(contentColumn, columnParams);
        initCover();
        initDetail();
    }

    /**
     * The cover area is a fixed 480dp high on a white background.
     */
    private void initCover() {
        coverContainer = new FrameLayout(context);
        coverContainer.setBackgroundColor(0xffffffff);
        LinearLayout.LayoutParams coverParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Utils.dp(480));
        contentColumn.addView(coverContainer, coverParams);
        loadingIcon = new ImageView(context);
        loadingIcon.setImageResource(R.drawable.special_subject_page_cover_loading_icon);
        Animation rotateAnim = AnimationUtils.loadAnimation(context, R.anim.ssp_loading_anim);
        // The rotation runs until loadCover clears it once the image is ready.
        loadingIcon.startAnimation(rotateAnim);
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(Utils.dp(64), Utils.dp(64));
        iconParams.gravity = Gravity.CENTER;
        coverContainer.addView(loadingIcon, iconParams);
        // Added after the loading icon, so the cover drawable is drawn over it.
        coverImage = new ImageView(context);
        FrameLayout.LayoutParams coverImageParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        coverContainer.addView(coverImage, coverImageParams);
    }

    /**
     * Adds a white block with the title and description, then the template grid below it in the
     * same column.
     */
    private void initDetail() {
        LinearLayout detailLayout = new LinearLayout(context);
        detailLayout.setBackgroundColor(0xffffffff);
        detailLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams detailParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        contentColumn.addView(detailLayout, detailParams);
        titleView = new TextView(context);
        titleView.setTextColor(0xff000000);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.leftMargin = Utils.dp(28);
        titleParams.topMargin = Utils.dp(36);
        detailLayout.addView(titleView, titleParams);
        contentView = new TextView(context);
        // Adds 10dp of extra spacing between lines, on top of the normal line height.
        contentView.setLineSpacing(Utils.dp(10), 1.0f);
        contentView.setTextColor(0xff333333);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.leftMargin = Utils.dp(28);
        contentParams.rightMargin = Utils.dp(28);
        contentParams.topMargin = Utils.dp(32);
        contentParams.bottomMargin = Utils.dp(42);
        detailLayout.addView(contentView, contentParams);
        recyclerList = new RecyclerView(context);
        LinearLayout.LayoutParams recyclerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置 LayoutManager
        recyclerList.setPadding(Utils.dp(18), Utils.dp(10), Utils.dp(18), Utils.dp(120));
        // Two columns, laid out vertically, with items of varying height.
        recyclerList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // With nested scrolling off, the outer scroll view scrolls the grid together with the
        // cover and text instead of the grid scrolling on its own.
        recyclerList.setNestedScrollingEnabled(false);
        // 添加 ItemDecoration
        recyclerList.addItemDecoration(new SpecialSubjectItemDecoration());
        // 取消 notifyDataChange 的动画效果
        ((SimpleItemAnimator) recyclerList.getItemAnimator()).setSupportsChangeAnimations(false);
        // Also sets the change duration to zero.
        recyclerList.getItemAnimator().setChangeDuration(0);
        contentColumn.addView(recyclerList, recyclerParams);
    }

    /**
     * Builds a hidden header row and a row of three 200dp thumbnails placed left, centre and
     * right; both rows stay GONE until loadRecommendImages shows them.
     */
    private void initRecommend() {
        moreRecommendLayout = new LinearLayout(context);
        moreRecommendLayout.setOrientation(LinearLayout.HORIZONTAL);
        moreRecommendLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        headParams.leftMargin = Utils.dp(28);
        contentColumn.addView(moreRecommendLayout, headParams);
        TextView tv = new TextView(context);
        tv.setTextSize(18);
        tv.setText("更多推荐");
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        moreRecommendLayout.addView(tv, tvParams);

        ImageView arrow = new ImageView(context);
        arrow.setBackgroundColor(0xffff0000);
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(Utils.dp(18), Utils.dp(18));
        moreRecommendLayout.addView(arrow, arrowParams);
        recommendLayout = new RelativeLayout(context);
        recommendLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams recommendParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        recommendParams.topMargin = Utils.dp(28);
        recommendParams.bottomMargin = Utils.dp(120);
        recommendParams.leftMargin = Utils.dp(28);
        recommendParams.rightMargin = Utils.dp(28);
        contentColumn.addView(recommendLayout, recommendParams);

        // One placeholder drawable instance is shared as the background of all three thumbnails.
        ColorDrawable placeHolder = new ColorDrawable(0xffab9b9e);
        recommendOne = new ImageView(context);
        recommendOne.setId(R.id.ssp_recommend_one);
        recommendOne.setScaleType(ImageView.ScaleType.FIT_XY);
        recommendOne.setBackground(placeHolder);
        RelativeLayout.LayoutParams oneParams = new RelativeLayout.LayoutParams(Utils.dp(200), Utils.dp(200));
        oneParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        recommendLayout.addView(recommendOne, oneParams);
        recommendTwo = new ImageView(context);
        recommendTwo.setId(R.id.ssp_recommend_two);
        recommendTwo.setScaleType(ImageView.ScaleType.FIT_XY);
        recommendTwo.setBackground(placeHolder);
        RelativeLayout.LayoutParams twoParams = new RelativeLayout.LayoutParams(Utils.dp(200), Utils.dp(200));
        twoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        recommendLayout.addView(recommendTwo, twoParams);
        recommendThree = new ImageView(context);
        recommendThree.setId(R.id.ssp_recommend_three);
        recommendThree.setScaleType(ImageView.ScaleType.FIT_XY);
        recommendThree.setBackground(placeHolder);
        RelativeLayout.LayoutParams threeParams = new RelativeLayout.LayoutParams(Utils.dp(200), Utils.dp(200));
        threeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        recommendLayout.addView(recommendThree, threeParams);
    }

    /**
     * Centres a column holding the no-network icon and its message, pushed 466dp down from the top
     * of the panel.
     */
    private void initNoNet() {
        LinearLayout noNetColumnLayout = new LinearLayout(context);
        noNetColumnLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams columnParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        columnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        columnParams.topMargin = Utils.dp(466);
        noNetLayout.addView(noNetColumnLayout, columnParams);
        ImageView iconView = new ImageView(context);
        iconView.setImageResource(R.drawable.special_subject_without_net_icon);
        LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(Utils.dp(148), Utils.dp(106));
        ivParams.gravity = Gravity.CENTER;
        noNetColumnLayout.addView(iconView, ivParams);
        TextView textView = new TextView(context);
        textView.setTextColor(0xff999999);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setText(R.string.specialsubjectpage_without_net);
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tvParams.topMargin = Utils.dp(44);
        noNetColumnLayout.addView(textView, tvParams);
    }

    /**
     * Builds a 90dp translucent black bar with a back button on the left, a centred title and a
     * share icon on the right.
     */
    private void initTopBar() {
        RelativeLayout topBar = new RelativeLayout(context);
        RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Utils.dp(90));
        topBar.setBackgroundColor(0x33000000);
        overlayLayout.addView(topBar, barParams);
        backButton = new ImageButton(context);
        backButton.setImageResource(R.drawable.timeline_back);
        backButton.setBackgroundColor(0x00000000);
        // 60 * 2 + 20 gives a 140dp wide touch area for the back button, filling the bar's full
        // height.
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(Utils.dp(60 * 2 + 20),
                ViewGroup.LayoutParams.MATCH_PARENT);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backParams.addRule(RelativeLayout.CENTER_VERTICAL);
        topBar.addView(backButton, backParams);
        TextView titleView = new TextView(context);
        titleView.setTextColor(0xffffffff);
        titleView.setText(R.string.specialsubjectpage_topbar_title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        topBar.addView(titleView, titleParams);
        shareButton = new ImageView(context);
        RelativeLayout.LayoutParams shareParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        shareParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        shareParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The negative margin moves the share icon 4dp past the bar's right edge.
        shareParams.rightMargin = Utils.dp(-4);
        shareButton.setImageResource(R.drawable.specia_subject_page_share_icon);
        topBar.addView(shareButton, shareParams);
        // 判断是否有网络
        if (NetWorkUtils.isNetworkAvailable(MainActivity.instance)) {
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds a 98dp bar pinned to the bottom, with the icon and label centred as one group; it
     * starts invisible and showTemplateList decides whether to show it.
     */
    private void initBottomBar() {
        downloadBar = new RelativeLayout(context);
        downloadBar.setBackgroundColor(0xfff5808e);
        downloadBar.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams downloadParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Utils.dp(98));
        downloadParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        overlayLayout.addView(downloadBar, downloadParams);
        downloadContainer = new RelativeLayout(context);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        downloadBar.addView(downloadContainer, containerParams);
        downloadAllIcon = new ImageView(context);
        // The id lets the label be placed to the right of the icon with the RIGHT_OF rule below.
        downloadAllIcon.setId(R.id.download_all);
        downloadAllIcon.setImageResource(R.drawable.special_subject_page_download_all_icon);
        RelativeLayout.LayoutParams downloadIconParams = new RelativeLayout.LayoutParams(Utils.dp(42), Utils.dp(42));
        downloadContainer.addView(downloadAllIcon, downloadIconParams);
        downloadText = new TextView(context);
        downloadText.setTextColor(0xffffffff);
        downloadText.setText(R.string.specialsubjectpage_bottombar_download);
        downloadText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        RelativeLayout.LayoutParams downloadTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        downloadTextParams.addRule(RelativeLayout.RIGHT_OF, R.id.download_all);
        downloadTextParams.leftMargin = Utils.dp(16);
        downloadContainer.addView(downloadText, downloadTextParams);
    }

    @Override
    public void showDetail(DetailTranformation detailTransformation) {
        this.detailTransformation = detailTransformation;
        // 加载封面图
        loadCover(this.detailTransformation.getCoverUrl());
        // 填充标题
        setTitle(this.detailTransformation.getTitle());
        // 填充说明
        setContent(this.detailTransformation.getContent());
        // 展示模板预览
        showTemplateList(this.detailTransformation.getTemplatePreviewList());
        TongJi.godpolicy.trackClickById(this.detailTransformation.getStatId(), MainActivity.instance);
    }

    @Override
    public void showDetailWithRecommend(DetailTranformation detail, List<DetailTranformation> recommendList) {

    }

    /**
     * Shows both recommendation rows and loads three fixed image URLs into the children of
     * recommendLayout by index, which depends on the thumbnails being added in the order one, two,
     * three. The memory cache is skipped and only the transformed result is cached on disk.
     */
    private void loadRecommendImages() {
        moreRecommendLayout.setVisibility(View.VISIBLE);
        recommendLayout.setVisibility(View.VISIBLE);
        List<String> bvtRecords = new ArrayList<>();
        bvtRecords.add("http://cdn.example/recommend/recommend_one.jpg");
        bvtRecords.add("http://cdn.example/recommend/recommend_two.jpg");
        bvtRecords.add("http://cdn.example/recommend/recommend_three.jpg");
        for (int i = 0; i < bvtRecords.size(); i++) {
            ImageView imageView = (ImageView) recommendLayout.getChildAt(i);
            Glide.with(context)
                    .load(bvtRecords.get(i))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(imageView);
        }
    }

    /**
     * Releases any earlier adapter before making a new one, so loading another subject never
     * leaves two adapters holding data.
     */
    public void showTemplateList(List<TemplatePreview> previews) {
        if (null != adapter) {
            adapter.release();
            adapter = null;
        }
        adapter = new SpecialSubjectAdapter(MainActivity.instance);
        adapter.bindTransformation(detailTransformation);
        adapter.setPreviews(previews);
        adapter.setDownloadListener(downloadListener);
        recyclerList.setAdapter(adapter);
        // The adapter's state sets up the bottom bar: 777 shows it in the finished look and marks
        // the page downloaded; 888 shows it unchanged, ready to download; 666 marks the page
        // downloaded, hides the icon and label, and shows an empty dark bar. Any other value
        // leaves the bar as it was, which on first load is invisible.
        int state = adapter.getAdapterState();
        if (777 == state) {
            downloaded = true;
            downloadAllIcon.setImageResource(R.drawable.special_subject_page_download_success_icon);
            downloadAllIcon.clearAnimation();
            downloadText.setText(R.string.specialsubjectpage_bottombar_downloaded);
            downloadBar.setBackgroundColor(0xff826c6d);
            if (null != downloadBar && downloadBar.getVisibility() == View.INVISIBLE) {
                downloadBar.setVisibility(View.VISIBLE);
            }
        } else if (888 == state) {
            if (null != downloadBar && downloadBar.getVisibility() == View.INVISIBLE) {
                downloadBar.setVisibility(View.VISIBLE);
            }
        } else if (666 == state) {
            downloaded = true;
            if (null != downloadContainer) {
                downloadContainer.setVisibility(View.INVISIBLE);
            }
            if (null != downloadBar) {
                downloadBar.setBackgroundColor(0xff826c6d);
                if (downloadBar.getVisibility() == View.INVISIBLE) {
                    downloadBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    private void setTitle(String title) {
        titleView.setText(title);
    }

    private void setContent(String content) {
        contentView.setText(content);
    }

    /**
     * Loads the cover with a fade-in animation resource at high priority, skipping the memory
     * cache and keeping only the transformed result on disk.
     */
    private void loadCover(String coverUrl) {
        Glide
                .with(context)
                .load(coverUrl)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .animate(R.anim.ssp_share_layout_alpha_enter)
                .priority(Priority.HIGH)
                .into(new GlideDrawableImageViewTarget(coverImage) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable>
                            animation) {
                        // The placeholder is hidden before the drawable is set and its rotation is
                        // cleared afterwards, so the spinner never shows on top of the finished
                        // cover.
                        loadingIcon.setVisibility(View.INVISIBLE);
                        super.onResourceReady(resource, animation);
                        loadingIcon.clearAnimation();
                    }
                });
    }


    /**
     * The back button only gets the click listener; the download bar and the share icon also get
     * the touch listener for their press dimming.
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        downloadBar.setOnClickListener(this);
        downloadBar.setOnTouchListener(touchListener);
        shareButton.setOnClickListener(this);
        shareButton.setOnTouchListener(touchListener);
    }

    /**
     * Each check is a separate if, and each compares by identity against the page's own views, so
     * exactly one branch matches a given view.
     */
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            TongJi.godpolicy.trackClickById(R.string.首页_模板专题页_主页面_返回, context);
            MainActivity.instance.closeActiveOverlay();
        }
        if (v == downloadBar) {
            // Once the page is marked downloaded, taps are ignored: no statistics and no new
            // download.
            if (!downloaded) {
                TongJi.godpolicy.trackClickById(R.string.首页_模板专题页_主页面_一键下载, context);
                if (null != adapter) {
                    adapter.startDownloadAll();
                }
            }
        }
        if (v == shareButton) {
            TongJi.godpolicy.trackClickById(R.string.首页_模板专题页_主页面_分享模板专题, context);
            showShareLayout();
        }
        // Closes this overlay before opening the list of more subjects.
        if (v == moreRecommendLayout) {
            MainActivity.instance.closeActiveOverlay();
            MainActivity.instance.showSpecialSubjectMore();
            ToastUtils.showToast(context, "更多推荐入口");
        }
        // Each recommendation thumbnail reloads the page through the presenter with its own fixed
        // subject id, which runs showDetail again and rebuilds the grid.
        if (v == recommendOne) {
            present.loadDetail("41695");
            ToastUtils.showToast(context, "推荐专题One");
        }
        if (v == recommendTwo) {
            present.loadDetail("41767");
            ToastUtils.showToast(context, "推荐专题Two");
        }
        if (v == recommendThree) {
            present.loadDetail("41800");
            ToastUtils.showToast(context, "推荐专题Three");
        }
    }

    @Override
    public void onRestore() {

    }

    @Override
    public void onClose() {
        SystemUI.enterImmersiveMode((Object) getContext());
        release();
    }

    @Override
    public boolean handleBack() {
        return false;
    }

    @Override
    public boolean onActivityStarted() {
        return false;
    }

    @Override
    public boolean onActivityResumed() {
        return false;
    }

    @Override
    public boolean onActivityPaused() {
        return false;
    }

    @Override
    public boolean onActivityStopped() {
        return false;
    }

    @Override
    public boolean onActivityDestroyed() {
        return false;
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        // Passes activity results on to the share manager's helper when both the manager and the
        // helper exist; the result is still reported as not consumed.
        if (null != shareManager && null != shareManager.getQzoneBlog()) {
            shareManager.getQzoneBlog().onActivityResult(requestCode, resultCode, data);
        }
        return false;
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
     * The share manager is created on first use and kept for later shares; each call adds a new
     * full-size share panel above every other child of the root.
     */
    private void showShareLayout() {
        if (shareManager == null) {
            shareManager = new ShareManager(context);
        }
        shareLayout = new SspShareLayout(context);
        shareLayout.setShareClickListener(shareClickListener);
        FrameLayout.LayoutParams shareParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        contentLayout.addView(shareLayout, shareParams);
    }

    /**
     * Releases the presenter and adapter before dropping them, clears the remaining references,
     * and then asks the VM for a garbage collection.
     */
    public void release() {
        if (null != present) {
            present.release();
            present = null;
        }

        if (null != adapter) {
            adapter.release();
            adapter = null;
        }
        if (null != background) {
            background = null;
        }

        if (null != present) {
            present = null;
        }

        if (null != shareManager) {
            shareManager = null;
        }

        if (null != touchListener) {
            touchListener = null;
        }

        if (null != downloadListener) {
            downloadListener = null;
        }
        if (null != shareCallback) {
            shareCallback = null;
        }
        System.gc();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    /**
     * Delivered on the main thread. All pages are cleared first; the preview is marked as no
     * longer new and saved through TemplatePreviewUtils; the photo picker is then opened with one
     * of two request codes, chosen by whether the preview's theme is 11.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickEvent(SpecialSubjectAdapter.ClickEvent event) {
        // 关闭专题页
        MainActivity.instance.clearAllPages();
        TemplatePreview preview = event.getPreview();
        preview.setIsNewMustTip(false);
        TemplatePreviewUtils.updatePreview(preview);
        if (preview.getTheme() == 11) {
            MainActivity.instance.openPhotoPicker(preview, 16729857);
        } else {
            MainActivity.instance.openPhotoPicker(preview, 16730371);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }
}
