/*
 * Stateless static string helpers used around web requests. They cover joining a Bundle into a
 * query string, MD5 to hex, Base64 encoding, URL decoding, parsing the parameters of a callback
 * URL, formatting the current date and a simple email check. None of them keeps state between
 * calls.
 */
package cn.garmevio.shareWeiboTimeLine;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtil {
	/**
	 * 拼接请求参数
	 * 
	 * @param params
	 * @param bRequest
	 * @return
	 */
	public static String JointParam(Bundle params, boolean bRequest) {
		if (null == params) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		// Pairs follow the Bundle's keySet order, and the values are not encoded. When bRequest is
		// false, a value is appended exactly as stored.
		for (String s : params.keySet()) {
			// bRequest 为true时对参数值做URL解码
			if (bRequest) {
				sb.append(new StringBuilder(s)
				.append("=")
				.append(URLDecoder.decode(params.getString(s)))
				.toString());
			} else {
				sb.append(new StringBuilder(s)
				.append("=")
				.append(params.getString(s))
				.toString());

			}
			sb.append("&");
		}
		// Drops the trailing '&'; an empty Bundle stays "".
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	private static String digestToHex(byte[] data) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");

			StringBuffer hexString = new StringBuffer();
			byte[] digest = md.digest(data);
			for (byte b : digest) {
				// Each digest byte becomes two lowercase hex digits, high nibble first, so 0x0A
				// gives "0a" and the 16-byte MD5 gives 32 characters. Masking keeps negative bytes
				// from sign-extending.
				hexString.append(Integer.toHexString((b & 0xF0) >>> 4));
				hexString.append(Integer.toHexString(b & 0x0F));
			}

			return hexString.toString();
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Wraps the text in '#' on both sides, so "abc" gives "#abc#".
	 */
	public static String addJing(String content) {
		return new StringBuffer()
		.append("#")
		.append(content)
		.append("#")
		.toString();
	}
	
	/**
	 * Base64编码
	 * 
	 * @param in
	 * @return
	 */
	public static char[] base64Encode(byte[] in) {
		char[] digital = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/="
				.toCharArray();
		// Four output characters for each started group of three bytes; 4 input bytes give (4+2)/3
		// = 2 groups, which is 8 characters.
		char[] out = new char[((in.length + 2) / 3) * 4];
		for (int i = 0, index = 0; i < in.length; i += 3, index += 4) {
			boolean quad = false;
			boolean trip = false;
			// Packs up to three bytes into a 24-bit value, leaving zeros where bytes are missing.
			// trip and quad record whether the second and third bytes exist.
			int val = (0xFF & (int) in[i]);
			val <<= 8;
			if ((i + 1) < in.length) {
				val |= (0xFF & (int) in[i + 1]);
				trip = true;
			}
			val <<= 8;
			if ((i + 2) < in.length) {
				val |= (0xFF & (int) in[i + 2]);
				quad = true;
			}
			// Index 64 selects the padding '=', and the slots are filled from the last six-bit
			// group backward. A single input byte gives two characters plus "==".
			out[index + 3] = digital[(quad ? (val & 0x3F) : 64)];
			val >>= 6;
			out[index + 2] = digital[(trip ? (val & 0x3F) : 64)];
			val >>= 6;
			out[index + 1] = digital[val & 0x3F];
			val >>= 6;
			out[index + 0] = digital[val & 0x3F];
		}
		return out;
	}

	public static String decode(String sSrc) {
		try {
			// A null input gives "" instead of throwing.
			return sSrc == null ? "" : URLDecoder.decode(sSrc, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * 当前日期
	 * 
	 * @return
	 */
	public static String getCurDate() {
		String curDate = "";
		// Month-day hour:minute in the device's default time zone, for example "03-07 14:05".
		SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		curDate = df.format(new Date());
		return curDate;
	}

	public static boolean isEmpty(String sSrc) {
		// A string of only whitespace also counts as empty.
		if (sSrc == null || sSrc.trim().length() == 0) {
			return true;
		} else {
			return false;
		}
	}

	public static String joinTwitterIds(ArrayList<String> list) {
		StringBuffer sb = new StringBuffer();
		// Joins with commas and no trailing comma; an empty list gives "".
		if (list.size() > 0) {
			for (String str : list) {
				sb.append(str).append(",");
			}
			sb.deleteCharAt(sb.length() - 1);
		}

		return sb.toString();
	}

	public static String md5(String sSrc) {
		// A null or blank input returns null rather than a hash; other input is hashed as UTF-8
		// bytes.
		if (sSrc == null || sSrc.trim().length() < 1) {
			return null;
		} else {
			try {
				return digestToHex(sSrc.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e.getMessage(), e);
			}
		}
	}

	/**
	 * Parse a URL query and fragment parameters into a key-value bundle.
	 * @param url 
	 * 要解析的地址
	 * @param callBack
	 * 回调地址，以它加 "?#" 开头时解析 '#' 之后的部分，否则解析 '?' 之后的部分
	 * @return bundle
	 */
	public static Bundle parseResult(String url, String callBack) {
		Bundle params = new Bundle();
		String url2parse;
		// Parameters come from after '#' only when the url starts with callBack followed by "?#";
		// otherwise they come from after the first '?'. With no '?', indexOf gives -1 and the
		// whole url is parsed. A pair with no '=' or no value gets an empty value.
		if (url.startsWith(callBack + "?#")) {
			url2parse = url.substring(url.indexOf('#') + 1);
		} else {
			url2parse = url.substring(url.indexOf('?') + 1);
		}
		String[] arr = url2parse.split("&");
		for (String ll : arr) {
			// The limit of 2 keeps any later '=' inside the value, so "a=b=c" gives key a and
			// value "b=c". Values are not URL-decoded, and a repeated key keeps its last value.
			String[] param = ll.split("=", 2);
			params.putString(param[0], param.length > 1 ? param[1] : "");
		}
		return params;
	}

	public static boolean validateEmail(String email) {
		if (isEmpty(email)) {
			return false;
		} else if (!email.contains("@")) {
			return false;
		} else {
			// The pattern needs letters, digits or "._+-" before '@', then one or more
			// dot-terminated labels, then a final label of two to four letters. The ^ and $
			// anchors make find check the whole string.
			Pattern pattern = Pattern
					.compile("^[_\\.0-9a-zA-Z+-]+@([0-9a-zA-Z]+[0-9a-zA-Z-]*\\.)+[a-zA-Z]{2,4}$");
			Matcher matcher = pattern.matcher(email);
			return matcher.find();
		}
	}
}
