package com.elnenor.beautymall.ui.activities.homepage.items;

import com.elnenor.beautymall.bean.homepage.DoubleBean;

import java.util.List;

import me.drakeet.multitype.Item;

/**
 * Two pictures side by side, the home page section at location.
 */
public class DoubleImageItem implements Item {
    private final List<DoubleBean> doubleBeans;
    private final int location;

    public DoubleImageItem(List<DoubleBean> doubleBeans, int location) {
        this.doubleBeans = doubleBeans;
        this.location = location;
    }

    public List<DoubleBean> getDoubleBeans() {
        return doubleBeans;
    }

    public int getLocation() {
        return location;
    }
}
