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
        private List<DataBean.ItemListBean> itemList;

        public List<DataBean.ItemListBean> getItemList() {
            return itemList;
        }

        public static class ItemListBean {
            private int canRefundNum;
            private long goodsId;
            private String goodsName;
            private long itemId;
            private int num;
            private String pic;
            private String realCostCredit;
            private String realCostMoney;
            private long skuId;
            private String skuName;
            private String totalDiscount;

            public int getCanRefundNum() {
                return canRefundNum;
            }

            public long getGoodsId() {
                return goodsId;
            }

            public String getGoodsName() {
                return goodsName;
            }

            public long getItemId() {
                return itemId;
            }

            public int getNum() {
                return num;
            }

            public String getPic() {
                return pic;
            }

            public String getRealCostCredit() {
                return realCostCredit;
            }

            public String getRealCostMoney() {
                return realCostMoney;
            }

            public long getSkuId() {
                return skuId;
            }

            public String getSkuName() {
                return skuName;
            }

            public String getTotalDiscount() {
                return totalDiscount;
            }
        }
    }
}
