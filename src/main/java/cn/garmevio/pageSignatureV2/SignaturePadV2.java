/*
 * Turns touch input into ink on a screen-sized bitmap and exports the inked area as a PNG or a
 * point list. In signature mode, sampled touches pass through addPoint's four-point window, which
 * draws each cubic B-spline segment as 100 dots that shrink as the filtered pen speed rises,
 * keeping every dot for toLineEntity. In the other mode each move's segment goes into a second
 * bitmap and is composited with SRC_ATOP, so it lands only on existing ink. contentRect bounds the
 * ink plus a maxWidth margin, and dirtyRect bounds each repaint. ensureBitmaps creates both
 * bitmaps lazily and release() frees them.
 */
package cn.garmevio.pageSignatureV2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SignaturePadV2 extends View {

    private String logTag = "SignaturePad";

    //是否签名模式
    private boolean signatureMode = true;

    //视图输出
    private Bitmap bitmapView;
    /**
     * Draws into bitmapView; it is null until ensureBitmaps runs and again after release.
     */
    private Canvas bitmapCanvas;

    private Paint paint = new Paint();
    private Path path = new Path();
    private float lastX, lastY;

    //脏区域
    private RectF dirtyRect;
    /**
     * Reported by isChanged. Set on each stroke start, on a background change and on clear;
     * cleared only by the path constructor and setChange.
     */
    private boolean dirty = true;

    //内容
    private RectF contentRect;
    /**
     * Every dot drawn by drawCurve, with its width, in drawing order; only clear() empties it.
     */
    private ArrayList<LineEntity.PointBean> points = new ArrayList<>();
    /**
     * Time the last kept point was recorded; the throttling in onTouchEvent measures from here.
     */
    private long lastPointTime;
    /**
     * Set on lift; the 80 ms check in onTouchEvent reads it.
     */
    private boolean lineEnded;

    /**
     * Window of recent points feeding drawCurve: three between calls, four while a segment is
     * drawn.
     */
    private List<TimedPoint> pointBuffer = new ArrayList<>();

    private int minWidth;
    private int maxWidth;

    /**
     * Holds the previous filtered speed, which addPoint blends into the next one.
     */
    private float filteredWidth;
    /**
     * End width of the last drawn segment, used as the start width of the next.
     */
    private float lastWidth;

    //填充画布
    private Canvas bufferCanvas;
    private Bitmap bufferBitmap;
    /**
     * Stroke paint for line mode, used only to draw into bufferBitmap.
     */
    private Paint pathPaint;
    private PorterDuffXfermode drawMode;
    private PorterDuffXfermode clearMode;

    /**
     * Taken from the screen size when the bitmaps are made; 0 before that.
     */
    private int bitmapWidth;
    private int bitmapHeight;
    private int viewPadding;

    //是否空
    private boolean isEmpty;
    private OnSignedListener signedListener;

    private float velocityFilterWeight;
    /**
     * File behind the current drawing: set by the path constructor and by saveSignature, cleared
     * by clear().
     */
    private String savePicPath;


    public SignaturePadV2(Context context, AttributeSet attrs) {
        super(context, attrs);

        dirtyRect = new RectF();

        paint.setAntiAlias(true);
        paint.setAlpha(256);
        paint.setStrokeWidth(5f);
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.FILL);
        setVelocityFilterWeight(0.9f);

        filteredWidth = 0;
        lastWidth = (minWidth + maxWidth) / 2;

        // Replaced in ensureBitmaps by a canvas on the real buffer bitmap.
        bufferCanvas = new Canvas();
        pathPaint = new Paint();
        pathPaint.setAntiAlias(true);
        pathPaint.setStyle(Paint.Style.STROKE);

        // The widths are set before pathPaint reads maxWidth, which gives line mode a 10 px
        // stroke.
        setMinWidth(1);
        setMaxWidth(10);
        pathPaint.setStrokeWidth(maxWidth);

        // drawMode paints only over existing ink (drawLine); clearMode recolours the existing ink
        // (setBackground).
        drawMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
        clearMode = new PorterDuffXfermode((PorterDuff.Mode.SRC_IN));

    }

    /**
     * A pad that starts with the signature image at path, if there is one, centred on the
     * screen-sized drawing. It counts as unchanged until the next stroke.
     */
    public SignaturePadV2(Context context, String path) {
        this(context, (AttributeSet) null);
        // The image is centred: 400 x 200 on a 1080 x 1920 bitmap lands at (340, 860) with
        // contentRect (340, 860, 740, 1060). An image larger than the bitmap is pinned at 0 and
        // its bounds are clipped.
        Bitmap saved = path == null ? null : BitmapFactory.decodeFile(path);
        if (saved != null) {
            ensureBitmaps();
            float left = Math.max(0, (bitmapWidth - saved.getWidth()) / 2f);
            float top = Math.max(0, (bitmapHeight - saved.getHeight()) / 2f);
            bitmapCanvas.drawBitmap(saved, left, top, null);
            contentRect = new RectF(left, top, Math.min(bitmapWidth, left + saved.getWidth()), Math.min(bitmapHeight, top + saved.getHeight()));
            saved.recycle();
            savePicPath = path;
        }
        // Cleared last so that loading an image does not count as a change.
        dirty = false;
    }

    /**
     * Returns true for down, move and up so the view keeps receiving the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        final float x = event.getX();
        final float y = event.getY();

        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Stops ancestors such as scrolling containers from intercepting the rest of this
                // gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                ensureBitmaps();

                lastX = x;
                lastY = y;
                if (signatureMode) {
                    // A stroke starts with an empty window holding the down point twice. When
                    // addPoint later duplicates the oldest point, the first curve therefore begins
                    // at the touch-down spot.
                    pointBuffer.clear();
                    addPoint(new TimedPoint(x, y));
                    addPoint(new TimedPoint(x, y));

                    // Restarting the clock here makes the throttling below measure from
                    // touch-down.
                    lastPointTime = System.currentTimeMillis();

                    // A touch-down alone creates or grows contentRect, so even a tap gets ink
                    // bounds.
                    expandRect(x, y);
                    PLog.log(logTag, "beforeChange" + dirty);
                    dirty = true;
                } else {
                    // Line mode restarts the path at the touch point and clears the buffer so the
                    // previous composite does not carry over.
                    path.reset();
                    path.moveTo(x, y);
                    bufferBitmap.eraseColor(0);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // Once a stroke ends, the next stroke's moves are ignored for 80 ms after its
                // touch-down (see the check below).
                lineEnded = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (signatureMode) {
                    // The lift point is added, then addSegment adds one more point 10 px beyond
                    // it, so the spline, which trails its newest point, is drawn up to the
                    // lift-off spot.
                    addPoint(new TimedPoint(x, y));
                    addSegment(lastX, lastY, x, y, 10f);
                    // Any lift in signature mode, even a tap, reports onSigned to the listener.
                    setIsEmpty(false);

                    invalidate((int) (dirtyRect.left - maxWidth), (int) (dirtyRect.top - maxWidth),
                            (int) (dirtyRect.right + maxWidth), (int) (dirtyRect.bottom + maxWidth));

                } else {

                    path.reset();
                    bufferBitmap.eraseColor(0);
                    // After a line-mode stroke, contentRect is recomputed from the actual pixels.
                    trimRect();
                }
                // Leaves dirtyRect spanning the last kept point and the lift point for the final
                // repaint.
                resetDirtyRect(x, y);
                break;
            default:
                // Other actions, such as cancel, are not consumed and draw nothing.
                return false;
        }

        // Down and move events add points or path segments; up has already been handled above
        if (action != MotionEvent.ACTION_UP) {
            // Each down or move starts a fresh repaint area spanning the last kept point and this
            // event; the drawing below can grow it.
            resetDirtyRect(x, y);

            if (signatureMode) {

                long now = System.currentTimeMillis();
                long interval = (now - lastPointTime);

                // After a stroke ends, events arriving within 80 ms of the last kept point return
                // early. The first event at 80 ms or later clears the flag and is processed. Since
                // touch-down resets lastPointTime, this drops about the first 80 ms of each later
                // stroke.
                if (lineEnded) {
                    if (interval < 80) {
                        return true;
                    } else {
                        lineEnded = false;
                    }
                }

                float deltaX = Math.abs(x - lastX);
                float deltaY = Math.abs(y - lastY);

                // Far moves (over 60 px on either axis) are always kept. Nearer ones are kept only
                // after more than 20 ms and over 10 px on an axis: a move 15 px away is dropped at
                // 10 ms but kept at 30 ms. A dropped move leaves lastX/lastY alone, so the
                // distance keeps accumulating.
                if (deltaX > 60f || deltaY > 60f) {
                    addPoint(new TimedPoint(x, y));
                    lastX = x;
                    lastY = y;

                    lastPointTime = now;
                } else {
                    if (interval > 20) {
                        if (deltaY > 10f || deltaX > 10f) {
                            addPoint(new TimedPoint(x, y));
                            lastX = x;
                            lastY = y;

                            lastPointTime = now;
                        }
                    }

                }

            } else {

                // Each move draws only the straight segment from the previous event to this one:
                // the path restarts there and the buffer is cleared before drawLine composites it.
                path.reset();
                path.moveTo(lastX, lastY);
                bufferBitmap.eraseColor(0);
                drawLine(x, y);

                lastX = x;
                lastY = y;

            }
        }
        // The repaint area is padded by maxWidth in signature mode so dots centred near its edge
        // are fully redrawn.
        if (signatureMode) {

            invalidate((int) (dirtyRect.left - maxWidth), (int) (dirtyRect.top - maxWidth),
                    (int) (dirtyRect.right + maxWidth), (int) (dirtyRect.bottom + maxWidth));
        } else {
            invalidate((int) (dirtyRect.left - viewPadding), (int) (dirtyRect.top - viewPadding),
                    (int) (dirtyRect.right + viewPadding), (int) (dirtyRect.bottom + viewPadding));
        }

        return true;
    }


    // Adds a point beyond the end of the segment, at the given distance along its direction
    void addSegment(float x1, float y1, float x2, float y2, float width) {

        final float RATIO = 1;
        float deltaX = x2 - x1;
        float deltaY = y2 - y1;

        float ex1;
        float ey1;

        ex1 = x2 + (float) Math.sqrt(
                (width * RATIO * width * RATIO)
                        / ((deltaY / deltaX) * (deltaY / deltaX) + 1)
        );
        ey1 = y2 + (float) Math.sqrt(
                (width * RATIO * width * RATIO)
                        / ((deltaY / deltaX) * (deltaY / deltaX) + 1)
        ) * (deltaY / deltaX);

        // A zero deltaX would divide by zero in the slope form, so a vertical move is extended
        // straight along y. With no movement at all, signum gives 0 and the added point equals the
        // end point.
        if (deltaX == 0) {
            ex1 = x2;
            ey1 = y2 + Math.signum(deltaY) * width * RATIO;
        } else if (deltaX > 0) {
            ex1 = x2 + (float) Math.sqrt(
                    (width * RATIO * width * RATIO)
                            / ((deltaY / deltaX) * (deltaY / deltaX) + 1)
            );
            ey1 = y2 + (float) Math.sqrt(
                    (width * RATIO * width * RATIO)
                            / ((deltaY / deltaX) * (deltaY / deltaX) + 1)
            ) * (deltaY / deltaX);

        } else {
            // When moving left the offsets are subtracted: (30,40) to (0,0) gives (-6,-8).
            ex1 = x2 - (float) Math.sqrt(
                    (width * RATIO * width * RATIO)
                            / ((deltaY / deltaX) * (deltaY / deltaX) + 1)
            );
            ey1 = y2 - (float) Math.sqrt(
                    (width * RATIO * width * RATIO)
                            / ((deltaY / deltaX) * (deltaY / deltaX) + 1)
            ) * (deltaY / deltaX);
        }

        // The extra point is drawn like any other, and both rectangles grow to include it.
        addPoint(new TimedPoint(ex1, ey1));
        expandDirtyRect(ex1, ey1);
        expandRect(ex1, ey1);
    }

    private void addPoint(TimedPoint newPoint) {

        // Points gather until there are three; the first time that happens the oldest is
        // duplicated to make four. From then on each call sees four points, draws the segment they
        // define and drops the oldest.
        pointBuffer.add(newPoint);
        if (pointBuffer.size() > 2) {

            if (pointBuffer.size() == 3) pointBuffer.add(0, pointBuffer.get(0)); // to ensure the first point is actually drawn

            TimedPoint p1 = pointBuffer.get(1);
            TimedPoint p2 = pointBuffer.get(2);

            // Speed between the middle two points, in pixels per millisecond.
            float velocity = p2.speedFrom(p1);
            if (Float.isNaN(velocity)) velocity = 0;

            // Exponential smoothing with weight 0.9 on the new speed: a previous value of 2 and a
            // new speed of 0 give 0.9*0 + 0.1*2 = 0.2.
            float filteredVelocity = velocityFilterWeight * velocity
                    + (1 - velocityFilterWeight) * filteredWidth;

            // With maxWidth 10 and minWidth 1, a speed of 0.2 gives 10/1.2, about 8.3; speed 1
            // gives 5; any speed of 9 or more gives 1.
            float newWidth = calcStrokeWidth(filteredVelocity);

            Log.i("test:", filteredVelocity + "\r\n" + "newWidth:" + newWidth);

            TimedPoint p0 = pointBuffer.get(0);
            TimedPoint p3 = pointBuffer.get(3);

            // The segment starts at the width the previous segment aimed for, so widths join from
            // one segment to the next.
            drawCurve(p0, p1, p2, p3, lastWidth, newWidth);

            // Carry the filtered velocity and the width into the next iteration.
            filteredWidth = filteredVelocity;
            lastWidth = newWidth;
            // Advance to the next point in the buffer
            pointBuffer.remove(0);
        }
    }

    /**
     * Draws a cubic B-spline curve segment from four control points
     * with a stroke width growing from startWidth to endWidth
     *
     * @param startPoint    the first control point
     * @param controlPoint1 the second control point
     * @param controlPoint2 the third control point
     * @param endPoint      the fourth control point
     * @param startWidth    the initial curve width
     * @param endWidth      the last curve width
     */
    private void drawCurve(TimedPoint startPoint, TimedPoint controlPoint1,
                           TimedPoint controlPoint2, TimedPoint endPoint,
                           float startWidth, float endWidth) {

        // The paint is shared, so its stroke width is changed for each dot and restored at the
        // end.
        float originWidth = paint.getStrokeWidth();
        final int pointsCount = 100;

        float widthDelta = endWidth - startWidth;
        // Calculate the spline (x, y) coordinate for specific alphaTemp value
        for (int i = 0; i != pointsCount; i++) {
            // alpha runs 0, 0.01 ... 0.99. The value 1 is left out because the next segment at
            // alpha 0 gives that same point.
            float alphaTemp = (float) i / pointsCount;
            float alphaTemp2 = alphaTemp * alphaTemp;
            float alphaTemp3 = alphaTemp2 * alphaTemp;
            float oneMinusAlpha = (1 - alphaTemp);
            float oneMinusAlpha2 = oneMinusAlpha * oneMinusAlpha;
            float oneMinusAlpha3 = oneMinusAlpha2 * oneMinusAlpha;

            // Uniform cubic B-spline weights, which sum to 1. At alpha 0 they are 1/6, 4/6, 1/6
            // and 0, so the curve passes near the control points, not through them.
            float factorP0 = oneMinusAlpha3 / 6;
            float factorP1 = (3 * alphaTemp3 - 6 * alphaTemp2 + 4) / 6;
            float factorP2 = (-3 * alphaTemp3 + 3 * alphaTemp2 + 3 * alphaTemp + 1) / 6;
            float factorP3 = alphaTemp3 / 6;

            float x = factorP0 * startPoint.posX + factorP1 * controlPoint1.posX
                    + factorP2 * controlPoint2.posX + factorP3 * endPoint.posX;
            float y = factorP0 * startPoint.posY + factorP1 * controlPoint1.posY
                    + factorP2 * controlPoint2.posY + factorP3 * endPoint.posY;

            // Width follows alpha cubed, so it changes little at first and mostly near the end:
            // halfway along it has moved only 12.5% of the way.
            float pointWidth = startWidth + widthDelta * alphaTemp3;
            paint.setStrokeWidth(pointWidth);
            bitmapCanvas.drawPoint(x, y, paint);

            // Stored in absolute bitmap coordinates; toLineEntity shifts them.
            points.add(new LineEntity.PointBean(x, y, pointWidth));

            // Expand the dirty rect and the content rect.
            expandDirtyRect(x, y);
            expandRect(x, y);

        }
        paint.setStrokeWidth(originWidth);
    }

    private void drawLine(float x, float y) {

        // The whole path since its last reset is stroked into the buffer. The buffer is then drawn
        // onto the ink with SRC_ATOP, which keeps the ink's alpha, so the stroke colours only
        // pixels that already have ink.
        path.lineTo(x, y);
        bufferCanvas.drawPath(path, pathPaint);
        paint.setXfermode(drawMode);
        bitmapCanvas.drawBitmap(bufferBitmap, 0, 0, paint);
        paint.setXfermode(null);
        expandDirtyRect(x, y);
    }

    /**
     * Recolours the existing ink: the buffer is filled with color and drawn with SRC_IN, which
     * shows that colour only where ink is, at the ink's alpha. The buffer is left filled, and line
     * mode clears it at touch-down. Before the bitmaps exist, only the paint colour changes.
     */
    public void setBackground(int color, boolean flush) {

        if (bitmapCanvas != null) {

            bufferBitmap.eraseColor(color);
            paint.setXfermode(clearMode);
            bitmapCanvas.drawBitmap(bufferBitmap, 0, 0, paint);
            paint.setXfermode(null);
            dirty = true;
        }
        // New strokes, and the colour reported by getPaintColor, use this value.
        paint.setColor(color);

        if (flush) {
            invalidate();
        }
    }

    /**
     * Grows contentRect to include (x, y) with a maxWidth margin, clamped to the bitmap; the first
     * call creates it at that point. With maxWidth 10, x = 5 sets left to 0, not -5.
     */
    public void expandRect(float x, float y) {
        if (contentRect == null) {
            contentRect = new RectF(x, y, x, y);
        }

        if (x - maxWidth < contentRect.left) {
            if (x - maxWidth < 0) {
                contentRect.left = 0;
            } else {
                contentRect.left = x - maxWidth;
            }
        } else {
            if (x + maxWidth > contentRect.right) {
                if (x + maxWidth > bitmapWidth) {
                    contentRect.right = bitmapWidth;
                } else {
                    contentRect.right = x + maxWidth;
                }
            }
        }

        if (y - maxWidth < contentRect.top) {
            if (y - maxWidth < 0) {

                contentRect.top = 0;
            } else {

                contentRect.top = y - maxWidth;
            }
        } else {
            if (y + maxWidth > contentRect.bottom) {
                if (y + maxWidth > bitmapHeight) {
                    contentRect.bottom = bitmapHeight;
                } else {
                    contentRect.bottom = y + maxWidth;
                }
            }
        }
    }

    /**
     * Only ever grows; resetDirtyRect is what brings it back to the latest event.
     */
    private void expandDirtyRect(float historicalX, float historicalY) {
        if (historicalX < dirtyRect.left) {
            dirtyRect.left = historicalX;
        } else if (historicalX > dirtyRect.right) {
            dirtyRect.right = historicalX;
        }
        if (historicalY < dirtyRect.top) {
            dirtyRect.top = historicalY;
        } else if (historicalY > dirtyRect.bottom) {
            dirtyRect.bottom = historicalY;
        }
    }

    private void resetDirtyRect(float eventX, float eventY) {
        dirtyRect.left = Math.min(lastX, eventX);
        dirtyRect.right = Math.max(lastX, eventX);
        dirtyRect.top = Math.min(lastY, eventY);
        dirtyRect.bottom = Math.max(lastY, eventY);
    }

    // Shrinks the content rect to the drawn pixels, or clears it if nothing is drawn
    private void trimRect() {

        if (contentRect == null) {
            return;
        }

        int left = (int) contentRect.left;
        int top = (int) contentRect.top;
        int right = (int) contentRect.right;
        int bottom = (int) contentRect.bottom;

        // Each of the four scans walks inward from one side of the current bounds and stops at the
        // first row or column holding a non-zero pixel. The new edge is that line plus or minus
        // maxWidth, clamped: ink on rows 100 to 140 with maxWidth 10 gives top 90 and bottom 150.
        boolean isColor = false;
        boolean isAllSenece = true;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if (bitmapView.getPixel(x, y) != 0) {
                    contentRect.top = y - maxWidth;
                    if (contentRect.top < 0) contentRect.top = 0;
                    isColor = true;
                    isAllSenece = false;
                    break;
                }
            }

            if (isColor) {
                break;
            }
        }

        isColor = false;

        for (int y = bottom - 1; y >= top; y--) {
            for (int x = left; x < right; x++) {
                if (bitmapView.getPixel(x, y) != 0) {
                    contentRect.bottom = y + maxWidth;
                    if (contentRect.bottom > bitmapHeight) contentRect.bottom = bitmapHeight;
                    isColor = true;
                    isAllSenece = false;
                    break;
                }
            }

            if (isColor) {
                break;
            }
        }
        isColor = false;

        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                if (bitmapView.getPixel(x, y) != 0) {
                    contentRect.left = x - maxWidth;
                    if (contentRect.left < 0) contentRect.left = 0;
                    isColor = true;
                    isAllSenece = false;
                    break;
                }
            }

            if (isColor) {
                break;
            }
        }

        isColor = false;

        for (int x = right - 1; x >= left; x--) {
            for (int y = top; y < bottom; y++) {
                if (bitmapView.getPixel(x, y) != 0) {
                    contentRect.right = x + maxWidth;
                    if (contentRect.right > bitmapWidth) contentRect.right = bitmapWidth;
                    isColor = true;
                    isAllSenece = false;
                    break;
                }
            }

            if (isColor) {
                break;
            }
        }

        // No scan found a pixel, so the bounds are dropped and saveSignature then returns false.
        if (isAllSenece) {
            contentRect = null;
        }
    }

    private void ensureBitmaps() {
        // Both bitmaps are made together, sized to the screen, and only when neither exists.
        // release() nulls both, so the next call rebuilds them.
        if (bitmapView == null && bufferBitmap == null) {

            bitmapView = Bitmap.createBitmap(Utils.getScreenWidth(), Utils.getScreenHeight(), Bitmap.Config.ARGB_8888);

            bitmapCanvas = new Canvas(bitmapView);

            bitmapCanvas.drawColor(Color.TRANSPARENT);


            bitmapWidth = Utils.getScreenWidth();
            bitmapHeight = Utils.getScreenHeight();

            // The buffer uses ARGB_4444, half the bytes per pixel of the ink bitmap.
            bufferBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
            bufferCanvas = new Canvas(bufferBitmap);
            bufferBitmap.eraseColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmapView != null) {
            // The paint's alpha applies to this copy, so a translucent colour from setBackground
            // also fades the whole drawing on screen.
            canvas.drawBitmap(bitmapView, 0, 0, paint);

            float oldWidth = paint.getStrokeWidth();
            paint.setStrokeWidth(3f);
            paint.setStrokeWidth(oldWidth);
        }
    }


    private float calcStrokeWidth(float velocity) {
        return Math.max(maxWidth / (velocity + 1), minWidth);
    }

    /**
     * Notifies onCleared for true and onSigned for false on every call, even when the value is
     * unchanged.
     */
    private void setIsEmpty(boolean val) {
        isEmpty = val;
        if (signedListener != null) {
            if (isEmpty) {
                signedListener.onCleared();
            } else {
                signedListener.onSigned();
            }
        }
    }

    /**
     * Stored as an int, so the value is truncated: 2.7 becomes 2. setMaxWidth does the same.
     */
    public void setMinWidth(float minWidth) {

        this.minWidth = (int) minWidth;
    }

    public void setMaxWidth(float maxWidth) {
        this.maxWidth = (int) maxWidth;
    }

    /**
     * Set velocity filter weight.
     *
     * @param velocityFilterWeight the new velocity filter weight.
     */
    public void setVelocityFilterWeight(float velocityFilterWeight) {
        this.velocityFilterWeight = velocityFilterWeight;
    }

    public void setSignature(boolean b) {
        this.signatureMode = b;
    }

    public boolean getSignature() {
        return signatureMode;
    }

    /**
     * Resets the spline state. Once bitmaps exist it also erases the ink, drops the bounds and the
     * saved path, and returns to signature mode. The listener hears onCleared either way.
     */
    public void clear() {


        pointBuffer = new ArrayList<>();
        points = new ArrayList<>();
        filteredWidth = 0;
        lastWidth = (minWidth + maxWidth) / 2;

        if (bitmapView != null) {
            bitmapView.eraseColor(Color.TRANSPARENT);
            contentRect = null;
            signatureMode = true;
            dirty = true;
            savePicPath = null;
        }

        setIsEmpty(true);
        invalidate();
    }

    public RectF getSignatureRect() {
        return contentRect;
    }

    public void setOnSignedListener(OnSignedListener listener) {
        signedListener = listener;
    }

    /**
     * Returns the live ink bitmap, creating it if needed; release() recycles it, so callers must
     * not hold it past that.
     */
    public Bitmap getSignatureBitmap() {

        ensureBitmaps();
        return bitmapView;
    }


    /**
     * 获取内容
     */
    public LineEntity toLineEntity(String dirPath, String fileName, boolean withBG) {

        // Needs a non-null contentRect, which means ink has been drawn or an image loaded.
        LineEntity entity = new LineEntity();
        // The colour is the paint's ARGB int written in decimal: opaque white is -1.
        entity.setColor(paint.getColor() + "");

        LineEntity.RangeBean range = new LineEntity.RangeBean();

        range.setX(contentRect.left);
        range.setY(contentRect.top);
        range.setWidth(contentRect.width());
        range.setHeight(contentRect.height());
        entity.setRange(range);

        LineEntity.PointBean bean = null;

        for (int i = 0; i < points.size(); i++) {

            bean = points.get(i);
            if(bean != null){
                // Points are made relative to the range's top-left: (350, 870) with left 340 and
                // top 860 becomes (10, 10).
                bean.setX(bean.getX() - contentRect.left);
                bean.setY(bean.getY() - contentRect.top);
            }
        }

        entity.setPoints(points);

        return entity;
    }

    public void setChange(boolean changed) {
        dirty = changed;
    }

    public boolean isChanged() {
        return dirty;
    }

    /**
     * Writes the inked area as a PNG to the storage root + dirPath + fileName, on white when
     * withBG is set, and keeps the file as getSavePicPath. False when nothing is drawn or the
     * write fails.
     */
    public boolean saveSignature(String dirPath, String fileName, boolean withBG) {
        // There is nothing to save before the bitmap exists or while no ink bounds are known.
        if (bitmapView == null || contentRect == null) {
            return false;
        }
        Rect area = new Rect();
        // roundOut widens to whole pixels and intersect clips to the bitmap: (340.5, 860.2, 740.7,
        // 1060) becomes (340, 860, 741, 1060), a 401 x 200 output.
        contentRect.roundOut(area);
        if (!area.intersect(0, 0, bitmapWidth, bitmapHeight)) {
            return false;
        }
        Bitmap out = Bitmap.createBitmap(area.width(), area.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        if (withBG) {
            canvas.drawColor(Color.WHITE);
        }
        // Negative offsets put the area's top-left at the output's origin, so only that region is
        // copied, over white when withBG is set.
        canvas.drawBitmap(bitmapView, -area.left, -area.top, null);
        String dir = FileUtils.getSdcardPath() + dirPath;
        FileUtils.makeDirs(dir);
        File file = new File(dir, fileName);
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
            out.compress(Bitmap.CompressFormat.PNG, 100, stream);
            // savePicPath changes only after the stream has opened; a failed open keeps the
            // earlier value.
            savePicPath = file.getPath();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The stream is closed and the temporary bitmap recycled on every path, whether the
            // save succeeded or failed.
            out.recycle();
        }
    }

    public String getSavePicPath() {
        return savePicPath;
    }

    public int getPaintColor() {
        return paint.getColor();
    }

    public interface OnSignedListener {
        void onSigned();

        void onCleared();
    }

    /**
     * Single point data
     */
    public class TimedPoint {
        public final float posX;
        public final float posY;
        public final long timestamp;

        public TimedPoint(float x, float y) {
            posX = x;
            posY = y;
            // The time is taken when the point is created, not from the touch event, so speeds
            // measure when points were kept.
            timestamp = System.currentTimeMillis();
        }

        public float speedFrom(TimedPoint start) {
            // Pixels per millisecond: 30 px in 10 ms gives 3. Zero distance at zero elapsed time
            // gives NaN, which is replaced by 1.2. A nonzero distance at zero time gives infinity,
            // which calcStrokeWidth turns into minWidth.
            float speed = distanceTo(start) / (timestamp - start.timestamp);
            return speed != speed ? 1.2f : speed;
        }


        public float distanceTo(TimedPoint point) {
            return (float) Math.sqrt(Math.pow(point.posX - posX, 2) + Math.pow(point.posY - posY, 2));
        }
    }

    /**
     * Release bitmaps
     */
    public void release() {


        // Each bitmap is recycled and nulled so ensureBitmaps can rebuild both on the next touch;
        // a second call does nothing.
        if (bitmapView != null && !bitmapView.isRecycled()) {
            bitmapView.recycle();
            bitmapView = null;
            bitmapCanvas = null;
        }

        if (bufferBitmap != null && !bufferBitmap.isRecycled()) {
            bufferBitmap.recycle();
            bufferBitmap = null;
        }
    }

}
