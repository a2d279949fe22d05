/*
 * Stacks one or more puzzle templates vertically in a single view, each PuzzleData's TemplateInfo
 * drawn at a running offset height over a tiled texture or plain colour background, with separator
 * lines, an added-text layer and labels on top. A caller adds or replaces data with setPuzzleData
 * and then calls updateSize, which lays out offsets, applies the background, sets up the text
 * layer and starts initTemplateAsync. That method prepares the template on a worker thread and
 * then starts AsynchronousLoadPicRunnable to load the images; the runnable reports back through
 * the main-thread handler. dispatchTouchEvent turns gestures into focus, selection, dragging,
 * pinch zoom, image swapping and taps on text, cards, QR codes and headers. Short time windows
 * block repeated taps, and release tears everything down.
 */
package cn.garmevio.puzzleVideo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.DraftBox.DraftBoxDatas;
import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.clipImagePage.ClipPage;
import cn.garmevio.config.Constant;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.photopicker.PhotoPickerPage;
import cn.garmevio.photopicker.info.CameraInfo;
import cn.garmevio.photopicker.pickerinterface.OnNextBtnClickListener;
import cn.garmevio.puzzle.ImgEffect;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.puzzle.PolygonTemplate;
import cn.garmevio.puzzle.PolygonTextInfo;
import cn.garmevio.puzzle.PuzzleData;
import cn.garmevio.puzzle.PuzzleOutputBitmapContant;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.puzzle.ShapeEx;
import cn.garmevio.puzzle.info.PolygonCardInfo;
import cn.garmevio.puzzle.info.PolygonHeaderInfo;
import cn.garmevio.puzzle.info.PolygonImageInfo;
import cn.garmevio.puzzle.info.PolygonQRCodeInfo;
import cn.garmevio.puzzle.info.TemplateInfo;
import cn.garmevio.puzzle.info.drawAddTextInfo;
import cn.garmevio.puzzle.label.DrawLabelHelper;
import cn.garmevio.puzzleMix.parseObject.Mixhelper;
import cn.garmevio.puzzleVideo.openGl.TransPuzzleDataListener;
import cn.garmevio.puzzleVideo.utils.MixVideoHelper;
import cn.garmevio.textPage.TextInfo;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.ui.CustomScrollView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 拼图视图：按模板依次绘制多个拼图，并处理图片、文字、卡片等的触摸编辑
 */

public class PuzzleVideoView extends View {
    private boolean debugLog = false;
    private final String pageName = "PuzzlesPage";
    /**
     * 拼图数据列表
     */
    private List<PuzzleData> puzzleDatas = new ArrayList<>();
    /**
     * 底部背景图位图
     */
    private XqBitmap backgroundBitmap;
    /**
     * Multiplier applied to each background tile in onDraw. setColorAndWenli sets it to the
     * texture's resource width divided by its decoded width, and rescales it by standSize / 1152
     * when standSize equals DEFAULT_SIZE.
     */
    private float texScale = 1.0f;

    /**
     * 拼图的分割线
     */
    private Bitmap separateLineBitmap;

    /**
     * Created in onDraw together with the separator bitmap and reused for every separator so
     * drawing allocates no new Rect.
     */
    private Rect separateLineRect = null;

    /**
     * The only value tested is 16388, in initTemplateAsync, where it makes the stored
     * changeAllColor be applied again after the template is prepared.
     */
    private int puzzleMode = 16385;
    /**
     * 位图缓存图
     */
    private SparseArray<Bitmap> bitmapCache = new SparseArray<>();

    private boolean isInitialized = false;
    /**
     * onDraw returns without drawing anything until initTemplateAsync has prepared a template and
     * set this to true.
     */
    private boolean isPicReady = false;
    public OnItemClickListener itemClickListener;

    /**
     * Callbacks fired from touch handling. onImageClick(null) means selection was cleared, and
     * canMoveImage decides whether a one-finger move may drag the focused image.
     */
    public interface OnItemClickListener {
        void onQRCodeClick(int mode);

        void onCardClick(int mode, int maxCount, List<CardInfo> infos);

        void onImageClick(PolygonImageInfo imageInfo);

        boolean canMoveImage();

        void onImageTouchDown();
    }

    /**
     * The PuzzleData most recently added or replaced. updateSize recomputes offsets from this
     * entry down the list, and setImagesEffect and getTemplate read it.
     */
    private PuzzleData currentData = null;

    /**
     * When not null, the next setPuzzleData puts the new data at this entry's index instead of
     * appending. initTemplateAsync later copies state from it with replacePuzzleData and then sets
     * it back to null.
     */
    private PuzzleData beReplacedData = null;

    /**
     * Lock held by each template-initialization thread, so two quick updateSize calls prepare
     * their templates one after the other.
     */
    private Object lock = new Object();
    private Thread loadThread = null;
    private Thread asyncLoadThread = null;
    private boolean isAsyncLoading = false;

    /**
     * Main-thread handler that is also passed to the image infos. Message 0x19 is the same value
     * as 25, so removeMessages drops further queued copies before one invalidate. Message 0x1a
     * comes from AsynchronousLoadPicRunnable; it redraws, empties bitmapCache, asks for layout and
     * clears the loader thread reference.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0x19) {
                removeMessages(25);
                PuzzleVideoView.this.invalidate();
            } else if (msg.what == 0x1a) {
                PuzzleVideoView.this.invalidate();
                recycleBitmaps();
                requestLayout();
                asyncLoadThread = null;
            }
        }
    };

    private OnTextClickListener textClickListener;
    public interface OnTextClickListener {

        void onTextSelected(int pos, PolygonTemplate template, Rect rect);

        void onTextTouchDown();

        void onAddTextDone(TextInfo textInfo, ShapeEx sEx, int height);
    }

    /**
     * Background colour last applied by setColorAndWenli. The value -1 marks the unset state
     * written by resetColorState.
     */
    public int colorValue = -1;

    /**
     * Texture resource last applied. Both -1 and 0 mean no texture, so no tiled background is
     * built.
     */
    public int wenliResId = -1;

    private String mixStr = null;

    private float mixAlpha = -1;

    /**
     * Colour-and-texture blend shared with every TemplateInfo through setColorAndWenli. It is
     * recycled when a new blend replaces it or when the view is released.
     */
    private Bitmap mixBitmap = null;

    /**
     * True only while createExportBitmap runs onDraw. It hides the separator lines and is handed
     * to each TemplateInfo.onDraw.
     */
    private boolean isExporting = false;

    /**
     * Results of the card and QR hit tests from the last touch up. setQRCodeBitmap and
     * setEditCardSelInfo act only on these objects and do nothing while they are null.
     */
    private PolygonQRCodeInfo qrCodeInfo = null;
    private PolygonCardInfo cardInfo = null;

    private boolean isMixing = false;

    private String mixResultPath = "";

    /**
     * Records the mix output path on success and clears isMixing on both success and error.
     */
    private Mixhelper.Call mixCallback = new Mixhelper.Call() {
        @Override
        public void onFinish(String path) {
            mixResultPath = path;
            isMixing = false;
        }

        @Override
        public void onError() {
            if (debugLog)
                Log.d("PuzzleVideoView", "JionPuzzleView  onServiceDisconnected");
            isMixing = false;
        }
    };

    /**
     * 模板初始化时的回调监听
     */
    private OnInitializeListener initializeListener;

    public interface OnInitializeListener {
        void onStart();

        void onPrepare();

        void onLoaded();

        void onReady();
    }

    /**
     * Output size for the template's picture ratio. onDraw scales the background by
     * viewRect.width() / standSize, and setColorAndWenli compares it with DEFAULT_SIZE.
     */
    private int standSize;

    private PaintFlagsDrawFilter drawFilter;
    /**
     * Font colour forced on every template and text; null or empty means none has been set.
     */
    private String changeAllColor = null;

    /**
     * When false, a tap skips the text, card, QR and header checks and only tries to select an
     * image.
     */
    private boolean canTouchDown = true;

    /**
     * Vertical scroll position in pixels. onDraw uses it to skip templates that are off screen and
     * to line up the texture tiles; createExportBitmap sets it to 0 while drawing.
     */
    public int scrollOffset = 0;

    private long lastTextClickTime = 0L;

    private BtnPosition btnPosition;

    public static class BtnPosition {
        public int originX = 0;
        public int originY = 0;

        public int gapLeft = 8;

        public int gapTop = 8;
        public int gapRight = 8;
    }

    /**
     * Free text layer created by initAddText once a single template is sized. Touches reach it
     * before they reach the templates.
     */
    public drawAddTextInfo addTextInfo;
    /** The added text being edited; locked while a draft is saved. */
    public ShapeEx editShape;

    public PuzzleVideoView(Context context) {
        super(context);
        // Starts with the output size for ratio 1; setStandSize replaces it when a template with a
        // preview is set.
        standSize = PuzzleOutputBitmapContant.getOutputSizeForRatio(1f);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        setClickable(true);
        if (isDrawingCacheEnabled()) {
            destroyDrawingCache();
        }
        btnPosition = new BtnPosition();
        setDrawingCacheEnabled(false);
    }

    /**
     * Also resets the colour state, so the next setColorAndWenli call rebuilds the background even
     * if the same values are passed again.
     */
    public void clearPuzzles() {
        puzzleDatas.clear();
        resetColorState();
    }

    public List<PuzzleData> getPuzzleDatas() {
        return puzzleDatas;
    }

    public PuzzleData getCurrentPuzzleData(){
        // Points currentData at the last entry in the list. The list must not be empty, since
        // get(-1) throws.
        currentData = puzzleDatas.get(puzzleDatas.size() - 1);
        return currentData;
    }

    public PuzzleData getBeReplacedPuzzleData() {
        return beReplacedData;
    }

    /**
     * Sets the same field as setReplacePuzzleData.
     */
    public void setBeReplacedPuzzleData(PuzzleData data) {
        beReplacedData = data;
    }

    public void setReplacePuzzleData(PuzzleData data) {
        beReplacedData = data;
    }

    /**
     *设置模板数据
     *@param puzzleData
     */
    public void setPuzzleData(PuzzleData puzzleData) {
        // Null input is ignored. Otherwise the three selection pointers are cleared first, so none
        // of them keeps pointing into a TemplateInfo that is about to be dropped. The data then
        // replaces beReplacedData or is appended, becomes currentData, and receives its images and
        // stand size.
        if (puzzleData != null) {
            // The stand size changes only when the data carries a style bean with a template
            // preview; otherwise the previous standSize is kept.
            if (puzzleData.mStyleBean != null && puzzleData.mStyleBean.templatePreview != null) {
                PolygonTemplate template = puzzleData.mPolygonTemplate;
                setStandSize(template.pic_Size);
            }
            setFocusedTemplateInfo2ImageInfo(null, null);
            setSelectedTemplateInfo2ImageInfo(null, null);
            setSwapDestTemplateInfo2ImageInfo(null, null);
            if (beReplacedData != null) {
                // beReplacedData must still be in the list. If indexOf returns -1, remove(-1)
                // throws before anything is replaced.
                int startIndex = puzzleDatas.indexOf(beReplacedData);
                puzzleDatas.remove(startIndex);
                puzzleDatas.add(startIndex, puzzleData);
                TemplateInfo info = new TemplateInfo(getContext() , puzzleData.mPolygonTemplate);
                // Each TemplateInfo is named after its list index, as a string such as "0" or "1".
                info.setName(startIndex + "");
                puzzleData.mTemplateInfo = info;
                // Keeps the user's pictures across the template swap by copying slot by slot up to
                // the shorter array. For example, an old set of 3 and a new set of 2 copies slots
                // 0 and 1.
                if (puzzleData.mRotationImg != null && beReplacedData.mRotationImg != null
                        && beReplacedData.mRotationImg.length > 0) {
                    for (int i = 0; i < beReplacedData.mRotationImg.length
                            && i < puzzleData.mRotationImg.length; i++) {
                        puzzleData.mRotationImg[i] = beReplacedData.mRotationImg[i];
                    }
                }
                // Only when the first template is replaced, element 4 of the arguments stored for
                // page 40 is updated to the new style bean, and only if at least five arguments
                // exist.
                Object[] objects = MainActivity.instance.getPageArgs(40);
                if (startIndex == 0 && objects != null && objects.length >= 5) {
                    objects[4] = puzzleData.mStyleBean;
                }
            } else {
                // A TemplateInfo built earlier is reused; a new one is created only when the data
                // has none.
                if (puzzleData.mTemplateInfo == null) {
                    puzzleData.mTemplateInfo = new TemplateInfo(getContext(), puzzleData.mPolygonTemplate);
                }
                puzzleDatas.add(puzzleData);
                puzzleData.mTemplateInfo.setName(puzzleDatas.indexOf(puzzleData) + "");
            }
            currentData = puzzleData;
            // Passes both the rotation images and the existing image infos to the template, so it
            // can match pictures to slots.
            puzzleData.mTemplateInfo.setImages(puzzleData.mRotationImg,
                    puzzleData.mTemplateInfo.mPolygonImageInfos);
            puzzleData.mTemplateInfo.setStandSize(standSize);
        }
    }

    private boolean canSelectImage = true;
    private boolean canSelectText = true;

    public boolean canClick() {
        // True only when neither the image lock nor the text lock is active.
        return canSelectImage && canSelectText;
    }

    /**
     * Blocks both image and text selection for 1250 ms. The reset runs on uiHandler, so release,
     * which clears only handler, does not cancel it.
     */
    public void setCannotClick() {
        canSelectImage = false;
        canSelectText = false;
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                canSelectImage = true;
                canSelectText = true;
            }
        }, 1250);
    }

    private Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * 模板加载过程的监听
     */
    public void setInitializeListener(OnInitializeListener l) {
        initializeListener = l;
    }

    public void setPuzzleMode(int mode) {
        puzzleMode = mode;
    }

    /**
     * 更新模板的高宽
     * @param right
     * @param bottom
     */
    public void updateSize(int right, int bottom) {
        // Stores the view's right and bottom edges, then walks from currentData to the end of the
        // list, placing each template directly below the one before it. With a single template it
        // applies that template's own background and sets up text and labels; otherwise each
        // template gets the view's current colour state. It finishes by starting asynchronous
        // preparation of currentData, so setPuzzleData has to be called before this.
        if (viewRect == null) {
            viewRect = new Rect(0, 0, right, bottom);
        } else {
            viewRect.right = right;
            viewRect.bottom = bottom;
        }

        // Label drawing needs the view size before any labels are loaded below.
        DrawLabelHelper.getInstance().initDisplay(getContext().getResources(), viewRect);
        if (currentData != null) {
            if (currentData.mTemplateInfo != null) {
                currentData.mTemplateInfo.setTemplateRect(right);
                int position = puzzleDatas.indexOf(currentData);
                if(position >= 0) {
                    int startHeight = 0;
                    // Each offset is the previous template's offset plus its height. For heights
                    // 800, 600 and 500 the offsets are 0, 800 and 1400.
                    for (; position < puzzleDatas.size(); position++) {
                        if (position - 1 >= 0) {
                            startHeight = puzzleDatas.get(position - 1).mTemplateInfo.getOffsetHeight() + puzzleDatas
                                    .get(position - 1).mTemplateInfo.getRect().height();
                        }
                        puzzleDatas.get(position).mTemplateInfo.setOffsetHeight(startHeight);
                        // With exactly one template, that template's background settings pass
                        // through setColorAndWenli, which also pushes them to every TemplateInfo.
                        if (puzzleDatas.size() == 1) {
                            if (debugLog)
                                Log.d("PuzzleVideoView","updateSize:  首个模板应该生成mixBmp，然后设置");

                            PolygonTemplate template = puzzleDatas.get(0).mPolygonTemplate;
                            if (template != null) {
                                for (PolygonTextInfo textInfo : template.textInfos) {
                                    if (debugLog)
                                        Log.d("PuzzleVideoView", "updateSize: polygonTemplate = " + textInfo.autoStr + "  " + textInfo.FontColor);
                                }
                            }
                            setColorAndWenli(template.clrBackground, template.wenliIndex, template.mixStr, template.mixAlpha);
                        } else {
                            if (debugLog)
                                Log.d("PuzzleVideoView", "updateSize:  //要设置纹理 index  =" + position);

                            PolygonTemplate template = puzzleDatas.get(position).mPolygonTemplate;
                            if (template != null) {
                                for (PolygonTextInfo textInfo : template.textInfos) {
                                    if (debugLog)
                                        Log.d("PuzzleVideoView", "updateSize: polygonTemplate = " + textInfo.autoStr + "  " + textInfo.FontColor);
                                }
                            }
                            // Later templates take the view's stored colour, texture, blend and
                            // forced font colour, so they match the first template.
                            puzzleDatas.get(position).mTemplateInfo.setColorAndWenli(getContext(), colorValue, wenliResId, mixStr, mixAlpha, texScale, mixBitmap);
                            puzzleDatas.get(position).mTemplateInfo.setChangeAllColor(changeAllColor);
                        }
                    }
                }
                // The text layer and labels are set up only when the first template arrives.
                // Labels come from the draft box folder under the sdcard path, named by the draft
                // id with a "tempDraft/" prefix while Constant.isTempDraft is set.
                if (puzzleDatas.size() == 1) {
                    initAddText(PuzzleVideoView.this, textClickListener);
                    if (DraftBoxDatas.fromDraft) {
                        String name = DraftBoxDatas.editingDraftId;
                        if (Constant.isTempDraft)
                            name = "tempDraft/" + DraftBoxDatas.editingDraftId;
                        DrawLabelHelper.getInstance().loadLabels(FileUtils.getSdcardPath() + "PuzzleStudio/appdata/DraftBox/" + name);
                    } else {
                        if (Constant.isTempDraft)
                            DrawLabelHelper.getInstance().loadLabels(FileUtils.getSdcardPath() + "PuzzleStudio/appdata/DraftBox/tempDraft/" + DraftBoxDatas.editingDraftId);
                    }
                }
                // Once as many templates as the draft recorded have been restored, the
                // temporary-draft flag is cleared.
                if (puzzleDatas.size() == Constant.draftTemplateCount) {
                    Constant.isTempDraft = false;
                }
                // The template's isEffDefault flag is passed on as the reuse flag, both to
                // initTemplateInfo and to the image loader.
                initTemplateAsync(PuzzleVideoView.this, currentData, currentData.mTemplateInfo.mTemplate.isEffDefault);
            }
        }
    }

    /**
     * Runs on a new thread under lock. It posts onStart, prepares the TemplateInfo, applies the
     * forced colour in mode 16388, and copies state from any data being replaced. It then sets
     * isPicReady, asks for a redraw and starts a first-pass image loader, whose listener callback
     * is onLoaded.
     */
    private void initTemplateAsync(final View view, final PuzzleData puzzleData, final boolean reuse) {
        loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    if (initializeListener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (initializeListener != null)
                                    initializeListener.onStart();
                            }
                        });
                    }
                    // When the template has no image infos, only onStart is posted. isPicReady is
                    // not changed and no loader starts.
                    if (puzzleData.mTemplateInfo.mPolygonImageInfos != null) {
                        puzzleData.mTemplateInfo.initTemplateInfo(reuse, view, null, null);
                        if (puzzleMode == 16388) {
                            setChangeAllColor(changeAllColor);
                        }

                        // Runs after the new template is prepared, so replacePuzzleData works on
                        // an initialized TemplateInfo. Clearing the field afterwards makes the
                        // next setPuzzleData append again.
                        if (beReplacedData != null && currentData != null) {
                            currentData.replacePuzzleData(beReplacedData);
                            beReplacedData = null;
                        }

                        isPicReady = true;
                        postInvalidate();
                        asyncLoadThread = new Thread(new AsynchronousLoadPicRunnable(puzzleData, reuse, false));
                        asyncLoadThread.start();
                    }
                }
            }
        });
        loadThread.start();
    }

    public int getMaxHeight() {
        // Returns the tallest template rect height, or 0 for an empty list. setColorAndWenli uses
        // it to size the texture decode.
        int maxHeight = 0;
        for (PuzzleData data : puzzleDatas) {
            maxHeight = maxHeight < data.mTemplateInfo.mRect.height() ? data.mTemplateInfo.mRect.height() : maxHeight;
        }
        return maxHeight;
    }

    public void rotateSelectedImage() {
        if (mSelectedTemplate != null) {
            // Does nothing when no template is selected.
            mSelectedTemplate.rotateImage();
            invalidate();
        }
    }

    /**
     * 重置背景的颜色
     */
    public void resetColorState() {
        // The sentinel values make the next setColorAndWenli differ from the stored state unless
        // it is passed -1 as well.
        colorValue = -1;
        wenliResId = -1;
        mixStr = null;
        mixAlpha = -1;
    }

    /**
     * 更新画布的颜色，纹理，混合滤镜
     *
     * @param colorValue 颜色背景
     * @param wenliResId 纹理
     * @param mixRes     滤镜
     * @param mixAlpha   透明的
     */
    public void setColorAndWenli(final int colorValue, final int wenliResId, String mixRes, float mixAlpha) {
        // Rebuilds the background when any value differs from the stored one, or whenever mixRes
        // is null. The colour, texture, mix filter and alpha are blended into one bitmap, which
        // becomes both backgroundBitmap and mixBitmap and is pushed to every TemplateInfo. With no
        // texture the blend stays null, and onDraw falls back to the first template's
        // clrBackground. viewRect must already be set, since its width sizes the decode.
        if (debugLog) Log.d("PuzzleVideoView", "setColorAndWenli:    mRect  -- > w= " + viewRect.width() + " h= " + viewRect.height());
        //背景和上次 不一致或者是纹理不一致或者得原始背景不一致
        Bitmap temp = null;
        // A null mixRes always counts as a change, so calls without a mix filter rebuild every
        // time.
        if (colorValue != this.colorValue || wenliResId != this.wenliResId || mixAlpha != this.mixAlpha || (mixRes == null || !mixRes.equals(this.mixStr))) {

            // Without a usable texture resource, temp stays null and the old background is simply
            // discarded below.
            if (wenliResId != -1 && wenliResId != 0) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // Decoding bounds only gives the texture's full-resolution width without
                // allocating pixels; it is compared with the decoded width below.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(getContext().getResources(), wenliResId, options);
                int w = options.outWidth;
                // Decodes at half of the larger of view width and tallest template. A 1080-wide
                // view with a 2400 px template requests 1200.
                int h = this.viewRect.width() > getMaxHeight() ? this.viewRect.width() : getMaxHeight();
                XqBitmap wBmp = null;
                wBmp = XqBitmapManager.decodeResource(pageName, getContext(), wenliResId, h / 2);
                if (wBmp != null && wBmp.bitmap != null) {
                    int decodeWidth  = wBmp.bitmap.getWidth();
                    int decodeHeight = wBmp.bitmap.getHeight();
                    if (debugLog) Log.d("PuzzleVideoView", "1111setColorAndWenli:纹理真实宽高  -- >                   outWidth = " + w + "       outHeight = " + options.outHeight);
                    if (debugLog) Log.d("PuzzleVideoView", "1111setColorAndWenli:纹理解析得到图片wBmp.bitmap  -- > decodeWidth = " + decodeWidth + " decodeHeight = " + decodeHeight);

                    if (decodeWidth != 0) {
                        if ((float) w / (float) decodeWidth != 0) {
                            // The scale undoes the reduced decode size. A 2048 px resource decoded
                            // at 1024 gives 2.0, and with standSize equal to DEFAULT_SIZE this is
                            // then multiplied by standSize / 1152.
                            texScale = (float) w / (float) decodeWidth;
                            if (debugLog) Log.d("PuzzleVideoView", "1111setColorAndWenli:   纹理原始图片 比 纹理解析得到图片 = " + texScale);
                            if (standSize == PuzzleOutputBitmapContant.DEFAULT_SIZE) {
                                texScale = texScale * standSize / 1152f;
                            }

                        }
                    }

                    // A solid colour bitmap the same size as the decoded texture is the base layer
                    // that blendBitmaps mixes the texture into, using mixRes and mixAlpha.
                    XqBitmap bitmap = createColorBitmap(colorValue, decodeWidth, decodeHeight);
                    temp = bitmap != null ? MakeMixAndEffect.blendBitmaps(bitmap.bitmap, wBmp.bitmap, 0, mixRes, mixAlpha) : null;
                    // If the blend produced a bitmap separate from the texture, the texture is
                    // released with true; if not, it is released with false. The colour layer
                    // below is handled the same way.
                    if (wBmp != null && wBmp.bitmap != null && !wBmp.bitmap.isRecycled() && temp != null && !temp.equals(wBmp.bitmap)) {
                        XqBitmapManager.release(wBmp, true);
                    } else {
                        XqBitmapManager.release(wBmp, false);
                    }
                    if (bitmap != null && bitmap.bitmap != null && !bitmap.bitmap.isRecycled() && temp != null && !temp.equals(bitmap.bitmap)) {
                        XqBitmapManager.recycle(bitmap);
                    } else if (bitmap != null) {
                        XqBitmapManager.release(bitmap, false);
                    }
                }
            }
            // The old background is dropped before the new blend is registered under this page's
            // name and marked to be kept.
            XqBitmapManager.recycle(backgroundBitmap);
            backgroundBitmap = null;
            if (temp != null && !temp.isRecycled()) {
                backgroundBitmap = XqBitmapManager.put(pageName, temp);
                if (backgroundBitmap != null) {
                    backgroundBitmap.setKeep(true);
                }
            }
            this.colorValue = colorValue;
            this.wenliResId = wenliResId;
            this.mixStr = mixRes;
            this.mixAlpha = mixAlpha;
            // The previous mixBitmap is recycled only if it is still live; the new blend, or null,
            // takes its place.
            if (mixBitmap != null && !mixBitmap.isRecycled()) {
                mixBitmap.recycle();
            }
            mixBitmap = temp;

            for (int index = 0; index < puzzleDatas.size(); index++) {
                // Every template gets the same blend and texture scale, so the background is
                // uniform across the stack.
                puzzleDatas.get(index).mTemplateInfo.setColorAndWenli(getContext(), this.colorValue, this.wenliResId, this.mixStr, this.mixAlpha, texScale, mixBitmap);
                postInvalidate();
            }
        }
    }

    private XqBitmap createColorBitmap(int colorValue, int width, int height) {
        // Returns null when the manager cannot allocate the bitmap, and setColorAndWenli then
        // skips the blend.
        XqBitmap result = XqBitmapManager.createBitmap(pageName, width, height, Bitmap.Config.ARGB_8888);
        if (result != null && result.bitmap != null) {
            Canvas canvas = new Canvas(result.bitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawColor(colorValue);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * 设置选中的图片
     *
     * @param imageInfo
     */
    public void setSelectedImageInfo(PolygonImageInfo imageInfo) {
        // Ignored when no template is selected.
        if (mSelectedTemplate != null)
            mSelectedTemplate.mSelectedImageInfo = imageInfo;
    }

    /**
     * 替换选中的模板中得图片
     * @param image
     */
    public void replaceSelectedImage(RotationImg image) {
        // Replaces the picture in the selected slot, clears the selection and reports it with
        // onImageClick(null), so itemClickListener must be set. Each PuzzleData's mRotationImg is
        // then rebuilt from its template's image infos, so the data matches what is displayed.
        if (mSelectedTemplate != null && mSelectedTemplate.mSelectedImageInfo != null) {
            mSelectedTemplate.mSelectedImageInfo.replaceImage(getContext(), image, handler);
            postInvalidate();
            mSelectedTemplate.mSelectedImageInfo = null;
            itemClickListener.onImageClick(null);
        }
        for (int i = 0; i < puzzleDatas.size(); i++) {
            if (puzzleDatas.get(i).mTemplateInfo != null) {
                if (puzzleDatas.get(i).mTemplateInfo.mPolygonImageInfos != null && puzzleDatas.get(i).mTemplateInfo.mPolygonImageInfos.length > 0) {
                    puzzleDatas.get(i).mRotationImg = null;
                    puzzleDatas.get(i).mRotationImg = new RotationImg[puzzleDatas.get(i).mTemplateInfo.mPolygonImageInfos.length];
                    for (int j = 0; j < puzzleDatas.get(i).mTemplateInfo.mPolygonImageInfos.length; j++) {
                        puzzleDatas.get(i).mRotationImg[j] = puzzleDatas.get(i).mTemplateInfo.mPolygonImageInfos[j].img;
                    }
                }
            }
        }
        // Asks for collection twice, with finalization in between, after pictures have been
        // dropped.
        System.gc();
        System.runFinalization();
        System.gc();
    }

    public void updateAddText(String textParams) {
        // Ignored until initAddText has created the text layer.
        if (addTextInfo != null) {
            addTextInfo.setText(textParams);
        }
    }

    public void zoomInSelected() {
        if (mSelectedTemplate != null && mSelectedTemplate.mSelectedImageInfo != null) {
            mSelectedTemplate.mSelectedImageInfo.zoomIn();
            // Resets the stored effect index after the zoom.
            mLastEffectIndex = -1;
            invalidate();
        }
    }

    public void zoomOutSelected() {
        if (mSelectedTemplate != null && mSelectedTemplate.mSelectedImageInfo != null) {
            mSelectedTemplate.mSelectedImageInfo.zoomOut();
            mLastEffectIndex = -1;
            invalidate();
        }
    }

    private boolean isSwapping = false;

    /**
     * 交换两个image显示
     * @param imageInfo
     */
    public void swapFocusedImage(PolygonImageInfo imageInfo) {
        // Only runs when a focused image exists, neither image is the default add-picture
        // placeholder, the two differ, and both have a rect and a picture path. After the swap,
        // both image infos reset their layout and the swap target is cleared. Each PuzzleData's
        // mRotationImg is then rebuilt, so the new picture order is kept.
        if (mFocusedTemplate != null && mFocusedTemplate.mFocusedImageInfo != null) {
            if (mFocusedTemplate.mFocusedImageInfo.isDefaultAddPic()) return;
            if (imageInfo != null && !imageInfo.isDefaultAddPic() && mFocusedTemplate.mFocusedImageInfo != imageInfo) {
                if (mFocusedTemplate.mFocusedImageInfo.imgRect != null && imageInfo.imgRect != null) {
                    RotationImg img1 = mFocusedTemplate.mFocusedImageInfo.img;
                    RotationImg img2 = imageInfo.img;
                    if (img1 != null && img1.pic != null && img2 != null && img2.pic != null) {
                        isSwapping = true;
                        mFocusedTemplate.mFocusedImageInfo.swapImage(imageInfo, false, handler);
                        mFocusedTemplate.mFocusedImageInfo.initParams();
                        imageInfo.initParams();
                        setSwapDestTemplateInfo2ImageInfo(null, null);
                        isSwapping = false;
                        for (int i = 0; i < puzzleDatas.size(); i++) {
                            if (puzzleDatas.get(i).mTemplateInfo != null) {
                                if (puzzleDatas.get(i).mTemplateInfo.mPolygonImageInfos != null && puzzleDatas.get(i).mTemplateInfo.mPolygonImageInfos.length > 0) {
                                    puzzleDatas.get(i).mRotationImg = null;
                                    puzzleDatas.get(i).mRotationImg = new RotationImg[puzzleDatas.get(i).mTemplateInfo.mPolygonImageInfos.length];
                                    for (int j = 0; j < puzzleDatas.get(i).mTemplateInfo.mPolygonImageInfos.length; j++) {
                                        puzzleDatas.get(i).mRotationImg[j] = puzzleDatas.get(i).mTemplateInfo.mPolygonImageInfos[j].img;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public void makeEffectsForImages() {
        // Takes the effect index and alpha from the selected image and applies them to every image
        // of every template. Each image is locked while its effect is rebuilt, and a redraw is
        // posted after each image.
        if (mSelectedTemplate != null) {
            int effectIndex = mSelectedTemplate.getSelectImageEffectIndex();
            int effectAlph = mSelectedTemplate.getSelectImageEffectAlph();
            for (int index = 0; index < puzzleDatas.size(); index++) {
                PolygonImageInfo[] infos = puzzleDatas.get(index).mTemplateInfo.mPolygonImageInfos;
                if (infos != null) {
                    for (int i = 0; i < infos.length; i++) {
                        synchronized (infos[i]) {
                            infos[i].makeMixAndEffect(getContext(), effectIndex, handler);
                            infos[i].makeEffectAlph(getContext(), effectAlph, handler);
                        }
                        postInvalidate();
                    }
                }
            }
        }
    }

    /**
     * Set by updateSize; while it is null, onDraw and touch handling do nothing of their own.
     */
    public Rect viewRect;

    public Bitmap createExportBitmap(final int w, final int h) {

        // 按首个模板的主题决定导出方式
        int themeId = 16385;
        // Only theme 3, and themes 9 and 10, change the export mode from 16385. The first template
        // decides, so the list must not be empty.
        int theme = 0;
        PuzzleData firstData = puzzleDatas.get(0);
        if (firstData.mStyleBean != null && firstData.mStyleBean.templatePreview != null) {
            theme = firstData.mStyleBean.templatePreview.getTheme();
        }
        switch (theme) {
            case 3:
                themeId = 16387;
                break;
            case 9:
                themeId = 16388;
                break;
            case 10:
                themeId = 16388;
                break;
        }

        int tempScrollY = scrollOffset;
        scrollOffset = 0;
        // The output ratio is mapped onto view width. For w=1080, h=1920 and a 720-wide view, the
        // factor is 1.5 and bitHeight is 1280. Mode 16385 always uses the full view height; the
        // other modes use at most the view height.
        int bitHeight = (int) (h / (w / (float) viewRect.width()));

        if (16385 == themeId) {
            bitHeight = viewRect.height();
        } else if (viewRect.height() < bitHeight) {
            bitHeight = viewRect.height();
        }

        // The bitmap is view-sized, not w by h; callers scale it afterwards if they need the
        // requested size.
        Bitmap bitmap = Bitmap.createBitmap(viewRect.width(), bitHeight, Bitmap.Config.ARGB_8888);
        // Canvas needs a mutable bitmap, so an immutable result is copied.
        if (!bitmap.isMutable()) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        if (bitmap != null) {
            Canvas canvas = new Canvas(bitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.save();
            isExporting = true;
            // Draws through the normal onDraw with scrollOffset set to 0, so every template is
            // included and no separators are drawn.
            onDraw(canvas);
            if (16388 == themeId || 16387 == themeId) {
                if (viewRect.height() > bitHeight) {
                    // 截断处擦出锯齿边
                    Paint paint = new Paint();
                    paint.reset();
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    paint.setStyle(Paint.Style.FILL);
                    Path mCopyPath = new Path();
                    mCopyPath.moveTo(0, bitHeight);
                    // When the content is cut short, a zigzag of 28 teeth is erased along the cut
                    // with CLEAR mode. Odd points rise one tooth width above the cut and even
                    // points sit on it. With a 840-wide view each tooth is 30 px wide and 30 px
                    // tall.
                    int nCopyVatieWidth = (int) (1.0f * viewRect.width() / 28);
                    boolean bUp = false;
                    for (int i = 1; i <= 28; i++) {
                        if (i % 2 != 0) {
                            bUp = true;
                        } else {
                            bUp = false;
                        }
                        mCopyPath.lineTo(nCopyVatieWidth * i, bitHeight + (bUp ? -1 : 0) * nCopyVatieWidth);
                    }
                    canvas.drawPath(mCopyPath, paint);
                }
            }
            canvas.restore();
            isExporting = false;
        }
        // The live scroll position is restored and the on-screen view redrawn after export.
        scrollOffset = tempScrollY;
        postInvalidate();
        return bitmap;
    }

    public int getSelectImageEffectIndex() {
        // Returns -1 when nothing is selected.
        return mSelectedTemplate != null ? mSelectedTemplate.getSelectImageEffectIndex() : -1;
    }

    public int getSelectImageEffectAlph() {
        // Returns 0 when no image is selected.
        return (mSelectedTemplate != null && mSelectedTemplate.mSelectedImageInfo != null) ? mSelectedTemplate
                .mSelectedImageInfo.effectAlph
                : 0;
    }

    public void setImageEffectAlph(int alph) {
        // A redraw is requested even when no image is selected.
        if (mSelectedTemplate != null && mSelectedTemplate.mSelectedImageInfo != null) {
            mSelectedTemplate.mSelectedImageInfo.makeEffectAlph(getContext(), alph, handler);
        }
        invalidate();
    }

    public void setQRCodeBitmap(final int mode, final String url, final Bitmap qrBitmap) {
        // Applies only to the QR region hit by the last touch. Null or recycled bitmaps are
        // ignored, and the null test is repeated inside the lock.
        if (qrCodeInfo != null) {
            synchronized (qrCodeInfo) {
                if (qrCodeInfo != null && qrBitmap != null && !qrBitmap.isRecycled()) {
                    qrCodeInfo.setQRCodeBitmap(mode, url, qrBitmap);
                    invalidate();
                }
            }
        }
    }

    /**
     * 设置卡片的选中信息
     *
     * @param mode
     * @param infos
     * @param cardMax
     */
    public void setEditCardSelInfo(final int mode, final List<CardInfo> infos, final int cardMax) {
        // Applies the chosen cards to the card region hit by the last touch. It does nothing if no
        // card was hit.
        if (cardInfo != null) {
            synchronized (cardInfo) {
                cardInfo.setEditCardSelInfo(getContext(), infos, cardMax);
                postInvalidate();
            }
        }
    }

    /**
     * 开始合成 video
     * @param l
     */
    public void startVideoMix(TransPuzzleDataListener l) {
            // The video mix is built only when exactly one template is loaded; otherwise the
            // listener is never called.
            if (puzzleDatas != null && puzzleDatas.size() == 1) {
                //只有一个模板的时候才合成视频
               MixVideoHelper.buildMixVideoInfo(getContext(), puzzleDatas.get(0), l);
            }
    }

    /**
     * Recycles cached bitmaps, releases each template's caches, drops the listeners and interrupts
     * both loader threads. It then frees the background, blend and separator bitmaps, clears every
     * template, clears selection and stops the handler. The handler is set to null, so image
     * selection and text-layer taps must not run after this.
     */
    public void release() {
        recycleBitmaps();
        for (PuzzleData data : puzzleDatas) {
            data.mTemplateInfo.recycleCachAndRecordPoint(false);
        }
        initializeListener = null;
        itemClickListener = null;
        textClickListener = null;
        // Interrupting only signals the threads; work they have already started may still run
        // until it ends.
        if (loadThread != null && !loadThread.isInterrupted()) {
            loadThread.interrupt();
            loadThread = null;
            if (debugLog)
                Log.d("PuzzleVideoView", "释放线程加载图片");
        }
        if (asyncLoadThread != null && !asyncLoadThread.isInterrupted()) {
            asyncLoadThread.interrupt();
            asyncLoadThread = null;
            if (debugLog)
                Log.d("PuzzleVideoView", "释放异步加载图片线程");
        }

        XqBitmapManager.recycle(backgroundBitmap);
        backgroundBitmap = null;
        if (null != mixBitmap && !mixBitmap.isRecycled()) {
            mixBitmap.recycle();
        }
        mixBitmap = null;

        if (separateLineBitmap != null && !separateLineBitmap.isRecycled()) {
            separateLineBitmap.recycle();
        }
        separateLineBitmap = null;
        for (PuzzleData data : puzzleDatas) {
            if (data != null && data.mTemplateInfo != null) {
                data.mTemplateInfo.clearAll();
            }
        }
        currentData = null;
        recycleBitmaps();
        if (isDrawingCacheEnabled()) {
            destroyDrawingCache();
        }
        setSelectedTemplateInfo2ImageInfo(null, null);
        mSelectedTemplate = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;

        if (mixCallback != null) {
            mixCallback = null;
            Mixhelper.getInstance().setCallback(null);
        }
    }

    public void recycleBitmaps() {
        // Locks the cache, recycles each live bitmap found under keys 0 to size()-1, then empties
        // it.
        synchronized (bitmapCache) {
            for (int i = 0; i < bitmapCache.size(); i++) {
                Bitmap bitmap = bitmapCache.get(i);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    bitmap = null;
                }
            }
            bitmapCache.clear();
        }
    }

    public void onHold() {

    }

    public PolygonTemplate getTemplate() {
        // Returns null until a puzzle has been set.
        return currentData != null ? currentData.mTemplateInfo.mTemplate : null;
    }

    private void setStandSize(float standSize) {
        // The argument is a picture ratio and is turned into a pixel output size before storing.
        this.standSize = PuzzleOutputBitmapContant.getOutputSizeForRatio(standSize);
    }

    /**
     * Fills white and draws the tiled background, or the first template's colour when no
     * background exists. It then draws each visible template, with a separator above every
     * template after the first, and finally the added text and labels. Nothing is drawn until
     * viewRect is set and a template is prepared.
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        if (viewRect == null || puzzleDatas == null || !isPicReady) return;
        final Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        canvas.drawColor(Color.WHITE);
        if (backgroundBitmap != null && backgroundBitmap.bitmap != null) {
            if (backgroundBitmap != null && backgroundBitmap.bitmap != null && !backgroundBitmap.bitmap.isRecycled()) {
                // Converts the texture from output pixels to view pixels, for example 720 / 1440 =
                // 0.5.
                float scale = viewRect.width() / (float) standSize;
                Matrix matrix = new Matrix();
                Bitmap tempBitmap = backgroundBitmap.bitmap;
                final Bitmap bitmap = tempBitmap;
                if (bitmap != null && !bitmap.isRecycled()) {
                    // 只平铺当前可见区域内的纹理
                    int bitmapW = (int) (bitmap.getWidth() * texScale * scale);
                    int bitmapH = (int) (bitmap.getHeight() * texScale * scale);
                    // Negative scroll is treated as 0. The grid is shifted down to the last tile
                    // boundary at or above the scroll position, so tiles stay in place while
                    // scrolling. For bitmapH 400 and scroll 1000, the grid starts at 800 and
                    // covers 200 extra pixels.
                    int top1 = scrollOffset < 0 ? 0 : scrollOffset;
                    int updateBitTop = top1 % bitmapH;
                    canvas.save();
                    canvas.translate(0, top1 - updateBitTop);
                    // Both counts round up, so partial tiles at the right and bottom edges are
                    // still drawn. A 1080 px width with 400 px tiles needs 3 columns, and the rows
                    // cover the screen height minus getRealPixel(74) plus the shift.
                    int col = (viewRect.width() + bitmapW - 1) / bitmapW;
                    int row = (Utils.getScreenHeight() - ShareData.getRealPixel(74) + updateBitTop
                            + bitmapH - 1) / bitmapH;
                    for (int y = 0; y < row; y++) {
                        for (int x = 0; x < col; x++) {
                            matrix.reset();
                            matrix.setScale(texScale * scale, texScale * scale);
                            matrix.postTranslate(x * bitmapW, y * bitmapH);
                            canvas.drawBitmap(bitmap, matrix, null);
                        }
                    }
                    canvas.restore();
                }
            }
        } else if (!puzzleDatas.isEmpty()) {
            // Without a texture, the first template's clrBackground fills the whole view.
            paint.setColor(puzzleDatas.get(0).mPolygonTemplate.clrBackground);
            canvas.drawRect(viewRect, paint);
        }
        for (int index = 0; index < puzzleDatas.size(); index++) {
            int offsetHeight = puzzleDatas.get(index).mTemplateInfo.getOffsetHeight();
            // Templates that end above the scroll position are skipped. The loop stops at the
            // first template that starts below the visible bottom, since templates are stored in
            // top-to-bottom order.
            if (puzzleDatas.get(index).mTemplateInfo.mRect.height() + offsetHeight > scrollOffset) {
                if (puzzleDatas.get(index).mTemplateInfo.getOffsetHeight() > scrollOffset + Utils.getScreenHeight() - ShareData.getRealPixel
                        (74)) {
                    break;
                } else {
                    if (puzzleDatas.get(index) == null)
                        continue;
                    if (puzzleDatas.get(index).mTemplateInfo != null) {
                        puzzleDatas.get(index).mTemplateInfo.onDraw(canvas, paint, scrollOffset, isExporting);
                    }

                    // Separators go only between templates and are left out of exported bitmaps.
                    // The bitmap is decoded on first use and stretched across the view width at
                    // the template's top edge.
                    if (index > 0) {
                        if (!isExporting) {
                            if (separateLineBitmap == null || separateLineBitmap.isRecycled()) {
                                separateLineBitmap = BitmapFactory
                                        .decodeResource(getResources(), R.drawable.template_separate_line);
                                separateLineRect = new Rect();
                            }
                            int top = puzzleDatas.get(index).mTemplateInfo.getOffsetHeight();
                            if (separateLineBitmap != null && !separateLineBitmap.isRecycled()) {
                                separateLineRect.top = top;
                                separateLineRect.left = 0;
                                separateLineRect.right = getWidth();
                                separateLineRect.bottom = top + separateLineBitmap.getHeight();
                                canvas.drawBitmap(separateLineBitmap, null, separateLineRect, null);
                            }
                        }
                    }

                }
            }
        }
        // Drawn last, so text and labels sit above every template, including in exports.
        if (addTextInfo != null) {
            addTextInfo.draw(canvas);
        }
        DrawLabelHelper.getInstance().drawLabels(canvas);
    }

    public void showAddTextAt(int offSetY) {
        // In a square or landscape view the new text goes a third of the way down. Otherwise it
        // goes one sixth of a screen height below offSetY. addTextInfo must already exist.
        if (viewRect != null) {
            if (viewRect.width() >= viewRect.height()) {
                addTextInfo.addText("", 0, viewRect.height() / 3);
            } else {
                addTextInfo.addText("", 0, offSetY + (Utils.getScreenHeight()) / 6);
            }
            refresh();
        }
    }

    public void setChangeAllColor(final String color) {
        // Null or empty colours are ignored. Otherwise the colour is stored for later templates,
        // and every current template and text info gets it, with each text flagged as just
        // recoloured.
        if (color != null && !color.isEmpty()) {
            changeAllColor = color;
            synchronized (puzzleDatas) {
                for (PuzzleData data : puzzleDatas) {
                    data.mTemplateInfo.setChangeAllColor(color);
                    for (PolygonTextInfo textInfo : data.mPolygonTemplate.textInfos) {
                        textInfo.FontColor = color;
                        textInfo.mJustChangeColor = true;
                    }
                }
            }
        }
    }

    public void setIsCanDown(boolean isDown) {
        // Controls the canTouchDown check used on touch up.
        canTouchDown = isDown;
    }

    private TemplateInfo mFocusedTemplate = null;
    private TemplateInfo mSelectedTemplate = null;
    private TemplateInfo mSwapDestTemplate = null;

    public void setSwapDestTemplateInfo2ImageInfo(TemplateInfo templateInfo, PolygonImageInfo imageInfo) {
        // The old destination is cleared first, so only one template marks a swap target at a
        // time.
        if (mSwapDestTemplate != null)
            mSwapDestTemplate.setSwapDestImageInfo(null);
        mSwapDestTemplate = templateInfo;
        if (mSwapDestTemplate != null)
            mSwapDestTemplate.setSwapDestImageInfo(imageInfo);
    }

    public void setFocusedTemplateInfo2ImageInfo(TemplateInfo templateInfo, PolygonImageInfo imageInfo) {
        // The old template loses its focused image before the new one is focused, so at most one
        // template holds focus.
        if (mFocusedTemplate != null)
            mFocusedTemplate.setFocusedImageInfo(null);
        mFocusedTemplate = templateInfo;
        if (mFocusedTemplate != null)
            mFocusedTemplate.setFocusedImageInfo(imageInfo);
    }

    public void setSelectedTemplateInfo2ImageInfo(TemplateInfo templateInfo, PolygonImageInfo imageInfo) {
        // Choosing the image that is already selected clears its selection and returns without
        // switching templates. Calling with nulls while no image is selected likewise only clears.
        // Otherwise the new image is selected and its scale marker is set, then cleared after 150
        // ms with a redraw.
        if (mSelectedTemplate != null) {
            if (mSelectedTemplate.mSelectedImageInfo == imageInfo) {
                mSelectedTemplate.setScaleImageInfo(null);
                mSelectedTemplate.setSelectedImageInfo(null);
                return;
            }
            mSelectedTemplate.setScaleImageInfo(null);
            mSelectedTemplate.setSelectedImageInfo(null);
        }
        mSelectedTemplate = templateInfo;
        if (mSelectedTemplate != null) {
            mSelectedTemplate.setSelectedImageInfo(imageInfo);
            mSelectedTemplate.setScaleImageInfo(imageInfo);
            if (imageInfo != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mSelectedTemplate != null) {
                            mSelectedTemplate.setScaleImageInfo(null);
                            postInvalidate();
                        }
                    }
                }, 150);
            }
        }
    }

    public PolygonImageInfo getSelectedImageInfo() {
        return mSelectedTemplate != null ? mSelectedTemplate.mSelectedImageInfo : null;
    }

    public TemplateInfo getSelectedTemplateInfo() {
        // Returns null when nothing is selected.
        return mSelectedTemplate != null ? mSelectedTemplate : null;
    }

    private PolygonTextInfo selectedTextInfo = null;

    public PolygonTextInfo getSelectedTextInfo() {
        return selectedTextInfo;
    }

    public void setSelectedTextInfo(PolygonTextInfo textInfo) {
        // Moves the isSelected flag to the new text, then finds the template that owns it. The
        // template rect is converted to view coordinates by adding its offset height and passed to
        // the listener with the text's index. Further reports are blocked for 800 ms, though the
        // selected flag still changes during that time.
        if (selectedTextInfo != null) {
            selectedTextInfo.isSelected = false;
        }
        selectedTextInfo = textInfo;
        if (selectedTextInfo != null) {
            selectedTextInfo.isSelected = true;
        }
        for (int index = 0; index < puzzleDatas.size(); index++) {
            TemplateInfo info = puzzleDatas.get(index).mTemplateInfo;
            for (int i = 0; i < info.mTemplate.textInfos.size(); i++) {
                if (selectedTextInfo == info.mTemplate.textInfos.get(i)) {
                    PolygonTemplate template = info.mTemplate;
                    Rect rect = new Rect(info.mRect.left, info.getOffsetHeight() + info.mRect.top, info.mRect.right, info.getOffsetHeight()
                            + info.mRect.bottom);

                    if (textClickListener != null && canSelectText) {
                        canSelectText = false;
                        textClickListener.onTextSelected(i, template, rect);
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                canSelectText = true;
                            }
                        }, 800);
                    }
                    return;
                }
            }
        }
    }

    //头像、卡片、二维码上次点击的时间，用于限制重复点击
    private long lastHeaderClickTime = 0L;
    /**
     * Times of the last card and QR taps; a new tap within 1000 ms of the previous one is ignored.
     */
    private long lastCardClickTime = 0L;
    private long lastQRClickTime = 0L;

    /**
     * Keys compared with each card option when the card picker opens; an option is marked selected
     * only if its key is in this list.
     */
    private List<String> selectedKeys = new ArrayList<>();

    private boolean selectImageAt(TemplateInfo templateInfo, int touchX, int touchY) {
        // touchY is relative to the template. A hit selects the image and reports it, then blocks
        // further image selection for 800 ms. itemClickListener must be set. Returns false on a
        // miss or during the block.
        PolygonImageInfo imageInfo = templateInfo.hitPolygonImageInfosTest(touchX, touchY);
        if (imageInfo != null && canSelectImage) {
            canSelectImage = false;
            setSelectedTemplateInfo2ImageInfo(templateInfo, imageInfo);
            itemClickListener.onImageClick(imageInfo);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    canSelectImage = true;
                }
            }, 800);
            return true;
        }
        return false;
    }

    private boolean selectTextAt(TemplateInfo templateInfo, int touchX, int touchY) {
        // Returns true on any text hit, even within the 1000 ms block, so the caller stops testing
        // cards, QR codes and images beneath the text.
        PolygonTextInfo textInfo = templateInfo.hitTextTest(touchX, touchY);
        if (textInfo != null) {
            long now = Calendar.getInstance().getTimeInMillis();
            if (now - lastTextClickTime > 1000) {
                lastTextClickTime = now;
                // The text keeps its template's offset, so that later drawing or editing can place
                // it in view coordinates.
                textInfo.setOffsetHeight(templateInfo.getOffsetHeight());
                setSelectedTextInfo(textInfo);
                setSelectedTemplateInfo2ImageInfo(null, null);
                if (itemClickListener != null)
                    itemClickListener.onImageClick(null);
            }
            return true;
        }
        return false;
    }

    /**
     * Reset to -1 by zooming and on each touch down.
     */
    private int mLastEffectIndex = -1;

    private boolean mMoving = false;
    /**
     * True from a touch down on a template until the gesture becomes a drag or pinch; only then
     * does touch up count as a tap.
     */
    private boolean mDown = false;

    private int mLastX = 0;
    private int mLastY = 0;

    private boolean mPinching = false;
    /**
     * Distance between the two fingers, measured as the larger of x and y spread, when the pinch
     * began. The initial value is replaced on the first two-finger move.
     */
    private int mPinchStartDistance = -999999999;
    private float mPinchStartScale = 0.f;
    private int mPinchStartXOffset = 0;
    private int mPinchStartYOffset = 0;
    /**
     * Point under the pinch midpoint in the image's own scaled coordinates. zoomImage keeps it
     * fixed while scaling.
     */
    private int mPinchAnchorX = 0;
    private int mPinchAnchorY = 0;
    private boolean canAddText = true;


    /**
     * 事件分发
     *
     * @param ev
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches go first to the labels, unless an image is being dragged. Next comes the
        // added-text layer, then the templates. Down picks the template under the finger and
        // focuses the image there. Move drags, pinches or cancels the selection. Up finishes a
        // swap, handles taps and pulls the image offset back inside its frame. The event is always
        // passed on to the base View afterwards, except when the labels consume it.
        if (viewRect == null)
            return super.dispatchTouchEvent(ev);

        int action = ev.getAction();
        int x = (int) ev.getX();
        int y = (int) ev.getY();

        if ((!mMoving) && (DrawLabelHelper.getInstance().onTouchEvent(ev)))
        {
            // The scroll view three levels up is told not to steal the gesture while a label is
            // being handled. This assumes the view has at least three ancestors.
            if(getParent().getParent().getParent() instanceof CustomScrollView)
            {
                CustomScrollView cus = (CustomScrollView) getParent().getParent().getParent();
                cus.requestDisallowInterceptTouchEvent(true);
            }
            invalidate();
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            if (debugLog) Log.d("PuzzleVideoView", "dispatchTouchEvent: action == MotionEvent.ACTION_DOWN ");

            // A touch on the text itself starts a text drag. A touch elsewhere inside the text box
            // only marks it as touched.
            if (addTextInfo != null && addTextInfo.findTextIndex(x, y) != -1) // 点在了文字上
            {
                addTextInfo.isTouching = true;
                addTextInfo.isReleased = false;
                addTextInfo.onTouchDown(x, y);
                if (textClickListener != null) {
                    textClickListener.onTextTouchDown();
                }
                if (itemClickListener != null) {
                    itemClickListener.onImageTouchDown();
                }
                invalidate();
            } else {
                if (addTextInfo != null && addTextInfo.containsPoint(x, y)) {
                    addTextInfo.isTouching = true;
                    addTextInfo.isReleased = false;
                    if (itemClickListener != null) {
                        itemClickListener.onImageTouchDown();
                    }
                    invalidate();
                } else {
                    if (addTextInfo != null) {
                        addTextInfo.isTouching = false;
                        addTextInfo.isReleased = true;
                    }
                    // Finds the template whose range contains y and focuses the image under the
                    // finger there. The focused image can be null on empty space, and mDown still
                    // marks the gesture as a possible tap.
                    for (int index = 0; index < puzzleDatas.size(); index++) {
                        TemplateInfo templateInfo = puzzleDatas.get(index).mTemplateInfo;
                        int templateY = y - templateInfo.getOffsetHeight();
                        if (templateY >= 0 && templateY < templateInfo.mRect.height()) {
                            mLastEffectIndex = -1;
                            mPinching = false;
                            mMoving = false;
                            mDown = true;
                            setFocusedTemplateInfo2ImageInfo(templateInfo, templateInfo.hitPolygonImageInfosTest(x, templateY));
                            invalidate();
                            break;
                        }
                    }
                }
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Moving acts on images only when the focused template is also the selected one or
            // nothing is selected. A move over a different template clears the selection.
            if (addTextInfo != null && addTextInfo.isTouching) {
                addTextInfo.onTouchMove(x, y);
                invalidate();
            } else if (mFocusedTemplate != null && (mFocusedTemplate == mSelectedTemplate || mSelectedTemplate == null)) {
                boolean canMove = false;

                int fingers = ev.getPointerCount();
                if (mFocusedTemplate != null && mFocusedTemplate.mFocusedImageInfo != null) {
                    if (itemClickListener != null) {
                        canMove = itemClickListener.canMoveImage();
                    } else {
                        canMove = true;
                    }
                    // One finger drags the image if the listener allows it; more fingers
                    // pinch-zoom instead.
                    if (fingers == 1) {
                        if (canMove)
                            moveImage(mFocusedTemplate.mFocusedImageInfo, x, y);
                    } else {
                        zoomImage(ev, mFocusedTemplate);
                    }
                    invalidate();
                }
            } else {
                setSelectedTemplateInfo2ImageInfo(null, null);
                if (itemClickListener != null)
                    itemClickListener.onImageClick(null);
            }
        } else if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_POINTER_1_UP || action == MotionEvent.ACTION_POINTER_2_UP) {
            if (debugLog) Log.d("PuzzleVideoView", "dispatchTouchEvent:  MotionEvent.ACTION_UP || MotionEvent.ACTION_POINTER_1_UP || MotionEvent.ACTION_POINTER_2_UP");
            if (addTextInfo != null && addTextInfo.isTouching) {
                addTextInfo.onTouchUp(x, y);
                setSelectedTemplateInfo2ImageInfo(null, null);
                if (itemClickListener != null)
                    itemClickListener.onImageClick(null);
                invalidate();
            } else if (mFocusedTemplate != null) {
                int templateY = y - mFocusedTemplate.getOffsetHeight();
                // The scroll view may intercept touches again once the finger lifts.
                if(getParent().getParent().getParent() instanceof CustomScrollView)
                {
                    CustomScrollView cus = (CustomScrollView) getParent().getParent().getParent();
                    cus.requestDisallowInterceptTouchEvent(false);
                }
                // A drag ending over another real image swaps the two pictures.
                if (mMoving) {
                    if (debugLog) Log.d("PuzzleVideoView", "dispatchTouchEvent: mMoving == true ");
                    swapImageAt(x, y);
                    if (mSwapDestTemplate != null && mSwapDestTemplate.mSwapDestImageInfo != null) {
                        if (itemClickListener != null)
                            itemClickListener.onImageClick(null);
                        swapFocusedImage(mSwapDestTemplate.mSwapDestImageInfo);
                    }
                }
                // The card and QR hit results are stored, so a later setEditCardSelInfo or
                // setQRCodeBitmap call updates the region that was tapped.
                cardInfo = mFocusedTemplate.hitCardInfoTest(x, templateY);
                qrCodeInfo = mFocusedTemplate.hitQRcodeTest(x, templateY);

                // A tap is tried in priority order: text, card, QR code, header, then image. Each
                // of card, QR and header has its own 1000 ms block. A tap that hits nothing clears
                // the selection.
                if (mDown) {
                    if (debugLog) Log.d("PuzzleVideoView", "dispatchTouchEvent: mDown == true ");
                    if (canTouchDown) {
                        if (!selectTextAt(mFocusedTemplate, x, templateY)) {
                            if (cardInfo != null) {
                                long now = Calendar.getInstance().getTimeInMillis();
                                if (now - lastCardClickTime > 1000) {
                                    lastCardClickTime = now;
                                    if (itemClickListener != null && cardInfo != null && cardInfo.cardData != null) {
                                        List<CardInfo> infos = cardInfo.cardData.selOptionKey;
                                        // Each card option is marked selected only when its key
                                        // matches one of selectedKeys, and the listener then
                                        // receives the full option list.
                                        for (CardInfo info : infos) {
                                            info.isSel = false;
                                            for (String key : selectedKeys) {
                                                if (info.key != null && info.key.equals(key)) {
                                                    info.isSel = true;
                                                }
                                            }
                                        }
                                        itemClickListener.onCardClick(0, cardInfo.cardData.card_maxCount, infos);
                                    }
                                    setSelectedTemplateInfo2ImageInfo(null, null);
                                    itemClickListener.onImageClick(null);
                                }
                            } else {
                                if (qrCodeInfo != null) {
                                    long now = Calendar.getInstance().getTimeInMillis();
                                    if (now - lastQRClickTime > 1000) {
                                        lastQRClickTime = now;
                                        if (itemClickListener != null) {
                                            itemClickListener.onQRCodeClick(0);
                                            setSelectedTemplateInfo2ImageInfo(null, null);
                                            itemClickListener.onImageClick(null);
                                        }
                                    }
                                } else {
                                    // A header tap opens the photo picker. The cropped result is
                                    // later written into this header by clipCallback.
                                    headerInfo = mFocusedTemplate.hitHeaderTest(x, templateY);
                                    if (headerInfo != null) {
                                        long now = Calendar.getInstance().getTimeInMillis();
                                        if (now - lastHeaderClickTime > 1000) {
                                            lastHeaderClickTime = now;
                                            openPhotoPicker();
                                            setSelectedTemplateInfo2ImageInfo(null, null);
                                            itemClickListener.onImageClick(null);
                                        }
                                    } else {
                                        if (!selectImageAt(mFocusedTemplate, x, templateY)) {
                                            setSelectedTemplateInfo2ImageInfo(null, null);
                                            itemClickListener.onImageClick(null);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        if (!selectImageAt(mFocusedTemplate, x, templateY)) {
                            itemClickListener.onImageClick(null);
                        }
                    }
                }
                mPinching = false;
                mMoving = false;
                if (mFocusedTemplate != null && mFocusedTemplate.mFocusedImageInfo != null) {
                    if (debugLog) Log.d("PuzzleVideoView", "dispatchTouchEvent: mFocusedImageInfo != null ");
                    // 把图片偏移限制在图片框内
                    PolygonImageInfo info = mFocusedTemplate.mFocusedImageInfo;
                    // Keeps the scaled bitmap covering its frame. With a 500 px wide rect,
                    // bmpWidth 400 and scale 2 (800 px), xOffset must lie between -300 and 0, so
                    // 50 becomes 0 and -350 becomes -300.
                    Rect rect = info.imgRect;
                    // Without a frame rect the method returns here, before the focus reset and
                    // flag clearing below.
                    if (rect == null) return super.dispatchTouchEvent(ev);
                    if (info.xOffset > 0)
                        info.xOffset = 0;
                    if (info.xOffset < rect.width() - info.bmpWidth * info.scale)
                        info.xOffset = (int) (rect.width() - info.bmpWidth * info.scale);
                    if (info.yOffset > 0)
                        info.yOffset = 0;
                    if (info.yOffset < rect.height() - info.bmpHeight * info.scale)
                        info.yOffset = (int) (rect.height() - info.bmpHeight * info.scale);
                    info.setImgDrawRectAndBmpRect();
                }
            }
            if (addTextInfo != null) {
                addTextInfo.isTouching = false;
            }
            // Focus and gesture flags are cleared on every release, so the next gesture starts
            // fresh.
            setFocusedTemplateInfo2ImageInfo(null, null);
            invalidate();
            mPinching = false;
            mMoving = false;
            mDown = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void swapImageAt(int x, int y) {
        // Uses the first template whose vertical range contains y. If the image there is real and
        // is not the dragged one, it becomes the swap destination. If nothing qualifies, the
        // previous destination is kept.
        for (PuzzleData data : puzzleDatas) {
            TemplateInfo dstT = data.mTemplateInfo;
            if (dstT == null)
                continue;

            int templateY = y - dstT.getOffsetHeight();
            if (templateY < 0 || templateY >= dstT.getRect().height())
                continue;

            PolygonImageInfo imageInfo = dstT.hitPolygonImageInfosTest(x, templateY);
            if (imageInfo != null && !imageInfo.isDefaultAddPic()
                    && mFocusedTemplate != null && mFocusedTemplate.mFocusedImageInfo != imageInfo) {
                setSwapDestTemplateInfo2ImageInfo(dstT, imageInfo);
                break;
            }
        }
    }
    /**
     * The first move event only records the start point, sets mMoving, stops the scroll view from
     * intercepting and clears the selection. Later events add the finger's movement to the image
     * offsets and update the swap target under the finger. A placeholder image is never dragged;
     * moving over it only clears the selection.
     */
    private void moveImage(PolygonImageInfo imageInfo, int touchX, int touchY) {
        if (imageInfo != null) {
            if (imageInfo.isDefaultAddPic()) {
                setSelectedTemplateInfo2ImageInfo(null, null);
            } else {
                if (debugLog) Log.d("PuzzleVideoView", "dispatchTouchEvent: action == MotionEvent.ACTION_MOVE  单手指");
                mPinching = false;
                if (mMoving) {
                    int dX = touchX - mLastX;
                    int dY = touchY - mLastY;

                    imageInfo.xOffset += dX;
                    imageInfo.yOffset += dY;

                    // A step of more than 5 px in any direction turns the gesture from a tap into a
                    // drag.
                    if (Math.abs(dX) > 5 || Math.abs(dY) > 5)
                        mDown = false;

                    mLastX = touchX;
                    mLastY = touchY;
                    swapImageAt(touchX, touchY);
                    imageInfo.setImgDrawRectAndBmpRect();
                    postInvalidate();

                } else {
                    mLastX = touchX;
                    mLastY = touchY;
                    mMoving = true;

                    if(getParent().getParent().getParent() instanceof CustomScrollView)
                    {
                        CustomScrollView cus = (CustomScrollView) getParent().getParent().getParent();
                        cus.requestDisallowInterceptTouchEvent(true);
                    }
                    setSelectedTemplateInfo2ImageInfo(null, null);
                }
            }
        }
    }

    /**
     * Both fingers must hit the template, and the focused image must be real and have a frame. The
     * first such event stores the start distance, scale, offsets and anchor. Later events scale by
     * how far the finger distance has changed, clamp to minScale and maxScale, and shift the
     * offsets so the anchor stays still. Any pinch ends tap and drag handling for this gesture.
     */
    private void zoomImage(MotionEvent e, TemplateInfo templateInfo) {
        if (debugLog) Log.d("PuzzleVideoView", "dispatchTouchEvent: action == MotionEvent.ACTION_MOVE  多手指");
        mDown = false;
        mMoving = false;


        int x1 = (int) e.getX(0);
        int y1 = (int) e.getY(0);
        int x2 = (int) e.getX(1);
        int y2 = (int) e.getY(1);

        if (templateInfo != null && templateInfo.hitTextTemplateInfo(x1, y1) && templateInfo.hitTextTemplateInfo(x2, y2)) {
            if (templateInfo.mFocusedImageInfo == null) return;

            PolygonImageInfo imageInfo = templateInfo.mFocusedImageInfo;
            // The finger y values are made relative to the template before the midpoint is
            // measured against the image frame.
            y1 -= mFocusedTemplate.getOffsetHeight();
            y2 -= mFocusedTemplate.getOffsetHeight();

            if (imageInfo != null) mDown = false;

            if (imageInfo.isDefaultAddPic()) return;
            mMoving = false;
            int newDist = 0;
            // Distance is the larger of the horizontal and vertical spread. Fingers 120 px apart
            // across and 90 px apart down give 120.
            int dx = Math.abs(x1 - x2);
            int dy = Math.abs(y1 - y2);
            if (dx > dy) {
                newDist = dx;
            } else {
                newDist = dy;
            }

            Rect rect = imageInfo.imgRect;

            if (rect == null) return;

            if (mPinching) {
                // 按两指距离的变化缩放，并保持缩放中心不动
                imageInfo.scale = mPinchStartScale * newDist / (float) mPinchStartDistance;

                // Example: start scale 1.0, start distance 200 and current distance 300 give scale
                // 1.5, which is then clamped to minScale and maxScale.
                if (imageInfo.scale < imageInfo.minScale) imageInfo.scale = imageInfo.minScale;
                if (imageInfo.scale > imageInfo.maxScale) imageInfo.scale = imageInfo.maxScale;

                // The offset shifts by how far the anchor moved under the new scale. With anchor
                // 100, scale 1.0 to 1.5 moves it to 150, so xOffset becomes the start offset minus
                // 50.
                imageInfo.xOffset = mPinchStartXOffset - (int) ((mPinchAnchorX * imageInfo.scale / mPinchStartScale) - mPinchAnchorX);
                imageInfo.yOffset = mPinchStartYOffset - (int) ((mPinchAnchorY * imageInfo.scale / mPinchStartScale) - mPinchAnchorY);

                imageInfo.setImgDrawRectAndBmpRect();

            } else {
                mPinching = true;

                mPinchStartDistance = newDist;
                mPinchStartScale = imageInfo.scale;
                // Midpoint of the two fingers relative to the frame's top-left corner; subtracting
                // the current offset gives the matching point on the image.
                int midX = ((x1 < x2 ? x1 : x2)) + (dx / 2) - rect.left;
                int midY = ((y1 < y2 ? y1 : y2)) + (dy / 2) - rect.top;

                mPinchAnchorX = midX - imageInfo.xOffset;
                mPinchAnchorY = midY - imageInfo.yOffset;

                mPinchStartXOffset = imageInfo.xOffset;
                mPinchStartYOffset = imageInfo.yOffset;

                imageInfo.setImgDrawRectAndBmpRect();
            }
            invalidate();
        }
    }

    public void refresh() {
        // Posts the redraw, so it may be called from any thread.
        postInvalidate();
    }

    private PuzzleData operatedData = null;

    public PuzzleData getOperatedPuzzleData() {
        return operatedData;
    }

    private long lastPickTime = 0L;

    public void openPhotoPicker() {
        // Opens the picker with model 16730372. The chosen picture's first path and JPEG rotation
        // go to a crop page built from a screen thumbnail, and clipCallback receives the result.
        // Picks within 1000 ms of the last one are ignored. The context must be an Activity,
        // because of the cast.
        PhotoPickerPage photoPicker = new PhotoPickerPage(getContext());
        photoPicker.setModel(16730372);
        photoPicker.setPageBackground(null);
        photoPicker.setOnNextClickListener(new OnNextBtnClickListener() {
            @Override
            public void onNextBtnClick(int model, List<CameraInfo> datas) {
                long now = Calendar.getInstance().getTimeInMillis();
                if (now - lastPickTime > 1000) {
                    lastPickTime = now;
                    if (datas != null && datas.size() > 0) {
                            RotationImg img = new RotationImg();
                            img.pic = datas.get(0).getPath();
                            img.rotation = Utils.getJpgRotation(datas.get(0).getPath());
                            ClipPage clipPage = new ClipPage(getContext());
                            clipPage.setEffect(ScreenCutUtils.captureThumbnailEighth((Activity) getContext()), img, clipCallback);
                            MainActivity.instance.showOverlay(clipPage);
                    }
                }
            }
        });
        MainActivity.instance.showOverlay(photoPicker);
    }

    public boolean hasMultipleImages() {
        // Counts rotation image slots across all templates, including empty ones, and returns true
        // as soon as the count passes 1.
        int picCount = 0;
        if (puzzleDatas != null) {
            for (int i = 0; i < puzzleDatas.size(); i++) {
                if (puzzleDatas.get(i).mRotationImg != null) {
                    picCount += puzzleDatas.get(i).mRotationImg.length;
                    if (picCount > 1) {
                        return true;
                    }

                }
            }
        }
        return false;
    }

    /**
     * Puts the cropped bitmap into the header tapped last; with no header it only redraws.
     */
    private ClipPage.clipCallBack clipCallback = new ClipPage.clipCallBack() {
        @Override
        public void onClip(Bitmap bitmap) {
            if (bitmap != null) {
                if (headerInfo != null) {
                    headerInfo.setCutBitmap(bitmap);
                }
                invalidate();
            }
        }
    };
    private PolygonHeaderInfo headerInfo = null;

    private void initAddText(final View v, final OnTextClickListener lis) {
        // Creates the text layer at the current view size. A tap on a text stores its shape in
        // editShape and forwards it to the listener, blocking further forwards for 1500 ms through
        // handler.
        addTextInfo = new drawAddTextInfo();
        addTextInfo.setTouchView(v);
        addTextInfo.init(getContext(), viewRect.width(), viewRect.height(), new drawAddTextInfo.AddtextInfoCallBack() {
            @Override
            public void onTextClick(TextInfo info, ShapeEx sEx, int height) {
                editShape = sEx;
                if (canAddText) {
                    canAddText = false;
                    if (lis != null) {
                        lis.onAddTextDone(info, sEx, height);
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            canAddText = true;
                        }
                    }, 1500);
                }
            }
        });
    }

    /**
     * 设置特效
     *
     * @param effect
     */
    public void setImagesEffect(ImgEffect[] effect) {
        // Copies effect index and alpha pairwise into currentData's images, up to the shorter
        // array. It does not rebuild effects or redraw, and currentData must be set.
        PolygonImageInfo[] infos = currentData.mTemplateInfo.mPolygonImageInfos;
        for (int i = 0; i < infos.length && i < effect.length; i++) {
            infos[i].effectIndex = effect[i].effectIndex;
            infos[i].effectAlph = effect[i].alpha;
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnTextClickListener(OnTextClickListener textClickListener) {
        this.textClickListener = textClickListener;
    }

    /**
     * Loads the pictures of one template off the main thread. A first pass reports only onLoaded
     * when done. A second pass reports onPrepare before loading and onReady after. Either way it
     * ends by sending message 0x1a to the view's handler.
     */
    private class AsynchronousLoadPicRunnable implements Runnable {
        private PuzzleData puzzleData = null;
        private boolean reuseCache = false;
        private boolean isSecondPass = false;

        public AsynchronousLoadPicRunnable(PuzzleData puzzleData, boolean reuseCache, boolean isSecondPass) {
            this.puzzleData = puzzleData;
            this.reuseCache = reuseCache;
            this.isSecondPass = isSecondPass;
        }

        @Override
        public void run() {
            // Set while loading is in progress and cleared when run ends.
            isAsyncLoading = true;
            if (isSecondPass) {
                if (initializeListener != null) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (initializeListener != null)
                                initializeListener.onPrepare();
                        }
                    });
                }
            }
            if (puzzleData.mTemplateInfo != null) {
                // The view handler is passed down, so image work done inside can post redraw
                // messages back to the main thread.
                puzzleData.mTemplateInfo.initPolygonImageInfos(getContext(), reuseCache, handler);
            }
            postInvalidate();
            if (!isSecondPass) {
                if (initializeListener != null) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (initializeListener != null)
                                initializeListener.onLoaded();
                        }
                    });
                }
            } else {
                if (initializeListener != null) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (initializeListener != null)
                                initializeListener.onReady();
                        }
                    });
                }
            }
            // Skipped after release, because release sets handler to null.
            if (PuzzleVideoView.this.handler != null) {
                PuzzleVideoView.this.handler.sendEmptyMessageAtTime(0x1a, 200);
            }
            isAsyncLoading = false;
        }
    }
}
