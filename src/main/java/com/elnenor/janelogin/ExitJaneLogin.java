/*
 * A process-wide singleton that holds open activities so they can all be finished in one call.
 * Each activity must be added and removed by its owner.
 */
package com.elnenor.janelogin;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录登录模块中打开的Activity，可统一关闭
 */
public class ExitJaneLogin {

    private List<Activity> activities = new LinkedList<Activity>();

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishAll() {
        // finishAll does not empty the list; an entry leaves only through removeActivity.
        for (Activity activity : activities) {
            activity.finish();
        }
    }

    /**
     * 私有构造函数
     */
    private ExitJaneLogin() {
    }

    private static class ExitJaneLoginHolder {
        /**
         * The holder class creates the instance on the first getInstance call, and class
         * initialization makes that happen once.
         */
        private final static ExitJaneLogin INSTANCE = new ExitJaneLogin();
    }

    public static ExitJaneLogin getInstance() {
        return ExitJaneLoginHolder.INSTANCE;
    }

}
