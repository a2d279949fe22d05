/*
 * Shows the saved drafts as a grid page and lets the user open, copy, delete or clear them. The
 * constructor builds the top bar and grid, slides the page in, then calls loadDrafts, refreshGrid
 * and downloadPendingStyles in that order. loadDrafts turns each record of the shared
 * DraftBoxDatas.drafts list (at most 10) into a cloned TemplatePreview carrying a Draft. It wraps
 * each one in a ThumbInfo for the ImageAdapter. Grid events come back through thumbListener, and
 * the draft count kept in Configure drives the title. On back, the page slides out, re-enters
 * MainActivity's back handling and, if a draft was chosen, hands its style to mSelectListener.
 */
package cn.garmevio.pageDraftList;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.DraftBox.Draft;
import cn.garmevio.DraftBox.DraftBoxDatas;
import cn.garmevio.DraftBox.DraftBoxUtils;
import cn.garmevio.config.Configure;
import cn.garmevio.DraftBox.DraftBoxData;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.wrapper.DraftManager;
import cn.garmevio.data.wrapper.TemplatePreviewUtils;
import cn.garmevio.jane.download.StyleResDownLoad;
import cn.garmevio.exception.LeakWatcher;
import cn.garmevio.gridview.RefreshGridView;
import cn.garmevio.jane.IPage;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.jane.parser.ParseJsonUtils;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.pageModelList.ImageAdapter;
import cn.garmevio.pageModelList.ModelListPage;
import cn.garmevio.jane.page.OpenCloseListener;
import cn.garmevio.pageModelList.ThumbInfo;
import cn.garmevio.pageModelList.ThumbItem;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.widget.AlertDialog;
import cn.garmevio.widget.CustomDialog;
import com.velrivex.common.photopicker.ImageStore;
import com.velrivex.ctrls.ImageButton;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.util.Utils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DraftListPage extends RelativeLayout implements IPage {

    /**
     * Log tag taken from the runtime class, so a subclass would log under its own name.
     */
    String tag = getClass().getName();

    Context context;

    /**
     * Only recycleBackground reads this, and that method casts it to BitmapDrawable before freeing
     * its bitmap.
     */
    private Drawable background = null;

    /**
     * 0 means tapping a draft opens the editor through openDraftPreview. Any other value passes
     * the parsed style to mSelectListener instead. The value is also handed to the ImageAdapter.
     */
    int pageType = 0;

    /**
     * When true and pageType is not 0, choosing a draft first asks the user to confirm giving up
     * the current edit.
     */
    boolean isEditing = false;

    /**
     * Created on the thread that builds the page. The download thread posts dialog dismissal
     * through it, and the open animation delays canOpen with it.
     */
    Handler handler = new Handler();
    ImageLoader imageLoader = null;

    /**
     * Cloned previews, one per draft whose template record was found, with the newest record first
     * after loadDrafts; each clone carries its Draft.
     */
    List<TemplatePreview> previews = new ArrayList<TemplatePreview>();
    private ArrayList<DraftBoxDatas.draftdata> invalidDrafts = new ArrayList<DraftBoxDatas.draftdata>();//没有模板内容的草稿
    /**
     * The stored (not cloned) previews whose needDown flag was true during loadDrafts; the
     * download thread iterates this list.
     */
    List<TemplatePreview> needDownload = new ArrayList<TemplatePreview>();

    /**
     * Remembered only on the pageType 0 path, just before the editor is opened.
     */
    TemplatePreview selectedPreview;

    /**
     * Scaled spacing: the back button's left margin, with half of it used as the grid's top
     * margin.
     */
    private int padding = Utils.scaleSize(18);

    /**
     * Scratch params reused by each init method; every method assigns a fresh instance before its
     * addView, and updateTitle overwrites it too.
     */
    private RelativeLayout.LayoutParams layoutParams = null;

    private RelativeLayout topBar = null;
    private RelativeLayout contentLayout = null;
    ImageButton backButton = null;
    private TextView titleView = null;
    ImageButton clearButton = null;

    /**
     * Nothing to restore; the list is rebuilt from DraftBoxDatas.drafts in the constructor.
     */
    @Override
    public void onRestore() {

    }

    /**
     * Shared by the back and clear buttons; the branch is chosen by comparing the clicked view
     * against each field.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Blocks repeated taps: the view stays unclickable for 1.5 s, and a new Handler on the
            // UI thread re-enables it.
            view.setClickable(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (view != null) view.setClickable(true);
                }
            }, 1500L);
            if (view == backButton) {
                MainActivity.instance.onBackPressed();
                PLog.debug(tag, "MainActivity.instance.onBackPressed();");
            }
            else if (view == clearButton) {
                // With no drafts shown, no confirmation dialog is raised.
                if (previews == null || previews.size() <= 0) {
                    return;
                }
                // The context must be an Activity or this cast throws ClassCastException; the
                // current screen bitmap is handed to the dialog.
                Bitmap bmp = Utils.takeScreenshot((Activity) context);
                CustomDialog d = new CustomDialog(context, bmp, "是否清空草稿箱？", "取消", "清空", new CustomDialog.Listener() {
                    // The clearing work runs in the listener's onCancel callback; onConfirm does
                    // nothing.
                    @Override
                    public void onCancel() {
                        // DraftManager is closed before any draft files are deleted.
                        DraftManager.close();
                        boolean modified = false;
                        //删除草稿箱文件已经预览界面修改isDraft已经；更新内存中的数据
                        Iterator<TemplatePreview> it = previews.iterator();
                        // Every draft except the one matching DraftBoxDatas.editingDraftId is
                        // deleted. For each deleted draft, isDraft is cleared on the clone and on
                        // the stored record fetched again by template id, and that stored record
                        // is saved.
                        while (it.hasNext()) {
                            TemplatePreview draftPreview = it.next();
                            if (!draftPreview.draft.draftId.equals(DraftBoxDatas.editingDraftId)) {
                                DraftBoxUtils.deleteDraft(draftPreview.draft.draftId);
                                draftPreview.setIsDraft(false);
                                // The first argument is whether the theme equals 7. The stored
                                // record is updated separately, because the element in previews is
                                // a clone.
                                TemplatePreview preview = TemplatePreviewUtils.getPreview(draftPreview.getTheme().intValue() == 7, draftPreview.getFile_tracking_id());
                                if (preview != null) {
                                    preview.setIsDraft(false);
                                    TemplatePreviewUtils.updatePreview(preview);
                                }
                                modified = true;
                            } else {
                                // The draft being edited survives. An information dialog is shown,
                                // and isDraft is set back to true on both copies so its template
                                // still counts as having a draft.
                                Bitmap bmp = Utils.takeScreenshot((Activity) context);
                                CustomDialog d = new CustomDialog(context, bmp,
                                        "正在编辑的稿件不能删除", null, "确定", new CustomDialog.Listener() {
                                    @Override
                                    public void onConfirm() {

                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                                MainActivity.instance.showOverlay(d);
                                //其他同一个模板的isdraft 恢复为true
                                draftPreview.setIsDraft(true);
                                TemplatePreview preview = TemplatePreviewUtils.getPreview(draftPreview.getTheme().intValue() == 7, draftPreview.getFile_tracking_id());
                                if (preview != null) {
                                    preview.setIsDraft(true);
                                    TemplatePreviewUtils.updatePreview(preview);
                                }
                            }
                        }
                        //更新界面
                        if (modified) {
                            // Only when something was deleted are the drafts reloaded from the
                            // shared list and the grid rebuilt, which also refreshes the title
                            // count.
                            loadDrafts(DraftBoxDatas.drafts);
                            refreshGrid();
                        }
                    }

                    @Override
                    public void onConfirm() {

                    }
                });
                MainActivity.instance.showOverlay(d);
            }
        }
    };

    public RefreshGridView gridView;
    public ImageAdapter adapter;

    /**
     * Grid rows in the same order as previews; refreshGrid hands this exact list to the adapter,
     * so removing from it removes the row.
     */
    ArrayList<ThumbInfo> thumbInfos = new ArrayList<ThumbInfo>();

    ProgressDialog loadingDialog;

    /**
     * Given to the ImageAdapter for grid events. It is also passed into openDraftPreview, so a
     * draft with missing images is deleted through onThumbSelected.
     */
    ThumbItem.Listener thumbListener = new ThumbItem.Listener() {

        @Override
        public void onPreviewChosen(final TemplatePreview preview, StyleBean bean) {
            if (preview != null) {
                // The downloaded flag is reset on every chosen preview before either path runs.
                preview.setDownedSuccess(false);
                if (pageType == 0) {
                    selectedPreview = preview;
                    openDraftPreview(context, preview, thumbListener);
                } else {
                    if (preview != null && preview.draft != null && preview.draft.draftId != null) {
                        // While another draft is being edited, the switch waits for the dialog's
                        // onCancel callback. That callback uses the styleBean already stored on
                        // the preview rather than parsing JSON again.
                        if (isEditing) {
                            Bitmap bmp = Utils.takeScreenshot((Activity) context);
                            CustomDialog d = new CustomDialog(context, bmp, "是否放弃编辑当前稿件?", "取消",
                                    "确定", new CustomDialog.Listener() {
                                @Override
                                public void onCancel() {
                                    StyleBean style = null;
                                    style = preview.styleBean;
                                    if (mSelectListener != null&&style!=null) {
                                        styleBean = style;
                                        PLog.debug(tag, style.toString());
                                        // Order matters: fromDraft marks the next page as coming
                                        // from a draft, and needReload false stops onBack from
                                        // calling reloadPics. All pages are cleared before the
                                        // style reaches mSelectListener, with a null preview.
                                        DraftBoxDatas.fromDraft = true;
                                        if(styleBean!=null){
                                            needReload = false;
                                            MainActivity.instance.clearAllPages();
                                            mSelectListener.onPreviewChosen(null, styleBean);
                                        }

                                    }
                                }

                                @Override
                                public void onConfirm() {
                                }
                            });
                            MainActivity.instance.showOverlay(d);
                        } else {
                            StyleBean style = null;
                            //解析JSON
                            style = ParseJsonUtils.parseStyleJson(context, preview);
                            // If the JSON cannot be parsed into a style, or there is no select
                            // listener, nothing happens apart from the tracking event below.
                            if (mSelectListener != null&&style!=null) {
                                styleBean = style;
                                DraftBoxDatas.fromDraft = true;
                                needReload = false;
                                MainActivity.instance.clearAllPages();
                                mSelectListener.onPreviewChosen(null, styleBean);
                            }
                        }
                    }
                }
                // Fires for every non-null preview, whichever branch ran.
                TongJi.trackEvent(preview.getTracking_code() + "");
            }
        }

        @Override
        public void onThumbSelected(final TemplatePreview preview, final ThumbInfo thumbInfo) {
            PLog.debug(tag, " delete(TemplatePreview templatePreview) - ");
            if (preview != null && preview.draft != null && preview.draft.draftId != null) {
                // The draft currently being edited is never deleted here; only an information
                // dialog appears.
                if (preview.draft.draftId.equals(DraftBoxDatas.editingDraftId)) {
                    Bitmap bmp = Utils.takeScreenshot((Activity) context);
                    CustomDialog d = new CustomDialog(context, bmp,
                            "正在编辑的稿件不能删除", null, "确定", new CustomDialog.Listener() {
                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    MainActivity.instance.showOverlay(d);
                } else {
                    Bitmap bmp = Utils.takeScreenshot((Activity) context);
                    CustomDialog d = new CustomDialog(context, bmp, "是否删除当前模板?", "取消",
                            "确定", new CustomDialog.Listener() {
                        @Override
                        public void onCancel() {
                            // Deletion counts only if the row is still in thumbInfos and
                            // deleteDraft reports success; otherwise the user sees a failure
                            // toast.
                            if (thumbInfos.contains(thumbInfo)&&DraftBoxUtils.deleteDraft(preview.draft.draftId)) {
                                // Counts the remaining records in the shared draft list that use
                                // the same template id, after deleteDraft returned. For example,
                                // one other draft of the same template gives 1 and the flag update
                                // below runs, while two others give 2 and it is skipped.
                                int invalidCount = 0;
                                if (mDrafts != null && mDrafts.size() > 0) {
                                    for (int i = 0; i < mDrafts.size(); i++) {
                                        DraftBoxDatas.draftdata saveData = mDrafts.get(i);
                                        if (saveData != null) {
                                            PLog.debug(tag, "saveData.JsonID-- " + saveData.jsonId);
                                            if (preview.getFile_tracking_id().equals(saveData.jsonId)) {
                                                invalidCount++;
                                            }
                                        }

                                    }
                                }
                                if(invalidCount<2){
                                    preview.setIsDraft(false);
                                    TemplatePreview preview1 = TemplatePreviewUtils.getPreview(preview.getTheme().intValue() == 7, preview.getFile_tracking_id());
                                    if (preview1 != null) {
                                        preview1.setIsDraft(true);
                                        TemplatePreviewUtils.updatePreview(preview1);
                                    }
                                }
                                // The row is removed in place and the adapter notified, instead of
                                // calling loadDrafts again.
                                thumbInfos.remove(thumbInfo);
                                adapter.notifyDataSetChanged();
                                // The count lives in Configure rather than being derived from
                                // thumbInfos. It is decremented and clamped, so a count already at
                                // 0 becomes -1 and is reset to 0.
                                Configure.setDraftCount(Configure.getDraftCount() - 1);
                                if (Configure.getDraftCount() < 0) {
                                    Configure.setDraftCount(0);
                                }
                                updateTitle();
                            } else {
                                Toast.makeText(context, "稿件删除失败！", Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onConfirm() {
                        }
                    });
                    MainActivity.instance.showOverlay(d);
                }
            }
        }

        @Override
        public void onPreviewEdit(TemplatePreview preview) {
            int maxItems = 10;
            PLog.debug(tag, "复制之前saveData.size() - " + DraftBoxDatas.drafts.size());
            if (mDrafts.size() < maxItems) {
                // The copy is made before the matching row is searched for.
                DraftBoxDatas.draftdata saveData = DraftBoxUtils.copyDraft(preview.draft.draftId);
                // Finds the row showing this preview; a row's data may be the preview itself or a
                // StyleBean wrapping it.
                for (int i = 0; i < thumbInfos.size(); i++) {
                    ThumbInfo info = thumbInfos.get(i);
                    TemplatePreview tPreview = null;
                    if (info.data != null) {
                        if (info.data instanceof TemplatePreview) {
                            tPreview = (TemplatePreview) info.data;
                        } else if (info.data instanceof StyleBean) {
                            tPreview = ((StyleBean) info.data).templatePreview;
                        }
                        if (preview.equals(tPreview)) {
                            // The copy is a fresh clone holding the new record's Draft and
                            // thumbnail. needDown is false, so it never joins the download list.
                            TemplatePreview templatePreview = (TemplatePreview) preview.clone();
                            templatePreview.draft = convertToDraft(saveData);
                            templatePreview.setThumb_120(saveData.smallPic);
                            templatePreview.setNeedDown(false);
                            ThumbInfo thumbInfo = new ThumbInfo();
                            thumbInfo.data = templatePreview;
                            thumbInfo.height = templatePreview.getHeight();

                            // The copy goes to the top of the grid, and the search stops at the
                            // first match.
                            thumbInfos.add(0, thumbInfo);
                            previews.add(templatePreview);
                            adapter.notifyDataSetChanged();
                            // The count rises by one and is kept at least 1 after a copy.
                            Configure.setDraftCount(Configure.getDraftCount() + 1);
                            if (Configure.getDraftCount() < 1) Configure.setDraftCount(1);
                            updateTitle();
                            Configure.clearAll();
                            break;
                        }
                    }
                }
            } else {
                Toast.makeText(context, "草稿箱已满,复制稿件失败！", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * True until the exit animation finishes; onBack returns this value.
     */
    boolean isBack = true;
    /**
     * Set while the exit animation runs, so repeated back presses do not restart it.
     */
    boolean isAnimating = false;

    /**
     * canOpen fires 500 ms after the open animation ends; canClose fires on the first onBack,
     * after which the field is cleared so it fires once.
     */
    OpenCloseListener openCloseListener;

    /**
     * Set when a draft is chosen on a non-zero pageType; forwarded again to mSelectListener when
     * the exit animation ends.
     */
    StyleBean styleBean;


    /**
     * Builds a Draft with one RotationImg per image record. For example, one record with rotation
     * "90" gives a single RotationImg with rotation 90. A record with no image list yields null.
     * Integer.parseInt throws NumberFormatException for a rotation that is not an integer.
     */
    public static Draft convertToDraft(DraftBoxDatas.draftdata saveData) {
        Draft draft = null;
        ArrayList<DraftBoxDatas.ImgsData> imgsDatas = saveData.imgs;
        if (imgsDatas != null) {
            draft = new Draft();
            int imgLenth = imgsDatas.size();
            RotationImg[] imgs = new RotationImg[imgLenth];
            for (int k = 0; k < imgLenth; k++) {
                DraftBoxDatas.ImgsData imgsData = imgsDatas.get(k);
                imgs[k] = new RotationImg();
                imgs[k].pic = imgsData.path;
                imgs[k].rotation = Integer.parseInt(imgsData.rotation);
            }
            draft.imgs = imgs;
            draft.draftId = saveData.draftId;
        }
        return draft;
    }
    /**
     * Opens a draft in the puzzle editor. It is static so callers without a page instance can use
     * it. Each image path must exist, or be recovered from its twin file, before the editor opens.
     * A single unrecoverable image stops the whole open and offers deletion instead.
     */
    public static void openDraftPreview (Context context, TemplatePreview preview,final ThumbItem.Listener mSelectListener) {
        if (preview != null&&preview.draft!=null) {
            Draft draft = preview.draft;
            RotationImg[] imgs = draft.imgs;
            ImageStore.ImageInfo[] infos = new ImageStore.ImageInfo[imgs.length];
            if (imgs != null) {
                int length = imgs.length;
                RotationImg[] mimg = new RotationImg[length];
                int j = 0;
                while (j < length) {
                    // The file recorded in the draft is used directly when it exists.
                    File imgs_path_File_img = new File(imgs[j].pic);
                    if (imgs_path_File_img.exists()) {
                        ImageStore.ImageInfo imageInfo = new ImageStore.ImageInfo();
                        imageInfo.path = imgs[j].pic;
                        imageInfo.rotation = Utils.readImageRotation(imgs[j].pic);
                        imageInfo.rotation = 0;
                        infos[j] = imageInfo;
                    } else {
                        String imgs_path = imgs[j].pic;
                        //草稿箱文件
                        if (imgs_path.endsWith(".img")) {
                            // A missing file may exist under its twin extension. For example, a
                            // missing "x.img" makes the code look for "x.ing", and a missing
                            // "x.ing" makes it look for "x.img".
                            imgs_path = imgs_path.substring(0, imgs_path.length() - ".img".length())
                                    + ".ing";
                        } else if (imgs_path.endsWith(".ing")) {
                            imgs_path = imgs_path.substring(0, imgs_path.length() - ".ing".length())
                                    + ".img";
                        }
                        PLog.debug("imagess", "file  = " + imgs_path);
                        File imgs_path_File = new File(imgs_path);
                        if (imgs_path_File != null && imgs_path_File.exists()) {
                            //修改名称
                            FileUtils.renameFile(imgs_path, imgs[j].pic);
                            PLog.debug("imagess", "把file  = " + imgs_path + " 改为 " + imgs[j].pic);
                            if (new File(imgs[j].pic).exists()) {
                                ImageStore.ImageInfo imageInfo = new ImageStore.ImageInfo();
                                imageInfo.path = imgs[j].pic;
                                imageInfo.rotation = Utils.readImageRotation(imgs[j].pic);
                                imageInfo.rotation = 0;
                                infos[j] = imageInfo;
                            }
                        } else {
                            // The preview parameter is not final, so it and the listener are
                            // copied into finals for the dialog callback.
                            final ThumbItem.Listener listener = mSelectListener;
                            final TemplatePreview fPreview = preview;
                            AlertDialog dialog = new AlertDialog(context);
                            dialog.setMessageText("图片已不存在,将删除该草稿");
                            dialog.addButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // With a listener, the draft is deleted through
                                    // onThumbSelected. Without one, a temporary draft folder under
                                    // the SD card path is removed instead.
                                    if (listener != null) {
                                        listener.onThumbSelected(fPreview, null);
                                    } else {
                                        String path = FileUtils.getSdcardPath() + "PocoJane/appdata/DraftBox" + File.separator + "tempDraft";
                                        FileUtils.deleteDir(path);
                                    }
                                }
                            });
                            dialog.show();
                            // Breaking leaves j below length, which keeps the check below from
                            // opening the editor.
                            break;
                        }

                    }
                    j++;
                }
                // Reached only when every image was handled without a break.
                if(j>=length){
                    //解析JSON
                    StyleBean style = ParseJsonUtils.parseStyleJson(context, preview);
                    if(style!=null){
                        // Picture limits default to 8 and 1 unless the template's first resource
                        // entry supplies its own.
                        int maxPic = 8;
                        int minPic = 1;
                        if(preview.getRes_arrList()!=null&&preview.getRes_arrList().size()>0){
                            maxPic = preview.getRes_arrList().get(0).getMaxPicNum();
                            minPic = preview.getRes_arrList().get(0).getMinPicNum();
                        }
                        // Positional arguments for the page opened next; they are registered under
                        // 5 before openPage(40, true) is called.
                        Object[] obj = new Object[9];
                        obj[0] = infos;
                        obj[1] = 4;
                        obj[2] = maxPic;
                        obj[3] = minPic;
                        obj[4] = style;
                        obj[5] = false;
                        obj[6] = null;
                        obj[7] = false;
                        obj[8] = null;
                        if(infos!=null&&infos.length>=0){
                            MainActivity.instance.putPageArgs(5, obj);
                            MainActivity.instance.openPage(40, true);
                        }
                        // fromDraft is set before all pages are cleared and the puzzle is opened
                        // with the draft's images and the parsed style.
                        DraftBoxDatas.fromDraft = true;
                        {
                            MainActivity.instance.clearAllPages();
                            MainActivity.instance.openPuzzle(imgs,style);
                        }
                    }

                }
            }
        }
    }

    /**
     * Stores the open/close listener after delegating. canOpen is only reached from the animation
     * callback, so the listener is in place before it is needed.
     */
    public DraftListPage(Context context, int pageType, boolean isEditing, ThumbItem.Listener mSelectListener, OpenCloseListener listener) {
        this(context, pageType, isEditing, mSelectListener);
        openCloseListener = listener;
    }

    ThumbItem.Listener mSelectListener;
    /**
     * initLayout must run before loadDrafts and refreshGrid, because refreshGrid uses the adapter
     * and title view it creates. The page then slides in from the right edge over 300 ms, and
     * fillAfter keeps it in its final place.
     */
    public DraftListPage(Context context, final int pageType, final boolean isEditing, ThumbItem.Listener mSelectListener) {
        super(context);

        imageLoader = ImageLoader.getInstance();
        // The shared image loader is resumed here, and again in onResume.
        imageLoader.resume();

        this.context = context;
        this.pageType = pageType;
        this.isEditing = isEditing;
        this.mSelectListener = mSelectListener;
        // This is the same list object as DraftBoxDatas.drafts, so changes made through either
        // name are seen by both.
        mDrafts = DraftBoxDatas.drafts;
        initLayout();

        TranslateAnimation animation = new TranslateAnimation(Utils.getScreenWidth(), 0, 0, 0);
        animation.setDuration(300L);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                PLog.debug("ModelListPage", "onAnimationEnd ");
                // canOpen is delayed a further 500 ms after the slide-in ends.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PLog.debug("ModelListPage", "mOpenCloseListener.openFinish(); ");
                        if (openCloseListener != null) {
                            openCloseListener.canOpen();
                        }
                    }
                }, 500);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(animation);

        loadDrafts(mDrafts);

        refreshGrid();
        downloadPendingStyles();

    }


    /**
     * Alias of the shared draft records; it is read for the copy limit and for the same-template
     * count during deletion.
     */
    ArrayList<DraftBoxDatas.draftdata> mDrafts;
    /*加载草稿，收集需要下载的模板*/
    private void loadDrafts(ArrayList<DraftBoxDatas.draftdata> drafts) {
        previews.clear();
        invalidDrafts.clear();
        needDownload.clear();
        int maxItems = 10;
        if (drafts != null && drafts.size() > 0) {
            for (int i = 0; i < drafts.size() && i < maxItems; i++) {
                DraftBoxDatas.draftdata saveData = drafts.get(i);
                if (saveData != null) {
                    PLog.debug(tag, "saveData.JsonID-- " + saveData.jsonId);
                    PLog.debug(tag, "saveData.saveSmallPic-- " + saveData.smallPic);
                    String file_tracking_id = saveData.jsonId;
                    TemplatePreview templatePreview = TemplatePreviewUtils.getPreview(false, file_tracking_id);
                    PLog.debug(tag, "file_tracking_id -- " + file_tracking_id);
                    if (templatePreview != null) {
                        templatePreview.setIsDraft(true);
                        TemplatePreviewUtils.updatePreview(templatePreview);
                        PLog.debug(tag, "file_tracking_id -- " + file_tracking_id + "getIsDraft = " + templatePreview.getIsDraft());
                    }
                    templatePreview = TemplatePreviewUtils.getPreview(false, file_tracking_id);
                    if (templatePreview != null && templatePreview.getRes_arrList() != null) {
                        // The clone receives the draft and thumbnail, while the stored object is
                        // the one queued for download, so those edits never reach the stored
                        // record.
                        TemplatePreview p = (TemplatePreview) templatePreview.clone();
                        if (templatePreview != null && templatePreview.getNeedDown() != null && templatePreview.getNeedDown()) {
                            PLog.debug(tag, "templatePreview.getNeedDown()!=null && templatePreview.getNeedDown() " + file_tracking_id);
                            needDownload.add(templatePreview);
                        }
                        PLog.debug(tag, "templatePreview.!=null" + file_tracking_id);
                        p.draft = convertToDraft(saveData);
                        p.setThumb_120(saveData.smallPic);
                        previews.add(0, p);
                    } else {
                        invalidDrafts.add(saveData);
                        PLog.debug(tag, "templatePreview==null file_tracking_id " + file_tracking_id);
                    }
                }
            }
            if (previews.size() > 0) {
                // The first preview, which is the last record processed, is marked as the latest
                // draft.
                previews.get(0).draft.isLatest = true;
            }
            // The refresh flag is cleared only when the record list was non-empty.
            DraftBoxData.needRefresh = false;
        }
        thumbInfos.clear();
        int newNum = previews.size();
        // The stored count is rewritten, and Configure.clearAll called, only when it differs from
        // the number of previews built.
        if (Configure.getDraftCount() != newNum) {
            Configure.setDraftCount(newNum);
            Configure.clearAll();
        }
        for (TemplatePreview preview : previews) {
            ThumbInfo info = new ThumbInfo();
            thumbInfos.add(info);
            info.data = preview;
            info.height = preview.getHeight();
        }
    }

    /**
     * Must follow loadDrafts: the title is updated, old thumbnails are recycled, and the adapter
     * is given the current thumbInfos list.
     */
    final void refreshGrid() {
        updateTitle();
        adapter.recycleThumbs();
        adapter.setThemeData(thumbInfos, 8);
        adapter.notifyDataSetChanged();
    }

    /**
     * The title comes from the Configure count, not from the grid size. For example, a count of 3
     * shows "草稿箱 3/10", while 0 or less shows the bare title. The params width divides before
     * multiplying: a 1080-pixel screen with 3 drafts gives 108 × 3 = 324.
     */
    final void updateTitle() {
        int total = Configure.getDraftCount();
        layoutParams = new RelativeLayout.LayoutParams(Utils.getScreenWidth() / 10 * total, LayoutParams.MATCH_PARENT);
        String str;
        if (total <= 0) {
            str = "草稿箱";
        } else {
            str = "草稿箱 " + total + "/10";
        }
        titleView.setText(str);
    }

    /**
     * Cleared when a draft is chosen, which stops onBack from asking the reload listener to
     * reload.
     */
    boolean needReload = true;
    /**
     * Runs only when loadDrafts queued previews. A spinner covers the UI while a worker thread
     * downloads each queued style, and dismissal is posted back through handler.
     */
    private void  downloadPendingStyles() {
        if (needDownload != null && needDownload.size() > 0) {

            // An earlier dialog is dismissed first, but only while the activity is not finishing.
            if (loadingDialog != null && MainActivity.instance != null && !MainActivity.instance.isFinishing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            loadingDialog = ProgressDialog.show(context, "", "正在加载模板...");
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.show();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (TemplatePreview preview : needDownload) {
                        // The second condition is skipped for previews whose needDown flag has
                        // since become false.
                        if (preview.getNeedDown() && StyleResDownLoad.downloadStyle(context, preview)) {
                            // Only templates of the theme currently shown in the model list flag
                            // that list for refresh.
                            if (ModelListPage.lastPageMode == preview.getTheme().intValue()) {
                                ModelListPage.needRefresh = true;
                                PLog.debug(tag, " 草稿模板和下载模板对象不一致时 \tModelListPage.needRefresh = true;");
                            }
                        }
                    }
                    // Dismissal is posted to the handler so the dialog is touched on the thread
                    // that created the page, and it is skipped if the activity is finishing.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null && MainActivity.instance != null && !MainActivity.instance.isFinishing()) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * The top bar must be added before the buttons and title are placed into it, and the content
     * layout must exist before the grid is added to it.
     */
    private void initLayout() {
        setBackgroundResource(R.drawable.framework_bg);

        int top = ShareData.scaleSize(74);

        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, top);

        topBar = new RelativeLayout(context);
        // The bar bitmap tiles horizontally so it fills any screen width.
        BitmapDrawable bmpDwb = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(this.getResources(), R.drawable.framework_bar));
        bmpDwb.setTileModeX(Shader.TileMode.REPEAT);
        topBar.setBackgroundDrawable(bmpDwb);
        // A fixed id lets the content layout use the BELOW rule against the bar.
        topBar.setId(0x1100);
        addView(topBar, layoutParams);

        initBackButton();
        initTitleBar();
        initClearButton();

        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.BELOW, topBar.getId());
        layoutParams.topMargin = padding / 2;

        contentLayout = new RelativeLayout(context);
        addView(contentLayout, layoutParams);

        initGridView();
    }

    /**
     * The back button sits left and vertically centred in the bar, inset by padding, and shares
     * clickListener.
     */
    private void initBackButton() {
        backButton = new ImageButton(context);
        backButton.setButtonImage(R.drawable.framework_back_btn_out, R.drawable.framework_back_btn_on);
        backButton.setOnClickListener(clickListener);

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.leftMargin = padding;
        topBar.addView(backButton, layoutParams);
    }

    /**
     * The title starts without a count until refreshGrid calls updateTitle.
     */
    private void initTitleBar() {
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        titleView = new TextView(context);
        titleView.setText("草稿箱");
        titleView.setTextColor(0xffffffff);
        titleView.setTextSize(21);
        topBar.addView(titleView, layoutParams);
    }

    /**
     * The clear button is a scaled 64-unit square, right-aligned in the bar with a scaled 28-unit
     * margin.
     */
    private void initClearButton() {
        layoutParams = new LayoutParams(Utils.scaleSize(64), Utils.scaleSize(64));
        layoutParams.rightMargin = Utils.scaleSize(28);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        clearButton = new ImageButton(context, R.drawable.framework_clear_btn_out, R.drawable.framework_clear_btn_on);
        clearButton.setOnClickListener(clickListener);
        topBar.addView(clearButton, layoutParams);
    }

    /**
     * The grid fills the content area, with fading edges, overscroll and scroll bars all turned
     * off.
     */
    private void initGridView() {
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        gridView = new RefreshGridView(context);
        gridView.setVerticalFadingEdgeEnabled(false);
        gridView.setOverScrollMode(OVER_SCROLL_NEVER);
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setIconHeightType(0);

        // The adapter receives thumbListener, so grid taps come back to the callbacks above.
        adapter = new ImageAdapter(context, 2, gridView, pageType, thumbListener);
        gridView.setAdapter2(adapter);
        gridView.setOverScrollMode(OVER_SCROLL_NEVER);
        contentLayout.addView(gridView, layoutParams);
    }

    /**
     * The bitmap is recycled only once, and the field is nulled, so repeated calls do nothing.
     */
    public void recycleBackground() {
        if (background != null) {
            Bitmap bmp = ((BitmapDrawable) background).getBitmap();
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
            background = null;
        }
    }

    @Override
    public void onClose() {
        setBackgroundDrawable(null);
        recycleBackground();
        if (adapter != null) {
            adapter.clearImageAdapter2();
        }
        if (reloadListener != null) {
            reloadListener = null;
        }

        imageLoader.clearMemoryCache();
        System.gc();
        LeakWatcher.getInstance(this.getContext()).watch(this);
    }

    @Override
    public boolean onBack() {
        PLog.debug("drafback", "草稿页 isBack= " + isBack + " isAnimating" + isAnimating);
        if(openCloseListener!=null){
            openCloseListener.canClose();
            openCloseListener = null;
        }

        if (isBack && !isAnimating) {

            animateView(this, 256L, 0, getWidth(), 0, 0);
        }
        if (!isBack && needReload && reloadListener != null) {
            reloadListener.reloadPics();
        }
        return isBack;
    }

    /**
     * The move runs from (x1, y1) to (x2, y2), and fillAfter keeps the page at the end position.
     */
    public void animateView(final View view, long duration, float x1, float x2, float y1, float y2) {
        TranslateAnimation animation = new TranslateAnimation(x1, x2, y1, y2);
        animation.setDuration(duration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
            }

            // When the slide ends, the page is marked as no longer blocking back, its thumbnails
            // are recycled, and the activity's back handling runs again. After that, a chosen
            // style is forwarded.
            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                isBack = false;
                isAnimating = false;
                adapter.recycleThumbs();
                MainActivity.instance.onBackPressed();
                if (styleBean != null) {
                    PLog.debug("drafback", "mStyleBean!=null mSelectListener.select(null,mStyleBean);");
                    mSelectListener.onPreviewChosen(null, styleBean);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /**
     * Dropped in onClose; used only from onBack.
     */
    DraftListPage.ReloadAsynchPicListener reloadListener = null;

    public void setReloadListener(DraftListPage.ReloadAsynchPicListener listener) {
        reloadListener = listener;
    }

    public static interface ReloadAsynchPicListener {
        public void reloadPics();
    }

    /**
     * These IPage hooks do nothing here and return false.
     */
    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onStart() {
        return false;
    }

    /**
     * Resumes the shared image loader, as the constructor does.
     */
    @Override
    public boolean onResume() {
        imageLoader.resume();
        return false;
    }

    @Override
    public boolean onPause() {
        return false;
    }

    @Override
    public boolean onStop() {
        return false;
    }

    @Override
    public boolean onDestroy() {
        return false;
    }
}
