/*
 * Draws a long image made of template rows, each rendered by its TemplateInfo at an offset equal
 * to the summed heights of the rows above it, over a tiled colour-and-texture background, with the
 * signature, free text items and labels on top. setPuzzleData adds or replaces a row, and setSize
 * lays the rows out and starts a loader thread that hands off to an image-loading thread.
 * uiHandler messages 25 and 26 bring redraws back to the main thread. dispatchTouchEvent routes
 * gestures to labels, signature, text items or per-row image focus, drag-swap, pinch and throttled
 * tap tests. buildMixBitmap serializes every row for Mixhelper and blocks until the result
 * arrives.
 */
package cn.garmevio.puzzle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.DraftBox.DraftBoxDatas;
import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.clipImagePage.ClipPage;
import cn.garmevio.config.Constant;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.AppDataManager;
import cn.garmevio.data.PreviewCategoryMapper;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.photopicker.PhotoPickerPage;
import cn.garmevio.photopicker.info.CameraInfo;
import cn.garmevio.photopicker.pickerinterface.OnNextBtnClickListener;
import cn.garmevio.puzzle.info.PolygonCardInfo;
import cn.garmevio.puzzle.info.PolygonHeaderInfo;
import cn.garmevio.puzzle.info.PolygonImageInfo;
import cn.garmevio.puzzle.info.PolygonQRCodeInfo;
import cn.garmevio.puzzle.info.TemplateInfo;
import cn.garmevio.puzzle.info.drawAddTextInfo;
import cn.garmevio.puzzle.label.DrawLabelHelper;
import cn.garmevio.puzzle.signature.SignatureCallback;
import cn.garmevio.puzzle.signature.SignatureInfo;
import cn.garmevio.puzzleMix.parseObject.LongMixInfo;
import cn.garmevio.puzzleMix.parseObject.MixCardInfo;
import cn.garmevio.puzzleMix.parseObject.MixHeaderInfo;
import cn.garmevio.puzzleMix.parseObject.MixInfo;
import cn.garmevio.puzzleMix.parseObject.MixPolygonCardData;
import cn.garmevio.puzzleMix.parseObject.MixPolygonImageInfo;
import cn.garmevio.puzzleMix.parseObject.MixPolygonVariableFgData;
import cn.garmevio.puzzleMix.parseObject.MixPolygonWaterInfo;
import cn.garmevio.puzzleMix.parseObject.MixQRCodeInfo;
import cn.garmevio.puzzleMix.parseObject.MixShapeEx;
import cn.garmevio.puzzleMix.parseObject.MixSignatureInfo;
import cn.garmevio.puzzleMix.parseObject.MixTemplate;
import cn.garmevio.puzzleMix.parseObject.MixTextInfo;
import cn.garmevio.puzzleMix.parseObject.Mixhelper;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.textPage.TextInfo;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.ui.CustomScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A custom View whose touch handling lives in dispatchTouchEvent. All rows share one canvasRect,
 * and scrollY is passed into drawing and hit code so it can work in content coordinates and limit
 * drawing to the visible window.
 */
public class LongPuzzlesView extends View
{
    private static final String TAG = "LongPuzzlesView";

    //判断来源
    private int puzzleMode;
    /**
     * Rows in top-to-bottom order. A row's list index is written into its TemplateInfo name and
     * its position decides its offset height, so any reordering must be followed by recomputing
     * offsets, as moveOperatedUp and moveOperatedDown do.
     */
    private List<PuzzleData> puzzleDatas;
    // Rect 画布矩形区域
    public Rect canvasRect;
    private Rect separateLineRect = null;
    /**
     * Emptied by recycleCacheBitmaps, which recycles each entry before clearing. The message-26
     * branch of uiHandler and release both call it.
     */
    private SparseArray<Bitmap> bitmapCache;
    /**
     * Gates every Log.d call in this class; it is false by default.
     */
    private boolean debugEnabled = false;
    /**
     * Written by buildMixBitmap: true when the mixed result decoded to a live bitmap, false
     * otherwise.
     */
    private boolean hasResultBitmap = false;
    /**
     * onDraw draws nothing until the loader thread in loadTemplateAsync sets this after
     * initTemplateInfo. The shown code only ever sets it to true.
     */
    private boolean imagesLoaded = false;
    /**
     * The row last passed to setPuzzleData. setSize lays out and loads from this row,
     * removeLastPuzzle clears it, and getCurrentPuzzleData overwrites it with the last row in the
     * list.
     */
    private PuzzleData currentPuzzleData = null;
    /**
     * When non-null, the next setPuzzleData puts the new row in this row's slot instead of
     * appending it. The loader thread then calls replacePuzzleData with it and clears it.
     */
    private PuzzleData beReplacedPuzzleData = null;

    /**
     * Wrapped, retained handle to the blended colour/texture tile built by setColorAndWenli. When
     * it is absent, onDraw fills the canvas with the first template's background colour instead of
     * tiling.
     */
    private XqBitmap backgroundBitmap = null;
    /**
     * True only while swapImages runs, so makeImageEffect ignores effect requests during a swap.
     */
    private boolean swapping = false;
    /**
     * Decoded lazily in onDraw the first time a separator is needed, and decoded again if it has
     * been recycled.
     */
    private Bitmap separateLineBitmap;
    /**
     * Each loader thread from loadTemplateAsync does all its work inside this lock, so loads
     * started in quick succession run one after another instead of overlapping.
     */
    private Object threadLock = new Object();
    private Thread loadThread = null;
    /**
     * True while AsynchronousLoadPicRunnable is decoding images.
     */
    private boolean loadingPicture = false;
    private OnInitializeListener initializeListener;
    /**
     * Main-looper handler passed into image infos and signature code so they can request redraws
     * from any thread. release() nulls it, and the spots that check for null then skip their
     * posts.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            // 25：刷新界面；26：异步加载图片结束
            if(msg.what == 25)
            {
                // Removes any other queued refresh messages, so a burst of 25s collapses into a
                // single invalidate.
                removeMessages(25);
                invalidate();
            }
            else if(msg.what == 26)
            {
                // Sent 200 ms after AsynchronousLoadPicRunnable finishes. It redraws, drops cached
                // bitmaps, requests a new layout, and forgets the finished image thread so
                // release() has nothing to interrupt.
                invalidate();
                recycleCacheBitmaps();
                requestLayout();
                asyncLoadThread = null;
            }
        }
    };

    /**
     * Owner tag passed to XqBitmapManager for the texture, colour and wrapped background bitmaps
     * created here.
     */
    private final String pageTag = "PuzzlesPage";


    /**
     * Last colour given to setChangeAllColor. setSize pushes it to each row it lays out when there
     * are several rows, and the loader thread reapplies it in mode 16388.
     */
    private String changeAllColor;
    //填充纹理
    public int colorValue = -1;
    /**
     * Drawable id of the current texture. Both -1 and 0 mean no texture, and -1 here with -1 in
     * colorValue is the unset state that resetColorState restores.
     */
    public int wenliResId = -1;
    /**
     * Blend string and alpha passed to MakeMixAndEffect.blendBitmaps. A null mixString makes every
     * setColorAndWenli call take the rebuild path.
     */
    private String mixString = null;
    private float mixAlpha = -1;
    /**
     * Ratio of the texture drawable's full width to its decoded width, further scaled by
     * standSize/1152 at the default stand size. onDraw multiplies the tile size by it, and every
     * row receives it.
     */
    private float textureScale = 1.0f;
    /**
     * Vertical scroll of the enclosing scroller, set from outside. Drawing, signature placement
     * and the button layout read it, and captureBitmap forces it to 0 for the duration of an
     * export.
     */
    public int scrollY;
    /**
     * When false, a tap on release runs only the image hit test; the text, card, QR and header
     * checks are skipped.
     */
    private boolean canDown = true;
    /**
     * The blended texture tile owned by this view. setColorAndWenli recycles the previous tile
     * before storing the new one, and the same bitmap is handed to every row.
     */
    private Bitmap mixBitmap = null;
    /**
     * True only during captureBitmap's onDraw call, so that every row is drawn regardless of
     * scroll and separator lines are left out.
     */
    private boolean drawingForExport = false;



    /**
     * Ignores null or empty colours. Otherwise it stores the colour and, holding the list's lock,
     * sets it on every row's TemplateInfo and forces every template text to that colour, flagging
     * each text as a colour-only change.
     */
    public void setChangeAllColor(String color)
    {
        if(color!=null && !color.isEmpty())
        {
            changeAllColor = color;
            synchronized (puzzleDatas)
            {
                for(PuzzleData puzzleData:puzzleDatas)
                {
                    puzzleData.mTemplateInfo.setChangeAllColor(color);
                    for (PolygonTextInfo textInfo:puzzleData.mPolygonTemplate.textInfos)
                    {
                        textInfo.FontColor = color;
                        textInfo.mJustChangeColor = true;
                    }
                }
            }

        }
    }

    /**
     * Sets canDown, which decides how much of the tap handling runs on release.
     */
    public void setIsCanDown(boolean p)
    {
        canDown = p;
    }

    /**
     * Handles three cases. An existing signature with no bitmap or no content is replaced by a
     * fresh one. A complete one is moved into a box at the screen centre. A missing one is
     * created. Nothing happens before setSize.
     */
    public void showSignature()
    {
        if(canvasRect == null)
        {
            return;
        }

        if(signatureInfo != null)
        {
            if(signatureInfo.bitmap == null || signatureInfo.content == null)
            {
                signatureInfo = null;
                signatureInfo = new SignatureInfo(getContext(), canvasRect, scrollY, null, signatureCallback);
                signatureInfo.prepare();
                signatureInfo.attach(LongPuzzlesView.this, uiHandler);
                signatureInfo.setEditing(false);
            } else
            {
                // The box is 200 px wide and 150 px tall around the visible centre. On a 1080x1920
                // screen with scrollY 500 it spans left 440, right 640, top 1360 and bottom 1510.
                int left = ((Utils.getScreenWidth() / 2) - 100);
                int right = ((Utils.getScreenWidth() / 2) + 100);
                int top = (scrollY + (Utils.getScreenHeight() / 2)) - 100;
                int bottom = (scrollY + (Utils.getScreenHeight() / 2)) + 50;
                Rect targetRect = new Rect(left, top, right, bottom);
                // Editing is turned off only when setArea reports success; the signature is
                // re-attached either way.
                if(signatureInfo.setArea(canvasRect, targetRect))
                {
                    signatureInfo.setEditing(false);
                }
                signatureInfo.attach(this, uiHandler);
            }

        }else if(signatureInfo == null)
        {
            signatureInfo = new SignatureInfo(getContext(), canvasRect, scrollY, null,signatureCallback);
            signatureInfo.prepare();
            signatureInfo.attach(LongPuzzlesView.this, uiHandler);
            signatureInfo.setEditing(false);
        }

        postRedraw();
    }

    /**
     * Opens the photo picker as an overlay. Its next button takes the first chosen photo with its
     * EXIF rotation and opens a ClipPage over a screen capture; the clipped result reaches
     * clipCallback and becomes headerInfo's cut bitmap.
     */
    public void pickPhoto()
    {
        PhotoPickerPage page = new PhotoPickerPage(getContext());
        page.setModel(16730372);
        page.setPageBackground(null);
        page.setOnNextClickListener(new OnNextBtnClickListener()
        {
            @Override
            public void onNextBtnClick(int id, List<CameraInfo> cameraInfos)
            {
            // A press less than 1000 ms after the last accepted one is dropped, so a quick double
            // press opens a single clip page.
            long ct=Calendar.getInstance().getTimeInMillis();
                if(ct-lastPhotoPickTime>1000L)
                {
                    lastPhotoPickTime =ct;
                }
                else {
                    return;
                }

                // Only the first picked photo is used, and an empty pick does nothing.
                if(cameraInfos != null && cameraInfos.size() > 0)
                {
                    RotationImg tempImg = new RotationImg();
                    tempImg.pic = cameraInfos.get(0).getPath();
                    tempImg.rotation = Utils.getImageRotation(cameraInfos.get(0).getPath());
                    ClipPage clipPage = new ClipPage(getContext());
                    clipPage.setEffect(ScreenCutUtils.captureScreen((Activity) getContext()), tempImg, clipCallback);
                    MainActivity.instance.showOverlay(clipPage);
                }
            }
        });
        MainActivity.instance.showOverlay(page);
    }

    /**
     * Exchanges the pictures of the focused image and targetInfo. It returns early if either side
     * is a default add-picture slot, the two are the same, either has no imgRect, or either has no
     * picture path.
     */
    public void swapImages(PolygonImageInfo targetInfo)
    {
        if(focusedTemplateInfo == null || focusedTemplateInfo.mFocusedImageInfo == null || focusedTemplateInfo.mFocusedImageInfo.isDefaultAddPic() || (targetInfo == null || targetInfo.isDefaultAddPic()) || focusedTemplateInfo.mFocusedImageInfo == targetInfo)
        {
            // 当前focus的imageInfo为默认添加图片时，直接返回
            return;
        }

        if(targetInfo.imgRect == null || focusedTemplateInfo.mFocusedImageInfo.imgRect == null)
        {
            return;
        }

        RotationImg m = focusedTemplateInfo.mFocusedImageInfo.img;
        RotationImg r = targetInfo.img;
        if(m == null || m.pic == null || r == null || r.pic == null)
        {
            return;
        }

        swapping = true;
        PolygonImageInfo rect1Info = focusedTemplateInfo.mFocusedImageInfo;

        //切换图片的位置
        boolean rect2ImageReset = false;
        // A gap over 50 px in width or height re-initialises both images. For example, 400x300
        // against 420x380 differs by 80 in height, so both are re-decoded; 400x300 against 420x330
        // keeps the swapped bitmaps.
        if(Math.abs(rect1Info.imgRect.width() - targetInfo.imgRect.width()) > 50 || Math.abs(rect1Info.imgRect.height() - targetInfo.imgRect.height()) > 50)
        {
            rect2ImageReset = true;
        }

        // 交换图片
        rect1Info.swapImage(targetInfo, rect2ImageReset, uiHandler);

        if(rect2ImageReset)
        {
            rect1Info.recyleBitmap();
            rect1Info.init(getContext(), true, true, uiHandler);

            targetInfo.recyleBitmap();
            targetInfo.init(getContext(), true, true, uiHandler);
        }

        // Both sides recompute their parameters after the swap, whether or not they were
        // re-initialised.
        focusedTemplateInfo.mFocusedImageInfo.initParams();
        targetInfo.initParams();
        // 清除交换的目标imageInfo
        setSwapDestTemplateInfo2ImageInfo(null, null);
        // Cleared before mRotationImg is rebuilt. An exception thrown earlier in the swap leaves
        // the flag set, and makeImageEffect stays blocked.
        swapping = false;

        // Rebuilds each row's mRotationImg from its image infos so PuzzleData mirrors the swapped
        // pictures. setPuzzleData, hasMultipleRotationImages and replacement carry-over all read
        // that array.
        for(int m2 = 0; m2 < puzzleDatas.size(); m2++)
        {
            //有图片
            if(puzzleDatas.get(m2).mTemplateInfo != null && puzzleDatas.get(m2).mTemplateInfo.mPolygonImageInfos != null)
            {
                if(puzzleDatas.get(m2).mTemplateInfo.mPolygonImageInfos != null && puzzleDatas.get(m2).mTemplateInfo.mPolygonImageInfos.length > 0)
                {
                    puzzleDatas.get(m2).mRotationImg = null;
                    puzzleDatas.get(m2).mRotationImg = new RotationImg[puzzleDatas.get(m2).mTemplateInfo.mPolygonImageInfos.length];
                    for(int t = 0; t < puzzleDatas.get(m2).mTemplateInfo.mPolygonImageInfos.length; t++)
                    {
                        puzzleDatas.get(m2).mRotationImg[t] = puzzleDatas.get(m2).mTemplateInfo.mPolygonImageInfos[t].img;
                    }
                }
            }

        }
    }

    /**
     * Copies effect index and alpha pairwise onto the current row's images, stopping at the
     * shorter of the two arrays. It throws if there is no current row.
     */
    public void setImagesEffect(ImgEffect[] imgEffects)
    {
        PolygonImageInfo[] infos = currentPuzzleData.mTemplateInfo.mPolygonImageInfos;
        for(int i = 0; i < infos.length && i < imgEffects.length; i++)
        {
            infos[i].effectIndex = imgEffects[i].effectIndex;
            infos[i].effectAlph = imgEffects[i].alpha;
        }
    }

    /**
     * Applies menuId as the effect of the selected image only, and is ignored while a swap is in
     * progress.
     */
    public void makeImageEffect(int menuId)
    {
        if(swapping)
        {
            return;
        }

        if(selectedTemplateInfo != null && selectedTemplateInfo.mSelectedImageInfo != null)
        {
            selectedTemplateInfo.mSelectedImageInfo.makeMixAndEffect(getContext(), menuId, uiHandler);
            postInvalidate();
        }
    }

    /**
     * Takes the selected template's effect index and alpha and applies both to every image of
     * every row, each under that image's own lock. Nothing happens without a selected template.
     */
    public void applyImageEffects()
    {
        // 当前有选中图片
        if(selectedTemplateInfo != null)
        {
            int selectImageEffectIndex = selectedTemplateInfo.getSelectImageEffectIndex();
            int selectImageEffectAlph = selectedTemplateInfo.getSelectImageEffectAlph();

            for(int i = 0; i < puzzleDatas.size(); i++)
            {
                //有图片
                PolygonImageInfo[] polygonImageInfos = puzzleDatas.get(i).mTemplateInfo.mPolygonImageInfos;
                for(int j = 0; polygonImageInfos != null && j < polygonImageInfos.length; j++)
                {
                    PolygonImageInfo imgInfo = polygonImageInfos[j];
                    synchronized(imgInfo)
                    {
                        imgInfo.makeMixAndEffect(getContext(), selectImageEffectIndex, uiHandler);
                        imgInfo.makeEffectAlph(getContext(), selectImageEffectAlph, uiHandler);
                    }
                    postInvalidate();

                }
            }
        }
    }

    /**
     * Swaps the operated row with the row above it, then recomputes the offsets of the two moved
     * rows. Row 0 is fixed: upIndex must be above 0, so a row at index 1 can't move up, and a row
     * missing from the list gives index -1 and is refused.
     */
    public boolean moveOperatedUp()
    {
        int upIndex;

        if(operatedPuzzleData != null)
        {
            int index = puzzleDatas.indexOf(operatedPuzzleData);
            upIndex = index - 1;
            if(upIndex > 0)
            {
                puzzleDatas.set(index, puzzleDatas.get(upIndex));
                puzzleDatas.set(upIndex, operatedPuzzleData);
                operatedPuzzleData = puzzleDatas.get(upIndex);
                // Example: rows of heights 800, 600 and 500 sit at offsets 0, 800 and 1400. Moving
                // index 2 up gives upIndex 1, so the moved row gets 0+800=800 and the former row 1
                // gets 800+500=1300.
                for(int i = upIndex; i < upIndex + 2; i++)
                {
                    int offsetHeight = puzzleDatas.get(i - 1).mTemplateInfo.getOffsetHeight() + puzzleDatas.get(i - 1).mTemplateInfo.getRect()
                            .height();

                    puzzleDatas.get(i).mTemplateInfo.setOffsetHeight(offsetHeight);
                }
                postInvalidate();
                return true;
            }
        }
        return false;
    }

    /**
     * Mirror of moveOperatedUp. Row 0 can't move down and the last row has nowhere to go. Offsets
     * are recomputed for index and index+1, reading the row above each.
     */
    public boolean moveOperatedDown()
    {
        int downIndex;
        if(operatedPuzzleData != null)
        {
            int index = puzzleDatas.indexOf(operatedPuzzleData);
            downIndex = index + 1;
            if(index > 0 && downIndex < puzzleDatas.size())
            {
                puzzleDatas.set(index, puzzleDatas.get(downIndex));
                puzzleDatas.set(downIndex, operatedPuzzleData);

                operatedPuzzleData = puzzleDatas.get(downIndex);
                for(int i = index; i < index + 2; i++)
                {
                    int offHeight = puzzleDatas.get(i - 1).mTemplateInfo.getOffsetHeight() + puzzleDatas.get(i - 1).mTemplateInfo.getRect().height();

                    puzzleDatas.get(i).mTemplateInfo.setOffsetHeight(offHeight);
                }

                postInvalidate();
                return true;
            }
        }
        return false;
    }

    /**
     * Releases the old signature bitmap first. A non-empty path loads a new one; a null or empty
     * path reports onCancel to the callback instead. Nothing happens without a signature.
     */
    public void setSinature(String path)
    {
        if(signatureInfo != null)
        {
            // 释放之前使用的签名图片
            XqBitmapManager.release(signatureInfo.bitmap);
            signatureInfo.bitmap = null;

            if(path != null && !path.isEmpty())
            {
                signatureInfo.setSignaturePath(path);
            } else
            {
                // 通知取消
                if(signatureCallback != null)
                {
                    signatureCallback.onCancel();
                }
            }
            invalidate();

            if(uiHandler != null)
            {
                // Redraws immediately and again 256 ms later. The delayed redraw is skipped once
                // release() has nulled the handler.
                uiHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        invalidate();
                    }
                }, 256);
            }
        }
    }

    /**
     * Passes the base64 PNG text straight to the signature; it is a no-op until a signature
     * exists.
     */
    public void setSignatureText(String base64Png)
    {
        if(signatureInfo != null)
        {
            signatureInfo.setSignatureText(base64Png);
        }
    }

    /**
     * Sets the add-text tool's text; it is a no-op until initTextTool has created the tool.
     */
    public void setAddTextContent(String str)
    {
        if(addTextInfo != null)
        {
            addTextInfo.setText(str);
        }
    }

    /**
     * The selected template decides which image to rotate.
     */
    public void rotateSelectedImage()
    {
        if(selectedTemplateInfo != null)
        {
            selectedTemplateInfo.rotateImage();
            invalidate();
        }
    }

    /**
     * activeImageIndex is reset to -1 after a zoom step.
     */
    public void zoomInSelectedImage()
    {
        if(selectedTemplateInfo != null && selectedTemplateInfo.mSelectedImageInfo != null)
        {
            selectedTemplateInfo.mSelectedImageInfo.zoomIn();
            activeImageIndex = -1;
            invalidate();
        }
    }

    public void zoomOutSelectedImage()
    {
        if(selectedTemplateInfo != null && selectedTemplateInfo.mSelectedImageInfo != null)
        {
            selectedTemplateInfo.mSelectedImageInfo.zoomOut();
            activeImageIndex = -1;
            invalidate();
        }
    }

    /**
     * Replaces the selected picture, clears the selection and tells the listener with null. It
     * then rebuilds every row's mRotationImg from its image infos. It throws if an image is
     * selected while itemClickListener is unset.
     */
    public void replaceSelectedImage(RotationImg img)
    {
        if(selectedTemplateInfo != null && selectedTemplateInfo.mSelectedImageInfo != null)
        {
            selectedTemplateInfo.mSelectedImageInfo.replaceImage(getContext(), img, uiHandler);
            postInvalidate();
            selectedTemplateInfo.mSelectedImageInfo = null;
            itemClickListener.onImageSelected(null);
        }

        for(int i = 0; i < puzzleDatas.size(); i++)
        {
            if(puzzleDatas.get(i).mTemplateInfo != null && puzzleDatas.get(i).mTemplateInfo.mPolygonImageInfos != null
                    && puzzleDatas.get(i).mTemplateInfo.mPolygonImageInfos.length > 0)
            {
                puzzleDatas.get(i).mRotationImg = null;
                puzzleDatas.get(i).mRotationImg = new RotationImg[puzzleDatas.get(i).mTemplateInfo.mPolygonImageInfos.length];
                for(int t = 0; t < puzzleDatas.get(i).mTemplateInfo.mPolygonImageInfos.length; t++)
                {
                    puzzleDatas.get(i).mRotationImg[t] = puzzleDatas.get(i).mTemplateInfo.mPolygonImageInfos[t].img;
                }
            }
        }
        // These gc and finalization calls are only requests to the runtime; nothing after them
        // depends on their completing.
        System.gc();
        System.runFinalization();
        System.gc();
    }

    /**
     * Renders the rows into a new bitmap as wide as canvasRect. The first row's theme picks the
     * mode: 3 gives 16387, 9 or 10 give 16388, anything else gives 16385. Height follows the
     * requested aspect ratio and is capped at the canvas height; mode 16385 uses the full canvas
     * height.
     */
    public Bitmap captureBitmap(int width, int height)
    {
        int mode;
        switch(puzzleDatas.get(0).mStyleBean.templatePreview.getTheme())
        {
            case 3:
                mode = 16387;
                break;
            case 9:
            case 10:
                mode = 16388;
                break;
            default:
                mode = 16385;
                break;
        }
        int oldScrollY = scrollY;
        scrollY = 0;
        // Scales the requested height to the canvas width. Asking for 1080x1920 on a 720-wide
        // canvas gives a ratio of 1.5 and an output of 1280 rows, unless the canvas is shorter
        // than that.
        int outHeight = (int) (height / ((float) width / canvasRect.width()));
        if(16385 == mode || canvasRect.height() < outHeight)
        {
            outHeight = canvasRect.height();
        }
        Bitmap bitmap = Bitmap.createBitmap(canvasRect.width(), outHeight, Bitmap.Config.ARGB_8888);
        // createBitmap with a size and a config returns a mutable bitmap, so this copy only acts
        // as a guard.
        if(!bitmap.isMutable())
        {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        if(bitmap != null)
        {
            Canvas canvas = new Canvas(bitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.save();
            drawingForExport = true;
            // onDraw runs with scrollY 0 and export mode on, so all rows are drawn from the top
            // without separator lines.
            onDraw(canvas);
            // When the output is cut shorter than the canvas in modes 16387 or 16388, a saw-tooth
            // strip along the cut line is erased with CLEAR.
            if((16388 == mode || 16387 == mode) && canvasRect.height() > outHeight)
            {
                // 截断处画出锯齿边
                Paint paint = new Paint();
                paint.reset();
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                paint.setStyle(Paint.Style.FILL);
                Path path = new Path();
                float bottom = outHeight;
                path.moveTo(0.0f, bottom);
                // Builds 28 teeth. On a 720-wide canvas step is 25, so the odd vertices rise 25 px
                // above the cut and the even ones sit on it; filling the path clears the triangles
                // between them.
                int step = (int) (canvasRect.width() * 1.0f / 28.0f);
                for(int n = 1; n <= 28; n++)
                {
                    path.lineTo(step * n, (n % 2 != 0 ? -1 : 0) * step + bottom);
                }
                canvas.drawPath(path, paint);
            }
            canvas.restore();
            drawingForExport = false;
        }
        // Restores the live scroll and schedules a normal on-screen redraw.
        scrollY = oldScrollY;
        postInvalidate();
        return bitmap;
    }

    /**
     * Returns -1 when no template is selected.
     */
    public int getSelectImageEffectIndex()
    {
        return selectedTemplateInfo != null ? selectedTemplateInfo.getSelectImageEffectIndex() : -1;
    }

    /**
     * Returns 0 when no image is selected.
     */
    public int getSelectImageEffectAlph()
    {
        return selectedTemplateInfo != null && selectedTemplateInfo.mSelectedImageInfo != null ? selectedTemplateInfo.mSelectedImageInfo.effectAlph : 0;
    }

    /**
     * Callbacks from dispatchTouchEvent: image selection, where null means cleared; drag start; a
     * drag-permission query made on every one-finger move; and QR and card taps.
     */
    public interface OnItemClickListener
    {
        void onImageSelected(PolygonImageInfo rotationImageInfo);

        void onDragStart();

        boolean isDragAllowed();

        void onQRCodeClick(int i);

        /**
         * Receives the card's option list with its isSel flags already refreshed from
         * selectedKeys.
         */
        void onCardClick(int requestCode, int checkCount, List<CardInfo> selectCardList);
    }

    /**
     * Loading lifecycle, posted to the main looper: onPrepare from loadTemplateAsync, then either
     * onLoaded or the onReloadStart/onReloadEnd pair from AsynchronousLoadPicRunnable.
     */
    public interface OnInitializeListener
    {
        void onPrepare();

        void onLoaded();

        void onReloadStart();

        void onReloadEnd();
    }

    /**
     * onTextEdit comes from the add-text tool, onTextSelected from setSelectedTextInfo with the
     * row rect in content coordinates, and onTouchDown when an add-text item is pressed.
     */
    public interface OnTextClickListener
    {
        void onTextEdit(TextInfo mText, ShapeEx plus, int whichSize);

        void onTextSelected(int i, PolygonTemplate mPolygonTemplate, Rect textRect);

        void onTouchDown();
    }

    /**
     * Changes alpha only on the selected image, but redraws in every case.
     */
    public void setImageEffectAlph(int alph)
    {
        // 当前有选中图片
        if(selectedTemplateInfo != null && selectedTemplateInfo.mSelectedImageInfo != null)
        {
            selectedTemplateInfo.mSelectedImageInfo.makeEffectAlph(getContext(), alph, uiHandler);
        }
        invalidate();
    }

    public void setPuzzleMode(int puzzleMode)
    {
        this.puzzleMode = puzzleMode;
    }

    /**
     * Creates or resizes canvasRect and sets up label display. With a current row, it fits that
     * row's template to the width, recomputes offsets from that row downward, applies background
     * settings, prepares the text tool, labels and signature, and starts loading the row.
     */
    public void setSize(int width, int height)
    {
        if(canvasRect == null)
        {
            canvasRect = new Rect(0, 0, width, height);
        } else
        {
            canvasRect.right = width;
            canvasRect.bottom = height;
        }
        DrawLabelHelper.getInstance().initDisplay(getContext().getResources(),canvasRect);
        if(currentPuzzleData != null && currentPuzzleData.mTemplateInfo != null)
        {
            currentPuzzleData.mTemplateInfo.setTemplateRect(width);

            // 重新设置所有的模板
            int index = puzzleDatas.indexOf(currentPuzzleData);
            if(index >= 0)
            {
                int offsetHeight = 0;
                // Offsets chain, each row starting where the previous one ends. Heights 800 and
                // 600 put three rows at 0, 800 and 1400. A row at index 0 keeps offset 0.
                for(int i = index; i < puzzleDatas.size(); i++)
                {
                    int finalIndex = i;
                    if(finalIndex - 1 >= 0)
                    {
                        offsetHeight = puzzleDatas.get(finalIndex - 1).mTemplateInfo.getOffsetHeight() + puzzleDatas.get(finalIndex - 1).mTemplateInfo
                                .getRect().height();
                    }

                    puzzleDatas.get(i).mTemplateInfo.setOffsetHeight(offsetHeight);

                    // With one row, the background comes from that template's own colour, texture,
                    // mix string and alpha. With more rows, each row gets the colour and texture
                    // already stored in this view, plus changeAllColor.
                    if(puzzleDatas.size()==1)
                    {
                        if(debugEnabled) Log.d(TAG, "updateSize:  首个模板应该生成mixBmp，然后设置");
                        PolygonTemplate polygonTemplate = puzzleDatas.get(0).mPolygonTemplate;
                        if(polygonTemplate!=null)
                        {
                            for(PolygonTextInfo p:polygonTemplate.textInfos)
                            {
                                if(debugEnabled) Log.d(TAG, "updateSize: polygonTemplate = "+p.autoStr+"  "+p.FontColor);
                            }
                        }
                        setColorAndWenli(polygonTemplate.clrBackground,polygonTemplate.wenliIndex,polygonTemplate.mixStr,polygonTemplate.mixAlpha);
                    }else
                    {
                        if(debugEnabled) Log.d(TAG, "updateSize:  //要设置纹理 index  ="+i);
                        PolygonTemplate polygonTemplate = puzzleDatas.get(i).mPolygonTemplate;
                        if(polygonTemplate!=null)
                        {
                            for(PolygonTextInfo p:polygonTemplate.textInfos)
                            {
                                if(debugEnabled) Log.d(TAG, "updateSize: polygonTemplate = "+p.autoStr+"  "+p.FontColor);
                            }
                        }

                        puzzleDatas.get(i).mTemplateInfo.setColorAndWenli(getContext(), this.colorValue, this.wenliResId, mixString, mixAlpha, textureScale, mixBitmap);
                        puzzleDatas.get(i).mTemplateInfo.setChangeAllColor(changeAllColor);
                    }
                }
            }

            // The text tool and saved labels are set up only while there is a single row. Labels
            // load from the draft id, placed under tempDraft/ for temporary drafts.
            if(puzzleDatas.size() == 1)
            {
                initTextTool(this,textClickListener);
                if(DraftBoxDatas.fromDraft)
                {
                    final String fileName = DraftBoxDatas.editingDraftId;
                    String path = fileName;
                    if(Constant.isTempDraft)
                    {
                        path = "tempDraft/" + DraftBoxDatas.editingDraftId;
                    }
                    DrawLabelHelper.getInstance().loadLabels(path);
                }else if(Constant.isTempDraft)
                {
                    DrawLabelHelper.getInstance().loadLabels("tempDraft/" + DraftBoxDatas.editingDraftId);
                }

            }

            // The signature is restored once the row count equals the draft's template count, and
            // the temporary-draft flag is cleared at that point.
            if(puzzleDatas.size() == Constant.draftTemplateCount)
            {
                initSignature();
                Constant.isTempDraft = false;
            }


            // The template's isEffDefault flag is passed as the loader's reload flag.
            loadTemplateAsync(LongPuzzlesView.this, currentPuzzleData, currentPuzzleData.mTemplateInfo.mTemplate.isEffDefault);

        }
        // Keeps the signature's canvas in step even when there is no current row.
        if(signatureInfo != null)
        {
            signatureInfo.setCanvasRect(canvasRect);
        }


    }

    /**
     * Creates a new add-text tool sized to canvasRect. Its click callback forwards to listener at
     * most once per 1500 ms, using canTextCallback as the gate.
     */
    private void initTextTool(View onTouchView, OnTextClickListener listener)
    {
        final OnTextClickListener l = listener;
        addTextInfo = new drawAddTextInfo();
        addTextInfo.setTouchView(onTouchView);
        addTextInfo.init(getContext(), canvasRect.width(), canvasRect.height(), new drawAddTextInfo.AddtextInfoCallBack()
        {
            @Override
            public void onTextClick(TextInfo textInfo, ShapeEx plus, int position)
            {
                if(canTextCallback)
                {
                    canTextCallback = false;
                    if(l != null)
                    {
                        l.onTextEdit(textInfo, plus, position);
                    }

                    uiHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            canTextCallback = true;
                        }
                    }, 1500);
                }
            }
        });

    }


    /**
     * Chooses the signature source in this order: one held in TextTempInfo (enabled, placed by the
     * canvas alone); a draft with a saved path (disabled, placed at the screen centre); or the
     * template's signaturePointF box when no signature exists yet.
     */
    private void initSignature()
    {
        if(TextTempInfo.signature != null)
        {
            this.signatureInfo = TextTempInfo.signature;
            SignatureInfo.enabled = true;
            signatureInfo.prepare();
            signatureInfo.setArea(canvasRect, null);
            signatureInfo.setCallback(signatureCallback);
            signatureInfo.attach(LongPuzzlesView.this, uiHandler);
        } else if(DraftBoxDatas.fromDraft && TextTempInfo.signaturePath != null)
        {
            if(signatureInfo == null)
            {
                signatureInfo = new SignatureInfo(getContext());
            }
            int left = ((Utils.getScreenWidth() / 2) - 100);
            int right = ((Utils.getScreenWidth() / 2) + 100);
            int top = (scrollY + (Utils.getScreenHeight() / 2)) - 100;
            int bottom = (scrollY + (Utils.getScreenHeight() / 2)) + 50;
            Rect targetRect = new Rect(left, top, right, bottom);
            SignatureInfo.enabled = false;
            signatureInfo.setArea(canvasRect, targetRect);
            signatureInfo.setCallback(signatureCallback);
            signatureInfo.attach(LongPuzzlesView.this, uiHandler);
        } else if(signatureInfo == null && currentPuzzleData.mPolygonTemplate.signaturePointF != null)
        {
            signatureInfo = new SignatureInfo(getContext());
            // Points 0 and 2 are used as opposite corners, given as fractions of the canvas. (0.1,
            // 0.2) on a 720x1280 canvas with scrollY 0 gives left 72 and top 256.
            int left = (int) (currentPuzzleData.mPolygonTemplate.signaturePointF[0].x * canvasRect.width());
            int top = scrollY + (int) (currentPuzzleData.mPolygonTemplate.signaturePointF[0].y * canvasRect.height());
            int right = (int) (currentPuzzleData.mPolygonTemplate.signaturePointF[2].x * canvasRect.width());
            int bottom = scrollY + (int) (currentPuzzleData.mPolygonTemplate.signaturePointF[2].y * canvasRect.height());
            Rect targetRect = new Rect(left, top, right, bottom);
            signatureInfo.setArea(canvasRect, targetRect);
            signatureInfo.setCallback(signatureCallback);
            signatureInfo.attach(LongPuzzlesView.this, uiHandler);
        }
    }

    /**
     * Empties the row list without recycling the rows, and resets the colour state so the next
     * setColorAndWenli rebuilds the background.
     */
    public void clearPuzzles()
    {
        puzzleDatas.clear();
        resetColorState();
    }

    public List<PuzzleData> getPuzzleDatas()
    {
        return puzzleDatas;
    }


    /**
     * Also makes the last row current. On an empty list, get(-1) throws.
     */
    public PuzzleData getCurrentPuzzleData()
    {
        currentPuzzleData = puzzleDatas.get(puzzleDatas.size() - 1);
        return currentPuzzleData;
    }

    public PuzzleData getBeReplacedPuzzleData()
    {
        return beReplacedPuzzleData;
    }

    public void setBeReplacedPuzzleData(PuzzleData puzzleData)
    {
        this.beReplacedPuzzleData = puzzleData;
    }

    //替换当前的一行模板，只是替换，并不增加删除
    public void setReplacePuzzleData(PuzzleData puzzleData)
    {
        // Same effect as setBeReplacedPuzzleData.
        this.beReplacedPuzzleData = puzzleData;
    }

    /**
     * Clears focus, selection and swap target, then puts the row in beReplacedPuzzleData's slot or
     * appends it, makes it current, and gives it its images and the stand size. Offsets and
     * loading are done later by setSize.
     */
    public void setPuzzleData(final PuzzleData puzzleData)
    {

        if(puzzleData != null)
        {
            if(puzzleData.mStyleBean != null && puzzleData.mStyleBean.templatePreview != null)
            {
                setStandSize(puzzleData.mStyleBean.templatePreview.getTheme());
            }


            setFocusedTemplateInfo2ImageInfo(null, null);
            setSelectedTemplateInfo2ImageInfo(null, null);
            setSwapDestTemplateInfo2ImageInfo(null, null);

            if(beReplacedPuzzleData != null)
            {
                // The new row gets a fresh TemplateInfo named by its index. beReplacedPuzzleData
                // stays set here so the loader thread can call replacePuzzleData with it.
                int index = puzzleDatas.indexOf(beReplacedPuzzleData);
                puzzleDatas.remove(index);
                puzzleDatas.add(index, puzzleData);
                TemplateInfo templateInfo = new TemplateInfo(getContext(), puzzleData.mPolygonTemplate);
                templateInfo.setName(index + "");
                puzzleData.mTemplateInfo = templateInfo;

                // Pictures are carried over slot by slot, up to the shorter of the two arrays.
                if(puzzleData.mRotationImg != null && beReplacedPuzzleData.mRotationImg != null && beReplacedPuzzleData.mRotationImg.length > 0)
                {
                    int i = 0;
                    while(i < beReplacedPuzzleData.mRotationImg.length && i < puzzleData.mRotationImg.length)
                    {
                        puzzleData.mRotationImg[i] = beReplacedPuzzleData.mRotationImg[i];
                        i++;
                    }
                }

                // When the first row is replaced, slot 4 of page 40's arguments gets the new style
                // bean, provided the array is long enough.
                Object[] pc = MainActivity.instance.getPageArgs(40);
                if(index == 0 && pc != null)
                {
                    if(pc.length > 4)
                    {
                        pc[4] = puzzleData.mStyleBean;
                    }
                }
            } else
            {
                // An appended row keeps any TemplateInfo it already has, and is named by its new
                // index.
                if(puzzleData.mTemplateInfo == null)
                {
                    TemplateInfo templateInfo = new TemplateInfo(getContext(), puzzleData.mPolygonTemplate);
                    puzzleData.mTemplateInfo = templateInfo;
                }
                puzzleDatas.add(puzzleData);
                puzzleData.mTemplateInfo.setName(puzzleDatas.indexOf(puzzleData) + "");
            }

            currentPuzzleData = puzzleData;
            // 设置模板下的图片
            puzzleData.mTemplateInfo.setImages(puzzleData.mRotationImg, puzzleData.mTemplateInfo.mPolygonImageInfos);
            puzzleData.mTemplateInfo.setStandSize(standSize);



        }


    }

    /**
     * Sets the image directly on the selected template, without the toggle and scale logic of
     * setSelectedTemplateInfo2ImageInfo.
     */
    public void setSelectedImageInfo(PolygonImageInfo rotationImageInfo)
    {
        if(this.selectedTemplateInfo != null)
        {
            this.selectedTemplateInfo.mSelectedImageInfo = rotationImageInfo;
        }
    }

    /**
     * Starts a loader thread that, under threadLock, posts onPrepare, initialises the row's
     * template, reapplies changeAllColor in mode 16388, completes a pending replacement, opens
     * onDraw through imagesLoaded, and then starts AsynchronousLoadPicRunnable. A row with null
     * image infos loads nothing.
     */
    private void loadTemplateAsync(final View view, final PuzzleData puzzleData, final boolean isReload)
    {
        loadThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized(threadLock)
                {
                    //单线程处理
                    Handler uiHandler = new Handler(Looper.getMainLooper());
                    if(initializeListener != null)
                    {
                        // 准备进行数据加工处理， 此阶段可创建加载框
                        uiHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if(initializeListener != null)
                                {
                                    initializeListener.onPrepare();
                                }
                            }
                        });
                    }
                    if(puzzleData.mTemplateInfo.mPolygonImageInfos != null)
                    {
                        puzzleData.mTemplateInfo.initTemplateInfo(isReload, view, null, uiHandler);
                        if(puzzleMode == 16388)
                        {
                            setChangeAllColor(changeAllColor);
                        }

                        //替换正常替换的数据
                        if(beReplacedPuzzleData != null)
                        {
                            currentPuzzleData.replacePuzzleData(beReplacedPuzzleData);
                            beReplacedPuzzleData = null;
                        }
                        imagesLoaded = true;
                        postInvalidate();
                        //异步加载所有图片
                        asyncLoadThread = new Thread(new AsynchronousLoadPicRunnable(puzzleData, isReload, false));
                        // The reload flag becomes the runnable's keepCache argument and its own
                        // isReload is false, so this stage always ends by reporting onLoaded.
                        asyncLoadThread.start();
                    }
                }
            }
        });
        loadThread.start();
    }

    /**
     * Keeps at least one row. The removed row is recycled and its references dropped, and
     * currentPuzzleData is cleared whichever row it pointed to.
     */
    public void removeLastPuzzle()
    {
        if(puzzleDatas.size() > 1)
        {
            PuzzleData lastPuzzleData = puzzleDatas.remove(puzzleDatas.size() - 1);
            lastPuzzleData.recycle();

            lastPuzzleData.mPolygonTemplate = null;
            if(lastPuzzleData.mStyleBean != null)
            {
                lastPuzzleData.mStyleBean.templatePreview = null;
            }


            lastPuzzleData.mStyleBean = null;
            lastPuzzleData.mRotationImg = null;

            lastPuzzleData.mTemplateInfo = null;
            currentPuzzleData = null;
        }

    }

    /**
     * Height of the tallest row, not the sum of all rows; 0 when there are no rows.
     * setColorAndWenli uses it to size the texture decode.
     */
    public int getMaxHeight()
    {
        int maxHeight = 0;
        for(PuzzleData puzzleData : puzzleDatas)
        {
            maxHeight = maxHeight < puzzleData.mTemplateInfo.mRect.height() ? puzzleData.mTemplateInfo.mRect.height() : maxHeight;
        }
        return maxHeight;
    }

    /**
     * Reference width for a theme, taken from PuzzleOutputBitmapContant. It starts with theme 9
     * and changes whenever setPuzzleData sees a style theme; onDraw scales texture tiles by canvas
     * width over this value.
     */
    private int standSize = PuzzleOutputBitmapContant.getStandSize(9);
    /**
     * Reused on every onDraw to turn on anti-aliasing and bitmap filtering.
     */
    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public void onBlank()
    {

    }

    /**
     * Returns the current row's template, or null when there is no current row.
     */
    public PolygonTemplate getTemplate()
    {
        return currentPuzzleData != null ? currentPuzzleData.mTemplateInfo.mTemplate : null;
    }

    private void setStandSize(int theme)
    {
        standSize = PuzzleOutputBitmapContant.getStandSize(theme);
    }


    /**
     * Draw order: white, then the background colour or texture tiles, then the visible rows with
     * separators, then the signature, add-text items and labels on top. Nothing is drawn before
     * setSize and the first template load.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.setDrawFilter(drawFilter);
        if(canvasRect == null || puzzleDatas == null || !imagesLoaded)
        {
            return;
        }

        Paint p = new Paint();
        p.setColor(0xff000000);
        p.setAntiAlias(true);

        // 绘制背景图
        canvas.drawColor(0xffffffff);

        // Without a texture, the whole canvas takes the first template's background colour.
        if(backgroundBitmap == null || backgroundBitmap.bitmap == null)
        {
            p.setColor(puzzleDatas.get(0).mPolygonTemplate.clrBackground);
            canvas.drawRect(canvasRect, p);
        }

        if(backgroundBitmap != null && backgroundBitmap.bitmap != null && !backgroundBitmap.bitmap.isRecycled())
        {
            // Tile size scales with canvas width over standSize and with textureScale. A 256 px
            // tile with textureScale 2 on a 720 canvas and standSize 1440 draws at 256 px.
            float factor = (float) canvasRect.width() / standSize;
            Bitmap bmp = backgroundBitmap.bitmap;
            float scale = 1;
            if(bmp != null && !bmp.isRecycled())
            {
                int bw = (int) (bmp.getWidth() * textureScale * factor);
                int bh = (int) (bmp.getHeight() * textureScale * factor);
                int sy;
                if(scrollY < 0)
                {
                    sy = 0;
                } else
                {
                    sy = scrollY;
                }

                //列数
                int cw = (canvasRect.width() + bw - 1) / bw;

                // Tiles stay anchored to multiples of bh in content space. With bh 300 and scrollY
                // 1000, offsetY is 100 and drawing starts at 900.
                int offsetY = sy % bh;
                canvas.save();
                canvas.translate(0, (sy - offsetY));

                // Number of tile rows needed to cover one screen height, minus 74 scaled pixels,
                // from that start. A 1800 px window gives (1800+100+299)/300 = 7 rows.
                int ch = (Utils.getScreenHeight() - ShareData.getRealPixel(74) + offsetY + bh - 1) / bh;
                Matrix m = new Matrix();

                for(int y = 0; y < ch; ++y)
                {
                    for(int x = 0; x < cw; ++x)
                    {
                        m.reset();
                        scale = factor;
                        m.setScale(textureScale * scale, textureScale * scale);
                        m.postTranslate(x * bw, y * bh);
                        canvas.drawBitmap(bmp, m, null);
                    }
                }
                canvas.restore();
            }
        }

        // 绘制拼图模板，文本、表情、印章、图片、边框、背景
        for(int i = 0; i < puzzleDatas.size(); i++)
        {
            int offY = puzzleDatas.get(i).mTemplateInfo.getOffsetHeight();
            // Rows whose bottom is at or above scrollY are skipped.
            if(offY + puzzleDatas.get(i).mTemplateInfo.mRect.height() > scrollY)
            {
                // 下一个offsetHeight大于LongPuzzlesView的偏移量时，则可以不进行绘制图层了
                if(!drawingForExport && puzzleDatas.get(i).mTemplateInfo.getOffsetHeight() > scrollY + Utils.getScreenHeight() - ShareData.getRealPixel(74))
                {
                    break;
                }

                if(puzzleDatas.get(i) != null && puzzleDatas.get(i).mTemplateInfo != null)
                {
                    puzzleDatas.get(i).mTemplateInfo.onDraw(canvas, p, scrollY, drawingForExport);
                }


                // A separator marks the top of every row after the first, stretched to the view
                // width.
                if(i > 0 && !drawingForExport)
                {
                    if(separateLineBitmap == null || separateLineBitmap.isRecycled())
                    {
                        separateLineBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.template_separate_line);
                        separateLineRect = new Rect();
                    }

                    int offsetHeight = puzzleDatas.get(i).mTemplateInfo.getOffsetHeight();
                    if(separateLineBitmap != null && !separateLineBitmap.isRecycled())
                    {
                        separateLineRect.top = offsetHeight;
                        separateLineRect.left = 0;
                        separateLineRect.right = getWidth();
                        separateLineRect.bottom = offsetHeight + separateLineBitmap.getHeight();
                        canvas.drawBitmap(separateLineBitmap, null, separateLineRect, null);
                    }

                }

            }
        }

        //绘制签名
        if(signatureInfo != null)
        {
            signatureInfo.draw(canvas);
        }
        if(null != addTextInfo)
        {
            addTextInfo.draw(canvas);
        }

       // Labels are drawn last, above every other layer.
       DrawLabelHelper.getInstance().drawLabels(canvas);
    }

    /**
     * Looks for a movable row that either covers the whole viewport or fits entirely inside it,
     * makes it operatedPuzzleData, and centres a group of 1, 2 or 3 buttons on it. It returns the
     * shared btnPosition; if several rows qualify the last one wins, and with none all buttons
     * stay hidden.
     */
    public BtnPosition computeBtnPosition(int scrollviewHeight)
    {
        BtnPosition re = btnPosition;

        int single = Utils.scaleByWidth(92);
        int two = Utils.scaleByWidth(184) + Utils.scaleByHeight(29);
        int three = Utils.scaleByWidth(276) + Utils.scaleByHeight(58);

        re.leftVisibility = View.GONE;
        re.rightVisibility = View.GONE;
        re.centerVisibility = View.GONE;

        // Starts at index 1, so the first row is never chosen for moving.
        for(int i = 1; i < puzzleDatas.size(); i++)
        {
            int offY = puzzleDatas.get(i).mTemplateInfo.getOffsetHeight();
            int offY2 = puzzleDatas.get(i).mTemplateInfo.mRect.height() + puzzleDatas.get(i).mTemplateInfo.getOffsetHeight();

            if((offY <= scrollY && offY2 >= (scrollY + scrollviewHeight)) || (offY >= scrollY && offY2 <= (scrollY + scrollviewHeight)))
            {
                re.top = offY;//当前显示的Y坐标

                int height = puzzleDatas.get(i).mTemplateInfo.mRect.height();//当前模板的高度

                operatedPuzzleData = puzzleDatas.get(i);

                re.leftVisibility = View.VISIBLE;
                re.rightVisibility = View.VISIBLE;
                re.centerVisibility = View.VISIBLE;

                // With two rows only the left button shows. A 600 px row and a 92 px group put the
                // top at the row offset plus 254.
                if(puzzleDatas.size() == 2)
                {
                    re.top = re.top + ((height - single) / 2);
                    re.rightVisibility = View.GONE;
                    re.centerVisibility = View.GONE;
                    re.size = single;
                } else if(i == 1)//第一个模板
                {
                    // The first movable row can only go down the list, so the right button is
                    // hidden.
                    re.top = re.top + ((height - two) / 2);
                    re.rightVisibility = View.GONE;
                    re.size = two;
                } else if(i == puzzleDatas.size() - 1)//最后一个模板
                {
                    // The last row shows left and right buttons and hides the centre one.
                    re.top = re.top + ((height - two) / 2);
                    re.centerVisibility = View.GONE;
                    re.size = two;
                } else
                {
                    // Rows in the middle show all three buttons, centred as a group of three
                    // sizes.
                    re.top = re.top + ((height - three) / 2);
                    re.size = three;
                }
            }
        }


        return re;
    }

    /**
     * Adds an empty text at a third of the canvas height when the canvas is at least as wide as it
     * is tall. Otherwise it places the text at scrollviewHeight plus a sixth of the screen height.
     * initTextTool must have run first.
     */
    public void addTextAtCenter(int scrollviewHeight)
    {
        //添加文本
        if(canvasRect != null)
        {
            if(canvasRect.width() >= canvasRect.height())
            {
                addTextInfo.addText("", 0, canvasRect.height() / 3);


            } else
            {
                addTextInfo.addText("", 0, (float) scrollviewHeight + Utils.getScreenHeight() / 6);
            }
            postRedraw();
        }
    }

    /**
     * Usable from any thread, because postInvalidate queues the redraw on the UI thread.
     */
    public void postRedraw()
    {
        postInvalidate();
    }

    /**
     * Result of computeBtnPosition: the group size in px, its top in content coordinates, and a
     * View visibility value for each button.
     */
    public static class BtnPosition
    {
        public int size = 0;
        public int top = 0;
        public int leftVisibility = View.GONE;
        public int rightVisibility = View.GONE;
        public int centerVisibility = View.GONE;
    }

    /**
     * Second loading stage. It decodes the row's images, reports onLoaded or
     * onReloadStart/onReloadEnd on the main looper, then sends message 26 after 200 ms.
     */
    private class AsynchronousLoadPicRunnable implements Runnable
    {
        private PuzzleData puzzleData;
        private boolean keepCache = false;
        private boolean isReload = false;

        public AsynchronousLoadPicRunnable(PuzzleData puzzleData, boolean keepCache, boolean isReload)
        {
            this.puzzleData = puzzleData;
            this.keepCache = keepCache;
            this.isReload = isReload;
        }

        @Override
        public void run()
        {
            // loadingPicture stays true for the whole run.
            loadingPicture = true;
            if(isReload && initializeListener != null)
            {
                // 准备进行数据加工处理， 此阶段可创建加载框
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(initializeListener != null)
                        {
                            initializeListener.onReloadStart();
                        }
                    }
                });
            }

            // keepCache is passed through unchanged to initPolygonImageInfos.
            if(puzzleData.mTemplateInfo != null)
            {
                puzzleData.mTemplateInfo.initPolygonImageInfos(getContext(), keepCache, uiHandler);
            }

            postInvalidate();
            if(!isReload)
            {
                if(initializeListener != null)
                {
                    new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if(initializeListener != null)
                            {
                                initializeListener.onLoaded();
                            }
                        }
                    });
                }
            } else
            {
                if(initializeListener != null)
                {
                    new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if(initializeListener != null)
                            {
                                initializeListener.onReloadEnd();
                            }
                        }
                    });
                }
            }

            // Skipped once release() has nulled uiHandler, so no message 26 follows.
            if(uiHandler != null)
            {
                uiHandler.sendEmptyMessageDelayed(26, 200);
            }

            loadingPicture = false;
        }
    }

    public void setInitializeListener(OnInitializeListener listener)
    {
        this.initializeListener = listener;
    }


    /**
     * Rebuilds when colour, texture id or alpha changed, or when mixString is null or differs.
     * With a texture it decodes it at half the larger of canvas width and tallest row, fills a
     * colour bitmap of the same size, blends the two, and stores the result as backgroundBitmap
     * and mixBitmap. The settings then go to every row.
     */
    public void setColorAndWenli(final int colorValue, final int wenliResId, final String mixString, final float mixAlpha)
    {
        if(debugEnabled) Log.d(TAG, "setColorAndWenli:    mRect  -- > w= " + canvasRect.width() + " h= " + canvasRect.height());
        if(colorValue != this.colorValue || wenliResId != this.wenliResId || mixAlpha != this.mixAlpha || mixString == null || !mixString.equals(this.mixString))
        {

            Bitmap mixBitmap = null;
            // -1 and 0 mean no texture: mixBitmap stays null, backgroundBitmap is cleared, and
            // onDraw falls back to the plain colour.
            if(wenliResId != -1 && wenliResId != 0)
            {
                // A bounds-only decode gives the drawable's full width without allocating pixels.
                BitmapFactory.Options outOptions = new BitmapFactory.Options();
                outOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(getContext().getResources(), wenliResId, outOptions);

                int originalW = outOptions.outWidth;
                // A 720-wide canvas with a tallest row of 1600 decodes the texture to 800 wide.
                int toWidth = (canvasRect.width() > getMaxHeight() ? canvasRect.width() : getMaxHeight()) / 2;

                XqBitmap wBmp = XqBitmapManager.decodeResource(pageTag, getContext(), wenliResId, toWidth);
                if(wBmp != null && wBmp.bitmap != null)
                {
                    Bitmap textureBitmap = wBmp.bitmap;
                    int decodeWidth = textureBitmap.getWidth();
                    int decodeHeight = textureBitmap.getHeight();

                    if(debugEnabled) Log.d(TAG, "1111setColorAndWenli:纹理真实宽高  -- >                   outWidth = " + originalW + "       outHeight = " + outOptions.outHeight);

                    if(debugEnabled) Log.d(TAG, "1111setColorAndWenli:纹理解析得到图片wBmp.bitmap  -- > decodeWidth = " + decodeWidth + " decodeHeight = " + decodeHeight);

                    if(decodeWidth != 0)
                    {
                        // A 1024 px source decoded at 512 gives textureScale 2. At the default
                        // stand size it is then multiplied by standSize/1152.
                        float factory = (float) originalW / decodeWidth;
                        if(factory != 0)
                        {
                             textureScale = (float) originalW / decodeWidth;
                            if(debugEnabled) Log.d(TAG, "1111setColorAndWenli:   纹理原始图片 比 纹理解析得到图片 = " + textureScale);

                            if(this.standSize == PuzzleOutputBitmapContant.DEFAULT_SIZE){
                                textureScale = textureScale * this.standSize / 1152f;
                            }


                        }

                    }
                    XqBitmap colorBmp = createColorBitmap(colorValue, decodeWidth, decodeHeight);

                    mixBitmap = MakeMixAndEffect.blendBitmaps(colorBmp.bitmap, wBmp.bitmap, 0, mixString, mixAlpha);

                    // The release flag is true only when the blend returned a bitmap other than
                    // the texture. The same test decides how the colour bitmap is released.
                    if(wBmp != null && wBmp.bitmap != null && !wBmp.bitmap.isRecycled() && mixBitmap != null && !mixBitmap.equals(wBmp.bitmap))
                    {
                        XqBitmapManager.release(wBmp, true);
                    } else
                    {
                        XqBitmapManager.release(wBmp, false);
                    }

                    if(colorBmp != null && colorBmp.bitmap != null && !colorBmp.bitmap.isRecycled() && mixBitmap != null && !mixBitmap.equals(colorBmp.bitmap))
                    {
                        XqBitmapManager.release(colorBmp);
                    } else
                    {
                        XqBitmapManager.release(colorBmp, false);
                    }
                }
            }


            // The old background wrapper is released before the new tile is wrapped and retained.
            XqBitmapManager.release(backgroundBitmap);
            backgroundBitmap = null;

            if(mixBitmap != null && !mixBitmap.isRecycled())
            {
                backgroundBitmap = XqBitmapManager.wrap(pageTag, mixBitmap);
                if(backgroundBitmap != null)
                {
                    backgroundBitmap.setRetained(true);
                }

            }
            this.colorValue = colorValue;
            this.wenliResId = wenliResId;
            this.mixString = mixString;
            this.mixAlpha = mixAlpha;
            // The previous tile is recycled here; the loop below hands the new one to every row.
            if(this.mixBitmap != null && !this.mixBitmap.isRecycled())
            {
                this.mixBitmap.recycle();
            }
            this.mixBitmap = mixBitmap;
            for(int i = 0; i < puzzleDatas.size(); i++)
            {
                puzzleDatas.get(i).mTemplateInfo.setColorAndWenli(getContext(), this.colorValue, this.wenliResId, mixString, mixAlpha, textureScale, this.mixBitmap);
                postInvalidate();
            }
        }

    }

    /**
     * Returns a decodeWidth x decodeHeight ARGB_8888 bitmap filled with color, or null when the
     * manager returns no bitmap.
     */
    private XqBitmap createColorBitmap(int color, int decodeWidth, int decodeHeight)
    {
        XqBitmap colorBmp = null;
        colorBmp = XqBitmapManager.createBitmap(pageTag, decodeWidth, decodeHeight, Bitmap.Config.ARGB_8888);
        if(colorBmp != null && colorBmp.bitmap != null)
        {
            Canvas canvas = new Canvas(colorBmp.bitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawColor(color);
        } else
        {
            colorBmp = null;
        }
        return colorBmp;
    }

    /**
     * Focused is the row under the current press and the image hit there, set on ACTION_DOWN and
     * cleared on every release. Selected is the row whose image is chosen for editing. swapDest is
     * the drop target while an image is dragged.
     */
    private TemplateInfo focusedTemplateInfo = null;
    private TemplateInfo selectedTemplateInfo = null;
    private TemplateInfo swapDestTemplateInfo = null;

    /**
     * The text whose isSelected flag is set; setSelectedTextInfo keeps at most one text flagged.
     */
    private PolygonTextInfo selectedTextInfo;

    /**
     * Cleared for 800 ms after an image hit, and for 1250 ms by setCannotClick.
     */
    private boolean canClick = true;

    /**
     * Blocks both image hits and text selection for 1250 ms.
     */
    public void setCannotClick()
    {
        canClick = false;
        canSelectText = false;
        delayHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                canClick = true;
                canSelectText = true;
            }
        }, 1250L);
    }

    private boolean canSelectText = true;
    /**
     * Main-looper handler used only to reopen the click and text-selection gates.
     */
    private Handler delayHandler = new Handler(Looper.getMainLooper());

    /**
     * True only when both image clicks and text selection are open.
     */
    public boolean canClickNow()
    {
        return this.canClick && this.canSelectText ? true : false;
    }

    /**
     * Unmarks the old template before marking the new one, so at most one template holds a swap
     * target.
     */
    public void setSwapDestTemplateInfo2ImageInfo(TemplateInfo templateInfo, PolygonImageInfo imageInfo)
    {
        if(swapDestTemplateInfo != null)
        {
            swapDestTemplateInfo.setSwapDestImageInfo(null);
        }
        swapDestTemplateInfo = templateInfo;
        if(swapDestTemplateInfo != null)
        {
            swapDestTemplateInfo.setSwapDestImageInfo(imageInfo);
        }
    }

    /**
     * Same handover as the swap target: the old template loses its focused image before the new
     * template gets one.
     */
    public void setFocusedTemplateInfo2ImageInfo(TemplateInfo templateInfo, PolygonImageInfo imageInfo)
    {
        if(focusedTemplateInfo != null)
        {
            focusedTemplateInfo.setFocusedImageInfo(null);
        }
        focusedTemplateInfo = templateInfo;
        if(focusedTemplateInfo != null)
        {
            focusedTemplateInfo.setFocusedImageInfo(imageInfo);
        }
    }

    /**
     * Passing the image that is already selected toggles it off and returns, leaving
     * selectedTemplateInfo set; (null, null) does the same when the selected template has no
     * image. Otherwise the old selection is cleared and the new one set, and its scale image info
     * is cleared again 150 ms later.
     */
    public void setSelectedTemplateInfo2ImageInfo(TemplateInfo templateInfo, PolygonImageInfo imageInfo)
    {
        if(selectedTemplateInfo != null)
        {
            if(selectedTemplateInfo.mSelectedImageInfo == imageInfo)
            {
                selectedTemplateInfo.setScaleImageInfo(null);
                selectedTemplateInfo.setSelectedImageInfo(null);
                return;
            } else
            {
                selectedTemplateInfo.setScaleImageInfo(null);
                selectedTemplateInfo.setSelectedImageInfo(null);
            }
        }

        selectedTemplateInfo = templateInfo;
        if(selectedTemplateInfo != null)
        {
            selectedTemplateInfo.setSelectedImageInfo(imageInfo);
            selectedTemplateInfo.setScaleImageInfo(imageInfo);
            if(imageInfo != null)
            {
                uiHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(selectedTemplateInfo != null)
                        {
                            selectedTemplateInfo.setScaleImageInfo(null);
                            postInvalidate();
                        }
                    }
                }, 150);
            }
        }
    }

    public PolygonImageInfo getSelectedImageInfo()
    {
        return selectedTemplateInfo != null ? selectedTemplateInfo.mSelectedImageInfo : null;
    }

    public TemplateInfo getSelectedTemplateInfo()
    {
        return selectedTemplateInfo != null ? selectedTemplateInfo : null;
    }

    public PolygonTextInfo getSelectedTextInfo()
    {
        return selectedTextInfo;
    }

    /**
     * Moves the isSelected flag, then finds the text's template. When text selection is open it
     * reports the text's index, template and row rect, and closes selection for 800 ms.
     */
    public void setSelectedTextInfo(PolygonTextInfo selectedTextInfo)
    {
        if(this.selectedTextInfo != null)
        {
            this.selectedTextInfo.isSelected = false;
        }
        this.selectedTextInfo = selectedTextInfo;
        if(this.selectedTextInfo != null)
        {
            this.selectedTextInfo.isSelected = true;
        }
        for(int i = 0; i < puzzleDatas.size(); i++)
        {

            TemplateInfo info = puzzleDatas.get(i).mTemplateInfo;
            for(int m = 0; m < info.mTemplate.textInfos.size(); m++)
            {
                if(this.selectedTextInfo == info.mTemplate.textInfos.get(m))
                {
                    PolygonTemplate t = info.mTemplate;
                    // The row rect is moved down by the row offset, so a 0..600 template at offset
                    // 800 is reported as 800..1400.
                    Rect r = new Rect(info.mRect.left, info.mRect.top + info.getOffsetHeight()
                            , info.mRect.right, info.mRect.bottom + info.getOffsetHeight());
                    if(textClickListener != null && canSelectText)
                    {
                        canSelectText = false;
                        textClickListener.onTextSelected(m, t, r);
                        delayHandler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                canSelectText = true;
                            }
                        }, 800);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Selects the image at local (x, y) and notifies the listener, then blocks image hits for 800
     * ms. It returns false when nothing is hit or clicks are blocked.
     */
    private boolean hitImage(TemplateInfo templateInfo, int x, int y)
    {
        boolean hit = false;
        PolygonImageInfo imageInfo = templateInfo.hitPolygonImageInfosTest(x, y);
        if(imageInfo != null && canClick)
        {
            canClick = false;
            setSelectedTemplateInfo2ImageInfo(templateInfo, imageInfo);
            itemClickListener.onImageSelected(imageInfo);
            delayHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    canClick = true;
                }
            }, 800L);
            hit = true;
        }
        return hit;
    }

    /**
     * A text hit counts even inside the 1000 ms window, which only gates the selection itself. A
     * fast second tap on text therefore still stops the card, QR, header and image checks.
     */
    private boolean hitText(TemplateInfo templateInfo, int x, int y)
    {
        PolygonTextInfo textInfo = templateInfo.hitTextTest(x, y);
        boolean hit;
        if(textInfo != null)
        {
            long now = Calendar.getInstance().getTimeInMillis();
            if(now - lastTextClickTime > 1000L)
            {
                lastTextClickTime = now;
                textInfo.setOffsetHeight(templateInfo.getOffsetHeight());
                setSelectedTextInfo(textInfo);
                setSelectedTemplateInfo2ImageInfo(null, null);
                if(itemClickListener != null)
                {
                    itemClickListener.onImageSelected(null);
                }
            }
            hit = true;
        } else
        {
            hit = false;
        }
        return hit;
    }

    /**
     * Priority order is labels, then signature, both skipped while an image is being dragged;
     * after that comes this view's own DOWN/MOVE/UP handling and then the normal dispatch.
     * Coordinates are in content space, and a row is found by subtracting its offset.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        boolean handled;
        if(canvasRect == null)
        {
            handled = super.dispatchTouchEvent(event);
        } else
        {
            int action = event.getAction();
            int x = (int) event.getX();
            int y = (int) event.getY();
            if(!moving && DrawLabelHelper.getInstance().onTouchEvent(event))
            {
                // Stops the scroll view three parents up from intercepting while a label takes the
                // gesture.
                if(getParent().getParent().getParent() instanceof CustomScrollView)
                {
                    ((CustomScrollView) getParent().getParent().getParent()).requestDisallowInterceptTouchEvent(true);
                }
                invalidate();
                handled = true;
            } else if(!moving && signatureInfo != null && signatureInfo.onTouch(event))
            {
                if(getParent().getParent().getParent() instanceof CustomScrollView)
                {
                    ((CustomScrollView) getParent().getParent().getParent()).requestDisallowInterceptTouchEvent(true);
                }
                // A touch taken by the signature resets drag and pinch state and clears the image
                // selection.
                multiTouchScaling = false;
                moving = false;
                pressDown = false;
                setSelectedTemplateInfo2ImageInfo(null, null);
                if(itemClickListener != null)
                {
                    itemClickListener.onImageSelected(null);
                }
                invalidate();
                handled = true;
            } else
            {
                if(action == MotionEvent.ACTION_DOWN)
                {
                    if(debugEnabled) Log.d(TAG, "dispatchTouchEvent: action == MotionEvent.ACTION_DOWN ");
                    // A press on an add-text item starts dragging it. A press outside the add-text
                    // area focuses the row under it and the image at that spot. A press inside the
                    // area but on no item also starts text dragging.
                    if(addTextInfo != null && addTextInfo.findTextIndex(x, y) != -1)
                    {
                        addTextInfo.isTouching = true;
                        addTextInfo.isReleased = false;
                        addTextInfo.onTouchDown(x, y);
                        if(textClickListener != null)
                        {
                            textClickListener.onTouchDown();
                        }
                        if(itemClickListener != null)
                        {
                            itemClickListener.onDragStart();
                        }
                        invalidate();
                    } else if(addTextInfo == null || !addTextInfo.containsPoint(x, y))
                    {
                        if(addTextInfo != null)
                        {
                            addTextInfo.isTouching = false;
                            addTextInfo.isReleased = true;
                        }
                        for(int i = 0; i < puzzleDatas.size(); i++)
                        {
                            TemplateInfo templateInfo = puzzleDatas.get(i).mTemplateInfo;
                            // localY between 0 and the row height picks the row, and only the
                            // first match is used.
                            int localY = y - templateInfo.getOffsetHeight();
                            if(localY >= 0 && localY < templateInfo.mRect.height())
                            {
                                activeImageIndex = -1;
                                multiTouchScaling = false;
                                moving = false;
                                pressDown = true;
                                setFocusedTemplateInfo2ImageInfo(templateInfo, templateInfo.hitPolygonImageInfosTest(x, localY));
                                invalidate();
                                break;
                            }
                        }
                    } else
                    {
                        addTextInfo.isTouching = true;
                        addTextInfo.isReleased = false;
                        if(itemClickListener != null)
                        {
                            itemClickListener.onDragStart();
                        }
                        invalidate();
                    }
                } else if(action == MotionEvent.ACTION_MOVE)
                {
                    if(addTextInfo != null && addTextInfo.isTouching)
                    {
                        addTextInfo.onTouchMove(x, y);
                        invalidate();
                    } else if(focusedTemplateInfo != null && (focusedTemplateInfo == selectedTemplateInfo || selectedTemplateInfo == null))
                    {
                        // Image gestures run only on the selected row or when nothing is selected.
                        // One finger drags when the listener allows it; two or more fingers pinch.
                        int pointerCount = event.getPointerCount();
                        if(focusedTemplateInfo != null && focusedTemplateInfo.mFocusedImageInfo != null)
                        {
                            boolean dragAllowed = itemClickListener != null ? itemClickListener.isDragAllowed() : true;
                            if(pointerCount == 1)
                            {
                                if(dragAllowed)
                                {
                                    moveImage(focusedTemplateInfo.mFocusedImageInfo, x, y);
                                }
                            } else
                            {
                                scaleImage(event, focusedTemplateInfo);
                            }
                            invalidate();
                        }
                    } else
                    {
                        // A move while another row is selected clears the selection.
                        setSelectedTemplateInfo2ImageInfo(null, null);
                        if(itemClickListener != null)
                        {
                            itemClickListener.onImageSelected(null);
                        }
                    }
                } else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_1_UP || action == MotionEvent.ACTION_POINTER_2_UP)
                {
                    if(debugEnabled) Log.d(TAG, "dispatchTouchEvent:  MotionEvent.ACTION_UP || MotionEvent.ACTION_POINTER_1_UP || MotionEvent.ACTION_POINTER_2_UP");
                    // On release, an add-text drag ends here; otherwise the focused row handles
                    // the swap, taps and offset clamping.
                    if(addTextInfo != null && addTextInfo.isTouching)
                    {
                        addTextInfo.onTouchUp(x, y);
                        setSelectedTemplateInfo2ImageInfo(null, null);
                        if(itemClickListener != null)
                        {
                            itemClickListener.onImageSelected(null);
                        }
                        invalidate();
                    } else if(focusedTemplateInfo != null)
                    {
                        int localY = y - focusedTemplateInfo.getOffsetHeight();
                        if(getParent().getParent().getParent() instanceof CustomScrollView)
                        {
                            ((CustomScrollView) getParent().getParent().getParent()).requestDisallowInterceptTouchEvent(false);
                        }
                        if(moving)
                        {
                            if(debugEnabled) Log.d(TAG, "dispatchTouchEvent: mMoving == true ");
                            // A drag that ends over another image swaps the two pictures.
                            findSwapDest(x, y);
                            if(swapDestTemplateInfo != null && swapDestTemplateInfo.mSwapDestImageInfo != null)
                            {
                                if(itemClickListener != null)
                                {
                                    itemClickListener.onImageSelected(null);
                                }
                                swapImages(swapDestTemplateInfo.mSwapDestImageInfo);
                            }
                        }
                        // Card and QR hits are kept in fields so setEditCardSelInfo and
                        // setQRCodeBitmap can act on them later.
                        cardInfo = focusedTemplateInfo.hitCardInfoTest(x, localY);
                        qrCodeInfo = focusedTemplateInfo.hitQRcodeTest(x, localY);
                        // pressDown survives only if every move step stayed within 5 px and no
                        // pinch happened, so this branch handles a tap.
                        if(pressDown)
                        {
                            if(debugEnabled) Log.d(TAG, "dispatchTouchEvent: mDown == true ");
                            if(canDown)
                            {
                                // Tap order is text, card, QR, header, then image; card, QR and
                                // header are each throttled to one per 1000 ms.
                                if(!hitText(focusedTemplateInfo, x, localY))
                                {
                                    if(cardInfo != null)
                                    {
                                        long now = Calendar.getInstance().getTimeInMillis();
                                        if(now - lastCardClickTime > 1000L)
                                        {
                                            lastCardClickTime = now;
                                            if(itemClickListener != null && cardInfo != null && cardInfo.cardData != null)
                                            {
                                                // Marks each option whose key is in selectedKeys
                                                // before the list is handed on.
                                                List<CardInfo> selOptionKey = cardInfo.cardData.selOptionKey;
                                                for(CardInfo info : selOptionKey)
                                                {
                                                    info.isSel = false;
                                                    for(String key : selectedKeys)
                                                    {
                                                        if(info.key != null && info.key.equals(key))
                                                        {
                                                            info.isSel = true;
                                                        }
                                                    }
                                                }
                                                itemClickListener.onCardClick(0, cardInfo.cardData.card_maxCount, selOptionKey);
                                            }
                                            setSelectedTemplateInfo2ImageInfo(null, null);
                                            itemClickListener.onImageSelected(null);
                                        }
                                    } else if(qrCodeInfo != null)
                                    {
                                        long now = Calendar.getInstance().getTimeInMillis();
                                        if(now - lastQRClickTime > 1000L)
                                        {
                                            lastQRClickTime = now;
                                            if(itemClickListener != null)
                                            {
                                                itemClickListener.onQRCodeClick(0);
                                                setSelectedTemplateInfo2ImageInfo(null, null);
                                                itemClickListener.onImageSelected(null);
                                            }
                                        }
                                    } else if((headerInfo = focusedTemplateInfo.hitHeaderTest(x, localY)) != null)
                                    {
                                        // headerInfo was just set by the hit test; clipCallback
                                        // later puts the clipped photo into it.
                                        long now = Calendar.getInstance().getTimeInMillis();
                                        if(now - lastHeaderClickTime > 1000L)
                                        {
                                            lastHeaderClickTime = now;
                                            pickPhoto();
                                            setSelectedTemplateInfo2ImageInfo(null, null);
                                            itemClickListener.onImageSelected(null);
                                        }
                                    } else if(!hitImage(focusedTemplateInfo, x, localY))
                                    {
                                        setSelectedTemplateInfo2ImageInfo(null, null);
                                        itemClickListener.onImageSelected(null);
                                    }
                                }
                            } else if(!hitImage(focusedTemplateInfo, x, localY))
                            {
                                // With canDown false only the image test runs, and a miss clears
                                // the listener's selection.
                                itemClickListener.onImageSelected(null);
                            }
                        }
                        multiTouchScaling = false;
                        moving = false;
                        if(focusedTemplateInfo != null && focusedTemplateInfo.mFocusedImageInfo != null)
                        {
                            if(debugEnabled) Log.d(TAG, "dispatchTouchEvent: mFocusedImageInfo != null ");
                            PolygonImageInfo focusedImage = focusedTemplateInfo.mFocusedImageInfo;
                            Rect imgRect = focusedImage.imgRect;
                            // Without an image rect, the rest of release handling is skipped,
                            // including clearing focus and gesture flags.
                            if(imgRect == null)
                            {
                                return super.dispatchTouchEvent(event);
                            }
                            // 限制图片偏移，不露出空白
                            if(focusedImage.xOffset > 0)
                            {
                                focusedImage.xOffset = 0;
                            }
                            // Clamping keeps offsets within [imgRect size minus scaled bitmap
                            // size, 0]. An imgRect 300 wide with a 400 px bitmap at scale 1 allows
                            // -100 to 0, so 20 becomes 0 and -150 becomes -100.
                            if(focusedImage.xOffset < imgRect.width() - focusedImage.bmpWidth * focusedImage.scale)
                            {
                                focusedImage.xOffset = (int) (imgRect.width() - focusedImage.bmpWidth * focusedImage.scale);
                            }
                            if(focusedImage.yOffset > 0)
                            {
                                focusedImage.yOffset = 0;
                            }
                            if(focusedImage.yOffset < imgRect.height() - focusedImage.bmpHeight * focusedImage.scale)
                            {
                                focusedImage.yOffset = (int) (imgRect.height() - focusedImage.bmpHeight * focusedImage.scale);
                            }
                            // Draw and source rects are recomputed from the clamped offsets.
                            focusedImage.setImgDrawRectAndBmpRect();
                        }
                    }
                    if(addTextInfo != null)
                    {
                        addTextInfo.isTouching = false;
                    }
                    // Every release clears focus and the gesture flags.
                    setFocusedTemplateInfo2ImageInfo(null, null);
                    invalidate();
                    multiTouchScaling = false;
                    moving = false;
                    pressDown = false;
                }
                // This view's own handling never consumes the event; the return value comes from
                // the standard dispatch.
                handled = super.dispatchTouchEvent(event);
            }
        }
        return handled;
    }

    /**
     * Marks as swap target the first non-placeholder image under (x, y), in any row, that isn't
     * the focused image. A miss leaves the previous target in place.
     */
    private void findSwapDest(int x, int y)
    {
        for(PuzzleData data : puzzleDatas)
        {
            TemplateInfo templateInfo = data.mTemplateInfo;
            if(templateInfo == null)
            {
                continue;
            }
            int localY = y - templateInfo.getOffsetHeight();
            if(localY < 0 || localY >= templateInfo.getRect().height())
            {
                continue;
            }
            PolygonImageInfo imageInfo = templateInfo.hitPolygonImageInfosTest(x, localY);
            if(imageInfo != null && !imageInfo.isDefaultAddPic() && focusedTemplateInfo != null && focusedTemplateInfo.mFocusedImageInfo != imageInfo)
            {
                setSwapDestTemplateInfo2ImageInfo(templateInfo, imageInfo);
                break;
            }
        }
    }

    /**
     * The first move event only records the position and claims the gesture from the scroll view.
     * Later events shift the offsets by the delta, update the swap target and redraw. A
     * placeholder image clears the selection instead.
     */
    private void moveImage(PolygonImageInfo imageInfo, int x, int y)
    {
        if(imageInfo != null)
        {
            if(imageInfo.isDefaultAddPic())
            {
                setSelectedTemplateInfo2ImageInfo(null, null);
            } else
            {
                if(debugEnabled) Log.d(TAG, "dispatchTouchEvent: action == MotionEvent.ACTION_MOVE  单手指");
                multiTouchScaling = false;
                if(moving)
                {
                    int dx = x - lastMoveX;
                    int dy = y - lastMoveY;
                    imageInfo.xOffset += dx;
                    imageInfo.yOffset += dy;
                    // A jump over 5 px on either axis turns the press into a drag, so the release
                    // won't be treated as a tap.
                    if(Math.abs(dx) > 5 || Math.abs(dy) > 5)
                    {
                        pressDown = false;
                    }
                    lastMoveX = x;
                    lastMoveY = y;
                    findSwapDest(x, y);
                    imageInfo.setImgDrawRectAndBmpRect();
                    postInvalidate();
                } else
                {
                    lastMoveX = x;
                    lastMoveY = y;
                    moving = true;
                    if(getParent().getParent().getParent() instanceof CustomScrollView)
                    {
                        ((CustomScrollView) getParent().getParent().getParent()).requestDisallowInterceptTouchEvent(true);
                    }
                    // Starting a drag clears the image selection.
                    setSelectedTemplateInfo2ImageInfo(null, null);
                }
            }
        }
    }

    /**
     * Pinch scaling of the focused image. The first event records distance, scale and anchor;
     * later events scale by the distance ratio within [minScale, maxScale] and shift offsets so
     * the anchor point stays put. The larger of the horizontal and vertical finger gaps is used as
     * the distance.
     */
    private void scaleImage(MotionEvent event, TemplateInfo templateInfo)
    {
        if(debugEnabled) Log.d(TAG, "dispatchTouchEvent: action == MotionEvent.ACTION_MOVE  多手指");
        pressDown = false;
        moving = false;
        int x0 = (int) event.getX(0);
        int y0 = (int) event.getY(0);
        int x1 = (int) event.getX(1);
        int y1 = (int) event.getY(1);
        if(templateInfo != null && templateInfo.hitTextTemplateInfo(x0, y0) && templateInfo.hitTextTemplateInfo(x1, y1)
                && templateInfo.mFocusedImageInfo != null)
        {
            PolygonImageInfo focusedImage = templateInfo.mFocusedImageInfo;
            int localY0 = y0 - focusedTemplateInfo.getOffsetHeight();
            int localY1 = y1 - focusedTemplateInfo.getOffsetHeight();
            if(focusedImage != null)
            {
                pressDown = false;
            }
            if(!focusedImage.isDefaultAddPic())
            {
                moving = false;
                int dx = Math.abs(x0 - x1);
                int dy = Math.abs(localY0 - localY1);
                int distance;
                if(dx > dy)
                {
                    distance = dx;
                } else
                {
                    distance = dy;
                }
                Rect imgRect = focusedImage.imgRect;
                if(imgRect != null)
                {
                    if(multiTouchScaling)
                    {
                        // A start distance of 200 at scale 1 that grows to 300 gives 1.5 before
                        // clamping.
                        focusedImage.scale = distance * initialPinchScale / initialPinchDistance;
                        if(focusedImage.scale < focusedImage.minScale)
                        {
                            focusedImage.scale = focusedImage.minScale;
                        }
                        if(focusedImage.scale > focusedImage.maxScale)
                        {
                            focusedImage.scale = focusedImage.maxScale;
                        }
                        // An anchor 100 px into the bitmap moves to 150 when scale goes from 1 to
                        // 1.5, so xOffset drops by 50 to keep that point under the fingers.
                        focusedImage.xOffset = pinchStartXOffset - (int) (pinchAnchorX * focusedImage.scale / initialPinchScale - pinchAnchorX);
                        focusedImage.yOffset = pinchStartYOffset - (int) (pinchAnchorY * focusedImage.scale / initialPinchScale - pinchAnchorY);
                        focusedImage.setImgDrawRectAndBmpRect();
                    } else
                    {
                        // 记录缩放起点
                        multiTouchScaling = true;
                        initialPinchDistance = distance;
                        initialPinchScale = focusedImage.scale;
                        int left = x0 >= x1 ? x1 : x0;
                        int top = localY0 < localY1 ? localY0 : localY1;
                        // Midpoint between the fingers in image-rect coordinates; removing the
                        // current offset then gives the anchor in bitmap space.
                        int centerX = dx / 2 + left - imgRect.left;
                        int centerY = top + dy / 2 - imgRect.top;
                        pinchAnchorX = centerX - focusedImage.xOffset;
                        pinchAnchorY = centerY - focusedImage.yOffset;
                        pinchStartXOffset = focusedImage.xOffset;
                        pinchStartYOffset = focusedImage.yOffset;
                        focusedImage.setImgDrawRectAndBmpRect();
                    }
                    invalidate();
                }
            }
        }
    }

    private SignatureCallback signatureCallback;
    /**
     * Created by initTextTool; until then, add-text touches are skipped and addTextAtCenter can't
     * be used.
     */
    public drawAddTextInfo addTextInfo;

    public OnItemClickListener itemClickListener;
    public SignatureInfo signatureInfo;
    private OnTextClickListener textClickListener;

    private int activeImageIndex = -1;
    /**
     * moving means a one-finger image drag is under way; pressDown means the current press can
     * still count as a tap.
     */
    private boolean moving = false;
    private boolean pressDown = false;
    /**
     * Last finger position, used as the base of the next drag delta.
     */
    private int lastMoveX = 0;
    private int lastMoveY = 0;
    /**
     * Option keys whose card options are marked selected before onCardClick.
     */
    private List<String> selectedKeys = new ArrayList<String>();

    /**
     * Time of the last accepted text tap, for the 1000 ms throttle in hitText.
     */
    private long lastTextClickTime = 0;

    /**
     * Pinch state, recorded by the first two-finger move and kept until a release or a new press
     * clears multiTouchScaling.
     */
    private boolean multiTouchScaling = false;
    private int initialPinchDistance = -999999999;
    private float initialPinchScale = 0;
    private int pinchAnchorX;
    private int pinchAnchorY;
    private int pinchStartXOffset;
    private int pinchStartYOffset;


    public void setOnItemClickListener(OnItemClickListener onItemClickListener)
    {
        this.itemClickListener = onItemClickListener;
    }

    /**
     * Also hands the callback to an existing signature.
     */
    public void setSignatureCallback(SignatureCallback signatureCallback)
    {
        this.signatureCallback = signatureCallback;
        if(signatureInfo != null)
        {
            signatureInfo.setCallback(signatureCallback);
        }
    }

    public void setOnTextClickListener(OnTextClickListener onTextClickListener)
    {
        this.textClickListener = onTextClickListener;
    }

    /**
     * Restores the unset values so the next setColorAndWenli call takes the rebuild path.
     */
    public void resetColorState()
    {
        colorValue = -1;
        wenliResId = -1;
        mixString = null;
        mixAlpha = -1;
    }

    /**
     * Per-target tap times, each checked against a 1000 ms throttle.
     */
    private long lastHeaderClickTime = 0;
    private long lastCardClickTime = 0;
    private long lastQRClickTime = 0;

    /**
     * Row chosen by computeBtnPosition and moved by moveOperatedUp and moveOperatedDown.
     */
    private PuzzleData operatedPuzzleData = null;

    public PuzzleData getOperatedPuzzleData()
    {
        return operatedPuzzleData;
    }

    /**
     * Filled by mixCallback. waitingMix keeps buildMixBitmap's wait loop running until onFinish or
     * onError clears it.
     */
    private String mixResultPath = "";
    private boolean waitingMix = false;

    /**
     * onError leaves mixResultPath empty, so buildMixBitmap returns null.
     */
    private Mixhelper.Call mixCallback = new Mixhelper.Call()
    {
        @Override
        public void onFinish(String pathMix)
        {
            mixResultPath = pathMix;
            waitingMix = false;
        }

        @Override
        public void onError()
        {
            if(debugEnabled) Log.d(TAG, "JionPuzzleView  onServiceDisconnected");
            waitingMix = false;
        }
    };

    /**
     * Acts on the card hit by the last release, and does nothing if there was none.
     */
    public void setEditCardSelInfo(int requestCode, List<CardInfo> selectCardList, final int checkCount)
    {
        if(cardInfo != null)
        {
            synchronized(cardInfo)
            {
                cardInfo.setEditCardSelInfo(getContext(), selectCardList, checkCount);

                postInvalidate();
            }
        }
    }

    /**
     * Sets the QR image on the QR area hit last, ignoring null or recycled bitmaps.
     */
    public void setQRCodeBitmap(int finalRequestCode, String key, Bitmap bitmap)
    {
        if(qrCodeInfo != null)
        {
            synchronized(qrCodeInfo)
            {
                if(qrCodeInfo == null)
                {
                    // 当前操作可能是中途停止了
                    return;
                }
                if(bitmap != null && !bitmap.isRecycled())
                {
                    qrCodeInfo.setQRCodeBitmap(finalRequestCode, key, bitmap);
                    invalidate();
                }
            }
        }
    }

    private PolygonQRCodeInfo qrCodeInfo = null;
    private PolygonCardInfo cardInfo = null;

    /**
     * Receives the clipped header photo; a null bitmap is ignored.
     */
    private ClipPage.clipCallBack clipCallback = new ClipPage.clipCallBack()
    {
        @Override
        public void onClip(Bitmap bitmap)
        {
            if(bitmap != null)
            {
                if(headerInfo != null)
                {
                    headerInfo.setCutBitmap(bitmap);
                }
                invalidate();
            }
        }
    };
    private long lastPhotoPickTime;

    /**
     * Header area from the last header tap; clipCallback writes into it.
     */
    private PolygonHeaderInfo headerInfo = null;


    /**
     * Starts with no rows, mode 16385, an empty cache and a clickable view with drawing cache off.
     * canvasRect stays null until setSize.
     */
    public LongPuzzlesView(Context context)
    {
        super(context);
        this.puzzleDatas = new ArrayList<>();
        this.puzzleMode = 16385;
        this.bitmapCache = new SparseArray<Bitmap>();

        setClickable(true);
        if(isDrawingCacheEnabled())
        {
            destroyDrawingCache();
        }
        btnPosition = new BtnPosition();
        setDrawingCacheEnabled(false);
        Bitmap lineBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.template_separate_line);

        Rect separateLineRect = new Rect();

    }

    /**
     * Single instance reused and returned by computeBtnPosition.
     */
    private BtnPosition btnPosition;


    /**
     * True when the rows hold more than one picture slot in total. It counts array lengths, not
     * filled slots.
     */
    public boolean hasMultipleRotationImages()
    {
        boolean re = false;
        if(puzzleDatas != null)
        {
            int total = 0;
            for(int m = 0; m < puzzleDatas.size(); m++)
            {
                if(puzzleDatas.get(m).mRotationImg != null)
                {
                    total += puzzleDatas.get(m).mRotationImg.length;
                    if(total > 1)
                    {
                        re = true;
                        break;
                    }
                }
            }
        }
        return re;
    }

    /**
     * Gate for the add-text click callback, closed for 1500 ms after each forwarded click.
     */
    private boolean canTextCallback = true;


    /**
     * Captures an enabled signature into TextTempInfo, frees template caches, and describes every
     * row plus text items, shapes, signature and labels as a LongMixInfo. It records font tracking
     * ids, then asks Mixhelper to render and blocks the calling thread until mixCallback fires. It
     * returns the decoded result, or null without a canvas, a result path or a successful decode.
     */
    public Bitmap buildMixBitmap()
    {
        if(canvasRect == null)
        {
            return null;
        }
        Bitmap mixBitmap = null;
        if(null != signatureInfo && SignatureInfo.enabled)
        {
            signatureInfo.capture();//生成capture
            TextTempInfo.signature = signatureInfo;
        }

        recycleTemplateCaches(false);
        LongMixInfo longMixInfo = new LongMixInfo();
        longMixInfo.setRect(canvasRect);
        longMixInfo.setSize(standSize);

        ArrayList<MixInfo> mixInfos = new ArrayList<MixInfo>();
        for(PuzzleData puzzleDataInfo : puzzleDatas)
        {
            MixInfo puzzleDataMixInfo = buildMixInfo(puzzleDataInfo);
            mixInfos.add(puzzleDataMixInfo);
        }

        List<String> trackingIds = new ArrayList<String>();

        for(MixInfo mixInfo : mixInfos)
        {
            if(mixInfo != null)
            {
                ArrayList<MixTextInfo> mixTextInfos = mixInfo.getTextInfos();
                if(mixTextInfos != null)
                {
                    for(MixTextInfo mixTextInfo : mixTextInfos)
                    {
                        if(mixTextInfo != null)
                        {
                            // Tracking ids are collected only for template texts whose font has a
                            // known preview; add-text fonts are not included.
                            TemplatePreview templatePreview = AppDataManager.getInstance().getFont(mixTextInfo.getFont());

                            PLog.logFormat("fontFileTrackd: mixTextInfo.getFont: " + mixTextInfo.getFont(), new Object[0]);
                            if(templatePreview != null)
                            {
                                String trackingId = templatePreview.getTracking_codeStr();
                                trackingIds.add(trackingId);
                                PLog.logFormat("fontFileTrackd: " + trackingId, new Object[0]);
                            }

                        }
                    }
                }
            }
        }

        // Reported only when the first row has a style preview and at least one id was found.
        if(puzzleDatas.get(0).mStyleBean != null && puzzleDatas.get(0).mStyleBean.templatePreview != null)
        {
            if(trackingIds.size() > 0)
            {
                TongJi.godpolicy.trackText(trackingIds, "保存模板", getContext());
                PLog.logFormat("fontFileTrackd: templeteFileTrackingId: 保存模板", new Object[0]);
            }
        }


        longMixInfo.setMixInfos(mixInfos);

        assert (puzzleDatas != null && puzzleDatas.size() >= 1);
        // Background settings of the long image come from the first row's template.
        longMixInfo.setClrBackground(puzzleDatas.get(0).mTemplateInfo.mTemplate.clrBackground);
        longMixInfo.setWenliIndex(puzzleDatas.get(0).mTemplateInfo.mTemplate.wenliIndex);
        longMixInfo.setMixAlpha(puzzleDatas.get(0).mTemplateInfo.mTemplate.mixAlpha);
        longMixInfo.setMixStr(puzzleDatas.get(0).mTemplateInfo.mTemplate.mixStr);

        //添加长图一些其他属性
        if(this.addTextInfo != null){

            // Each add-text item becomes a MixTextInfo with its font, colour, text and size, and
            // each shape below becomes a MixShapeEx with its position, centre, size and angle.
            ArrayList<MixTextInfo> aa = new ArrayList<MixTextInfo>();
            for(int i=0;i<addTextInfo.texts.size();i++) {
                MixTextInfo b = new MixTextInfo();
                b.setFont(addTextInfo.texts.get(i).fontName);
                b.setDownFont(addTextInfo.texts.get(i).downFont);
                b.setFontColor(addTextInfo.texts.get(i).color);
                if(debugEnabled)Log.d(TAG, "getMixInfo:22222 text= " + addTextInfo.texts.get(i).text + " color " + addTextInfo.texts.get(i).color);
                b.setSaveStr(addTextInfo.texts.get(i).text);
                b.setDefaultSize(addTextInfo.texts.get(i).fontSize);
                aa.add(b);
            }

            longMixInfo.setmDrawAddTextInfo(aa);
            ArrayList<MixShapeEx> shapes = new ArrayList<MixShapeEx>();
            for(int i=0;i<addTextInfo.shapes.size();i++) {
                MixShapeEx shapeEx = new MixShapeEx();

                shapeEx.setM_centerX(addTextInfo.shapes.get(i).centerX);
                shapeEx.setM_centerY(addTextInfo.shapes.get(i).centerY);
                shapeEx.setM_degree(addTextInfo.shapes.get(i).degree);
                shapeEx.setM_h(addTextInfo.shapes.get(i).height);
                shapeEx.setM_w(addTextInfo.shapes.get(i).width);

                shapeEx.setM_x(addTextInfo.shapes.get(i).x);
                shapeEx.setM_y(addTextInfo.shapes.get(i).y);

                shapes.add(shapeEx);

            }
            longMixInfo.setmDrawAddShapeInfo(shapes);
        }

        if(signatureInfo != null)
        {
            // The signature is included only when it is enabled and its file exists on disk.
            if(SignatureInfo.enabled && !TextUtils.isEmpty(signatureInfo.getPath()) && new File(signatureInfo.getPath()).exists())
            {
                MixSignatureInfo mixSignatureInfo = new MixSignatureInfo();
                mixSignatureInfo.setPath(signatureInfo.getPath());
                mixSignatureInfo.setmDegree(signatureInfo.getDegree());
                mixSignatureInfo.setmDrawableHeight(signatureInfo.getDrawableHeight());
                mixSignatureInfo.setmDrawableWidth(signatureInfo.getDrawableWidth());
                mixSignatureInfo.setmScale(signatureInfo.getScale());

                mixSignatureInfo.setOffsetX(signatureInfo.getOffsetX());
                mixSignatureInfo.setOffsetY(signatureInfo.getOffsetY());

                mixSignatureInfo.setPointFs(signatureInfo.getPointFs());
                mixSignatureInfo.setHeight(signatureInfo.getHeight());
                mixSignatureInfo.setWidth(signatureInfo.getWidth());


                longMixInfo.setmSignatureInfo(mixSignatureInfo);
            }

        }

        longMixInfo.setLabels(DrawLabelHelper.getInstance().exportLabels());

        System.gc();

        // The result path is cleared and the wait flag raised before binding, so a path from an
        // earlier run is not returned.
        mixResultPath = "";
        waitingMix = true;
        Mixhelper.getInstance().setCallback(mixCallback);
        // With a single row, the long-image extras are copied onto that row's own MixInfo and the
        // type flag comes from its theme. Several rows use flag 2.
        if(longMixInfo.getMixInfos().size() == 1)
        {
            longMixInfo.getMixInfos().get(0).setmDrawAddTextInfo(longMixInfo.getmDrawAddTextInfo());
            longMixInfo.getMixInfos().get(0).setmDrawAddShapeInfo(longMixInfo.getmDrawAddShapeInfo());
            longMixInfo.getMixInfos().get(0).setmSignatureInfo(longMixInfo.getmSignatureInfo());
            longMixInfo.getMixInfos().get(0).setLabels(DrawLabelHelper.getInstance().exportLabels());
            String tempInfo = Mixhelper.saveLongMixInfo(longMixInfo);
            Mixhelper.getInstance().bindAndMix(getContext(), PreviewCategoryMapper.getTypeFlag(puzzleDatas.get(0).mStyleBean.templatePreview.getTheme()), tempInfo);
        } else
        {
            String tempInfo = Mixhelper.saveLongMixInfo(longMixInfo);
            Mixhelper.getInstance().bindAndMix(getContext(), 2, tempInfo);
        }


        // 等待合成服务回调
        while(waitingMix)
        {
            try
            {
                // Polls every 300 ms. An interrupt restores the interrupt flag and stops waiting,
                // leaving whatever path has been set.
                Thread.sleep(300);
            } catch(InterruptedException e)
            {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                break;
            }
        }
        // The service is unbound whether the wait ended by callback or by interrupt.
        Mixhelper.unbindService(getContext());

        if(!TextUtils.isEmpty(mixResultPath))
        {
            // Decodes into a local that shadows the texture field of the same name, so the
            // background tile is left untouched.
            mixBitmap = BitmapFactory.decodeFile(mixResultPath);

            if(mixBitmap != null && !mixBitmap.isRecycled())
            {
                hasResultBitmap = true;
            } else
            {
                hasResultBitmap = false;
            }
        } else
        {
            hasResultBitmap = false;
            mixBitmap = null;
        }
        return mixBitmap;
    }

    /**
     * Converts one row to the mix format: image sizes, template settings, per-image crop state,
     * variable foregrounds, texts, QR codes, cards, watermark and header. The parameter shadows
     * the list field, so only this row is read.
     */
    private MixInfo buildMixInfo(PuzzleData puzzleDatas)
    {
        int n = 0;
        // Output size and stand size both use standSize.
        int size = standSize;
        ArrayList<Point> bmpSizes = new ArrayList<Point>();
        for(PolygonImageInfo info : puzzleDatas.mTemplateInfo.mPolygonImageInfos)
        {
            bmpSizes.add(new Point(info.bmpWidth, info.bmpHeight));
        }
        Mixhelper.Builder builder = new Mixhelper.Builder();
        builder.setSize(size).setRect(puzzleDatas.mTemplateInfo.mRect)
                .setStandSize(standSize).setBmpSizes(bmpSizes);

        MixTemplate template = new MixTemplate();
        template.setRes_type(puzzleDatas.mTemplateInfo.mTemplate.restype);
        template.setClrBackground(puzzleDatas.mTemplateInfo.mTemplate.clrBackground);
        template.setWenliIndex(puzzleDatas.mTemplateInfo.mTemplate.wenliIndex);
        template.setMixAlpha(puzzleDatas.mTemplateInfo.mTemplate.mixAlpha);
        template.setMixStr(puzzleDatas.mTemplateInfo.mTemplate.mixStr);
        template.setBackground((String) puzzleDatas.mTemplateInfo.mTemplate.backgroud);
        template.setPic3_4((String) puzzleDatas.mTemplateInfo.mTemplate.pic3_4);
        template.setPic_Size(puzzleDatas.mTemplateInfo.mTemplate.pic_Size);
        // The row's offset height is passed as the texture offset.
        template.setOffsetWenli(puzzleDatas.mTemplateInfo.getOffsetHeight());
        if(debugEnabled)Log.d(TAG, "getMixInfo: puzzleData.mTemplateInfo.getOffsetHeight() " + puzzleDatas.mTemplateInfo.getOffsetHeight());
        if(debugEnabled)Log.d(TAG, "getMixInfo:  puzzleData.mTemplateInfo. = " + puzzleDatas.mTemplateInfo.getRect().toString());
        if(puzzleDatas.mTemplateInfo.mTemplate.pic_water != null)
        {
            ArrayList<String> stringArr = new ArrayList<String>();
            // Watermark and QR picture entries are turned into strings with String.valueOf, so
            // numeric resource ids become decimal text.
            for(Object string : puzzleDatas.mTemplateInfo.mTemplate.pic_water)
            {
                stringArr.add(String.valueOf(string));
            }
            template.setPic_water(stringArr);
        }
        template.setWater_point(puzzleDatas.mTemplateInfo.mTemplate.water_point);
        template.setWaterColor(puzzleDatas.mTemplateInfo.mTemplate.waterColor);
        if(puzzleDatas.mTemplateInfo.mTemplate.qrcode_pic != null)
        {
            ArrayList<String> stringArr = new ArrayList<String>();
            for(Object string : puzzleDatas.mTemplateInfo.mTemplate.qrcode_pic)
            {
                stringArr.add(String.valueOf(string));
            }
            template.setQrcode_pic(stringArr);
        }
        template.setQrcode_point(puzzleDatas.mTemplateInfo.mTemplate.qrcode_point);
        template.setSignaturePic(puzzleDatas.mTemplateInfo.mTemplate.signaturePath);
        template.setSignaturePointF(puzzleDatas.mTemplateInfo.mTemplate.signaturePointF);
        ArrayList<MixPolygonCardData> alData = new ArrayList<>();
        for(int k = 0; k < puzzleDatas.mTemplateInfo.mTemplate.cardDatas.size(); k++)
        {
            MixPolygonCardData mixPolygonCardData = new MixPolygonCardData();
            PolygonCardData polygonCardData = puzzleDatas.mTemplateInfo.mTemplate.cardDatas.get(k);
            mixPolygonCardData.setCard_point(polygonCardData.card_point);
            mixPolygonCardData.setCard_maxCount(polygonCardData.card_maxCount);
            mixPolygonCardData.setThumberColor(polygonCardData.thumberColor);
            mixPolygonCardData.setThumbImageType(polygonCardData.thumbImageType);
            mixPolygonCardData.setTextColor(polygonCardData.textColor);
            mixPolygonCardData.setAutoOptionKey(polygonCardData.autoOptionKey);
            mixPolygonCardData.setSelOptionKey(polygonCardData.selOptionKey);
            mixPolygonCardData.setCheckCount(polygonCardData.checkCount);
            mixPolygonCardData.setStandWidth(polygonCardData.standWidth);
            mixPolygonCardData.setStandHeight(polygonCardData.standHeight);

            alData.add(mixPolygonCardData);
        }
        template.setHeader_pic(puzzleDatas.mTemplateInfo.mTemplate.header_pic);
        template.setHeader_point(puzzleDatas.mTemplateInfo.mTemplate.header_point);
        template.setEffDefault(puzzleDatas.mTemplateInfo.mTemplate.isEffDefault);
        template.setEffDefaultIndex(puzzleDatas.mTemplateInfo.mTemplate.effDefaultIndex);
        template.setEffAlph(puzzleDatas.mTemplateInfo.mTemplate.effAlph);
        template.setMaskFgPic(puzzleDatas.mTemplateInfo.mTemplate.maskFgPic);

        builder.setTemplate(template);

        // Crop state for each image, in the row's image order: offsets, scale and its limits, both
        // rotations, and horizontal flip.
        MixPolygonImageInfo[] mPolygonImageInfosArr = new MixPolygonImageInfo[puzzleDatas.mTemplateInfo.mPolygonImageInfos.length];
        for(int i = 0; i < puzzleDatas.mTemplateInfo.mPolygonImageInfos.length; i++)
        {
            MixPolygonImageInfo mixPolygonImageInfo = new MixPolygonImageInfo();
            mixPolygonImageInfo.setPic(puzzleDatas.mTemplateInfo.mPolygonImageInfos[i].img.pic);
            mixPolygonImageInfo.setPolygonPts(puzzleDatas.mTemplateInfo.mPolygonImageInfos[i].polygonPts);
            mixPolygonImageInfo.setEffectIndex(puzzleDatas.mTemplateInfo.mPolygonImageInfos[i].effectIndex);
            mixPolygonImageInfo.setEffectAlph(puzzleDatas.mTemplateInfo.mPolygonImageInfos[i].effectAlph);
            mixPolygonImageInfo.setxOffset(puzzleDatas.mTemplateInfo.mPolygonImageInfos[i].xOffset);
            mixPolygonImageInfo.setyOffset(puzzleDatas.mTemplateInfo.mPolygonImageInfos[i].yOffset);
            mixPolygonImageInfo.setImg_rotation(puzzleDatas.mTemplateInfo.mPolygonImageInfos[i].img.rotation);
            mixPolygonImageInfo.setRotation(puzzleDatas.mTemplateInfo.mPolygonImageInfos[i].rotation);
            mixPolygonImageInfo.setScale(puzzleDatas.mTemplateInfo.mPolygonImageInfos[i].scale);
            mixPolygonImageInfo.setMinScale(puzzleDatas.mTemplateInfo.mPolygonImageInfos[i].minScale);
            mixPolygonImageInfo.setMaxScale(puzzleDatas.mTemplateInfo.mPolygonImageInfos[i].maxScale);
            mixPolygonImageInfo.setXinvert(puzzleDatas.mTemplateInfo.mPolygonImageInfos[i].xinvert);
            mPolygonImageInfosArr[i] = mixPolygonImageInfo;
        }
        builder.setPolygonImageInfos(mPolygonImageInfosArr);

        if(puzzleDatas.mTemplateInfo.mPolygonVarFgInfos != null && puzzleDatas.mTemplateInfo.mPolygonVarFgInfos.length != 0)
        {
            MixPolygonVariableFgData[] mixVarFgDatas = new MixPolygonVariableFgData[puzzleDatas.mTemplateInfo.mPolygonVarFgInfos.length];
            for(int m = 0; m < puzzleDatas.mTemplateInfo.mPolygonVarFgInfos.length; m++)
            {
                MixPolygonVariableFgData mixPolygonVariableFgData = new MixPolygonVariableFgData();
                mixPolygonVariableFgData.setColorInt(puzzleDatas.mTemplateInfo.mPolygonVarFgInfos[m].getColor());
                mixPolygonVariableFgData.setFilePath(puzzleDatas.mTemplateInfo.mPolygonVarFgInfos[m].getVarFgPic());
                mixPolygonVariableFgData.setRect_point(puzzleDatas.mTemplateInfo.mPolygonVarFgInfos[m].getVarFgPoint());
                mixVarFgDatas[m] = mixPolygonVariableFgData;

            }
            builder.setPolygonVarFgInfos(mixVarFgDatas);
        }


        if(puzzleDatas.mTemplateInfo.mTemplate.textInfos.size() > 0)
        {
            ArrayList<MixTextInfo> adf = new ArrayList<>();
            for(int k = 0; k < puzzleDatas.mTemplateInfo.mTemplate.textInfos.size(); k++)
            {

                PolygonTextInfo polygonTextInfo = puzzleDatas.mTemplateInfo.mTemplate.textInfos.get(k);
                MixTextInfo mixTextInfo = new MixTextInfo();
                mixTextInfo.setAutoStr(polygonTextInfo.autoStr);
                mixTextInfo.setFontColor(polygonTextInfo.FontColor);

                PLog.log(TAG, "getMixInfo:1111 text= " + polygonTextInfo.autoStr + " color ");

                mixTextInfo.setLayoutHeight(polygonTextInfo.LayoutHeight);
                mixTextInfo.setLayoutWidth(polygonTextInfo.LayoutWidth);
                mixTextInfo.setPolygons(polygonTextInfo.polygons);
                mixTextInfo.setFont(polygonTextInfo.Font);
                mixTextInfo.setFontAlign(polygonTextInfo.alignment);
                mixTextInfo.setSaveStr(polygonTextInfo.saveStr);
                mixTextInfo.setSaveTextAlign(polygonTextInfo.saveTextAlign);
                mixTextInfo.setLineSpace(polygonTextInfo.lineSpace);
                mixTextInfo.setSizeChenged(polygonTextInfo.isSizeChenged);
                mixTextInfo.setMaxFontSize(polygonTextInfo.MaxFontSize);
                mixTextInfo.setMinFontSize(polygonTextInfo.MinFontSize);
                mixTextInfo.setAlignment(polygonTextInfo.alignment);
                mixTextInfo.setDownFont(polygonTextInfo.downFont);
                mixTextInfo.setDefaultSize(polygonTextInfo.DefaultSize);
                adf.add(mixTextInfo);
            }

            builder.setTextInfos(adf);
        }

        if(puzzleDatas.mTemplateInfo.mPolygonQrcodeInfos != null && puzzleDatas.mTemplateInfo.mPolygonQrcodeInfos.length > 0)
        {
            MixQRCodeInfo[] mixArr = new MixQRCodeInfo[puzzleDatas.mTemplateInfo.mPolygonQrcodeInfos.length];
            for(int q = 0; q < puzzleDatas.mTemplateInfo.mPolygonQrcodeInfos.length; q++)
            {
                MixQRCodeInfo mixQRCodeInfo = new MixQRCodeInfo();
                mixQRCodeInfo.setPolygonPts(puzzleDatas.mTemplateInfo.mPolygonQrcodeInfos[q].qcodePoint);
                mixQRCodeInfo.setPic_img(String.valueOf(puzzleDatas.mTemplateInfo.mPolygonQrcodeInfos[q].res));
                mixArr[q] = mixQRCodeInfo;
            }

            builder.setPolygonQrcodeInfos(mixArr);
        }

        if(puzzleDatas.mTemplateInfo.mPolygonCardInfos != null && puzzleDatas.mTemplateInfo.mPolygonCardInfos.length > 0)
        {
            MixCardInfo[] mixArr = new MixCardInfo[puzzleDatas.mTemplateInfo.mPolygonCardInfos.length];
            for(int t = 0; t < puzzleDatas.mTemplateInfo.mPolygonCardInfos.length; t++)
            {
                MixCardInfo mixCardInfo = new MixCardInfo();
                MixPolygonCardData mixPolygonCardData = new MixPolygonCardData();
                PolygonCardData polygonCardData = puzzleDatas.mTemplateInfo.mPolygonCardInfos[t].cardData;
                mixPolygonCardData.setCard_point(polygonCardData.card_point);
                mixPolygonCardData.setCard_maxCount(polygonCardData.card_maxCount);
                mixPolygonCardData.setThumberColor(polygonCardData.thumberColor);
                mixPolygonCardData.setThumbImageType(polygonCardData.thumbImageType);
                mixPolygonCardData.setTextColor(polygonCardData.textColor);
                mixPolygonCardData.setAutoOptionKey(polygonCardData.autoOptionKey);
                mixPolygonCardData.setSelOptionKey(polygonCardData.selOptionKey);
                mixPolygonCardData.setCheckCount(polygonCardData.checkCount);
                mixPolygonCardData.setStandWidth(polygonCardData.standWidth);
                mixPolygonCardData.setStandHeight(polygonCardData.standHeight);

                mixCardInfo.setCardData(mixPolygonCardData);
                mixCardInfo.setDrawCount(puzzleDatas.mTemplateInfo.mPolygonCardInfos[t].drawCount);
                mixCardInfo.setLogoBmpMaxW(puzzleDatas.mTemplateInfo.mPolygonCardInfos[t].logoBmpMaxW);
                mixCardInfo.setSelTextLens(puzzleDatas.mTemplateInfo.mPolygonCardInfos[t].selTextLens);
                mixArr[t] = mixCardInfo;
            }
            builder.setPolygonCardInfos(mixArr);
        }

        if(puzzleDatas.mTemplateInfo.mPolygonWaterInfo != null)
        {
            MixPolygonWaterInfo[] mixArr = new MixPolygonWaterInfo[1];
            // Builds exactly one watermark entry from the row's single water info.
            while(n < 1)
            {
                MixPolygonWaterInfo mixPolygonWaterInfo = new MixPolygonWaterInfo();
                mixPolygonWaterInfo.setPic_img(String.valueOf(puzzleDatas.mTemplateInfo.mPolygonWaterInfo.res));
                mixPolygonWaterInfo.setPolygonPts(puzzleDatas.mTemplateInfo.mPolygonWaterInfo.waterPoint);

                mixArr[n] = mixPolygonWaterInfo;
                n++;
            }
            builder.setPolygonWaterInfos(mixArr);
        }

        if(puzzleDatas.mTemplateInfo.mPolygonHeaderInfo != null)
        {
            MixHeaderInfo mixHeaderInfo = new MixHeaderInfo();
            mixHeaderInfo.setPolygonPts(puzzleDatas.mTemplateInfo.mPolygonHeaderInfo.headerPots);
            // The header resource is concatenated into a string.
            mixHeaderInfo.setHeader_img("" + puzzleDatas.mTemplateInfo.mPolygonHeaderInfo.res);

            builder.setMixHeaderInfo(mixHeaderInfo);
        }
        return Mixhelper.buildMixInfo(builder);
    }

    /**
     * Calls recycleCachAndRecordPoint on each row, passing eraseColor through.
     */
    public void recycleTemplateCaches(boolean eraseColor)
    {
        for(PuzzleData data : puzzleDatas)
        {
            data.mTemplateInfo.recycleCachAndRecordPoint(eraseColor);
        }
    }

    /**
     * Tears down in this order: cached bitmaps, row caches, signature, listeners, both loader
     * threads, background and texture tiles, separator bitmap, row contents, selection, queued
     * handler work, and the mix callback. uiHandler is null afterwards.
     */
    public void release()
    {

        recycleCacheBitmaps();
        for(PuzzleData data : puzzleDatas)
        {
            data.mTemplateInfo.recycleCachAndRecordPoint(false);
        }
        if(signatureInfo != null)
        {
            signatureInfo.release();
            signatureInfo = null;
        }
        signatureCallback = null;
        initializeListener = null;
        itemClickListener = null;
        textClickListener = null;
        // interrupt only requests a stop; a thread that is running or waiting on threadLock
        // continues until it reaches an interruptible point.
        if(loadThread != null && !loadThread.isInterrupted())
        {
            loadThread.interrupt();
            loadThread = null;
            if(debugEnabled) Log.d(TAG, "释放线程加载图片");
        }
        if(asyncLoadThread != null && !asyncLoadThread.isInterrupted())
        {
            asyncLoadThread.interrupt();
            asyncLoadThread = null;
            if(debugEnabled) Log.d(TAG, "释放异步加载图片线程");
        }
        XqBitmapManager.release(backgroundBitmap);
        backgroundBitmap = null;

        if(mixBitmap != null && !mixBitmap.isRecycled())
        {
            mixBitmap.recycle();
        }
        mixBitmap = null;

        if(separateLineBitmap != null && !separateLineBitmap.isRecycled())
        {
            separateLineBitmap.recycle();
        }
        separateLineBitmap = null;
        for(PuzzleData puzzleData : puzzleDatas)
        {
            if(puzzleData != null && puzzleData.mTemplateInfo != null)
            {
                puzzleData.mTemplateInfo.clearAll();
            }
        }
        currentPuzzleData = null;
        recycleCacheBitmaps();
        if(isDrawingCacheEnabled())
        {
            destroyDrawingCache();
        }
        setSelectedTemplateInfo2ImageInfo(null, null);
        selectedTemplateInfo = null;

        if(uiHandler != null)
        {
            uiHandler.removeCallbacksAndMessages(null);
        }
        uiHandler = null;

        if(mixCallback != null)
        {
            mixCallback = null;
            // Clears the service callback so a result arriving later is not delivered to this
            // view.
            Mixhelper.getInstance().setCallback((Mixhelper.Call) null);

        }
    }

    /**
     * Frees the cached, background and texture bitmaps without touching rows, listeners or the
     * stored colour state.
     */
    public void recycleBitmaps()
    {
        recycleCacheBitmaps();
        XqBitmapManager.release(backgroundBitmap);
        backgroundBitmap = null;
        if(mixBitmap != null && !mixBitmap.isRecycled())
        {
            mixBitmap.recycle();
        }
        mixBitmap = null;
    }

    /**
     * Recycles every cached bitmap and then empties the cache, holding the cache's lock because
     * both the message handler and release call this.
     */
    public void recycleCacheBitmaps()
    {
        synchronized(bitmapCache)
        {
            for(int i = 0; i < bitmapCache.size(); i++)
            {
                Bitmap bitmap = bitmapCache.get(i);
                if(bitmap != null && !bitmap.isRecycled())
                {
                    bitmap.recycle();
                }
            }
            bitmapCache.clear();
        }
    }

    /**
     * Image-loading thread from loadTemplateAsync, cleared by message 26 or interrupted by
     * release.
     */
    private Thread asyncLoadThread = null;
}
