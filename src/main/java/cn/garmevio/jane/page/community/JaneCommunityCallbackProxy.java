/*
 * Wraps a community ICallback so that each call is first written to the debug log and then
 * forwarded to the wrapped callback, if one was given. Two calls do more than log: onResult runs a
 * logout path before forwarding, and onMessage parses its text as JSON and sends any url it finds
 * to onFailure instead of onMessage. Simple is an empty ICallback for subclasses that need only a
 * few methods.
 */
package cn.garmevio.jane.page.community;

import android.content.Context;
import android.text.TextUtils;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.userinfo.login.LoginRouter;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.framework.ICallback;
import com.velrivex.framework.OnOutSiteLoginListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 作用：社区回调
 */

public class JaneCommunityCallbackProxy implements ICallback {
    /**
     * Used only by onResult, for Configure.logout.
     */
    private final Context context;
    /**
     * May be null; every method then still logs, and onResult still performs the logout, but
     * nothing is forwarded.
     */
    private final ICallback callback;

    public JaneCommunityCallbackProxy(Context context, ICallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Every method is a no-op, so a subclass overrides just the calls it cares about.
     */
    public static class Simple implements ICallback {

        @Override
        public void onArgs(Object... args) {
        }

        @Override
        public void onLogin(OnOutSiteLoginListener onOutSiteLoginListener) {
        }

        @Override
        public void onSuccess() {
        }

        @Override
        public void onBindPhone(OnOutSiteLoginListener onOutSiteLoginListener) {
        }

        @Override
        public void onResult(boolean isLogout) {
        }

        @Override
        public void onData(HashMap<String, Object> data) {
        }

        @Override
        public void onExtraData(HashMap<String, Object> data) {
        }

        @Override
        public void onProgress(int max, int progress) {
        }

        @Override
        public void onShareInfo(int url, PageDataInfo.ShareInfo2 shareInfo2) {
        }

        @Override
        public void onMessage(String parameterValue) {
        }

        @Override
        public void onError(String url) {
        }

        @Override
        public void onUserInfo(PageDataInfo.UserInfo userInfo) {
        }

        @Override
        public void onCode(int code) {
        }

        @Override
        public void onWarning(String error) {
        }

        @Override
        public void onFailure(String url) {
        }
    }

    @Override
    public void onArgs(Object... args) {
        // Each argument is dumped separately; a null array is skipped here but still forwarded
        // unchanged.
        if (args != null) {
            for (Object arg : args) {
                PLog.dump(arg);
            }
        }
        if (callback != null) {
            callback.onArgs(args);
        }
    }

    @Override
    public void onLogin(OnOutSiteLoginListener onOutSiteLoginListener) {
        PLog.debug("OnLogin");
        if (callback != null) {
            callback.onLogin(onOutSiteLoginListener);
        }
    }

    @Override
    public void onSuccess() {
        PLog.debug("onRegistration");
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void onBindPhone(OnOutSiteLoginListener onOutSiteLoginListener) {
        PLog.debug("onBindPhone");
        if (callback != null) {
            callback.onBindPhone(onOutSiteLoginListener);
        }
    }

    // logout
    @Override
    public void onResult(boolean isLogout) {
        PLog.debug("logout");
        // The logout work runs before forwarding, whether or not a callback is present. false goes
        // to LoginRouter.handleForcedLogout on the main activity, and true clears the stored login
        // through Configure.logout.
        if (!isLogout) {
            LoginRouter.handleForcedLogout(MainActivity.getInstance());
        } else {
            Configure.logout(context);
        }
        if (callback != null) {
            callback.onResult(isLogout);
        }
    }

    // openFunction
    @Override
    public void onData(HashMap<String, Object> data) {
        PLog.debug("openFunction");
        PLog.dump(data);
        if (callback != null) {
            callback.onData(data);
        }

    }

    //客户端 打开增加图片页面
    @Override
    public void onExtraData(HashMap<String, Object> pictures) {
        PLog.debug("openPhotoPicker");
        if (callback != null) {
            callback.onExtraData(pictures);
        }
    }

    @Override
    public void onProgress(int photoTotal, int placeholderCount) {
        PLog.debugf("onNewMessage >>> type = %d, count = %d", photoTotal, placeholderCount);
        if (callback != null) {
            // The wrapped callback receives both ints unchanged and in the same order.
            callback.onProgress(photoTotal, placeholderCount);
        }
    }

    @Override
    public void onShareInfo(int type, PageDataInfo.ShareInfo2 shareInfo) {
        PLog.debug("onShare");
        PLog.debugf("onShare >>> where = %d", type);
        PLog.debug("onShare >>> ShareInfo2 >>> ");
        // The share type and the full ShareInfo2 are logged separately before both are forwarded.
        PLog.dump(shareInfo);
        if (callback != null) {
            callback.onShareInfo(type, shareInfo);
        }
    }

    // 软文
    @Override
    public void onMessage(String msg) {
        PLog.debugf("onSoftWen >>> content = %s", msg);
        // url stays null when msg is not valid JSON or has no url key, because getString throws
        // for a missing key; the exception is printed and processing continues.
        String url = null;
        try {
            JSONObject jsonObject = new JSONObject(msg);
            url = jsonObject.getString("url");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (callback != null) {
            // For example, {"url":"x"} reaches callback.onFailure("x"), while text with no url, or
            // with an empty one, reaches callback.onMessage with the original text.
            if (!TextUtils.isEmpty(url)) {
                callback.onFailure(url);
            } else {
                callback.onMessage(msg);
            }
        }
    }

    @Override
    public void onError(String errorMsg) {
        PLog.debugf("onJoinActivity >>> agreement_url = %s", errorMsg);
        if (callback != null) {
            callback.onError(errorMsg);
        }
    }

    @Override
    public void onUserInfo(PageDataInfo.UserInfo userInfo) {
        PLog.debug("refreshUserInfo");
        if (callback != null) {
            callback.onUserInfo(userInfo);
        }
    }

    @Override
    public void onCode(int code) {
        PLog.debugf("OpenJiFen >>> uiId = %d", code);
        if (callback != null) {
            callback.onCode(code);
        }
    }

    @Override
    public void onWarning(String jifenCount) {
        PLog.debugf("getJiFenCount >>> uiId = %s", jifenCount);
        if (callback != null) {
            callback.onWarning(jifenCount);
        }
    }

    @Override
    public void onFailure(String url) {
        PLog.debugf("openAgreementUrl >>> url = %s", url);
        if (callback != null) {
            callback.onFailure(url);
        }
    }
}
