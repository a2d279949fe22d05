/*
 * Collects app source, version, debug flag and the Application through a fluent Builder. The
 * constructor then copies them into process-wide statics: the BeautyUser fields, LogUtils2.isDebug
 * and the static mApplication. Last, it initializes DatabaseHelper with that Application. Build
 * the config early, before any code that reads these statics or opens the database.
 */
package com.elnenor.beautymall;

import android.app.Application;

import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.database.DatabaseHelper;
import com.elnenor.beautymall.utils.LogUtils2;

public class BeautyMallConfig {
    public static Application mApplication;
    private String appSouurce;//APP应用源
    private String appSouurceVersion;//APP版本
    // debug模式用于调试
    private boolean debugModel;


    public BeautyMallConfig(Builder builder) {
        // This assignment writes the static field, so each new config replaces the Application for
        // the whole process. An Application never set on the builder is stored as null.
        this.mApplication = builder.mApplication;
        this.appSouurce = builder.appSouurce;
        this.appSouurceVersion = builder.appSouurceVersion;
        this.debugModel = builder.debugModel;
        // 与用户相关的存放在BeautyUser
        BeautyUser.appSourceCode = appSouurce;
        BeautyUser.appSourceVersion = appSouurceVersion;
        BeautyUser.isDebugModel = debugModel;
        LogUtils2.isDebug = builder.debugModel;
        // This runs after the static Application is set, so DatabaseHelper is initialized with the
        // same Application the adapters later read.
        DatabaseHelper.init(mApplication);
    }

    public static class Builder {
        private String appSouurce;//APP应用源
        private String appSouurceVersion;//APP版本
        // debug模式用于调试
        private boolean debugModel;
        private Application mApplication;

        public Builder() {
        }

        public Builder setDebugModel(boolean debugModel) {
            this.debugModel = debugModel;
            return this;
        }

        public Builder setApplication(Application application) {
            mApplication = application;
            return this;
        }

        public Builder appSource(String appSource) {
            appSouurce = appSource;
            return this;
        }

        public Builder appSourceVersion(String appSourceVersion) {
            appSouurceVersion = appSourceVersion;
            return this;
        }

        public BeautyMallConfig build() {
            return new BeautyMallConfig(this);
        }
    }
}
