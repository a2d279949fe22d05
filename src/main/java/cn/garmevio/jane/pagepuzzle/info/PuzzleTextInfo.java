/*
 * Holds one text block of a page puzzle: its font size, color, typeface, alignment, line spacing,
 * the string to show, and the rectangles it is laid out in. Callers set containerRect and
 * textDataInfo, then init() derives sizes, spacing and textRect from the data scaled to the
 * container width, and initBitmap(Context) applies pending changes to the Paint and builds
 * imageRect. draw and getTextBitmap render the lines from getLineStrs(), which wraps autoStr to
 * imageRect's width and moves the font size in steps of 5 between minFontSize and maxFontSize
 * until the lines fit. Setters raise dirty flags and notify the click listener, and draw paints
 * nothing until initBitmap has cleared those flags. dispatchTouchEvent turns a tap inside
 * imageRect into a throttled click callback.
 */
package cn.garmevio.jane.pagepuzzle.info;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.pagepuzzle.constant.PuzzleConstant;
import cn.garmevio.jane.pagepuzzle.puzzleinterface.PuzzleInvalidateCallBack;
import cn.garmevio.jane.pagepuzzle.puzzleinterface.PuzzleViewClickListener;
import cn.garmevio.jane.pagepuzzle.utils.PuzzleTextUtils;
import cn.garmevio.jane.pagepuzzle.utils.PuzzleUtils;
import cn.garmevio.jane.util.Utils;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * Serializable, but the Paint, listeners, flags and rectangles are transient, and field
 * initializers do not run on deserialization, so a restored object has false flags and null rects
 * until setRect, setTextDataInfo, init, setReloadAll and initBitmap run again.
 */
public class PuzzleTextInfo extends PuzzleBaseTextInfo implements Serializable
{

    //字体信息
    private int fontSize;
    /**
     * Color int handed straight to Paint.setColor in initBitmap.
     */
    private int fontColor;
    /**
     * Only "Right" and "Center" are tested when drawing; any other value, including null-free
     * unknown names, draws left aligned.
     */
    private String alignment = "Left";
    /**
     * Name passed to PuzzleTextUtils.getTypeface; init fills it from textDataInfo.getText() when
     * that is non-empty.
     */
    private String font;
    private boolean downloadFont;
    /**
     * Pixel gap between lines; getLineStrs halves it (floor 2) when shrinking and doubles it
     * (capped at maxLineSpace) when growing.
     */
    private int lineSpace;
    //字符串信息
    private String autoStr;
    //多边形 相对坐标
    private PointF[] polygons;
    //画笔
    private transient Paint paint;
    //字体缩放比例
    private float fontScale;
    //字体最大尺寸
    private int maxFontSize;
    //最小尺寸
    private int minFontSize;
    //回调接口
    private transient PuzzleInvalidateCallBack callBack;
    //view点击事件监听
    private transient PuzzleViewClickListener clickListener;
    //文字发生变化的情况，包含初始化时，需要重新加载，目前包含了（尺寸、颜色发生变化等）
    private transient boolean fontChanged = true;
    /**
     * These three flags are raised by the setters and cleared by initBitmap once applied to the
     * Paint; draw skips while any of them is true.
     */
    private transient boolean fontSizeChanged = true;
    private transient boolean fontColorChanged = true;
    //数据单元信息
    private transient Rect containerRect;
    //文字资源的直接边框，初始化时获取
    private transient Rect textRect;
    //原始数据文字信息
    private transient TextDataInfo textDataInfo;
    //整个框体的位置信息，用于绘制文字和判断触摸事件
    private transient Rect imageRect;
    //触摸信息
    private transient boolean pressed;

    /**
     * Vertical scroll offset subtracted from imageRect.bottom when dispatchTouchEvent measures the
     * gap below the text.
     */
    private int scrollY;

    private int id;

    /**
     * Position of the last ACTION_DOWN; a move of more than 8 px on either axis from it cancels
     * the press.
     */
    private Point startPoint = new Point();


    public void setCallBack(PuzzleInvalidateCallBack callBack)
    {
        this.callBack = callBack;
    }

    public void setPuzzleClickListener(PuzzleViewClickListener listener)
    {
        this.clickListener = listener;
    }

    /**
     * Besides marking the size dirty, this pins maxFontSize and minFontSize to the same value, so
     * getLineStrs can neither shrink nor grow the text until setAutoStr or init widens the range
     * again.
     */
    public void setFontSize(int fontSize)
    {
        if (this.fontSize != fontSize)
        {
            this.fontSizeChanged = true;
            this.fontSize = fontSize;
            maxFontSize = fontSize;
            minFontSize = fontSize;
            if (clickListener != null)
            {
                // The listener receives the tag string as both arguments here, whereas a tap
                // passes this object as the second one.
                clickListener.onViewClick("TextChange", "TextChange");
            }
        }
    }

    public int getFontSize()
    {
        return fontSize;
    }

    public boolean isDownloadFont()
    {
        return downloadFont;
    }

    public void setDownloadFont(boolean downloadFont)
    {
        this.downloadFont = downloadFont;
    }

    /**
     * Forces the next initBitmap to reapply size, color and typeface, for example after the Paint
     * was recreated.
     */
    public void setReloadAll()
    {
        this.fontColorChanged = true;
        this.fontChanged = true;
        this.fontSizeChanged = true;
    }

    /**
     * Divides the sizes by fontScale, turning container-scaled sizes back into data units; with
     * fontScale 2, a fontSize of 40 becomes 20. Zero values are left alone, and calling it twice
     * divides twice.
     */
    public void reloadFontSize()
    {
        if (fontScale != 0)
        {
            if (fontSize != 0)
            {
                fontSize = (int) (fontSize / fontScale);
            }
            if (maxFontSize != 0)
            {
                maxFontSize = (int) (maxFontSize / fontScale);
            }
            if (minFontSize != 0)
            {
                minFontSize = (int) (minFontSize / fontScale);
            }
        }
    }

    public void setFontColor(int fontColor)
    {
        //只有发生变化才会重新进行设置。
        if (this.fontColor != fontColor)
        {
            this.fontColorChanged = true;
            this.fontColor = fontColor;
            if (clickListener != null)
            {
                clickListener.onViewClick("TextChange", "TextChange");
            }
        }
    }

    public int getFontColor()
    {
        return fontColor;
    }

    /**
     * A different name (or a first name while font is null) marks the typeface dirty; passing the
     * current name clears fontChanged, so the next initBitmap will not reload the typeface.
     */
    public void setFont(String font)
    {
        if (this.font == null || !this.font.equals(font))
        {
            this.font = font;
            this.fontChanged = true;
            if (clickListener != null)
            {
                clickListener.onViewClick("TextChange", "TextChange");
            }
        }
        else
        {
            this.fontChanged = false;
        }
    }

    public String getFont()
    {
        return font;
    }

    /**
     * Needs textDataInfo set, since it is read without a null check. It resets the size range from
     * the data, undoing the pin from setFontSize, but leaves fontSize itself for getLineStrs to
     * adjust on the next draw.
     */
    public void setAutoStr(String autoStr)
    {
        this.autoStr = autoStr;
        // Same formulas as init: with getWidth() 60, getHeight() 40 and fontScale 1.5, max is 45
        // and min is 30.
        int max = (int) (textDataInfo.getWidth() / 2 * fontScale);
        int min = (int) (textDataInfo.getHeight() / 2 * fontScale);
        if (maxFontSize != max)
        {
            maxFontSize = max;
        }
        if (minFontSize != min)
        {
            minFontSize = min;
        }
        if (callBack != null)
        {
            callBack.onInvalidate("TextChange", imageRect);
        }
    }

    /**
     * 初始化操作，用于获取多边形，和字体的属性信息；
     */
    public void init()
    {
        // Without both the data and the container, nothing is derived here and only the textRect
        // step below can still run.
        if (textDataInfo != null && containerRect != null)
        {
            if (paint == null)
            {
                paint = new Paint();
            }
            polygons = textDataInfo.getCorners();
            if (textDataInfo.getLineSpacing() != 0 && textDataInfo.getY() != 0)
            {
                // Spacing scales by container width over getY(); with lineSpacing 20, a 1080-wide
                // container and getY() 540, both lineSpace and maxLineSpace become 10 * 2 = 20.
                lineSpace = (int) (textDataInfo.getLineSpacing() / 2 * ((float) containerRect.width() / textDataInfo.getY()));
                maxLineSpace = (int) (textDataInfo.getLineSpacing() / 2 * ((float) containerRect.width() / textDataInfo.getY()));
            }

            if (textDataInfo.getWidth() != 0 && textDataInfo.getY() != 0)
            {
                //转换比例
                fontScale = containerRect.width() / (float) textDataInfo.getY();
                fontSize = (int) (textDataInfo.getWidth() / 2 * fontScale);
                maxFontSize = (int) (textDataInfo.getWidth() / 2 * fontScale);
                minFontSize = (int) (textDataInfo.getHeight() / 2 * fontScale);
            }
            fontColor = textDataInfo.getTextColor();
            if (!TextUtils.isEmpty(textDataInfo.getText()))
            {
                font = textDataInfo.getText();
            }
            if (!TextUtils.isEmpty(textDataInfo.getDisplayText()))
            {
                autoStr = textDataInfo.getDisplayText();
            }
            if (textDataInfo.getContent() != null)
            {
                alignment = textDataInfo.getContent();
            }
        }
        // Corner 0 is taken as the top-left and corner 2 as the opposite corner, both as fractions
        // of the container; y is offset by containerRect.top, x is not. With corners (0.1, 0.2)
        // and (0.9, 0.4) in a 1000x500 container at top 100, textRect is (100, 200, 900, 300).
        // Without exactly four corners textRect keeps its earlier value.
        if (polygons != null && containerRect != null && polygons != null && polygons.length == 4)
        {
            textRect = new Rect();
            int left = (int) (polygons[0].x * containerRect.width());
            int top = (int) (polygons[0].y * containerRect.height() + containerRect.top);
            int right = (int) (polygons[2].x * containerRect.width());
            int bottom = (int) (polygons[2].y * containerRect.height() + containerRect.top);
            textRect.set(left, top, right, bottom);
        }
    }

    /**
     * Applies only the pending changes, so repeated calls are cheap. textRect must already be set
     * by init, because it is read without a null check.
     */
    public void initBitmap(Context context)
    {
        if (paint == null)
        {
            paint = new Paint();
        }
        if (fontSizeChanged)
        {
            this.fontSizeChanged = false;
            paint.setTextSize(fontSize);
        }
        if (fontColorChanged)
        {
            this.fontColorChanged = false;
            paint.setColor(fontColor);
        }
        if (fontChanged && !TextUtils.isEmpty(font))
        {
            this.fontChanged = false;
            Typeface tf = PuzzleTextUtils.getTypeface(context, font, downloadFont);
            paint.setTypeface(tf);
        }
        //根据字体高度扩展绘制区域底部
        float height = paint.descent() - paint.ascent();
        // With ascent -30 and descent 10 the line height is 40, so imageRect reaches 10 px below
        // textRect to leave room for descenders.
        imageRect = new Rect(textRect.left, textRect.top, textRect.right, (int) (textRect.bottom + (height * 0.25f)));
    }

    public void draw(Canvas canvas)
    {
        if (imageRect != null && paint != null && !fontSizeChanged && !fontColorChanged && !fontChanged)
        {
            canvas.save();
            if (autoStr != null)
            {
                // getLineStrs can change fontSize, lineSpace and the Paint's text size as a side
                // effect, so later lines in this loop use the fitted size.
                LinkedList<String> lines = getLineStrs();
                if (lines.size() > 0)
                {
                    for (int i = 0; i < lines.size(); ++i)
                    {
                        String str = lines.get(i);
                        float x = imageRect.left;
                        float y = imageRect.top + (paint.descent() + lineSpace) * i - (paint.ascent() * (i + 1));
                        float width = paint.measureText(str);
                        if (alignment.equals("Right"))
                        {
                            x = x + (imageRect.width() - width);
                        }
                        else if (alignment.equals("Center"))
                        {
                            x = x + (imageRect.width() - width) / 2f;
                        }
                        canvas.drawText(str, x, y, paint);
                    }
                }
            }
            canvas.restore();
        }
    }

    /**
     * Renders the lines at the origin of a bitmap sized to textRect and saves it to path through
     * FileUtils.saveBitmap. Returns null when autoStr is null, no lines result, or textRect is
     * unset. Alignment offsets use imageRect's width, so initBitmap must have run.
     */
    public Bitmap getTextBitmap(String path)
    {
        LinkedList<String> lines = getLineStrs();
        Bitmap bitmap = null;
        if (lines != null && lines.size() > 0 && textRect != null)
        {
            bitmap = Bitmap.createBitmap(textRect.width(), textRect.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            for (int i = 0; i < lines.size(); ++i)
            {
                String str = lines.get(i);
                float x = 0;
                float y = (paint.descent() + lineSpace) * i - (paint.ascent() * (i + 1));
                float width = paint.measureText(str);
                if (alignment.equals("Right"))
                {
                    x = 0 + (imageRect.width() - width);
                }
                else if (alignment.equals("Center"))
                {
                    x = 0 + (imageRect.width() - width) / 2f;
                }

                canvas.drawText(str, x, y, paint);
            }
            FileUtils.saveBitmap(bitmap, path, true);
        }
        return bitmap;
    }

    /**
     * Wraps autoStr character by character: a line ends at "\n" or when the next character's
     * measured width would push it past imageRect's width. After each line closes, the total
     * height, line height times count plus lineSpace between lines, is checked against imageRect's
     * height. If it overflows, the method either truncates at minFontSize or shrinks the font and
     * restarts from scratch; if everything fits with room to spare, it tries a larger size.
     * Returns null when autoStr is null.
     */
    public LinkedList<String> getLineStrs()
    {
        LinkedList<String> lineStrs = null;
        if (autoStr != null)
        {
            lineStrs = new LinkedList<>();
            float curWidth = 0f;
            // Line height is taken once from the Paint's current size; each resize recurses so the
            // new size gets its own measurement.
            float height = paint.descent() - paint.ascent();
            String line = "";
            for (int i = 0; i < autoStr.length(); ++i)
            {
                String s = String.valueOf(autoStr.charAt(i));
                float width = paint.measureText(s);
                // A trailing newline closes the line before it and adds no empty line after, since
                // the last-character check sits only in the other branch.
                if (s.equals("\n"))
                {
                    lineStrs.add(line);
                    int count = lineStrs.size();
                    // With line height 40, lineSpace 10 and three lines, the block needs 140 px;
                    // in a 130 px imageRect that overflows.
                    if (count != 0 && (int) (height * count + lineSpace * (count - 1)) > imageRect.height())
                    {
                        // At the minimum size no smaller font is tried: the overflowing line is
                        // dropped and the rest is returned, so text can be cut off.
                        if (fontSize == minFontSize)
                        {
                            lineStrs.removeLast();
                            return lineStrs;
                        }
                        else
                        {
                            // Shrinking by 5 (not below minFontSize) and halving the spacing (not
                            // below 2) on every overflow guarantees the recursion reaches
                            // minFontSize and stops.
                            fontSize -= 5;
                            if (fontSize < minFontSize)
                            {
                                fontSize = minFontSize;
                            }
                            lineSpace /= 2;
                            if (lineSpace < 2)
                            {
                                lineSpace = 2;
                            }
                        }
                        paint.setTextSize(fontSize);
                        Log.d("drawText", "3");
                        return getLineStrs();
                    }
                    line = "";
                    curWidth = 0f;
                }
                else
                {
                    if (curWidth + width > imageRect.width())
                    {
                        lineStrs.add(line);
                        int count = lineStrs.size();
                        if (count != 0 && (int) (height * count + lineSpace * (count - 1)) > imageRect.height())
                        {
                            if (fontSize == minFontSize)
                            {
                                lineStrs.removeLast();
                                return lineStrs;
                            }
                            else
                            {
                                fontSize -= 5;
                                if (fontSize < minFontSize)
                                {
                                    fontSize = minFontSize;
                                }
                                lineSpace /= 2;
                                if (lineSpace < 2)
                                {
                                    lineSpace = 2;
                                }
                            }
                            paint.setTextSize(fontSize);
                            Log.d("drawText", "1");
                            return getLineStrs();
                        }
                        //当前字符放到新的一行
                        line = s;
                        curWidth = width;
                    }
                    else
                    {
                        line += s;
                        curWidth += width;
                    }
                    // The last character closes the final line here, which also applies the same
                    // overflow check to it.
                    if (i == autoStr.length() - 1)
                    {
                        lineStrs.add(line);
                        int count = lineStrs.size();
                        if (count != 0 && (int) (height * count + lineSpace * (count - 1)) > imageRect.height())
                        {
                            if (fontSize == minFontSize)
                            {
                                lineStrs.removeLast();
                                return lineStrs;
                            }
                            else
                            {
                                fontSize -= 5;
                                if (fontSize < minFontSize)
                                {
                                    fontSize = minFontSize;
                                }
                                lineSpace /= 2;
                                if (lineSpace < 2)
                                {
                                    lineSpace = 2;
                                }
                            }
                            paint.setTextSize(fontSize);
                            Log.d("drawText", "2");
                            return getLineStrs();
                        }
                        line = "";
                        curWidth = 0f;
                    }
                }
            }
            //自适应比例 根据线的个数和行距进行处理
            int count = lineStrs.size();
            // Once all lines fit, spare height allows a growth attempt unless fontSize already
            // equals maxFontSize.
            int w1 = (int) (height * count + lineSpace * (count - 1));
            //先判断高度是否到了最大值，如果没有；
            if (imageRect.height() > w1)
            {
                //小于最大值 判断字体是否到了最大值 如果没有
                if (fontSize != maxFontSize)
                {
                    // Trial wrap at 5 px larger with doubled spacing; splitLines leaves the Paint
                    // at the trial size, so the measurements below use it. For example, if five
                    // lines at the trial size need 260 px of a 300 px box and the widest line is
                    // narrower than the box, the growth is committed.
                    List<String> list = splitLines(fontSize + 5);
                    int s = lineSpace * 2;
                    float height2 = (paint.descent() - paint.ascent()) * list.size();
                    int w2 = (int) (height2 + s * (list.size() - 1));
                    float width = 0;
                    for (int i = 0; i < list.size(); i++)
                    {
                        if (width < paint.measureText(list.get(i)))
                        {
                            width = paint.measureText(list.get(i));
                        }
                    }
                    if (imageRect.height() > w2 && imageRect.width() > width)
                    {
                        fontSize += 5;
                        if (fontSize > maxFontSize)
                        {
                            fontSize = maxFontSize;
                        }
                        lineSpace *= 2;
                        if (lineSpace > maxLineSpace)
                        {
                            lineSpace = maxLineSpace;
                        }
                        paint.setTextSize(fontSize);
                        Log.d("drawText", "4");
                        // The recursive call may grow again, so the font climbs in steps of 5
                        // until the next step no longer fits or maxFontSize is reached.
                        lineStrs = getLineStrs();
                    }
                    else
                    {
                        // Restores the Paint to the current size after the rejected trial in
                        // splitLines.
                        paint.setTextSize(fontSize);
                    }
                }
            }
        }
        return lineStrs;
    }

    /**
     * Same wrapping as getLineStrs without fit checks or resizing; the parameter shadows the
     * field, and the Paint is left at the given size, so the caller must restore it.
     */
    private LinkedList<String> splitLines(int fontSize)
    {
        LinkedList<String> lineStrs = null;
        if (autoStr != null)
        {
            paint.setTextSize(fontSize);
            lineStrs = new LinkedList<>();
            float curWidth = 0f;
            String line = "";
            for (int i = 0; i < autoStr.length(); ++i)
            {
                String s = String.valueOf(autoStr.charAt(i));
                float width = paint.measureText(s);
                if (s.equals("\n"))
                {
                    lineStrs.add(line);
                    line = "";
                    curWidth = 0f;
                }
                else
                {
                    if (curWidth + width > imageRect.width())
                    {
                        lineStrs.add(line);
                        line = s;
                        curWidth = width;
                    }
                    else
                    {
                        line += s;
                        curWidth += width;
                    }
                    if (i == autoStr.length() - 1)
                    {
                        lineStrs.add(line);
                        line = "";
                        curWidth = 0f;
                    }
                }
            }
        }
        return lineStrs;
    }


    /**
     * No bitmaps or other resources are held between calls, so there is nothing to release.
     */
    public void recycle()
    {
    }


    /**
     * Returns true only for a down inside imageRect, or an up that ends an uncancelled press
     * inside it; the bounds are strict, so touches on the edge lines do not count.
     */
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        boolean res = false;
        int action = ev.getAction();
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                if (imageRect != null && x > imageRect.left && x < imageRect.right && y > imageRect.top && y < imageRect.bottom)
                {
                    pressed = true;
                    startPoint.set(x, y);
                    res = true;
                }
                else
                {
                    pressed = false;
                }
                break;
            case MotionEvent.ACTION_UP:

                if (pressed)
                {
                    if (imageRect != null && x > imageRect.left && x < imageRect.right && y > imageRect.top && y < imageRect.bottom)
                    {
                        // The container is centred vertically and its top is kept at no less than
                        // PuzzleUtils.getPuzzleMargin(). bottom is the gap from the text's bottom edge
                        // to the screen edge, after scrollY. transLongFrameSize is how far that
                        // gap falls short of getRealPixel(800). For example, with a screen of
                        // 1920, a container of 1200, a top of 360, imageRect.bottom 1000 and
                        // scrollY 0, bottom is 560. If getRealPixel(800) gives 800, the result is
                        // 240.
                        int h = Utils.getScreenHeight() - containerRect.height();
                        h = h / 2;
                        int top = h < PuzzleUtils.getPuzzleMargin() ? PuzzleUtils.getPuzzleMargin() : h;
                        // containerRect is read without a null check here, so setRect must have
                        // been called before a tap can complete.
                        int bottom = Utils.getScreenHeight() - (top + imageRect.bottom - scrollY);
                        if (bottom > Utils.getRealPixel(800))
                        {
                            transLongFrameSize = 0;
                        }
                        else
                        {
                            transLongFrameSize = Utils.getRealPixel(800) - bottom;
                        }
                        if (clickListener != null)
                        {
                            //两次点击间隔需超过2秒
                            long currentTime = System.currentTimeMillis();
                            // PuzzleConstant.timestamp is static, so the 2-second gap applies
                            // across every text block: a tap soon after any accepted tap is
                            // ignored but still reports true.
                            if (currentTime - PuzzleConstant.timestamp > 2000L)
                            {
                                clickListener.onViewClick("TextChange", this);
                                PuzzleConstant.timestamp = currentTime;
                            }
                        }
                        res = true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - startPoint.x) > 8.0f || Math.abs(ev.getY() - startPoint.y) > 8.0f)
                {
                    pressed = false;
                }
                break;
        }
        return res;
    }

    /**
     * Returns the container rectangle set by setRect, not the text bounds.
     */
    public Rect getRect()
    {
        return containerRect;
    }

    public void setRect(Rect rect)
    {
        this.containerRect = rect;
    }

    public TextDataInfo getTextDataInfo()
    {
        return textDataInfo;
    }

    public void setTextDataInfo(TextDataInfo textDataInfo)
    {
        this.textDataInfo = textDataInfo;
    }

    public int getScrollY()
    {
        return scrollY;
    }

    public void setScrollY(int scrollY)
    {
        this.scrollY = scrollY;
    }

    public Rect getImageRect()
    {
        return imageRect;
    }

    /**
     * initBitmap replaces this value with one derived from textRect.
     */
    public void setImageRect(Rect imageRect)
    {
        this.imageRect = imageRect;
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    /**
     * Upper bound for lineSpace during growth; init sets it together with lineSpace, and if it
     * stays 0 every growth step clamps lineSpace to 0.
     */
    private int maxLineSpace;

    public String getAutoStr()
    {
        return autoStr;
    }

    /**
     * Reflects any halving or doubling done by the last getLineStrs call.
     */
    public int getLineSpace()
    {
        return lineSpace;
    }
}
