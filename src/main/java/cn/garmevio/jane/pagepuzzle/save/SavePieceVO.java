/*
 * Plain value holder for one piece at save time: a RectF plus separate x, y, width and height
 * floats. Each value is set in the constructor and can be replaced by its setter. Nothing here
 * links rect to the four numbers, so keeping them consistent is left to callers.
 */
package cn.garmevio.jane.pagepuzzle.save;

import android.graphics.RectF;

public class SavePieceVO {

    private RectF rect;
    private float pieceX;
    private float pieceY;
    private float pieceWidth;
    private float pieceHeight;

    /**
     * rect is stored by reference, so later changes to the caller's RectF show up here.
     */
    public SavePieceVO(RectF rect, float pieceX, float pieceY, float pieceWidth, float pieceHeight) {
        this.rect = rect;
        this.pieceX = pieceX;
        this.pieceY = pieceY;
        this.pieceWidth = pieceWidth;
        this.pieceHeight = pieceHeight;
    }

    public RectF getRect() {
        return rect;
    }

    public void setRect(RectF rect) {
        this.rect = rect;
    }

    public float getPieceX() {
        return pieceX;
    }

    public void setPieceX(float pieceX) {
        this.pieceX = pieceX;
    }

    public float getPieceY() {
        return pieceY;
    }

    public void setPieceY(float pieceY) {
        this.pieceY = pieceY;
    }

    public float getPieceWidth() {
        return pieceWidth;
    }

    public void setPieceWidth(float pieceWidth) {
        this.pieceWidth = pieceWidth;
    }

    public float getPieceHeight() {
        return pieceHeight;
    }

    public void setPieceHeight(float pieceHeight) {
        this.pieceHeight = pieceHeight;
    }
}
