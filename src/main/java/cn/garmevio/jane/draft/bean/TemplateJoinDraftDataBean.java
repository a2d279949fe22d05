/*
 * Holds one entry of a template-collage draft's JSON, as Gson reads it in the draft-box converter.
 * That converter takes the first entry of a list and reads only its Data folder names and its
 * saveSmallPic path. The other fields are carried along but not read there. The getters and
 * setters do no checks, so Data may be null or may hold null items, which the reader skips.
 */
package cn.garmevio.jane.draft.bean;

import java.util.List;

public class TemplateJoinDraftDataBean {

    private String JsonName;
    private String color;
    private int colorIndex;
    private boolean isLongDraft;
    private boolean isModefy;
    private int repeatIndex;
    private String saveSmallPic;
    private int wenIndex;
    /**
     * Gson matches fields by their declared names, so the JSON keys must be spelled JsonName and
     * Data with capitals. Renaming these fields would leave them null after parsing.
     */
    private List<DataBean> Data;

    public String getJsonName() {
        return JsonName;
    }

    public void setJsonName(String JsonName) {
        this.JsonName = JsonName;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    public boolean isIsLongDraft() {
        return isLongDraft;
    }

    public void setIsLongDraft(boolean isLongDraft) {
        this.isLongDraft = isLongDraft;
    }

    public boolean isIsModefy() {
        return isModefy;
    }

    public void setIsModefy(boolean isModefy) {
        this.isModefy = isModefy;
    }

    public int getRepeatIndex() {
        return repeatIndex;
    }

    public void setRepeatIndex(int repeatIndex) {
        this.repeatIndex = repeatIndex;
    }

    public String getSaveSmallPic() {
        return saveSmallPic;
    }

    public void setSaveSmallPic(String saveSmallPic) {
        this.saveSmallPic = saveSmallPic;
    }

    public int getWenIndex() {
        return wenIndex;
    }

    public void setWenIndex(int wenIndex) {
        this.wenIndex = wenIndex;
    }

    public List<DataBean> getData() {
        return Data;
    }

    public void setData(List<DataBean> Data) {
        this.Data = Data;
    }

    public static class DataBean {

        /**
         * Names one template sub-folder inside the draft folder. The converter keeps the list
         * order and drops null or empty names.
         */
        private String smallFolderName;

        public String getSmallFolderName() {
            return smallFolderName;
        }

        public void setSmallFolderName(String smallFolderName) {
            this.smallFolderName = smallFolderName;
        }
    }
}
