package com.garnefen.circle;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The build's own settings: the release channel, the server environment and a few switches, read
 * from assets/config.ini (key=value lines; ';' or '#' starts a comment). A missing file or key
 * keeps the default below.
 */
public class ConfigIni {
    public static final String FILE_NAME = "config.ini";

    public static String channel = "";
    public static String packageId = "";
    public static String serverEnv = "prod";
    public static boolean showAllTabs = false;
    public static boolean hideAppRecommend = false;
    public static boolean showChannelLogo = false;

    public static void loadConfig(Context context) {
        readConfig(context.getResources());
    }

    public static void readConfig(Resources res) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(res.getAssets().open(FILE_NAME), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    int eq = line.indexOf('=');
                    if (line.startsWith(";") || line.startsWith("#") || eq <= 0) {
                        continue;
                    }
                    set(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            // No settings file: the defaults stand.
        }
    }

    private static void set(String key, String value) {
        if ("channel".equals(key)) {
            channel = value;
        } else if ("package_id".equals(key)) {
            packageId = value;
        } else if ("server_env".equals(key)) {
            serverEnv = value;
        } else if ("show_all_tabs".equals(key)) {
            showAllTabs = "1".equals(value);
        } else if ("hide_app_recommend".equals(key)) {
            hideAppRecommend = "1".equals(value);
        } else if ("show_channel_logo".equals(key)) {
            showChannelLogo = "1".equals(value);
        }
    }

    /** The channel package's id, such as "_r34"; null when the build has none. */
    public static String getPackageId() {
        return TextUtils.isEmpty(packageId) ? null : packageId;
    }
}
