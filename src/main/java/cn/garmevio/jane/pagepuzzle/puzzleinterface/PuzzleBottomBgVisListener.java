/*
 * Declares a single callback that receives one boolean visibility flag.
 */
package cn.garmevio.jane.pagepuzzle.puzzleinterface;

public interface PuzzleBottomBgVisListener {

    void onBottomBgVisibilityChanged(boolean isVisible);
}
