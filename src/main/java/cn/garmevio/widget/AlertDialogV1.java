/*
 * Provides a dialog shell with a fullscreen theme whose content is one view supplied by the
 * caller, set inside a vertical, centered root column. It also offers drawable helpers for rounded
 * and pressed backgrounds, which subclasses use to style their own views. The constructor builds
 * the root, and onCreate, which subclasses cannot override, installs it as the window content,
 * sized to wrap its content and centered. Only the first view given to addContentView or addView
 * is kept. The root receives its rounded white background at that moment, using the corner radius
 * set at the time.
 */
package cn.garmevio.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.garmevio.pocolibs.R;

/**
 * Default dialog UI Template
 */
public class AlertDialogV1 extends Dialog {

    /**
     * Protected so subclasses create their views with the same context.
     */
    protected Context context;
    protected DialogInterface.OnClickListener clickListener;
    /**
     * Once true, addContentView ignores every further view.
     */
    protected boolean contentAdded;
    
    private LinearLayout rootLayout;
    private int cornerRadius = 15;
    private AlertDialogV1 dialogInstance = this;
    private boolean dismissOnTouch;

    public AlertDialogV1(Context context)
    {
        // The fullscreen style comes from the library's resources; the root is then placed in the
        // middle of that window by onCreate.
        super(context, R.style.Fullscreen_Dialog);
        this.context = context;
        buildLayout();
    }

    @Override
    protected final void onCreate(Bundle bundle)
    {
        super.onCreate (bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Wrap-content size with center gravity keeps the root at its content's size in the middle
        // of the window.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        setContentView (rootLayout, layoutParams);
        setCanceledOnTouchOutside(false);
    }

    private void buildLayout()
    {
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER);
    }

    /**
     * Overloads Dialog's addContentView with a LinearLayout.LayoutParams parameter, so calls
     * passing such params land here and add to the root column rather than the window; after the
     * first accepted view, or while rootLayout is null, it does nothing.
     */
    public final void addContentView(View view, LinearLayout.LayoutParams layoutParams){
        // only the first content view is accepted
        if(!contentAdded && rootLayout != null) {
            rootLayout.addView(view, layoutParams);
            // The background is made now, so a later setCornerRadius call does not reshape it.
            rootLayout.setBackgroundDrawable(createFullRoundDrawable(0xFFFFFFFF));
            contentAdded = true;
        }
    }

    public final void addView(View view){
        // Wrap-content size in both directions; the same single-view rule applies.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addContentView(view, layoutParams);
    }

    /**
     * Only drawables created after this call use the new radius, so call it before adding content
     * if the root should use it.
     */
    public void setCornerRadius(int radius){
        cornerRadius = radius;
    }

    public void setOnClickListener(DialogInterface.OnClickListener listener){
        // Replaces any earlier listener; this class only stores it.
        this.clickListener = listener;
    }

    /**
     * The radii array holds x/y pairs for top-left, top-right, bottom-right and bottom-left, left
     * at 0 for square corners; anti-aliasing and dither smooth the curved edges.
     */
    public final ShapeDrawable createRoundedDrawable(boolean isTopLeft, boolean isTopRight, boolean isBottomRight, boolean isBottomLeft, int fillColor)
    {
        float[] radii = new float[8];

        if (isTopLeft)
        {
            radii[0] = cornerRadius;
            radii[1] = cornerRadius;
        }

        if (isTopRight)
        {
            radii[2] = cornerRadius;
            radii[3] = cornerRadius;
        }

        if (isBottomRight)
        {
            radii[4] = cornerRadius;
            radii[5] = cornerRadius;
        }

        if (isBottomLeft)
        {
            radii[6] = cornerRadius;
            radii[7] = cornerRadius;
        }

        RoundRectShape shape = new RoundRectShape(radii, null, null);
        ShapeDrawable drawable = new ShapeDrawable(shape);
        drawable.getPaint().setColor (fillColor);
        drawable.getPaint().setAntiAlias(true);
        drawable.getPaint().setDither(true);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        return drawable;
    }

    public final ShapeDrawable createFullRoundDrawable(int fillColor)
    {
        return createRoundedDrawable(true, true, true, true, fillColor);
    }

    /**
     * Not final, unlike the other helpers here, so a subclass may override it.
     */
    public ShapeDrawable createHalfRoundDrawable(boolean isBottom, int fillColor)
    {
        return createRoundedDrawable(!isBottom, !isBottom, isBottom, isBottom, fillColor);
    }

    public final StateListDrawable createRoundedStateDrawable(boolean isTopLeft, boolean isTopRight, boolean isBottomRight, boolean isBottomLeft, int fillColor, int pressColor)
    {
        StateListDrawable drawable = new StateListDrawable();
        // Pressed is listed before enabled because the first matching entry wins.
        drawable.addState(new int[]{android.R.attr.state_pressed}, createRoundedDrawable(isTopLeft, isTopRight, isBottomRight, isBottomLeft, pressColor));
        drawable.addState(new int[]{android.R.attr.state_enabled}, createRoundedDrawable(isTopLeft, isTopRight, isBottomRight, isBottomLeft, fillColor));
        return drawable;
    }

    public final StateListDrawable createColorStateDrawable(int fillColor, int pressColor)
    {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressColor));
        drawable.addState(new int[]{android.R.attr.state_enabled}, new ColorDrawable(fillColor));
        return drawable;
    }

    public final StateListDrawable createHalfRoundStateDrawable(boolean isBottom, int fillColor, int pressColor)
    {
        return createRoundedStateDrawable(!isBottom, !isBottom, isBottom, isBottom, fillColor, pressColor);
    }

    /**
     * Rounds one bottom corner only: bottom-left when isLeftEdge is true, bottom-right otherwise.
     */
    public final StateListDrawable createEdgeStateDrawable(boolean isLeftEdge, int fillColor, int pressColor)
    {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, createRoundedDrawable(false, false, !isLeftEdge, isLeftEdge, pressColor));
        drawable.addState(new int[]{android.R.attr.state_enabled}, createRoundedDrawable(false, false, !isLeftEdge, isLeftEdge, fillColor));
        return drawable;
    }

}
