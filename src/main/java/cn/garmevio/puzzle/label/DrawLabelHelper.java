/*
 * Keeps a list of text-label bitmaps laid over a displayed image, scales them against a 1334-pixel
 * reference width, draws them, and lets the user drag, flip or long-press them through touch
 * events. One shared instance from getInstance or reset holds the label list, the display rect,
 * the selected index and the touch state. Positions are kept in display pixels; exportLabels and
 * saveLabels turn them into fractions of displayRect, and loadLabels and drawMixLabels turn
 * fractions back into pixels. initDisplay supplies the rect and resources that scaling, placing,
 * exporting and loading read. A touch runs DOWN (record and schedule a long-press check), MOVE
 * (drag and clamp), then UP or CANCEL (flip if it was a plain tap).
 */
package cn.garmevio.puzzle.label;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;

import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.page.community.JaneCommunityGlobalHub;
import cn.garmevio.jane.pagepuzzle.puzzleinterface.PuzzleInvalidateCallBack;
import cn.garmevio.puzzleMix.parseObject.MixLabel;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.tianutils.ShareData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DrawLabelHelper {

    /**
     * Label bitmaps are sized as if for a 1334-pixel-wide canvas. scaleBitmap and drawMixLabels
     * multiply by displayRect.width()/1334, so on a 1334-wide display a label keeps its size, and
     * on a 667-wide display it is halved.
     */
    public static final int DESIGN_WIDTH = 1334;//标准参照宽度
    /**
     * Replaced by reset and created lazily by getInstance; the touch and invalidate code reads
     * callbacks through getInstance, so it works on whichever instance is current.
     */
    private static DrawLabelHelper INSTANCE = null;
    /**
     * Set by initDisplay. Its width and height convert between pixel positions and stored
     * fractions, and its edges bound dragging in clampSelectedToBounds.
     */
    private Rect displayRect = null;


    private static final String BMP_LABEL_PATH = Environment.getExternalStorageDirectory() + File.separator + "bmpLabel.jpg";

    /**
     * Order matters: drawLabels paints later entries on top, while hitTest selects the lowest
     * index that contains the touch point. selectedIndex indexes into this list.
     */
    private ArrayList<DrawLabelInfo> labelInfos = new ArrayList<>();
    /**
     * Reset to a horizontal mirror (scale -1, 1) on each flip in flipSelected.
     */
    private Matrix flipMatrix = new Matrix();
    private boolean visible = true;

    /**
     * Shared paint for drawLabels; initDisplay turns on anti-aliasing and bitmap filtering.
     */
    Paint paint = new Paint();
    /**
     * Static, so these two flags outlive reset. longPressing is true from ACTION_DOWN until UP or
     * CANCEL; moved becomes true once a drag passes 10 pixels.
     */
    private static boolean longPressing = false;
    private static boolean moved = false;
    /**
     * Only hitTest sets this to true, and it stays true after the finger leaves the label, so
     * later MOVE and UP events of the same gesture are still handled. POINTER_UP, UP and CANCEL
     * clear it.
     */
    private boolean touchingLabel = false;
    /**
     * Finger position at ACTION_DOWN. MOVE measures the total offset from here rather than from
     * the previous event.
     */
    private int downX = 0;
    private int downY = 0;

    /**
     * Selected label's position at ACTION_DOWN. Each MOVE resets the label to this point before
     * applying the total offset, so offsets do not accumulate.
     */
    private int labelStartX = 0;
    private int labelStartY = 0;

    /**
     * Posts longPressRunnable on the main thread; DOWN clears any earlier post first, so only one
     * long-press check is pending.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private Callback listener = null;

    /**
     * 起始边距
     */
    private int topMargin;
    /**
     * Receives onInvalidate("LabelChange", null) after drag moves and successful flips.
     */
    private PuzzleInvalidateCallBack invalidateCallBack;
    /**
     * Static flag. It is set by longPressRunnable or setLongPressTriggered, and it stops the
     * release from flipping. It is cleared wherever onLabelCleared is sent to a listener.
     */
    private static boolean longPressTriggered = false;
    /**
     * Passed to EditLabeView.createLabelBitmap whenever a label bitmap is rebuilt; loadLabels and
     * drawMixLabels depend on initDisplay having set it.
     */
    private Resources resources;

    /**
     * -1 means no selection; every accessor checks the range before indexing labelInfos.
     */
    private int selectedIndex = -1;
    private boolean editing = false;

    /**
     * Private, so instances come only from getInstance or reset.
     */
    private DrawLabelHelper() {

    }

    /**
     * The first call adopts rect as is. A later call whose height differs, while labels exist,
     * rebuilds and repositions every label from the old rect to the new one. A change in width
     * alone only replaces the rect. Every call also resets topMargin to 0, so setTopMargin has to
     * follow initDisplay.
     */
    public void initDisplay(Resources resources, Rect rect) {
        if (displayRect == null) {
            //displayRect是自身的位置信息
            displayRect = rect;
        }
        //当前图片位置信息的大小变化了
        if (displayRect.height() != rect.height() && labelInfos.size() != 0) {
            // displayRect must already hold the new rect when rescaleLabels runs, because
            // scaleBitmap and the position math read it; sourceRect keeps the old size for the
            // ratio.
            Rect sourceRect = displayRect;
            displayRect = rect;
            rescaleLabels(resources, sourceRect);//校正标签位置和大小
        } else {
            displayRect = rect;
        }
        this.resources = resources;
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        setTopMargin(0);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }


    /**
     * 编码文字标签
     */
    public String encodeLabels() {
        // Each label becomes icon index, File.pathSeparator (":" on Android), text, then ",". For
        // example, icon 2 with text "cat" gives "2:cat,". An empty list gives "".
        StringBuilder sb = new StringBuilder();
        if (labelInfos != null && labelInfos.size() != 0) {
            for (int j = 0; j < labelInfos.size(); j++) {
                int icon_index = EditLabeView.getIconIndex(labelInfos.get(j).getIconType());
                String text = labelInfos.get(j).getText();
                sb.append(icon_index).append(File.pathSeparator).append(text).append(",");
            }
        }
        return sb.toString();
    }


    public void setInvalidateCallBack(PuzzleInvalidateCallBack invalidateCallBack) {
        this.invalidateCallBack = invalidateCallBack;
    }

    public PuzzleInvalidateCallBack getInvalidateCallBack() {
        return invalidateCallBack;
    }

    /**
     * Draws stored MixLabel records straight onto canvas without adding them to labelInfos. Each
     * bitmap is rebuilt, scaled by displayRect.width()/1334, placed at its fractional x and y
     * times the display size, and shifted up by topMArgin, a parameter separate from the topMargin
     * field.
     */
    public void drawMixLabels(Canvas canvas, ArrayList<MixLabel> mixLabels, int topMArgin) {
        if (mixLabels != null && mixLabels.size() != 0) {
            for (int i = 0; i < mixLabels.size(); i++) {
                MixLabel label = mixLabels.get(i);
                // A stored x of 0.25 on an 800-wide display puts the label's left edge at 200.
                int startX = (int) (label.getX() * displayRect.width());
                int startY = (int) (label.getY() * displayRect.height());
                EditLabeView.ICON_TYPE icon_index = EditLabeView.getIconType(label.getType_index());
                EditLabeView.LABEL_TYPE style = EditLabeView.getLabelType(label.getStyle_index());
                boolean isInvert = label.isXinvert();
                Bitmap bitmap = EditLabeView.createLabelBitmap(resources, label.getText(), icon_index, style, isInvert);

                //按照设备的像素比1334进行缩放
                float scale = (float) displayRect.width() / DESIGN_WIDTH;
                // The aspect ratio fixes the height from the rounded width. For example, on a
                // 667-wide display the scale is 0.5, so a 300x80 bitmap becomes 150 wide, and
                // 150/3.75 gives 40 high.
                float whRatio = (float) bitmap.getWidth() / bitmap.getHeight();
                int dstWidth = Math.round(bitmap.getWidth() * scale);
                int dstHeight = Math.round(dstWidth / whRatio);
                // The per-axis factors are recomputed from the rounded sizes so the matrix maps
                // the source exactly onto dst.
                float scaleX = (float) dstWidth / (float) bitmap.getWidth();
                float scaleY = (float) dstHeight / (float) bitmap.getHeight();

                Bitmap dst = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
                //建立矩阵，进行比例缩放
                Matrix matrix = new Matrix();
                matrix.setScale(scaleX, scaleY);
                //建立画布,尺寸是缩放后的尺寸
                Paint paint1 = new Paint();
                paint1.setFilterBitmap(true);
                if (dst != null) {
                    Canvas drawCanvas = new Canvas(dst);
                    drawCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                    drawCanvas.drawBitmap(bitmap, matrix, paint1);
                }
                assert dst != null;
                // save and restore undo the upward translate, so each label in the loop starts
                // from the caller's transform.
                canvas.save();
                canvas.translate(0, -topMArgin);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                canvas.drawBitmap(dst, startX, startY, paint1);
                canvas.restore();

            }
        }
    }

    /**
     * release deletes the old labels one by one, so a set listener gets onLabelCleared once per
     * label. The static touch flags are not reset.
     */
    public static void reset() {
        if (null != INSTANCE) {
            INSTANCE.release();
            INSTANCE = null;
        }
        INSTANCE = new DrawLabelHelper();
    }

    /**
     * Double-checked creation under the class lock; later calls return the same object until reset
     * replaces it.
     */
    public static DrawLabelHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (DrawLabelHelper.class) {
                if (null == INSTANCE) {
                    INSTANCE = new DrawLabelHelper();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 设置顶部边距
     *
     * @param topMargin
     */
    public void setTopMargin(int topMargin) {
        // Read only when addLabel or addLabelWithInvert centers a label with no position on a
        // display at least as tall as ShareData.getScreenHeight().
        this.topMargin = topMargin;
    }

    /**
     * A null or already recycled bitmap is ignored. Otherwise the scaled result is stored and the
     * passed bitmap is recycled, so callers must not use it afterwards. The given Point is stored
     * as is and later changed in place by dragging.
     */
    public void addLabel(Bitmap bitmap, Point position, EditLabeView.ICON_TYPE iconType, EditLabeView.LABEL_TYPE labelType, String text) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        DrawLabelInfo info = new DrawLabelInfo();
        Bitmap bit = scaleBitmap(bitmap);
        bitmap.recycle();
        info.setBitmap(bit);
        info.setInvert(false);
        info.setIconType(iconType);
        info.setLabelType(labelType);
        info.setText(text);
        // With no position, the label is centered. For example, on a 1000x2400 display with screen
        // height 2000, a 150x38 label and topMargin 100, x = (1000-150)/2 = 425 and y =
        // (2000-38)/2 + 100 = 1081.
        if (position == null) {
            if (bit == null || bit.isRecycled()) {
                position = new Point();
            } else {
                int x, y;
                // When the display is shorter than the screen, the label is centered in the
                // display; otherwise it is centered on the screen height plus the margin.
                if (displayRect.height() < ShareData.getScreenHeight()) {//画板居中
                    x = (displayRect.width() - bit.getWidth()) / 2;
                    y = (displayRect.height() - bit.getHeight()) / 2;
                } else {//按屏幕高度居中并加上顶部边距
                    x = (displayRect.width() - bit.getWidth()) / 2;
                    y = (ShareData.getScreenHeight() - bit.getHeight()) / 2 + topMargin;
                }
                position = new Point(x, y);
            }
        }
        info.setPosition(position);
        labelInfos.add(info);
    }


    /**
     * Same steps as addLabel but keeps the given invert flag; loadLabels uses it to restore saved
     * labels.
     */
    private void addLabelWithInvert(Bitmap bitmap, Point position, EditLabeView.ICON_TYPE iconType, EditLabeView.LABEL_TYPE labelType, String text, boolean isInvert) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        DrawLabelInfo info = new DrawLabelInfo();
        Bitmap bit = scaleBitmap(bitmap);
        bitmap.recycle();
        info.setBitmap(bit);
        info.setInvert(isInvert);
        info.setIconType(iconType);
        info.setLabelType(labelType);
        info.setText(text);
        if (position == null) {
            if (bit == null || bit.isRecycled()) {
                position = new Point();
            } else {
                int x, y;
                if (displayRect.height() < ShareData.getScreenHeight()) {//画板居中
                    x = (displayRect.width() - bit.getWidth()) / 2;
                    y = (displayRect.height() - bit.getHeight()) / 2;
                } else {//按屏幕高度居中并加上顶部边距
                    x = (displayRect.width() - bit.getWidth()) / 2;
                    y = (ShareData.getScreenHeight() - bit.getHeight()) / 2 + topMargin;
                }
                position = new Point(x, y);
            }
        }
        info.setPosition(position);
        labelInfos.add(info);
    }

    /**
     * The result is bitmap.width × displayRect.width / 1334 wide, with the aspect ratio kept. For
     * example, a 200x50 bitmap on a 1000-wide display gives 200/1334 × 1000 = 149.9, which rounds
     * to 150 wide; 150/4 = 37.5 rounds to 38 high.
     */
    @Nullable
    private Bitmap scaleBitmap(Bitmap bitmap) {
        Bitmap bit;
        //按照设备的像素比1334进行缩放
        float scale = bitmap.getWidth() / (float) DESIGN_WIDTH;
        float whRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
        int dstWidth = Math.round((float) displayRect.width() * scale);
        int dstHeight = Math.round(dstWidth / whRatio);
        bit = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
        return bit;
    }

    /**
     * Rebuilds the selected label's content while keeping its position and invert flag. The old
     * bitmap is recycled and replaced by a scaled version of the one passed. With no selection
     * nothing happens, and the passed bitmap is not recycled.
     */
    public void updateSelectedLabel(Bitmap bitmap, EditLabeView.ICON_TYPE iconType, EditLabeView.LABEL_TYPE labelType, String text) {
        if (selectedIndex >= 0 && selectedIndex < labelInfos.size()) {
            DrawLabelInfo selected = labelInfos.get(selectedIndex);
            if (selected.getBitmap() != null && !selected.getBitmap().isRecycled()) {
                selected.getBitmap().recycle();
            }
            selected.setIconType(iconType);
            selected.setLabelType(labelType);
            selected.setText(text);
            selected.setBitmap(scaleBitmap(bitmap));
        }
    }

    /**
     * Same as updateSelectedLabel but also stores the invert flag that was used to draw the new
     * bitmap.
     */
    public void updateSelectedLabelWithInvert(Bitmap bitmap, EditLabeView.ICON_TYPE iconType, EditLabeView.LABEL_TYPE labelType, String text, boolean isInvert) {
        if (selectedIndex >= 0 && selectedIndex < labelInfos.size()) {
            DrawLabelInfo selected = labelInfos.get(selectedIndex);
            if (selected.getBitmap() != null && !selected.getBitmap().isRecycled()) {
                selected.getBitmap().recycle();
            }
            selected.setIconType(iconType);
            selected.setLabelType(labelType);
            selected.setText(text);
            selected.setBitmap(scaleBitmap(bitmap));
            selected.setInvert(isInvert);
        }
    }

    /**
     * 当画布大小发生变化时，重新缩放标签
     */
    private void rescaleLabels(Resources resources, Rect lastRect) {
        assert lastRect != null;
        // Each label is rebuilt from its stored text, icon, style and invert flag rather than from
        // its current bitmap, so the new size comes from the reference width and not from repeated
        // rescaling.
        for (DrawLabelInfo labelInfo : labelInfos) {
            Bitmap bitmap = EditLabeView.createLabelBitmap(resources, labelInfo.text, labelInfo.getIconType(), labelInfo.getLabelType(), labelInfo.isInvert());
            if (labelInfo.getBitmap() != null && !labelInfo.getBitmap().isRecycled()) {
                labelInfo.getBitmap().recycle();
            }
            labelInfo.setBitmap(scaleBitmap(bitmap));
            //位置也按新旧尺寸比例重新定位
            float scaledX = ((float) labelInfo.getPosition().x / (float) lastRect.width()) * displayRect.width();
            float scaledY = ((float) labelInfo.getPosition().y / (float) lastRect.height()) * displayRect.height();
            labelInfo.getPosition().x = (int) scaledX;
            labelInfo.getPosition().y = (int) scaledY;
            //如果下边标答在图片之外，校准位置
            if (labelInfo.getPosition().y + labelInfo.getBitmap().getHeight() > displayRect.height()) {
                labelInfo.getPosition().y = displayRect.height() - labelInfo.getBitmap().getHeight();
            }
        }

    }

    /**
     * Removing shifts later labels down one index, so the selection is cleared rather than left
     * pointing at a neighbour. The statistics event is sent even when nothing is selected.
     */
    public void deleteSelected() {
        TongJi.trackEvent("删除标签按钮");
        if (selectedIndex >= 0 && selectedIndex < labelInfos.size()) {
            DrawLabelInfo info = labelInfos.get(selectedIndex);
            info.recycleBitmap();
            labelInfos.remove(selectedIndex);
            selectedIndex = -1;
            // longPressTriggered is cleared only when a listener is set.
            if (listener != null) {
                //删除标签点击删除刷新
                listener.onLabelCleared();
                longPressTriggered = false;
            }
        }
    }


    /**
     * The selection getters return fallbacks when nothing is selected: DEFAULT style, DEFAULT
     * icon, null text and false for invert.
     */
    public EditLabeView.LABEL_TYPE getSelectedStyle() {
        if (selectedIndex >= 0 && selectedIndex < labelInfos.size()) {
            return labelInfos.get(selectedIndex).getLabelType();
        }
        return EditLabeView.LABEL_TYPE.DEFAULT;
    }

    public EditLabeView.ICON_TYPE getSelectedIconType() {
        if (selectedIndex >= 0 && selectedIndex < labelInfos.size()) {
            return labelInfos.get(selectedIndex).getIconType();
        }
        return EditLabeView.ICON_TYPE.DEFAULT;
    }
    public String getSelectedText() {
        if (selectedIndex >= 0 && selectedIndex < labelInfos.size()) {
            return labelInfos.get(selectedIndex).getText();
        }
        return null;
    }

    public boolean isSelectedInvert() {
        if (selectedIndex >= 0 && selectedIndex < labelInfos.size()) {
            return labelInfos.get(selectedIndex).isInvert();
        }
        return false;
    }

    /**
     * Deletes from the last index down, so each removal leaves the lower indices valid. The
     * listener, rect and handler are then dropped; reset calls this before discarding the
     * instance.
     */
    private void release() {
        for (int i = labelInfos.size() - 1; i >= 0; i--) {
            selectedIndex = i;
            deleteSelected();
        }
        listener = null;
        displayRect = null;
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }


    public void clearLabels() {
        //保存标签编码，用于再次进入时恢复
        String tag = encodeLabels();
        // The same encoded string goes to both hub setters.
        JaneCommunityGlobalHub.setRestoreTimelineTags(tag);
        JaneCommunityGlobalHub.setTempPath(tag);
        // Unlike release, this keeps displayRect and the handler, so the same instance can take
        // new labels after initDisplay.
        for (int i = 0; i < labelInfos.size(); i++) {
            DrawLabelInfo labelInfo = labelInfos.get(i);
            labelInfo.recycleBitmap();
        }
        labelInfos.clear();
        setInvalidateCallBack(null);
        setCallback(null);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 画出标签
     *
     * @param canvas
     */
    public void drawLabels(Canvas canvas) {
        // Draws each live bitmap at its stored pixel position in list order; while visible is
        // false, nothing is drawn.
        if (visible) {
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            for (DrawLabelInfo info :labelInfos) {
                if (info.getBitmap() != null && !info.getBitmap().isRecycled()) {
                    // Locks on the bitmap object while drawing; drawLabelsScaled locks the same
                    // object.
                    synchronized (info.getBitmap()) {
                        canvas.drawBitmap(info.getBitmap(), info.getPosition().x, info.getPosition().y, paint);
                    }
                }
            }
        }
    }
//  按目标尺寸换算标签位置，并按给定比例绘制标签
    public void drawLabelsScaled(Canvas canvas, int drawWidth, int drawHeight, float scale) {
        // Unlike drawLabels, this ignores visible. For example, position (200,100) on a 1000x500
        // display, drawn to 2000x1000, lands at (400,200), and scale 2 doubles the bitmap.
        for (int i = 0; i < labelInfos.size(); i++) {
            DrawLabelInfo info = labelInfos.get(i);
            if (info.getBitmap() != null && !info.getBitmap().isRecycled()) {
                synchronized (info.getBitmap()) {
                    float scaledX = ((float) info.getPosition().x / (float) displayRect.width()) * drawWidth;
                    float scaledY = ((float) info.getPosition().y / (float) displayRect.height()) * drawHeight;
                    Matrix matrix = new Matrix();
                    matrix.setScale(scale, scale);
                    // postTranslate is applied after the scale, so the offset is in target pixels
                    // and is not itself scaled.
                    matrix.postTranslate(scaledX, scaledY);
                    Paint paint = new Paint();
                    paint.setFilterBitmap(true);
                    canvas.drawBitmap(info.getBitmap(), matrix, paint);
                }
            }
        }
    }

    /**
     * Returns on the first label, in list order, that contains the point. The selection changes
     * only before a drag has started, so dragging over another label does not switch to it.
     */
    private boolean hitTest(int x, int y) {

        for (int i = 0; i < labelInfos.size(); i++) {
            boolean contains = labelInfos.get(i).containsPoint(x, y);
            touchingLabel = contains || touchingLabel;
            if (contains) {
                if (!moved) {
                    selectedIndex = i;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Changes the stored Point in place, so every holder of that Point sees the move.
     */
    private void moveSelected(int offsetX, int offsetY) {
        if (selectedIndex >= 0 && selectedIndex < labelInfos.size()) {
            DrawLabelInfo labelInfo = labelInfos.get(selectedIndex);
            labelInfo.getPosition().x = labelInfo.getPosition().x + offsetX;
            labelInfo.getPosition().y = labelInfo.getPosition().y + offsetY;
        }
    }

    /**
     * Returns the label's own Point, not a new one; with no selection it returns a fresh (0,0).
     */
    private Point getSelectedPosition() {
        if (selectedIndex >= 0 && selectedIndex < labelInfos.size()) {
            return labelInfos.get(selectedIndex).getPosition();
        }
        return new Point();
    }

    /**
     * These size getters assume the selected label has a bitmap.
     */
    private int getSelectedWidth() {
        if (selectedIndex >= 0 && selectedIndex < labelInfos.size()) {
            return labelInfos.get(selectedIndex).getBitmap().getWidth();
        }
        return 0;
    }

    private int getSelectedHeight() {
        if (selectedIndex >= 0 && selectedIndex < labelInfos.size()) {
            return labelInfos.get(selectedIndex).getBitmap().getHeight();
        }
        return 0;
    }

    private void setSelectedPosition(int x, int y) {
        if (selectedIndex >= 0 && selectedIndex < labelInfos.size()) {
            labelInfos.get(selectedIndex).getPosition().x = x;
            labelInfos.get(selectedIndex).getPosition().y = y;
        }
    }

    /**
     * 按下时启动长按计时，移动时拖动标签，抬起时尝试左右翻转标签
     *
     * @param event 触摸事件
     * @return 触摸落在标签上且处于按下状态或抬起时返回true，否则返回false
     */
    public boolean onTouchEvent(MotionEvent event) {
        // hitTest runs on every non-null event, so it can start label handling in the middle of a
        // gesture. Events that neither hit a label nor continue a label touch fall to the else
        // branch, which clears the listener's label state.
        if (event != null && hitTest((int) event.getX(), (int) event.getY()) || touchingLabel) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                // A second finger lifting ends the label touch; the method then returns
                // longPressing.
                case MotionEvent.ACTION_POINTER_UP:
                    touchingLabel = false;
                    break;
                // hitTest has already chosen selectedIndex, so the start position read here is
                // that label's.
                case MotionEvent.ACTION_DOWN: {
                    longPressing = true;
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    labelStartX = getSelectedPosition().x;
                    labelStartY = getSelectedPosition().y;
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(longPressRunnable, 500);
                    break;
                }
                // The label follows the finger even within the 10-pixel slop; only crossing it
                // marks the gesture as a drag.
                case MotionEvent.ACTION_MOVE: {
                    //辨认长按时的移动
                    if (longPressing && touchingLabel) {
                        // 小于缓冲值为点击
                        if (Math.abs(event.getX() - downX) > 10 || Math.abs(event.getY() - downY) > 10) {
                            // （点击）移动时取消选中标签
                            if (listener != null) {
                                // Travel beyond 10 pixels in either direction counts as a drag.
                                // It sets moved, which stops selection changes and the flip on
                                // release.
                                listener.onLabelCleared();
                                longPressTriggered = false;
                            }
                            // moved stays true until UP or CANCEL, which blocks both the flip and
                            // any change of selection.
                            moved = true;
                        }
                        //这样就能强制固定住
                        setSelectedPosition(labelStartX, labelStartY);
                        // Position = start + total offset. For example, down at (100,100), label
                        // start (40,60) and finger now at (130,95) give (70,55), which is then
                        // clamped.
                        moveSelected((int) (event.getX() - downX), (int) (event.getY() - downY));
                        clampSelectedToBounds();
                    }
                    // A redraw is requested on every MOVE that gets here, whether or not the label
                    // moved.
                    if (DrawLabelHelper.getInstance().getInvalidateCallBack() != null) {
                        DrawLabelHelper.getInstance().getInvalidateCallBack().onInvalidate("LabelChange", null);
                    }
                    break;
                }
                // flipSelected reads longPressing and moved, so it must run before they are reset.
                // This branch always consumes the event.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    flipSelected((int) event.getX(), (int) event.getY());
                    longPressing = false;
                    moved = false;
                    touchingLabel = false;
                    return true;
            }
            //按下状态时消费事件
            return longPressing;
        } else {
            // A touch outside every label clears the selection state on the listener side.
            if (listener != null) {
                listener.onLabelCleared();
                longPressTriggered = false;
            }
        }
        return false;
    }

    /**
     * Keeps the selected label inside displayRect, with the right and bottom rules applied after
     * the left and top ones. For example, with right 1000 and width 150, x 900 becomes 850. A
     * label wider than the rect ends with its right edge on displayRect.right and its left edge
     * past displayRect.left.
     */
    private void clampSelectedToBounds() {

        if (selectedIndex >= 0 && selectedIndex < labelInfos.size()) {
            DrawLabelInfo labelInfo = labelInfos.get(selectedIndex);
            if (labelInfo.getPosition().x < displayRect.left) {
                labelInfo.getPosition().x = displayRect.left;
            }
            if (labelInfo.getPosition().x + labelInfo.getBitmap().getWidth() >= displayRect.right) {
                labelInfo.getPosition().x = displayRect.right - labelInfo.getBitmap().getWidth();
            }
            if (labelInfo.getPosition().y < displayRect.top) {
                labelInfo.getPosition().y = displayRect.top;
            }
            if (labelInfo.getPosition().y + labelInfo.getBitmap().getHeight() >= displayRect.bottom) {
                labelInfo.getPosition().y = displayRect.bottom - labelInfo.getBitmap().getHeight();
            }
        }
    }

    /**
     * 点击选中标签时，将其左右翻转
     */
    private void flipSelected(int x, int y) {
        // Acts only on a tap: the press is still active, there was no drag and no long press.
        if (longPressing && !moved && !longPressTriggered) {
            if (selectedIndex >= 0 && selectedIndex < labelInfos.size()) {
                TongJi.trackEvent("左右变换标签");
                flipMatrix.reset();
                flipMatrix.postScale(-1, 1);
                DrawLabelInfo labelInfo = labelInfos.get(selectedIndex);
                labelInfo.setInvert(!labelInfo.isInvert());
                // The bitmap is rebuilt with the new invert state only if the release point is
                // inside the label. The label is then moved so it mirrors about the tap x: new
                // left = 2x − right. For example, left 100, right 300 and a tap at 250 give a new
                // left of 200, so the tap point moves from 50 px before the right edge to 50 px
                // after the left edge.
                if (labelInfo.getBitmap() != null && !labelInfo.getBitmap().isRecycled() && labelInfo.containsPoint(x, y)) {
                    labelInfo.getBitmap().recycle();
                    Bitmap labelBitmap = EditLabeView.createLabelBitmap(resources, labelInfo.getText(),
                            labelInfo.getIconType(), labelInfo.getLabelType(), labelInfo.isInvert());
                    labelInfo.setBitmap(scaleBitmap(labelBitmap));
                    //获取当前标签的bounds
                    Rect bounds = labelInfo.getBounds();
                    //以点击点为轴翻转后x方向的偏移量
                    int realX = x - (bounds.left + (bounds.right - x));
                    //修正位置
                    labelInfo.getPosition().x = labelInfo.getPosition().x + realX;
                    //修正边界
                    clampSelectedToBounds();
                    if (DrawLabelHelper.getInstance().getInvalidateCallBack() != null) {
                        DrawLabelHelper.getInstance().getInvalidateCallBack().onInvalidate("LabelChange", null);
                    }
                }
            }
        }
    }


    /**
     * 设置回调
     *
     * @param listener
     */
    public void setCallback(Callback listener) {
        // The listener is dropped by clearLabels and release.
        this.listener = listener;
    }

    /**
     * onLabelLongPress gets the selected label's rect in display pixels. onLabelCleared fires on
     * delete, on the start of a drag and on a touch outside every label.
     */
    public interface Callback {
        void onLabelLongPress(Rect bounds);

        void onLabelCleared();
    }

    /**
     * One label: a scaled bitmap, a mutable top-left position in display pixels, and the text,
     * icon, style and invert flag needed to rebuild the bitmap.
     */
    private static class DrawLabelInfo {
        private Bitmap bitmap = null;
        private Point position;
        private boolean invert = false;//用于显示为左右
        private EditLabeView.ICON_TYPE iconType; //用于判断icon
        private EditLabeView.LABEL_TYPE labelType;//用于判断标签样式
        private String text;///用于恢复可编辑标签

        public Point getPosition() {
            return position;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public void setPosition(Point position) {
            this.position = position;
        }

        public boolean isInvert() {
            return invert;
        }

        public void setInvert(boolean invert) {
            this.invert = invert;
        }

        /**
         * The bitmap reference is kept after recycling; the isRecycled guard makes repeat calls
         * harmless.
         */
        private void recycleBitmap() {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        public EditLabeView.ICON_TYPE getIconType() {
            return iconType;
        }

        public void setIconType(EditLabeView.ICON_TYPE iconType) {
            this.iconType = iconType;
        }

        public EditLabeView.LABEL_TYPE getLabelType() {
            return labelType;
        }

        public void setLabelType(EditLabeView.LABEL_TYPE labelType) {
            this.labelType = labelType;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        /**
         * Rect.contains includes the left and top edges but not the right and bottom. For example,
         * a 100x20 label at (10,10) contains (109,15) but not (110,15). It returns false without a
         * bitmap or position.
         */
        public boolean containsPoint(int x, int y) {
            if (bitmap != null && position != null) {
                Rect rect = new Rect(position.x, position.y, position.x + bitmap.getWidth(), position.y + bitmap.getHeight());
                return rect.contains(x, y);
            } else {
                return false;
            }
        }

        public void release() {

        }

        /**
         * The same rectangle that containsPoint tests; this needs both bitmap and position to be
         * set.
         */
        public Rect getBounds() {
            return new Rect(position.x, position.y, position.x + bitmap.getWidth(), position.y + bitmap.getHeight());
        }
    }

    /**
     * Never returns null. For example, position (250,120) on a 1000x600 display is stored as x
     * 0.25 and y 0.2, with icon and style saved as indices.
     */
    public ArrayList<MixLabel> exportLabels() {
        ArrayList<MixLabel> mixLabels = new ArrayList<>();
        if (labelInfos != null && labelInfos.size() != 0) {
            for (int i = 0; i < labelInfos.size(); i++) {
                MixLabel label = new MixLabel();
                label.setText(labelInfos.get(i).getText());
                label.setType_index(EditLabeView.getIconIndex(labelInfos.get(i).getIconType()));
                label.setStyle_index(EditLabeView.getLabelIndex(labelInfos.get(i).getLabelType()));
                label.setX((float) labelInfos.get(i).getPosition().x / (float) displayRect.width());
                label.setY((float) labelInfos.get(i).getPosition().y / (float) displayRect.height());
                label.setXinvert(labelInfos.get(i).isInvert());
                mixLabels.add(label);
            }
        }
        return mixLabels;
    }

    /**
     * Writes labelRootPath/label.json as a JSON array. With no labels any earlier file is
     * deleted.
     */
    public void saveLabels(String labelRootPath) throws IOException {
        // An empty path does nothing. The parent folders are created only when the file is absent,
        // and an IOException from createNewFile reaches the caller.
        if (!TextUtils.isEmpty(labelRootPath)) {
            //创建标签文件储存路径
            String filePath = labelRootPath + File.separator + "label.json";
            ArrayList<MixLabel> mixLabels = exportLabels();
            if (mixLabels != null && mixLabels.size() != 0) {
                Gson gson = new Gson();
                String jsonArr = gson.toJson(mixLabels);
                File file = new File(filePath);
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                FileUtils.writeStringToFile(jsonArr, filePath);
            } else {
                new File(filePath).delete();
            }
        }
    }

    /**
     * The list is emptied first, so loading replaces the current labels. Each record's bitmap is
     * rebuilt from its text, icon, style and invert flag, then placed at its fraction of the
     * current displayRect through addLabelWithInvert, which scales it and recycles the unscaled
     * one.
     */
    public void loadLabels(String labelRootPath) {
        labelInfos.clear();
        if (!TextUtils.isEmpty(labelRootPath)) {
            String path = labelRootPath + File.separator + "label.json";
            String s = FileUtils.readStringFromFile(path);
            if (!TextUtils.isEmpty(s)) {
                Gson gson = new Gson();
                List<MixLabel> mixLabels = gson.fromJson(s, new TypeToken<List<MixLabel>>() {
                }.getType());
                Point position = null;
                if (mixLabels != null && mixLabels.size() != 0) {
                    for (int i = 0; i < mixLabels.size(); i++) {
                        MixLabel label = mixLabels.get(i);
                        Bitmap bitmap = EditLabeView.createLabelBitmap(resources, label.getText(),
                                EditLabeView.getIconType(label.getType_index()),
                                EditLabeView.getLabelType(label.getStyle_index()), label.isXinvert());
                        //获取原始图片的position，并对应当前图片
                        if (displayRect != null) {
                            position = new Point();
                            // x 0.25 on an 800-wide display gives 200, truncated to an int.
                            position.x = (int) (label.getX() * (float) displayRect.width());
                            position.y = (int) (label.getY() * (float) displayRect.height());
                        }
                        addLabelWithInvert(bitmap, position, EditLabeView.getIconType(label.getType_index()), EditLabeView.getLabelType(label.getStyle_index()), label.getText(), label.isXinvert());

                    }
                }
            }
        }

    }


    public boolean hasEnoughMemory() {
        // Each term is converted to whole megabytes before subtracting. For example, a max of 256
        // MB and a total of 240.9 MB give 256 − 240 = 16, which is above 8, so the result is true.
        return ((Runtime.getRuntime().maxMemory() / 1024 / 1024 - Runtime.getRuntime().totalMemory() / 1024 / 1024) > 8);
    }

    public void setLongPressTriggered(boolean longPressTriggered) {
        // The static field is shared by every instance, including one created later by reset.
        DrawLabelHelper.longPressTriggered = longPressTriggered;
    }

    /**
     * Runs on the main looper 500 ms after ACTION_DOWN, and only if the press is still held and
     * has not become a drag.
     * Setting longPressTriggered stops the release from flipping the label.
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (longPressing && !moved) {
                // A long press counts only when a listener is set. Without one, longPressTriggered
                // stays false, so the release can still flip the label.
                if (listener != null) {
                    TongJi.trackEvent("长按标签");
                    longPressTriggered = true;
                    int x = getSelectedPosition().x;
                    int y = getSelectedPosition().y;
                    int width = getSelectedWidth();
                    int height = getSelectedHeight();
                    // Built from the selected label's live position and bitmap size at the moment
                    // the runnable fires.
                    Rect rect = new Rect(x, y, x + width, y + height);
                    listener.onLabelLongPress(rect);
                }
            }
        }
    };

}
