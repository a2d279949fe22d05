/*
 * Wraps ReqParamHelper.buildParams for this package. buildParams and buildPlainParams both pass
 * their arguments straight to the same overload. buildParamsWithImei also supplies a fields map
 * that carries a fixed come_from value and the device IMEI.
 */
package cn.garmevio.adsense.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

import cn.garmevio.api.jane.ReqParamHelper;
import cn.garmevio.jane.MainActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求参数工具类
 */
class NewestReqParamHelper {

    /**
     * The lint suppression covers reading a hardware identifier through getImei.
     */
    @SuppressLint("HardwareIds")
    public static Map<String, String> buildParamsWithImei(ReqParamHelper.HttpMethod method, String secret, String deviceId, int appVersion, Map<String, String> params) {
        Map<String, Object> filedsMap = new HashMap<>();
        filedsMap.put("come_from", "jane");
        filedsMap.put("imei", getImei());
        return ReqParamHelper.buildParams(method, secret, deviceId, appVersion, params, filedsMap);
    }

    static Map<String, String> buildParams(ReqParamHelper.HttpMethod method, String secret, String deviceId, int appVersion, Map<String, String> params) {
        return ReqParamHelper.buildParams(method, secret, deviceId, appVersion, params);
    }

    static Map<String, String> buildPlainParams(ReqParamHelper.HttpMethod method, String secret, String deviceId, int appVersion, Map<String, String> params) {
        return ReqParamHelper.buildParams(method, secret, deviceId, appVersion, params);
    }

    /**
     * Returns an empty string when the lookup throws, for example a SecurityException without
     * phone-state permission or a null activity instance, and also when the returned id is null.
     */
    private static String getImei() {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) MainActivity.instance.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (Exception e) {
            //ignore
        }
        return imei != null ? imei : "";
    }
}
