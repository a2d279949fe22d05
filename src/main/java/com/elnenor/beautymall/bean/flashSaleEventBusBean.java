package com.elnenor.beautymall.bean;

/**
 * Tells the flash sale lists whether to reload.
 */
public class flashSaleEventBusBean {
    public boolean isRefresh;

    public flashSaleEventBusBean(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }
}
