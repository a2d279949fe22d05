/*
 * Holds one row of preview text and image strings under a nullable Long id, with a getter and
 * setter for each field. ResArr loads an instance through the session's PreviewDicDao by ResArr's
 * own id, and ResArr.setPreviewDic copies this id back into ResArr, so the two ids move together.
 */
package com.cyretro.jane.data.j5.entity;

@Deprecated
public class PreviewDic
{
    /**
     * Nullable, so a new instance can exist before it has a key; ResArr.setPreviewDic turns a null
     * id here into a null id on the ResArr.
     */
    private Long id;
    private String previewImage;
    private String previewTitle;
    private String previewDescriptions;
    private String previewLock;
    private String shareText;
    private String sharelink;
    private String previewImageBackup;

    /**
     * Arguments follow field order, and all but the first are Strings, so swapping two of them
     * compiles yet stores values in the wrong fields.
     */
    public PreviewDic(Long id, String previewImage, String previewTitle,
            String previewDescriptions, String previewLock, String shareText,
            String sharelink, String previewImageBackup)
    {
        this.id = id;
        this.previewImage = previewImage;
        this.previewTitle = previewTitle;
        this.previewDescriptions = previewDescriptions;
        this.previewLock = previewLock;
        this.shareText = shareText;
        this.sharelink = sharelink;
        this.previewImageBackup = previewImageBackup;
    }

    /**
     * Leaves every field null, to be filled through the setters.
     */
    public PreviewDic()
    {
    }

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public String getPreviewImage()
    {
        return previewImage;
    }

    public void setPreviewImage(String previewImage)
    {
        this.previewImage = previewImage;
    }

    public String getPreviewTitle()
    {
        return previewTitle;
    }

    public void setPreviewTitle(String previewTitle)
    {
        this.previewTitle = previewTitle;
    }

    public String getPreviewDescriptions()
    {
        return previewDescriptions;
    }

    public void setPreviewDescriptions(String previewDescriptions)
    {
        this.previewDescriptions = previewDescriptions;
    }

    public String getPreviewLock()
    {
        return previewLock;
    }

    public void setPreviewLock(String previewLock)
    {
        this.previewLock = previewLock;
    }

    public String getShareText()
    {
        return shareText;
    }

    public void setShareText(String shareText)
    {
        this.shareText = shareText;
    }

    public String getSharelink()
    {
        return sharelink;
    }

    public void setSharelink(String sharelink)
    {
        this.sharelink = sharelink;
    }

    public String getPreviewImageBackup()
    {
        return previewImageBackup;
    }

    public void setPreviewImageBackup(String previewImageBackup)
    {
        this.previewImageBackup = previewImageBackup;
    }
}
