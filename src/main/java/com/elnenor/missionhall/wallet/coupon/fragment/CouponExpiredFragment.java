/*
 * Shows the expired coupons, taken from the invalid list of a JBCoupons response, in a
 * CouponRecyclerView inside a CouponLayoutManager that switches between empty, list and loading
 * pages. A host creates it with newInstance and then drives it through ICommonCoupon: setKeyword,
 * showLoading/hideLoading and showCoupons. openSwipeMenus and closeSwipeMenus toggle edit mode by
 * flagging the adapter and shifting the child views of the visible rows. The adapter is built in
 * onViewCreated but is attached only when showCoupons gets a non-empty list. Methods that touch
 * adapter or couponLayout therefore need onViewCreated to have run first.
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
import com.elnenor.missionhall.wallet.coupon.RVAdapter.CouponRVAdapterEmpired;
import com.elnenor.missionhall.wallet.coupon.interfaces.ICommonCoupon;
import com.elnenor.missionhall.wallet.coupon.interfaces.ICouponManager;
import com.elnenor.missionhall.wallet.coupon.javabean.response.JBCoupons;
import com.elnenor.missionhall.wallet.coupon.views.CouponRecyclerView;

import java.util.List;

public class CouponExpiredFragment extends Fragment implements ICommonCoupon {


    /**
     * Bundle keys under which newInstance stores its two arguments and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "someInt";
    private static final String ARG_PARAM2 = "someTitle";


    private int index;
    private String title;
    private String userId;

    /**
     * Kept so showLoading can look up couponLayout even if it runs before onViewCreated.
     */
    private View rootView;
    private CouponLayoutManager couponLayout;
    private CouponRVAdapterEmpired adapter;
    private CouponRecyclerView recyclerView;
    private RecyclerView.OnScrollListener scrollListener;

    public CouponExpiredFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CouponExpiredFragment.
     */
    public static CouponExpiredFragment newInstance(int param1, String param2) {
        CouponExpiredFragment fragment = new CouponExpiredFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only non-null when the fragment was built through newInstance; a
        // missing int falls back to 0.
        index = getArguments().getInt(ARG_PARAM1,0);
        title = getArguments().getString(ARG_PARAM2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.mh_wallet_coupon_fragment_expired, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        couponLayout = (CouponLayoutManager) rootView.findViewById(R.id.coupon_layout_expired);
        recyclerView = (CouponRecyclerView) rootView.findViewById(R.id.recycler_view_coupon_slide_mh);
        //创建layoutManager
        CouponLinearLayoutManager layoutManager = new CouponLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        //添加item装饰
        recyclerView.addItemDecoration(new CouponRVItemDecoration());
        //创建适配器，传入参数
        adapter = new CouponRVAdapterEmpired(this,couponLayout);
        // Both getInstance() and its listener are checked because either may be null.
        if (ICouponManager.getInstance()!=null && ICouponManager.getInstance().getChildFragmentCreatedListener() !=null){
            ICouponManager.getInstance().getChildFragmentCreatedListener().onChildDestroyed(true);
        }
    }

    @Override
    public void openSwipeMenus() {
        if (recyclerView != null) {
            // slideEnabled is set back to true in closeSwipeMenus.
            recyclerView.slideEnabled = false;
            //设置为编辑模式
            adapter.isEditMode = true;
            //遍历可见的每个item
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Only the rows on screen now are moved; rows bound later see only the isEditMode flag
            // set above.
            int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
            for (int position = firstVisibleItemPosition; position <= lastVisibleItemPosition; position++) {
                //获取holder
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
                if (viewHolder != null && viewHolder.itemView != null) {
                    View itemSelect = viewHolder.itemView.findViewById(R.id.item_select_left);
                    View itemContent = viewHolder.itemView.findViewById(R.id.item_content_coupon);
                    View itemDelete = viewHolder.itemView.findViewById(R.id.item_delete_coupon);
                    // Moves the checkbox into view and pushes the rest right. With a select width
                    // of 60 and a content width of 300: select spans 0..60, content starts at 60,
                    // delete starts at 360.
                    itemSelect.setLeft(0);
                    itemSelect.setRight(itemSelect.getMeasuredWidth());
                    itemContent.setLeft(itemSelect.getMeasuredWidth());
                    itemDelete.setLeft(itemSelect.getMeasuredWidth() + itemContent.getMeasuredWidth());
                }
            }
        }
    }

    @Override
    public void refreshAdapter() {
        // adapter is non-null only after onViewCreated.
        adapter.deleteSelected();
    }

    @Override
    public void setSelectAll(boolean selectAll) {
        // Sets edit mode on the adapter but does not move any rows; openSwipeMenus does that.
        adapter.isEditMode = true;
        if (selectAll) {
            adapter.selectAll(true);
        } else {
            adapter.selectAll(false);
        }
    }

    @Override
    public void closeSwipeMenus() {
        if (recyclerView != null) {
            recyclerView.slideEnabled = true;
            //退出编辑模式
            adapter.isEditMode = false;
            //遍历可见的每个item
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
            for (int position = firstVisibleItemPosition; position <= lastVisibleItemPosition; position++) {
                //获取holder
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
                if (viewHolder != null && viewHolder.itemView != null) {
                    View itemSelect = viewHolder.itemView.findViewById(R.id.item_select_left);
                    View itemContent = viewHolder.itemView.findViewById(R.id.item_content_coupon);
                    View itemDelete = viewHolder.itemView.findViewById(R.id.item_delete_coupon);

                    // Reverses openSwipeMenus. With a select width of 60 and a content width of
                    // 300: select spans -60..0 off the left edge, content starts at 0, delete
                    // starts at 300.
                    itemSelect.setLeft(-itemSelect.getMeasuredWidth());
                    itemSelect.setRight(0);
                    itemContent.setLeft(0);
                    itemDelete.setLeft(itemContent.getMeasuredWidth());
                }
            }
        }
    }

    @Override
    public void showCoupons(JBCoupons jbCoupons) {
        // A missing response, data or list shows the same empty page as an empty list.
        if (jbCoupons != null && jbCoupons.getData() != null && jbCoupons.getData().getInvalidList() != null) {
            List<JBCoupons.DataBean.InvalidListBean> invalidListBeen = jbCoupons.getData().getInvalidList();
            if (invalidListBeen.size() == 0) {
                couponLayout.showEmptyView(CouponLayoutManager.CouponType.expired);
            } else {
                couponLayout.showThirdPage(CouponLayoutManager.CouponType.expired);
                // setAdapter runs on every delivery, attaching the adapter the first time; if the
                // view is not created yet, the data is dropped.
                if(adapter != null && recyclerView != null){
                    adapter.setData(invalidListBeen,userId);
                    recyclerView.setAdapter(adapter);
                }

            }
        } else {
            couponLayout.showEmptyView(CouponLayoutManager.CouponType.expired);
        }
    }

    @Override
    public void setKeyword(String keyword) {
        // The keyword is kept as userId and handed to the adapter with each data set, so it should
        // come before showCoupons.
        userId = keyword;
    }

    @Override
    public void showLoading() {
        // Needs rootView, so onCreateView must have run.
        if (couponLayout == null){
            couponLayout = (CouponLayoutManager) rootView.findViewById(R.id.coupon_layout_expired);
        }
        if (couponLayout != null){
            couponLayout.showFifthPage();
        }
    }

    @Override
    public void hideLoading() {
        // Unlike showLoading, this has no lookup or null check, so couponLayout must already be
        // set.
        couponLayout.showSecondPage();
    }
}
