/*
 * Carries the fields of a pay request as a mutable bean: a user id, a timestamp and sign, the
 * goods held as one string, two int flags and an order source code. Three constructors fill all
 * seven fields, only the user id and goods string, or nothing at all, and setters cover each
 * field. The nested Goods bean holds one line item and renders itself as quoted key text through
 * its toString.
 */
package com.elnenor.beautymall.bean.shopbag.request;

public class GoPayRequest {
    private String userId;
    private String timestamp;
    private String sign;
    /**
     * The goods are kept as a single string, not a collection, and this class never parses or
     * builds that string.
     */
    private String goodsEntityMap;
    /**
     * Plain int flags with no range check; the two shorter constructors leave both at 0.
     */
    private int walletFlag;
    private int creditFlag;
    private String orderSourceCode;

    /**
     * The only constructor that sets timestamp, sign, both flags and the order source code.
     */
    public  GoPayRequest(String userId, String timestamp, String sign,  String goodsEntityMap,int walletFlag,int creditFlag,String orderSourceCode) {
        this.userId = userId;
        this.timestamp = timestamp;
        this.sign = sign;
        this.goodsEntityMap = goodsEntityMap;
        this.walletFlag=walletFlag;
        this.creditFlag=creditFlag;
        this.orderSourceCode=orderSourceCode;

    }

    public String getOrderSourceCode() {
        return orderSourceCode;
    }

    public void setOrderSourceCode(String orderSourceCode) {
        this.orderSourceCode = orderSourceCode;
    }

    public int getWalletFlag() {
        return walletFlag;
    }

    public void setWalletFlag(int walletFlag) {
        this.walletFlag = walletFlag;
    }

    public int getCreditFlag() {
        return creditFlag;
    }

    public void setCreditFlag(int creditFlag) {
        this.creditFlag = creditFlag;
    }

    /**
     * Sets only the user id and goods string, so timestamp, sign and orderSourceCode stay null and
     * both flags stay 0 until their setters run.
     */
    public GoPayRequest(String userId, String goodsEntityMap) {
        this.userId = userId;
        this.goodsEntityMap = goodsEntityMap;
    }

    public GoPayRequest() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getGoodsEntityMap() {
        return goodsEntityMap;
    }

    public void setGoodsEntityMap(String goodsEntityMap) {
        this.goodsEntityMap = goodsEntityMap;
    }

    @Override
    public String toString() {
        // Prints userId, timestamp, sign and goodsEntityMap only; the two flags and
        // orderSourceCode are left out.
        return "GoPayRequest{" +
                "userId=" + userId +
                ", timestamp='" + timestamp + '\'' +
                ", sign='" + sign + '\'' +
                ", goodsEntityMap='" + goodsEntityMap + '\'' +
                '}';
    }

    /**
     * One line item made of sku id, goods id, name, picture and a count, with no check on any of
     * them.
     */
    public static class Goods {
        private long skuId;
        private long goodsId;
        private String goodsName;
        private String goodsPic;
        private int num;

        public Goods(long skuId, long goodsId, String goodsName, String goodsPic, int num) {
            this.skuId=skuId;
            this.goodsId = goodsId;
            this.goodsName = goodsName;
            this.goodsPic = goodsPic;
            this.num = num;
        }

        public Goods() {
        }

        public long getSkuId() {
            return skuId;
        }

        public void setSkuId(long skuId) {
            this.skuId = skuId;
        }

        public long getGoodsId() {
            return goodsId;
        }

        public void setGoodsId(long goodsId) {
            this.goodsId = goodsId;
        }


        public String getGoodsName() {
            return goodsName;
        }

        public void setGoodsName(String goodsName) {
            this.goodsName = goodsName;
        }

        public String getGoodsPic() {
            return goodsPic;
        }

        public void setGoodsPic(String goodsPic) {
            this.goodsPic = goodsPic;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        @Override
        public String toString() {
            // Writes quoted keys in the order goodsId, goodsName, goodsPic, num, skuId, and quotes
            // only the two string values. For example, sku 7, goods 3, name A, pic p and count 2
            // give {"goodsId"=3,"goodsName"="A","goodsPic"="p","num"=2,"skuId"=7}. A null name
            // prints as "null" inside the quotes.
            return "{" +
                    "\"goodsId\"=" + goodsId +
                    ",\"goodsName\"=\"" + goodsName + "\"" +
                    ",\"goodsPic\"=\"" + goodsPic + "\"" +
                    ",\"num\"=" + num +
                    ",\"skuId\"=" + skuId +
                    '}';
        }
    }

}
