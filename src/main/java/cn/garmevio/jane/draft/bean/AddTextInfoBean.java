/*
 * Plain data holder for a text layer: a list of shape entries with numeric layout fields and a
 * list of text entries with string, numeric and flag fields. It has no behaviour of its own; each
 * getter returns the stored field and each setter replaces it. Unset fields keep Java defaults, so
 * lists and strings read as null, numbers as zero and flags as false until assigned.
 */
package cn.garmevio.jane.draft.bean;

import java.util.List;

public class AddTextInfoBean {

    /**
     * Lists are held by reference, not copied, so changes made to a list after setting it are seen
     * through the getter.
     */
    private List<ShapeExsBean> ShapeExs;
    private List<TextInfosBean> TextInfos;

    public List<ShapeExsBean> getShapeExs() {
        return ShapeExs;
    }

    public void setShapeExs(List<ShapeExsBean> ShapeExs) {
        this.ShapeExs = ShapeExs;
    }

    public List<TextInfosBean> getTextInfos() {
        return TextInfos;
    }

    public void setTextInfos(List<TextInfosBean> TextInfos) {
        this.TextInfos = TextInfos;
    }

    /**
     * Layout values for one shape; m_h and m_centerY are doubles while every other field is an
     * int, so only those two keep fractional parts.
     */
    public static class ShapeExsBean {

        private int m_w;
        private double m_h;
        private int m_centerX;
        private double m_centerY;
        private int lineNum;
        private int text_w;
        private int m_x;
        private int m_y;
        private int m_degree;
        /**
         * Scales are ints here, so a fractional scale cannot be stored in this bean without
         * truncation by the caller.
         */
        private int m_scaleX;
        private int m_scaleY;

        public int getM_w() {
            return m_w;
        }

        public void setM_w(int m_w) {
            this.m_w = m_w;
        }

        public double getM_h() {
            return m_h;
        }

        public void setM_h(double m_h) {
            this.m_h = m_h;
        }

        public int getM_centerX() {
            return m_centerX;
        }

        public void setM_centerX(int m_centerX) {
            this.m_centerX = m_centerX;
        }

        public double getM_centerY() {
            return m_centerY;
        }

        public void setM_centerY(double m_centerY) {
            this.m_centerY = m_centerY;
        }

        public int getLineNum() {
            return lineNum;
        }

        public void setLineNum(int lineNum) {
            this.lineNum = lineNum;
        }

        public int getText_w() {
            return text_w;
        }

        public void setText_w(int text_w) {
            this.text_w = text_w;
        }

        public int getM_x() {
            return m_x;
        }

        public void setM_x(int m_x) {
            this.m_x = m_x;
        }

        public int getM_y() {
            return m_y;
        }

        public void setM_y(int m_y) {
            this.m_y = m_y;
        }

        public int getM_degree() {
            return m_degree;
        }

        public void setM_degree(int m_degree) {
            this.m_degree = m_degree;
        }

        public int getM_scaleX() {
            return m_scaleX;
        }

        public void setM_scaleX(int m_scaleX) {
            this.m_scaleX = m_scaleX;
        }

        public int getM_scaleY() {
            return m_scaleY;
        }

        public void setM_scaleY(int m_scaleY) {
            this.m_scaleY = m_scaleY;
        }
    }

    /**
     * Settings for one text entry; color is kept as a String rather than a packed int, and the
     * three change flags start as false.
     */
    public static class TextInfosBean {

        private String text;
        private String color;
        private int defaultSize;
        private String font;
        private boolean downFont;
        private int start_y;
        private int mCur_TextHeight;
        private boolean mChangFont;
        private boolean mChangSize;
        private boolean mChangeColor;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public int getDefaultSize() {
            return defaultSize;
        }

        public void setDefaultSize(int defaultSize) {
            this.defaultSize = defaultSize;
        }

        public String getFont() {
            return font;
        }

        public void setFont(String font) {
            this.font = font;
        }

        public boolean isDownFont() {
            return downFont;
        }

        public void setDownFont(boolean downFont) {
            this.downFont = downFont;
        }

        public int getStart_y() {
            return start_y;
        }

        public void setStart_y(int start_y) {
            this.start_y = start_y;
        }

        /**
         * Accessor names put an upper-case M in place of the field's leading m, e.g.
         * mCur_TextHeight is read through getMCur_TextHeight.
         */
        public int getMCur_TextHeight() {
            return mCur_TextHeight;
        }

        public void setMCur_TextHeight(int mCur_TextHeight) {
            this.mCur_TextHeight = mCur_TextHeight;
        }

        public boolean isMChangFont() {
            return mChangFont;
        }

        public void setMChangFont(boolean mChangFont) {
            this.mChangFont = mChangFont;
        }

        public boolean isMChangSize() {
            return mChangSize;
        }

        public void setMChangSize(boolean mChangSize) {
            this.mChangSize = mChangSize;
        }

        public boolean isMChangeColor() {
            return mChangeColor;
        }

        public void setMChangeColor(boolean mChangeColor) {
            this.mChangeColor = mChangeColor;
        }
    }
}
