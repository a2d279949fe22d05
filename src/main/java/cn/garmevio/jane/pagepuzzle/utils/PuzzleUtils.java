/*
 * Static helpers for a page-puzzle screen: sizing the puzzle area from the screen and each item's
 * size ratio, loading, filling, parsing and saving bitmaps, and geometry on points, rectangles and
 * matrices. getPuzzleBounds uses computeFitSize for layout codes 16385, 16389 and 16390, and
 * computeStripSize for 16387 and 16388. Both size paths read getSmallSpacing, and the fit path
 * also reads getPuzzleMargin and cachedSize. cachedSize is the one piece of shared state, and
 * setCachedSize changes it for every later fit computation.
 */
package cn.garmevio.jane.pagepuzzle.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.imagecore.ImageUtils2Java;
import cn.garmevio.jane.util.JaneBitmapFactory;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.puzzle.PuzzleData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PuzzleUtils {

    /**
     * 获取拼接图图片实际显示区域 (初始位置)
     */
    public static Rect getPuzzleBounds(int layoutType, List<PuzzleData> puzzleDatas) {
        // Returns null when the first item has no polygon template or layoutType is none of the
        // five handled codes. The list must hold at least one item, since get(0) is read
        // unconditionally. Fit layouts use only the first item's size ratio, while strip layouts
        // sum over all items.
        Rect bounds = null;
        if(puzzleDatas.get(0).getPolygonTemplate() != null) {
            int[] sizes = null;
            switch(layoutType) {
                case 16385:
                case 16389:
                case 16390:
                    sizes = computeFitSize(puzzleDatas.get(0).getPolygonTemplate().getPic_Size());
                    break;
                case 16387:
                case 16388:
                    sizes = computeStripSize(puzzleDatas);
                    break;

            }
            if(sizes != null) {
                bounds = new Rect();
                // The rectangle starts at the origin; the overload taking top shifts it down
                // instead.
                bounds.set(0, 0, sizes[0], sizes[1]);
            }
        }

        return bounds;
    }

    public static Rect getPuzzleBounds(int layoutType, int top, PuzzleData puzzleData)
    {
        // Uses the same layout codes as the list overload, but a strip layout is sized from this
        // one item alone, wrapped in a one-element list.
        Rect bounds = null;
        if(puzzleData.getPolygonTemplate() != null) {
            int[] sizes = null;
            switch(layoutType) {
                case 16385:
                case 16389:
                case 16390:
                    sizes = computeFitSize(puzzleData.getPolygonTemplate().getPic_Size());
                    break;
                case 16387:
                case 16388:
                    List<PuzzleData> puzzleDataList = new ArrayList<>();
                    puzzleDataList.add(puzzleData);
                    sizes = computeStripSize(puzzleDataList);
                    break;

            }
            if(sizes != null) {
                bounds = new Rect();
                // Only the y axis is shifted: with top 300 and sizes 1000 by 500 the result is (0,
                // 300, 1000, 800).
                bounds.set(0, top, sizes[0], sizes[1] + top);
            }
        }

        return bounds;
    }

    public static int getPuzzleMargin() {
        // Screens at least 1080 px wide get 5% of the width, because the divide and multiply by
        // 1080 cancel; for example, 1440 gives 72. Narrower screens get 0.
        int margin = 0;
        if(Utils.getScreenWidth() >= 1080) {
            margin = (int) (0.05f * Utils.getScreenWidth() / 1080f * 1080f);
        } else {
            margin = (int) (Utils.getScreenWidth() * 0.0f);
        }
        return margin;
    }

    public static int getSmallSpacing() {
        return Utils.scalePixel(22);
    }

    public static int getLargeSpacing() {
        return Utils.scalePixel(111);
    }

    /**
     * Zero means not yet set. getCachedSize fills it on first read, and setCachedSize(0) makes the
     * next read recompute it.
     */
    private static int cachedSize;
    public static int getCachedSize() {
        if(cachedSize == 0) {
            cachedSize = Utils.scalePixel(111);
        }
        return cachedSize;
    }

    public static void setCachedSize(int size) {
        cachedSize = size;
    }

    public static int getToolbarHeight() {
        return Utils.scalePixel(70);
    }

    /**
     * Fits a box of width/height ratio into the screen. The height loses 90 scaled px, two margins
     * and cachedSize, and the width loses smallSpacing on each side. A ratio of 0 returns null,
     * and ratios of 1 or more take the full free width. Below 1 the ratio is compared with the
     * free area's: with free width 1000 and free height 1500 (r about 0.667), ratio 0.5 is
     * height-bound and gives 750 by 1500, while 0.8 is width-bound and gives 1000 by 1250.
     */
    public static int[] computeFitSize(float ratio) {
        int puzzleMargin = PuzzleUtils.getPuzzleMargin();
        int smallSpacing = PuzzleUtils.getSmallSpacing();
        int cacheSize = PuzzleUtils.getCachedSize();
        int winW = Utils.getScreenWidth();
        int winH = Utils.getScreenHeight() - Utils.scalePixel(90);
        int[] sizes = null;
        if(ratio != 0) {
            int w = 0;
            int h = 0;
            if (ratio < 1) {
                float r = (winW - smallSpacing * 2) / (float) (winH - puzzleMargin * 2 - cacheSize);
                if(ratio < r) {
                    h = winH - puzzleMargin * 2 - cacheSize;
                    w = (int) (h * ratio);
                } else {
                    w = winW - smallSpacing * 2;
                    h = (int) (w / ratio);
                }
            } else {
                w = winW - smallSpacing * 2;
                h = (int) (w / ratio);
            }

            sizes = new int[] {w, h};
        }
        return sizes;
    }

    /**
     * The strip spans the screen width minus smallSpacing on each side, and its height is every
     * item stacked at that width.
     */
    public static int[] computeStripSize(List<PuzzleData> puzzleDatas) {
        int smallSpacing = PuzzleUtils.getSmallSpacing();
        int winW = Utils.getScreenWidth();
        int w = winW - smallSpacing * 2;
        int h = sumScaledHeight(w, puzzleDatas);
        return new int[] {w, h};
    }

    /**
     * Each item's height at width winW is winW divided by its size ratio. The float sum is
     * truncated once at the end, so width 1000 with ratios 2 and 0.5 gives 500 + 2000 = 2500.
     * Every item must have a polygon template.
     */
    public static int sumScaledHeight(int winW, List<PuzzleData> puzzleDatas) {
        float sum = 0;
        for(int i = 0; i < puzzleDatas.size(); i++) {
            PuzzleData puzzleData = puzzleDatas.get(i);
            float ratio = puzzleData.getPolygonTemplate().getPic_Size() / 1;
            sum += winW / ratio;
        }
        return (int) sum;
    }

    public static boolean isMemoryLow(int size, List<PuzzleData> images) {
        // A collection and finalization are requested before the heap figures are read, so memory
        // that can be freed is less likely to be counted as in use.
        System.gc();
        System.runFinalization();
        System.gc();
        long maxMemory = Runtime.getRuntime().maxMemory() / 1024;
        long totalMemory = Runtime.getRuntime().totalMemory() / 1024;
        // Memory counts as low when size reaches 11500, when there are 15 or more images, or when
        // the current heap size in KB exceeds 82% of the maximum and there are more than 4 images.
        return size >= 11500 || images.size() >= 15 || (totalMemory > maxMemory * 8.2f / 10 && images.size() > 4);
    }

    public static XqBitmap loadBitmap(Context context, int res_id) {
        XqBitmap result = null;
        // Resource ids 0 and -1 are treated as no resource and yield null.
        if(res_id != 0 && res_id != -1) {
            Bitmap bmp = JaneBitmapFactory.decodeScaled(context, Integer.valueOf(res_id), 0, -1.0f, -1, -1);
            result = new XqBitmap(bmp);
        }
        return result;
    }

    /**
     * 创建填充背景色的纯色画布
     *
     * @param color  填充的颜色
     * @param width  图片宽度
     * @param height 图片高度
     * @return bitmap 填充色图片
     */
    public static XqBitmap createFilledBitmap(int color, String url , int width, int height)
    {
        // Produces a width by height ARGB_8888 bitmap painted entirely with color. Width and
        // height must be positive for createBitmap.
        XqBitmap bitmap = new XqBitmap(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        if (bitmap == null || bitmap.bitmap == null)
        {
            return null;
        }
        Canvas canvas = new Canvas(bitmap.bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawColor(color);
        return bitmap;
    }
    public static int parseColor(String color) {
        int result = Color.TRANSPARENT;
        if(!(color == null || color.isEmpty())) {
            // Eight hex digits are read as AARRGGBB through a long, so values with alpha above 7F
            // do not overflow int; for example, 80FF0000 stays 0x80FF0000. Any other length, such
            // as FF0000, is made fully opaque as 0xFFFF0000. Null or empty gives transparent, and
            // non-hex text throws NumberFormatException.
            if(color.length() == 8) {
                result = (int) Long.parseLong(color, 16);
            } else {
                result = 0xff000000 | Integer.parseInt(color, 16);
            }
        }
        return result;
    }

    /**
     * 保存bitmap
     */
    public static void saveBitmap(String path, Bitmap bmp)
    {
        File dir = new File(path);
        // The path must have a parent directory part, which is created together with any missing
        // ancestors.
        if( ! dir.getParentFile().exists()) {
            dir.getParentFile().mkdirs();
        }
        if (bmp != null && !bmp.isRecycled()) {
            // The bitmap is saved at quality 100 and then recycled, so the caller must not draw or
            // reuse bmp after this call. A null or already recycled bitmap saves nothing but still
            // gets its directory created.
            ImageUtils2Java.saveBitmap(bmp, 100, dir.getPath());
            bmp.recycle();
        }
    }

    /**
     * 计算四个点的外接矩形
     * @param points 四个点 (需要顺时针或逆时针排列)
     */
    public static Rect boundingRect(PointF[] points) {
        // Returns null for a null array, for any null point, or for a length other than four.
        if(points == null) {
            return null;
        } else {
            for (int i = 0; i < points.length; i++) {
                if(points[i] == null) {
                    return null;
                }
            }
        }
        if(points == null || points.length != 4) {
            return null;
        }

        float left = points[0].x;
        float top = points[0].y;
        float right = points[0].x;
        float bottom = points[0].y;

        for(int i = 1; i < points.length; i++) {
            left   = points[i].x < left   ? points[i].x : left;
            right  = points[i].x > right  ? points[i].x : right;
            top    = points[i].y < top    ? points[i].y : top;
            bottom = points[i].y > bottom ? points[i].y : bottom;
        }

        // The int casts truncate toward zero, so corners at x 1.7 and 5.9 give left 1 and right 5.
        return new Rect((int)left, (int)top, (int)right, (int)bottom);
    }

    public static PointF rotatePoint(PointF sourcePoint, PointF refrencePoint, float angle) {
        // The angle is in radians. Relative to the reference point, (1, 0) at angle pi/2 maps to
        // (0, -1); with y pointing down on screen, that moves the point upward.
        float newX = (float) ((sourcePoint.x - refrencePoint.x) * Math.cos(angle) + (sourcePoint.y - refrencePoint.y) * Math.sin(angle) + refrencePoint.x);
        float newY = (float) (-(sourcePoint.x - refrencePoint.x) * Math.sin(angle) + (sourcePoint.y - refrencePoint.y) * Math.cos(angle)+ refrencePoint.y);

        return new PointF(newX, newY);
    }

    /**
     * 根据矩阵获取图片旋转角度
     */
    public static float getRotationDegrees(Matrix matrix) {
        // The rotation is recovered from the matrix's first row. After postRotate(30) on a matrix
        // scaled by 2, MSCALE_X is 2cos30 and MSKEW_X is -2sin30, so the negated atan2 gives 30
        // and the scale cancels. The result lies in (-180, 180].
        return (float) -(Math.atan2(PuzzleUtils.getMatrixValue(matrix, Matrix.MSKEW_X), PuzzleUtils.getMatrixValue(matrix, Matrix.MSCALE_X)) * (180 / Math.PI));
    }

    public static float getMatrixValue(Matrix matrix, int index) {
        // All nine values are copied out on every call, so reading several entries this way
        // repeats the copy.
        float[] values = new float[9];
        matrix.getValues(values);
        return values[index];
    }

    /**
     * 判断点击的坐标在不在多边形内部
     * 射线法: 从该点沿着水平向右的方向引射线，如果它与多边形的边有奇数个交点，则此点在多边形内；
     * 如果有偶数个交点，则此点在多边形之外
     * @param polygonPointList      多边形的顶点
     * @param point                 点坐标
     */
    public static boolean isPointInPolygon(List<Point> polygonPointList,Point point){

        int crossings = 0;
        for (int i = 0; i < polygonPointList.size(); i++) {
            Point point1 = polygonPointList.get(i);
            // The modulo joins the last vertex back to the first, which closes the polygon.
            Point point2 = polygonPointList.get((i + 1) % polygonPointList.size());
            // 水平边与水平射线不相交
            if(point1.y == point2.y){
                continue;
            }

            // 点的y坐标落在该边的y范围内
            if(point.y>=Math.min(point1.y,point2.y) && point.y<Math.max(point1.y,point2.y)){
                // 该边在点的y坐标处的x坐标, 在点右侧则计为一次相交
                double x=(double) (point.y-point1.y)*(point2.x-point1.x)/(point2.y - point1.y)+point1.x;
                // Only crossings strictly to the right of the point count. The y test above
                // includes an edge's lower y end but not its upper one, so a vertex shared by an
                // edge going up and an edge going down is counted once.
                if(x>point.x){
                    crossings++;
                }
            }
        }
        // For the square (0,0),(10,0),(10,10),(0,10) and the point (5,5), only the edge at x 10
        // lies to the right, which gives 1 crossing and true. An empty list gives 0 crossings and
        // false.
        return crossings % 2 == 1;
    }
}
