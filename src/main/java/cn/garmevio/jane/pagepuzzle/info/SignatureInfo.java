/*
 * Places one signature image on a puzzle page and lets the user drag it, scale and rotate it from
 * one handle, or delete it from another. updateLayout turns fractional shape points into a screen
 * rectangle and four corner points. loadSignature, run after it while needsLoad is set, decodes
 * the image and builds bitmapMatrix, with the delete handle at corners[0] and the rotate handle at
 * corners[2]. From then on onTouch updates bitmapMatrix, deleteMatrix, rotateMatrix, corners and
 * the two handle quads together so they stay aligned, and draw paints from those matrices. Changes
 * are reported through the invalidate callback, and taps or delete presses through the click
 * listener.
 */
package cn.garmevio.jane.pagepuzzle.info;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;

import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.pagepuzzle.puzzleinterface.PuzzleInvalidateCallBack;
import cn.garmevio.jane.pagepuzzle.puzzleinterface.PuzzleViewClickListener;
import cn.garmevio.jane.pagepuzzle.utils.PuzzleUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.puzzle.signature.SingleTouchUtils;
import cn.garmevio.puzzle.utils.ShapeUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 签名
 *
 */
public class SignatureInfo {

    private transient int mBorderWidth;			// 边框宽度
    /**
     * Recomputed on each rotate-handle move as the finger's new distance from mCenterPoint over
     * its previous distance. It is forced to 1 when the zoom cap or the bounds check below fails.
     */
    private transient float mScaleRatio;		// 双指触碰时 长度 缩放比例
    /**
     * Angle in degrees read by updateHandles. Rotation done in onTouch goes only into the matrices
     * and points, so this value is refreshed from bitmapMatrix via getRotationAngle when
     * loadSignature runs again. updateLayout resets it to 0.
     */
    private transient float mRotation;			// 旋转角度
    /**
     * Caps zoom: once the finger is farther than maxScale times halfDiagonal from the centre, that
     * move scales by 1, though the rotation still applies.
     */
    private transient float maxScale = 2.5f;	// 最大缩放比例
    private transient float minScale = 0.2f;	// 最小缩放比例

    /**
     * When true, loadSignature redraws the decoded bitmap at a size derived from the previous
     * bitmapWidth/bitmapHeight and the point it is given.
     */
    private boolean fitToBounds = false;		// 是否适应边界
    /**
     * Area the image must stay inside; its larger side is also the size requested from the
     * decoder.
     */
    private transient Rect bounds;		// 图片放置区域边界
    /**
     * Screen rectangle built from mShapePoints; loadSignature stretches the bitmap to exactly this
     * size.
     */
    private transient Rect mTargetRect;    // 触屏响应区域(控点)


    /**
     * Pivot for scaling and rotation. onTouch moves it to the centre of the corners' bounding box
     * on each down on the body or the rotate handle.
     */
    private transient PointF mCenterPoint;		// 旋转和缩放中心点
    /**
     * Screen positions of the image corners, kept in step with bitmapMatrix by onTouch, moveUp and
     * loadSignature, so the outline and hit boxes match where the bitmap is drawn.
     */
    private PointF[] corners;			// 四个角的触屏区域
    /**
     * Fractions of the bounds width and height, where 0.5 means the middle; when this is null,
     * updateLayout creates a default set.
     */
    private transient PointF[] mShapePoints;		// 位置在百分比矩阵中的点
    /**
     * Four points of the delete handle's square, centred on corners[0] and used as its touch area.
     */
    private transient PointF[] mDeleteCorners;	// 删除按钮的触屏区域
    /**
     * Same for the rotate handle, centred on corners[2].
     */
    private transient PointF[] mRotateCorners;	// 旋转按钮的触屏区域

    private transient Paint mBorderPaint;		// 边框画笔
    private transient boolean selected;			// 当前图片是不是被选中的
    private transient boolean isPressed;			// 是否按下
    private transient boolean isDragging;		// 是否拖动
    private transient boolean hasMoved;			// 是否产生位移
    private transient boolean isDeleting;		// 是否删除
    private transient boolean isRotating;		// 是否旋转
    /**
     * Set by setFileName when the name changes. loadSignature does nothing unless it is true, and
     * clears it before decoding.
     */
    private transient boolean needsLoad;		// 是否需要重新加载图片

    /**
     * When false, draw paints nothing at all, including the outline and handles.
     */
    private boolean visible;// 可见

    private transient XqBitmap signatureBitmap;		// 签名图片
    private transient XqBitmap deleteBitmap;		// 删除按钮
    private transient XqBitmap rotateBitmap;		// 旋转按钮

    /**
     * Names either a file whose path contains FileUtils.getStoragePath(), which is decoded from
     * disk and turned by rotateBitmapMinus90, or an entry under the asset folder
     * resource/signature/.
     */
    private String fileName;
    /**
     * Size of the last loaded bitmap. The fitToBounds branch reads these before they are
     * overwritten, so there they still hold the previous load's size.
     */
    private float bitmapWidth;
    private float bitmapHeight;
    /**
     * Handle bitmap sizes in pixels. They are halved with integer division when centring, so a 45
     * px handle is offset by 22.
     */
    private transient int deleteWidth;
    private transient int deleteHeight;
    private transient int rotateWidth;
    private transient int rotateHeight;
    /**
     * Half the diagonal of mTargetRect at load time, e.g. 150 for a 180 x 240 rectangle (sqrt(180²
     * + 240²) = 300). It does not change while the user zooms.
     */
    private transient float halfDiagonal;

    private transient Path mOutlinePath;		// 轮廓路径
    private transient Matrix bitmapMatrix;
    private transient Matrix deleteMatrix;
    private transient Matrix rotateMatrix;
    private transient PointF lastTouchPoint;
    /**
     * True until the first successful load. That load places the image unrotated in mTargetRect
     * and decodes the handles; later loads keep the current rotation.
     */
    private transient boolean firstLoad;
    /**
     * Pixel shift added to the top of the default box for certain layout types.
     */
    private int extraOffset;
    private float[] extraValues;
    private int layoutType;
    private transient PuzzleInvalidateCallBack invalidateCallBack;
    private transient PuzzleViewClickListener clickListener;

    /**
     * Allocates the three matrices and the last-touch point up front, because loadSignature,
     * updateHandles and onTouch call into them without allocating. Items start visible.
     */
    public SignatureInfo() {
        super();
        {
            bitmapMatrix = new Matrix();
            deleteMatrix = new Matrix();
            rotateMatrix = new Matrix();
            lastTouchPoint = new PointF();
            firstLoad = true;
            visible = true;
        }
    }

    public void setInvalidateCallBack(
            PuzzleInvalidateCallBack invalidateCallBack) {
        this.invalidateCallBack = invalidateCallBack;
    }

    /**
     * Unlike setSelected, this also rebuilds the outline path, so the next draw shows a border at
     * the current corners.
     */
    public void select() {
        this.selected = true;
        updatePath();
    }

    public void setBitmapMatrix(Matrix matrix) {
        this.bitmapMatrix = matrix;
    }

    public Matrix getBitmapMatrix() {
        return this.bitmapMatrix;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setClickListener(PuzzleViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setNeedsLoad(boolean needsLoad) {
        this.needsLoad = needsLoad;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Does nothing without bounds. It takes mShapePoints, or a default box when they are null, and
     * scales them to the bounds. From that it sets mTargetRect, fresh corners, the border paint
     * and a centre point at the rectangle's middle; bitmapMatrix is left as it is.
     */
    public void updateLayout() {
        if (bounds != null) {

            if (mShapePoints != null) {
                mTargetRect = ShapeUtils.pointsToRect(ShapeUtils.scalePointsToScreen(
                        mShapePoints,
                        bounds.width(),
                        bounds.height()));
            } else {
                // The default box spans x 0.5 to 0.75 of the width and is half as tall as it is
                // wide. For bounds 800 x 1000: offsetX = 0.25 * 800 / 2 = 100 and endY = 0.5 +
                // 100/1000 = 0.6, giving a 200 x 100 box at (400, 500).
                float offsetX = (0.75f - 0.5f) * bounds.width() / 2;
                float startY = 0.5f;
                float endY = 0.5f + offsetX / bounds.height();

                // For these layout types on bounds taller than 70% of the screen, the box top is
                // placed in pixels above the screen middle instead. With screenHeight 2000 and
                // blockHeight 300, top = 700 + extraOffset and bottom lies offsetX below it; both
                // are converted back to fractions of the bounds height.
                if ((layoutType == 16388 || layoutType == 16387)
                        && bounds.height() > Utils.screenHeight * 0.7) {

                    int blockHeight = PuzzleUtils.getPuzzleMargin() + Utils.dpToPx(90);
                    int top = Utils.screenHeight / 2 - blockHeight + extraOffset;

                    startY = top / (float) bounds.height();
                    int bottom = top + (int) offsetX;
                    endY = bottom / (float) bounds.height();
                }

                // Shape point order is top-left, top-right, bottom-left, bottom-right, which
                // differs from the order used for corners.
                mShapePoints = new PointF[4];
                mShapePoints[0] = new PointF(0.5f, startY);
                mShapePoints[1] = new PointF(0.75f, startY);
                mShapePoints[2] = new PointF(0.5f, endY);
                mShapePoints[3] = new PointF(0.75f, endY);
            }

            mTargetRect = ShapeUtils.pointsToRect(ShapeUtils.scalePointsToScreen(
                    mShapePoints, bounds.width(), bounds.height()));
            if (mTargetRect != null) {
                // Corner order is top-left, top-right, bottom-right, bottom-left. updatePath
                // traces them in this order, the delete handle sits on index 0 and the rotate
                // handle on index 2.
                // Filled before it is published, as the rebuild thread may trace it meanwhile.
                corners = new PointF[]{new PointF(mTargetRect.left, mTargetRect.top),
                        new PointF(mTargetRect.right, mTargetRect.top),
                        new PointF(mTargetRect.right, mTargetRect.bottom),
                        new PointF(mTargetRect.left, mTargetRect.bottom)};

                // Zeroing mRotation here discards any angle recorded before, while bitmapMatrix
                // keeps whatever transform it had.
                mBorderWidth = 2;
                mRotation = 0;
                // The paint is created once and reconfigured on every layout.
                if (mBorderPaint == null) {
                    mBorderPaint = new Paint();
                    mBorderPaint.reset();
                }
                mBorderPaint.setFilterBitmap(true);
                mBorderPaint.setAntiAlias(true);
                mBorderPaint.setColor(0xfff5808e);
                mBorderPaint.setStrokeWidth(mBorderWidth);
                mBorderPaint.setStyle(Paint.Style.STROKE);

                // The instance is reused, so a point passed to setCenterPoint has its coordinates
                // overwritten here.
                if (mCenterPoint == null) {
                    mCenterPoint = new PointF();
                }
                {
                    if (mTargetRect != null) {
                        mCenterPoint.x = mTargetRect.centerX();
                        mCenterPoint.y = mTargetRect.centerY();
                    } else {
                        mCenterPoint.x = 0;
                        mCenterPoint.y = 0;
                    }
                }
            }
        }
    }

    /**
     * 更新轮廓路径
     */
    public void updatePath() {
        if (mOutlinePath == null) {
            mOutlinePath = new Path();
        }
        mOutlinePath.reset();
        if (corners != null) {
            mOutlinePath.moveTo(corners[0].x, corners[0].y);
            for (int i = 1; i < corners.length; i++) {
                mOutlinePath.lineTo(corners[i].x, corners[i].y);
            }
            mOutlinePath.close();
        }
    }

    /**
     * 加载图片
     */
    public void loadSignature(Context context, PointF centerPoint) {

        if (needsLoad) {
            needsLoad = false;
            // The old bitmap is freed before the new one is decoded, so the two are never held at
            // once.
            XqBitmapManager.release(signatureBitmap);

            XqBitmap bm = null;

            int largerSide = Math.max(bounds.height(), bounds.width());
            int targetDim = largerSide / 1;

            if (fileName != null) {
                // Files under the app storage path go through rotateBitmapMinus90; asset
                // signatures are used as stored.
                if (fileName.contains(FileUtils.getStoragePath())) {
                    bm = XqBitmapManager.decodeFile("PuzzlesPage", fileName, targetDim);
                    bm = rotateBitmapMinus90(bm);
                } else {
                    String assetPath = "resource/signature/" + fileName;
                    AssetManager am = context.getAssets();
                    InputStream is = null;

                    // An IOException is only logged. bm stays null, and the matrix setup below is
                    // skipped.
                    try {
                        is = am.open(assetPath);
                        bm = XqBitmapManager.decodeStream("PuzzlesPage", is, targetDim);

                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            signatureBitmap = bm;

            // Example: a previous size of 400 x 200 with centerPoint (1.5, 1.5) gives 600 x 300.
            // Since the width is not the smaller value, only the height is clamped to the bounds
            // height. The redraw happens only when the decoded bitmap's larger side differs from
            // targetDim.
            if (fitToBounds) {
                float targetWidth = bitmapWidth * centerPoint.x;
                float targetHeight = bitmapHeight * centerPoint.y;
                if (targetWidth < targetHeight) {
                    // 横向图
                    // 保证 比例调整之后，宽度不能大于 底图的宽度
                    targetWidth = Math.min(targetWidth, bounds.width());
                } else {
                    // 竖向图
                    // 同上
                    targetHeight = Math.min(targetHeight, bounds.height());
                }
                if (signatureBitmap != null && signatureBitmap.getBitmap() != null
                        && targetDim != Math.max(signatureBitmap.getBitmap().getWidth(), signatureBitmap.getBitmap().getHeight())) {
                    Bitmap bm2 = signatureBitmap.getBitmap();
                    Bitmap output = Bitmap.createBitmap((int) targetWidth,
                            (int) targetHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(output);

                    // Draws the whole source stretched into the new size, then frees the decoded
                    // bitmap and wraps the result through the manager.
                    final Rect src = new Rect(0, 0, (int) targetWidth, (int) targetHeight);
                    canvas.drawBitmap(bm2, null, src, null);
                    signatureBitmap.recycle();
                    signatureBitmap = XqBitmapManager.fromBitmap("PuzzlesPage", output);
                    bm = signatureBitmap;
                }
            }
            // Stretches the bitmap to mTargetRect with separate x and y factors. A 400 x 200
            // bitmap gets 0.5 and 0.5 in a 200 x 100 rectangle, but 0.5 and 1.0 in a 200 x 200
            // rectangle.
            if (bm != null && bm.getBitmap() != null) {
                bitmapWidth = signatureBitmap.getBitmap().getWidth();
                bitmapHeight = signatureBitmap.getBitmap().getHeight();

                float scaleH = mTargetRect.width() / bitmapWidth;
                float scaleV = mTargetRect.height() / bitmapHeight;

                //图片对角线的一半
                halfDiagonal = (float) Math.sqrt(mTargetRect.width() * mTargetRect.width()
                        + mTargetRect.height() * mTargetRect.height()) / 2;

                if (firstLoad) {
                    firstLoad = false;

                    // Scale comes first, then translate, so the scaled image's top-left lands on
                    // the rectangle's top-left.
                    bitmapMatrix.reset();
                    bitmapMatrix.postScale(scaleH, scaleV);//如果是拉伸填充这里需要进行修改
                    bitmapMatrix.postTranslate(mTargetRect.left, mTargetRect.top);

                    // Handles are decoded here once; their sizes feed updateHandles on later
                    // loads.
                    initDeleteButton(context);
                    initRotateButton(context);
                } else {
                    // Later loads rebuild corners unrotated around mCenterPoint at the rectangle's
                    // size, and redo the matrix as scale, translate, then rotate about the centre.
                    // Only after that are the corners rotated.
                    mRotation = getRotationAngle(bitmapMatrix);

                    corners[0] = new PointF(mCenterPoint.x
                            - mTargetRect.width() / 2, mCenterPoint.y
                            - mTargetRect.height() / 2);
                    corners[1] = new PointF(mCenterPoint.x
                            + mTargetRect.width() / 2, mCenterPoint.y
                            - mTargetRect.height() / 2);
                    corners[2] = new PointF(mCenterPoint.x
                            + mTargetRect.width() / 2, mCenterPoint.y
                            + mTargetRect.height() / 2);
                    corners[3] = new PointF(mCenterPoint.x
                            - mTargetRect.width() / 2, mCenterPoint.y
                            + mTargetRect.height() / 2);

                    bitmapMatrix.reset();
                    bitmapMatrix.postScale(scaleH, scaleV);//如果是拉伸填充这里需要进行修改
                    bitmapMatrix.postTranslate(corners[0].x, corners[0].y);
                    bitmapMatrix.postRotate(mRotation, mCenterPoint.x,
                            mCenterPoint.y);

                    // Must run while corners are still unrotated. It centres the handles on
                    // corners[0] and corners[2] and rotates them itself, so calling it after the
                    // loop below would rotate them twice.
                    updateHandles();

                    // Points are turned by the negated angle in radians, while matrices get
                    // postRotate with the positive angle in degrees. The same pairing is used in
                    // updateHandles and onTouch.
                    for (int i = 0; i < corners.length; i++) {
                        corners[i] = PuzzleUtils
                                .rotatePoint(
                                        corners[i],
                                        mCenterPoint,
                                        (float) SingleTouchUtils.degreesToRadians(-mRotation));
                    }
                    updatePath();
                }
            }
        }
    }

    /**
     * Rebuilds both handle matrices and quads from corners[0], corners[2] and mRotation, then
     * rebuilds the outline. It expects those corners unrotated and the handle sizes set by an
     * earlier first load; when mRotation is 0 the rotation step is skipped.
     */
    public void updateHandles() {
        deleteMatrix.reset();
        // Puts the handle bitmap's top-left half its size up and to the left of the corner,
        // centring it. A 44 x 44 delete handle on corner (100, 200) starts at (78, 178).
        deleteMatrix.postTranslate(corners[0].x - deleteWidth / 2,
                corners[0].y - deleteHeight / 2);
        mDeleteCorners = new PointF[4];
        mDeleteCorners[0] = new PointF(corners[0].x - deleteWidth / 2,
                corners[0].y - deleteHeight / 2);
        mDeleteCorners[1] = new PointF(corners[0].x + deleteWidth / 2,
                corners[0].y - deleteHeight / 2);
        mDeleteCorners[2] = new PointF(corners[0].x + deleteWidth / 2,
                corners[0].y + deleteHeight / 2);
        mDeleteCorners[3] = new PointF(corners[0].x - deleteWidth / 2,
                corners[0].y + deleteHeight / 2);

        rotateMatrix.reset();
        rotateMatrix.postTranslate(corners[2].x - rotateWidth / 2,
                corners[2].y - rotateHeight / 2);
        mRotateCorners = new PointF[4];
        mRotateCorners[0] = new PointF(corners[2].x - rotateWidth / 2,
                corners[2].y - rotateHeight / 2);
        mRotateCorners[1] = new PointF(corners[2].x + rotateWidth / 2,
                corners[2].y - rotateHeight / 2);
        mRotateCorners[2] = new PointF(corners[2].x + rotateWidth / 2,
                corners[2].y + rotateHeight / 2);
        mRotateCorners[3] = new PointF(corners[2].x - rotateWidth / 2,
                corners[2].y + rotateHeight / 2);

        // All four handle parts turn about mCenterPoint, the same pivot as the image.
        if (mRotation != 0) {
            if (deleteMatrix != null) {
                deleteMatrix.postRotate(mRotation, mCenterPoint.x,
                        mCenterPoint.y);
            }
            if (mDeleteCorners != null) {
                for (int i = 0; i < mDeleteCorners.length; i++) {
                    mDeleteCorners[i] = PuzzleUtils.rotatePoint(
                            mDeleteCorners[i], mCenterPoint,
                            (float) SingleTouchUtils.degreesToRadians(-mRotation));
                }
            }

            if (rotateMatrix != null) {
                rotateMatrix.postRotate(mRotation, mCenterPoint.x,
                        mCenterPoint.y);
            }
            if (mRotateCorners != null) {
                for (int i = 0; i < mRotateCorners.length; i++) {
                    mRotateCorners[i] = PuzzleUtils.rotatePoint(
                            mRotateCorners[i], mCenterPoint,
                            (float) SingleTouchUtils.degreesToRadians(-mRotation));
                }
            }
        }
        updatePath(); // 输出轮廓路径
    }

    /**
     * 逆时针旋转90度
     */
    private XqBitmap rotateBitmapMinus90(XqBitmap bm) {
        if (bm != null && bm.getBitmap() != null && !bm.getBitmap().isRecycled()) {
            Matrix matrix = new Matrix();
            matrix.setRotate(-90f);
            XqBitmap bmp = XqBitmapManager.createBitmap("PuzzlesPage",
                    bm.getBitmap(), 0, 0, bm.getBitmap().getWidth(), bm.getBitmap().getHeight(), matrix, false);
            XqBitmapManager.release(bm);
            if (bmp != null && bmp.getBitmap() != null && !bmp.getBitmap().isRecycled()) {
                return bmp;
            }
        }
        return null;
    }

    /**
     * 初始化旋转按钮
     */
    private void initRotateButton(Context context) {
        if (rotateBitmap == null) {
            int largerSide = bounds.height() > bounds.width() ? bounds.height()
                    : bounds.width();
            int targetDim = largerSide / 1;
            rotateBitmap = XqBitmapManager.decodeResource("PuzzlesPage",
                    context, R.drawable.rotatezoom, targetDim);
        }
        rotateWidth = rotateBitmap.getBitmap().getWidth();
        rotateHeight = rotateBitmap.getBitmap().getHeight();

        rotateMatrix.reset();
        rotateMatrix.postTranslate(mTargetRect.right - rotateWidth / 2, mTargetRect.bottom - rotateHeight / 2);
        mRotateCorners = new PointF[4];
        mRotateCorners[0] = new PointF(corners[2].x - rotateWidth / 2, corners[2].y - rotateHeight / 2);
        mRotateCorners[1] = new PointF(corners[2].x + rotateWidth / 2, corners[2].y - rotateHeight / 2);
        mRotateCorners[2] = new PointF(corners[2].x + rotateWidth / 2, corners[2].y + rotateHeight / 2);
        mRotateCorners[3] = new PointF(corners[2].x - rotateWidth / 2, corners[2].y + rotateHeight / 2);
    }

    /**
     * 初始化删除按钮
     */
    private void initDeleteButton(Context context) {
        if (deleteBitmap == null) {
            int largerSide = bounds.height() > bounds.width() ? bounds.height()
                    : bounds.width();
            int targetDim = largerSide / 1;
            deleteBitmap = XqBitmapManager.decodeResource("PuzzlesPage", context, R.drawable.red_delete_btn, targetDim);
        }
        deleteWidth = deleteBitmap.getBitmap().getWidth();
        deleteHeight = deleteBitmap.getBitmap().getHeight();

        deleteMatrix.reset();
        deleteMatrix.postTranslate(mTargetRect.left - deleteWidth / 2, mTargetRect.top - deleteHeight / 2);
        mDeleteCorners = new PointF[4];
        mDeleteCorners[0] = new PointF(corners[0].x - deleteWidth / 2, corners[0].y - deleteHeight / 2);
        mDeleteCorners[1] = new PointF(corners[0].x + deleteWidth / 2, corners[0].y - deleteHeight / 2);
        mDeleteCorners[2] = new PointF(corners[0].x + deleteWidth / 2, corners[0].y + deleteHeight / 2);
        mDeleteCorners[3] = new PointF(corners[0].x - deleteWidth / 2, corners[0].y + deleteHeight / 2);
    }

    /**
     * Paints the signature through bitmapMatrix, then, when selected, the outline and both
     * handles. The extraOffset parameter, not the field, shifts only the signature up, inside
     * save/restore, so the outline, handles and touch areas stay where corners put them.
     */
    public void draw(Canvas canvas, Paint mPaintItemPath, int extraOffset) {
        if (visible) {
            canvas.save();
            {
                if (signatureBitmap != null && signatureBitmap.getBitmap() != null) {
                    if (extraOffset != 0) {
                        canvas.translate(0, -extraOffset);
                        canvas.drawBitmap(signatureBitmap.getBitmap(), bitmapMatrix, null);
                    } else {
                        canvas.drawBitmap(signatureBitmap.getBitmap(), bitmapMatrix, null);
                    }
                }
            }
            canvas.restore();

            if (selected) {
                if (mOutlinePath != null) {
                    canvas.drawPath(mOutlinePath, mBorderPaint);
                }
                if (deleteBitmap != null && deleteBitmap.getBitmap() != null) {
                    canvas.drawBitmap(deleteBitmap.getBitmap(), deleteMatrix, null);
                }
                if (rotateBitmap != null && rotateBitmap.getBitmap() != null) {
                    canvas.drawBitmap(rotateBitmap.getBitmap(), rotateMatrix, null);
                }
            }
        }
    }

    /**
     * Releases the signature and both handle bitmaps through XqBitmapManager; the fields
     * themselves are not cleared.
     */
    public void recycleBitmaps() {
        XqBitmapManager.release(signatureBitmap);
        XqBitmapManager.release(deleteBitmap);
        XqBitmapManager.release(rotateBitmap);
    }

    public float distance(PointF p1, PointF p2) {
        float x = p1.x - p2.x;
        float y = p1.y - p2.y;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 处理触摸事件
     */
    public boolean onTouch(MotionEvent event) {

        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        // The boxes come from the corner arrays as they stand before this event's move is applied.
        Rect screenBox = PuzzleUtils.boundingRect(corners);
        Rect rotateBox = PuzzleUtils.boundingRect(mRotateCorners);
        Rect deleteBox = PuzzleUtils.boundingRect(mDeleteCorners);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (selected && x > rotateBox.left && x < rotateBox.right
                        && y > rotateBox.top && y < rotateBox.bottom) {
                    isRotating = true;
                    isDeleting = false;
                    isDragging = false;
                    // The pivot is reset to the box centre at the start of each gesture, so zoom
                    // and rotation turn about the image's middle.
                    mCenterPoint.set(screenBox.centerX(), screenBox.centerY());
                    lastTouchPoint.set(x, y);
                    setSelected(true);
                    return true; // 设false 外层touch拿不到touch[move,up] 事件
                } else if (selected && x > deleteBox.left && x < deleteBox.right
                        && y > deleteBox.top && y < deleteBox.bottom) {
                    isRotating = false;
                    isDeleting = true;
                    isDragging = false;
                    setSelected(true);
                    return true;
                } else if (selected && x > screenBox.left && x < screenBox.right
                        && y > screenBox.top && y < screenBox.bottom) {
                    isRotating = false;
                    isDeleting = false;
                    isDragging = true;
                    hasMoved = false;
                    mCenterPoint.set(screenBox.centerX(), screenBox.centerY());
                    lastTouchPoint.set(x, y);
                    isPressed = true;
                    setSelected(true);
                    return true;
                } else if (!isPressed && x > screenBox.left
                        && x < screenBox.right && y > screenBox.top
                        && y < screenBox.bottom) {
                    isPressed = true;
                    return true;
                } else { // 区域外触摸
                    isRotating = false;
                    isDeleting = false;
                    hasMoved = false;
                    isPressed = false;

                    // Consumes the event only when it deselects; an outside touch on an unselected
                    // item returns false.
                    if (selected) {
                        selected = false;
                        if (invalidateCallBack != null) {
                            invalidateCallBack.onInvalidate(
                                    "SignatureChange", null);
                        }
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (selected) {
                    if (isRotating) {
                        // Example: if the last touch was 100 px from the centre and the current
                        // one is 110 px away, the ratio is 1.1.
                        PointF currentTouch = new PointF(x, y);
                        // 引导点到中点的距离
                        float d1 = distance(mCenterPoint, lastTouchPoint);
                        // 滑动点到中点的距离
                        float d2 = distance(mCenterPoint, currentTouch);
                        // 缩放比例
                        mScaleRatio = d2 / d1;
                        // With halfDiagonal 150 the cap is 375 px. Beyond it the size stays the
                        // same, but the rotation below still applies.
                        if (d2 > maxScale * halfDiagonal) {
                            mScaleRatio = 1;
                            Log.d("signature", "centerPoint = " + mCenterPoint + " startDis");
                        }
                        // Every corner is trial-scaled first. If any would leave bounds, the whole
                        // step keeps ratio 1, so a scale step never pushes a corner out of the
                        // area.
                        for (int i = 0; i < corners.length; i++) {// 计算缩放后的点是否在合法范围内
                            float x2 = mCenterPoint.x
                                    + (corners[i].x - mCenterPoint.x)
                                    * mScaleRatio;
                            float y2 = mCenterPoint.y
                                    + (corners[i].y - mCenterPoint.y)
                                    * mScaleRatio;
                            if (x2 < bounds.left || x2 > bounds.right || y2 < bounds.top || y2 > bounds.bottom) {
                                mScaleRatio = 1;
                                break;
                            }
                        }

                        // 缩放
                        if (bitmapMatrix != null) {
                            bitmapMatrix.postScale(mScaleRatio, mScaleRatio, mCenterPoint.x, mCenterPoint.y);
                        }

                        // dx/dy and dx2/dy2 are how far corners 0 and 2 moved. The handles are
                        // shifted by these amounts rather than scaled, so they keep their pixel
                        // size.
                        float dx = 0;
                        float dy = 0;
                        float dx2 = 0;
                        float dy2 = 0;
                        if (corners != null) {
                            float x1 = corners[0].x;
                            float y1 = corners[0].y;
                            float x3 = corners[2].x;
                            float y3 = corners[2].y;

                            for (int i = 0; i < corners.length; i++) { // 重新计算缩放后的坐标点
                                corners[i].x = mCenterPoint.x
                                        + (corners[i].x - mCenterPoint.x)
                                        * mScaleRatio;
                                corners[i].y = mCenterPoint.y
                                        + (corners[i].y - mCenterPoint.y)
                                        * mScaleRatio;
                            }

                            dx = corners[0].x - x1;
                            dy = corners[0].y - y1;
                            dx2 = corners[2].x - x3;
                            dy2 = corners[2].y - y3;
                        }

                        // 删除按钮跟随左上角移动
                        if (mDeleteCorners != null) {

                            for (int i = 0; i < mDeleteCorners.length; i++) {
                                mDeleteCorners[i].x += dx;
                                mDeleteCorners[i].y += dy;
                            }
                            if (deleteMatrix != null) {
                                deleteMatrix.postTranslate(dx, dy);
                            }

                        }
                        // 旋转按钮跟随右下角移动
                        if (mRotateCorners != null) {

                            for (int i = 0; i < mRotateCorners.length; i++) {
                                mRotateCorners[i].x += dx2;
                                mRotateCorners[i].y += dy2;
                            }
                            if (rotateMatrix != null) {
                                rotateMatrix.postTranslate(dx2, dy2);
                            }
                        }

                        // 此处只处理旋转，由余弦定理求夹角
                        double a = SingleTouchUtils.calcDistance(mCenterPoint, lastTouchPoint);
                        double b = SingleTouchUtils.calcDistance(lastTouchPoint, currentTouch);
                        double c = SingleTouchUtils.calcDistance(mCenterPoint, currentTouch);
                        // a, b and c are the sides of the triangle formed by the centre, the last
                        // touch and the current touch; the law of cosines gives the angle at the
                        // centre. For last (100, 0) and current (0, 100) relative to the centre: a
                        // = c = 100, b ≈ 141.4, cosAngle = 0, so the angle is 90 degrees.
                        double cosAngle = (a * a + c * c - b * b) / (2 * a * c);
                        if (cosAngle >= 1) { // avoid NaN error
                            cosAngle = 1;
                        }
                        // 计算夹角角度
                        float rotation = (float) SingleTouchUtils.radiansToDegrees(Math
                                .acos(cosAngle));

                        // 计算旋转方向
                        PointF first = new PointF(lastTouchPoint.x
                                - mCenterPoint.x, lastTouchPoint.y
                                - mCenterPoint.y);
                        PointF second = new PointF(currentTouch.x
                                - mCenterPoint.x, currentTouch.y
                                - mCenterPoint.y);
                        // acos gives only a magnitude; the sign comes from the cross product. In
                        // the example it is 100·100 − 0·0 = 10000, which is positive, so
                        // postRotate gets +90, clockwise on screen where y grows downward.
                        if ((first.x * second.y - first.y * second.x) < 0) { // 叉积
                            rotation = -rotation;
                        }
                        if (bitmapMatrix != null) {
                            bitmapMatrix.postRotate(rotation, mCenterPoint.x,
                                    mCenterPoint.y);
                        }
                        if (corners != null) {
                            for (int i = 0; i < corners.length; i++) {
                                corners[i] = PuzzleUtils
                                        .rotatePoint(
                                                corners[i],
                                                mCenterPoint,
                                                (float) SingleTouchUtils
                                                        .degreesToRadians(-rotation));
                            }
                        }
                        if (deleteMatrix != null) {
                            deleteMatrix.postRotate(rotation, mCenterPoint.x,
                                    mCenterPoint.y);
                        }
                        if (mDeleteCorners != null) {
                            for (int i = 0; i < mDeleteCorners.length; i++) {
                                mDeleteCorners[i] = PuzzleUtils.rotatePoint(
                                        mDeleteCorners[i], mCenterPoint,
                                        (float) SingleTouchUtils
                                                .degreesToRadians(-rotation));
                            }
                        }
                        if (rotateMatrix != null) {
                            rotateMatrix.postRotate(rotation, mCenterPoint.x,
                                    mCenterPoint.y);
                        }
                        if (mRotateCorners != null) {
                            for (int i = 0; i < mRotateCorners.length; i++) {
                                mRotateCorners[i] = PuzzleUtils.rotatePoint(
                                        mRotateCorners[i], mCenterPoint,
                                        (float) SingleTouchUtils
                                                .degreesToRadians(-rotation));
                            }
                        }

                        // Stored so that the next move measures both distance and angle from this
                        // event.
                        lastTouchPoint.set(x, y);
                        updatePath();
                        if (invalidateCallBack != null) {
                            invalidateCallBack.onInvalidate("SignatureChange", null);
                        }
                        return true;
                    } else if (isDragging) {
                        // Deltas are per event: each move compares with the previous one, so
                        // hasMoved is set only when a single step exceeds 5 px on an axis.
                        float dx = x - lastTouchPoint.x;
                        float dy = y - lastTouchPoint.y;
                        if (Math.abs(dx) > 5 || Math.abs(dy) > 5) {
                            hasMoved = true;
                        }
                        // BorderLimit判定禁止拖出边界
                        if (screenBox.right + dx > bounds.right
                                || screenBox.left + dx < 0) {
                            dx = 0;
                        }
                        if (screenBox.bottom + dy > bounds.bottom
                                || screenBox.top + dy < 0) {
                            dy = 0;
                        }

                        if (bitmapMatrix != null) {
                            bitmapMatrix.postTranslate(dx, dy);//拖拽距离
                        }
                        if (corners != null) {
                            for (int i = 0; i < corners.length; i++) {
                                corners[i].x += dx;
                                corners[i].y += dy;
                            }
                        }
                        if (deleteMatrix != null) {
                            deleteMatrix.postTranslate(dx, dy);
                        }
                        if (mDeleteCorners != null) {
                            for (int i = 0; i < mDeleteCorners.length; i++) {
                                mDeleteCorners[i].x += dx;
                                mDeleteCorners[i].y += dy;
                            }
                        }
                        if (rotateMatrix != null) {
                            rotateMatrix.postTranslate(dx, dy);
                        }
                        if (mRotateCorners != null) {
                            for (int i = 0; i < mRotateCorners.length; i++) {
                                mRotateCorners[i].x += dx;
                                mRotateCorners[i].y += dy;
                            }
                        }
                        lastTouchPoint.set(x, y);

                        updatePath();
                        if (invalidateCallBack != null) {
                            invalidateCallBack.onInvalidate("SignatureChange", null);
                        }
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A delete press reports 0 as the second argument, whereas the tap below reports
                // fileName.
                if (isDeleting) {
                    if (clickListener != null) {
                        clickListener.onViewClick("SignatureChange", 0);
                    }
                    return true;
                } else if (isRotating) {
                    return true;
                } else if (isPressed && x > screenBox.left && x < screenBox.right && y > screenBox.top && y < screenBox.bottom) {
                    if (selected == false) {
                        selected = true;
                        updatePath();
                        if (invalidateCallBack != null) {
                            invalidateCallBack.onInvalidate("SignatureChange", null);
                        }
                    } else if (isDragging && !hasMoved) {
                        // 打开界面 选择
                        if (clickListener != null) {
                            clickListener.onViewClick("SignatureChange", fileName);
                        }
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Reads MSKEW_X (index 1) and MSCALE_X (index 0). For scale sx followed by rotation θ these
     * are −sinθ·sy and cosθ·sx, so when sx equals sy the result is θ in degrees (57.29577951308232
     * is 180/π). For example, a 30° postRotate gives atan2(−0.5, 0.866) = −30°, negated to 30.
     */
    public float getRotationAngle(Matrix m) {
        // 弧度转角度
        return (float) -(Math.atan2(getMatrixValue(m, 1), (getMatrixValue(m,
                0))) * 57.29577951308232);
    }

    public float getScaleX(Matrix m) {
        return getMatrixValue(m, 0);
    }

    /**
     * Copies all nine values; the index follows the Matrix constants, e.g. 0 is MSCALE_X, 1 is
     * MSKEW_X and 5 is MTRANS_Y.
     */
    public float getMatrixValue(Matrix m, int index) {
        float elements[] = new float[9];
        m.getValues(elements);
        return elements[index];
    }

    public Rect getBoundary() {
        return bounds;
    }

    public void setBoundary(Rect boundary) {
        bounds = boundary;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Setting the same non-null name again cancels any pending load by clearing needsLoad. Every
     * other case requests a load, including the first call even with null, and a change to or from
     * null.
     */
    public void setFileName(String fileName) {
        if (this.fileName != null && this.fileName.equals(fileName)) {
            needsLoad = false;
        } else {
            needsLoad = true;
        }
        this.fileName = fileName;
    }

    public PointF[] getShapePoints() {
        return mShapePoints;
    }

    public void setShapePoints(PointF[] shapePoints) {
        this.mShapePoints = shapePoints;
    }

    public int getExtraOffset() {
        return this.extraOffset;
    }

    public void setExtraOffset(int extraOffset) {
        this.extraOffset = extraOffset;
    }

    public float[] getExtraValues() {
        return this.extraValues;
    }

    public void setExtraValues(float[] extraValues) {
        this.extraValues = extraValues;
    }

    public boolean isFitToBounds() {
        return fitToBounds;
    }

    public void setFitToBounds(boolean fit) {
        this.fitToBounds = fit;
    }

    public PointF getCenterPoint() {
        return this.mCenterPoint;
    }

    /**
     * Stored by reference; updateLayout and onTouch overwrite this object's coordinates in place.
     */
    public void setCenterPoint(PointF mCenterPoint) {
        this.mCenterPoint = mCenterPoint;
    }

    public PointF[] getCorners() {
        return corners;
    }

    /**
     * Stored by reference. Drag and moveUp change the points in place, while rotation and reload
     * replace the array entries.
     */
    public void setCorners(PointF corners[]) {
        this.corners = corners;
    }

    /**
     * Read by updateHandles. updateLayout resets it to 0, and a non-first loadSignature replaces
     * it with the angle read from bitmapMatrix.
     */
    public void setRotation(float rotation) {
        this.mRotation = rotation;
    }

    public void setLayoutType(int type) {
        this.layoutType = type;
    }

    /**
     * Shifts the image, corners, handles and outline up by the given offset, but only while
     * bitmapMatrix's y translation is greater than the bounds height. Example: bounds height 1200,
     * translation 1300 and offset 200 move it to 1100, and a second call then does nothing.
     */
    public void moveUp(int extraOffset) {
        // 图片纵向位移超过边界高度时上移，更新变换矩阵
        int boundHeight = bounds.height();
        float imgCenter = getMatrixValue(bitmapMatrix, Matrix.MTRANS_Y);
        boolean flag = imgCenter > boundHeight;
        if (flag) {
            float offSetY = -extraOffset;
            if (bitmapMatrix != null) {
                bitmapMatrix.postTranslate(0, offSetY);
            }
            if (corners != null) {
                for (int i = 0; i < corners.length; i++) {
                    corners[i].x += 0;
                    corners[i].y += offSetY;
                }
            }
            if (deleteMatrix != null) {
                deleteMatrix.postTranslate(0, offSetY);
            }
            if (mDeleteCorners != null) {
                for (int i = 0; i < mDeleteCorners.length; i++) {
                    mDeleteCorners[i].x += 0;
                    mDeleteCorners[i].y += offSetY;
                }
            }
            if (rotateMatrix != null) {
                rotateMatrix.postTranslate(0, offSetY);
            }
            if (mRotateCorners != null) {
                for (int i = 0; i < mRotateCorners.length; i++) {
                    mRotateCorners[i].x += 0;
                    mRotateCorners[i].y += offSetY;
                }
            }
            updatePath(); // 输出轮廓路径
        }
    }

}
