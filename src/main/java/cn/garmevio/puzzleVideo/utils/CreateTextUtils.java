/*
 * Renders a text caption into a transparent ARGB bitmap sized to the bounding box of a four-point
 * polygon from a FrameTextInfo. drawTextBitmap drives the whole path: it rewrites the text through
 * fixSpecialText and Time2StringUtils, builds a Paint through createTextPaint, which loads the
 * font via loadTypeface, then picks a size, wraps the text into rows and draws each row aligned in
 * the box. Sizing has up to three stages: a three-step fit toward the minimum size unless
 * isSizeChenged() is true, a word-aware wrap, and a 1% shrink loop repeated until the rows fit the
 * bitmap height. getMinValue, getMaxValue and isLetterString are helpers on that path, and every
 * method is static, so no state is kept between calls.
 */
package cn.garmevio.puzzleVideo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;

import cn.garmevio.puzzleVideo.info.FrameTextInfo;
import cn.garmevio.jane.util.Time2StringUtils;
import cn.garmevio.jane.util.Utils;

import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CreateTextUtils {

    /**
     * Needs at least four polygon points and a non-null text, font name and alignment. The layout
     * size cancels out of the box arithmetic, so a point at x = 0.25 with widthPixel 800 lands at
     * 200 px.
     */
    public static Bitmap drawTextBitmap(Context context, FrameTextInfo mTextInfo, int widthPixel, int heightPixel) {
        mTextInfo.getFontColor();
        int editHeight = mTextInfo.getLayoutHeight();
        int editWidth = mTextInfo.getLayoutWidth();

        int maxSize = mTextInfo.getMaxFontSize();
        int minSize = mTextInfo.getMinFontSize();

        PointF[] rects = mTextInfo.getPolygons();

        String Font = mTextInfo.getFont();
        String align = mTextInfo.getAlignment();

        // Only the first four points are read, and their axis-aligned bounding box becomes the
        // drawing area.
        float[] xArr = {rects[0].x, rects[1].x, rects[2].x, rects[3].x};
        float[] yArr = {rects[0].y, rects[1].y, rects[2].y, rects[3].y};
        float left = getMinValue(xArr);
        float top = getMinValue(yArr);
        float right = getMaxValue(xArr);
        float bottom = getMaxValue(yArr);

        String autoStr = mTextInfo.getAutoStr();

        autoStr = fixSpecialText(autoStr);

        // A non-null result from the time formatter replaces the text, while null keeps the output
        // of fixSpecialText.
        String valueTime = Time2StringUtils.format(autoStr);
        if (valueTime != null) {
            autoStr = valueTime;
        }

        isLetterString(autoStr);

        // The starting size comes from the default or maximum font size scaled by heightPixel,
        // then halved; the fit pass below may replace it.
        Paint mPaint = createTextPaint(context, mTextInfo, heightPixel);
        // editWidth cancels, so this is (right - left) * widthPixel: left 0.1, right 0.6 and
        // widthPixel 1000 give a 500 px box. Every wrap below compares summed glyph widths against
        // this value.
        float autoStrWidth = (editWidth * right - left * editWidth) * widthPixel / editWidth;

        // Row height at the starting size, used to count rows before any fitting.
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float autoStrHeight = fm.descent - fm.ascent;
        float rectHeight = (editHeight * bottom - editHeight * top) * heightPixel / editHeight;

        // Both sizes are truncated to int, so 333.7 becomes 333; a box under one pixel gives a
        // zero dimension, which Bitmap.createBitmap rejects with an exception.
        Bitmap bitmap = Bitmap.createBitmap((int) (autoStrWidth), (int) (rectHeight), Bitmap.Config.ARGB_8888);

        Canvas mCanvas = new Canvas(bitmap);

        // Leading stays 0 unless a line space is set and the font name contains none of the four
        // listed file names; in that case it is 20% of the row height, e.g. 10 px for a 50 px row.
        float leading = 0;//主动为0
        if (mTextInfo.getLinespace() != 0) {
            if (Font.indexOf("ZpixEX2_EX.ttf") != -1 || Font.indexOf("Default") != -1
                    || Font.indexOf("zzgfjyrstybcgt.otf") != -1 ||
                    Font.indexOf("BNHRDFAN.TTF") != -1) {
                leading = 0;
            } else {
                leading = (float) (autoStrHeight * 0.2);
            }
        }

        // Rows that fit in the box: ratios of 1 or more are floored and ratios below 1 are rounded
        // half-up, so 0.7 gives one row and 0.4 gives none. A 120 px box with 50 px rows and 10 px
        // leading gives 2.0, so two rows.
        float tempHeightLine = rectHeight / (autoStrHeight + leading);
        int lineCount;
        if (tempHeightLine < 1) {
            BigDecimal bd = new BigDecimal("" + tempHeightLine);
            bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
            lineCount = bd.intValue();
        } else {
            lineCount = (int) tempHeightLine;
        }

        // The layout font size is rescaled to output pixels: maxSize 40 in a 400-high layout at
        // heightPixel 1000 gives 100.
        float maxSizeF = (maxSize / (float) editHeight) * heightPixel;
        // A single row taller than the box at over half the maximum size sets lineCount to 0; the
        // fit pass recomputes lineCount, so this 0 only lasts when that pass is skipped.
        if (autoStrHeight > rectHeight && mPaint.getTextSize() > maxSizeF * 0.5) {
            lineCount = 0;
        }

        float minSizeF = (minSize / (float) editHeight) * heightPixel;
        // Three equal steps from the maximum toward the minimum. With maxSizeF 100 and minSizeF 40
        // the step is 20, and the halved sizes tried are 50, 40 and 30; 20 is set after the third
        // failed check but is not measured.
        float spaceSize = (maxSizeF - minSizeF) / 3;

        //自动缩放字体
        if (!mTextInfo.isSizeChenged()) {
            // Fit pass: each iteration counts the rows the text would wrap into at the current
            // size and stops at the first size whose count does not exceed lineCount.
            float size = maxSizeF;
            size = size * 0.5f;
            mPaint.setTextSize(size);

            for (int i = 0; i < 3; i++) {

                fm = mPaint.getFontMetrics();
                // Row height here is bottom - top, not descent - ascent, and this value carries
                // into the block height and row spacing used when drawing.
                autoStrHeight = fm.bottom - fm.top;
                tempHeightLine = rectHeight / (autoStrHeight + leading);
                int tempLineCount = 1;
                if (tempHeightLine < 1) {
                    BigDecimal bd = new BigDecimal("" + tempHeightLine);
                    bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
                    lineCount = bd.intValue();
                } else {
                    lineCount = (int) tempHeightLine;
                }

                int len = autoStr.length();
                float[] widths = new float[len];
                // index counts characters in the current row and spaceIndex keeps the in-row
                // position of the last space, so a word can move whole to the next row.
                mPaint.getTextWidths(autoStr, widths);
                int index = -1;
                int spaceIndex = -1;

                float tempWidth = 0;
                for (int iii = 0; iii < len; iii++) {
                    index++;
                    char c = autoStr.charAt(iii);
                    tempWidth += (float) Math.ceil(widths[iii]);
                    // Once the rounded-up widths pass the box width, the current character opens a
                    // new row; a newline restarts the width at 0, while other characters carry
                    // their own width into the new row.
                    if (tempWidth > autoStrWidth) {
                        if (c == '\n' || c == '\r') {
                            tempLineCount++;
                            index = 0;
                            tempWidth = 0;
                        } else if (Utils.isLetter(String.valueOf(c))) {
                            String tempS = String.valueOf(autoStr.charAt(iii - 1)).toString();
                            if (Utils.isLetter(tempS)) {
                                // A letter after a letter, with a space earlier in the row, moves
                                // the whole word: the new row's width is summed again from the
                                // space up to the current character.
                                if (spaceIndex != -1) {
                                    tempLineCount++;
                                    tempWidth = 0;
                                    for (int tmp = (iii - (index - spaceIndex)); tmp <= iii; tmp++) {
                                        tempWidth += widths[tmp];
                                    }
                                    index = 0;
                                    spaceIndex = -1;
                                } else {
                                    tempLineCount++;
                                    index = 0;
                                    tempWidth = widths[iii];
                                }
                            } else {
                                tempLineCount++;
                                index = 0;
                                tempWidth = widths[iii];
                            }
                        } else {
                            tempLineCount++;
                            index = 0;
                            tempWidth = widths[iii];
                        }
                    } else {
                        if (c == '\n' || c == '\r') {
                            tempLineCount++;
                            index = 0;
                            tempWidth = 0;
                        } else if (c == ' ') {
                            spaceIndex = index;
                        }
                    }
                }

                boolean bbb = true;
                if (tempLineCount > lineCount) {
                    bbb = false;
                }

                // Stop at the first size that fits; otherwise the next smaller step is set and
                // lineCount recomputed for it, so the next iteration measures at that size.
                if (bbb) {
                    break;
                } else {
                    if (tempLineCount > lineCount) {
                        size = maxSizeF - ((i + 1) * spaceSize);
                        size = size * 0.5f;
                        mPaint.setTextSize(size);
                        fm = mPaint.getFontMetrics();
                        autoStrHeight = fm.bottom - fm.top;
                        tempHeightLine = rectHeight / (autoStrHeight + leading);
                        if (tempHeightLine < 1) {
                            BigDecimal bd = new BigDecimal("" + tempHeightLine);
                            bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
                            lineCount = bd.intValue();
                        } else {
                            lineCount = (int) tempHeightLine;
                        }
                    }
                }
            }
        }

        // Real wrap at the chosen size, one StringBuilder per row. Newline and carriage-return
        // characters end a row and are not stored, so text ending in a newline yields a trailing
        // empty row that counts toward the height.
        StringBuilder mStringBuilder = new StringBuilder();
        List<StringBuilder> mStringBuilderList = new ArrayList<>();
        int len = autoStr.length();
        float[] widths = new float[len];
        mPaint.getTextWidths(autoStr, widths);
        int spaceIndex = -1;
        float tempWidth = 0;
        int count = 1;
        for (int i = 0; i < len; i++) {
            char c = autoStr.charAt(i);
            tempWidth += (float) Math.ceil(widths[i]);
            // A row may overflow by a quarter of the current character's rounded width: with a 300
            // px box and a 20 px character it breaks only past 305 px.
            if (tempWidth > (float) (Math.ceil(widths[i]) / 4.0) + autoStrWidth) {
                if (c == '\n' || c == '\r') {
                    count++;
                    mStringBuilderList.add(mStringBuilder);
                    mStringBuilder = new StringBuilder();
                    tempWidth = 0;
                    spaceIndex = -1;
                } else {
                    if (isLetterString(String.valueOf(c))) {
                        // lastChar is the row's last stored character, or empty on an empty row,
                        // which isLetterString also accepts.
                        String preString = mStringBuilder.toString();
                        String lastChar = "";
                        if (preString != null && preString.length() > 0) {
                            lastChar = preString.substring(preString.length() - 1, preString.length());
                        }

                        if (isLetterString(lastChar)) {
                            if (spaceIndex != -1) {
                                count++;
                                tempWidth = 0;
                                int startIndex = i - (preString.length() - spaceIndex);
                                for (int tmp = startIndex; tmp <= i; tmp++) {
                                    tempWidth += widths[tmp];
                                }

                                // The row is cut at its last space and the cut part, space
                                // included, starts the next row followed by the current letter:
                                // the row "hello wor" with letter 'l' stores "hello" and continues
                                // with " worl".
                                if (spaceIndex >= 0 && spaceIndex < preString.length()) {
                                    String split = preString.substring(spaceIndex, preString.length());
                                    mStringBuilder.replace(spaceIndex, mStringBuilder.length(), "");
                                    mStringBuilderList.add(mStringBuilder);
                                    mStringBuilder = new StringBuilder();
                                    mStringBuilder.append(split);
                                    mStringBuilder.append(c);
                                    spaceIndex = -1;
                                }
                            } else {
                                count++;
                                mStringBuilderList.add(mStringBuilder);
                                mStringBuilder = new StringBuilder();
                                mStringBuilder.append(c);
                                tempWidth = widths[i];
                            }
                        } else {
                            count++;
                            mStringBuilderList.add(mStringBuilder);
                            mStringBuilder = new StringBuilder();
                            mStringBuilder.append(c);
                            tempWidth = widths[i];
                            spaceIndex = -1;
                        }
                    } else {
                        count++;
                        mStringBuilderList.add(mStringBuilder);
                        mStringBuilder = new StringBuilder();
                        mStringBuilder.append(c);
                        tempWidth = widths[i];
                        spaceIndex = -1;
                    }
                }
            } else {
                if (c == '\n' || c == '\r') {
                    count++;
                    mStringBuilderList.add(mStringBuilder);
                    mStringBuilder = new StringBuilder();
                    tempWidth = 0;
                    spaceIndex = -1;
                } else {
                    mStringBuilder.append(c);
                    if (c == ' ') {
                        spaceIndex = mStringBuilder.length() - 1;
                    }
                }
            }
        }

        // Appends the last, still open row.
        if (!mStringBuilderList.contains(mStringBuilder)) {
            mStringBuilderList.add(mStringBuilder);
        }

        int lines = mStringBuilderList.size();
        // A single row needs no leading, so none is added to the block height.
        if (lines == 1) {
            leading = 0;
        }
        // Block height is rows times row height plus leading between rows: three 50 px rows with
        // 10 px leading need 170 px.
        float lastHeight = lines * autoStrHeight + (lines - 1) * leading;
        float diffHeight = 0;

        if (bitmap.getHeight() < lastHeight) {
            diffHeight = (int) (lastHeight - bitmap.getHeight());
        }

        // The first baseline sits one ascent below the top edge so the tallest glyphs stay inside
        // the bitmap.
        float drawHeight = -mPaint.ascent();
        boolean scaleFlag = false;
        // Shrink loop: while the block is taller than the bitmap, the size drops by 1% (40, 39.6,
        // 39.204), leading is recomputed from the font name alone without checking the line space,
        // and the text is re-wrapped against the exact box width with no quarter-character
        // allowance.
        while (lastHeight > bitmap.getHeight()) {
            scaleFlag = true;

            float nextTextSize = mPaint.getTextSize() * 0.99f;
            mPaint.setTextSize(nextTextSize);
            fm = mPaint.getFontMetrics();
            autoStrHeight = fm.descent - fm.ascent;

            if (Font.indexOf("ZpixEX2_EX.ttf") != -1 || Font.indexOf("Default") != -1
                    || Font.indexOf("zzgfjyrstybcgt.otf") != -1 ||
                    Font.indexOf("BNHRDFAN.TTF") != -1) {
                leading = 0;
            } else {
                leading = (float) (autoStrHeight * 0.2);
            }

            mStringBuilder = new StringBuilder();
            mStringBuilderList = new ArrayList<>();
            len = autoStr.length();
            widths = new float[len];
            mPaint.getTextWidths(autoStr, widths);
            spaceIndex = -1;
            tempWidth = 0;
            int tempCount = 1;
            for (int i = 0; i < len; i++) {
                char c = autoStr.charAt(i);
                tempWidth += (float) Math.ceil(widths[i]);
                if (tempWidth > autoStrWidth) {
                    if (c == '\n' || c == '\r') {
                        tempCount++;
                        mStringBuilderList.add(mStringBuilder);
                        mStringBuilder = new StringBuilder();
                        tempWidth = 0;
                        spaceIndex = -1;
                    } else {
                        if (isLetterString(String.valueOf(c))) {
                            String preString = mStringBuilder.toString();
                            String lastChar = "";
                            if (preString != null && preString.length() > 0) {
                                lastChar = preString.substring(preString.length() - 1, preString.length());
                            }

                            if (isLetterString(lastChar)) {
                                if (spaceIndex != -1) {
                                    tempCount++;
                                    tempWidth = 0;
                                    int startIndex = i - (preString.length() - spaceIndex);
                                    for (int tmp = startIndex; tmp <= i; tmp++) {
                                        tempWidth += widths[tmp];
                                    }

                                    if (spaceIndex >= 0 && spaceIndex < preString.length()) {
                                        String split = preString.substring(spaceIndex, preString.length());
                                        mStringBuilder.replace(spaceIndex, mStringBuilder.length(), "");
                                        mStringBuilderList.add(mStringBuilder);
                                        mStringBuilder = new StringBuilder();
                                        mStringBuilder.append(split);
                                        mStringBuilder.append(c);
                                        spaceIndex = -1;
                                    }
                                } else {
                                    tempCount++;
                                    mStringBuilderList.add(mStringBuilder);
                                    mStringBuilder = new StringBuilder();
                                    mStringBuilder.append(c);
                                    tempWidth = widths[i];
                                }
                            } else {
                                tempCount++;
                                mStringBuilderList.add(mStringBuilder);
                                mStringBuilder = new StringBuilder();
                                mStringBuilder.append(c);
                                tempWidth = widths[i];
                                spaceIndex = -1;
                            }
                        } else {
                            tempCount++;
                            mStringBuilderList.add(mStringBuilder);
                            mStringBuilder = new StringBuilder();
                            mStringBuilder.append(c);
                            tempWidth = widths[i];
                            spaceIndex = -1;
                        }
                    }
                } else {
                    if (c == '\n' || c == '\r') {
                        tempCount++;
                        mStringBuilderList.add(mStringBuilder);
                        mStringBuilder = new StringBuilder();
                        tempWidth = 0;
                        spaceIndex = -1;
                    } else {
                        mStringBuilder.append(c);
                        if (c == ' ') {
                            spaceIndex = mStringBuilder.length() - 1;
                        }
                    }
                }
            }

            if (!mStringBuilderList.contains(mStringBuilder)) {
                mStringBuilderList.add(mStringBuilder);
            }
            lines = mStringBuilderList.size();
            if (lines == 1) {
                leading = 0;
            }
            lastHeight = lines * autoStrHeight + (lines - 1) * leading;
        }

        // After shrinking, the block is centred vertically: a 200 px bitmap holding a 170 px block
        // moves the first baseline down 15 px. A non-zero lineCount is raised to the final row
        // count so every row is drawn; otherwise the baseline is offset by the layout's top
        // distance scaled to output pixels.
        if (scaleFlag) {
            drawHeight = (-mPaint.ascent()) + ((bitmap.getHeight() - lastHeight) / 2);
            if (lineCount != 0) {
                lineCount = lines;
            }
        } else {
            drawHeight = (-mPaint.ascent()) + ((float) mTextInfo.getTopDistance() / (float) editHeight) * heightPixel;
        }
        float leftDistance = 0;
        float viewWidth = bitmap.getWidth();
        //多行文字
        for (int i = 0; i < mStringBuilderList.size(); i++) {
            if (lineCount != 1) {
                if (i < lineCount) {

                    String data = mStringBuilderList.get(i).toString();
                    float tempDataWidth = 0;
                    int tempLen = data.length();
                    float[] tempWidths = new float[tempLen];
                    mPaint.getTextWidths(data, tempWidths);

                    // Row width sums rounded-up glyph widths, the same measure the wrap used, so
                    // alignment places each row by the widths that decided its breaks.
                    for (int tmp = 0; tmp < tempLen; tmp++) {
                        tempDataWidth += (float) Math.ceil(tempWidths[tmp]);
                    }

                    // Alignment names are compared case-sensitively, and the left line distance is
                    // then added after scaling by widthPixel / editWidth.
                    if (align.equals("Left")) {
                        leftDistance = 0;
                    } else if (align.equals("Center")) {
                        leftDistance = viewWidth / 2 - tempDataWidth / 2;
                    } else if (align.equals("Right")) {
                        leftDistance = viewWidth - tempDataWidth;
                    }
                    if (mTextInfo.getLeftLineDistance() != 0) {
                        leftDistance = leftDistance + (float) mTextInfo.getLeftLineDistance() / editWidth * widthPixel;
                    }
                    // Each baseline is the first baseline plus i times (row height + leading).
                    mCanvas.drawText(data, leftDistance, drawHeight + i * autoStrHeight + i * leading, mPaint);
                }
            } else {//单行文字
                // Single-row case: only row 0 is measured and drawn at the first baseline, then
                // the loop exits.
                String data = mStringBuilderList.get(0).toString();
                float tempDataWidth = 0;
                int tempLen = data.length();
                float[] tempWidths = new float[tempLen];
                mPaint.getTextWidths(data, tempWidths);

                for (int tmp = 0; tmp < tempLen; tmp++) {
                    tempDataWidth += (float) Math.ceil(tempWidths[tmp]);
                }

                if (align.equals("Left")) {
                    leftDistance = 0;
                } else if (align.equals("Center")) {
                    leftDistance = viewWidth / 2 - tempDataWidth / 2;
                } else if (align.equals("Right")) {
                    leftDistance = viewWidth - tempDataWidth;
                }
                float distance = leftDistance;
                if (mTextInfo.getLeftLineDistance() != 0) {
                    distance = distance + (float) mTextInfo.getLeftLineDistance() / editWidth * widthPixel;
                }
                mCanvas.drawText(data, distance, drawHeight, mPaint);
                break;
            }

        }

        return bitmap;
    }

    /**
     * matches() tests the whole string, so only strings made wholly of ASCII letters pass, and the
     * empty string passes because * allows zero letters.
     */
    public static boolean isLetterString(String str) {
        if (str.matches("^[a-zA-Z]*")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Linear scan seeded with arr[0], so an empty array throws ArrayIndexOutOfBoundsException.
     */
    public static float getMaxValue(float[] arr) {
        int length = arr.length;
        float max = arr[0];
        for (int i = 1; i < length; i++) {
            if (arr[i] > max) {
                max = arr[i];
            }
        }
        return max;
    }

    /**
     * Same scan as getMaxValue, keeping the smallest value instead.
     */
    public static float getMinValue(float[] arr) {
        int length = arr.length;
        float min = arr[0];
        for (int i = 1; i < length; i++) {
            if (arr[i] < min) {
                min = arr[i];
            }
        }
        return min;
    }

    /**
     * 特殊文字内容的处理：
     * 含有“第”“6”“回”的文字前面加上换行符做排版，
     * 含有“味”“之”“选”的文字替换为“味之选”。
     */
    public static String fixSpecialText(String s){
        // Each rule replaces the whole text, not only the matched characters; a null text throws
        // NullPointerException here.
        if(s.contains("第") && s.contains("6") && s.contains("回")){
            s = "\n\n\n\n第6回";
        }

        // The first replacement holds none of these three characters, so a text containing all six
        // characters ends with the first rule's result.
        if(s.contains("味") && s.contains("之") && s.contains("选")){
            s ="味之选";
        }


        return s;
    }

    /**
     * drawTextBitmap passes the output height as outWidth; sizes are scaled by outWidth over the
     * layout height and set at half the result.
     */
    public static Paint createTextPaint(Context context, FrameTextInfo mTextInfo, float outWidth) {
        String fontName=mTextInfo.getFont().trim();
        final int textMaxSize = mTextInfo.getMaxFontSize();
        int minSize = mTextInfo.getMinFontSize();
        String color = mTextInfo.getFontColor();
        int editHeight = mTextInfo.getLayoutHeight();
        String align = mTextInfo.getAlignment();
        float defaultSize = mTextInfo.getDefaultSize() / mTextInfo.getEditHeight() * outWidth;
        // A default size of -1, scaled the same way, counts as unset and falls back to the maximum
        // size: max 40 in a 400 layout at outWidth 1000 gives 100, set as 50 below.
        if (defaultSize == -1.0F / mTextInfo.getEditHeight() * outWidth) {
            defaultSize = (float) (textMaxSize) / (float) editHeight * outWidth;
        }
        Paint mPaint = new Paint();
        mPaint.reset();
        if (null == color || color.equals("")) {
            //没有设置默认为白色
            mPaint.setColor(0xffffffff);
        } else {
            // The color is read as hex RGB and 0xff000000 is added for full opacity, so "ff8800"
            // becomes 0xffff8800; a non-hex string makes Long.parseLong throw
            // NumberFormatException.
            long COLOR_28 = Long.parseLong("ff000000", 16);
            long colorinit = COLOR_28 + Long.parseLong(color, 16);
            mPaint.setColor((int) colorinit);
        }

        Typeface tempfont;
        float size = defaultSize;

        mPaint.setTextSize(size * 0.5f);
        tempfont = Typeface.DEFAULT;
        tempfont = loadTypeface(context, mTextInfo.getFont(), mTextInfo.getDownFont());
        mPaint.setTypeface(tempfont);
        mPaint.setAntiAlias(true);
        return mPaint;
    }

    /**
     * A null context or font name, or one of the three listed names, gives Typeface.DEFAULT.
     * Downloaded fonts are read as file paths; others are looked up as assets under font/ and, on
     * failure, retried as a file path. A null result falls back to Typeface.DEFAULT.
     */
    public static Typeface loadTypeface(Context context, String fontname, boolean isDownLoad) {
        Typeface tempfont;
        if (context == null || fontname == null || fontname.equals("lihei pro.ttf")
                || fontname.equals("Heiti SC") || fontname.equals("Default")) {
            tempfont = Typeface.DEFAULT;
        } else {
            if (fontname.equals("Helvetica CE 35 Thin.ttf")) {
                fontname = "Helvetica Neue CE 35 Thin.ttf";
            }

            if (isDownLoad) {
                //如果是本地下载文字就从直接找该路径
                File file = new File(fontname);
                // Only an existing, non-empty regular file is loaded, and an exception while
                // loading returns the default face.
                if (file.exists() && file.isFile() && file.length() > 0) {
                    try {
                        tempfont = Typeface.createFromFile(fontname);
                    } catch (Exception e) {
                        tempfont = Typeface.DEFAULT;
                        return tempfont;
                    }
                } else {
                    tempfont = Typeface.DEFAULT;
                }
            } else {
                try {
                    // Opening the stream first makes a missing asset throw and fall through to the
                    // file lookup. The calling thread then sleeps 300 ms before closing it, so
                    // each found asset takes at least that long to load.
                    InputStream is = context.getAssets().open("font/" + fontname);
                    tempfont = Typeface.createFromAsset(context.getAssets(), "font/" + fontname);
                    Thread.sleep(300);
                    is.close();
                } catch (Exception e) {
                    File file = new File(fontname);
                    if (file.exists() && file.isFile() && file.length() > 0) {
                        // This createFromFile call sits outside any try, so an exception from it
                        // reaches the caller.
                        tempfont = Typeface.createFromFile(fontname);
                    } else {
                        tempfont = Typeface.DEFAULT;
                        return tempfont;
                    }
                }
            }
            if (tempfont == null) {
                tempfont = Typeface.DEFAULT;
            }
        }
        return tempfont;
    }
}
