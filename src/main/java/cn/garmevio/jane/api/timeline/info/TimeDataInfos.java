/*
 * Gson fills this from a JSON object whose "list" array holds TimeDataInfo entries. Callers read
 * the entries through a getter that never returns null.
 */
package cn.garmevio.jane.api.timeline.info;

import cn.garmevio.api.jane.BaseRespInfo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TimeDataInfos extends BaseRespInfo {
    @SerializedName("list")
    private List<TimeDataInfo> timeDataList;

    @Override
    public String toString() {
        // Entries are joined between slashes, so two entries A and B give "TimeDataInfos{/A/B/}".
        // With no list, the base class text is used instead.
        if (timeDataList != null) {
            String content = "/";
            for (TimeDataInfo timeDataInfo : timeDataList) {
                content += timeDataInfo.toString() + "/";
            }
            return "TimeDataInfos{" + content + "}";
        } else {
            return super.toString();
        }
    }

    public List<TimeDataInfo> getTimeDataList() {
        // The new empty list is stored in the field, so items added to the returned list stay with
        // this object.
        if (timeDataList == null) {
            timeDataList = new ArrayList<>();
        }
        return timeDataList;
    }

    public void setTimeDataList(List<TimeDataInfo> timeDataList) {
        this.timeDataList = timeDataList;
    }
}
