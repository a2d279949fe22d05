/*
 * Feeds a RecyclerView with a list of used coupons and runs an edit mode in which rows can be
 * selected and deleted. Each row holds three panes side by side: a select circle, the coupon
 * content and a delete button. The adapter shifts these panes by setting their left and right
 * edges directly, and it redoes this on scroll, on layout change and after selection or deletion.
 * Selection and expanded-detail state live in two adapter lists keyed by coupon object, so they
 * survive holder recycling. Batch deletes from deleteSelected and single deletes from a row's
 * confirm dialog both go through deleteCoupons, which sends the ids through CouponsDeleteUtil; on
 * success it prunes the shared list, notifies ICouponManager listeners and shows the empty view
 * when nothing is left.
 */
package com.elnenor.missionhall.wallet.coupon.RVAdapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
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
 * RecyclerView 适配器, 已使用优惠券
 */

public class CouponRVAdapterUsed extends RecyclerView.Adapter {
    /**
     * Tag for the Log and Logger output of this adapter.
     */
    private static final String logTag = "CouponRVAdapterUnused";
    /**
     * Channel value sent both in the parameters handed to UrlEncryption.getUrl and in the request
     * body built in deleteCoupons.
     */
    private static final String appChannel = "jane";
    private Fragment fragment;
    /**
     * The list passed to setData, held by reference, so a successful delete also shrinks the
     * caller's list. It stays null until setData runs, and getItemCount dereferences it.
     */
    private List<JBCoupons.DataBean.UsedListBean> coupons;
    private String userId;
    private CouponLayoutManager couponLayoutManager;
    private RecyclerView recyclerView;
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * Coupons ticked in edit mode. Membership is tested with contains and remove, so equality of
     * the bean objects decides it. Its size is the value ISelectChangedListener receives.
     */
    private ArrayList<JBCoupons.DataBean.UsedListBean> selectedCoupons;
    /**
     * Coupons whose detail text is open. The state is kept per coupon rather than per holder, so a
     * recycled row rebinds with the right expanded state.
     */
    private ArrayList<JBCoupons.DataBean.UsedListBean> expandedCoupons;
    /**
     * Read whenever rows are positioned: true slides the select pane into view and pushes the
     * content and delete panes right by its width. After changing it, updateItemLayout or a scroll
     * or layout pass applies the new positions.
     */
    public boolean inEditMode;//是否处于编辑模式
    private RVViewHolderUsed viewHolder;

    /**
     * The fragment supplies the Context for toasts and the Activity for the delete dialog. The
     * CouponLayoutManager is used here only to show the empty view.
     */
    public CouponRVAdapterUsed(Fragment fragment, CouponLayoutManager couponLayoutManager) {
        this.fragment = fragment;
        this.couponLayoutManager = couponLayoutManager;
        selectedCoupons = new ArrayList<>();
        expandedCoupons = new ArrayList<>();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        if (this.recyclerView != null) {
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    LinearLayoutManager layoutManager = (LinearLayoutManager) CouponRVAdapterUsed.this.recyclerView.getLayoutManager();
                    int firstPosition = layoutManager.findFirstVisibleItemPosition();
                    int lastPosition = layoutManager.findLastVisibleItemPosition();
                    for (int i = firstPosition; i <= lastPosition; i++) {
                        RecyclerView.ViewHolder viewHolder = CouponRVAdapterUsed.this.recyclerView.findViewHolderForAdapterPosition(i);
                        if (viewHolder != null && viewHolder.itemView != null) {
                            View selectLayout = viewHolder.itemView.findViewById(R.id.item_select_left);
                            View itemLayout = viewHolder.itemView.findViewById(R.id.item_content_coupon);
                            View deleteLayout = viewHolder.itemView.findViewById(R.id.item_delete_coupon);
                            // Example with a select pane 60 wide and content 1000 wide: edit mode
                            // puts select at 0..60, content left at 60 and delete left at 1060.
                            // Otherwise select sits at -60..0 off screen, content left at 0 and
                            // delete left at 1000.
                            if (inEditMode) {
                                selectLayout.setLeft(0);
                                selectLayout.setRight(selectLayout.getMeasuredWidth());
                                itemLayout.setLeft(selectLayout.getMeasuredWidth());
                                deleteLayout.setLeft(selectLayout.getMeasuredWidth() + itemLayout.getMeasuredWidth());
                            } else {
                                selectLayout.setLeft(-selectLayout.getMeasuredWidth());
                                selectLayout.setRight(0);
                                itemLayout.setLeft(0);
                                deleteLayout.setLeft(itemLayout.getMeasuredWidth());
                            }
                            // Adapter position i indexes coupons directly. An exception from the
                            // cast or the lookup is printed, and that row's icon is left as it
                            // was.
                            try {
                                ImageView imageView = ((RVViewHolderUsed) viewHolder).ivSelect;
                                if (selectedCoupons.contains(coupons.get(i))) {
                                    imageView.setImageResource(R.drawable.bm_icon_circle);
                                } else {
                                    imageView.setImageResource(R.drawable.bm_icon_circle_no);
                                }
                            } catch (Exception e) {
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
        // Each created holder is also stored in the viewHolder field, replacing the previous one.
        viewHolder = new RVViewHolderUsed(LayoutInflater.from(parent.getContext()).inflate(R.layout.mh_wallet_coupon_item_used, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((RVViewHolderUsed) holder).bind(position);
    }

    @Override
    public int getItemCount() {
        // Throws if setData has not been called yet, because coupons is still null.
        return coupons.size();
    }

    /**
     * 设置数据
     */
    public void setData(List<JBCoupons.DataBean.UsedListBean> coupons, String userId) {
        // Stores the list and the user id without notifying the RecyclerView. userId is sent with
        // every delete request.
        this.coupons = coupons;
        this.userId = userId;
    }

    /**
     * 全选或取消全选
     *
     * @param selectAll 是否全选
     */
    public void setSelectAll(boolean selectAll) {
        // Selecting all copies every current coupon into selectedCoupons, and deselecting clears
        // it. Either way the listener gets the new count, e.g. 5 with 5 coupons, then 0 after
        // deselecting.
        if (selectAll) {
            selectedCoupons.clear();
            for (int i = 0; i < getItemCount(); i++) {
                selectedCoupons.add(coupons.get(i));
            }
        } else {
            selectedCoupons.clear();
        }
        ICouponManager.ISelectChangedListener selectChangedListener = ICouponManager.getInstance().selectChangedListener;
        if (selectChangedListener != null) {
            selectChangedListener.onSelectionChanged(selectedCoupons.size());
        }
        // Only visible rows are redrawn here; rows bound later pick up their state in
        // bindControls. Since the selection is now all or nothing, an empty set means every
        // visible icon is unticked and a non-empty one means every visible icon is ticked.
        if (recyclerView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstPosition = layoutManager.findFirstVisibleItemPosition();
            int lastPosition = layoutManager.findLastVisibleItemPosition();
            for (int i = firstPosition; i <= lastPosition; i++) {
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                if (viewHolder != null && viewHolder.itemView != null) {
                    View selectLayout = viewHolder.itemView.findViewById(R.id.item_select_left);
                    View itemLayout = viewHolder.itemView.findViewById(R.id.item_content_coupon);
                    View deleteLayout = viewHolder.itemView.findViewById(R.id.item_delete_coupon);
                    if (inEditMode) {
                        selectLayout.setLeft(0);
                        selectLayout.setRight(selectLayout.getMeasuredWidth());
                        itemLayout.setLeft(selectLayout.getMeasuredWidth());
                        deleteLayout.setLeft(selectLayout.getMeasuredWidth() + itemLayout.getMeasuredWidth());
                    } else {
                        selectLayout.setLeft(-selectLayout.getMeasuredWidth());
                        selectLayout.setRight(0);
                        itemLayout.setLeft(0);
                        deleteLayout.setLeft(itemLayout.getMeasuredWidth());
                    }
                    try {
                        if (selectedCoupons.isEmpty()) {
                            ((RVViewHolderUsed) viewHolder).ivSelect.setImageResource(R.drawable.bm_icon_circle_no);
                        } else {
                            ((RVViewHolderUsed) viewHolder).ivSelect.setImageResource(R.drawable.bm_icon_circle);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 删除选择的item
     */
    public void deleteSelected() {
        // Edit mode ends before anything else, so the layout restore done on an empty selection,
        // or after a failed delete, returns rows to the normal arrangement.
        inEditMode = false;
        // Copies the selection so the later callback works on a fixed list, unaffected by changes
        // to selectedCoupons while the request is pending.
        ArrayList<JBCoupons.DataBean.UsedListBean> selected = new ArrayList<>();
        ListIterator<JBCoupons.DataBean.UsedListBean> iterator = selectedCoupons.listIterator();
        while (iterator.hasNext()) {
            selected.add(iterator.next());
        }
        // With nothing ticked, no request is sent and the rows are only slid back.
        if (selected.size() == 0) {
            updateItemLayout();
        } else {
            deleteCoupons(selected);
        }
    }

    /**
     * 删除指定的优惠券
     *
     * @param selected 优惠券列表
     */
    private void deleteCoupons(@NonNull ArrayList<JBCoupons.DataBean.UsedListBean> selected) {
        // 用于存储要删除的优惠券 id
        ArrayList<Integer> couponIds = new ArrayList<>();
        // Collects the instance ids of non-null entries. For example, coupons with instance ids 12
        // and 34 give couponIds [12, 34] and idsJson "[12,34]".
        ListIterator<JBCoupons.DataBean.UsedListBean> iterator = selected.listIterator();
        while (iterator.hasNext()) {
            JBCoupons.DataBean.UsedListBean itemData = iterator.next();
            if (itemData != null) {
                couponIds.add(Integer.valueOf(itemData.getCouponInstanceId()));
            }
        }
        String idsJson = new Gson().toJson(couponIds);
        Logger.d(logTag, "removeSelectedCoupon: idsJson = " + idsJson);
        // The same timestamp goes into the parameters given to UrlEncryption.getUrl and into the
        // request body, so both parts of the request carry one value.
        long timestamp = System.currentTimeMillis();
        HashMap<String, String> params = new HashMap<>();
        params.put(HttpConstant.TIMESTAMP, String.valueOf(timestamp));
        params.put(KeyConstant.COUPON_IDS, idsJson);
        params.put("userId", userId);
        params.put("appChannel", appChannel);
        String url = UrlEncryption.getUrl(params);
        // The body repeats the url, timestamp, channel, user id and the ids as an Integer array,
        // then is serialised with fastjson.
        JBCouponsDeleteJson model = new JBCouponsDeleteJson(url, String.valueOf(timestamp), appChannel, userId, couponIds.toArray(new Integer[couponIds.size()]));
        String jsonString = JSON.toJSONString(model);
        // If CouponsDeleteUtil.getInstance() returns null, nothing is sent and no callback runs,
        // so selection and layout stay as they are.
        if (CouponsDeleteUtil.getInstance() != null) {
            // The request is tagged CouponType.unused and its result is handled in
            // onUnusedDeleted; the other two callbacks have empty bodies.
            CouponsDeleteUtil.getInstance().delete(CouponsDeleteUtil.CouponType.unused, jsonString, new CouponsDeleteUtil.CouponDeletedListener() {
                @Override
                public void onUnusedDeleted(JBCouponsDelete data, String errorMsg) {
                    // A null response, or one not marked successful, leaves the coupon list and
                    // the selection unchanged. It shows a failure toast and only reapplies row
                    // positions.
                    if (data == null || !data.isSuccess()) {
                        Log.d(logTag, "onUnusedDeleted: 优惠券删除失败");
                        if (fragment != null) {
                            ToastUtils.showToast(fragment.getContext(), "优惠券删除失败");
                        }
                        updateItemLayout();
                        return;
                    }
                    if (fragment != null) {
                        ToastUtils.showToast(fragment.getContext(), "优惠券删除成功");
                    }
                    // Drops the deleted coupons from the expanded set so it holds no entries for
                    // rows that are gone.
                    for (ListIterator<JBCoupons.DataBean.UsedListBean> iterator = selected.listIterator(); iterator.hasNext(); ) {
                        JBCoupons.DataBean.UsedListBean one = iterator.next();
                        expandedCoupons.remove(one);
                    }
                    Logger.d(logTag, "onUnusedDeleted: mDatas = " + coupons.size());
                    // Removes the deleted beans from the shared list by equality, then clears the
                    // selection and redraws the whole list, since every later row shifts position.
                    boolean removeAll = coupons.removeAll(selected);
                    Logger.d(logTag, "onUnusedDeleted: removeAll = " + removeAll);
                    selectedCoupons.clear();
                    Logger.d(logTag, "onUnusedDeleted: mDatas = " + coupons.size());
                    CouponRVAdapterUsed.this.notifyDataSetChanged();
                    // An emptied list switches the page to the empty view for the used type.
                    if (coupons.size() == 0 && couponLayoutManager != null) {
                        couponLayoutManager.showEmptyView(CouponLayoutManager.CouponType.used);
                    }
                    Log.d(logTag, "onUnusedDeleted: 未使用 优惠券 删除");
                    // Reports the remaining count; for example, 3 coupons with 2 deleted reports
                    // 1.
                    if (ICouponManager.getInstance() != null && ICouponManager.getInstance().amountChangedListener != null) {
                        ICouponManager.getInstance().amountChangedListener.onAmountAdded(coupons.size());
                    }
                }

                @Override
                public void onUsedDeleted(JBCouponsDelete data, String errorMsg) {

                }

                @Override
                public void onExpiredDeleted(JBCouponsDelete data, String errorMsg) {

                }
            });
        }
    }

    /**
     * 还原item的UI布局
     */
    private void updateItemLayout() {
        // Applies the same pane offsets as the scroll listener to the visible rows, choosing the
        // edit or normal arrangement from inEditMode. Nothing happens before the adapter is
        // attached to a RecyclerView.
        if (inEditMode) {
            if (recyclerView != null) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstPosition = layoutManager.findFirstVisibleItemPosition();
                int lastPosition = layoutManager.findLastVisibleItemPosition();
                for (int i = firstPosition; i <= lastPosition; i++) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                    if (viewHolder != null && viewHolder.itemView != null) {
                        View selectLayout = viewHolder.itemView.findViewById(R.id.item_select_left);
                        View itemLayout = viewHolder.itemView.findViewById(R.id.item_content_coupon);
                        View deleteLayout = viewHolder.itemView.findViewById(R.id.item_delete_coupon);
                        selectLayout.setLeft(0);
                        selectLayout.setRight(selectLayout.getMeasuredWidth());
                        itemLayout.setLeft(selectLayout.getMeasuredWidth());
                        deleteLayout.setLeft(selectLayout.getMeasuredWidth() + itemLayout.getMeasuredWidth());
                    }
                }
            }
        } else {
            if (recyclerView != null) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstPosition = layoutManager.findFirstVisibleItemPosition();
                int lastPosition = layoutManager.findLastVisibleItemPosition();
                for (int i = firstPosition; i <= lastPosition; i++) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                    if (viewHolder != null && viewHolder.itemView != null) {
                        View selectLayout = viewHolder.itemView.findViewById(R.id.item_select_left);
                        View itemLayout = viewHolder.itemView.findViewById(R.id.item_content_coupon);
                        View deleteLayout = viewHolder.itemView.findViewById(R.id.item_delete_coupon);
                        selectLayout.setLeft(-selectLayout.getMeasuredWidth());
                        selectLayout.setRight(0);
                        itemLayout.setLeft(0);
                        deleteLayout.setLeft(itemLayout.getMeasuredWidth());
                    }
                }
            }
        }
    }

    /* 适配器的内部类, 用于提供子布局中的内容 */
    class RVViewHolderUsed extends RecyclerView.ViewHolder {
        /**
         * Row views are looked up once in the constructor and reused on every bind of this holder.
         */
        private TextView tvRewardCny;
        private TextView tvRewardRestrict;
        private TextView tvTitle;
        private TextView tvAvailableTime;
        private ImageView ivDetailMsg;
        private RelativeLayout rlDetailMsg;
        private TextView tvDetailMsg;
        private ImageView ivSelect;
        private View itemDelete;
        private LinearLayout llItemBg;//item 背景布局
        /**
         * Overwritten from the bound coupon on each bind and logged.
         */
        private int couponDefineId;
        /**
         * The listener currently added to itemView, kept so the next bind can remove it before
         * adding a new one.
         */
        private View.OnLayoutChangeListener layoutChangeListener;

        public RVViewHolderUsed(View itemView) {
            super(itemView);
            tvRewardCny = (TextView) itemView.findViewById(R.id.tv_reward_cny_coupon);
            tvRewardRestrict = (TextView) itemView.findViewById(R.id.tv_reward_restrict_coupon);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title_coupon);
            tvAvailableTime = (TextView) itemView.findViewById(R.id.tv_available_time_coupon);
            ivDetailMsg = (ImageView) itemView.findViewById(R.id.iv_detail_msg_coupon);
            rlDetailMsg = (RelativeLayout) itemView.findViewById(R.id.rl_detail_msg_coupon);
            tvDetailMsg = (TextView) itemView.findViewById(R.id.tv_detail_msg_coupon);
            ivSelect = (ImageView) itemView.findViewById(R.id.iv_select_coupon);
            // Every new row starts unticked; bindControls then sets the real state.
            ivSelect.setImageResource(R.drawable.bm_icon_circle_no);
            itemDelete = itemView.findViewById(R.id.item_delete_coupon);
            llItemBg = (LinearLayout) itemView.findViewById(R.id.ll_coupon_item_bg);
        }

        /**
         * 绑定数据
         */
        public void bind(final int position) {
            // Expand and selection state are applied before the null check, so a row whose coupon
            // is null still gets them.
            bindControls(position);
            if (coupons.get(position) == null) return;
            JBCoupons.DataBean.UsedListBean unusedListBean = coupons.get(position);
            // The denomination is turned into a string and formatted by NumberFormatUtil before
            // display.
            String denomiStr = String.valueOf(unusedListBean.getDenomination());
            denomiStr = NumberFormatUtil.format(denomiStr);
            tvRewardCny.setText(denomiStr);
            int couponType = unusedListBean.getCouponType();
            // Type 1 shows a minimum-spend text built from the amount limit, and type 2 shows the
            // no-threshold text. Any other type leaves the text the view already had.
            if (couponType == 1) {
                String amountLimitStr = String.valueOf(unusedListBean.getAmountLimit());
                amountLimitStr = NumberFormatUtil.format(amountLimitStr);
                tvRewardRestrict.setText("满" + amountLimitStr + "可用");
            } else if (couponType == 2) {
                tvRewardRestrict.setText("无门槛优惠券");
            }
            String couponName = unusedListBean.getCouponName();
            tvTitle.setText(couponName);
            String datetime = unusedListBean.getDatetime();
            // Cleared first so a recycled row does not keep an earlier coupon's time when this
            // coupon has none.
            tvAvailableTime.setText("");
            if (!TextUtils.isEmpty(datetime)) {
                tvAvailableTime.setText(datetime);
            }
            String summary = unusedListBean.getSummary();
            tvDetailMsg.setText(summary);
            couponDefineId = unusedListBean.getCouponDefineId();
            Logger.d(logTag, "bindItem: couponDefineId = " + couponDefineId);
        }

        /**
         * 触发控件设置
         */
        private void bindControls(final int position) {
            // Expanded rows show the close icon, the detail text and the open background; other
            // rows hide the detail.
            if (expandedCoupons.contains(coupons.get(position))) {
                ivDetailMsg.setImageResource(R.drawable.w_ic_close);
                tvDetailMsg.setVisibility(View.VISIBLE);
                llItemBg.setBackgroundResource(R.drawable.w_bg_coupons_gopen);
            } else {
                ivDetailMsg.setImageResource(R.drawable.w_ic_open);
                tvDetailMsg.setVisibility(View.GONE);
                llItemBg.setBackgroundResource(R.drawable.w_bg_coupons_g);
            }
            // The listeners capture the position passed at bind time and read
            // coupons.get(position) on each click. Toggling updates this row's views in place
            // without notifying the adapter.
            rlDetailMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (expandedCoupons.contains(coupons.get(position))) {
                        ivDetailMsg.setImageResource(R.drawable.w_ic_open);
                        expandedCoupons.remove(coupons.get(position));
                        tvDetailMsg.setVisibility(View.GONE);
                        llItemBg.setBackgroundResource(R.drawable.w_bg_coupons_g);
                    } else {
                        ivDetailMsg.setImageResource(R.drawable.w_ic_close);
                        expandedCoupons.add(coupons.get(position));
                        tvDetailMsg.setVisibility(View.VISIBLE);
                        llItemBg.setBackgroundResource(R.drawable.w_bg_coupons_gopen);
                    }
                }
            });
            if (selectedCoupons.contains(coupons.get(position))) {
                ivSelect.setImageResource(R.drawable.bm_icon_circle);
            } else {
                ivSelect.setImageResource(R.drawable.bm_icon_circle_no);
            }
            // Tapping the circle toggles this coupon in selectedCoupons and reports the new count;
            // for example, ticking a third coupon sends 3.
            ivSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedCoupons.contains(coupons.get(position))) {
                        selectedCoupons.remove(coupons.get(position));
                        ivSelect.setImageResource(R.drawable.bm_icon_circle_no);
                    } else {
                        selectedCoupons.add(coupons.get(position));
                        ivSelect.setImageResource(R.drawable.bm_icon_circle);
                    }
                    ICouponManager.ISelectChangedListener selectChangedListener = ICouponManager.getInstance().selectChangedListener;
                    if (selectChangedListener != null) {
                        selectChangedListener.onSelectionChanged(selectedCoupons.size());
                    }
                }
            });
            // Removing the old listener first keeps exactly one listener per row across rebinds.
            // Each layout change then reapplies pane offsets to all visible rows through
            // updateItemLayout.
            itemView.removeOnLayoutChangeListener(layoutChangeListener);
            layoutChangeListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    updateItemLayout();
                }
            };
            itemView.addOnLayoutChangeListener(layoutChangeListener);

            // Single-row delete opens a confirmation dialog and disables this button once the
            // dialog is shown. Cancel or dismiss enables the button again.
            itemDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (fragment != null) {
                        CouponDialogDeleteBatchConfirm couponDialog = new CouponDialogDeleteBatchConfirm(fragment.getActivity());
                        couponDialog.setDeleteType(CouponDialogDeleteBatchConfirm.CouponDeleteType.single);
                        couponDialog.show();
                        // Blurs the Activity's decor view behind the dialog, after the dialog has
                        // been shown.
                        couponDialog.blurBackground(fragment.getActivity().getWindow().getDecorView(), fragment.getActivity());

                        couponDialog.setListener(new CouponDialogDeleteBatchConfirm.CouponDeleteBatchConfirm() {
                            @Override
                            public void onCancel() {
                                // Cancel and dismiss remove this row's coupon from the selection
                                // and re-enable the delete button.
                                selectedCoupons.remove(coupons.get(position));
                                itemDelete.setEnabled(true);
                            }

                            @Override
                            public void onConfirm() {
                                // On confirm, the coupon joins selectedCoupons and a one-element
                                // list goes through deleteCoupons. A success therefore clears the
                                // selection, while a failure leaves the coupon selected.
                                ArrayList<JBCoupons.DataBean.UsedListBean> arrayList = new ArrayList<>();
                                arrayList.add(coupons.get(position));
                                selectedCoupons.add(coupons.get(position));
                                deleteCoupons(arrayList);
                            }

                            @Override
                            public void onDismissed() {
                                selectedCoupons.remove(coupons.get(position));
                                itemDelete.setEnabled(true);
                            }
                        });
                        itemDelete.setEnabled(false);
                    }
                }
            });
        }
    }
}
