package cn.garmevio.widget.subscaleview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.io.InputStream;

/**
 * Shows one large picture that the user can pan, pinch and double-tap to zoom. The picture is
 * decoded off the main thread, scaled down by a power of two when it is larger than
 * MAX_BITMAP_SIZE on a side; points and scales are in that bitmap's pixels. The event listener
 * hears a() once the picture is shown and a(Exception) when it can't be read.
 */
public class SubsamplingScaleImageView extends View {
    /** The whole picture fits inside the view at the smallest scale. */
    public static final int SCALE_TYPE_CENTER_INSIDE = 1;
    /** The picture covers the whole view at the smallest scale. */
    public static final int SCALE_TYPE_CENTER_CROP = 2;
    private static final int MAX_BITMAP_SIZE = 4096;

    public interface OnImageEventListener {
        /** The picture is shown. */
        void a();

        /** The picture could not be read. */
        void a(Exception e);
    }

    public static class DefaultOnImageEventListener implements OnImageEventListener {
        @Override
        public void a() {
        }

        @Override
        public void a(Exception e) {
        }
    }

    private Bitmap bitmap;
    private ImageSource source;
    private OnImageEventListener listener;
    private int minimumScaleType = SCALE_TYPE_CENTER_INSIDE;
    private float maxScale = 2f;
    private int doubleTapZoomDuration = 500;
    private float scale;
    private final PointF translate = new PointF();
    private boolean ready;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaleGestures;
    private ValueAnimator animator;

    public SubsamplingScaleImageView(Context context) {
        super(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!ready) return false;
                float min = getMinScale();
                float target = scale > min * 1.01f ? min : Math.min(maxScale, Math.max(min * 2, 1f));
                PointF center = target == min ? new PointF(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f)
                        : viewToSource(e.getX(), e.getY());
                a(target, center).a();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!ready) return false;
                translate.offset(-dx, -dy);
                fitToBounds();
                invalidate();
                return true;
            }
        });
        gestures.setIsLongpressEnabled(true);
        scaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!ready) return false;
                float newScale = Math.max(getMinScale(), Math.min(maxScale, scale * detector.getScaleFactor()));
                float f = newScale / scale;
                translate.x = detector.getFocusX() - (detector.getFocusX() - translate.x) * f;
                translate.y = detector.getFocusY() - (detector.getFocusY() - translate.y) * f;
                scale = newScale;
                fitToBounds();
                invalidate();
                return true;
            }
        });
    }

    public void setOnImageEventListener(OnImageEventListener listener) {
        this.listener = listener;
    }

    public void setMinimumScaleType(int scaleType) {
        minimumScaleType = scaleType;
        if (ready) resetScale();
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public void setDoubleTapZoomDuration(int durationMs) {
        doubleTapZoomDuration = durationMs;
    }

    /** Reads the picture of source on a thread of its own and shows it. */
    public void setImage(final ImageSource source) {
        recycle();
        this.source = source;
        final Context context = getContext().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = null;
                Exception error = null;
                try {
                    bmp = decode(context, source.uri);
                    if (bmp == null) error = new IllegalStateException("cannot decode " + source.uri);
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = bmp;
                final Exception failure = error;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (SubsamplingScaleImageView.this.source != source) {
                            if (result != null) result.recycle();
                            return;
                        }
                        if (result == null) {
                            if (listener != null) listener.a(failure);
                            return;
                        }
                        bitmap = result;
                        if (getWidth() > 0 && getHeight() > 0) becomeReady();
                        else requestLayout();
                    }
                });
            }
        }).start();
    }

    /** Drops the picture and its bitmap. */
    public void recycle() {
        if (animator != null) animator.cancel();
        source = null;
        ready = false;
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        invalidate();
    }

    /** The smallest scale, given by the minimum scale type and the view's size. */
    public float getMinScale() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) return 1f;
        float sx = getWidth() / (float) bitmap.getWidth();
        float sy = getHeight() / (float) bitmap.getHeight();
        return minimumScaleType == SCALE_TYPE_CENTER_CROP ? Math.max(sx, sy) : Math.min(sx, sy);
    }

    /** The picture's point at the view's centre, or null before it is shown. */
    public PointF getCenter() {
        return ready ? viewToSource(getWidth() / 2f, getHeight() / 2f) : null;
    }

    /** An animation to scale, with center (a point of the picture) at the view's centre; null before the picture is shown. */
    public AnimationBuilder a(float scale, PointF center) {
        return ready ? new AnimationBuilder(scale, center) : null;
    }

    public final class AnimationBuilder {
        private final float targetScale;
        private final PointF targetCenter;

        private AnimationBuilder(float scale, PointF center) {
            targetScale = Math.max(getMinScale(), Math.min(maxScale, scale));
            targetCenter = center != null ? center : new PointF(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        }

        /** Starts the animation. */
        public void a() {
            if (animator != null) animator.cancel();
            final float startScale = scale;
            final PointF startCenter = getCenter();
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(doubleTapZoomDuration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (!ready) return;
                    float t = (Float) animation.getAnimatedValue();
                    scale = startScale + (targetScale - startScale) * t;
                    float cx = startCenter.x + (targetCenter.x - startCenter.x) * t;
                    float cy = startCenter.y + (targetCenter.y - startCenter.y) * t;
                    translate.set(getWidth() / 2f - cx * scale, getHeight() / 2f - cy * scale);
                    fitToBounds();
                    invalidate();
                }
            });
            animator.start();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (bitmap != null && w > 0 && h > 0) {
            if (ready) resetScale();
            else becomeReady();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!ready) return super.onTouchEvent(event);
        scaleGestures.onTouchEvent(event);
        gestures.onTouchEvent(event);
        if (scale > getMinScale() * 1.01f) getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!ready || bitmap == null) return;
        matrix.setScale(scale, scale);
        matrix.postTranslate(translate.x, translate.y);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    private void becomeReady() {
        ready = true;
        resetScale();
        if (listener != null) listener.a();
    }

    private void resetScale() {
        scale = getMinScale();
        translate.set(0, 0);
        fitToBounds();
        invalidate();
    }

    private PointF viewToSource(float vx, float vy) {
        return new PointF((vx - translate.x) / scale, (vy - translate.y) / scale);
    }

    /** Centres the picture on a side where it is smaller than the view, else keeps the view covered. */
    private void fitToBounds() {
        float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
        translate.x = w <= getWidth() ? (getWidth() - w) / 2f : Math.min(0, Math.max(getWidth() - w, translate.x));
        translate.y = h <= getHeight() ? (getHeight() - h) / 2f : Math.min(0, Math.max(getHeight() - h, translate.y));
    }

    private static Bitmap decode(Context context, String uri) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        read(context, uri, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_BITMAP_SIZE) sample *= 2;
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return read(context, uri, options);
    }

    private static Bitmap read(Context context, String uri, BitmapFactory.Options options) throws Exception {
        if (uri.startsWith("content://")) {
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri));
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                if (in != null) in.close();
            }
        }
        String path = uri.startsWith("file://") ? Uri.parse(uri).getPath() : uri;
        return BitmapFactory.decodeFile(path, options);
    }
}
