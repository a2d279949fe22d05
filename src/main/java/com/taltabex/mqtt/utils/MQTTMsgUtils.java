/*
 * Detects a "sayHello" message by parsing the message's poiName field as a JSON object and
 * checking its "type" key.
 */
package com.taltabex.mqtt.utils;

import android.text.TextUtils;

import com.taltabex.mqtt.entity.MQTTChatMsg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 消息相关工具类
 * 
 */
public class MQTTMsgUtils {

	/**
	 * 判断是否是sayHello消息
	 * 
	 * @param msg
	 * @return
	 */
	public static boolean isSayHelloMessage(MQTTChatMsg msg) {
		if (msg == null || TextUtils.isEmpty(msg.poiName)) {
			return false;
		} else {
			try {
				// A poiName that is not a JSON object throws JSONException, which is logged, and
				// the method then returns false.
				JSONObject obj = new JSONObject(msg.poiName);
				if (obj.has("type") && "sayHello".equals(obj.getString("type"))) {
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

}
