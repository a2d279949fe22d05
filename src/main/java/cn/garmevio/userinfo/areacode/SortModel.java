/*
 * Data holder for one area-code list entry: sort key, dialing zone code, English and Chinese
 * names, and tags, with plain getters and setters and no checks.
 */
package cn.garmevio.userinfo.areacode;

import java.util.ArrayList;

public class SortModel {
    /**
     * SortAdapter groups by its first character and uses it as header text in English mode.
     */
    private String sortKey;
    /**
     * SortAdapter shows it after a "+" prefix.
     */
    private String zoneCode;
    private String englishName;
    /**
     * Groups and headers use its first character when the language is not English, so it must be
     * non-empty there.
     */
    private String chineseName;
    private ArrayList<String> tags;

    public String getChineseName() {
        return chineseName;
    }

    public void setChineseName(String chineseName) {
        this.chineseName = chineseName;
    }


    public String getEnglishName() {
        return englishName;
    }

    public String getZoneCode() {
        return zoneCode;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public void setZoneCode(String zoneCode) {
        this.zoneCode = zoneCode;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }
}
