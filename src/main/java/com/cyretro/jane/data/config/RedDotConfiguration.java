/*
 * Declares per-category red-dot tip flags and material repository counts, each keyed by an int
 * and, for most, a boolean that selects one of two variants. initDefaults seeds the flags and sets
 * prepared, which RedDotConfigurationImpl checks so that seeding runs only once.
 */
package com.cyretro.jane.data.config;

public interface RedDotConfiguration {

    void initDefaults();

    boolean isPrepared();

    void setPrepared(boolean prepared);

    long getMaterialRepoCount(int categoryId, boolean isLocal);

    void setMaterialRepoCount(int categoryId, boolean isLocal, long count);

    boolean isTemplateCategoryTips(int categoryId);

    void setTemplateCategoryTips(int categoryId, boolean value);

    boolean isTemplateCategoryProportionTips(int proportion, boolean isLocal);

    void setTemplateCategoryProportionTips(int proportion, boolean isLocal, boolean value);

    boolean isMaterialEntranceTips(int proportion, boolean isOnline);

    void setMaterialEntranceTips(int proportion, boolean isOnline, boolean value);

    boolean isMaterialRepoTitleTips(int categoryId);

    void setMaterialRepoTitleTips(int categoryId, boolean value);

    boolean isMaterialRepoProportionTips(int proportion, boolean isLocal);

    void setMaterialRepoProportionTips(int proportion, boolean isLocal, boolean value);

}
