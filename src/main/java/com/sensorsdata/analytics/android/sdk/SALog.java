package com.sensorsdata.analytics.android.sdk;

import android.util.Log;

/**
 * Holds the instance set by a(SensorsDataAPI); the two-argument a(...) and three-argument a(...)
 * log only when its isDebugMode() returns true.
 */
public class SALog
{
    private static SensorsDataAPI a;

    private SALog()
    {
    }

    public static void a(SensorsDataAPI api)
    {
        SALog.a = api;
    }

    public static void a(String tag, String msg)
    {
        try {
            // Until a(SensorsDataAPI) has been called the field is null, so this throws. The catch
            // below prints the stack trace and nothing is logged; the caller never sees the
            // exception.
            if (a.isDebugMode())
            {
                Log.i(tag, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void a(String tag, String msg, Throwable tr)
    {
        try {
            if (a.isDebugMode())
            {
                Log.i(tag, msg, tr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void b(String tag, String msg)
    {
        try {
            // Checks the static flag SensorsDataAPI.ENABLE_LOG rather than the stored instance, so this
            // works before a(SensorsDataAPI) is called.
            if (SensorsDataAPI.ENABLE_LOG)
            {
                Log.i(tag, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void a(String tag, Throwable tr)
    {
        try {
            if (SensorsDataAPI.ENABLE_LOG)
            {
                Log.i(tag, "", tr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void b(String tag, String msg, Throwable tr)
    {
        try {
            if (SensorsDataAPI.ENABLE_LOG)
            {
                Log.i(tag, msg, tr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
