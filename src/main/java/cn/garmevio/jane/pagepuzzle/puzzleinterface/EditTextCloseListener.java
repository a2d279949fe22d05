/*
 * Declares one argument-free callback method that implementers must supply.
 */
package cn.garmevio.jane.pagepuzzle.puzzleinterface;

public interface EditTextCloseListener {

    void onEditTextClose();
}
