/*
 * Serializable, cloneable description of one preview resource: info and its backup, proportion, a
 * picture-count range and an optional PreviewDic. TemplatePreviewHelper uses the first one of a
 * preview for the dictionary and for picture-count filtering.
 */
package cn.garmevio.data.entity;

import java.io.Serializable;

public class ResArr implements Serializable, Cloneable {

    private String info;

    private String proportion;

    /**
     * Boxed bounds; buildStyleBeansFiltered treats minPicNum and maxPicNum as an inclusive range
     * for picNum.
     */
    private Integer maxPicNum;

    private Integer minPicNum;

    private String infoBackup;

    private PreviewDic previewDic;

    public ResArr() {
    }

    /**
     * Leaves previewDic null; it is set only through setPreviewDic.
     */
    public ResArr(String info, String proportion, Integer maxPicNum, Integer minPicNum, String infoBackup) {
        this.info = info;
        this.proportion = proportion;
        this.maxPicNum = maxPicNum;
        this.minPicNum = minPicNum;
        this.infoBackup = infoBackup;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getProportion() {
        return proportion;
    }

    public void setProportion(String proportion) {
        this.proportion = proportion;
    }

    public Integer getMaxPicNum() {
        return maxPicNum;
    }

    public void setMaxPicNum(Integer maxPicNum) {
        this.maxPicNum = maxPicNum;
    }

    public Integer getMinPicNum() {
        return minPicNum;
    }

    public void setMinPicNum(Integer minPicNum) {
        this.minPicNum = minPicNum;
    }

    public String getInfoBackup() {
        return infoBackup;
    }

    public void setInfoBackup(String infoBackup) {
        this.infoBackup = infoBackup;
    }

    public PreviewDic getPreviewDic() {
        return previewDic;
    }

    public void setPreviewDic(PreviewDic previewDic) {
        this.previewDic = previewDic;
    }

    @Override
    public Object clone() {
        ResArr clone = null;
        try {
            clone = (ResArr) super.clone();
            // Gives the copy its own PreviewDic, so editing the copy's dictionary leaves the
            // original untouched; the other fields are immutable Strings and Integers and are
            // shared.
            if (previewDic != null) {
                clone.previewDic = (PreviewDic) previewDic.clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone;
    }
}
