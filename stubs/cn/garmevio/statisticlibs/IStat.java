// Stand-in for the statistics engine's IStat: what the statistics logs (StatUtils, AbsStatService)
// ask of the app that sends them. The statistics server is not rebuilt.
package cn.garmevio.statisticlibs;

import android.content.Context;

import cn.garmevio.loginlibs.info.UploadToken;

public interface IStat {
    String getUid();

    String getBrowserId(Context context);

    String getStatVersion();

    String getClientVersion();

    String getClientId();

    String getLogUrl();

    String getOffLogUrl();

    String getLocationRecordUrl(Context context);

    boolean isEnvironment(Context context);

    String getPhoneType(Context context);

    String getMemory(Context context);

    String getStatId(Context context);

    UploadToken getUploadToken(Context context);
}
