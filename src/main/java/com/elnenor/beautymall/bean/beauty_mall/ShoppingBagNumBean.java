package com.elnenor.beautymall.bean.beauty_mall;

/**
 * The server's count of goods in the user's shopping bag.
 */
public class ShoppingBagNumBean {
    private int code;
    private int data;

    public int getCode() {
        return code;
    }

    public int getData() {
        return data;
    }
}
