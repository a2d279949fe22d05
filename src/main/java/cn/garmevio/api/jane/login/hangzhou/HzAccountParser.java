/*
 * Pulls the "data" object out of a JSON response envelope and returns it as a string. getData
 * always tries this, while parseProtocol does so only when "code" is 200. On empty input, a parse
 * error or a missing field, both return the input unchanged, so callers may receive the whole
 * envelope.
 */
package cn.garmevio.api.jane.login.hangzhou;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class HzAccountParser {

    public static String getData(String protocol) {
        if (!TextUtils.isEmpty(protocol)) {
            try {
                JSONObject jsonMap = JSON.parseObject(protocol);
                JSONObject data = jsonMap.getJSONObject("data");
                // Without a "data" object, getJSONObject gives null and this line throws, so the
                // catch returns the original string.
                protocol = data.toJSONString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return protocol;
    }

    public static String parseProtocol(String protocol) {
        if (!TextUtils.isEmpty(protocol)) {
            try {
                JSONObject jsonMap = JSON.parseObject(protocol);
                // A missing "code" unboxes null and throws, so the input comes back as is; any
                // other code, such as 401, also leaves it unchanged.
                int code = (int) jsonMap.getInteger("code");
                String desc = null;
                if (jsonMap.containsKey("msg")) {
                    desc = jsonMap.getString("msg");
                } else if (jsonMap.containsKey("error")) {
                    desc = jsonMap.getString("error");
                }
                switch (code) {
                    case 200:
                        JSONObject data = jsonMap.getJSONObject("data");
                        protocol = data.toJSONString();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return protocol;
    }
}
