package com.elnenor.beautymall.bean.shopbag;

/**
 * A mall server reply (ShopItemDelete), as Gson fills it from the JSON the server sends.
 */
public class ShopItemDelete {
    private int code;

    public int getCode() {
        return code;
    }
}
