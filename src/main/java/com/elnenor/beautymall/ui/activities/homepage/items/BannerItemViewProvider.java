/*
 * Renders a BannerItem in a multitype RecyclerView by inflating a layout that contains an
 * AutoShowView. Each bind hands the item's banners and location to that view, starts the
 * auto-scroll when there are two or more banners, and sets the shared click listener. The provider
 * remembers the view it bound most recently, so releaseBanner can stop its scrolling and detach
 * its drawables.
 */
package com.elnenor.beautymall.ui.activities.homepage.items;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.bean.homepage.BannerBean;
import com.elnenor.beautymall.ui.activities.homepage.AutoShowView;
import com.elnenor.beautymall.ui.activities.homepage.ItemClickListener;
import com.elnenor.beautymall.utils.LogUtils2;

import java.util.List;

import me.drakeet.multitype.ItemViewProvider;

/**
 * 用于首页自动轮播数据渲染
 */

public class BannerItemViewProvider extends ItemViewProvider<BannerItem,BannerItemViewProvider.BannerViewHolder> {
    private ItemClickListener clickListener;
    /**
     * Only the last bound view is kept, so releaseBanner acts on that one alone.
     */
    private AutoShowView bannerView;
    public BannerItemViewProvider(ItemClickListener clickListener){
        this.clickListener=clickListener;

    }

    @NonNull
    @Override
    protected BannerItemViewProvider.BannerViewHolder onCreateViewHolder(@NonNull  LayoutInflater layoutInflater,@NonNull  ViewGroup viewGroup) {
         View root=layoutInflater.inflate(R.layout.item_section_banner,viewGroup,false);
         return new BannerViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull BannerItemViewProvider.BannerViewHolder bannerViewHolder, @NonNull BannerItem bannerItem) {
         List<BannerBean> list=bannerItem.getBanners();
         int position=bannerViewHolder.getAdapterPosition();
         bannerViewHolder.bind(list,bannerItem.getLocation());
         bannerView=bannerViewHolder.bannerView;
         bannerViewHolder.bannerView.setLocationPosition(clickListener);
    }

    public void releaseBanner(){
        if (bannerView!=null){
            bannerView.release();
        }
    }


    static class BannerViewHolder extends RecyclerView.ViewHolder{

        private AutoShowView bannerView;

        BannerViewHolder(View itemView) {
            super(itemView);

            bannerView = (AutoShowView) itemView.findViewById(R.id.section_banner_auto_show);
        }


        /**
         * Banners are loaded before scrolling starts. setBannerBeanList ignores an empty list, and
         * startAutoScroll creates its timer once per view, so rebinding the same holder adds no
         * timers.
         */
        public void bind(List<BannerBean> banners,int location) {
            for (int i = 0; i <banners.size() ; i++) {
                LogUtils2.log("我二哥的","aaa="+banners.get(i).getImageUrl());
            }
            bannerView.setBannerBeanList(banners,location);
            if (banners!=null&&banners.size()>1){//2个图片以上再做自动轮播处理
                bannerView.startAutoScroll();
            }
        }

    }
}
