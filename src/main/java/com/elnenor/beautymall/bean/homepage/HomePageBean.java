package com.elnenor.beautymall.bean.homepage;

import java.util.List;

/**
 * A mall server reply (HomePageBean), as Gson fills it from the JSON the server sends.
 */
public class HomePageBean {
    private DataBean data;
    private int code;

    public DataBean getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public static class DataBean {
        private List<LevelOneVOListBean> levelOneVOList;
        private String noticeInfoVersion;
        private String noticeInfo;

        public List<LevelOneVOListBean> getLevelOneVOList() {
            return levelOneVOList;
        }

        public String getNoticeInfoVersion() {
            return noticeInfoVersion;
        }

        public String getNoticeInfo() {
            return noticeInfo;
        }

        public static class LevelOneVOListBean {
            private int activityStatus;
            private List<LevelTwoVOListBean> levelTwoVOList;
            private int type;
            private String height;
            private String backgroundColor;
            private long remainTime;
            private long activityId;

            public int getActivityStatus() {
                return activityStatus;
            }

            public List<LevelTwoVOListBean> getLevelTwoVOList() {
                return levelTwoVOList;
            }

            public int getType() {
                return type;
            }

            public String getHeight() {
                return height;
            }

            public String getBackgroundColor() {
                return backgroundColor;
            }

            public long getRemainTime() {
                return remainTime;
            }

            public long getActivityId() {
                return activityId;
            }

            public static class LevelTwoVOListBean {
                private String imgUrl;
                private String name;
                private long id;
                private double showMoney;
                private double marketPrice;
                private int showCredit;
                private int goodsStatus;
                private String cornerFlagTextEI;
                private String backGroundColorEI;
                private int urlType;
                private int isLink;
                private String url;
                private String linkTargetEI;

                public String getImgUrl() {
                    return imgUrl;
                }

                public String getName() {
                    return name;
                }

                public long getId() {
                    return id;
                }

                public double getShowMoney() {
                    return showMoney;
                }

                public double getMarketPrice() {
                    return marketPrice;
                }

                public int getShowCredit() {
                    return showCredit;
                }

                public int getGoodsStatus() {
                    return goodsStatus;
                }

                public String getCornerFlagTextEI() {
                    return cornerFlagTextEI;
                }

                public String getBackGroundColorEI() {
                    return backGroundColorEI;
                }

                public int getUrlType() {
                    return urlType;
                }

                public int getIsLink() {
                    return isLink;
                }

                public String getUrl() {
                    return url;
                }

                public String getLinkTargetEI() {
                    return linkTargetEI;
                }
            }
        }
    }
}
