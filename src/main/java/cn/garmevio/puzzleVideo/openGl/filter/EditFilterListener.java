/*
 * Declares one no-argument callback, onFilterChanged, for listeners to implement.
 */
package cn.garmevio.puzzleVideo.openGl.filter;

public interface EditFilterListener {
    void onFilterChanged();
}
