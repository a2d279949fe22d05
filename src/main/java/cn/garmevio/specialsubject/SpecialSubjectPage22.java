/*
 * Builds, entirely in code, a full-screen page for one template collection: a content frame
 * holding a two-column staggered list, an overlay with a top bar (back, title, share) and a bottom
 * one-key download bar, plus a no-network panel when offline. setPageData must be called after
 * construction; it builds the views, attaches listeners and then asks the presenter to load the
 * detail. The presenter reports back through showDetail or showDetailWithRecommend, which replace
 * the adapter and sync the download bar. Adapter callbacks for download progress, template clicks
 * and recommendation clicks update the bar and the shared downloaded flag. Sharing opens an
 * SspShareLayout whose callback drives a lazily created ShareManager. onClose restores immersive
 * mode and releases the presenter, adapter and listeners.
 */
package cn.garmevio.specialsubject;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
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
import cn.garmevio.specialsubject.adpter.BottomMoreRecommendAdapter;
import cn.garmevio.specialsubject.adpter.SpecialSubjectAdapter22;
import cn.garmevio.specialsubject.adpter.decoration.SpecialSubjectItemDecoration22;
import cn.garmevio.specialsubject.assist.SspConstant;
import cn.garmevio.specialsubject.entity.DetailTranformation;
import cn.garmevio.specialsubject.mvp.present.SpecialSubjectPresent22;
import cn.garmevio.specialsubject.mvp.viewi.SpecialSubjectViewI;
import cn.garmevio.specialsubject.widget.SspShareLayout;
import cn.garmevio.statistics.TongJi;

import java.io.File;
import java.util.List;

/**
 * Description : 模板专题页
 */

public class SpecialSubjectPage22 extends SimpleRelativeLayoutPage implements View.OnClickListener, SpecialSubjectViewI {

    /**
     * Context from the constructor, used to build every child view and most toasts; some calls use
     * MainActivity.instance instead.
     */
    private Context context;

    /**
     * Root frame of the page; children draw in the order they are added: list, overlay, no-network
     * panel, then the share layout on top.
     */
    private FrameLayout contentLayout;
    /**
     * Full-size layer above the list that holds the top and bottom bars, so the list scrolls
     * underneath them.
     */
    private RelativeLayout overlayLayout;

    private RelativeLayout noNetLayout;

    private RecyclerView recyclerView;

    private ImageButton backButton;

    private ImageView shareButton;

    /**
     * downloadBar is the clickable bottom strip; downloadContent centers the icon and text and can
     * be hidden on its own while the bar stays visible.
     */
    private RelativeLayout downloadBar, downloadContent;
    private ImageView downloadIcon;
    private TextView downloadText;

    /**
     * Created on each share click; removed and nulled when the share callback gets a type outside
     * the handled cases.
     */
    private SspShareLayout shareLayout;

    /**
     * Set by setPageData before initViews, which applies it to contentLayout.
     */
    private Drawable background;

    private SpecialSubjectAdapter22 adapter;
    private SpecialSubjectPresent22 presenter;

    private DetailTranformation detail;

    private ShareManager shareManager;
    /**
     * Becomes true once every template is ready or a download finishes; from then on the bar
     * ignores clicks and press dimming. Nothing in this class sets it back to false.
     */
    private boolean downloaded = false;

    public SpecialSubjectPage22(Context context) {
        super(context);
        // Resets system UI when the page is built; onClose re-enters immersive mode.
        SystemUI.resetSystemUi(getContext());
        this.context = context;
    }

    /**
     * Order matters: initViews creates the bars that setListeners attaches to, and loadData comes
     * last because the presenter's callbacks use the adapter, recyclerView and download views.
     * recyclerView exists only if the network was available when initViews ran.
     */
    public void setPageData(String id, Drawable background) {
        this.background = background;
        // Hides any soft keyboard still open from the previous screen.
        Utils.hideSoftInput(context, getApplicationWindowToken());

        initViews();
        setListeners();
        loadData(id);
        TongJi.godpolicy.trackScreenView(R.string.首页_模板专题页_主页面, context);
    }

    private void loadData(String id) {
        // The presenter gets this page as its view and answers through showDetail or
        // showDetailWithRecommend.
        presenter = new SpecialSubjectPresent22(this);
        presenter.loadDetail(id);
    }

    private void initViews() {
        contentLayout = new FrameLayout(context);
        contentLayout.setBackground(background);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Added first so the list, overlay and no-network panel all sit on the background
        // drawable.
        this.addView(contentLayout, lp);//填充内容布局

        // The list is added before the overlay, so the top and bottom bars draw over it.
        if (NetWorkUtils.isNetworkAvailable(context)) { //如果有网络
            initRecyclerView(); //创建recyclerview
        }

        overlayLayout = new RelativeLayout(context);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentLayout.addView(overlayLayout, flp);

        //无论有没有网络，顶栏和底栏（没有网络下不会显示）都要创建
        initTopBar();
        initBottomBar();

        // Offline, the panel is added after the overlay and covers everything below the top bar,
        // and the download bar stays hidden, so only back and the title remain usable.
        if (!NetWorkUtils.isNetworkAvailable(context)) { //没有网络的话
            noNetLayout = new RelativeLayout(context);
            noNetLayout.setBackgroundColor(0xFFFEFEFE);
            flp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Matches the 90 top-bar height from initTopBar, leaving the back button uncovered.
            flp.topMargin = Utils.toPx(90);
            contentLayout.addView(noNetLayout, flp);
            initNoNetView();
            downloadBar.setVisibility(View.INVISIBLE);
        }
    }

    private void initRecyclerView() {
        recyclerView = new RecyclerView(context);
        // Zero change duration together with disabling change animations below makes item changes,
        // such as notifyDataSetChanged in refreshDetail, redraw in place without a cross-fade.
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.addItemDecoration(new SpecialSubjectItemDecoration22());
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Two vertical columns whose items may differ in height.
        StaggeredGridLayoutManager sglm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(sglm);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Margins keep the list between the 90 top bar and a 120 bottom area, which is taller than
        // the 98 download bar.
        lp.bottomMargin = Utils.toPx(120);
        lp.topMargin = Utils.toPx(90);
        contentLayout.addView(recyclerView, lp);
    }

    private void initNoNetView() {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Pushes the centered icon-and-text column down by 466 from its centered position.
        rlp.topMargin = Utils.toPx(466);
        noNetLayout.addView(linearLayout, rlp);

        ImageView noNetIcon = new ImageView(context);
        noNetIcon.setImageResource(R.drawable.special_subject_without_net_icon);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(Utils.toPx(148), Utils.toPx(106));
        llp.gravity = Gravity.CENTER;
        linearLayout.addView(noNetIcon, llp);

        TextView desText = new TextView(context);
        desText.setTextColor(0xFF999999);
        desText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        desText.setText(R.string.specialsubjectpage_without_net);
        llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.topMargin = Utils.toPx(44);
        linearLayout.addView(desText, llp);
    }

    private void initTopBar() {
        RelativeLayout topBar = new RelativeLayout(context);
        // Bar is 90 tall with a translucent black fill so the background shows through.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.toPx(90));
        topBar.setBackgroundColor(0x33000000);
        overlayLayout.addView(topBar, rlp);

        backButton = new ImageButton(context);
        backButton.setImageResource(R.drawable.timeline_back);
        backButton.setBackgroundColor(Color.TRANSPARENT);
        // A 140-wide, full-height back button gives a large touch target.
        rlp = new RelativeLayout.LayoutParams(Utils.toPx(140), LayoutParams.MATCH_PARENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        topBar.addView(backButton, rlp);

        TextView topBarTitle = new TextView(context);
        topBarTitle.setTextColor(0xFFFFFFFF);
        topBarTitle.setText(R.string.specialsubjectpage_topbar_title);
        topBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        topBar.addView(topBarTitle, rlp);

        shareButton = new ImageView(context);
        rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        // A small negative margin lets the share icon sit slightly past the right edge.
        rlp.rightMargin = Utils.toPx(-4);
        shareButton.setImageResource(R.drawable.specia_subject_page_share_icon);
        topBar.addView(shareButton, rlp);

        // Share is shown only when the network was available at build time, checked through
        // MainActivity.instance rather than context.
        if (NetWorkUtils.isNetworkAvailable(MainActivity.instance)) {
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.INVISIBLE);
        }
    }

    private void initBottomBar() {
        downloadBar = new RelativeLayout(context);
        downloadBar.setBackgroundColor(0xFFF5808E);
        // Starts invisible; updateDownloadState reveals it once data has loaded, and offline it is
        // never revealed.
        downloadBar.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.toPx(98));
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        overlayLayout.addView(downloadBar, rlp);

        downloadContent = new RelativeLayout(context);
        rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        downloadBar.addView(downloadContent, rlp);

        downloadIcon = new ImageView(context);
        // The id lets the text be positioned RIGHT_OF the icon within downloadContent.
        downloadIcon.setId(R.id.download_all);
        downloadIcon.setImageResource(R.drawable.special_subject_page_download_all_icon);
        rlp = new RelativeLayout.LayoutParams(Utils.toPx(42), Utils.toPx(42));
        downloadContent.addView(downloadIcon, rlp);

        downloadText = new TextView(context);
        downloadText.setTextColor(0xFFFFFFFF);
        downloadText.setText(R.string.specialsubjectpage_bottombar_download);
        downloadText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.RIGHT_OF, R.id.download_all);
        rlp.leftMargin = Utils.toPx(16);
        downloadContent.addView(downloadText, rlp);
    }

    @Override
    public void showDetail(DetailTranformation detail) {
        // Kept for the share handler, which reads its share info later.
        this.detail = detail;
        showDetail2(this.detail);
        TongJi.godpolicy.trackClickById(detail.getStatId(), MainActivity.instance);
    }

    @Override
    public void showDetailWithRecommend(DetailTranformation detail, List<DetailTranformation> recommends) {
        this.detail = detail;
        showDetailWithRecommend2(detail, recommends);
        TongJi.godpolicy.trackClickById(detail.getStatId(), MainActivity.instance);
    }

    /**
     * Any earlier adapter is released and replaced rather than reused; the new one gets the
     * detail, the download and template listeners, and then the bar is synced to its ready count.
     */
    public void showDetail2(DetailTranformation detail) {
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        adapter = new SpecialSubjectAdapter22(context);
        adapter.setDetail(detail);
        adapter.setOneKeyDownloadListener(oneKeyDownloadListener);
        adapter.setTemplateItemListener(templateItemListener);
        recyclerView.setAdapter(adapter);
        updateDownloadState();
    }

    /**
     * Same as showDetail2 but also wires moreRecommendListener, so the footer and recommended
     * items respond.
     */
    public void showDetailWithRecommend2(DetailTranformation detail, List<DetailTranformation> recommends) {
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        adapter = new SpecialSubjectAdapter22(context);
        adapter.setDetailWithRecommends(detail, recommends);
        adapter.setOneKeyDownloadListener(oneKeyDownloadListener);
        adapter.setMoreRecommendListener(moreRecommendListener);
        adapter.setTemplateItemListener(templateItemListener);
        recyclerView.setAdapter(adapter);
        updateDownloadState();
    }

    /**
     * Reuses the current adapter instead of replacing it and scrolls back to the top; adapter must
     * be non-null, which holds because only an adapter built by showDetailWithRecommend2 can call
     * this.
     */
    private void refreshDetail(DetailTranformation detail, List<DetailTranformation> recommends) {
        adapter.setDetailWithRecommends(detail, recommends);
        adapter.notifyDataSetChanged();
        recyclerView.smoothScrollToPosition(0);
    }

    /**
     * Maps the code returned by countReadyTemplates to the bar's look; any other value leaves the
     * bar as it was, invisible if it was never shown.
     */
    private void updateDownloadState() {
        int state = adapter.countReadyTemplates();
        // Example: 777 sets downloaded, shows the success icon, stops any spinning, switches to
        // the muted background and reveals the bar.
        if (777 == state) {  // 全部下载完成
            downloaded = true;
            downloadIcon.setImageResource(R.drawable.special_subject_page_download_success_icon);
            downloadIcon.clearAnimation();
            downloadText.setText(R.string.specialsubjectpage_bottombar_downloaded);
            downloadBar.setBackgroundColor(0xFF826C6D);
            if (downloadBar != null && downloadBar.getVisibility() == View.INVISIBLE) {
                downloadBar.setVisibility(View.VISIBLE);
            }
        } else if (888 == state) {
            if (downloadBar != null && downloadBar.getVisibility() == View.INVISIBLE) {
                downloadBar.setVisibility(View.VISIBLE);
            }
        } else if (666 == state) { // 所有的模板都不需要一键下载
            downloaded = true;
            if (downloadContent != null) {
                downloadContent.setVisibility(View.INVISIBLE);
            }
            if (downloadBar != null) {
                downloadBar.setBackgroundColor(0xFF826C6D);
                if (downloadBar.getVisibility() == View.INVISIBLE) {
                    downloadBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 设置监听器
     */
    private void setListeners() {
        // All three views take clicks, but only the download bar and the share icon take the touch
        // listener for press feedback.
        backButton.setOnClickListener(this);
        downloadBar.setOnClickListener(this);
        downloadBar.setOnTouchListener(touchListener);
        shareButton.setOnClickListener(this);
        shareButton.setOnTouchListener(touchListener);
    }

    /**
     * 通用触摸事件监听
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Dims to 0.4 on press and restores to full on release or cancel; returning false lets
            // the click listener still receive the tap.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Download dimming happens only while not downloaded, matching the gate in
                    // onClick.
                    if (v == downloadBar && !downloaded) {
                        downloadIcon.setAlpha(0.4f);
                        downloadText.setTextColor(0x66FFFFFF);
                    }

                    if (v == shareButton) shareButton.setAlpha(0.4f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (v == downloadBar && !downloaded) {
                        downloadIcon.setAlpha(1.0f);
                        downloadText.setTextColor(0xFFFFFFFF);
                    }

                    if (v == shareButton) shareButton.setAlpha(1.0f);
                    break;
            }
            return false;
        }
    };

    /**
     * 模板单击监听器
     */
    SpecialSubjectAdapter22.TemplateItemListener templateItemListener = new SpecialSubjectAdapter22.TemplateItemListener() {
        @Override
        public void onTemplateClick(TemplatePreview template) {
            // Closes this page before opening the picker, and clears the template's new-item tip,
            // saving it through updatePreview first.
            MainActivity.instance.closeActiveOverlay();

            template.setIsNewMustTip(false);
            TemplatePreviewUtils.updatePreview(template);

            // Theme 11 passes a different second argument to openPhotoPicker than every other
            // theme.
            if (template.getTheme() == 11) {
                MainActivity.instance.openPhotoPicker(template, 16729857);
            } else {
                MainActivity.instance.openPhotoPicker(template, 16730371);
            }
        }
    };

    /**
     * 相关推荐监听器
     */
    BottomMoreRecommendAdapter.MoreRecommendListener moreRecommendListener = new BottomMoreRecommendAdapter.MoreRecommendListener() {

        @Override
        public void onArtClick(String id) {

        }

        @Override
        public void onFootClick() { // 点击查看更多
            // The footer closes this page and opens the full list of collections.
            MainActivity.instance.closeActiveOverlay();
            MainActivity.instance.showSpecialSubjectMore();
        }

        @Override
        public void onItemClick(DetailTranformation detail, List<DetailTranformation> recommends) {
            // Choosing a recommended collection swaps content in place through refreshDetail
            // instead of opening a new page.
            refreshDetail(detail, recommends);
        }
    };

    /**
     * 一键下载监听器处理
     */
    SpecialSubjectAdapter22.OneKeyDownloadListener oneKeyDownloadListener = new SpecialSubjectAdapter22.OneKeyDownloadListener() {
        @Override
        public void onDownloadStart() {
            // Shows a spinning icon and in-progress text; the rotation is cleared by
            // onDownloadFinish or by updateDownloadState on a 777 code.
            if (downloadIcon != null) {
                downloadIcon.setImageResource(R.drawable.special_subject_page_downloading_all_icon);
                downloadIcon.startAnimation(AnimationUtils.loadAnimation(context, R.anim.cloudalbum_rotating));
                downloadText.setText(R.string.specialsubjectpage_bottombar_downling);
            }
        }

        @Override
        public void onDownloadFinish() {
            if (downloadIcon != null && downloadBar != null) {
                // Same end state as the 777 branch of updateDownloadState, except that the bar's
                // visibility is not changed here.
                downloaded = true;
                downloadIcon.setImageResource(R.drawable.special_subject_page_download_success_icon);
                stopDownloadAnimation(downloadIcon);
                downloadText.setText(R.string.specialsubjectpage_bottombar_downloaded);
                downloadBar.setBackgroundColor(0xFF826C6D);
            }
        }

        // Clears the animation only if one is attached and has started.
        private void stopDownloadAnimation(ImageView target) {
            if (target != null) {
                Animation anim = target.getAnimation();
                if (anim != null && anim.hasStarted()) target.clearAnimation();
            }
        }
    };

    /**
     * 分享处理
     */
    SspShareLayout.ShareClickListener shareClickListener = new SspShareLayout.ShareClickListener() {
        @Override
        public void onShareClick(int share_type) {

            // Four share codes take the same path; any other code closes the share layout.
            switch (share_type) {
                case 10001:
                case 10000:
                case 1005:
                case 10004:
                    // The platform is set before the network check, so it stays set even when the
                    // share is skipped.
                    shareManager.setPlatform(share_type);

                    // Requires a detail from showDetail or showDetailWithRecommend and a live
                    // network.
                    if (detail != null && NetWorkUtils.isNetworkAvailable(MainActivity.instance)) {
                        DetailTranformation.UnlockOrShareInfoBean infoBean = detail.getUnlockOrShareInfoBean();
                        try {
                            // Builds a local path from the camera directory plus the file name
                            // taken from the share image URL; if that file does not exist nothing
                            // is shared and no message appears. Any exception, including a null
                            // infoBean, shows the share-failed toast.
                            String shareImagePath = SspConstant.cameraDirectory + presenter.extractFileName(infoBean.getShareImageUrl());
                            if (!TextUtils.isEmpty(shareImagePath) && new File(shareImagePath).exists()) {
                                // Code 10001 sends the share text as the title with no separate
                                // text; the other codes send title and text separately.
                                if (share_type == 10001) {
                                    shareManager.setImagePath(shareImagePath).setTitle(infoBean.getShareText()).setLink(infoBean.getSharelink()).setCallback(shareCallback).share();
                                } else {
                                    shareManager.setImagePath(shareImagePath).setTitle(infoBean.getShareTitle()).setText(infoBean.getShareText()).setLink(infoBean.getSharelink()).setCallback(shareCallback).share();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showToast(context, ChangeLanguageHelper.getString(R.string.share_fail));
                        }
                    } else {// 没网时
                        ToastUtils.showToast(MainActivity.instance, ChangeLanguageHelper.getString(R.string.specialsubjectpage_without_net));
                    }
                    break;
                default:
                    // isShown is true only while the layout is attached and visible; nulling it
                    // lets the next share click build a fresh layout.
                    if (shareLayout != null && shareLayout.isShown()) {
                        contentLayout.removeView(shareLayout);
                        shareLayout = null;
                    }
                    break;
            }
        }
    };

    /**
     * 分享回调处理
     */
    ShareManager.ShareCallback shareCallback = new ShareManager.ShareCallback() {
        @Override
        public void success() {
            ToastUtils.showToast(context, ChangeLanguageHelper.getString(R.string.share_success));
        }

        @Override
        public void fail() {
            // Hides the soft keyboard before the failure toast.
            Utils.hideSoftInput(context, getApplicationWindowToken());
            ToastUtils.showToast(context, ChangeLanguageHelper.getString(R.string.share_fail));
        }
    };

    /**
     * 监听器处理
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Independent checks; each view matches at most one of them.
        if (v == backButton) {
            TongJi.godpolicy.trackClickById(R.string.首页_模板专题页_主页面_返回, context);
            MainActivity.instance.closeActiveOverlay();
        }

        // Ignored once downloaded; adapter is null until the presenter has delivered a detail.
        if (v == downloadBar && !downloaded) {
            TongJi.godpolicy.trackClickById(R.string.首页_模板专题页_主页面_一键下载, context);
            if (adapter != null) adapter.startAllDownloads();
        }

        if (v == shareButton) {
            TongJi.godpolicy.trackClickById(R.string.首页_模板专题页_主页面_分享模板专题, context);
            showShareLayout();
        }
    }

    private void showShareLayout() {
        // ShareManager is created once on the first share click and reused; the share layout is
        // new each time.
        if (shareManager == null) shareManager = new ShareManager(context);
        shareLayout = new SspShareLayout(context);
        shareLayout.setShareClickListener(shareClickListener);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentLayout.addView(shareLayout, flp);
    }


    /**
     * Releases the presenter and adapter, then drops references to the background, share manager
     * and three listener fields; it is called from onClose.
     */
    public void release() {
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        if (background != null) {
            background = null;
        }
        if (presenter != null) {
            presenter = null;
        }
        if (shareManager != null) {
            shareManager = null;
        }

        touchListener = null;
        oneKeyDownloadListener = null;
        shareCallback = null;

        // Only a request; the runtime may ignore it.
        System.gc();
    }

    @Override
    public void onRestore() {
    }

    @Override
    public void onClose() {
        // Restores immersive mode before tearing down, undoing the reset done in the constructor.
        SystemUI.enterImmersiveMode((Object) getContext());
        release();
    }

    @Override
    public boolean handleBack() {
        // Returning false leaves back handling to the caller; the other lifecycle and key hooks
        // below do the same.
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
        // Forwards activity results to the share manager's QZone helper, when one exists, so that
        // share flow can complete; the result still reports false.
        if (shareManager != null && shareManager.getQzoneBlog() != null) {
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

}
