/*
 * Builds and sends payment-related requests to two backends through Retrofit. The Hangzhou service
 * takes POST bodies from HangzhouReqParamsBuilder and covers creating a payment and listing pay
 * channels. The Guangzhou service takes GET queries from buildParams and covers goods, orders,
 * order confirmation, order info and purchased goods. Most operations come as a create...Call
 * method that returns an unexecuted Call, plus a request... method that checks connectivity and
 * enqueues through executeCall. Methods that read the uid and token from Configure and enqueue do
 * nothing unless the user is logged in. Debug mode picks test hosts and beta paths.
 */
package cn.garmevio.jane.api.pay;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.api.pay.info.GoodsList;
import cn.garmevio.jane.api.pay.info.Order;
import cn.garmevio.jane.api.pay.info.OrderWrapper;
import cn.garmevio.jane.api.pay.info.Pay;
import cn.garmevio.jane.api.pay.info.PayChannel;
import cn.garmevio.jane.api.pay.info.PurchasedGoodsList;
import cn.garmevio.jane.api.pay.info.UpdateOrder;
import cn.garmevio.jane.exception.NetworkConnectionException;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.cyretro.beautyinfo.httpprotocol.BeautyHttpResponse;
import com.cyretro.beautyinfo.httpprotocol.BeautyInfoCallbackAdapter;
import com.cyretro.beautyinfo.httpprotocol.BeautyInfoReqParamsBuilder;
import com.cyretro.beautyinfo.httpprotocol.BeautyInfoReqParamsHelper;
import com.cyretro.beautyinfo.httpprotocol.hangzhou.HangzhouCallbackAdapter;
import com.cyretro.beautyinfo.httpprotocol.hangzhou.HangzhouHttpResponse;
import com.cyretro.beautyinfo.httpprotocol.hangzhou.HangzhouReqParamsBuilder;
import com.cyretro.beautyinfo.httpprotocol.retrofit.CallbackAdapter;
import com.cyretro.beautyinfo.httpprotocol.retrofit.ServiceGenerator;
import com.cyretro.beautyinfo.httpprotocol.retrofit.converter.BeautyInfoConverterFactory;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 支付请求工具
 */
public final class PayReq {

    /**
     * Built once per PayReq instance on the shared OkHttp client from ServiceGenerator. The host
     * is fixed here from Configure.isDebugMode(), while each Guangzhou method checks debug mode
     * again to choose the beta or prod path. A mode change after construction therefore alters the
     * path but not the host.
     */
    private final GuangzhouService guangzhouService = new Retrofit.Builder()
            .client(ServiceGenerator.getClient())
            .baseUrl(Configure.isDebugMode() ? GuangzhouConstant.TW_BASE_URL : GuangzhouConstant.OPEN_BASE_URL)
            .addConverterFactory(BeautyInfoConverterFactory.createDefault())
            .build()
            .create(GuangzhouService.class);

    /**
     * Also built once per instance on the shared client, but with a Gson converter, so
     * HangzhouHttpResponse bodies are parsed as plain JSON rather than through the BeautyInfo
     * converter. The account host is likewise fixed at construction.
     */
    private final HangzhouService hangzhouService = new Retrofit.Builder()
            .client(ServiceGenerator.getClient())
            .baseUrl(Configure.isDebugMode() ? HangzhouConstant.TEST_ACCOUNT_BASE_URL : HangzhouConstant.ACCOUNT_BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(HangzhouService.class);

    /**
     * 获取已登陆用户信息并创建支付请求
     */
    public Call<HangzhouHttpResponse<Pay>> getPay(String orderId) {
        String userId = Configure.getPocoUid();
        String userToken = Configure.getPocoAccessToken();
        return createPayCall(userId, userToken, orderId);
    }

    /**
     * 创建请求支付请求
     */
    public Call<HangzhouHttpResponse<Pay>> createPayCall(String userId, String userToken, String orderId) {
        // Stays null if building the body throws. The exception is discarded, so callers must
        // check the returned Call for null before using it.
        Call<HangzhouHttpResponse<Pay>> call = null;
        try {
            // Both values come from separate clock reads, timestamp in milliseconds and ctime in
            // whole seconds. For example, 1700000000123 gives timestamp "1700000000123" and ctime
            // "1700000000".
            final String timestamp = "" + System.currentTimeMillis();
            final String ctime = "" + System.currentTimeMillis() / 1000;
            // LinkedHashMap iterates in the order access_token, order_code, user_id when the map
            // is handed to toJson for the nested param field.
            Map<String, String> payload = new LinkedHashMap<>();
            payload.put("access_token", userToken);
            payload.put("order_code", orderId);
            payload.put("user_id", userId);
            // The body mixes plain fields with two JSON-encoded strings: param carries the user
            // payload, and come_from carries buildCommonParams() serialized by toJson.
            RequestBody requestBody = new HangzhouReqParamsBuilder()
                    .addParam("timestamp", timestamp)
                    .addParam("ctime", ctime)
                    .addParam("param", toJson(payload))
                    .addParam("userId", userId)
                    .addParam("is_enc", "0")
                    .addParam("app_name", "material_platform_android")
                    .addParam("orderId", orderId)
                    .addParam("come_from", toJson(buildCommonParams()))
                    .addParam("version", HangzhouConstant.API_VERSION)
                    .addParam("os_type", "android")
                    .toRequestBody();
            // Only creates the Call; nothing is sent until the caller executes or enqueues it.
            call = hangzhouService.createPay(requestBody);
        } catch (Exception ignore) {
        }
        return call;
    }

    // region 杭州支付接口
    /**
     * 请求支付(用户信息取于Configure)
     */
    public void requestPay(String orderId, HangzhouCallbackAdapter<Pay> callbackAdapter) {
        if (Configure.isLoggedIn()) {
            String userId = Configure.getPocoUid();
            String userToken = Configure.getPocoAccessToken();
            requestPayWithParams(userId, userToken, orderId, callbackAdapter);
        }
    }

    /**
     * 请求支付
     */
    public void requestPayWithParams(String userId, String userToken, String orderId, HangzhouCallbackAdapter<Pay> callbackAdapter) {
        // A null adapter turns the whole method into a no-op, because there would be nowhere to
        // report the result.
        if (callbackAdapter != null) {
            if (NetworkUtils.isConnected()) {
                Call<HangzhouHttpResponse<Pay>> call = null;
                try {
                    // Builds the same body, field for field, as createPayCall. Here, however, a
                    // build failure is reported to the adapter instead of being dropped.
                    final String timestamp = "" + System.currentTimeMillis();
                    final String ctime = "" + System.currentTimeMillis() / 1000;
                    Map<String, String> payload = new LinkedHashMap<>();
                    payload.put("access_token", userToken);
                    payload.put("order_code", orderId);
                    payload.put("user_id", userId);
                    RequestBody requestBody = new HangzhouReqParamsBuilder()
                            .addParam("timestamp", timestamp)
                            .addParam("ctime", ctime)
                            .addParam("param", toJson(payload))
                            .addParam("userId", userId)
                            .addParam("is_enc", "0")
                            .addParam("app_name", "material_platform_android")
                            .addParam("orderId", orderId)
                            .addParam("come_from", toJson(buildCommonParams()))
                            .addParam("version", HangzhouConstant.API_VERSION)
                            .addParam("os_type", "android")
                            .toRequestBody();
                    call = hangzhouService.createPay(requestBody);
                } catch (Exception e) {
                    // No Call exists yet, so onError receives null for it. The early return keeps
                    // executeCall from running with a null call.
                    callbackAdapter.onError(null, e);
                    return;
                }
                executeCall(call, callbackAdapter);
            } else {
                // Offline requests fail at once through the adapter with
                // NetworkConnectionException, without creating a Call.
                callbackAdapter.onError(null, NetworkConnectionException.just());
            }
        }
    }

    /**
     * 请求支付渠道集合
     */
    public void requestPayChannels(HangzhouCallbackAdapter<PayChannel> callbackAdapter) {
        if (callbackAdapter != null) {
            if (NetworkUtils.isConnected()) {
                Call<HangzhouHttpResponse<PayChannel>> call = null;
                try {
                    RequestBody requestBody = new HangzhouReqParamsBuilder()
                            .addParam("appChannel", "jane")
                            .addParam("timestamp", "" + System.currentTimeMillis())
                            .toRequestBody();
                    call = hangzhouService.queryPayChannels(requestBody);
                } catch (Exception e) {
                    // Errors from the params builder go to onError with a null call, the same way
                    // requestPayWithParams handles them.
                    callbackAdapter.onError(null, e);
                    return;
                }
                executeCall(call, callbackAdapter);
            } else {
                callbackAdapter.onError(null, NetworkConnectionException.just());
            }
        }
    }
    // endregion

    // region 广州支付接口

    // region 创建商品集合请求
    /**
     * 创建商品信息请求
     *
     * @return 商品信息响应
     */
    public Call<BeautyHttpResponse<GoodsList>> createGoodsListCall() {
        // The ternary evaluates only the chosen branch, so buildParams runs once. The empty map
        // means the query carries only the fields buildParams adds, with no user data.
        return Configure.isDebugMode() ?
                guangzhouService.getGoodsListBeta(GuangzhouConstant.REQ_URI.GOODS_LIST_REQ, buildParams(true, new HashMap<String, String>())):
                guangzhouService.getGoodsList(GuangzhouConstant.REQ_URI.GOODS_LIST_REQ, buildParams(true, new HashMap<String, String>()));
    }
    // endregion

    // region 请求商品集合
    /**
     * 请求该版本包含的所有付费商品
     *
     * @param callbackAdapter 处理回调的适配器
     */
    public void requestGoodsList(BeautyInfoCallbackAdapter<GoodsList> callbackAdapter) {
        // Has no login check, since the goods list request carries no user fields.
        if (callbackAdapter != null) {
            if (NetworkUtils.isConnected()) {
                // Uses createGoodsListCall, so the query matches the one callers get from that
                // method directly.
                executeCall(createGoodsListCall(), callbackAdapter);
            } else {
                callbackAdapter.onError(null, NetworkConnectionException.just());
            }
        }
    }
    // endregion

    // region 请求订单信息
    /**
     * 请求订单信息(用户信息取于Configure)
     *
     * @param payWay  支付渠道
     * @param goodsId 商品id
     * @return 订单信息响应
     */
    public Call<BeautyHttpResponse<Order>> createOrderCall(String payWay, String goodsId) {
        // Delegates with the uid and token from Configure and performs no login check, unlike
        // requestOrder.
        return createOrderCallWithUser(Configure.getPocoUid(), Configure.getPocoAccessToken(), payWay, goodsId);
    }

    /**
     * 请求订单信息
     *
     * @param userId      用户id
     * @param accessToken 用户token
     * @param payWay      支付渠道
     * @param goodsId     商品id
     * @return 订单信息响应
     */
    public Call<BeautyHttpResponse<Order>> createOrderCallWithUser(String userId, String accessToken, String payWay, String goodsId) {
        // These keys and the buildParams(true, ...) call match requestOrderWithUser, so both paths
        // send the same query for the same inputs.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("access_token", accessToken);
        params.put("pay_way", payWay);
        params.put("goods_id", goodsId);
        return Configure.isDebugMode() ?
                guangzhouService.createOrderBeta(GuangzhouConstant.REQ_URI.CREATE_ORDER_REQ, buildParams(true, params)):
                guangzhouService.createOrder(GuangzhouConstant.REQ_URI.CREATE_ORDER_REQ, buildParams(true, params));
    }
    // endregion

    // region 请求订单信息
    /**
     * 请求订单信息(用户信息取于Configure)
     *
     * @param payWay          支付渠道
     * @param goodsId         商品id
     * @param callbackAdapter 处理回调的适配器
     */
    public void requestOrder(String payWay, String goodsId, BeautyInfoCallbackAdapter<Order> callbackAdapter) {
        // Skipped when logged out; the adapter is never invoked.
        if (Configure.isLoggedIn()) {
            requestOrderWithUser(Configure.getPocoUid(), Configure.getPocoAccessToken(), payWay, goodsId, callbackAdapter);
        }
    }

    /**
     * 请求订单信息
     *
     * @param userId          用户id
     * @param accessToken     用户token
     * @param payWay          支付渠道
     * @param goodsId         商品id
     * @param callbackAdapter 处理回调的适配器
     */
    public void requestOrderWithUser(String userId, String accessToken, String payWay, String goodsId, BeautyInfoCallbackAdapter<Order> callbackAdapter) {
        if (callbackAdapter != null) {
            if (NetworkUtils.isConnected()) {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("access_token", accessToken);
                params.put("pay_way", payWay);
                params.put("goods_id", goodsId);
                // Uses the same keys and the same beta/prod choice as createOrderCallWithUser,
                // then enqueues immediately.
                Call<BeautyHttpResponse<Order>> call = Configure.isDebugMode() ?
                        guangzhouService.createOrderBeta(GuangzhouConstant.REQ_URI.CREATE_ORDER_REQ, buildParams(true, params)):
                        guangzhouService.createOrder(GuangzhouConstant.REQ_URI.CREATE_ORDER_REQ, buildParams(true, params));
                executeCall(call, callbackAdapter);
            } else {
                callbackAdapter.onError(null, NetworkConnectionException.just());
            }
        }
    }
    // endregion

    // region 请求更新订单确认
    /**
     * 请求更新订单确认请求(用户信息取于Configure)
     *
     * @param orderCode 订单号
     * @return 订单确认响应
     */
    public Call<BeautyHttpResponse<UpdateOrder>> createConfirmOrderCall(String orderCode) {
        // Takes the uid and token from Configure with no login check, unlike requestOrderConfirm.
        return createConfirmOrderCallWithUser(Configure.getPocoUid(), Configure.getPocoAccessToken(), orderCode);
    }

    /**
     * 请求更新订单确认请求
     *
     * @param userId      用户id
     * @param accessToken 用户token
     * @param orderCode   订单号
     * @return 订单确认响应
     */
    public Call<BeautyHttpResponse<UpdateOrder>> createConfirmOrderCallWithUser(String userId, String accessToken, String orderCode) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("access_token", accessToken);
        params.put("order_code", orderCode);
        // Uses the beta path in debug mode and the prod path otherwise; both send the
        // UPDATE_ORDER_CONFIRM_REQ route in the r query.
        return Configure.isDebugMode() ?
                guangzhouService.updateOrderConfirmBeta(GuangzhouConstant.REQ_URI.UPDATE_ORDER_CONFIRM_REQ, buildParams(true, params)):
                guangzhouService.updateOrderConfirm(GuangzhouConstant.REQ_URI.UPDATE_ORDER_CONFIRM_REQ, buildParams(true, params));
    }
    // endregion

    // region 请求更新订单确认
    /**
     * 请求更新订单确认(用户信息取于Configure)
     *
     * @param orderCode       订单号
     * @param callbackAdapter 处理回调的适配器
     */
    public void requestOrderConfirm(String orderCode, BeautyInfoCallbackAdapter<UpdateOrder> callbackAdapter) {
        // Skipped when logged out; the adapter is never invoked.
        if (Configure.isLoggedIn()) {
            requestOrderConfirmWithUser(Configure.getPocoUid(), Configure.getPocoAccessToken(), orderCode, callbackAdapter);
        }
    }

    /**
     * 请求更新订单确认
     *
     * @param userId          用户id
     * @param accessToken     用户token
     * @param orderCode       订单号
     * @param callbackAdapter 处理回调的适配器
     */
    public void requestOrderConfirmWithUser(String userId, String accessToken, String orderCode, BeautyInfoCallbackAdapter<UpdateOrder> callbackAdapter) {
        if (callbackAdapter != null) {
            if (NetworkUtils.isConnected()) {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("access_token", accessToken);
                params.put("order_code", orderCode);
                // Uses the same keys, route and buildParams(true, ...) as
                // createConfirmOrderCallWithUser.
                Call<BeautyHttpResponse<UpdateOrder>> call = Configure.isDebugMode() ?
                        guangzhouService.updateOrderConfirmBeta(GuangzhouConstant.REQ_URI.UPDATE_ORDER_CONFIRM_REQ, buildParams(true, params)):
                        guangzhouService.updateOrderConfirm(GuangzhouConstant.REQ_URI.UPDATE_ORDER_CONFIRM_REQ, buildParams(true, params));
                executeCall(call, callbackAdapter);
            } else {
                callbackAdapter.onError(null, NetworkConnectionException.just());
            }
        }
    }
    // endregion

    // region 创建订单信息请求
    /**
     * 创建订单信息请求
     *
     * @param orderCode 订单号
     * @return 订单信息响应
     */
    public Call<BeautyHttpResponse<OrderWrapper>> createOrderInfoCall(String orderCode) {
        // Takes the uid and token from Configure with no login check, unlike requestOrderInfo.
        return createOrderInfoCallWithUser(Configure.getPocoUid(), Configure.getPocoAccessToken(), orderCode);
    }

    /**
     * 创建订单信息请求
     *
     * @param userId      用户id
     * @param accessToken 用户token
     * @param orderCode   订单号
     * @return 订单信息响应
     */
    public Call<BeautyHttpResponse<OrderWrapper>> createOrderInfoCallWithUser(String userId, String accessToken, String orderCode) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("access_token", accessToken);
        params.put("order_code", orderCode);
        // buildParams gets true here, so setBase64 is on for this Call.
        return Configure.isDebugMode() ?
                guangzhouService.getOrderInfoBeta(GuangzhouConstant.REQ_URI.ORDER_INFO_REQ, buildParams(true, params)):
                guangzhouService.getOrderInfo(GuangzhouConstant.REQ_URI.ORDER_INFO_REQ, buildParams(true, params));
    }
    // endregion

    // region 请求订单信息
    /**
     * 请求订单信息(用户信息取于Configure)
     *
     * @param orderCode       订单号
     * @param callbackAdapter 处理回调的适配器
     */
    public void requestOrderInfo(String orderCode, BeautyInfoCallbackAdapter<OrderWrapper> callbackAdapter) {
        // Skipped when logged out; the adapter is never invoked.
        if (Configure.isLoggedIn()) {
            requestOrderInfoWithUser(Configure.getPocoUid(), Configure.getPocoAccessToken(), orderCode, callbackAdapter);
        }
    }

    /**
     * 请求订单信息
     *
     * @param userId          用户id
     * @param accessToken     用户token
     * @param orderCode       订单号
     * @param callbackAdapter 处理回调的适配器
     */
    public void requestOrderInfoWithUser(String userId, String accessToken, String orderCode, BeautyInfoCallbackAdapter<OrderWrapper> callbackAdapter) {
        if (callbackAdapter != null) {
            if (NetworkUtils.isConnected()) {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("access_token", accessToken);
                params.put("order_code", orderCode);
                // buildParams gets false here, so setBase64 is off for the parameters of this
                // request.
                Call<BeautyHttpResponse<OrderWrapper>> call = Configure.isDebugMode() ?
                        guangzhouService.getOrderInfoBeta(GuangzhouConstant.REQ_URI.ORDER_INFO_REQ, buildParams(false, params)):
                        guangzhouService.getOrderInfo(GuangzhouConstant.REQ_URI.ORDER_INFO_REQ, buildParams(false, params));
                executeCall(call, callbackAdapter);
            } else {
                callbackAdapter.onError(null, NetworkConnectionException.just());
            }
        }
    }
    // endregion

    // region 创建已支付商品集合请求
    /**
     * 创建已支付商品集合请求(用户信息取于Configure)
     *
     * @param goodsIds 商品id集合
     * @return 已支付商品集合响应
     */
    public Call<BeautyHttpResponse<PurchasedGoodsList>> createPurchasedGoodsCall(String ... goodsIds) {
        // With no ids passed, Java supplies an empty array, which createPurchasedGoodsCallWithUser
        // turns into get_all=1.
        return createPurchasedGoodsCallWithUser(Configure.getPocoUid(), Configure.getPocoAccessToken(), goodsIds);
    }

    /**
     * 创建已支付商品集合请求
     *
     * @param userId      用户id
     * @param accessToken 用户token
     * @param goodsIds    商品id集合
     * @return 已支付商品集合响应
     */
    public Call<BeautyHttpResponse<PurchasedGoodsList>> createPurchasedGoodsCallWithUser(String userId, String accessToken, String ...goodsIds) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("access_token", accessToken);
        // Null or empty ids request every purchased item through get_all=1. Otherwise goods_id
        // holds the ids appended in order, with no separator between them, and get_all is not
        // sent.
        if (goodsIds == null || goodsIds.length == 0) {
            params.put("get_all", "1");
        } else {
            StringBuilder builder = new StringBuilder();
            for (String builderId : goodsIds) {
                builder.append(builderId);
            }
            params.put("goods_id", builder.toString());
        }
        // Both branches use buildParams(true, ...) and the PURCHASED_GOODS_REQ route; only the
        // beta or prod path differs.
        return Configure.isDebugMode() ?
                guangzhouService.getPurchasedGoodsBeta(GuangzhouConstant.REQ_URI.PURCHASED_GOODS_REQ, buildParams(true, params)):
                guangzhouService.getPurchasedGoods(GuangzhouConstant.REQ_URI.PURCHASED_GOODS_REQ, buildParams(true, params));
    }
    // endregion

    // region 请求已支付商品集合
    /**
     * 请求已支付商品集合(用户信息取于Configure)
     *
     * @param callbackAdapter 处理回调的适配器
     */
    public void requestPurchasedGoods(BeautyInfoCallbackAdapter<PurchasedGoodsList> callbackAdapter) {
        // Passes no ids, so the request asks for all purchased goods. It is skipped when logged
        // out.
        if (Configure.isLoggedIn()) {
            requestPurchasedGoodsWithUser(Configure.getPocoUid(), Configure.getPocoAccessToken(), callbackAdapter);
        }
    }

    /**
     * 请求已支付商品集合(用户信息取于Configure)
     *
     * @param callbackAdapter 处理回调的适配器
     * @param goodsIds        商品id集合
     */
    public void requestPurchasedGoodsByIds(BeautyInfoCallbackAdapter<PurchasedGoodsList> callbackAdapter, String ... goodsIds) {
        // Forwards the ids unchanged; a null or empty array still falls back to get_all=1 in
        // requestPurchasedGoodsWithUser.
        if (Configure.isLoggedIn()) {
            requestPurchasedGoodsWithUser(Configure.getPocoUid(), Configure.getPocoAccessToken(), callbackAdapter, goodsIds);
        }
    }

    /**
     * 请求已支付商品集合
     *
     * @param userId          用户id
     * @param accessToken     用户token
     * @param callbackAdapter 处理回调的适配器
     * @param goodsIds        商品id集合（传入null表示请求所有已支付商品）
     */
    public void requestPurchasedGoodsWithUser(String userId, String accessToken, BeautyInfoCallbackAdapter<PurchasedGoodsList> callbackAdapter, String ...goodsIds) {
        // Follows the same parameter rules as createPurchasedGoodsCallWithUser, including the
        // get_all fallback. It also checks the adapter and connectivity before enqueuing.
        if (callbackAdapter != null) {
            if (NetworkUtils.isConnected()) {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("access_token", accessToken);
                if (goodsIds == null || goodsIds.length == 0) {
                    params.put("get_all", "1");
                } else {
                    StringBuilder builder = new StringBuilder();
                    for (String builderId : goodsIds) {
                        builder.append(builderId);
                    }
                    params.put("goods_id", builder.toString());
                }
                Call<BeautyHttpResponse<PurchasedGoodsList>> call = Configure.isDebugMode() ?
                        guangzhouService.getPurchasedGoodsBeta(GuangzhouConstant.REQ_URI.PURCHASED_GOODS_REQ, buildParams(true, params)):
                        guangzhouService.getPurchasedGoods(GuangzhouConstant.REQ_URI.PURCHASED_GOODS_REQ, buildParams(true, params));
                executeCall(call, callbackAdapter);
            } else {
                callbackAdapter.onError(null, NetworkConnectionException.just());
            }
        }
    }
    // endregion

    // endregion

    // region 广州支付平台接口
    interface GuangzhouConstant {
        // Base URL
        String OPEN_BASE_URL = "https://open.service.example/";
        String TW_BASE_URL = "https://tw.service.example/";

        // Static parameter
        String API_VERSION = "3.0.0";
        /**
         * buildParams sets APP_NAME and API_VERSION on every Guangzhou parameter map. APP_KEY and
         * COME_FROM go into the come_from block built by buildCommonParams, which the Hangzhou pay
         * body also sends.
         */
        String APP_NAME = "material_platform_android";
        String APP_KEY = "jianpin_app_android";
        String COME_FROM = "jianpin";

        /**
         * Route names sent as the r query parameter; every Guangzhou endpoint shares one index.php
         * path, and r names the route.
         */
        interface REQ_URI {
            String GOODS_LIST_REQ = "Goods/GetGoodsList"; // 商品信息请求地址
            String CREATE_ORDER_REQ = "Order/CreateOrder"; // 订单信息请求地址
            String UPDATE_ORDER_CONFIRM_REQ = "Order/UpdateOrderPayConfirmStatus"; // 订单确认请求地址
            String ORDER_INFO_REQ = "Order/GetOrderInfo"; // 订单信息请求地址
            String PURCHASED_GOODS_REQ = "User/GetUserPaidGoods"; // 已支付商品信息请求地址
        }
    }

    /**
     * Each method is a GET to one of two index.php paths, prod or beta, both relative to the base
     * URL chosen at construction. The r value and the parameter map both become query parameters.
     */
    interface GuangzhouService {

        // region 商品集合请求方法

        /**
         * 创建商品集合请求(正式)
         *
         * @param r     请求路径
         * @param param 请求参数集合
         * @return 可被执行的请求
         */
        @GET("app_source/biz/prod/api/public/index.php")
        Call<BeautyHttpResponse<GoodsList>> getGoodsList(@Query("r") String r, @QueryMap Map<String, String> param);

        /**
         * 创建商品集合请求(测试)
         *
         * @param r     请求路径
         * @param param 请求参数集合
         * @return 可被执行的请求
         */
        @GET("beauty/app/api/app_source/biz/beta/api/public/index.php")
        Call<BeautyHttpResponse<GoodsList>> getGoodsListBeta(@Query("r") String r, @QueryMap Map<String, String> param);
        // endregion

        // region 订单信息请求方法

        /**
         * 创建订单信息请求(正式)
         *
         * @param r     请求路径
         * @param param 请求参数集合
         * @return 可被执行的请求
         */
        @GET("app_source/biz/prod/api/public/index.php")
        Call<BeautyHttpResponse<Order>> createOrder(@Query("r") String r, @QueryMap Map<String, String> param);

        /**
         * 创建订单信息请求(测试)
         *
         * @param r     请求路径
         * @param param 请求参数集合
         * @return 可被执行的请求
         */
        @GET("beauty/app/api/app_source/biz/beta/api/public/index.php")
        Call<BeautyHttpResponse<Order>> createOrderBeta(@Query("r") String r, @QueryMap Map<String, String> param);
        // endregion

        // region 订单确认请求方法

        /**
         * 创建更新订单确认请求(正式)
         *
         * @param r     请求路径
         * @param param 请求参数集合
         * @return 可被执行的请求
         */
        @GET("app_source/biz/prod/api/public/index.php")
        Call<BeautyHttpResponse<UpdateOrder>> updateOrderConfirm(@Query("r") String r, @QueryMap Map<String, String> param);

        /**
         * 创建更新订单确认请求(测试)
         *
         * @param r     请求路径
         * @param param 请求参数集合
         * @return 可被执行的请求
         */
        @GET("beauty/app/api/app_source/biz/beta/api/public/index.php")
        Call<BeautyHttpResponse<UpdateOrder>> updateOrderConfirmBeta(@Query("r") String r, @QueryMap Map<String, String> param);
        // endregion

        // region 订单信息请求方法

        /**
         * 创建订单信息请求(正式)
         *
         * @param r     请求路径
         * @param param 请求参数集合
         * @return 可被执行的请求
         */
        @GET("app_source/biz/prod/api/public/index.php")
        Call<BeautyHttpResponse<OrderWrapper>> getOrderInfo(@Query("r") String r, @QueryMap Map<String, String> param);

        /**
         * 创建订单信息请求(测试)
         *
         * @param r     请求路径
         * @param param 请求参数集合
         * @return 可被执行的请求
         */
        @GET("beauty/app/api/app_source/biz/beta/api/public/index.php")
        Call<BeautyHttpResponse<OrderWrapper>> getOrderInfoBeta(@Query("r") String r, @QueryMap Map<String, String> param);
        // endregion

        // region 已支付商品集合请求方法

        /**
         * 创建已支付商品集合请求(正式)
         *
         * @param r     请求路径
         * @param param 请求参数集合
         * @return 可被执行的请求
         */
        @GET("app_source/biz/prod/api/public/index.php")
        Call<BeautyHttpResponse<PurchasedGoodsList>> getPurchasedGoods(@Query("r") String r, @QueryMap Map<String, String> param);

        /**
         * 创建已支付商品集合请求(测试)
         *
         * @param r     请求路径
         * @param param 请求参数集合
         * @return 可被执行的请求
         */
        @GET("beauty/app/api/app_source/biz/beta/api/public/index.php")
        Call<BeautyHttpResponse<PurchasedGoodsList>> getPurchasedGoodsBeta(@Query("r") String r, @QueryMap Map<String, String> param);
        // endregion

    }
    // endregion

    // region 杭州支付平台接口
    interface HangzhouConstant {
        // Base URL
        String ACCOUNT_BASE_URL = "https://account.service.example/";
        /**
         * Used only when debug mode was on at the moment hangzhouService was built.
         */
        String TEST_ACCOUNT_BASE_URL = "https://203.0.113.10:443/";

        // Static parameter
        String API_VERSION = "3.0.0";
    }

    /**
     * Both endpoints take a prebuilt RequestBody, so field names and encoding come entirely from
     * HangzhouReqParamsBuilder at the call site.
     */
    interface HangzhouService {

        // region 请求支付方法

        /**
         * 创建支付请求
         */
        @POST("services/materialpay/trade/pay")
        Call<HangzhouHttpResponse<Pay>> createPay(@Body RequestBody requestBody);
        // endregion

        // region 查询支付渠道方法

        /**
         * 创建查询支付渠道请求
         */
        @POST("services/materialpay/trade/queryPayMethod")
        Call<HangzhouHttpResponse<PayChannel>> queryPayChannels(@Body RequestBody requestBody);
        // endregion

    }
    // endregion

    // region 公共方法
    private Map<String, String> buildParams(boolean finalParam, Map<String, String> param) {
        // A fresh come_from extra is built on every call. finalParam only feeds setBase64, and the
        // caller's map goes through setParams together with the app name and API version.
        Map<String, Object> extras = new HashMap<>();
        extras.put("come_from", buildCommonParams());
        return new BeautyInfoReqParamsBuilder()
                .setBase64(finalParam)
                .setAppName(GuangzhouConstant.APP_NAME)
                .setVersion(GuangzhouConstant.API_VERSION)
                .setParams(param)
                .setExtras(extras)
                .build();
    }

    /**
     * Combines the app key, the installed app version name and the come-from label. Guangzhou
     * requests send it as an extra map, and the Hangzhou pay body sends it as a JSON string.
     */
    private Map<String, String> buildCommonParams() {
        return BeautyInfoReqParamsHelper.buildParams(GuangzhouConstant.APP_KEY, AppUtils.getAppVersionName(), GuangzhouConstant.COME_FROM);
    }

    private <T> void executeCall(Call<T> call, CallbackAdapter<T> callbackAdapter) {
        // enqueue returns at once, and the adapter receives the result later. Anything thrown
        // synchronously, such as Retrofit's IllegalStateException for a Call that was already
        // executed, goes to onError with that call instead of reaching the caller.
        try {
            call.enqueue(callbackAdapter);
        } catch (Exception exception) {
            callbackAdapter.onError(call, exception);
        }
    }

    private String toJson(Map<String, String> params) {
        // Serializes a flat string map with org.json; used for the param and come_from fields of
        // the pay body.
        return new JSONObject(params).toString();
    }
    // endregion

}
