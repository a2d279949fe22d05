/*
 * Shows the saved drafts as a two-column grid of thumbnails and lets the user duplicate, delete,
 * clear or reopen them in the puzzle editor. The drafts come from the shared list
 * DraftGlobalData.draftInitializeBeans: loadDrafts turns each saved entry into a cloned
 * TemplatePreview wrapped in a ThumbInfo, and the adapter renders those items. The thumb callbacks
 * here edit files, the shared list and the adapter together, and each change to the shared list is
 * followed by saveDraftOrder. Reopening a draft first rebuilds editor state in PuzzleBackManager
 * from the parsed draft, then opens PuzzlesPage. The page slides in when created, and the first
 * back press slides it out and then asks the activity to go back again.
 */
package cn.garmevio.jane.draft.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.config.Configure;
import cn.garmevio.data.TemplatePreviewHelper;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.wrapper.DraftManager;
import cn.garmevio.data.wrapper.TemplateManager;
import cn.garmevio.data.wrapper.TemplatePreviewUtils;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.anim.SimpleAnimationListener;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.widget.EffectiveImageButton;
import cn.garmevio.jane.download.StyleResDownLoad;
import cn.garmevio.jane.draft.bean.AllDataBean;
import cn.garmevio.jane.draft.bean.AnalysisDraftBean;
import cn.garmevio.DraftBox.Draft;
import cn.garmevio.jane.draft.bean.DraftAddTextBean;
import cn.garmevio.jane.draft.bean.DraftInitializeBean;
import cn.garmevio.jane.draft.bean.DraftSignatureBean;
import cn.garmevio.jane.draft.staticstates.DraftGlobalData;
import cn.garmevio.jane.draft.utils.DraftAnalysisTemplateUtil;
import cn.garmevio.jane.page.OnPageListener;
import cn.garmevio.jane.page.templatelist.OnThumbItemViewListener;
import cn.garmevio.jane.page.templatelist.ThumbInfo;
import cn.garmevio.jane.page.templatelist.templatelist.TemplateAdapter;
import cn.garmevio.jane.page.templatelist.templatelist.TemplateListPage;
import cn.garmevio.jane.pagepuzzle.PuzzlesPage;
import cn.garmevio.jane.pagepuzzle.back.BackAddTextInfo;
import cn.garmevio.jane.pagepuzzle.back.BackImageInfo;
import cn.garmevio.jane.pagepuzzle.back.BackSignatureInfo;
import cn.garmevio.jane.pagepuzzle.back.BackTextInfo;
import cn.garmevio.jane.pagepuzzle.back.PuzzleBackManager;
import cn.garmevio.jane.pagepuzzle.info.PuzzleInfo;
import cn.garmevio.jane.pagepuzzle.utils.PuzzleDataUtils;
import cn.garmevio.jane.parser.ParseJsonUtils;
import cn.garmevio.jane.toolbox.recyclerview.SpaceItemDecoration;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.pageframework.simplepage.SimpleRelativeLayoutPage;
import cn.garmevio.photopicker.PhotoPickerPage;
import cn.garmevio.puzzle.PuzzleData;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.puzzle.label.DrawLabelHelper;
import cn.garmevio.puzzleVideo.info.FilterBean;
import cn.garmevio.puzzleVideo.info.TepFilterInfo;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.widget.CustomDialog;
import cn.garmevio.widget.recyclerviewX.refreshlayout.TwinklingRefreshLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DraftListPage extends SimpleRelativeLayoutPage {
    /**
     * Passed to TemplateAdapter as its type argument.
     */
    private int type;
    private boolean editable;
    /**
     * Created on the thread that builds the page, so runnables posted to it from the download
     * thread run back on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Set once any style is picked on this page; handleBack then sets DraftGlobalData.isDraftReady
     * back to true, undoing the false written in onStyleSelected.
     */
    private boolean styleClicked = false;
    private List<TemplatePreview> previews = new ArrayList<TemplatePreview>();

    /**
     * Templates found by loadDrafts whose resources are flagged for download; downDrafts fetches
     * them on a worker thread.
     */
    private List<TemplatePreview> needDown = new ArrayList<>();
    /**
     * Shared scratch field: each init method assigns fresh LayoutParams before adding its view, so
     * within each method the assignment has to come before the addView that uses it.
     */
    private RelativeLayout.LayoutParams layoutParams = null;

    private RelativeLayout topBar = null;
    private RelativeLayout contentLayer = null;

    private EffectiveImageButton backButton = null;
    private TextView titleButton = null;
    private EffectiveImageButton clearButton = null;
    /**
     * Handles the back and clear buttons of the top bar, which share this listener and are told
     * apart by identity. Each clicked view is made unclickable for 1500 ms first, so repeated taps
     * in that window are ignored.
     */
    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setClickable(false);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (v != null) {
                        v.setClickable(true);
                    }
                }
            }, 1500);
            // Back goes through the activity, which reaches handleBack and its slide-out
            // animation.
            if (v == backButton) {
                MainActivity.instance.onBackPressed();
            } else if (v == clearButton) {
                // The clear dialog is offered only when loadDrafts produced at least one preview.
                // The callback that performs the clear is onCancel; onConfirm does nothing.
                if (previews != null && previews.size() > 0) {
                    CustomDialog dialog = new CustomDialog(context, null, ChangeLanguageHelper.getString(R.string.draftlistpage2_clear_tips), ChangeLanguageHelper.getString(R.string.registerloginpage_cancel), ChangeLanguageHelper.getString(R.string.draftlistpage2_clear), new CustomDialog.Listener() {
                        @Override
                        public void onCancel() {
                            // Clears every draft except the one selected for editing. When
                            // DraftGlobalData.selectedTemplateJson is set, each key of each saved
                            // entry other than the selected one is deleted from disk. The entry
                            // holding the selected key becomes the only item of the shared list.
                            // For example, with entries keyed A, B and C and C selected, A and B
                            // are deleted, the list becomes [C], and a notice says C cannot be
                            // deleted.
                            boolean isDelete = false;
                            DraftInitializeBean bean = null;
                            CustomDialog dialog = null;
                            String selectTemplateJson = DraftGlobalData.selectedTemplateJson;
                            if (selectTemplateJson != null) {
                                for (int i = 0; i < DraftGlobalData.draftInitializeBeans.size(); i++) {
                                    HashMap<String, String[]> data = DraftGlobalData.draftInitializeBeans.get(i).getHashMap();
                                    for (String key : data.keySet()) {
                                        if (key.equals(selectTemplateJson)) {
                                            isDelete = false;
                                            ThumbInfo thumbInfo = null;
                                            // Looks for the thumb whose draft json name equals the
                                            // selected key; if several match, the last one wins.
                                            for (int k = 0; k < thumbInfos.size(); k++) {
                                                String jsonKay = ((TemplatePreview) thumbInfos.get(k).data).draft.getJsonName();
                                                if (key.equals(jsonKay)) {
                                                    thumbInfo = thumbInfos.get(k);
                                                }
                                            }
                                            // When a match is found, the grid items are reduced to
                                            // that single thumb; the adapter is given thumbInfos
                                            // again further down.
                                            if (thumbInfo != null) {
                                                thumbInfos.clear();
                                                thumbInfos.add(thumbInfo);
                                            }
                                            // Remembers the entry to keep and prepares the
                                            // cannot-delete notice, which has no listener.
                                            bean = DraftGlobalData.draftInitializeBeans.get(i);
                                            dialog = new CustomDialog(context, null, ChangeLanguageHelper.getString(R.string.draftlistpage2_cannot_delete), null, ChangeLanguageHelper.getString(R.string.homeloginpage_ok), null);
                                        } else {
                                            isDelete = true;
                                        }
                                        // Keys are draft paths, so deleteFile removes the stored
                                        // draft itself.
                                        if (isDelete) {
                                            FileUtils.deleteFile(key);
                                        }
                                    }
                                }
                                // The shared list is emptied and only the kept entry is put back
                                // at index 0, then saveDraftOrder persists that order.
                                DraftGlobalData.draftInitializeBeans.clear();
                                if (bean != null) {
                                    DraftGlobalData.draftInitializeBeans.add(0, bean);
                                }
                                DraftAnalysisTemplateUtil.saveDraftOrder(DraftGlobalData.draftInitializeBeans);
                                // The notice appears only when the selected draft was found among
                                // the entries.
                                if (dialog != null) {
                                    MainActivity.instance.showOverlay(dialog);
                                }
                            } else {
                                // With no draft selected, the whole draft folder under the root
                                // path is removed, and the shared list and the thumbs are both
                                // emptied.
                                FileUtils.deleteFile(FileUtils.getRootPath() + "PocoJane/appdata/NewDraftBox");
                                DraftGlobalData.draftInitializeBeans.clear();
                                thumbInfos.clear();
                            }
                            // Resetting templateListKey lets onStyleSelected open any remaining
                            // draft without the cancel-edit prompt. The adapter then gets
                            // thumbInfos, and the title is recomputed from the shared list size.
                            DraftGlobalData.templateListKey = null;
                            adapter.setItems(thumbInfos);
                            adapter.notifyDataSetChanged();
                            updateTitle();
                        }

                        @Override
                        public void onConfirm() {

                        }
                    });
                    MainActivity.instance.showOverlay(dialog);
                }
            }
        }
    };
    private RecyclerView recyclerView;
    /**
     * The same list object as DraftGlobalData.draftInitializeBeans, taken in the constructor.
     */
    private ArrayList<DraftInitializeBean> draftBeans;
    private TemplateAdapter adapter;
    /**
     * Items shown in the grid; passed to the adapter with setItems in loadData and again after a
     * clear.
     */
    private ArrayList<ThumbInfo> thumbInfos = new ArrayList<>();
    /**
     * Placeholder values; initRecyclerView replaces both padding and itemSpacing with scaled pixel
     * sizes.
     */
    private int padding = 18;
    private int itemSpacing = 702;                                  //item间隙
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Callbacks from the grid's thumbnails. Each one reads or rewrites
     * DraftGlobalData.draftInitializeBeans and calls saveDraftOrder after changing it.
     */
    private OnThumbItemViewListener thumbListener = new OnThumbItemViewListener() {
        // Delete flow for one thumb. The draft open in the editor, whose json name equals
        // selectedTemplateJson, only gets a notice with no listener. Any other draft gets a
        // confirmation dialog, and its onCancel callback deletes the draft.
        @Override
        public void onThumbInfoUpdate(final TemplatePreview preview, final ThumbInfo mInfo) {
            CustomDialog mDialog = null;
            if (preview.draft.getJsonName().equals(DraftGlobalData.selectedTemplateJson)) {
                mDialog = new CustomDialog(context, null, ChangeLanguageHelper.getString(R.string.draftlistpage2_cannot_delete), null, ChangeLanguageHelper.getString(R.string.homeloginpage_ok), null);
            } else {
                mDialog = new CustomDialog(context, null, ChangeLanguageHelper.getString(R.string.draftlistpage2_delete), ChangeLanguageHelper.getString(R.string.registerloginpage_cancel), ChangeLanguageHelper.getString(R.string.homeloginpage_ok), new CustomDialog.Listener() {
                    @Override
                    public void onCancel() {
                        // The list entry and the grid item are removed only after the file
                        // deletion reports success. On failure the list and the grid stay
                        // unchanged and a toast is shown.
                        boolean result = FileUtils.deleteFile(preview.draft.getJsonName());
                        if (result) {
                            // Removes the shared list entry whose map holds this draft's key.
                            for (int i = 0; i < DraftGlobalData.draftInitializeBeans.size(); i++) {
                                HashMap<String, String[]> map = DraftGlobalData.draftInitializeBeans.get(i).getHashMap();
                                for (String key : map.keySet()) {
                                    if (preview.draft.getJsonName().equals(key)) {
                                        DraftGlobalData.draftInitializeBeans.remove(i);
                                    }

                                }
                            }
                            // Persists the shortened order before the grid is updated.
                            DraftAnalysisTemplateUtil.saveDraftOrder(DraftGlobalData.draftInitializeBeans);
                            // removeInfo removes only this thumb from the grid; updateTitle then
                            // shows the new count and hides the clear button when none remain.
                            adapter.removeInfo(mInfo);
                            updateTitle();
                        } else {
                            Toast.makeText(context, ChangeLanguageHelper.getString(R.string.draftlistpage2_delete_failed), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onConfirm() {

                    }
                });
            }
            MainActivity.instance.showOverlay(mDialog);

        }

        // Duplicates the tapped draft rather than opening it. The saved entry holding its json
        // name is found, and its three parsed parts (layout, added text, signature) are bundled
        // into an AllDataBean. saveDraftData writes that bundle out again and returns a new map
        // keyed by the new draft path. The copy is placed first in the shared list and first in
        // the grid.
        @Override
        public void onThumbClick(TemplatePreview preview) {
            if (preview != null) {
                String json = preview.draft.getJsonName();
                DraftInitializeBean bean = null;
                String[] jsonNames = new String[0];
                String finalJsonName = null;
                String previewJson = null;
                // A null json name skips the copy, but the title is still refreshed below. If
                // several entries match, the last one is used.
                if (json != null) {
                    for (int i = 0; i < DraftGlobalData.draftInitializeBeans.size(); i++) {
                        HashMap<String, String[]> maps = DraftGlobalData.draftInitializeBeans.get(i).getHashMap();
                        for (String key : maps.keySet()) {
                            if (json.equals(key)) {
                                bean = DraftGlobalData.draftInitializeBeans.get(i);
                            }
                        }
                    }
                    if (bean != null) {
                        AllDataBean allDataBean = new AllDataBean();
                        String previewPath = bean.getPreviewPath();
                        HashMap<String, String[]> maps = bean.getHashMap();
                        AnalysisDraftBean analysisDraftBean = DraftAnalysisTemplateUtil.findAnalysisDraft(maps);
                        DraftAddTextBean draftAddTextBeans = DraftAnalysisTemplateUtil.findAddTextDraft(maps);
                        DraftSignatureBean draftSignatureBeans = DraftAnalysisTemplateUtil.findSignatureDraft(maps);
                        allDataBean.setDraftSignatureBean(draftSignatureBeans);
                        allDataBean.setDraftAddTextBean(draftAddTextBeans);
                        allDataBean.setAnalysisDraftBean(analysisDraftBean);
                        // saveDraftData gets an empty string and null for its second and third
                        // arguments; its returned map drives everything below.
                        HashMap<String, String[]> newMaps = DraftAnalysisTemplateUtil.saveDraftData(allDataBean, "", null, context);
                        // For each new key, the old preview image is copied to the key path plus a
                        // separator, a random id and ".img", and the labels are saved under that
                        // key. With a single key, finalJsonName, jsonNames and previewJson all
                        // describe that one new draft.
                        for (String key : newMaps.keySet()) {
                            finalJsonName = key;
                            jsonNames = newMaps.get(finalJsonName);
                            String id = DraftAnalysisTemplateUtil.generateRandomId();
                            previewJson = finalJsonName + File.separator + id + ".img";
                            if (previewPath != null) {
                                FileUtils.copyFile(previewPath, previewJson);
                            }
                            // A failure to save the labels is only logged, and the copy goes
                            // ahead.
                            try {
                                DrawLabelHelper.getInstance().saveLabels(key);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        // No new entry is added when saveDraftData returned an empty map, because
                        // previewJson then stays null.
                        if (previewJson != null) {
                            bean = new DraftInitializeBean();
                            bean.setPreviewPath(previewJson);
                            bean.setHashMap(newMaps);
                            DraftGlobalData.draftInitializeBeans.add(0, bean);
                            DraftAnalysisTemplateUtil.saveDraftOrder(DraftGlobalData.draftInitializeBeans);
                        }

                        // jsonNames[0] is the template id stored for the new draft. That template
                        // is cloned and given the copied preview image and the new draft path,
                        // then inserted at grid position 0 to match the list order.
                        if (jsonNames.length > 0) {
                            TemplatePreview dulicate = (TemplatePreview) TemplateManager.getTemplateOrRelated(jsonNames[0]).clone();
                            dulicate.setThumb_120(previewJson);
                            Draft draft = new Draft();
                            draft.setJsonName(finalJsonName);
                            dulicate.draft = draft;
                            ThumbInfo thumbInfo = new ThumbInfo();
                            thumbInfo.data = dulicate;
                            adapter.insertItem(0, thumbInfo);
                        }
                    }
                }
            }
            // Runs even when nothing was copied, so the title always reflects the shared list.
            updateTitle();
        }

        @Override
        public void onThumbLongClick(TemplatePreview preview) {
        }

        // Opens a draft in the editor. It opens at once when no draft is being edited
        // (templateListKey is null), when the key is the template-list marker, or when this same
        // draft is the one being edited. Otherwise the user is asked first, and onCancel is the
        // callback that opens it.
        @Override
        public void onStyleSelected(final TemplatePreview preview, final StyleBean bean) {
            // Cleared here; handleBack sets it back to true because styleClicked is set below.
            DraftGlobalData.isDraftReady = false;
            if (preview.draft.getJsonName().equals(DraftGlobalData.templateListKey) || "THE_TEMPLATE_LIST".equals(DraftGlobalData.templateListKey) || DraftGlobalData.templateListKey == null) {
                updateTitle();
                openDraft(preview, bean);
            } else {
                CustomDialog dialog = new CustomDialog(context, null, ChangeLanguageHelper.getString(R.string.draftlistpage2_cancel_edit), ChangeLanguageHelper.getString(R.string.registerloginpage_cancel), ChangeLanguageHelper.getString(R.string.homeloginpage_ok), new CustomDialog.Listener() {
                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onCancel() {
                        openDraft(preview, bean);
                    }
                });
                MainActivity.instance.showOverlay(dialog);
            }
            // Set even when only the dialog is shown and nothing has opened yet.
            styleClicked = true;
        }
    };
    /**
     * View id of the top bar, so the content layer can be placed below it.
     */
    private static final int TOP_BAR_ID = 0X1100;
    /**
     * True until the slide-out animation ends; handleBack returns this value, and the reload runs
     * only once it is false.
     */
    private boolean isPageVisible = true;
    /**
     * Stops a second slide-out from starting while one is running.
     */
    private boolean animating = false;
    private OnPageListener pageListener;
    /**
     * Called on the second back press, after the page has slid out, if reloadEnabled is true.
     */
    private ReloadAsynchPicListener reloadListener = null;
    private boolean reloadEnabled = true;
    private ProgressDialog progressDialog;
    private Context context;

    /**
     * Builds the views, slides the page in from the right edge over 300 ms, then loads the drafts
     * into the grid and starts any pending downloads.
     */
    public DraftListPage(Context context, int type, boolean editable, OnThumbItemViewListener listener) {
        super(context);
        this.context = context;
        ThirdStatistics.onPageStart(this.context, "草稿箱首页");
        TongJi.godpolicy.trackScreenView(R.string.页面_草稿箱_草稿箱主页_主页面, this.context);
        this.type = type;
        this.editable = editable;
        // Aliases the shared list; loadDrafts reads it just below.
        draftBeans = DraftGlobalData.draftInitializeBeans;
        initViews();
        TranslateAnimation t = new TranslateAnimation(Utils.getScreenWidth(), 0, 0, 0);
        t.setDuration(300);
        t.setFillAfter(true);//设置为true，动画转化结束后被应用
        // 500 ms after the slide-in ends, pageListener.canGoBack is called. This runs after
        // construction has finished, so a listener set by the five-argument constructor is already
        // in place.
        t.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pageListener != null) {
                            pageListener.canGoBack();
                        }
                    }
                }, 500);
            }
        });
        startAnimation(t);
        // loadDrafts must run first because it fills thumbInfos, which loadData gives to the
        // adapter, and needDown, which downDrafts reads.
        loadDrafts(draftBeans);
        loadData();
        downDrafts();
    }


    /**
     * Like the four-argument constructor, but also keeps a page listener that is told when the
     * page can go back and when it can close.
     */
    public DraftListPage(Context context, int type, boolean editable, OnThumbItemViewListener listener, OnPageListener pageListener) {
        this(context, type, editable, listener);
        this.pageListener = pageListener;
    }

    /**
     * Refreshes the title and count, gives thumbInfos to the adapter, and picks the layout manager
     * based on whether any items exist.
     */
    private void loadData() {
        updateTitle();
        adapter.setItems(thumbInfos);
        updateLayoutManager();
    }

    /**
     * An empty list gets a linear layout with vertical scrolling and overscroll turned off.
     * Otherwise it gets a two-column vertical staggered grid. The adapter's empty callback calls
     * this again when no rows remain.
     */
    private void updateLayoutManager() {
        if (adapter.getItems() == null || adapter.getItems().size() == 0) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            // The refresh layout's overscroll is turned off only in the empty case; the grid
            // branch leaves that setting alone.
            refreshLayout.setUnableOverScroll();
        } else {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        }
    }

    /**
     * Appends the draft count to the title, so three saved entries show the title followed by "
     * 3". With none, the plain title is shown and the clear button is hidden. The count is the
     * shared list size, not the number of visible thumbs.
     */
    private void updateTitle() {
        int size = DraftGlobalData.draftInitializeBeans.size();
        String sizeString = ChangeLanguageHelper.getString(R.string.draftlistpage2_draftbox_title);
        if (size > 0) {
            sizeString += " " + size;
        }
        titleButton.setText(sizeString);
        clearButton.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilds previews, needDown and thumbInfos from the saved entries. Each map key is a draft
     * path and the first element of its value is a template id. A key is skipped when the key, its
     * value or the entry's preview path is null. The matching template is marked as a draft and
     * saved, and a clone carrying the draft's preview image and path becomes one thumb.
     */
    private void loadDrafts(ArrayList<DraftInitializeBean> draftBeans) {
        previews.clear();
        needDown.clear();
        if (draftBeans != null && draftBeans.size() > 0) {
            for (int i = 0; i < draftBeans.size(); i++) {
                HashMap<String, String[]> map = draftBeans.get(i).getHashMap();
                for (String key : map.keySet()) {
                    if (key != null && map.get(key) != null && draftBeans.get(i).getPreviewPath() != null) {
                        String templateId = map.get(key)[0];
                        TemplatePreview preview = TemplateManager.getTemplateOrRelated(templateId);
                        if (preview != null) {
                            // Templates not yet flagged as drafts are flagged and saved through
                            // TemplatePreviewUtils.
                            if (preview.getIsDraft() == false) {
                                preview.setIsDraft(true);
                                TemplatePreviewUtils.updatePreview(preview);
                            }
                            // Except for theme 10, a non-empty file tracking id that differs from
                            // the stored id replaces it for the lookup below. For example, a
                            // stored id "a" with tracking id "b" looks up "b".
                            if (preview.getTheme() != 10) {
                                if (!TextUtils.isEmpty(preview.getFile_tracking_id())) {
                                    if (!preview.getFile_tracking_id().equals(templateId)) {
                                        templateId = preview.getFile_tracking_id();
                                    }
                                }
                            }
                            preview.setIsDraft(true);
                            TemplatePreviewUtils.updatePreview(preview);
                        }
                        // A draft with no template found is skipped. A theme-13 template is also
                        // skipped unless TemplatePreviewHelper reports an orientation mismatch.
                        TemplatePreview originalPreview = DraftManager.getDraft(templateId);
                        if (originalPreview != null) {
                            if (originalPreview.getTheme() == 13 && !TemplatePreviewHelper.isOrientationMismatch(originalPreview)) {
                                continue;
                            }
                        } else {
                            continue;
                        }
                        // Templates not yet downloaded are still listed, and are queued for
                        // download when their needDown flag is true. Downloaded templates are
                        // listed only when they have a resource list.
                        if (!originalPreview.getDownedSuccess()) {
                            TemplatePreview duplicate = (TemplatePreview) originalPreview.clone();
                            // The original template is queued, not the clone.
                            if (originalPreview.getNeedDown() != null && originalPreview.getNeedDown() == true) {
                                needDown.add(originalPreview);
                            }
                            duplicate.setThumb_120(draftBeans.get(i).getPreviewPath());
                            Draft draft = new Draft();
                            draft.setJsonName(key);
                            duplicate.draft = draft;
                            previews.add(duplicate);
                        } else {
                            if (originalPreview.getRes_arrList() != null) {
                                TemplatePreview duplicate = (TemplatePreview) originalPreview.clone();
                                duplicate.setThumb_120(draftBeans.get(i).getPreviewPath());
                                Draft draft = new Draft();
                                draft.setJsonName(key);
                                duplicate.draft = draft;
                                previews.add(duplicate);
                            }
                        }
                    }
                }
            }
        }
        // thumbInfos is rebuilt from scratch on every call, one item per preview.
        thumbInfos.clear();
        int size = previews.size();
        // Keeps the stored draft count equal to the number of listed drafts, and writes it only
        // when the value differs.
        if (Configure.getDraftCount() != size) {
            Configure.setDraftCount(size);
        }
        // Thumbs follow the order of the saved entries.
        for (TemplatePreview preview : previews) {
            ThumbInfo thumbInfo = new ThumbInfo();
            thumbInfos.add(thumbInfo);
            thumbInfo.data = preview;
        }
    }

    /**
     * Does nothing when no template needs downloading. Otherwise it shows a spinner, downloads
     * each queued template on a new thread, and dismisses the spinner on the handler's thread once
     * the loop finishes.
     */
    private void downDrafts() {
        if (needDown != null && needDown.size() > 0) {
            // Any earlier spinner is dismissed first, so only one is on screen.
            if (progressDialog != null && MainActivity.instance != null && !MainActivity.instance.isFinishing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            progressDialog = ProgressDialog.show(MainActivity.getInstance(), "", "正在加载模板...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (TemplatePreview template : needDown) {
                        if (template.getNeedDown()) {
                            boolean success = StyleResDownLoad.downloadStyle(context, template);
                            // A successful download for the theme the template list is showing
                            // sets TemplateListPage.pendingRefresh.
                            if (success && TemplateListPage.currentTheme == template.getTheme()) {
                                TemplateListPage.pendingRefresh = true;
                            }
                        }
                    }
                    // The dismissal is posted through handler because the download loop runs off
                    // the thread that owns the dialog. The isFinishing check keeps the dialog
                    // untouched once the activity is finishing.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null && MainActivity.instance != null && !MainActivity.instance.isFinishing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Builds a top bar 90 scaled pixels tall with the back button, the title and the clear button,
     * then a content layer below it that fills the rest, into which the grid is inflated. The top
     * bar id must be set before the content layer's BELOW rule refers to it.
     */
    private void initViews() {
        setBackgroundDrawable(new BitmapDrawable(Utils.getBackgroundBitmap(context)));
        layoutParams = new RelativeLayout.LayoutParams(-1, Utils.getRealPixel(90));
        topBar = new RelativeLayout(context);
        BitmapDrawable bd = new BitmapDrawable(this.getResources(), BitmapFactory.decodeResource(this.getResources(), R.drawable.main_topbar_bg_fill));
        // The bar background repeats horizontally, so it covers any width.
        bd.setTileModeX(Shader.TileMode.REPEAT);
        topBar.setBackgroundDrawable(bd);
        topBar.setId(TOP_BAR_ID);
        addView(topBar, layoutParams);
        initBackButton();
        initTitle();
        initClearButton();
        // The content layer uses MATCH_PARENT in both directions and sits below the top bar
        // through TOP_BAR_ID.
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.BELOW, TOP_BAR_ID);
        contentLayer = new RelativeLayout(context);
        addView(contentLayer, layoutParams);
        initRecyclerView();
    }

    /**
     * Back button at the left, vertically centered; it shares clickListener with the clear button.
     */
    private void initBackButton() {
        backButton = new EffectiveImageButton(context);
        backButton.setButtonImage(R.drawable.main_topbar_back_out, R.drawable.main_topbar_back_over);
        backButton.setOnClickListener(clickListener);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.leftMargin = 0;
        topBar.addView(backButton, layoutParams);
    }

    /**
     * The initial text is replaced by updateTitle once the drafts are loaded.
     */
    private void initTitle() {
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleButton = new TextView(context);
        String title = ChangeLanguageHelper.getString(R.string.draftlistpage2_draftbox_title);
        titleButton.setText(title);
        titleButton.setTextColor(Color.WHITE);
        titleButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        topBar.addView(titleButton, layoutParams);
    }

    /**
     * 64 by 64 scaled pixels, 13 from the right edge; updateTitle sets its visibility later.
     */
    private void initClearButton() {
        layoutParams = new RelativeLayout.LayoutParams(Utils.getRealPixel(64), Utils.getRealPixel(64));
        layoutParams.rightMargin = Utils.getRealPixel(13);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        clearButton = new EffectiveImageButton(context, R.drawable.clear_icon, R.drawable.clear_icon_hover);
        clearButton.setOnClickListener(clickListener);
        topBar.addView(clearButton, layoutParams);
    }

    /**
     * Inflates the template list layout into the content layer, finds its refresh layout and
     * recycler view, and wires up a TemplateAdapter whose thumb callbacks go to thumbListener.
     */
    private void initRecyclerView() {
        padding = Utils.getRealPixel(18);                                          //左右边距
        // itemSpacing is half of what remains after subtracting 702 scaled pixels (39 times 18)
        // from the screen width. For example, on a screen 1080 wide where getRealPixel(702)
        // returns 1053, itemSpacing is 13 and the side padding below is padding minus 13.
        itemSpacing = (Utils.getScreenWidth() - Utils.getRealPixel(39 * 18)) / 2;      //item间隙
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        LinearLayout root = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.template_list, null);
        contentLayer.addView(root, params);
        refreshLayout = (TwinklingRefreshLayout) root.findViewById(R.id.refresh);
        // Pure scroll mode is switched on for the refresh layout.
        refreshLayout.setPureScrollModeOn(true);
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        // The side padding is reduced by itemSpacing, the same value given to SpaceItemDecoration.
        recyclerView.setPadding(padding - itemSpacing, 0, padding - itemSpacing, 0);
        recyclerView.addItemDecoration(new SpaceItemDecoration(itemSpacing));
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // The adapter holds thumbListener, so delete, duplicate and open actions on a thumb come
        // back to this page.
        adapter = new TemplateAdapter(context, 3, type, null, thumbListener);
        // When the adapter reports it is empty, the layout manager is chosen again and the list is
        // redrawn.
        adapter.setEmptyCallback(new TemplateAdapter.Callback() {
            @Override
            public void onEmpty() {
                updateLayoutManager();
                adapter.notifyDataSetChanged();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Restores editor state from a saved draft and opens the puzzle editor. PuzzleBackManager is
     * reset, then loaded from the shared list entry whose map holds the draft's path: background
     * settings, per-image placements and filters, texts, cards, added text and signature. One
     * template id and one image array are collected for each template in the draft. A single
     * template opens with openWithStyle, several with openWithPuzzleInfo.
     */
    private void openDraft(TemplatePreview templatePreview, StyleBean b) {
        if (templatePreview != null) {
            PuzzleBackManager.getInstance().reset();
            List<String> ids = new ArrayList<String>();
            String selectedJsons = null;
            List<RotationImg[]> rotationImgs = new ArrayList<RotationImg[]>();
            String json = templatePreview.draft.getJsonName();
            // Without a json name nothing is restored or opened.
            if (json != null) {
                for (int i = 0; i < DraftGlobalData.draftInitializeBeans.size(); i++) {
                    HashMap<String, String[]> maps = DraftGlobalData.draftInitializeBeans.get(i).getHashMap();
                    for (String key : maps.keySet()) {
                        if (key.equals(json)) {
                            DraftInitializeBean bean = DraftGlobalData.draftInitializeBeans.get(i);
                            if (bean == null) {
                                return;
                            }
                            HashMap<String, String[]> maps1 = bean.getHashMap();
                            // selectedDraftId is set before the parse, so it changes even when the
                            // parse fails and the method returns.
                            DraftGlobalData.selectedDraftId = key;
                            AnalysisDraftBean analysisDraftBeans = DraftAnalysisTemplateUtil.findAnalysisDraft(maps1);
                            if (analysisDraftBeans == null) {
                                return;
                            }
                            // The alpha is read through its string form and parsed back to a
                            // float.
                            float alpha = Float.parseFloat(String.valueOf(analysisDraftBeans.getAlpha()));
                            int colorIndex = analysisDraftBeans.getBgColor();
                            String mixStr = analysisDraftBeans.getEffect();
                            String textureStr = analysisDraftBeans.getTexture();
                            int colorInt = analysisDraftBeans.getWaterColor();
                            PuzzleBackManager.getInstance().setMixAlpha(alpha);
                            PuzzleBackManager.getInstance().setColorIndex(colorIndex);
                            PuzzleBackManager.getInstance().setTextureStr(textureStr);
                            PuzzleBackManager.getInstance().setMixStr(mixStr);
                            PuzzleBackManager.getInstance().setColor(colorInt);
                            PuzzleBackManager.getInstance().setLabelInfos(analysisDraftBeans.getDraftLabePath());
                            List<AnalysisDraftBean.DraftTemplatesBean> draftTemplatesBeanList = analysisDraftBeans.getDraftTemplates();
                            List<BackImageInfo> imageInfos = new ArrayList<>();
                            ArrayList<BackTextInfo> textInfos = new ArrayList<>();
                            // Each template in the draft adds one RotationImg array (empty when it
                            // has no images), its json id and its texts. This keeps ids and
                            // rotationImgs aligned by index.
                            for (int k = 0; k < draftTemplatesBeanList.size(); k++) {
                                List<AnalysisDraftBean.DraftTemplatesBean.DraftImgaeInfosBean> draftImageInfosBeans = draftTemplatesBeanList.get(k).getDraftImgaeInfos();
                                RotationImg[] imgs = null;
                                if (draftImageInfosBeans != null) {
                                    imgs = new RotationImg[draftImageInfosBeans.size()];
                                    for (int x = 0; x < draftImageInfosBeans.size(); x++) {
                                        BackImageInfo imageInfo = new BackImageInfo();
                                        RotationImg rotationImg = new RotationImg();
                                        TepFilterInfo filterInfo = new TepFilterInfo();
                                        AnalysisDraftBean.DraftTemplatesBean.DraftImgaeInfosBean.RotationImgBean imgBean = draftImageInfosBeans.get(x).getRotationImg();
                                        float rotation = draftImageInfosBeans.get(x).getRotation();
                                        int id = draftImageInfosBeans.get(x).getId();
                                        String matrix = draftImageInfosBeans.get(x).getMatrix();
                                        // The saved matrix string is parsed into floats and loaded
                                        // with Matrix.setValues, which reads nine values. Without
                                        // a string the image info gets no matrix.
                                        if (matrix != null) {
                                            float[] mValues = DraftAnalysisTemplateUtil.parseFloatArray(matrix);
                                            Matrix savedMatrix = new Matrix();
                                            savedMatrix.setValues(mValues);
                                            imageInfo.setMatrix(savedMatrix);
                                        }
                                        AnalysisDraftBean.DraftTemplatesBean.DraftImgaeInfosBean.TepFilterInfo filterBeans = draftImageInfosBeans.get(x).getTepFilterInfo();
                                        imageInfo.setImageId(id);
                                        imageInfo.setRotation(rotation);
                                        // The editor's RotationImg takes picture, rotation and
                                        // video path from the saved image, and the same object
                                        // goes both into the returned array and into the image
                                        // info.
                                        rotationImg.setPic(imgBean.getPic());
                                        rotationImg.setRotation(imgBean.getRotation());
                                        rotationImg.setVideoPath(imgBean.getVideoPath());
                                        imgs[x] = rotationImg;
                                        imageInfo.setRotationImg(rotationImg);
                                        // The filter is copied field by field only when one was
                                        // saved.
                                        if (filterBeans != null) {
                                            float alphaFilter = filterBeans.getAlpha();
                                            String idFilter = filterBeans.getId();
                                            String listThumb = filterBeans.getListThumb();
                                            String name = filterBeans.getName();
                                            int order = filterBeans.getOrder();
                                            String pushID = filterBeans.getPushID();
                                            List<FilterBean> res = filterBeans.getRes();
                                            String resType = filterBeans.getResType();
                                            int theme = filterBeans.getTheme();
                                            String thumb = filterBeans.getThumb();
                                            boolean mCamera = filterBeans.isCamera();
                                            boolean mSelect = filterBeans.isSelect();
                                            boolean mSkipFace = filterBeans.isSkipFace();
                                            boolean mVip = filterBeans.isVip();
                                            boolean mWaterMask = filterBeans.isVignette();
                                            boolean mWaterFilter = filterBeans.isWatermark();
                                            filterInfo.setWatermark(mWaterFilter);
                                            filterInfo.setAlpha(alphaFilter);
                                            filterInfo.setCamera(mCamera);
                                            filterInfo.setId(idFilter);
                                            filterInfo.setListThumb(listThumb);
                                            filterInfo.setName(name);
                                            filterInfo.setOrder(order);
                                            filterInfo.setPushID(pushID);
                                            filterInfo.setRes(res);
                                            filterInfo.setResType(resType);
                                            filterInfo.setSelect(mSelect);
                                            filterInfo.setSkipFace(mSkipFace);
                                            filterInfo.setTheme(theme);
                                            filterInfo.setThumb(thumb);
                                            filterInfo.setVip(mVip);
                                            filterInfo.setVignette(mWaterMask);
                                            imageInfo.setFilterInfo(filterInfo);
                                        }
                                        imageInfos.add(imageInfo);
                                    }
                                } else {
                                    imgs = new RotationImg[0];
                                }
                                rotationImgs.add(imgs);
                                // The template's json id is the template id later passed to
                                // TemplateManager.
                                String index = draftTemplatesBeanList.get(k).getJsonId();
                                ids.add(index);
                                List<AnalysisDraftBean.DraftTemplatesBean.DraftTextInfosBean> draftTextInfos = draftTemplatesBeanList.get(k).getDraftTextInfos();
                                if (draftTextInfos != null) {
                                    for (int y = 0; y < draftTextInfos.size(); y++) {
                                        BackTextInfo backTextInfo = new BackTextInfo();
                                        String autoStr = draftTextInfos.get(y).getAutoStr();
                                        String font = draftTextInfos.get(y).getFont();
                                        int fontColor = draftTextInfos.get(y).getFontColor();
                                        int id = draftTextInfos.get(y).getId();
                                        draftTextInfos.get(y).getLineSpace();
                                        int fontSize = draftTextInfos.get(y).getFontSize();
                                        String textType = draftTextInfos.get(y).getTextType();
                                        backTextInfo.setText(autoStr);
                                        backTextInfo.setFontPath(font);
                                        backTextInfo.setFontColor(fontColor);
                                        backTextInfo.setId(id);
                                        backTextInfo.setFontSize(fontSize);
                                        backTextInfo.setDataKey(textType);
                                        textInfos.add(backTextInfo);
                                    }
                                }
                                // setCardInfos is called once for each template that has card
                                // infos.
                                List<CardInfo> cardInfos = draftTemplatesBeanList.get(k).getCardInfos();
                                if (cardInfos != null) {
                                    PuzzleBackManager.getInstance().setCardInfos(cardInfos);
                                }
                            }
                            // Image and text infos from all templates are handed over together
                            // after the loop.
                            PuzzleBackManager.getInstance().setImageInfos(imageInfos);
                            PuzzleBackManager.getInstance().setTextInfos(textInfos);
                            // Added text is applied only when the saved list is non-empty. A null
                            // text becomes an empty string, and a matrix string that yields no
                            // values leaves a new, identity Matrix.
                            DraftAddTextBean draftAddTextBeans = DraftAnalysisTemplateUtil.findAddTextDraft(maps1);
                            if (draftAddTextBeans != null) {
                                List<BackAddTextInfo> backAddTextInfos = new ArrayList<>();
                                List<DraftAddTextBean.Textbean> textbeans = draftAddTextBeans.getTextbeans();
                                if (textbeans != null && textbeans.size() != 0) {
                                    for (int z = 0; z < textbeans.size(); z++) {
                                        BackAddTextInfo backAddTextInfo = new BackAddTextInfo();
                                        DraftAddTextBean.Textbean textbean = textbeans.get(z);
                                        String autoStr = textbean.getAutoStr();
                                        PointF centerPoint = textbean.getCenterPoint();
                                        float degree = textbean.getDegree();
                                        String fontPath = textbean.getFont();
                                        int fontColor = textbean.getFontColor();
                                        int fontSize = textbean.getFontSize();
                                        Rect imageRect = textbean.getImageRect();
                                        String textMatrix = textbean.getMatrix();
                                        PointF[] points = textbean.getTextPoint();
                                        boolean isDownLoadFont = textbean.isDownloadFont();
                                        if (autoStr == null) {
                                            autoStr = "";
                                        }
                                        backAddTextInfo.setText(autoStr);
                                        backAddTextInfo.setCenter(centerPoint);
                                        backAddTextInfo.setRotation(degree);
                                        backAddTextInfo.setEnabled(isDownLoadFont);
                                        backAddTextInfo.setFontName(fontPath);
                                        backAddTextInfo.setFontSize(fontSize);
                                        backAddTextInfo.setColor(fontColor);
                                        backAddTextInfo.setBounds(imageRect);
                                        float[] mValues = DraftAnalysisTemplateUtil.parseFloatArray(textMatrix);
                                        Matrix matrix = new Matrix();
                                        if (mValues != null) {
                                            matrix.setValues(mValues);
                                        }
                                        backAddTextInfo.setMatrix(matrix);
                                        backAddTextInfo.setPoints(points);
                                        backAddTextInfos.add(backAddTextInfo);
                                    }
                                    PuzzleBackManager.getInstance().setAddTextInfos(backAddTextInfos);
                                }
                            }
                            DraftSignatureBean draftSignatureBeans = DraftAnalysisTemplateUtil.findSignatureDraft(maps1);
                            if (draftSignatureBeans != null) {
                                BackSignatureInfo backSignatureInfo = new BackSignatureInfo();
                                PointF[] bitmapPoints = draftSignatureBeans.getBitmapPoint();
                                PointF position = draftSignatureBeans.getCenterPoint();
                                String signPic = draftSignatureBeans.getSignPic();
                                String signMatrix = draftSignatureBeans.getMatrix();
                                // Points, position and matrix are applied only when all three were
                                // saved; the signature picture string is set in every case.
                                if (bitmapPoints != null && position != null && signMatrix != null) {
                                    float[] mValues = DraftAnalysisTemplateUtil.parseFloatArray(signMatrix);
                                    Matrix matrix = new Matrix();
                                    matrix.setValues(mValues);
                                    backSignatureInfo.setPoints(bitmapPoints);
                                    backSignatureInfo.setPosition(position);
                                    backSignatureInfo.setMatrix(matrix);
                                }
                                backSignatureInfo.setText(signPic);
                                PuzzleBackManager.getInstance().setSignatureInfo(backSignatureInfo);
                            }
                            // The matched key becomes the manager tag and, for a single-template
                            // draft, templateListKey further down.
                            selectedJsons = key;
                            PuzzleBackManager.getInstance().setTag(key);
                        }
                    }
                }

                // Nothing opens if the draft held no templates.
                if (ids.size() == 0 || rotationImgs.size() == 0) {
                    return;
                }

                boolean clear = false;
                StyleBean styleBean = null;
                if (ids.size() > 0 && rotationImgs.size() > 0) {
                    // The first template's image paths go to the photo picker together with the
                    // first template's parsed style.
                    String[] imgPath = new String[rotationImgs.get(0).length];
                    for (int i = 0; i < rotationImgs.get(0).length; i++) {
                        imgPath[i] = rotationImgs.get(0)[i].getPic();
                    }
                    TemplatePreview template = TemplateManager.getTemplateOrRelated(ids.get(0));
                    styleBean = ParseJsonUtils.parseStyleJson(context, template);
                    // The return value decides whether all pages are cleared before the editor
                    // opens.
                    clear = PhotoPickerPage.sendImagePaths(styleBean, template, imgPath);
                }

                // Several templates, each with one image array, open as a multi-page puzzle. A
                // template id that differs from the first needs a downloaded template; an id equal
                // to the first is used whenever its template is found.
                if (ids.size() > 1 && ids.size() == rotationImgs.size()) {
                    List<PuzzleData> puzzleDatas = new ArrayList<PuzzleData>();
                    PuzzleInfo puzzleInfo = new PuzzleInfo();
                    for (int i = 0; i < ids.size(); i++) {
                        TemplatePreview template = TemplateManager.getTemplateOrRelated(ids.get(i));
                        if (!ids.get(i).equals(ids.get(0))) {
                            if (template != null && template.getDownedSuccess()) {
                                // Ids that differ from the first only by surrounding whitespace
                                // are treated as a repeat of the first template.
                                if (i > 0 && ids.get(0).trim().equals(ids.get(i).trim())) {
                                    template.setTheme(10);
                                    template.getRes_arrList().get(0).setInfo(styleBean.subJson.get("subJsonName"));
                                    template.setThumb_120(styleBean.subJson.get("subThumb"));
                                }
                                StyleBean mBean = ParseJsonUtils.parseStyleJson(context, template);
                                mBean.templatePreview = template;
                                PuzzleData puzzleData = PuzzleDataUtils.createPuzzleData(mBean, rotationImgs.get(i));
                                puzzleDatas.add(puzzleData);
                            }
                        } else {
                            // A repeat of the first template after index 0 is set to theme 10 and
                            // takes its resource info and thumb from the first style's subJson
                            // entries before its own style is parsed.
                            if (template != null) {
                                if (i > 0 && ids.get(0).trim().equals(ids.get(i).trim())) {
                                    template.setTheme(10);
                                    template.getRes_arrList().get(0).setInfo(styleBean.subJson.get("subJsonName"));
                                    template.setThumb_120(styleBean.subJson.get("subThumb"));
                                }
                                StyleBean mBean = ParseJsonUtils.parseStyleJson(context, template);
                                mBean.templatePreview = template;
                                PuzzleData puzzleData = PuzzleDataUtils.createPuzzleData(mBean, rotationImgs.get(i));
                                puzzleDatas.add(puzzleData);
                            }
                        }
                    }
                    puzzleInfo.setPuzzleDatas(puzzleDatas);
                    // clear comes from sendImagePaths above.
                    if (clear) {
                        MainActivity.getInstance().clearAllPages();
                    }
                    PuzzlesPage.openWithPuzzleInfo(MainActivity.getInstance(), puzzleInfo);
                } else {
                    if (clear) {
                        MainActivity.getInstance().clearAllPages();
                    }
                    PuzzlesPage.openWithStyle(MainActivity.instance, rotationImgs.get(0), styleBean);
                    DraftGlobalData.templateListKey = selectedJsons;
                }
            }
        }
    }

    /**
     * First call: clears selectedTemplateJson, tells the page listener once that the page can
     * close, starts the 256 ms slide-out and returns true. When the slide-out ends, animateView
     * calls onBackPressed again. That second call finds isPageVisible false, runs the reload
     * listener if enabled and returns false.
     */
    @Override
    public boolean handleBack() {
        DraftGlobalData.selectedTemplateJson = null;
        // The draft is marked ready again only if a style was chosen on this page.
        if (styleClicked) {
            DraftGlobalData.isDraftReady = true;
        }
        if (pageListener != null) {
            pageListener.canClose();
            // Clearing the listener means canClose is sent at most once.
            pageListener = null;
        }
        if (isPageVisible && !animating) {
            // Slides right by the page's full width, from 0 to getWidth.
            animateView(this, 256, 0.0F, getWidth(), 0.0F, 0.0F);
        }
        if (!isPageVisible && reloadEnabled && reloadListener != null) {
            reloadListener.onReload();
        }
        return isPageVisible;
    }

    /**
     * Moves v by the given offsets, and setFillAfter keeps it at the end position. When the
     * animation ends it clears the animation, marks the page hidden, and calls the activity's back
     * handling, which enters handleBack again.
     */
    public void animateView(final View v, long duration, float fromX, float toX, float fromY, float toY) {
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
        animation.setDuration(duration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //彻底清除所有动画
                v.clearAnimation();
                isPageVisible = false;
                animating = false;
                // Leads to the second handleBack call, in which isPageVisible is already false.
                MainActivity.instance.onBackPressed();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animation.setFillAfter(true);
        v.startAnimation(animation);
    }

    /**
     * Releases the back button images and the button itself, and returns false.
     */
    @Override
    public boolean onActivityDestroyed() {
        backButton.setButtonImage(null, null);
        backButton = null;
        return false;
    }


    /**
     * Drops the background and the reload listener, requests a garbage collection, and ends the
     * page timing started in the constructor under the same label.
     */
    @Override
    public void onClose() {
        setBackgroundDrawable(null);
        if (reloadListener != null) {
            reloadListener = null;
        }
        System.gc();
        ThirdStatistics.onPageEnd(context, "草稿箱首页");
    }

    /**
     * Refresh callback run from handleBack's second call, after the page has slid out.
     */
    public interface ReloadAsynchPicListener {
        void onReload();
    }

}
