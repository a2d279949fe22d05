package com.elnenor.beautymall.bean.myorder;

import java.util.List;

/**
 * A mall server reply (OrderBeautyNote), as Gson fills it from the JSON the server sends.
 */
public class OrderBeautyNote {
    private List<DataBean> data;
    private int code;

    public List<DataBean> getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public static class DataBean {
        private String id;
        private long goodsId;
        private long skuId;
        private List<String> imgs;
        private DataBean.GoodsInfoBean goodsInfo;
        private long packageId;
        private long packageItemId;
        private String text;

        public String getId() {
            return id;
        }

        public long getGoodsId() {
            return goodsId;
        }

        public long getSkuId() {
            return skuId;
        }

        public List<String> getImgs() {
            return imgs;
        }

        public DataBean.GoodsInfoBean getGoodsInfo() {
            return goodsInfo;
        }

        public long getPackageId() {
            return packageId;
        }

        public long getPackageItemId() {
            return packageItemId;
        }

        public String getText() {
            return text;
        }

        public void setImgs(List<String> imgs) {
            this.imgs = imgs;
        }

        public static class GoodsInfoBean {
            private String img;
            private String name;
            private String sku;
            private String money;
            private String credit;
            private int count;

            public String getImg() {
                return img;
            }

            public String getName() {
                return name;
            }

            public String getSku() {
                return sku;
            }

            public String getMoney() {
                return money;
            }

            public String getCredit() {
                return credit;
            }

            public int getCount() {
                return count;
            }
        }
    }
}
