package com.garnefen.circle;

/**
 * The app settings that the community server hands out (get_app_config): switches and the API
 * addresses, each as text; AppInfo applies the non-empty ones to Configure.
 */
public class IsShowData {
    public String autoRedrawTime;
    public String autoRedrawType;
    public String bCancel;
    public String bSubmit;
    public String bText;
    public String bTitle;
    public String baseApi;
    public String baseApiWifi;
    public String homeHotIconDisplay;
    public String isUse;
    public String nonWifi;
    public String offApi;
    public String offApiWifi;
    public String onApi;
    public String onApiWifi;
    public String redirectUrl;
    public String sendApi;
    public String sendApiWifi;
    public String showHomeTopBar;
    public String thirdPartyLogin;
    public String thirdPartyStat;
    public String tipsText;
    public int uiId;
    public String uploadFileUrl;
    public String uploadImageUrl;
    public String uploadUserIconUrl;
    public String uploadUserIconUrlWifi;
    public String useJane;
    public String wifi;
}
