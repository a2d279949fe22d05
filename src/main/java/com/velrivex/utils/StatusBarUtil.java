/*
 * Static helpers that make an Android activity's status bar transparent or translucent, paint a
 * colored View in the status bar area, and switch the bar's icons to dark. The add*View methods
 * first call setTransparentStatusBar so content is laid out beneath the bar. They then remove any
 * earlier view carrying the fake status bar id and add a new one as tall as getStatusBarHeight, so
 * repeated calls leave one such view in the decor view. Dark icons are tried in the order MIUI,
 * Meizu, then the API 23 light-status-bar flag. getStatusBarMode reports which one worked, so
 * applyStatusBarMode and clearStatusBarMode can later set or undo the same mechanism.
 */
package com.velrivex.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtil {

    /**
     * 设置透明状态栏
     */
    public static void setTransparentStatusBar(Activity activity) {
        // On API 21 and above the bar itself is painted transparent. On 19 and 20 only the
        // translucent flag is available, and below 19 nothing changes.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            // The translucent flag is cleared because setStatusBarColor takes effect only while it
            // is not set.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // LAYOUT_FULLSCREEN lets content extend under the status bar. LAYOUT_STABLE keeps the
            // insets given to the layout fixed when system bars show or hide.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // The window must draw the system bar backgrounds itself for the color set next to be
            // used.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 19) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 设置半透明状态栏和导航栏
     */
    public static void setTranslucentStatusBar(Activity activity) {
        // Both bars become translucent on API 19 and above; earlier versions are left as they are.
        if (Build.VERSION.SDK_INT >= 19) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * 创建自定义颜色的状态栏颜色
     */
    public static TextView createFakeStatusBarView(Activity activity, @ColorInt int color, float alpha) {
        TextView statusBarView = new TextView(activity);
        //设置固定状态栏颜色和透明度
        statusBarView.setBackgroundColor(color);
        statusBarView.setAlpha(alpha);
        // The shared id is what lets removeFakeStatusBarViews and setStatusBarViewVisible find
        // this view later.
        statusBarView.setId(getFakeStatusBarId());
        // Full width and one status bar high; below API 19 the height is 0.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
        statusBarView.setLayoutParams(lp);
        return statusBarView;
    }

    /*
        * 获取fake的statusBarView的id，以防重复设置
        * @return id
        */
    public static int getFakeStatusBarId() {
        return R.id.statusbarutil_fake_status_bar_view;
    }

    private static void removeFakeStatusBarViews(ViewGroup decorView) {
        // Walks from the last child down, so removing index i never shifts a child not yet
        // visited. Every child with the id is removed, not just the first.
        for (int i = decorView.getChildCount() - 1; i >= 0; i--) {
            if (decorView.getChildAt(i).getId() == getFakeStatusBarId()) {
                decorView.removeViewAt(i);
            }
        }
    }

    /**
     * 向activity中的status区域添加带有透明度的，背景颜色的View
     */
    public static void addStatusBarAlphaView(Activity activity, @ColorInt int color, float alpha) {
        // alpha here is a View alpha from 0 to 1 applied to the whole view, unlike
        // addStatusBarColorView, which takes 0 to 255 and bakes it into an opaque color.
        setTransparentStatusBar(activity);
        TextView statusBarView = new TextView(activity);
        //设置固定状态栏颜色和透明度
        statusBarView.setBackgroundColor(color);
        statusBarView.setAlpha(alpha);
        statusBarView.setId(getFakeStatusBarId());
        // Clearing earlier views before adding keeps repeated calls from stacking several colored
        // views in the decor view.
        removeFakeStatusBarViews((ViewGroup) activity.getWindow().getDecorView());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
        statusBarView.setLayoutParams(lp);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(statusBarView);
    }

    /**
     * 向activity中的statusbar区域添加自定义色值
     */
    public static void addStatusBarColorView(Activity activity, @ColorInt int color, int alpha) {
        setTransparentStatusBar(activity);
        TextView statusBarView = new TextView(activity);
        //设置固定状态栏颜色和透明度
        statusBarView.setBackgroundColor(blendColor(color, alpha));
        removeFakeStatusBarViews((ViewGroup) activity.getWindow().getDecorView());
        statusBarView.setId(getFakeStatusBarId());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
        statusBarView.setLayoutParams(lp);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(statusBarView);
    }

    /**
     * 显示或隐藏添加到状态栏区域的View
     */
    public static void setStatusBarViewVisible(Activity activity, boolean visible) {
        // Does nothing when no view with the fake id has been added.
        View statusBarView = ((ViewGroup) activity.getWindow().getDecorView()).findViewById(getFakeStatusBarId());
        if (statusBarView != null) {
            if (visible) {
                statusBarView.setVisibility(View.VISIBLE);
            } else {
                statusBarView.setVisibility(View.GONE);
            }
        }
    }

    public static void setStatusBarColor2(Activity activity, int statusColor) {
        // A color of 0 is treated as leave unchanged, so fully transparent black cannot be set
        // through this method. Below API 21 nothing happens either.
        if (statusColor != 0 && Build.VERSION.SDK_INT >= 21)
        {
            activity.getWindow().setStatusBarColor(statusColor);
        }
    }

    /**
     * 设置状态栏深色字体，返回所用的方式：1 MIUI，2 魅族，3 Android 6.0及以上，4 不支持，-1 系统版本过低
     */
    public static int getStatusBarMode(Activity activity) {
        // The starting 0 is never returned: API below 19 yields -1, and every other path assigns a
        // value from 1 to 4.
        int mode = 0;
        if (!isSdkAtLeastKitKat()) {
            mode = -1;
        } else {
            if (android.os.Build.VERSION.SDK_INT >= 19) {
                // Each attempt applies dark icons as a side effect, so a successful probe also
                // leaves the bar in dark mode. Later mechanisms are tried only when earlier ones
                // report failure.
                if (setMiuiStatusBarDarkMode(activity, true)) {
                    mode = 1;
                } else {
                    boolean meizu = setMeizuStatusBarDarkIcon(activity.getWindow(), true);
                    if (meizu) {
                        mode = 2;
                    } else {
                        if (android.os.Build.VERSION.SDK_INT >= 23) {
                            // 6.0 android
                            int UI_MODE_LIGHT = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                            // Replaces all system UI visibility flags with these two, dropping any
                            // set earlier, such as LAYOUT_STABLE from setTransparentStatusBar.
                            activity.getWindow().getDecorView().setSystemUiVisibility(UI_MODE_LIGHT);
                            mode = 3;
                        } else {
                            // API 19 to 22 without MIUI or Meizu support, so the icons stay as
                            // they were.
                            mode = 4;
                        }
                    }
                }
            }
        }
        return mode;
    }

    /**
     * Expects a value from getStatusBarMode; -1, 4 or any other value does nothing.
     */
    public static void applyStatusBarMode(Activity activity, int mode) {
        if (mode == 1) {
            setMiuiStatusBarDarkMode(activity, true);
        } else if (mode == 2) {
            setMeizuStatusBarDarkIcon(activity.getWindow(), true);
        } else if (mode == 3) {
            int UI_MODE_LIGHT = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            activity.getWindow().getDecorView().setSystemUiVisibility(UI_MODE_LIGHT);
        }
    }

    public static void clearStatusBarMode(Activity activity, int mode) {
        if (mode == 1) {
            setMiuiStatusBarDarkMode(activity, false);
        } else if (mode == 2) {
            setMeizuStatusBarDarkIcon(activity.getWindow(), false);
        } else if (mode == 3) {
            // VISIBLE is 0, so this clears every system UI flag, including the layout flags set by
            // setTransparentStatusBar.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    public static boolean setMeizuStatusBarDarkIcon(Window window, boolean darkIcon) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                // Both fields are looked up by name through reflection. Where they do not exist,
                // getDeclaredField throws and the method returns false.
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);

                // The flag constant is static, hence the null target; the instance field on the
                // window's attributes holds the current bits.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (darkIcon) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                // Changes to the attributes object take effect only once they are passed back
                // through setAttributes.
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
                result = false;
            }
        }
        return result;
    }

    public static boolean setMiuiStatusBarDarkMode(Activity activity, boolean darkmode) {
        // Stays true unless the window is null or the MIUI reflection fails; a failure in the
        // later API 23 step does not change it.
        boolean result = true;
        Window window = activity.getWindow();
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                // Throws where the class is absent, which returns false so callers try the next
                // mechanism.
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                // setExtraFlags takes a value and a mask. Passing the flag as both sets it;
                // passing 0 with the flag as the mask clears just that bit.
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (darkmode) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);
                }
            } catch (Exception e) {
                return false;
            }
            try {
                // On API 23 and above the standard light-status-bar flag is also set or cleared,
                // so the icons match on those versions.
                if (android.os.Build.VERSION.SDK_INT >= 23) {
                    if (darkmode) {
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    } else {
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }
            } catch (Exception e) {

            }
        } else {
            result = false;
        }
        return result;
    }

    public static boolean isSdkAtLeastKitKat() {
        return android.os.Build.VERSION.SDK_INT >= 19;
    }

    private void setFullscreenFlag(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void clearFullscreenFlag(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        if (StatusBarUtil.isSdkAtLeastKitKat()) {
            // Reads the platform dimension named status_bar_height from the android package, in
            // pixels for the current display.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 按alphaOverlay的透明度将颜色与黑色混合，结果为不透明颜色
     */
    private static int blendColor(@ColorInt int colorOverlay, int alphaOverlay) {
        // The result is always fully opaque; the input color's own alpha byte is dropped except
        // when alphaOverlay is 0.
        int alphaBase = 0xff;
        // With alphaOverlay 0 the color is returned untouched, including its original alpha.
        if (alphaOverlay == 0) {
            return colorOverlay;
        }
        // a is the share of each channel kept, and 255 gives black. Example: 0xFF336699 with alpha
        // 128 gives a ≈ 0.498, so channels 51, 102 and 153 become 25, 51 and 76, and the result is
        // 0xFF19334C.
        float a = 1 - alphaOverlay / (float) alphaBase;
        int red = (int) ((colorOverlay >> 16 & 0xFF) * a + 0.5);
        int green = (int) ((colorOverlay >> 8 & 0xFF) * a + 0.5);
        int blue = (int) ((colorOverlay & 0xFF) * a + 0.5);

        return alphaBase << 24 | (red << 16) | (green << 8) | blue;
    }

}
