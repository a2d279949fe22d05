/*
 * Feeds a RecyclerView with NewStaggerGridView cells drawn from one of two sources, chosen by
 * mode: a recflow list whose entries hold either an article or a post, or a plain list of
 * articles. Every position gets the same view type and holder, and binding picks the data by mode
 * and attaches two listeners per cell. The like listener writes the new like state back into the
 * adapter's own list, so a later rebind shows it. The click listener forwards a string and a type
 * number to the single OnItemClickListener set through setOnItemClickListener.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.velrivex.common.serverapi.PageDataInfo;

import java.util.List;

public class StraggerGridLayoutAdapter extends RecyclerView.Adapter {

    /**
     * These are values of mode. bindTopicViewHolder and getItemCount test only for TYPE_RECFLOW,
     * so any other value, not just TYPE_ARTICLE, selects the article list.
     */
    public static final int TYPE_RECFLOW = 0;
    public static final int TYPE_ARTICLE = 1;
    private PageDataInfo.RecflowOpusInfo recflowItem;
    private PageDataInfo.RecflowOpusInfoList recflowList;
    private List<PageDataInfo.OpusArticleInfo> articleList;
    private final Context context;
    private OnItemClickListener itemClickListener;
    private int mode;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createTopicViewHolder, so the cast to OpusTopicNewViewHolder
        // holds for all positions.
        bindTopicViewHolder((OpusTopicNewViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTopicViewHolder(parent, viewType);
    }

    /**
     * Recflow source: articleList stays null, so choosing article mode with this constructor
     * yields zero items.
     */
    public StraggerGridLayoutAdapter(Context context, PageDataInfo.RecflowOpusInfoList recflowList, int mode) {
        this.context = context;
        this.recflowList = recflowList;
        this.mode = mode;
    }

    /**
     * Article source: a RecflowOpusInfoList is still built here, so recflowList is not null on
     * this path.
     */
    public StraggerGridLayoutAdapter(Context context, List<PageDataInfo.OpusArticleInfo> articleList, int mode) {
        this.context = context;
        this.mode = mode;
        this.articleList = articleList;
        this.recflowList = new PageDataInfo.RecflowOpusInfoList("");
    }


    /**
     * viewType is ignored; every cell is a fresh NewStaggerGridView wrapped in the holder.
     */
    public OpusTopicNewViewHolder createTopicViewHolder(ViewGroup parent, int viewType) {
        NewStaggerGridView view = new NewStaggerGridView(context);

        return new OpusTopicNewViewHolder(view);
    }

    /**
     * position is final because the listeners created here capture it, so a click or like reports
     * against the position the cell was bound at.
     */
    public void bindTopicViewHolder(OpusTopicNewViewHolder holder, final int position) {
        NewStaggerGridView grid = holder.gridView;
        if (mode == TYPE_RECFLOW) {
            if (recflowList != null) {
                // Entries of opusType 1 fill the cell from articleInfo and entries of opusType 3
                // from postInfo. Any other type, or a null entry, sets no content on the cell.
                if (recflowList.opusList != null && recflowList.opusList.size() > 0) {
                    if (recflowList.opusList.get(position) != null) {
                        if (recflowList.opusList.get(position).opusType == 1) {
                            grid.setArticle(recflowList.opusList.get(position).articleInfo);
                        } else if (recflowList.opusList.get(position).opusType == 3) {
                            grid.setPost(recflowList.opusList.get(position).postInfo);
                        }
                    }
                }
            }

            grid.setOnZanClickListener(new OnZanClickListener() {
                @Override
                public void onZanChanged(Object o, int flag) {

                    // Matching is by equals across the whole list, so every entry equal to the
                    // liked article is updated, not only the one at this position. Flag 1 stores
                    // liked, flag 0 stores unliked, and any other flag changes nothing.
                    if (o instanceof PageDataInfo.OpusArticleInfo) {
                        PageDataInfo.OpusArticleInfo article = (PageDataInfo.OpusArticleInfo) o;
                        List<PageDataInfo.RecflowOpusInfo> list = recflowList.opusList;

                        if (article != null && list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).opusType == 1 && list.get(i).articleInfo != null && list.get(i).articleInfo.equals(article)) {
                                    if (flag == 1) {
                                        list.get(i).articleInfo.actions.likeAction = 1;//0：没有赞，1：赞过
                                    } else if (flag == 0) {
                                        list.get(i).articleInfo.actions.likeAction = 0;//0：没有赞，1：赞过
                                    }
                                }
                            }
                        }
                    } else if (o instanceof PageDataInfo.OpusPostInfo) {
                        PageDataInfo.OpusPostInfo post = (PageDataInfo.OpusPostInfo) o;
                        List<PageDataInfo.RecflowOpusInfo> list = recflowList.opusList;
                        if (post != null && list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                // For posts the flag itself is written into likeCount, as 1 or 0.
                                if (list.get(i).opusType == 3 && list.get(i).postInfo != null && list.get(i).postInfo.equals(post)) {
                                    if (flag == 1) {
                                        list.get(i).postInfo.likeCount = 1;//0：没有赞，1：赞过
                                    } else if (flag == 0) {
                                        list.get(i).postInfo.likeCount = 0;//0：没有赞，1：赞过
                                    }
                                }
                            }
                        }
                    }
                }
            });

            grid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // A recflow click passes opusId as the first argument and the entry's own
                        // opusType as the type.
                        itemClickListener.onItemClick(recflowList.opusList.get(position).opusId, recflowList.opusList.get(position).opusType);
                    }
                }
            });
        } else {
            if (articleList != null) {
                grid.setArticle(articleList.get(position));
            }
            grid.setOnZanClickListener(new OnZanClickListener() {
                @Override
                public void onZanChanged(Object o, int flag) {

                    if (o instanceof PageDataInfo.OpusArticleInfo) {
                        PageDataInfo.OpusArticleInfo article = (PageDataInfo.OpusArticleInfo) o;

                        if (article != null && articleList != null) {
                            for (int i = 0; i < articleList.size(); i++) {
                                // Here both stats and actions change. For example, liking an
                                // article at likeCount 5 leaves 6 with likeAction 1, and unliking
                                // it then returns 5 with likeAction 0.
                                if (articleList != null && articleList.get(i).equals(article)) {
                                    if (flag == 1) {
                                        articleList.get(i).stats.likeCount = articleList.get(i).stats.likeCount + 1;
                                        articleList.get(i).actions.likeAction = 1;//0：没有赞，1：赞过
                                    } else if (flag == 0) {
                                        // The like path raises stats.likeCount by one and the
                                        // unlike path lowers it by one.
                                        articleList.get(i).stats.likeCount = articleList.get(i).stats.likeCount - 1;
                                        articleList.get(i).actions.likeAction = 0;//0：没有赞，1：赞过
                                    }
                                }
                            }
                        }
                    }
                }
            });

            grid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(articleList.get(position).articleTitle, 2);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (mode == TYPE_RECFLOW) {
            // A null list counts as empty, so a missing source shows no items instead of failing.
            return recflowList != null && recflowList.opusList != null ? recflowList.opusList.size() : 0;
        } else {
            return articleList != null ? articleList.size() : 0;
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public class OpusTopicNewViewHolder extends RecyclerView.ViewHolder {
        /**
         * This is the root itemView itself, cast so binding can reach the grid's setters directly.
         */
        public NewStaggerGridView gridView;

        public OpusTopicNewViewHolder(View itemView) {
            super(itemView);
            gridView = (NewStaggerGridView) itemView;
        }
    }

    /**
     * title receives opusId in recflow mode and articleTitle in article mode; type is the entry's
     * opusType, or the fixed 2 for articles.
     */
    public interface OnItemClickListener {
        void onItemClick(String title, int type);
    }
}
