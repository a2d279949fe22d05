package cn.garmevio.jsonBean;

import java.util.List;

/**
 * The ad API's answer for a position list (lottery, home, side bar): the position-wide monitor
 * URLs and the ads, each with its own monitors and material.
 */
public class HsapLotteryAdSenseBean implements RetDataUnificationI {
    private List<String> ad_monitor;
    private List<AdsBean> ads;

    public List<String> getAd_monitor() {
        return ad_monitor;
    }

    public List<AdsBean> getAds() {
        return ads;
    }

    public static class AdsBean {
        private String id;
        private String pos;
        private String begin_time;
        private String end_time;
        private List<String> click_monitor;
        private List<String> show_monitor;
        private DataBean data;

        public String getId() {
            return id;
        }

        public String getPos() {
            return pos;
        }

        public String getBegin_time() {
            return begin_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public List<String> getClick_monitor() {
            return click_monitor;
        }

        public List<String> getShow_monitor() {
            return show_monitor;
        }

        public DataBean getData() {
            return data;
        }

        public static class DataBean {
            private List<String> adm;
            private String click;
            private String title;
            private String desc;

            public List<String> getAdm() {
                return adm;
            }

            public String getClick() {
                return click;
            }

            public String getTitle() {
                return title;
            }

            public String getDesc() {
                return desc;
            }
        }
    }
}
