/*
 * Handles WeChat SDK callbacks: onCreate and onNewIntent hand the intent to the API object, which
 * calls back onReq or onResp. onResp treats a reply as an auth reply when the state in the intent
 * extras equals WeiXinBlog.authState, and stores the code in authCode. Otherwise it maps errCode
 * to a callback on the share interface from WXShareCommonManager. Each path through onReq and
 * onResp calls finish().
 */
package cn.garmevio.jane.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.blogcore.BlogConfig;
import cn.garmevio.blogcore.WeiXinBlog;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity2 extends Activity implements IWXAPIEventHandler {
    /**
     * Static, so the code outlives this activity, which finishes right after storing it; in this
     * class only the auth branch of onResp writes it.
     */
    public static String authCode = "";
    private IWXAPI api;
    private Context context;
    private String logTag = "weixin12";
    /**
     * Every onResp call sets this to true; nothing in this class resets it.
     */
    public static boolean responded = false;

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        this.context = this;
        this.api = WXAPIFactory.createWXAPI(this, BlogConfig.WEIXIN_APP_ID);
        // The reply that launched this screen goes to onReq or onResp, which finish it.
        this.api.handleIntent(getIntent(), this);
        Log.d(this.logTag, "onCreate ");
        cn.garmevio.apiManage.utils.log.PLog.log("weixintest", "   onCreate ---  ");
    }

    @Override
    protected void onNewIntent(Intent paramIntent) {
        super.onNewIntent(paramIntent);
        Log.d(this.logTag, "onNewIntent ");
        PLog.log("weixintest", "   onNewIntent ---  ");
        // Must run before handleIntent: onResp reads getIntent().getExtras(), so without this the
        // state check would see the extras of the intent that first created the activity.
        setIntent(paramIntent);
        this.api.handleIntent(paramIntent, this);
    }

    @Override
    public void onReq(BaseReq paramBaseReq) {
        Log.d(this.logTag, " onReq req--->");
        // Every case finishes; only type 4 shows a toast first.
        switch (paramBaseReq.getType()) {
            default:
                finish();
                break;
            case 3:
                finish();
                break;
            case 4:
                Toast.makeText(this.context, "成功分享到微信", Toast.LENGTH_LONG).show();
                finish();
        }

    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(this.logTag, "onResp --> resp = " + resp.errCode);
        cn.garmevio.apiManage.utils.log.PLog.log("weixintest", "   onResp(final BaseResp resp) ---  " + resp.errCode);
        responded = true;
        // Null when none is registered; each callback below is then skipped.
        WXShareInterface wxsi = WXShareCommonManager.getInstance().getShareInterface();

        SendAuth.Resp resp2 = new SendAuth.Resp(getIntent().getExtras());
        String code;
        // A matching state alone picks this branch; errCode is checked only in the else branch.
        if (null != resp2 && resp2.state != null && resp2.state.equals(WeiXinBlog.authState)) {
            authCode = resp2.code;
            Log.d(this.logTag, "onCreate resp !=null && resp.state !=null  && resp.state.equals(WeiXinBlog.WX_LOGIN)");

            if (wxsi != null) {
                wxsi.onAuthComplete();
            }

            finish();
        } else {

            Log.d(this.logTag, "onCreate   null");
            // Example: a user cancel gives ERR_USER_CANCEL, so code becomes cancel and
            // onShareCancel runs; code only feeds the log line below.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    code = "failed";
                    if (wxsi != null) {
                        wxsi.onShareAuthDenied();
                    }
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    code = "cancel";
                    if (wxsi != null) {
                        wxsi.onShareCancel();
                    }
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    code = "succeed";
                    if (wxsi != null) {
                        wxsi.onShareSuccess();
                    }
                    break;
                default:
                    code = "failed";
                    Toast.makeText(this.context, "分享微信失败", Toast.LENGTH_SHORT + 50 + 200).show();
                    if (wxsi != null) {
                        wxsi.onShareUnknown();
                    }

            }
            Log.d(this.logTag, "onResp --> code = " + code);
            finish();
        }
    }
}
