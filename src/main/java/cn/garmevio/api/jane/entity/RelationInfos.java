package cn.garmevio.api.jane.entity;

import cn.garmevio.api.jane.BaseRespInfo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 关注资源列表（Relation/GetRelation 的一页）
 */
public class RelationInfos extends BaseRespInfo {
    @SerializedName("list")
    private List<RelationInfo> relationInfos;

    public List<RelationInfo> getRelationInfos() {
        return relationInfos;
    }
}
