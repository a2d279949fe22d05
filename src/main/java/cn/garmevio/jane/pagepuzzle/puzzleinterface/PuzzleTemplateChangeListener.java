/*
 * Declares a single no-argument callback for implementers to fill in.
 */
package cn.garmevio.jane.pagepuzzle.puzzleinterface;

public interface PuzzleTemplateChangeListener {

    void onTemplateChanged();
}
