/*
 * Carries one banner carousel's data for a multitype list: the banners, and a location number that
 * the provider passes on to click callbacks.
 */
package com.elnenor.beautymall.ui.activities.homepage.items;

import android.support.annotation.NonNull;

import com.elnenor.beautymall.bean.homepage.BannerBean;

import java.util.List;

import me.drakeet.multitype.Item;

public class BannerItem implements Item{

    @NonNull
    public List<BannerBean> banners;

    private int location;

    public BannerItem(@NonNull List<BannerBean> banners,int location){
        this.banners=banners;
        this.location=location;
    }
    public int getLocation(){
        return location;
    }

    @NonNull
    public List<BannerBean> getBanners() {
        return banners;
    }
}
