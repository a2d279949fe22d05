/*
 * Builds the side "more" menu page: it hosts a full-size SideMoreLayout, fills it with sidebar
 * entries, ad banners, mission-guide dots and the logged-in user's details, and receives the
 * layout's clicks through SideMoreListener. The one-argument constructor registers with EventBus,
 * resets the menu flags in Configure, caches mission-guide state, creates the layout and starts
 * the ad and sidebar loads. Loaded data comes back as EventBus events handled on the main thread;
 * each handler reads the result from WonderfulVisitApi or MissionGuideDot and pushes it into the
 * layout. Most click handlers record analytics and then hand off to MainActivity.instance,
 * MissionHelper or ProtocolJumpAssist. onClose unregisters from EventBus, and onActivityResumed
 * reloads user info, sidebar and mission-guide state.
 */
package cn.garmevio.wonderful.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.garmevio.adsense.utils.ProtocolJumpAssist;
import cn.garmevio.api.jane.login.LoginBiz;
import cn.garmevio.api.jane.login.entity.UserInfo;
import cn.garmevio.api.jane.v1.RequestCallback;
import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.dockingHangzhou.MissionGuideDot;
import cn.garmevio.dockingHangzhou.MissionHelper;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.api.wonderful.info.SwitchBean;
import cn.garmevio.jane.event.AppEvent;
import cn.garmevio.jane.event.RelatedLoginEvent;
import cn.garmevio.jane.page.templatelist.downloadhistorylist.DownloadHistoryListPage;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.jsonBean.AtAdBean;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.userinfo.UserInfoLoader;
import cn.garmevio.userinfo.UserInfoManager;
import cn.garmevio.userinfo.login.HomeLoginPage;
import cn.garmevio.userinfo.login.OnLoginListener;
import cn.garmevio.wonderful.api.WonderfulVisitApi;
import cn.garmevio.wonderful.interfaces.SideMoreListener;
import cn.garmevio.wonderful.interfaces.WonderfulEvent;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WonderfulServicePage extends RelativeLayout implements IPage, SideMoreListener {

    /**
     * Preferences file and key holding the last tutorial value the user has seen; updateSidebar
     * compares it with playingRedDot, and onPlayJaneClick overwrites it.
     */
    private static final String prefsName = "PlayingRedDot";
    private static final String prefsKeyName = "playing_red_dot";

    private Context context;
    private SideMoreLayout sideMoreLayout;
    /**
     * Set only by getSidebarlist from WonderfulVisitApi, so it stays null until the first
     * getSwitch event arrives.
     */
    private List<SwitchBean.DataBean.RetDataBean.SidebarBean> sidebarList;
    private List<AtAdBean> adList;
    /**
     * Recreated with length 3 on every ad update; only slots 1 and 2 are ever written, matching
     * onAdImage1Click and onAdImage2Click.
     */
    private String[] bannerClickUrls;
    /**
     * Click URL of the last "sidebar_txt" ad seen in updateSidebarAd; each later one overwrites
     * it.
     */
    private String sidebarClickUrl;
    /**
     * Tutorial value read from WonderfulVisitApi.getTutorial2 on each getSwitch event.
     */
    private String playingRedDot;
    /**
     * Mission-guide values cached by loadMissionGuideState and replayed into the layout by
     * onTopicDotRefresh and onMissionDotRefresh.
     */
    private String missionGuideKey;
    private String missionGuideValue;
    private String missionGuideTag;
    private String missionGuideExtra;
    private boolean missionGuideFlag;

    /**
     * Only this constructor registers with EventBus and builds the layout; onClose must run to
     * balance the registration.
     */
    public WonderfulServicePage(Context context) {
        super(context);
        this.context = context;
        // Registering before the loads in initWonderfulData start means the page is already
        // subscribed whenever their completion events are posted.
        EventBus.getDefault().register(this);
        TongJi.godpolicy.trackScreenView(R.string.首页_个人中心菜单页_主页面, this.context);
        //初始化公共资源
        setBackgroundResource(R.drawable.about_more_background);
        Configure.setMenuDotShown(false);
        Configure.setMenuTipShown(false);
        Configure.setMenuBadgeShown(false);
        Configure.setMenuNewShown(false);

        // The mission-guide fields are filled before the layout is created, so they hold values
        // whenever the layout calls back for dot refreshes; initWonderfulData must come after
        // initSideMoreLayout because refreshUserInfo writes into sideMoreLayout.
        loadMissionGuideState();
        initSideMoreLayout();
        initWonderfulData();
    }

    /**
     * Asks MissionGuideDot to refresh its tip data first, then reads the resulting title,
     * description, top/bottom tips and visibility flag into fields.
     */
    private void loadMissionGuideState() {
        //读取红点配置
        MissionGuideDot.refreshMissionTip(getContext());
        this.missionGuideKey = MissionGuideDot.getDotTitle(getContext());
        this.missionGuideValue = MissionGuideDot.getDotDescription(getContext());
        this.missionGuideTag = MissionGuideDot.getCanteenTipTop(getContext());
        this.missionGuideExtra = MissionGuideDot.getCanteenTipDown(getContext());
        this.missionGuideFlag = MissionGuideDot.isSlideBarAppear(context);
    }

    /**
     * The XML constructors only call super: the context field, EventBus registration and
     * sideMoreLayout are set up only by the one-argument constructor.
     */
    public WonderfulServicePage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WonderfulServicePage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //主页面
    private void initSideMoreLayout() {
        // The layout fills this page in both directions.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT);
        // Passing this as the listener routes every menu click back into the SideMoreListener
        // methods below.
        sideMoreLayout = new SideMoreLayout(context, this);
        addView(sideMoreLayout, params);
    }

    //获取个人用户信息
    private void getUserinfo() {
        // Requests the profile with the stored uid and access token; the callback copies a
        // successful result into Configure and does not touch the layout.
        LoginBiz.getUserInfo(Configure.getPocoUid(), Configure.getPocoAccessToken(), null, new RequestCallback() {
            @Override
            public void callback(Object o) {
                handleUserInfo((UserInfo) o);
            }

            public void handleUserInfo(UserInfo userInfo){
                // Only a non-null result with mCode 0 is stored; anything else leaves Configure
                // unchanged.
                if (userInfo != null && userInfo.mCode == 0){
                    Configure.setPocoNick(userInfo.mNickName);
                    // A value of exactly "0" is stored as an empty string and anything else is
                    // kept as is: mSex "0" gives "", "1" gives "1", and null stays null because
                    // the empty check keeps it. The next three lines apply the same rule.
                    Configure.setPocoSex(TextUtils.isEmpty(userInfo.mSex)||!userInfo.mSex.equals("0")?userInfo.mSex:"");
                    Configure.setPocoPhone(TextUtils.isEmpty(userInfo.mPhone)||!userInfo.mPhone.equals("0")?userInfo.mPhone:"");
                    Configure.setPocoBirthday(TextUtils.isEmpty(userInfo.mBirthday)||!userInfo.mBirthday.equals("0")?userInfo.mBirthday:"");
                    Configure.setPocoLocation(TextUtils.isEmpty(userInfo.mLocationId)||!userInfo.mLocationId.equals("0")?userInfo.mLocationId:"");
                    Configure.setPocoArea(userInfo.mZoneNum);
                    Configure.setPocoSignature(userInfo.mIntroduce);
                    Configure.setPocoIntegral(userInfo.mCredit);
                    Configure.setPocoHeadIcon(userInfo.mAvatarUrl);
                    Configure.setPocoCoverIcon(userInfo.mUserSpace);
                }
            }
        });
    }

    /**
     * Reads the mission-guide values fresh from MissionGuideDot instead of the cached fields, and
     * leaves those fields unchanged. EventBus tells this method apart from the overload below by
     * its parameter type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectPureTemplateEvent(RelatedLoginEvent.HasRedDot event) {
        // 首页侧滑层显示红点
        String missionGuideKey = MissionGuideDot.getDotTitle(getContext());
        String missionGuideValue = MissionGuideDot.getDotDescription(getContext());
        sideMoreLayout.rename(missionGuideKey, missionGuideValue);
        String missionGuideTag = MissionGuideDot.getCanteenTipTop(getContext());
        String missionGuideExtra = MissionGuideDot.getCanteenTipDown(getContext());
        boolean missionGuideFlag = MissionGuideDot.isSlideBarAppear(context);
        sideMoreLayout.writeFile(missionGuideTag, missionGuideExtra, missionGuideFlag);
    }

    /**
     * 登录
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectPureTemplateEvent(RelatedLoginEvent.LoginSuccess event) {
        // The analytics login is called only for a non-empty uid; getUserinfo then refreshes
        // Configure asynchronously, while refreshUserInfo updates the layout at once from
        // UserInfoManager.
        final String accountId = Configure.getPocoUid();
        if (accountId != null && accountId.length() > 0) {
            SensorsDataAPI.sharedInstance().login(accountId);
        }
        getUserinfo();
        refreshUserInfo();
    }

    /**
     * 登出
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRelatedLoginLoginOutEvent(RelatedLoginEvent.LoginOut event) {
        // Passing nulls for the avatar and both text values clears the user area after logout.
        sideMoreLayout.moveFile(null, null, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeLanguage(AppEvent.ChangeLanguage event) {
        // A language change rebuilds all child views so their text is reloaded, then restarts the
        // ad animation that the rebuild dropped.
        sideMoreLayout.removeAllViews();
        sideMoreLayout.initViews();
        sideMoreLayout.startAdAnimation();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getSidebarlist(WonderfulEvent.getSwitch event) {
        // Reads both values that loadSidebar cached, then applies them; playingRedDot must be set
        // before updateSidebar runs its red-dot check.
        sidebarList = WonderfulVisitApi.getSidebar();
        playingRedDot = WonderfulVisitApi.getTutorial2();
        updateSidebar();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getSidebarAd(WonderfulEvent.getAdData event) {
        // Reads the ad list cached by loadAdData and rebuilds the ad slots.
        adList = WonderfulVisitApi.getAdList();
        updateSidebarAd();
    }

    /**
     * Starts both remote loads, whose results come back as getAdData and getSwitch events, and
     * shows any stored user info immediately.
     */
    private void initWonderfulData() {
        WonderfulVisitApi.loadAdData(context);
        WonderfulVisitApi.loadSidebar(context);
        refreshUserInfo();
    }

    /**
     * Does nothing when no UserInfoLoader instance exists yet. The listener is set before the
     * request, so the update from this request is caught and passed to the layout in the same
     * argument order as refreshUserInfo.
     */
    private void getAllUserInfos() {
        String accountId = Configure.getPocoUid();
        String accessToken = Configure.getPocoAccessToken();
        if (UserInfoLoader.getExistingInstance() != null) {
            UserInfoLoader.getExistingInstance().setAvatarListener(new UserInfoLoader.UpdateUserInfoListener() {
                @Override
                public void onUserInfoUpdated(String headPicPath, String maskFileName) {
                    UserInfo userInfo = UserInfoManager.getUserInfo();
                    String name = userInfo.mCredit;
                    String level = userInfo.mNickName;
                    sideMoreLayout.moveFile(maskFileName, name, level);
                }
            });
            UserInfoLoader.getExistingInstance().requestUserInfo(accountId, accessToken);
        }
    }

    /**
     * Walks the sidebar entries and gives setMode each one whose unlock is "yes". UnlockPos rises
     * by one for each entry and a "no" entry cancels its own step, so "no" entries take no
     * position: for unlock values yes, no, yes, setMode gets positions 0 and 1. An entry with any
     * other unlock value still takes up a position but gets no setMode call.
     */
    public void updateSidebar() {
        int UnlockPos = 0;
        // An empty or null list skips both the entries and the red-dot check.
        if (sidebarList != null && sidebarList.size() != 0) {
            for (int i = 0; i < sidebarList.size(); i++) {
                String pos = sidebarList.get(i).getId();
                String unlock = sidebarList.get(i).getUnlock();
                String text = sidebarList.get(i).getTitle();
                if (unlock.equals("no")) {
                    UnlockPos--;
                } else if (unlock.equals("yes")) {
                    sideMoreLayout.setMode(text, pos, UnlockPos);
                }
                UnlockPos++;
            }
            if (playingRedDot != null) {
                final SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                // The stored value defaults to the current one, so on first run nothing is closed
                // or saved; only a stored value that differs, such as stored "v1" against new
                // "v2", calls close and saves "v2".
                String _oldData = prefs.getString(prefsKeyName, playingRedDot);
                if (!_oldData.equals(playingRedDot)) {
                    sideMoreLayout.close();
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(prefsKeyName, playingRedDot);
                    editor.commit();
                }
            }

        }
    }

    public void updateSidebarAd() {
        // A fresh array on each call drops the earlier banner URLs even when the new list is
        // empty.
        bannerClickUrls = new String[3];
        if (adList != null && adList.size() != 0) {
            int pos = 0;
            for (int i = 0; i < adList.size(); i++) {
                String adPos = adList.get(i).getPos();
                // Each "sidebar_txt" ad replaces the text ad shown in the layout along with its
                // click and show monitors.
                if (adPos.equals("sidebar_txt")) {
                    String text = adList.get(i).getDesc();
                    String title = adList.get(i).getTitle();
                    sidebarClickUrl = adList.get(i).getClickUrl();
                    List<String> cml = adList.get(i).getClickMonitor();
                    List<String> sml = adList.get(i).getShowMonitor();
                    sideMoreLayout.syncFiles(text, title, cml, sml);
                } else if (adPos.equals("sidebar_banner") && pos < bannerClickUrls.length - 1) {
                    pos++;
                    String imageUrl = adList.get(i).getPic();
                    Uri imgUri = Uri.parse(imageUrl);
                    String clickUrl = adList.get(i).getClickUrl();
                    List<String> clickMonitor = adList.get(i).getClickMonitor();
                    List<String> showMonitor = adList.get(i).getShowMonitor();
                    sideMoreLayout.saveFiles(imgUri, pos, clickMonitor, showMonitor);
                    bannerClickUrls[pos] = clickUrl;
                }
            }
        }
    }

    /**
     * Shows the cached UserInfoManager data, but only when logged in and a head icon is stored in
     * Configure; otherwise the layout is left as it is.
     */
    private void refreshUserInfo() {
        if (isLoggedIn()) {
            UserInfo userInfo = UserInfoManager.getUserInfo();
            String name = userInfo.mCredit;
            String level = userInfo.mNickName;
                String maskFileName = Configure.getPocoHeadIcon();
                if (maskFileName != null) {
                    sideMoreLayout.moveFile(maskFileName, name, level);
                }

        }

    }

    public boolean isLoggedIn() {
        return Configure.isLoggedIn();
    }

    @Override
    public void onDraftClick() {
        MainActivity.instance.showDraftList();
        TongJi.godpolicy.trackClickById(R.string.首页_个人中心菜单_主页面_草稿箱, context);
    }

    @Override
    public void onMaterialLibraryClick() {
        TongJi.trackEvent("个人信息----素材库");
        TongJi.godpolicy.trackClickById(R.string.首页_个人中心菜单_主页面_素材库, context);
        MainActivity.instance.showMaterialRepo(null, 0, 0, null, null, false);
    }

    @Override
    public void onDownloadHistoryClick() {
        // A logged-out user gets the login overlay instead; the click is recorded in both cases.
        if (!Configure.isLoggedIn()) {
            onLoginClick();
        } else {
            DownloadHistoryListPage.openFromMenu(context);
        }
        TongJi.godpolicy.trackClickById(R.string.首页_个人中心菜单_主页面_历史下载, context);
    }

    @Override
    public void onPlayJaneClick() {
        // Saving the current tutorial value makes the next updateSidebar comparison match, so
        // close is not called again until the value changes.
        final SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(prefsKeyName, playingRedDot);
        editor.commit();
        TongJi.trackEvent("玩转简拼入口");
        TongJi.trackEvent("个人信息----玩转简拼");
        TongJi.godpolicy.trackClickById(R.string.首页_个人中心菜单_主页面_玩转简拼, context);
        MainActivity.instance.showVersionIntro();
    }

    @Override
    public void onRecommendClick() {
        TongJi.godpolicy.trackClickById(R.string.首页_个人中心菜单_主页面_推荐给好友, context);
        // The cast requires the page to be built with an Activity context; the screen capture
        // becomes the share overlay's background.
        Bitmap screenBitmap = ScreenCutUtils.captureThumbnailEighth((Activity) context);
        WonderfulSharePage wonderfulSharePage = new WonderfulSharePage(context, screenBitmap, null);

        MainActivity.instance.showOverlay(wonderfulSharePage);
    }

    @Override
    public void onRecommendationClick() {
        TongJi.godpolicy.trackClickById(R.string.首页_个人中心菜单_主页面_精品推荐, context);
        MainActivity.instance.showAppSets();
        TongJi.trackEvent("精彩推荐界面");
    }

    @Override
    public void onSettingClick() {
        TongJi.trackEvent("通用设置入口");
        TongJi.trackEvent("个人信息----通用设置");
        TongJi.godpolicy.trackClickById(R.string.首页_个人中心菜单_主页面_通用设置, context);
        MainActivity.instance.showSettingPage((Bitmap) null);
    }

    @Override
    public void onGoodReviewClick() {
        TongJi.trackEvent("设置----给个好评");
        TongJi.godpolicy.trackClickById(R.string.首页_个人中心菜单_主页面_给个好评, context);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Opens the app's store listing; if no app can handle the market URI, startActivity throws
        // and a toast is shown instead.
        intent.setData(Uri.parse("market://details?id=" + "cn.garmevio.jane"));
        try {
            getContext().startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getContext(), "未安装浏览器,打开错误!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onHelpFeedbackClick() {
        TongJi.trackEvent("首页/个人信息/头像/昵称/设置/问题反馈");
        TongJi.trackEvent("设置----问题反馈");
        TongJi.godpolicy.trackClickById(R.string.首页_个人中心菜单_主页面_帮助与反馈, context);
        ProtocolJumpAssist.openReportPage();
    }

    @Override
    public void onAboutClick() {
        TongJi.godpolicy.trackClickById(R.string.首页_个人中心菜单_主页面_关于, context);
        Bitmap screenBitmap = ScreenCutUtils.captureThumbnailEighth((Activity) this.context);
        MainActivity.instance.showWonderfulAbout(screenBitmap);
    }

    @Override
    public void onBackClick() {
        TongJi.godpolicy.trackClickById(R.string.首页_个人中心菜单_主页面_返回, context);
        MainActivity.instance.onBackPressed();
    }

    @Override
    public void onAvatarClick() {
        TongJi.trackEvent("头像(个人资料)");
        if (isLoggedIn()) {
            MainActivity.instance.showUserMaterialPage();
            TongJi.godpolicy.trackClickById(R.string.首页_个人中心菜单_主页面_头像, context);
        } else {
            onLoginClick();
        }
    }

    /**
     * Slot 1 is the first banner stored by updateSidebarAd; a missing URL or any failure while
     * handling it is swallowed.
     */
    @Override
    public void onAdImage1Click() {
        try {
            if (bannerClickUrls != null) {
                ProtocolJumpAssist.handleProtocolUrl(bannerClickUrls[1]);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Slot 2 is the second banner; it behaves like onAdImage1Click.
     */
    @Override
    public void onAdImage2Click() {
        try {
            if (bannerClickUrls != null) {
                ProtocolJumpAssist.handleProtocolUrl(bannerClickUrls[2]);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onWalletClick() {
        TongJi.trackEvent("钱包入口");
        TongJi.godpolicy.trackClickById(R.string.首页_个人中心菜单_主页面_钱包, context);
        MissionHelper.getInstance().openWallet(MainActivity.instance);
    }

    @Override
    public void onMissionHallClick() {
        TongJi.trackEvent("任务大厅入口");
        // The red dot is marked as clicked before the mission hall opens.
        MissionGuideDot.markRedDotClicked(context);
        MissionHelper.getInstance().openMissionHall(MainActivity.instance);
        TongJi.godpolicy.trackClickById(R.string.首页_个人中心菜单_主页面_任务大厅, context);
    }

    @Override
    public void onWelfareClick() {
        MissionGuideDot.clearDoorAppear(context);
        MissionHelper.getInstance().openMall(MainActivity.instance);
        TongJi.godpolicy.trackClickById(R.string.首页_个人中心菜单_主页面_福利社, context);
    }

    @Override
    public void onCloudAlbumClick() {
        TongJi.trackEvent("首页/个人信息/云相册");
        // Without a bound phone number, either the literal string "null" or empty, the method
        // returns before the click is tracked or the album opens.
        if (Configure.getPocoPhone().equals("null") || TextUtils.isEmpty(Configure.getPocoPhone())) {//判断是否绑定手机号码
            return;
        }
        TongJi.godpolicy.trackClickById(R.string.首页_个人中心菜单_主页面_云相册, context);
        if (!Configure.getPocoPhone().equals("null") || !TextUtils.isEmpty(Configure.getPocoPhone())) {
            // The cloud album is shown over a default background bitmap, not a screen capture.
            Bitmap screencatBp = Utils.loadDefaultBackground(context);
            BitmapDrawable screencatDrawable = new BitmapDrawable(screencatBp);
            MainActivity.instance.showCloudAlbumMain(screencatDrawable);
        }
    }

    @Override
    public void onIntegralClick() {
        MissionHelper.getInstance().openIntegration(MainActivity.instance);
        TongJi.godpolicy.trackClickById(R.string.首页_个人中心菜单_主页面_积分, context);
    }

    @Override
    public void onLoginClick() {
        TongJi.trackEvent("首页/登录");
        Constant.defaultEnabled = false;
        // The darkened screen capture serves as the login overlay's background.
        Bitmap bmp = ScreenCutUtils.captureThumbnailEighth((Activity) context);
        Bitmap blurBitmap = Utils.applyFilterDarken(bmp);
        HomeLoginPage loginModule = new HomeLoginPage(getContext(),blurBitmap);
        // On success, the full user info is requested and then the analytics login runs for a
        // non-empty uid; failure and cancel do nothing.
        loginModule.setOnLoginListener(new OnLoginListener() {
            @Override
            public void onLoginSuccess() {
                getAllUserInfos();
                final String accountId = Configure.getPocoUid();
                if (accountId != null && accountId.length() > 0) {
                    SensorsDataAPI.sharedInstance().login(accountId);
                }
            }

            @Override
            public void onLoginFailed() {

            }

            @Override
            public void onCancel() {

            }
        });
        // The overlay is tagged with HomeLoginPage's simple class name.
        MainActivity.instance.showOverlayWithTag(loginModule, HomeLoginPage.class.getSimpleName());
    }

    @Override
    public void onTopicDotRefresh() {
        // Uses the values cached by the last loadMissionGuideState, not fresh ones; the same holds
        // for onMissionDotRefresh below.
        sideMoreLayout.rename(missionGuideKey, missionGuideValue);
    }

    @Override
    public void onMissionDotRefresh() {
        sideMoreLayout.writeFile(missionGuideTag, missionGuideExtra, missionGuideFlag);
    }

    @Override
    public void onSidebarClick() {
        if (sidebarClickUrl != null) {
            // A null URL means no text ad has arrived yet, so nothing happens; otherwise the URL
            // goes through TongJi.formatUrlName before it is handled.
            ProtocolJumpAssist.handleProtocolUrl(TongJi.formatUrlName(sidebarClickUrl));
        }
    }

    @Override
    public void onVipClick() {
        MainActivity.instance.showVipPage();
    }

    @Override
    public void onRestore() {

    }

    @Override
    public void onClose() {
        // Balances the registration made in the one-argument constructor, so events stop reaching
        // a closed page.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returning false leaves the back key to the caller; the other lifecycle hooks below also
     * return false and do nothing, apart from onActivityResumed.
     */
    @Override
    public boolean handleBack() {
        return false;
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onActivityStarted() {
        return false;
    }

    @Override
    public boolean onActivityResumed() {
        // On resume, re-fetches the profile into Configure, reloads the sidebar (its result
        // arrives as a getSwitch event), re-caches mission-guide state and redraws the user area
        // from cached data.
        getUserinfo();
        WonderfulVisitApi.loadSidebar(context);
        loadMissionGuideState();
        refreshUserInfo();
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
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
}
