/*
 * Builds signed requests for addresses, orders, payment, password checks, coupons and identity
 * details, and sends them through RetrofitManager or, in one case, a raw OkHttp GET. Each public
 * method reads the clock once and puts string forms of its fields into a HashMap. It signs that
 * map with SignUtils.sign, then sends the same fields together with the sign, as a JSONObject, a
 * Gson-serialized bean or URL query parameters. Retrofit results pass unchanged from
 * RetrofitManager.ResultCallback to the caller's ApiCallback. checkPasswordSet reports through
 * RawCallback instead. The only instance state is a Gson used to serialize request beans.
 */
package com.elnenor.beautymall.utils.order;

import android.support.annotation.Nullable;

import com.elnenor.beautymall.bean.HttpBean;
import com.elnenor.beautymall.bean.placeorder.AddressList;
import com.elnenor.beautymall.bean.placeorder.BeautyPay;
import com.elnenor.beautymall.bean.placeorder.CouponList;
import com.elnenor.beautymall.bean.placeorder.SubmitOrderResponse;
import com.elnenor.beautymall.bean.placeorder.UserHaiTao;
import com.elnenor.beautymall.bean.placeorder.reauest.BeautyPayRequest;
import com.elnenor.beautymall.bean.placeorder.reauest.SubmitOrderRequest;
import com.elnenor.beautymall.bean.placeorder.reauest.UserAddressRequest;
import com.elnenor.beautymall.bean.shopbag.AddressAdd;
import com.elnenor.beautymall.bean.shopbag.GoPayResponse;
import com.elnenor.beautymall.bean.shopbag.GoodsInShopBag;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.http.RetrofitManager;
import com.elnenor.beautymall.utils.LogUtils2;
import com.elnenor.beautymall.utils.SignUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class OrderApiClient {
    /**
     * Log tag used by the LogUtils2 calls in checkPasswordSet.
     */
    public static final String TAG = OrderApiClient.class.getSimpleName();

    /**
     * Receives the raw OkHttp outcome of checkPasswordSet. Calls arrive on an OkHttp background
     * thread, and whoever gets onResponse holds the response and must close its body.
     */
    public interface RawCallback {
        void onFailure(okhttp3.Call call, IOException e);

        void onResponse(okhttp3.Call call, okhttp3.Response response);
    }

    /**
     * Typed result handler for the Retrofit-backed methods. Each method relays RetrofitManager's
     * onSuccess and onError to it unchanged, so RetrofitManager alone decides what counts as
     * success or error.
     */
    public interface ApiCallback<T> {
        void onSuccess(Call<T> call, Response<T> response);

        void onError(Call<T> call, Throwable t);
    }

    /**
     * Serializer used only by queryAddressList and requestBeautyPay, which send request beans
     * instead of hand-built JSONObjects.
     */
    private Gson gson;

    public OrderApiClient() {
        this.gson = new Gson();
    }

    public void queryAddressList(final long userId, final ApiCallback<AddressList> callback) {
        // One clock reading feeds both the signed map and the request bean, so the signature
        // covers exactly the timestamp that is sent.
        final long time = System.currentTimeMillis();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", String.valueOf(userId));
        params.put("timestamp", String.valueOf(time));
        String sign = SignUtils.sign(params);

        UserAddressRequest addressRequest = new UserAddressRequest(sign, String.valueOf(time), userId);
        String jsonStr = gson.toJson(addressRequest);
        // The response is relayed without inspection; the caller handles the body and HTTP status.
        RetrofitManager.getInstance(RetrofitManager.Status.ORDERCENTER).requestAddressList(jsonStr, new RetrofitManager.ResultCallback<AddressList>() {
            @Override
            public void onSuccess(Call<AddressList> call, Response<AddressList> response) {
                callback.onSuccess(call, response);
            }

            @Override
            public void onError(Call<AddressList> call, Throwable t) {
                callback.onError(call, t);
            }
        });

    }

    /**
     * Signs and posts a new address. Fields go into the sign map as strings and into the JSON body
     * with their own types. A null tag leaves label out of both, which keeps the signed set and
     * the sent set equal.
     */
    public void addAddress(final String nameStr, final String phoneStr, final int provinceId, final int cityId
            , final int areaId, final int zipCode, final String addressInfo, final long userId, final String tag
            , final int defaultFlag, final ApiCallback<AddressAdd> callback) {
        final long time = new Date().getTime();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", String.valueOf(userId));
        // String.valueOf turns a null name or phone into the text "null" in the sign map.
        // JSONObject.put with a null value removes the key, so the body then has no such field.
        params.put("contactUser", String.valueOf(nameStr));
        params.put("contactPhone", String.valueOf(phoneStr));
        params.put("province", String.valueOf(provinceId));
        params.put("city", String.valueOf(cityId));
        params.put("district", String.valueOf(areaId));
        params.put("zipCode", String.valueOf(zipCode));
        params.put("address", String.valueOf(addressInfo));
        params.put("timestamp", String.valueOf(time));
        if (tag != null) {
            params.put("label", tag);
        }
        params.put("defaultFlag", String.valueOf(defaultFlag));
        String sign = SignUtils.sign(params);

        // The body repeats each signed field in its native type: ids, zip code and flags as
        // numbers, and the timestamp as a string.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("contactUser", nameStr);
            jsonObject.put("contactPhone", phoneStr);
            jsonObject.put("province", provinceId);
            jsonObject.put("city", cityId);
            jsonObject.put("district", areaId);
            jsonObject.put("zipCode", zipCode);
            jsonObject.put("address", addressInfo);
            jsonObject.put("timestamp", String.valueOf(time));
            jsonObject.put("defaultFlag", defaultFlag);
            if (tag != null) {
                jsonObject.put("label", tag);
            }
            // The sign goes into the body but is not part of the map it was computed from.
            jsonObject.put("sign", sign);

        } catch (JSONException e) {
            // A JSONException is only printed, and the request still goes out with whatever keys
            // were added before the failure.
            e.printStackTrace();
        }

        // Posts the body through the ORDERCENTER manager and relays the AddressAdd result.
        RetrofitManager.getInstance(RetrofitManager.Status.ORDERCENTER).requestAddressAdd(jsonObject.toString(), new RetrofitManager.ResultCallback<AddressAdd>() {
            @Override
            public void onSuccess(Call<AddressAdd> call, Response<AddressAdd> response) {
                callback.onSuccess(call, response);
            }

            @Override
            public void onError(Call<AddressAdd> call, Throwable t) {
                callback.onError(call, t);
            }
        });

    }

    /**
     * Deletes by address id. The boxed Long arguments are signed as their text and put into the
     * body as numbers.
     */
    public void deleteAddress(Long userId, Long addressId, final ApiCallback<HttpBean> callback) {
        final long time = System.currentTimeMillis();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", String.valueOf(userId));
        params.put("id", String.valueOf(addressId));
        params.put("timestamp", String.valueOf(time));
        String sign = SignUtils.sign(params);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("id", addressId);
            jsonObject.put("timestamp", String.valueOf(time));
            jsonObject.put("sign", sign);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Uses the generic HttpBean request, so the caller gets only the common response fields.
        RetrofitManager.getInstance(RetrofitManager.Status.ORDERCENTER).requestHttpBean(jsonObject.toString(), new RetrofitManager.ResultCallback<HttpBean>() {
            @Override
            public void onSuccess(Call<HttpBean> call, Response<HttpBean> response) {
                callback.onSuccess(call, response);
            }

            @Override
            public void onError(Call<HttpBean> call, Throwable t) {
                callback.onError(call, t);
            }
        });
    }

    /**
     * Same fields and null rules as addAddress, plus the address id under "id", sent through
     * requestAddressUpdate.
     */
    public void updateAddress(final long addressId, final String nameStr, final String phoneStr, final int provinceId, final int cityId
            , final int areaId, final int zipCode, final String addressInfo, final long userId, final String tag
            , final int defaultFlag, final ApiCallback<AddressAdd> callback) {
        final long time = new Date().getTime();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", String.valueOf(userId));
        params.put("contactPhone", String.valueOf(phoneStr));
        // contactUser is stored without String.valueOf, so a null name stays a null map value
        // instead of becoming "null".
        params.put("contactUser", nameStr);
        params.put("province", String.valueOf(provinceId));
        params.put("city", String.valueOf(cityId));
        params.put("district", String.valueOf(areaId));
        params.put("zipCode", String.valueOf(zipCode));
        params.put("address", String.valueOf(addressInfo));
        params.put("timestamp", String.valueOf(time));
        params.put("id", String.valueOf(addressId));
        if (tag != null) {
            params.put("label", tag);
        }
        params.put("defaultFlag", String.valueOf(defaultFlag));
        String sign = SignUtils.sign(params);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("contactUser", nameStr);
            jsonObject.put("contactPhone", phoneStr);
            jsonObject.put("province", provinceId);
            jsonObject.put("city", cityId);
            jsonObject.put("district", areaId);
            jsonObject.put("zipCode", zipCode);
            jsonObject.put("address", addressInfo);
            jsonObject.put("timestamp", String.valueOf(time));
            jsonObject.put("defaultFlag", defaultFlag);
            if (tag != null) {
                jsonObject.put("label", tag);
            }
            // id is added to the body as well as to the sign map, so the signed and sent sets stay
            // equal.
            jsonObject.put("id", addressId);
            jsonObject.put("sign", sign);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RetrofitManager.getInstance(RetrofitManager.Status.ORDERCENTER).requestAddressUpdate(jsonObject.toString(), new RetrofitManager.ResultCallback<AddressAdd>() {
            @Override
            public void onSuccess(Call<AddressAdd> call, Response<AddressAdd> response) {
                callback.onSuccess(call, response);
            }

            @Override
            public void onError(Call<AddressAdd> call, Throwable t) {
                callback.onError(call, t);
            }
        });

    }

    /**
     * Like updateAddress, but without label or defaultFlag. It returns a plain HttpBean via
     * requestHttpBeanAlt.
     */
    public void editAddress(final long addressId, final String nameStr, final String phoneStr, final int provinceId, final int cityId
            , final int areaId, final int zipCode, final String addressInfo, final long userId, final ApiCallback<HttpBean> callback) {
        final long time = new Date().getTime();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", String.valueOf(userId));
        params.put("contactPhone", String.valueOf(phoneStr));
        params.put("contactUser", nameStr);
        params.put("province", String.valueOf(provinceId));
        params.put("city", String.valueOf(cityId));
        params.put("district", String.valueOf(areaId));
        params.put("zipCode", String.valueOf(zipCode));
        params.put("address", String.valueOf(addressInfo));
        params.put("timestamp", String.valueOf(time));
        params.put("id", String.valueOf(addressId));
        String sign = SignUtils.sign(params);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("contactPhone", phoneStr);
            jsonObject.put("contactUser", nameStr);
            jsonObject.put("province", provinceId);
            jsonObject.put("city", cityId);
            jsonObject.put("district", areaId);
            // zipCode is sent here as a string, e.g. 12345 becomes "12345", whereas the add and
            // update bodies send it as a number.
            jsonObject.put("zipCode", String.valueOf(zipCode));
            jsonObject.put("address", addressInfo);
            jsonObject.put("timestamp", String.valueOf(time));
            jsonObject.put("id", addressId);
            jsonObject.put("sign", sign);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RetrofitManager.getInstance(RetrofitManager.Status.ORDERCENTER).requestHttpBeanAlt(jsonObject.toString(), new RetrofitManager.ResultCallback<HttpBean>() {
            @Override
            public void onSuccess(Call<HttpBean> call, Response<HttpBean> response) {
                callback.onSuccess(call, response);
            }

            @Override
            public void onError(Call<HttpBean> call, Throwable t) {
                callback.onError(call, t);
            }
        });

    }

    /**
     * Builds and signs an order from the priced items in goPayResponse and the matching
     * shopping-bag entries. Goods and cart ids are first rendered as text, and that text is both
     * signed and sent. couponId is included in both only when it is non-null.
     */
    public void submitOrder(final long userId, List<GoodsInShopBag> items, final int walletFlag, final int payFlag,
                            final int creditFlag, final long addressId, GoPayResponse goPayResponse, @Nullable final Long couponId, final ApiCallback<SubmitOrderResponse> callback) {
        // Kept as a string and used unchanged in the sign map and the body.
        String time = String.valueOf(System.currentTimeMillis());//时间戳
        // Keyed by skuId as text, so two response items with the same skuId leave only the later
        // one in the map.
        HashMap<String, SubmitOrderRequest.Goods> info = new HashMap<>();//商品
        // Sized by items but filled by walking goPayResponse's item list. The i-th response item
        // takes the cart id of items.get(i), so both lists must be in the same order and the
        // response list no longer than items.
        long cartIds[] = new long[items.size()];//购物车
        int i = 0;
        for (GoPayResponse.DataBean.ItemListBean itemsBean : goPayResponse.getData().getItemList()) {
            SubmitOrderRequest.Goods goods = new SubmitOrderRequest.Goods(itemsBean.getGoodsId(),
                    itemsBean.getName(), itemsBean.getPicUrl(), itemsBean.getNum(),
                    itemsBean.getSkuId(), itemsBean.getCostMoney(), itemsBean.getCostCredit(),
                    itemsBean.getCostOnlyMoney());
            info.put(String.valueOf(itemsBean.getSkuId()), goods);
            cartIds[i] = items.get(i).getCartId();
            i++;
        }
        // HashMap key order is unspecified, so goods order may vary. The text is built once and
        // reused for the signature and the body, which keeps the two consistent.
        Set<String> keys = info.keySet();
        //商品参数处理
        StringBuilder goodsBefore = new StringBuilder("{");
        for (String key : keys) {
            // Each entry becomes "skuId":<Goods text>, with every "=" in Goods.toString output
            // replaced by ":", including any "=" inside a value. For key 42 the entry starts with
            // "42": and ends with a comma.
            goodsBefore.append("\"" + key + "\"").append(":").append(info.get(key).toString().replace("=", ":")).append(",");
        }
        // Removes the trailing comma. This needs at least one goods entry: with none, lastIndexOf
        // returns -1 and deleteCharAt throws.
        goodsBefore.deleteCharAt(goodsBefore.lastIndexOf(","));
        goodsBefore.append("}");
        //购物车处理
        StringBuilder cartIdsBefore = new StringBuilder("[");
        for (long id : cartIds) {
            cartIdsBefore.append(id).append(",");
        }
        cartIdsBefore.deleteCharAt(cartIdsBefore.lastIndexOf(","));
        cartIdsBefore.append("]");

        HashMap<String, String> sign = new HashMap<String, String>();
        sign.put("userId", String.valueOf(userId));
        sign.put("timestamp", time);
        sign.put("cartIds", cartIdsBefore.toString());
        sign.put("walletFlag", String.valueOf(walletFlag));
        sign.put("payFlag", String.valueOf(payFlag));
        sign.put("goodsEntityMap", goodsBefore.toString());//商品
        // The order source code comes from BeautyUser.appSourceCode and is signed and sent like
        // the other fields.
        sign.put("orderSourceCode", BeautyUser.appSourceCode);
        sign.put("creditFlag", String.valueOf(creditFlag));
        sign.put("addressId", String.valueOf(addressId));
        if (couponId != null) {
            sign.put("couponId", String.valueOf(couponId));
        }
        // The signature covers every field put above. Any field added to the body must also go
        // into this map.
        String signStr = SignUtils.sign(sign);//生成签名

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userId", userId);
            jsonObj.put("timestamp", time);
            // cartIds go into the body as a real JSON array of numbers. goodsEntityMap is put as a
            // string, so it travels as an escaped JSON string rather than a nested object.
            JSONArray array = new JSONArray();
            for (long id : cartIds) {
                array.put(id);
            }
            jsonObj.put("cartIds", array);
            jsonObj.put("walletFlag", walletFlag);
            jsonObj.put("payFlag", payFlag);
            jsonObj.put("goodsEntityMap", goodsBefore.toString());
            jsonObj.put("orderSourceCode", BeautyUser.appSourceCode);
            jsonObj.put("creditFlag", creditFlag);
            jsonObj.put("addressId", addressId);
            if (couponId != null) {
                jsonObj.put("couponId", couponId);
            }
            jsonObj.put("sign", signStr);//签名
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //retrofit请求数据
        RetrofitManager.getInstance(RetrofitManager.Status.ORDERCENTER).requestSubmitOrder(jsonObj.toString(),
                new RetrofitManager.ResultCallback<SubmitOrderResponse>() {
                    @Override
                    public void onSuccess(Call<SubmitOrderResponse> call, Response<SubmitOrderResponse> response) {
                        callback.onSuccess(call, response);
                    }

                    @Override
                    public void onError(Call<SubmitOrderResponse> call, Throwable t) {
                        callback.onError(call, t);
                    }
                });

    }

    /**
     * Signs timestamp, userId and orderId and posts them as a Gson-serialized BeautyPayRequest
     * through the PASSWORDSET manager. The ids arrive as strings and are signed verbatim.
     */
    public void requestBeautyPay(final String userId, final String orderId, final ApiCallback<BeautyPay> callback) {
        final long time = new Date().getTime();
        HashMap<String, String> params = new HashMap<>();
        params.put("timestamp", String.valueOf(time).trim());
        params.put("userId", userId);
        params.put("orderId", orderId);
        String sign = SignUtils.sign(params);

        BeautyPayRequest beautyPayRequest = new BeautyPayRequest(sign, String.valueOf(time), userId, orderId);
        String jsonStr = gson.toJson(beautyPayRequest);
        RetrofitManager.getInstance(RetrofitManager.Status.PASSWORDSET).requestBeautyPay(jsonStr, new RetrofitManager.ResultCallback<BeautyPay>() {
            @Override
            public void onSuccess(Call<BeautyPay> call, Response<BeautyPay> response) {
                callback.onSuccess(call, response);
            }

            @Override
            public void onError(Call<BeautyPay> call, Throwable t) {
                callback.onError(call, t);
            }
        });
    }

    /**
     * 检查密码设置
     */
    public void checkPasswordSet(final int userId, final RawCallback callback) {
        // Signs timestamp and userId, then sends them as query parameters of a GET rather than in
        // a JSON body.
        final long time = new Date().getTime();
        HashMap<String, String> params = new HashMap<>();
        params.put("timestamp", String.valueOf(time).trim());
        params.put("userId", String.valueOf(userId).trim());
        String sign = SignUtils.sign(params);
        LogUtils2.log(TAG, "checkSettingPSD: " + sign);

        RetrofitManager manager = RetrofitManager.getInstance(RetrofitManager.Status.PASSWORDSET);
        // If no PASSWORDSET manager is returned, nothing is sent and the callback is never called.
        if (manager != null) {
            OkHttpClient httpClient = manager.getHttpClient();
            // The base URL depends on BeautyUser.isDebugModel. The path and query are appended
            // without URL encoding, so the sign text goes into the URL exactly as SignUtils
            // produced it.
            String url = BeautyUser.isDebugModel ? "http://203.0.113.10:443/" : "https://account.shop.example/";//判断地址
            url += "services/account/transactionPassword/checkExists?userId=" + userId
                    + "&sign=" + sign + "&timestamp=" + time;
            LogUtils2.log(TAG, "checkSettingPSD: " + url);
            // Uses the manager's OkHttpClient directly and enqueues the call, so both callbacks
            // run on an OkHttp background thread, not the main thread.
            httpClient.newCall(new Request.Builder().get().url(url).build())
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(okhttp3.Call call, IOException e) {
                            LogUtils2.log(TAG, "onFailure: " + Thread.currentThread().getName());
                            callback.onFailure(call, e);
                        }

                        @Override
                        public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                            LogUtils2.log(TAG, "onFailure: " + Thread.currentThread().getName());
                            // The response is passed on unread, leaving the body to the
                            // RawCallback.
                            callback.onResponse(call, response);
                        }
                    });
        }

    }

    //拉取红包
    public void queryCoupons(final long userId, List<GoPayResponse.DataBean.ItemListBean> goPayResponses, final ApiCallback<CouponList> callback) {
        // One timestamp shared by the sign map and the body.
        final long time = System.currentTimeMillis();
        long[] skuList = new long[goPayResponses.size()];
        for (int i = 0; i < goPayResponses.size(); i++) {
            skuList[i] = goPayResponses.get(i).getSkuId();
        }

        // Each item becomes an object with amount from getPrice, count from getNum and skuId. An
        // item whose put fails is skipped, and the rest still go out.
        JSONArray skuArray = new JSONArray();
        for (GoPayResponse.DataBean.ItemListBean itemsBean : goPayResponses) {
            JSONObject object = new JSONObject();
            try {
                object.put("amount", itemsBean.getPrice());
                object.put("count", itemsBean.getNum());
                object.put("skuId", itemsBean.getSkuId());
                skuArray.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("timestamp", String.valueOf(time).trim());
        params.put("userId", String.valueOf(userId).trim());
        params.put("appChannel", BeautyUser.appSourceCode);
        // skuList is signed as the array's JSON text and sent as the array itself, only when there
        // are items. An empty list leaves it out of both, so the signed and sent fields still
        // match.
        if (goPayResponses.size() > 0) {
            params.put("skuList", skuArray.toString());
        }
        String sign = SignUtils.sign(params);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("timestamp", String.valueOf(time));
            jsonObject.put("userId", userId);
            jsonObject.put("appChannel", BeautyUser.appSourceCode);
            jsonObject.put("sign", sign);
            if (goPayResponses.size() > 0) {
                jsonObject.put("skuList", skuArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Goes to the INTEGRATION manager, unlike the address and order calls.
        RetrofitManager.getInstance(RetrofitManager.Status.INTEGRATION).requestCouponList(jsonObject.toString(), new RetrofitManager.ResultCallback<CouponList>() {
            @Override
            public void onSuccess(Call<CouponList> call, Response<CouponList> response) {
                callback.onSuccess(call, response);
            }

            @Override
            public void onError(Call<CouponList> call, Throwable t) {
                callback.onError(call, t);
            }
        });

    }

    /**
     * Signs and posts an ID card number and contact name tied to an address id through
     * requestUserHaiTao. A null userId would be signed as "null" and, since put with null removes
     * the key, left out of the body.
     */
    public void submitIdentityInfo(Long userId, String idCard, String userName, long addressId, final ApiCallback<UserHaiTao> callback) {
        final long time = System.currentTimeMillis();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", String.valueOf(userId));
        params.put("idCardNo", idCard);
        params.put("contactName", userName);
        params.put("addressId", String.valueOf(addressId));
        // Signed with the same timestamp that the body carries as a string.
        params.put("timestamp", String.valueOf(time).trim());
        String sign = SignUtils.sign(params);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("idCardNo", idCard);
            jsonObject.put("contactName", userName);
            jsonObject.put("addressId", addressId);
            jsonObject.put("timestamp", String.valueOf(time));
            jsonObject.put("sign", sign);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RetrofitManager.getInstance(RetrofitManager.Status.ORDERCENTER).requestUserHaiTao(jsonObject.toString(), new RetrofitManager.ResultCallback<UserHaiTao>() {
            @Override
            public void onSuccess(Call<UserHaiTao> call, Response<UserHaiTao> response) {
                callback.onSuccess(call, response);
            }

            @Override
            public void onError(Call<UserHaiTao> call, Throwable t) {
                callback.onError(call, t);
            }
        });

    }

}
