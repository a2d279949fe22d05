package com.elnenor.beautymall.bean;

import java.util.List;

/**
 * A mall server reply (DiscountBean), as Gson fills it from the JSON the server sends.
 */
public class DiscountBean {
    private int code;
    private DataBean data;
    private List<RowsBean> rows;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public List<RowsBean> getRows() {
        return rows;
    }

    public static class RowsBean {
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
            private String marketPrice;
            private int status;

            public long getGoodsId() {
                return goodsId;
            }

            public String getMarketPrice() {
                return marketPrice;
            }

            public int getStatus() {
                return status;
            }
        }
    }
}
