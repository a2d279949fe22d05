/*
 * Reports whether the bundled font, music and template assets are in step with what the
 * configuration records. One check compares the versions read from version.json with the stored
 * versions, and the other checks the stored sync flags. Both read the shared ConfigurationImpl
 * singleton, and all three kinds must agree for a true result.
 */
package com.cyretro.jane.data.protheus;

import com.cyretro.jane.data.config.Configuration;
import com.cyretro.jane.data.config.impl.ConfigurationImpl;

/**
 * Asset同步助手
 */

public final class AssetSyncHelper {

    /**
     * 字体/音乐/模板assets版本是否与配置一致
     *
     * @return 字体/音乐/模板assets版本是否与配置一致
     */
    public static boolean isAssetVersionsMatched() {

        Configuration configuration = ConfigurationImpl.getInstance();

        // The first AssetVersionHelper call triggers its one-time static load of version.json.
        int fontVersion = AssetVersionHelper.readFontVersion();
        int configFontVersion = configuration.getAssetFontVersion();
        int musicVersion = AssetVersionHelper.readMusicVersion();
        int configMusicVersion = configuration.getAssetMusicVersion();
        int templateVersion = AssetVersionHelper.readTemplateVersion();
        int configTemplateVersion = configuration.getAssetTemplateVersion();

        return fontVersion == configFontVersion
                && musicVersion == configMusicVersion
                && templateVersion == configTemplateVersion;

    }

    /**
     * 字体/音乐/模板assets是否都已准备就绪
     *
     * @return 字体/音乐/模板assets是否都已准备就绪
     */
    public static boolean isAllAssetsReady() {

        Configuration configuration = ConfigurationImpl.getInstance();

        return configuration.isAssetFontsSynced() && configuration.isAssetMusicsCarried() && configuration.isAssetTemplatesSynced();

    }

}
