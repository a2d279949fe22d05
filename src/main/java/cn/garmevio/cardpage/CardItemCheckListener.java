/*
 * Keeps the page's selection count and tag string in step with the item check boxes, and enforces
 * maxSelect by refusing extra checks and dimming the unchecked rows at the limit.
 */
package cn.garmevio.cardpage;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

class CardItemCheckListener implements CompoundButton.OnCheckedChangeListener {
    EditBusinessCardPage2 page;
    /**
     * Selection count after the previous change, used to spot a drop from the limit.
     */
    private int previousCount;

    @Override
    public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
        // A check past the limit is reverted and returns before anything is counted or added to
        // the tags.
        if (page.selectedCount >= page.maxSelect && isChecked) {
            btn.setChecked(false);
            return;
        }
        if (isChecked) {
            page.selectedCount++;
            // Tags are stored comma-terminated, e.g. "" becomes "name,". The contains check stops
            // a tag from being added twice.
            if (!page.selectedTags.contains(btn.getTag().toString()))
                page.selectedTags += btn.getTag() + ",";
        } else {
            page.selectedCount--;
            // Removes the tag with its comma, e.g. "name,qq," becomes "name,".
            page.selectedTags = page.selectedTags.replace(btn.getTag().toString() + ",", "");
        }
        int childCount = page.itemContainer.getChildCount();
        // Grey out the unchecked items when the limit is reached, restore them when it drops below
        if ((previousCount >= page.maxSelect && page.selectedCount == page.maxSelect - 1)
                || page.selectedCount >= page.maxSelect) {
            for (int i = 0; i < childCount; i++) {
                EditBusinessCardPage2.ItemView iv = (EditBusinessCardPage2.ItemView) page.itemContainer
                        .getChildAt(i);
                // Relies on each ItemView's second child being a RelativeLayout whose third child
                // is the row's CheckBox.
                RelativeLayout childAt1 = (RelativeLayout) iv.getChildAt(1);
                CheckBox cb = (CheckBox) childAt1.getChildAt(2);
                if (!cb.isChecked()) {
                    if (page.selectedCount == page.maxSelect - 1)
                        iv.setEnabledStyle(true);
                    else
                        iv.setEnabledStyle(false);
                }
            }
        }
        previousCount = page.selectedCount;

    }


}
