/*
 * Persists the Configuration values in the SharedPreferences file named jane_data via SPUtils,
 * through a lazily created single instance with no fields of its own. Each getter re-reads its key
 * and each setter writes it, so callers share state only through that file. The key strings are
 * what gets stored, so renaming one leaves earlier values unreachable; the preview-height key is
 * upper case, unlike the others. Some getters pass an explicit fallback and others take the
 * SPUtils default of false or -1. The J5 migrated flags combine their own key with
 * isNeedMigrateJ5.
 */
package com.cyretro.jane.data.config.impl;

import com.blankj.utilcode.util.SPUtils;
import com.cyretro.jane.data.config.Configuration;

public class ConfigurationImpl implements Configuration {

    private static ConfigurationImpl instance;

    public static Configuration getInstance() {

        if (instance == null) {
            synchronized (ConfigurationImpl.class) {
                if (instance == null) {
                    instance = new ConfigurationImpl();
                }
            }
        }
        return instance;
    }

    private ConfigurationImpl() {}

    @Override
    public int getVersionCode() {
        // An unset version code reads as 50, not 0 or -1, so a fresh install reports code 50 until
        // setVersionCode is called.
        return SpHelper.getSp().getInt("version_code", 50);
    }

    @Override
    public void setVersionCode(int versionCode) {
        SpHelper.getSp().put("version_code", versionCode);
    }

    @Override
    public boolean isDbCreated() {
        return SpHelper.getSp().getBoolean("is_db_created");
    }

    @Override
    public void setDbCreated(boolean dbCreated) {
        SpHelper.getSp().put("is_db_created", dbCreated);
    }

    @Override
    public int getDbVersion() {
        // No explicit fallback: an unset database version reads as the SPUtils default of -1,
        // which a caller can tell apart from a stored 0.
        return SpHelper.getSp().getInt("db_version");
    }

    @Override
    public void setDbVersion(int dbVersion) {
        SpHelper.getSp().put("db_version", dbVersion);
    }

    @Override
    public int getDbVersionPlaceholder() {
        // Also reads -1 when unset; its setter appears further down, after the earthquake-count
        // methods.
        return SpHelper.getSp().getInt("db_version_placeholder");
    }

    @Override
    public int getDbEarthquakeCount() {
        // Counter defaulting to 0; the setter stores whatever is passed, with no bounds check.
        return SpHelper.getSp().getInt("db_earthquake_count", 0);
    }

    @Override
    public void setDbEarthquakeCount(int dbEarthquakeCount) {
        SpHelper.getSp().put("db_earthquake_count", dbEarthquakeCount);
    }

    @Override
    public void setDbVersionPlaceholder(int j7DbVersionPlaceholder) {
        SpHelper.getSp().put("db_version_placeholder", j7DbVersionPlaceholder);
    }

    @Override
    public boolean isPlaceholder() {
        return SpHelper.getSp().getBoolean("is_placeholder");
    }

    @Override
    public void setPlaceholder(boolean j7Placeholder) {
        SpHelper.getSp().put("is_placeholder", j7Placeholder);
    }

    @Override
    public int getAssetFontVersion() {
        return SpHelper.getSp().getInt("asset_font_version", 0);
    }

    @Override
    public void setAssetFontVersion(int assetFontVersion) {
        SpHelper.getSp().put("asset_font_version", assetFontVersion);
    }

    @Override
    public int getAssetMusicVersion() {
        return SpHelper.getSp().getInt("asset_music_version", 0);
    }

    @Override
    public void setAssetMusicVersion(int assetMusicVersion) {
        SpHelper.getSp().put("asset_music_version", assetMusicVersion);
    }

    @Override
    public int getAssetTemplateVersion() {
        return SpHelper.getSp().getInt("asset_template_version", 0);
    }

    @Override
    public void setAssetTemplateVersion(int assetTemplateVersion) {
        SpHelper.getSp().put("asset_template_version", assetTemplateVersion);
    }

    @Override
    public boolean isAssetFontsSynced() {
        return SpHelper.getSp().getBoolean("is_asset_fonts_synced");
    }

    @Override
    public void setAssetFontsSynced(boolean assetFontsSynced) {
        SpHelper.getSp().put("is_asset_fonts_synced", assetFontsSynced);
    }

    @Override
    public boolean isAssetMusicsSynced() {
        return SpHelper.getSp().getBoolean("is_asset_musics_synced");
    }

    @Override
    public void setAssetMusicsSynced(boolean assetMusicsSynced) {
        SpHelper.getSp().put("is_asset_musics_synced", assetMusicsSynced);
    }

    @Override
    public boolean isAssetTemplatesSynced() {
        return SpHelper.getSp().getBoolean("is_asset_templates_synced");
    }

    @Override
    public void setAssetTemplatesSynced(boolean assetTemplatesSynced) {
        SpHelper.getSp().put("is_asset_templates_synced", assetTemplatesSynced);
    }

    @Override
    public boolean isAssetVideoTemplatesCarried() {
        return SpHelper.getSp().getBoolean("is_asset_video_templates_carried", false);
    }

    @Override
    public void setAssetVideoTemplatesCarried(boolean assetVideoTemplatesCarried) {
        SpHelper.getSp().put("is_asset_video_templates_carried", assetVideoTemplatesCarried);
    }

    @Override
    public boolean isAssetMusicsCarried() {
        return SpHelper.getSp().getBoolean("is_asset_musics_carried", false);
    }

    @Override
    public void setAssetMusicsCarried(boolean assetMusicsCarried) {
        SpHelper.getSp().put("is_asset_musics_carried", assetMusicsCarried);
    }

    @Override
    public boolean isNeedMigrateJ5() {
        // Defaults to true, so migration counts as needed until setNeedMigrateJ5(false) is stored.
        return SpHelper.getSp().getBoolean("is_need_migrate_j5", true);
    }

    @Override
    public void setNeedMigrateJ5(boolean needMigrateJ5) {
        SpHelper.getSp().put("is_need_migrate_j5", needMigrateJ5);
    }

    @Override
    public boolean isJ5FontMigrated() {
        // Reads true whenever migration is not needed, whatever the key holds; otherwise it
        // returns the stored flag, defaulting to false. Example: with the need flag true and the
        // key unset it gives false; after setNeedMigrateJ5(false) it gives true with the key
        // unchanged.
        return !isNeedMigrateJ5() || SpHelper.getSp().getBoolean("is_j5_font_migrated", false);
    }

    @Override
    public void setJ5FontMigrated(boolean j5FontMigrated) {
        // Stores true whenever migration is not needed and ignores the argument, so the need flag
        // must be true for a false value to stick; while the need flag is true the argument is
        // stored as given.
        SpHelper.getSp().put("is_j5_font_migrated", !isNeedMigrateJ5() || j5FontMigrated);
    }

    @Override
    public boolean isJ5MusicMigrated() {
        // Same rule as the font flag, applied to its own music key.
        return !isNeedMigrateJ5() || SpHelper.getSp().getBoolean("is_j5_music_migrated", false);
    }

    @Override
    public void setJ5MusicMigrated(boolean j5MusicMigrated) {
        SpHelper.getSp().put("is_j5_music_migrated", !isNeedMigrateJ5() || j5MusicMigrated);
    }

    @Override
    public boolean isJ5TemplateMigrated() {
        // Same rule as the font flag, applied to its own template key.
        return !isNeedMigrateJ5() || SpHelper.getSp().getBoolean("is_j5_template_migrated", false);
    }

    @Override
    public void setJ5TemplateMigrated(boolean j5TemplateMigrated) {
        SpHelper.getSp().put("is_j5_template_migrated", !isNeedMigrateJ5() || j5TemplateMigrated);
    }

    @Override
    public boolean isPreviewHeightRevised() {
        // Reads false when unset, since no fallback is passed and SPUtils defaults booleans to
        // false.
        return SpHelper.getSp().getBoolean("IS_PREVIEW_HEIGHT_REVISED");
    }

    @Override
    public void setPreviewHeightRevised(boolean previewHeightRevised) {
        SpHelper.getSp().put("IS_PREVIEW_HEIGHT_REVISED", previewHeightRevised);
    }

    private static final class SpHelper {

        public static SPUtils getSp() {
            return SPUtils.getInstance("jane_data");
        }
    }
}
