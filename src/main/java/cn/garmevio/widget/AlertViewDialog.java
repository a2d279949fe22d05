/*
 * Builds dialogs anchored to the bottom of the screen and stretched to its full width, through a
 * Builder that stores title, message, button labels and listeners and turns them into views only
 * when create is called. create shows a custom view if one was set. Otherwise buildView assembles
 * a vertical column of title, message, positive button and negative button separated by thin
 * lines, and records the views in an AlertView holder. Title and message are hidden together with
 * their lines when empty. Both buttons are always shown, with default labels when none was set.
 * Button clicks only notify their listeners and do not dismiss the dialog.
 */
package cn.garmevio.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.jane.R;
import cn.garmevio.jane.util.Utils;

public class AlertViewDialog extends Dialog
{
    public AlertViewDialog(Context context)
    {
        super(context);
    }

    /**
     * theme is a style resource id; create passes the action sheet style.
     */
    public AlertViewDialog(Context context, int theme)
    {
        super(context, theme);
    }


    public static class Builder
    {
        private Context context;
        private String titleText;
        private String messageText;
        private String positiveText;
        private String negativeText;
        private View customView;

        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        /**
         * Window gravity applied by create: bottom edge, left side; with full width the dialog
         * spans the screen.
         */
        private int gravity = Gravity.BOTTOM | Gravity.LEFT;

        public Builder(Context context)
        {
            this.context = context;
        }

        /**
         * Setters only store values and return the builder; nothing is built until create, so they
         * must be called before it.
         */
        public Builder setMessage(String message)
        {
            this.messageText = message;
            return this;
        }

        public Builder setMessageRes(int resId)
        {
            // The resource text is read right away through the builder's context.
            this.messageText = (String) context.getText(resId);
            return this;
        }

        public Builder setTitleRes(int resId)
        {
            this.titleText = (String) context.getText(resId);
            return this;
        }

        public Builder setTitle(String title)
        {
            this.titleText = title;
            return this;
        }

        /**
         * When set, create shows this view instead of the built column, and the stored title,
         * message, button texts and listeners go unused.
         */
        public Builder setCustomView(View v)
        {
            customView = v;
            return this;
        }

        /**
         * A later call replaces both the label and the listener.
         */
        public Builder setPositiveButtonRes(int resId, DialogInterface.OnClickListener listener)
        {
            this.positiveText = (String) this.context.getText(resId);
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener)
        {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButtonRes(int resId, DialogInterface.OnClickListener listener)
        {
            this.negativeText = (String) this.context.getText(resId);
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener)
        {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Each call makes a new dialog from the values stored so far.
         */
        public AlertViewDialog create()
        {
            final AlertViewDialog dialog = new AlertViewDialog(this.context, R.style.ActionSheetDialogStyle);

            View contentView = customView;
            if (contentView == null) {
                AlertView alertView = buildView(this.context, dialog);
                contentView = alertView.rootLayout;
            }
            Window window = dialog.getWindow();
            window.setGravity(this.gravity);

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Full width and content height are set both through setLayout and through the
            // attributes object written back below.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setAttributes(lp);
            // The content view gets the same full-width, content-height params as the window.
            ViewGroup.LayoutParams wl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            dialog.setContentView(contentView, wl);
            return dialog;
        }

        /**
         * Views are added in display order; dialog is final so the click handlers can pass it to
         * the listeners.
         */
        private AlertView buildView(Context context, final Dialog dialog)
        {
            AlertView view = new AlertView();

            LinearLayout rootLayout = new LinearLayout(context);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            view.rootLayout = rootLayout;

            // titleView
            LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView tvTitle = new TextView(context);
            tvTitle.setGravity(Gravity.CENTER);
            tvTitle.setBackgroundColor(0xFFFFFFFF);
            tvTitle.setMinHeight(Utils.dipToPx(40f));
            tvTitle.setTextColor(0xFF333333);
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            rootLayout.addView(tvTitle, titleLp);
            view.titleView = tvTitle;
            // underline
            LinearLayout.LayoutParams lpLine1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            View underlineView = new View(context);
            underlineView.setBackgroundColor(0xFFE9EAE9);
            rootLayout.addView(underlineView, lpLine1);
            view.titleDivider = underlineView;
            // TextUtils.isEmpty treats null and "" alike, so an unset title hides both the title
            // and its divider.
            if(!TextUtils.isEmpty(titleText )) {
                view.titleView.setText(titleText);
                view.titleView.setVisibility(View.VISIBLE);
                view.titleDivider.setVisibility(View.VISIBLE);
            }else{
                view.titleView.setVisibility(View.GONE);
                view.titleDivider.setVisibility(View.GONE);
            }

            // messageLayout
            LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout messageLayout = new LinearLayout(context);
            messageLayout.setGravity(Gravity.CENTER);
            messageLayout.setBackgroundColor(0xFFFFFFFF);
            rootLayout.addView(messageLayout, messageParams);
            // messageView
            LinearLayout.LayoutParams tvMessageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView messageView = new TextView(context);
            messageView.setGravity(Gravity.CENTER);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            messageView.setTextColor(0xFF333333);
            messageView.setMinHeight(Utils.dipToPx(40f));
            messageView.setPadding(Utils.dipToPx(20f), Utils.dipToPx(10f) , Utils.dipToPx(20f), Utils.dipToPx(10f));
            messageLayout.addView(messageView, tvMessageLayoutParams);
            view.messageView = messageView;
            // underline
            LinearLayout.LayoutParams lpLine2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            View underlineView2 = new View(context);
            underlineView2.setBackgroundColor(0xFFE9EAE9);
            rootLayout.addView(underlineView2, lpLine2);
            view.messageDivider = underlineView2;
            // Same rule as the title: an empty message hides the message text and its divider.
            if(!TextUtils.isEmpty(messageText )) {
                view.messageView.setText(messageText);
                view.messageView.setVisibility(View.VISIBLE);
                view.messageDivider.setVisibility(View.VISIBLE);
            }else{
                view.messageView.setVisibility(View.GONE);
                view.messageDivider.setVisibility(View.GONE);
            }

            // positive button
            LinearLayout.LayoutParams btHorisontalParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dipToPx(53f));
            Button bt = new Button(context);
            bt.setGravity(Gravity.CENTER);
            GradientDrawable dawPosi = new GradientDrawable();
            dawPosi.setColor(0xFFFFFFFF);
            GradientDrawable dawNegaPress= new GradientDrawable();
            dawNegaPress.setColor(0xFFEAEAEA);
            // Background built by Utils.createStateDrawable from a white drawable and a light grey
            // one.
            bt.setBackgroundDrawable(Utils.createStateDrawable(context, dawPosi, dawNegaPress));
            bt.setTextColor(0xFF333333);
            bt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            bt.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Only notifies with BUTTON_POSITIVE; the dialog stays open unless the
                    // listener dismisses it.
                    if (positiveListener != null)
                    {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
            rootLayout.addView(bt, btHorisontalParams);
            // An unset or empty label falls back to the default positive text.
            if(!TextUtils.isEmpty(positiveText )) {
                bt.setText(positiveText);
            }else{
                bt.setText("确定");
            }
            view.positiveButton = bt;

            // underline
            LinearLayout.LayoutParams lpLine3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 6);
            View underlineView3 = new View(context);
            underlineView3.setBackgroundColor(0xFFE9EAE9);
            rootLayout.addView(underlineView3, lpLine3);
            view.buttonDivider = underlineView3;

            // negative button
            LinearLayout.LayoutParams btnegativeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dipToPx(53f));
            Button btcancle = new Button(context);
            bt.setGravity(Gravity.CENTER);
            GradientDrawable dawNega = new GradientDrawable();
            dawNega.setColor(0xFFFFFFFF);
            GradientDrawable dawNegaPress2 = new GradientDrawable();
            dawNegaPress2.setColor(0xFFEAEAEA);
            btcancle.setBackgroundDrawable(Utils.createStateDrawable(context, dawNega, dawNegaPress2));
            btcancle.setTextColor(0xFF666666);
            btcancle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            btcancle.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (negativeListener != null)
                    {
                        // Passes BUTTON_NEGATIVE and, like the positive button, does not dismiss.
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            });
            rootLayout.addView(btcancle, btnegativeParams);
            // The negative button has no visibility check, so it always appears, with a default
            // label if none was set.
            if(!TextUtils.isEmpty(negativeText )) {
                btcancle.setText(negativeText);
            }else{
                btcancle.setText("取消");
            }
            view.negativeButton = btcancle;

            return view;
        }
    }

    /**
     * Holds the views made by buildView; its private fields are reachable from the enclosing
     * class, and create reads only rootLayout.
     */
    public static class AlertView
    {
        private LinearLayout rootLayout;

        private TextView titleView;
        private View titleDivider;

        private TextView messageView;
        private View messageDivider;

        private Button positiveButton;
        private Button negativeButton;
        private View buttonDivider;
    }
}
