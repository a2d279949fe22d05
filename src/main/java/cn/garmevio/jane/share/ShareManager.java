package cn.garmevio.jane.share;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import cn.garmevio.blogcore.FacebookBlog;
import cn.garmevio.blogcore.QzoneBlog2;
import cn.garmevio.blogcore.SinaBlog;
import cn.garmevio.blogcore.WeiXinBlog;

/**
 * Sends one share to a platform: the caller picks the platform (setPlatform), fills the content
 * (title, text, link, image) and calls share(). The result reaches shareCallback: at once when the
 * platform's app is missing or the request can't be made, else when the platform answers (WeChat
 * through WXEntryActivity, QQ/QZone and Weibo through the host's onActivityResult).
 */
public class ShareManager
{
	public static final int WEIXIN = 10000;
	public static final int WEIXIN_MOMENTS = 10001;
	public static final int QZONE = 10004;
	public static final int QQ = 10005;
	public static final int SINA = 1005;
	public static final int FACEBOOK = 1006;

	public interface ShareCallback
	{
		void success();

		void fail();
	}

	/** The code of the last WeChat authorisation, left by WXEntryActivity. */
	public static String LAST_SHARE_TAG;
	/** The callback of the share under way; the platform's answer is reported to it. */
	public static ShareCallback shareCallback;
	/** Only clears the slot once the share has ended. */
	public static final ShareCallback defaultCallback = new ShareCallback()
	{
		@Override
		public void success()
		{
			shareCallback = null;
		}

		@Override
		public void fail()
		{
			shareCallback = null;
		}
	};

	private static final String SHARE_URL = "http://world.example/app/jane/share.php";

	private Context context;
	private int platform = -1;
	private String title;
	private String text;
	private String link;
	private String imagePath;
	private String thumbUrl;
	private boolean silent;
	private boolean extraFlag;

	private WeiXinBlog weixinBlog;
	private SinaBlog sinaBlog;
	private QzoneBlog2 qzoneBlog;
	private FacebookBlog facebookBlog;

	public ShareManager(Context context)
	{
		this.context = context;
	}

	/** The link that recommends the app. */
	public String getShareUrl()
	{
		return SHARE_URL;
	}

	public ShareManager setPlatform(int platform)
	{
		this.platform = platform;
		return this;
	}

	public ShareManager setTitle(String title)
	{
		this.title = title;
		return this;
	}

	public ShareManager setText(String text)
	{
		this.text = text;
		return this;
	}

	public ShareManager setLink(String link)
	{
		this.link = link;
		return this;
	}

	public ShareManager setImagePath(String imagePath)
	{
		this.imagePath = imagePath;
		return this;
	}

	/** A file (such as a video) that WeChat receives as it is, with the image as its cover. */
	public ShareManager setThumbUrl(String thumbUrl)
	{
		this.thumbUrl = thumbUrl;
		return this;
	}

	/** When silent, no toast tells that the platform's app is missing. */
	public ShareManager setSilentMode(boolean silent)
	{
		this.silent = silent;
		return this;
	}

	/** The next share only opens the platform's app, where the user picks what to send. */
	public ShareManager setExtraFlag()
	{
		extraFlag = true;
		return this;
	}

	public ShareManager setCallback(ShareCallback callback)
	{
		shareCallback = callback;
		return this;
	}

	public WeiXinBlog getWeixinBlog()
	{
		return weixinBlog;
	}

	public SinaBlog getSinaBlog()
	{
		return sinaBlog;
	}

	public QzoneBlog2 getQzoneBlog()
	{
		return qzoneBlog;
	}

	public boolean checkPlatformInstalled(int platform)
	{
		String pkg;
		String name;
		switch(platform)
		{
			case WEIXIN:
			case WEIXIN_MOMENTS:
				pkg = WeiXinBlog.wechatPackage;
				name = "微信";
				break;
			case QZONE:
			case QQ:
				pkg = "com.tencent.mobileqq";
				name = "QQ";
				break;
			case SINA:
				pkg = "com.sina.weibo";
				name = "新浪微博";
				break;
			case FACEBOOK:
				pkg = "com.facebook.katana";
				name = "Facebook";
				break;
			default:
				return true;
		}
		boolean installed;
		try
		{
			installed = context.getPackageManager().getPackageInfo(pkg, 0) != null;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			installed = false;
		}
		if(!installed && !silent)
		{
			Toast.makeText(context, "还没有安装" + name, Toast.LENGTH_SHORT).show();
		}
		return installed;
	}

	/**
	 * Shares what a page's jane://action_share/?... link asks for: shareplatform (weixin, sina or
	 * qqzone; weixinuser 0 picks Moments), sharetxt and sharelink.
	 */
	public ShareManager handleShareUrl(String url)
	{
		java.util.Map<String, String> params = new java.util.HashMap<String, String>();
		int q = url == null ? -1 : url.indexOf('?');
		if (q >= 0)
		{
			for (String pair : url.substring(q + 1).split("&"))
			{
				int eq = pair.indexOf('=');
				if (eq > 0) params.put(pair.substring(0, eq), android.net.Uri.decode(pair.substring(eq + 1)));
			}
		}
		String where = params.get("shareplatform");
		int target = "weixin".equals(where) ? ("0".equals(params.get("weixinuser")) ? WEIXIN_MOMENTS : WEIXIN)
				: "sina".equals(where) ? SINA : "qqzone".equals(where) ? QZONE : -1;
		return setPlatform(target).setTitle(params.get("sharetxt")).setText(params.get("sharetxt")).setLink(params.get("sharelink")).share();
	}

	public ShareManager share()
	{
		if(!checkPlatformInstalled(platform))
		{
			report(false);
			clearContent();
			return this;
		}
		boolean sent;
		switch(platform)
		{
			case WEIXIN:
			case WEIXIN_MOMENTS:
				sent = shareWeixin(platform == WEIXIN);
				break;
			case QZONE:
			case QQ:
				sent = shareQzone();
				break;
			case SINA:
				sent = shareSina();
				break;
			case FACEBOOK:
				sent = shareFacebook();
				break;
			default:
				sent = false;
				break;
		}
		if(!sent)
		{
			report(false);
		}
		clearContent();
		return this;
	}

	/** The next share starts empty: callers set its content before or after choosing the platform. */
	private void clearContent()
	{
		title = null;
		text = null;
		link = null;
		imagePath = null;
		thumbUrl = null;
		extraFlag = false;
	}

	private boolean shareWeixin(boolean friend)
	{
		weixinBlog = new WeiXinBlog(context);
		if(!weixinBlog.checkAndRegister())
		{
			return false;
		}
		if(extraFlag)
		{
			weixinBlog.openWeChatApp();
			return true;
		}
		Bitmap thumb = weixinBlog.scaleThumbnail(decode(imagePath));
		if(!TextUtils.isEmpty(thumbUrl))
		{
			return weixinBlog.shareFile(thumbUrl, title, thumb);
		}
		if(!TextUtils.isEmpty(link))
		{
			return weixinBlog.shareWebpage(link, title, text, thumb, friend);
		}
		if(!TextUtils.isEmpty(imagePath))
		{
			return weixinBlog.shareImage(imagePath, thumb, friend);
		}
		return weixinBlog.shareText(title, friend);
	}

	private boolean shareQzone()
	{
		qzoneBlog = new QzoneBlog2(context);
		if(extraFlag)
		{
			qzoneBlog.openQQ();
			return true;
		}
		qzoneBlog.setShareListener(new QzoneBlog2.SendQQorQzoneCompletelistener()
		{
			@Override
			public void onResult(int status)
			{
				report(status == QzoneBlog2.RESULT_SUCCESS);
			}
		});
		if(platform == QQ && TextUtils.isEmpty(link))
		{
			return qzoneBlog.shareLocalImageToQQ(imagePath);
		}
		if(!TextUtils.isEmpty(link))
		{
			return qzoneBlog.shareToQzoneUrl(text, imagePath, title, link);
		}
		return qzoneBlog.publishToQzone(1, imagePath);
	}

	private boolean shareSina()
	{
		sinaBlog = new SinaBlog(context);
		if(extraFlag)
		{
			sinaBlog.openClient();
			return true;
		}
		sinaBlog.setSendResponse(new SinaBlog.SendSinaResponse()
		{
			@Override
			public void onResponse(boolean success, int response)
			{
				report(success);
			}
		});
		String words = (title == null ? "" : title) + (text == null ? "" : text);
		if(!TextUtils.isEmpty(link))
		{
			return sinaBlog.shareTextWithWebpage(words, imagePath, title, text, decode(imagePath), link);
		}
		return sinaBlog.shareTextWithImage(title, text, imagePath);
	}

	private boolean shareFacebook()
	{
		facebookBlog = new FacebookBlog(context);
		FacebookBlog.FaceBookSendCompleteCallback callback = new FacebookBlog.FaceBookSendCompleteCallback()
		{
			@Override
			public void onResult(int errorNo, String errorMessage)
			{
				report(errorNo == 0);
			}
		};
		if(!TextUtils.isEmpty(link))
		{
			return facebookBlog.shareLink(title, text, link, callback);
		}
		return facebookBlog.shareBitmap(decode(imagePath), callback);
	}

	private static Bitmap decode(String path)
	{
		return TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path);
	}

	private static void report(boolean success)
	{
		ShareCallback callback = shareCallback;
		if(callback != null)
		{
			if(success)
			{
				callback.success();
			}
			else
			{
				callback.fail();
			}
		}
	}
}
