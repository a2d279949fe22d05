/*
 * Connects the app to Weibo, QQ and WeChat, both to bind an account and to share content. For
 * binding, it runs each SDK's authorization flow, fetches tokens and user fields over the network
 * on worker threads, and reports to the bind listeners. For sharing, it builds SDK request bundles
 * or messages and reports success or failure to one send listener. Results for the bind and send
 * listeners are posted to the main looper. Shared state includes the lazily created Tencent
 * instance, the pending SsoHandler, the stored tokens, the static WeChat code and the
 * pending-login flag. The host Activity must forward its onActivityResult here, because Weibo and
 * QQ authorization results only arrive through that call.
 */
package com.velrivex.common.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import cn.garmevio.communitylib.R;

import com.velrivex.common.friendbytag.WBShareActivity;
import com.velrivex.common.serverapi.HttpRquestUtils;
import com.velrivex.common.serverapi.Mbundle;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.utils.HttpExecutor;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.Constant;
import com.garnefen.circle.PLog;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.wxapi.SendWXAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Many methods cast appContext to Activity, so the login and share entry points need an instance
 * built with an Activity context. The install checks and the statistics calls work with any
 * Context.
 */
public class ShareCore
{

	/**
	 * Each share method, except shareImageToWeiXin, sets this field before it dispatches.
	 * reportPageStat reads it later, so it always holds the channel of the most recent share that
	 * set it. It is null if none has run yet.
	 */
	public CircleShenCeStat.BlogType blogType;
	/**
	 * These four codes are passed as the dest argument to every bind and send listener, so callers
	 * can tell which channel a result belongs to.
	 */
	public static final int  TARGET_QZONE = 1;
	public static final int  TARGET_WEIBO = 2;
	public static final int  TARGET_WEIXIN = 3;
	public static final int  TARGET_QQ_FRIEND = 4;

	public final static String SHARE_TEXT_WORK = "#我最好的作品就是我的生活#" + " 打破你原有的社交圈，开启另一个新世界。阅读全文：";
	public final static String SHARE_TEXT_CAMERA = "#美人相机#" + " 发现个性的世界很精彩。阅读全文：";

	public final static String SHARE_TEXT_PIN_VIDEO = "用#简拼#拼照片，还能拼视频哦！阅读全文：";
	public final static String SHARE_TEXT_COMPOSER = "用#合成器#拼照片！阅读全文：";

	/**
	 * Callers pass these ids to setShareSource, and reportPageStat maps each one to a page
	 * statistic string. Ids 3 and 5 map to the same string, and so do ids 6 and 10.
	 */
	public static final int PAGE_ID_0 = 0;                          // 遇见 - 遇见页面
	public static final int PAGE_ID_1 = 1;                          // 遇见 - 遇见 - 更多页面
	public static final int PAGE_ID_2 = 2;                          // 关心@ 关心页面
	public static final int PAGE_ID_3 = 3;                       // 我的@ Ta的作品or我的作品页面
	public static final int PAGE_ID_4 = 4;                       // 话题@ 话题主页页面
	public static final int PAGE_ID_5 = 5;                       // 我的@ Ta的作品or我的作品页面
	public static final int PAGE_ID_6 = 6;                       // 活动@ 活动详情页面
	public static final int PAGE_ID_7 = 7;                       // 秀@ 秀详情页面
	public static final int PAGE_ID_8 = 8;                       // 我的@ 我的@ 设置页面
	public static final int PAGE_ID_9 = 9;                       // 帖子@ 帖子详情页面
	public static final int PAGE_ID_10 = 10;                        // 活动@ 活动详情页面
	public static final int PAGE_ID_11 = 11;                        // 圈子信息管理@ 圈子信息@ 管理页面
	public static String[] TOPIC_TITLES = new String[]{"", "在一起", "我们的圈子", ""};
	public static String[] TOPIC_DESCRIPTIONS = new String[]{"", "在一起-让一切美好发生", "来加入我们", ""};
	public static String[] TOPIC_TAGLINES = new String[]{"", "#在一起:让一切美好发生#", "", ""};
	public static String[] TOPIC_URLS = new String[]{"", "", "", ""};

	/**
	 * The context is kept for the life of the object. In the singleton case, this means the
	 * context from the first getInstance call.
	 */
	private Context appContext;
	/**
	 * The instance is created lazily by the first getInstance call. Later calls return it
	 * unchanged, whatever context they pass.
	 */
	private static ShareCore instance;

	/**
	 * Every bind and send callback is posted through this handler. Listeners therefore run on the
	 * UI thread, even when the result came from a worker thread or an SDK callback.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnBindListener bindListener = null;
	private OnWeiXinBindListener weiXinBindListener = null;
	private OnQQBindListener qqBindListener = null;

	/**
	 * fetchWeiXinAccessToken fills these WeChat token fields, and completeWeiXinLogin then reads
	 * them to build the server login request.
	 */
	public String weiXinAccessToken;
	public String weiXinRefreshToken;

	public String weiXinUnionId;
	/**
	 * loginWithWeiXin sets this to true once the auth request has been sent. weiXinCallListener
	 * only exchanges mCode for a token while it is true, and it clears the flag afterwards so the
	 * same code is not used twice.
	 */
	public boolean weiXinLoginPending = false;

	public String weiXinOpenId;
	/**
	 * The listener in registerQQUserInfo fills the QQ id and token, and completeQQLogin reads
	 * them.
	 */
	String qqOpenId;
	String qqAccessToken;

	/**
	 * The value -1 means no page was set, and reportPageStat then records nothing.
	 */
	int shareSource = -1;
	/**
	 * This class only ever sets the flag to true, right after a send listener has run. It does not
	 * reset it.
	 */
	public static boolean shareCompleted = false;

	/**
	 * The source is stored for reportPageStat. Choosing the post detail page also records a click
	 * event immediately.
	 */
	public void setShareSource(int value)
	{
		shareSource = value;
		if (shareSource == PAGE_ID_9)
		{
			CircleShenCeStat.trackEventRes(R.string.帖子_帖子详情页面_点击分享帖子);
		}
	}

	// 分享成功或失败的回调
	private OnSendListener sendListener = null;

	/**
	 * The token comes either from a Weibo login or from Configure. postToWeibo sends it as the
	 * access_token parameter.
	 */
	private String sinaToken;

	/**
	 * The handler is set by loginWithWeibo and lives only until onActivityResult hands it the
	 * result and clears it.
	 */
	private SsoHandler ssoHandler;

	/**
	 * The Tencent instance is created lazily by whichever QQ method needs it first.
	 * registerQQUserInfo always replaces it.
	 */
	private Tencent tencent;
	/**
	 * startQQLogin, publishToQzone and registerQQUserInfo each replace this listener.
	 * onActivityResult sends QQ login results to whichever one is current.
	 */
	private IUiListener qqListener;
	private ProgressDialog qqLoginDialog;
	private ProgressDialog weiXinLoginDialog;
	/**
	 * This listener handles the results of webpage shares to QQ and of requests 10103 and 10104.
	 * It only logs them, and its completion runnable does nothing.
	 */
	BaseUiListener baseUiListener = new BaseUiListener();


	/**
	 * The check is not synchronized, so the singleton assumes it is called from one thread,
	 * normally the UI thread.
	 */
	public static ShareCore getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new ShareCore(context);
		}

		return instance;
	}

	/**
	 * The constructor is public, so callers can make a separate instance that shares none of the
	 * singleton's tokens, listeners or Tencent object.
	 */
	public ShareCore(Context context)
	{
		appContext = context;
	}

	public void setOnBindListener(OnBindListener l)
	{
		this.bindListener = l;
	}

	public void setWeiXinBindListener(OnWeiXinBindListener l)
	{
		this.weiXinBindListener = l;
	}

	public void setQQBindListener(OnQQBindListener l)
	{
		this.qqBindListener = l;
	}

	// 绑定qq
	public void loginWithQQ()
	{
		if (tencent.isSupportSSOLogin((Activity) appContext))
		{
			startQQLogin(appContext);
		}
		else
		{
			notifyBindResult(TARGET_QZONE);
		}
	}

	// 绑定微博
	public void loginWithWeibo()
	{
		// The Weibo SDK is installed again with the same app key on every login attempt before
		// authorization starts.
		AuthInfo mAuthInfo = new AuthInfo(appContext, "YOUR_WEIBO_APP_KEY", Constant.wapUrl, null);
		WbSdk.install(appContext,mAuthInfo);

		// The handler is stored in a field so that onActivityResult can pass it the result of the
		// authorization Activity.
		ssoHandler = new SsoHandler((Activity) appContext);
		try
		{
			ssoHandler.authorize(new WbAuthListener()
			{
				@Override
				public void onSuccess(final Oauth2AccessToken token)
				{
					// The token and expiry are saved to Configure before the user lookup. A later
					// shareToSinaWeibo can therefore post with the token even if that lookup
					// fails.
					if (token != null)
					{
						final String accessToken = token.getToken();
						final String expiresIn = String.valueOf(token.getExpiresTime());
						sinaToken = accessToken;
						Configure.setSinaToken(sinaToken);
						Configure.setSinaExpiresIn(expiresIn);

						// The user lookup makes two blocking HTTP requests, so it runs on a new
						// thread. Its result reaches the UI thread through notifyBindSuccess.
						new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								Mbundle user = new Mbundle();
								// If loadWeiboUser fails, the token is still saved, but the
								// listener receives a null token, just as for a failed login.
								if (loadWeiboUser(accessToken, user))
								{


									// 用户数据成功获取
									final String uid = user.getString("uid");
									final String name = user.getString("name");
									final String nick = user.getString("nick");

									notifyBindSuccess(TARGET_WEIBO, uid, accessToken, null, expiresIn, name, nick);
								}
								else
								{
									// 用户数据获取失败
									notifyBindResult(TARGET_WEIBO);
								}
							}
						}).start();
					}
					else
					{
						notifyBindResult(TARGET_WEIBO);
					}
				}

				@Override
				public void cancel()
				{
					// A user cancel is the only Weibo path that reaches onBindCancel. Failures go
					// through notifyBindResult instead.
					notifyBindError(TARGET_WEIBO);
				}

				@Override
				public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {

				}
			});
		}
		catch (Exception e)
		{
			// If authorize throws, the cancel is reported synchronously under the QZone target,
			// and a toast is shown.
			if (bindListener != null)
			{
				bindListener.onBindCancel(TARGET_QZONE);
			}

			Toast.makeText(appContext, "绑定微博失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The host Activity must call this from its own onActivityResult. It always returns false,
	 * whichever branch handled the result.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (ssoHandler != null)
		{
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			// The handler is cleared after a single use, so a later unrelated Activity result is
			// not passed to an authorization that has already finished.
			ssoHandler = null;
		}

		if (tencent != null)
		{
			// Request code 11101 is passed to the current qqListener, which is set by startQQLogin
			// or registerQQUserInfo.
			if (requestCode == 11101)
			{
				Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
				// The value -1 is Activity.RESULT_OK. Only completeQQLogin dismisses the progress
				// dialog shown here.
				if (resultCode == -1)
				{
					qqLoginDialog = ProgressDialog.show(appContext, "", "正在登录...");
				}
			}

			// Results for these two request codes go to baseUiListener, which only logs.
			if (requestCode == 10103 || requestCode == 10104)
			{
				Tencent.handleResultData(data, baseUiListener);
			}
		}

		return false;
	}

	/**
	 * The Tencent instance is created on the first use and reused after that. Each call installs a
	 * fresh listener, so only the latest login receives the result.
	 */
	private void startQQLogin(final Context context)
	{
		if (tencent == null)
		{
			tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
		}

		if (tencent != null)
		{
			qqListener = null;
			qqListener = new IUiListener()
			{
				@Override
				public void onCancel()
				{
					notifyBindResult(TARGET_QZONE);
				}

				@Override
				public void onComplete(final Object response)
				{
					new Thread()
					{
						public void run()
						{
							try
							{
								String accessToken;
								String expires;
								String openId;
								// The method prefers the session already held by tencent, but only
								// if the token and open id are non-empty and the expiry is
								// positive. Otherwise it reads the three values from the SDK
								// response JSON.
								if (tencent.getAccessToken() != null && tencent.getAccessToken().length() > 0
										&& tencent.getOpenId() != null && tencent.getOpenId().length() > 0
										&& tencent.getExpiresIn() > 0)
								{
									Log.d("cgfstag", "on band qzone getAccessToken not null");
									accessToken = tencent.getAccessToken();
									expires = tencent.getExpiresIn() + "";
									openId = tencent.getOpenId();
								}
								else
								{
									Log.d("cgfstag", "on band qzone getAccessToken not null");
									// A missing key makes getString throw a JSONException. The
									// catch below handles it, and the result is reported with all
									// fields null.
									JSONObject jsonObject = (JSONObject) response;
									accessToken = jsonObject.getString("access_token");
									expires = jsonObject.getString("expires_in");
									openId = jsonObject.getString("openid");
								}
								if (accessToken != null && expires != null && openId != null)
								{
									Log.d("cgfstag", "on band qzone access token not null");
									// The values are written back into tencent, so later
									// shareToQzone and shareToQQ calls on this instance reuse the
									// session.
									tencent.setOpenId(openId);
									tencent.setAccessToken(accessToken, expires);

									// Nothing is put into this bundle, so the nick that is passed
									// on comes from an empty Mbundle.
									Mbundle user = new Mbundle();

									notifyBindSuccess(TARGET_QZONE, openId, accessToken, null, expires, null, user.getString("nick"));
									// The early return skips the null-field report below. That
									// report is reached only when parsing failed or a value was
									// null.
									return;
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							notifyBindResult(TARGET_QZONE);
						}
					}.start();
				}

				@Override
				public void onError(UiError error)
				{
					notifyBindResult(TARGET_QZONE);
				}
			};

			// The scope string asks for user info, album and picture upload, and topic permissions
			// in one login.
			tencent.login((Activity) context, "get_user_info,list_album,add_album,upload_pic,add_topic", qqListener);
		}
	}

	public boolean isWeiboInstalled(Context context)
	{
		return WbSdk.isWbInstall(context);
	}

	/**
	 * getPackageInfo throws when the QQ package is absent. The empty catch turns that case into
	 * false. The method queries appContext, not its context parameter.
	 */
	public boolean isQQInstalled(Context context)
	{
		boolean installed = false;

		try
		{
			// The lookup is serialized with any other code that locks CommunityLayout.class.
			synchronized (CommunityLayout.class)
			{
				installed = (appContext.getPackageManager().getPackageInfo("com.tencent.mobileqq", PackageManager.GET_SERVICES) != null);
			}
		}
		catch (Exception e)
		{
		}

		return installed;
	}

	public boolean isWeiXinInstalled(Context context)
	{
		IWXAPI api = null;
		// Each call creates a fresh WeChat API object just to ask whether the app is installed.
		api = WXAPIFactory.createWXAPI(context, "YOUR_WEIXIN_APP_ID");

		return api.isWXAppInstalled();
	}

	/**
	 * Failures are reported through onBindSuccess with every field null, not through onBindCancel.
	 * Listeners detect them by the null token.
	 */
	private void notifyBindResult(final int dest)
	{
		notifyBindSuccess(dest, null, null, null, null, null, null);
	}

	private void notifyBindError(final int dest)
	{
		// Without a bind listener, the event is dropped and nothing is queued.
		if (bindListener != null)
		{
			mainHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					bindListener.onBindCancel(dest);
				}
			});
		}
	}

	private void notifyBindSuccess(final int dest, final String id, final String auth, final String key, final String timeout, final String name, final String nick)
	{
		if (bindListener != null)
		{
			mainHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					// The key argument is not passed on. Listeners always receive null in the
					// imuser position.
					bindListener.onBindSuccess(dest, id, auth, null, timeout, name, nick);
				}
			});
		}
	}

	// 请求新浪access token
	private boolean requestWeiboAccessToken(String code, Mbundle result)
	{
		Mbundle bundle = new Mbundle();
		bundle.put("client_id", "YOUR_WEIBO_APP_KEY");
		bundle.put("client_secret", "YOUR_WEIBO_APP_SECRET");
		bundle.put("grant_type", "authorization_code");
		bundle.put("code", code);
		bundle.put("redirect_uri", Constant.wapUrl);

		boolean result_b = false;

		try
		{
			HttpRquestUtils httpRquestUtils = new HttpRquestUtils();
			String response = httpRquestUtils.request("https://api.weibo.com/oauth2/access_token", "POST", bundle);

			if (!TextUtils.isEmpty(response))
			{
				JSONObject json = new JSONObject(response);

				String expires_in = json.getString("expires_in");
				String uid = json.getString("uid");
				String accessToken = json.getString("access_token");

				result.put("uid", uid);
				result.put("token", accessToken);
				result.put("expires_in", expires_in);
				result_b = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			result_b = false;
		}

		return result_b;
	}

	/**
	 * The method returns true only when the Weibo package is installed with versionCode 498 or
	 * higher. A null context or a missing package gives false.
	 */
	private boolean isWeiboVersionOk(Context context)
	{
		boolean ok = false;

		if (context != null)
		{
			try
			{
				if (context.getPackageManager().getPackageInfo("com.sina.weibo", 0).versionCode >= 498)
				{
					ok = true;
				}
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
		}

		return ok;
	}

	/**
	 * The user info request is made only when the uid has non-whitespace content. A null or blank
	 * uid returns false after one request. The uid is stored untrimmed.
	 */
	private boolean loadWeiboUser(String token, Mbundle result)
	{
		boolean ok = false;

		// 获取uid
		String uid = requestWeiboUid(token);
		if (uid != null)
		{
			String trimed = uid.trim();
			if (trimed.length() > 0)
			{
				result.put("uid", uid);

				// 获取user info
				ok = requestWeiboUserInfo(token, uid, result);
			}
		}

		return ok;
	}

	/**
	 * The name goes into result under name and the screen_name under nick. The method returns true
	 * for any non-empty JSON response, even when both fields are missing. It returns false on an
	 * empty response or a parse error.
	 */
	private boolean requestWeiboUserInfo(String token, String uid, Mbundle result)
	{
		Mbundle bundle = new Mbundle();
		bundle.put("access_token", token);
		bundle.put("uid", uid);
		boolean result_b = false;

		try
		{
			HttpRquestUtils httpRquestUtils = new HttpRquestUtils();
			String response = httpRquestUtils.request("https://api.weibo.com/2/users/show.json", "GET", bundle);

			if (!TextUtils.isEmpty(response))
			{
				JSONObject json = new JSONObject(response);

				if( json.has("name") ){
					String name = json.getString("name");

					result.put("name", name);
				}

				if( json.has("screen_name") ){
					String screen_name = json.getString("screen_name");

					result.put("nick", screen_name);
				}

				result_b = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			result_b = false;
		}

		return result_b;
	}

	/**
	 * http request to get weibo uid
	 *
	 * @param accessToken the token to use this api
	 * @return string of uid
	 */
	private String requestWeiboUid(String accessToken)
	{
		String uid = null;

		Mbundle bundle = new Mbundle();
		bundle.put("access_token", accessToken);
		try
		{
			HttpRquestUtils httpRquestUtils = new HttpRquestUtils();
			String response = httpRquestUtils.request("https://api.weibo.com/2/account/get_uid.json", "GET", bundle);

			if (response != null)
			{
				if (!TextUtils.isEmpty(response))
				{
					try
					{
						JSONObject json = new JSONObject(response);
						if (!json.isNull("uid"))
						{
							uid = json.getString("uid");
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return uid;
	}

	/**
	 * dest is one of the TARGET codes. errorMsg may be null on both success and failure.
	 */
	public interface OnSendListener
	{
		void onSendResult(int dest, boolean success, String errorMsg);
	}

	public void setOnSendListener(OnSendListener l)
	{
		this.sendListener = l;
	}

	/**
	 * This share only reports the result to sendListener. It does not touch the bind listeners.
	 */
	public void shareToQzone(String summary, String title, String imageUrl, String targetUrl)
	{
		blogType = CircleShenCeStat.BlogType.QQ空间;
		// 发送到QQ空间
		if (!isQQInstalled(appContext))
		{
			notifySendResult(TARGET_QZONE, false, "本机没有安装手机QQ客户端，无法分享到QQ");
		}
		else
		{
			final Bundle params = new Bundle();
			// Request type 1 sends a link share with a title, a summary, a target URL and a list
			// holding the single image URL.
			params.putInt("req_type", 1);
			params.putString("title", title);
			params.putString("summary", summary);
			params.putString("targetUrl", targetUrl);

			ArrayList<String> listUrl = new ArrayList<String>();
			listUrl.add(imageUrl);
			params.putStringArrayList("imageUrl", listUrl);

			if (tencent == null)
			{
				tencent = Tencent.createInstance("YOUR_QQ_APP_ID", appContext);
			}

			tencent.shareToQzone((Activity) appContext, params, new IUiListener()
			{

				@Override
				public void onError(UiError e)
				{
					String msg = "分享到QQ空间失败：" + e.errorMessage;

					if (e.errorDetail != null)
					{
						msg += "，错误详情:" + e.errorDetail;
					}
					notifySendResult(TARGET_QZONE, false, msg);
				}

				@Override
				public void onComplete(Object response)
				{
					JSONObject json = (JSONObject) response;
					// A missing or invalid ret keeps the value -1, so the share counts as failed.
					// Only ret 0 counts as success.
					int ret = -1;
					try
					{
						ret = json.getInt("ret");
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}

					if (ret == 0)
					{
						notifySendResult(TARGET_QZONE, true, null);
					}
					else
					{
						notifySendResult(TARGET_QZONE, false, null);
					}

				}

				@Override
				public void onCancel()
				{
					// A cancelled QZone share only logs, and sendListener is not called.
					PLog.out("onCancel");
				}
			});
		}
	}

	public void shareImageToQQ(String localImageUrl)
	{
		blogType = CircleShenCeStat.BlogType.QQ好友;
		if (!isQQInstalled(appContext))
		{
			notifySendResult(TARGET_QQ_FRIEND, false, "本机没有安装手机QQ客户端，无法分享到QQ");
		}
		else
		{
			final Bundle params = new Bundle();
			// Request type 5 shares a single image given as a local file path, with no title or
			// link.
			params.putInt("req_type", 5);
			params.putString("imageLocalUrl", localImageUrl);


			if (tencent == null)
			{
				tencent = Tencent.createInstance("YOUR_QQ_APP_ID", appContext);
			}


			tencent.shareToQQ((Activity) appContext, params, new IUiListener()
			{

				@Override
				public void onError(UiError e)
				{
					String msg = "分享到QQ失败：" + e.errorMessage;

					if (e.errorDetail != null)
					{
						msg += "，错误详情:" + e.errorDetail;
					}
					notifySendResult(TARGET_QQ_FRIEND, false, msg);
				}

				@Override
				public void onComplete(Object response)
				{
					JSONObject json = (JSONObject) response;
					int ret = -1;
					try
					{
						ret = json.getInt("ret");
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}

					if (ret == 0)
					{
						notifySendResult(TARGET_QQ_FRIEND, true, "分享成功");
					}
					else
					{
						notifySendResult(TARGET_QQ_FRIEND, false, "分享成功");
					}

				}

				@Override
				public void onCancel()
				{
				}
			});
		}
	}

	//分享QQ 网页
	public void shareWebpageToQQ(String summary, String title, String imageUrl, String targetUrl)
	{
		//定义分享来源
		blogType = CircleShenCeStat.BlogType.QQ好友;

		if (!isQQInstalled(appContext))
		{
			notifySendResult(TARGET_QQ_FRIEND, false, "本机没有安装手机QQ客户端，无法分享到QQ");
		}
		else
		{
			final Bundle params = new Bundle();
			params.putInt("req_type", 1);
			params.putString("title", title);
			params.putString("summary", summary);
			params.putString("targetUrl", targetUrl);
			// Unlike shareToQzone, the image URL is passed here as a single string, not as a list.
			params.putString("imageUrl", imageUrl);

			if (tencent == null)
			{
				tencent = Tencent.createInstance("YOUR_QQ_APP_ID", appContext);
			}

			tencent.shareToQQ((Activity) appContext, params, baseUiListener);
		}
	}

	public void shareToSinaWeibo(final String content, final String imagePath)
	{
		// The token stored in Configure is read on every call. An empty token starts a login
		// before anything is posted.
		sinaToken = Configure.getSinaToken();
		System.out.println("第一次绑定-mSinaToken-");

		if (sinaToken == null || sinaToken.length() == 0)
		{
			System.out.println("4444");

			// The current bind listener is saved, and a one-shot listener is installed that turns
			// the coming Weibo bind result into a share.
			final OnBindListener listener = bindListener;
			setOnBindListener(new OnBindListener()
			{

				@Override
				public void onBindSuccess(int dest, String user, String token, String imuser, String expires, String userName, String screenName)
				{
					// The original listener is restored first, so any later bind events go back to
					// it whatever the outcome here.
					bindListener = listener;

					sinaToken = token;
					// A bind that fails arrives here with a null token through notifyBindResult
					// and becomes a send failure.
					if (sinaToken == null || sinaToken.length() == 0)
					{
						System.out.println("---");
						notifySendResult(TARGET_WEIBO, false, "绑定新浪账号失败");
						return;
					}
					System.out.println("===");
					// postToWeibo makes a blocking HTTP request, so it runs off the callback
					// thread.
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							postToWeibo(content, imagePath, null, null);
						}
					}).start();
				}

				@Override
				public void onBindCancel(int dest)
				{
					bindListener = listener;
					notifySendResult(TARGET_WEIBO, false, "已取消分享");
				}
			});

			loginWithWeibo();
			return;
		}
		System.out.println("333333"
		);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				postToWeibo(content, imagePath, null, null);
			}
		}).start();
	}
	// 发送微博
	private boolean postToWeibo(String content, String localImage, String long_, String lat)
	{
		// 根据是否有完整的图片文件，使用不同的API

		if (localImage != null)
		{

			File imageFile = new File(localImage);
			// A path to a file that does not exist is dropped, so the post goes to the text-only
			// update endpoint instead of the upload endpoint.
			if (!imageFile.exists())
			{
				localImage = null;
			}
		}

		String url = null;
		if (localImage == null)
		{
			url = "https://api.weibo.com/2/statuses/update.json";
		}
		else
		{
			url = "https://upload.api.weibo.com/2/statuses/upload.json";
		}

		// 参数
		ArrayList<Pair<String, String>> paramsList = new ArrayList<Pair<String, String>>();
		ArrayList<Pair<String, String>> imagesList = null;

		try
		{
			// The values are URL-encoded one by one. If any step throws, the exception is
			// swallowed and the list keeps only the pairs added before it. The coordinates are
			// added without encoding.
			paramsList.add(new Pair<String, String>("source", URLEncoder.encode("YOUR_WEIBO_APP_KEY", "UTF-8")));
			paramsList.add(new Pair<String, String>("access_token", URLEncoder.encode(sinaToken, "UTF-8")));
			paramsList.add(new Pair<String, String>("status", URLEncoder.encode(content, "UTF-8")));

			if (long_ != null && lat != null)
			{
				paramsList.add(new Pair<String, String>("long", long_.toString()));
				paramsList.add(new Pair<String, String>("lat", lat.toString()));
			}
		}
		catch (Exception e)
		{
		}

		if (localImage != null)
		{
			// 本地图片
			imagesList = new ArrayList<Pair<String, String>>();
			imagesList.add(new Pair<String, String>("pic", localImage));
		}

		HttpExecutor httpRequest = new HttpExecutor();
		// Multipart encoding is used only when there is an image to upload.
		boolean multipart = (imagesList != null && imagesList.size() > 0);
		String response = httpRequest.requestWithPairsMultipart(url, "POST", paramsList, imagesList, multipart, null);

		System.out.println("sina:" + response);

		if (response != null && !response.equals(""))
		{
			try
			{
				JSONTokener jsonTokener = new JSONTokener(response);
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				// Error code 12289 is reported as a success with a null message, but the method
				// still returns false. Any other code sends the server's error text.
				if (!jsonObject.has("error_code"))
				{
					notifySendResult(TARGET_WEIBO, true, "分享到新浪成功");
					return true;
				}
				else
				{
					int status = jsonObject.getInt("error_code");
					if (status == 12289)
					{
						notifySendResult(TARGET_WEIBO, true, null);
					}
					else
					{
						notifySendResult(TARGET_WEIBO, false, jsonObject.getString("error"));
					}
				}
			}
			catch (Throwable e)
			{
				e.printStackTrace();
				notifySendResult(TARGET_WEIBO, false, "分享到新浪失败");
			}
		}
		else
		{
			notifySendResult(TARGET_WEIBO, false, "分享到新浪失败");
		}

		return false;
	}

	/**
	 * The checks run in a fixed order: a non-null bitmap that is not recycled, a size of at most
	 * 150 by 150 pixels, WeChat installed, a non-empty link, API support, and then the version
	 * rule for timeline shares. The first check that fails sends its own message and returns
	 * false.
	 */
	public boolean shareWebpageToWeiXin(Bitmap icon, String link, String content, String title, boolean sesstion)
	{
		if (sesstion)
		{
			blogType = CircleShenCeStat.BlogType.微信好友;
		}
		else{
			blogType = CircleShenCeStat.BlogType.朋友圈;
		}
		boolean result = false;
		IWXAPI wxapi = WXAPIFactory.createWXAPI(appContext, "YOUR_WEIXIN_APP_ID");
		if (icon != null && !icon.isRecycled())
		{
			if (icon.getWidth() <= 150 && icon.getHeight() <= 150)
			{
				if (wxapi.isWXAppInstalled())
				{
					if (link != null && link.length() > 0)
					{
						if (wxapi.isWXAppSupportAPI())
						{
							// Chat shares skip the API level check. Timeline shares need a
							// reported level of at least 553779201.
							if (sesstion || wxapi.getWXAppSupportAPI() >= 553779201)
							{
								WXWebpageObject obj = new WXWebpageObject();
								obj.webpageUrl = link;

								WXMediaMessage msg = new WXMediaMessage(obj);
								msg.mediaObject = obj;

								if (title == null)
								{
									msg.title = "";
								}
								else
								{
									msg.title = title;
								}

								if (content == null)
								{
									msg.description = "";
								}
								else
								{
									msg.description = content.length() > 80 ? content.substring(0, 81).toString() : content;
								}

								byte[] data = null;

								//设置缩略图
								ByteArrayOutputStream os = new ByteArrayOutputStream();
								// The thumbnail is encoded as JPEG at quality 85 and rejected
								// above 32 * 1024 = 32768 bytes. For example, a 150x150 icon that
								// encodes to 40000 bytes fails with the size message.
								icon.compress(Bitmap.CompressFormat.JPEG, 85, os);
								data = os.toByteArray();
								try
								{
									os.close();
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}

								if (data != null && data.length > (32 * 1024))
								{
									notifySendResult(TARGET_WEIXIN, false, "分享失败，缩略图超过限定大小");
									return false;
								}
								msg.thumbData = data;


								SendMessageToWX.Req req = new SendMessageToWX.Req();
								// The timestamp suffix gives each request its own transaction id.
								req.transaction = "webpage" + System.currentTimeMillis();
								req.message = msg;
								req.scene = sesstion ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
								wxapi.registerApp("YOUR_WEIXIN_APP_ID");
								// A true result only means WeChat accepted the request. The
								// listener added here removes itself on the next callback and does
								// not forward share results to sendListener.
								if (wxapi.sendReq(req))
								{

									SendWXAPI.addListener(weiXinCallListener);

									result = true;
								}
							}
							else
							{
								notifySendResult(TARGET_WEIXIN, false, "所安装的微信客户端版本过低，不能分享到微信朋友圈");

							}
						}
						else
						{
							notifySendResult(TARGET_WEIXIN, false, "所安装的微信客户端版本过低，无法分享到微信");

						}
					}
					else
					{
						notifySendResult(TARGET_WEIXIN, false, "分享的链接不能为空");

					}
				}
				else
				{
					notifySendResult(TARGET_WEIXIN, false, "本机没有安装微信客户端，无法分享到微信");
				}
			}
			else
			{
				notifySendResult(TARGET_WEIXIN, false, "分享的缩略图尺寸错误");
			}
		}
		else
		{
			notifySendResult(TARGET_WEIXIN, false, "分享的缩略图为空");
		}

		return result;
	}

	//从网络拿图片 来分享
	public boolean shareImageToWeiXin(Bitmap icon, String imagePath, boolean sesstion)
	{
		boolean result = false;
		IWXAPI wxapi = WXAPIFactory.createWXAPI(appContext, "YOUR_WEIXIN_APP_ID");
		if (icon != null && !icon.isRecycled())
		{
			if (icon.getWidth() <= 150 && icon.getHeight() <= 150)
			{
				if (wxapi.isWXAppInstalled())
				{
					if (imagePath != null && imagePath.length() > 0)
					{
						if (wxapi.isWXAppSupportAPI())
						{
							if (sesstion || wxapi.getWXAppSupportAPI() >= 553779201)
							{
								WXImageObject obj = new WXImageObject();
								obj.imageUrl = imagePath;

								WXMediaMessage msg = new WXMediaMessage(obj);
								msg.mediaObject = obj;


								byte[] data = null;

								//设置缩略图
								ByteArrayOutputStream os = new ByteArrayOutputStream();
								icon.compress(Bitmap.CompressFormat.JPEG, 100, os);
								data = os.toByteArray();
								try
								{
									os.close();
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}

								msg.thumbData = data;


								SendMessageToWX.Req req = new SendMessageToWX.Req();
								req.transaction = "img" + System.currentTimeMillis();
								req.message = msg;
								req.scene = sesstion ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
								wxapi.registerApp("YOUR_WEIXIN_APP_ID");
								if (wxapi.sendReq(req))
								{

									SendWXAPI.addListener(weiXinCallListener);

									result = true;
								}
							}
							else
							{
								notifySendResult(TARGET_WEIXIN, false, "所安装的微信客户端版本过低，不能分享到微信朋友圈");
							}
						}
						else
						{
							notifySendResult(TARGET_WEIXIN, false, "所安装的微信客户端版本过低，无法分享到微信");
						}
					}
					else
					{
						notifySendResult(TARGET_WEIXIN, false, "分享的图片不能为空");
					}
				}
				else
				{
					notifySendResult(TARGET_WEIXIN, false, "本机没有安装微信客户端，无法分享到微信");
				}
			}
			else
			{
				notifySendResult(TARGET_WEIXIN, false, "分享的缩略图尺寸错误");
			}
		}
		else
		{
			notifySendResult(TARGET_WEIXIN, false, "分享的缩略图为空");
		}

		return result;
	}

	/**
	 * The checks and the message order match shareImageToWeiXin. The difference is that the image
	 * is taken from a local file path through setImagePath.
	 */
	public boolean shareLocalImageToWeiXin(Bitmap icon, String imagePath, boolean sesstion)
	{
		if (sesstion)
		{
			blogType = CircleShenCeStat.BlogType.微信好友;
		}
		else{
			blogType = CircleShenCeStat.BlogType.朋友圈;
		}
		boolean result = false;
		IWXAPI wxapi = WXAPIFactory.createWXAPI(appContext, "YOUR_WEIXIN_APP_ID");
		if (icon != null && !icon.isRecycled())
		{
			if (icon.getWidth() <= 150 && icon.getHeight() <= 150)
			{
				if (wxapi.isWXAppInstalled())
				{
					if (imagePath != null && imagePath.length() > 0)
					{
						if (wxapi.isWXAppSupportAPI())
						{
							if (sesstion || wxapi.getWXAppSupportAPI() >= 553779201)
							{
								WXImageObject obj = new WXImageObject();
								obj.setImagePath(imagePath);

								WXMediaMessage msg = new WXMediaMessage(obj);
								msg.mediaObject = obj;


								byte[] data = null;

								//设置缩略图
								ByteArrayOutputStream os = new ByteArrayOutputStream();
								icon.compress(Bitmap.CompressFormat.JPEG, 100, os);
								data = os.toByteArray();
								try
								{
									os.close();
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}

								msg.thumbData = data;


								SendMessageToWX.Req req = new SendMessageToWX.Req();
								req.transaction = "img" + System.currentTimeMillis();
								req.message = msg;
								req.scene = sesstion ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
								wxapi.registerApp("YOUR_WEIXIN_APP_ID");
								if (wxapi.sendReq(req))
								{

									SendWXAPI.addListener(weiXinCallListener);

									result = true;
								}
							}
							else
							{
								notifySendResult(TARGET_WEIXIN, false, "所安装的微信客户端版本过低，不能分享到微信朋友圈");
							}
						}
						else
						{
							notifySendResult(TARGET_WEIXIN, false, "所安装的微信客户端版本过低，无法分享到微信");
						}
					}
					else
					{
						notifySendResult(TARGET_WEIXIN, false, "分享的图片不能为空");
					}
				}
				else
				{
					notifySendResult(TARGET_WEIXIN, false, "本机没有安装微信客户端，无法分享到微信");
				}
			}
			else
			{
				notifySendResult(TARGET_WEIXIN, false, "分享的缩略图尺寸错误");
			}
		}
		else
		{
			notifySendResult(TARGET_WEIXIN, false, "分享的缩略图为空");
		}

		return result;
	}



	/**
	 * The listener removes itself first, so each registration handles exactly one WeChat callback.
	 * It starts the token exchange only when resultCode is 0, mCode is non-empty and a login is
	 * pending.
	 */
	private SendWXAPI.WXCallListener weiXinCallListener = new SendWXAPI.WXCallListener()
	{
		@Override
		public void onResult(int resultCode)
		{
			SendWXAPI.removeListener(weiXinCallListener);
			if (resultCode == 0 && mCode != null && mCode.length() > 0 && weiXinLoginPending)
			{
				System.out.println("mCode->");
				weiXinLoginDialog = ProgressDialog.show(appContext, "", "正在登录...");
				weiXinLoginDialog.show();
				fetchWeiXinAccessToken(mCode);
				// The flag is cleared after the exchange has started, so a repeated callback
				// cannot reuse the same code.
				weiXinLoginPending = false;

			}
		}
	};
	// 微信授权回调返回的code
	public static String mCode;

	/**
	 * The method returns the result of sendReq. When registerApp fails, it returns false and
	 * notifies no listener. The pending flag and the callback listener are set later on the main
	 * thread, after this method has returned.
	 */
	public boolean loginWithWeiXin(IWXAPI api)
	{
		boolean result = false;
		if (api.isWXAppSupportAPI())
		{
			if (api.registerApp("YOUR_WEIXIN_APP_ID"))
			{
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "XAlien";
				result = api.sendReq(req);
				final boolean sent = result;
				mainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (sent)
						{
							weiXinLoginPending = true;

							SendWXAPI.addListener(weiXinCallListener);

							System.out.println("唤起");
						}
						else
						{
							weiXinLoginPending = false;
							System.out.println("无法唤起");
						}
					}
				});
			}
		}
		else
		{
			System.out.println("-4-");
			notifySendResult(TARGET_WEIXIN, false, "所安装的微信客户端版本过低");
		}

		return result;
	}

	/**
	 * The code is exchanged for tokens with a GET request to the WeChat token endpoint. If the
	 * response has errcode, the method does nothing. A missing field throws and is swallowed, so
	 * the four token fields can be partly filled. onFailure ignores network errors.
	 */
	public void fetchWeiXinAccessToken(String code)
	{
		String appid = "appid=" + urlEncode("YOUR_WEIXIN_APP_ID");
		String secret = "&secret=" + urlEncode("YOUR_WEIXIN_APP_SECRET");
		String params = "&code=" + urlEncode(code) + "&grant_type=authorization_code";
		String url = "https://api.weixin.qq.com/sns/oauth2/access_token?" + appid + secret + params;

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int code, Header[] header, byte[] bodyBytes)
			{
				String body = new String(bodyBytes);
				System.out.println("AsyncHttpClient->" + "onSuccess--");

				if (body != null && !body.equals(""))
				{
					try
					{
						JSONObject jsonObject = new JSONObject(body);
						if (!jsonObject.has("errcode"))
						{
							weiXinAccessToken = jsonObject.getString("access_token");
							weiXinOpenId = jsonObject.getString("openid");
							weiXinRefreshToken = jsonObject.getString("refresh_token");
							weiXinUnionId = jsonObject.getString("unionid");

							completeWeiXinLogin();
						}

					}
					catch (Throwable e)
					{
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{

			}

		});

	}

	/**
	 * The server login runs on a new thread. weiXinBindListener is called on that worker thread,
	 * not through mainHandler, after the login type is saved as 3.
	 */
	void completeWeiXinLogin()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				JSONObject obj = new JSONObject();
				try
				{
					obj.put("openid", weiXinOpenId);
					obj.put("unionid", weiXinUnionId);
					obj.put("access_token", weiXinAccessToken);
					obj.put("refresh_token", weiXinRefreshToken);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

				PageDataInfo.WXLoginInfo loginInfo = ServiceUtils.loginWeixin(obj);
				TongJi.trackEventById(R.integer.登录页_微信登录);
				Configure.setLoginType("3");
                        Configure.saveConfig(appContext);
				if (weiXinLoginDialog != null)
				{
					weiXinLoginDialog.dismiss();
				}

				if (weiXinBindListener != null)
				{
					weiXinBindListener.onWeiXinBindSuccess(loginInfo);
				}
			}
		}).start();
	}
	/**
	 * Any encoding failure returns an empty string instead of throwing.
	 */
	public static String urlEncode(String value) {
		String encoded = "";
		try {
			encoded = URLEncoder.encode(value, "UTF-8");
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return encoded;
	}

	/**
	 * Nothing is posted when no send listener is set, so shareCompleted also stays unchanged in
	 * that case.
	 */
	private void notifySendResult(final int dest, final boolean success, final String errorMsg)
	{
		if (sendListener != null)
		{
			mainHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					sendListener.onSendResult(dest, success, errorMsg);
					shareCompleted = true;
				}
			});
		}
	}

	// 绑定支持监听器
	public interface OnBindListener
	{
		public void onBindCancel(int dest);

		public void onBindSuccess(int dest, String user, String token, String imuser, String timeout, String name, String screenName);
	}

	public interface OnWeiXinBindListener
	{
		public void onWeiXinBindFailed(int dest);

		public void onWeiXinBindSuccess(PageDataInfo.WXLoginInfo info);
	}

	public interface OnQQBindListener
	{
		public void onQQBindFailed(int dest);

		public void onQQBindSuccess(PageDataInfo.WXLoginInfo info);
	}

	/**
	 * Every callback is posted to the main looper. onComplete posts an empty runnable, and the
	 * other two only log.
	 */
	private class BaseUiListener implements IUiListener
	{

		@Override
		public void onComplete(Object o)
		{
			mainHandler.post(new Runnable()
			{
				@Override
				public void run()
				{

				}
			});
		}

		@Override
		public void onError(UiError uiError)
		{
			mainHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					Log.i("shareResult", "onError");
				}
			});

		}

		@Override
		public void onCancel()
		{
			mainHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					Log.i("shareResult", "onCancel");
				}
			});
		}
	}

	/**
	 * The Tencent instance is always replaced here, and login asks for the all scope. The result
	 * arrives through the 11101 branch of onActivityResult. JSON parsing errors are swallowed, so
	 * completeQQLogin is never reached in that case.
	 */
	public void registerQQUserInfo()
	{
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", appContext);

		qqListener = new IUiListener()
		{
			@Override
			public void onComplete(Object o)
			{
				try
				{
					JSONObject json = new JSONObject(o.toString());
					qqOpenId = json.getString("openid");
					qqAccessToken = json.getString("access_token");
					completeQQLogin();
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onError(UiError uiError)
			{
				System.out.println("code:" + uiError.errorCode + ", msg:"
						+ uiError.errorMessage + ", detail:" + uiError.errorDetail);
			}

			@Override
			public void onCancel()
			{
				System.out.println("取消登录");
			}
		};

		tencent.login((Activity) appContext, "all", qqListener);
	}

	/**
	 * qqBindListener is called on this worker thread, not on the UI thread. The login dialog is
	 * dismissed after the listener returns, and the login type is saved as 2.
	 */
	public void completeQQLogin()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				JSONObject obj = new JSONObject();
				try
				{
					obj.put("openid", qqOpenId);
					obj.put("access_token", qqAccessToken);
					System.out.println("open_id:"+qqOpenId);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

				PageDataInfo.WXLoginInfo loginInfo = ServiceUtils.loginWithQq(obj);

				if (qqBindListener != null)
				{
					qqBindListener.onQQBindSuccess(loginInfo);
				}

				if (qqLoginDialog != null)
				{
					qqLoginDialog.dismiss();
				}
				TongJi.trackEventById(R.integer.登录页_qq登录);
				Configure.setLoginType("2");
                        Configure.saveConfig(appContext);
			}
		}).start();
	}

	// type 0：文字，1：本地图片
	public void publishToQzone(int type, String text)
	{
		blogType = CircleShenCeStat.BlogType.QQ空间;
		if (!isQQInstalled(appContext))
		{
			Toast.makeText(appContext, "必须安装手机QQ客户端才能分享", Toast.LENGTH_LONG).show();
		}
		else if (text != null && text.length() > 0)
		{
			Bundle params = new Bundle();
			switch (type)
			{
				case 0:
					// Both the text type and the image type use request type 3. They differ only
					// in whether the text goes into summary or into the imageUrl list.
					params.putInt("req_type", 3);
					params.putString("summary", text);


					break;
				case 1:
					File file = new File(text);
					if (!file.exists())
					{
						Toast.makeText(appContext, "发送内容不存在", Toast.LENGTH_LONG).show();
						return;
					}
					params.putInt("req_type", 3);
					ArrayList<String> list = new ArrayList<String>();
					list.add(text);
					params.putStringArrayList("imageUrl", list);

					break;
			}

			qqListener = null;
			qqListener = new IUiListener()
			{
				@Override
				public void onError(UiError e)
				{
					if (appContext != null)
					{
						String msg = "发送QQ空间失败：" + "errorMsg:" + e.errorMessage + "errorDetail:" + e.errorDetail;

						Toast.makeText(appContext, msg, Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onComplete(Object response)
				{
					JSONObject json = (JSONObject) response;
					int ret = -1;
					try
					{
						ret = json.getInt("ret");
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}

					// Only ret 0 shows a completion toast. A missing ret keeps the value -1 and
					// shows nothing.
					if (ret == 0 && appContext != null)
					{
						Toast.makeText(appContext, "发送QQ空间完成", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onCancel()
				{

				}
			};

			if (tencent == null)
			{
				tencent = Tencent.createInstance("YOUR_QQ_APP_ID", appContext);
			}

			tencent.publishToQzone((Activity) appContext, params, qqListener);
		}
		else
		{
			Toast.makeText(appContext, "发送内容不存在", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The result comes back to that Activity's onActivityResult with request code 2. The
	 * thumbnail, when given, is sent as JPEG bytes under the extra key thump.
	 */
	public void startWeiboShare(String content, String path, int mode, Bitmap thumb)
	{
		blogType = CircleShenCeStat.BlogType.微博;
		// This uses CommunityLayout.appContext rather than appContext, and it must be an Activity.
		Intent intent = new Intent(CommunityLayout.appContext, WBShareActivity.class);
		intent.putExtra("content", content);
		intent.putExtra("path", path);
		intent.putExtra("type", mode);
		if (thumb != null)
		{
			byte[] bytes = bitmapToJpegBytes(thumb);
			intent.putExtra("thump", bytes);
		}
		((Activity) CommunityLayout.appContext).startActivityForResult(intent, 2);
	}

	/**
	 * The bitmap is encoded as JPEG at full quality 100, and the compressed bytes are returned.
	 */
	private byte[] bitmapToJpegBytes(Bitmap image)
	{
		byte[] bytes = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, out);
		bytes = out.toByteArray();
		return bytes;
	}


	public void onWeiXinResponse(Object resp)
	{
		if (resp != null && resp instanceof BaseResp)
		{
			BaseResp response = (BaseResp) resp;
			switch (response.errCode)
			{
				default:
					break;

			}
		}
	}

	/**
	 * The statistic combines the current blogType with the page set through setShareSource. For
	 * example, setShareSource(PAGE_ID_9) followed by shareToQzone records the QZone channel with
	 * the post detail page string. The value -1 or an id with no case records nothing.
	 */
	public void reportPageStat()
	{
		if (shareSource != -1)
		{
			switch (shareSource)
			{
				case PAGE_ID_0:
					CircleShenCeStat.trackShare(appContext, blogType, R.string.页面_遇见_遇见页面);
					break;

				case PAGE_ID_1:
					CircleShenCeStat.trackShare(appContext, blogType, R.string.页面_遇见_遇见_更多页面);
					break;

				case PAGE_ID_2:
					CircleShenCeStat.trackShare(appContext, blogType, R.string.页面_关心_关心页面);
					break;

				case PAGE_ID_3:
					CircleShenCeStat.trackShare(appContext, blogType, R.string.页面_我的_Ta的作品or我的作品页面);
					break;

				case PAGE_ID_4:
					CircleShenCeStat.trackShare(appContext, blogType, R.string.页面_话题主页_话题主页页面);
					break;

				case PAGE_ID_5:
					CircleShenCeStat.trackShare(appContext, blogType, R.string.页面_我的_Ta的作品or我的作品页面);
					break;

				case PAGE_ID_6:
					CircleShenCeStat.trackShare(appContext, blogType, R.string.页面_活动详情页面_活动详情页面);
					break;

				case PAGE_ID_7:
					CircleShenCeStat.trackShare(appContext, blogType, R.string.页面_秀_秀详情页面);
					break;

				case PAGE_ID_8:
					CircleShenCeStat.trackShare(appContext, blogType, R.string.页面_我的_我的_设置页面);
					break;

				case PAGE_ID_9:
					CircleShenCeStat.trackShare(appContext, blogType, R.string.页面_帖子_帖子详情页面);
					break;

				case PAGE_ID_10:
					CircleShenCeStat.trackShare(appContext, blogType, R.string.页面_活动详情页面_活动详情页面);
					break;
				case PAGE_ID_11:
					CircleShenCeStat.trackShare(appContext, blogType, R.string.页面_圈子信息管理_圈子信息_管理页面);
					break;
			}
		}
	}
}
