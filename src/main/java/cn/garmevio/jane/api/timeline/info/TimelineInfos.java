/*
 * Gson maps a timeline page into this object: a "count" value and an "art_data" array of
 * TimelineInfo entries. count is taken from the JSON as sent and is not tied to the list size. The
 * list getter never returns null.
 */
package cn.garmevio.jane.api.timeline.info;

import cn.garmevio.api.jane.BaseRespInfo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TimelineInfos extends BaseRespInfo {
    @SerializedName("count")
    private int count;
    @SerializedName("art_data")
    private List<TimelineInfo> artDataList;

    @Override
    public String toString() {
        // Entries sit between slashes, e.g. "TimelineInfos{/A/B/}" for two entries. count is left
        // out, and a null list falls back to the base class text.
        if (artDataList != null) {
            String content = "/";
            for (TimelineInfo timelineInfo : artDataList) {
                content += timelineInfo.toString() + "/";
            }
            return "TimelineInfos{" + content + "}";
        } else {
            return super.toString();
        }
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<TimelineInfo> getArtDataList() {
        // The created empty list is kept in the field, so adds made through the returned list
        // persist.
        if (artDataList == null) {
            artDataList = new ArrayList<>();
        }
        return artDataList;
    }

    public void setArtDataList(List<TimelineInfo> artDataList) {
        this.artDataList = artDataList;
    }
}
