/*
 * Answers whether a view can still scroll toward its top or bottom, reads the screen height,
 * converts dip to pixels, and builds a view from a class name by reflection. The two scroll checks
 * branch on API level. Below 14, a list is judged from its visible positions and child edges
 * against its padding, and any other view from ViewCompat plus its scroll offset. From 14 on,
 * ViewCompat alone decides. The helpers share no state.
 */
package com.elnenor.beautymall.views.pullrefreshlayout;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;

import java.lang.reflect.Constructor;

public class ViewUtils {

    /**
     * Direction -1 asks about scrolling up. For a list, true means a row above the first visible
     * one exists or the first child's top lies above the top padding. For example, position 0 with
     * child top -5 and padding 0 gives true. An empty list gives false.
     */
    public static boolean canChildScrollUp(View view) {

        if (android.os.Build.VERSION.SDK_INT < 14) {
            if (view instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) view;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0
                        || absListView.getChildAt(0).getTop() < absListView
                        .getPaddingTop());
            } else {
                return ViewCompat.canScrollVertically(view, -1)
                        || view.getScrollY() > 0;
            }
        } else {
            return ViewCompat.canScrollVertically(view, -1);
        }
    }

    /**
     * Mirror of canChildScrollUp for direction 1. A list can scroll down while rows remain after
     * the last visible one, or while the last child's bottom extends past the height minus the
     * bottom padding.
     */
    public static boolean canChildScrollDown(View view) {

        if (android.os.Build.VERSION.SDK_INT < 14) {
            if (view instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) view;

                return absListView.getChildCount() > 0
                        && (absListView.getLastVisiblePosition() < absListView
                        .getCount() - 1 || absListView.getChildAt(
                        absListView.getChildCount() - 1).getBottom() > absListView
                        .getHeight() - absListView.getPaddingBottom());
            } else {
                return ViewCompat.canScrollVertically(view, 1)
                        || view.getScrollY() < 0;
            }
        } else {
            return ViewCompat.canScrollVertically(view, 1);
        }
    }

    /**
     * 获得屏幕高度
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /*
     * dip value to px
     */
    public static int dipToPx(Context context, float dipValue) {
        // Scales dipValue by the display density and truncates toward zero, so 1.5 dip at density
        // 1.0 gives 1 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  dipValue,context.getResources().getDisplayMetrics());

    }

    /**
     * Loads the class named by tag through the context's class loader and calls its public
     * constructor that takes one Context. A null or empty tag returns null. Any failure, such as
     * an unknown class, a missing constructor or a class that is not a View, is printed and also
     * returns null.
     */
    static View createView(Context context, String tag) {
        try {
            if (!TextUtils.isEmpty(tag)) {
                Class<?>[] constructorSignature = new Class[]{Context.class};
                Class<?> localClass = Class.forName(tag, true,
                        context.getClassLoader());
                Constructor<?> localConstructor = localClass
                        .getConstructor(constructorSignature);
                localConstructor.setAccessible(true);
                return (View) localConstructor.newInstance(context);
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
