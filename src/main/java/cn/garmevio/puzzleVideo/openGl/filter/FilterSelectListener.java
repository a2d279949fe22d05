/*
 * Callback through which the filter list reports the tapped filter entry.
 */
package cn.garmevio.puzzleVideo.openGl.filter;

import cn.garmevio.puzzleVideo.info.TepFilterInfo;

public interface FilterSelectListener {
    public void onFilterSelected(TepFilterInfo info);
}
