/*
 * Gson holder for a JSON object whose "list" array is read into, and written from, a list of
 * PreviewAdapter entries.
 */
package com.cyretro.jane.data.entity.adapter;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PreviewAdapterWrapper {

    @SerializedName("list")
    private List<PreviewAdapter> previewAdapters;

    public List<PreviewAdapter> getPreviewAdapters() {
        return previewAdapters;
    }

    public void setPreviewAdapters(List<PreviewAdapter> previewAdapters) {
        this.previewAdapters = previewAdapters;
    }

}
