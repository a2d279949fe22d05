/*
 * Shows a SmileyInfo as horizontally paged grids in a RecyclerViewPager, one page per entry of
 * info.smileys, with a bottom bar of group icons and a two-dot indicator. setData copies the
 * entries into pageDatas, the same list the adapter reads, and each bound page is a
 * SmileyViewPagerItem filled from its entry. A page change updates the dots and selects the bar
 * item for its pair of pages, and a bar tap scrolls to the first page of a pair. A chosen emoji
 * travels from the grid to the adapter's listener and then on to the listener set on this view.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.garmevio.communitylib.R;

import com.velrivex.common.emoji.EmojiInfo;
import com.velrivex.common.recyclerviewpager.RecyclerViewPager;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SmileyView2 extends FrameLayout {
    private RecyclerViewPager recyclerPager;
    private MyRecyclerViewPagerAdapter pagerAdapter;
    private LinearLayout dotsLayout;

    private int columnCount = 4;
    private int rowCount = 2;
    private int pageSize = rowCount * columnCount;

    private PageDataInfo.SmileyInfo smileyInfo = new PageDataInfo.SmileyInfo();
    private PageDataInfo.SmileyInfo currentInfo = new PageDataInfo.SmileyInfo();
    /**
     * Created at declaration so it already exists when initViews hands it to the adapter. The
     * adapter keeps this same instance, so the list must be changed in place and never reassigned.
     */
    private List<PageDataInfo.SmileyDatas> pageDatas = new ArrayList<>();
    private SmileyViewPagerItem pageItem;

    private LayoutInflater inflater;
    private List<View> pageViews = new ArrayList<>();
    private SmileyBottomBar bottomBar;
    private OnSmileyItemChooseListener itemChooseListener;
    private SmileyImageBuilder imageBuilder;

    public SmileyView2(Context context) {
        this(context, null);
    }

    public SmileyView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmileyView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * pageDatas is the adapter's own list, so addAll plus notifyDataSetChanged shows the new
     * pages. Each call replaces the pages of the previous one. A null info is ignored.
     */
    public void setData(final PageDataInfo.SmileyInfo info, ListViewImgLoader imgLoader) {
        if (info != null) {
            this.smileyInfo = info;

            pageDatas.clear();
            pageDatas.addAll(info.smileys);
            pagerAdapter.notifyDataSetChanged();

            bottomBar.setData(info, imgLoader);
            updateDots(1);
        }
    }

    private void initViews(Context context) {
        // Only this one builder is created here; the adapter and every page it binds use it for
        // their bitmaps.
        imageBuilder = new SmileyImageBuilder(context);
        setBackgroundColor(0xffffffff);
        inflater = LayoutInflater.from(context);
        View smileyView = inflater.inflate(R.layout.view_smiley2, null);
        addView(smileyView);

        bottomBar = (SmileyBottomBar) smileyView.findViewById(R.id.smiley_bottom_bar1);
        dotsLayout = (LinearLayout) smileyView.findViewById(R.id.layout_smiley_dots);
        recyclerPager = (RecyclerViewPager) smileyView.findViewById(R.id.viewpager_smiley_view2);
        pagerAdapter = new MyRecyclerViewPagerAdapter(context, pageDatas, imageBuilder);
        // Horizontal and not reversed, so position 0 is the leftmost page.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

        recyclerPager.setLayoutManager(mLayoutManager);
        recyclerPager.setAdapter(pagerAdapter);
        recyclerPager.addOnPageChangedListener(pageChangedListener);

        // Bar item p scrolls to page 2p: p=0 goes to page 0 and p=2 goes to page 4.
        // scrollToPosition jumps without animating.
        bottomBar.setOnImageClickListener(new SmileyBottomBar.OnImageClickListener() {
            @Override
            public void onImageClick(View view, int pos) {
                // every smiley group spans two pages
                recyclerPager.scrollToPosition(2 * pos);
            }
        });

        // This is the only link between the bound pages and itemChooseListener. It reads the outer
        // field at tap time, so a listener set later still receives events.
        pagerAdapter.setOnItemChooseListener(new OnSmileyItemChooseListener() {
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
    }

    /**
     * Initialized before the constructor body runs, so initViews registers a non-null listener.
     */
    private RecyclerViewPager.OnPageChangedListener pageChangedListener = new RecyclerViewPager.OnPageChangedListener() {

        @Override
        public void onPageChanged(int oldPosition, int newPosition) {
            // Adding 1 makes even pages light the first dot and odd pages the second: page 0 gives
            // index 1 and dot 1, while page 5 gives index 6 and dot 2.
            updateDots(newPosition + 1);
            // Each pair of pages maps to one bar item, the same as newPosition/2 for pages 0 to
            // 11: page 7 selects item 3. Pages from 12 on leave the bar selection unchanged.
            if (0 == newPosition || 1 == newPosition) {
                bottomBar.setItemSelect(0);
            } else if (2 == newPosition || 3 == newPosition) {
                bottomBar.setItemSelect(1);
            } else if (4 == newPosition || 5 == newPosition) {
                bottomBar.setItemSelect(2);
            } else if (6 == newPosition || 7 == newPosition) {
                bottomBar.setItemSelect(3);
            } else if (8 == newPosition || 9 == newPosition) {
                bottomBar.setItemSelect(4);
            } else if (10 == newPosition || 11 == newPosition) {
                bottomBar.setItemSelect(5);
            }
        }
    };

    /**
     * Holds pageDatas by reference, so getItemCount always follows the outer list. Its own
     * itemChooseListener field shadows the outer view's field of the same name, so the code inside
     * refers to the adapter's field.
     */
    class MyRecyclerViewPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private List<PageDataInfo.SmileyDatas> pageDatas;
        OnSmileyItemChooseListener itemChooseListener;
        private SmileyImageBuilder imageBuilder;

        public MyRecyclerViewPagerAdapter(Context context, List<PageDataInfo.SmileyDatas> pageDatas,
                                          SmileyImageBuilder imageBuilder) {
            this.context = context;
            this.pageDatas = pageDatas;
            this.imageBuilder = imageBuilder;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            SmileyViewPagerItem pagerItem = new SmileyViewPagerItem(context);
            return new SmileyItemViewHolder(pagerItem);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof SmileyItemViewHolder) {
                SmileyViewPagerItem pagerItem = ((SmileyItemViewHolder) holder).pagerItem;
                pagerItem.setData(pageDatas.get(position).emojis, imageBuilder);
                pagerItem.setOnItemChooseListener(new OnSmileyItemChooseListener() {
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
            }
        }

        @Override
        public int getItemCount() {
            return pageDatas.size();
        }

        /**
         * itemView must be a SmileyViewPagerItem, or the cast in the constructor throws.
         */
        class SmileyItemViewHolder extends RecyclerView.ViewHolder {
            public SmileyViewPagerItem pagerItem;

            public SmileyItemViewHolder(View itemView) {
                super(itemView);
                this.pagerItem = (SmileyViewPagerItem) itemView;
            }
        }

        public void setOnItemChooseListener(OnSmileyItemChooseListener chooseListener) {
            this.itemChooseListener = chooseListener;
        }
    }

    /**
     * Same two-dot rule as the ViewPager variant: an odd index lights dot 1 and an even index
     * lights dot 2. Only the dot width, scaleWidthPx(30), differs.
     */
    private void updateDots(int index) {
        if (dotsLayout != null) {
            dotsLayout.removeAllViews();
            int position = index % 2 == 0 ? 2 : 1;
            for (int i = 0; i < 2; i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.scaleWidthPx(30), LayoutParams.WRAP_CONTENT);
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
     * Clears the builder that was given to the adapter at construction, which every bound page
     * draws from.
     */
    public void releaseImages() {
        if (imageBuilder != null) {
            imageBuilder.clearCache();
        }
    }

    public void setOnItemChooseListener(OnSmileyItemChooseListener chooseListener) {
        this.itemChooseListener = chooseListener;
    }
}
