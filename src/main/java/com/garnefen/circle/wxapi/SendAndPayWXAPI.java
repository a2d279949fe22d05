/*
 * Builds WeChat payment requests and passes each payment outcome on to registered callbacks.
 * sendPay takes the order fields as arguments, while sendPayFromJson reads them from a server JSON
 * reply. Both create and register an IWXAPI, then hand a PayReq to the WeChat app, showing a toast
 * on bad input or on an exception. When the payment activity gets WeChat's response it calls
 * notifyResult, which walks two static lists shared by every caller: plain listeners and listeners
 * paired with a key string. A listener stays registered until removeListener is called with that
 * same object.
 */
package com.garnefen.circle.wxapi;

import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

import org.json.JSONObject;

public class SendAndPayWXAPI {
/**
 * 
 * @param mContext 上下文
 * @param partnerid 商户号
 * @param prepayid 预支付交易会话ID
 * @param noncestr 随机字符串
 * @param timestamp 时间戳
 * @param packagestr packagestr
 * @param sign 签名
 */
    public static void sendPay(Context mContext, String partnerid, String prepayid, String noncestr, String timestamp,String packagestr, String sign ) {

        // The same ID creates the API, registers the app and becomes req.appId, so all three agree
        // for this request.
        final String mWeixinAppId = "YOUR_WECHAT_APP_ID";//微信开放平台申请的APPID

        IWXAPI api = WXAPIFactory.createWXAPI(mContext, mWeixinAppId);
        // Registration runs before the field check, so it happens even when the request is then
        // rejected.
        api.registerApp(mWeixinAppId); // 将app注册的微信中
        try {
            // Only partnerid, prepayid and sign must be non-empty; noncestr, timestamp and
            // packagestr are copied as given, null included.
            if (partnerid != null && partnerid.length() > 0
                    && prepayid != null && prepayid.length() > 0
                    && sign != null && sign.length() > 0
                    ){
                // 做微信支付
                PayReq req = new PayReq();
                req.appId = mWeixinAppId;
                req.partnerId = partnerid;
                req.prepayId = prepayid;
                req.nonceStr = noncestr;
                req.timeStamp = timestamp;
                req.packageValue = packagestr;
                req.sign = sign;
                req.extData = "app data"; // optional
                // 在支付之前，如果应用没有注册到微信，应该先调用IWXAPI.registerApp将应用注册到微信
                api.sendReq(req);
            } else {
                // Reached when any of the three required fields is null or empty; nothing is sent
                // to WeChat.
                Toast.makeText(mContext, "服务器请求错误", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Exceptions are logged and shown as a toast rather than rethrown, so the caller gets
            // no failure signal.
            Log.e("TASK_GET_TOKEN", "异常："+e.getMessage());
            Toast.makeText(mContext, "异常："+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public static void sendPayFromJson(Context mContext,JSONObject json){

        final String mWeixinAppId = "YOUR_WECHAT_APP_ID";//微信开放平台申请的APPID

        IWXAPI api = WXAPIFactory.createWXAPI(mContext, mWeixinAppId);
        api.registerApp(mWeixinAppId); // 将app注册的微信中
        try{
            // A missing retcode key makes getInt throw, which the catch turns into a toast; for
            // example {"retcode":1,"retmsg":"x"} goes to the else branch instead.
            if(null != json && json.getInt("retcode")==0){

                PayReq req = new PayReq();
                // Any absent key throws at its getString and skips sendReq, so a partly filled
                // request is never sent. Unlike sendPay, the appId comes from the JSON.
                req.appId = json.getString("appid");
                req.partnerId = json.getString("partnerid");
                req.prepayId = json.getString("prepayid");
                req.nonceStr = json.getString("noncestr");
                req.timeStamp = json.getString("timestamp");
                req.packageValue = json.getString("package");
                req.sign = json.getString("sign");
                req.extData = "app data"; // optional
                // 在支付之前，如果应用没有注册到微信，应该先调用IWXAPI.registerApp将应用注册到微信
                if(!api.sendReq(req)){
                	Toast.makeText(mContext, "未安装微信支付或版本过低，请安装升级后重试！！！",Toast.LENGTH_SHORT).show();
                }
            
            }else{
                // A null json gives an empty message; a non-null json without retmsg throws here,
                // and the catch shows that exception text instead.
                String retmsg = null != json ? json.getString("retmsg") : "";
                Log.d("PAY_GET_TOKEN", "返回错误"+retmsg);
                Toast.makeText(mContext, "返回错误"+retmsg, Toast.LENGTH_SHORT).show();
            }
        }catch(Exception e){
            Log.e("TASK_GET_TOKEN", "异常："+e.getMessage());
            Toast.makeText(mContext, "异常："+e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }
    
	/**
	 * 微信回调事件处理
	 * @param resultCode  返回错误码
	 */
	public static void notifyResult(int resultCode) {
		// 没有 keys 值
		if (listeners.size() > 0) {
			// Iterating a copy lets a listener add or remove itself inside its callback without a
			// ConcurrentModificationException on the live list.
			for (WXCallListener listener : new ArrayList<WXCallListener>(listeners)) {
				if(listener != null){
					listener.onResult(resultCode);
				}
			}
		}
		// 带有 key 值
		if (keyedListeners.size() > 0) {
			// Every keyed pair is called for every result and receives its own key with the same
			// result code; the key does not filter delivery.
			for (Pair<String, WXCallListener> pair : new ArrayList<Pair<String, WXCallListener>>(keyedListeners)) {
				String key = pair.first;
				// pair.second is called without a null check, so a keyed registration needs a
				// non-null listener.
				pair.second.onKeyedResult(key, resultCode);
			}
		}
	}

	
	private static ArrayList<WXCallListener> listeners = new ArrayList<WXCallListener>();
	private static ArrayList<Pair<String, WXCallListener>> keyedListeners = new ArrayList<Pair<String, WXCallListener>>();

	/**
	 * 添加没有 key 的回调事件
	 * @param listener 监听者
	 */
	public static void addListener(WXCallListener listener) {
		// No duplicate check: a listener added twice fires twice per result until removeListener
		// deletes both copies.
		listeners.add(listener);
	}

	/**
	 * 移除 没有 keys 回调事件和带有 keys
	 * 
	 * @param listener 移除监听者
	 */
	public static void removeListener(WXCallListener listener) {
		if (listeners.size() > 0) {
			for (int i = 0; i < listeners.size(); i++) {
				// Matches by identity (==), not equals().
				if (listener == listeners.get(i)) {
					listeners.remove(i);
					// Stepping i back re-examines the element that shifted into slot i, so
					// adjacent duplicates are all removed.
					i--;
				}
			}
		}

		if (keyedListeners.size() > 0) {
			for (int i = 0; i < keyedListeners.size(); i++) {
				// A listener registered under several keys loses all of them in one call.
				if (listener == keyedListeners.get(i).second) {
					keyedListeners.remove(i);
					i--;
				}
			}
		}
	}

	/**
	 * 添加带有 key 值的回调事件
	 */
	public static void addKeyedListener(String key, WXCallListener listener) {
		keyedListeners.add(new Pair<String, WXCallListener>(key, listener));
	}

	/**
	 * 微信回调监听事件
	 *
	 */
	public interface WXCallListener {

		/**
		 * 没有 Key 回调方法
		 * @param resultCode 回调错误码
 		*/
		void onResult(int resultCode);
		
		/**
		 * key 回调方法
		 * @param key 回调key
		 * @param respCode 错误码
		 */
		void onKeyedResult(String key, int respCode);
	}

	
	
}
