/*
 * Checks the server for an app update and shows a VersionUpDialog, tracked by a static state that
 * all instances share. The state moves from idle to loading to ready and then to done, or to
 * cached when the dialog can't be shown: the update info is then written as JSON to a file and
 * read back on a later checkUpdate, where only updateType 1 is shown again. Configure stores the
 * pop version last shown, and an empty or equal pop version ends the flow with no dialog.
 */
package cn.garmevio.versionUp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.garmevio.api.jane.entity.AppUpdateInfo;
import cn.garmevio.api.jane.listener.ReqListener;
import cn.garmevio.api.jane.req.AppUpdateReq;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.util.Utils;

import com.google.gson.Gson;

import retrofit2.Call;

public class VersionUpManager {
    // 检查新版本：能弹窗时显示更新对话框，否则把更新信息缓存到文件，下次检查时再处理
    public static int state = 1;
    private final int stateIdle = 1;
    private final int stateLoading = 2;
    private final int stateReady = 3;
    private final int stateCached = 4;
    public static final int STATE_DONE = 5;
    private AppUpdateInfo updateInfo = null;
    private Context context;
    /**
     * Holds updateInfo as Gson JSON between a deferred show and the next checkUpdate.
     */
    private String cacheFilePath = Utils.getSdcardPath() + "/PocoJane/appdata/VersionUp/version.json";

    private Handler handler = new Handler(Looper.getMainLooper());

    public VersionUpManager(Context context) {
        this.context = context;
    }

    /**
     * With no context the dialog can't be built, so an update found through this instance is
     * cached instead of shown.
     */
    public VersionUpManager() {
    }

    public void checkUpdate() {
        // Loading and ready mean a request or a dialog is pending, so a second call doesn't start
        // another request.
        if (state == STATE_DONE || state == stateLoading || state == stateReady) {
            return;
        }
        if (state == stateCached) {
            if (FileUtils.isFileExists(cacheFilePath)) {
                String json = FileUtils.readFile(cacheFilePath);
                updateInfo = new Gson().fromJson(json, AppUpdateInfo.class);
                // Only updateType 1 is shown from the cache; any other type, or a null parse,
                // drops to idle and a fresh server check below.
                if (updateInfo != null && updateInfo.getUpdateType() == 1) {
                    showUpdateDialog();
                    return;
                }
                state = stateIdle;
            } else {
                state = stateIdle;
            }
        }
        if (state == stateIdle) {
            if (FileUtils.isFileExists(cacheFilePath)) {
                // Any old cache file is deleted before asking the server, so the file can only
                // hold the newest answer.
                FileUtils.deleteFile(cacheFilePath);
            }
            AppUpdateReq.checkAppUpdate(new ReqListener<AppUpdateInfo>() {
                @Override
                public void onNoConnection() {
                    state = stateIdle;
                }

                @Override
                public void onFinish() {
                    state = stateLoading;
                }

                @Override
                public void onForbidden() {
                    state = stateIdle;
                }

                @Override
                public void onSuccess(final AppUpdateInfo info) {
                    if (info != null) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (info != null) {
                                            state = stateReady;
                                            updateInfo = info;
                                            // Types 1 and 2 go on to the dialog; any other type
                                            // marks the check done without one.
                                            if (updateInfo.getUpdateType() == 1 ||
                                                    updateInfo.getUpdateType() == 2)
                                                showUpdateDialog();
                                            else
                                                state = STATE_DONE;
                                        } else {
                                            state = stateIdle;
                                        }
                                    }
                                });
                            }
                        }).start();
                    } else {
                        state = stateIdle;
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    state = stateIdle;
                }

                @Override
                public void onNetworkFailure(Call call, Throwable t) {
                    state = stateIdle;
                }
            });
        }
    }

    private void showUpdateDialog() {
        if (updateInfo != null) {
            // A pop version equal to the one stored in Configure means this dialog was already
            // shown, so the check ends as done.
            if (TextUtils.isEmpty(updateInfo.getPopVersion()) || updateInfo.getPopVersion().equals(Configure.getPopUp())) {
                state = STATE_DONE;
                return;
            }
            // The dialog is shown only when the main page (id 0) is current. Otherwise the info is
            // written to the cache file and shown on a later checkUpdate.
            if (MainActivity.instance.getCurrentId() == 0) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // State and the stored pop version change only after show(), so an update
                        // that was cached instead can still be shown later.
                        if (context != null) {
                            new VersionUpDialog(context, updateInfo).show();
                            state = STATE_DONE;
                            Configure.setPopUp(updateInfo.getPopVersion());
                        } else {
                            cacheUpdateInfo();
                        }
                    }
                });
            } else {
                cacheUpdateInfo();
            }
        } else {
            state = stateIdle;
        }
    }

    private void cacheUpdateInfo() {
        // A failed write returns to idle, so the next checkUpdate asks the server again instead of
        // looking for a cache file.
        boolean is = FileUtils.writeFile(new Gson().toJson(updateInfo), cacheFilePath, true);
        if (is) {
            state = stateCached;
        } else {
            state = stateIdle;
        }
    }
}
