/*
 * Listener for one template download: onStart before work begins, then either onSuccess with the
 * preview and a cache file path, or onFailure.
 */
package cn.garmevio.jane.download;

import cn.garmevio.data.entity.TemplatePreview;

/**
 * 模板下载监听
 */
public interface TemplatePreviewDownloadCallback {

    void onStart(TemplatePreview preview);

    /**
     * 下载进度
     */
    void onProgress(int progress);

    /**
     * 下载成功
     */
    void onSuccess(TemplatePreview preview, String cacheFilePath);

    /**
     * 失败
     */
    void onFailure(TemplatePreview preview);
}
