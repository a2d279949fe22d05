/*
 * Shows a paged list of claimable coupons with the user's points and coupon count in a header, and
 * lets the user claim one. The view, header and adapter are built once; a posted
 * setRefreshing(true) starts the list's refresh, and onRefresh calls requestCouponList, which
 * reloads page 1 into couponList. onLoadMore calls loadMoreCoupons, which appends later pages.
 * Both requests sign the same parameter set and mutate couponList in place before notifying the
 * adapter. Tapping a coupon stores it in selectedCoupon, then either claims it at once or first
 * asks for confirmation in an overlay. After a successful claim the success overlay's button
 * reloads page 1.
 */
package com.elnenor.beautymall.ui.fragments;

import android.app.Application;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.adapters.CouponCenterAdapter;
import com.elnenor.beautymall.bean.CouponCenterBean;
import com.elnenor.beautymall.bean.ExchangeCouponBean;
import com.elnenor.beautymall.bean.RequestCouponCentetBean;
import com.elnenor.beautymall.bean.placeorder.Coupon;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.http.RetrofitManager;
import com.elnenor.beautymall.utils.ToastUtils2;
import com.elnenor.beautymall.utils.SignUtils;
import com.elnenor.beautymall.views.AlphaImageView;
import com.elnenor.beautymall.views.BlurOverlay;
import com.elnenor.beautymall.views.irecyclerview.IRecyclerView;
import com.elnenor.beautymall.views.irecyclerview.IntegrationFooterView;
import com.elnenor.beautymall.views.irecyclerview.LoadMoreListener2;
import com.elnenor.beautymall.views.irecyclerview.RefreshListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as its own listener for the back button, both overlays' buttons, coupon taps,
 * pull-to-refresh and load-more, so all of them come back through the callbacks below.
 */
public class CouponCenterFragment extends BeautyMallBaseFragment implements View.OnClickListener, CouponCenterAdapter.OnCouponClickListener, LoadMoreListener2, RefreshListener {
    private static final String TAG = CouponCenterFragment.class.getSimpleName();

    private TextView titleView;
    private RelativeLayout rootLayout;
    private AlphaImageView backButton;
    private IRecyclerView couponRecyclerView;
    private CouponCenterAdapter couponAdapter;
    /**
     * The same list instance is given to the adapter constructor; the response callbacks clear or
     * append to it in place and then call notifyDataSetChanged instead of replacing the reference.
     */
    private ArrayList<Coupon> couponList;
    /**
     * 1-based page index. requestCouponList resets it to 1, loadMoreCoupons increments it, and a
     * failed load-more rolls it back without going below 1.
     */
    private int pageNum = 1;
    RelativeLayout loadErrorLayout;
    private View headerView;
    private TextView couponNumView;
    private TextView integralView;
    /**
     * Points value from the latest successful response. It is still null when the adapter is first
     * built, and later copies are pushed into couponAdapter.userIntegral.
     */
    private String freeCredit;
    /**
     * Total coupon count reported by the server; load-more compares the list size against it to
     * decide when to show the end state.
     */
    private int couponNum;
    private IntegrationFooterView loadMoreFooter;
    private LayoutInflater layoutInflater;

    private BlurOverlay confirmDialog;
    private View confirmDialogView;
    private TextView placeOrderQuestionView;
    private View confirmButton;
    private View cancelDialogButton;

    private BlurOverlay tradeSuccessDialog;
    private View tradeSuccessDialogView;
    private TextView tradeSuccessQuestionView;
    private View tradeSuccessConfirmView;

    /**
     * Set by onCouponClick before any claim; exchangeCoupon reads its couponDefineId, so it must
     * be assigned before exchangeCoupon runs, including the run from the confirm dialog.
     */
    private Coupon selectedCoupon;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is kept across onCreateView calls, so the layout is inflated and layoutInflater
        // stored only the first time. The initialized flag from the base fragment decides
        // whether views and listeners are bound again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_coupon_center, container, false);
            layoutInflater = inflater;
        }
        if (!initialized) {
            initViews();
            initTitle();
            bindListeners();
        }
        return rootView;
    }

    @Override
    protected void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl_root_coupon);
        backButton = (AlphaImageView) rootView.findViewById(R.id.iv_back);

        initRecycler();

        loadErrorLayout = (RelativeLayout) rootView.findViewById(R.id.rl_loading_err);
    }

    private void initRecycler() {
        couponRecyclerView = (IRecyclerView) rootView.findViewById(R.id.recycler_coupon_center);

        // Inflated with rootLayout only for layout params (attachToRoot false) and attached as the
        // list header. It stays GONE until the first response arrives so no empty counts are
        // shown.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_coupon_center_headview, rootLayout, false);
        couponNumView = (TextView) headerView.findViewById(R.id.tv_coupon_num);
        integralView = (TextView) headerView.findViewById(R.id.tv_coupon_integral);
        headerView.setVisibility(View.GONE);
        couponRecyclerView.addHeaderView(headerView);
        couponRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The footer tracks load-more state: LOADING while a page is in flight, GONE when idle,
        // ERROR after a failure and THE_END when everything is loaded.
        loadMoreFooter = (IntegrationFooterView) couponRecyclerView.getLoadMoreFooterView();
        // Created only if absent, so a second initRecycler keeps the existing items instead of
        // starting from an empty list.
        if (couponList == null) {
            couponList = new ArrayList<>();
        }
        couponAdapter = new CouponCenterAdapter(context, couponList, freeCredit);
        couponRecyclerView.setIAdapter(couponAdapter);

        couponRecyclerView.setOnRefreshListener(this);
        couponRecyclerView.setOnLoadMoreListener(this);

        // Posted to the view's queue so the refresh starts after the view is attached and laid
        // out, not in the middle of onCreateView.
        couponRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                couponRecyclerView.setRefreshing(true);
            }
        });
    }

    @Override
    protected void initTitle() {
        titleView.setText("领券中心");
    }

    @Override
    protected void bindListeners() {
        backButton.setOnClickListener(this);
        couponAdapter.setClickListener(this);
    }

    @Override
    public void onRefresh() {
        // No request is sent until a userId is known.
        if (!TextUtils.isEmpty(BeautyUser.userId)) {
            requestCouponList();
        }
    }

    @Override
    public void onLoadMore() {
        // Load-more runs only when the footer allows it and the adapter already has items, so it
        // cannot fire before the first page has loaded.
        if (loadMoreFooter.canLoadMore() && couponAdapter.getItemCount() > 0) {
            loadMoreFooter.setStatus(IntegrationFooterView.Status.LOADING);
            loadMoreCoupons();
        }
    }

    private void requestCouponList() {
        // A refresh always starts again from page 1 and replaces the list contents.
        pageNum = 1;

        long timestap = new Date().getTime();//时间戳
        // The signed map holds exactly the values that go into the request bean (page size fixed
        // at 20); the sign is then sent alongside them.
        HashMap<String, String> signMap = new HashMap<>();
        signMap.put("pageSize", String.valueOf(20));
        signMap.put("pageNum", String.valueOf(pageNum));
        signMap.put("appChannel", BeautyUser.appSourceCode);
        signMap.put("userId", BeautyUser.userId);
        signMap.put("timestamp", String.valueOf(timestap));
        String sign = SignUtils.sign(signMap);
        Log.i(TAG, "timestamp: " + timestap + "sign:" + sign);
        RequestCouponCentetBean couponCentetBean = new RequestCouponCentetBean(BeautyUser.userId, BeautyUser.appSourceCode,
                String.valueOf(pageNum), String.valueOf(20), String.valueOf(timestap), sign);
        String jsonStr = new Gson().toJson(couponCentetBean);

        RetrofitManager.getInstance(RetrofitManager.Status.INTEGRATION).requestCouponCenter(jsonStr, new RetrofitManager.ResultCallback<CouponCenterBean>() {
            @Override
            public void onSuccess(Call<CouponCenterBean> call, Response<CouponCenterBean> response) {
                // These run on every response before the result is examined: the spinner stops,
                // the footer hides and the header shows, even when a branch below then hides the
                // header again.
                couponRecyclerView.setRefreshing(false);
                loadMoreFooter.setStatus(IntegrationFooterView.Status.GONE);
                headerView.setVisibility(View.VISIBLE);
                // Page 1 counts as loaded only with HTTP 200, body code 200 and a non-empty coupon
                // list; an empty first page is handled by the error branches below.
                if (response.code() == 200 &&
                        response.body().getCode() == 200 &&
                        response.body().getData() != null &&
                        response.body().getData().getCouponList() != null &&
                        response.body().getData().getCouponList().size() > 0) {

                    loadErrorLayout.setVisibility(View.GONE);

                    CouponCenterBean.DataBean data = response.body().getData();
                    freeCredit = data.getFreeCredit();
                    integralView.setText("我的积分" + freeCredit);
                    couponNum = data.getNum();
                    couponNumView.setText("有" + String.valueOf(couponNum) + "张优惠券可领");

                    // Cleared in place because the adapter was built around this same list
                    // instance.
                    if (couponList != null) {
                        couponList.clear();
                    }

                    List<CouponCenterBean.DataBean.CouponListBean> couponListBeanList = response.body().getData().getCouponList();

                    // Each server bean is copied field by field into a Coupon, the item type the
                    // adapter displays.
                    for (int i = 0; i < couponListBeanList.size(); i++) {
                        CouponCenterBean.DataBean.CouponListBean couponListBean = couponListBeanList.get(i);

                        Coupon coupon = new Coupon();
                        coupon.setAmountLimit(couponListBean.getAmountLimit());
                        coupon.setDatetime(couponListBean.getDatetime());
                        coupon.setCanuse(couponListBean.getCanuse());
                        coupon.setCouponDefineId(couponListBean.getCouponDefineId());
                        coupon.setCouponInstanceId(couponListBean.getCouponInstanceId());
                        coupon.setCouponName(couponListBean.getCouponName());
                        coupon.setCouponType(couponListBean.getCouponType());
                        coupon.setDenomination(couponListBean.getDenomination());
                        coupon.setLeftDay(couponListBean.getLeftDay());
                        coupon.setLeftNum(couponListBean.getLeftNum());
                        coupon.setReceiveCondition(couponListBean.getReceiveCondition());
                        coupon.setReceiveStatus(couponListBean.getReceiveStatus());
                        coupon.setReceiveType(couponListBean.getReceiveType());
                        coupon.setStatus(couponListBean.getStatus());
                        coupon.setSummary(couponListBean.getSummary());

                        couponList.add(coupon);
                    }

                    couponAdapter.userIntegral = freeCredit;
                    if (couponAdapter != null) {
                        couponAdapter.notifyDataSetChanged();
                    }
                } else if (couponList == null || couponList.size() == 0) {
                    TextView loadingErrorView = (TextView) loadErrorLayout.findViewById(R.id.tv_loading_err);
                    loadingErrorView.setText(R.string.bm_loading_failed);
                    loadErrorLayout.setVisibility(View.VISIBLE);
                    headerView.setVisibility(View.GONE);
                } else {
                    loadMoreFooter.setStatus(IntegrationFooterView.Status.ERROR);
                    ToastUtils2.showOfflineToast((Application) context.getApplicationContext(), getString(R.string.bm_loading_err));
                }
            }

            @Override
            public void onError(Call<CouponCenterBean> call, Throwable t) {
                couponRecyclerView.setRefreshing(false);
                // Same split as a failed response, but the full-page case shows the no-internet
                // message.
                if (couponList == null || couponList.size() == 0) {
                    TextView loadingErrorView = (TextView) loadErrorLayout.findViewById(R.id.tv_loading_err);
                    loadingErrorView.setText(R.string.bm_loading_err_no_internet);
                    loadErrorLayout.setVisibility(View.VISIBLE);
                    headerView.setVisibility(View.GONE);
                } else {
                    loadMoreFooter.setStatus(IntegrationFooterView.Status.ERROR);
                    ToastUtils2.showOfflineToast((Application) context.getApplicationContext(), getString(R.string.bm_loading_err));
                }
            }
        });
    }

    private void loadMoreCoupons() {
        // Incremented before sending. On failure it is decremented again, so the next load-more
        // asks for the same page; for example, page 3 fails, pageNum goes back to 2, and the retry
        // requests page 3 again.
        pageNum++;

        long timestap = new Date().getTime();//时间戳
        HashMap<String, String> signMap = new HashMap<>();
        signMap.put("pageSize", String.valueOf(20));
        signMap.put("pageNum", String.valueOf(pageNum));
        signMap.put("appChannel", BeautyUser.appSourceCode);
        signMap.put("userId", BeautyUser.userId);
        signMap.put("timestamp", String.valueOf(timestap));
        String sign = SignUtils.sign(signMap);
        Log.i(TAG, "timestamp: " + timestap + "sign:" + sign);
        RequestCouponCentetBean couponCentetBean = new RequestCouponCentetBean(BeautyUser.userId, BeautyUser.appSourceCode,
                String.valueOf(pageNum), String.valueOf(20), String.valueOf(timestap), sign);
        String jsonStr = new Gson().toJson(couponCentetBean);

        RetrofitManager.getInstance(RetrofitManager.Status.INTEGRATION).requestCouponCenter(jsonStr, new RetrofitManager.ResultCallback<CouponCenterBean>() {
            @Override
            public void onSuccess(Call<CouponCenterBean> call, Response<CouponCenterBean> response) {
                couponRecyclerView.setRefreshing(false);
                loadMoreFooter.setStatus(IntegrationFooterView.Status.GONE);
                headerView.setVisibility(View.VISIBLE);
                // Unlike the first-page check, an empty coupon list is accepted here; the data
                // block alone decides the end state.
                if (response.code() == 200 &&
                        response.body().getCode() == 200 &&
                        response.body().getData() != null) {

                    loadErrorLayout.setVisibility(View.GONE);

                    CouponCenterBean.DataBean data = response.body().getData();
                    freeCredit = data.getFreeCredit();
                    integralView.setText("我的积分" + freeCredit);
                    couponNum = data.getNum();
                    couponNumView.setText("有" + String.valueOf(couponNum) + "张优惠券可领");

                    // Compares the size before this page is appended. Example: num=45, 40 items
                    // after two pages; page 3 gives 40<45, so its items are appended (now 45) and
                    // the footer hides; page 4 gives 45>=45, so THE_END is shown and page 4's
                    // items are not added.
                    if (couponList.size() >= data.getNum()) {
                        loadMoreFooter.setStatus(IntegrationFooterView.Status.THE_END);
                    } else {
                        // A null or empty page leaves the list unchanged, and the footer still
                        // returns to GONE so load-more can be tried again.
                        if (response.body().getData().getCouponList() != null &&
                                response.body().getData().getCouponList().size() > 0) {

                            List<CouponCenterBean.DataBean.CouponListBean> couponListBeanList = response.body().getData().getCouponList();

                            for (int i = 0; i < couponListBeanList.size(); i++) {
                                CouponCenterBean.DataBean.CouponListBean couponListBean = couponListBeanList.get(i);

                                Coupon coupon = new Coupon();
                                coupon.setAmountLimit(couponListBean.getAmountLimit());
                                coupon.setDatetime(couponListBean.getDatetime());
                                coupon.setCanuse(couponListBean.getCanuse());
                                coupon.setCouponDefineId(couponListBean.getCouponDefineId());
                                coupon.setCouponInstanceId(couponListBean.getCouponInstanceId());
                                coupon.setCouponName(couponListBean.getCouponName());
                                coupon.setCouponType(couponListBean.getCouponType());
                                coupon.setDenomination(couponListBean.getDenomination());
                                coupon.setLeftDay(couponListBean.getLeftDay());
                                coupon.setLeftNum(couponListBean.getLeftNum());
                                coupon.setReceiveCondition(couponListBean.getReceiveCondition());
                                coupon.setReceiveStatus(couponListBean.getReceiveStatus());
                                coupon.setReceiveType(couponListBean.getReceiveType());
                                coupon.setStatus(couponListBean.getStatus());
                                coupon.setSummary(couponListBean.getSummary());

                                couponList.add(coupon);
                            }
                        }

                        couponAdapter.userIntegral = freeCredit;
                        loadMoreFooter.setStatus(IntegrationFooterView.Status.GONE);
                    }
                    if (couponAdapter != null) {
                        couponAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Undoes the increment from the start of loadMoreCoupons so the failed page
                    // number is requested again next time.
                    if (pageNum > 1) {
                        --pageNum;
                    }
                    loadMoreFooter.setStatus(IntegrationFooterView.Status.ERROR);
                    ToastUtils2.showOfflineToast((Application) context.getApplicationContext(), getString(R.string.bm_loading_err));
                }
            }

            @Override
            public void onError(Call<CouponCenterBean> call, Throwable t) {
                // Same rollback on network failure; the refresh spinner is also stopped in case it
                // was showing.
                if (pageNum > 1) {
                    --pageNum;
                }
                couponRecyclerView.setRefreshing(false);
                loadMoreFooter.setStatus(IntegrationFooterView.Status.ERROR);
                ToastUtils2.showOfflineToast((Application) context.getApplicationContext(), getString(R.string.bm_loading_err_no_internet_));
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dispatches on view id. The back button and the buttons of both overlays all register
        // this fragment as their listener.
        if (id == R.id.iv_back) {
            goBack();
        } else if (id == R.id.txt_confirm_dialog_confirm_goods_bm) {
            // The request is asynchronous, so the confirm overlay closes right away, before the
            // claim result is known.
            exchangeCoupon();
            confirmDialog.hide();
        } else if (id == R.id.txt_cancel_dialog_confirm_goods_bm) {
            confirmDialog.hide();
        } else if (id == R.id.txt_confirm_dialog_trade_success_bm) {
            tradeSuccessDialog.hide();
            // Page 1 is reloaded after a confirmed success so the claimed state and the points
            // total in the header are refreshed.
            requestCouponList();
        }
    }

    private void exchangeCoupon() {
        // One timestamp string is used in both the signed map and the request body, so the sign
        // covers the value actually sent.
        String timestap = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> signMap = new HashMap<>();
        signMap.put("appChannel", BeautyUser.appSourceCode);
        signMap.put("userId", BeautyUser.userId);
        // The coupon's couponDefineId is sent as couponId. The map must contain the same keys and
        // values as the JSON body below, or the sign will not match.
        signMap.put("couponId", String.valueOf(selectedCoupon.getCouponDefineId()));
        signMap.put("timestamp", timestap);
        String sign = SignUtils.sign(signMap);

        JSONObject jsonObject = new JSONObject();
        // A JSONException only prints its stack trace; the request is still sent with whatever
        // fields were already added.
        try {
            jsonObject.put("appChannel", BeautyUser.appSourceCode);
            jsonObject.put("userId", BeautyUser.userId);
            jsonObject.put("couponId", String.valueOf(selectedCoupon.getCouponDefineId()));
            jsonObject.put("timestamp", timestap);
            jsonObject.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RetrofitManager.getInstance(RetrofitManager.Status.INTEGRATION).requestExchangeCoupon(jsonObject, new RetrofitManager.ResultCallback<ExchangeCouponBean>() {
            @Override
            public void onSuccess(Call<ExchangeCouponBean> call, Response<ExchangeCouponBean> response) {

                // A null body gives null data, so the checks below do nothing and no message is
                // shown.
                ExchangeCouponBean.DataBean data = response.body() != null ? response.body().getData() : null;

                if (response.code() == 200 && data != null) {
                    // receiveStatus 1 opens the success overlay; 0 shows the exchange-failed
                    // toast; 2 shows the coupon-full toast. The body code is checked only when
                    // receiveStatus is none of these, and it shows the same coupon-full toast.
                    if (data.getReceiveStatus() == 1) {
                        showExchangeSuccessDialog();
                    } else if (data.getReceiveStatus() == 0) {
                        // Toasts are shifted up by the x24 dimension through the negative y
                        // offset.
                        ToastUtils2.showToastWithOffset((Application) context.getApplicationContext(), getContext().getString(R.string.bm_string_coupon_exchange_failed), 0, -getResources().getDimensionPixelOffset(R.dimen.x24));
                    } else if (data.getReceiveStatus() == 2) {
                        ToastUtils2.showToastWithOffset((Application) context.getApplicationContext(), getContext().getString(R.string.bm_string_coupon_full), 0, -getResources().getDimensionPixelOffset(R.dimen.x24));
                    } else if (response.body().getCode() == 140008) {
                        ToastUtils2.showToastWithOffset((Application) context.getApplicationContext(), getContext().getString(R.string.bm_string_coupon_full), 0, -getResources().getDimensionPixelOffset(R.dimen.x24));
                    }
                }
            }

            @Override
            public void onError(Call<ExchangeCouponBean> call, Throwable t) {
                // the confirm dialog only exists for coupons bought with points
                if (confirmDialog != null && confirmDialog.isShowing()) {
                    confirmDialog.hide();
                }

                ToastUtils2.showToastWithOffset((Application) context.getApplicationContext(), getContext().getString(R.string.bm_string_coupon_exchange_failed), 0, -getResources().getDimensionPixelOffset(R.dimen.x24));
            }
        });
    }

    /**
     * Built anew on every success and attached to rootView; its confirm button routes to onClick,
     * which hides it and reloads page 1.
     */
    private void showExchangeSuccessDialog() {
        tradeSuccessDialog = new BlurOverlay.OverlayBuilder()
                .setContext(context)
                .setLayoutId(R.layout.dialog_trade_success_bm)
                .setContainerId(R.id.layout_dialog_trade_success)
                .setParent((ViewGroup) rootView).build();
        tradeSuccessDialogView = tradeSuccessDialog.getRootView();
        tradeSuccessQuestionView = (TextView) tradeSuccessDialogView.findViewById(R.id.txt_question_dialog_trade_success);
        tradeSuccessQuestionView.setText(getResources().getText(R.string.bm_exchange_success));
        tradeSuccessConfirmView = tradeSuccessDialogView.findViewById(R.id.txt_confirm_dialog_trade_success_bm);
        tradeSuccessConfirmView.setOnClickListener(this);
        // Hides the confirm overlay if it is still open, so the success overlay is not stacked on
        // top of it.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.hide();
        }

        tradeSuccessDialog.showOverActivity(getActivity());
    }

    /**
     * Built anew on each points-coupon tap; integralCount is the coupon's receiveCondition and
     * appears in the question text.
     */
    private void showConfirmDialog(int integralCount) {
        confirmDialog = new BlurOverlay.OverlayBuilder()
                .setContext(context)
                .setLayoutId(R.layout.dialog_confirm_goods_bm)
                .setContainerId(R.id.layout_dialog_place_order)
                .setParent((ViewGroup) rootView).build();
        confirmDialogView = confirmDialog.getRootView();
        placeOrderQuestionView = (TextView) confirmDialogView.findViewById(R.id.txt_question_dialog_place_order);
        // For example, a coupon with receiveCondition 500 shows 500 as the points amount in the
        // question.
        placeOrderQuestionView.setText("确定使用" + integralCount + "积分兑换？");
        confirmButton = confirmDialogView.findViewById(R.id.txt_confirm_dialog_confirm_goods_bm);
        confirmButton.setOnClickListener(this);
        cancelDialogButton = confirmDialogView.findViewById(R.id.txt_cancel_dialog_confirm_goods_bm);
        cancelDialogButton.setOnClickListener(this);
        confirmDialog.showOverActivity(getActivity());
    }

    @Override
    public void onCouponClick(Coupon coupon, int position) {
        Log.i(TAG, "coupon.getReceiveType(): " + coupon.getReceiveType());
        selectedCoupon = coupon;
        // receiveType 1 claims immediately; 2 first asks the user to confirm spending points. Any
        // other value only stores selectedCoupon and sends nothing.
        switch (coupon.getReceiveType()) {
            case 1:
                exchangeCoupon();
                break;
            case 2:
                showConfirmDialog(coupon.getReceiveCondition());
                break;
        }
    }
}
