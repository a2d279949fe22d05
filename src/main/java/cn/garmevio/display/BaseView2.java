/*
 * Deprecated abstract View that keeps a container ShapeEx (shape) for its own offset and scale,
 * maps points between view and shape coordinates, and finds which child ShapeEx lies under a
 * touch. onTouchEvent stores touch coordinates in the protected fields and hands each one- or
 * two-pointer event to an abstract callback. hitTestShapes builds each child's matrix with
 * applyShapeMatrix, which places the child through mapPointsToView.
 */
package cn.garmevio.display;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.graphics.Shape;
import cn.garmevio.graphics.ShapeEx;
import cn.garmevio.imagecore.ProcessorV2;

import java.util.ArrayList;

/**
 * ShapeEx的基类<br>
 * 继承方法：<br>
 * 1、继承此类<br>
 * 2、覆盖需要的方法<br>
 *
 * @deprecated
 */
@Deprecated
public abstract class BaseView2 extends View {
    /**
     * Container transform: its scale multiplies every child's scale, and its position and scale
     * place child centres in view space.
     */
    public ShapeEx shape;//基础形状
    /**
     * Holds the size and centre that shape had at initShapes; nothing here changes it afterwards.
     */
    public ShapeEx originShape;//原始形状

    protected ShapeEx tempShape;//其他形状

    protected boolean touchEnabled;//是否可触摸

    /**
     * Set on every single-pointer ACTION_DOWN, before onDown runs.
     */
    protected float touchDownX;
    protected float touchDownY;

    /**
     * Positions of pointers 0 and 1, written before onPointerDown is called.
     */
    protected float pointer0X;
    protected float pointer0Y;
    protected float pointer1X;
    protected float pointer1Y;

    protected float startX;
    protected float startY;
    protected float endX;
    protected float endY;

    protected float centerX;
    protected float centerY;
    protected float startDistance;

    protected float startRotation;

    protected float startScale;

    public BaseView2(Context context, int width, int height) {
        super(context);
        initShapes(width, height);
    }

    /**
     * 初始化ShapeEx
     */
    protected void initShapes(int width, int hight) {
        // Centres are half the size as floats, e.g. width 101 gives centerX 50.5. Touch is
        // re-enabled and tempShape cleared, so calling this again resets that state.
        shape = new ShapeEx();
        shape.width = width;
        shape.height = hight;
        shape.centerX = shape.width / 2.0f;
        shape.centerY = shape.height / 2.0f;
        originShape = new ShapeEx();
        originShape.width = shape.width;
        originShape.height = shape.height;
        originShape.centerX = shape.centerX;
        originShape.centerY = shape.centerY;
        tempShape = null;
        touchEnabled = true;
    }

    /**
     * 计算选中的形状（从集合尾向头部遍历）<br>
     * 派生类可以任意调用得到处于触控点的形状
     *
     * @param shapes 形状集合
     * @param x      触控点的X坐标
     * @param y      触控点的Y坐标
     * @return 形状在集合中的下标；若所有形状都不处于触控点，返回“-1”
     */
    protected int hitTestShapes(ArrayList<ShapeEx> shapes, float x, float y) {
        // Scanning from the end means the highest index wins where shapes overlap; each child's
        // nine matrix values and size go to ProcessorV2.IsSelectTarget. An empty list returns -1.
        float[] m = new float[9];
        // 从后遍历到前，后加载的优先
        int len = shapes.size();
        Matrix matrix = new Matrix();
        for (int i = len - 1; i >= 0; i--) {
            ShapeEx shape = shapes.get(i);
            applyShapeMatrix(matrix, shape);
            matrix.getValues(m);
            if (ProcessorV2.IsSelectTarget(m, shape.width, shape.height, x, y)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 将ShapeEx的属性映射到Matrix中
     *
     * @param matrix 需要设置属性的“矩阵”
     * @param shape  需要映射的ShapeEx
     */
    protected void applyShapeMatrix(Matrix matrix, ShapeEx shape) {
        // The child's centre, in container coordinates, is mapped to view space first; scale and
        // rotation are then applied about that view point, so the child turns in place.
        float[] viewC = {shape.x + shape.centerX, shape.y + shape.centerY};//shape的中心点对应View的坐标
        float[] mappedPoint = new float[2];//映射点
        mapPointsToView(mappedPoint, viewC);

        matrix.reset();
        //翻转
        if (shape.flip == Shape.Flip.VERTICAL) {
            matrix.setValues(new float[]{1, 0, 0, 0, -1, shape.height, 0, 0, 1});
        } else if (shape.flip == Shape.Flip.HORIZONTAL) {
            matrix.setValues(new float[]{-1, 0, shape.width, 0, 1, 0, 0, 0, 1});
        }
        //位移
        matrix.postTranslate(mappedPoint[0] - shape.centerX, mappedPoint[1] - shape.centerY);
        //缩放
        matrix.postScale(shape.scaleX * this.shape.scaleX, shape.scaleY * this.shape.scaleY, mappedPoint[0], mappedPoint[1]);
        //旋转
        matrix.postRotate(shape.degree, mappedPoint[0], mappedPoint[1]);
    }

    /**
     * 将形状的坐标点转换为View的坐标点<br/>
     * <b>src的长度必须为偶数！!</b><br/>
     * 已知一对点（形状的坐标、View的坐标），求形状其他点对应的View的坐标<br/>
     * 换言之，这时形状信息已经作用到“画板”上，画笔还在原来的位置上，即计算画笔画出来的轮廓线坐标
     *
     * @param dst 转换后的坐标值
     * @param src 形状坐标点
     */
    protected void mapPointsToView(float[] dst, float[] src) {
        // An odd length drops the last value; dst must hold at least len values. Example:
        // container x 10, centerX 50, scaleX 2 maps 60 to (60-50)*2+10+50 = 80.
        int len = src.length / 2 * 2;
        for (int i = 0; i < len; i += 2) {
            dst[i] = (src[i] - shape.centerX) * shape.scaleX + shape.x + shape.centerX;
            dst[i + 1] = (src[i + 1] - shape.centerY) * shape.scaleY + shape.y + shape.centerY;
        }
    }

    /**
     * View中的坐标点经过一系列变换，转化为形状上的坐标值<br>
     * dst、src的长度必须为2的倍数
     *
     * @param dst Shape上的坐标点
     * @param src View上的坐标点
     */
    protected void mapPointsToShape(float[] dst, float[] src) {
        // Inverse of mapPointsToView: with the same numbers, 80 maps back to (80-10-50)/2+50 = 60.
        // A zero container scale gives infinite or NaN results.
        int len = src.length / 2 * 2;
        for (int i = 0; i < len; i += 2) {
            //触控点映射到形状中心点下的偏移量
            dst[i] = (src[i] - shape.x - shape.centerX) / shape.scaleX + shape.centerX;
            dst[i + 1] = (src[i + 1] - shape.y - shape.centerY) / shape.scaleY + shape.centerY;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Dispatch goes by pointer count, then by the raw, unmasked action; three or more
        // pointers, or disabled touch, reach no callback.
        if (touchEnabled) {
            switch (event.getPointerCount()) {
                case 1:
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            touchDownX = event.getX();
                            touchDownY = event.getY();
                            onDown(event);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            onMove(event);
                            break;
                        case MotionEvent.ACTION_UP:
                            onUp(event);
                            break;
                        // Any other single-pointer action, such as ACTION_CANCEL, goes to
                        // onCancel.
                        default:
                            onCancel(event);
                            break;
                    }
                    break;
                case 2:
                    switch (event.getAction()) {
                        // Unmasked, ACTION_POINTER_DOWN matches pointer index 0 going down and
                        // ACTION_POINTER_2_DOWN index 1; both lead to onPointerDown.
                        case MotionEvent.ACTION_POINTER_2_DOWN:
                        case MotionEvent.ACTION_POINTER_DOWN:
                            pointer0X = event.getX(0);
                            pointer0Y = event.getY(0);
                            pointer1X = event.getX(1);
                            pointer1Y = event.getY(1);
                            onPointerDown(event);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            onPointerMove(event);
                            break;
                        case MotionEvent.ACTION_POINTER_UP:
                            onPointerUp(event);
                            break;
                        case MotionEvent.ACTION_POINTER_2_UP:
                            onPointerUpRaw(event);
                            break;
                    }
                    break;
            }
        }
        // Always consumes the event, even when touch is disabled, so later events of the gesture
        // keep arriving.
        return true;
    }

    protected abstract void onDown(MotionEvent event);

    protected abstract void onPointerDown(MotionEvent event);

    protected abstract void onMove(MotionEvent event);

    protected abstract void onPointerMove(MotionEvent event);

    protected abstract void onUp(MotionEvent event);

    protected abstract void onPointerUp(MotionEvent event);

    /**
     * Receives ACTION_POINTER_2_UP, the lift of pointer index 1, while onPointerUp gets the
     * unmasked ACTION_POINTER_UP of index 0.
     */
    protected abstract void onPointerUpRaw(MotionEvent event);

    protected abstract void onCancel(MotionEvent event);

    /**
     * 控制是否可以触屏
     *
     * @param touchEnabled true ：可触屏；false：不可触屏
     */
    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }
}
