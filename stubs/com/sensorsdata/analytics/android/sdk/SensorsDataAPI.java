// Stand-in for the Sensors Data analytics SDK (com.sensorsdata.analytics.android.sdk.SensorsDataAPI).
// Analytics record nothing here: every tracking call is accepted and dropped, nothing is sent.
// (SALog beside it is the project's own file.)
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;

public class SensorsDataAPI {
    public enum DebugMode { DEBUG_OFF, DEBUG_ONLY, DEBUG_AND_TRACK }

    public enum AutoTrackEventType { APP_START, APP_END, APP_CLICK, APP_VIEW_SCREEN }

    /** Whether SALog writes to the log. */
    public static boolean ENABLE_LOG = false;

    private static SensorsDataAPI instance;
    private final DebugMode debugMode;

    private SensorsDataAPI(DebugMode debugMode) {
        this.debugMode = debugMode;
    }

    public static synchronized SensorsDataAPI sharedInstance(Context context, String serverUrl, String configUrl, DebugMode debugMode) {
        if (instance == null) {
            instance = new SensorsDataAPI(debugMode);
        }
        return instance;
    }

    /** The instance made by the four-argument form; before that, one that is not in debug mode. */
    public static synchronized SensorsDataAPI sharedInstance() {
        if (instance == null) {
            instance = new SensorsDataAPI(DebugMode.DEBUG_OFF);
        }
        return instance;
    }

    public static SensorsDataAPI sharedInstance(Context context) {
        return sharedInstance();
    }

    public boolean isDebugMode() {
        return debugMode != DebugMode.DEBUG_OFF;
    }

    public void enableAutoTrack() {
    }

    public void enableAutoTrack(List<AutoTrackEventType> eventTypes) {
    }

    public void track(String eventName, JSONObject properties) {
    }

    public void trackInstallation(String eventName, JSONObject properties) {
    }

    public void login(String loginId) {
    }

    public void profileSet(JSONObject properties) {
    }

    public void profileUnset(String property) {
    }

    public void flush() {
    }
}
