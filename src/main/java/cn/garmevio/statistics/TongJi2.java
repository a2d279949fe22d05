package cn.garmevio.statistics;

import android.app.Activity;

/**
 * Activity tracking: an activity counts as a page named after its class.
 */
public class TongJi2 {
    public static void trackActivity(Activity activity) {
        if (activity != null) {
            ThirdStatistics.onPageStart(activity, activity.getClass().getSimpleName());
        }
    }
}
