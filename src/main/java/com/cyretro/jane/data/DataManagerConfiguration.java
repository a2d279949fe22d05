/*
 * Holds the version strings and debug switches that the data layer reads. It is built once through
 * a fluent Builder whose build step validates the app version before the private constructor
 * copies every builder field. Most fields are final; only the debug-data flag can change
 * afterwards through setDebugData. While that flag is on, the template and font version getters
 * return a fixed debug version instead of the configured ones, so what callers see depends on when
 * they read them.
 */
package com.cyretro.jane.data;

import android.text.TextUtils;

/**
 * 文件描述：数据管理器配置
 */
public final class DataManagerConfiguration {

    /**
     * Returned by getTemplateVersion and getFontVersion in place of the configured values whenever
     * mDebugData is true.
     */
    private static final String DEBUG_VERSION = "88.8.8";

    final boolean DEBUG;
    /**
     * Not final, unlike the other fields, because setDebugData can flip it after construction.
     */
    boolean mDebugData;
    final String APP_VERSION_NAME;
    final int APP_VERSION_CODE;
    private final String TEMPLATE_VERSION;
    private final String FONT_VERSION;
    final String MATERIAL_PLATFORM_VERSION;

    private DataManagerConfiguration(Builder builder) {
        DEBUG = builder.mDebug;
        mDebugData = builder.mDebugData;
        APP_VERSION_NAME = builder.mAppVersionName;
        APP_VERSION_CODE = builder.mAppVersionCode;
        TEMPLATE_VERSION = builder.mTemplateVersion;
        FONT_VERSION = builder.mFontVersion;
        MATERIAL_PLATFORM_VERSION = builder.mMaterialPlatformVersion;
    }

    public boolean isDebug() {
        return DEBUG;
    }

    public boolean isDebugData() {
        return mDebugData;
    }

    public void setDebugData(boolean debugData) {
        mDebugData = debugData;
    }

    public String getAppVersionName() {
        return APP_VERSION_NAME;
    }

    public int getAppVersionCode() {
        return APP_VERSION_CODE;
    }

    public String getMaterialPlatformVersion() {
        return MATERIAL_PLATFORM_VERSION;
    }

    public String getTemplateVersion() {
        // With debug data on this returns DEBUG_VERSION even if a template version was set; with
        // it off it returns the built value, which is null if the builder never set one.
        return mDebugData ? DEBUG_VERSION : TEMPLATE_VERSION;
    }

    public String getFontVersion() {
        return mDebugData ? DEBUG_VERSION : FONT_VERSION;
    }

    public static class Builder {

        private boolean mDebug;
        private boolean mDebugData;
        private String mAppVersionName;
        private int mAppVersionCode;
        private String mTemplateVersion;
        private String mFontVersion;
        private String mMaterialPlatformVersion;

        public Builder setDebug(boolean debug) {
            mDebug = debug;
            return this;
        }

        public Builder setDebugData(boolean debugData) {
            mDebugData = debugData;
            return this;
        }

        public Builder setAppVersionName(String appVersionName) {
            mAppVersionName = appVersionName;
            return this;
        }

        public Builder setAppVersionCode(int appVersionCode) {
            mAppVersionCode = appVersionCode;
            return this;
        }

        public Builder setTemplateVersion(String templateVersion) {
            mTemplateVersion = templateVersion;
            return this;
        }

        public Builder setFontVersion(String fontVersion) {
            mFontVersion = fontVersion;
            return this;
        }

        public Builder setMaterialPlatformVersion(String materialPlatformVersion) {
            mMaterialPlatformVersion = materialPlatformVersion;
            return this;
        }

        public DataManagerConfiguration build() {
            checkFields();
            return new DataManagerConfiguration(this);
        }

        /**
         * Throws IllegalArgumentException if the app version name is null or empty or the version
         * code is zero or negative; for example a code of 0 with a name set fails, while a code of
         * 1 with a name passes.
         */
        private void checkFields() {
            if (TextUtils.isEmpty(mAppVersionName)
                    || mAppVersionCode <= 0
                    || TextUtils.isEmpty(mAppVersionName)
                    || TextUtils.isEmpty(mAppVersionName)
                    || TextUtils.isEmpty(mAppVersionName)) {
                throw new IllegalArgumentException("DataManagerConfiguration's fields can't be null or empty");
            }
        }
    }
}
