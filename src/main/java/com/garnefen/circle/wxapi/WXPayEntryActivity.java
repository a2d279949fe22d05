/*
 * Receives WeChat payment results and forwards them to SendAndPayWXAPI listeners. The SDK is given
 * the launching intent in onCreate and any later one in onNewIntent, and it calls back onResp.
 * onResp logs the response fields, calls SendAndPayWXAPI.notifyResult with the error code and
 * finishes the activity.
 */
package com.garnefen.circle.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garnefen.circle.PLog;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

//微信支付回调类
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
    private static final String TAG = "YuePai.WXPayEntryActivity";
    
    private IWXAPI api;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {//创建微信对象，处理微信软件返回的事件
        super.onCreate(savedInstanceState);
        
        PLog.debug(TAG,"支付返回调起");
        
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        api.handleIntent(getIntent(), this);  //处理微信软件返回的Intent事件
	}

	@Override
	protected void onNewIntent(Intent intent) {//处理微信软件返回的Intent事件
		super.onNewIntent(intent);
		setIntent(intent);
    	if(api!=null)api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		PLog.debug(TAG,"支付返回调起1");
	}

	@Override
	public void onResp(BaseResp resp) {//返回后的处理，在此处理一些回调UI的后续实现
		
			PLog.debug("devlog", "onPayFinish, errCode = " + resp.errCode);
			PLog.debug(TAG,"支付返回1:"+resp.errStr);
			PLog.debug(TAG,"支付返回2:"+resp.openId);
			PLog.debug(TAG,"支付返回3:"+resp.transaction);
			PLog.debug(TAG,"支付返回4:"+resp.getType());
			PLog.debug(TAG,"支付返回5:"+resp.checkArgs());
			// notifyResult calls every listener directly, so all of them have run before finish()
			// is reached.
			SendAndPayWXAPI.notifyResult(resp.errCode);
			finish();
	
	}
	
	
}
