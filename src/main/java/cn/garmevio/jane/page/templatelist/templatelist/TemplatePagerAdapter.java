/*
 * Shows one TemplateListFrameLayout per pager position and keeps each one in a map keyed by
 * position until the pager destroys that page, when it is released and dropped from the map. Each
 * page is set up when it is instantiated. A chosen TemplatePreview wins over the per-position
 * selection and offset arrays, and whether the position is even is passed to setListItemInfo. The
 * setters only affect pages instantiated after they are called. getItemPosition returns
 * POSITION_NONE, so notifyDataSetChanged rebuilds every page from the current settings.
 */
package cn.garmevio.jane.page.templatelist.templatelist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.jane.page.OnPageListener;
import cn.garmevio.jane.page.templatelist.OnThumbItemViewListener;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class TemplatePagerAdapter extends PagerAdapter {
    private Context context;
    /**
     * 界面类型
     */
    private int layoutType = 0;
    /**
     * 缓存TemplateListFrameLayout
     */
    private HashMap<Integer, TemplateListFrameLayout> layoutCache = new HashMap<Integer, TemplateListFrameLayout>();
    /**
     * Page count reported to the ViewPager; it is zero until setItemTypeAndCount is called, so no
     * pages appear before that.
     */
    private int count = 0;
    private int itemType;
    private boolean pageOpenMode = false;
    private OnThumbItemViewListener thumbListener;
    private OnPageListener pageListener;
    private TemplatePreview curSelPreview;
    /**
     * Per-position starting selection and scroll offset, read by index in instantiateItem; a
     * position at or past an array's length gets neither.
     */
    private int[] selections = new int[]{0, 0};
    private int[] offsets = new int[]{0, 0};

    public TemplatePagerAdapter(Context context, int itemType, int layoutType, OnThumbItemViewListener thumbListener, OnPageListener pageListener) {
        this.context = context;
        this.layoutType = layoutType;
        this.thumbListener = thumbListener;
        this.pageListener = pageListener;
    }

    public void setPageOpenMode(boolean pageOpenMode) {
        this.pageOpenMode = pageOpenMode;
    }

    public void setSelectionsAndOffsets(int[] selections, int[] offsets) {
        this.selections = selections;
        this.offsets = offsets;
    }

    public void setItemTypeAndCount(int itemType, int count) {
        this.itemType = itemType;
        this.count = count;
    }

    public void setCurSelPreview(TemplatePreview curSelPreview) {
        this.curSelPreview = curSelPreview;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only cached pages are removed; release runs after the view leaves the container, then
        // the entry is dropped so a later instantiateItem builds a fresh layout.
        if (layoutCache.containsKey(position)) {
            TemplateListFrameLayout layout = layoutCache.get(position);
            container.removeView(layout);
            layout.release();
            layoutCache.remove(position);
        }
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        TemplateListFrameLayout layout;
        // A cached, non-null layout for this position is reused instead of being rebuilt.
        if (layoutCache.containsKey(position) && layoutCache.get(position) != null) {
            layout = layoutCache.get(position);
        } else {
            layout = new TemplateListFrameLayout(context, layoutType, thumbListener);
        }

        //选中的预览优先于按位置传入的选中项和偏移
        if (curSelPreview != null) {
            layout.setCurSelTemplatePreview(curSelPreview);
        } else {
            if (selections != null && position < selections.length) {
                layout.setSelection(selections[position]);
            }
            if (offsets != null && position < offsets.length) {
                layout.setOffset(offsets[position]);
            }
        }

        if (pageOpenMode) {
            layout.setPageOpenMode(true);
        }
        // Even positions pass true and odd ones false, e.g. position 0 gives true and position 1
        // gives false.
        layout.setListItemInfo(itemType, position % 2 == 0 ? true : false);
        // Index 0 puts the new page below siblings already in the container.
        container.addView(layout, 0);
        layoutCache.put(position, layout);
        return layout;
    }

    public void reloadPage(int position) {
        TemplateListFrameLayout layout = layoutCache.get(position);
        if (layout != null) {
            layout.updateMaterialEntranceOrientation();
        }
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the ViewPager destroy and re-instantiate all pages on
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

    /**
     * Releases every cached layout and empties the map without removing the views from their
     * container.
     */
    public void releaseLayouts() {
        if (layoutCache != null) {
            for (Map.Entry<Integer, TemplateListFrameLayout> entry : layoutCache.entrySet()) {
                entry.getValue().release();
            }
            layoutCache.clear();
        }
    }

    /**
     * Returns null for a position that has not been instantiated or has already been destroyed.
     */
    public TemplateListFrameLayout getLayout(int position) {
        return layoutCache.get(position);
    }
}
