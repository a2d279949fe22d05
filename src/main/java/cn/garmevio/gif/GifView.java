package cn.garmevio.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

/**
 * Plays a GIF file. The file is decoded on a worker thread; the load listener hears from that
 * thread once the picture is ready (or failed). The view measures to the size given by
 * setShowDimension, and draws the animation stretched to it (scale type 1), fitted inside it with
 * its aspect kept (2), or unscaled and centred (any other).
 */
public class GifView extends View {

    public interface OnLoadFinishListener {
        void onLoadFinish();
    }

    private Movie movie;
    private long startTime;
    private long pausedAt = -1;
    private int showWidth = -1, showHeight = -1;
    private int scaleType;
    private OnLoadFinishListener loadListener;
    private Thread loader;

    public GifView(Context context) {
        super(context);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setGifPath(final String path) {
        release();
        final Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final Movie m = path == null ? null : Movie.decodeFile(path);
                final Thread self = Thread.currentThread();
                if (self != loader) {
                    return;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (loader != self) {
                            return;
                        }
                        movie = m;
                        startTime = SystemClock.uptimeMillis();
                        pausedAt = -1;
                        invalidate();
                    }
                });
                if (loadListener != null) {
                    loadListener.onLoadFinish();
                }
            }
        });
        loader = t;
        t.start();
    }

    public void setGifImage(String path) {
        setGifPath(path);
    }

    public void setShowDimension(int width, int height) {
        showWidth = width;
        showHeight = height;
    }

    public void setScaleType(int type) {
        scaleType = type;
        invalidate();
    }

    public void setOnLoadFinishListener(OnLoadFinishListener listener) {
        loadListener = listener;
    }

    public void setOnLoadListener(OnLoadFinishListener listener) {
        setOnLoadFinishListener(listener);
    }

    /** Holds the current frame until the next picture is set. */
    public void pause() {
        if (pausedAt < 0) {
            pausedAt = SystemClock.uptimeMillis();
        }
    }

    /** Stops the animation and drops the picture. */
    public void release() {
        loader = null;
        movie = null;
        pausedAt = -1;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (showWidth > 0 && showHeight > 0) {
            setMeasuredDimension(showWidth, showHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Movie m = movie;
        if (m == null || m.width() <= 0 || m.height() <= 0) {
            return;
        }
        long now = pausedAt >= 0 ? pausedAt : SystemClock.uptimeMillis();
        int duration = m.duration() > 0 ? m.duration() : 1000;
        m.setTime((int) ((now - startTime) % duration));
        float sx = (float) getWidth() / m.width(), sy = (float) getHeight() / m.height();
        if (scaleType == 2) {
            sx = sy = Math.min(sx, sy);
        } else if (scaleType != 1) {
            sx = sy = 1f;
        }
        canvas.save();
        canvas.translate((getWidth() - m.width() * sx) / 2, (getHeight() - m.height() * sy) / 2);
        canvas.scale(sx, sy);
        m.draw(canvas, 0, 0);
        canvas.restore();
        if (pausedAt < 0) {
            postInvalidateOnAnimation();
        }
    }
}
