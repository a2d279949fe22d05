/*
 * Orders SortItemInfo entries by sort key. Keys equal to "@" come first, keys equal to "#" come
 * last, and all other keys follow String.compareTo.
 */
package com.velrivex.common.chatpage;

import java.util.Comparator;

public class PinyinComparator implements Comparator<Object> {

    @Override
    public int compare(Object o1, Object o2) {
        // Any argument that is not a SortItemInfo throws ClassCastException here.
        SortItemInfo item1 = (SortItemInfo) o1;
        SortItemInfo item2 = (SortItemInfo) o2;
        return this.compareInfo(item1, item2);
    }

    /**
     * 进行比较，"@" 项排在最前，"#" 项排在最后
     */
    public int compareInfo(SortItemInfo item1, SortItemInfo item2) {
        if (item1.getSortKey().equals(item2.getSortKey())) {
            return 0;
        } else if (item1.getSortKey().equals("@") || item2.getSortKey().equals("#")) {
            return -1;
        } else if (item1.getSortKey().equals("#") || item2.getSortKey().equals("@")) {
            return 1;
        } else {
            // Plain UTF-16 code-unit order, so "A" comes before "B" and "Z" before "a".
            return item1.getSortKey().compareTo(item2.getSortKey());
        }
    }

}
