/*
 * Callback type with one boolean flag; VideoPlayerActivity passes it to RetrieveUtils.
 */
package com.elnenor.missionhall.info.videos;

public interface IVideoFrame {
    void onVideoFrame(boolean isSupportLandVideo);
}
