package cn.garmevio.jane.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's shared helpers: sizes given in units of a 720 x 1280 design scaled to this screen,
 * screen and page backgrounds (a blurred, darkened copy of what is on screen), bitmap scaling,
 * version and channel lookups, storage paths and the media scanner. The code calls several of
 * them under more than one name; each such name hands on to one implementation.
 */
public class Utils
{
	private static final int DESIGN_WIDTH = 720;
	private static final int DESIGN_HEIGHT = 1280;
	private static final int BACKGROUND_DARKEN = 0x66000000;

	public static int screenWidth, screenHeight, screenW, screenH, sScreenWidth;
	private static float density = 2f;

	/** Reads the screen size; called at start, and on first use by any size method. */
	public static void init(Context context)
	{
		DisplayMetrics dm = (context != null ? context.getResources() : Resources.getSystem()).getDisplayMetrics();
		density = dm.density;
		screenWidth = screenW = sScreenWidth = Math.min(dm.widthPixels, dm.heightPixels);
		screenHeight = screenH = Math.max(dm.widthPixels, dm.heightPixels);
	}

	private static void ensureInit()
	{
		if (screenWidth <= 0) init(null);
	}

	// ---- sizes: design units (720 wide) to pixels of this screen ----

	public static int getRealPixel(int size) { ensureInit(); return Math.round(size * (float) screenWidth / DESIGN_WIDTH); }
	public static float getRealPixelF(float size) { ensureInit(); return size * screenWidth / DESIGN_WIDTH; }
	public static int scaleSize(int size) { return getRealPixel(size); }
	public static int dpToPx(int size) { return getRealPixel(size); }
	public static int scalePx(int size) { return getRealPixel(size); }
	public static int toPx(int size) { return getRealPixel(size); }
	public static int toRealPixel(int size) { return getRealPixel(size); }
	public static int dp(int size) { return getRealPixel(size); }
	public static int toScreenPx(int size) { return getRealPixel(size); }
	public static int scalePixel(int size) { return getRealPixel(size); }
	public static int toPixel(int size) { return getRealPixel(size); }
	public static int toDp(int size) { return getRealPixel(size); }
	public static int scaleToScreen(int size) { return getRealPixel(size); }
	public static int scaledPx(int size) { return getRealPixel(size); }
	public static int getScaledSize(int size) { return getRealPixel(size); }
	public static int scaleDp(int size) { return getRealPixel(size); }
	public static int toScreenPixel(int size) { return getRealPixel(size); }
	public static int scaleDimension(int size) { return getRealPixel(size); }
	public static int toPixels(int size) { return getRealPixel(size); }
	public static int scale(int size) { return getRealPixel(size); }
	public static int scaleByWidth(int size) { return getRealPixel(size); }
	public static int scalePixels(int size) { return getRealPixel(size); }
	public static int getMyWidthHeight(int size) { return getRealPixel(size); }
	public static int getScaledMargin(int size) { return getRealPixel(size); }
	public static int dpToPxInt(int size) { return getRealPixel(size); }
	public static int getRealPx(int size) { return getRealPixel(size); }
	public static int scaleWidth(int size) { return getRealPixel(size); }
	public static int getScaledPixel(int size) { return getRealPixel(size); }
	public static int dpToPxFloat(float size) { return Math.round(getRealPixelF(size)); }
	public static int dpToPx(float size) { return Math.round(getRealPixelF(size)); }
	public static int dipToPx(float size) { return Math.round(getRealPixelF(size)); }
	public static int dipToPixel(float size) { return Math.round(getRealPixelF(size)); }
	public static float spToPx(float size) { return getRealPixelF(size); }
	public static float toTextPixel(float size) { return getRealPixelF(size); }
	public static float scaledFloat(float size) { return getRealPixelF(size); }

	/** Design units of the 1280-high design to pixels of this screen's height. */
	public static int scaleHeight(int size) { ensureInit(); return Math.round(size * (float) screenHeight / DESIGN_HEIGHT); }
	public static int scaleByHeight(int size) { return scaleHeight(size); }
	public static int dpToPxVertical(int size) { return scaleHeight(size); }
	public static int getHeightPx(int size) { return scaleHeight(size); }
	public static int getRealPixelHeight(int size) { return scaleHeight(size); }

	public static int getScreenWidth() { ensureInit(); return screenWidth; }
	public static int getScreenW() { return getScreenWidth(); }
	public static int getmScreenWidth() { return getScreenWidth(); }
	public static int getScreenHeight() { ensureInit(); return screenHeight; }
	public static int getScreenH() { return getScreenHeight(); }

	/** The screen's height less the status bar. */
	public static int getVisibleHeight() { return getScreenHeight() - getStatusBarHeight(null); }

	private static int dimen(Context context, String name)
	{
		Resources res = context != null ? context.getResources() : Resources.getSystem();
		int id = res.getIdentifier(name, "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	public static int getStatusBarHeight(Context context) { return dimen(context, "status_bar_height"); }

	/** Height of the on-screen navigation bar, 0 where the device has none. */
	public static int getNavigationBarHeight(Context context)
	{
		if (context instanceof Activity)
		{
			DisplayMetrics real = new DisplayMetrics(), shown = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getRealMetrics(real);
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(shown);
			return Math.max(0, real.heightPixels - shown.heightPixels);
		}
		return 0;
	}

	public static int getVirtualBarHeight(Context context) { return getNavigationBarHeight(context); }

	public static int measureTextWidth(TextView view, String text)
	{
		return (int) Math.ceil(view.getPaint().measureText(text)) + view.getPaddingLeft() + view.getPaddingRight();
	}

	/** Sets the layer type named by one of View's LAYER_TYPE_ constants. */
	public static void setLayerType(View view, String layerType)
	{
		int type = "LAYER_TYPE_SOFTWARE".equals(layerType) ? View.LAYER_TYPE_SOFTWARE
				: "LAYER_TYPE_HARDWARE".equals(layerType) ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE;
		view.setLayerType(type, null);
	}

	public static void hideSoftInput(Context context, IBinder windowToken)
	{
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && windowToken != null) imm.hideSoftInputFromWindow(windowToken, 0);
	}

	public static void hideKeyboard(Context context, IBinder windowToken) { hideSoftInput(context, windowToken); }
	public static void hideInput(Context context, IBinder windowToken) { hideSoftInput(context, windowToken); }

	public static void showMessage(Context context, String message)
	{
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	// ---- backgrounds: a screen shot, scaled down, blurred and darkened ----

	/** What the activity's window shows now, or null where it has no size yet. */
	public static Bitmap takeScreenShot(Context context)
	{
		if (!(context instanceof Activity)) return null;
		View decor = ((Activity) context).getWindow().getDecorView();
		if (decor.getWidth() <= 0 || decor.getHeight() <= 0) return null;
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		return bmp;
	}

	public static Bitmap takeScreenshot(Context context) { return takeScreenShot(context); }
	public static Bitmap captureScreen(Context context) { return takeScreenShot(context); }
	public static Bitmap getScreenBitmap(Context context) { return takeScreenShot(context); }
	public static Bitmap getActivityBitmap(Context context) { return takeScreenShot(context); }

	/**
	 * A quarter-size copy of src, box-blurred and darkened, for a page's background. Null for a
	 * null or recycled src.
	 */
	public static Bitmap makeBackgroundBitmap(Bitmap src)
	{
		if (src == null || src.isRecycled()) return null;
		int w = Math.max(1, src.getWidth() / 4), h = Math.max(1, src.getHeight() / 4);
		Bitmap small = Bitmap.createScaledBitmap(src, w, h, true);
		if (small == src) small = src.copy(Bitmap.Config.ARGB_8888, true);
		int[] px = new int[w * h];
		small.getPixels(px, 0, w, 0, 0, w, h);
		boxBlur(px, w, h, 6);
		Bitmap out = Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
		new Canvas(out).drawColor(BACKGROUND_DARKEN);
		if (small != src) small.recycle();
		return out;
	}

	private static void boxBlur(int[] px, int w, int h, int r)
	{
		int[] tmp = new int[px.length];
		blurPass(px, tmp, w, h, r, 1, w);
		blurPass(tmp, px, h, w, r, w, 1);
	}

	/** One pass along lines of length len (step apart), lines count lineStep apart. */
	private static void blurPass(int[] in, int[] out, int len, int lines, int r, int step, int lineStep)
	{
		for (int l = 0; l < lines; l++)
		{
			int base = l * lineStep;
			for (int i = 0; i < len; i++)
			{
				int a = 0, rr = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++, n++)
				{
					int c = in[base + k * step];
					a += c >>> 24; rr += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
				}
				out[base + i * step] = Color.argb(a / n, rr / n, g / n, b / n);
			}
		}
	}

	public static Bitmap applyFilterDarken(Bitmap src) { return makeBackgroundBitmap(src); }
	public static Bitmap toBackgroundBitmap(Bitmap src) { return makeBackgroundBitmap(src); }
	public static Bitmap makeBackground(Bitmap src) { return makeBackgroundBitmap(src); }
	public static Bitmap makePageBackground(Bitmap src) { return makeBackgroundBitmap(src); }
	public static Bitmap createBackground(Bitmap src) { return makeBackgroundBitmap(src); }
	public static Bitmap blur(Bitmap src) { return makeBackgroundBitmap(src); }
	public static Bitmap blurBitmap(Bitmap src) { return makeBackgroundBitmap(src); }
	public static Bitmap makeBlurBitmap(Bitmap src) { return makeBackgroundBitmap(src); }
	public static Bitmap createBlurBitmap(Bitmap src) { return makeBackgroundBitmap(src); }

	public static Drawable toFilteredDrawable(Bitmap src) { return toDrawable(makeBackgroundBitmap(src)); }
	public static Drawable toFilteredDrawableC(Bitmap src) { return toFilteredDrawable(src); }
	public static Drawable toBackgroundDrawable(Bitmap src) { return toFilteredDrawable(src); }
	public static Drawable createBlurDrawable(Bitmap src) { return toFilteredDrawable(src); }

	/** The page background made from what the context's activity shows now. */
	public static Bitmap getBlurScreenshot(Context context)
	{
		Bitmap shot = takeScreenShot(context);
		Bitmap bg = makeBackgroundBitmap(shot);
		if (shot != null) shot.recycle();
		if (bg == null)
		{
			bg = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			bg.eraseColor(0xff333333);
		}
		return bg;
	}

	public static Bitmap takeBlurScreenShot(Context context) { return getBlurScreenshot(context); }
	public static Bitmap loadDefaultBackground(Context context) { return getBlurScreenshot(context); }
	public static Bitmap getBackgroundBitmap(Context context) { return getBlurScreenshot(context); }
	public static Bitmap getDefaultBgBitmap(Context context) { return getBlurScreenshot(context); }
	public static Bitmap getPageBackground(Context context) { return getBlurScreenshot(context); }
	public static Bitmap getBackground(Context context) { return getBlurScreenshot(context); }

	public static BitmapDrawable toDrawable(Bitmap bmp)
	{
		return bmp == null ? null : new BitmapDrawable(Resources.getSystem(), bmp);
	}

	public static BitmapDrawable bitmapToDrawable(Bitmap bmp) { return toDrawable(bmp); }

	/** src itself when usable, else null. */
	public static Bitmap getUsableBitmap(Bitmap src) { return src != null && !src.isRecycled() ? src : null; }

	// ---- bitmap scaling ----

	/** src scaled so its longer side is at most maxSide; src itself when it already fits. */
	public static Bitmap scaleBitmap(Bitmap src, int maxSide)
	{
		if (src == null || maxSide <= 0) return src;
		int w = src.getWidth(), h = src.getHeight();
		if (w <= maxSide && h <= maxSide) return src;
		float s = (float) maxSide / Math.max(w, h);
		return Bitmap.createScaledBitmap(src, Math.max(1, Math.round(w * s)), Math.max(1, Math.round(h * s)), true);
	}

	public static Bitmap scaleToMax(Bitmap src, int maxSide) { return scaleBitmap(src, maxSide); }
	public static Bitmap scaleToSize(Bitmap src, int maxSide) { return scaleBitmap(src, maxSide); }
	public static Bitmap scaleDownBitmap(Bitmap src, int maxSide) { return scaleBitmap(src, maxSide); }
	public static Bitmap limitBitmapSize(Bitmap src, int maxSide) { return scaleBitmap(src, maxSide); }

	/** src scaled to the given width, keeping its aspect ratio. */
	public static Bitmap scaleToWidth(Bitmap src, int width)
	{
		if (src == null || width <= 0 || src.getWidth() == width) return src;
		int h = Math.max(1, Math.round(src.getHeight() * (float) width / src.getWidth()));
		return Bitmap.createScaledBitmap(src, width, h, true);
	}

	/** A new bitmap of the given size and config with src drawn scaled into it. */
	public static Bitmap createScaledBitmap(Bitmap src, int width, int height, Bitmap.Config config)
	{
		Bitmap out = Bitmap.createBitmap(width, height, config);
		Matrix m = new Matrix();
		m.setScale((float) width / src.getWidth(), (float) height / src.getHeight());
		new Canvas(out).drawBitmap(src, m, new Paint(Paint.FILTER_BITMAP_FLAG));
		return out;
	}

	// ---- pressed-state drawables ----

	public static StateListDrawable createPressSelector(Context context, Drawable normal, Drawable pressed)
	{
		StateListDrawable d = new StateListDrawable();
		d.addState(new int[]{android.R.attr.state_pressed}, pressed);
		d.addState(new int[]{android.R.attr.state_selected}, pressed);
		d.addState(new int[]{}, normal);
		return d;
	}

	public static StateListDrawable createSelector(Context context, Drawable normal, Drawable pressed) { return createPressSelector(context, normal, pressed); }
	public static StateListDrawable createStateDrawable(Context context, Drawable normal, Drawable pressed) { return createPressSelector(context, normal, pressed); }
	public static StateListDrawable createPressedDrawable(Context context, Drawable normal, Drawable pressed) { return createPressSelector(context, normal, pressed); }
	public static StateListDrawable createPressedSelector(Context context, Drawable normal, Drawable pressed) { return createPressSelector(context, normal, pressed); }
	public static StateListDrawable newSelector(Context context, Drawable normal, Drawable pressed) { return createPressSelector(context, normal, pressed); }

	public static StateListDrawable createPressSelectorFromRes(Context context, int normalRes, int pressedRes)
	{
		Resources res = context.getResources();
		return createPressSelector(context, res.getDrawable(normalRes), res.getDrawable(pressedRes));
	}

	public static StateListDrawable createSelectorFromRes(Context context, int normalRes, int pressedRes) { return createPressSelectorFromRes(context, normalRes, pressedRes); }
	public static StateListDrawable createStateDrawable(Context context, int normalRes, int pressedRes) { return createPressSelectorFromRes(context, normalRes, pressedRes); }

	// ---- image rotation from the file's EXIF orientation, in degrees ----

	public static int getImageRotation(String path)
	{
		if (path == null) return 0;
		try
		{
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL))
			{
				case ExifInterface.ORIENTATION_ROTATE_90: return 90;
				case ExifInterface.ORIENTATION_ROTATE_180: return 180;
				case ExifInterface.ORIENTATION_ROTATE_270: return 270;
				default: return 0;
			}
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	public static int getExifRotation(String path) { return getImageRotation(path); }
	public static int readImageRotation(String path) { return getImageRotation(path); }
	public static int getRotation(String path) { return getImageRotation(path); }
	public static int getJpgRotation(String path) { return getImageRotation(path); }

	// ---- versions, channel, ids ----

	private static PackageInfo packageInfo(Context context)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static String getVersionName(Context context)
	{
		PackageInfo info = context == null ? null : packageInfo(context);
		return info != null && info.versionName != null ? info.versionName : "";
	}

	public static String getAppVersionName(Context context) { return getVersionName(context); }
	public static String getAppVersion(Context context) { return getVersionName(context); }
	public static String getVersionText(Context context) { return getVersionName(context); }
	public static String getClientVersion(Context context) { return getVersionName(context); }
	public static String getFlavorVersion(Context context) { return getVersionName(context); }
	public static String getFontVersion(Context context) { return getVersionName(context); }
	public static String getTemplateVersion(Context context) { return getVersionName(context); }
	public static String getUnlockVersion(Context context) { return getVersionName(context); }

	/** The version name with the build tag after it, as a debug build reports itself. */
	public static String getFullVersionName(Context context)
	{
		String tag = getBuildTag(context);
		return tag.length() == 0 ? getVersionName(context) : getVersionName(context) + "_" + tag;
	}

	public static String getDebugVersionName(Context context) { return getFullVersionName(context); }

	/** The version name without a suffix after "_" or "-" (such as a build tag). */
	public static String getAppVersionNoSuffix(Context context)
	{
		return getVersionName(context).split("[_-]")[0];
	}

	public static int getAppVersionCode(Context context) { return getAppVersionCode(context, 0); }

	public static int getAppVersionCode(Context context, int fallback)
	{
		PackageInfo info = context == null ? null : packageInfo(context);
		return info != null ? info.versionCode : fallback;
	}

	/** The application's meta-data from the manifest, never null. */
	public static Bundle getMetaData(Context context)
	{
		try
		{
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null) return ai.metaData;
		}
		catch (Exception ignored)
		{
		}
		return new Bundle();
	}

	private static String metaString(Context context, String key)
	{
		Object v = getMetaData(context).get(key);
		return v == null ? "" : String.valueOf(v);
	}

	public static String getBuildTag(Context context) { return metaString(context, "BUILD_TAG"); }
	public static String getChannel(Context context) { return metaString(context, "CHANNEL_NAME"); }
	public static String getChannelValue(Context context) { return getChannel(context); }

	public static String getDeviceId(Context context)
	{
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String getClientId(Context context) { return getDeviceId(context); }

	public static boolean isAppInstalled(Context context, String packageName)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(packageName, 0) != null;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/** Whether some app can open an http link. */
	public static boolean hasBrowser(Context context)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
		java.util.List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
		return list != null && !list.isEmpty();
	}

	public static boolean isBrowserInstalled(Context context) { return hasBrowser(context); }

	public static boolean isWifi(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isWifiConnected(Context context) { return isWifi(context); }

	// ---- text ----

	public static boolean isLetter(String s) { return s != null && s.matches("[a-zA-Z0-9]+"); }
	public static boolean isEnglish(String s) { return isLetter(s); }
	public static boolean isLettersOnly(String s) { return isLetter(s); }

	public static boolean containsChinese(String s)
	{
		if (s == null) return false;
		for (int i = 0; i < s.length(); i++)
		{
			Character.UnicodeBlock b = Character.UnicodeBlock.of(s.charAt(i));
			if (b == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || b == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A) return true;
		}
		return false;
	}

	// ---- storage and memory ----

	public static String getSdcardPath() { return Environment.getExternalStorageDirectory().getAbsolutePath(); }
	public static String getStoragePath() { return getSdcardPath(); }
	public static String getStorageDir() { return getSdcardPath(); }

	public static String getCameraPath()
	{
		String path = getSdcardPath() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera";
		new File(path).mkdirs();
		return path;
	}

	public static String getCameraDirectory() { return getCameraPath() + File.separator; }

	/** Free bytes on external storage. */
	public static long getAvailableStorage()
	{
		try
		{
			StatFs fs = new StatFs(getSdcardPath());
			return fs.getAvailableBlocksLong() * fs.getBlockSizeLong();
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	/** Copies the file at src to dst; whether it succeeded. */
	public static boolean copyFileTo(String src, String dst)
	{
		return cn.garmevio.jane.common.util.FileUtils.copyFile(src, dst);
	}

	public static long getLastModified(String path) { return path == null ? 0 : new File(path).lastModified(); }

	/** A new file name of the current time and a random part, with the given extension. */
	public static String generateFileName(Context context, String ext)
	{
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date()) + (int) (Math.random() * 10000) + ext;
	}

	public static String createFileName(Context context, String ext) { return generateFileName(context, ext); }
	public static String createPhotoFileName(Context context) { return generateFileName(context, ".jpg"); }
	public static String createVideoFileName(Context context) { return generateFileName(context, ".mp4"); }

	/** The heap limit of this process in bytes. */
	public static long getMaxMemory(Context context) { return Runtime.getRuntime().maxMemory(); }
	public static long getMemoryLimit(Context context) { return getMaxMemory(context); }

	/** Bytes this process may still allocate. */
	public static long getFreeMemory(Context context)
	{
		Runtime rt = Runtime.getRuntime();
		return rt.maxMemory() - (rt.totalMemory() - rt.freeMemory());
	}

	private static ActivityManager.MemoryInfo memoryInfo(Context context)
	{
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null) am.getMemoryInfo(mi);
		return mi;
	}

	/** The device's total memory in bytes. */
	public static long getTotalMemory(Context context) { return memoryInfo(context).totalMem; }
	public static long getMemorySize(Context context) { return getTotalMemory(context); }
	public static long getAvailMemory(Context context) { return memoryInfo(context).availMem; }

	// ---- media store ----

	public static void scanFile(Context context, String path)
	{
		if (context != null && path != null) MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
	}

	public static void scanMediaFile(Context context, String path) { scanFile(context, path); }
	public static void scanAndInsertImage(Context context, String path) { scanFile(context, path); }
	public static void notifyVideoSaved(Context context, String path) { insertVideoAndRefresh(context, path); }

	/** Adds a saved video to the media store, then lets the scanner fill in the rest. */
	public static void insertVideoAndRefresh(Context context, String path)
	{
		if (context == null || path == null) return;
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.DATA, path);
		values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
		try
		{
			context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		}
		catch (Exception ignored)
		{
		}
		scanFile(context, path);
	}

	/** The file path of a content or file uri, or null. */
	public static String getPathFromUri(Context context, Uri uri)
	{
		if (uri == null) return null;
		if ("file".equals(uri.getScheme())) return uri.getPath();
		Cursor c = null;
		try
		{
			c = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
			if (c != null && c.moveToFirst()) return c.getString(0);
		}
		catch (Exception ignored)
		{
		}
		finally
		{
			if (c != null) c.close();
		}
		return null;
	}
}
