/*
 * Builds request signatures as lowercase hex SHA-1 digests of a route string, the request JSON, a
 * timestamp and the fixed suffix "bodyauth". Most builders simply concatenate those parts.
 * buildMessageBodySign instead rebuilds a chat message's JSON by hand, with keys in a fixed order
 * and slashes unescaped, so the digest depends on that exact text. Every builder ends in sha1Hex.
 */
package com.taltabex.mqtt.utils;

import android.text.TextUtils;
import android.util.Log;

import com.taltabex.mqtt.MQTTChat;
import com.taltabex.mqtt.entity.MQTTChatMsg;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 协议格式相关类
 * 
 */
public class ProtocolFormatUtils {
	/**
	 * 发送者签名 imcore/imcore/sender+json_string +
	 * request_body_timestamp+bodyauth
	 * 
	 * @param msg
	 * @return
	 */
	public static String buildSenderSign(MQTTChatMsg msg) {
		// The body text comes from MQTTChat.buildSendJson and the timestamp from msg.receiveTime.
		// Any character of difference from the text actually sent changes the hash.
		String str = "imcore/imcore/sender" + MQTTChat.buildSendJson(msg) + msg.receiveTime + "bodyauth";
		return sha1Hex(str);
	}

	/**
	 * 消息体签名规则： imcore/imcore/sender+json_string.replace(\\/, /)+
	 * request_body_timestamp+bodyauth
	 * 
	 * @param msg
	 * @return
	 */
	public static String buildMessageBodySign(MQTTChatMsg msg) {
		// msg.address selects the message type, and the type decides which field goes into items:
		// text uses soundUrl, image uses videoCover and videoUrl, sound uses cardAvatar, and video
		// uses customData.
		String jsonItems = "";
		// 根据类型区别协议格式
		if (msg.address.equals("text")) {
			JSONObject txtJson = new JSONObject();
			try {
				txtJson.put("txt_content", msg.soundUrl);
				jsonItems += txtJson.toString();
				// JSONObject escapes "/" as "\/". The replace restores plain slashes, so a content
				// of "a/b" is signed as "a/b".
				jsonItems = jsonItems.replace("\\/", "/");

				// extra
				JSONObject obj = new JSONObject();
				try {
					// If poiName is null, org.json's put removes the key, so obj prints as "{}"
					// and extra becomes "".
					obj.put("extra", msg.poiName);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				String str = obj.toString();
				String extra;
				if (TextUtils.isEmpty(str) || str.length() <= 2) {
					extra = "";
				} else {
					// Strips the outer braces of {"extra":...} so that "extra":... can be spliced
					// in as the first member of the hand-built object, for example giving
					// {"extra":"x","from":...
					extra = str.substring(1,
							obj.toString().length() - 1);
				}
				extra = extra.replace("\\/", "/");

				// Keys are written in the order extra, from, items, peer, sender, to, type. In
				// this text branch, items is the complete JSON object including its braces.
				String sign = "imcore/imcore/sender" + "{" + (TextUtils.isEmpty(extra) ? "" : extra + ",")
						+ "\"from\":\"" + msg.senderName + "\"," + "\"items\":"
						+ jsonItems + "," + "\"peer\":\"" + msg.content + "\","
						+ "\"sender\":\"" + msg.extra + "\"," + "\"to\":\""
						+ msg.latitude + "\"," + "\"type\":\"" + msg.address
						+ "\"" + "}" + msg.receiveTime + "bodyauth";
				Log.i("send", "sign--->" + sign);
				return sha1Hex(sign);

			} catch (JSONException e) {
			}

			// Runs only when the JSON steps above throw. The text content is then written by hand
			// and signed through the common path below.
			jsonItems += "\"txt_content\":\"" + msg.soundUrl + "\"";
		}
		if (msg.address.equals("image")) {
			jsonItems += "\"img_thumb\":\"" + msg.videoCover + "\",";

			jsonItems += "\"img_url\":\"" + msg.videoUrl + "\"";
		}

		if (msg.address.equals("sound")) {
			jsonItems += "\"sound_url\":\"" + msg.cardAvatar + "\"";
		}

		if (msg.address.equals("video")) {
			jsonItems += "\"video_url\":\"" + msg.customData + "\"";
		}
		
		
		//extra
		JSONObject obj = new JSONObject();
		try {
			obj.put("extra", msg.poiName);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String str=obj.toString();
		String extra;
		if(TextUtils.isEmpty(str)||str.length()<=2){
			extra="";
		}else{
			extra=str.substring(1, obj.toString().length()-1);
		}
		extra=extra.replace("\\/", "/");
		// Here items wraps the raw fragment in braces. An address other than the four known types
		// leaves the fragment empty, so items is signed as {}.
		String sign = "imcore/imcore/sender" + "{"+(TextUtils.isEmpty(extra)?"":extra+",")+"\"from\":\"" + msg.senderName
				+ "\"," + "\"items\":{" + jsonItems + "}," + "\"peer\":\""
				+ msg.content + "\"," + "\"sender\":\"" + msg.extra + "\","
				+ "\"to\":\"" + msg.latitude + "\"," + "\"type\":\""
				+ msg.address + "\"" + "}" + msg.receiveTime + "bodyauth";
		Log.i("send", "sign--->" + sign);
		return sha1Hex(sign);
	}

	/**
	 * 签名规则：object_store/alioss/getUploadToken{}+request_body_timestamp+
	 * bodyauth
	 * 
	 * @param timestamp
	 * @return
	 */
	public static String buildUploadTokenSign(long timestamp) {
		// This request has an empty body, so "{}" stands in for the JSON string.
		String str = "object_store/alioss/getUploadToken" + "{}" + timestamp
				+ "bodyauth";
		return sha1Hex(str);
	}

	/**
	 * 签名规则：object_store/poco/upload+json_string+request_body_timestamp+
	 * bodyauth
	 * 
	 * @param timestamp
	 * @return
	 */
	public static String buildUploadSign(long timestamp, String jsonStr) {
		String str = "object_store/poco/upload" + jsonStr + timestamp
				+ "bodyauth";
		return sha1Hex(str);
	}

	/**
	 * 设置个人信息
	 * 
	 * @param json
	 * @param timestamp
	 * @return
	 */
	@Deprecated
	public static String buildSetBaseInfoSign(JSONObject json, long timestamp) {
		String str = "imcore/client/setBaseInfo" + json.toString() + timestamp
				+ "bodyauth";
		return sha1Hex(str);
	}

	/**
	 * The digest covers json.toString(), so the caller must send exactly the text that was signed;
	 * a different key order or spacing produces a different signature.
	 */
	public static String buildSetUserInfoSign(JSONObject json, long timestamp) {
		String str = "imcore/client/setUserInfo" + json.toString() + timestamp
				+ "bodyauth";
		return sha1Hex(str);
	}

	public static String buildLogoutSign(JSONObject json, long timestamp) {
		String str = "imcore/client/logout" + json.toString() + timestamp
				+ "bodyauth";
		return sha1Hex(str);
	}

	public static String buildGetChatlogSign(JSONObject json, long timestamp) {
		String str = "imcore/chatlog/getChatlog" + json.toString() + timestamp
				+ "bodyauth";
		return sha1Hex(str);
	}

	public static String buildAddShieldSign(JSONObject json, long timestamp) {
		String str = "imcore/client/addShield" + json.toString() + timestamp
				+ "bodyauth";
		return sha1Hex(str);
	}

	public static String buildRemoveShieldSign(JSONObject json, long timestamp) {
		String str = "imcore/client/removeShield" + json.toString() + timestamp
				+ "bodyauth";
		return sha1Hex(str);
	}

	public static String buildAddGroupNotifySign(JSONObject json, long timestamp) {
		String str = "imcore/group/addGroupNotify" + json.toString() + timestamp
				+ "bodyauth";
		return sha1Hex(str);
	}

	public static String buildGetChatlistSign(JSONObject json, long timestamp) {
		String str = "imcore/chatlog/getChatlist" + json.toString() + timestamp
				+ "bodyauth";
		return sha1Hex(str);
	}

	public static String buildRemoveGroupNotifySign(JSONObject json, long timestamp) {
		String str = "imcore/group/removeGroupNotify" + json.toString() + timestamp
				+ "bodyauth";
		return sha1Hex(str);
	}

	public static String buildRemoveChatlistMemberSign(JSONObject json, long timestamp) {
		String str = "imcore/chatlog/removeChatlistMember" + json.toString() + timestamp
				+ "bodyauth";
		return sha1Hex(str);
	}

	public static String sha1Hex(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			// The string is hashed in the platform default charset.
			digest.update(str.getBytes());
			byte messageDigest[] = digest.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF maps each byte to 0..255, and single-digit values get a
				// leading 0, so 0x0A becomes "0a". The result is always 40 characters. If SHA-1 is
				// unavailable, the method returns "".
				String shaHex = Integer.toHexString(messageDigest[i] & 0xFF);
				if (shaHex.length() < 2) {
					hexString.append(0);
				}
				hexString.append(shaHex);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
}
