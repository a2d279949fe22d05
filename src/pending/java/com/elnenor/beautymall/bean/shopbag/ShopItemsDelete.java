package com.elnenor.beautymall.bean.shopbag;

/**
 * A mall server reply (ShopItemsDelete), as Gson fills it from the JSON the server sends.
 */
public class ShopItemsDelete {
    private int code;

    public int getCode() {
        return code;
    }
}
