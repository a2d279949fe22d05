/*
 * Shares an image and text to several targets: a POCO account, Sina Weibo, Qzone through the
 * Tencent SDK, the system share chooser, and the WEIXIN and FRIEND types, which are handed back to
 * the caller. A caller stores the target and text with setEfectType and registers a ShareListener.
 * It then calls shareMediaToWeibo, which binds the account first when isBeBind says it is missing
 * and then uploads the media. On UPLOAD_SUCCESS, shareToWeibo hands off to the sender for that
 * target. Background threads and network callbacks report back by posting message codes or
 * Runnables to the Handler built in InitData, which turns them into listener calls, toasts and
 * progress-dialog dismissal. Account tokens live in ShareConfigure, and the binding flag plus
 * shareType decide whether a finished bind only reports BindSuccess or goes on to send.
 */
package cn.garmevio.shareWeibo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.widget.Toast;

import cn.garmevio.R;
import cn.garmevio.blogcore.Tools;
import cn.garmevio.jane.common.download.HttpCallBack;
import cn.garmevio.jane.common.download.HttpConnect;
import cn.garmevio.jane.common.download.HttpParams;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.shareConfig.ShareConfigure;
import cn.garmevio.shareConfig.ShareData;
import cn.garmevio.jane.share.ShareManager;
import cn.garmevio.shareUI.BindPocoDialogBg;
import cn.garmevio.shareUI.BindPocoFrameBg;
import cn.garmevio.shareUI.LoginDialogBg;
import cn.garmevio.shareUI.LoginDialogBg$OnLoginOkListener;
import cn.garmevio.sina.Share2Sina;
import cn.garmevio.jane.common.util.UtilsIni;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance carries the state of one share: content, filePath, shareType and the listener are
 * read by callbacks long after the starting call has returned.
 */
public class Share {

	/**
	 * Account codes; POCO is compared with the login type reported by LoginDialogBg, and QQ with
	 * qqBindType.
	 */
	public static final int POCO = 1;
	public static final int SINA = 2;
	public static final int QQ = 3;
	public static final int QZONE = 10004;
	/**
	 * Share target codes held in shareType; they overlap the account codes (SHARE_POCO equals
	 * SINA, SHARE_WEIXIN equals QQ), so the two groups must not be passed in place of each other.
	 */
	public static final int SHARE_POCO = 2;
	public static final int SHARE_WEIXIN = 3;
	public static final int SHARE_SINA = 4;
	public static final int SHARE_FRIEND = 5;
	public static final int SHARE_QZONE = 6;
	public static final int SHARE_MARKET = 9;
	public static final int SHARE_INSTAGRAM = 8;

	public static final String QQ_PACKAGE_NAME = "com.tencent.mobileqq";

	public static final int TYPE_SAVE_PAGE_SHARE = 0;
	public static final int TYPE_ABOUT_PAGE_SHARE = 1;
	public static final int TYPE_UNLOCK_PAGE_SHARE = 2;
	public static final int TYPE_WEB_PAGE_SHARE = 3;
	public static final int TYPE_ACTIVITYS_PAGE_SHARE = 4;

	public static final int SINA_REQUEST_CODE = 2012;
	/**
	 * File name of the downloaded POCO avatar, stored under ShareConfigure.getBaseImgPath() by
	 * bindPocoByOtherAccount.
	 */
	public static final String BIND_POCO_ICON_NAME = "bindPocoIcon.img";
	String tag;
	ProgressDialog progressDialog;

	Handler handler;
	/**
	 * When non-null, the POCO_WEIBO_FAIL and UPLOAD_FAIL toasts begin with this text instead of
	 * the generic failure message.
	 */
	String pendingText;
	ShareSendBlog blogSender;
	Share2Sina sinaShare;
	String effectName = "";
	/**
	 * Token snapshots loaded by InitData; shareToSina reloads sinaToken, but shareToQzone tests
	 * qzoneOpenId, which only InitData sets.
	 */
	private String sinaToken;
	String qzoneAccessToken;
	String qzoneExpiresIn;
	String qzoneOpenId;
	String qzoneSaveTime;

	private String placeholder = "";
	String filePath = "";
	String content = "";
	String extraContent = "";

	public String mPocoWeiboAccount;
	/**
	 * True while an explicit bind is under way; the bind-success handlers then report BindSuccess
	 * instead of sending.
	 */
	boolean binding = false;
	/**
	 * Set by stopSend; while true, the handler skips the failure and repeat-content toasts but
	 * still calls the listener.
	 */
	boolean stopped = false;

	String mediaTitle = null;
	String mediaDesc = null;
	String mediaExtra = null;

	/**
	 * Negative means a new upload carrying files; zero or more means the server already holds the
	 * show and only show_id is sent.
	 */
	int showId = -1;

	boolean pendingFlag = false;

	private LoginDialogBg loginDialog;

	private String loginPassword = null;

	private int effect = 0;
	private int effectValue = 0;
	public static final String callBackUrl = "myapp://beautyCamera_Dt";
	/**
	 * Comma-separated permission scope passed to the Tencent login in bindQzone.
	 */
	public static final String PERMISS_SCOPE = "get_simple_userinfo,get_user_info,list_album,add_album,upload_pic,add_topic";

	Context context;
	int shareType;
	int effectType;
	int qqBindType = -1;
	boolean sinaBindPending = false;
	boolean sendFlag = false;
	boolean retryFlag = false;
	public boolean ActivityRun = false;

	/**
	 * Sent to the POCO blog as "lat,long" only when both are non-empty.
	 */
	private String gpsLat = "";
	private String gpsLong = "";

	/**
	 * Thread started by sendToQzone, kept so stopSendShare can interrupt it.
	 */
	private Thread uploadThread = null;
	/**
	 * Callbacks to the UI: bind result, upload start and end, share result, repeated content, the
	 * show id and URL from the first upload, and upLoadsuccess for the targets shareToWeibo hands
	 * back to the caller.
	 */
	public interface ShareListener
	{
		void onProgress(long max, long progress);
		void BindSuccess();
		void BindFail();
		void Sending();
		void ShareSuccess();
		void ShareFail();
		void StartUpload();
		void EndUpload();
		void ContentRepeat();
		void setShowId(int id);
		void setShowUrl(int id, String imageUrl);
		void upLoadsuccess(String name, int type, int shareType, String filePath, String content, String extraStr);
	}
	ShareListener shareListener = null;

	public interface SinaListener
	{
		public boolean bind();
		public boolean share();
	}
	SinaListener sinaListener = null;

	/**
	 * Passed to BindPocoDialogBg; which is the pressed button id, compared with
	 * BindPocoFrameBg.ID_DETERMINE.
	 */
	public interface DialogListener
	{
		void onClick(int which);
	}

	/**
	 * The context is cast to Activity here and in several methods, so it must be one. Because
	 * InitData creates a Handler with no Looper argument, construct on a thread that has a Looper,
	 * normally the UI thread. ShareData is initialised before InitData reads ShareConfigure.
	 */
	public Share(Context context)
	{
		this.context = context;
		ShareData.InitData((Activity) this.context);
		InitData();
	}

	/**
	 * Any exception, such as bad Base64 or null input, yields null; bytes that are valid Base64
	 * but not an image also give null, from decodeByteArray.
	 */
	public static Bitmap String2Bitamap(String stringBase64)
	{
		Bitmap result = null;
		try
		{
			byte[] bytes = null;

			bytes = Base64.decode(stringBase64, Base64.DEFAULT);
			result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}
		catch (Exception e)
		{
			PLog.out("Share","String2Bitamap-e"+e.toString());
			result = null;
		}
		return result;
	}
	/**
	 * Runs once POCO credentials are stored. Outside bind mode it goes straight on to
	 * shareToPocoWeibo, which now finds the login uid and sends the blog.
	 */
	final void onPocoBindSuccess()
	{
		dismissProgressDialog();

		if (shareListener != null)
			shareListener.BindSuccess();

		if (!binding)
		{
			shareToPocoWeibo();
		}
	}

	/**
	 * Must run on the UI thread; bindPocoByOtherAccount reaches it through handler.post.
	 */
	private void showBindPocoDialog(final BindPocoItem bindItem, Bitmap bmp)
	{
		BindPocoDialogBg dialog = new BindPocoDialogBg(
				context,
				R.style.dialogfullscreen,
				bindItem.tips,
				bmp,
				bindItem.nickName,
				new DialogListener()
				{
					@Override
					public void onClick(int which)
					{
						// Only the confirm button saves the account; any other button closes
						// without storing anything and without a bind callback.
						if (which != BindPocoFrameBg.ID_DETERMINE)
							return;
						ShareConfigure.setLoginUid(bindItem.pocoID);
						ShareConfigure.setLoginPsw(bindItem.pocoPassword);
						ShareConfigure.setPocoUserNick(bindItem.nickName);

						Toast.makeText(context, bindItem.nickName + " 登录成功", Toast.LENGTH_SHORT).show();
						onPocoBindSuccess();
					}
				},shareListener);
		dialog.show();
	}

	private void sendBlogToPoco(String imgUrl, String filePath)
	{
		// Keeps everything after the first '/': "/sdcard/a.jpg" becomes "sdcard/a.jpg", and a path
		// with no '/' is kept whole because indexOf returns -1.
		String filename = filePath.substring(filePath.indexOf('/') + 1);

		mPocoWeiboAccount = ShareConfigure.getLoginUid();
		loginPassword = ShareConfigure.getLoginPsw();

		// With no stored POCO uid, the else branch opens the login dialog instead of sending;
		// onPocoBindSuccess resumes the send after login.
		if (mPocoWeiboAccount != null && mPocoWeiboAccount.length() > 0)
		{
			// sending
			handler.obtainMessage(14).sendToTarget();
			// Values are mixed types (strings, the Context, ints), all read by
			// ShareSendBlog.sendPocoBlog.
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("content", content + extraContent);
			params.put("uid", mPocoWeiboAccount);
			params.put("pass", loginPassword);
			// Example: lat "22.5" and long "113.9" give "22.5,113.9"; otherwise the key is still
			// present with an empty value.
			if (this.gpsLat != null && this.gpsLat.length() > 0 && this.gpsLong != null && this.gpsLong.length() > 0)
			{
				StringBuffer buf = new StringBuffer();
				buf.append(gpsLat).append(",").append(gpsLong);
				params.put("gps", buf.toString());
			}
			else
			{
				params.put("gps", "");
			}

			params.put("file", filename);
			params.put("context", context);
			params.put("effect", this.effect);
			params.put("effectValue", this.effectValue);

			// On success, shareSucceed dismisses the dialog and reports ShareSuccess; on failure
			// it dismisses and reports ShareFail. errMsg and id are not used.
			blogSender.sendPocoBlog(params, new ShareSendBlog.SendBlogListener()
			{
				@Override
				public void onSendFinish(boolean success, String errMsg, String id)
				{
					if (success)
					{
						shareSucceed();
						return;
					}
					dismissProgressDialog();
					if (shareListener != null)
						shareListener.ShareFail();
				}
			});
		}
		else
		{
			bindPoco(false);
		}

	}

	/**
	 * Opens a chooser for ACTION_SEND with the file as EXTRA_STREAM and the text as EXTRA_TEXT;
	 * request code 11 routes the result to the host Activity's onActivityResult.
	 */
	private void startShareIntent(String type, String filePath, String content)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(type);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
		intent.putExtra(Intent.EXTRA_TEXT, content);
		((Activity) context).startActivityForResult(
				Intent.createChooser(intent, "Share to"), 11);
	}

	// qq --------------------------------------------------------------------------------------------
	final void onQzoneBindSuccess()
	{
		// An explicit Qzone bind only reports BindSuccess. A POCO share uses the new Qzone openid
		// and token to bind a POCO account through bindPocoByOtherAccount. A Qzone share outside
		// bind mode sends at once. Any other shareType only dismisses the dialog.
		dismissProgressDialog();
		PLog.out("Share","绑定QQ空间---------success()");
		if (this.binding && shareType == SHARE_QZONE)
		{
			if (shareListener != null)
				shareListener.BindSuccess();

		}

		else if (shareType == SHARE_POCO)
		{
			bindPocoByOtherAccount("qzone", ShareConfigure.getQzoneOpenId(), ShareConfigure.getQzoneAccessToken(), ShareConfigure.getQzoneAccessToken());
		}
		else if (!binding && shareType == SHARE_QZONE)
		{
			send2Qzone();
			if (shareListener != null)
				shareListener.BindSuccess();
		}
	}

	/**
	 * Common failure end for every bind path: dismisses the dialog and reports BindFail.
	 */
	final void onBindFail()
	{
		dismissProgressDialog();

		if (shareListener != null)
			shareListener.BindFail();
	}

	/**
	 * Null or empty names return false without a lookup. GET_UNINSTALLED_PACKAGES also matches
	 * packages removed with their data kept.
	 */
	public static boolean checkApkExist(Context context, String packageName)
	{
		if (packageName == null || "".equals(packageName))
			return false;
		try
		{
			context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	// sina - ----------------------------------------------------------------------------------------------------------------------------
	final void onSinaBindSuccess()
	{
		// Does nothing beyond dismissing the dialog unless both the Sina id and the Sina token are
		// stored and non-empty.
		dismissProgressDialog();

		PLog.out("bang", "-- bindSinaSuccess ");

		if (ShareConfigure.getSinaId() != null && ShareConfigure.getSinaId().length() > 0)
		{
			if (ShareConfigure.getSinaToken() != null && ShareConfigure.getSinaToken().length() > 0)
			{
				if (binding && shareType == SHARE_SINA)
				{
					PLog.out("bang", "-- bindSinaSuccess 1");
					if (shareListener != null)
						shareListener.BindSuccess();
				}
				else
				{
					PLog.out("bang", "-- bindSinaSuccess 2");
					// Same split as the Qzone success path: a POCO share binds a POCO account from
					// the Sina credentials, and a Sina share outside bind mode sends and then
					// reports BindSuccess.
					if (shareType == SHARE_POCO)
					{
						PLog.out("bang", "-- bindSinaSuccess 3");
						this.sinaBindPending = false;
						bindPocoByOtherAccount("sina", ShareConfigure.getSinaId(), ShareConfigure.getSinaToken(), ShareConfigure.getSinaToken());
					}
					else if (!binding && shareType == SHARE_SINA)
					{
						PLog.out("bang", "-- bindSinaSuccess 4");
						shareToSina();
						if (shareListener != null)
							shareListener.BindSuccess();
					}
				}
			}
		}
	}

	/**
	 * Must run on the UI thread; any dialog still showing is dismissed first, so only one spinner
	 * exists at a time.
	 */
	private void showBindProgress()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}

		progressDialog = ProgressDialog.show(context, "", "绑定中...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{

			}
		});

		thread.start();
	}

	// ------------------------------------------------------------- static
	// method -------------------------------------------------------------
	public static BindPocoItem getBindPocoItem(String strJson)
			throws JSONException
	{
		// An item is returned only when result is "0000"; any other result gives null, while bad
		// JSON or a missing field throws JSONException to the caller.
		BindPocoItem item = null;
		JSONObject json = new JSONObject(strJson);
		String ret = json.getString("result");
		if (ret.equals("0000"))
		{
			item = new BindPocoItem();
			item.pocoID = json.getString("poco-id");
			item.pocoPassword = json.getString("password");
			item.iconURL = json.getString("icon");
			item.nickName = json.getString("nickname");
			item.tips = json.getString("tips");
		}
		return item;

	}

	/**
	 * Parses the XML bind response with SAX. An item is returned only when the handler found a
	 * POCO id, and in that case iconURL and tips stay unset. Any exception gives null.
	 */
	public static BindPocoItem getBindPocoItem2(InputStream inputstream)
	{
		BindPocoItem result = null;
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Both features are tried in one block, so if the parser rejects the first, the second
			// is not attempted and parsing goes ahead with the defaults.
			try
			{
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (Exception e)
			{
				// parser does not support these features
			}
			SAXParser parser = factory.newSAXParser();
			XMLBindPocoHandler handler = new XMLBindPocoHandler();
			parser.parse(inputstream, handler);
			if (handler.getPocoID() != null)
			{
				result = new BindPocoItem();
				result.pocoID = handler.getPocoID();
				result.pocoPassword = handler.getPassword();
				result.nickName = handler.getNickname();
			}
		}
		catch (FileNotFoundException e1)
		{
			System.out.println("SD openFileOutput - FileNotFoundException!!!");
		}
		catch (IOException e2)
		{
			System.out.println("SD openFileOutput - IOException!!!");
		}
		catch (Exception e3)
		{
			e3.printStackTrace();
		}

		return result;
	}

	/**
	 * Blocking network call, so callers must stay off the UI thread. Returns null on a non-200
	 * reply, an I/O error or a result other than "0000".
	 */
	public static BindPocoItem getPocoBindInfo(HashMap<String, String> params)
	{
		BindPocoItem item = null;
		HttpURLConnection conn = null;

		try
		{
			String param = "";
			StringBuilder sb = new StringBuilder(param);
			// Builds "k1=v1&k2=v2" and removes the trailing '&'; {type=sina, id=42} gives
			// "type=sina&id=42" in HashMap order. Values are appended as given, so they must
			// already be form-safe.
			if (params != null && !params.isEmpty())
			{
				for (Map.Entry<String, String> entry : params.entrySet())
				{
					sb.append(entry.getKey()).append('=')
							.append(entry.getValue()).append('&');
				}
				sb.deleteCharAt(sb.length() - 1);
			}

			// Bytes use the platform default charset, and Content-Length is taken from these same
			// bytes so the header matches the body.
			byte[] data = sb.toString().getBytes();

			URL url = new URL(
					"http://api.example/sns/bind_account.php");
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(60 * 1000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length",
					String.valueOf(data.length));
			OutputStream os = conn.getOutputStream();
			os.write(data);
			os.flush();
			os.close();

			// Only status 200 is read; any other status leaves item null.
			if (conn.getResponseCode() == 200)
			{
				InputStream in = conn.getInputStream();
				InputStreamReader isr = new InputStreamReader(in, "UTF-8");
				BufferedReader reader = new BufferedReader(isr);
				String line = null;
				StringBuilder sbresponse = new StringBuilder();
				while ((line = reader.readLine()) != null)
				{
					sbresponse.append(line);
				}
				reader.close();
				System.out.println(sbresponse.toString());
				item = getBindPocoItem(sbresponse.toString());
			}
			conn.disconnect();
		}
		catch (Exception e)
		{
			if (conn != null)
			{
				conn.disconnect();
				conn = null;
			}
			e.printStackTrace();
		}

		return item;
	}

	/**
	 * Same form body and POST as getPocoBindInfo, but sent to the account-creating endpoint, with
	 * an XML reply parsed by getBindPocoItem2; bindPocoByOtherAccount calls it from its worker
	 * thread.
	 */
	public static BindPocoItem getPocoBindInfo2(
			HashMap<String, String> params)
	{
		BindPocoItem item = null;
		HttpURLConnection conn = null;

		try
		{
			String param = "";
			StringBuilder sb = new StringBuilder(param);
			if (params != null && !params.isEmpty())
			{
				for (Map.Entry<String, String> entry : params.entrySet())
				{
					sb.append(entry.getKey()).append('=')
							.append(entry.getValue()).append('&');
				}
				sb.deleteCharAt(sb.length() - 1);
			}

			byte[] data = sb.toString().getBytes();

			URL url = new URL(
					"http://api.example/partner_login/create_bind_account.php");
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(60 * 1000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length",
					String.valueOf(data.length));
			OutputStream os = conn.getOutputStream();
			os.write(data);
			os.flush();
			os.close();

			if (conn.getResponseCode() == 200)
			{
				InputStream in = conn.getInputStream();
				item = getBindPocoItem2(in);
				in.close();
			}
			conn.disconnect();
		}
		catch (Exception e)
		{
			if (conn != null)
			{
				conn.disconnect();
				conn = null;
			}
			e.printStackTrace();
		}

		return item;
	}

	public static void getQzoneNickName(final ShareWeibo weibo,
										final Context context)
	{
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{

			}
		}).start();
	}

	/**
	 * Packs every stored account whose fields are all non-empty into one JSON object, keyed
	 * sinaweibo2, qqweibo and qzone. Returns "" when none qualify and null on any exception.
	 */
	public static String makeBindPocoAccount()
	{
		String result = "";
		try
		{
			String Token = ShareConfigure.getQQToken();
			String UserName = ShareConfigure.getQQUserName();
			String OpenId = ShareConfigure.getQQOpenId();

			String sinaToken = ShareConfigure.getSinaToken();
			String sinaUid = ShareConfigure.getSinaId();

			String qzoneToken = ShareConfigure.getQzoneAccessToken();
			String qzoneOpenId = ShareConfigure.getQzoneOpenId();

			JSONObject obj = new JSONObject();
			// sina
			if (sinaToken != null && sinaToken.length() > 0 && sinaUid != null
					&& sinaUid.length() > 0)
			{
				JSONObject info = new JSONObject();
				info.put("uid", sinaUid);
				info.put("access_token", sinaToken);
				// The token is repeated as access_token_secret; the same pattern holds for the
				// other two accounts.
				info.put("access_token_secret", sinaToken);
				obj.put("sinaweibo2", info);
			}

			// qq
			if (Token != null && Token.length() > 0 && UserName != null
					&& UserName.length() > 0 && OpenId != null
					&& OpenId.length() > 0)
			{
				JSONObject info = new JSONObject();
				info.put("uid", UserName);
				info.put("access_token", Token);
				info.put("access_token_secret", Token);
				info.put("ver", "2");
				info.put("openid", OpenId);
				obj.put("qqweibo", info);
			}

			// qzone
			if (qzoneToken != null && qzoneOpenId != null
					&& qzoneToken.length() > 0 && qzoneOpenId.length() > 0)
			{
				JSONObject info = new JSONObject();
				info.put("uid", qzoneOpenId);
				info.put("access_token", qzoneToken);
				info.put(
						"access_token_secret",
						qzoneToken);
				obj.put("qzone", info);
			}

			if (obj.length() > 0)
			{
				// XXTEA-encrypted, Base64 and URL encoded account data
				String jsonstr = obj.toString();
				// Base64.DEFAULT inserts line breaks into long output, and URLEncoder then escapes
				// them together with '+', '/' and '='.
				byte[] pass = XXTEA.encrypt(jsonstr.getBytes(), "YOUR_16BYTE_KEY!".getBytes());
				byte[] param = Base64.encode(pass, Base64.DEFAULT);
				result = URLEncoder.encode(new String(param));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Scales so the longer side equals UtilsIni.getRealPixel(93) and keeps the aspect ratio;
	 * smaller images are scaled up. Returns null when the file cannot be decoded.
	 */
	public static Bitmap makeBindPocoDialogThumb(String filePath)
	{
		Bitmap DstBmp = null;
		Bitmap SrcBmp = BitmapFactory.decodeFile(filePath);
		if (SrcBmp != null && !SrcBmp.isRecycled())
		{
			int maxSize = UtilsIni.getRealPixel(93);
			
			int width = SrcBmp.getWidth();
			int height = SrcBmp.getHeight();
			float scale = 1.0f;
			// Example with maxSize 93: a 400x200 image gives scale 0.2325 and a 93x46 bitmap (46.5
			// is truncated); a 50x80 image gives scale 1.1625 and 58x93.
			if (width >= height)
			{
				scale = (maxSize * 1.0f) / width;
			}
			else
			{
				scale = (maxSize * 1.0f) / height;
			}
			width = (int) (width * scale);
			height = (int) (height * scale);

			DstBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(DstBmp);
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			canvas.drawBitmap(SrcBmp, matrix, null);

			// The source bitmap is recycled here, so callers only ever hold the scaled copy.
			SrcBmp.recycle();
			System.gc();
		}
		return DstBmp;
	}

	/**
	 * Returns 32 lowercase hex characters for a non-empty string and null for null or empty input;
	 * the bytes use the platform default charset.
	 */
	public static String md5Encryption(String pwd)
	{
		String result = null;
		MessageDigest digest = null;
		try
		{
			digest = MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException e1)
		{
			e1.printStackTrace();
		}
		if (pwd != null && pwd.length() > 0)
		{
			digest.update(pwd.getBytes());
			byte[] values = digest.digest();
			final char digits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
					'9', 'a', 'b', 'c', 'd', 'e', 'f' };
			StringBuilder sb = new StringBuilder(values.length * 2);
			for (int i = 0; i < values.length; i++)
			{
				// High nibble first, then low: the byte 0xA3 becomes "a3"; masking with 0xf0
				// before the unsigned shift keeps negative bytes in range.
				sb.append(digits[(values[i] & 0xf0) >>> 4]);
				sb.append(digits[values[i] & 0x0f]);
			}
			result = sb.toString();
		}

		return result;
	}

	/**
	 * Without the QQ app installed it shows a toast and reports fail at once. Otherwise it builds
	 * a share bundle with the local image path and hands it to the Tencent SDK.
	 */
	public static void sendToQzoneBySDK(final Context context, String curContent, String filePath, String callBackUrl, final BindCompleteListener listener)
	{
		PLog.out("Share","sendToQzoneBySDK");
		if (!Share.checkApkExist(context, Share.QQ_PACKAGE_NAME))
		{
			Toast.makeText(context, "安装手机QQ客户端，分享到QQ空间更方便", Toast.LENGTH_LONG).show();
			PLog.out("Share","在SDK  中上传  到QQ空间动态 发现没有空间的SDK，将被标志为分享失败");
			listener.fail();
		}
		else
		{
			final Bundle params = new Bundle();
			params.putInt("req_type", 1);
			params.putString("title", "来自Acme简拼");
			params.putString("summary", curContent);

			params.putString("targetUrl", callBackUrl);
			ArrayList<String> imageUrl = new ArrayList<String>();
			imageUrl.add(filePath);

			params.putStringArrayList("imageUrl", imageUrl);

			Tencent qzoTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
			qzoTencent.setOpenId("YOUR_QQ_APP_ID");
			Long ntime = System.currentTimeMillis() / 1000;
			Long outTime = (long) 20000;
			// If the expiry or the save time is missing, a fixed 20000 is passed as the token
			// lifetime.
			if (ShareConfigure.getQzoneExpiresIn() == null
					|| ShareConfigure.getQzoneExpiresIn().isEmpty()
					|| ShareConfigure.getQzoneSaveTime() == null
					|| ShareConfigure.getQzoneSaveTime().isEmpty())
			{
				outTime = 20000L;
			}
			else
			{
				// remaining token lifetime in seconds
				Long intime = Long.valueOf(ShareConfigure.getQzoneExpiresIn());
				Long savetime = Long.valueOf(ShareConfigure.getQzoneSaveTime());
				// Example: saved at 1000 s, now 1500 s, expires_in 3600 gives (1000 - 1500) + 3600
				// = 3100 s. A stored value that is not numeric makes Long.valueOf throw, and the
				// exception reaches the caller.
				outTime = (savetime - ntime) + intime;
			}
			PLog.out("Share","获取超时时间为outTime---》" + outTime);

			qzoTencent.setAccessToken(ShareConfigure.getQzoneAccessToken(),
					outTime + "");

			// Each callback ends in one listener call; a user cancel counts as a failure.
			qzoTencent.shareToQzone((Activity) context, params,
					new IUiListener()
					{

						@Override
						public void onError(UiError arg0)
						{
							PLog.out("Share","在SDK  中上传  到QQ空间动态  错误回调");
							listener.fail();
						}

						@Override
						public void onComplete(Object arg0)
						{
							PLog.out("Share","在SDK  中上传  到QQ空间动态  完成回调");
							Toast.makeText(context, "-QQ空间分享成功-", Toast.LENGTH_LONG).show();

							listener.success();
						}

						@Override
						public void onCancel()
						{
							PLog.out("Share","在SDK  中上传  到QQ空间动态  取消回调");
							listener.fail();
						}
					});
		}

	}

	/**
	 * Can be called from any thread because the toast is posted to the UI thread; the context must
	 * be an Activity, and a null context or message does nothing.
	 */
	public static void showToastOnUIThread(final Context context, final String msg, final int length)
	{
		if (context != null && msg != null)
		{
			((Activity) context).runOnUiThread(new Runnable()
			{
				public void run()
				{
					Toast.makeText(context, msg, length).show();
				}
			});
		}
	}

	// ------------------------------------------------------ object method
	// -------------------------------------------------------------
	public void InitData()
	{
		// Each call replaces the blog sender and the Handler and reloads the token snapshots from
		// ShareConfigure.
		blogSender = new ShareSendBlog();

		sinaToken = ShareConfigure.getSinaToken();
		qzoneAccessToken = ShareConfigure.getQzoneAccessToken();
		qzoneExpiresIn = ShareConfigure.getQzoneExpiresIn();
		qzoneOpenId = ShareConfigure.getQzoneOpenId();
		qzoneSaveTime = ShareConfigure.getQzoneSaveTime();
		// The Handler is tied to the Looper of the thread running InitData; every worker thread
		// and callback reports here by message code.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case ShareData.POCO_WEIBO_UPDATING:
					{
						if (shareListener != null)
							shareListener.Sending();
						break;
					}
					case ShareData.POCO_WEIBO_SUCCESS:
					{
						if (shareListener != null)
							shareListener.ShareSuccess();
						break;
					}
					// Reports ShareFail and dismisses the dialog; the toast is skipped once
					// stopSend has run.
					case ShareData.POCO_WEIBO_FAIL:
					{
						if (shareListener != null)
							shareListener.ShareFail();

						dismissProgressDialog();

						String tips = "";
						if (stopped == false)
						{
							if (pendingText != null)
							{
								tips = pendingText + "，请稍后再试";
							}
							else
							{
								tips = "分享失败，请稍后再试";
							}
							PLog.out("Share","POCO_WEIBO_FAIL - - - - - weibo");
							Toast.makeText(context, tips, Toast.LENGTH_LONG).show();
						}
						break;
					}
					// A repeated-content reply here reports ShareSuccess; the upload path's
					// UPLOAD_CHECKCONTENT reports ContentRepeat instead.
					case ShareData.POCO_WEIBO_CHECKCONTENT:
					{
						if (shareListener != null)
							shareListener.ShareSuccess();

						dismissProgressDialog();

						String tips = "";
						if (stopped == false)
						{
							tips = "请分享新的内容";
							Toast.makeText(context, tips, Toast.LENGTH_LONG).show();
						}
						break;
					}
					// The server rejected the stored POCO account, so the login dialog opens to
					// get new credentials.
					case ShareData.POCO_WEIBO_DEBINDING:
					{
						bindPoco(false);
						break;
					}
					case ShareData.SHARE_MOOD_NICKNAME:
					{
						break;
					}
					case ShareData.SHARE_SINA_SUCCESS:
					{
						PLog.out("Share","SHARE_SINA_SUCCESS");
						if (shareListener != null)
							shareListener.ShareSuccess();
						break;
					}
					case ShareData.SHARE_SINA_TOKEN:
					{
						if (shareListener != null)
							shareListener.ShareSuccess();
						break;
					}
					case ShareData.SHARE_SINA_FAIL:
					{

						if (shareListener != null)
							shareListener.ShareFail();

						dismissProgressDialog();
						String tips = "";
						if (stopped == false)
						{
							PLog.out("Share","shareToSina");
							tips = "微博发送异常，请稍后重试";
							Toast.makeText(context, tips, Toast.LENGTH_LONG).show();
						}

						break;
					}

					// The upload is only the first stage: after EndUpload, shareToWeibo sends to
					// the chosen target.
					case ShareData.UPLOAD_SUCCESS:
					{
						PLog.out("UPLOAD","shareListener.EndUpload");
						if (shareListener != null)
							shareListener.EndUpload();
						shareToWeibo();

						break;
					}

					case ShareData.UPLOAD_FAIL:
					{
						PLog.out("UPLOAD","UPLOAD_FAIL");
						if (shareListener != null)
							shareListener.ShareFail();

						dismissProgressDialog();

						String tips = "";
						if (stopped == false)
						{
							if (pendingText != null)
							{
								tips = pendingText + "，请稍后再试";
							}
							else
							{
								tips = "分享失败，请稍后再试";
							}
							PLog.out("UPLOAD","POCO_WEIBO_FAIL - - - - - weibo");
							Toast.makeText(context, tips, Toast.LENGTH_LONG).show();
						}
						break;
					}
					case ShareData.UPLOAD_CHECKCONTENT:
					{
						PLog.out("UPLOAD","UPLOAD_CHECKCONTENT");
						if (shareListener != null)
							shareListener.ContentRepeat();

						dismissProgressDialog();

						String tips = "";
						if (stopped == false)
						{
							tips = "请分享新的内容";
							Toast.makeText(context, tips, Toast.LENGTH_LONG).show();
						}
						break;
					}
					// Opens the POCO login dialog; a successful login goes on to shareToPocoWeibo,
					// and the media upload is not repeated from here.
					case ShareData.UPLOAD_DEBINDING:
					{
						PLog.out("UPLOAD","UPLOAD_DEBINDING");
						bindPoco(false);
						break;
					}
				}
			}
		};
	}

	/**
	 * Uploads the media or a reference to an existing show as multipart form data, with a JSON
	 * post_str that carries the account ids and the text. The result comes back only through
	 * handler messages.
	 */
	public void UploadMedia(final int showId, final String json, final String url, final String channel_value, final String opus, final String media_url, final boolean isvideo)
	{
		// upload started
		handler.obtainMessage(8195).sendToTarget();
		if(isvideo)
		{
			PLog.out("UPLOAD","开始上传视频");
		}else
		{
			PLog.out("UPLOAD","开始上传图片");
		}
		String account = ShareConfigure.getLoginUid();
		String Sina = ShareConfigure.getSinaId();
		String Qzone = ShareConfigure.getQzoneOpenId();
		// Missing ids become "" so every key is always in post_str.
		account = (account != null) ? account : "";
		Sina = Sina == null ? "" : Sina;
		Qzone = Qzone == null ? "" : Qzone;

		HttpConnect connect = new HttpConnect();
		HttpParams params = new HttpParams();
		JSONObject post = new JSONObject();
		try {
			post.put("channel_value", channel_value);
			// getDeviceId needs the phone-state permission; if it returns null, org.json's put
			// with a null value removes the key instead of adding it.
			post.put("hash", ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
			post.put("poco_id", account);
			post.put("sina_id", Sina);
			post.put("q_zone", Qzone);
			String Tempcontent = content;
			// For shareType 4 (SHARE_SINA) the tag is stripped from the uploaded text; "a #简拼# b"
			// becomes "a  b". The stored content field is left unchanged.
			if (shareType == 4 && content.contains("#简拼#"))
			{
				Tempcontent = content.replace("#简拼#", "");
			}
			post.put("content", Tempcontent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.putDocParams("post_str", post.toString());
		params.putDocParams("share", json);
		PLog.out("SSMM","json"+post.toString());
		if(isvideo)
		{
			params.putDocParams("media_type", "video");
		}
		// A new show sends the opus file, plus the media_url file for video; an existing show
		// sends only show_id, so no file is uploaded.
		if(showId < 0)
		{
			params.putFileParams("opus", opus);
			if(isvideo)
			{
				params.putFileParams("media_url",media_url);
			}
		}else
		{
			params.putDocParams("show_id", showId+"");
		}
		connect.upload(url, params, new HttpCallBack()
		{
			@Override
			public void onFailure(Throwable t, int id, String msg)
			{
				PLog.out("UPLOAD","上传失败");
				handler.obtainMessage(ShareData.UPLOAD_FAIL).sendToTarget();
			}

			@Override
			public void onResponse(int id, String data)
			{
				// The response id from HttpConnect decides the message; any unknown id counts as
				// UPLOAD_FAIL.
				if(id == HttpConnect.SHARE_DEBINDING)
				{
					handler.obtainMessage(ShareData.UPLOAD_DEBINDING).sendToTarget();
				}
				else if(id == HttpConnect.SHARE_CHECKCONTENT)
				{
					handler.obtainMessage(ShareData.UPLOAD_CHECKCONTENT).sendToTarget();
				}
				else if(id == HttpConnect.SHARE_SUCCEED)
				{
					try
					{
						JSONObject obj = new JSONObject(new String(data));
						// Only a first upload carries show_id, share_url and the wechat_* fields.
						// These go to the listener and to ShareData's static fields, and a missing
						// field throws into the catch, which reports UPLOAD_FAIL.
						if(showId < 0)
						{
							int id1 = obj.getInt("show_id");
							String share_url = obj.getString("share_url");
							String wechat_title = obj.getString("wechat_title");
							String wechat_content = obj.getString("wechat_content");
							String wechat_imgurl = obj.getString("wechat_imgurl");

							if(shareListener != null)
							{
								shareListener.setShowId(id1);
								shareListener.setShowUrl(id1, share_url);
							}
							ShareData.mShareTitle = wechat_title;
							ShareData.mShareContent = wechat_content;
							ShareData.mShareImageurl = wechat_imgurl;
						}
						PLog.out("SHARE","上传成功"+new String(data));
						handler.obtainMessage(ShareData.UPLOAD_SUCCESS).sendToTarget();
					} catch (JSONException e1)
					{
						PLog.out("SHARE","解析失败"+e1.toString());
						handler.obtainMessage(ShareData.UPLOAD_FAIL).sendToTarget();
					}

				}
				else
					{
					PLog.out("SHARE","上传失败"+id);
					handler.obtainMessage(ShareData.UPLOAD_FAIL).sendToTarget();
					}
			}
		});
	}

	/**
	 * With isAuto true only a spinner is shown and no login happens. With false, a login dialog
	 * opens, and only a successful POCO-type login leads on to onPocoBindSuccess.
	 */
	public void bindPoco(boolean isAuto)
	{
		if (isAuto)
		{
			showBindProgress();
		}
		else
		{
			loginDialog = new LoginDialogBg(
					context,
					R.style.dialogfullscreen
					,shareListener);
			loginDialog.setOnLoginOkListener(new LoginDialogBg$OnLoginOkListener()
			{
				@Override
				public void onLoginOk(int type, String account, String password, String extraText, String ret)
				{
					if (type == POCO)
						onPocoBindSuccess();
				}
			});
			loginDialog.show();
		}
	}

	/**
	 * Runs the bind request on a new thread and returns at once. A valid reply downloads the
	 * avatar and then posts the confirm dialog to the UI thread. A reply with no POCO id ends the
	 * thread without any listener call.
	 */
	public void bindPocoByOtherAccount(final String type, final String id, final String access_token, final String access_token_secret)
	{
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					mPocoWeiboAccount = ShareConfigure.getLoginUid();
					loginPassword = ShareConfigure.getLoginPsw();

					HashMap<String, String> params = new HashMap<String, String>();
					params.put("type", type);
					params.put("id", id);
					params.put("access_token", access_token);
					params.put("access_token_secret", access_token_secret);
					// Current POCO credentials go along as empty strings when absent, so the
					// server can link to an existing account or create one.
					params.put("uid",
							mPocoWeiboAccount == null ? "" : mPocoWeiboAccount);
					params.put("pass",
							loginPassword == null ? "" : loginPassword);
					params.put("usergroup", "6");
					params.put("icon", "1");
					params.put("pocodomain", "1");

					BindPocoItem item = getPocoBindInfo2(params);

					if (item != null && item.pocoID != null
							&& item.pocoID.length() > 0)
					{
						// Copied into a final local so the posted Runnable can read it after the
						// loop state is gone.
						final BindPocoItem info = new BindPocoItem();
						info.pocoID = item.pocoID;
						info.pocoPassword = item.pocoPassword;
						info.iconURL = item.iconURL;
						info.nickName = item.nickName;
						info.tips = item.tips;

						PLog.out("Share", "保存空间用户信息为》poco-id>" + info.pocoID
								+ ",>nick>" + info.nickName);
						info.strThumbPath = ShareConfigure.getBaseImgPath()
								+ BIND_POCO_ICON_NAME;
						PLog.out("Share","开始下载图片...");
						if (shareListener != null)
						{

							shareListener.StartUpload();
						}
						// Short-circuit: a null iconURL skips the download, and the dialog is then
						// shown without a thumbnail.
						boolean downLoad = info.iconURL != null && Tools.DownLoadImg(info.iconURL, ShareConfigure.getBaseImgPath(), BIND_POCO_ICON_NAME);
						PLog.out("Share","downLoad=" + downLoad);
						if (downLoad || info.iconURL == null)
						{
							String thumbPath = ShareConfigure.getBaseImgPath() + File.separatorChar + BIND_POCO_ICON_NAME;
							// The thumbnail is decoded only when the download succeeded; otherwise
							// null goes to the dialog.
							final Bitmap thumbBitmap = downLoad ? makeBindPocoDialogThumb(thumbPath) : null;
							PLog.out("Share", "thumbBitmap-->" + thumbBitmap);
							// dialogs must be shown on the UI thread
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									showBindPocoDialog(info, thumbBitmap);
								}
							});
						}
						else
						{
							showToastOnUIThread(context, "图片下载失败", Toast.LENGTH_SHORT);
						}

						// EndUpload pairs with the StartUpload above and runs whether or not the
						// image download succeeded.
						if (shareListener != null)
							shareListener.EndUpload();

					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					showToastOnUIThread(context, "绑定失败", Toast.LENGTH_SHORT);
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							onBindFail();
						}
					});
				}
			}
		});
		thread.start();
	}

	// qq --------------------------------------------------------------------------------------------
	public void bindQQ()
	{
		if (qqBindType == QQ)
		{
		}
		// Resets qqBindType before starting the Qzone login; the result goes to onQzoneBindSuccess
		// or onBindFail.
		qqBindType = -1;
		bindQzone(context, new BindCompleteListener()
		{
			@Override
			public void success()
			{
				onQzoneBindSuccess();
			}

			@Override
			public void fail()
			{
				onBindFail();
			}
		});
	}

	/**
	 * Without the QQ app, an alert is shown and fail is reported at once. The context must be an
	 * Activity for the SDK calls.
	 */
	public  void bindQzone(final Context context, final BindCompleteListener listener)
	{
		if (!Share.checkApkExist(context, QQ_PACKAGE_NAME))
		{
			AlertDialog dialog = new AlertDialog.Builder(context).create();
			dialog.setTitle("提示");
			dialog.setMessage("还没有安装最新手机QQ，需要安装后才能绑定");
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
					(DialogInterface.OnClickListener) null);
			dialog.show();
			listener.fail();
			return;
		}

		final Tencent qzoTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
		if (context == null)
		{
			PLog.outEro("Share","context == null");
		}
		else
		{
			PLog.outEro("Share","context != null");
		}
		final Activity act = (Activity) context;
		if (act == null)
		{
			PLog.outEro("Share","act == null");
		}
		else
		{
			PLog.outEro("Share","act != null");
		}
		// Logging out first makes every bind ask for a fresh authorization instead of reusing an
		// earlier session.
		qzoTencent.logout(act);
		qzoTencent.login(act, Share.PERMISS_SCOPE, new IUiListener()
		{
			@Override
			public void onComplete(Object response)
			{
				dismissProgressDialog();

				Long nTime = System.currentTimeMillis() / 1000;
				try
				{
					// Absolute expiry in seconds; now 1000 with expires_in 7776000 stores 7777000
					// as save time 2. sendToQzoneBySDK later uses the plain save time and
					// expires_in.
					Long time = nTime + qzoTencent.getExpiresIn();
					ShareConfigure.setQzoneAccessToken(qzoTencent.getAccessToken());
					ShareConfigure.setQzoneExpiresIn("" + qzoTencent.getExpiresIn());
					ShareConfigure.setQzoneSaveTime(nTime + "");
					ShareConfigure.setQzoneSaveTime2(time + "");
					ShareConfigure.setQzoneOpenId(qzoTencent.getOpenId());
					listener.success();
				}
				catch (Exception e)
				{
					Toast.makeText(context, "好友信息获取失败,请确认您成功绑定QQ", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
					listener.fail();
				}
			}

			@Override
			public void onError(UiError e)
			{
				Toast.makeText(context, "绑定QQ空间失败", Toast.LENGTH_SHORT).show();
				listener.fail();
			}

			@Override
			public void onCancel()
			{
				Toast.makeText(context, "您已取消绑定QQ空间", Toast.LENGTH_SHORT).show();
				listener.fail();
			}

		});
	}

	/**
	 * sinaShare must already be set through setShare2Sina before this is called.
	 */
	public void bindSina()
	{
		sinaShare.bindSina(new BindCallback()
		{
			@Override
			public void success()
			{
				onSinaBindSuccess();
			}

			@Override
			public void fail()
			{
				onBindFail();
			}
		});
	}

	/**
	 * Posted to the Handler so worker threads can call it; clearing the field lets
	 * showBindProgress know no dialog is open.
	 */
	public void dismissProgressDialog()
	{
		handler.post(new Runnable()
		{
			public void run()
			{
				if (progressDialog != null)
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});

	}

	/**
	 * WEIXIN and FRIEND need no account. POCO needs a login uid, SINA a token that is not blank
	 * after trim, and QZONE both a non-blank openid and a non-empty token. Every other type,
	 * including SHARE_INSTAGRAM, returns false.
	 */
	public boolean isBeBind(int type)
	{
		boolean isbind = false;

		switch (type)
		{
			case SHARE_FRIEND:
			case SHARE_WEIXIN:
				isbind = true;
				break;
			case SHARE_POCO:
				String poco_uid = ShareConfigure.getLoginUid();
				if (poco_uid != null && poco_uid.length() != 0)
				{
					isbind = true;
				}
				else
				{
					isbind = false;
				}
				break;
			case SHARE_SINA:
				String currentSinaToken = ShareConfigure.getSinaToken();
				if (currentSinaToken == null || currentSinaToken.trim().length() <= 0)
				{
					isbind = false;
				}
				else
					isbind = true;
				break;
			case SHARE_QZONE:
				String currentOpenId = ShareConfigure.getQzoneOpenId();
				String currentAccessToken = ShareConfigure.getQzoneAccessToken();
				if (currentOpenId == null || currentOpenId.trim().length() <= 0
						|| currentAccessToken == null || currentAccessToken.length() <= 0)
				{
					isbind = false;
				}
				else
					isbind = true;
				break;
			default:
				break;
		}
		return isbind;
	}

	/**
	 * Sends the stored content and filePath; success ends in shareSucceed, and failure dismisses
	 * the dialog and reports ShareFail.
	 */
	public void send2Qzone()
	{
		// sending
		handler.obtainMessage(14).sendToTarget();
		sendToQzone(context, content, filePath, new BindCompleteListener()
		{
			@Override
			public void success()
			{
				shareSucceed();
			}

			@Override
			public void fail()
			{
				dismissProgressDialog();
				if (shareListener != null)
					shareListener.ShareFail();
			}
		});
	}
	public  interface BindCompleteListener
	{
		void success();

		void fail();
	}
	/**
	 * The stored-token check runs only when a listener is given. A missing or empty file path
	 * shows a toast and reports fail.
	 */
	public  void sendToQzone(final Context context, final String curContent, final String filePath, final BindCompleteListener listener)
	{
		if ((ShareConfigure.getQzoneAccessToken() == null ||
				ShareConfigure.getQzoneAccessToken().length() <= 0 ||
				ShareConfigure.getQzoneOpenId() == null ||
				ShareConfigure.getQzoneOpenId().length() <= 0) && listener != null)
		{
			PLog.out("Share","sendToQzone 未绑定QQ空间 --> SHARE_QZONE_FAIL");
			listener.fail();
			return;
		}

		File file = filePath == null ? null : new File(filePath);
		if (filePath == null || filePath.length() <= 0 || !file.exists())
		{
			Toast toast = Toast.makeText(context.getApplicationContext(), "图片不存在", Toast.LENGTH_SHORT);
			toast.show();
			if (listener != null)
			{
				PLog.out("Share","sendToQzone 图片不存在 --> SHARE_QZONE_FAIL");
				listener.fail();
				return;
			}
		}

		PLog.out("Share","上传图片到QQ空间中...");
		// The worker thread only posts to the UI thread, because the Tencent share call has to run
		// there.
		uploadThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				((Activity) context).runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						sendToQzoneBySDK(context, curContent, filePath, "", listener);
					}
				});
			}
		});
		uploadThread.start();
	}

	/**
	 * tags must be non-null; blank text is replaced by a default message. The cached sinaToken
	 * field is sent, and lat and long are sent as null.
	 */
	public void sendToSinaWeibo(String tags, String pic)
	{

		if (tags.trim().length() <= 0 || tags.equals(""))
		{
			tags = "我正在用#简拼#拼成趣图发微博";
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", sinaToken);
		params.put("content", tags);
		params.put("lat", null);
		params.put("long", null);
		params.put("pic", pic);
		blogSender.sendSinaBlog(params, new ShareSendBlog.SendBlogListener()
		{
			@Override
			public void onSendFinish(boolean success, String errMsg, String id)
			{
				if (success)
				{
					shareSucceed();
					return;
				}
				dismissProgressDialog();
				if (shareListener != null)
					shareListener.ShareFail();
			}
		});
	}

	/**
	 * Replaces shareType and shareListener. POCO, SINA and QZONE set binding to true and start the
	 * bind; for POCO that only shows the spinner. Other types leave binding false and do nothing
	 * else.
	 */
	public void setBindParams(int type, final ShareListener listener)
	{
		shareType = type;
		shareListener = listener;
		binding = false;

		switch (type)
		{
			case SHARE_POCO:
			{
				binding = true;
				bindPoco(true);
				break;
			}
			case SHARE_SINA:
			{
				binding = true;
				bindSina();
				break;
			}
			case SHARE_QZONE:
			{
				binding = true;
				PLog.out("settingqq","v == qqBtn2 ---> 1111111111111111");
				bindQzone(context, new BindCompleteListener()
				{
					@Override
					public void success()
					{
						onQzoneBindSuccess();
					}

					@Override
					public void fail()
					{
						onBindFail();
					}
				});

				break;
			}
		}
	}

	public void setEfectType(String resName, int type, int shareType, String path, String content, String extra)
	{
		effectName = resName;
		effectType = type;
		this.shareType = shareType;

		filePath = path;
		this.content = content;
		this.extraContent = extra;
		// Null or empty text becomes "" so later concatenation and contains checks never meet
		// null.
		if (this.content == null || this.content.isEmpty())
		{
			this.content = "";
		}
		if (this.extraContent == null || this.extraContent.isEmpty())
		{
			this.extraContent = "";
		}
	}

	public void setShare2Sina(Share2Sina share)
	{
		sinaShare = share;
	}

	public void setShareListener(ShareListener listener)
	{
		shareListener = listener;
	}

	public void setsinaListener(SinaListener listener)
	{
		sinaListener = listener;
	}

	/**
	 * When the account is missing, binding is set first. setBindParams then installs a forwarding
	 * listener in place of the current one, so the bind-success handler reports BindSuccess and
	 * the wrapper starts the upload.
	 */
	public void shareMediaToWeibo(final int showId, String desc, final String json, final String url, final String channel_value, String title, String extra, final String opus, final String media_url, final boolean video)
	{
		this.showId = showId;
		mediaDesc = desc;
		mediaTitle = title;
		this.mediaExtra = extra;

		if (isBeBind(shareType))
		{
			UploadMedia(showId, json, url, channel_value, opus, media_url, video);
		}
		else
		{
			binding = true;
			final ShareListener listener = shareListener;
			// The wrapper forwards every callback to the caller's listener except onProgress and
			// upLoadsuccess, and it stays installed for the rest of the share.
			setBindParams(shareType, new ShareListener()
			{
				@Override
				public void onProgress(long loaded, long size)
				{

				}

				@Override
				public void BindSuccess()
				{
					UploadMedia(showId, json, url, channel_value, opus, media_url, video);
				}

				@Override
				public void BindFail()
				{
					if (listener != null)
					{
						listener.BindFail();
					}
				}

				@Override
				public void Sending()
				{
					if (listener != null)
					{
						listener.Sending();
					}
				}

				@Override
				public void upLoadsuccess(String name, int type, int shareType, String filePath, String content, String extraStr)
				{}

				@Override
				public void ShareSuccess()
				{
					if (listener != null)
					{
						listener.ShareSuccess();
					}
				}

				@Override
				public void ShareFail()
				{
					if (listener != null)
					{
						listener.ShareFail();
					}
				}

				@Override
				public void StartUpload()
				{
					if (listener != null)
					{
						listener.StartUpload();
					}
				}

				@Override
				public void EndUpload()
				{
					if (listener != null)
					{
						listener.EndUpload();
					}
				}

				@Override
				public void ContentRepeat()
				{
					if (listener != null)
					{
						listener.ContentRepeat();
					}
				}

				@Override
				public void setShowId(int id)
				{
					if (listener != null)
					{
						listener.setShowId(id);
					}
				}

				@Override
				public void setShowUrl(int id, String imageUrl)
				{
					if (listener != null)
					{
						listener.setShowUrl(id, imageUrl);
					}
				}
			});
		}
	}

	/**
	 * Final step for every successful send path.
	 */
	public void shareSucceed()
	{
		dismissProgressDialog();
		if (shareListener != null)
			shareListener.ShareSuccess();
	}

	public void shareToInstagram()
	{
		// sending
		handler.obtainMessage(14).sendToTarget();
		startShareIntent("image/*", filePath, content);
	}

	/**
	 * With no stored uid it only shows the bind spinner; otherwise it sends at once.
	 */
	public void shareToPocoWeibo()
	{
		mPocoWeiboAccount = ShareConfigure.getLoginUid();
		loginPassword = ShareConfigure.getLoginPsw();

		if (mPocoWeiboAccount == null || mPocoWeiboAccount.length() == 0)
		{
			bindPoco(true);
		}
		else
		{
			sendBlogToPoco("", filePath);
		}
	}

	/**
	 * Tests the cached openid; if it is missing, it binds first and sends after a successful bind.
	 */
	public void shareToQzone()
	{
		if (qzoneOpenId != null && qzoneOpenId.trim().length() > 0)
		{
			send2Qzone();
		}
		else
		{
			bindQzone(context, new BindCompleteListener()
			{
				@Override
				public void success()
				{
					send2Qzone();
				}
				@Override
				public void fail()
				{
					dismissProgressDialog();
					if (shareListener != null)
						shareListener.ShareFail();
				}
			});
		}
	}

	/**
	 * A stored token leads to a send on a new thread after the sending message; without one the
	 * Sina bind starts instead.
	 */
	public void shareToSina()
	{
		sinaToken = ShareConfigure.getSinaToken();
		if (sinaToken != null && sinaToken.trim().length() > 0)
		{
			dismissProgressDialog();
			// sending
			handler.obtainMessage(14).sendToTarget();
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					String tempAAA = extraContent;
					// When content plus extra is over 140 by Tools.getStringLength, the extra text
					// is cut to (140 + extra length) - getSinaIncreasing(). With 200 extra
					// characters and an increase of 150, the first 190 are kept.
					if (Tools.getStringLength(content+ tempAAA) > 140)
					{
						int length = (140 + extraContent.length()) - ShareConfigure.getSinaIncreasing();
						if (length > 0)
						{
							tempAAA = tempAAA.substring(0, length);
						}
					}
					sendToSinaWeibo(content + tempAAA, filePath);
				}
			}).start();
		}
		else
		{
			bindSina();
		}
	}

	/**
	 * Second stage after the upload. WEIXIN and FRIEND go back to the caller through
	 * upLoadsuccess. Sina goes through sinaShare, and nothing is sent when sinaShare is null.
	 * Types with no case, such as SHARE_MARKET, do nothing.
	 */
	public void shareToWeibo()
	{
		switch (shareType)
		{
			case SHARE_WEIXIN:
			{
				if (shareListener != null)
					shareListener.upLoadsuccess(effectName, effectType, shareType, filePath, content, extraContent);
				break;
			}
			case SHARE_FRIEND:
			{
				if (shareListener != null)
					shareListener.upLoadsuccess(effectName, effectType, shareType, filePath, content, extraContent);
				break;
			}
			case SHARE_POCO:
			{
				shareToPocoWeibo();
				break;
			}
			case SHARE_SINA:
			{
				PLog.out("Share","分享到新浪微博");
				if (sinaShare != null)
				{
					String token = ShareConfigure.getSinaToken();
					if (token != null && !token.isEmpty())
					{
						PLog.out("Share","已经登录");
						sinaShare.setEfectType(effectName, effectType, shareType, filePath, content, extraContent);
						sinaShare.share2Sina(new ShareManager.ShareCallback()
						{
							@Override
							public void success()
							{
								shareSucceed();
							}
							@Override
							public void fail()
							{
								dismissProgressDialog();
								if (shareListener != null)
									shareListener.ShareFail();
							}
						});
					}
					else
					{
						PLog.out("Share","mei登录");
						// Not logged in: bind first, then run shareToWeibo again, which now finds
						// the token.
						sinaShare.bindSina(new BindCallback()
						{
							@Override
							public void success()
							{
								shareToWeibo();
							}
							@Override
							public void fail()
							{
								onBindFail();
							}
						});
					}
				}
				break;
			}
			case SHARE_QZONE:
			{
				shareToQzone();
				break;
			}

			case SHARE_INSTAGRAM:
			{
				shareToInstagram();
				break;
			}

			default:
				break;
		}
	}

	/**
	 * Silences the handler's failure toasts for the rest of this instance and stops the blog
	 * sender.
	 */
	public void stopSend()
	{
		stopped = true;
		if (blogSender != null)
		{
			blogSender.stopSend();
		}
	}
	/**
	 * Interrupts and forgets the Qzone thread from sendToQzone while it is still running.
	 */
	public void stopSendShare()
	{
		if (uploadThread != null &&
				uploadThread.isAlive()&&
				!uploadThread.isInterrupted())
		{
			uploadThread.interrupt();
			uploadThread = null;
		}
	}
}
