/*
 * Exposes the font, music and template versions from version.json, loaded once into a static
 * AssetVersion when the class is first used. The static block needs DataManager's context and
 * serializer to be ready by then, and the read methods only return the cached fields.
 */
package com.cyretro.jane.data.protheus;

import com.cyretro.jane.data.DataManager;
import com.cyretro.jane.data.entity.AssetVersion;
import com.cyretro.jane.data.utils.AssetManagerHelper;

/**
 * asset版本助手，读取asset/data目录下的version.json
 */

public final class AssetVersionHelper {

    private static AssetVersion assetVersion = null;

    /**
     * 读取字体版本
     *
     * @return 字体版本
     */
    public static int readFontVersion() {
        return assetVersion.getFontVersion();
    }

    /**
     * 读取音乐版本
     *
     * @return 音乐版本
     */
    public static int readMusicVersion() {
        return assetVersion.getMusicVersion();
    }

    /**
     * 读取模板版本
     *
     * @return 模板版本
     */
    public static int readTemplateVersion() {
        return assetVersion.getTemplateVersion();
    }

    static {
        String jsonString = AssetManagerHelper.readAsText(DataManager.getInstance().getContext(), AppFileHelper.getDataFilePath("version.json"));
        assetVersion = DataManager.getInstance().getSerializer().fromJson(jsonString, AssetVersion.class);
    }

}
