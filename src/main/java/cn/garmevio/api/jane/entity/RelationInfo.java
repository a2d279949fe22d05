package cn.garmevio.api.jane.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 一条关注记录：object_id 为被关注资源（模板）的 ID。
 */
public class RelationInfo implements Serializable {
    @SerializedName("object_id")
    private String objectId;

    public String getObjectId() {
        return objectId;
    }
}
