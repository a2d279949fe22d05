package com.elnenor.missionhall.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnenor.missionhall.R;
import com.elnenor.missionhall.callback.mission_record.RecordOnItemClickListener;
import com.elnenor.missionhall.callback.recyclerview_loadmore.LoadMoreListener;
import com.elnenor.missionhall.model.record_mission.ParentOfRecord;
import com.elnenor.missionhall.model.record_mission.RecordData;
import com.elnenor.missionhall.views.PTRRelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The mission record: day headers and records, an optional header view above them (the empty
 * record notice), an empty view while there is nothing, and a load-more footer. Scrolling to the
 * footer asks for more; pulling down at the top starts the layout's pull to refresh.
 */
public class MissionRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER_VIEW = 0;
    private static final int TYPE_DAY = 1;
    private static final int TYPE_RECORD = 2;
    private static final int TYPE_FOOTER = 3;
    private static final int TYPE_EMPTY = 4;

    private final Context context;
    private final List<ParentOfRecord> data;
    private final PTRRelativeLayout ptrLayout;
    private View headerView;
    private View emptyView;
    private int loadMoreLayout;
    private boolean loadingMore;
    private boolean noMore;
    private LoadMoreListener loadMoreListener;
    private RecordOnItemClickListener itemClickListener;

    public MissionRecordAdapter(Context context, ArrayList<ParentOfRecord> data, final RecyclerView recyclerView, PTRRelativeLayout ptrLayout) {
        this.context = context;
        this.data = data;
        this.ptrLayout = ptrLayout;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // also called after a layout that shows other rows: a footer shown at once asks too
                LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
                if (!loadingMore && !noMore && hasFooter()
                        && lm.findLastVisibleItemPosition() + 1 == getItemCount() && loadMoreListener != null) {
                    loadingMore = true;
                    loadMoreListener.onLoadMore();
                }
            }
        });
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE && MissionRecordAdapter.this.ptrLayout != null) {
                    LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                    float pulled = event.getRawY() - MissionRecordAdapter.this.ptrLayout.getDownRawY();
                    if (lm.findFirstVisibleItemPosition() == 0 && pulled > MissionRecordAdapter.this.context.getResources().getDimension(R.dimen.threshold_show_enable)) {
                        MissionRecordAdapter.this.ptrLayout.setTopMargin(1, true);
                        MissionRecordAdapter.this.ptrLayout.setInitRawY(event.getRawY());
                    }
                }
                return false;
            }
        });
    }

    /** Each reply holds the record from its first row, so it replaces what is shown. */
    public void addData(List<ParentOfRecord> rows) {
        data.clear();
        data.addAll(rows);
        notifyDataSetChanged();
    }

    public void addHeaderView(View view) {
        headerView = view;
        notifyDataSetChanged();
    }

    public void setEmptyView(View view) {
        emptyView = view;
        notifyDataSetChanged();
    }

    public void setLoadMoreLayout(int layoutId) {
        loadMoreLayout = layoutId;
    }

    public void setOnLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setRecordOnItemClickListener(RecordOnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    /** Everything is shown: the footer goes and no more pages are asked for. */
    public void setNoMore() {
        noMore = true;
        notifyDataSetChanged();
    }

    private boolean hasFooter() {
        return loadMoreLayout != 0 && !noMore && !data.isEmpty();
    }

    private int headerCount() {
        return headerView != null ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        if (data.isEmpty() && headerView == null) {
            return emptyView != null ? 1 : 0;
        }
        return headerCount() + data.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (data.isEmpty() && headerView == null) return TYPE_EMPTY;
        if (position < headerCount()) return TYPE_HEADER_VIEW;
        int index = position - headerCount();
        if (index >= data.size()) return TYPE_FOOTER;
        return data.get(index).isHeader() ? TYPE_DAY : TYPE_RECORD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        switch (viewType) {
            case TYPE_HEADER_VIEW:
                view = wrap(headerView);
                break;
            case TYPE_EMPTY:
                view = wrap(emptyView);
                break;
            case TYPE_FOOTER:
                view = inflater.inflate(loadMoreLayout, parent, false);
                break;
            case TYPE_DAY:
                view = inflater.inflate(R.layout.item_record_day, parent, false);
                break;
            default:
                view = inflater.inflate(R.layout.item_record_mission, parent, false);
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    /** A given view goes into a fresh frame, so it can be shown again after a rebind. */
    private View wrap(View view) {
        FrameLayout frame = new FrameLayout(context);
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        frame.addView(view);
        return frame;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_DAY) {
            ((TextView) holder.itemView).setText(data.get(position - headerCount()).getTime());
        } else if (type == TYPE_RECORD) {
            final int pos = position - headerCount();
            final RecordData.DataBeanX.DataBean record = data.get(pos).getDataBean();
            ((TextView) holder.itemView.findViewById(R.id.tv_name_record)).setText(record.getMissionName());
            ((TextView) holder.itemView.findViewById(R.id.tv_award_record)).setText(
                    context.getString(R.string.mh_record_award, record.getCash(), record.getScore()));
            final ImageView ivRed = (ImageView) holder.itemView.findViewById(R.id.iv_red_record);
            ivRed.setVisibility(record.isHasLog() ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(record, pos, ivRed);
                    }
                }
            });
        }
    }
}
