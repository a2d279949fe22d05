/*
 * Holds every layer of one collage template (picture pieces or a polygon layout, foregrounds,
 * mask, watermark, QR code, avatar, text and card) and passes each operation on to whichever of
 * those layers exist. The usual path is initAll plus initLayoutInfo or initPuzzleImgaeInfos to
 * build the parts from a PolygonTemplate, reloadRect to place them on mRect, the init…Bitmap
 * methods to load images with a Context, and then dispatchTouchEvent and onDraw for each event and
 * frame. Saved state held by the PuzzleBackManager singleton (layout, texts, image transforms, a
 * shared color) is applied while building and loading, and some of it is cleared or removed once
 * used, so those entries take effect on one rebuild only. The lower section serves a view that
 * stacks templates vertically: each instance gets an offsetHeight, its own PolygonImageInfo
 * pictures and hit tests, and draws translated by that offset.
 */
package cn.garmevio.puzzle.info;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.pagepuzzle.back.BackImageInfo;
import cn.garmevio.jane.pagepuzzle.back.BackLayoutInfo;
import cn.garmevio.jane.pagepuzzle.back.BackTextInfo;
import cn.garmevio.jane.pagepuzzle.back.PuzzleBackManager;
import cn.garmevio.jane.pagepuzzle.constant.PuzzleConstant;
import cn.garmevio.jane.pagepuzzle.data.LayoutData;
import cn.garmevio.jane.pagepuzzle.info.BgTextureInfo;
import cn.garmevio.jane.pagepuzzle.info.PolygonLayoutInfo;
import cn.garmevio.jane.pagepuzzle.info.PuzzleCardInfo;
import cn.garmevio.jane.pagepuzzle.info.PuzzleFgInfo;
import cn.garmevio.jane.pagepuzzle.info.PuzzleImgaeInfo;
import cn.garmevio.jane.pagepuzzle.info.PuzzleMaskInfo;
import cn.garmevio.jane.pagepuzzle.info.PuzzleTextInfo;
import cn.garmevio.jane.pagepuzzle.info.TextDataInfo;
import cn.garmevio.jane.pagepuzzle.puzzleinterface.PuzzleInvalidateCallBack;
import cn.garmevio.jane.pagepuzzle.puzzleinterface.PuzzleViewClickListener;
import cn.garmevio.jane.pagepuzzle.utils.PuzzleUtils;
import cn.garmevio.jsonBean.PolygonVariableFgData;
import cn.garmevio.puzzle.PolygonTemplate;
import cn.garmevio.puzzle.PolygonTextInfo;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.puzzle.utils.ShapeUtils;
import cn.garmevio.puzzleVideo.info.UserVideoInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * 拼图
 */

public class TemplateInfo extends PolygonInfoBase implements Serializable ,Cloneable{
    private static final String pageTag = "PuzzlesPage";
    public PolygonLayoutInfo mPolygonLayoutInfo; //拼图布局
    public PolygonHeaderInfo mPolygonHeaderInfo; //头像
    public PolygonWaterInfo mPolygonWaterInfo; //水印
    /**
     * Sized to the template's foreground data list; a slot stays null where that list held a null
     * entry, so every loop over this array checks for null.
     */
    public PolygonVarFgInfo[] mPolygonVarFgInfos; //多个可变前景
    private PuzzleFgInfo puzzleFgInfo; //拼图前景
    private PuzzleMaskInfo puzzleMaskInfo; //拼图Mask
    private PolygonQRCodeInfo polygonQRCodeInfo; //拼图二维码

    /**
     * Array order is draw order (index 0 is drawn first), and touch dispatch walks it in reverse
     * so the piece drawn on top is asked first.
     */
    private PuzzleImgaeInfo[] puzzleImageInfos; //拼图图片
    /**
     * Each piece gets its id from the shared PuzzleConstant.hoverIndex counter, so ids keep
     * growing across rebuilds rather than restarting at zero.
     */
    private PuzzleTextInfo[] textInfos; //文字
    private PuzzleCardInfo cardInfo; //日期
    private String name = "";

    public float getStandSize() {
        return standSize;
    }

    public void setStandSize(float standSize) {
        this.standSize = standSize;
    }

    /**
     * Read only by initPuzzleMaskInfo, which copies it into the mask; initLayoutInfo and
     * onViewChange take their own standSize argument instead.
     */
    private float standSize; //标准值

    public PuzzleImgaeInfo[] getPuzzleImgaeInfos() {
        return puzzleImageInfos;
    }

    public PolygonLayoutInfo getPolygonLayoutInfo() {
        return mPolygonLayoutInfo;
    }

    public PuzzleFgInfo getPuzzleFgInfo() {
        return puzzleFgInfo;
    }

    public PuzzleMaskInfo getPuzzleMaskInfo() {
        return puzzleMaskInfo;
    }

    public PolygonQRCodeInfo getPolygonQRCodeInfo() {
        return polygonQRCodeInfo;
    }

    public PolygonWaterInfo getPolygonWaterInfo() {
        return mPolygonWaterInfo;
    }

    public PolygonVarFgInfo[] getPolygonVarFgInfos() {
        return mPolygonVarFgInfos;
    }

    public PuzzleTextInfo[] getTextInfos() {
        return textInfos;
    }


    public PuzzleCardInfo getCardInfo() {
        return cardInfo;
    }

    public PolygonHeaderInfo getPolygonHeaderInfo() {
        return mPolygonHeaderInfo;
    }

    //设置新的位置，重新初始化
    public void reloadRect() {
        // Pushes the current mRect into each existing part and then calls reInit, so each part
        // recomputes from the new bounds. The polygon layout gets no rect here, and the card takes
        // it through setViewRect rather than setRect.
        if (puzzleFgInfo != null) {
            puzzleFgInfo.setRect(mRect);
        }

        if (puzzleMaskInfo != null) {
            puzzleMaskInfo.setRect(mRect);
        }

        if (polygonQRCodeInfo != null) {
            polygonQRCodeInfo.setRect(mRect);
        }

        if (puzzleImageInfos != null) {
            for (PuzzleImgaeInfo imgaeInfo : puzzleImageInfos) {
                imgaeInfo.setRect(mRect);
            }
        }

        if (mPolygonWaterInfo != null) {
            mPolygonWaterInfo.setRect(mRect);
        }

        if (mPolygonVarFgInfos != null) {
            for (PolygonVarFgInfo varFgInfo : mPolygonVarFgInfos) {
                if (varFgInfo != null) varFgInfo.setRect(mRect);
            }
        }
        if (textInfos != null) {
            for (PuzzleTextInfo textInfo : textInfos) {
                textInfo.setRect(mRect);
            }
        }

        if (cardInfo != null) {
            cardInfo.setViewRect(mRect);
        }

        if (mPolygonHeaderInfo != null) {
            mPolygonHeaderInfo.setRect(mRect);
        }
        reInit();
    }

    /**
     * 重新初始化
     */
    public void reInit() {
        // Apart from init, each picture piece is also flagged with setReloadImg(true), and the
        // card is re-laid out through layout(), its equivalent of init.
        if (puzzleFgInfo != null) {
            puzzleFgInfo.init();
        }

        if (puzzleMaskInfo != null) {
            puzzleMaskInfo.init();
        }

        if (polygonQRCodeInfo != null) {
            polygonQRCodeInfo.init();
        }

        if (puzzleImageInfos != null) {
            for (PuzzleImgaeInfo imgaeInfo : puzzleImageInfos) {
                imgaeInfo.init();
                imgaeInfo.setReloadImg(true);
            }
        }

        if (mPolygonWaterInfo != null) {
            mPolygonWaterInfo.init();
        }

        if (mPolygonVarFgInfos != null) {
            for (PolygonVarFgInfo varFgInfo : mPolygonVarFgInfos) {
                if (varFgInfo != null) varFgInfo.init();
            }
        }

        if (textInfos != null) {
            for (PuzzleTextInfo textInfo : textInfos) {
                textInfo.init();
            }
        }

        if (cardInfo != null) {
            cardInfo.layout();
        }

        if (mPolygonHeaderInfo != null) {
            mPolygonHeaderInfo.init();
        }
    }


    /**
     * 文字时候偏移
     *
     * @param scrollY
     */
    public void setScrollY(int scrollY) {
        // The same scroll value goes to every text piece; no other part is shifted by it.
        if (textInfos != null) {
            for (int i = 0; i < textInfos.length; i++) {
                textInfos[i].setScrollY(scrollY);
            }
        }
    }

    /**
     * 设置点击事件
     *
     * @param changeListener
     */
    public void setPuzzleClickListener(PuzzleViewClickListener changeListener) {
        // The listener reaches the QR code, avatar, card, text pieces, picture pieces, layout and
        // watermark; the foreground, mask and variable foregrounds never receive it.
        if (polygonQRCodeInfo != null) {
            polygonQRCodeInfo.setPuzzleClickListener(changeListener);
        }

        if (mPolygonHeaderInfo != null) {
            mPolygonHeaderInfo.setPuzzleClickListener(changeListener);
        }

        if (cardInfo != null) {
            cardInfo.setClickListener(changeListener);
        }

        if (textInfos != null) {
            for (PuzzleTextInfo piece : textInfos) {
                piece.setPuzzleClickListener(changeListener);
            }
        }

        if (puzzleImageInfos != null) {
            for (PuzzleImgaeInfo imageView : puzzleImageInfos) {
                imageView.setPuzzleClickListener(changeListener);
            }
        }

        if (mPolygonLayoutInfo != null) {
            mPolygonLayoutInfo.setPuzzleClickListener(changeListener);
        }

        if (mPolygonWaterInfo != null) {
            mPolygonWaterInfo.setPuzzleClickListener(changeListener);
        }
    }

    /**
     * 设置回调接口
     */
    public void setCallBack(PuzzleInvalidateCallBack callBack) {
        // Only picture pieces, text pieces and the layout (as its init-bitmap callback) are given
        // the invalidate callback, so only those can ask the view to redraw through it.
        if (puzzleImageInfos != null) {
            for (PuzzleImgaeInfo imgaeInfo : puzzleImageInfos) {
                imgaeInfo.setCallBack(callBack);
            }
        }

        if (textInfos != null) {
            for (PuzzleTextInfo textInfo : textInfos) {
                textInfo.setCallBack(callBack);
            }
        }

        if (mPolygonLayoutInfo != null) {
            mPolygonLayoutInfo.setPuzzleInitBitmapCallback(callBack);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * ----拦截触摸事件 此处要注意设置点击事件
     *
     * @param event
     * @return 是否拦截了触摸事件
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Parts are asked in a fixed priority order (watermark, card, QR code, text, avatar,
        // layout, then pictures), and the first one that consumes the event ends the dispatch, so
        // parts later in the list never see it.
        boolean flag = false;

        if (mPolygonWaterInfo != null && mPolygonWaterInfo.dispatchTouchEvent(event)) {
            flag = true;
            return flag;
        }

        if (cardInfo != null && cardInfo.onTouchEvent(event)) {
            flag = true;
            return flag;
        }


        if (polygonQRCodeInfo != null && polygonQRCodeInfo.dispatchTouchEvent(event)) {
            flag = true;
            return flag;
        }

        // A text piece that handles the event only logs it; the dispatch carries on, so the
        // avatar, layout or a picture may still consume the same event.
        if (textInfos != null) {
            for (int i = 0; i < textInfos.length; i++) {
                if (textInfos[i].dispatchTouchEvent(event)) {
                    Log.d("TemplateInfo", "文字拦截了");
                }
            }
        }

        if (mPolygonHeaderInfo != null && mPolygonHeaderInfo.dispatchTouchEvent(event)) {
            flag = true;
            return flag;
        }

        // 拼接图片移动旋转
        if (mPolygonLayoutInfo != null && mPolygonLayoutInfo.dispatchTouchEvent(event)) {
            flag = true;
            return flag;
        }

        /*图片区监听,移动放大*/
        if (puzzleImageInfos != null) {
            // The selection is read before any piece handles the event, so the loop below can
            // compare the old selection with the one that exists afterwards.
            int oldIndex = getPuzzleImgaeInfosIsSelect();
            boolean isSelect = false;
            // Walks from the last index down, matching the draw order, so where two pieces overlap
            // the one drawn on top is asked first.
            for (int i = puzzleImageInfos.length - 1; i >= 0; i--) {
                if (puzzleImageInfos[i].dispatchTouchEvent(event)) {
                    isSelect = true;
                    Log.d("TemplateInfo", "图片拦截了");
                    break;
                }
            }
            if (isSelect) {
                for (int i = 0; i < puzzleImageInfos.length; i++) {
                    // Clears the previous selection once another piece reports selected. Example:
                    // oldIndex is 1 and a touch on piece 3 leaves it selected; at i=1 the index
                    // equals oldIndex and is skipped, at i=3 piece 1 gets setIsSelect(false). With
                    // no earlier selection (oldIndex -1) nothing is cleared.
                    if (puzzleImageInfos[i].getIsSelect() && oldIndex != -1) {
                        if (i != oldIndex) {
                            puzzleImageInfos[oldIndex].setIsSelect(false);
                        }
                    }
                }
                flag = true;
                return flag;
            } else {
                // No piece took the event, so a touch outside every picture drops the current
                // selection and fires "ImageChange" through the piece's callback so the view can
                // redraw it unselected.
                if (oldIndex != -1) {
                    puzzleImageInfos[oldIndex].setIsSelect(false);
                    if (puzzleImageInfos[oldIndex].getmCallBack() != null) {
                        // 通知图片取消选中状态
        	            puzzleImageInfos[oldIndex].getmCallBack().onInvalidate("ImageChange", null);
                    }
                }
            }
        }
        return flag;
    }

    /**
     * 初始化所有模块    (头部，footer，)
     */
    public void initAll(PolygonTemplate polygonTemplate) {
        //拼图前景
        initPuzzleFgInfo(polygonTemplate);
        //拼图可变前景
        initPolygonVarFgInfos(polygonTemplate);
        //header
        initPolygonHeaderInfo(polygonTemplate);
        //拼图Mask
        initPuzzleMaskInfo(polygonTemplate);
        //水印
        initPolygonWaterInfo(polygonTemplate);
        //二维码
        initPolygonQRCodeInfo(polygonTemplate);
        //初始化文字Pieces
        initPuzzleTextInfos(polygonTemplate);
        //初始化日期
        initPuzzleCardInfo(polygonTemplate);
    }

    /**
     * 初始化前景
     */
    private void initPuzzleFgInfo(PolygonTemplate polygonTemplate) {
        // Any existing foreground is recycled before being replaced, and a new one exists only
        // when the template names a foreground picture; otherwise the field stays null and drawing
        // skips it.
        if (puzzleFgInfo != null) {
            puzzleFgInfo.recycle();
            puzzleFgInfo = null;
        }
        if (polygonTemplate != null && !TextUtils.isEmpty(polygonTemplate.getFgPic())) {
            puzzleFgInfo = new PuzzleFgInfo();
            puzzleFgInfo.setFgPic(polygonTemplate.getFgPic());
            puzzleFgInfo.setRect(getRect());
            puzzleFgInfo.init();
        }
    }


    /**
     * 初始化可变前景
     */
    private void initPolygonVarFgInfos(PolygonTemplate polygonTemplate) {
        // Old entries are recycled first; the new array is sized to the whole data list, and a
        // null data entry leaves its slot null.
        if (mPolygonVarFgInfos != null) {
            for (PolygonVarFgInfo oldVarFgInfo : mPolygonVarFgInfos) {
                if (oldVarFgInfo != null) oldVarFgInfo.recycle();
            }
            mPolygonVarFgInfos = null;
        }
        if (polygonTemplate != null && polygonTemplate.getFgDatas() != null && polygonTemplate.getFgDatas().size() > 0) {
            mPolygonVarFgInfos = new PolygonVarFgInfo[polygonTemplate.getFgDatas().size()];
            for (int i = 0; i < polygonTemplate.getFgDatas().size(); i++) {
                PolygonVariableFgData polygonVariableFgData = polygonTemplate.getFgDatas().get(i);
                if (polygonVariableFgData != null) {
                    PolygonVarFgInfo polygonVarFgInfo = new PolygonVarFgInfo();
                    polygonVarFgInfo.setRect(mRect);
                    polygonVarFgInfo.setColor(polygonVariableFgData.colorInt);
                    polygonVarFgInfo.setVarFgPic(polygonVariableFgData.filePath);
                    polygonVarFgInfo.setVarFgPoint(polygonVariableFgData.rect_point);
                    polygonVarFgInfo.init();
                    mPolygonVarFgInfos[i] = polygonVarFgInfo;
                }
            }
        }
    }

    /**
     * 设置Mask
     */
    private void initPuzzleMaskInfo(PolygonTemplate polygonTemplate) {
        // Unlike the other parts, the mask is not initialized here; it only receives its rect,
        // picture and standSize, and its bitmap is built later by initPuzzleMaskBitmap.
        if (puzzleMaskInfo != null) {
            puzzleMaskInfo.recycle();
            puzzleMaskInfo = null;
        }
        if (polygonTemplate != null && !TextUtils.isEmpty(polygonTemplate.getMaskPic())) {
            puzzleMaskInfo = new PuzzleMaskInfo();
            puzzleMaskInfo.setRect(mRect);
            puzzleMaskInfo.setMaskFgPic(polygonTemplate.getMaskPic());
            puzzleMaskInfo.setStandSize(standSize);
        }
    }

    /**
     * 设置水印
     */
    private void initPolygonWaterInfo(PolygonTemplate polygonTemplate) {
        // A watermark object is created whenever a template is given, even if its picture or point
        // is empty, so touch and draw code always find this field set after initAll.
        if (mPolygonWaterInfo != null) {
            mPolygonWaterInfo.recyle();
            mPolygonWaterInfo = null;
        }
        if (polygonTemplate != null) {
            mPolygonWaterInfo = new PolygonWaterInfo();
            mPolygonWaterInfo.setWaterPic(polygonTemplate.getWaterPic());
            mPolygonWaterInfo.setWaterPoint(polygonTemplate.getWaterPoint());
            mPolygonWaterInfo.setRect(mRect);
            mPolygonWaterInfo.init();
        }
    }

    /**
     * 设置二维码
     */
    private void initPolygonQRCodeInfo(PolygonTemplate polygonTemplate) {
        // The QR code part is built only when the template gives it a position; its picture may
        // still be empty.
        if (polygonQRCodeInfo != null) {
            polygonQRCodeInfo.recycle();
            polygonQRCodeInfo = null;
        }
        if (polygonTemplate != null && polygonTemplate.getQcodePoint() != null) {
            polygonQRCodeInfo = new PolygonQRCodeInfo();
            polygonQRCodeInfo.setQcodePic(polygonTemplate.getQrcodePic());
            polygonQRCodeInfo.setQcodePoint(polygonTemplate.getQcodePoint());
            polygonQRCodeInfo.setRect(mRect);
            polygonQRCodeInfo.init();
        }
    }

    /**
     * 设置头像
     */
    private void initPolygonHeaderInfo(PolygonTemplate polygonTemplate) {
        // The avatar part is built only when the template gives its points.
        if (mPolygonHeaderInfo != null) {
            mPolygonHeaderInfo.recycle();
            mPolygonHeaderInfo = null;
        }
        if (polygonTemplate.getHeadPoint() != null) {
            mPolygonHeaderInfo = new PolygonHeaderInfo();
            mPolygonHeaderInfo.setHeaderPic(polygonTemplate.getHeadPic());
            mPolygonHeaderInfo.setHeaderPots(polygonTemplate.getHeadPoint());
            mPolygonHeaderInfo.setRect(mRect);
            mPolygonHeaderInfo.init();
        }
    }

    /**
     * 初始化文字
     */
    private void initPuzzleTextInfos(PolygonTemplate polygonTemplate) {
        // The text array is rebuilt only when the template carries text data; otherwise the
        // earlier array is kept and still receives the saved text state below.
        if (polygonTemplate.getTextData() != null) {
            List<TextDataInfo> textDataInfos = polygonTemplate.getTextData();
            if (textInfos != null) {
                for (PuzzleTextInfo textInfo : textInfos) {
                    textInfo.recycle();
                }
            }
            textInfos = new PuzzleTextInfo[textDataInfos.size()];
            for (int i = 0; i < textDataInfos.size(); i++) {
                PuzzleTextInfo puzzleTextInfo = new PuzzleTextInfo();
                // Ids come from the shared hoverIndex counter, which is advanced once per piece.
                puzzleTextInfo.setId(PuzzleConstant.hoverIndex);
                PuzzleConstant.hoverIndex++;
                puzzleTextInfo.setRect(mRect);
                puzzleTextInfo.setTextDataInfo(textDataInfos.get(i));
                puzzleTextInfo.init();
                // A shared color from PuzzleBackManager replaces the piece's own font color unless
                // it is -1, which means no shared color is set.
                int color = PuzzleBackManager.getInstance().getColor2();
                if (color != -1 && color != puzzleTextInfo.getFontColor()) {
                    puzzleTextInfo.setFontColor(color);
                }
                textInfos[i] = puzzleTextInfo;
            }
        }

        List<BackTextInfo> backTextInfos = PuzzleBackManager.getInstance().getTextInfos();
        if (textInfos != null && backTextInfos != null) {
            for (int i = 0; i < textInfos.length; i++) {
                PuzzleTextInfo puzzleTextInfo = textInfos[i];
                for (int j = 0; j < backTextInfos.size(); j++) {
                    BackTextInfo backTextInfo = backTextInfos.get(j);
                    // A saved text entry applies to the piece whose date string equals its data
                    // key; its font, color, text, download flag and, unless -1, its size replace
                    // the template values.
                    if (backTextInfo.getDataKey() != null && backTextInfo.getDataKey().equals(puzzleTextInfo.getTextDataInfo().getDateString())) {
                        puzzleTextInfo.setFont(backTextInfo.getFontPath());
                        puzzleTextInfo.setFontColor(backTextInfo.getFontColor());
                        puzzleTextInfo.setAutoStr(backTextInfo.getText());
                        if (backTextInfo.getFontSize() != -1)
                            puzzleTextInfo.setFontSize(backTextInfo.getFontSize());
                        puzzleTextInfo.setDownloadFont(backTextInfo.isDownloadFont());
                        // The matched entry is removed from the manager's list, so it is used by
                        // at most one piece and will not be applied again on a later rebuild.
                        backTextInfos.remove(j);
                        break;
                    }
                }
                // Every piece is told to reload in full, whether or not a saved entry matched it.
                puzzleTextInfo.setReloadAll();
            }
        }

        // The text map is applied after the saved entries, so for the same data key its string
        // replaces the text a saved entry set. The map is cleared afterwards, so it is used once.
        HashMap<String, String> autoMap = PuzzleBackManager.getInstance().getTextMap();
        if (autoMap != null && textInfos != null) {
            for (int i = 0; i < textInfos.length; i++) {
                PuzzleTextInfo puzzleTextInfo = textInfos[i];
                if (puzzleTextInfo.getTextDataInfo() != null && puzzleTextInfo.getTextDataInfo().getDateString() != null && autoMap.containsKey(puzzleTextInfo.getTextDataInfo().getDateString())) {
                    puzzleTextInfo.setAutoStr(autoMap.get(puzzleTextInfo.getTextDataInfo().getDateString()));
                }
            }
            PuzzleBackManager.getInstance().clearTextMap();
        }
    }

    /**
     * 初始化卡片
     */
    private void initPuzzleCardInfo(PolygonTemplate polygonTemplate) {
        if (cardInfo != null) {
            cardInfo.recycleIcons();
            cardInfo = null;
        }
        // An existing card is always released first; a new one is built only when the template has
        // card data, and saved card values from the manager are applied on top.
        if (polygonTemplate.getCardData() != null) {
            cardInfo = new PuzzleCardInfo();
            cardInfo.setViewRect(mRect);
            cardInfo.setCardData(polygonTemplate.getCardData());
            cardInfo.layout();

            if (PuzzleBackManager.getInstance().getCardInfos() != null)
                cardInfo.setCardInfos(PuzzleBackManager.getInstance().getCardInfos());

        }
    }

    /**
     * 初始化拼图布局---
     */
    public void initLayoutInfo(RotationImg[] imgs, PolygonTemplate polygonTemplate, float standSize) {
        //-------------Layout数据加载----start----------------------
        if (mPolygonLayoutInfo != null) {
            mPolygonLayoutInfo.recycle();
            mPolygonLayoutInfo = null;
        }

        // The layout is built only with polygon points, pictures, a non-zero template size and a
        // non-zero standSize; if any is missing the field stays null and every layout call becomes
        // a no-op.
        if (polygonTemplate != null && polygonTemplate.getImgPoints() != null && imgs != null && polygonTemplate.getPic_Size() != 0 && standSize != 0) {
            BackLayoutInfo backLayoutInfo = PuzzleBackManager.getInstance().getLayoutInfo();
            mPolygonLayoutInfo = new PolygonLayoutInfo();
            mPolygonLayoutInfo.setPicPathList(imgs);
            // The default ratio is the view's width over its height, e.g. a 1080×1440 rect gives
            // 0.75; saved state below may replace it.
            mPolygonLayoutInfo.setSelectedRatio((float) mRect.width() * 1.0f / (float) mRect.height());
            mPolygonLayoutInfo.setSelectedLayout(0);
            mPolygonLayoutInfo.setAutomation(polygonTemplate.isAutomation());
            // The template filter is set with index -1 first; saved filters then follow with their
            // list index as the second argument.
            mPolygonLayoutInfo.setTepFilterInfo(polygonTemplate.getTepFilterInfo(), -1);
            mPolygonLayoutInfo.setRect(mRect);
            // With saved layout state, the layout is initialized from the saved LayoutData and the
            // saved ratio and layout index replace the defaults; the saved matrices are applied
            // later in initLayoutBitmap.
            if (backLayoutInfo != null) {
                for (int i = 0; i < backLayoutInfo.getFilterInfos().size(); i++) {
                    mPolygonLayoutInfo.setTepFilterInfo(backLayoutInfo.getFilterInfos().get(i), i);
                }
                mPolygonLayoutInfo.init(backLayoutInfo.getLayoutData());
                mPolygonLayoutInfo.setSelectedRatio(backLayoutInfo.getSelectedRatio());
                mPolygonLayoutInfo.setSelectedLayout(backLayoutInfo.getSelectedLayout());
            } else {
                // Without saved state, LayoutData is built from the template points at the given
                // standSize, and the layout is marked as being used for the first time.
                mPolygonLayoutInfo.init(new LayoutData().fromPoints(standSize, polygonTemplate.getImgPoints()));
                mPolygonLayoutInfo.setIsFirstTime(true);
            }
        }
    }

    /**
     * 初始化Puzzle照片
     */
    public void initPuzzleImgaeInfos(RotationImg[] imgs, PolygonTemplate polygonTemplate, int puzzleMode) {
        // With a null picture array nothing changes and the old pieces are kept.
        if (imgs != null) {
            if (puzzleImageInfos != null) {
                for (PuzzleImgaeInfo oldInfo : puzzleImageInfos) {
                    if (oldInfo != null) oldInfo.recycle();
                }
            }
            puzzleImageInfos = new PuzzleImgaeInfo[imgs.length];
            for (int i = 0; i < imgs.length; i++) {
                PuzzleImgaeInfo info = new PuzzleImgaeInfo();
                // Ids come from the shared currentIndex counter, so ids stay distinct across
                // rebuilds; the zoom, rotate and reload calls below find pieces by this id.
                info.setId(PuzzleConstant.currentIndex);
                PuzzleConstant.currentIndex++;
                info.setRotationImg(imgs[i]);

                if (polygonTemplate != null) {
                    // Pictures beyond the template's point count get no point, so a template with
                    // fewer slots than pictures leaves the extra pieces without a point.
                    if (i < polygonTemplate.getImgPoints().size()) {
                        info.setImgPoint(polygonTemplate.getImgPoints().get(i));
                    }
                    info.setAutomation(polygonTemplate.isAutomation());
                    info.setTepFilterInfo(polygonTemplate.getTepFilterInfo());
                }
                // 视频拼图模式下使用视频自带的滤镜
                if(puzzleMode==16389){
                    if(imgs[i] instanceof UserVideoInfo){
                        UserVideoInfo temp=(UserVideoInfo)imgs[i];
                        if(temp.getFilterInfo()!=null) info.setTepFilterInfo(temp.getFilterInfo());
                    }
                }
                info.setRect(mRect);
                info.setPuzzleMode(puzzleMode);
                info.init();
                puzzleImageInfos[i] = info;
            }
            // Once all pieces are initialized, the draw point of each piece that has a picture
            // path is stored in PuzzleConstant.pointsCache under its id.
            for (PuzzleImgaeInfo imgaeInfo : puzzleImageInfos) {
                if(!TextUtils.isEmpty(imgaeInfo.getRotationImg().getPic())){
                    PuzzleConstant.pointsCache.put(imgaeInfo.getId(), imgaeInfo.getDrawPoint());
                }
            }
        }
    }

    /**
     * -----更改色值-------
     */
    public void onBgColorChange(String colorStr) {
        // One color string is applied to the watermark, variable foregrounds and all text; the
        // foreground, mask, QR code and avatar keep their own colors.
        if (mPolygonWaterInfo != null) {
            mPolygonWaterInfo.setColor(PuzzleUtils.parseColor(colorStr));
        }

        if (mPolygonVarFgInfos != null) {
            for (PolygonVarFgInfo varFgInfo : mPolygonVarFgInfos) {
                if (varFgInfo != null) varFgInfo.setColor(PuzzleUtils.parseColor(colorStr));
            }
        }

        if (textInfos != null) {
            for (PuzzleTextInfo textInfo : textInfos) {
                textInfo.setFontColor(PuzzleUtils.parseColor(colorStr));
            }
        }
    }

    /**
     * ---Layout缩小--
     */
    public void onLayoutImageZoomOut(int id) {
        if (mPolygonLayoutInfo != null) {
            mPolygonLayoutInfo.setImageZoomOut(id);
        }
    }

    /**
     * ---缩小--
     */
    public void onPuzzleImageZoomOut(int id) {
        if (puzzleImageInfos != null) {
            for (int i = 0; i < puzzleImageInfos.length; i++) {
                PuzzleImgaeInfo imgaeInfo = puzzleImageInfos[i];
                if (imgaeInfo != null && imgaeInfo.getId() == id) {
                    // 0.9090909 is about 1/1.1, so one zoom-out cancels one zoom-in: 1.1 ×
                    // 0.9090909 ≈ 1.0. Only zoom-out starts the animation; the first matching id
                    // ends the search.
                    imgaeInfo.setZoomIn(0.9090909F);
                    imgaeInfo.startAnim();
                    break;
                }
            }
        }
    }

    /**
     * ---Layout放大--
     */
    public void onLayoutImageZoomIn(int id) {
        if (mPolygonLayoutInfo != null) {
            mPolygonLayoutInfo.setImageZoomIn(id);
        }
    }

    /**
     * ---放大--
     */
    public void onPuzzleImageZoomIn(int id) {
        if (puzzleImageInfos != null) {
            for (int i = 0; i < puzzleImageInfos.length; i++) {
                PuzzleImgaeInfo imgaeInfo = puzzleImageInfos[i];
                if (imgaeInfo != null && imgaeInfo.getId() == id) {
                    // Scales by 1.1 without calling startAnim; only the first piece with the id
                    // changes.
                    imgaeInfo.setZoomIn(1.1F);
                    break;
                }
            }
        }
    }

    /**
     * ---Layout旋转--
     */
    public void onLayoutImageRotate(int id) {
        if (mPolygonLayoutInfo != null) {
            mPolygonLayoutInfo.setImageRotate(id);
        }
    }

    /**
     * ---旋转RotationAni--
     */
    public void onPuzzleImageRotate(int id) {
        if (puzzleImageInfos != null) {
            for (int i = 0; i < puzzleImageInfos.length; i++) {
                PuzzleImgaeInfo imgaeInfo = puzzleImageInfos[i];
                if (imgaeInfo != null && imgaeInfo.getId() == id) {
                    // Each call adds a 90 degree turn and flags the bitmap for reload; four calls
                    // make a full turn.
                    imgaeInfo.setRotation(90.0F);
                    imgaeInfo.setReloadImg(true);
                    break;
                }
            }
        }
    }

    /**
     * ---更换图片--
     */
    public void onImageChange(int[] ids) {
        // The layout receives only the first id with a false reload flag, while every picture
        // piece whose id is anywhere in the array is flagged to reload.
        if (mPolygonLayoutInfo != null && ids != null) {
            mPolygonLayoutInfo.setReloadImg(ids[0], false);
        }
        if (puzzleImageInfos != null && ids != null) {
            for (int i = 0; i < puzzleImageInfos.length; i++) {
                for (int j = 0; j < ids.length; j++) {
                    if (puzzleImageInfos[i] != null && puzzleImageInfos[i].getId() == ids[j]) {
                        puzzleImageInfos[i].setReloadImg(true);
                    }
                }
            }
        }
    }


    /**
     * ---拼图模式改变--
     */
    public void onLayoutChange(float ratio, int layout, LayoutData layoutData) {
        // The current piece padding, outer padding and corner radian ratios are written into
        // layoutData's pivotX, pivotY and rotation fields before it is applied, so those settings
        // carry over to the new layout.
        if (mPolygonLayoutInfo != null) {
            mPolygonLayoutInfo.setSelectedRatio(ratio);
            mPolygonLayoutInfo.setSelectedLayout(layout);
            mPolygonLayoutInfo.setRect(mRect);
            layoutData.setPivotX(mPolygonLayoutInfo.getPiecePaddingRatio());
            layoutData.setPivotY(mPolygonLayoutInfo.getOuterPaddingRatio());
            layoutData.setRotation(mPolygonLayoutInfo.getPieceRadianRatio());
            mPolygonLayoutInfo.setLayoutData(layoutData);
        }
    }

    /**
     * ---试图模式改变--
     */
    public void onViewChange(float ratio, int layout, int standSize, PolygonTemplate template) {
        // LayoutData is rebuilt from the template points at the given standSize with the current
        // padding and radian ratios. init then resets the pieces, and the loaded bitmaps in
        // mBmpList are added again with their filters.
        if (mPolygonLayoutInfo != null) {
            mPolygonLayoutInfo.setSelectedRatio(ratio);
            mPolygonLayoutInfo.setSelectedLayout(layout);
            mPolygonLayoutInfo.setRect(mRect);
            LayoutData data = new LayoutData().fromPoints(standSize, template.getImgPoints());
            data.setPivotX(mPolygonLayoutInfo.getPiecePaddingRatio());
            data.setPivotY(mPolygonLayoutInfo.getOuterPaddingRatio());
            data.setRotation(mPolygonLayoutInfo.getPieceRadianRatio());
            mPolygonLayoutInfo.init(data); //切换容器就重置缩放 旋转
            mPolygonLayoutInfo.clearPieces();
            mPolygonLayoutInfo.addPiecesWithFilter(mPolygonLayoutInfo.mBmpList);
        }
    }

    /**
     * 布局间距改变
     */
    public void onPaddingChange(PuzzleConstant.CHANGEDMode chageMode, float padding) {
        if (mPolygonLayoutInfo != null) {
            switch (chageMode) {
                case OUT_PADDING:
                    // The value is a percentage turned into a fraction, e.g. 25 becomes 0.25; the
                    // same conversion is used for inner padding and radian.
                    mPolygonLayoutInfo.setOuterPadding(padding / 100.0f);
                    break;
                case IN_PADDING:
                    mPolygonLayoutInfo.setPiecePadding(padding / 100.0f);
                    break;
                case RADIAN:
                    mPolygonLayoutInfo.setPieceRadianRatio(padding / 100.0f);
                    break;
            }
        }
    }

    /**
     * 更换二维码
     */
    public void onQrcodeChange(String filePath) {
        if (polygonQRCodeInfo != null) {
            polygonQRCodeInfo.setQcodePic(filePath);
        }
    }

    public void onHearChange(String filePath) {
        if (mPolygonHeaderInfo != null) {
            mPolygonHeaderInfo.setHeaderPic(filePath);
        }
    }

    /**
     * ---更新卡片信息----
     */
    public void onCardInfoChange(List<CardInfo> cardInfoList) {
        if (cardInfo != null) {
            // 列表为空时按卡片数据的可选项补齐空值
            if(cardInfoList.size()==0&&cardInfo.getCardData() != null){
                // The caller's list is modified: an empty list gets one blank, unselected CardInfo
                // for each optional key of the card data before being handed to the card.
                for (CardInfo info : cardInfo.getCardData().getAutoOptionKey()) {
                    cardInfoList.add(new CardInfo(info.getKey(),"",info.getItemName(),false));
                }
            }
            cardInfo.setCardInfos(cardInfoList);
        }
    }

    /**
     * 文字修改
     */
    public void onTextChange() {
        if (textInfos != null) {
            for (PuzzleTextInfo textInfo : textInfos) {
            }
        }
    }

    /**
     * ----初始化前景-----
     */
    public void initPuzzleFgBitmap(Context context) {
        if (puzzleFgInfo != null) {
            puzzleFgInfo.initBitmap(context);
        }
    }

    /**
     * 初始化可变前景
     */
    public void initPolygonVarFgBtimaps(Context context) {
        if (mPolygonVarFgInfos != null) {
            for (int i = 0; i < mPolygonVarFgInfos.length; i++) {
                PolygonVarFgInfo polygonVarFgInfo = mPolygonVarFgInfos[i];
                if (polygonVarFgInfo != null) {
                    polygonVarFgInfo.setRect(mRect);
                    // As with text, a shared color other than -1 replaces each foreground's own
                    // color before its bitmap is built.
                    if (PuzzleBackManager.getInstance().getColor2() != -1 && polygonVarFgInfo.getColor() != PuzzleBackManager.getInstance().getColor2()) {
                        polygonVarFgInfo.setColor(PuzzleBackManager.getInstance().getColor2());
                    }
                    polygonVarFgInfo.initBitmap(context);
                }
            }
        }
    }

    /**
     * -----初始化Mask前景------
     */
    public void initPuzzleMaskBitmap(Context context, BgTextureInfo textureInfo) {
        if (puzzleMaskInfo != null) {
            // The texture info must not be null whenever a mask exists; its bitmap and color index
            // are copied in and the mask offset is reset to 0 before the bitmap is built.
            puzzleMaskInfo.setBgTextureXqBitmap(textureInfo.getColorTextureXqBtimap());
            puzzleMaskInfo.setColorIndex(textureInfo.getColorIndex());
            puzzleMaskInfo.setOffsetHeight(0);
            puzzleMaskInfo.initBitmap(context);
        }
    }

    /**
     * 初始化Layout的Bitmap
     */
    public void initLayoutBitmap(Context context) {
        //初始化布局
        if (mPolygonLayoutInfo != null) {
            // The bitmaps are built first and the saved piece matrices and zoom flags applied
            // after; the saved layout is then cleared, so initLayoutInfo must read it before this
            // runs or it will build a fresh layout.
            mPolygonLayoutInfo.initBitmap(context);
            BackLayoutInfo backLayoutInfo = PuzzleBackManager.getInstance().getLayoutInfo();
            if (backLayoutInfo != null) {
                mPolygonLayoutInfo.setPieceMatrix(backLayoutInfo.getLayoutData(), backLayoutInfo.getMatrixArray(), backLayoutInfo.getZoomFlags());
                PuzzleBackManager.getInstance().clearLayoutInfo();
            }
        }
    }

    /**
     * 初始化水印
     */
    public void initWaterBitmap(Context context) {
        //初始化水印
        if (mPolygonWaterInfo != null) {
            // A shared color other than -1 replaces the watermark color before its bitmap is
            // built.
            if (PuzzleBackManager.getInstance().getColor2() != -1 && mPolygonWaterInfo.getColor() != PuzzleBackManager.getInstance().getColor2()) {
                mPolygonWaterInfo.setColor(PuzzleBackManager.getInstance().getColor2());
            }
            mPolygonWaterInfo.initBitmap(context);
        }
    }

    /**
     * 初始化二维码
     */
    public void initQrcodeBitmap(Context context) {
        if (polygonQRCodeInfo != null) {
            polygonQRCodeInfo.initBitmap(context);
        }
    }

    /**
     * 初始化头像
     */
    public void initHearBitmap(Context context) {
        if (mPolygonHeaderInfo != null) {
            mPolygonHeaderInfo.initBitmap(context);
        }
    }

    /**
     * 初始化日期
     */
    public void initCardInfoBitmap(Context context) {
        //初始化日期
        if (cardInfo != null) {
            cardInfo.loadIcons(context);
        }
    }

    /**
     * 初始化拼图图片
     */
    public void initPolygonImageBitmaps(Context context) {
        if (puzzleImageInfos != null) {
            // Saved image state from the manager is matched to pieces by id; the list is locked
            // while it is read.
            List<BackImageInfo> backImageList = PuzzleBackManager.getInstance().getImageInfos();
            for (int i = 0; i < puzzleImageInfos.length; i++) {
                PuzzleImgaeInfo puzzleImgaeInfo = puzzleImageInfos[i];
                if (puzzleImgaeInfo != null) {
                    // When a saved list is present, only pieces whose id matches an entry are
                    // loaded here; with no list, or an empty one, every piece loads its bitmap
                    // directly.
                    if (backImageList != null && backImageList.size() > 0) {
                        synchronized (backImageList) {
                            for (int j = 0; j < backImageList.size(); j++) {
                                BackImageInfo backDataInfo = backImageList.get(j);
                                if (backDataInfo.getImageId() == puzzleImgaeInfo.getId()) {
                                    if (backDataInfo.getRotationImg() != null) {
                                        puzzleImgaeInfo.setRotationImg(backDataInfo.getRotationImg());
                                    }
                                    if(backDataInfo.getFilterInfo()!=null){
                                        puzzleImgaeInfo.setTepFilterInfo(backDataInfo.getFilterInfo());
                                    }
                                    // Rotation is set before the bitmap loads and the saved matrix
                                    // after it, so the restored transform is applied to the loaded
                                    // bitmap.
                                    puzzleImgaeInfo.setRotation(backDataInfo.getRotation());
                                    puzzleImgaeInfo.initBitmap(context, new PointF(1, 1));
                                    if (backDataInfo.getMatrix() != null) {
                                        puzzleImgaeInfo.setMatrix(backDataInfo.getMatrix());
                                    }
                                }
                            }
                        }
                    } else {
                        puzzleImgaeInfo.initBitmap(context, new PointF(1, 1));
                    }
                }
            }
        }

    }

    /**
     * 所有图片控制为未选中
     */
    public void setAllImageUnSelect() {
        if (puzzleImageInfos != null) {
            for (PuzzleImgaeInfo imgaeInfo : puzzleImageInfos) {
                imgaeInfo.setSelect(false);
            }
        }
    }

    /**
     * 所有图片控制为不显示边框
     */
    public void setAllImageUnShowFrame() {
        if (puzzleImageInfos != null) {
            for (PuzzleImgaeInfo imgaeInfo : puzzleImageInfos) {
                imgaeInfo.setShowFrame(false);
            }
        }
    }

    /**
     * Turns off the frame on every piece and turns it on only for the piece with this id; an
     * unknown id leaves all frames off.
     */
    public void setImageUShowFrame(int id) {
        if (puzzleImageInfos != null) {
            for (PuzzleImgaeInfo imgaeInfo : puzzleImageInfos) {
                imgaeInfo.setShowFrame(false);
                if(imgaeInfo.getId()==id){
                    imgaeInfo.setShowFrame(true);
                }
            }
        }
    }

    /**
     * 获取当前索引获取选中图片
     */
    public int getPuzzleImgaeInfosIsSelect() {
        // Returns the index of the first selected piece, or -1 when none is selected;
        // dispatchTouchEvent relies on -1 to mean there is nothing to clear.
        int index = -1;
        for (int i = 0; i < puzzleImageInfos.length; i++) {
            if (puzzleImageInfos[i].getIsSelect()) {
                index = i;
                return index;
            }
        }
        return index;
    }

    /**
     * 初始化文字
     *
     * @param context
     */
    public void initTextInfoBitmap(Context context) {
        if (textInfos != null) {
            for (PuzzleTextInfo textInfo : textInfos) {
                textInfo.initBitmap(context);
            }
        }
    }

    /**
     * 绘制
     *
     * @param canvas
     * @param drawPaint
     */
    public void onDraw(Canvas canvas, Paint drawPaint,int puzzleMode) {
        // Layers are painted bottom to top: picture pieces, layout, avatar, mask, foreground,
        // variable foregrounds, text, watermark, QR code, card, then the top dashed line; moving a
        // call changes what covers what.
        canvas.save();
        //------放大缩小动画---
        if (puzzleImageInfos != null) {
            for (int i = 0; i < puzzleImageInfos.length; i++) {
                puzzleImageInfos[i].draw(canvas, drawPaint);
            }
        }
        //--------更换图片-----
        if (mPolygonLayoutInfo != null) {
            mPolygonLayoutInfo.draw(canvas, drawPaint);
        }

        if (mPolygonHeaderInfo != null) {
            mPolygonHeaderInfo.draw(canvas, drawPaint);
        }

        if (puzzleMaskInfo != null) {
            puzzleMaskInfo.draw(canvas, drawPaint);
        }

        if (puzzleFgInfo != null) {
            puzzleFgInfo.draw(canvas, drawPaint);
        }
        if (mPolygonVarFgInfos != null) {
            for(PolygonVarFgInfo info : mPolygonVarFgInfos){
                if (info != null) info.draw(canvas, drawPaint);
            }
        }

        if (textInfos != null) {
            for (PuzzleTextInfo textInfo : textInfos) {
                textInfo.draw(canvas);
            }
        }

        if (mPolygonWaterInfo != null) {
            // The watermark is left out of the drawing whenever Configure reports automatic
            // watermark removal.
            if (!Configure.isAutoRemoveWatermark()) {
                mPolygonWaterInfo.draw(canvas);
            }
        }

        if (polygonQRCodeInfo != null) {
            polygonQRCodeInfo.draw(canvas);
        }

        if(cardInfo!=null){
            cardInfo.draw(canvas);
        }

        // 内容区顶部的虚线
        if (mRect.top > 0) {
            Paint lineP = new Paint(Paint.ANTI_ALIAS_FLAG);
            lineP.setColor(Color.parseColor("#F18390"));
            lineP.setStyle(Paint.Style.STROKE);
            lineP.setStrokeWidth(5);
            lineP.setPathEffect(new DashPathEffect(new float[]{15, 8}, 0));
            Path path = new Path();
            int topY = mRect.top;
            path.reset();
            path.moveTo(0, topY);
            path.lineTo(mRect.width(), topY);
            canvas.drawPath(path, lineP);
        }

        canvas.restore();
    }

    @Override
    public void recyleBitmap() {

    }

    /**
     * Frees the pictures, layout, avatar, mask, foreground, variable foregrounds, watermark, QR
     * code and card icons; the fields keep their references, so calling a rebuild afterwards
     * replaces them.
     */
    public void recycleAll() {
        if (puzzleImageInfos != null) {
            for (int i = 0; i < puzzleImageInfos.length; i++) {
                puzzleImageInfos[i].recycle();
            }
        }
        if (mPolygonLayoutInfo != null) {
            mPolygonLayoutInfo.recycle();
        }
        if (mPolygonHeaderInfo != null) {
            mPolygonHeaderInfo.recycle();
        }
        if (puzzleMaskInfo != null) {
            puzzleMaskInfo.recycle();
        }
        if (puzzleFgInfo != null) {
            puzzleFgInfo.recycle();
        }
        if (mPolygonVarFgInfos != null) {
            for (int i = 0; i < mPolygonVarFgInfos.length; i++) {
                if (mPolygonVarFgInfos[i] != null) mPolygonVarFgInfos[i].recycle();
            }
        }
        if (mPolygonWaterInfo != null) {
            mPolygonWaterInfo.recyle();
        }
        if (polygonQRCodeInfo != null) {
            polygonQRCodeInfo.recycle();
        }
        if (cardInfo != null) {
            cardInfo.recycleIcons();
        }
    }

    // ---- The older video collage (puzzleVideo.PuzzleVideoView) stacks templates one under another
    // (offsetHeight), keeps each picture as a PolygonImageInfo and does its own hit tests, selection
    // and drawing; the other parts are the ones above.
    public PolygonTemplate mTemplate;
    /**
     * One picture frame for each polygon in the template, in template order; the last one counts
     * as on top for hit tests.
     */
    public PolygonImageInfo[] mPolygonImageInfos;
    /**
     * Built by the two-argument constructor as a one-element array around polygonQRCodeInfo when
     * the template has a QR code.
     */
    public PolygonQRCodeInfo[] mPolygonQrcodeInfos;
    public PolygonCardInfo[] mPolygonCardInfos;
    /**
     * Transient, so these selection references are not serialized and are null after
     * deserialization; they point into mPolygonImageInfos.
     */
    public transient PolygonImageInfo mSelectedImageInfo, mFocusedImageInfo, mSwapDestImageInfo, mScaleImageInfo;
    /**
     * Vertical position of this template inside the stacking view; drawing translates by it, while
     * part hit tests use template-local coordinates.
     */
    private int offsetHeight;
    /**
     * Transient as well, so a deserialized instance has a null context until one is set again.
     */
    private transient Context context;

    public TemplateInfo() {
    }

    /**
     * Builds every part except the layout and picture pieces, then one PolygonImageInfo per
     * template polygon and one PolygonCardInfo per card data entry; the template must not be null.
     */
    public TemplateInfo(Context context, PolygonTemplate template) {
        this.context = context;
        mTemplate = template;
        initAll(template);
        if (polygonQRCodeInfo != null) mPolygonQrcodeInfos = new PolygonQRCodeInfo[]{polygonQRCodeInfo};
        mPolygonImageInfos = new PolygonImageInfo[template.polygons.size()];
        for (int i = 0; i < mPolygonImageInfos.length; i++) {
            mPolygonImageInfos[i] = new PolygonImageInfo(context);
            mPolygonImageInfos[i].polygonPts = template.polygons.get(i);
        }
        mPolygonCardInfos = new PolygonCardInfo[template.cardDatas.size()];
        for (int i = 0; i < mPolygonCardInfos.length; i++) {
            mPolygonCardInfos[i] = new PolygonCardInfo(context);
            mPolygonCardInfos[i].cardData = template.cardDatas.get(i);
        }
    }

    public void setImages(RotationImg[] imgs, PolygonImageInfo[] infos) {
        // Pairs pictures with frames by index up to the shorter array; a null array of either kind
        // assigns nothing.
        for (int i = 0; imgs != null && infos != null && i < imgs.length && i < infos.length; i++) infos[i].img = imgs[i];
    }

    /** Lays the template out at the given width, its height following the template's ratio. */
    public void setTemplateRect(int width) {
        // The height is the width divided by pic_Size, rounded; the new rect goes to the picture
        // frames and cards and then to every other part through reloadRect.
        mRect = new Rect(0, 0, width, Math.round(width / mTemplate.pic_Size));
        for (PolygonImageInfo info : mPolygonImageInfos) info.setRect(mRect);
        for (PolygonCardInfo card : mPolygonCardInfos) card.setRect(mRect);
        reloadRect();
    }

    public int getOffsetHeight() {
        return offsetHeight;
    }

    public void setOffsetHeight(int offsetHeight) {
        this.offsetHeight = offsetHeight;
        // Only the picture frames take the offset; the other parts are drawn through the canvas
        // translation in onDraw.
        for (PolygonImageInfo info : mPolygonImageInfos) info.setOffsetHeight(offsetHeight);
    }

    /** Builds the bitmaps of every part but the pictures (initPolygonImageInfos loads those). */
    public void initTemplateInfo(boolean reuse, View view, BgTextureInfo textureInfo, Handler handler) {
        // reloadRect runs first so each part has its bounds before its bitmap is built; the mask
        // is skipped without texture info, and postInvalidate allows the redraw request from any
        // thread.
        reloadRect();
        initPuzzleFgBitmap(context);
        initPolygonVarFgBtimaps(context);
        if (textureInfo != null) initPuzzleMaskBitmap(context, textureInfo);
        initWaterBitmap(context);
        initQrcodeBitmap(context);
        initHearBitmap(context);
        initCardInfoBitmap(context);
        initTextInfoBitmap(context);
        if (view != null) view.postInvalidate();
    }

    /** Loads the pictures; with reuseCache the user's fit of each picture is kept. */
    public void initPolygonImageInfos(Context context, boolean reuseCache, Handler handler) {
        // Each frame is loaded under its own lock, the same lock onDraw takes, so a draw waits for
        // a load in progress; reuseCache is passed inverted to init.
        for (PolygonImageInfo info : mPolygonImageInfos) {
            synchronized (info) {
                info.setRect(mRect);
                info.init(context, !reuseCache, true, handler);
            }
        }
    }

    public void setColorAndWenli(Context context, int color, int wenliResId, String mixStr, float mixAlpha, float texScale, Bitmap mixBitmap) {
        // Only stores values on the template; the alpha is truncated to an int, e.g. 127.9 becomes
        // 127.
        mTemplate.clrBackground = color;
        mTemplate.wenliIndex = wenliResId;
        mTemplate.mixStr = mixStr;
        mTemplate.mixAlpha = (int) mixAlpha;
    }

    public void setChangeAllColor(String color) {
        // Same as onBgColorChange: watermark, variable foregrounds and text take the color.
        onBgColorChange(color);
    }

    public void setSelectedImageInfo(PolygonImageInfo info) {
        mSelectedImageInfo = info;
    }

    public void setFocusedImageInfo(PolygonImageInfo info) {
        mFocusedImageInfo = info;
    }

    public void setSwapDestImageInfo(PolygonImageInfo info) {
        mSwapDestImageInfo = info;
    }

    public void setScaleImageInfo(PolygonImageInfo info) {
        mScaleImageInfo = info;
    }

    public void rotateImage() {
        // Does nothing when no picture is selected.
        if (mSelectedImageInfo != null) mSelectedImageInfo.roate();
    }

    public int getSelectImageEffectIndex() {
        // -1 stands for no selected picture; getSelectImageEffectAlph returns 0 in that case.
        return mSelectedImageInfo != null ? mSelectedImageInfo.effectIndex : -1;
    }

    public int getSelectImageEffectAlph() {
        return mSelectedImageInfo != null ? mSelectedImageInfo.effectAlph : 0;
    }

    /** The topmost picture frame holding the template-local point, or null. */
    public PolygonImageInfo hitPolygonImageInfosTest(int x, int y) {
        // Searches from the last frame down so the topmost frame wins where rects overlap; frames
        // with no image rect are skipped.
        for (int i = mPolygonImageInfos.length - 1; i >= 0; i--) {
            if (mPolygonImageInfos[i].imgRect != null && mPolygonImageInfos[i].imgRect.contains(x, y)) return mPolygonImageInfos[i];
        }
        return null;
    }

    public PolygonTextInfo hitTextTest(int x, int y) {
        // Returns the first template text whose area holds the point and, before returning it,
        // stores that area in screen coordinates in the text's mRect.
        for (PolygonTextInfo info : mTemplate.textInfos) {
            if (hitPoints(info.polygons, x, y)) {
                info.mRect = ShapeUtils.pointsToRect(ShapeUtils.scalePointsToScreen(info.polygons, mRect.width(), mRect.height()));
                return info;
            }
        }
        return null;
    }

    public PolygonQRCodeInfo hitQRcodeTest(int x, int y) {
        // Tests the QR code's bounding rect in template-local coordinates; a missing QR code gives
        // null.
        return polygonQRCodeInfo != null && hitPoints(polygonQRCodeInfo.getQcodePoint(), x, y) ? polygonQRCodeInfo : null;
    }

    public PolygonCardInfo hitCardInfoTest(int x, int y) {
        for (PolygonCardInfo card : mPolygonCardInfos) {
            // The first card whose card_point area holds the point wins; cards without data are
            // skipped.
            if (card.cardData != null && hitPoints(card.cardData.card_point, x, y)) return card;
        }
        return null;
    }

    public PolygonHeaderInfo hitHeaderTest(int x, int y) {
        return mPolygonHeaderInfo != null && hitPoints(mPolygonHeaderInfo.getHeaderPots(), x, y) ? mPolygonHeaderInfo : null;
    }

    /** Whether a point of the view (not template-local) falls on this template. */
    public boolean hitTextTemplateInfo(int x, int y) {
        // Tests view coordinates: the vertical range starts at offsetHeight, not at mRect.top.
        // Example: offset 2000 and height 1440 match y from 2000 up to 3439.
        return mRect != null && x >= mRect.left && x < mRect.right && y >= offsetHeight && y < offsetHeight + mRect.height();
    }

    private boolean hitPoints(PointF[] points, int x, int y) {
        if (points == null || mRect == null) return false;
        // The points are scaled to the template's width and height and reduced to their bounding
        // rectangle, so the test matches the box around a shape, not the exact polygon.
        Rect r = ShapeUtils.pointsToRect(ShapeUtils.scalePointsToScreen(points, mRect.width(), mRect.height()));
        return r != null && r.contains(x, y);
    }

    /** Draws the template at its offset: the pictures, then the other parts on top. */
    public void onDraw(Canvas canvas, Paint paint, int scrollOffset, boolean isExporting) {
        canvas.save();
        // Everything below is drawn in template-local coordinates, shifted down by this template's
        // offset.
        canvas.translate(0, offsetHeight);
        for (PolygonImageInfo info : mPolygonImageInfos) {
            synchronized (info) {
                info.onDraw(canvas, false, false, null, false, 0, paint, false);
            }
        }
        // The other parts are drawn over the pictures through the three-argument onDraw with mode
        // 0.
        onDraw(canvas, paint, 0);
        if (!isExporting) {
            // A pending swap target is outlined in preference to the selected picture; exporting
            // draws no outline.
            PolygonImageInfo marked = mSwapDestImageInfo != null ? mSwapDestImageInfo : mSelectedImageInfo;
            if (marked != null && marked.imgRect != null) {
                Paint edge = new Paint(Paint.ANTI_ALIAS_FLAG);
                edge.setStyle(Paint.Style.STROKE);
                edge.setStrokeWidth(4);
                edge.setColor(Color.parseColor("#F18390"));
                canvas.drawRect(marked.imgRect, edge);
            }
        }
        canvas.restore();
    }

    /** Frees the pictures' bitmaps; their offsets, scale and rotation stay for the next load. */
    public void recycleCachAndRecordPoint(boolean keepSource) {
        for (PolygonImageInfo info : mPolygonImageInfos) {
            // keepSource chooses recyle3TypeBitmap instead of recyleBitmap.
            if (keepSource) info.recyle3TypeBitmap(); else info.recyleBitmap();
        }
    }

    public void clearAll() {
        // Picture bitmaps are freed, then every other part, and finally the transient selection
        // references are cleared so no part points at a freed frame.
        recycleCachAndRecordPoint(false);
        recycleAll();
        mSelectedImageInfo = mFocusedImageInfo = mSwapDestImageInfo = mScaleImageInfo = null;
    }
}
