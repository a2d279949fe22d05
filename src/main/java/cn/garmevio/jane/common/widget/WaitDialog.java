/*
 * Shows a blocking wait indicator: a Dialog whose onCreate builds, in code, a translucent
 * fullscreen window holding one centered indeterminate ProgressBar. It cannot be cancelled by the
 * user, so the caller must dismiss it.
 */
package cn.garmevio.jane.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.garmevio.jane.common.R;

public class WaitDialog extends Dialog {
    /**
     * Uses the waitDialog style unless a theme is given.
     */
    public WaitDialog(Context context) {
        super(context, R.style.waitDialog);
    }

    public WaitDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //半透明
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        //去掉标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //任务栏覆盖
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //必须在requestWindowFeature()的后面
        FrameLayout layout = new FrameLayout(getContext());
        layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(layout);
        //居中
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        final ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setLayoutParams(params);
        layout.addView(progressBar);
        // Turns off back-key cancelling; dismiss() is the only way to close it.
        setCancelable(false);
        super.onCreate(savedInstanceState);

    }
}
