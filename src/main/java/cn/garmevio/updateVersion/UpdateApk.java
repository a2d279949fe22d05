/*
 * Runs an app update check by exchanging broadcasts with a background update service. checkUpdate
 * registers a receiver for replies, starts the service if it is not already running and broadcasts
 * "app_live". The receiver closes the progress dialog and shows dialogs whose buttons broadcast
 * "download" or "install", or stop the service and unregister. One shared instance holds the
 * context, receiver, progress dialog and the version info from the latest reply, while mustUpdate
 * decides whether progress, no-update and failure messages appear and whether a skipped version is
 * offered anyway. destroy sends "app_exit", unregisters and drops the instance so the next
 * getInstance builds a fresh one.
 */
package cn.garmevio.updateVersion;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.services.ApkUpdateService;
import cn.garmevio.widget.AlertDialog;

import java.util.ArrayList;

public class UpdateApk {
    private final static String TAG = UpdateApk.class.getName();
    /**
     * Non-null only while registered; set back to null on every unregister.
     */
    private UpdateReceiver receiver;
    private ProgressDialog progressDialog;
    private Context context;


    /**
     * Filled from the "info" and "ver" extras of a query_update reply; newVersion is what the
     * never-remind button stores as the skipped version.
     */
    private String updateInfo; // 更新
    private String newVersion; // 新版本

    // 为true时显示检查进度及结果提示
    private boolean mustUpdate;



    // 服务选项
    private final String serviceClassName = "cn.garmevio.services.ApkUpdateService";
    /**
     * Commands to the service are sent with serviceClassName as the action, while replies are
     * accepted only on the mainActivityName action; serviceClassName is also the class started and
     * searched for among running services.
     */
    private final String mainActivityName = "cn.garmevio.jane.MainActivity";


    private static UpdateApk instance;

    private UpdateApk(Context context) {
        this.context = context;
        if (this.context == null) {
            instance = null;
        }
    }

    /**
     * The context argument is used only when the instance is created; later calls keep the first
     * context until destroy clears the instance.
     */
    public static UpdateApk getInstance(Context context) {
        if (instance == null) {
            synchronized (UpdateApk.class) {
                if (instance == null) {
                    instance = new UpdateApk(context);
                }
            }
        }
        return instance;
    }

    /**
     * 检查更新，服务启动
     *
     * @param mustUpdate 为true时显示检查进度及结果提示
     */
    public void checkUpdate(boolean mustUpdate) {
        // Uses the context stored when the instance was created.
        startUpdateCheck(context, mustUpdate);
    }

    // 开始检查更新
    private void startUpdateCheck(Context context, boolean mustUpdate) {
        if (context != null) {
            // Dropping an earlier receiver first keeps repeated checks from registering twice; the
            // error from a receiver that is no longer registered is ignored.
            if (receiver != null) {
                try {
                    context.unregisterReceiver(receiver);
                } catch (Exception e) {
                }
            }
            receiver = null;
            this.mustUpdate=mustUpdate;
            // 使用进度条提醒正在检查更新
            if (this.mustUpdate) {
                // Only one progress dialog is kept; an earlier one is dismissed before a new one
                // is shown.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                PLog.out(TAG, "显示更新进度条");
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(ChangeLanguageHelper
                        .getString(R.string.settingapppage_checking_update));
                progressDialog.show();
            }

            // 注册广播接收，接收服务信息
            if (receiver == null) {
                receiver = new UpdateReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(mainActivityName);
                context.registerReceiver(receiver, filter);

                PLog.out(TAG, "registerReceiver");
            }

            // 更新服务是否正在运行
            if (!isServiceRunning(context, serviceClassName)) {
                Intent intent = new Intent();
                // 限定在本应用包内查找服务
                intent.setClassName(context.getPackageName(), serviceClassName);
                intent.putExtra("app_ver", Utils.getFullVersionName(context));
                intent.putExtra("app_update_ver", "201601271400");
                context.startService(intent);
                PLog.out(TAG, "startService");
            }
            // 发送验证信息广播
            Intent intent = new Intent();
            intent.setAction(serviceClassName);
            intent.putExtra("cmd", "app_live");
            context.sendBroadcast(intent);
        }
    }

    // 判断服务是否运行
    private boolean isServiceRunning(Context context, String serviceName) {
        // 获取管理器ActivityManager
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        // 最近运行所有服务信息
        ArrayList<ActivityManager.RunningServiceInfo> serviceList = (ArrayList<ActivityManager.RunningServiceInfo>) manager.getRunningServices(60);

        // 系统所有正在运行服务数目
        int num = serviceList.size();

        boolean running = false;
        // 遍历正在运行服务列表，查找更新服务是否在运行中
        for (int i = 0; i < num; i++) {
            // ComponentName转换为String，然后判断
            String service = serviceList.get(i).service.getClassName().toString();
            if (service.equals(serviceName)) {
                running = true;
                break;
            }
        }
        return running;
    }

    // 显示 发现新版本提示
    private void showNewVersionDialog(Context context) {
        final AlertDialog dialog = new AlertDialog(context);
        dialog.setTitleText(ChangeLanguageHelper.getString(R.string.dialog_find_new_version) + updateInfo);
        if (!mustUpdate) {
            dialog.addButton(ChangeLanguageHelper.getString(R.string.dialog_never_note), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    Intent intent = new Intent(context, ApkUpdateService.class);
                    context.stopService(intent);
                    if (newVersion != null) {
                        Configure.setDontUpdateVer(newVersion);
                    }
                    unregisterUpdateReceiver(context);
                }
            });
        } else {
            dialog.addButton(ChangeLanguageHelper.getString(R.string.dialog_cancel), null);
        }
        dialog.addButton(ChangeLanguageHelper.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                Intent intent = new Intent();
                intent.setAction(serviceClassName);
                intent.putExtra("cmd", "download");
                context.sendBroadcast(intent);
            }
        });

        dialog.show();
    }

    // 退出下载服务
    private void exitService(Context context) {
        if (context != null) {
            // 通知服务退出
            Intent intent = new Intent();
            intent.setAction(serviceClassName);
            intent.putExtra("cmd", "exit");
            context.sendBroadcast(intent);

            unregisterUpdateReceiver(context);
        }
    }

    /**
     * 下载完成，显示去安装
     */
    private void showInstallDialog(Context context) {
        final AlertDialog dialog = new AlertDialog(context);
        dialog.setTitleText(ChangeLanguageHelper.getString(R.string.dialog_now_install));
        dialog.addButton(ChangeLanguageHelper.getString(R.string.dialog_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // 停止服务
                        Intent intent = new Intent(context, ApkUpdateService.class);
                        MainActivity.instance.stopService(intent);
                        unregisterUpdateReceiver(context);
                    }
                });
        dialog.addButton(ChangeLanguageHelper.getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // 通知服务执行安装
                        Intent intent = new Intent();
                        intent.setAction(serviceClassName);
                        intent.putExtra("cmd", "install");
                        context.sendBroadcast(intent);
                    }
                });
        dialog.show();
    }

    /**
     * 已是最新版本
     */
    private void showLatestVersionDialog(Context context) {
        final AlertDialog dialog = new AlertDialog(context);
        dialog.setTitleText(ChangeLanguageHelper.getString(R.string.settingapppage_lastest_version));
        dialog.addButton(ChangeLanguageHelper.getString(R.string.homeloginpage_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // 停止服务
                        Intent intent = new Intent(context, ApkUpdateService.class);
                        context.stopService(intent);

                        // 停止接收服务信息
                        unregisterUpdateReceiver(context);
                    }
                });
        dialog.show();
    }

    /**
     * 解除广播注册
     */
    private void unregisterUpdateReceiver(Context context) {
        // Failures to unregister are only printed; receiver is set to null even when the context
        // is null.
        if (context != null && receiver != null) {
            try {
                context.unregisterReceiver(receiver);
                PLog.out(TAG, "unregisterReceiver");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        receiver = null;
        PLog.out(TAG, "stop");
    }

    // 接收更新服务信息
    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (context != null) {
                String cmd = intent.getStringExtra("cmd");
                if (cmd == null) {
                    PLog.out(TAG, "cmd is null");
                    return;
                } else {
                    PLog.out(TAG, "cmd:" + cmd);
                }
                if (cmd.indexOf("query_update") != -1) {
                    // 关闭进度条显示
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    updateInfo = intent.getStringExtra("info");
                    newVersion = intent.getStringExtra("ver");

                    // 升级提示
                    if (context != null) {
                        // 获得已记录的版本
                        String v = Configure.getDontUpdateVer();
                        PLog.out(TAG, "mNewVer:" + newVersion);
                        PLog.out(TAG, "v:" + v);
                        // The dialog appears unless the offered version equals the recorded
                        // skipped one, and mustUpdate always shows it. Example: skipped "A", reply
                        // "A" and mustUpdate false ends in exitService; reply "B" shows the
                        // dialog.
                        if (newVersion == null || v == null || !newVersion.equals(v) || mustUpdate) {
                            showNewVersionDialog(context);
                        } else {
                            // 版本与已记录版本一致，退出下载服务
                            exitService(context);
                        }
                    }
                } else if (cmd.indexOf("query_install") != -1) {
                    // 软件安装提示
                    if (context != null) {
                        showInstallDialog(context);
                    }
                } else if (cmd.indexOf("download_fail") != -1) {
                    // 软件下载失败
                    String info = intent.getStringExtra("info");
                    if (info != null && info.length() > 0) {
                        AlertDialog dialog = new AlertDialog(context);
                        dialog.setMessageText(ChangeLanguageHelper.getString(R.string.dialog_note));
                        dialog.titleView.setText(info);
                        dialog.addButton(ChangeLanguageHelper.getString(R.string.dialog_ok), null);
                        dialog.show();
                    }
                } else if (cmd.indexOf("update_no") != -1) {
                    // 没有新版本
                    Log.i(TAG, "---没有更新---");
                    // 关闭进度条显示
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    if (context != null && mustUpdate) {
                        showLatestVersionDialog(context);
                    }
                } else if (cmd.indexOf("update_fail") != -1) {
                    // 检查更新失败
                    // 关闭进度条显示
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    if (context != null && mustUpdate) {
                        AlertDialog dialog = new AlertDialog(context);
                        dialog.setMessageText(ChangeLanguageHelper.getString(R.string.dialog_note));
                        dialog.setTitleText(ChangeLanguageHelper.getString(R.string.dialog_check_update_failed));
                        dialog.show();
                    }
                }
            }
        }
    }

    /**
     * 结束广播服务
     */
    public void destroy() {
        if (context != null) {
            // 发送服务退出广播
            Intent intent = new Intent();
            intent.setAction(serviceClassName);
            intent.putExtra("cmd", "app_exit");
            context.sendBroadcast(intent);
            unregisterUpdateReceiver(context);
            context = null;
            instance = null;
        }
    }
}
