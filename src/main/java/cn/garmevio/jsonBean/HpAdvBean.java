/*
 * Gson model for a home page ad response whose ret_data is a single object, unlike the array in
 * BootAdvBean. That object holds a shared ad_common entry, a long date, a long list_hash and a
 * lists array of ListsBean entries. The three ret_ status fields carry @Expose with both
 * directions off, which takes effect only under excludeFieldsWithoutExposeAnnotation. Values are
 * stored as delivered; nothing here validates or converts them.
 */
package cn.garmevio.jsonBean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HpAdvBean {
    @Expose(serialize = false,deserialize = false)//是在序列化或反序列化时是否加上该字段
    private int ret_code;
    @Expose(serialize = false,deserialize = false)
    private String ret_msg;
    @Expose(serialize = false,deserialize = false)
    private String ret_notice;

    /**
     * A JSON object is expected here; an array under ret_data makes Gson fail, and a missing key
     * leaves this null.
     */
    @SerializedName("ret_data")
    private RetDataBean retData;

    public int getRet_code() {
        return ret_code;
    }

    public void setRet_code(int ret_code) {
        this.ret_code = ret_code;
    }

    public RetDataBean getRetData() {
        return retData;
    }

    public void setRetData(RetDataBean retData) {
        this.retData = retData;
    }

    public String getRet_msg() {
        return ret_msg;
    }

    public void setRet_msg(String ret_msg) {
        this.ret_msg = ret_msg;
    }

    public String getRet_notice() {
        return ret_notice;
    }

    public void setRet_notice(String ret_notice) {
        this.ret_notice = ret_notice;
    }

    public static class RetDataBean {

        @SerializedName("ad_common")
        private AdCommonBean adCommon;
        /**
         * date and list_hash are longs, so values beyond int range still fit; a missing key leaves
         * 0.
         */
        private long date;
        @SerializedName("list_hash")
        private long listHash;
        private List<ListsBean> lists;

        public AdCommonBean getAdCommon() {
            return adCommon;
        }

        public void setAdCommon(AdCommonBean adCommon) {
            this.adCommon = adCommon;
        }

        public long getDate() {
            return date;
        }

        public void setDate(long date) {
            this.date = date;
        }

        public long getListHash() {
            return listHash;
        }

        public void setListHash(long listHash) {
            this.listHash = listHash;
        }

        /**
         * Returns the stored list itself, null when lists was absent.
         */
        public List<ListsBean> getLists() {
            return lists;
        }

        public void setLists(List<ListsBean> lists) {
            this.lists = lists;
        }

        /**
         * Shared ad settings: a common URL and a position string, each null if absent.
         */
        public static class AdCommonBean {

            @SerializedName("ad_common_url")
            private String adCommonUrl;
            private String pos;

            public String getAdCommonUrl() {
                return adCommonUrl;
            }

            public void setAdCommonUrl(String adCommonUrl) {
                this.adCommonUrl = adCommonUrl;
            }

            public String getPos() {
                return pos;
            }

            public void setPos(String pos) {
                this.pos = pos;
            }
        }

        /**
         * One home page ad. adBanner, adShow, pic and url have the same names as the fields of
         * AdData, and ad_show stays a string here too.
         */
        public static class ListsBean {

            @SerializedName("ad_banner")
            private String adBanner;
            @SerializedName("ad_show")
            private String adShow;
            /**
             * begin_time and end_time are raw strings with no parsing.
             */
            @SerializedName("begin_time")
            private String beginTime;
            /**
             * The JSON key download_url maps to a field spelled downloadurl, and its accessors are
             * getDownloadurl and setDownloadurl.
             */
            @SerializedName("download_url")
            private String downloadurl;
            @SerializedName("end_time")
            private String endTime;
            private String pic;
            /**
             * pos, pic, title and url use their field names as JSON keys.
             */
            private String pos;
            private String title;
            private String url;

            public String getAdBanner() {
                return adBanner;
            }

            public void setAdBanner(String adBanner) {
                this.adBanner = adBanner;
            }

            public String getAdShow() {
                return adShow;
            }

            public void setAdShow(String adShow) {
                this.adShow = adShow;
            }

            public String getBeginTime() {
                return beginTime;
            }

            public void setBeginTime(String beginTime) {
                this.beginTime = beginTime;
            }

            public String getDownloadurl() {
                return downloadurl;
            }

            public void setDownloadurl(String downloadurl) {
                this.downloadurl = downloadurl;
            }

            public String getEndTime() {
                return endTime;
            }

            public void setEndTime(String endTime) {
                this.endTime = endTime;
            }

            public String getPic() {
                return pic;
            }

            public void setPic(String pic) {
                this.pic = pic;
            }

            public String getPos() {
                return pos;
            }

            public void setPos(String pos) {
                this.pos = pos;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }
}
