/*
 * Receives WeChat callbacks for login and share requests and passes each response on. onCreate and
 * onNewIntent hand the incoming intent to the SDK, which calls onReq or onResp on this activity.
 * onResp gives the response to ShareCore, stores the authorization code when the response is a
 * SendAuth.Resp, notifies SendWXAPI listeners with the error code and closes the activity.
 */
package com.garnefen.circle.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.velrivex.common.share.ShareCore;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.handleIntent(getIntent(), this);
        
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() matched to the newest intent when the activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    	switch (req.getType()) {
		case 3://请求时
			break;
		case 4://收到回调时
			break;
		default:
			// Only request types 3 and 4 keep the activity open; the toast is shown in every case.
			finish();
			break;
		}
        Toast.makeText(this, "请求", Toast.LENGTH_SHORT).show();
    }

    @Override
	public void onResp(BaseResp resp) {
		if (resp != null) {
			ShareCore.getInstance(this).onWeiXinResponse(resp);
		}
		System.out.println("----");
		// 属于登录返回时取授权 code，其他返回类型转换失败后忽略
		try {
			// For responses that are not SendAuth.Resp the cast throws, and the empty catch leaves
			// ShareCore.mCode unchanged.
			String code = ((SendAuth.Resp) resp).code;
			ShareCore.mCode = code;
		} catch (Exception e) {
		}
		
		SendWXAPI.notifyListeners(resp.errCode);
		finish();
	}
}
