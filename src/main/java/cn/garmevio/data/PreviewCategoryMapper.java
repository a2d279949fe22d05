/*
 * Translates integer category values into view positions 0 to 12 and back through two static
 * HashMaps that the static block fills once at class load, and every public method is a stateless
 * lookup over them. Misses fall back to category 11 and view index 0, which the tables pair with
 * each other. The shifted variants drop position 4 from the numbering by moving every index from 4
 * up down by one, and back up when reading. toLegacyType and getTypeFlag are plain switches that
 * do not touch the tables.
 */
package cn.garmevio.data;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

public final class PreviewCategoryMapper {

    /**
     * Names for the view positions; the tables below use every value from 0 to 12.
     */
    public interface CATEGORY_VIEW_INDEX {

        int VIEW_INDEX_0 = 0;
        int VIEW_INDEX_1 = 1;
        int VIEW_INDEX_2 = 2;
        int VIEW_INDEX_3 = 3;
        int VIEW_INDEX_4 = 4;
        int VIEW_INDEX_5 = 5;
        int VIEW_INDEX_6 = 6;
        int VIEW_INDEX_7 = 7;
        int VIEW_INDEX_8 = 8;
        int VIEW_INDEX_9 = 9;
        int VIEW_INDEX_10 = 10;
        int VIEW_INDEX_11 = 11;
        int VIEW_INDEX_12 = 12;
    }

    /*
     * 样式 => 视图
     * 视图 => 样式
     * */
    @SuppressLint("UseSparseArrays")
    private static Map<Integer, Integer> categoryToIndex = new HashMap<>();
    /**
     * Reverse table with one entry per position 0 to 12; it has one entry fewer than
     * categoryToIndex because categories 5 and 10 both map to position 8.
     */
    @SuppressLint("UseSparseArrays")
    private static Map<Integer, Integer> indexToCategory = new HashMap<>();

    static {
        // Fourteen categories are keyed here; 8, 12 and any value below 0 or above 15 are absent
        // and take the defaults in the methods below.
        categoryToIndex.put(11, CATEGORY_VIEW_INDEX.VIEW_INDEX_0);
        categoryToIndex.put(0, CATEGORY_VIEW_INDEX.VIEW_INDEX_1);
        categoryToIndex.put(1, CATEGORY_VIEW_INDEX.VIEW_INDEX_2);
        categoryToIndex.put(14, CATEGORY_VIEW_INDEX.VIEW_INDEX_3);
        categoryToIndex.put(13, CATEGORY_VIEW_INDEX.VIEW_INDEX_5);
        categoryToIndex.put(2, CATEGORY_VIEW_INDEX.VIEW_INDEX_7);
        categoryToIndex.put(3, CATEGORY_VIEW_INDEX.VIEW_INDEX_6);
        categoryToIndex.put(9, CATEGORY_VIEW_INDEX.VIEW_INDEX_10);
        categoryToIndex.put(4, CATEGORY_VIEW_INDEX.VIEW_INDEX_9);
        categoryToIndex.put(5, CATEGORY_VIEW_INDEX.VIEW_INDEX_8);
        categoryToIndex.put(15, CATEGORY_VIEW_INDEX.VIEW_INDEX_4);
        categoryToIndex.put(6, CATEGORY_VIEW_INDEX.VIEW_INDEX_11);
        categoryToIndex.put(7, CATEGORY_VIEW_INDEX.VIEW_INDEX_12);
        // Category 10 shares position 8 with category 5, so getCategory(getViewIndex(10)) returns
        // 5, not 10.
        categoryToIndex.put(10, CATEGORY_VIEW_INDEX.VIEW_INDEX_8);

        indexToCategory.put(CATEGORY_VIEW_INDEX.VIEW_INDEX_0, 11);
        indexToCategory.put(CATEGORY_VIEW_INDEX.VIEW_INDEX_1, 0);
        indexToCategory.put(CATEGORY_VIEW_INDEX.VIEW_INDEX_2, 1);
        indexToCategory.put(CATEGORY_VIEW_INDEX.VIEW_INDEX_3, 14);
        indexToCategory.put(CATEGORY_VIEW_INDEX.VIEW_INDEX_5, 13);
        indexToCategory.put(CATEGORY_VIEW_INDEX.VIEW_INDEX_7, 2);
        indexToCategory.put(CATEGORY_VIEW_INDEX.VIEW_INDEX_6, 3);
        indexToCategory.put(CATEGORY_VIEW_INDEX.VIEW_INDEX_10, 9);
        indexToCategory.put(CATEGORY_VIEW_INDEX.VIEW_INDEX_9, 4);
        indexToCategory.put(CATEGORY_VIEW_INDEX.VIEW_INDEX_8, 5);
        indexToCategory.put(CATEGORY_VIEW_INDEX.VIEW_INDEX_4, 15);
        indexToCategory.put(CATEGORY_VIEW_INDEX.VIEW_INDEX_11, 6);
        indexToCategory.put(CATEGORY_VIEW_INDEX.VIEW_INDEX_12, 7);

    }

    /**
     * 标准化 category（类型-样式）
     * 对于不能成功转换成 viewIndex 的 category，一律使用默认类型（11），
     * <p>
     *
     * @param category 产品类型
     */
    public static int normalizeCategory(int category) {
        // Only checks membership: a known category comes back unchanged, so 10 returns 10 while 8
        // returns 11.
        Integer viewIndex = categoryToIndex.get(category);
        if (viewIndex == null) {
            return 11;
        }
        return category;
    }

    /**
     * 标准化 viewIndex（识别-视图）
     * 对于不能成功转换成  category 的 viewIndex，一律使用默认视图（0），
     * <p>
     *
     * @param viewIndex 视图
     */
    public static int normalizeViewIndex(int viewIndex) {
        // Positions 0 to 12 are all keys of indexToCategory, so this returns viewIndex for that
        // range and 0 for anything else, such as 13 or -1.
        Integer category = indexToCategory.get(viewIndex);
        if (category == null) {
            return 0;
        }
        return viewIndex;
    }


    /**
     * 给定 category 返回对应的 viewIndex
     *
     * @param category 类型-样式
     * @return viewIndex
     */
    public static int getViewIndex(int category) {
        Integer viewIndex = categoryToIndex.get(category);
        if (viewIndex == null) {
            // Position 0 is where category 11 sits, so an unknown category lands on the same view
            // as the default of normalizeCategory.
            return 0;
        }
        return viewIndex;
    }


    /**
     * 给定 category 返回移位后的 viewIndex
     *
     * @param category 类型-样式
     * @return viewIndex
     */
    public static int getShiftedViewIndex(int category) {
        //不小于4的索引需要减一
        Integer viewIndex = categoryToIndex.get(category);
        if (viewIndex == null) {
            return 0;
        }
        // Example: category 15 sits at position 4 and returns 3, the same as category 14 at
        // position 3, while category 7 at position 12 returns 11.
        return ((viewIndex < 4) ? viewIndex : viewIndex - 1);
    }


    /**
     * 给定 viewIndex 返回对应的 category
     *
     * @param viewIndex 视图
     * @return category 类型-样式
     */
    public static int getCategory(int viewIndex) {
        Integer category = indexToCategory.get(viewIndex);
        if (category == null) {
            return 11;
        }
        return category;
    }


    /**
     * 给定移位后的 viewIndex 返回对应的 category
     *
     * @param viewIndex 视图
     * @return category 类型-样式
     */
    public static int getShiftedCategory(int viewIndex) {
        // Reverses the shift: 3 stays 3 and reads category 14, while 4 becomes 5 and reads 13, so
        // position 4 (category 15) is never reached here.
        viewIndex = (viewIndex < 4) ? viewIndex : viewIndex + 1 ;
        Integer category = indexToCategory.get(viewIndex);
        if(category == null){
            return 11;
        }
        return category;
    }

    /**
     * 给定 category 返回旧的 type（数值），未匹配时返回 7
     * <p>
     *
     * @param category 制定的样式
     * @return 原来的type（数值）
     */
    @Deprecated
    public static int toLegacyType(int category) {
        // Categories without a case, such as 6, 7, 9, 10 and 15, keep this value 7.
        int type = 7;
        switch (category) {
            case 0:
                type = 1;
                break;
            case 1:
                type = 2;
                break;
            case 2:
                type = 3;
                break;
            case 3:
                type = 4;
                break;
            case 4:
                type = 5;
                break;
            case 5:
                type = 6;
                break;
            case 11:
                type = 8;
                break;
            case 14:
                type = 9;
                break;
            case 13:
                type = 10;
                break;
        }
        return type;
    }

    /**
     * 给定 category 返回对应的类型标记
     *
     * @param category 类型-样式
     * @return flag
     */
    public static int getTypeFlag(int category) {
        int flag ;
        // Only 3 gives 1 and only 9 or 10 give 2; every other value, including unknown ones, gives
        // 0.
        switch (category){
            case 3:
                flag = 1 ;
                break ;
            case 9:
            case 10:
                flag = 2 ;
                break ;
            default:
                flag = 0 ;
                break ;
        }
        return flag ;
    }
}
