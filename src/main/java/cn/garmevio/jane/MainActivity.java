/*
 * Hosts the app's pages in one activity. onCreate sets up shared helpers, statistics and
 * monitoring, works out from the starting intent how the app was launched, and shows the welcome
 * page. It then leaves resource loading and the choice of the next page to a background thread,
 * which posts UI work back through handler. Pages are known by number: createPage builds the page
 * for an id, and createPageWithArgs rebuilds it from the Object[] that the show and open methods
 * saved with putPageArgs, so each id's slot layout must match on both sides. Other screens open as
 * overlays and save no arguments. The static instance is set first in onCreate and cleared in
 * onDestroy; launchMode, fromCircleApi, communityPending and pendingLink carry the start mode from
 * onCreate and onNewIntent into the page shown after the welcome delay.
 */
package cn.garmevio.jane;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.com.iresearch.mapptracker.IRMonitor;
import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.adsense.api.NewestIReq;
import cn.garmevio.adsense.lottery.LotterySington;
import cn.garmevio.adsense.mainad.MainAdSingleton;
import cn.garmevio.adsense.mainresource.MainResourceManagerSingleton;
import cn.garmevio.adsense.utils.ProtocolJumpAssist;
import cn.garmevio.api.jane.storage.entity.FolderInfo;
import cn.garmevio.api.jane.storage.entity.PhotoInfo;
import cn.garmevio.api.jane.v1.req.WapDutyRequest;
import cn.garmevio.appsets.AppSetsPage1;
import cn.garmevio.bootScreen.AdvertisementInfo;
import cn.garmevio.bootScreen.AdvertisementUtils;
import cn.garmevio.browser.BrowserPage;
import cn.garmevio.business.home.BusinessPage;
import cn.garmevio.cardpage.CardResource;
import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.wrapper.TemplateManager;
import cn.garmevio.dlg.DlgFactory;
import cn.garmevio.dockingHangzhou.MissionGuideDot;
import cn.garmevio.dockingHangzhou.MissionHelper;
import cn.garmevio.jane.api.timeline.info.TimelineInfo;
import cn.garmevio.jane.api.wonderful.info.SwitchBean;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.common.util.AssertManagerUtils;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jane.draft.utils.DraftAnalysisTemplateUtil;
import cn.garmevio.jane.draft.utils.DraftBoxBeanTranstionAssist;
import cn.garmevio.jane.draft.widget.DraftListPage;
import cn.garmevio.jane.page.OnPageListener;
import cn.garmevio.jane.page.about.AboutPage;
import cn.garmevio.jane.page.community.JaneCommunityGlobalHub;
import cn.garmevio.jane.page.community.JaneCommunityPage;
import cn.garmevio.jane.page.intro.FirstPage;
import cn.garmevio.jane.page.intro.IntroPage;
import cn.garmevio.jane.page.templatelist.OnThumbItemViewListener;
import cn.garmevio.jane.page.templatelist.materialrepository.MaterialRepoListPage;
import cn.garmevio.jane.page.templatelist.templatelist.TemplateListPage;
import cn.garmevio.jane.pagepuzzle.PuzzlesPage;
import cn.garmevio.jane.pagepuzzle.back.PuzzleBackManager;
import cn.garmevio.jane.pagepuzzle.info.PuzzleInfo;
import cn.garmevio.jane.pagepuzzle.utils.PuzzleThreadPoolUtils;
import cn.garmevio.jane.parser.EffectParse;
import cn.garmevio.jane.parser.ParseJsonUtils;
import cn.garmevio.jane.pay.VipPage;
import cn.garmevio.jane.toolbox.VersionBackup;
import cn.garmevio.pageAbout.PhoneTools;
import cn.garmevio.jane.util.MD5Utils;
import cn.garmevio.jane.util.SaveType;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.jsonBean.SwitchUtils;
import cn.garmevio.mybug.Bug;
import cn.garmevio.pageCloudAlbum.CloudAlbumClassifiedPage;
import cn.garmevio.pageCloudAlbum.CloudAlbumConfigInit1;
import cn.garmevio.pageCloudAlbum.CloudAlbumCreateFolderPage;
import cn.garmevio.pageCloudAlbum.CloudAlbumInnerPage1;
import cn.garmevio.pageCloudAlbum.CloudAlbumMainPage;
import cn.garmevio.pageCloudAlbum.CloudAlbumMovePage1;
import cn.garmevio.pageCloudAlbum.CloudAlbumPagerPage;
import cn.garmevio.pageCloudAlbum.CloudAlbumSettingPage1;
import cn.garmevio.pageCloudAlbum.CloudAlbumTransportListPage;
import cn.garmevio.pageMain.MainPage;
import cn.garmevio.pageSetting.secondPageSetting.SettingAppPage;
import cn.garmevio.pageTimeline.TimelinePage;
import cn.garmevio.pageTimeline.UserSettingPage;
import cn.garmevio.pageTimeline.pageBrowseWorks.BrowseWorksPage;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.photopicker.PhotoPickerPage;
import cn.garmevio.photopicker.PickerManager;
import cn.garmevio.photopicker.info.CameraInfo;
import cn.garmevio.photopicker.info.ImageInfo;
import cn.garmevio.puzzle.PuzzleConstant;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.puzzle.label.DrawLabelHelper;
import cn.garmevio.puzzleVideo.clipVideo.ClipVideoPage;
import cn.garmevio.puzzleVideo.info.UserVideoInfo;
import cn.garmevio.puzzleVideo.utils.VideoPuzzleUtils;
import cn.garmevio.savepage.SavePage;
import cn.garmevio.savepage.SaveVideoPage;
import cn.garmevio.specialsubject.SpecialSubjectDetialPage;
import cn.garmevio.specialsubject.entity.DetailTranformation;
import cn.garmevio.specialsubject.page.SpecialSubjectMoreRecommendPage;
import cn.garmevio.specialsubject.page.SpecialSubjectUnlockPage;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.userinfo.IntegralPage;
import cn.garmevio.userinfo.UserInfoManager;
import cn.garmevio.userinfo.UserMaterialPage;
import cn.garmevio.versionUp.VersionUpIntroducePage;
import cn.garmevio.video.GetSupportedVideoSizesHelper;
import cn.garmevio.widget.AlertDialog;
import cn.garmevio.wonderful.widget.WonderfulAboutPage;
import cn.garmevio.wonderful.widget.WonderfulServicePage;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.blankj.utilcode.util.SPUtils;
import com.datac.newspm.services.SpmInit;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garnefen.circle.Community;
import com.garnefen.circle.CommunityLayout;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainActivity extends DebugActivity {
    /**
     * 普通启动
     */
    public static final int MODE_NORMAL = 0;
    /**
     * 通过 cn.garmevio.jane.puzzle 动作启动
     */
    public static final int MODE_PUZZLE = 1;
    /**
     * 通过 cn.garmevio.jane.circleapi.puzzle 动作启动
     */
    public static final int MODE_CIRCLE_API = 2;
    /**
     * 通过 jane 链接启动
     */
    public static final int MODE_SCHEME_JANE = 3;
    /**
     * 通过 jianpinsns 链接启动
     */
    public static final int MODE_COMMUNITY = 4;

    /**
     * Set at the start of onCreate and cleared in onDestroy. Runnables posted from the startup
     * thread and other classes reach the activity through it, so it can be null once the activity
     * is destroyed.
     */
    public static MainActivity instance;
    /**
     * Set only by finishApp and read in onDestroy, where true makes the process kill itself after
     * the activity is gone.
     */
    private static boolean killProcessOnDestroy = false;
    /**
     * Only the value 1 lets initMonitor, onResume and onPause call the IRMonitor SDK.
     */
    public static int monitorMode = 1;
    /**
     * Computed from the starting intent in onCreate before the background thread starts, then read
     * by that thread's switch to pick the startup path.
     */
    public static int launchMode = MODE_NORMAL;
    /**
     * Holds the statistics label that handlePuzzleIntent builds from the caller's "package" extra.
     */
    public String sourceLabel = "";
    /**
     * First half of the double-back exit: confirmExit sets it, and resetExitRunnable clears it
     * 3000 ms later.
     */
    protected boolean exitPending = false;
    /**
     * Set by the startup thread in circle-api mode. onSaveFinished then returns the saved file to
     * the caller and finishes, and openPhotoPicker preselects circleApiImgs.
     */
    private boolean fromCircleApi = false;
    /** The pictures a circle-api start hands in, preselected in the picker of the template then chosen. */
    private ArrayList<String> circleApiImgs;
    /**
     * Written again by the startup thread after the asset copy, so it ends up marking when
     * background loading began.
     */
    public long startTime = 0;
    /**
     * Created while the activity is constructed on the main thread, so everything posted to it
     * runs on the UI thread. onDestroy removes all its pending callbacks.
     */
    Handler handler = new Handler();
    private Runnable resetExitRunnable = new Runnable() {
        @Override
        public void run() {
            exitPending = false;
        }
    };
    private Context context;
    /**
     * Set by the startup thread in community mode. The delayed startup runnable reads it and opens
     * the community page instead of the intro or main page.
     */
    private boolean communityPending;
    /**
     * Written from fetchSwitchConfig's worker thread and saved through SwitchUtils at the same
     * time.
     */
    private List<SwitchBean.DataBean.RetDataBean.OtherBean> otherSwitches;
    private String cachedChannel;
    /**
     * Volatile because handleDataIntent writes it on the startup thread, while showIntroOrMain and
     * initViews read it on the UI thread.
     */
    private volatile String pendingLink;

    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Runs the startup sequence. Helpers are set up first, then the launch mode and welcome page
     * are chosen, then a background thread loads data and schedules the next page, and then
     * channel-based statistics, the SPM service and the community module start on the UI thread.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        context = this;
        // Clears any label left from an earlier puzzle launch, since the field lives on the shared
        // instance.
        instance.sourceLabel = "";

        String buildTag = Utils.getBuildTag(this);
        // The bug reporter starts only when there is a build tag and it is not "r1"; an empty tag
        // leaves it off.
        if (!TextUtils.isEmpty(buildTag) && !buildTag.equals("r1")) {
            DlgFactory.appPackageName = "cn.garmevio.jane";
            Bug.Init(this);
        }

        com.velrivex.utils.Utils.initWithActivity(MainActivity.this);

        Utils.init(instance);
        ChangeLanguageHelper.init(getApplicationContext());
        VersionBackup.backup(this);
        checkStorage();
        TongJi.init(context);
        MissionHelper.getInstance().initialize(MainActivity.this);
        Bundle bundle = Utils.getMetaData(context);
        // Constant.currentState takes the CHANNEL_ID meta-data value, or stays at its previous
        // value when there is no meta-data. It is compared with 4 further down to decide on silent
        // updates.
        if (bundle != null) {
            Constant.currentState = bundle.getInt("CHANNEL_ID", 0);
        }

        // Sets FLAG_HARDWARE_ACCELERATED through reflection as both flag and mask. getField throws
        // rather than returning null when the field is missing, and any exception is swallowed, so
        // the window then runs without the flag and startup goes on.
        try {
            Field f = WindowManager.LayoutParams.class.getField("FLAG_HARDWARE_ACCELERATED");
            if (f != null) {
                int v = f.getInt(null);
                Method methodCreate = Window.class.getMethod("setFlags", int.class, int.class);
                if (methodCreate != null) {
                    methodCreate.invoke(this.getWindow(), v, v);
                }
            }
        } catch (Exception e) {
        }
        instance.startTime = System.currentTimeMillis();
        // Must be known before the advertisement choice, because circle-api, community and puzzle
        // launches skip the welcome ad.
        launchMode = parseLaunchMode(getIntent());

        AdvertisementUtils.resetDailyPlayRecords(context);

        final long normalDelay = 1500;
        final long waitDelay;
        final boolean useIntro;
        AdvertisementInfo info = AdvertisementUtils.pickCachedAdvertisement(MainActivity.this);
        // A cached ad with a positive show time is used only for normal and jane-link launches.
        // Otherwise info is dropped and the next page comes 1500 ms later: for example, no cached
        // ad means the delayed runnable below fires after 1500 ms.
        if (info != null && info.getShow_time() > 0
            && launchMode != MODE_CIRCLE_API && launchMode != MODE_COMMUNITY && launchMode != MODE_PUZZLE) {
            waitDelay = info.getShow_time();
            useIntro = false;
            // Stored so other code can find which ad the welcome page is showing.
            AdvertisementUtils.currentAd = info;
        } else {
            waitDelay = normalDelay;
            // useIntro is false whenever an ad was chosen, and then the startup thread posts no
            // follow-up page of its own.
            useIntro = true;
            info = null;
        }

        saveVirtualBarHeight();
        // Opens welcome page id 2 without history. With info null the page shows without an ad.
        showWelcomeAd(info);

        // Both singletons are created here on the UI thread before the background thread uses
        // them.
        PickerManager.getInstance(context);
        cn.garmevio.userinfo.UserInfoLoader.getInstance(context);

        // All work inside runs off the UI thread. Anything that touches views is posted through
        // handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Records the installed version only the first time (see savePluginVersion).
                savePluginVersion(MainActivity.this.context);
                // Configure needs its context before any of the Configure reads that follow on
                // this thread.
                Configure.setContext(MainActivity.this.context);
                if(Configure.isDebugMode()){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.instance.setDebugVisible(true);
                        }
                    });
                }

                int versionCode = Utils.getAppVersionCode(MainActivity.this.context, Configure.getLastAppCode());
                // The share picture asset is copied only on first run or when the stored app code
                // differs from the current one; a non-positive current code skips the upgrade
                // comparison.
                if (Configure.isFirstRun() || (versionCode > 0 && versionCode != Configure.getLastAppCode())) { // only copy on first run or upgrade
                    AssertManagerUtils.copyAsset(MainActivity.this.context,
                            "PocoJane/appdata/ShareAboutPic/about_share_pic.img",
                            "resource/share_about_pic/about_share_pic.img");
                }
                instance.startTime = System.currentTimeMillis();

                //reload entrance and advertisement
                MainResourceManagerSingleton.getInstance().reload();
                MainAdSingleton.getInstance().reloadCache();

                // Becomes true only when a launch handler has already opened its own page. That
                // stops the delayed intro or main page below from being posted over it.
                boolean launchedLaunchPage = false;

                switch (launchMode) {
                    case MODE_PUZZLE:
                        // handlePuzzleIntent returns true only when a template for the given
                        // picture count was found and the picker was posted.
                        launchedLaunchPage = handlePuzzleIntent(getIntent());
                        break;
                    case MODE_SCHEME_JANE:
                        // Only stores the link; it is handled after the main page shows (see
                        // initViews).
                        launchedLaunchPage = handleDataIntent(getIntent());
                        break;
                    case MODE_CIRCLE_API:
                        // Nothing opens here; the delayed runnable below opens the template list
                        // for circle-api launches.
                        fromCircleApi = true;
                        break;
                    case MODE_COMMUNITY:
                        communityPending = true;
                        break;
                }
                // Posted only when no page was opened and no ad was chosen. With useIntro false,
                // moving on from the welcome page is left to that page.
                if (!launchedLaunchPage && useIntro) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Priority is community first, then circle api, then the normal intro
                            // or main page.
                            if (communityPending) {
                                openCommunity(false);
                            } else if (fromCircleApi) {
                                Intent circleApiIntent = getIntent();
                                if (circleApiIntent != null) {
                                    // The picture paths are saved before the template list opens,
                                    // so openPhotoPicker can preselect them when the picker opens
                                    // over that list.
                                    circleApiImgs = circleApiIntent.getStringArrayListExtra("imgs");
                                    circleApiIntent.getStringArrayListExtra("videos");
                                }
                                instance.showTemplateList(null, 11, 0,
                                        null, false, 0);
                            } else if (instance != null) {
                                // The activity may have been destroyed during the delay, which
                                // nulls instance.
                                instance.showIntroOrMain(false);
                            }
                        }
                    }, waitDelay);
                }

                DrawLabelHelper.reset();
                GetSupportedVideoSizesHelper.init(MainActivity.this.context);

                // Draft loading failures are only logged, so startup still reaches the effect and
                // card loading below.
                try {
                    DraftAnalysisTemplateUtil.loadDraftList();
                    DraftBoxBeanTranstionAssist.restoreDrafts();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                MakeMixAndEffect.effectItems = EffectParse.loadEffectItems(MainActivity.this.context);
                MakeMixAndEffect.effectsByColorName = EffectParse.loadEffectInfos(MainActivity.this.context);

                CardResource.loadDefaultCards();

                // Turns on the low-memory mode when the heap limit is at most 64 MiB (67,108,864
                // bytes); for example, a 48 MiB limit enables it and a 128 MiB limit does not.
                if (Runtime.getRuntime().maxMemory() <= 64 * 1024 * 1024) {
                    Configure.setEasyOutMomery(true);
                }

                LotterySington.getInstance().requestAsync();

                boolean isOpenLog = true;
                // Logging in the mission setup is on for every API version except "prod".
                if (Configure.getDebugApiVersion().equals("prod")) {
                    isOpenLog = false;
                } else {
                    isOpenLog = true;
                }
                MissionHelper.setupBeautyMall(getApplicationContext(), getApplication(), isOpenLog);
                MissionGuideDot.refreshMissionTip(context);
                MissionGuideDot.refreshTopicDot(context);
                // Starts another worker thread, so the switch config may arrive after this thread
                // has finished.
                fetchSwitchConfig();
                //reload entrance and advertisement
                MainResourceManagerSingleton.getInstance().refresh();
                AdvertisementUtils.updateAdConfig(context);

            }
        }).start();

        String channelName = "其它";
        final int CHANNEL_OFFICIAL_WEBSITE = 4;

        Bundle bundle2 = Utils.getMetaData(context);
        if (bundle2 != null) {
            channelName = bundle2.getString("CHANNEL_NAME");
        }
        // Missing or empty CHANNEL_NAME meta-data falls back to the default label, so the SDKs
        // always receive a non-empty channel.
        if (channelName == null || channelName.isEmpty())
            channelName = "其它";

        initMonitor(channelName);
        initStatistics(channelName);

        // Silent updates run only for channel id 4, the value read from CHANNEL_ID above.
        if (Constant.currentState == CHANNEL_OFFICIAL_WEBSITE)  //只有官网渠道开启静默更新
            BDAutoUpdateSDK.silenceUpdateAction(context);

        // The SPM service is started with this device's id from PhoneTools.
        SpmInit.getInstance(context).startSPM(new PhoneTools().getDeviceId(context));

        initCommunity();
        try {
            // Install-source reporting uses the same build tag that decided bug-reporter setup;
            // IOExceptions are ignored so onCreate completes.
            TongJi.godpolicy.uploadCollectInfo(MainActivity.getInstance());
            TongJi.godpolicy.trackInstallSource(Utils.getBuildTag(context));
        } catch (IOException e) {
        }
    }

    /**
     * Stores the height in the "virtual_bar_height" preference file under the key
     * "virtualBarHeight", for code that reads it later without a window.
     */
    private void saveVirtualBarHeight() {
        int virtualBarHeight = Utils.getVirtualBarHeight(JaneApplication.getInstance());
        SPUtils.getInstance("virtual_bar_height")
                .put("virtualBarHeight", virtualBarHeight);
    }

    private void initCommunity() {
        // Hosted in this app: appType 3, whose meet tab is titled 发现 like the home page's button.
        Community.init(3, null, Community.communityChannel);
        // The community layout is initialised with this activity after Community.init has set the
        // app type and channel.
        CommunityLayout.initCommunity(this);
    }


    /**
     * init monitor sdk
     */
    private void initMonitor(String channelName) {

        if (monitorMode == 1) {
            // SDK failures are printed and ignored so that statistics setup and the rest of
            // onCreate still run.
            try {
                IRMonitor.getInstance().init(context, "YOUR_IRMONITOR_APP_KEY", null,
                        true, null);
                IRMonitor.getInstance().setAppChannel(context, channelName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * init statistics sdk
     */
    private void initStatistics(String channelName) {
        StatService.setAppKey("YOUR_BAIDU_STAT_APP_KEY");
        // Statistics are tagged with the same channel name that was given to the monitor SDK.
        StatService.setAppChannel(context, channelName, true);
        StatService.setSessionTimeOut(30);
        StatService.setOn(context, 1);
        StatService.setLogSenderDelayed(0);
        // Logs are sent on a time-interval strategy with interval 1, while setLogSenderDelayed(0)
        // removes the start-up delay before sending.
        StatService.setSendLogStrategy(context, SendStrategyEnum.SET_TIME_INTERVAL, 1, false);
        StatService.setDebugOn(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Does nothing when offline, when the request returns null or when the JSON is malformed, so
     * the switches saved earlier stay in place. Otherwise it stores the "other" list and saves it
     * through SwitchUtils.
     */
    public void fetchSwitchConfig() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (NetWorkUtils.isConnected(context)) {
                    String switchJson = NewestIReq.getSwitchConfig();
                    if (switchJson != null) {
                        Gson gson = new Gson();
                        SwitchBean switchBean = null;
                        try {
                            // A syntax error leaves switchBean null, and the null checks below
                            // then skip saving.
                            switchBean = gson.fromJson(switchJson, SwitchBean.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        if (switchBean != null) {
                            SwitchBean.DataBean data = switchBean.getData();
                            if (data != null) {
                                // Each level of data, ret_data and other may be missing from the
                                // response, so every step is null-checked.
                                SwitchBean.DataBean.RetDataBean ret_data = data.getRet_data();
                                if (ret_data != null) {
                                    otherSwitches = ret_data.getOther();
                                    SwitchUtils.saveSwitchs(otherSwitches);
                                }
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * The action is checked before the data URI, so a puzzle or circle-api action wins even when a
     * link is attached. For example, the action cn.garmevio.jane.puzzle with a jane: URI gives
     * MODE_PUZZLE.
     */
    private int parseLaunchMode(Intent startupIntent) {
        String action = startupIntent.getAction();
        if (action != null) {
            if (action.equals("cn.garmevio.jane.puzzle")) {   //简拼
                return MODE_PUZZLE;
            } else if (action.equals("cn.garmevio.jane.circleapi.puzzle")) { //圈圈调取
                return MODE_CIRCLE_API;
            }
        }
        Uri uri = startupIntent.getData();
        if (uri != null) {
            if ("jianpinsns".equals(uri.getScheme())) {
                // Side effect: a jianpinsns URI is handed to the community hub before the mode is
                // returned, so the community page can follow it later.
                JaneCommunityGlobalHub.setRedirectUri(uri);
                return MODE_COMMUNITY;
            } else if ("jane".equals(uri.getScheme())) {
                return MODE_SCHEME_JANE;
            }
        }
        return MODE_NORMAL;
    }

    /**
     * Keeps the link for initViews, which hands it to ProtocolJumpAssist once the home page shows.
     * Always returns false, so the welcome page moves on to the main page as usual.
     */
    private boolean handleDataIntent(Intent intent) {
        Uri data = intent != null ? intent.getData() : null;
        if (data != null) {
            pendingLink = data.toString();
        }
        return false;
    }

    /**
     * Turns the "imgs" string array extra into a preselected picker and a collage for a matching
     * template. It returns true only when a template was found. Called from the startup thread in
     * onCreate and on the UI thread from onNewIntent, so all view work is posted through handler.
     */
    private boolean handlePuzzleIntent(Intent startupIntent) {

        Bundle data = startupIntent.getExtras();
        if (data != null) {
            final String[] files = data.getStringArray("imgs");
            if (files != null) {
                final RotationImg[] imgs = new RotationImg[files.length];
                for (int j = 0; j < files.length; j++) {
                    File f = new File(files[j]);
                    // The first missing file stops the whole launch: a dialog is posted whose OK
                    // button ends the app and kills the process, and the files after it are not
                    // checked.
                    if (f.exists()) {
                        imgs[j] = new RotationImg();
                        imgs[j].pic = files[j];
                        imgs[j].rotation = Utils.getImageRotation(files[j]);
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog dialog = new AlertDialog(context);
                                dialog.setTitleText(ChangeLanguageHelper.getString(R.string.dialog_nouse_image_path));
                                dialog.addButton(ChangeLanguageHelper.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finishApp(true);
                                    }
                                });
                                dialog.show();
                            }
                        });
                        return false;
                    }
                }
                //convert to ImageInfo for the picker
                final List<ImageInfo> photoInfos = new ArrayList<>();
                // photoInfos keeps the order of the files array, which is also the order the
                // picker shows them in.
                for (int i = 0; i < imgs.length; i++) {
                    ImageInfo photoInfo = new ImageInfo();
                    photoInfo.setPath(imgs[i].pic);
                    photoInfo.setRotation(imgs[i].rotation);
                    photoInfos.add(photoInfo);
                }

                // Polls the template store up to 500 × 50 = 25,000 times and stops at the first
                // non-null result. The template is chosen by picture count: three paths ask for
                // getTemplateAt(3).
                TemplatePreview preview = null;
                int i = 500;
                while (i > 0 && preview == null) {
                    i--;
                    for (int j = 50; j > 0 && preview == null; j--) {
                        preview = TemplateManager.getTemplateAt(files.length);
                    }
                }

                // Posted before the picker runnable on the same handler, so the page stack is
                // reset to the main page (id 0) before page 40 is pushed on top.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        instance.popPage();
                        instance.clearPageArgs();
                        instance.pushPageId(0);
                    }
                });

                if (preview != null) {
                    final StyleBean style = ParseJsonUtils.parseStyleJson(context, preview);

                    // When the preview has no resource list, the picker allows 1 to 8 pictures;
                    // otherwise the first resource entry gives the limits.
                    int maxCount = 8;
                    int mixCount = 1;
                    if (preview.getRes_arrList() != null && preview.getRes_arrList().size() > 0) {
                        maxCount = preview.getRes_arrList().get(0).getMaxPicNum();
                        mixCount = preview.getRes_arrList().get(0).getMinPicNum();
                    }
                    final int maxPicNum = maxCount;
                    final int minPicNum = mixCount;

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Drawable bk = Utils.toBackgroundDrawable(ScreenCutUtils.captureThumbnailEighth(MainActivity.instance));
                            // Picker arguments for page 40: slot 9 holds the preselected pictures,
                            // the same slot that openPhotoPicker, processVideoSelection and
                            // clearVideoData use.
                            instance.putPageArgs(40, new Object[]{16730371,
                                    bk, maxPicNum, minPicNum, style, false, null, null, null, photoInfos, null});
                            instance.pushPageId(40);
                            openPuzzle(imgs, style);
                        }
                    });
                    String packageName = data.getString("package");
                    sourceLabel = packageName != null ? packageName.trim() : null;
                    // Without a "package" extra the launch still counts as handled, but no source
                    // event is tracked.
                    if (sourceLabel == null) {
                        return true;
                    }
                    // Known caller packages map to fixed statistics labels, and any other package
                    // gets the catch-all label.
                    if ("my.PCamera".equals(sourceLabel)) {
                        sourceLabel = "APP互推/从示例相机过来";
                    } else if ("my.beautyCamera".equals(sourceLabel)) {
                        sourceLabel = "APP互推/从美人相机过来";
                    } else if ("cn.garmevio.pc".equals(sourceLabel)) {
                        sourceLabel = "APP互推/从测试app过来";
                    } else {
                        sourceLabel = "APP互推/从其他app过来";
                    }
                    TongJi.trackEvent(sourceLabel);
                    return true;
                }
                // No matching template: the main page is posted and false is returned. onCreate
                // then also schedules its delayed intro or main page, since puzzle launches never
                // use the ad.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        initViews();
                    }
                });
                return false;
            }
        }
        // Reached when there are no extras or no "imgs" array. A toast is posted and false is
        // returned, so onCreate falls back to the delayed intro or main page.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "图片为空,返回简拼首页", Toast.LENGTH_SHORT).show();
            }
        });
        return false;
    }

    /**
     * Ignores its intent and always returns true. The posted call opens the template list with
     * openWidget 0 and module id 0.
     */
    private boolean openHomeFromIntent(Intent startupIntent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                instance.showTemplateList(null, 0, 0,
                        null, false, 0);
            }
        });
        return true;
    }

    private void checkStorage() {
        String sd_state = Environment.getExternalStorageState();
        // Without mounted external storage the app cannot go on: both the OK button and cancelling
        // the dialog end the app and kill the process.
        if (!Environment.MEDIA_MOUNTED.equals(sd_state)) {
            //没有SD卡
            AlertDialog dialog = new AlertDialog(context);
            dialog.setTitleText(ChangeLanguageHelper.getString(R.string.dialog_no_sdcard));
            dialog.addButton(ChangeLanguageHelper.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishApp(true);
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finishApp(true);
                }
            });
            dialog.show();
        } else {
            long available = Utils.getAvailableStorage();
            // The warning threshold is 20 × 1024 × 1024 = 20,971,520 bytes of available storage.
            if (available < 20 * 1024 * 1024) {
                Utils.showMessage(context, "SD卡存储空间小于10M,部分功能可能无法正常使用");
            }
        }
    }

    @Override
    protected IPage createPageWithArgs(int id, Object[] args) {
        IPage page = this.openPage(id, true);

        if (args != null) {
            switch (id) {
                case 0: {
                    MainPage mainPage = (MainPage) page;
                    // Slot 0 is the picture index. showMainPageIndex stores 0 there, and the
                    // six-argument showTemplateList overwrites it with preModuleId.
                    Integer index = (Integer) args[0];
                    mainPage.setShowPicIndex(index);
                    break;
                }
                case 3: {
                    // Layout {path, signal, style} as stored by onSaveFinished; any signal other
                    // than IMAGE restores the video form.
                    SavePage savePage = (SavePage) page;
                    String path = (String) args[0];
                    SaveType.Signal type = (SaveType.Signal) args[1];
                    if (type == SaveType.Signal.IMAGE) {
                        savePage.setEffect(path, 0, (StyleBean) args[2]);
                    } else {
                        savePage.setEffectVideo(path, (StyleBean) args[2]);
                    }
                    break;
                }
                case 6:
                    PuzzlesPage.restorePage(page, args);
                    break;
                case 7: {
                    // The puzzle back history is reset before the template list is rebuilt from
                    // its nine slots.
                    PuzzleBackManager.getInstance().reset();
                    TemplateListPage templateListPage = (TemplateListPage) page;
                    int openWidget = (int) args[0];
                    Bitmap bk = (Bitmap) args[1];
                    int maxCount = (int) args[2];
                    OnThumbItemViewListener onThumbItemViewListener = (OnThumbItemViewListener) args[3];
                    boolean filterPreview = (boolean) args[4];
                    TemplatePreview currSelectTp = (TemplatePreview) args[5];
                    boolean mode = (boolean) args[6];
                    int[] moduleIds = (int[]) args[7];
                    int[] groupIds = (int[]) args[8];

                    if (templateListPage != null) {
                        templateListPage.setOpenByOpen(true);
                        templateListPage.setCurrSelectedAndOffsetArr(moduleIds, groupIds);
                        // The selected preview is cleared on restore, so the page comes back with
                        // no template selected.
                        templateListPage.setCurrSelectedTemplatePreview(null);
                        templateListPage.setData(openWidget, mode, maxCount, onThumbItemViewListener, filterPreview);
                    }
                    break;
                }
                case 21: {
                    BrowserPage browserPage = (BrowserPage) page;
                    Bitmap bk = (Bitmap) args[0];
                    String url = (String) args[1];
                    browserPage.setPageData(bk, url);
                    break;
                }
                case 22: {
                    //云相册主页
                    CloudAlbumMainPage cloudAlbumMainPage = (CloudAlbumMainPage) page;
                    Drawable bk = (Drawable) args[0];
                    // Layout {background, id map} as stored by showCloudAlbumMain.
                    Map<String, Integer> cloudAlbumMainConfig = (Map<String, Integer>) args[1];
                    cloudAlbumMainPage.setPageData(bk, cloudAlbumMainConfig);
                    break;
                }
                case 23: {
                    CloudAlbumInnerPage1 cloudAlbumInnerPage = (CloudAlbumInnerPage1) page;
                    Drawable bk = (Drawable) args[0];
                    FolderInfo folderInfo = (FolderInfo) args[1];
                    List<String> allAblums = (List<String>) args[2];
                    // Slot 3 is skipped: showCloudAlbumInner stores null there and puts the config
                    // map in slot 4.
                    Map<String, Integer> cloudAlbumInnerConfig = (Map<String, Integer>) args[4];
                    Drawable windowBg = (Drawable) args[5];
                    cloudAlbumInnerPage.setPageData(bk, folderInfo, allAblums, cloudAlbumInnerConfig, windowBg);
                    break;
                }
                // These pages are rebuilt with no saved data.
                case 24:
                case 25:
                case 26:
                case 27:
                case 29:
                case 33:
                    break;
                case 30: {
                    TimelinePage timelinePage = (TimelinePage) page;
                    // A null id is passed on as null; otherwise slot 0 is the id that
                    // showSpecialSubject stored.
                    if (args[0] != null) {
                        timelinePage.setPageData((String) args[0]);
                    } else {
                        timelinePage.setPageData(null);
                    }
                    break;
                }
                case 31: {
                    UserSettingPage userSettingPage = (UserSettingPage) page;
                    // The background from initTextViews is applied only when one was saved.
                    if (args[0] != null) {
                        userSettingPage.setPageData((Drawable) args[0]);
                    }
                    break;
                }
                case 32: {
                    MaterialRepoListPage materialRepoListPage = (MaterialRepoListPage) page;
                    // Slot layout: openWidget, mode, maxCount, item listener, page listener,
                    // filterPreview, neededScrollUpdate.
                    int openWidget = (int) args[0];
                    boolean mode = (boolean) args[1];
                    int maxCount = (int) args[2];
                    OnThumbItemViewListener onThumbItemViewListener = (OnThumbItemViewListener) args[3];
                    OnPageListener onPageListener = (OnPageListener) args[4];
                    boolean filterPreview = (boolean) args[5];
                    boolean neededScrollUpdate = (boolean) args[6];
                    materialRepoListPage.setData(openWidget, mode, maxCount, onThumbItemViewListener, onPageListener, false, neededScrollUpdate);
                    break;
                }
                case 34: {
                    ClipVideoPage.restoreState(page, args);
                    break;
                }
                case 40:
                    PhotoPickerPage.restorePage(page, args);
                    break;
                default:
                    MainPage mainPage = (MainPage) page;
                    mainPage.setShowPicIndex(0);
                    break;
            }
        } else if (id == 0) {
            MainPage mainPage = (MainPage) page;
            mainPage.setShowPicIndex(0);
        }
        return null;
    }

    @Override
    protected IPage createPage(int id) {
        IPage page = null;
        System.gc();
        switch (id) {
            case 10:
                page = new AboutPage(context);
                ((AboutPage) page).setScreenBmp(null);
                break;
            case 11:
                page = new FirstPage(context);
                break;
            case 12:
                page = new IntroPage(context);
                break;
            case 0:
                page = new MainPage(context);
                break;
            case 3:
                page = new SavePage(context);
                break;
            case 6:
                page = new PuzzlesPage(context);
                break;
            case 2:
                page = new WelcomePage(context);
                break;
            case 7:
                page = TemplateListPage.create(context);
                break;
            case 21: // 浏览器
                page = new BrowserPage(context);
                break;
            case 22: // 云相册主页
                page = new CloudAlbumMainPage(context);
                break;
            case 23: // 云相册相册内部页
                page = new CloudAlbumInnerPage1(context);
                break;
            case 24: // 云相册新建相册页
                page = new CloudAlbumCreateFolderPage(context);
                break;
            case 25: // 云相册图片详情页
                page = new CloudAlbumPagerPage(context);
                break;
            case 26: // 云相册图片移动
                page = new CloudAlbumMovePage1(context);
                break;
            case 27: // 相册设置
                page = new CloudAlbumSettingPage1(context);
                break;
            case 29: //云相册传输列表
                page = new CloudAlbumTransportListPage(context);
                break;
            case 30:
                page = new TimelinePage(context);
                break;
            case 31:
                page = new UserSettingPage(context);
                break;
            case 32:
                page = MaterialRepoListPage.newInstance(context);
                break;
            case 34:
                page = new ClipVideoPage(context);
                break;
            case 233:
                page = new SaveVideoPage(context);
                break;
            case 35:
                page = new WonderfulServicePage(context);
                break;
            case 40:
                page = new PhotoPickerPage(context);
                break;
            case 41:
                // The community page takes the restore bundle held by the community hub when it is
                // created.
                page = JaneCommunityPage.create(this, MainActivity.class,
                        JaneCommunityGlobalHub.takeRestoreBundle());
                break;
            case 42:
                page = new AppSetsPage1(context);
                break;
        }
        return page;
    }

    /**
     * 打开介绍页或首页
     */
    public void showIntroOrMain(boolean replacePage) {
        // Tells the intro apart from the main page by comparing the current version name with the
        // one saved by the last intro.
        final boolean isDebug = Configure.isDebugMode();
        // Debug builds and link launches skip the intro. Otherwise the intro runs on a first run, or
        // when the version name differs from the one saved last time.
        if (isDebug || pendingLink != null || (!Configure.isFirstRun() && Utils.getVersionName(context).equals(Configure.getAppVer()))) {
            initViews();
        } else {
            // 首次启动或版本变化时显示介绍页
            showFirstRunIntro();
            // Runs after showFirstRunIntro on purpose: that method reads isFirstRun to choose
            // between the five-image and the three-image set.
            Configure.setFirstRun(false);
            String version = Utils.getAppVersion(context);
            Configure.setAppVer(version);
            Configure.setAppVer(Utils.getVersionName(context));
        }
    }

    /**
     * 第一次登录介绍界面
     */
    private void showFirstRunIntro() {
        // A true first run shows five intro images and an upgrade shows three. The FirstPage opens
        // without history, and its finish callback shows the main page.
        int[] imagesId = null;
        if (Configure.isFirstRun()) {
            imagesId = new int[]{
                    R.drawable.mainpage_intro_first1,
                    R.drawable.mainpage_intro_first2,
                    R.drawable.mainpage_intro_first3,
                    R.drawable.mainpage_intro_first4,
                    R.drawable.mainpage_intro_first0
            };
        } else {
            imagesId = new int[]{
                    R.drawable.mainpage_intro_first1_s,
                    R.drawable.mainpage_intro_first2_s,
                    R.drawable.mainpage_intro_first0
            };
        }

        FirstPage firstPage = ((FirstPage) openPage(11, false));
        firstPage.setPageData(imagesId, new Runnable() {
            @Override
            public void run() {
                initViews();
            }
        });
    }

    /**
     * 函数的功能：初始化首页视图
     */
    public void initViews() {
        // The main page is shown first so the pending link opens on top of it. The link is cleared
        // before it is handled, so a second call does not open it again.
        showMainPageIndex(0);
        String link = pendingLink;
        pendingLink = null;
        if (link != null) {
            ProtocolJumpAssist.handleProtocolUrl(link);
        }
    }

    /**
     * Opens the main page with history at the given picture index, then saves {0} as its restore
     * arguments.
     */
    public void showMainPageIndex(int index) {
        MainPage mainPage = (MainPage) openPage(0, true);
        mainPage.setShowPicIndex(index);

        putPageArgs(0, new Object[]{0});
    }

    /**
     * 函数功能：打开时间轴页
     */
    public void showSpecialSubject(String id) {
        // The id is also saved as page 30's arguments so createPageWithArgs can reopen the same
        // timeline.
        TimelinePage timelinePage = (TimelinePage) openPage(30, true);
        timelinePage.setPageData(id);
        putPageArgs(30, new Object[]{id});
    }

    /**
     * 函数功能：打开设置页，包括用户信息页
     */
    public void initTextViews() {
        // The background is made from a capture of the current screen, taken before the settings
        // page replaces it, and saved as page 31's restore argument.
        Drawable bk = Utils.toBackgroundDrawable(ScreenCutUtils.captureThumbnailEighth((Activity) context));
        UserSettingPage usp = (UserSettingPage) openPage(31, true);
        usp.setPageData(bk);
        putPageArgs(31, new Object[]{bk});
    }

    /**
     * 函数功能：打开我的素材页
     */
    public void showUserMaterialPage() {
        // Overlay pages like this one have no page id here and save no arguments, so
        // createPageWithArgs cannot rebuild them.
        Bitmap bk = Utils.toBackgroundBitmap(ScreenCutUtils.captureThumbnailEighth((Activity) context));

        UserMaterialPage userMaterialPage = new UserMaterialPage(context, bk);
        MainActivity.instance.showOverlay(userMaterialPage);
    }

    /**
     * 函数功能：打开草稿箱页
     */
    public void showDraftList() {
        DraftListPage draftListPage = new DraftListPage(context, 0, false, null, null);
        MainActivity.instance.showOverlay(draftListPage);
    }

    /**
     * 显示积分页
     */
    public void showIntegralPage() {
        Bitmap bk = ScreenCutUtils.captureThumbnailEighth((Activity) context);
        IntegralPage integralPage = new IntegralPage(context);
        // The duty page is requested with the signed-in user's id and access token from
        // UserInfoManager.
        integralPage.setPageData(bk, WapDutyRequest.getWapDuty(UserInfoManager.getUserInfo().mUserId, UserInfoManager.getUserInfo().mAccessToken));
        MainActivity.instance.showOverlay(integralPage);
    }

    /**
     * 函数功能：打开版本更新介绍页
     */
    public void showVersionIntro() {
        String url;
        // The tutorial list comes from the production host only when the API version is "prod",
        // and from the test host otherwise.
        if (Configure.getDebugApiVersion().equals("prod")) {
            url = "http://wap.app.example/jane/prod/public/index.php?r=Tutorial/list";
        } else {
            url = "http://test.app.example/beauty/app/wap/jane/beta/public/index.php?r=Tutorial/list";
        }

        Bitmap bk = ScreenCutUtils.captureThumbnailEighth((Activity) context);
        VersionUpIntroducePage mIntroduce = new VersionUpIntroducePage(context, url, bk);
        MainActivity.instance.showOverlay(mIntroduce);
    }

    /**
     * 函数功能：展示setting页面
     */
    public void showSettingPage(Bitmap bk) {
        SettingAppPage setPage = new SettingAppPage(context);
        setPage.setBackground(bk);
        // The tag is the class's simple name, so this overlay can be found again by that name.
        MainActivity.instance.showOverlayWithTag(setPage, SettingAppPage.class.getSimpleName());
    }

    /**
     * 函数功能：展示视频以及浏览大图的Page
     *
     * @param item 每个时间轴项的数据
     */
    public void showBrowseWorks(TimelineInfo item) {
        BrowseWorksPage browseWorksPage = new BrowseWorksPage(context);
        Drawable d = Utils.toBackgroundDrawable(ScreenCutUtils.captureThumbnailEighth((Activity) context));
        browseWorksPage.setPageDate(item, d);
        MainActivity.instance.showOverlay(browseWorksPage);
    }

    /**
     * 函数功能：展示专题详情页
     */
    public void showSpecialSubjectDetail(String id) {
        SpecialSubjectDetialPage specialSubjectDetialPage = new SpecialSubjectDetialPage(context);
        Drawable d = Utils.toBackgroundDrawable(ScreenCutUtils.captureThumbnailEighth((Activity) context));
        specialSubjectDetialPage.setPageData(id, d);
        MainActivity.instance.showOverlay(specialSubjectDetialPage);
    }

    /**
     * 函数功能：打开解锁页
     */
    public void showSpecialSubjectUnlock(DetailTranformation data, int needIntegral) {
        SpecialSubjectUnlockPage specialSubjectUnlockPage = new SpecialSubjectUnlockPage(context);
        Drawable d = Utils.toBackgroundDrawable(ScreenCutUtils.captureThumbnailEighth((Activity) context));
        specialSubjectUnlockPage.setPageData(data, needIntegral, d);
        MainActivity.instance.showOverlay(specialSubjectUnlockPage);
    }

    /**
     * 函数功能：打开更多推荐页
     */
    public void showSpecialSubjectMore() {
        SpecialSubjectMoreRecommendPage specialDubjectMoreRecommendPage = new SpecialSubjectMoreRecommendPage(context);
        Drawable d = Utils.toBackgroundDrawable(ScreenCutUtils.captureThumbnailEighth((Activity) context));
        specialDubjectMoreRecommendPage.setPageData(d);
        MainActivity.instance.showOverlay(specialDubjectMoreRecommendPage);
    }

    public void showAppSets() {
        AppSetsPage1 page = new AppSetsPage1(context);
        MainActivity.instance.openPage(42, true);
    }

    /**
     * The share text page's extra button (ShareEditTextPage); nothing says what it opens, so it
     * opens nothing.
     */
    public void handleExtraClick() {
    }

    /**
     * 函数功能：打开浏览器
     */
    public void showBrowser(String url, int openType) {
        // The screen is captured before the browser page opens, so the background shows the page
        // being left.
        Bitmap bk = ScreenCutUtils.captureThumbnailEighth((Activity) context);
        BrowserPage browserPage = (BrowserPage) openPage(21, true);
        // Cookies are cleared before each browser page.
        BrowserPage.removeCookies(context);
        // The open type is set before the page data, and the same {background, url} pair is saved
        // for restore in case 21.
        browserPage.setOpenType(openType);
        putPageArgs(21, new Object[]{bk, url});
        browserPage.setPageData(bk, url);
    }

    /**
     * 函数功能：打开云相册主页
     */
    public void showCloudAlbumMain(Drawable bk) {
        // Each cloud album page gets its own id map from a fresh CloudAlbumConfigInit1; the main
        // page uses getMainIds.
        CloudAlbumConfigInit1 config = new CloudAlbumConfigInit1();
        Map<String, Integer> cloudAlbumMainConfig = config.getMainIds();
        CloudAlbumMainPage cloudAlbumMain = (CloudAlbumMainPage) openPage(22, true);
        cloudAlbumMain.setPageData(bk, cloudAlbumMainConfig);
        putPageArgs(22, new Object[]{bk, cloudAlbumMainConfig});
    }

    @Override
    public IPage openPage(int id, boolean storeHistroy) {
        return super.openPage(id, storeHistroy);
    }

    /**
     * 函数的功能：打开云相册相册内部页
     */
    public void showCloudAlbumInner(Drawable bk, FolderInfo folderInfo, List<String> allAblums, Drawable windowBg) {
        CloudAlbumConfigInit1 config = new CloudAlbumConfigInit1();
        Map<String, Integer> cloudAlbumInnerConfig = config.getPhotoIds();
        CloudAlbumInnerPage1 cloudAlbumInternal = (CloudAlbumInnerPage1) openPage(23, true);
        // The null in slot 3 keeps the layout that case 23 of createPageWithArgs expects, with the
        // config map in slot 4.
        Object[] args = new Object[]{bk, folderInfo, allAblums, null, cloudAlbumInnerConfig, windowBg};
        cloudAlbumInternal.setPageData(bk, folderInfo, allAblums, cloudAlbumInnerConfig, windowBg);
        putPageArgs(23, args);
    }

    /**
     * 函数的功能：显示照片详情页
     */
    public void showCloudAlbumPager(Drawable bk, String folderId, PhotoInfo intentImageInfo, Map<String, List<PhotoInfo>> allImages) {
        CloudAlbumConfigInit1 config = new CloudAlbumConfigInit1();
        Map<String, Integer> pagerConfig = config.getAlbumIds();
        CloudAlbumPagerPage cloudAlbumPage = new CloudAlbumPagerPage(context);
        cloudAlbumPage.setPageData(bk, folderId, intentImageInfo, allImages, pagerConfig);
        MainActivity.instance.showOverlay(cloudAlbumPage);
    }

    /**
     * 函数的功能：转移到其他相册
     */
    public void showCloudAlbumMove(Drawable bk, String folderId, String name, int fromPage) {
        CloudAlbumConfigInit1 config = new CloudAlbumConfigInit1();
        Map<String, Integer> stringIntegerMap = config.getSelectIds();
        CloudAlbumMovePage1 cloudAlbumMovePage1 = new CloudAlbumMovePage1(context);
        cloudAlbumMovePage1.setPageData(bk, stringIntegerMap, folderId, name, fromPage);
        MainActivity.instance.showOverlay(cloudAlbumMovePage1);
    }

    /**
     * 函数的功能：显示相册设置页
     */
    public void showCloudAlbumSetting(Drawable bk, List<String> pictureNameList) {
        CloudAlbumConfigInit1 config = new CloudAlbumConfigInit1();
        Map<String, Integer> stringIntegerMap = config.getEditIds();
        CloudAlbumSettingPage1 cloudAlbumSettingPage1 = new CloudAlbumSettingPage1(context);
        cloudAlbumSettingPage1.setPageData(bk, stringIntegerMap, pictureNameList);
        MainActivity.instance.showOverlay(cloudAlbumSettingPage1);
    }

    /**
     * 函数的功能：显示传输列表
     */
    public void showCloudAlbumTransport(Drawable bk, boolean isUpload, List<String> downloadPicNames) {
        CloudAlbumConfigInit1 config = new CloudAlbumConfigInit1();
        Map<String, Integer> stringIntegerMap = config.getRepoIds();
        CloudAlbumTransportListPage cloudAlbumTransportListPage = new CloudAlbumTransportListPage(context);
        cloudAlbumTransportListPage.setPageData(bk, isUpload, stringIntegerMap, downloadPicNames);
        MainActivity.instance.showOverlay(cloudAlbumTransportListPage);
    }

    /**
     * 函数的功能：新建相册
     */
    public void showCloudAlbumCreateFolder(Drawable bk, List<String> allAblums, FolderInfo updateFolderDetail, String content, int from) {
        CloudAlbumConfigInit1 config = new CloudAlbumConfigInit1();
        Map<String, Integer> stringIntegerMap = config.getCreateIds();
        CloudAlbumCreateFolderPage cloudAlbumCreateFolderPage = new CloudAlbumCreateFolderPage(context);
        // A statistics event is tracked each time the create-album page opens, before its data is
        // set.
        TongJi.trackEvent("新建相册/首页新建相册");
        cloudAlbumCreateFolderPage.setPageData(bk, stringIntegerMap, allAblums, updateFolderDetail, content, from);
        MainActivity.instance.showOverlay(cloudAlbumCreateFolderPage);
    }

    /**
     * 函数的功能：分类相册详情页
     */
    public void showCloudAlbumClassified(Drawable bk, String folderId, FolderInfo folderInfo, String folderName, int countPicNumber) {
        CloudAlbumConfigInit1 config = new CloudAlbumConfigInit1();
        Map<String, Integer> stringIntegerMap = config.getFolderIds();
        CloudAlbumClassifiedPage cloudAlbumClassifiedPage = new CloudAlbumClassifiedPage(context);
        cloudAlbumClassifiedPage.setPageData(bk, stringIntegerMap, folderId, folderInfo, folderName, countPicNumber);
        MainActivity.instance.showOverlay(cloudAlbumClassifiedPage);
    }

    /**
     * Opens welcome page id 2 without history. With an ad, the ad appears 1000 ms later through a
     * handler tied to the calling thread, which is the UI thread when called from onCreate.
     */
    public void showWelcomeAd(final AdvertisementInfo ad) {
        final WelcomePage welcomePage = (WelcomePage) openPage(2, false);
        if (ad != null) {
            // 延时显示广告
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    welcomePage.showAd(ad, 4132);
                }
            }, 1000);
        }
    }

    public void onSaveFinished(SaveType.Signal signal, String file, PuzzleInfo puzzleInfo) {
        // For circle-api callers the starting intent is reused as the result, with "type" and
        // "path" extras and result code 2, and the activity finishes. Other callers get the save
        // page.
        if (signal == SaveType.Signal.VIDEO) {
            if (fromCircleApi) {
                Intent data = instance.getIntent();
                data.putExtra("type", "video");
                data.putExtra("path", file);
                setResult(2, data);
                instance.finish();
            } else {
                SavePage savePage = (SavePage) instance.openPage(3, true);
                savePage.setType(signal);
                // The style comes from the first puzzle entry, so puzzleInfo must hold at least
                // one.
                StyleBean bean = puzzleInfo.getPuzzleDatas().get(0).getStyleBean();
                savePage.setEffectVideo(file, bean);
                instance.putPageArgs(3, new Object[]{file, signal, bean});

                // Slot 0 of the collage page's saved arguments is replaced with the finished
                // puzzle, so going back to page 6 restores it. The saved arguments for page 6 must
                // already exist.
                Object[] puzzleArgs = instance.getPageArgs(6);
                puzzleArgs[0] = puzzleInfo;
                instance.putPageArgs(6, puzzleArgs);
            }
        }
        if (signal == SaveType.Signal.IMAGE) {
            if (fromCircleApi) {
                // Same result contract as the video branch, with "image" as the type.
                Intent data = instance.getIntent();
                data.putExtra("type", "image");
                data.putExtra("path", file);
                setResult(2, data);
                instance.finish();
            } else {
                SavePage savePage = (SavePage) instance.openPage(3, true);
                savePage.setType(signal);
                StyleBean bean = puzzleInfo.getPuzzleDatas().get(0).getStyleBean();
                savePage.setEffect(file, 0, bean);
                instance.putPageArgs(3, new Object[]{file, signal, bean});

                Object[] puzzleArgs = instance.getPageArgs(6);
                puzzleArgs[0] = puzzleInfo;
                instance.putPageArgs(6, puzzleArgs);
            }
        }
    }

    private void confirmExit(Context context) {
        // The first press only shows a toast and arms exitPending; a second press within 3000 ms
        // ends the app and kills the process.
        if (!exitPending) {
            Toast.makeText(context, ChangeLanguageHelper.getString(R.string.toast_click_one_more_time), Toast.LENGTH_SHORT).show();
            exitPending = true;
            new Handler().postDelayed(resetExitRunnable, 3000);
        } else {
            finishApp(true);
        }
    }

    private void finishApp(boolean killProcess) {
        // Configure is cleared and the kill flag is set before finish, because onDestroy reads the
        // flag.
        Configure.clearAll();
        killProcessOnDestroy = killProcess;
        instance.finish();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onExitRequested() {
        // The exit prompt starts only when the app cannot navigate back to the main page (id 0).
        if (!navigateBackTo(new int[]{0})) {
            confirmExit(context);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Language resources are reloaded on every resume, so a language change made elsewhere
        // shows up on return.
        ChangeLanguageHelper.init(getApplicationContext());
        if (monitorMode == 1) {
            // Monitor resume and pause are reported only when monitorMode is 1, matching
            // initMonitor.
            try {
                IRMonitor.getInstance().onResume(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        StatService.onResume(instance);
    }

    @Override
    public void onPause() {
        super.onPause();
        PLog.debug("onActivityPaused");
        if (monitorMode == 1) {
            try {
                IRMonitor.getInstance().onPause(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        StatService.onPause(instance);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        PLog.debug("onActivityDestroyed");
        super.onDestroy();
        // Pending ad config is committed first. Removing the handler callbacks then drops any
        // delayed startup page that has not fired yet.
        AdvertisementUtils.commitPendingAdConfig();
        handler.removeCallbacksAndMessages(null);
        Configure.clearAll();
        // Cleared before any kill, so code that checks for null sees the activity as gone.
        instance = null;
        if (killProcessOnDestroy) {
            PLog.debug("killProcess");
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * 打开图片选择页
     */
    public void showTemplateList(TemplatePreview templatePreview, int openWidget) {
        // Despite its name, this two-argument form opens the photo picker with no background or
        // template flags.
        openPhotoPicker(templatePreview, false, openWidget, false);
    }

    public void openPhotoPicker(TemplatePreview preview, int openWidget) {
        openPhotoPicker(preview, false, openWidget, false);
    }

    public void openPhotoPicker(TemplatePreview preview, boolean isShikuBG, int openWidget) {
        openPhotoPicker(preview, isShikuBG, openWidget, false);
    }


    /**
     * Opens the picker for preview. For a circle-api launch, once the picker (id 40) is current
     * with saved arguments, the caller's pictures are converted into ImageInfo with their
     * rotations, written to argument slot 9 for restore and set on the visible picker.
     */
    public void openPhotoPicker(TemplatePreview preview, boolean isShikuBG, int openWidget, boolean noTemplate) {
        PhotoPickerPage.open(this, preview, isShikuBG, openWidget, noTemplate);
        Object[] args = getPageArgs(40);
        if (fromCircleApi && circleApiImgs != null && getCurrentId() == 40 && args != null) {
            // the circle-api start's pictures, preselected in the picker that opens over the list
            List<CameraInfo> infos = new ArrayList<>();
            for (String path : circleApiImgs) {
                ImageInfo image = new ImageInfo();
                image.setPath(path);
                image.setRotation(Utils.getImageRotation(path));
                infos.add(image);
            }
            args[9] = infos;
            ((PhotoPickerPage) getMainPage()).setSelectInfos(infos);
        }
    }


    /**
     * 函数功能：显示简拼页
     */
    public void openPuzzle(RotationImg[] imgs, StyleBean bean) {
        PuzzlesPage.openWithStyle(this, imgs, bean);
    }


    public void processVideoSelection(final List<CameraInfo> videos, final StyleBean style) {
        if (videos != null && videos.size() > 0) {
            // The chosen videos go into the picker's slot 9, but only when the picker is the
            // current page.
            if (instance.getCurrentId() == 40) {
                Object[] args = instance.getPageArgs(40);
                if (args != null) {
                    args[9] = videos;
                }
                instance.putPageArgs(40, args);
            }
        }

        // The progress dialog cannot be cancelled, so the user waits until the video list is built
        // on the pool thread.
        final ProgressDialog progress = new ProgressDialog(context);
        progress.setCanceledOnTouchOutside(false);
        progress.setCancelable(false);
        progress.setMessage(ChangeLanguageHelper.getString(R.string.resetloginpswpage_wait));
        progress.show();
        PuzzleThreadPoolUtils.getPool().execute(new Runnable() {
            @Override
            public void run() {
                // Built on the pool thread; style must not be null because its templatePreview is
                // read here and again below.
                final List<UserVideoInfo> userVideoList = VideoPuzzleUtils.buildUserVideoInfos(videos, style.templatePreview);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Tracking fields are copied from the template only when the style has
                        // one, otherwise the earlier values remain.
                        if (style.templatePreview != null) {
                            PuzzleConstant.trackingCode = style.templatePreview.getTracking_code() + "";
                            PuzzleConstant.fileTrackingId = style.templatePreview.getFile_tracking_id();
                            PuzzleConstant.categoryName = style.templatePreview.getCategoryNameForStatistics();
                        }

                        // Any single video that needs clipping sends the whole list to the clip
                        // page. For example, three videos with one needing a clip open the clip
                        // page; with none, the collage opens directly.
                        int count = 0;
                        for (int i = 0; i < userVideoList.size(); i++) {
                            if (userVideoList.get(i).needClip) {
                                count++;
                            }
                        }
                        if (count > 0) {
                            instance.openClipVideo(userVideoList, style);
                        } else {
                            UserVideoInfo[] videoInfos = userVideoList.toArray(new UserVideoInfo[userVideoList.size()]);
                            MainActivity.this.openPuzzle(videoInfos, style);
                        }
                        // Dismissed on the UI thread after either page has been opened.
                        progress.dismiss();
                    }
                });
            }
        });
    }

    /**
     * 视频裁剪
     */
    public void openClipVideo(List<UserVideoInfo> videosPathlist, StyleBean style) {
        ClipVideoPage.show(this, videosPathlist, style);
    }

    /**
     * Drops the videos kept for rebuilding the clip page (34) and the picker (40, slot 9), so the
     * next video collage starts from an empty selection.
     */
    public void clearVideoData() {
        putPageArgs(34, null);
        Object[] args = getPageArgs(40);
        // The length check guards against a picker argument array shorter than ten slots.
        if (args != null && args.length > 9) {
            args[9] = null;
        }
    }

    /** Drops the puzzles the older collage editor keeps in its page arguments (6, slot 19). */
    public void clearPuzzleCache() {
        Object[] args = getPageArgs(6);
        if (args != null && args.length > 19) {
            args[19] = null;
        }
    }

    /**
     * 关于页
     *
     * @param bk
     */
    public void showWonderfulAbout(Bitmap bk) {
        WonderfulAboutPage aboutPage = new WonderfulAboutPage(context);
        if (aboutPage != null) {
            aboutPage.setScreenBmp(bk);
        }
        MainActivity.instance.showOverlay(aboutPage);
    }


    /**
     * 进入会员页面
     */
    public void showVipPage() {
        VipPage.start(this);
    }

    /** The business page of url, whose business.json is cached under the MD5 of url, over the picture at bgPath. */
    public void openBusinessPage(String url, String bgPath, boolean videoMode) {
        BusinessPage page = new BusinessPage(context);
        // The MD5 of url picks the cached folder. The background is decoded from bgPath, which can
        // give null if the file cannot be read.
        page.setData(Drawable.createFromPath(bgPath), MD5Utils.md5OfString(url), videoMode);
        showOverlay(page);
    }

    public void showTemplateList(int openWidget, int preModuleId) {
        showTemplateList(null, openWidget, 0, null, false, preModuleId);
    }

    public void showTemplateList(TemplatePreview tp, int openWiget, int preModuleId) {
        showTemplateList(tp, openWiget, 0, null, false, preModuleId);
    }

    /**
     * Reopens the template list and writes preModuleId into slot 0 of the main page's saved
     * arguments, the slot case 0 of createPageWithArgs reads as the picture index. Nothing is
     * written when the main page has no saved arguments.
     */
    public void showTemplateList(TemplatePreview templatePreview, int openWidget, int maxCount,
                                 OnThumbItemViewListener onThumbItemViewListener, boolean filterPreview, int preModuleId) {
        TemplateListPage.reopen(this, templatePreview, openWidget, maxCount, onThumbItemViewListener, filterPreview);
        Object[] objects = getPageArgs(0);
        if (objects != null && objects.length > 0) {
            objects[0] = preModuleId;
        }

    }

    public void showTemplateList(TemplatePreview tp, int openWiget, int maxCount,
                                 OnThumbItemViewListener onThumbItemViewListener, boolean filterPreview) {
        // Unlike the six-argument form, this opens a new template list and leaves the main page's
        // arguments untouched.
        TemplateListPage.openNew(this, tp, openWiget, maxCount, onThumbItemViewListener, filterPreview);
    }

    /**
     * 打开“素材仓库”页面
     */
    public void showMaterialRepo(TemplatePreview oldTp, int openWiget, int maxCount, OnThumbItemViewListener onThumbItemViewListener,
                                 OnPageListener onPageListener, boolean preFinish, boolean neededScrollUpdate) {
        // The variant with neededScrollUpdate resets the repository before showing it.
        MaterialRepoListPage.showWithReset(this, oldTp, openWiget, maxCount, onThumbItemViewListener, onPageListener, preFinish, neededScrollUpdate);
    }

    /**
     * 打开“素材仓库”页面
     */
    public void showMaterialRepo(TemplatePreview oldTp, int openWiget, int maxCount, OnThumbItemViewListener onThumbItemViewListener,
                                 OnPageListener onPageListener, boolean preFinish) {
        MaterialRepoListPage.showPage(this, oldTp, openWiget, maxCount, onThumbItemViewListener, onPageListener, preFinish);
    }

    /**
     * 打开“素材仓库”页面
     */
    public void showMaterialRepo(TemplatePreview oldTp, int maxCount, boolean resetData, int mainModuleId,
                                 OnThumbItemViewListener onThumbItemViewListener, OnPageListener onPageListener,
                                 boolean neededScrollToUpdate) {
        // The flagged variant takes resetData and mainModuleId explicitly instead of an openWidget
        // value.
        MaterialRepoListPage.showPageFlagged(this, oldTp, maxCount, resetData, mainModuleId, onThumbItemViewListener,
                onPageListener, neededScrollToUpdate);
    }

    /**
     * setIntent makes later getIntent calls, such as circle-api result handling, see this intent.
     * A jane link is handed to ProtocolJumpAssist; plain launches do nothing here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        int mode = parseLaunchMode(intent);
        if (MODE_PUZZLE == mode) {
            // Handled without the startup delay. The main page is pushed first and the picker
            // opens over it when a template matches.
            handlePuzzleIntent(intent);
        } else if (MODE_CIRCLE_API == mode) {
            openHomeFromIntent(intent);
        } else if (MODE_COMMUNITY == mode) {
            openCommunity(true);
        } else if (MODE_SCHEME_JANE == mode) {
            // getData is not null here, because parseLaunchMode returns MODE_SCHEME_JANE only for
            // a non-null URI.
            ProtocolJumpAssist.handleProtocolUrl(intent.getData().toString());
        }
    }

    /**
     * On a fresh start the main page id is pushed first so going back from the community lands
     * there; on a new intent the current stack is kept.
     */
    private void openCommunity(boolean replacePage) {
        if (!replacePage) {
            MainActivity.this.pushPageId(0);
        }
        JaneCommunityPage.launchPage(MainActivity.instance, 1);
    }

    public void executeCommand(String method, ArrayList<String> params) {
        PLog.debug("executeCommand:" + method);
        if (method != null) {
            if (method.equals("AdvBeauty")) {
                if (params.size() > 0) {
                    String[] parts = params.get(0).split("=");
                    if (parts.length == 2) {
                        if (parts[0].equals("channel_value")) {
                            String t1 = (parts[1]);
                        }
                    }
                }
            } else if (method.equals("inApp")) {
                if (params.size() > 0) {
                    String[] parts = params.get(0).split("=");
                    if (parts.length == 2) {
                        if (parts[0].equals("goto_page")) {
                            String t2 = (parts[1]);
                        }
                    }
                }
            }
        }
    }


    /**
     * Saves the version code and name in "plugin_config" only while the stored code is still 0, so
     * the version seen on the first launch is kept across upgrades. commit writes at once, which
     * is acceptable because this runs on the startup thread.
     */
    private void savePluginVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return;
        }
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (info != null) {
            SharedPreferences preferences = context.getSharedPreferences("plugin_config", Context.MODE_PRIVATE);
            int versionCode = preferences.getInt("versionCode", 0);
            if (versionCode == 0) {
                preferences.edit()
                        .putInt("versionCode", info.versionCode)
                        .putString("versionName", info.versionName).commit();
            }
        }
    }

    @Override
    public ComponentName startService(Intent service) {
        // An intent with no package or a blank package gets this app's package, because Android
        // since Lollipop rejects implicit service intents.
        if (service != null &&
                (service.getPackage() == null || service.getPackage().trim().isEmpty())) {
            service.setPackage(this.getPackageName());
        }
        return super.startService(service);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        // Restore failures are printed and ignored, so the activity goes on with whatever state
        // was restored.
        try {
            super.onRestoreInstanceState(bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean popPage() {
        return super.popPage();
    }


    /**
     * Clears any overlays, pops all page ids to find the page to return to, and if one exists runs
     * the before-pop hook, restores it and clears saved arguments. It returns true only in that
     * case.
     */
    public boolean prepareTemplateState() {
        if (getOverlayPage() != null) {
            clearAllPages();
        }
        final int targetPageId = popAllPageIds();
        boolean ready = false;
        if (!this.isNoPage(targetPageId)) {
            this.onBeforePagePop();
            this.restorePage(targetPageId);
            clearPageArgs();
            ready = true;
        }
        return ready;
    }


}
