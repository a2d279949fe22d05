package cn.garmevio.jane.draft.bean;

import java.util.HashMap;

/**
 * One entry of the draft list: the draft folder mapped to its template ids, and its preview image.
 */
public class DraftInitializeBean {

    private HashMap<String, String[]> hashMap;
    private String previewPath;

    public HashMap<String, String[]> getHashMap() {
        return hashMap;
    }

    public void setHashMap(HashMap<String, String[]> hashMap) {
        this.hashMap = hashMap;
    }

    public String getPreviewPath() {
        return previewPath;
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }
}
