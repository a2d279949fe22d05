/*
 * Geometry helpers for a puzzle piece whose picture is drawn through a Matrix inside a
 * LayoutArea's content rect. They read scale, rotation and translation back out of a Matrix. They
 * undo the piece's rotation to compare the picture's and the area's axis-aligned bounds. They also
 * build the first matrix that centres a picture and scales it to cover the area. Many methods
 * share one static scratch Matrix and value array, so calls must not overlap across threads.
 */
package cn.garmevio.jane.pagepuzzle.utils;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import cn.garmevio.jane.pagepuzzle.data.LayoutArea;
import cn.garmevio.jane.pagepuzzle.data.LayoutPiece;

import java.util.Arrays;

public class MatrixUtils {

    private static final float[] tmpValues = new float[9];
    private static final Matrix tmpMatrix = new Matrix();

    private MatrixUtils() {
    }

    /**
     * For a rotated, uniformly scaled matrix, index 0 is s·cosθ and index 3 is s·sinθ, so the root
     * of their squares gives s; a scale of 2 turned 90° reads 0 and 2 and returns 2.
     */
    public static float getScale(Matrix matrix) {
        return (float) Math.sqrt(Math.pow(getMatrixValue(matrix, 0), 2) + Math.pow(getMatrixValue(matrix, 3), 2));
    }

    public static float getTranslateX(Matrix matrix) {
        return getMatrixValue(matrix, 2);
    }

    public static float getTranslateY(Matrix matrix) {
        return getMatrixValue(matrix, 5);
    }

    /**
     * Index 1 holds -s·sinθ, so negating atan2(index 1, index 0) gives θ in degrees; a 30°
     * rotation returns 30.
     */
    public static float getRotation(Matrix matrix) {
        return (float) -Math.toDegrees(Math.atan2(getMatrixValue(matrix, 1), getMatrixValue(matrix, 0)));
    }

    /**
     * Fills the shared array, so a value is only valid until the next call from any thread.
     */
    public static float getMatrixValue(Matrix matrix, int valueIndex) {
        matrix.getValues(tmpValues);
        return tmpValues[valueIndex];
    }

    /**
     * Turns the area's corners back by the piece's rotation and takes their bounding box. It
     * returns the larger of that box's width and height ratios to the piece size, the factor that
     * makes the piece cover the area. A 200×100 area over a 100×100 piece at 0° gives max(2, 1) =
     * 2; a null piece gives 1.
     */
    public static float getFitScale(LayoutPiece model) {
        float scale = 1f;
        if (model != null) {
            tmpMatrix.reset();
            tmpMatrix.setRotate(-model.getRotation());
            float[] srcPoints = toCornerPoints(model.getArea().getContentRect());
            tmpMatrix.mapPoints(srcPoints);
            // 处理过的区域
            RectF areaRect = getBoundingRect(srcPoints);
            scale = Math.max(areaRect.width() / model.getWidth(), areaRect.height() / model.getHeight());
        }
        return scale;
    }

    /**
     * Uses the given rotation, not the piece's own; both corner sets are turned back by it, and
     * the result is true only when the piece's box holds the area's box, touching edges allowed.
     */
    public static boolean isInsideArea(LayoutPiece model, float rotation) {
        float[] pieceCorners = new float[8];
        float[] areaCorners = new float[8];

        tmpMatrix.reset();
        tmpMatrix.setRotate(-rotation);
        tmpMatrix.mapPoints(pieceCorners, model.getMappedPoints());
        tmpMatrix.mapPoints(areaCorners, toCornerPoints(model.getArea().getContentRect()));

        RectF pieceRect = getBoundingRect(pieceCorners);
        RectF areaRect = getBoundingRect(areaCorners);

        return pieceRect.contains(areaRect);
    }

    /**
     * Reports how far the piece falls short of covering its area, measured with the rotation
     * undone: positive left and top gaps, negative right and bottom gaps, zero where covered; a
     * null piece gives eight zeros.
     */
    public static float[] getOverflowOffsets(LayoutPiece model) {
        float[] offsets;

        if (model == null) {
            offsets = new float[8];
        } else {
            // 先逆向旋转
            tmpMatrix.reset();
            tmpMatrix.setRotate(-model.getRotation());

            // 变换后各个点的坐标
            float[] pieceCorners = Arrays.copyOf(model.getMappedPoints(), model.getMappedPoints().length); // 内容块顶点
            // The clones serve as output buffers of matching length; mapPoints writes the turned
            // points there and leaves the inputs unchanged.
            float[] outputPieceCorners = pieceCorners.clone();
            float[] areaCorners = toCornerPoints(model.getArea().getContentRect()); // 以下默认控件区域顶点
            float[] outputAreaCorners = areaCorners.clone();

            tmpMatrix.mapPoints(outputPieceCorners, pieceCorners);
            tmpMatrix.mapPoints(outputAreaCorners, areaCorners);

            // 变换后新矩形
            RectF outputPieceRect = getBoundingRect(outputPieceCorners);
            RectF outputAreaRect = getBoundingRect(outputAreaCorners);

            // 各边偏移量差值
            float deltaLeft = outputPieceRect.left - outputAreaRect.left;
            float deltaUp = outputPieceRect.top - outputAreaRect.top;
            float deltaRight = outputPieceRect.right - outputAreaRect.right;
            float deltaDown = outputPieceRect.bottom - outputAreaRect.bottom;

            // 只考虑内容区未覆盖区域矩形的情况
            offsets = new float[4];
            offsets[0] = deltaLeft > 0 ? deltaLeft : 0;
            offsets[1] = deltaUp > 0 ? deltaUp : 0;
            offsets[2] = deltaRight < 0 ? deltaRight : 0;
            offsets[3] = deltaDown < 0 ? deltaDown : 0;

            // 再旋转回来
            tmpMatrix.reset();
            tmpMatrix.setRotate(model.getRotation());
            // The four values are mapped as two points, (left, top) and (right, bottom), so each
            // pair is turned back into the piece's rotated frame.
            tmpMatrix.mapPoints(offsets);
        }

        return offsets;
    }

    /**
     * Each coordinate is rounded to one decimal, so rotation noise such as 99.99997 becomes 100.0
     * and equal edges compare equal; with no points the bounds start inverted and sort() turns
     * them into an infinite rect.
     */
    public static RectF getBoundingRect(float[] points) {
        RectF bounds = new RectF(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);

        for (int i = 1; i < points.length; i += 2) {
            float x = Math.round(points[i - 1] * 10f) / 10f;
            float y = Math.round(points[i] * 10f) / 10f;
            bounds.left = x < bounds.left ? x : bounds.left;
            bounds.top = y < bounds.top ? y : bounds.top;
            bounds.right = x > bounds.right ? x : bounds.right;
            bounds.bottom = y > bounds.bottom ? y : bounds.bottom;
        }

        bounds.sort();

        return bounds;
    }

    /**
     * Corners run clockwise from top-left as x, y pairs, the layout mapPoints expects.
     */
    public static float[] toCornerPoints(RectF rect) {
        return new float[]{
                rect.left, rect.top,
                rect.right, rect.top,
                rect.right, rect.bottom,
                rect.left, rect.bottom
        };
    }

    public static Matrix createPieceMatrix(LayoutPiece model, float rotation) {
        return createFitMatrix(model.getArea(), model.getDrawable(), rotation);
    }

    public static Matrix createFitMatrix(LayoutArea area, Drawable drawable, float rotation) {
        return createFitMatrixForSize(area, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), rotation);
    }

    /**
     * Centres the picture on the area, then scales about the area centre so it covers the area. A
     * picture relatively wider than the area is scaled to the area height, otherwise to the area
     * width, with rotation added to that side length. Area 300×200 with picture 600×200 gives
     * 120000 > 60000, so scale = 200 / 200 = 1.
     */
    private static Matrix createFitMatrixForSize(LayoutArea area, int pictureWidth, int pictureHeight, float rotation) {
        RectF areaRect = area.getContentRect();
        Matrix drawMatrix = new Matrix();
        // pictureWidth / 2 is integer division, so an odd width such as 101 centres from 50.
        drawMatrix.postTranslate(areaRect.centerX() - pictureWidth / 2, areaRect.centerY() - pictureHeight / 2);
        float scale;
        if (pictureWidth * areaRect.height() > areaRect.width() * pictureHeight) {
            scale = (areaRect.height() + rotation) / pictureHeight;
        } else {
            scale = (areaRect.width() + rotation) / pictureWidth;
        }
        drawMatrix.postScale(scale, scale, areaRect.centerX(), areaRect.centerY());
        return drawMatrix;
    }

}
