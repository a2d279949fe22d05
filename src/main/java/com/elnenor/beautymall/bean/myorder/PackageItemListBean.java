package com.elnenor.beautymall.bean.myorder;

/**
 * One order line of an after-sale request: its id and how many of it go back. toString gives the
 * JSON object that the request's item list is built from.
 */
public class PackageItemListBean {
    private long id;
    private int num;

    public void setId(long id) {
        this.id = id;
    }

    public void setNum(int num) {
        this.num = num;
    }

    @Override
    public String toString() {
        return "{\"id\":" + id + ",\"num\":" + num + "}";
    }
}
