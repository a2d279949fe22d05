/*
 * Provides static helpers that switch an activity window in and out of full screen through
 * WindowManager flags. showStatusBar clears both FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS, while
 * hideStatusBar sets only FLAG_FULLSCREEN. show and hide ignore a null activity, but isFullScreen
 * dereferences it.
 */
package cn.garmevio.jane.page.community;

import android.app.Activity;
import android.view.WindowManager;

public final class ScreenHelper {

    public static void showStatusBar(Activity activity) {
        if (activity != null) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            // Changing the attribute copy has no effect until setAttributes applies it to the
            // window.
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().setAttributes(params);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    static void hideStatusBar(Activity activity) {
        if (activity != null) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static boolean isFullScreen(Activity activity) {
        // Masks out FLAG_FULLSCREEN and compares, so other window flags do not affect the result.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)
                == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

}
