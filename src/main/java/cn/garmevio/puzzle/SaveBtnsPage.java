/*
 * Shows a save page over a filtered copy of the given bitmap, with animated buttons to upload to
 * the timeline, save to the phone or save as a draft, and swaps them for a spinner, a progress
 * ring or a failure view once one is tapped. One click listener handles every tap: it records the
 * SaveType, sets saving and calls the matching Listener method. Outside code then drives the page
 * through showSaveFail, showNetworkError, showExpiredLogin, setSaveStatue and the percent setters.
 * The static helpers find this page among MainActivity's overlays. setTLBtnGone or prepare must
 * run before showSaveFail, because only buildLoadingViews creates videoLoadingContainer.
 */
package cn.garmevio.puzzle;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jane.common.util.SDCardUtils;
import cn.garmevio.jane.common.widget.EffectiveImageButton;
import cn.garmevio.jane.common.widget.UIAlertViewDialog;
import cn.garmevio.jane.page.community.JaneCommunityGlobalHub;
import cn.garmevio.jane.util.AnimationUtils;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.pageframework.simplepage.SimpleRelativeLayoutPage;
import cn.garmevio.puzzleVideo.openGl.OpenGLStyleHelper;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.userinfo.login.HomeLoginPage;
import cn.garmevio.userinfo.login.OnLoginListener;

public class SaveBtnsPage extends SimpleRelativeLayoutPage {

    /**
     * Drawables for the icon at the centre of the spinner. showLoading reads index 1 for SVAE and
     * index 0 for DRAFT.
     */
    private static int buttonIcons[] = new int[]{R.drawable.save_drafts_alterview_savedrafts_but // 0
            , R.drawable.save_puzzle_alterview_savepuzzle_but //1
            , R.drawable.save_upload_myshow //2
    };

    /**
     * Picks the icon showLoading puts inside the spinner. MYSHOW falls to the default case and
     * leaves whatever icon was set before.
     */
    private enum LOADING_TYPE {
        SVAE, DRAFT, MYSHOW
    }

    /**
     * Set when a save starts and read back through getType and currentSaveType. NONE stays until a
     * save sets it, and the marker branch of the local save never changes it.
     */
    public enum SaveType {
        TIMELINE, SAVE, DRAFT, NONE
    }

    private SaveType saveType = SaveType.NONE;
    /**
     * Chooses the progress style in the click listener: true gives the percent views
     * (showVideoSaveLoading, showTimelineLoading), false gives the spinner (showSaveLoading,
     * showMyshowLoading).
     */
    private boolean marker; //标识

    public SaveType getType() {
        return saveType;
    }

    private Bitmap backgroundBitmap;
    private Listener listener;

    private LinearLayout mainContainer;
    private LinearLayout timelineButton; // 按钮
    private TextView timelineText;
    private EffectiveImageButton timelineIcon;

    private LinearLayout saveLocalButton;
    private TextView saveLocalText;
    private EffectiveImageButton saveLocalIcon;

    private LinearLayout draftButton;
    private EffectiveImageButton draftIcon;
    private TextView draftText;

    private RelativeLayout loadingContainer;
    private ImageView loadingSpinner;
    private ImageView loadingIcon;

    /**
     * Built in buildButtons. It is fed by setLoaingTimeLinePercent, and by
     * setLoaingVideoSavePercent while saveType is TIMELINE.
     */
    private LoaingPercentView timelineLoadingView; // 进度条
    private LinearLayout timelineLoadingContainer;

    /**
     * Stays null until buildLoadingViews runs, unlike the timeline ring, which buildButtons
     * creates.
     */
    private LoaingPercentView videoLoadingView; // 进度条
    private LinearLayout videoLoadingContainer;

    private LinearLayout saveFailLayout;

    private Context context;
    /**
     * Set just before a Listener method is called and cleared by showSaveFail, setSaveStatue and a
     * cancelled login. handleBack returns it as its result, so this flag decides that return value
     * once the OpenGL checks pass.
     */
    private boolean saving = false;
    /**
     * Tracks whether this page added the keep-screen-on window flag, so applyKeepScreenOn adds or
     * clears the flag only on a real change.
     */
    private boolean keepScreenOn = false;
    private boolean inEditFlow = false;//在编辑模式

    private boolean pendingExit = false;//准备退出，指滤镜音效没处理完

    /**
     * Set when a marker-mode local save or a timeline upload starts. Shown code never sets it back
     * to false, so after either it stays true for the page's life and feeds the second guard in
     * handleBack.
     */
    private boolean saveFinished = false;

    /**
     * False while a loading view is shown. The click listener then ignores every tap, including
     * taps on the page background that would otherwise go back.
     */
    private boolean clickEnabled = true;

    /**
     * Stored by setTLBtnGone and read later by buildLoadingViews to pick the icon in the video
     * progress ring and its size.
     */
    private boolean tlBtnGone;

    public void setInEditFlow(boolean flag) {
        inEditFlow = flag;
    }

    public void setPendingExit(boolean pendingExit) {
        this.pendingExit = pendingExit;
    }

    /**
     * Fields are assigned before initView because buildButtons reads context and initView reads
     * backgroundBitmap.
     */
    public SaveBtnsPage(Context context, Bitmap backgroundBitmap, Listener listener) {
        super(context);
        this.backgroundBitmap = backgroundBitmap;
        this.listener = listener;
        this.context = context;
        // Audio is switched off while this page is open. showSaveFail, or a background tap in edit
        // flow, turns it back on. handleBack reads this switch, so while it is false and edit flow
        // plus pendingExit or saveFinished hold, back returns true.
        OpenGLStyleHelper.enableAudio = false;
        //生成背景图
        initView();
        //统计
        ThirdStatistics.onPageStart(getContext(), "保存界面");
        // Screen-view tracking goes through the same godpolicy tracker that the click listener and
        // handleBack use for their click events.
        TongJi.godpolicy.trackScreenView(R.string.页面_保存_保存页_主页面, this.context);

        //设置屏幕长亮
        applyKeepScreenOn(true);
    }

    public void initView() {

        //设置背景
        Drawable drawable = Utils.toFilteredDrawableC(backgroundBitmap);
        // If the filtered drawable comes back null, the page keeps its default background.
        if (drawable != null)
            setBackgroundDrawable(drawable);

        buildButtons();
        // The page itself uses the shared listener. A tap that misses every button reaches its
        // final else branch and goes back to the edit page.
        setOnClickListener(clickListener);

    }

    public void triggerLocalSave() {
        // Simulates a tap on save-to-phone only when launchMode is 2 or a community restore is in
        // progress. callOnClick goes through the same listener, so clickEnabled and marker still
        // apply.
        if (saveLocalButton != null && (MainActivity.launchMode == 2 || JaneCommunityGlobalHub.isRestoring())) {
            saveLocalButton.callOnClick();
        }
    }

    /**
     * 创建按钮
     */
    private void buildButtons() {

        // An empty horizontal strip at the bottom whose visibility is toggled with the loading
        // states. Its height scales with screen height: for example, 2076 px high gives 2076 * 80
        // / 1038 = 160.
        mainContainer = new LinearLayout(getContext());
        LayoutParams mllp = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getScreenHeight() * 80 / 1038);

        mllp.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        mainContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mainContainer, mllp);

        // Fills the page. Every button and status view below sits inside it, placed by top margins
        // and BELOW rules, so the ids set on the timeline and save-local buttons are what link the
        // stack.
        RelativeLayout buttonlayer = new RelativeLayout(context);
        LayoutParams butlayparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        butlayparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(buttonlayer, butlayparams);
        /****************************timelineButton*************************************************************************/

        timelineButton = new LinearLayout(getContext());
        timelineButton.setOnClickListener(clickListener);
        timelineButton.setId(R.id.timeline);
        timelineButton.setClickable(true);
        LayoutParams timelineButtonLayoutParams = new LayoutParams(Utils.scaleSize(576), Utils.scaleSize(120));
        // On screens taller than 1.8 times their width, the timeline button starts a quarter of
        // the height down. For 2400x1080 (ratio 2.22) that gives (2400 - 1200) / 2 = 600.
        // Otherwise, for 1920x1080 (ratio 1.78) it gives (int) ((1920 - 1920 / 1.85) / 2) = 441.
        // Either value is then passed through scaleSize.
        if (((float) Utils.getScreenHeight() / (float) Utils.getScreenWidth()) > 1.8) {
            timelineButtonLayoutParams.topMargin = Utils.scaleSize((Utils.getScreenHeight() - Utils.getScreenHeight() / 2) / 2);
        } else {
            timelineButtonLayoutParams.topMargin = Utils.scaleSize((int) ((Utils.getScreenHeight() - Utils.getScreenHeight() / 1.85) / 2));
        }
        timelineButtonLayoutParams.addRule(CENTER_HORIZONTAL);
        timelineButton.setBackgroundResource(R.drawable.save_puzzle_alterview_savepuzzle_myshow);
        buttonlayer.addView(timelineButton, timelineButtonLayoutParams);

        timelineIcon = new EffectiveImageButton(getContext(), R.drawable.save_upload_myshow, R.drawable.save_upload_myshow_hover);
        LinearLayout.LayoutParams timelineIconLayoutParams = new LinearLayout.LayoutParams(Utils.scaleSize(44), Utils.scaleSize(44));
        timelineIconLayoutParams.topMargin = Utils.scaleSize(38);
        // The icon's left margin before scaling is 75 for Chinese and 99 for other languages. The
        // same rule is repeated for all three buttons.
        if (ChangeLanguageHelper.isChinese()) {
            timelineIconLayoutParams.leftMargin = Utils.scaleSize(75);
        } else {
            timelineIconLayoutParams.leftMargin = Utils.scaleSize(99);
        }

        timelineButton.addView(timelineIcon, timelineIconLayoutParams);

        timelineText = new TextView(getContext());
        LinearLayout.LayoutParams timelineTxtlayparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        timelineTxtlayparams.topMargin = Utils.scaleSize(43);
        timelineTxtlayparams.leftMargin = Utils.scaleSize(30);
        timelineText.setText(R.string.savebtnspage_timeline_save);
        timelineText.setTextSize(13);
        timelineText.setTextColor(0xffffffff);
        timelineButton.addView(timelineText, timelineTxtlayparams);

        /****************************Loading*************************************************************************/

        loadingContainer = new RelativeLayout(getContext());
        loadingContainer.setVisibility(View.INVISIBLE);
        LayoutParams loadingLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingLayoutParams.topMargin = (int) (Utils.getScreenHeight() / 2.15);
        // -1 is the value of RelativeLayout.TRUE, so this turns the centring rule on.
        loadingLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        buttonlayer.addView(loadingContainer, loadingLayoutParams);

        loadingSpinner = new ImageView(getContext());
        loadingSpinner.setBackgroundResource(R.drawable.save_puzzle_loading);
        LayoutParams loadingSpinnerParams = new LayoutParams(Utils.scaleSize(120), Utils.scaleSize(120));
        loadingContainer.addView(loadingSpinner, loadingSpinnerParams);

        loadingIcon = new ImageView(getContext());
        LayoutParams loadingIconParams = new LayoutParams(Utils.scaleSize(44), Utils.scaleSize(44));
        loadingIconParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        loadingIconParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        loadingContainer.addView(loadingIcon, loadingIconParams);

        /****************************TimeLineLoading*************************************************************************/

        timelineLoadingContainer = new LinearLayout(getContext());
        timelineLoadingContainer.setVisibility(View.INVISIBLE);
        timelineLoadingContainer.setOrientation(LinearLayout.VERTICAL);
        timelineLoadingContainer.setGravity(Gravity.CENTER);
        LayoutParams timelineLoadingContainer_rlp;
        if (((float) Utils.getScreenHeight() / (float) Utils.getScreenWidth()) > 1.8) {
            timelineLoadingContainer_rlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            timelineLoadingContainer_rlp.topMargin = Utils.scaleSize((int) (Utils.getScreenHeight() / 2.7 - Utils.getNavigationBarHeight(context)));
        } else {
            timelineLoadingContainer_rlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            timelineLoadingContainer_rlp.topMargin = Utils.scaleSize(578 - Utils.getNavigationBarHeight(context));
        }
        timelineLoadingContainer_rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        buttonlayer.addView(timelineLoadingContainer, timelineLoadingContainer_rlp);

        RelativeLayout bg = new RelativeLayout(getContext());
        LinearLayout.LayoutParams bgLL = new LinearLayout.LayoutParams(Utils.scaleSize(120), Utils.scaleSize(120));
        bgLL.bottomMargin = Utils.scaleSize(38);
        timelineLoadingContainer.addView(bg, bgLL);

        LayoutParams timelineLoadingParams = new LayoutParams(Utils.scaleSize(120), Utils.scaleSize(120));
        // The ring is sized 120 scaled units in its constructor and in its layout params. It stays
        // invisible until showTimelineLoading, and setLoaingTimeLinePercent checks that
        // visibility.
        timelineLoadingView = new LoaingPercentView(getContext(), Utils.scaleSize(120), Utils.scaleSize(120));
        timelineLoadingView.setVisibility(View.INVISIBLE);
        bg.addView(timelineLoadingView, timelineLoadingParams);

        ImageView timelineLoadingIcon = new ImageView(getContext());
        LayoutParams timelineIconLp = new LayoutParams(Utils.scaleSize(37), Utils.scaleSize(37));
        timelineIconLp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        timelineIconLp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        bg.addView(timelineLoadingIcon, timelineIconLp);
        /****************************saveLocalButton*************************************************************************/

        saveLocalButton = new LinearLayout(getContext());
        saveLocalButton.setOnClickListener(clickListener);
        saveLocalButton.setId(R.id.save_this_locality);
        saveLocalButton.setClickable(true);
        LayoutParams saveLocalButtonLayoutParams = new LayoutParams(Utils.scaleSize(576), Utils.scaleSize(124));
        saveLocalButtonLayoutParams.topMargin = Utils.scaleSize(58);
        saveLocalButtonLayoutParams.addRule(BELOW, R.id.timeline);//移动（动态修改）
        saveLocalButtonLayoutParams.addRule(CENTER_HORIZONTAL, -1);
        saveLocalButton.setBackgroundResource(R.drawable.save_puzzle_alterview_savepuzzle_myshow);
        buttonlayer.addView(saveLocalButton, saveLocalButtonLayoutParams);
        saveLocalIcon = new EffectiveImageButton(getContext(), R.drawable.save_puzzle_alterview_savepuzzle_but, R.drawable.save_puzzle_alterview_savepuzzle_but_hover);
        LinearLayout.LayoutParams saveLocalIconLayoutParams = new LinearLayout.LayoutParams(Utils.scaleSize(44), Utils.scaleSize(44));
        saveLocalIconLayoutParams.topMargin = Utils.scaleSize(38);

        if (ChangeLanguageHelper.isChinese()) {
            saveLocalIconLayoutParams.leftMargin = Utils.scaleSize(75);
        } else {
            saveLocalIconLayoutParams.leftMargin = Utils.scaleSize(99);
        }

        saveLocalButton.addView(saveLocalIcon, saveLocalIconLayoutParams);

        saveLocalText = new TextView(getContext());
        LinearLayout.LayoutParams saveLocalTxtlayparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        saveLocalTxtlayparams.topMargin = Utils.scaleSize(43);
        saveLocalTxtlayparams.leftMargin = Utils.scaleSize(30);
        saveLocalText.setText(R.string.savebtnspage_save_phone);
        saveLocalText.setTextSize(13);
        saveLocalText.setTextColor(0xffffffff);
        saveLocalButton.addView(saveLocalText, saveLocalTxtlayparams);

        /****************************draftButton*************************************************************************/

        draftButton = new LinearLayout(getContext());
        draftButton.setOnClickListener(clickListener);
        LayoutParams draftBtnlayparms = new LayoutParams(Utils.scaleSize(576), Utils.scaleSize(120));
        draftBtnlayparms.topMargin = Utils.scaleSize(58);
        draftBtnlayparms.addRule(BELOW, R.id.save_this_locality);
        draftBtnlayparms.addRule(CENTER_HORIZONTAL, -1);
        draftButton.setBackgroundResource(R.drawable.save_puzzle_alterview_savepuzzle_myshow);

        buttonlayer.addView(draftButton, draftBtnlayparms);

        draftIcon = new EffectiveImageButton(getContext(), R.drawable.save_drafts_alterview_savedrafts_but, R.drawable.save_drafts_alterview_savedrafts_but_hover);
        LinearLayout.LayoutParams draftIconLayoutParams = new LinearLayout.LayoutParams(Utils.scaleSize(44), Utils.scaleSize(44));
        draftIconLayoutParams.topMargin = Utils.scaleSize(38);


        if (ChangeLanguageHelper.isChinese()) {
            draftIconLayoutParams.leftMargin = Utils.scaleSize(75);
        } else {
            draftIconLayoutParams.leftMargin = Utils.scaleSize(99);
        }

        draftButton.addView(draftIcon, draftIconLayoutParams);

        draftText = new TextView(getContext());
        LinearLayout.LayoutParams draftTxtlayparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        draftTxtlayparams.topMargin = Utils.scaleSize(43);
        draftTxtlayparams.leftMargin = Utils.scaleSize(30);
        draftText.setText(R.string.savebtnspage_save_draft);
        draftText.setTextSize(13);
        draftText.setTextColor(0xffffffff);
        draftButton.addView(draftText, draftTxtlayparams);

        /****************************SaveFail*************************************************************************/

        saveFailLayout = new LinearLayout(getContext());
        saveFailLayout.setVisibility(View.INVISIBLE);
        saveFailLayout.setOrientation(LinearLayout.VERTICAL);
        saveFailLayout.setGravity(Gravity.CENTER);
        LayoutParams saveFailLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        saveFailLayoutParams.topMargin = Utils.scaleSize(538 - Utils.getNavigationBarHeight(context));
        saveFailLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        buttonlayer.addView(saveFailLayout, saveFailLayoutParams);

        RelativeLayout saveFailBg = new RelativeLayout(getContext());
        LinearLayout.LayoutParams saveFailBgLp = new LinearLayout.LayoutParams(Utils.scaleSize(120), Utils.scaleSize(120));

        saveFailBg.setBackgroundResource(R.drawable.save_fail_alterview_saved_circle);
        saveFailBgLp.bottomMargin = Utils.scaleSize(38);
        saveFailLayout.addView(saveFailBg, saveFailBgLp);

        ImageView failImage = new ImageView(getContext());
        LayoutParams saveFailImageLp = new LayoutParams(Utils.scaleSize(64), Utils.scaleSize(64));
        saveFailImageLp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        saveFailImageLp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        failImage.setImageResource(R.drawable.save_fail_alterview_savedtimeline_but);
        saveFailBg.addView(failImage, saveFailImageLp);

        TextView saveFailText = new TextView(getContext());
        LinearLayout.LayoutParams saveFailTxtlayparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        saveFailText.setText(R.string.savebtnspage_save_fail);
        saveFailText.setTextSize(13);
        saveFailText.setTextColor(0xffffffff);
        saveFailLayout.addView(saveFailText, saveFailTxtlayparams);


        // Entrance animation. The timeline and draft buttons start fully transparent, and the
        // alpha animator on save-local starts from 0 as soon as it runs. Each button slides up by
        // 40 scaled units with staggered timing: timeline moves at once over 300 ms, save-local
        // after 200 ms over 200 ms, and draft after 500 ms over 500 ms. Their fades take 200, 1000
        // and 2000 ms.
        timelineButton.setAlpha(0.0f);
        draftButton.setAlpha(0.0f);
        ObjectAnimator animatord = ObjectAnimator.ofFloat(timelineButton, "translationY", 0, -Utils.scaleSize(40) * 1f);
        AnimatorSet animSetd = new AnimatorSet();
        animSetd.play(animatord);
        animSetd.setDuration(300);
        animSetd.start();
        ObjectAnimator tlbtnani = ObjectAnimator.ofFloat(timelineButton, "alpha", 0, 1);
        tlbtnani.setDuration(200);
        tlbtnani.start();


        ObjectAnimator animators = ObjectAnimator.ofFloat(saveLocalButton, "translationY", 0, -Utils.scaleSize(40) * 1f);
        AnimatorSet saveLocalSet = new AnimatorSet();
        saveLocalSet.play(animators);
        saveLocalSet.setStartDelay(200);
        saveLocalSet.setDuration(200);
        saveLocalSet.start();
        ObjectAnimator slbani = ObjectAnimator.ofFloat(saveLocalButton, "alpha", 0, 1);
        slbani.setDuration(1000);
        slbani.start();

        ObjectAnimator animatorc = ObjectAnimator.ofFloat(draftButton, "translationY", 0, -Utils.scaleSize(40) * 1f);
        AnimatorSet draftSet = new AnimatorSet();
        draftSet.play(animatorc);
        draftSet.setStartDelay(500);
        draftSet.setDuration(500);
        draftSet.start();
        ObjectAnimator dbtnani = ObjectAnimator.ofFloat(draftButton, "alpha", 0, 1);
        dbtnani.setDuration(2000);
        dbtnani.start();
    }

    /****************************Loading*************************************************************************/
    private void buildLoadingViews() {

        // Assigns new views to loadingContainer, loadingSpinner and loadingIcon and adds them
        // straight to the page, not to the button layer. The ones from buildButtons stay in the
        // hierarchy, but all later calls reach only these. Here the icon is 64 scaled units
        // instead of 44, and the top margin is 578 less the navigation bar height.
        loadingContainer = new RelativeLayout(getContext());
        loadingContainer.setVisibility(View.INVISIBLE);
        LayoutParams loadingLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingLayoutParams.topMargin = Utils.scaleSize(578 - Utils.getNavigationBarHeight(context));
        loadingLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        addView(loadingContainer, loadingLayoutParams);

        loadingSpinner = new ImageView(getContext());
        loadingSpinner.setBackgroundResource(R.drawable.save_puzzle_loading);
        LayoutParams loadingSpinnerParams = new LayoutParams(Utils.scaleSize(120), Utils.scaleSize(120));
        loadingContainer.addView(loadingSpinner, loadingSpinnerParams);

        loadingIcon = new ImageView(getContext());
        LayoutParams loadingIconParams = new LayoutParams(Utils.scaleSize(64), Utils.scaleSize(64));
        loadingIconParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        loadingIconParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        loadingContainer.addView(loadingIcon, loadingIconParams);

        /****************************VideoSavePreView*************************************************************************/

        videoLoadingContainer = new LinearLayout(getContext());
        videoLoadingContainer.setVisibility(View.INVISIBLE);
        videoLoadingContainer.setOrientation(LinearLayout.VERTICAL);
        videoLoadingContainer.setGravity(Gravity.CENTER);
        LayoutParams videoContainerParms = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        videoContainerParms.topMargin = Utils.scaleSize((int) ((Utils.getScreenHeight() - Utils.getScreenHeight() / 2.35) / 2));
        videoContainerParms.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        addView(videoLoadingContainer, videoContainerParms);

        RelativeLayout bg = new RelativeLayout(getContext());
        LinearLayout.LayoutParams bgLl = new LinearLayout.LayoutParams(Utils.scaleSize(120), Utils.scaleSize(120));
        bgLl.bottomMargin = Utils.scaleSize(38);
        videoLoadingContainer.addView(bg, bgLl);

        LayoutParams videoLoadingParams = new LayoutParams(Utils.scaleSize(120), Utils.scaleSize(120));
        videoLoadingView = new LoaingPercentView(getContext(), Utils.scaleSize(120), Utils.scaleSize(120));
        videoLoadingView.setVisibility(View.INVISIBLE);
        bg.addView(videoLoadingView, videoLoadingParams);

        ImageView videoLoadingIcon = new ImageView(getContext());
        LayoutParams videoIconLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // When tlBtnGone is true, the ring shows the save-local icon at 32 scaled units; otherwise
        // it shows the preview icon at its own size. Both branches centre it inside the ring.
        if (tlBtnGone) {
            videoIconLp = new LayoutParams(Utils.scaleSize(32), Utils.scaleSize(32));
            videoLoadingIcon.setImageResource(R.drawable.save_puzzle_alterview_savepuzzle_but);
        } else
            videoLoadingIcon.setImageResource(R.drawable.video_save_puzzle_preview_icon);

        videoIconLp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        videoIconLp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        bg.addView(videoLoadingIcon, videoIconLp);
    }

    /**
     * 设置是否显示时间轴
     */
    public void setTLBtnGone(boolean gone) {
        // Passing false hides both the timeline and save-local buttons. Passing true shows both
        // and moves the timeline button to (height - height / 2.25) / 2; a 2250 px screen gives
        // (2250 - 1000) / 2 = 625 before scaling. The draft button is hidden in both cases. The
        // loading views are built on every call, so each call adds one more set.
        tlBtnGone = gone;
        if (!gone) {
            timelineButton.setVisibility(GONE);
            saveLocalButton.setVisibility(GONE);

        } else {
            timelineButton.setVisibility(VISIBLE);
            saveLocalButton.setVisibility(VISIBLE);
            LayoutParams timelineLp = (LayoutParams) timelineButton.getLayoutParams();
            timelineLp.topMargin = Utils.scaleSize((int) ((Utils.getScreenHeight() - Utils.getScreenHeight() / 2.25) / 2));
            timelineButton.setLayoutParams(timelineLp);

            LayoutParams saveLocalLp = (LayoutParams) saveLocalButton.getLayoutParams();
            saveLocalLp.addRule(BELOW, R.id.timeline);//移动（动态修改）
            saveLocalLp.topMargin = Utils.scaleSize(58);
            saveLocalButton.setLayoutParams(saveLocalLp);

        }

        draftButton.setVisibility(GONE);
        buildLoadingViews();
    }

    public void setSaveStatue() {
        // Only clears saving, so handleBack returns false again. Visibility and click handling are
        // left unchanged.
        saving = false;
    }

    /** Builds the loading views while keeping all three buttons, which setTLBtnGone would change. */
    public void prepare() {
        // Calling both this and setTLBtnGone adds two sets of loading views, and the fields point
        // to the later set.
        buildLoadingViews();
    }

    /** An upload that failed for want of a network: the failure view and the same hint as the timeline button. */
    public void showNetworkError() {
        // showSaveFail hides videoLoadingContainer, so buildLoadingViews must already have run.
        showSaveFail();
        ToastUtils.showToast(getContext().getApplicationContext(), ChangeLanguageHelper.getString(R.string.savebtnspage_please_connect));
    }

    public void showExpiredLogin() {
        // Undoes a loading state: taps are accepted again, and the timeline button and bottom
        // strip return while the spinner and timeline ring hide. The save-local and draft buttons
        // keep whatever visibility they had.
        clickEnabled = true;
        timelineButton.setVisibility(View.VISIBLE);
        mainContainer.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.INVISIBLE);
        timelineLoadingContainer.setVisibility(View.INVISIBLE);

        if (loadingSpinner.getAnimation() != null)
            loadingSpinner.getAnimation().cancel();

        // The alert is queued on the main looper rather than shown inline. The view changes above
        // still run on the calling thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new UIAlertViewDialog(getContext())
                        .setTitle("您的账号已过期\n请重新登录")
                        .setConfirmButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
            }
        });

        // Same login flow as a tap on the timeline button when logged out. After a successful
        // login, the timeline tap is replayed, and now that Configure.isLoggedIn holds it starts
        // the upload. A cancel clears saving and then runs handleBack, whose result is ignored.
        TongJi.onEvent("首页/登录");
        Constant.defaultEnabled = false;

        // The darkened capture of this page becomes the login page's background.
        Bitmap screen = ScreenCutUtils.captureView(SaveBtnsPage.this);
        Bitmap bitmap = Utils.applyFilterDarken(screen);
        HomeLoginPage page = new HomeLoginPage(getContext(), bitmap);
        page.setOnLoginListener(new OnLoginListener() {
            @Override
            public void onLoginSuccess() {
                Log.e("onLoginSuccess", "onLoginSuccess");
                timelineButton.callOnClick();
            }

            @Override
            public void onLoginFailed() {
                Log.e("onLoginFailed", "onLoginFailed");
                showSaveFail();
            }

            @Override
            public void onCancel() {
                saving = false;

                handleBack();
            }
        });
        MainActivity.instance.showOverlayWithTag(page, HomeLoginPage.class.getSimpleName());
    }

    public void setMarker(boolean mark) {
        marker = mark;
    }

    /**
     * Dispatches on view identity. Any view that is not one of the three buttons, the page itself
     * included, takes the final branch and goes back.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (clickEnabled) {
                if (v == saveLocalButton) {
                    TongJi.godpolicy.trackClickById(R.string.保存_保存页_主页面_保存至本地, context);
                    // All three buttons hide before the branch. Removing this button's listener
                    // means a second tap, or a later triggerLocalSave, does nothing.
                    draftButton.setVisibility(GONE);
                    saveLocalButton.setVisibility(GONE);
                    timelineButton.setVisibility(GONE);
                    // In marker mode saveFinished is set and saveType is left as it was. The
                    // save-local button is already hidden, so showVideoSaveLoading is what takes
                    // the page into its progress state. saving is set only when a listener exists,
                    // but the progress view is shown either way.
                    if (marker) {
                        TongJi.onEvent("保存至本地");
                        saveLocalButton.setOnClickListener(null);
                        saveFinished = true;
                        if (listener != null) {
                            saving = true;

                            listener.onLocalSave();
                        }
                        showVideoSaveLoading();
                    } else {
                        TongJi.onEvent("保存至本地");
                        saveLocalButton.setOnClickListener(null);
                        saveLocalButton.setVisibility(GONE);
                        draftButton.setVisibility(GONE);
                        if (listener != null) {
                            saving = true;
                            saveType = SaveType.SAVE;
                            listener.onLocalSave();
                        }
                        showSaveLoading();
                    }
                } else if (v == draftButton) {
                    TongJi.onEvent("保存至草稿箱");
                    TongJi.godpolicy.trackClickById(R.string.保存_保存页_主页面_保存至草稿箱, context);
                    // A draft starts only when external storage is mounted and the free space in
                    // MB is above Constant.maxPercent. In either failing case a toast appears, and
                    // the buttons and their listeners stay as they are so the user can try again.
                    if (SDCardUtils.isMounted()) {
                        float avali = SDCardUtils.getAvailableSizeMb();
                        if (avali > Constant.maxPercent) {
                            // The timeline button is left visible here; showDraftLoading hides it
                            // through showLoading.
                            draftButton.setOnClickListener(null);
                            draftButton.setVisibility(GONE);
                            saveLocalButton.setVisibility(GONE);
                            if (listener != null) {
                                saving = true;
                                saveType = SaveType.DRAFT;
                                listener.onDraftSave();
                            }

                            showDraftLoading();
                        } else {
                            Toast.makeText(getContext(), ChangeLanguageHelper.getString(R.string.toast_memory_isnot_enough), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getContext(), ChangeLanguageHelper.getString(R.string.toast_sdcard_cannot_use), Toast.LENGTH_SHORT).show();
                    }
                } else if (v == timelineButton) {
                    TongJi.godpolicy.trackClickById(R.string.保存_保存页_主页面_上传至我的秀, context);
                    // The other two buttons hide before the network check, so an offline tap
                    // leaves only the failure view and the hint toast.
                    draftButton.setVisibility(GONE);
                    saveLocalButton.setVisibility(GONE);
                    if (!NetWorkUtils.isNetworkAvailable(getContext())) {
                        showSaveFail();
                        ToastUtils.showToast(getContext().getApplicationContext(), ChangeLanguageHelper.getString(R.string.savebtnspage_please_connect));
                    } else {
                        if (Configure.isLoggedIn()) {
                            if (marker) {
                                // The loading view is shown before the Listener call, so progress
                                // reported during onTimelineSave is not dropped by the visibility
                                // checks in the percent setters.
                                showTimelineLoading();
                            } else {
                                showMyshowLoading();
                            }
                            if (listener != null) {
                                saving = true;
                                saveType = SaveType.TIMELINE;
                                saveFinished = true;

                                listener.onTimelineSave();
                            }
                        } else {

                            // When logged out, a login overlay opens over a darkened capture of
                            // the page. The save-local and draft buttons come back so the page is
                            // usable if the login is dismissed. Draft returns only outside edit
                            // flow.
                            TongJi.onEvent("首页/登录");
                            Constant.defaultEnabled = false;

                            Bitmap screen = ScreenCutUtils.captureView(SaveBtnsPage.this);
                            Bitmap bitmap = Utils.applyFilterDarken(screen);
                            HomeLoginPage page = new HomeLoginPage(getContext(), bitmap);
                            page.setOnLoginListener(new OnLoginListener() {
                                @Override
                                public void onLoginSuccess() {
                                    Log.e("onLoginSuccess", "onLoginSuccess");
                                    timelineButton.callOnClick();
                                }

                                @Override
                                public void onLoginFailed() {
                                    Log.e("onLoginFailed", "onLoginFailed");
                                    showSaveFail();
                                }

                                @Override
                                public void onCancel() {
                                    saving = false;

                                    handleBack();
                                }
                            });
                            MainActivity.instance.showOverlayWithTag(page, HomeLoginPage.class.getSimpleName());

                            saveLocalButton.setVisibility(VISIBLE);
                            if (inEditFlow) {
                                draftButton.setVisibility(GONE);
                            } else {
                                draftButton.setVisibility(VISIBLE);
                            }

                        }
                    }
                } else {
                    // Leaving from edit flow turns the three OpenGL switches back on before the
                    // activity handles back. Outside edit flow they are left alone.
                    if (inEditFlow) {
                        OpenGLStyleHelper.enableFilter = true;
                        OpenGLStyleHelper.enableTexture = true;
                        OpenGLStyleHelper.enableAudio = true;
                    }
                    MainActivity.instance.onBackPressed();//回到编辑页
                }
            }


        }
    };

    /**
     * Only SVAE and DRAFT change the icon. Every type then blocks taps, hides the timeline button
     * and bottom strip, and starts spinning the spinner. That rotation is later cancelled through
     * getAnimation in showSaveFail, showExpiredLogin and handleBack.
     */
    private void showLoading(LOADING_TYPE type) {
        switch (type) {
            case SVAE:
                loadingIcon.setImageResource(buttonIcons[1]);
                break;
            case DRAFT:
                loadingIcon.setImageResource(buttonIcons[0]);
                break;
            default:
                break;
        }
        clickEnabled = false;
        timelineButton.setVisibility(View.INVISIBLE);
        mainContainer.setVisibility(View.INVISIBLE);
        loadingContainer.setVisibility(View.VISIBLE);
        AnimationUtils.startRotate(loadingSpinner, 800, -1);
    }

    /**
     * Puts the page into its failure state. Taps are accepted again, saving is cleared, and all
     * three OpenGL switches are turned on, which also stops the edit-flow guards in handleBack
     * from firing. Every loading view hides and only the failure view shows. The save-local and
     * draft buttons are not restored here.
     */
    public void showSaveFail() {
        clickEnabled = true;
        saving = false;
        OpenGLStyleHelper.enableFilter = true;
        OpenGLStyleHelper.enableTexture = true;
        OpenGLStyleHelper.enableAudio = true;
        if (loadingSpinner.getAnimation() != null)
            loadingSpinner.getAnimation().cancel();
        saveFailLayout.setVisibility(View.VISIBLE);
        videoLoadingContainer.setVisibility(View.INVISIBLE);
        loadingContainer.setVisibility(View.INVISIBLE);
        timelineLoadingContainer.setVisibility(View.INVISIBLE);
        timelineButton.setVisibility(View.INVISIBLE);
        mainContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Unlike showLoading, this leaves the spinner icon alone and does not touch the save-local
     * button. The click listener has already hidden that button before calling here.
     */
    public void showTimelineLoading() {
        clickEnabled = false;
        timelineLoadingView.setVisibility(VISIBLE);
        timelineLoadingContainer.setVisibility(View.VISIBLE);
        timelineButton.setVisibility(View.INVISIBLE);
        mainContainer.setVisibility(View.INVISIBLE);
        loadingContainer.setVisibility(View.INVISIBLE);

    }

    //视频保存进度
    public void showVideoSaveLoading() {
        // Hides save-local rather than the timeline button, which the marker branch of the local
        // save has already hidden. videoLoadingView must exist, so buildLoadingViews has to have
        // run.
        clickEnabled = false;
        videoLoadingView.setVisibility(VISIBLE);
        videoLoadingContainer.setVisibility(View.VISIBLE);
        saveLocalButton.setVisibility(View.INVISIBLE);
        mainContainer.setVisibility(View.INVISIBLE);
        loadingContainer.setVisibility(View.INVISIBLE);

    }

    public void showDraftLoading() {
        showLoading(LOADING_TYPE.DRAFT);
    }

    public void showSaveLoading() {
        showLoading(LOADING_TYPE.SVAE);
    }

    public void showMyshowLoading() {
        showLoading(LOADING_TYPE.MYSHOW);
    }

    /**
     * Each method is called when a save of that kind starts, right after saving is set. The page
     * learns about progress and outcome only through its public show and percent methods.
     */
    public static interface Listener {
        void onLocalSave();

        void onDraftSave();

        void onTimelineSave();

    }

    public void setLoaingTimeLinePercent(int percent) {
        // The percent is applied only while both the container and the ring are visible. Updates
        // that arrive before showTimelineLoading or after a failure are dropped.
        if (timelineLoadingContainer.getVisibility() == View.VISIBLE && timelineLoadingView != null && timelineLoadingView.getVisibility() == View.VISIBLE) {
            timelineLoadingView.setClipping(percent);
        }
    }

    public void setLoaingVideoSavePercent(float percent) {
        LinearLayout container = videoLoadingContainer;
        LoaingPercentView percentView = videoLoadingView;
        // The target ring follows saveType: TIMELINE feeds the timeline ring, and any other type
        // feeds the video ring. For example, after a non-marker local save (SAVE) the video
        // container stays invisible, so the update is ignored.
        if (saveType == SaveType.TIMELINE) {
            container = timelineLoadingContainer;
            percentView = timelineLoadingView;
        }
        if (container.getVisibility() == View.VISIBLE && percentView != null && percentView.getVisibility() == View.VISIBLE) {
            percentView.setClipping(percent);
            invalidate();
        }
    }

    public static void updateSavePercent(float p) {
        // Only the first SaveBtnsPage among the overlays receives the value. If none is open, the
        // call does nothing.
        for (IPage iPage : MainActivity.instance.getOverlayPages()) {
            if (iPage != null && iPage instanceof SaveBtnsPage) {
                ((SaveBtnsPage) iPage).setLoaingVideoSavePercent(p);
                break;
            }
        }
    }

    public static SaveType currentSaveType() {
        SaveType type = SaveType.NONE;
        // Reads the first SaveBtnsPage found among the overlays, and returns NONE when there is
        // none.
        for (IPage iPage : MainActivity.instance.getOverlayPages()) {
            if (iPage != null && iPage instanceof SaveBtnsPage) {
                type = ((SaveBtnsPage) iPage).getType();
                break;
            }
        }
        return type;
    }




    /**
     * 设置屏幕持续亮屏
     */
    private void applyKeepScreenOn(boolean on) {
        // The context is cast to Activity. Any Throwable from the cast or the window call is
        // swallowed, and keepScreenOn then keeps its old value.
        try {
            if (on && !keepScreenOn) {
                ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                keepScreenOn = true;
            } else if (!on && keepScreenOn) {
                ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                keepScreenOn = false;
            }
        } catch (Throwable e) {
        }
    }

    /**
     * The click is tracked on every call, including calls from a cancelled login. In edit flow,
     * with pendingExit or saveFinished set and any of the three OpenGL switches off, it returns
     * true without cancelling the spinner. For example, a marker local save sets saveFinished
     * while enableAudio is still false from the constructor, which gives true. Otherwise the
     * spinner rotation is cancelled and saving is returned.
     */
    @Override
    public boolean handleBack() {
        TongJi.godpolicy.trackClickById(R.string.保存_保存页_主页面_返回编辑页, context);
        if (inEditFlow && pendingExit && (!OpenGLStyleHelper.enableFilter || !OpenGLStyleHelper.enableAudio || !OpenGLStyleHelper.enableTexture))
            return true;

        if (inEditFlow && saveFinished && (!OpenGLStyleHelper.enableFilter || !OpenGLStyleHelper.enableAudio || !OpenGLStyleHelper.enableTexture))
            return true;

        if (loadingSpinner.getAnimation() != null)
            loadingSpinner.getAnimation().cancel();
        return saving;
    }

    @Override
    public boolean onActivityPaused() {
        // The window flag is cleared while the activity is paused and added again on resume. Both
        // return false.
        applyKeepScreenOn(false);
        return false;
    }

    @Override
    public boolean onActivityResumed() {
        applyKeepScreenOn(true);
        return false;
    }

    @Override
    public void onClose() {
        // The background is detached before the bitmap is recycled so the view has no drawable
        // tied to the page's bitmap. The bitmap passed to the constructor is recycled here, so
        // callers must not use it after the page closes.
        setBackgroundDrawable(null);
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        applyKeepScreenOn(false);
        ThirdStatistics.onPageEnd(getContext(), "保存界面");
    }
}
