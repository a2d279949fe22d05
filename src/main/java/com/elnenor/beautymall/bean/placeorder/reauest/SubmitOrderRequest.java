/*
 * Carries the fields of an order submission: user id, timestamp, sign, wallet, credit and pay
 * flags, address id, cart ids, a goods string and an order source code. It is filled either all at
 * once by the ten-argument constructor or field by field through setters after the empty
 * constructor. Nothing here computes the sign or timestamp; both are stored exactly as given. The
 * nested Goods class holds one line item and renders it as quoted key/value text in its toString.
 */
package com.elnenor.beautymall.bean.placeorder.reauest;

import java.util.Arrays;

public class SubmitOrderRequest {

    /**
     * This is held as one String rather than a list of Goods, so whatever text the caller passes
     * to the constructor or setter is sent as is.
     */
    private String goodsEntityMap;
    private long userId;
    private String timestamp;
    private String sign;

    private int walletFlag; //是否使用钱包
    private int payFlag;
    /**
     * The array is stored by reference in both the constructor and setCartIds, so later changes to
     * the caller's array show up in this request and in toString.
     */
    private long[] cartIds;

    private String orderSourceCode;

    /**
     * 是否使用积分
     */
    private int creditFlag;
    /**
     * 收货地址id
     */
    private long addressId;

    public int getCreditFlag() {
        return creditFlag;
    }

    public void setCreditFlag(int creditFlag) {
        this.creditFlag = creditFlag;
    }

    public long getAddressId() {
        return addressId;
    }

    /**
     * The parameter is an int while the field is a long, so the argument widens. An id outside the
     * int range can be stored only through the constructor.
     */
    public void setAddressId(int addressId) {
        this.addressId = addressId;
    }

    /**
     * Omits creditFlag and addressId, so any text built from this does not show them.
     */
    @Override
    public String toString() {
        return "SubmitOrderRequest{" +
                "userId=" + userId +
                ", timestamp='" + timestamp + '\'' +
                ", sign='" + sign + '\'' +
                ", walletFlag=" + walletFlag +
                ", payFlag=" + payFlag +
                ", cartIds=" + Arrays.toString(cartIds) +
                ", goodsEntityMap='" + goodsEntityMap + '\'' +
                ", orderSourceCode='" + orderSourceCode + '\'' +
                '}';
    }

    public String getOrderSourceCode() {
        return orderSourceCode;
    }

    public void setOrderSourceCode(String orderSourceCode) {
        this.orderSourceCode = orderSourceCode;
    }

    /**
     * The parameter order differs from the field declaration order: creditFlag and addressId sit
     * between walletFlag and payFlag. Positional arguments must follow this signature, because
     * swapping two ints or two longs would still compile.
     */
    public SubmitOrderRequest(long userId, String timestamp, String sign, int walletFlag, int creditFlag, long addressId, int payFlag, long[] cartIds, String goodsEntityMap, String orderSourceCode) {
        this.userId = userId;
        this.timestamp = timestamp;
        this.sign = sign;
        this.walletFlag = walletFlag;
        this.creditFlag = creditFlag;
        this.addressId = addressId;
        this.payFlag = payFlag;
        this.cartIds = cartIds;
        this.goodsEntityMap = goodsEntityMap;
        this.orderSourceCode = orderSourceCode;
    }

    public SubmitOrderRequest() {
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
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


    public int getWalletFlag() {
        return walletFlag;
    }

    public void setWalletFlag(int walletFlag) {
        this.walletFlag = walletFlag;
    }

    public int getPayFlag() {
        return payFlag;
    }

    public void setPayFlag(int payFlag) {
        this.payFlag = payFlag;
    }

    public long[] getCartIds() {
        return cartIds;
    }

    public void setCartIds(long[] cartIds) {
        this.cartIds = cartIds;
    }

    public void setGoodsEntityMap(String goodsEntityMap) {
        this.goodsEntityMap = goodsEntityMap;
    }

    /**
     * The three cost fields are boxed Doubles, so each may be null, unlike the primitive ids and
     * num, which default to 0.
     */
    public static class Goods {

        private long goodsId;
        private String goodsName;
        private String goodsPic;
        private int num;
        private long skuId;
        private Double costMoney;//现金
        private Double costCredit;//积分
        private Double costOnlyMoney;//纯现金

        public Double getCostMoney() {
            return costMoney;
        }

        public void setCostMoney(Double costMoney) {
            this.costMoney = costMoney;
        }

        public Double getCostCredit() {
            return costCredit;
        }

        public void setCostCredit(Double costCredit) {
            this.costCredit = costCredit;
        }

        public Double getCostOnlyMoney() {
            return costOnlyMoney;
        }

        public void setCostOnlyMoney(Double costOnlyMoney) {
            this.costOnlyMoney = costOnlyMoney;
        }

        public Goods(long goodsId, String goodsName, String goodsPic, int num, long skuId, Double costMoney, Double costCredit, Double costOnlyMoney) {
            this.goodsId = goodsId;
            this.goodsName = goodsName;
            this.goodsPic = goodsPic;
            this.num = num;
            this.skuId = skuId;
            this.costMoney = costMoney;
            this.costCredit = costCredit;
            this.costOnlyMoney = costOnlyMoney;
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

        /**
         * Builds text of the form {"goodsId"=5,"goodsName"="x",...}. Keys are quoted, string
         * values are wrapped in double quotes and numbers are printed bare. A null Double prints
         * as null, so costCredit null yields ,"costCredit"=null. A null goodsName yields
         * "goodsName"="null".
         */
        @Override
        public String toString() {
            return "{" +
                    "\"goodsId\"=" + goodsId +
                    ",\"goodsName\"=\"" + goodsName + '\"' +
                    ",\"goodsPic\"=\"" + goodsPic + '\"' +
                    ",\"num\"=" + num +
                    ",\"skuId\"=" + skuId +
                    ",\"costMoney\"=" + costMoney +
                    ",\"costCredit\"=" + costCredit +
                    ",\"costOnlyMoney\"=" + costOnlyMoney +
                    '}';
        }
    }
}
