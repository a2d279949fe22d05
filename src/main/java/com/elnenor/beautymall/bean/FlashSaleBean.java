package com.elnenor.beautymall.bean;

import java.util.List;

/**
 * A mall server reply (FlashSaleBean), as Gson fills it from the JSON the server sends.
 */
public class FlashSaleBean {
    private String imageUrl;
    private int price;
    private int credit;
    private int oldPrice;
    private int goodsStatus;
    private int code;
    private DataBean data;

    public String getImageUrl() {
        return imageUrl;
    }

    public int getPrice() {
        return price;
    }

    public int getCredit() {
        return credit;
    }

    public int getOldPrice() {
        return oldPrice;
    }

    public int getGoodsStatus() {
        return goodsStatus;
    }

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setOldPrice(int oldPrice) {
        this.oldPrice = oldPrice;
    }
    private long goodsId;

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public void setGoodsStatus(int goodsStatus) {
        this.goodsStatus = goodsStatus;
    }

    public static class DataBean {
        private NextFlashSaleBean nextFlashSale;
        private GoingFlashSaleBean goingFlashSale;

        public NextFlashSaleBean getNextFlashSale() {
            return nextFlashSale;
        }

        public GoingFlashSaleBean getGoingFlashSale() {
            return goingFlashSale;
        }

        public static class NextFlashSaleBean {
            private GoodsPageBean goodsPage;
            private String title;
            private long distanceStartTime;

            public GoodsPageBean getGoodsPage() {
                return goodsPage;
            }

            public String getTitle() {
                return title;
            }

            public long getDistanceStartTime() {
                return distanceStartTime;
            }

            public static class GoodsPageBeanX {

                public static class ListBeanX {
                    private String picUrl;
                    private String title;
                    private String price;
                    private String marketPrice;
                    private int stockNum;
                    private int status;
                    private String credit;
                    private long goodsId;
                    private int limitNum;

                    public String getPicUrl() {
                        return picUrl;
                    }

                    public String getTitle() {
                        return title;
                    }

                    public String getPrice() {
                        return price;
                    }

                    public String getMarketPrice() {
                        return marketPrice;
                    }

                    public int getStockNum() {
                        return stockNum;
                    }

                    public int getStatus() {
                        return status;
                    }

                    public String getCredit() {
                        return credit;
                    }

                    public long getGoodsId() {
                        return goodsId;
                    }

                    public int getLimitNum() {
                        return limitNum;
                    }
                }
            }

            public static class GoodsPageBean {
                private List<DataBean.NextFlashSaleBean.GoodsPageBeanX.ListBeanX> list;
                private int total;

                public List<DataBean.NextFlashSaleBean.GoodsPageBeanX.ListBeanX> getList() {
                    return list;
                }

                public int getTotal() {
                    return total;
                }
            }
        }

        public static class GoingFlashSaleBean {
            private String title;
            private long remainTime;
            private GoodsPageBean goodsPage;

            public String getTitle() {
                return title;
            }

            public long getRemainTime() {
                return remainTime;
            }

            public GoodsPageBean getGoodsPage() {
                return goodsPage;
            }

            public static class GoodsPageBean {
                private List<DataBean.GoingFlashSaleBean.GoodsPageBean.ListBean> list;
                private int total;

                public List<DataBean.GoingFlashSaleBean.GoodsPageBean.ListBean> getList() {
                    return list;
                }

                public int getTotal() {
                    return total;
                }

                public static class ListBean {
                    private String picUrl;
                    private String title;
                    private String price;
                    private String marketPrice;
                    private int stockNum;
                    private int status;
                    private String credit;
                    private long goodsId;
                    private int limitNum;

                    public String getPicUrl() {
                        return picUrl;
                    }

                    public String getTitle() {
                        return title;
                    }

                    public String getPrice() {
                        return price;
                    }

                    public String getMarketPrice() {
                        return marketPrice;
                    }

                    public int getStockNum() {
                        return stockNum;
                    }

                    public int getStatus() {
                        return status;
                    }

                    public String getCredit() {
                        return credit;
                    }

                    public long getGoodsId() {
                        return goodsId;
                    }

                    public int getLimitNum() {
                        return limitNum;
                    }
                }
            }
        }
    }
}
