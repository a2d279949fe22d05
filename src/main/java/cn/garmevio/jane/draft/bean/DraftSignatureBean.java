/*
 * Describes a placed signature: a picture path, a matrix string, an array of corner points and a
 * centre point.
 */
package cn.garmevio.jane.draft.bean;

import android.graphics.PointF;

public class DraftSignatureBean {

    private String signPic;//签名图片的存在路径
    /**
     * Read and written through getMatrix and setMatrix; the string is stored exactly as given.
     */
    private String matrixString;
    /**
     * The array is stored by reference, so later changes to its points are visible here.
     */
    private PointF[] bitmapPoint;
    private PointF centerPoint;

    public String getSignPic() {
        return signPic;
    }

    public void setSignPic(String signPic) {
        this.signPic = signPic;
    }

    public String getMatrix() {
        return matrixString;
    }

    public void setMatrix(String matrixString) {
        this.matrixString = matrixString;
    }

    public PointF[] getBitmapPoint() {
        return bitmapPoint;
    }

    public void setBitmapPoint(PointF[] bitmapPoint) {
        this.bitmapPoint = bitmapPoint;
    }

    public PointF getCenterPoint() {
        return centerPoint;
    }

    public void setCenterPoint(PointF centerPoint) {
        this.centerPoint = centerPoint;
    }
}
