package com.cyretro.jane.data.entity.adapter;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of one preview in the material JSON (the data files in assets and the server's
 * answers), under the keys the templates have always used.
 */
public class PreviewAdapter {

    @SerializedName("file_tracking_id")
    private String previewId;
    private String name;
    private int type;
    @SerializedName("restype")
    private String categoryName;
    @SerializedName("tracking_code")
    private int statisticsCode;
    @SerializedName("tj_url")
    private String statisticsUrl;
    private int size;
    private String measure;
    private long order;
    @SerializedName("thumb_80")
    private String smallThumbUrl;
    @SerializedName("thumb_120")
    private String thumbUrl;
    private String relateId;
    @SerializedName("needFontId")
    private String requisiteFontIdsStr;
    @SerializedName("needMusicId")
    private String requisiteMusicIdsStr;
    @SerializedName("res_arr")
    private List<PuzzleResourceAdapter> puzzleResourceAdapters;
    private String label;
    @SerializedName("status_name")
    private String statusName;

    public String getPreviewId() {
        return previewId;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getStatisticsCode() {
        return statisticsCode;
    }

    public String getStatisticsUrl() {
        return statisticsUrl;
    }

    public int getSize() {
        return size;
    }

    public String getMeasure() {
        return measure;
    }

    public long getOrder() {
        return order;
    }

    public String getSmallThumbUrl() {
        return smallThumbUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getRelateId() {
        return relateId;
    }

    public String getRequisiteFontIdsStr() {
        return requisiteFontIdsStr;
    }

    public String getRequisiteMusicIdsStr() {
        return requisiteMusicIdsStr;
    }

    public List<PuzzleResourceAdapter> getPuzzleResourceAdapters() {
        return puzzleResourceAdapters;
    }

    public String getLabel() {
        return label;
    }

    public String getStatusName() {
        return statusName;
    }
}
