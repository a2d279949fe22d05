/*
 * Places one bitmap inside a layout cell through a Matrix and keeps it covering that cell while it
 * is moved, zoomed, rotated or resized. Drawing clips the bitmap to the cell, using an offscreen
 * layer for rounded corners. A gesture calls saveMatrix first; resetAndTranslate, resetAndScale
 * and scaleAndTranslate then rebuild the matrix from that snapshot on every move, so deltas count
 * from the gesture's start. snapToArea, fitToArea and fitToAreaIfNotCovering measure how far the
 * mapped image falls short of the cell's content edges and close the gap either at once or through
 * a shared ValueAnimator that invalidates each frame. The fitted flag, set by scaleAndTranslate,
 * decides whether rotate and adjustToLine refit the image or correct it in place.
 */
package cn.garmevio.jane.pagepuzzle.data;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.DecelerateInterpolator;

import cn.garmevio.jane.pagepuzzle.puzzleinterface.PuzzleInvalidateCallBack;
import cn.garmevio.jane.pagepuzzle.utils.MatrixUtils;

public class LayoutPiece {
    /**
     * Reused output of getMappedRect; callers receive this same object.
     */
    private final RectF boundsRect;
    /**
     * SRC_IN keeps bitmap pixels only where the rounded mask was already drawn.
     */
    private static Xfermode srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private static Xfermode dstInXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    private Matrix matrix;
    private Rect drawableBounds;
    private float[] mappedPoints;
    /**
     * The drawable's corners in the order top-left, top-right, bottom-right, bottom-left;
     * mappedPoints receives their transformed positions.
     */
    private float[] sourcePoints;
    private float minScale;
    private float maxScaleBound;
    private Matrix scratchMatrix;
    /**
     * Snapshot taken by saveMatrix; the reset methods and the animations rebuild the matrix from
     * it.
     */
    private Matrix savedMatrix;
    private final PointF centerPoint;
    private final PointF originPoint;
    private LayoutArea area;
    private Drawable drawable;
    /**
     * Shared by animateTranslate and animateScale, so starting one ends the other. isAnimating
     * reads only this animator.
     */
    private ValueAnimator animator;
    private int duration = 300;
    /**
     * Upper zoom limit, as a multiple of the fit scale.
     */
    private float maxScale = 4f;
    private boolean fitted  = false;
    public int index;
    Matrix matrixCopy = new Matrix();

    /**
     * Passed to getInsetRect when drawing; set by setScaleFactor.
     */
    float scale = 1.0f;
    /**
     * The given matrix is kept by reference, so later post-operations change the caller's Matrix
     * object until fitToRect replaces it. The drawable's intrinsic size fixes the bounds and
     * corner points.
     */
    public LayoutPiece(Drawable drawable,LayoutArea area,Matrix mat,int index) {
        this.index = index;
            this.area = area;
            matrix = mat;
            this.drawable = drawable;
            scratchMatrix = new Matrix();
            savedMatrix = new Matrix();
            boundsRect = new RectF();
            drawableBounds = new Rect(0, 0, getWidth(), getHeight());
            mappedPoints = new float[8];
            sourcePoints = new float[]{0, 0, getWidth(), 0, getWidth(), getHeight(), 0, getHeight()};
            centerPoint = new PointF();
            originPoint = new PointF(area.getCenterX(), area.getCenterY());
            animator = ValueAnimator.ofFloat(0, 1);
            animator.setInterpolator(new DecelerateInterpolator());

    }
    public void setFitted(boolean fitted){
        this.fitted = fitted;
    }
    public boolean isFitted(){
        return fitted;
    }
    public int getIndex(){
        return index;
    }

    /**
     * Same clipping as drawInternal, but with a caller-supplied bitmap and paint and the cell's
     * full content rect instead of the inset one.
     */
    public void drawClipped(Canvas canvas, Paint paint, Bitmap bitmap){
        if (getArea().getCornerRadius() > 0) {
            int layer = canvas.saveLayer(null, null, Canvas.MATRIX_SAVE_FLAG |
                    Canvas.CLIP_SAVE_FLAG |
                    Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                    Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                    Canvas.CLIP_TO_LAYER_SAVE_FLAG);

            paint.setColor(0xFFFFFFFF);
            canvas.drawRoundRect(getArea().getContentRect(), getArea().getCornerRadius(),
                    getArea().getCornerRadius(), paint);
            paint.setXfermode(srcInXfermode);
            canvas.drawBitmap(bitmap, matrix, paint);
            paint.setXfermode(null);
            canvas.restoreToCount(layer);
        } else {
            canvas.save();
            paint.setAntiAlias(true);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.clipRect(getArea().getContentRect());
            canvas.drawBitmap(bitmap, matrix, paint);
            canvas.restore();
        }
    }
    public void draw(Canvas canvas) {
        drawInternal(canvas, 255, true);
    }
    public void drawWithAlpha(Canvas canvas, int alpha) {
        drawInternal(canvas, alpha, true);
    }
    private void drawInternal(Canvas canvas, int alpha, boolean antialiasing) {
        // The drawable must be a BitmapDrawable, or the cast throws. Its own Paint is used and
        // keeps the given alpha afterwards.
        Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
        Paint paint = ((BitmapDrawable)drawable).getPaint();
        if (getArea().getCornerRadius() > 0) {
            // With rounded corners a layer is opened and a white round rect is drawn as a mask.
            // The bitmap is composited onto it with SRC_IN so only the overlap survives, and
            // restoreToCount merges the layer back.
            int layer = canvas.saveLayer(null, null, Canvas.MATRIX_SAVE_FLAG |
                    Canvas.CLIP_SAVE_FLAG |
                    Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                    Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                    Canvas.CLIP_TO_LAYER_SAVE_FLAG);

            paint.setColor(0xFFFFFFFF);
            paint.setAlpha(alpha);
            canvas.drawRoundRect(getArea().getInsetRect(scale), getArea().getCornerRadius(),
                    getArea().getCornerRadius(), paint);
            paint.setXfermode(srcInXfermode);
            canvas.drawBitmap(bitmap, matrix, paint);
            paint.setXfermode(null);
            canvas.restoreToCount(layer);
        } else {
            // Square corners need only a rectangular clip; the draw filter adds antialiasing and
            // bitmap filtering.
            canvas.save();
            paint.setAntiAlias(true);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.clipRect(getArea().getInsetRect(scale));
            paint.setAlpha(alpha);
            canvas.drawBitmap(bitmap, matrix, paint);
            canvas.restore();
        }
    }
    public LayoutArea getArea() {
        return area;
    }


    /**
     * Bounds and corner points are recomputed for the new image, but the matrix is left as it is.
     */
    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        drawableBounds = new Rect(0, 0, getWidth(), getHeight());
        sourcePoints = new float[]{0, 0, getWidth(), 0, getWidth(), getHeight(), 0, getHeight()};
    }
    public Drawable getDrawable() {
        return drawable;
    }
    public int getWidth() {return drawable.getIntrinsicWidth();}
    public int getHeight() {return drawable.getIntrinsicHeight();}
    public boolean containsPoint(float x, float y) {
        return getArea().contains2(x, y);
    }
    public boolean containsLine(LayoutLine line) {
        return getArea().hasLine(line);
    }
    public Rect getBounds() {
        return drawableBounds;
    }
    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }
    public void setMaxScaleBound(float maxScaleBound) {
        this.maxScaleBound = maxScaleBound;
    }
    /**
     * Maps the drawable's bounds through the matrix into the shared boundsRect, giving the
     * axis-aligned box of the image even when it is rotated.
     */
    public RectF getMappedRect() {
        matrix.mapRect(boundsRect,  new RectF(drawableBounds));
        return boundsRect;
    }
    /**
     * Scales the shared boundsRect in place, so a rect obtained earlier from getMappedRect changes
     * too.
     */
    public RectF getScaledRect(float sx,float sy){
        RectF rect = getMappedRect();
        rect.left *= sx;
        rect.right *= sx;
        rect.top *= sy;
        rect.bottom *= sy;
        return rect;
    }

    /**
     * rect is rotated by -rot about its center and replaced by the bounding box of the result,
     * which changes the caller's rect. The new matrix fits the unrotated image to that box and
     * then turns it by rot.
     */
    public void fitToRect(RectF rect,float rot) {
        Matrix scratch = new Matrix();
        scratch.postRotate(-rot,rect.centerX(),rect.centerY());
        scratch.mapRect(rect);
        matrix = computeFitMatrix(new RectF(drawableBounds.left,drawableBounds.top,drawableBounds.right,drawableBounds.bottom),rect, rot);

    }
    /**
     * Centers the object, whose bounds start at 0,0, on the container, then scales it uniformly so
     * it covers the container. A 200x100 image in a 100x100 box is relatively wider (200*100 >
     * 100*100), so scale = 100/100 = 1 and the width overflows by 100.
     */
    private Matrix computeFitMatrix(RectF object, RectF container, float rot) {
        Matrix matrix = new Matrix();
        matrix.postTranslate(container.centerX() - object.width() / 2f, container.centerY() - object.height() / 2f);

        float scale;
        if (object.width() * container.height() > container.width() * object.height()) {
            scale = container.height() / object.height();
        } else {
            scale = container.width() / object.width();
        }
        matrix.postScale(scale,scale, container.centerX(),container.centerY());
        matrix.postRotate(rot,container.centerX(),container.centerY());
        return matrix;
    }



    /**
     * Reuses centerPoint, so the result changes on the next call.
     */
    private PointF getCenter() {
        getMappedRect();
        centerPoint.x = boundsRect.centerX();
        centerPoint.y = boundsRect.centerY();
        return centerPoint;
    }
    public PointF getOrigin() {
        originPoint.x = area.getCenterX();
        originPoint.y = area.getCenterY();
        return originPoint;
    }

    public float getScale() {
        return MatrixUtils.getScale(matrix);
    }
    public float getRotation() {
        return MatrixUtils.getRotation(matrix);
    }
    public float getTranslateX() {
        return MatrixUtils.getTranslateX(matrix);
    }
    public Matrix getMatrix(){
        return matrix;
    }

    public float getTranslateY() {
        return MatrixUtils.getTranslateY(matrix);
    }
    public float[] getMappedPoints() {
        matrix.mapPoints(mappedPoints, sourcePoints);
        return mappedPoints;
    }
    /**
     * True when the image's axis-aligned box contains the cell's content rect on all four sides.
     */
    public boolean isCovering() {
        RectF rect = getMappedRect();
        return !(rect.left > getArea().getContentLeft()
                || rect.top > getArea().getContentTop()
                || rect.right < getArea().getContentRight()
                || rect.bottom < getArea().getContentBottom());
    }

    /**
     * Returns whether the current scale reaches the fit scale; a scale below it also clears fitted
     * as a side effect.
     */
    public boolean isAtMinScale() {
        boolean result = false;
        float scale = MatrixUtils.getScale(matrix);
        float fitScale = MatrixUtils.getFitScale(this);

        if (scale < fitScale){
            fitted = false;
        }
        if (scale >= fitScale){
           result= true;

        }
        return result;
    }
    /**
     * Copies the values into the existing matrix, then shifts the image without animation so it
     * covers the cell.
     */
    public void setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
        snapToArea(null);
    }
    public void saveMatrix() {
        savedMatrix.set(matrix);
    }
    public void resetAndTranslate(float dx, float dy) {
        matrix.set(savedMatrix);
        translate(dx, dy);
    }
    public void resetAndScale(float sx, float sy, PointF origin) {
        matrix.set(savedMatrix);
        scale(sx, sy, origin);
    }
    public void setScaleFactor(float scale) {
        this.scale = scale;
    }
    /**
     * The resulting scale is clamped to between the fit scale and maxScale times it: with fit 0.5
     * and scale 1, factor 3 would give 3 > 2, so the factor becomes 2. Scaling is about the cell
     * center, followed by a snap.
     */
    public void scaleTo(float factor) {
        float curScale =  getScale() * factor;
        if (curScale <= MatrixUtils.getFitScale(this)){
            factor = MatrixUtils.getFitScale(this) / getScale();
        } else if (curScale > maxScale*MatrixUtils.getFitScale(this)){
            factor = maxScale*MatrixUtils.getFitScale(this)/getScale();
        }
        scale(factor, factor, getArea().getCenter());
        snapToArea(null);
    }
    /**
     * Rebuilds from the saved matrix, so factors are totals since the gesture began. Only the
     * upper limit is enforced here, and when it is hit both axes use the same factor.
     */
    public void scaleAndTranslate(float factorX, float factorY, PointF origin, float tx, float ty) {

        matrix.set(savedMatrix);
        if (getScale() * factorX > maxScale*MatrixUtils.getFitScale(this)){
            factorX = maxScale*MatrixUtils.getFitScale(this)/getScale();
            factorY = factorX;
        }

        scale(factorX, factorY, origin);
        // Translation is halved: a move of 40 pixels shifts the image by 20.
        translate(tx * 1.0f/2, ty *1.0f /2);
        fitted = true;

    }
    void translate(float dx, float dy) {
        matrix.postTranslate(dx, dy);

    }
    void scale(float sx, float sy, PointF origin) {
        matrix.postScale(sx, sy, origin.x, origin.y);
    }
    void flipVertical() {
        matrix.postScale(1, -1, area.getCenterX(), area.getCenterY());
    }
    void flipHorizontal() {
        matrix.postScale(-1, 1, area.getCenterX(), area.getCenterY());
    }
    /**
     * Rotation is about the cell center. An unfitted piece is refitted at once. A fitted one is
     * enlarged about its own center if it dropped below the fit scale, then shifted back by the
     * negated sum of the overflow offsets MatrixUtils reports.
     */
    public void rotate(float degrees) {
        matrix.postRotate(degrees, getArea().getCenterX(), getArea().getCenterY());
        float fitScale = MatrixUtils.getFitScale(this);
        if (!fitted){
            fitToArea(null,false);
        } else{
            if(getScale() < fitScale) {
                PointF origin = new PointF();
                origin.set(getCenter());
                scale(fitScale / getScale(), fitScale / getScale(), origin);
            }
            if (! MatrixUtils.isInsideArea(this,getRotation())){
                float[] offsets = MatrixUtils.getOverflowOffsets(this);
                translate(-(offsets[0] + offsets[2]), -(offsets[1] + offsets[3]));
            }
        }
    }
    /**
     * Interpolates the cell rectangle from one Rect to the other, rebuilding the image matrix each
     * frame. It uses its own animator, so isAnimating does not see it, and callBack must be
     * non-null.
     */
    public void animateTo(PuzzleInvalidateCallBack callBack,final Rect from, final Rect to){
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float left = from.left + (to.left - from.left) * (float)animation.getAnimatedValue();
                float top = from.top + (to.top - from.top) * (float)animation.getAnimatedValue();
                float width = from.width() + (to.width() - from.width()) * (float)animation.getAnimatedValue();
                float height = from .height()+ (to.height() - from.height()) * (float)animation.getAnimatedValue();
                setRect(left,top,left+width,top+height);
                callBack.onInvalidate(null,null);
            }
        });
        animator.setDuration(duration);
        animator.start();
    }
    /**
     * The rotation is read before the matrix is reset to an unrotated fit for the new bounds, then
     * reapplied so the image keeps its angle.
     */
    private void setRect(float l,float t,float r,float b) {
        getArea().setBounds(l,t,r,b);

        float rotation = getRotation();
        setMatrix(MatrixUtils.createFitMatrix(getArea(),drawable,0));

        rotate(rotation);
    }

    /**
     * Ending the running animation first jumps it to its final frame. Each frame restores the
     * matrix from saveMatrix and adds the current fraction of dx, dy, so the caller must save
     * beforehand.
     */
    private void animateTranslate(PuzzleInvalidateCallBack callBack, final float dx, final float dy) {
        animator.end();
        animator.removeAllUpdateListeners();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float tx = (float) animation.getAnimatedValue() * dx;
                float ty = (float) animation.getAnimatedValue() * dy;
                resetAndTranslate(tx,ty);
                callBack.onInvalidate(null,null);
            }
        });
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * The scale factor is relative to the saved matrix: with start 0.5 and end 1, halfway gives a
     * current scale of 0.75 and sf = 1.5. Translation grows linearly alongside it.
     */
    private void animateScale(PuzzleInvalidateCallBack callBack, final float dx, final float dy,final float start,final float end,final PointF origin,boolean zero) {
        animator.end();
        animator.removeAllUpdateListeners();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scaleCurrent = start + ((float)animation.getAnimatedValue()) * (end - start);
                float sf =scaleCurrent / start;
                float tx = (float) animation.getAnimatedValue() * dx;
                float ty = (float) animation.getAnimatedValue() * dy;
                resetAndScale(sf,sf,origin);
                translate(tx,ty);

                callBack.onInvalidate(null,null);

            }
        });
        // zero runs the same update path with duration 0 instead of the configured duration.
        if (zero){
            animator.setDuration(0);
        } else {
            animator.setDuration(duration);
        }
        animator.start();
    }
    /**
     * Only translates, so an image smaller than the cell stays uncovered. With a null callBack the
     * shift is applied at once; otherwise it is animated.
     */
    public void snapToArea(PuzzleInvalidateCallBack callBack) {
        float dx = 0;
        float dy = 0;
        if (false == isCovering()) {
            saveMatrix();
            RectF rect = getMappedRect();
            if (rect.left > area.getContentLeft()){
                dx = area.getContentLeft() - rect.left;
            }
            if (rect.top > area.getContentTop()){
                dy = area.getContentTop() - rect.top;
            }
            // Right and bottom are checked after left and top and override them: for a cell
            // spanning 0..100 and an image at 10..90, dx becomes +10 and the image ends at
            // 20..100.
            if (rect.right < area.getContentRight()){
                dx = area.getContentRight() - rect.right;
            }
            if (rect.bottom < area.getContentBottom()){
                dy = area.getContentBottom() - rect.bottom;
            }
            if (callBack == null){
                translate(dx, dy);
            } else {
                animateTranslate(callBack, dx, dy);
            }

        }
    }
    /**
     * Brings the image to the fit scale about its own center and then closes any gap to the cell
     * edges, whether or not it currently covers the cell.
     */
    public void fitToArea(PuzzleInvalidateCallBack callBack,boolean zero) {
        float dx = 0;
        float dy = 0;
        saveMatrix();
        float curScale = getScale();
        float fitScale = MatrixUtils.getFitScale(this);
        PointF center = new PointF();
        center.set(getCenter());
        // A trial copy is scaled first, so the offsets are measured on the image as it will be
        // after fitting.
        scratchMatrix.set(matrix) ;
        scratchMatrix.postScale(fitScale / curScale, fitScale / curScale, center.x, center.y) ;
        RectF scratchBounds = new RectF(drawableBounds);
        scratchMatrix.mapRect(scratchBounds);

        if (scratchBounds.left > area.getContentLeft()){
            dx = area.getContentLeft() - scratchBounds.left;
        }
        if (scratchBounds.top > area.getContentTop()){
            dy = area.getContentTop() - scratchBounds.top;
        }
        if (scratchBounds.right < area.getContentRight()){
            dx = area.getContentRight() - scratchBounds.right;
        }
        if (scratchBounds.bottom < area.getContentBottom()){
            dy = area.getContentBottom() - scratchBounds.bottom;
        }
        if (callBack == null){
            matrix.postScale(fitScale / curScale, fitScale / curScale, center.x, center.y);
            translate(dx, dy);
        } else {
            // The animation rescales from the matrix saved at the top of this method.
            animateScale(callBack, dx, dy, curScale,fitScale,center,zero);
        }

    }

    /**
     * Like fitToArea but only when the image does not cover the cell, and always animated;
     * callBack is called on every frame, so it must be non-null.
     */
    public void fitToAreaIfNotCovering(PuzzleInvalidateCallBack callBack,boolean zero) {
        float dx = 0;
        float dy = 0;
        if (false == isCovering()){
            saveMatrix();
            float curScale = getScale();
            float fitScale = MatrixUtils.getFitScale(this);
            PointF center = new PointF();
            center.set(getCenter());
            scratchMatrix.set(matrix) ;
            scratchMatrix.postScale(fitScale / curScale, fitScale / curScale, center.x, center.y) ;
            RectF scratchRect = new RectF(drawableBounds);
            scratchMatrix.mapRect(scratchRect);
            if (scratchRect.left > area.getContentLeft()){
                dx = area.getContentLeft() - scratchRect.left;
            }
            if (scratchRect.top > area.getContentTop()){
                dy = area.getContentTop() - scratchRect.top;
            }
            if (scratchRect.right < area.getContentRight()){
                dx = area.getContentRight() - scratchRect.right;
            }
            if (scratchRect.bottom < area.getContentBottom()){
                dy = area.getContentBottom() - scratchRect.bottom;
            }
            animateScale(callBack, dx, dy, curScale,fitScale,center,zero);

        }
    }
    /**
     * Scales about the cell center so the current scale becomes exactly the fit scale.
     */
    public void resetScale() {
        LayoutArea area = getArea();
        scale(MatrixUtils.getFitScale(this) / getScale(), MatrixUtils.getFitScale(this) / getScale(), area.getCenter());
    }

    /**
     * Called with a gap to shift the image by as a dividing line moves. An unfitted piece, or one
     * below the fit scale, is reset to the fit scale. Otherwise, when the image is limited by the
     * axis the line moves along, it is rescaled by the cell size over the size plus or minus the
     * gap.
     */
    public void adjustToLine(LayoutLine line,float gap){
        LayoutArea area = getArea();
        RectF rect = getMappedRect();
        if (!fitted){
            resetScale();

        } else if (! isAtMinScale()){
            resetScale();
        } else {
            if(line.getDirection() == LayoutLine.Direction.HORIZONTAL) {

                float wall = rect.height();
                float wallArea = area.getHeight();
                {
                    // Horizontal line with an image relatively wider than the cell: for cell
                    // height 400 and gap 20, TOP scales by 400/420 ≈ 0.952 and BOTTOM by 400/380 ≈
                    // 1.053, about a point gap/2 above the cell center.
                    if (area.getWidth()/area.getHeight() < (float)getWidth()/getHeight()){
                        PointF origin = new PointF(area.getCenter().x , area.getCenter().y -gap * 1.0f/2f);
                        if (line.getTowards() == LayoutLine.Towards.TOP) {
                            scale(wallArea / (area.getHeight() + gap), wallArea / (area.getHeight() + gap), origin);

                        }
                        if (line.getTowards() == LayoutLine.Towards.BOTTOM) {
                            scale(wallArea / (area.getHeight() - gap), wallArea / (area.getHeight() - gap), origin);

                        }
                    }



                }
            } else {

                float wall = rect.width();
                float wallArea = area.getWidth();
                {
                    // Vertical line with an image relatively taller than the cell: LEFT shrinks
                    // and RIGHT enlarges by the same ratios, using widths, about a point gap/2
                    // left of center.
                    if (area.getWidth()/area.getHeight() > (float)getWidth()/getHeight()){
                        PointF origin = new PointF( area.getCenter().x - gap * 1.0f/2f,area.getCenter().y);
                        if (line.getTowards() == LayoutLine.Towards.LEFT) {
                            scale(wallArea / (area.getWidth() + gap), wallArea / (area.getWidth() + gap), origin);

                        }
                        if (line.getTowards() == LayoutLine.Towards.RIGHT) {
                            scale(wallArea / (area.getWidth() - gap), wallArea / (area.getWidth() - gap), origin);
                        }
                    }
                }
            }
        }

        // At or above the fit scale the image moves half the gap along the line's axis, always in
        // the positive direction.
        if (getScale() >= MatrixUtils.getFitScale(this)){

            if(line.getDirection() == LayoutLine.Direction.HORIZONTAL) {
                matrix.postTranslate(0, gap * 1.0f/2f);

            } else if (line.getDirection() == LayoutLine.Direction.VERTICAL){
                matrix.postTranslate( gap * 1.0f/2f, 0);
            }
        }
        rect = getMappedRect();
        area = getArea();
        float dx = 0;
        float dy = 0;

        // Finally any uncovered edge is closed by translation, with bottom and right overriding
        // top and left as in snapToArea.
        if (rect.top > area.getContentTop()){
            dy = area.getContentTop() - rect.top;
        }

        if (rect.bottom < area.getContentBottom()){
            dy = area.getContentBottom() - rect.bottom;
        }

        if (rect.left > area.getContentLeft()){
            dx = area.getContentLeft() - rect.left;
        }

        if (rect.right < area.getContentRight()){
            dx = area.getContentRight() - rect.right;
        }
        if (dx != 0 || dy != 0){
            translate(dx, dy);
        }
    }

    /**
     * Reports only the shared animator used by animateTranslate and animateScale.
     */
    public boolean isAnimating(){
        return animator.isRunning();
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
