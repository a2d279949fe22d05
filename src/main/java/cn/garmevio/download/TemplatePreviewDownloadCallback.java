/*
 * Four download hooks. StyleResDownLoad calls a(preview) first, a(preview, path) on success, and b
 * on failure.
 */
package cn.garmevio.download;

import cn.garmevio.dao.TemplatePreview;

public interface TemplatePreviewDownloadCallback {
    void a(TemplatePreview preview);

    void a(int progress);

    void a(TemplatePreview preview, String destPath);

    void b(TemplatePreview preview);
}
