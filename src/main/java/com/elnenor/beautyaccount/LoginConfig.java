/*
 * When build() runs, copies the builder's settings into LoginConstant's static fields, derives
 * every endpoint URL from the version name and records the device id. The LoginConfig instance
 * itself keeps no state.
 */
package com.elnenor.beautyaccount;

import android.content.Context;
import android.telephony.TelephonyManager;

public class LoginConfig {

    private LoginConfig(Builder builder) {
        LoginConstant.isDebug = builder.isDebug;
        // appName must be stored before setFullUrl runs, because setFullUrl reads
        // LoginConstant.appName to choose the endpoint set.
        LoginConstant.appName = builder.appName;
        LoginConstant.version = builder.versionName;
        // A null versionName makes setFullUrl throw, so setVersionName has to be called before
        // build().
        LoginConstant.setFullUrl(builder.versionName, LoginConstant.isDebug);
        LoginConstant.deviceId = getDeviceId(builder.context);
    }

    private String getDeviceId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    public static class Builder {
        private Context context;
        private String appName;
        private String versionName;
        private boolean isDebug;

        public Builder setApplication(Context context) {
            this.context = context;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setVersionName(String versionName) {
            this.versionName = versionName;
            return this;
        }

        /**
         * A null Boolean throws a NullPointerException on unboxing into the primitive field.
         */
        public Builder setDebugModel(Boolean debugModel) {
            isDebug = debugModel;
            return this;
        }

        public LoginConfig build() {
            return new LoginConfig(this);
        }
    }
}
