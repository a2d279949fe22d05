/*
 * Renders a puzzle-style canvas: a base rectangle of fixed aspect ratio inside the view, an
 * optional frame stretched over it, and image shapes, each drawn over a blurred shadow and a solid
 * border. initialize fits the base before calling the parent's initialize. addShape and setFrame
 * build ShapeEx entries from bitmaps or from the loader. drawToBitmap renders the screen view
 * clipped to the base and places the crop box against the selected shape. getOutputBitmap repoints
 * viewShape at an output size and re-renders the frame and shapes from their sources.
 * drawShapeBorder and the draw methods share the inherited temp arrays, matrix and paint, so each
 * rebuilds them after a border is drawn.
 */
package cn.garmevio.puzzles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import cn.garmevio.display.CoreView2;
import cn.garmevio.graphics.ShapeEx;
import cn.garmevio.tianutils.ImageUtils;

@Deprecated
public class PFCore extends CoreView2{

    /**
     * Base width divided by height; 3/4 gives a portrait base.
     */
    public float aspectRatio = 3f / 4f;

    /**
     * Both are fractions of a shape's longer displayed side: the border extends outward by 1/60 of
     * it, and the shadow blur radius is 7/480 of it.
     */
    public float borderRatio = 1f/60f;
    public float shadowBlurRatio = 7f/480f;

    public int borderColor = Color.WHITE;
    /**
     * Pixel size that a shape's longer side may be scaled down to, enforced through minScale in
     * addShape.
     */
    public float defaultShapeSize = 50f;

    /**
     * Semi-transparent black (alpha 0x70) used for the shadow fill.
     */
    public int shadowColor = 0x70000000;
    public PFCore(Context context, int ctl_w, int ctl_h)
    {
        super(context, ctl_w, ctl_h);
    }

    @Override
    public void initialize(ControlCallback callback)
    {
        zoomMode = 8;
        float w = viewShape.width;
        float h = w / aspectRatio;
        // The base is fitted inside the view, width first, falling back to height when it would be
        // too tall. Example: a 900x800 view gives h = 1200 > 800, so h = 800 and w = 600.
        if(h > viewShape.height)
        {
            h = viewShape.height;
            w = h * aspectRatio;
        }
        baseShape.width = (int)w;
        baseShape.height = (int)h;

        baseShape.centerX = w / 2f;
        baseShape.centerY = h / 2f;
        
        baseShape.x = viewShape.centerX - baseShape.centerX;
        baseShape.y = viewShape.centerY - baseShape.centerY;
        
        // width and height were truncated to int, so these scales restore the lost fraction; w =
        // 600.5 stores width 600 and scaleX of about 1.0008, which keeps the displayed size exact.
        baseShape.scaleX = w / baseShape.width;
        baseShape.scaleY = h / baseShape.height;
        
        super.initialize(callback);
    }

    @Override
    protected void drawToBitmap(Bitmap canvasBmp, int orientation)
    {
        Canvas canvas = new Canvas(canvasBmp);
        canvas.setDrawFilter(drawFilter);
        canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);

        //1.绘制底图
        getShowMatrix(tempMatrix, baseShape);

        // Base corners in its own coordinates, as x,y pairs clockwise from the top-left; after
        // mapping, indices 0-1 and 4-5 are the screen top-left and bottom-right used for the clip.
        tempSrc[0] = 0;
        tempSrc[1] = 0;
        tempSrc[2] = baseShape.width;
        tempSrc[3] = 0;
        tempSrc[4] = baseShape.width;
        tempSrc[5] = baseShape.height;
        tempSrc[6] = 0;
        tempSrc[7] = baseShape.height;
        tempMatrix.mapPoints(tempDst, tempSrc);

        paint.reset();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColor(0xffffffff);
        paint.setXfermode(xfermode);

        // The clip's top-left is clamped to the view and pushed half a pixel inward when
        // fractional; the bottom-right is only clamped to the view size.
        if(tempDst[0] < 0)
        {
            tempDst[0] = 0;
        }
        else if(tempDst[0] != (int)tempDst[0])
        {
            tempDst[0] = tempDst[0] + 0.5f;
        }

        if(tempDst[1] < 0)
        {
            tempDst[1] = 0;
        }
        else if(tempDst[1] != (int)tempDst[1])
        {
            tempDst[1] = tempDst[1] + 0.5f;
        }

        if(tempDst[4] > viewShape.width)
        {
            tempDst[4] = viewShape.width;
        }
        if(tempDst[5] > viewShape.height)
        {
            tempDst[5] = viewShape.height;
        }

        // The background colour, the frame, the shapes and the crop box are all confined to the
        // visible base rectangle.
        canvas.clipRect(tempDst[0], tempDst[1], tempDst[4], tempDst[5]);

        canvas.drawColor(bgColor);

        if(frameShape != null)
        {
            paint.reset();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            getShowMatrix(tempMatrix, frameShape);
            canvas.drawBitmap(frameShape.bmp, tempMatrix, paint);
        }

        //形状层
        int count = shapeList.size();
        //绘制层
        for(int i = 0; i < count; i++)
        {
            // Shapes are drawn in list order, so later entries cover earlier ones; the border goes
            // first so the bitmap sits on it and only the outer ring shows.
            ShapeEx bi = shapeList.get(i);

            //画描边
            drawShapeBorder(canvas, bi);

            // drawShapeBorder has overwritten tempMatrix and paint, so both are rebuilt before the
            // bitmap is drawn.
            paint.reset();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);

            getShowMatrix(tempMatrix, bi);
            canvas.drawBitmap(bi.bmp, tempMatrix, paint);
        }

        // The crop box is drawn only for a valid selection while it is neither hidden nor
        // disabled.
        if(selectedIndex >= 0 && selectedIndex < shapeList.size() && !cropBoxHidden)
        {
            //裁切框层
            if(cropBox != null && cropBoxEnabled)
            {
                ShapeEx s = shapeList.get(selectedIndex);

                getShowMatrix(tempMatrix, s);

                tempSrc[0] = 0;
                tempSrc[1] = 0;
                tempSrc[2] = s.width;
                tempSrc[3] = 0;
                tempSrc[4] = s.width;
                tempSrc[5] = s.height;
                tempSrc[6] = 0;
                tempSrc[7] = s.height;

                tempMatrix.mapPoints(tempDst, tempSrc);

                // tmp is the same array as tempDst, not a copy: it holds the selected shape's
                // screen corners, while backup receives the base's corners.
                float[] tmp = tempDst;
                float[] backup = new float[8];

                //底图四角转换到显示坐标
                tempSrc[0] = 0;
                tempSrc[1] = 0;
                tempSrc[2] = baseShape.width;
                tempSrc[3] = 0;
                tempSrc[4] = baseShape.width;
                tempSrc[5] = baseShape.height;
                tempSrc[6] = 0;
                tempSrc[7] = baseShape.height;
                Matrix mian2dy = new Matrix();
                getShowMatrix(mian2dy, baseShape);
                mian2dy.mapPoints(backup, tempSrc);

                // This is skipped when the base lies wholly outside the view; otherwise left, top,
                // right and bottom become the base's visible screen rectangle.
                if(backup[0] < viewShape.width && backup[1] < viewShape.height && backup[4] > 0 && backup[5] > 0)
                {
                    float left;
                    float top;
                    float right;
                    float bottom;
                    if(backup[0] < 0)
                    {
                        left = 0;
                    }
                    else
                    {
                        left = backup[0];
                    }

                    if(backup[1] < 0)
                    {
                        top = 0;
                    }
                    else
                    {
                        top = backup[1];
                    }


                    if(backup[4] > viewShape.width)
                    {
                        right = viewShape.width;
                    }
                    else
                    {
                        right = backup[4];
                    }

                    if(backup[5] > viewShape.height)
                    {
                        bottom = viewShape.height;
                    }
                    else
                    {
                        bottom = backup[5];
                    }

                    // When the visible span exceeds the crop box, each side is pulled in by
                    // cropBox.centerX so that a box centred in the range stays inside. Example:
                    // left 0 and right 600 with centerX 40 give 40..560.
                    if(right - left > cropBox.width) //图片的长大于裁切框的长
                    {
                        left += cropBox.centerX;
                        right -= cropBox.centerX;
                    }
                    if(bottom - top > cropBox.height) //图片的宽大于裁切框的宽
                    {
                        top += cropBox.centerY;
                        bottom -= cropBox.centerY;
                    }

                    // Centre of the allowed range, used to pick the nearest shape corner.
                    float mx = (left + right) / 2f;
                    float my = (top + bottom) / 2f;

                    //点2在裁切范围内直接使用省去取点计算
                    if(tmp[4] > left && tmp[4] < right && tmp[5] > top && tmp[5] < bottom)
                    {
                        // The shape's bottom-right corner is the anchor whenever it lies strictly
                        // inside the range.
                        tempPoint[0] = tmp[4];
                        tempPoint[1] = tmp[5];
                    }
                    else
                    {
                        //查找距离中心点最近的点
                        float d1 = ImageUtils.getDistance(mx - tmp[0], my - tmp[1]); //点0
                        // Otherwise, of the top-left, bottom-right and bottom-left corners, the
                        // one nearest the range centre wins; the top-right is never considered,
                        // and ties go to bottom-right, then bottom-left, then top-left.
                        float d2 = ImageUtils.getDistance(mx - tmp[4], my - tmp[5]); //点2
                        float d3 = ImageUtils.getDistance(mx - tmp[6], my - tmp[7]); //点3
                        float md = Math.min(Math.min(d1, d2), d3);

                        if(md == d2)
                        {
                            tempPoint[0] = tmp[4];
                            tempPoint[1] = tmp[5];
                        }
                        else if(md == d3)
                        {
                            tempPoint[0] = tmp[6];
                            tempPoint[1] = tmp[7];
                        }
                        else
                        {
                            tempPoint[0] = tmp[0];
                            tempPoint[1] = tmp[1];
                        }
                    }

                    //映射回自身图片坐标
                    mapToLogic(tempMappedPoint, tempPoint);

                    //重新设置裁切坐标
                    cropBox.x = tempMappedPoint[0] - cropBox.centerX;
                    // With the line above, this centres the crop box on the anchor after
                    // mapToLogic turns the anchor back from screen into logical coordinates.
                    cropBox.y = tempMappedPoint[1] - cropBox.centerY;

                    paint.reset();
                    paint.setAntiAlias(true);
                    paint.setFilterBitmap(true);
                    getUnscaledShowMatrix(tempMatrix, cropBox);

                    canvas.drawBitmap(cropBox.bmp, tempMatrix, paint);
                }
            }
        }
    }

    /**
     * Draws a shape's shadow and border as one quad slightly larger than the shape. It overwrites
     * tempMatrix, tempSrc, tempDst, tempPoint, tempMappedPoint, tempPath and paint, so callers
     * must rebuild any of these they need afterwards.
     */
    protected void drawShapeBorder(Canvas canvas, ShapeEx s)
    {
        // The draw filter is cleared while the border is drawn and restored at the end.
        canvas.setDrawFilter(null);
        tempMatrix.reset();
        tempPoint[0] = s.x+s.centerX;
        tempPoint[1] = s.y+s.centerY;
        mapToScreen(tempMappedPoint, tempPoint);

        // Builds the screen transform without rotation: the centre goes to the mapped point and
        // scaling is about it, so the corners come out axis-aligned and can be pushed out by a
        // plain offset.
        tempMatrix.postTranslate(tempMappedPoint[0]-s.centerX, tempMappedPoint[1]-s.centerY);
        tempMatrix.postScale(s.scaleX*viewShape.scaleX, s.scaleY*viewShape.scaleY, tempMappedPoint[0], tempMappedPoint[1]);

        tempSrc[0] = 0;
        tempSrc[1] = 0;
        tempSrc[2] = s.width;
        tempSrc[3] = 0;
        tempSrc[4] = s.width;
        tempSrc[5] = s.height;
        tempSrc[6] = 0;
        tempSrc[7] = s.height;

        tempMatrix.mapPoints(tempDst, tempSrc);

        // The longer unscaled side is measured at display size. Example: a 300x200 shape at scale
        // 1 with viewShape.scaleX 2 gives max_side 600, border_offset 10 and shadow_radius 8.75.
        float max_side;
        if(s.width > s.height)
        {
            max_side = s.width*s.scaleX*viewShape.scaleX;
        }
        else
        {
            max_side = s.height*s.scaleY*viewShape.scaleY;
        }
        float border_offset = max_side * borderRatio;
        float shadow_radius = max_side * shadowBlurRatio;

        // Each corner moves outward on both axes, so the rectangle grows by border_offset on every
        // side.
        tempSrc[0] = tempDst[0] - border_offset;
        tempSrc[1] = tempDst[1] - border_offset;
        tempSrc[2] = tempDst[2] + border_offset;
        tempSrc[3] = tempDst[3] - border_offset;
        tempSrc[4] = tempDst[4] + border_offset;
        tempSrc[5] = tempDst[5] + border_offset;
        tempSrc[6] = tempDst[6] - border_offset;
        tempSrc[7] = tempDst[7] + border_offset;

        //还原旋转
        tempMatrix.reset();
        // Rotates the enlarged corners by the shape's degree about its screen centre.
        tempMatrix.postRotate(s.degree, tempMappedPoint[0], tempMappedPoint[1]);
        tempMatrix.mapPoints(tempDst, tempSrc);

        tempPath.reset();
        tempPath.moveTo(tempDst[0], tempDst[1]);
        tempPath.lineTo(tempDst[2], tempDst[3]);
        tempPath.lineTo(tempDst[4], tempDst[5]);
        tempPath.lineTo(tempDst[6], tempDst[7]);
        tempPath.close();

        paint.reset();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(shadowColor);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeJoin(Paint.Join.MITER);
        // SOLID blur keeps the inside opaque and blurs only outward, so the fill drawn next covers
        // the inner part and the shadow shows as a halo.
        paint.setMaskFilter(new BlurMaskFilter(shadow_radius, BlurMaskFilter.Blur.SOLID));
        canvas.drawPath(tempPath, paint);

        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(borderColor);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeJoin(Paint.Join.MITER);
        canvas.drawPath(tempPath, paint);

        canvas.setDrawFilter(drawFilter);
    }

    @Override
    public void setFrame(Object bg, Bitmap src)
    {
        // frameShape.bmp must end up non-null: a passed bitmap is used as is, and otherwise the
        // loader builds one at view size.
        frameShape = new ShapeEx();
        if(src != null)
        {
            frameShape.bmp = src;
        }
        else
        {
            frameShape.bmp = bmpLoader.makeFrameBmp(bg, viewShape.width , viewShape.height);
        }
        frameShape.width = frameShape.bmp.getWidth();
        frameShape.height = frameShape.bmp.getHeight();
        frameShape.centerX = frameShape.width / 2f;
        frameShape.centerY = frameShape.height / 2f;

        // Centres the frame on the base and scales each axis to the base's displayed size,
        // stretching it if the aspect ratios differ.
        frameShape.x = baseShape.x + baseShape.centerX - frameShape.centerX;
        frameShape.y = baseShape.y + baseShape.centerY - frameShape.centerY;

        frameShape.scaleX = baseShape.width * baseShape.scaleX / frameShape.width;
        frameShape.scaleY = baseShape.height * baseShape.scaleY / frameShape.height;

        // The source is kept so that getOutputBitmap can request the frame again at output
        // resolution.
        frameShape.source = bg;
    }

    @Override
    public void setFrameShape(ShapeEx shape)
    {
        // Replaces the frame as given, without the centring and scaling that setFrame applies.
        frameShape = shape;
    }

    @Override
    public int addShape(Object src, Bitmap bitmap)
    {
        // Returns the new shape's index, or -1 when getAddableCount() allows no more shapes.
        int ret = -1;
        if(getAddableCount() > 0)
        {
            ShapeEx s = new ShapeEx();
            if(bitmap != null)
            {
                s.bmp = bitmap;
            }
            else
            {
                s.bmp = bmpLoader.makeShapeBmp(src, viewShape.width , viewShape.height);
            }
            s.width = s.bmp.getWidth();
            s.height = s.bmp.getHeight();
            s.centerX = s.width / 2f;
            s.centerY = s.height / 2f;
            // New shapes are centred in the view.
            s.x = (viewShape.width / 2f) - s.centerX;
            s.y = (viewShape.height / 2f) - s.centerY;

            s.source = src;

            //修正缩放和区域
            s.defScale = s.scaleX;

            // defScale takes the scaleX a new ShapeEx starts with. maxScale lets a shape grow to
            // at most twice the view on its tighter axis; a 600x800 view and a 300x200 shape give
            // 4 and 8, so maxScale is 4.
            float w = 2f * viewShape.width / s.width;
            float h = 2f * viewShape.height / s.height;
            if(w > h)
            {
                s.maxScale = h;
            }
            else
            {
                s.maxScale = w;
            }

            // minScale stops the longer side at defaultShapeSize: for the same 300x200 shape,
            // 50/300 and 50/200 give about 0.167.
            w = defaultShapeSize/ s.width;
            h = defaultShapeSize/ s.height;
            if(w > h)
            {
                s.minScale = h;
            }
            else
            {
                s.minScale = w;
            }

            shapeList.add(s);
            ret = shapeList.size() - 1;
        }

        return ret;
    }

    /**
     * Arranges the shapes inside the base's displayed rectangle, given its size and top-left
     * corner.
     */
    public void layoutShapes()
    {
        if(shapeList != null)
        {
            float w = baseShape.width * baseShape.scaleX;
            float h = baseShape.height * baseShape.scaleY;

            float left = w / 2f;
            float top = h / 2f;
            ImagesLayout.layout(w, h, baseShape.x + baseShape.centerX - left, baseShape.y + baseShape.centerY - top, shapeList, true);
        }
    }

    @Override
    public Bitmap getOutputBitmap(int max_side)
    {
        // Fits the base's aspect ratio into a max_side square. Example: a 600x800 base with
        // max_side 1200 gives h = 1600, which is too tall, so h = 1200 and w = 900.
        float w = baseShape.width;
        float h = baseShape.height;

        float scale = w/h;

        w = max_side;
        h = w/scale;
        if(h > max_side)
        {
            h = max_side;
            w = scale * h;
        }

        // viewShape is rescaled and moved so the base fills the output with its centre at the
        // bitmap's centre; this method overwrites these values and does not restore them.
        viewShape.scaleX = w/baseShape.width / baseShape.scaleX;
        viewShape.scaleY = viewShape.scaleX;

        // Uses the truncated size so the centre matches the bitmap created below.
        float x = (int)w / 2f;
        float y = (int)h / 2f;

        viewShape.x = x - (baseShape.x+baseShape.centerX-viewShape.centerX)*viewShape.scaleX - viewShape.centerX;
        viewShape.y = y - (baseShape.y+baseShape.centerY-viewShape.centerY)*viewShape.scaleY - viewShape.centerY;

        Bitmap canvasBmp = Bitmap.createBitmap((int)w, (int)h, Bitmap.Config.ARGB_8888);

        // Unlike drawToBitmap, no clip is set and no crop box is drawn.
        Canvas canvas = new Canvas(canvasBmp);
        canvas.setDrawFilter(drawFilter);
        canvas.drawColor(bgColor);

        //画边框
        if(frameShape != null)
        {
            // The frame is rendered again from its source at its final pixel size, rounded to the
            // nearest pixel, and recycled as soon as it is drawn.
            float new_w = viewShape.scaleX*frameShape.scaleX * frameShape.width;
            float new_h = viewShape.scaleY*frameShape.scaleY * frameShape.height;

            Bitmap bmp = bmpLoader.makeOutputFrameBmp(frameShape.source, (int)(new_w+0.5), (int)(new_h+0.5));

            getOutputMatrix(tempMatrix, frameShape, bmp);
            paint.reset();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            canvas.drawBitmap(bmp, tempMatrix, paint);

            bmp.recycle();
        }

        //形状层
        int count = shapeList.size();
        //绘制层
        for(int i = 0; i < count; i++)
        {
            // As on screen, each border precedes its shape; the shape bitmap is re-rendered from
            // its source at output size and recycled after drawing.
            ShapeEx bi = shapeList.get(i);

            //描边
            drawShapeBorder(canvas, bi);

            float new_wBi = viewShape.scaleX*bi.scaleX * bi.width;
            float new_hBi = viewShape.scaleY*bi.scaleY * bi.height;

            Bitmap bmp = bmpLoader.makeOutputShapeBmp(bi.source, (int)(new_wBi+0.5), (int)(new_hBi+0.5));

            getOutputMatrix(tempMatrix, bi, bmp);
            paint.reset();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            canvas.drawBitmap(bmp, tempMatrix, paint);

            bmp.recycle();
        }

        return canvasBmp;
    }
}
