package cn.garmevio.recycleview;

/**
 * Extends AbsConfig with the sizes by which an item exceeds the base width and height.
 */
public abstract class AbsExConfig extends AbsConfig {
    //item 比基准宽的 尺寸
    public int extraWidth;

    //item 比基准高的 尺寸
    public int extraHeight;

    public int extraTop = 0;

    public int extraBottom = 0;

    public int extraSpacing = 0;

}
