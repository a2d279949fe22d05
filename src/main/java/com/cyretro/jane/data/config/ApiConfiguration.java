/*
 * Declares the API settings store and a Builder for it. The store holds debug switches, the app
 * version name and code, and per-resource version strings. A caller fills the Builder through the
 * with* methods, then calls applyTo, which runs validate before writing anything, so a store is
 * written only once the required fields pass. In this document ApiConfigurationImpl is the store,
 * and it persists each value as its setter is called. The Builder is plain mutable state and is
 * tied to no store until applyTo runs.
 */
package com.cyretro.jane.data.config;

import android.text.TextUtils;

public interface ApiConfiguration {

    boolean isDebug();

    void setDebug(boolean debug);

    boolean isDebugData();

    void setDebugData(boolean debugData);

    String getMaterialPlatformVersion();

    void setMaterialPlatformVersion(String materialPlatformVersion);

    String getMaterialPlatformVideoTemplateVersion();

    void setMaterialPlatformVideoTemplateVersion(String materialPlatformVideoTemplateVersion);

    String getMaterialPlatformMusicVersion();

    void setMaterialPlatformMusicVersion(String materialPlatformMusicVersion);

    String getMaterialPlatformFontVersion();

    void setMaterialPlatformFontVersion(String materialPlatformFontVersion);

    String getAppVerName();

    void setAppVerName(String appVerName);

    int getAppVerCode();

    void setAppVerCode(int appVerCode);

    String getPocoServiceTemplateVersion();

    void setPocoServiceTemplateVersion(String pocoServiceTemplateVersion);

    String getPocoServiceFontVersion();

    void setPocoServiceFontVersion(String pocoServiceFontVersion);

    /**
     * Mutable holder for pending values; fields start at Java defaults, so both debug flags are
     * false and appVerCode is 0 until set, and validate rejects a code of 0.
     */
    class Builder {

        private boolean debug;
        private boolean debugData;
        private String materialPlatformVersion;
        private String materialPlatformVideoTemplateVersion;
        private String materialPlatformMusicVersion;
        private String materialPlatformFontVersion;
        private String appVerName;
        private int appVerCode;
        private String pocoServiceTemplateVersion;
        private String pocoServiceFontVersion;

        public boolean isDebug() {
            return debug;
        }

        public Builder withDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public boolean isDebugData() {
            return debugData;
        }

        public Builder withDebugData(boolean debugData) {
            this.debugData = debugData;
            return this;
        }

        public String getMaterialPlatformVersion() {
            return materialPlatformVersion;
        }

        public Builder withMaterialPlatformVersion(String materialPlatformVersion) {
            this.materialPlatformVersion = materialPlatformVersion;
            return this;
        }

        public String getAppVerName() {
            return appVerName;
        }

        public Builder withAppVerName(String appVerName) {
            this.appVerName = appVerName;
            return this;
        }

        public int getAppVerCode() {
            return appVerCode;
        }

        public Builder withAppVerCode(int appVerCode) {
            this.appVerCode = appVerCode;
            return this;
        }

        public String getPocoServiceTemplateVersion() {
            return pocoServiceTemplateVersion;
        }

        public Builder withPocoServiceTemplateVersion(String pocoServiceTemplateVersion) {
            this.pocoServiceTemplateVersion = pocoServiceTemplateVersion;
            return this;
        }

        public String getPocoServiceFontVersion() {
            return pocoServiceFontVersion;
        }

        public Builder withPocoServiceFontVersion(String pocoServiceFontVersion) {
            this.pocoServiceFontVersion = pocoServiceFontVersion;
            return this;
        }

        public String getMaterialPlatformVideoTemplateVersion() {
            return materialPlatformVideoTemplateVersion;
        }

        public Builder withMaterialPlatformVideoTemplateVersion(String materialPlatformVideoTemplateVersion) {
            this.materialPlatformVideoTemplateVersion = materialPlatformVideoTemplateVersion;
            return this;
        }

        public String getMaterialPlatformMusicVersion() {
            return materialPlatformMusicVersion;
        }

        public Builder withMaterialPlatformMusicVersion(String materialPlatformMusicVersion) {
            this.materialPlatformMusicVersion = materialPlatformMusicVersion;
            return this;
        }

        public String getMaterialPlatformFontVersion() {
            return materialPlatformFontVersion;
        }

        public Builder withMaterialPlatformFontVersion(String materialPlatformFontVersion) {
            this.materialPlatformFontVersion = materialPlatformFontVersion;
            return this;
        }

        /**
         * Checks the required fields and fills defaults for the optional ones; applyTo calls it,
         * but it can also be called alone to normalise the Builder.
         */
        public void validate() {
            // Required fields: a null or empty string among these four, or an appVerCode of 0 or
            // below, throws before any field is changed; TextUtils.isEmpty treats null and the
            // empty string alike.
            if (TextUtils.isEmpty(materialPlatformVersion)
                    || TextUtils.isEmpty(appVerName)
                    || appVerCode <= 0
                    || TextUtils.isEmpty(pocoServiceTemplateVersion)
                    || TextUtils.isEmpty(pocoServiceFontVersion)) {
                throw new IllegalArgumentException("DataManagerConfiguration's fields can't be null or empty");
            }

            // Optional versions fall back to appVerName and are written into the Builder itself,
            // so the getters return the filled value after validate; for example appVerName
            // "2.1.0" with no music version gives a music version of "2.1.0".
            if (TextUtils.isEmpty(materialPlatformVideoTemplateVersion)) {
                materialPlatformVideoTemplateVersion = appVerName;
            }
            if (TextUtils.isEmpty(materialPlatformMusicVersion)) {
                materialPlatformMusicVersion = appVerName;
            }
            if (TextUtils.isEmpty(materialPlatformFontVersion)) {
                materialPlatformFontVersion = appVerName;
            }
        }

        /**
         * Validates first, so a rejected Builder throws before any setter runs and the target is
         * left untouched. Otherwise each of the ten fields is written through the target's
         * setters, overwriting what it held, and the same target is returned for chaining. With
         * ApiConfigurationImpl as the target, each setter is a separate preference write, so the
         * values are stored one by one rather than as a single unit.
         */
        public ApiConfiguration applyTo(ApiConfiguration apiConfiguration) {
            validate();

            apiConfiguration.setDebug(debug);
            apiConfiguration.setDebugData(debugData);
            apiConfiguration.setMaterialPlatformVersion(materialPlatformVersion);
            apiConfiguration.setMaterialPlatformVideoTemplateVersion(materialPlatformVideoTemplateVersion);
            apiConfiguration.setMaterialPlatformMusicVersion(materialPlatformMusicVersion);
            apiConfiguration.setMaterialPlatformFontVersion(materialPlatformFontVersion);
            apiConfiguration.setAppVerName(appVerName);
            apiConfiguration.setAppVerCode(appVerCode);
            apiConfiguration.setPocoServiceTemplateVersion(pocoServiceTemplateVersion);
            apiConfiguration.setPocoServiceFontVersion(pocoServiceFontVersion);

            return apiConfiguration;
        }
    }
}
