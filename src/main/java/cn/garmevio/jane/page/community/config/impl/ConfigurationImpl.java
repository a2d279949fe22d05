/*
 * Keeps the debug flag in an SPUtils preferences store named by SP_CONSTANT.spName under the key
 * is_debug, so the value outlives this object. getInstance lazily creates one shared instance
 * under a class lock, and both accessors fetch the store on every call.
 */
package cn.garmevio.jane.page.community.config.impl;

import cn.garmevio.jane.page.community.config.Configuration;

import com.blankj.utilcode.util.SPUtils;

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

  private ConfigurationImpl() {

  }

  /**
   * 是否开启debug模式
   */
  @Override
  public boolean isDebug() {
    return SpHelper.getSp().getBoolean(SP_CONSTANT.KEY.debugKey);
  }

  @Override
  public void setDebug(boolean debug) {
    SpHelper.getSp().put(SP_CONSTANT.KEY.debugKey, debug);
  }

  interface SP_CONSTANT {
    String spName = "jane_community";
    interface KEY {
      String debugKey = "is_debug";
    }
  }

  private static final class SpHelper {
    /**
     * Fetches the named store each time instead of caching it.
     */
    public static SPUtils getSp() {
      return SPUtils.getInstance(SP_CONSTANT.spName);
    }

  }
}
