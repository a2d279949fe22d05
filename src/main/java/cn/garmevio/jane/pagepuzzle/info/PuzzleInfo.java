/*
 * Holds every editable element of one puzzle: the vertically stacked templates in puzzleDatas, a
 * background texture, an optional signature and free text items. It routes scrolling, edits,
 * touches and drawing to those elements. initialize must run first. It resets the shared static id
 * counters in PuzzleConstant, builds a PolygonTemplate and TemplateInfo for the templates, stacks
 * their rects into bounds, and then sets up the background, the signature and any restored text.
 * Most edit methods change an element, record a change name in the singleton PuzzleConstantManager
 * and call refreshAsync, which rebuilds only the bitmaps named in that list on a pool thread and
 * then invalidates the view from the main thread. Saved state from PuzzleBackManager is applied
 * once and then cleared.
 */
package cn.garmevio.jane.pagepuzzle.info;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;

import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.page.templatelist.SimpleThumbItemViewListener;
import cn.garmevio.jane.page.templatelist.singletemplatelist.SingleTemplateListPage;
import cn.garmevio.jane.pagepuzzle.back.BackAddTextInfo;
import cn.garmevio.jane.pagepuzzle.back.BackSignatureInfo;
import cn.garmevio.jane.pagepuzzle.back.PuzzleBackManager;
import cn.garmevio.jane.pagepuzzle.constant.PuzzleConstant;
import cn.garmevio.jane.pagepuzzle.constant.PuzzleConstantManager;
import cn.garmevio.jane.pagepuzzle.data.LayoutData;
import cn.garmevio.jane.pagepuzzle.puzzleinterface.PuzzleInvalidateCallBack;
import cn.garmevio.jane.pagepuzzle.puzzleinterface.PuzzleTemplateChangeListener;
import cn.garmevio.jane.pagepuzzle.puzzleinterface.PuzzleViewClickListener;
import cn.garmevio.jane.pagepuzzle.utils.PuzzleDataUtils;
import cn.garmevio.jane.pagepuzzle.utils.PuzzleTextUtils;
import cn.garmevio.jane.pagepuzzle.utils.PuzzleThreadPoolUtils;
import cn.garmevio.jane.pagepuzzle.utils.PuzzleUtils;
import cn.garmevio.jane.parser.ParseJsonUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.puzzle.PolygonTemplate;
import cn.garmevio.puzzle.PuzzleData;
import cn.garmevio.puzzle.PuzzleMode;
import cn.garmevio.puzzle.PuzzleOutputBitmapContant;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.puzzle.StyleBean2PolygonTemplate;
import cn.garmevio.puzzle.info.TemplateInfo;
import cn.garmevio.puzzle.label.DrawLabelHelper;
import cn.garmevio.puzzle.signature.SingleTouchUtils;
import cn.garmevio.puzzleVideo.info.TepFilterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类包含一个拼图中所有能编辑的对象
 * 该类根据对象的不同对绘制顺序进行控制
 * 更为一层的抽象，方便对数据进行封装，该类属于数据信息管理类
 * 该类不处理其他业务
 * 手势处理应该对一整组编辑的数据进行封装
 */

public class PuzzleInfo {

    /**
     * Set by applyScroll, which also pushes it into the signature, every text item and every
     * TemplateInfo. It is copied into the background and new text items when they are created.
     */
    private int                              scrollY;            //y轴偏移量 主要是为了UI展示偏移量
    /**
     * Starts as an empty Rect in initialize and is grown in place by extendBounds. addSubTemplate,
     * replaceTemplate and removeLastTemplate swap in a new Rect from PuzzleUtils.getPuzzleBounds
     * and pass it again to the elements that need it.
     */
    private Rect                             bounds;             //该拼图所有控件的包络矩形
    /**
     * Taken from the first template's preview in initialize and given to every TemplateInfo and to
     * the background, so all stacked templates share one scale.
     */
    private float                            standSize;          //初始化该拼图模板的标准尺寸
    /**
     * Rebuilt only by applyScroll when puzzleMode is 16388. On each rebuild it is replaced with a
     * new list, not cleared. onDraw2 reads it to skip templates when there is more than one.
     */
    public ArrayList<Integer>                visibleIndexes = new ArrayList<Integer>(); //当前在屏幕内可见的模板下标
    private BgTextureInfo                    bgTextureInfo;      //背景纹理信息
    private SignatureInfo                    signatureInfo;      //手写签名信息
    private List<PuzzleAddTextInfo>          addTextInfos;       //拼图中自定义添加的文字信息
    private List<PuzzleData>                 puzzleDatas;        //拼图数据信息封装
    private PuzzleConstantManager            constantManager;    //常量管理器
    private PuzzleInvalidateCallBack         invalidateCallBack; //视图刷新接口
    private PuzzleViewClickListener          viewClickListener;  //接管该拼图所有点击事件，交给view视图处理
    private PuzzleBackManager                backManager;        //背景管理器
    /**
     * Derived from the first template's theme in initialize. The value 16390 routes image edits
     * and initialization to the layout variants, and 16388 turns on visibility tracking in
     * applyScroll.
     */
    private int                              puzzleMode;         //当前模板模式
    /**
     * This is true while a bitmap rebuild is pending. Further refreshAsync calls made meanwhile
     * lead to one more rebuild once it finishes.
     */
    private boolean                          updating;           //正在刷新标志位
    /**
     * Set by refreshAsync when a call arrives during a rebuild. It is read and reset under the
     * same lock on the main thread, where it keeps the change list from being cleared and triggers
     * exactly one more rebuild. Several calls during one rebuild collapse into that single extra
     * run.
     */
    private boolean                          refreshPending;
    private Context                          context;            //实例化上下文
    private Handler                          mainHandler;        //UI主线程
    /**
     * Built lazily by getCachedPreview from the first template's preview and reused for every
     * changeTemplate call. Nothing in this class resets it.
     */
    private TemplatePreview cachedPreview;

    /**
     *  获取当前画布边界包络矩形
     **/
    public Rect getBounds() {
        // Returns the live Rect rather than a copy, so a caller that changes it also changes this
        // puzzle's bounds.
        return bounds;
    }

    /**
     *  set当前画布边界包络矩形
     **/
    public void setBounds(Rect bounds) {
        // Only stores the reference. Text and signature boundaries are pushed separately by
        // resetBounds.
        this.bounds = bounds;
    }

    /**
     * 获取当前模板模式
     * @return puzzleMode
     */
    public int getPuzzleMode() {
        return puzzleMode;
    }

    /**
     * Returns the same list that this class adds to, removes from, reorders and replaces entries
     * in.
     */
    public List<PuzzleData> getPuzzleDatas() {
        return puzzleDatas;
    }


    /**
     * Must be called before initialize, which reads this list to build every template.
     */
    public void setPuzzleDatas(List<PuzzleData> puzzleDatas) {
        this.puzzleDatas = puzzleDatas;
    }

    public BgTextureInfo getBgTextureInfo() {
        return bgTextureInfo;
    }

    public SignatureInfo getSignatureInfo() {
        return signatureInfo;
    }

    public List<PuzzleAddTextInfo> getAddTextInfos() {
        return addTextInfos;
    }

    /**
     * 获取y轴滑动偏移量
     *
     * @return
     */
    public int getScrollY() {
        return scrollY;
    }

    /**
     * 滑动拼图，并获取设置所有能编辑的控件的y轴偏移量
     *
     * @param scrollY
     * @param reload  为true时不回调刷新UI
     */
    public void applyScroll(int scrollY, boolean reload) {
        // The new offset goes to every element before visibility is checked, so drawing uses it
        // even when no invalidate is sent below.
        this.scrollY = scrollY;
        if (signatureInfo != null) {
            signatureInfo.setExtraOffset(scrollY);
        }
        if (addTextInfos != null) {
            for (PuzzleAddTextInfo info : addTextInfos) {
                info.setScrollY(scrollY);
            }
        }
        if (puzzleDatas != null) {
            for (int i = 0; i < puzzleDatas.size(); i++) {
                PuzzleData data = puzzleDatas.get(i);
                if (data.getTemplateInfo() != null) {
                    data.getTemplateInfo().setScrollY(scrollY);
                }
            }
        }
        // Visibility tracking assumes every entry has a TemplateInfo with a rect, because neither
        // is null-checked here.
        if (puzzleDatas != null && puzzleMode == 16388) {
            ArrayList<Integer> oldIndexes = visibleIndexes;
            visibleIndexes = new ArrayList<Integer>();
            TemplateInfo templateInfo;
            Rect        boundary;
            for (int i = 0; i < puzzleDatas.size(); i++) {
                templateInfo = puzzleDatas.get(i).getTemplateInfo();
                boundary = templateInfo.getRect();
                int y0 = PuzzleUtils.getToolbarHeight();
                int y1 = boundary.top;
                // Template i counts as visible when its bottom is still below the toolbar and its
                // top is above the screen height minus the toolbar and cached size. With a toolbar
                // of 100, a screen of 2000, a cached size of 200 and a scroll of 500, a rect
                // spanning 2100 to 3100 gives 2600 >= 100 and 1600 <= 1700, so it is visible.
                if (boundary.bottom - scrollY >= y0 && y1 - scrollY <= Utils.getScreenHeight() - y0 - PuzzleUtils.getCachedSize()) {
                    visibleIndexes.add(i);
                }
            }
            // A redraw is requested only when the visible set changes size or its first or last
            // index changes. With reload true the new set is stored silently.
            if (oldIndexes.size() != visibleIndexes.size()) {
                if (invalidateCallBack != null && !reload) {
                    invalidateCallBack.onInvalidate(null, null);
                }
            } else if (visibleIndexes.size() > 0) {
                // Reached only when both lists are non-empty and the same size, so reading index 0
                // of the old list is in range.
                if (!visibleIndexes.get(0).equals(oldIndexes.get(0)) || !visibleIndexes.get(visibleIndexes.size() - 1).equals(oldIndexes.get(oldIndexes.size() - 1))) {
                    if (invalidateCallBack != null && !reload) {
                        invalidateCallBack.onInvalidate(null, null);
                    }
                }
            }
        }
    }

    /**
     * 获取该拼图标准尺寸
     * @return
     */
    public float getStandSize() {
        return standSize;
    }

    /**
     * 设置拼图标准尺寸
     * @param standSize
     */
    public void setStandSize(float standSize) {
        this.standSize = standSize;
    }

    /**
     * 设置回调接口
     */
    public void setInvalidateCallBack(PuzzleInvalidateCallBack invalidateCallBack) {
        // Must run after initialize, because it dereferences puzzleDatas and each TemplateInfo
        // without null checks. Elements created later get the callback through updateSignature,
        // createDefaultAddText, addSubTemplate or replaceTemplate.
        this.invalidateCallBack = invalidateCallBack;
        for (int i = 0; i < puzzleDatas.size(); i++) {
            puzzleDatas.get(i).getTemplateInfo().setCallBack(invalidateCallBack);
        }
        if (signatureInfo != null) {
            signatureInfo.setInvalidateCallBack(invalidateCallBack);
        }
        if (addTextInfos != null) {
            for (PuzzleAddTextInfo info : addTextInfos) {
                info.setInvalidateCallBack(this.invalidateCallBack);
            }
        }
        // DrawLabelHelper is a process-wide singleton, so the last puzzle to call this receives
        // label redraws.
        DrawLabelHelper.getInstance().setInvalidateCallBack(invalidateCallBack);
    }

    /**
     * 设置点击接口
     * @param viewClickListener
     */
    public void setViewClickListener(PuzzleViewClickListener viewClickListener) {
        // Like setInvalidateCallBack, this needs every TemplateInfo to exist. Later signatures,
        // texts and templates receive the listener where they are created.
        this.viewClickListener = viewClickListener;
        for (int i = 0; i < puzzleDatas.size(); i++) {
            puzzleDatas.get(i).getTemplateInfo().setPuzzleClickListener(viewClickListener);
        }
        if (signatureInfo != null) {
            signatureInfo.setClickListener(viewClickListener);
        }
        if (addTextInfos != null) {
            for (PuzzleAddTextInfo info : addTextInfos) {
                info.setClickListener(viewClickListener);
            }
        }
    }

    /**
     * 缩小I图片的大小以及移动I图片的位置
     * @param step
     */
    public void zoomOutImages(int step) {
        // Every template gets the same step, and mode 16390 uses the layout variant. This method
        // records no change and does not call refreshAsync.
        if (puzzleDatas != null) {
            PuzzleData data;
            for (int i = 0; i < puzzleDatas.size(); i++) {
                data = puzzleDatas.get(i);
                if (data != null && data.getTemplateInfo() != null) {
                    if (puzzleMode == 16390) {
                        data.getTemplateInfo().onLayoutImageZoomOut(step);
                    } else {
                        data.getTemplateInfo().onPuzzleImageZoomOut(step);
                    }
                }
            }
        }
    }

    /**
     * 放大图片的大小以及移动图片的位置
     * @param step
     */
    public void zoomInImages(int step) {
        // Mirrors zoomOutImages. It records no change and does not call refreshAsync.
        if (puzzleDatas != null) {
            PuzzleData data;
            for (int i = 0; i < puzzleDatas.size(); i++) {
                data = puzzleDatas.get(i);
                if (data != null && data.getTemplateInfo() != null) {
                    if (puzzleMode == 16390) {
                        data.getTemplateInfo().onLayoutImageZoomIn(step);
                    } else {
                        data.getTemplateInfo().onPuzzleImageZoomIn(step);
                    }
                }
            }
        }
    }

    /**
     * 旋转图片
     * @param rotation
     */
    public void rotateImages(int rotation) {
        // The image-change flag is added once per template, and only outside mode 16390.
        // refreshAsync runs once after the loop in both modes.
        if (puzzleDatas != null) {
            PuzzleData data;
            for (int i = 0; i < puzzleDatas.size(); i++) {
                data = puzzleDatas.get(i);
                if (data != null && data.getTemplateInfo() != null) {
                    if (puzzleMode == 16390) {
                        data.getTemplateInfo().onLayoutImageRotate(rotation);
                    } else {
                        data.getTemplateInfo().onPuzzleImageRotate(rotation);
                        if (constantManager != null) {
                            constantManager.addImageChange();
                        }
                    }
                }
            }
        }
        refreshAsync();
    }

    /**
     * 将图片进行滤镜处理
     * @param filterInfo
     */
    public void applyFilterToAll(TepFilterInfo filterInfo) {
        // In mode 16390 only the first PuzzleData that has a TemplateInfo is processed, and its
        // filter slots are walked by index. refreshAsync is called once per slot, and calls made
        // while a rebuild is running collapse into one pending rerun.
        if (puzzleMode == 16390) {
            if (puzzleDatas != null) {
                for (int i = 0; i < puzzleDatas.size(); i++) {
                    if (puzzleDatas.get(i).getTemplateInfo() != null) {
                        PolygonLayoutInfo polygonLayoutInfo = puzzleDatas.get(i).getTemplateInfo().getPolygonLayoutInfo();
                        for (int j = 0; j < polygonLayoutInfo.getTepFilterInfo().size(); j++) {
                            // The != test compares references, so a slot holding an equal but
                            // different object still receives a fresh clone. Only a slot already
                            // holding this exact instance is left alone.
                            if (polygonLayoutInfo.getTepFilterInfo().get(j) != filterInfo) {
                                polygonLayoutInfo.setTepFilterInfo(filterInfo.clone(), j);
                            }
                            if (constantManager != null) {
                                constantManager.addLayoutChange();
                            }
                            refreshAsync();
                        }
                        // Returning here leaves the method after the first processed template, so
                        // the refreshAsync at the end is not reached in this branch.
                        return;
                    }
                }
            }
        } else {
            // Every image of every template gets the result of its own clone() call instead of
            // sharing the passed object. A single image-change flag covers them all.
            if (puzzleDatas != null) {
                for (int i = 0; i < puzzleDatas.size(); i++) {
                    if (puzzleDatas.get(i).getTemplateInfo() != null) {
                        PuzzleImgaeInfo[] infos = puzzleDatas.get(i).getTemplateInfo().getPuzzleImgaeInfos();
                        for (PuzzleImgaeInfo info : infos) {
                            if (info.getTepFilterInfo() != filterInfo) {
                                info.setTepFilterInfo(filterInfo.clone());
                            }
                        }
                    }
                }
            }
            if (constantManager != null) {
                constantManager.addImageChange();
            }
        }
        refreshAsync();
    }

    /**
     * 将图片进行滤镜处理
     * @param filterInfo
     * @param id
     */
    public void applyFilter(TepFilterInfo filterInfo, int id) {
        // Unlike applyFilterToAll, the passed object is stored as given, not cloned. In mode
        // 16390, id is a slot index in the first template's layout. Otherwise it is matched
        // against PuzzleImgaeInfo ids, and the search stops at the first match. If nothing
        // matches, no change is recorded and no refresh starts.
        if (puzzleMode == 16390) {
            if (puzzleDatas != null) {
                for (int i = 0; i < puzzleDatas.size(); i++) {
                    if (puzzleDatas.get(i).getTemplateInfo() != null) {
                        puzzleDatas.get(i).getTemplateInfo().getPolygonLayoutInfo().setTepFilterInfo(filterInfo, id);
                        if (constantManager != null) {
                            constantManager.addLayoutChange();
                        }
                        refreshAsync();
                        return;
                    }
                }
            }
        } else {
            if (puzzleDatas != null) {
                for (int i = 0; i < puzzleDatas.size(); i++) {
                    if (puzzleDatas.get(i).getTemplateInfo() != null) {
                        PuzzleImgaeInfo[] infos = puzzleDatas.get(i).getTemplateInfo().getPuzzleImgaeInfos();
                        for (int j = 0; j < infos.length; j++) {
                            if (infos[j].getId() == id) {
                                infos[j].setTepFilterInfo(filterInfo);
                                if (constantManager != null) {
                                    constantManager.addImageChange();
                                }
                                refreshAsync();
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置图片重新加载标志位
     * @param id
     */
    public void reloadAlpha(int id) {
        // This only sets reload markers. It records no change and starts no rebuild. In mode 16390
        // every template's layout is marked for slot id. Otherwise only the first image whose id
        // matches is marked, and the method returns.
        if (puzzleMode == 16390) {
            if (puzzleDatas != null) {
                for (int i = 0; i < puzzleDatas.size(); i++) {
                    if (puzzleDatas.get(i).getTemplateInfo() != null) {
                        PolygonLayoutInfo polygonLayoutInfo = puzzleDatas.get(i).getTemplateInfo().getPolygonLayoutInfo();
                        polygonLayoutInfo.setAlphaReload(id, true);
                    }
                }
            }
        } else {
            if (puzzleDatas != null) {
                for (int i = 0; i < puzzleDatas.size(); i++) {
                    if (puzzleDatas.get(i).getTemplateInfo() != null) {
                        PuzzleImgaeInfo[] infos = puzzleDatas.get(i).getTemplateInfo().getPuzzleImgaeInfos();
                        for (int j = 0; j < infos.length; j++) {
                            if (infos[j].getId() == id) {
                                infos[j].setAlphaReload(true);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 点击拼图内的[替换图片]功能
     * @param allID
     */
    public void changeImages(int[] allID) {
        // Both branches forward the same id array to every template. They differ only in the
        // change flag they record (layout or image), and that flag decides which bitmaps
        // refreshBitmaps rebuilds.
        if (puzzleMode == 16390) {
            if (constantManager != null) {
                constantManager.addLayoutChange();
            }
            if (puzzleDatas != null) {
                PuzzleData data;
                for (int i = 0; i < puzzleDatas.size(); i++) {
                    data = puzzleDatas.get(i);
                    if (data != null && data.getTemplateInfo() != null) {
                        data.getTemplateInfo().onImageChange(allID);
                    }
                }
            }
        } else {
            if (constantManager != null) {
                constantManager.addImageChange();
            }
            if (puzzleDatas != null) {
                PuzzleData data;
                for (int i = 0; i < puzzleDatas.size(); i++) {
                    data = puzzleDatas.get(i);
                    if (data != null && data.getTemplateInfo() != null) {
                        data.getTemplateInfo().onImageChange(allID);
                    }
                }
            }
        }
        refreshAsync();
    }

    /**
     * 更新签名照片
     * @param fileName
     */
    public void updateSignature(String fileName) {
        // Runs before createSignature, whose restore branch is taken only while backManager
        // returns a saved signature.
        backManager.clearSignatureInfo();
        // A null or empty name removes the signature through clearSignature, which records the
        // change and refreshes by itself.
        if (TextUtils.isEmpty(fileName)) {
            clearSignature();
        } else {
            if (signatureInfo != null) {
                signatureInfo.setFileName(fileName);
            } else {
                // A new signature is placed with the first template's sign points. They stay null
                // when there is no template or the first has no PolygonTemplate.
                PointF[] signPoint = null;
                if (puzzleDatas != null && puzzleDatas.size() > 0 && puzzleDatas.get(0).getPolygonTemplate() != null) {
                    signPoint = puzzleDatas.get(0).getPolygonTemplate().getSignPoint();
                }
                createSignature(fileName, signPoint);
            }
            // createSignature sets neither callback, so both are attached here for a new signature
            // and an existing one alike.
            signatureInfo.setInvalidateCallBack(invalidateCallBack);
            signatureInfo.setClickListener(viewClickListener);
            if (constantManager != null) {
                constantManager.addSignatureChange();
            }
            refreshAsync();
        }
    }

    /**
     * 清空拼图已添加的签名
     */
    public void clearSignature() {
        // Bitmaps are released before the reference is dropped. The change flag and refresh run
        // even when there was no signature.
        if (signatureInfo != null) {
            signatureInfo.recycleBitmaps();
            signatureInfo = null;
        }
        if (constantManager != null) {
            constantManager.addSignatureChange();
        }
        refreshAsync();
    }

    /**
     * 移除当前拼图本身的添加文字 非卡片组件中的文字, 卡片组件中的文字无法删除，只能设置为空
     * @param id
     */
    public void removeAddText(int id) {
        // Only the first item with this id is removed. The flag and refresh run even when no item
        // matched. Ids come from PuzzleConstant.addTextId and are not renumbered after a removal.
        if (addTextInfos != null) {
            for (int i = 0; i < addTextInfos.size(); i++) {
                if (addTextInfos.get(i).getId() == id) {
                    addTextInfos.remove(addTextInfos.get(i));
                    break;
                }
            }
        }
        if (constantManager != null) {
            constantManager.addAddTextChange();
        }
        refreshAsync();
    }

    /**
     * 更新卡片
     * @param cardInfos
     */
    public void updateCardInfo(List<CardInfo> cardInfos) {
        // Card data goes to the first template only.
        if (puzzleDatas != null) {
            puzzleDatas.get(0).getTemplateInfo().onCardInfoChange(cardInfos);
        }
        if (constantManager != null) {
            constantManager.addCardChange();
        }
        refreshAsync();
    }

    /**
     * 更新背景
     * @param colorIndex
     * @param texture
     * @param effect
     * @param alpha
     * @param bgColor
     */
    public void updateBackground(int colorIndex, String texture, String effect, float alpha, String bgColor) {
        // The background state is rebuilt from the index, texture, effect and alpha. The color
        // string goes to every template and, once parsed, to backManager. Every change type is
        // then recorded before the rebuild.
        setBackground(colorIndex, texture, effect, alpha);
        for (int i = 0; i < puzzleDatas.size(); i++) {
            puzzleDatas.get(i).getTemplateInfo().onBgColorChange(bgColor);
        }
        if (backManager != null) {
            backManager.setColor(PuzzleUtils.parseColor(bgColor));
        }
        if (constantManager != null) {
            constantManager.addAllChanges();
        }
        refreshAsync();
    }

    /**
     * 清除选中的签名以及图片
     */
    public void clearSelection() {
        // Deselects the signature, every added text and every template image. No redraw is
        // requested here.
        if (signatureInfo != null) {
            signatureInfo.setSelected(false);
        }
        if (addTextInfos != null) {
            for (PuzzleAddTextInfo info : addTextInfos) {
                info.setSelected(false);
            }
        }
        deselectAllImages();
    }

    /**
     * 取消所有图片选中以及签名选中状态
     */
    public void cancelSelection() {
        // Performs the same three steps as clearSelection and also requests no redraw.
        if (signatureInfo != null) {
            signatureInfo.setSelected(false);
        }
        if (addTextInfos != null) {
            for (PuzzleAddTextInfo info : addTextInfos) {
                info.setSelected(false);
            }
        }
        deselectAllImages();
    }

    /**
     * 取消所有图片的选中状态
     */
    public void deselectAllImages() {
        // Templates without a TemplateInfo are skipped.
        if (puzzleDatas != null) {
            for (int i = 0; i < puzzleDatas.size(); i++) {
                TemplateInfo info = puzzleDatas.get(i).getTemplateInfo();
                if (info != null) {
                    info.setAllImageUnSelect();
                }
            }
        }
    }

    /**
     * 隐藏所有图片边框辅助器
     */
    public void hideAllImageFrames() {
        // Templates without a TemplateInfo are skipped.
        if (puzzleDatas != null) {
            for (int i = 0; i < puzzleDatas.size(); i++) {
                TemplateInfo info = puzzleDatas.get(i).getTemplateInfo();
                if (info != null) {
                    info.setAllImageUnShowFrame();
                }
            }
        }
    }

    /**
     * 显示对应图片包括其他可调控边框辅助器
     * @param id
     */
    public void showImageFrame(int id) {
        // Every template receives the id and applies it to its own images.
        if (puzzleDatas != null) {
            for (int i = 0; i < puzzleDatas.size(); i++) {
                TemplateInfo info = puzzleDatas.get(i).getTemplateInfo();
                if (info != null) {
                    info.setImageUShowFrame(id);
                }
            }
        }
    }

    /**
     * 编辑模式：设置所有和编辑有关的界面 设置为显示和隐藏
     * @param b
     */
    public void setEditMode(boolean b) {
        // This calls onInvalidate directly instead of refreshAsync, because only visibility
        // changes, so no bitmaps are rebuilt.
        if (signatureInfo != null) {
            signatureInfo.setVisible(b);
        }
        if (addTextInfos != null) {
            for (PuzzleAddTextInfo info : addTextInfos) {
                info.setVisible(b);
            }
        }
        DrawLabelHelper.getInstance().setVisible(b);
        if (invalidateCallBack != null) {
            invalidateCallBack.onInvalidate(null, null);
        }
    }

    /**
     * 布局变化
     * @param edge
     * @param index
     * @param layoutData
     * @param polygonTemplate
     */
    public void onLayoutChanged(float edge, int index, LayoutData layoutData, PolygonTemplate polygonTemplate) {
        // Every template gets the same edge, index and layout data. The background is then reset.
        // When PuzzleBackManager holds a mix string, its color, texture, mix and alpha are used
        // instead of the given template's values.
        for (int i = 0; i < puzzleDatas.size(); i++) {
            puzzleDatas.get(i).getTemplateInfo().onLayoutChange(edge, index, layoutData);
        }
        //当背景变化需要作用于所有模板
        if (PuzzleBackManager.getInstance().getMixStr() != null) {
            setBackground(PuzzleBackManager.getInstance().getColorIndex(), PuzzleBackManager.getInstance().getTextureStr(),
                    PuzzleBackManager.getInstance().getMixStr(), PuzzleBackManager.getInstance().getMixAlpha());
        } else {
            setBackground(polygonTemplate.getBgColor(), polygonTemplate.getTexture(), polygonTemplate.getEffect(), polygonTemplate.getAlpha());
        }
        if (constantManager != null) {
            constantManager.addAllChanges();
        }
        refreshAsync();
    }

    /**
     * 布局变化
     * @param edge
     * @param index
     * @param padding
     * @param polygonTemplate
     */
    public void onViewChanged(float edge, int index, int padding, PolygonTemplate polygonTemplate) {
        // Same flow as onLayoutChanged, but the change list is cleared before every change type is
        // added, so the list holds only the full set.
        for (int i = 0; i < puzzleDatas.size(); i++) {
            puzzleDatas.get(i).getTemplateInfo().onViewChange(edge, index, padding, polygonTemplate);
        }
        //当背景变化需要作用于所有模板
        if (PuzzleBackManager.getInstance().getMixStr() != null) {
            setBackground(PuzzleBackManager.getInstance().getColorIndex(), PuzzleBackManager.getInstance().getTextureStr(),
                    PuzzleBackManager.getInstance().getMixStr(), PuzzleBackManager.getInstance().getMixAlpha());
        } else {
            setBackground(polygonTemplate.getBgColor(), polygonTemplate.getTexture(), polygonTemplate.getEffect(), polygonTemplate.getAlpha());
        }
        if (constantManager != null) {
            constantManager.clearChanges();
            constantManager.addAllChanges();
        }
        refreshAsync();
    }

    /**
     * slider照片block 边距上，下，左，右
     * @param paddingMode
     * @param edge
     */
    public void onPaddingChanged(PuzzleConstant.CHANGEDMode paddingMode, float edge) {
        // Only forwards to the templates. No change flag is recorded and refreshAsync is not
        // called here.
        for (int i = 0; i < puzzleDatas.size(); i++) {
            puzzleDatas.get(i).getTemplateInfo().onPaddingChange(paddingMode, edge);
        }
    }

    /**
     * 二维码变化
     * @param id
     */
    public void onQrcodeChanged(String id) {
        // Each template receives the id, and one QR-code flag triggers its bitmap rebuild.
        for (int i = 0; i < puzzleDatas.size(); i++) {
            puzzleDatas.get(i).getTemplateInfo().onQrcodeChange(id);
        }
        if (constantManager != null) {
            constantManager.addQrCodeChange();
        }
        refreshAsync();
    }

    /**
     * 头像变化
     * @param id
     */
    public void onHearChanged(String id) {
        // Each template receives the id, and one head flag triggers initHearBitmap in the next
        // rebuild.
        for (int i = 0; i < puzzleDatas.size(); i++) {
            puzzleDatas.get(i).getTemplateInfo().onHearChange(id);
        }
        if (constantManager != null) {
            constantManager.addHeadChange();
        }
        refreshAsync();
    }

    /**
     * 文件字体变化
     */
    public void onTextChanged() {
        // Each template re-reads its text, and the text flag rebuilds the text bitmaps of every
        // template.
        for (int i = 0; i < puzzleDatas.size(); i++) {
            puzzleDatas.get(i).getTemplateInfo().onTextChange();
        }
        if (constantManager != null) {
            constantManager.addTextChange();
        }
        refreshAsync();
    }

    /**
     * 刷新布局
     */
    public void refreshLayout() {
        // Only the added-text flag is recorded, so the rebuild re-creates added-text bitmaps and
        // restores any saved text geometry without touching template bitmaps. Labels are restored
        // on every rebuild regardless.
        if (constantManager != null) {
            constantManager.addAddTextChange();
        }
        refreshAsync();
    }

    /**
     * 添加子模板
     */
    public void addSubTemplate() {
        // Nothing happens unless the first template's StyleBean names a sub JSON. A clone of its
        // preview is pointed at that JSON and thumbnail, parsed, and given blank image slots.
        if (puzzleDatas != null && puzzleDatas.size() > 0) {
            StyleBean styleBean = puzzleDatas.get(0).mStyleBean;
            TemplatePreview preview = (TemplatePreview) styleBean.templatePreview.clone();
            preview.setTheme(10);
            //判断表情模板有没有配置子模板
            if (styleBean.subJson != null && styleBean.subJson.get("subJsonName") != null) {
                preview.getRes_arrList().get(0).setInfo(styleBean.subJson.get("subJsonName"));
                preview.setThumb_120(styleBean.subJson.get("subThumb"));
                StyleBean bean = ParseJsonUtils.parseStyleJson(context, preview);
                int count = StyleBean2PolygonTemplate.minPointIndex(bean);
                RotationImg[] rotationImgs = new RotationImg[count];
                // The slot count comes from minPointIndex, and every slot starts with an empty
                // picture and rotation 0.
                for (int i = 0; i < count; i++) {
                    rotationImgs[i] = new RotationImg();
                    rotationImgs[i].pic = "";
                    rotationImgs[i].rotation = 0;
                }
                PuzzleData puzzleData = PuzzleDataUtils.createPuzzleData(bean, rotationImgs);
                // The data is added before bounds are recomputed, so getPuzzleBounds includes the
                // new template.
                puzzleDatas.add(puzzleData);
                //设置标准尺寸，统一模板之间的尺寸
                TemplateInfo templateInfo = new TemplateInfo();
                templateInfo.setStandSize(standSize);
                PolygonTemplate template = StyleBean2PolygonTemplate.buildTemplate(context,
                        puzzleData.getStyleBean(), puzzleData.getPicNumber());
                // A color index or alpha of -1 and a null texture or mix each mean "not set". Each
                // override is applied on its own.
                if (backManager != null) {
                    if (backManager.getColorIndex() != -1) {
                        template.setBgColor(backManager.getColorIndex());
                    }
                    if (backManager.getTextureStr() != null) {
                        template.setTexture(backManager.getTextureStr());
                    }
                    if (backManager.getMixStr() != null) {
                        template.setEffect(backManager.getMixStr());
                    }
                    if (backManager.getMixAlpha() != -1) {
                        template.setAlpha(backManager.getMixAlpha());
                    }
                }
                puzzleData.setPolygonTemplate(template);
                puzzleData.setTemplateInfo(templateInfo);
                //重新计算总边界以及新模板的边界
                Rect newBounds = PuzzleUtils.getPuzzleBounds(puzzleMode, puzzleDatas);
                // The new template takes the band between the old bottom and the new bottom. For
                // example, old bounds of (0,0,1080,3000) and a new bottom of 4500 give
                // (0,3000,1080,4500), directly below the previous templates.
                Rect subBounds = new Rect(bounds.left, bounds.bottom, bounds.right, newBounds.bottom);
                bounds = newBounds;
                // The background, signature and text items are given the enlarged bounds so they
                // may cover the new area.
                if (bgTextureInfo != null) {
                    bgTextureInfo.setRect(bounds);
                }
                if (signatureInfo != null) {
                    signatureInfo.setBoundary(bounds);
                }
                if (addTextInfos != null) {
                    for (PuzzleAddTextInfo info : addTextInfos) {
                        info.setBoundary(bounds);
                    }
                }
                //初始化新模板布局信息
                templateInfo.setRect(subBounds);
                // initAll runs before the images are set up, in the same order as initTemplates
                // uses outside mode 16390. No change flag, refreshAsync or resetIds call follows
                // in this method.
                templateInfo.initAll(puzzleData.getPolygonTemplate());
                templateInfo.initPuzzleImgaeInfos(puzzleData.getRotationImg(), puzzleData.getPolygonTemplate(), puzzleMode);
                //设置回调接口
                templateInfo.setCallBack(invalidateCallBack);
                templateInfo.setPuzzleClickListener(viewClickListener);
            }
        }
    }

    /**
     * 移除最后一个模板
     */
    public void removeLastTemplate() {
        // Only runs when at least two templates exist, so one always remains. The height is read
        // before removal so other elements can be shifted by it afterward.
        if (puzzleDatas != null && puzzleDatas.size() > 1) {
            int size = puzzleDatas.size() - 1;
            PuzzleData puzzleData = puzzleDatas.get(size);
            //获得模板的大小，用于后面更新移除掉控件
            int h = 0;
            Rect rect = puzzleData.getTemplateInfo().getRect();
            if (rect != null) {
                h = rect.height();
            }
            puzzleDatas.remove(puzzleData);
            //移除相应模板的控件
            TemplateInfo templateInfo = puzzleData.getTemplateInfo();
            if (templateInfo != null) {
                int i = 0;
                if (templateInfo.getTextInfos() != null) {
                    i = templateInfo.getTextInfos().length;
                }
                // When ids were numbered by resetIds, the last template holds the highest image
                // and text ids. Lowering both counters by its counts lets the next id continue
                // right after the remaining ones.
                PuzzleConstant.hoverIndex -= i;
                PuzzleImgaeInfo[] puzzleImgaeInfos = templateInfo.getPuzzleImgaeInfos();
                if (puzzleImgaeInfos != null) {
                    PuzzleConstant.currentIndex -= puzzleImgaeInfos.length;
                    for (PuzzleImgaeInfo puzzleImgaeInfo : puzzleImgaeInfos) {
                        // Cached draw points for the removed images are dropped so they no longer
                        // count as placed pictures.
                        if (PuzzleConstant.pointsCache.containsKey(puzzleImgaeInfo.getId())) {
                            PuzzleConstant.pointsCache.remove(Integer.valueOf(puzzleImgaeInfo.getId()));
                        }
                    }
                }
            }
            //执行模板data销毁方法
            puzzleData.recycle();
            // References are cleared after recycle so the removed data keeps no style, template or
            // images.
            puzzleData.setStyleBean(null);
            puzzleData.setTemplateInfo(null);
            puzzleData.setRotationImg(null);
            puzzleData.setPolygonTemplate(null);
            //重新计算边界矩形范围
            bounds = PuzzleUtils.getPuzzleBounds(puzzleMode, puzzleDatas);
            // Bounds were just recomputed without the removed template, so the background is given
            // the smaller rect.
            if (bgTextureInfo != null) {
                bgTextureInfo.setRect(bounds);
            }
            if (signatureInfo != null) {
                // The signature and text items are clamped to the new bounds and moved up by the
                // removed height. For example, a removed template 1500 tall moves each of them up
                // by 1500. This method does not call refreshAsync.
                signatureInfo.setBoundary(bounds);
                //这里即移动又更新控件边界
                signatureInfo.moveUp(h);
            }
            if (addTextInfos != null) {
                for (PuzzleAddTextInfo info : addTextInfos) {
                    info.setBoundary(bounds);
                    //这里即移动又更新控件边界
                    info.moveUp(h);
                }
            }
        }
    }

    /**
     * The preview is built once and reused. It returns null when there is no first template, which
     * makes changeTemplate do nothing.
     */
    private TemplatePreview getCachedPreview() {
        if (cachedPreview == null) {
            if (puzzleDatas == null || puzzleDatas.isEmpty()) return null;
            PuzzleData puzzleData = puzzleDatas.get(0);
            if (puzzleData == null) return null;

            // The base height for the list preview, before the template's proportion is applied.
            int height = Utils.getRealPixel(333);

            StyleBean styleBean = puzzleData.mStyleBean;
            if (styleBean.subJson != null) {
                String ratio = styleBean.subJson.get("proportion");
                if (ratio != null) {
                    try {
                        // The height is divided by the proportion string. A base of 300 and a
                        // proportion of "1.5" give 200. A missing or unparsable value leaves the
                        // base height.
                        height = (int) (height / Float.parseFloat(ratio.trim()));
                    } catch (Exception ignored) {
                    }
                }
            }


            // Works on a clone of the first template's preview, so setting theme, height and
            // thumbnails does not touch the template's own object.
            cachedPreview = (TemplatePreview) puzzleData.mStyleBean.templatePreview.clone();
            cachedPreview.setTheme(10);
            cachedPreview.setHeight(height);
            // 判断表情模板有没有配置子模板
            if (styleBean.subJson != null && styleBean.subJson.get("subJsonName") != null) {
                String subThumb = styleBean.subJson.get("subThumb");
                cachedPreview.setThumb_120(subThumb);
                cachedPreview.setThumb_80(subThumb);
                cachedPreview.getRes_arrList().get(0).setInfo(styleBean.subJson.get("subJsonName"));
            }
        }
        return cachedPreview;
    }

    /**
     * 更换模板！
     * @param index
     * @param listener
     */
    public void changeTemplate(final int index, final PuzzleTemplateChangeListener listener) {
        // Does nothing when index is out of range or the entry or preview is null. The selection
        // callback captures this index and data, and replaceTemplate uses them when the user picks
        // a style.
        if (puzzleDatas != null && puzzleDatas.size() > index) {
            final PuzzleData puzzleData = puzzleDatas.get(index);
            if (puzzleData != null) {
                TemplatePreview templatePreview = getCachedPreview();
                if (templatePreview != null) {
                    // The value 10 is passed as given, as in the setTheme calls on the previews.
                    SingleTemplateListPage.open(MainActivity.instance,
                            templatePreview,
                            getTrackingIds(),
                            10,
                            null,
                            new SimpleThumbItemViewListener() {
                                @Override
                                public void onStyleSelected(TemplatePreview preview, StyleBean styleBean) {
                                    replaceTemplate(styleBean, puzzleData, index, listener);
                                }
                            }
                                                     );
                }
            }
        }
    }

    private void replaceTemplate(StyleBean styleBean, PuzzleData puzzleData, int index, PuzzleTemplateChangeListener listener) {
        // Existing pictures carry over by position. If the old template had 3 images and the new
        // one needs 5, slots 0 to 2 keep their picture and rotation and slots 3 and 4 start empty.
        // If the new one needs 2, only the first two are kept.
        int count = StyleBean2PolygonTemplate.minPointIndex(styleBean);
        RotationImg[] rotationImgs = new RotationImg[count];
        RotationImg[] oldRotationImgs = puzzleData.getRotationImg();
        for (int i = 0; i < count; i++) {
            rotationImgs[i] = new RotationImg();
            //判断是否存在
            if (i < oldRotationImgs.length) {
                rotationImgs[i].pic = oldRotationImgs[i].getPic();
                rotationImgs[i].rotation = oldRotationImgs[i].getRotation();
            } else {
                rotationImgs[i].pic = "";
                rotationImgs[i].rotation = 0;
            }
        }
        PuzzleData newPuzzleData = PuzzleDataUtils.createPuzzleData(styleBean, rotationImgs);
        // The old rect is read before the TemplateInfo is cleared, so its top can position the new
        // template.
        Rect rect = puzzleData.getTemplateInfo().getRect();
        //执行模板data销毁方法
        puzzleData.recycle();
        puzzleData.setStyleBean(null);
        puzzleData.setTemplateInfo(null);
        puzzleData.setRotationImg(null);
        puzzleData.setPolygonTemplate(null);
        // The new data takes the same list position, so templates below keep their order.
        puzzleDatas.set(index, newPuzzleData);

        //设置标准尺寸，统一模板之间的尺寸
        TemplateInfo templateInfo = new TemplateInfo();
        templateInfo.setStandSize(standSize);
        PolygonTemplate template = StyleBean2PolygonTemplate.buildTemplate(context,
                newPuzzleData.getStyleBean(), newPuzzleData.getPicNumber());
        // Same per-field background overrides as in initialize and addSubTemplate.
        if (backManager != null) {
            if (backManager.getColorIndex() != -1) {
                template.setBgColor(backManager.getColorIndex());
            }
            if (backManager.getTextureStr() != null) {
                template.setTexture(backManager.getTextureStr());
            }
            if (backManager.getMixStr() != null) {
                template.setEffect(backManager.getMixStr());
            }
            if (backManager.getMixAlpha() != -1) {
                template.setAlpha(backManager.getMixAlpha());
            }
        }
        newPuzzleData.setPolygonTemplate(template);
        newPuzzleData.setTemplateInfo(templateInfo);
        //重新计算总边界以及新模板的边界
        Rect newBounds = PuzzleUtils.getPuzzleBounds(puzzleMode, puzzleDatas);
        // The new template keeps the old top and ends where the following templates begin. For
        // example, with newBounds.bottom of 5000 and later templates 1000 and 800 tall, the offset
        // is 1800 and the bottom is 3200, so a top of 2000 gives a band from 2000 to 3200.
        int top = 0;
        if (rect != null) {
            top = rect.top;
        }
        int offset = 0;
        for (int i = index + 1; i < puzzleDatas.size(); i++) {
            if (puzzleDatas.get(i).getTemplateInfo() != null && puzzleDatas.get(i).getTemplateInfo().getRect() != null) {
                offset += puzzleDatas.get(i).getTemplateInfo().getRect().height();
            }
        }
        int bottom = newBounds.bottom - offset;
        Rect subBounds = new Rect(bounds.left, top, bounds.right, bottom);
        bounds = newBounds;
        if (bgTextureInfo != null) {
            bgTextureInfo.setRect(bounds);
        }
        // The new template's rect is set before the restack loop, which reads the bottom of entry
        // index.
        templateInfo.setRect(subBounds);
        // Each following template is moved to start at the previous one's bottom while keeping its
        // height, and then reloadRect is called. Entries after a missing TemplateInfo or rect are
        // skipped.
        for (int i = index + 1; i < puzzleDatas.size(); i++) {
            if (puzzleDatas.get(i - 1).getTemplateInfo() == null
                    || puzzleDatas.get(i - 1).getTemplateInfo().getRect() == null) {
                continue;
            }
            top = puzzleDatas.get(i - 1).getTemplateInfo().getRect().bottom;
            if (puzzleDatas.get(i).getTemplateInfo() != null && puzzleDatas.get(i).getTemplateInfo().getRect() != null) {
                Rect rect1 = puzzleDatas.get(i).getTemplateInfo().getRect();
                puzzleDatas.get(i).getTemplateInfo().setRect(new Rect(rect1.left, top, rect1.right, rect1.height() + top));
            }
            puzzleDatas.get(i).getTemplateInfo().reloadRect();
        }
        //初始化新模板布局信息
        templateInfo.initAll(newPuzzleData.getPolygonTemplate());
        templateInfo.initPuzzleImgaeInfos(newPuzzleData.getRotationImg(), newPuzzleData.getPolygonTemplate(), puzzleMode);
        //设置回调接口
        templateInfo.setCallBack(invalidateCallBack);
        templateInfo.setPuzzleClickListener(viewClickListener);

        // The listener runs first, then every page is closed. resetIds comes last so the new
        // template's images and texts join the global numbering.
        if (listener != null) {
            listener.onTemplateChanged();
        }
        MainActivity.instance.clearAllPages();
        //重新规划id
        resetIds();
    }

    /**
     * 将指定模板向上移动一个模板
     * @param index
     */
    public void moveTemplateUp(int index) {
        // Swaps the template at index with the one above it. By these checks it runs only for
        // index 2 or more, and index must be in range.
        if (puzzleDatas != null && puzzleDatas.size() > index) {
            if (index - 1 > 0) {
                //将指定位置模板移除掉
                PuzzleData puzzleData = puzzleDatas.get(index - 1);
                // Removing index-1 and inserting that element at index moves the former upper
                // template below the one that was at index.
                puzzleDatas.remove(index - 1);
                puzzleDatas.add(index, puzzleData);
                if (puzzleData.getTemplateInfo() != null) {
                    //重新规划位置
                    Rect rectPre = puzzleData.getTemplateInfo().getRect();
                    int top = 0;
                    if (rectPre != null) {
                        top = rectPre.top;
                    }
                    int offset = 0;
                    // Templates from index-1 downward are restacked with a running offset. With
                    // tops starting at 1000 and heights 600 and 900, the rects become 1000 to 1600
                    // and 1600 to 2500, and later ones follow from 2500.
                    for (int i = index - 1; i < puzzleDatas.size(); i++) {
                        if (puzzleDatas.get(i).getTemplateInfo() == null) {
                            continue;
                        }
                        Rect rect = puzzleDatas.get(i).getTemplateInfo().getRect();
                        if (rect != null) {
                            puzzleDatas.get(i).getTemplateInfo().setRect(new Rect(rect.left, top + offset, rect.right, rect.height() + top + offset));
                            offset += rect.height();
                        }
                        puzzleDatas.get(i).getTemplateInfo().reloadRect();
                    }
                }
                //重新规划id
                resetIds();
            }
        }
    }

    /**
     * 将指定模板向下移动一个模板
     * @param index
     */
    public void moveTemplateDown(int index) {
        // Needs a template after index. The index+1 > 0 check passes for any non-negative index.
        if (puzzleDatas != null && puzzleDatas.size() > index + 1) {
            if (index + 1 > 0) {
                //将指定位置模板移除掉
                PuzzleData puzzleData = puzzleDatas.get(index);
                puzzleDatas.remove(index);
                // For example, with A (0 to 1000), B (1000 to 1600) and C (1600 to 2600), moving
                // index 0 gives B, A, C. The restack below starts at A's old top 0, giving B 0 to
                // 600, A 600 to 1600 and C 1600 to 2600.
                puzzleDatas.add(index + 1, puzzleData);
                if (puzzleData.getTemplateInfo() != null) {
                    //重新规划位置
                    Rect rectPre = puzzleData.getTemplateInfo().getRect();
                    int top = 0;
                    if (rectPre != null) {
                        top = rectPre.top;
                    }
                    int offset = 0;
                    // The restack starts at index, where the former lower template now sits.
                    for (int i = index; i < puzzleDatas.size(); i++) {
                        if (puzzleDatas.get(i).getTemplateInfo() == null) {
                            continue;
                        }
                        Rect rect = puzzleDatas.get(i).getTemplateInfo().getRect();
                        if (rect != null) {
                            puzzleDatas.get(i).getTemplateInfo().setRect(new Rect(rect.left, top + offset, rect.right, rect.height() + top + offset));
                            offset += rect.height();
                        }
                        puzzleDatas.get(i).getTemplateInfo().reloadRect();
                    }
                }
                //重新规划id
                resetIds();
            }
        }
    }

    /**
     * 重置id
     */
    public void resetIds() {
        // Image ids run across all templates in list order from 0. Text ids use a separate counter
        // that also starts at 0. With image counts of 3 and 2, the ids are 0 to 2 and 3 to 4, and
        // currentIndex ends at 5.
        PuzzleConstant.currentIndex = 0;
        PuzzleConstant.pointsCache.clear();
        PuzzleConstant.hoverIndex = 0;
        //遍历所有数据，重新设置id
        for (int i = 0; i < puzzleDatas.size(); i++) {
            TemplateInfo templateInfo = puzzleDatas.get(i).getTemplateInfo();
            if (templateInfo != null) {
                PuzzleImgaeInfo[] puzzleImgaeInfos = templateInfo.getPuzzleImgaeInfos();
                if (puzzleImgaeInfos != null) {
                    for (int j = 0; j < puzzleImgaeInfos.length; j++) {
                        puzzleImgaeInfos[j].setId(PuzzleConstant.currentIndex);
                        // Only images that have a picture get a cached draw point under their new
                        // id.
                        if (!TextUtils.isEmpty(puzzleImgaeInfos[j].getRotationImg().getPic())) {
                            PuzzleConstant.pointsCache.put(PuzzleConstant.currentIndex, puzzleImgaeInfos[j].getDrawPoint());
                        }
                        PuzzleConstant.currentIndex++;
                    }
                }
                PuzzleTextInfo[] puzzleTextInfos = templateInfo.getTextInfos();
                if (puzzleTextInfos != null) {
                    for (int j = 0; j < puzzleTextInfos.length; j++) {
                        puzzleTextInfos[j].setId(PuzzleConstant.hoverIndex);
                        PuzzleConstant.hoverIndex++;
                    }
                }
            }
        }
    }

    /**
     * 重置管理器状态
     */
    public void resetManagerState() {
        // Afterward the change list holds only the label and watermark flags, so the next rebuild
        // redoes just those plus any saved restores.
        if (constantManager != null) {
            constantManager.clearChanges();
            constantManager.addLabelChange();
            constantManager.addWaterChange();
        }
        refreshAsync();
    }

    /**
     * 初始化方法，准备自己的数据
     */
    public void initialize(Context context) {
        // The main-looper handler is created here, and refreshAsync posts to it, so this must run
        // before any refresh.
        this.context = context;
        this.mainHandler = new Handler(Looper.getMainLooper());
        //常量管理类单例
        constantManager = PuzzleConstantManager.getInstance();
        //重置所有常量管理器需求判断
        constantManager.clearChanges();
        // backManager must be set before createSignature and restoreAddTexts run below, since both
        // read it without a null check.
        backManager = PuzzleBackManager.getInstance();
        //id生成重置
        PuzzleConstant.currentIndex = 0;
        //添加新文本id重置
        PuzzleConstant.addTextId = 0;
        //文本组件id重置
        PuzzleConstant.hoverIndex = 0;
        // These counters and caches are static fields, so they are reset for the whole process,
        // not just for this puzzle.
        PuzzleConstant.pointsCache.clear();
        PuzzleTextUtils.cache.clear();
        //设置初始化（最大）边界
        bounds = new Rect();
        if (puzzleDatas != null && puzzleDatas.size() > 0) {
            for (int i = 0; i < puzzleDatas.size(); i++) {
                if (i == 0) {
                    //获取初始标准尺寸
                    standSize = PuzzleOutputBitmapContant.getOutputSizeForTheme(puzzleDatas.get(0).mStyleBean.templatePreview);
                    //获取模板布局信息
                    puzzleMode = PuzzleMode.getModeForTheme(puzzleDatas.get(0).mStyleBean.templatePreview.getTheme());
                }
                //准备模板信息
                TemplateInfo templateInfo = new TemplateInfo();
                // standSize and puzzleMode come from the first template only, and every later
                // template reuses them.
                templateInfo.setStandSize(standSize);
                PolygonTemplate polygonTemplate = StyleBean2PolygonTemplate.buildTemplate(this.context,
                        puzzleDatas.get(i).getStyleBean(), puzzleDatas.get(i).getPicNumber());
                // A null template ends initialization here. Later templates, bounds, background,
                // signature and restored text are not set up.
                if (polygonTemplate == null) {
                    return;
                }
                // Saved background choices override the template's own values field by field,
                // where -1 or null means not set.
                if (backManager != null) {
                    if (backManager.getColorIndex() != -1) {
                        polygonTemplate.setBgColor(backManager.getColorIndex());
                    }
                    if (backManager.getTextureStr() != null) {
                        polygonTemplate.setTexture(backManager.getTextureStr());
                    }
                    if (backManager.getMixStr() != null) {
                        polygonTemplate.setEffect(backManager.getMixStr());
                    }
                    if (backManager.getMixAlpha() != -1) {
                        polygonTemplate.setAlpha(backManager.getMixAlpha());
                    }
                }
                puzzleDatas.get(i).setPolygonTemplate(polygonTemplate);
                puzzleDatas.get(i).setTemplateInfo(templateInfo);
                // Templates are stacked: each one starts at the previous rect's bottom. If the
                // first spans 0 to 1500, the second is computed from top 1500.
                Rect rectPre = null;
                int top = 0;
                if (i > 0) {
                    rectPre = puzzleDatas.get(i - 1).getTemplateInfo().getRect();
                    if (rectPre != null) {
                        top = rectPre.bottom;
                    }
                }
                //推算当前模板边界信息
                Rect rect = PuzzleUtils.getPuzzleBounds(puzzleMode, top, puzzleDatas.get(i));
                templateInfo.setRect(rect);
            }
            //计算并设置总的布局边界信息
            Rect rect = PuzzleUtils.getPuzzleBounds(puzzleMode, puzzleDatas);
            // bounds is still empty here, so extendBounds turns it into the overall rect of all
            // templates.
            extendBounds(rect);
            //所有边界信息初始化完毕，初始化每个模板的内部每个控件的信息
            initTemplates();
            //初始化底色
            PolygonTemplate template = puzzleDatas.get(0).getPolygonTemplate();
            // The background, signature point and signature picture come from the first template's
            // PolygonTemplate.
            setBackground(template.getBgColor(), template.getTexture(), template.getEffect(), template.getAlpha());
            createSignature(template.getSignPic(), template.getSignPoint());
            restoreAddTexts();
        }
    }

    /**
     * 扩展边界
     */
    public void extendBounds(Rect extendBounds) {
        // Keeps the given left, top and right, and adds the given height to the current bottom.
        // Starting from an empty rect, (0,0,1080,3000) yields (0,0,1080,3000). A second call with
        // height 1500 then gives a bottom of 4500.
        bounds.set(extendBounds.left, extendBounds.top, extendBounds.right, bounds.bottom + extendBounds.height());
    }

    /**
     * 初始化每一个树模板
     */
    public void initTemplates() {
        // Needs a TemplateInfo and PolygonTemplate on every entry, as initialize sets them. Mode
        // 16390 sets up layout info scaled by standSize, and other modes set up image infos.
        for (int i = 0; i < puzzleDatas.size(); i++) {
            PuzzleData puzzleData = puzzleDatas.get(i);
            TemplateInfo templateInfo = puzzleData.getTemplateInfo();
            templateInfo.initAll(puzzleData.getPolygonTemplate());
            if (puzzleMode == 16390) {
                templateInfo.initLayoutInfo(puzzleData.getRotationImg(), puzzleData.getPolygonTemplate(), standSize);
            } else {
                templateInfo.initPuzzleImgaeInfos(puzzleData.getRotationImg(), puzzleData.getPolygonTemplate(), puzzleMode);
            }
        }
    }

    /**
     * 初始化背景，包括背景底色，纹理，滤镜，透明度
     *
     * @param bacColor
     * @param texture
     * @param itemName
     * @param alpha
     */
    public void setBackground(int bacColor, String texture, String itemName, float alpha) {
        //背景颜色索引
        if (bgTextureInfo == null) {
            // An existing background object is reused after its resources are recycled. Its bitmap
            // is built later, in refreshBitmaps, when BgTextureChange is in the change list.
            bgTextureInfo = new BgTextureInfo();
        } else {
            bgTextureInfo.recycle();
        }
        // Scroll, size and the current bounds are copied in, so a background set before bounds
        // change needs setRect again, as the template methods do.
        bgTextureInfo.setScrollY(scrollY);
        bgTextureInfo.setStandSize(standSize);
        bgTextureInfo.setRect(bounds);
        bgTextureInfo.setColorIndex(bacColor);
        bgTextureInfo.setTextureStr(texture);
        bgTextureInfo.setMixStr(itemName);
        bgTextureInfo.setMixAlpha(alpha);
    }

    /**
     * 生成签名照片
     *
     * @param path
     * @param point
     */
    public void createSignature(String path, PointF[] point) {
        // A saved signature in backManager takes precedence over path and point. That branch
        // always creates a fresh object, takes its file name from the saved text and sets no shape
        // points. When neither is present, the current signature is kept.
        if (backManager.getSignatureInfo() != null) {
            BackSignatureInfo sigInfo = backManager.getSignatureInfo();
            signatureInfo = new SignatureInfo();
            signatureInfo.setBoundary(bounds);
            signatureInfo.setExtraOffset(scrollY);
            signatureInfo.setFileName(sigInfo.getText());
            signatureInfo.setLayoutType(puzzleMode);
            signatureInfo.updateLayout();
        } else if (path != null) {
            if (signatureInfo == null) {
                signatureInfo = new SignatureInfo();
            } else {
                // An existing signature is reused after its bitmaps are released.
                signatureInfo.recycleBitmaps();
            }
            signatureInfo.setBoundary(bounds);
            signatureInfo.setExtraOffset(scrollY);
            signatureInfo.setFileName(path);
            signatureInfo.setShapePoints(point);
            signatureInfo.setLayoutType(puzzleMode);
            signatureInfo.updateLayout();
        }
    }

    /**
     * 还原添加的文字，从backManager里面
     */
    public void restoreAddTexts() {
        // Each saved text becomes a default item with its content, font, size, color, mirror and
        // rotation overridden. Corners, matrix and bounds are applied later in refreshBitmaps when
        // AddTextChange is processed.
        if (backManager.getAddTextInfos() != null) {
            List<BackAddTextInfo> addTextInfos = backManager.getAddTextInfos();
            if (this.addTextInfos == null) {
                this.addTextInfos = new ArrayList<>();
            }
            for (int i = 0; i < addTextInfos.size(); i++) {
                PuzzleAddTextInfo addTextInfo = createDefaultAddText();
                addTextInfo.setText(addTextInfos.get(i).getText());
                // The default font name is always set, so the equals call is on a non-null value.
                // A null saved font keeps the default.
                if (addTextInfos.get(i).getFontName() != null && !addTextInfo.getFontName().equals(addTextInfos.get(i).getFontName())) {
                    addTextInfo.setFontName(addTextInfos.get(i).getFontName());
                }
                // A saved size of 0 keeps the default size of 60.
                if (addTextInfos.get(i).getFontSize() != 0 && addTextInfo.getTextSize() != addTextInfos.get(i).getFontSize()) {
                    addTextInfo.setTextSize(addTextInfos.get(i).getFontSize());
                }
                if (addTextInfo.getTextColor() != addTextInfos.get(i).getColor()) {
                    addTextInfo.setTextColor(addTextInfos.get(i).getColor());
                }
                // Default items start selected, so restored ones are deselected here.
                addTextInfo.setSelected(false);
                addTextInfo.setMirror(addTextInfos.get(i).isMirror());
                addTextInfo.setRotation(addTextInfos.get(i).getRotation());
                this.addTextInfos.add(addTextInfo);
            }
        }
    }

    /**
     * 添加一个默认属性的文字
     */
    public void addAddText() {
        // Everything else is deselected first, so the new item, which starts selected, is the only
        // selected element.
        if (addTextInfos == null) {
            addTextInfos = new ArrayList<>();
        }
        if (signatureInfo != null) {
            signatureInfo.setSelected(false);
        }
        for (PuzzleAddTextInfo info : addTextInfos) {
            info.setSelected(false);
        }
        PuzzleAddTextInfo info = createDefaultAddText();
        addTextInfos.add(info);
        if (constantManager != null) {
            constantManager.addAddTextChange();
        }
        refreshAsync();
    }

    /**
     * 重置文字边界，签名边界
     */
    public void resetBounds() {
        // Only records text and signature changes. No refresh starts here, so the caller triggers
        // the rebuild.
        if (addTextInfos != null && addTextInfos.size() > 0) {
            for (PuzzleAddTextInfo info : addTextInfos) {
                info.setBoundary(bounds);
            }
        }
        if (signatureInfo != null) {
            signatureInfo.setBoundary(bounds);
        }
        if (constantManager != null) {
            constantManager.addAddTextChange();
            constantManager.addSignatureChange();
        }
    }

    /**
     * 创造一个默认的文字属性
     *
     * @return
     */
    private PuzzleAddTextInfo createDefaultAddText() {
        // Takes the current shared addTextId as its id and then increments the counter, so ids are
        // never reused within one initialization.
        PuzzleAddTextInfo newInfo = new PuzzleAddTextInfo();
        //当前文本当前模板顺序
        newInfo.setId(PuzzleConstant.addTextId);
        //添加文字默认内容
        String text = "\u4f60\u597d\u00b7\u65f6\u5149";
        newInfo.setText(text);
        String fontName = "zzgfshG0v1xt.otf";
        newInfo.setFontName(fontName);
        newInfo.setAlign("Center");//对齐方式
        newInfo.setTextSize(60);//字体大小
        newInfo.setTextColor(PuzzleUtils.parseColor("000000"));
        // Bounds, scroll, callbacks and layout type are copied from this puzzle at creation, and
        // later changes reach the item through applyScroll and resetBounds.
        newInfo.setBoundary(bounds);
        newInfo.setScrollY(scrollY);
        newInfo.setSelected(true);
        newInfo.setMirror(false);
        newInfo.setInvalidateCallBack(invalidateCallBack);
        newInfo.setClickListener(viewClickListener);
        newInfo.setLayoutType(puzzleMode);
        //初始化图片
        newInfo.initLayout();
        //当前文本当前模板顺序累加，最终用来处理文字复制
        PuzzleConstant.addTextId++;
        return newInfo;
    }


    /**
     * 刷新画布，生成bitmap文件
     */
    private void refreshBitmaps() {
        // Runs on a pool thread from refreshAsync. Each step runs only when its change name is in
        // the list, so unchanged parts keep their existing bitmaps.
        List<String> msgs = constantManager.getChangeList();
        //改变背景
        //初始化背景
        if (msgs.contains("BgTextureChange") && bgTextureInfo != null) {
            bgTextureInfo.initBitmap(context);
        }
        // Template-level flags apply to every template. One ImageChange, for example, rebuilds the
        // images of all templates.
        for (int i = 0; i < puzzleDatas.size(); i++) {
            TemplateInfo templateInfo = puzzleDatas.get(i).getTemplateInfo();
            //初始化布局
            if (msgs.contains("layoutChange")) {
                templateInfo.initLayoutBitmap(context);
            }
            //初始化照片
            if (msgs.contains("ImageChange")) {
                templateInfo.initPolygonImageBitmaps(context);
            }
            //初始化头像
            if (msgs.contains("HeadChange")) {
                templateInfo.initHearBitmap(context);
            }
            //初始化遮罩
            if (msgs.contains("MaskChange")) {
                templateInfo.initPuzzleMaskBitmap(context, bgTextureInfo);
            }
            //初始化前景
            if (msgs.contains("FgChange")) {
                templateInfo.initPuzzleFgBitmap(context);
            }
            //初始化前景几何
            if (msgs.contains("VarFgChange")) {
                templateInfo.initPolygonVarFgBtimaps(context);
            }
            //初始化文字
            if (msgs.contains("TextChange")) {
                templateInfo.initTextInfoBitmap(context);
            }
            //初始化水印
            if (msgs.contains("WaterChange")) {
                templateInfo.initWaterBitmap(context);
            }
            //初始化二维码
            if (msgs.contains("QrCodeChange")) {
                templateInfo.initQrcodeBitmap(context);
            }
            //初始化卡片
            if (msgs.contains("CardChange")) {
                templateInfo.initCardInfoBitmap(context);
            }
            //初始化标签
            if (msgs.contains("LabelChange")) {
                // Inside the loop, so initDisplay runs once per template, each time with the same
                // overall bounds.
                DrawLabelHelper.getInstance().initDisplay(context.getResources(), bounds);
            }
        }
        // Saved labels (a draft's) are restored on every refresh, whatever the change list holds.
        PuzzleBackManager.getInstance().restoreLabels();
        //初始化签名
        if (msgs.contains("SignatureChange") && signatureInfo != null) {
            // Reloads the signature bitmap. Saved geometry from backManager is applied afterward
            // and then discarded, so it takes effect only once.
            signatureInfo.loadSignature(context, new PointF());
            //还原签名上一次模板大小的 位置，旋转，镜像一系列变换操作
            if (backManager.getSignatureInfo() != null) {
                BackSignatureInfo backSignatureInfo = backManager.getSignatureInfo();
                if (backSignatureInfo.getPoints() != null) {
                    signatureInfo.setCorners(backSignatureInfo.getPoints());
                }
                if (backSignatureInfo.getMatrix() != null) {
                    signatureInfo.setBitmapMatrix(backSignatureInfo.getMatrix());
                }
                if (backSignatureInfo.getPosition() != null) {
                    signatureInfo.setCenterPoint(backSignatureInfo.getPosition());
                }
                //当前背景和后台保存的背景区别，后台保存的将前后台保存的签名进行相应的换算
                Rect backBK = backManager.getClipRect();
                // Saved positions are rescaled only when the saved clip rect differs in size from
                // the current bounds.
                if (backBK != null && (backBK.width() != bounds.width()
                        || backBK.height() != bounds.height())) {
                    PointF[] cps = signatureInfo.getCorners();
                    PointF cp = signatureInfo.getCenterPoint();
                    Matrix bm = signatureInfo.getBitmapMatrix();
                    // The angle is read from the matrix, and the corners are rotated about the
                    // center by it to get an axis-aligned box whose width and height can be
                    // measured.
                    float rotateDegrees = PuzzleUtils.getRotationDegrees(bm);
                    //还原旋转之前的原始点
                    for (int i = 0; i < cps.length; i++) {
                        cps[i] = PuzzleUtils.rotatePoint(cps[i], cp, (float) SingleTouchUtils.toRadians(rotateDegrees));
                    }
                    //进行系数转换
                    float wCorner = cps[1].x - cps[0].x;
                    float hCorner = cps[2].y - cps[1].y;
                    // The left and top keep their relative position while the size stays fixed.
                    // With a saved clip of 1000 by 2000, bounds of 800 by 1600 and a corner at
                    // (100,200), the new corner is (80,160).
                    float newLeft = (cps[0].x / backBK.width()) * bounds.width();
                    float newTop = (cps[0].y / backBK.height()) * bounds.height();
                    //防止出界
                    if (newLeft + wCorner > bounds.width()) {
                        newLeft = bounds.width() - wCorner;
                    }
                    if (newTop + hCorner > bounds.height()) {
                        newTop = bounds.height() - hCorner;
                    }
                    cps[0].set(newLeft, newTop);
                    cps[1].set(newLeft + wCorner, newTop);
                    cps[2].set(newLeft + wCorner, newTop + hCorner);
                    cps[3].set(newLeft, newTop + hCorner);
                    //处理矩形
                    //先置0旋转
                    bm.postRotate(-rotateDegrees, cp.x, cp.y);
                    //重置矩阵参数，并重新赋值矩阵
                    float[] newMatrix = new float[9];
                    // In Android's nine matrix values, indices 2 and 5 are the x and y
                    // translation. With the rotation removed, they are set straight to the new
                    // top-left.
                    bm.getValues(newMatrix);
                    newMatrix[2] = newLeft;
                    newMatrix[5] = newTop;
                    // The center is recomputed from the moved box before the rotation is reapplied
                    // around it.
                    cp.set(cps[0].x + wCorner / 2, cps[0].y + hCorner / 2);
                    bm.setValues(newMatrix);
                    //还原旋转
                    bm.postRotate(rotateDegrees, cp.x, cp.y);

                    //还原得到的点界面上点
                    for (int i = 0; i < cps.length; i++) {
                        // The corners are rotated back by the opposite angle, so the stored points
                        // match the on-screen rotated signature.
                        cps[i] = PuzzleUtils.rotatePoint(cps[i], cp, (float) SingleTouchUtils.toRadians(-rotateDegrees));
                    }
                    //重新赋值
                    signatureInfo.setCorners(cps);
                    signatureInfo.setBitmapMatrix(bm);
                    signatureInfo.setCenterPoint(cp);
                }
                signatureInfo.updateHandles();
                // The saved signature is cleared after use, so later rebuilds keep the user's
                // current placement.
                backManager.clearSignatureInfo();
            }
        }
        //还原添加的文字
        if (msgs.contains("AddTextChange") && addTextInfos != null) {
            // Saved geometry is matched to current items by position, and only when both lists
            // have the same size.
            List<BackAddTextInfo> addTextInfos = backManager.getAddTextInfos();
            for (int j = 0; j < this.addTextInfos.size(); j++) {
                PuzzleAddTextInfo puzzleAddTextInfo = this.addTextInfos.get(j);
                // Every current item gets its bitmap rebuilt, whether or not saved data exists.
                puzzleAddTextInfo.initBitmap(context);
                if (addTextInfos != null && addTextInfos.size() == this.addTextInfos.size()) {
                    //为了改变模板布局信息，需要重新设置所有矩形数据
                    if (addTextInfos.get(j).getPoints() != null) {
                        puzzleAddTextInfo.setCorners(addTextInfos.get(j).getPoints());
                    }
                    if (addTextInfos.get(j).getCenter() != null) {
                        puzzleAddTextInfo.setCenterPoint(addTextInfos.get(j).getCenter());
                    }
                    if (addTextInfos.get(j).getMatrix() != null) {
                        puzzleAddTextInfo.setBitmapMatrix(addTextInfos.get(j).getMatrix());
                    }
                    if (addTextInfos.get(j).getBounds() != null) {
                        puzzleAddTextInfo.setTextRect(addTextInfos.get(j).getBounds());
                    }
                    //当前背景和后台保存的背景区别，后台保存的将前后台保存的文字进行相应的换算
                    Rect backBK = backManager.getClipRect();
                    if (backBK != null && (backBK.width() != bounds.width()
                            || backBK.height() != bounds.height())) {
                        PointF[] cps = addTextInfos.get(j).getPoints();
                        PointF cp = addTextInfos.get(j).getCenter();
                        Matrix bm = addTextInfos.get(j).getMatrix();
                        Rect tr = addTextInfos.get(j).getBounds();
                        // Rescaling needs all four saved parts. If any is missing, the values set
                        // just above are kept.
                        if (cps != null && cp != null && bm != null && tr != null) {
                            for (int i = 0; i < cps.length; i++) {
                                // Same rescaling as for the signature, but the angle comes from
                                // the saved rotation, and a fresh matrix is built from translation
                                // and rotation.
                                cps[i] = PuzzleUtils.rotatePoint(cps[i], cp, (float) SingleTouchUtils.toRadians(addTextInfos.get(j).getRotation()));
                            }
                            //进行系数转换
                            float wCorner = cps[1].x - cps[0].x;
                            float hCorner = cps[2].y - cps[1].y;
                            //宽度保持不变
                            float newLeft = (cps[0].x / backBK.width()) * bounds.width();
                            float newTop = (cps[0].y / backBK.height()) * bounds.height();
                            //防止出界
                            if (newLeft + wCorner > bounds.width()) {
                                newLeft = bounds.width() - wCorner;
                            }
                            if (newTop + hCorner > bounds.height()) {
                                newTop = bounds.height() - hCorner;
                            }
                            cps[0].set(newLeft, newTop);
                            cps[1].set(newLeft + wCorner, newTop);
                            cps[2].set(newLeft + wCorner, newTop + hCorner);
                            cps[3].set(newLeft, newTop + hCorner);
                            cp.set(cps[0].x + wCorner / 2, cps[0].y + hCorner / 2);
                            Matrix orgBm = new Matrix();
                            orgBm.postTranslate(newLeft, newTop);
                            orgBm.postRotate(addTextInfos.get(j).getRotation(), cp.x, cp.y);

                            // The text rect is centered horizontally in the box at its top. A box
                            // at left 80 and 300 wide with a 200-wide text rect gives a left of
                            // 130 and a right of 330.
                            tr.set((int) (newLeft + (wCorner - tr.width()) / 2),
                                    (int) (newTop),
                                    (int) (newLeft + (wCorner - tr.width()) / 2 + tr.width()),
                                    (int) (newTop + tr.height()));
                            //还原得到的点界面上点
                            for (int i = 0; i < cps.length; i++) {
                                cps[i] = PuzzleUtils.rotatePoint(cps[i], cp, (float) SingleTouchUtils.toRadians(-addTextInfos.get(j).getRotation()));
                            }

                            puzzleAddTextInfo.setCorners(cps);
                            puzzleAddTextInfo.setBitmapMatrix(orgBm);
                            puzzleAddTextInfo.setCenterPoint(cp);
                            puzzleAddTextInfo.setTextRect(tr);
                        }
                    }
                }
            }
            // The saved texts are cleared after the first rebuild that processes them.
            backManager.clearAddTextInfos();
        }
        //还原标签
        if (backManager.getLabelInfos() != null) {
            // Saved labels are loaded on the first rebuild that finds them and then cleared.
            DrawLabelHelper.getInstance().loadLabels(backManager.getLabelInfos());
            backManager.clearLabelInfos();
        }
    }

    /**
     * 绘制当前界面，由view视图绘制
     *
     * @param g
     * @param paint
     */
    public void onDraw2(Canvas g, Paint paint) {
        //绘制背景
        if (bgTextureInfo != null) {
            // Draw order sets stacking: background, templates, signature, added texts, then labels
            // on top.
            bgTextureInfo.draw(g, paint);
        }
        //绘制模板
        for (int i = 0; i < puzzleDatas.size(); i++) {
            PuzzleData puzzleData = puzzleDatas.get(i);
            // With more than one template, only the indexes in visibleIndexes are drawn once that
            // list has entries. While it is empty, as it stays outside mode 16388, every template
            // is drawn.
            if (puzzleDatas.size() > 1) {
                if (visibleIndexes.size() > 0) {
                    if (visibleIndexes.contains(i)) {
                        puzzleData.getTemplateInfo().onDraw(g, paint, scrollY);
                    }
                } else {
                    puzzleData.getTemplateInfo().onDraw(g, paint, scrollY);
                }
            } else {
                puzzleData.getTemplateInfo().onDraw(g, paint, scrollY);
            }
        }
        //绘制签名
        if (signatureInfo != null) {
            signatureInfo.draw(g, paint, 0);
        }
        //绘制添加文字
        if (addTextInfos != null) {
            for (PuzzleAddTextInfo info : addTextInfos) {
                info.draw(g, 0);
            }
        }
        //绘制标签
        DrawLabelHelper.getInstance().drawLabels(g);
    }

    /**
     * dispathcetouch事件处理
     *
     * @param event
     * @return
     */
    public boolean dispatchTouch(MotionEvent event) {
        // Labels get the event first, but only while neither the signature nor an added text is
        // selected, so a selected item is not taken over by labels.
        boolean ret = true;
        if (!(isSignatureSelected() || hasSelectedAddText())) {
            if (DrawLabelHelper.getInstance().onTouchEvent(event)) {
                return ret;
            }
        }
        //如果添加文字选中，则单独处理,其余不响应
        if (!hasSelectedAddText()) {
            if (signatureInfo != null) {
                if (signatureInfo.onTouch(event)) {
                    return ret;
                }
            }
        }
        if (addTextInfos != null) {
            boolean haveEdit = false;
            for (int i = 0; i < addTextInfos.size(); i++) {
                //优先有编辑态
                if (!haveEdit && addTextInfos.get(i).onTouch(event)) {
                    haveEdit = true;
                } else {
                    addTextInfos.get(i).setSelected(false);
                }
            }
            if (haveEdit) {
                return ret;
            }
        }
        //处理图片内删除，旋转，镜像，编辑事件
        if (puzzleDatas != null) {
            boolean isTouch = false;
            for (int i = 0; i < puzzleDatas.size(); i++) {
                // Templates are tried in list order, and the first that handles the event stops
                // the search.
                if (puzzleDatas.get(i).getTemplateInfo().dispatchTouchEvent(event)) {
                    isTouch = true;
                    break;
                }
            }
            if (isTouch) {
                return ret;
            }
        }
        // False is returned only when no label, signature, text or template handled the event.
        ret = false;
        return ret;
    }

    /**
     * 清除所有文字添加的选中状态
     */
    private void clearAddTextSelection() {
        if (addTextInfos != null) {
            for (int i = 0; i < addTextInfos.size(); i++) {
                addTextInfos.get(i).setSelected(false);
            }
        }
    }

    /**
     * 是否还有文字编辑管理处于选中状态
     *
     * @return
     */
    private boolean hasSelectedAddText() {
        // Returns true at the first selected item. False when there are no items or none is
        // selected.
        boolean ret = false;
        if (addTextInfos != null) {
            for (int i = 0; i < addTextInfos.size(); i++) {
                ret = addTextInfos.get(i).isSelected();
                if (ret) {
                    return ret;
                }
            }
        }
        return ret;
    }

    /**
     * 签名是否处于选中
     *
     * @return
     */
    private boolean isSignatureSelected() {
        // False when there is no signature.
        return signatureInfo != null ? signatureInfo.isSelected() : false;
    }

    /**
     * 异步刷新拼图，调用onDraw方法进行绘制
     */
    public void refreshAsync() {
        //请求初始化UI，当前标志位需要为空闲状态
        synchronized (this) {
            // The flag check and set happen under the lock, so two callers can't both start a
            // rebuild.
            if (updating) {
                refreshPending = true;
                return;
            }
            //设置标志为正在刷新
            updating = true;
        }
        {
            // Only one rebuild runs at a time. A call made while updating is true is remembered and
            // runs one more rebuild afterwards. Bitmaps are built on a pool thread. Clearing the
            // change list and invalidating the view happen on the main thread afterwards.
            PuzzleThreadPoolUtils.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    //重新生成bitmap文件
                    refreshBitmaps();
                    // The bitmap build finishes on the pool thread before this post, so the main
                    // thread only resets flags and invalidates.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            boolean again;
                            synchronized (PuzzleInfo.this) {
                                again = refreshPending;
                                refreshPending = false;
                                //重置刷新拼图状态
                                if (!again) {
                                    constantManager.clearChanges();
                                }
                                //刷新完成
                                updating = false;
                            }
                            //调用UI刷新绘制onDraw
                            if (invalidateCallBack != null) {
                                invalidateCallBack.onInvalidate(null, null);
                            }
                            // The rerun starts after the lock is released and after updating is
                            // reset, so it isn't turned away as busy.
                            if (again) {
                                refreshAsync();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Releases the bitmaps of the background, signature, texts and templates, and drops both
     * callbacks. The lists and elements themselves stay in place.
     */
    public void recycle2() {
        if (bgTextureInfo != null) {
            bgTextureInfo.recycle();
        }
        if (signatureInfo != null) {
            signatureInfo.recycleBitmaps();
        }
        if (addTextInfos != null) {
            for (PuzzleAddTextInfo info : addTextInfos) {
                info.recycle();
            }
        }
        for (int i = 0; i < puzzleDatas.size(); i++) {
            puzzleDatas.get(i).recycle();
        }
        invalidateCallBack = null;
        viewClickListener = null;
    }

    /**
     * Null when puzzleDatas is null. Otherwise entries lacking a style bean or preview are
     * skipped, so the list can be shorter than puzzleDatas.
     */
    public List<String> getTrackingIds() {
        List<String> result = null;
        if (puzzleDatas != null) {
            result = new ArrayList<>();
            for (int i = 0; i < puzzleDatas.size(); i++) {
                PuzzleData puzzleData = puzzleDatas.get(i);
                if (puzzleData != null) {
                    StyleBean styleBean = puzzleData.getStyleBean();
                    if (styleBean != null && styleBean.templatePreview != null) {
                        result.add(styleBean.templatePreview.getFile_tracking_id());
                    }
                }
            }
        }
        return result;
    }
}
