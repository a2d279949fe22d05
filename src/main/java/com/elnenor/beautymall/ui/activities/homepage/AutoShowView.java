/*
 * Shows a banner carousel: a ViewPager of full-size ImageViews with a row of indicator dots, which
 * moves on by itself every four seconds. setBannerBeanList passes the list to loadBanners.
 * loadBanners builds one ImageView per banner and installs a fresh BannerPagerAdapter, and the
 * adapter starts a Glide load for each image when the pager instantiates that page.
 * startAutoScroll schedules a background task that only posts to the handler, and the handler
 * moves the pager on the UI thread. PageChangeListener keeps currentIndex and the dots in step
 * with the shown page, whether the handler or a swipe set it, and release stops the scheduler and
 * detaches the image drawables' callbacks.
 */
package com.elnenor.beautymall.ui.activities.homepage;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnenor.beautymall.BeautyMallConfig;
import com.elnenor.beautymall.R;
import com.elnenor.beautymall.bean.homepage.BannerBean;
import com.elnenor.beautymall.utils.LogUtils2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.ViewPropertyAnimation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 自动轮播的view
 */

public class AutoShowView extends FrameLayout {

    /**
     * Holds one dot per banner; the dot for the shown page is disabled and the rest enabled, so
     * the selector background can mark the current page.
     */
    private LinearLayout dotLayout;
    private ViewPager viewPager;

    private BannerPagerAdapter adapter;
    /**
     * One ImageView per banner, in the same order as the adapter's list; the adapter, the handler
     * and recycleDrawables all read it.
     */
    private List<ImageView> imageViews;
    private List<View> dotViews;

    private ScheduledExecutorService scheduler;

    /**
     * Index of the page last shown; written by onPageSelected and the handler, and reapplied by
     * loadBanners when a new list arrives.
     */
    private int currentIndex = 0;
    private Context context;

    private List<BannerBean> banners;

    private ItemClickListener clickListener;

    /**
     * Passed back unchanged as the first argument of every page click; set by setBannerBeanList.
     */
    private int location;

    public AutoShowView(Context context, AttributeSet attrs, int defStyleAttr){
        //加上这个判断 ,在写预览的时候才不会初始化
        super(context,attrs,defStyleAttr);
        // In the layout editor the lists stay null and no child layout is inflated.
        if (!isInEditMode()) {
            this.context = context;
            imageViews = new ArrayList<>();
            dotViews = new ArrayList<>();
            initView(context);
        }
    }


    public AutoShowView(Context context){
        this(context,null);
    }

    public AutoShowView(Context context,AttributeSet attrs){
        this(context,attrs,0);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_antoshow, this, true);
        dotLayout = (LinearLayout) this.findViewById(R.id.dotLayout);
        viewPager = (ViewPager) this.findViewById(R.id.section_banner_viewPager);
        viewPager.setFocusable(true);
        // Starts with an empty adapter, so the pager has a count of 0 until banners load.
        adapter = new BannerPagerAdapter(null);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());
    }

    /**
     * Creates the scheduler only while the field is null, so repeated calls do not stack timers;
     * the first tick comes four seconds after the call.
     */
    public void startAutoScroll() {
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.scheduleAtFixedRate(new AutoScrollTask(), 4, 4, TimeUnit.SECONDS);
        }
    }

    private void stopAutoScroll() {
        if (scheduler != null) {
            scheduler.shutdown();
        }
    }

    /**
     * Does nothing for a null or empty list, leaving the current pages and adapter in place.
     * Otherwise it builds a stretched ImageView per banner whose click reports (location, index).
     * When there are two or more banners it rebuilds the dot row with one dot per banner; with one
     * banner the row is left empty. The new adapter is set last, so the pager reads the freshly
     * built imageViews.
     */
    private void loadBanners(List<BannerBean> list) {
        if (list==null||list.size()==0){
            return;
        }
        imageViews.clear();
        for (int i = 0; i < list.size(); i++) {
            // Copied to a final local so each click listener captures its own banner's index.
            final int position=i;
            ImageView imageView=new ImageView(context);
            FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener!=null){
                        clickListener.onItemClick(location,position);
                    }
                }
            });
            imageViews.add(imageView);
            dotViews.clear();
            dotLayout.removeAllViews();
            // Each dot gets an 8-pixel right margin, and the first dot is disabled to mark page 0
            // as current.
            if (list.size() > 1) {
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams2.rightMargin = 8;
                if (dotViews.size() < list.size()) {
                    dotLayout.removeAllViews();
                    for (int j = 0; j < list.size(); j++) {
                        ImageView point = new ImageView(context);
                        point.setLayoutParams(layoutParams2);
                        point.setBackgroundResource(R.drawable.bm_selector_point_dot);
                        dotLayout.addView(point);
                        dotViews.add(point);
                    }
                }
                ((ImageView) dotLayout.getChildAt(0)).setEnabled(false);
            }
        }
        // A fresh adapter is set rather than notifying the old one, and currentIndex is restored;
        // ViewPager clamps it if it lies beyond the new page count.
        adapter = new BannerPagerAdapter(list);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentIndex);
    }

    /**
     * Only posts a message, because the ViewPager and the banner lists may be touched only on
     * the UI thread. With 3 images the index runs 0, 1, 2, 0. BannerViewHolder starts the scroll
     * only after loading two or more banners, so the modulus is not zero there.
     */
    private class AutoScrollTask implements Runnable {

        @Override
        public void run() {
            synchronized (viewPager) {
                // 发送一个消息去更新ui
                handler.obtainMessage().sendToTarget();
            }
        }

    }

    /**
     * Bound to the looper of the thread that builds the view. The message carries no data;
     * currentIndex is advanced when it is handled.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int count = imageViews.size();
            if (count > 0) {
                currentIndex = (currentIndex + 1) % count;
                // setCurrentItem fires onPageSelected, which refreshes the dots and writes the
                // same index back to currentIndex.
                viewPager.setCurrentItem(currentIndex);
            }
        }

    };

    // 设置点点
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * wasSettling is cleared when a drag starts and set when the pager begins settling. If the
         * pager goes idle while it is still clear (a drag that ended without a settle phase), it
         * jumps from the last page to page 0, or from page 0 to the last page.
         */
        @Override
        public void onPageScrollStateChanged(int arg0) {
            switch (arg0) {
                //空闲状态
                case ViewPager.SCROLL_STATE_IDLE:
                    if (!wasSettling){
                       if (viewPager.getCurrentItem()==viewPager.getAdapter().getCount()-1&&!wasSettling){
                           viewPager.setCurrentItem(0);
                       }else if (viewPager.getCurrentItem()==0&&!wasSettling){
                           viewPager.setCurrentItem(viewPager.getAdapter().getCount()-1);
                       }
                    }
                    break;
                   //正在拖动
                case  ViewPager.SCROLL_STATE_DRAGGING:
                   wasSettling=false;
                   break;
                  //松开手指，动画进入最后一步
                 case  ViewPager.SCROLL_STATE_SETTLING:
                     wasSettling=true;
                    break;
            }

        }




        @Override
        public void onPageScrolled(int position, float arg1, int arg2) {

        }

        /**
         * Records the shown page so the auto-scroll continues from it, and disables only the dot
         * at that index; with no dots the loop does nothing.
         */
        @Override
        public void onPageSelected(int position) {
            currentIndex = position;
            int childCount=dotLayout.getChildCount();
            for (int i = 0; i <childCount ; i++) {
                View view=dotLayout.getChildAt(i);
                if (position==i){
                    view.setEnabled(false);
                }else{
                    view.setEnabled(true);
                }
            }

        }
        /**
         * Stays set after idle until the next drag, so the idle that follows a programmatic scroll
         * causes no jump.
         */
        boolean wasSettling=false;

    }

    /**
     * Takes its page count from the banner list it was built with, but takes its views from the
     * outer imageViews; loadBanners builds both to the same length.
     */
    private class BannerPagerAdapter extends PagerAdapter{
        private List<BannerBean> banners;

        /**
         *
         * @param list 存放用户数据
         */
        public BannerPagerAdapter(List<BannerBean> list){
            // A null list becomes an empty one, so getCount returns 0.
            if (list!=null){
                this.banners=list;
            }else {
                this.banners=new ArrayList<>();
            }
        }

        @Override
        public int getCount() {
            return banners==null?0:banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key is the ImageView itself, as returned by instantiateItem.
            return view==object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LogUtils2.log("我二哥的","ccc=="+banners.get(position).getImageUrl());
            LogUtils2.log("我二哥的","ccc=="+String.valueOf(imageViews));
            //imageViews还没有对应的图片时返回一个空的ImageView
            Object obj;
            if (position<imageViews.size()){
                ImageView imageView=imageViews.get(position);
                // The load uses the application context; with no URL or no application the view is
                // shown without an image.
                if (banners.get(position).getImageUrl()!=null&&BeautyMallConfig.mApplication!=null){
                    Glide.with(BeautyMallConfig.mApplication)
                            .load(banners.get(position).getImageUrl())
                            .crossFade()
                            .animate(new ViewPropertyAnimation.Animator() {
                                @Override
                                public void animate(View view) {
                                    view.setAlpha(0f);
                                    ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
                                    fadeAnim.setDuration(400);
                                    fadeAnim.start();
                                }
                            }).into(imageView);
                }
                container.addView(imageView);
                LogUtils2.log("啊啊阿迪","contanier-"+container.getChildCount());
                obj=imageViews.get(position);
            }else{
                obj=new ImageView(BeautyMallConfig.mApplication);
            }

            return obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,  Object object) {
            // Removes the view by position from the outer list; positions past its end were never
            // added, so nothing is removed.
            if (position<imageViews.size()){
                container.removeView(imageViews.get(position));
            }
        }
    }

    //trick :释放图片内存
    private void recycleDrawables() {
        if (imageViews != null && imageViews.size() > 0) {
            for (int i = 0; i < imageViews.size(); i++) {
                Drawable drawable = imageViews.get(i).getDrawable();
                if (drawable != null) {
                    drawable.setCallback(null);
                }
            }

        }
    }

    /**
     * Called from the provider's releaseBanner; stops the auto-scroll and detaches the drawables,
     * leaving the pages in place.
     */
    public void release(){
        stopAutoScroll();
        recycleDrawables();
    }

    /**
     * Stores the listener that every page click calls with (location, index); the click reads the
     * field at click time, so it may be set after the banners load.
     */
    public void setLocationPosition(ItemClickListener listener){
        this.clickListener=listener;
    }

    /**
     * location is always updated. A null or empty list is otherwise ignored and the old pages
     * stay; any other list is passed to loadBanners first and then kept in banners.
     */
    public  void setBannerBeanList(List<BannerBean> list, int location){
        this.location=location;
        if (list != null && list.size() > 0){
            for (int i = 0; i <list.size() ; i++) {
                LogUtils2.log("我二哥的","bbb="+list.get(i).getImageUrl());
            }
            loadBanners(list);
            this.banners=list;
        }
    }

}
