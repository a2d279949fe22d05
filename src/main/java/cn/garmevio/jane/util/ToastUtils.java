package cn.garmevio.jane.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import cn.garmevio.ui.CustomerPointToast;

public class ToastUtils {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Uses CENTER gravity with zero offsets and a short duration.
     */
    public static void showToastCentered(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Both strings are handed to CustomerPointToast.setTexts in this order.
     */
    public static void showPointToast(Context context, String preSaveStr, String postSaveStr) {
        CustomerPointToast toast = new CustomerPointToast(context);
        toast.setTexts(preSaveStr, postSaveStr);
        toast.show();
    }
}
