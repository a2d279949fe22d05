/*
 * Wraps the SensorsData analytics SDK behind static helpers and adds a background report of user
 * and device details. init builds the SDK's shared instance from a Config, usually made by
 * createConfig. Every other tracking method reaches that instance through the no-arg
 * sharedInstance, so init is expected to run first. Each call catches any Throwable and only
 * prints its stack trace, so analytics failures never reach the caller.
 */
package cn.garmevio.statisticlibs;

import android.app.Application;
import android.os.Build;

import cn.garmevio.pocointerfacelibs.IPOCO;
import cn.garmevio.protocol.PocoProtocol;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BeautyStat {
    public static final String INSTALL_EVENT = "AppInstall";
    public static final String SCREEN_VIEW_EVENT = "$AppViewScreen";
    public static final String CLICK_EVENT = "$AppClick";

    public static void init(Config config) {
        try {
            // The four-argument call creates the shared instance, and later calls get this same
            // one through the no-arg form.
            SensorsDataAPI.sharedInstance(config.app, config.serverUrl, config.configUrl, config.debugMode);
            // Only app start and app end are auto-tracked; screen views and clicks are sent by
            // hand through trackScreen and trackClick.
            List<SensorsDataAPI.AutoTrackEventType> events = new ArrayList<>();
            events.add(SensorsDataAPI.AutoTrackEventType.APP_START);
            events.add(SensorsDataAPI.AutoTrackEventType.APP_END);
            SensorsDataAPI.sharedInstance().enableAutoTrack(events);
            // Runs only after the SDK is set up; with a null utmSource nothing is sent, and null
            // is what createConfig leaves there.
            trackInstall(config.utmSource);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private static void trackInstall(String utmSource) {
        if (utmSource != null) {
            try {
                JSONObject props = new JSONObject();
                props.put("$utm_source", utmSource);
                SensorsDataAPI.sharedInstance().trackInstallation(INSTALL_EVENT, props);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Sends a CLICK_EVENT whose $element_id is the given name; a null or empty name sends no
     * event.
     */
    public static void trackClick(String event) {
        if (event != null && event.length() > 0) {
            try {
                JSONObject props = new JSONObject();
                props.put("$element_id", event);
                SensorsDataAPI.sharedInstance().track(CLICK_EVENT, props);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Passes item and props to the SDK unchanged, with no check on either.
     */
    public static void track(String item, JSONObject props) {
        try {
            SensorsDataAPI.sharedInstance().track(item, props);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void trackScreen(String screenName) {
        if (screenName != null && screenName.length() > 0) {
            try {
                JSONObject props = new JSONObject();
                props.put("$screen_name", screenName);
                SensorsDataAPI.sharedInstance().track(SCREEN_VIEW_EVENT, props);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public static void trackScreenEnd(String screenName) {
    }

    /**
     * A null or empty id is dropped without calling the SDK.
     */
    public static void login(String userId) {
        try {
            if (userId != null && userId.length() > 0) {
                SensorsDataAPI.sharedInstance().login(userId);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void flush() {
        try {
            SensorsDataAPI.sharedInstance().flush();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Plain holder read once by init: every field except utmSource goes straight to
     * sharedInstance, and utmSource only decides whether an install event is sent.
     */
    public static class Config {
        public SensorsDataAPI.DebugMode debugMode;
        public Application app;
        public String serverUrl;
        public String configUrl;
        public String utmSource;

    }

    /**
     * Fills in the fixed server and config endpoints with debug mode off; utmSource stays null for
     * the caller to set.
     */
    public static Config createConfig(Application app) {
        Config ret = new Config();
        ret.app = app;
        ret.serverUrl = "http://stats.example:8106/sa?project=example_project";
        ret.configUrl = "http://stats.example:8106/config/?project=example_project";
        ret.debugMode = SensorsDataAPI.DebugMode.DEBUG_OFF;
        return ret;
    }

    /**
     * Starts a new thread on each call and returns at once, so the caller gets no result or error;
     * poco is read on that thread, and a null poco ends in an exception caught there.
     */
    public static void reportUserInfo(final String url, final String userId, final String mobileNo, final IPOCO poco) {
        new Thread() {
            @Override
            public void run() {
                // Thread.run with no Runnable target does nothing, so this call has no effect on
                // the work below.
                super.run();

                try {
                    JSONObject result = new JSONObject();
                    // user_id and mobile_no are added only when non-empty, while os_type, model,
                    // app_name, version and imei are always present.
                    if (userId != null && userId.length() > 0) {
                        result.put("user_id", userId);
                    }
                    result.put("os_type", "android");
                    result.put("model", Build.MODEL);
                    result.put("app_name", poco.getAppName());
                    result.put("version", poco.getAppVersion());
                    if (mobileNo != null && mobileNo.length() > 0) {
                        result.put("mobile_no", mobileNo);
                    }
                    result.put("imei", poco.getImei());
                    PocoProtocol.postRequest(url, poco.getAppVersion(), poco.getAppName(), false, poco.getImei(), result, null, null);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }.start();
    }
}
