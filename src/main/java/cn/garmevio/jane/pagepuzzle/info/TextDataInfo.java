/*
 * Holds one text item's placement, style and content as plain fields with getters and setters.
 * Most setters only store their value. setDisplayText runs the text through
 * PuzzleTextUtils.formatText first, and setDateString also replaces displayText with the formatted
 * date when Time2StringUtils.format returns one, so whichever of the two runs last decides what
 * displayText holds. getContent returns the stored content trimmed.
 */
package cn.garmevio.jane.pagepuzzle.info;

import android.graphics.PointF;

import cn.garmevio.jane.pagepuzzle.utils.PuzzleTextUtils;
import cn.garmevio.jane.util.Time2StringUtils;
import cn.garmevio.jane.util.Utils;

public class TextDataInfo {

    private PointF[] corners;
    private String text;
    private int textColor;
    private int x;
    private int y;
    private int width;
    private int height;
    private String displayText;
    private int fontSize;
    private int letterSpacing;
    private int lineSpacing;
    private int alignment;
    private int orientation;
    private boolean locked;
    private float scaleFactor = -1;

    private String content;

    private int dateFormat;
    private String dateString;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public PointF[] getCorners() {
        return corners;
    }

    public void setCorners(PointF corners[]) {
        this.corners = corners;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * 获取编辑文字内容,去除前后空格字符
     */
    public String getContent() {
        return content.trim();
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDisplayText() {
        return displayText;
    }

    /**
     * The formatted string is stored rather than the argument as given, so getDisplayText may
     * differ from what was passed in.
     */
    public void setDisplayText(String text) {
        text = PuzzleTextUtils.formatText(text);
        Utils.isLettersOnly(text);
        this.displayText = text;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getLetterSpacing() {
        return letterSpacing;
    }

    public void setLetterSpacing(int letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public int getAlignment() {
        return alignment;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public String getDateString() {
        return dateString;
    }

    /**
     * dateString is stored either way. When format returns null the previous displayText is kept,
     * and this path never goes through formatText.
     */
    public void setDateString(String dateString) {
        // 日期能转换时更新显示文字
        String date2String = Time2StringUtils.format(dateString);
        if (date2String != null) {
            displayText = date2String;
        }
        this.dateString = dateString;
    }

    public int getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(int dateFormat) {
        this.dateFormat = dateFormat;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

}
