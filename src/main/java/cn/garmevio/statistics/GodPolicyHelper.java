/*
 * Starts the Sensors Data SDK. In debug mode, as reported by Configure, it uses the test project
 * endpoints and DEBUG_AND_TRACK; otherwise it uses the production project and DEBUG_OFF. Both
 * branches then turn on auto tracking on the same shared instance.
 */
package cn.garmevio.statistics;

import android.content.Context;

import cn.garmevio.config.Configure;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

/**
 * 神策统计初始化
 */
public class GodPolicyHelper {
    public static void initSensorsData(Context context){
        //初始化SDK
        if (Configure.isDebugMode()) {
            // The first sharedInstance call with server and config URLs creates the instance; the
            // one-argument call on the next line then reuses it to enable auto tracking.
            SensorsDataAPI.sharedInstance(context, "http://tj.analytics.example:8106/sa?project=jp_project_test", "http://tj.analytics.example:8106/config/?project=jp_project_test", SensorsDataAPI.DebugMode.DEBUG_AND_TRACK);
            SensorsDataAPI.sharedInstance(context).enableAutoTrack();
        } else {
            SensorsDataAPI.sharedInstance(context, "http://tj.analytics.example:8106/sa?project=jp_project", "http://tj.analytics.example:8106/config/?project=jp_project", SensorsDataAPI.DebugMode.DEBUG_OFF);
            SensorsDataAPI.sharedInstance(context).enableAutoTrack();
        }
    }
}
