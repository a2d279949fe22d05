package cn.garmevio.puzzleVideo.clipVideo.simpleImageLoader.loader;

import cn.garmevio.puzzleVideo.clipVideo.simpleImageLoader.BitmapRequest;

/**
 * 解码
 */
public interface Loader {

    /**
     * 加载图片
     */
    void load(BitmapRequest request);
}
