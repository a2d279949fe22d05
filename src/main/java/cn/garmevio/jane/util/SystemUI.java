/*
 * Switches an Activity's or Dialog's window between immersive, fullscreen and normal display by
 * combining window layout flags with decor-view system UI visibility flags, and detects whether an
 * on-screen navigation bar is present. The Object-taking methods resolve their window through
 * getWindowFromObject, which yields null below API 19 or for any other type; those that return an
 * int then return -1 without changing anything. applySystemUi and restoreSystemUi return the
 * visibility read before their change, so a caller can store it and pass it back with
 * resetVisibility set to reapply it. Window flags go through applyWindowFlags, which touches the
 * window only when some listed flag differs. getNavigationBarHeight feeds
 * SoftKeyboardStateWatcher's keyboard height.
 */
package cn.garmevio.jane.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class SystemUI {

    public static void enterImmersiveMode(Object target) {
        Window window = getWindowFromObject(target);
        if (window != null) {
            // Layout flags make content lay out as if the navigation and status bars were hidden;
            // IMMERSIVE_STICKY is added to this value below.
            int appliedFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
            applyWindowFlags(window, true, new int[] {WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_FULLSCREEN});

            window.getDecorView().setSystemUiVisibility(appliedFlags | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public static int restoreSystemUi(Object target, int oldVisibility, boolean resetVisibility) {
        Window window = getWindowFromObject(target);
        if (window != null) {
            // -1 asks for the current decor visibility to be read, and that value is what gets
            // returned.
            if (oldVisibility == -1) {
                oldVisibility = window.getDecorView().getSystemUiVisibility();
            }

            applyWindowFlags(window, false, new int[]{ WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION});
            // With resetVisibility the stored value is reapplied; otherwise only FULLSCREEN
            // remains set.
            int appliedFlags = resetVisibility ? oldVisibility : View.SYSTEM_UI_FLAG_FULLSCREEN;

            // A negative oldVisibility other than -1 is never applied.
            if (appliedFlags >= 0) {
                window.getDecorView().setSystemUiVisibility(appliedFlags);
            }

            return oldVisibility;
        } else {
            return -1;
        }
    }

    public static int applySystemUi(Object target, boolean immerse, int oldVisibility, boolean resetVisibility) {
        Window window = getWindowFromObject(target);
        if (window != null) {
            if (oldVisibility == -1) {
                oldVisibility = window.getDecorView().getSystemUiVisibility();
            }

            int appliedFlags;
            // When immerse is true the translucent flags are cleared and only FULLSCREEN
            // visibility is set; when false the translucent and fullscreen window flags are added
            // and the full immersive-sticky set is applied.
            if (immerse) {
                applyWindowFlags(window, false, new int[]{
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        , WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION});
                appliedFlags = View.SYSTEM_UI_FLAG_FULLSCREEN;
            } else {
                applyWindowFlags(window, true, new int[]{
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        , WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN});
                appliedFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }

            // resetVisibility overrides either branch's visibility but not the window flags
            // already changed.
            if (resetVisibility) {
                appliedFlags = oldVisibility;
            }

            if (appliedFlags >= 0) {
                window.getDecorView().setSystemUiVisibility(appliedFlags);
            }

            return oldVisibility;
        } else {
            return -1;
        }
    }

    public static int setLowProfile(Object target, boolean lowProfile) {
        Window window = getWindowFromObject(target);
        if (window != null) {
            // Returns the applied value, FULLSCREEN or 0, where 0 clears every visibility flag.
            int appliedFlags = lowProfile ? View.SYSTEM_UI_FLAG_FULLSCREEN : 0;
            if (appliedFlags >= 0) {
                window.getDecorView().setSystemUiVisibility(appliedFlags);
            }
            return appliedFlags;
        } else {
            return -1;
        }
    }

    public static void resetSystemUi(Object target) {
        // Resolves the window the same way as getWindowFromObject and, unlike restoreSystemUi,
        // clears both translucent flags without comparing them first.
        if (Build.VERSION.SDK_INT >= 19 && target != null) {
            Window window;
            if (target instanceof Activity) {
                window = ((Activity) target).getWindow();
            } else {
                if (!(target instanceof Dialog)) {
                    return;
                }

                window = ((Dialog) target).getWindow();
            }

            if (window != null) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
    }

    public static void clearFullscreen(Activity target) {
        if (target != null) {
            // Only the window flag changes; decor visibility flags are left as they are.
            target.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void setFullscreen(Activity target) {
        if (target != null) {
            target.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void setStatusBarStyle(Object target) {
        Window window = getWindowFromObject(target);
        if (window != null) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public static boolean hasNavigationBar(Context context) {
        boolean hasSoftwareKeys = false;
        Resources resources = context.getResources();
        // A missing framework resource yields id 0, leaving the default of false.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasSoftwareKeys = resources.getBoolean(id);
        }
        // the emulator property overrides the resource value
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            // Reads a hidden system property by reflection: "1" means hardware keys and no bar,
            // "0" forces a bar, and any other value or a failed lookup keeps the resource result.
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasSoftwareKeys = false;
            } else if ("0".equals(navBarOverride)) {
                hasSoftwareKeys = true;
            }
        } catch (Exception e) {
        }

        return hasSoftwareKeys;
    }

    public static int getNavigationBarHeight(Activity context) {
        int result = 0;
        // A height is reported only when a bar is on screen, otherwise 0; the framework dimen is
        // read in pixels.
        if (hasNavigationBarOnScreen(context)) {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static boolean hasNavigationBarOnScreen(Activity context) {
        if (context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Display d = context.getWindowManager().getDefaultDisplay();

                Point realDisplaySize = new Point();
                Point displaySize = new Point();

                d.getSize(displaySize);
                d.getRealSize(realDisplaySize);
                // A bar is assumed when the full display height exceeds the height available to
                // the app, e.g. 2340 real against 2220 usable; only heights are compared.
                return realDisplaySize.y != displaySize.y;
            } else {
                // Before API 17 a bar is assumed only when the device has neither a permanent menu
                // key nor a back key.
                boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
                boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
                if (!hasMenuKey && !hasBackKey) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Window getWindowFromObject(Object target) {
        if (Build.VERSION.SDK_INT >= 19 && target != null) {
            if (target instanceof Activity) {
                return ((Activity) target).getWindow();
            }

            if (target instanceof Dialog) {
                return ((Dialog) target).getWindow();
            }
        }

        return null;
    }

    // returns 1 if the window flags were changed, 0 if unchanged, -1 on invalid arguments
    private static int applyWindowFlags(Window window, boolean enabled,
            int[] changeFlags) {
        if (window != null && changeFlags != null) {
            WindowManager.LayoutParams attrs = window.getAttributes();
            int initialFlags = attrs.flags;
            int finalFlags = initialFlags;
            int[] flags = changeFlags;
            int count = changeFlags.length;

            for (int i = 0; i < count; ++i) {
                int changeFlag = flags[i];
                // Each listed flag is cleared and then set again only when enabled; clearing
                // [STATUS, NAVIGATION] from flags holding STATUS changes the value, so both are
                // cleared below and 1 is returned.
                int cleared = finalFlags & ~changeFlag;
                int set = (enabled ? changeFlag : 0) & changeFlag;
                finalFlags = cleared | set;
            }

            // The window is touched only when the computed flags differ, and then every listed
            // flag is added or cleared, not just the differing ones.
            if (attrs.flags != finalFlags) {
                flags = changeFlags;
                count = changeFlags.length;

                for (int i = 0; i < count; ++i) {
                    int flag = flags[i];
                    if (enabled) {
                        window.addFlags(flag);
                    } else {
                        window.clearFlags(flag);
                    }
                }

                return 1;
            } else {
                return 0;
            }
        } else {
            return -1;
        }
    }

}
