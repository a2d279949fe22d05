package com.elnenor.beautymall.bean.beauty_mall;

import java.util.List;

/**
 * A mall server reply (GoodSDetailBean), as Gson fills it from the JSON the server sends.
 */
public class GoodSDetailBean {
    private DataBean data;
    private int code;
    private boolean success;

    public DataBean getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public boolean isSuccess() {
        return success;
    }

    public static class DataBean {
        private GoodsBean goods;
        private List<ComponentBean> component;

        public GoodsBean getGoods() {
            return goods;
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
            private long id;
            private String showMoney;
            private String showPrice;
            private int costType;
            private String showCredit;
            private int postageType;
            private int postageMoney;
            private int salesVolume;
            private int costOnlyMoney;
            private List<String> bannerUrls;

            public List<String> getBannerUrls() {
                return bannerUrls;
            }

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

            public long getId() {
                return id;
            }

            public String getShowMoney() {
                return showMoney;
            }

            public String getShowPrice() {
                return showPrice;
            }

            public int getCostType() {
                return costType;
            }

            public String getShowCredit() {
                return showCredit;
            }

            public int getPostageType() {
                return postageType;
            }

            public int getPostageMoney() {
                return postageMoney;
            }

            public int getSalesVolume() {
                return salesVolume;
            }

            public int getCostOnlyMoney() {
                return costOnlyMoney;
            }

            public static class GoodsSkusBean {
                private String spec;
                private double costOnlyMoney;
                private double marketPrice;
                private double costMoney;
                private int costCredit;
                private GoodsStockBean goodsStock;
                private int costType;

                public String getSpec() {
                    return spec;
                }

                public double getCostOnlyMoney() {
                    return costOnlyMoney;
                }

                public double getMarketPrice() {
                    return marketPrice;
                }

                public double getCostMoney() {
                    return costMoney;
                }

                public int getCostCredit() {
                    return costCredit;
                }

                public GoodsStockBean getGoodsStock() {
                    return goodsStock;
                }

                public int getCostType() {
                    return costType;
                }

                public static class GoodsStockBean {
                    private int stockNumber;
                    private int skuId;

                    public int getStockNumber() {
                        return stockNumber;
                    }

                    public int getSkuId() {
                        return skuId;
                    }
                }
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
