package com.elnenor.beautymall.bean.shopbag;

/**
 * A mall server reply (ShopBagAddGoods), as Gson fills it from the JSON the server sends.
 */
public class ShopBagAddGoods {
    private int code;

    public int getCode() {
        return code;
    }
}
