package cn.garmevio.puzzle.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;

/**
 * A handwritten signature over a puzzle: a picture that the user drags, and turns and scales by
 * its lower right handle, inside the view's coordinates. The upper left handle deletes it; a tap
 * on it, or on the empty frame, asks the page for the signature editor.
 */
public class SignatureInfo {
    /** Whether the signature is shown and goes into the saved picture. */
    public static boolean enabled = false;

    public XqBitmap bitmap;
    /** Where the picture comes from: a file path, or a Base64 PNG. */
    public String content;

    private final Context context;
    private Rect canvasRect;
    private int scrollY;
    private String path;
    private SignatureCallback callback;
    private View view;
    private Handler handler;
    private boolean editing = true;

    private float centerX, centerY;
    private float scale = 1f, degree = 0f;
    private float relX = -1, relY = -1;
    private final Rect area = new Rect();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final float handleRadius = 24f;

    private static final int TOUCH_NONE = 0, TOUCH_MOVE = 1, TOUCH_ROTATE = 2, TOUCH_DELETE = 3, TOUCH_TAP = 4;
    private int touchMode = TOUCH_NONE;
    private float lastX, lastY, downX, downY;

    public SignatureInfo(Context context) {
        this.context = context;
    }

    public SignatureInfo(Context context, Rect canvasRect, int scrollY, String path, SignatureCallback callback) {
        this.context = context;
        this.canvasRect = canvasRect;
        this.scrollY = scrollY;
        this.path = path;
        this.content = path;
        this.callback = callback;
    }

    /** Loads the picture from its path or text when it is not loaded yet. */
    public void prepare() {
        if (bitmap != null || content == null) {
            return;
        }
        Bitmap bmp;
        if (content.startsWith("/") || path != null) {
            bmp = BitmapFactory.decodeFile(content);
        } else {
            byte[] data = Base64.decode(content, Base64.DEFAULT);
            bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        if (bmp != null) {
            bitmap = XqBitmapManager.wrap(this, bmp);
            fitArea();
        }
    }

    public void attach(View view, Handler handler) {
        this.view = view;
        this.handler = handler;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public boolean isEditing() {
        return editing;
    }

    public void setCallback(SignatureCallback callback) {
        this.callback = callback;
    }

    public void setCanvasRect(Rect canvasRect) {
        this.canvasRect = canvasRect;
    }

    /**
     * Places the signature in target, or where capture() left it when target is null (in the
     * middle of the canvas if never captured). Returns false when there is nowhere to place it.
     */
    public boolean setArea(Rect canvasRect, Rect target) {
        if (canvasRect == null) {
            return false;
        }
        this.canvasRect = canvasRect;
        if (target != null) {
            area.set(target);
        } else if (relX >= 0) {
            int w = Math.max(area.width(), 1), h = Math.max(area.height(), 1);
            int cx = (int) (relX * canvasRect.width()), cy = (int) (relY * canvasRect.height());
            area.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
        } else {
            int cx = canvasRect.width() / 2, cy = scrollY + canvasRect.height() / 2;
            area.set(cx - 100, cy - 75, cx + 100, cy + 75);
        }
        centerX = area.exactCenterX();
        centerY = area.exactCenterY();
        fitArea();
        return true;
    }

    private void fitArea() {
        if (bitmap == null || bitmap.bitmap == null || area.isEmpty()) {
            return;
        }
        scale = Math.min(area.width() / (float) bitmap.bitmap.getWidth(), area.height() / (float) bitmap.bitmap.getHeight());
    }

    public void setSignaturePath(String path) {
        this.path = path;
        this.content = path;
        XqBitmapManager.release(bitmap);
        bitmap = null;
        prepare();
        enabled = bitmap != null;
        redraw();
    }

    public void setSignatureText(String base64Png) {
        this.path = null;
        this.content = base64Png;
        XqBitmapManager.release(bitmap);
        bitmap = null;
        prepare();
        enabled = bitmap != null;
        redraw();
    }

    /** Keeps the signature's place as fractions of the canvas, so the next puzzle puts it there. */
    public void capture() {
        if (canvasRect != null && canvasRect.width() > 0 && canvasRect.height() > 0) {
            relX = centerX / canvasRect.width();
            relY = centerY / canvasRect.height();
        }
        editing = false;
    }

    private Matrix matrix() {
        Matrix m = new Matrix();
        Bitmap b = bitmap.bitmap;
        m.postTranslate(-b.getWidth() / 2f, -b.getHeight() / 2f);
        m.postScale(scale, scale);
        m.postRotate(degree);
        m.postTranslate(centerX, centerY);
        return m;
    }

    /** The picture's four corners in view coordinates, clockwise from the upper left. */
    public PointF[] getPointFs() {
        if (bitmap == null || bitmap.bitmap == null) {
            return new PointF[]{new PointF(area.left, area.top), new PointF(area.right, area.top),
                    new PointF(area.right, area.bottom), new PointF(area.left, area.bottom)};
        }
        float w = bitmap.bitmap.getWidth(), h = bitmap.bitmap.getHeight();
        float[] pts = {0, 0, w, 0, w, h, 0, h};
        matrix().mapPoints(pts);
        PointF[] out = new PointF[4];
        for (int i = 0; i < 4; i++) {
            out[i] = new PointF(pts[i * 2], pts[i * 2 + 1]);
        }
        return out;
    }

    public void draw(Canvas canvas) {
        boolean shown = enabled && bitmap != null && bitmap.bitmap != null && !bitmap.bitmap.isRecycled();
        if (shown) {
            canvas.drawBitmap(bitmap.bitmap, matrix(), paint);
        }
        if (!editing) {
            return;
        }
        PointF[] p = getPointFs();
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(2);
        line.setColor(Color.WHITE);
        line.setPathEffect(new DashPathEffect(new float[]{10, 6}, 0));
        for (int i = 0; i < 4; i++) {
            canvas.drawLine(p[i].x, p[i].y, p[(i + 1) % 4].x, p[(i + 1) % 4].y, line);
        }
        if (shown) {
            Paint handle = new Paint(Paint.ANTI_ALIAS_FLAG);
            handle.setColor(0xffe75050);
            canvas.drawCircle(p[0].x, p[0].y, handleRadius, handle);
            handle.setColor(0xff3c9be8);
            canvas.drawCircle(p[2].x, p[2].y, handleRadius, handle);
        }
    }

    private boolean near(PointF p, float x, float y) {
        return Math.hypot(p.x - x, p.y - y) <= handleRadius * 1.5f;
    }

    private boolean inside(float x, float y) {
        if (bitmap == null || bitmap.bitmap == null) {
            return area.contains((int) x, (int) y);
        }
        Matrix inverse = new Matrix();
        matrix().invert(inverse);
        float[] pt = {x, y};
        inverse.mapPoints(pt);
        return pt[0] >= 0 && pt[1] >= 0 && pt[0] <= bitmap.bitmap.getWidth() && pt[1] <= bitmap.bitmap.getHeight();
    }

    /** Returns true when the touch is the signature's. */
    public boolean onTouch(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                boolean shown = enabled && bitmap != null;
                PointF[] p = getPointFs();
                if (editing && shown && near(p[0], x, y)) {
                    touchMode = TOUCH_DELETE;
                } else if (editing && shown && near(p[2], x, y)) {
                    touchMode = TOUCH_ROTATE;
                } else if (inside(x, y) && (shown || editing)) {
                    touchMode = shown ? TOUCH_MOVE : TOUCH_TAP;
                } else {
                    if (editing) {
                        editing = false;
                        redraw();
                    }
                    touchMode = TOUCH_NONE;
                    return false;
                }
                downX = lastX = x;
                downY = lastY = y;
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if (touchMode == TOUCH_MOVE) {
                    centerX += x - lastX;
                    centerY += y - lastY;
                } else if (touchMode == TOUCH_ROTATE && bitmap != null && bitmap.bitmap != null) {
                    float half = (float) Math.hypot(bitmap.bitmap.getWidth(), bitmap.bitmap.getHeight()) / 2f;
                    scale = Math.max(0.1f, (float) Math.hypot(x - centerX, y - centerY) / half);
                    double before = Math.atan2(bitmap.bitmap.getHeight(), bitmap.bitmap.getWidth());
                    degree = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX) - before);
                } else if (touchMode == TOUCH_NONE) {
                    return false;
                }
                lastX = x;
                lastY = y;
                redraw();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                int mode = touchMode;
                touchMode = TOUCH_NONE;
                boolean tap = event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.hypot(x - downX, y - downY) < handleRadius;
                if (mode == TOUCH_DELETE && tap) {
                    if (callback != null) {
                        callback.onDeleteSignature();
                    }
                } else if ((mode == TOUCH_MOVE || mode == TOUCH_TAP) && tap) {
                    if (editing || mode == TOUCH_TAP) {
                        if (callback != null) {
                            callback.onEditSignature(bitmap != null, path);
                        }
                    }
                    editing = true;
                }
                redraw();
                return mode != TOUCH_NONE;
            }
        }
        return touchMode != TOUCH_NONE;
    }

    private void redraw() {
        if (handler != null && view != null) {
            final View target = view;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    target.invalidate();
                }
            });
        } else if (view != null) {
            view.postInvalidate();
        }
    }

    public void release() {
        XqBitmapManager.release(bitmap);
        bitmap = null;
        view = null;
        handler = null;
    }

    public String getPath() {
        return path;
    }

    public float getDegree() {
        return degree;
    }

    public float getScale() {
        return scale;
    }

    public float getDrawableWidth() {
        return bitmap == null || bitmap.bitmap == null ? 0 : bitmap.bitmap.getWidth();
    }

    public float getDrawableHeight() {
        return bitmap == null || bitmap.bitmap == null ? 0 : bitmap.bitmap.getHeight();
    }

    /** The picture's centre in the view. */
    public float getOffsetX() {
        return centerX;
    }

    public float getOffsetY() {
        return centerY;
    }

    /** The canvas the signature stands on. */
    public int getWidth() {
        return canvasRect == null ? 0 : canvasRect.width();
    }

    public int getHeight() {
        return canvasRect == null ? 0 : canvasRect.height();
    }
}
