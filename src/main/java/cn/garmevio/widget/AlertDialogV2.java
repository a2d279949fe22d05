/*
 * Turns the single-content shell into a ready-made dialog: a column of a header holding a bold
 * text body, a title bar of fixed width and a row of buttons, added as the shell's one content
 * view. The superclass constructor creates the root first, then this constructor builds the
 * column, so every public setter works right after construction. The first addButton call relabels
 * the default button. Later calls append buttons whose tags give the index passed to the listener,
 * and a click always dismisses the dialog after the listener runs.
 */
package cn.garmevio.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.tianutils.ShareData;

/**
 * Dialog with a header, a text body and a row of buttons.
 */
public class AlertDialogV2 extends AlertDialogV1 {

    private static final String className = AlertDialogV2.class.getName();

    public LinearLayout headerLayout;
    public LinearLayout titleBar;
    public LinearLayout buttonLayout;

    public TextView titleView;
    private TextView messageView;
    private boolean firstButtonReused;

    /**
     * Pressed-state fill used for every button background.
     */
    private int borderColor = 0xF4F4F4F4;
    /**
     * Width of the title bar; the default constructor passes 80% of the screen width.
     */
    private int contentWidth;
    private int minHeight;
    /**
     * Kept so the click listener can pass and dismiss this dialog and the setters can return it.
     */
    private AlertDialogV2 dialogInstance2 = this;
    private LinearLayout contentLayout;
    private LinearLayout.LayoutParams layoutParams;

    public AlertDialogV2(Context context)
    {
        // Example on a 1080 x 1920 screen: width 864 and minimum title bar height 96, after the
        // casts drop any fraction.
        this(context, (int) (ShareData.getScreenWidth() * 0.8f), (int) (ShareData.getScreenHeight() * 0.05f));
    }

    public AlertDialogV2(Context context, int width, int height)
    {
        // super(context) runs the superclass's own private buildLayout to create the root; the
        // call below runs this class's private buildLayout, which does not override it.
        super(context);
        this.context = context;
        this.contentWidth = width;
        this.minHeight = height;
        buildLayout();
    }

    private void buildLayout()
    {
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // As the shell's first content view this column is accepted and gives the root its rounded
        // background; any later addView on this dialog is ignored.
        addView(contentLayout);
        int sidePadding = ShareData.scalePixel(15);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        headerLayout = new LinearLayout(context);
        headerLayout.setPadding(sidePadding, ShareData.scalePixel(20), sidePadding, 0);
        contentLayout.addView(headerLayout, layoutParams);
        // Default body text in the header; setMessageText or showMessage replaces it.
        showMessage("提示");
        // The title bar alone has the fixed width, which sets how wide the column is.
        layoutParams = new LinearLayout.LayoutParams(contentWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleBar = new LinearLayout(context);
        titleBar.setMinimumHeight(minHeight);
        titleBar.setPadding(sidePadding, 0, sidePadding, ShareData.scalePixel(20));
        titleBar.setGravity(Gravity.CENTER);
        contentLayout.addView(titleBar, layoutParams);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setMinLines(1);
        titleBar.addView(titleView, layoutParams);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ShareData.scalePixel(100));
        buttonLayout = new LinearLayout(context);
        // The 1 pixel top padding lets the translucent black background show as a line above the
        // buttons.
        buttonLayout.setPadding(0, 1, 0, 0);
        buttonLayout.setBackgroundDrawable(createHalfRoundDrawable(true, 0x1E000000));
        contentLayout.addView(buttonLayout, layoutParams);
        // Creates the default button with tag 0 and no listener; the first addButton call relabels
        // it.
        addButton("确定", null);
    }

    /**
     * Replaces whatever the header holds with the view, centered with weight 1; null just clears
     * the header.
     */
    public void setBodyView(View view){
        if(headerLayout != null) {
            headerLayout.removeAllViewsInLayout();
            if(view != null){
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                layoutParams.gravity = Gravity.CENTER;
                headerLayout.addView(view, layoutParams);
            }
        }
    }

    /**
     * Each call makes a new bold, single-line TextView with a scaled minimum height of 100, cut
     * with an ellipsis, and makes it the view that setMessageText changes.
     */
    public void showMessage(String msg){
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextSize(20);
        messageView.setSingleLine(true);
        messageView.setEllipsize(TextUtils.TruncateAt.END);
        messageView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        messageView.setText(msg);
        messageView.setMinHeight(ShareData.scalePixel(100));
        setBodyView(messageView);
    }

    public AlertDialogV2 setMessageText(String msg){
        if(messageView != null) {
            messageView.setText(msg);
        }
        return dialogInstance2;
    }

    public AlertDialogV2 setTitleText(String title){
        if(titleView != null) {
            titleView.setText(title);
        }
        return dialogInstance2;
    }

    public AlertDialogV2 setTitleGravity(int gravity)
    {
        if(titleView != null) {
            titleView.setGravity(gravity);
        }
        return dialogInstance2;
    }

    /**
     * Swaps out the whole column of header, title bar and buttons for the view, added with its own
     * layout params or the layout's defaults; the title, message and button fields still refer to
     * the removed views.
     */
    public void setLayoutView(View view){
        if(contentLayout != null) {
            contentLayout.removeAllViewsInLayout();
            contentLayout.addView(view);
        }
    }

    public AlertDialogV2 addButton (String title, final DialogInterface.OnClickListener listener)
    {
        View.OnClickListener clickListener = new View.OnClickListener ()
        {
            @Override
            public void onClick (View view)
            {
                if (listener != null)
                {
                    // The tag is the child index at creation, so which is 0 for the first button,
                    // 1 for the second, and so on.
                    listener.onClick (dialogInstance2, Integer.parseInt (view.getTag ().toString ()));
                }

                dialogInstance2.dismiss ();
            }
        };

        int buttonCount = buttonLayout.getChildCount();
        // the first added button takes over the default one created in buildLayout
        if(!firstButtonReused && buttonCount == 1){
            firstButtonReused = true;
            // Child 0 is the default button, which keeps its tag 0 and bottom-rounded background.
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
            // Reached only from buildLayout: a lone button rounds both bottom corners.
            if(buttonCount < 1) {
                button.setBackgroundDrawable(createHalfRoundStateDrawable(true, 0xFFFFFFFF, borderColor));
            }else{
                // With one button present it becomes the bottom-left edge; with more, the previous
                // last becomes square, and the new button always takes the bottom-right corner.
                View preButton = buttonLayout.getChildAt(buttonCount - 1);
                if (buttonCount == 1) {
                    preButton.setBackgroundDrawable(createEdgeStateDrawable(true, 0xFFFFFFFF, borderColor));
                } else {
                    preButton.setBackgroundDrawable(createColorStateDrawable(0xFFFFFFFF, borderColor));
                }
                // The 1 pixel margin exposes the row's dark background as a divider between
                // buttons.
                layoutParams.leftMargin = 1;
                button.setBackgroundDrawable(createEdgeStateDrawable(false, 0xFFFFFFFF, borderColor));
            }
            buttonLayout.addView(button, layoutParams);
        }

        return dialogInstance2;
    }

}
