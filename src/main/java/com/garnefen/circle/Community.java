/*
 * Holds app-wide community settings in static fields, along with string keys and integer codes
 * used by other classes. init sets the app type, channel name, base URL and root directory, and
 * configures DnFile's cache path, cache size and thread count. setColors, setExtraMode and
 * setChannel change the remaining fields at any time. Until the matching method runs, each field
 * keeps its declared default.
 */
package com.garnefen.circle;

import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnFile;

public class Community {
        public static final int OFF = 0;
        public static final int ON = 1;

        public static final int LEVEL_1 = 1;
        public static final int LEVEL_2 = 2;
        public static final int LEVEL_3 = 3;
        public static final int LEVEL_4 = 4;

        public static final int CODE_1 = 1;
        public static final int CODE_2 = 2;
        public static final int CODE_3 = 3;
        public static final int CODE_4 = 4;
        public static final int CODE_5 = 5;
        public static final int CODE_6 = 6;
        public static final int CODE_7 = 7;
        public static final int CODE_8 = 8;
        public static final int CODE_9 = 9;

        /**
         * String keys for parameters and stored values, kept in one place so that callers use the
         * same spelling.
         */
        public static final String ACCESS_TOKEN_KEY = "access_token";
        public static final String REFRESH_TOKEN_KEY = "refresh_token";
        public static final String USER_ID_KEY = "user_id";
        public static final String PUBLISH_RESULT_KEY = "publish_result_key";
        public static final String PVG_TYPE_KEY = "pvgType";
        public static final String PVG_PATHS_KEY = "pvgPaths";
        public static final String PVG_EXTRA_KEY = "pvgExtra";
        public static final String EXTRA_KEY = "extra";
        public static final String CONTENT_KEY = "content";
        public static final String COMMUNITY_URI_KEY = "community_uri";
        public static final String OPEN_COMMUNITY_PAGE_BY_URL_KEY = "openCommunityPageByUrlKey";
        public static final String APP_CODE_KEY = "app_code_key";
        public static final String RESTORE_ACTIVITY_KEY = "restore_activity_key";
        public static final String OPEN_PAGE_KEY = "open_page_key";

        /**
         * Unlike the keys above, these two are not final, so any code can reassign them at run
         * time.
         */
        public static String OPEN_PUBLISH_PAGE_KEY = "open_publish_page_key";
        public static String MODIFY_USER_INFO_TIME_KEY = "modify_user_info_time_key";

        public static final int OPTION_2 = 2;
        public static final int OPTION_3 = 3;
        /**
         * The colors stay 0 until setColors runs.
         */
        public static int colorPrimary = 0;
        public static int colorSecondary = 0;
        public static int colorAccent = 0;
        public static int extraMode = 0;
        public static int channelId = 0;
        /**
         * Stays -1 until setChannel receives a non-zero id.
         */
        public static int channelFlag = -1;

        public static int appType = 1;
        public static String communityChannel = "sns";
        /**
         * Null until init runs.
         */
        public static String baseUrl;
        /** The host app's URI scheme that chat notifications open; none when unset. */
        public static String appScheme;

        public static final String APP_SKIN_COLOR_KEY = "app_skin_color_key";
        public static final String APP_SKIN_COLOR_KEY_1 = "app_skin_color_key_1";
        public static final String APP_SKIN_COLOR_KEY_2 = "app_skin_color_key_2";
        public static final String APP_TITLE_SKIN_COLOR_KEY = "app_title_skin_color_key";
        public static final String APP_TITLE_SKIN_COLOR_PRO_KEY = "app_title_skin_color_pro_key";

    public static void init(int appType, String rootUrl, String channelName) {
        // Replaces the defaults, which are appType 1 and channel "sns".
        Community.appType = appType;
        Community.communityChannel = channelName;
        baseUrl = rootUrl;
        Constant.setRootDir(rootUrl);

        // The cache path is the external storage path followed by Constant.CACHE_PATH.
        DnFile.setDefaultCachePath(Utils.getExternalStoragePath() + Constant.CACHE_PATH);
        // 缓存上限50MB，下载线程数3
        DnFile.setDefaultMaxCacheSize(52428800);
        DnFile.setDefaultThreadCount(3);
    }

    public static void setColors(int primaryColor, int secondaryColor, int accentColor) {
        colorPrimary = primaryColor;
        colorSecondary = secondaryColor;
        colorAccent = accentColor;
    }

    public static void setExtraMode(int mode) {
        extraMode = mode;
    }

    /**
     * The mode argument goes into channelId. id replaces channelFlag only when it is non-zero, so
     * setChannel(2, 0) sets channelId to 2 and leaves channelFlag at its previous value, which is
     * -1 if it was never set.
     */
    public static void setChannel(int mode, int id) {
        channelId = mode;
        if (id != 0) {
            channelFlag = id;
        }
    }
}
