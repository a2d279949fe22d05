package com.elnenor.missionhall.utils.toastUtils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    private static Toast toast;

    /**
     * One toast at a time: a new text replaces the one on screen.
     */
    public static void showToast(Context context, String text) {
        if (context == null) return;
        if (toast != null) toast.cancel();
        toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.show();
    }
}
