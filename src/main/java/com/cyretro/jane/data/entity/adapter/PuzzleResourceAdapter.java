package com.cyretro.jane.data.entity.adapter;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one "res_arr" entry: the resource file (info), its layout proportion, the
 * picture counts it takes and what the explorer shows of it ("previewDic").
 */
public class PuzzleResourceAdapter {

    private String info;
    private String proportion;
    private String minPicNum;
    private String maxPicNum;
    @SerializedName("previewDic")
    private PuzzleResourcePreviewAdapter puzzleResourcePreviewAdapter;

    public String getInfo() {
        return info;
    }

    public String getProportion() {
        return proportion;
    }

    public String getMinPicNum() {
        return minPicNum;
    }

    public String getMaxPicNum() {
        return maxPicNum;
    }

    public PuzzleResourcePreviewAdapter getPuzzleResourcePreviewAdapter() {
        return puzzleResourcePreviewAdapter;
    }
}
