package cn.garmevio.textPage;

import cn.garmevio.data.entity.TemplatePreview;

/**
 * One row of the text editor's font or size list, as the adapters fill it and IconItem shows it.
 */
public class ListItemInfo {
    private TemplatePreview templatePreview;
    private String fontName;
    private String thumbUrl;
    private String sizeText;
    private String previewText;
    private float fontSize;
    /** -1 lets IconItem show half of fontSize instead. */
    private float textSize = -1;
    private boolean selected;
    /** An online font, which must be downloaded before use. */
    private boolean downloadable;
    /** The user has confirmed the download; IconItem starts it on the next bind. */
    private boolean downloadEnabled;
    private boolean needDownload;
    private boolean showDownload;
    private boolean downloading;
    private boolean downloadPending;
    private boolean downloadStarted;
    private boolean downloadFailed;
    private boolean dimmed;

    public TemplatePreview getTemplatePreview() {
        return templatePreview;
    }

    public void setTemplatePreview(TemplatePreview templatePreview) {
        this.templatePreview = templatePreview;
    }

    /** The font file's address, from the first resource of the preview; null without a preview. */
    public String getDownloadUrl() {
        return templatePreview == null ? null : templatePreview.getUrl();
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getSizeText() {
        return sizeText;
    }

    public void setSizeText(String sizeText) {
        this.sizeText = sizeText;
    }

    public String getPreviewText() {
        return previewText;
    }

    public void setPreviewText(String previewText) {
        this.previewText = previewText;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    public void setDownloadable(boolean downloadable) {
        this.downloadable = downloadable;
    }

    public boolean isDownloadEnabled() {
        return downloadEnabled;
    }

    public void setDownloadEnabled(boolean downloadEnabled) {
        this.downloadEnabled = downloadEnabled;
    }

    public boolean isNeedDownload() {
        return needDownload;
    }

    public void setNeedDownload(boolean needDownload) {
        this.needDownload = needDownload;
    }

    public boolean isShowDownload() {
        return showDownload;
    }

    public void setShowDownload(boolean showDownload) {
        this.showDownload = showDownload;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public void setDownloadPending(boolean downloadPending) {
        this.downloadPending = downloadPending;
    }

    public boolean isDownloadStarted() {
        return downloadStarted;
    }

    public void setDownloadStarted(boolean downloadStarted) {
        this.downloadStarted = downloadStarted;
    }

    public void setDownloadFailed(boolean downloadFailed) {
        this.downloadFailed = downloadFailed;
    }

    public boolean isDimmed() {
        return dimmed;
    }

    public void setDimmed(boolean dimmed) {
        this.dimmed = dimmed;
    }
}
