package com.elnenor.beautymall.bean.beauty_mall;

import com.elnenor.beautymall.bean.placeorder.Coupon;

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
        private List<ComponentBean> component;

        public GoodsBean getGoods() {
            return goods;
        }

        public ActivityInfoBean getActivityInfo() {
            return activityInfo;
        }

        public CouponInfoBean getCouponInfo() {
            return couponInfo;
        }

        public List<ComponentBean> getComponent() {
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
            private int showCredit;
            private double showMoney;
            private long id;
            private double costOnlyMoney;
            private double showPrice;
            private int postageType;
            private String postageInfo;
            private int salesVolume;
            private List<String> bannerUrls;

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

            public int getShowCredit() {
                return showCredit;
            }

            public double getShowMoney() {
                return showMoney;
            }

            public long getId() {
                return id;
            }

            public double getCostOnlyMoney() {
                return costOnlyMoney;
            }

            public double getShowPrice() {
                return showPrice;
            }

            public int getPostageType() {
                return postageType;
            }

            public String getPostageInfo() {
                return postageInfo;
            }

            public List<String> getBannerUrls() {
                return bannerUrls;
            }

            public int getSalesVolume() {
                return salesVolume;
            }

            public void setSalesVolume(int salesVolume) {
                this.salesVolume = salesVolume;
            }

            public void setCostOnlyMoney(double costOnlyMoney) {
                this.costOnlyMoney = costOnlyMoney;
            }

            public static class GoodsSkusBean {
                private String spec;
                private double marketPrice;
                private int costType;
                private double costOnlyMoney;
                private double activityMoney;
                private int activityCredit;
                private double costMoney;
                private int costCredit;
                private DataBean.GoodsBean.GoodsSkusBean.GoodsStockBean goodsStock;

                public String getSpec() {
                    return spec;
                }

                public double getMarketPrice() {
                    return marketPrice;
                }

                public int getCostType() {
                    return costType;
                }

                public double getCostOnlyMoney() {
                    return costOnlyMoney;
                }

                public double getActivityMoney() {
                    return activityMoney;
                }

                public int getActivityCredit() {
                    return activityCredit;
                }

                public double getCostMoney() {
                    return costMoney;
                }

                public int getCostCredit() {
                    return costCredit;
                }

                public DataBean.GoodsBean.GoodsSkusBean.GoodsStockBean getGoodsStock() {
                    return goodsStock;
                }

                public void setCostOnlyMoney(double costOnlyMoney) {
                    this.costOnlyMoney = costOnlyMoney;
                }

                public static class GoodsStockBean {
                    private Integer activityStock;
                    private int stockNumber;
                    private int skuId;

                    public Integer getActivityStock() {
                        return activityStock;
                    }

                    public int getStockNumber() {
                        return stockNumber;
                    }

                    public int getSkuId() {
                        return skuId;
                    }
                }
            }
        }

        public static class ActivityInfoBean {
            private int activityStatus;
            private double activityMoney;
            private int activityCredit;
            private long startCountdownMs;
            private long endCountdownMs;

            public int getActivityStatus() {
                return activityStatus;
            }

            public double getActivityMoney() {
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
            private List<Coupon> couponList;

            public int getNum() {
                return num;
            }

            public List<Coupon> getCouponList() {
                return couponList;
            }
        }

        public static class ComponentBean {
            private String valueType;
            private ValueBean value;

            public String getValueType() {
                return valueType;
            }

            public ValueBean getValue() {
                return value;
            }

            public static class ValueBean {
                private String description;
                private String imgUrl;

                public String getDescription() {
                    return description;
                }

                public String getImgUrl() {
                    return imgUrl;
                }
            }
        }
    }
}
