package cn.garmevio.jane.pagepuzzle.puzzleinterface;

/**
 * A tap on a tool of the picture tool bar: the tool's type and the id of the picture it acts on.
 */
public interface PuzzleToolBarClickListener {
    void onToolClick(int type, int imageId);
}
