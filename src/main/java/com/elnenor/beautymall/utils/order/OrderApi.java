/*
 * Sends order requests: order list, cancel, repay, order and package detail, address code version
 * and province-city data. Each method takes one timestamp and puts the request fields as strings
 * into a HashMap. It signs that map with SignUtils.sign, then writes the same fields plus sign
 * into a JSONObject. It posts the JSON text through a RetrofitManager instance. Results go
 * unchanged to the caller's OrderCallback. Each request is built only from its arguments, the
 * clock, and values read from BeautyUser and AppVersionUtil.
 */
package com.elnenor.beautymall.utils.order;

import com.elnenor.beautymall.bean.myorder.AddressCodeVersion;
import com.elnenor.beautymall.bean.myorder.CancelOrder;
import com.elnenor.beautymall.bean.myorder.MyOrder;
import com.elnenor.beautymall.bean.myorder.OrderDetailBean;
import com.elnenor.beautymall.bean.myorder.OrderDetailUnpaid;
import com.elnenor.beautymall.bean.myorder.RepayBean;
import com.elnenor.beautymall.bean.placeorder.ProvienceCity;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.http.RetrofitManager;
import com.elnenor.beautymall.utils.AppVersionUtil;
import com.elnenor.beautymall.utils.SignUtils;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class OrderApi {
    public static final String TAG = OrderApi.class.getSimpleName();
    private Gson gson;

    public OrderApi() {
        gson = new Gson();
    }

    /**
     * Has the same shape as CouponApi.CouponCallback. getPackageDetail may call onError with a
     * null call, so implementations should not assume call is present.
     */
    public interface OrderCallback<T> {
        void onSuccess(Call<T> call, Response<T> response);
        void onError(Call<T> call, Throwable t);
    }

    /*查询订单列表*/
    public void listOrders(long userId, int pageNum, int pageSize, int type, final OrderCallback callback) {
        // pageNum, pageSize and type are signed as decimal strings but sent as JSON numbers. The
        // channel goes under appChannelEName here, not appChannel as in CouponApi, and the same
        // key name is used in both map and body.
        long millis = System.currentTimeMillis();

        HashMap<String, String> map = new HashMap<>();
        map.put("userId", String.valueOf(userId));
        map.put("timestamp", String.valueOf(millis));
        map.put("pageNum", String.valueOf(pageNum));
        map.put("pageSize", String.valueOf(pageSize));
        map.put("type", String.valueOf(type));
        map.put("appChannelEName", BeautyUser.appSourceCode);
        String sign = SignUtils.sign(map);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("timestamp", String.valueOf(millis));
            jsonObject.put("pageNum", pageNum);
            jsonObject.put("pageSize", pageSize);
            jsonObject.put("appChannelEName", BeautyUser.appSourceCode);
            jsonObject.put("type", type);
            jsonObject.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The ORDERCENTER instance carries this request, and the response reaches callback as is.
        RetrofitManager.getInstance(RetrofitManager.Status.ORDERCENTER).requestMyOrder(jsonObject.toString(), new RetrofitManager.ResultCallback<MyOrder>() {
            @Override
            public void onSuccess(Call<MyOrder> call, Response<MyOrder> response) {
                MyOrder order = response.body();
                callback.onSuccess(call, response);
            }

            @Override
            public void onError(Call<MyOrder> call, Throwable t) {
                callback.onError(call, t);
            }
        });

    }

    /*取消订单*/
    public void cancelOrder(Long orderId, Long userId, final OrderCallback<CancelOrder> callback) {

        long millis = System.currentTimeMillis();

        // orderId and userId are boxed Longs; String.valueOf turns a null one into the text "null"
        // in the signed string.
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", String.valueOf(userId));
        map.put("orderId", String.valueOf(orderId));
        map.put("timestamp", String.valueOf(millis));
        String sign = SignUtils.sign(map);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("orderId", orderId);
            jsonObject.put("timestamp", String.valueOf(millis));
            jsonObject.put("sign", sign);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RetrofitManager.getInstance(RetrofitManager.Status.ORDERCENTER).requestCancelOrder(jsonObject.toString(), new RetrofitManager.ResultCallback<CancelOrder>() {
            @Override
            public void onSuccess(Call<CancelOrder> call, Response<CancelOrder> response) {
                callback.onSuccess(call, response);
            }

            @Override
            public void onError(Call<CancelOrder> call, Throwable t) {
                callback.onError(call, t);
            }
        });
    }

    /*去支付*/
    public void repayOrder(String orderId, String userId, String paymentSystem, final OrderCallback<RepayBean> callback) {
        long millis = System.currentTimeMillis();

        // Repay takes its ids as strings, so the signed and sent values are the same text.
        // paymentSystem is part of the signature.
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("orderId", orderId);
        map.put("paymentSystem", paymentSystem);
        map.put("timestamp", String.valueOf(millis));
        String sign = SignUtils.sign(map);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("orderId", orderId);
            jsonObject.put("paymentSystem", paymentSystem);
            jsonObject.put("timestamp", String.valueOf(millis));
            jsonObject.put("sign", sign);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Unlike the other calls here, repay goes through the PASSWORDSET RetrofitManager
        // instance.
        RetrofitManager.getInstance(RetrofitManager.Status.PASSWORDSET).requestRepay(jsonObject.toString(), new RetrofitManager.ResultCallback<RepayBean>() {
            @Override
            public void onSuccess(Call<RepayBean> call, Response<RepayBean> response) {
                callback.onSuccess(call, response);
            }

            @Override
            public void onError(Call<RepayBean> call, Throwable t) {
                callback.onError(call, t);
            }
        });
    }

    /*订单详情*/
    public void getOrderDetail(long userId, long orderId, final OrderCallback<OrderDetailUnpaid> callback) {
        // The timestamp is turned into a string once and reused for both the map and the body.
        String timestamp = String.valueOf(System.currentTimeMillis());

        HashMap<String, String> map = new HashMap<>();
        map.put("userId", String.valueOf(userId));
        map.put("orderId", String.valueOf(orderId));
        map.put("timestamp", timestamp);
        // version is added to the map and the body under the same null test. The signed field set
        // then matches the sent one whether or not a version is known.
        if (AppVersionUtil.getAppVersion() != null) {
            map.put("version", AppVersionUtil.getAppVersion());
        }
        String sign = SignUtils.sign(map);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("orderId", orderId);
            jsonObject.put("timestamp", timestamp);
            if (AppVersionUtil.getAppVersion() != null) {
                jsonObject.put("version", AppVersionUtil.getAppVersion());
            }
            jsonObject.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // String.valueOf(jsonObject) gives the same text as jsonObject.toString() here.
        RetrofitManager.getInstance(RetrofitManager.Status.ORDERCENTER)
                .requestUnpaidOrderDetail(String.valueOf(jsonObject), new RetrofitManager.ResultCallback<OrderDetailUnpaid>() {
                    @Override
                    public void onSuccess(Call<OrderDetailUnpaid> call, Response<OrderDetailUnpaid> response) {
                        callback.onSuccess(call, response);
                    }

                    @Override
                    public void onError(Call<OrderDetailUnpaid> call, Throwable t) {
                        callback.onError(call, t);
                    }
                });
    }

    /*查询地址码和版本*/
    public void getAddressCodeVersion(final OrderCallback<AddressCodeVersion> callback) {
        // Only the timestamp is signed. For timestamp 123 the string to sign is timestamp=123,
        // which encodes to timestamp%3D123.
        String timestamp = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> map = new HashMap<>();
        map.put("timestamp", timestamp);
        String sign = SignUtils.sign(map);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RetrofitManager.getInstance(RetrofitManager.Status.ORDERCENTER).requestAddressCodeVersion(String.valueOf(jsonObject), new RetrofitManager.ResultCallback<AddressCodeVersion>() {
            @Override
            public void onSuccess(Call<AddressCodeVersion> call, Response<AddressCodeVersion> response) {
                callback.onSuccess(call, response);
            }

            @Override
            public void onError(Call<AddressCodeVersion> call, Throwable t) {
                callback.onError(call, t);
            }
        });

    }

    /**
     * Same request shape as getAddressCodeVersion, a timestamp and its sign only, sent to a
     * different endpoint.
     */
    public void getProvinceCity(final OrderCallback<ProvienceCity> callback) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> map = new HashMap<>();
        map.put("timestamp", timestamp);
        String sign = SignUtils.sign(map);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RetrofitManager.getInstance(RetrofitManager.Status.ORDERCENTER).requestProvinceCity(String.valueOf(jsonObject), new RetrofitManager.ResultCallback<ProvienceCity>() {
            @Override
            public void onSuccess(Call<ProvienceCity> call, Response<ProvienceCity> response) {
                callback.onSuccess(call, response);
            }

            @Override
            public void onError(Call<ProvienceCity> call, Throwable t) {
                callback.onError(call, t);
            }
        });
    }

    /*订单详情*/
    public void getPackageDetail(long orderId, long packageId, final OrderCallback<OrderDetailBean> callback) {
        // A packageId of 0 sends nothing and reports an error to callback with a null call.
        if (packageId != 0) {
            String timestamp = String.valueOf(System.currentTimeMillis());
            HashMap<String, String> map = new HashMap<>();
            // In sorted key order the signed string runs orderId, packageId, timestamp, userId,
            // since 'o' < 'p' < 't' < 'u'.
            map.put("packageId", String.valueOf(packageId));
            map.put("orderId", String.valueOf(orderId));
            // userId is read from BeautyUser.userId at call time, not passed in. The same field is
            // used for the body, so signed and sent values agree.
            map.put("userId", String.valueOf(BeautyUser.userId));
            map.put("timestamp", timestamp);
            String sign = SignUtils.sign(map);

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("packageId", packageId);
                jsonObject.put("orderId", orderId);
                jsonObject.put("userId", BeautyUser.userId);
                jsonObject.put("timestamp", timestamp);
                jsonObject.put("sign", sign);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RetrofitManager.getInstance(RetrofitManager.Status.ORDERCENTER)
                    .requestOrderDetailV2(String.valueOf(jsonObject), new RetrofitManager.ResultCallback<OrderDetailBean>() {
                        @Override
                        public void onSuccess(Call<OrderDetailBean> call, Response<OrderDetailBean> response) {
                            callback.onSuccess(call, response);
                        }

                        @Override
                        public void onError(Call<OrderDetailBean> call, Throwable t) {
                            callback.onError(call, t);
                        }
                    });
        } else {
            callback.onError(null, new IllegalArgumentException("packageId is 0"));
        }
    }
}
