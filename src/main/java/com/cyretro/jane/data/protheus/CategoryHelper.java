package com.cyretro.jane.data.protheus;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 分类助手
 */

public final class CategoryHelper {

    /**
     * Maps names to IDs. "China" and "English" both map to 7, so the map is not one-to-one.
     */
    private static Map<String, Integer> categoryIds = new HashMap<>();
    /**
     * Fixed display order of 11 categories, which leaves out 7, 10 and 12.
     */
    private static int[] categoryOrder = new int[11];

    /**
     * 获取分类Map
     *
     * @return 分类Map
     */
    public static Map<String, Integer> getCategoryMap() {
        // Returns the shared static map itself, so changes made by callers affect every lookup.
        return categoryIds;
    }

    /**
     * 根据分类名称获取分类Id
     *
     * @param categoryName 分类名称
     * @return 分类Id
     */
    public static int getCategoryId(String categoryName) {
        if (TextUtils.isEmpty(categoryName)) {
            throw new IllegalArgumentException("Category name can't be null or empty");
        }
        // An unknown name gives a null Integer, and unboxing it throws NullPointerException.
        return categoryIds.get(categoryName);
    }

    /**
     * 获取分类名称
     * @param categoryId 分类Id
     * @return 分类名称
     */
    public static String getCategoryName(int categoryId) {
        // For ID 7, whether "China" or "English" is returned depends on HashMap iteration order.
        for (String categoryName : categoryIds.keySet()) {
            if (categoryIds.get(categoryName) == categoryId) {
                return categoryName;
            }
        }
        throw new IllegalArgumentException("Illegal Category");
    }

    /**
     * 获取排序好的分类
     * @return 分类数组
     */
    public static int[] getCategoryOrder() {
        // Returns the shared array itself, so writes by callers change the order for everyone.
        return categoryOrder;
    }

    /**
     * 是否主分类
     *
     * @param category 分类Id
     * @return ture or false
     */
    public static boolean isMainCategory(int category) {
        return category == 11
                || category == 0
                || category == 1
                || category == 14
                || category == 5;
    }

    /**
     * 是否对加为分类可见
     *
     * @param category 分类Id
     * @return ture or false
     */
    public static boolean isVisibleCategory(int category) {
        return isCategoryAvailable(category, true);
    }

    /**
     * 分类是否可用，如添加
     * @param category 分类Id
     * @param forAdd 是否添加分类
     * @return true or false
     */
    public static boolean isCategoryAvailable(int category, boolean forAdd) {
        // Fonts (7) and music (12) are never available, and 10 is also excluded when adding.
        boolean shouldBeAvailable = category != 7 && category != 12;
        if (forAdd) {
            return shouldBeAvailable && category != 10;
        } else {
            return shouldBeAvailable;
        }
    }

    /**
     * 是否编辑状态下可显示
     *
     * @param category 分类Id
     * @return true or false
     */
    public static boolean isEditableCategory(int category) {
        return isEditableCategory(category, true);
    }

    /**
     * 是否编辑状态下可显示
     *
     * @param category 分类Id
     * @return true or false
     */
    public static boolean isEditableCategory(int category, boolean isForEdit) {
        // Video (11) is never editable, on top of the availability rules.
        return isCategoryAvailable(category, isForEdit) && category != 11;
    }

    /**
     * 对加为分类隐藏，对编辑为分类因情景需要
     * @param category 分类Id
     * @return true or false
     */
    /**
     * Categories whose templates come both tall and square or wide (their own height per
     * orientation in PreviewHelper.getPreviewHeight): the main ones and the lock screen.
     */
    public static boolean isDualProportion(int category) {
        return isMainCategory(category) || category == 13;
    }

    public static boolean isHiddenCategory(int category) {
        return !isVisibleCategory(category);
    }

    static {

        categoryIds.put("视频", 11);
        categoryIds.put("简约", 0);
        categoryIds.put("便签", 1);
        categoryIds.put("封面", 2);
        categoryIds.put("拼接", 3);
        categoryIds.put("名片", 4);
        categoryIds.put("明信片", 5);
        categoryIds.put("长图-主题", 9);
        categoryIds.put("锁屏", 13);
        categoryIds.put("无缝", 14);
        categoryIds.put("基础拼图", 15);
        categoryIds.put("长图-通用", 10);
        categoryIds.put("China", 7);
        categoryIds.put("English", 7);
        categoryIds.put("音乐", 12);

        categoryOrder[0] = 11;
        categoryOrder[1] = 0;
        categoryOrder[2] = 1;
        categoryOrder[3] = 14;
        categoryOrder[4] = 13;
        categoryOrder[5] = 3;
        categoryOrder[6] = 2;

        categoryOrder[7] = 4;
        categoryOrder[8] = 5;
        categoryOrder[9] = 9;

        categoryOrder[10] = 15; // 基础拼图

    }

}
