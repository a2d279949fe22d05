/*
 * Shows a non-cancelable update prompt in which both buttons end the process. Before exiting, the
 * confirm button first tries to open the app store details page for the package held in
 * appPackageName.
 */
package cn.garmevio.dlg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import cn.garmevio.pocolibs.R;

/**
 * 对话框工厂，便于统一管理。
 * <p/>
 * <p/>
 * 使用方式举例,首先是对该对象进行初始化:
 * <pre>
 * DlgFactory.appPackageName=BuildConfig.APPLICATION_ID;
 * </pre>
 * <p/>
 * 然后在代码中调用相应方法:
 * <pre>
 * DlgFactory.showUpdateDialog(this);
 * </pre>
 */

public class DlgFactory {
    public static String appPackageName = null;
    //显示更新对话框
    public static void showUpdateDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_factory_title);
        builder.setMessage(R.string.dialog_factory_msg);
        // With cancelable false, back presses and outside taps do not dismiss the dialog, so the
        // user can only leave through one of the two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dialog_factory_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                di.dismiss();
                // Failures to build or start the store intent are only printed, so System.exit
                // below still runs.
                try {
                    Uri uri = Uri.parse("market://details?id=" + appPackageName);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    // NEW_TASK lets startActivity succeed when context is not an Activity.
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(it);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                System.exit(0);
            }
        });
        builder.setNegativeButton(R.string.dialog_factory_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                di.dismiss();
                System.exit(0);
            }
        });
        builder.create().show();
    }
}
