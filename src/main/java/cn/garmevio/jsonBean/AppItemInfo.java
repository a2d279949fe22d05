package cn.garmevio.jsonBean;

import cn.garmevio.api.jane.BaseRespInfo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The recommended-apps list: groups of apps by type (with the type's name), each app with its
 * name, icon, description and download link.
 */
public class AppItemInfo extends BaseRespInfo {
    @SerializedName("ret_data")
    private List<RetDataBean> retData;

    public List<RetDataBean> getRetData() {
        return retData;
    }

    public static class RetDataBean {
        private String type;
        @SerializedName("type_name")
        private String typeName;
        private List<ListBean> list;

        public String getType() {
            return type;
        }

        public String getTypeName() {
            return typeName;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            @SerializedName("app_name")
            private String appName;
            private String icon;
            private String description;
            @SerializedName("download_url")
            private String downloadUrl;

            public String getAppName() {
                return appName;
            }

            public String getIcon() {
                return icon;
            }

            public String getDescription() {
                return description;
            }

            public String getDownloadUrl() {
                return downloadUrl;
            }
        }
    }
}
