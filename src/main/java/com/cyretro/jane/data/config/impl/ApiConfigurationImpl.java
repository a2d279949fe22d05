/*
 * Persists ApiConfiguration values in the SharedPreferences file named jane_data_api via SPUtils,
 * behind a lazily created process-wide instance. Nothing is cached: each getter reads its
 * preference again and each setter writes at once, so values applied through
 * ApiConfiguration.Builder.applyTo are seen by all later reads. Unset keys take SPUtils defaults,
 * which are false, the empty string, and -1 for getAppVerCode. The two pocoService version getters
 * differ from the rest because debug-data mode replaces their stored value.
 */
package com.cyretro.jane.data.config.impl;

import com.blankj.utilcode.util.SPUtils;
import com.cyretro.jane.data.config.ApiConfiguration;

public class ApiConfigurationImpl implements ApiConfiguration {

    private static ApiConfigurationImpl instance;
    /**
     * Version string that getVersionOrDebug returns instead of the stored one while the debug-data
     * flag is on.
     */
    private static final String DEBUG_VERSION = "88.8.8";

    /**
     * Creates the single instance on first call, with a lock around the second null check; the
     * object has no fields, so all state lives in the preference file.
     */
    public static ApiConfiguration getInstance() {

        if (instance == null) {
            synchronized (ApiConfigurationImpl.class) {
                if (instance == null) {
                    instance = new ApiConfigurationImpl();
                }
            }
        }
        return instance;
    }

    private ApiConfigurationImpl() {}

    @Override
    public boolean isDebug() {
        return SpHelper.getSp().getBoolean("is_debug");
    }

    @Override
    public void setDebug(boolean debug) {
        SpHelper.getSp().put("is_debug", debug);
    }

    @Override
    public boolean isDebugData() {
        return SpHelper.getSp().getBoolean("is_debug_data");
    }

    @Override
    public void setDebugData(boolean debugData) {
        SpHelper.getSp().put("is_debug_data", debugData);
    }

    @Override
    public String getMaterialPlatformVersion() {
        return SpHelper.getSp().getString("material_platform_version");
    }

    @Override
    public void setMaterialPlatformVersion(String version) {
        SpHelper.getSp().put("material_platform_version", version);
    }

    @Override
    public String getMaterialPlatformVideoTemplateVersion() {
        return SpHelper.getSp().getString("material_platform_video_template_version");
    }

    @Override
    public void setMaterialPlatformVideoTemplateVersion(String version) {
        SpHelper.getSp().put("material_platform_video_template_version", version);
    }

    @Override
    public String getMaterialPlatformMusicVersion() {
        return SpHelper.getSp().getString("material_platform_music_version");
    }

    @Override
    public void setMaterialPlatformMusicVersion(String version) {
        SpHelper.getSp().put("material_platform_music_version", version);
    }

    @Override
    public String getMaterialPlatformFontVersion() {
        return SpHelper.getSp().getString("material_platform_font_version");
    }

    @Override
    public void setMaterialPlatformFontVersion(String version) {
        SpHelper.getSp().put("material_platform_font_version", version);
    }

    @Override
    public String getAppVerName() {
        return SpHelper.getSp().getString("app_ver_name");
    }

    @Override
    public void setAppVerName(String verName) {
        SpHelper.getSp().put("app_ver_name", verName);
    }

    @Override
    public int getAppVerCode() {
        return SpHelper.getSp().getInt("app_ver_code");
    }

    @Override
    public void setAppVerCode(int verCode) {
        SpHelper.getSp().put("app_ver_code", verCode);
    }

    @Override
    public String getPocoServiceTemplateVersion() {
        return getVersionOrDebug("poco_service_template_version");
    }

    @Override
    public void setPocoServiceTemplateVersion(String version) {
        SpHelper.getSp().put("poco_service_template_version", version);
    }

    @Override
    public String getPocoServiceFontVersion() {
        return getVersionOrDebug("poco_service_font_version");
    }

    @Override
    public void setPocoServiceFontVersion(String version) {
        SpHelper.getSp().put("poco_service_font_version", version);
    }

    /**
     * Reads the debug-data flag on each call, so setDebugData switches the result at once; stored
     * values are never overwritten, so turning the flag off brings back the last saved version.
     */
    private String getVersionOrDebug(String key) {
        return isDebugData() ? DEBUG_VERSION : SpHelper.getSp().getString(key);
    }

    /**
     * Looks up the preference file by name on each access instead of holding it.
     */
    private static final class SpHelper {

        public static SPUtils getSp() {
            return SPUtils.getInstance("jane_data_api");
        }
    }
}
