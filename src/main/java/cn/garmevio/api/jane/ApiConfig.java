/*
 * Holds process-wide request settings in a single instance that ApiReq reads on every call. init
 * creates it once, and later init calls are ignored until reset clears it. getInstance throws
 * IllegalStateException before init.
 */
package cn.garmevio.api.jane;

import android.content.Context;

/**
 * 简女郎网络请求相关配置
 */
public class ApiConfig {
    public static final String BASE_URL = "http://api.example";
    private static ApiConfig instance;

    private Context context;
    private String baseUrl;
    private String version;
    private ApiInd apiInd;     //测试 or 正式
    private String appUrlName; //项目标识
    private String appName;    //项目名

    private String apiUrl;

    private ApiConfig(Context context, String baseUrl, String version, ApiInd apiInd, String appUrlName, String appName) {
        // A trailing slash is added so path joins work. For example, with appUrlName "x" and DEV,
        // baseUrl "base" becomes "base/" and apiUrl becomes "base/x/biz/dev/api/public/index.php".
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }

        this.context = context;
        this.baseUrl = baseUrl;
        this.version = version;
        this.apiInd = apiInd;
        this.appUrlName = appUrlName;
        this.appName = appName;

        // This is the same path that ApiService builds from its templates, computed once here from
        // the normalized baseUrl.
        this.apiUrl = baseUrl + appUrlName + "/biz/" + apiInd.ind + "/api/public/index.php";
    }

    public static void init(Context context, String baseUrl, String version, ApiInd apiInd, String appUrlName, String appName) {
        if (instance == null) {
            instance = new ApiConfig(context, baseUrl, version, apiInd, appUrlName, appName);
        }
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public static ApiConfig getInstance() {
        if (!isInitialized()) {
            throw new IllegalStateException("ApiConfig is null!");
        }

        return instance;
    }

    public static void reset() {
        instance = null;
    }

    public Context getContext() {
        return context;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getVersion() {
        return version;
    }

    public String getInd() {
        return apiInd.ind;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppUrlName() {
        return appUrlName;
    }

    public String getApiUrl() {
        return apiUrl;
    }


    public enum ApiInd {
        DEV("dev"),
        BETA("beta"),
        PROD("prod");

        /**
         * Path segment inserted after biz/ in request URLs.
         */
        public String ind;

        private ApiInd(String ind) {
            this.ind = ind;
        }
    }
}
