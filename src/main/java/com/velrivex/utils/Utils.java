package com.velrivex.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Shared helpers of the community pages. Sizes in the pages are drawn for a 720 pixel wide (short
 * side) and 1280 pixel tall screen and scaled to the real one here; the theme colours are the ones
 * the host app hands in (0 while it has given none).
 */
public class Utils {

	public static final int DESIGN_WIDTH = 720;
	public static final int DESIGN_HEIGHT = 1280;

	public static int screenWidth;
	public static int screenHeight;
	public static int sScreenW;
	public static int shortSide;
	public static int longSide;
	public static float density;
	public static float dpi;
	/** shortSide / 720 */
	public static float scale;

	/** Host-given colours: the app's main colour, its two companions, and the title bar colour. */
	public static int skinColor1;
	public static int skinColor2;
	public static int skinColor3;
	public static int titleBarColor;

	static {
		readMetrics(android.content.res.Resources.getSystem().getDisplayMetrics());
	}

	private static void readMetrics(DisplayMetrics dm) {
		screenWidth = sScreenW = dm.widthPixels;
		screenHeight = dm.heightPixels;
		shortSide = Math.min(dm.widthPixels, dm.heightPixels);
		longSide = Math.max(dm.widthPixels, dm.heightPixels);
		density = dm.density;
		dpi = dm.densityDpi;
		scale = shortSide / (float) DESIGN_WIDTH;
	}

	public static void initScreen(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		readMetrics(dm);
	}

	public static void initActivity(Activity activity) {
		initScreen(activity);
	}

	public static void initWithActivity(Activity activity) {
		initScreen(activity);
	}

	// ---- sizes: a length of the 720 wide design in this screen's pixels ----

	public static int scaleDp(int px) {
		return Math.round(px * scale);
	}

	public static int scaleWidthPx(int px) { return scaleDp(px); }
	public static int scaleSize(int px) { return scaleDp(px); }
	public static int getRealPixel(int px) { return scaleDp(px); }
	public static int getRealPixel2(int px) { return scaleDp(px); }
	public static int getRealPixelByWidth(int px) { return scaleDp(px); }
	public static int scalePixel(int px) { return scaleDp(px); }
	public static int scalePixel2(int px) { return scaleDp(px); }
	public static int toPixel(int px) { return scaleDp(px); }
	public static int toPixels(int px) { return scaleDp(px); }
	public static int toPx(int px) { return scaleDp(px); }
	public static int dpToPx(int px) { return scaleDp(px); }
	public static int dipToPx(int px) { return scaleDp(px); }
	public static int densityPixels(int px) { return scaleDp(px); }
	public static int scalePx(int px) { return scaleDp(px); }
	public static int scalePxByWidth(int px) { return scaleDp(px); }
	public static int getScaledPixel(int px) { return scaleDp(px); }
	public static int getScaledSize(int px) { return scaleDp(px); }
	public static int realPixel(int px) { return scaleDp(px); }
	public static int toScreenPixel(int px) { return scaleDp(px); }
	public static int toScreenPixels(int px) { return scaleDp(px); }
	public static int toScaledPixel(int px) { return scaleDp(px); }
	public static int scaledPixels(int px) { return scaleDp(px); }
	public static int scaleToScreen(int px) { return scaleDp(px); }
	public static int scaleButtonSize(int px) { return scaleDp(px); }
	public static int scaleWidthDp(int px) { return scaleDp(px); }
	public static int toCornerPixel(int px) { return scaleDp(px); }

	/** A length of the 1280 tall design in this screen's pixels. */
	public static int scaleHeight(int px) {
		return Math.round(px * longSide / (float) DESIGN_HEIGHT);
	}

	public static int getRealPixelByHeight(int px) { return scaleHeight(px); }
	public static int getRealPixelHeight(int px) { return scaleHeight(px); }

	public static int getShortSide() { return shortSide; }
	public static int getLongSide() { return longSide; }
	public static int getScreenWidth() { return screenWidth; }
	public static int getScreenHeight() { return screenHeight; }

	/** Taller than 16:9, as the 18:9 phones are. */
	public static boolean isTallScreen() {
		return longSide * 9 > shortSide * 16;
	}

	public static boolean isLongScreen() { return isTallScreen(); }
	public static boolean needTallBottomLayout() { return isTallScreen(); }

	/** No navigation bar takes a part of the screen: the window is as tall as the whole display. */
	public static boolean isNoBottomBar() {
		DisplayMetrics real = new DisplayMetrics();
		Context context = appContext();
		if (context == null) real = android.content.res.Resources.getSystem().getDisplayMetrics();
		else ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(real);
		return Math.max(real.widthPixels, real.heightPixels) <= longSide;
	}

	/** The cover pictures are 720 x 400 in the design. */
	public static int getCoverHeight() {
		return scaleDp(400);
	}

	private static int dimenByName(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static int getStatusBarHeight(Context context) {
		int h = dimenByName(context, "status_bar_height");
		return h > 0 ? h : Math.round(25 * density);
	}

	public static int getNavigationBarHeight(Context context) {
		return dimenByName(context, "navigation_bar_height");
	}

	// ---- theme colours ----

	/** The app's main colour, 0 when the host gave none. */
	public static int getThemeColor() { return skinColor1; }
	public static int getSkinColor() { return skinColor1; }
	public static int getAppMainColor() { return skinColor1; }
	public static int getMainThemeColor() { return skinColor1; }
	public static int getDefaultTextColor() { return skinColor1; }
	public static int getSecondaryColor() { return skinColor2; }
	public static int getSkinSecondaryColor() { return skinColor2; }
	public static int getTertiaryColor() { return skinColor3; }

	/** The main colour, or the pages' own blue-grey while there is none. */
	public static int getThemeColorOrDefault() {
		return skinColor1 != 0 ? skinColor1 : 0xff96a8d0;
	}

	/** The main colour at half alpha, for highlights. */
	public static int getThemeColorAlpha() {
		return adjustColorAlpha(skinColor1, 0.5f);
	}

	/** Whether the title bars take the host's colour (its title bar colour, else its main colour). */
	public static boolean hasCommunityColorE() {
		return titleBarColor != 0 || skinColor1 != 0;
	}

	public static boolean isSkinEnabled() { return hasCommunityColorE(); }
	public static boolean isThemeSkin() { return hasCommunityColorE(); }
	public static boolean isThemeColorEnabled() { return hasCommunityColorE(); }
	public static boolean isThemeBarEnabled() { return hasCommunityColorE(); }
	public static boolean isTitleBarSkinned() { return hasCommunityColorE(); }
	public static boolean isCustomTitleStyle() { return hasCommunityColorE(); }
	public static boolean isCustomTitleBar() { return hasCommunityColorE(); }
	public static boolean hasCustomTheme() { return hasCommunityColorE(); }
	public static boolean hasCustomTitleTheme() { return hasCommunityColorE(); }
	public static boolean hasCustomTopBarColor() { return hasCommunityColorE(); }
	public static boolean isDisabled() { return hasCommunityColorE(); }

	/** The title bar's colour: the host's title bar colour, else its main colour, else white. */
	public static int getCommunityColorE() {
		if (titleBarColor != 0) return titleBarColor;
		return skinColor1 != 0 ? skinColor1 : 0xffffffff;
	}

	public static int getThemeTitleBarColor() { return getCommunityColorE(); }
	public static int getTitleBarBgColor() { return getCommunityColorE(); }
	public static int getTitleBarColor() { return getCommunityColorE(); }
	public static int getTopBarColor() { return getCommunityColorE(); }
	public static int getThemeBarColor() { return getCommunityColorE(); }
	public static int getSkinBarColor() { return getCommunityColorE(); }
	public static int getThemeBgColor() { return getCommunityColorE(); }

	/** Text and icons on the title bar: white on a dark bar, dark grey on a light one. */
	public static int getCommunityColorF() {
		int c = getCommunityColorE();
		double lum = (0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c)) / 255;
		return lum < 0.6 ? 0xffffffff : 0xff333333;
	}

	public static int getThemeTitleTextColor() { return getCommunityColorF(); }
	public static int getTitleTextColor() { return getCommunityColorF(); }
	public static int getTitleBarTextColor() { return getCommunityColorF(); }
	public static int getTopBarTitleColor() { return getCommunityColorF(); }
	public static int getThemeTitleColor() { return getCommunityColorF(); }
	public static int getThemeBarTextColor() { return getCommunityColorF(); }
	public static int getSkinTextColor() { return getCommunityColorF(); }

	/** The title bar text colour while the bar is themed, else 0. */
	public static int getThemeTextColor() {
		return hasCommunityColorE() ? getCommunityColorF() : 0;
	}

	public static int adjustColorAlpha(int color, float alpha) {
		return (Math.round(Color.alpha(color) * alpha) << 24) | (color & 0x00ffffff);
	}

	public static int colorWithAlpha(int color, float alpha) {
		return adjustColorAlpha(color, alpha);
	}

	/** Paints the image in the colour, keeping its shape; a colour of 0 leaves it as it is. */
	public static void setImageColorFilter(Context context, ImageView view, int color) {
		if (view != null && color != 0) {
			view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/** Paints an icon in the main colour. */
	public static void applyThemeFilter(Context context, ImageView view) {
		setImageColorFilter(context, view, skinColor1);
	}

	public static void applyThemeFilterIfNoOther(Context context, ImageView view) { applyThemeFilter(context, view); }
	public static void applySkinColor(Context context, ImageView view) { applyThemeFilter(context, view); }
	public static void applySkinIcon(Context context, ImageView view) { applyThemeFilter(context, view); }
	public static void applySkinToImage(Context context, ImageView view) { applyThemeFilter(context, view); }
	public static void applyThemeColor(Context context, ImageView view) { applyThemeFilter(context, view); }
	public static void applyThemeIcon(Context context, ImageView view) { applyThemeFilter(context, view); }
	public static void modifyImageColor(Context context, ImageView view) { applyThemeFilter(context, view); }
	public static void adjustImageView(Context context, ImageView view) { applyThemeFilter(context, view); }
	public static void styleImage(Context context, ImageView view) { applyThemeFilter(context, view); }

	/** Paints a title bar icon in the title bar's text colour, while the bar is themed. */
	public static void applyColorFilterF(Context context, ImageView view) {
		if (hasCommunityColorE()) {
			setImageColorFilter(context, view, getCommunityColorF());
		}
	}

	public static void applySkinColorFilter(Context context, ImageView view) { applyColorFilterF(context, view); }
	public static void applyThemeToBackButton(Context context, ImageView view) { applyColorFilterF(context, view); }
	public static void applyTitleBarIconColor(Context context, ImageView view) { applyColorFilterF(context, view); }
	public static void applyTitleIconColor(Context context, ImageView view) { applyColorFilterF(context, view); }
	public static void applyTopBarIconColor(Context context, ImageView view) { applyColorFilterF(context, view); }
	public static void tintIcon(Context context, ImageView view) { applyColorFilterF(context, view); }
	public static void initBackButton(Context context, ImageView view) { applyColorFilterF(context, view); }
	public static void setBackButtonStyle(Context context, ImageView view) { applyColorFilterF(context, view); }
	public static void setBackIconStyle(Context context, ImageView view) { applyColorFilterF(context, view); }
	public static void setThemeBackButtonStyle(Context context, ImageView view) { applyColorFilterF(context, view); }
	public static void setThemeBackIconStyle(Context context, ImageView view) { applyColorFilterF(context, view); }

	/** An image is painted in the colour, a text written in it. */
	public static void applyColorToView(View view, int color) {
		if (view instanceof ImageView) {
			setImageColorFilter(view.getContext(), (ImageView) view, color);
		} else if (view instanceof TextView && color != 0) {
			((TextView) view).setTextColor(color);
		}
	}

	/** Paints a drawable in the main colour. */
	public static void applyThemeToDrawable(Drawable drawable) {
		if (drawable != null && skinColor1 != 0) {
			drawable.mutate().setColorFilter(skinColor1, PorterDuff.Mode.SRC_IN);
		}
	}

	/** Paints a view's background in the main colour. */
	public static void applyThemeBackground(View view) {
		if (view != null) {
			applyThemeToDrawable(view.getBackground());
		}
	}

	public static void applyThemeBackgroundIfNoOther(View view) { applyThemeBackground(view); }
	public static void applySkin(View view) { applyThemeBackground(view); }

	/** Text fields show their cursor and selection handles in the main colour. */
	public static void tintCursor(TextView edit) {
		if (edit != null && skinColor1 != 0) {
			edit.setHighlightColor(adjustColorAlpha(skinColor1, 0.4f));
			if (android.os.Build.VERSION.SDK_INT >= 29) {
				Drawable cursor = edit.getTextCursorDrawable();
				if (cursor != null) {
					cursor.mutate().setColorFilter(skinColor1, PorterDuff.Mode.SRC_IN);
				}
			}
		}
	}

	public static void initEditText(TextView edit) { tintCursor(edit); }
	public static void setupEditText(TextView edit) { tintCursor(edit); }
	public static void setupInputStyle(TextView edit) { tintCursor(edit); }
	public static void styleEditText(TextView edit) { tintCursor(edit); }

	// ---- drawables, colour lists and press effects ----

	public static StateListDrawable createStateDrawable2(Context context, Drawable normal, Drawable pressed) {
		StateListDrawable d = new StateListDrawable();
		if (pressed != null) {
			d.addState(new int[]{android.R.attr.state_pressed}, pressed);
			d.addState(new int[]{android.R.attr.state_selected}, pressed);
		}
		if (normal != null) {
			d.addState(new int[]{}, normal);
		}
		return d;
	}

	public static StateListDrawable newSelector(Context context, Drawable normal, Drawable pressed) {
		return createStateDrawable2(context, normal, pressed);
	}

	public static StateListDrawable createStateDrawable(Context context, int normalRes, int pressedRes) {
		return createStateDrawable2(context, context.getResources().getDrawable(normalRes),
				context.getResources().getDrawable(pressedRes));
	}

	public static StateListDrawable createStateDrawable3(Context context, int normalRes, int pressedRes) {
		return createStateDrawable(context, normalRes, pressedRes);
	}

	/** normal, focused, pressed and disabled looks; a null one is left out. */
	public static StateListDrawable createStateDrawable(Context context, Drawable normal, Drawable focused,
			Drawable pressed, Drawable disabled) {
		StateListDrawable d = new StateListDrawable();
		if (disabled != null) d.addState(new int[]{-android.R.attr.state_enabled}, disabled);
		if (pressed != null) d.addState(new int[]{android.R.attr.state_pressed}, pressed);
		if (focused != null) d.addState(new int[]{android.R.attr.state_focused}, focused);
		if (normal != null) d.addState(new int[]{}, normal);
		return d;
	}

	public static Drawable createPressStateDrawable(int normalColor, int pressedColor) {
		return createStateDrawable2(null, new ColorDrawable(normalColor), new ColorDrawable(pressedColor));
	}

	public static GradientDrawable createRoundDrawableSimple(int color, int radius) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(color);
		d.setCornerRadius(radius);
		return d;
	}

	public static ColorStateList createColorStateList(int normal, int pressed) {
		return new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {-android.R.attr.state_enabled}, {}},
				new int[]{pressed, pressed, normal});
	}

	public static ColorStateList createColorStateList2(int normal, int pressed) {
		return createColorStateList(normal, pressed);
	}

	/** Fades the touched view to half while a finger is on it; the touch goes on to its click. */
	public static View.OnTouchListener createPressAlphaTouchListener() {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				pressAlpha(v, event);
				return false;
			}
		};
	}

	private static void pressAlpha(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				v.setAlpha(0.5f);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				v.setAlpha(1f);
				break;
		}
	}

	public static View.OnTouchListener getAlphaTouchListener() { return createPressAlphaTouchListener(); }
	public static View.OnTouchListener getPressedEffectListener() { return createPressAlphaTouchListener(); }

	/** Fades the given group, whichever of its children is touched. */
	public static View.OnTouchListener createGroupAlphaTouchListener(final View group) {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				pressAlpha(group, event);
				return false;
			}
		};
	}

	public static void addClickEffect(View view) {
		view.setOnTouchListener(createPressAlphaTouchListener());
	}

	public static void addClickEffect(Context context, View view) { addClickEffect(view); }
	public static void addPressEffect(Context context, View view) { addClickEffect(view); }
	public static void addPressedEffect(Context context, View view) { addClickEffect(view); }
	public static void setPressedEffect(Context context, View view) { addClickEffect(view); }

	// ---- animations ----

	/** Slides a page in from the right edge. */
	public static TranslateAnimation createSlideInAnimation() {
		TranslateAnimation a = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
		a.setDuration(300);
		return a;
	}

	/** Slides a page out to the right edge. */
	public static TranslateAnimation createSlideOutAnimation() {
		TranslateAnimation a = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1f,
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
		a.setDuration(300);
		return a;
	}

	public static TranslateAnimation getShowAnimation() { return createSlideInAnimation(); }
	public static TranslateAnimation getHideAnimation() { return createSlideOutAnimation(); }

	/** A short bounce for a view that was just checked. */
	public static void animateView(View view) {
		ScaleAnimation a = new ScaleAnimation(0.7f, 1f, 0.7f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		a.setDuration(200);
		view.startAnimation(a);
	}

	/** Waits on the calling (background) thread until the view's running animation has ended. */
	public static void waitAnimation(View view) {
		for (int i = 0; i < 100; i++) {
			Animation a = view.getAnimation();
			if (a == null || a.hasEnded()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	// ---- keyboard ----

	public static void hideKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus == null) {
			focus = activity.getWindow().getDecorView();
		}
		hideKeyboard(activity, focus);
	}

	private static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** Works with any context; an activity's focused view gives the window. */
	public static void hideKeyboard(Context context) {
		if (context instanceof Activity) {
			hideKeyboard((Activity) context);
		} else {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null && imm.isActive()) {
				imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
			}
		}
	}

	public static void hideKeyboardContext(Context context) { hideKeyboard(context); }
	public static void hideInput(Context context) { hideKeyboard(context); }
	public static void hideSoftInput(Context context) { hideKeyboard(context); }

	public static void showKeyboard(EditText edit) {
		edit.setFocusable(true);
		edit.setFocusableInTouchMode(true);
		edit.requestFocus();
		InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public static void showInput(EditText edit) { showKeyboard(edit); }

	// ---- system ----

	public static void setWindowAlpha(float alpha, Context context) {
		if (context instanceof Activity) {
			WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
			lp.alpha = alpha;
			((Activity) context).getWindow().setAttributes(lp);
		}
	}

	public static void vibrate(int millis, Context context) {
		Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (v != null) {
			v.vibrate(millis);
		}
	}

	public static void vibrate2(int millis, Context context) { vibrate(millis, context); }

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}

	public static boolean isNetworkConnected(Context context) { return isNetworkAvailable(context); }

	/** Whether the network in use is Wi-Fi; reads the system's connectivity through the app's context. */
	public static boolean isWifiConnected() {
		Context context = appContext();
		if (context == null) return false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static Context appContext() {
		try {
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			return null;
		}
	}

	public static PackageInfo getPackageInfoOrNull(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (Exception e) {
			return null;
		}
	}

	public static PackageInfo getPackageInfo(Context context, String packageName) { return getPackageInfoOrNull(context, packageName); }
	public static PackageInfo getInstalledPackage(Context context, String packageName) { return getPackageInfoOrNull(context, packageName); }

	public static String getVersionName(Context context) {
		PackageInfo pi = getPackageInfoOrNull(context, context.getPackageName());
		return pi != null && pi.versionName != null ? pi.versionName : "";
	}

	public static String getVersionNameWithConfig(Context context) { return getVersionName(context); }
	public static String getVersionNameWithDebug(Context context) { return getVersionName(context); }

	public static String getFileProviderAuthority(Context context) {
		return context.getPackageName() + ".fileprovider";
	}

	public static String getString(Context context, int resId) {
		return context.getString(resId);
	}

	public static String formatString(Context context, int resId, Object... args) {
		return context.getString(resId, args);
	}

	/** Sets a one-off alarm for today at h:m (tomorrow if that has passed) that shows the text. */
	public static void setAlarm(String text, int h, int m, Context context) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, h);
		c.set(Calendar.MINUTE, m);
		c.set(Calendar.SECOND, 0);
		if (c.getTimeInMillis() <= System.currentTimeMillis()) {
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		Intent intent = new Intent("android.intent.action.SET_ALARM");
		intent.putExtra("android.intent.extra.alarm.HOUR", c.get(Calendar.HOUR_OF_DAY));
		intent.putExtra("android.intent.extra.alarm.MINUTES", m);
		intent.putExtra("android.intent.extra.alarm.MESSAGE", text);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
		} else {
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent show = new Intent(Intent.ACTION_MAIN).setPackage(context.getPackageName()).putExtra("alarm_text", text);
			am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(),
					PendingIntent.getActivity(context, h * 60 + m, show, PendingIntent.FLAG_IMMUTABLE));
		}
	}

	/** Calls the target's public method of that name whose parameters take the arguments. */
	public static Object invokeMethod(Object target, String methodName, Object[] args) {
		if (args == null) args = new Object[0];
		for (Method m : target.getClass().getMethods()) {
			if (!m.getName().equals(methodName) || m.getParameterTypes().length != args.length) continue;
			Class<?>[] types = m.getParameterTypes();
			boolean fits = true;
			for (int i = 0; i < types.length && fits; i++) {
				fits = args[i] == null ? !types[i].isPrimitive()
						: box(types[i]).isInstance(args[i]) || (types[i].isPrimitive() && args[i] instanceof Number);
			}
			if (fits) {
				try {
					m.setAccessible(true);
					return m.invoke(target, args);
				} catch (IllegalArgumentException e) {
					// a number that does not widen to the parameter: try the next method
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		return null;
	}

	private static Class<?> box(Class<?> c) {
		if (!c.isPrimitive()) return c;
		if (c == int.class) return Integer.class;
		if (c == boolean.class) return Boolean.class;
		if (c == long.class) return Long.class;
		if (c == float.class) return Float.class;
		if (c == double.class) return Double.class;
		if (c == short.class) return Short.class;
		if (c == byte.class) return Byte.class;
		return Character.class;
	}

	public static void clearWebCache() {
		Context context = appContext();
		if (context != null) {
			try {
				new WebView(context).clearCache(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** An in-app link that opens the page pid with one parameter, as handleUrl reads it. */
	public static String buildSnsUrl(String pid, String key, String value) {
		String v;
		try {
			v = java.net.URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			v = "";
		}
		return "sns://community?type=inner_app&pid=" + pid + "&" + key + "=" + v;
	}

	/** Shows the place in a map app; nothing happens without one. */
	public static void openMap(String longitude, String latitude, String name, String address) {
		Context context = appContext();
		if (context == null) return;
		String q = latitude + "," + longitude + (TextUtils.isEmpty(name) ? "" : "(" + name + ")");
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + latitude + "," + longitude + "?q=" + Uri.encode(q)));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
		}
	}

	/** Plays the video in the system's player; nothing happens without one. */
	public static void openVideo(String videoUrl, String coverUrl) {
		Context context = appContext();
		if (context == null || TextUtils.isEmpty(videoUrl)) return;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(videoUrl), "video/*");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
		}
	}

	/** Fetches the pictures into the file cache on the executor while now is within the window (seconds). */
	public static void preloadAds(Context context, java.util.concurrent.ExecutorService pool, String startTime, String endTime,
			ArrayList<String> urls) {
		long now = System.currentTimeMillis() / 1000;
		try {
			if (!TextUtils.isEmpty(startTime) && now < Long.parseLong(startTime.trim())) return;
			if (!TextUtils.isEmpty(endTime) && now > Long.parseLong(endTime.trim())) return;
		} catch (NumberFormatException e) {
			return;
		}
		preloadAdsChecked(context, pool, startTime, endTime, urls);
	}

	/** As preloadAds, the window already checked by the caller. */
	public static void preloadAdsChecked(Context context, java.util.concurrent.ExecutorService pool, String startTime,
			String endTime, final ArrayList<String> urls) {
		if (pool == null || urls == null || urls.isEmpty()) return;
		final ArrayList<String> list = new ArrayList<String>(urls);
		pool.execute(new Runnable() {
			@Override
			public void run() {
				com.velrivex.utils.dn.DnFile cache = com.velrivex.utils.dn.DnImg.openCache();
				for (String url : list) {
					if (!TextUtils.isEmpty(url) && url.startsWith("http")) cache.getCachedFile(url);
				}
			}
		});
	}

	public static void showAlert(Context context, String message) {
		new android.app.AlertDialog.Builder(context).setMessage(message).setPositiveButton("确定", null).show();
	}

	// ---- text ----

	public static List<String> arrayToList(String[] array) {
		return array == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(array));
	}

	/** Splits on commas (either width), leaving out empty parts; null gives an empty array. */
	public static String[] splitComma(String s) {
		if (TextUtils.isEmpty(s)) return new String[0];
		ArrayList<String> out = new ArrayList<String>();
		for (String part : s.split("[,，]")) {
			if (part.trim().length() > 0) out.add(part.trim());
		}
		return out.toArray(new String[out.size()]);
	}

	public static String[] splitString(String s) { return splitComma(s); }

	/** A page for a web view: title as its heading above body, extra (styles or scripts) in its head. */
	public static String buildHtml(String body, String title, String extra) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
				+ (extra == null ? "" : extra) + "</head><body><h2>" + TextUtils.htmlEncode(title == null ? "" : title) + "</h2>"
				+ (body == null ? "" : body) + "</body></html>";
	}

	/** The page source the server's header and footer make around content. */
	public static String buildHtmlPage(String content, String header, String footer) {
		return (header == null ? "" : header) + (content == null ? "" : content) + (footer == null ? "" : footer);
	}

	public static String removeLineBreaks(String s) {
		return s == null ? null : s.replaceAll("[\\r\\n]+", "");
	}

	/** Pasted text loses its line breaks and the spaces around it. */
	public static String filterText(String s) {
		return s == null ? "" : removeLineBreaks(s).trim();
	}

	public static float roundToDecimals(float value, int decimals) {
		if (Float.isNaN(value) || Float.isInfinite(value)) return value;
		return new BigDecimal(Float.toString(value)).setScale(decimals, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	/** Every occurrence of the keyword, ignoring case, shown in the colour. */
	public static SpannableString getHighlightText(String text, String keyword, int color, boolean ignoreCase) {
		SpannableString s = new SpannableString(text == null ? "" : text);
		if (text == null || TextUtils.isEmpty(keyword)) return s;
		String hay = ignoreCase ? text.toLowerCase(Locale.ROOT) : text;
		String needle = ignoreCase ? keyword.toLowerCase(Locale.ROOT) : keyword;
		for (int i = hay.indexOf(needle); i >= 0; i = hay.indexOf(needle, i + needle.length())) {
			s.setSpan(new ForegroundColorSpan(color), i, i + needle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return s;
	}

	public static SpannableString highlightWithColor(String text, String keyword) {
		return getHighlightText(text, keyword, getThemeColorOrDefault(), true);
	}

	public static SpannableString highlightKeyword(String text, String keyword) {
		return highlightWithColor(text, keyword);
	}

	private static final String[] CONSTELLATIONS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
			"巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座"};
	/** The first day of each month that belongs to the next sign. */
	private static final int[] SIGN_START = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

	public static String getConstellation(int month, int day) {
		if (month < 1 || month > 12) return "";
		return CONSTELLATIONS[day < SIGN_START[month - 1] ? month - 1 : month % 12];
	}

	// ---- hashing and file names ----

	public static String md5Hex(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest((s == null ? "" : s).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(s == null ? 0 : s.hashCode());
		}
	}

	public static String md5(String s) { return md5Hex(s); }
	public static String hashName(String url) { return md5Hex(url); }
	public static String hashFileName(String url) { return md5Hex(url); }
	public static String fileNameFromUrl(String url) { return md5Hex(url); }
	public static String toFileName(String url) { return md5Hex(url); }

	/** A name from the time and a random number, without an extension. */
	public static String createFileName() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date()) + new Random().nextInt(1000);
	}

	public static boolean isGifUrl(String url) {
		if (url == null) return false;
		String path = url;
		int q = path.indexOf('?');
		if (q >= 0) path = path.substring(0, q);
		return path.toLowerCase(Locale.ROOT).endsWith(".gif");
	}

	public static boolean isGif(String url) { return isGifUrl(url); }

	// ---- storage ----

	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static String getSdcardPath() { return getExternalStoragePath(); }
	public static String getStorageRootPath() { return getExternalStoragePath(); }

	/** Where the community keeps the pictures it makes; created on demand. */
	private static String imageFolder() {
		File dir = new File(getExternalStoragePath() + "/DCIM/Community");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	private static String tempFolder() {
		File dir = new File(getExternalStoragePath() + "/Community/temp");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** Writes the bitmap as a JPEG; returns the path, or null when it can't be written. */
	private static String writeJpg(Bitmap bmp, String path, int quality) {
		if (bmp == null || bmp.isRecycled()) return null;
		OutputStream out = null;
		try {
			out = new FileOutputStream(path);
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
			return path;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (out != null) out.close();
			} catch (Exception e) {
				// nothing to do
			}
		}
	}

	public static String saveJpgWithTime(Bitmap bmp) {
		return writeJpg(bmp, tempFolder() + "/" + createFileName() + ".jpg", 90);
	}

	public static String saveBitmap(Bitmap bmp) { return saveJpgWithTime(bmp); }
	public static String saveBitmapToFile(Bitmap bmp) { return saveJpgWithTime(bmp); }
	public static String saveShareImage(Bitmap bmp) { return saveJpgWithTime(bmp); }

	/** The share icon is written once, under a fixed name. */
	public static String saveShareTempJpg(Bitmap bmp) {
		return writeJpg(bmp, tempFolder() + "/share_temp.jpg", 100);
	}

	public static boolean copyFile(String from, String to) {
		InputStream in = null;
		OutputStream out = null;
		try {
			File dest = new File(to);
			if (dest.getParentFile() != null) dest.getParentFile().mkdirs();
			in = new FileInputStream(from);
			out = new FileOutputStream(dest);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception e) {
				// nothing to do
			}
		}
	}

	public static void deleteDirectory(String path) {
		File f = new File(path);
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) deleteDirectory(c.getAbsolutePath());
		}
		f.delete();
	}

	/** Tells the media store about a new or changed file, so galleries show it. */
	public static void scanMediaFile(Context context, String path) {
		if (context != null && path != null) {
			MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
		}
	}

	public static void scanFile(Context context, String path) { scanMediaFile(context, path); }
	public static void notifyMediaScan(Context context, String path) { scanMediaFile(context, path); }
	public static void notifyFileSaved(Context context, String path) { scanMediaFile(context, path); }
	public static void notifyImageSaved(Context context, String path) { scanMediaFile(context, path); }

	/** Deletes the file and its media store entry. */
	public static void deleteImageFile(Context context, File file) {
		if (file == null) return;
		try {
			context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					MediaStore.Images.Media.DATA + "=?", new String[]{file.getAbsolutePath()});
		} catch (Exception e) {
			e.printStackTrace();
		}
		file.delete();
	}

	public static void removeMediaFile(Context context, File file) { deleteImageFile(context, file); }

	/** The file path behind a content Uri, or null when the provider gives none. */
	public static String getRealPathFromUri(Uri uri, Context context) {
		Cursor c = null;
		try {
			c = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
			if (c != null && c.moveToFirst()) {
				return c.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) c.close();
		}
		return null;
	}

	// ---- bitmaps ----

	/** Scales down so that the longer side is at most maxSide; a smaller one is returned as it is. */
	public static Bitmap scaleBitmap(Bitmap bmp, int maxSide) {
		return ImageUtils.scaleBitmapToMax(bmp, maxSide);
	}

	/** As scaleBitmap; with recycle, the source is recycled when a new bitmap was made. */
	public static Bitmap scaleBitmapOptional(Bitmap bmp, int maxSide, boolean recycle) {
		Bitmap out = scaleBitmap(bmp, maxSide);
		if (recycle && out != bmp && bmp != null) bmp.recycle();
		return out;
	}

	public static Bitmap createThumbnail(Bitmap bmp, int maxSide) {
		return scaleBitmap(bmp, maxSide);
	}

	/** A copy of the middle of the bitmap with that width / height ratio. */
	public static Bitmap cropCenterRatioCopy(Bitmap bmp, double ratio) {
		return ImageUtils.cropToAspectRatio(bmp, ratio);
	}

	public static Bitmap rotateBitmap(Bitmap bmp, float degrees) {
		return ImageUtils.rotateBitmap(bmp, Math.round(degrees));
	}

	public static int getExifRotation(String path) {
		return ImageUtils.readExifRotation(path);
	}

	/** Decodes the file turned upright, sampled down to about maxSide. */
	public static Bitmap decodeSampledBitmap(String path, int maxSide) {
		return ImageUtils.decodeSampledByMaxSize(path, maxSide, true);
	}

	public static Bitmap decodeBitmap(String path, int maxSide) { return decodeSampledBitmap(path, maxSide); }

	public static Bitmap decodeImageFile(String path, BitmapFactory.Options options, boolean autoRotate) {
		return ImageUtils.decodeFileOriented(path, options, autoRotate);
	}

	private static int[] imageSize(String path) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		return new int[]{o.outWidth, o.outHeight};
	}

	/** Narrower than 9:16 (height more than 16/9 of the width). */
	public static boolean isLongImage(String path) {
		int[] s = imageSize(path);
		return s[0] > 0 && s[1] * 9L > s[0] * 16L;
	}

	/** Either side more than 16/9 of the other. */
	public static boolean isRatioOverLimit(String path) {
		int[] s = imageSize(path);
		if (s[0] <= 0 || s[1] <= 0) return false;
		return Math.max(s[0], s[1]) * 9L > Math.min(s[0], s[1]) * 16L;
	}

	/** The video's first frame, or null when it can't be read. */
	public static Bitmap getVideoFrame(String path) {
		MediaMetadataRetriever r = new MediaMetadataRetriever();
		try {
			r.setDataSource(path);
			return r.getFrameAtTime(0);
		} catch (Exception e) {
			return null;
		} finally {
			try {
				r.release();
			} catch (Exception e) {
				// nothing to do
			}
		}
	}

	/** Writes the video's first frame beside the other temp pictures; null when there is none. */
	public static String extractVideoThumb(String videoPath) {
		Bitmap frame = getVideoFrame(videoPath);
		if (frame == null) return null;
		String path = writeJpg(frame, tempFolder() + "/" + md5Hex(videoPath) + ".jpg", 90);
		frame.recycle();
		return path;
	}

	public static String getVideoThumbPath(String videoPath) { return extractVideoThumb(videoPath); }

	/**
	 * The view as it shows now, blurred and covered with the colour (ARGB), at an eighth of its
	 * size: the frosted background behind the publish menus.
	 */
	public static Bitmap getViewBlurBitmap(View view, int coverColor) {
		int w = Math.max(1, view.getWidth() / 8), h = Math.max(1, view.getHeight() / 8);
		Bitmap small = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(small);
		canvas.scale(w / (float) Math.max(1, view.getWidth()), h / (float) Math.max(1, view.getHeight()));
		view.draw(canvas);
		boxBlur(small, 3);
		new Canvas(small).drawColor(coverColor);
		return small;
	}

	public static Bitmap getBlurBitmap(View view, int coverColor) { return getViewBlurBitmap(view, coverColor); }
	public static Bitmap getGaussianBitmap(View view, int coverColor) { return getViewBlurBitmap(view, coverColor); }
	public static Bitmap captureBlurredBitmap(View view, int coverColor) { return getViewBlurBitmap(view, coverColor); }

	/** The view as it shows now, full size, covered with the colour. */
	public static Bitmap takeScreenShot(View view, int coverColor) {
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		view.draw(canvas);
		canvas.drawColor(coverColor);
		return bmp;
	}

	/** Box blur of the given radius, rows then columns, in place. */
	private static void boxBlur(Bitmap bmp, int radius) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] px = new int[w * h];
		bmp.getPixels(px, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		blurPass(px, tmp, w, h, radius, 1, w);
		blurPass(tmp, px, h, w, radius, w, 1);
		bmp.setPixels(px, 0, w, 0, 0, w, h);
	}

	/** Blurs lines of length len (step along a line), count lines (next line at lineStep). */
	private static void blurPass(int[] in, int[] out, int len, int count, int r, int step, int lineStep) {
		for (int line = 0; line < count; line++) {
			int base = line * lineStep;
			for (int i = 0; i < len; i++) {
				int a = 0, rr = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
					int c = in[base + k * step];
					a += c >>> 24;
					rr += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				out[base + i * step] = (a / n) << 24 | (rr / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
	}

	/**
	 * The extra fields that a sharing app hands over with its share (a JSON object): its names and
	 * values in order. Empty when there is none or the text isn't a JSON object.
	 */
	public static com.velrivex.common.share.ShareData.ShareExtraInfo parseExtraInfo(String json) {
		com.velrivex.common.share.ShareData.ShareExtraInfo info = new com.velrivex.common.share.ShareData.ShareExtraInfo();
		try {
			org.json.JSONObject obj = new org.json.JSONObject(json);
			java.util.Iterator<String> names = obj.keys();
			while (names.hasNext()) {
				String name = names.next();
				info.keys.add(name);
				info.values.add(obj.optString(name));
			}
		} catch (Exception e) {
			// null or not JSON: no extra fields
		}
		return info;
	}
}
