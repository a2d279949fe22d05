package cn.garmevio.pocointerfacelibs;

/**
 * What a report needs to know of the app that sends it: name, version and device IMEI.
 */
public interface IPOCO {
    String getAppName();

    String getAppVersion();

    String getImei();
}
