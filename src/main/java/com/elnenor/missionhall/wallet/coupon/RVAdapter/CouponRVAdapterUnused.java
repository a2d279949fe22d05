/*
 * Shows the unused-coupon list in a RecyclerView, picking one of two row layouts per coupon from
 * its canuse flag: a usable row or a greyed forbidden row. Row state that must outlive view
 * recycling, such as which coupons are expanded or selected, lives in two adapter-level lists
 * matched by bean equality, and each bind reapplies it. Select mode is shown by moving three child
 * views of each visible row with setLeft/setRight. The scroll listener, the row layout listeners,
 * setSelectAll and updateItemOffsets all reapply that geometry. Single and batch deletes both go
 * through deleteCoupons, which sends a signed request and, on success, prunes the list, clears the
 * selection and reports the new count.
 */
package com.elnenor.missionhall.wallet.coupon.RVAdapter;

import android.content.Intent;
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

import com.elnenor.hzbeautycommonlib.Statistics.MHStatistics.SensorsStatistics;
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
import java.util.Map;

public class CouponRVAdapterUnused extends RecyclerView.Adapter {
    private static final String logTag = "CouponRVAdapterUnused";
    /**
     * Sent twice in each delete request: once in the parameter map that is signed and once in the
     * JSON body.
     */
    private static final String appChannel = "jane";
    private Fragment fragment;
    /**
     * The last holder built of each type. onCreateViewHolder overwrites it on every call, so it
     * does not stay tied to any particular row.
     */
    private RVViewHolderUnused usableHolder;
    private RVViewHolderUnusedForbidden forbiddenHolder;
    /**
     * The row type for coupons whose canuse is 0. Any other value, or a missing bean, gets
     * VIEW_TYPE_USABLE.
     */
    private static final int VIEW_TYPE_FORBIDDEN = 1;
    private static final int VIEW_TYPE_USABLE = 2;
    /**
     * Used only after a successful delete that leaves the list empty, to switch to the empty view.
     */
    private CouponLayoutManager layoutManager;
    /**
     * Passed to the goods screen as an intent extra and sent as the user id in delete requests.
     */
    private String userId;
    /**
     * Set only by the go-button click and read right after it for analytics. These are
     * adapter-wide fields, so a coupon type other than 1 or 2 reports whatever the previous click
     * left here.
     */
    private String couponValueText;
    private String couponTypeLabel;

    /**
     * Holds the caller's list reference directly from setData, so the removeAll in deleteCoupons
     * also shrinks the caller's list.
     */
    private List<JBCoupons.DataBean.AvailableListBean> coupons;
    /**
     * Public and set from outside. Changing it does not move rows by itself; the new geometry
     * shows on the next scroll, the next row layout, setSelectAll or updateItemOffsets.
     */
    public boolean selectMode;
    /**
     * Selected coupons, matched with contains/remove, so membership depends on the bean's equals.
     * The select icon checks contains before adding, but the single-delete confirm adds without
     * checking.
     */
    private ArrayList<JBCoupons.DataBean.AvailableListBean> selectedCoupons;
    /**
     * Coupons whose detail text is open. Bind reads it, so a recycled row shows the state of its
     * new coupon and not of the one it held before.
     */
    private ArrayList<JBCoupons.DataBean.AvailableListBean> expandedCoupons;

    private RecyclerView recyclerView;
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * Both state lists start empty. coupons stays null until setData is called.
     */
    public CouponRVAdapterUnused(Fragment fragment, CouponLayoutManager manager) {
        this.fragment = fragment;
        this.layoutManager = manager;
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
                    // The cast requires the RecyclerView to use a LinearLayoutManager or a
                    // subclass of it, otherwise it throws here.
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) CouponRVAdapterUnused.this.recyclerView.getLayoutManager();
                    int itemStartPosition = linearLayoutManager.findFirstVisibleItemPosition();
                    int itemEndPosition = linearLayoutManager.findLastVisibleItemPosition();
                    for (int i = itemStartPosition; i <= itemEndPosition; i++) {
                        RecyclerView.ViewHolder viewHolder = CouponRVAdapterUnused.this.recyclerView.findViewHolderForAdapterPosition(i);
                        // Positions in the visible range can still lack an attached holder, for
                        // example during a layout change, so those are skipped.
                        if (viewHolder == null || viewHolder.itemView == null) {
                            continue;
                        }
                        View leftSelectItemView = viewHolder.itemView.findViewById(R.id.item_select_left);
                        View contentView = viewHolder.itemView.findViewById(R.id.item_content_coupon);
                        View rightDeleteItemView = viewHolder.itemView.findViewById(R.id.item_delete_coupon);
                        // These edit the child frames directly, bypassing layout. For example,
                        // with a 60px select column and 300px content, select mode puts the column
                        // at 0..60, content left at 60 and the delete view at 360. Normal mode
                        // puts the column at -60..0, off screen, content at 0 and the delete view
                        // at 300.
                        if (CouponRVAdapterUnused.this.selectMode) {
                            leftSelectItemView.setLeft(0);
                            leftSelectItemView.setRight(leftSelectItemView.getMeasuredWidth());
                            contentView.setLeft(leftSelectItemView.getMeasuredWidth());
                            rightDeleteItemView.setLeft(leftSelectItemView.getMeasuredWidth() + contentView.getMeasuredWidth());
                        } else {
                            leftSelectItemView.setLeft(-leftSelectItemView.getMeasuredWidth());
                            leftSelectItemView.setRight(0);
                            contentView.setLeft(0);
                            rightDeleteItemView.setLeft(contentView.getMeasuredWidth());
                        }

                        // The holder is cast to each row type in turn. The wrong cast throws
                        // ClassCastException, which is caught and printed, so only the block
                        // matching the holder's real type changes the icon.
                        try {
                            ImageView selectIcon = ((RVViewHolderUnused) viewHolder).selectIcon;
                            if (CouponRVAdapterUnused.this.selectedCoupons.contains(CouponRVAdapterUnused.this.coupons.get(i))) {
                                selectIcon.setImageResource(R.drawable.bm_icon_circle);
                            } else {
                                selectIcon.setImageResource(R.drawable.bm_icon_circle_no);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            ImageView selectIcon = ((RVViewHolderUnusedForbidden) viewHolder).selectIcon;
                            if (!CouponRVAdapterUnused.this.selectedCoupons.contains(CouponRVAdapterUnused.this.coupons.get(i))) {
                                selectIcon.setImageResource(R.drawable.bm_icon_circle_no);
                            } else {
                                selectIcon.setImageResource(R.drawable.bm_icon_circle);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            this.recyclerView.addOnScrollListener(scrollListener);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //根据返回的viewType,创建相对应的ViewHolder
        RecyclerView.ViewHolder viewHolder;
        // Any viewType other than VIEW_TYPE_FORBIDDEN inflates the usable layout.
        if (viewType == VIEW_TYPE_FORBIDDEN) {
            forbiddenHolder = new RVViewHolderUnusedForbidden(LayoutInflater.from(parent.getContext()).inflate
                    (R.layout.mh_wallet_coupon_item_unused_forbidden, parent, false));
            viewHolder = forbiddenHolder;
        } else {
            usableHolder = new RVViewHolderUnused(LayoutInflater.from(parent.getContext()).inflate
                    (R.layout.mh_wallet_coupon_item_unused, parent, false));
            viewHolder = usableHolder;
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        int type = VIEW_TYPE_USABLE;

        //判断使用限制: 0 不可用, 1 可用
        switch (coupons != null && coupons.get(position) != null ? coupons.get(position).getCanuse() : 1) {
            case 0:
                type = VIEW_TYPE_FORBIDDEN;
                break;
            case 1:
                type = VIEW_TYPE_USABLE;
                break;
            default:
                break;
        }
        return type;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The type is recomputed from the position instead of being read from the holder. The cast
        // is safe because the holder was built by onCreateViewHolder for this same type.
        int viewType = getItemViewType(i);
        if (viewType == VIEW_TYPE_USABLE) {
            ((RVViewHolderUnused) viewHolder).bind(i);
        } else if (viewType == VIEW_TYPE_FORBIDDEN) {
            ((RVViewHolderUnusedForbidden) viewHolder).bind(i);
        }
    }

    @Override
    public int getItemCount() {
        // Reads coupons directly, so setData must run before the RecyclerView first asks for the
        // count.
        return coupons.size();
    }

    /**
     * Does not call notifyDataSetChanged and does not clear the selected or expanded lists. The
     * caller must refresh the view after replacing the data.
     */
    public void setData(List<JBCoupons.DataBean.AvailableListBean> datas, String userId) {
        this.coupons = datas;
        this.userId = userId;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * Holder for coupons that can be used. It is the only row type with a go button that opens the
     * goods screen.
     */
    class RVViewHolderUnused extends RecyclerView.ViewHolder {
        private TextView restrictText;
        private TextView titleText;
        private TextView deadlineText;
        private TextView availableTimeText;
        private TextView goText;
        private ImageView detailIcon;
        private RelativeLayout detailLayout;
        private TextView detailMsgText;
        private ImageView selectIcon;
        private View deleteView;
        private TextView rewardCnyText;
        private LinearLayout itemBg;
        /**
         * Cached at bind time for the go-button intent, so it always holds the id of the last
         * coupon bound to this holder.
         */
        private int couponInstanceId;
        /**
         * Kept so the next bind can remove the old listener before adding a new one, which stops
         * listeners from piling up on a recycled row.
         */
        private View.OnLayoutChangeListener layoutChangeListener;


        public RVViewHolderUnused(View itemView) {
            super(itemView);
            restrictText = itemView.findViewById(R.id.tv_reward_restrict_coupon);
            titleText = itemView.findViewById(R.id.tv_title_coupon);
            deadlineText = itemView.findViewById(R.id.tv_deadline_coupon);
            availableTimeText = itemView.findViewById(R.id.tv_available_time_coupon);
            goText = itemView.findViewById(R.id.tv_go_coupon);
            detailIcon = itemView.findViewById(R.id.iv_detail_msg_coupon);
            detailLayout = itemView.findViewById(R.id.rl_detail_msg_coupon);
            detailMsgText = itemView.findViewById(R.id.tv_detail_msg_coupon);
            selectIcon = itemView.findViewById(R.id.iv_select_coupon);
            // Rows start unselected; bindActions then sets the icon from selectedCoupons.
            selectIcon.setImageResource(R.drawable.bm_icon_circle_no);
            deleteView = itemView.findViewById(R.id.item_delete_coupon);
            rewardCnyText = itemView.findViewById(R.id.tv_reward_cny_coupon);
            itemBg = (LinearLayout) itemView.findViewById(R.id.ll_coupon_item_bg);
        }

        public void bind(final int position) {
            // Runs before the null check below, so the expand and select state is applied even
            // when the bean at this position is null. In that case the text views keep whatever a
            // previous coupon left in them.
            bindActions(position);
            if (coupons.get(position) != null) {
                JBCoupons.DataBean.AvailableListBean ownBean = coupons.get(position);
                String denLabelText = NumberFormatUtil.formatNumber(String.valueOf(ownBean.getDenomination()));
                rewardCnyText.setText(denLabelText);
                int type = ownBean.getCouponType();
                // Type 1 shows a spend-threshold line built from amountLimit, and type 2 shows the
                // no-threshold text. Any other type leaves restrictText as the previous binding
                // set it.
                if (type == 1) {
                    String amountValue = NumberFormatUtil.formatNumber(String.valueOf(ownBean.getAmountLimit()));
                    restrictText.setText("满" + amountValue + "可用");
                } else if (type == 2) {
                    restrictText.setText("无门槛优惠券");
                }
                String name = ownBean.getCouponName();
                titleText.setText(name);
                int leftDay = ownBean.getLeftDay();
                // Any leftDay of 1 or less, including 0 and negatives, shows the expires-today
                // text. For example, leftDay 5 shows 剩余5天.
                if (leftDay <= 1) {
                    deadlineText.setText("今日过期");
                } else {
                    deadlineText.setText("剩余" + leftDay + "天");
                }
                String usableTime = ownBean.getDatetime();
                // Cleared first so a recycled row does not keep the previous coupon's time when
                // this coupon has none.
                availableTimeText.setText("");
                if (!TextUtils.isEmpty(usableTime)) {
                    availableTimeText.setText(usableTime);
                }
                String summary = ownBean.getSummary();
                detailMsgText.setText(summary);
                couponInstanceId = ownBean.getCouponInstanceId();
            }
        }

        /**
         * The listeners capture this bind's position and read coupons.get(position) when tapped.
         * They rely on a rebind after the list changes, which deleteCoupons triggers with
         * notifyDataSetChanged.
         */
        private void bindActions(final int position) {  //单击
            if (expandedCoupons.contains(coupons.get(position))) {
                detailIcon.setImageResource(R.drawable.w_ic_close);
                detailMsgText.setVisibility(View.VISIBLE);
                itemBg.setBackgroundResource(R.drawable.w_bg_coupons_open);
            } else {
                detailIcon.setImageResource(R.drawable.w_ic_open);
                detailMsgText.setVisibility(View.GONE);
                itemBg.setBackgroundResource(R.drawable.w_bg_coupons);
            }

            // Toggles the row in expandedCoupons and updates its own icon, text and background
            // directly, without notifying the adapter.
            detailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (expandedCoupons.contains(coupons.get(position))) {
                        detailIcon.setImageResource(R.drawable.w_ic_open);
                        expandedCoupons.remove(coupons.get(position));
                        detailMsgText.setVisibility(View.GONE);
                        itemBg.setBackgroundResource(R.drawable.w_bg_coupons);
                    } else {
                        detailIcon.setImageResource(R.drawable.w_ic_close);
                        expandedCoupons.add(coupons.get(position));
                        detailMsgText.setVisibility(View.VISIBLE);
                        itemBg.setBackgroundResource(R.drawable.w_bg_coupons_open);
                    }
                }
            });
            if (CouponRVAdapterUnused.this.selectedCoupons.contains(CouponRVAdapterUnused.this.coupons.get(position))) {
                selectIcon.setImageResource(R.drawable.bm_icon_circle);
            } else {
                selectIcon.setImageResource(R.drawable.bm_icon_circle_no);
            }
            // Toggles this coupon in the shared selection and reports the new selection size to
            // the singleton listener, if one is registered.
            selectIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CouponRVAdapterUnused.this.selectedCoupons.contains(CouponRVAdapterUnused.this.coupons.get(position))) {
                        CouponRVAdapterUnused.this.selectedCoupons.remove(CouponRVAdapterUnused.this.coupons.get(position));
                        RVViewHolderUnused.this.selectIcon.setImageResource(R.drawable.bm_icon_circle_no);
                    } else {
                        CouponRVAdapterUnused.this.selectedCoupons.add(CouponRVAdapterUnused.this.coupons.get(position));
                        RVViewHolderUnused.this.selectIcon.setImageResource(R.drawable.bm_icon_circle);
                    }
                    ICouponManager.ISelectChangedListener listener = ICouponManager.getInstance().selectChangedListener;
                    if (listener != null) {
                        listener.onSelectionChanged(CouponRVAdapterUnused.this.selectedCoupons.size());
                    }
                }
            });

            // A layout pass resets the frames that setLeft/setRight changed. So whenever this row
            // is laid out again, the offsets of every visible row are reapplied.
            itemView.removeOnLayoutChangeListener(layoutChangeListener);
            layoutChangeListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    CouponRVAdapterUnused.this.updateItemOffsets();
                }
            };
            itemView.addOnLayoutChangeListener(layoutChangeListener);

            // Asks for confirmation before deleting this single coupon. The delete view is
            // disabled while the dialog is up, and cancel or dismiss re-enables it.
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CouponRVAdapterUnused.this.fragment != null) {
                        CouponDialogDeleteBatchConfirm conformDialog = new CouponDialogDeleteBatchConfirm(CouponRVAdapterUnused.this.fragment.getActivity());
                        conformDialog.setDeleteType(CouponDialogDeleteBatchConfirm.CouponDeleteType.single);
                        conformDialog.show();
                        // Uses getActivity() without a null check, unlike the go-button path.
                        conformDialog.blurBackground(CouponRVAdapterUnused.this.fragment.getActivity().getWindow().getDecorView(), CouponRVAdapterUnused.this.fragment.getActivity());
                        conformDialog.setListener(new CouponDialogDeleteBatchConfirm.CouponDeleteBatchConfirm() {
                            @Override
                            public void onCancel() {
                                // Cancelling drops this coupon from the shared selection, even if
                                // the user had selected it before tapping delete.
                                CouponRVAdapterUnused.this.selectedCoupons.remove(CouponRVAdapterUnused.this.coupons.get(position));
                                deleteView.setEnabled(true);
                            }

                            @Override
                            public void onConfirm() {
                                // Deletes only this coupon but also adds it to selectedCoupons.
                                // Because a successful delete clears the whole selection, any
                                // other coupons selected at that point are deselected too.
                                ArrayList<JBCoupons.DataBean.AvailableListBean> delete = new ArrayList<>();
                                delete.add(CouponRVAdapterUnused.this.coupons.get(position));
                                CouponRVAdapterUnused.this.selectedCoupons.add(CouponRVAdapterUnused.this.coupons.get(position));
                                CouponRVAdapterUnused.this.deleteCoupons(delete);
                            }

                            @Override
                            public void onDismissed() {
                                CouponRVAdapterUnused.this.selectedCoupons.remove(CouponRVAdapterUnused.this.coupons.get(position));
                                deleteView.setEnabled(true);
                            }
                        });
                        deleteView.setEnabled(false);
                    }
                }
            });

            // Records two analytics events, then opens the available-goods screen through an
            // implicit intent. The outer try catches any runtime failure, including a missing
            // target activity, and only prints it.
            goText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (CouponRVAdapterUnused.this.coupons.get(position) != null) {
                            int typeStatus = CouponRVAdapterUnused.this.coupons.get(position).getCouponType();
                            String couponName = CouponRVAdapterUnused.this.coupons.get(position).getCouponName();
                            if (typeStatus == 1) {
                                double amountValue = CouponRVAdapterUnused.this.coupons.get(position).getAmountLimit();
                                CouponRVAdapterUnused.this.couponTypeLabel = "有门槛";
                                // Uses the raw double here, so an amountLimit of 100 gives
                                // 满100.0可用, while bind formats the number through
                                // NumberFormatUtil.
                                CouponRVAdapterUnused.this.couponValueText = "满" + amountValue + "可用";
                                Logger.i(logTag, "onClick:   amountLimit   :" + amountValue);
                            } else if (typeStatus == 2) {
                                CouponRVAdapterUnused.this.couponTypeLabel = "无门槛";
                                CouponRVAdapterUnused.this.couponValueText = "无门槛优惠券";
                            }
                            // An element-click event id, followed by a coupon_click event carrying
                            // the type label, name and value text set above.
                            SensorsStatistics.trackElementClick("P210_B01_M84_P18_L1_F00");
                            Map<String, Object> params = new HashMap<>();
                            params.put("coupon_type", CouponRVAdapterUnused.this.couponTypeLabel);
                            params.put("coupon_name", couponName);
                            params.put("coupon_value", CouponRVAdapterUnused.this.couponValueText);
                            SensorsStatistics.track("coupon_click", params);
                        }

                        //跳转到优惠券可用商品页
                        Intent intent = new Intent("BeautyMallCouponsAvailableGoodsForJane");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Taken from the id cached by the last bind, not from the list at click
                        // time.
                        intent.putExtra("COUPONINSTANCE_ID", String.valueOf(couponInstanceId));
                        intent.putExtra("MH_TO_BM_USERID", userId);
                        // Starts the screen only when the fragment is still attached to an
                        // activity.
                        if (CouponRVAdapterUnused.this.fragment != null && CouponRVAdapterUnused.this.fragment.getActivity() != null) {
                            CouponRVAdapterUnused.this.fragment.getActivity().startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Holder for coupons with canuse 0. Binding, selection, expansion and delete work as in
     * RVViewHolderUnused, but the backgrounds are the grey variants and goText gets no click
     * listener, so it does nothing here.
     */
    class RVViewHolderUnusedForbidden extends RecyclerView.ViewHolder {
        private TextView restrictText;
        private TextView titleText;
        private TextView deadlineText;
        private TextView availableTimeText;
        private TextView goText;
        private ImageView detailIcon;
        private RelativeLayout detailLayout;
        private TextView detailMsgText;
        private ImageView selectIcon;
        private View deleteView;
        private TextView rewardCnyText;
        private LinearLayout itemBg;
        private int couponInstanceId;
        private View.OnLayoutChangeListener layoutChangeListener;

        public RVViewHolderUnusedForbidden(View itemView) {
            super(itemView);
            restrictText = itemView.findViewById(R.id.tv_reward_restrict_coupon);
            titleText = itemView.findViewById(R.id.tv_title_coupon);
            deadlineText = itemView.findViewById(R.id.tv_deadline_coupon);
            availableTimeText = itemView.findViewById(R.id.tv_available_time_coupon);
            goText = itemView.findViewById(R.id.tv_go_coupon);
            detailIcon = itemView.findViewById(R.id.iv_detail_msg_coupon);
            detailLayout = itemView.findViewById(R.id.rl_detail_msg_coupon);
            detailMsgText = itemView.findViewById(R.id.tv_detail_msg_coupon);
            selectIcon = itemView.findViewById(R.id.iv_select_coupon);
            selectIcon.setImageResource(R.drawable.bm_icon_circle_no);
            deleteView = itemView.findViewById(R.id.item_delete_coupon);
            rewardCnyText = itemView.findViewById(R.id.tv_reward_cny_coupon);
            itemBg = (LinearLayout) itemView.findViewById(R.id.ll_coupon_item_bg);
        }

        /**
         * Same text filling as the usable holder. A null bean leaves the recycled row's old text
         * in place.
         */
        public void bind(final int position) {
            bindActions(position);
            if (coupons.get(position) != null) {
                JBCoupons.DataBean.AvailableListBean ownBean = coupons.get(position);
                String denLabelText = NumberFormatUtil.formatNumber(String.valueOf(ownBean.getDenomination()));
                rewardCnyText.setText(denLabelText);
                int type = ownBean.getCouponType();
                if (type == 1) {
                    String amountValue = NumberFormatUtil.formatNumber(String.valueOf(ownBean.getAmountLimit()));
                    restrictText.setText("满" + amountValue + "可用");
                } else if (type == 2) {
                    restrictText.setText("无门槛优惠券");
                }
                String name = ownBean.getCouponName();
                titleText.setText(name);
                int leftDay = ownBean.getLeftDay();
                // Any leftDay of 1 or less shows the expires-today text, as in the usable row.
                if (leftDay <= 1) {
                    deadlineText.setText("今日过期");
                } else {
                    deadlineText.setText("剩余" + leftDay + "天");
                }
                String usableTime = ownBean.getDatetime();
                // Cleared first so a recycled row does not keep the previous coupon's time.
                availableTimeText.setText("");
                if (!TextUtils.isEmpty(usableTime)) {
                    availableTimeText.setText(usableTime);
                }
                String summary = ownBean.getSummary();
                detailMsgText.setText(summary);
                couponInstanceId = ownBean.getCouponInstanceId();
            }
        }

        /**
         * Restores the expanded state with the grey backgrounds, then installs the click listeners
         * for this position.
         */
        private void bindActions(final int position) {  //单击
            if (expandedCoupons.contains(coupons.get(position))) {
                detailIcon.setImageResource(R.drawable.w_ic_close);
                detailMsgText.setVisibility(View.VISIBLE);
                itemBg.setBackgroundResource(R.drawable.w_bg_coupons_gopen);
            } else {
                detailIcon.setImageResource(R.drawable.w_ic_open);
                detailMsgText.setVisibility(View.GONE);
                itemBg.setBackgroundResource(R.drawable.w_bg_coupons_g);
            }

            // Toggles expandedCoupons and updates this row's views directly, using the grey open
            // and closed backgrounds.
            detailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (expandedCoupons.contains(coupons.get(position))) {
                        detailIcon.setImageResource(R.drawable.w_ic_open);
                        expandedCoupons.remove(coupons.get(position));
                        detailMsgText.setVisibility(View.GONE);
                        itemBg.setBackgroundResource(R.drawable.w_bg_coupons_g);
                    } else {
                        detailIcon.setImageResource(R.drawable.w_ic_close);
                        expandedCoupons.add(coupons.get(position));
                        detailMsgText.setVisibility(View.VISIBLE);
                        itemBg.setBackgroundResource(R.drawable.w_bg_coupons_gopen);
                    }
                }
            });
            if (CouponRVAdapterUnused.this.selectedCoupons.contains(CouponRVAdapterUnused.this.coupons.get(position))) {
                selectIcon.setImageResource(R.drawable.bm_icon_circle);
            } else {
                selectIcon.setImageResource(R.drawable.bm_icon_circle_no);
            }
            // Lets a forbidden coupon be selected as well, so batch delete can include it.
            selectIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CouponRVAdapterUnused.this.selectedCoupons.contains(CouponRVAdapterUnused.this.coupons.get(position))) {
                        CouponRVAdapterUnused.this.selectedCoupons.remove(CouponRVAdapterUnused.this.coupons.get(position));
                        RVViewHolderUnusedForbidden.this.selectIcon.setImageResource(R.drawable.bm_icon_circle_no);
                    } else {
                        CouponRVAdapterUnused.this.selectedCoupons.add(CouponRVAdapterUnused.this.coupons.get(position));
                        RVViewHolderUnusedForbidden.this.selectIcon.setImageResource(R.drawable.bm_icon_circle);
                    }
                    ICouponManager.ISelectChangedListener listener = ICouponManager.getInstance().selectChangedListener;
                    if (listener != null) {
                        listener.onSelectionChanged(CouponRVAdapterUnused.this.selectedCoupons.size());
                    }
                }
            });

            //排版监听
            itemView.removeOnLayoutChangeListener(layoutChangeListener);
            // Reapplies the offsets of every visible row whenever this row is laid out again,
            // since layout resets the hand-set frames.
            layoutChangeListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    CouponRVAdapterUnused.this.updateItemOffsets();
                }
            };
            itemView.addOnLayoutChangeListener(layoutChangeListener);

            // Single-delete flow matching the usable row: a confirm dialog, with the delete view
            // disabled until cancel or dismiss.
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CouponRVAdapterUnused.this.fragment != null) {
                        CouponDialogDeleteBatchConfirm conformDialog = new CouponDialogDeleteBatchConfirm(CouponRVAdapterUnused.this.fragment.getActivity());
                        conformDialog.setDeleteType(CouponDialogDeleteBatchConfirm.CouponDeleteType.single);
                        conformDialog.show();
                        conformDialog.blurBackground(CouponRVAdapterUnused.this.fragment.getActivity().getWindow().getDecorView(), CouponRVAdapterUnused.this.fragment.getActivity());
                        conformDialog.setListener(new CouponDialogDeleteBatchConfirm.CouponDeleteBatchConfirm() {
                            @Override
                            public void onCancel() {
                                CouponRVAdapterUnused.this.selectedCoupons.remove(CouponRVAdapterUnused.this.coupons.get(position));
                                deleteView.setEnabled(true);
                            }

                            @Override
                            public void onConfirm() {
                                // As in the usable row, a successful delete clears the whole
                                // selection, not only this coupon.
                                ArrayList<JBCoupons.DataBean.AvailableListBean> delete = new ArrayList<>();
                                delete.add(CouponRVAdapterUnused.this.coupons.get(position));
                                CouponRVAdapterUnused.this.selectedCoupons.add(CouponRVAdapterUnused.this.coupons.get(position));
                                CouponRVAdapterUnused.this.deleteCoupons(delete);
                            }

                            @Override
                            public void onDismissed() {
                                CouponRVAdapterUnused.this.selectedCoupons.remove(CouponRVAdapterUnused.this.coupons.get(position));
                                deleteView.setEnabled(true);
                            }
                        });
                        deleteView.setEnabled(false);
                    }
                }
            });
        }
    }

    //切换优惠券 选择状态
    public void setSelectAll(boolean select) {
        if (select) {
            selectedCoupons.clear();
            for (int i = 0; i < coupons.size(); i++) {
                selectedCoupons.add(coupons.get(i));
            }
        } else {
            selectedCoupons.clear();
        }

        // The listener gets the total count. For example, select-all on 7 coupons reports 7, and
        // clearing reports 0.
        ICouponManager.ISelectChangedListener listener = ICouponManager.getInstance().selectChangedListener;
        if (listener != null) {
            listener.onSelectionChanged(this.selectedCoupons.size());
        }

        // Reapplies geometry and icons to visible rows only; rows off screen get their icon from
        // bindActions when they are bound.
        if (recyclerView != null) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int itemStartPosition = linearLayoutManager.findFirstVisibleItemPosition();
            int itemEndPosition = linearLayoutManager.findLastVisibleItemPosition();
            for (int i = itemStartPosition; i <= itemEndPosition; i++) {
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                if (viewHolder == null || viewHolder.itemView == null) {
                    continue;
                }
                View leftSelectItemView = viewHolder.itemView.findViewById(R.id.item_select_left);
                View contentView = viewHolder.itemView.findViewById(R.id.item_content_coupon);
                View rightDeleteItemView = viewHolder.itemView.findViewById(R.id.item_delete_coupon);
                if (CouponRVAdapterUnused.this.selectMode) {
                    leftSelectItemView.setLeft(0);
                    leftSelectItemView.setRight(leftSelectItemView.getMeasuredWidth());
                    contentView.setLeft(leftSelectItemView.getMeasuredWidth());
                    rightDeleteItemView.setLeft(leftSelectItemView.getMeasuredWidth() + contentView.getMeasuredWidth());
                } else {
                    leftSelectItemView.setLeft(-leftSelectItemView.getMeasuredWidth());
                    leftSelectItemView.setRight(0);
                    contentView.setLeft(0);
                    rightDeleteItemView.setLeft(contentView.getMeasuredWidth());
                }
                try {
                    // The selection is now either every coupon or none, so its emptiness decides
                    // the icon for each row without a per-row lookup.
                    if (CouponRVAdapterUnused.this.selectedCoupons.isEmpty()) {
                        ((RVViewHolderUnused) viewHolder).selectIcon.setImageResource(R.drawable.bm_icon_circle_no);
                    } else {
                        ((RVViewHolderUnused) viewHolder).selectIcon.setImageResource(R.drawable.bm_icon_circle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (CouponRVAdapterUnused.this.selectedCoupons.isEmpty()) {
                        ((RVViewHolderUnusedForbidden) viewHolder).selectIcon.setImageResource(R.drawable.bm_icon_circle_no);
                    } else {
                        ((RVViewHolderUnusedForbidden) viewHolder).selectIcon.setImageResource(R.drawable.bm_icon_circle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 批量删除事件
     */
    public void deleteSelected() {
        // Leaves select mode first, so whichever path follows lays the rows out in normal mode.
        selectMode = false;

        ArrayList<JBCoupons.DataBean.AvailableListBean> delete = new ArrayList<>();
        // Copies the selection into a separate list, so the request's list does not change if
        // selectedCoupons is edited while the delete is pending.
        ListIterator<JBCoupons.DataBean.AvailableListBean> iterator = selectedCoupons.listIterator();
        while (iterator.hasNext()) {
            JBCoupons.DataBean.AvailableListBean bean = iterator.next();
            //放入读取到的list中
            delete.add(bean);
        }

        // With nothing selected, no request is sent. The rows just slide back to the normal
        // layout.
        if (delete.size() == 0) {
            updateItemOffsets();
            return;
        }
        deleteCoupons(delete);
    }


    /**
     * Turns the given beans into a signed delete request and, once the server replies, updates the
     * list, the selection and the listeners. Null beans are skipped when collecting ids but are
     * still passed to removeAll on success.
     */
    private void deleteCoupons(@NonNull final ArrayList<JBCoupons.DataBean.AvailableListBean> delete) {
        ListIterator<JBCoupons.DataBean.AvailableListBean> iterator;

        ArrayList<Integer> removeIds = new ArrayList<>();
        iterator = delete.listIterator();
        while (iterator.hasNext()) {
            JBCoupons.DataBean.AvailableListBean bean = iterator.next();
            if (bean != null) { //待删除的id
                // For example, beans with ids 12 and 34 give removeIds [12, 34], so idsJson is
                // "[12,34]" and the body's id array is {12, 34}.
                removeIds.add(bean.getCouponInstanceId());
            }
        }
        Gson gson = new Gson();
        String idsJson = gson.toJson(removeIds);

        Logger.d(logTag, "removeSelectedCoupon: idsJson = " + idsJson);
        //时间戳
        final long timeStamp = System.currentTimeMillis();
        final String timeStampStr = String.valueOf(timeStamp);

        HashMap<String, String> reqeustParams = new HashMap<>();
        reqeustParams.put(HttpConstant.TIMESTAMP, timeStampStr);
        //请求参数
        reqeustParams.put(KeyConstant.COUPON_IDS, idsJson);
        reqeustParams.put("userId", userId);
        reqeustParams.put("appChannel", appChannel);

        // The signature is computed over the timestamp, ids JSON, userId and channel, which are
        // the same values the JSON body built next carries.
        String sign = UrlEncryption.getUrl(reqeustParams);

        String json = JSON.toJSONString(new JBCouponsDeleteJson(sign, timeStampStr, appChannel, userId, removeIds.toArray(new Integer[removeIds.size()])));
        // If no delete utility instance exists, no request is sent and no callback runs.
        if (CouponsDeleteUtil.getInstance() != null) {
            CouponsDeleteUtil.getInstance().delete(CouponsDeleteUtil.CouponType.unused, json, new CouponsDeleteUtil.CouponDeletedListener() {
                @Override
                public void onUnusedDeleted(JBCouponsDelete response, String type) {
                    // A null response is handled like a failure.
                    if (response != null && response.isSuccess()) {
                        if (CouponRVAdapterUnused.this.fragment != null) {
                            ToastUtils.showToast(CouponRVAdapterUnused.this.fragment.getContext(), "优惠券删除成功");
                        }

                        // Drops expanded state for the deleted beans so it does not linger in the
                        // list.
                        final ListIterator<JBCoupons.DataBean.AvailableListBean> iterator = delete.listIterator();
                        while (iterator.hasNext()) {
                            JBCoupons.DataBean.AvailableListBean bean = iterator.next();
                            expandedCoupons.remove(bean);
                        }

                        //重新显示
                        Logger.d(logTag, "onUnusedDeleted: mDatas = " + CouponRVAdapterUnused.this.coupons.size());
                        // removeAll matches by equals and removes every matching element from the
                        // shared list.
                        boolean result = CouponRVAdapterUnused.this.coupons.removeAll(delete);
                        Logger.d(logTag, "onUnusedDeleted: removeAll = " + result);
                        // Clears the whole selection, not only the deleted beans.
                        selectedCoupons.clear();
                        Logger.d(logTag, "onUnusedDeleted: mDatas = " + CouponRVAdapterUnused.this.coupons.size());
                        //更新数据
                        CouponRVAdapterUnused.this.notifyDataSetChanged();
                        // When nothing is left, the layout manager swaps in the empty view for the
                        // unused tab.
                        if (CouponRVAdapterUnused.this.coupons.size() == 0 && layoutManager != null) {
                            layoutManager.showEmptyView(CouponLayoutManager.CouponType.unused);
                        }
                        Logger.d(logTag, "onUnusedDeleted: 未使用 优惠券 删除");

                        //更新状态, 通知界面
                        if (ICouponManager.getInstance() != null) {
                            if (ICouponManager.getInstance().amountChangedListener != null) {
                                ICouponManager.getInstance().amountChangedListener.onAmountChanged(CouponRVAdapterUnused.this.coupons.size());
                            }
                        }
                    } else {
                        Logger.d(logTag, "onUnusedDeleted: 优惠券删除失败");
                        if (CouponRVAdapterUnused.this.fragment != null) {
                            ToastUtils.showToast(CouponRVAdapterUnused.this.fragment.getContext(), "优惠券删除失败");
                        }
                        //刷新界面
                        CouponRVAdapterUnused.this.updateItemOffsets();
                    }
                }

                // This adapter only sends unused-type deletes, so the used and expired callbacks
                // do nothing.
                @Override
                public void onUsedDeleted(JBCouponsDelete delete, String type) {

                }

                @Override
                public void onExpiredDeleted(JBCouponsDelete delete, String type) {

                }
            });
        }
    }

    /**
     * Applies the same frame geometry as the scroll listener to every visible row for the current
     * selectMode. Select icons are left alone. For example, with a 60px select column and 300px
     * content, select mode puts content at 60 and delete at 360, and normal mode puts them at 0
     * and 300.
     */
    private void updateItemOffsets() {
        if (selectMode) {
            if (recyclerView != null) {
                // Needs a LinearLayoutManager, like the scroll listener; the cast throws for any
                // other layout manager.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int itemStartPosition = linearLayoutManager.findFirstVisibleItemPosition();
                int itemEndPosition = linearLayoutManager.findLastVisibleItemPosition();
                for (int i = itemStartPosition; i <= itemEndPosition; i++) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                    // Positions without an attached holder are skipped.
                    if (viewHolder == null || viewHolder.itemView == null) {
                        continue;
                    }
                    View leftSelectItemView = viewHolder.itemView.findViewById(R.id.item_select_left);
                    View contentView = viewHolder.itemView.findViewById(R.id.item_content_coupon);
                    View rightDeleteItemView = viewHolder.itemView.findViewById(R.id.item_delete_coupon);
                    leftSelectItemView.setLeft(0);
                    leftSelectItemView.setRight(leftSelectItemView.getMeasuredWidth());
                    contentView.setLeft(leftSelectItemView.getMeasuredWidth());
                    rightDeleteItemView.setLeft(leftSelectItemView.getMeasuredWidth() + contentView.getMeasuredWidth());
                }
            }
        } else {
            if (recyclerView != null) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int itemStartPosition = linearLayoutManager.findFirstVisibleItemPosition();
                int itemEndPosition = linearLayoutManager.findLastVisibleItemPosition();
                for (int i = itemStartPosition; i <= itemEndPosition; i++) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                    if (viewHolder == null || viewHolder.itemView == null) {
                        continue;
                    }
                    View leftSelectItemView = viewHolder.itemView.findViewById(R.id.item_select_left);
                    View contentView = viewHolder.itemView.findViewById(R.id.item_content_coupon);
                    View rightDeleteItemView = viewHolder.itemView.findViewById(R.id.item_delete_coupon);
                    // The select column is moved just off the left edge, so it stays measured but
                    // out of view.
                    leftSelectItemView.setLeft(-leftSelectItemView.getMeasuredWidth());
                    leftSelectItemView.setRight(0);
                    contentView.setLeft(0);
                    rightDeleteItemView.setLeft(contentView.getMeasuredWidth());
                }
            }
        }

    }
}
