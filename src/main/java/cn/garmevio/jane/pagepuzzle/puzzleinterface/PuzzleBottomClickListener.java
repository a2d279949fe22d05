package cn.garmevio.jane.pagepuzzle.puzzleinterface;

/**
 * A tap on a button of the editor's bottom bar, by the button's index.
 */
public interface PuzzleBottomClickListener {
    void onBottomClick(int index);
}
