package cn.garmevio.jane.pagepuzzle.puzzleinterface;

import android.graphics.Rect;

/**
 * Asks for a redraw; commond tags the request and rect is the area.
 */
public interface PuzzleInvalidateCallBack {

    /**
     * 刷新
     * @param commond
     * @param rect
     */
    void onInvalidate(String commond, Rect rect);
}
