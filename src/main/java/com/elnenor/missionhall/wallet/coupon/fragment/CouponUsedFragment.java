/*
 * Shows the list of used coupons and switches its container between loading, empty and list
 * states. onCreateView inflates the layout. onViewCreated finds the container and the RecyclerView
 * and builds the adapter, which is attached only once showCoupons gets a non-empty list. Callers
 * drive it through ICommonCoupon. The keyword must be set before showCoupons to reach the adapter.
 * The swipe-menu methods move on-screen rows directly, so they act only after the views exist.
 */
package com.elnenor.missionhall.wallet.coupon.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnenor.missionhall.R;
import com.elnenor.missionhall.wallet.coupon.CouponLinearLayoutManager;
import com.elnenor.missionhall.wallet.coupon.CouponRVItemDecoration;
import com.elnenor.missionhall.wallet.coupon.LayoutManager.CouponLayoutManager;
import com.elnenor.missionhall.wallet.coupon.RVAdapter.CouponRVAdapterUsed;
import com.elnenor.missionhall.wallet.coupon.interfaces.ICommonCoupon;
import com.elnenor.missionhall.wallet.coupon.interfaces.ICouponManager;
import com.elnenor.missionhall.wallet.coupon.javabean.response.JBCoupons;
import com.elnenor.missionhall.wallet.coupon.views.CouponRecyclerView;

import java.util.List;

public class CouponUsedFragment extends Fragment implements ICommonCoupon {
    private CouponRecyclerView recyclerView;
    private CouponRVAdapterUsed adapter;
    private CouponLayoutManager couponLayout;
    private View rootView;

    private int index;
    private String title;

    private RecyclerView.OnScrollListener scrollListener;
    /**
     * Null until setKeyword runs; it is read only when showCoupons hands rows to the adapter.
     */
    private String keyword;

    /**
     * Packs index and title into the argument bundle under the keys onCreate reads back; the
     * framework keeps arguments when it re-creates a fragment, unlike constructor parameters.
     */
    public static CouponUsedFragment newInstance(int index, String title) {
        CouponUsedFragment fragment = new CouponUsedFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", index);
        args.putString("someTitle", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null for a fragment created without newInstance, so this line depends
        // on that factory; a missing int falls back to 0.
        index = getArguments().getInt("someInt", 0);
        title = getArguments().getString("someTitle");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.mh_wallet_coupon_fragment_used, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        couponLayout = (CouponLayoutManager) rootView.findViewById(R.id.coupon_layout_used);
        recyclerView = (CouponRecyclerView) rootView.findViewById(R.id.recycler_view_coupon_slide_mh);
        CouponLinearLayoutManager layoutManager = new CouponLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new CouponRVItemDecoration());
        // Created here but attached to the RecyclerView only in showCoupons, so an empty or null
        // result never shows a list.
        adapter = new CouponRVAdapterUsed(this, couponLayout);
        // Tells the listener registered on the shared manager, passing true, that this page's
        // views now exist.
        if (ICouponManager.getInstance() != null && ICouponManager.getInstance().getChildFragmentCreatedListener() != null)
            ICouponManager.getInstance().getChildFragmentCreatedListener().onChildVisibilityChanged(true);
    }

    @Override
    public void openSwipeMenus() {
        // recyclerView stays null until onViewCreated, so earlier calls do nothing.
        if (recyclerView != null) {
            recyclerView.scrollable = false;
            adapter.inEditMode = true;
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            RecyclerView.ViewHolder tmpHolder;
            for (int i = first; i <= last; i++) {
                tmpHolder = recyclerView.findViewHolderForAdapterPosition(i);
                // A visible position can lack a bound holder, so such rows are skipped rather than
                // dereferenced.
                if (tmpHolder == null || tmpHolder.itemView == null)
                    continue;
                View slect = tmpHolder.itemView.findViewById(R.id.item_select_left);
                View content = tmpHolder.itemView.findViewById(R.id.item_content_coupon);
                View delete = tmpHolder.itemView.findViewById(R.id.item_delete_coupon);
                // setLeft and setRight change the child bounds directly instead of requesting a
                // new layout pass.
                slect.setLeft(0);
                slect.setRight(slect.getMeasuredWidth());
                content.setLeft(slect.getMeasuredWidth());
                delete.setLeft(slect.getMeasuredWidth() + content.getMeasuredWidth());
            }
        }
    }

    @Override
    public void refreshAdapter() {
        adapter.deleteSelected();
    }

    @Override
    public void setSelectAll(boolean isSelectAll) {
        // Edit mode is switched on for both values, so clearing the selection still leaves the
        // adapter in edit mode.
        adapter.inEditMode = true;
        if (isSelectAll) {
            adapter.setSelectAll(true);
        } else {
            adapter.setSelectAll(false);
        }
    }

    @Override
    public void closeSwipeMenus() {
        if (recyclerView != null) {
            recyclerView.scrollable = true;
            adapter.inEditMode = false;
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            RecyclerView.ViewHolder tmpHolder;
            for (int i = first; i <= last; i++) {
                tmpHolder = recyclerView.findViewHolderForAdapterPosition(i);
                if (tmpHolder == null || tmpHolder.itemView == null)
                    continue;
                View slect = tmpHolder.itemView.findViewById(R.id.item_select_left);
                View content = tmpHolder.itemView.findViewById(R.id.item_content_coupon);
                View delete = tmpHolder.itemView.findViewById(R.id.item_delete_coupon);
                slect.setLeft(-slect.getMeasuredWidth());
                slect.setRight(0);
                content.setLeft(0);
                delete.setLeft(content.getMeasuredWidth());
            }
        }
    }

    @Override
    public void showCoupons(JBCoupons result) {
        if (result != null && result.getData() != null && result.getData().getUsedList() != null) {
            List<JBCoupons.DataBean.UsedListBean> couponsUsed = result.getData().getUsedList();
            if (couponsUsed.size() == 0) {
                couponLayout.showEmptyView(CouponLayoutManager.CouponType.used);
            } else {
                couponLayout.showThirdPage(CouponLayoutManager.CouponType.used);
                if (adapter != null && recyclerView != null) {
                    adapter.setData(couponsUsed, keyword);
                    recyclerView.setAdapter(adapter);
                }
            }
        } else {
            couponLayout.showEmptyView(CouponLayoutManager.CouponType.used);
        }
    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void showLoading() {
        if (couponLayout == null) {
            couponLayout = (CouponLayoutManager) rootView.findViewById(R.id.coupon_layout_used);
        }
        if (couponLayout != null) {
            couponLayout.showFifthPage();
        }
    }

    @Override
    public void hideLoading() {
        couponLayout.showSecondPage();
    }
}
