/*
 * Builds in code a bottom-anchored dialog with two full-width text buttons, a settable first
 * action above a divider and a fixed Cancel button, and reports which one was tapped. The
 * constructor creates the whole view tree and the Dialog window once, and show and dismiss then
 * only toggle that Dialog. Both buttons share one touch listener that shades them while pressed
 * and one click listener that dismisses the dialog and forwards the choice to the listener given
 * to setOnDialogChooseListener. The first button shows no text until setFirstText is called.
 */
package com.velrivex.common.photopicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.utils.Utils;

public class BottomDialog {
    Dialog dialog;
    RelativeLayout rootLayout;
    LinearLayout contentLayout;
    TextView firstButton;
    TextView cancelButton;
    ImageView divider;
    OnDialogChooseListener chooseListener;

    public BottomDialog(Context context) {
        initViews(context);
    }

    private void initViews(Context context) {
        // Root
        rootLayout = new RelativeLayout(context);
        // These params place contentLayout inside the root, so the button column takes the full
        // width and only its own height.
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Content
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(contentLayout, params);

        // First
        LinearLayout.LayoutParams firstBtnParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.scaleWidthPx(110));
        firstButton = new TextView(context);
        firstButton.setGravity(Gravity.CENTER);
        firstButton.setTextSize(16);
        firstButton.setTextColor(Color.rgb(51,51,51));
        firstButton.setBackgroundColor(Color.rgb(255, 255, 255));
        contentLayout.addView(firstButton, firstBtnParams);
        // Each button gets the shared touch listener for press feedback and the shared click
        // listener for the choice.
        firstButton.setOnTouchListener(touchListener);
        firstButton.setOnClickListener(clickListener);

        // Divider
        LinearLayout.LayoutParams dividerParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.scaleWidthPx(6));
        divider = new ImageView(context);
        divider.setBackgroundColor(0xfff4f4f4);
        contentLayout.addView(divider, dividerParams);

        // Cancel
        LinearLayout.LayoutParams cancelBtnParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.scaleWidthPx(110));
        cancelButton = new TextView(context);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setText(context.getString(R.string.cancel));
        cancelButton.setTextSize(16);
        cancelButton.setTextColor(Color.rgb(102,102,102));
        cancelButton.setBackgroundColor(Color.rgb(255, 255, 255));
        contentLayout.addView(cancelButton, cancelBtnParams);
        cancelButton.setOnTouchListener(touchListener);
        cancelButton.setOnClickListener(clickListener);

        // Dialog
        dialog = new Dialog(context, R.style.mydialog);
        dialog.setContentView(rootLayout);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width comes from Utils.getShortSide instead of the window default, while alpha and
        // dimAmount set a slight translucency for the dialog and how strongly the screen behind it
        // is darkened.
        lp.width = Utils.getShortSide();
        lp.alpha = 0.97f; //透明度
        lp.dimAmount = 0.7f; //黑暗度
        window.setWindowAnimations(R.style.bottom_dialog);
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        // Tapping outside closes the dialog without calling either listener method.
        dialog.setCanceledOnTouchOutside(true);
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void setOnDialogChooseListener(OnDialogChooseListener listener) {
        chooseListener = listener;
    }

    public void setFirstText(String text) {
        firstButton.setText(text);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views are matched by identity against the two buttons. With no listener set, a tap
            // neither dismisses nor reports anything; otherwise the dialog is dismissed before the
            // callback runs.
            if (v == firstButton) {
                if (chooseListener != null) {
                    dismiss();
                    chooseListener.onFirstChosen();
                }
            } else if (v == cancelButton) {
                if (chooseListener != null) {
                    dismiss();
                    chooseListener.onCancelChosen();
                }
            }
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN and ACTION_UP change the background, giving a grey shade on press
            // and white on release.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    v.setBackgroundColor(Color.rgb(245,245,245));
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    v.setBackgroundColor(Color.rgb(255,255,255));
                    break;
                }
            }
            return false; // returning false so that View.OnClickListener got call
        }
    };

    /**
     * Receives the user's choice after the dialog has already been dismissed.
     */
    public interface OnDialogChooseListener {
        void onFirstChosen();
        void onCancelChosen();
    }

}
