package com.elnenor.beautymall.bean;

import java.util.List;

/**
 * A mall server reply (RefundGoodsListBean), as Gson fills it from the JSON the server sends.
 */
public class RefundGoodsListBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ItemListBean> itemList;

        public List<ItemListBean> getItemList() {
            return itemList;
        }

        public static class ItemListBean {
            private int canRefundNum;
            private long goodsId;
            private int num;
            private String realCostMoney;
            private String totalDiscount;

            public int getCanRefundNum() {
                return canRefundNum;
            }

            public long getGoodsId() {
                return goodsId;
            }

            public int getNum() {
                return num;
            }

            public String getRealCostMoney() {
                return realCostMoney;
            }

            public String getTotalDiscount() {
                return totalDiscount;
            }
        }
    }
}
