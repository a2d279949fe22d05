/*
 * Music download built on AdditionalResDownloader, which takes a template preview and a
 * TemplatePreviewDownloadCallback. The second constructor accepts the simpler Callback and adapts
 * it: start and progress pass straight through, success reports only the saved path, and failure
 * is reported as onCancel. A null Callback becomes a null preview callback.
 */
package cn.garmevio.download;

import cn.garmevio.dao.TemplatePreview;

//音乐下载
public class MusicResDownload extends AdditionalResDownloader {
    private static TemplatePreviewDownloadCallback toPreviewCallback(final Callback callback) {
        return callback == null ? null : new TemplatePreviewDownloadCallback() {
            @Override
            public void onStart(TemplatePreview templatePreview) {
                callback.onStart();
            }

            @Override
            public void onProgress(int downloadProgress) {
                callback.onProgress(downloadProgress);
            }

            @Override
            public void onSuccess(TemplatePreview templatePreview, String path) {
                callback.onComplete(path);
            }

            @Override
            public void onFailure(TemplatePreview templatePreview) {
                callback.onCancel();
            }
        };
    }

    public MusicResDownload(TemplatePreview templatePreview, TemplatePreviewDownloadCallback downloadCallback) {
        super(templatePreview, downloadCallback);
    }

    public MusicResDownload(TemplatePreview templatePreview, Callback downloadCallback) {
        this(templatePreview, toPreviewCallback(downloadCallback));
    }

    public interface Callback {
        void onStart();

        void onProgress(int downloadProgress);

        void onComplete(String savePath);

        void onCancel();
    }
}
