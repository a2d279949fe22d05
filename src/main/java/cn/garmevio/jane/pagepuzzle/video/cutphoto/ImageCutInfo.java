/*
 * Holds the editable state of one picture in the cut flow and lets it be copied without the copy
 * sharing its matrices. setCutMatrix copies values into the held cut matrix and raises matrixSet,
 * and clone reads that flag to decide whether to copy the cut or leave it unset. clone starts from
 * Object's field-by-field copy, so the path, bitmap reference, scale, rotation, indices and lock
 * state carry over as they are, and then it rebuilds both matrices and the status.
 */
package cn.garmevio.jane.pagepuzzle.video.cutphoto;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * State of one picture in the cut screen: its path, cut and display matrices, scale, bitmap and
 * selection. Both matrices are created here (a clone gets its own) and only ever refilled, never replaced.
 */
public class ImageCutInfo implements Cloneable {
    private String path;//图片路径
    private long time;//添加到时间
    private Matrix cutMatrix;
    private Matrix displayMatrix;
    private float scale;
    private float rotation;
    private Bitmap bitmap;
    private boolean selected;//是否被选中

    private int cutIndex;
    private boolean matrixSet = false;//是否经过了截取，Matrix是否已经生成

    private int sourceIndex;

    private PicStatus status = PicStatus.STATUS_ADAPTE;         //当前状态（适应屏幕还是原画）

    public ImageCutInfo() {
        cutMatrix = new Matrix();
        displayMatrix = new Matrix();
        status = PicStatus.STATUS_ADAPTE;
    }

    private boolean locked = false;

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int getSourceIndex() {
        return sourceIndex;
    }

    public void setSourceIndex(int sourceIndex) {
        this.sourceIndex = sourceIndex;
    }

    public boolean isMatrixSet() {
        return matrixSet;
    }

    public int getCutIndex() {
        return cutIndex;
    }

    public void setCutIndex(int cutIndex) {
        this.cutIndex = cutIndex;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Returns the held matrix itself, not a copy, so changes made through it show up here at once,
     * while matrixSet stays as it was.
     */
    public Matrix getCutMatrix() {
        return cutMatrix;
    }

    /**
     * Copies the values into the held cut matrix in place and marks the cut as made.
     * Matrix.set(null) resets to identity, so a null argument leaves an identity cut with the flag
     * cleared.
     */
    public void setCutMatrix(Matrix matrix) {
        cutMatrix.reset();
        cutMatrix.set(matrix);

        matrixSet = true;
        if (matrix == null) {
            matrixSet = false;
        }
    }

    /**
     * Also the live object: setDisplayMatrix refills it, so a reference taken earlier sees every
     * later update.
     */
    public Matrix getDisplayMatrix() {
        return displayMatrix;
    }

    /**
     * Same in-place copy as setCutMatrix but with no flag; a null argument leaves identity.
     */
    public void setDisplayMatrix(Matrix matrix) {
        displayMatrix.reset();
        displayMatrix.set(matrix);
    }

    /** The turn (degrees) given to the picture in the cut editor. */
    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public PicStatus getStatus() {
        return status;
    }

    public void setStatus(PicStatus status) {
        this.status = status;
    }

    @Override
    public Object clone() {
        // If super.clone throws, the error is only printed and null is returned, so callers have
        // to handle a null copy.
        ImageCutInfo o = null;
        try {
            o = (ImageCutInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }


    if (o != null) {
        // The copy gets its own two matrices, so that its edits leave the original as it was.
        o.cutMatrix = new Matrix();
        o.displayMatrix = new Matrix();
        // The copy ends with the same status as the original for both enum values; only a null
        // status turns into STATUS_ORIGINAL.
        o.setStatus(this.status == PicStatus.STATUS_ADAPTE ? PicStatus.STATUS_ADAPTE
                : PicStatus.STATUS_ORIGINAL);

        // matrixSet came over in the field copy, so an original without a cut gives a copy whose
        // cut stays identity, with its flag cleared through the null branch.
        if (o.matrixSet) {
            // The values pass through a nine-float array into a temporary Matrix, which
            // setCutMatrix copies again into the copy's own matrix while raising its flag.
            float[] tmpMatrix = new float[9];
            this.cutMatrix.getValues(tmpMatrix);
            Matrix cutMatrix = new Matrix();
            cutMatrix.setValues(tmpMatrix);
            o.setCutMatrix(cutMatrix);
        } else {
            o.setCutMatrix((Matrix) null);
        }

        // The display matrix is copied whether or not a cut was made.
        float[] tmpDisplayMatrix = new float[9];
        this.displayMatrix.getValues(tmpDisplayMatrix);
        Matrix displayMatrix = new Matrix();
        displayMatrix.setValues(tmpDisplayMatrix);
        o.setDisplayMatrix(displayMatrix);
    }
        return o;
    }
}
