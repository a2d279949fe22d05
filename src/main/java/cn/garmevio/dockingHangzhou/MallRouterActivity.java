/*
 * Routes an incoming intent into the beauty mall: initAndJump sets up the mall with a debug flag
 * and the current user, then hands the intent to JumpUtil and finishes when jump returns true.
 * Otherwise the page waits for a result, and onActivityResult opens MainActivity when no running
 * task has it as base, then finishes. onRestart repeats the jump only while the static
 * KeyConstant.isFromWeb is true.
 */
package cn.garmevio.dockingHangzhou;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;

import com.elnenor.beautymall.commutils.JumpUtil;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.constant.KeyConstant;

import java.util.List;

/**
 * 美发联盟路由页面
 */

public class MallRouterActivity extends Activity {

    public static final int JUMP_REQUEST_CODE = 0x111;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initAndJump();

        MissionHelper.getInstance().initialize(this);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (KeyConstant.isFromWeb){
            initAndJump();
        }
        // Set back to true after every restart, so a restart skips the jump only when isFromWeb
        // was cleared in between.
        KeyConstant.isFromWeb = true;
    }

    private void initAndJump() {
        // 初始化美发联盟及用户信息后跳转
        try {
            // Any api version other than "prod" sets up the mall in debug mode; an exception from
            // setup or the user lookup is printed and the jump still runs.
            boolean isDebugModel = !Configure.getDebugApiVersion().equals("prod");
            MissionHelper.setupBeautyMall(getApplicationContext(), getApplication(), isDebugModel);
            BeautyUser.userId = Configure.getPocoUid();
            BeautyUser.telNumber = Configure.getPocoPhone();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = getIntent();
        if (new JumpUtil(intent, this, JUMP_REQUEST_CODE).jump()) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the result for JUMP_REQUEST_CODE triggers the MainActivity check, but any result
        // finishes this page.
        if (JUMP_REQUEST_CODE == requestCode) {
            if (!isTaskRunning(MainActivity.class)) {   // 主页没启动时 打开首页

                openMainActivity();
            }
        }
        finish();
    }

    /**
     * Scans at most 10 running tasks and returns true when one's base activity equals the
     * component resolved for activityClass; returns false when the class does not resolve.
     */
    private boolean isTaskRunning(Class<?> activityClass) {

        boolean isTaskRunning = false;
        ComponentName componentName = new Intent(this, activityClass).resolveActivity(getPackageManager());
        if (componentName != null) {

            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> appTasks = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo taskInfo : appTasks) {
                Log.e("jj", "taskInfo: " + taskInfo.baseActivity + "\t" + taskInfo.topActivity + "\t" + taskInfo.numRunning);
                if (taskInfo.baseActivity.equals(componentName)) {

                    isTaskRunning = true;
                    break;
                }
            }
        }
        return isTaskRunning;
    }

    public void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
    }

}
