/*
 * Holds the effect parameters for one frame of a layer: opacity, rotation, tint, layer id,
 * progress, size and frame type. Setting the screen points also rebuilds the vertex array by
 * mapping each normalized point into the -1 to 1 range.
 */
package cn.garmevio.puzzleVideo.info;

import android.graphics.PointF;

import java.io.Serializable;

/**
 * Describe: 帧Info,包括每一帧特效参数等Info
 *
 */
public class FrameInfo implements Serializable {
    private static final String TAG = FrameInfo.class.getSimpleName();
    public static final Boolean IS_CATCH = true;

    // screen坐标点
    private PointF[] screenPots;
    // vertex坐标点
    private float[] vertexPots;
    public PointF[] getScreenPots() {
        return screenPots;
    }
    public void setScreenPots(PointF[] screenPots) {
        this.screenPots = screenPots;
        // A null argument leaves the previously derived vertexPots in place, so the two arrays can
        // then describe different shapes.
        if(null != screenPots){
            filter2PathVertex(screenPots);
        }

    }
    /**
     * Produces an interleaved x,y array, two floats per point; for example, the point (0.25, 0.75)
     * becomes (-0.5, -0.5). An empty array also returns early and keeps the old vertexPots.
     */
    private void filter2PathVertex(PointF[] points) {
        if (points == null || points.length == 0) {
            return;
        }
        //一个顶点两个值
        vertexPots = new float[points.length * 2];
        // i walks the output two slots at a time while j walks the points one at a time, so j ends
        // at points.length.
        for (int i = 0, j = 0; i < vertexPots.length; i += 2, j++) {
            vertexPots[i] = GLX(points[j].x);
            vertexPots[i + 1] = GLY(points[j].y);
        }
    }
    //转换为-1~1
    public float[] getVertexPots() {
        return vertexPots;
    }
    /**
     * Replaces the vertices directly without touching screenPots.
     */
    public void setVertexPots(float[] vertexPots) {
        this.vertexPots = vertexPots;
    }
    /**
     * Maps 0..1 onto -1..1: 0 gives -1, 0.5 gives 0, 1 gives 1.
     */
    public static float GLX(float x) {
        return (-1 + 2 * x);
    }
    /**
     * Flips the axis as well as scaling it: 0 gives 1 and 1 gives -1, so a y that grows downward
     * becomes one that grows upward.
     */
    public static float GLY(float y) {
        return (1 - 2 * y);
    }

    // 图层透明度
    private int intAlpha;
    //旋转值
    private float rolate;
    // 染色
    private int color;
    // 图层ID
    private long layerId;
    //进度
    private float progress;
    //图片的宽和高
    private float width;
    private float height;

    // 帧类型
    private int frameType = 0;


    public int getIntAlpha() {
        return intAlpha;
    }
    public void setIntAlpha(int intAlpha) {
        this.intAlpha = intAlpha;
    }

    public float getRolate() {
        return rolate;
    }
    public void setRolate(float rolate) {
        this.rolate = rolate;
    }
    public int getColor() {
        return color;
    }
    public void setColor(int color) {
        this.color = color;
    }
    public long getLayerId() {
        return layerId;
    }
    public void setLayerId(long layerId) {
        this.layerId = layerId;
    }
    public void setProgress(float progress) {
        this.progress = progress;
    }
    public float getProgress() {
        return progress;
    }
    public float getWidth() {
        return width;
    }
    public void setWidth(float width) {
        this.width = width;
    }
    public float getHeight() {
        return height;
    }
    public void setHeight(float height) {
        this.height = height;
    }
    public int getFrameType() {
        return frameType;
    }
    public void setFrameType(int frameType) {
        this.frameType = frameType;
    }
}
