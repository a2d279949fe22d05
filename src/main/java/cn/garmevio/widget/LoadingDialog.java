/*
 * Shows a loading dialog that, once a custom layout exists, replaces the stock progress UI with a
 * centered image and a caption below it, on a transparent, full-width window with no title. Title
 * and message text go to that caption when it exists, and the back key is swallowed. Frame
 * animation runs on two threads. A TimerTask ticks at a fixed interval and only posts messages.
 * The Handler then sets each frame on the image view and advances frameIndex, so frameIndex,
 * animState and animTask are shared between the timer thread and the handler's thread.
 */
package cn.garmevio.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingDialog extends ProgressDialog {
    private Context context;
    private RelativeLayout layout;
    private ImageView imageView;

    /**
     * Translucent black in ARGB; the 0x66 alpha byte is about 40% opacity.
     */
    private int backgroundColor = 0x66000000;

    /**
     * Message codes and animation states use one numeric range, but they are compared against
     * different values: msg.what and animState.
     */
    private static final int MSG_NEXT_FRAME = 241;
    private static final int MSG_ANIM_END = 242;
    private static final int STATE_STOPPED = 243;
    private static final int STATE_RUNNING = 244;
    private int animState = STATE_RUNNING;
    private TextView messageView;
    /**
     * Drawable resource IDs shown in order; both the tick and the handler read frames.length, so
     * this must be non-null before a task is scheduled.
     */
    private int[] frames = null;
    private Timer timer = null;
    private AnimTimerTask animTask = null;
    private int frameIndex = 0;
    private boolean loop = false;

    /**
     * Runs on the Timer thread and so never touches views; ticks can outrun the handler, which is
     * why the handler re-checks the bounds.
     */
    private class AnimTimerTask extends TimerTask {
        @Override
        public void run() {
            if (frameIndex >= 0) {
                if (animState != STATE_STOPPED) {
                    // With 3 frames, once the handler has shown frames 0, 1 and 2, the next tick
                    // sees 3 and resets to 0; a looping run shows frame 0 again on the tick after,
                    // otherwise the end message is posted.
                    if (frameIndex < frames.length) {
                        handler.obtainMessage(MSG_NEXT_FRAME, 0, 0, null).sendToTarget();
                    } else {
                        frameIndex = 0;
                        if (!loop) {
                            handler.obtainMessage(MSG_ANIM_END, 0, 0, null).sendToTarget();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a built layout the stock ProgressDialog UI is kept; requestWindowFeature has to
        // come before setContentView.
        if (layout != null) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setAttributes(lp);
            // A transparent window background leaves only the layout's own views visible.
            getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            setContentView(layout);
        }
        // Together with the back-key block in onKeyDown, this keeps the dialog open until code
        // dismisses it.
        setCanceledOnTouchOutside(false);
    }

    public LoadingDialog(Context context) {
        this(context, 0x66000000);
    }

    public LoadingDialog(Context context, int backgroundColor) {
        super(context);
    }

    /**
     * With an empty array, every tick takes the end-of-frames branch.
     */
    private void initFrames() {
        frames = new int[]{};
    }

    private void buildLayout() {
        // The image is centered and given id 1000 so that the caption can be placed BELOW it.
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout = new RelativeLayout(context);
        layout.setBackgroundColor(0x00000000);
        imageView = new ImageView(context);
        imageView.setId(1000);
        layout.addView(imageView, lp1);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.BELOW, 1000);
        lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // A negative top margin pulls the caption 20 units (converted by Utils.toPixels) up over
        // the image's bottom edge.
        lp2.topMargin = Utils.toPixels(-20);
        messageView = new TextView(context);
        messageView.setText("");
        // Half-transparent white caption text.
        messageView.setTextColor(0x80ffffff);
        layout.addView(messageView, lp2);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the dialog is not cancelled by it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Before buildLayout runs, messageView is null and the default title handling applies;
        // after that, the title becomes the caption text.
        if (messageView == null) {
            super.setTitle(title);
        } else {
            setMessage(title);
        }
    }

    @Override
    public void setMessage(CharSequence message) {
        if (messageView == null) {
            super.setMessage(message);
        } else {
            messageView.setText(message);
        }
    }

    /**
     * 开始播放动画
     *
     * @param loop     是否循环播放
     * @param interval 动画帧播放间隔
     */
    protected void startAnimation(boolean loop, int interval) {
        // Any running task is cancelled first, so at most one task is ever scheduled; with no
        // timer, nothing is scheduled.
        stopAnimation();
        if (timer == null)
            return;

        this.loop = loop;
        frameIndex = 0;
        animState = STATE_RUNNING;
        animTask = new AnimTimerTask();
        // A delay of 0 runs the first tick at once, then one tick every interval ms; Timer rejects
        // a period of zero or less with IllegalArgumentException.
        timer.schedule(animTask, 0, interval);
    }

    /**
     * Does nothing unless a task exists; animState is set to STOPPED so that queued NEXT_FRAME
     * messages fail the handler's running check, and purge drops cancelled tasks from the timer
     * queue.
     */
    private void stopAnimation() {
        if (animTask != null) {
            frameIndex = 0;
            animState = STATE_STOPPED;
            timer.purge();
            animTask.cancel();
            animTask = null;
            imageView.setBackgroundResource(0);
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the dialog, so
     * frames are applied on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_NEXT_FRAME:
                    // Re-checked here because messages queued before a stop or reset can arrive
                    // after it.
                    if (frameIndex >= 0 && frameIndex < frames.length &&
                            animState == STATE_RUNNING) {
                        imageView.setImageResource(frames[frameIndex]);
                        frameIndex++;
                    }
                    break;
                case MSG_ANIM_END:
                    // The same teardown as stopAnimation, but it clears the image instead of the
                    // background; the animTask guard turns repeated end messages into no-ops.
                    if (LoadingDialog.this.animTask != null) {
                        frameIndex = 0;
                        timer.purge();
                        animTask.cancel();
                        animState = STATE_STOPPED;
                        animTask = null;
                        imageView.setImageResource(0);
                    }
                    break;
                default:
                    break;
            }
        }

    };

}
