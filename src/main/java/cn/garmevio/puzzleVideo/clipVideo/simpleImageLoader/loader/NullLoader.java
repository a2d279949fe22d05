package cn.garmevio.puzzleVideo.clipVideo.simpleImageLoader.loader;

import cn.garmevio.puzzleVideo.clipVideo.simpleImageLoader.BitmapRequest;

/** The loader of a scheme nobody registered: it loads nothing and leaves the view as it is. */
public class NullLoader implements Loader {
    @Override
    public void load(BitmapRequest request) {
    }
}
