package cn.garmevio.blogcore;

/**
 * The app's keys and redirect addresses on each platform. They are settings: the values here are
 * placeholders, as the platforms' SDKs in this build are stand-ins.
 */
public class BlogConfig
{
	public static String WEIXIN_APP_ID = "wx_app_id";
	public static String WEIXIN_APP_SECRET = "wx_app_secret";

	public static String SINA_APP_KEY = "sina_app_key";
	public static String SINA_APP_SECRET = "sina_app_secret";
	public static String SINA_REDIRECT_URL = "http://world.example/sina/callback";

	public static String qzoneAppKey = "qzone_app_key";
	public static String qzoneAppSecret = "qzone_app_secret";
	public static String qzoneRedirectUrl = "http://world.example/qzone/callback";
	public static String tengxunRedirectUrl = "http://world.example/tengxun/callback";

	public static String facebookAppId = "facebook_app_id";
	public static String facebookAppSecret = "facebook_app_secret";
	public static String facebookRedirectUrl = "http://world.example/facebook/callback";

	public static String twitterKey = "twitter_key";
	public static String twitterSecret = "twitter_secret";
	public static String twitterCallbackUrl = "http://world.example/twitter/callback";

	public static String renrenApiKey = "renren_api_key";
	public static String renrenSecretKey = "renren_secret_key";
	public static String renrenRedirectUrl = "http://world.example/renren/callback";
}
