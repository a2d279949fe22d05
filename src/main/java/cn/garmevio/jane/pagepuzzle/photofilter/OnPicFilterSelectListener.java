/*
 * Callbacks for choosing a filter: selection with or without a position, repeat selection, and the
 * no-filter case.
 */
package cn.garmevio.jane.pagepuzzle.photofilter;

import cn.garmevio.puzzleVideo.info.TepFilterInfo;

/**
 * 选择滤镜回调接口
 */
public interface OnPicFilterSelectListener {

    //滤镜选中时回调
    void onFilterSelected(TepFilterInfo info);

    //滤镜选中时回调，包括position参数
    void onFilterSelectedAt(TepFilterInfo filterInfo, int position);

    //滤镜重复选中时回调
    void onFilterReselectedAt(TepFilterInfo filterInfo,int position);

    /**
     * Unlike the other three callbacks, carries no filter info.
     */
    void onNoFilterSelected();
}
