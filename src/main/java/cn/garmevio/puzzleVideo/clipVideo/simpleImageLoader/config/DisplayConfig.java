/*
 * Display options built through the nested builder and read by the loaders. Resource ids take
 * effect only when above 0, so the default -1 means a plain white fill instead of a placeholder or
 * failure image. The video loader crops and scales frames only when both width and height are
 * above 0, so the default 0 leaves them undecoded.
 */
package cn.garmevio.puzzleVideo.clipVideo.simpleImageLoader.config;

public class DisplayConfig {
    public int loadingResId = -1;
    public int failResId = -1;
    public int width = 0;
    public int height = 0;

    private DisplayConfig(Bulider bulider) {
        loadingResId = bulider.loadingResId;
        failResId = bulider.failResId;
        width = bulider.width;
        height = bulider.height;
    }

    public static class Bulider {
        private int loadingResId = -1;
        private int failResId = -1;
        private int width = 0;
        private int height = 0;

        public DisplayConfig build() {
            return new DisplayConfig(this);
        }

        public Bulider setLoadingResId(int loadingResId) {
            this.loadingResId = loadingResId;
            return this;
        }

        public Bulider setFailResId(int failResId) {
            this.failResId = failResId;
            return this;
        }

        public Bulider setWidth(int width) {
            this.width = width;
            return this;
        }

        public Bulider setHeight(int height) {
            this.height = height;
            return this;
        }
    }
}
