/*
 * Holds the share and preview details of one resource item: a thumbnail URL with a backup copy, a
 * title, a description, unlock-way text, share text, a share link and a Long id.
 * TemplatePreviewDataMapper fills it from a PuzzleResourcePreview and reads it back when
 * rebuilding that entity. In both directions id and previewImageBackup are left out. The
 * seven-argument constructor sets every field except id.
 */
package cn.garmevio.dao;

import java.io.Serializable;

public class PreviewDic implements Serializable, Cloneable {
    private Long id;
    private String previewImage;			// 模板的分享缩略图链接
    private String previewTitle;
    private String previewDescriptions;
    private String previewLock;				// 解锁方式
    private String shareText;
    private String sharelink;				// 模板的分享链接
    private String previewImageBackup;		// 模板的分享缩略图链接备份

    public PreviewDic() {
    }

    public PreviewDic(String previewImage, String previewTitle, String previewDescriptions, String previewLock, String shareText, String sharelink, String previewImageBackup) {
        this.previewImage = previewImage;
        this.previewTitle = previewTitle;
        this.previewDescriptions = previewDescriptions;
        this.previewLock = previewLock;
        this.shareText = shareText;
        this.sharelink = sharelink;
        this.previewImageBackup = previewImageBackup;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPreviewImage() {
        return previewImage;
    }

    public void setPreviewImage(String previewImage) {
        this.previewImage = previewImage;
    }

    public String getPreviewTitle() {
        return previewTitle;
    }

    public void setPreviewTitle(String previewTitle) {
        this.previewTitle = previewTitle;
    }

    public String getPreviewDescriptions() {
        return previewDescriptions;
    }

    public void setPreviewDescriptions(String previewDescriptions) {
        this.previewDescriptions = previewDescriptions;
    }

    public String getPreviewLock() {
        return previewLock;
    }

    public void setPreviewLock(String previewLock) {
        this.previewLock = previewLock;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public String getSharelink() {
        return sharelink;
    }

    public void setSharelink(String sharelink) {
        this.sharelink = sharelink;
    }

    public String getPreviewImageBackup() {
        return previewImageBackup;
    }

    public void setPreviewImageBackup(String previewImageBackup) {
        this.previewImageBackup = previewImageBackup;
    }

    @Override
    public Object clone() {
        PreviewDic dic;
        try {
            // Object.clone copies each field by reference, which is enough here because every
            // field is an immutable String or Long. The class implements Cloneable, so in practice
            // the catch branch is not reached. If it were, it would print the trace and return
            // null.
            dic = (PreviewDic) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            dic = null;
        }
        return dic;
    }
}
