/*
 * Helpers for a JSON-over-form HTTP API and for reacting to its result codes. sendRequest wraps
 * the caller's params in an envelope from buildRequestJson, URL-encodes it as the single form
 * field req, and posts it through postForm, returning the body as a string. handleResponseCode
 * either refreshes the stored tokens or forces a logout, and reports the outcome through a
 * callback. showLoginAgainDialog asks the user to log in again on the main thread. postForm is
 * synchronized on the class, so only one request goes through it at a time.
 */
package cn.garmevio.httpService;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.garmevio.api.jane.login.LoginBiz;
import cn.garmevio.api.jane.login.entity.LoginInfo;
import cn.garmevio.api.jane.v1.BaseResponseInfo;
import cn.garmevio.api.jane.v1.RequestCallback;
import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.widget.UIAlertViewDialog;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.NetCore2;
import cn.garmevio.userinfo.login.LoginRouter;

import com.blankj.utilcode.util.CloseUtils;
import com.blankj.utilcode.util.DeviceUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ServiceUtils
{
	public static final int TIMEOUT_MS = 15000;
	public static final String PARTNER_LOGIN_URL = "http://service.example/api/public/v1/partner_login_api.php";

	public static void handleResponseCode(int code, Handler handler, final ManageResponseCodeCallback callback)
	{
		// Without a caller handler, the token refresh is given one bound to the main looper.
		if (handler == null)
		{
			handler = new Handler(Looper.getMainLooper());
		}
		switch (code)
		{
			// Code 205 refreshes the access token from the stored uid and refresh token; the
			// callback gets true only when the reply has mCode 0 and all three token fields are
			// non-empty.
			case 205:
				LoginBiz.refreshAccessToken(Configure.getPocoUid(), Configure.getPocoRefreshToken(), handler, new RequestCallback()
				{
					@Override
					public void callback(Object response)
					{
						handleLoginInfo((LoginInfo) response);
					}

					public void handleLoginInfo(LoginInfo info)
					{
						if (info != null)
						{
							if (info.mCode == 0)
							{
								// All three values are stored together, so a partial reply never
								// leaves mixed old and new tokens.
								if (!TextUtils.isEmpty(info.mAccessToken) && !TextUtils.isEmpty(info.mExpireTime) && !TextUtils.isEmpty(info.mRefreshToken))
								{
									Configure.setPocoAccessToken(info.mAccessToken);
									Configure.setPocoExpireTime(info.mExpireTime);
									Configure.setPocoRefreshToken(info.mRefreshToken);
									if (callback != null)
									{
										callback.onResult(true);
									}
								}
								else if (callback != null)
								{
									callback.onResult(false);
								}
							}
							else if (info.mCode == BaseResponseInfo.REFRESH_TOKEN_INVALID)
							{
								LoginRouter.handleForcedLogout(MainActivity.getInstance());
								if (callback != null)
								{
									callback.onResult(false);
								}
							}
							else if (callback != null)
							{
								callback.onResult(false);
							}
						}
						else
						{
							if (callback != null)
							{
								callback.onResult(false);
							}
						}
					}
				});
				break;
			// Code 216 forces a logout and never calls the callback; for any other code neither
			// happens.
			case 216:
				LoginRouter.handleForcedLogout(MainActivity.getInstance());
				break;
			default:
				break;
		}
	}

	public static void showLoginAgainDialog()
	{
		// The activity is read when this method is called, not when the dialog is built on the
		// main thread.
		final Context context = MainActivity.instance;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				new UIAlertViewDialog(context)
						.setTitle(ChangeLanguageHelper.getString(R.string.dialog_login_again))
						.setConfirmButton(ChangeLanguageHelper.getString(R.string.dialog_ok), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
								// After OK, the activity either prepares its template state or
								// resumes, depending on whether peekPreviousPageId() is above -1.
								if (MainActivity.instance.peekPreviousPageId() > -1)
								{
									MainActivity.instance.prepareTemplateState();
								}
								else
								{
									MainActivity.instance.onResume();
								}
							}
						}).setCancelable(false)
						.create().show();
			}
		});
	}

	/**
	 * Returns null when postForm returns null or reads no body; otherwise the body is decoded with
	 * the platform default charset.
	 */
	public static String sendRequest(String url, String version, String app_name, JSONObject param)
	{
		Map<String, String> call_params = new HashMap<>();
		// The envelope is URL-encoded here because postForm writes values as given.
		call_params.put("req", URLEncoder.encode(buildRequestJson(url, version, app_name, param, false)));
		NetCore2.NetMsg ret = postForm(url, (HashMap<String, String>) call_params);
		String return_msg = null;
		if(ret != null && ret.data != null)
		{
			return_msg = new String(ret.data);
		}
		return return_msg;
	}

	public static String buildRequestJson(String url, String version, String app_name, JSONObject param, boolean is_enc)
	{
		String result = null;
		JSONObject map = new JSONObject();
		try
		{
			// A null param is signed and sent as an empty JSON object.
			if(param == null) param = new JSONObject();
			String str = "vendor_" + param.toString() + "_app";
			// The sign code is the MD5 of the wrapped params with both ends trimmed
			String old_sign_code = CommonUtils.digest("MD5", str);
			// If the digest is a 32-character string, this keeps the 19 characters from index 5 to
			// 23.
			String sign_code = old_sign_code.substring(5, old_sign_code.length() - 8);
			map.put("version", version);
			map.put("os_type", "android");
			// ctime is the current time in milliseconds.
			map.put("ctime", System.currentTimeMillis());
			map.put("app_name", app_name);
			map.put("is_enc", 0);
			map.put("sign_code", sign_code);
			map.put("device", DeviceUtils.getModel());
			map.put("param", param);
			result = map.toString();
		}
		catch(Throwable ex)
		{
			// Any failure while building the envelope is printed and gives a null result.
			ex.printStackTrace();
		}
		return result;
	}


	public synchronized static NetCore2.NetMsg postForm(String urlstr, HashMap<String, String> params)
	{
		NetCore2.NetMsg nm = new NetCore2.NetMsg();
		InputStream is = null;
		OutputStream os = null;
		HttpURLConnection conn = null;
		try
		{
			URL url = new URL(urlstr);
			conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// Both timeouts are 4 * 15000 = 60000 ms.
			conn.setConnectTimeout(TIMEOUT_MS * 4);
			conn.setReadTimeout(TIMEOUT_MS * 4);
			conn.setRequestProperty("Accept-Charset", "utf-8");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			os = conn.getOutputStream();
			if(params != null) {
				StringBuffer param = new StringBuffer(1024);
				int i = 0;
				// Entries are joined as key=value pairs with & between them, in HashMap order and
				// without encoding, so callers must encode values first.
				for(Map.Entry entry: params.entrySet())
				{
					if(i != 0) param.append("&");
					param.append((String)entry.getKey()).append("=").append((String)entry.getValue());
					++i;
				}
				os.write(param.toString().getBytes());
			}
			// Closing the output stream ends the request body before the status is read.
			if(os != null)
			{
				os.close();
				// Setting os to null stops the finally block from closing it again.
				os = null;
			}
			nm.statusCode = conn.getResponseCode();
			// For any status other than 200 no body is read, and only the status is returned.
			if(nm.statusCode == 200)
			{
				long content_length = conn.getContentLength();
				long cur_size = 0;
				ByteArrayOutputStream bos = new ByteArrayOutputStream(1024 * 40);
				is = conn.getInputStream();
				byte[] buf = new byte[1024 * 10];
				int count = 0;
				while ((count = is.read(buf, 0, buf.length)) > -1)
				{
					bos.write(buf, 0, count);
					cur_size += count;
				}
				bos.close();
				nm.data = bos.toByteArray();
				// Incomplete body is reported as a server error
				if(content_length >= 0 && cur_size != content_length)
				{
					nm.statusCode = 500;
				}
			}
		}
		catch(Throwable ex)
		{
			ex.printStackTrace();
			// Any exception makes the method return null instead of a NetMsg.
			nm = null;
		}
		finally
		{
			// Runs on every path, so the streams are closed and the connection is released even
			// after a failure.
			CloseUtils.closeIOQuietly(os, is);
			if(conn != null) conn.disconnect();
		}
		return nm;
	}

}
