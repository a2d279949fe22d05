// Stand-in for the statistics engine's app binding (AppInterface): it gives the app's own user,
// version and device values; the statistics server is not rebuilt, so it names no server address
// or upload token and every send fails as it would offline.
package cn.garmevio.statistics;

import android.content.Context;
import android.os.Build;

import cn.garmevio.api.jane.ApiConfig;
import cn.garmevio.config.Configure;
import cn.garmevio.loginlibs.info.UploadToken;
import cn.garmevio.statisticlibs.IStat;
import cn.garmevio.tianutils.CommonUtils;

public class AppInterface implements IStat {
    private static AppInterface instance;
    private final Context context;

    private AppInterface(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppInterface getInstance(Context context) {
        if (instance == null) {
            instance = new AppInterface(context);
        }
        return instance;
    }

    public String getUid() {
        return Configure.getPocoUid();
    }

    public String getBrowserId(Context context) {
        return null;
    }

    public String getStatVersion() {
        return null;
    }

    public String getClientVersion() {
        return ApiConfig.getInstance().getVersion();
    }

    public String getClientId() {
        return CommonUtils.getImei(context);
    }

    public String getLogUrl() {
        return null;
    }

    public String getOffLogUrl() {
        return null;
    }

    public String getLocationRecordUrl(Context context) {
        return null;
    }

    public boolean isEnvironment(Context context) {
        return false;
    }

    public String getPhoneType(Context context) {
        return Build.MODEL;
    }

    public String getMemory(Context context) {
        return "" + Runtime.getRuntime().maxMemory();
    }

    public String getStatId(Context context) {
        return Configure.getPocoUid();
    }

    public UploadToken getUploadToken(Context context) {
        return null;
    }
}
