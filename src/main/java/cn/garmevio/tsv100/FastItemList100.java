/*
 * Extends the core with items that carry an id and a config object, plus one selected index that
 * follows its item through inserts, removals and reordering. Lookups by id scan the list in order
 * and return the first match. List edits end with measureItems, so offsets and size stay current.
 * The id-based methods cast the core's list, so its items must be this class's ItemInfo.
 */
package cn.garmevio.tsv100;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

public class FastItemList100 extends FastHSVCore100 {
    /*
     * 列表项信息
     */
    public static abstract class ItemInfo extends FastHSVCore100.ItemInfo
    {
        public ItemConfig config;
        public static final int DEFAULT_ID = -16;
        /**
         * Items left at DEFAULT_ID share one id, so insertItem accepts only the first of them.
         */
        public int itemId = DEFAULT_ID;
        public ItemInfo(ItemConfig cfg){
            config = cfg;
        }
    }
    /**
     * -1 means no selection. The field is public, so direct writes skip invalidate.
     */
    public int selectedIndex = -1;

    /*
     * 构造函数
     */
    public FastItemList100(Context context) {
        super(context);
    }

    public FastItemList100(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FastItemList100(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public static <T extends ItemInfo> int indexOfId(ArrayList<T> list, int id)
    {
        int index = -1;
        if ( list != null )
        {
            int count = list.size();
            for ( int i = 0; i < count; i++ )
            {
                // Linear scan; with duplicate ids the first index wins.
                if ( list.get(i).itemId == id )
                {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }
    /*
     * 根据id查找item，无数据返回null
     */
    public static <T extends ItemInfo> T findById(final ArrayList<T> list, int id)
    {
        T item = null;
        int index = indexOfId(list, id);
        if ( index >= 0 ) item = list.get(index);
        return item;
    }
    public ItemInfo getItem(int id) {
        return findById((ArrayList) items, id);
    }

    /*
     * 设置选中索引，返回选中索引结果
     * 超出存储空间返回-1
     */
    public int setSelectedIndex(int index)
    {
        // The selection is cleared first, so an out-of-range index leaves nothing selected.
        clearSelection();
        if ( items != null && items.size() > index && index >= 0 ) {
            selectedIndex = index;
            invalidate();
        } else {
            index = -1; // 失败返回
        }
        return index;
    }

    /*
     * 选中id对应项，返回索引
     * 无数据返回-1
     */
    public int selectItemById(int id) {
        clearSelection();
        int index = indexOfId((ArrayList) items, id);
        if ( index >= 0 ) {
            selectedIndex = index;
            invalidate();
        }
        return index;
    }

    /*
     * 获取选中索引
     */
    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    /*
     * 清除选择
     */
    public void clearSelection()
    {
        selectedIndex = -1;
        invalidate();
    }


    /*
     * 在存储数据中插入新的数据项
     * index 插入的目标index
     * item 插入的数据项
     */
    public void insertItem(int index, ItemInfo it)
    {
        // An item whose id is already in the list is rejected without notice.
        if ( items != null && it != null && getItem(it.itemId) == null ) {
            if ( index <= 0 ) {
                items.add(0, it); // 插入到列表最前面
                // Any existing selection shifts right by one, because every index moves.
                if ( selectedIndex >= 0 ) selectedIndex++;
            } else if ( index < items.size() ) {
                items.add(index, it); // 插入到列表中间
                // Example: selection 2, insert at 1, and the same item is now at 3; an insert
                // after the selection leaves it unchanged.
                if ( selectedIndex >= index ) selectedIndex++;
            } else {
                // Appending leaves every existing index unchanged.
                items.add(it); // 插入到列表最后面
            }
            measureItems();
        }
    }

    /*
     * 移除item数据列表中的指定index项目
     * index 要移除的目标索引
     * 超出存储范围返回-1
     */
    public int removeItemAt(int index)
    {
        if ( items != null && items.size() > index && index >= 0 ) {
            if ( selectedIndex > index ) { // 删除项在选中项之前，选中索引前移
                selectedIndex--;
            } else if ( selectedIndex == index ) {
                // Removing the selected item clears the selection.
                selectedIndex = -1;
            }
            items.remove(index);
            measureItems();
        } else {
            index = -1; // 失败返回
        }
        return index;
    }

    /*
     * 根据id移除item数据列表中的项目
     * id 要移除的目标id
     */
    public int removeItemById(int id)
    {
        // An unknown id gives index -1, which removeItemAt rejects and returns.
        return removeItemAt(indexOfId((ArrayList) items, id));
    }

    /*
     * 置顶指定条目到前面
     */
    public void moveToFront(int[] ids)
    {
        if ( items != null && ids != null && ids.length > 0)
        {
            // 记录要选择的item
            Integer itemId = null;
            // The selected item is remembered by id because the moves change its index.
            if ( selectedIndex > -1 ) itemId = ((ItemInfo) items.get(selectedIndex)).itemId;
            // 获取要置顶的列表
            ArrayList<FastHSVCore100.ItemInfo> sublist = new ArrayList<FastHSVCore100.ItemInfo>();
            for ( int i = 0; i < ids.length; i++ ) {
                int index = indexOfId((ArrayList) items, ids[i]);
                // Each id is moved once, since a repeated id is no longer found after its first
                // removal. Example: ids 1, 2, 3, 4 with {3, 1} yield 3, 1, 2, 4.
                if ( index >= 0 ) sublist.add(items.remove(index));
            }
            // 置顶
            items.addAll(0, sublist);
            // 设置选择的item
            if ( itemId != null ) selectedIndex = indexOfId((ArrayList) items, itemId);
            // 重画
            measureItems();
        }
    }

}
