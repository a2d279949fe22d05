/*
 * Freeform collage canvas built on CoreViewV3: it sizes a frame of fixed aspect ratio inside the
 * viewport, draws a base shape plus free-floating shapes, each over a blurred shadow and a solid
 * border, and places a rotation handle for the selected shape. addShape centres new shapes and
 * gives them scale limits, arrangeShapes passes the displayed frame rectangle to ImagesLayout, and
 * renderBitmap redraws everything into a new bitmap. The methods reuse the inherited scratch
 * fields (tempMatrix, tempSrc, tempDst, tempPointSrc, tempPointDst, tempPaint, tempPath), so each
 * method rewrites them step by step and its order of steps matters. renderBitmap rescales the
 * shared viewport while it draws and puts it back afterwards.
 */
package cn.garmevio.puzzles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import cn.garmevio.display.CoreViewV3;
import cn.garmevio.graphics.ShapeEx;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.ImageUtils;

/**
 * 自由拼接画布核心类
 */
public class FreedomCore extends CoreViewV3
{
    /**
     * Width divided by height: at 0.75 a frame 900 wide is 1200 tall.
     */
    public float aspectRatio = 0.75f; //画布的原始宽高比
    /**
     * Multiplied by the longer displayed side of a shape: a 300-pixel side gets a 5-pixel border.
     */
    public float borderWidthRatio = 5 / 300f; //边框宽度比例
    /**
     * Multiplied by the same side to give the blur radius: 2400 pixels give 35.
     */
    public float shadowBlurRatio = 35 / 2400f; //阴影模糊宽度比例
    public int borderColor = Color.WHITE; //边框颜色
    /**
     * addShape turns this into minScale so the longer side shrinks to no less than this: a 200x100
     * bitmap gets min(0.25, 0.5) = 0.25, i.e. 50x25.
     */
    public float thumbSize = 50; //图片缩小时长边的最小尺寸
    public int shadowColor = 0x70000000; //阴影颜色

    public FreedomCore(Context context, int canvasMaxWidth, int canvasMaxHeight) {
        super(context, canvasMaxWidth, canvasMaxHeight);

        // Shadows use BlurMaskFilter, which Android's hardware-accelerated rendering does not
        // support on many versions.
        CommonUtils.disableHardwareAcceleration(this);
    }

    @Override
    public void fitLayout(ControlCallback cb) {
        expandMode = 8;

        // Tries the full viewport width first and falls back to the full height: in a 900x1000
        // viewport, 900/0.75 = 1200 is too tall, so height becomes 1000 and width 750.
        float realW = viewport.width;
        float realH = realW / aspectRatio;
        if(realH > viewport.height) {
            realH = viewport.height;
            realW = realH * aspectRatio;
        }
        frame.width = (int)realW;
        frame.height = (int)realH;
        frame.centerX = realW / 2;
        frame.centerY = realH / 2;
        // Places the frame centred in the viewport.
        frame.x = viewport.centerX - frame.centerX;
        frame.y = viewport.centerY - frame.centerY;
        // Makes up for the int truncation above: realW 750.6 with width 750 gives scaleX 1.0008,
        // so the displayed size stays exact.
        frame.scaleX = realW / frame.width;
        frame.scaleY = realH / frame.height;

        super.fitLayout(cb);
    }

    @Override
    protected void drawContent(Canvas canvas, int model) {
        canvas.save();
        canvas.setDrawFilter(drawFilter);
        // Shapes are drawn in list order, each right after its own shadow, so a later shape and
        // its shadow cover earlier ones.
        drawBackground(canvas);
        drawBgColor(canvas, null, bgColor);
        drawShape(canvas, baseShape);

        //画前景层
        int count = shapes.size();
        for(int i = 0; i < count; ++i) {
            ShapeEx shape = shapes.get(i);
            drawShapeShadow(canvas, shape);
            drawShape(canvas, shape);
        }

        //画选中图片的控制手柄
        if(selectedIndex >= 0 && selectedIndex < shapes.size() && !controlHidden) {
            drawShapeImage(canvas, shapes.get(selectedIndex));
        }

        canvas.restore();
    }

    @Override
    protected void drawShapeImage(Canvas canvas, ShapeEx MainShape) {
        if(MainShape != null) {
            tempMatrix.reset();
            tempPointSrc[0] = MainShape.x + MainShape.centerX;
            tempPointSrc[1] = MainShape.y + MainShape.centerY;
            float[] center = new float[2];
            getShowPos(center, tempPointSrc);
            // Moves the shape's local centre onto its screen position and then scales about that
            // point; rotation is left out and applied to the offset corners below.
            tempMatrix.postTranslate(center[0] - MainShape.centerX, center[1] - MainShape.centerY);
            tempMatrix.postScale(MainShape.scaleX * viewport.scaleX, MainShape.scaleY * viewport.scaleY, center[0], center[1]);

            tempSrc[0] = 0;
            tempSrc[1] = 0;
            tempSrc[2] = MainShape.width;
            tempSrc[3] = 0;
            tempSrc[4] = MainShape.width;
            tempSrc[5] = MainShape.height;
            tempSrc[6] = 0;
            tempSrc[7] = MainShape.height;

            // tempDst now holds the unrotated screen corners in the order top-left, top-right,
            // bottom-right, bottom-left.
            tempMatrix.mapPoints(tempDst, tempSrc);

            if(rotationHandle != null && rotationHandleVisible) {
                float[] sides = new float[8];
                // Each corner is pushed outward by half the handle size, then rotated with the
                // shape about its centre, so each candidate sits just off a corner of the rotated
                // shape.
                tempSrc[0] = tempDst[0] - rotationHandle.centerX;
                tempSrc[1] = tempDst[1] - rotationHandle.centerY;
                tempSrc[2] = tempDst[2] + rotationHandle.centerX;
                tempSrc[3] = tempDst[3] - rotationHandle.centerY;
                tempSrc[4] = tempDst[4] + rotationHandle.centerX;
                tempSrc[5] = tempDst[5] + rotationHandle.centerY;
                tempSrc[6] = tempDst[6] - rotationHandle.centerX;
                tempSrc[7] = tempDst[7] + rotationHandle.centerY;
                Matrix matrix = new Matrix();
                matrix.postRotate(MainShape.degree, center[0], center[1]);
                matrix.mapPoints(sides, tempSrc);

                float[] sides2 = new float[8];
                tempSrc[0] = 0;
                tempSrc[1] = 0;
                tempSrc[2] = frame.width;
                tempSrc[3] = 0;
                tempSrc[4] = frame.width;
                tempSrc[5] = frame.height;
                tempSrc[6] = 0;
                tempSrc[7] = frame.height;
                // The same Matrix object is reused, now holding the frame's screen transform.
                getShowMatrix(matrix, frame);
                matrix.mapPoints(sides2, tempSrc);

                // Nothing is drawn when the frame lies wholly off-screen: its left edge past the
                // right of the viewport, its top past the bottom, or its right or bottom edge at
                // or before 0.
                if(
                        sides2[0] >= viewport.width
                                || sides2[1] >= viewport.height
                                ||  sides2[4] <= 0
                                ||  sides2[5] <= 0
                )
                {
                    return;
                }
                // Clips the frame to the viewport.
                float left = sides2[0] < 0 ? 0 : sides2[0];
                float top = sides2[1] < 0 ? 0 : sides2[1];
                float right = sides2[4] > viewport.width ? viewport.width : sides2[4];
                float bottom = sides2[5] > viewport.height ? viewport.height : sides2[5];

                // When there is room, each side is pulled in by half the handle, so a handle
                // centred inside the box stays fully within it.
                if(right - left > rotationHandle.width) {
                    left += rotationHandle.centerX;
                    right -= rotationHandle.centerX;
                }
                if(bottom - top > rotationHandle.height) {
                    top += rotationHandle.centerY;
                    bottom -= rotationHandle.centerY;
                }
                float centerX = (left + right) / 2;
                float centerY = (top + bottom) / 2;

                // Tries the shape's own bottom-right, bottom-left and top-left candidates in that
                // order, taking the first strictly inside the box.
                if(sides[4] > left && sides[4] < right && sides[5] > top && sides[5] < bottom)
                {
                    tempPointSrc[0] = sides[4];
                    tempPointSrc[1] = sides[5];
                }
                else if(sides[6] > left && sides[6] < right && sides[7] > top && sides[7] < bottom)
                {
                    tempPointSrc[0] = sides[6];
                    tempPointSrc[1] = sides[7];
                }
                else if(sides[0] > left && sides[0] < right && sides[1] > top && sides[1] < bottom)
                {
                    tempPointSrc[0] = sides[0];
                    tempPointSrc[1] = sides[1];
                }
                else if(zoomHandle != null && zoomHandleVisible || !(sides[2] > left) || !(sides[2] < right) || !(sides[3] > top) || !(sides[3] < bottom))
                {
                    float dis_4 = ImageUtils.getDistance(centerX - sides[0], centerY - sides[1]);
                    float dis_6;
                    if(zoomHandle != null && zoomHandleVisible) {
                        dis_6 = 999999;
                    } else {
                        dis_6 = ImageUtils.getDistance(centerX - sides[2], centerY - sides[3]);
                    }
                    float dis_8 = ImageUtils.getDistance(centerX - sides[4], centerY - sides[5]);
                    float dis_10 = ImageUtils.getDistance(centerX - sides[6], centerY - sides[7]);
                    float dis_min = Math.min(Math.min(Math.min(dis_4, dis_6), dis_8), dis_10);
                    // Ties go to bottom-right, then top-right, then bottom-left, then top-left.
                    if(dis_min == dis_8) {
                        tempPointSrc[0] = sides[4];
                        tempPointSrc[1] = sides[5];
                    } else if(dis_min == dis_6) {
                        tempPointSrc[0] = sides[2];
                        tempPointSrc[1] = sides[3];
                    } else if(dis_min == dis_10) {
                        tempPointSrc[0] = sides[6];
                        tempPointSrc[1] = sides[7];
                    } else {
                        tempPointSrc[0] = sides[0];
                        tempPointSrc[1] = sides[1];
                    }
                }
                else
                {
                    tempPointSrc[0] = sides[2];
                    tempPointSrc[1] = sides[3];
                }

                // Converts the chosen screen point back to logical coordinates and places the
                // handle so its centre lands there.
                getLogicPos(tempPointDst, tempPointSrc);
                rotationHandle.x = tempPointDst[0] - rotationHandle.centerX;
                rotationHandle.y = tempPointDst[1] - rotationHandle.centerY;

                tempPaint.reset();
                tempPaint.setAntiAlias(true);
                tempPaint.setFilterBitmap(true);
                getShowMatrixNoScale(tempMatrix, rotationHandle);
                canvas.drawBitmap(rotationHandle.bitmap, tempMatrix, tempPaint);
            }
        }
    }

    protected void drawShapeShadow(Canvas canvas, ShapeEx shape) {
        // The draw filter is left off while the shadow and border are drawn and restored at the
        // end for the draws that follow.
        canvas.setDrawFilter(null);

        tempMatrix.reset();
        tempPointSrc[0] = shape.x + shape.centerX;
        tempPointSrc[1] = shape.y + shape.centerY;
        getShowPos(tempPointDst, tempPointSrc);
        tempMatrix.postTranslate(tempPointDst[0] - shape.centerX, tempPointDst[1] - shape.centerY);
        tempMatrix.postScale(shape.scaleX * viewport.scaleX, shape.scaleY * viewport.scaleY, tempPointDst[0], tempPointDst[1]);

        tempSrc[0] = 0;
        tempSrc[1] = 0;
        tempSrc[2] = shape.width;
        tempSrc[3] = 0;
        tempSrc[4] = shape.width;
        tempSrc[5] = shape.height;
        tempSrc[6] = 0;
        tempSrc[7] = shape.height;

        tempMatrix.mapPoints(tempDst, tempSrc);

        // Compares the raw sides but uses the displayed length of the longer one: a 600x400 bitmap
        // at scale 0.5 with viewport scale 1 gives 300, a 5-pixel border and a blur of 4.375.
        float biggerSide = shape.width > shape.height ? (shape.width * shape.scaleX * viewport.scaleX) : (shape.height * shape.scaleY * viewport.scaleY);
        float borderWidth = biggerSide * borderWidthRatio;
        float shadowBlur = biggerSide * shadowBlurRatio;

        //矩形宽高扩大，变成像素级的边框宽度
        tempSrc[0] = tempDst[0] - borderWidth;
        // Widens the unrotated corners by the border, then rotates them about the shape's screen
        // centre, matching the rotation the shape is drawn with.
        tempSrc[1] = tempDst[1] - borderWidth;
        tempSrc[2] = tempDst[2] + borderWidth;
        tempSrc[3] = tempDst[3] - borderWidth;
        tempSrc[4] = tempDst[4] + borderWidth;
        tempSrc[5] = tempDst[5] + borderWidth;
        tempSrc[6] = tempDst[6] - borderWidth;
        tempSrc[7] = tempDst[7] + borderWidth;

        tempMatrix.reset();
        tempMatrix.postRotate(shape.degree, tempPointDst[0], tempPointDst[1]);
        tempMatrix.mapPoints(tempDst, tempSrc);

        //画大矩形的边
        tempPath.reset();     //清除矩形边
        tempPath.moveTo(tempDst[0], tempDst[1]);    //把关键点放入矩形
        tempPath.lineTo(tempDst[2], tempDst[3]);
        tempPath.lineTo(tempDst[4], tempDst[5]);
        tempPath.lineTo(tempDst[6], tempDst[7]);

        tempPath.close();

        //画阴影
        tempPaint.reset();
        tempPaint.setStyle(Paint.Style.FILL);
        tempPaint.setColor(shadowColor);
        tempPaint.setStrokeCap(Paint.Cap.SQUARE);
        tempPaint.setStrokeJoin(Paint.Join.MITER);
        // OUTER blurs only outside the path, so the shadow spreads beyond the border without
        // darkening the area under it.
        tempPaint.setMaskFilter(new BlurMaskFilter(shadowBlur, BlurMaskFilter.Blur.OUTER));
        canvas.drawPath(tempPath, tempPaint);

        //把大矩形画出，作为边框
        tempPaint.reset();
        tempPaint.setAntiAlias(true);

        tempPaint.setStyle(Paint.Style.FILL);
        tempPaint.setColor(borderColor);
        tempPaint.setStrokeCap(Paint.Cap.SQUARE);
        tempPaint.setStrokeJoin(Paint.Join.MITER);

        // The same widened path filled in borderColor; the shape drawn after it covers the middle
        // and leaves a border borderWidth wide.
        canvas.drawPath(tempPath, tempPaint);

        canvas.setDrawFilter(drawFilter);
    }

    @Override
    public void setBaseImage(Object editor, Bitmap bitmap) {
        baseShape = new ShapeEx();
        if(bitmap != null) {
            baseShape.bitmap = bitmap;
        } else {
            // With no bitmap given, the callback makes one at viewport size.
            baseShape.bitmap = callback.makeBaseShowBitmap(editor, viewport.width, viewport.height);
        }

        baseShape.width = baseShape.bitmap.getWidth();
        baseShape.height = baseShape.bitmap.getHeight();
        baseShape.centerX = baseShape.width / 2.0f;
        baseShape.centerY = baseShape.height / 2.0f;
        baseShape.x = frame.x + frame.centerX - baseShape.centerX;
        baseShape.y = frame.y + frame.centerY - baseShape.centerY;
        // frame.width * frame.scaleX is the frame's displayed width, so these scales would stretch
        // the bitmap exactly onto the frame.
        baseShape.scaleX = frame.width * frame.scaleX / baseShape.width;
        baseShape.scaleY = frame.height * frame.scaleY / baseShape.height;

        //改缩放为等比
        if(baseShape.scaleX > baseShape.scaleY) {
            baseShape.scaleY = baseShape.scaleX;
        } else {
            baseShape.scaleX = baseShape.scaleY;
        }

        baseShape.extra = editor;
    }

    @Override
    public void setBaseShape(ShapeEx shape) {
        baseShape = shape;
    }

    @Override
    public int addShape(Object editor, Bitmap bitmap){
        int index = -1;
        // Returns -1 without adding anything when getRemainingCapacity() gives 0 or less;
        // otherwise the new shape's index.
        int count = getRemainingCapacity();
        if (count > 0){
            ShapeEx shape = new ShapeEx();
            if (bitmap != null){
                shape.bitmap = bitmap;
            } else {
                shape.bitmap = callback.makeShapeShowBitmap(editor, viewport.width, viewport.height);
            }
            shape.width = shape.bitmap.getWidth();
            shape.height = shape.bitmap.getHeight();
            shape.centerX = shape.width / 2.0f;
            shape.centerY = shape.height / 2.0f;

            //中心在视图中心
            shape.x = viewport.width/2f - shape.centerX;
            shape.y = viewport.height/2f - shape.centerY;

            shape.extra = editor;
            // Takes the scaleX the new ShapeEx already has, since this method never changes it.
            shape.defScale = shape.scaleX;
            // maxScale lets the shape grow until one side reaches twice the viewport's: a 500x250
            // bitmap in a 1000x1000 viewport gets min(4, 8) = 4.
            float scaleW = viewport.width*2f / shape.width;
            float scaleH = viewport.height*2f / shape.height;
            shape.maxScale = scaleW > scaleH ? scaleH : scaleW;
            float minScaleW = thumbSize / shape.width;
            float minScaleH = thumbSize / shape.height;
            shape.minScale = minScaleW > minScaleH ? minScaleH : minScaleW;
            shapes.add(shape);
            index = shapes.size() - 1;
        } else {
            index = -1;
        }
        return index;
    }

    public void arrangeShapes(boolean transition) {
        if(shapes != null){
            // The displayed frame size; the next two values are the frame's left and top edges
            // (its centre minus half that size), passed with it to ImagesLayout.
            float shapeW = frame.width * frame.scaleX;
            float shapeH = frame.height * frame.scaleY;
            float shapeCenterX = frame.x + frame.centerX - shapeW / 2;
            float shapeCenterY = frame.y + frame.centerY - shapeH / 2;
            ImagesLayout.layout(shapeW, shapeH, shapeCenterX, shapeCenterY, shapes, transition);
        }
    }

    @Override
    public Bitmap renderBitmap(int maxWidth) {
        // Output fits within maxWidth in both directions: a 750x1000 frame with maxWidth 1080
        // first gives a height of 1440, so height becomes 1080 and width 810.
        float viewToCanvasRatio = (float)frame.width / (float)frame.height;

        float canvasRenderW = maxWidth;
        float canvasRenderH = canvasRenderW / viewToCanvasRatio;
        if(canvasRenderH > maxWidth) {
            canvasRenderH = maxWidth;
            canvasRenderW = canvasRenderH * viewToCanvasRatio;
        }

        // The viewport is saved here and restored before returning, so the on-screen view is
        // unchanged after rendering.
        ShapeEx wvRect = (ShapeEx)viewport.copy();

        // Rescales the viewport so the frame's displayed width fills the output width; the shared
        // drawing helpers read these values.
        viewport.scaleX = canvasRenderW / frame.width / frame.scaleX;
        viewport.scaleY = viewport.scaleX;
        // Shifts the viewport so the frame's centre lands on the bitmap's centre.
        viewport.x = (int)canvasRenderW / 2.0f - (frame.x + frame.centerX - viewport.centerX) * viewport.scaleX - viewport.centerX;
        viewport.y = (int)canvasRenderH / 2.0f - (frame.y + frame.centerY - viewport.centerY) * viewport.scaleY - viewport.centerY;

        Bitmap rst = Bitmap.createBitmap((int)canvasRenderW, (int)canvasRenderH, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(rst);
        cv.setDrawFilter(drawFilter);
        cv.drawColor(bgColor); //画底色

        //画背景
        if(baseShape != null) {
            float shapeRenderW = viewport.scaleX * baseShape.scaleX * baseShape.width;
            float shapeRenderH = viewport.scaleY * baseShape.scaleY * baseShape.height;
            // The callback makes a bitmap at the rendered pixel size, rounded by adding 0.5; it is
            // recycled right after drawing.
            Bitmap back = callback.makeBaseOutputBitmap(baseShape.extra, (int)(shapeRenderW + 0.5), (int)(shapeRenderH + 0.5));
            getOutputMatrix(tempMatrix, baseShape, back);
            tempPaint.reset();
            tempPaint.setAntiAlias(true);
            tempPaint.setFilterBitmap(true);
            cv.drawBitmap(back, tempMatrix, tempPaint);
            back.recycle();
        }

        int count = shapes.size();

        //画前景
        for(int i = 0; i < count; ++i) {
            ShapeEx shape = shapes.get(i);
            // Each shape gets its shadow and border first, then its output bitmap on top, in the
            // same order as on screen.
            drawShapeShadow(cv, shape);
            float shapeRenderW = viewport.scaleX * shape.scaleX * shape.width;
            float shapeRenderH = viewport.scaleY * shape.scaleY * shape.height;
            Bitmap shapeBitmap = callback.makeShapeOutputBitmap(shape.extra, (int)(shapeRenderW + 0.5), (int)(shapeRenderH + 0.5));
            getOutputMatrix(tempMatrix, shape, shapeBitmap);
            tempPaint.reset();
            tempPaint.setAntiAlias(true);
            tempPaint.setFilterBitmap(true);
            cv.drawBitmap(shapeBitmap, tempMatrix, tempPaint);

            shapeBitmap.recycle();

        }

        viewport.set(wvRect);
        return rst;
    }
}
