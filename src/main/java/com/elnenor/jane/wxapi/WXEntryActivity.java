/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent hand the incoming intent to the SDK,
 * which dispatches to onReq for requests coming from WeChat and to onResp for results of actions
 * this app started. Share and login results reach the app through the static
 * ShareManager.shareCallback, and a successful auth code is stored in ShareManager.LAST_SHARE_TAG.
 * Every path through onReq and onResp ends by finishing the activity.
 */
package com.elnenor.jane.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.blogcore.WeiXinBlog;
import cn.garmevio.blogcore.BlogConfig;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.share.ShareManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private Context context;

    private IWXAPI wxApi;

    private String tag = "weixin121";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        PLog.log(tag, " onCreate ");

        wxApi = WXAPIFactory.createWXAPI(this, BlogConfig.WEIXIN_APP_ID);
        wxApi.registerApp(BlogConfig.WEIXIN_APP_ID);
        // handleIntent may call onResp, which calls finish, before the lines below run; finish
        // does not stop onCreate, so the auth code is still read.
        wxApi.handleIntent(this.getIntent(), this);

        // The auth response is also read straight from the launch extras. Only a successful login
        // carrying WeiXinBlog.authState stores its code in ShareManager.LAST_SHARE_TAG.
        SendAuth.Resp resp = new SendAuth.Resp(this.getIntent().getExtras());

        if (resp != null && resp.state != null && resp.state.equals(WeiXinBlog.authState)) {
            if (resp.errCode == 0) {
                ShareManager.LAST_SHARE_TAG = resp.code;
            }
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PLog.log(tag, " onNewIntent ");
        // wxApi was created in onCreate, so a reused instance handles later intents with the same
        // registered API object.
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        switch (baseReq.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                PLog.log(tag, " ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX: ");
                // Forwards the launch extras to MainActivity nested under the key bundle, with
                // startBy set to wx; MainActivity is started only when getIntent is non-null, but
                // the activity finishes either way.
                Intent intent = new Intent(this, MainActivity.class);
                //从微信分享消息启动，传递bundle
                if (getIntent() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putBundle("bundle", getIntent().getExtras());
                    bundle.putString("startBy", "wx");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

                finish();
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                //提示分享成功
                PLog.log(tag, " ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX: ");
                String message = "分享到微信成功";
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                finish();
                break;
            default:
                PLog.log(tag, " default: ");
                finish();
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only ERR_OK maps to success; denied auth, user cancel and every other error code call
        // fail. The callback is static and may be unset, hence each null check.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                if (ShareManager.shareCallback != null) {
                    ShareManager.shareCallback.fail();
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (ShareManager.shareCallback != null) {
                    ShareManager.shareCallback.fail();
                }
                break;
            case BaseResp.ErrCode.ERR_OK:
                if (ShareManager.shareCallback != null) {
                    ShareManager.shareCallback.success();
                }
                break;
            default:
                if (ShareManager.shareCallback != null) {
                    ShareManager.shareCallback.fail();
                }
                break;
        }
        // Finishes after every response, whether or not a callback was registered.
        finish();
    }
}
