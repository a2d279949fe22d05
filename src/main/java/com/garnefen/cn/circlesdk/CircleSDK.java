package com.garnefen.cn.circlesdk;

import android.content.Context;

/**
 * Entry of the Circle share API: hands out the API object for the sending app (appName is the
 * app's code in the community); there is one, CircleApi.
 */
public class CircleSDK {
    public static ICIRCLEAPI createApi(Context context, int appName) {
        ICIRCLEAPI api = CircleApi.getInstance(context, appName);
        api.setAppName(appName);
        return api;
    }
}
