/*
 * Shows templates of one type, optionally narrowed to a category, in a two-column staggered grid,
 * and lets the user download, pick or delete them. The constructor builds the grid and wires its
 * listeners. init then loads entries through getData, insertCurrentPreview and setupStyleBeanMap
 * into the shared data list that the adapter renders. A tap downloads a missing template or, once
 * it is downloaded, parses it and hands the StyleBean to the select listener; the broadcast
 * receiver later marks a finished download and swaps in the refreshed entry. A long press shows a
 * filtered mask with a delete button, an optional footer posts a proportion-switch event, and
 * release must be called when the view is discarded so the receiver is unregistered.
 */
package cn.garmevio.jane.page.templatelist.singletemplatelist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.config.Configure;
import cn.garmevio.data.AppDataManager;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.wrapper.TemplateManager;
import cn.garmevio.image.filter;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.widget.pullrefreshlibrary.internal.ViewCompat;
import cn.garmevio.jane.page.templatelist.OnThumbItemViewListener;
import cn.garmevio.jane.page.templatelist.templatelistpager.TemplateListPagerEventBus;
import cn.garmevio.jane.parser.ParseJsonUtils;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.poloader.Task;
import cn.garmevio.poloader.listener.SimplePoloadListener;
import cn.garmevio.poloader.service.PoloadReceiver;
import cn.garmevio.services.DownloadUnzipService;
import cn.garmevio.widget.CustomDialog;
import cn.garmevio.widget.stagger.StaggeredGridView;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cyretro.jane.data.protheus.CategoryHelper;
import com.cyretro.jane.data.utils.FilePathReviser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * <p>
 *   单模板列表展示.
 * </p>
 */

public class SingleTemplateListView extends FrameLayout {
    /**
     * Template the list was opened with; for type 10 it sets the default orientation and is
     * prepended to the list when absent.
     */
    private TemplatePreview preview;
    /**
     * Adapter position of the last tapped or long-pressed item; -1 until the first selection.
     */
    private int selectedPosition = -1;

    private StaggeredGridView gridView;
    private SingleTemplateAdapter adapter;
    /**
     * Mask currently shown by a long press, kept so that a touch on another item or a new
     * selection can hide it.
     */
    private RelativeLayout maskLayout;

    /**
     * Ids with a download in progress; startDownload checks it so the same task is not started
     * twice, and onComplete removes the id.
     */
    private List<String> downloadingIds = new ArrayList<>();

    /**
     * Registered as soon as the view is constructed and unregistered only by release.
     */
    private PoloadReceiver poloadReceiver = PoloadReceiver.register(this.getContext(), new SimplePoloadListener() {
        @Override
        public void onComplete(long taskId, String url, String path) {
            // 从存储路径中取出模板 id
            String styleTemp = path.substring(0, path.lastIndexOf("/"));
            // The id is the name of the directory holding the completed file: for path
            // "/root/abc123/style.zip", styleTemp is "/root/abc123" and previewId is "abc123". A
            // path with no slash makes lastIndexOf return -1 and substring throw.
            String previewId = styleTemp.substring(styleTemp.lastIndexOf("/") + 1, styleTemp.length());

            // The receiver is registered in a field initializer, which runs before the constructor
            // body, so an event can arrive before init has created data and adapter; such events
            // are ignored.
            if (data == null || downloadingIds == null || adapter == null) {
                return;
            }

            downloadingIds.remove(previewId);
            adapter.markDownloaded(previewId);
            //重新赋值preview
            TemplatePreview tempPreview = TemplateManager.getTemplateById(previewId);
            // Each entry with the completed id is replaced by the fresh instance from
            // TemplateManager, so its downloaded state is current.
            for (int i = 0; i < data.size(); i++) {
                TemplatePreview downloadPreview = data.get(i);
                String downloadPreviewId = downloadPreview.getPreviewId();
                if (downloadPreviewId.equals(previewId)) {
                    data.set(i, tempPreview);
                }
            }
            adapter.notifyDataSetChanged();
        }

    });

    private Context context;
    private final int templateType;
    private Integer category; // 模板第二目录
    /**
     * Shared with the adapter: refreshData clears and refills this same list instead of replacing
     * it, because the adapter was built with this reference.
     */
    private List<TemplatePreview> data;
    private Boolean vertical;
    /**
     * Parsed style for each preview id, filled only for categories above 0; entries not yet
     * downloaded map to null.
     */
    private Map<String, StyleBean> styleBeanMap;

    /**
     * The footer fields below are assigned only when showFooter is true, and setFooterView
     * dereferences them.
     */
    private boolean showFooter;
    private LinearLayout footerView;
    private ImageView leftArrowView;
    private TextView moreTextView;
    private ImageView categoryIconView;
    private TextView footerTextView;
    private ImageView rightArrowView;

    private OnThumbItemViewListener selectListener;

    public SingleTemplateListView(Context context, TemplatePreview preview, int templateType, Integer category) {
        // Passing null for vertical lets the full constructor derive the orientation.
        this(context, preview, templateType, category, (Boolean) null);
    }

    public SingleTemplateListView(Context context, TemplatePreview preview, int templateType, Integer category, Boolean vertical) {
        // The footer is off unless the full constructor is used.
        this(context, preview, templateType, category, vertical, false);
    }

    /**
     * A null vertical is derived as true for type 10, for a null preview, or for a vertical
     * preview; for example, type 3 with a horizontal preview gives false. The grid must exist
     * before the listeners are wired and before init loads data.
     */
    public SingleTemplateListView(Context context, TemplatePreview preview, int templateType, Integer category, Boolean vertical, boolean showFooter) {
        super(context);
        this.context = context;
        this.preview = preview;
        this.templateType = templateType;
        this.category = category;
        this.showFooter = showFooter;
        if (vertical == null) {
            this.vertical = (this.templateType == 10)
                    || (this.preview == null || this.preview.isVertical());
        } else {
            this.vertical = vertical;
        }

        // 初始化gridView
        initGridView(context);
        setItemListeners();
        init();
    }

    /**
     * 初始化gridView
     */
    private void initGridView(Context context) {
        // Two columns with an 8dp gap between items.
        gridView = new StaggeredGridView(context, 2, SizeUtils.dp2px(8f));
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(gridView, params);
    }

    public void setSelectListener(final OnThumbItemViewListener listener) {
        this.selectListener = listener;
    }

    public void setItemListeners() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any exception, such as a position outside data, is logged and the click does
                // nothing.
                try {
                    // Selection is updated before the data lookup, so the previous item's mask is
                    // hidden even if the lookup then fails.
                    updateSelection(position);

                    TemplatePreview thumb = data.get(position);
                    if (thumb != null) {
                        onThumbClicked(view, thumb);
                    }
                } catch (Exception e) {
                    Log.e("SingleTemplateListView", "onItemClick failed", e);
                }
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // For type 10, index 0 is where insertCurrentPreview places the current preview,
                // so no delete mask is offered there; the long press is still consumed.
                if (templateType != 10 || position != 0) {
                    updateSelection(position);

                    final TemplatePreview thumb = data.get(position);
                    // Only downloaded entries, or null ones, get the mask and delete button; the
                    // mask background is a filtered snapshot of the thumbnail taken from its
                    // drawing cache.
                    if (thumb == null || thumb.getDownedSuccess()) {
                        final RelativeLayout mask = (RelativeLayout) view.findViewById(R.id.single_template_item_rl_mask);
                        SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.single_template_item_iv);
                        imageView.setDrawingCacheEnabled(true);
                        // The cache is copied with Bitmap.createBitmap before
                        // setDrawingCacheEnabled(false) discards it.
                        Bitmap bitmap = Bitmap.createBitmap(imageView.getDrawingCache());
                        imageView.setDrawingCacheEnabled(false);
                        bitmap = filter.apply(bitmap, 0);
                        mask.setVisibility(View.VISIBLE);
                        // Tracked so that the touch listener and updateSelection can hide it
                        // later.
                        maskLayout = mask;
                        ViewCompat.setBackground(mask, new BitmapDrawable(bitmap));

                        ImageButton deleteButton = (ImageButton) view.findViewById(R.id.single_template_item_ib_del);
                        deleteButton.setVisibility(View.VISIBLE);
                        deleteButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // && binds tighter than ||. Deletion is refused when the entry is
                                // the current preview or is in templateIds.
                                if (!TextUtils.isEmpty(TemplateManager.lastTemplateId) && thumb != null && TemplateManager.lastTemplateId
                                        .equals(thumb.getPreviewId())
                                        || thumb != null && TemplateManager.templateIds.contains(thumb.getPreviewId())) {
                                    ToastUtils.showShort("正在编辑的模版无法删除");
                                } else {
                                    // The mask is passed along so it can be hidden when the dialog
                                    // ends through onCancel.
                                    showDeleteDialog(mask, position);
                                }
                            }
                        });
                    }
                }
                return true;
            }
        });

        gridView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getX();  //获取x坐标值
                float y = event.getY();  //获取y坐标值

                // pointToPosition returns -1 when no item lies under the touch.
                int position = gridView.pointToPosition((int) x, (int) y);
                int firstVisiblePosition = gridView.getFirstVisiblePosition() + position;
                // A touch that does not resolve to the selected position hides the tracked
                // long-press mask.
                if (firstVisiblePosition != selectedPosition) {
                    if (maskLayout != null) {
                        maskLayout.setVisibility(View.GONE);
                        maskLayout = null;
                    }
                }

                // A touch on empty space also hides the mask in the child at selectedPosition.
                if (position == -1 && selectedPosition >= 0) {
                    View itemView = gridView.getChildAt(selectedPosition);
                    if (itemView != null) {
                        ((RelativeLayout) itemView.findViewById(R.id.single_template_item_rl_mask)).setVisibility
                                (View
                                        .GONE);
                    }
                }
                // Returning false lets the grid still process the touch for scrolling and item
                // clicks.
                return false;
            }
        });
    }

    /**
     * Shows a confirmation overlay over a screenshot of the current screen. Removal runs in the
     * onCancel callback, which hides the mask and drops the entry; onConfirm does nothing.
     */
    private void showDeleteDialog(final View view, final int position) {
        Bitmap bitmap = ScreenCutUtils.captureScreen(context);
        CustomDialog dialog = new CustomDialog(context, bitmap, ChangeLanguageHelper.getString(R.string
                .draftlistpage2_delete), ChangeLanguageHelper.getString(R.string.dialog_cancel),
                ChangeLanguageHelper.getString(R.string.dialog_ok), new CustomDialog.Listener() {
            @Override
            public void onCancel() {
                view.setVisibility(View.GONE);
                TemplatePreview thumb = data.get(position);
                // The list and grid change only when TemplateManager.checkTemplate returns true
                // for the entry.
                if (TemplateManager.checkTemplate(thumb)) {
                    data.remove(thumb);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onConfirm() {
            }
        });
        // Shown through MainActivity.instance, so an instance must exist when this runs.
        MainActivity.instance.showOverlay(dialog);
    }

    /**
     * 模板点击事件
     */
    private void onThumbClicked(View itemView, TemplatePreview preview) {
        // Entries not yet downloaded start a download, and downloaded ones are selected right
        // away.
        if (!preview.getDownedSuccess()) {
            startDownload(itemView, preview);
        } else {
            notifyStyleSelected(preview);
        }
    }

    /**
     * 开始下载
     */
    private void startDownload(View itemView, final TemplatePreview preview) {
        // A second tap while the id is still downloading does nothing, and an empty URL returns
        // before any indicator is shown.
        if (!downloadingIds.contains(preview.getPreviewId())) {
            String url = preview.getUrl();
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // 显示下载动画
            showDownloadingIndicator(itemView);
            Task task = new Task(url);

            // 设置文件存储路径
            String minutePath = preview.getStyleJsonPath();
            minutePath = FilePathReviser.trimTrailingSeparator(minutePath);
            task.setSavePath(minutePath);

            DownloadUnzipService.startTask2(context, task);

            downloadingIds.add(preview.getPreviewId());

            // markDownloading here and markDownloaded in onComplete keep the adapter's row state
            // in step with downloadingIds.
            adapter.markDownloading(preview.getPreviewId());
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * 模板已经下载成功，向外部发放为S的选中事件
     */
    private void notifyStyleSelected(TemplatePreview preview) {
        // Without a listener, or when the style JSON does not parse to a bean, nothing happens and
        // the overlay stays open.
        if (selectListener != null) {
            StyleBean styleBean = ParseJsonUtils.parseStyleJson(context, preview);
            if (styleBean != null) {
                // The active overlay is closed before the listener runs, and the bean is linked to
                // its preview.
                MainActivity.instance.closeActiveOverlay();
                styleBean.templatePreview = preview;
                selectListener.onStyleSelected(null, styleBean);
            }
        }
    }

    /**
     * 获取模板
     */
    private List<TemplatePreview> getData() {

        List<TemplatePreview> arr;
        // With no category, all templates of the type and orientation are loaded; otherwise only
        // those of that category are loaded.
        if (category == null) {
            arr = AppDataManager.getInstance().getTemplates(templateType, vertical);
        } else {
            arr = AppDataManager.getInstance().getCategoryTemplates(templateType, category, vertical);
        }

        // Only non-empty type 10 lists are reordered, using TemplateManager.OrderComparator.
        if (arr != null && !arr.isEmpty() && templateType == 10) {
            Collections.sort(arr, new TemplateManager.OrderComparator());
        }

        return arr;
    }

    /**
     * 刷新数据.
     */
    private void refreshData() {
        // Order matters: the current preview is inserted before the style map is built, so the
        // inserted clone also gets a map entry when a category is set.
        List<TemplatePreview> tempData = getData();
        tempData = insertCurrentPreview(tempData);
        setupStyleBeanMap(tempData);

        data.clear();
        data.addAll(tempData);

        // The adapter is created once, with data and styleBeanMap, and later refreshes only notify
        // it.
        if (adapter == null) {
            adapter = new SingleTemplateAdapter(data, category, styleBeanMap);
            gridView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * For type 10 only, the current preview is added at index 0 as a clone whose theme is set to
     * the type, unless the list already contains it by equals; the list passed in is modified and
     * returned.
     */
    private List<TemplatePreview> insertCurrentPreview(List<TemplatePreview> tempData) {
        // 添加当前默认模板到列表
        if (templateType == 10) {
            if (!tempData.contains(preview)) {
                TemplatePreview clone = (TemplatePreview) preview.clone();
                clone.setTheme(templateType);
                tempData.add(0, clone);
            }
        }
        return tempData;
    }

    private void setupStyleBeanMap(List<TemplatePreview> data) {
        // Existing entries are overwritten but never removed, so ids from earlier refreshes stay
        // in the map.
        if (category != null && category > 0 && data != null && !data.isEmpty()) {
            if (styleBeanMap == null) {
                styleBeanMap = new HashMap<>();
            }
            for (TemplatePreview item : data) {
                String key = item.getPreviewId();
                // Downloaded items are parsed now, and the others get a null placeholder until a
                // later refresh.
                if (item.isDownloaded()) {
                    StyleBean bean = ParseJsonUtils.parseStyleJson(context, item);
                    styleBeanMap.put(key, bean);
                } else {
                    styleBeanMap.put(key, null);
                }
            }
        }
    }

    /**
     * data must exist before refreshData clears it, and the footer is attached to the grid before
     * the adapter is set.
     */
    public void init() {
        data = new ArrayList<>();
        if (showFooter) {
            addFooter();
        }
        refreshData();
    }

    /**
     * 更新选中项.
     *
     * @param position 选中项位置.
     */
    private void updateSelection(int position) {
        // When a different item is selected, both the tracked mask and the mask inside the child
        // at the old position are hidden.
        if (selectedPosition >= 0 && selectedPosition != position) {
            if (maskLayout != null) {
                maskLayout.setVisibility(View.GONE);
                maskLayout = null;
            }
            View itemView = gridView.getChildAt(selectedPosition);
            if (itemView != null) {
                RelativeLayout maskLayout = (RelativeLayout) itemView.findViewById(R.id
                        .single_template_item_rl_mask);
                if (maskLayout != null) {
                    maskLayout.setVisibility(View.GONE);
                }
            }
        }

        this.selectedPosition = position;
    }

    private void showDownloadingIndicator(View view) {
        if (view != null) {
            ImageView downloadInidcator = (ImageView) view.findViewById(R.id
                    .single_template_item_iv_dl_ind);
            // The download badge is hidden and the spinner is shown in its place.
            downloadInidcator.setVisibility(View.GONE);

            ImageView downloading = (ImageView) view.findViewById(R.id
                    .single_template_item_iv_downloading);
            downloading.setVisibility(View.VISIBLE);
            // Rotates from 0 to 359 degrees around the view's centre every 800 ms; a repeat count
            // of -1 is Animation.INFINITE, so no end is set here.
            RotateAnimation rotateAnimation = new RotateAnimation(0, 359, Animation
                    .RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(800);
            rotateAnimation.setRepeatCount(-1);
            downloading.startAnimation(rotateAnimation);
        }
    }

    public void release() {
        // Pairs with the registration in the poloadReceiver initializer; without it the receiver
        // outlives the view.
        getContext().unregisterReceiver(poloadReceiver);
    }

    public StaggeredGridView getGridView() {
        return gridView;
    }

    public SingleTemplateAdapter getAdapter() {
        return adapter;
    }

    /**
     * Builds the footer as a wrapper holding a bar with a left arrow, the more text, a category
     * icon, the category text and a right arrow, with sizes scaled by Utils.getRealPixel.
     * setFooterView then fills in the text and arrows.
     */
    private void addFooter() {
        LinearLayout footerWrapper = new LinearLayout(getContext());
        footerWrapper.setOrientation(LinearLayout.VERTICAL);

        footerView = new LinearLayout(getContext());
        footerView.setBackgroundResource(R.drawable.template_list_page_foot_view_bg);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts 1 when this list is vertical and 0 otherwise.
                int vert = vertical ? 1 : 0;
                EventBus.getDefault().post(new TemplateListPagerEventBus.SwitchTemplateProportion(vert));
            }
        });
        footerView.setGravity(Gravity.CENTER);
        footerView.setPadding(Utils.getRealPixel(48), 0, Utils.getRealPixel(48), 0);

        LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                Utils.getRealPixel(92));
        footerParams.topMargin = Utils.getRealPixel(28);
        footerParams.bottomMargin = Utils.getRealPixel(48);
        footerParams.gravity = Gravity.CENTER_HORIZONTAL;
        footerWrapper.addView(footerView, footerParams);

        leftArrowView = new ImageView(getContext());
        leftArrowView.setImageResource(R.drawable.template_list_page_foot_view_ic_arrow_left);
        LinearLayout.LayoutParams leftArrowViewParams = new LinearLayout.LayoutParams(Utils.getRealPixel(14), Utils.getRealPixel(24));
        leftArrowViewParams.rightMargin = Utils.getRealPixel(14);
        footerView.addView(leftArrowView, leftArrowViewParams);

        moreTextView = new TextView(getContext());
        moreTextView.setTextSize(14);
        moreTextView.setTextColor(0xE6FFFFFF);
        moreTextView.setText(ChangeLanguageHelper.getString(R.string.modellistpage_footer_more));

        LinearLayout.LayoutParams moreTextViewParams = new LinearLayout.LayoutParams(LayoutParams
                .WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        moreTextViewParams.leftMargin = Utils.getRealPixel(52);
        footerView.addView(moreTextView, moreTextViewParams);

        categoryIconView = new ImageView(getContext());
        LinearLayout.LayoutParams categoryIconViewParams = new LinearLayout.LayoutParams(Utils.getRealPixel(56), LayoutParams
                .WRAP_CONTENT);
        categoryIconViewParams.leftMargin = Utils.getRealPixel(2);
        categoryIconViewParams.rightMargin = Utils.getRealPixel(2);
        footerView.addView(categoryIconView, categoryIconViewParams);

        footerTextView = new TextView(getContext());
        footerTextView.setTextSize(14);
        footerTextView.setTextColor(0xE6FFFFFF);
        LinearLayout.LayoutParams footerTextViewParams = new LinearLayout.LayoutParams(LayoutParams
                .WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        footerView.addView(footerTextView, footerTextViewParams);

        rightArrowView = new ImageView(getContext());
        rightArrowView.setImageResource(R.drawable.template_list_page_foot_view_ic_arrow_right);

        LinearLayout.LayoutParams rightArrowImageViewParams = new LinearLayout.LayoutParams(Utils.getRealPixel(14), Utils.getRealPixel(24));
        rightArrowImageViewParams.leftMargin = Utils.getRealPixel(14);
        footerView.addView(rightArrowView, rightArrowImageViewParams);
        // The template type is passed as the category id, so the footer text and icon follow the
        // list type.
        setFooterView(this.templateType, this.vertical);

        gridView.addFooterView(footerWrapper);
    }

    /**
     * Does nothing unless the footer bar is visible, and it needs addFooter to have run. Language
     * 2 gets 13sp text and other languages 14sp. Vertical lists hide the left arrow and show the
     * right one; horizontal lists do the reverse. Category 5 picks the postcard icon in both
     * orientations.
     */
    public void setFooterView(final int categoryId, boolean vertical) {
        if (footerView.getVisibility() == View.VISIBLE) {
            if (Configure.getAppLanguage() == 2) {
                moreTextView.setTextSize(13);
                footerTextView.setTextSize(13);
            } else {
                moreTextView.setTextSize(14);
                footerTextView.setTextSize(14);
            }
            footerTextView.setText(getFooterText(categoryId, vertical));
            if (vertical) {
                leftArrowView.setVisibility(View.GONE);
                LinearLayout.LayoutParams moreTextViewParams = (LinearLayout.LayoutParams) moreTextView
                        .getLayoutParams();
                moreTextViewParams.setMargins(Utils.getRealPixel(4), 0, 0, 0);
                moreTextView.setLayoutParams(moreTextViewParams);

                if (categoryId == 5) {//明信片
                    categoryIconView.setImageResource(R.drawable.choose_template_horizontal_postcards_but_hover);
                } else {
                    categoryIconView.setImageResource(R.drawable.ic_template_shape_1_1_hovered);
                }

                LinearLayout.LayoutParams categoryTextViewParams = (LinearLayout.LayoutParams) footerTextView
                        .getLayoutParams();
                categoryTextViewParams.setMargins(0, 0, 0, 0);
                footerTextView.setLayoutParams(categoryTextViewParams);
                rightArrowView.setVisibility(View.VISIBLE);
            } else {
                leftArrowView.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams moreTextViewParams = (LinearLayout.LayoutParams) moreTextView
                        .getLayoutParams();
                moreTextViewParams.setMargins(Utils.getRealPixel(0), 0, 0, 0);
                moreTextView.setLayoutParams(moreTextViewParams);
                if (categoryId == 5) {
                    categoryIconView.setImageResource(R.drawable.choose_template_vertical_postcards_but_hover);
                } else {
                    categoryIconView.setImageResource(R.drawable.ic_template_shape_9_16_hovered);
                }

                LinearLayout.LayoutParams categoryTextViewParams = (LinearLayout.LayoutParams) footerTextView
                        .getLayoutParams();
                categoryTextViewParams.setMargins(0, 0, Utils.getRealPixel(4), 0);
                footerTextView.setLayoutParams(categoryTextViewParams);
                rightArrowView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps a category id to its name; ids outside the switch, such as 7, leave the text empty.
     */
    private String getFooterText(int categoryId, boolean vertical) {
        String text = "";
        switch (categoryId) {
            case 0://简洁风
                text = ChangeLanguageHelper.getString(R.string.modellistpage_footer_category_simple);
                break;
            case 1://手账
                text = ChangeLanguageHelper.getString(R.string.modellistpage_footer_category_memo);
                break;
            case 2://卷首语
                text = ChangeLanguageHelper.getString(R.string.modellistpage_footer_category_cover);
                break;
            case 3://拼贴风
                text = ChangeLanguageHelper.getString(R.string.modellistpage_footer_category_collage);
                break;
            case 4://名片风
                text = ChangeLanguageHelper.getString(R.string.modellistpage_footer_category_business_card);
                break;
            case 5://明信片
                text = ChangeLanguageHelper.getString(R.string.modellistpage_footer_category_postcard);
                break;
            case 9://长拼贴风
                text = ChangeLanguageHelper.getString(R.string.modellistpage_footer_category_long_collage);
                break;
            case 11://视频
                text = ChangeLanguageHelper.getString(R.string.modellistpage_footer_category_video);
                break;
            case 13://锁屏手账
                text = ChangeLanguageHelper.getString(R.string.modellistpage_footer_category_lock_screen);
                break;
            case 14://无缝风
                text = ChangeLanguageHelper.getString(R.string.modellistpage_footer_category_seamless);
                break;
        }
        // The download suffix is dropped only for a dual-proportion category shown vertically. For
        // example, id 5 shown horizontally gives the postcard name followed by the download
        // string, with a space between them when the language setting is 2.
        if (CategoryHelper.isDualProportion(categoryId) && vertical) {
            return text;
        } else {
            return text
                    + (Configure.getAppLanguage() == 2 ? " " : "")
                    + ChangeLanguageHelper.getString(R.string.cloudalbummainpage_download);
        }
    }

    /**
     * Restyles the footer's left side. The dual-proportion check uses this.templateType, while the
     * postcard check uses the categoryId argument; the category icon and right arrow end up
     * hidden.
     */
    private void updateFooterIcon(int categoryId, boolean vertical) {
        leftArrowView.setVisibility(View.VISIBLE);
        if (CategoryHelper.isDualProportion(this.templateType) && vertical) {
            if (categoryId == 5) {//明信片
                leftArrowView.setImageResource(R.drawable.template_list_footer_mr_postcard);
            } else {
                leftArrowView.setImageResource(R.drawable.template_list_footer_1_1);
            }
        } else {
            leftArrowView.setImageResource(R.drawable.template_list_footer_material);
        }
        LinearLayout.LayoutParams moreTextViewParams = (LinearLayout.LayoutParams) moreTextView.getLayoutParams();
        moreTextViewParams.setMargins(Utils.getRealPixel(0), 0, 0, 0);
        moreTextView.setLayoutParams(moreTextViewParams);
        // With language 2, a space is appended to the current text; otherwise surrounding
        // whitespace is trimmed.
        if (Configure.getAppLanguage() == 2) {
            moreTextView.setText(moreTextView.getText() + " ");
        } else {
            moreTextView.setText(moreTextView.getText().toString().trim());
        }
        categoryIconView.setVisibility(View.GONE);

        LinearLayout.LayoutParams categoryTextViewParams = (LinearLayout.LayoutParams) footerTextView
                .getLayoutParams();
        categoryTextViewParams.setMargins(0, 0, Utils.getRealPixel(4), 0);
        footerTextView.setLayoutParams(categoryTextViewParams);
        rightArrowView.setVisibility(View.GONE);
    }
}
