/*
 * Holds a page code, two codes that append _F00 and _F01 to it, and tracking event and property
 * names; the view, click and key names match IMHStatistics, but loginSigninEvent differs.
 */
package com.elnenor.hzbeautycommonlib.Statistics.JaneLogin;

public class JaneLoginTjConstant {
    public static final String pageCode= "P210_B01_M80_P12_L1";
    public static final String pageCodeF00= "P210_B01_M80_P12_L1_F00";
    public static final String pageCodeF01= "P210_B01_M80_P12_L1_F01";

    public static final String loginSigninEvent= "mall_login_signin";
    public static final String viewScreenEvent= "$AppViewScreen";
    public static final String clickEvent= "$AppClick";
    public static final String screenNameKey= "$screen_name";
    public static final String elementIdKey= "$element_id";
}
