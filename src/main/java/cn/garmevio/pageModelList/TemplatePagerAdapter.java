/*
 * Supplies the pages of a ViewPager of template lists, one TemplateListContainer per position,
 * cached in a map by position so instantiateItem can reuse a page and destroyItem or releaseAll
 * can release it. The mode comes from the category id and fixes the size of the per-page enabled
 * flags. In mode 1 it also fixes the page count; other modes report zero pages until setFocus
 * supplies a count. Selection, offsets, selected preview and open mode are only read in
 * instantiateItem, so they must be set before a page is built. refreshCategory and reloadPage
 * update pages already built.
 */
package cn.garmevio.pageModelList;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.PreviewCategoryMapper;
import cn.garmevio.jane.page.OpenCloseListener;

import com.cyretro.jane.data.protheus.CategoryHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The sparse-array lint check is suppressed because the page cache keys Integer positions in a
 * HashMap.
 */
@SuppressLint("UseSparseArrays")
public class TemplatePagerAdapter extends PagerAdapter {
    private Context context;
    private int mode;//相当于categoryId
    private int templateType;
    /**
     * Pages currently built, keyed by pager position; instantiateItem adds entries and destroyItem
     * removes them.
     */
    private HashMap<Integer, TemplateListContainer> containers = new HashMap<>();
    private ThumbItemView.Listener itemListener;
    private int focusIndex;
    private OpenCloseListener openCloseListener;
    private boolean hasExtraPage;

    private int pageCount = 0;//页面数量

    /**
     * One flag per page slot, sized by mode: 2 for mode 0, 8 for mode 1 (7 with an extra page),
     * otherwise 1.
     */
    private boolean[] pageEnabled;

    private TemplatePreview selectedPreview;

    /**
     * Per-position selection and scroll offset, applied only to positions below the array length
     * and only when no preview is selected.
     */
    private int[] selections = new int[]{0, 0};
    private int[] offsets = new int[]{0, 0};
    private boolean pageOpenMode = false;

    public TemplatePagerAdapter(Context context, int mode, int templateType, int focusIndex, boolean pageEnabled, ThumbItemView.Listener itemListener, boolean hasExtraPage) {
        this(context, mode, templateType, itemListener, null, focusIndex, pageEnabled, hasExtraPage);
    }

    public TemplatePagerAdapter(Context context, int categoryId, int templateType, ThumbItemView.Listener itemListener, OpenCloseListener openCloseListener) {
        this(context, categoryId, templateType, itemListener, openCloseListener, -1, false, false);
    }

    public TemplatePagerAdapter(Context context, int categoryId, int templateType, ThumbItemView.Listener itemListener, OpenCloseListener openCloseListener, int focusIndex, boolean focusPageEnabled, boolean hasExtraPage) {
        this.context = context;
        this.mode = categoryId;
        this.templateType = templateType;
        this.itemListener = itemListener;
        this.openCloseListener = openCloseListener;
        this.focusIndex = focusIndex;

        if (mode == 0) {
            pageEnabled = new boolean[2];
        } else if (mode == 1) {
            this.hasExtraPage = hasExtraPage;
            // Mode 1 has eight slots, or 7 when hasExtraPage is set, and the page count matches.
            int len = 8 - (hasExtraPage ? 1 : 0);
            pageEnabled = new boolean[len];
            pageCount = len;
        } else {
            pageEnabled = new boolean[1];
        }


        for (int i = 0; i < pageEnabled.length; i++) {
            this.pageEnabled[i] = true;
        }
        // A focusIndex of -1, as the five-argument constructor passes, leaves every flag true;
        // otherwise only the focus slot takes focusPageEnabled.
        if (focusIndex >= 0 && focusIndex < pageEnabled.length) {
            this.pageEnabled[focusIndex] = focusPageEnabled;
        }
    }

    public boolean[] getPageEnabled() {
        return pageEnabled;
    }

    public void setPageEnabled(int index, boolean enabled) {
        // 有额外页时，第7项对应数组中的第6项
        if (hasExtraPage && index == 7) {
            index = 6;
        }
        // Indices outside the array are ignored without error.
        if (index >= 0 && index < this.pageEnabled.length) {
            this.pageEnabled[index] = enabled;
        }
    }

    public boolean isPageEnabled(int pagePosition) {
        if (hasExtraPage && pagePosition == 7) {
            pagePosition = 6;
        }
        // Positions outside the array count as enabled; for example position 9 with eight slots
        // returns true.
        return pagePosition < 0 || pagePosition >= this.pageEnabled.length || this.pageEnabled[pagePosition];
    }

    public void setPageOpenMode(boolean pageOpenMode) {
        this.pageOpenMode = pageOpenMode;
    }

    /**
     * The arrays are stored by reference, so later changes by the caller show up in pages
     * instantiated afterwards.
     */
    public void setSelectionsAndOffsets(int[] selections, int[] offsets) {
        this.selections = selections;
        this.offsets = offsets;
    }

    /**
     * For modes other than 1 this is the only way to get a non-zero page count; a changed count
     * needs notifyDataSetChanged to reach the pager.
     */
    public void setFocus(int focusIndex, int pageCount) {
        this.focusIndex = focusIndex;
        this.pageCount = pageCount;
    }

    public void setSelectedPreview(TemplatePreview preview) {
        this.selectedPreview = preview;
    }

    public void refreshCategory(boolean hasDiffProportionCategory, int index) {
        // Only cached pages whose category view index equals index are touched. The slot flag
        // takes the incoming value, but the container gets true whenever the mapped category is
        // not dual-proportion. For example, false with a single-proportion category stores false
        // yet passes true.
        if (mode == 1 && containers != null) {
            for (Map.Entry<Integer, TemplateListContainer> entry : containers.entrySet()) {
                TemplateListContainer container = entry.getValue();
                if (index == container.getCategoryViewIndex()) {
                    setPageEnabled(index, hasDiffProportionCategory);
                    if (!CategoryHelper.isDualProportion(PreviewCategoryMapper.getCategory(index))) {
                        hasDiffProportionCategory = true;
                    }
                    container.setListItemInfo(index, hasDiffProportionCategory);
                }
            }
        }
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Uncached positions are skipped; a cached page is detached, released and dropped, so a
        // later instantiateItem builds a fresh one.
        if (containers.containsKey(position)) {
            TemplateListContainer view = containers.get(position);
            container.removeView(view);
            view.release();
            containers.remove(position);
        }
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TemplateListContainer containerView = null;
        // Reuses the cached page for this position if there is one, otherwise creates a new
        // container.
        if (containers.containsKey(position) && containers.get(position) != null) {
            containerView = containers.get(position);
        } else {
            containerView = new TemplateListContainer(context, mode, templateType, itemListener);
        }
        // A selected preview takes precedence, and the stored selections and offsets are then not
        // applied.
        if (selectedPreview != null) {
            containerView.setCurSelTemplatePreview(selectedPreview);
        } else {
            if (selections != null && position < selections.length) {
                containerView.setSelection(selections[position]);
            }

            if (offsets != null && position < offsets.length) {
                containerView.setOffset(offsets[position]);
            }
        }
        if (pageOpenMode) containerView.setPageOpenMode(true);


        if (mode == 0) {
            // In mode 0 the focus index is the item index, even positions pass true and odd
            // positions pass false.
            containerView.setListItemInfo(focusIndex, position % 2 == 0);
        } else if (mode == 1) {
            // With an extra page, positions shift up by one, so position 0 uses flag index 1. Each
            // index is read through isPageEnabled.
            int index = hasExtraPage ? position + 1 : position;
            // For example, with an extra page position 6 gives index 7, which isPageEnabled folds
            // to slot 6.
            containerView.setListItemInfo(index, isPageEnabled(index));
        }
        // The page is recorded under its position so destroyItem, reloadPage and refreshCategory
        // can find it later.
        container.addView(containerView, 0);
        containers.put(position, containerView);
        return containerView;
    }

    /**
     * Positions without a built page are ignored.
     */
    public void reloadPage(int position) {
        TemplateListContainer content = containers.get(position);
        if (content != null)
            content.updateMaterialOrientation();
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the container view itself as the page key.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager destroy and re-instantiate every page on
        // notifyDataSetChanged, so flag and selection changes reach the pages.
        return POSITION_NONE;
    }


    /**
     * Releases every cached page and empties the cache, without removing the views from their
     * parent.
     */
    public void releaseAll() {
        if (containers != null) {
            for (Map.Entry<Integer, TemplateListContainer> entry : containers.entrySet()) {
                entry.getValue().release();
            }
            containers.clear();
        }
    }


}
