package com.cyretro.jane.data.entity;

import com.cyretro.jane.data.protheus.BitBlackBox;
import com.cyretro.jane.data.protheus.UnlockFlagBlackBox;

/**
 * What the explorer shows of a resource before use: title, description, picture, share text and
 * the unlock way (UnlockWayAdapter's values; UnlockFlagBlackBox's bit marks an unlocked one).
 * The unlock bits are stored as a 32-character binary string like PreviewFlag's.
 */
public class PuzzleResourcePreview {

    private Long id;
    private String previewId;
    private int category;
    private String title;
    private String desc;
    private String thumbUrl;
    private String unlock;
    private String shareText;
    private String shareUrl;

    public PuzzleResourcePreview(Long id, String previewId, int category, String title, String desc,
            String thumbUrl, String unlock, String shareText, String shareUrl) {
        this.id = id;
        this.previewId = previewId;
        this.category = category;
        this.title = title;
        this.desc = desc;
        this.thumbUrl = thumbUrl;
        this.unlock = unlock;
        this.shareText = shareText;
        this.shareUrl = shareUrl;
    }

    public PuzzleResourcePreview() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPreviewId() {
        return this.previewId;
    }

    public void setPreviewId(String previewId) {
        this.previewId = previewId;
    }

    public int getCategory() {
        return this.category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getThumbUrl() {
        return this.thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getUnlock() {
        return this.unlock;
    }

    public void setUnlock(String unlock) {
        this.unlock = unlock;
    }

    public void setUnlock(int unlock) {
        this.unlock = BitBlackBox.toPaddedBinary(unlock);
    }

    public int getIntegerUnlock() {
        return unlock == null || unlock.isEmpty() ? 0 : (int) Long.parseLong(unlock, 2);
    }

    /** The unlock way with all its bits. */
    public int getUnlockWay() {
        return getIntegerUnlock();
    }

    /** Takes back an unlock: the unlock way stays, the unlocked bit goes. */
    public void relock() {
        setUnlock(UnlockFlagBlackBox.clearFlag(getIntegerUnlock()));
    }

    public String getShareText() {
        return this.shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public String getShareUrl() {
        return this.shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}
