/*
 * Hosts the community CommunityLayout as a page opened through PageActivity.openPage(41). The
 * launch helpers store the tab and an origin flag in JaneCommunityGlobalHub, and later code reads
 * them back. initParams reads the restore and redirect keys that the hub's bundles write. The
 * constructor then either dispatches a redirect or replays a saved post result into the layout.
 * The JaneCommunityRouter callback handles protocol URLs, login and registration, template
 * selection and sharing, and it arms the hub's restore flag so that the next opening replays the
 * post. The page registers with EventBus in its constructor and unregisters in onClose, reacting
 * to login and logout events.
 */
package cn.garmevio.jane.page.community;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.garmevio.adsense.utils.ProtocolJumpAssist;
import cn.garmevio.blogcore.QzoneBlog2;
import cn.garmevio.config.Configure;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.common.util.DownloadUtils;
import cn.garmevio.jane.event.RelatedLoginEvent;
import cn.garmevio.jane.share.ShareManager;
import cn.garmevio.pageframework.PageActivity;
import cn.garmevio.poloader.name.FileNameGenerator;
import cn.garmevio.poloader.name.Md5FileNameGenerator;
import cn.garmevio.puzzle.label.DrawLabelHelper;
import cn.garmevio.userinfo.login.LoginRouter;
import cn.garmevio.userinfo.login.ResetLoginPasswordPage;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SDCardUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.framework.ICallback;
import com.velrivex.framework.OnOutSiteLoginListener;
import com.cyretro.jane.data.DataManager;
import com.garnefen.circle.CommunityLayout;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("ViewConstructor")
public class JaneCommunityPage extends JaneCommunityBasePage {

    /**
     * These keys are package-private so that JaneCommunityGlobalHub can write the same names this
     * page reads.
     */
    static final String keyIsRestore = "JaneCommunityPage.is_restore";

    static final String keyRestoreType = "JaneCommunityPage.restore_type";

    static final String keyRestoreFilePath = "JaneCommunityPage.restore_file_path";

    static final String keyRestoreTemplatePreview = "JaneCommunityPage.restore_template_preview";

    static final String keyRestoreUserWords = "JaneCommunityPage.restore_user_words";

    static final String keyRestoreTimelineTags = "JaneCommunityPage.restore_timeline_tags";

    static final String keyRedirectUri = "JaneCommunityPage.redirect_uri";

    private boolean restoring;

    /**
     * Holds -1 when the bundle has no restore type, and that value blocks the replay in the
     * constructor.
     */
    private int restoreType;

    private String restoreFilePath;

    private TemplatePreview restoreTemplatePreview;

    private String restoreUserWords;

    private String restoreTimelineTags;

    private Uri redirectUri;

    public static JaneCommunityPage create(Context context, Class<? extends PageActivity> pageActivityClazz, Bundle bundle) {
        // putPageActivityClazz stores the host activity class in the bundle before construction,
        // and getPageActivityClazz reads it later.
        return new JaneCommunityPage(context, putPageActivityClazz(bundle, pageActivityClazz));
    }

    /**
     * Field initializers run after super() returns, so this handler exists by the time the
     * constructor body calls handleRedirect.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public static void launch(PageActivity activity, int pageType, boolean fromCommunity) {
        // The flag must be set before the page is built, because createCommunityLayout reads it.
        JaneCommunityGlobalHub.setFromCommunity(fromCommunity);
        launchPage(activity, pageType);
    }

    public static void launchPage(PageActivity activity, int pageType) {
        if (activity == null) {
            throw new NullPointerException("PageActivity can not be null");
        }
        // The page type waits in the hub until onAfterInit consumes it.
        JaneCommunityGlobalHub.setPageType(pageType);
        activity.openPage(41, true);
    }

    /**
     * A redirect takes priority over a restore. Replay needs three things: restoring is true,
     * restoreType is not -1, and the file at restoreFilePath exists. Otherwise the layout opens
     * normally.
     */
    private JaneCommunityPage(@NonNull Context context, Bundle bundle) {
        super(context, bundle);
        if (redirectUri != null) {
            handleRedirect();
        } else if (restoring && restoreType != -1 && FileUtils.isFileExists(restoreFilePath)) {
            // Yields "{}" when no template preview was restored.
            String extra = PostExtra.buildExtraJson(restoreTemplatePreview, restoreUserWords, restoreTimelineTags);
            HashMap<String, Object> map = new HashMap<>();
            map.put("extra", extra);
            communityLayout.onPageResult(restoreType, new String[]{restoreFilePath}, map);
        }

        // Registration happens after the replay, and onClose undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClose() {
        super.onClose();
        EventBus.getDefault().unregister(this);
    }

    private void handleRedirect() {
        String uri = redirectUri.toString();
        if (uri.startsWith("jianpinsns")) {
            String uriSns = uri.replace("jianpinsns", "sns");
            final String pid = redirectUri.getQueryParameter("pid");
            if (!TextUtils.isEmpty(pid) && "1280014".equals(pid)) {
                // 重置密码
                ResetLoginPasswordPage.show(MainActivity.instance, null, null);
            } else {
                final String finalUri = uriSns;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        communityLayout.dispatchAction(pid, finalUri);
                    }
                }, 500);
            }
        }
    }

    @Override
    protected void initParams(Bundle bundle, Object... vars) {
        super.initParams(bundle, vars);
        if (bundle != null) {
            redirectUri = bundle.getParcelable(keyRedirectUri);
            restoring = bundle.getBoolean(keyIsRestore);
            // getBoolean yields false and getInt yields -1 when the key is absent, which covers a
            // null-free bundle with no restore data.
            restoreType = bundle.getInt(keyRestoreType, -1);
            restoreFilePath = bundle.getString(keyRestoreFilePath);
            restoreTemplatePreview = (TemplatePreview) bundle.getSerializable(keyRestoreTemplatePreview);
            restoreUserWords = bundle.getString(keyRestoreUserWords);
            restoreTimelineTags = bundle.getString(keyRestoreTimelineTags);
            // With no tags restored, falls back to the labels currently encoded by
            // DrawLabelHelper.
            if (restoreTimelineTags == null) {
                restoreTimelineTags = DrawLabelHelper.getInstance().encodeLabels();
            }
        }
    }

    @Override
    protected void onAfterInit(Context context) {
        // When restoring, the tab is not opened and the hub's page type is left unconsumed for a
        // later launch.
        if (communityLayout != null && !restoring) {
            communityLayout.openTab(JaneCommunityGlobalHub.consumePageType());
        }
    }

    @Override
    protected CommunityLayout createCommunityLayout() {
        // Restoring is treated as coming from another page, whatever the fromCommunity flag says.
        boolean fromOtherPage = restoring ? true : !JaneCommunityGlobalHub.getFromCommunity();
        communityLayout = CommunityLayoutFactory.createLayout(getPageActivityClazz(), this, callback, eventListener, fromOtherPage, false);
        return communityLayout;
    }

    @Override
    protected ICallback createCallback() {
        return new JaneCommunityRouter();
    }

    private ShareManager shareManager;

    private String shareText;

    /**
     * The work runs on the DataManager executor because it may download a file. shareDesc is
     * shared as is when it names an existing file. Otherwise it is treated as a download source
     * and cached under the community temp folder.
     */
    private void prepareShare(final int shareType, final PageDataInfo.ShareInfo2 shareInfo) {
        if (shareManager == null) {
            shareManager = new ShareManager(getContext());
        }
        DataManager.getInstance().getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                FileNameGenerator nameGenerator = new Md5FileNameGenerator();

                final String shareDesc = shareInfo.shareDesc;
                if (!FileUtils.isFileExists(shareDesc)) {
                    // The path is the SDCardUtils.getSDCardPath() root, then "PocoJane/community_temp/", then
                    // a name generated from shareDesc. The same shareDesc always maps to the same
                    // file name.
                    String targetName = SDCardUtils.getSDCardPath() +
                            "PocoJane/community_temp/" +
                            nameGenerator.generate(shareDesc);

                    // Short-circuit: when FileUtils.isFileExists(targetName) is true, no download is
                    // attempted.
                    if (FileUtils.isFileExists(targetName) || DownloadUtils.downloadFile(shareInfo.shareDesc,
                            targetName)) {
                        // mapShareType turns the layout's share code into the ShareManager
                        // platform value.
                        doShare(mapShareType(shareType), shareInfo, targetName);
                    } else {
                        ToastUtils.showShort("分享失败");
                    }
                } else {
                    doShare(mapShareType(shareType), shareInfo, shareDesc);
                }
            }
        });
    }

    /**
     * Platform 1005, which mapShareType produces from type 5, uses shareExtra as the text; every
     * other platform uses shareText. Null or empty text becomes "". The share itself is posted to
     * the view's UI thread, and each callback clears itself after reporting.
     */
    private void doShare(final int shareType, final PageDataInfo.ShareInfo2 shareInfo, String targetName) {
        String text;
        if (shareType == 1005) {
            text = shareInfo.shareExtra;
        } else {
            text = shareInfo.shareText;
        }
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        final String finalText = text;
        post(new Runnable() {
            @Override
            public void run() {
                shareManager.setPlatform(shareType)
                        .setTitle(shareInfo.shareFooter)
                        .setText(finalText)
                        .setLink(shareInfo.shareImage)
                        .setImagePath(targetName)
                        .setCallback(new ShareManager.ShareCallback() {
                            @Override
                            public void success() {
                                ToastUtils.showShort("分享成功");
                                shareManager.setCallback(null);
                            }

                            @Override
                            public void fail() {
                                ToastUtils.showShort("分享失败");
                                shareManager.setCallback(null);
                            }
                        })
                        .share();
            }
        });
    }

    private int mapShareType(int type) {
        int shareType;
        // For example, 1 maps to 10005, 2 to 10004, 3 to 10000 and 5 to 1005. Any other value,
        // including 4, falls to 10001.
        switch (type) {
            case 1:
                shareType = 10005;
                break;
            case 2:
                shareType = 10004;
                break;
            case 3:
                shareType = 10000;
                break;
            case 5:
                shareType = 1005;
                break;
            default:
                shareType = 10001;
                break;
        }
        return shareType;
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        // Forwards the result to the QzoneBlog2 only when a share manager and a QzoneBlog2 exist
        // and data is non-null, and always defers to the superclass afterwards.
        if (shareManager != null) {
            QzoneBlog2 qzoneBlog2 = shareManager.getQzoneBlog();
            if (qzoneBlog2 != null && data != null) {
                qzoneBlog2.onActivityResult(requestCode, resultCode, data);
            }
        }
        return super.onActivityResult_2(requestCode, resultCode, data);
    }

    /**
     * Null or empty URLs do nothing. Full screen is exited before the jump and re-entered only
     * when ProtocolJumpAssist cannot handle the URL. Restoring is armed only when the jump
     * succeeds, the URL is an action_model URL, and the caller asked for restore.
     */
    private void handleProtocolUrl(String url, boolean restore) {
        if (!TextUtils.isEmpty(url)) {
            exitFullScreen();
            String prefix = "jane://action_model/?";
            boolean match = url.contains(prefix);
            if (!ProtocolJumpAssist.handleProtocolUrl(appendComeFrom(url))) {
                enterFullScreen();
                ToastUtils.showShort("系统无法响应");
            }
            else if (match && restore) {
                JaneCommunityGlobalHub.setRestoring(true);
            }
        }
    }

    private String appendComeFrom(String url) {
        if (url.contains("jane://action_model/?")) {
            if (!url.endsWith("&")) {
                url = url + "&";
            }
            url = url + "come_from=jane_community";
        }
        return url;
    }

    private class JaneCommunityRouter extends JaneCommunityCallbackProxy.Simple {

        /**
         * onFailure asks for a restore after the jump, while onError does not.
         */
        @Override
        public void onFailure(String url) {
            handleProtocolUrl(url, true);
        }

        @Override
        public void onError(String url) {
            handleProtocolUrl(url, false);
        }

        @Override
        public void onArgs(Object... vars) {
            MainActivity.instance.navigateBack();
        }

        @Override
        public void onLogin(OnOutSiteLoginListener listener) {
            JaneCommunityPage.this.showLogin(false);
        }

        @Override
        public void onSuccess() {
            JaneCommunityPage.this.showRegister(false);
        }

        @Override
        public void onResult(boolean success) {
            // A false result goes through forced logout, and a true result goes through a normal
            // Configure.logout.
            if (!success) {
                LoginRouter.handleForcedLogout(pageContext);
            } else {
                Configure.logout(pageContext);
            }
        }

        @Override
        public void onBindPhone(OnOutSiteLoginListener listener) {
            JaneCommunityPage.this.showRegisterWithCallback(false);
        }

        @Override
        public void onData(HashMap<String, Object> data) {
            // The type "image" selects template list type 0, and any other non-empty type,
            // including "video", selects 11. setRestoring runs after the list is shown and wipes
            // any older restore data.
            if (data != null) {
                exitFullScreen();
                if (data.containsKey("type")) {
                    String type = (String) data.get("type");
                    if (!TextUtils.isEmpty(type)) {
                        int restoreType;
                        if (type.equals("video")) {
                            restoreType = 11;
                        } else if (type.equals("image")) {
                            restoreType = 0;
                        } else {
                            restoreType = 11;
                        }
                        MainActivity.instance.showTemplateList(null, restoreType, 0, null, false, 0);
                        JaneCommunityGlobalHub.setRestoring(true);
                    }
                }
            }
        }

        @Override
        public void onUserInfo(PageDataInfo.UserInfo info) {
            saveUserInfo(info);
        }

        @Override
        public void onShareInfo(int type, PageDataInfo.ShareInfo2 shareInfo) {
            if (shareInfo != null) {
                prepareShare(type, shareInfo);
            }
        }

    }

    /**
     * Both handlers run on the main thread because they touch the layout and the login views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOutEvent(RelatedLoginEvent.LoginOut loginOut) {
        communityLayout.resetAndOpen(pageContext);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccessEvent(RelatedLoginEvent.LoginSuccess loginSuccess) {
        refreshLoginInfo(false);
    }

}
