package cn.garmevio.api.jane.entity;

import cn.garmevio.api.jane.BaseRespInfo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 版本更新信息（Init/UpdateApp）：update_type 1 为提示更新，2 为强制更新；
 * 每个按钮项 is_show 为 1 时显示，val 为按钮的链接。
 */
public class AppUpdateInfo extends BaseRespInfo {
    @SerializedName("update_type")
    private int updateType;
    @SerializedName("pop_version")
    private String popVersion;
    @SerializedName("version")
    private VersionInfo version;
    @SerializedName("details")
    private DetailsInfo details;
    @SerializedName("details_url_btn")
    private DetailsUrlBtnInfo detailsUrlBtn;
    @SerializedName("download_url_btn")
    private DownloadUrlBtnInfo downloadUrlBtn;
    @SerializedName("is_ignore")
    private IsIgnoreInfo isIgnore;

    public int getUpdateType() {
        return updateType;
    }

    public String getPopVersion() {
        return popVersion;
    }

    public VersionInfo getVersion() {
        return version;
    }

    public DetailsInfo getDetails() {
        return details;
    }

    public DetailsUrlBtnInfo getDetailsUrlBtn() {
        return detailsUrlBtn;
    }

    public DownloadUrlBtnInfo getDownloadUrlBtn() {
        return downloadUrlBtn;
    }

    public IsIgnoreInfo getIsIgnore() {
        return isIgnore;
    }

    public static class VersionInfo {
        @SerializedName("val")
        private String val;

        public String getVal() {
            return val;
        }
    }

    /** 新版本的功能说明，每项一行 */
    public static class DetailsInfo {
        @SerializedName("val")
        private List<String> val;

        public List<String> getVal() {
            return val;
        }
    }

    public static class ButtonInfo {
        @SerializedName("is_show")
        private int isShow;
        @SerializedName("val")
        private String val;

        public int getIsShow() {
            return isShow;
        }

        public String getVal() {
            return val;
        }
    }

    public static class DetailsUrlBtnInfo extends ButtonInfo {
    }

    public static class DownloadUrlBtnInfo extends ButtonInfo {
    }

    public static class IsIgnoreInfo extends ButtonInfo {
    }
}
