/*
 * Shows a list of invalid coupons in a RecyclerView and lets the user select, expand and delete
 * them. The adapter keeps two lists, selectedCoupons and expandedCoupons, matched against dataList
 * entries by equals, so binding, toggling and deleting all work through object membership rather
 * than positions. Edit mode is drawn by moving the edges of each visible row's select column,
 * content and delete button by hand; the scroll listener, selectAll, updateItemsSwipe and a
 * per-row layout listener all reapply the same offsets. Deletion builds a signed JSON body, sends
 * it through CouponsDeleteUtil, and only on success removes the coupons from dataList, refreshes
 * the list and reports the remaining count. setData must run before the RecyclerView asks for
 * items, because getItemCount reads dataList without a null check.
 */
package com.elnenor.missionhall.wallet.coupon.RVAdapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.Constant.KeyConstant;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.http.UrlEncryption;
import com.elnenor.missionhall.utils.toastUtils.ToastUtils;
import com.elnenor.missionhall.wallet.coupon.LayoutManager.CouponLayoutManager;
import com.elnenor.missionhall.wallet.coupon.dialog.CouponDialogDeleteBatchConfirm;
import com.elnenor.missionhall.wallet.coupon.interfaces.ICouponManager;
import com.elnenor.missionhall.wallet.coupon.javabean.request.JBCouponsDeleteJson;
import com.elnenor.missionhall.wallet.coupon.javabean.response.JBCoupons;
import com.elnenor.missionhall.wallet.coupon.javabean.response.JBCouponsDelete;
import com.elnenor.missionhall.wallet.coupon.utils.CouponsDeleteUtil;
import com.elnenor.missionhall.wallet.coupon.utils.NumberFormatUtil;
import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

/**
 * 功能：优惠券适配器-失效的优惠券
 */
public class CouponRVAdapterEmpired extends RecyclerView.Adapter {

    private static final String LOG_TAG = "CouponRVAdapterUnused";
    /**
     * Sent twice per delete request: once among the signed parameters and once in the JSON body,
     * so both must carry the same value.
     */
    private static final String APP_CHANNEL = "jane";
    /**
     * Null until setData is called; the adapter keeps the caller's list itself, so removals after
     * a delete also change that list.
     */
    private List<JBCoupons.DataBean.InvalidListBean> dataList;
    private RecyclerView.OnScrollListener scrollListener;
    private String userId;
    /**
     * Read on every scroll, layout and selectAll call to pick the row offsets; within this class
     * it is only ever set to false, in deleteSelected.
     */
    public boolean isEditMode;
    /**
     * Membership is tested with contains and remove, so a coupon counts as selected by equals, not
     * by its position in the list.
     */
    private ArrayList<JBCoupons.DataBean.InvalidListBean> selectedCoupons;
    /**
     * Coupons whose detail text is shown; entries are dropped after a successful delete so they do
     * not outlive their rows.
     */
    private ArrayList<JBCoupons.DataBean.InvalidListBean> expandedCoupons;
    private RecyclerView recyclerView;
    private Fragment fragment;
    private RVViewHolderExpired viewHolder;
    /**
     * Used only to show the empty view once the last coupon has been deleted.
     */
    private CouponLayoutManager layoutManager;

    /**
     * Both tracking lists start empty; dataList stays null until setData.
     */
    public CouponRVAdapterEmpired(Fragment fragment, CouponLayoutManager layoutManager) {
        this.fragment = fragment;
        this.layoutManager = layoutManager;
        selectedCoupons = new ArrayList<>();
        expandedCoupons = new ArrayList<>();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Stored so selectAll and updateItemsSwipe can reach the visible holders; both skip their
        // work while it is null.
        this.recyclerView = recyclerView;
        if (this.recyclerView != null){
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // The cast requires the RecyclerView to use a LinearLayoutManager (or a
                    // subclass); any other manager throws ClassCastException on the first scroll.
                    LinearLayoutManager layoutManager = (LinearLayoutManager) CouponRVAdapterEmpired.this.recyclerView.getLayoutManager();
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    /**滚动时控制编辑按钮状态*/
                    for (int position = firstVisibleItemPosition; position <= lastVisibleItemPosition; position++){
                        RecyclerView.ViewHolder holder = CouponRVAdapterEmpired.this.recyclerView.findViewHolderForAdapterPosition(position);
                        if (holder != null && holder.itemView != null){
                            View selectLayout = holder.itemView.findViewById(R.id.item_select_left);
                            View itemContent = holder.itemView.findViewById(R.id.item_content_coupon);
                            View btnDelete = holder.itemView.findViewById(R.id.item_delete_coupon);
                            if (isEditMode){
                                // setLeft and setRight move edges without a layout pass, so these
                                // offsets must be reapplied after scrolling. Example with a select
                                // column 120 wide and content 900 wide: edit mode puts the column
                                // at 0..120, the content's left at 120 and the delete button's
                                // left at 1020.
                                selectLayout.setLeft(0);
                                selectLayout.setRight(selectLayout.getMeasuredWidth());
                                itemContent.setLeft(selectLayout.getMeasuredWidth());
                                btnDelete.setLeft(selectLayout.getMeasuredWidth()+itemContent.getMeasuredWidth());
                            }else{
                                // Outside edit mode the same widths give a column at -120..0,
                                // pushed off the left edge, content starting at 0 and the delete
                                // button starting at 900.
                                selectLayout.setLeft(-selectLayout.getMeasuredWidth());
                                selectLayout.setRight(0);
                                itemContent.setLeft(0);
                                btnDelete.setLeft(itemContent.getMeasuredWidth());
                            }

                            // Catches both a holder that is not an RVViewHolderExpired and a
                            // position past the end of dataList, for example while rows are still
                            // on screen after a removal.
                            try{
                                /**选中状态*/
                                ImageView selectIcon = ((RVViewHolderExpired) holder).selectIcon;
                                // Icon follows selectedCoupons membership, since rows reused
                                // during scrolling may still show another coupon's icon.
                                if (CouponRVAdapterEmpired.this.selectedCoupons.contains(CouponRVAdapterEmpired.this.dataList.get(position))){
                                    selectIcon.setImageResource(R.drawable.bm_icon_circle);
                                }else{
                                    selectIcon.setImageResource(R.drawable.bm_icon_circle_no);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    }
                }
            };
            this.recyclerView.addOnScrollListener(scrollListener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each new holder overwrites this field, so it only ever refers to the most recently
        // created one.
        viewHolder = new RVViewHolderExpired(LayoutInflater.from(parent.getContext()).inflate(R.layout.mh_wallet_coupon_item_expired, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((RVViewHolderExpired)holder).bindItem(position);
    }

    @Override
    public int getItemCount() {
        // Throws NullPointerException if setData has not been called yet.
        return dataList.size();
    }

    /**
     * Stores the given list and user id without notifying; the caller must refresh the list, and
     * userId is later sent with every delete request.
     */
    public void setData(List<JBCoupons.DataBean.InvalidListBean> dataBeen, String userId){
        this.dataList = dataBeen;
        this.userId = userId;

    }

    /**全选或取消全选*/
    public void selectAll(boolean isSelected) {
        /**选中全部或取消全部*/
        if (isSelected) {
            // Cleared first so selecting all twice does not add each coupon twice.
            selectedCoupons.clear();
            for (int i = 0; i < getItemCount(); i++) {
                // Example: with 5 coupons the selection ends up holding all 5, and the listener
                // below receives 5.
                selectedCoupons.add(this.dataList.get(i));
            }
        } else {
            selectedCoupons.clear();
        }

        /**通知列表选中值变化*/
        ICouponManager.ISelectChangedListener listener = ICouponManager.getInstance().selectChangedListener;
        // Reports only the new count: the full list size after selecting all, or 0 after clearing.
        if (listener != null){
            listener.onSelectionChanged(selectedCoupons.size());
        }

        // Visible rows are updated in place instead of calling notifyDataSetChanged; rows bound
        // later pick up the state from bindSelectState.
        if (recyclerView != null){
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            for (int position = firstVisibleItemPosition; position <= lastVisibleItemPosition; position++){
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                if (holder != null && holder.itemView != null){
                    View selectLayout = holder.itemView.findViewById(R.id.item_select_left);
                    View itemContent = holder.itemView.findViewById(R.id.item_content_coupon);
                    View btnDelete = holder.itemView.findViewById(R.id.item_delete_coupon);
                    if (isEditMode){
                        selectLayout.setLeft(0);
                        selectLayout.setRight(selectLayout.getMeasuredWidth());
                        itemContent.setLeft(selectLayout.getMeasuredWidth());
                        btnDelete.setLeft(selectLayout.getMeasuredWidth()+itemContent.getMeasuredWidth());
                    }else{
                        selectLayout.setLeft(-selectLayout.getMeasuredWidth());
                        selectLayout.setRight(0);
                        itemContent.setLeft(0);
                        btnDelete.setLeft(itemContent.getMeasuredWidth());
                    }

                    // Because selectAll leaves either every coupon or none selected, one isEmpty
                    // check decides the icon for every visible row.
                    try{
                        /**选中状态*/
                        if (selectedCoupons.isEmpty()){
                            ((RVViewHolderExpired) holder).selectIcon.setImageResource(R.drawable.bm_icon_circle_no);
                        }else{
                            ((RVViewHolderExpired) holder).selectIcon.setImageResource(R.drawable.bm_icon_circle);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    /**删除选中的优惠券*/
    public void deleteSelected(){
        // Cleared before anything else, so the collapse in updateItemsSwipe, and the layout
        // listeners after a refresh, take the non-edit branch and slide the select column out.
        isEditMode = false;
        // Snapshot of the selection, so later selection changes while the request is outstanding
        // do not change which coupons the callback removes.
        final ArrayList<JBCoupons.DataBean.InvalidListBean> couponsToDelete = new ArrayList<>();
        ListIterator<JBCoupons.DataBean.InvalidListBean> iterator = selectedCoupons.listIterator();
        while (iterator.hasNext()){
            couponsToDelete.add(iterator.next());
        }
        // With nothing selected no request is sent; the rows are only collapsed.
        if (couponsToDelete.size() == 0){
            /**不管选没选，把所有选择栏缩回去*/
            updateItemsSwipe();
        }else{
            // The selection is not cleared here; that happens only in the success callback.
            deleteCoupons(couponsToDelete);

        }
    }

    /**
     * Collects ids, builds the signed request and hands the network call and its result to
     * CouponsDeleteUtil; the coupons list is kept for the callback to remove from dataList.
     */
    private void deleteCoupons(@NonNull final ArrayList<JBCoupons.DataBean.InvalidListBean> coupons) {
        ArrayList<Integer> ids = new ArrayList<>();
        ListIterator<JBCoupons.DataBean.InvalidListBean> iterator = coupons.listIterator();
        while (iterator.hasNext()){
            JBCoupons.DataBean.InvalidListBean dataBean = iterator.next();
            // Null entries are skipped, so the id list can be shorter than the coupon list.
            // Example: coupons with ids 12 and 57 give the list [12, 57].
            if (dataBean != null) {
                ids.add(dataBean.getCouponInstanceId());
            }
        }
        // The id list serialized by Gson, for example "[12,57]", goes into the signed parameters
        // as a string.
        String couponIdsJson = new Gson().toJson(ids);
        Logger.d(LOG_TAG, "removeSelectedCoupon: idsJson = " + couponIdsJson);
        // One timestamp is used both for the signature and in the body, so the two agree.
        long timestamp =  System.currentTimeMillis();
        HashMap<String, String> params = new HashMap<>();
        params.put(HttpConstant.TIMESTAMP, String.valueOf(timestamp));
        params.put(KeyConstant.COUPON_IDS, couponIdsJson);
        params.put("userId", userId);
        params.put("appChannel", APP_CHANNEL);
        // The signature is computed by UrlEncryption.getUrl from exactly these four entries:
        // timestamp, coupon ids, user id and channel.
        String sign = UrlEncryption.getUrl(params);
        // The body carries the signature, the same timestamp, the channel, the user id and the ids
        // as an Integer array, serialized with fastjson.
        String json = JSON.toJSONString(new JBCouponsDeleteJson(sign, String.valueOf(timestamp),APP_CHANNEL,userId, ids.toArray(new Integer[ids.size()])));
        CouponsDeleteUtil util = CouponsDeleteUtil.getInstance();
        // If no util instance is returned, nothing is sent and no feedback is shown; the selection
        // and the rows stay as they were.
        if (util != null) {
            // Only onUnusedDeleted reacts. The other two callbacks do nothing here.
            util.delete(CouponsDeleteUtil.CouponType.unused, json, new CouponsDeleteUtil.CouponDeletedListener() {
                @Override
                public void onUnusedDeleted(JBCouponsDelete jBCouponsDelete, String message) {
                    // A null response is handled the same way as an unsuccessful one.
                    if (jBCouponsDelete != null && jBCouponsDelete.isSuccess()){
                        /**提示删除成功*/
                        if (fragment != null){
                            ToastUtils.showToast(fragment.getContext(), "优惠券删除成功");
                        }
                        /**从已展开列表中移除*/
                        ListIterator<JBCoupons.DataBean.InvalidListBean> iterator = coupons.listIterator();
                        // Removes the deleted coupons from expandedCoupons by equals.
                        while (iterator.hasNext()){
                            JBCoupons.DataBean.InvalidListBean dataBean = iterator.next();
                            expandedCoupons.remove(dataBean);
                        }

                        /**从数据里移除*/
                        Logger.d(LOG_TAG,"onUnusedDeleted: mDatas = " + dataList.size());
                        // The removeAll call runs inside this log statement, so the coupons are
                        // taken out of dataList only because this line is executed; removing or
                        // moving the log line would also skip the removal.
                        Logger.d(LOG_TAG,"onUnusedDeleted: removeAll = " + dataList.removeAll(coupons));
                        // The selection is emptied only after a successful delete, which also
                        // drops the coupon added to it by the single-delete path.
                        selectedCoupons.clear();
                        Logger.d(LOG_TAG,"onUnusedDeleted: mDatas = " + dataList.size());
                        /**刷新列表*/
                        notifyDataSetChanged();
                        // Shows the empty view for the expired type once the list is empty, for
                        // example after deleting the last 3 of 3 coupons.
                        if (dataList.size() == 0 && layoutManager != null){
                            layoutManager.showEmptyView(CouponLayoutManager.CouponType.expired);
                        }
                        Logger.d(LOG_TAG,"onUnusedDeleted: 未使用 优惠券 删除");
                        if (ICouponManager.getInstance() != null && ICouponManager.getInstance().amountChangedListener != null){
                            // Passes the number of coupons left; both the manager instance and its
                            // listener are checked for null.
                            ICouponManager.getInstance().amountChangedListener.onAmountRemoved(dataList.size());
                        }
                    }else{
                        // On failure dataList and the selection keep their contents; only the
                        // toast is shown and the rows are collapsed.
                        Logger.d(LOG_TAG,"onUnusedDeleted: 优惠券删除失败");
                        if (fragment != null){
                            ToastUtils.showToast(fragment.getContext(), "优惠券删除失败");
                        }
                        /**不管选没选，把所有选择栏缩回去*/
                        updateItemsSwipe();
                    }
                }

                @Override
                public void onUsedDeleted(JBCouponsDelete jBCouponsDelete, String message) {

                }

                @Override
                public void onExpiredDeleted(JBCouponsDelete jBCouponsDelete, String message) {

                }
            });
        }
    }

    /**取消或者删除后，所有项回复原状*/
    private void updateItemsSwipe() {
        /**判断当前编辑态*/
        if (isEditMode){
            // Only visible rows are handled here; rows bound later are fixed by their own layout
            // listener, which calls this method again.
            if (recyclerView != null){
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int start = manager.findFirstVisibleItemPosition();
                int end = manager.findLastVisibleItemPosition();
                for (int i = start; i <= end; i++){
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                    if (holder != null && holder.itemView != null){
                        View selectLayout = holder.itemView.findViewById(R.id.item_select_left);
                        View itemContent = holder.itemView.findViewById(R.id.item_content_coupon);
                        View btnDelete = holder.itemView.findViewById(R.id.item_delete_coupon);
                        // Same edit-mode edges as in the scroll listener: column at 0 to its
                        // width, content after it, delete button after the content.
                        selectLayout.setLeft(0);
                        selectLayout.setRight(selectLayout.getMeasuredWidth());
                        itemContent.setLeft(selectLayout.getMeasuredWidth());
                        btnDelete.setLeft(selectLayout.getMeasuredWidth()+itemContent.getMeasuredWidth());
                    }
                }
            }
        }else{
            if (recyclerView != null){
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int start = manager.findFirstVisibleItemPosition();
                int end = manager.findLastVisibleItemPosition();
                for (int i = start; i <= end; i++){
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                    if (holder != null && holder.itemView != null){
                        View selectLayout = holder.itemView.findViewById(R.id.item_select_left);
                        View itemContent = holder.itemView.findViewById(R.id.item_content_coupon);
                        View btnDelete = holder.itemView.findViewById(R.id.item_delete_coupon);
                        // Same non-edit edges: column moved left by its own width, content at 0,
                        // delete button right after the content.
                        selectLayout.setLeft(-selectLayout.getMeasuredWidth());
                        selectLayout.setRight(0);
                        itemContent.setLeft(0);
                        btnDelete.setLeft(itemContent.getMeasuredWidth());
                    }
                }
            }
        }
    }

    /**
     * Inner class, so it reads and changes the adapter's dataList, tracking lists and edit flag
     * directly.
     */
    class RVViewHolderExpired extends RecyclerView.ViewHolder{

        private TextView rewardCnyText;
        private TextView rewardRestrictText;
        private TextView titleText;
        private TextView availableTimeText;
        private ImageView detailIcon;
        private RelativeLayout detailMsgLayout;
        private TextView detailMsgText;
        private ImageView selectIcon;
        /**
         * Only written and logged during binding.
         */
        private int couponDefineId;
        private View deleteView;
        private LinearLayout itemBgLayout;
        /**
         * Kept so the previous listener can be removed on rebind; without that each bind would add
         * one more listener to the reused row.
         */
        private View.OnLayoutChangeListener layoutChangeListener;

        public RVViewHolderExpired(View itemView) {
            super(itemView);
            rewardCnyText = (TextView) itemView.findViewById(R.id.tv_reward_cny_coupon);
            rewardRestrictText = (TextView) itemView.findViewById(R.id.tv_reward_restrict_coupon);
            titleText = (TextView) itemView.findViewById(R.id.tv_title_coupon);
            availableTimeText = (TextView) itemView.findViewById(R.id.tv_available_time_coupon);
            detailIcon = (ImageView) itemView.findViewById(R.id.iv_detail_msg_coupon);
            detailMsgLayout = (RelativeLayout) itemView.findViewById(R.id.rl_detail_msg_coupon);
            detailMsgText = (TextView) itemView.findViewById(R.id.tv_detail_msg_coupon);
            selectIcon = (ImageView) itemView.findViewById(R.id.iv_select_coupon);
            // New holders start with the unselected icon until bindSelectState sets the real
            // state.
            selectIcon.setImageResource(R.drawable.bm_icon_circle_no);
            deleteView = itemView.findViewById(R.id.item_delete_coupon);
            itemBgLayout = (LinearLayout) itemView.findViewById(R.id.ll_coupon_item_bg);
        }

        public void bindItem(final int position){
            // Runs before the null check below, so click handlers and icons are set even for a
            // null entry.
            bindSelectState(position);

            // A null entry skips all text binding.
            if (dataList.get(position) != null){
                JBCoupons.DataBean.InvalidListBean dataBean = dataList.get(position);
                String text = NumberFormatUtil.format(String.valueOf(dataBean.getDenomination()));
                rewardCnyText.setText(text);
                int couponType = dataBean.getCouponType();
                // Type 1 shows a minimum-spend line built from 满, the formatted amount limit and
                // 可用; type 2 shows the no-threshold text, and any other type leaves the view's
                // current text unchanged.
                if (couponType == 1){
                    String amountLimit = NumberFormatUtil.format(String.valueOf(dataBean.getAmountLimit()));
                    rewardRestrictText.setText("满" + amountLimit + "可用");
                }else if (couponType == 2){
                    rewardRestrictText.setText("无门槛优惠券");
                }
                String title = dataBean.getCouponName();
                titleText.setText(title);
                String time = dataBean.getDatetime();
                // Cleared first so a reused row does not keep the previous coupon's time when this
                // one has none.
                availableTimeText.setText("");
                if (!TextUtils.isEmpty(time)){
                    availableTimeText.setText(time);
                }
                String detailMsg = dataBean.getSummary();
                detailMsgText.setText(detailMsg);
                // Overwritten on every bind, so it always belongs to the coupon bound last.
                couponDefineId = dataBean.getCouponDefineId();
                Logger.d(LOG_TAG, "bindItem: couponDefineId = " + couponDefineId);
            }
        }

        /**处理选中状态*/
        private void bindSelectState(final int position) {
            /**控制详细信息打开或关闭*/
            if (expandedCoupons.contains(dataList.get(position))){
                /**已展开*/
                detailIcon.setImageResource(R.drawable.w_ic_close);
                // An expanded row shows its detail text, the close icon and the open background.
                detailMsgText.setVisibility(View.VISIBLE);
                itemBgLayout.setBackgroundResource(R.drawable.w_bg_coupons_gopen);
            }else{
                /**未展开*/
                detailIcon.setImageResource(R.drawable.w_ic_open);
                // A collapsed row hides the detail text with GONE, so the row takes up no space
                // for it.
                detailMsgText.setVisibility(View.GONE);
                itemBgLayout.setBackgroundResource(R.drawable.w_bg_coupons_g);
            }

            // Each bind replaces the click listener, so the captured position is always the one
            // from the latest bind.
            detailMsgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles membership in expandedCoupons and updates this row's views directly,
                    // without notifying the adapter.
                    if (expandedCoupons.contains(dataList.get(position))){
                        detailIcon.setImageResource(R.drawable.w_ic_open);
                        expandedCoupons.remove(dataList.get(position));
                        detailMsgText.setVisibility(View.GONE);
                        itemBgLayout.setBackgroundResource(R.drawable.w_bg_coupons_g);
                    }else{
                        detailIcon.setImageResource(R.drawable.w_ic_close);
                        expandedCoupons.add(dataList.get(position));
                        detailMsgText.setVisibility(View.VISIBLE);
                        itemBgLayout.setBackgroundResource(R.drawable.w_bg_coupons_gopen);
                    }
                }
            });

            /**控制图标选中或取消选中*/
            if (selectedCoupons.contains(dataList.get(position))){
                selectIcon.setImageResource(R.drawable.bm_icon_circle);
            }else{
                selectIcon.setImageResource(R.drawable.bm_icon_circle_no);
            }
            selectIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles this coupon in the selection and switches the icon at once; the
                    // count sent to the listener is the size after the toggle.
                    if (selectedCoupons.contains(dataList.get(position))){
                        selectedCoupons.remove(dataList.get(position));
                        selectIcon.setImageResource(R.drawable.bm_icon_circle_no);
                    }else{
                        selectedCoupons.add(dataList.get(position));
                        selectIcon.setImageResource(R.drawable.bm_icon_circle);
                    }

                    /**通知列表选中值变化*/
                    ICouponManager.ISelectChangedListener listener = ICouponManager.getInstance().selectChangedListener;
                    if (listener != null){
                        listener.onSelectionChanged(selectedCoupons.size());
                    }
                }
            });

            /**在布局结束后更新item展开状态*/
            itemView.removeOnLayoutChangeListener(layoutChangeListener);
            // Any layout pass resets the hand-set edges, so after each layout of this row the
            // offsets are reapplied; updateItemsSwipe walks every visible row, not just this one.
            layoutChangeListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    updateItemsSwipe();
                }
            };
            itemView.addOnLayoutChangeListener(layoutChangeListener);
            
            /**删除一个优惠券*/
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fragment != null){
                        // Each tap on the delete button opens a confirmation dialog for this
                        // single coupon.
                        CouponDialogDeleteBatchConfirm deleteBatchConfirm = new CouponDialogDeleteBatchConfirm(fragment.getActivity());
                        deleteBatchConfirm.setDeleteType(CouponDialogDeleteBatchConfirm.CouponDeleteType.single);
                        deleteBatchConfirm.show();
                        // Blurs the activity's decor view behind the dialog, after show has been
                        // called.
                        deleteBatchConfirm.blurBackground(fragment.getActivity().getWindow().getDecorView(), fragment.getActivity());
                        deleteBatchConfirm.setListener(new CouponDialogDeleteBatchConfirm.CouponDeleteBatchConfirm() {
                            @Override
                            public void onCancel() {
                                // Removes this coupon from the selection even if it was already
                                // selected before the dialog opened.
                                selectedCoupons.remove(dataList.get(position));
                                deleteView.setEnabled(true);
                            }

                            @Override
                            public void onConfirm() {
                                /**删除当前优惠券*/
                                ArrayList<JBCoupons.DataBean.InvalidListBean> couponToBeAdded = new ArrayList<>();
                                // A one-element list, so deleteCoupons removes only this coupon on
                                // success.
                                couponToBeAdded.add(dataList.get(position));

                                /**添加到选中列表，以便移除该项*/
                                selectedCoupons.add(dataList.get(position));
                                // The delete is sent without changing edit mode, so the rows keep
                                // their current offsets.
                                deleteCoupons(couponToBeAdded);
                            }

                            @Override
                            public void onDismissed() {
                                // Dismissing the dialog does the same as cancelling it: drops the
                                // coupon from the selection and turns the button back on.
                                selectedCoupons.remove(dataList.get(position));
                                deleteView.setEnabled(true);
                            }
                        });
                        // Disabled while the dialog is open so repeated taps cannot open more
                        // dialogs; onCancel and onDismissed turn it back on.
                        deleteView.setEnabled(false);
                    }
                }
            });
        }
    }

}
