/*
 * Saves the state of one image slot for a later rebuild: slot id, transform matrix, rotation,
 * filter info and RotationImg. In loadLayoutInfo the manager gives each instance its own Matrix,
 * copied with Matrix.set, so later edits to the live image do not move the saved one. Filter info
 * and RotationImg are stored as the same references.
 */
package cn.garmevio.jane.pagepuzzle.back;

import android.graphics.Matrix;

import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.puzzleVideo.info.TepFilterInfo;

public class BackImageInfo {
    private int imageId;
    private Matrix matrix;
    private float rotation;
    private TepFilterInfo filterInfo;
    private RotationImg rotationImg;

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public TepFilterInfo getFilterInfo() {
        return filterInfo;
    }

    public void setFilterInfo(TepFilterInfo filterInfo) {
        this.filterInfo = filterInfo;
    }

    public RotationImg getRotationImg() {
        return rotationImg;
    }

    public void setRotationImg(RotationImg rotationImg) {
        this.rotationImg = rotationImg;
    }
}
