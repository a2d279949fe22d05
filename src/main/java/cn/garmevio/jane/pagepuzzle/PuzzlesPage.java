/*
 * Hosts the puzzle editor page. It takes a PuzzleInfo, attaches a LongPuzzleFrame, a bottom button
 * bar and a slide-in filter bar, and turns taps from those views into edit overlays shown through
 * MainActivity. Taps arrive as action strings on viewClickListener, as button indexes on
 * bottomClickListener and as tool types on toolBarClickListener. Each handler edits puzzleInfo and
 * asks for a redraw, which comes back through invalidateCallBack. State is shared through
 * puzzleInfo and puzzleMode, through slots of MainActivity page arguments 6, 34 and 40, and
 * through the PuzzleBackManager singleton, which carries texts, background, layout and music
 * across template changes and saves.
 */
package cn.garmevio.jane.pagepuzzle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.cardpage.EditBusinessCardPage;
import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.clipImagePage.ClipPage;
import cn.garmevio.config.Configure;
import cn.garmevio.data.PreviewCategoryMapper;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.wrapper.MusicManager;
import cn.garmevio.data.wrapper.TemplateManager;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.draft.staticstates.DraftGlobalData;
import cn.garmevio.jane.draft.utils.DraftAnalysisTemplateUtil;
import cn.garmevio.jane.event.PuzzleProgressEvent;
import cn.garmevio.jane.event.ReselectTemplateEventBus;
import cn.garmevio.jane.event.SaveStateEvent;
import cn.garmevio.jane.page.community.JaneCommunityGlobalHub;
import cn.garmevio.jane.page.community.JaneCommunityPostPage;
import cn.garmevio.jane.page.intro.IntroPage;
import cn.garmevio.jane.page.templatelist.SimpleThumbItemViewListener;
import cn.garmevio.jane.page.templatelist.singletemplatelist.SingleTemplateListPage;
import cn.garmevio.jane.pagepuzzle.back.PuzzleBackManager;
import cn.garmevio.jane.pagepuzzle.constant.PuzzleConstant;
import cn.garmevio.jane.pagepuzzle.constant.PuzzleConstantManager;
import cn.garmevio.jane.pagepuzzle.data.LayoutData;
import cn.garmevio.jane.pagepuzzle.data.LayoutOrderBean;
import cn.garmevio.jane.pagepuzzle.data.LayoutPiece;
import cn.garmevio.jane.pagepuzzle.info.PolygonLayoutInfo;
import cn.garmevio.jane.pagepuzzle.info.PuzzleAddTextInfo;
import cn.garmevio.jane.pagepuzzle.info.PuzzleBaseTextInfo;
import cn.garmevio.jane.pagepuzzle.info.PuzzleCardInfo;
import cn.garmevio.jane.pagepuzzle.info.PuzzleImgaeInfo;
import cn.garmevio.jane.pagepuzzle.info.PuzzleInfo;
import cn.garmevio.jane.pagepuzzle.info.PuzzleTextInfo;
import cn.garmevio.jane.pagepuzzle.info.TextDataInfo;
import cn.garmevio.jane.pagepuzzle.photofilter.OnPicFilterSelectListener;
import cn.garmevio.jane.pagepuzzle.photofilter.PicFilterBar;
import cn.garmevio.jane.pagepuzzle.puzzleinterface.BgColorTextureChangeListener;
import cn.garmevio.jane.pagepuzzle.puzzleinterface.CloseFilterBarListener;
import cn.garmevio.jane.pagepuzzle.puzzleinterface.EditTextCloseListener;
import cn.garmevio.jane.pagepuzzle.puzzleinterface.PuzzleBottomBgVisListener;
import cn.garmevio.jane.pagepuzzle.puzzleinterface.PuzzleBottomClickListener;
import cn.garmevio.jane.pagepuzzle.puzzleinterface.PuzzleInvalidateCallBack;
import cn.garmevio.jane.pagepuzzle.puzzleinterface.PuzzleToolBarClickListener;
import cn.garmevio.jane.pagepuzzle.puzzleinterface.PuzzleViewClickListener;
import cn.garmevio.jane.pagepuzzle.puzzleinterface.TransListener;
import cn.garmevio.jane.pagepuzzle.save.SavePolygonLayoutInfo;
import cn.garmevio.jane.pagepuzzle.service.SaveBitmapHelper;
import cn.garmevio.jane.pagepuzzle.utils.PuzzleDataUtils;
import cn.garmevio.jane.pagepuzzle.utils.PuzzleThreadPoolUtils;
import cn.garmevio.jane.pagepuzzle.utils.PuzzleUtils;
import cn.garmevio.jane.pagepuzzle.video.MixVideoProgressManager;
import cn.garmevio.jane.pagepuzzle.view.LongPuzzleFrame;
import cn.garmevio.jane.pagepuzzle.view.PuzzleBottomView;
import cn.garmevio.jane.pagepuzzle.widget.ChooseAreaPage;
import cn.garmevio.jane.parser.ParseJsonUtils;
import cn.garmevio.jane.pay.VipDialog;
import cn.garmevio.jane.util.SaveType;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.SystemUI;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.pageSignature.SignaturePage;
import cn.garmevio.pageTimeline.UploadStruct;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.pageframework.PageActivity;
import cn.garmevio.pageframework.simplepage.SimpleRelativeLayoutPage;
import cn.garmevio.photopicker.PhotoPickerPage;
import cn.garmevio.photopicker.info.CameraInfo;
import cn.garmevio.photopicker.info.ImageInfo;
import cn.garmevio.photopicker.info.VideoInfo;
import cn.garmevio.photopicker.pickerinterface.OnNextBtnClickListener;
import cn.garmevio.puzzle.PolygonTemplate;
import cn.garmevio.puzzle.PuzzleData;
import cn.garmevio.puzzle.PuzzleMode;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.puzzle.StyleBean2PolygonTemplate;
import cn.garmevio.puzzle.info.TemplateInfo;
import cn.garmevio.puzzle.label.DrawLabelHelper;
import cn.garmevio.puzzle.label.EditLabeView;
import cn.garmevio.puzzle.label.EditLabelPage;
import cn.garmevio.puzzleVideo.GLRequestListener;
import cn.garmevio.puzzleVideo.MixVideoThreadManager;
import cn.garmevio.puzzleVideo.PreviewPhotoPage;
import cn.garmevio.puzzleVideo.PreviewVideoPage;
import cn.garmevio.puzzleVideo.clipVideo.ClipVideoPage;
import cn.garmevio.puzzleVideo.info.MixVideoInfo;
import cn.garmevio.puzzleVideo.info.MusicInfo;
import cn.garmevio.puzzleVideo.info.TepFilterInfo;
import cn.garmevio.puzzleVideo.info.UserVideoInfo;
import cn.garmevio.puzzleVideo.openGl.TransPuzzleDataListener;
import cn.garmevio.puzzleVideo.openGl.filter.FilterEditPage;
import cn.garmevio.puzzleVideo.selectMusic.SelectMusicPage;
import cn.garmevio.puzzleVideo.utils.MixVideoHelper;
import cn.garmevio.puzzleVideo.utils.VideoPuzzleUtils;
import cn.garmevio.qrcodepage.EditQRCodeImgPage;
import cn.garmevio.qrcodepage.EditQRCodeInfoPage;
import cn.garmevio.statistics.TemplateStatisticsHelper;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.video.NativeUtils;
import cn.garmevio.widget.CustomDialog;
import com.nostra13.universalimageloader.core.imageaware.ImageViewX;
import cn.garmevio.widget.RelativeLayoutX;

import com.cyretro.jane.data.callback.JaneCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Extends SimpleRelativeLayoutPage, so the page framework drives it through restorePage,
 * onActivityResumed, handleBack and onClose. The constructor builds every child view before
 * setPuzzleData runs. Many handlers below dereference puzzleInfo without a null check, so data
 * must be set before the user can tap anything.
 */
public class PuzzlesPage extends SimpleRelativeLayoutPage {

    /**
     * Music chosen for a video puzzle. Null means nothing has been chosen yet: editMusic and
     * mixVideos then build the default list from the template. changeTemplate resets it to null
     * when the new template is theme 11, so the old music does not carry over.
     */
    protected List<MusicInfo> musicList;
    /**
     * Bound to the main looper. Runnables posted from pool threads in replaceVideo and
     * editVideoFilter therefore touch views on the UI thread, and it also carries the short delays
     * used between overlays.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    /**
     * Copied from puzzleInfo in setPuzzleData. 16389 selects the video branches. 16390 selects
     * branches where selection lives in the first template's PolygonLayoutInfo instead of in
     * PuzzleImgaeInfo objects. 16388 makes back ask for confirmation.
     */
    private int puzzleMode;
    private LongPuzzleFrame puzzleFrame;
    private PuzzleBottomView bottomView;
    private ImageViewX cancelBtn, okBtn;
    private PicFilterBar picFilterBar;
    private PuzzleInfo puzzleInfo;
    /**
     * Shown in the constructor and again by changeTemplate. invalidateCallBack dismisses it on the
     * next redraw, and setPuzzleData dismisses it when given null.
     */
    private ProgressDialog progressDialog;   //正在合图的进度条

    /**
     * Set by editLayout and editPadding from the first PuzzleData's template. Their exit callbacks
     * read this field again, so they snapshot and restore the same layout object that was edited.
     */
    private PolygonLayoutInfo polygonLayoutInfo;       //保存编辑布局前的当前布局信息
    /**
     * Snapshot from getSavePolygonLayoutInfo, taken when a layout or padding edit opens and again
     * when it closes. restoreLayout rebuilds the pieces from its layout data and zoom array.
     */
    private SavePolygonLayoutInfo savedLayoutInfo;
    /**
     * Result of MixVideoHelper.buildMixVideoInfo, stored by prepareVideo on each call. mixVideos
     * reuses it when set and builds it first when it is null.
     */
    private MixVideoInfo mixVideoInfo = null;
    /**
     * Recomputed in setPuzzleData from the mode, and changed by the callbacks of the exit
     * confirmation dialog in canExit().
     */
    private boolean canExit = true;   //为false时返回需要二次确认
    /**
     * Picture-based videos collected by prepareVideo. previewPhotoVideos walks the list by index
     * and renders one preview page at a time.
     */
    private List<UserVideoInfo> videoInfos;

    /**
     * Set when a watermark tap opens the VIP dialog. onActivityResumed clears it and redraws the
     * puzzle if Configure reports watermark-free by the time the page resumes.
     */
    private boolean waitingForVip;

    /**
     * Builds a PuzzleInfo from a template style and the picked images. If createPuzzleInfo returns
     * null, no page opens.
     */
    public static void openWithStyle(PageActivity pageActivity, RotationImg[] rotationImgs, StyleBean styleBean) {
        PuzzleInfo puzzleInfo = PuzzleDataUtils.createPuzzleInfo(styleBean, rotationImgs);
        if (puzzleInfo != null) {
            openWithPuzzleInfo(pageActivity, puzzleInfo);
        }
    }

    /**
     * Opens page 6 and hands the PuzzleInfo straight to the new page. It also stores the info in
     * slot 0 of a 21-slot argument array so restorePage can rebuild the page later. The intro
     * overlay is then chosen by whether the mode is 16389.
     */
    public static void openWithPuzzleInfo(PageActivity pageActivity, PuzzleInfo puzzleInfo) {
        PuzzlesPage page = (PuzzlesPage) pageActivity.openPage(6, true);
        Object[] params = new Object[21];
        params[0] = puzzleInfo;
        page.setPuzzleData(puzzleInfo);
        // putPageArgs runs after setPuzzleData. changeTemplate later fetches this same array
        // through getPageArgs(6) and overwrites slot 0 with the new PuzzleInfo, so a restored page
        // shows the current template.
        pageActivity.putPageArgs(6, params);

        // The video mode (16389, theme 11) uses its own intro flag and intro type. Each intro shows
        // until its flag is added on completion.
        if (16389 == puzzleInfo.getPuzzleMode()) {
            if (Configure.isHelpFlagMissing("intropage_puzzlesVideopage_1.0")) {
                IntroPage introPage = new IntroPage(pageActivity, 1);
                MainActivity.instance.showOverlay(introPage);
                introPage.setCompleteListener(new IntroPage.OnCompleteCallBack() {
                    @Override
                    public void onComplete() {
                        // Completing the intro records its flag so later opens skip it, and
                        // onBackPressed dismisses the overlay.
                        Configure.addHelpFlag("intropage_puzzlesVideopage_1.0");
                        MainActivity.instance.onBackPressed();
                    }
                });
            }
        } else {
            // setPuzzleData checks this same flag and simulates a tap on the first image, so the
            // image toolbar is already showing under the intro.
            if (Configure.isHelpFlagMissing("intropage_puzzlespage_1.0")) {
                IntroPage introPage = new IntroPage(pageActivity, 2);
                MainActivity.instance.showOverlay(introPage);
                introPage.setCompleteListener(new IntroPage.OnCompleteCallBack() {
                    @Override
                    public void onComplete() {
                        Configure.addHelpFlag("intropage_puzzlespage_1.0");
                        MainActivity.instance.onBackPressed();
                    }
                });
            }
        }

    }

    /**
     * Passes PuzzleDataUtils.copyPuzzleInfo of slot 0 rather than the stored object itself, then
     * runs the same setup as a fresh open.
     */
    public static void restorePage(IPage page, Object[] params) {
        ((PuzzlesPage) page).setPuzzleData(PuzzleDataUtils.copyPuzzleInfo(((PuzzleInfo) params[0])));
    }

    /**
     * The progress dialog is shown before any view exists. It stays up until the first redraw
     * reaches invalidateCallBack, or until setPuzzleData receives null. The draft-updated flag is
     * reset here, and only a template change from the bottom bar sets it again.
     */
    public PuzzlesPage(@NonNull Context context) {
        super(context);
        SystemUI.enterImmersiveMode((Object) this.context);
        this.context = context;
        progressDialog = new ProgressDialog(context);
        progressDialog.show();
        DraftGlobalData.isDraftUpdated = false;
        ThirdStatistics.onPageStart(this.context, "编辑界面首页");
        TongJi.godpolicy.trackScreenView(R.string.页面_拼图_编辑页_主页面, this.context);
        initView();
    }

    /**
     * Re-enters immersive mode each time the window regains focus, except when
     * JaneCommunityPostPage is MainActivity's current page.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            IPage iPage = MainActivity.getInstance().getCurrentPage();
            if (!(iPage instanceof JaneCommunityPostPage))
                SystemUI.enterImmersiveMode((Object) getContext());
        }
    }

    /**
     * Order matters here. initialize runs before the mode is read. The invalidate and click
     * callbacks are attached, and the frame receives the info, before refreshAsync, so the first
     * redraw can reach invalidateCallBack and close the progress dialog. addAllChanges marks every
     * part for that first refresh. A null argument clears puzzleInfo and only dismisses the
     * dialog.
     */
    public void setPuzzleData(PuzzleInfo puzzleInfo) {
        this.puzzleInfo = puzzleInfo;
        if (this.puzzleInfo != null) {
            this.puzzleInfo.initialize(this.context);
            this.puzzleMode = this.puzzleInfo.getPuzzleMode();
            // With mode 16388, back opens the confirmation dialog in canExit(). In every other
            // mode, back closes the page unless the filter bar is open.
            if (this.puzzleMode == 16388) {
                canExit = false;
            } else {
                canExit = true;
            }
            bottomView.setPuzzleMode(puzzleMode);
            this.puzzleInfo.setInvalidateCallBack(invalidateCallBack);
            this.puzzleInfo.setViewClickListener(viewClickListener);
            puzzleFrame.setPuzzleInfo(puzzleInfo);
            PuzzleConstantManager.getInstance().addAllChanges();
            this.puzzleInfo.refreshAsync();
            // In video mode the adjust button is dimmed unless some cell holds a picture-based
            // video.
            if (puzzleMode == 16389) {
                setAdjustBtnAlph();

            }
            // On first use, the first image of the first PuzzleData is passed to the ImageChange
            // handler as if tapped. If that cell has no picture, the handler opens the picker
            // instead of the toolbar. list.get(0) assumes at least one PuzzleData.
            if (Configure.isHelpFlagMissing("intropage_puzzlespage_1.0")) {
                List<PuzzleData> list = this.puzzleInfo.getPuzzleDatas();
                PuzzleData puzzleData = list.get(0);
                TemplateInfo templateInfo = puzzleData.getTemplateInfo();
                if (templateInfo != null) {
                    PuzzleImgaeInfo[] imgaeInfos = templateInfo.getPuzzleImgaeInfos();
                    if (imgaeInfos != null && imgaeInfos.length > 0) {
                        viewClickListener.onViewClick("ImageChange", imgaeInfos[0]);
                    }
                }
            }
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }


    /**
     * Every redraw request from puzzleInfo lands here. Text, signature and label changes first
     * drop the image selection, so no image toolbar stays over the item being edited. The rect is
     * then passed to the frame as is, and the progress dialog from the constructor or
     * changeTemplate is closed.
     */
    private PuzzleInvalidateCallBack invalidateCallBack = new PuzzleInvalidateCallBack() {
        @Override
        public void onInvalidate(String action, Rect rect) {
            if (action != null) {
                if (action.equals("AddTextChange") || action.equals("SignatureChange") || action.equals("LabelChange")) {
                    // Mode 16390 keeps its selection in the polygon layout, so clearing the
                    // selected piece replaces the image deselect and toolbar hide used by other
                    // modes.
                    if (puzzleMode == 16390) {
                        if (puzzleInfo != null && puzzleInfo.getPuzzleDatas().get(0).getTemplateInfo().getPolygonLayoutInfo() != null) {
                            puzzleInfo.getPuzzleDatas().get(0).getTemplateInfo().getPolygonLayoutInfo().clearSelectedPiece();
                        }
                    } else {
                        if (puzzleInfo != null) {
                            puzzleInfo.deselectAllImages();
                        }
                      if(puzzleFrame!=null){
                          puzzleFrame.setToolBarLocation(-1, null);
                      }
                    }
                }
            }
            if (puzzleFrame != null) {
                puzzleFrame.invalidatePuzzle(rect);
            }
            //取消进度条
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    };

    /**
     * A tap on empty frame space closes an open filter bar and clears the selection, using the
     * same per-mode split as invalidateCallBack.
     */
    private LongPuzzleFrame.BlankClickListener blankClickListener = new LongPuzzleFrame.BlankClickListener() {
        @Override
        public void onBlankClick() {
            // Unlike onNoFilterSelected, this path hides the bar without releasing it and without
            // notifying the filter listener.
            if (picFilterBar.getVisibility() == View.VISIBLE) {
                picFilterBar.setVisibility(View.INVISIBLE);
                Animation animation = AnimationUtils.loadAnimation(context,
                        R.anim.slide_left_out);
                picFilterBar.startAnimation(animation);
                // new Handler() binds to the calling thread's looper. Blank taps arrive on the UI
                // thread, so the delayed runnable that restores bottomView runs there too.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bottomView.setVisibility(View.VISIBLE);
                    }
                }, 250);
            }
            if (puzzleInfo != null) {
                if (puzzleMode == 16390) {
                    if (puzzleInfo.getPuzzleDatas().get(0).getTemplateInfo().mPolygonLayoutInfo != null) {
                        puzzleInfo.getPuzzleDatas().get(0).getTemplateInfo().mPolygonLayoutInfo.clearSelectedPiece();
                    }
                } else {
                    puzzleFrame.setToolBarLocation(-1, null);
                    puzzleInfo.deselectAllImages();
                }
            }
        }
    };

    /**
     * Dispatches view taps by action string. The payload's runtime type selects the sub-case. For
     * ImageChange, a PuzzleImgaeInfo is a tap, an int[] is a drag-swap pair, an Integer is drag
     * feedback, and null clears the toolbar. Unknown actions are ignored.
     */
    private PuzzleViewClickListener viewClickListener = new PuzzleViewClickListener() {
        @Override
        public void onViewClick(String action, Object object) {
            switch (action) {
                case "QrCodeChange":
                    editQrCode();
                    break;

                case "HeadChange":
                    changeHead();
                    break;

                case "layoutChange": {
                    // The piece's content RectF is truncated to an int Rect for the toolbar. For
                    // example, (10.7, 20.2, 300.9, 400.5) becomes (10, 20, 300, 400). A null
                    // payload passes index 0 with a null rect.
                    int pieceIndex = 0;
                    Rect rectt = null;
                    if (object != null) {
                        LayoutPiece layoutPiece = (LayoutPiece) object;
                        RectF rectF = layoutPiece.getArea().getContentRect();
                        pieceIndex = layoutPiece.getIndex();
                        rectt = new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
                    }
                    if (puzzleFrame != null) {
                        // While the filter bar is open, a piece tap moves the filter preview to
                        // that piece instead of showing the toolbar. Casting slot 2 to
                        // PolygonLayoutInfo matches the four-slot result findPieceData returns in
                        // mode 16390. The filter info is then read from its map by piece index.
                        if (picFilterBar.getVisibility() == View.VISIBLE && object != null) {
                            Object[] objs = findPieceData(puzzleInfo.getPuzzleDatas(), pieceIndex);
                            TepFilterInfo tepFilterInfo = null;
                            PolygonLayoutInfo polygonLayoutInfo = (PolygonLayoutInfo) objs[2];
                            String vp = null;
                            if (polygonLayoutInfo != null) {
                                tepFilterInfo = polygonLayoutInfo.getTepFilterInfo().get(pieceIndex);
                                vp = ((RotationImg) objs[0]).getPic();
                            }
                            if (vp != null) {
                                picFilterBar.showFilter(vp, tepFilterInfo, pieceIndex);
                            }
                        } else {
                            puzzleFrame.setToolBarLocation(pieceIndex, rectt);
                        }
                    }

                    break;
                }

                case "ImageChange": {
                    // b marks a real video cell, meaning a UserVideoInfo not built from pictures.
                    // Such a cell gets the toolbar variant that shows its sound state. id stays -1
                    // and rect stays null if the payload yields nothing.
                    boolean b = false;
                    int id = -1;
                    Rect rect = null;
                    if (object != null) {
                        if (object instanceof PuzzleImgaeInfo) {
                            try {
                                PuzzleImgaeInfo puzzleImgaeInfo = ((PuzzleImgaeInfo) object);
                                if (puzzleImgaeInfo != null) {
                                    // 让其它的选择框消失
                                    if (puzzleInfo != null && puzzleInfo.getPuzzleDatas() != null) {
                                        // Every image across all PuzzleDatas is deselected, and
                                        // only the tapped one is reselected, matched by identity.
                                        // If that cell's picture is empty, the tap returns early.
                                        // The picker opens only when closeFilterBarListener
                                        // reports that no bar had to be closed; otherwise the tap
                                        // just closes the bar.
                                        for (PuzzleData puzzleData : puzzleInfo.getPuzzleDatas()) {
                                            if (puzzleData.getTemplateInfo() != null) {
                                                if (puzzleData.getTemplateInfo().getPuzzleImgaeInfos() != null) {
                                                    for (PuzzleImgaeInfo imgaeInfo : puzzleData.getTemplateInfo().getPuzzleImgaeInfos()) {
                                                        imgaeInfo.setSelect(false);

                                                        if (imgaeInfo == puzzleImgaeInfo) {
                                                            imgaeInfo.setSelect(true);
                                                            if (TextUtils.isEmpty(imgaeInfo.getRotationImg().getPic())) {
                                                                if (closeFilterBarListener != null && !closeFilterBarListener.onCloseFilterBar()) {
                                                                    replacePicture(imgaeInfo);
                                                                }
                                                                return;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // The toolbar rect is a new Rect filled with the image rect's
                                    // values, so it is not the same object as the cell's imgRect.
                                    if (puzzleImgaeInfo.getImgRect() != null) {
                                        rect = new Rect();
                                        rect.set(puzzleImgaeInfo.getImgRect().left, puzzleImgaeInfo.getImgRect().top, puzzleImgaeInfo.getImgRect().right, puzzleImgaeInfo.getImgRect().bottom);
                                    }

                                    if (puzzleImgaeInfo.getRotationImg() != null) {
                                        if (puzzleImgaeInfo.getRotationImg() instanceof UserVideoInfo) {
                                            if (!((UserVideoInfo) puzzleImgaeInfo.getRotationImg()).picMixVideo) {
                                                b = true;
                                            }
                                        }
                                    }

                                    id = puzzleImgaeInfo.getId();
                                }
                                if (puzzleFrame != null) {
                                    if (b) {
                                        UserVideoInfo info = (UserVideoInfo) puzzleImgaeInfo.getRotationImg();
                                        // The video's soundtrackingOpen flag decides which sound
                                        // state the toolbar shows for this cell.
                                        puzzleFrame.setToolBarLocationAndSoundState(id, rect, info.soundtrackingOpen);
                                    } else {
                                        // With the filter bar open, tapping the image already
                                        // loaded in the bar closes the bar. Tapping another image
                                        // finds it by id and loads its picture and filter into the
                                        // bar. Outside mode 16390, findPieceData returns three
                                        // slots, which is what the length check selects.
                                        if (picFilterBar.getVisibility() == View.VISIBLE && object != null) {
                                            if (picFilterBar.getId() == id) {
                                                if (closeFilterBarListener != null) {
                                                    closeFilterBarListener.onCloseFilterBar();
                                                }
                                            } else {
                                                Object[] objs = findPieceData(puzzleInfo.getPuzzleDatas(), id);
                                                if (objs != null && objs.length == 3) {
                                                    Object obj = objs[2];
                                                    if (obj instanceof PuzzleImgaeInfo) {
                                                        PuzzleImgaeInfo imgaeInfo = (PuzzleImgaeInfo) obj;
                                                        if (imgaeInfo != null) {
                                                            if (imgaeInfo.getRotationImg() != null) {
                                                                String vp = imgaeInfo.getRotationImg().getPic();
                                                                picFilterBar.showFilter(vp, imgaeInfo.getTepFilterInfo(), id);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            puzzleFrame.setToolBarLocation(id, rect);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (object instanceof int[]) {
                            // A pair of source and destination cell ids from a drag, handed to
                            // swapPieces.
                            int[] temp = (int[]) object;
                            swapPieces(temp);
                        } else if (object instanceof Integer) {
                            int index = (Integer) object;
                            if (puzzleInfo != null) {
                                // -1 hides the target frames while the dragged cell stays
                                // selected. Any other value frames that cell. The toolbar is
                                // hidden in both cases.
                                if (index == -1) {
                                    puzzleInfo.hideAllImageFrames();
                                } else {
                                    puzzleInfo.showImageFrame(index);
                                }
                            }
                            if (puzzleFrame != null) {
                                puzzleFrame.setToolBarLocation(-1, null);
                            }
                        }
                    } else {
                        // A null payload only hides the toolbar.
                        if (puzzleFrame != null) {
                            puzzleFrame.setToolBarLocation(-1, null);
                        }
                    }
                    break;
                }

                case "CardChange":
                    // The payload maps a source number to its cards. Only the first key in the
                    // HashMap's iteration order is edited; with a single entry, that is the entry.
                    // The toolbar is hidden first. The card page opens only when no filter bar had
                    // to be closed.
                    if (object != null) {

                        //需要取消可能显示布局菜单
                        if (puzzleFrame != null) {
                            puzzleFrame.setToolBarLocation(-1, null);
                        }
                        if (closeFilterBarListener != null && !closeFilterBarListener.onCloseFilterBar()) {
                            try {
                                HashMap<Integer, List<CardInfo>> map = (HashMap) object;
                                List<Integer> list = new ArrayList<>();
                                list.addAll(map.keySet());
                                editBusinessCard(map.get(list.get(0)), list.get(0));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;

                case "TextChange":
                    if (object != null) {
                        // Template text opens the text editor with mode 13158; added text uses
                        // 13209 further down. EditTextPage receives the value as is.
                        if (object instanceof PuzzleTextInfo) {
                            try {
                                PuzzleTextInfo puzzleTextInfo = (PuzzleTextInfo) object;
                                if (puzzleTextInfo != null) {
                                    editText(13158, puzzleTextInfo);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (object instanceof String) {
                            // A String payload equal to "TextChange" is a notice rather than a
                            // tap. It only tells puzzleInfo that text was edited.
                            if (((String) object).equals("TextChange")) {
                                if (puzzleInfo != null) {
                                    puzzleInfo.onTextChanged();
                                }
                            }
                        }
                    }
                    break;

                case "SignatureChange":
                    if (object != null) {
                        // Signature id 0 clears the signature, and other integers are ignored. A
                        // String payload is an image path opened in the signature editor.
                        if (object instanceof Integer) {
                            int signatureId = (int) object;
                            if (signatureId == 0 && puzzleInfo != null) {
                                puzzleInfo.clearSignature();
                            }
                        }
                        if (object instanceof String) {
                            String vp = (String) object;
                            editSignature(vp);
                        }
                    }
                    break;

                case "AddTextChange":
                    if (object != null) {
                        // An Integer deletes the added text with that id. A PuzzleAddTextInfo
                        // first runs invalidateCallBack with AddTextChange, which drops the image
                        // selection, and then opens its editor. Any other payload only re-lays the
                        // page.
                        if (object instanceof Integer) {
                            int deleteId = (int) object;
                            if (puzzleInfo != null) {
                                puzzleInfo.removeAddText(deleteId);
                            }
                        } else if (object instanceof PuzzleAddTextInfo) {
                            PuzzleAddTextInfo addTextInfo = (PuzzleAddTextInfo) object;
                            if (invalidateCallBack != null) {
                                invalidateCallBack.onInvalidate("AddTextChange", null);
                            }
                            editText(13209, addTextInfo);
                        } else {
                            if (puzzleInfo != null) {
                                puzzleInfo.refreshLayout();
                            }
                        }
                    }
                    break;

                case "WaterChange":
                    // Without the watermark-free flag the tap is intercepted: waitingForVip is set
                    // and the VIP dialog opens over the default background. With the flag set,
                    // nothing happens.
                    if (!Configure.isWatermarkFree()) {   //拦截事件
                        waitingForVip = true;
                        VipDialog.show(MainActivity.getInstance(), 2, Utils.loadDefaultBackground(getContext()));
                    }
                    break;

                default:
                    break;
            }
        }
    };



    /**
     * Maps bottom-bar button indexes to actions, recording statistics before each one. Indexes
     * outside 0 to 9 do nothing.
     */
    private PuzzleBottomClickListener bottomClickListener = new PuzzleBottomClickListener() {
        @Override
        public void onBottomClick(int index) {
            switch (index) {
                case 0:    //换模板
                    TongJi.trackEvent("拼图制作/底部换模板按钮");
                    TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_主页面_更换模板打开模版列表, context);
                    DraftGlobalData.isDraftUpdated = true;
                    changeTemplate();
                    break;
                case 1:
                    TongJi.trackEvent("拼图制作/底部换底色按钮");
                    TongJi.godpolicy.trackScreenView(R.string.页面_拼图_编辑页_背景页, context);
                    TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_主页面_编辑背景, context);
                    editBackground();
                    break;
                case 2:
                    TongJi.trackEvent("添加----添加文本");
                    TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_添加文字_签名_点击添加_添加文字, context);
                    if (puzzleInfo != null) {
                        // addAddText appends a new entry, so the last element of getAddTextInfos
                        // is the text just added. Its editor opens 100 ms later on the main
                        // looper. If the list is null or empty, no editor opens.
                        puzzleInfo.addAddText();

                        if(puzzleInfo.getAddTextInfos()!=null&&puzzleInfo.getAddTextInfos().size()>0){
                            final PuzzleAddTextInfo addTextInfo=puzzleInfo.getAddTextInfos().get(puzzleInfo.getAddTextInfos().size()-1);
                            if(handler!=null){
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        editText(13209, addTextInfo);
                                    }
                                },100);
                            }
                        }


                    }
                    break;
                case 3:
                    TongJi.trackEvent("添加----添加签名");
                    TongJi.godpolicy.trackScreenView(R.string.页面_拼图_编辑页_签名页, context);
                    TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_添加文字_签名_点击添加_添加签名, context);
                    if (puzzleInfo != null) {
                        // With no signature yet, the signature flow starts. With one already
                        // present, the selection is cleared, the toolbar hidden, and a
                        // SignatureChange redraw drops any image selection.
                        if (puzzleInfo.getSignatureInfo() == null) {
                            editSignature(null);
                        } else {
                            puzzleInfo.clearSelection();
                            if(puzzleFrame!=null)puzzleFrame.setToolBarLocation(-1, null);
                            invalidateCallBack.onInvalidate("SignatureChange",null);
                        }
                    }
                    break;
                case 4:
                    TongJi.trackEvent("标签入口");
                    TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_添加文字_签名_点击添加_添加标签, context);
                    editLabel();
                    break;
                case 5:
                    TongJi.trackEvent("编辑音乐入口");
                    TongJi.godpolicy.trackClickById(R.string.拼视频_拼视频主页_主页面_点击音乐, context);
                    editMusic();
                    break;
                case 6:
                    TongJi.trackEvent("预览视频入口");
                    TongJi.godpolicy.trackClickById(R.string.拼视频_拼视频主页_主页面_预览视频, context);
                    previewVideo();
                    break;
                case 7:
                    TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_主页面_点击布局, context);
                    editLayout();
                    break;
                case 8:
                    TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_主页面_点击边框, context);
                    editPadding();
                    break;
                case 9:
                    adjustMixVideoPics();
                   if(puzzleFrame!=null) puzzleFrame.setToolBarLocation(-1, null);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns true only when the filter bar was visible and has just been closed. Callers treat
     * true as meaning the tap or back press was consumed. Closing runs onNoFilterSelected,
     * deselects every image in every PuzzleData and hides the toolbar. It returns false when the
     * bar is hidden or was never created. onClose sets this field to null.
     */
    public CloseFilterBarListener closeFilterBarListener = new CloseFilterBarListener() {
        @Override
        public boolean onCloseFilterBar() {
            if (picFilterBar != null) {
                if (picFilterBar.getVisibility() == View.VISIBLE) {
                    if (picFilterSelectListener != null) {
                        picFilterSelectListener.onNoFilterSelected();
                    }
                    if (puzzleInfo != null) {
                        if (puzzleInfo.getPuzzleDatas() != null) {
                            for (PuzzleData puzzleData : puzzleInfo.getPuzzleDatas()) {
                                if (puzzleData.getTemplateInfo().getPuzzleImgaeInfos() != null) {
                                    for (PuzzleImgaeInfo puzzleImgaeInfo : puzzleData.getTemplateInfo().getPuzzleImgaeInfos()) {
                                        puzzleImgaeInfo.setSelect(false);
                                    }
                                }
                            }
                        }
                    }
                    puzzleFrame.setToolBarLocation(-1, null);
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        }
    };

    /**
     * 设置模板切换
     */
    private void changeTemplate() {
        // Opens a template list and, when a style is picked, rebuilds the puzzle with it while
        // keeping the current pictures. The listener below first prepares PuzzleBackManager, then
        // runs the rebuild 300 ms later on the main looper. The list itself is opened at the end
        // of this method.
        SimpleThumbItemViewListener listener = new SimpleThumbItemViewListener() {
            @Override
            public void onStyleSelected(final TemplatePreview templatePreview, final StyleBean styleBean) {
                //需要取消可能显示布局菜单
                if (puzzleFrame != null) {
                    puzzleFrame.setToolBarLocation(-1, null);
                }
                // All pages close first. PuzzleBackManager then loads from the current info, drops
                // its text, image, signature and card entries, and reloads only the text map from
                // the current first template.
                MainActivity.instance.clearAllPages();
                PuzzleBackManager.getInstance().loadFromPuzzleInfo(puzzleInfo);
                PuzzleBackManager.getInstance().clearTextInfos();
                PuzzleBackManager.getInstance().clearImageInfos();
                PuzzleBackManager.getInstance().clearSignatureInfo();
                PuzzleBackManager.getInstance().clearCardInfos();
                PuzzleBackManager.getInstance().loadTextMap(puzzleInfo.getPuzzleDatas().get(0).getTemplateInfo().getTextInfos());
                // The picture count is read now, before the delayed runnable calls recycle2 on the
                // old info.
                final int pic_number = puzzleInfo.getPuzzleDatas().get(0).mPicNumber;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (puzzleInfo != null) {
                            puzzleInfo.recycle2();
                        }

                        StyleBean after_style = styleBean;
                        // A theme-15 pick with a layout entrance is swapped for the same-theme
                        // template whose tracking id comes first in LayoutOrderBean's order for
                        // this picture count and aspect. Its sizeRatio maps the picture count to
                        // the ratio; for example, 3 pictures with a ratio of 0.75 give {"3":
                        // "0.75"}. If no template matches, the picked style is used.
                        if (templatePreview != null && templatePreview.getTheme() != null
                                && templatePreview.getTheme().intValue() == 15
                                && templatePreview.getLayoutEntrance() != null) {
                            List<TemplatePreview> templatePreviews = TemplateManager.queryTemplates(0, templatePreview.getTheme().intValue(), pic_number, false);
                            if (templatePreviews != null && templatePreviews.size() > 0) {
                                int ratioType = templatePreview.getLayoutEntrance().getAspect();
                                List<String> file_tracking = new LayoutOrderBean().getOrderedTrackingIds(context, pic_number, PuzzleDataUtils.getAspectRatio(ratioType));
                                for (int i = 0; i < templatePreviews.size(); i++) {
                                    if (templatePreviews.get(i).getFile_tracking_id().equals(file_tracking.get(0))) {
                                        after_style = ParseJsonUtils.parseStyleJson(MainActivity.getInstance(), templatePreviews.get(i));
                                        HashMap<String, String> sizeralso = new HashMap<String, String>();
                                        sizeralso.put(String.valueOf(pic_number), String.valueOf(PuzzleDataUtils.getAspectRatio(ratioType)));
                                        after_style.sizeRatio = sizeralso;
                                        after_style.templatePreview = templatePreviews.get(i);
                                    }
                                }
                            }
                        }

                        if (after_style != null) {
                            // The new PuzzleInfo reuses the rotation images of the old first
                            // PuzzleData, so the user's pictures carry over. It then replaces slot
                            // 0 of page arguments 6. If createPuzzleInfo returns null, nothing
                            // changes after the recycle.
                            PuzzleInfo temp = PuzzleDataUtils.createPuzzleInfo(after_style, puzzleInfo.getPuzzleDatas().get(0).getRotationImg());
                            if (temp != null) {
                                Object[] objects = MainActivity.instance.getPageArgs(6);
                                objects[0] = temp;
                                MainActivity.instance.putPageArgs(6, objects);
                                // Slots 2, 3 and 4 of page arguments 40 receive picture-count
                                // limits and a preset style. For theme 15 these are the fixed pair
                                // 9 and 1 plus a style wrapping the picked preview. Otherwise they
                                // are the max and min of the first resource entry (unchanged if
                                // there is none) plus the resolved style.
                                Object[] presetTemplateInfo = MainActivity.instance.getPageArgs(40);
                                if (templatePreview != null && templatePreview.getTheme() != null && templatePreview.getTheme().intValue() == 15) {
                                    presetTemplateInfo[2] = 9;
                                    presetTemplateInfo[3] = 1;
                                    StyleBean presetStyle = new StyleBean();
                                    presetStyle.templatePreview = templatePreview;
                                    presetTemplateInfo[4] = presetStyle;
                                } else {
                                    if (after_style.templatePreview != null && after_style.templatePreview.getRes_arrList() != null
                                            && after_style.templatePreview.getRes_arrList().size() > 0) {
                                        presetTemplateInfo[2] = after_style.templatePreview.getRes_arrList().get(0).getMaxPicNum();
                                        presetTemplateInfo[3] = after_style.templatePreview.getRes_arrList().get(0).getMinPicNum();
                                    }
                                    presetTemplateInfo[4] = after_style;
                                }
                                MainActivity.instance.putPageArgs(40, presetTemplateInfo);
                                //把spinner显示出来
                                if (progressDialog != null) {
                                    progressDialog.show();
                                }
                                // For a theme-11 template, the music choice is reset and each
                                // UserVideoInfo cell adapts to the new style and picture count.
                                // Slot 1 of page arguments 34 gets the new style when that array
                                // has more than two slots.
                                if (after_style.templatePreview.getTheme().intValue() == 11) {
                                    PuzzleData p = temp.getPuzzleDatas().get(0);
                                    musicList = null;
                                    for (int j = 0; j < p.mRotationImg.length; j++) {
                                        if (p.mRotationImg[j] instanceof UserVideoInfo) {
                                            ((UserVideoInfo) p.mRotationImg[j]).afterReplaceTemplateUpdateParams(p.getStyleBean(), p.getPicNumber());
                                        }
                                    }

                                    Object[] objects1 = MainActivity.getInstance().getPageArgs(34);

                                    if (objects1 != null && objects1.length > 2) {
                                        objects1[1] = after_style;
                                    }
                                }
                                // The background texture in PuzzleBackManager is reset before
                                // setPuzzleData reads the new info.
                                PuzzleBackManager.getInstance().resetBgTexture();
                                setPuzzleData(temp);
                            }
                        }
                    }
                }, 300);
            }
        };
        // The list opens on the current template's preview and picture count. Theme 11 opens
        // SingleTemplateListPage; any other theme posts a sticky SelectPureTemplate event and
        // opens MainActivity's list. A sticky EventBus event stays available to subscribers
        // registered after the post.
        PuzzleData data = puzzleInfo.getPuzzleDatas().get(0);
        TemplatePreview templatePreview = data.mStyleBean.templatePreview;
        if (templatePreview.getTheme().intValue() == 11) {
            TongJi.godpolicy.trackClickById(R.string.拼视频_拼视频主页_主页面_更换模板, this.context);
            SingleTemplateListPage.open(MainActivity.instance, templatePreview, null, 11, Integer.valueOf(data.mPicNumber), listener);
        } else {
            EventBus.getDefault().postSticky(new ReselectTemplateEventBus.SelectPureTemplate());
            MainActivity.instance.showTemplateList(templatePreview, templatePreview.getTheme().intValue(), data.mPicNumber, listener, true);

        }
    }

    /**
     * 编辑二维码
     */
    private void editQrCode() {
        // Opens the QR-code editor over a darkened, eighth-size screen capture. A saved non-null
        // string is handed to onQrcodeChanged.
        Bitmap bitmap = Utils.applyFilterDarken(ScreenCutUtils.captureThumbnailEighth((Activity) (this.context)));
        EditQRCodeInfoPage builder = new EditQRCodeInfoPage(getContext(), bitmap);
        builder.setPageInfo(0, null, null);
        builder.setQRCodeImgCallBack(new EditQRCodeImgPage.QRCodeImgCallBack() {
            @Override
            public void onQRCodeImgSaved(String str, Bitmap bitmap) {
                if (str != null) {
                    if (puzzleInfo != null) {
                        puzzleInfo.onQrcodeChanged(str);
                    }
                }
            }
        });
        MainActivity.instance.showOverlay(builder);
    }


    /**
     * 选择图片用作头像
     */
    private void changeHead() {
        // Picks photos in picker model 16730372. Only the first item is used: its EXIF rotation is
        // recorded and it goes to clipHead for cropping. An empty result does nothing.
        PhotoPickerPage photoPickerPage = new PhotoPickerPage(getContext());
        photoPickerPage.setModel(16730372);
        photoPickerPage.setPageBackground(null);
        photoPickerPage.setOnNextClickListener(new OnNextBtnClickListener() {
            @Override
            public void onNextBtnClick(int purpose, List<CameraInfo> list) {
                if (list != null && list.size() > 0) {
                    RotationImg rotationImg = new RotationImg();
                    rotationImg.pic = list.get(0).getPath();
                    rotationImg.rotation = Utils.getExifRotation(list.get(0).getPath());
                    clipHead(rotationImg);
                }
            }
        });
        MainActivity.instance.showOverlay(photoPickerPage);
    }


    /**
     * 为空白的图片位置选择图片
     */
    private void replacePicture(final PuzzleImgaeInfo imgaeInfo) {
        // Fills an empty cell. The first picked photo becomes the cell's RotationImg with reload
        // set, and its draw point is cached under the cell id. The same object is written into the
        // matching slot of its PuzzleData's rotation array, found by identity. All overlays then
        // close and the puzzle refreshes.
        PhotoPickerPage photoPickerPage = new PhotoPickerPage(getContext());
        photoPickerPage.setModel(16730372);
        photoPickerPage.setPageBackground(null);
        photoPickerPage.setOnNextClickListener(new OnNextBtnClickListener() {
            @Override
            public void onNextBtnClick(int purpose, List<CameraInfo> list) {
                if (list != null && list.size() > 0) {
                    RotationImg rotationImg = new RotationImg();
                    rotationImg.pic = list.get(0).getPath();
                    rotationImg.rotation = Utils.getExifRotation(list.get(0).getPath());
                    imgaeInfo.setRotationImg(rotationImg);
                    imgaeInfo.setReloadImg(true);
                    PuzzleConstant.pointsCache.put(imgaeInfo.getId(), imgaeInfo.getDrawPoint());
                    if (puzzleInfo != null) {
                        for (int i = 0; i < puzzleInfo.getPuzzleDatas().size(); i++) {
                            TemplateInfo templateInfo = puzzleInfo.getPuzzleDatas().get(i).getTemplateInfo();
                            if (templateInfo != null && templateInfo.getPuzzleImgaeInfos() != null) {
                                for (int j = 0; j < templateInfo.getPuzzleImgaeInfos().length; j++) {
                                    if (imgaeInfo == templateInfo.getPuzzleImgaeInfos()[j]) {
                                        puzzleInfo.getPuzzleDatas().get(i).getRotationImg()[j] = rotationImg;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    MainActivity.getInstance().clearAllPages();
                    // clearChanges followed by addImageChange narrows the refresh to images,
                    // unlike the full change set that setPuzzleData requests.
                    PuzzleConstantManager.getInstance().clearChanges();
                    PuzzleConstantManager.getInstance().addImageChange();
                    if (puzzleInfo != null) {
                        puzzleInfo.refreshAsync();
                    }
                }
            }
        });
        MainActivity.instance.showOverlay(photoPickerPage);
    }


    /**
     * 从图片中裁剪头像
     *
     * @param rotationImg 图片
     */
    private void clipHead(RotationImg rotationImg) {
        // Crops the chosen photo over a screen capture. The result is saved to a fixed path under
        // the sdcard folder, and that path goes to onHearChanged, so every head crop writes to the
        // same file name.
        ClipPage clipPage = new ClipPage(getContext());
        Bitmap bitmap = ScreenCutUtils.captureThumbnailEighth((Activity) getContext());
        clipPage.setEffect(bitmap, rotationImg, new ClipPage.clipCallBack() {
            @Override
            public void onClip(Bitmap clippedBitmap) {
                String basePath = FileUtils.getSdcardPath();
                String headPath = basePath + "PocoJane/appdata/Resource/ShareHead/pocouser.img";
                PuzzleUtils.saveBitmap(headPath, clippedBitmap);
                if (puzzleInfo != null) {
                    puzzleInfo.onHearChanged(headPath);
                }
            }
        });
        MainActivity.instance.showOverlay(clipPage);
    }


    /**
     * @description 编辑名片模板的内容
     */
    private void editBusinessCard(List<CardInfo> cardInfos, final int from_source) {
        // Opens the card editor for one source's card list. On confirmation, only cards with isSel
        // set are passed on. For example, of three cards with the second unchecked, the first and
        // third go to updateCardInfo.
        Bitmap bitmap = Utils.applyFilterDarken(ScreenCutUtils.captureThumbnailEighth((Activity) (this.context)));
        EditBusinessCardPage businessCardPage = new EditBusinessCardPage(getContext(), bitmap);
        businessCardPage.setCardInfo(cardInfos, from_source);
        businessCardPage.setEditCardCallBack(0, new EditBusinessCardPage.EditCardSelCallBack() {
            @Override
            public void onCardsSelected(int count, List<CardInfo> selCardInfos, int pageid) {
                List<CardInfo> temp = new ArrayList<>();
                for (CardInfo cardInfo : selCardInfos) {
                    if (cardInfo.isSel) {
                        temp.add(cardInfo);
                    }
                }
                if (puzzleInfo != null) {
                    puzzleInfo.updateCardInfo(temp);
                }
            }

        });
        MainActivity.instance.showOverlay(businessCardPage);
    }

    private void editLabel() {
        // In mode 16390 the selected piece is cleared first. The label editor opens only if
        // DrawLabelHelper reports enough memory and the screen capture is not null. Low memory
        // shows a toast instead.
        if (puzzleInfo != null && puzzleMode == 16390 && puzzleInfo.getPuzzleDatas().get(0).getTemplateInfo().mPolygonLayoutInfo != null) {
            puzzleInfo.getPuzzleDatas().get(0).getTemplateInfo().mPolygonLayoutInfo.clearSelectedPiece();
        }

        if (DrawLabelHelper.getInstance().hasEnoughMemory()) {
            Bitmap bitmap = ScreenCutUtils.captureThumbnailEighth((Activity) (this.context));
            if (bitmap != null) {
                EditLabelPage labelPage = new EditLabelPage(context, bitmap, EditLabeView.LABEL_TYPE.LABEL_TYPE_1, EditLabeView.ICON_TYPE.BRAND);
                MainActivity.instance.showOverlay(labelPage);
            }
        } else {
            ToastUtils.showToast(context.getApplicationContext(), ChangeLanguageHelper.getString(R.string.longpage_sorry_memory_not_enough));
        }
    }

    private void editBackground() {
        // In mode 16390 the selected piece is cleared. The background page opens preset to the
        // current color index and texture, and each change is forwarded to updateBackground with
        // its index, paths, opacity and ratio string.
        if (puzzleInfo != null && puzzleMode == 16390 &&
                puzzleInfo.getPuzzleDatas().get(0).getTemplateInfo().mPolygonLayoutInfo != null) {
            puzzleInfo.getPuzzleDatas().get(0).getTemplateInfo().mPolygonLayoutInfo.clearSelectedPiece();
        }
        Bitmap bitmap = ScreenCutUtils.captureBottomPortion(context);
        EditBgTexturePage page = new EditBgTexturePage(context, bitmap);
        page.setIndex(puzzleInfo.getBgTextureInfo().getColorIndex(), puzzleInfo.getBgTextureInfo().getTextureStr());
        page.setBgColorTextureChangeListener(new BgColorTextureChangeListener() {
            @Override
            public void onBgColorTextureChanged(int index, String bgPath, String maskBgPath, float opecity, String bgPicBgRatio) {
                if (puzzleInfo != null) {
                    puzzleInfo.updateBackground(index, bgPath, maskBgPath, opecity, bgPicBgRatio);
                }
            }
        });
        MainActivity.instance.showOverlay(page);
    }

    /**
     * 编辑布局页位置: 布局
     */
    private void editLayout() {
        // Queries templates of the current theme and picture count for the layout page. Editing is
        // turned off and the current layout is snapshotted, then re-laid at the size
        // Utils.getRealPixel(346) while the page is open. onExit snapshots again, re-lays with
        // size 0 and turns editing back on. Nothing opens when the first template has no polygon
        // layout.
        if (puzzleInfo != null) {
            List<TemplatePreview> templatePreviews = TemplateManager.queryTemplates(0, puzzleInfo.getPuzzleDatas().get(0).getStyleBean().templatePreview.getTheme().intValue(), puzzleInfo.getPuzzleDatas().get(0).getPicNumber(), false);
            polygonLayoutInfo = puzzleInfo.getPuzzleDatas().get(0).getTemplateInfo().mPolygonLayoutInfo;
            // 编辑前保存原始布局
            if (polygonLayoutInfo != null) {
                polygonLayoutInfo.clearSelectedPiece();
                puzzleInfo.setEditMode(false);
                savedLayoutInfo = polygonLayoutInfo.getSavePolygonLayoutInfo();
                restoreLayout(polygonLayoutInfo, savedLayoutInfo, Utils.getRealPixel(346));
                ArrayList<XqBitmap> bitmaps = polygonLayoutInfo.mBmpList;
                Bitmap bitmap = ScreenCutUtils.captureBottomPortion(context);
                EditLayoutPage page = new EditLayoutPage(context, null, bitmap, templatePreviews, bitmaps, puzzleInfo.getStandSize(), puzzleInfo.getPuzzleDatas().get(0).getRotationImg(), polygonLayoutInfo.getSelectedRatio(), polygonLayoutInfo.getSelectedLayout());
                page.setOnLayoutChangedListener(new EditLayoutPage.OnLayoutChangedListener() {
                    @Override
                    public void onPieceSelected(float ratio, int sizeSel, LayoutData layoutData, TemplatePreview templatePreview) {
                        if (puzzleInfo != null) {
                            PuzzleBackManager.getInstance().loadBgTexture(puzzleInfo.getBgTextureInfo());
                            StyleBean styleBean = ParseJsonUtils.parseStyleJson(getContext(), templatePreview);
                            HashMap<String, String> map_ratio_def = new HashMap<>();
                            map_ratio_def.put(String.valueOf(puzzleInfo.getPuzzleDatas().get(0).getRotationImg().length), String.valueOf(ratio));
                            styleBean.sizeRatio = map_ratio_def;
                            styleBean.templatePreview = templatePreview;

                            PolygonTemplate polygonTemplate = StyleBean2PolygonTemplate.buildTemplate(context, styleBean, puzzleInfo.getPuzzleDatas().get(0).getPicNumber());
                            puzzleInfo.getPuzzleDatas().get(0).setStyleBean(styleBean);
                            puzzleInfo.getPuzzleDatas().get(0).setPolygonTemplate(polygonTemplate);
                            puzzleInfo.onLayoutChanged(ratio, sizeSel, layoutData, polygonTemplate);
                        }
                    }

                    @Override
                    public void onLayoutSwitched(float ratio, int sizeSel, LayoutData layoutData, TemplatePreview templatePreview) {
                        if (puzzleInfo != null) {
                            PuzzleBackManager.getInstance().loadFromPuzzleInfo(puzzleInfo);
                            StyleBean styleBean = ParseJsonUtils.parseStyleJson(getContext(), templatePreview);
                            HashMap<String, String> map_ratio_def = new HashMap<>();
                            map_ratio_def.put(String.valueOf(puzzleInfo.getPuzzleDatas().get(0).getRotationImg().length), String.valueOf(ratio));
                            styleBean.sizeRatio = map_ratio_def;
                            styleBean.templatePreview = templatePreview;

                            PolygonTemplate polygonTemplate = StyleBean2PolygonTemplate.buildTemplate(context, styleBean, puzzleInfo.getPuzzleDatas().get(0).getPicNumber());
                            puzzleInfo.getPuzzleDatas().get(0).setStyleBean(styleBean);
                            puzzleInfo.getPuzzleDatas().get(0).setPolygonTemplate(polygonTemplate);
                            puzzleInfo.getPuzzleDatas().get(0).getPolygonTemplate().setPic_Size(ratio);

                            int mode = PuzzleMode.getModeForTheme(puzzleInfo.getPuzzleDatas().get(0).getStyleBean().templatePreview.getTheme().intValue());
                            Rect bounds = PuzzleUtils.getPuzzleBounds(mode, puzzleInfo.getPuzzleDatas());
                            //更新边界
                            puzzleInfo.setBounds(bounds);
                            puzzleInfo.getPuzzleDatas().get(0).getTemplateInfo().setRect(bounds);
                            puzzleFrame.setPuzzleInfo(puzzleInfo);
                            // The stand size is truncated to int for the long width; for example,
                            // 1080.6 gives 1080.
                            int longW = (int) puzzleInfo.getStandSize();
                            puzzleInfo.onViewChanged(ratio, sizeSel, longW, polygonTemplate);
                        }
                    }

                    @Override
                    public void onExit() {
                        // The state edited on the page is snapshotted before re-laying at size 0,
                        // so the chosen layout survives the size change.
                        savedLayoutInfo = polygonLayoutInfo.getSavePolygonLayoutInfo();
                        restoreLayout(polygonLayoutInfo, savedLayoutInfo, 0);
                        puzzleInfo.setEditMode(true);
                    }
                });
                MainActivity.instance.showOverlay(page);
            }
        }
    }

    /**
     * Re-lays the puzzle at a given size. setCachedSize runs first so getPuzzleBounds computes
     * bounds for that size. The new bounds go to puzzleInfo, its first template, the frame and the
     * label display. The polygon layout is then re-initialized from the saved layout data, and its
     * pieces are rebuilt from the final bitmaps, drawables and saved zoom array.
     */
    private void restoreLayout(PolygonLayoutInfo polygonLayoutInfo, SavePolygonLayoutInfo savedLayoutInfo, int forceSize) {
        PuzzleUtils.setCachedSize(forceSize);
        //首先根据forceSize得到最新边界
        Rect bounds = PuzzleUtils.getPuzzleBounds(puzzleMode, puzzleInfo.getPuzzleDatas());
        puzzleInfo.setBounds(bounds);
        puzzleInfo.getPuzzleDatas().get(0).getTemplateInfo().setRect(bounds);
        puzzleInfo.resetBounds();
        puzzleFrame.setPuzzleInfo(puzzleInfo);
        DrawLabelHelper.getInstance().initDisplay(this.getContext().getResources(), bounds);

        LayoutData layoutData = savedLayoutInfo.getLayoutData();
        polygonLayoutInfo.setRect(bounds);
        polygonLayoutInfo.init(layoutData);
        polygonLayoutInfo.clearPieces();
        polygonLayoutInfo.addPieces(context, polygonLayoutInfo.getFinalBmpArray(), layoutData.getDrawables(), savedLayoutInfo.getZoomArray());
        // A background mix stored in PuzzleBackManager is re-applied through updateBackground with
        // its color, texture and alpha. Otherwise a plain refresh is requested.
        if (PuzzleBackManager.getInstance().getMixStr() != null) {
            puzzleInfo.updateBackground(PuzzleBackManager.getInstance().getColorIndex(), PuzzleBackManager.getInstance().getTextureStr(), PuzzleBackManager.getInstance().getMixStr(),
                    PuzzleBackManager.getInstance().getMixAlpha(), null);
        } else {
            puzzleInfo.refreshAsync();
        }
    }


    /**
     * 编辑布局页位置: 边框
     */
    private void editPadding() {
        // Follows the same deselect, edit-mode and snapshot steps as editLayout, with the same
        // re-lay at Utils.getRealPixel(346). The padding page gets the bitmap count and the
        // current outer padding, piece padding and piece radian ratios. Each change goes to
        // onPaddingChanged, and finishing restores at size 0 and re-enables editing.
        if (puzzleInfo != null) {
            polygonLayoutInfo = puzzleInfo.getPuzzleDatas().get(0).getTemplateInfo().mPolygonLayoutInfo;
            // 编辑前保存原始布局
            if (polygonLayoutInfo != null) {
                polygonLayoutInfo.clearSelectedPiece();
                puzzleInfo.setEditMode(false);
                savedLayoutInfo = polygonLayoutInfo.getSavePolygonLayoutInfo();
                restoreLayout(polygonLayoutInfo, savedLayoutInfo, Utils.getRealPixel(346));
                Bitmap bitmap = ScreenCutUtils.captureBottomPortion(context);
                EditLayoutPaddingPage page = new EditLayoutPaddingPage(context, bitmap, polygonLayoutInfo.getBmpList().size());
                page.setCurrentParameter(polygonLayoutInfo.getOuterPaddingRatio(), polygonLayoutInfo.getPiecePaddingRatio(), polygonLayoutInfo.getPieceRadianRatio());
                page.setOnParameChangedListener(new EditLayoutPaddingPage.OnParameChangedListener() {
                    @Override
                    public void onParameChanged(PuzzleConstant.CHANGEDMode mode, float tempSetParam) {
                        if (puzzleInfo != null) {
                            puzzleInfo.onPaddingChanged(mode, tempSetParam);
                        }
                    }

                    @Override
                    public void onEditFinished() {
                        savedLayoutInfo = polygonLayoutInfo.getSavePolygonLayoutInfo();
                        restoreLayout(polygonLayoutInfo, savedLayoutInfo, 0);
                        puzzleInfo.setEditMode(true);
                    }
                });
                MainActivity.instance.showOverlay(page);
            }
        }
    }


    /**
     * 编辑文本
     *
     * @param mode
     * @param puzzleTextInfo
     */
    private void editText(final int mode, final PuzzleBaseTextInfo puzzleTextInfo) {
        // Does nothing without the frame. Mode 16390 clears the selected piece. Other modes first
        // close an open filter bar and stop there, so that tap only closes the bar; otherwise they
        // hide the toolbar and deselect images. The text editor then opens over captures of the
        // bottom area and of the full screen.
        if(puzzleFrame!=null){

            if (puzzleInfo != null) {
                if (puzzleMode == 16390) {
                    if (puzzleInfo.getPuzzleDatas().get(0).getTemplateInfo().mPolygonLayoutInfo != null) {
                        puzzleInfo.getPuzzleDatas().get(0).getTemplateInfo().mPolygonLayoutInfo.clearSelectedPiece();
                    }
                } else {
                    if (closeFilterBarListener != null && closeFilterBarListener.onCloseFilterBar()) {
                        return;
                    }
                    puzzleFrame.setToolBarLocation(-1, null);
                    puzzleInfo.deselectAllImages();
                }
            }

            // Text with a nonzero frame shift scrolls the frame by that amount first and opens the
            // editor in onTrans; closing scrolls back by the negative, for example 300 then -300.
            // Otherwise the editor opens at once with no close listener.
            if (puzzleTextInfo != null && puzzleTextInfo.getTransLongFrameSize() != 0) {
                puzzleFrame.setTransY((int) puzzleTextInfo.getTransLongFrameSize(), new TransListener() {
                    @Override
                    public void onTrans() {
                        Bitmap bitmap = ScreenCutUtils.captureBottomArea(context);
                        //取得整个屏幕
                        Bitmap bitmapAll = ScreenCutUtils.captureScreen(context);
                        EditTextPage page = new EditTextPage(context, bitmap, bitmapAll);
                        page.setEditTextModel(mode);
                        page.setPuzzleTextInfo(puzzleTextInfo);
                        page.setCloseListener(new EditTextCloseListener() {
                            @Override
                            public void onEditTextClose() {
                                puzzleFrame.setTransY(-(int) puzzleTextInfo.getTransLongFrameSize(), null);
                            }
                        });
                        MainActivity.getInstance().showOverlay(page);
                    }
                });
            } else {
                Bitmap bitmap = ScreenCutUtils.captureBottomArea(context);
                //取得整个屏幕
                Bitmap bitmapAll = ScreenCutUtils.captureScreen(context);
                EditTextPage page = new EditTextPage(context, bitmap, bitmapAll);
                page.setEditTextModel(mode);
                page.setPuzzleTextInfo(puzzleTextInfo);
                MainActivity.getInstance().showOverlay(page);
            }
        }

    }

    /**
     * @param path
     * @description 处理签名
     */
    private void editSignature(final String path) {

        // In mode 16390 the selected piece is cleared before any signature work.
        if (puzzleInfo != null && puzzleMode == 16390) {
            if (puzzleInfo.getPuzzleDatas().get(0).getTemplateInfo().mPolygonLayoutInfo != null) {
                puzzleInfo.getPuzzleDatas().get(0).getTemplateInfo().mPolygonLayoutInfo.clearSelectedPiece();
            }
        }

        String signaturePath = path;
        // With no signature and no path, the latest saved signature image is applied directly if
        // its file exists, and no page opens. Otherwise the page opens with the given path, the
        // latest path, or null.
        if ((puzzleInfo.getSignatureInfo() == null) && (path == null)) {
            signaturePath = PuzzleDataUtils.findLatestSignatureImage();
            if (signaturePath != null) {
                if (FileUtils.isFileExist(signaturePath)) {
                    if (puzzleInfo != null) {
                        puzzleInfo.updateSignature(signaturePath);
                        return;
                    }
                }
            }
        }

        Bitmap bitmap = Utils.applyFilterDarken(ScreenCutUtils.captureThumbnailEighth((Activity) this.context));
        SignaturePage qrCodePage = new SignaturePage(this.context, bitmap, signaturePath);
        MainActivity.instance.showOverlay(qrCodePage);
        // The listener is attached after showOverlay. Only onFinishWithPath changes the puzzle,
        // passing the drawn image path to updateSignature.
        qrCodePage.setOnSinatureFinishListener(new SignaturePage.OnSinatureFinishListener() {
            @Override
            public void onFinishWithPath(String picPath) {
                if (puzzleInfo != null) {
                    puzzleInfo.updateSignature(picPath);
                }
            }

            @Override
            public void onFinish() {
            }
        });
    }


    /**
     * 编辑音乐 主要处理保留之前选中的歌曲
     */
    private void editMusic() {
        TongJi.godpolicy.trackClickById(R.string.拼视频_拼视频主页_主页面_点击音乐, context);
        // Music left in PuzzleBackManager is moved into musicList and cleared there; prepareVideo
        // stores musicList back before mixing. Only when nothing was stored and no earlier choice
        // exists is the template's default list built.
        if (PuzzleBackManager.getInstance().getMusicInfos() != null && PuzzleBackManager.getInstance().getMusicInfos().size() > 0) {
            musicList = new ArrayList<>();
            musicList.addAll(PuzzleBackManager.getInstance().getMusicInfos());
            PuzzleBackManager.getInstance().clearMusicInfos();
        }
        if (musicList == null) {
            musicList = MusicManager.buildMusicInfos(puzzleInfo.getPuzzleDatas().get(0).getStyleBean().templatePreview);
        }

        SelectMusicPage mainpage = new SelectMusicPage(context);
        mainpage.setData(musicList);
        MainActivity.instance.showOverlay(mainpage);
    }


    /**
     * 预览视频
     */
    private void previewVideo() {
        // Each cell's rotation image is cast to UserVideoInfo, so this path expects video mode.
        // The save page is shown with its flag false, then prepareVideo starts with model
        // 40405060, which mixVideos records as a preview-page view.
        TongJi.godpolicy.trackClickById(R.string.拼视频_拼视频主页_主页面_预览视频, this.context);
        Bitmap bitmap = Utils.applyFilterDarken(ScreenCutUtils.captureThumbnailEighth((Activity) this.context));
        PuzzleImgaeInfo[] puzzleImgaeInfos = puzzleInfo.getPuzzleDatas().get(0).getTemplateInfo().getPuzzleImgaeInfos();
        List<UserVideoInfo> videoInfoList = new ArrayList<>();
        for (PuzzleImgaeInfo puzzleImgaeInfo : puzzleImgaeInfos) {
            videoInfoList.add(((UserVideoInfo) puzzleImgaeInfo.getRotationImg()));
        }
        PuzzleSavePage savePage = new PuzzleSavePage(getContext(), bitmap, puzzleMode, false, videoInfoList);
        MainActivity.getInstance().showOverlay(savePage);
        prepareVideo(40405060, false);
    }

    /**
     * Stores layout and music in PuzzleBackManager, then builds MixVideoInfo asynchronously.
     * Picture-based videos are queued in videoInfos. With none queued, the mix starts directly.
     * Otherwise each picture video is rendered first through previewPhotoVideos, which calls
     * mixVideos after the last one. A null result stops the flow with nothing shown.
     */
    private void prepareVideo(final int model, final boolean isShared) {
        PuzzleBackManager.getInstance().loadLayoutInfo(puzzleInfo);
        PuzzleBackManager.getInstance().setMusicInfos(musicList);
        PuzzleData puzzleData = puzzleInfo.getPuzzleDatas().get(0);
        MixVideoHelper.buildMixVideoInfo(getContext(), puzzleData, new TransPuzzleDataListener() {
            @Override
            public void onDataReady(MixVideoInfo info) {
                mixVideoInfo = info;
                if (mixVideoInfo != null) {
                    int sComIndex = 0;
                    videoInfos = new ArrayList<>();
                    for (int i = 0; i < mixVideoInfo.userVideoInfos.length; i++) {
                        UserVideoInfo vInfo = mixVideoInfo.userVideoInfos[i];
                        // Every user video is marked with type 39085332 before mixing, whatever
                        // the caller's model.
                        vInfo.type = 39085332;
                        if (vInfo.picMixVideo) {
                            // As editVideoFilter does: the picture video takes its cell's size
                            // and the six frames that its render reads.
                            PuzzleImgaeInfo cell = puzzleData.getTemplateInfo().getPuzzleImgaeInfos()[i];
                            vInfo.setSrcVideoWidth(cell.getImgRect().width());
                            vInfo.setSrcVideoHeight(cell.getImgRect().height());
                            if (vInfo.getTmpImgs().size() != 6) {
                                MixVideoHelper.createTmpImgs(cell, vInfo, cell.getImgRect());
                            }
                            videoInfos.add(vInfo);
                        }
                        if (!vInfo.needCompress && !vInfo.picMixVideo) {
                            ++sComIndex;
                        }
                    }
                    if (videoInfos.size() == 0) {
                        mixVideos(model,isShared);
                    } else {
                        previewPhotoVideos(0, model,isShared);  //图片合成的视频用另外的页面控制合成
                    }
                }
            }
        });
    }

    /**
     * 逐个合成图片视频
     *
     * @param i
     */
    private void previewPhotoVideos(final int i, final int type, final boolean isShared) {
        // Renders videoInfos[i] in a PreviewPhotoPage. onComplete posts a progress event for index
        // i with flag 5 at full percent. The chain continues in onError: on the main looper it
        // closes the page and, 500 ms later, renders i + 1, or calls mixVideos after the last
        // entry. With two entries the order is 0, then 1, then mixVideos.
        PreviewPhotoPage page = new PreviewPhotoPage(context);
        page.setData(videoInfos.get(i), new GLRequestListener() {
            @Override
            public void onComplete() {
                int progressFlag = new MixVideoProgressManager.ProgressValueHelper().withIndex(i).addFlags(5).withPercent(1).getFlags();
                EventBus.getDefault().post(new PuzzleProgressEvent(progressFlag));
            }

            @Override
            public void onError(String var1) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.instance.closeActiveOverlay();
                        final int next = i + 1;
                        if (next < videoInfos.size()) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    previewPhotoVideos(next, type,isShared);
                                }
                            }, 500);
                        } else {
                            mixVideos(type,isShared);
                        }
                    }
                });
            }
        });
        MainActivity.instance.showOverlay(page);
    }


    //合视频
    private void mixVideos(final int type ,final boolean isShared) {
        // Starts the mix on a new MixVideoThreadManager with musicList, building the default music
        // first if none was picked. Type 39085332 records a template-save statistic, and 40405060
        // a preview-page view. If no MixVideoInfo is stored, it is built first. In both cases
        // completion goes to onVideoMixed with isShared.
        if (musicList == null) {
            musicList = MusicManager.buildMusicInfos(puzzleInfo.getPuzzleDatas().get(0).getStyleBean().templatePreview);
        }
        final PuzzleData puzzleData = puzzleInfo.getPuzzleDatas().get(0);
        if (type == 39085332) {
            if (puzzleData !=null && puzzleData.mStyleBean != null && puzzleData.mStyleBean.templatePreview != null) {
                TemplateStatisticsHelper.trackTemplatePreview(context, puzzleData.mStyleBean.templatePreview, "保存模板");
            }
        } else if (type == 40405060) {
            TongJi.godpolicy.trackScreenView(R.string.页面_拼视频_编辑视频页_预览视频页, this.context);
        }
        if(mixVideoInfo==null){
            MixVideoHelper.buildMixVideoInfo(getContext(), puzzleData, new TransPuzzleDataListener() {
                @Override
                public void onDataReady(MixVideoInfo info) {
                    mixVideoInfo = info;
                    MixVideoThreadManager manager = new MixVideoThreadManager(context,puzzleData.mStyleBean != null ? puzzleData.mStyleBean : null);
                    manager.startMix(mixVideoInfo, musicList, type);
                    manager.setCompleteCallback(new MixVideoThreadManager.CompleteCallback() {
                        @Override
                        public void onComplete(MixVideoInfo info, StyleBean tempStyle) {
                            onVideoMixed(info, tempStyle,isShared);
                        }
                    });
                }
            });

        }else{
            MixVideoThreadManager manager = new MixVideoThreadManager(context, puzzleData.mStyleBean != null ? puzzleData.mStyleBean : null);
            manager.startMix(mixVideoInfo, musicList, type);
            manager.setCompleteCallback(new MixVideoThreadManager.CompleteCallback() {
                @Override
                public void onComplete(MixVideoInfo mixVideoInfo, StyleBean styleBean) {
                    onVideoMixed(mixVideoInfo, styleBean,isShared);
                }
            });
        }
    }

    /**
     * Shows the mixed result in a PreviewVideoPage. For model 39085332 the save continues in the
     * listener's onError: Utils.insertVideoAndRefresh gets the file, pages close, and then either
     * the community post opens or, 50 ms later, the save-finished flow runs. During a community
     * restore, that flow instead sets restore type 2 and goes back to page 41. Other models post a
     * success event and only preview. Null input shows nothing.
     */
    public void onVideoMixed(final MixVideoInfo mixInfo, final StyleBean styleBean, final boolean isShared) {
        if (mixInfo != null) {
            PreviewVideoPage page = new PreviewVideoPage(this.context);
            if (mixInfo.model == 39085332) {
                page.setData(mixInfo, new GLRequestListener() {
                    @Override
                    public void onComplete() {
                        EventBus.getDefault().post(new PuzzleProgressEvent(new MixVideoProgressManager.ProgressValueHelper().withPercent(1).addFlags(9).getFlags()));
                    }

                    @Override
                    public void onError(String var1) {
                        Utils.insertVideoAndRefresh(context, mixInfo.videoSavePath);
                        MainActivity.instance.clearAllPages();
                        if(isShared){
                            sharePuzzle(mixInfo.videoSavePath);
                        }else{
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!JaneCommunityGlobalHub.isRestoring()) {
                                        MainActivity.instance.clearAllPages();
                                        JaneCommunityGlobalHub.prepareSave(SaveType.Signal.VIDEO, puzzleInfo, mixInfo.videoSavePath);
                                        MainActivity.getInstance().onSaveFinished(SaveType.Signal.VIDEO, mixInfo.videoSavePath, puzzleInfo);
                                    } else {
                                        TemplatePreview templatePreview = null;
                                        try {
                                            templatePreview = styleBean.templatePreview;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        JaneCommunityGlobalHub.setRestoreInfo(2, mixInfo.videoSavePath, templatePreview);
                                        MainActivity.getInstance().backToPage(41);
                                    }
                                }
                            }, 50);
                        }

                    }
                });
            } else {
                EventBus.getDefault().post(SaveStateEvent.SUCCSS);
                page.setData(mixInfo);
            }
            MainActivity.instance.showOverlay(page);
        }
    }



    /**
     * Saves as an image. The layout goes into PuzzleBackManager, the info is written to a file,
     * and SaveBitmapHelper renders from that file; nothing happens if the file is not valid. On
     * success the image goes to Utils.scanAndInsertImage and pages close. It is then shared,
     * passed to onSaveFinished, or returned through shareImage during a community restore.
     */
    private void saveImage(final boolean willSharePuzzle) {
        PuzzleData puzzleData = puzzleInfo.getPuzzleDatas().get(0);
        if (puzzleData != null) {
            TemplateStatisticsHelper.trackTemplatePreview(context, puzzleData.mStyleBean.templatePreview, "保存模板");
        }
        // 将布局信息保存到LayoutInfo中
        PuzzleBackManager.getInstance().loadLayoutInfo(puzzleInfo);
        String savePath = PuzzleDataUtils.saveInfoToFile(puzzleInfo);

        if (FileUtils.isFileValid(savePath)) {
            SaveBitmapHelper helper = new SaveBitmapHelper(MainActivity.getInstance(), new JaneCallback() {
                @Override
                public void onSuccess(Object successObject, Bundle optExt) {
                    // The success object is the saved image path.
                    String picPath = (String) successObject;
                    PLog.debug("save_puzzle  :picPath" + picPath);
                    Utils.scanAndInsertImage(context, picPath);
                    MainActivity.getInstance().clearAllPages();
                    if (willSharePuzzle) {
                        sharePuzzle(picPath);
                    } else {
                        if (!JaneCommunityGlobalHub.isRestoring()) {
                            JaneCommunityGlobalHub.prepareSave(SaveType.Signal.IMAGE, puzzleInfo, picPath);
                            MainActivity.getInstance().onSaveFinished(SaveType.Signal.IMAGE, picPath, puzzleInfo);
                        } else {
                            shareImage(puzzleInfo.getPuzzleDatas().get(0), picPath);
                        }
                    }
                }

                @Override
                public void onResult(Object objectStatus, int status, Bundle optExt) {
                    // onResult is handled as the failure path: a toast shows and all pages close.
                    PLog.debug("save_puzzle  :保存失败");
                    ToastUtils.showToast(getContext(), "保存失败");
                    MainActivity.getInstance().clearAllPages();
                }
            });
            helper.startSave(savePath);
        }
    }

    /**
     * Returns a saved image to community page 41 as restore type 1. If the style cannot be read,
     * the empty catch leaves the preview null.
     */
    private void shareImage(PuzzleData puzzleData, String picPath) {
        TemplatePreview templatePreview = null;
        try {
            templatePreview = puzzleData.mStyleBean.templatePreview;
        } catch (Exception e) {

        }
        JaneCommunityGlobalHub.setRestoreInfo(1, picPath, templatePreview);
        MainActivity.getInstance().backToPage(41);
    }

    /**
     * Collects user-visible texts as an array of {"text":"…"} objects. Template text is included
     * only when its auto string is non-empty and differs from its display text.
     * File.pathSeparator, which is ":" on Android, supplies the colon. For example, one added text
     * Hi gives [{"text":"Hi"}], and with nothing collected the result is [].
     */
    private String buildTextJson(List<PuzzleData> puzzleDatas) {
        StringBuilder ret = new StringBuilder("[");
        // 合图区域text
        for (PuzzleData pd : puzzleDatas) {
            TemplateInfo ti = pd.getTemplateInfo();
            if (ti != null) {
                PuzzleTextInfo[] ptis = ti.getTextInfos();
                if (ptis != null) {
                    for (PuzzleTextInfo pti : ptis) {
                        if (pti != null && !TextUtils.isEmpty(pti.getAutoStr())) {
                            TextDataInfo dataInfo = pti.getTextDataInfo();
                            if(dataInfo!=null){
                                String autoStr = pti.getAutoStr();
                                String displayStr=dataInfo.getDisplayText();
                                if(!autoStr.equals(displayStr)){
                                    ret.append("{\"text\"" + File.pathSeparator + "\"" + autoStr + "\"}");
                                }
                            }
                        }
                    }
                }
            }
        }
        if (puzzleMode != 16389) {  //视频模式不存在添加文本以及名片模板
            PuzzleData puzzleData = puzzleDatas.get(0);
            List<PuzzleAddTextInfo> addTextInfos = puzzleInfo.getAddTextInfos();
            if (addTextInfos != null) {
                for (PuzzleAddTextInfo addTextInfo : addTextInfos) {
                    if (addTextInfo != null && !TextUtils.isEmpty(addTextInfo.getInputText())) {
                        ret.append("{\"text\"" + File.pathSeparator + "\"" + addTextInfo.getInputText() + "\"}");
                    }
                }
            }
            //名片text
            PuzzleCardInfo cardInfo = puzzleData.getTemplateInfo().getCardInfo();
            // Card values come from the first PuzzleData's template only, and empty values are
            // skipped.
            if (cardInfo != null) {
                List<CardInfo> cardInfoList = cardInfo.getCardInfos();
                if (cardInfoList != null) {
                    for (CardInfo cardInfo1 : cardInfoList) {
                        if (cardInfo1 != null) {
                            String text = cardInfo1.getItemValue();
                            if (!TextUtils.isEmpty(text)) {
                                ret.append("{\"text\"" + File.pathSeparator + "\"" + text + "\"}");
                            }
                        }
                    }
                }
            }
        }

        ret.append("]");
        return ret.toString();
    }


    /**
     * Records share statistics for the template, then opens the community post page with the text
     * JSON and the encoded labels. In mode 16389 picPath is a video and the launch type is 2;
     * otherwise picPath is an image and the type is 1. prepareSave is called first with the
     * matching signal.
     */
    public void sharePuzzle(String picPath) {
        List<PuzzleData> puzzleDatas = puzzleInfo.getPuzzleDatas();
        PuzzleData puzzleData = puzzleDatas.get(0);
        UploadStruct uploadStruct = new UploadStruct();
        uploadStruct.type = PreviewCategoryMapper.toLegacyType(puzzleData.getStyleBean().templatePreview.getTheme());
        String vp;
        if (this.puzzleMode == 16389) {
            uploadStruct.videoPath = picPath;//视频
            vp = VideoPuzzleUtils.extractFrame(picPath, 0);
            uploadStruct.imagePath = vp;
        } else {
            uploadStruct.imagePath = picPath;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uploadStruct.imagePath, options);
        uploadStruct.timelineExtra = options.outWidth + "," + options.outHeight;
        if (this.puzzleMode != 16389) {
            uploadStruct.timelineOption = DrawLabelHelper.getInstance().encodeLabels();
        }
        String json = buildTextJson(puzzleDatas);
        uploadStruct.timelineContent = json;

        if (!TextUtils.isEmpty(uploadStruct.imagePath)) {
        }

        //将模板信息作为统计
        if (puzzleData.mStyleBean != null && puzzleData.mStyleBean.templatePreview != null) {
            TemplatePreview templatePreview = puzzleData.mStyleBean.templatePreview;
            if (templatePreview != null) {
                TemplateStatisticsHelper.trackTemplatePreview(getContext(), templatePreview, "分享模板");
                TongJi.godpolicy.trackCommunity(templatePreview.getCategoryNameForStatistics(), templatePreview.getTracking_codeStr(), context);
            }

        }

        String labelStr = DrawLabelHelper.getInstance().encodeLabels();
        if (this.puzzleMode != 16389) {

            JaneCommunityGlobalHub.prepareSave(SaveType.Signal.IMAGE, puzzleInfo, picPath);
            JaneCommunityPostPage.launch(MainActivity.instance, picPath, 1, json, labelStr);
        } else {
            JaneCommunityGlobalHub.prepareSave(SaveType.Signal.VIDEO, puzzleInfo, picPath);
            JaneCommunityPostPage.launch(MainActivity.instance, picPath, 2, json, labelStr);
        }
    }

    /**
     * Opens the save page over a darkened capture; in mode 16389 it also receives each cell's
     * UserVideoInfo. Upload saves and then shares. Local save first stores the same text JSON as
     * both restore user words and source path in the community hub, then saves without sharing.
     * Draft saving goes to DraftAnalysisTemplateUtil. The callback is set before the page is
     * shown, and autoSaveLocally runs right after.
     */
    private void savePuzzle() {
        Bitmap bitmap = Utils.applyFilterDarken(ScreenCutUtils.captureThumbnailEighth((Activity) this.context));
        PuzzleSavePage puzzleSavePage = null;
        if (this.puzzleMode == 16389) {
            PuzzleImgaeInfo[] puzzleImgaeInfos = puzzleInfo.getPuzzleDatas().get(0).getTemplateInfo().getPuzzleImgaeInfos();
            List<UserVideoInfo> videoInfoList = new ArrayList<>();
            for (PuzzleImgaeInfo puzzleImgaeInfo : puzzleImgaeInfos) {
                videoInfoList.add(((UserVideoInfo) puzzleImgaeInfo.getRotationImg()));
            }
            puzzleSavePage = new PuzzleSavePage(getContext(), bitmap, this.puzzleMode, true, videoInfoList);
        } else {
            puzzleSavePage = new PuzzleSavePage(getContext(), bitmap, this.puzzleMode, true);
        }
        final PuzzleSavePage savePage = puzzleSavePage;
        savePage.setCallback(new PuzzleSavePage.Callback() {
            @Override
            public void onUpload() {
                if (puzzleMode == 16389) {
                    prepareVideo(39085332, true);
                } else {
                    saveImage(true);
                }
            }

            @Override
            public void onSaveLocal() {
                JaneCommunityGlobalHub.setRestoreUserWords(buildTextJson(puzzleInfo.getPuzzleDatas()));
                JaneCommunityGlobalHub.setSourcePath(buildTextJson(puzzleInfo.getPuzzleDatas()));
                if (puzzleMode == 16389) {
                    prepareVideo(39085332, false);
                } else {
                    saveImage(false);
                }
            }

            @Override
            public void onSaveDraft() {
                TongJi.godpolicy.trackDraftBox(cn.garmevio.puzzle.PuzzleConstant.categoryName, cn.garmevio.puzzle.PuzzleConstant.trackingCode, context);
                DraftAnalysisTemplateUtil.saveDraft(puzzleInfo);
            }
        });
        MainActivity.getInstance().showOverlay(savePage);
        savePage.autoSaveLocally();
    }


    /**
     * Child views are added in this order, so each later one draws above the earlier ones: top
     * bar, puzzle frame, bottom bar, then the filter bar over the bottom bar. XqBitmapManager auto
     * recycling is turned off before any view is built.
     */
    private void initView() {

        XqBitmapManager.setAutoRecycle(false);

        TongJi.trackEvent("拼图制作");

        this.setBackgroundResource(R.drawable.puzzle_bg);

        initTopBar();

        initPuzzleFrame();

        initBottomView();

        initFilterBar();

    }

    private void initTopBar() {

        // 顶部操作栏
        RelativeLayoutX topbar = new RelativeLayoutX(context);
        // The top-bar bitmap repeats horizontally only, so it spans whatever width the bar gets.
        BitmapDrawable bd = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.main_topbar_bg_fill));
        bd.setTileModeX(Shader.TileMode.REPEAT);
        topbar.setBackgroundDrawable(bd);
        // The bar's height is Utils.getRealPixel(90). initPuzzleFrame uses the same value as its
        // top margin, so the frame starts below the bar.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(90));
        layoutParams.addRule(ALIGN_PARENT_TOP);
        addView(topbar, layoutParams);
        // 取消,完成按钮
        cancelBtn = new ImageViewX(context);
        cancelBtn.setImageResource(R.drawable.puzzles_cancel_btn);

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_LEFT);
        layoutParams.topMargin = Utils.getRealPixel(3);
        topbar.addView(cancelBtn, layoutParams);

        // Both buttons share clickListener, which tells them apart by reference.
        cancelBtn.setOnClickListener(clickListener);

        TextView titleTV = new TextView(context);
        titleTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        titleTV.setTextColor(0xffffffff);

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        layoutParams.leftMargin = Utils.getRealPixel(103);
        titleTV.setText(R.string.longpage_title);
        topbar.addView(titleTV, layoutParams);

        okBtn = new ImageViewX(context);
        okBtn.setId(101);
        okBtn.setImageResource(R.drawable.puzzles_ok_btn);

        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        okBtn.setPadding(Utils.getRealPixel(30), Utils.getRealPixel(3), 0, Utils.getRealPixel(3));
        topbar.addView(okBtn, layoutParams);

        okBtn.setOnClickListener(clickListener);
    }

    /**
     * Applies filter picks to puzzleInfo, either to one image by id or to all images.
     * onNoFilterSelected is the close path: it hides the bar with a slide-out, shows the bottom
     * bar 250 ms later and releases the bar. A reselect reloads the image's alpha and redraws with
     * a null action, so no selection is cleared.
     */
    private OnPicFilterSelectListener picFilterSelectListener = new OnPicFilterSelectListener() {

        @Override
        public void onFilterSelectedAt(TepFilterInfo info, int imgId) {
            if (puzzleInfo != null) {
                puzzleInfo.applyFilter(info, imgId);
            }
        }

        @Override
        public void onFilterSelected(TepFilterInfo info) {
            if (puzzleInfo != null) {
                puzzleInfo.applyFilterToAll(info);
            }
        }

        @Override
        public void onNoFilterSelected() {
            picFilterBar.setVisibility(View.INVISIBLE);
            Animation animation = AnimationUtils.loadAnimation(context,
                    R.anim.slide_left_out);
            picFilterBar.startAnimation(animation);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    bottomView.setVisibility(View.VISIBLE);
                }
            }, 250);
            picFilterBar.release();
        }

        @Override
        public void onFilterReselectedAt(TepFilterInfo info, int imgId) {
            if (puzzleInfo != null) {
                puzzleInfo.reloadAlpha(imgId);
            }
            if (invalidateCallBack != null) {
                invalidateCallBack.onInvalidate(null, null);
            }

        }
    };

    /**
     * The bottom bar sits at the parent's bottom with a Utils.getRealPixel(12) margin and reports
     * taps to bottomClickListener.
     */
    private void initBottomView() {
        bottomView = new PuzzleBottomView(context);
        bottomView.setPuzzleBottomClickListener(bottomClickListener);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        layoutParams.bottomMargin = Utils.getRealPixel(12);
        addView(bottomView, layoutParams);
    }

    /**
     * The frame is screen-wide and gets the toolbar, blank-tap and filter-close listeners. Its
     * bottom-background visibility changes are mirrored on the bottom buttons.
     */
    private void initPuzzleFrame() {
        puzzleFrame = new LongPuzzleFrame(context);
        puzzleFrame.setPuzzleBottomBgVisListener(new PuzzleBottomBgVisListener() {
            @Override
            public void onBottomBgVisibilityChanged(boolean visible) {
                if (bottomView != null) {
                    bottomView.setBtnBgVisible(visible);
                }
            }
        });
        puzzleFrame.setPuzzleToolBarClickListener(toolBarClickListener);
        puzzleFrame.setBlankClickListener(blankClickListener);
        puzzleFrame.setCloseFilterBarListener(closeFilterBarListener);
        LayoutParams layoutParams = new LayoutParams(Utils.getScreenWidth(), LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = Utils.getRealPixel(90);
        addView(puzzleFrame, layoutParams);
    }

    /**
     * Maps toolbar button types on a cell to actions. Type 4 and unknown types do nothing, and
     * nothing runs without puzzle data. The filter button uses editVideoFilter in mode 16389 and
     * editFilter otherwise.
     */
    private PuzzleToolBarClickListener toolBarClickListener = new PuzzleToolBarClickListener() {
        @Override
        public void onToolClick(int type, int imageId) {
            if (puzzleInfo != null && puzzleInfo.getPuzzleDatas() != null) {
                switch (type) {
                    case 0:
                        if (puzzleMode == 16389) {
                            editVideoFilter(imageId);
                        } else {
                            editFilter(imageId);
                        }
                        break;
                    case 1:
                        showImagePicker(imageId);
                        break;
                    case 2:
                        mirrorPiece(imageId);
                        break;
                    case 3:
                        toggleSoundtrack(imageId);
                        break;
                    case 5:
                        deletePiece(imageId);
                        break;
                    case 6:
                        rotatePiece(imageId);
                        break;
                    default:
                        break;
                }
            }
        }
    };


    /**
     * 切换单个视频的声音
     *
     * @param id
     */
    private void toggleSoundtrack(int id) {
        // Flips the sound flag of the cell's video and shows a tip with the new state. The cell
        // must hold a UserVideoInfo. An id findPieceData cannot match does nothing.
        Object[] original = findPieceData(this.puzzleInfo.getPuzzleDatas(), id);
        if (original != null) {
            UserVideoInfo userVideoInfo = (UserVideoInfo) original[0];
            userVideoInfo.soundtrackingOpen = !userVideoInfo.soundtrackingOpen ? true : false;
            puzzleFrame.showSoundTip(userVideoInfo.soundtrackingOpen);
        }
    }

    /**
     * Collects cells whose video is built from pictures; every cell is cast to UserVideoInfo, so
     * this runs in video mode. With none, nothing happens. With one, its crop page opens directly.
     * With several, ChooseAreaPage, sized to the puzzle bounds, lets the user pick one; its
     * callback syncs the picked-media list and refreshes that position.
     */
    private void adjustMixVideoPics() {
        ArrayList<PuzzleImgaeInfo> puzzleImgaeInfos = new ArrayList<>();
        PuzzleImgaeInfo[] temp = puzzleInfo.getPuzzleDatas().get(0).getTemplateInfo().getPuzzleImgaeInfos();
        for (PuzzleImgaeInfo puzzleImgaeInfo : temp) {
            RotationImg rotationImg = puzzleImgaeInfo.getRotationImg();
            if (((UserVideoInfo) rotationImg).isPicMixVideo()) {
                puzzleImgaeInfos.add(puzzleImgaeInfo);
            }
        }


        if (puzzleImgaeInfos.size() == 0) {
            return;
        }


        if (puzzleImgaeInfos.size() == 1) {
            cutPhoto(puzzleImgaeInfos.get(0), (UserVideoInfo) puzzleImgaeInfos.get(0).getRotationImg(), puzzleImgaeInfos.get(0).getId());
        } else {
            ChooseAreaPage page = new ChooseAreaPage(context);
            page.setPuzzleViewWH(puzzleInfo.getBounds().width(), puzzleInfo.getBounds().height());

            page.setDashLocation(puzzleImgaeInfos);
            page.setOnCutPhotoPageFinishListener(new ChooseAreaPage.OnCutFinishListener() {
                @Override
                public void onCutCallback(UserVideoInfo useInfo, int posotion) {
                    UserVideoInfo[] currentRotationImg = (UserVideoInfo[]) puzzleInfo.getPuzzleDatas().get(0).getRotationImg();
                    syncSelectedMediaList(useInfo, currentRotationImg);
                    if (puzzleInfo != null) {
                        puzzleInfo.changeImages(new int[]{posotion});
                    }
                }
            });
            MainActivity.instance.showOverlay(page);

        }
    }


    /**
     * Opens CutPhotoPage on the cell's image rect. When it finishes, the picked-media list is
     * synced and only this id is refreshed.
     */
    private void cutPhoto(PuzzleImgaeInfo puzzleImgaeInfo, UserVideoInfo userVideoInfo, final int id) {
        TongJi.godpolicy.trackClickById(R.string.拼视频_拼视频主页_主页面_点击调整, getContext());

        CutPhotoPage.start(MainActivity.getInstance(), puzzleImgaeInfo.getImgRect(), userVideoInfo, new CutPhotoPage.OnFinishListener() {
            @Override
            public void onFinish(UserVideoInfo info) {
                UserVideoInfo[] currentRotationImg = (UserVideoInfo[]) puzzleInfo.getPuzzleDatas().get(0).getRotationImg();
                syncSelectedMediaList(info, currentRotationImg);
                if (puzzleInfo != null) {
                    puzzleInfo.changeImages(new int[]{id});
                }
            }
        });
    }

    /**
     * 用调整后的视频更新已选媒体列表
     */
    public static void syncSelectedMediaList(UserVideoInfo info, UserVideoInfo[] videoInfoArray) {
        // Rebuilds slot 9 of page arguments 40, the picked-media list, from all cells. Every other
        // cell's items come in array order, then the adjusted cell's items last, with cells
        // matched by position. For example, positions 0, 1 and 2 with cell 1 adjusted give cell
        // 0's items, cell 2's items, then cell 1's new items.
        Object[] objects = MainActivity.instance.getPageArgs(40);
        if (objects != null && objects.length > 0) {
            List<CameraInfo> list = new ArrayList<>();
            for (int i = 0; i < videoInfoArray.length; i++) {
                UserVideoInfo myinfo = videoInfoArray[i];
                if (myinfo.position != info.position) {
                    list.addAll(myinfo.listImageInfoList);
                }
            }
            list.addAll(info.listImageInfoList);
            objects[9] = list;
        }
    }

    /**
     * In mode 16389, a picture-based video cell opens its crop page instead, and true tells the
     * caller to skip its own action. deletePiece and rotatePiece both check this first.
     */
    private boolean tryAdjustMixVideo(int id) {
        if (puzzleMode == 16389) {
            Object[] objects = findPieceData(this.puzzleInfo.getPuzzleDatas(), id);
            if (objects != null && ((UserVideoInfo) objects[0]).isPicMixVideo()) {
                cutPhoto((PuzzleImgaeInfo) objects[2], (UserVideoInfo) objects[0], id);
                return true;
            }
        }
        return false;
    }

    /**
     * Cells that were not redirected to the crop page are passed to zoomInImages with their id.
     */
    private void deletePiece(final int id) {
        boolean isMixvideo = tryAdjustMixVideo(id);
        if (isMixvideo) {
            return;
        }

        puzzleInfo.zoomInImages(id);
    }

    /**
     * Cells that were not redirected to the crop page are passed to zoomOutImages with their id.
     */
    private void rotatePiece(int id) {
        boolean isMixvideo = tryAdjustMixVideo(id);
        if (isMixvideo) {
            return;
        }
        puzzleInfo.zoomOutImages(id);
    }

    /**
     * Passes the id to rotateImages, with no picture-video check.
     */
    private void mirrorPiece(int id) {
        puzzleInfo.rotateImages(id);

    }

    // 按id查找对应的图片、所在的PuzzleData序号及其信息
    private Object[] findPieceData(List<PuzzleData> puzzleDataContainer, int findId) {
        // In mode 16390 the id is an index into the polygon layout's rotation images. The result
        // comes from the first data whose array is long enough and has four slots: image, data
        // index, PolygonLayoutInfo, id. In other modes the id is matched against each
        // PuzzleImgaeInfo's id, giving three slots: image, data index, PuzzleImgaeInfo. Null means
        // no match, and callers tell the two forms apart by length.
        Object[] ret = null;
        boolean finish = false;
        for (int i = 0; i < puzzleInfo.getPuzzleDatas().size() && (!finish); ++i) {
            PuzzleData pData = puzzleDataContainer.get(i);
            if (puzzleMode == 16390) {
                RotationImg[] rotationImgs = pData.getTemplateInfo().getPolygonLayoutInfo().getRotationImg();
                // The id must be below the array length; for example, in a four-image layout id 3
                // matches and id 4 does not.
                if (rotationImgs != null && findId < rotationImgs.length) {
                    ret = new Object[]{rotationImgs[findId], i, pData.getTemplateInfo().getPolygonLayoutInfo(), findId};
                    break;
                }
            } else {
                PuzzleImgaeInfo[] puzzleImgaeInfos = pData.getTemplateInfo().getPuzzleImgaeInfos();
                if (puzzleImgaeInfos != null) {
                    for (PuzzleImgaeInfo imgaeInfo : puzzleImgaeInfos) {
                        if (imgaeInfo != null && imgaeInfo.getId() == findId) {
                            ret = new Object[]{imgaeInfo.getRotationImg(), i, imgaeInfo};
                            finish = true;
                            break;
                        }
                    }

                }
            }

        }
        return ret;
    }

    // 交换两个PuzzleImageInfo对象
    private void swapPieces(int[] sourceDestIds) {
        // Swaps two cells after a drag. It needs exactly two ids. Both cells are looked up by id
        // across all data and their frames are hidden. If either is missing, or both ids name the
        // same cell, nothing is swapped.
        PuzzleImgaeInfo fromImgaeInfo = null;
        PuzzleImgaeInfo toImgaeInfo = null;
        if (sourceDestIds == null || sourceDestIds.length != 2) {
            return;
        }

        if (puzzleInfo != null) {
            List<PuzzleData> list = puzzleInfo.getPuzzleDatas();
            if (list != null) {

                for (int i = 0; i < list.size(); i++) {
                    PuzzleImgaeInfo[] puzzleImgaeInfos = list.get(i).getTemplateInfo().getPuzzleImgaeInfos();
                    if (puzzleImgaeInfos != null) {
                        for (PuzzleImgaeInfo imgaeInfo : puzzleImgaeInfos) {
                            // Each image is tested against both ids, so one cell can fill both
                            // sides; the identity check below then stops the swap.
                            if (sourceDestIds[0] == imgaeInfo.getId()) {
                                fromImgaeInfo = imgaeInfo;
                                imgaeInfo.setShowFrame(false);
                            }
                            if (sourceDestIds[1] == imgaeInfo.getId()) {
                                toImgaeInfo = imgaeInfo;
                                imgaeInfo.setShowFrame(false);
                            }
                        }
                    }

                }
            }
        }

        if (fromImgaeInfo != null && toImgaeInfo != null && fromImgaeInfo != toImgaeInfo) {
            // exChangeParams exchanges the two cells' content for the current mode. An open filter
            // bar is then closed, and changeImages redraws both ids.
            fromImgaeInfo.exChangeParams(puzzleMode, toImgaeInfo);
            // 把滤镜设置的框隐藏
            if (picFilterSelectListener != null) {
                if (picFilterBar.getVisibility() == View.VISIBLE) {
                    picFilterSelectListener.onNoFilterSelected();
                }
            }
            if (puzzleInfo != null) {
                puzzleInfo.changeImages(sourceDestIds);
            }
        }
    }

    /**
     * 打开照片选择页面替换指定位置的图片或视频
     */
    private void showImagePicker(final int id) {
        // Replaces a cell's image or video through the photo picker. In mode 16389 the picker
        // follows the cell's current media. A cell whose first item is an ImageInfo allows up to 6
        // pictures with model 16730373; otherwise one video with model 16730374. The current items
        // are preselected. Other modes pick one image with 16730372.
        List<PuzzleData> puzzleDatas = puzzleInfo.getPuzzleDatas();
        final Object[] pieceData = findPieceData(puzzleDatas, id);


        if (pieceData != null) {
            final RotationImg rotationImg = (RotationImg) pieceData[0];
            // Slot 1 is the PuzzleData index, not the cell position.
            final int posotion = (int) pieceData[1];
            if (rotationImg != null) {
                final PuzzleData puzzleData = puzzleDatas.get(0);

                // The picker result is routed by purpose: 16730372 replaces the image in place,
                // and 16730373 or 16730374 go to replaceVideo. Only the first picked item is used
                // for images, and only when it is an ImageInfo.
                OnNextBtnClickListener listener = new OnNextBtnClickListener() {
                    @Override
                    public void onNextBtnClick(int purpose, List<CameraInfo> list) {
                        puzzleFrame.setToolBarLocation(-1, null);
                        int destIndex = -1;


                        if (purpose == 16730372) {
                            if (list != null && list.size() > 0) {
                                if ((puzzleMode == 16390) && (pieceData != null) && pieceData.length == 4) {
                                    Object polygonLayout = pieceData[2];
                                    if (polygonLayout instanceof PolygonLayoutInfo) {
                                        PolygonLayoutInfo layoutInfoTemp = (PolygonLayoutInfo) polygonLayout;
                                        if (layoutInfoTemp != null) {
                                            CameraInfo cameraInfo = list.get(0);
                                            if (cameraInfo instanceof ImageInfo) {
                                                ImageInfo imageInfo = (ImageInfo) cameraInfo;
                                                // tempRotation is the cell's existing RotationImg,
                                                // so the new path and rotation apply in place. The
                                                // same object is also stored at index id of the
                                                // first PuzzleData's rotation array.
                                                RotationImg tempRotation = rotationImg;
                                                tempRotation.setPic(imageInfo.getPath());
                                                tempRotation.setRotation(imageInfo.getRotation());
                                                layoutInfoTemp.setReloadImg(id, false);
                                                destIndex = id;
                                                puzzleInfo.getPuzzleDatas().get(0).getRotationImg()[id] = tempRotation;
                                            }
                                        }
                                    }
                                } else if (pieceData != null && pieceData.length == 3) {
                                    // Outside mode 16390, a new RotationImg goes into the
                                    // PuzzleImgaeInfo and into the matching slot of its
                                    // PuzzleData's rotation array, found by identity.
                                    Object puzzleImgaeInfo = pieceData[2];
                                    if (puzzleImgaeInfo instanceof PuzzleImgaeInfo) {
                                        PuzzleImgaeInfo puzzleImgaeInfotemp = (PuzzleImgaeInfo) puzzleImgaeInfo;
                                        if (puzzleImgaeInfotemp != null) {
                                            CameraInfo cameraInfo = list.get(0);
                                            if (cameraInfo instanceof ImageInfo) {
                                                ImageInfo imageInfo = (ImageInfo) cameraInfo;
                                                RotationImg tempRotation = new RotationImg();
                                                tempRotation.setPic(imageInfo.getPath());
                                                tempRotation.setRotation(imageInfo.getRotation());
                                                puzzleImgaeInfotemp.setRotationImg(tempRotation);
                                                destIndex = puzzleImgaeInfotemp.getId();
                                                for (int i = 0; i < puzzleInfo.getPuzzleDatas().size(); i++) {
                                                    TemplateInfo templateInfo = puzzleInfo.getPuzzleDatas().get(i).getTemplateInfo();
                                                    if (templateInfo != null) {
                                                        if (templateInfo.getPuzzleImgaeInfos() != null) {
                                                            for (int j = 0; j < templateInfo.getPuzzleImgaeInfos().length; j++) {
                                                                if (puzzleImgaeInfotemp == templateInfo.getPuzzleImgaeInfos()[j]) {
                                                                    puzzleInfo.getPuzzleDatas().get(i).getRotationImg()[j] = tempRotation;
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }

                                                }
                                            }
                                        }
                                    }
                                }

                                // When the cell lies in the first PuzzleData and a replacement
                                // happened, slot 9 of page arguments 40 gets the new item at
                                // destIndex, if that list is long enough.
                                if (posotion == 0 && destIndex != -1) {
                                    Object[] objects = MainActivity.getInstance().getPageArgs(40);
                                    if (objects != null && objects.length >= 9) {
                                        List<CameraInfo> videoList = (List<CameraInfo>) objects[9];
                                        if (videoList.size() > destIndex) {
                                            videoList.set(destIndex, list.get(0));
                                        }
                                        MainActivity.getInstance().putPageArgs(40, objects);
                                    }
                                }
                            }
                            // Overlays close, and then only the replaced id is refreshed.
                            MainActivity.getInstance().clearAllPages();
                            //只刷新替换的图片
                            if (puzzleInfo != null) {
                                int[] temp = {id};
                                puzzleInfo.changeImages(temp);
                            }
                        } else if (purpose == 16730374 || purpose == 16730373) {//拼视频
                            replaceVideo(puzzleData, list, (UserVideoInfo) rotationImg, id);
                        }

                    }
                };

                PhotoPickerPage photoPickerPage = new PhotoPickerPage(getContext());
                photoPickerPage.setPageBackground(null);

                if (this.puzzleMode == 16389) {
                    List<CameraInfo> listImageInfoList = ((UserVideoInfo) rotationImg).listImageInfoList;
                    boolean isVideo = true;
                    if (listImageInfoList.get(0) instanceof ImageInfo) {
                        isVideo = false;
                    }
                    if (isVideo) {
                        photoPickerPage.setModel(16730374);
                        photoPickerPage.setCount(1, 1);
                    } else {
                        photoPickerPage.setModel(16730373);
                        photoPickerPage.setCount(6, 1);
                    }
                    photoPickerPage.setSelectInfos(listImageInfoList);
                    photoPickerPage.setOnNextClickListener(listener);
                } else {
                    photoPickerPage.setModel(16730372);
                    photoPickerPage.setOnNextClickListener(listener);
                }
                MainActivity.getInstance().showOverlay(photoPickerPage);
            }
        }
    }

    /**
     * Builds a new UserVideoInfo on the pool thread, keeping part of the old cell's parameters,
     * then replaces the cell on the main thread through pageListener. A single VideoInfo becomes a
     * real video whose path, first frame, rotation, size and duration are read natively. Any other
     * selection becomes a picture-based video.
     */
    private void replaceVideo(final PuzzleData puzzleData, final List<CameraInfo> list, final UserVideoInfo userVideoInfo, final int id) {
        final ClipVideoPage.ReplaceUserVideoListener pageListener = new ClipVideoPage.ReplaceUserVideoListener() {
            @Override
            public void onReplaceVideo(UserVideoInfo info) {
                // On replacement, the picked-media list is synced, the old UserVideoInfo takes the
                // new parameters and drops its adjustments, and only this id is refreshed.
                UserVideoInfo[] currentRotationImg = (UserVideoInfo[]) puzzleData.getRotationImg();
                syncSelectedMediaList(info, currentRotationImg);
                userVideoInfo.replaceVideoParams(info);
                userVideoInfo.clearAdjustParams();
                MainActivity.getInstance().clearAllPages();
                if (puzzleInfo != null) {
                    int[] temp = {id};
                    puzzleInfo.changeImages(temp);
                }

                MainActivity.instance.clearAllPages();
            }
        };
        // The wait dialog ignores outside taps. It is dismissed on the main thread once the new
        // info is ready.
        final ProgressDialog dialog = new ProgressDialog(getContext());
        dialog.setMessage(ChangeLanguageHelper.getString(R.string.resetloginpswpage_wait));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        PuzzleThreadPoolUtils.getPool().execute(new Runnable() {
            @Override
            public void run() {
                //保留原视频的部分参数
                final UserVideoInfo info = new UserVideoInfo();
                // The declared type already is UserVideoInfo, so this check is false only for a
                // null old info, in which case nothing is kept.
                if (userVideoInfo instanceof UserVideoInfo) {
                    info.keepPartParams(userVideoInfo);
                }
                if (list.size() == 1 && list.get(0) instanceof VideoInfo) {
                    info.videoPath = list.get(0).getPath();
                    info.pic = VideoPuzzleUtils.extractFrame(info.videoPath, 0);
                    info.rotation = NativeUtils.getRotateAngleFromFile(info.videoPath);
                    Integer width = new Integer(-1);
                    Integer height = new Integer(-1);
                    NativeUtils.getVideoWidthAndHeight(info.videoPath, width, height);
                    info.srcVideoWidth = width;
                    info.srcVideoHeight = height;

                    int videoTime = (int) NativeUtils.getDurationFromFile(info.videoPath);
                    // A length of at most 10 skips clipping and sets duration to 1000 times that
                    // value; for example, 8 gives 8000. Longer videos keep whatever needClip the
                    // new info holds, and ClipVideoPage opens when it is set.
                    if (videoTime <= 10) {
                        info.duration = videoTime * 1000;
                        info.needClip = false;
                    }

                    info.listImageInfoList.add(list.get(0));

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.instance.clearAllPages();
                            dialog.dismiss();
                            if (info.needClip) {
                                ClipVideoPage page = new ClipVideoPage(context);
                                List<UserVideoInfo> list = new ArrayList<>();
                                list.add(info);
                                page.setVideoList(list);
                                page.setReplaceUserVideoListener(pageListener);
                                MainActivity.instance.showOverlay(page);
                            } else {
                                pageListener.onReplaceVideo(info);
                            }
                        }
                    });
                } else {
                    //图片需要合成视频
                    for (int i = 0; i < list.size(); i++) {
                        // Each picked picture path is added to imgs and to the picker list.
                        // Picture videos need no compression or clipping.
                        info.imgs.add(list.get(i).getPath());
                        info.listImageInfoList.add(list.get(i));
                    }
                    info.picMixVideo = true;
                    info.needCompress = false;
                    info.needClip = false;
                    if (info.picMixVideo) {
                        // The per-position JSON comes from the template's picture-to-video list.
                        // When the position is in range, it becomes the more-pictures JSON, and
                        // also jsonPath if there is more than one picture. Otherwise jsonPath is
                        // one_p2v.json. For example, with a two-entry list and three pictures,
                        // position 1 uses entry 1 and position 2 the default.
                        List<String> imgToVideoJson = MixVideoHelper.getPic2VideoJsonList(puzzleData.mStyleBean.templatePreview, puzzleData.mPicNumber);
                        if (info.position < imgToVideoJson.size()) {
                            info.setMorePic2VideoJson(imgToVideoJson.get(info.position));
                        }

                        if (info.imgs.size() > 1) {
                            if (info.position < imgToVideoJson.size()) {
                                info.jsonPath = imgToVideoJson.get(info.position);
                            } else {
                                info.jsonPath = "data/one_p2v.json";
                            }

                        } else {
                            info.jsonPath = "data/one_p2v.json";
                        }
                    }
                    // The first picture stands as the cell's image, with its EXIF rotation.
                    info.pic = list.get(0).getPath();
                    info.rotation = Utils.getExifRotation(list.get(0).getPath());

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.instance.clearAllPages();
                            dialog.dismiss();
                            pageListener.onReplaceVideo(info);
                        }
                    });

                }
            }
        });
    }

    /**
     * 滤镜入口
     *
     * @param id
     */
    private void editFilter(int id) {
        // Opens the slide-in filter bar for one cell. Mode 16390 reads the filter from the
        // layout's map by id and the picture from the rotation image; other modes read both from
        // the PuzzleImgaeInfo. The bar is shown, and the bottom bar hidden, only when showFilter
        // accepts the picture.
        TongJi.godpolicy.trackScreenView(R.string.页面_拼图_编辑页_滤镜列表, context);
        TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_点击图片_点击图片菜单条_滤镜, context);

        Object[] objs = findPieceData(puzzleInfo.getPuzzleDatas(), id);
        TepFilterInfo tepFilterInfo = null;
        String vp = null;
        if (puzzleMode == 16390) {
            PolygonLayoutInfo polygonLayoutInfo = (PolygonLayoutInfo) objs[2];
            if (polygonLayoutInfo != null) {
                tepFilterInfo = polygonLayoutInfo.getTepFilterInfo().get(id);
                vp = ((RotationImg) objs[0]).getPic();
            }
        } else {

            PuzzleImgaeInfo puzzleImgaeInfo = (PuzzleImgaeInfo) objs[2];
            if (puzzleImgaeInfo != null) {
                tepFilterInfo = puzzleImgaeInfo.getTepFilterInfo();
                vp = puzzleImgaeInfo.getRotationImg().getPic();
            }
        }

        if (vp != null) {

            //显示底部滤镜显示栏
            if (picFilterBar.showFilter(vp, tepFilterInfo, id)) {
                picFilterBar.setOnPicFilterSelectListener(picFilterSelectListener);
                picFilterBar.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_left_in);
                picFilterBar.startAnimation(animation);
                bottomView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Opens FilterEditPage for a video cell after hiding the soft keyboard. A picture-based video
     * first takes its cell's size. Its temporary images are prepared on the pool thread behind a
     * wait dialog, and it is rendered in a PreviewPhotoPage. That page's onError supplies the
     * rendered path, which becomes videoPath 30 ms later, just before the filter page opens. Real
     * video cells open the filter page directly.
     */
    private void editVideoFilter(final int id) {
        TongJi.godpolicy.trackScreenView(R.string.页面_拼图_编辑页_滤镜列表, context);
        TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_点击图片_点击图片菜单条_滤镜, context);
        Utils.hideSoftInput(getContext(), getApplicationWindowToken());

        Object[] objs = findPieceData(puzzleInfo.getPuzzleDatas(), id);
        final PuzzleImgaeInfo puzzleImgaeInfo = (PuzzleImgaeInfo) objs[2];
        final UserVideoInfo userVideoInfo = (UserVideoInfo) objs[0];
        if (userVideoInfo != null && userVideoInfo.picMixVideo) {
            userVideoInfo.setSrcVideoWidth(puzzleImgaeInfo.getImgRect().width());
            userVideoInfo.setSrcVideoHeight(puzzleImgaeInfo.getImgRect().height());

            final ProgressDialog dialog = new ProgressDialog(getContext());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage(ChangeLanguageHelper.getString(R.string.resetloginpswpage_wait));
            dialog.show();
            // setCancelable(false) also keeps back from closing the dialog while the images are
            // prepared.
            dialog.setCancelable(false);
            PuzzleThreadPoolUtils.getPool().execute(new Runnable() {//生成或获取视频
                @Override
                public void run() {
                    // The temporary images are reused when six already exist, the same count
                    // prepareVideo checks.
                    if (userVideoInfo.getTmpImgs().size() != 6) {
                        MixVideoHelper.createTmpImgs(puzzleImgaeInfo, userVideoInfo, puzzleImgaeInfo.getImgRect());
                    }
                    userVideoInfo.type = 39085332;

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            PreviewPhotoPage page1 = new PreviewPhotoPage(context);
                            page1.setData(userVideoInfo, new GLRequestListener() {
                                @Override
                                public void onComplete() {

                                }

                                @Override
                                public void onError(final String path) {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            MainActivity.instance.closeActiveOverlay();

                                            userVideoInfo.videoPath = path;

                                            FilterEditPage page2 = new FilterEditPage(context);
                                            page2.setEditInfo(userVideoInfo, id);
                                            page2.setEditFilterListener(picFilterSelectListener);
                                            dialog.dismiss();
                                            MainActivity.instance.showOverlay(page2);
                                        }
                                    }, 30);
                                }
                            });
                            MainActivity.instance.showOverlay(page1);
                        }
                    });
                }
            });
        } else {
            FilterEditPage page2 = new FilterEditPage(context);
            page2.setEditInfo(userVideoInfo, id);
            page2.setEditFilterListener(picFilterSelectListener);
            MainActivity.instance.showOverlay(page2);
        }
    }

    /**
     * The bar starts invisible, Utils.getRealPixel(342) high and aligned to the bottom; editFilter
     * makes it visible.
     */
    private void initFilterBar() {
        picFilterBar = new PicFilterBar(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(342));
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);  //RelativeLayout
        layoutParams.bottomMargin = Utils.getRealPixel(8);
        picFilterBar.setVisibility(INVISIBLE);
        addView(picFilterBar, layoutParams);
    }

    /**
     * 设置调整按钮的透明度
     */
    public void setAdjustBtnAlph() {
        // Sets full opacity when any cell holds a picture-based video, otherwise 0.2. For example,
        // three cells with one picture video give 1. Each cell's image is cast to UserVideoInfo,
        // so this is for mode 16389.
        PuzzleImgaeInfo[] ps = this.puzzleInfo.getPuzzleDatas().get(0).getTemplateInfo().getPuzzleImgaeInfos();
        boolean canClip = false;
        for (PuzzleImgaeInfo p : ps) {
            if (p != null && ((UserVideoInfo) p.getRotationImg()).isPicMixVideo()) {
                canClip = true;
                break;
            }
        }

        if (canClip) {
            bottomView.setAdjustBtnLayoutAlph(1);
        } else {
            bottomView.setAdjustBtnLayoutAlph(0.2f);
        }
    }


    /**
     * NoDoubleClickListener debounces repeated taps. Every top-bar tap first closes the filter
     * bar. Cancel goes through onBackPressed and so reaches handleBack; ok opens the save page.
     */
    private View.OnClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            if (closeFilterBarListener != null) {
                closeFilterBarListener.onCloseFilterBar();
            }
            if (v == cancelBtn) {
                TongJi.trackEvent("拼图制作/左上角返回按钮");
                TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_主页面_返回, context);
                MainActivity.instance.onBackPressed();
            } else if (v == okBtn) {
                TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_主页面_点击保存, context);
                savePuzzle();
            }
        }
    };


    @Override
    public boolean onActivityResumed() {
        // Refreshes the filter list when Configure reports the colorful set unlocked. After the
        // VIP dialog, it redraws once if the watermark flag is now free.
        if (Configure.isColorfulUnlocked()) {
            picFilterBar.refreshAdapter();
        }

        if (Configure.isWatermarkFree() && waitingForVip) {  //刷新处理
            waitingForVip = false;
            if (puzzleFrame != null) {
                puzzleFrame.invalidatePuzzle(null);
            }
        }

        return super.onActivityResumed();
    }


    @Override
    public void onClose() {
        // Resets the system UI and shuts down the puzzle thread pool. It then detaches the
        // listeners this page gave to the label helper, puzzleInfo, the frame and the filter bar,
        // and calls recycle2 on puzzleInfo.
        SystemUI.resetSystemUi(getContext());
        PuzzleThreadPoolUtils.shutdownPool();
        DrawLabelHelper.getInstance().setInvalidateCallBack((PuzzleInvalidateCallBack) null);
        puzzleInfo.setInvalidateCallBack((PuzzleInvalidateCallBack) null);
        puzzleInfo.setViewClickListener((PuzzleViewClickListener) null);
        puzzleFrame.setPuzzleToolBarClickListener(null);
        puzzleFrame.setPuzzleBottomBgVisListener(null);
        if (puzzleInfo != null) {
            puzzleInfo.recycle2();
        }
        // With this field null, later canExit and editText calls skip the filter-bar check.
        closeFilterBarListener = null;
        picFilterBar.setOnPicFilterSelectListener(null);
    }


    /**
     * Decides how back is handled; true keeps the page open. The draft-selection globals are
     * cleared on every back press. An open filter bar is closed first and consumes the press. When
     * canExit is false, the confirmation dialog opens and consumes the press. Otherwise
     * PuzzleBackManager drops image and layout info, loads the current info and clears its id map,
     * and false lets the page close.
     */
    private boolean canExit() {
        boolean ret = false;
        //清除草稿的选择记录
        DraftGlobalData.selectedDraftId = null;
        DraftGlobalData.overwriteLastSaved = false;
        DraftGlobalData.lastSavedDraftPath = null;
        DraftGlobalData.isDraftReady = false;
        DraftGlobalData.selectedTemplateJson = null;
        //优先关闭滤镜栏，其次是退出页面
        if (closeFilterBarListener != null && closeFilterBarListener.onCloseFilterBar()) {
            ret = true;
        } else {
            if (!canExit) {
                Bitmap bitmap = ScreenCutUtils.captureThumbnailEighth((Activity) (this.getContext()));
                CustomDialog dialog = new CustomDialog(getContext(), bitmap, ChangeLanguageHelper.getString(R.string.puzzlespage_confirm_exit_tips),
                        ChangeLanguageHelper.getString(R.string.puzzlespage_cancel), ChangeLanguageHelper.getString(R.string.puzzlespage_exit),
                        new CustomDialog.Listener() {
                            @Override
                            public void onCancel() {
                                // canExit is set before the replayed back press, so that press
                                // takes the closing branch.
                                canExit = true;
                                MainActivity.instance.onBackPressed();

                            }

                            @Override
                            public void onConfirm() {

                                // canExit stays false, so the page stays open and the next back
                                // press asks again.
                                canExit = false;
                            }
                        });
                MainActivity.instance.showOverlay(dialog);
                ret = true;
            } else {
                PuzzleBackManager.getInstance().clearImageInfos();
                PuzzleBackManager.getInstance().clearLayoutInfo();
                PuzzleBackManager.getInstance().loadFromPuzzleInfo(puzzleInfo);
                PuzzleBackManager.getInstance().clearIdMap();
            }

        }
        return ret;
    }

    @Override
    public boolean handleBack() {
        // true means the press was handled here and the page stays open.
        return canExit();
    }
}
