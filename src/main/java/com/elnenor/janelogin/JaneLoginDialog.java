/*
 * Shows a message panel inside an existing layout rather than in a window. The Builder collects
 * container, context, message and optional background, and the constructor inflates the view once.
 * show() adds it full size to the container and slides the content down from above, while
 * dismiss() slides it downward and, when the slide ends, removes the view and recycles the
 * background bitmap. contentView is set only in show(), so dismiss() needs a show() before it.
 */
package com.elnenor.janelogin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class JaneLoginDialog {
    private ViewGroup container;
    private Context context;
    /**
     * Owned by the dialog once passed in: it is recycled at the end of dismiss, so the caller must
     * not draw it afterwards.
     */
    private Bitmap background;
    private LayoutInflater inflater;
    private View rootView;
    private String message;
    private ViewGroup contentView;
    /**
     * Set true in show and false at the start of dismiss, before the slide-out ends and the view
     * is removed.
     */
    private boolean showing;

    public boolean isShowing() {
        return showing;
    }

    /**
     * builder.context must be non-null for LayoutInflater.from; the view is built here once and
     * reused by show.
     */
    private JaneLoginDialog(Builder builder) {
        inflater = LayoutInflater.from(builder.context);
        container = builder.container;
        context = builder.context;
        message = builder.message;
        background = builder.background;
        createView();
    }

    private View createView() {
        rootView = inflater.inflate(R.layout.jane_login_dialog, null);
        RelativeLayout rl_dialog_root = (RelativeLayout) rootView.findViewById(R.id.rl_dialog_root_jane);
        // View.setBackground needs API 16, so older versions keep the layout's own background.
        if (background != null && Build.VERSION.SDK_INT >= 16) {
            rl_dialog_root.setBackground(new BitmapDrawable(context.getResources(), background));
        }
        TextView tv_dialog_login = (TextView) rootView.findViewById(R.id.tv_dialog_login_jane);
        // A null message keeps whatever text the layout defines.
        if (message != null) {
            tv_dialog_login.setText(message);
        }
        AlphaTextView confirm = (AlphaTextView) rootView.findViewById(R.id.tv_confirm_dialog_login_jane);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return rootView;
    }

    public void show() {
        showing = true;
        container.addView(rootView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // A clickable root takes the touches on the dialog area, so views beneath it do not get
        // them.
        rootView.setClickable(true);
        // Y moves from -1 parent height, fully above, to 0 over 300 ms; setFillAfter keeps the
        // content at its final place.
        TranslateAnimation show = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0
                , TranslateAnimation.RELATIVE_TO_PARENT, 0
                , TranslateAnimation.RELATIVE_TO_PARENT, -1
                , TranslateAnimation.RELATIVE_TO_PARENT, 0);
        show.setDuration(300);
        show.setFillAfter(true);
        contentView = (ViewGroup) rootView.findViewById(R.id.ll_dialog_content_jane);
        // Cancels any running animation so the slide-in always starts from the top.
        contentView.clearAnimation();
        contentView.startAnimation(show);
    }

    public void dismiss() {
        showing = false;
        // Y moves from 0 to +1 parent height, sliding the content down out of view.
        TranslateAnimation dismiss = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0
                , TranslateAnimation.RELATIVE_TO_PARENT, 0
                , TranslateAnimation.RELATIVE_TO_PARENT, 0
                , TranslateAnimation.RELATIVE_TO_PARENT, 1);
        dismiss.setDuration(300);
        dismiss.setFillAfter(true);
        contentView.clearAnimation();
        contentView.startAnimation(dismiss);
        dismiss.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view leaves the container only after the slide finishes, so the exit stays
                // visible.
                container.removeView(rootView);
                rootView.setClickable(false);
                if (background != null) {
                    if (Build.VERSION.SDK_INT >= 16) {
                        rootView.findViewById(R.id.rl_dialog_root_jane).setBackground(null);
                    }
                    // The background is detached from the view before recycling, so the view is
                    // never left holding a recycled bitmap; on API below 16 it is recycled without
                    // detaching.
                    background.recycle();
                }
                background = null;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Does no checks: context and container are needed by the constructor and by show, while
     * message and background may stay null.
     */
    public static class Builder {
        ViewGroup container;
        Context context;
        Bitmap background;
        String message;
        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setContainer(ViewGroup container) {
            this.container = container;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setBackground(Bitmap background) {
            this.background = background;
            return this;
        }

        public JaneLoginDialog build() {
            return new JaneLoginDialog(this);
        }
    }
}
