package cn.garmevio.puzzle.info;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import cn.garmevio.jane.pagepuzzle.utils.PuzzleTextUtils;
import cn.garmevio.puzzle.ShapeEx;
import cn.garmevio.textPage.TextInfo;

import java.util.ArrayList;

/**
 * The texts that the user adds over a long puzzle. Each text has its shape (place, size, turn)
 * in the view's coordinates; a drag moves a text, the lower right corner of the selected one
 * turns and scales it, and a tap on a text hands it to the callback for editing.
 */
public class drawAddTextInfo {

    public interface AddtextInfoCallBack {
        void onTextClick(TextInfo textInfo, ShapeEx plus, int position);
    }

    public final ArrayList<TextInfo> texts = new ArrayList<>();
    public final ArrayList<ShapeEx> shapes = new ArrayList<>();
    public boolean isTouching = false;
    /** True once the finger has left the texts, so the next touch may go to the puzzle. */
    public boolean isReleased = true;
    /** Set by each edit, cleared when a draft is saved; isDrawn is the page's mark that a saved draft drew them. */
    public boolean changed, isDrawn;

    private static final String HINT = "点击输入文字";
    private static final float DEFAULT_SIZE = 48f;
    private static final float HANDLE = 28f;

    private View touchView;
    private Context context;
    private int width, height;
    private AddtextInfoCallBack callBack;
    private int selected = -1;
    private boolean scaling, moved;
    private float lastX, lastY, downX, downY;
    /** The words the selected text had when it was tapped for editing. */
    private String before;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void setTouchView(View view) {
        touchView = view;
    }

    public void init(Context context, int width, int height, AddtextInfoCallBack callBack) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.callBack = callBack;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2);
        framePaint.setColor(Color.WHITE);
        framePaint.setPathEffect(new DashPathEffect(new float[]{10, 6}, 0));
    }

    /** Adds a text with its left edge at x (0 centres it across the canvas) and its middle at y, and selects it. */
    public void addText(String text, int x, float y) {
        TextInfo info = new TextInfo();
        info.text = text;
        info.fontSize = DEFAULT_SIZE;
        info.color = "ffffff";
        ShapeEx shape = new ShapeEx();
        texts.add(info);
        shapes.add(shape);
        measure(info, shape);
        shape.centerX = x == 0 ? width / 2f : x + shape.width / 2f;
        shape.centerY = y;
        place(shape);
        selected = texts.size() - 1;
        invalidate();
    }

    /** Puts new words into the selected text. */
    public void setText(String str) {
        if (selected < 0 || selected >= texts.size()) {
            return;
        }
        texts.get(selected).text = str;
        changed = true;
        ShapeEx shape = shapes.get(selected);
        measure(texts.get(selected), shape);
        place(shape);
        invalidate();
    }

    public void restoreText() {
        setText(before);
    }

    public void setTextSize(float size) {
        if (selected >= 0 && selected < texts.size()) {
            texts.get(selected).fontSize = size;
            setText(texts.get(selected).text);
        }
    }

    public void setFont(String font) {
        if (selected >= 0 && selected < texts.size()) {
            texts.get(selected).fontName = font;
            setText(texts.get(selected).text);
        }
    }

    /** A colour as six hex digits, as the text editor gives it. */
    public void setColor(String color) {
        if (selected >= 0 && selected < texts.size()) {
            texts.get(selected).color = color;
            setText(texts.get(selected).text);
        }
    }

    /** The selected text keeps its frame while the editor is open, and loses it when editing ends. */
    public void setSwitch(boolean editing) {
        if (!editing) {
            selected = -1;
        }
        invalidate();
    }

    /** Drops every added text. */
    public void clear() {
        texts.clear();
        shapes.clear();
        selected = -1;
        invalidate();
    }

    private void applyPaint(TextInfo info) {
        textPaint.setTextSize(info.fontSize > 0 ? info.fontSize : DEFAULT_SIZE);
        int color = Color.WHITE;
        if (!TextUtils.isEmpty(info.color)) {
            try {
                color = Color.parseColor(info.color.startsWith("#") ? info.color : "#" + info.color);
            } catch (IllegalArgumentException e) {
                color = Color.WHITE;
            }
        }
        textPaint.setColor(color);
        textPaint.setTypeface(PuzzleTextUtils.getTypeface(context, info.fontName, info.downFont));
    }

    private String shown(TextInfo info) {
        return TextUtils.isEmpty(info.text) ? HINT : info.text;
    }

    private void measure(TextInfo info, ShapeEx shape) {
        applyPaint(info);
        Rect bounds = new Rect();
        String s = shown(info);
        textPaint.getTextBounds(s, 0, s.length(), bounds);
        shape.width = (int) textPaint.measureText(s) + 20;
        shape.height = bounds.height() + 20;
    }

    private void place(ShapeEx shape) {
        shape.x = shape.centerX - shape.width / 2f;
        shape.y = shape.centerY - shape.height / 2f;
    }

    private Matrix toShape(ShapeEx shape) {
        Matrix m = new Matrix();
        m.postTranslate(-shape.centerX, -shape.centerY);
        m.postRotate(-shape.degree);
        m.postScale(1f / shape.scaleX, 1f / shape.scaleX);
        return m;
    }

    private boolean inShape(ShapeEx shape, float x, float y) {
        float[] p = {x, y};
        toShape(shape).mapPoints(p);
        return Math.abs(p[0]) <= shape.width / 2f && Math.abs(p[1]) <= shape.height / 2f;
    }

    private float[] corner(ShapeEx shape) {
        float[] p = {shape.width / 2f, shape.height / 2f};
        Matrix m = new Matrix();
        m.postScale(shape.scaleX, shape.scaleX);
        m.postRotate(shape.degree);
        m.postTranslate(shape.centerX, shape.centerY);
        m.mapPoints(p);
        return p;
    }

    private boolean onHandle(float x, float y) {
        if (selected < 0 || selected >= shapes.size()) {
            return false;
        }
        float[] c = corner(shapes.get(selected));
        return Math.hypot(c[0] - x, c[1] - y) <= HANDLE * 1.5f;
    }

    /** The topmost text under the point, or -1. */
    public int findTextIndex(int x, int y) {
        if (onHandle(x, y)) {
            return selected;
        }
        for (int i = shapes.size() - 1; i >= 0; i--) {
            if (inShape(shapes.get(i), x, y)) {
                return i;
            }
        }
        return -1;
    }

    /** Whether the point falls on the selected text or its handle. */
    public boolean containsPoint(int x, int y) {
        return selected >= 0 && selected < shapes.size() && (onHandle(x, y) || inShape(shapes.get(selected), x, y));
    }

    public void onTouchDown(int x, int y) {
        scaling = onHandle(x, y);
        if (!scaling) {
            selected = findTextIndex(x, y);
        }
        moved = false;
        downX = lastX = x;
        downY = lastY = y;
        invalidate();
    }

    public void onTouchMove(int x, int y) {
        if (selected < 0 || selected >= shapes.size()) {
            return;
        }
        ShapeEx shape = shapes.get(selected);
        if (Math.hypot(x - downX, y - downY) > 10) {
            moved = true;
        }
        if (scaling) {
            float half = (float) Math.hypot(shape.width, shape.height) / 2f;
            float s = (float) Math.hypot(x - shape.centerX, y - shape.centerY) / half;
            shape.clampScale(s, s);
            double base = Math.atan2(shape.height, shape.width);
            shape.degree = (float) Math.toDegrees(Math.atan2(y - shape.centerY, x - shape.centerX) - base);
        } else {
            shape.centerX += x - lastX;
            shape.centerY += y - lastY;
            place(shape);
        }
        lastX = x;
        lastY = y;
        invalidate();
    }

    public void onTouchUp(int x, int y) {
        isTouching = false;
        isReleased = true;
        if (!moved && !scaling && selected >= 0 && selected < texts.size() && callBack != null) {
            before = texts.get(selected).text;
            callBack.onTextClick(texts.get(selected), shapes.get(selected), selected);
        }
        scaling = false;
        invalidate();
    }

    public void draw(Canvas canvas) {
        for (int i = 0; i < texts.size(); i++) {
            TextInfo info = texts.get(i);
            ShapeEx shape = shapes.get(i);
            applyPaint(info);
            if (TextUtils.isEmpty(info.text)) {
                textPaint.setAlpha(150);
            }
            canvas.save();
            canvas.translate(shape.centerX, shape.centerY);
            canvas.rotate(shape.degree);
            canvas.scale(shape.scaleX, shape.scaleX);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            String s = shown(info);
            canvas.drawText(s, -textPaint.measureText(s) / 2f, -(fm.ascent + fm.descent) / 2f, textPaint);
            if (i == selected) {
                canvas.drawRect(-shape.width / 2f, -shape.height / 2f, shape.width / 2f, shape.height / 2f, framePaint);
            }
            canvas.restore();
        }
        if (selected >= 0 && selected < shapes.size()) {
            float[] c = corner(shapes.get(selected));
            Paint handle = new Paint(Paint.ANTI_ALIAS_FLAG);
            handle.setColor(0xff3c9be8);
            canvas.drawCircle(c[0], c[1], HANDLE, handle);
        }
    }

    private void invalidate() {
        if (touchView != null) {
            touchView.postInvalidate();
        }
    }
}
