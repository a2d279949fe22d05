/*
 * Stores a draft's added-text layers as a list of Textbean entries, each with corner points, a
 * rotation, a matrix string, a centre point, an image rectangle, a text string and font settings.
 * Values are held by reference, so the PointF array, PointF and Rect objects stay shared with
 * whoever set them.
 */
package cn.garmevio.jane.draft.bean;

import android.graphics.PointF;
import android.graphics.Rect;

import java.util.List;

public class DraftAddTextBean {

    private List<Textbean> textBean;

    /**
     * getTextbeans and getTextBean return the same list; the only setter is setTextbeans.
     */
    public List<Textbean> getTextbeans() {
        return textBean;
    }

    public void setTextbeans(List<Textbean> textbeans) {
        this.textBean = textbeans;
    }

    public List<Textbean> getTextBean() {
        return textBean;
    }

    public static class Textbean {
        private PointF[] textPoint;
        private float degree;
        /**
         * Exposed as getMatrix and setMatrix, so the accessor name differs from the field name.
         */
        private String matrixString;
        private PointF centerPoint;
        private Rect imageRect;
        private String autoStr;
        private boolean downloadFont;
        private String font;
        private int fontSize;
        /**
         * fontColor is an int, unlike the string colour kept in AddTextInfoBean.
         */
        private int fontColor;

        public PointF[] getTextPoint() {
            return textPoint;
        }

        public void setTextPoint(PointF[] textPoint) {
            this.textPoint = textPoint;
        }

        public float getDegree() {
            return degree;
        }

        public void setDegree(float degree) {
            this.degree = degree;
        }

        public int getFontSize() {
            return fontSize;
        }

        public void setFontSize(int fontSize) {
            this.fontSize = fontSize;
        }

        public int getFontColor() {
            return fontColor;
        }

        public void setFontColor(int fontColor) {
            this.fontColor = fontColor;
        }

        public String getFont() {
            return font;
        }

        public void setFont(String font) {
            this.font = font;
        }

        public boolean isDownloadFont() {
            return downloadFont;
        }

        public void setDownloadFont(boolean downloadFont) {
            this.downloadFont = downloadFont;
        }

        public String getAutoStr() {
            return autoStr;
        }

        public void setAutoStr(String autoStr) {
            this.autoStr = autoStr;
        }

        public String getMatrix() {
            return matrixString;
        }

        public void setMatrix(String matrixString) {
            this.matrixString = matrixString;
        }

        public PointF getCenterPoint() {
            return centerPoint;
        }

        public void setCenterPoint(PointF centerPoint) {
            this.centerPoint = centerPoint;
        }

        public Rect getImageRect() {
            return imageRect;
        }

        public void setImageRect(Rect imageRect) {
            this.imageRect = imageRect;
        }

    }
}
