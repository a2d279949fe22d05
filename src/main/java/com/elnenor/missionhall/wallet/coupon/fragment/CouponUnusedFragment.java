/*
 * Shows the user's unused coupons and lets them redeem a coupon code typed into an input row. Its
 * lifecycle through ICommonCoupon matches the expired list: setKeyword, showLoading/hideLoading,
 * showCoupons and the edit-mode methods. Pressing the convert button posts a signed JSON request
 * built from a timestamp, userId, a fixed channel and the code. When the reply code is 200, the
 * coupon is shown in a dialog and appended to availableList. A second request then fetches the
 * full list, replaces availableList and reports the count through ICouponManager's
 * amountChangedListener. userId must be set before a redemption, because it goes into both
 * requests and is parsed as a long.
 */
package com.elnenor.missionhall.wallet.coupon.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.elnenor.hzbeautycommonlib.Statistics.MHStatistics.SensorsStatistics;
import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.http.OkHttpManager;
import com.elnenor.missionhall.utils.http.OkHttpUICallback;
import com.elnenor.missionhall.utils.http.UrlEncryption;
import com.elnenor.missionhall.utils.toastUtils.ToastUtils;
import com.elnenor.missionhall.wallet.coupon.CouponLinearLayoutManager;
import com.elnenor.missionhall.wallet.coupon.CouponRVItemDecoration;
import com.elnenor.missionhall.wallet.coupon.LayoutManager.CouponLayoutManager;
import com.elnenor.missionhall.wallet.coupon.RVAdapter.CouponRVAdapterUnused;
import com.elnenor.missionhall.wallet.coupon.dialog.CouponDialogCouponConvert;
import com.elnenor.missionhall.wallet.coupon.interfaces.ICommonCoupon;
import com.elnenor.missionhall.wallet.coupon.interfaces.ICouponManager;
import com.elnenor.missionhall.wallet.coupon.javabean.request.JBCouponConvertJson;
import com.elnenor.missionhall.wallet.coupon.javabean.request.JBCouponsJson;
import com.elnenor.missionhall.wallet.coupon.javabean.response.JBCouponConvert;
import com.elnenor.missionhall.wallet.coupon.javabean.response.JBCoupons;
import com.elnenor.missionhall.wallet.coupon.views.CouponRecyclerView;
import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class CouponUnusedFragment extends Fragment implements ICommonCoupon {

    private static final String ARG_PARAM1 = "someInt";
    private static final String ARG_PARAM2 = "someTitle";

    /**
     * Log tag for Logger and Log calls.
     */
    private static final String TAG = "CouponUnusedFragment";
    private View rootView;

    private int index;
    private String title;
    private String userId;

    private CouponLayoutManager couponLayout;
    private CouponRVAdapterUnused adapter;
    private CouponRecyclerView recyclerView;
    private RecyclerView.OnScrollListener scrollListener;
    private View convertLayout;
    private EditText codeInput;
    private Button convertButton;
    private ImageView clearButton;
    /**
     * The list currently given to the adapter; showCoupons and the refresh callback replace it,
     * and a successful redemption appends to it.
     */
    private List<JBCoupons.DataBean.AvailableListBean> availableList;
    /**
     * Fixed channel value sent in both the redeem and the list request, and included in each
     * signed map.
     */
    private static final String appChannel = "jane";
    /**
     * Map key under which the trimmed coupon code is signed.
     */
    private static final String couponCodeKey = "couponCode";


    public CouponUnusedFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CouponUnusedFragment.
     */
    public static CouponUnusedFragment newInstance(int param1, String param2) {
        CouponUnusedFragment fragment = new CouponUnusedFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        index = getArguments().getInt(ARG_PARAM1,0);
        title = getArguments().getString(ARG_PARAM2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.mh_wallet_coupon_fragment_unused, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        couponLayout = (CouponLayoutManager)rootView.findViewById(R.id.coupon_layout_unused);
        recyclerView = (CouponRecyclerView) rootView.findViewById(R.id.recycler_view_coupon_slide_mh);
        //创建layoutManager
        CouponLinearLayoutManager layoutManager = new CouponLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        //添加item装饰
        recyclerView.addItemDecoration(new CouponRVItemDecoration());
        //创建适配器，传入参数
        adapter = new CouponRVAdapterUnused(this,couponLayout);

        convertLayout = rootView.findViewById(R.id.ll_coupon_convert);
        codeInput = (EditText) rootView.findViewById(R.id.et_coupon_convert);
        convertButton = (Button) rootView.findViewById(R.id.btn_coupon_convert);
        clearButton = (ImageView) rootView.findViewById(R.id.iv_coupon_code_delete);
        // Must run after the four input views above are found, since it touches each of them.
        bindInputListeners();
        // Starts empty so that a redemption before showCoupons still has a list to append to.
        availableList = new ArrayList<>();
        if (ICouponManager.getInstance()!=null && ICouponManager.getInstance().getChildFragmentCreatedListener() !=null){
            ICouponManager.getInstance().getChildFragmentCreatedListener().onChildCreated(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reported on every resume, not only the first.
        SensorsStatistics.trackScreenView("P210_B01_M84_P18_L1");
    }

    private void bindInputListeners() {
        //init state;
        String input = codeInput.getText().toString();
        if (TextUtils.isEmpty(input)) {
            convertButton.setEnabled(false);
            clearButton.setVisibility(View.GONE);
        } else {
            convertButton.setEnabled(true);
            clearButton.setVisibility(View.VISIBLE);
        }

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only input counts as non-empty and enables the button; convertCoupon
                // then trims it to an empty code.
                if (TextUtils.isEmpty(s.toString())) {
                    convertButton.setEnabled(false);
                    clearButton.setVisibility(View.GONE);
                } else {
                    convertButton.setEnabled(true);
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        convertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                convertCoupon();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (codeInput != null) {
                    // setText("") fires onTextChanged, which disables the button and hides the
                    // clear icon.
                    codeInput.setText("");
                }
            }
        });
    }

    private void convertCoupon() {
        // Trimmed, so "  AB12 " is sent as "AB12"; whitespace-only input becomes an empty string.
        String couponCode = codeInput.getText().toString().trim();
        HashMap<String, String> map = new HashMap<>();
        // The same timestamp string goes into the signed map and the request body, so the two
        // match.
        String formatTime = String.valueOf(System.currentTimeMillis());
        map.put(HttpConstant.TIMESTAMP, formatTime);
        map.put("userId", userId);
        map.put("appChannel", appChannel);
        map.put(couponCodeKey, couponCode);
        // The value that UrlEncryption.getUrl derives from the four map entries is sent alongside
        // them in the body.
        String urlEncryption = UrlEncryption.getUrl(map);
        // Argument order is timestamp, userId, channel, code, then the signed value.
        JBCouponConvertJson jbCouponConvertJson = new JBCouponConvertJson(formatTime, userId, appChannel, couponCode, urlEncryption);
        String convertJson = new Gson().toJson(jbCouponConvertJson);
        Logger.d(TAG, "onClick: convertJson = " + convertJson);
        // If there is no OkHttpManager instance, nothing is sent and the user gets no feedback.
        if (OkHttpManager.getInstance() != null) {
            try {
                OkHttpManager.getInstance().postAsyncJson(HttpConstant.WALLET_COUPON_CONVERT, convertJson, new OkHttpUICallback.ResultCallback<JBCouponConvert>() {
                    @Override
                    public void onSuccess(JBCouponConvert result) {
                        handleConvertResult(result);
                    }

                    public void handleConvertResult(JBCouponConvert jbCouponConvert) {
                        if (jbCouponConvert != null) {
                            int code = jbCouponConvert.getCode();
                            // 200 is handled as success; each listed error code shows its own
                            // toast, and any other code shows nothing.
                            switch (code) {
                                case 200:
                                    // A 200 reply with no data shows nothing and leaves the input
                                    // as it is.
                                    if (jbCouponConvert.getData() != null) {
                                        JBCouponConvert.DataBean.CouponVOBean result = jbCouponConvert.getData().getCouponVO();
                                        showConvertSuccess(result);
                                        // Clearing the input after success also resets the button
                                        // and clear icon through the watcher.
                                        codeInput.setText("");
                                    }
                                    break;

                                case 149017:
                                    ToastUtils.showToast(getContext(), "输入的优惠码错误");
                                    break;
                                case 149018:
                                    ToastUtils.showToast(getContext(), "该优惠码已被使用");
                                    break;
                                case 149021:
                                    ToastUtils.showToast(getContext(), "您已兑换此优惠券");
                                    break;
                                case 149022:
                                // These two codes share one message.
                                case 149023:
                                    ToastUtils.showToast(getContext(), "该优惠码已失效");
                                    break;
                                case 149024:
                                    ToastUtils.showToast(getContext(), "您已到达本优惠券最大可兑换次数\n试试其他优惠券吧");
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // A null parsed result gets the generic failure toast.
                            ToastUtils.showToast(getContext(),"抱歉，优惠券兑换失败");
                            Logger.d(TAG, "onSuccess: 优惠码兑换失败 因为 result 未被 实例化");
                        }
                    }

                    @Override
                    public void onError(Call call, IOException e) {
                        // Any transport or parse failure gets the same generic failure toast as a
                        // null result.
                        ToastUtils.showToast(getContext(),"抱歉，优惠券兑换失败");
                        Log.d(TAG, "onError: 优惠码兑换失败 是 因为 走了 onerror ， 可能是  json 解析异常导致的");
                    }
                });
            } catch (Exception e) {
                // Exceptions thrown while starting the request are only printed; the user sees
                // nothing.
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes the coupon from a 200 reply, shows it, updates the list locally, then fetches the full
     * list from the server.
     */
    private void showConvertSuccess(JBCouponConvert.DataBean.CouponVOBean result) {
        if (result != null) {
            CouponDialogCouponConvert dialogConvert = new CouponDialogCouponConvert(getActivity());
            dialogConvert.setConvertType(CouponDialogCouponConvert.ECouponConvertType.success);
            dialogConvert.setCoupon(result);
            dialogConvert.show();
            // The blur is applied after show(), using the activity's decor view.
            dialogConvert.blurBackground(getActivity().getWindow().getDecorView(), getActivity());

            //更新adapter
            Gson gson = new Gson();
            // Converts the reply's coupon into a list item with a Gson round trip; only fields
            // whose JSON names match are carried over, and the rest keep their defaults.
            String couponCard = gson.toJson(result);
            Logger.d(TAG, "onSuccess: json = " + couponCard);
            JBCoupons.DataBean.AvailableListBean availableBean = gson.fromJson(couponCard, JBCoupons.DataBean.AvailableListBean.class);
            if (availableList != null) {
                // Gives immediate feedback before the refresh returns. Example: 3 coupons shown
                // become 4, the list page is shown and onAmountChanged(4) fires.
                availableList.add(availableBean);
                // Switches to the list page even if the empty page was showing before the
                // redemption.
                couponLayout.showThirdPage(CouponLayoutManager.CouponType.unused);
                if(adapter != null && recyclerView != null){
                    adapter.setData(availableList,userId);
                    recyclerView.setAdapter(adapter);
                    if(ICouponManager.getInstance()!=null && ICouponManager.getInstance().amountChangedListener!=null ){
                        ICouponManager.getInstance().amountChangedListener.onAmountChanged(availableList.size());
                    }
                }

            }
            //再次请求一遍刷新数据
            //形成 jsongString 传递给 JBCouponsJson 并转化为 jsongString
            HashMap<String, String> map = new HashMap<>();
            // Built like the redeem request, but the signed map holds only timestamp, userId and
            // channel.
            long time = System.currentTimeMillis();
            map.put(HttpConstant.TIMESTAMP, String.valueOf(time));
            map.put("userId", userId);
            map.put("appChannel", appChannel);
            String url = UrlEncryption.getUrl(map);
            // userId must parse as a long; Long.valueOf throws NumberFormatException for null or
            // non-numeric text.
            JBCouponsJson jbCouponsJson = new JBCouponsJson(url, String.valueOf(time), appChannel, Long.valueOf(userId).longValue());
            // Serialized with fastjson's JSON.toJSONString.
            String jsongString = JSON.toJSONString(jbCouponsJson);
            Logger.d(TAG, "initMyData: jsonString = " + jsongString);
            //请求数据
            Logger.d(TAG, "initMyData: url = " + HttpConstant.WALLET_COUPON_LIST);
            if (OkHttpManager.getInstance() != null) {
                try {
                    OkHttpManager.getInstance().postAsyncJson(HttpConstant.WALLET_COUPON_LIST, jsongString, new OkHttpUICallback.ResultCallback<JBCoupons>() {
                        @Override
                        public void onSuccess(JBCoupons result) {
                            handleCouponList(result);
                        }

                        public void handleCouponList(JBCoupons result){
                            // Replies that are null or not isSuccess() are ignored, which leaves
                            // the locally appended list on screen.
                            if (result != null && result.isSuccess()) {
                                JBCoupons.DataBean data = result.getData();
                                if (data != null) {
                                    int availableNum = data.getAvailableNum();
                                    if (ICouponManager.getInstance() != null && ICouponManager.getInstance().amountChangedListener != null) {
                                        // The server's availableNum is reported after the local
                                        // count, so it is the last value listeners see.
                                        ICouponManager.getInstance().amountChangedListener.onAmountChanged(availableNum);
                                    }
                                    // This local variable shadows the field; the next branch
                                    // writes the field through CouponUnusedFragment.this.
                                    List<JBCoupons.DataBean.AvailableListBean> availableList = data.getAvailableList();
                                    if (availableList != null) {
                                        // Replaces the shared list with the server's, so the next
                                        // redemption appends to this one.
                                        CouponUnusedFragment.this.availableList = availableList;
                                        //刷新优惠券
                                        adapter.setData(availableList, userId);
                                        recyclerView.setAdapter(adapter);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, IOException e) {
                            // On failure, the locally appended list and the count already reported
                            // stay as they are.
                            Logger.d(TAG, "onError: 兑换优惠券  刷新整个页面的数据失败啦 ");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            ToastUtils.showToast(getContext(),"抱歉，优惠券兑换失败");
            Logger.d(TAG, "onCouponConvertSuccess: 优惠券兑换失败 是 因为 后台没返回 对应的 优惠券实例");
        }
    }

    @Override
    public void openSwipeMenus() {
        if (recyclerView != null) {
            // slideEnabled is set back to true in closeSwipeMenus; this adapter uses selectMode
            // for edit mode.
            recyclerView.slideEnabled = false;
            //设置为编辑模式
            adapter.selectMode = true;
            //遍历可见的每个item
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Only the rows on screen now are moved; rows bound later see only the selectMode
            // flag.
            int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
            for (int position = firstVisibleItemPosition; position <= lastVisibleItemPosition; position++) {
                //获取holder
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
                if (viewHolder != null && viewHolder.itemView != null) {
                    View itemSelect = viewHolder.itemView.findViewById(R.id.item_select_left);
                    View itemContent = viewHolder.itemView.findViewById(R.id.item_content_coupon);
                    View itemDelete = viewHolder.itemView.findViewById(R.id.item_delete_coupon);
                    // With a select width of 60 and a content width of 300: select spans 0..60,
                    // content starts at 60, delete starts at 360.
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
        // Sets select mode without moving any rows; openSwipeMenus does that.
        adapter.selectMode = true;
        if (selectAll) {
            adapter.setSelectAll(true);
        } else {
            adapter.setSelectAll(false);
        }
    }

    @Override
    public void closeSwipeMenus() {
        if (recyclerView != null) {
            recyclerView.slideEnabled = true;
            //退出编辑模式
            adapter.selectMode = false;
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
                    // 300: select spans -60..0, content starts at 0, delete starts at 300.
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
        if (jbCoupons != null && jbCoupons.getData() != null && jbCoupons.getData().getAvailableList() != null) {
            // Stored in the shared field, so later redemptions append to the server's list.
            availableList = jbCoupons.getData().getAvailableList();
            if (availableList.size() == 0) {
                couponLayout.showEmptyView(CouponLayoutManager.CouponType.unused);
                // The convert row is made visible in every branch, so a code can be redeemed even
                // when there are no coupons.
                convertLayout.setVisibility(View.VISIBLE);
            } else {
                couponLayout.showThirdPage(CouponLayoutManager.CouponType.unused);
                convertLayout.setVisibility(View.VISIBLE);
                // If the view is not created yet, the list is stored but not shown.
                if(adapter != null && recyclerView != null){
                    adapter.setData(availableList,userId);
                    recyclerView.setAdapter(adapter);
                }
            }
        } else {
            // A missing response, data or list is treated like an empty list.
            couponLayout.showEmptyView(CouponLayoutManager.CouponType.unused);
            convertLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void setKeyword(String keyword) {
        // The keyword is used as userId in both requests and in the adapter.
        userId = keyword;
    }

    @Override
    public void showLoading() {
        // Lazy lookup for calls that arrive before onViewCreated; this needs rootView from
        // onCreateView.
        if(couponLayout == null) {
            couponLayout = (CouponLayoutManager)rootView.findViewById(R.id.coupon_layout_unused);
        }
        if(couponLayout != null){
            couponLayout.showFifthPage();
        }else {
            Logger.d(TAG,"networkStatusBad: couponLayoutManager 是 null");
        }
    }

    @Override
    public void hideLoading() {
        // No lookup or null check here, so couponLayout must already be set.
        couponLayout.showSecondPage();
    }
}
