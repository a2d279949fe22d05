package com.cyretro.beautyinfo.httpprotocol;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper for build http param map
 */

public final class BeautyInfoReqParamsHelper {

    /**
     * Build param map
     *
     * @param appName     Permanent app name
     * @param version     App version name
     * @param projectName Project name
     */
    public static Map<String, String> buildParams(String appName, String version,
                                                  String projectName) {
        // Input for BeautyInfoReqParamsBuilder.setParams. HashMap gives no key order, so the field
        // order inside param is unspecified.
        Map<String, String> params = new HashMap<>();
        params.put("app_name", appName);
        params.put("version", version);
        params.put("project_name", projectName);
        return params;
    }
}
