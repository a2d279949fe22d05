/*
 * Gson maps one response entry into this object: a count and a timeline string, each read from the
 * JSON key of the same name, alongside whatever BaseRespInfo carries. toString prints only these
 * two fields and nothing from the base class.
 */
package cn.garmevio.jane.api.timeline.info;

import cn.garmevio.api.jane.BaseRespInfo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TimeDataInfo extends BaseRespInfo implements Serializable {

    @SerializedName("count")
    private int count;
    @SerializedName("timeline")
    private String timeline;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTimeline() {
        return timeline;
    }

    public void setTimeline(String timeline) {
        this.timeline = timeline;
    }

    @Override
    public String toString() {
        return "TimeDataInfo{" +
                ", count ='" + count + '\'' +
                ", timeline ='" + timeline + '\'' +
                '}';
    }
}
