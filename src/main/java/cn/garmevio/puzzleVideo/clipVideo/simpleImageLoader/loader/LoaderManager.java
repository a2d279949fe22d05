/*
 * Singleton registry that maps a URI scheme to a loader. The constructor registers a
 * VideoBitmapLoader for the video scheme, so SimpleImageLoader must be initialised before the
 * first getInstance call.
 */
package cn.garmevio.puzzleVideo.clipVideo.simpleImageLoader.loader;

import java.util.HashMap;

/**
 * 图片加载类型注册，根据uri的scheme获取对应的加载器
 */
public class LoaderManager {
    //视频类型
    public static final String TYPE_VIDEO = "video";

    private HashMap<String, Loader> loaders = new HashMap<>();
    private Loader nullLoader = new NullLoader();
    private static volatile LoaderManager instance;

    private LoaderManager() {
        //注册video
        register(TYPE_VIDEO, new VideoBitmapLoader());
    }

    public static LoaderManager getInstance() {
        if (instance == null) {
            synchronized (LoaderManager.class) {
                if (instance == null) {
                    instance = new LoaderManager();
                }
            }
        }
        return instance;
    }

    private final void register(String type, Loader loader) {
        loaders.put(type, loader);
    }

    public Loader getLoader(String type) {

        // Any other scheme, including the empty string from a URI without ://, gets the shared
        // NullLoader instead of null.
        return loaders.containsKey(type) ? loaders.get(type) : nullLoader;
    }
}
