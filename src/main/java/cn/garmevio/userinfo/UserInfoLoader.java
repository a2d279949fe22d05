/*
 * Fetches the signed-in user's profile on a worker thread, copies it into the stored
 * configuration, then notifies listeners on the main thread. requestUserInfo starts an UpdateTask
 * only when updateThread is null, and the task sets it back to null when it finishes. The paused
 * flag stops new requests and, inside a running task, skips the writes to Configure, but the
 * callbacks are still posted. The avatar and space listeners each get the previously stored URL
 * and the newly fetched one, and the general update listener is called after them.
 */
package cn.garmevio.userinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.garmevio.api.jane.login.LoginBiz;
import cn.garmevio.api.jane.login.entity.UserInfo;
import cn.garmevio.api.jane.v1.BaseResponseInfo;
import cn.garmevio.config.Configure;
import cn.garmevio.httpService.ServiceUtils;

/**
 * A lazily created singleton that keeps the context it was first created with.
 */
public class UserInfoLoader {

    public interface UpdateListener {
        void onUpdated();
    }

    public interface UpdateUserInfoListener {
        void onUserInfoUpdated(String lastUrl, String newUrl);
    }

    private Context context;

    private UpdateListener updateListener;
    private UpdateUserInfoListener avatarListener;
    private UpdateUserInfoListener spaceListener;

    /**
     * Milliseconds since the epoch at which the last fetch was started by requestUserInfo;
     * setLastUpdateTime can overwrite it from outside.
     */
    private long lastUpdateTime = 0;
    /**
     * While true, requestUserInfo returns at once, and a running task leaves Configure untouched.
     */
    private boolean paused;
    /**
     * Non-null while a fetch is running. It is volatile so that the null written by the worker
     * thread is seen by callers on other threads.
     */
    public volatile Thread updateThread;

    /**
     * Bound to the main looper, so the listener callbacks run on the UI thread whichever thread
     * posts them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The instance holds a Context for as long as the static field lives; the annotation only
     * silences the lint warning about this.
     */
    @SuppressLint("StaticFieldLeak")
    private static UserInfoLoader instance;

    /**
     * Double-checked creation. Only the context from the first call is kept, and later contexts
     * are ignored.
     */
    public static UserInfoLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (UserInfoLoader.class) {
                if (instance == null) {
                    instance = new UserInfoLoader(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until getInstance has run at least once, so callers must check the result.
     */
    public static UserInfoLoader getExistingInstance() {
        return instance;
    }

    private UserInfoLoader(Context context) {
        this.context = context;
    }

    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public UpdateUserInfoListener getAvatarListener() {
        return avatarListener;
    }

    public void setAvatarListener(UpdateUserInfoListener avatarListener) {
        this.avatarListener = avatarListener;
    }

    public UpdateUserInfoListener getSpaceListener() {
        return spaceListener;
    }

    public void setSpaceListener(UpdateUserInfoListener spaceListener) {
        this.spaceListener = spaceListener;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * A call is dropped, not queued, when the loader is paused, when userId is null or empty, or
     * when a fetch is already running. The accessToken is not checked here.
     */
    public void requestUserInfo(String userId, String accessToken) {
        if (paused) return;
        if (userId != null && userId.length() > 0) {
            if (paused) return;
            if (updateThread == null) {
                lastUpdateTime = System.currentTimeMillis();
                updateThread = new Thread(new UpdateTask(userId, accessToken));
                updateThread.start();
            }
        }
    }

    /**
     * Runs one fetch. The two strings it holds are the userId and accessToken given to
     * requestUserInfo, forwarded in that order to LoginBiz.getUserInfo.
     */
    class UpdateTask implements Runnable {
        private String account;
        private String password;

        UpdateTask(String account, String backupPsw) {
            this.account = account;
            this.password = backupPsw;
        }

        @Override
        public void run() {
            UserInfo info = LoginBiz.getUserInfo(account, password);
            // A code of 0 is treated as success; a null result or any other code skips the profile
            // update.
            if (info != null && info.mCode == 0) {
                if (info.mUserId != null && info.mUserId.length() > 0) {
                    // The result is applied only when its user id matches the uid currently
                    // stored, so a response for any other id is discarded.
                    if (info.mUserId.equals(Configure.getPocoUid())) {

                        // These capture the URLs stored before they are overwritten below, so the
                        // listeners can receive both the old and the new value.
                        final String headIcon = Configure.getPocoHeadIcon();
                        final String coverIcon = Configure.getPocoCoverIcon();
                        final String avatarUrl = info.mAvatarUrl;
                        final String userSpace = info.mUserSpace;

                        if (!paused) {
                            Configure.setPocoNick(info.mNickName);

                            // Sex, phone and location are stored as an empty string only when they
                            // equal exactly "0"; any other value, null or empty included, is
                            // stored as received. For example, mSex "0" becomes "" and "1" stays
                            // "1".
                            if (!TextUtils.isEmpty(info.mSex) && info.mSex.equals("0")) {
                                Configure.setPocoSex("");
                            } else {
                                Configure.setPocoSex(info.mSex);
                            }

                            if (!TextUtils.isEmpty(info.mPhone) && info.mPhone.equals("0")) {
                                Configure.setPocoPhone("");
                            } else {
                                Configure.setPocoPhone(info.mPhone);
                            }

                            // a birthday starting with "0" is stored as empty
                            if (!TextUtils.isEmpty(info.mBirthday) && info.mBirthday.substring(0,1).equals("0")) {
                                Configure.setPocoBirthday("");
                            } else {
                                Configure.setPocoBirthday(info.mBirthday);
                            }

                            if (!TextUtils.isEmpty(info.mLocationId) && info.mLocationId.equals("0")) {
                                Configure.setPocoLocation("");
                            } else {
                                Configure.setPocoLocation(info.mLocationId);
                            }
                            // Area, signature, credit and registration time are copied without
                            // conversion.
                            Configure.setPocoArea(info.mZoneNum);
                            Configure.setPocoSignature(info.mIntroduce);
                            Configure.setPocoIntegral(info.mCredit);
                            Configure.setPocoRegtime(info.mRegTime);

                            Configure.setPocoHeadIcon(avatarUrl);
                            Configure.setPocoCoverIcon(userSpace);
                        }

                        // This is posted even when paused. The listener fields are read when the
                        // runnable runs on the main thread, not when it is queued.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (avatarListener != null) {
                                    avatarListener.onUserInfoUpdated(headIcon, avatarUrl);
                                }

                                if (spaceListener != null) {
                                    spaceListener.onUserInfoUpdated(coverIcon, userSpace);
                                }

                                if (updateListener != null) {
                                    updateListener.onUpdated();
                                }
                            }
                        });

                    }
                }
            } else if (info != null && info.mCode == BaseResponseInfo.REFRESH_TOKEN_INVALID
                    || info != null && info.mCode == BaseResponseInfo.AUTHORIZATION_EXPIRES) {
                // The refresh-token-invalid and authorization-expired codes go to ServiceUtils
                // together with the main-thread handler; other failure codes are not acted on.
                ServiceUtils.handleResponseCode(info.mCode, handler, null);
            }
            // Cleared after any result code has been handled, which lets the next requestUserInfo
            // start a new fetch.
            updateThread = null;
        }
    }
}
