/*
 * Offers the music counterpart of the simpler listener, with the same shape as the font variant.
 * toTemplateCallback wraps the plain Callback in a TemplatePreviewDownloadCallback that forwards
 * start, progress, success path and failure, discarding the preview argument. Construction starts
 * the download immediately through the base class, so only a callback given at construction is
 * sure to see onStart.
 */
package cn.garmevio.jane.download;

import cn.garmevio.data.entity.TemplatePreview;

/**
 * 音乐附属资源下载
 */
public class MusicResDownload extends AdditionalResDownloader {

    public interface Callback {

        /**
         * 开始下载回调
         */
        void onStart();

        /**
         * 下载进度回调
         */
        void onProgress(int progress);

        /**
         * 下载成功回调
         */
        void onSuccess(String filePath);

        /**
         * 下载失败回调
         */
        void onFailure();
    }

    /**
     * Null maps to null, which makes the base task skip every callback.
     */
    private static TemplatePreviewDownloadCallback toTemplateCallback(Callback callback) {
        if (callback == null) {
            return null;
        }
        return new TemplatePreviewDownloadCallback() {
            @Override
            public void onStart(TemplatePreview templatePreview) {
                callback.onStart();
            }

            @Override
            public void onProgress(int i) {
                callback.onProgress(i);
            }

            @Override
            public void onSuccess(TemplatePreview templatePreview, String filePath) {
                callback.onSuccess(filePath);
            }

            @Override
            public void onFailure(TemplatePreview templatePreview) {
                callback.onFailure();
            }
        };
    }

    public MusicResDownload(TemplatePreview templatePreview, TemplatePreviewDownloadCallback templatePreviewDownloadCallback) {
        super(templatePreview, templatePreviewDownloadCallback);
    }

    /**
     * The conversion happens before super runs, so the task sees the wrapped callback from its
     * first event.
     */
    public MusicResDownload(TemplatePreview templatePreview, Callback callback) {
        this(templatePreview, toTemplateCallback(callback));
    }

    /**
     * Replacing the listener after start affects only later progress and the final result.
     */
    public void setListener(Callback callback) {
        setCallback(toTemplateCallback(callback));
    }

}
