package com.elnenor.beautymall.bean.myorder;

/**
 * Asks the order list on the given tab to reload.
 */
public class RefreshEvent {
    private final int page;

    public RefreshEvent(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }
}
