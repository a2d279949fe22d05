/*
 * Builds a paged picker for a SmileyInfo: a ViewPager whose first page is an EmojiSmileyPage and
 * whose later pages are SmileyViewPagerItem grids, with a bottom bar of group icons and a two-dot
 * page indicator. setData creates the pages and fills the bar. After that, each page selection
 * fills that group's grid through loadPage and keeps the bar and dots in step. Taps on the emoji
 * page go to the emoji listener, and taps on the other pages go to the item listener.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.garmevio.communitylib.R;

import com.velrivex.common.emoji.EmojiInfo;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SmileyView1 extends FrameLayout {
    private ViewPager viewPager;
    private LinearLayout dotsLayout;

    private int columnCount = 4;
    private int rowCount = 2;
    private int pageSize = rowCount * columnCount;

    private PageDataInfo.SmileyInfo smileyInfo;
    /**
     * Starts as an empty SmileyInfo so onPageSelected always has something to pass to loadPage,
     * which checks smileys for null before using it.
     */
    private PageDataInfo.SmileyInfo currentInfo = new PageDataInfo.SmileyInfo();
    private PageDataInfo.SmileyInfo pendingInfo = new PageDataInfo.SmileyInfo();
    private SmileyViewPagerItem pageItem;
    private List<EmojiInfo> emojis = new ArrayList<>();

    private LayoutInflater inflater;
    /**
     * One View per pager page, held by this list and by the adapter together. Index i is both page
     * i and group i of currentInfo.smileys.
     */
    private List<View> pageViews = new ArrayList<>();
    private ViewPagerAdapter pagerAdapter;
    private SmileyBottomBar bottomBar;
    private OnSmileyItemChooseListener itemChooseListener;
    private OnSmileyItemChooseListener emojiChooseListener;
    private SmileyImageBuilder imageBuilder;

    public SmileyView1(Context context) {
        this(context, null);
    }

    public SmileyView1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmileyView1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Null info does nothing. Otherwise it creates one page per group in info.smileys, so an empty
     * group list gives no pages. The grid pages start empty and are filled by loadPage as they are
     * selected. Each call adds its pages after any already held in pageViews.
     */
    public void setData(final PageDataInfo.SmileyInfo info, ListViewImgLoader imgLoader) {
        if (info != null) {
            this.currentInfo = info;
            // The flattened list starts with one blank EmojiInfo and then holds the emojis of
            // every group in group order.
            EmojiInfo emojiInfo = new EmojiInfo();
            emojis.add(emojiInfo);

            for (int i = 0; i < info.smileys.size(); i++) {
                emojis.addAll(info.smileys.get(i).emojis);
            }

            createPages(info.smileys.size());
            bottomBar.setData(info, imgLoader);
            // updateDots(1) marks the first dot, and the row is then hidden because page 0 shows
            // no dots.
            updateDots(1);
            dotsLayout.setVisibility(View.GONE);
        }
    }

    private void initViews(Context context) {
        imageBuilder = new SmileyImageBuilder(context);
        setBackgroundColor(0xfffafafa);
        inflater = LayoutInflater.from(context);
        View smileyView = inflater.inflate(R.layout.view_smiley1, null);
        addView(smileyView);

        bottomBar = (SmileyBottomBar) smileyView.findViewById(R.id.smiley_bottom_bar1);
        dotsLayout = (LinearLayout) smileyView.findViewById(R.id.layout_smiley_dots);
        viewPager = (ViewPager) smileyView.findViewById(R.id.viewpager_smiley_view1);
        pagerAdapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        // pageChangeListener is a field initializer, which runs before this constructor body, so
        // it is already set when it is registered here.
        viewPager.addOnPageChangeListener(pageChangeListener);

        // Bar item p jumps to page 2p−1: p=1 gives page 1 and p=2 gives page 3. p=0 gives −1,
        // which ViewPager clamps to page 0.
        bottomBar.setOnImageClickListener(new SmileyBottomBar.OnImageClickListener() {
            @Override
            public void onImageClick(View view, int pos) {
                // page 0 is the emoji page, every smiley group after it spans two pages
                viewPager.setCurrentItem(2 * pos - 1);
            }
        });
    }

    private void loadFirstPage(PageDataInfo.SmileyInfo info) {
        if (info != null) {
            info.smileys.get(0).selected = true;
            ((SmileyViewPagerItem) pageViews.get(0)).setData(info.smileys.get(0).emojis, imageBuilder);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills page index with its group's emojis only once. The group's selected flag marks it as
     * loaded, and the check matters because the page's setData appends rather than replaces. Index
     * 0 is never filled here since page 0 is the emoji page, and an index at or past the group
     * count does nothing. It relies on pageViews having a page at index, which holds after setData
     * because setData makes one page per group.
     */
    public void loadPage(PageDataInfo.SmileyInfo pageDataInfo, int index) {
        if (pageDataInfo.smileys != null && pageDataInfo.smileys.size() > index) {
            if (index > 0 && !pageDataInfo.smileys.get(index).selected) {
                pageDataInfo.smileys.get(index).selected = true;
                ((SmileyViewPagerItem) pageViews.get(index)).setData(pageDataInfo.smileys.get(index).emojis, imageBuilder);
            }
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Page 0 gets an EmojiSmileyPage wired to emojiChooseListener, and every later page gets an
     * empty SmileyViewPagerItem wired to itemChooseListener. The listener fields are read at tap
     * time, so listeners set after setData still receive events.
     */
    private void createPages(int count) {
        for (int i = 0; i < count; i++) {
            if (0 == i) {
                EmojiSmileyPage smileyPage = new EmojiSmileyPage(getContext());
                pageViews.add(smileyPage);
                smileyPage.setOnItemChooseListener(new OnSmileyItemChooseListener() {
                    @Override
                    public void onEmojiChosen(EmojiInfo info) {
                        if (emojiChooseListener != null) {
                            emojiChooseListener.onEmojiChosen(info);
                        }
                    }

                    @Override
                    public void onDeleteClick() {
                        if (emojiChooseListener != null) {
                            emojiChooseListener.onDeleteClick();
                        }
                    }
                });
            } else {
                SmileyViewPagerItem page = new SmileyViewPagerItem(getContext());
                page.setOnItemChooseListener(new OnSmileyItemChooseListener() {
                    @Override
                    public void onEmojiChosen(EmojiInfo info) {
                        if (itemChooseListener != null) {
                            itemChooseListener.onEmojiChosen(info);
                        }
                    }

                    @Override
                    public void onDeleteClick() {
                        if (itemChooseListener != null) {
                            itemChooseListener.onDeleteClick();
                        }
                    }
                });

                pageViews.add(page);
            }
        }
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * The stored View objects serve as the page keys. instantiateItem attaches the stored view and
     * returns it, isViewFromObject compares by identity, and destroyItem detaches the same view.
     */
    class ViewPagerAdapter extends PagerAdapter {
        private List<View> pageViews;

        public ViewPagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public int getCount() {
            return pageViews != null ? pageViews.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View mView, Object mObject) {
            return mView == mObject;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int position) {
            loadPage(currentInfo, position);
            if (position == 0) {
                bottomBar.setItemSelect(0);
                dotsLayout.setVisibility(View.GONE);
            } else {
                dotsLayout.setVisibility(View.VISIBLE);
                bottomBar.setItemSelect((position + 1) / 2);
                updateDots(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    /**
     * Rebuilds both dots from scratch on every call. An odd index lights the first dot and an even
     * index lights the second: page 3 lights dot 1 and page 4 lights dot 2. The dots get view ids
     * 1 and 2.
     */
    private void updateDots(int index) {
        if (dotsLayout != null) {
            dotsLayout.removeAllViews();
            int position = index % 2 == 0 ? 2 : 1;
            for (int i = 0; i < 2; i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.scaleWidthPx(20), LayoutParams.WRAP_CONTENT);
                ImageView imageView = new ImageView(getContext());
                imageView.setId(i + 1);
                if (i + 1 == position) {
                    imageView.setImageResource(R.drawable.indicate_1);
                } else {
                    imageView.setImageResource(R.drawable.indicate_2);
                }
                dotsLayout.addView(imageView, params);
            }
        }
    }

    /**
     * Clears the cache of the builder this view passes to every grid page it fills through
     * loadPage.
     */
    public void releaseImages() {
        if (imageBuilder != null) {
            imageBuilder.clearCache();
        }
    }

    public void setOnItemChooseListener(OnSmileyItemChooseListener chooseListener) {
        this.itemChooseListener = chooseListener;
    }

    public void setOnEmojiChooseListener(OnSmileyItemChooseListener chooseListener) {
        this.emojiChooseListener = chooseListener;
    }
}
