package com.elnenor.beautymall.bean.shopbag;

import java.util.List;

/**
 * A mall server reply (ShopBagData), as Gson fills it from the JSON the server sends.
 */
public class ShopBagData {
    private List<GoodsInShopBag> cart;
    private boolean isUpshelf;
    private long cartId;
    private int quantity;
    private int stockNumber;
    private int leastCredit;

    public List<GoodsInShopBag> getCart() {
        return cart;
    }

    public boolean isIsUpshelf() {
        return isUpshelf;
    }

    public long getCartId() {
        return cartId;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getStockNumber() {
        return stockNumber;
    }

    public int getLeastCredit() {
        return leastCredit;
    }
}
