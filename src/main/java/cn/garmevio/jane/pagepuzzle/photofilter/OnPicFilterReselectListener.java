/*
 * Callback that receives the filter info when a filter is picked again.
 */
package cn.garmevio.jane.pagepuzzle.photofilter;

import cn.garmevio.puzzleVideo.info.TepFilterInfo;

public interface OnPicFilterReselectListener {
    void onFilterReselected(TepFilterInfo info);
}
