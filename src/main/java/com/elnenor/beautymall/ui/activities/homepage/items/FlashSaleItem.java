package com.elnenor.beautymall.ui.activities.homepage.items;

import com.elnenor.beautymall.bean.homepage.FlashSaleBean;

import java.util.List;

import me.drakeet.multitype.Item;

/**
 * The home page's flash sale section (at position): its goods, the sale and when it ends on the
 * device clock.
 */
public class FlashSaleItem implements Item {
    private final List<FlashSaleBean> goodsList;
    private final long endTime;
    private final long activityId;
    private final int position;

    public FlashSaleItem(List<FlashSaleBean> goodsList, long endTime, long activityId, int position) {
        this.goodsList = goodsList;
        this.endTime = endTime;
        this.activityId = activityId;
        this.position = position;
    }

    public List<FlashSaleBean> getGoodsList() {
        return goodsList;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getActivityId() {
        return activityId;
    }

    public int getPosition() {
        return position;
    }
}
