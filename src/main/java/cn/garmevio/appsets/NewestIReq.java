/*
 * Wraps the concrete endpoints the app uses, filling in their fixed query fields and delegating to
 * NewestApiService. requestRecommendApps is asynchronous. The other methods block the calling
 * thread and return the raw body or null.
 */
package cn.garmevio.appSets;

import cn.garmevio.api.listener.ReqListener;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jsonBean.AppItemInfo;
import cn.garmevio.jane.util.Utils;

import java.util.HashMap;

public class NewestIReq {

    /**
     * 获取推荐应用列表接口
     */
    public static void requestRecommendApps(final ReqListener<AppItemInfo> callback) {
        HashMap<String, String> map = new HashMap();
        NewestApiService.request("api/recommend/app/list", map, callback, AppItemInfo.class);
    }

    public static String requestHomeAds() {
        HashMap<String, String> map = new HashMap();
        // Asks for all the listed ad positions in one request. The channel is read from
        // MainActivity.instance, which must be set before this is called.
        map.put("pos", "hp1,hp2,hp3,hp4,hp5,hp6,hp7,hp8,rmb,share");
        map.put("ch", Utils.getChannel(MainActivity.instance));
        PLog.log("渠道号_请求首页广告 : " + Utils.getChannel(MainActivity.instance));
        return NewestApiService.requestAds(map);
    }

    public static String requestBootAd(String resolution) {
        HashMap<String, String> map = new HashMap();
        map.put("platform", "android");
        map.put("position", "boot_screen");
        map.put("resolution", resolution);
        // Goes through requestCommon, so the IMEI is attached along with the platform, position
        // and screen resolution.
        return NewestApiService.requestCommon("adapi/v1/jane", map);
    }

    public static String requestRedDot() {
        return NewestApiService.requestRedDot("RedDot/RedDotList");
    }

    /**
     * Uses the same ads endpoint as requestHomeAds and differs only in the position requested.
     */
    public static String requestLotteryGift() {
        HashMap<String, String> map = new HashMap();
        map.put("pos", "lottery");
        map.put("ch", Utils.getChannel(MainActivity.instance));
        PLog.log("渠道号_请求简拼有礼 : " + Utils.getChannel(MainActivity.instance));
        return NewestApiService.requestAds(map);
    }

}
