/*
 * Serializable, cloneable holder for the text attached to a preview: image and backup image,
 * title, descriptions, lock marker, and share text and link. TemplatePreviewHelper reaches it
 * through the first ResArr of a preview and reads only previewLock, and ResArr.clone copies it
 * through clone().
 */
package cn.garmevio.data.entity;

import java.io.Serializable;

public class PreviewDic implements Serializable, Cloneable {

    private String previewImage;

    private String previewTitle;

    private String previewDescriptions;

    /**
     * TemplatePreviewHelper compares this with "none" ignoring case; a null or empty value makes
     * both of its lock checks return false.
     */
    private String previewLock;

    private String shareText;

    private String sharelink;

    private String previewImageBackup;

    public PreviewDic() {
    }


    /**
     * Takes all seven fields in declaration order; the no-arg form leaves each of them null.
     */
    public PreviewDic(String previewImage, String previewTitle, String previewDescriptions, String previewLock, String shareText, String sharelink, String previewImageBackup) {
        this.previewImage = previewImage;
        this.previewTitle = previewTitle;
        this.previewDescriptions = previewDescriptions;
        this.previewLock = previewLock;
        this.shareText = shareText;
        this.sharelink = sharelink;
        this.previewImageBackup = previewImageBackup;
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
        PreviewDic clone = null;
        try {
            clone = (PreviewDic) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone;
    }
}
