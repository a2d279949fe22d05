package cn.garmevio.config;

import android.os.Environment;
import android.view.View;

import java.io.File;

import cn.garmevio.jane.util.Utils;

/**
 * App-wide settings and run-time state. The bar heights are in pixels of this screen (design units
 * of the 720-wide design, scaled); the free-space limits are in bytes, maxPercent in megabytes.
 * The six template themes (0 PuzzleWall, 1 PuzzleNote, 2 Cover, 3 PhotoSplice, 4 VisitingCard,
 * 5 PostCard) index the STYLE_ and TEMPLATE_ tables.
 */
public class Constant
{
	public static final String APP_PATH = Environment.getExternalStorageDirectory() + File.separator + "PocoJane/appdata/";
	public static final String MIX_JSON_PATH = "PocoJane/appdata/mix/mix.json";
	public static final String MIX_BITMAP_PATH = "PocoJane/appdata/mix/";

	private static final String[] THEMES = {"PuzzleWall", "PuzzleNote", "Cover", "PhotoSplice", "VisitingCard", "PostCard"};
	/** Asset folder of each theme's built-in templates. */
	public static final String[] STYLE_ASSET_PATHS = new String[THEMES.length];
	/** Asset file listing each theme's built-in template previews. */
	public static final String[] TEMPLATE_ASSET_PATHS = new String[THEMES.length];
	/** Folder under external storage of each theme's downloaded templates. */
	public static final String[] STYLE_DIRS = new String[THEMES.length];
	static
	{
		for (int i = 0; i < THEMES.length; i++)
		{
			STYLE_ASSET_PATHS[i] = "template/" + THEMES[i] + "/";
			TEMPLATE_ASSET_PATHS[i] = "template/" + THEMES[i] + ".json";
			STYLE_DIRS[i] = "PocoJane/appdata/" + THEMES[i] + "/";
		}
	}

	/** Built-in font ids are this plus the font's hexadecimal tracking id. */
	public static final int FONT_ID_PREFIX = 100000;

	public static final long MIN_SDCARD_SPACE = 10L * 1024 * 1024;
	public static long minFreeSpace = 10L * 1024 * 1024;
	public static long minDraftSpace = 10L * 1024 * 1024;
	public static long maxPercent = 10;

	public static final int ROW_WIDTH_LARGE = Utils.getRealPixel(660);
	public static final int ROW_WIDTH_MEDIUM = Utils.getRealPixel(550);

	public static int statusBarHeight = Utils.getStatusBarHeight(null);
	public static int navBarHeight = 0;
	public static int topBarHeight = Utils.getRealPixel(90);
	public static int titleHeight = Utils.getRealPixel(90);
	public static int textBarHeight = Utils.getRealPixel(100);
	public static int editBarHeight = Utils.getRealPixel(200);
	public static int shapeBarHeight = Utils.getRealPixel(200);
	public static int colorBarHeight = Utils.getRealPixel(100);
	public static int fontBarHeight = Utils.getRealPixel(100);
	public static int inputBarHeight = Utils.getRealPixel(100);
	public static int keyboardHeightOffset = Utils.getRealPixel(50);
	public static int defaultListFrameHeight = Utils.getRealPixel(500);
	public static int listFrameHeight = defaultListFrameHeight;
	public static int infoTextVisibility = View.GONE;

	/** CHANNEL_ID from the manifest's meta-data; 4 is the official website's channel. */
	public static int currentState = 0;
	public static int channelType = 0;
	public static int runMode = 0;
	public static int maxCount = 0;
	public static int templateCount = 0;
	public static int draftTemplateCount = 0;

	public static boolean isTempDraft = false;
	public static boolean isLowPerformance = false;
	public static boolean longTimerDelay = false;
	public static boolean defaultEnabled = true;
	public static boolean addNew = false;
	public static boolean loginFlag = false;
	public static boolean refreshLoginState = false;
	public static boolean showUserRedDot = false;
	public static boolean guideFromMainPage = false;
	public static boolean guideFromUserCenter = false;
}
