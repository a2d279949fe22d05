package com.cyretro.jane.data.entity;

import com.cyretro.jane.data.protheus.BitBlackBox;
import com.cyretro.jane.data.protheus.PreviewFlagBlackBox;

/**
 * Marks of one preview (history, draft, favourite, hide, new ...), keyed by previewId and
 * category. The bits are stored as a 32-character binary string, so that PreviewFlagBlackBox's
 * LIKE masks can match single bits in SQL; getIntegerFlag gives them back as an int.
 */
public class PreviewFlag {

    private Long id;
    private String previewId;
    private int category;
    private String flag;
    private long historyTimestamp;
    private long newTimestamp;

    public PreviewFlag(Long id, String previewId, int category, String flag, long historyTimestamp,
            long newTimestamp) {
        this.id = id;
        this.previewId = previewId;
        this.category = category;
        this.flag = flag;
        this.historyTimestamp = historyTimestamp;
        this.newTimestamp = newTimestamp;
    }

    /** A flag with the single mark what set. */
    public PreviewFlag(String previewId, int category, int what) {
        this.previewId = previewId;
        this.category = category;
        setFlag(PreviewFlagBlackBox.setFlag(what, 0));
    }

    public PreviewFlag() {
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

    public String getFlag() {
        return this.flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setFlag(int flag) {
        this.flag = BitBlackBox.toPaddedBinary(flag);
    }

    /** The stored bits as an int; 0 when none are stored. */
    public int getIntegerFlag() {
        return flag == null || flag.isEmpty() ? 0 : (int) Long.parseLong(flag, 2);
    }

    public long getHistoryTimestamp() {
        return this.historyTimestamp;
    }

    public void setHistoryTimestamp(long historyTimestamp) {
        this.historyTimestamp = historyTimestamp;
    }

    public long getNewTimestamp() {
        return this.newTimestamp;
    }

    public void setNewTimestamp(long newTimestamp) {
        this.newTimestamp = newTimestamp;
    }
}
