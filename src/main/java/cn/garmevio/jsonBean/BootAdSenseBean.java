package cn.garmevio.jsonBean;

import java.util.List;

/**
 * The ad API's answer for the boot position: the position-wide monitor URLs and the boot ads with
 * their schedule, weight, monitors and material (type "img-boot" or "video-boot", adm the URLs).
 * The numbers come as text; the callers parse them and drop an ad whose numbers don't parse.
 */
public class BootAdSenseBean implements RetDataUnificationI {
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
        private String begin_time;
        private String end_time;
        private String probability;
        private List<String> click_monitor;
        private List<String> show_monitor;
        private DataBean data;

        public String getId() {
            return id;
        }

        public String getBegin_time() {
            return begin_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public String getProbability() {
            return probability;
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
            private String type;
            private List<String> adm;
            private String click;
            private String play_times;
            private String play_type;
            private String show_time;
            private String replay_btn_icon;

            public String getType() {
                return type;
            }

            public List<String> getAdm() {
                return adm;
            }

            public String getClick() {
                return click;
            }

            public String getPlay_times() {
                return play_times;
            }

            public String getPlay_type() {
                return play_type;
            }

            public String getShow_time() {
                return show_time;
            }

            public String getReplay_btn_icon() {
                return replay_btn_icon;
            }
        }
    }
}
