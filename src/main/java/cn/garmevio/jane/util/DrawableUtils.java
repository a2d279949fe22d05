/*
 * Static factories build Android drawables and color lists for view backgrounds: solid colors,
 * pressed- or checked-state selectors from colors, resources or bitmaps, and filled or stroked
 * rounded rectangles. The selector builders add the pressed or checked entry before the enabled
 * entry, because a StateListDrawable uses the first entry whose states match. The
 * rounded-rectangle helpers all funnel into createRoundRectDrawable. Several of them take their
 * corner radius from the shared static field set through setDefaultColor, so changing it affects
 * every later call in the process.
 */
package cn.garmevio.jane.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

import java.util.Random;

public class DrawableUtils {

    /**
     * The corner radius, in pixels, for createDefaultRoundRect, createHalfRoundRectDrawable,
     * createRoundRectStateDrawable and createHalfRoundRectStateDrawable, and through it
     * createBottomHalfRoundStateDrawable. It starts at 15.
     */
    private static int defaultColor = 15;

    /**
     * Returns an opaque color whose red, green and blue values are each drawn uniformly from 0 to
     * 255 by a fresh Random.
     */
    public static int randomColor() {
        Random rand = new Random();
        String rs = Integer.toHexString(rand.nextInt(256)).toUpperCase();
        String gs = Integer.toHexString(rand.nextInt(256)).toUpperCase();
        String bs = Integer.toHexString(rand.nextInt(256)).toUpperCase();
        // Pads single-digit channels so the string is always #RRGGBB. For example, 10 becomes "A"
        // and then "0A"; without the padding the string would be too short to parse.
        rs = rs.length() == 1 ? "0" + rs : rs;
        gs = gs.length() == 1 ? "0" + gs : gs;
        bs = bs.length() == 1 ? "0" + bs : bs;
        // A six-digit string parses with alpha 0xFF, so the color is fully opaque.
        return Color.parseColor("#" + rs + gs + bs);
    }

    /**
     * A value of 0, which is fully transparent black, yields null instead of a drawable, so
     * callers can use 0 to mean no background.
     */
    public static Drawable createColorDrawable(int normalColor) {
        if (normalColor == 0)
            return null;
        return new ColorDrawable(normalColor);
    }

    /**
     * Pressed is added first because StateListDrawable picks the first entry that matches the
     * view's state. Otherwise an enabled, pressed view would match the enabled entry and never
     * show pressedColor. A disabled, unpressed view matches neither entry.
     */
    public static StateListDrawable createColorStateDrawable(int normalColor, int pressedColor) {
        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        stateDrawable.addState(new int[]{android.R.attr.state_enabled}, new ColorDrawable(normalColor));
        return stateDrawable;
    }

    public static ColorStateList createColorStateList(int normalColor, int pressedColor) {
        // The state and color arrays are parallel: index 0 pairs pressed with pressedColor and
        // index 1 pairs enabled with normalColor, and they are matched in that order.
        int[][] states = new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{android.R.attr.state_enabled}};
        int[] colors = new int[]{pressedColor, normalColor};
        return new ColorStateList(states, colors);
    }

    /**
     * Uses the same first-match order, keyed on checked instead of pressed, so a checked view
     * shows pressedColor. Returns null if either color is 0.
     */
    public static StateListDrawable createCheckedColorStateDrawable(int normalColor, int pressedColor) {
        StateListDrawable stateDrawable = null;
        if (normalColor != 0 && pressedColor != 0) {
            stateDrawable = new StateListDrawable();
            stateDrawable.addState(new int[]{android.R.attr.state_checked}, new ColorDrawable(pressedColor));
            stateDrawable.addState(new int[]{android.R.attr.state_enabled}, new ColorDrawable(normalColor));
        }
        return stateDrawable;
    }

    /**
     * Returns null when either color is 0, so callers must handle a missing list.
     */
    public static ColorStateList createCheckedColorStateList(int normalColor, int pressedColor) {
        ColorStateList colorStateList = null;
        if (normalColor != 0 && pressedColor != 0) {
            int[][] states = new int[][]{new int[]{android.R.attr.state_checked}, new int[]{android.R.attr.state_enabled}};
            int[] colors = new int[]{pressedColor, normalColor};
            colorStateList = new ColorStateList(states, colors);
        }
        return colorStateList;
    }

    /**
     * An id of -1 for either argument means no drawable and yields null. Both resources are loaded
     * at call time through the context's Resources.
     */
    public static StateListDrawable createResourceStateDrawable(Context context, int normalResId, int pressedResId) {
        StateListDrawable stateDrawable = null;
        if (normalResId != -1 && pressedResId != -1) {
            Resources res = context.getResources();
            stateDrawable = new StateListDrawable();
            stateDrawable.addState(new int[]{android.R.attr.state_pressed}, res.getDrawable(pressedResId));
            stateDrawable.addState(new int[]{android.R.attr.state_enabled}, res.getDrawable(normalResId));
        }
        return stateDrawable;
    }

    /**
     * Wraps the bitmaps with the context's resources so density scaling applies, and returns null
     * if either bitmap is null. The drawables hold these bitmaps, so the bitmaps must not be
     * recycled while the drawable is shown.
     */
    public static StateListDrawable createBitmapStateDrawable(Context context, Bitmap normalBitmap, Bitmap pressedBitmap) {
        StateListDrawable stateDrawable = null;
        if (normalBitmap != null && pressedBitmap != null) {
            Resources res = context.getResources();
            stateDrawable = new StateListDrawable();
            stateDrawable.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(res, pressedBitmap));
            stateDrawable.addState(new int[]{android.R.attr.state_enabled}, new BitmapDrawable(res, normalBitmap));
        }
        return stateDrawable;
    }

    /**
     * Checked variant of createResourceStateDrawable: checkedResId is shown while the view is
     * checked, and -1 for either id yields null.
     */
    public static StateListDrawable createCheckedResourceStateDrawable(Context context, int normalResId, int checkedResId) {
        StateListDrawable stateDrawable = null;
        if (normalResId != -1 && checkedResId != -1) {
            Resources res = context.getResources();
            stateDrawable = new StateListDrawable();
            stateDrawable.addState(new int[]{android.R.attr.state_checked}, res.getDrawable(checkedResId));
            stateDrawable.addState(new int[]{android.R.attr.state_enabled}, res.getDrawable(normalResId));
        }
        return stateDrawable;
    }

    /**
     * Sets the shared value that later default and half round-rect factories use as their corner
     * radius; drawables already built keep their radius.
     */
    public static void setDefaultColor(int color) {
        defaultColor = color;
    }

    /**
     * Builds an outline-only rounded rectangle: all four corners get radius on both axes, and
     * width sets the stroke thickness in pixels.
     */
    public static ShapeDrawable createStrokedRoundRect(int color, int radius, int width) {

        // RoundRectShape reads eight values as x/y radius pairs for the top-left, top-right,
        // bottom-right and bottom-left corners. The null inner arrays leave no inset hole.
        float[] outerR = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        RoundRectShape rr = new RoundRectShape(outerR, null, null);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        drawable.getPaint().setColor(color);
        drawable.getPaint().setStrokeWidth(width);
        drawable.getPaint().setStyle(Paint.Style.STROKE);
        return drawable;

    }

    /**
     * Each true flag rounds one corner by radius, and a false flag leaves that pair at 0, which
     * gives a square corner. For example, only topLeft and topRight true fills indices 0–3 and
     * keeps 4–7 at 0, giving a tab shape rounded on top.
     */
    public static ShapeDrawable createRoundRectDrawable(boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft, int color, int radius) {

        float[] outerR = new float[8];
        if (topLeft){
            outerR[0] = radius;
            outerR[1] = radius;
        }
        if (topRight){
            outerR[2] = radius;
            outerR[3] = radius;
        }
        if(bottomRight){
            outerR[4] = radius;
            outerR[5] = radius;
        }
        if(bottomLeft){
            outerR[6] = radius;
            outerR[7] = radius;
        }

        RoundRectShape rr = new RoundRectShape(outerR, null, null);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        drawable.getPaint().setColor(color);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        return drawable;
    }

    public static ShapeDrawable createAllCornersDrawable(int color, int radius){
        return createRoundRectDrawable(true, true, true, true, color, radius);
    }

    /**
     * Rounds all corners by the shared defaultColor value instead of a radius argument.
     */
    public static ShapeDrawable createDefaultRoundRect(int color) {
        return createRoundRectDrawable(true, true, true, true, color, defaultColor);
    }

    /**
     * isBottom true rounds only the two bottom corners and false rounds only the two top ones; the
     * radius comes from defaultColor.
     */
    public static ShapeDrawable createHalfRoundRectDrawable(boolean isBottom, int color){
        return createRoundRectDrawable(!isBottom, !isBottom, isBottom, isBottom, color, defaultColor);
    }

    /**
     * Builds two separate shapes with the same corners and the shared radius, adding pressed first
     * for first-match lookup.
     */
    public static StateListDrawable createRoundRectStateDrawable(boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft, int normalColor, int pressedColor) {
        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[]{android.R.attr.state_pressed}, createRoundRectDrawable(topLeft, topRight, bottomRight, bottomLeft, pressedColor, defaultColor));
        stateDrawable.addState(new int[]{android.R.attr.state_enabled}, createRoundRectDrawable(topLeft, topRight, bottomRight, bottomLeft, normalColor, defaultColor));
        return stateDrawable;
    }

    /**
     * Like createRoundRectStateDrawable with all corners rounded, except that the radius comes
     * from the argument.
     */
    public static StateListDrawable createAllCornersStateDrawable(int normalColor, int pressedColor, int radius) {
        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[]{android.R.attr.state_pressed}, createRoundRectDrawable(true, true, true, true, pressedColor, radius));
        stateDrawable.addState(new int[]{android.R.attr.state_enabled}, createRoundRectDrawable(true, true, true, true, normalColor, radius));
        return stateDrawable;
    }

    public static StateListDrawable createHalfRoundRectStateDrawable(boolean isBottom, int normalColor, int pressedColor) {
        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[]{android.R.attr.state_pressed}, createRoundRectDrawable(!isBottom, !isBottom, isBottom, isBottom, pressedColor, defaultColor));
        stateDrawable.addState(new int[]{android.R.attr.state_enabled}, createRoundRectDrawable(!isBottom, !isBottom, isBottom, isBottom, normalColor, defaultColor));
        return stateDrawable;
    }


    /**
     * Gives the same result as createHalfRoundRectStateDrawable with the same arguments, by
     * delegating to createRoundRectStateDrawable.
     */
    public static StateListDrawable createBottomHalfRoundStateDrawable(boolean isBottom, int normalColor, int pressedColor) {
        return createRoundRectStateDrawable(!isBottom, !isBottom, isBottom, isBottom, normalColor, pressedColor);
    }


}
