package cn.garmevio.api.jane.entity;

import cn.garmevio.api.jane.BaseRespInfo;

import com.google.gson.annotations.SerializedName;

/**
 * 关注资源的数量（Relation/GetRelation 带 b_select_count 时的返回）
 */
public class RelationCountInfo extends BaseRespInfo {
    @SerializedName("count")
    private int count;

    public int getCount() {
        return count;
    }
}
