/*
 * Provides public entry points that build an action name and a parameter map and delegate to
 * NewestApiService. Both block the calling thread. getSwitchConfig returns the raw JSON text,
 * while requestAdData returns the parsed bean.
 */
package cn.garmevio.adsense.api;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.jsonBean.RetDataUnificationI;

import java.util.HashMap;
import java.util.Map;

/**
 * 接口请求
 */
public class NewestIReq {

    /**
     * 获取开关配置
     *
     * @return 开关配置 json 字符串
     */
    public static String getSwitchConfig() {
        HashMap<String, String> p = new HashMap<>();
        // A null uid is replaced by an empty string so the parameter is always present.
        p.put("user_id", Configure.getPocoUid() == null ? "" : Configure.getPocoUid());
        p.put("channel", Utils.getChannel(MainActivity.instance));
        String action = "switch/init/getdata";
        return NewestApiService.fetchRaw(action, p);
    }

    /**
     * 拉取广告数据
     *
     * @param posCode  广告位 code
     * @param classType 数据类型
     * @return response 对象
     */
    public static synchronized <T extends RetDataUnificationI> T requestAdData(String posCode, Class<T> classType) {
        // Synchronized on NewestIReq, a separate lock from the one NewestApiService uses, so ad
        // requests made through here are serialized.
        String action = "api/tpad/data/list";
        AdSenseParam adSenseParam = new AdSenseParam();
        Map<String, String> params = null;
        try {
            params = adSenseParam.getParams(MainActivity.instance);
        } catch (Exception e) {
            // If device parameters cannot be collected, no request is made and null is returned.
            return null;
        }
        if (params != null) {
            params.put("pos", posCode);
            return NewestApiService.fetchData(action, params, classType);
        }
        return null;
    }
}
