/*
 * Persists red-dot tip flags and material repository counts in the SharedPreferences file named
 * jane_data_red_point. Keys are built from a prefix, an int slot and an optional boolean. The
 * first getInstance call builds the singleton, and its constructor runs initDefaults while
 * is_prepared is not true, so defaults are written once per data store rather than on every
 * launch. Getters read the file each time; flags never seeded read false and counts never set read
 * -1, the SPUtils defaults.
 */
package com.cyretro.jane.data.config.impl;

import com.blankj.utilcode.util.SPUtils;
import com.cyretro.jane.data.config.RedDotConfiguration;
import com.cyretro.jane.data.protheus.CategoryHelper;

public class RedDotConfigurationImpl implements RedDotConfiguration {

    private static RedDotConfigurationImpl instance;

    public static RedDotConfiguration getInstance() {

        if (instance == null) {
            synchronized (RedDotConfigurationImpl.class) {
                if (instance == null) {
                    instance = new RedDotConfigurationImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Seeding happens here rather than lazily in the getters, so each flag read after getInstance
     * sees the seeded values.
     */
    private RedDotConfigurationImpl() {
        if (!isPrepared()) {
            initDefaults();
        }
    }

    /**
     * Two-part key for flags without a variant, ending in an underscore; for example
     * template_category_tips with 15 gives template_category_tips_15_.
     */
    private String buildKey(String prefix, int categoryId) {
        return buildKey(prefix, categoryId, null);
    }

    // 末尾按布尔参数追加 1/0，为 null 时留空
    private String buildKey(String prefix, int categoryId, Boolean isLocalOrOnline) {
        // Example: material_entrance_tips, id 3 and true give material_entrance_tips_3_1, and
        // false gives material_entrance_tips_3_0; the boolean becomes 1 or 0 whichever name the
        // interface gives it.
        return prefix
                + "_"
                + categoryId
                + "_"
                + (isLocalOrOnline == null ? "" : (isLocalOrOnline ? "1" : "0"));
    }

    @Override
    public void initDefaults() {
        // Walks the ids that CategoryHelper.getCategoryOrder returns; ids outside that list are
        // never seeded and read false.
        for (int categoryId : CategoryHelper.getCategoryOrder()) {
            if (categoryId == 15) {
                // 类目 15 的模板类目小红点默认未点击
                setTemplateCategoryTips(categoryId, true);
            } else {
                // 其他类目的模板类目小红点默认已点击
                setTemplateCategoryTips(categoryId, false);
            }

            // 以下通用配置，所有类目默认未点击
            setMaterialRepoTitleTips(categoryId, true);
            // Only the true variant of the entrance and repo proportion flags is seeded for every
            // category; the template proportion flag's true variant is never seeded, so it reads
            // false.
            setMaterialEntranceTips(categoryId, true, true);
            setMaterialRepoProportionTips(categoryId, true, true);

            // 部分类目需要额外配置另一组小红点
            if (CategoryHelper.isDualProportion(categoryId)) {
                // Dual-proportion categories also get the false variant of all three proportion
                // flags set to true.
                setTemplateCategoryProportionTips(categoryId, false, true);
                setMaterialEntranceTips(categoryId, false, true);
                setMaterialRepoProportionTips(categoryId, false, true);
            }
        }

        // Set last, so if seeding stops partway the flag stays false and the next process start
        // seeds again from the beginning; calling initDefaults directly seeds again and overwrites
        // flags cleared since.
        setPrepared(true);
    }

    @Override
    public boolean isPrepared() {
        return SpHelper.getSp().getBoolean("is_prepared", false);
    }

    @Override
    public void setPrepared(boolean prepared) {
        SpHelper.getSp().put("is_prepared", prepared);
    }

    @Override
    public long getMaterialRepoCount(int categoryId, boolean isLocal) {
        // Counts are never seeded, so an unset count reads -1 rather than 0.
        return SpHelper.getSp().getLong(buildKey("material_repo_count", categoryId, isLocal));
    }

    @Override
    public void setMaterialRepoCount(int categoryId, boolean isLocal, long count) {
        SpHelper.getSp().put(buildKey("material_repo_count", categoryId, isLocal), count);
    }

    @Override
    public boolean isTemplateCategoryTips(int categoryId) {
        return SpHelper.getSp().getBoolean(buildKey("template_category_tips", categoryId));
    }

    @Override
    public void setTemplateCategoryTips(int categoryId, boolean value) {
        SpHelper.getSp().put(buildKey("template_category_tips", categoryId), value);
    }

    @Override
    public boolean isTemplateCategoryProportionTips(int categoryId, boolean isLocal) {
        return SpHelper.getSp().getBoolean(buildKey("template_category_proportion_tips", categoryId, isLocal));
    }

    @Override
    public void setTemplateCategoryProportionTips(int categoryId, boolean isLocal, boolean value) {
        SpHelper.getSp().put(buildKey("template_category_proportion_tips", categoryId, isLocal), value);
    }

    @Override
    public boolean isMaterialEntranceTips(int categoryId, boolean isLocal) {
        return SpHelper.getSp().getBoolean(buildKey("material_entrance_tips", categoryId, isLocal));
    }

    @Override
    public void setMaterialEntranceTips(int categoryId, boolean isLocal, boolean value) {
        SpHelper.getSp().put(buildKey("material_entrance_tips", categoryId, isLocal), value);
    }

    @Override
    public boolean isMaterialRepoTitleTips(int categoryId) {
        return SpHelper.getSp().getBoolean(buildKey("material_repo_title_tips", categoryId));
    }

    @Override
    public void setMaterialRepoTitleTips(int categoryId, boolean value) {
        SpHelper.getSp().put(buildKey("material_repo_title_tips", categoryId), value);
    }

    @Override
    public boolean isMaterialRepoProportionTips(int categoryId, boolean isLocal) {
        return SpHelper.getSp().getBoolean(buildKey("material_repo_proportion_tips", categoryId, isLocal));
    }

    @Override
    public void setMaterialRepoProportionTips(int categoryId, boolean isLocal, boolean value) {
        SpHelper.getSp().put(buildKey("material_repo_proportion_tips", categoryId, isLocal), value);
    }

    private static final class SpHelper {

        public static SPUtils getSp() {
            return SPUtils.getInstance("jane_data_red_point");
        }
    }
}
