package com.garnefen.circle;

/**
 * The community's folders under external storage (each starting with '/', to be appended to the
 * storage path; CACHE_PATH ends with '/' as the file cache wants) and its sign-in redirect
 * address. setRootDir moves them all under another root folder.
 */
public class Constant {

	public static final String DEFAULT_ROOT = "/Community";

	/** The Weibo sign-in redirect address; the login answer may replace it. */
	public static String redirectUrl = "https://api.weibo.com/oauth2/default.html";
	public static String wapUrl = redirectUrl;
	public static String REDIRECT_URL = redirectUrl;

	public static String APP_DIR;
	public static String PATH_APP;
	public static String PATH_APPDIR;
	public static String PATH_APPDATA;
	public static String appDataDir;
	public static String CACHE_PATH;
	public static String cacheDir;
	public static String TEMP_DIR;
	public static String PATH_TEMP;
	public static String tempDir;
	public static String TEMP_IMAGE_PATH;
	public static String imageCacheDir;
	public static String localPageCacheDir;
	public static String localPageImageCacheDir;
	public static String localPageVideoCacheDir;
	public static String videoNoMediaDir;
	public static String PATH_VIDEO_TEMP;
	public static String webCacheDir;
	public static String webImageCacheDir;
	public static String cameraImageCacheDir;
	public static String CAMERA_PATH;
	public static String PATH_CAMERA;
	public static String imageDir;
	public static String circleImageDir;
	public static String circleMapDir;
	public static String thumbsDir;
	public static String userIconDir;
	public static String pluginDir;
	public static String chatRecDir;
	public static String voiceDir;
	public static String imDir;
	public static String MQTT_CACHE_PATH;
	/** Pictures the user saves, in the gallery's folder. */
	public static String SAVE_IMAGE_DIR;
	public static String PHOTO_DIR;
	public static String PHOTO_SAVE_DIR;
	public static String PATH_IMAGE_SAVE;
	public static String PATH_IMAGE_DOWNLOAD;
	public static String DOWNLOAD_DIR;

	static {
		setRootDir(DEFAULT_ROOT);
	}

	/** Puts every folder under the root (a folder name such as "/Community"); empty keeps the default. */
	public static void setRootDir(String root) {
		if (root == null || root.length() == 0 || root.contains("://")) root = DEFAULT_ROOT;
		if (!root.startsWith("/")) root = "/" + root;
		if (root.endsWith("/")) root = root.substring(0, root.length() - 1);
		APP_DIR = PATH_APP = PATH_APPDIR = root;
		PATH_APPDATA = appDataDir = root + "/appdata";
		cacheDir = root + "/cache";
		CACHE_PATH = cacheDir + "/";
		TEMP_DIR = PATH_TEMP = tempDir = root + "/temp";
		TEMP_IMAGE_PATH = tempDir + "/image";
		imageCacheDir = cacheDir + "/image";
		localPageCacheDir = root + "/local";
		localPageImageCacheDir = localPageCacheDir + "/image";
		localPageVideoCacheDir = localPageCacheDir + "/video";
		videoNoMediaDir = root + "/.video";
		PATH_VIDEO_TEMP = tempDir + "/video/";
		webCacheDir = cacheDir + "/web";
		webImageCacheDir = webCacheDir + "/image";
		cameraImageCacheDir = CAMERA_PATH = PATH_CAMERA = root + "/camera";
		imageDir = root + "/image";
		circleImageDir = imageDir + "/circle";
		circleMapDir = imageDir + "/map";
		thumbsDir = cacheDir + "/thumbs";
		userIconDir = cacheDir + "/icon";
		pluginDir = root + "/plugins";
		chatRecDir = root + "/chat/record";
		voiceDir = root + "/chat/voice";
		imDir = root + "/chat/db";
		MQTT_CACHE_PATH = root + "/chat/cache";
		SAVE_IMAGE_DIR = PHOTO_DIR = PHOTO_SAVE_DIR = PATH_IMAGE_SAVE = "/DCIM" + root;
		PATH_IMAGE_DOWNLOAD = DOWNLOAD_DIR = root + "/download";
	}
}
