/*
 * Turns an incoming ACTION_VIEW intent into activity launches from a host activity, and reports
 * whether the intent's target activity already heads a running task. jump reads three query
 * parameters from the intent's data URI and may start goods details, project details and the home
 * screen, in that order, each with the same request code. isExistMianActivity runs before any
 * launch, and jump returns its result whether or not anything started.
 */
package com.elnenor.beautymall.commutils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.elnenor.beautymall.ui.activities.ProjectDetailsActivity;
import com.elnenor.beautymall.ui.activities.goodsDetails.GoodsDetailsActivity;
import com.elnenor.beautymall.ui.activities.homepage.NewBeautyMallHomeActivity;
import com.elnenor.beautymall.utils.LogUtils2;

import java.util.List;

/*
 * Note: 推送跳转方法提取<br>
 */

public class JumpUtil {
    public Intent mIntent;
    public Context mContext;
    public int mRequestCode;
    private Activity mHostActivity;

    public JumpUtil(Intent intent, Context context, int requestCode) {
        mIntent = intent;
        mContext = context;
        mRequestCode = requestCode;
        // The context must be an Activity, otherwise this cast throws ClassCastException during
        // construction.
        mHostActivity = (Activity) mContext;
    }

    public boolean jump() {
        LogUtils2.log("kk", "intent.getAction(): " + mIntent.getAction());
        Bundle bundle = new Bundle();
        // Evaluated before any activity is started here, so the launches below cannot affect the
        // result.
        boolean existMianActivity = isExistMianActivity();
        LogUtils2.log("kk", "走跳转的方法了");
        // Any other action starts nothing, and only the task check result is returned.
        if (Intent.ACTION_VIEW.equals(mIntent.getAction())) {
            Uri uri = mIntent.getData();
            String goodsId = uri.getQueryParameter("goodsId");
            String topicId = uri.getQueryParameter("topicId");
            // The goods, topic and home checks are independent, so a URI carrying all three
            // parameters starts three activities one after another.
            String HomePageIdentify = uri.getQueryParameter("HomePageIdentify");
            LogUtils2.log("kk", "goodsId====>>>" + goodsId);
            LogUtils2.log("kk", "topicId====>>>" + topicId);
            // 先判断商品id
            if (goodsId != null && goodsId.length() != 0) {
                LogUtils2.log("kk", "goodsId: " + goodsId);
                Intent homeIntent = new Intent(mContext, GoodsDetailsActivity.class);
                // A non-numeric id is logged and starts nothing. The bundle is
                // shared, so when both ids are present the topic intent also carries goodsId.
                try {
                    // Example: goodsId=42 stores 42L under "goodsId" in the bundle, which is then
                    // attached as the "data" extra.
                    bundle.putLong("goodsId", Long.parseLong(goodsId));
                    homeIntent.putExtra("data", bundle);
                    mHostActivity.startActivityForResult(homeIntent, mRequestCode);
                } catch (NumberFormatException e) {
                    LogUtils2.log("kk", "invalid goodsId: " + goodsId);
                }
            }
            // 再判断专题id
            if (topicId != null && topicId.length() != 0) {
                LogUtils2.log("kk", "topicId: " + topicId);
                Intent homeIntent = new Intent(mContext, ProjectDetailsActivity.class);
                try {
                    bundle.putLong("topicId", Long.parseLong(topicId));
                    homeIntent.putExtra("data", bundle);
                    mHostActivity.startActivityForResult(homeIntent, mRequestCode);
                } catch (NumberFormatException e) {
                    LogUtils2.log("kk", "invalid topicId: " + topicId);
                }
            }
            // Only presence matters: any non-empty value starts the home activity, with no extras
            // attached.
            if (HomePageIdentify != null && HomePageIdentify.length() != 0) {
                // 跳转到首页界面
                Intent homeIntent = new Intent(mContext, NewBeautyMallHomeActivity.class);
                mHostActivity.startActivityForResult(homeIntent, mRequestCode);
            }
        }
        // Returned even when no parameter matched or a parse failed.
        return existMianActivity;
    }

    /**
     * 判断该intent对应的activity所在的任务是否已在运行，且其中不止一个activity
     */
    private boolean isExistMianActivity() {
        // Resolves a copy of the incoming intent, so mIntent itself is left untouched.
        Intent intent = new Intent(mIntent);
        ComponentName cmpName = intent.resolveActivity(mContext.getPackageManager());
        // Stays false when the intent resolves to no activity.
        boolean flag = false;
        if (cmpName != null) { // 说明系统中存在这个activity
            ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the tasks in this list of at most 10 are checked; a matching task outside it
            // leaves the result false.
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10); // 得到正在运行的任务,最多10个
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                LogUtils2.log("jj", "taskInfo: " + taskInfo.baseActivity + "\t" + taskInfo.topActivity + "\t" + taskInfo.numRunning);
                // Example: a task whose base is the resolved component with numRunning 3 sets the
                // flag to true. The same task with numRunning 1 does not match, and the loop moves
                // on.
                if (taskInfo.baseActivity.equals(cmpName) && taskInfo.numRunning != 1) { // 说明它已经启动了
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

}
