/*
 * Wraps Retrofit calls to the mall's backend services. There is one lazily built instance per
 * Status, each bound to its own base URL, and all of them share one static OkHttpClient. Each
 * public request method turns its input into a JSON request body, multipart parts or a query map,
 * gets the matching Call from the BeautyMallApi proxy, and hands it to executeCall. executeCall
 * enqueues the call and, for an HTTP 200 reply, reads the business "code" inside the body and may
 * toast a prompt; it then passes the untouched response to ResultCallback.onSuccess. Transport
 * failures while the device is online become a synthetic 555 error response, also sent to
 * onSuccess, so callers must inspect the response rather than rely on onError.
 */
package com.elnenor.beautymall.http;

import android.util.Log;
import android.widget.Toast;

import com.elnenor.beautymall.BeautyMallConfig;
import com.elnenor.beautymall.R;
import com.elnenor.beautymall.bean.AlipayResultBean;
import com.elnenor.beautymall.bean.CouponCenterBean;
import com.elnenor.beautymall.bean.DiscountBean;
import com.elnenor.beautymall.bean.ExchangeCouponBean;
import com.elnenor.beautymall.bean.FlashSaleBean;
import com.elnenor.beautymall.bean.HttpBean;
import com.elnenor.beautymall.bean.LogisticsDetail;
import com.elnenor.beautymall.bean.OssInfo;
import com.elnenor.beautymall.bean.RefundBean;
import com.elnenor.beautymall.bean.RefundGoodsListBean;
import com.elnenor.beautymall.bean.RefundSchedule;
import com.elnenor.beautymall.bean.SeaAmoyBean;
import com.elnenor.beautymall.bean.beauty_mall.CouponInGoodsBean;
import com.elnenor.beautymall.bean.beauty_mall.GoodSDetailBean;
import com.elnenor.beautymall.bean.beauty_mall.GoodsDetailBean;
import com.elnenor.beautymall.bean.beauty_mall.ProjectDetailsBean;
import com.elnenor.beautymall.bean.beauty_mall.ProjectListBean;
import com.elnenor.beautymall.bean.beauty_mall.ShoppingBagNumBean;
import com.elnenor.beautymall.bean.beauty_mall.StoreTermBean;
import com.elnenor.beautymall.bean.beauty_mall.TopicUpdataTime;
import com.elnenor.beautymall.bean.coupon.CodeCoupon;
import com.elnenor.beautymall.bean.goods.GoodsBeautyNote;
import com.elnenor.beautymall.bean.homepage.HomePageBean;
import com.elnenor.beautymall.bean.integrationBean.DetailIntegrationBean;
import com.elnenor.beautymall.bean.integrationBean.IntegrationRecommendBean;
import com.elnenor.beautymall.bean.integrationBean.MyIntegrationBean;
import com.elnenor.beautymall.bean.myorder.AddressCodeVersion;
import com.elnenor.beautymall.bean.myorder.CancelOrder;
import com.elnenor.beautymall.bean.myorder.CreateNote;
import com.elnenor.beautymall.bean.myorder.MyOrder;
import com.elnenor.beautymall.bean.myorder.OrderBeautyNote;
import com.elnenor.beautymall.bean.myorder.OrderDetailBean;
import com.elnenor.beautymall.bean.myorder.OrderDetailUnpaid;
import com.elnenor.beautymall.bean.myorder.RepayBean;
import com.elnenor.beautymall.bean.passwordSettingBean.ConfirmCodeBean;
import com.elnenor.beautymall.bean.passwordSettingBean.SetPasswordBean;
import com.elnenor.beautymall.bean.passwordSettingBean.VerifyConfirmCodeBean;
import com.elnenor.beautymall.bean.passwordSettingBean.VerifyPasswordBean;
import com.elnenor.beautymall.bean.placeorder.AddressList;
import com.elnenor.beautymall.bean.placeorder.BeautyPay;
import com.elnenor.beautymall.bean.placeorder.CouponList;
import com.elnenor.beautymall.bean.placeorder.ProvienceCity;
import com.elnenor.beautymall.bean.placeorder.SubmitOrderResponse;
import com.elnenor.beautymall.bean.placeorder.UserHaiTao;
import com.elnenor.beautymall.bean.shopbag.AddressAdd;
import com.elnenor.beautymall.bean.shopbag.GoPayResponse;
import com.elnenor.beautymall.bean.shopbag.ShopBag;
import com.elnenor.beautymall.bean.shopbag.ShopBagAddGoods;
import com.elnenor.beautymall.bean.shopbag.ShopItemDelete;
import com.elnenor.beautymall.bean.shopbag.ShopItemsDelete;
import com.elnenor.beautymall.bean.shopbag.ShopPlus;
import com.elnenor.beautymall.bean.shopbag.ShopReduce;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.utils.LogUtils2;
import com.elnenor.beautymall.utils.ToastUtils2;
import com.alipay.android.phone.mrpc.core.NetworkUtils;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The constructor is private, so instances come only from getInstance. The request methods are
 * instance methods because each instance's apiService targets a different host.
 */
public class RetrofitManager {

    /**
     * Log tag for the business-code warnings and transport-failure errors written by executeCall.
     */
    public static final String TAG = RetrofitManager.class.getSimpleName();
    /**
     * Media type attached to every body this class builds, including the multipart text fields and
     * the image file parts, so those parts are also labelled application/json.
     */
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    //定义OKHttpClient对象
    private static OkHttpClient httpClient;
    /**
     * Built once in the constructor and only used there to create apiService.
     */
    Retrofit retrofit;
    /**
     * Each instance creates its own interceptor, but only the instance whose constructor first
     * runs initHttpClient has its interceptor added to the shared client.
     */
    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
            new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String s) {
                    // Every line OkHttp logs is routed through LogUtils2.debug under one fixed
                    // tag. At BODY level this includes headers and full request and response
                    // bodies.
                    LogUtils2.debug("RetrofitLog", "retrofitBack = " + s);
                }
            });
    /**
     * Retrofit proxy bound to this instance's base URL; every request method sends its Call
     * through it.
     */
    BeautyMallApi apiService;
    /**
     * Part map reused by requestRefundWithImages across calls on the same instance; it is created
     * on first use and cleared on later uses.
     */
    private Map<String, RequestBody> multipartBodies;
    /**
     * One cached instance per Status kind, except LOGISTICS, which is stored in
     * orderCenterManager. All of them are created under the RetrofitManager class lock.
     */
    private static RetrofitManager topicManager, integrationManager, shopCenterManager, orderCenterManager, passwordSetManager, flashSaleManager;

    /**
     * The level is set before initHttpClient so that, if this instance's interceptor becomes the
     * shared one, full bodies are logged from the first request on.
     */
    private RetrofitManager(Status status) {
        //创建日志输出
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Must run before the Retrofit builder below, because client(httpClient) rejects a null
        // client.
        initHttpClient();
        // Every one of the seven Status values overwrites this below. Retrofit's baseUrl rejects
        // an empty string, so a Status with no case would fail at the builder.
        String baseUrl = "";
        // Two flags pick one of three hosts. With isDebugModel false the public host is used; in
        // debug mode isDevelopModel chooses between the first and second literal. For example,
        // SHOPCENTER with isDebugModel true and isDevelopModel false takes the middle literal on
        // port 28001.
        switch (status) {
            case TOPIC:
                baseUrl = BeautyUser.isDebugModel ? BeautyUser.isDevelopModel ? "http://192.168.4.101:26001/" : "http://203.0.113.10:26001/" : "http://topic.openapi.example/";
                break;
            case SHOPCENTER:
                baseUrl = BeautyUser.isDebugModel ? BeautyUser.isDevelopModel ? "http://192.168.4.101:28001/" : "http://203.0.113.10:28001/" : "http://goods.openapi.example/";
                break;
            case INTEGRATION:
                baseUrl = BeautyUser.isDebugModel ? BeautyUser.isDevelopModel ? "http://192.168.4.101:22001/" : "http://203.0.113.10:22001/" : "http://credit.openapi.example/";
                break;
            case ORDERCENTER:
                baseUrl = BeautyUser.isDebugModel ? BeautyUser.isDevelopModel ? "http://192.168.4.101:24001/" : "http://203.0.113.10:24001/" : "http://order.openapi.example/";
                break;
            case PASSWORDSET:
                baseUrl = BeautyUser.isDebugModel ? BeautyUser.isDevelopModel ? "http://192.168.4.101:20001/" : "http://203.0.113.10:443/" : "http://account.example/";
                break;
            case FLASHSALE:
                // FLASHSALE ignores isDevelopModel. In debug mode it uses the same URL as
                // INTEGRATION's non-develop debug choice, and in release the same host as
                // INTEGRATION.
                baseUrl = BeautyUser.isDebugModel ? "http://203.0.113.10:22001/" : "http://credit.openapi.example/";
                break;
            case LOGISTICS:
                // LOGISTICS resolves to exactly the same three URLs as ORDERCENTER.
                baseUrl = BeautyUser.isDebugModel ? BeautyUser.isDevelopModel ? "http://192.168.4.101:24001/" : "http://203.0.113.10:24001/" : "http://order.openapi.example/";
                break;
        }
        // Every instance gets the shared client and a Gson converter, so each response body is
        // parsed into the bean type its BeautyMallApi method declares. All base URLs here end in a
        // slash, as Retrofit requires.
        retrofit = new Retrofit.Builder().client(httpClient).baseUrl(baseUrl).addConverterFactory(GsonConverterFactory
                .create(new Gson())).build();
        apiService = retrofit.create(BeautyMallApi.class);
    }

    /**
     * Double-checked creation of the static client. The builder captures the loggingInterceptor of
     * whichever instance gets here first.
     */
    private void initHttpClient() {
        if (httpClient == null) {
            synchronized (RetrofitManager.class) {
                if (httpClient == null) {
                    // 10 * 1000 ms gives 10 seconds each for connect, write and read.
                    httpClient = new OkHttpClient.Builder()
                            .connectTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                            .writeTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                            .readTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                            .addInterceptor(loggingInterceptor)  //输出日志
                            .build();
                }
            }
        }
    }

    /**
     * Returns the cached instance for the given Status and builds it on first use. The same check,
     * lock and re-check pattern repeats in each case.
     */
    public static RetrofitManager getInstance(Status status) {
        switch (status) {
            case TOPIC:
                // The outer check skips the lock once the instance exists. The inner check, made
                // under the class lock, stops a thread that waited on the lock from building a
                // second instance.
                if (topicManager == null) {
                    synchronized (RetrofitManager.class) {
                        if (topicManager == null) {
                            topicManager = new RetrofitManager(status);
                        }
                    }
                }
                return topicManager;
            case SHOPCENTER:
                if (shopCenterManager == null) {
                    synchronized (RetrofitManager.class) {
                        if (shopCenterManager == null) {
                            shopCenterManager = new RetrofitManager(status);
                        }
                    }
                }
                return shopCenterManager;

            case INTEGRATION:
                if (integrationManager == null) {
                    synchronized (RetrofitManager.class) {
                        if (integrationManager == null) {
                            integrationManager = new RetrofitManager(status);
                        }
                    }
                }
                return integrationManager;
            case ORDERCENTER:
                if (orderCenterManager == null) {
                    synchronized (RetrofitManager.class) {
                        if (orderCenterManager == null) {
                            orderCenterManager = new RetrofitManager(status);
                        }
                    }
                }
                return orderCenterManager;
            case PASSWORDSET:
                if (passwordSetManager == null) {
                    synchronized (RetrofitManager.class) {
                        if (passwordSetManager == null) {
                            passwordSetManager = new RetrofitManager(status);
                        }
                    }
                }
                return passwordSetManager;
            case FLASHSALE:
                if (flashSaleManager == null) {
                    synchronized (RetrofitManager.class) {
                        if (flashSaleManager == null) {
                            flashSaleManager = new RetrofitManager(status);
                        }
                    }
                }
                return flashSaleManager;
            // Shares the order-center slot. Whichever of ORDERCENTER or LOGISTICS is requested
            // first builds it, and since both statuses map to the same URLs, the result points at
            // the same host either way.
            case LOGISTICS:
                //拿到订单中心的
                if (orderCenterManager == null) {
                    synchronized (RetrofitManager.class) {
                        if (orderCenterManager == null) {
                            orderCenterManager = new RetrofitManager(status);
                        }
                    }
                }
                return orderCenterManager;
            // Every Status constant has a case, so no current value reaches this. A null status
            // throws NullPointerException at the switch instead.
            default:
                return null;
        }

    }

    /**
     * Exposes the one OkHttpClient shared by all instances, with its timeouts and logging
     * interceptor, for callers that need raw OkHttp access.
     */
    public OkHttpClient getHttpClient() {
        if (httpClient == null) {
            initHttpClient();
        }
        return httpClient;
    }

    /**
     * The caller's JSON string is sent verbatim. Because it is not wrapped in String.valueOf, a
     * null string makes RequestBody.create throw instead of sending a body.
     */
    public void requestCouponCenter(String json, final ResultCallback<CouponCenterBean> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, json);
        executeCall(apiService.getAllCanReceiveCoupon(requestBody), callback);
    }

    /**
     * The JSONObject variants serialize with String.valueOf, which calls toString() to produce
     * compact JSON. A null object is sent as the text null.
     */
    public void requestExchangeCoupon(JSONObject jsonObject, final ResultCallback<ExchangeCouponBean> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(jsonObject));
        executeCall(apiService.receiveCouponByCredit(requestBody), callback);
    }

    public void requestDiscount(String json, final ResultCallback<DiscountBean> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, json);
        executeCall(apiService.pageGoodsByCoupon(requestBody), callback);
    }

    /**
     * Expected on a FLASHSALE instance, but the method exists on every instance and posts to
     * whatever host that instance is bound to.
     */
    public void requestFlashSale(String json, final ResultCallback<FlashSaleBean> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, json);
        executeCall(apiService.listFlashSale(requestBody), callback);
    }

    public void requestMyIntegration(JSONObject jsonObject, final ResultCallback<MyIntegrationBean> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(jsonObject));
        executeCall(apiService.getUserCreditWithRanking(requestBody), callback);
    }

    public void requestIntegrationRecommend(JSONObject jsonObject, final ResultCallback<IntegrationRecommendBean> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(jsonObject));
        executeCall(apiService.getCreditRecommendList(requestBody), callback);
    }

    /**
     * Sends the verification-code request through sendTransactionPasswordVerifyCode. The reply is
     * parsed as ConfirmCodeBean and reaches the callback like any other call.
     */
    public void requestConfirmCode(JSONObject jsonObject, final ResultCallback<ConfirmCodeBean> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(jsonObject));
        executeCall(apiService.sendTransactionPasswordVerifyCode(requestBody), callback);
    }

    public void requestVerifyConfirmCode(JSONObject jsonObject, final ResultCallback<VerifyConfirmCodeBean> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(jsonObject));
        executeCall(apiService.validateVerifyCode(requestBody), callback);
    }

    public void requestDetailIntegration(JSONObject jsonObject, final ResultCallback<DetailIntegrationBean> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(jsonObject));
        executeCall(apiService.getUserCreditLogByDays(requestBody), callback);
    }

    public void requestSetPassword(JSONObject jsonObject, final ResultCallback<SetPasswordBean> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(jsonObject));
        executeCall(apiService.changeTransactionPassword(requestBody), callback);
    }

    /**
     * String.valueOf on a String turns null into the literal body null instead of throwing. This
     * differs from the methods that pass json directly, such as requestCouponCenter.
     */
    public void requestStoreTerm(String json, final ResultCallback<StoreTermBean> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(json));
        executeCall(apiService.getCreditRule(requestBody), callback);
    }

    public void requestVerifyPassword(JSONObject jsonObject, final ResultCallback<VerifyPasswordBean> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(jsonObject));
        executeCall(apiService.validateTransactionPassword(requestBody), callback);
    }

    public void requestAlipayResult(JSONObject jsonObject, final ResultCallback<AlipayResultBean> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(jsonObject));
        executeCall(apiService.payNotifyAlipay(requestBody), callback);
    }

    /**
     * Posts to getOrderDetail and parses the reply as OrderDetailBean.
     */
    public void requestOrderDetail(String json, final ResultCallback<OrderDetailBean> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(json));
        executeCall(apiService.getOrderDetail(requestBody), callback);
    }

    /**
     * 未完成的
     */
    public void requestUnpaidOrderDetail(String json, final ResultCallback<OrderDetailUnpaid> callback) {
        // Same body handling as requestOrderDetail, but it goes to getOrderDetailUnpaid and the
        // reply is parsed as OrderDetailUnpaid.
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(json));
        executeCall(apiService.getOrderDetailUnpaid(requestBody), callback);
    }

    /**
     * Posts to the confirmGoods endpoint, yet parses the reply into the same OrderDetailBean type
     * that requestOrderDetail uses.
     */
    public void requestOrderDetailV2(String json, final ResultCallback<OrderDetailBean> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(json));
        executeCall(apiService.confirmGoods(requestBody), callback);
    }

    public void requestProjectList(String json, final ResultCallback<ProjectListBean> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, json);
        executeCall(apiService.findTopicList(requestBody), callback);
    }

    public void requestHomePage(String json, final ResultCallback<HomePageBean> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, json);
        executeCall(apiService.getHomePageInfo(requestBody), callback);
    }

    public void requestTopicUpdateTime(String json, final ResultCallback<TopicUpdataTime> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, json);
        // Goes to checkRedPoint; the reply is parsed into TopicUpdataTime.
        executeCall(apiService.checkRedPoint(requestBody), callback);
    }

    public void requestStoreTermDetail(String json, final ResultCallback<StoreTermBean> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, json);
        executeCall(apiService.getMallRule(requestBody), callback);
    }

    public void requestProjectDetails(String json, final ResultCallback<ProjectDetailsBean> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, json);
        executeCall(apiService.queryTopicInfo(requestBody), callback);
    }

    public void requestShoppingBagNum(String json, final ResultCallback<ShoppingBagNumBean> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, json);
        executeCall(apiService.getCartCount(requestBody), callback);
    }

    public void requestGoodsDetail(String json, final ResultCallback<GoodsDetailBean> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, json);
        executeCall(apiService.getGoodsDetails(requestBody), callback);
    }

    /**
     * Differs from requestGoodsDetail in both endpoint (getGoodsDetail) and bean type
     * (GoodSDetailBean versus GoodsDetailBean), despite the similar names.
     */
    public void getGoodsDetail(String json, final ResultCallback<GoodSDetailBean> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, json);
        executeCall(apiService.getGoodsDetail(requestBody), callback);
    }

    public void requestCouponInGoods(String json, final ResultCallback<CouponInGoodsBean> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, json);
        executeCall(apiService.findAllCouponListInGoods(requestBody), callback);
    }

    /**
     * The cart calls below all wrap json with String.valueOf and differ only in the endpoint and
     * the bean the reply is parsed into.
     */
    public void requestShopBag(String json, final ResultCallback<ShopBag> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(json));
        executeCall(apiService.getCartList(requestBody), callback);
    }

    public void requestShopPlus(String json, final ResultCallback<ShopPlus> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(json));
        executeCall(apiService.plusOneCartItem(requestBody), callback);
    }

    public void requestShopReduce(String json, final ResultCallback<ShopReduce> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(json));
        executeCall(apiService.minusOneCartItem(requestBody), callback);
    }

    public void requestShopItemDelete(String json, final ResultCallback<ShopItemDelete> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(json));
        executeCall(apiService.removeCartItem(requestBody), callback);
    }

    public void requestShopItemsDelete(String json, final ResultCallback<ShopItemsDelete> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(json));
        executeCall(apiService.removeCartItems(requestBody), callback);
    }

    /**
     * Raw json body, so null input throws here. The reply is the confirmOrder result as
     * GoPayResponse.
     */
    public void requestGoPay(String json, final ResultCallback<GoPayResponse> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, json);
        executeCall(apiService.confirmOrder(requestBody), callback);
    }

    public void requestSubmitOrder(String json, final ResultCallback<SubmitOrderResponse> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(json));
        executeCall(apiService.createOrder(requestBody), callback);
    }

    public void requestCouponList(String json, final ResultCallback<CouponList> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(json));
        executeCall(apiService.findCouponListInOrder(requestBody), callback);
    }

    public void requestUserHaiTao(String json, final ResultCallback<UserHaiTao> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(json));
        executeCall(apiService.saveUserHaitao(requestBody), callback);
    }

    /**
     * Posts to payTrade; the BeautyPay bean carries whatever that endpoint returns.
     */
    public void requestBeautyPay(String json, final ResultCallback<BeautyPay> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(json));
        executeCall(apiService.payTrade(requestBody), callback);
    }

    public void requestShopBagAddGoods(String json, final ResultCallback<ShopBagAddGoods> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(json));
        executeCall(apiService.addCartGoods(requestBody), callback);
    }

    public void requestMyOrder(String json, final ResultCallback<MyOrder> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(json));
        executeCall(apiService.listOrders(requestBody), callback);
    }

    public void requestCancelOrder(String json, final ResultCallback<CancelOrder> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(json));
        executeCall(apiService.cancelOrders(requestBody), callback);
    }

    public void requestRepay(String json, final ResultCallback<RepayBean> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(json));
        executeCall(apiService.rePay(requestBody), callback);
    }

    public void requestLogisticsDetail(String json, final ResultCallback<LogisticsDetail> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(json));
        executeCall(apiService.queryLogistics(requestBody), callback);
    }

    public void requestSeaAmoy(String json, final ResultCallback<SeaAmoyBean> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(json));
        executeCall(apiService.queryHaitaoAuditTrace(requestBody), callback);
    }

    public void requestRefundSchedule(String json, final ResultCallback<RefundSchedule> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(json));
        executeCall(apiService.queryRefundTrace(requestBody), callback);
    }

    public void requestRefund(String json, final ResultCallback<RefundBean> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(json));
        executeCall(apiService.refundOrder(requestBody), callback);
    }


    /**
     * Builds one text part per field plus one file part per image path, then calls applyAfterSale
     * with the images as a part map.
     */
    public void requestRefundWithImages(String uuid, String sign, String sts, String timestamp, String userId,
                                        String packageCode, String orderPackageItemIds,
                                        String refundType, String remarks, String refundReason,
                                        String refundAmount,
                                        ArrayList<String> imgPaths,
                                        final ResultCallback<RefundBean> callback) {
        // Each field goes through String.valueOf, so a null field is sent as the text null rather
        // than being omitted.
        RequestBody uuidRb = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(uuid));
        RequestBody signRb = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(sign));
        RequestBody stsRb = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(sts));
        RequestBody timestampRb = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(timestamp));
        RequestBody userIdRb = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(userId));
        RequestBody packageCodeRb = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(packageCode));
        RequestBody orderPackageItemIdsRb = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(orderPackageItemIds));
        RequestBody refundTypeRb = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(refundType));
        RequestBody remarksRb = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(remarks));
        RequestBody refundReasonRb = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(refundReason));
        RequestBody refundAmountRb = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(refundAmount));

        // Clearing instead of replacing keeps one map per instance and drops the previous call's
        // images before this call's are added.
        if (multipartBodies == null) {
            multipartBodies = new HashMap<>();
        } else {
            multipartBodies.clear();
        }
        // imgPaths must not be null. An empty list sends the text parts with no images. OkHttp
        // reads each file when the body is written, so a missing file surfaces through onFailure,
        // not here.
        for (int i = 0, size = imgPaths.size(); i < size; i++) {
            File upfile = new File(imgPaths.get(i));
            RequestBody itemImgRB = RequestBody.create(JSON_MEDIA_TYPE, upfile);
            // Retrofit places a part-map key inside name="..." of Content-Disposition, so this key
            // closes the name and appends a filename. For example, /sdcard/a.jpg yields
            // name="images"; filename="a.jpg". Two paths ending in the same file name give one
            // key, and the later file replaces the earlier.
            multipartBodies.put("images\"; filename=\"" + upfile.getName(), itemImgRB);
        }
        // the last two text parts go out as amount first, then reason
        executeCall(apiService.applyAfterSale(uuidRb, signRb, stsRb, timestampRb, userIdRb, packageCodeRb, orderPackageItemIdsRb, refundTypeRb, remarksRb, refundAmountRb, refundReasonRb, multipartBodies), callback);
    }

    /**
     * The add call returns AddressAdd; requestAddressUpdate below parses into the same type.
     */
    public void requestAddressAdd(String json, final ResultCallback<AddressAdd> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(json));
        executeCall(apiService.addUserAddress(requestBody), callback);
    }

    /**
     * 退款
     */
    public void requestRefundGoodsList(String json, final ResultCallback<RefundGoodsListBean> callback) {
        // Posts to listCanRefundItems; the reply is parsed as RefundGoodsListBean.
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(json));
        executeCall(apiService.listCanRefundItems(requestBody), callback);
    }

    /**
     * Posts to deleteUserAddress. The reply uses the generic HttpBean, so callers can only read
     * the fields that bean declares.
     */
    public void requestHttpBean(String json, final ResultCallback<HttpBean> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(json));
        executeCall(apiService.deleteUserAddress(requestBody), callback);
    }

    /**
     * Modifies an address through modifyUserAddress but reuses the AddressAdd bean for the reply.
     */
    public void requestAddressUpdate(String json, final ResultCallback<AddressAdd> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(json));
        executeCall(apiService.modifyUserAddress(requestBody), callback);
    }

    public void requestAddressList(String json, final ResultCallback<AddressList> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(json));
        executeCall(apiService.queryAddressList(requestBody), callback);
    }

    /**
     * Posts to setDefaultOrderAddress, with the same generic HttpBean reply as requestHttpBean;
     * only the endpoint tells the two apart.
     */
    public void requestHttpBeanAlt(String json, final ResultCallback<HttpBean> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(json));
        executeCall(apiService.setDefaultOrderAddress(requestBody), callback);
    }

    public void requestProvinceCity(String json, final ResultCallback<ProvienceCity> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(json));
        // Posts to queryAddress; the region data comes back as ProvienceCity.
        executeCall(apiService.queryAddress(requestBody), callback);
    }

    public void requestAddressCodeVersion(String json, final ResultCallback<AddressCodeVersion> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(json));
        // Posts to getAddressVersion and parses the reply as AddressCodeVersion.
        executeCall(apiService.getAddressVersion(requestBody), callback);
    }

    public void requestGoodsBeautyNote(String json, final ResultCallback<GoodsBeautyNote> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(json));
        // Posts to findFirstFewComments. requestGoodsBeautyNoteAlt below posts to pageComments,
        // and both parse into GoodsBeautyNote.
        executeCall(apiService.findFirstFewComments(requestBody), callback);
    }

    public void requestGoodsBeautyNoteAlt(String json, final ResultCallback<GoodsBeautyNote> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(json));
        executeCall(apiService.pageComments(requestBody), callback);
    }

    public void requestOrderBeautyNote(Map<String, Object> options, final ResultCallback<OrderBeautyNote> callback) {
        // The map is handed over unchanged, with no JSON body built. How its entries are encoded
        // is set by findCommentByPackageId's declaration.
        executeCall(apiService.findCommentByPackageId(options), callback);
    }

    public void requestCreateNote(String json, final ResultCallback<CreateNote> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(json));
        executeCall(apiService.createComment(requestBody), callback);
    }

    public void requestOssInfo(String json, final ResultCallback<OssInfo> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(json));
        // Posts to getCommentStsInfo; the reply is parsed into OssInfo.
        executeCall(apiService.getCommentStsInfo(requestBody), callback);
    }

    public void requestCodeCoupon(String json, final ResultCallback<CodeCoupon> callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(json));
        // Posts to receiveCoupon with String.valueOf handling; the reply is parsed as CodeCoupon.
        executeCall(apiService.receiveCoupon(requestBody), callback);
    }

    /**
     * The shared type T ties the Call's body type to the callback's type. enqueue runs the request
     * asynchronously, and Retrofit on Android delivers these callbacks on the main thread, where
     * the toasts below are shown.
     */
    private <T> void executeCall(Call<T> call, final ResultCallback<T> callback) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // Only HTTP 200 gets the business-code check. Any other HTTP status, such as 404
                // or 500, goes straight to onSuccess with no toast.
                if (response.code() == 200) {
                    Gson gson = new Gson();
                    // Re-serializes the parsed bean to read its code without knowing T. Only
                    // fields the bean class declares survive this step, so "code" and "error" are
                    // seen only if T has them. A null body becomes the text null, which JSONObject
                    // rejects, and the catch below handles it.
                    String json = gson.toJson(response.body());
                    Log.i("kk", "response.body().toString(): " + json);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // optInt returns 0 when code is missing or not numeric. Such a body still
                        // enters the error branch and is looked up as code 0.
                        int httpCode = jsonObject.optInt("code");
                        if (httpCode != 200) {
                            String error = jsonObject.optString("error");
                            // msg appears only in the warning log; tip decides whether a prompt
                            // toast is shown.
                            String msg = ErrorMessages.getErrorMessage(httpCode);
                            String tip = ErrorMessages.getPromptMessage(httpCode);
                            // 46001 always shows the server's own error text
                            if (tip != null && (!tip.equals("")) && httpCode != 46001) {
                                // Uses the application context, so the toast does not depend on a
                                // live activity. The negated dimension is passed as the toast
                                // offset.
                                ToastUtils2.showToastWithOffset(BeautyMallConfig.mApplication, tip, Toast.LENGTH_SHORT, (int) -(BeautyMallConfig.mApplication.getResources().getDimension(R.dimen.x24)));
                            } else if (httpCode == 46001) {
                                ToastUtils2.showToastWithOffset(BeautyMallConfig.mApplication, error, Toast.LENGTH_SHORT, (int) -(BeautyMallConfig.mApplication.getResources().getDimension(R.dimen.x24)));
                            }
                            LogUtils2.warn(TAG, "httpCode: " + error + "\t" + msg + "\t" + tip);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // Runs for every HTTP status and every business code. Callers must check
                // response.code() or isSuccessful() and the body's own code themselves.
                callback.onSuccess(call, response);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // An online failure is reported as a response, while an offline failure goes to
                // onError with the original throwable.
                if (NetworkUtils.isNetworkAvailable(BeautyMallConfig.mApplication)) {
                    // Response.error needs a raw response with a non-2xx code, and OkHttp's
                    // builder refuses to build without a request, protocol, code and message. The
                    // caller sees code 555, a null body() and an errorBody holding the message
                    // text.
                    Response<T> response = Response.error(ResponseBody.create(null, "加载失败了"), new okhttp3.Response.Builder().code(555).message("加载失败了").request(new Request.Builder().url("http://localhost/").build()).protocol(Protocol.HTTP_1_1).request(new Request.Builder().url("http://localhost/").build()).build());
                    // The original throwable is only logged here; the callback receives the
                    // synthetic response instead.
                    LogUtils2.error(TAG, "onFailure: " + t);
                    callback.onSuccess(call, response);
                } else {
                    // Reached only when NetworkUtils reports no network, so onError means offline,
                    // not a general failure.
                    callback.onError(call, t);
                }
            }
        });
    }

    /**
     * Selects both the base URL and the cached instance; LOGISTICS shares the ORDERCENTER
     * instance.
     */
    public enum Status {
        TOPIC, INTEGRATION, SHOPCENTER, ORDERCENTER, PASSWORDSET, FLASHSALE, LOGISTICS
    }

    /**
     * onSuccess receives every HTTP reply, plus online transport failures as code 555. onError
     * receives only failures while offline.
     */
    public interface ResultCallback<T> {
        void onSuccess(Call<T> call, Response<T> response);

        void onError(Call<T> call, Throwable t);
    }
}
