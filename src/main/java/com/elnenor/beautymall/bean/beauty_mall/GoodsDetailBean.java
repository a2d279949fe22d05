package com.elnenor.beautymall.bean.beauty_mall;

import java.util.List;

/**
 * A mall server reply (GoodsDetailBean), as Gson fills it from the JSON the server sends.
 */
public class GoodsDetailBean {
    private DataBean data;
    private int code;

    public DataBean getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public static class DataBean {
        private GoodsBean goods;
        private ActivityInfoBean activityInfo;
        private CouponInfoBean couponInfo;
        private String component;

        public GoodsBean getGoods() {
            return goods;
        }

        public ActivityInfoBean getActivityInfo() {
            return activityInfo;
        }

        public CouponInfoBean getCouponInfo() {
            return couponInfo;
        }

        public String getComponent() {
            return component;
        }

        public static class GoodsBean {
            private int status;
            private List<GoodsSkusBean> goodsSkus;
            private String name;
            private String goodsIconUrl;
            private String shareText;
            private String shareUrl;
            private boolean immediately;
            private int costType;
            private String showCredit;
            private int showMoney;
            private long id;
            private int costOnlyMoney;
            private String showPrice;
            private int postageType;
            private String postageInfo;
            private int salesVolume;

            public int getStatus() {
                return status;
            }

            public List<GoodsSkusBean> getGoodsSkus() {
                return goodsSkus;
            }

            public String getName() {
                return name;
            }

            public String getGoodsIconUrl() {
                return goodsIconUrl;
            }

            public String getShareText() {
                return shareText;
            }

            public String getShareUrl() {
                return shareUrl;
            }

            public boolean isImmediately() {
                return immediately;
            }

            public int getCostType() {
                return costType;
            }

            public String getShowCredit() {
                return showCredit;
            }

            public int getShowMoney() {
                return showMoney;
            }

            public long getId() {
                return id;
            }

            public int getCostOnlyMoney() {
                return costOnlyMoney;
            }

            public String getShowPrice() {
                return showPrice;
            }

            public int getPostageType() {
                return postageType;
            }

            public String getPostageInfo() {
                return postageInfo;
            }

            public int getSalesVolume() {
                return salesVolume;
            }

            public void setSalesVolume(int salesVolume) {
                this.salesVolume = salesVolume;
            }

            public void setCostOnlyMoney(int costOnlyMoney) {
                this.costOnlyMoney = costOnlyMoney;
            }

            public static class GoodsSkusBean {
                private String spec;
                private String marketPrice;
                private int costType;
                private double costOnlyMoney;
                private int activityMoney;
                private int activityCredit;
                private String costMoney;
                private String costCredit;
                private DataBean.GoodsBean.GoodsSkusBean.GoodsStockBean goodsStock;

                public String getSpec() {
                    return spec;
                }

                public String getMarketPrice() {
                    return marketPrice;
                }

                public int getCostType() {
                    return costType;
                }

                public double getCostOnlyMoney() {
                    return costOnlyMoney;
                }

                public int getActivityMoney() {
                    return activityMoney;
                }

                public int getActivityCredit() {
                    return activityCredit;
                }

                public String getCostMoney() {
                    return costMoney;
                }

                public String getCostCredit() {
                    return costCredit;
                }

                public DataBean.GoodsBean.GoodsSkusBean.GoodsStockBean getGoodsStock() {
                    return goodsStock;
                }

                public void setCostOnlyMoney(double costOnlyMoney) {
                    this.costOnlyMoney = costOnlyMoney;
                }

                public static class GoodsStockBean {
                    private String activityStock;
                    private int stockNumber;
                    private long skuId;

                    public String getActivityStock() {
                        return activityStock;
                    }

                    public int getStockNumber() {
                        return stockNumber;
                    }

                    public long getSkuId() {
                        return skuId;
                    }
                }
            }
        }

        public static class ActivityInfoBean {
            private int activityStatus;
            private int activityMoney;
            private int activityCredit;
            private long startCountdownMs;
            private long endCountdownMs;

            public int getActivityStatus() {
                return activityStatus;
            }

            public int getActivityMoney() {
                return activityMoney;
            }

            public int getActivityCredit() {
                return activityCredit;
            }

            public long getStartCountdownMs() {
                return startCountdownMs;
            }

            public long getEndCountdownMs() {
                return endCountdownMs;
            }

            public void setActivityStatus(int activityStatus) {
                this.activityStatus = activityStatus;
            }

            public void setEndCountdownMs(long endCountdownMs) {
                this.endCountdownMs = endCountdownMs;
            }

            public void setStartCountdownMs(long startCountdownMs) {
                this.startCountdownMs = startCountdownMs;
            }
        }

        public static class CouponInfoBean {
            private int num;
            private String couponList;

            public int getNum() {
                return num;
            }

            public String getCouponList() {
                return couponList;
            }
        }
    }
}
