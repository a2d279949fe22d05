/*
 * Full-screen page that shows one image file. Still images go to a SimplePreviewV2, while paths
 * ending in .gif or .GIF go to a centred GifView sized to fit the screen, with a progress bar
 * until the GIF reports it has loaded. A touch that strays no more than 10 pixels on either axis,
 * or a click on the preview, calls the activity's onBackPressed. onClose releases the GifView; the
 * other IPage hooks do nothing.
 */
package cn.garmevio.ImageBrowserPage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.garmevio.gif.GifView;
import cn.garmevio.jane.R;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.IPage;

public class ImageBrowserPage extends RelativeLayout implements IPage {
    private SimplePreviewV2 preview;
    private GifView gifView;
    private RelativeLayout container;
    private ProgressBar progressBar;
    /**
     * Cast from the constructor's context, which must be an Activity or the cast throws
     * ClassCastException; used only to call onBackPressed.
     */
    private Activity activity;

    public ImageBrowserPage(Context context) {
        super(context);
        activity = (Activity) context;
        buildViews(context);
    }

    /**
     * Tap tracking for dispatchTouchEvent: the down position and whether a move has since gone
     * more than 10 px on either axis.
     */
    private float downX = 0;
    private float downY = 0;
    private boolean moved = false;

    /**
     * Children draw in the order they are added: the preview fills the background container, then
     * the GIF view and the progress bar sit centred and hidden, with the progress bar on top.
     */
    private void buildViews(Context context) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        container = new RelativeLayout(context);
        container.setBackgroundResource(R.drawable.photofactory_bk);
        addView(container, params);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        preview = new SimplePreviewV2(context);
        container.addView(preview, params);

        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        gifView = new GifView(context);
        // Default GIF box, used unless setImage resizes it for a GIF wider than 250 px.
        gifView.setShowDimension(Utils.scaleSize(280), Utils.scaleSize(400));
        gifView.setScaleType(2);
        container.addView(gifView, params);
        gifView.setVisibility(GONE);

        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar = new ProgressBar(context);
        container.addView(progressBar, params);
        progressBar.setVisibility(GONE);

        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        // getAction is not masked, so multi-touch POINTER_DOWN and POINTER_UP match no case and
        // leave the tap state unchanged.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - downX) > 10 || Math.abs(y - downY) > 10) {
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    activity.onBackPressed();
                }
                break;
        }
        // The event always reaches the children as well, so the preview's own handling still runs
        // next to the tap check.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * path must not be null; only the exact suffixes .gif and .GIF take the GIF branch, so a path
     * ending in .Gif goes to the preview.
     */
    public void setImage(final String path) {
        if (!path.endsWith(".gif") && !path.endsWith(".GIF")) {
            preview.setImage(path);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // Example: a 1440x2560 GIF on a 1080x1920 screen gets width 1080 and height 2560 *
            // 1080 / 1440 = 1920; the height then fits, so it shows at 1080x1920.
            if (options.outWidth > 250) {
                int width = options.outWidth;
                int height = options.outHeight;

                if (width > Utils.getScreenWidth()) {
                    width = Utils.getScreenWidth();
                    height = options.outHeight * width / options.outWidth;
                }

                if (height > Utils.getScreenHeight()) {
                    height = Utils.getScreenHeight();
                    width = options.outWidth * height / options.outHeight;
                }

                gifView.setShowDimension(width, height);
                gifView.requestLayout();
            }
            gifView.setGifImage(path);
            gifView.setVisibility(VISIBLE);
            preview.setVisibility(GONE);
            progressBar.setVisibility(VISIBLE);
            gifView.setOnLoadListener(new GifView.OnLoadFinishListener() {
                @Override
                public void onLoadFinish() {
                    // new Handler() binds to the Looper of the thread calling onLoadFinish, so the
                    // progress bar is hidden on a later turn of that thread's queue.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(GONE);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onClose() {
        gifView.release();
    }

    /**
     * This and the remaining IPage hooks through handleBack return false without acting, and
     * onRestore is empty.
     */
    @Override
    public boolean onActivityResumed() {
        return false;
    }

    @Override
    public boolean onActivityPaused() {
        return false;
    }

    @Override
    public boolean onActivityDestroyed() {
        return false;
    }

    @Override
    public boolean onActivityStopped() {
        return false;
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onActivityStarted() {
        return false;
    }

    @Override
    public void onRestore() {

    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean handleBack() {
        return false;
    }
}
