package cn.garmevio.specialsubject.entity;

import android.util.SparseIntArray;

import cn.garmevio.data.entity.TemplatePreview;

import java.io.Serializable;
import java.util.List;

/**
 * One topic as the pages show it: text, cover, unlock way and price, share texts and its
 * templates. Passed between pages in a Bundle, so it is Serializable; the download states are
 * rebuilt on the spot and not carried.
 */
public class DetailTranformation implements Serializable {

    private String title;
    private String content;
    private String artId;
    private int statId;
    private String coverUrl;
    private String unlockType;
    private int unlockValue;
    private List<TemplatePreview> templatePreviewList;
    private UnlockOrShareInfoBean unlockOrShareInfoBean;
    private transient SparseIntArray templateDownloadState;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getArtId() {
        return artId;
    }

    public void setArtId(String artId) {
        this.artId = artId;
    }

    public int getStatId() {
        return statId;
    }

    public void setStatId(int statId) {
        this.statId = statId;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getUnlockType() {
        return unlockType;
    }

    public void setUnlockType(String unlockType) {
        this.unlockType = unlockType;
    }

    public int getUnlockValue() {
        return unlockValue;
    }

    public void setUnlockValue(int unlockValue) {
        this.unlockValue = unlockValue;
    }

    public List<TemplatePreview> getTemplatePreviewList() {
        return templatePreviewList;
    }

    public void setTemplatePreviewList(List<TemplatePreview> templatePreviewList) {
        this.templatePreviewList = templatePreviewList;
    }

    public UnlockOrShareInfoBean getUnlockOrShareInfoBean() {
        return unlockOrShareInfoBean;
    }

    public void setUnlockOrShareInfoBean(UnlockOrShareInfoBean unlockOrShareInfoBean) {
        this.unlockOrShareInfoBean = unlockOrShareInfoBean;
    }

    public SparseIntArray getTemplateDownloadState() {
        return templateDownloadState;
    }

    public void setTemplateDownloadState(SparseIntArray templateDownloadState) {
        this.templateDownloadState = templateDownloadState;
    }

    public static class UnlockOrShareInfoBean implements Serializable {

        private String shareImageUrl;
        private String sharelink;
        private String shareText;
        private String shareTitle;

        public String getShareImageUrl() {
            return shareImageUrl;
        }

        public void setShareImageUrl(String shareImageUrl) {
            this.shareImageUrl = shareImageUrl;
        }

        public String getSharelink() {
            return sharelink;
        }

        public void setSharelink(String sharelink) {
            this.sharelink = sharelink;
        }

        public String getShareText() {
            return shareText;
        }

        public void setShareText(String shareText) {
            this.shareText = shareText;
        }

        public String getShareTitle() {
            return shareTitle;
        }

        public void setShareTitle(String shareTitle) {
            this.shareTitle = shareTitle;
        }
    }
}
