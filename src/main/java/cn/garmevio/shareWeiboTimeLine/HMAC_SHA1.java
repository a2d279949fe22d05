package cn.garmevio.shareWeiboTimeLine;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA1 of a text under a key (both UTF-8), as OAuth 1.0 signs a request.
 */
public class HMAC_SHA1 {

	public static byte[] HmacSHA1Encrypt(String text, String key) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
		return mac.doFinal(text.getBytes("UTF-8"));
	}
}
