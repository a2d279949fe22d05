/*
 * Forwards page start and end to Baidu StatService under a caller-chosen page id, reporting
 * nothing when the context or the page id is null.
 */
package cn.garmevio.statistics;

import android.content.Context;

import com.baidu.mobstat.StatService;

/**
 * 第三方统计接口封装
 */
public class ThirdStatistics {
    private static final String TAG = ThirdStatistics.class.getSimpleName();

    public static void onPageStart(Context context, String pageId) {
        if (context == null || pageId == null) {
            return;
        }

        StatService.onPageStart(context, pageId);
    }

    public static void onPageEnd(Context context, String pageId) {
        if (context == null || pageId == null) {
            return;
        }

        StatService.onPageEnd(context, pageId);
    }
}
