/*
 * Declares local app state: a stored version code, database creation and version markers, bundled
 * asset versions with sync and carry flags, J5 migration progress and a preview-height flag. Each
 * value is a getter/setter pair, and ConfigurationImpl backs every pair with persistent
 * preferences, so the values survive restarts.
 */
package com.cyretro.jane.data.config;

public interface Configuration {

    int getVersionCode();

    void setVersionCode(int versionCode);

    boolean isDbCreated();

    void setDbCreated(boolean dbCreated);

    int getDbVersion();

    void setDbVersion(int dbVersion);

    int getDbVersionPlaceholder();

    int getDbEarthquakeCount();

    void setDbEarthquakeCount(int dbEarthquakeCount);

    void setDbVersionPlaceholder(int j7DbVersionPlaceholder);

    boolean isPlaceholder();

    void setPlaceholder(boolean j7Placeholder);

    int getAssetFontVersion();

    void setAssetFontVersion(int assetFontVersion);

    int getAssetMusicVersion();

    void setAssetMusicVersion(int assetMusicVersion);

    int getAssetTemplateVersion();

    void setAssetTemplateVersion(int assetTemplateVersion);

    boolean isAssetFontsSynced();

    void setAssetFontsSynced(boolean assetFontsSynced);

    boolean isAssetMusicsSynced();

    void setAssetMusicsSynced(boolean assetMusicsSynced);

    boolean isAssetTemplatesSynced();

    void setAssetTemplatesSynced(boolean assetTemplatesSynced);

    boolean isAssetVideoTemplatesCarried();

    void setAssetVideoTemplatesCarried(boolean assetVideoTemplatesCarried);

    boolean isAssetMusicsCarried();

    void setAssetMusicsCarried(boolean assetMusicsCarried);

    /**
     * Gate for the three J5 migrated flags below; in ConfigurationImpl a false value here makes
     * all three read as true.
     */
    boolean isNeedMigrateJ5();

    void setNeedMigrateJ5(boolean needMigrateJ5);

    boolean isJ5FontMigrated();

    void setJ5FontMigrated(boolean j5FontMigrated);

    boolean isJ5MusicMigrated();

    void setJ5MusicMigrated(boolean j5MusicMigrated);

    boolean isJ5TemplateMigrated();

    void setJ5TemplateMigrated(boolean j5TemplateMigrated);

    boolean isPreviewHeightRevised();

    void setPreviewHeightRevised(boolean previewHeightRevised);
}
