/*
 * Saves the state of a polygon layout page: the chosen ratio and layout index, the layout data,
 * and per-cell matrices, zoom flags and filter infos. PuzzleBackManager.loadLayoutInfo fills it
 * only when the puzzle mode is 16390, and stores each list as the reference that PolygonLayoutInfo
 * returns.
 */
package cn.garmevio.jane.pagepuzzle.back;

import android.graphics.Matrix;

import cn.garmevio.jane.pagepuzzle.data.LayoutData;
import cn.garmevio.puzzleVideo.info.TepFilterInfo;

import java.util.ArrayList;

public class BackLayoutInfo {
    private float selectedRatio;
    /**
     * Index of the chosen layout, as PolygonLayoutInfo reports it.
     */
    private int selectedLayout;
    private LayoutData layoutData;
    /**
     * Marked transient, so Java serialization leaves it out and a deserialized instance holds null
     * here until setMatrixArray is called.
     */
    private transient ArrayList<Matrix> matrixArray;
    private ArrayList<Boolean> zoomFlags;
    private ArrayList<TepFilterInfo> filterInfos;

    public float getSelectedRatio() {
        return selectedRatio;
    }

    public void setSelectedRatio(float selectedRatio) {
        this.selectedRatio = selectedRatio;
    }

    public int getSelectedLayout() {
        return selectedLayout;
    }

    public void setSelectedLayout(int selectedLayout) {
        this.selectedLayout = selectedLayout;
    }

    public ArrayList<Matrix> getMatrixArray() {
        return matrixArray;
    }

    public void setMatrixArray(ArrayList<Matrix> matrixArray) {
        this.matrixArray = matrixArray;
    }

    public ArrayList<Boolean> getZoomFlags() {
        return zoomFlags;
    }

    public void setZoomFlags(ArrayList<Boolean> zoomFlags) {
        this.zoomFlags = zoomFlags;
    }

    public LayoutData getLayoutData() {
        return layoutData;
    }

    public void setLayoutData(LayoutData layoutData) {
        this.layoutData = layoutData;
    }

    public ArrayList<TepFilterInfo> getFilterInfos() {
        return filterInfos;
    }

    public void setFilterInfos(ArrayList<TepFilterInfo> filterInfos) {
        this.filterInfos = filterInfos;
    }
}
