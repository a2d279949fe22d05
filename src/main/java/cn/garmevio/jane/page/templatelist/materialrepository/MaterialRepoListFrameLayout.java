/*
 * One page of the material repository, showing a two-column RecyclerView of template thumbnails
 * for a single category. setListItemInfo loads that category through TemplateManager and builds
 * ThumbInfo entries from TemplatePreview rows when mode is at most 0, or from StyleBean entries
 * otherwise. refreshAdapter then hands the entries to the TemplateAdapter and picks the layout
 * manager. Item events come back through itemListener, which logs statistics, shows a delete
 * dialog, or opens the chosen template in a way that depends on mode before forwarding to the
 * outer callback. release empties the adapter and both lists.
 */
package cn.garmevio.jane.page.templatelist.materialrepository;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.data.PreviewCategoryMapper;
import cn.garmevio.data.TemplatePreviewHelper;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.wrapper.HistoryManager;
import cn.garmevio.data.wrapper.TemplateManager;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.event.ReselectTemplateEventBus;
import cn.garmevio.jane.page.templatelist.OnThumbItemViewListener;
import cn.garmevio.jane.page.templatelist.ThumbInfo;
import cn.garmevio.jane.page.templatelist.templatelist.TemplateAdapter;
import cn.garmevio.jane.parser.ParseJsonUtils;
import cn.garmevio.jane.toolbox.recyclerview.SpaceItemDecoration;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.statistics.TemplateStatisticsHelper;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.widget.CustomDialog;
import cn.garmevio.widget.recyclerviewX.refreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 模板列表FrameLayout
 */
@SuppressLint("ViewConstructor")
public class MaterialRepoListFrameLayout extends FrameLayout {

    /**
     * The shifted category id derived from categoryViewIndex; the starting value only applies
     * until setListItemInfo runs.
     */
    private int categoryId = 11;

    private Context context;

    private OnThumbItemViewListener callback;

    private RecyclerView recyclerView;

    private LinearLayoutManager linearLayoutManager;

    private GridLayoutManager gridLayoutManager;

    private TwinklingRefreshLayout refreshLayout;

    private TemplateAdapter adapter;

    private int categoryViewIndex = 0;

    /**
     * The mode picks both the query in setListItemInfo (at most 0 for previews, above 0 for
     * styles) and the branch taken in onStyleSelected (0, above 0, or -1).
     */
    private int mode = 0;

    private boolean showAll = true;

    /**
     * This field is final, so the same list is cleared and refilled on every load rather than
     * replaced.
     */
    private final List<ThumbInfo> thumbInfos = new ArrayList<>();

    private List<TemplatePreview> templatePreviews = new ArrayList<>();

    /**
     * The template to scroll to after a load, matched against each row by getFile_tracking_id.
     */
    private TemplatePreview curSelTemplatePreview;

    public MaterialRepoListFrameLayout(Context context, int mode, OnThumbItemViewListener callback) {
        super(context);
        this.context = context;
        this.mode = mode;
        this.callback = callback;

        initView();
    }

    private void initView() {
        int margin = Utils.toScreenPx(18);
        // itemSpacing is half of the screen width left over after 702 design units. For example, a
        // 1080 px width with 702 units converting to 1000 px gives 40.
        int itemSpacing = (Utils.getScreenWidth() - Utils.toScreenPx(702)) / 2;
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout activityTemplatelist = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.template_list, null);
        addView(activityTemplatelist, params);

        refreshLayout = activityTemplatelist.findViewById(R.id.refresh);
        refreshLayout.setPureScrollModeOn(true);
        recyclerView = activityTemplatelist.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        // The side padding is margin reduced by itemSpacing, the same value that is given to
        // SpaceItemDecoration below.
        int spacing = margin - itemSpacing;
        recyclerView.setPadding(spacing, 0, spacing, 0);
        recyclerView.addItemDecoration(new SpaceItemDecoration(itemSpacing));
        // When the adapter reports that it is empty, the callback lets updateLayoutManager swap in
        // the linear manager.
        adapter = new TemplateAdapter(getContext(), 2, mode, null, itemListener);
        adapter.setEmptyCallback(new TemplateAdapter.Callback() {
            @Override
            public void onEmpty() {
                updateLayoutManager();
            }
        });
        gridLayoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Turns adapter item events into statistics, dialogs and navigation, then passes most of them
     * on to callback.
     */
    private OnThumbItemViewListener itemListener = new OnThumbItemViewListener() {
        @Override
        public void onThumbClick(TemplatePreview preview) {

        }

        @Override
        public void onThumbLongClick(TemplatePreview data) {
            // A long click is forwarded only when a callback exists, and the statistics event is
            // sent only for theme 11.
            if (callback != null) {
                if (data.getTheme().equals(11)) {
                    TongJi.onEvent("长按添加至最爱");
                }
                callback.onThumbLongClick(data);
            }
        }

        @Override
        public void onThumbInfoUpdate(TemplatePreview data, ThumbInfo thumbInfo) {
            TongJi.godpolicy.trackClickById(R.string.模板列表_模板列表页_模板操作_删除模板, context);
            // A screenshot of the current activity is passed to the dialog as its image.
            Bitmap captureBitmap = ScreenCutUtils.captureThumbnailEighth((Activity) context);
            CustomDialog dialog = new CustomDialog(context, captureBitmap,
                    ChangeLanguageHelper.getString(R.string.draftlistpage2_delete), ChangeLanguageHelper.getString(R.string.registerloginpage_cancel), ChangeLanguageHelper.getString(R.string.draftlistpage2_confirm_delete),
                    new CustomDialog.Listener() {
                        @Override
                        public void onCancel() {
                            // The item leaves the adapter only when
                            // TemplateManager.checkTemplate(data) returns true; otherwise the list
                            // is left untouched.
                            if (TemplateManager.checkTemplate(data)) {
                                if (data.getTheme().equals(11)) {
                                    TongJi.onEvent("长按删除模板");
                                }
                                adapter.removeInfo(thumbInfo);
                                adapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onConfirm() {
                        }
                     });
            MainActivity.instance.showOverlay(dialog);
        }

        @Override
        public void onStyleSelected(TemplatePreview templatePreview, final StyleBean style) {
            // Removing these sticky events first keeps subscribers that register later from
            // receiving an old reselection request.
            EventBus.getDefault().removeStickyEvent(ReselectTemplateEventBus.ToMaterialRepo.class);
            EventBus.getDefault().removeStickyEvent(ReselectTemplateEventBus.BackToTemplateList.class);
            EventBus.getDefault().removeStickyEvent(ReselectTemplateEventBus.RetoMaterialRepo.class);
            TemplateStatisticsHelper.trackTemplatePreview(context, templatePreview, "使用模板");
            if (templatePreview != null) {
                templatePreview.setIsNewMustTip(false);
                if (mode == 0) {
                    int entryType;
                    // entryType is one of two fixed codes chosen by theme and passed to
                    // openPhotoPicker.
                    if (templatePreview.getTheme() == 11) {
                        entryType = 16729857;
                    } else {
                        entryType = 16730371;
                    }
                    // All pages are cleared before the photo picker opens.
                    MainActivity.instance.clearAllPages();
                    MainActivity.instance.openPhotoPicker(templatePreview, entryType);

                } else if (mode > 0) {
                    StyleBean styleBean = ParseJsonUtils.parseStyleJson(context, templatePreview);
                    if (callback != null && styleBean != null) {

                        MainActivity.instance.clearAllPages();

                        HistoryManager.markHistory(templatePreview);
                        callback.onStyleSelected(null, styleBean);
                    }
                } else if (mode == -1) {
                    StyleBean styleBean = ParseJsonUtils.parseStyleJson(context, templatePreview);
                    if (callback != null && styleBean != null) {
                        MainActivity.instance.clearAllPages();

                        HistoryManager.markHistory(templatePreview);
                        callback.onStyleSelected(null, styleBean);
                    }
                }

                // The tracking code is sent for every non-null preview, whichever branch ran.
                TongJi.onTrackingCode("" + templatePreview.getTracking_code());
            } else {
                // With no preview, the given style is forwarded unchanged.
                if (callback != null) {
                    callback.onStyleSelected(templatePreview, style);
                }
            }
        }
    };

    /**
     * When the adapter has items, the view uses the cached two-column grid. When it has none, it
     * switches from a grid to a linear manager that cannot scroll vertically. Both managers are
     * created once and reused. A list that is already linear and empty is left as it is.
     */
    private void updateLayoutManager() {
        if (adapter.getItems() != null && adapter.getItems().size() != 0) {
            if (!(recyclerView.getLayoutManager() instanceof GridLayoutManager)) {
                if (gridLayoutManager == null) {
                    gridLayoutManager = new GridLayoutManager(getContext(), 2);
                }
                recyclerView.setLayoutManager(gridLayoutManager);
            }
        } else if (recyclerView.getLayoutManager() instanceof GridLayoutManager || recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            if (linearLayoutManager == null) {
                linearLayoutManager = new LinearLayoutManager(getContext()) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                };
            }
            recyclerView.setLayoutManager(linearLayoutManager);
        }
        // This runs on every path, so items rebind even when the manager did not change.
        adapter.notifyDataSetChanged();
    }

    public void setCurSelTemplatePreview(TemplatePreview preview) {
        this.curSelTemplatePreview = preview;
    }

    /**
     * Reloads the page for a tab index and show-all flag, rebuilds thumbInfos, and scrolls to
     * curSelTemplatePreview if it is found.
     */
    public void setListItemInfo(int index, boolean isShowAll) {
        this.categoryViewIndex = index;
        this.categoryId = PreviewCategoryMapper.getShiftedCategory(this.categoryViewIndex);
        this.showAll = isShowAll;

        // The previous result list is cleared in place before the field is reassigned.
        if (templatePreviews != null) {
            templatePreviews.clear();
        }

        int pos = -1;
        if (mode <= 0) {
            templatePreviews = TemplateManager.queryTemplatesPage(2, categoryId, showAll);
            thumbInfos.clear();
            if (templatePreviews != null) {
                int position = 0;
                for (TemplatePreview tp : templatePreviews) {
                    // If several rows match, pos ends on the last of them.
                    if (curSelTemplatePreview != null && curSelTemplatePreview.getFile_tracking_id().equals(tp.getFile_tracking_id())) {
                        pos = position;
                    }
                    position++;
                    ThumbInfo info = new ThumbInfo();
                    info.data = tp;
                    info.width = tp.getHeight();
                    thumbInfos.add(info);
                }
            }
        } else {
            // If the style query returns nothing, styles are built from the category's templates
            // instead, and templatePreviews then holds those templates.
            List<StyleBean> styleList = TemplateManager.queryStyleBeans(2, categoryId, showAll, mode);
            if (styleList == null || styleList.size() <= 0) {
                templatePreviews = TemplateManager.queryTemplatesWithType(2, categoryId, showAll, mode);
                styleList = TemplatePreviewHelper.buildStyleBeans(context, templatePreviews);
            }

            thumbInfos.clear();
            if (styleList != null) {
                for (StyleBean sb : styleList) {
                    ThumbInfo info = new ThumbInfo();
                    info.data = sb;
                    info.width = sb.templatePreview.getHeight();
                    thumbInfos.add(info);
                }
            }
        }
        // An empty page gets over-scrolling turned off in both the refresh layout and the
        // RecyclerView.
        if (thumbInfos.isEmpty()) {
            refreshLayout.setUnableOverScroll();
            recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        }
        refreshAdapter();

        // pos > 0 skips index 0, where the list already starts. In the style branch pos stays -1,
        // so no scroll happens there. A match at index 3, for example, scrolls to position 3.
        if (curSelTemplatePreview != null && pos > 0) {
            recyclerView.scrollToPosition(pos);
        }
    }

    public int getCategoryViewIndex() {
        return categoryViewIndex;
    }

    public boolean isShowAll() {
        return this.showAll;
    }

    /**
     * 刷新adapter
     */
    private void refreshAdapter() {
        adapter.setCategory(categoryViewIndex);
        // Setting the same adapter again makes RecyclerView drop its current item views before the
        // new items arrive.
        recyclerView.setAdapter(adapter);
        adapter.setItems(thumbInfos);
        updateLayoutManager();
        adapter.notifyDataSetChanged();
    }

    /**
     * Called when the pager destroys this page; it empties the adapter, thumbInfos and
     * templatePreviews.
     */
    public void release() {
        if (adapter != null) {
            adapter.clear();
        }
        if (thumbInfos != null) {
            thumbInfos.clear();
        }
        if (templatePreviews != null) {
            templatePreviews.clear();
        }
    }
}
