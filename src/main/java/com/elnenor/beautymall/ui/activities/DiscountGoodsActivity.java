/*
 * A screen that lists the goods a given coupon instance can be used on. It loads them 20 per page
 * from a signed JSON request and keeps a cart count badge up to date from a second signed request.
 * Pull-to-refresh and returning to the screen reload page 1 and replace the list. Scrolling to the
 * end asks for the next page and appends it to the same list. One list object is shared with the
 * adapter and changed in place, followed by notifyDataSetChanged. The hasData flag and the last
 * cart count decide whether the cart badge is shown once loading ends.
 */
package com.elnenor.beautymall.ui.activities;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.adapters.DiscountGoodsRecyclerAdapter;
import com.elnenor.beautymall.bean.DiscountBean;
import com.elnenor.beautymall.bean.DiscountGoodsBean;
import com.elnenor.beautymall.bean.RequestDiscountGoodsBean;
import com.elnenor.beautymall.bean.beauty_mall.ShoppingBagNumBean;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.http.RetrofitManager;
import com.elnenor.beautymall.ui.activities.goodsDetails.GoodsDetailsActivity;
import com.elnenor.beautymall.utils.ActivityNavigator;
import com.elnenor.beautymall.utils.ClickUtils;
import com.elnenor.beautymall.utils.LogUtils2;
import com.elnenor.beautymall.utils.SignUtils;
import com.elnenor.beautymall.utils.ToastUtils2;
import com.elnenor.beautymall.views.irecyclerview.IRecyclerView;
import com.elnenor.beautymall.views.irecyclerview.IntegrationFooterView;
import com.elnenor.beautymall.views.irecyclerview.LoadMoreListener2;
import com.elnenor.beautymall.views.irecyclerview.RefreshListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as its own click, item-click, load-more and refresh listener, so every callback runs
 * against the fields below.
 */
public class DiscountGoodsActivity extends BeautyMallBaseActivity
        implements View.OnClickListener, DiscountGoodsRecyclerAdapter.OnItemClickListener, LoadMoreListener2, RefreshListener {

    private TextView titleView;
    private ImageView backButton;
    private IRecyclerView recyclerView;
    private IntegrationFooterView footerView;
    /**
     * Created once and handed to the adapter, which reads this same object, so loads change it in
     * place and never replace it.
     */
    private ArrayList<DiscountGoodsBean> goodsList;
    private DiscountGoodsRecyclerAdapter adapter;
    private RelativeLayout errorLayout;
    private ImageView cartButton;
    private TextView cartBadge;
    /**
     * Last count the server returned; the list callbacks use it to decide whether the badge is
     * shown after a load.
     */
    private int cartCount;
    /**
     * True only after the latest first-page load succeeded; while false, a cart count reply
     * updates the badge's size and text but does not make it visible.
     */
    private boolean hasData;
    /**
     * Stays null unless the intent carried the extra, and onRefresh sends no request while it is
     * null.
     */
    private String couponInstanceId;
    private String intentCouponId;
    /**
     * One-based page of the last list request; a failed load-more puts it back so the next try
     * asks for the same page.
     */
    private int page = 1;
    private ImageView errorImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only the user id is checked here, unlike onRefresh, which also needs a coupon instance
        // id.
        if (!TextUtils.isEmpty(BeautyUser.userId)) {
            queryShoppingBagCount();
            loadDiscountGoods();
        }
    }

    private void readCouponIntent() {
        Intent intent = getIntent();
        intentCouponId = intent.getStringExtra("COUPONINSTANCE_ID");
        LogUtils2.log("DiscountGoodsActivity", "couponInstanceId" + intentCouponId);
        // A missing extra leaves any earlier value in place rather than clearing it.
        if (intentCouponId != null) {
            couponInstanceId = intentCouponId;
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_discount_goods);
        readCouponIntent();
        titleView = (TextView) findViewById(R.id.txt_mall_toolbar_title);
        backButton = (ImageView) findViewById(R.id.img_mall_toolbar_back);
        errorLayout = (RelativeLayout) findViewById(R.id.rl_loading_err);
        errorImage = (ImageView) errorLayout.findViewById(R.id.im_loading_no_exist);
        cartButton = (ImageView) findViewById(R.id.im_project_detail_fab);
        cartBadge = (TextView) findViewById(R.id.tv_project_detail_angle);
    }

    private void initRecyclerView() {
        //实例化控件+布局管理器
        recyclerView = (IRecyclerView) findViewById(R.id.irv_discount_goods);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        //加载更多控件
        footerView = (IntegrationFooterView) recyclerView.getLoadMoreFooterView();
        // Guarded so a second call keeps the list that already holds loaded goods.
        if (goodsList == null) {
            goodsList = new ArrayList<>();
        }
        //实例化Adapter
        adapter = new DiscountGoodsRecyclerAdapter(DiscountGoodsActivity.this, goodsList);
        //设置Adapter
        recyclerView.setIAdapter(adapter);
        //设置下拉刷新监听器
        recyclerView.setOnRefreshListener(this);
        //设置加载更多监听器
        recyclerView.setOnLoadMoreListener(this);
        //设置动画
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the refresh indicator is switched on after the view has been attached,
                // not while the layout is still being built.
                recyclerView.setRefreshing(true);
            }
        });

        // The dimension is cut to whole pixels by the int cast; see SpaceItemDecoration for which
        // row gets the gap.
        recyclerView.addItemDecoration(new SpaceItemDecoration((int) getResources().getDimension(R.dimen.x40)));
    }

    @Override
    protected void initData() {
        titleView.setText("可用商品");
        initRecyclerView();
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        // The adapter is created in initRecyclerView, so initData must have run before this or the
        // call throws NullPointerException.
        adapter.setClickListener(this);
        cartButton.setOnClickListener(this);
    }

    @Override
    public void onRefresh() {
        // Asks for the cart count and page 1 together; the two replies may arrive in either order.
        if (!TextUtils.isEmpty(BeautyUser.userId) && couponInstanceId != null) {
            queryShoppingBagCount();
            loadDiscountGoods();
        }

    }

    @Override
    public void onLoadMore() {
        if (footerView.canLoadMore()) {
            // Paging waits until the first page has put items in the adapter, and the footer shows
            // LOADING before the request goes out.
            if (adapter.getItemCount() > 0) {
                footerView.setStatus(IntegrationFooterView.Status.LOADING);
                loadMoreGoods();
            }
        }
    }


    @Override
    public void onClick(View v) {
        if (R.id.img_mall_toolbar_back == v.getId()) {
            finish();
        } else if (R.id.im_project_detail_fab == v.getId()) {
            //防重复点击
            if (ClickUtils.isValidClick()) {
                ActivityNavigator.goToActivityWithLogin(this, ShoppingBagActivity.class);
            }
        }
    }

    private void queryShoppingBagCount() {
        // The same timestamp is signed and sent, so the signature matches the body; appChannel is
        // part of both.
        final String timestamp = String.valueOf(System.currentTimeMillis());
        //加密
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", BeautyUser.userId);
        map.put("appChannel", BeautyUser.appSourceCode);
        map.put("timestamp", timestamp);
        final String sign = SignUtils.sign(map);
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", BeautyUser.userId);
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("appChannel", BeautyUser.appSourceCode);
            jsonObject.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RetrofitManager.getInstance(RetrofitManager.Status.SHOPCENTER)
                .requestShoppingBagNum(String.valueOf(jsonObject), new RetrofitManager.ResultCallback<ShoppingBagNumBean>() {
                    @Override
                    public void onSuccess(Call<ShoppingBagNumBean> call, Response<ShoppingBagNumBean> response) {
                        ShoppingBagNumBean data = response.body();
                        // The body is read only after HTTP 200, because the short-circuit skips
                        // getCode when the status is anything else.
                        if (response.code() == 200 && data.getCode() == 200) {
                            cartCount = data.getData();
                            //判断是否有购物车数量
                            if (data.getData() == 0) {
                                cartBadge.setVisibility(View.GONE);
                            } else if (data.getData() > 0 && data.getData() < 10) {
                                // Counts 1 to 9 get a square x28 badge; larger counts, and
                                // negative ones, fall to the else branch with a wider x36 badge.
                                ViewGroup.LayoutParams layoutParams = cartBadge.getLayoutParams();
                                int width = (int) getResources().getDimension(R.dimen.x28);
                                int height = (int) getResources().getDimension(R.dimen.x28);
                                layoutParams.width = width;
                                layoutParams.height = height;
                                // The badge stays hidden until the goods list has loaded; the list
                                // callbacks show it later based on cartCount.
                                if (hasData) {
                                    cartBadge.setVisibility(View.VISIBLE);
                                }
                                cartBadge.setLayoutParams(layoutParams);
                                cartBadge.setText(String.valueOf(data.getData()));
                            } else {
                                // Wider badge for counts of 10 or more so two or more digits fit.
                                ViewGroup.LayoutParams layoutParams = cartBadge.getLayoutParams();
                                int width = (int) getResources().getDimension(R.dimen.x36);
                                int height = (int) getResources().getDimension(R.dimen.x28);
                                layoutParams.width = width;
                                layoutParams.height = height;
                                if (hasData) {
                                    cartBadge.setVisibility(View.VISIBLE);
                                }
                                cartBadge.setLayoutParams(layoutParams);
                                cartBadge.setText(String.valueOf(data.getData()));
                            }
                        }

                    }

                    // A failed count request changes nothing, so cartCount and the badge keep
                    // their previous values.
                    @Override
                    public void onError(Call<ShoppingBagNumBean> call, Throwable t) {

                    }
                });
    }

    private void loadDiscountGoods() {
        //初始化page
        page = 1;
        // Same page size as loadMoreGoods, because loadMoreGoods compares the list length against
        // the server total and assumes the pages line up.
        int size = 20;
        final long timestamp = new Date().getTime();
        // A local copy so the signed map and the JSON body use the same value even if the field
        // changes later.
        String couponInstanceId = this.couponInstanceId;
        HashMap<String, String> map = new HashMap<>();
        map.put("size", String.valueOf(size));
        map.put("page", String.valueOf(page));
        map.put("couponInstanceId", couponInstanceId);
        map.put("userId", BeautyUser.userId);
        map.put("timestamp", String.valueOf(timestamp));
        final String sign = SignUtils.sign(map);
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("size", String.valueOf(size));
            jsonObject.put("page", String.valueOf(page));
            jsonObject.put("couponInstanceId", String.valueOf(couponInstanceId));
            jsonObject.put("userId", BeautyUser.userId);
            jsonObject.put("timestamp", String.valueOf(timestamp));
            jsonObject.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RetrofitManager.getInstance(RetrofitManager.Status.INTEGRATION)
                .requestDiscount(jsonObject.toString(), new RetrofitManager.ResultCallback<DiscountBean>() {
                    @Override
                    public void onSuccess(Call<DiscountBean> call, Response<DiscountBean> response) {
                        //关闭下拉刷新样式
                        recyclerView.setRefreshing(false);
                        // Set on every reply, including error replies, so a LOADING or ERROR
                        // footer left by paging is cleared.
                        footerView.setStatus(IntegrationFooterView.Status.GONE);
                        cartButton.setVisibility(View.VISIBLE);
                        // The cart button is shown before the result is checked; the failure
                        // branch below may hide it again.
                        cartBadge.setVisibility(cartCount > 0 ? View.VISIBLE : View.GONE);
                        //判断是否成功
                        if (response.code() == 200 && response.body().getCode() == 200) {
                            // Both the HTTP status and the body code must be 200 to count as
                            // success.
                            errorLayout.setVisibility(View.GONE);
                            hasData = true;
                            final DiscountBean.DataBean data = response.body().getData();
                            // The list is cleared and rebuilt, not merged, so a refresh after
                            // paging shrinks it back to the first 20 rows.
                            if (goodsList != null) {
                                goodsList.clear();
                            }
                            for (int i = 0; i < data.getRows().size(); i++) {
                                DiscountBean.DataBean.RowsBean rowsBean = data.getRows().get(i);
                                DiscountGoodsBean discountGoodsBean = new DiscountGoodsBean(rowsBean.getGoodsId(), rowsBean.getTitle(), rowsBean.getPicUrl(), rowsBean.getMarketPrice(), rowsBean.getPrice(), rowsBean.getCredit(), rowsBean.getStatus(), rowsBean.getCostType());
                                goodsList.add(discountGoodsBean);
                            }

                            // One full notify covers both the clear and the additions.
                            adapter.notifyDataSetChanged();

                        } else {
                            // After a failure, the error screen appears only when nothing is shown
                            // yet; otherwise the old rows stay and a toast reports the failure.
                            hasData = false;
                            //数据请求错误
                            if (goodsList == null || goodsList.size() == 0) {
                                //显示刷新错误界面
                                errorLayout.setVisibility(View.VISIBLE);
                                ((TextView) errorLayout.findViewById(R.id.tv_loading_err)).setText(R.string.bm_loading_failed);
                                // The cart button is hidden, not removed, while the error screen
                                // covers the list.
                                cartButton.setVisibility(View.INVISIBLE);
                                cartBadge.setVisibility(View.GONE);

                            } else {
                                //用户已有浏览内容，只提示数据获取失败
                                cartButton.setVisibility(View.VISIBLE);
                                cartBadge.setVisibility(cartCount > 0 ? View.VISIBLE : View.GONE);
                                ToastUtils2.showOfflineToast((Application) getApplicationContext(), getString(R.string.bm_loading_failed));
                            }
                        }
                    }

                    @Override
                    public void onError(Call<DiscountBean> call, Throwable t) {
                        //关闭下拉刷新样式
                        recyclerView.setRefreshing(false);
                        // Unlike the reply path, the footer status is not reset here.
                        hasData = false;
                        // Same empty or non-empty split as an error reply, but with the
                        // no-internet text and image.
                        if (goodsList == null || goodsList.size() == 0) {
                            //显示刷新错误界面
                            errorLayout.setVisibility(View.VISIBLE);
                            ((TextView) errorLayout.findViewById(R.id.tv_loading_err)).setText(R.string.bm_loading_err_no_internet);
                            //显示断网的图片
                            errorImage.setImageResource(R.drawable.bm_request_err_g);
                            cartButton.setVisibility(View.INVISIBLE);
                            cartBadge.setVisibility(View.GONE);

                        } else {
                            //用户已有浏览内容，只提示数据获取失败
                            ToastUtils2.showOfflineToast((Application) getApplicationContext(), getString(R.string.bm_loading_err_no_internet_));
                            cartButton.setVisibility(View.VISIBLE);
                            cartBadge.setVisibility(cartCount > 0 ? View.VISIBLE : View.GONE);
                        }

                    }
                });
    }

    private void loadMoreGoods() {
        //页面+1
        page += 1;
        // Each step moves one page forward before the request, so page 2 asks for rows 21 to 40.
        int size = 20;
        final long timestamp = new Date().getTime();
        String couponInstanceId = this.couponInstanceId;

        HashMap<String, String> map = new HashMap<>();
        map.put("size", String.valueOf(size));
        map.put("page", String.valueOf(page));
        map.put("couponInstanceId", couponInstanceId);
        map.put("userId", BeautyUser.userId);
        map.put("timestamp", String.valueOf(timestamp));
        String sign = SignUtils.sign(map);
        Log.i("DiscountGoodsActivity", "timestamp: " + timestamp + "sign:" + sign);
        RequestDiscountGoodsBean requestDiscountGoodsBean =
                new RequestDiscountGoodsBean(BeautyUser.userId, couponInstanceId, String.valueOf(page), String.valueOf(size), String.valueOf(timestamp), sign);
        // This body is built by Gson from a bean instead of a JSONObject; its signature covers the
        // same five keys as the first-page request.
        Gson gson = new Gson();
        String json = gson.toJson(requestDiscountGoodsBean);
        RetrofitManager.getInstance(RetrofitManager.Status.INTEGRATION)
                .requestDiscount(json, new RetrofitManager.ResultCallback<DiscountBean>() {
                    @Override
                    public void onSuccess(Call<DiscountBean> call, Response<DiscountBean> response) {
                        //关闭下拉刷新样式
                        recyclerView.setRefreshing(false);
                        DiscountBean data = response.body();
                        //数据请求成功
                        if (response.code() == 200 && data.getCode() == 200) {
                            errorLayout.setVisibility(View.GONE);
                            DiscountBean.DataBean dataBean = data.getData();
                            // The end is detected one request late. With a total of 35, page 2
                            // brings the list from 20 to 35, and only the page 3 reply, whose rows
                            // are not appended, sets THE_END.
                            if (goodsList.size() >= dataBean.getTotal()) {
                                footerView.setStatus(IntegrationFooterView.Status.THE_END);
                            } else {
                                if (response.body().getData() != null && response.body().getData().getRows() != null) {
                                    for (int i = 0; i < dataBean.getRows().size(); i++) {
                                        DiscountBean.DataBean.RowsBean rowsBean = dataBean.getRows().get(i);
                                        DiscountGoodsBean discountGoodsBean = new DiscountGoodsBean(rowsBean.getGoodsId(), rowsBean.getTitle(), rowsBean.getPicUrl(), rowsBean.getMarketPrice(), rowsBean.getPrice(), rowsBean.getCredit(), rowsBean.getStatus(), rowsBean.getCostType());
                                        goodsList.add(discountGoodsBean);
                                    }
                                }
                                footerView.setStatus(IntegrationFooterView.Status.GONE);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // Undoing the increment means a retry asks again for the page that
                            // failed. Example: page 1 is loaded, the request for page 2 fails, and
                            // page goes back to 1, so the next load-more sends 2 again.
                            if (page > 1) {
                                page--;
                            }
                            footerView.setStatus(IntegrationFooterView.Status.ERROR);
                            ToastUtils2.showOfflineToast((Application) getApplicationContext(), getString(R.string.bm_loading_err));
                        }
                    }

                    @Override
                    public void onError(Call<DiscountBean> call, Throwable t) {
                        // Network failure rolls the page back the same way as an error reply, and
                        // the footer shows ERROR.
                        if (page > 1) {
                            page--;
                        }
                        recyclerView.setRefreshing(false);
                        footerView.setStatus(IntegrationFooterView.Status.ERROR);
                        ToastUtils2.showOfflineToast((Application) getApplicationContext(), getString(R.string.bm_loading_err_no_internet_));

                    }
                });
    }

    @Override
    public void onItemClick(View v, DiscountGoodsBean data) {
        // A null id skips navigation; otherwise the id goes through Integer.valueOf and is stored
        // as a long under "goodsId" for the detail screen.
        if (data.goodsId != null) {
            Log.e("DiscountGoodsActivity", "data.goodsId: " + data.goodsId);
            Bundle bundle = new Bundle();
            bundle.putLong("goodsId", Integer.valueOf(data.goodsId));
            goToActivity(GoodsDetailsActivity.class, bundle);
        }
    }

    /**
     * Adds vertical space above a single row instead of between every pair of rows.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        int spacing;

        public SpaceItemDecoration(int space) {
            this.spacing = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Only the view at layout position 2 gets a top offset of spacing pixels; every other
            // row keeps what the super call set.
            if (parent.getLayoutManager().getPosition(view) == 2)
                outRect.top = spacing;
        }
    }
}
