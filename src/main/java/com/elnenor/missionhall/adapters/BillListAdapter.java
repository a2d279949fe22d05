/*
 * Shows a wallet's income and expense records in a RecyclerView: a header row with the total
 * count, one row per record, and a final footer slot holding a container view. The owning fragment
 * fills rows through setData and appendData. Once attached, the adapter watches scrolling to call
 * the LoadMoreListener when the footer comes into view. It also watches touch moves to tell the
 * pull-refresh layout when the list is pulled down at the top. loadingMore blocks repeat load
 * requests until resetLoadingMore is called, and the scroll values saved in onScrolled decide
 * whether the footer container is shown.
 */
package com.elnenor.missionhall.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.missionhall.R;
import com.elnenor.missionhall.callback.recyclerview_loadmore.LoadMoreListener;
import com.elnenor.missionhall.model.wallet.WalletTraceBean;
import com.elnenor.missionhall.ui.fragments.BillListFragment;
import com.elnenor.missionhall.utils.MoneyUtils;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.ui.InflateViewUtil;
import com.elnenor.missionhall.views.PTRRelativeLayout_Bill;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 收支记录
 */
public class BillListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    public static final String TAG = "BillListAdapter";

    /**
     * Position p shows data.get(p - 1), because position 0 is the header. When the constructor
     * gets a list, this field is that same list object, so setData and appendData change the
     * caller's list.
     */
    private List<WalletTraceBean.DataBean.RowsBean> data;
    private Context context;
    private LayoutInflater inflater;
    private OnRecyclerViewItemClickListener itemClickListener = null;
    private RecyclerView recyclerView;
    private LoadMoreListener loadMoreListener;
    /**
     * itemCount, lastVisiblePosition and firstVisiblePosition are filled only in onScrolled and
     * read by removeHeaderIfHidden.
     */
    private int itemCount;
    private int lastVisiblePosition;
    private int firstVisiblePosition;
    /**
     * Container used as the footer row's view; setHeaderView and setFooterView both place their
     * view in it.
     */
    private RelativeLayout headerContainer;
    private RelativeLayout.LayoutParams headerLayoutParams;
    /**
     * Set when a load-more request is sent; the idle-scroll check sends no new request until
     * resetLoadingMore clears it.
     */
    private boolean loadingMore = false;
    private boolean loadMoreEnabled = true;
    private boolean scrollLoadPending = false;
    private LinearLayoutManager layoutManager;
    private PTRRelativeLayout_Bill pullRefreshLayout;
    /**
     * Count shown in the header text; it is set only by setData and can differ from data.size().
     */
    private int totalCount;
    private View headerView;
    private View footerView;
    /**
     * Id of the most recently bound row; bindItem overwrites it on every bind.
     */
    private String lastTraceId;

    private static final String TRACE_TYPE_WITHDRAW = "WITHDRAW";
    private static final String TRACE_TYPE_REFUND_WITHDRAW = "REFUND_WITHDRAW";
    private static final String TRACE_TYPE_TRANSFER_BALANCE = "TRANSFER_BALANCE";
    private static final String TRACE_TYPE_REFUND_TRANSFER = "REFUND_TRANSFER";
    private static final String STATUS_SUCCESS = "SUCCESS";
    private static final String STATUS_PROCESSING = "PROCESSING";
    private static final String STATUS_FAIL = "FAIL";
    private static final String TRACE_TYPE_AWARD_MONEY = "AWARD_MONEY";

    public final int TYPE_HEADER = 100; //是头部
    public final int TYPE_ITEM = 101;//是Item
    private final int TYPE_FOOTER = 102; //尾部；
    /**
     * A null list is replaced by a new empty one, so data is never null afterwards.
     * pullRefreshLayout must be non-null, because the fragment is bound to it here.
     */
    public BillListAdapter(List<WalletTraceBean.DataBean.RowsBean> data, final Context context, PTRRelativeLayout_Bill pullRefreshLayout, BillListFragment fragment) {
        inflater = LayoutInflater.from(context);
        if (data != null) {
            this.data = data;
        } else {
            this.data = new ArrayList<>();
        }
        this.context = context;
        this.pullRefreshLayout = pullRefreshLayout;
        bindFragment(fragment);
    }

    // 将fragment与pullRefreshLayout绑定
    private void bindFragment(BillListFragment fragment) {
        pullRefreshLayout.setFragment(fragment);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The scroll and touch listeners are added only if the layout manager is a
        // LinearLayoutManager at this moment.
        this.recyclerView = recyclerView;
        super.onAttachedToRecyclerView(recyclerView);
        attachScrollListeners(recyclerView);
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 records, position 0 gives TYPE_HEADER, 4 gives TYPE_FOOTER, and 1 to 3 give
        // TYPE_ITEM.
        return position == 0 ? TYPE_HEADER : position == data.size() + 1 ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        if (viewType == TYPE_HEADER) {
            itemView = inflater.inflate(R.layout.mh_bill_header, parent, false);
        } else if (viewType == TYPE_ITEM) {
            itemView = inflater.inflate(R.layout.item_bill_list, parent, false);
            // The adapter itself handles item clicks, reading the trace id and channel that
            // bindItem stores as tags.
            itemView.setOnClickListener(this);
        } else if (viewType == TYPE_FOOTER) {   //尾部
            // Every footer holder wraps the same container object, which is created once and kept
            // for the adapter's life.
            if (headerContainer == null) {
                headerContainer = new RelativeLayout(context);
            }
            // Footer holders are CommonViewHolder, not ItemViewHolder, so onBindViewHolder skips
            // them; footer content is set only through the container.
            return CommonViewHolder.wrapView(headerContainer);
        }

        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and item rows both use ItemViewHolder, so the view type decides which binding
        // runs.
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder holder1 = (ItemViewHolder) holder;
            if (getItemViewType(position) == TYPE_ITEM) {
                bindItem(position, holder1);
            } else if (getItemViewType(position) == TYPE_HEADER) {
                TextView totalNum = (TextView) holder1.findView(R.id.billlist_header);
                // Shows totalCount as it is when this row binds; a count of 25 gives 收支记录：25笔.
                totalNum.setText("收支记录：" + totalCount + "笔");
                Logger.i(TAG, "onBindViewHolder: " + totalCount);
            }
        }
    }

    private void bindItem(int position, ItemViewHolder holder) {
        // Position 1 maps to data.get(0). A null record returns early and leaves the holder's
        // views as they were last bound.
        if (data == null || data.get(position - 1) == null) return;
        WalletTraceBean.DataBean.RowsBean rowsBean = data.get(position - 1);
        lastTraceId = "" + rowsBean.getId();
        String appChannel = rowsBean.getAppChannel();
        TextView tv_money_billList = (TextView) holder.findView(R.id.tv_money_billList);
        TextView tvDesc = (TextView) holder.findView(R.id.tv_desc_billList);
        TextView tvTime = (TextView) holder.findView(R.id.tv_time_billList);
        TextView transState = (TextView) holder.findView(R.id.trace_state_billList);
        // The tags carry the id and channel to onClick; a row rebound for another record gets new
        // tags.
        holder.itemView.setTag(R.id._walletTraceId, lastTraceId);
        holder.itemView.setTag(R.string._appChannel, appChannel);

        setDateText(rowsBean, tvTime);

        //根据流水类型设置金额、描述和状态
        String desc = rowsBean.getDesc();
        String traceType = rowsBean.getTraceType();
        String status = rowsBean.getStatus();
        // An empty or null amount counts as 0. Any other value must parse as a double, or
        // parseDouble throws NumberFormatException.
        String amount = rowsBean.getAmount();
        double currMoney = 0;
        if (!TextUtils.isEmpty(amount)) {
            currMoney = Double.parseDouble(amount);
        }

        // Holders are recycled, so these views are reset first. A missing or unrecognised type
        // leaves the amount empty, and an unrecognised status below leaves the state text empty.
        tv_money_billList.setText("");
        tvDesc.setText(desc);
        transState.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(traceType)) {
            // The type picks the sign. TRANSFER_BALANCE and WITHDRAW are outgoing and shown with
            // '-'; the refund types and AWARD_MONEY are incoming and shown with '+', and each
            // direction has its own text colour. For example, an AWARD_MONEY row with amount
            // "12.5" shows "+" followed by MoneyUtils.dealMoney(12.5).
            if (TextUtils.equals(traceType, TRACE_TYPE_TRANSFER_BALANCE)) {
                //-
                tv_money_billList.setText("-" + MoneyUtils.dealMoney(currMoney));
                tv_money_billList.setTextColor(0xff666666);
                // appChannel is joined by string concatenation, so a null channel appears as the
                // text null before the description.
                tvDesc.setText(appChannel + desc + "支出");
                transState.setVisibility(View.GONE);
            } else if (TextUtils.equals(traceType, TRACE_TYPE_REFUND_TRANSFER)) {
                //+
                tv_money_billList.setText("+" + MoneyUtils.dealMoney(currMoney));
                tvDesc.setText(appChannel + desc + "退款");
                tv_money_billList.setTextColor(0xfff5808e);
                transState.setVisibility(View.GONE);
            } else if (TextUtils.equals(traceType, TRACE_TYPE_WITHDRAW)) {
                //-
                tv_money_billList.setText("-" + MoneyUtils.dealMoney(currMoney));
                tv_money_billList.setTextColor(0xff666666);
                tvDesc.setText(desc);
                // Only withdrawals make the state line visible, and the status then picks one of
                // three texts.
                transState.setVisibility(View.VISIBLE);
                transState.setText("");
                if (!TextUtils.isEmpty(status)) {
                    if (TextUtils.equals(status, STATUS_SUCCESS)) {
                        transState.setText("提现成功");
                    } else if (TextUtils.equals(status, STATUS_PROCESSING)) {
                        transState.setText("审核中");
                    } else if (TextUtils.equals(status, STATUS_FAIL)) {
                        transState.setText("提现失败");
                    }
                }
            } else if (TextUtils.equals(traceType, TRACE_TYPE_REFUND_WITHDRAW)) {
                //+
                tv_money_billList.setText("+" + MoneyUtils.dealMoney(currMoney));
                tv_money_billList.setTextColor(0xfff5808e);
                tvDesc.setText(desc);
                transState.setVisibility(View.GONE);
            } else if (TextUtils.equals(traceType, TRACE_TYPE_AWARD_MONEY)) {
                //+
                tv_money_billList.setText("+" + MoneyUtils.dealMoney(currMoney));
                tv_money_billList.setTextColor(0xfff5808e);
                // Award rows ignore desc and show the channel followed by a fixed reward label.
                tvDesc.setText(appChannel + "任务大厅奖励");
                transState.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 按 yyyy-MM-dd 显示创建日期
     *
     * @param rowsBean
     * @param tvTime
     */
    private void setDateText(WalletTraceBean.DataBean.RowsBean rowsBean, TextView tvTime) {
        long createTime = rowsBean.getCreateTime();
        // createTime is read as epoch milliseconds and formatted in the device's default time
        // zone, with a new formatter made on each call.
        tvTime.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(createTime)));
    }

    @Override
    public int getItemCount() {
        // Header and footer exist only when there is at least one record: 0 records give 0
        // positions, and 3 records give 5.
        return (data == null || data.size() == 0) ? 0 : data.size() + 2;
    }

    /**
     * setData
     * 设置数据
     *
     * @param data 数据
     */
    public void setData(List<WalletTraceBean.DataBean.RowsBean> data, int totalCount) {
        // A null list keeps the current rows but still updates the count and the pull layout
        // margin.
        if (data != null) {
            this.data.clear();
            this.data.addAll(data);
            this.notifyDataSetChanged();
            // Footer visibility is rechecked using the scroll values from the last onScrolled,
            // which do not yet include the new rows.
            removeHeaderIfHidden();
        }
        this.totalCount = totalCount;
        pullRefreshLayout.setTopMargin(0, false);
    }

    /**
     * clear
     * 清空数据
     */
    public void clear() {
        // getItemCount then returns 0, so the header and footer go too; totalCount keeps its
        // value.
        this.data.clear();
        this.notifyDataSetChanged();
    }

    /**
     * appendData
     * 追加数据
     *
     * @param data 数据
     */
    public void appendData(List<WalletTraceBean.DataBean.RowsBean> data) {
        if (data != null) {
            // New rows go after the existing ones; only setData changes the header count.
            this.data.addAll(data);
            this.notifyDataSetChanged();
            removeHeaderIfHidden();
        }
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            // String.valueOf turns a missing tag into the text null instead of passing null.
            itemClickListener.onItemClick(v, String.valueOf(v.getTag(R.id._walletTraceId)), String.valueOf(v.getTag(R.string._appChannel)));
        }
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    private void attachScrollListeners(final RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Sends one load request when scrolling stops with the footer as the last
                    // visible position. With 10 records there are 12 positions, and a last visible
                    // position of 11 gives 11 + 1 == 12. loadingMore then blocks repeats until
                    // resetLoadingMore is called.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && !loadingMore && linearLayoutManager.findLastVisibleItemPosition() + 1 == getItemCount()) {
                        Logger.i("BillListAdapter" + "BillListAdapter", "loadmore" + "linearLayoutManager.findLastVisibleItemPosition() + 1 == getItemCount()");
                        if (loadMoreListener != null && loadMoreEnabled) {
                            loadMoreListener.onLoadMore();
                            loadingMore = true;
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Saves the visible range for removeHeaderIfHidden, which runs right after.
                    itemCount = linearLayoutManager.getItemCount();
                    lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                    firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
                    removeHeaderIfHidden();

                    if (scrollLoadPending && linearLayoutManager.findLastVisibleItemPosition() + 1 == getItemCount()) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                            loadingMore = true;
                        }
                    } else if (scrollLoadPending) {
                        scrollLoadPending = false;
                    }

                }
            });

            //设置下拉刷新的监听事件
            recyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            break;
                        case MotionEvent.ACTION_UP:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            float moveRawY = event.getRawY();
                            // v1 is how far the finger has moved since the down position stored in
                            // the pull layout; a positive value means downward.
                            float v1 = moveRawY - pullRefreshLayout.getDownRawY();
                            // The layout manager is fetched on the first move and kept.
                            if (layoutManager == null) {
                                layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                Logger.e(TAG, "onTouch: moveRawY = " + moveRawY + " ; downRawY = " + pullRefreshLayout.getDownRawY());
                            }
                            float threshold = context.getResources().getDimension(R.dimen.threshold_show_enable);
                            // When the header is the first visible row and the pull passes the
                            // threshold dimension, the pull layout gets setTopMargin(1, true) and
                            // takes the current Y as its new start point.
                            if (layoutManager.findFirstVisibleItemPosition() == 0 && v1 > threshold) {
                                pullRefreshLayout.setTopMargin(1, true);
                                pullRefreshLayout.setInitRawY(moveRawY);
                            }
                            break;
                    }
                    // Returning false lets the RecyclerView still handle the touch and scroll
                    // normally.
                    return false;
                }
            });
        }
    }

    public void removeHeaderIfHidden() {
        // This is true when every position is on screen at once. For example, 5 positions with
        // visible range 0-4 gives 4 - 0 == 5 - 1, and the footer content is hidden; otherwise it
        // is shown again. It uses the values from the last onScrolled call; before any scroll
        // they are all 0.
        if (lastVisiblePosition - firstVisiblePosition == itemCount - 1) {
            if (headerContainer != null) {
                headerContainer.setVisibility(View.GONE);
            }
        } else if (headerContainer != null) {
            headerContainer.setVisibility(View.VISIBLE);
        }
    }

    public void resetLoadingMore() {
        // The owner must call this after a load-more request finishes, or idle scrolling never
        // sends another.
        loadingMore = false;
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    private void clearHeader() {
        // Relies on headerContainer existing; addToHeaderContainer creates it before calling here.
        headerContainer.removeAllViews();
    }

    private void addToHeaderContainer(View view) {
        if (view != null) {
            if (headerContainer == null) {
                headerContainer = new RelativeLayout(context);
            }
            // Removing the old view first keeps one child at a time, so a later setHeaderView or
            // setFooterView replaces the earlier one. A null view is ignored and leaves the
            // current content.
            clearHeader();
            // Width fills the container, and the height comes from the x88 dimension.
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.x88));
            headerContainer.addView(view, param);
        }
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        addToHeaderContainer(this.headerView);
    }

    public void setHeaderLayout(int layoutId) {
        // The inflated layout becomes the single content of the footer container.
        View view = InflateViewUtil.inflate(context, layoutId);
        setHeaderView(view);
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
        addToHeaderContainer(this.footerView);
    }

    public void setFooterLayout(int layoutId) {
        View view = InflateViewUtil.inflate(context, layoutId);
        setFooterView(view);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        itemClickListener = listener;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        private Map<Integer, View> viewCache;

        public ItemViewHolder(View itemView) {
            super(itemView);
            if (viewCache == null) {
                viewCache = new HashMap<>();
            }
        }

        public View findView(int id) {
            View view = null;
            // The check uses containsKey, not the value, so an id not found in itemView is cached
            // as null and is not searched for again.
            if (viewCache.containsKey(id)) {
                view = viewCache.get(id);
            } else {
                view = itemView.findViewById(id);
                viewCache.put(id, view);
            }
            return view;
        }
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, String walletTraceId, String appChannel);
    }
}
