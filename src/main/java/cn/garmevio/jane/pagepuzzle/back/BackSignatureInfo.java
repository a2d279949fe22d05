/*
 * Saves a placed signature so it can be rebuilt: its bitmap matrix, corner points, center
 * position, and a text that loadSignature fills with the signature's file name.
 */
package cn.garmevio.jane.pagepuzzle.back;

import android.graphics.Matrix;
import android.graphics.PointF;

public class BackSignatureInfo {
    private Matrix matrix;
    private String text;
    private PointF[] points;
    /**
     * Taken from SignatureInfo.getCenterPoint(), not computed from the corner points.
     */
    private PointF position;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    public PointF[] getPoints() {
        return points;
    }

    public void setPoints(PointF[] points) {
        this.points = points;
    }

    public PointF getPosition() {
        return position;
    }

    public void setPosition(PointF position) {
        this.position = position;
    }
}
