/*
 * Builds request URLs signed with OAuth 1.0 HMAC-SHA1, using a shared instance created lazily. The
 * signing overload gathers the oauth parameters and the caller's extra ones and sorts them. It
 * percent-encodes the values and forms the base string method&url&params, and signs it with the
 * key consumerSecret&tokenSecret through HMAC_SHA1 and Base64. It then appends the signature to
 * the URL. Each call overwrites the public oauth_* fields on the shared instance. The second
 * overload only appends encoded parameters without signing. Any exception in either leaves the
 * result "".
 */
package cn.garmevio.shareWeiboTimeLine;

import com.velrivex.utils.Base64;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 生成带 OAuth 1.0 (HMAC-SHA1) 签名的请求地址
 */
public class Weibo {

    public static final String VERSION = "1.0";

    public static final String SIGNATURE_METHOD = "HMAC-SHA1";

	private static Weibo instance = null;

	public String accessToken;
	public String accessSecret;

	public String oauth_consumer_key;
	public String oauth_token;
	public String oauth_signature_method;
	public String oauth_timestamp;
	public String oauth_nonce;
	public String oauth_version;
	public String oauth_signature;

    /**
     * The instance is created on the first call, and the same object is returned after that.
     */
    public static Weibo getInstance() {
        if (Weibo.instance == null) {
            Weibo.instance = new Weibo();
        }
        return Weibo.instance;
    }

	public String getWeiboFridensUrl(String httpMethod, String url, List<Parameter> otherParams, String mKey, String consumerSecret, String t, String ts) {
		String requestUrl = "";
		try {
			oauth_consumer_key = mKey;
			// The timestamp is in seconds since the epoch.
			long timestamp = System.currentTimeMillis() / 1000;
			oauth_timestamp = String.valueOf(timestamp);
			// The nonce is the timestamp plus a random int, which may be negative, written in
			// decimal.
			long nonce_temp = timestamp + new SecureRandom().nextInt();
			oauth_nonce = String.valueOf(nonce_temp);

			List<Parameter> params = new ArrayList<Parameter>();
			params.add(new Parameter("oauth_consumer_key", oauth_consumer_key));
			params.add(new Parameter("oauth_nonce", oauth_nonce));
			params.add(new Parameter("oauth_signature_method", SIGNATURE_METHOD));
			params.add(new Parameter("oauth_timestamp", oauth_timestamp));
			params.add(new Parameter("oauth_version", VERSION));
			// With a token, oauth_token is signed. Without one, a "source" parameter carrying the
			// consumer key takes its place.
			if (t != null) params.add(new Parameter("oauth_token", t));
			else {
				params.add(new Parameter("source", mKey));
			}
			for (int loc = 0; loc < otherParams.size(); loc++) {
				params.add(otherParams.get(loc));
			}

			// 生成sbs
			StringBuilder sbs = new StringBuilder();
			sbs.append(httpMethod).append("&");
			String encodedUrl = URLEncoder.encode(url, "UTF-8");
			sbs.append(encodedUrl).append("&");
			StringBuilder params_temp = new StringBuilder();
			// Sorting by name, then value, gives the parameter order the signature base string
			// needs.
			Collections.sort(params);
			for (Parameter kv : params) {
				String name = kv.getName();
				// Names are left as they are. Values are encoded, then "+" becomes %20, "*"
				// becomes %2A and %7E goes back to "~", so "a b*~" becomes "a%20b%2A~".
				String value = URLEncoder.encode(kv.getValue(), "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
				params_temp.append(name);
				params_temp.append("=");
				params_temp.append(value);
				params_temp.append("&");
			}
			// Removes the trailing '&'; the list is never empty, since five oauth entries are
			// always added.
			params_temp.deleteCharAt(params_temp.length() - 1);
			// The joined string is encoded again, so its '&' and '=' become %26 and %3D and an
			// earlier %20 becomes %2520.
			sbs.append(URLEncoder.encode(params_temp.toString(), "UTF-8").replace("%7E", "~"));
			// 生成hmac key
			StringBuilder key = new StringBuilder();

			// Without a token secret, the key ends in a bare '&'.
			key.append(URLEncoder.encode(consumerSecret, "UTF-8")).append("&");
			if (TextUtil.isEmpty(ts) == false) {
				key.append(URLEncoder.encode(ts, "UTF-8"));
			}
			oauth_signature = Base64.encode(HMAC_SHA1.HmacSHA1Encrypt(sbs.toString(), key.toString()));
			// The same sorted, encoded pairs form the query, followed by the encoded Base64
			// signature.
			requestUrl = url + "?" + params_temp + "&oauth_signature=" + URLEncoder.encode(oauth_signature, "UTF-8");
		} catch (Exception e) {
			;
		}
		return requestUrl;
	}
	/**
	 * Appends name=value pairs with URLEncoder-encoded values and names as they stand. For an
	 * empty list, deleteCharAt removes the '?', so the bare url comes back.
	 */
	public String getWeiboFridensUrl(String url, List<Parameter> otherParams) {
		String requestUrl = "";
		try {
			StringBuilder sbs = new StringBuilder();
			sbs.append(url);
			sbs.append("?");
			for (Parameter kv : otherParams) {
				String name = kv.getName();
				String value = URLEncoder.encode(kv.getValue(), "UTF-8");
				sbs.append(name);
				sbs.append("=");
				sbs.append(value);
				sbs.append("&");
			}
			sbs.deleteCharAt(sbs.length() - 1);
			requestUrl = sbs.toString();
		} catch (Exception e) {
			;
		}

		return requestUrl;
	}
}
