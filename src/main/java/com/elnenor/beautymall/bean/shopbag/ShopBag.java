package com.elnenor.beautymall.bean.shopbag;

import java.util.List;

/**
 * A mall server reply (ShopBag), as Gson fills it from the JSON the server sends.
 */
public class ShopBag {
    /** True until the user first touches a check box of the bag. */
    public static boolean isFirstOprateShoppingbag = true;
    private List<ShopBagData> data;
    private int code;

    public List<ShopBagData> getData() {
        return data;
    }

    public int getCode() {
        return code;
    }
}
