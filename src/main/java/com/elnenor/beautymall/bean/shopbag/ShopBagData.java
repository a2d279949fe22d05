package com.elnenor.beautymall.bean.shopbag;

/**
 * A mall server reply (ShopBagData), as Gson fills it from the JSON the server sends.
 */
public class ShopBagData {
    private String cart;

    public String getCart() {
        return cart;
    }
}
