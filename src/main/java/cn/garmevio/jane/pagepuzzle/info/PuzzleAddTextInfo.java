package cn.garmevio.jane.pagepuzzle.info;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;


import cn.garmevio.jane.pagepuzzle.puzzleinterface.PuzzleInvalidateCallBack;
import cn.garmevio.jane.pagepuzzle.puzzleinterface.PuzzleViewClickListener;
import cn.garmevio.jane.pagepuzzle.utils.PuzzleTextUtils;

/**
 * A text the user adds on top of the collage: drawn from its font, size and colour into a bitmap,
 * dragged by its body, turned and scaled by the handle at its lower right, deleted by the handle
 * at its upper left, and opened for editing by a tap once selected. Taps are reported to the
 * click listener as "AddTextChange" (the text to edit, or the Integer id to delete); redraws are
 * asked as "AddTextChange" of the invalidate callback.
 */
public class PuzzleAddTextInfo extends PuzzleBaseTextInfo {

    private static final String ACTION = "AddTextChange";
    private static final float HANDLE_RADIUS = 24f;

    private int id;
    private String text;
    private String fontName;
    private boolean downloadFont;
    private int textSize;
    private int textColor = Color.BLACK;
    private String align;
    private boolean mirror;
    private float rotation;
    private float scale = 1f;
    private boolean enabled = true;
    private int layoutType;
    private Rect textRect;
    private Rect boundary;
    private PointF centerPoint;
    private PointF[] corners;
    private float[] matrixValues;

    private transient Matrix matrix;
    private transient Bitmap bitmap;
    private transient Context context;
    private transient boolean selected;
    private transient boolean visible = true;
    private transient boolean needsLoad = true;
    private transient int scrollY;
    private transient PuzzleInvalidateCallBack invalidateCallBack;
    private transient PuzzleViewClickListener clickListener;
    private transient int touchMode;
    private transient boolean moved;
    private transient boolean wasSelected;
    private transient float lastX, lastY, downX, downY;

    private static final int TOUCH_NONE = 0, TOUCH_DRAG = 1, TOUCH_ROTATE = 2, TOUCH_DELETE = 3;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        needsLoad = true;
    }

    public String getAutoStr() {
        return text;
    }

    public void setAutoStr(String autoStr) {
        setText(autoStr);
    }

    public String getInputText() {
        return text;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
        needsLoad = true;
    }

    public String getFont() {
        return fontName;
    }

    public void setFont(String font) {
        setFontName(font);
    }

    public String getFontPath() {
        return fontName;
    }

    public boolean isDownloadFont() {
        return downloadFont;
    }

    public void setDownloadFont(boolean downloadFont) {
        this.downloadFont = downloadFont;
        needsLoad = true;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        needsLoad = true;
    }

    public int getFontSize() {
        return textSize;
    }

    public void setFontSize(int fontSize) {
        setTextSize(fontSize);
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        needsLoad = true;
    }

    public int getFontColor() {
        return textColor;
    }

    public void setFontColor(int fontColor) {
        setTextColor(fontColor);
    }

    public int getColor() {
        return textColor;
    }

    public void setAlign(String align) {
        this.align = align;
        needsLoad = true;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        updateMatrix();
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        updateMatrix();
    }

    public float getDegree() {
        return rotation;
    }

    public float getScale() {
        return scale;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Matrix getMatrix() {
        if (matrix == null) {
            matrix = new Matrix();
        }
        return matrix;
    }

    /**
     * Sets the matrix that places the text bitmap; the box and its center follow it.
     */
    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
        updateCorners();
    }

    public void setBitmapMatrix(Matrix matrix) {
        setMatrix(matrix);
    }

    public float[] getMatrixValues() {
        return matrixValues;
    }

    public void setMatrixValues(float[] matrixValues) {
        this.matrixValues = matrixValues;
    }

    public PointF getCenterPoint() {
        return centerPoint;
    }

    public PointF getCenter() {
        return centerPoint;
    }

    public void setCenterPoint(PointF centerPoint) {
        this.centerPoint = centerPoint;
    }

    public Rect getBounds() {
        return textRect;
    }

    public Rect getImageRect() {
        return textRect;
    }

    public Rect getViewRect() {
        return textRect;
    }

    public void setTextRect(Rect textRect) {
        this.textRect = textRect;
    }

    public PointF[] getPoints() {
        return corners;
    }

    public PointF[] getTextPoints() {
        return corners;
    }

    public void setCorners(PointF[] corners) {
        this.corners = corners;
    }

    public Rect getRect() {
        return boundary;
    }

    public void setBoundary(Rect boundary) {
        this.boundary = boundary;
    }

    public void setScrollY(int scrollY) {
        this.scrollY = scrollY;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setNeedsLoad(boolean needsLoad) {
        this.needsLoad = needsLoad;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public void setInvalidateCallBack(PuzzleInvalidateCallBack invalidateCallBack) {
        this.invalidateCallBack = invalidateCallBack;
    }

    public void setClickListener(PuzzleViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Places a new text in the middle of the boundary.
     */
    public void initLayout() {
        textRect = null;
        centerPoint = null;
        renderBitmap();
    }

    public void initBitmap(Context context) {
        this.context = context;
        renderBitmap();
    }

    /**
     * Places the text again after the boundary changed, keeping its center.
     */
    public void updateLayout() {
        renderBitmap();
    }

    /**
     * Draws the text bitmap into its box, out of the lines measured with the current font; keeps
     * the box's center, or centers it in the boundary the first time.
     */
    private void renderBitmap() {
        needsLoad = false;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize > 0 ? textSize : 60);
        paint.setColor(textColor);
        if (!TextUtils.isEmpty(fontName)) {
            paint.setTypeface(PuzzleTextUtils.getTypeface(context, fontName, downloadFont));
        }
        String[] lines = (text == null ? "" : text).split("\n", -1);
        float lineHeight = paint.descent() - paint.ascent();
        float width = 1;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        int w = (int) Math.ceil(width);
        int h = (int) Math.ceil(lineHeight * lines.length);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = Bitmap.createBitmap(w, Math.max(h, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < lines.length; i++) {
            float lw = paint.measureText(lines[i]);
            float x = "Left".equalsIgnoreCase(align) ? 0 : "Right".equalsIgnoreCase(align) ? w - lw : (w - lw) / 2;
            canvas.drawText(lines[i], x, i * lineHeight - paint.ascent(), paint);
        }
        if (centerPoint == null) {
            Rect b = boundary != null ? boundary : new Rect(0, 0, w, h);
            centerPoint = new PointF(b.exactCenterX(), b.exactCenterY());
        }
        int left = (int) (centerPoint.x - w / 2f);
        int top = (int) (centerPoint.y - h / 2f);
        textRect = new Rect(left, top, left + w, top + h);
        updateMatrix();
    }

    private void updateMatrix() {
        if (textRect == null) {
            return;
        }
        Matrix m = getMatrix();
        m.reset();
        if (mirror) {
            m.postScale(-1, 1, textRect.width() / 2f, 0);
        }
        m.postTranslate(textRect.left, textRect.top);
        m.postScale(scale, scale, textRect.exactCenterX(), textRect.exactCenterY());
        m.postRotate(rotation, textRect.exactCenterX(), textRect.exactCenterY());
        updateCorners();
    }

    private void updateCorners() {
        if (matrix == null || textRect == null) {
            return;
        }
        float w = textRect.width(), h = textRect.height();
        float[] pts = {0, 0, w, 0, w, h, 0, h};
        if (mirror) {
            pts = new float[]{w, 0, 0, 0, 0, h, w, h};
        }
        matrix.mapPoints(pts);
        // Filled before it is published: the rebuild thread and the main thread both draw it.
        PointF[] points = new PointF[4];
        for (int i = 0; i < 4; i++) {
            points[i] = new PointF(pts[i * 2], pts[i * 2 + 1]);
        }
        corners = points;
        centerPoint = new PointF((points[0].x + points[2].x) / 2, (points[0].y + points[2].y) / 2);
        matrixValues = new float[9];
        matrix.getValues(matrixValues);
    }

    public void draw(Canvas canvas, int extraOffset) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (needsLoad || bitmap == null || bitmap.isRecycled()) {
            renderBitmap();
        }
        canvas.save();
        canvas.translate(0, -extraOffset);
        canvas.drawBitmap(bitmap, getMatrix(), new Paint(Paint.FILTER_BITMAP_FLAG));
        if (selected && visible && corners != null) {
            Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
            line.setStyle(Paint.Style.STROKE);
            line.setStrokeWidth(2);
            line.setColor(Color.WHITE);
            Path path = new Path();
            path.moveTo(corners[0].x, corners[0].y);
            for (int i = 1; i < 4; i++) {
                path.lineTo(corners[i].x, corners[i].y);
            }
            path.close();
            canvas.drawPath(path, line);
            drawHandle(canvas, corners[0], Color.RED, true);
            drawHandle(canvas, corners[2], Color.BLUE, false);
        }
        canvas.restore();
    }

    private void drawHandle(Canvas canvas, PointF p, int color, boolean cross) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawCircle(p.x, p.y, HANDLE_RADIUS, paint);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(4);
        float r = HANDLE_RADIUS / 2;
        if (cross) {
            canvas.drawLine(p.x - r, p.y - r, p.x + r, p.y + r, paint);
            canvas.drawLine(p.x - r, p.y + r, p.x + r, p.y - r, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawArc(new RectF(p.x - r, p.y - r, p.x + r, p.y + r), 0, 270, false, paint);
        }
    }

    /**
     * Moves the text up by extraOffset when it lies below the boundary.
     */
    public void moveUp(int extraOffset) {
        if (boundary != null && textRect != null && centerPoint != null && centerPoint.y > boundary.height()) {
            textRect.offset(0, -extraOffset);
            updateMatrix();
        }
    }

    public boolean onTouch(MotionEvent event) {
        if (!enabled || corners == null || centerPoint == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY() + scrollY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                wasSelected = selected;
                touchMode = TOUCH_NONE;
                if (selected && near(corners[0], x, y)) {
                    touchMode = TOUCH_DELETE;
                } else if (selected && near(corners[2], x, y)) {
                    touchMode = TOUCH_ROTATE;
                } else if (contains(x, y)) {
                    touchMode = TOUCH_DRAG;
                }
                if (touchMode == TOUCH_NONE) {
                    return false;
                }
                selected = true;
                downX = x;
                downY = y;
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == TOUCH_NONE) {
                    return false;
                }
                if (Math.abs(x - downX) + Math.abs(y - downY) > 2) {
                    moved = true;
                }
                if (touchMode == TOUCH_DRAG) {
                    textRect.offset((int) (x - lastX), (int) (y - lastY));
                    lastX += (int) (x - lastX);
                    lastY += (int) (y - lastY);
                } else if (touchMode == TOUCH_ROTATE) {
                    float cx = centerPoint.x, cy = centerPoint.y;
                    double before = Math.atan2(lastY - cy, lastX - cx);
                    double after = Math.atan2(y - cy, x - cx);
                    rotation += (float) Math.toDegrees(after - before);
                    float d0 = (float) Math.hypot(lastX - cx, lastY - cy);
                    float d1 = (float) Math.hypot(x - cx, y - cy);
                    if (d0 > 0) {
                        scale = Math.max(0.3f, Math.min(4f, scale * d1 / d0));
                    }
                    lastX = x;
                    lastY = y;
                }
                updateMatrix();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                int mode = touchMode;
                touchMode = TOUCH_NONE;
                if (mode == TOUCH_NONE) {
                    return false;
                }
                if (clickListener != null && !moved) {
                    if (mode == TOUCH_DELETE) {
                        clickListener.onViewClick(ACTION, id);
                    } else if (mode == TOUCH_DRAG && wasSelected) {
                        clickListener.onViewClick(ACTION, this);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                return touchMode != TOUCH_NONE;
            default:
                return touchMode != TOUCH_NONE;
        }
    }

    private boolean near(PointF p, float x, float y) {
        return Math.hypot(p.x - x, p.y - y) <= HANDLE_RADIUS * 1.5f;
    }

    /**
     * Whether the point falls in the turned box: the point is turned back about the center and
     * tested against the unturned, scaled box.
     */
    private boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!getMatrix().invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= textRect.width() && p[1] <= textRect.height();
    }

    private void invalidate() {
        if (invalidateCallBack != null) {
            invalidateCallBack.onInvalidate(ACTION, null);
        }
    }

    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
        needsLoad = true;
    }
}
