/*
 * Drives in-app purchases paid through Alipay. purchase moves to a background thread that reads
 * the goods' paid state from the server, creates an order, fetches pay info and starts PayTask on
 * another thread. The Alipay result comes back through the handler, which records the order as
 * paid-not-confirmed, confirms it and polls the order until it reads paid. Callbacks wait in
 * pendingCallbacks, keyed by order id, until the result arrives, and purchase-flow outcomes reach
 * the caller through the DataManager executor. Stored paid-not-confirmed ids let
 * resumePendingOrders finish orders later and clear Configure flags for refunded goods.
 */
package cn.garmevio.jane.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.JaneApplication;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.api.pay.AlipayResult;
import cn.garmevio.jane.api.pay.PayReq;
import cn.garmevio.jane.api.pay.info.Goods;
import cn.garmevio.jane.api.pay.info.GoodsList;
import cn.garmevio.jane.api.pay.info.Order;
import cn.garmevio.jane.api.pay.info.OrderWrapper;
import cn.garmevio.jane.api.pay.info.Pay;
import cn.garmevio.jane.api.pay.info.PayChannel;
import cn.garmevio.jane.api.pay.info.PurchasedGoods;
import cn.garmevio.jane.api.pay.info.PurchasedGoodsList;
import cn.garmevio.jane.api.pay.info.UpdateOrder;
import cn.garmevio.jane.pay.config.impl.JavpayConfigurationImpl;
import cn.garmevio.statistics.TongJi;

import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.LogUtils;
import com.cyretro.beautyinfo.httpprotocol.BeautyHttpResponse;
import com.cyretro.beautyinfo.httpprotocol.BeautyInfoCallbackAdapter;
import com.cyretro.beautyinfo.httpprotocol.hangzhou.HangzhouCallbackAdapter;
import com.cyretro.beautyinfo.httpprotocol.hangzhou.HangzhouHttpResponse;
import com.cyretro.jane.data.DataManager;
import com.cyretro.jane.data.callback.JaneCallbackAdapter;
import com.cyretro.jane.data.callback.JaneCallbackCode;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Response;

public class Javpay {

    // 回调 Message 中存储 String 类型提示文本的 key
    public static final String CALLBACK_DATA_TOAST_KEY = "callback_data_toast";

    private static Javpay instance;

    /**
     * Message.what used by payWithAlipay to post a finished Alipay call; handleMessage acts on no
     * other value and casts msg.obj to AlipayResult.
     */
    private static final int MSG_PAY_RESULT = 9999;

    /**
     * Maps server error codes from the pay-info step to string resources. Only getErrorMessage
     * reads it, and a code that is not listed produces an empty message.
     */
    private static final SparseIntArray errorMessageIds = new SparseIntArray();

    /**
     * Callbacks waiting for an Alipay result. createOrderAndPay puts one just before payment
     * starts, and onAlipayResult removes it. A missing entry yields a null callback, which every
     * notify method ignores.
     */
    private final Map<String, JaneCallbackAdapter<Order>> pendingCallbacks = new HashMap<>();

    /**
     * Built with the no-arg Handler constructor, so it binds to the Looper of the thread that
     * first constructs the singleton, and that thread must have a Looper. onAlipayResult therefore
     * runs on that thread, not on the thread that ran the payment.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PAY_RESULT:
                    onAlipayResult((AlipayResult) msg.obj);
                    break;
            }
        }
    };

    /**
     * Source of every server request in this class. The purchase and confirmation paths run these
     * calls with execute(), which blocks, so they stay on the worker threads started here.
     */
    private final PayReq payReq = new PayReq();
    /**
     * Local channel store. Only fetchPayChannels writes it, and only getPayChannels reads it.
     */
    private final PayCache payCache = new PayCache();

    static {
        // 错误码 300
        errorMessageIds.append(300, R.string.pay_error_system);
        // 错误码 301
        errorMessageIds.append(301, R.string.pay_error_system);
        // 错误码 30001
        errorMessageIds.append(30001, R.string.pay_error_system);
        // 错误码 30008
        errorMessageIds.append(30008, R.string.pay_error_system);
        // 错误码 30014
        errorMessageIds.append(30014, R.string.pay_error_system);
        // 错误码 30019
        errorMessageIds.append(30019, R.string.pay_error_system);
        // 错误码 30020
        errorMessageIds.append(30020, R.string.pay_error_system);
        // 错误码 30021
        errorMessageIds.append(30021, R.string.pay_error_system);
        // 错误码 30025
        errorMessageIds.append(30025, R.string.pay_error_system);
        // 错误码 30301
        errorMessageIds.append(30301, R.string.pay_error_system);
        // 错误码 30302
        errorMessageIds.append(30302, R.string.pay_error_system);
        // 错误码 30303
        errorMessageIds.append(30303, R.string.pay_error_system);
        // 错误码 30304
        errorMessageIds.append(30304, R.string.pay_error_system);
        // 错误码 30305
        errorMessageIds.append(30305, R.string.pay_error_system);
        // 错误码 30308
        errorMessageIds.append(30308, R.string.pay_error_system);
        // 错误码 30400
        errorMessageIds.append(30400, R.string.pay_error_system);
        // 错误码 30401
        errorMessageIds.append(30401, R.string.pay_error_system);
        // 错误码 30300
        errorMessageIds.append(30300, R.string.pay_error_system);
        // 错误码 30500
        errorMessageIds.append(30500, R.string.pay_error_system);
        // 错误码 30503
        errorMessageIds.append(30503, R.string.pay_error_system);
        // 错误码 30504
        errorMessageIds.append(30504, R.string.pay_error_system);
        // 错误码 30700
        errorMessageIds.append(30700, R.string.pay_error_system);
        // 错误码 30002
        errorMessageIds.append(30002, R.string.pay_error_system);
        // 错误码 30003
        errorMessageIds.append(30003, R.string.pay_error_system);
        // 错误码 30005
        errorMessageIds.append(30005, R.string.pay_error_system);
        // 错误码 30007
        errorMessageIds.append(30007, R.string.pay_error_system);
        // 错误码 30024
        errorMessageIds.append(30024, R.string.pay_error_system);
        // 错误码 30015
        errorMessageIds.append(30015, R.string.pay_error_system);
        // 错误码 30028
        errorMessageIds.append(30028, R.string.pay_error_system);
        // 错误码 30029
        errorMessageIds.append(30029, R.string.pay_error_system);

        // 错误码 500
        errorMessageIds.append(500, R.string.pay_error_system_business);
        // 错误码 100
        errorMessageIds.append(100, R.string.pay_error_system_business);
        // 错误码 30011
        errorMessageIds.append(30011, R.string.pay_error_system_business);
        // 错误码 30012
        errorMessageIds.append(30012, R.string.pay_error_system_business);
        // 错误码 30018
        errorMessageIds.append(30018, R.string.pay_error_system_business);
        // 错误码 30026
        errorMessageIds.append(30026, R.string.pay_error_system_business);
        // 错误码 30027
        errorMessageIds.append(30027, R.string.pay_error_system_business);
        // 错误码 30402
        errorMessageIds.append(30402, R.string.pay_error_system_business);
        // 错误码 30501
        errorMessageIds.append(30501, R.string.pay_error_system_business);
        // 错误码 30502
        errorMessageIds.append(30502, R.string.pay_error_system_business);
        // 错误码 30022
        errorMessageIds.append(30022, R.string.pay_error_system_business);
        // 错误码 30023
        errorMessageIds.append(30023, R.string.pay_error_system_business);

        // 错误码 30013
        errorMessageIds.append(30013, R.string.pay_error_balance_insufficient);
    }

    /**
     * Keys passed to GoodsIdFactory. For example GOODS_KEY_1 resolves to 16 in release and 35 in
     * debug, and applyPurchasedGoods and resetConfigByGoodsId pair that goods with the VIP flag.
     */
    public interface GOODS_ID_KEY {

        int GOODS_KEY_1 = -1;

        int GOODS_KEY_2 = -2;

        int GOODS_KEY_3 = -3;

        int GOODS_KEY_4 = -4;

        int GOODS_KEY_5 = -5;
    }

    public interface PAY_CHANNEL {
        String CHANNEL_1 = "1";

        String CHANNEL_2 = "";

        String CHANNEL_3 = "3";
    }

    public interface PAY_CHANNEL_NAME{
        String NAME_1="";
        String NAME_2="";
        String NAME_3="";
    }

    /**
     * Pay states as the server reports them. Only STATE_PAID counts as owned anywhere here, and
     * checkAndPurchase also handles the unlisted state "1" as pending.
     */
    public interface PAY_STATE {
        public static final String STATE_EMPTY = "";

        public static final String STATE_UNPAID = "0";

        public static final String STATE_PAID = "2";

        public static final String STATE_REFUNDED = "3";

        public static final String STATE_CLOSED = "4";
    }

    private interface CODE {

        public static final int ERROR_CODE_1 = 10007;

        public static final int ERROR_CODE_2 = 10008;
    }

    /**
     * Extra result codes that notifyCallbackCode delivers with null data and extras. Failures use
     * -404 instead.
     */
    public interface CALLBACK_CODE extends JaneCallbackCode {

        int PURCHASE_PENDING = 665;

        int PURCHASE_PAID = 666;

        int PURCHASE_PROCESSING = 667;
    }

    public interface PROTOCOL {
        String NORMAL_VIP_SERVICE = "com.garmevio.jane.normalVipService1";
        String PROTOCOL_RESERVED = "";
        String MORE_TEMPLATE_WITHOUT_SHARE = "com.garmevio.jane.moreTemplateWithoutShare1";
        String REMOVE_AD = "com.garmevio.jane.removeAD1";
        String REMOVE_WATER_MARK = "com.garmevio.jane.removeWaterMark1";
		String MEMBER_VIP_RECOVER = "com.garmevio.jane.memberVIpRecover";
    }

    /**
     * Re-checks every order id stored under the paid-not-confirmed key. Each id gets its own
     * updateOrderStatus thread, so results arrive in no fixed order. Nothing happens when the set
     * is null or empty.
     */
    public static void resumePendingOrders() {
        final String paidKey = JavpayConfigurationImpl.getInstance().getPaidNotConfirmKey();
        final Set<String> orders = JavpayConfigurationImpl.getInstance().getPaidIds(paidKey);

        LogUtils.dTag("Javpay", new Object[]{orders == null ? "orders = null" : orders.toString()});

        if (orders != null && !orders.isEmpty()) {
            for (final String orderId : orders) {
                getInstance().updateOrderStatus(orderId, new JaneCallbackAdapter<Order>() {
                    @Override
                    public void handleResult(Order order, int code, Bundle extras) {
                        LogUtils.dTag("Javpay", new Object[]{order == null ? "order = null" : "order pay status = " + order.getPayStatus()});
                        // Only code 200 with an order acts. Other statuses and failures leave the
                        // stored id untouched here, so the next call checks it again.
                        if (code == 200 && order != null) {
                            String status = order.getPayStatus();
                            // A confirmed paid order no longer needs tracking, so its id is
                            // dropped from the stored set.
                            if (PAY_STATE.STATE_PAID.equals(status)) {
                                JavpayConfigurationImpl.getInstance().remove(paidKey, orderId);
                            } else if (PAY_STATE.STATE_REFUNDED.equals(status)) {
                                // take returns the goods id that onAlipayResult stored with this
                                // order, and that id decides which entitlement flag is cleared.
                                String goodsId = JavpayConfigurationImpl.getInstance().take(paidKey, orderId);

                                resetConfigByGoodsId(goodsId);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Clears the one Configure purchase flag that matches a goods id, accepting both release and
     * debug ids. For example "14" or "33" clears the template flag. An empty id does nothing, and
     * a numeric id outside both tables matches no case. A non-numeric id makes Integer.valueOf
     * throw NumberFormatException.
     */
    private static void resetConfigByGoodsId(String goodsId) {
        if (!TextUtils.isEmpty(goodsId)) {
            switch (Integer.valueOf(goodsId)) {
                // Release and debug ids share each branch. This compiles only while the two id
                // tables stay disjoint, because a shared value would be a duplicate case label.
                case GoodsIdFactory.RELEASE_GOODS_ID.ITEM_ID_5:
                case GoodsIdFactory.DEBUG_GOODS_ID.ITEM_ID_5: {
                    if (Configure.isPurchaseWatermark()) {
                        Configure.setPurchaseWatermark(false);
                    }
                }
                break;
                case GoodsIdFactory.RELEASE_GOODS_ID.ITEM_ID_4:
                case GoodsIdFactory.DEBUG_GOODS_ID.ITEM_ID_4: {
                    if (Configure.isPurchaseAd()) {
                        Configure.setPurchaseAd(false);
                    }
                }
                break;
                case GoodsIdFactory.RELEASE_GOODS_ID.ITEM_ID_3:
                case GoodsIdFactory.DEBUG_GOODS_ID.ITEM_ID_3: {
                    if (Configure.isPurchaseTemplate()) {
                        Configure.setPurchaseTemplate(false);
                    }
                }
                break;
                case GoodsIdFactory.RELEASE_GOODS_ID.ITEM_ID_2:
                case GoodsIdFactory.DEBUG_GOODS_ID.ITEM_ID_2: {
                    if (Configure.isPurchaseColorful()) {
                        Configure.setPurchaseColorful(false);
                    }
                }
                break;
                case GoodsIdFactory.RELEASE_GOODS_ID.ITEM_ID_1:
                case GoodsIdFactory.DEBUG_GOODS_ID.ITEM_ID_1: {
                    if (Configure.isPurchaseVip()) {
                        Configure.setPurchaseVip(false);
                    }
                }
                break;
            }
        }
    }

    /**
     * Thin delegates to GoodsIdFactory, so they follow the current debug mode and keep its key
     * rules.
     */
    public static int getGoodsId(int key) {
        return GoodsIdFactory.getGoodsId(key);
    }

    public static String getGoodsIdString(int key) {
        return GoodsIdFactory.getGoodsIdString(key);
    }

    public static int getKeyByGoodsId(int id) {
        return GoodsIdFactory.getKeyByGoodsId(id);
    }

    /**
     * Resolves a server code to display text. For an unlisted code, SparseIntArray.get returns 0
     * and getString(0) throws Resources.NotFoundException. The catch swallows it and "" is
     * returned. Example: 30013 gives the balance-insufficient string, and 300 gives the general
     * system one.
     */
    private static String getErrorMessage(Context context, int code) {
        String message = "";

        try {
            int messageId = errorMessageIds.get(code);

            message = context.getResources().getString(messageId);
        } catch (Exception e) {

        }
        return message;
    }

    // 应用权益商品
    public static void applyPurchasedGoods(List<PurchasedGoods> purchasedInfos) {
        if (purchasedInfos != null && !purchasedInfos.isEmpty()) {
            // Each entry matches at most one goods id through the else-if chain. Flags are only
            // ever set to true here. A paid VIP entry also stops the scan. Example: for entries
            // [ad paid, VIP paid, watermark paid], the ad and VIP flags are set, but the watermark
            // flag is not, because the loop breaks at VIP.
            for (PurchasedGoods subscribedInfo : purchasedInfos) {
                if (isGoodsPurchased(getGoodsIdString(GOODS_ID_KEY.GOODS_KEY_1), subscribedInfo)) {
                    Configure.setPurchaseVip(true);
                    break;
                } else if (isGoodsPurchased(getGoodsIdString(GOODS_ID_KEY.GOODS_KEY_4), subscribedInfo)) {
                    Configure.setPurchaseAd(true);
                } else if (isGoodsPurchased(getGoodsIdString(GOODS_ID_KEY.GOODS_KEY_2), subscribedInfo)) {
                    Configure.setPurchaseColorful(true);
                } else if (isGoodsPurchased(getGoodsIdString(GOODS_ID_KEY.GOODS_KEY_3), subscribedInfo)) {
                    Configure.setPurchaseTemplate(true);
                } else if (isGoodsPurchased(getGoodsIdString(GOODS_ID_KEY.GOODS_KEY_5), subscribedInfo)) {
                    Configure.setPurchaseWatermark(true);
                }
            }
        }
    }

    /**
     * True only when the ids match and the entry carries order info whose status is "2".
     * subscribedInfo must be non-null, because its goods id is read unconditionally.
     */
    private static boolean isGoodsPurchased(String goodsId, PurchasedGoods subscribedInfo) {
        if (goodsId.equals(subscribedInfo.getGoodsId())) {
            PurchasedGoods.PurchasedOrder order = subscribedInfo.getOrderInfo();
            if (order != null && PAY_STATE.STATE_PAID.equals(order.getPayStatus())) {
                return true;
            }
        }

        return false;
    }

    // 购买接口
    public static void purchase(String proId, JaneCallbackAdapter<Order> callback) {
        // getInstance may build the singleton here, so the first call must come from a thread with
        // a Looper (see handler). The check and payment then run off this thread, and the outcome
        // arrives only through callback.
        getInstance().checkAndPurchase(proId, callback);
    }

    /**
     * Creates the single instance lazily under the class lock. The inner check stops two racing
     * first callers from each building an instance and a handler.
     */
    public static Javpay getInstance() {
        if (instance == null) {
            synchronized(Javpay.class) {
                if (instance == null) {
                    instance = new Javpay();
                }
            }
        }
        return instance;
    }

    /**
     * Runs on the handler's thread with the result that the pay thread posted. The goods id
     * travels in the result because the persisted record needs it to revoke the right flag after a
     * refund.
     */
    private void onAlipayResult(AlipayResult result) {
        String orderId = result.getResultCode();
        String goodsId = result.getResultMessage();
        // The callback is removed rather than read, so a second result for the same order finds
        // none, and later notifications do nothing.
        JaneCallbackAdapter<Order> callback = pendingCallbacks.remove(orderId);
        result.getMemo();
        String resultCode = result.getResultCode();

        // 9000 is the only code treated as success. Every other code reports failure with an empty
        // message and leaves no stored record.
        if (TextUtils.equals(resultCode, "9000")) {
            // PurchasedOrder paid.

            //支付宝支付成功统计
            TongJi.godpolicy.trackClickById(R.string.VIP_VIP页_支付页面_选择支付宝支付_支付成功,JaneApplication.getInstance());


            String paidKey = JavpayConfigurationImpl.getInstance().getPaidNotConfirmKey();

            // The order is stored before server confirmation starts, so if confirmation does not
            // complete, resumePendingOrders can still find the id and goods later.
            JavpayConfigurationImpl.getInstance().add(paidKey, orderId, goodsId);

            // The callback may be null here, yet confirmation still runs, so the server order is
            // updated even when nobody waits for the result.
            updateOrderStatus(orderId, callback);
        } else {

            //状态码非9000支付失败统计
            TongJi.godpolicy.trackClickById(R.string.VIP_VIP页_支付页面_选择支付宝支付_支付失败,JaneApplication.getInstance());

            // PurchasedOrder failure.
            notifyCallbackFailure(callback);
        }
    }

    // 购买状态检查
    public void checkPurchased(final String goodsId, final JaneCallbackAdapter callback) {
        // Only a paid state produces a callback, a success with null data. An unpaid or absent
        // goods produces no callback at all, while a request error reports failure.
        payReq.requestPurchasedGoodsByIds(new BeautyInfoCallbackAdapter<PurchasedGoodsList>() {
            @Override
            public void onSuccess(@NonNull PurchasedGoodsList purchasedGoodsList) {
                if (isPurchased(purchasedGoodsList, goodsId)) {
                    notifyCallbackSuccess(callback, null);
                }
            }

            @Override
            public void onError(@Nullable Call<BeautyHttpResponse<PurchasedGoodsList>> call, @NonNull Throwable t) {
                notifyCallbackFailure(callback);
            }
        }, goodsId);
    }

    private boolean isPurchased(PurchasedGoodsList purchasedGoodsList, String goodsId) {
        return PAY_STATE.STATE_PAID.equals(getPurchaseStatus(purchasedGoodsList, goodsId));
    }

    /**
     * Blocking lookup. An unsuccessful HTTP response or empty body counts as unpaid ("0"), which
     * leads checkAndPurchase to create a new order. A network failure throws IOException to the
     * caller.
     */
    private String fetchPurchaseState(String goodsId) throws IOException {
        Response<BeautyHttpResponse<PurchasedGoodsList>> orderListResponse = payReq.createPurchasedGoodsCall(goodsId).execute();

        if (orderListResponse.isSuccessful()) {
            BeautyHttpResponse<PurchasedGoodsList> httpResponse = orderListResponse.body();

            if (httpResponse != null) {
                return getPurchaseStatus(httpResponse.getData(), goodsId);
            }
        }

        return PAY_STATE.STATE_UNPAID;
    }

    /**
     * Returns the status of the first entry whose goods id matches and whose order info is
     * present. A match without order info is skipped and the search continues. A matched order
     * with an empty status, no match, or a null or empty list all give "0". goodsId must be
     * non-null.
     */
    private String getPurchaseStatus(PurchasedGoodsList purchasedGoodsList, String goodsId) {
        if (purchasedGoodsList != null) {
            List<PurchasedGoods> purchasedGoodsInfos = purchasedGoodsList.getPurchasedGoods();

            if (purchasedGoodsInfos != null && !purchasedGoodsInfos.isEmpty()) {
                for (PurchasedGoods purchasedGoods : purchasedGoodsInfos) {
                    if (goodsId.equals(purchasedGoods.getGoodsId())) {
                        PurchasedGoods.PurchasedOrder purchasedInfo = purchasedGoods.getOrderInfo();
                        if (purchasedInfo != null) {
                            String state = purchasedInfo.getPayStatus();
                            if (!TextUtils.isEmpty(state)) {
                                return state;
                            }
                            return PAY_STATE.STATE_UNPAID;
                        }
                    }
                }
            }
        }
        return PAY_STATE.STATE_UNPAID;
    }

    // 查询购买状态
    public void requestPayInfo(String referer, String userId, BeautyInfoCallbackAdapter<PurchasedGoodsList> callback, String... goodsIds){
        // Passes straight to PayReq. Results go directly to the caller's adapter without the
        // executor hand-off used elsewhere.
        payReq.requestPurchasedGoodsWithUser(referer, userId, callback, goodsIds);
    }

    // 在子线程中调起支付宝支付，结果交给 handler 处理
    private void payWithAlipay(final String goodsId, final String orderId, final String payInfo) {
        // payV2 blocks until the Alipay flow ends, so it runs on a new thread. The raw result map,
        // wrapped with the order and goods ids, goes to handler as MSG_PAY_RESULT.
        final String orderInfo = payInfo;
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(MainActivity.getInstance());
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = MSG_PAY_RESULT;
                msg.obj = new AlipayResult(orderId, goodsId, result);
                handler.sendMessage(msg);
            }
        };

        Thread thread = new Thread(payRunnable);
        thread.start();
    }

    /**
     * Returns the first listed goods whose id equals goodsId. It returns null for a null response,
     * missing data, an empty list or an empty goodsId, and createOrderAndPay treats that as
     * failure.
     */
    private Goods findGoods(String goodsId, BeautyHttpResponse<GoodsList> listResponse) {
        if (listResponse != null) {
            GoodsList goodsList = listResponse.getData();

            if (goodsList != null) {
                List<Goods> goodsItems = goodsList.getGoodsList();
                if (goodsItems != null && !goodsItems.isEmpty()) {
                    for (Goods item : goodsItems) {
                        if (!TextUtils.isEmpty(goodsId) && goodsId.equals(item.getGoodsId())) {
                            return item;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Everything up to launching Alipay runs on this new thread, including every blocking call in
     * createOrderAndPay.
     */
    public void checkAndPurchase(final String goodsId, final JaneCallbackAdapter<Order> callback) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String payState = fetchPurchaseState(goodsId);

                    // Trace: "2" reports PURCHASE_PAID without charging, "1" reports
                    // PURCHASE_PENDING, and "4" reports PURCHASE_PROCESSING. "0", "3" and any
                    // other value, including an empty string, start a new order.
                    switch (payState) {
                        case PAY_STATE.STATE_PAID:
                            notifyCallbackCode(callback, CALLBACK_CODE.PURCHASE_PAID);
                            break;
                        case "1":
                            notifyCallbackCode(callback, CALLBACK_CODE.PURCHASE_PENDING);
                            break;
                        case PAY_STATE.STATE_UNPAID:
                        case PAY_STATE.STATE_REFUNDED:
                            createOrderAndPay(goodsId, callback);
                            break;
                        case PAY_STATE.STATE_CLOSED:
                            notifyCallbackCode(callback, CALLBACK_CODE.PURCHASE_PROCESSING);
                            break;
                        default:
                            createOrderAndPay(goodsId, callback);
                    }
                } catch (Exception exp) {
                    LogUtils.e("Purchase Vip Error >>> " + exp.getMessage());

                    // Any exception from the state lookup or from createOrderAndPay ends in a
                    // single failure callback with an empty message.
                    notifyCallbackFailure(callback);
                }
            }
        }).start();
    }

    /**
     * Three blocking steps run in order: the goods list, order creation, then pay info. Each later
     * step runs only if the earlier one produced its value. A missing goods, order id or pay info
     * ends in one failure callback, and IOException propagates to checkAndPurchase.
     */
    private void createOrderAndPay(String goodsId, JaneCallbackAdapter<Order> callback) throws IOException {
        Response<BeautyHttpResponse<GoodsList>> listResponse = payReq.createGoodsListCall().execute();

        Goods goods = null;

        if (listResponse.isSuccessful()) {
            goods = findGoods(goodsId, listResponse.body());
        }

        if (goods == null) {
            // 回调失败
            notifyCallbackFailure(callback);
        } else {
            // The order is created for goods.getGoodsId() with the literal channel "1". An
            // unsuccessful response, null body, null order or empty id all leave orderId empty and
            // end in failure.
            String orderId = null;
            // 请求创建订单
            Response<BeautyHttpResponse<Order>> orderResponse = payReq.createOrderCall("1", goods.getGoodsId()).execute();

            if (orderResponse.isSuccessful()) {
                BeautyHttpResponse<Order> httpResponse = orderResponse.body();

                if (httpResponse != null) {
                    Order order = httpResponse.getData();

                    if (order != null) {
                        orderId = order.getOrderId();
                    }
                }
            }

            if (TextUtils.isEmpty(orderId)) {
                // 回调失败
                notifyCallbackFailure(callback);
            } else {
                String message = "";
                String payInfo = null;
                // Pay info is requested only after an order id exists, because the request is
                // keyed by that id.
                Response<HangzhouHttpResponse<Pay>> payResponse = payReq.getPay(orderId).execute();

                if (payResponse.isSuccessful()) {
                    HangzhouHttpResponse<Pay> httpResponse = payResponse.body();

                    if (httpResponse != null) {
                        int code = httpResponse.getCode();

                        // Only this step turns a server code into text. A non-200 code goes
                        // through getErrorMessage, and the text travels in the failure extras. A
                        // 200 response without pay info fails with an empty message.
                        if (code == 200) {
                            Pay pay = httpResponse.getData();

                            if (pay != null) {
                                payInfo = pay.getPayInfo();
                            }
                        } else {
                            message = getErrorMessage(JaneApplication.getInstance(), code);
                        }
                    }
                }

                if (TextUtils.isEmpty(payInfo)) {
                    // 回调失败
                    notifyCallbackFailureWithMessage(callback, message);
                } else {
                    // The callback is stored before the pay thread starts, so it is already in the
                    // map when the result reaches onAlipayResult.
                    pendingCallbacks.put(orderId, callback);

                    payWithAlipay(goodsId, orderId, payInfo);
                }
            }
        }
    }

    /**
     * Runs confirmation and polling on a new thread. An exception that escapes still produces one
     * failure callback.
     */
    public void updateOrderStatus(final String orderId, final JaneCallbackAdapter<Order> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    updateOrderWithRetry(orderId, callback);
                } catch (Exception exp) {
                    LogUtils.e("Update PurchasedOrder Status Error >>> " + exp.getMessage());

                    notifyCallbackFailure(callback);
                }
            }
        }).start();
    }

    /**
     * Makes one confirm attempt without retry. If the server does not report success, the result
     * is failure; otherwise the order is polled as in the retry path. IOException propagates to
     * the caller.
     */
    private void verifyOrderUpdate(String orderId, JaneCallbackAdapter<Order> callback) throws IOException {
        Response<BeautyHttpResponse<UpdateOrder>> response = payReq.createConfirmOrderCall(orderId).execute();
        boolean result = false;

        if (response.isSuccessful()) {
            BeautyHttpResponse<UpdateOrder> httpResponse = response.body();

            if (httpResponse != null) {
                UpdateOrder updateOrder = httpResponse.getData();

                if (updateOrder != null) {
                    result = updateOrder.isSuccess();
                }
            }
        }

        if (!result) {
            notifyCallbackFailure(callback);
        } else {
            fetchOrderWithRetry(orderId, callback);
        }
    }

    /**
     * Makes up to three confirm attempts. After the third failure it still polls the order, so the
     * order's paid state on the server decides the outcome. Trace: attempts one and two fail (i
     * goes 3 to 1), attempt three fails (i becomes 0), then fetchOrderWithRetry runs and the loop
     * ends.
     */
    private void updateOrderWithRetry(String orderId, JaneCallbackAdapter<Order> callback) {
        int i = 3;

        while (i > 0) {
            try {
                Response<BeautyHttpResponse<UpdateOrder>> response = payReq.createConfirmOrderCall(orderId).execute();
                boolean result = false;

                if (response.isSuccessful()) {
                    BeautyHttpResponse<UpdateOrder> httpResponse = response.body();

                    if (httpResponse != null) {
                        UpdateOrder updateOrder = httpResponse.getData();

                        if (updateOrder != null) {
                            result = updateOrder.isSuccess();
                        }
                    }
                }

                if (result) {
                    fetchOrderWithRetry(orderId, callback);
                    break;
                } else {
                    // Throwing turns an unsuccessful confirmation into the same retry path as a
                    // network error.
                    throw new IllegalStateException();
                }
            } catch (Exception e) {
                i--;

                if (i <= 0) {
                    fetchOrderWithRetry(orderId, callback);
                }
            }
        }
    }

    /**
     * Reads the order up to five times. The first read that shows "2" delivers the order as
     * success. Any error, missing order or other state uses up one attempt, and the fifth failed
     * read reports failure.
     */
    private void fetchOrderWithRetry(String orderId, JaneCallbackAdapter<Order> callback) {
        int i = 5;

        while (i > 0) {
            try {

                Response<BeautyHttpResponse<OrderWrapper>> orderInfoResponse = payReq.createOrderInfoCall(orderId).execute();
                Order order = null;

                if (orderInfoResponse.isSuccessful()) {
                    BeautyHttpResponse<OrderWrapper> httpResponse = orderInfoResponse.body();

                    if (httpResponse != null) {
                        OrderWrapper orderWrapper = httpResponse.getData();

                        if (orderWrapper != null) {
                            order = orderWrapper.getOrder();
                        }
                    }
                }

                // Any state other than paid, including unpaid, counts as a failed attempt rather
                // than an immediate answer.
                if (order == null || !PAY_STATE.STATE_PAID.equals(order.getPayStatus())) {
                    throw new IllegalStateException();
                }

                notifyCallbackSuccess(callback, order);

                break;
            } catch (Exception e) {
                i--;

                if (i <= 0) {
                    // 回调
                    notifyCallbackFailure(callback);
                }
            }
        }
    }

    // 获取支付渠道列表
    private Set<String> getPayChannels() {
        // Returns whatever fetchPayChannels last saved.
        return payCache.getPayChannels();
    }

    private void loadPayChannels() {
        // With a null callback, only the cache is refreshed and nobody is notified.
        fetchPayChannels(null);
    }

    /**
     * Builds a set from the server's channel info: "1" when the first channel field is non-empty
     * and "2" when the second is. An empty set, a missing level of the response, or a request
     * error calls failEmpty on a non-null callback, and none of these overwrite the cache. The
     * callback is called directly, not through the executor.
     */
    private void fetchPayChannels(final JaneCallbackAdapter<Set<String>> callback) {
        payReq.requestPayChannels(new HangzhouCallbackAdapter.Simple<PayChannel>() {
            @Override
            public void onSuccess(@NonNull PayChannel payChannel) {
                PayChannel.AndroidChannel androidChannel = payChannel.getAndroidChannel();

                if (androidChannel != null) {
                    PayChannel.AndroidChannel.Channel channelInfo = androidChannel.getChannel();

                    if (channelInfo != null) {
                        Set<String> channels = new HashSet<>();

                        if (!TextUtils.isEmpty(channelInfo.getChannel1())) {
                            channels.add(PAY_CHANNEL.CHANNEL_1);
                        }

                        if (!TextUtils.isEmpty(channelInfo.getChannel2())) {
                            channels.add("2");
                        }

                        if (!channels.isEmpty()) {
                            payCache.savePayChannels(channels);

                            if (callback != null) {
                                callback.succeed(channels);
                            }

                            return;
                        }
                    }
                }

                if (callback != null) {
                    callback.failEmpty();
                }
            }

            @Override
            public void onError(@Nullable Call<HangzhouHttpResponse<PayChannel>> call, @NonNull Throwable t) {
                if (callback != null) {
                    callback.failEmpty();
                }
            }
        });
    }

    /**
     * Callbacks are posted to the DataManager executor, so the worker threads here never run
     * caller code directly. A null callback is ignored.
     */
    private <T> void notifyCallbackCode(final JaneCallbackAdapter<T> callback, final int code) {
        if (callback != null) {
            DataManager.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    callback.handleResult(null, code, null);
                }
            });
        }
    }

    /**
     * Success carries data through succeed. checkPurchased passes null, and fetchOrderWithRetry
     * passes the paid order.
     */
    private <T> void notifyCallbackSuccess(final JaneCallbackAdapter<T> callback, final T data) {
        if (callback != null) {
            DataManager.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    callback.succeed(data);
                }
            });
        }
    }

    private <T> void notifyCallbackFailure(final JaneCallbackAdapter<T> callback) {
        notifyCallbackFailureWithMessage(callback, "");
    }

    /**
     * Failure always uses code -404 with a Bundle whose CALLBACK_DATA_TOAST_KEY holds the message.
     * The message is "" when there is nothing to show.
     */
    private <T> void notifyCallbackFailureWithMessage(final JaneCallbackAdapter<T> callback, final String message) {
        if (callback != null) {
            DataManager.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    Bundle extras = new Bundle();

                    extras.putString(CALLBACK_DATA_TOAST_KEY, message);

                    callback.handleResult(null, -404, extras);
                }
            });
        }
    }

}
