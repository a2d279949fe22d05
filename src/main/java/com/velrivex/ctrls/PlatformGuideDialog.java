/*
 * Shows a full-screen guide popup with an icon, message text, a themed download button and a
 * cancel area, and dims the host window while it is open. show builds the popup and lowers the
 * window alpha. On dismissal it notifies the optional listener right away, then after 300 ms
 * clears the showing flag, restores full alpha and drops the context. If the context was dropped,
 * the next show takes it from the inflater, so one instance can be shown again after each
 * dismissal.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.utils.Utils;
import com.garnefen.circle.Community;

public class PlatformGuideDialog {
    Context context;
    LayoutInflater inflater;
    PopupWindow popupWindow;
    OnDialogDismissListener dismissListener;
    Handler handler;
    /**
     * Blocks a second show while the popup is open or within the 300 ms after it closes.
     */
    boolean showing = false;

    ImageView iconImage;
    TextView contentText;
    RelativeLayout dialogView;
    TextView downloadButton;
    RelativeLayout cancelButton;

    public PlatformGuideDialog(Context context) {
        handler = new Handler();
        this.context = context;
        inflater = LayoutInflater.from(context);
        initViews();
    }

    private void initViews() {
        dialogView = (RelativeLayout) inflater.inflate(R.layout.platform_guide, null);
        dialogView.setBackgroundColor(Color.TRANSPARENT);
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        iconImage = (ImageView) dialogView.findViewById(R.id.dialog_icon);

        contentText = (TextView) dialogView.findViewById(R.id.contentTv);
        // When appType is 1, the message gets 60 scaled dp of padding on each side.
        if (Community.appType == 1) {
            contentText.setPadding(Utils.scaleDp(60), 0, Utils.scaleDp(60), 0);
        }

        downloadButton = (TextView) dialogView.findViewById(R.id.downloadBtn);
        Utils.applyThemeBackground(downloadButton);

        cancelButton = (RelativeLayout) dialogView.findViewById(R.id.cancelBtn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * The popup fills the parent's window, is focusable and accepts outside touches; its empty
     * BitmapDrawable background lets it receive those touches. The window alpha of 0.7 dims the
     * window behind the popup until the delayed reset in the dismiss listener.
     */
    public void show(View parent) {
        if (!showing) {
            showing = true;
            if (context == null) {
                // Restores the context that the previous dismissal cleared, because setWindowAlpha
                // needs one both here and in the dismiss reset.
                context = inflater.getContext();
            }
            popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setContentView(dialogView);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            Utils.setWindowAlpha(0.7f, context);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (dismissListener != null) {
                        dismissListener.onDialogDismissed();
                    }
                    // The reset waits 300 ms, and only after it runs can show open the popup
                    // again.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showing = false;
                            Utils.setWindowAlpha(1f, context);
                            context = null;
                        }
                    }, 300);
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
     * A null or empty text keeps the layout's label, but the click listener is always replaced.
     */
    public void setDownloadButton(String text, View.OnClickListener listener) {
        if (!TextUtils.isEmpty(text)) {
            downloadButton.setText(text);
        }
        downloadButton.setOnClickListener(listener);
    }

    public void setContentText(String text) {
        // Concatenation makes a null argument show as the text "null" instead of passing null to
        // the view.
        text += "";
        contentText.setText(text);
    }

    public void setIconResource(int redId) {
        iconImage.setImageResource(redId);
    }
}
