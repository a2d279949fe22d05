/*
 * Shows a paged list of coupons the signed-in user can claim, with a header giving the user's
 * points and how many coupons are claimable. Pull-to-refresh runs loadCoupons, which resets paging
 * to page 1 and rebuilds the shared coupons list in place. Load-more runs loadMoreCoupons, which
 * appends the next page. Both send a signed request built from the same five parameters. Tapping a
 * coupon opens its goods screen if it is already received, claims it at once if it is free, or
 * asks for confirmation first if it costs points. A successful claim shows a result overlay, and
 * dismissing that overlay triggers a full reload. The CouponRedeemManager singleton is bound in
 * initView, given a callback in initListener and released in finish.
 */
package com.elnenor.beautymall.ui.activities;

import android.app.Application;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.adapters.CouponCenterAdapter;
import com.elnenor.beautymall.bean.CouponCenterBean;
import com.elnenor.beautymall.bean.ExchangeCouponBean;
import com.elnenor.beautymall.bean.RequestCouponCentetBean;
import com.elnenor.beautymall.bean.placeorder.Coupon;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.http.ErrorMessages;
import com.elnenor.beautymall.http.RetrofitManager;
import com.elnenor.beautymall.manager.coupon.CouponRedeemManager;
import com.elnenor.beautymall.utils.ClickUtils;
import com.elnenor.beautymall.utils.EventTracker;
import com.elnenor.beautymall.utils.LogUtils2;
import com.elnenor.beautymall.utils.SignUtils;
import com.elnenor.beautymall.utils.ToastUtils2;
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
 * The activity registers itself for every one of these interfaces, so a single onClick serves the
 * back button and the buttons of both overlays, told apart by view id.
 */
public class CouponCenterActivity extends BeautyMallBaseActivity implements View.OnClickListener, CouponCenterAdapter.OnCouponClickListener, BlurOverlay.OverlayDismissListener, LoadMoreListener2, RefreshListener {


    private RelativeLayout rootLayout;
    private TextView titleView;

    private AlphaImageView backButton;

    /**
     * Both buttons belong to the confirmation overlay and are looked up again each time
     * showConfirmExchangeDialog builds a new one.
     */
    private View cancelButton;
    private View confirmButton;

    // 操作成功提示弹窗
    private BlurOverlay successDialog;
    /**
     * The success overlay's views are found once, when showResultDialog first creates the overlay,
     * and are reused after that.
     */
    private View successDialogView;
    private TextView successTextView;
    private View successConfirmButton;

    /**
     * A new overlay is built on every points-exchange tap, and the field stays null until the
     * first one, so every caller null-checks it.
     */
    private BlurOverlay confirmDialog;
    private View confirmDialogView;
    private TextView confirmTextView;

    private TextView integralView;
    private TextView couponNumView;

    private View headerView;

    private IRecyclerView recyclerView;

    private CouponCenterAdapter adapter;
    /**
     * This one list instance is handed to the adapter. The loaders change it in place and then
     * call notifyDataSetChanged, so it must not be reassigned after initRecyclerView.
     */
    private ArrayList<Coupon> coupons;

    /**
     * Holds the points balance from the last successful response. It is still null when the
     * adapter is constructed, and is later pushed to the adapter through userIntegral.
     */
    private String freeCredit;

    /**
     * Set on each claim tap. The default result dialog uses it to choose between the received text
     * and the exchanged text.
     */
    private boolean isReceiveMode;
    private IntegrationFooterView footerView;

    /**
     * The total count of claimable coupons reported by the server. Both loaders use it for the
     * header text, and loadMoreCoupons compares the list size against it to detect the end of the
     * list.
     */
    private int couponNum;

    /**
     * Refresh resets this to 1. Load-more increments it before sending, and decrements it again on
     * failure so a retry asks for the same page.
     */
    private int pageNum = 1; // 列表分页

    private int clickPosition;

    /**
     * exchangeCoupon reads the coupon id from this field rather than from its parameter, so
     * onCouponClick must set it before any exchange runs.
     */
    private Coupon selectedCoupon;

    /**
     * Both values are compared with coupon.getReceiveStatus(). A status that matches neither makes
     * the tap do nothing.
     */
    private int receivedStatus = 1; // 已领取
    private int exchangeStatus = 0;   // 未领取

    /**
     * This full-page error view appears only when a refresh fails while the list is empty;
     * otherwise failures show a footer error and a toast.
     */
    RelativeLayout loadErrorLayout;

    @Override
    protected void initView() {
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.fragment_coupon_center);

        titleView = (TextView) findViewById(R.id.tv_title);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root_coupon);
        backButton = (AlphaImageView) findViewById(R.id.iv_back);
        // initRecyclerView inflates the header against rootLayout, so rootLayout has to be looked
        // up first.
        initRecyclerView();

        loadErrorLayout = (RelativeLayout) findViewById(R.id.rl_loading_err);

        // Binds this activity to the redeem manager singleton. finish releases it again.
        CouponRedeemManager.getInstance().bindViews(this);
    }

    @Override
    protected void initData() {
        titleView.setText("领券中心");
    }

    @Override
    protected void initListener() {
        // adapter is created in initRecyclerView, so this depends on initView having already run.
        backButton.setOnClickListener(this);
        adapter.setClickListener(this);
        // A redeem success shows the message variant of the result dialog. Failures are ignored
        // here.
        CouponRedeemManager.getInstance().setCallback(new CouponRedeemManager.RedeemCallback() {
            @Override
            public void onSuccess(String msg) {
                showMessageDialog(msg);
            }

            @Override
            public void onFailure() {

            }
        });
    }

    private void initRecyclerView() {

        recyclerView = (IRecyclerView) findViewById(R.id.recycler_coupon_center);
        // The header is inflated with rootLayout only as the source of layout params; attachToRoot
        // is false, and the view is added to the recycler instead.
        headerView = LayoutInflater.from(this).inflate(R.layout.layout_coupon_center_headview, rootLayout, false);

        couponNumView = (TextView) headerView.findViewById(R.id.tv_coupon_num);
        integralView = (TextView) headerView.findViewById(R.id.tv_coupon_integral);

        // The header stays hidden until a refresh reports at least one claimable coupon.
        headerView.setVisibility(View.GONE);
        recyclerView.addHeaderView(headerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // onLoadMore gates on this footer's status, and each loader sets that status when its
        // request finishes.
        footerView = (IntegrationFooterView) recyclerView.getLoadMoreFooterView();

        // The guard keeps an existing list if one is already present and creates it only when it
        // is null.
        if (coupons == null) {
            coupons = new ArrayList<>();
        }

        // freeCredit is still null at this point; the balance reaches the adapter later through
        // userIntegral.
        adapter = new CouponCenterAdapter(this, coupons, freeCredit);
        recyclerView.setIAdapter(adapter);
        recyclerView.setOnRefreshListener(this);
        recyclerView.setOnLoadMoreListener(this);

        // Posted to the view's queue, so the refreshing state is applied after the current setup
        // work has finished.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.setRefreshing(true);
            }
        });
    }

    @Override
    public void onRefresh() {
        // With no userId nothing is requested, and the spinner is simply stopped.
        if (!TextUtils.isEmpty(BeautyUser.userId)) {
            loadCoupons();
        } else {
            recyclerView.setRefreshing(false);
        }
    }

    @Override
    public void onLoadMore() {
        // Paging runs only when the footer allows it and the adapter already holds items, so a
        // load-more before the first page arrives is ignored.
        if (footerView.canLoadMore() && adapter.getItemCount() > 0) {
            footerView.setStatus(IntegrationFooterView.Status.LOADING);
            loadMoreCoupons();
        }
    }


    @Override
    public void onClick(View v) {
        // Each branch below is chosen by the clicked view's id. The confirm, cancel and success
        // buttons belong to the overlays wired up in showConfirmExchangeDialog and
        // showResultDialog.
        int id = v.getId();

        if (id == R.id.iv_back) {
            exitFinish();
        } else if (id == R.id.txt_confirm_dialog_confirm_goods_bm) {
            // isValidClick filters out rapid repeat taps. The coupon comes from the tag set in
            // showConfirmExchangeDialog, and the overlay closes whether or not the tag holds one.
            if (ClickUtils.isValidClick()) {
                if (v.getTag() instanceof Coupon) {
                    exchangeCoupon((Coupon) v.getTag());
                }
                confirmDialog.hide();
            }
        } else if (id == R.id.txt_cancel_dialog_confirm_goods_bm) {
            if (ClickUtils.isValidClick()) {
                confirmDialog.hide();
            }
        } else if (id == R.id.txt_confirm_dialog_trade_success_bm) {
            if (ClickUtils.isValidClick()) {
                successDialog.hide();
            }
        }
    }

    @Override
    public void onCouponClick(Coupon coupon, int position) {
        // The position is stored before the repeat-tap filter, so it is updated even for rejected
        // taps.
        clickPosition = position;
        if (ClickUtils.isValidClick()) {
            selectedCoupon = coupon;

            // An already-received coupon opens the discount goods screen for its instance and
            // records a coupon_click event.
            if (receivedStatus == coupon.getReceiveStatus()) {
                long couponInstanceId = coupon.getCouponInstanceId();
                Intent intent = new Intent(this, DiscountGoodsActivity.class);
                LogUtils2.log("CouponCenterActivity", "couponInstanceId" + couponInstanceId);
                // The instance id is passed as a String extra, not as a long.
                intent.putExtra("COUPONINSTANCE_ID", String.valueOf(couponInstanceId));
                startActivity(intent);
                overridePendingTransitionEnter();

                HashMap<String, Object> map = new HashMap<>();
                fillTrackParams(map, coupon);
                EventTracker.trackEvent("coupon_click", map);
            } else if (exchangeStatus == coupon.getReceiveStatus()) {
                // Type 1 claims at once and type 2 asks for confirmation first. Any other type
                // does nothing.
                int receiveType = coupon.getReceiveType();
                if (receiveType == 1) { // 免费领取
                    isReceiveMode = true;
                    exchangeCoupon(coupon);
                } else if (receiveType == 2) { // 积分兑换
                    isReceiveMode = false;
                    showConfirmExchangeDialog(coupon);
                }
            }
        }
    }

    private void loadCoupons() {

        // A refresh always restarts from page 1, discarding any paging done so far.
        pageNum = 1;
        long timeStamp = new Date().getTime();

        // The same timestamp and values go into both the signature map and the request bean, so
        // the sign matches the body. The page size is fixed at 20.
        HashMap<String, String> signMap = new HashMap<>();
        signMap.put("pageSize", String.valueOf(20));
        signMap.put("pageNum", String.valueOf(pageNum));
        signMap.put("appChannel", BeautyUser.appSourceCode);
        signMap.put("userId", BeautyUser.userId);
        signMap.put("timestamp", String.valueOf(timeStamp));

        String sign = SignUtils.sign(signMap);
        RequestCouponCentetBean reqBean = new
                RequestCouponCentetBean(BeautyUser.userId, BeautyUser.appSourceCode,
                String.valueOf(pageNum), String.valueOf(20), String.valueOf(timeStamp), sign);
        // The bean is serialized with Gson, and the resulting JSON string is the request body.
        String json = new Gson().toJson(reqBean);
        RetrofitManager.getInstance(RetrofitManager.Status.INTEGRATION)
                .requestCouponCenter(json, new RetrofitManager.ResultCallback<CouponCenterBean>() {
                    @Override
                    public void onSuccess(Call<CouponCenterBean> call, Response<CouponCenterBean> response) {
                        // This closes the waiting dialog that onDismissed shows before a reload.
                        removeDialog();
                        recyclerView.setRefreshing(false);
                        footerView.setStatus(IntegrationFooterView.Status.GONE);
                        // Success needs HTTP 200, a body code of 200 and non-null data. Anything
                        // else falls through to the error branches below.
                        if (response.code() == 200 && response.body().getCode() == 200 && response.body().getData() != null) {

                            loadErrorLayout.setVisibility(View.GONE);
                            CouponCenterBean.DataBean body = response.body().getData();

                            freeCredit = body.getFreeCredit();
                            // A null balance is displayed as 0.
                            integralView.setText("我的积分" + (freeCredit == null ? 0 : freeCredit));

                            couponNum = body.getNum();
                            couponNumView.setText("有" + String.valueOf(couponNum) + "张优惠券可领");
                            // The header is shown only when the server reports at least one
                            // claimable coupon.
                            headerView.setVisibility(couponNum > 0 ? View.VISIBLE : View.GONE);

                            // The list is cleared in place so the adapter's reference to it stays
                            // valid.
                            if (coupons != null) {
                                coupons.clear();
                            }

                            List<CouponCenterBean.DataBean.CouponListBean> couponList = response.body().getData().getCouponList();
                            // A null coupon list skips the loop and leaves the list empty.
                            for (int i = 0; couponList != null && i < couponList.size(); i++) {
                                CouponCenterBean.DataBean.CouponListBean couponListBean = couponList.get(i);

                                // Copies the fifteen fields of the response item into the Coupon
                                // type that the adapter and click handlers use.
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

                                coupons.add(coupon);
                            }
                            // The new balance is handed to the adapter before the redraw.
                            adapter.userIntegral = freeCredit;
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else if (coupons != null && coupons.size() != 0) {
                            footerView.setStatus(IntegrationFooterView.Status.ERROR);
                            ToastUtils2.showOfflineToast((Application) getApplicationContext(), getString(R.string.bm_loading_err));
                        } else {
                            ((TextView) loadErrorLayout.findViewById(R.id.tv_loading_err)).setText(R.string.bm_loading_failed);
                            loadErrorLayout.setVisibility(View.VISIBLE);
                            headerView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Call<CouponCenterBean> call, Throwable t) {
                        recyclerView.setRefreshing(false);
                        removeDialog();
                        if (coupons != null && coupons.size() != 0) {
                            footerView.setStatus(IntegrationFooterView.Status.ERROR);
                            ToastUtils2.showOfflineToast((Application) getApplicationContext(), getString(R.string.bm_loading_err));
                        } else {
                            ((TextView) loadErrorLayout.findViewById(R.id.tv_loading_err)).setText(R.string.bm_loading_err_no_internet);
                            loadErrorLayout.setVisibility(View.VISIBLE);
                            headerView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void loadMoreCoupons() {

        // Incremented before the request is built. Example: after a refresh pageNum is 1 and the
        // first load-more asks for page 2; if that fails it drops back to 1, so the retry asks for
        // page 2 again.
        pageNum += 1;
        long timeStamp = new Date().getTime();

        HashMap<String, String> signMap = new HashMap<>();
        signMap.put("pageSize", String.valueOf(20));
        signMap.put("pageNum", String.valueOf(pageNum));
        signMap.put("appChannel", BeautyUser.appSourceCode);
        signMap.put("userId", BeautyUser.userId);
        signMap.put("timestamp", String.valueOf(timeStamp));

        String sign = SignUtils.sign(signMap);

        LogUtils2.log("CouponCenterActivity", "timestamp: " + timeStamp + "sign:" + sign);
        RequestCouponCentetBean reqBean = new
                RequestCouponCentetBean(BeautyUser.userId, BeautyUser.appSourceCode,
                String.valueOf(pageNum), String.valueOf(20), String.valueOf(timeStamp), sign);
        String json = new Gson().toJson(reqBean);
        RetrofitManager.getInstance(RetrofitManager.Status.INTEGRATION)
                .requestCouponCenter(json, new RetrofitManager.ResultCallback<CouponCenterBean>() {
                    @Override
                    public void onSuccess(Call<CouponCenterBean> call, Response<CouponCenterBean> response) {
                        recyclerView.setRefreshing(false);
                        footerView.setStatus(IntegrationFooterView.Status.GONE);
                        // The header is made visible on any load-more response, including failed
                        // ones.
                        headerView.setVisibility(View.VISIBLE);
                        if (response.code() == 200 && response.body().getCode() == 200 && response.body().getData() != null) {

                            loadErrorLayout.setVisibility(View.GONE);

                            CouponCenterBean.DataBean body = response.body().getData();

                            freeCredit = body.getFreeCredit();
                            integralView.setText("我的积分" + (freeCredit == null ? 0 : freeCredit));

                            couponNum = body.getNum();
                            couponNumView.setText("有" + String.valueOf(couponNum) + "张优惠券可领");
                            LogUtils2.log("body.getNum()", "" + body.getNum());
                            LogUtils2.log("nowNum()", "" + coupons.size());
                            Log.i("CouponCenterActivity", "onSuccess: " + coupons.size());
                            // The list size is checked before the new page is appended. Example:
                            // with num 45 and 40 coupons loaded, page 3 adds 5 and the footer goes
                            // GONE; the next load-more finds 45 >= 45 and sets THE_END without
                            // adding anything.
                            if (coupons.size() >= body.getNum()) {
                                footerView.setStatus(IntegrationFooterView.Status.THE_END);
                            } else {

                                if (response.body().getData().getCouponList() != null && response.body().getData().getCouponList().size() > 0) {

                                    List<CouponCenterBean.DataBean.CouponListBean> couponList = response.body().getData().getCouponList();
                                    for (int i = 0; i < couponList.size(); i++) {
                                        CouponCenterBean.DataBean.CouponListBean couponListBean = couponList.get(i);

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

                                        coupons.add(coupon);
                                    }
                                }
                                // The footer is cleared again after appending, so the next scroll
                                // can trigger another load.
                                adapter.userIntegral = freeCredit;
                                footerView.setStatus(IntegrationFooterView.Status.GONE);
                            }
                            // The redraw runs on both the end-of-list path and the append path.
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // The rollback never takes pageNum below 1.
                            if (pageNum > 1) {
                                pageNum--;
                            }
                            footerView.setStatus(IntegrationFooterView.Status.ERROR);
                            ToastUtils2.showOfflineToast((Application) getApplicationContext(), getString(R.string.bm_loading_err));
                        }
                    }

                    @Override
                    public void onError(Call<CouponCenterBean> call, Throwable t) {
                        if (pageNum > 1) {
                            pageNum--;
                        }
                        recyclerView.setRefreshing(false);
                        footerView.setStatus(IntegrationFooterView.Status.ERROR);
                        ToastUtils2.showOfflineToast((Application) getApplicationContext(), getString(R.string.bm_loading_err_no_internet_));
                    }
                });
    }

    /**
     * 兑换优惠券
     */
    private void exchangeCoupon(final Coupon coupon) {
        // mWaitAnimDialog is dismissed in both callbacks below.
        mWaitAnimDialog.show();
        // One millisecond timestamp string is used in both the signature map and the JSON body.
        String timeStamp = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> signMap = new HashMap<>();
        signMap.put("appChannel", BeautyUser.appSourceCode);
        signMap.put("userId", BeautyUser.userId);
        // The coupon id comes from selectedCoupon's define id, not from the coupon parameter.
        signMap.put("couponId", String.valueOf(selectedCoupon.getCouponDefineId()));
        signMap.put("timestamp", timeStamp);
        String sign = SignUtils.sign(signMap);
        // A JSONException is only printed, and the request is still sent with whatever fields were
        // put before it.
        JSONObject body = new JSONObject();
        try {
            body.put("appChannel", BeautyUser.appSourceCode);
            body.put("userId", BeautyUser.userId);
            body.put("couponId", String.valueOf(selectedCoupon.getCouponDefineId()));
            body.put("timestamp", timeStamp);
            body.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        RetrofitManager.getInstance(RetrofitManager.Status.INTEGRATION).requestExchangeCoupon(body, new RetrofitManager.ResultCallback<ExchangeCouponBean>() {
            @Override
            public void onSuccess(Call<ExchangeCouponBean> call, Response<ExchangeCouponBean> response) {

                mWaitAnimDialog.dismiss();
                ExchangeCouponBean body = response.body();
                // A non-200 HTTP status closes the wait dialog and shows nothing else.
                if (response.code() == 200) {
                    if (body.getCode() == 200) {
                        // The result dialog opens first, then the exchange is recorded using the
                        // coupon passed in.
                        showReceiveSuccessDialog();
                        reportExchange(coupon);
                    } else {

                        // A non-200 body code is mapped to a message and shown as a toast shifted
                        // up by the x24 dimension.
                        String message = ErrorMessages.getErrorMessage(body.getCode());
                        ToastUtils2.showToastWithOffset((Application) getApplicationContext(), message, Toast.LENGTH_SHORT, -getResources().getDimensionPixelOffset(R.dimen.x24));
                    }
                }
            }

            @Override
            public void onError(Call<ExchangeCouponBean> call, Throwable t) {
                mWaitAnimDialog.dismiss();
                // Closes the confirmation overlay if it is still open, so the failure toast is not
                // covered.
                if (confirmDialog != null && confirmDialog.isShowing()) {
                    confirmDialog.hide();
                }
                ToastUtils2.showToastWithOffset((Application) getApplicationContext(), getString(R.string.bm_string_coupon_exchange_failed), Toast.LENGTH_SHORT, -getResources().getDimensionPixelOffset(R.dimen.x24));
            }
        });
    }

    /**
     * For type 1 the exchange_value is "0"; for type 2 it is the point cost followed by the
     * points-exchange text. Other types send no event.
     */
    private void reportExchange(Coupon coupon) {
        HashMap<String, Object> map = new HashMap<>();
        if (coupon.getReceiveType() == 1) {
            map.put("exchange_value", "0");
            fillTrackParams(map, coupon);
            EventTracker.trackEvent("coupon_exchange", map);
        } else if (coupon.getReceiveType() == 2) {
            map.put("exchange_value", coupon.getReceiveCondition() + "积分兑换");
            fillTrackParams(map, coupon);
            EventTracker.trackEvent("coupon_exchange", map);
        }
    }

    /**
     * The coupon name is always added. Type 1 gets a threshold value built from amountLimit (an
     * amountLimit of 100 gives "满100可用"), type 2 gets the no-threshold text, and other types get
     * the name only.
     */
    private void fillTrackParams(HashMap<String, Object> map, Coupon coupon) {
        map.put("coupon_name", coupon.getCouponName());
        if (coupon.getCouponType() == 1) {
            map.put("coupon_type", "有门槛");
            map.put("coupon_value", "满" + coupon.getAmountLimit() + "可用");
        } else if (coupon.getCouponType() == 2) {
            map.put("coupon_type", "无门槛");
            map.put("coupon_value", "无门槛优惠券");
        }
    }

    /**
     * Uses type 0, which chooses its text from isReceiveMode.
     */
    private void showReceiveSuccessDialog() {
        showResultDialog(0, null);
    }

    /**
     * Uses type 1; that branch of showResultDialog always shows the exchange-success text.
     */
    private void showMessageDialog(String message) {
        showResultDialog(1, message);
    }

    /**
     * The two wrappers above pass the literals 0 and 1, which match these constants.
     */
    private final static int RESULT_DIALOG_TYPE_DEFAULT = 0;
    private final static int RESULT_DIALOG_TYPE_MSG = 1;

    private void showResultDialog(final int type, @Nullable String msg) {
        // The success overlay is built once and then reused, so its confirm button is wired only a
        // single time.
        if (successDialog == null) {
            successDialog = new BlurOverlay.OverlayBuilder().setContext(this).setLayoutId(R.layout.dialog_trade_success_bm).setContainerId(R.id.layout_dialog_trade_success).setParent(rootLayout).build();

            successDialogView = successDialog.getRootView();

            successTextView = (TextView) successDialogView.findViewById(R.id.txt_question_dialog_trade_success);
            successConfirmButton = successDialogView.findViewById(R.id.txt_confirm_dialog_trade_success_bm);
            successConfirmButton.setOnClickListener(this);
        }

        if (type == RESULT_DIALOG_TYPE_DEFAULT) {
            if (isReceiveMode) {
                successTextView.setText(getResources().getText(R.string.bm_receiver_success));
            } else {
                successTextView.setText(getResources().getText(R.string.bm_exchange_success));
            }
        } else if (type == RESULT_DIALOG_TYPE_MSG) {
            successTextView.setText(getResources().getText(R.string.bm_exchange_success));
        }
        // Any open confirmation overlay is closed before the result is shown.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.hide();
        }

        successDialog.showOverActivity(this);
        // The dismiss listener is set on every show, and onDismissed clears it, so each shown
        // dialog triggers exactly one reload.
        successDialog.setDismissListener(this);
    }


    /**
     * A fresh overlay is built on every call. The coupon rides on the confirm button's tag so that
     * onClick can exchange it.
     */
    private void showConfirmExchangeDialog(Coupon coupon) {

        confirmDialog = new BlurOverlay.OverlayBuilder().
                setContext(this).
                setLayoutId(R.layout.dialog_confirm_goods_bm).
                setContainerId(R.id.layout_dialog_place_order).
                setParent(rootLayout).
                build();

        confirmDialogView = confirmDialog.getRootView();

        confirmTextView = (TextView) confirmDialogView.findViewById(R.id.txt_question_dialog_place_order);
        // The prompt shows the coupon's point cost, taken from receiveCondition.
        confirmTextView.setText("确定使用" + coupon.getReceiveCondition() + "积分兑换？");
        confirmButton = confirmDialogView.findViewById(R.id.txt_confirm_dialog_confirm_goods_bm);
        cancelButton = confirmDialogView.findViewById(R.id.txt_cancel_dialog_confirm_goods_bm);

        cancelButton.setOnClickListener(this);
        confirmButton.setTag(coupon);
        confirmButton.setOnClickListener(this);

        confirmDialog.showOverActivity(this);
    }

    @Override
    public void onBackPressed() {

        // Back closes the confirmation overlay first, then the success overlay, and only leaves
        // the screen when neither is open.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.hide();
        } else if (successDialog != null && successDialog.isShowing()) {
            successDialog.hide();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // The redeem manager is released after the base finish runs.
        super.finish();
        CouponRedeemManager.getInstance().release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen view is recorded on every resume, not only the first.
        EventTracker.trackScreenView("P210_B01_M84_P02_L1");
    }

    @Override
    public void onDismissed() {
        // Reloads from page 1 so claim status and the points balance reflect the exchange, then
        // detaches the listener so later dismissals do not reload again.
        showWaitingDialog();
        loadCoupons();
        successDialog.setDismissListener((BlurOverlay.OverlayDismissListener) null);
    }
}
