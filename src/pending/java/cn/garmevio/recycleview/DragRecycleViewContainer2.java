/*
 * Drag listener that leaves the real item hidden and shows a bitmap snapshot of it in an overlay
 * ImageView, which follows the item's on-screen center. onDragStart takes the snapshot and starts
 * a Handler loop that repositions the image every 10 ms while dragView is set. onDragEnd stops the
 * loop, restores the item and hides the image. The recycler passed in must be non-null, since init
 * registers this as its listener.
 */
package cn.garmevio.recycleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.garmevio.tianutils.ShareData;

public abstract class DragRecycleViewContainer2 extends FrameLayout implements DragRecycleView.IDragCallBack {

    protected DragRecycleView recycleView;
    protected ImageView dragImage;
    protected View dragView;
    protected Handler handler;
    /**
     * Half the screen size. The image is centered by gravity, so translating by item center minus
     * these offsets puts it over the item when the container covers the whole screen.
     */
    protected int centerOffsetX;
    protected int centerOffsetY;
    protected float dragScale = 1.07f;
    protected int duration = 80;

    /**
     * Reschedules itself every 10 ms until dragView becomes null.
     */
    protected Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            if (dragView != null) {
                updateDragImagePosition(dragView);
                handler.postDelayed(updateRunnable, 10);
            }
        }
    };

    public DragRecycleViewContainer2(Context context, DragRecycleView recycleView) {
        super(context);
        this.recycleView = recycleView;
        init();
    }

    public void setDragRecycleView(DragRecycleView recycleView) {
        this.recycleView = recycleView;
        recycleView.setDragCallBack(this);
    }

    protected void init() {
        // Uses the Looper of the constructing thread, so this must be built on the UI thread.
        handler = new Handler();
        centerOffsetX = ShareData.screenWidth / 2;
        centerOffsetY = ShareData.screenHeight / 2;

        dragImage = new ImageView(getContext());
        // Hidden until a drag starts.
        dragImage.setVisibility(INVISIBLE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        addView(dragImage, lp);
        recycleView.setDragCallBack(this);
    }

    protected void updateDragImagePosition(View dragView) {
        if (dragView != null) {
            int[] loc = new int[2];
            dragView.getLocationOnScreen(loc);
            // Example: loc x 100, width 200, scale 1.07 gives 100 + (214 + 0.5) / 2 = 207.25,
            // truncated to 207.
            int centerX = (int) (loc[0] + (dragView.getWidth() * dragView.getScaleX() + 0.5f) / 2);
            int centerY = (int) (loc[1] + (dragView.getHeight() * dragView.getScaleY() + 0.5f) / 2);
            dragImage.setTranslationX(centerX - centerOffsetX);
            dragImage.setTranslationY(centerY - centerOffsetY);
            // Copies the item's scale so the snapshot matches its size.
            dragImage.setScaleX(dragView.getScaleX());
            dragImage.setScaleY(dragView.getScaleY());
        }
    }

    @Override
    public void onDragStart(View view) {
        dragView = view;
        view.setScaleX(dragScale);
        view.setScaleY(dragScale);

        // Bitmap.createBitmap throws for zero width or height, so the view must already be laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        dragImage.setImageBitmap(bitmap);

        updateDragImagePosition(view);
        dragImage.setVisibility(VISIBLE);
        // The real item is hidden so only the snapshot is seen moving.
        view.setVisibility(INVISIBLE);
        handler.post(updateRunnable);
    }

    @Override
    public void onDragMove(View view) {

    }

    @Override
    public void onDragEnd(View view, boolean inside) {
        // Stops the loop before the view is restored.
        handler.removeCallbacks(updateRunnable);
        if (inside) {
            view.setScaleX(1f);
            view.setScaleY(1f);
            view.setVisibility(INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.animate()
                    .setDuration(duration)
                    .scaleX(1f)
                    .scaleY(1f)
                    .start();
        }
        dragImage.setVisibility(GONE);
        // Clearing dragView also stops a loop run that is already queued.
        dragView = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (h < ShareData.screenHeight || w >= ShareData.screenWidth) {
            //横屏
        } else {
            //竖屏
        }
    }

    public void setDragScale(float dragScale) {
        this.dragScale = dragScale;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
