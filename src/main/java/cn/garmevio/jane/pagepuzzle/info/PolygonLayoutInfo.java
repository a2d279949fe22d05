package cn.garmevio.jane.pagepuzzle.info;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.jane.pagepuzzle.data.LayoutArea;
import cn.garmevio.jane.pagepuzzle.data.LayoutData;
import cn.garmevio.jane.pagepuzzle.data.LayoutParameter;
import cn.garmevio.jane.pagepuzzle.data.LayoutPiece;
import cn.garmevio.jane.pagepuzzle.puzzleinterface.PuzzleInvalidateCallBack;
import cn.garmevio.jane.pagepuzzle.puzzleinterface.PuzzleViewClickListener;
import cn.garmevio.jane.pagepuzzle.save.SavePolygonLayoutInfo;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.puzzleVideo.info.TepFilterInfo;
import cn.garmevio.renderScript.RsFilter;

/**
 * A layout collage (mode 16390): the areas of a LayoutData inside rect, one picture piece in each,
 * with the outer padding, the gap between areas and the corner radius as ratios. A finger drags
 * the picture inside its area, two fingers scale it; a tap selects the piece and is reported as
 * "layoutChange" with the piece (null when deselected). Each slot keeps its own filter.
 */
public class PolygonLayoutInfo {

    private static final String TAG = "PolygonLayoutInfo";
    private static final String ACTION = "layoutChange";

    private Rect rect;
    private RotationImg[] picPathList;
    private float selectedRatio;
    private int selectedLayout;
    private boolean automation;
    private boolean isFirstTime;
    private LayoutData layoutData;
    private LayoutParameter parameter;
    private float piecePaddingRatio;
    private float outerPaddingRatio;
    private float pieceRadianRatio;
    private ArrayList<TepFilterInfo> filterInfos = new ArrayList<>();
    private final ArrayList<LayoutPiece> pieces = new ArrayList<>();
    /** The pictures as loaded, one per slot. */
    public ArrayList<XqBitmap> mBmpList = new ArrayList<>();
    /** The pictures with each slot's filter applied, as the pieces show them. */
    private ArrayList<XqBitmap> finalBmpList = new ArrayList<>();
    private boolean[] reloadFlags = new boolean[0];
    private boolean[] alphaReloadFlags = new boolean[0];
    private boolean[] dropMatrixFlags = new boolean[0];
    private Context context;
    private PuzzleViewClickListener clickListener;
    private PuzzleInvalidateCallBack initCallback;
    private int selectedPiece = -1;
    private LayoutPiece touchPiece;
    private float downX, downY, startDistance;
    private boolean moved;

    public Rect getRect() {
        return rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public void setPicPathList(RotationImg[] picPathList) {
        this.picPathList = picPathList;
        reloadFlags = new boolean[picPathList == null ? 0 : picPathList.length];
        alphaReloadFlags = new boolean[reloadFlags.length];
        dropMatrixFlags = new boolean[reloadFlags.length];
    }

    public RotationImg[] getRotationImg() {
        return picPathList;
    }

    public float getSelectedRatio() {
        return selectedRatio;
    }

    public void setSelectedRatio(float selectedRatio) {
        this.selectedRatio = selectedRatio;
    }

    public int getSelectedLayout() {
        return selectedLayout;
    }

    public void setSelectedLayout(int selectedLayout) {
        this.selectedLayout = selectedLayout;
    }

    public void setAutomation(boolean automation) {
        this.automation = automation;
    }

    public void setIsFirstTime(boolean isFirstTime) {
        this.isFirstTime = isFirstTime;
    }

    public void setPuzzleClickListener(PuzzleViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setPuzzleInitBitmapCallback(PuzzleInvalidateCallBack callback) {
        this.initCallback = callback;
    }

    public ArrayList<TepFilterInfo> getTepFilterInfo() {
        return filterInfos;
    }

    /**
     * Sets the filter of one slot; index -1 gives every slot the filter.
     */
    public void setTepFilterInfo(TepFilterInfo info, int index) {
        int count = picPathList != null ? picPathList.length : 0;
        while (filterInfos.size() < Math.max(count, index + 1)) {
            filterInfos.add(null);
        }
        if (index < 0) {
            for (int i = 0; i < filterInfos.size(); i++) {
                filterInfos.set(i, info);
            }
            Arrays.fill(alphaReloadFlags, true);
        } else {
            filterInfos.set(index, info);
            if (index < alphaReloadFlags.length) {
                alphaReloadFlags[index] = true;
            }
        }
    }

    public void setAlphaReload(int id, boolean reload) {
        if (id >= 0 && id < alphaReloadFlags.length) {
            alphaReloadFlags[id] = reload;
        }
    }

    public void setReloadImg(int id, boolean keepMatrix) {
        if (id >= 0 && id < reloadFlags.length) {
            reloadFlags[id] = true;
            dropMatrixFlags[id] = !keepMatrix;
        }
    }

    public LayoutData getLayoutData() {
        return layoutData;
    }

    public float getPiecePaddingRatio() {
        return piecePaddingRatio;
    }

    public float getOuterPaddingRatio() {
        return outerPaddingRatio;
    }

    public float getPieceRadianRatio() {
        return pieceRadianRatio;
    }

    /**
     * Lays the areas of data into rect: data's rects are x, y, width, height on a stage of
     * data's width and height; pivotX, pivotY and rotation carry the gap, the outer padding and
     * the corner radius ratios.
     */
    public void init(LayoutData data) {
        if (data == null || rect == null || rect.width() == 0 || rect.height() == 0) {
            return;
        }
        layoutData = data;
        piecePaddingRatio = data.getPivotX();
        outerPaddingRatio = data.getPivotY();
        pieceRadianRatio = data.getRotation();
        parameter = new LayoutParameter();
        parameter.setRootArea(-1, new RectF(0, 0, rect.width(), rect.height()));
        parameter.setWidth(rect.width());
        parameter.setHeight(rect.height());
        parameter.setOriginalWidth(rect.width());
        parameter.setOriginalHeight(rect.height());
        float sx = data.getWidth() > 0 ? rect.width() / data.getWidth() : 1f;
        float sy = data.getHeight() > 0 ? rect.height() / data.getHeight() : 1f;
        parameter.loadFromData(data, sx, sy);
        parameter.setLineScale(outerPaddingRatio);
        parameter.setGapScale(piecePaddingRatio);
        parameter.setCornerRadius(pieceRadianRatio);
    }

    public void setLayoutData(LayoutData data) {
        init(data);
        clearPieces();
        if (context != null) {
            addPieces(context, finalBmpList);
        }
    }

    public void setOuterPadding(float ratio) {
        outerPaddingRatio = ratio;
        if (parameter != null) {
            parameter.setLineScale(ratio);
            refit();
        }
    }

    public void setPiecePadding(float ratio) {
        piecePaddingRatio = ratio;
        if (parameter != null) {
            parameter.setGapScale(ratio);
            refit();
        }
    }

    public void setPieceRadianRatio(float ratio) {
        pieceRadianRatio = ratio;
        if (parameter != null) {
            parameter.setCornerRadius(ratio);
            invalidate();
        }
    }

    private void refit() {
        for (LayoutPiece piece : pieces) {
            piece.fitToRect(new RectF(piece.getArea().getContentRect()), 0);
        }
        invalidate();
    }

    /**
     * Loads every slot's picture (or only those marked for reload), applies the filters and fills
     * the areas, then tells the init callback.
     */
    public void initBitmap(Context context) {
        this.context = context;
        if (picPathList == null) {
            return;
        }
        boolean all = mBmpList.size() != picPathList.length;
        if (all) {
            recycle();
        }
        boolean changed = all;
        for (int i = 0; i < picPathList.length; i++) {
            if (all || reloadFlags[i]) {
                XqBitmap bmp = loadPicture(picPathList[i]);
                if (all) {
                    mBmpList.add(bmp);
                } else {
                    if (!finalBmpList.contains(mBmpList.get(i))) {
                        XqBitmapManager.release(mBmpList.get(i));
                    }
                    mBmpList.set(i, bmp);
                }
                reloadFlags[i] = false;
                alphaReloadFlags[i] = true;
                changed = true;
            }
            if (alphaReloadFlags[i]) {
                changed = true;
            }
        }
        if (changed || pieces.isEmpty()) {
            ArrayList<Matrix> kept = all ? null : getCurMatrixArray();
            clearPieces();
            addPiecesWithFilter(mBmpList);
            if (kept != null) {
                for (int i = 0; i < pieces.size() && i < kept.size(); i++) {
                    if (i >= dropMatrixFlags.length || !dropMatrixFlags[i]) {
                        pieces.get(i).setMatrix(kept.get(i));
                    }
                }
            }
            Arrays.fill(dropMatrixFlags, false);
        }
        if (initCallback != null) {
            initCallback.onInvalidate(ACTION, null);
        }
    }

    private XqBitmap loadPicture(RotationImg img) {
        if (img == null || TextUtils.isEmpty(img.getPic())) {
            return null;
        }
        int max = rect != null ? Math.max(rect.width(), rect.height()) : 1080;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(img.getPic(), opts);
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= max && opts.outHeight / (sample * 2) >= max) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(img.getPic(), opts);
        if (bitmap == null) {
            return null;
        }
        if (img.getRotation() % 360 != 0) {
            Matrix m = new Matrix();
            m.postRotate(img.getRotation());
            Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            if (turned != bitmap) {
                bitmap.recycle();
            }
            bitmap = turned;
        }
        return XqBitmapManager.wrap(TAG, bitmap);
    }

    /**
     * Gives each picture its slot's filter (blended by the filter's alpha), then fills the areas.
     */
    public void addPiecesWithFilter(ArrayList<XqBitmap> bitmaps) {
        ArrayList<XqBitmap> filtered = new ArrayList<>();
        for (int i = 0; i < bitmaps.size(); i++) {
            XqBitmap src = bitmaps.get(i);
            XqBitmap out = src;
            TepFilterInfo info = i < filterInfos.size() ? filterInfos.get(i) : null;
            if (context != null && src != null && src.getBitmap() != null && info != null
                    && info.getName() != null && !"ORIGINAL".equals(info.getName())) {
                Bitmap fx = RsFilter.compositeLayers(context, src.getBitmap().copy(Bitmap.Config.ARGB_8888, true),
                        info.getLookupBitmap(context), info.getMaskBitmaps(context), info.getComOps(), info.getSrcAlphas());
                Bitmap blended = RsFilter.overlayWithAlpha(src.getBitmap(), fx, (int) (255 * info.getAlpha()));
                if (blended != null) {
                    if (fx != null && fx != blended) {
                        fx.recycle();
                    }
                    out = XqBitmapManager.wrap(TAG, blended);
                } else if (fx != null) {
                    out = XqBitmapManager.wrap(TAG, fx);
                }
            }
            if (i < alphaReloadFlags.length) {
                alphaReloadFlags[i] = false;
            }
            filtered.add(out);
        }
        for (XqBitmap old : finalBmpList) {
            if (old != null && !bitmaps.contains(old) && !filtered.contains(old)) {
                XqBitmapManager.release(old);
            }
        }
        finalBmpList = filtered;
        if (context != null) {
            addPieces(context, filtered);
        }
    }

    public ArrayList<XqBitmap> getBmpList() {
        return mBmpList;
    }

    public ArrayList<XqBitmap> getFinalBmpArray() {
        return finalBmpList;
    }

    /**
     * One piece per area, filled with the picture of the same slot (pictures repeat when there
     * are fewer), each fitted to cover its area.
     */
    public void addPieces(Context context, List<XqBitmap> bitmaps) {
        addPieces(context, bitmaps, null, null);
    }

    /**
     * As addPieces, placing each picture as saved in drawables (scaled from the saved layout's
     * size to rect) and marking it zoomed as in zoomArray.
     */
    public void addPieces(Context context, List<XqBitmap> bitmaps, ArrayList<LayoutData.DrawableVO> drawables, ArrayList<Boolean> zoomArray) {
        this.context = context;
        if (parameter == null || bitmaps == null || bitmaps.isEmpty()) {
            return;
        }
        float sx = 1f, sy = 1f;
        if (layoutData != null && layoutData.getWidth() > 0 && layoutData.getHeight() > 0 && rect != null) {
            sx = rect.width() / layoutData.getWidth();
            sy = rect.height() / layoutData.getHeight();
        }
        List<LayoutArea> areas = parameter.getAreas();
        for (int i = 0; i < areas.size(); i++) {
            XqBitmap xb = bitmaps.get(i % bitmaps.size());
            if (xb == null || xb.getBitmap() == null || xb.getBitmap().isRecycled()) {
                continue;
            }
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), xb.getBitmap());
            LayoutArea area = areas.get(i);
            LayoutPiece piece = new LayoutPiece(drawable, area, new Matrix(), i);
            if (drawables != null && i < drawables.size() && drawables.get(i).getRect() != null) {
                RectF saved = new RectF(drawables.get(i).getRect());
                saved.set(saved.left * sx, saved.top * sy, saved.right * sx, saved.bottom * sy);
                piece.fitToRect(saved, drawables.get(i).getRotation());
            } else {
                piece.fitToRect(new RectF(area.getContentRect()), 0);
            }
            piece.setFitted(zoomArray != null && i < zoomArray.size() && Boolean.TRUE.equals(zoomArray.get(i)));
            pieces.add(piece);
        }
    }

    public void clearPieces() {
        pieces.clear();
        selectedPiece = -1;
    }

    public void clearSelectedPiece() {
        if (selectedPiece != -1) {
            selectedPiece = -1;
            invalidate();
        }
    }

    public LayoutData getCurLayoutData() {
        return parameter != null ? parameter.buildLayoutData(pieces) : layoutData;
    }

    public ArrayList<Matrix> getCurMatrixArray() {
        ArrayList<Matrix> list = new ArrayList<>();
        for (LayoutPiece piece : pieces) {
            list.add(new Matrix(piece.getMatrix()));
        }
        return list;
    }

    public ArrayList<Boolean> getCurZoomArray() {
        ArrayList<Boolean> list = new ArrayList<>();
        for (LayoutPiece piece : pieces) {
            list.add(piece.isFitted());
        }
        return list;
    }

    /**
     * Puts back the pictures' saved matrices and zoom marks, piece by piece.
     */
    public void setPieceMatrix(LayoutData data, ArrayList<Matrix> matrices, ArrayList<Boolean> zoomFlags) {
        for (int i = 0; i < pieces.size(); i++) {
            if (matrices != null && i < matrices.size() && matrices.get(i) != null) {
                pieces.get(i).setMatrix(matrices.get(i));
            }
            if (zoomFlags != null && i < zoomFlags.size() && zoomFlags.get(i) != null) {
                pieces.get(i).setFitted(zoomFlags.get(i));
            }
        }
    }

    public SavePolygonLayoutInfo getSavePolygonLayoutInfo() {
        return new SavePolygonLayoutInfo(getCurLayoutData(), picPathList, filterInfos, getCurZoomArray());
    }

    public void setImageZoomIn(int id) {
        if (id >= 0 && id < pieces.size()) {
            pieces.get(id).scaleTo(1.1f);
            invalidate();
        }
    }

    public void setImageZoomOut(int id) {
        if (id >= 0 && id < pieces.size()) {
            pieces.get(id).scaleTo(1f / 1.1f);
            invalidate();
        }
    }

    public void setImageRotate(int id) {
        if (id >= 0 && id < pieces.size()) {
            pieces.get(id).rotate(90);
            invalidate();
        }
    }

    public void draw(Canvas canvas, Paint paint) {
        for (LayoutPiece piece : pieces) {
            piece.draw(canvas);
        }
        if (selectedPiece >= 0 && selectedPiece < pieces.size()) {
            Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
            frame.setStyle(Paint.Style.STROKE);
            frame.setStrokeWidth(4);
            frame.setColor(Color.rgb(0xFF, 0x8A, 0x00));
            canvas.drawRect(pieces.get(selectedPiece).getArea().getContentRect(), frame);
        }
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchPiece = null;
                moved = false;
                for (LayoutPiece piece : pieces) {
                    if (piece.containsPoint(event.getX(), event.getY())) {
                        touchPiece = piece;
                        break;
                    }
                }
                if (touchPiece == null) {
                    return false;
                }
                downX = event.getX();
                downY = event.getY();
                touchPiece.saveMatrix();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (touchPiece != null && event.getPointerCount() == 2) {
                    startDistance = spacing(event);
                    downX = (event.getX(0) + event.getX(1)) / 2;
                    downY = (event.getY(0) + event.getY(1)) / 2;
                    touchPiece.saveMatrix();
                    moved = true;
                }
                return touchPiece != null;
            case MotionEvent.ACTION_MOVE:
                if (touchPiece == null) {
                    return false;
                }
                if (event.getPointerCount() >= 2 && startDistance > 0) {
                    float f = spacing(event) / startDistance;
                    float cx = (event.getX(0) + event.getX(1)) / 2;
                    float cy = (event.getY(0) + event.getY(1)) / 2;
                    touchPiece.scaleAndTranslate(f, f, new PointF(downX, downY), cx - downX, cy - downY);
                } else {
                    float dx = event.getX() - downX, dy = event.getY() - downY;
                    if (Math.abs(dx) + Math.abs(dy) > 8) {
                        moved = true;
                    }
                    if (moved) {
                        touchPiece.resetAndTranslate(dx, dy);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (touchPiece != null) {
                    startDistance = 0;
                    int keep = event.getActionIndex() == 0 ? 1 : 0;
                    downX = event.getX(keep);
                    downY = event.getY(keep);
                    touchPiece.saveMatrix();
                }
                return touchPiece != null;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchPiece == null) {
                    return false;
                }
                LayoutPiece piece = touchPiece;
                touchPiece = null;
                startDistance = 0;
                if (moved) {
                    if (initCallback != null) {
                        piece.fitToAreaIfNotCovering(initCallback, false);
                    }
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    selectedPiece = selectedPiece == piece.getIndex() ? -1 : piece.getIndex();
                    if (clickListener != null) {
                        clickListener.onViewClick(ACTION, selectedPiece == -1 ? null : piece);
                    }
                }
                invalidate();
                return true;
            default:
                return touchPiece != null;
        }
    }

    private static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void invalidate() {
        if (initCallback != null) {
            initCallback.onInvalidate(ACTION, null);
        }
    }

    public void recycle() {
        for (XqBitmap b : finalBmpList) {
            if (b != null && !mBmpList.contains(b)) {
                XqBitmapManager.release(b);
            }
        }
        for (XqBitmap b : mBmpList) {
            XqBitmapManager.release(b);
        }
        finalBmpList = new ArrayList<>();
        mBmpList = new ArrayList<>();
        pieces.clear();
    }
}
