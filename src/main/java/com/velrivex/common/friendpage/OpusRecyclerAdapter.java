/*
 * Feeds a RecyclerView with a 20-dp spacer at position 0 followed by one OpusArticleView per
 * article, so adapter position p shows articles[p - 1] and the count is always the list size plus
 * one. Positions whose more button was tapped are remembered and re-applied as expanded on each
 * bind, and that memory is cleared when the item count has grown by exactly one since the previous
 * article bind. Like taps change the like count and like state of the shared article objects in
 * place. release empties Glide's memory cache and drops the context, so it belongs at the end of
 * the adapter's use.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velrivex.common.meetpage.OpusArticleHolder;
import com.velrivex.common.meetpage.OpusArticleView;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class OpusRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Ordinals serve as view-type ids: 0 for the spacer and 1 for articles.
     */
    public enum ITEM_TYPE
    {
        ITEM_HEADVIEW,
        ITEM_DETAILVIEW,
    }

    private Context context;
    private List<PageDataInfo.OpusArticleInfo> articles;
    private int fullWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * Scratch value, recomputed on every article bind.
     */
    private boolean isSpread;
    /**
     * Adapter positions, not article indexes, whose more button was tapped; the same position can
     * be added more than once.
     */
    private List<Integer> expandedPositions = new ArrayList<>();
    /**
     * Passed unchanged to every article view; the constructor fixes it at 100.
     */
    private int pageIn;
    /**
     * Item count seen at the previous article bind, used to detect growth by one.
     */
    int lastItemCount = 0;

    public OpusRecyclerAdapter(Context context, List<PageDataInfo.OpusArticleInfo> articles)
    {
        super();
        this.context = context;
        // The list is kept by reference, and like taps modify its elements directly.
        this.articles = articles;
        this.pageIn = 100;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if(viewType == ITEM_TYPE.ITEM_HEADVIEW.ordinal())
        {
            return new OpusHeadViewHolder((new TextView(context)));
        }
        return new OpusArticleHolder(new OpusArticleView(context));
    }

    @Override
    public int getItemViewType(int position)
    {
        return position == 0  ? ITEM_TYPE.ITEM_HEADVIEW.ordinal()  : ITEM_TYPE.ITEM_DETAILVIEW.ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        // The spacer holder gets no data.
        if(!(holder instanceof OpusHeadViewHolder))
        {
            if (holder instanceof OpusArticleHolder)
            {
                OpusArticleHolder articleHolder = (OpusArticleHolder) holder;
                OpusArticleView articleView = articleHolder.articleView;

                articleView.setPageIn(pageIn);
                // Example: the first bind with 10 articles sees a count of 11 against 0, so it
                // only stores 11; if an 11th article arrives, the next bind sees 12 against 11 and
                // drops all expansions. Both branches store the current count.
                if(lastItemCount == (this.getItemCount() - 1))
                {
                    expandedPositions.clear();
                    lastItemCount = this.getItemCount();
                }else
                {
                    lastItemCount = this.getItemCount();
                }

                // Reset first because the field is shared across binds; duplicate entries in the
                // list still give true.
                isSpread = false;
                for(Integer pos : expandedPositions)
                {
                    if(position == pos)
                    {
                        isSpread = true;
                    }
                }

                articleView.setIsSpread(isSpread);
                // Minus one skips the spacer at position 0.
                articleView.setData(articles.get(position - 1));
                articleView.setOnSpreadClickListener(new OpusArticleView.OnSpreadClickListener()
                {
                    @Override
                    public void onSpreadClick(View v)
                    {
                    }
                });

                articleView.setOnMoreClickListener(new OpusArticleView.OnMoreClickListener()
                {
                    @Override
                    public void onMoreClick()
                    {
                        // Stores the position captured at bind time, so the expansion belongs to
                        // that slot rather than to the article.
                        expandedPositions.add(position);
                    }
                });
                articleView.setOnZanClickListener(new OnZanClickListener()
                {
                    @Override
                    public void onZanChanged(Object info, int zanState)
                    {
                        // The tapped article is matched by equals. A state of 1 adds one like and
                        // sets likeAction to 1, a state of 0 removes one and sets it to 0, and any
                        // other value changes nothing.
                        if (info instanceof PageDataInfo.OpusArticleInfo)
                        {
                            PageDataInfo.OpusArticleInfo infoTemp = (PageDataInfo.OpusArticleInfo) info;
                            if(infoTemp != null && articles != null)
                            {
                                for(int k=0; k<articles.size(); k++)
                                {
                                    if(articles.get(k).equals(infoTemp))
                                    {
                                        if(zanState == 1)
                                        {
                                            articles.get(k).stats.likeCount = articles.get(k).stats.likeCount + 1;
                                            articles.get(k).actions.likeAction = 1;
                                        }else if(zanState == 0)
                                        {
                                            articles.get(k).stats.likeCount = articles.get(k).stats.likeCount - 1;
                                            articles.get(k).actions.likeAction = 0;
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount()
    {
        return articles.size() + 1;
    }

    class OpusHeadViewHolder extends RecyclerView.ViewHolder
    {
        public TextView textView;

        public OpusHeadViewHolder(View itemView)
        {
            super(itemView);
            textView = (TextView)itemView;
            // Full width and a fixed 20-dp height, given as AppBarLayout layout params.
            AppBarLayout.LayoutParams layoutParams = new AppBarLayout.LayoutParams(fullWidth, Utils.scaleDp(20));
            textView.setLayoutParams(layoutParams);
        }
    }

    public void release()
    {
        // Clears only Glide's in-memory cache; after context is nulled, creating new holders would
        // pass a null context to the views.
        Glide.get(context).clearMemory();
        context = null;
    }
}
