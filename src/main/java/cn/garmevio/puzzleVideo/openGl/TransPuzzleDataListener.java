/*
 * Callback that receives a MixVideoInfo once its data is ready.
 */
package cn.garmevio.puzzleVideo.openGl;

import cn.garmevio.puzzleVideo.info.MixVideoInfo;

public interface TransPuzzleDataListener {
    void onDataReady(MixVideoInfo info);
}
