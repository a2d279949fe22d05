/*
 * Bridges the host app to the mission-hall, mall and login libraries. initialize configures the
 * mall for debug or production, installs share, login, bind-phone and open-hall listeners on the
 * library callback singletons, and registers for EventBus. EventBus events from those libraries
 * arrive in onCenterEvent, which routes them by request code to login storage, image upload,
 * tracking or URL jumps. When a library asks for login or phone binding, an overlay page is shown
 * and pendingTarget and pendingAction are recorded; a later MissionHallLoginEvent reads them to
 * open the page that was waiting. release removes the listeners and the EventBus registration
 * again.
 */
package cn.garmevio.dockingHangzhou;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.garmevio.adsense.utils.ProtocolJumpAssist;
import cn.garmevio.api.jane.login.LoginBiz;
import cn.garmevio.api.jane.login.entity.BeautyIdToPocoIdInfo;
import cn.garmevio.api.jane.login.entity.UserInfo;
import cn.garmevio.api.jane.req.RelationReq;
import cn.garmevio.api.jane.v1.RequestCallback;
import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.config.Configure;
import cn.garmevio.config.ImageLoaderConfig;
import cn.garmevio.config.RecordOperate;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.util.AssertManagerUtils;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jane.common.util.SimpleOkHttpDownloadUtils;
import cn.garmevio.jane.common.widget.UIAlertViewDialog;
import cn.garmevio.jane.download.StyleResDownLoad;
import cn.garmevio.jane.event.MissionHallLoginEvent;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageShare.UnlockSharePage;
import cn.garmevio.pageTimeline.TokenInfo;
import cn.garmevio.pageTimeline.UploadAssist;
import cn.garmevio.statistics.TongJi;
import com.velrivex.common.statistics.NetCore;
import cn.garmevio.userinfo.UserInfoLoader;
import cn.garmevio.userinfo.UserInfoManager;
import cn.garmevio.userinfo.UserIntegralManager;
import cn.garmevio.userinfo.login.BindCallback;
import cn.garmevio.userinfo.login.HomeLoginPage;
import cn.garmevio.userinfo.login.LoginRouter;
import cn.garmevio.userinfo.login.OnLoginListener;
import cn.garmevio.userinfo.login.RegisterLoginPage;

import com.elnenor.beautymall.BeautyMallConfig;
import com.elnenor.beautymall.callBack.MallCallBack;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.ui.activities.MyIntegrationActivity;
import com.elnenor.beautymall.ui.activities.homepage.NewBeautyMallHomeActivity;
import com.elnenor.hzbeautycommonlib.ShareValueHZCommon;
import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;
import com.elnenor.hzbeautycommonlib.Statistics.BeautyMall.BMSensorToji;
import com.elnenor.hzbeautycommonlib.Statistics.BeautyMall.MallTojiEvent;
import com.elnenor.hzbeautycommonlib.Statistics.BeautyMall.PageTojiEvent;
import com.elnenor.hzbeautycommonlib.Statistics.HZSensorToji;
import com.elnenor.hzbeautycommonlib.Statistics.JaneLogin.JaneLoginTjEvent;
import com.elnenor.janelogin.EventMessage.JaneBindEvent;
import com.elnenor.janelogin.EventMessage.JaneLoginEvent;
import com.elnenor.janelogin.EventMessage.ThirdLoginEvent;
import com.elnenor.janelogin.EventMessage.UploadImgEvent;
import com.elnenor.janelogin.JaneKeyConstant;
import com.elnenor.janelogin.JaneLoginCall;
import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.Constant.KeyConstant;
import com.elnenor.missionhall.callback.common.HallCallBack;
import com.elnenor.missionhall.model.interact_gz.MissionJumpTask;
import com.elnenor.missionhall.ui.activities.HallActivity;
import com.elnenor.missionhall.ui.activities.MissionInfoActivity;
import com.elnenor.missionhall.ui.activities.WalletActivity;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MissionHelper {

    private static final String TAG = "MissionHelper";
    private static MissionHelper instance;

    private MissionHelper() {
    }

    /**
     * Lazy singleton: the null check is repeated inside the class lock so two threads racing on
     * first use still create only one helper.
     */
    public static MissionHelper getInstance() {
        if (instance == null) {
            synchronized (MissionHelper.class) {
                if (instance == null) {
                    instance = new MissionHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Only gates the Log.d calls in this class; nothing shown here ever sets it to true.
     */
    private boolean debugMode = false;

    /**
     * The debug flag is true for any API version other than "prod". The mall library is set up
     * from MainActivity's application when that activity exists, else from the passed context if
     * it is an Activity; otherwise mall setup is skipped, though listeners and EventBus are still
     * registered. Calling this twice just replaces the listeners, and the isRegistered check keeps
     * EventBus from throwing on a duplicate register.
     */
    public void initialize(Context context) {
        if (MainActivity.getInstance() != null) {
            setupBeautyMall(context, MainActivity.getInstance().getApplication(), Configure.getDebugApiVersion().equals("prod") ? false : true);
        } else {
            if (context instanceof Activity) {
                setupBeautyMall(context, ((Activity) context).getApplication(), Configure.getDebugApiVersion().equals("prod") ? false : true);

            }
        }
        registerCallbacks();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * The library listeners are cleared only inside the isRegistered branch, so this has an effect
     * only after initialize has registered this instance.
     */
    public void release() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
            HallCallBack.getInstance().setOnShareMissionHallListener(null);
            HallCallBack.getInstance().setOnBindMolileListener(null);
            HallCallBack.getInstance().setOnLoginListener(null);
            JaneLoginCall.getInstance().setOnShareListenter_janeLogin(null);
            MallCallBack.getInstance().setOpenMissionHallListener(null);
        }
    }

    /**
     * Builds the mall configuration and then pushes the same debug flag into the hall, login and
     * mall-user constants, so all three libraries point at the same environment.
     */
    public static void setupBeautyMall(Context mContext, Application app, boolean isDebug) {
        new BeautyMallConfig.Builder()
                .appSource("jane")//app唯一标识
                .appSourceVersion(Utils.getAppVersionName(mContext))//app版本
                .setDebugModel(isDebug)
                .setApplication(app)
                .build();
        HttpConstant.setModel(isDebug);
        JaneKeyConstant.setModel(isDebug);
        BeautyUser.isDebugModel = isDebug;
    }

    /**
     * Switches the three libraries' environment without rebuilding the mall configuration.
     */
    public static void setDebugModel(boolean isDebug) {
        HttpConstant.setModel(isDebug);
        JaneKeyConstant.setModel(isDebug);
        BeautyUser.isDebugModel = isDebug;
    }

    /**
     * EventBus delivers these on the main thread, so every handler here may touch UI, and slow
     * work such as uploadImage must start its own thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCenterEvent(BaseEvent event) {
        if (event == null) {
            return;
        }

        // Each code is paired with an instanceof check, so an event whose class does not match its
        // code is dropped silently. Code 144 is the exception: handleTrackingEvent does its own
        // type checks.
        switch (event.requestCode) {
            case 128:
                if (event instanceof MissionJumpTask) {
                    handleJumpTask((MissionJumpTask) event);
                }
                break;
            case 16:
                if (event instanceof JaneLoginEvent) {
                    handleJaneLogin((JaneLoginEvent) event);
                    if (debugMode)
                        Log.d(TAG, "登录成功");
                }
                break;
            case 48:
                if (event instanceof UploadImgEvent) {
                    uploadImage((UploadImgEvent) event);
                }
                break;
            case 64:
                if (event instanceof JaneBindEvent) {
                    handleBindEvent((JaneBindEvent) event);
                }
                break;
            case 32:
                if (event instanceof ThirdLoginEvent) {
                    // Assumes the event's context is an Activity; the event object itself travels
                    // to AssitActivity as a Serializable extra.
                    Activity ac = (Activity) ((ThirdLoginEvent) event).getmContext();
                    Intent it = new Intent(ac, AssitActivity.class);
                    it.putExtra("action", "login");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("serializable", event);
                    it.putExtras(bundle);
                    // A negative request code means Android delivers no result to onActivityResult
                    // for this launch.
                    ac.startActivityForResult(it, -1);
                }
                break;
            case 96:
                if (event instanceof MallTojiEvent) {
                    TongJi.trackEvent(((MallTojiEvent) event).getContent());
                }
                break;
            case 144:
                handleTrackingEvent(event);
                break;
            case 80:
                if (event instanceof PageTojiEvent) {
                    PageTojiEvent mEvent = (PageTojiEvent) event;
                    if (mEvent.getAction() == BaseEvent.Action.START && debugMode)
                        Log.d(TAG, "toji: pagetoji" + ((mEvent).getmContent()));
                    if (mEvent.getAction() == BaseEvent.Action.END && debugMode)
                        Log.d(TAG, "toji: pagetoji" + ((mEvent).getmContent()));
                }
                break;
            case 112:
                Configure.logout(MainActivity.getInstance());
                break;
            // Only sets the static mallRefreshPending flag and opens the user material page when
            // someone is logged in; otherwise the event is ignored.
            case 256:
                if (Configure.isLoggedIn()) {
                    mallRefreshPending = true;
                    MainActivity.instance.showUserMaterialPage();
                }
                break;


        }

    }


    /**
     * Handles three tracking event kinds. For JaneLoginTjEvent, LOGIN_ID ties the analytics
     * session to distinct_id and NORMAL records a custom event. The two sensor event kinds always
     * record a custom event. Every branch does nothing when the id is empty or the properties are
     * null.
     */
    private void handleTrackingEvent(BaseEvent event) {
        if (event instanceof JaneLoginTjEvent) {
            String distinct_id = ((JaneLoginTjEvent) event).getDistinct_id();
            if (((JaneLoginTjEvent) event).sersonAction == JaneLoginTjEvent.SersonAction.LOGIN_ID) {
                if (!TextUtils.isEmpty(distinct_id)) {
                    TongJi.godpolicy.loginUser(distinct_id, MainActivity.getInstance());
                }
            } else if (((JaneLoginTjEvent) event).sersonAction == JaneLoginTjEvent.SersonAction.NORMAL) {
                JSONObject descriptJo = ((JaneLoginTjEvent) event).getProperties();
                if (!TextUtils.isEmpty(distinct_id) && descriptJo != null) {
                    TongJi.godpolicy.trackCustomEvent(distinct_id, descriptJo, MainActivity.getInstance());
                }
            }
        } else if (event instanceof BMSensorToji) {
            String distinct_id = ((BMSensorToji) event).distinct_id;
            JSONObject descriptJo = ((BMSensorToji) event).properties;
            if (!TextUtils.isEmpty(distinct_id) && descriptJo != null) {
                TongJi.godpolicy.trackCustomEvent(distinct_id, descriptJo, MainActivity.getInstance());
                if (debugMode)
                    Log.d(TAG, "id: " + distinct_id + "  descride: " + descriptJo.toString());
            }
        } else if (event instanceof HZSensorToji) {
            String distinct_id = ((HZSensorToji) event).distinct_id;
            JSONObject descriptJo = ((HZSensorToji) event).properties;
            if (!TextUtils.isEmpty(distinct_id) && descriptJo != null) {
                TongJi.godpolicy.trackCustomEvent(distinct_id, descriptJo, MainActivity.getInstance());
                if (debugMode)
                    Log.d(TAG, "id: " + distinct_id + "  descride: " + descriptJo.toString());
            }
        }
    }

    /**
     * Hands a non-empty jump link to the protocol handler; an empty link is ignored.
     */
    private void handleJumpTask(MissionJumpTask event) {
        if (event != null && !TextUtils.isEmpty(event.jumpLink)) {
            ProtocolJumpAssist.handleProtocolUrl(event.jumpLink);
        }
    }

    /**
     * Stores the newly bound phone and awards the phone-binding integral.
     */
    private void handleBindEvent(JaneBindEvent event) {
        Configure.setPocoPhone(event.getPhone());
        UserIntegralManager.getInstance(MainActivity.getInstance()).addIntegral(UserIntegralManager.IncomeActionId.RelateMobilePhone);
    }

    /**
     * Runs the token request and OSS client setup on a new thread because onCenterEvent calls this
     * on the main thread. Every path ends by posting exactly one UploadImgEvent with code 49. Only
     * the success path with a non-empty URL passes 1048575 and the image URL; a missing token, a
     * missing client, an upload failure or an empty URL all post -1.
     */
    private void uploadImage(final UploadImgEvent event) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final UploadAssist assist = new UploadAssist(MainActivity.getInstance());

                try {
                    // Any exception from setting the avatar name is printed and ignored, and the
                    // token request still goes ahead.
                    assist.setAvatarName("1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final TokenInfo info = assist.requestToken(event.getUserId(), event.getAccessToken());
                if (info != null) {
                    final String pathName = event.getImgPath();
                    // Only the first file name and URL from the token are used. The object key is
                    // the token's first file name plus the extension NetCore derives from the
                    // local path.
                    final String fileName = info.getFileNames()[0] + NetCore.fileExtension(pathName);
                    // The public URL keeps the local suffix from the last dot onward. For example,
                    // a path ending in "photo.jpg" gives fileUrls[0] + ".jpg".
                    final String url = info.getFileUrls()[0] + pathName.substring(pathName.lastIndexOf("."), pathName.length());
                    OSSClient oss = assist.getClient(MainActivity.getInstance());
                    if (oss != null) {
                        oss.asyncPutObject(new PutObjectRequest(info.getBucketName(), fileName, pathName), new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                            @Override
                            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                                if (!TextUtils.isEmpty(url)) {
                                    // Copies the uploaded file into the image loader's cache slot
                                    // for the new URL, so loading that URL later can be served
                                    // from the local copy instead of downloading it again.
                                    String newPath = ImageLoaderConfig.getCacheFilePath(url);
                                    FileUtils.copyFile(event.getImgPath(), newPath);
                                    UploadImgEvent mEvent = new UploadImgEvent(49, 1048575);
                                    mEvent.setImgUrl(url);
                                    EventBus.getDefault().post(mEvent);
                                } else {
                                    UploadImgEvent mEvent = new UploadImgEvent(49, -1);
                                    EventBus.getDefault().post(mEvent);
                                }
                            }

                            @Override
                            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                                UploadImgEvent mEvent = new UploadImgEvent(49, -1);
                                EventBus.getDefault().post(mEvent);
                            }
                        });
                    } else {
                        UploadImgEvent mEvent = new UploadImgEvent(49, -1);
                        EventBus.getDefault().post(mEvent);
                    }
                } else {
                    UploadImgEvent mEvent = new UploadImgEvent(49, -1);
                    EventBus.getDefault().post(mEvent);
                }
            }
        }).start();
    }

    /**
     * Returns early unless the access token, refresh token and expire time are all non-empty. The
     * user-id conversion request is started first and saves the converted login info only when its
     * result code is 0. The credential fields are stored whatever that request returns.
     */
    private void handleJaneLogin(JaneLoginEvent event) {
        if (TextUtils.isEmpty(event.getAccessToken()) || TextUtils.isEmpty(event.getRefreshToken()) || TextUtils.isEmpty(event.getExpireTime())) {
            return;
        }
        if (event != null && !TextUtils.isEmpty(event.getUserId()) && !TextUtils.isEmpty(event.getAccessToken())) {
            LoginBiz.changeToPocoID(event.getUserId(), event.getAccessToken(), null, new RequestCallback<BeautyIdToPocoIdInfo>() {
                @Override
                public void callback(BeautyIdToPocoIdInfo info) {
                    if (info != null) {
                        if (info.mCode == 0) {
                            Configure.saveSquareLoginInfo(info, MainActivity.getInstance());
                        }
                    }
                }
            });
        }
        // These setters must run before the user-info request below, because that request reads
        // the uid and token back through Configure.
        Configure.setPocoUid(event.getUserId());
        Configure.setPocoAccessToken(event.getAccessToken());
        Configure.setPocoRefreshToken(event.getRefreshToken());
        Configure.setPocoExpireTime(event.getExpireTime());
        Configure.setPocoArea(event.getAreaCodeNum());
        Configure.setPocoPhone(event.getPhone());

        // Only an already existing loader is refreshed. Its last-update time is reset to 0 before
        // it requests user info with the new credentials.
        if (UserInfoLoader.getExistingInstance() != null) {
            UserInfoLoader.getExistingInstance().setLastUpdateTime(0L);
            UserInfoLoader.getExistingInstance().requestUserInfo(Configure.getPocoUid(), Configure.getPocoAccessToken());
        }
        // REGISTER and THIRD_LOGIN award integrals and LOGIN only records a tracking event; any
        // other type gets neither.
        if (event.getmType() == JaneLoginEvent.Type.REGISTER) {
            UserIntegralManager.getInstance(MainActivity.getInstance()).addIntegral(UserIntegralManager.IncomeActionId.UseMobilePhoneRegister);
        } else if (event.getmType() == JaneLoginEvent.Type.LOGIN) {
            TongJi.trackEvent("首页/登录/手机号登录");
        } else if (event.getmType() == JaneLoginEvent.Type.THIRD_LOGIN) {
            UserIntegralManager.getInstance(MainActivity.getInstance()).addIntegral(UserIntegralManager.IncomeActionId.ThirdPartLogin);
        }
        LoginRouter.refreshUserInfo(MainActivity.getInstance(), true);


    }


    /**
     * Completes the flow started by the login or bind overlays. It clears waitingLogin, then opens
     * whatever pendingTarget and pendingAction recorded, passing whether login succeeded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void login(MissionHallLoginEvent event) {
        waitingLogin = false;
        switch (event) {
            case FAIL:
                if (debugMode)
                    Log.d(TAG, "MissionHallLoginEvent:失败");
                openPendingPage(pendingTarget, false);
                break;
            case SUCCSS:
                if (debugMode)
                    Log.d(TAG, "MissionHallLoginEvent:成功");
                openPendingPage(pendingTarget, true);
                break;

        }

    }


    /**
     * With no network it only shows a toast. Otherwise it creates a StyleResDownLoad bound to
     * templateCallback and keeps it on the preview.
     */
    private void downloadTemplate(TemplatePreview tp) {
        if (!NetWorkUtils.isNetworkAvailable(MainActivity.instance)) {
            Toast.makeText(MainActivity.instance, ChangeLanguageHelper.getString(R.string.network_no_connection_no_download), Toast.LENGTH_LONG).show();
        } else {
            tp.styleResDownload = new StyleResDownLoad(MainActivity.instance, tp, templateCallback);
        }
    }

    /**
     * Set true while an unlock-share page is showing, so repeated taps within 3000 ms open only
     * one page.
     */
    private boolean unlockPending = false;

    /**
     * The flag is cleared by a delayed post on the main handler, not by the page closing, so a
     * second page can open 3 s after the first even if the first is still visible.
     */
    private void showUnlockShare(final TemplatePreview preview) {
        if (!unlockPending) {
            unlockPending = true;
            UnlockSharePage.show(MainActivity.getInstance(), preview, templateCallback);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    unlockPending = false;
                }
            }, 3000);
        }
    }

    /**
     * Shared by the download and unlock flows. Only onSuccess does real work; start and failure
     * only log.
     */
    private final StyleResDownLoad.TemplatePreviewCallback templateCallback = new StyleResDownLoad.TemplatePreviewCallback() {
        @Override
        public void onStart(TemplatePreview preview) {
            if (debugMode)
                Log.d(TAG, "pop start");
        }

        // Awards the new-material integral and, for a logged-in user, records a download relation
        // keyed by the preview's tracking id. It then opens the preview, which ignores a null
        // preview.
        @Override
        public void onSuccess(TemplatePreview preview) {
            if (debugMode)
                Log.d(TAG, "pop success");
            if (preview != null) {
                UserIntegralManager.getInstance(MainActivity.instance).addIntegral(UserIntegralManager.IncomeActionId.UseNewMaterial, "jianpin", "JNETemplate", preview.getFile_tracking_id());
                if (Configure.isLoggedIn()) {
                    UserInfo info = UserInfoManager.getUserInfo();
                    RelationReq.addRelation(info.mUserId, info.mAccessToken, RelationReq.RelationType.RESUME_DOWNLOAD, preview.getFile_tracking_id(), null);
                }
            }
            showPreview(preview);
        }

        @Override
        public void onFailure(TemplatePreview preview) {
            if (debugMode)
                Log.d(TAG, "pop fail");
        }
    };


    /**
     * Clears MainActivity's page stack and opens the photo picker with one of two codes, chosen by
     * whether the template theme is 11.
     */
    private void showPreview(TemplatePreview model) {
        if (model != null) {
            MainActivity.instance.clearAllPages();
            if (model.getTheme().intValue() == 11) {
                MainActivity.instance.openPhotoPicker(model, 16729857);
            } else {
                MainActivity.instance.openPhotoPicker(model, 16730371);
            }
        }
    }


    /**
     * Static so other classes can see it: true from the moment a login or bind overlay is shown
     * here until a MissionHallLoginEvent arrives.
     */
    public static boolean waitingLogin = false;

    /**
     * Bound to the main looper so callbacks that may arrive on other threads can post share and UI
     * work back to the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Activity name supplied by the hall library when it asked for login or binding. It is not
     * cleared after use, and openWallet and openIntegration leave it unchanged.
     */
    private String pendingTarget;
    /**
     * -1 means nothing is waiting. The four action constants below say what openPendingPage should
     * do once login finishes.
     */
    private int pendingAction = -1;
    private final int actionLogin = 1;
    private final int actionBind = 2;
    private final int actionWallet = 3;
    private final int actionIntegration = 4;
    /**
     * Installs one listener on each library callback singleton. Each install replaces the previous
     * listener, and release sets them back to null.
     */
    private void registerCallbacks() {
        // The hall may call this off the UI thread, so the share, which starts an activity, is
        // posted to the main handler.
        HallCallBack.getInstance().setOnShareMissionHallListener(new HallCallBack.OnShareMissionHallListenter() {
            @Override
            public void onShare(final Context context, final ShareValueHZCommon shareValue) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        share(context, shareValue, null);
                    }
                });
            }
        });
        JaneLoginCall.getInstance().setOnShareListenter_janeLogin(new JaneLoginCall.OnShareListenter_JaneLogin() {

            @Override
            public void onShare(final Context context, final ShareValueHZCommon shareValue) {
                // The icon is saved under a timestamped name, so repeated shares never overwrite
                // each other's file.
                final String filePath = FileUtils.getSdcardPath() + "PocoJane/appdata/shareicon";
                final String fileName = System.currentTimeMillis() + "_share.img";
                FileUtils.makeDirs(filePath);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SimpleOkHttpDownloadUtils.getInstance().executeDownload(shareValue.getShareIcon(), filePath, fileName, new SimpleOkHttpDownloadUtils.DownloadCallback() {
                            @Override
                            public void onDownloadSuccess(String localFilePath) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Shares the path built from filePath and fileName rather
                                        // than the path the download callback reports.
                                        share(context, shareValue, filePath + File.separator + fileName);
                                    }
                                });
                            }

                            @Override
                            public void onDownloadFailed(String msg) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A failed download shares with a null icon path, so share
                                        // falls back to the icon value itself or to the bundled
                                        // picture.
                                        share(context, shareValue, null);
                                    }
                                });
                            }
                        });
                    }
                }).start();
            }
        });

        // Records the pending target and the bind action before showing the bind page, so the
        // later MissionHallLoginEvent knows where to return. The blurred screenshot of
        // MainActivity becomes the overlay's background.
        HallCallBack.getInstance().setOnBindMolileListener(new HallCallBack.OnBindMobileListener() {
            @Override
            public void onBindMobile(String activityName) {
                waitingLogin = true;
                pendingTarget = activityName;
                pendingAction = actionBind;
                Bitmap blur = Utils.getBlurScreenshot(MainActivity.getInstance());
                RegisterLoginPage lp = new RegisterLoginPage(MainActivity.getInstance(), blur);
                lp.setTipTv(R.string.settingapppage_bind_phone_tip);
                lp.setWithHead(true);
                cn.garmevio.getJson.TokenInfo tokenInfo = new cn.garmevio.getJson.TokenInfo();
                tokenInfo.userId = Configure.getPocoUid();
                tokenInfo.accessToken = Configure.getPocoAccessToken();
                lp.setTokenInfo(tokenInfo);
                // Success awards the phone-binding integral. Failure re-requests user info through
                // the existing loader, whose update listener only reads the user info again.
                lp.setBindCallback(new BindCallback() {
                    @Override
                    public void onBindSuccess() {
                        UserInfoManager.getUserInfo();
                        UserIntegralManager.getInstance(MainActivity.getInstance()).addIntegral(UserIntegralManager.IncomeActionId.RelateMobilePhone);
                        if (debugMode)
                            Log.d(TAG, "绑定手机成功回调");
                    }

                    @Override
                    public void onBindFailure() {
                        UserInfoLoader.getExistingInstance().setUpdateListener(new UserInfoLoader.UpdateListener() {
                            @Override
                            public void onUpdated() {
                                UserInfoManager.getUserInfo();
                                if (debugMode)
                                    Log.d(TAG, "绑定手机登录成功回调");
                            }
                        });
                        UserInfoLoader.getExistingInstance().requestUserInfo(Configure.getPocoUid(), Configure.getPocoAccessToken());
                    }

                    @Override
                    public void onBindCancel() {
                        if (debugMode)
                            Log.d(TAG, "绑定手机失败回调");
                    }
                });
                MainActivity.instance.showOverlay(lp);
            }
        });
        // Same bookkeeping as binding, but with the login action. The overlay's own listener only
        // logs; navigation afterwards is driven by MissionHallLoginEvent through login().
        HallCallBack.getInstance().setOnLoginListener(new HallCallBack.OnLoginListener() {
            @Override
            public void onLogin(String activityName) {
                waitingLogin = true;
                pendingTarget = activityName;
                pendingAction = actionLogin;
                Bitmap blur = Utils.getBlurScreenshot(MainActivity.getInstance());
                HomeLoginPage overlay = new HomeLoginPage(MainActivity.getInstance(), blur, false);
                overlay.setOnLoginListener(new OnLoginListener() {
                    @Override
                    public void onLoginSuccess() {
                        if (debugMode)
                            Log.d(TAG, "登录成功回调");
                    }

                    @Override
                    public void onLoginFailed() {
                        if (debugMode)
                            Log.d(TAG, "登录失败回调");
                    }

                    @Override
                    public void onCancel() {
                        if (debugMode)
                            Log.d(TAG, "登录取消回调");
                    }
                });
                MainActivity.instance.showOverlay(overlay);
            }
        });
        // Lets the mall open the hall with a user id of its own choosing. The version extra here
        // comes from Utils.getAppVersionName, while openMissionHall fills the same key from
        // HangzhouUtils.getJaneId.
        MallCallBack.getInstance().setOpenMissionHallListener(new MallCallBack.OpenMissionHallListener() {
            @Override
            public void open(Context mContext, String userId) {
                Bundle bundle = new Bundle();
                bundle.putString("appName", "jane");
                bundle.putString("userId", userId);
                bundle.putString(KeyConstant.appVersion, Utils.getAppVersionName(MainActivity.getInstance()));
                Intent intent = new Intent(mContext, HallActivity.class);
                intent.putExtra("data", bundle);
                mContext.startActivity(intent);
            }
        });

    }

    /**
     * Request code used when the share activity is started.
     */
    private static final int SHARE = 1232;

    /**
     * Stops before building anything if the target app's install check fails; that check has
     * already shown its own dialog. The context must be an Activity because the share runs through
     * startActivityForResult.
     */
    private void share(final Context context, ShareValueHZCommon shareValue, final String localShareIconPath) {
        if (!checkAppInstalled(context, toSocialCode(shareValue.getSocialNetwork())))
            return;
        final ShareValueHZCommon.SocialNetwork socialNetwork = shareValue.getSocialNetwork();
        final String shareTitle = shareValue.getShareTitle();
        final String shareContent = shareValue.getShareContent();
        final String linkUrl = shareValue.getShareLinkedUrl();

        final Activity ac = (Activity) context;

        Intent it = new Intent(ac, AssitActivity.class);
        it.putExtra("action", "share");
        it.putExtra("shareTitle", shareTitle);
        it.putExtra("shareContent", shareContent);
        // A downloaded local icon takes priority; otherwise the icon value from the share data is
        // used.
        String path = localShareIconPath == null ? shareValue.getShareIcon() : localShareIconPath;
        // If that path is not an existing file, a bundled picture is copied out of the assets
        // once, when the sdcard copy is missing. The path is then built from the external storage
        // root instead of from FileUtils.getSdcardPath.
        if (!FileUtils.isFileExists(path)) {
            String downloadPath = FileUtils.getSdcardPath() + "PocoJane/appdata/ShareAboutPic/about_share_pic.img";
            File file = new File(downloadPath);
            if (file != null) {
                if (!file.exists()) {
                    AssertManagerUtils.copyAssetToFile(MainActivity.getInstance(), "PocoJane/appdata/ShareAboutPic/about_share_pic.img", "resource/share_about_pic/about_share_pic.img");
                }
            }
            path = Environment.getExternalStorageDirectory() + File.separator + "PocoJane/appdata/ShareAboutPic/about_share_pic.img";
        }
        it.putExtra("shareImgUrl", path);
        it.putExtra("shareLinkUrl", linkUrl);
        it.putExtra("type", toSocialCode(socialNetwork));
        ac.startActivityForResult(it, SHARE);
    }

    /**
     * Login actions open a hall page for the two known names whether or not login succeeded. Bind
     * actions open the info or wallet page and pass the success flag inside the bundle. Wallet and
     * integration are reopened only on success; they then pass their uid check and open directly.
     */
    private void openPendingPage(String activityName, boolean loginSuccess) {
        // Both hall pages receive the current uid under the login intent key and record the same
        // operation label.
        if (pendingAction == actionLogin) {
            if (TextUtils.equals("mission_info_activity", activityName)) {
                Intent intent = new Intent(MainActivity.getInstance(), MissionInfoActivity.class);
                intent.putExtra("gz_start_misson_activity_from_login_intent_key", Configure.getPocoUid());
                MainActivity.getInstance().startActivity(intent);
                MainActivity.getInstance().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                RecordOperate.record("登录-->任务详情", true);
            }

            if (TextUtils.equals("mission_hall_activity", activityName)) {
                Intent intent = new Intent(MainActivity.getInstance(), HallActivity.class);
                intent.putExtra("gz_start_misson_activity_from_login_intent_key", Configure.getPocoUid());
                MainActivity.getInstance().startActivity(intent);
                MainActivity.getInstance().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                RecordOperate.record("登录-->任务详情", true);
            }
        }
        // For example, pendingTarget "mission_wallet_activity" with loginSuccess false still opens
        // WalletActivity, with mission_bindmobile_success set to false.
        if (pendingAction == actionBind) {
            if (TextUtils.equals(activityName, "mission_info_activity")) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("mission_bindmobile_success", loginSuccess);
                bundle.putString("mission_bindmobile_userId", Configure.getPocoUid());
                Intent intent = new Intent(MainActivity.getInstance(), MissionInfoActivity.class);
                intent.putExtra("gz_start_misson_activity_from_bindmobile_intent_key", bundle);
                MainActivity.getInstance().startActivity(intent);
                MainActivity.getInstance().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                RecordOperate.record("绑定手机-->任务大厅", true);
            }
            if (TextUtils.equals(activityName, "mission_wallet_activity")) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("mission_bindmobile_success", loginSuccess);
                bundle.putString("mission_bindmobile_userId", Configure.getPocoUid());
                Intent intent = new Intent(MainActivity.getInstance(), WalletActivity.class);
                intent.putExtra("gz_start_misson_activity_from_bindmobile_intent_key", bundle);
                MainActivity.getInstance().startActivity(intent);
                MainActivity.getInstance().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                RecordOperate.record("绑定手机-->钱包", true);
            }
        }

        // Calling openWallet or openIntegration again reruns their uid check. If login somehow
        // left the uid empty, they show the login overlay again and set pendingAction anew.
        if (loginSuccess) {
            if (pendingAction == actionWallet) {
                openWallet(MainActivity.instance);
            }
            if (pendingAction == actionIntegration) {
                openIntegration(MainActivity.instance);
            }
        }

        // Reset last, so a second MissionHallLoginEvent without a new request opens nothing, and
        // the re-entry above can still set a fresh action.
        pendingAction = -1;
    }

    // Maps a social network to the share type code used by AssitActivity
    private int toSocialCode(ShareValueHZCommon.SocialNetwork socialNetwork) {
        // Unknown or null networks stay -1, which checkAppInstalled treats as passing. For
        // example, WECHAT maps to 10000, and checkAppInstalled tests the same package for 10000
        // and 10001.
        int code = -1;
        if (socialNetwork == ShareValueHZCommon.SocialNetwork.WEIBO)
            code = 1005;
        if (socialNetwork == ShareValueHZCommon.SocialNetwork.QQ)
            code = 10005;
        if (socialNetwork == ShareValueHZCommon.SocialNetwork.QZONE)
            code = 10004;
        if (socialNetwork == ShareValueHZCommon.SocialNetwork.WECHAT)
            code = 10000;
        if (socialNetwork == ShareValueHZCommon.SocialNetwork.WECHAT_MOMENT)
            code = 10001;
        return code;
    }

    /**
     * No login check: an empty uid is passed through as is.
     */
    public void openMissionHall(Activity mContext) {
        Bundle bundle = new Bundle();
        bundle.putString("appName", "jane");
        bundle.putString("userId", Configure.getPocoUid());
        bundle.putString(KeyConstant.appVersion, HangzhouUtils.getJaneId(MainActivity.getInstance()));

        Intent intent = new Intent(mContext, HallActivity.class);
        intent.putExtra("data", bundle);
        // A failed launch is only printed; the transition and the operation record below still
        // run.
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MainActivity.getInstance().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        // Resets the operation trail so this entry starts a fresh sequence.
        RecordOperate.reset();
        RecordOperate.record("任务大厅", true);
    }

    /**
     * With a uid, opens the wallet and passes whether the hall and welfare entries should show.
     * Without one, it records actionWallet and shows the login overlay; after a successful
     * MissionHallLoginEvent, openPendingPage calls this method again.
     */
    public void openWallet(Activity mActivity) {
        if (!TextUtils.isEmpty(Configure.getPocoUid())) {
            Bundle bundle = new Bundle();
            bundle.putString("appName", "jane");
            bundle.putString("userId", Configure.getPocoUid());
            bundle.putString(KeyConstant.appVersion, HangzhouUtils.getJaneId(MainActivity.getInstance()));
            bundle.putBoolean(KeyConstant.SHOW_HALL, Configure.isTaskHallShow());
            bundle.putBoolean(KeyConstant.SHOW_MALL, Configure.isWelfareServiceShow());
            Intent intent = new Intent(mActivity, WalletActivity.class);
            intent.putExtra("data", bundle);
            try {
                mActivity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            MainActivity.getInstance().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            RecordOperate.reset();
            RecordOperate.record("钱包", true);
        } else {
            pendingAction = actionWallet;
            waitingLogin = true;
            Bitmap blur = Utils.getBlurScreenshot(MainActivity.getInstance());
            HomeLoginPage overlay = new HomeLoginPage(MainActivity.getInstance(), blur, false);
            MainActivity.instance.showOverlay(overlay);
        }
    }

    /**
     * Same login gate as openWallet. The mall library's static user fields are filled before the
     * activity starts.
     */
    public void openIntegration(Activity mActivity) {
        if (!TextUtils.isEmpty(Configure.getPocoUid())) {
            BeautyUser.userId = Configure.getPocoUid();
            BeautyUser.telNumber = Configure.getPocoPhone();
            mActivity.startActivity(new Intent(mActivity, MyIntegrationActivity.class));
            MainActivity.getInstance().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        } else {
            waitingLogin = true;
            pendingAction = actionIntegration;
            Bitmap blur = Utils.getBlurScreenshot(MainActivity.getInstance());
            HomeLoginPage overlay = new HomeLoginPage(MainActivity.getInstance(), blur, false);
            MainActivity.instance.showOverlay(overlay);
        }
    }

    /**
     * No login gate: the uid and phone are copied into the mall user fields even when empty.
     */
    public void openMall(Activity mActivity) {
        BeautyUser.userId = Configure.getPocoUid();
        BeautyUser.telNumber = Configure.getPocoPhone();
        mActivity.startActivity(new Intent(mActivity, NewBeautyMallHomeActivity.class));
        MainActivity.getInstance().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    /**
     * Static flag set by request code 256 when a logged-in user opens the material page.
     */
    public static boolean mallRefreshPending = false;

    /**
     * Returns true for any code it does not recognise. Each recognised code checks a single
     * package, and two codes share each of the first two packages. Code 1006 is checked here
     * though toSocialCode never returns it.
     */
    public boolean checkAppInstalled(Context context, int type) {
        boolean pass = false;
        String failMsg = null;
        switch (type) {
            case 10000:
            case 10001:
                if (!Utils.isAppInstalled(context, "com.tencent.mm")) {
                    failMsg = "您未安装微信客户端或版本太低！";
                } else {
                    pass = true;
                }
                break;
            case 10004:
            case 10005:
                if (!Utils.isAppInstalled(context, "com.tencent.mobileqq")) {
                    failMsg = "您未安装QQ客户端或版本太低!";
                } else {
                    pass = true;
                }
                break;
            case 1005:
                if (!Utils.isAppInstalled(context, "com.sina.weibo")) {
                    failMsg = "您未安装微博客户端或版本太低！";
                } else {
                    pass = true;
                }
                break;
            case 1006:
                if (!Utils.isAppInstalled(context, "com.facebook.katana")) {
                    failMsg = "您未安装Facebook客户端或版本太低！";
                } else {
                    pass = true;
                }
                break;
            default:
                pass = true;
                break;
        }
        // Every failing case sets a message, so a dialog with a single OK button is shown whenever
        // this returns false.
        if (!pass && failMsg != null) {
            UIAlertViewDialog dialog = new UIAlertViewDialog(context);
            dialog.setTitle(failMsg)
                    .setCancelButton(ChangeLanguageHelper.getString(R.string.dialog_ok), null)
                    .create()
                    .show();
        }
        return pass;
    }

}
