/*
 * Shows a full-screen popup, inflated from a layout, that uses a caller-supplied bitmap as its
 * background and offers a "go to" button and a cancel area. Tapping the popup's root view or the
 * cancel area dismisses it, and the popup's dismiss event is passed on to the optional dismiss
 * listener. Because the showing flag is never cleared here, each instance can show its popup only
 * once.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

public class PlatformGuideBeautyDialog {
    Context context;
    LayoutInflater inflater;
    PopupWindow popupWindow;
    OnDialogDismissListener dismissListener;
    Handler handler;
    /**
     * Set by the first show call and never cleared in this class, so any later show call has no
     * effect.
     */
    boolean showing = false;

    RelativeLayout dialogView;
    TextView gotoCircleButton;
    RelativeLayout cancelButton;

    public PlatformGuideBeautyDialog(Context context) {
        handler = new Handler();
        this.context = context;
        inflater = LayoutInflater.from(context);
        initViews();
    }

    private void initViews() {
        // No parent is given when inflating, so the root layout is only attached when it becomes
        // the popup's content view.
        dialogView = (RelativeLayout) inflater.inflate(R.layout.platform_guide_beauty, null);
        dialogView.setBackgroundColor(Color.TRANSPARENT);
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        gotoCircleButton = (TextView) dialogView.findViewById(R.id.goto_circle_btn);

        cancelButton = (RelativeLayout) dialogView.findViewById(R.id.pgb_cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * Does nothing until show has created the popup window.
     */
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Creates a focusable, outside-touchable popup that fills the parent's window, anchored at the
     * bottom, with the bitmap drawn as its background. The dismiss listener is attached after the
     * popup is shown and fires however the popup closes, whether through a tap, cancel or dismiss.
     */
    public void show(View parent,Bitmap bmp) {
        if (!showing) {
            showing = true;
            popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setContentView(dialogView);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable(bmp));
            popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (dismissListener != null) {
                        dismissListener.onDialogDismissed();
                    }
                }
            });
        }

    }

    public void setOnDialogDismissListener(OnDialogDismissListener listener) {
        this.dismissListener = listener;
    }

    public interface OnDialogDismissListener {
        public void onDialogDismissed();
    }

    /**
     * A null or empty text keeps the label from the layout, but the click listener is always
     * replaced, even with null.
     */
    public void setGotoButton(String text, View.OnClickListener listener) {
        if (!TextUtils.isEmpty(text)) {
            gotoCircleButton.setText(text);
        }
        gotoCircleButton.setOnClickListener(listener);
    }


}
