package com.elnenor.beautymall.bean.shopbag;

import java.util.List;

/**
 * A mall server reply (ShopBagData), as Gson fills it from the JSON the server sends.
 */
public class ShopBagData {
    private List<GoodsInShopBag> cart;

    public List<GoodsInShopBag> getCart() {
        return cart;
    }
}
