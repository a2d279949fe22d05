/*
 * Offers the save choices for a finished puzzle (upload, save to phone and, outside modes 16389
 * and 16390, save as draft), then shows progress until a SaveStateEvent arrives. initialize
 * registers for events, keeps the screen on, builds a video progress manager in mode 16389, wires
 * the listeners, builds the views, and either animates the buttons in or opens straight in the
 * saving state. A click switches to the loading view and calls the Callback, whose result comes
 * back over the event bus. canExit is cleared while saving and set again on success or failure,
 * and onClose undoes the registrations.
 */
package cn.garmevio.jane.pagepuzzle;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jane.common.widget.EffectiveImageButton;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.event.SaveStateEvent;
import cn.garmevio.jane.page.community.JaneCommunityGlobalHub;
import cn.garmevio.jane.pagepuzzle.video.MixVideoProgressManager;
import cn.garmevio.jane.util.AnimationUtils;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.simplepage.SimpleRelativeLayoutPage;
import cn.garmevio.puzzle.LoaingPercentView;
import cn.garmevio.puzzleVideo.info.UserVideoInfo;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.userinfo.login.HomeLoginPage;
import cn.garmevio.userinfo.login.SimpleLoginListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PuzzleSavePage extends SimpleRelativeLayoutPage {

    private Bitmap background;
    /**
     * When true the buttons animate in; when false the page opens straight in the saving state and
     * no choice is shown.
     */
    private boolean animated = false;
    /**
     * False while a save runs; both handleBack and taps on the page background check it before
     * leaving.
     */
    private boolean canExit = true;
    /**
     * Records whether this page has added FLAG_KEEP_SCREEN_ON, so repeated requests for the same
     * state do not add or clear the flag again.
     */
    private boolean keepScreenOnApplied = false;
    private int mode;
    private ItemView uploadItem;
    private ItemView localSaveItem;
    private ItemView draftItem;
    private RelativeLayout buttonContainer;
    private RelativeLayout loadingContainer;
    private LoaingPercentView loadingView;
    private ImageView loadingAnim;
    private ImageView statusIcon;
    private View.OnClickListener clickListener;
    private Callback callback;
    private MixVideoProgressManager videoProgress;

    /**
     * Implemented by the owner to perform the save; each method is called after the page has
     * switched to its loading view, and the outcome is expected back as a SaveStateEvent.
     */
    public interface Callback {
        void onUpload();

        void onSaveLocal();

        void onSaveDraft();
    }

    public PuzzleSavePage(@NonNull Context context, Bitmap bg, int mode, boolean animated) {
        super(context);
        initialize(bg, mode, animated, null);
    }

    public PuzzleSavePage(@NonNull Context context, Bitmap bg, int mode, boolean animated, List<UserVideoInfo> videoInfoList) {
        super(context);
        initialize(bg, mode, animated, videoInfoList);
    }

    private void initialize(Bitmap bgBitmap, int pageMode, boolean showAnimation, List<UserVideoInfo> videoList) {
        // Registered before the rest of set-up and unregistered in onClose, so every result event
        // in between reaches onSaveStateEvent.
        EventBus.getDefault().register(this);
        background = bgBitmap;
        mode = pageMode;
        animated = showAnimation;
        ThirdStatistics.onPageStart(getContext(), "保存界面");
        TongJi.godpolicy.trackScreenView(R.string.页面_保存_保存页_主页面, getContext());
        setWindowKeepScreenOn(true);

        // The video progress manager is built before setupListeners so that its progress callback
        // can be attached there.
        if (mode == 16389) {
            videoProgress = new MixVideoProgressManager(videoList, animated);
            videoProgress.register2();
        }

        // Listeners must come first: buildViews hands clickListener to each item, and it would
        // still be null otherwise.
        setupListeners();
        buildViews();

        if (animated) {
            playEntranceAnimation();
        } else {
            showSavingState();
        }
    }

    private void buildViews() {
        setBackground(new BitmapDrawable(background));

        LayoutParams pp;

        pp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pp.addRule(CENTER_IN_PARENT);
        buttonContainer = new RelativeLayout(getContext());
        addView(buttonContainer, pp);

        // Each item is 576 by 120 dp and centred; the first sits 80 dp down, and each later item
        // is placed 58 dp below the one before it.
        pp = new LayoutParams(Utils.toDp(576), Utils.toDp(120));
        pp.addRule(CENTER_HORIZONTAL);
        pp.topMargin = Utils.toDp(80);
        uploadItem = new ItemView(getContext(),
                R.drawable.save_upload_myshow,
                R.drawable.save_upload_myshow_hover,
                R.string.savebtnspage_timeline_save);
        buttonContainer.addView(uploadItem, pp);
        uploadItem.setId(R.id.timeline);
        uploadItem.setOnClickListener(clickListener);

        pp = new LayoutParams(Utils.toDp(576), Utils.toDp(120));
        pp.addRule(CENTER_HORIZONTAL);
        pp.addRule(BELOW, R.id.timeline);
        pp.topMargin = Utils.toDp(58);
        localSaveItem = new ItemView(getContext(),
                R.drawable.save_puzzle_alterview_savepuzzle_but,
                R.drawable.save_puzzle_alterview_savepuzzle_but_hover,
                R.string.savebtnspage_save_phone);
        buttonContainer.addView(localSaveItem, pp);
        localSaveItem.setId(R.id.save_this_locality);
        localSaveItem.setOnClickListener(clickListener);
        // Starts transparent so that playEntranceAnimation can fade it in.
        localSaveItem.setAlpha(0f);

        // Modes 16389 and 16390 get no draft option, and draftItem stays null;
        // playEntranceAnimation and the click handler both allow for that.
        if (mode != 16389 && mode != 16390) {
            pp = new LayoutParams(Utils.toDp(576), Utils.toDp(120));
            pp.addRule(CENTER_HORIZONTAL);
            pp.addRule(BELOW, R.id.save_this_locality);
            pp.topMargin = Utils.toDp(58);
            draftItem = new ItemView(getContext(),
                    R.drawable.save_drafts_alterview_savedrafts_but,
                    R.drawable.save_drafts_alterview_savedrafts_but_hover,
                    R.string.savebtnspage_save_draft);
            buttonContainer.addView(draftItem, pp);
            draftItem.setOnClickListener(clickListener);
            draftItem.setAlpha(0f);
        }

        pp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pp.addRule(CENTER_IN_PARENT);
        loadingContainer = new RelativeLayout(getContext());
        addView(loadingContainer, pp);
        // Stays hidden until a save starts; the percent view and the spinner image share one 120
        // dp square, with the status icon centred on top.
        loadingContainer.setVisibility(INVISIBLE);

        pp = new LayoutParams(Utils.toDp(120), Utils.toDp(120));
        loadingView = new LoaingPercentView(getContext(), Utils.toDp(120), Utils.toDp(120));
        loadingContainer.addView(loadingView, pp);

        pp = new LayoutParams(Utils.toDp(120), Utils.toDp(120));
        loadingAnim = new ImageView(getContext());
        loadingContainer.addView(loadingAnim, pp);
        loadingAnim.setBackgroundResource(R.drawable.save_puzzle_loading);

        pp = new LayoutParams(Utils.toDp(44), Utils.toDp(44));
        pp.addRule(CENTER_IN_PARENT);
        statusIcon = new ImageView(getContext());
        loadingContainer.addView(statusIcon, pp);
    }

    /**
     * Used when the page opens without animation: the choices never show, the percent view is
     * displayed and back is blocked at once.
     */
    private void showSavingState() {
        canExit = false;
        buttonContainer.setVisibility(INVISIBLE);
        loadingContainer.setVisibility(VISIBLE);
        loadingView.setVisibility(VISIBLE);
        loadingAnim.setVisibility(INVISIBLE);
        statusIcon.setImageResource(R.drawable.video_save_puzzle_preview_icon);
    }

    /**
     * Each item rises by Utils.toDp(40) over 300 ms, starting after 0, 200 and 500 ms, while its
     * fade starts at once and lasts 200, 1000 and 2000 ms. So the draft item moves between 500 and
     * 800 ms but reaches full opacity only at 2000 ms.
     */
    private void playEntranceAnimation() {
        float from = 0f;
        float to = -1.0f * Utils.toDp(40);
        int duration = 300;
        ObjectAnimator anim = ObjectAnimator.ofFloat(uploadItem, "translationY", new float[]{from, to});
        AnimatorSet as = new AnimatorSet();
        as.play(anim);
        as.setDuration(duration);
        as.start();
        ObjectAnimator alphaAni = ObjectAnimator.ofFloat(uploadItem, "alpha", new float[]{0, 1f});
        alphaAni.setDuration(200);
        alphaAni.start();

        ObjectAnimator anim1 = ObjectAnimator.ofFloat(localSaveItem, "translationY", new float[]{from, to});
        AnimatorSet as1 = new AnimatorSet();
        as1.play(anim1);
        as1.setStartDelay(200);
        as1.setDuration(duration);
        as1.start();
        ObjectAnimator alphaAni1 = ObjectAnimator.ofFloat(localSaveItem, "alpha", new float[]{0, 1f});
        alphaAni1.setDuration(1000);
        alphaAni1.start();

        // Stops here in the modes that build no draft item.
        if (draftItem == null) {
            return;
        }
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(draftItem, "translationY", new float[]{from, to});
        AnimatorSet as2 = new AnimatorSet();
        as2.play(anim2);
        as2.setStartDelay(500);
        as2.setDuration(duration);
        as2.start();
        ObjectAnimator alphaAni2 = ObjectAnimator.ofFloat(draftItem, "alpha", new float[]{0, 1f});
        alphaAni2.setDuration(2000);
        alphaAni2.start();
    }

    private void setupListeners() {
        clickListener = new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Views are matched by identity, so a null draftItem never matches. A tap on the
                // page itself leaves only while canExit is true.
                if (v == uploadItem) {
                    onUploadClicked();
                } else if (v == localSaveItem) {
                    onSaveLocalClicked();
                } else if (v == draftItem) {
                    onSaveDraftClicked();
                } else if (v == PuzzleSavePage.this) {
                    if (canExit) {
                        MainActivity.getInstance().onBackPressed();
                    }
                }
            }
        };
        setOnClickListener(clickListener);

        // Present only in mode 16389; each progress value is passed unchanged to the percent
        // view's clipping.
        if (videoProgress != null) {
            videoProgress.setCallBack(new MixVideoProgressManager.ProgressCallBack() {
                @Override
                public void onProgress(int progress) {
                    if (loadingView != null)
                        loadingView.setClipping(progress);
                }
            });
        }
    }

    /**
     * Mode 16389 shows the percent view driven by video progress; other modes show the loading
     * image rotating with an 800 ms period.
     */
    private void showSavingProgress() {
        canExit = false;
        buttonContainer.setVisibility(INVISIBLE);
        loadingContainer.setVisibility(VISIBLE);
        if (mode == 16389) {
            loadingView.setVisibility(VISIBLE);
            loadingAnim.setVisibility(INVISIBLE);
        } else {
            loadingView.setVisibility(INVISIBLE);
            loadingAnim.setVisibility(VISIBLE);
            AnimationUtils.startRotateAnimation(loadingAnim, 800, -1);
        }
    }

    /**
     * Delivered on the main thread. On success canExit is set before the back press, so handleBack
     * returns false and the page closes. On failure the fail icon stays and the user may leave by
     * back or tap; other values are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveStateEvent(SaveStateEvent event) {
        switch (event) {
            case SUCCSS:
                canExit = true;
                MainActivity.getInstance().onBackPressed();
                break;
            case FAIL:
                showFailState();
                canExit = true;
                break;
            default:
                break;
        }
    }

    /**
     * Reuses the loading layout with the percent view shown, the spinner hidden and the fail icon
     * as status.
     */
    private void showFailState() {
        buttonContainer.setVisibility(INVISIBLE);
        loadingContainer.setVisibility(VISIBLE);
        loadingView.setVisibility(VISIBLE);
        loadingAnim.setVisibility(INVISIBLE);
        statusIcon.setImageResource(R.drawable.save_fail_alterview_savedtimeline_but);
    }

    /**
     * A network connection is checked first, then a login. Without a login, a login page opens
     * over a darkened capture of this page; after a successful login the upload item is clicked
     * again, which reruns these checks and then starts the upload.
     */
    private void onUploadClicked() {
        TongJi.godpolicy.trackClickById(R.string.保存_保存页_主页面_上传至我的秀, getContext());
        if (!NetWorkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showToast(getContext().getApplicationContext(), ChangeLanguageHelper.getString(R.string.savebtnspage_please_connect));
        } else if (Configure.isLoggedIn()) {
            showSavingProgress();
            if (callback != null) {
                callback.onUpload();
            }
        } else {
            TongJi.trackEvent("首页/登录");
            Constant.defaultEnabled = false;
            Bitmap bg = ScreenCutUtils.captureView(PuzzleSavePage.this);
            bg = Utils.applyFilterDarken(bg);
            HomeLoginPage page = new HomeLoginPage(getContext(), bg);
            page.setOnLoginListener(new SimpleLoginListener() {
                @Override
                public void onLoginSuccess() {
                    Configure.commitLogin();
                    uploadItem.callOnClick();
                }
            });
            MainActivity.instance.showOverlayWithTag(page, HomeLoginPage.class.getSimpleName());
            page.setmHasAnimation(false);
        }
    }

    /**
     * The status icon matches the target, the video icon in mode 16389 and the picture icon
     * otherwise, and is set before the callback so it shows while the save runs.
     */
    private void onSaveLocalClicked() {
        showSavingProgress();
        TongJi.godpolicy.trackClickById(R.string.保存_保存页_主页面_保存至本地, getContext());
        if (mode == 16389) {
            statusIcon.setImageResource(R.drawable.video_save_puzzle_preview_icon);
        } else {
            statusIcon.setImageResource(R.drawable.save_puzzle_alterview_savepuzzle_but);
        }
        if (callback != null) {
            callback.onSaveLocal();
        }
    }

    private void onSaveDraftClicked() {
        showSavingProgress();
        TongJi.godpolicy.trackClickById(R.string.保存_保存页_主页面_保存至草稿箱, getContext());
        statusIcon.setImageResource(R.drawable.save_drafts_alterview_savedrafts_but);
        if (callback != null) {
            callback.onSaveDraft();
        }
    }

    /**
     * Optional; when it is null, a choice still switches to the loading view but starts no save.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Presses the save-to-phone item itself when launchMode is 2 or a community restore is
     * running, and does nothing otherwise.
     */
    public void autoSaveLocally() {
        if (localSaveItem != null && (MainActivity.launchMode == 2 ||
                JaneCommunityGlobalHub.isRestoring())) {
            localSaveItem.callOnClick();
        }
    }

    /**
     * One option row: a 44 dp icon button and a white 13 sp label on a shared background.
     */
    private class ItemView extends LinearLayout {
        private EffectiveImageButton button;
        private TextView label;

        public ItemView(Context context, int icon, int iconHover, @StringRes int label) {
            super(context);
            setup(icon, iconHover, label);
        }

        private void setup(int icon, int iconHover, @StringRes int labelResId) {
            setOrientation(HORIZONTAL);
            setBackgroundResource(R.drawable.save_puzzle_alterview_savepuzzle_myshow);

            LinearLayout.LayoutParams lp;

            lp = new LinearLayout.LayoutParams(Utils.toDp(44), Utils.toDp(44));
            lp.topMargin = Utils.toDp(38);
            // With Chinese labels the icon gets a 75 dp left margin; other languages get 99 dp.
            if (ChangeLanguageHelper.isChinese()) {
                lp.leftMargin = Utils.toDp(75);
            } else {
                lp.leftMargin = Utils.toDp(99);
            }

            button = new EffectiveImageButton(getContext(), icon, iconHover);
            addView(button, lp);

            lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.topMargin = Utils.toDp(43);
            lp.leftMargin = Utils.toDp(30);
            label = new TextView(getContext());
            addView(label, lp);
            label.setText(labelResId);
            label.setTextSize(13f);
            label.setTextColor(Color.WHITE);
        }
    }

    /**
     * Any Throwable, for example a ClassCastException when the context is not an Activity, is
     * swallowed and leaves keepScreenOnApplied unchanged.
     */
    private void setWindowKeepScreenOn(boolean keepScreenOn) {
        try {
            if (keepScreenOn && !keepScreenOnApplied) {
                ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                keepScreenOnApplied = true;
            } else if (!keepScreenOn && keepScreenOnApplied) {
                ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                keepScreenOnApplied = false;
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Returns true to consume back while a save runs; once canExit is true it logs the
     * return-to-edit click and returns false so the page closes.
     */
    @Override
    public boolean handleBack() {
        boolean ret = true;
        if (canExit) {
            TongJi.godpolicy.trackClickById(R.string.保存_保存页_主页面_返回编辑页, getContext());
            ret = false;
        }
        return ret;
    }

    @Override
    public void onClose() {
        // Reverses initialize: event bus, video progress registration, the screen-on flag and the
        // page statistics.
        super.onClose();
        EventBus.getDefault().unregister(this);
        if (videoProgress != null)
            videoProgress.unregister2();
        setWindowKeepScreenOn(false);
        ThirdStatistics.onPageEnd(getContext(), "保存界面");
    }

    @Override
    public boolean onActivityPaused() {
        // The screen-on flag is dropped while the activity is paused and put back on resume.
        setWindowKeepScreenOn(false);
        return super.onActivityPaused();
    }

    @Override
    public boolean onActivityResumed() {
        setWindowKeepScreenOn(true);
        return super.onActivityResumed();
    }
}
