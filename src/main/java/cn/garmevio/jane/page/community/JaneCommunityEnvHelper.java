/*
 * Switches and reports the community server environment, keeping the debug flag in
 * ConfigurationImpl and the ProtocolParams environment in step.
 */
package cn.garmevio.jane.page.community;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.page.community.config.impl.ConfigurationImpl;

import com.velrivex.common.serverapi.ProtocolParams;

/**
 * 作用：社区环境帮助
 */

public final class JaneCommunityEnvHelper {

    public static void setBetaEnv(boolean isBeta) {
        // Acts only on a change, so repeated calls with the same value leave ProtocolParams
        // untouched.
        if (ConfigurationImpl.getInstance().isDebug() != isBeta) {
            ConfigurationImpl.getInstance().setDebug(isBeta);
            ProtocolParams.setEnv(isBeta ? "beta" : "prod");
        }
    }

    public static String getEnv() {
        // Any value other than "prod" is reported as beta.
        return Configure.getDebugApiVersion().equals("prod") ? "prod" : "beta";
    }

}
