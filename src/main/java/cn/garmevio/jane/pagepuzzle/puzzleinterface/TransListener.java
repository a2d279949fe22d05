/*
 * Declares a single void callback that takes no arguments at all.
 */
package cn.garmevio.jane.pagepuzzle.puzzleinterface;

public interface TransListener {

    void onTrans();
}
