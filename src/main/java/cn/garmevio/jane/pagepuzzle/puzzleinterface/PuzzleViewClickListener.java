/*
 * Declares one callback taking a string tag and an untyped parameter object.
 */
package cn.garmevio.jane.pagepuzzle.puzzleinterface;

public interface PuzzleViewClickListener {

    void onViewClick(String viewTag, Object params);
}
