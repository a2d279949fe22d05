/*
 * Supplies the rows of a ListView from one of two sources: a plain list of article entries, or a
 * mixed recommended-flow list whose entries carry an opusType that picks article, active, post or
 * soft-text data. Each row is an OpusDetailShowView, reused from convertView and fed the page
 * code, the shared image loader and whether it is expanded. Row callbacks write back into the
 * adapter's state: "more" clicks record expanded positions, and like changes edit the like count
 * and likeAction of matching entries in the backing lists. The host drives image loading through
 * pause, resume and release.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 作品listview适配器
 */
public class OpusDetailListAdapter extends BaseAdapter {

    /**
     * Handed to each row in getView, but only while non-null, so clearing it does not take a
     * listener off rows already bound.
     */
    private OnOpenDetailPageClickListener openDetailPageListener;

    /**
     * Page code passed to every row; in onZanChanged the values 101 and 105 send article likes to
     * recflowList instead of articles.
     */
    private int pageIn;
    private Context context;
    private List<PageDataInfo.OpusArticleInfo> articles;
    private PageDataInfo.RecflowOpusInfoList recflowList;

    /**
     * Shared by all rows through setData; set to null by release.
     */
    private ListViewImgLoader imgLoader = null;      // 图片加載器
    /**
     * Created only when Utils.isDisabled() returns true; otherwise it stays null and pause, resume
     * and release skip it.
     */
    private ListViewImgLoader smallImgLoader = null;

    /**
     * Positions of rows whose "more" was clicked; it may hold duplicates and -1 placeholders, and
     * getView only tests for membership.
     */
    private List<Integer> spreadPositions = new ArrayList<>();

    /**
     * Scratch flag recomputed for each getView call.
     */
    private boolean isSpread;

    public OpusDetailListAdapter(Context context, List<PageDataInfo.OpusArticleInfo> articles, int pageIn) {
        this.context = context;
        this.articles = articles;
        this.pageIn = pageIn;

        imgLoader = new ListViewImgLoader();
        imgLoader.setMemoryCacheSize(3 * 1024 * 1024);
        imgLoader.setMaxTaskCount(20);

        // The second loader is built only on this branch, so every use of smallImgLoader checks it
        // for null.
        if (Utils.isDisabled()) {
            initSmallLoader();
        }
    }

    public OpusDetailListAdapter(Context context, PageDataInfo.RecflowOpusInfoList recflowList, int pageIn) {
        this.context = context;
        this.recflowList = recflowList;
        this.pageIn = pageIn;

        imgLoader = new ListViewImgLoader();
        imgLoader.setMemoryCacheSize(3 * 1024 * 1024);
        imgLoader.setMaxTaskCount(20);

        if (Utils.isDisabled()) {
            initSmallLoader();
        }
    }

    private void initSmallLoader() {
        smallImgLoader = new ListViewImgLoader();
        smallImgLoader.setMemoryCacheSize(3 * 1024 * 1024);
        smallImgLoader.setMaxTaskCount(5);
    }

    /**
     * New data shows only after the host calls notifyDataSetChanged.
     */
    public void setArticles(List<PageDataInfo.OpusArticleInfo> articles, int pageIn) {
        this.articles = articles;
        this.pageIn = pageIn;
    }

    public void setRecflowList(PageDataInfo.RecflowOpusInfoList recflowList) {
        this.recflowList = recflowList;
    }

    @Override
    public int getCount() {
        int count = 0;
        // Articles win whenever they are non-null, even when empty, so a recflowList set alongside
        // them is then not counted.
        if (articles != null)
            count = articles.size();
        else if (recflowList != null && recflowList.opusList != null)
            count = recflowList.opusList.size();

        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Item count seen by the previous getView call, used to notice the list growing.
     */
    int lastCount = 0;

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        View view;
        // A recycled row keeps its earlier state, so everything below is set again on every call.
        if (convertView == null) {
            convertView = new OpusDetailShowView(context);
            convertView.setBackgroundColor(0xfff0f0f0);
        }

        view = convertView;

        final OpusDetailShowView opusDetailShowView = (OpusDetailShowView) view;
        opusDetailShowView.setPageIn(pageIn);
        opusDetailShowView.setTagHide();

        opusDetailShowView.refreshTheme();

        if (openDetailPageListener != null)
            opusDetailShowView.setOnOpenDetailPageListener(openDetailPageListener);

        // When the count has grown by exactly one since the last call, the expanded set is
        // emptied: lastCount 10 and a count of 11 clears it and stores 11, while 11 to 13 only
        // stores 13.
        if (lastCount == getCount() - 1) {
            spreadPositions.clear();
            lastCount = getCount();
        } else
            lastCount = getCount();

        isSpread = false;

        for (Integer spreadPosition : spreadPositions) {
            if (position == spreadPosition)
                isSpread = true;
        }

        opusDetailShowView.setIsSpread(isSpread);

        // Indexes articles when it has entries; otherwise position indexes recflowList.opusList,
        // which must be at least as long as getCount reports.
        if (articles != null && articles.size() > 0) {
            opusDetailShowView.setData(articles.get(position), 1, imgLoader);
        } else if (recflowList != null && recflowList.opusList != null && recflowList.opusList.size() > 0) {
            int opusType = recflowList.opusList.get(position).opusType;
            // Types 1 to 4 each pass the matching sub-object; any other value skips setData, so
            // the row keeps whatever data it held before.
            switch (opusType) {
                case 1:
                    opusDetailShowView.setData(recflowList.opusList.get(position).articleInfo,opusType,imgLoader);
                    break;
                case 2:
                    opusDetailShowView.setData(recflowList.opusList.get(position).activeInfo,opusType,imgLoader);
                    break;
                case 3:
                    opusDetailShowView.setData(recflowList.opusList.get(position).postInfo,opusType,imgLoader);
                    break;
                case 4:
                    opusDetailShowView.setData(recflowList.opusList.get(position).softTextInfo,opusType,imgLoader);
                    break;
            }
        }

        opusDetailShowView.setOnSpreadClickListener(new OpusDetailShowView.OnSpreadClickListener() {
            @Override
            public void onSpreadClick(View v) {

            }
        });

        opusDetailShowView.setOnMoreClickListener(new OpusDetailShowView.OnMoreClickListener() {
            @Override
            public void onMoreClick() {
                // Records the captured position; clicking twice adds it twice, which the
                // membership loop above tolerates.
                spreadPositions.add(position);
            }
        });

        opusDetailShowView.setOnOpusBtnClick(new OnSomethingClickListener() {
            @Override
            public void onItemClick(View v, Object... arg) {
                // Adjusts stored positions as if this row were taken out of the list: an entry
                // equal to position becomes -1 so it never matches again, and larger entries move
                // down by one; for example [2, 5] after a click on row 3 becomes [2, 4].
                for (int i = 0; i < spreadPositions.size(); i++) {
                    Integer j = spreadPositions.get(i);
                    if (j == position) {
                        spreadPositions.remove(i);
                        spreadPositions.add(i, -1);
                    } else if (j > position) {
                        spreadPositions.remove(i);
                        spreadPositions.add(i, j - 1);
                    }
                }
            }
        });

        opusDetailShowView.setOnZanClickListener(new OnZanClickListener() {

            @Override
            public void onZanChanged(Object item, int i) {
                if (item instanceof PageDataInfo.OpusArticleInfo) {
                    PageDataInfo.OpusArticleInfo opusArticleInfo = (PageDataInfo.OpusArticleInfo) item;
                    // On these two page codes an article item is looked up among type-1 recflow
                    // entries; on any other code it is looked up in articles.
                    if (pageIn == 101 || pageIn == 105) {
                        List<PageDataInfo.RecflowOpusInfo> infos = recflowList.opusList;

                        if (opusArticleInfo == null || infos == null)
                            return;

                        for (int j = 0; j < infos.size(); j++) {
                            if (infos == null || infos.get(j).opusType != 1 || !infos.get(j).articleInfo.equals(opusArticleInfo))
                                continue;

                            if (infos.get(j).articleInfo.stats.likeCount == 0)
                                infos.get(j).articleInfo.stats.likeCount = 0;
                            if (i == 1) {
                                infos.get(j).articleInfo.stats.likeCount = infos.get(j).articleInfo.stats.likeCount + 1;
                                infos.get(j).articleInfo.actions.likeAction = 1;
                            } else if (i == 0) {
                                infos.get(j).articleInfo.stats.likeCount = infos.get(j).articleInfo.stats.likeCount - 1;
                                infos.get(j).articleInfo.actions.likeAction = 0;
                            }
                        }
                    } else {
                        if (opusArticleInfo == null || articles == null)
                            return;

                        for (int j = 0; j < articles.size(); j++) {
                            if (articles == null || !articles.get(j).equals(opusArticleInfo))
                                continue;

                            if (articles.get(j).stats.likeCount == 0)
                                articles.get(j).stats.likeCount = 0;
                            if (i == 1) {
                                articles.get(j).stats.likeCount = articles.get(j).stats.likeCount + 1;
                                articles.get(j).actions.likeAction = 1;
                            } else if (i == 0) {
                                articles.get(j).stats.likeCount = articles.get(j).stats.likeCount - 1;
                                articles.get(j).actions.likeAction = 0;
                            }
                        }
                    }
                } else if (item instanceof PageDataInfo.RecflowOpusInfo) {
                    // A recflow item is matched through its articleInfo against type-1 entries,
                    // whatever opusType the item itself carries.
                    PageDataInfo.RecflowOpusInfo opusArticleInfo = (PageDataInfo.RecflowOpusInfo) item;

                    List<PageDataInfo.RecflowOpusInfo> infos = recflowList.opusList;

                    if (opusArticleInfo == null || infos == null)
                        return;

                    for (int j = 0; j < infos.size(); j++) {
                        if (infos == null || infos.get(j).opusType != 1 || !infos.get(j).articleInfo.equals(opusArticleInfo.articleInfo))
                            continue;

                        if (infos.get(j).articleInfo.stats.likeCount == 0)
                            infos.get(j).articleInfo.stats.likeCount = 0;
                        if (i == 1) {
                            infos.get(j).articleInfo.stats.likeCount = infos.get(j).articleInfo.stats.likeCount + 1;
                            infos.get(j).articleInfo.actions.likeAction = 1;
                        } else if (i == 0) {
                            infos.get(j).articleInfo.stats.likeCount = infos.get(j).articleInfo.stats.likeCount - 1;
                            infos.get(j).articleInfo.actions.likeAction = 0;
                        }
                    }
                }
            }
        });

        return view;
    }

    /**
     * 释放内存
     */
    public void release() {
        // Glide's clearMemory must run on the main thread.
        Glide.get(context).clearMemory();

        // Loaders are nulled after release so later pause and resume calls do nothing.
        if (imgLoader != null) {
            imgLoader.release();
            imgLoader = null;
        }

        if (smallImgLoader != null) {
            smallImgLoader.release();
            smallImgLoader = null;
        }
    }

    /**
     * 暂停图片加载器
     */
    public void pause() {
        if (imgLoader != null) {
            imgLoader.pause();
        }

        if (smallImgLoader != null) {
            smallImgLoader.pause();
        }
    }

    /**
     * 重启图片加载器
     */
    public void resume() {
        if (imgLoader != null) {
            imgLoader.resume();
        }

        if (smallImgLoader != null) {
            smallImgLoader.resume();
        }
    }

    /**
     * Takes effect on each row as getView next binds it.
     */
    public void setOnOpenDetailPageListener(OnOpenDetailPageClickListener l) {
        openDetailPageListener = l;
    }

    public interface OnOpenDetailPageClickListener {
        void onArticleClick(PageDataInfo.OpusArticleInfo info);

        void onTextClick(String url);

        void onActiveClick(PageDataInfo.OpusAcitiveInfo info);

        void onSoftTextClick(PageDataInfo.OpusSoftTextInfo info);

        void onPostClick(PageDataInfo.OpusPostInfo info);
    }
}
