/*
 * Connects the app to Facebook in two ways. The first is a browser OAuth flow whose redirect
 * fragment yields an access token, followed by blocking Graph API HTTP calls for the profile, the
 * friends list and photo upload. The second is SDK ShareDialogs for a photo, a link or a video,
 * which hand off to the installed Facebook client. onActivityResult routes results: an auth result
 * loads the token, fetches the profile on a worker thread and reports to the bind callback; every
 * other result goes to the shared CallbackManager, which delivers share outcomes to the callback
 * registered by the latest share call. Failures are kept in the inherited errorCode, with Graph
 * codes translated by mapErrorCode, and showErrorToast turns codes into messages.
 */
package cn.garmevio.blogcore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import cn.garmevio.tianutils.NetCore2;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FacebookBlog extends BaseBlog
{
	private static final String LOG_TAG = "FacebookBlog";

	public static final String FACEBOOK_PACKAGE = "com.facebook.katana";

	public static final int TYPE_PHOTO = 0;
	public static final int TYPE_LINK = 1;
	public static final int TYPE_VIDEO = 2;


	/**
	 * Filled only by the bind flow in onActivityResult, and checked there before bind success is
	 * reported.
	 */
	protected String userName;
	/**
	 * Message from the Graph error object of the last share() that failed; a later successful
	 * share does not clear it.
	 */
	private String errorMessage;

	/**
	 * Used by the next share() call only, which clears it after adding it as the tags field.
	 */
	private String pendingTags;

	private String appId;
	private String appSecret;
	private String redirectUri;

	/**
	 * Non-cancelable dialog shown while the bind flow fetches the profile; it is dismissed on the
	 * main flow's Handler or in release2.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Set by getUserInfo, by the bind flow, or by setUserId, and required to be non-empty for bind
	 * success.
	 */
	private String userId;
	/**
	 * One manager shared by every ShareDialog this object creates; onActivityResult forwards
	 * non-auth results to it, and release2 nulls it, after which forwarding stops.
	 */
	private CallbackManager callbackManager;

	/**
	 * Only the callback of the most recent share call is held; each new share call replaces it.
	 */
	private FacebookCallback<Sharer.Result> shareCallback;
	private ShareDialog shareDialog;
	private BindFacebookCallback bindCallback;

	/**
	 * Reads the app id, secret and redirect URL from BlogConfig statics, so they must be set
	 * before construction. blogType 32 is the value onActivityResult compares against the
	 * _BLOG_TYPE_ extra.
	 */
	public FacebookBlog(final Context context)
	{
		super(context);
		this.appId = BlogConfig.facebookAppId;
		this.appSecret = BlogConfig.facebookAppSecret;
		this.redirectUri = BlogConfig.facebookRedirectUrl;
		blogType = 32;


		FacebookSdk.sdkInitialize(context.getApplicationContext());

		callbackManager = CallbackManager.Factory.create();
	}


	public void setUserId(final String userId)
	{
		this.userId = userId;
	}

	public String getUserId()
	{
		return userId;
	}

	public void setBindCallback(final BindFacebookCallback callback)
	{
		bindCallback = null;
		bindCallback = callback;
	}

	public void setPendingTags(final String tags)
	{
		pendingTags = tags;
	}

	@Override
	public String getAuthUrl()
	{
		final StringBuilder sb = new StringBuilder();
		// Builds an implicit-grant request: response_type=token makes the token come back in the
		// redirect URL's fragment, which parseAuthorizeResult reads. appId is URL-decoded first,
		// while redirectUri is appended as stored.
		sb.append("https://www.facebook.com/dialog/oauth?client_id=").append(URLDecoder.decode(appId)).append("&redirect_uri=").append(redirectUri).append("&response_type=token&scope=publish_actions");
		Log.i(LOG_TAG, "authorize:" + sb.toString());
		return sb.toString();
	}

	/**
	 * Returns null unless url starts with redirectUri and contains '#'. Only the piece after the
	 * first '#' is parsed, e.g. "<redirect>#access_token=abc&expires_in=3600" passes
	 * "access_token=abc&expires_in=3600" to parseQuery.
	 */
	public Bundle parseAuthorizeResult(final String url)
	{
		Bundle ret = null;
		Log.i(LOG_TAG, "decode url:" + url);
		if(url != null && url.startsWith(redirectUri))
		{
			final String[] arr = url.split("#");
			if(arr.length >= 2)
			{
				ret = parseQuery(arr[1]);
			}
		}
		return ret;
	}

	@Override
	public boolean loadAuthCode(final Bundle values)
	{
		boolean result = false;
		if(values != null)
		{
			setAccessToken(values.getString("access_token"));
			setExpiresIn(values.getString("expires_in"));
		}

		if(accessToken != null && !accessToken.equals(""))
			result = true;
		else
			accessToken = null;
		return result;
	}


	@Override
	public UserInfo getUserInfo()
	{
		UserInfo ret = null;
		final StringBuilder sb = new StringBuilder();
		sb.append("https://graph.facebook.com/me").append("?access_token=").append(getAccessToken());
		final String userInfoStr = Tools.responseToString(netCore.httpGet(sb.toString()));
		if(userInfoStr == null || userInfoStr.equals(""))
		{
			errorCode = 16386;
		}
		else
		{
			try
			{
				final JSONObject json = (JSONObject)new JSONTokener(userInfoStr).nextValue();
				if(json.has("error"))
				{
					errorCode = mapErrorCode(json.getJSONObject("error").getInt("code"));
				}
				else
				{
					ret = new UserInfo();
					ret.blogType = blogType;
					ret.id = json.getString("id");
					// Side effect: the fetched id also becomes this object's userId.
					setUserId(json.getString("id"));
					ret.name = json.getString("name");
					ret.headUrl = json.getString("link");
				}
			}
			catch(Throwable t)
			{
				Log.e(LOG_TAG, "JsonException", t);
				ret = null;
				errorCode = 16386;
			}
		}
		return ret;
	}


	@Override
	public String share(final String message, final String path, final Float lat, final Float lng)
	{
		String ret = null;
		String mess = message;
		if(mess == null)
			mess = "facebook";

		final HashMap<String, String> params = new HashMap<String, String>();
		// The stored token is URL-decoded before it becomes a form field.
		params.put("access_token", URLDecoder.decode(getAccessToken()));
		params.put("message", mess);

		if(pendingTags != null && pendingTags.length() > 0)
		{
			params.put("tags", pendingTags);
			pendingTags = null;
		}

		final List<NetCore2.FormData> datas = new ArrayList<NetCore2.FormData>();
		if(path != null)
		{
			final NetCore2.FormData data = new NetCore2.FormData();
			data.filePath = path;
			data.name = "source";
			data.fileName = NetCore2.getFileName(path);
			datas.add(data);
		}

		final NetCore2.NetMsg netMsg = new NetCore2().httpPost("https://graph.facebook.com/me/photos", params, datas);
		if(netMsg != null)
		{
			final String resultStr = Tools.responseToString(netMsg);
			ret = resultStr;
			if(resultStr != null && !resultStr.equals(""))
			{
				try
				{
					final JSONObject json = (JSONObject)new JSONTokener(resultStr).nextValue();
					if(json.has("error"))
					{
						// The error code and message are both read from the same nested error
						// object; the code is translated through mapErrorCode.
						final int errorCode2 = json.getJSONObject("error").getInt("code");
						errorMessage = json.getJSONObject("error").getString("message");
						errorCode = mapErrorCode(errorCode2);
						ret = null;
					}
				}
				catch(final Throwable t)
				{
					t.printStackTrace();
				}
			}
		}
		else
		{
			errorCode = 16386;
		}

		return ret;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	@Override
	public IdolInfos getIdols(final int offset, final int limit)
	{
		IdolInfos idols = null;
		final StringBuilder sb = new StringBuilder();
		sb.append("https://graph.facebook.com/me/friends?fields=id,first_name,name,username,picture").append("&limit=").append(limit).append("&offset=").append(offset).append("&access_token=").append(getAccessToken());
		final String friendsInfo = Tools.responseToString(new NetCore2().httpGet(sb.toString()));
		Log.i(LOG_TAG, "friednsInfo:" + friendsInfo);
		if(friendsInfo != null && !friendsInfo.equals(""))
		{
			try
			{
				final JSONObject json = (JSONObject)new JSONTokener(friendsInfo).nextValue();
				if(json.has("error"))
				{
					errorCode = mapErrorCode(json.getJSONObject("error").getInt("code"));
				}
				else
				{
					idols = new IdolInfos();
					idols.users = new ArrayList<UserInfo>();
					final JSONArray jsonArray = json.getJSONArray("data");
					for(int i = 0; i < jsonArray.length(); i++)
					{
						final UserInfo user = new UserInfo();
						final JSONObject jsonObject = (JSONObject)jsonArray.get(i);
						user.id = jsonObject.getString("id");
						user.name = jsonObject.getString("name");
						user.screenName = jsonObject.getString("username");
						user.headUrl = jsonObject.getJSONObject("picture").getJSONObject("data").getString("url");
						user.blogType = blogType;
						idols.users.add(user);
						Log.i(LOG_TAG, "id:" + user.id + "name:" + user.name + "nickName:" + user.screenName + "headUrl" + user.headUrl);
					}
				}
			}
			catch(final Throwable t)
			{
				Log.e(LOG_TAG, "JsonObject", t);
				idols = null;
			}
		}

		return idols;
	}


	/**
	 * Translates a Graph error code into this library's codes. For example, 190 or 21314 give
	 * 20488, 506 gives 20489, 2500 gives 16385, and any other value, including 0, gives 16386.
	 */
	public int mapErrorCode(final int fbCode)
	{
		int code;
		switch(fbCode)
		{
			case 190:
			case 21314:
			case 21315:
			case 21317:
			case 21332:
				code = 20488;
				break;
			case 506:
				code = 20489;
				break;
			case 2500:
				code = 16385;
				break;
			default:
				code = 16386;
				break;
		}
		return code;
	}


	/**
	 * RESULT_CODE is the request code the auth screen was started with. When requestCode and
	 * resultCode both match, data must be non-null, because its extra is read before any null
	 * check.
	 */
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data, final int RESULT_CODE)
	{
		// 处理授权页返回的结果，其余交给 CallbackManager
		if(requestCode == RESULT_CODE && resultCode == 12289 && data.getIntExtra("_BLOG_TYPE_", 0) == 32)
		{
			if(loadAuthCode(data.getExtras()))
			{
				// A dialog left over from an earlier bind is dismissed before it is replaced, so
				// only one is ever showing.
				if(progressDialog != null)
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
				// context must be able to host a dialog, in practice an Activity.
				progressDialog = new ProgressDialog(this.context);
				progressDialog.setCancelable(false);
				progressDialog.setMessage("绑定中...");
				progressDialog.show();

				// The Handler binds to the calling thread's Looper, so the bind callback runs on
				// that thread rather than on the worker.
				final Handler handler = new Handler();
				final Thread thread = new Thread(new Runnable() {
					@Override
					public void run()
					{
						// Network call kept off the calling thread; a null result leaves userId
						// and userName as they were.
						final UserInfo info = FacebookBlog.this.getUserInfo();
						if(info != null)
						{
							FacebookBlog.this.userId = info.id;
							FacebookBlog.this.userName = info.name;
						}

						handler.post(new Runnable() {
							@Override
							public void run()
							{
								if(FacebookBlog.this.progressDialog != null)
								{
									FacebookBlog.this.progressDialog.dismiss();
									FacebookBlog.this.progressDialog = null;
								}


								// Success requires a token, userId and userName that are all
								// non-empty, plus a registered callback. Without a callback,
								// errorCode becomes 16386 and nobody is told.
								if(FacebookBlog.this.accessToken != null && FacebookBlog.this.accessToken.length() > 0 && FacebookBlog.this.userId != null && FacebookBlog.this.userId.length() > 0 && FacebookBlog.this.userName != null && FacebookBlog.this.userName.length() > 0 && FacebookBlog.this.bindCallback != null)
								{
									FacebookBlog.this.bindCallback.onBindSuccess(FacebookBlog.this.accessToken, FacebookBlog.this.userId, FacebookBlog.this.userName);
								}
								else
								{
									FacebookBlog.this.errorCode = 16386;
									if(FacebookBlog.this.bindCallback != null)
										FacebookBlog.this.bindCallback.onBindFailed();
								}
							}
						});
					}
				});
				thread.start();
			}
			else
			{
				// loadAuthCode found no usable token, so the bind fails at once without any
				// network call.
				errorCode = 16386;
				if(bindCallback != null)
					bindCallback.onBindFailed();
			}
		}
		else
		{
			// Share dialog results and other SDK requests end up here, and the manager dispatches
			// them to the registered shareCallback.
			if(null != callbackManager)
			{
				callbackManager.onActivityResult(requestCode, resultCode, data);
			}
		}
	}


	/**
	 * Returns true only when the share dialog was shown; the outcome arrives later through
	 * callback as 0 for success, 1 for cancel, or 2 with the exception text, once onActivityResult
	 * forwards to callbackManager. A null or recycled bitmap gives 20500. context must be an
	 * Activity or the cast throws.
	 */
	public boolean shareBitmap(final Bitmap bitmap, final FaceBookSendCompleteCallback callback)
	{
		boolean ret = false;
		if(bitmap != null && !bitmap.isRecycled())
		{
			shareCallback = null;
			shareCallback = new FacebookCallback<Sharer.Result>() {
				@Override
				public void onSuccess(final Sharer.Result result)
				{
					this.handleSuccess(result);
				}

				@Override
				public void onCancel()
				{
					if(callback != null)
					{
						callback.onResult(1, null);
					}
				}

				@Override
				public void onError(final FacebookException e)
				{
					if(callback != null)
					{
						callback.onResult(2, e.toString());
					}
				}

				public void handleSuccess(final Sharer.Result result)
				{
					if(callback != null)
					{
						callback.onResult(0, null);
					}
				}
			};

			shareDialog = new ShareDialog((Activity)context);
			shareDialog.registerCallback(callbackManager, shareCallback);

			final SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
			final ArrayList<SharePhoto> photoList = new ArrayList<SharePhoto>();
			photoList.add(photo);
			final SharePhotoContent content = new SharePhotoContent.Builder().setPhotos(photoList).build();
			// The install check comes first, so a missing client reports 20496 even when the SDK
			// could show the dialog.
			if(!Tools.isAppInstalled(context, FACEBOOK_PACKAGE))
			{
				errorCode = 20496;
			}
			else if(ShareDialog.canShow(SharePhotoContent.class))
			{
				shareDialog.show(content);
				ret = true;
			}
			else
			{
				// The dialog cannot show, so the unused callback is dropped and the failure
				// reported as 16386.
				shareCallback = null;

				errorCode = 16386;
			}
		}
		else
		{
			errorCode = 20500;
		}

		return ret;
	}


	/**
	 * Needs a non-empty title and url, otherwise errorCode 20483 and false; desc may be null. The
	 * outcome reporting, Activity requirement and install and canShow checks are the same as in
	 * shareBitmap.
	 */
	public boolean shareLink(final String title, final String desc, final String url, final FaceBookSendCompleteCallback callback)
	{
		boolean ret = false;
		if(url != null && url.length() > 0 && title != null && title.length() > 0)
		{
			shareCallback = null;
			shareCallback = new FacebookCallback<Sharer.Result>() {
				@Override
				public void onSuccess(final Sharer.Result result)
				{
					this.handleSuccess(result);
				}

				@Override
				public void onCancel()
				{
					if(callback != null)
					{
						callback.onResult(1, null);
					}
				}

				@Override
				public void onError(final FacebookException e)
				{
					if(callback != null)
					{
						callback.onResult(2, e.toString());
					}
				}

				public void handleSuccess(final Sharer.Result result)
				{
					if(callback != null)
					{
						callback.onResult(0, null);
					}
				}
			};

			shareDialog = new ShareDialog((Activity)context);
			shareDialog.registerCallback(callbackManager, shareCallback);

			final ShareLinkContent content = new ShareLinkContent.Builder().setContentTitle(title).setContentDescription(desc).setContentUrl(Uri.parse(url)).build();

			if(!Tools.isAppInstalled(context, FACEBOOK_PACKAGE))
			{
				errorCode = 20496;
			}
			else if(ShareDialog.canShow(ShareLinkContent.class))
			{
				shareDialog.show(content);
				ret = true;
			}
			else
			{
				shareCallback = null;
				errorCode = 16386;
			}
		}
		else
		{
			errorCode = 20483;
		}
		return ret;
	}

	/**
	 * Needs a path to an existing file, otherwise errorCode 20502 and false. The file is turned
	 * into a local URI by Tools.getFileUri; the checks and callback codes otherwise match
	 * shareBitmap.
	 */
	public boolean shareVideo(final String path, final FaceBookSendCompleteCallback callback)
	{
		boolean ret = false;
		if(path != null && path.length() > 0 && new File(path).exists())
		{
			shareCallback = null;
			shareCallback = new FacebookCallback<Sharer.Result>() {
				@Override
				public void onSuccess(final Sharer.Result result)
				{
					this.handleSuccess(result);
				}

				@Override
				public void onCancel()
				{
					if(callback != null)
					{
						callback.onResult(1, null);
					}
				}

				@Override
				public void onError(final FacebookException e)
				{
					if(callback != null)
					{
						callback.onResult(2, e.toString());
					}
				}

				public void handleSuccess(final Sharer.Result result)
				{
					if(callback != null)
					{
						callback.onResult(0, null);
					}
				}
			};

			shareDialog = new ShareDialog((Activity)context);
			shareDialog.registerCallback(callbackManager, shareCallback);

			final ShareVideo shareVideo = new ShareVideo.Builder().setLocalUrl(Tools.getFileUri(path)).build();


			final ShareVideoContent content = new ShareVideoContent.Builder().setVideo(shareVideo).build();
			if(!Tools.isAppInstalled(context, FACEBOOK_PACKAGE))
			{
				errorCode = 20496;
			}
			else if(ShareDialog.canShow(ShareVideoContent.class))
			{
				shareDialog.show(content);
				ret = true;
			}
			else
			{
				shareCallback = null;
				errorCode = 16386;
			}
		}
		else
		{
			errorCode = 20502;
		}
		return ret;
	}

	/**
	 * Shows a long toast for each code it knows; any other code, or a null context, shows nothing.
	 */
	public void showErrorToast(final Context context, final int errorCode)
	{
		if(context != null)
		{
			switch(errorCode)
			{
				case 16386:
					Toast.makeText(context, "唤起Facebook客户端失败，请确认Facebook处于启动状态后再重试发送。", Toast.LENGTH_LONG).show();
					break;
				case 20496:
					Toast.makeText(context, "还没有安装Facebook客户端，需要安装后才能分享。", Toast.LENGTH_LONG).show();
					break;
				case 20483:
					Toast.makeText(context, "内容不能为空。", Toast.LENGTH_LONG).show();
					break;
				case 20500:
					Toast.makeText(context, "图片不存在，请检查图片路径。", Toast.LENGTH_LONG).show();
					break;
				case 20502:
					Toast.makeText(context, "视频不存在，请检查视频路径。", Toast.LENGTH_LONG).show();
					break;
				case 20501:
					Toast.makeText(context, "URL地址出现问题。", Toast.LENGTH_LONG).show();
					break;
				case 20499:
					Toast.makeText(context, "缩略图出现问题。", Toast.LENGTH_LONG).show();
					break;
			}
		}
	}

	/**
	 * Dismisses the bind dialog and drops both callbacks and the CallbackManager, so results
	 * arriving afterwards are neither forwarded nor reported.
	 */
	public void release2()
	{
		if(progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		bindCallback = null;
		callbackManager = null;
		shareCallback = null;
		System.gc();
	}


	/**
	 * errorNo is 0 on success, 1 on cancel and 2 on error, and only an error carries a message.
	 */
	public static interface FaceBookSendCompleteCallback
	{
		void onResult(int errorNo, String errorMessage);
	}


	/**
	 * Both methods run on the thread whose Looper the bind flow's Handler was created on.
	 */
	public static interface BindFacebookCallback
	{
		public void onBindSuccess(String accessToken, String userId, String userName);

		public void onBindFailed();
	}
}
