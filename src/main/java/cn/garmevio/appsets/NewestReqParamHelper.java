/*
 * Adapts ReqParamHelper.buildParams for NewestApiService. The methods differ only in what goes
 * into the attach map: come_from plus the IMEI, the IMEI alone, or nothing. buildParams and
 * buildPlainParams are identical pass-throughs.
 */
package cn.garmevio.appSets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

import cn.garmevio.api.ReqParamHelper;
import cn.garmevio.jane.MainActivity;

import java.util.HashMap;
import java.util.Map;

public class NewestReqParamHelper {
    /**
     * Attaches come_from set to jane, plus the device IMEI. The IMEI is read again on every call.
     */
    @SuppressLint("HardwareIds")
    public static Map<String, String> buildParamsWithImei(ReqParamHelper.HttpMethod method, String appName, String appVersion, int channel, Map<String, String> params) {
        Map<String, Object> attachMap = new HashMap<>();
        attachMap.put("come_from", "jane");
        attachMap.put("imei", getImei());
        return ReqParamHelper.buildParams(method, appName, appVersion, channel, params, attachMap);
    }

    /**
     * 构造要提交给服务端的各种所需资料的数据
     */
    public static Map<String, String> buildParams(ReqParamHelper.HttpMethod method, String appName, String appVersion, int channel, Map<String, String> params) {
        return ReqParamHelper.buildParams(method, appName, appVersion, channel, params);
    }

    /**
     * Attaches only the IMEI, with no come_from field.
     */
    @SuppressLint("HardwareIds")
    public static Map<String, String> buildImeiParams(ReqParamHelper.HttpMethod method, String appName, String appVersion, int channel, Map<String, String> params) {
        Map<String, Object> attachMap = new HashMap<>();
        attachMap.put("imei", getImei());
        return ReqParamHelper.buildParams(method, appName, appVersion, channel, params, attachMap);
    }

    /**
     * 构造不带imei的参数数据
     */
    public static Map<String, String> buildPlainParams(ReqParamHelper.HttpMethod method, String appName, String appVersion, int channel, Map<String, String> params) {
        return ReqParamHelper.buildParams(method, appName, appVersion, channel, params);
    }

    /**
     * Reads the device ID through TelephonyManager, using MainActivity.instance, which must
     * already exist. getDeviceId needs the READ_PHONE_STATE permission. A null ID becomes an empty
     * string, so the attached value is never null.
     */
    public static String getImei() {
        TelephonyManager telephonyManager = (TelephonyManager) MainActivity.instance.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();
        if (imei == null) {
            imei = "";
        }

        return imei;
    }

}
