/*
 * Supplies one MaterialRepoListFrameLayout per category page to a ViewPager and keeps a show-all
 * flag for each category index. Pages are cached in layoutMap by pager position, reused in
 * instantiateItem, and released and removed in destroyItem. Because getItemPosition returns
 * POSITION_NONE, notifyDataSetChanged rebuilds every page. With skipLastSlot there are 9 flags
 * instead of 10, and pager position p shows category p + 1.
 */
package cn.garmevio.jane.page.templatelist.materialrepository;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.data.PreviewCategoryMapper;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.jane.page.templatelist.OnThumbItemViewListener;

import com.cyretro.jane.data.protheus.CategoryHelper;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class MaterialRepoPagerAdapter extends PagerAdapter {

    private Context context;

    private int mode = 0;

    private HashMap<Integer, MaterialRepoListFrameLayout> layoutMap = new HashMap<>();

    private OnThumbItemViewListener itemListener;

    private TemplatePreview curSelTemplatePreview;

    private int count = 0;

    private int selectedIndex;

    /**
     * When set, page positions are shifted by one category and the flag array is one entry
     * shorter.
     */
    private boolean skipLastSlot;

    /**
     * Show-all flags indexed by category index, not by pager position.
     */
    private boolean[] enabledFlags;

    public MaterialRepoPagerAdapter(Context context, int mode, int selectedIndex, boolean isShowAll,
                                    OnThumbItemViewListener listener, boolean skipLastSlot) {
        this.context = context;
        this.mode = mode;
        this.itemListener = listener;
        this.selectedIndex = selectedIndex;
        this.skipLastSlot = skipLastSlot;
        // For example, skipLastSlot gives 9 flags and a starting count of 9.
        int totalCount = 10;
        if (skipLastSlot) {
            totalCount -= 1;
        }
        enabledFlags = new boolean[totalCount];
        count = enabledFlags.length;
        for (int value = 0, n = enabledFlags.length; value < n; value++) {
            enabledFlags[value] = true;
        }
        // Only the selected category starts with isShowAll; an out-of-range selectedIndex leaves
        // every flag true.
        if (this.selectedIndex >= 0 && this.selectedIndex < enabledFlags.length) {
            enabledFlags[selectedIndex] = isShowAll;
        }
    }

    public boolean[] getEnabledFlags() {
        return enabledFlags;
    }

    public void setEnabled(int index, boolean enabled) {
        // With skipLastSlot, index 9 has no flag in the shorter array, and index 8 belongs to category 8.
        if (skipLastSlot && index == 9) {
            return;
        }
        if (index >= 0 && index < enabledFlags.length) {
            enabledFlags[index] = enabled;
        }
    }

    public boolean isEnabled(int index) {
        // Indices outside the array count as enabled, so 12 or -1 both return true.
        return index < 0 || index >= enabledFlags.length || enabledFlags[index];
    }

    /**
     * count, which getCount returns, is replaced by total; enabledFlags keeps its length.
     */
    public void setSelection(int index, int total) {
        this.selectedIndex = index;
        this.count = total;
    }

    public void setCurSelPreview(TemplatePreview curTempPreview) {
        this.curSelTemplatePreview = curTempPreview;
    }

    /**
     * Reloads only the cached page showing categoryViewIndex. The flag is stored before showAll is
     * forced to true for categories that are not dual-proportion, so a false flag can be stored
     * while the list still loads everything.
     */
    public void refreshCategory(boolean showAll, int categoryViewIndex) {
        if (layoutMap != null) {
            for (Map.Entry<Integer, MaterialRepoListFrameLayout> item : layoutMap.entrySet()) {
                MaterialRepoListFrameLayout layout = item.getValue();
                int current = layout.getCategoryViewIndex();
                if (categoryViewIndex == current) {
                    setEnabled(categoryViewIndex, showAll);
                    if (!CategoryHelper.isDualProportion(PreviewCategoryMapper.getShiftedCategory(categoryViewIndex))) {
                        showAll = true;
                    }
                    layout.setListItemInfo(categoryViewIndex, showAll);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MaterialRepoListFrameLayout thumbView;
        if (layoutMap.containsKey(position) && layoutMap.get(position) != null) {
            thumbView = layoutMap.get(position);
        } else {
            thumbView = new MaterialRepoListFrameLayout(context, mode, itemListener);
        }
        if (curSelTemplatePreview != null) {
            thumbView.setCurSelTemplatePreview(curSelTemplatePreview);
        }
        // With skipLastSlot, position 0 shows category 1 and position 8 shows category 9. Category
        // 9 is past the 9 flags, so it always loads with show-all.
        int categoryIndex = position;
        if (skipLastSlot) {
            categoryIndex = position + 1;
        }
        thumbView.setListItemInfo(categoryIndex, categoryIndex >= enabledFlags.length || enabledFlags[categoryIndex]);

        // The page is added at child index 0 of the container.
        container.addView(thumbView, 0);
        layoutMap.put(position, thumbView);
        return thumbView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only pages still cached can be released; the removal from the map makes instantiateItem
        // build a new layout next time.
        if (layoutMap.containsKey(position)) {
            MaterialRepoListFrameLayout frameLayout = layoutMap.get(position);
            container.removeView(frameLayout);
            frameLayout.release();
            layoutMap.remove(position);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Releases every cached page and empties the cache; layouts that are still attached are not
     * removed from their container.
     */
    public void release() {
        if (layoutMap != null) {
            for (Map.Entry<Integer, MaterialRepoListFrameLayout> item : layoutMap.entrySet()) {
                MaterialRepoListFrameLayout layout = item.getValue();
                layout.release();
            }
            layoutMap.clear();
        }
    }
}
