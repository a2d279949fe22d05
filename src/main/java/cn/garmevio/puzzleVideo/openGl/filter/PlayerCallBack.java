/*
 * Callback telling the preview page when playback starts and ends.
 */
package cn.garmevio.puzzleVideo.openGl.filter;

public interface PlayerCallBack {

    public void onPlayStart();

    public void onPlayEnd();
}
