package cn.garmevio.adsense.api;

import android.content.Context;
import android.os.Build;

import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageAbout.PhoneTools;

import java.util.HashMap;
import java.util.Map;

/**
 * The device and app fields that every ad request carries; the caller adds the position ("pos").
 */
class AdSenseParam {

    Map<String, String> getParams(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("os", "android");
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("brand", Build.BRAND);
        params.put("model", Build.MODEL);
        params.put("screen_w", String.valueOf(Utils.getScreenW()));
        params.put("screen_h", String.valueOf(Utils.getScreenH()));
        params.put("app_version", Utils.getAppVersion(context));
        params.put("channel", Utils.getChannel(context));
        params.put("device_id", PhoneTools.deviceId == null ? "" : PhoneTools.deviceId);
        return params;
    }
}
