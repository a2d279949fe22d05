package cn.garmevio.recycleview;

/**
 * 配置itemView 视图 和 适配器重要属性.
 */
public abstract class AbsConfig {

    //item 元素宽度
    public int itemWidth = 0;

    //左右item 之间间距
    public int itemSpacing = 0;

    //左右padding
    public int paddingLeft = 0;

    /**
     * Added to paddingLeft and half of itemWidth when computing the offset that centers an item on
     * centerX.
     */
    public int paddingRight;

    //item 中心点的x 值
    public int centerX;

    //移动到 头部padding
    public int offsetStart;

    // 移动到 尾部 padding
    public int offsetEnd;

    // item 移动间距
    public int offsetSpacing;

    public AbsConfig(){}

    public abstract void onInit();

    public abstract void onRelease();
}
