/*
 * Builds a dialog whose whole view tree is made in code at construction: a vertical column holding
 * a message area, a title area of fixed width and a row of buttons, shown on a white window
 * background with rounded corners. The constructor fills in a default message and one default
 * button, so the dialog is usable as is. The first addButton call relabels that default button
 * instead of adding one. Later calls append buttons and restyle the previous last one so that only
 * the outer bottom corners stay rounded. A click passes the button's tag index to its listener and
 * then dismisses the dialog; most setters return the same instance for chaining.
 */
package cn.garmevio.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.jane.R;
import cn.garmevio.jane.util.Utils;

public class AlertDialog extends Dialog {

    public LinearLayout titleLayout;
    public LinearLayout messageLayout;
    public LinearLayout buttonLayout;

    public TextView titleView;
    public TextView messageView;
    /**
     * Set once the default button from buildViews has been relabelled, so every later addButton
     * call creates a new button.
     */
    private boolean firstButtonReused;

    /**
     * Pressed-state fill passed to every button background as pressColor.
     */
    private int borderColor = 0xF4F4F4F4;
    /**
     * Corner radius in raw pixels, used for both the x and y radius of each rounded corner.
     */
    private int cornerRadius = 15;
    /**
     * Width given to the title area; the default constructor passes 80% of the screen width.
     */
    private int contentWidth;
    private int minHeight;
    /**
     * Kept so the anonymous click listener can pass and dismiss this dialog and the setters can
     * return it for chaining.
     */
    private AlertDialog dialogInstance = this;
    private Context context;
    private LinearLayout contentLayout;
    /**
     * Scratch field: a fresh params object is assigned here just before each view is added.
     */
    private LinearLayout.LayoutParams layoutParams;
    private int spareWidth;
    private int spareHeight;

    public AlertDialog(Context context)
    {
        // Example on a 1080 x 1920 screen: width (int)(1080 * 0.8f) = 864 and minimum title height
        // (int)(1920 * 0.05f) = 96; the casts drop any fraction.
        this(context, (int) (Utils.getScreenWidth() * 0.8f), (int) (Utils.getScreenHeight() * 0.05f));
    }

    public AlertDialog(Context context, int width, int height)
    {
        super(context);
        this.context = context;
        this.contentWidth = width;
        this.minHeight = height;
        // Building here, before onCreate, means the layouts and views touched by the public
        // setters exist as soon as the dialog is constructed.
        buildViews();
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate (bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The rounded white shape is the window background, so the content column shows inside
        // rounded corners.
        getWindow().setBackgroundDrawable(createFullRoundDrawable(0xFFFFFFFF));
        // contentLayout already exists at this point because the constructor built it.
        setContentView (contentLayout);
        setCanceledOnTouchOutside(false);
    }

    /**
     * The order of the addView calls fixes the order on screen: message area first, then title
     * area, then button row.
     */
    private void buildViews()
    {
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        int sidePadding = Utils.scalePixel(15);
        // The message area is full width and a fixed scaled 100 pixels tall.
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.scalePixel(100));
        messageLayout = new LinearLayout(context);
        messageLayout.setPadding(sidePadding, Utils.scalePixel(10), sidePadding, 0);
        contentLayout.addView(messageLayout, layoutParams);
        // Puts the default message text, fetched through the language helper, into the message
        // area.
        showMessage(ChangeLanguageHelper.getString(R.string.modifypasswordpage_note));
        layoutParams = new LinearLayout.LayoutParams(contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayout = new LinearLayout(context);
        titleLayout.setMinimumHeight(minHeight);
        titleLayout.setPadding(sidePadding, 0, sidePadding, Utils.scalePixel(20));
        titleLayout.setGravity(Gravity.CENTER);
        contentLayout.addView(titleLayout, layoutParams);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setMinLines(1);
        titleLayout.addView(titleView, layoutParams);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.scalePixel(100));
        buttonLayout = new LinearLayout(context);
        // The 1 pixel top padding leaves the translucent black background visible as a thin line
        // above the buttons; its rounded bottom matches the window shape.
        buttonLayout.setPadding(0, 1, 0, 0);
        buttonLayout.setBackgroundDrawable(createHalfRoundDrawable(true, 0x1E000000));
        contentLayout.addView(buttonLayout, layoutParams);
        // Creates the default button with tag 0 and no listener, so until it is relabelled a click
        // on it only dismisses the dialog.
        addButton("确定", null);
    }

    /**
     * Clears the message area, then adds the view centered with weight 1; null just leaves the
     * area empty, and nothing happens if messageLayout is null.
     */
    public void setMessageView(View view){
        if(messageLayout != null) {
            messageLayout.removeAllViewsInLayout();
            if(view != null) {
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                layoutParams.gravity = Gravity.CENTER;
                messageLayout.addView(view, layoutParams);
            }
        }
    }

    /**
     * Each call makes a new single-line bold TextView, cut with an ellipsis at the end, and makes
     * it the current messageView, so later setMessageText calls change this view.
     */
    public void showMessage(String msg){
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextSize(20);
        messageView.setSingleLine(true);
        messageView.setEllipsize(TextUtils.TruncateAt.END);
        messageView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        messageView.setText(msg);
        setMessageView(messageView);
    }

    /**
     * Does nothing while messageView is null; returns this dialog either way.
     */
    public AlertDialog setMessageText(String msg){
        if(messageView != null) {
            messageView.setText(msg);
        }
        return dialogInstance;
    }

    public AlertDialog setTitleText(String title){
        if(titleView != null) {
            titleView.setText(title);
        }
        return dialogInstance;
    }

    public void setTitleGravity(int gravity)
    {
        if(titleView != null) {
            titleView.setGravity(gravity);
        }
    }

    /**
     * Removes every child of the column, including the message, title and button rows, and centers
     * the given view alone in it; the title and button fields still refer to the removed views.
     */
    public void setBodyView(View view){
        if(contentLayout != null) {
            contentLayout.removeAllViewsInLayout();
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            layoutParams.gravity = Gravity.CENTER;
            contentLayout.addView(view, layoutParams);
        }
    }

    public AlertDialog addButton (String title, final DialogInterface.OnClickListener listener)
    {
        View.OnClickListener clickListener = new View.OnClickListener ()
        {
            @Override
            public void onClick (View view)
            {
                if (listener != null)
                {
                    // The tag is the child index the button had when it was created, so the which
                    // argument is 0 for the first button, 1 for the second, and so on.
                    listener.onClick (dialogInstance, Integer.parseInt (view.getTag ().toString ()));
                }

                // Runs after the listener, whether or not one was given, so every button closes
                // the dialog.
                dialogInstance.dismiss ();
            }
        };

        int buttonCount = buttonLayout.getChildCount();
        // the first added button takes over the default one created in buildViews
        if(!firstButtonReused && buttonCount == 1){
            firstButtonReused = true;
            // Child 0 is the TextView made in buildViews; its tag 0 and bottom-rounded background
            // are kept as they are.
            TextView button = (TextView) buttonLayout.getChildAt(0);
            button.setText(title);
            button.setOnClickListener(clickListener);
        }else{
            TextView button = new TextView(context);
            button.setTag (buttonCount);
            button.setGravity (Gravity.CENTER);
            button.setTextSize (20);
            button.setTextColor (0xFF00A7FF);
            button.setText (title);
            button.setOnClickListener (clickListener);
            layoutParams = new LinearLayout.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            // Reached only from buildViews: a lone button rounds both bottom corners to match the
            // row.
            if(buttonCount < 1) {
                button.setBackgroundDrawable(createHalfRoundStateDrawable(true, 0xFFFFFFFF, borderColor));
            }else{
                // Trace with one button present: it becomes the left edge with its bottom-left
                // corner rounded, and the new one takes the right edge; with two present, the
                // middle one turns square and the new one again takes the right edge.
                View preButton = buttonLayout.getChildAt(buttonCount - 1);
                if (buttonCount == 1) {
                    preButton.setBackgroundDrawable(createEdgeStateDrawable(true, 0xFFFFFFFF, borderColor));
                } else {
                    preButton.setBackgroundDrawable(createColorStateDrawable(0xFFFFFFFF, borderColor));
                }
                // The 1 pixel left margin exposes the row's dark background as a divider between
                // neighbouring buttons.
                layoutParams.leftMargin = 1;
                button.setBackgroundDrawable(createEdgeStateDrawable(false, 0xFFFFFFFF, borderColor));
            }
            buttonLayout.addView(button, layoutParams);
        }

        return dialogInstance;
    }

    /**
     * RoundRectShape reads radii as x/y pairs for top-left, top-right, bottom-right and
     * bottom-left; unset pairs stay 0 and give square corners. Example: only isBottomLeft set
     * gives indexes 6 and 7 equal to 15 and the rest 0.
     */
    private ShapeDrawable createRoundedDrawable(boolean isTopLeft, boolean isTopRight, boolean isBottomRight, boolean isBottomLeft, int fillColor)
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
        drawable.getPaint().setStyle(Paint.Style.FILL);
        return drawable;
    }

    private ShapeDrawable createFullRoundDrawable(int fillColor)
    {
        return createRoundedDrawable(true, true, true, true, fillColor);
    }

    private ShapeDrawable createHalfRoundDrawable(boolean isBottom, int fillColor)
    {
        // isBottom true rounds only the two bottom corners; false rounds only the two top corners.
        return createRoundedDrawable(!isBottom, !isBottom, isBottom, isBottom, fillColor);
    }

    private StateListDrawable createRoundedStateDrawable(boolean isTopLeft, boolean isTopRight, boolean isBottomRight, boolean isBottomLeft, int fillColor, int pressColor)
    {
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable shows the first entry whose states match, so the pressed entry must
        // come before the enabled one, or pressed buttons would show the normal fill.
        drawable.addState(new int[]{android.R.attr.state_pressed}, createRoundedDrawable(isTopLeft, isTopRight, isBottomRight, isBottomLeft, pressColor));
        drawable.addState(new int[]{android.R.attr.state_enabled}, createRoundedDrawable(isTopLeft, isTopRight, isBottomRight, isBottomLeft, fillColor));
        return drawable;
    }

    private StateListDrawable createColorStateDrawable(int fillColor, int pressColor)
    {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressColor));
        drawable.addState(new int[]{android.R.attr.state_enabled}, new ColorDrawable(fillColor));
        return drawable;
    }

    private StateListDrawable createHalfRoundStateDrawable(boolean isBottom, int fillColor, int pressColor)
    {
        return createRoundedStateDrawable(!isBottom, !isBottom, isBottom, isBottom, fillColor, pressColor);
    }

    /**
     * Rounds a single bottom corner, bottom-left for the left edge and bottom-right otherwise,
     * with the top corners always square.
     */
    private StateListDrawable createEdgeStateDrawable(boolean isLeftEdge, int fillColor, int pressColor)
    {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, createRoundedDrawable(false, false, !isLeftEdge, isLeftEdge, pressColor));
        drawable.addState(new int[]{android.R.attr.state_enabled}, createRoundedDrawable(false, false, !isLeftEdge, isLeftEdge, fillColor));
        return drawable;
    }

}
