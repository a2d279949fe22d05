/*
 * Wraps the WeChat OpenSDK to share text, images, web pages, files and emoji, to answer a request
 * from WeChat, to launch WeChat and to run its OAuth login. Each share method checks its input and
 * whether WeChat is installed, builds a WXMediaMessage around one media object, adds a JPEG
 * thumbnail kept near 32768 bytes where one is needed, registers the app id and sends the request.
 * On failure a method returns false and leaves a WeiboInfo code in lastError, which showError
 * turns into a toast. Login runs in order: sendAuthRequest, then setCode, then requestAccessToken,
 * then requestUserInfo, which needs the token and openid stored by the step before it.
 */
package cn.garmevio.blogcore;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.widget.Toast;

import cn.garmevio.imagecore.ImageUtils;
import cn.garmevio.jane.common.util.BitmapCreator;
import cn.garmevio.jane.common.util.BitmapUtils;
import cn.garmevio.tianutils.NetCore2;

import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

import org.json.JSONObject;
import org.json.JSONTokener;

public class WeiXinBlog
{
	/**
	 * Sent as the state of every auth request; it is static and writable, so a change affects
	 * every instance.
	 */
	public static String authState = "pcamera";
	public static final String wechatPackage = "com.tencent.mm";
	
	private Context context;
	private IWXAPI api;
	/**
	 * Used both to create the SDK object and as the appid parameter of the token request.
	 */
	private String appId = BlogConfig.WEIXIN_APP_ID;
	/**
	 * Read only by requestAccessToken, which puts it in the token URL.
	 */
	private String appSecret = BlogConfig.WEIXIN_APP_SECRET;
	
	/**
	 * Set only on failure paths and never reset by this class, so it is only meaningful right
	 * after a call that reported failure.
	 */
	public int lastError;
	
	public WeiXinBlog(Context context)
	{
		this.context = context;
		// Creates the SDK object without registering it; initApi, checkAndRegister and each send
		// path do the registering.
		api = WXAPIFactory.createWXAPI(this.context, appId);
	}
	
	/**
	 * Replaces the object made by the constructor with a fresh one and registers the app id with
	 * it.
	 */
	public void initApi()
	{
		api = WXAPIFactory.createWXAPI(context, appId);
		api.registerApp(appId);
	}
	
	public boolean checkAndRegister()
	{
		// Needs both the package-manager check and the SDK's own check to pass before it
		// registers.
		if(Tools.isAppInstalled(context, wechatPackage) && api.isWXAppInstalled())
		{
			api.registerApp(appId);
			
			return true;
		}
		else
		{
			lastError = WeiboInfo.ERR_NOT_INSTALLED;
			
			return false;
		}
	}
	
	public void unregister()
	{
		api.unregisterApp();
	}
	
	public boolean isInstalled()
	{
		return api.isWXAppInstalled();
	}
	
	/**
	 * friend true posts to a chat session and false to the Timeline. Null or empty text fails with
	 * ERR_TEXT before WeChat is checked.
	 */
	public boolean shareText(String text, boolean friend)
	{
		boolean result = false;
		
		if(text != null && text.length() > 0)
		{
			//判断微信是否安装
			if(!api.isWXAppInstalled())
			{
				lastError = WeiboInfo.ERR_NOT_INSTALLED;
			}
			else if(!friend && api.getWXAppSupportAPI() < 0x21020001)
			{
				lastError = WeiboInfo.ERR_VERSION_LOW;//微信版本过低
			}
			else
			{
				WXTextObject textObject = new WXTextObject();
				textObject.text = text;
		
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = textObject;
				msg.description = text;
		
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.scene = (friend) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
				req.transaction = Tools.buildTransaction("text");
				req.message = msg;
			
				// Registers again right before sending, because the constructor alone does not
				// register the app id.
				api.registerApp(appId);
				api.sendReq(req);
				
				System.gc();
				
				result = true;
			}
		}
		else
		{
			lastError = WeiboInfo.ERR_TEXT;
		}
		
		return result;
	}
	
	/**
	 * The image is sent by file path, and the file must exist. The thumbnail is decoded from that
	 * same file, not from bmp.
	 */
	public boolean shareImage(String path, Bitmap bmp, boolean friend)
	{
		boolean result = false;
		
		if(path != null && path.length() > 0)
		{
			File file = new File(path);
			
			if(file.exists())
			{
				//判断微信是否安装
				if(!api.isWXAppInstalled())
				{
					lastError = WeiboInfo.ERR_NOT_INSTALLED;
				}
				else if(!friend && api.getWXAppSupportAPI() < 0x21020001)
				{
					lastError = WeiboInfo.ERR_VERSION_LOW;//微信版本过低
				}
				else
				{
					WXImageObject imgObj = new WXImageObject();
					imgObj.setImagePath(path);

					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = imgObj;
					
					//设置缩略图
					Bitmap thumbBmp = BitmapUtils.decodeBitmapSampled(context, path, 0, -1.0f, 250, 250, Bitmap.Config.ARGB_8888);
					thumbBmp = BitmapCreator.createBitmap(thumbBmp, 250, 250, -1.0f, 0, Bitmap.Config.ARGB_8888);
					
					int quality = 90;
					msg.thumbData = ImageUtils.JpgEncode(thumbBmp, quality);
					
					// Steps quality down by 5 while the JPEG is over 32768 bytes, so it tries 90,
					// 85 and so on down to 5 at most. That is 18 encodings in the worst case.
					while(msg.thumbData != null && msg.thumbData.length > 32768 && quality > 5)//32K
					{
						quality -= 5;
						msg.thumbData = ImageUtils.JpgEncode(thumbBmp, quality);
					}
					
					// Fails only when the data is still too large. A null encoding does not stop
					// the send; the message then carries no thumbnail data.
					if(msg.thumbData != null && msg.thumbData.length > 32768)
					{
						lastError = WeiboInfo.ERR_THUMBNAIL;
						return result;
					}
					
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.scene = (friend) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
					req.transaction = Tools.buildTransaction("img");
					req.message = msg;
					
					api.registerApp(appId);
					api.sendReq(req);
					
					System.gc();
					
					result = true;
				}
			}
			else
			{
				lastError = WeiboInfo.ERR_IMAGE_MISSING;
			}
		}
		else
		{
			lastError = WeiboInfo.ERR_IMAGE_MISSING;
		}
		
		return result;
	}
	
	/**
	 * bmp becomes the thumbnail. It must be present, not recycled and at most 250 by 250;
	 * otherwise the call fails with ERR_THUMBNAIL before any other check. A null title or text is
	 * sent as an empty string.
	 */
	public boolean shareWebpage(String webpageUrl, String title, String text, Bitmap bmp, boolean friend)
	{
		boolean result = false;
		byte[] thumbData;
		boolean thumbValid = false;
		int quality;
		
		if(bmp != null && !bmp.isRecycled())
		{
			if(bmp.getWidth() <= 250 && bmp.getHeight() <= 250)
			{
				//判断微信是否安装
				if(!api.isWXAppInstalled())
				{
					lastError = WeiboInfo.ERR_NOT_INSTALLED;
				}
				else if(webpageUrl == null || webpageUrl.length() <= 0)
				{
					lastError = WeiboInfo.ERR_URL;
				}
				else if(!friend && api.getWXAppSupportAPI() < 0x21020001)
				{
					lastError = WeiboInfo.ERR_VERSION_LOW;//微信版本过低
				}
				else
				{
					WXWebpageObject webty = new WXWebpageObject();
					webty.webpageUrl = webpageUrl;
					
					WXMediaMessage msg = new WXMediaMessage(webty);
					msg.mediaObject = webty;
					
					if(title == null)
					{
						msg.title = "";
					}
					else
					{
						msg.title = title;
					}
					
					if(text == null)
					{
						msg.description = "";
					}
					else
					{
						msg.description = text;
					}
					
					// Quality 100 is kept if it is at most 32768 bytes. Otherwise the loop
					// re-encodes from 90 down in steps of 5 until a result is strictly under
					// 32768. For example, 40000 bytes at 100, then 35000 at 90, then 31000 at 85
					// sends the quality 85 data. A null encoding at any point fails with
					// ERR_THUMBNAIL.
					thumbData = ImageUtils.JpgEncode(bmp, 100);//缩略图数据参数
					
					if(thumbData == null || thumbData.length > 32768)//32K
					{
						if(thumbData == null)
						{
							lastError = WeiboInfo.ERR_THUMBNAIL;
							return result;
						}
						
						quality = 90;
						
						while(true)
						{
							thumbData = ImageUtils.JpgEncode(bmp, quality);
						
							if(thumbData == null)
							{
								break;
							}
							else if(thumbData.length < 32768)
							{
								thumbValid = true;
								break;
							}
							
							quality -= 5;
						}
						
						if(!thumbValid)
						{
							lastError = WeiboInfo.ERR_THUMBNAIL;
							return result;
						}
					}
					
					msg.thumbData = thumbData;
					
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = Tools.buildTransaction("webpage");
					req.message = msg;
					req.scene = (friend) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
					
					api.registerApp(appId);
					api.sendReq(req);
					
					result = true;
				}
			}
			else
			{
				lastError = WeiboInfo.ERR_THUMBNAIL;
			}
		}
		else
		{
			lastError = WeiboInfo.ERR_THUMBNAIL;
		}
		
		return result;
	}
	
	/**
	 * Always shares into a chat session and has no version check. result starts true and each
	 * failure path clears it. title is passed through as given, including null.
	 */
	public boolean shareFile(String filePath, String title, Bitmap bmp)
	{
		boolean result = true;
		byte[] thumbData;
		boolean thumbValid = false;
		int quality;
		
		if(bmp != null && !bmp.isRecycled())
		{
			if(bmp.getWidth() <= 250 && bmp.getHeight() <= 250)
			{
				//判断微信是否安装
				if(!api.isWXAppInstalled())
				{
					lastError = WeiboInfo.ERR_NOT_INSTALLED;
					
					result = false;
				}
				else if(filePath == null || filePath.length() <= 0)
				{
					lastError = WeiboInfo.ERR_PATH_EMPTY;
					
					result = false;
				}
				else
				{
					WXFileObject fileObj = new WXFileObject();
					fileObj.setFilePath(filePath);
					
					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = fileObj;
					msg.title = title;
					
					// Uses the same thumbnail reduction as shareWebpage: quality 100 first, then
					// 90, 85 and so on until the data is under 32768 bytes, with a null encoding
					// counting as a failure.
					thumbData = ImageUtils.JpgEncode(bmp, 100);//缩略图数据参数
					
					if(thumbData == null || thumbData.length > 32768)//32K
					{
						if(thumbData == null)
						{
							lastError = WeiboInfo.ERR_THUMBNAIL;
							return false;
						}
						
						quality = 90;
						
						while(true)
						{
							thumbData = ImageUtils.JpgEncode(bmp, quality);
						
							if(thumbData == null)
							{
								break;
							}
							else if(thumbData.length < 32768)
							{
								thumbValid = true;
								break;
							}
							
							quality -= 5;
						}
						
						if(!thumbValid)
						{
							lastError = WeiboInfo.ERR_THUMBNAIL;
							return false;
						}
					}
					
					msg.thumbData = thumbData;
					
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = Tools.buildTransaction("file");
					req.message = msg;
					req.scene = SendMessageToWX.Req.WXSceneSession;
					
					api.registerApp(appId);
					api.sendReq(req);
				}
			}
			else
			{
				lastError = WeiboInfo.ERR_THUMBNAIL;
				
				result = false;
			}
		}
		else
		{
			lastError = WeiboInfo.ERR_THUMBNAIL;
			
			result = false;
		}
		
		return result;
	}
	
	/**
	 * bmp only supplies the thumbnail and has no size limit here. The emoji file itself is checked
	 * for format and size.
	 */
	public boolean shareEmoji(String filePath, Bitmap bmp)
	{
		boolean result = true;
		byte[] thumbData;
		boolean thumbValid = false;
		int quality;
		
		if(bmp != null && !bmp.isRecycled())
		{
			//判断微信是否安装
			if(!api.isWXAppInstalled())
			{
				lastError = WeiboInfo.ERR_NOT_INSTALLED;
				
				result = false;
			}
			else if(filePath == null || filePath.length() <= 0)
			{
				lastError = WeiboInfo.ERR_PATH_EMPTY;
				
				result = false;
			}
			else
			{
				//判断动画格式
				BitmapFactory.Options dimenCheck = new BitmapFactory.Options();
				
				// Reads only the header, so the emoji file's type and size are known without
				// decoding its pixels.
				dimenCheck.inJustDecodeBounds = true;
			    BitmapFactory.decodeFile(filePath, dimenCheck);
			    
			    // BitmapFactory leaves outMimeType null when it cannot read the file, which also
			    // covers a missing file; that case is reported as ERR_IMAGE_MISSING.
			    if(dimenCheck.outMimeType == null || dimenCheck.outMimeType.length() <= 0)
			    {
			    	lastError = WeiboInfo.ERR_IMAGE_MISSING;
					
					result = false;
			    }
			    else if(dimenCheck.outWidth > 240 || dimenCheck.outHeight > 240)
			    {
			    	lastError = WeiboInfo.ERR_EMOJI_SIZE;
					
					result = false;
			    }
			    else
			    {
			    	WXEmojiObject emoji = new WXEmojiObject();
					emoji.emojiPath = filePath;
			    	
			    	WXMediaMessage msg = new WXMediaMessage(emoji);
						
					thumbData = ImageUtils.JpgEncode(bmp, 100);//缩略图数据参数
					
					if(thumbData == null || thumbData.length > 32768)//32K
					{
						if(thumbData == null)
						{
							lastError = WeiboInfo.ERR_THUMBNAIL;
							return false;
						}
						
						quality = 90;
						
						while(true)
						{
							thumbData = ImageUtils.JpgEncode(bmp, quality);
						
							if(thumbData == null)
							{
								break;
							}
							else if(thumbData.length < 32768)
							{
								thumbValid = true;
								break;
							}
							
							quality -= 5;
						}
						
						if(!thumbValid)
						{
							lastError = WeiboInfo.ERR_THUMBNAIL;
							return false;
						}
					}
					
					msg.thumbData = thumbData;
						
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = Tools.buildTransaction("emoji");
					req.message = msg;
					req.scene = SendMessageToWX.Req.WXSceneSession;
						
					api.registerApp(appId);
					api.sendReq(req);
				}
			}
		}
		else
		{
			lastError = WeiboInfo.ERR_THUMBNAIL;
			
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Answers a GetMessageFromWX request: bundle is the data of that request, and the reply reuses
	 * its transaction so WeChat can match the two. The full bitmap is sent as image data, and the
	 * thumbnail is the 150-pixel copy from scaleThumbnail.
	 */
	public boolean sendMessageResponse(Bitmap bmp, Bundle bundle)
	{
		boolean result = true;
		
		if(bmp != null && !bmp.isRecycled() && bundle != null)
		{
			WXImageObject imgObj = new WXImageObject(bmp);
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;
			msg.thumbData = Tools.bitmapToBytes(this.scaleThumbnail(bmp), true);
			
			GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
			resp.transaction = getRequestTransaction(bundle);
			resp.message = msg;
			api.sendResp(resp);
			
			System.gc();
		}
		else
		{
			result = false;
			lastError = WeiboInfo.ERR_IMAGE_MISSING;
		}
		
		return result;
	}
	
	/**
	 * Rebuilds the incoming request from the bundle only to read its transaction id.
	 */
	private String getRequestTransaction(Bundle bundle)
	{
		GetMessageFromWX.Req req = new GetMessageFromWX.Req(bundle);
		
		return req.transaction;
	}
	
	/**
	 * Starts WeChat through the package manager's launch intent. When the package is not installed
	 * that intent is null, so only lastError is set.
	 */
	public void launchWeChat()
	{
		PackageManager packageManager = context.getPackageManager();
		
		Intent intent = new Intent();
		
		try
		{
			intent = packageManager.getLaunchIntentForPackage(wechatPackage);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		if(intent != null)
		{
			context.startActivity(intent);
		}
		else
		{
			lastError = WeiboInfo.ERR_NOT_INSTALLED;
		}
	}
	
	/**
	 * Opens WeChat through the SDK instead of the package manager and does nothing when no SDK
	 * object exists.
	 */
	public void openWeChatApp()
	{
		if(api != null)
		{
			api.openWXApp();
		}
	}
	
	/**
	 * Shrinks the image so its longer edge is 150 pixels and keeps the aspect ratio. For example,
	 * 600 by 300 gives a factor of 150/600 = 0.25 and a 150 by 75 result. Smaller images are
	 * returned as a mutable ARGB_8888 copy, so the caller gets a separate bitmap in both cases. A
	 * null or recycled source gives null.
	 */
	public Bitmap scaleThumbnail(Bitmap src)
	{
		if(src == null || src.isRecycled())
		{
			return null;
		}
		else
		{
			Bitmap thumnail;
			int thumnailSize = 150;
			int bmpWidth = src.getWidth();
			int bmpHeight = src.getHeight();
			int scaleEdge = (bmpWidth >= bmpHeight) ? bmpWidth : bmpHeight;
			
			if(scaleEdge > thumnailSize)
			{
				float scaleFactor = thumnailSize * 1.0f / scaleEdge;
				
				Matrix matrix = new Matrix();
				matrix.setScale(scaleFactor, scaleFactor);
				
				thumnail = Bitmap.createBitmap(src, 0, 0, bmpWidth, bmpHeight, matrix, true);
			}
			else
			{
				thumnail = src.copy(Bitmap.Config.ARGB_8888, true);
			}
			
			return thumnail;
		}
	}
	
	/**
	 * Codes without a case here, and a null context, show no toast.
	 */
	public static void showError(Context context, int error, boolean success)
	{
		String toastString = null;
		
		if(context != null)
		{
			switch(error)
			{
				case WeiboInfo.ERR_NOT_INSTALLED://还没有安装微信，需要安装后才能分享。
					toastString = "还没有安装微信，需要安装后才能分享。";
					break;
				case WeiboInfo.ERR_URL://URL地址出现问题。
					toastString = "URL地址出现问题。";
					break;
				case WeiboInfo.ERR_IMAGE_MISSING://图片不存在，请检查图片路径。
					toastString = "图片不存在，请检查图片路径。";
					break;
				case WeiboInfo.ERR_TEXT://文本出现问题。
					toastString = "文本出现问题。";
					break;
				case WeiboInfo.ERR_THUMBNAIL://缩略图出现问题。
					toastString = "缩略图出现问题。";
					break;
				case WeiboInfo.ERR_PATH_EMPTY://文件路径不能为空
					toastString = "文件路径不能为空";
					break;
				case WeiboInfo.ERR_VERSION_LOW://微信版本低请更新到最新版本。
					toastString = "微信版本低请更新到最新版本。";
					break;
			}
			
			if(toastString != null)
			{	
				Toast.makeText(context, toastString, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Authorization code stored by setCode and sent by requestAccessToken; it must be set before
	 * that call.
	 */
	private String code;
	
	public void sendAuthRequest()
	{
		SendAuth.Req req = new SendAuth.Req();
		// Asks for the user-info scope. The state value goes out with the request and WeChat
		// echoes it back in its response.
		req.scope = "snsapi_userinfo";
		req.state = authState;
		api.sendReq(req);
	}
	
	public void setCode(String code)
	{
		this.code = code;
	}
	
	//通过code获取access_token
	private String accessToken;
	private String openId;
	private String refreshToken;
	private String expiresIn;
	
	/**
	 * Exchanges the stored code for tokens with a GET request whose query values are URL-encoded.
	 * A response with errcode gives false. A missing field makes getString throw, the exception is
	 * caught and the result is false, but any fields read before the missing one stay updated.
	 */
	public boolean requestAccessToken()
	{
		NetCore2 net = new NetCore2();
		JSONObject json;
		JSONTokener jsonParser;
		String authUrlBase = "https://api.weixin.qq.com/sns/oauth2/access_token?";
		boolean result = false;
		
		authUrlBase += "appid=" + BaseBlog.urlEncode(appId);
		authUrlBase += "&secret=" + BaseBlog.urlEncode(appSecret);
		authUrlBase += "&code=" + BaseBlog.urlEncode(code);
		authUrlBase += "&grant_type=authorization_code";
		
		byte[] data = net.httpGet(authUrlBase).data;
		String dataStr = Tools.bytesToString(data);
		
		if(dataStr != null && !dataStr.equals(""))
		{
			try
			{
				jsonParser = new JSONTokener(dataStr);
				json = (JSONObject)jsonParser.nextValue();
				
				if(json.has("errcode"))
				{
					result = false;
				}
				else
				{
					accessToken = json.getString("access_token");
					openId = json.getString("openid");
					refreshToken = json.getString("refresh_token");
					// expires_in is stored as text, not converted to a number.
					expiresIn = json.getString("expires_in");
					
					result = true;
				}
			}catch(Throwable e){
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	private String unionId;
	
	/**
	 * Uses the accessToken and openId from a successful requestAccessToken. Only unionid is kept
	 * from the reply, and a reply without it ends in a caught exception and false.
	 */
	public boolean requestUserInfo()
	{
		NetCore2 net = new NetCore2();
		JSONObject json;
		JSONTokener jsonParser;
		String authUrlBase = "https://api.weixin.qq.com/sns/userinfo?";
		boolean result = false;
		
		authUrlBase += "access_token=" + BaseBlog.urlEncode(accessToken);
		authUrlBase += "&openid=" + BaseBlog.urlEncode(openId);
		
		byte[] data = net.httpGet(authUrlBase).data;
		String dataStr = Tools.bytesToString(data);
		
		if(dataStr != null && !dataStr.equals(""))
		{
			try
			{
				jsonParser = new JSONTokener(dataStr);
				json = (JSONObject)jsonParser.nextValue();
				
				if(json.has("errcode"))
				{
					result = false;
				}
				else
				{
					unionId = json.getString("unionid");
					
					result = true;
				}
			}catch(Throwable e){
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * Each getter returns null until the request that fills its field has succeeded.
	 */
	public String getAccessToken()
	{
		return this.accessToken;
	}
	
	public String getOpenId()
	{
		return this.openId;
	}
	
	public String getRefreshToken()
	{
		return this.refreshToken;
	}
	
	public String getUnionId()
	{
		return this.unionId;
	}
	
	public String getExpiresIn()
	{
		return this.expiresIn;
	}
}
