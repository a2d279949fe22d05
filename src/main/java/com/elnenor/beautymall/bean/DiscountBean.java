package com.elnenor.beautymall.bean;

import java.util.List;

/**
 * A mall server reply (DiscountBean), as Gson fills it from the JSON the server sends.
 */
public class DiscountBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int total;
        private List<RowsBean> rows;

        public int getTotal() {
            return total;
        }

        public List<RowsBean> getRows() {
            return rows;
        }

        public static class RowsBean {
            private long goodsId;
            private String title;
            private String picUrl;
            private String marketPrice;
            private String price;
            private String credit;
            private int status;
            private int costType;

            public long getGoodsId() {
                return goodsId;
            }

            public String getTitle() {
                return title;
            }

            public String getPicUrl() {
                return picUrl;
            }

            public String getMarketPrice() {
                return marketPrice;
            }

            public String getPrice() {
                return price;
            }

            public String getCredit() {
                return credit;
            }

            public int getStatus() {
                return status;
            }

            public int getCostType() {
                return costType;
            }
        }
    }
}
