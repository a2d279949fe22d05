package cn.garmevio.api.jane.v1.entity;

/**
 * One square or publish category as GetSquareCategoryInfo reads and writes it.
 */
public class CategoryInfo {
    public String catId;
    public String catName;
    public int artCount;
    public long addTime;
    public long updateTime;
}
