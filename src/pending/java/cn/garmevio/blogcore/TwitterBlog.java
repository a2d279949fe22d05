/*
 * Links an account to Twitter through the three-step OAuth 1.0a flow, then calls Twitter's REST
 * 1.1 API to read the user profile, post a status, page through friends and follow users. It can
 * also hand images or video to the installed Twitter app through a send intent. The auth flow runs
 * in order. requestAuthorizeUrl fetches a request token on a worker thread and posts the authorize
 * URL to a Handler. The browser callback URL is parsed by parseCallbackParams and its verifier is
 * stored by loadAuthCode. onActivityResult then exchanges it for an access token off the main
 * thread and reports to BindTwitterCallback. Shared state (oauthToken, accessToken, tokenSecret,
 * userId, screenName, nextCursor, errorCode) ties the steps together, and failures surface as null
 * or false plus errorCode rather than exceptions.
 */
package cn.garmevio.blogcore;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.garmevio.tianutils.NetCore2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Network methods other than requestAuthorizeUrl and onActivityResult call netCore synchronously,
 * so they block the calling thread.
 */
public class TwitterBlog extends BaseBlog {
	public static final String TWITTER_PACKAGE = "com.twitter.android";

	/**
	 * The consumer credentials and callback URL are read from BlogConfig once, when the instance
	 * is built.
	 */
	private String consumerKey = BlogConfig.twitterKey;
	private String consumerSecret = BlogConfig.twitterSecret;
	private String callbackUrl = BlogConfig.twitterCallbackUrl;
	/**
	 * userId, screenName, accessToken and tokenSecret are filled from the access-token response;
	 * userId is placed directly into API URLs.
	 */
	protected String userId;
	protected String verifier;
	protected String screenName;

	public static final int AUTH_URL_MESSAGE = 1;

	/**
	 * The request token from step one; requestAccessToken signs with it, and loadAuthCode clears
	 * it on failure so the next requestRequestToken fetches a fresh one.
	 */
	protected OAuthToken oauthToken = null;
	protected String tokenSecret = null;
	/**
	 * The friends-list cursor; -1 asks for the first page, and getIdols overwrites it with
	 * next_cursor so each call moves one page forward.
	 */
	protected int nextCursor = -1;

	private BindTwitterCallback callback;
	private ProgressDialog progressDialog;

	public TwitterBlog(Context context) {
		super(context);
		// 64 is the same value onActivityResult expects in the _BLOG_TYPE_ extra.
		blogType = 64;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void setVerifier(String verifier) {
		this.verifier = verifier;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String getAuthUrl() {
		// Returns null; the authorize URL is built asynchronously by requestAuthorizeUrl instead.
		return null;
	}

	/**
	 * 异步得到授权页面的url，通过handler返回
	 */
	public void requestAuthorizeUrl(final Handler handler) {
		// The request-token call blocks, so it runs on a new thread; the message is delivered on
		// the Handler's own thread with obj holding the URL, or null when no request token was
		// obtained.
		new Thread(new Runnable() {

			@Override
			public void run() {
				requestRequestToken();
				Message msg = handler.obtainMessage();
				if (oauthToken != null) {
					String urlAddr = "https://api.twitter.com/oauth/authorize?oauth_token=" + oauthToken.key;
					msg.obj = urlAddr;
				} else {
					msg.obj = null;
				}
				msg.what = AUTH_URL_MESSAGE;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * OAuth request_token (三步中的第一步）
	 */
	public void requestRequestToken() {
		// Does nothing while a request token is held, so repeated calls reuse the same token.
		if (oauthToken == null) {
			// 构建请求参数
			ArrayList<BlogNameValuePair> extra = new ArrayList<BlogNameValuePair>();
			// oauth_callback is part of the signed parameters; Twitter redirects to it, and
			// parseCallbackParams later matches URLs by this prefix.
			extra.add(new BlogNameValuePair("oauth_callback", callbackUrl));
			ArrayList<BlogNameValuePair> param = signRequest("POST", "https://api.twitter.com/oauth/request_token", consumerKey, consumerSecret, null, extra);
			HashMap<String, String> params = new HashMap<String, String>();
			for (int i = 0; i < param.size(); i++) {
				String key = param.get(i).getName();
				String value = param.get(i).getValue();
				String encodeValue = percentEncode(value);
				params.put(key, encodeValue);
			}
			// 发出请求
			byte[] result = netCore.httpPost("https://api.twitter.com/oauth/request_token", params, null).data;
			// 解析数据
			String temp = Tools.bytesToString(result);
			// oauthToken is created only for a non-empty body, so a failed request leaves it null
			// and requestAuthorizeUrl then reports null.
			if (temp != null && !temp.equals("")) {
				// The body is a query string, for example oauth_token=a&oauth_token_secret=b,
				// which parseQuery turns into a Bundle.
				Bundle objs = parseQuery(temp);
				oauthToken = new OAuthToken();
				oauthToken.key = objs.getString("oauth_token");
				oauthToken.secret = objs.getString("oauth_token_secret");
			}
		}
	}

	public void setTokenSecret(String token) {
		tokenSecret = token;
	}

	/**
	 * OAuth access_token(三步中的第三步）
	 */
	public void requestAccessToken() {
		// The exchange is skipped once both the access token and the secret are non-empty, so API
		// methods can call this before every request.
		if (accessToken == null || accessToken.equals("") || tokenSecret == null || tokenSecret.equals("")) {
			// 组织请求参数
			ArrayList<BlogNameValuePair> extra = new ArrayList<BlogNameValuePair>();
			extra.add(new BlogNameValuePair("oauth_verifier", verifier));
			// Signing uses the step-one request token together with the verifier stored by
			// loadAuthCode.
			ArrayList<BlogNameValuePair> param = signRequest("POST", "https://api.twitter.com/oauth/access_token", consumerKey, consumerSecret, oauthToken, extra);
			HashMap<String, String> params = new HashMap<String, String>();
			for (int i = 0; i < param.size(); i++) {
				String key = param.get(i).name;
				String value = param.get(i).value;
				String encodeValue = percentEncode(value);
				params.put(key, encodeValue);
			}
			// 发出请求
			byte[] result = netCore.httpPost("https://api.twitter.com/oauth/access_token", params, null).data;
			// 解析数据
			String temp = Tools.bytesToString(result);
			if (temp != null) {
				Bundle objs = parseQuery(temp);
				setUserId(objs.getString("user_id"));
				setScreenName(objs.getString("screen_name"));
				setAccessToken(objs.getString("oauth_token"));
				setTokenSecret(objs.getString("oauth_token_secret"));
				// The response holds no expiry, so the token is marked as never expiring.
				setExpireTime(Long.MAX_VALUE);
			}
		}
	}

	/**
	 * 获得callback参数
	 */
	public Bundle parseCallbackParams(String url) {
		Bundle params = null;
		// The URL must start with callbackUrl and is split on a literal '?'; for callbackUrl +
		// "?oauth_token=t&oauth_verifier=v" the Bundle holds both keys, while other URLs or a
		// missing query give null.
		if (url != null && url.startsWith(callbackUrl)) {
			String[] query = url.split(("[?]"));
			if (query.length >= 2) {
				params = parseQuery(query[1]);
			}
		}
		return params;
	}

	@Override
	public boolean loadAuthCode(Bundle objs) {
		if (objs != null) {
			String verifier = objs.getString("oauth_verifier");
			// The verifier is stored even when the method then returns false.
			setVerifier(verifier);
			// Success needs a request token from step one; without one the flow must restart from
			// requestRequestToken.
			if (oauthToken != null && !oauthToken.equals("")) {
				return true;
			} else {
				oauthToken = null;
				return false;
			}
		}
		return false;
	}

	@Override
	public UserInfo getUserInfo() {

		// The access-token exchange is also what supplies userId.
		if (userId == null || userId.equals("")) {
			requestAccessToken();
		}

		String getUserInfoUrl = "https://api.twitter.com/1.1/users/show.json?user_id=" + userId;
		ArrayList<BlogNameValuePair> param = signRequest("GET", getUserInfoUrl, consumerKey, consumerSecret, new OAuthToken(accessToken, tokenSecret), null);
		int len = param.size();
		String temp = "";
		HashMap<String, String> h = new HashMap<String, String>();
		for (int i = 0; i < len; i++) {
			// Each signed pair becomes name="value" followed by a comma; for pairs a=1 and b=2
			// this yields OAuth a="1",b="2" once the trailing comma is dropped below.
			temp += param.get(i).name + "=\"" + percentEncode(param.get(i).value) + "\",";
		}
		temp = "OAuth " + temp.substring(0, temp.length() - 1);
		h.put("Authorization", temp);
		byte[] result = netCore.httpGet(getUserInfoUrl, h).data;
		String str = Tools.bytesToString(result);

		if (str != null) {
			try {
				JSONObject json = (JSONObject) new JSONTokener(str).nextValue();
				// Any errors entry gives the generic code 16386 here, without going through
				// toErrorCode.
				if (json.has("errors")) {
					json.getJSONArray("errors").getJSONObject(0);
					errorCode = 16386;
				} else {
					UserInfo info = new UserInfo();
					info.id = json.getString("id");
					info.name = json.getString("name");
					info.screenName = json.getString("screen_name");
					info.headUrl = json.getString("profile_image_url");
					info.blogType = blogType;
					return info;
				}
			} catch (Throwable e) {
				e.printStackTrace();
				errorCode = 16386;
			}
		}

		return null;
	}

	@Override
	public String share(String content, String imagePath, Float longitude, Float latitudes) {
		String status;
		if (content != null) {
			status = content;
		} else {
			// A null content is replaced by the literal "test".
			status = "test";
		}
		requestAccessToken();

		String sendUrl;
		// If the image file is missing, the text-only endpoint is used and imagePath is cleared,
		// so no multipart file part is added.
		if (imagePath != null && new File(imagePath).exists()) {
			sendUrl = "https://api.twitter.com/1.1/statuses/update_with_media.json";
		} else {
			sendUrl = "https://api.twitter.com/1.1/statuses/update.json";
			imagePath = null;
		}

		// extra is null, so the signature covers only the OAuth parameters, and the status field
		// travels in the form body built below.
		ArrayList<BlogNameValuePair> param = signRequest("POST", sendUrl, consumerKey, consumerSecret, new OAuthToken(accessToken, tokenSecret), null);
		int len = param.size();
		String temp = "";
		HashMap<String, String> h = new HashMap<String, String>();
		for (int i = 0; i < len; i++) {
			temp += param.get(i).name + "=\"" + percentEncode(param.get(i).value) + "\",";
		}
		temp = "OAuth " + temp.substring(0, temp.length() - 1);
		h.put("Authorization", temp);

		ArrayList<NetCore2.FormData> d = null;
		if (imagePath != null) {
			d = new ArrayList<NetCore2.FormData>();

			NetCore2.FormData fd = new NetCore2.FormData();
			fd.name = "media";
			fd.fileName = NetCore2.getFileName(imagePath);
			// The part is always labelled image/jpeg, whatever the file's extension.
			fd.mimeType = "image/jpeg";
			fd.filePath = imagePath;

			d.add(fd);
		}

		HashMap<String, String> form = new HashMap<String, String>();
		form.put("status", status);

		byte[] data = netCore.httpPostWithHeaders(sendUrl, h, form, d).data;
		String str = Tools.bytesToString(data);

		String re = null;
		if (str != null && !str.equals("")) {
			try {
				JSONObject json = (JSONObject) new JSONTokener(str).nextValue();
				if (json.has("errors")) {
					JSONObject error = json.getJSONArray("errors").getJSONObject(0);
					int code = error.getInt("code");
					errorCode = toErrorCode(code);
					// A Twitter error code of 200 maps to 12289 and is still treated as success,
					// with the raw body returned.
					if (errorCode == 12289) {
						re = str;
					}
				} else {
					re = str;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		// null for other errors, an empty body or a parse failure; errorCode is set only in the
		// errors branch.
		return re;
	}

	@Override
	public IdolInfos getIdols(int limit, int offset) {
		// Unlike getUserInfo, an empty but non-null userId does not trigger the exchange.
		if (userId == null) {
			requestAccessToken();
		}

		// limit and offset do not shape the request; the page comes from nextCursor alone.
		String url = "https://api.twitter.com/1.1/friends/list.json?cursor=" + nextCursor + "&user_id=" + userId;
		ArrayList<BlogNameValuePair> param = signRequest("GET", url, consumerKey, consumerSecret, new OAuthToken(accessToken, tokenSecret), null);
		int len = param.size();
		String temp = "";
		HashMap<String, String> h = new HashMap<String, String>();
		for (int i = 0; i < len; i++) {
			temp += param.get(i).name + "=\"" + percentEncode(param.get(i).value) + "\",";
		}
		temp = "OAuth " + temp.substring(0, temp.length() - 1);
		h.put("Authorization", temp);
		byte[] data = netCore.httpGet(url, h).data;
		String str = Tools.bytesToString(data);

		IdolInfos idols = null;
		if (str != null) {
			try {
				JSONObject json = (JSONObject) new JSONTokener(str).nextValue();
				if (json.has("errors")) {
					JSONObject error = json.getJSONArray("errors").getJSONObject(0);
					int code = error.getInt("code");
					errorCode = toErrorCode(code);
				} else {
					idols = new IdolInfos();
					idols.limit = limit;
					idols.users = new ArrayList<UserInfo>();

					// Stored so the next call fetches the following page.
					nextCursor = json.getInt("next_cursor");
					JSONArray userArray = json.getJSONArray("users");
					for (int i = 0, len1 = userArray.length(); i < len1; i++) {
						JSONObject jsonuser = userArray.getJSONObject(i);
						UserInfo idol = new UserInfo();

						idol.blogType = blogType;
						idol.iconUrl = jsonuser.getString("profile_image_url");
						idol.id = jsonuser.getString("id");
						idol.name = jsonuser.getString("name");
						idol.screenName = jsonuser.getString("screen_name");
						idols.users.add(idol);
					}
				}

				// idols is null when the response carried errors, with errorCode then set by
				// toErrorCode.
				return idols;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		// Reached only when the body is null or parsing threw.
		errorCode = 16386;
		return null;
	}

	public String followUser(String userId, String screenName) {
		requestAccessToken();
		// At least one of userId or screenName is required, along with an access token.
		if ((userId != null || screenName != null) && accessToken != null) {
			String url = "https://api.twitter.com/1.1/friendships/create.json";
			ArrayList<BlogNameValuePair> extra = new ArrayList<BlogNameValuePair>();
			HashMap<String, String> params = new HashMap<String, String>();
			if (userId != null) {
				params.put("user_id", userId);
				// Each identifier goes both into the form body and into the signed extra
				// parameters, so the signature covers the body fields.
				extra.add(new BlogNameValuePair("user_id", userId));
			}
			if (screenName != null) {
				params.put("screen_name", screenName);
				extra.add(new BlogNameValuePair("screen_name", screenName));
			}

			ArrayList<BlogNameValuePair> param = signRequest("POST", url, consumerKey, consumerSecret, new OAuthToken(accessToken, tokenSecret), extra);
			int len = param.size();
			String temp = "";
			HashMap<String, String> h = new HashMap<String, String>();
			for (int i = 0; i < len; i++) {
				temp += param.get(i).name + "=\"" + percentEncode(param.get(i).value) + "\",";
			}
			temp = "OAuth " + temp.substring(0, temp.length() - 1);
			h.put("Authorization", temp);
			byte[] data = netCore.httpPostWithHeaders(url, h, params, null).data;
			String str = Tools.bytesToString(data);

			String re = null;
			if (str != null && !str.equals("")) {
				try {
					JSONObject json = (JSONObject) new JSONTokener(str).nextValue();
					if (json.has("errors")) {
						JSONObject error = json.getJSONArray("errors").getJSONObject(0);
						int code = error.getInt("code");
						errorCode = toErrorCode(code);
					} else {
						re = str;
					}
					return re;
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}

		// Reached for missing identifiers, a missing token, an empty body or a parse failure.
		errorCode = 16386;
		return null;
	}

	/**
	 * Both callbacks run on the thread of the Handler created in onActivityResult.
	 */
	public interface BindTwitterCallback {

		public void onBindSucceeded(String accessToken, String tokenSecret, String userId, String screenName);

		public void onBindFailed();
	}

	public void setCallback(BindTwitterCallback callback) {
		this.callback = null;
		this.callback = callback;
	}

	/**
	 * 把Twitter返回的错误码转为本地错误码
	 */
	public int toErrorCode(int code) {
		switch (code) {
		case 200:
			return 12289;
		case 187:
			return 20489;
		case 34:
		case 64:
		case 131:
		case 135:
		case 68:
			return 16385;
		case 89:
			return 20488;
		case 130:
			return 20482;
		default:
			return 16386;
		}
	}

	public boolean shareImage(String filePath, String textContent) {
		// Both share methods require the Twitter app and return false with 20496 without it.
		if (!Tools.isAppInstalled(context, TWITTER_PACKAGE)) {
			errorCode = 20496;
			return false;
		}

		// Either an existing image file or non-empty text is enough; with neither, the method
		// fails with 20483.
		boolean bHasImage = filePath != null && filePath.length() > 0 && new File(filePath).exists();
		boolean bHasText = textContent != null && textContent.length() > 0;

		if (bHasImage || bHasText) {
			Intent sendIntent = new Intent();

			// The component is the Twitter activity found for "composer"; when none is found the
			// method fails rather than falling back to a chooser.
			String className = Tools.findActivityName(Tools.getActivities(context, TWITTER_PACKAGE), "composer");
			if (className != null) {
				sendIntent.setComponent(new ComponentName(TWITTER_PACKAGE, className));
			} else {
				errorCode = 16386;
				return false;
			}
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("image/*");
			if (bHasText) {
				sendIntent.putExtra(Intent.EXTRA_TEXT, textContent);
			}
			if (bHasImage) {
				sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
			}

			// A RuntimeException from startActivity, such as ActivityNotFoundException, is turned
			// into false with 16386.
			try {
				context.startActivity(sendIntent);
				return true;

			} catch (RuntimeException e) {
				e.printStackTrace();
				errorCode = 16386;
				return false;
			}

		} else {
			errorCode = 20483;
			return false;
		}
	}

	public boolean shareVideo(String filePath, String txtContent) {
		if (!Tools.isAppInstalled(context, TWITTER_PACKAGE)) {
			errorCode = 20496;
			return false;
		}

		// A video file must exist; the text is optional, and a missing file fails with 20502.
		boolean bHasVideo = filePath != null && filePath.length() > 0 && new File(filePath).exists();

		if (bHasVideo) {
			Intent sendIntent = new Intent();

			String className = Tools.findActivityName(Tools.getActivities(context, TWITTER_PACKAGE), "composer");
			if (className != null) {
				sendIntent.setComponent(new ComponentName(TWITTER_PACKAGE, className));
			} else {
				errorCode = 16386;
				return false;
			}
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("video/*");
			if (txtContent != null && txtContent.length() > 0) {
				sendIntent.putExtra(Intent.EXTRA_TEXT, txtContent);
			}
			sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));

			try {
				context.startActivity(sendIntent);
				return true;
			} catch (RuntimeException e) {
				e.printStackTrace();
				errorCode = 16386;
				return false;
			}

		} else {
			errorCode = 20502;
			return false;
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, int redirectRequestCode) {

		// Only results for redirectRequestCode with resultCode 12289 are handled, and the type
		// extra defaults to 0, so intents without it are ignored.
		if (requestCode == redirectRequestCode && resultCode == 12289) {
			int type = data.getIntExtra("_BLOG_TYPE_", 0);
			if (type == 64) {

				Bundle objs = data.getExtras();
				// 验证
				boolean succeed = loadAuthCode(objs);
				if (succeed) {
					// Any earlier dialog is dismissed before a new one is shown, so only one is
					// visible.
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}

					progressDialog = new ProgressDialog(context);
					progressDialog.setCancelable(false);
					progressDialog.setMessage("绑定中...");
					progressDialog.show();

					// The Handler binds to the calling thread's Looper, so dismissing the dialog
					// and invoking the callback happen on that thread.
					final Handler handler = new Handler();
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The blocking exchange runs on the worker thread.
							requestAccessToken();

							handler.post(new Runnable() {
								@Override
								public void run() {
									if (progressDialog != null) {
										progressDialog.dismiss();
										progressDialog = null;
									}

									// Success needs all four values non-empty and a callback; with
									// no callback, errorCode is set and nothing is reported.
									if (accessToken != null && accessToken.length() > 0 && tokenSecret != null && tokenSecret.length() > 0 && userId != null && userId.length() > 0 && screenName != null
											&& screenName.length() > 0 && callback != null) {
										callback.onBindSucceeded(accessToken, tokenSecret, userId, screenName);
									} else {
										errorCode = 16386;
										if (callback != null) {
											callback.onBindFailed();
										}
									}
								}
							});
						}
					}).start();
				} else {
					errorCode = 16386;
					if (callback != null) {
						callback.onBindFailed();
					}
				}
			}
		}
	}

	/**
	 * Only four codes show a toast; any other value shows nothing.
	 */
	public void showErrorToast(Context context, int error) {
		if (context != null) {

			switch (error) {
			case 20496:
				Toast.makeText(context, "还没有安装Twitter客户端，需要安装后才能分享。", Toast.LENGTH_LONG).show();
				break;
			case 16386:
				Toast.makeText(context, "发送到Twitter失败", Toast.LENGTH_LONG).show();
				break;
			case 20483:
				Toast.makeText(context, "内容不能为空。", Toast.LENGTH_LONG).show();
				break;
			case 20502:
				Toast.makeText(context, "视频不存在，请检查视频路径。", Toast.LENGTH_LONG).show();
				break;
			}
		}

	}

	/**
	 * Dismisses the dialog and drops the callback so neither keeps a reference to the activity.
	 */
	public void release6() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		callback = null;
		System.gc();
	}
}
