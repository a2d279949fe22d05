package cn.garmevio.puzzleVideo.clipVideo.simpleImageLoader.policy;

import cn.garmevio.puzzleVideo.clipVideo.simpleImageLoader.BitmapRequest;

/** The order in which queued requests load: below 0 when a loads before b. */
public interface LoadPolicy {
    int compare(BitmapRequest a, BitmapRequest b);
}
