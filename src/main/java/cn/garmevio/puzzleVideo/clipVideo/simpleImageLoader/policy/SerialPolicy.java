package cn.garmevio.puzzleVideo.clipVideo.simpleImageLoader.policy;

import cn.garmevio.puzzleVideo.clipVideo.simpleImageLoader.BitmapRequest;

/** First queued, first loaded. */
public class SerialPolicy implements LoadPolicy {
    @Override
    public int compare(BitmapRequest a, BitmapRequest b) {
        return a.serialNum - b.serialNum;
    }
}
