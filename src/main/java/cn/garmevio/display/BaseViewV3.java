/*
 * Abstract touch View for moving, rotating and scaling ShapeEx objects. onTouchEvent decodes the
 * masked action and calls abstract callbacks. Subclasses then drive paired helpers: a begin call
 * stores the starting pointer, angle, distance, position and scale in protected fields, and the
 * matching call during moves applies the change relative to that snapshot. Because the pairs share
 * those fields, the begin call must come first in the same gesture, and a new begin overwrites the
 * earlier snapshot. applyShapeMatrix and hitTestShapes find the shape under a point.
 */
package cn.garmevio.display;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.graphics.Shape;
import cn.garmevio.graphics.ShapeEx;
import cn.garmevio.imagecore.ProcessorV2;
import cn.garmevio.tianutils.ImageUtils;

import java.util.ArrayList;

/**
 * ShapeEx的基类<br>
 * 继承方法：<br>
 * 1、继承此类<br>
 * 2、覆盖需要的方法<br>
 */
public abstract class BaseViewV3 extends View implements Cloneable {

    protected float touchDownX;
    protected float touchDownY;

    protected float pointer1X;
    protected float pointer1Y;
    protected float pointer2X;
    protected float pointer2Y;

    /**
     * Pointer position when the drag began; for beginMatrixDrag it is instead the gap from the
     * pointer to the mapped top-right corner. dragShape and scaleAndMove subtract it, and
     * dragMatrix adds it.
     */
    protected float dragOffsetX;//拉伸后X方向的偏移量
    protected float dragOffsetY;//拉伸后Y方向的偏移量

    /**
     * If both pointers start at one point this is zero, and a later distance above 10 then gives
     * an infinite ratio, which positive starting scales turn into maxScale.
     */
    protected float initialDistance;//手指初次按下时两点间的距离

    /**
     * Degrees of the line from pointer 2 to pointer 1, between -90 and 270.
     */
    protected float initialAngle;//手指初次按下时，两点见的角度

    protected float shapeStartX;//初始按下时，ShapeEx在View中的位置，用以计算移动后的差距
    protected float shapeStartY;

    protected float initialScaleX;//初始化缩放值
    protected float initialScaleY;

    protected float initialRotation;//初始化旋转值

    /**
     * Scratch buffers reused by beginMatrixDrag and dragMatrix, so their contents last only until
     * the next call that writes them.
     */
    protected float[] mappedPoint = {0, 0};//坐标点映射点

    protected float[] sourcePoint = {0, 0};//坐标点

    protected boolean touchEnabled;//是否可触摸

    /**
     * Created lazily by beginMatrixDrag and reused afterwards; dragMatrix reads it, so calling
     * dragMatrix before any beginMatrixDrag throws NullPointerException.
     */
    protected Matrix inverseMatrix;//反变换矩阵

    public BaseViewV3(Context context) {
        super(context);
        init();
    }

    public BaseViewV3(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseViewV3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 初始化
     */
    protected void init() {
        touchEnabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchEnabled) {
            // Masking drops the pointer index, so secondary pointers of any index reach the
            // POINTER cases.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    onDown(event);
                    break;
                // ACTION_OUTSIDE is handled like a lift.
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_UP:
                    onUp(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // One ACTION_MOVE carries all pointers, so the pointer count decides between a
                    // two-finger move and a one-finger move.
                    if (event.getPointerCount() > 1) {
                        onPointerMove(event);
                    } else {
                        onMove(event);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Indexes 0 and 1 are recorded even when a third finger lands, so these fields
                    // hold the two lowest-index pointers.
                    pointer1X = event.getX(0);
                    pointer1Y = event.getY(0);
                    pointer2X = event.getX(1);
                    pointer2Y = event.getY(1);
                    onPointerDown(event);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    onPointerUp(event);
                    break;
            }
        }
        // Returns true even when touch is disabled, consuming every event.
        return true;
    }

    /**
     * 控制是否可以触屏
     *
     * @param touchEnabled true ：可触屏；false：不可触屏
     */
    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    /**
     * 开始拖动
     *
     * @param shape    拖动对象
     * @param pointerX 参照物，一般是触控点
     * @param pointerY 参照物，一般是触控点
     */
    protected void beginDrag(ShapeEx shape, float pointerX, float pointerY) {
        dragOffsetX = pointerX;
        dragOffsetY = pointerY;
        shapeStartX = shape.x;
        shapeStartY = shape.y;
    }

    /**
     * 拖动{@link ShapeEx}对象，需先调用{@link #beginDrag(ShapeEx, float, float)}
     *
     * @param shape    {@link ShapeEx}
     * @param pointerX 参照物，一般是触控点
     * @param pointerY 参照物，一般是触控点
     */
    protected void dragShape(ShapeEx shape, float pointerX, float pointerY) {
        // Example: shape at x 100 and drag begun at pointer x 40; a move to 70 puts the shape at
        // 70 - 40 + 100 = 130.
        shape.x = pointerX - dragOffsetX + shapeStartX;
        shape.y = pointerY - dragOffsetY + shapeStartY;
    }

    /**
     * 开始旋转
     *
     * @param p1x 旋转参照物1，一般是第一点的触摸点
     * @param p1y 旋转参照物1，一般是第一点的触摸点
     * @param p2x 旋转参照物2，一般是第二点的触摸点
     * @param p2y 旋转参照物2，一般是第二点的触摸点
     */
    protected void beginRotate(ShapeEx shape, float p1x, float p1y, float p2x, float p2y) {
        // Angle of the line from point 2 to point 1: the atan of dy/dx, plus 180 when point 1 is
        // left of point 2. The axis cases are handled first so dx is never zero in the division.
        // Example: p1 (0,10) and p2 (10,0) give atan(-1) = -45, then 135.
        float degree;
        if (p1x - p2x == 0) {
            if (p1y >= p2y) {
                degree = 90;
            } else {
                degree = -90;
            }
        } else {
            if (p1y - p2y != 0) {
                degree = (float) Math.toDegrees(Math.atan((double) (p1y - p2y) / (p1x - p2x)));
                if (p1x < p2x) degree += 180;
            } else {
                if (p1x >= p2x) {
                    degree = 0;
                } else {
                    degree = 180;
                }
            }
        }
        initialAngle = degree;
        initialRotation = shape.degree;
    }

    /**
     * 旋转{@link ShapeEx}对象，需先调用{@link #beginRotate(ShapeEx, float, float, float, float)}
     *
     * @param shape {@link ShapeEx}
     * @param p1x   旋转参照物1，一般是第一点的触摸点
     * @param p1y   旋转参照物1，一般是第一点的触摸点
     * @param p2x   旋转参照物2，一般是第二点的触摸点
     * @param p2y   旋转参照物2，一般是第二点的触摸点
     */
    protected void rotateShape(ShapeEx shape, float p1x, float p1y, float p2x, float p2y) {
        // Same angle math as beginRotate; the new degree is the starting rotation plus how far the
        // finger line has turned. An angle near -90 can jump to one near 270, a 360 shift with the
        // same orientation.
        float degree;
        if (p1x - p2x == 0) {
            if (p1y >= p2y) {
                degree = 90;
            } else {
                degree = -90;
            }
        } else {
            if (p1y - p2y != 0) {
                degree = (float) Math.toDegrees(Math.atan((double) (p1y - p2y) / (p1x - p2x)));
                if (p1x < p2x) degree += 180;
            } else {
                if (p1x >= p2x) {
                    degree = 0;
                } else {
                    degree = 180;
                }
            }
        }
        shape.degree = degree + initialRotation - initialAngle;
    }

    /**
     * 开始缩放
     *
     * @param scalePoint1 缩放参照物1，一般是第一点的触摸点
     * @param scalePoint2 缩放参照物2，一般是第二点的触摸点
     */
    protected void beginScale(ShapeEx shape, float scalePoint1, float pointer1Y, float scalePoint2, float pointer2Y) {
        // scalePoint1 and scalePoint2 carry the x values and pointer1Y and pointer2Y the y values;
        // ImageUtils.getDistance receives their differences.
        initialDistance = ImageUtils.getDistance(scalePoint1 - scalePoint2, pointer1Y - pointer2Y);
        initialScaleX = shape.scaleX;
        initialScaleY = shape.scaleY;
    }

    /**
     * 改变形状大小，需先调用{@link #beginScale(ShapeEx, float, float, float, float)}
     *
     * @param shape       {@link ShapeEx}
     * @param scalePoint1 缩放参照物1，一般是第一点的触摸点
     * @param pointer1Y   缩放参照物1，一般是第一点的触摸点
     * @param scalePoint2 缩放参照物2，一般是第二点的触摸点
     * @param pointer2Y   缩放参照物2，一般是第二点的触摸点
     */
    protected void scaleShape(ShapeEx shape, float scalePoint1, float pointer1Y, float scalePoint2, float pointer2Y) {
        float distance = ImageUtils.getDistance(scalePoint1 - scalePoint2, pointer1Y - pointer2Y);
        // At a distance of 10 or less nothing changes, and the shape keeps its last scale.
        if (distance > 10) {
            float ratio = distance / initialDistance;
            float newScaleX = initialScaleX * ratio;
            float newScaleY = initialScaleY * ratio;
            // Clamps keep the starting ratio between the axes. Example: start 1 and 2, max 3,
            // ratio 2 gives 2 and 4; Y is over max, so Y becomes 3 and X 3 / 2 * 1 = 1.5. Checks
            // run max X, max Y, min X, min Y, so a later clamp overrides an earlier one.
            if (newScaleX > shape.maxScale) {
                newScaleX = shape.maxScale;
                newScaleY = newScaleX / initialScaleX * initialScaleY;
            }
            if (newScaleY > shape.maxScale) {
                newScaleY = shape.maxScale;
                newScaleX = newScaleY / initialScaleY * initialScaleX;
            }
            if (newScaleX < shape.minScale) {
                newScaleX = shape.minScale;
                newScaleY = newScaleX / initialScaleX * initialScaleY;
            }
            if (newScaleY < shape.minScale) {
                newScaleY = shape.minScale;
                newScaleX = newScaleY / initialScaleY * initialScaleX;
            }
            shape.setScale(newScaleX, newScaleY);
        }
    }

    /**
     * 开始旋转并缩放，组合
     *
     * @param rotatePoint1 旋转/缩放参照物1，一般是第一点的触摸点
     * @param pointer1Y    旋转/缩放参照物1，一般是第一点的触摸点
     * @param rotatePoint2 旋转/缩放参照物2，一般是第二点的触摸点
     * @param pointer2Y    旋转/缩放参照物2，一般是第二点的触摸点
     */
    protected void beginRotateScale(ShapeEx shape,
                                    float rotatePoint1,
                                    float pointer1Y,
                                    float rotatePoint2,
                                    float pointer2Y) {
        beginRotate(shape, rotatePoint1, pointer1Y, rotatePoint2, pointer2Y);
        beginScale(shape, rotatePoint1, pointer1Y, rotatePoint2, pointer2Y);
    }

    /**
     * 旋转并缩放{@link ShapeEx}对象，需先调用{@link #beginRotateScale(ShapeEx, float, float, float, float)}
     *
     * @param rotatePoint1 旋转/缩放参照物1，一般是第一点的触摸点
     * @param pointer1Y    旋转/缩放参照物1，一般是第一点的触摸点
     * @param rotatePoint2 旋转/缩放参照物2，一般是第二点的触摸点
     * @param pointer2Y    旋转/缩放参照物2，一般是第二点的触摸点
     */
    protected void rotateScaleShape(ShapeEx shape,
                                    float rotatePoint1,
                                    float pointer1Y,
                                    float rotatePoint2,
                                    float pointer2Y) {

        rotateShape(shape, rotatePoint1, pointer1Y, rotatePoint2, pointer2Y);
        scaleShape(shape, rotatePoint1, pointer1Y, rotatePoint2, pointer2Y);
    }

    /**
     * 开始移动、旋转并缩放，组合
     *
     * @param pointer1X 触控点1
     * @param pointer1Y 触控点1
     * @param pointer2X 触控点2
     * @param pointer2Y 触控点2
     */
    protected void beginDragRotateScale(ShapeEx shape,
                                        float pointer1X,
                                        float pointer1Y,
                                        float pointer2X,
                                        float pointer2Y) {

        // The drag reference is the midpoint of the two pointers, so the shape follows the pinch
        // centre while rotation and scale use the pointers themselves.
        beginDrag(shape, (pointer1X + pointer2X) / 2, (pointer1Y + pointer2Y) / 2);
        beginRotate(shape, pointer1X, pointer1Y, pointer2X, pointer2Y);
        beginScale(shape, pointer1X, pointer1Y, pointer2X, pointer2Y);
    }

    /**
     * 移动、旋转并缩放{@link ShapeEx}对象，需先调用{@link #beginDragRotateScale(ShapeEx, float, float, float, float)}
     *
     * @param pointer1X 触控点1
     * @param pointer1Y 触控点1
     * @param pointer2X 触控点2
     * @param pointer2Y 触控点2
     */
    protected void dragRotateScale(ShapeEx shape,
                                   float pointer1X,
                                   float pointer1Y,
                                   float pointer2X,
                                   float pointer2Y) {

        // Uses the same midpoint rule as beginDragRotateScale; a different reference point would
        // make the shape jump by the gap between them.
        dragShape(shape, (pointer1X + pointer2X) / 2, (pointer1Y + pointer2Y) / 2);
        rotateShape(shape, pointer1X, pointer1Y, pointer2X, pointer2Y);
        scaleShape(shape, pointer1X, pointer1Y, pointer2X, pointer2Y);
    }

    /**
     * 开始移动、缩放
     *
     * @param pointer1X 触控点1
     * @param pointer1Y 触控点1
     * @param pointer2X 触控点2
     * @param pointer2Y 触控点2
     */
    protected void dragScale(ShapeEx shape,
                             float pointer1X,
                             float pointer1Y,
                             float pointer2X,
                             float pointer2Y) {

        // Only begins: it stores the midpoint, position, distance and scales that scaleAndMove
        // needs, and changes nothing on the shape.
        beginDrag(shape, (pointer1X + pointer2X) / 2, (pointer1Y + pointer2Y) / 2);
        beginScale(shape, pointer1X, pointer1Y, pointer2X, pointer2Y);
    }

    /**
     * 开始拖动<br/>
     * 通过矩阵变换来拖动，以形状右上角为参照点<br/>
     * 调用后调用{@link #dragMatrix(ShapeEx, float, float)}
     *
     * @param shape    {@link ShapeEx}
     * @param pointerX 触控点
     * @param pointerY 触控点
     */
    protected void beginMatrixDrag(ShapeEx shape, float pointerX, float pointerY) {
        // Same order as applyShapeMatrix without the flip: translate, then scale and rotate about
        // the view-space centre.
        Matrix matrix = new Matrix();

        matrix.postTranslate(shape.x, shape.y);
        matrix.postScale(shape.scaleX, shape.scaleY, shape.x + shape.centerX, shape.y + shape.centerY);
        matrix.postRotate(shape.degree, shape.x + shape.centerX, shape.y + shape.centerY);

        // (width, 0) is the shape's top-right corner in its own coordinates; dragOffset becomes
        // the gap from the pointer to where that corner is drawn, so the corner is tracked rather
        // than the finger.
        sourcePoint[0] = shape.width;
        sourcePoint[1] = 0;
        matrix.mapPoints(mappedPoint, sourcePoint);

        dragOffsetX = mappedPoint[0] - pointerX;
        dragOffsetY = mappedPoint[1] - pointerY;

        if (inverseMatrix == null) inverseMatrix = new Matrix();
        inverseMatrix.reset();
        // The inverse maps view points back to unscaled shape coordinates. Re-applying the current
        // scale about the local centre undoes rotation and translation but keeps scale, so
        // dragMatrix can read the scale off the corner's distance from the centre. If the matrix
        // has no inverse, invert leaves the reset identity.
        matrix.invert(inverseMatrix);
        inverseMatrix.postScale(shape.scaleX, shape.scaleY, shape.centerX, shape.centerY);

        initialScaleX = shape.scaleX;
        initialScaleY = shape.scaleY;
    }

    /**
     * 拖动{@link ShapeEx}对象，需先调用{@link #beginMatrixDrag(ShapeEx, float, float)}
     * 使用矩阵变换，计算的是真实画笔（画笔持续画）的坐标位置<br/>
     *
     * @param shape    {@link ShapeEx}
     * @param pointerX 触控点
     * @param pointerY 触控点
     */
    protected void dragMatrix(ShapeEx shape, float pointerX, float pointerY) {
        // Adding the offset turns the pointer into the target corner position, which the inverse
        // then brings into the scaled local frame.
        sourcePoint[0] = pointerX + dragOffsetX;
        sourcePoint[1] = pointerY + dragOffsetY;
        inverseMatrix.mapPoints(mappedPoint, sourcePoint);
        //限制映射点的范围
        if (mappedPoint[0] < shape.centerX) mappedPoint[0] = shape.centerX;//shape.centerX是shape宽度的一半
        if (mappedPoint[1] > shape.centerY) mappedPoint[1] = shape.centerY;//shape.centerY是shape高度的一半
        //shape.centerX,shape.centerY同时作为偏移量
        shape.setScale((mappedPoint[0] - shape.centerX) * 2 / shape.width, (shape.centerY - mappedPoint[1]) * 2 / shape.height);
    }


    /**
     * 移动并缩放<br>
     * 效果：<br>
     * 1、缩放<br/>
     * 2、移动<br/>
     * 3、缩放中心变更还原<br/>
     *
     * @param shape     移动对象
     * @param pointer1X 触控点1
     * @param pointer1Y 触控点1
     * @param pointer2X 触控点2
     * @param pointer2Y 触控点2
     */
    protected void scaleAndMove(ShapeEx shape,
                                float pointer1X,
                                float pointer1Y,
                                float pointer2X,
                                float pointer2Y) {
        // Needs dragScale earlier in the same gesture, which supplies the midpoint, start
        // position, distance and scales used here.
        float offsetX = 0;
        float offsetY = 0;

        float distance = ImageUtils.getDistance(pointer1X - pointer2X, pointer1Y - pointer2Y);
        if (distance > 10) {
            float ratio = distance / initialDistance;
            float newScaleX = initialScaleX * ratio;
            float newScaleY = initialScaleY * ratio;
            if (newScaleX > shape.maxScale) {
                newScaleX = shape.maxScale;
                newScaleY = newScaleX / initialScaleX * initialScaleY;
            }
            if (newScaleY > shape.maxScale) {
                newScaleY = shape.maxScale;
                newScaleX = newScaleY / initialScaleY * initialScaleX;
            }
            if (newScaleX < shape.minScale) {
                newScaleX = shape.minScale;
                newScaleY = newScaleX / initialScaleX * initialScaleY;
            }
            if (newScaleY < shape.minScale) {
                newScaleY = shape.minScale;
                newScaleX = newScaleY / initialScaleY * initialScaleX;
            }
            shape.setScale(newScaleX, newScaleY);
            //按限制后的缩放值重新计算实际比例
            if (initialScaleX != 0) {
                ratio = newScaleX / initialScaleX;
            } else if (initialScaleY != 0) {
                ratio = newScaleY / initialScaleY;
            }
            //计算中心点变更引起的偏移量
            offsetX = (shapeStartX + shape.centerX - dragOffsetX) * (ratio - 1);
            offsetY = (shapeStartY + shape.centerY - dragOffsetY) * (ratio - 1);
        }
        // At a distance of 10 or less the offsets stay zero, and the shape only follows the
        // midpoint.
        shape.x = (pointer1X + pointer2X) / 2 - dragOffsetX + shapeStartX + offsetX;
        shape.y = (pointer1Y + pointer2Y) / 2 - dragOffsetY + shapeStartY + offsetY;
    }


    /**
     * 将ShapeEx的属性映射到Matrix中
     *
     * @param matrix 需要设置属性的“矩阵”
     * @param shape  需要映射的ShapeEx
     */
    protected void applyShapeMatrix(Matrix matrix, ShapeEx shape) {
        // The flip is set first and mirrors within the shape's box. Translation, then scale and
        // rotation about the centre in view coordinates (x + centerX, y + centerY), are
        // post-concatenated.
        matrix.reset();
        //翻转
        if (shape.flip == Shape.Flip.VERTICAL) {
            matrix.setValues(new float[]{1, 0, 0, 0, -1, shape.height, 0, 0, 1});
        } else if (shape.flip == Shape.Flip.HORIZONTAL) {
            matrix.setValues(new float[]{-1, 0, shape.width, 0, 1, 0, 0, 0, 1});
        }
        //位移
        matrix.postTranslate(shape.x, shape.y);
        //缩放
        matrix.postScale(shape.scaleX, shape.scaleY, shape.x + shape.centerX, shape.y + shape.centerY);
        //旋转
        matrix.postRotate(shape.degree, shape.x + shape.centerX, shape.y + shape.centerY);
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
    protected int hitTestShapes(ArrayList<? extends ShapeEx> shapes, float x, float y) {
        // Scanning from the end means the highest index wins where shapes overlap; any list of
        // ShapeEx subclasses is accepted, and an empty list returns -1.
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
     * Runs for ACTION_DOWN after touchDownX and touchDownY are set.
     */
    protected abstract void onDown(MotionEvent event);

    protected abstract void onMove(MotionEvent event);

    /**
     * Receives both ACTION_UP and ACTION_OUTSIDE.
     */
    protected abstract void onUp(MotionEvent event);

    /**
     * pointer1X through pointer2Y are already set when this runs.
     */
    protected abstract void onPointerDown(MotionEvent event);

    protected abstract void onPointerMove(MotionEvent event);

    protected abstract void onPointerUp(MotionEvent event);
}
